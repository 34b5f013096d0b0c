/*
 * Binds a dialog layout under a ConstraintLayout that holds a title, close and loading icons, a
 * RecyclerView and a ViewStub. inflate produces the view tree and bind resolves each child by id.
 * If a child cannot be found, bind fails with a NullPointerException that names the first missing
 * id. The content field is the root itself, so the binding holds the same ConstraintLayout twice.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class JcrcSearchBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as the root: bind assigns it by casting rootView, not by finding an id.
   */
  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ImageView ivJcrcSearchBoxClose;

  @NonNull
  public final ImageView ivJcrcSearchBoxLoading;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvJcrcSearchBoxTitle;

  /**
   * Holds the ViewStub object found at bind time. Nothing in this class updates the field, so it
   * keeps referring to the stub even if the stub is later inflated.
   */
  @NonNull
  public final ViewStub viewEmpty;

  /**
   * Typed only as View, so any view class carrying id view_title satisfies bind.
   */
  @NonNull
  public final View viewTitle;

  private JcrcSearchBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull ImageView ivJcrcSearchBoxClose,
      @NonNull ImageView ivJcrcSearchBoxLoading, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvJcrcSearchBoxTitle, @NonNull ViewStub viewEmpty,
      @NonNull View viewTitle) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.ivJcrcSearchBoxClose = ivJcrcSearchBoxClose;
    this.ivJcrcSearchBoxLoading = ivJcrcSearchBoxLoading;
    this.recyclerView = recyclerView;
    this.tvJcrcSearchBoxTitle = tvJcrcSearchBoxTitle;
    this.viewEmpty = viewEmpty;
    this.viewTitle = viewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JcrcSearchBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JcrcSearchBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. When attachToParent is true the root is added
    // afterward, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_jcrc_search_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JcrcSearchBoxBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any missing-id check runs.
      ConstraintLayout clContent = (ConstraintLayout) rootView;

      // Six lookups follow in a fixed order. For example, with recycler_view and view_empty both
      // absent, the message names recycler_view because it is checked first.
      id = R.id.iv_jcrc_search_box_close;
      ImageView ivJcrcSearchBoxClose = rootView.findViewById(id);
      if (ivJcrcSearchBoxClose == null) {
        break missingId;
      }

      id = R.id.iv_jcrc_search_box_loading;
      ImageView ivJcrcSearchBoxLoading = rootView.findViewById(id);
      if (ivJcrcSearchBoxLoading == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_jcrc_search_box_title;
      TextView tvJcrcSearchBoxTitle = rootView.findViewById(id);
      if (tvJcrcSearchBoxTitle == null) {
        break missingId;
      }

      id = R.id.view_empty;
      ViewStub viewEmpty = rootView.findViewById(id);
      if (viewEmpty == null) {
        break missingId;
      }

      id = R.id.view_title;
      View viewTitle = rootView.findViewById(id);
      if (viewTitle == null) {
        break missingId;
      }

      return new JcrcSearchBoxBinding((ConstraintLayout) rootView, clContent,
          ivJcrcSearchBoxClose, ivJcrcSearchBoxLoading, recyclerView, tvJcrcSearchBoxTitle,
          viewEmpty, viewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
