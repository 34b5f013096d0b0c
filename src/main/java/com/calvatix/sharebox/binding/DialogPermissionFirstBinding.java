/*
 * Binds the four text views of the dialog_permission_first layout under a LinearLayoutCompat root.
 * Callers get an instance from inflate, which creates the tree and passes it to bind, or from bind
 * directly with an existing tree. bind fails on the first of the four views it cannot find and
 * names that view in a NullPointerException.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class DialogPermissionFirstBinding implements ViewBinding {
  /**
   * Set from the cast in bind, so a root that is not a LinearLayoutCompat throws
   * ClassCastException, though only once all four lookups have passed.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView confirmView;

  @NonNull
  public final TextView delayView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView titleView;

  private DialogPermissionFirstBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView confirmView, @NonNull TextView delayView, @NonNull TextView textView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.confirmView = confirmView;
    this.delayView = delayView;
    this.textView = textView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent. The inflater itself never attaches, so bind
   * always gets the inflated view and not the parent.
   */
  @NonNull
  public static DialogPermissionFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_permission_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionFirstBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Example: if tv_text is absent, tv_confirm and tv_delay are found and id stays at tv_text.
    // tv_title is never looked up, and control jumps to the throw.
    missingId: {
      id = R.id.tv_confirm;
      TextView confirmView = rootView.findViewById(id);
      if (confirmView == null) {
        break missingId;
      }

      id = R.id.tv_delay;
      TextView delayView = rootView.findViewById(id);
      if (delayView == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      return new DialogPermissionFirstBinding((LinearLayoutCompat) rootView, confirmView, delayView,
          textView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
