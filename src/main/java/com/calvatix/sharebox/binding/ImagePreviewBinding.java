/*
 * Binds the jcrc_activity_image_preview layout: two included sub-layouts, each wrapped in its own
 * binding object, plus a mask view, a RecyclerView and a ViewPager under a ConstraintLayout root.
 * bind checks each id in turn and passes an included subtree to that binding's own bind right
 * after finding it, so nested bindings are built while the outer lookups are still in progress.
 * The root is exposed twice, through getRoot and through the public root field, and both refer to
 * the same view.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvatix.sharebox.R;

/**
 * A view binding object for the {@code jcrc_activity_image_preview.xml} layout file.
 * <p>
 * To create a new instance of this class, use one of the factory methods ({@link #inflate(LayoutInflater)},
 * {@link #inflate(LayoutInflater, ViewGroup, boolean)}),
 * or {@link #bind(View)}.
 */
public final class ImagePreviewBinding implements androidx.viewbinding.ViewBinding {

  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  /**
   * A binding, not a view: the loading sub-layout's children are reached through this object,
   * whose container is the view found under cl_loading.
   */
  @androidx.annotation.NonNull
  public final ViewLoadingBinding clLoading;

  /**
   * Wraps the view found under ll_title; its children are reached through this binding.
   */
  @androidx.annotation.NonNull
  public final TitleBarBinding2 llTitle;

  /**
   * Plain View type, so only the View API is available on it without a cast.
   */
  @androidx.annotation.NonNull
  public final View maskBlack;

  /**
   * Same object as rootView, exposed as a public field in addition to getRoot.
   */
  @androidx.annotation.NonNull
  public final ConstraintLayout root;

  @androidx.annotation.NonNull
  public final RecyclerView rvGallery;

  @androidx.annotation.NonNull
  public final ViewPager vpImageBrowse;

  private ImagePreviewBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull ViewLoadingBinding clLoading,
      @androidx.annotation.NonNull TitleBarBinding2 llTitle, @androidx.annotation.NonNull View maskBlack,
      @androidx.annotation.NonNull ConstraintLayout root, @androidx.annotation.NonNull RecyclerView rvGallery,
      @androidx.annotation.NonNull ViewPager vpImageBrowse) {
    this.rootView = rootView;
    this.clLoading = clLoading;
    this.llTitle = llTitle;
    this.maskBlack = maskBlack;
    this.root = root;
    this.rvGallery = rvGallery;
    this.vpImageBrowse = vpImageBrowse;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ImagePreviewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ImagePreviewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching, if asked for, happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.jcrc_activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ImagePreviewBinding bind(@androidx.annotation.NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.cl_loading;
      View clLoading = rootView.findViewById(id);
      if (clLoading == null) {
        break missingId;
      }
      // The nested bind runs as soon as cl_loading is found, before ll_title and any later ids are
      // checked.
      ViewLoadingBinding binding_clLoading = ViewLoadingBinding.bind(clLoading);

      id = R.id.ll_title;
      View llTitle = rootView.findViewById(id);
      if (llTitle == null) {
        break missingId;
      }
      TitleBarBinding2 binding_llTitle = TitleBarBinding2.bind(llTitle);

      id = R.id.mask_black;
      View maskBlack = rootView.findViewById(id);
      if (maskBlack == null) {
        break missingId;
      }

      // The cast sits in the middle of the sequence: a root that is not a ConstraintLayout throws
      // ClassCastException here, before rv_gallery and vp_image_browse are looked up, even if one
      // of them is missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.rv_gallery;
      RecyclerView rvGallery = rootView.findViewById(id);
      if (rvGallery == null) {
        break missingId;
      }

      id = R.id.vp_image_browse;
      ViewPager vpImageBrowse = rootView.findViewById(id);
      if (vpImageBrowse == null) {
        break missingId;
      }

      // rootView fills both the private rootView and the public root field, so getRoot() == root
      // holds for every instance.
      return new ImagePreviewBinding((ConstraintLayout) rootView, binding_clLoading,
          binding_llTitle, maskBlack, root, rvGallery, vpImageBrowse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
