/*
 * Holds typed references to the views of the album details list screen, so callers reach them
 * through fields instead of doing their own lookups. Callers either use one of the two inflate
 * methods, both of which end in bind, or pass an already inflated root straight to bind. bind
 * resolves twelve ids in a fixed order, nests a ViewBoxListEmptyBinding for the empty-state block,
 * and only then builds the instance, so a returned object has every field set. A layout lacking
 * any of those ids makes bind throw instead of returning a partial binding.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The constructor is private, so instances come only from bind, and each final field is set once
 * there.
 */
public final class ActivityAlbumDetailsListBinding implements ViewBinding {
  /**
   * Root of the layout and the value of getRoot; bind casts the passed view to ConstraintLayout,
   * so a root of another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to aiv_back; here and below the field names differ from the layout ids, while the
   * constructor parameters keep the id-based names.
   */
  @NonNull
  public final AppCompatImageView backImage;

  @NonNull
  public final AppCompatTextView albumSelectText;

  @NonNull
  public final AppCompatTextView cancelAllText;

  @NonNull
  public final AppCompatTextView cancelSelectText;

  @NonNull
  public final AppCompatTextView placeholderText;

  @NonNull
  public final AppCompatTextView selectAllText;

  /**
   * A nested binding rather than a view; its own root is the view found under cl_empty.
   */
  @NonNull
  public final ViewBoxListEmptyBinding emptyLayout;

  /**
   * Bound to mask_black.
   */
  @NonNull
  public final View maskView;

  @NonNull
  public final MaterialProgressBar loadingProgress;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Bound to swipe_refresh_layout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final View toolbarView;

  private ActivityAlbumDetailsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView aivBack, @NonNull AppCompatTextView atvAlbumSelect,
      @NonNull AppCompatTextView atvCancelAll, @NonNull AppCompatTextView atvCancelSelect,
      @NonNull AppCompatTextView atvPlaceholder, @NonNull AppCompatTextView atvSelectAll,
      @NonNull ViewBoxListEmptyBinding clEmpty, @NonNull View maskBlack,
      @NonNull MaterialProgressBar mpbLoading, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull View viewToolbar) {
    this.rootView = rootView;
    this.backImage = aivBack;
    this.albumSelectText = atvAlbumSelect;
    this.cancelAllText = atvCancelAll;
    this.cancelSelectText = atvCancelSelect;
    this.placeholderText = atvPlaceholder;
    this.selectAllText = atvSelectAll;
    this.emptyLayout = clEmpty;
    this.maskView = maskBlack;
    this.loadingProgress = mpbLoading;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefreshLayout;
    this.toolbarView = viewToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlbumDetailsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlbumDetailsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false even when a parent is given means the parent only supplies layout params; with
    // true the inflater would return the parent, and bind would search the wrong root.
    View root = inflater.inflate(R.layout.activity_album_details_list, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlbumDetailsListBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    // A break skips the return at the end of this block and lands on the throw below; id still
    // names the failed lookup because it is reassigned just before each findViewById.
    missingId: {
      // findViewById checks the root itself and then its descendants; if an id occurs twice, the
      // first match found is the one bound.
      id = R.id.aiv_back;
      AppCompatImageView aivBack = rootView.findViewById(id);
      if (aivBack == null) {
        break missingId;
      }

      id = R.id.atv_album_select;
      AppCompatTextView atvAlbumSelect = rootView.findViewById(id);
      if (atvAlbumSelect == null) {
        break missingId;
      }

      id = R.id.atv_cancel_all;
      AppCompatTextView atvCancelAll = rootView.findViewById(id);
      if (atvCancelAll == null) {
        break missingId;
      }

      id = R.id.atv_cancel_select;
      AppCompatTextView atvCancelSelect = rootView.findViewById(id);
      if (atvCancelSelect == null) {
        break missingId;
      }

      id = R.id.atv_placeholder;
      AppCompatTextView atvPlaceholder = rootView.findViewById(id);
      if (atvPlaceholder == null) {
        break missingId;
      }

      id = R.id.atv_select_all;
      AppCompatTextView atvSelectAll = rootView.findViewById(id);
      if (atvSelectAll == null) {
        break missingId;
      }

      id = R.id.cl_empty;
      View clEmpty = rootView.findViewById(id);
      if (clEmpty == null) {
        break missingId;
      }
      // The views inside cl_empty are bound through ViewBoxListEmptyBinding. That bind runs before
      // mask_black is looked up, so any failure inside it surfaces ahead of the remaining views.
      ViewBoxListEmptyBinding binding_clEmpty = ViewBoxListEmptyBinding.bind(clEmpty);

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

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.view_toolbar;
      View viewToolbar = rootView.findViewById(id);
      if (viewToolbar == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the root cast happens after the id checks,
      // so a missing id is reported before a wrong root type.
      return new ActivityAlbumDetailsListBinding((ConstraintLayout) rootView, aivBack,
          atvAlbumSelect, atvCancelAll, atvCancelSelect, atvPlaceholder, atvSelectAll,
          binding_clEmpty, maskBlack, mpbLoading, recyclerView, swipeRefreshLayout, viewToolbar);
    }
    // Example: if mpb_loading is absent, the first eight lookups and the nested bind pass, id
    // holds R.id.mpb_loading, and the message ends in its package:id/mpb_loading name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
