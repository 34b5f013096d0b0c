/*
 * Gives typed access to the views of one member list item layout. An inflate method loads the
 * layout and passes its root to bind. Bind looks up nine child views by ID and passes them with
 * the root to the private constructor. If any lookup fails, bind throws, naming the first ID it
 * could not find.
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
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * A view binding for the layout {@code item_memberlist}.
 */
public final class MemberListItemBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the root to that class; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivMemberUnactivate;

  @NonNull
  public final TextView memberDate;

  @NonNull
  public final ImageView memberIm;

  @NonNull
  public final TextView memberName;

  @NonNull
  public final RelativeLayout title;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvBtnInvate;

  @NonNull
  public final RelativeLayout user;

  /**
   * Declared as a plain View, so only the base View API is available without a further cast.
   */
  @NonNull
  public final View vCenter;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private MemberListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivMemberUnactivate, @NonNull TextView memberDate,
      @NonNull ImageView memberIm, @NonNull TextView memberName, @NonNull RelativeLayout title,
      @NonNull TextView titleText, @NonNull TextView tvBtnInvate, @NonNull RelativeLayout user,
      @NonNull View vCenter) {
    this.rootView = rootView;
    this.ivMemberUnactivate = ivMemberUnactivate;
    this.memberDate = memberDate;
    this.memberIm = memberIm;
    this.memberName = memberName;
    this.title = title;
    this.titleText = titleText;
    this.tvBtnInvate = tvBtnInvate;
    this.user = user;
    this.vCenter = vCenter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is returned detached and carries no parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params; attachment happens below, and only when
    // requested.
    View root = inflater.inflate(R.layout.item_memberlist, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberListItemBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block on a null lookup skips the constructor call and reaches
    // the throw.
    missingId: {
      id = R.id.iv_member_unactivate;
      // findViewById searches the root and its descendants; a view of another class under this ID
      // makes the assignment throw a ClassCastException rather than a null result.
      ImageView ivMemberUnactivate = rootView.findViewById(id);
      if (ivMemberUnactivate == null) {
        break missingId;
      }

      id = R.id.member_date;
      TextView memberDate = rootView.findViewById(id);
      if (memberDate == null) {
        break missingId;
      }

      id = R.id.member_im;
      ImageView memberIm = rootView.findViewById(id);
      if (memberIm == null) {
        break missingId;
      }

      id = R.id.member_name;
      TextView memberName = rootView.findViewById(id);
      if (memberName == null) {
        break missingId;
      }

      id = R.id.title;
      RelativeLayout title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_btn_invate;
      TextView tvBtnInvate = rootView.findViewById(id);
      if (tvBtnInvate == null) {
        break missingId;
      }

      id = R.id.user;
      RelativeLayout user = rootView.findViewById(id);
      if (user == null) {
        break missingId;
      }

      id = R.id.v_center;
      View vCenter = rootView.findViewById(id);
      if (vCenter == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw, even though every child was
      // found.
      return new MemberListItemBinding((RelativeLayout) rootView, ivMemberUnactivate, memberDate,
          memberIm, memberName, title, titleText, tvBtnInvate, user, vCenter);
    }
    // Because id is reassigned before each lookup, it names the view that failed, for example
    // ".../id/member_date" if the second lookup returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
