/*
 * Holds typed references to the views of the activity_downloaded layout, so callers avoid repeated
 * findViewById calls. A caller can inflate the layout through either inflate overload, which
 * passes the new root to bind. A caller can also pass an already inflated root straight to bind.
 * bind looks up fifteen views in a fixed order and stops at the first one it cannot find, throwing
 * an exception that names it. Only when all fifteen are found does it build the instance, whose
 * final fields are set once in the private constructor.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ActivityDownloadedBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to ConstraintLayout, so a root of any
   * other type fails with a ClassCastException, and only after all fifteen lookups have passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout buttonBackView;

  @NonNull
  public final ImageView buttonBackImgView;

  @NonNull
  public final TextView buttonBackTextView;

  @NonNull
  public final RelativeLayout buttonSelectAllView;

  @NonNull
  public final RelativeLayout buttonSelectCancelView;

  @NonNull
  public final TextView buttonSelectTextView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final View maskView;

  @NonNull
  public final MaterialProgressBar loadingView;

  @NonNull
  public final RecyclerView catalogView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final TextView freeSizeView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView totalSizeView;

  /**
   * Private, so instances come only from bind, which passes in views it has already checked for
   * null; each argument is stored unchanged in its field.
   */
  private ActivityDownloadedBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout buttonBackView, @NonNull ImageView buttonBackImgView,
      @NonNull TextView buttonBackTextView, @NonNull RelativeLayout buttonSelectAllView,
      @NonNull RelativeLayout buttonSelectCancelView, @NonNull TextView buttonSelectTextView,
      @NonNull LinearLayout bottomLayout, @NonNull View maskView,
      @NonNull MaterialProgressBar loadingView, @NonNull RecyclerView catalogView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RelativeLayout titleLayout,
      @NonNull TextView freeSizeView, @NonNull TextView titleTextView,
      @NonNull TextView totalSizeView) {
    this.rootView = rootView;
    this.buttonBackView = buttonBackView;
    this.buttonBackImgView = buttonBackImgView;
    this.buttonBackTextView = buttonBackTextView;
    this.buttonSelectAllView = buttonSelectAllView;
    this.buttonSelectCancelView = buttonSelectCancelView;
    this.buttonSelectTextView = buttonSelectTextView;
    this.bottomLayout = bottomLayout;
    this.maskView = maskView;
    this.loadingView = loadingView;
    this.catalogView = catalogView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleLayout = titleLayout;
    this.freeSizeView = freeSizeView;
    this.titleTextView = titleTextView;
    this.totalSizeView = totalSizeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached nowhere; the caller must place it itself.
   */
  @NonNull
  public static ActivityDownloadedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because addView is called on it.
   */
  @NonNull
  public static ActivityDownloadedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false keeps the inflater from attaching, so the returned view is the inflated root
    // itself rather than the parent, which is what bind must receive.
    View root = inflater.inflate(R.layout.activity_downloaded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that already holds this layout. Each lookup searches rootView and its
   * descendants in a fixed order, so when several views are missing only the first is reported.
   * Example: if tv_free_size were absent, the twelve earlier lookups succeed and id is left at
   * tv_free_size. The break then skips the remaining lookups and the constructor, and the
   * exception names that id.
   */
  @NonNull
  public static ActivityDownloadedBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the throw below;
    // the block ends normally only through that return.
    missingId: {
      id = R.id.button_back;
      RelativeLayout buttonBackView = rootView.findViewById(id);
      if (buttonBackView == null) {
        break missingId;
      }

      id = R.id.button_back_img;
      ImageView buttonBackImgView = rootView.findViewById(id);
      if (buttonBackImgView == null) {
        break missingId;
      }

      id = R.id.button_back_text;
      TextView buttonBackTextView = rootView.findViewById(id);
      if (buttonBackTextView == null) {
        break missingId;
      }

      id = R.id.button_select_all;
      RelativeLayout buttonSelectAllView = rootView.findViewById(id);
      if (buttonSelectAllView == null) {
        break missingId;
      }

      id = R.id.button_select_cancel;
      RelativeLayout buttonSelectCancelView = rootView.findViewById(id);
      if (buttonSelectCancelView == null) {
        break missingId;
      }

      id = R.id.button_select_text;
      TextView buttonSelectTextView = rootView.findViewById(id);
      if (buttonSelectTextView == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.mask_black;
      View maskView = rootView.findViewById(id);
      if (maskView == null) {
        break missingId;
      }

      id = R.id.mpb_loading;
      MaterialProgressBar loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.rv_catalog;
      RecyclerView catalogView = rootView.findViewById(id);
      if (catalogView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title_view;
      RelativeLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tv_free_size;
      TextView freeSizeView = rootView.findViewById(id);
      if (freeSizeView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.tv_total_size;
      TextView totalSizeView = rootView.findViewById(id);
      if (totalSizeView == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null views; the cast is the only check
      // on the root's own type.
      return new ActivityDownloadedBinding((ConstraintLayout) rootView, buttonBackView,
          buttonBackImgView, buttonBackTextView, buttonSelectAllView, buttonSelectCancelView,
          buttonSelectTextView, bottomLayout, maskView, loadingView, catalogView, swipeRefreshLayout,
          titleLayout, freeSizeView, titleTextView, totalSizeView);
    }
    // id still holds the lookup that failed, and getResourceName turns that number into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull promise on bind's result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
