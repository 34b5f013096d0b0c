/*
 * Holds typed references to the views of the item_device_adapter layout so callers read two text
 * views and an image view as fields instead of repeating lookups. Either inflate overload builds
 * the layout and hands its root to bind, which finds each child by ID and passes them to the
 * private constructor. bind can also be called directly on a root that was inflated elsewhere. The
 * fields are final and set once, so an instance stays tied to the view tree it was bound to.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class DeviceAdapterItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final ImageView iconDevice;

  private DeviceAdapterItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView companyName,
      @NonNull TextView deviceName, @NonNull ImageView iconDevice) {
    this.rootView = rootView;
    this.companyName = companyName;
    this.deviceName = deviceName;
    this.iconDevice = iconDevice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceAdapterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's XML layout parameters are not resolved against any container
    // and the view is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceAdapterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because LayoutInflater would otherwise
    // return the parent rather than this layout's own root, and bind needs the latter; the parent
    // is still passed so the root gets fitting layout parameters.
    View root = inflater.inflate(R.layout.item_device_adapter, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here, so callers that attach must supply a
      // container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceAdapterItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.company_name;
      TextView companyName = rootView.findViewById(id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.icon_device;
      ImageView iconDevice = rootView.findViewById(id);
      if (iconDevice == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; another root type throws
      // ClassCastException instead of the missing-view error.
      return new DeviceAdapterItemBinding((RelativeLayout) rootView, companyName, deviceName,
          iconDevice);
    }
    // id still holds the ID whose lookup came back null, because each step assigns it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
