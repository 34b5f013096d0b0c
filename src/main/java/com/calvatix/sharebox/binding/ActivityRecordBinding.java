/*
 * Wraps the root of the activity_record layout and holds direct references to its parts: the title
 * bar and back button, the selection controls, the search and sort icons, a mask view, the loading
 * indicator, the refresh container, the list and the search stub. Callers either inflate the
 * layout through one of the two inflate methods or hand an existing view to bind, and both routes
 * end in bind. bind looks up every child by id and only then calls the private constructor, so a
 * binding is never built with a null child field. If any id is absent, the lookups stop and a
 * NullPointerException names the first missing id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The binding for the `activity_record.xml` layout file.
 */
public final class ActivityRecordBinding implements ViewBinding {
  /**
   * The layout root is kept private and handed out only through getRoot, which is the accessor the
   * ViewBinding interface requires.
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

  @NonNull
  public final ImageView ivButtonSearch;

  @NonNull
  public final ImageView ivButtonSort;

  @NonNull
  public final View maskBlack;

  @NonNull
  public final MaterialProgressBar mpbLoading;

  @NonNull
  public final RecyclerView rvCatalog;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RelativeLayout titleView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Holds the stub itself. Once the stub is inflated it replaces itself in the view tree, so this
   * reference no longer points at anything on screen and the inflated search views cannot be
   * reached through this binding.
   */
  @NonNull
  public final ViewStub viewStubSearch;

  /**
   * Stores views that bind has already resolved, without checking them again. The constructor is
   * private, so bind is the only way in, and that is what keeps every public field non-null.
   */
  private ActivityRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout buttonBack, @NonNull ImageView buttonBackImg,
      @NonNull TextView buttonBackText, @NonNull RelativeLayout buttonSelectAll,
      @NonNull RelativeLayout buttonSelectCancel, @NonNull TextView buttonSelectText,
      @NonNull ImageView ivButtonSearch, @NonNull ImageView ivButtonSort,
      @NonNull View maskBlack, @NonNull MaterialProgressBar mpbLoading,
      @NonNull RecyclerView rvCatalog, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull RelativeLayout titleView, @NonNull TextView tvTitle,
      @NonNull ViewStub viewStubSearch) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonBackImg = buttonBackImg;
    this.buttonBackText = buttonBackText;
    this.buttonSelectAll = buttonSelectAll;
    this.buttonSelectCancel = buttonSelectCancel;
    this.buttonSelectText = buttonSelectText;
    this.ivButtonSearch = ivButtonSearch;
    this.ivButtonSort = ivButtonSort;
    this.maskBlack = maskBlack;
    this.mpbLoading = mpbLoading;
    this.rvCatalog = rvCatalog;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleView = titleView;
    this.tvTitle = tvTitle;
    this.viewStubSearch = viewStubSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere. The caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while the inflater's attach flag is false lets the inflater build layout
    // params suited to parent. Attaching is done separately below so that the returned root is
    // always the layout's own root view, never parent.
    View root = inflater.inflate(R.layout.activity_record, parent, false);
    // When true, the root is added as the last child of parent before binding. When false, the
    // caller is expected to add it later.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported
    int id;
    // Each lookup writes its id before searching, so a break from any step leaves id naming the
    // view that failed. The block's last statement returns, so control reaches the throw only
    // through such a break. Example: if button_back and button_back_img are found but
    // button_back_text is not, the block exits with id equal to R.id.button_back_text.
    missingId: {
      id = R.id.button_back;
      // findViewById searches rootView and all of its descendants, so a matching id anywhere below
      // the root satisfies this step.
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

      id = R.id.rv_catalog;
      RecyclerView rvCatalog = rootView.findViewById(id);
      if (rvCatalog == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title_view;
      RelativeLayout titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only the stub's id is checked here. If the stub had already been inflated before bind ran,
      // it would be gone from the tree and this lookup would fail.
      id = R.id.view_stub_search;
      ViewStub viewStubSearch = rootView.findViewById(id);
      if (viewStubSearch == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type throws
      // ClassCastException here, after every lookup has already passed.
      return new ActivityRecordBinding((ConstraintLayout) rootView, buttonBack, buttonBackImg,
          buttonBackText, buttonSelectAll, buttonSelectCancel, buttonSelectText, ivButtonSearch,
          ivButtonSort, maskBlack, mpbLoading, rvCatalog, swipeRefreshLayout, titleView, tvTitle,
          viewStubSearch);
    }
    // getResourceName turns the numeric id back into its package:type/name form, so the exception
    // message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
