/*
 * Binds the view_create_dir layout, whose root is a CreateFolderView and which exposes no child
 * views. inflate creates the view and bind only checks it for null and casts it, so no id lookups
 * take place.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.CreateFolderView;

/**
 * The binding for the `view_create_dir.xml` layout file.
 */
public final class ViewCreateDirBinding implements ViewBinding {
  @NonNull
  private final CreateFolderView rootView;

  private ViewCreateDirBinding(@NonNull CreateFolderView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CreateFolderView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCreateDirBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCreateDirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_create_dir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCreateDirBinding bind(@NonNull View rootView) {
    // There is no id lookup here to fail, so a null root is reported directly, with the parameter
    // name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be a CreateFolderView; any other view type fails this cast with
    // ClassCastException.
    return new ViewCreateDirBinding((CreateFolderView) rootView);
  }
}
