/*
 * Binds view_more_action_pop_item_beta, whose root is a LinearLayout rather than a
 * ConstraintLayout. It exposes a TextView and a plain View as final fields. inflate passes its
 * tree to bind, which checks tv_text and then v_divider and throws with the first missing id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewMoreActionPopItemBetaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvText;

  /**
   * Typed as a plain View, so a view of any class with the v_divider id satisfies the lookup.
   */
  @NonNull
  public final View vDivider;

  private ViewMoreActionPopItemBetaBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvText, @NonNull View vDivider) {
    this.rootView = rootView;
    this.tvText = tvText;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMoreActionPopItemBetaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMoreActionPopItemBetaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the root joins parent before bind checks its children, so if bind
    // fails the root has already been added.
    View root = inflater.inflate(R.layout.view_more_action_pop_item_beta, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMoreActionPopItemBetaBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.tv_text;
      TextView tvText = rootView.findViewById(id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.v_divider;
      View vDivider = rootView.findViewById(id);
      if (vDivider == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root is a LinearLayout.
      return new ViewMoreActionPopItemBetaBinding((LinearLayout) rootView, tvText, vDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
