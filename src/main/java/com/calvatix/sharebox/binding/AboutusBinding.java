/*
 * Binds the about-us screen layout to typed references for its seventeen child views and its
 * RelativeLayout root, all kept in final fields that the private constructor sets once. Both
 * inflate overloads end in bind, which is also the entry point when a caller already holds an
 * inflated view tree. bind looks up the IDs in a fixed order and builds the object only after
 * every lookup succeeds. The first missing view aborts with a NullPointerException naming that ID,
 * so a returned binding never carries a null field.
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

/**
 * A view binding for layout <strong>activity_aboutus.xml</strong><br>
 * @see R.layout#activity_aboutus
 */
public final class AboutusBinding implements ViewBinding {

  /**
   * The same object getRoot returns; bind casts the passed view to RelativeLayout before storing
   * it here.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout aboutusNotes;
  @NonNull
  public final RelativeLayout aboutusSina;
  @NonNull
  public final RelativeLayout aboutusUpdate;
  @NonNull
  public final RelativeLayout aboutusWx;
  @NonNull
  public final RelativeLayout back;
  @NonNull
  public final ImageView ivLogo;
  @NonNull
  public final TextView ivLogotext;
  @NonNull
  public final TextView num;
  @NonNull
  public final RelativeLayout rlSecret;
  @NonNull
  public final RelativeLayout rlUser;
  @NonNull
  public final RelativeLayout rlVersionInfo;
  @NonNull
  public final TextView textBuild;
  @NonNull
  public final TextView textCopyright;
  @NonNull
  public final RelativeLayout title;
  @NonNull
  public final ImageView titleBack;
  @NonNull
  public final TextView titleName;
  @NonNull
  public final TextView versionInfo;

  /**
   * Private, so instances come only from bind after each view has been found. Many parameters
   * share a type, so the argument order must match the call in bind: swapping two would still
   * compile but wire fields to the wrong views.
   */
  private AboutusBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout aboutusNotes,
      @NonNull RelativeLayout aboutusSina, @NonNull RelativeLayout aboutusUpdate,
      @NonNull RelativeLayout aboutusWx, @NonNull RelativeLayout back, @NonNull ImageView ivLogo,
      @NonNull TextView ivLogotext, @NonNull TextView num, @NonNull RelativeLayout rlSecret,
      @NonNull RelativeLayout rlUser, @NonNull RelativeLayout rlVersionInfo,
      @NonNull TextView textBuild, @NonNull TextView textCopyright, @NonNull RelativeLayout title,
      @NonNull ImageView titleBack, @NonNull TextView titleName, @NonNull TextView versionInfo) {
    this.rootView = rootView;
    this.aboutusNotes = aboutusNotes;
    this.aboutusSina = aboutusSina;
    this.aboutusUpdate = aboutusUpdate;
    this.aboutusWx = aboutusWx;
    this.back = back;
    this.ivLogo = ivLogo;
    this.ivLogotext = ivLogotext;
    this.num = num;
    this.rlSecret = rlSecret;
    this.rlUser = rlUser;
    this.rlVersionInfo = rlVersionInfo;
    this.textBuild = textBuild;
    this.textCopyright = textCopyright;
    this.title = title;
    this.titleBack = titleBack;
    this.titleName = titleName;
    this.versionInfo = versionInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static AboutusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is passed as false so that the call returns the layout's own root, which is
    // what bind needs, rather than the parent. A non-null parent still lets the inflater build
    // layout params for it, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_aboutus, parent, false);
    // Attaching needs a non-null parent; with attachToParent false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutusBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the first view not found.
    int id;
    // Each failed lookup breaks out of this labeled block, skips the constructor and falls through
    // to the error path below. Lookups run in the listed order, so only the first missing ID is
    // reported even when several are absent.
    missingId: {
      id = R.id.aboutus_notes;
      RelativeLayout aboutusNotes = rootView.findViewById(id);
      if (aboutusNotes == null) {
        break missingId;
      }

      id = R.id.aboutus_sina;
      RelativeLayout aboutusSina = rootView.findViewById(id);
      if (aboutusSina == null) {
        break missingId;
      }

      id = R.id.aboutus_update;
      RelativeLayout aboutusUpdate = rootView.findViewById(id);
      if (aboutusUpdate == null) {
        break missingId;
      }

      id = R.id.aboutus_wx;
      RelativeLayout aboutusWx = rootView.findViewById(id);
      if (aboutusWx == null) {
        break missingId;
      }

      id = R.id.back;
      RelativeLayout back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = rootView.findViewById(id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_logotext;
      TextView ivLogotext = rootView.findViewById(id);
      if (ivLogotext == null) {
        break missingId;
      }

      id = R.id.num;
      TextView num = rootView.findViewById(id);
      if (num == null) {
        break missingId;
      }

      id = R.id.rl_secret;
      RelativeLayout rlSecret = rootView.findViewById(id);
      if (rlSecret == null) {
        break missingId;
      }

      id = R.id.rl_user;
      RelativeLayout rlUser = rootView.findViewById(id);
      if (rlUser == null) {
        break missingId;
      }

      id = R.id.rl_version_info;
      RelativeLayout rlVersionInfo = rootView.findViewById(id);
      if (rlVersionInfo == null) {
        break missingId;
      }

      id = R.id.text_build;
      TextView textBuild = rootView.findViewById(id);
      if (textBuild == null) {
        break missingId;
      }

      id = R.id.text_copyright;
      TextView textCopyright = rootView.findViewById(id);
      if (textCopyright == null) {
        break missingId;
      }

      id = R.id.title;
      RelativeLayout title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_back;
      ImageView titleBack = rootView.findViewById(id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      id = R.id.version_info;
      TextView versionInfo = rootView.findViewById(id);
      if (versionInfo == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast throws ClassCastException if
      // the view passed to bind is not a RelativeLayout.
      return new AboutusBinding((RelativeLayout) rootView, aboutusNotes, aboutusSina, aboutusUpdate,
          aboutusWx, back, ivLogo, ivLogotext, num, rlSecret, rlUser, rlVersionInfo, textBuild,
          textCopyright, title, titleBack, titleName, versionInfo);
    }
    // Turns the numeric ID into its full resource name. If the second lookup failed, id is
    // R.id.aboutus_sina and the name has the form package:id/aboutus_sina.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
