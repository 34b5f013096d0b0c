/*
 * Holds the close icon and the text views of the view_image_info_pop layout, whose root is a
 * LinearLayout. Either inflate overload builds the layout and passes its root to bind. bind looks
 * up six ids in a fixed order and creates the binding only when all of them exist. Otherwise it
 * throws a NullPointerException naming the first id it could not find.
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

public final class ViewImageInfoPopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvModifyTime;

  @NonNull
  public final TextView tvPath;

  @NonNull
  public final TextView tvSize;

  /**
   * 图片信息
   */
  @NonNull
  public final TextView tvTitle;

  /**
   * 文件名
   */
  @NonNull
  public final TextView tvTitleName;

  /**
   * Private and reached only from bind after every lookup has succeeded, so no field can be null.
   */
  private ViewImageInfoPopBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull TextView tvModifyTime, @NonNull TextView tvPath, @NonNull TextView tvSize,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleName) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.tvModifyTime = tvModifyTime;
    this.tvPath = tvPath;
    this.tvSize = tvSize;
    this.tvTitle = tvTitle;
    this.tvTitleName = tvTitleName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout_ parameters on the LinearLayout root are not resolved until the
   * caller places the view in a container.
   */
  @NonNull
  public static ViewImageInfoPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly, so the returned root is the LinearLayout and not the
   * parent. With attachToParent true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ViewImageInfoPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_image_info_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewImageInfoPopBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The order decides which id is reported. For example, with both iv_close and tv_path missing,
    // the message names iv_close.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_modify_time;
      TextView tvModifyTime = rootView.findViewById(id);
      if (tvModifyTime == null) {
        break missingId;
      }

      id = R.id.tv_path;
      TextView tvPath = rootView.findViewById(id);
      if (tvPath == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = rootView.findViewById(id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_name;
      TextView tvTitleName = rootView.findViewById(id);
      if (tvTitleName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ViewImageInfoPopBinding((LinearLayout) rootView, ivClose, tvModifyTime, tvPath,
          tvSize, tvTitle, tvTitleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
