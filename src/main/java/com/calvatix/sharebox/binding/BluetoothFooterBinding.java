/*
 * Wraps the view_blooth_footer layout and exposes its two image views, two text views and a plain
 * line View as typed fields. Inflation goes through bind, which looks up the five ids in order.
 * bind builds an instance only when it finds all five; otherwise it throws and names the first
 * missing id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class BluetoothFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView bluetoothImage;

  @NonNull
  public final AppCompatImageView boxImage;

  @NonNull
  public final AppCompatTextView noBluetoothText;

  @NonNull
  public final AppCompatTextView noBoxText;

  /**
   * Typed as plain View, so only View methods are reachable without a cast, whatever class the
   * layout entry uses.
   */
  @NonNull
  public final View lineView;

  private BluetoothFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView bluetoothImage, @NonNull AppCompatImageView boxImage,
      @NonNull AppCompatTextView noBluetoothText, @NonNull AppCompatTextView noBoxText,
      @NonNull View lineView) {
    this.rootView = rootView;
    this.bluetoothImage = bluetoothImage;
    this.boxImage = boxImage;
    this.noBluetoothText = noBluetoothText;
    this.noBoxText = noBoxText;
    this.lineView = lineView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BluetoothFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BluetoothFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_blooth_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BluetoothFooterBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.aiv_blooth;
      AppCompatImageView bluetoothImage = rootView.findViewById(id);
      if (bluetoothImage == null) {
        break missingId;
      }

      id = R.id.aiv_box;
      AppCompatImageView boxImage = rootView.findViewById(id);
      if (boxImage == null) {
        break missingId;
      }

      id = R.id.atv_no_blooth;
      AppCompatTextView noBluetoothText = rootView.findViewById(id);
      if (noBluetoothText == null) {
        break missingId;
      }

      id = R.id.atv_no_box;
      AppCompatTextView noBoxText = rootView.findViewById(id);
      if (noBoxText == null) {
        break missingId;
      }

      id = R.id.view_line;
      View lineView = rootView.findViewById(id);
      if (lineView == null) {
        break missingId;
      }

      // The children may sit at any depth, since findViewById searches the whole subtree; only the
      // root itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new BluetoothFooterBinding((ConstraintLayout) rootView, bluetoothImage, boxImage,
          noBluetoothText, noBoxText, lineView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
