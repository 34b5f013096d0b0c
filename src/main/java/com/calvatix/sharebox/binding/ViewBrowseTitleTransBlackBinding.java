/*
 * Gives typed access to the eight required child views of the view_browse_title_trans_black
 * layout: six ImageViews, a RelativeLayout and a title TextView on a ConstraintLayout root.
 * inflate builds the tree and passes it to bind, which looks up each ID once in a fixed order and
 * throws with the resource name of the first one missing, so every field is non-null once built.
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
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewBrowseTitleTransBlackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each ImageView field drops the iv_ prefix of its layout ID; download comes from iv_download.
   */
  @NonNull
  public final ImageView download;

  @NonNull
  public final ImageView info;

  @NonNull
  public final ImageView more;

  @NonNull
  public final ImageView onScreenPlay;

  @NonNull
  public final ImageView placeholder;

  @NonNull
  public final ImageView upload;

  /**
   * Bound from ID rl_title_back; titleName comes from tv_title_name.
   */
  @NonNull
  public final RelativeLayout titleBack;

  @NonNull
  public final TextView titleName;

  private ViewBrowseTitleTransBlackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDownload, @NonNull ImageView ivInfo, @NonNull ImageView ivMore,
      @NonNull ImageView ivOnScreenPlay, @NonNull ImageView ivPlaceholder,
      @NonNull ImageView ivUpload, @NonNull RelativeLayout rlTitleBack,
      @NonNull TextView tvTitleName) {
    this.rootView = rootView;
    this.download = ivDownload;
    this.info = ivInfo;
    this.more = ivMore;
    this.onScreenPlay = ivOnScreenPlay;
    this.placeholder = ivPlaceholder;
    this.upload = ivUpload;
    this.titleBack = rlTitleBack;
    this.titleName = tvTitleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBrowseTitleTransBlackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBrowseTitleTransBlackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root, not parent, so bind sees the view
    // it expects; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_browse_title_trans_black, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBrowseTitleTransBlackBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // A failed lookup breaks out with id holding the ID being checked; with the first four image
    // views present and iv_placeholder absent, the exception names iv_placeholder.
    missingId: {
      id = R.id.iv_download;
      ImageView ivDownload = rootView.findViewById(id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_info;
      ImageView ivInfo = rootView.findViewById(id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_on_screen_play;
      ImageView ivOnScreenPlay = rootView.findViewById(id);
      if (ivOnScreenPlay == null) {
        break missingId;
      }

      id = R.id.iv_placeholder;
      ImageView ivPlaceholder = rootView.findViewById(id);
      if (ivPlaceholder == null) {
        break missingId;
      }

      id = R.id.iv_upload;
      ImageView ivUpload = rootView.findViewById(id);
      if (ivUpload == null) {
        break missingId;
      }

      id = R.id.rl_title_back;
      RelativeLayout rlTitleBack = rootView.findViewById(id);
      if (rlTitleBack == null) {
        break missingId;
      }

      id = R.id.tv_title_name;
      TextView tvTitleName = rootView.findViewById(id);
      if (tvTitleName == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; a root that is not a ConstraintLayout makes
      // this cast throw ClassCastException.
      return new ViewBrowseTitleTransBlackBinding((ConstraintLayout) rootView, ivDownload, ivInfo,
          ivMore, ivOnScreenPlay, ivPlaceholder, ivUpload, rlTitleBack, tvTitleName);
    }
    // The numeric ID is resolved to its resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
