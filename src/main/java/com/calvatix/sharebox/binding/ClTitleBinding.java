package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * Binding for view_browse_title_white: eight required views under a ConstraintLayout root, each
 * looked up once in bind.
 */
public final class ClTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final RelativeLayout titleBack;

  @NonNull
  public final TextView titleName;

  private ClTitleBinding(@NonNull ConstraintLayout rootView,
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
  public static ClTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. Attaching is left to addView so it happens once, and
    // a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.view_browse_title_white, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClTitleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. id then still names that view for the
    // message, and views after it are never searched.
    missingId: {
      id = R.id.iv_download;
      ImageView download = rootView.findViewById(id);
      if (download == null) {
        break missingId;
      }

      id = R.id.iv_info;
      ImageView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      id = R.id.iv_on_screen_play;
      ImageView onScreenPlay = rootView.findViewById(id);
      if (onScreenPlay == null) {
        break missingId;
      }

      id = R.id.iv_placeholder;
      ImageView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.iv_upload;
      ImageView upload = rootView.findViewById(id);
      if (upload == null) {
        break missingId;
      }

      id = R.id.rl_title_back;
      RelativeLayout titleBack = rootView.findViewById(id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.tv_title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      // Arguments must follow the constructor's order. Six ImageView parameters share a type, so a
      // swap still compiles and binds the wrong view.
      return new ClTitleBinding((ConstraintLayout) rootView, download, info, more,
          onScreenPlay, placeholder, upload, titleBack, titleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
