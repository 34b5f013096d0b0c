/*
 * Binds an item layout whose root ConstraintLayout is also exposed as itemLayout, alongside two
 * text views and three image views. inflate builds the tree and passes the root to bind. bind
 * finds the five child views by ID in order and throws a NullPointerException naming the first one
 * missing. itemLayout needs no lookup, so it is never the reported ID.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class JcrcItemCataloguePopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView catalogueText;

  @NonNull
  public final AppCompatTextView countText;

  /**
   * Same object as the private rootView; this public field gives callers direct access without
   * calling getRoot.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final RoundCornerImageView icon;

  @NonNull
  public final ImageView iconHint;

  @NonNull
  public final ImageView iconHintBackground;

  private JcrcItemCataloguePopBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView catalogueText, @NonNull AppCompatTextView countText,
      @NonNull ConstraintLayout itemLayout, @NonNull RoundCornerImageView icon,
      @NonNull ImageView iconHint, @NonNull ImageView iconHintBackground) {
    this.rootView = rootView;
    this.catalogueText = catalogueText;
    this.countText = countText;
    this.itemLayout = itemLayout;
    this.icon = icon;
    this.iconHint = iconHint;
    this.iconHintBackground = iconHintBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JcrcItemCataloguePopBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JcrcItemCataloguePopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. Attaching happens below, so root is always the layout's
    // own root, not the parent.
    View root = inflater.inflate(R.layout.jcrc_item_catalogue_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JcrcItemCataloguePopBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the failed ID. For example, a
    // missing iv_icon_hint leaves id at R.id.iv_icon_hint, and iv_icon_hint_background is never
    // searched.
    missingId: {
      id = R.id.atv_catalogue;
      AppCompatTextView catalogueText = rootView.findViewById(id);
      if (catalogueText == null) {
        break missingId;
      }

      id = R.id.atv_count;
      AppCompatTextView countText = rootView.findViewById(id);
      if (countText == null) {
        break missingId;
      }

      // The item layout is the root view itself.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.iv_icon;
      RoundCornerImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_icon_hint;
      ImageView iconHint = rootView.findViewById(id);
      if (iconHint == null) {
        break missingId;
      }

      id = R.id.iv_icon_hint_background;
      ImageView iconHintBackground = rootView.findViewById(id);
      if (iconHintBackground == null) {
        break missingId;
      }

      // rootView is cast twice, once here for the private root and once above for itemLayout, and
      // both refer to the same view.
      return new JcrcItemCataloguePopBinding((ConstraintLayout) rootView, catalogueText, countText,
          itemLayout, icon, iconHint, iconHintBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
