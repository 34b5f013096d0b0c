/*
 * Binds a layout holding one EditText, one ImageView and five TextViews to typed fields. inflate
 * builds the tree and passes its root to bind, which resolves the seven ids in order and creates
 * the binding only when all of them are found.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class CollectPasswordInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final ImageView ivClose;

  /**
   * tvPd1 to tvPd4 are four separate TextViews with their own ids. bind looks each one up
   * separately, so a missing one is reported by its exact id.
   */
  @NonNull
  public final TextView tvPd1;

  @NonNull
  public final TextView tvPd2;

  @NonNull
  public final TextView tvPd3;

  @NonNull
  public final TextView tvPd4;

  @NonNull
  public final TextView tvTitle;

  private CollectPasswordInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etContent, @NonNull ImageView ivClose, @NonNull TextView tvPd1,
      @NonNull TextView tvPd2, @NonNull TextView tvPd3, @NonNull TextView tvPd4,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etContent = etContent;
    this.ivClose = ivClose;
    this.tvPd1 = tvPd1;
    this.tvPd2 = tvPd2;
    this.tvPd3 = tvPd3;
    this.tvPd4 = tvPd4;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectPasswordInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectPasswordInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is this layout's root, not the parent.
    // addView runs only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_collect_password_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectPasswordInputBinding bind(@NonNull View rootView) {
    int id;
    // Exits at the first lookup that returns null. For example, if tv_pd3 is absent, id stays
    // R.id.tv_pd3, and tv_pd4 and tv_title are never looked up.
    missingId: {
      id = R.id.et_content;
      EditText etContent = rootView.findViewById(id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_pd1;
      TextView tvPd1 = rootView.findViewById(id);
      if (tvPd1 == null) {
        break missingId;
      }

      id = R.id.tv_pd2;
      TextView tvPd2 = rootView.findViewById(id);
      if (tvPd2 == null) {
        break missingId;
      }

      id = R.id.tv_pd3;
      TextView tvPd3 = rootView.findViewById(id);
      if (tvPd3 == null) {
        break missingId;
      }

      id = R.id.tv_pd4;
      TextView tvPd4 = rootView.findViewById(id);
      if (tvPd4 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast fails otherwise, even when all seven
      // children were found.
      return new CollectPasswordInputBinding((ConstraintLayout) rootView, etContent, ivClose,
          tvPd1, tvPd2, tvPd3, tvPd4, tvTitle);
    }
    // Turns the failing id into its resource name for the message, so the exception points at the
    // layout entry instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
