/*
 * Binds the activity_main layout, whose root is a RelativeLayout, exposing nineteen public fields.
 * One of them, mainLayout, is the root itself. Both inflate overloads hand the inflated tree to
 * bind. bind performs eighteen id lookups in field order and builds the binding only if all of
 * them succeed; otherwise it throws with the first missing id's resource name. Among these is a
 * ViewStub, which is captured as a stub.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class MainActivityBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; mainLayout holds the same reference.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView aivLogo;

  @NonNull
  public final ConstraintLayout clBottom;

  @NonNull
  public final ConstraintLayout clMask;

  /**
   * findViewById also tests the view it is called on, so this may be the root itself if the root
   * carries the main id.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ImageView mainCenterIm;

  @NonNull
  public final RelativeLayout mainFind;

  @NonNull
  public final FrameLayout mainFl;

  @NonNull
  public final RelativeLayout mainFolder;

  @NonNull
  public final ImageView mainIv;

  @NonNull
  public final ImageView mainIvFind;

  @NonNull
  public final ImageView mainIvFolder;

  @NonNull
  public final ImageView mainIvMine;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final RelativeLayout mainMine;

  @NonNull
  public final TextView mainTv;

  @NonNull
  public final TextView mainTvFind;

  @NonNull
  public final TextView mainTvFolder;

  @NonNull
  public final TextView mainTvMine;

  /**
   * Holds the stub itself. After ViewStub.inflate() replaces the stub in its parent, this field
   * still points at the detached stub, while inflate() returns the new view.
   */
  @NonNull
  public final ViewStub viewStubCreateDir;

  private MainActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView aivLogo, @NonNull ConstraintLayout clBottom,
      @NonNull ConstraintLayout clMask, @NonNull RelativeLayout main,
      @NonNull ImageView mainCenterIm, @NonNull RelativeLayout mainFind,
      @NonNull FrameLayout mainFl, @NonNull RelativeLayout mainFolder,
      @NonNull ImageView mainIv, @NonNull ImageView mainIvFind,
      @NonNull ImageView mainIvFolder, @NonNull ImageView mainIvMine,
      @NonNull RelativeLayout mainLayout, @NonNull RelativeLayout mainMine,
      @NonNull TextView mainTv, @NonNull TextView mainTvFind,
      @NonNull TextView mainTvFolder, @NonNull TextView mainTvMine,
      @NonNull ViewStub viewStubCreateDir) {
    this.rootView = rootView;
    this.aivLogo = aivLogo;
    this.clBottom = clBottom;
    this.clMask = clMask;
    this.main = main;
    this.mainCenterIm = mainCenterIm;
    this.mainFind = mainFind;
    this.mainFl = mainFl;
    this.mainFolder = mainFolder;
    this.mainIv = mainIv;
    this.mainIvFind = mainIvFind;
    this.mainIvFolder = mainIvFolder;
    this.mainIvMine = mainIvMine;
    this.mainLayout = mainLayout;
    this.mainMine = mainMine;
    this.mainTv = mainTv;
    this.mainTvFind = mainTvFind;
    this.mainTvFolder = mainTvFolder;
    this.mainTvMine = mainTvMine;
    this.viewStubCreateDir = viewStubCreateDir;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Example: inflate(inflater, container, true) inflates against container for LayoutParams,
    // adds the RelativeLayout root to container, then binds. With (inflater, null, false) it only
    // binds the unattached root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    // Eighteen lookups, each gated by a null check; reaching the constructor means all eighteen
    // were non-null.
    missingId: {
      id = R.id.aiv_logo;
      AppCompatImageView aivLogo = rootView.findViewById(id);
      if (aivLogo == null) {
        break missingId;
      }

      id = R.id.cl_bottom;
      ConstraintLayout clBottom = rootView.findViewById(id);
      if (clBottom == null) {
        break missingId;
      }

      id = R.id.cl_mask;
      ConstraintLayout clMask = rootView.findViewById(id);
      if (clMask == null) {
        break missingId;
      }

      id = R.id.main;
      RelativeLayout main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.main_center_im;
      ImageView mainCenterIm = rootView.findViewById(id);
      if (mainCenterIm == null) {
        break missingId;
      }

      id = R.id.main_find;
      RelativeLayout mainFind = rootView.findViewById(id);
      if (mainFind == null) {
        break missingId;
      }

      id = R.id.main_fl;
      FrameLayout mainFl = rootView.findViewById(id);
      if (mainFl == null) {
        break missingId;
      }

      id = R.id.main_folder;
      RelativeLayout mainFolder = rootView.findViewById(id);
      if (mainFolder == null) {
        break missingId;
      }

      id = R.id.main_iv;
      ImageView mainIv = rootView.findViewById(id);
      if (mainIv == null) {
        break missingId;
      }

      id = R.id.main_iv_find;
      ImageView mainIvFind = rootView.findViewById(id);
      if (mainIvFind == null) {
        break missingId;
      }

      id = R.id.main_iv_folder;
      ImageView mainIvFolder = rootView.findViewById(id);
      if (mainIvFolder == null) {
        break missingId;
      }

      id = R.id.main_iv_mine;
      ImageView mainIvMine = rootView.findViewById(id);
      if (mainIvMine == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so it leaves id unchanged and cannot trigger
      // the break. A root that is not a RelativeLayout throws ClassCastException here, before the
      // remaining lookups run.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.main_mine;
      RelativeLayout mainMine = rootView.findViewById(id);
      if (mainMine == null) {
        break missingId;
      }

      id = R.id.main_tv;
      TextView mainTv = rootView.findViewById(id);
      if (mainTv == null) {
        break missingId;
      }

      id = R.id.main_tv_find;
      TextView mainTvFind = rootView.findViewById(id);
      if (mainTvFind == null) {
        break missingId;
      }

      id = R.id.main_tv_folder;
      TextView mainTvFolder = rootView.findViewById(id);
      if (mainTvFolder == null) {
        break missingId;
      }

      id = R.id.main_tv_mine;
      TextView mainTvMine = rootView.findViewById(id);
      if (mainTvMine == null) {
        break missingId;
      }

      id = R.id.view_stub_create_dir;
      // Bind before the stub is inflated. Once ViewStub.inflate() runs, the stub is removed from
      // its parent, so this lookup no longer finds the stub.
      ViewStub viewStubCreateDir = rootView.findViewById(id);
      if (viewStubCreateDir == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list exactly. Many parameters share
      // a type (ImageView, TextView, RelativeLayout), so a swap still compiles and binds fields to
      // the wrong views.
      return new MainActivityBinding((RelativeLayout) rootView, aivLogo, clBottom, clMask, main,
          mainCenterIm, mainFind, mainFl, mainFolder, mainIv, mainIvFind, mainIvFolder, mainIvMine,
          mainLayout, mainMine, mainTv, mainTvFind, mainTvFolder, mainTvMine, viewStubCreateDir);
    }
    // Example: if main_tv_find were missing, id holds R.id.main_tv_find at the break, and the
    // message ends with that id's full package:id/main_tv_find name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
