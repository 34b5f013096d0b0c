/*
 * Gives callers typed access to the close icon and text view of the error notification layout, so
 * they need no repeated lookups. Either inflate overload inflates the layout and passes its root
 * to bind. bind finds each child by id and builds the binding only when every child is present.
 * Otherwise it throws and names the first id it could not find.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * Instances are built only by bind, so every field points at a view inside one inflated tree and
 * none is null.
 */
public final class ErrorNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, cast in bind, and exposed under its own layout name.
   */
  @NonNull
  public final ConstraintLayout clErrorRoot;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatTextView tvText;

  private ErrorNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clErrorRoot, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatTextView tvText) {
    this.rootView = rootView;
    this.clErrorRoot = clErrorRoot;
    this.ivClose = ivClose;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to build layout params and attaches nothing; the view is
    // added below only on request, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.view_error_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorNotificationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than with the missing-id message.
      ConstraintLayout clErrorRoot = (ConstraintLayout) rootView;

      id = R.id.iv_close;
      AppCompatImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_text;
      AppCompatTextView tvText = rootView.findViewById(id);
      if (tvText == null) {
        break missingId;
      }

      return new ErrorNotificationBinding((ConstraintLayout) rootView, clErrorRoot, ivClose,
          tvText);
    }
    // id still holds the last id tried, which is the missing one; if tv_text is absent, the
    // message ends with the full resource name of tv_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
