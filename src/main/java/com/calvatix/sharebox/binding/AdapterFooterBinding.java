/*
 * Holds the views of the list footer layout: a constraint Group, a loading image, a count text and
 * a plain view. Both inflate methods load view_adapter_footer and hand its root to bind. bind
 * checks four ids in order and either returns a binding with every field set or throws with the
 * resource name of the first missing id.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class AdapterFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A constraint Group, which controls the visibility of the views it references instead of
   * drawing anything itself.
   */
  @NonNull
  public final Group groupCount;

  @NonNull
  public final ImageView ivLoadingMore;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final View vCount;

  private AdapterFooterBinding(@NonNull ConstraintLayout rootView, @NonNull Group groupCount,
      @NonNull ImageView ivLoadingMore, @NonNull TextView tvCount, @NonNull View vCount) {
    this.rootView = rootView;
    this.groupCount = groupCount;
    this.ivLoadingMore = ivLoadingMore;
    this.tvCount = tvCount;
    this.vCount = vCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is named view_adapter_footer, not after the class; inflating with attach false
    // lets bind receive the footer root rather than the parent.
    View root = inflater.inflate(R.layout.view_adapter_footer, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterFooterBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.group_count;
      Group groupCount = rootView.findViewById(id);
      if (groupCount == null) {
        break missingId;
      }

      id = R.id.iv_loading_more;
      ImageView ivLoadingMore = rootView.findViewById(id);
      if (ivLoadingMore == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = rootView.findViewById(id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.v_count;
      View vCount = rootView.findViewById(id);
      if (vCount == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four ids were found.
      return new AdapterFooterBinding((ConstraintLayout) rootView, groupCount, ivLoadingMore,
          tvCount, vCount);
    }
    // Example: if tv_count is missing, group_count and iv_loading_more pass, id is R.id.tv_count,
    // and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
