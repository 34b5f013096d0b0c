/*
 * Gives typed, non-null access to seventeen views of the activity_box_add_new layout under a
 * ConstraintLayout root. Both inflate overloads funnel into bind, which resolves every id against
 * the supplied root in a fixed order, and the private constructor only stores the results, so any
 * instance handed out holds every view. If a lookup fails, no instance is made and bind throws
 * NullPointerException naming the first absent id. The fields are final, so a binding stays tied
 * to the one view tree it was built from, and a freshly inflated layout needs a new binding.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvatix.sharebox.R;

/**
 * A view binding object for the {@code activity_box_add_new.xml} layout file.
 * <p>
 * To create a new instance of this class, use one of the factory methods ({@link #inflate(LayoutInflater)},
 * {@link #inflate(LayoutInflater, ViewGroup, boolean)}),
 * or {@link #bind(View)}.
 */
public final class BoxAddNewBinding implements androidx.viewbinding.ViewBinding {

  /**
   * The view passed to bind; getRoot returns it, typed as ConstraintLayout instead of plain View.
   */
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  /**
   * Both image views are looked up before any text view, so a missing aiv_power or aiv_wifi is
   * reported ahead of every text id.
   */
  @androidx.annotation.NonNull
  public final AppCompatImageView aivPower;

  @androidx.annotation.NonNull
  public final AppCompatImageView aivWifi;

  /**
   * atvOne, atvTwo and atvThree each have a matching ...Text field; the six are bound as separate
   * views from six separate ids, and nothing here checks how they are arranged relative to each
   * other.
   */
  @androidx.annotation.NonNull
  public final AppCompatTextView atvOne;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvOneText;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvSearch;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvSubTitle;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvThree;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvThreeText;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvTwo;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvTwoText;

  /**
   * The wired and wireless entries each come with a separate Hint view, four views in all, each
   * from its own id.
   */
  @androidx.annotation.NonNull
  public final AppCompatTextView atvWiredNetwork;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvWiredNetworkHint;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvWirelessNetwork;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvWirelessNetworkHint;

  /**
   * rlTitle and rlTitleBack are two separate RelativeLayouts found from the root, so neither has
   * to sit inside the other for bind to succeed.
   */
  @androidx.annotation.NonNull
  public final RelativeLayout rlTitle;

  @androidx.annotation.NonNull
  public final RelativeLayout rlTitleBack;

  /**
   * Typed as plain TextView rather than AppCompatTextView, so code using it gets only the TextView
   * API without a cast.
   */
  @androidx.annotation.NonNull
  public final TextView titleName;

