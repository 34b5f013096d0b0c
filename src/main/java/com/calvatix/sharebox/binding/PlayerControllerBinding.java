/*
 * Gives typed access to the ConstraintLayout root and seven child views of the
 * view_ijk_player_controller_video layout: a seek bar, a pause button, two text views, an image
 * view and two plain views. The inflate overloads build the tree and delegate to bind. bind finds
 * each view by id in a fixed order and constructs the binding only when none is missing; otherwise
 * it throws with the missing id's resource name.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class PlayerControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView ivScreenChange;

  /**
   * The element with this id must be an AppCompatSeekBar or a subclass of it. Any other type fails
   * with ClassCastException when bind assigns the lookup result.
   */
  @NonNull
  public final AppCompatSeekBar mediacontrollerProgress;

  @NonNull
  public final ImageButton pause;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView timeCurrent;

  /**
   * Declared as a plain View, like vProgressBackground, so any view type carrying its id satisfies
   * bind.
   */
  @NonNull
  public final View vBackground;

  @NonNull
  public final View vProgressBackground;

  private PlayerControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivScreenChange, @NonNull AppCompatSeekBar mediacontrollerProgress,
      @NonNull ImageButton pause, @NonNull TextView time, @NonNull TextView timeCurrent,
      @NonNull View vBackground, @NonNull View vProgressBackground) {
    this.root = rootView;
    this.ivScreenChange = ivScreenChange;
    this.mediacontrollerProgress = mediacontrollerProgress;
    this.pause = pause;
    this.time = time;
    this.timeCurrent = timeCurrent;
    this.vBackground = vBackground;
    this.vProgressBackground = vProgressBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PlayerControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens through addView rather than during inflation, so parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_ijk_player_controller_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerControllerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each id is set before its lookup, so a break leaves id naming the first absent view. For
    // example, if pause and time are both missing, the exception names pause.
    missingId: {
      id = R.id.iv_screen_change;
      ImageView ivScreenChange = rootView.findViewById(id);
      if (ivScreenChange == null) {
        break missingId;
      }

      id = R.id.mediacontroller_progress;
      AppCompatSeekBar mediacontrollerProgress = rootView.findViewById(id);
      if (mediacontrollerProgress == null) {
        break missingId;
      }

      id = R.id.pause;
      ImageButton pause = rootView.findViewById(id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.time_current;
      TextView timeCurrent = rootView.findViewById(id);
      if (timeCurrent == null) {
        break missingId;
      }

      id = R.id.v_background;
      View vBackground = rootView.findViewById(id);
      if (vBackground == null) {
        break missingId;
      }

      id = R.id.v_progress_background;
      View vProgressBackground = rootView.findViewById(id);
      if (vProgressBackground == null) {
        break missingId;
      }

      return new PlayerControllerBinding((ConstraintLayout) rootView, ivScreenChange,
          mediacontrollerProgress, pause, time, timeCurrent, vBackground, vProgressBackground);
    }
    // Runs only after a break; the numeric id is converted to its resource name so the message
    // identifies the missing element.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
