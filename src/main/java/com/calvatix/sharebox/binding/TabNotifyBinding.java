/*
 * Binds the fragment_tab_notify layout under a ConstraintLayout root: three RelativeLayout and
 * image pairs, a title text view, and two views typed only as View. Either inflate overload builds
 * the tree and passes it to bind, which looks up nine ids in turn from the root and stops at the
 * first one not found. When every id is found, the private constructor stores the references in
 * final fields, so the instance reflects one view tree and is never updated afterwards.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;

/**
 * A view binding object for the {@code fragment_tab_notify.xml} layout file.
 * <p>
 * To create a new instance of this class, use one of the factory methods ({@link #inflate(LayoutInflater)},
 * {@link #inflate(LayoutInflater, ViewGroup, boolean)}),
 * or {@link #bind(View)}.
 */
public final class TabNotifyBinding implements androidx.viewbinding.ViewBinding {

  /**
   * The view given to bind; getRoot returns it as a ConstraintLayout.
   */
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  /**
   * Each image view is bound independently of its RelativeLayout, for example aivNew and rlNew;
   * bind does not check that an image sits inside its RelativeLayout.
   */
  @androidx.annotation.NonNull
  public final AppCompatImageView aivNew;

  @androidx.annotation.NonNull
  public final AppCompatImageView aivNotify;

  @androidx.annotation.NonNull
  public final AppCompatImageView aivWx;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvTitle;

  /**
   * Plain View, like titleView, so only the View API is available on it without a cast.
   */
  @androidx.annotation.NonNull
  public final View maskBlack;

  /**
   * The three RelativeLayouts are looked up after all the image views and the mask, so a missing
   * rl_new is reported only if aiv_new, aiv_notify, aiv_wx, atv_title and mask_black were all
   * found.
   */
  @androidx.annotation.NonNull
  public final RelativeLayout rlNew;

  @androidx.annotation.NonNull
  public final RelativeLayout rlNotify;

  @androidx.annotation.NonNull
  public final RelativeLayout rlWx;

  /**
   * Typed as plain View, so bind accepts any view class under the title_view id.
   */
  @androidx.annotation.NonNull
  public final View titleView;

  /**
   * Private; every caller goes through bind, which supplies non-null views in this parameter
   * order.
   */
  private TabNotifyBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull AppCompatImageView aivNew,
      @androidx.annotation.NonNull AppCompatImageView aivNotify,
      @androidx.annotation.NonNull AppCompatImageView aivWx,
      @androidx.annotation.NonNull AppCompatTextView atvTitle, @androidx.annotation.NonNull View maskBlack,
      @androidx.annotation.NonNull RelativeLayout rlNew, @androidx.annotation.NonNull RelativeLayout rlNotify,
      @androidx.annotation.NonNull RelativeLayout rlWx, @androidx.annotation.NonNull View titleView) {
    this.rootView = rootView;
    this.aivNew = aivNew;
    this.aivNotify = aivNotify;
    this.aivWx = aivWx;
    this.atvTitle = atvTitle;
    this.maskBlack = maskBlack;
    this.rlNew = rlNew;
    this.rlNotify = rlNotify;
    this.rlWx = rlWx;
    this.titleView = titleView;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static TabNotifyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static TabNotifyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the root's layout params; when attachToParent is true,
    // addView below attaches the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tab_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static TabNotifyBinding bind(@androidx.annotation.NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      // With both aiv_new and title_view missing, the first break fires here, so only aiv_new is
      // reported and the other eight ids are never looked up.
      id = R.id.aiv_new;
      AppCompatImageView aivNew = rootView.findViewById(id);
      if (aivNew == null) {
        break missingId;
      }

      id = R.id.aiv_notify;
      AppCompatImageView aivNotify = rootView.findViewById(id);
      if (aivNotify == null) {
        break missingId;
      }

      id = R.id.aiv_wx;
      AppCompatImageView aivWx = rootView.findViewById(id);
      if (aivWx == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView atvTitle = rootView.findViewById(id);
      if (atvTitle == null) {
        break missingId;
      }

      id = R.id.mask_black;
      View maskBlack = rootView.findViewById(id);
      if (maskBlack == null) {
        break missingId;
      }

      id = R.id.rl_new;
      RelativeLayout rlNew = rootView.findViewById(id);
      if (rlNew == null) {
        break missingId;
      }

      id = R.id.rl_notify;
      RelativeLayout rlNotify = rootView.findViewById(id);
      if (rlNotify == null) {
        break missingId;
      }

      id = R.id.rl_wx;
      RelativeLayout rlWx = rootView.findViewById(id);
      if (rlWx == null) {
        break missingId;
      }

      // Checked last, so it is reported only when the eight earlier lookups all succeeded.
      id = R.id.title_view;
      View titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast only after all nine lookups have passed; any other root type throws
      // ClassCastException rather than the missing-view error.
      return new TabNotifyBinding((ConstraintLayout) rootView, aivNew, aivNotify, aivWx, atvTitle,
          maskBlack, rlNew, rlNotify, rlWx, titleView);
    }
    // id still holds the failed lookup, so the message names it, e.g.
    // "com.calvatix.sharebox:id/aiv_new".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a caller catching that type also catches this
    // missing-view case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
