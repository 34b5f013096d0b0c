/*
 * Binds an action popup for a box folder: layouts for delete, direct play, download, favourite,
 * unfavourite, info, more and upload, plus a frame for the download-or-upload area, download and
 * more icons, and a more label. bind looks up all twelve children by id in a fixed order and
 * builds the object only when each is found; otherwise it throws NullPointerException naming the
 * first id that came back null. The inflate methods load the popup layout, optionally add it to a
 * parent, then call bind, so all public fields are set before any caller sees them.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewMyBoxFolderActionPopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout downloadOrUploadLayout;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final LinearLayout delLayout;

  @NonNull
  public final LinearLayout directPlayLayout;

  @NonNull
  public final LinearLayout downloadLayout;

  @NonNull
  public final LinearLayout favLayout;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final LinearLayout moreLayout;

  @NonNull
  public final TextView moreText;

  /**
   * favLayout and unfavLayout are looked up separately, and bind requires both.
   */
  @NonNull
  public final LinearLayout unfavLayout;

  @NonNull
  public final LinearLayout uploadLayout;

  /**
   * Parameters follow the lookup order in bind, with tv_more last, while field declaration order
   * differs, so arguments must be matched by parameter position rather than by field order.
   */
  private ViewMyBoxFolderActionPopBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flDownloadOrUpload, @NonNull ImageView ivDownload,
      @NonNull ImageView ivMore, @NonNull LinearLayout llDel,
      @NonNull LinearLayout llDirectPlay, @NonNull LinearLayout llDownload,
      @NonNull LinearLayout llFav, @NonNull LinearLayout llInfo,
      @NonNull LinearLayout llMore, @NonNull LinearLayout llUnfav,
      @NonNull LinearLayout llUpload, @NonNull TextView tvMore) {
    this.rootView = rootView;
    this.downloadOrUploadLayout = flDownloadOrUpload;
    this.downloadIcon = ivDownload;
    this.moreIcon = ivMore;
    this.delLayout = llDel;
    this.directPlayLayout = llDirectPlay;
    this.downloadLayout = llDownload;
    this.favLayout = llFav;
    this.infoLayout = llInfo;
    this.moreLayout = llMore;
    this.unfavLayout = llUnfav;
    this.uploadLayout = llUpload;
    this.moreText = tvMore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMyBoxFolderActionPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMyBoxFolderActionPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent feeds layout params only; the root is added through addView, and attachToParent true
    // with a null parent fails there.
    View root = inflater.inflate(R.layout.view_my_box_folder_action_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMyBoxFolderActionPopBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    missingId: {
      // Lookups begin with fl_downloadOrUpload, and the first null stops the chain, so a layout
      // lacking every child reports only that id.
      id = R.id.fl_downloadOrUpload;
      FrameLayout flDownloadOrUpload = rootView.findViewById(id);
      if (flDownloadOrUpload == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView ivDownload = rootView.findViewById(id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.ll_del;
      LinearLayout llDel = rootView.findViewById(id);
      if (llDel == null) {
        break missingId;
      }

      id = R.id.ll_direct_play;
      LinearLayout llDirectPlay = rootView.findViewById(id);
      if (llDirectPlay == null) {
        break missingId;
      }

      id = R.id.ll_download;
      LinearLayout llDownload = rootView.findViewById(id);
      if (llDownload == null) {
        break missingId;
      }

      id = R.id.ll_fav;
      LinearLayout llFav = rootView.findViewById(id);
      if (llFav == null) {
        break missingId;
      }

      id = R.id.ll_info;
      LinearLayout llInfo = rootView.findViewById(id);
      if (llInfo == null) {
        break missingId;
      }

      id = R.id.ll_more;
      LinearLayout llMore = rootView.findViewById(id);
      if (llMore == null) {
        break missingId;
      }

      id = R.id.ll_unfav;
      LinearLayout llUnfav = rootView.findViewById(id);
      if (llUnfav == null) {
        break missingId;
      }

      id = R.id.ll_upload;
      LinearLayout llUpload = rootView.findViewById(id);
      if (llUpload == null) {
        break missingId;
      }

      // tv_more is checked last, so it is named in the error only when all eleven earlier children
      // were found.
      id = R.id.tv_more;
      TextView tvMore = rootView.findViewById(id);
      if (tvMore == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; reaching here means all
      // twelve views are non-null.
      return new ViewMyBoxFolderActionPopBinding((ConstraintLayout) rootView,
          flDownloadOrUpload, ivDownload, ivMore, llDel, llDirectPlay, llDownload,
          llFav, llInfo, llMore, llUnfav, llUpload, tvMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
