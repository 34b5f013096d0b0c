/*
 * Binds the item_box_user_file_with_thumb_adapter_data layout. It exposes a checkable select
 * marker, a RoundCornerImageView for the thumbnail, and play and state icons. inflate creates the
 * layout, with or without a parent, and hands it to bind. bind checks the four ids in order and
 * builds the binding only if all of them exist; otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

/**
 * The binding for the `item_box_user_file_with_thumb_adapter_data.xml` layout file.
 */
public final class ItemBoxUserFileWithThumbBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckedTextView ctvSelect;

  @NonNull
  public final RoundCornerImageView ivImage;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivState;

  private ItemBoxUserFileWithThumbBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckedTextView ctvSelect, @NonNull RoundCornerImageView ivImage,
      @NonNull ImageView ivPlay, @NonNull ImageView ivState) {
    this.rootView = rootView;
    this.ctvSelect = ctvSelect;
    this.ivImage = ivImage;
    this.ivPlay = ivPlay;
    this.ivState = ivState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBoxUserFileWithThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBoxUserFileWithThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the intended parent, with the inflater's attach flag false, gives the root layout
    // params that match that parent. Whether it is attached is left to attachToParent.
    View root = inflater.inflate(R.layout.item_box_user_file_with_thumb_adapter_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBoxUserFileWithThumbBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported
    int id;
    // Example: with ctv_select and iv_image present but iv_play absent, id holds R.id.iv_play,
    // iv_state is never looked up, and iv_play is the name in the message.
    missingId: {
      id = R.id.ctv_select;
      CheckedTextView ctvSelect = rootView.findViewById(id);
      if (ctvSelect == null) {
        break missingId;
      }

      id = R.id.iv_image;
      // findViewById's generic result is cast to the variable's type on assignment. A view with
      // this id that is not a RoundCornerImageView therefore throws ClassCastException here
      // instead of reaching the null check.
      RoundCornerImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = rootView.findViewById(id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_state;
      ImageView ivState = rootView.findViewById(id);
      if (ivState == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ItemBoxUserFileWithThumbBinding((ConstraintLayout) rootView, ctvSelect, ivImage,
          ivPlay, ivState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
