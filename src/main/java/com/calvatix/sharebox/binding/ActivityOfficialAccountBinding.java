/*
 * Wraps an inflated official-account screen layout and keeps direct references to nine of its
 * child views, found once by ID so callers need no repeated lookups. Both inflate overloads build
 * the view tree from the layout resource and pass its root to bind. bind can also be called on a
 * root that is already inflated. bind looks up each required child in a fixed order and builds the
 * immutable holder, or stops at the first absent child and throws a NullPointerException naming
 * that ID.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ActivityOfficialAccountBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView codeImage;

  @NonNull
  public final AppCompatTextView buttonText;

  @NonNull
  public final AppCompatTextView contentText;

  @NonNull
  public final AppCompatTextView rightText;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final RelativeLayout createLayout;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final View codeView;

  private ActivityOfficialAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView codeImage, @NonNull AppCompatTextView buttonText,
      @NonNull AppCompatTextView contentText, @NonNull AppCompatTextView rightText,
      @NonNull AppCompatTextView titleText, @NonNull RelativeLayout buttonBack,
      @NonNull RelativeLayout createLayout, @NonNull RelativeLayout titleLayout,
      @NonNull View codeView) {
    this.rootView = rootView;
    this.codeImage = codeImage;
    this.buttonText = buttonText;
    this.contentText = contentText;
    this.rightText = rightText;
    this.titleText = titleText;
    this.buttonBack = buttonBack;
    this.createLayout = createLayout;
    this.titleLayout = titleLayout;
    this.codeView = codeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfficialAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not added
    // to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfficialAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as attachToRoot, so the parent is used only to build layout params.
    // Attaching is done separately below, which keeps root pointing at the inflated layout rather
    // than at the parent.
    View root = inflater.inflate(R.layout.activity_official_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfficialAccountBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this labelled block
    // leaves id naming the first missing view. For example, if aiv_code is found but atv_button is
    // not, id holds R.id.atv_button and the later views are never searched.
    missingId: {
      id = R.id.aiv_code;
      AppCompatImageView codeImage = rootView.findViewById(id);
      if (codeImage == null) {
        break missingId;
      }

      id = R.id.atv_button;
      AppCompatTextView buttonText = rootView.findViewById(id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.atv_content;
      AppCompatTextView contentText = rootView.findViewById(id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.atv_right;
      AppCompatTextView rightText = rootView.findViewById(id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.rl_create;
      RelativeLayout createLayout = rootView.findViewById(id);
      if (createLayout == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.view_code;
      View codeView = rootView.findViewById(id);
      if (codeView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new ActivityOfficialAccountBinding((ConstraintLayout) rootView, codeImage, buttonText,
          contentText, rightText, titleText, buttonBack, createLayout, titleLayout, codeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
