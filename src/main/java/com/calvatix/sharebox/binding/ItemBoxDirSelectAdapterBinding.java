/*
 * Binds an item layout to typed fields for seven children, among them a RoundCornerImageView, a
 * Space and a background View. inflate builds the view tree and passes its root to bind. bind
 * resolves every child by ID in declaration order and returns an immutable holder, or throws a
 * NullPointerException naming the first ID it cannot find. The root is a ConstraintLayout returned
 * by getRoot.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class ItemBoxDirSelectAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field has a custom image view type. The lookup assigns it without an explicit cast, so
   * the view with this ID must be of that class, or the assignment fails at runtime with
   * ClassCastException.
   */
  @NonNull
  public final RoundCornerImageView icon;

  @NonNull
  public final ImageView videoIcon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView size;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView time;

  @NonNull
  public final View background;

  private ItemBoxDirSelectAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerImageView icon, @NonNull ImageView videoIcon, @NonNull TextView name,
      @NonNull TextView size, @NonNull Space spacer, @NonNull TextView time,
      @NonNull View background) {
    this.rootView = rootView;
    this.icon = icon;
    this.videoIcon = videoIcon;
    this.name = name;
    this.size = size;
    this.spacer = spacer;
    this.time = time;
    this.background = background;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBoxDirSelectAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBoxDirSelectAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // the parent without adding the root to it.
    View root = inflater.inflate(R.layout.item_box_dir_select_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBoxDirSelectAdapterBinding bind(@NonNull View rootView) {
    int id;
    // Runs the lookups in a fixed order, and the first null breaks out with id still set to that
    // lookup's ID. For example, if only R.id.size is absent, icon, iv_is_video and name are found,
    // and the break then skips spacer, time and v_background.
    missingId: {
      id = R.id.icon;
      RoundCornerImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_is_video;
      ImageView videoIcon = rootView.findViewById(id);
      if (videoIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = rootView.findViewById(id);
      if (size == null) {
        break missingId;
      }

      id = R.id.spacer;
      Space spacer = rootView.findViewById(id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.v_background;
      View background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      return new ItemBoxDirSelectAdapterBinding((ConstraintLayout) rootView, icon, videoIcon, name,
          size, spacer, time, background);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
