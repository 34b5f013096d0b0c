/*
 * Holds typed references to every view of the login screen layout, whose root is a ScrollView, so
 * code reaches its inputs, icons, buttons, containers and divider lines through fields. Both
 * inflate methods end in bind, which looks up thirty-one ids in a fixed order and builds the
 * instance only after all are found. The scrollView field is not a lookup but the root itself cast
 * to ScrollView, so it and getRoot return the same object. An absent id makes bind throw with that
 * id's resource name, and a root of another type fails with ClassCastException part way through
 * the lookups.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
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
 * The constructor is private, so instances exist only through bind and never carry a null field.
 */
public final class ActivityLoginNewBinding implements ViewBinding {
  /**
   * Same object as scrollView; bind passes the root cast to ScrollView into both.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Bound to aet_code; the next three inputs come from aet_password, aet_phone and aet_phone_pd in
   * that order.
   */
  @NonNull
  public final AppCompatEditText codeInput;

  @NonNull
  public final AppCompatEditText passwordInput;

  @NonNull
  public final AppCompatEditText phoneInput;

  /**
   * The Pd in this name, and in phonePdDeleteIcon, phonePdLayout and phonePdBottomLine, follows
   * the ids ending in _pd.
   */
  @NonNull
  public final AppCompatEditText phonePdInput;

  @NonNull
  public final AppCompatImageView codeDeleteIcon;

  @NonNull
  public final AppCompatImageView logoImage;

  @NonNull
  public final AppCompatImageView passwordDeleteIcon;

  @NonNull
  public final AppCompatImageView passwordEyeIcon;

  @NonNull
  public final AppCompatImageView phoneDeleteIcon;

  /**
   * Bound to aiv_phone_del_pd, whose id puts the suffix after del.
   */
  @NonNull
  public final AppCompatImageView phonePdDeleteIcon;

  @NonNull
  public final AppCompatTextView forgetPassText;

  @NonNull
  public final AppCompatTextView passwordText;

  @NonNull
  public final AppCompatTextView quickText;

  /**
   * Bound to btn_confirm but declared as AppCompatTextView, so only TextView methods are reachable
   * on it without a cast.
   */
  @NonNull
  public final AppCompatTextView confirmButton;

  /**
   * Bound to btn_get_code; unlike confirmButton this one is a Button.
   */
  @NonNull
  public final Button getCodeButton;

  /**
   * Bound to btn_timing but typed as a plain TextView.
   */
  @NonNull
  public final TextView timingText;

  @NonNull
  public final CheckBox agreementCheckBox;

  @NonNull
  public final ConstraintLayout codeLayout;

  /**
   * Bound to cv_password_aet.
   */
  @NonNull
  public final ConstraintLayout passwordInputLayout;

  /**
   * Bound to cv_password_button.
   */
  @NonNull
  public final ConstraintLayout passwordButtonLayout;

  @NonNull
  public final ConstraintLayout phoneLayout;

  @NonNull
  public final ConstraintLayout phonePdLayout;

  @NonNull
  public final ConstraintLayout quickButtonLayout;

  /**
   * Not found by id: bind sets it to the root view itself.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView agreement2Text;

  @NonNull
  public final TextView agreement3Text;

  @NonNull
  public final View codeBottomLine;

  /**
   * Bound to view_devide_password; quickDivider likewise comes from view_devide_quick.
   */
  @NonNull
  public final View passwordDivider;

  @NonNull
  public final View quickDivider;

  @NonNull
  public final View passwordBottomLine;

  @NonNull
  public final View phoneBottomLine;

  @NonNull
  public final View phonePdBottomLine;

