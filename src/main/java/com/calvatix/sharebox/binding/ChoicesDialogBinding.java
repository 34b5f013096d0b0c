/*
 * Wraps the dialog_choices layout, a ConstraintLayout root with title and content text, two text
 * buttons, two divider views, a RadioGroup and three RadioButtonDrawable views. Each inflate path
 * hands its root to bind. bind resolves the ten children in declaration order and constructs the
 * binding only when all of them exist. Otherwise it throws a NullPointerException naming the first
 * id it failed to find.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RadioButtonDrawable;

public final class ChoicesDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView leftButton;

  @NonNull
  public final TextView rightButton;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final View dividerLineH;

  /**
   * The three radio views are looked up separately from choicesGroup; bind does not check that
   * they sit inside that group.
   */
  @NonNull
  public final RadioButtonDrawable radioButton1;

  @NonNull
  public final RadioButtonDrawable radioButton2;

  @NonNull
  public final RadioButtonDrawable radioButton3;

  @NonNull
  public final RadioGroup choicesGroup;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView titleText;

  private ChoicesDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView leftButton,
      @NonNull TextView rightButton, @NonNull View dividerLine, @NonNull View dividerLineH,
      @NonNull RadioButtonDrawable radioButton1, @NonNull RadioButtonDrawable radioButton2,
      @NonNull RadioButtonDrawable radioButton3, @NonNull RadioGroup choicesGroup, @NonNull TextView contentText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.dividerLine = dividerLine;
    this.dividerLineH = dividerLineH;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.choicesGroup = choicesGroup;
    this.contentText = contentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoicesDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChoicesDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_choices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoicesDialogBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that was not found.
    int id;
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

      id = R.id.divider_line;
      View dividerLine = rootView.findViewById(id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.divider_line_h;
      View dividerLineH = rootView.findViewById(id);
      if (dividerLineH == null) {
        break missingId;
      }

      id = R.id.rb_1;
      RadioButtonDrawable radioButton1 = rootView.findViewById(id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.rb_2;
      RadioButtonDrawable radioButton2 = rootView.findViewById(id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.rb_3;
      RadioButtonDrawable radioButton3 = rootView.findViewById(id);
      if (radioButton3 == null) {
        break missingId;
      }

      id = R.id.rg_choices;
      RadioGroup choicesGroup = rootView.findViewById(id);
      if (choicesGroup == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView contentText = rootView.findViewById(id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root and throws ClassCastException otherwise, after
      // all ten children have been found.
      return new ChoicesDialogBinding((ConstraintLayout) rootView, leftButton, rightButton,
          dividerLine, dividerLineH, radioButton1, radioButton2, radioButton3, choicesGroup,
          contentText, titleText);
    }
    // The full resource name gives package, type and entry, which identifies the layout id the
    // layout file lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
