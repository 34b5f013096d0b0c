/*
 * Binds the view_my_box_image_browse_item layout: a ConstraintLayout root with an included loading
 * layout, a PhotoView and a TextView. inflate builds the layout unattached and calls bind. bind
 * checks the three ids in order and builds the instance only when all are present; otherwise it
 * throws a NullPointerException naming the missing one.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.image.view.photoview.PhotoView;

public final class ViewMyBoxImageBrowseItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding, not a View. Its root view is reached through loading.getRoot().
   */
  @NonNull
  public final ViewLoadingBinding loading;

  @NonNull
  public final PhotoView image;

  @NonNull
  public final TextView downloadOriginal;

  private ViewMyBoxImageBrowseItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewLoadingBinding clLoading, @NonNull PhotoView ivImage,
      @NonNull TextView tvDownloadOriginal) {
    this.rootView = rootView;
    this.loading = clLoading;
    this.image = ivImage;
    this.downloadOriginal = tvDownloadOriginal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMyBoxImageBrowseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMyBoxImageBrowseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives this layout's root. The parent, if any, only
    // provides layout params unless attachToParent asks for the addView below.
    View root = inflater.inflate(R.layout.view_my_box_image_browse_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMyBoxImageBrowseItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so a layout missing both cl_loading and iv_image reports cl_loading.
      id = R.id.cl_loading;
      View clLoading = rootView.findViewById(id);
      if (clLoading == null) {
        break missingId;
      }
      // Only the include's own id is checked here. The views inside it are bound through
      // ViewLoadingBinding, and the result is exposed as loading rather than as a plain View.
      ViewLoadingBinding clLoadingBinding = ViewLoadingBinding.bind(clLoading);

      id = R.id.iv_image;
      PhotoView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tv_download_original;
      TextView downloadOriginal = rootView.findViewById(id);
      if (downloadOriginal == null) {
        break missingId;
      }

      return new ViewMyBoxImageBrowseItemBinding((ConstraintLayout) rootView, clLoadingBinding,
          image, downloadOriginal);
    }
    // getResourceName gives the id's resource name in package:type/entry form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
