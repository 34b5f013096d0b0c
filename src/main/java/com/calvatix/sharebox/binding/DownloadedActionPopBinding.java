/*
 * Binds the view_downloaded_action_pop layout, whose ConstraintLayout root holds two LinearLayout
 * children. The inflate overloads create the view tree and pass its root to bind. bind finds both
 * children by ID and only then constructs the instance. If either child is absent, it throws
 * NullPointerException naming that ID, so a half-filled binding is never returned.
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

public final class DownloadedActionPopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llDel;

  @NonNull
  public final LinearLayout llDetail;

  private DownloadedActionPopBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llDel, @NonNull LinearLayout llDetail) {
    this.rootView = rootView;
    this.llDel = llDel;
    this.llDetail = llDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadedActionPopBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the root's XML
    // layout parameters are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadedActionPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the inflated root itself needs attachToRoot false; with true LayoutInflater would
    // return the parent.
    View root = inflater.inflate(R.layout.view_downloaded_action_pop, parent, false);
    if (attachToParent) {
      // parent is dereferenced only on this branch, so a null parent is acceptable only while
      // attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadedActionPopBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // ll_del is checked first; when both IDs are missing, the message names ll_del.
      id = R.id.ll_del;
      LinearLayout llDel = rootView.findViewById(id);
      if (llDel == null) {
        break missingId;
      }

      id = R.id.ll_detail;
      LinearLayout llDetail = rootView.findViewById(id);
      if (llDetail == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new DownloadedActionPopBinding((ConstraintLayout) rootView, llDel, llDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
