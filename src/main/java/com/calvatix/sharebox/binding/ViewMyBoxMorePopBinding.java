/*
 * Binds a layout whose root is a RelativeLayout to its two children, an ImageView and a TextView.
 * inflate builds the tree and passes the root to bind. bind looks up both children by ID and
 * throws a NullPointerException naming the first missing one.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewMyBoxMorePopBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout to match the cast in bind and the narrowed return type of getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView mainItemIcon;

  @NonNull
  public final TextView mainItemText;

  private ViewMyBoxMorePopBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView mainItemIcon, @NonNull TextView mainItemText) {
    this.rootView = rootView;
    this.mainItemIcon = mainItemIcon;
    this.mainItemText = mainItemText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMyBoxMorePopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMyBoxMorePopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root. It is added to parent below
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_my_box_more_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMyBoxMorePopBinding bind(@NonNull View rootView) {
    int id;
    // If main_item_iv is missing, id still holds it when the block is left. main_item_tv is then
    // never searched, and the message names main_item_iv.
    missingId: {
      id = R.id.main_item_iv;
      ImageView mainItemIcon = rootView.findViewById(id);
      if (mainItemIcon == null) {
        break missingId;
      }

      id = R.id.main_item_tv;
      TextView mainItemText = rootView.findViewById(id);
      if (mainItemText == null) {
        break missingId;
      }

      return new ViewMyBoxMorePopBinding((RelativeLayout) rootView, mainItemIcon, mainItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
