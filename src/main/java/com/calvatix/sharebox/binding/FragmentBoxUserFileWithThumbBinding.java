/*
 * Gives typed access to the loading indicator, list and pull-to-refresh container of a file-list
 * fragment layout. Callers use inflate, which passes the new root to bind, or call bind on an
 * existing view. bind finds all three views by ID before building the instance and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class FragmentBoxUserFileWithThumbBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final MaterialProgressBar mpbLoading;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Private; only bind constructs instances, after checking each view for null.
   */
  private FragmentBoxUserFileWithThumbBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialProgressBar mpbLoading, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.root = rootView;
    this.mpbLoading = mpbLoading;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentBoxUserFileWithThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBoxUserFileWithThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout root and uses parent only for
    // layout params. A null parent is allowed as long as attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_box_user_file_with_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBoxUserFileWithThumbBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order mpb_loading, recycler_view, then swipe_refresh_layout. A null result
    // breaks out with id still set to the view that failed.
    missingId: {
      id = R.id.mpb_loading;
      MaterialProgressBar mpbLoading = rootView.findViewById(id);
      if (mpbLoading == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentBoxUserFileWithThumbBinding((ConstraintLayout) rootView, mpbLoading,
          recyclerView, swipeRefreshLayout);
    }
    // For example, if recycler_view is missing, the lookup stops there and the message names
    // recycler_view, even if swipe_refresh_layout is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
