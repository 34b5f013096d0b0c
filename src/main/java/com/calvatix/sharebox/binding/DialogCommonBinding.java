/*
 * Binds the common dialog layout: a title, a scrolling content area with its text, a left and
 * right button pair, a divider line and a single-button text. The inflate methods load the dialog
 * layout, optionally add it to a parent, and pass the root to bind, which resolves all seven
 * children by id in declaration order. Construction happens only after every child is found, so
 * each public field of a returned object is non-null.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class DialogCommonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView leftButton;

  @NonNull
  public final TextView rightButton;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView singleButton;

  @NonNull
  public final TextView titleText;

  private DialogCommonBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnLeft,
      @NonNull TextView btnRight, @NonNull View dividLine, @NonNull ScrollView svContent,
      @NonNull TextView tvContent, @NonNull TextView tvSignleButton, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.leftButton = btnLeft;
    this.rightButton = btnRight;
    // The divider is held as a plain View, so bind assumes no widget type for it.
    this.dividerLine = dividLine;
    this.contentScroll = svContent;
    this.contentText = tvContent;
    this.singleButton = tvSignleButton;
    this.titleText = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can give the root matching layout params, but attaching
    // waits for addView; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    // Lookups stop at the first null, so a layout lacking both btn_left and tv_title reports only
    // btn_left.
    missingId: {
      id = R.id.btn_left;
      TextView btnLeft = rootView.findViewById(id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      TextView btnRight = rootView.findViewById(id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.divid_line;
      View dividLine = rootView.findViewById(id);
      if (dividLine == null) {
        break missingId;
      }

      id = R.id.sv_content;
      ScrollView svContent = rootView.findViewById(id);
      if (svContent == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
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

      // The root must be a ConstraintLayout; any other root type makes this cast throw
      // ClassCastException.
      return new DialogCommonBinding((ConstraintLayout) rootView, btnLeft, btnRight, dividLine,
          svContent, tvContent, tvSignleButton, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
