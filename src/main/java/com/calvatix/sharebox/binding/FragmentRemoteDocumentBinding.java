/*
 * Holds typed references to the fragment_remote_document layout: a title bar with back and sort
 * controls, a title image and text, a loading progress bar, a swipe-to-refresh container around a
 * RecyclerView, and an included document type tab. bind finds the nine plain views by id, then
 * wraps the tab's root with DocumentTypeTabBinding.bind, so this object nests a second binding.
 * Both inflate methods funnel into bind. The root must be a LinearLayout.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class FragmentRemoteDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatImageView, so the view found under aiv_sun_dir_title must be of that type or
   * a subclass.
   */
  @NonNull
  public final AppCompatImageView sunDirTitleImage;

  @NonNull
  public final RelativeLayout backButton;

  @NonNull
  public final ImageView sortButton;

  @NonNull
  public final MaterialProgressBar loadingBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final RelativeLayout titleButtonLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Nested binding for the included tab layout. Its views are reached through this object, not
   * through fields of this class.
   */
  @NonNull
  public final DocumentTypeTabBinding docTab;

  private FragmentRemoteDocumentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView aivSunDirTitle, @NonNull RelativeLayout buttonBack,
      @NonNull ImageView ivButtonSort, @NonNull MaterialProgressBar mpbLoading,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout rlTitle,
      @NonNull RelativeLayout rlTitleButton, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView tvTitle, @NonNull DocumentTypeTabBinding viewDocTab) {
    this.rootView = rootView;
    this.sunDirTitleImage = aivSunDirTitle;
    this.backButton = buttonBack;
    this.sortButton = ivButtonSort;
    this.loadingBar = mpbLoading;
    this.recyclerView = recyclerView;
    this.titleLayout = rlTitle;
    this.titleButtonLayout = rlTitleButton;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleText = tvTitle;
    this.docTab = viewDocTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoteDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemoteDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false gives the root the parent's layout params.
    // Attaching then happens only when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_remote_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteDocumentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // The nine direct lookups run first, in this order, and the nested tab binding is built last.
    // A missing rl_title is reported even if view_doc_tab is also absent.
    missingId: {
      id = R.id.aiv_sun_dir_title;
      AppCompatImageView aivSunDirTitle = rootView.findViewById(id);
      if (aivSunDirTitle == null) {
        break missingId;
      }

      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.iv_button_sort;
      ImageView ivButtonSort = rootView.findViewById(id);
      if (ivButtonSort == null) {
        break missingId;
      }

      id = R.id.mpb_loading;
      MaterialProgressBar mpbLoading = rootView.findViewById(id);
      if (mpbLoading == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout rlTitle = rootView.findViewById(id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.rl_title_button;
      RelativeLayout rlTitleButton = rootView.findViewById(id);
      if (rlTitleButton == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_doc_tab;
      // Found as a plain View because only its id is needed here. The included layout's own
      // children are checked by the nested bind.
      View viewDocTab = rootView.findViewById(id);
      if (viewDocTab == null) {
        break missingId;
      }
      // Any exception thrown by DocumentTypeTabBinding.bind passes straight out of this method,
      // because nothing here catches it. A null view_doc_tab is already reported above under its
      // own id.
      DocumentTypeTabBinding docTab = DocumentTypeTabBinding.bind(viewDocTab);

      // The cast throws a ClassCastException if the layout's root is not a LinearLayout, even when
      // every child was found.
      return new FragmentRemoteDocumentBinding((LinearLayout) rootView, aivSunDirTitle, buttonBack,
          ivButtonSort, mpbLoading, recyclerView, rlTitle, rlTitleButton, swipeRefreshLayout,
          tvTitle, docTab);
    }
    // id holds the last lookup tried, which is the one that returned null, so the message names
    // exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
