/*
 * Binds the empty-state layout of a task list, a ConstraintLayout root holding an image view and a
 * text view, and exposes both as fields. inflate inflates the layout and passes its root to bind.
 * bind looks up the two children by id and returns a binding only when both are present. Otherwise
 * it throws with the missing id.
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

public final class TaskListEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDefault;

  /**
   * This field keeps the name of its layout id, text, and holds the text view found by that id.
   */
  @NonNull
  public final TextView text;

  private TaskListEmptyBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivDefault,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.ivDefault = ivDefault;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskListEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to the parent only when attachToParent is true, which then needs a
    // non-null parent; otherwise the caller owns placing the returned root.
    View root = inflater.inflate(R.layout.view_task_list_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListEmptyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // iv_default is checked first, so it is the one named when both views are missing.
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

      // The root is cast only after both lookups succeed; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new TaskListEmptyBinding((ConstraintLayout) rootView, ivDefault, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
