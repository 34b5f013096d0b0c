/*
 * Builds a titleless dialog from an inflated binding and fills in its title, hints and button
 * texts. It hides the layout's single-button view and uses the left and right buttons as cancel
 * and confirm. Callers attach click listeners, show the dialog, read the fields through the
 * getters in their handler, and dismiss it themselves.
 */
package com.calvatix.sharebox.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.DialogAuthBinding;

/**
 * Asks for a camera's user name and password. The buttons only report the click; the caller reads
 * the fields and dismisses.
 */
public class AuthDialog {

    private final Dialog dialog;
    private final DialogAuthBinding binding;

    public AuthDialog(Context context) {
        dialog = new Dialog(context, R.style.Theme_DialogError);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogAuthBinding.inflate(LayoutInflater.from(context));
        binding.tvTitle.setText("摄像头认证");
        binding.etUserName.setHint("用户名");
        binding.etPassword.setHint("密码");
        // Masks the password field; the user-name field keeps the layout's input type.
        binding.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.btnLeft.setText("取消");
        binding.btnRight.setText("确认");
        binding.tvSignleButton.setVisibility(View.GONE);
        dialog.setContentView(binding.getRoot());
    }

    public void setCancelableOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        // One flag governs both an outside touch and the back button.
        dialog.setCancelable(cancelable);
    }

    public void setOnCancelClick(View.OnClickListener listener) {
        binding.btnLeft.setOnClickListener(listener);
    }

    public void setOnConfirmClick(View.OnClickListener listener) {
        binding.btnRight.setOnClickListener(listener);
    }

    public String getUserName() {
        // The user name is trimmed, but the password is returned exactly as typed, so spaces in it
        // are kept.
        return binding.etUserName.getText().toString().trim();
    }

    public String getPassword() {
        return binding.etPassword.getText().toString();
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        // The isShowing check makes a second dismiss call do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
