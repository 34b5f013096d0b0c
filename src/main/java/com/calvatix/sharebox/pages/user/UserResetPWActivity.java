/*
 * Resets a password using a phone number, a verification code and a repeated new password. init
 * wires the views. A watcher keeps the phone box formatted and copies its bare digits into
 * phoneBuffer. An RxBinding combineLatest over the four boxes runs checkFormValid, which fills the
 * other buffers and enables confirm only when every field passes and the agreement box is checked.
 * Get-code sends a code request and starts a 60-second countdown. Confirm calls resetPassword,
 * which on success resets and syncs box state, opens the home page, and finishes once the system
 * start-up request succeeds.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;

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
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.PasswordMaskTransformation;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.pages.PageRouter;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserResetPWActivity extends BaseActivity {
    private final String TAG = "UserResetPWActivity";
    private BaseActivity activity = this;
    private static final int CODE_LENGTH = 7;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private EditText passwordRepeatEdit;
    private AppCompatImageView phoneDelete;
    private AppCompatImageView codeDelete;
    private AppCompatImageView passwordRepeatDelete;
    private AppCompatImageView passwordDelete;
    private View phoneBottomLine;
    private View codeBottomLine;
    private View passwordBottomLine;
    private View passwordRepeatBottomLine;
    private AppCompatImageView passwordEyeToggle;
    /**
     * Shared form state: phoneBuffer is written by phoneTextWatcher (digits only, at most 11), the
     * other three by checkFormValid, and resetPassword reads all four.
     */
    private StringBuffer phoneBuffer = new StringBuffer();
    private StringBuffer codeBuffer = new StringBuffer();
    private StringBuffer passwordBuffer = new StringBuffer();
    private StringBuffer passwordRepeatBuffer = new StringBuffer();
    /**
     * Exactly four digits: "1234" matches, "123" and "12345" do not.
     */
    private String codePattern = "^\\d{4}$";
    /**
     * Any 6 to 20 characters other than line terminators, e.g. "abc123" matches and "abc12" does
     * not.
     */
    private String passwordPattern = "^.{6,20}$";
    boolean passwordVisible = false;
    private TextView getCodeButton;
    private TextView timingText;
    /**
     * Mirrors the value last shown by the countdown; put back to 60 when the countdown ends or
     * fails.
     */
    private long countdownSeconds = 60;
    private TextView confirmButton;
    /**
     * Confirm is enabled only when both flags are true. The checkbox handler and checkFormValid
     * each combine both flags, so it does not matter which one fires last.
     */
    private boolean agreementChecked = false;
    private boolean formValid = false;

    /**
     * Delete icon shows only while the box is focused and non-empty. The bottom line is gray only
     * when the box is unfocused and empty, and dark otherwise. For example, an unfocused box
     * holding "12" hides the icon but keeps the dark line.
     */
    private void refreshInputState(EditText editText,View view,ImageView imageView) {
        if(editText.hasFocus() && !TextUtils.isEmpty(editText.getText().toString())) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if(!editText.hasFocus() && TextUtils.isEmpty(editText.getText().toString())) {
            view.setBackgroundResource(R.color.colorTransGrayA0A2B4);
        } else {
            view.setBackgroundResource(R.color.color1E2531);
        }
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // setText below would fire this watcher again, so it is removed first to avoid
            // recursion and re-added after the text is replaced.
            phoneEdit.removeTextChangedListener(phoneTextWatcher);
            phoneBuffer.setLength(0);
            // Spaces from earlier formatting are stripped, then the digits are capped at 11.
            // Typing a 12th digit, "138001380001", becomes "13800138000" after delete(11, 12).
            phoneBuffer.append(editable.toString().replace(" ",""));
            int length = phoneBuffer.length();
            if(length > 11) {
                phoneBuffer.delete(11,length);
            }
            String format =  DeviceUtil.formatPhoneNumberSpacing(phoneBuffer);
            phoneEdit.setText(format);
            // The cursor always goes to the end, because the reformatted text can differ in length
            // from what was typed.
            phoneEdit.setSelection(format.length());
            phoneEdit.addTextChangedListener(phoneTextWatcher);
            refreshInputState(phoneEdit,phoneBottomLine,phoneDelete);
        }
    };

    /**
     * Builds a comma-separated list of "code:group" pairs for unsynced boxes and sends it with
     * requestUserDetails. When that request finishes it calls connectLast. requestUserBoxList is
     * issued right after, without waiting. A null or empty list sends "".
     */
    private void syncBoxes() {
        // 组装未同步盒子的 code:group 列表
        List<UserBoxEntity> allUnSync = JCBoxManager.getInstance().findAllUnSync();

        StringBuilder boxPairs = new StringBuilder();
        if (allUnSync != null && allUnSync.size() > 0) {
            for (int i = 0; i < allUnSync.size(); i++) {
                // Only the last pair gets no trailing comma, so boxes A/1 and B/2 give "A:1,B:2".
                if (i < allUnSync.size() - 1) {
                    boxPairs.append(allUnSync.get(i).getCode() + ":" + allUnSync.get(i).getGroup());
                    boxPairs.append(",");
                } else {
                    boxPairs.append(allUnSync.get(i).getCode() + ":" + allUnSync.get(i).getGroup());
                }
            }
        }

        // Used only by connectLast below; it reacts to failure alone, with a log and a toast.
        RequestCallBack connectCallback = new RequestCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onProcess(int process, String msg, Object tag) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object tag) {
                JCLog.i(TAG, "onFailed:resultCode=" + resultCode + " errorMsg=" + errorMsg);
                JCToast.toastError(activity,resultCode,errorMsg);
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp rsp, Object tag) {

            }
        };

        new JCNetManager().requestUserDetails(boxPairs.toString(), new RequestCallBack<UserDetailsRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProcess(int process, String msg, Object tag) {

            }

            @Override
            public void onFinished() {
                JCLog.d(TAG, "TEST_CONNECT:requestUserDetails onFinished connectLast2");
                // connectLast is started from onFinished, so it runs only after the details
                // request has ended.
                JCBoxManager.getInstance().connectLast(connectCallback);
            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object tag) {
                JCLog.i(TAG, "onFailed:resultCode=" + resultCode + " errorMsg=" + errorMsg);
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<UserDetailsRsp> rsp, Object tag) {

            }
        });

        new JCNetManager().requestUserBoxList(new RequestCallBack<UserBoxListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProcess(int process, String msg, Object tag) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object tag) {
                JCLog.i(TAG, "onFailed:resultCode=" + resultCode + " errorMsg=" + errorMsg);
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<UserBoxListRsp> rsp, Object tag) {

            }
        });
    }

    /**
     * Sends the bare 11 digits from phoneBuffer, not the spaced text shown in the box, along with
     * CODE_LENGTH.
     */
    private void sendVerificationCode() {
        String phone = phoneBuffer.toString();
        JCNetManager netManager = new JCNetManager();
        netManager.requestUserCodeSend(phone, CODE_LENGTH, new RequestCallBack() {
            @Override
            public void onStart() {
                // The button stays disabled and blank while the request runs, so a code cannot be
                // requested twice at once.
                getCodeButton.setEnabled(false);
                getCodeButton.setText("");
                showProgressDialog(false);
            }

            @Override
            public void onProcess(int progress, String msg, Object tag) {

            }

            @Override
            public void onFinished() {
                cancelProgressDialog();
                getCodeButton.setEnabled(false);
                getCodeButton.setText("");
            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object tag) {
                JCLog.i(TAG, "onFailed:resultCode=" + resultCode + " errorMsg=" + errorMsg);
                // Only a failure restores the button label and re-enables it; on success it stays
                // disabled until the countdown ends.
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.login_text_button_get_verification_code);
                JCToast.toastError(activity,resultCode,errorMsg);
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp rsp, Object tag) {
                getCodeButton.setEnabled(false);
                getCodeButton.setText("");
                timingText.setVisibility(View.VISIBLE);
                // The timer text is shown before the countdown starts, so its first "60s" tick is
                // visible.
                startCountdown();
            }
        });
    }

    /**
     * Looks up every view, then registers the listeners; it depends on setContentView having run.
     * The Disposables returned by subscribe are not kept, which the CheckResult suppression
     * covers.
     */
    @SuppressLint("CheckResult")
    private void init() {
        passwordEyeToggle = findViewById(R.id.aiv_password_eye);
        phoneDelete = findViewById(R.id.aiv_phone_del);
        codeDelete = findViewById(R.id.aiv_code_del);
        passwordRepeatDelete = findViewById(R.id.aiv_password_del_repeat);
        passwordDelete = findViewById(R.id.aiv_password_del);
        phoneEdit = findViewById(R.id.aet_phone);
        passwordEdit = findViewById(R.id.aet_password);
        passwordRepeatEdit = findViewById(R.id.aet_password_repeat);
        codeEdit = findViewById(R.id.aet_code);
        confirmButton = findViewById(R.id.btn_confirm);
        phoneBottomLine = findViewById(R.id.view_phone_bottom_line);
        passwordBottomLine = findViewById(R.id.view_password_bottom_line);
        passwordRepeatBottomLine = findViewById(R.id.view_password_bottom_line_repeat);
        codeBottomLine = findViewById(R.id.view_code_bottom_line);
        DeviceUtil.setThrottledClickListener((RelativeLayout) findViewById(R.id.button_back), this::onBackClick);
        confirmButton = findViewById(R.id.btn_confirm);
        final CheckBox agreementBox = findViewById(R.id.cb_agreement);
        getCodeButton = findViewById(R.id.btn_get_code);
        TextView agreementPrivacyView = findViewById(R.id.tv_agreement2);
        TextView agreementUserView = findViewById(R.id.tv_agreement3);
        DeviceUtil.setThrottledClickListener(agreementPrivacyView, this::openPrivacyAgreement);
        DeviceUtil.setThrottledClickListener(agreementUserView, this::openUserAgreement);
        timingText = findViewById(R.id.btn_timing);
        // Disabled until the first combined validation and checkbox state say otherwise.
        confirmButton.setEnabled(false);
        // phoneTextWatcher reformats the box and fills phoneBuffer before calling setText. Any
        // text-change listener triggered by that setText therefore already sees the new buffer.
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        Observable<TextViewTextChangeEvent> phoneObservable = RxTextView.textChangeEvents(phoneEdit);
        Observable<TextViewTextChangeEvent> codeObservable = RxTextView.textChangeEvents(codeEdit);
        Observable<TextViewTextChangeEvent> passwordObservable = RxTextView.textChangeEvents(passwordEdit);
        Observable<TextViewTextChangeEvent> passwordRepeatObservable = RxTextView.textChangeEvents(passwordRepeatEdit);
        // RxTextView sources emit the current text on subscribe, so combineLatest validates once
        // straight away and again on every change in any of the four boxes; the result drives the
        // confirm button.
        Observable.combineLatest(phoneObservable,
                codeObservable,
                passwordObservable,
                passwordRepeatObservable,
                (phoneEvent, codeEvent, passwordEvent, passwordRepeatEvent) ->
                        checkFormValid(phoneEvent, codeEvent, passwordEvent, passwordRepeatEvent))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enable -> setConfirmEnabled(enable));

        DeviceUtil.setThrottledClickListener(getCodeButton, this::onGetCodeClick);
        phoneEdit.setOnFocusChangeListener(this::onPhoneFocusChange);
        passwordEdit.setOnFocusChangeListener(this::onPasswordFocusChange);
        passwordRepeatEdit.setOnFocusChangeListener(this::onPasswordRepeatFocusChange);
        codeEdit.setOnFocusChangeListener(this::onCodeFocusChange);
        // Masked by default, matching passwordVisible starting as false.
        passwordEdit.setTransformationMethod(new PasswordMaskTransformation());
        DeviceUtil.setThrottledClickListener(passwordEyeToggle, this::togglePasswordVisibility);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshInputState(passwordEdit,passwordBottomLine,passwordDelete);
            }
        });
        passwordRepeatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshInputState(passwordRepeatEdit,passwordRepeatBottomLine,passwordRepeatDelete);
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshInputState(codeEdit,codeBottomLine,codeDelete);
            }
        });
        // checkedChanges also emits the box's current state on subscribe, so agreementChecked
        // starts in step with the checkbox.
        RxCompoundButton.checkedChanges(agreementBox).subscribe(this::onAgreementChanged);
        DeviceUtil.setThrottledClickListener(passwordDelete, this::clearPassword);
        DeviceUtil.setThrottledClickListener(passwordRepeatDelete, this::clearPasswordRepeat);
        DeviceUtil.setThrottledClickListener(phoneDelete, this::clearPhone);
        DeviceUtil.setThrottledClickListener(codeDelete, this::clearCode);
        DeviceUtil.setThrottledClickListener(confirmButton, this::onConfirmClick);
    }

    private void onBackClick(Object object) throws Exception {
        finish();
    }

    private void onPhoneFocusChange(View view, boolean hasFocus) {
        refreshInputState(phoneEdit,phoneBottomLine,phoneDelete);
    }

    private void onPasswordFocusChange(View view, boolean hasFocus) {
        refreshInputState(passwordEdit,passwordBottomLine,passwordDelete);
    }

    private void onPasswordRepeatFocusChange(View view, boolean hasFocus) {
        refreshInputState(passwordRepeatEdit,passwordRepeatBottomLine,passwordRepeatDelete);
    }

    private void onCodeFocusChange(View view, boolean hasFocus) {
        refreshInputState(codeEdit,codeBottomLine,codeDelete);
    }

    private void openPrivacyAgreement(Unit rxUnit) throws Exception {
        PageRouter.openWebPage(activity, JCHost.URL_AGREEMENT_PRIVACY, getResources().getString(R.string.login_text_agreement2));
    }

    /**
     * Swaps between the plain HideReturnsTransformationMethod and PasswordMaskTransformation,
     * along with the matching eye icon.
     */
    private void togglePasswordVisibility(Unit rxUnit) throws Exception {
        passwordVisible = !passwordVisible;
        if(passwordVisible) {
            passwordEyeToggle.setBackgroundResource(R.mipmap.login_password_show);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Both branches move the cursor to the end after the transformation swap, so the
            // cursor position is the same whichever mode is shown.
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else {
            passwordEyeToggle.setBackgroundResource(R.mipmap.login_password_hide);
            passwordEdit.setTransformationMethod(new PasswordMaskTransformation());
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    }

    /**
     * Uses formValid cached by the last checkFormValid run, so ticking the box does not re-read
     * the fields.
     */
    private void onAgreementChanged(Boolean isChecked) throws Exception {
        agreementChecked = isChecked;
        confirmButton.setEnabled(agreementChecked && formValid);
    }

    private void clearPassword(Unit rxUnit) throws Exception {
        passwordEdit.setText("");
    }

    private void clearPasswordRepeat(Unit rxUnit) throws Exception {
        passwordRepeatEdit.setText("");
    }

    private void clearPhone(Unit rxUnit) throws Exception {
        phoneEdit.setText("");
    }

    private void clearCode(Unit rxUnit) throws Exception {
        codeEdit.setText("");
    }

    private void onConfirmClick(Unit rxUnit) throws Exception {
        resetPassword();
    }

    private void openUserAgreement(Unit rxUnit) throws Exception {
        PageRouter.openWebPage(activity, JCHost.URL_AGREEMENT_USER, getResources().getString(R.string.login_text_agreement3));
    }

    private Boolean checkFormValid(TextViewTextChangeEvent phoneEvent,
                                   TextViewTextChangeEvent codeEvent,
                                   TextViewTextChangeEvent passwordEvent,
                                   TextViewTextChangeEvent passwordRepeatEvent) throws Exception {
        // Phone must be 11 digits starting with 1 and then 3–9: "13800138000" passes,
        // "12800138000" fails. The value comes from phoneBuffer, not phoneEvent.
        boolean isPhoneNumberValid = phoneBuffer.toString().matches("^1[3-9]\\d{9}$"); // 阻止开头是 10、11、12
        // Spaces are removed from the code before matching, so "12 34" counts as "1234".
        codeBuffer.setLength(0);
        codeBuffer.append(codeEvent.getText().toString().replace(" ", ""));
        passwordBuffer.setLength(0);
        passwordBuffer.append(passwordEvent.getText().toString());
        passwordRepeatBuffer.setLength(0);
        passwordRepeatBuffer.append(passwordRepeatEvent.getText().toString());
        boolean isCodeValid = codeBuffer.toString().matches(codePattern);
        boolean isPasswordValid = passwordBuffer.toString().matches(passwordPattern);
        boolean isPasswordRepeatValid = passwordRepeatBuffer.toString().matches(passwordPattern);
        // The error shows only while both boxes are non-empty and the repeat is not a prefix of
        // the password. With password "abcdef", repeat "abc" shows no error, but "abx" does. A
        // prefix still needs the exact match below to enable confirm.
        if(TextUtils.isEmpty(passwordEdit.getText()) || TextUtils.isEmpty(passwordRepeatEdit.getText()) || passwordBuffer.toString().startsWith(passwordRepeatBuffer.toString())) {
            passwordRepeatEdit.setError(null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_hint);
            // setError with an icon draws it at its bounds, so they are set to the icon's
            // intrinsic size first.
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            passwordRepeatEdit.setError(getResources().getString(R.string.login_text_input_password_error), drawable);
        }
        boolean isPasswordEquals = passwordBuffer.toString().equals(passwordRepeatBuffer.toString());
        // Stored for onAgreementChanged; the returned value also includes the agreement flag.
        formValid =  isPhoneNumberValid && isCodeValid && isPasswordValid && isPasswordRepeatValid && isPasswordEquals;
        return agreementChecked && formValid;
    }

    private void setConfirmEnabled(Boolean enabled) throws Exception {
        confirmButton.setEnabled(enabled);
    }

    /**
     * Applies the same phone rule as checkFormValid, but needs neither the other fields nor the
     * agreement.
     */
    private void onGetCodeClick(Unit rxUnit) throws Exception {
        if (phoneBuffer.toString().matches("^1[3-9]\\d{9}$")) {
            sendVerificationCode();
        } else {
            JCToast.show(getResources().getString(R.string.login_error_phonenumber));
        }
    }

    /**
     * Reads the buffers as checkFormValid last left them. Confirm is enabled only while that
     * validation and the agreement both hold, so the buffers hold values that passed at the time
     * of the click.
     */
    private void resetPassword() {
        String phone = phoneBuffer.toString();
        String password = passwordBuffer.toString();
        String verifyCode = codeBuffer.toString();
        new JCNetManager().requestUserResetPd(phone, verifyCode, password, new RequestCallBack<UserCodeVerifyRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProcess(int progress, String msg, Object tag) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object tag) {
                JCToast.toastError(resultCode, errorMsg);
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<UserCodeVerifyRsp> rsp, Object tag) {
                // Used here only for logging isNewUser.
                UserCodeVerifyRsp resp = rsp.getData();
                JCLog.i(TAG, "confirmEvent() onSucceed() isNew = " + resp.isNewUser());
                // Box status is initialised before syncBoxes reads the unsynced boxes.
                JCBoxManager.getInstance().initBoxStatus();
                syncBoxes();
                Intent intent = getIntent();
                // Forwards this activity's own intent to the home page.
                PageRouter.openHomePageWithIntent(activity,intent);
                // The home page is opened before this call. This activity closes only when
                // start-up succeeds, and on failure it stays with a toast.
                new JCNetManager().requestSystemStartUp(1, new RequestCallBack() {
                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "requestSystemStartUp onStart");
                    }

                    @Override
                    public void onProcess(int progress, String msg, Object tag) {
                        JCLog.i(TAG, "requestSystemStartUp onProcess");
                    }

                    @Override
                    public void onFinished() {
                        JCLog.i(TAG, "requestSystemStartUp onFinished");
                    }

                    @Override
                    public void onFailed(int httpCode, int resultCode, String errorMsg, Object tag) {
                        JCLog.i(TAG, "requestSystemStartUp onFailed");
                        JCToast.toastError(resultCode, errorMsg);
                    }

                    @Override
                    public void onSucceed(JCParams apiParams, BaseRsp rsp, Object tag) {
                        JCLog.i(TAG, "requestSystemStartUp onSucceed：" + rsp);
                        finish();
                    }
                });
            }
        });
    }

    private void startCountdown() {
        // Emits 0 through 60 once a second, 61 values in all, mapped to 60 down to 0, so the text
        // runs "60s" to "0s" before completing. The stream ends when the activity is destroyed,
        // and ticks are delivered on the main thread so they can update views.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60 + 1)
                .map(aLong -> 60 - aLong)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        countdownSeconds = aLong;
                        timingText.setText(countdownSeconds + "s");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Error and completion both restore the same idle state: counter 60,
                        // button enabled with its label, timer hidden.
                        countdownSeconds = 60;
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.login_text_button_get_verification_code);
                        timingText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        countdownSeconds = 60;
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.login_text_button_get_verification_code);
                        timingText.setVisibility(View.GONE);
                    }
                });
    }
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_reset_pw);
        // init must follow setContentView, since it looks up views from this layout.
        init();
    }
}
