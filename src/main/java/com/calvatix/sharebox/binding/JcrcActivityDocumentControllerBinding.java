/*
 * Holds typed references to the jcrc_activity_document_controller layout: a loading overlay, a
 * controller panel with a scroll panel, a file name text, a refresh control, a title bar, a mask
 * view and zoom in and zoom out controls. bind walks the ids in a fixed order. For the loading
 * overlay and the title bar it finds each included root and wraps it in its own binding,
 * ViewLoadingBinding and TitleViewBinding. The inflate methods both end in bind, and the root must
 * be a ConstraintLayout.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.jcrc.ui.widgets.JcrcDocControllerPanelView;
import com.calvatix.sharebox.R;

public final class JcrcActivityDocumentControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding whose root is the view found under cl_loading. Its image is reached as
   * loadingLayout.ivLoading.
   */
  @NonNull
  public final ViewLoadingBinding loadingLayout;

  @NonNull
  public final JcrcDocControllerPanelView controllerPanelView;

  /**
   * Kept as a plain View, and mask_black below is too, so callers get only View methods on these
   * two without casting.
   */
  @NonNull
  public final View controllerScrollPanel;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final ImageView refreshButton;

  @NonNull
  public final TitleViewBinding titleBar;

  @NonNull
  public final View maskView;

  @NonNull
  public final ImageView zoomInButton;

  @NonNull
  public final ImageView zoomOutButton;

  private JcrcActivityDocumentControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewLoadingBinding clLoading,
      @NonNull JcrcDocControllerPanelView documentControllerPanelView,
      @NonNull View documentControllerScrollPanel, @NonNull TextView fileName,
      @NonNull ImageView ivRefresh, @NonNull TitleViewBinding llTitle, @NonNull View maskBlack,
      @NonNull ImageView zoomIn, @NonNull ImageView zoomOut) {
    this.rootView = rootView;
    this.loadingLayout = clLoading;
    this.controllerPanelView = documentControllerPanelView;
    this.controllerScrollPanel = documentControllerScrollPanel;
    this.fileNameText = fileName;
    this.refreshButton = ivRefresh;
    this.titleBar = llTitle;
    this.maskView = maskBlack;
    this.zoomInButton = zoomIn;
    this.zoomOutButton = zoomOut;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JcrcActivityDocumentControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JcrcActivityDocumentControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params without the root being attached. A true attachToParent
    // adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.jcrc_activity_document_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JcrcActivityDocumentControllerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Lookups and the two nested binds run in order, so the first failure wins. A missing
    // cl_loading is named before any later id is checked.
    missingId: {
      id = R.id.cl_loading;
      View clLoading = rootView.findViewById(id);
      if (clLoading == null) {
        break missingId;
      }
      // ViewLoadingBinding.bind casts this view to ConstraintLayout and requires an iv_loading
      // child. If iv_loading is absent, that method throws naming iv_loading, and the later ids
      // such as zoom_out are never checked.
      ViewLoadingBinding loadingLayout = ViewLoadingBinding.bind(clLoading);

      id = R.id.document_controller_panel_view;
      JcrcDocControllerPanelView documentControllerPanelView = rootView.findViewById(id);
      if (documentControllerPanelView == null) {
        break missingId;
      }

      id = R.id.document_controller_scroll_panel;
      View documentControllerScrollPanel = rootView.findViewById(id);
      if (documentControllerScrollPanel == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = rootView.findViewById(id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      ImageView ivRefresh = rootView.findViewById(id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = rootView.findViewById(id);
      if (llTitle == null) {
        break missingId;
      }
      // Exceptions from TitleViewBinding.bind leave this method unchanged, because nothing here
      // catches them.
      TitleViewBinding titleBar = TitleViewBinding.bind(llTitle);

      id = R.id.mask_black;
      View maskBlack = rootView.findViewById(id);
      if (maskBlack == null) {
        break missingId;
      }

      id = R.id.zoom_in;
      ImageView zoomIn = rootView.findViewById(id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.zoom_out;
      ImageView zoomOut = rootView.findViewById(id);
      if (zoomOut == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a ConstraintLayout.
      return new JcrcActivityDocumentControllerBinding((ConstraintLayout) rootView, loadingLayout,
          documentControllerPanelView, documentControllerScrollPanel, fileName, ivRefresh,
          titleBar, maskBlack, zoomIn, zoomOut);
    }
    // Reached only when one of the direct lookups returned null, because nested binds throw on
    // their own.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
