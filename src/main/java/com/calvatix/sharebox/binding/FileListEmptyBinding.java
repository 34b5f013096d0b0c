/*
 * Binds the jcrc_view_file_list_empty layout, exposing its image view and text view as fields.
 * inflate creates the tree from the resource, and bind resolves both children by ID before handing
 * them to the private constructor. The only state is the final view references, set once per
 * instance. A tree lacking either ID produces a NullPointerException naming that ID instead of an
 * instance.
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
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class FileListEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDefault;

  @NonNull
  public final TextView text;

  private FileListEmptyBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivDefault,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.ivDefault = ivDefault;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileListEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout parameters are not applied, so a caller adding the
    // view later must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileListEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the returned view is the layout root that bind expects, not the
    // parent.
    View root = inflater.inflate(R.layout.jcrc_view_file_list_empty, parent, false);
    // A true attachToParent with a null parent throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileListEmptyBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // iv_default is looked up before text, so that order decides which ID the error reports when
      // both are absent.
      id = R.id.iv_default;
      ImageView ivDefault = rootView.findViewById(id);
      if (ivDefault == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // Fails with ClassCastException when the bound root is not a ConstraintLayout.
      return new FileListEmptyBinding((ConstraintLayout) rootView, ivDefault, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
