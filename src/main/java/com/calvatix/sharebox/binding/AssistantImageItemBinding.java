/*
 * Wraps the item_assistant_adapter_img layout so callers reach its eleven child views through
 * typed final fields instead of repeated lookups. Both inflate overloads end in bind. bind
 * resolves every child by id in a fixed order and passes them to the private constructor, so a
 * built instance never holds a null field. If the layout lacks any listed id, bind throws before
 * an instance exists and names the first id it could not find. The fields are assigned once and
 * are not reassigned afterward.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class AssistantImageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundCornerImageView image0;

  @NonNull
  public final RoundCornerImageView image1;

  @NonNull
  public final RoundCornerImageView image2;

  @NonNull
  public final RoundCornerImageView image3;

  @NonNull
  public final RoundCornerImageView image4;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView numberText;

  @NonNull
  public final ConstraintLayout picLayout;

  /**
   * A ConstraintLayout Group draws nothing itself; setting its visibility applies that visibility
   * to the views it references in the layout, so those views can be shown or hidden as one set
   * through this field.
   */
  @NonNull
  public final Group numberGroup;

  @NonNull
  public final HorizontalScrollView tabScroll;

  @NonNull
  public final RoundCornerImageView blackView;

  private AssistantImageItemBinding(@NonNull ConstraintLayout rootView, @NonNull RoundCornerImageView image0,
      @NonNull RoundCornerImageView image1, @NonNull RoundCornerImageView image2,
      @NonNull RoundCornerImageView image3, @NonNull RoundCornerImageView image4,
      @NonNull AppCompatTextView dateText, @NonNull AppCompatTextView numberText,
      @NonNull ConstraintLayout picLayout, @NonNull Group numberGroup, @NonNull HorizontalScrollView tabScroll,
      @NonNull RoundCornerImageView blackView) {
    this.rootView = rootView;
    this.image0 = image0;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.dateText = dateText;
    this.numberText = numberText;
    this.picLayout = picLayout;
    this.numberGroup = numberGroup;
    this.tabScroll = tabScroll;
    this.blackView = blackView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_assistant_adapter_img, parent, false);
    // The root is added before bind runs, so if bind throws, the root stays attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantImageItemBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.aiv_img0;
      RoundCornerImageView image0 = rootView.findViewById(id);
      if (image0 == null) {
        break missingId;
      }

      id = R.id.aiv_img1;
      RoundCornerImageView image1 = rootView.findViewById(id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.aiv_img2;
      RoundCornerImageView image2 = rootView.findViewById(id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.aiv_img3;
      RoundCornerImageView image3 = rootView.findViewById(id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.aiv_img4;
      RoundCornerImageView image4 = rootView.findViewById(id);
      if (image4 == null) {
        break missingId;
      }

      id = R.id.atv_date;
      AppCompatTextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.atv_number;
      AppCompatTextView numberText = rootView.findViewById(id);
      if (numberText == null) {
        break missingId;
      }

      id = R.id.cl_pic;
      ConstraintLayout picLayout = rootView.findViewById(id);
      if (picLayout == null) {
        break missingId;
      }

      id = R.id.group_number;
      Group numberGroup = rootView.findViewById(id);
      if (numberGroup == null) {
        break missingId;
      }

      id = R.id.hsv_tab_assistant;
      HorizontalScrollView tabScroll = rootView.findViewById(id);
      if (tabScroll == null) {
        break missingId;
      }

      id = R.id.view_black;
      RoundCornerImageView blackView = rootView.findViewById(id);
      if (blackView == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout; any other root type throws
      // ClassCastException here, but only after all eleven child lookups have succeeded.
      return new AssistantImageItemBinding((ConstraintLayout) rootView, image0, image1, image2,
          image3, image4, dateText, numberText, picLayout, numberGroup, tabScroll, blackView);
    }
    // getResourceName turns the int id into its full package, type and entry name, so the message
    // points at a layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
