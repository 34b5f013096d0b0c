/*
 * Binds a layout with a ConstraintLayout root to thirteen children: a custom controller panel
 * view, a custom VolumeView, ten ImageViews and one plain View, each kept in a final field.
 * Freshly inflated trees and existing ones both go through bind. bind looks up the IDs in a fixed
 * order and builds the binding only if all are found. Otherwise it throws a NullPointerException
 * naming the first absent ID, so callers can use every field without null checks.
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
 * A view binding for layout <strong>fragment_remote_control_fold.xml</strong><br>
 * @see R.layout#fragment_remote_control_fold
 */
public final class RemoteControlFoldBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed with a widget class from another package. The view under this ID must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final JcrcRemoteControllerPanelView controllerPanelView;
  @NonNull
  public final ImageView ivAlbum;
  @NonNull
  public final ImageView ivApp;
  @NonNull
  public final ImageView ivBack;
  @NonNull
  public final ImageView ivDoc;
  @NonNull
  public final ImageView ivHome;
  @NonNull
  public final ImageView ivMedia;
  @NonNull
  public final ImageView ivMenu;
  @NonNull
  public final ImageView ivSetting;
  @NonNull
  public final ImageView ivSpaceShared;
  @NonNull
  public final ImageView ivTv;
  /**
   * Typed as plain View, so any widget placed under this ID is accepted.
   */
  @NonNull
  public final View viewBottomBg;
  @NonNull
  public final VolumeView volumeView;

  /**
   * Ten consecutive ImageView parameters share one type, so the argument order here and in bind
   * must stay aligned or icons would be bound to the wrong fields.
   */
  private RemoteControlFoldBinding(@NonNull ConstraintLayout rootView,
      @NonNull JcrcRemoteControllerPanelView controllerPanelView, @NonNull ImageView ivAlbum,
      @NonNull ImageView ivApp, @NonNull ImageView ivBack, @NonNull ImageView ivDoc,
      @NonNull ImageView ivHome, @NonNull ImageView ivMedia, @NonNull ImageView ivMenu,
      @NonNull ImageView ivSetting, @NonNull ImageView ivSpaceShared, @NonNull ImageView ivTv,
      @NonNull View viewBottomBg, @NonNull VolumeView volumeView) {
    this.rootView = rootView;
    this.controllerPanelView = controllerPanelView;
    this.ivAlbum = ivAlbum;
    this.ivApp = ivApp;
    this.ivBack = ivBack;
    this.ivDoc = ivDoc;
    this.ivHome = ivHome;
    this.ivMedia = ivMedia;
    this.ivMenu = ivMenu;
    this.ivSetting = ivSetting;
    this.ivSpaceShared = ivSpaceShared;
    this.ivTv = ivTv;
    this.viewBottomBg = viewBottomBg;
    this.volumeView = volumeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoteControlFoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteControlFoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout's own root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_remote_control_fold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteControlFoldBinding bind(@NonNull View rootView) {
    int id;
    // The custom controller panel is looked up first. Any null result breaks out of this block
    // with id naming that view.
    missingId: {
      id = R.id.controller_panel_view;
      JcrcRemoteControllerPanelView controllerPanelView = rootView.findViewById(id);
      if (controllerPanelView == null) {
        break missingId;
      }

      id = R.id.iv_album;
      ImageView ivAlbum = rootView.findViewById(id);
      if (ivAlbum == null) {
        break missingId;
      }

      id = R.id.iv_app;
      ImageView ivApp = rootView.findViewById(id);
      if (ivApp == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_doc;
      ImageView ivDoc = rootView.findViewById(id);
      if (ivDoc == null) {
        break missingId;
      }

      id = R.id.iv_home;
      ImageView ivHome = rootView.findViewById(id);
      if (ivHome == null) {
        break missingId;
      }

      id = R.id.iv_media;
      ImageView ivMedia = rootView.findViewById(id);
      if (ivMedia == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = rootView.findViewById(id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      ImageView ivSetting = rootView.findViewById(id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_space_shared;
      ImageView ivSpaceShared = rootView.findViewById(id);
      if (ivSpaceShared == null) {
        break missingId;
      }

      id = R.id.iv_tv;
      ImageView ivTv = rootView.findViewById(id);
      if (ivTv == null) {
        break missingId;
      }

      id = R.id.view_bottom_bg;
      View viewBottomBg = rootView.findViewById(id);
      if (viewBottomBg == null) {
        break missingId;
      }

      id = R.id.volume_view;
      VolumeView volumeView = rootView.findViewById(id);
      if (volumeView == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; a root that is not a ConstraintLayout
      // fails the cast with ClassCastException.
      return new RemoteControlFoldBinding((ConstraintLayout) rootView, controllerPanelView, ivAlbum,
          ivApp, ivBack, ivDoc, ivHome, ivMedia, ivMenu, ivSetting, ivSpaceShared, ivTv,
          viewBottomBg, volumeView);
    }
    // For example, if volume_view is missing, id is R.id.volume_view and the message carries
    // package:id/volume_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
