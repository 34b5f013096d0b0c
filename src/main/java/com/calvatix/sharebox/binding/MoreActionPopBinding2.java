/*
 * Binds the view_more_action_pop_gamma layout, whose root is a LinearLayout, exposing a header
 * ConstraintLayout with two image views, a Space and two text views, plus a separate LinearLayout
 * named llContainer. The inflate overloads build the view tree and hand it to bind; bind resolves
 * each id from the root in a fixed order, throws on the first one absent, and otherwise passes all
 * seven views to the private constructor. The only state is the set of final references, fixed
 * when bind returns.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;

/**
 * A view binding object for the {@code view_more_action_pop_gamma.xml} layout file.
 * <p>
 * To create a new instance of this class, use one of the factory methods ({@link #inflate(LayoutInflater)},
 * {@link #inflate(LayoutInflater, ViewGroup, boolean)}),
 * or {@link #bind(View)}.
 */
public final class MoreActionPopBinding2 implements androidx.viewbinding.ViewBinding {

  /**
   * Root of the layout, typed as LinearLayout, and a different object from llContainer.
   */
  @androidx.annotation.NonNull
  private final LinearLayout rootView;

  /**
   * The header children below are looked up from the root, not from clHeader, so bind succeeds
   * wherever they sit under the root.
   */
  @androidx.annotation.NonNull
  public final ConstraintLayout clHeader;

  @androidx.annotation.NonNull
  public final ImageView ivHeaderClose;

  @androidx.annotation.NonNull
  public final ImageView ivHeaderIcon;

  /**
   * A LinearLayout found by its own id; it is distinct from the root LinearLayout even though both
   * share a type.
   */
  @androidx.annotation.NonNull
  public final LinearLayout llContainer;

  /**
   * An android.widget.Space, which takes up layout room but draws nothing.
   */
  @androidx.annotation.NonNull
  public final Space spacerHeaderH;

  @androidx.annotation.NonNull
  public final TextView tvHeaderInfo;

  @androidx.annotation.NonNull
  public final TextView tvHeaderName;

  /**
   * Private, so instances exist only once bind has checked that all seven views were found.
   */
  private MoreActionPopBinding2(@androidx.annotation.NonNull LinearLayout rootView,
      @androidx.annotation.NonNull ConstraintLayout clHeader,
      @androidx.annotation.NonNull ImageView ivHeaderClose, @androidx.annotation.NonNull ImageView ivHeaderIcon,
      @androidx.annotation.NonNull LinearLayout llContainer, @androidx.annotation.NonNull Space spacerHeaderH,
      @androidx.annotation.NonNull TextView tvHeaderInfo, @androidx.annotation.NonNull TextView tvHeaderName) {
    this.rootView = rootView;
    this.clHeader = clHeader;
    this.ivHeaderClose = ivHeaderClose;
    this.ivHeaderIcon = ivHeaderIcon;
    this.llContainer = llContainer;
    this.spacerHeaderH = spacerHeaderH;
    this.tvHeaderInfo = tvHeaderInfo;
    this.tvHeaderName = tvHeaderName;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    // Narrows the View returned by ViewBinding.getRoot to LinearLayout, so callers can use
    // LinearLayout methods without casting.
    return rootView;
  }

  @androidx.annotation.NonNull
  public static MoreActionPopBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static MoreActionPopBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, addView below does it, and a null
    // parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.view_more_action_pop_gamma, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static MoreActionPopBinding2 bind(@androidx.annotation.NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      // The order of these checks decides which id is reported: if both cl_header and
      // tv_header_name are missing, only cl_header appears in the message.
      id = R.id.cl_header;
      // Each lookup searches the whole subtree under the root, including the root itself.
      ConstraintLayout clHeader = rootView.findViewById(id);
      if (clHeader == null) {
        break missingId;
      }

      id = R.id.iv_header_close;
      ImageView ivHeaderClose = rootView.findViewById(id);
      if (ivHeaderClose == null) {
        break missingId;
      }

      id = R.id.iv_header_icon;
      ImageView ivHeaderIcon = rootView.findViewById(id);
      if (ivHeaderIcon == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = rootView.findViewById(id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.spacer_header_h;
      Space spacerHeaderH = rootView.findViewById(id);
      if (spacerHeaderH == null) {
        break missingId;
      }

      id = R.id.tv_header_info;
      TextView tvHeaderInfo = rootView.findViewById(id);
      if (tvHeaderInfo == null) {
        break missingId;
      }

      id = R.id.tv_header_name;
      TextView tvHeaderName = rootView.findViewById(id);
      if (tvHeaderName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup has passed; any other root type
      // throws ClassCastException here.
      return new MoreActionPopBinding2((LinearLayout) rootView, clHeader, ivHeaderClose, ivHeaderIcon,
          llContainer, spacerHeaderH, tvHeaderInfo, tvHeaderName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, with id still set to the lookup that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
