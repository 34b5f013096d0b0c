/*
 * Gives typed access to the nine child views of the item_my_box_folder_adapter layout, whose root
 * is a ConstraintLayout. The inflate methods create the tree and pass its root to bind. bind looks
 * up each child by ID in a fixed order and stops at the first one not found, throwing with that
 * ID's resource name. Otherwise it builds an instance whose fields never change.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class MyBoxFolderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final RoundCornerImageView icon;

  @NonNull
  public final ImageView ivIsVideo;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView size;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView time;

  /**
   * Declared as a plain View, so any view type with the ID v_background satisfies bind; no
   * narrower type is checked.
   */
  @NonNull
  public final View vBackground;

  /**
   * Also a plain View, so only the ID v_check_click_area matters to bind.
   */
  @NonNull
  public final View vCheckClickArea;

  private MyBoxFolderItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
      @NonNull RoundCornerImageView icon, @NonNull ImageView ivIsVideo, @NonNull TextView name,
      @NonNull TextView size, @NonNull Space spacer, @NonNull TextView time,
      @NonNull View vBackground, @NonNull View vCheckClickArea) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.icon = icon;
    this.ivIsVideo = ivIsVideo;
    this.name = name;
    this.size = size;
    this.spacer = spacer;
    this.time = time;
    this.vBackground = vBackground;
    this.vCheckClickArea = vCheckClickArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyBoxFolderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyBoxFolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params even though attachToRoot is false. When attachToParent is
    // true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_my_box_folder_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyBoxFolderItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // id is set before each lookup so a break leaves it naming the failed view. With checkbox and
    // icon present but iv_is_video absent, the third break fires and the message names
    // iv_is_video.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.icon;
      RoundCornerImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_is_video;
      ImageView ivIsVideo = rootView.findViewById(id);
      if (ivIsVideo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = rootView.findViewById(id);
      if (size == null) {
        break missingId;
      }

      id = R.id.spacer;
      Space spacer = rootView.findViewById(id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.v_background;
      View vBackground = rootView.findViewById(id);
      if (vBackground == null) {
        break missingId;
      }

      id = R.id.v_check_click_area;
      View vCheckClickArea = rootView.findViewById(id);
      if (vCheckClickArea == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, after every child was already found.
      return new MyBoxFolderItemBinding((ConstraintLayout) rootView, checkbox, icon, ivIsVideo,
          name, size, spacer, time, vBackground, vCheckClickArea);
    }
    // getResourceName yields the package:type/entry form for the message. It throws
    // Resources.NotFoundException for an ID unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
