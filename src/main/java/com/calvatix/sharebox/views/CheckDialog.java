/*
 * Wraps an Android Dialog around a PermissionDescBinding layout that holds a title, content text,
 * two buttons and a checkable view ctvNever. The constructor routes button clicks through RxView
 * to listener fields, and those fields are read at click time, so listeners may be set before or
 * after show(). Clicking ctvNever flips its checked state, and callers read it back with
 * isChecked(). Neither button dismisses the dialog on its own; a caller does that through
 * dismiss() or inside its listener.
 */
package com.calvatix.sharebox.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.PermissionDescBinding;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.UnitUtil;

import kotlin.Unit;

public class CheckDialog {

    private final Dialog dialog;
    private final PermissionDescBinding binding;
    /**
     * Null until a setter is called, and a click while the field is null does nothing.
     */
    private View.OnClickListener leftClickListener, rightClickListener;

    /**
     * The Disposables returned by subscribe are dropped, so the subscriptions last as long as the
     * views do.
     */
    @SuppressLint("CheckResult")
    public CheckDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.Theme_DialogError);
        binding = PermissionDescBinding.inflate(activity.getLayoutInflater());
        RxView.clicks(binding.btnLeft).subscribe(this::onLeftClick);
        RxView.clicks(binding.btnRight).subscribe(this::onRightClick);
        RxView.clicks(binding.ctvNever).subscribe(this::onCheckToggle);
        // Android requires window features to be requested before setContentView; calling it
        // afterwards throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
    }


    private void onLeftClick(Unit unit) throws Exception {
        if (leftClickListener != null) {
            // The listener receives the button view itself, so one listener can tell which button
            // fired.
            leftClickListener.onClick(binding.btnLeft);
        }
    }

    private void onRightClick(Unit unit) throws Exception {
        if (rightClickListener != null) {
            rightClickListener.onClick(binding.btnRight);
        }
    }

    private void onCheckToggle(Unit unit) throws Exception {
        // Each click inverts the state: an unchecked box becomes checked, and a second click
        // clears it again.
        binding.ctvNever.setChecked(!binding.ctvNever.isChecked());
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isChecked() {
        return binding.ctvNever.isChecked();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean enable) {
        dialog.setCancelable(enable);
    }

    public void setContentText(String contentSub) {
        // The view is made visible only when text is set, so without setContentText it keeps the
        // visibility the layout gives it.
        binding.tvContent.setVisibility(View.VISIBLE);
        binding.tvContent.setText(contentSub);
    }

    public void setContentTextColor(int color) {
        binding.tvContent.setTextColor(color);
    }

    public void setCancelableOnTouchOutside(boolean enable) {
        // One flag drives both back-key and outside-touch cancelling, so false here undoes an
        // earlier setCancelable(true).
        dialog.setCancelable(enable);
        dialog.setCanceledOnTouchOutside(enable);
    }

    public void setLeftButtonTextColor(int color) {
        binding.btnLeft.setTextColor(color);
    }

    public void setLeftButtonText(String name) {
        binding.btnLeft.setText(name);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }


    public void setOnLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
    }

    public void setRightButtonTextColor(int color) {
        binding.btnRight.setTextColor(color);
    }

    public void setRightButtonText(String text) {
        binding.btnRight.setText(text);
    }

    public void setTitle(String content) {
        binding.tvTitle.setVisibility(View.VISIBLE);
        binding.tvTitle.setText(content);
    }

    public void setTitleBold(boolean isBold) {
        if (isBold) {
            binding.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            binding.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    public void show() {
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim);
        window.setGravity(Gravity.CENTER);
        // In landscape the window gets a fixed size from UnitUtil.dpToPx(320) by
        // UnitUtil.dpToPx(220); in portrait the layout's own size is kept.
        if (DeviceUtil2.isLandscape()) {
            window.setLayout(UnitUtil.dpToPx(320.0F), UnitUtil.dpToPx(220.0F));
        }
        dialog.show();
    }
}
