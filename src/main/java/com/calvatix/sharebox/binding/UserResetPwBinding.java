/*
 * Collects the 27 views of a screen layout with a constraint layout root into typed fields, so
 * callers reach each one directly. One inflate method delegates to the other, which loads the
 * layout, optionally attaches it to a parent, and then calls bind on the root. Bind looks the
 * views up by ID one after another and stops at the first one that is absent. When that happens it
 * throws an exception that names the missing ID. When every lookup succeeds, bind passes the root
 * and all the views to the private constructor, and the resulting fields are never null.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * A view binding for the layout {@code activity_user_reset_pw}.
 */
public final class UserResetPwBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the supplied root to that class; getRoot returns
   * this instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText aetCode;

  @NonNull
  public final AppCompatEditText aetPassword;

  @NonNull
  public final AppCompatEditText aetPasswordRepeat;

  @NonNull
  public final AppCompatEditText aetPhone;

  @NonNull
  public final AppCompatImageView aivCodeDel;

  @NonNull
  public final AppCompatImageView aivPasswordDel;

  @NonNull
  public final AppCompatImageView aivPasswordDelRepeat;

  @NonNull
  public final AppCompatImageView aivPasswordEye;

  @NonNull
  public final AppCompatImageView aivPhoneDel;

  @NonNull
  public final AppCompatTextView atvPasswordHint;

  /**
   * Declared as AppCompatTextView, not as a Button; the layout's view under btn_confirm must be of
   * a compatible class, or bind fails with a ClassCastException.
   */
  @NonNull
  public final AppCompatTextView btnConfirm;

  /**
   * Declared as a Button, unlike the confirm view above, so each field's type follows the class
   * used in the layout, not its name.
   */
  @NonNull
  public final Button btnGetCode;

  @NonNull
  public final TextView btnTiming;

  @NonNull
  public final RelativeLayout buttonBack;

  @NonNull
  public final CheckBox cbAgreement;

  /**
   * These four container fields are ConstraintLayouts; each is looked up on its own by ID in bind,
   * not derived from the root.
   */
  @NonNull
  public final ConstraintLayout cvCode;

  @NonNull
  public final ConstraintLayout cvPasswordAet;

  @NonNull
  public final ConstraintLayout cvPasswordAetRepeat;

  @NonNull
  public final ConstraintLayout cvPhone;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextView tvAgreement2;

  @NonNull
  public final TextView tvAgreement3;

  @NonNull
  public final TextView tvTitle;

  /**
   * The bottom-line fields are declared as plain View, so only base View methods are available on
   * them without casting.
   */
  @NonNull
  public final View viewCodeBottomLine;

  @NonNull
  public final View viewPasswordBottomLine;

  @NonNull
  public final View viewPasswordBottomLineRepeat;

  @NonNull
  public final View viewPhoneBottomLine;

  /**
   * Many of the 28 parameters share a type, so swapping two arguments of the same type in bind's
   * call would still compile but wire the wrong views; the argument order in bind must match this
   * list.
   */
  private UserResetPwBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText aetCode,
      @NonNull AppCompatEditText aetPassword,
      @NonNull AppCompatEditText aetPasswordRepeat,
      @NonNull AppCompatEditText aetPhone,
      @NonNull AppCompatImageView aivCodeDel,
      @NonNull AppCompatImageView aivPasswordDel,
      @NonNull AppCompatImageView aivPasswordDelRepeat,
      @NonNull AppCompatImageView aivPasswordEye,
      @NonNull AppCompatImageView aivPhoneDel,
      @NonNull AppCompatTextView atvPasswordHint,
      @NonNull AppCompatTextView btnConfirm, @NonNull Button btnGetCode,
      @NonNull TextView btnTiming, @NonNull RelativeLayout buttonBack,
      @NonNull CheckBox cbAgreement, @NonNull ConstraintLayout cvCode,
      @NonNull ConstraintLayout cvPasswordAet,
      @NonNull ConstraintLayout cvPasswordAetRepeat,
      @NonNull ConstraintLayout cvPhone, @NonNull RelativeLayout rlTitle,
      @NonNull TextView tvAgreement2, @NonNull TextView tvAgreement3,
      @NonNull TextView tvTitle, @NonNull View viewCodeBottomLine,
      @NonNull View viewPasswordBottomLine, @NonNull View viewPasswordBottomLineRepeat,
      @NonNull View viewPhoneBottomLine) {
    // Each field is assigned once here and is final, so a binding keeps the same views for its
    // whole life.
    this.rootView = rootView;
    this.aetCode = aetCode;
    this.aetPassword = aetPassword;
    this.aetPasswordRepeat = aetPasswordRepeat;
    this.aetPhone = aetPhone;
    this.aivCodeDel = aivCodeDel;
    this.aivPasswordDel = aivPasswordDel;
    this.aivPasswordDelRepeat = aivPasswordDelRepeat;
    this.aivPasswordEye = aivPasswordEye;
    this.aivPhoneDel = aivPhoneDel;
    this.atvPasswordHint = atvPasswordHint;
    this.btnConfirm = btnConfirm;
    this.btnGetCode = btnGetCode;
    this.btnTiming = btnTiming;
    this.buttonBack = buttonBack;
    this.cbAgreement = cbAgreement;
    this.cvCode = cvCode;
    this.cvPasswordAet = cvPasswordAet;
    this.cvPasswordAetRepeat = cvPasswordAetRepeat;
    this.cvPhone = cvPhone;
    this.rlTitle = rlTitle;
    this.tvAgreement2 = tvAgreement2;
    this.tvAgreement3 = tvAgreement3;
    this.tvTitle = tvTitle;
    this.viewCodeBottomLine = viewCodeBottomLine;
    this.viewPasswordBottomLine = viewPasswordBottomLine;
    this.viewPasswordBottomLineRepeat = viewPasswordBottomLineRepeat;
    this.viewPhoneBottomLine = viewPhoneBottomLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root given to bind, which is the view a screen would set as its
    // content.
    return rootView;
  }

  @NonNull
  public static UserResetPwBinding inflate(@NonNull LayoutInflater inflater) {
    // Calling without a parent yields a detached root whose layout params are not tailored to any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserResetPwBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to build matching layout params; attaching is left false so the
    // call returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_user_reset_pw, parent, false);
    // The parent must be non-null when attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserResetPwBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup so the throw after the block can report which one failed.
    int id;
    // A null result from any lookup breaks out of this labeled block, skipping the return and
    // falling through to the throw.
    missingId: {
      id = R.id.aet_code;
      // findViewById checks the root itself and all its descendants; a match of the wrong class
      // throws a ClassCastException at this assignment, not a null.
      AppCompatEditText aetCode = rootView.findViewById(id);
      if (aetCode == null) {
        break missingId;
      }

      id = R.id.aet_password;
      AppCompatEditText aetPassword = rootView.findViewById(id);
      if (aetPassword == null) {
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

      id = R.id.aiv_code_del;
      AppCompatImageView aivCodeDel = rootView.findViewById(id);
      if (aivCodeDel == null) {
        break missingId;
      }

      id = R.id.aiv_password_del;
      AppCompatImageView aivPasswordDel = rootView.findViewById(id);
      if (aivPasswordDel == null) {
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

      id = R.id.btn_get_code;
      // Looked up as a Button, which the layout's btn_get_code view must be an instance of, or the
      // assignment fails.
      Button btnGetCode = rootView.findViewById(id);
      if (btnGetCode == null) {
        break missingId;
      }

      id = R.id.btn_timing;
      TextView btnTiming = rootView.findViewById(id);
      if (btnTiming == null) {
        break missingId;
      }

      id = R.id.button_back;
      RelativeLayout buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      CheckBox cbAgreement = rootView.findViewById(id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.cv_code;
      ConstraintLayout cvCode = rootView.findViewById(id);
      if (cvCode == null) {
        break missingId;
      }

      id = R.id.cv_password_aet;
      ConstraintLayout cvPasswordAet = rootView.findViewById(id);
      if (cvPasswordAet == null) {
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

      id = R.id.tv_agreement2;
      TextView tvAgreement2 = rootView.findViewById(id);
      if (tvAgreement2 == null) {
        break missingId;
      }

      id = R.id.tv_agreement3;
      TextView tvAgreement3 = rootView.findViewById(id);
      if (tvAgreement3 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      // Declared here as a plain TextView, so only TextView methods are available on it.
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_code_bottom_line;
      View viewCodeBottomLine = rootView.findViewById(id);
      if (viewCodeBottomLine == null) {
        break missingId;
      }

      id = R.id.view_password_bottom_line;
      View viewPasswordBottomLine = rootView.findViewById(id);
      if (viewPasswordBottomLine == null) {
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

      // Runs only after all 27 lookups returned non-null; the cast still throws if the root is not
      // a ConstraintLayout.
      return new UserResetPwBinding((ConstraintLayout) rootView, aetCode, aetPassword,
          aetPasswordRepeat, aetPhone, aivCodeDel, aivPasswordDel, aivPasswordDelRepeat,
          aivPasswordEye, aivPhoneDel, atvPasswordHint, btnConfirm, btnGetCode, btnTiming,
          buttonBack, cbAgreement, cvCode, cvPasswordAet, cvPasswordAetRepeat, cvPhone, rlTitle,
          tvAgreement2, tvAgreement3, tvTitle, viewCodeBottomLine, viewPasswordBottomLine,
          viewPasswordBottomLineRepeat, viewPhoneBottomLine);
    }
    // The id variable holds the failed lookup, so if aet_password were missing the message would
    // end in ":id/aet_password", with the lookups after it never attempted.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown with the resource name appended, so the missing view is
    // named in the exception message itself.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
