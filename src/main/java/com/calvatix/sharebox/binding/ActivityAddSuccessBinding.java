/*
 * Holds typed references to the views of the activity_add_success layout: back and save controls,
 * a name field, a logo image, a title back image and a hint text. Both inflate methods end in
 * bind, which finds each child by id under the given root and passes all of them to the private
 * constructor. getRoot returns that same root.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ActivityAddSuccessBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout backButton;

  @NonNull
  public final EditText editName;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final RelativeLayout saveButton;

  @NonNull
  public final ImageView titleBackButton;

  @NonNull
  public final TextView hintText;

  /**
   * Private, so each instance comes from bind with every one of the six child references already
   * checked non-null.
   */
  private ActivityAddSuccessBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout back, @NonNull EditText etName, @NonNull ImageView rlLogo,
      @NonNull RelativeLayout rlSave, @NonNull ImageView titleBack, @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.backButton = back;
    this.editName = etName;
    this.logoView = rlLogo;
    this.saveButton = rlSave;
    this.titleBackButton = titleBack;
    this.hintText = tvHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but not attaching lets the inflater build the root's layout params from
    // the parent, and attaching is then done by hand below. When attachToParent is true, the
    // parent must not be null.
    View root = inflater.inflate(R.layout.activity_add_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddSuccessBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Only the first missing view in this order is reported. For example, if back is found but
    // et_name is absent, id still holds R.id.et_name when the block is left.
    missingId: {
      id = R.id.back;
      RelativeLayout back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = rootView.findViewById(id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.rl_logo;
      ImageView rlLogo = rootView.findViewById(id);
      if (rlLogo == null) {
        break missingId;
      }

      id = R.id.rl_save;
      RelativeLayout rlSave = rootView.findViewById(id);
      if (rlSave == null) {
        break missingId;
      }

      id = R.id.title_back;
      ImageView titleBack = rootView.findViewById(id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      // The cast requires the layout's root itself to be a RelativeLayout. Any other root type
      // fails here with a ClassCastException rather than the missing-view exception.
      return new ActivityAddSuccessBinding((RelativeLayout) rootView, back, etName, rlLogo, rlSave,
          titleBack, tvHint);
    }
    // Reached only through a break. getResourceName turns the stored integer into a readable name
    // of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
