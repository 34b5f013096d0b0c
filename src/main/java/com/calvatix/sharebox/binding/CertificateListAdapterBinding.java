/*
 * Binds the item_certificate_list_adapter layout, a ConstraintLayout row holding a status icon, a
 * checkbox, a rounded image, a video marker, name, size and time texts, a Space and a background
 * view. Rows come from inflate, which inflates the layout without attaching it and then hands the
 * root to bind, or from bind on a view the caller already holds. bind checks the nine children one
 * after another and throws on the first missing id. Once built, the object holds all the child
 * references it needs and does no further lookups.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class CertificateListAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView aivIconStatus;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final RoundCornerImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView ivIsVideo;

  @NonNull
  public final TextView size;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView time;

  @NonNull
  public final View vBackground;

  /**
   * The parameter order puts name before ivIsVideo, while bind looks them up the other way round;
   * a new field must be added to the constructor, the fields and the final call in bind together.
   */
  private CertificateListAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView aivIconStatus, @NonNull CheckBox checkbox,
      @NonNull RoundCornerImageView icon, @NonNull TextView name, @NonNull ImageView ivIsVideo,
      @NonNull TextView size, @NonNull Space spacer, @NonNull TextView time, @NonNull View vBackground) {
    this.rootView = rootView;
    this.aivIconStatus = aivIconStatus;
    this.checkbox = checkbox;
    this.icon = icon;
    this.name = name;
    this.ivIsVideo = ivIsVideo;
    this.size = size;
    this.spacer = spacer;
    this.time = time;
    this.vBackground = vBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateListAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CertificateListAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the row, which also means the caller does
    // not get a parent-attached view unless attachToParent is true.
    View root = inflater.inflate(R.layout.item_certificate_list_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificateListAdapterBinding bind(@NonNull View rootView) {
    // id records the lookup in progress, which is how the code after the labeled block knows which
    // view was missing.
    int id;
    missingId: {
      id = R.id.aiv_icon_status;
      AppCompatImageView aivIconStatus = rootView.findViewById(id);
      if (aivIconStatus == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.icon;
      // The declared type must match the view in the layout; findViewById's generic result is cast
      // on assignment, so a different class under this id fails with ClassCastException instead of
      // a null.
      RoundCornerImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_is_video;
      ImageView ivIsVideo = rootView.findViewById(id);
      if (ivIsVideo == null) {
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
      View vBackground = rootView.findViewById(id);
      if (vBackground == null) {
        break missingId;
      }

      // The cast needs the root itself to be a ConstraintLayout; a root of another type throws
      // ClassCastException even after all nine children were found.
      return new CertificateListAdapterBinding((ConstraintLayout) rootView, aivIconStatus, checkbox,
          icon, name, ivIsVideo, size, spacer, time, vBackground);
    }
    // Only the first absent id is reported: if both spacer and time are missing, the lookup stops
    // at spacer and the message names it, and time is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
