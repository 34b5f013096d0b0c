/*
 * Binds the activity_show_image layout: a LinearLayout root with back and cancel buttons, a
 * RecyclerView and a title. bind looks up four IDs in order and throws with the first missing ID's
 * resource name; otherwise it returns an instance whose final fields stay tied to that tree.
 * inflate is a shortcut that builds the tree first and then calls bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ShowImageActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final RelativeLayout buttonCancel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvTitle;

  private ShowImageActivityBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonBack, @NonNull RelativeLayout buttonCancel,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonCancel = buttonCancel;
    this.recyclerView = recyclerView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowImageActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no layout params from a container and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowImageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand means bind always gets this layout's root;
    // with attachToParent true a non-null parent is required.
    View root = inflater.inflate(R.layout.activity_show_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowImageActivityBinding bind(@NonNull View rootView) {
    int id;
    // The order of steps sets which missing view is reported when several are absent: the first in
    // this sequence.
    missingId: {
      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      RelativeLayout buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The lookup searches the whole subtree, and its result is cast to RecyclerView on
      // assignment.
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root element to be a LinearLayout.
      return new ShowImageActivityBinding((LinearLayout) rootView, buttonBack, buttonCancel,
          recyclerView, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
