/*
 * Holds typed references to the views of a title row whose root is a ConstraintLayout, built
 * either by inflating that layout or by binding a root that already exists. Both inflate overloads
 * end in bind, which looks up each required child by id under the root. It returns a binding only
 * when every child is found; otherwise it throws, naming the first id it could not find.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class BoxUserFileTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as the root: bind gets it by casting rootView, not by looking up an
   * id.
   */
  @NonNull
  public final ConstraintLayout clTitle;

  @NonNull
  public final CheckedTextView ctvTitleSelect;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleSelect;

  private BoxUserFileTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTitle, @NonNull CheckedTextView ctvTitleSelect,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleSelect) {
    this.rootView = rootView;
    this.clTitle = clTitle;
    this.ctvTitleSelect = ctvTitleSelect;
    this.tvTitle = tvTitle;
    this.tvTitleSelect = tvTitleSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxUserFileTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxUserFileTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses parent only for layout parameters. Attaching, if asked
    // for, happens on the next line, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_box_user_file_with_thumb_adapter_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxUserFileTitleBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      ConstraintLayout clTitle = (ConstraintLayout) rootView;

      // The lookups run in this fixed order, so when several children are missing only the first
      // one in the sequence is reported. With tv_title and tv_title_select both absent, the
      // message names tv_title.
      id = R.id.ctv_title_select;
      CheckedTextView ctvTitleSelect = rootView.findViewById(id);
      if (ctvTitleSelect == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_select;
      TextView tvTitleSelect = rootView.findViewById(id);
      if (tvTitleSelect == null) {
        break missingId;
      }

      return new BoxUserFileTitleBinding((ConstraintLayout) rootView, clTitle, ctvTitleSelect,
          tvTitle, tvTitleSelect);
    }
    // Turns the numeric id into its full resource name so that the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
