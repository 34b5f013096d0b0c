/*
 * Binds a list item layout that has a LinearLayout root holding one image view and one text view,
 * and exposes both as fields. inflate builds the tree and passes its root to bind. bind looks up
 * the two children in order and either returns a filled binding or throws, naming the first id
 * that is missing.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class HorizontalScrollTextItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivHstsc;

  @NonNull
  public final TextView tvHstsc;

  private HorizontalScrollTextItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivHstsc, @NonNull TextView tvHstsc) {
    this.rootView = rootView;
    this.ivHstsc = ivHstsc;
    this.tvHstsc = tvHstsc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalScrollTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HorizontalScrollTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the parent only supplies layout params; addView
    // attaches it when asked, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.item_horizontal_scroll_text_section_click_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalScrollTextItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order, so when both children are missing only iv_hstsc is reported.
      id = R.id.iv_hstsc;
      ImageView ivHstsc = rootView.findViewById(id);
      if (ivHstsc == null) {
        break missingId;
      }

      id = R.id.tv_hstsc;
      TextView tvHstsc = rootView.findViewById(id);
      if (tvHstsc == null) {
        break missingId;
      }

      // The cast runs only after both lookups succeed, so a root of the wrong type shows up as
      // ClassCastException and not as a missing-id error.
      return new HorizontalScrollTextItemBinding((LinearLayout) rootView, ivHstsc, tvHstsc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
