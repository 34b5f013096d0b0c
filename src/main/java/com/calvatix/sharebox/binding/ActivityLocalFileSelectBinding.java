/*
 * Holds typed references to the views of the activity_local_file_select layout: a content frame, a
 * path selection row and its text, and a bottom bar with a confirm text. The one-argument inflate
 * delegates to the three-argument one, which inflates the layout and then calls bind. bind looks
 * up the five children by id, in a fixed order, under a root that must be a ConstraintLayout.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ActivityLocalFileSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout pathSelectLayout;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView pathSelectText;

  /**
   * Only bind calls this, after each argument has been found, so none of the public fields can be
   * null.
   */
  private ActivityLocalFileSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flContent, @NonNull LinearLayout llPathSelect,
      @NonNull RelativeLayout rlBottom, @NonNull TextView tvConfirm,
      @NonNull TextView tvPathSelect) {
    this.rootView = rootView;
    this.contentFrame = flContent;
    this.pathSelectLayout = llPathSelect;
    this.bottomLayout = rlBottom;
    this.confirmText = tvConfirm;
    this.pathSelectText = tvPathSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalFileSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalFileSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params even though attachToRoot is false. A true attachToParent
    // then adds the root by hand, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_local_file_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalFileSelectBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Lookups run from fl_content to tv_path_select, and the first null leaves the block. If
    // fl_content and tv_confirm are both missing, only fl_content is named.
    missingId: {
      id = R.id.fl_content;
      FrameLayout flContent = rootView.findViewById(id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.ll_path_select;
      LinearLayout llPathSelect = rootView.findViewById(id);
      if (llPathSelect == null) {
        break missingId;
      }

      id = R.id.rl_bottom;
      RelativeLayout rlBottom = rootView.findViewById(id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_path_select;
      TextView tvPathSelect = rootView.findViewById(id);
      if (tvPathSelect == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws a ClassCastException even after
      // every child has been found.
      return new ActivityLocalFileSelectBinding((ConstraintLayout) rootView, flContent,
          llPathSelect, rlBottom, tvConfirm, tvPathSelect);
    }
    // id still holds the value of the failed lookup, so the exception names that view's resource
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
