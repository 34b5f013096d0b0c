/*
 * Wraps the views of one inflated screen layout so callers can reach each child through a typed
 * field instead of repeated ID lookups. Either inflate method loads the layout and passes its root
 * to bind, which finds twelve child views by ID in a fixed order and hands them to the private
 * constructor. One of them, the document tab, is wrapped in its own nested binding. If any lookup
 * fails, bind stops at that view and throws, naming the missing ID, so no binding ever holds a
 * null field.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * A view binding for the layout {@code fragment_file_doc_exhibition}.
 */
public final class FileDocExhibitionBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the supplied root to that class; getRoot returns this
   * same instance.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout buttonAll;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final ImageView ivButtonSearch;

  @NonNull
  public final ImageView ivButtonSort;

  @NonNull
  public final MaterialProgressBar mpbLoading;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final AppCompatTextView tvButtonAll;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Holds a nested binding built by DocumentTypeTabBinding.bind from the view found under
   * view_doc_tab, rather than the raw view.
   */
  @NonNull
  public final DocumentTypeTabBinding viewDocTab;

  /**
   * Holds the stub as found at bind time; inflating the stub replaces it in the hierarchy, so this
   * field keeps pointing at the stub, not at what it inflates.
   */
  @NonNull
  public final ViewStub viewStubSearch;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed
   * bind's null checks.
   */
  private FileDocExhibitionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonAll, @NonNull RelativeLayout buttonBack,
      @NonNull ImageView ivButtonSearch, @NonNull ImageView ivButtonSort,
      @NonNull MaterialProgressBar mpbLoading, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout rlTitle, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull AppCompatTextView tvButtonAll, @NonNull AppCompatTextView tvTitle,
      @NonNull DocumentTypeTabBinding viewDocTab, @NonNull ViewStub viewStubSearch) {
    this.rootView = rootView;
    this.buttonAll = buttonAll;
    this.buttonBack = buttonBack;
    this.ivButtonSearch = ivButtonSearch;
    this.ivButtonSort = ivButtonSort;
    this.mpbLoading = mpbLoading;
    this.recyclerView = recyclerView;
    this.rlTitle = rlTitle;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvButtonAll = tvButtonAll;
    this.tvTitle = tvTitle;
    this.viewDocTab = viewDocTab;
    this.viewStubSearch = viewStubSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileDocExhibitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileDocExhibitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent with attach set to false lets the inflater create layout params suited to
    // that parent while still returning the layout's own root instead of the parent.
    View root = inflater.inflate(R.layout.fragment_file_doc_exhibition, parent, false);
    // Attaching here keeps the returned root as the layout root; the parent must be non-null in
    // this case, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileDocExhibitionBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the throw below.
    missingId: {
      id = R.id.button_all;
      RelativeLayout buttonAll = rootView.findViewById(id);
      if (buttonAll == null) {
        break missingId;
      }

      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.iv_button_search;
      ImageView ivButtonSearch = rootView.findViewById(id);
      if (ivButtonSearch == null) {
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

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_button_all;
      AppCompatTextView tvButtonAll = rootView.findViewById(id);
      if (tvButtonAll == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_doc_tab;
      // The included tab layout is found as a plain View first, then bound separately, so a
      // missing include is reported like any other missing view.
      View viewDocTab = rootView.findViewById(id);
      if (viewDocTab == null) {
        break missingId;
      }
      DocumentTypeTabBinding binding_viewDocTab = DocumentTypeTabBinding.bind(viewDocTab);

      id = R.id.view_stub_search;
      ViewStub viewStubSearch = rootView.findViewById(id);
      if (viewStubSearch == null) {
        break missingId;
      }

      // The root must really be a LinearLayout, or this cast throws a ClassCastException after all
      // lookups have succeeded.
      return new FileDocExhibitionBinding((LinearLayout) rootView, buttonAll, buttonBack,
          ivButtonSearch, ivButtonSort, mpbLoading, recyclerView, rlTitle, swipeRefreshLayout,
          tvButtonAll, tvTitle, binding_viewDocTab, viewStubSearch);
    }
    // The id variable still holds the lookup that failed, so the message names the first missing
    // view in lookup order, for example "Missing required view with ID: ...:id/view_doc_tab".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
