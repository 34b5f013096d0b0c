/*
 * Binds the view_list_by_type_adapter_empty_file layout, an ImageView and two TextViews under a
 * ConstraintLayout root. inflate builds the tree and bind resolves the three children by id. A
 * binding is returned only when all three are found; otherwise the first missing id is reported in
 * a NullPointerException.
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

public final class ViewListEmptyFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final TextView buttonAddView;

  @NonNull
  public final TextView emptyTextView;

  private ViewListEmptyFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView emptyIcon, @NonNull TextView buttonAddView,
      @NonNull TextView emptyTextView) {
    this.rootView = rootView;
    this.emptyIcon = emptyIcon;
    this.buttonAddView = buttonAddView;
    this.emptyTextView = emptyTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewListEmptyFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListEmptyFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so inflate returns the layout root rather than the parent; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.view_list_by_type_adapter_empty_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListEmptyFileBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    // Lookups go iv_empty, tv_button_add, tv_empty. If tv_button_add is missing, id still holds it
    // when the break happens, the message names it, and tv_empty is never looked up.
    missingId: {
      id = R.id.iv_empty;
      ImageView emptyIcon = rootView.findViewById(id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.tv_button_add;
      TextView buttonAddView = rootView.findViewById(id);
      if (buttonAddView == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView emptyTextView = rootView.findViewById(id);
      if (emptyTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws ClassCastException.
      return new ViewListEmptyFileBinding((ConstraintLayout) rootView, emptyIcon, buttonAddView,
          emptyTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
