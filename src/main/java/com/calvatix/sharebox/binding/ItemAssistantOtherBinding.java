/*
 * Binds the item_assistant_adapter_other_home layout. inflate builds the layout and passes its
 * root to bind, which looks up the image view, the three text views and the inner ConstraintLayout
 * by id. An instance is created only once all five are found, so its fields can be used without
 * null checks. A missing view ends in a NullPointerException naming that id. The root must be a
 * ConstraintLayout, which bind casts without checking.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

/**
 * 其他文件
 */
public final class ItemAssistantOtherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final AppCompatTextView size;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final ConstraintLayout doc;

  private ItemAssistantOtherBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView aivIcon, @NonNull AppCompatTextView atvDate,
      @NonNull AppCompatTextView atvSize, @NonNull AppCompatTextView atvTitle,
      @NonNull ConstraintLayout clDoc) {
    this.rootView = rootView;
    this.icon = aivIcon;
    this.date = atvDate;
    this.size = atvSize;
    this.title = atvTitle;
    this.doc = clDoc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssistantOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssistantOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that the returned view is the item's own root, which
    // bind needs. Attaching happens afterwards, and only when asked.
    View root = inflater.inflate(R.layout.item_assistant_adapter_other_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssistantOtherBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, after a break, it names the view that was not found.
    int id;
    missingId: {
      id = R.id.aiv_icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.atv_date;
      AppCompatTextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.atv_size;
      AppCompatTextView size = rootView.findViewById(id);
      if (size == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.cl_doc;
      ConstraintLayout doc = rootView.findViewById(id);
      if (doc == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ItemAssistantOtherBinding((ConstraintLayout) rootView, icon, date, size, title,
          doc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
