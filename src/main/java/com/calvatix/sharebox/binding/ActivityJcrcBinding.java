/*
 * Ties the activity_jcrc layout to typed view references. inflate creates the view tree and hands
 * its root to bind, which looks up six child views by id. bind stores those views with the root in
 * final fields. The root must be a LinearLayout and every listed id must resolve, otherwise bind
 * throws before any binding object exists.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * Instances come only from bind, so every public view field is set and non-null.
 */
public final class ActivityJcrcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final ImageView changeBoxIcon;

  @NonNull
  public final ImageView connStateIcon;

  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final TextView nameView;

  private ActivityJcrcBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull AppCompatTextView titleView,
      @NonNull ImageView changeBoxIcon, @NonNull ImageView connStateIcon,
      @NonNull FrameLayout mainLayout, @NonNull TextView nameView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleView = titleView;
    this.changeBoxIcon = changeBoxIcon;
    this.connStateIcon = connStateIcon;
    this.mainLayout = mainLayout;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJcrcBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJcrcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so that layout params come from it while inflate
    // still returns the layout's own root; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_jcrc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJcrcBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    // Each lookup stores its id in id before the check, so a break leaves id holding the first
    // missing view; if aiv_back and atv_title are found but iv_change_box is not, the exception
    // names iv_change_box.
    missingId: {
      id = R.id.aiv_back;
      AppCompatImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.iv_change_box;
      ImageView changeBoxIcon = rootView.findViewById(id);
      if (changeBoxIcon == null) {
        break missingId;
      }

      id = R.id.iv_conn_state;
      ImageView connStateIcon = rootView.findViewById(id);
      if (connStateIcon == null) {
        break missingId;
      }

      id = R.id.main_fl;
      FrameLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityJcrcBinding((LinearLayout) rootView, backButton, titleView, changeBoxIcon,
          connStateIcon, mainLayout, nameView);
    }
    // getResourceName gives the full package:id/name form, so the message names the missing view
    // rather than its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
