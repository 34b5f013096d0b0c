/*
 * Binds the activity_choose_box screen: a title bar with back, cancel, add and change controls, a
 * RecyclerView of boxes inside a SwipeRefreshLayout, and an included empty-state view that has its
 * own binding class. A caller inflates it with one of the inflate methods or passes an existing
 * root to bind. bind finds ten views in a fixed sequence, building the nested empty-state binding
 * on the way, and throws naming the first missing id. The resulting object keeps direct
 * references, so later code can reach each child without repeating any lookup.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ChooseBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView change;

  @NonNull
  public final AppCompatTextView addBox;

  @NonNull
  public final AppCompatTextView cancel;

  @NonNull
  public final RelativeLayout backLayout;

  @NonNull
  public final RecyclerView boxList;

  /**
   * Holds a nested binding object rather than a view; its children are reached through it, not
   * through this class.
   */
  @NonNull
  public final ViewBoxListEmptyBinding emptyView;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Constructor arguments follow neither the field order nor the lookup order in bind, so the
   * final call in bind is what has to stay matched to this signature.
   */
  private ChooseBoxBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView change,
      @NonNull AppCompatTextView addBox, @NonNull AppCompatTextView cancel,
      @NonNull RelativeLayout backLayout, @NonNull RecyclerView boxList,
      @NonNull ViewBoxListEmptyBinding emptyView, @NonNull ImageView backIcon,
      @NonNull RelativeLayout titleLayout, @NonNull AppCompatTextView title,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.change = change;
    this.addBox = addBox;
    this.cancel = cancel;
    this.backLayout = backLayout;
    this.boxList = boxList;
    this.emptyView = emptyView;
    this.backIcon = backIcon;
    this.titleLayout = titleLayout;
    this.title = title;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent only shapes the layout parameters unless
    // attachToParent leads to the explicit addView.
    View root = inflater.inflate(R.layout.activity_choose_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseBoxBinding bind(@NonNull View rootView) {
    int id;
    // The sequence of lookups decides which id gets reported: when several views are missing, only
    // the first one in this order is named.
    missingId: {
      id = R.id.aiv_change;
      AppCompatImageView change = rootView.findViewById(id);
      if (change == null) {
        break missingId;
      }

      id = R.id.atv_add_box;
      AppCompatTextView addBox = rootView.findViewById(id);
      if (addBox == null) {
        break missingId;
      }

      id = R.id.atv_cancel;
      AppCompatTextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Each child must be the class declared for it, here a RelativeLayout; a view of another
      // class under this id throws ClassCastException on assignment instead of breaking out with a
      // missing-id message.
      id = R.id.back;
      RelativeLayout backLayout = rootView.findViewById(id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.boxlist_rv;
      RecyclerView boxList = rootView.findViewById(id);
      if (boxList == null) {
        break missingId;
      }

      id = R.id.cl_empty;
      View clEmpty = rootView.findViewById(id);
      if (clEmpty == null) {
        break missingId;
      }
      // Binding the included view is left to ViewBoxListEmptyBinding.bind. id only covers cl_empty
      // itself, so a failure inside that call does not come through the exception below.
      ViewBoxListEmptyBinding emptyView = ViewBoxListEmptyBinding.bind(clEmpty);

      // backIcon is a separate ImageView found by its own id, distinct from backLayout found under
      // back, and both have to exist for binding to succeed.
      id = R.id.iv_back;
      ImageView backIcon = rootView.findViewById(id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Casting the root needs it to be a ConstraintLayout; any other root type throws
      // ClassCastException here after every child lookup has passed.
      return new ChooseBoxBinding((ConstraintLayout) rootView, change, addBox, cancel, backLayout,
          boxList, emptyView, backIcon, titleLayout, title, swipeRefresh);
    }
    // For example, if every view up to rl_title is found but the SwipeRefreshLayout is not, id
    // ends as R.id.swipe_refresh_layout and the message ends with its resource name, such as one
    // ending in id/swipe_refresh_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
