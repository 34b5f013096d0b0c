/*
 * Runs a login screen with two modes: phone plus a 4-digit code, and phone plus a 6 to 20
 * character password. Text watchers strip spaces from phone input, cap it at 11 digits, reformat
 * it and keep the raw digits in StringBuffer fields. RxBinding streams recheck each mode's fields
 * on every change and enable the confirm button. subscribeValidation keeps only the current mode's
 * stream subscribed. Confirming sends the buffered account and secret to JCNetManager; on success
 * it syncs user and box data, opens the home page and finishes.
 */
package com.calvatix.sharebox.pages.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.annotation.Route;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent;
import com.trello.rxlifecycle3.android.ActivityEvent;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.business.response.UserCodeVerifyRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.utils.AccountUtils;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.PasswordMaskTransformation;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.pages.PageRouter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import java.util.List;
import java.util.concurrent.TimeUnit;

@Route
public class LoginActivity extends BaseActivity {

  /**
   * Log tag shared by every JCLog call in this class.
   */
  private static final String TAG = "LoginActivity";

  /**
   * Kept so anonymous callbacks and lambdas can pass the activity to PageRouter and JCToast
   * without writing LoginActivity.this.
   */
  private BaseActivity activity = this;

  private EditText phoneEdit;
  private EditText phonePdEdit;
  private EditText codeEdit;
  private EditText passwordEdit;
  private View phoneLine;
  private View phonePdLine;
  private View codeLine;
  private View passwordLine;
  private TextView confirmButton;
  private TextView getCodeButton;
  private TextView timingText;
  private TextView forgetPassView;
  private ConstraintLayout quickButtonLayout;
  private ConstraintLayout passwordButtonLayout;
  private View quickDivider;
  private View passwordDivider;
  private ConstraintLayout phonePdLayout;

  private ConstraintLayout phoneLayout;
  private ConstraintLayout passwordLayout;
  private ConstraintLayout codeLayout;

  private AppCompatImageView phoneDelete;
  private AppCompatImageView phonePdDelete;
  private AppCompatImageView codeDelete;
  private AppCompatImageView passwordDelete;
  private AppCompatImageView passwordEye;

  /**
   * Raw digits of the quick-login phone field, with spaces removed and capped at 11 characters.
   * phoneWatcher rewrites it on every edit; validation, sendVerifyCode and confirmLogin read it.
   */
  private StringBuffer phoneBuffer = new StringBuffer();
  /**
   * Same as phoneBuffer, but for the phone field of the password mode, kept by phonePdWatcher.
   */
  private StringBuffer phonePdBuffer = new StringBuffer();
  /**
   * Filled only by checkCodeForm, with spaces removed. confirmLogin and onSaveInstanceState read
   * it, so it holds the code text from the last validation emission.
   */
  private StringBuffer codeBuffer = new StringBuffer();
  /**
   * Filled only by checkPasswordForm, unchanged. It is only updated while the password-mode
   * subscription is live.
   */
  private StringBuffer passwordBuffer = new StringBuffer();

  /**
   * A valid code is exactly four digits, so "12 34" passes after checkCodeForm strips the space,
   * but "123" does not.
   */
  private String codePattern = "^\\d{4}$";
  /**
   * Any characters, 6 to 20 of them. For example, "abc12" (5 characters) fails and "abc123"
   * passes.
   */
  private String passwordPattern = "^.{6,20}$";
  /**
   * Seconds left on the resend timer. startCountdown counts it down from 60 and resets it to 60
   * when the timer ends.
   */
  private long countdown = 60;

  /**
   * Mirrors the agreement checkbox. Both form checks AND it into their result, so the confirm
   * button stays disabled until the box is ticked.
   */
  private boolean agreementChecked = false;
  /**
   * Field validity without the agreement, written by whichever form check ran last.
   * onAgreementChanged reuses it so ticking the box can enable the button without rechecking the
   * fields.
   */
  private boolean formValid = false;
  // 是否显示密码
  boolean passwordVisible = false;
  /**
   * At most one of these two subscriptions is live at a time. subscribeValidation disposes the
   * other mode's subscription whenever it switches.
   */
  Disposable passwordSubscription;
  Disposable codeSubscription;
  /**
   * Last phone number and password read from AccountUtils, used to prefill the fields in
   * initViews.
   */
  String lastMobile = "";
  String lastPassword = "";

