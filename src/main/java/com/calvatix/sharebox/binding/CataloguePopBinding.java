/*
 * Gives typed access to the children of the jcrc_view_catalogue_pop layout: a close icon, a title
 * text, a title view and a RecyclerView, all under a ConstraintLayout root. Both inflate methods
 * end in bind, and bind can also be called on a root that was inflated elsewhere. bind finds each
 * child by id and stops at the first one that is absent, so an instance exists only when every
 * field is filled.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class CataloguePopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final RecyclerView catalogue;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final View titleView;

  /**
   * The parameters run close, title, catalogue, titleView, which is not the order the fields are
   * declared in, so callers must follow this signature and not the field list.
   */
  private CataloguePopBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView close, @NonNull AppCompatTextView title,
      @NonNull RecyclerView catalogue, @NonNull View titleView) {
    this.rootView = rootView;
    this.close = close;
    this.catalogue = catalogue;
    this.title = title;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CataloguePopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CataloguePopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters here;
    // attaching, when asked for, is done by addView on the next lines.
    View root = inflater.inflate(R.layout.jcrc_view_catalogue_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CataloguePopBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before calling findViewById, so a break out of this labeled block leaves
    // id holding the view that was not found.
    missingId: {
      id = R.id.aiv_close;
      AppCompatImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.rv_catalogue;
      RecyclerView catalogue = rootView.findViewById(id);
      if (catalogue == null) {
        break missingId;
      }

      id = R.id.view_title;
      View titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      return new CataloguePopBinding((ConstraintLayout) rootView, close, title, catalogue,
          titleView);
    }
    // For example, if close and title are found but the RecyclerView is not, id is still
    // R.id.rv_catalogue here, and the message ends with that resource's name in package:type/entry
    // form, ending in id/rv_catalogue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
