/*
 * Binds a layout with a LinearLayout root to six children: AppCompat image and text views, two
 * ImageViews, a FrameLayout and a TextView. The inflate overloads create the tree and pass it to
 * bind. bind checks the six IDs in order and either returns a binding whose fields are all
 * non-null or throws a NullPointerException naming the first missing ID.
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
 * A view binding for layout <strong>activity_jcrc_fold.xml</strong><br>
 * @see R.layout#activity_jcrc_fold
 */
public final class JcrcFoldBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  /**
   * The field types must match what the layout declares. findViewById's generic result is cast to
   * the local's type on assignment in bind, so a mismatch fails there with ClassCastException.
   */
  @NonNull
  public final AppCompatImageView aivBack;
  @NonNull
  public final AppCompatTextView atvTitle;
  @NonNull
  public final ImageView ivChangeBox;
  @NonNull
  public final ImageView ivConnState;
  @NonNull
  public final FrameLayout mainFl;
  @NonNull
  public final TextView tvName;

  private JcrcFoldBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView aivBack,
      @NonNull AppCompatTextView atvTitle, @NonNull ImageView ivChangeBox,
      @NonNull ImageView ivConnState, @NonNull FrameLayout mainFl, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.aivBack = aivBack;
    this.atvTitle = atvTitle;
    this.ivChangeBox = ivChangeBox;
    this.ivConnState = ivConnState;
    this.mainFl = mainFl;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JcrcFoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JcrcFoldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so the returned view is this layout's root; it is added to parent by hand
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_jcrc_fold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JcrcFoldBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks here with id still holding that view's ID for the error message.
    missingId: {
      id = R.id.aiv_back;
      AppCompatImageView aivBack = rootView.findViewById(id);
      if (aivBack == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView atvTitle = rootView.findViewById(id);
      if (atvTitle == null) {
        break missingId;
      }

      id = R.id.iv_change_box;
      ImageView ivChangeBox = rootView.findViewById(id);
      if (ivChangeBox == null) {
        break missingId;
      }

      id = R.id.iv_conn_state;
      ImageView ivConnState = rootView.findViewById(id);
      if (ivConnState == null) {
        break missingId;
      }

      id = R.id.main_fl;
      FrameLayout mainFl = rootView.findViewById(id);
      if (mainFl == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view given to bind is not a LinearLayout.
      return new JcrcFoldBinding((LinearLayout) rootView, aivBack, atvTitle, ivChangeBox,
          ivConnState, mainFl, tvName);
    }
    // For example, a missing tv_name leaves id as R.id.tv_name, reported as package:id/tv_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
