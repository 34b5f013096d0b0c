/*
 * Holds typed references to the views of the activity_box_setting_net layout, so code for this
 * screen can reach its text, image, group and layout views without its own lookups. Callers either
 * use an inflate method, which builds the layout and hands its root to bind, or call bind on a
 * view they already inflated. bind looks up each required id and passes the results to the private
 * constructor, so an instance exists only when all of them were found. The fields are final and
 * never change after that. The root must be a ConstraintLayout, because bind casts it.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * 盒子网络设置界面
 */
public final class ActivityBoxSettingNetBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as contentRoot, since bind passes the cast root
   * view for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText wifiPassword;

  @NonNull
  public final AppCompatImageView background;

  @NonNull
  public final AppCompatImageView failIcon;

  @NonNull
  public final AppCompatImageView searchLogo;

  @NonNull
  public final AppCompatImageView searchIcon;

  @NonNull
  public final ConstraintLayout box;

  /**
   * Not looked up by id. bind uses the root view itself, so this field and getRoot() return the
   * same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final ConstraintLayout search;

  @NonNull
  public final AppCompatTextView bindAdmin;

  @NonNull
  public final AppCompatTextView content;

  @NonNull
  public final AppCompatTextView fail;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final AppCompatTextView pwHint;

  @NonNull
  public final AppCompatTextView searchDevices;

  @NonNull
  public final AppCompatTextView timer;

  @NonNull
  public final AppCompatTextView wifiName;

  /**
   * Each Group field is a ConstraintLayout helper that applies its visibility to the views it
   * references, so showing or hiding one switches several views at once.
   */
  @NonNull
  public final Group animGroup;

  @NonNull
  public final Group failGroup;

  @NonNull
  public final Group timerGroup;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final RelativeLayout titleBack;

  @NonNull
  public final View failView;

  @NonNull
  public final View timerView;

  /**
   * Arguments are positional and many share a type, so swapping two AppCompatTextView or
   * ConstraintLayout arguments would still compile but bind the wrong views. The call in bind must
   * keep this exact order.
   */
  private ActivityBoxSettingNetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText aetWifiPassword, @NonNull AppCompatImageView aivBg,
      @NonNull AppCompatImageView aivFail, @NonNull AppCompatImageView aivSearcLogo,
      @NonNull AppCompatImageView aivSearch, @NonNull AppCompatTextView atvBindAdmin,
      @NonNull AppCompatTextView atvContent, @NonNull AppCompatTextView atvFail,
      @NonNull AppCompatTextView atvName, @NonNull AppCompatTextView atvPwHint,
      @NonNull AppCompatTextView atvTimer, @NonNull AppCompatTextView atvWifiName,
      @NonNull ConstraintLayout clBox, @NonNull ConstraintLayout clRoot,
      @NonNull ConstraintLayout clSearch, @NonNull Group groupAnim, @NonNull Group groupFail,
      @NonNull Group groupTimer, @NonNull RelativeLayout rlTitle, @NonNull RelativeLayout rlTitleBack,
      @NonNull AppCompatTextView searchDevices, @NonNull View viewFail, @NonNull View viewTimer) {
    this.rootView = rootView;
    this.wifiPassword = aetWifiPassword;
    this.background = aivBg;
    this.failIcon = aivFail;
    this.searchLogo = aivSearcLogo;
    this.searchIcon = aivSearch;
    this.bindAdmin = atvBindAdmin;
    this.content = atvContent;
    this.fail = atvFail;
    this.name = atvName;
    this.pwHint = atvPwHint;
    this.timer = atvTimer;
    this.wifiName = atvWifiName;
    this.box = clBox;
    this.contentRoot = clRoot;
    this.search = clSearch;
    this.animGroup = groupAnim;
    this.failGroup = groupFail;
    this.timerGroup = groupTimer;
    this.titleBar = rlTitle;
    this.titleBack = rlTitleBack;
    this.searchDevices = searchDevices;
    this.failView = viewFail;
    this.timerView = viewTimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityBoxSettingNetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBoxSettingNetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, so it returns the layout's own root rather
    // than the parent, which bind needs. A parent that is passed in still supplies layout params.
    View root = inflater.inflate(R.layout.activity_box_setting_net, parent, false);
    // When attachToParent is true the caller must supply a parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs each lookup inside the labeled block. The first missing view breaks out, which skips the
   * constructor, and the code after the block reports that id. Lookups run in the order written,
   * so if both aet_wifi_password and aiv_bg are missing, only aet_wifi_password is named.
   */
  @NonNull
  public static ActivityBoxSettingNetBinding bind(@NonNull View rootView) {
    // Declared outside the block so it still holds the failing id after a break.
    int id;
    missingId: {
      id = R.id.aet_wifi_password;
      AppCompatEditText wifiPassword = rootView.findViewById(id);
      if (wifiPassword == null) {
        break missingId;
      }

      id = R.id.aiv_bg;
      AppCompatImageView background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.aiv_fail;
      AppCompatImageView failIcon = rootView.findViewById(id);
      if (failIcon == null) {
        break missingId;
      }

      id = R.id.aiv_searc_logo;
      AppCompatImageView searchLogo = rootView.findViewById(id);
      if (searchLogo == null) {
        break missingId;
      }

      id = R.id.aiv_search;
      AppCompatImageView searchIcon = rootView.findViewById(id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.atv_bind_admin;
      AppCompatTextView bindAdmin = rootView.findViewById(id);
      if (bindAdmin == null) {
        break missingId;
      }

      id = R.id.atv_content;
      AppCompatTextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.atv_fail;
      AppCompatTextView fail = rootView.findViewById(id);
      if (fail == null) {
        break missingId;
      }

      id = R.id.atv_name;
      AppCompatTextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.atv_pw_hint;
      AppCompatTextView pwHint = rootView.findViewById(id);
      if (pwHint == null) {
        break missingId;
      }

      id = R.id.atv_timer;
      AppCompatTextView timer = rootView.findViewById(id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.atv_wifi_name;
      AppCompatTextView wifiName = rootView.findViewById(id);
      if (wifiName == null) {
        break missingId;
      }

      id = R.id.cl_box;
      ConstraintLayout box = rootView.findViewById(id);
      if (box == null) {
        break missingId;
      }

      // The root view is used directly instead of being searched by id, so no missing-id check
      // applies to it. A root of any other type throws ClassCastException here.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      id = R.id.cl_search;
      ConstraintLayout search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.group_anim;
      Group animGroup = rootView.findViewById(id);
      if (animGroup == null) {
        break missingId;
      }

      id = R.id.group_fail;
      Group failGroup = rootView.findViewById(id);
      if (failGroup == null) {
        break missingId;
      }

      id = R.id.group_timer;
      Group timerGroup = rootView.findViewById(id);
      if (timerGroup == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.rl_title_back;
      RelativeLayout titleBack = rootView.findViewById(id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.search_devices;
      AppCompatTextView searchDevices = rootView.findViewById(id);
      if (searchDevices == null) {
        break missingId;
      }

      id = R.id.view_fail;
      View failView = rootView.findViewById(id);
      if (failView == null) {
        break missingId;
      }

      id = R.id.view_timer;
      View timerView = rootView.findViewById(id);
      if (timerView == null) {
        break missingId;
      }

      return new ActivityBoxSettingNetBinding((ConstraintLayout) rootView, wifiPassword, background,
          failIcon, searchLogo, searchIcon, bindAdmin, content, fail, name, pwHint, timer, wifiName,
          box, clRoot, search, animGroup, failGroup, timerGroup, titleBar, titleBack, searchDevices,
          failView, timerView);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view instead of giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that catch a failed bind must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
