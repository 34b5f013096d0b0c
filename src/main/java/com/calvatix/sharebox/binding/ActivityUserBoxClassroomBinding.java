/*
 * Gives typed access to the nine named views of a classroom list screen layout, which has a title
 * bar, a refreshable list and an empty-state group. The inflate methods inflate the layout and
 * pass the root to bind, and bind can also be used alone on an existing hierarchy. bind looks up
 * each view by ID and builds the instance only when all nine exist; otherwise it throws, naming
 * the first missing one. Every reference is final and fixed once the binding is built.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ActivityUserBoxClassroomBinding implements ViewBinding {
  /**
   * Root view returned by getRoot. Its ConstraintLayout type matches the cast that bind applies to
   * the hierarchy it receives.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout clNoDocument;

  @NonNull
  public final ImageView ivNoDocument;

  @NonNull
  public final RelativeLayout rlHelp;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final RelativeLayout rlTitleBack;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final TextView tvNoDocument;

  /**
   * Private, so callers must go through bind, which supplies only references it has checked for
   * null.
   */
  private ActivityUserBoxClassroomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clNoDocument, @NonNull ImageView ivNoDocument,
      @NonNull RelativeLayout rlHelp, @NonNull RelativeLayout rlTitle,
      @NonNull RelativeLayout rlTitleBack, @NonNull RecyclerView rvList,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView titleName,
      @NonNull TextView tvNoDocument) {
    this.root = rootView;
    this.clNoDocument = clNoDocument;
    this.ivNoDocument = ivNoDocument;
    this.rlHelp = rlHelp;
    this.rlTitle = rlTitle;
    this.rlTitleBack = rlTitleBack;
    this.rvList = rvList;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleName = titleName;
    this.tvNoDocument = tvNoDocument;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityUserBoxClassroomBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent, so the result is detached and has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserBoxClassroomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params here; attaching happens in the next step, and
    // only when asked.
    View root = inflater.inflate(R.layout.activity_user_box_classroom, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException, so
    // callers pass a real container whenever they ask for attachment.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserBoxClassroomBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block to the exception below, so the instance is built
    // only when all nine lookups succeed.
    missingId: {
      // cl_no_document is checked first, so if the layout lacks several views, the message names
      // this one before any later ID.
      id = R.id.cl_no_document;
      ConstraintLayout clNoDocument = rootView.findViewById(id);
      if (clNoDocument == null) {
        break missingId;
      }

      id = R.id.iv_no_document;
      ImageView ivNoDocument = rootView.findViewById(id);
      if (ivNoDocument == null) {
        break missingId;
      }

      id = R.id.rl_help;
      RelativeLayout rlHelp = rootView.findViewById(id);
      if (rlHelp == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout rlTitle = rootView.findViewById(id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.rl_title_back;
      RelativeLayout rlTitleBack = rootView.findViewById(id);
      if (rlTitleBack == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = rootView.findViewById(id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      id = R.id.tv_no_document;
      TextView tvNoDocument = rootView.findViewById(id);
      if (tvNoDocument == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is some other view type than ConstraintLayout.
      return new ActivityUserBoxClassroomBinding((ConstraintLayout) rootView, clNoDocument,
          ivNoDocument, rlHelp, rlTitle, rlTitleBack, rvList, swipeRefreshLayout, titleName,
          tvNoDocument);
    }
    // id still holds the last ID tried. For example, if all views but tv_no_document are found,
    // the message names tv_no_document.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
