/*
 * Runs a screen where the user sets or changes a password tied to a phone number, and on success
 * moves on to the home page. init binds the views and attaches listeners. phoneWatcher copies the
 * phone digits into phoneBuffer. A combineLatest stream over all four inputs calls validateForm,
 * which fills the password buffers and turns the confirm button on or off. The confirm click calls
 * submitChangePassword, which reads those shared buffers rather than the fields. The stored
 * hasPassword flag decides whether the old-password row is shown, checked and sent.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.business.response.UserCodeVerifyRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.PasswordMaskTransformation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import kotlin.Unit;

import java.util.List;

public class UserChangePWActivity extends BaseActivity {

    /**
     * Keeps a reference to the activity for the anonymous request callbacks, where `this` would
     * mean the callback object.
     */
    private BaseActivity activity = this;
    private final String logTag = "UserResetPWActivity";

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText repeatEdit;
    private EditText oldPasswordEdit;

    private AppCompatImageView phoneDeleteIcon;
    private AppCompatImageView oldPasswordDeleteIcon;
    private AppCompatImageView passwordDeleteIcon;
    private AppCompatImageView repeatDeleteIcon;
    private AppCompatImageView oldPasswordEyeIcon;
    private AppCompatImageView passwordEyeIcon;

    private View phoneBottomLine;
    private View oldPasswordBottomLine;
    private View passwordBottomLine;
    private View repeatBottomLine;
    private TextView confirmButton;

    /**
     * The buffers are shared state. phoneWatcher writes phoneBuffer, validateForm writes the
     * password buffers, and submitChangePassword reads all of them, so a submit sends whatever the
     * last validation pass stored.
     */
    private StringBuffer phoneBuffer = new StringBuffer();
    private StringBuffer oldPasswordBuffer = new StringBuffer();
    private StringBuffer newPasswordBuffer = new StringBuffer();
    private StringBuffer repeatBuffer = new StringBuffer();

    /**
     * Accepts any 6 to 20 characters, for example "abc12" (5) fails and "abc123" passes. The dot
     * does not match line terminators.
     */
    private String passwordPattern = "^.{6,20}$";
    /**
     * Both flags start false, which matches the masked transformation that init applies to both
     * password fields.
     */
    boolean newPasswordVisible = false;
    boolean oldPasswordVisible = false;

    /**
     * Holds the result of the most recent validateForm pass; it is the same value pushed into the
     * confirm button.
     */
    private boolean canSubmit = false;

    ConstraintLayout oldPasswordLayout;

    /**
     * Read once in init from JCDbManager. When false, the old-password row is hidden, left out of
     * validation and sent as an empty string.
     */
    boolean hasPassword;

    /**
     * The delete icon shows only while the field has focus and holds text. The bottom line is dark
     * when the field has focus or holds text, and grey only when it is unfocused and empty. For
     * example, an unfocused field holding "12" keeps a dark line but hides the icon.
     */
    private void refreshSingleField(EditText editText, View vBottomLine, ImageView ivDelete) {
        if (!editText.hasFocus() || TextUtils.isEmpty(editText.getText().toString()))
            ivDelete.setVisibility(View.GONE);
        else
            ivDelete.setVisibility(View.VISIBLE);

        if (editText.hasFocus() || !TextUtils.isEmpty(editText.getText().toString()))
            vBottomLine.setBackgroundResource(R.color.color1E2531);
        else
            vBottomLine.setBackgroundResource(R.color.colorTransGrayA0A2B4);
    }

    /**
     * Same rules as refreshSingleField, except the eye toggle shows and hides together with the
     * delete icon.
     */
    private void refreshPasswordField(EditText editText, View vBottomLine, ImageView ivDelete, ImageView ivEye) {
        if (!editText.hasFocus() || TextUtils.isEmpty(editText.getText().toString())) {
            ivDelete.setVisibility(View.GONE);
            ivEye.setVisibility(View.GONE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            ivEye.setVisibility(View.VISIBLE);
        }
        if (editText.hasFocus() || !TextUtils.isEmpty(editText.getText().toString()))
            vBottomLine.setBackgroundResource(R.color.color1E2531);
        else
            vBottomLine.setBackgroundResource(R.color.colorTransGrayA0A2B4);
    }

    /**
     * Takes values from the buffers, not the EditTexts, so the phone goes out without the spaces
     * that phoneWatcher adds for display.
     */
    private void submitChangePassword() {
        String phoneNumber = phoneBuffer.toString();
        String newPassword = newPasswordBuffer.toString();
        String oldPassword = hasPassword ? oldPasswordBuffer.toString() : "";
        new JCNetManager().requestUserChangePd(phoneNumber, oldPassword, newPassword, new RequestCallBack<UserCodeVerifyRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProcess(int progress, String total, Object tag) {

            }

            @Override
            public void onSucceed(JCParams params, BaseRsp<UserCodeVerifyRsp> httpRsp, Object tag) {
                UserCodeVerifyRsp rsp = httpRsp.getData();
                JCLog.i(logTag, "confirmEvent() onSucceed() isNew = " + rsp.isNewUser());
            // 请求用户信息
                syncUserBoxes();

                // Passes the intent this screen was started with on to the home page, then closes
                // this screen.
                Intent intent = getIntent();
                PageRouter.openHomePageWithIntent(activity, intent);
                finish();

                // Issued after finish(); its callbacks only log and show a toast, so they touch no
                // views of this screen.
                new JCNetManager().requestSystemStartUp(1, new RequestCallBack() {
                    @Override
                    public void onStart() {
                        JCLog.i(logTag, "requestSystemStartUp onStart");
                    }

                    @Override
                    public void onProcess(int progress, String total, Object tag) {
                        JCLog.i(logTag, "requestSystemStartUp onProcess");
                    }

                    @Override
                    public void onSucceed(JCParams params, BaseRsp httpRsp, Object tag) {
                        JCLog.i(logTag, "requestSystemStartUp onSucceed：" + httpRsp);
                    }

                    @Override
                    public void onFailed(int rspCode, int failCode, String failMsg, Object tag) {
                        JCLog.i(logTag, "requestSystemStartUp onFailed");
                        JCToast.toastError(failCode, failMsg);
                    }

                    @Override
                    public void onFinished() {
                        JCLog.i(logTag, "requestSystemStartUp onFinished");
                    }
                });
            }

            @Override
            public void onFailed(int rspCode, int failCode, String failMsg, Object tag) {
                // On failure the user stays on this screen with the form unchanged, so the confirm
                // button keeps its enabled state and can be tapped again.
                JCToast.toastError(failCode, failMsg);

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Joins the boxes that JCBoxManager reports as unsynced into "code:group" pairs separated by
     * commas. Two boxes with codes A and B in groups 1 and 2 give "A:1,B:2". A null or empty list
     * sends an empty string. Only the last entry gets no trailing comma.
     */
    private void syncUserBoxes() {
        List<UserBoxEntity> list = JCBoxManager.getInstance().findAllUnSync();
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            // 格式: code:group,code:group
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() -1) {
                    sb.append(list.get(i).getCode() + ":" + list.get(i).getGroup() + ",");
                } else {
                    sb.append(list.get(i).getCode() + ":" + list.get(i).getGroup());
                }
            }
        }
        // The details request and the box-list request below are fired independently, and nothing
        // orders their completion; both succeed handlers are empty.
        new JCNetManager().requestUserDetails(sb.toString(), new RequestCallBack<UserDetailsRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProcess(int progress, String total, Object tag) {

            }

            @Override
            public void onSucceed(JCParams params, BaseRsp<UserDetailsRsp> httpRsp, Object tag) {

            }

            @Override
            public void onFailed(int rspCode, int failCode, String failMsg, Object tag) {
                JCLog.i(logTag, "onFailed:resultCode=" + failCode + " errorMsg=" + failMsg);
            }

            @Override
            public void onFinished() {

            }
        });
        new JCNetManager().requestUserBoxList(new RequestCallBack<UserBoxListRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProcess(int progress, String total, Object tag) {

            }

            @Override
            public void onSucceed(JCParams params, BaseRsp<UserBoxListRsp> httpRsp, Object tag) {

            }

            @Override
            public void onFailed(int rspCode, int failCode, String failMsg, Object tag) {
                JCLog.i(logTag, "onFailed:resultCode=" + failCode + " errorMsg=" + failMsg);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Closes the screen without submitting; it is wired to the back button in init.
     */
    private void onBack(Object rxUnit) throws Exception {
        finish();
    }

    /**
     * Called by combineLatest whenever any of the four fields changes, once each field has
     * emitted; RxBinding text-change streams emit the current text on subscribe, so the first
     * check runs during init. The event arguments for the password fields feed the buffers, but
     * the phone comes from phoneBuffer, which phoneWatcher has already cleaned.
     */
    private Boolean validateForm(TextViewTextChangeEvent phoneEvent, TextViewTextChangeEvent oldPasswordEvent, TextViewTextChangeEvent newPasswordEvent, TextViewTextChangeEvent repeatEvent) throws Exception {
        // Needs exactly 11 digits, with 1 first and 3–9 second; a number starting with 12, or one
        // with 10 digits, fails.
        boolean isPhoneOk = phoneBuffer.toString().matches("^1[3-9]\\d{9}$");
        // Without a stored password, oldPasswordBuffer is never filled, so isOldPasswordOk stays
        // false; only the hasPassword branch below uses it.
        if (hasPassword) {
            oldPasswordBuffer.setLength(0);
            oldPasswordBuffer.append(oldPasswordEvent.getText().toString());
        }
        newPasswordBuffer.setLength(0);
        newPasswordBuffer.append(newPasswordEvent.getText().toString());
        repeatBuffer.setLength(0);
        repeatBuffer.append(repeatEvent.getText().toString());

        boolean isOldPasswordOk = oldPasswordBuffer.toString().matches(passwordPattern);
        boolean isNewPasswordOk = newPasswordBuffer.toString().matches(passwordPattern);
        boolean isRepeatPasswordOk = repeatBuffer.toString().matches(passwordPattern);
        boolean isPasswordEqual = newPasswordBuffer.toString().equals(repeatBuffer.toString());

        // Shows the mismatch hint only when both fields hold text and the repeat is not a prefix
        // of the new password. With a new password of "abcdef", a repeat of "abc" shows no error,
        // "abd" shows one, and so does "abcdefg", because it is longer.
        if (!TextUtils.isEmpty(passwordEdit.getText()) && !TextUtils.isEmpty(repeatEdit.getText()) && !newPasswordBuffer.toString().startsWith(repeatBuffer.toString())) {
            // 不匹配
            Drawable img = getResources().getDrawable(R.mipmap.icon_hint);
            img.setBounds(new Rect(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight()));
            repeatEdit.setError(getResources().getString(R.string.login_text_input_password_error), img);
        } else {
            // 匹配
            repeatEdit.setError(null, null);
        }

        // The button needs a valid phone, both new entries matching the pattern and equal, plus a
        // valid old password only when one exists. A prefix that passes the hint check above can
        // still block submit here.
        if (hasPassword) {
            canSubmit = isPhoneOk && isOldPasswordOk && isNewPasswordOk && isRepeatPasswordOk && isPasswordEqual;
        } else {
            canSubmit = isPhoneOk && isNewPasswordOk && isRepeatPasswordOk && isPasswordEqual;
        }
        return canSubmit;
    }

    /**
     * Setting empty text fires the field's watchers and the Rx stream, so validation runs again
     * and the button turns off.
     */
    private void clearRepeat(Unit unit) throws Exception {
        repeatEdit.setText("");
    }
    private void clearPhone(Unit unit) throws Exception {
        phoneEdit.setText("");
    }
    private void clearOldPassword(Unit unit) throws Exception {
        oldPasswordEdit.setText("");
    }

    private void onConfirmClick(Unit unit) throws Exception {
        submitChangePassword();
    }

    /**
     * Receives each validateForm result from the Rx subscription in init.
     */
    private void setConfirmEnabled(Boolean aBoolean) throws Exception {
        confirmButton.setEnabled(aBoolean);
    }

    /**
     * The focus handlers ignore their arguments and redraw from the field's current focus and
     * text.
     */
    private void onPhoneFocusChanged(View view, boolean b) {
        refreshSingleField(phoneEdit, phoneBottomLine, phoneDeleteIcon);
    }
    private void onPasswordFocusChanged(View view, boolean b) {
        refreshPasswordField(passwordEdit, passwordBottomLine, passwordDeleteIcon, passwordEyeIcon);
    }
    /**
     * The repeat field has no eye toggle, so it uses the single-field refresh.
     */
    private void onRepeatFocusChanged(View view, boolean b) {
        refreshSingleField(repeatEdit, repeatBottomLine, repeatDeleteIcon);
    }
    private void onOldPasswordFocusChanged(View view, boolean b) {
        refreshPasswordField(oldPasswordEdit, oldPasswordBottomLine, oldPasswordDeleteIcon, oldPasswordEyeIcon);
    }

    /**
     * Flips the flag, then swaps between plain text and the masked transformation. The selection
     * call places the cursor at the end of the text after each swap.
     */
    private void toggleOldPasswordVisibility(View view) {
        oldPasswordVisible = !oldPasswordVisible;
        if (oldPasswordVisible) {
            oldPasswordEyeIcon.setBackgroundResource(R.mipmap.login_password_show);
            oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            oldPasswordEdit.setSelection(oldPasswordEdit.getText().length());
        } else {
            oldPasswordEyeIcon.setBackgroundResource(R.mipmap.login_password_hide);
            oldPasswordEdit.setTransformationMethod(new PasswordMaskTransformation());
            oldPasswordEdit.setSelection(oldPasswordEdit.getText().length());
        }
    }
    private void toggleNewPasswordVisibility(View view) {
        newPasswordVisible = !newPasswordVisible;
        if (newPasswordVisible) {
            passwordEyeIcon.setBackgroundResource(R.mipmap.login_password_show);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else {
            passwordEyeIcon.setBackgroundResource(R.mipmap.login_password_hide);
            passwordEdit.setTransformationMethod(new PasswordMaskTransformation());
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    }

    private void clearPassword(Unit unit) throws Exception {
        passwordEdit.setText("");
    }

    /**
     * The hasPassword lookup comes first because it decides whether the old-password row is
     * visible, and later validation and submit depend on it too.
     */
    @SuppressLint({"CheckResult", "UseCompatLoadingForDrawables"})
    private void init() {
        oldPasswordLayout = findViewById(R.id.cv_password_aet_old);
        hasPassword = JCDbManager.getInstance().getHasPW();
        if (hasPassword) {
            oldPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            oldPasswordLayout.setVisibility(View.GONE);
        }
        // 控件初始化
        passwordEyeIcon = findViewById(R.id.aiv_password_eye);
        oldPasswordEyeIcon = findViewById(R.id.aiv_password_eye_old);
        phoneDeleteIcon  = findViewById(R.id.aiv_phone_del);
        oldPasswordDeleteIcon  = findViewById(R.id.aiv_password_del_old);
        repeatDeleteIcon  = findViewById(R.id.aiv_password_del_repeat);
        passwordDeleteIcon = findViewById(R.id.aiv_password_del);
        phoneEdit = findViewById(R.id.aet_phone);
        passwordEdit = findViewById(R.id.aet_password);
        repeatEdit = findViewById(R.id.aet_password_repeat);
        oldPasswordEdit = findViewById(R.id.aet_password_old);
        confirmButton = findViewById(R.id.btn_confirm);
        phoneBottomLine = findViewById(R.id.view_phone_bottom_line);
        passwordBottomLine = findViewById(R.id.view_password_bottom_line);
        repeatBottomLine = findViewById(R.id.view_password_bottom_line_repeat);
        oldPasswordBottomLine = findViewById(R.id.view_password_bottom_line_old);
        DeviceUtil.setThrottledClickListener((RelativeLayout) findViewById(R.id.button_back), this::onBack);
        confirmButton = findViewById(R.id.btn_confirm);
        // Starts disabled so nothing can be submitted before the first validation result arrives.
        confirmButton.setEnabled(false);
    // 添加监听
        phoneEdit.addTextChangedListener(phoneWatcher);

        // Recomputes validity from the latest event of every field, including the hidden
        // old-password field, so one edit anywhere re-checks the whole form.
        Observable
                .combineLatest(
                        RxTextView.textChangeEvents(phoneEdit),
                        RxTextView.textChangeEvents(oldPasswordEdit),
                        RxTextView.textChangeEvents(passwordEdit),
                        RxTextView.textChangeEvents(repeatEdit),
                        (phoneEvent, oldPasswordEvent, newPasswordEvent, repeatEvent) -> validateForm(phoneEvent, oldPasswordEvent, newPasswordEvent, repeatEvent)
                )
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> setConfirmEnabled(aBoolean));
        phoneEdit.setOnFocusChangeListener((view, focus) -> onPhoneFocusChanged(view, focus));
        passwordEdit.setOnFocusChangeListener((view, focus) -> onPasswordFocusChanged(view, focus));
        repeatEdit.setOnFocusChangeListener((view, focus) -> onRepeatFocusChanged(view, focus));
        oldPasswordEdit.setOnFocusChangeListener((view, focus) -> onOldPasswordFocusChanged(view, focus));
    // 隐藏密码
        oldPasswordEdit.setTransformationMethod(new PasswordMaskTransformation());
        oldPasswordEyeIcon.setOnClickListener(view -> toggleOldPasswordVisibility(view));
        passwordEdit.setTransformationMethod(new PasswordMaskTransformation());
        passwordEyeIcon.setOnClickListener(view -> toggleNewPasswordVisibility(view));
        DeviceUtil.setThrottledClickListener(passwordDeleteIcon, (Consumer<Unit>) unit -> {
            clearPassword(unit);
        });
        // These watchers only redraw the icons and bottom lines on each edit; the Rx stream does
        // the validation separately.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshPasswordField(passwordEdit, passwordBottomLine, passwordDeleteIcon, passwordEyeIcon);
            }
        });
        repeatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshSingleField(repeatEdit, repeatBottomLine, repeatDeleteIcon);
            }
        });
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshPasswordField(oldPasswordEdit, oldPasswordBottomLine, oldPasswordDeleteIcon, oldPasswordEyeIcon);
            }
        });
        DeviceUtil.setThrottledClickListener(repeatDeleteIcon, (Consumer<Unit>) unit -> {
            clearRepeat(unit);
        });
        DeviceUtil.setThrottledClickListener(phoneDeleteIcon, (Consumer<Unit>) unit -> {
            clearPhone(unit);
        });
        DeviceUtil.setThrottledClickListener(oldPasswordDeleteIcon, (Consumer<Unit>) unit -> {
            clearOldPassword(unit);
        });
        // The confirm button uses the same DeviceUtil click helper as the delete icons; a click
        // submits whatever the buffers hold.
        DeviceUtil.setThrottledClickListener(confirmButton, (Consumer<Unit>) unit -> {
            onConfirmClick(unit);
        });
    }

    /**
     * 格式化手机号显示的观察者。
     */
    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Removes itself before calling setText. Otherwise the rewrite would fire this watcher
        // again and recurse.
        @Override
        public void afterTextChanged(Editable s) {
            phoneEdit.removeTextChangedListener(phoneWatcher);

            phoneBuffer.setLength(0);
            // Strips the display spaces and keeps at most 11 characters, so pasting 13 digits
            // keeps the first 11 and drops the rest.
            phoneBuffer.append(s.toString().replace(" ", ""));
            int len = phoneBuffer.length();
            if (len > 11) {
                phoneBuffer.delete(11, len);
            }
            String formatPhone = DeviceUtil.formatPhoneNumberSpacing(phoneBuffer);
            phoneEdit.setText(formatPhone);
            // Puts the cursor at the end of the reformatted text.
            phoneEdit.setSelection(formatPhone.length());

            // Re-attached after the rewrite so that later edits are handled again.
            phoneEdit.addTextChangedListener(phoneWatcher);

            // 刷新视图
            refreshSingleField(phoneEdit, phoneBottomLine, phoneDeleteIcon);
        }
    };


    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The layout must be inflated before init, because init looks up every view with
        // findViewById.
        setContentView(R.layout.activity_user_change_pw);
        init();
    }

}
