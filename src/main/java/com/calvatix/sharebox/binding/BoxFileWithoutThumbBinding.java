/*
 * Binds the views of one screen layout to typed fields. The two inflate methods build the view
 * tree from the layout resource and pass its root to bind. bind looks up each required child by id
 * and hands the results to the private constructor. The lookups run one at a time and stop at the
 * first id that finds nothing; that id is reported by resource name in a NullPointerException.
 * Three children are wrapped in their own binding classes instead of being held as plain views.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class BoxFileWithoutThumbBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the passed view to ConstraintLayout, so a root of another
   * type fails with a ClassCastException there, but only after every child lookup has succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final ImageView buttonBackImg;

  @NonNull
  public final TextView buttonBackText;

  @NonNull
  public final RelativeLayout buttonSelectAll;

  @NonNull
  public final RelativeLayout buttonSelectCancel;

  @NonNull
  public final TextView buttonSelectText;

  /**
   * A ConstraintLayout Group. Setting its visibility applies to every view it references, so those
   * views can be shown or hidden together through this one field.
   */
  @NonNull
  public final Group groupTitleRightButtons;

  @NonNull
  public final ImageView ivButtonSearch;

  @NonNull
  public final ImageView ivButtonSort;

  @NonNull
  public final View maskBlack;

  @NonNull
  public final MaterialProgressBar mpbLoading;

  /**
   * Held as a binding rather than a View, like rgTitleTab and viewDocTab. bind passes the found
   * view to ViewListEmptyFileBinding.bind, so that layout's inner children are reached through
   * this object.
   */
  @NonNull
  public final ViewListEmptyFileBinding noBox;

  @NonNull
  public final ViewTitleTabBinding rgTitleTab;

  @NonNull
  public final RelativeLayout rlTitleLeft;

  @NonNull
  public final RecyclerView rvLocal;

  @NonNull
  public final RecyclerView rvRemote;

  @NonNull
  public final Space spacerLeft;

  @NonNull
  public final Space spacerRight;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayoutLocal;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayoutRemote;

  @NonNull
  public final ConstraintLayout titleView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final DocumentTypeTabBinding viewDocTab;

  /**
   * Holds the stub itself, not what it would inflate into. The lookup in bind can find it only
   * while the stub is still in the tree.
   */
  @NonNull
  public final ViewStub viewStubSearch;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private BoxFileWithoutThumbBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout buttonBack, @NonNull ImageView buttonBackImg,
      @NonNull TextView buttonBackText, @NonNull RelativeLayout buttonSelectAll,
      @NonNull RelativeLayout buttonSelectCancel, @NonNull TextView buttonSelectText,
      @NonNull Group groupTitleRightButtons, @NonNull ImageView ivButtonSearch,
      @NonNull ImageView ivButtonSort, @NonNull View maskBlack,
      @NonNull MaterialProgressBar mpbLoading, @NonNull ViewListEmptyFileBinding noBox,
      @NonNull ViewTitleTabBinding rgTitleTab, @NonNull RelativeLayout rlTitleLeft,
      @NonNull RecyclerView rvLocal, @NonNull RecyclerView rvRemote, @NonNull Space spacerLeft,
      @NonNull Space spacerRight, @NonNull SwipeRefreshLayout swipeRefreshLayoutLocal,
      @NonNull SwipeRefreshLayout swipeRefreshLayoutRemote, @NonNull ConstraintLayout titleView,
      @NonNull TextView tvTitle, @NonNull DocumentTypeTabBinding viewDocTab,
      @NonNull ViewStub viewStubSearch) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonBackImg = buttonBackImg;
    this.buttonBackText = buttonBackText;
    this.buttonSelectAll = buttonSelectAll;
    this.buttonSelectCancel = buttonSelectCancel;
    this.buttonSelectText = buttonSelectText;
    this.groupTitleRightButtons = groupTitleRightButtons;
    this.ivButtonSearch = ivButtonSearch;
    this.ivButtonSort = ivButtonSort;
    this.maskBlack = maskBlack;
    this.mpbLoading = mpbLoading;
    this.noBox = noBox;
    this.rgTitleTab = rgTitleTab;
    this.rlTitleLeft = rlTitleLeft;
    this.rvLocal = rvLocal;
    this.rvRemote = rvRemote;
    this.spacerLeft = spacerLeft;
    this.spacerRight = spacerRight;
    this.swipeRefreshLayoutLocal = swipeRefreshLayoutLocal;
    this.swipeRefreshLayoutRemote = swipeRefreshLayoutRemote;
    this.titleView = titleView;
    this.tvTitle = tvTitle;
    this.viewDocTab = viewDocTab;
    this.viewStubSearch = viewStubSearch;
  }

  /**
   * Returns the same view that bind received and cast, which is the view to add to a parent or
   * window.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static BoxFileWithoutThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxFileWithoutThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, inflate would return the parent instead of
    // this layout's root, and bind would search the wrong tree. A given parent therefore only
    // supplies layout params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_box_file_without_thumb_by_type, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxFileWithoutThumbBinding bind(@NonNull View rootView) {
    // Set just before each lookup. When a lookup fails, the labeled block is left with id still
    // naming that view, and the code after the block builds the message from it.
    int id;
    missingId: {
      // Lookups run in a fixed order, and the first missing id is the only one reported. For
      // example, if button_select_all and tv_title are both absent, only button_select_all is
      // named.
      id = R.id.button_back;
      // findViewById is generic, so its result is cast to the declared type. A view of another
      // class under this id throws ClassCastException rather than breaking out of the block.
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_back_img;
      ImageView buttonBackImg = rootView.findViewById(id);
      if (buttonBackImg == null) {
        break missingId;
      }

      id = R.id.button_back_text;
      TextView buttonBackText = rootView.findViewById(id);
      if (buttonBackText == null) {
        break missingId;
      }

      id = R.id.button_select_all;
      RelativeLayout buttonSelectAll = rootView.findViewById(id);
      if (buttonSelectAll == null) {
        break missingId;
      }

      id = R.id.button_select_cancel;
      RelativeLayout buttonSelectCancel = rootView.findViewById(id);
      if (buttonSelectCancel == null) {
        break missingId;
      }

      id = R.id.button_select_text;
      TextView buttonSelectText = rootView.findViewById(id);
      if (buttonSelectText == null) {
        break missingId;
      }

      id = R.id.group_title_right_buttons;
      Group groupTitleRightButtons = rootView.findViewById(id);
      if (groupTitleRightButtons == null) {
        break missingId;
      }

      id = R.id.iv_button_search;
      ImageView ivButtonSearch = rootView.findViewById(id);
      if (ivButtonSearch == null) {
        break missingId;
      }

      id = R.id.iv_button_sort;
      ImageView ivButtonSort = rootView.findViewById(id);
      if (ivButtonSort == null) {
        break missingId;
      }

      id = R.id.mask_black;
      View maskBlack = rootView.findViewById(id);
      if (maskBlack == null) {
        break missingId;
      }

      id = R.id.mpb_loading;
      MaterialProgressBar mpbLoading = rootView.findViewById(id);
      if (mpbLoading == null) {
        break missingId;
      }

      id = R.id.no_box;
      View noBox = rootView.findViewById(id);
      if (noBox == null) {
        break missingId;
      }
      // The nested bind runs right after the null check, before any of the lookups that follow.
      ViewListEmptyFileBinding binding_noBox = ViewListEmptyFileBinding.bind(noBox);

      id = R.id.rg_title_tab;
      View rgTitleTab = rootView.findViewById(id);
      if (rgTitleTab == null) {
        break missingId;
      }
      ViewTitleTabBinding binding_rgTitleTab = ViewTitleTabBinding.bind(rgTitleTab);

      id = R.id.rl_title_left;
      RelativeLayout rlTitleLeft = rootView.findViewById(id);
      if (rlTitleLeft == null) {
        break missingId;
      }

      id = R.id.rv_local;
      RecyclerView rvLocal = rootView.findViewById(id);
      if (rvLocal == null) {
        break missingId;
      }

      id = R.id.rv_remote;
      RecyclerView rvRemote = rootView.findViewById(id);
      if (rvRemote == null) {
        break missingId;
      }

      id = R.id.spacer_left;
      Space spacerLeft = rootView.findViewById(id);
      if (spacerLeft == null) {
        break missingId;
      }

      id = R.id.spacer_right;
      Space spacerRight = rootView.findViewById(id);
      if (spacerRight == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout_local;
      SwipeRefreshLayout swipeRefreshLayoutLocal = rootView.findViewById(id);
      if (swipeRefreshLayoutLocal == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout_remote;
      SwipeRefreshLayout swipeRefreshLayoutRemote = rootView.findViewById(id);
      if (swipeRefreshLayoutRemote == null) {
        break missingId;
      }

      id = R.id.title_view;
      ConstraintLayout titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_doc_tab;
      View viewDocTab = rootView.findViewById(id);
      if (viewDocTab == null) {
        break missingId;
      }
      DocumentTypeTabBinding binding_viewDocTab = DocumentTypeTabBinding.bind(viewDocTab);

      id = R.id.view_stub_search;
      ViewStub viewStubSearch = rootView.findViewById(id);
      if (viewStubSearch == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the cast of the root is the last check.
      return new BoxFileWithoutThumbBinding((ConstraintLayout) rootView, buttonBack, buttonBackImg,
          buttonBackText, buttonSelectAll, buttonSelectCancel, buttonSelectText,
          groupTitleRightButtons, ivButtonSearch, ivButtonSort, maskBlack, mpbLoading,
          binding_noBox, binding_rgTitleTab, rlTitleLeft, rvLocal, rvRemote, spacerLeft,
          spacerRight, swipeRefreshLayoutLocal, swipeRefreshLayoutRemote, titleView, tvTitle,
          binding_viewDocTab, viewStubSearch);
    }
    // getResourceName gives the package:type/entry form, so a missing tv_title produces a message
    // ending in id/tv_title rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
