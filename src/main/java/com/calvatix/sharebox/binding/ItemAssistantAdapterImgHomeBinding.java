/*
 * Binds a horizontally scrolling list item holding five rounded image views, a date text, a number
 * text, a Group and a black overlay view. bind looks up the nine children in a fixed order and
 * builds the object only when all are found; a missing one raises NullPointerException naming its
 * id. The root serves both as the object's root and as its hsvTabAssistant field. The inflate
 * methods load the item layout, optionally add it to a parent, and delegate to bind.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class ItemAssistantAdapterImgHomeBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final RoundCornerImageView aivImg0;

  @NonNull
  public final RoundCornerImageView aivImg1;

  @NonNull
  public final RoundCornerImageView aivImg2;

  @NonNull
  public final RoundCornerImageView aivImg3;

  @NonNull
  public final RoundCornerImageView aivImg4;

  @NonNull
  public final AppCompatTextView atvDate;

  @NonNull
  public final AppCompatTextView atvNumber;

  /**
   * A constraint Group looked up like any other child; bind only checks that it exists.
   */
  @NonNull
  public final Group groupNumber;

  /**
   * Not a child lookup: bind sets it from the root itself, so it never differs from getRoot().
   */
  @NonNull
  public final HorizontalScrollView hsvTabAssistant;

  @NonNull
  public final View viewBlack;

  private ItemAssistantAdapterImgHomeBinding(@NonNull HorizontalScrollView rootView,
      @NonNull RoundCornerImageView aivImg0, @NonNull RoundCornerImageView aivImg1,
      @NonNull RoundCornerImageView aivImg2, @NonNull RoundCornerImageView aivImg3,
      @NonNull RoundCornerImageView aivImg4, @NonNull AppCompatTextView atvDate,
      @NonNull AppCompatTextView atvNumber, @NonNull Group groupNumber,
      @NonNull HorizontalScrollView hsvTabAssistant, @NonNull View viewBlack) {
    this.rootView = rootView;
    this.aivImg0 = aivImg0;
    this.aivImg1 = aivImg1;
    this.aivImg2 = aivImg2;
    this.aivImg3 = aivImg3;
    this.aivImg4 = aivImg4;
    this.atvDate = atvDate;
    this.atvNumber = atvNumber;
    this.groupNumber = groupNumber;
    this.hsvTabAssistant = hsvTabAssistant;
    this.viewBlack = viewBlack;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssistantAdapterImgHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssistantAdapterImgHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater size the root for it while attach false leaves attaching to
    // addView; with attachToParent true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_assistant_adapter_img_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssistantAdapterImgHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    missingId: {
      // The five image lookups run in index order, so when aiv_img2 and aiv_img4 are both absent
      // the error names aiv_img2.
      id = R.id.aiv_img0;
      RoundCornerImageView aivImg0 = rootView.findViewById(id);
      if (aivImg0 == null) {
        break missingId;
      }

      id = R.id.aiv_img1;
      RoundCornerImageView aivImg1 = rootView.findViewById(id);
      if (aivImg1 == null) {
        break missingId;
      }

      id = R.id.aiv_img2;
      RoundCornerImageView aivImg2 = rootView.findViewById(id);
      if (aivImg2 == null) {
        break missingId;
      }

      id = R.id.aiv_img3;
      RoundCornerImageView aivImg3 = rootView.findViewById(id);
      if (aivImg3 == null) {
        break missingId;
      }

      id = R.id.aiv_img4;
      RoundCornerImageView aivImg4 = rootView.findViewById(id);
      if (aivImg4 == null) {
        break missingId;
      }

      id = R.id.atv_date;
      AppCompatTextView atvDate = rootView.findViewById(id);
      if (atvDate == null) {
        break missingId;
      }

      id = R.id.atv_number;
      AppCompatTextView atvNumber = rootView.findViewById(id);
      if (atvNumber == null) {
        break missingId;
      }

      id = R.id.group_number;
      Group groupNumber = rootView.findViewById(id);
      if (groupNumber == null) {
        break missingId;
      }

      // No lookup here: the root is cast directly, so a root that is not a HorizontalScrollView
      // throws ClassCastException before view_black is checked.
      HorizontalScrollView hsvTabAssistant = (HorizontalScrollView) rootView;

      id = R.id.view_black;
      View viewBlack = rootView.findViewById(id);
      if (viewBlack == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed, so every field of the new object is non-null.
      return new ItemAssistantAdapterImgHomeBinding(hsvTabAssistant, aivImg0,
          aivImg1, aivImg2, aivImg3, aivImg4, atvDate, atvNumber, groupNumber, hsvTabAssistant,
          viewBlack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
