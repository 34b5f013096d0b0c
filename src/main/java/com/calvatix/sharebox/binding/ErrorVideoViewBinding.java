/*
 * Wraps the view_error_video layout in a typed holder: inflate builds the view tree and passes it
 * to bind, which looks up the two required text views under the root and throws if either is
 * absent. Callers reach the root through getRoot and the children through the public final fields.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ErrorVideoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvRefresh;

  @NonNull
  public final TextView tvText;

  private ErrorVideoViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvRefresh,
      @NonNull TextView tvText) {
    this.rootView = rootView;
    this.tvRefresh = tvRefresh;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorVideoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorVideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach as false still lets the inflater use parent for layout params; attaching is
    // done by hand below, so attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.view_error_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorVideoViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before searching, so a break leaves id on the view that was not
    // found.
    missingId: {
      id = R.id.tv_refresh;
      TextView tvRefresh = rootView.findViewById(id);
      if (tvRefresh == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = rootView.findViewById(id);
      if (tvText == null) {
        break missingId;
      }

      return new ErrorVideoViewBinding((ConstraintLayout) rootView, tvRefresh, tvText);
    }
    // Only reached through a break; the resource name turns the numeric ID into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
