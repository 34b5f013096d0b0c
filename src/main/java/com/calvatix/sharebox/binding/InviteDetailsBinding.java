/*
 * Gives typed, final references to the ConstraintLayout root and sixteen child views of the
 * activity_invite_details layout, so callers reach them as fields rather than by repeated lookups.
 * Both inflate overloads inflate the layout and pass its root to bind. bind looks up every view by
 * id and builds an instance only once all of them are found. If any is missing, it throws with the
 * resource name of the first missing id.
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

public final class InviteDetailsBinding implements ViewBinding {
  /**
   * The view given to bind and returned by getRoot; this is the view a caller puts on screen, and
   * every other field lies inside its tree.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView ivCodeBackground;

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
  public final TextView tvBoxRemark;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvCreateAt;

  @NonNull
  public final TextView tvCreateAtLeft;

  @NonNull
  public final TextView tvInviteCode;

  @NonNull
  public final TextView tvInviteCodeText;

  @NonNull
  public final TextView tvUseAt;

  @NonNull
  public final TextView tvUseAtLeft;

  @NonNull
  public final TextView tvUseBy;

  @NonNull
  public final TextView tvUseByLeft;

  /**
   * Private, so bind is the only way to create an instance, and bind passes only views it has
   * found.
   */
  private InviteDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCodeBackground, @NonNull RelativeLayout rlTitle,
      @NonNull RelativeLayout rlTitleBack, @NonNull RelativeLayout rlTitleRight,
      @NonNull Space spacer, @NonNull TextView titleName, @NonNull TextView tvBoxRemark,
      @NonNull TextView tvButton, @NonNull TextView tvCreateAt, @NonNull TextView tvCreateAtLeft,
      @NonNull TextView tvInviteCode, @NonNull TextView tvInviteCodeText, @NonNull TextView tvUseAt,
      @NonNull TextView tvUseAtLeft, @NonNull TextView tvUseBy, @NonNull TextView tvUseByLeft) {
    this.root = rootView;
    this.ivCodeBackground = ivCodeBackground;
    this.rlTitle = rlTitle;
    this.rlTitleBack = rlTitleBack;
    this.rlTitleRight = rlTitleRight;
    this.spacer = spacer;
    this.titleName = titleName;
    this.tvBoxRemark = tvBoxRemark;
    this.tvButton = tvButton;
    this.tvCreateAt = tvCreateAt;
    this.tvCreateAtLeft = tvCreateAtLeft;
    this.tvInviteCode = tvInviteCode;
    this.tvInviteCodeText = tvInviteCodeText;
    this.tvUseAt = tvUseAt;
    this.tvUseAtLeft = tvUseAtLeft;
    this.tvUseBy = tvUseBy;
    this.tvUseByLeft = tvUseByLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static InviteDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so both the attached and detached cases go through the
    // same bind call. When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_invite_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores the id before its lookup, so after a break the id still names the view that
    // failed. The check order decides which id is reported: if tv_button and tv_use_by are both
    // absent, the message names tv_button, because it is checked first.
    missingId: {
      id = R.id.iv_code_background;
      // findViewById searches rootView itself and all its descendants, so a required view may sit
      // at any depth of the tree.
      ImageView ivCodeBackground = rootView.findViewById(id);
      if (ivCodeBackground == null) {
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
      Space spacer = rootView.findViewById(id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      id = R.id.tv_box_remark;
      TextView tvBoxRemark = rootView.findViewById(id);
      if (tvBoxRemark == null) {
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

      id = R.id.tv_invite_code;
      TextView tvInviteCode = rootView.findViewById(id);
      if (tvInviteCode == null) {
        break missingId;
      }

      id = R.id.tv_invite_code_text;
      TextView tvInviteCodeText = rootView.findViewById(id);
      if (tvInviteCodeText == null) {
        break missingId;
      }

      id = R.id.tv_use_at;
      TextView tvUseAt = rootView.findViewById(id);
      if (tvUseAt == null) {
        break missingId;
      }

      id = R.id.tv_use_at_left;
      TextView tvUseAtLeft = rootView.findViewById(id);
      if (tvUseAtLeft == null) {
        break missingId;
      }

      id = R.id.tv_use_by;
      TextView tvUseBy = rootView.findViewById(id);
      if (tvUseBy == null) {
        break missingId;
      }

      id = R.id.tv_use_by_left;
      TextView tvUseByLeft = rootView.findViewById(id);
      if (tvUseByLeft == null) {
        break missingId;
      }

      // Even when every id is found, this cast throws ClassCastException if the root of the tree
      // is not a ConstraintLayout.
      return new InviteDetailsBinding((ConstraintLayout) rootView, ivCodeBackground, rlTitle,
          rlTitleBack, rlTitleRight, spacer, titleName, tvBoxRemark, tvButton, tvCreateAt,
          tvCreateAtLeft, tvInviteCode, tvInviteCodeText, tvUseAt, tvUseAtLeft, tvUseBy,
          tvUseByLeft);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
