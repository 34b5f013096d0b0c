/*
 * Holds typed references to the views of the fragment_my_box layout so callers reach them without
 * repeated lookups. Either inflate overload builds the layout and passes its root to bind. bind
 * looks up each required id under that root in a fixed order and, once all are found, hands them
 * to the private constructor; the title tab found under rg_title_tab is wrapped in its own
 * TitleTabBoxBinding. Instances are only made through bind, so each one holds every view or was
 * never created. The first id that cannot be found ends binding with a NullPointerException naming
 * that id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.HorizontalScrollTextSectionClickView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Every field is final and set once in the constructor, so a view later swapped out of the
 * hierarchy is not reflected here; bind again to pick up the new one.
 */
public final class FragmentMyBoxBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. The cast in bind means the layout's top element
   * must be a ConstraintLayout.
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

  /**
   * 多选状态: 取消按钮
   */
  @NonNull
  public final RelativeLayout buttonSelectCancel;

  /**
   * 多选状态: 全选按钮文字
   */
  @NonNull
  public final TextView buttonSelectText;

  @NonNull
  public final ImageView buttonTaskImgHint;

  @NonNull
  public final LinearLayout clTitleTabUnderline;

  /**
   * A ConstraintLayout Group: a visibility set on it is applied to each view the layout lists as
   * its members, so set the group rather than those views one by one.
   */
  @NonNull
  public final Group groupTitleRightButtons;

  /**
   * 搜索按钮
   */
  @NonNull
  public final ImageView ivButtonSearch;

  /**
   * 排序按钮
   */
  @NonNull
  public final ImageView ivButtonSort;

  /**
   * 任务列表按钮
   */
  @NonNull
  public final ImageView ivButtonTask;

  @NonNull
  public final ImageView ivUnderlineCenter;

  @NonNull
  public final ImageView ivUnderlineLeft;

  @NonNull
  public final ImageView ivUnderlineRight;

  /**
   * 背景蒙层
   */
  @NonNull
  public final View maskBlack;

  @NonNull
  public final MaterialProgressBar mpbLoading;

  /**
   * A nested binding rather than a plain view: the tab's own views are reached through this
   * object, whose root is the view found under rg_title_tab.
   */
  @NonNull
  public final TitleTabBoxBinding rgTitleTab;

  @NonNull
  public final RelativeLayout rlTitleLeft;

  @NonNull
  public final RecyclerView rvCatalog;

  /**
   * 刷新整个列表
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ConstraintLayout titleView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final HorizontalScrollTextSectionClickView vHstsc;

  /**
   * 搜索状态
   */
  @NonNull
  public final ViewStub viewStubSearch;

  /**
   * Private so that bind is the only way in, and bind passes only views it has found. A caller
   * therefore cannot hold an instance with a missing view.
   */
  private FragmentMyBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout buttonBack, @NonNull ImageView buttonBackImg,
      @NonNull TextView buttonBackText, @NonNull RelativeLayout buttonSelectAll,
      @NonNull RelativeLayout buttonSelectCancel, @NonNull TextView buttonSelectText,
      @NonNull ImageView buttonTaskImgHint, @NonNull LinearLayout clTitleTabUnderline,
      @NonNull Group groupTitleRightButtons, @NonNull ImageView ivButtonSearch,
      @NonNull ImageView ivButtonSort, @NonNull ImageView ivButtonTask,
      @NonNull ImageView ivUnderlineCenter, @NonNull ImageView ivUnderlineLeft,
      @NonNull ImageView ivUnderlineRight, @NonNull View maskBlack,
      @NonNull MaterialProgressBar mpbLoading, @NonNull TitleTabBoxBinding rgTitleTab,
      @NonNull RelativeLayout rlTitleLeft, @NonNull RecyclerView rvCatalog,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull ConstraintLayout titleView,
      @NonNull TextView tvTitle, @NonNull HorizontalScrollTextSectionClickView vHstsc,
      @NonNull ViewStub viewStubSearch) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonBackImg = buttonBackImg;
    this.buttonBackText = buttonBackText;
    this.buttonSelectAll = buttonSelectAll;
    this.buttonSelectCancel = buttonSelectCancel;
    this.buttonSelectText = buttonSelectText;
    this.buttonTaskImgHint = buttonTaskImgHint;
    this.clTitleTabUnderline = clTitleTabUnderline;
    this.groupTitleRightButtons = groupTitleRightButtons;
    this.ivButtonSearch = ivButtonSearch;
    this.ivButtonSort = ivButtonSort;
    this.ivButtonTask = ivButtonTask;
    this.ivUnderlineCenter = ivUnderlineCenter;
    this.ivUnderlineLeft = ivUnderlineLeft;
    this.ivUnderlineRight = ivUnderlineRight;
    this.maskBlack = maskBlack;
    this.mpbLoading = mpbLoading;
    this.rgTitleTab = rgTitleTab;
    this.rlTitleLeft = rlTitleLeft;
    this.rvCatalog = rvCatalog;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleView = titleView;
    this.tvTitle = tvTitle;
    this.vHstsc = vHstsc;
    this.viewStubSearch = viewStubSearch;
  }

  /**
   * Returns the view that was handed to bind. After the one-argument inflate it has no parent
   * until the caller adds it somewhere.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout_ parameters declared on the root are not resolved
   * against any container until the caller attaches it.
   */
  @NonNull
  public static FragmentMyBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since it is used directly to add the
   * view. Passing a parent with attach false still lets the inflater build the root's layout
   * parameters from that parent.
   */
  @NonNull
  public static FragmentMyBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater returns the parent instead
    // of the new root and bind would search from the wrong view. Attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.fragment_my_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a view that was inflated elsewhere, such as an existing fragment view. It must be
   * a ConstraintLayout, or the cast at the end throws ClassCastException, and it must still
   * contain every id below.
   */
  @NonNull
  public static FragmentMyBoxBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Ids are checked in this fixed order, so when several are missing only the first listed is
    // reported. For example, if both button_back and tv_title are absent, the message names
    // button_back.
    missingId: {
      id = R.id.button_back;
      // findViewById searches rootView itself and its descendants, so an id used in two places
      // binds to whichever match it finds first.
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

      id = R.id.button_task_img_hint;
      ImageView buttonTaskImgHint = rootView.findViewById(id);
      if (buttonTaskImgHint == null) {
        break missingId;
      }

      id = R.id.cl_title_tab_underline;
      LinearLayout clTitleTabUnderline = rootView.findViewById(id);
      if (clTitleTabUnderline == null) {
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

      id = R.id.iv_button_task;
      ImageView ivButtonTask = rootView.findViewById(id);
      if (ivButtonTask == null) {
        break missingId;
      }

      id = R.id.iv_underline_center;
      ImageView ivUnderlineCenter = rootView.findViewById(id);
      if (ivUnderlineCenter == null) {
        break missingId;
      }

      id = R.id.iv_underline_left;
      ImageView ivUnderlineLeft = rootView.findViewById(id);
      if (ivUnderlineLeft == null) {
        break missingId;
      }

      id = R.id.iv_underline_right;
      ImageView ivUnderlineRight = rootView.findViewById(id);
      if (ivUnderlineRight == null) {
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

      id = R.id.rg_title_tab;
      View rgTitleTab = rootView.findViewById(id);
      if (rgTitleTab == null) {
        break missingId;
      }
      // The view found under rg_title_tab is handed to TitleTabBoxBinding.bind right here, in the
      // middle of the sequence, before rl_title_left and the later ids are checked.
      TitleTabBoxBinding binding_rgTitleTab = TitleTabBoxBinding.bind(rgTitleTab);

      id = R.id.rl_title_left;
      RelativeLayout rlTitleLeft = rootView.findViewById(id);
      if (rlTitleLeft == null) {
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
      ConstraintLayout titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_hstsc;
      HorizontalScrollTextSectionClickView vHstsc = rootView.findViewById(id);
      if (vHstsc == null) {
        break missingId;
      }

      // A ViewStub removes itself from the hierarchy once it is inflated, so bind must run before
      // viewStubSearch is inflated; afterwards this lookup finds nothing and binding fails. The
      // field keeps pointing at the stub, not at the content it inflates.
      id = R.id.view_stub_search;
      ViewStub viewStubSearch = rootView.findViewById(id);
      if (viewStubSearch == null) {
        break missingId;
      }

      // The cast is checked only at runtime: a root of any other type throws ClassCastException
      // here, after every lookup has already succeeded.
      return new FragmentMyBoxBinding((ConstraintLayout) rootView, buttonBack, buttonBackImg,
          buttonBackText, buttonSelectAll, buttonSelectCancel, buttonSelectText, buttonTaskImgHint,
          clTitleTabUnderline, groupTitleRightButtons, ivButtonSearch, ivButtonSort, ivButtonTask,
          ivUnderlineCenter, ivUnderlineLeft, ivUnderlineRight, maskBlack, mpbLoading,
          binding_rgTitleTab, rlTitleLeft, rvCatalog, swipeRefreshLayout, titleView, tvTitle,
          vHstsc, viewStubSearch);
    }
    // Reached only through a break, so id still holds the value assigned just before the failed
    // lookup. getResourceName returns the full package:type/entry name, which goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
