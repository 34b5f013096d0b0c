/*
 * Exposes the activity_event layout as one object holding a back image, a title row and three
 * RecyclerViews. bind resolves seven IDs in a fixed order and stops at the first one not found,
 * throwing with that ID's resource name. Only when all seven are present does it build the
 * instance over the LinearLayout root. The fields are final, so a binding stays tied to the tree
 * it was built from.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class EventActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvTaskAutoBackup;

  @NonNull
  public final RecyclerView rvTaskDownload;

  @NonNull
  public final RecyclerView rvTaskUpload;

  @NonNull
  public final RelativeLayout titleBack;

  @NonNull
  public final ImageView titleMore;

  @NonNull
  public final TextView titleName;

  private EventActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull RecyclerView rvTaskAutoBackup, @NonNull RecyclerView rvTaskDownload,
      @NonNull RecyclerView rvTaskUpload, @NonNull RelativeLayout titleBack,
      @NonNull ImageView titleMore, @NonNull TextView titleName) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvTaskAutoBackup = rvTaskAutoBackup;
    this.rvTaskDownload = rvTaskDownload;
    this.rvTaskUpload = rvTaskUpload;
    this.titleBack = titleBack;
    this.titleMore = titleMore;
    this.titleName = titleName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so bind receives the layout's own root rather than
    // the parent; the explicit addView keeps that true when attaching.
    View root = inflater.inflate(R.layout.activity_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is assigned before each lookup so that, after a break, id names the view that was
      // not found.
      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rv_task_auto_backup;
      // findViewById searches the root and all its descendants, and its result is cast to
      // RecyclerView on assignment; a view with this ID of another class throws ClassCastException
      // instead of the missing-view error.
      RecyclerView rvTaskAutoBackup = rootView.findViewById(id);
      if (rvTaskAutoBackup == null) {
        break missingId;
      }

      id = R.id.rv_task_download;
      RecyclerView rvTaskDownload = rootView.findViewById(id);
      if (rvTaskDownload == null) {
        break missingId;
      }

      id = R.id.rv_task_upload;
      RecyclerView rvTaskUpload = rootView.findViewById(id);
      if (rvTaskUpload == null) {
        break missingId;
      }

      id = R.id.title_back;
      RelativeLayout titleBack = rootView.findViewById(id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.title_more;
      ImageView titleMore = rootView.findViewById(id);
      if (titleMore == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // fails here after all lookups succeeded.
      return new EventActivityBinding((LinearLayout) rootView, ivBack, rvTaskAutoBackup,
          rvTaskDownload, rvTaskUpload, titleBack, titleMore, titleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
