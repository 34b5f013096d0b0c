/*
 * Holds typed references to one icon and two text views of the view_blooth_adapter layout, whose
 * root must be a ConstraintLayout. Callers either inflate the layout through one of the inflate
 * overloads, which both end in bind, or call bind on a view tree they already have. bind looks
 * each child up once and stores it in a final field, so later reads never search the tree again.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;

/**
 * A view binding object for the {@code view_blooth_adapter.xml} layout file.
 * <p>
 * To create a new instance of this class, use one of the factory methods ({@link #inflate(LayoutInflater)},
 * {@link #inflate(LayoutInflater, ViewGroup, boolean)}),
 * or {@link #bind(View)}.
 */
public final class BluetoothAdapterBinding implements androidx.viewbinding.ViewBinding {

  /**
   * Same object that bind received; getRoot returns it.
   */
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final AppCompatImageView aivIcon;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvBoxName;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvBoxSn;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null.
   */
  private BluetoothAdapterBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull AppCompatImageView aivIcon,
      @androidx.annotation.NonNull AppCompatTextView atvBoxName,
      @androidx.annotation.NonNull AppCompatTextView atvBoxSn) {
    this.rootView = rootView;
    this.aivIcon = aivIcon;
    this.atvBoxName = atvBoxName;
    this.atvBoxSn = atvBoxSn;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static BluetoothAdapterBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static BluetoothAdapterBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params are built for that container type, but
    // attaching is left false here and done below with addView; attachToParent true with a null
    // parent throws NullPointerException at that addView.
    View root = inflater.inflate(R.layout.view_blooth_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static BluetoothAdapterBinding bind(@androidx.annotation.NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.aiv_icon;
      AppCompatImageView aivIcon = rootView.findViewById(id);
      if (aivIcon == null) {
        break missingId;
      }

      id = R.id.atv_box_name;
      AppCompatTextView atvBoxName = rootView.findViewById(id);
      if (atvBoxName == null) {
        break missingId;
      }

      id = R.id.atv_box_sn;
      AppCompatTextView atvBoxSn = rootView.findViewById(id);
      if (atvBoxSn == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed, so a root that is not a
      // ConstraintLayout raises ClassCastException rather than the missing-view error.
      return new BluetoothAdapterBinding((ConstraintLayout) rootView, aivIcon, atvBoxName,
          atvBoxSn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
