/*
 * Wraps the activity_boxinfo layout, whose root must be a ScrollView, in an object with typed
 * references to fifteen of its descendant views, so callers read fields instead of calling
 * findViewById themselves. Both inflate overloads build the view tree and pass its root to bind.
 * bind looks up each required ID in a fixed order and calls the private constructor only after all
 * fifteen are found. A caller that already holds an inflated tree can call bind directly. Every
 * field is final and set once, so a binding instance never changes which views it points at.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvatix.sharebox.R;

public final class BoxInfoActivityBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final ScrollView rootView;

  @androidx.annotation.NonNull
  public final TextView boxDevices;

  @androidx.annotation.NonNull
  public final TextView boxDisk;

  @androidx.annotation.NonNull
  public final TextView boxId;

  @androidx.annotation.NonNull
  public final TextView boxJctvUpdate;

  @androidx.annotation.NonNull
  public final TextView boxLocalInfo;

  @androidx.annotation.NonNull
  public final TextView boxMac;

  @androidx.annotation.NonNull
  public final TextView boxNet;

  @androidx.annotation.NonNull
  public final TextView boxRecord;

  @androidx.annotation.NonNull
  public final TextView boxRemark;

  @androidx.annotation.NonNull
  public final TextView boxStatus;

  @androidx.annotation.NonNull
  public final ImageView boxinfoEnterBox;

  @androidx.annotation.NonNull
  public final RelativeLayout buttonBack;

  @androidx.annotation.NonNull
  public final RelativeLayout rlBox;

  @androidx.annotation.NonNull
  public final RelativeLayout rlEditRemark;

  @androidx.annotation.NonNull
  public final TextView titleName;

  /**
   * Only bind calls this, and only after every lookup returned non-null, which is what keeps the
   * NonNull annotations on the fields true.
   */
  private BoxInfoActivityBinding(@androidx.annotation.NonNull ScrollView rootView,
      @androidx.annotation.NonNull TextView boxDevices, @androidx.annotation.NonNull TextView boxDisk,
      @androidx.annotation.NonNull TextView boxId, @androidx.annotation.NonNull TextView boxJctvUpdate,
      @androidx.annotation.NonNull TextView boxLocalInfo, @androidx.annotation.NonNull TextView boxMac,
      @androidx.annotation.NonNull TextView boxNet, @androidx.annotation.NonNull TextView boxRecord,
      @androidx.annotation.NonNull TextView boxRemark, @androidx.annotation.NonNull TextView boxStatus,
      @androidx.annotation.NonNull ImageView boxinfoEnterBox,
      @androidx.annotation.NonNull RelativeLayout buttonBack,
      @androidx.annotation.NonNull RelativeLayout rlBox,
      @androidx.annotation.NonNull RelativeLayout rlEditRemark, @androidx.annotation.NonNull TextView titleName) {
    this.rootView = rootView;
    this.boxDevices = boxDevices;
    this.boxDisk = boxDisk;
    this.boxId = boxId;
    this.boxJctvUpdate = boxJctvUpdate;
    this.boxLocalInfo = boxLocalInfo;
    this.boxMac = boxMac;
    this.boxNet = boxNet;
    this.boxRecord = boxRecord;
    this.boxRemark = boxRemark;
    this.boxStatus = boxStatus;
    this.boxinfoEnterBox = boxinfoEnterBox;
    this.buttonBack = buttonBack;
    this.rlBox = rlBox;
    this.rlEditRemark = rlEditRemark;
    this.titleName = titleName;
  }

  @Override
  @androidx.annotation.NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static BoxInfoActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the
    // returned root is detached and carries none from its parent.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static BoxInfoActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the layout's XML attributes become LayoutParams for that
    // container, and attach is always false so inflate returns the layout's own root, not the
    // parent; attaching is done by hand below. A true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_boxinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static BoxInfoActivityBinding bind(@androidx.annotation.NonNull View rootView) {
    // id holds the view looked up last, so the error names the first missing one.
    int id;
    missingId: {
      id = R.id.box_devices;
      // findViewById searches rootView and all of its descendants; the first null result breaks
      // out of the block, skips the return and falls through to the throw.
      TextView boxDevices = rootView.findViewById(id);
      if (boxDevices == null) {
        break missingId;
      }

      id = R.id.box_disk;
      TextView boxDisk = rootView.findViewById(id);
      if (boxDisk == null) {
        break missingId;
      }

      id = R.id.box_id;
      TextView boxId = rootView.findViewById(id);
      if (boxId == null) {
        break missingId;
      }

      id = R.id.box_jctv_update;
      TextView boxJctvUpdate = rootView.findViewById(id);
      if (boxJctvUpdate == null) {
        break missingId;
      }

      id = R.id.box_LocalInfo;
      TextView boxLocalInfo = rootView.findViewById(id);
      if (boxLocalInfo == null) {
        break missingId;
      }

      id = R.id.box_mac;
      TextView boxMac = rootView.findViewById(id);
      if (boxMac == null) {
        break missingId;
      }

      id = R.id.box_net;
      TextView boxNet = rootView.findViewById(id);
      if (boxNet == null) {
        break missingId;
      }

      id = R.id.box_record;
      TextView boxRecord = rootView.findViewById(id);
      if (boxRecord == null) {
        break missingId;
      }

      id = R.id.box_remark;
      TextView boxRemark = rootView.findViewById(id);
      if (boxRemark == null) {
        break missingId;
      }

      id = R.id.box_status;
      TextView boxStatus = rootView.findViewById(id);
      if (boxStatus == null) {
        break missingId;
      }

      id = R.id.boxinfo_enter_box;
      ImageView boxinfoEnterBox = rootView.findViewById(id);
      if (boxinfoEnterBox == null) {
        break missingId;
      }

      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.rl_box;
      RelativeLayout rlBox = rootView.findViewById(id);
      if (rlBox == null) {
        break missingId;
      }

      id = R.id.rl_edit_remark;
      RelativeLayout rlEditRemark = rootView.findViewById(id);
      if (rlEditRemark == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root passed in is not a ScrollView, even if
      // all fifteen IDs were found.
      return new BoxInfoActivityBinding((ScrollView) rootView, boxDevices, boxDisk, boxId,
          boxJctvUpdate, boxLocalInfo, boxMac, boxNet, boxRecord, boxRemark, boxStatus,
          boxinfoEnterBox, buttonBack, rlBox, rlEditRemark, titleName);
    }
    // Example: if box_devices and box_disk resolve but box_id does not, id still holds R.id.box_id
    // here, and getResourceName turns it into the full package:type/entry name that goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
