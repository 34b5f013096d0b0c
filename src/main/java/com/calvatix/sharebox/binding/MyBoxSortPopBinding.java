/*
 * Binds a small popup layout whose LinearLayout root contains four LinearLayout rows, with ids for
 * modify time, name, size and type. Inflating goes through the three-argument inflate into bind.
 * bind returns a binding only after finding all four rows by id; otherwise it throws with the name
 * of the first row missing.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class MyBoxSortPopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSortModifytime;

  @NonNull
  public final LinearLayout llSortName;

  @NonNull
  public final LinearLayout llSortSize;

  @NonNull
  public final LinearLayout llSortType;

  private MyBoxSortPopBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llSortModifytime, @NonNull LinearLayout llSortName,
      @NonNull LinearLayout llSortSize, @NonNull LinearLayout llSortType) {
    this.rootView = rootView;
    this.llSortModifytime = llSortModifytime;
    this.llSortName = llSortName;
    this.llSortSize = llSortSize;
    this.llSortType = llSortType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyBoxSortPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyBoxSortPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below rather than passed to the inflater; when it is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_my_box_sort_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyBoxSortPopBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      // Checked in the order modify time, name, size, type. With ll_sort_name and ll_sort_type
      // both missing, the message names ll_sort_name.
      id = R.id.ll_sort_modifytime;
      LinearLayout llSortModifytime = rootView.findViewById(id);
      if (llSortModifytime == null) {
        break missingId;
      }

      id = R.id.ll_sort_name;
      LinearLayout llSortName = rootView.findViewById(id);
      if (llSortName == null) {
        break missingId;
      }

      id = R.id.ll_sort_size;
      LinearLayout llSortSize = rootView.findViewById(id);
      if (llSortSize == null) {
        break missingId;
      }

      id = R.id.ll_sort_type;
      LinearLayout llSortType = rootView.findViewById(id);
      if (llSortType == null) {
        break missingId;
      }

      // Reached only when all four rows are non-null; the root cast requires a LinearLayout.
      return new MyBoxSortPopBinding((LinearLayout) rootView, llSortModifytime, llSortName,
          llSortSize, llSortType);
    }
    // Builds the message from the resource name of id rather than from its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
