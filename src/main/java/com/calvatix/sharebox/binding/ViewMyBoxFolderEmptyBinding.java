/*
 * Binds the view_my_box_folder_empty layout, whose ConstraintLayout root holds a required
 * ImageView from iv_default and a TextView from text. inflate creates the tree, and bind checks
 * both IDs, throwing on the first missing one.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewMyBoxFolderEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView defaultImage;

  /**
   * Bound from the layout ID named text.
   */
  @NonNull
  public final TextView emptyText;

  private ViewMyBoxFolderEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDefault, @NonNull TextView text) {
    this.rootView = rootView;
    this.defaultImage = ivDefault;
    this.emptyText = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMyBoxFolderEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMyBoxFolderEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root; when attachToParent is true,
    // parent must be non-null since it is added to directly.
    View root = inflater.inflate(R.layout.view_my_box_folder_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMyBoxFolderEmptyBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // If iv_default is present but text is not, the break leaves id set to the text ID and the
    // message names it.
    missingId: {
      id = R.id.iv_default;
      ImageView ivDefault = rootView.findViewById(id);
      if (ivDefault == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new ViewMyBoxFolderEmptyBinding((ConstraintLayout) rootView, ivDefault, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
