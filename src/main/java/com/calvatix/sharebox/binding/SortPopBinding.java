/*
 * Binds a sort menu layout whose LinearLayout root holds four text views, one each for sorting by
 * modify time, name, size and type. inflate builds the tree and passes its root to bind. bind
 * finds the four children in that order. It returns a binding with all four set or throws with the
 * first id it could not find, so callers never see a partly filled binding.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * Every field is final and set once by the private constructor, which is reached only through
 * bind.
 */
public final class SortPopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSortByModifyTime;

  @NonNull
  public final TextView tvSortByName;

  @NonNull
  public final TextView tvSortBySize;

  @NonNull
  public final TextView tvSortByType;

  private SortPopBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSortByModifyTime,
      @NonNull TextView tvSortByName, @NonNull TextView tvSortBySize,
      @NonNull TextView tvSortByType) {
    this.rootView = rootView;
    this.tvSortByModifyTime = tvSortByModifyTime;
    this.tvSortByName = tvSortByName;
    this.tvSortBySize = tvSortBySize;
    this.tvSortByType = tvSortByType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortPopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false and then calling addView yourself gives the same result as
    // letting the inflater attach; the parent still shapes the layout params when present.
    View root = inflater.inflate(R.layout.jcrc_view_sort_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortPopBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // If the layout were missing both the modify-time and the type entries, only
      // tv_sort_by_modify_time would be reported, since the first failed lookup ends the block.
      id = R.id.tv_sort_by_modify_time;
      TextView tvSortByModifyTime = rootView.findViewById(id);
      if (tvSortByModifyTime == null) {
        break missingId;
      }

      id = R.id.tv_sort_by_name;
      TextView tvSortByName = rootView.findViewById(id);
      if (tvSortByName == null) {
        break missingId;
      }

      id = R.id.tv_sort_by_size;
      TextView tvSortBySize = rootView.findViewById(id);
      if (tvSortBySize == null) {
        break missingId;
      }

      id = R.id.tv_sort_by_type;
      TextView tvSortByType = rootView.findViewById(id);
      if (tvSortByType == null) {
        break missingId;
      }

      // The root is cast only after all four children are found; a layout whose root is not a
      // LinearLayout throws ClassCastException here.
      return new SortPopBinding((LinearLayout) rootView, tvSortByModifyTime, tvSortByName,
          tvSortBySize, tvSortByType);
    }
    // id holds the lookup that returned null, and its resource name goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
