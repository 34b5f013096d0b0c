/*
 * Binds the dialog_permission_desc layout, exposing seven child views of its ConstraintLayout root
 * as typed fields: three text views, a checked text view, a scroll view, a plain view and a title.
 * Either inflate overload builds the tree and passes its root to bind. bind resolves the children
 * one by one and gives them to the private constructor only when all seven were found. getRoot
 * returns the tree's root for the caller to show, for example as dialog content. Each reference is
 * final, so rebinding means calling bind again on a new root.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class PermissionDescBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnLeft;

  @NonNull
  public final TextView btnRight;

  @NonNull
  public final AppCompatCheckedTextView ctvNever;

  /**
   * Declared as a plain View, so the lookup accepts whatever widget type the layout uses for
   * divid_line.
   */
  @NonNull
  public final View dividLine;

  @NonNull
  public final ScrollView svContent;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private PermissionDescBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnLeft,
      @NonNull TextView btnRight, @NonNull AppCompatCheckedTextView ctvNever,
      @NonNull View dividLine, @NonNull ScrollView svContent, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.ctvNever = ctvNever;
    this.dividLine = dividLine;
    this.svContent = svContent;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionDescBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout parameters are not applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns this layout's root rather than the parent;
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.dialog_permission_desc, parent, false);
    if (attachToParent) {
      // Only this branch touches parent, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionDescBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // Lookups go btn_left, btn_right, ctv_never, divid_line, sv_content, tv_content, tv_title;
      // with both ctv_never and tv_title absent, the error names ctv_never, the earlier one.
      id = R.id.btn_left;
      TextView btnLeft = rootView.findViewById(id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      TextView btnRight = rootView.findViewById(id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.ctv_never;
      // The assignment compiles for any view type, but a different widget under ctv_never would
      // fail at runtime with ClassCastException rather than through the missing-ID path.
      AppCompatCheckedTextView ctvNever = rootView.findViewById(id);
      if (ctvNever == null) {
        break missingId;
      }

      id = R.id.divid_line;
      View dividLine = rootView.findViewById(id);
      if (dividLine == null) {
        break missingId;
      }

      id = R.id.sv_content;
      ScrollView svContent = rootView.findViewById(id);
      if (svContent == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting the root requires it to be a ConstraintLayout; another type throws
      // ClassCastException.
      return new PermissionDescBinding((ConstraintLayout) rootView, btnLeft, btnRight, ctvNever,
          dividLine, svContent, tvContent, tvTitle);
    }
    // id keeps the value assigned just before the failed lookup, so the message names the ID that
    // was actually missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