  /**
   * Parameter order matches the argument order in bind; adding a view to this binding means
   * keeping a field, a parameter, an assignment and a lookup in step.
   */
  private BoxAddNewBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull AppCompatImageView aivPower,
      @androidx.annotation.NonNull AppCompatImageView aivWifi,
      @androidx.annotation.NonNull AppCompatTextView atvOne,
      @androidx.annotation.NonNull AppCompatTextView atvOneText,
      @androidx.annotation.NonNull AppCompatTextView atvSearch,
      @androidx.annotation.NonNull AppCompatTextView atvSubTitle,
      @androidx.annotation.NonNull AppCompatTextView atvThree,
      @androidx.annotation.NonNull AppCompatTextView atvThreeText,
      @androidx.annotation.NonNull AppCompatTextView atvTwo,
      @androidx.annotation.NonNull AppCompatTextView atvTwoText,
      @androidx.annotation.NonNull AppCompatTextView atvWiredNetwork,
      @androidx.annotation.NonNull AppCompatTextView atvWiredNetworkHint,
      @androidx.annotation.NonNull AppCompatTextView atvWirelessNetwork,
      @androidx.annotation.NonNull AppCompatTextView atvWirelessNetworkHint,
      @androidx.annotation.NonNull RelativeLayout rlTitle, @androidx.annotation.NonNull RelativeLayout rlTitleBack,
      @androidx.annotation.NonNull TextView titleName) {
    this.rootView = rootView;
    this.aivPower = aivPower;
    this.aivWifi = aivWifi;
    this.atvOne = atvOne;
    this.atvOneText = atvOneText;
    this.atvSearch = atvSearch;
    this.atvSubTitle = atvSubTitle;
    this.atvThree = atvThree;
    this.atvThreeText = atvThreeText;
    this.atvTwo = atvTwo;
    this.atvTwoText = atvTwoText;
    this.atvWiredNetwork = atvWiredNetwork;
    this.atvWiredNetworkHint = atvWiredNetworkHint;
    this.atvWirelessNetwork = atvWirelessNetwork;
    this.atvWirelessNetworkHint = atvWirelessNetworkHint;
    this.rlTitle = rlTitle;
    this.rlTitleBack = rlTitleBack;
    this.titleName = titleName;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static BoxAddNewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller decides later where the root goes.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static BoxAddNewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the explicit addView below does the
    // attaching instead, and needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.activity_box_add_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static BoxAddNewBinding bind(@androidx.annotation.NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      // Lookups go in this fixed order, which decides the reported id when several are missing:
      // with both atv_search and title_name absent, the break at atv_search fires first and
      // title_name is never checked.
      id = R.id.aiv_power;
      // findViewById searches the root and all its descendants, so a view is found at any depth;
      // if an id occurs twice under the root, the first match in the search is bound.
      AppCompatImageView aivPower = rootView.findViewById(id);
      if (aivPower == null) {
        break missingId;
      }

      id = R.id.aiv_wifi;
      AppCompatImageView aivWifi = rootView.findViewById(id);
      if (aivWifi == null) {
        break missingId;
      }

      id = R.id.atv_one;
      AppCompatTextView atvOne = rootView.findViewById(id);
      if (atvOne == null) {
        break missingId;
      }

      id = R.id.atv_one_text;
      AppCompatTextView atvOneText = rootView.findViewById(id);
      if (atvOneText == null) {
        break missingId;
      }

      id = R.id.atv_search;
      AppCompatTextView atvSearch = rootView.findViewById(id);
      if (atvSearch == null) {
        break missingId;
      }

      id = R.id.atv_sub_title;
      AppCompatTextView atvSubTitle = rootView.findViewById(id);
      if (atvSubTitle == null) {
        break missingId;
      }

      id = R.id.atv_three;
      AppCompatTextView atvThree = rootView.findViewById(id);
      if (atvThree == null) {
        break missingId;
      }

      id = R.id.atv_three_text;
      AppCompatTextView atvThreeText = rootView.findViewById(id);
      if (atvThreeText == null) {
        break missingId;
      }

      id = R.id.atv_two;
      AppCompatTextView atvTwo = rootView.findViewById(id);
      if (atvTwo == null) {
        break missingId;
      }

      id = R.id.atv_two_text;
      AppCompatTextView atvTwoText = rootView.findViewById(id);
      if (atvTwoText == null) {
        break missingId;
      }

      id = R.id.atv_wired_network;
      AppCompatTextView atvWiredNetwork = rootView.findViewById(id);
      if (atvWiredNetwork == null) {
        break missingId;
      }

      id = R.id.atv_wired_network_hint;
      AppCompatTextView atvWiredNetworkHint = rootView.findViewById(id);
      if (atvWiredNetworkHint == null) {
        break missingId;
      }

      id = R.id.atv_wireless_network;
      AppCompatTextView atvWirelessNetwork = rootView.findViewById(id);
      if (atvWirelessNetwork == null) {
        break missingId;
      }

      id = R.id.atv_wireless_network_hint;
      AppCompatTextView atvWirelessNetworkHint = rootView.findViewById(id);
      if (atvWirelessNetworkHint == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout rlTitle = rootView.findViewById(id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.rl_title_back;
      RelativeLayout rlTitleBack = rootView.findViewById(id);
      if (rlTitleBack == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = rootView.findViewById(id);
      if (titleName == null) {
        break missingId;
      }

      // The root is cast only once all seventeen lookups have succeeded; a non-ConstraintLayout
      // root therefore fails with ClassCastException, not the missing-view message.
      return new BoxAddNewBinding((ConstraintLayout) rootView, aivPower, aivWifi, atvOne, atvOneText,
          atvSearch, atvSubTitle, atvThree, atvThreeText, atvTwo, atvTwoText, atvWiredNetwork,
          atvWiredNetworkHint, atvWirelessNetwork, atvWirelessNetworkHint, rlTitle, rlTitleBack,
          titleName);
    }
    // id still holds the failed lookup, so its resource name, e.g.
    // "com.calvatix.sharebox:id/title_name", identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // A plain NullPointerException carries the message, so callers cannot tell it apart from other
    // null errors by type alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
