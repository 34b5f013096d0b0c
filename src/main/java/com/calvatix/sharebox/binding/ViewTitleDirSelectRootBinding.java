/*
 * Gives typed access to the twelve child views of the view_title_dir_select_root layout under a
 * LinearLayout root. These come as three parallel groups, each made of a ConstraintLayout, a
 * RoundCornerImageView, a TextView and a plain View. Both inflate overloads end in bind, which
 * looks up each id in a fixed order. bind returns an instance only when all twelve are found, and
 * otherwise throws, naming the first one missing. Apart from the view references, the instance
 * holds nothing, and it never changes after construction.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.RoundCornerImageView;

public final class ViewTitleDirSelectRootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clMySpace;

  @NonNull
  public final ConstraintLayout clShared;

  @NonNull
  public final ConstraintLayout clStorage;

  /**
   * These three fields require a RoundCornerImageView or a subclass. The check is the implicit
   * cast at each assignment in bind, which throws ClassCastException for a view of another class
   * with the same id.
   */
  @NonNull
  public final RoundCornerImageView iconMySpace;

  @NonNull
  public final RoundCornerImageView iconShared;

  @NonNull
  public final RoundCornerImageView iconStorage;

  @NonNull
  public final TextView nameMySpace;

  @NonNull
  public final TextView nameShared;

  @NonNull
  public final TextView nameStorage;

  /**
   * Typed plain View, so any view class with the matching id is accepted.
   */
  @NonNull
  public final View vBackgroundMySpace;

  @NonNull
  public final View vBackgroundShared;

  @NonNull
  public final View vBackgroundStorage;

  /**
   * The only constructor is private and is called from bind alone. Its twelve child parameters
   * come in same-typed runs of three, so their order in the call from bind is what maps each view
   * to its field.
   */
  private ViewTitleDirSelectRootBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clMySpace, @NonNull ConstraintLayout clShared,
      @NonNull ConstraintLayout clStorage, @NonNull RoundCornerImageView iconMySpace,
      @NonNull RoundCornerImageView iconShared, @NonNull RoundCornerImageView iconStorage,
      @NonNull TextView nameMySpace, @NonNull TextView nameShared, @NonNull TextView nameStorage,
      @NonNull View vBackgroundMySpace, @NonNull View vBackgroundShared,
      @NonNull View vBackgroundStorage) {
    this.rootView = rootView;
    this.clMySpace = clMySpace;
    this.clShared = clShared;
    this.clStorage = clStorage;
    this.iconMySpace = iconMySpace;
    this.iconShared = iconShared;
    this.iconStorage = iconStorage;
    this.nameMySpace = nameMySpace;
    this.nameShared = nameShared;
    this.nameStorage = nameStorage;
    this.vBackgroundMySpace = vBackgroundMySpace;
    this.vBackgroundShared = vBackgroundShared;
    this.vBackgroundStorage = vBackgroundStorage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTitleDirSelectRootBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and without attaching, leaving the caller to place the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTitleDirSelectRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent only for layout parameters. The root is attached by hand below, so bind
    // always receives the layout's own root.
    View root = inflater.inflate(R.layout.view_title_dir_select_root, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. A null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * All twelve ids are required, and the lookup order groups them by kind rather than by section.
   * Example: if name_shared and v_background_storage are both absent, the error names name_shared,
   * since it is checked earlier.
   */
  @NonNull
  public static ViewTitleDirSelectRootBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      id = R.id.cl_my_space;
      ConstraintLayout clMySpace = rootView.findViewById(id);
      if (clMySpace == null) {
        break missingId;
      }

      id = R.id.cl_shared;
      ConstraintLayout clShared = rootView.findViewById(id);
      if (clShared == null) {
        break missingId;
      }

      id = R.id.cl_storage;
      ConstraintLayout clStorage = rootView.findViewById(id);
      if (clStorage == null) {
        break missingId;
      }

      id = R.id.icon_my_space;
      RoundCornerImageView iconMySpace = rootView.findViewById(id);
      if (iconMySpace == null) {
        break missingId;
      }

      id = R.id.icon_shared;
      RoundCornerImageView iconShared = rootView.findViewById(id);
      if (iconShared == null) {
        break missingId;
      }

      id = R.id.icon_storage;
      RoundCornerImageView iconStorage = rootView.findViewById(id);
      if (iconStorage == null) {
        break missingId;
      }

      id = R.id.name_my_space;
      TextView nameMySpace = rootView.findViewById(id);
      if (nameMySpace == null) {
        break missingId;
      }

      id = R.id.name_shared;
      TextView nameShared = rootView.findViewById(id);
      if (nameShared == null) {
        break missingId;
      }

      id = R.id.name_storage;
      TextView nameStorage = rootView.findViewById(id);
      if (nameStorage == null) {
        break missingId;
      }

      id = R.id.v_background_my_space;
      View vBackgroundMySpace = rootView.findViewById(id);
      if (vBackgroundMySpace == null) {
        break missingId;
      }

      id = R.id.v_background_shared;
      View vBackgroundShared = rootView.findViewById(id);
      if (vBackgroundShared == null) {
        break missingId;
      }

      id = R.id.v_background_storage;
      View vBackgroundStorage = rootView.findViewById(id);
      if (vBackgroundStorage == null) {
        break missingId;
      }

      // Reached only once every lookup has returned non-null. The cast throws ClassCastException
      // if rootView is not a LinearLayout.
      return new ViewTitleDirSelectRootBinding((LinearLayout) rootView, clMySpace, clShared,
          clStorage, iconMySpace, iconShared, iconStorage, nameMySpace, nameShared, nameStorage,
          vBackgroundMySpace, vBackgroundShared, vBackgroundStorage);
    }
    // Reports the resource name of the first absent id, read from the resources of rootView,
    // instead of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
