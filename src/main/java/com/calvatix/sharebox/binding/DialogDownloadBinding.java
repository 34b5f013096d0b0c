/*
 * Holds typed references to the five required child views of the dialog_download layout, a
 * ConstraintLayout tree with a guideline, title and size texts, a single button text and a
 * progress bar. inflate builds the tree, and bind checks and wraps it, throwing with the resource
 * name of the first missing ID.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class DialogDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guideline from ID gl_horizontal_50, a layout anchor for other constraints that is not drawn.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView sizeText;

  /**
   * Bound from ID tv_signle_button; progress below comes from update_progress.
   */
  @NonNull
  public final TextView singleButton;

  @NonNull
  public final TextView titleText;

  /**
   * A ContentLoadingProgressBar, which delays its show and hide calls to avoid brief flashes.
   */
  @NonNull
  public final ContentLoadingProgressBar progress;

  private DialogDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline glHorizontal50, @NonNull TextView sizeText,
      @NonNull TextView tvSignleButton, @NonNull TextView tvTitle,
      @NonNull ContentLoadingProgressBar updateProgress) {
    this.rootView = rootView;
    this.guideline = glHorizontal50;
    this.sizeText = sizeText;
    this.singleButton = tvSignleButton;
    this.titleText = tvTitle;
    this.progress = updateProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps root as the inflated layout root that bind expects; when attachToParent is
    // true, parent must be non-null because it is added to directly.
    View root = inflater.inflate(R.layout.dialog_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // The first null lookup breaks out with id still holding that ID; if size_text is absent, the
    // exception names size_text even though the guideline was found.
    missingId: {
      id = R.id.gl_horizontal_50;
      Guideline glHorizontal50 = rootView.findViewById(id);
      if (glHorizontal50 == null) {
        break missingId;
      }

      id = R.id.size_text;
      TextView sizeText = rootView.findViewById(id);
      if (sizeText == null) {
        break missingId;
      }

      id = R.id.tv_signle_button;
      TextView tvSignleButton = rootView.findViewById(id);
      if (tvSignleButton == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.update_progress;
      ContentLoadingProgressBar updateProgress = rootView.findViewById(id);
      if (updateProgress == null) {
        break missingId;
      }

      return new DialogDownloadBinding((ConstraintLayout) rootView, glHorizontal50, sizeText,
          tvSignleButton, tvTitle, updateProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
