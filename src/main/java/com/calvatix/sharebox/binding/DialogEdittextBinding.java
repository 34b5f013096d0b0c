/*
 * Holds typed references to seven child views of a dialog layout built around an EditText. The
 * inflate overloads build the view tree and hand its root to bind. bind finds each child by ID in
 * a fixed order and creates the holder only when all of them are present; otherwise it throws a
 * NullPointerException naming the first missing ID. Callers read the public final fields and use
 * getRoot as the dialog content.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class DialogEdittextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView leftButton;

  @NonNull
  public final TextView rightButton;

  @NonNull
  public final View divider;

  @NonNull
  public final EditText contentEdit;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView singleButton;

  @NonNull
  public final TextView titleText;

  private DialogEdittextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView leftButton,
      @NonNull TextView rightButton, @NonNull View divider, @NonNull EditText contentEdit,
      @NonNull LinearLayout contentLayout, @NonNull TextView singleButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.divider = divider;
    this.contentEdit = contentEdit;
    this.contentLayout = contentLayout;
    this.singleButton = singleButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever the flag says, so root stays the inflated layout's own
    // root. It is added to parent afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEdittextBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before every findViewById lets the code after this block report which lookup
    // failed. Lookups after the first failure are skipped.
    missingId: {
      id = R.id.btn_left;
      TextView leftButton = rootView.findViewById(id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.btn_right;
      TextView rightButton = rootView.findViewById(id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.divid_line;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText contentEdit = rootView.findViewById(id);
      if (contentEdit == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.tv_signle_button;
      TextView singleButton = rootView.findViewById(id);
      if (singleButton == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new DialogEdittextBinding((ConstraintLayout) rootView, leftButton, rightButton,
          divider, contentEdit, contentLayout, singleButton, titleText);
    }
    // getResourceName gives the full package:type/entry name, which is appended to the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
