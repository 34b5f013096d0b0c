/*
 * Binds a list-item layout with a ConstraintLayout root to one AppCompat image view and two
 * AppCompat text views. inflate creates the item and passes it to bind. bind finds the three IDs
 * in order and throws a NullPointerException naming the first one absent, so any binding it
 * returns has every field set.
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

/**
 * A view binding for layout <strong>item_web_history_adapter.xml</strong><br>
 * @see R.layout#item_web_history_adapter
 */
public final class WebHistoryItemBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView aivDelete;
  @NonNull
  public final AppCompatTextView atvTitle;
  @NonNull
  public final AppCompatTextView atvUrl;

  /**
   * Private, so only bind creates instances, after every lookup has succeeded.
   */
  private WebHistoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView aivDelete, @NonNull AppCompatTextView atvTitle,
      @NonNull AppCompatTextView atvUrl) {
    this.rootView = rootView;
    this.aivDelete = aivDelete;
    this.atvTitle = atvTitle;
    this.atvUrl = atvUrl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the item root; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.item_web_history_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebHistoryItemBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup exits this block with id naming that view.
    missingId: {
      id = R.id.aiv_delete;
      AppCompatImageView aivDelete = rootView.findViewById(id);
      if (aivDelete == null) {
        break missingId;
      }

      id = R.id.atv_title;
      AppCompatTextView atvTitle = rootView.findViewById(id);
      if (atvTitle == null) {
        break missingId;
      }

      id = R.id.atv_url;
      AppCompatTextView atvUrl = rootView.findViewById(id);
      if (atvUrl == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new WebHistoryItemBinding((ConstraintLayout) rootView, aivDelete, atvTitle, atvUrl);
    }
    // For example, a missing atv_url is reported with a name of the form package:id/atv_url.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
