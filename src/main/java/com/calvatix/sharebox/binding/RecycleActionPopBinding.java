/*
 * Binds the view_recycle_action_pop layout, a ConstraintLayout holding three LinearLayout rows for
 * delete, detail and restore. Both inflate methods finish in bind, which fetches the three rows
 * and throws naming the first missing id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class RecycleActionPopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to the view with id ll_del, as the lookup in bind shows; the field name and the id
   * differ.
   */
  @NonNull
  public final LinearLayout delete;

  @NonNull
  public final LinearLayout detail;

  @NonNull
  public final LinearLayout restore;

  private RecycleActionPopBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout delete, @NonNull LinearLayout detail, @NonNull LinearLayout restore) {
    this.rootView = rootView;
    this.delete = delete;
    this.detail = detail;
    this.restore = restore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleActionPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleActionPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; it happens only through the explicit addView when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_recycle_action_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleActionPopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ll_del;
      LinearLayout delete = rootView.findViewById(id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.ll_detail;
      LinearLayout detail = rootView.findViewById(id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.ll_restore;
      LinearLayout restore = rootView.findViewById(id);
      if (restore == null) {
        break missingId;
      }

      // This cast requires a ConstraintLayout root and throws ClassCastException for any other
      // root class.
      return new RecycleActionPopBinding((ConstraintLayout) rootView, delete, detail, restore);
    }
    // With ll_del present but ll_detail absent, id holds R.id.ll_detail at this point, so the
    // message names ll_detail and restore is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
