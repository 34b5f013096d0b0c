/*
 * Binds one image view and four text views of the view_empty_dialog_jcrc_search_box layout, rooted
 * in a ConstraintLayout. Instances come from bind, either called directly on an existing tree or
 * reached through inflate. bind requires all five views and throws a NullPointerException naming
 * the first one absent, so a returned binding never holds a null field.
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

public final class ViewEmptyDialogJcrcSearchBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView searchBoxEmptyView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView emptyBackView;

  @NonNull
  public final TextView emptyHint1View;

  @NonNull
  public final TextView emptyHint2View;

  /**
   * Private, and bind calls it only after all five lookups return non-null views.
   */
  private ViewEmptyDialogJcrcSearchBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView searchBoxEmptyView, @NonNull TextView emptyView,
      @NonNull TextView emptyBackView, @NonNull TextView emptyHint1View,
      @NonNull TextView emptyHint2View) {
    this.rootView = rootView;
    this.searchBoxEmptyView = searchBoxEmptyView;
    this.emptyView = emptyView;
    this.emptyBackView = emptyBackView;
    this.emptyHint1View = emptyHint1View;
    this.emptyHint2View = emptyHint2View;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root comes back
   * detached and without layout parameters from any container.
   */
  @NonNull
  public static ViewEmptyDialogJcrcSearchBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyDialogJcrcSearchBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the inflated view itself. With true it would return
    // the parent, and bind would then cast and store the parent as the root.
    View root = inflater.inflate(R.layout.view_empty_dialog_jcrc_search_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyDialogJcrcSearchBoxBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Example: if tv_empty_hint1 is missing, iv_search_box_empty, tv_empty and tv_empty_back are
    // found first. tv_empty_hint2 is never checked, and the break carries the id of tv_empty_hint1
    // to the throw.
    missingId: {
      id = R.id.iv_search_box_empty;
      ImageView searchBoxEmptyView = rootView.findViewById(id);
      if (searchBoxEmptyView == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.tv_empty_back;
      TextView emptyBackView = rootView.findViewById(id);
      if (emptyBackView == null) {
        break missingId;
      }

      id = R.id.tv_empty_hint1;
      TextView emptyHint1View = rootView.findViewById(id);
      if (emptyHint1View == null) {
        break missingId;
      }

      id = R.id.tv_empty_hint2;
      TextView emptyHint2View = rootView.findViewById(id);
      if (emptyHint2View == null) {
        break missingId;
      }

      return new ViewEmptyDialogJcrcSearchBoxBinding((ConstraintLayout) rootView, searchBoxEmptyView,
          emptyView, emptyBackView, emptyHint1View, emptyHint2View);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
