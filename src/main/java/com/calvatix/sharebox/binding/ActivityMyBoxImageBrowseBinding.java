/*
 * Holds the image-browse screen's views: a title bar wrapped in its own binding, a mask view, the
 * pager and the root. bind finds the title container first and hands it to
 * ViewBrowseTitleWhiteBinding.bind before the mask and pager are looked up, then builds the
 * object. A missing id raises NullPointerException naming it, and the inflate methods load the
 * layout before running bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.calvatix.sharebox.R;

public final class ActivityMyBoxImageBrowseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewBrowseTitleWhiteBinding titleBar;

  @NonNull
  public final View maskView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ViewPager imageBrowsePager;

  private ActivityMyBoxImageBrowseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewBrowseTitleWhiteBinding clTitle,
      @NonNull View maskBlack, @NonNull ConstraintLayout root,
      @NonNull ViewPager vpImageBrowse) {
    this.rootView = rootView;
    this.titleBar = clTitle;
    this.maskView = maskBlack;
    // rootLayout and rootView are the same object, since bind passes the cast root for both.
    this.rootLayout = root;
    this.imageBrowsePager = vpImageBrowse;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyBoxImageBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyBoxImageBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent; the root is attached only after inflation
    // and is bound after that.
    View root = inflater.inflate(R.layout.activity_my_box_image_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyBoxImageBrowseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.cl_title;
      View clTitle = rootView.findViewById(id);
      if (clTitle == null) {
        break missingId;
      }
      // The title container is wrapped as soon as it is found, before the remaining lookups run.
      ViewBrowseTitleWhiteBinding titleBar = ViewBrowseTitleWhiteBinding.bind(clTitle);

      id = R.id.mask_black;
      View maskBlack = rootView.findViewById(id);
      if (maskBlack == null) {
        break missingId;
      }

      // The root is cast before the pager lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when vp_image_browse would also be missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.vp_image_browse;
      ViewPager vpImageBrowse = rootView.findViewById(id);
      if (vpImageBrowse == null) {
        break missingId;
      }

      return new ActivityMyBoxImageBrowseBinding(root, titleBar, maskBlack,
          root, vpImageBrowse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
