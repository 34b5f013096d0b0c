/*
 * Wraps view_my_box_more_popup_window, which has a ConstraintLayout root, and gives callers typed
 * fields for its close ImageView and its RecyclerView. inflate builds the tree and hands the root
 * to bind, which checks button_close and then rv_my_box_manu before it constructs the binding.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.sharebox.R;

public final class BoxMoreMenuPopupBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final ImageView buttonClose;

  @androidx.annotation.NonNull
  public final RecyclerView rvMyBoxManu;

  private BoxMoreMenuPopupBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull ImageView buttonClose,
      @androidx.annotation.NonNull RecyclerView rvMyBoxManu) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.rvMyBoxManu = rvMyBoxManu;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static BoxMoreMenuPopupBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static BoxMoreMenuPopupBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root by hand, so the returned root is
    // the layout's own. A true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.view_my_box_more_popup_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static BoxMoreMenuPopupBinding bind(@androidx.annotation.NonNull View rootView) {
    // id holds the view looked up last, so the error names the first missing one.
    int id;
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.rv_my_box_manu;
      RecyclerView rvMyBoxManu = rootView.findViewById(id);
      if (rvMyBoxManu == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The cast fails with ClassCastException if the root
      // is not a ConstraintLayout.
      return new BoxMoreMenuPopupBinding((ConstraintLayout) rootView, buttonClose, rvMyBoxManu);
    }
    // Example: if button_close exists but rv_my_box_manu does not, id holds R.id.rv_my_box_manu
    // and the message carries that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
