/*
 * Binds the USB setup screen and gives callers typed references to its password input, images,
 * text views, nested containers, visibility groups and two plain views. inflate inflates the
 * layout and passes its root to bind. bind checks twenty-two child ids one after another and stops
 * at the first that is missing, so a layout change that drops or renames an id fails at bind time
 * with that id's name and not later at first use. The root is also exposed as clRoot. A successful
 * bind yields an object whose fields are all non-null and stay fixed for its lifetime.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class SetupViaUsbBinding implements ViewBinding {
  /**
   * This is the root that getRoot returns; clRoot holds the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only editable view among the fields, so it is the one input the screen's own code reads
   * text from.
   */
  @NonNull
  public final AppCompatEditText aetWifiPassword;

  @NonNull
  public final AppCompatImageView aivBg;

  @NonNull
  public final AppCompatImageView aivFail;

  @NonNull
  public final AppCompatImageView aivSearcLogo;

  @NonNull
  public final AppCompatImageView aivSearch;

  @NonNull
  public final AppCompatTextView atvConfirm;

  @NonNull
  public final AppCompatTextView atvContent;

  @NonNull
  public final AppCompatTextView atvFail;

  @NonNull
  public final AppCompatTextView atvName;

  @NonNull
  public final AppCompatTextView atvPwHint;

  @NonNull
  public final AppCompatTextView atvTimer;

  @NonNull
  public final AppCompatTextView atvWifiName;

  /**
   * clBox and clSearch are nested ConstraintLayouts found by id; clRoot, unlike them, is not
   * looked up.
   */
  @NonNull
  public final ConstraintLayout clBox;

  /**
   * This is the same object as rootView, taken by casting the root in bind and not by an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ConstraintLayout clSearch;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so setting it on
   * one of these three fields shows or hides a whole set of siblings at once.
   */
  @NonNull
  public final Group groupAnim;

  @NonNull
  public final Group groupFail;

  @NonNull
  public final Group groupTimer;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final RelativeLayout rlTitleBack;

  @NonNull
  public final AppCompatTextView searchDevices;

  /**
   * viewFail and viewTimer are typed as plain View, so only View methods are available on them
   * without a cast.
   */
  @NonNull
  public final View viewFail;

  @NonNull
  public final View viewTimer;

  /**
   * Arguments come in field order and are stored as given, unchecked, because bind has already
   * confirmed that each one exists.
   */
  private SetupViaUsbBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText aetWifiPassword, @NonNull AppCompatImageView aivBg,
      @NonNull AppCompatImageView aivFail, @NonNull AppCompatImageView aivSearcLogo,
      @NonNull AppCompatImageView aivSearch, @NonNull AppCompatTextView atvConfirm,
      @NonNull AppCompatTextView atvContent, @NonNull AppCompatTextView atvFail,
      @NonNull AppCompatTextView atvName, @NonNull AppCompatTextView atvPwHint,
      @NonNull AppCompatTextView atvTimer, @NonNull AppCompatTextView atvWifiName,
      @NonNull ConstraintLayout clBox, @NonNull ConstraintLayout clRoot,
      @NonNull ConstraintLayout clSearch, @NonNull Group groupAnim, @NonNull Group groupFail,
      @NonNull Group groupTimer, @NonNull RelativeLayout rlTitle,
      @NonNull RelativeLayout rlTitleBack, @NonNull AppCompatTextView searchDevices,
      @NonNull View viewFail, @NonNull View viewTimer) {
    this.rootView = rootView;
    this.aetWifiPassword = aetWifiPassword;
    this.aivBg = aivBg;
    this.aivFail = aivFail;
    this.aivSearcLogo = aivSearcLogo;
    this.aivSearch = aivSearch;
    this.atvConfirm = atvConfirm;
    this.atvContent = atvContent;
    this.atvFail = atvFail;
    this.atvName = atvName;
    this.atvPwHint = atvPwHint;
    this.atvTimer = atvTimer;
    this.atvWifiName = atvWifiName;
    this.clBox = clBox;
    this.clRoot = clRoot;
    this.clSearch = clSearch;
    this.groupAnim = groupAnim;
    this.groupFail = groupFail;
    this.groupTimer = groupTimer;
    this.rlTitle = rlTitle;
    this.rlTitleBack = rlTitleBack;
    this.searchDevices = searchDevices;
    this.viewFail = viewFail;
    this.viewTimer = viewTimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupViaUsbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupViaUsbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setup_via_usb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupViaUsbBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each step sets id before its lookup so that a break leaves id naming exactly the view that
      // was not found; the checks run alphabetically by id name, which fixes which id is reported
      // when several are missing.
      id = R.id.aet_wifi_password;
      AppCompatEditText aetWifiPassword = rootView.findViewById(id);
      if (aetWifiPassword == null) {
        break missingId;
      }

      id = R.id.aiv_bg;
      AppCompatImageView aivBg = rootView.findViewById(id);
      if (aivBg == null) {
        break missingId;
      }

      id = R.id.aiv_fail;
      AppCompatImageView aivFail = rootView.findViewById(id);
      if (aivFail == null) {
        break missingId;
      }

      id = R.id.aiv_searc_logo;
      AppCompatImageView aivSearcLogo = rootView.findViewById(id);
      if (aivSearcLogo == null) {
        break missingId;
      }

      id = R.id.aiv_search;
      AppCompatImageView aivSearch = rootView.findViewById(id);
      if (aivSearch == null) {
        break missingId;
      }

      id = R.id.atv_confirm;
      AppCompatTextView atvConfirm = rootView.findViewById(id);
      if (atvConfirm == null) {
        break missingId;
      }

      id = R.id.atv_content;
      AppCompatTextView atvContent = rootView.findViewById(id);
      if (atvContent == null) {
        break missingId;
      }

      id = R.id.atv_fail;
      AppCompatTextView atvFail = rootView.findViewById(id);
      if (atvFail == null) {
        break missingId;
      }

      id = R.id.atv_name;
      AppCompatTextView atvName = rootView.findViewById(id);
      if (atvName == null) {
        break missingId;
      }

      id = R.id.atv_pw_hint;
      AppCompatTextView atvPwHint = rootView.findViewById(id);
      if (atvPwHint == null) {
        break missingId;
      }

      id = R.id.atv_timer;
      AppCompatTextView atvTimer = rootView.findViewById(id);
      if (atvTimer == null) {
        break missingId;
      }

      id = R.id.atv_wifi_name;
      AppCompatTextView atvWifiName = rootView.findViewById(id);
      if (atvWifiName == null) {
        break missingId;
      }

      id = R.id.cl_box;
      ConstraintLayout clBox = rootView.findViewById(id);
      if (clBox == null) {
        break missingId;
      }

      // The root is cast here, after the cl_box lookup; a root of the wrong type throws
      // ClassCastException at this point, before any later id is checked.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      id = R.id.cl_search;
      ConstraintLayout clSearch = rootView.findViewById(id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.group_anim;
      Group groupAnim = rootView.findViewById(id);
      if (groupAnim == null) {
        break missingId;
      }

      id = R.id.group_fail;
      Group groupFail = rootView.findViewById(id);
      if (groupFail == null) {
        break missingId;
      }

      id = R.id.group_timer;
      Group groupTimer = rootView.findViewById(id);
      if (groupTimer == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout rlTitle = rootView.findViewById(id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.rl_title_back;
      RelativeLayout rlTitleBack = rootView.findViewById(id);
      if (rlTitleBack == null) {
        break missingId;
      }

      id = R.id.search_devices;
      AppCompatTextView searchDevices = rootView.findViewById(id);
      if (searchDevices == null) {
        break missingId;
      }

      id = R.id.view_fail;
      View viewFail = rootView.findViewById(id);
      if (viewFail == null) {
        break missingId;
      }

      id = R.id.view_timer;
      View viewTimer = rootView.findViewById(id);
      if (viewTimer == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeed; the root is cast again to fill rootView,
      // and the same object also becomes clRoot.
      return new SetupViaUsbBinding((ConstraintLayout) rootView, aetWifiPassword, aivBg, aivFail,
          aivSearcLogo, aivSearch, atvConfirm, atvContent, atvFail, atvName, atvPwHint, atvTimer,
          atvWifiName, clBox, clRoot, clSearch, groupAnim, groupFail, groupTimer, rlTitle,
          rlTitleBack, searchDevices, viewFail, viewTimer);
    }
    // getResourceName gives the package-qualified name, so the message reads like the package
    // name, then id/, then the entry, such as view_timer when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
