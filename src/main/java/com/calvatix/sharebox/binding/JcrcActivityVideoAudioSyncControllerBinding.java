/*
 * Binds the jcrc_activity_video_audio_sync_controller layout. It mixes plain views, a
 * VideoAudioControllerPanelView from the jcrc package, and two included layouts wrapped in their
 * own bindings. bind walks ten ids in a fixed order. For each include, it finds the include's root
 * by id and then hands it to that binding's bind, so a failure inside an include comes from that
 * binding rather than from this one. The root also fills the mainLayout field, so two fields hold
 * the same ConstraintLayout.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.jcrc.ui.widgets.VideoAudioControllerPanelView;
import com.calvatix.sharebox.R;

public final class JcrcActivityVideoAudioSyncControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSeekBar asbProgress;

  /**
   * Holds the nested binding rather than a View; the included views are reached through it.
   */
  @NonNull
  public final ViewLoadingBinding clLoading;

  @NonNull
  public final VideoAudioControllerPanelView controllerPanelView;

  @NonNull
  public final ImageView ivReplay;

  @NonNull
  public final ImageView ivVolume;

  @NonNull
  public final TitleViewBinding llTitle;

  /**
   * Same object as the private rootView; no id lookup is made for it.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final View maskBlack;

  @NonNull
  public final TextView timeCurrent;

  @NonNull
  public final TextView timeDuration;

  @NonNull
  public final TextView tvMediaName;

  private JcrcActivityVideoAudioSyncControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSeekBar asbProgress, @NonNull ViewLoadingBinding clLoading,
      @NonNull VideoAudioControllerPanelView controllerPanelView, @NonNull ImageView ivReplay,
      @NonNull ImageView ivVolume, @NonNull TitleViewBinding llTitle,
      @NonNull ConstraintLayout mainLayout, @NonNull View maskBlack,
      @NonNull TextView timeCurrent, @NonNull TextView timeDuration,
      @NonNull TextView tvMediaName) {
    this.rootView = rootView;
    this.asbProgress = asbProgress;
    this.clLoading = clLoading;
    this.controllerPanelView = controllerPanelView;
    this.ivReplay = ivReplay;
    this.ivVolume = ivVolume;
    this.llTitle = llTitle;
    this.mainLayout = mainLayout;
    this.maskBlack = maskBlack;
    this.timeCurrent = timeCurrent;
    this.timeDuration = timeDuration;
    this.tvMediaName = tvMediaName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JcrcActivityVideoAudioSyncControllerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JcrcActivityVideoAudioSyncControllerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Whichever overload is used, bind receives the inflated root, never the parent.
    View root = inflater.inflate(R.layout.jcrc_activity_video_audio_sync_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JcrcActivityVideoAudioSyncControllerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.asb_progress;
      AppCompatSeekBar asbProgress = rootView.findViewById(id);
      if (asbProgress == null) {
        break missingId;
      }

      id = R.id.cl_loading;
      // Fetched as a plain View: the only check here is that something with this id exists.
      View clLoading = rootView.findViewById(id);
      if (clLoading == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind is never given null. If it throws, that
      // exception propagates directly and skips the message below.
      ViewLoadingBinding binding_clLoading = ViewLoadingBinding.bind(clLoading);

      id = R.id.controller_panel_view;
      VideoAudioControllerPanelView controllerPanelView = rootView.findViewById(id);
      if (controllerPanelView == null) {
        break missingId;
      }

      id = R.id.iv_replay;
      ImageView ivReplay = rootView.findViewById(id);
      if (ivReplay == null) {
        break missingId;
      }

      id = R.id.iv_volume;
      ImageView ivVolume = rootView.findViewById(id);
      if (ivVolume == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = rootView.findViewById(id);
      if (llTitle == null) {
        break missingId;
      }
      TitleViewBinding binding_llTitle = TitleViewBinding.bind(llTitle);

      // Taken from the root itself rather than by lookup. id is left unchanged, so this step can
      // never cause the break.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.mask_black;
      View maskBlack = rootView.findViewById(id);
      if (maskBlack == null) {
        break missingId;
      }

      id = R.id.time_current;
      TextView timeCurrent = rootView.findViewById(id);
      if (timeCurrent == null) {
        break missingId;
      }

      id = R.id.time_duration;
      TextView timeDuration = rootView.findViewById(id);
      if (timeDuration == null) {
        break missingId;
      }

      id = R.id.tv_media_name;
      TextView tvMediaName = rootView.findViewById(id);
      if (tvMediaName == null) {
        break missingId;
      }

      // The root is cast twice, here and for mainLayout, so both arguments are the same object.
      return new JcrcActivityVideoAudioSyncControllerBinding((ConstraintLayout) rootView,
          asbProgress, binding_clLoading, controllerPanelView, ivReplay, ivVolume,
          binding_llTitle, mainLayout, maskBlack, timeCurrent, timeDuration, tvMediaName);
    }
    // Reached only through a break. At that point id holds the last id looked up, which is the one
    // whose view was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
