/*
 * Wraps activity_memberlist, a RelativeLayout-rooted screen with two image views, a RecyclerView,
 * a SwipeRefreshLayout, three RelativeLayout title areas and a title TextView, all held as typed
 * final fields. inflate produces the root, and bind resolves the eight children in a fixed order
 * before calling the private constructor. If any id is absent, no instance is created, and the
 * NullPointerException names the first missing entry.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class MemberListBinding implements ViewBinding {
  /**
   * Unlike the other bindings here, the root is a RelativeLayout, so getRoot returns that type and
   * casts to ConstraintLayout would fail.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backButtonImage;

  @NonNull
  public final ImageView defaultImage;

  /**
   * Found by its own id, independent of swipeRefreshLayout; bind does not check how the two are
   * nested.
   */
  @NonNull
  public final RecyclerView memberListRecycler;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final RelativeLayout titleRightLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RelativeLayout titleBackLayout;

  @NonNull
  public final TextView titleNameText;

  private MemberListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButtonImage,
      @NonNull ImageView defaultImage, @NonNull RecyclerView memberListRecycler,
      @NonNull RelativeLayout titleLayout, @NonNull RelativeLayout titleRightLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RelativeLayout titleBackLayout,
      @NonNull TextView titleNameText) {
    this.rootView = rootView;
    this.backButtonImage = backButtonImage;
    this.defaultImage = defaultImage;
    this.memberListRecycler = memberListRecycler;
    this.titleLayout = titleLayout;
    this.titleRightLayout = titleRightLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleBackLayout = titleBackLayout;
    this.titleNameText = titleNameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_memberlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberListBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.button_back_img;
      ImageView backButtonImage = rootView.findViewById(id);
      if (backButtonImage == null) {
        break missingId;
      }

      id = R.id.iv_default;
      ImageView defaultImage = rootView.findViewById(id);
      if (defaultImage == null) {
        break missingId;
      }

      id = R.id.memberlist_rv;
      RecyclerView memberListRecycler = rootView.findViewById(id);
      if (memberListRecycler == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.rl_title_right;
      RelativeLayout titleRightLayout = rootView.findViewById(id);
      if (titleRightLayout == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title_back;
      RelativeLayout titleBackLayout = rootView.findViewById(id);
      if (titleBackLayout == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleNameText = rootView.findViewById(id);
      if (titleNameText == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; a layout whose top view has any other type throws
      // ClassCastException after the child lookups pass.
      return new MemberListBinding((RelativeLayout) rootView, backButtonImage, defaultImage,
          memberListRecycler, titleLayout, titleRightLayout, swipeRefreshLayout, titleBackLayout,
          titleNameText);
    }
    // getResourceName maps the numeric id to its package, type and entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
