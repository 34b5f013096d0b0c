/*
 * Binds one list-item layout with a RelativeLayout root to typed references for its two image
 * views, two text views and a RelativeLayout child. The inflate overloads create the item and hand
 * the tree to bind, which can also be called directly on an existing item view. bind either
 * returns a binding with every field set or throws a NullPointerException naming the first ID it
 * could not find.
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

/**
 * A view binding for layout <strong>boxlist_item.xml</strong><br>
 * @see R.layout#boxlist_item
 */
public final class BoxlistItemBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView boxItemIv;
  /**
   * Holds the same object as rootView, so this field and getRoot() are interchangeable.
   */
  @NonNull
  public final RelativeLayout boxItemRl;
  @NonNull
  public final TextView boxItemTv;
  @NonNull
  public final ImageView iconManager;
  @NonNull
  public final RelativeLayout statusButton;
  @NonNull
  public final TextView statusText;

  private BoxlistItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView boxItemIv,
      @NonNull RelativeLayout boxItemRl, @NonNull TextView boxItemTv,
      @NonNull ImageView iconManager, @NonNull RelativeLayout statusButton,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.boxItemIv = boxItemIv;
    this.boxItemRl = boxItemRl;
    this.boxItemTv = boxItemTv;
    this.iconManager = iconManager;
    this.statusButton = statusButton;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxlistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so bind receives the item's own root while layout params still
    // fit the given parent. Attaching, when requested, needs a non-null parent.
    View root = inflater.inflate(R.layout.boxlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxlistItemBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block, leaving id set to the view that was not found.
    missingId: {
      id = R.id.box_item_iv;
      ImageView boxItemIv = rootView.findViewById(id);
      if (boxItemIv == null) {
        break missingId;
      }

      // The root view itself is the box item container.
      RelativeLayout boxItemRl = (RelativeLayout) rootView;

      id = R.id.box_item_tv;
      TextView boxItemTv = rootView.findViewById(id);
      if (boxItemTv == null) {
        break missingId;
      }

      id = R.id.icon_manager;
      ImageView iconManager = rootView.findViewById(id);
      if (iconManager == null) {
        break missingId;
      }

      id = R.id.status_button;
      RelativeLayout statusButton = rootView.findViewById(id);
      if (statusButton == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      // boxItemRl and the first argument are the same cast root, so a non-RelativeLayout root has
      // already failed with ClassCastException above.
      return new BoxlistItemBinding((RelativeLayout) rootView, boxItemIv, boxItemRl, boxItemTv,
          iconManager, statusButton, statusText);
    }
    // For example, if status_text is absent, id is R.id.status_text and the message ends with a
    // name of the form package:id/status_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
