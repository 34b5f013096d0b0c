/*
 * Gives typed access to the seven named views of a favorites action popup layout, which has
 * delete, direct-play, download and more groups, plus their icons and label. inflate produces the
 * layout root and passes it to bind, and bind can also be called on an already inflated popup.
 * bind finds each view by ID in field order and builds the instance only if none is missing;
 * otherwise it throws a NullPointerException naming the first missing ID. The references are
 * final, so a binding keeps pointing at the same views.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ViewFavoriteActionPopBinding implements ViewBinding {
  /**
   * Popup root returned by getRoot; bind casts the hierarchy's root to this type.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final LinearLayout llDel;

  @NonNull
  public final LinearLayout llDirectPlay;

  @NonNull
  public final LinearLayout llDownload;

  @NonNull
  public final LinearLayout llMore;

  @NonNull
  public final TextView tvMore;

  /**
   * Private, so every instance comes from bind with all seven views already checked for null.
   */
  private ViewFavoriteActionPopBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDownload, @NonNull ImageView ivMore, @NonNull LinearLayout llDel,
      @NonNull LinearLayout llDirectPlay, @NonNull LinearLayout llDownload,
      @NonNull LinearLayout llMore, @NonNull TextView tvMore) {
    this.root = rootView;
    this.ivDownload = ivDownload;
    this.ivMore = ivMore;
    this.llDel = llDel;
    this.llDirectPlay = llDirectPlay;
    this.llDownload = llDownload;
    this.llMore = llMore;
    this.tvMore = tvMore;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewFavoriteActionPopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFavoriteActionPopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater size the root's layout params for that container without
    // attaching it. attachToParent alone decides the addView below, which needs a non-null parent
    // whenever it is true.
    View root = inflater.inflate(R.layout.view_favorite_action_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFavoriteActionPopBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup, control leaves this block, skips the constructor and throws below,
    // using the ID held in id at that moment.
    missingId: {
      id = R.id.iv_download;
      ImageView ivDownload = rootView.findViewById(id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.ll_del;
      LinearLayout llDel = rootView.findViewById(id);
      if (llDel == null) {
        break missingId;
      }

      id = R.id.ll_direct_play;
      LinearLayout llDirectPlay = rootView.findViewById(id);
      if (llDirectPlay == null) {
        break missingId;
      }

      id = R.id.ll_download;
      LinearLayout llDownload = rootView.findViewById(id);
      if (llDownload == null) {
        break missingId;
      }

      id = R.id.ll_more;
      LinearLayout llMore = rootView.findViewById(id);
      if (llMore == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView tvMore = rootView.findViewById(id);
      if (tvMore == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new ViewFavoriteActionPopBinding((ConstraintLayout) rootView, ivDownload, ivMore,
          llDel, llDirectPlay, llDownload, llMore, tvMore);
    }
    // For example, if iv_download and iv_more are found but ll_del is not, id equals R.id.ll_del,
    // and the message names ll_del even when later IDs are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
