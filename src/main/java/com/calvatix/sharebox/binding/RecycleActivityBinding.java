/*
 * Connects the activity_recycle layout, whose root is a ConstraintLayout, to typed fields: three
 * RelativeLayout controls beside a TextView and an ImageView, a LinearLayout, a mask View, a
 * MaterialProgressBar, a RecyclerView, a SwipeRefreshLayout, two more RelativeLayouts and three
 * TextViews. Both inflate overloads pass the inflated root to bind. bind checks fifteen IDs in
 * order, takes the root itself without a lookup, and then fills two constructor slots with that
 * same root. Every field is final, so the instance keeps the views it was built with.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Holds the root of activity_recycle and every view bind requires. The root appears twice, as the
 * private rootView reached through getRoot() and as the public field root. bind throws rather than leave
 * any field null.
 */
public final class RecycleActivityBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final RelativeLayout buttonClear;

  @androidx.annotation.NonNull
  public final RelativeLayout buttonSelectAll;

  @androidx.annotation.NonNull
  public final RelativeLayout buttonSelectCancel;

  @androidx.annotation.NonNull
  public final TextView buttonSelectText;

  @androidx.annotation.NonNull
  public final ImageView ivBack;

  @androidx.annotation.NonNull
  public final LinearLayout llBottom;

  /**
   * Typed as plain View, so any view class can sit under mask_black without the assignment in bind
   * failing.
   */
  @androidx.annotation.NonNull
  public final View maskBlack;

  /**
   * The assignment in bind casts to this library class, so a view of another class under
   * mpb_loading throws ClassCastException.
   */
  @androidx.annotation.NonNull
  public final MaterialProgressBar mpbLoading;

  /**
   * Refers to the same object as rootView, so both fields act on one ConstraintLayout. No ID
   * lookup backs this field.
   */
  @androidx.annotation.NonNull
  public final ConstraintLayout root;

  @androidx.annotation.NonNull
  public final RecyclerView rvCatalog;

  @androidx.annotation.NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @androidx.annotation.NonNull
  public final RelativeLayout titleBack;

  @androidx.annotation.NonNull
  public final RelativeLayout titleView;

  @androidx.annotation.NonNull
  public final TextView tvFreeSize;

  @androidx.annotation.NonNull
  public final TextView tvTitle;

  @androidx.annotation.NonNull
  public final TextView tvTotalSize;

  /**
   * Only bind calls this, after all fifteen lookups succeed. The first and tenth arguments are the
   * same object.
   */
  private RecycleActivityBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull RelativeLayout buttonClear,
      @androidx.annotation.NonNull RelativeLayout buttonSelectAll,
      @androidx.annotation.NonNull RelativeLayout buttonSelectCancel,
      @androidx.annotation.NonNull TextView buttonSelectText, @androidx.annotation.NonNull ImageView ivBack,
      @androidx.annotation.NonNull LinearLayout llBottom, @androidx.annotation.NonNull View maskBlack,
      @androidx.annotation.NonNull MaterialProgressBar mpbLoading,
      @androidx.annotation.NonNull ConstraintLayout root, @androidx.annotation.NonNull RecyclerView rvCatalog,
      @androidx.annotation.NonNull SwipeRefreshLayout swipeRefreshLayout,
      @androidx.annotation.NonNull RelativeLayout titleBack,
      @androidx.annotation.NonNull RelativeLayout titleView, @androidx.annotation.NonNull TextView tvFreeSize,
      @androidx.annotation.NonNull TextView tvTitle, @androidx.annotation.NonNull TextView tvTotalSize) {
    this.rootView = rootView;
    this.buttonClear = buttonClear;
    this.buttonSelectAll = buttonSelectAll;
    this.buttonSelectCancel = buttonSelectCancel;
    this.buttonSelectText = buttonSelectText;
    this.ivBack = ivBack;
    this.llBottom = llBottom;
    this.maskBlack = maskBlack;
    this.mpbLoading = mpbLoading;
    this.root = root;
    this.rvCatalog = rvCatalog;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleBack = titleBack;
    this.titleView = titleView;
    this.tvFreeSize = tvFreeSize;
    this.tvTitle = tvTitle;
    this.tvTotalSize = tvTotalSize;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    // Returns the same instance that the public root field holds.
    return rootView;
  }

  @androidx.annotation.NonNull
  public static RecycleActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // With no parent, the returned root is detached and gets no layout parameters from any
    // container.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static RecycleActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters, and attach stays false so the layout's own root
    // comes back; addView then attaches it by hand. A true flag with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_recycle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static RecycleActivityBinding bind(@androidx.annotation.NonNull View rootView) {
    // id holds the view looked up last, so the error names the first missing one.
    int id;
    missingId: {
      id = R.id.button_clear;
      // Each typed assignment includes a cast, so a view of the wrong class under an expected ID
      // throws ClassCastException instead of reaching the throw at the end.
      RelativeLayout buttonClear = rootView.findViewById(id);
      if (buttonClear == null) {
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

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = rootView.findViewById(id);
      if (llBottom == null) {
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

      // No lookup happens here: root comes from a cast, so id keeps R.id.mpb_loading and this step
      // can never take the null path. A root that is not a ConstraintLayout throws
      // ClassCastException here, before rv_catalog is looked up.
      ConstraintLayout root = (ConstraintLayout) rootView;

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

      id = R.id.title_back;
      RelativeLayout titleBack = rootView.findViewById(id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.title_view;
      RelativeLayout titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_free_size;
      TextView tvFreeSize = rootView.findViewById(id);
      if (tvFreeSize == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_total_size;
      TextView tvTotalSize = rootView.findViewById(id);
      if (tvTotalSize == null) {
        break missingId;
      }

      // rootView is cast a second time for the first argument, so root and rootView end up as the
      // same reference.
      return new RecycleActivityBinding((ConstraintLayout) rootView, buttonClear, buttonSelectAll,
          buttonSelectCancel, buttonSelectText, ivBack, llBottom, maskBlack, mpbLoading, root,
          rvCatalog, swipeRefreshLayout, titleBack, titleView, tvFreeSize, tvTitle, tvTotalSize);
    }
    // Example: if every ID up to tv_title resolves but tv_total_size is missing, id holds
    // R.id.tv_total_size, and the message gives that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
