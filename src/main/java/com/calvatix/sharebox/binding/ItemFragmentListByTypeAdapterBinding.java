/*
 * Gives typed access to the four child views of the item_fragment_list_by_type_adapter layout
 * under a ConstraintLayout root: a RoundCornerImageView, two image views and a text view. Both
 * inflate overloads end in bind, which checks the views one by one in a fixed order and builds the
 * instance only if all of them exist. The one-argument inflate uses no parent and leaves the root
 * unattached.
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
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class ItemFragmentListByTypeAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as RoundCornerImageView because bind assigns the findViewById result to that type. If
   * the view with iv_icon is of another class, that assignment throws ClassCastException instead
   * of yielding null.
   */
  @NonNull
  public final RoundCornerImageView iconView;

  @NonNull
  public final ImageView iconHintView;

  @NonNull
  public final ImageView iconHintBackgroundView;

  @NonNull
  public final TextView iconTextView;

  private ItemFragmentListByTypeAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerImageView iconView, @NonNull ImageView iconHintView,
      @NonNull ImageView iconHintBackgroundView, @NonNull TextView iconTextView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.iconHintView = iconHintView;
    this.iconHintBackgroundView = iconHintBackgroundView;
    this.iconTextView = iconTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFragmentListByTypeAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent only shapes the root's layout parameters during inflation. The root joins the
   * parent only through the later addView, and only when attachToParent is true, which then needs
   * parent to be non-null.
   */
  @NonNull
  public static ItemFragmentListByTypeAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_fragment_list_by_type_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFragmentListByTypeAdapterBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.iv_icon;
      RoundCornerImageView iconView = rootView.findViewById(id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.iv_icon_hint;
      ImageView iconHintView = rootView.findViewById(id);
      if (iconHintView == null) {
        break missingId;
      }

      id = R.id.iv_icon_hint_background;
      ImageView iconHintBackgroundView = rootView.findViewById(id);
      if (iconHintBackgroundView == null) {
        break missingId;
      }

      id = R.id.tv_icon;
      TextView iconTextView = rootView.findViewById(id);
      if (iconTextView == null) {
        break missingId;
      }

      return new ItemFragmentListByTypeAdapterBinding((ConstraintLayout) rootView, iconView,
          iconHintView, iconHintBackgroundView, iconTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
