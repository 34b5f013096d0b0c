/*
 * Gives typed access to the seven child views of the activity_box_search layout through final
 * fields, so callers skip repeated ID lookups. Both inflate overloads build the view tree and pass
 * its root to bind, and bind can also wrap a tree inflated elsewhere. bind looks up each required
 * ID once and throws with the missing ID's resource name, and the fields never change after the
 * private constructor sets them.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ActivityBoxSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from ID aiv_bg; the fields here are named differently from their layout IDs, and bind
   * shows each pairing.
   */
  @NonNull
  public final AppCompatImageView background;

  @NonNull
  public final AppCompatImageView searchIcon;

  /**
   * ConstraintLayout Group from ID group_anim; its visibility applies to every view it references.
   */
  @NonNull
  public final Group animGroup;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final RelativeLayout titleBackLayout;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AppCompatTextView searchDevices;

  private ActivityBoxSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView aivBg, @NonNull AppCompatImageView aivSearch,
      @NonNull Group groupAnim, @NonNull RelativeLayout rlTitle,
      @NonNull RelativeLayout rlTitleBack, @NonNull RecyclerView rvList,
      @NonNull AppCompatTextView searchDevices) {
    this.rootView = rootView;
    this.background = aivBg;
    this.searchIcon = aivSearch;
    this.animGroup = groupAnim;
    this.titleLayout = rlTitle;
    this.titleBackLayout = rlTitleBack;
    this.list = rvList;
    this.searchDevices = searchDevices;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBoxSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBoxSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root rather than parent;
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_box_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBoxSearchBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Each failed check breaks out of this block with id still set to the ID just tried; if aiv_bg
    // is found but aiv_search is not, the message names aiv_search.
    missingId: {
      id = R.id.aiv_bg;
      AppCompatImageView aivBg = rootView.findViewById(id);
      if (aivBg == null) {
        break missingId;
      }

      id = R.id.aiv_search;
      AppCompatImageView aivSearch = rootView.findViewById(id);
      if (aivSearch == null) {
        break missingId;
      }

      id = R.id.group_anim;
      Group groupAnim = rootView.findViewById(id);
      if (groupAnim == null) {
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

      id = R.id.rv_list;
      RecyclerView rvList = rootView.findViewById(id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.search_devices;
      AppCompatTextView searchDevices = rootView.findViewById(id);
      if (searchDevices == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new ActivityBoxSearchBinding((ConstraintLayout) rootView, aivBg, aivSearch, groupAnim,
          rlTitle, rlTitleBack, rvList, searchDevices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
