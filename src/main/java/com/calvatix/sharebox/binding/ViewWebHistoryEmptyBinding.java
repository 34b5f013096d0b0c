/*
 * Wraps the view_web_history_empty layout, a ConstraintLayout holding one required text view.
 * inflate builds the layout and calls bind, which throws a NullPointerException naming that id if
 * the text view is absent.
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

public final class ViewWebHistoryEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView text;

  private ViewWebHistoryEmptyBinding(@NonNull ConstraintLayout rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWebHistoryEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent. Inflation still uses attach false so that the
   * returned root is this layout and not the parent.
   */
  @NonNull
  public static ViewWebHistoryEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_web_history_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one view there is no labelled block: the id is used directly both for the lookup and
   * for the error message. The root must be a ConstraintLayout, or the cast at the return throws
   * ClassCastException.
   */
  @NonNull
  public static ViewWebHistoryEmptyBinding bind(@NonNull View rootView) {
    TextView text = rootView.findViewById(R.id.text);
    if (text == null) {
      String missingId = rootView.getResources().getResourceName(R.id.text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ViewWebHistoryEmptyBinding((ConstraintLayout) rootView, text);
  }
}
