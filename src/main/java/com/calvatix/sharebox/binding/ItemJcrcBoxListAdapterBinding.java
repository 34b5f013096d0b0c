/*
 * Binds a box list item made of one image and one name text inside a ConstraintLayout root.
 * inflate loads the item layout and passes the root to bind, which checks the image and then the
 * name by id and throws NullPointerException naming the first one missing. Only a fully resolved
 * item yields an object, exposed as itemImage and itemName.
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

public final class ItemJcrcBoxListAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemName;

  private ItemJcrcBoxListAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivJcrcBoxListAdapterItemImage,
      @NonNull TextView tvJcrcBoxListAdapterItemName) {
    this.rootView = rootView;
    this.itemImage = ivJcrcBoxListAdapterItemImage;
    this.itemName = tvJcrcBoxListAdapterItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemJcrcBoxListAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemJcrcBoxListAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is jcrc_item_box_list_adapter; parent is used only for layout params
    // here, and attachToParent true needs it non-null.
    View root = inflater.inflate(R.layout.jcrc_item_box_list_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemJcrcBoxListAdapterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    missingId: {
      // The image is checked first, so an item missing both children reports
      // iv_jcrc_box_list_adapter_item_image.
      id = R.id.iv_jcrc_box_list_adapter_item_image;
      ImageView ivJcrcBoxListAdapterItemImage = rootView.findViewById(id);
      if (ivJcrcBoxListAdapterItemImage == null) {
        break missingId;
      }

      id = R.id.tv_jcrc_box_list_adapter_item_name;
      TextView tvJcrcBoxListAdapterItemName = rootView.findViewById(id);
      if (tvJcrcBoxListAdapterItemName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemJcrcBoxListAdapterBinding((ConstraintLayout) rootView,
          ivJcrcBoxListAdapterItemImage, tvJcrcBoxListAdapterItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
