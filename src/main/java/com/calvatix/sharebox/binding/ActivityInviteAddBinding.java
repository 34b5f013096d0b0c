/*
 * Holds typed references to the views of the activity_invite_add layout so callers reach them
 * without repeated lookups. Both inflate methods build the view tree and pass its root to bind,
 * which finds fifteen required views by ID and hands them to the private constructor. bind can
 * also wrap a tree inflated elsewhere. Each field is set once, so one instance stays tied to one
 * tree.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.SideBar;

public final class ActivityInviteAddBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clEmpty;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final LinearLayout llHint;

  @NonNull
  public final RelativeLayout rlSearch;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final RelativeLayout rlTitleBack;

  @NonNull
  public final RelativeLayout rlTitleRight;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final SideBar sideBar;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvSbToastDialog;

  private ActivityInviteAddBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clEmpty, @NonNull EditText etSearch, @NonNull ImageView ivEmpty,
      @NonNull LinearLayout llHint, @NonNull RelativeLayout rlSearch,
      @NonNull RelativeLayout rlTitle, @NonNull RelativeLayout rlTitleBack,
      @NonNull RelativeLayout rlTitleRight, @NonNull RecyclerView rvList,
      @NonNull SideBar sideBar, @NonNull TextView titleName, @NonNull TextView tvButton,
      @NonNull TextView tvEmpty, @NonNull TextView tvHint, @NonNull TextView tvSbToastDialog) {
    this.rootView = rootView;
    this.clEmpty = clEmpty;
    this.etSearch = etSearch;
    this.ivEmpty = ivEmpty;
    this.llHint = llHint;
    this.rlSearch = rlSearch;
    this.rlTitle = rlTitle;
    this.rlTitleBack = rlTitleBack;
    this.rlTitleRight = rlTitleRight;
    this.rvList = rvList;
    this.sideBar = sideBar;
    this.titleName = titleName;
    this.tvButton = tvButton;
    this.tvEmpty = tvEmpty;
    this.tvHint = tvHint;
    this.tvSbToastDialog = tvSbToastDialog;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInviteAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInviteAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from the parent
    // without adding the view. The add happens below, and only when asked.
    View root = inflater.inflate(R.layout.activity_invite_add, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the root and all its descendants, so the IDs may sit at any depth.
   * Nothing in the tree is attached or changed.
   */
  @NonNull
  public static ActivityInviteAddBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // id is set before each lookup so that a break leaves it naming the failed view. For example,
    // if cl_empty is found but et_search is not, the second break fires with id equal to
    // R.id.et_search, and the message names that ID.
    missingId: {
      id = R.id.cl_empty;
      ConstraintLayout clEmpty = rootView.findViewById(id);
      if (clEmpty == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView ivEmpty = rootView.findViewById(id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.ll_hint;
      LinearLayout llHint = rootView.findViewById(id);
      if (llHint == null) {
        break missingId;
      }

      id = R.id.rl_search;
      RelativeLayout rlSearch = rootView.findViewById(id);
      if (rlSearch == null) {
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

      id = R.id.rl_title_right;
      RelativeLayout rlTitleRight = rootView.findViewById(id);
      if (rlTitleRight == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = rootView.findViewById(id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.side_bar;
      SideBar sideBar = rootView.findViewById(id);
      if (sideBar == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      id = R.id.tv_button;
      TextView tvButton = rootView.findViewById(id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = rootView.findViewById(id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_sb_toast_dialog;
      TextView tvSbToastDialog = rootView.findViewById(id);
      if (tvSbToastDialog == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded, so every field of the new binding is
      // non-null.
      return new ActivityInviteAddBinding((ConstraintLayout) rootView, clEmpty, etSearch, ivEmpty,
          llHint, rlSearch, rlTitle, rlTitleBack, rlTitleRight, rvList, sideBar, titleName,
          tvButton, tvEmpty, tvHint, tvSbToastDialog);
    }
    // getResourceName turns the int ID into its package:type/entry name for the message. It throws
    // Resources.NotFoundException for an ID unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled with NullPointerException instead of a null result, so no caller
    // gets a binding with absent fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
