/*
 * Binds the activity_safebox_select layout, exposing seventeen child views of its ConstraintLayout
 * root: six AppCompatImageView fields, six AppCompatTextView fields and five plain View fields.
 * inflate creates the tree from the resource and passes its root to bind. bind resolves every
 * child by ID in a fixed order and calls the private constructor only once all seventeen were
 * found. A single missing ID ends the search with a NullPointerException naming it, so no instance
 * exists with a null field. getRoot returns the root for the caller to use, for example as an
 * activity's content view.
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

public final class SafeboxSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView aivAlbum;

  @NonNull
  public final AppCompatImageView aivBoxAlbum;

  @NonNull
  public final AppCompatImageView aivBoxDoc;

  @NonNull
  public final AppCompatImageView aivCamera;

  @NonNull
  public final AppCompatImageView aivClose;

  @NonNull
  public final AppCompatImageView aivDoc;

  @NonNull
  public final AppCompatTextView atvAlbum;

  @NonNull
  public final AppCompatTextView atvBox;

  @NonNull
  public final AppCompatTextView atvBoxAlbum;

  @NonNull
  public final AppCompatTextView atvBoxDoc;

  @NonNull
  public final AppCompatTextView atvCamera;

  @NonNull
  public final AppCompatTextView atvDoc;

  /**
   * The five view-prefixed fields are typed as plain View, so their lookups succeed whatever
   * widget class the layout declares for them.
   */
  @NonNull
  public final View viewAlbum;

  @NonNull
  public final View viewBoxAlbum;

  @NonNull
  public final View viewBoxDoc;

  @NonNull
  public final View viewCamera;

  @NonNull
  public final View viewDownload;

  /**
   * The parameter order must match the argument order used in bind; a swap between two same-typed
   * parameters would still compile but bind the wrong views.
   */
  private SafeboxSelectBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView aivAlbum,
      @NonNull AppCompatImageView aivBoxAlbum, @NonNull AppCompatImageView aivBoxDoc,
      @NonNull AppCompatImageView aivCamera, @NonNull AppCompatImageView aivClose,
      @NonNull AppCompatImageView aivDoc, @NonNull AppCompatTextView atvAlbum,
      @NonNull AppCompatTextView atvBox, @NonNull AppCompatTextView atvBoxAlbum,
      @NonNull AppCompatTextView atvBoxDoc, @NonNull AppCompatTextView atvCamera,
      @NonNull AppCompatTextView atvDoc, @NonNull View viewAlbum, @NonNull View viewBoxAlbum,
      @NonNull View viewBoxDoc, @NonNull View viewCamera, @NonNull View viewDownload) {
    this.rootView = rootView;
    this.aivAlbum = aivAlbum;
    this.aivBoxAlbum = aivBoxAlbum;
    this.aivBoxDoc = aivBoxDoc;
    this.aivCamera = aivCamera;
    this.aivClose = aivClose;
    this.aivDoc = aivDoc;
    this.atvAlbum = atvAlbum;
    this.atvBox = atvBox;
    this.atvBoxAlbum = atvBoxAlbum;
    this.atvBoxDoc = atvBoxDoc;
    this.atvCamera = atvCamera;
    this.atvDoc = atvDoc;
    this.viewAlbum = viewAlbum;
    this.viewBoxAlbum = viewBoxAlbum;
    this.viewBoxDoc = viewBoxDoc;
    this.viewCamera = viewCamera;
    this.viewDownload = viewDownload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SafeboxSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree with no parent, which leaves the root's XML layout parameters unapplied;
    // that fits a root passed to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SafeboxSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachToRoot false so the returned view is the layout's root; with true LayoutInflater
    // would return the parent and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_safebox_select, parent, false);
    // Requires a non-null parent when attachToParent is true, since parent is dereferenced only
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SafeboxSelectBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // IDs are checked in the order aiv_album through aiv_doc, then atv_album through atv_doc,
      // then view_album through view_download. For example, if atv_box and view_camera are both
      // missing, the error names atv_box, the one met first.
      id = R.id.aiv_album;
      AppCompatImageView aivAlbum = rootView.findViewById(id);
      if (aivAlbum == null) {
        break missingId;
      }

      id = R.id.aiv_box_album;
      AppCompatImageView aivBoxAlbum = rootView.findViewById(id);
      if (aivBoxAlbum == null) {
        break missingId;
      }

      id = R.id.aiv_box_doc;
      AppCompatImageView aivBoxDoc = rootView.findViewById(id);
      if (aivBoxDoc == null) {
        break missingId;
      }

      id = R.id.aiv_camera;
      AppCompatImageView aivCamera = rootView.findViewById(id);
      if (aivCamera == null) {
        break missingId;
      }

      id = R.id.aiv_close;
      // aiv_close is looked up in the same chain as the other image views; its absence stops the
      // search before any text view is resolved.
      AppCompatImageView aivClose = rootView.findViewById(id);
      if (aivClose == null) {
        break missingId;
      }

      id = R.id.aiv_doc;
      AppCompatImageView aivDoc = rootView.findViewById(id);
      if (aivDoc == null) {
        break missingId;
      }

      id = R.id.atv_album;
      AppCompatTextView atvAlbum = rootView.findViewById(id);
      if (atvAlbum == null) {
        break missingId;
      }

      id = R.id.atv_box;
      // atv_box has no matching image view or plain view field; it is resolved like the others and
      // required just the same.
      AppCompatTextView atvBox = rootView.findViewById(id);
      if (atvBox == null) {
        break missingId;
      }

      id = R.id.atv_box_album;
      AppCompatTextView atvBoxAlbum = rootView.findViewById(id);
      if (atvBoxAlbum == null) {
        break missingId;
      }

      id = R.id.atv_box_doc;
      AppCompatTextView atvBoxDoc = rootView.findViewById(id);
      if (atvBoxDoc == null) {
        break missingId;
      }

      id = R.id.atv_camera;
      AppCompatTextView atvCamera = rootView.findViewById(id);
      if (atvCamera == null) {
        break missingId;
      }

      id = R.id.atv_doc;
      AppCompatTextView atvDoc = rootView.findViewById(id);
      if (atvDoc == null) {
        break missingId;
      }

      id = R.id.view_album;
      // The plain View lookups only need an element with each ID; any type passes because the
      // assignment target is View.
      View viewAlbum = rootView.findViewById(id);
      if (viewAlbum == null) {
        break missingId;
      }

      id = R.id.view_box_album;
      View viewBoxAlbum = rootView.findViewById(id);
      if (viewBoxAlbum == null) {
        break missingId;
      }

      id = R.id.view_box_doc;
      View viewBoxDoc = rootView.findViewById(id);
      if (viewBoxDoc == null) {
        break missingId;
      }

      id = R.id.view_camera;
      View viewCamera = rootView.findViewById(id);
      if (viewCamera == null) {
        break missingId;
      }

      id = R.id.view_download;
      // view_download is the last lookup, so its absence is reported only after all sixteen
      // earlier IDs were found.
      View viewDownload = rootView.findViewById(id);
      if (viewDownload == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a ConstraintLayout.
      return new SafeboxSelectBinding((ConstraintLayout) rootView, aivAlbum, aivBoxAlbum, aivBoxDoc,
          aivCamera, aivClose, aivDoc, atvAlbum, atvBox, atvBoxAlbum, atvBoxDoc, atvCamera, atvDoc,
          viewAlbum, viewBoxAlbum, viewBoxDoc, viewCamera, viewDownload);
    }
    // Turns the numeric ID kept from the failed step into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
