/*
 * Binds a screen layout to typed fields, among them a RecyclerView, a
 * HorizontalScrollTextSectionClickView and two ViewStubs. inflate builds the tree and passes its
 * root to bind, which resolves fourteen child ids in a fixed order. The first id that finds
 * nothing ends the lookups and is reported by resource name in a NullPointerException. Only when
 * all fourteen are found does bind cast the root to ConstraintLayout and hand everything to the
 * private constructor.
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
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.HorizontalScrollTextSectionClickView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class MyBoxFolderSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final ImageView buttonBackImg;

  @NonNull
  public final TextView buttonBackText;

  @NonNull
  public final RelativeLayout buttonCancel;

  @NonNull
  public final MaterialProgressBar mpbLoading;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RecyclerView rvCatalog;

  @NonNull
  public final TextView titleText;

  /**
   * Here title_view is a RelativeLayout, while BoxFileWithoutThumbBinding binds the same id name
   * as a ConstraintLayout. Each binding casts to the type in its own layout, so these fields are
   * not interchangeable.
   */
  @NonNull
  public final RelativeLayout titleView;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvCreateFolder;

  @NonNull
  public final HorizontalScrollTextSectionClickView vHstsc;

  /**
   * Both stub fields hold the stubs themselves, and whatever they inflate into is not part of this
   * binding. bind finds them only while they are still in the tree.
   */
  @NonNull
  public final ViewStub viewStubCreateDir;

  @NonNull
  public final ViewStub viewStubRoot;

  private MyBoxFolderSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout buttonBack, @NonNull ImageView buttonBackImg,
      @NonNull TextView buttonBackText, @NonNull RelativeLayout buttonCancel,
      @NonNull MaterialProgressBar mpbLoading, @NonNull RelativeLayout rlBottom,
      @NonNull RecyclerView rvCatalog, @NonNull TextView titleText,
      @NonNull RelativeLayout titleView, @NonNull TextView tvConfirm,
      @NonNull TextView tvCreateFolder, @NonNull HorizontalScrollTextSectionClickView vHstsc,
      @NonNull ViewStub viewStubCreateDir, @NonNull ViewStub viewStubRoot) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonBackImg = buttonBackImg;
    this.buttonBackText = buttonBackText;
    this.buttonCancel = buttonCancel;
    this.mpbLoading = mpbLoading;
    this.rlBottom = rlBottom;
    this.rvCatalog = rvCatalog;
    this.titleText = titleText;
    this.titleView = titleView;
    this.tvConfirm = tvConfirm;
    this.tvCreateFolder = tvCreateFolder;
    this.vHstsc = vHstsc;
    this.viewStubCreateDir = viewStubCreateDir;
    this.viewStubRoot = viewStubRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyBoxFolderSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyBoxFolderSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind always gets this layout's root, not the parent. The
    // optional addView needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_my_box_folder_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyBoxFolderSelectBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order. For example, if rv_catalog and tv_confirm are both absent, the
    // block exits at rv_catalog, and only that id reaches the message.
    missingId: {
      id = R.id.button_back;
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

      id = R.id.button_cancel;
      RelativeLayout buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.mpb_loading;
      MaterialProgressBar mpbLoading = rootView.findViewById(id);
      if (mpbLoading == null) {
        break missingId;
      }

      id = R.id.rl_bottom;
      RelativeLayout rlBottom = rootView.findViewById(id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.rv_catalog;
      RecyclerView rvCatalog = rootView.findViewById(id);
      if (rvCatalog == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.title_view;
      RelativeLayout titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_create_folder;
      TextView tvCreateFolder = rootView.findViewById(id);
      if (tvCreateFolder == null) {
        break missingId;
      }

      id = R.id.v_hstsc;
      // The result is cast to the custom widget type. A view of another class under v_hstsc throws
      // ClassCastException here rather than breaking out of the block.
      HorizontalScrollTextSectionClickView vHstsc = rootView.findViewById(id);
      if (vHstsc == null) {
        break missingId;
      }

      id = R.id.view_stub_create_dir;
      ViewStub viewStubCreateDir = rootView.findViewById(id);
      if (viewStubCreateDir == null) {
        break missingId;
      }

      id = R.id.view_stub_root;
      ViewStub viewStubRoot = rootView.findViewById(id);
      if (viewStubRoot == null) {
        break missingId;
      }

      // All fourteen lookups succeeded at this point; a root that is not a ConstraintLayout fails
      // at this cast instead.
      return new MyBoxFolderSelectBinding((ConstraintLayout) rootView, buttonBack, buttonBackImg,
          buttonBackText, buttonCancel, mpbLoading, rlBottom, rvCatalog, titleText, titleView,
          tvConfirm, tvCreateFolder, vHstsc, viewStubCreateDir, viewStubRoot);
    }
    // id still holds the failed lookup, so getResourceName names exactly that view in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
