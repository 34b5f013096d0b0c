/*
 * Binds the view_title_tab_box layout, whose root is a RadioGroup holding three RadioButtons.
 * inflate creates the tree and passes its root to bind, which finds the buttons in center, left,
 * right order. That order decides which ID the exception names when more than one button is
 * missing. Success yields an instance whose fields never change.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class TitleTabBoxBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioButton rbTabCenter;

  @NonNull
  public final RadioButton rbTabLeft;

  @NonNull
  public final RadioButton rbTabRight;

  private TitleTabBoxBinding(@NonNull RadioGroup rootView, @NonNull RadioButton rbTabCenter,
      @NonNull RadioButton rbTabLeft, @NonNull RadioButton rbTabRight) {
    this.rootView = rootView;
    this.rbTabCenter = rbTabCenter;
    this.rbTabLeft = rbTabLeft;
    this.rbTabRight = rbTabRight;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleTabBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleTabBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null; otherwise addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.view_title_tab_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleTabBoxBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.rb_tab_center;
      RadioButton rbTabCenter = rootView.findViewById(id);
      if (rbTabCenter == null) {
        break missingId;
      }

      id = R.id.rb_tab_left;
      RadioButton rbTabLeft = rootView.findViewById(id);
      if (rbTabLeft == null) {
        break missingId;
      }

      id = R.id.rb_tab_right;
      RadioButton rbTabRight = rootView.findViewById(id);
      if (rbTabRight == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view given to bind is not a RadioGroup.
      return new TitleTabBoxBinding((RadioGroup) rootView, rbTabCenter, rbTabLeft, rbTabRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
