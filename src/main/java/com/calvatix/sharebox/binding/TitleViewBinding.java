/*
 * Binds the jcrc_view_title layout, a LinearLayout root carrying image buttons, RelativeLayout tap
 * areas, a nested title row and two text views. bind checks fifteen child IDs in a fixed order and
 * throws, naming the first one not found. The root itself is stored twice, as rootView and as
 * llTitle, without any lookup. inflate builds the tree and passes it to bind, and callers reach
 * the root through getRoot.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class TitleViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChoose;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivUpload;

  /**
   * Holds the same object as rootView; bind fills it from the root, not from an ID lookup.
   */
  @NonNull
  public final LinearLayout llTitle;

  /**
   * A separate LinearLayout found by ID somewhere below the root.
   */
  @NonNull
  public final LinearLayout llTitleOnScreen;

  @NonNull
  public final RelativeLayout rlClose;

  @NonNull
  public final RelativeLayout rlInfo;

  @NonNull
  public final RelativeLayout rlPlay;

  @NonNull
  public final RelativeLayout rlRefresh;

  @NonNull
  public final RelativeLayout rlTitleBack;

  @NonNull
  public final RelativeLayout rlUpload;

  @NonNull
  public final TextView tvBoxName;

  @NonNull
  public final TextView tvTitleName;

  /**
   * Private, so an instance can come only from bind, and thus only once every required view was
   * found.
   */
  private TitleViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivChoose, @NonNull ImageView ivClose, @NonNull ImageView ivImage,
      @NonNull ImageView ivPlay, @NonNull ImageView ivUpload, @NonNull LinearLayout llTitle,
      @NonNull LinearLayout llTitleOnScreen, @NonNull RelativeLayout rlClose,
      @NonNull RelativeLayout rlInfo, @NonNull RelativeLayout rlPlay,
      @NonNull RelativeLayout rlRefresh, @NonNull RelativeLayout rlTitleBack,
      @NonNull RelativeLayout rlUpload, @NonNull TextView tvBoxName,
      @NonNull TextView tvTitleName) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivChoose = ivChoose;
    this.ivClose = ivClose;
    this.ivImage = ivImage;
    this.ivPlay = ivPlay;
    this.ivUpload = ivUpload;
    this.llTitle = llTitle;
    this.llTitleOnScreen = llTitleOnScreen;
    this.rlClose = rlClose;
    this.rlInfo = rlInfo;
    this.rlPlay = rlPlay;
    this.rlRefresh = rlRefresh;
    this.rlTitleBack = rlTitleBack;
    this.rlUpload = rlUpload;
    this.tvBoxName = tvBoxName;
    this.tvTitleName = tvTitleName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always receives this layout's own root; with
    // attachToParent true a non-null parent is required for the addView below.
    View root = inflater.inflate(R.layout.jcrc_view_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleViewBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so after any break the stored ID is the one that was missing.
    missingId: {
      id = R.id.iv_back;
      // findViewById searches the root and its descendants, and each result is cast to the
      // declared type on assignment.
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_choose;
      ImageView ivChoose = rootView.findViewById(id);
      if (ivChoose == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = rootView.findViewById(id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_upload;
      ImageView ivUpload = rootView.findViewById(id);
      if (ivUpload == null) {
        break missingId;
      }

      // The root is taken as the title row directly, with no ID lookup and no null check, so id
      // keeps its previous value. If the root is not a LinearLayout this cast throws
      // ClassCastException after the six image lookups above have already succeeded.
      LinearLayout llTitle = (LinearLayout) rootView;

      id = R.id.ll_title_on_screen;
      LinearLayout llTitleOnScreen = rootView.findViewById(id);
      if (llTitleOnScreen == null) {
        break missingId;
      }

      id = R.id.rl_close;
      RelativeLayout rlClose = rootView.findViewById(id);
      if (rlClose == null) {
        break missingId;
      }

      id = R.id.rl_info;
      RelativeLayout rlInfo = rootView.findViewById(id);
      if (rlInfo == null) {
        break missingId;
      }

      id = R.id.rl_play;
      RelativeLayout rlPlay = rootView.findViewById(id);
      if (rlPlay == null) {
        break missingId;
      }

      id = R.id.rl_refresh;
      RelativeLayout rlRefresh = rootView.findViewById(id);
      if (rlRefresh == null) {
        break missingId;
      }

      id = R.id.rl_title_back;
      RelativeLayout rlTitleBack = rootView.findViewById(id);
      if (rlTitleBack == null) {
        break missingId;
      }

      id = R.id.rl_upload;
      RelativeLayout rlUpload = rootView.findViewById(id);
      if (rlUpload == null) {
        break missingId;
      }

      id = R.id.tv_box_name;
      TextView tvBoxName = rootView.findViewById(id);
      if (tvBoxName == null) {
        break missingId;
      }

      id = R.id.tv_title_name;
      TextView tvTitleName = rootView.findViewById(id);
      if (tvTitleName == null) {
        break missingId;
      }

      // The root appears twice in this call, once as rootView and once as llTitle.
      return new TitleViewBinding((LinearLayout) rootView, ivBack, ivChoose, ivClose, ivImage,
          ivPlay, ivUpload, llTitle, llTitleOnScreen, rlClose, rlInfo, rlPlay, rlRefresh, rlTitleBack,
          rlUpload, tvBoxName, tvTitleName);
    }
    // For example, if only rl_refresh is missing, the first ten lookups succeed, the break leaves
    // id as R.id.rl_refresh, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
