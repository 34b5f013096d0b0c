/*
 * Wraps activity_box_bind, whose ConstraintLayout root holds a logo image, three text views and
 * two RelativeLayout title areas. inflate produces the root view, and bind resolves the six
 * children in declaration order and passes them to the private constructor. Callers therefore get
 * either an instance with every field set or a NullPointerException that names the first missing
 * id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class BoxBindBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView searchLogo;

  @NonNull
  public final AppCompatTextView bindAdminText;

  @NonNull
  public final AppCompatTextView nameText;

  /**
   * R.id.rl_title is also read by MemberListBinding. Each bind searches only its own root, so the
   * two fields refer to views in separate layouts.
   */
  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final RelativeLayout titleBackLayout;

  @NonNull
  public final AppCompatTextView searchDevicesText;

  private BoxBindBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView searchLogo,
      @NonNull AppCompatTextView bindAdminText, @NonNull AppCompatTextView nameText,
      @NonNull RelativeLayout titleLayout, @NonNull RelativeLayout titleBackLayout,
      @NonNull AppCompatTextView searchDevicesText) {
    this.rootView = rootView;
    this.searchLogo = searchLogo;
    this.bindAdminText = bindAdminText;
    this.nameText = nameText;
    this.titleLayout = titleLayout;
    this.titleBackLayout = titleBackLayout;
    this.searchDevicesText = searchDevicesText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxBindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_box_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxBindBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.aiv_searc_logo;
      AppCompatImageView searchLogo = rootView.findViewById(id);
      if (searchLogo == null) {
        break missingId;
      }

      id = R.id.atv_bind_admin;
      AppCompatTextView bindAdminText = rootView.findViewById(id);
      if (bindAdminText == null) {
        break missingId;
      }

      id = R.id.atv_name;
      AppCompatTextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.rl_title_back;
      RelativeLayout titleBackLayout = rootView.findViewById(id);
      if (titleBackLayout == null) {
        break missingId;
      }

      id = R.id.search_devices;
      AppCompatTextView searchDevicesText = rootView.findViewById(id);
      if (searchDevicesText == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; it is reached only after all six children are
      // found.
      return new BoxBindBinding((ConstraintLayout) rootView, searchLogo, bindAdminText, nameText,
          titleLayout, titleBackLayout, searchDevicesText);
    }
    // Converts the numeric id to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
