/*
 * Gives typed access to the views of the activity_file_list_exhibition layout, either by inflating
 * that layout or by wrapping a view tree that is already inflated. Both inflate overloads end in
 * bind, which looks up six required child ids under a LinearLayout root. It then either returns an
 * instance holding all six or throws, naming the first id it could not find. An instance keeps no
 * other state than these final view references, each set once by the private constructor.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ActivityFileListExhibitionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flFragContent;

  @NonNull
  public final LinearLayout llPathSelect;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvPathSelect;

  @NonNull
  public final TextView tvPathSelectLeft;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only views it has already
   * checked to be non-null.
   */
  private ActivityFileListExhibitionBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flFragContent, @NonNull LinearLayout llPathSelect,
      @NonNull RelativeLayout rlBottom, @NonNull TextView tvConfirm, @NonNull TextView tvPathSelect,
      @NonNull TextView tvPathSelectLeft) {
    this.rootView = rootView;
    this.flFragContent = flFragContent;
    this.llPathSelect = llPathSelect;
    this.rlBottom = rlBottom;
    this.tvConfirm = tvConfirm;
    this.tvPathSelect = tvPathSelect;
    this.tvPathSelectLeft = tvPathSelectLeft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileListExhibitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileListExhibitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so inflate returns the layout's own root
    // rather than the parent. The parent is used only to build layout parameters, and attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.activity_file_list_exhibition, parent, false);
    // If attachToParent is true while parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileListExhibitionBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      id = R.id.fl_frag_content;
      FrameLayout flFragContent = rootView.findViewById(id);
      if (flFragContent == null) {
        break missingId;
      }

      id = R.id.ll_path_select;
      LinearLayout llPathSelect = rootView.findViewById(id);
      if (llPathSelect == null) {
        break missingId;
      }

      id = R.id.rl_bottom;
      RelativeLayout rlBottom = rootView.findViewById(id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_path_select;
      TextView tvPathSelect = rootView.findViewById(id);
      if (tvPathSelect == null) {
        break missingId;
      }

      id = R.id.tv_path_select_left;
      TextView tvPathSelectLeft = rootView.findViewById(id);
      if (tvPathSelectLeft == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, because none of the
      // lookups above check the root's own type.
      return new ActivityFileListExhibitionBinding((LinearLayout) rootView, flFragContent,
          llPathSelect, rlBottom, tvConfirm, tvPathSelect, tvPathSelectLeft);
    }
    // Example: if tv_confirm is absent, the first three lookups succeed and id holds
    // R.id.tv_confirm. The message then ends with that id's resource name in package:id/tv_confirm
    // form, not with the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
