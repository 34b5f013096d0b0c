/*
 * Binds the activity_scan layout, exposing a back image view and a ZBarView from the
 * cn.bingoogolapple qrcode library as fields. inflate builds the tree from the resource and passes
 * the root to bind. bind resolves both children by ID before calling the private constructor. The
 * zbarview field is a reference into the view tree that callers drive directly, and the binding
 * adds no state of its own beyond the final references.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.calvatix.sharebox.R;

public final class ScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ZBarView zbarview;

  private ScanBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull ZBarView zbarview) {
    this.rootView = rootView;
    this.back = back;
    this.zbarview = zbarview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the root's XML layout parameters go unused; that
    // fits setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes attachToRoot false so the inflated root itself is returned for bind.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.zbarview;
      // The library view class must be present at runtime for the layout to inflate; the cast to
      // ZBarView fails if another widget carries this ID.
      ZBarView zbarview = rootView.findViewById(id);
      if (zbarview == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ScanBinding((RelativeLayout) rootView, back, zbarview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
