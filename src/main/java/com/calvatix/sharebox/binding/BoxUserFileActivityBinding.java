/*
 * Binds the activity_box_user_file_with_thumb layout, whose root is a ConstraintLayout, to typed
 * fields for its toolbar views, ConstraintLayout Group and Barrier helpers, a FrameLayout
 * container, an auto-backup row with a SwitchButton, and an included title-tab layout. Both
 * inflate overloads end in bind, which looks up sixteen IDs in a fixed order and stops at the
 * first one that is missing. rgTitleTab is not a view field: bind hands the view it finds to
 * ViewTitleTabBinding.bind and stores the nested binding that call returns. The two bindings are
 * therefore created in one pass, and the outer binding holds the inner one.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.widgets.SwitchButton;

public final class BoxUserFileActivityBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final AppCompatImageView aivSetting;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvBackUp;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvCancel;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvSelect;

  @androidx.annotation.NonNull
  public final AppCompatTextView atvSelectTitle;

  /**
   * A ConstraintLayout helper. Like groupDefault and groupSelect, bind requires it to be present
   * under its ID, just as it requires the visible views.
   */
  @androidx.annotation.NonNull
  public final Barrier barrier;

  @androidx.annotation.NonNull
  public final RelativeLayout buttonBack;

  @androidx.annotation.NonNull
  public final FrameLayout flFragmentContainer;

  @androidx.annotation.NonNull
  public final Group groupDefault;

  @androidx.annotation.NonNull
  public final Group groupSelect;

  /**
   * Typed as plain View, so any view class can sit under this ID without the assignment in bind
   * failing. The same holds for viewToolbarDefault and viewToolbarSelect.
   */
  @androidx.annotation.NonNull
  public final View mask;

  /**
   * Holds a binding object, not a view, so the views of the included layout are reached through
   * this object's own fields.
   */
  @androidx.annotation.NonNull
  public final ViewTitleTabBinding rgTitleTab;

  @androidx.annotation.NonNull
  public final RelativeLayout rlAutoBackup;

  /**
   * The assignment in bind casts to this widget class, so a view of a different class under
   * switch_button_auto_backup throws ClassCastException rather than taking the missing-view path.
   */
  @androidx.annotation.NonNull
  public final SwitchButton switchButtonAutoBackup;

  @androidx.annotation.NonNull
  public final View viewToolbarDefault;

  @androidx.annotation.NonNull
  public final View viewToolbarSelect;

  /**
   * Only bind calls this, after every lookup, the nested bind included, has succeeded.
   */
  private BoxUserFileActivityBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull AppCompatImageView aivSetting,
      @androidx.annotation.NonNull AppCompatTextView atvBackUp,
      @androidx.annotation.NonNull AppCompatTextView atvCancel,
      @androidx.annotation.NonNull AppCompatTextView atvSelect,
      @androidx.annotation.NonNull AppCompatTextView atvSelectTitle, @androidx.annotation.NonNull Barrier barrier,
      @androidx.annotation.NonNull RelativeLayout buttonBack,
      @androidx.annotation.NonNull FrameLayout flFragmentContainer,
      @androidx.annotation.NonNull Group groupDefault, @androidx.annotation.NonNull Group groupSelect,
      @androidx.annotation.NonNull View mask, @androidx.annotation.NonNull ViewTitleTabBinding rgTitleTab,
      @androidx.annotation.NonNull RelativeLayout rlAutoBackup,
      @androidx.annotation.NonNull SwitchButton switchButtonAutoBackup,
      @androidx.annotation.NonNull View viewToolbarDefault, @androidx.annotation.NonNull View viewToolbarSelect) {
    this.rootView = rootView;
    this.aivSetting = aivSetting;
    this.atvBackUp = atvBackUp;
    this.atvCancel = atvCancel;
    this.atvSelect = atvSelect;
    this.atvSelectTitle = atvSelectTitle;
    this.barrier = barrier;
    this.buttonBack = buttonBack;
    this.flFragmentContainer = flFragmentContainer;
    this.groupDefault = groupDefault;
    this.groupSelect = groupSelect;
    this.mask = mask;
    this.rgTitleTab = rgTitleTab;
    this.rlAutoBackup = rlAutoBackup;
    this.switchButtonAutoBackup = switchButtonAutoBackup;
    this.viewToolbarDefault = viewToolbarDefault;
    this.viewToolbarSelect = viewToolbarSelect;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static BoxUserFileActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static BoxUserFileActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters, and the root is attached by hand
    // afterwards. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_box_user_file_with_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static BoxUserFileActivityBinding bind(@androidx.annotation.NonNull View rootView) {
    // id holds the view looked up last, so the error names the first missing one.
    int id;
    missingId: {
      id = R.id.aiv_setting;
      // Each typed assignment carries a cast, so a view of the wrong class under an expected ID
      // throws ClassCastException, not the NullPointerException built below.
      AppCompatImageView aivSetting = rootView.findViewById(id);
      if (aivSetting == null) {
        break missingId;
      }

      id = R.id.atv_back_up;
      AppCompatTextView atvBackUp = rootView.findViewById(id);
      if (atvBackUp == null) {
        break missingId;
      }

      id = R.id.atv_cancel;
      AppCompatTextView atvCancel = rootView.findViewById(id);
      if (atvCancel == null) {
        break missingId;
      }

      id = R.id.atv_select;
      AppCompatTextView atvSelect = rootView.findViewById(id);
      if (atvSelect == null) {
        break missingId;
      }

      id = R.id.atv_select_title;
      AppCompatTextView atvSelectTitle = rootView.findViewById(id);
      if (atvSelectTitle == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.fl_fragment_container;
      FrameLayout flFragmentContainer = rootView.findViewById(id);
      if (flFragmentContainer == null) {
        break missingId;
      }

      id = R.id.group_default;
      Group groupDefault = rootView.findViewById(id);
      if (groupDefault == null) {
        break missingId;
      }

      id = R.id.group_select;
      Group groupSelect = rootView.findViewById(id);
      if (groupSelect == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = rootView.findViewById(id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.rg_title_tab;
      View rgTitleTab = rootView.findViewById(id);
      if (rgTitleTab == null) {
        break missingId;
      }
      // Runs before rl_auto_backup and the later IDs are checked. If this nested call throws,
      // those lookups never happen and this method's own message is never built.
      ViewTitleTabBinding binding_rgTitleTab = ViewTitleTabBinding.bind(rgTitleTab);

      id = R.id.rl_auto_backup;
      RelativeLayout rlAutoBackup = rootView.findViewById(id);
      if (rlAutoBackup == null) {
        break missingId;
      }

      id = R.id.switch_button_auto_backup;
      SwitchButton switchButtonAutoBackup = rootView.findViewById(id);
      if (switchButtonAutoBackup == null) {
        break missingId;
      }

      id = R.id.view_toolbar_default;
      View viewToolbarDefault = rootView.findViewById(id);
      if (viewToolbarDefault == null) {
        break missingId;
      }

      id = R.id.view_toolbar_select;
      View viewToolbarSelect = rootView.findViewById(id);
      if (viewToolbarSelect == null) {
        break missingId;
      }

      // Passes binding_rgTitleTab, not the raw view found under rg_title_tab. The cast of rootView
      // fails when the root is not a ConstraintLayout.
      return new BoxUserFileActivityBinding((ConstraintLayout) rootView, aivSetting, atvBackUp,
          atvCancel, atvSelect, atvSelectTitle, barrier, buttonBack, flFragmentContainer,
          groupDefault, groupSelect, mask, binding_rgTitleTab, rlAutoBackup, switchButtonAutoBackup,
          viewToolbarDefault, viewToolbarSelect);
    }
    // Example: if every ID through mask is present but rg_title_tab is missing, id is
    // R.id.rg_title_tab, the nested bind is never called, and the message names rg_title_tab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