  /**
   * Takes one argument per field in declaration order; bind's argument list must keep this order,
   * because swapping two neighbouring arguments of the same type would compile and bind the wrong
   * views.
   */
  private ActivityLoginNewBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatEditText aetCode, @NonNull AppCompatEditText aetPassword,
      @NonNull AppCompatEditText aetPhone, @NonNull AppCompatEditText aetPhonePd,
      @NonNull AppCompatImageView aivCodeDel, @NonNull AppCompatImageView aivLogo,
      @NonNull AppCompatImageView aivPasswordDel, @NonNull AppCompatImageView aivPasswordEye,
      @NonNull AppCompatImageView aivPhoneDel, @NonNull AppCompatImageView aivPhoneDelPd,
      @NonNull AppCompatTextView atvForgetPass, @NonNull AppCompatTextView atvPassword,
      @NonNull AppCompatTextView atvQuick, @NonNull AppCompatTextView btnConfirm,
      @NonNull Button btnGetCode, @NonNull TextView btnTiming, @NonNull CheckBox cbAgreement,
      @NonNull ConstraintLayout cvCode, @NonNull ConstraintLayout cvPasswordAet,
      @NonNull ConstraintLayout cvPasswordButton, @NonNull ConstraintLayout cvPhone,
      @NonNull ConstraintLayout cvPhonePd, @NonNull ConstraintLayout cvQuickButton,
      @NonNull ScrollView sv, @NonNull TextView tvAgreement2, @NonNull TextView tvAgreement3,
      @NonNull View viewCodeBottomLine, @NonNull View viewDevidePassword,
      @NonNull View viewDevideQuick, @NonNull View viewPasswordBottomLine,
      @NonNull View viewPhoneBottomLine, @NonNull View viewPhoneBottomLinePd) {
    this.rootView = rootView;
    this.codeInput = aetCode;
    this.passwordInput = aetPassword;
    this.phoneInput = aetPhone;
    this.phonePdInput = aetPhonePd;
    this.codeDeleteIcon = aivCodeDel;
    this.logoImage = aivLogo;
    this.passwordDeleteIcon = aivPasswordDel;
    this.passwordEyeIcon = aivPasswordEye;
    this.phoneDeleteIcon = aivPhoneDel;
    this.phonePdDeleteIcon = aivPhoneDelPd;
    this.forgetPassText = atvForgetPass;
    this.passwordText = atvPassword;
    this.quickText = atvQuick;
    this.confirmButton = btnConfirm;
    this.getCodeButton = btnGetCode;
    this.timingText = btnTiming;
    this.agreementCheckBox = cbAgreement;
    this.codeLayout = cvCode;
    this.passwordInputLayout = cvPasswordAet;
    this.passwordButtonLayout = cvPasswordButton;
    this.phoneLayout = cvPhone;
    this.phonePdLayout = cvPhonePd;
    this.quickButtonLayout = cvQuickButton;
    this.scrollView = sv;
    this.agreement2Text = tvAgreement2;
    this.agreement3Text = tvAgreement3;
    this.codeBottomLine = viewCodeBottomLine;
    this.passwordDivider = viewDevidePassword;
    this.quickDivider = viewDevideQuick;
    this.passwordBottomLine = viewPasswordBottomLine;
    this.phoneBottomLine = viewPhoneBottomLine;
    this.phonePdBottomLine = viewPhoneBottomLinePd;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching and returning the parent, so bind gets the
    // ScrollView root; any attaching is done below.
    View root = inflater.inflate(R.layout.activity_login_new, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginNewBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out with its id.
    int id;
    // The only way out of this block other than the return is a break, which lands on the throw
    // below with id set to the lookup that failed.
    missingId: {
      id = R.id.aet_code;
      AppCompatEditText aetCode = rootView.findViewById(id);
      if (aetCode == null) {
        break missingId;
      }

      id = R.id.aet_password;
      AppCompatEditText aetPassword = rootView.findViewById(id);
      if (aetPassword == null) {
        break missingId;
      }

      id = R.id.aet_phone;
      AppCompatEditText aetPhone = rootView.findViewById(id);
      if (aetPhone == null) {
        break missingId;
      }

      id = R.id.aet_phone_pd;
      AppCompatEditText aetPhonePd = rootView.findViewById(id);
      if (aetPhonePd == null) {
        break missingId;
      }

      id = R.id.aiv_code_del;
      AppCompatImageView aivCodeDel = rootView.findViewById(id);
      if (aivCodeDel == null) {
        break missingId;
      }

      id = R.id.aiv_logo;
      AppCompatImageView aivLogo = rootView.findViewById(id);
      if (aivLogo == null) {
        break missingId;
      }

      id = R.id.aiv_password_del;
      AppCompatImageView aivPasswordDel = rootView.findViewById(id);
      if (aivPasswordDel == null) {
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

      id = R.id.aiv_phone_del_pd;
      AppCompatImageView aivPhoneDelPd = rootView.findViewById(id);
      if (aivPhoneDelPd == null) {
        break missingId;
      }

      id = R.id.atv_forget_pass;
      AppCompatTextView atvForgetPass = rootView.findViewById(id);
      if (atvForgetPass == null) {
        break missingId;
      }

      id = R.id.atv_password;
      AppCompatTextView atvPassword = rootView.findViewById(id);
      if (atvPassword == null) {
        break missingId;
      }

      id = R.id.atv_quick;
      AppCompatTextView atvQuick = rootView.findViewById(id);
      if (atvQuick == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      AppCompatTextView btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_get_code;
      Button btnGetCode = rootView.findViewById(id);
      if (btnGetCode == null) {
        break missingId;
      }

      id = R.id.btn_timing;
      TextView btnTiming = rootView.findViewById(id);
      if (btnTiming == null) {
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

      id = R.id.cv_password_button;
      ConstraintLayout cvPasswordButton = rootView.findViewById(id);
      if (cvPasswordButton == null) {
        break missingId;
      }

      id = R.id.cv_phone;
      ConstraintLayout cvPhone = rootView.findViewById(id);
      if (cvPhone == null) {
        break missingId;
      }

      id = R.id.cv_phone_pd;
      ConstraintLayout cvPhonePd = rootView.findViewById(id);
      if (cvPhonePd == null) {
        break missingId;
      }

      id = R.id.cv_quick_button;
      ConstraintLayout cvQuickButton = rootView.findViewById(id);
      if (cvQuickButton == null) {
        break missingId;
      }

      // The root cast sits between cv_quick_button and tv_agreement2, so a root that is not a
      // ScrollView passes the first twenty-three lookups and then fails with ClassCastException
      // rather than the missing-view exception.
      ScrollView sv = (ScrollView) rootView;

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

      id = R.id.view_code_bottom_line;
      View viewCodeBottomLine = rootView.findViewById(id);
      if (viewCodeBottomLine == null) {
        break missingId;
      }

      id = R.id.view_devide_password;
      View viewDevidePassword = rootView.findViewById(id);
      if (viewDevidePassword == null) {
        break missingId;
      }

      id = R.id.view_devide_quick;
      View viewDevideQuick = rootView.findViewById(id);
      if (viewDevideQuick == null) {
        break missingId;
      }

      id = R.id.view_password_bottom_line;
      View viewPasswordBottomLine = rootView.findViewById(id);
      if (viewPasswordBottomLine == null) {
        break missingId;
      }

      id = R.id.view_phone_bottom_line;
      View viewPhoneBottomLine = rootView.findViewById(id);
      if (viewPhoneBottomLine == null) {
        break missingId;
      }

      id = R.id.view_phone_bottom_line_pd;
      View viewPhoneBottomLinePd = rootView.findViewById(id);
      if (viewPhoneBottomLinePd == null) {
        break missingId;
      }

      // The root is cast again here and also passed as sv, which gives rootView and scrollView the
      // same reference.
      return new ActivityLoginNewBinding((ScrollView) rootView, aetCode, aetPassword, aetPhone,
          aetPhonePd, aivCodeDel, aivLogo, aivPasswordDel, aivPasswordEye, aivPhoneDel,
          aivPhoneDelPd, atvForgetPass, atvPassword, atvQuick, btnConfirm, btnGetCode, btnTiming,
          cbAgreement, cvCode, cvPasswordAet, cvPasswordButton, cvPhone, cvPhonePd, cvQuickButton,
          sv, tvAgreement2, tvAgreement3, viewCodeBottomLine, viewDevidePassword, viewDevideQuick,
          viewPasswordBottomLine, viewPhoneBottomLine, viewPhoneBottomLinePd);
    }
    // Example: if view_devide_quick is absent, twenty-seven lookups pass, id holds
    // R.id.view_devide_quick, and getResourceName turns it into the package:id/view_devide_quick
    // name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets either a fully set binding or this exception, never a partly filled object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
