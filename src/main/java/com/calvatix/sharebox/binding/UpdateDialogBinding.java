/*
 * Binds the dialog_update layout, a ConstraintLayout root holding a title, an update button, a
 * ScrollView and two more text views. bind looks up the five IDs in order, throwing with the
 * resource name of the first one not found, and otherwise builds an instance whose final fields
 * point into that tree. inflate creates the tree and delegates to bind, and getRoot returns the
 * root for display.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class UpdateDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonUpdate;

  /**
   * The ScrollView is bound directly, separate from the text views the layout places under the
   * root.
   */
  @NonNull
  public final ScrollView svContent;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUpdateapp;

  private UpdateDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonUpdate,
      @NonNull ScrollView svContent, @NonNull TextView tvContent, @NonNull TextView tvTitle,
      @NonNull TextView tvUpdateapp) {
    this.rootView = rootView;
    this.buttonUpdate = buttonUpdate;
    this.svContent = svContent;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.tvUpdateapp = tvUpdateapp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; when attachToParent is true, the root is added to parent below,
    // which fails if parent is null.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup skip the constructor, and id still holds the ID
    // that was not found.
    missingId: {
      id = R.id.button_update;
      TextView buttonUpdate = rootView.findViewById(id);
      if (buttonUpdate == null) {
        break missingId;
      }

      id = R.id.sv_content;
      ScrollView svContent = rootView.findViewById(id);
      if (svContent == null) {
        break missingId;
      }

      id = R.id.tv_content;
      // findViewById searches the whole subtree, so this finds the view however deeply it is
      // nested, as long as the ID matches.
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_updateapp;
      TextView tvUpdateapp = rootView.findViewById(id);
      if (tvUpdateapp == null) {
        break missingId;
      }

      // Reached only once all five views are found; the root must be a ConstraintLayout or the
      // cast throws.
      return new UpdateDialogBinding((ConstraintLayout) rootView, buttonUpdate, svContent, tvContent,
          tvTitle, tvUpdateapp);
    }
    // For example, if tv_updateapp is absent, the first four lookups succeed and the message names
    // the tv_updateapp resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
