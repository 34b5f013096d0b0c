/*
 * Binds the fragment_remote_control layout to typed references. inflate builds the tree and passes
 * the root to bind, which resolves thirteen child views by id in a fixed order and keeps them with
 * the ConstraintLayout root. The thirteen are a JcrcRemoteControllerPanelView, a VolumeView, ten
 * ImageViews and one plain View. Any id that fails to resolve aborts binding with an exception
 * naming that id, so a returned binding has every field set.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.jcrc.ui.widgets.JcrcRemoteControllerPanelView;
import com.calvatix.jcrc.ui.widgets.VolumeView;
import com.calvatix.sharebox.R;

/**
 * The constructor is private, so bind is the only path that creates instances, and it does so only
 * after all lookups have passed.
 */
public final class FragmentRemoteControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final JcrcRemoteControllerPanelView controllerPanelView;

  @NonNull
  public final ImageView albumIcon;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView docIcon;

  @NonNull
  public final ImageView homeIcon;

  @NonNull
  public final ImageView mediaIcon;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final ImageView settingIcon;

  @NonNull
  public final ImageView spaceSharedIcon;

  @NonNull
  public final ImageView tvIcon;

  /**
   * Typed as a plain View, so bind accepts any view class under view_bottom_bg.
   */
  @NonNull
  public final View bottomBgView;

  @NonNull
  public final VolumeView volumeView;

  private FragmentRemoteControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull JcrcRemoteControllerPanelView controllerPanelView, @NonNull ImageView albumIcon,
      @NonNull ImageView appIcon, @NonNull ImageView backIcon, @NonNull ImageView docIcon,
      @NonNull ImageView homeIcon, @NonNull ImageView mediaIcon, @NonNull ImageView menuIcon,
      @NonNull ImageView settingIcon, @NonNull ImageView spaceSharedIcon, @NonNull ImageView tvIcon,
      @NonNull View bottomBgView, @NonNull VolumeView volumeView) {
    this.rootView = rootView;
    this.controllerPanelView = controllerPanelView;
    this.albumIcon = albumIcon;
    this.appIcon = appIcon;
    this.backIcon = backIcon;
    this.docIcon = docIcon;
    this.homeIcon = homeIcon;
    this.mediaIcon = mediaIcon;
    this.menuIcon = menuIcon;
    this.settingIcon = settingIcon;
    this.spaceSharedIcon = spaceSharedIcon;
    this.tvIcon = tvIcon;
    this.bottomBgView = bottomBgView;
    this.volumeView = volumeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoteControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the root detached with no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemoteControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater build layout params for the parent's
    // type while still returning the layout root; addView below then attaches it when asked.
    View root = inflater.inflate(R.layout.fragment_remote_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteControlBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    // Lookups run in field order and stop at the first null. Because id is set before each lookup,
    // the exception reports that view: if iv_home is absent, the first five lookups succeed and
    // the message names iv_home.
    missingId: {
      id = R.id.controller_panel_view;
      // findViewById returns a generic type, so a view found under this id but of another class
      // causes a ClassCastException at the assignment rather than a break.
      JcrcRemoteControllerPanelView controllerPanelView = rootView.findViewById(id);
      if (controllerPanelView == null) {
        break missingId;
      }

      id = R.id.iv_album;
      ImageView albumIcon = rootView.findViewById(id);
      if (albumIcon == null) {
        break missingId;
      }

      id = R.id.iv_app;
      ImageView appIcon = rootView.findViewById(id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView backIcon = rootView.findViewById(id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.iv_doc;
      ImageView docIcon = rootView.findViewById(id);
      if (docIcon == null) {
        break missingId;
      }

      id = R.id.iv_home;
      ImageView homeIcon = rootView.findViewById(id);
      if (homeIcon == null) {
        break missingId;
      }

      id = R.id.iv_media;
      ImageView mediaIcon = rootView.findViewById(id);
      if (mediaIcon == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView menuIcon = rootView.findViewById(id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      ImageView settingIcon = rootView.findViewById(id);
      if (settingIcon == null) {
        break missingId;
      }

      id = R.id.iv_space_shared;
      ImageView spaceSharedIcon = rootView.findViewById(id);
      if (spaceSharedIcon == null) {
        break missingId;
      }

      id = R.id.iv_tv;
      ImageView tvIcon = rootView.findViewById(id);
      if (tvIcon == null) {
        break missingId;
      }

      id = R.id.view_bottom_bg;
      View bottomBgView = rootView.findViewById(id);
      if (bottomBgView == null) {
        break missingId;
      }

      id = R.id.volume_view;
      VolumeView volumeView = rootView.findViewById(id);
      if (volumeView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentRemoteControlBinding((ConstraintLayout) rootView, controllerPanelView,
          albumIcon, appIcon, backIcon, docIcon, homeIcon, mediaIcon, menuIcon, settingIcon,
          spaceSharedIcon, tvIcon, bottomBgView, volumeView);
    }
    // Converts the integer id to its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
