/*
 * Gives typed access to the twelve named views of the favorites screen layout, so callers skip
 * repeated lookups. An instance comes from an inflate method or from bind. The inflate methods
 * inflate the layout and pass its root to bind, while bind can also be called on a hierarchy that
 * is already inflated. bind finds every view by ID and then either builds the instance or throws,
 * naming the first ID it could not find. All fields are final and are set once by the private
 * constructor, so a binding never refers to a different view later.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ActivityFavoriteBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reachable only through getRoot. It is typed as ConstraintLayout
   * because bind casts the root view to that type before building the instance.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final ImageView buttonBackImg;

  @NonNull
  public final RelativeLayout buttonSelectAll;

  @NonNull
  public final RelativeLayout buttonSelectCancel;

  @NonNull
  public final TextView buttonSelectText;

  @NonNull
  public final View mask;

  @NonNull
  public final View maskBlack;

  @NonNull
  public final MaterialProgressBar mpbLoading;

  @NonNull
  public final RecyclerView rvCatalog;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RelativeLayout titleView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument for null.
   */
  private ActivityFavoriteBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout buttonBack, @NonNull ImageView buttonBackImg,
      @NonNull RelativeLayout buttonSelectAll, @NonNull RelativeLayout buttonSelectCancel,
      @NonNull TextView buttonSelectText, @NonNull View mask, @NonNull View maskBlack,
      @NonNull MaterialProgressBar mpbLoading, @NonNull RecyclerView rvCatalog,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RelativeLayout titleView,
      @NonNull TextView tvTitle) {
    this.root = rootView;
    this.buttonBack = buttonBack;
    this.buttonBackImg = buttonBackImg;
    this.buttonSelectAll = buttonSelectAll;
    this.buttonSelectCancel = buttonSelectCancel;
    this.buttonSelectText = buttonSelectText;
    this.mask = mask;
    this.maskBlack = maskBlack;
    this.mpbLoading = mpbLoading;
    this.rvCatalog = rvCatalog;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleView = titleView;
    this.tvTitle = tvTitle;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root view gets no container-specific layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that suit
    // parent. It still returns the layout's own root, not parent.
    View root = inflater.inflate(R.layout.activity_favorite, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true, parent must be
    // non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFavoriteBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so after a break it still names the view that was
    // missing.
    int id;
    // A null lookup breaks out of this labeled block, skips the constructor and falls through to
    // the exception below. Lookups run in field order, so only the first missing ID is reported,
    // even when several are absent.
    missingId: {
      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_back_img;
      ImageView buttonBackImg = rootView.findViewById(id);
      if (buttonBackImg == null) {
        break missingId;
      }

      id = R.id.button_select_all;
      RelativeLayout buttonSelectAll = rootView.findViewById(id);
      if (buttonSelectAll == null) {
        break missingId;
      }

      id = R.id.button_select_cancel;
      RelativeLayout buttonSelectCancel = rootView.findViewById(id);
      if (buttonSelectCancel == null) {
        break missingId;
      }

      id = R.id.button_select_text;
      TextView buttonSelectText = rootView.findViewById(id);
      if (buttonSelectText == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = rootView.findViewById(id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.mask_black;
      View maskBlack = rootView.findViewById(id);
      if (maskBlack == null) {
        break missingId;
      }

      id = R.id.mpb_loading;
      MaterialProgressBar mpbLoading = rootView.findViewById(id);
      if (mpbLoading == null) {
        break missingId;
      }

      id = R.id.rv_catalog;
      RecyclerView rvCatalog = rootView.findViewById(id);
      if (rvCatalog == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title_view;
      RelativeLayout titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the hierarchy passed to bind is not a
      // ConstraintLayout.
      return new ActivityFavoriteBinding((ConstraintLayout) rootView, buttonBack, buttonBackImg,
          buttonSelectAll, buttonSelectCancel, buttonSelectText, mask, maskBlack, mpbLoading,
          rvCatalog, swipeRefreshLayout, titleView, tvTitle);
    }
    // Turns the numeric ID into its resource name for the message. For example, if button_back is
    // found but button_back_img is not, id still equals R.id.button_back_img, and the message ends
    // with that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
