/*
 * Gives typed access to the views of one row built from the item_task_list_adapter_doing layout. A
 * row is created by either inflate overload, or an existing row view is wrapped with bind. bind
 * finds the thirteen required ids under the row in a fixed order and passes them to the private
 * constructor. A binding exists only when all of them were found; otherwise the first absent id is
 * reported in a NullPointerException. The row's top view must be a ConstraintLayout.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class ItemTaskListAdapterDoingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundCornerImageView eventImg;

  @NonNull
  public final ProgressBar eventPro;

  @NonNull
  public final TextView eventSize;

  @NonNull
  public final TextView eventSizeConnect;

  @NonNull
  public final TextView eventSizeDone;

  @NonNull
  public final TextView eventSpeed;

  @NonNull
  public final TextView eventTitle;

  /**
   * A ConstraintLayout Group: a visibility set on it is applied to each view the layout lists as
   * its members, so set it rather than those views one by one.
   */
  @NonNull
  public final Group groupSize;

  @NonNull
  public final ImageView ivTaskDelete;

  @NonNull
  public final ImageView ivTaskPause;

  @NonNull
  public final ImageView ivTaskRestart;

  @NonNull
  public final Space spacerH;

  @NonNull
  public final View vBackground;

  /**
   * Private, and called only by bind once every lookup has succeeded, so each field is non-null
   * whenever an instance exists.
   */
  private ItemTaskListAdapterDoingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerImageView eventImg, @NonNull ProgressBar eventPro,
      @NonNull TextView eventSize, @NonNull TextView eventSizeConnect,
      @NonNull TextView eventSizeDone, @NonNull TextView eventSpeed, @NonNull TextView eventTitle,
      @NonNull Group groupSize, @NonNull ImageView ivTaskDelete, @NonNull ImageView ivTaskPause,
      @NonNull ImageView ivTaskRestart, @NonNull Space spacerH, @NonNull View vBackground) {
    this.rootView = rootView;
    this.eventImg = eventImg;
    this.eventPro = eventPro;
    this.eventSize = eventSize;
    this.eventSizeConnect = eventSizeConnect;
    this.eventSizeDone = eventSizeDone;
    this.eventSpeed = eventSpeed;
    this.eventTitle = eventTitle;
    this.groupSize = groupSize;
    this.ivTaskDelete = ivTaskDelete;
    this.ivTaskPause = ivTaskPause;
    this.ivTaskRestart = ivTaskRestart;
    this.spacerH = spacerH;
    this.vBackground = vBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the layout_ parameters on the row's root are not resolved. For list rows,
   * the three-argument form with the list as parent and attach false keeps them.
   */
  @NonNull
  public static ItemTaskListAdapterDoingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent. In a RecyclerView adapter it must stay false,
   * because the list adds each row view itself.
   */
  @NonNull
  public static ItemTaskListAdapterDoingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the inflater returns the row itself, not the parent,
    // and bind receives the right view.
    View root = inflater.inflate(R.layout.item_task_list_adapter_doing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works both right after inflate and on an existing row view. Each lookup searches the row's
   * tree, so keeping the returned binding avoids repeating them for every update.
   */
  @NonNull
  public static ItemTaskListAdapterDoingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // When several ids are missing, only the first in this order is reported. For example, with
    // both event_img and v_background absent, the message names event_img.
    missingId: {
      id = R.id.event_img;
      RoundCornerImageView eventImg = rootView.findViewById(id);
      if (eventImg == null) {
        break missingId;
      }

      id = R.id.event_pro;
      ProgressBar eventPro = rootView.findViewById(id);
      if (eventPro == null) {
        break missingId;
      }

      id = R.id.event_size;
      TextView eventSize = rootView.findViewById(id);
      if (eventSize == null) {
        break missingId;
      }

      id = R.id.event_size_connect;
      TextView eventSizeConnect = rootView.findViewById(id);
      if (eventSizeConnect == null) {
        break missingId;
      }

      id = R.id.event_size_done;
      TextView eventSizeDone = rootView.findViewById(id);
      if (eventSizeDone == null) {
        break missingId;
      }

      id = R.id.event_speed;
      TextView eventSpeed = rootView.findViewById(id);
      if (eventSpeed == null) {
        break missingId;
      }

      id = R.id.event_title;
      TextView eventTitle = rootView.findViewById(id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.group_size;
      Group groupSize = rootView.findViewById(id);
      if (groupSize == null) {
        break missingId;
      }

      id = R.id.iv_task_delete;
      ImageView ivTaskDelete = rootView.findViewById(id);
      if (ivTaskDelete == null) {
        break missingId;
      }

      id = R.id.iv_task_pause;
      ImageView ivTaskPause = rootView.findViewById(id);
      if (ivTaskPause == null) {
        break missingId;
      }

      id = R.id.iv_task_restart;
      ImageView ivTaskRestart = rootView.findViewById(id);
      if (ivTaskRestart == null) {
        break missingId;
      }

      id = R.id.spacer_h;
      Space spacerH = rootView.findViewById(id);
      if (spacerH == null) {
        break missingId;
      }

      id = R.id.v_background;
      View vBackground = rootView.findViewById(id);
      if (vBackground == null) {
        break missingId;
      }

      // Throws ClassCastException here if the row's root is not a ConstraintLayout, even though
      // all thirteen views were found.
      return new ItemTaskListAdapterDoingBinding((ConstraintLayout) rootView, eventImg, eventPro,
          eventSize, eventSizeConnect, eventSizeDone, eventSpeed, eventTitle, groupSize,
          ivTaskDelete, ivTaskPause, ivTaskRestart, spacerH, vBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
