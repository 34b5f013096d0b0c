/*
 * Binds the activity_box_user_details layout and gives typed access to thirteen views. These are
 * the back image, the top background and info images, the avatar, the three title-bar containers,
 * a spacer, and the title, button, creation-time and name texts. inflate creates the layout and
 * delegates to bind, which resolves each child by id in a fixed order. The binding is constructed
 * only when all thirteen are present; otherwise bind throws a NullPointerException naming the
 * first absent id. The root is exposed through getRoot as a ConstraintLayout.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * The binding for the `activity_box_user_details.xml` layout file.
 */
public final class BoxUserDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonBackImg;

  @NonNull
  public final ImageView ivBackgroundTop;

  @NonNull
  public final ImageView ivBgInfo;

  @NonNull
  public final ImageView ivHead;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final RelativeLayout rlTitleBack;

  @NonNull
  public final RelativeLayout rlTitleRight;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvCreateAt;

  @NonNull
  public final TextView tvCreateAtLeft;

  @NonNull
  public final TextView tvName;

  private BoxUserDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonBackImg, @NonNull ImageView ivBackgroundTop,
      @NonNull ImageView ivBgInfo, @NonNull ImageView ivHead, @NonNull RelativeLayout rlTitle,
      @NonNull RelativeLayout rlTitleBack, @NonNull RelativeLayout rlTitleRight,
      @NonNull Space spacer, @NonNull TextView titleName, @NonNull TextView tvButton,
      @NonNull TextView tvCreateAt, @NonNull TextView tvCreateAtLeft, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.buttonBackImg = buttonBackImg;
    this.ivBackgroundTop = ivBackgroundTop;
    this.ivBgInfo = ivBgInfo;
    this.ivHead = ivHead;
    this.rlTitle = rlTitle;
    this.rlTitleBack = rlTitleBack;
    this.rlTitleRight = rlTitleRight;
    this.spacer = spacer;
    this.titleName = titleName;
    this.tvButton = tvButton;
    this.tvCreateAt = tvCreateAt;
    this.tvCreateAtLeft = tvCreateAtLeft;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxUserDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent and no attaching, so the caller owns placing getRoot in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxUserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create matching layout params. Attachment
    // happens below, and bind always receives the layout root rather than parent.
    View root = inflater.inflate(R.layout.activity_box_user_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxUserDetailsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported
    int id;
    // Lookups run in declaration order. With iv_head missing, the three earlier views are found,
    // id is left at R.id.iv_head, and that is the id reported, even if later views are missing
    // too.
    missingId: {
      id = R.id.button_back_img;
      ImageView buttonBackImg = rootView.findViewById(id);
      if (buttonBackImg == null) {
        break missingId;
      }

      id = R.id.iv_background_top;
      ImageView ivBackgroundTop = rootView.findViewById(id);
      if (ivBackgroundTop == null) {
        break missingId;
      }

      id = R.id.iv_bg_info;
      ImageView ivBgInfo = rootView.findViewById(id);
      if (ivBgInfo == null) {
        break missingId;
      }

      id = R.id.iv_head;
      ImageView ivHead = rootView.findViewById(id);
      if (ivHead == null) {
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

      id = R.id.spacer;
      // Space draws nothing, yet it is still required. A layout without the spacer id fails
      // binding like any other missing view.
      Space spacer = rootView.findViewById(id);
      if (spacer == null) {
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

      id = R.id.tv_create_at;
      TextView tvCreateAt = rootView.findViewById(id);
      if (tvCreateAt == null) {
        break missingId;
      }

      id = R.id.tv_create_at_left;
      TextView tvCreateAtLeft = rootView.findViewById(id);
      if (tvCreateAtLeft == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other type throws
      // ClassCastException instead of the missing-view error.
      return new BoxUserDetailsBinding((ConstraintLayout) rootView, buttonBackImg,
          ivBackgroundTop, ivBgInfo, ivHead, rlTitle, rlTitleBack, rlTitleRight, spacer, titleName,
          tvButton, tvCreateAt, tvCreateAtLeft, tvName);
    }
    // Turns the numeric id into a readable name for the message, e.g.
    // "com.calvatix.sharebox:id/tv_name".
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws here rather than returning null, so its @NonNull return holds on every path that
    // returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
