/*
 * Binds the dialog_jcrc_box_on_screen_failed layout. It exposes a close icon, an empty-state
 * image, and four text views for the empty message, a back action and two hints. Unlike the other
 * views, clContent is not looked up by id: bind takes it as the root view itself, so clContent and
 * getRoot return the same ConstraintLayout. The remaining six views are resolved in order, and a
 * missing one aborts binding with a NullPointerException naming its id.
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

/**
 * The binding for the `dialog_jcrc_box_on_screen_failed.xml` layout file.
 */
public final class DialogJcrcBoxOnScreenFailedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, set by casting the root in bind, so changes made through
   * either reference affect one view.
   */
  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ImageView ivJcrcSearchBoxClose;

  @NonNull
  public final ImageView ivSearchBoxEmpty;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvEmptyBack;

  @NonNull
  public final TextView tvEmptyHint1;

  @NonNull
  public final TextView tvEmptyHint2;

  /**
   * Private, reached only from bind once all six looked-up views are known to be non-null.
   */
  private DialogJcrcBoxOnScreenFailedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull ImageView ivJcrcSearchBoxClose,
      @NonNull ImageView ivSearchBoxEmpty, @NonNull TextView tvEmpty,
      @NonNull TextView tvEmptyBack, @NonNull TextView tvEmptyHint1,
      @NonNull TextView tvEmptyHint2) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.ivJcrcSearchBoxClose = ivJcrcSearchBoxClose;
    this.ivSearchBoxEmpty = ivSearchBoxEmpty;
    this.tvEmpty = tvEmpty;
    this.tvEmptyBack = tvEmptyBack;
    this.tvEmptyHint1 = tvEmptyHint1;
    this.tvEmptyHint2 = tvEmptyHint2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogJcrcBoxOnScreenFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogJcrcBoxOnScreenFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment is decided by attachToParent below,
    // so the returned binding always wraps the layout root.
    View root = inflater.inflate(R.layout.dialog_jcrc_box_on_screen_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogJcrcBoxOnScreenFailedBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported
    int id;
    missingId: {
      // The root is taken as clContent directly, so there is no id check for it. id is first
      // assigned by the lookup after this, and every break comes from one of those later lookups.
      // If the root is not a ConstraintLayout, the cast throws ClassCastException here, before any
      // lookup runs.
      ConstraintLayout clContent = (ConstraintLayout) rootView;

      id = R.id.iv_jcrc_search_box_close;
      ImageView ivJcrcSearchBoxClose = rootView.findViewById(id);
      if (ivJcrcSearchBoxClose == null) {
        break missingId;
      }

      id = R.id.iv_search_box_empty;
      ImageView ivSearchBoxEmpty = rootView.findViewById(id);
      if (ivSearchBoxEmpty == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = rootView.findViewById(id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_empty_back;
      TextView tvEmptyBack = rootView.findViewById(id);
      if (tvEmptyBack == null) {
        break missingId;
      }

      id = R.id.tv_empty_hint1;
      TextView tvEmptyHint1 = rootView.findViewById(id);
      if (tvEmptyHint1 == null) {
        break missingId;
      }

      id = R.id.tv_empty_hint2;
      TextView tvEmptyHint2 = rootView.findViewById(id);
      if (tvEmptyHint2 == null) {
        break missingId;
      }

      // rootView is cast again and passed twice, once as the root and once as clContent.
      return new DialogJcrcBoxOnScreenFailedBinding((ConstraintLayout) rootView, clContent,
          ivJcrcSearchBoxClose, ivSearchBoxEmpty, tvEmpty, tvEmptyBack, tvEmptyHint1, tvEmptyHint2);
    }
    // Reached only by a break, with id set to the first of the six views that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
