/*
 * Binds the jcrc_item_image_preview_gallery_adapter layout, exposing a FrameLayout container and a
 * RoundCornerImageView. bind finds both by id and builds the binding only when both are present;
 * otherwise it throws a NullPointerException naming the missing id. inflate just creates the
 * layout and calls bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

/**
 * The binding for the `jcrc_item_image_preview_gallery_adapter.xml` layout file.
 */
public final class JcrcItemImagePreviewGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final RoundCornerImageView ivImage;

  private JcrcItemImagePreviewGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flContainer, @NonNull RoundCornerImageView ivImage) {
    this.rootView = rootView;
    this.flContainer = flContainer;
    this.ivImage = ivImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JcrcItemImagePreviewGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JcrcItemImagePreviewGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.jcrc_item_image_preview_gallery_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JcrcItemImagePreviewGalleryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported
    int id;
    // fl_container is checked before iv_image, so when both are absent the reported id is
    // fl_container.
    missingId: {
      id = R.id.fl_container;
      FrameLayout flContainer = rootView.findViewById(id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.iv_image;
      // The view with this id must be a RoundCornerImageView. Another type fails with
      // ClassCastException on assignment, before the null check.
      RoundCornerImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // here.
      return new JcrcItemImagePreviewGalleryBinding((ConstraintLayout) rootView, flContainer,
          ivImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
