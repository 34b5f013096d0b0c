/*
 * Binds a pop-up action layout with a ConstraintLayout root to three LinearLayout fields, found by
 * the IDs ll_del, ll_share and ll_sync. inflate builds the tree and calls bind. bind checks each
 * ID in that order and throws a NullPointerException naming the first one absent, so a holder
 * exists only when all three views are present.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewCertificateActionPopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final LinearLayout syncLayout;

  private ViewCertificateActionPopBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout deleteLayout, @NonNull LinearLayout shareLayout,
      @NonNull LinearLayout syncLayout) {
    this.rootView = rootView;
    this.deleteLayout = deleteLayout;
    this.shareLayout = shareLayout;
    this.syncLayout = syncLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCertificateActionPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCertificateActionPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind receives the inflated root, not the parent, because attachToRoot is false.
    View root = inflater.inflate(R.layout.view_certificate_action_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCertificateActionPopBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each search lets the exception after this block name the lookup that
    // returned null.
    missingId: {
      id = R.id.ll_del;
      LinearLayout deleteLayout = rootView.findViewById(id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.ll_share;
      LinearLayout shareLayout = rootView.findViewById(id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.ll_sync;
      LinearLayout syncLayout = rootView.findViewById(id);
      if (syncLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ViewCertificateActionPopBinding((ConstraintLayout) rootView, deleteLayout,
          shareLayout, syncLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