  boolean firstVisit = true;

  /**
   * Result-less subscribe calls are intentional here, because the checkbox stream is tied to views
   * that live as long as the activity.
   */
  @SuppressLint("CheckResult")
  private void initViews() {

    ScrollView sv = findViewById(R.id.sv);
    forgetPassView = findViewById(R.id.atv_forget_pass);
    passwordEye = findViewById(R.id.aiv_password_eye);
    phoneDelete = findViewById(R.id.aiv_phone_del);
    phonePdDelete = findViewById(R.id.aiv_phone_del_pd);
    codeDelete = findViewById(R.id.aiv_code_del);
    passwordDelete = findViewById(R.id.aiv_password_del);
    phoneLine = findViewById(R.id.view_phone_bottom_line);
    phonePdLine = findViewById(R.id.view_phone_bottom_line_pd);
    passwordLine = findViewById(R.id.view_password_bottom_line);
    codeLine = findViewById(R.id.view_code_bottom_line);
    quickDivider = findViewById(R.id.view_devide_quick);
    passwordDivider = findViewById(R.id.view_devide_password);




    quickButtonLayout = findViewById(R.id.cv_quick_button);
    passwordButtonLayout = findViewById(R.id.cv_password_button);

    phoneLayout = findViewById(R.id.cv_phone);
    passwordLayout = findViewById(R.id.cv_password_aet);
    codeLayout = findViewById(R.id.cv_code);
    phonePdLayout = findViewById(R.id.cv_phone_pd);

    phoneEdit = findViewById(R.id.aet_phone);
    phonePdEdit = findViewById(R.id.aet_phone_pd);
    passwordEdit = findViewById(R.id.aet_password);
    codeEdit = findViewById(R.id.aet_code);

    confirmButton = findViewById(R.id.btn_confirm);

    CheckBox btnAgreement = findViewById(R.id.cb_agreement);
    getCodeButton = findViewById(R.id.btn_get_code);
    TextView btnAgreement2 = findViewById(R.id.tv_agreement2);
    TextView btnAgreement3 = findViewById(R.id.tv_agreement3);
    timingText = findViewById(R.id.btn_timing);

    // Starts disabled; the validation stream and the agreement callback are the only things that
    // enable it later.
    confirmButton.setEnabled(false);
    phoneEdit.addTextChangedListener(phoneWatcher);

    // 手机号密码
    phonePdEdit.addTextChangedListener(phonePdWatcher);

    // 控制 LoginButton 的可用状态
    subscribeValidation(false);

    // 控制协议勾选框的事件回调
    RxCompoundButton.checkedChanges(btnAgreement).subscribe(aBoolean -> onAgreementChanged(aBoolean));

    // Each click is routed through ViewUtils.setThrottledClickListener, which hands the handler a
    // kotlin Unit. That is why every handler takes an unused Unit parameter.
    ViewUtils.setThrottledClickListener(confirmButton, u -> onConfirmClick(u));
    ViewUtils.setThrottledClickListener(getCodeButton, u -> onGetCodeClick(u));

    // 点击隐私协议
    ViewUtils.setThrottledClickListener(btnAgreement2, u -> openPrivacyAgreement(u));

    // 点击用户协议
    ViewUtils.setThrottledClickListener(btnAgreement3, u -> openUserAgreement(u));

    ViewUtils.setThrottledClickListener(passwordDelete, u -> clearPassword(u));
    ViewUtils.setThrottledClickListener(phoneDelete, u -> clearPhone(u));
    ViewUtils.setThrottledClickListener(phonePdDelete, u -> clearPhonePd(u));
    ViewUtils.setThrottledClickListener(codeDelete, u -> clearCode(u));

    // setText fires phoneWatcher and phonePdWatcher, so both phone buffers are filled and
    // formatted from the saved number without a separate step.
    lastMobile = AccountUtils.getLastMobile();
    phoneEdit.setText(lastMobile);
    phonePdEdit.setText(lastMobile);

    lastPassword = AccountUtils.getLastPd();
    JCLog.d(TAG, "mobile------" + lastMobile);
    // Prefilling the password raises a text-change event. The password-mode combineLatest sees it
    // once that mode is subscribed.
    passwordEdit.setText(lastPassword);

    ViewUtils.setThrottledClickListener(quickButtonLayout, u -> switchToQuickLogin(u));
    ViewUtils.setThrottledClickListener(passwordButtonLayout, u -> switchToPasswordLogin(u));
    ViewUtils.setThrottledClickListener(forgetPassView, u -> openForgetPassword(u));

    // Masked by default, which matches passwordVisible starting as false.
    passwordEdit.setTransformationMethod(new PasswordMaskTransformation());
    ViewUtils.setThrottledClickListener(passwordEye, u -> togglePasswordVisible(u));

    phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
      onPhoneFocus(v, hasFocus);
    });
    phonePdEdit.setOnFocusChangeListener((v, hasFocus) -> {
      onPhonePdFocus(v, hasFocus);
    });
    passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
      onPasswordFocus(v, hasFocus);
    });
    codeEdit.setOnFocusChangeListener((v, hasFocus) -> {
      onCodeFocus(v, hasFocus);
    });

    // The password and code fields need no reformatting, so their watchers only refresh the delete
    // icon and the underline.
    passwordEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        refreshFieldState(passwordEdit, passwordLine, passwordDelete);
      }
    });

    codeEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        refreshFieldState(codeEdit, codeLine, codeDelete);
      }
    });
  }

  /**
   * Shows the clear icon only when the field has focus and is not empty; otherwise it is GONE. The
   * underline uses colorTransGrayA0A2B4 only when the field is unfocused and empty, and
   * color1E2531 in every other case. For example, a focused empty field shows no icon but the dark
   * line.
   */
  private void refreshFieldState(EditText editText, View viewBottomLine,
      ImageView ivDelete) {
    if (editText.hasFocus()) {
      if (!TextUtils.isEmpty(editText.getText().toString())) {
        ivDelete.setVisibility(View.VISIBLE);
      } else {
        ivDelete.setVisibility(View.GONE);
      }
    } else {
      ivDelete.setVisibility(View.GONE);
    }

    if (!editText.hasFocus() && TextUtils.isEmpty(editText.getText().toString())) {
      viewBottomLine.setBackgroundResource(R.color.colorTransGrayA0A2B4);
    } else {
      viewBottomLine.setBackgroundResource(R.color.color1E2531);
    }
  }

  /**
   * 手机号输入流程
   */
  private TextWatcher phoneWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // The watcher removes itself before calling setText, because setText would call
      // afterTextChanged again and loop forever. It is added back after the cursor is placed.
      phoneEdit.removeTextChangedListener(phoneWatcher);
      phoneBuffer.setLength(0);
      // Removing spaces before capping means a formatted "138 1234 5678" counts as 11 digits, not
      // 13.
      phoneBuffer.append(s.toString().replace(" ", ""));
      if (phoneBuffer.length() > 11) {
        // Cuts extra digits typed or pasted past the eleventh. For example, 12 digits keep only
        // the first 11.
        phoneBuffer.setLength(11);
      }
      String spacing = ViewUtils.formatPhoneNumberSpacing(phoneBuffer);
      phoneEdit.setText(spacing);
      // Replacing the text would otherwise leave the cursor somewhere else. Moving it to the end
      // keeps typing at the tail.
      phoneEdit.setSelection(spacing.length());
      phoneEdit.addTextChangedListener(phoneWatcher);

      refreshFieldState(phoneEdit, phoneLine, phoneDelete);

      // 号码不合法时显示错误样式
      validatePhone();
    }
  };

  /**
   * 手机号密码输入流程
   */
  private TextWatcher phonePdWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
      // Same remove, reformat and re-add cycle as phoneWatcher, applied to the password-mode phone
      // field and its own buffer.
      phonePdEdit.removeTextChangedListener(phonePdWatcher);
      phonePdBuffer.setLength(0);
      phonePdBuffer.append(s.toString().replace(" ", ""));
      if (phonePdBuffer.length() > 11) {
        phonePdBuffer.setLength(11);
      }
      String spacing = ViewUtils.formatPhoneNumberSpacing(phonePdBuffer);
      phonePdEdit.setText(spacing);
      phonePdEdit.setSelection(spacing.length());

      phonePdEdit.addTextChangedListener(phonePdWatcher);
      refreshFieldState(phonePdEdit, phonePdLine, phonePdDelete);

      // 号码不合法时显示错误样式
      validatePhonePd();
    }
  };

  /**
   * The number must be 11 characters: a 1, then 3 to 9, then nine digits. The error appears only
   * once 11 digits are typed and fail the pattern. For example, "12345678901" shows the error
   * (second digit 2), while a partial "1381234" clears it.
   */
  private void validatePhone() {
    boolean match = phoneBuffer.toString().matches("^1[3-9]\\d{9}$");
    if (phoneBuffer.length() >= 11 && !match) {
      // The hint drawable needs explicit bounds, because setError with a drawable does not size
      // it.
      Drawable hint = phoneEdit.getResources().getDrawable(R.mipmap.icon_hint);
      hint.setBounds(new Rect(0, 0, hint.getIntrinsicWidth(), hint.getIntrinsicHeight()));
      phoneEdit.setError(getResources().getString(R.string.login_error_phonenumber), hint);
    } else {
      phoneEdit.setError(null, null);
    }
  }

  /**
   * Same rule as validatePhone, applied to phonePdBuffer and the password-mode phone field.
   */
  private void validatePhonePd() {
    boolean match = phonePdBuffer.toString().matches("^1[3-9]\\d{9}$");
    if (phonePdBuffer.length() >= 11 && !match) {
      Drawable hint = phonePdEdit.getResources().getDrawable(R.mipmap.icon_hint);
      hint.setBounds(new Rect(0, 0, hint.getIntrinsicWidth(), hint.getIntrinsicHeight()));
      phonePdEdit.setError(getResources().getString(R.string.login_error_phonenumber), hint);
    } else {
      phonePdEdit.setError(null, null);
    }
  }

  @SuppressLint("CheckResult")
  private void subscribeValidation(boolean isPassword) {
    // 手机号与密码两个输入框的联合校验条件
    Observable<Boolean> passwordObservable = Observable.combineLatest(RxTextView.textChangeEvents(phonePdEdit),
        RxTextView.textChangeEvents(passwordEdit), (phonePdEdit, password) -> {
          return checkPasswordForm(phonePdEdit, password);
        });

    // 手机号与验证码两个输入框的联合校验条件
    Observable<Boolean> codeObservable = Observable.combineLatest(RxTextView.textChangeEvents(phoneEdit),
        RxTextView.textChangeEvents(codeEdit), (phone, code) -> {
          return checkCodeForm(phone, code);
        });

    // The observables above are rebuilt on each call, but only the chosen one is subscribed.
    // Calling twice with the same mode keeps the live subscription instead of adding a second one.
    if (isPassword) {
      if (passwordSubscription == null || passwordSubscription.isDisposed()) {
        JCLog.d(TAG, "passwordSubscribe 订阅");
        passwordSubscription = passwordObservable.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aBoolean -> enableForPassword(aBoolean));
      } else {
        JCLog.d(TAG, "passwordSubscribe 已存在，不再订阅");
      }
      // Disposing the other mode stops its check from writing formValid or enabling the button
      // while that mode is hidden.
      if (codeSubscription != null && !codeSubscription.isDisposed()) {
        codeSubscription.dispose();
      }
    } else {
      if (codeSubscription == null || codeSubscription.isDisposed()) {
        JCLog.d(TAG, "codeSubscribe 订阅");
        codeSubscription = codeObservable.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aBoolean -> enableForCode(aBoolean));
      } else {
        JCLog.d(TAG, "codeSubscribe 已存在，不再订阅");
      }
      if (passwordSubscription != null && !passwordSubscription.isDisposed()) {
        passwordSubscription.dispose();
      }
    }
  }

  private void confirmLogin() {
    // The mode is taken from which layout is visible, not from a flag, so the switch methods must
    // keep the layouts in step.
    boolean isPassword = passwordLayout.getVisibility() == View.VISIBLE;

    // Reads the buffers, not the fields, so the account has no spaces and the secret is whatever
    // the last form check stored.
    String account = isPassword ? phonePdBuffer.toString() : phoneBuffer.toString();
    String secret = isPassword ? passwordBuffer.toString() : codeBuffer.toString();

    JCNetManager manager = new JCNetManager();
    manager.requestUserCodeVerify(account, secret, isPassword,
        new RequestCallBack<UserCodeVerifyRsp>() {
          @Override public void onStart() {
            showProgressDialog(false);
          }

          @Override public void onFinished() {
            cancelProgressDialog();
          }

          @Override public void onSucceed(JCParams apiParams, BaseRsp<UserCodeVerifyRsp> result, Object extra) {
            // Success order: reset the box state, start the user and box sync, open home with this
            // activity's own intent plus isNewUser, fire the startup request, then finish.
            // finish() comes last, after the home page has been launched.
            UserCodeVerifyRsp data = result.getData();
            JCLog.i(TAG, "confirmEvent() onSucceed() isNew = " + data.isNewUser());
            JCBoxManager.getInstance().initBoxStatus();
            loadUserData();

            Intent intent= getIntent();
            intent.putExtra("isNewUser",data.isNewUser());
            PageRouter.openHomePageWithIntent(activity, intent);
            // 登陆后调用一次 系统启动
            new JCNetManager().requestSystemStartUp(1, new RequestCallBack() {
              @Override public void onStart() {
                JCLog.i(TAG, "requestSystemStartUp onStart");
              }

              @Override public void onFinished() {
                JCLog.i(TAG, "requestSystemStartUp onFinished");
              }

              @Override
              public void onSucceed(JCParams apiParams, BaseRsp result, Object extra) {
                JCLog.i(TAG, "requestSystemStartUp onSucceed："+result);
              }

              @Override public void onFailed(int code, int subCode, String msg, Object extra) {
                JCLog.i(TAG, "requestSystemStartUp onFailed");
              }

              @Override
              public void onProcess(int state, String msg, Object extra) {
                JCLog.i(TAG, "requestSystemStartUp onProcess");
              }
            });

            finish();
          }

          public void onProcess(int state, String msg, Object extra) {

          }

          // On failure the activity stays open and shows the server's subCode and message as a
          // toast, so the user can retry.
          @Override public void onFailed(int code, int subCode, String msg, Object extra) {
            JCLog.i(TAG, "onFailed:resultCode=" + subCode + " errorMsg=" + msg);
            JCToast.toastError(activity, subCode, msg);
          }
        });
  }

  /**
   * Builds a "code:group" list of the unsynced boxes, joined by commas with no trailing comma, and
   * sends it with the user-details request. For example, boxes (A,1) and (B,2) give "A:1,B:2". A
   * null or empty list sends "".
   */
  private void loadUserData() {
    List<UserBoxEntity> dataList = JCBoxManager.getInstance().findAllUnSync();
    StringBuilder builder = new StringBuilder();
    if (dataList != null && dataList.size() > 0) {
      for (int i = 0; i < dataList.size(); i++) {
        if (i < dataList.size() - 1) {
          builder.append(dataList.get(i).getCode() + ":" + dataList.get(i).getGroup() + ",");
        } else {
          builder.append(dataList.get(i).getCode() + ":" + dataList.get(i).getGroup());
        }
      }
    }

    // Of these callbacks, only failures of connectLast show anything to the user.
    RequestCallBack connectCallback = new RequestCallBack() {
      @Override public void onStart() {

      }

      @Override public void onFinished() {

      }

      @Override
      public void onSucceed(JCParams apiParams, BaseRsp result, Object extra) {

      }

      @Override public void onFailed(int code, int subCode, String msg, Object extra) {
        JCLog.i(TAG, "onFailed:resultCode=" + subCode + " errorMsg=" + msg);
        JCToast.toastError(activity, subCode, msg);
      }

      @Override
      public void onProcess(int state, String msg, Object extra) {

      }
    };

    // 拉取用户信息，结束后连接上次的盒子
    new JCNetManager().requestUserDetails(builder.toString(), new RequestCallBack<UserDetailsRsp>() {
      @Override public void onStart() {

      }

      @Override public void onFinished() {
        JCLog.d(TAG, "TEST_CONNECT:requestUserDetails onFinished connectLast2");
        // connectLast is started from onFinished rather than onSucceed, so it runs whether the
        // user-details request succeeds or fails.
        JCBoxManager.getInstance().connectLast(connectCallback);
      }

      @Override
      public void onSucceed(JCParams apiParams, BaseRsp<UserDetailsRsp> result, Object extra) {
      }

      @Override public void onFailed(int code, int subCode, String msg, Object extra) {
        JCLog.i(TAG, "onFailed:resultCode=" + subCode + " errorMsg=" + msg);
      }

      @Override
      public void onProcess(int state, String msg, Object extra) {

      }
    });

    // 同步用户箱子列表
    new JCNetManager().requestUserBoxList(new RequestCallBack<UserBoxListRsp>() {
      @Override public void onStart() {

      }

      @Override public void onFinished() {

      }

      @Override
      public void onSucceed(JCParams apiParams, BaseRsp<UserBoxListRsp> result, Object extra) {

      }

      @Override public void onFailed(int code, int subCode, String msg, Object extra) {
        JCLog.i(TAG, "onFailed:resultCode=" + subCode + " errorMsg=" + msg);
      }

      @Override
      public void onProcess(int state, String msg, Object extra) {

      }
    });
  }

  private void startCountdown() {
    // interval(0, 1s) fires at once and then every second. take(61) with map(60 - n) emits 60, 59,
    // ..., 0, so the label goes from "60s" to "0s" over 60 seconds and then completes.
    Observable.interval(0, 1, TimeUnit.SECONDS)
        .take(61)
        .map(aLong -> 60L - aLong)
        .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {
          @Override
          public void onSubscribe(Disposable disposable) {

          }

          @Override
          public void onNext(Long aLong) {
            countdown = aLong;
            timingText.setText(countdown + "s");
          }

          @Override
          public void onError(Throwable throwable) {
            // Error and completion both restore the get-code button and hide the timer, so the
            // user can request a new code either way.
            countdown = 60;
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.login_text_button_get_verification_code);
            timingText.setVisibility(View.GONE);
          }

          @Override
          public void onComplete() {
            countdown = 60;
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.login_text_button_get_verification_code);
            timingText.setVisibility(View.GONE);
          }
        });
  }

  private void sendVerifyCode() {
    // Always sends the quick-login number, because this path is only reachable from the code-mode
    // button. The 0 argument is passed through to requestUserCodeSend unchanged.
    String phone = phoneBuffer.toString();
    new JCNetManager().requestUserCodeSend(phone, 0, new RequestCallBack() {
      @Override public void onStart() {
        // Disabled at request start so repeat taps cannot send duplicate requests while one is in
        // flight.
        getCodeButton.setEnabled(false);
        getCodeButton.setText("");
        showProgressDialog(false);
      }

      @Override public void onFinished() {
        cancelProgressDialog();
      }

      @Override
      public void onSucceed(JCParams apiParams, BaseRsp result, Object extra) {
        getCodeButton.setEnabled(false);
        getCodeButton.setText("");
        timingText.setVisibility(View.VISIBLE);
        // The button stays disabled until startCountdown's completion or error handler re-enables
        // it.
        startCountdown();
      }

      @Override public void onFailed(int code, int subCode, String msg, Object extra) {
        JCLog.i(TAG, "onFailed:resultCode=" + subCode + " errorMsg=" + msg);
        JCToast.toastError(activity, subCode, msg);
        // A failed send re-enables the button at once, with no countdown.
        getCodeButton.setEnabled(true);
        getCodeButton.setText(R.string.login_text_button_get_verification_code);
      }

      @Override
      public void onProcess(int state, String msg, Object extra) {

      }
    });
  }

  /**
   * The event arguments for the phone field are not read. The phone is checked from phonePdBuffer,
   * which phonePdWatcher has already updated. The password is stored as typed, spaces included,
   * unlike the code. For example, "138 1234 5678" plus "abc123" gives formValid true, and the
   * result is true only if the agreement is ticked.
   */
  private Boolean checkPasswordForm(TextViewTextChangeEvent phoneEvent, TextViewTextChangeEvent passwordEvent) throws Exception {
    boolean phoneLogin = phonePdBuffer.toString().matches("^1[3-9]\\d{9}$");
    passwordBuffer.setLength(0);
    passwordBuffer.append(passwordEvent.getText().toString());
    boolean passwordLogin = passwordBuffer.toString().matches(passwordPattern);
    formValid = phoneLogin && passwordLogin;
    return agreementChecked && phoneLogin && passwordLogin;
  }

  /**
   * Like checkPasswordForm, but spaces are removed from the code before the four-digit match.
   */
  private Boolean checkCodeForm(TextViewTextChangeEvent phoneEvent, TextViewTextChangeEvent codeEvent) throws Exception {
    boolean phoneLogin = phoneBuffer.toString().matches("^1[3-9]\\d{9}$");
    codeBuffer.setLength(0);
    codeBuffer.append(codeEvent.getText().toString().replace(" ", ""));
    boolean codeLogin = codeBuffer.toString().matches(codePattern);
    formValid = phoneLogin && codeLogin;
    return agreementChecked && phoneLogin && codeLogin;
  }

  /**
   * Applies the result directly, with no check of which layout is visible.
   */
  private void enableForPassword(Boolean aBoolean) throws Exception {
    confirmButton.setEnabled(aBoolean);
  }

  /**
   * Applies the result only while the code layout is visible.
   */
  private void enableForCode(Boolean aBoolean) throws Exception {
    if (codeLayout.getVisibility() == View.VISIBLE) {
      confirmButton.setEnabled(aBoolean);
    }
  }

  /**
   * Does not rerun the field checks. It combines the new checkbox state with the formValid value
   * left by the last check.
   */
  private void onAgreementChanged(Boolean aBoolean) throws Exception {
    agreementChecked = aBoolean;
    confirmButton.setEnabled(agreementChecked && formValid);
  }

  private void onConfirmClick(Unit u) throws Exception {
    confirmLogin();
  }

  private void switchToQuickLogin(Unit u) throws Exception {
    // The password-mode phone row is set INVISIBLE rather than GONE, so it keeps its space in the
    // layout while the quick-login row is shown.
    phonePdLayout.setVisibility(View.INVISIBLE);
    phoneLayout.setVisibility(View.VISIBLE);
    passwordLayout.setVisibility(View.GONE);
    codeLayout.setVisibility(View.VISIBLE);
    passwordDivider.setVisibility(View.INVISIBLE);
    quickDivider.setVisibility(View.VISIBLE);
    // Disabled on every switch. It is enabled again only by a validation emission or an agreement
    // change.
    confirmButton.setEnabled(false);
    forgetPassView.setVisibility(View.GONE);
    // Resets the hidden password field's clear icon and underline to its unfocused look.
    refreshFieldState(passwordEdit, passwordLine, passwordDelete);

    // 更新 LoginButton 的可用状态
    subscribeValidation(false);
  }

  private void switchToPasswordLogin(Unit u) throws Exception {
    passwordButtonLayout.requestLayout();
    phoneLayout.setVisibility(View.INVISIBLE);
    phonePdLayout.setVisibility(View.VISIBLE);
    passwordLayout.setVisibility(View.VISIBLE);
    codeLayout.setVisibility(View.GONE);
    passwordDivider.setVisibility(View.VISIBLE);
    quickDivider.setVisibility(View.INVISIBLE);
    confirmButton.setEnabled(false);
    forgetPassView.setVisibility(View.VISIBLE);
    // Resets the hidden code field's clear icon and underline before switching modes.
    refreshFieldState(codeEdit, codeLine, codeDelete);
    // 更新 LoginButton 的可用状态
    subscribeValidation(true);
  }

  private void openForgetPassword(Unit u) throws Exception {
    PageRouter.openResetPwForResult(activity);
  }

  private void togglePasswordVisible(Unit u) throws Exception {
    passwordVisible = !passwordVisible;
    // HideReturnsTransformationMethod shows the text in plain form; the mask is put back when the
    // flag is false. Both branches move the cursor to the end after swapping the transformation.
    if (passwordVisible) {
      // 显示密码
      passwordEye.setBackgroundResource(R.mipmap.login_password_show);
      passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      passwordEdit.setSelection(passwordEdit.getText().length());
    } else {
      // 隐藏密码
      passwordEye.setBackgroundResource(R.mipmap.login_password_hide);
      passwordEdit.setTransformationMethod(new PasswordMaskTransformation());
      passwordEdit.setSelection(passwordEdit.getText().length());
    }
  }

  /**
   * All four focus handlers ignore their arguments and reread focus from the field itself.
   */
  private void onPhoneFocus(View v, boolean hasFocus) {
    refreshFieldState(phoneEdit, phoneLine, phoneDelete);
  }

  private void onPhonePdFocus(View v, boolean hasFocus) {
    refreshFieldState(phonePdEdit, phonePdLine, phonePdDelete);
  }

  private void onPasswordFocus(View v, boolean hasFocus) {
    refreshFieldState(passwordEdit, passwordLine, passwordDelete);
  }

  private void onCodeFocus(View v, boolean hasFocus) {
    refreshFieldState(codeEdit, codeLine, codeDelete);
  }

  private void onGetCodeClick(Unit u) throws Exception {

    // Uses the same 11-character pattern as validatePhone. Anything shorter or malformed shows a
    // toast instead of sending a request.
    if (phoneBuffer.toString().matches("^1[3-9]\\d{9}$")) {
      sendVerifyCode();
    } else {
      JCToast.show(getResources().getString(R.string.login_error_phonenumber));
    }
  }

  private void openPrivacyAgreement(Unit u) throws Exception {
    PageRouter.openWebPage(activity, JCHost.URL_AGREEMENT_PRIVACY,
            getResources().getString(R.string.login_text_agreement2));
  }

  private void openUserAgreement(Unit u) throws Exception {
    PageRouter.openWebPage(activity, JCHost.URL_AGREEMENT_USER,
            getResources().getString(R.string.login_text_agreement3));
  }

  /**
   * Clearing through setText fires that field's watcher, so the buffers, icons and validation
   * update as if the user had deleted the text.
   */
  private void clearPassword(Unit u) throws Exception {
    passwordEdit.setText("");
  }

  private void clearPhone(Unit u) throws Exception {
    phoneEdit.setText("");
  }

  private void clearPhonePd(Unit u) throws Exception {
    phonePdEdit.setText("");
  }

  private void clearCode(Unit u) throws Exception {
    codeEdit.setText("");
  }

  @Override
  public void onBackPressed() {
    // Does not call super. The press is passed to the inherited mBackClick, which setContent
    // enables through twoBackToExit.
    mBackClick.onNext(1);
  }

  // Instance state restore
  @Override
  protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    // Runs after setContent, so the views and watchers already exist. Each setText below also goes
    // through the watchers and the validation streams.
    super.onRestoreInstanceState(savedInstanceState);
    String phoneNumber = savedInstanceState.getString("PhoneNumber");
    phoneBuffer.setLength(0);
    phoneBuffer.append(phoneNumber);
    // The one saved number fills both phone fields, so the two modes come back with the same
    // number.
    phoneEdit.setText(ViewUtils.formatPhoneNumberSpacing(phoneBuffer));

    phonePdBuffer.setLength(0);
    phonePdBuffer.append(phoneNumber);
    phonePdEdit.setText(ViewUtils.formatPhoneNumberSpacing(phonePdBuffer));

    String verifyCode = savedInstanceState.getString("VerifyCode");
    codeEdit.setText(verifyCode);
    String password = savedInstanceState.getString("Password");
    passwordEdit.setText(password);
  }

  // Instance state save
  @Override
  protected void onSaveInstanceState(@org.jetbrains.annotations.NotNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the buffers rather than the field text, so the phone number is stored without spaces.
    outState.putString("PhoneNumber", phoneBuffer.toString());
    outState.putString("VerifyCode", codeBuffer.toString());
    outState.putString("Password", passwordBuffer.toString());
  }

  /**
   * BaseActivity's content hook. It enables double-back exit, sets the layout, and then wires the
   * views, which need that layout.
   */
  @Override protected void setContent(@Nullable Bundle savedInstanceState) {
    twoBackToExit();
    setContentView(R.layout.activity_login_new);
    initViews();
  }
}
