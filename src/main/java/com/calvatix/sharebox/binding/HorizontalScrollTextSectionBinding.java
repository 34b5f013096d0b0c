/*
 * Binds the view_horizontal_scroll_text_section_click layout: a LinearLayout root holding a
 * RecyclerView and one fixed child whose own views are wrapped by a
 * HorizontalScrollTextItemBinding. The inflate methods build the tree and hand its root to bind.
 * bind finds both children by ID and throws with the name of the first missing ID.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class HorizontalScrollTextSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalScrollTextItemBinding llHstscFixed;

  @NonNull
  public final RecyclerView rvHstsc;

  private HorizontalScrollTextSectionBinding(@NonNull LinearLayout rootView,
      @NonNull HorizontalScrollTextItemBinding llHstscFixed, @NonNull RecyclerView rvHstsc) {
    this.rootView = rootView;
    this.llHstscFixed = llHstscFixed;
    this.rvHstsc = rvHstsc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalScrollTextSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HorizontalScrollTextSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. When attachToParent is true it must be
    // non-null, or addView throws.
    View root = inflater.inflate(R.layout.view_horizontal_scroll_text_section_click, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalScrollTextSectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ll_hstsc_fixed;
      View llHstscFixed = rootView.findViewById(id);
      if (llHstscFixed == null) {
        break missingId;
      }
      // Runs before rv_hstsc is looked up, so any exception raised by the nested bind escapes from
      // here and rv_hstsc is never checked.
      HorizontalScrollTextItemBinding binding_llHstscFixed = HorizontalScrollTextItemBinding.bind(llHstscFixed);

      id = R.id.rv_hstsc;
      RecyclerView rvHstsc = rootView.findViewById(id);
      if (rvHstsc == null) {
        break missingId;
      }

      return new HorizontalScrollTextSectionBinding((LinearLayout) rootView, binding_llHstscFixed,
          rvHstsc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
