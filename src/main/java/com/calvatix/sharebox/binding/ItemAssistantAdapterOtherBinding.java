/*
 * Exposes the five required child views of the item_assistant_adapter_other layout as final fields
 * so callers can fill them without repeated lookups. bind checks icon, date, size, title and the
 * doc container in that order and throws on the first one absent; inflate builds the tree first
 * and then calls bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ItemAssistantAdapterOtherBinding implements ViewBinding {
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

  /**
   * A nested ConstraintLayout from ID cl_doc, distinct from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout doc;

  private ItemAssistantAdapterOtherBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemAssistantAdapterOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssistantAdapterOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so inflate returns it rather than parent; attaching is done
    // separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_assistant_adapter_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssistantAdapterOtherBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // On a failed lookup, control leaves this block with id still naming the view tried; a missing
    // atv_size, for example, reports atv_size after icon and date succeeded.
    missingId: {
      id = R.id.aiv_icon;
      AppCompatImageView aivIcon = rootView.findViewById(id);
      if (aivIcon == null) {
        break missingId;
      }

      id = R.id.atv_date;
      AppCompatTextView atvDate = rootView.findViewById(id);
      if (atvDate == null) {
        break missingId;
      }

      id = R.id.atv_size;
      AppCompatTextView atvSize = rootView.findViewById(id);
      if (atvSize == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView atvTitle = rootView.findViewById(id);
      if (atvTitle == null) {
        break missingId;
      }

      id = R.id.cl_doc;
      ConstraintLayout clDoc = rootView.findViewById(id);
      if (clDoc == null) {
        break missingId;
      }

      // Only reached with all five views found; a root of another type makes this cast fail with
      // ClassCastException.
      return new ItemAssistantAdapterOtherBinding((ConstraintLayout) rootView, aivIcon, atvDate,
          atvSize, atvTitle, clDoc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
