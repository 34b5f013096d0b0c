/*
 * Binds the view_splash layout, exposing an image view and a RelativeLayout child of its
 * ConstraintLayout root. inflate builds the tree and forwards the root to bind. bind finds each
 * child by ID and calls the private constructor only once both exist. If either is absent, a
 * NullPointerException naming that ID replaces the binding, so callers never receive a partly
 * filled instance.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class SplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSplash;

  /**
   * Typed as RelativeLayout, so the element under the ID next must be that class or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final RelativeLayout next;

  private SplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivSplash,
      @NonNull RelativeLayout next) {
    this.rootView = rootView;
    this.ivSplash = ivSplash;
    this.next = next;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root's XML layout parameters are not applied and the view is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so this call returns the splash layout's root, not the parent.
    View root = inflater.inflate(R.layout.view_splash, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // iv_splash is looked up first, so when both IDs are missing the message names iv_splash.
      id = R.id.iv_splash;
      ImageView ivSplash = rootView.findViewById(id);
      if (ivSplash == null) {
        break missingId;
      }

      id = R.id.next;
      RelativeLayout next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; another root type throws ClassCastException.
      return new SplashBinding((ConstraintLayout) rootView, ivSplash, next);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
