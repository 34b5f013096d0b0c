/*
 * Binds the jcrc_item_box_user_file_with_thumb_adapter_data layout, a ConstraintLayout root with
 * two required ImageViews from iv_image and iv_state. inflate creates the tree, and bind checks
 * both IDs in that order, failing on the first missing one.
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

import com.calvatix.sharebox.R;

public final class JcrcItemBoxUserFileWithThumbAdapterDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView state;

  private JcrcItemBoxUserFileWithThumbAdapterDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivImage, @NonNull ImageView ivState) {
    this.rootView = rootView;
    this.image = ivImage;
    this.state = ivState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JcrcItemBoxUserFileWithThumbAdapterDataBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JcrcItemBoxUserFileWithThumbAdapterDataBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which bind needs; a true
    // attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.jcrc_item_box_user_file_with_thumb_adapter_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JcrcItemBoxUserFileWithThumbAdapterDataBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // If iv_image is found but iv_state is not, the break leaves id set to iv_state and the
    // message below names it.
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_state;
      ImageView ivState = rootView.findViewById(id);
      if (ivState == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new JcrcItemBoxUserFileWithThumbAdapterDataBinding((ConstraintLayout) rootView, ivImage,
          ivState);
    }
    // getResourceName turns the numeric ID into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
