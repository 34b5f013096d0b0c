/*
 * Gives typed access to the twenty-three child views of the activity_user_change_pw layout under a
 * ConstraintLayout root. The inflate overloads produce the view tree and hand its root to bind.
 * bind finds each required id in a fixed order and builds an instance only when every one is
 * present. If any is absent, it throws an exception that names the first missing id. The resulting
 * object holds only final references and does no work of its own, so callers read and wire the
 * fields directly.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class ActivityUserChangePwBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind requires every field below, since none is optional. A variant of the layout that lacks
   * any one of these ids cannot be bound and makes bind throw.
   */
  @NonNull
  public final AppCompatEditText aetPassword;

  @NonNull
  public final AppCompatEditText aetPasswordOld;

  @NonNull
  public final AppCompatEditText aetPasswordRepeat;

  @NonNull
  public final AppCompatEditText aetPhone;

  /**
   * These six fields are typed AppCompatImageView. The generic result of findViewById is cast to
   * that type at the assignment in bind. A view with a matching id but another class therefore
   * fails there with ClassCastException, not with the missing-view message.
   */
  @NonNull
  public final AppCompatImageView aivPasswordDel;

  @NonNull
  public final AppCompatImageView aivPasswordDelOld;

  @NonNull
  public final AppCompatImageView aivPasswordDelRepeat;

  @NonNull
  public final AppCompatImageView aivPasswordEye;

  @NonNull
  public final AppCompatImageView aivPasswordEyeOld;

  @NonNull
  public final AppCompatImageView aivPhoneDel;

  @NonNull
  public final AppCompatTextView atvPasswordHint;

  @NonNull
  public final AppCompatTextView btnConfirm;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final ConstraintLayout cvPasswordAet;

  @NonNull
  public final ConstraintLayout cvPasswordAetOld;

  @NonNull
  public final ConstraintLayout cvPasswordAetRepeat;

  @NonNull
  public final ConstraintLayout cvPhone;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * These four fields are typed plain View, so a view of any class carrying the matching id
   * satisfies them.
   */
  @NonNull
  public final View viewPasswordBottomLine;

  @NonNull
  public final View viewPasswordBottomLineOld;

  @NonNull
  public final View viewPasswordBottomLineRepeat;

  @NonNull
  public final View viewPhoneBottomLine;

  /**
   * Arguments are positional, and many share a type: four AppCompatEditText, six
   * AppCompatImageView, four ConstraintLayout and four View. Two of the same type swapped in the
   * call from bind would still compile but would store each view under the other's field.
   */
  private ActivityUserChangePwBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText aetPassword, @NonNull AppCompatEditText aetPasswordOld,
      @NonNull AppCompatEditText aetPasswordRepeat, @NonNull AppCompatEditText aetPhone,
      @NonNull AppCompatImageView aivPasswordDel, @NonNull AppCompatImageView aivPasswordDelOld,
      @NonNull AppCompatImageView aivPasswordDelRepeat,
      @NonNull AppCompatImageView aivPasswordEye, @NonNull AppCompatImageView aivPasswordEyeOld,
      @NonNull AppCompatImageView aivPhoneDel, @NonNull AppCompatTextView atvPasswordHint,
      @NonNull AppCompatTextView btnConfirm, @NonNull RelativeLayout buttonBack,
      @NonNull ConstraintLayout cvPasswordAet, @NonNull ConstraintLayout cvPasswordAetOld,
      @NonNull ConstraintLayout cvPasswordAetRepeat, @NonNull ConstraintLayout cvPhone,
      @NonNull RelativeLayout rlTitle, @NonNull TextView tvTitle,
      @NonNull View viewPasswordBottomLine, @NonNull View viewPasswordBottomLineOld,
      @NonNull View viewPasswordBottomLineRepeat, @NonNull View viewPhoneBottomLine) {
    this.rootView = rootView;
    this.aetPassword = aetPassword;
    this.aetPasswordOld = aetPasswordOld;
    this.aetPasswordRepeat = aetPasswordRepeat;
    this.aetPhone = aetPhone;
    this.aivPasswordDel = aivPasswordDel;
    this.aivPasswordDelOld = aivPasswordDelOld;
    this.aivPasswordDelRepeat = aivPasswordDelRepeat;
    this.aivPasswordEye = aivPasswordEye;
    this.aivPasswordEyeOld = aivPasswordEyeOld;
    this.aivPhoneDel = aivPhoneDel;
    this.atvPasswordHint = atvPasswordHint;
    this.btnConfirm = btnConfirm;
    this.buttonBack = buttonBack;
    this.cvPasswordAet = cvPasswordAet;
    this.cvPasswordAetOld = cvPasswordAetOld;
    this.cvPasswordAetRepeat = cvPasswordAetRepeat;
    this.cvPhone = cvPhone;
    this.rlTitle = rlTitle;
    this.tvTitle = tvTitle;
    this.viewPasswordBottomLine = viewPasswordBottomLine;
    this.viewPasswordBottomLineOld = viewPasswordBottomLineOld;
    this.viewPasswordBottomLineRepeat = viewPasswordBottomLineRepeat;
    this.viewPhoneBottomLine = viewPhoneBottomLine;
  }

  /**
   * Narrows the View return type of ViewBinding to ConstraintLayout. It returns the same object
   * that bind received and cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserChangePwBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching. The returned root is not in
    // any hierarchy until the caller adds it, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserChangePwBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent only so the root gets layout parameters suited to it. Attaching is kept
    // separate so the view handed to bind is always the layout's root and never the parent.
    View root = inflater.inflate(R.layout.activity_user_change_pw, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. A null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the whole tree below rootView, so a binding costs twenty-three searches.
   * Their fixed order decides which id is reported when several are missing.
   */
  @NonNull
  public static ActivityUserChangePwBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // Example: if aet_password is found but aet_password_old is not, id holds
      // R.id.aet_password_old at the break. The found aetPassword reference is dropped, and the
      // message names aet_password_old.
      id = R.id.aet_password;
      AppCompatEditText aetPassword = rootView.findViewById(id);
      if (aetPassword == null) {
        break missingId;
      }

      id = R.id.aet_password_old;
      AppCompatEditText aetPasswordOld = rootView.findViewById(id);
      if (aetPasswordOld == null) {
        break missingId;
      }

      id = R.id.aet_password_repeat;
      AppCompatEditText aetPasswordRepeat = rootView.findViewById(id);
      if (aetPasswordRepeat == null) {
        break missingId;
      }

      id = R.id.aet_phone;
      AppCompatEditText aetPhone = rootView.findViewById(id);
      if (aetPhone == null) {
        break missingId;
      }

      id = R.id.aiv_password_del;
      AppCompatImageView aivPasswordDel = rootView.findViewById(id);
      if (aivPasswordDel == null) {
        break missingId;
      }

      id = R.id.aiv_password_del_old;
      AppCompatImageView aivPasswordDelOld = rootView.findViewById(id);
      if (aivPasswordDelOld == null) {
        break missingId;
      }

      id = R.id.aiv_password_del_repeat;
      AppCompatImageView aivPasswordDelRepeat = rootView.findViewById(id);
      if (aivPasswordDelRepeat == null) {
        break missingId;
      }

      id = R.id.aiv_password_eye;
      AppCompatImageView aivPasswordEye = rootView.findViewById(id);
      if (aivPasswordEye == null) {
        break missingId;
      }

      id = R.id.aiv_password_eye_old;
      AppCompatImageView aivPasswordEyeOld = rootView.findViewById(id);
      if (aivPasswordEyeOld == null) {
        break missingId;
      }

      id = R.id.aiv_phone_del;
      AppCompatImageView aivPhoneDel = rootView.findViewById(id);
      if (aivPhoneDel == null) {
        break missingId;
      }

      id = R.id.atv_password_hint;
      AppCompatTextView atvPasswordHint = rootView.findViewById(id);
      if (atvPasswordHint == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      AppCompatTextView btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cv_password_aet;
      ConstraintLayout cvPasswordAet = rootView.findViewById(id);
      if (cvPasswordAet == null) {
        break missingId;
      }

      id = R.id.cv_password_aet_old;
      ConstraintLayout cvPasswordAetOld = rootView.findViewById(id);
      if (cvPasswordAetOld == null) {
        break missingId;
      }

      id = R.id.cv_password_aet_repeat;
      ConstraintLayout cvPasswordAetRepeat = rootView.findViewById(id);
      if (cvPasswordAetRepeat == null) {
        break missingId;
      }

      id = R.id.cv_phone;
      ConstraintLayout cvPhone = rootView.findViewById(id);
      if (cvPhone == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout rlTitle = rootView.findViewById(id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_password_bottom_line;
      View viewPasswordBottomLine = rootView.findViewById(id);
      if (viewPasswordBottomLine == null) {
        break missingId;
      }

      id = R.id.view_password_bottom_line_old;
      View viewPasswordBottomLineOld = rootView.findViewById(id);
      if (viewPasswordBottomLineOld == null) {
        break missingId;
      }

      id = R.id.view_password_bottom_line_repeat;
      View viewPasswordBottomLineRepeat = rootView.findViewById(id);
      if (viewPasswordBottomLineRepeat == null) {
        break missingId;
      }

      id = R.id.view_phone_bottom_line;
      View viewPhoneBottomLine = rootView.findViewById(id);
      if (viewPhoneBottomLine == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups return non-null. The cast throws
      // ClassCastException if the root passed in is not a ConstraintLayout.
      return new ActivityUserChangePwBinding((ConstraintLayout) rootView, aetPassword,
          aetPasswordOld, aetPasswordRepeat, aetPhone, aivPasswordDel, aivPasswordDelOld,
          aivPasswordDelRepeat, aivPasswordEye, aivPasswordEyeOld, aivPhoneDel, atvPasswordHint,
          btnConfirm, buttonBack, cvPasswordAet, cvPasswordAetOld, cvPasswordAetRepeat, cvPhone,
          rlTitle, tvTitle, viewPasswordBottomLine, viewPasswordBottomLineOld,
          viewPasswordBottomLineRepeat, viewPhoneBottomLine);
    }
    // Turns the integer id into its package:type/name resource name, so the exception text shows
    // which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
