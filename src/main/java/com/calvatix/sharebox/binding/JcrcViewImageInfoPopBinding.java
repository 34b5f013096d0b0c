/*
 * Binds the six views of the jcrc_view_image_info_pop layout, one image view and five text views,
 * under a LinearLayout root. inflate creates the tree and hands it to bind, and bind can also take
 * a tree built elsewhere. bind looks up the views in declaration order and returns an instance
 * only when all six exist. Otherwise it throws, naming the first view that is missing.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class JcrcViewImageInfoPopBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeView;

  @NonNull
  public final TextView modifyTimeView;

  @NonNull
  public final TextView pathView;

  @NonNull
  public final TextView sizeView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView titleNameView;

  /**
   * Called only from bind after every lookup succeeded, so each stored reference is non-null.
   */
  private JcrcViewImageInfoPopBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closeView, @NonNull TextView modifyTimeView, @NonNull TextView pathView,
      @NonNull TextView sizeView, @NonNull TextView titleView, @NonNull TextView titleNameView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.modifyTimeView = modifyTimeView;
    this.pathView = pathView;
    this.sizeView = sizeView;
    this.titleView = titleView;
    this.titleNameView = titleNameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JcrcViewImageInfoPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JcrcViewImageInfoPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.jcrc_view_image_info_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JcrcViewImageInfoPopBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Example: with tv_size missing, closeView, modifyTimeView and pathView are found and id holds
    // tv_size. The tv_title and tv_title_name lookups never run.
    missingId: {
      id = R.id.iv_close;
      ImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.tv_modify_time;
      TextView modifyTimeView = rootView.findViewById(id);
      if (modifyTimeView == null) {
        break missingId;
      }

      id = R.id.tv_path;
      TextView pathView = rootView.findViewById(id);
      if (pathView == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView sizeView = rootView.findViewById(id);
      if (sizeView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tv_title_name;
      TextView titleNameView = rootView.findViewById(id);
      if (titleNameView == null) {
        break missingId;
      }

      return new JcrcViewImageInfoPopBinding((LinearLayout) rootView, closeView, modifyTimeView,
          pathView, sizeView, titleView, titleNameView);
    }
    // The lookup that failed left its id in id, and getResourceName turns it into the full
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
