/*
 * Gives typed access to the four child views of the activity_deviceinfo layout: an image view, two
 * buttons and a text view. inflate builds the layout from the resource and delegates to bind. bind
 * looks each child up by ID in a fixed order and builds the instance through the private
 * constructor. getRoot returns the RelativeLayout that callers set as the screen's content. A root
 * missing any of the four IDs yields no instance at all.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class DeviceInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Button button;

  @NonNull
  public final Button copy;

  @NonNull
  public final TextView info;

  private DeviceInfoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull Button button, @NonNull Button copy, @NonNull TextView info) {
    this.rootView = rootView;
    this.back = back;
    this.button = button;
    this.copy = copy;
    this.info = info;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the result unattached with no parent for layout parameters, which suits a root passed
    // straight to an activity's setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root rather than the parent;
    // attaching is done by hand just below.
    View root = inflater.inflate(R.layout.activity_deviceinfo, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // Lookups run in the order back, button, copy, info, so if copy is missing the error names
      // copy even though back and button were already found.
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.copy;
      Button copy = rootView.findViewById(id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the bound tree is not a RelativeLayout.
      return new DeviceInfoBinding((RelativeLayout) rootView, back, button, copy, info);
    }
    // Converts the numeric ID left over from the failed step into its resource name so the
    // exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
