/*
 * Shows a statement dialog whose body is built from six description strings interleaved with five
 * highlighted strings, each highlighted string colored red. The constructor assembles the text,
 * records each highlighted range, applies the spans and wires the single confirm button to a
 * listener supplied by the caller. The button handler only forwards the press, so closing is up to
 * that listener or dismissDialog. show centers the window and fixes its width in landscape.
 */
package com.calvatix.sharebox.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.PermissionStPhoneDialogBinding;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.UnitUtil;

import kotlin.Unit;

public class StatementDialog {
    private final PermissionStPhoneDialogBinding binding;
    private final Dialog dialog;
    /**
     * Despite its name, this is the listener for the one confirm button; it may stay null.
     */
    private View.OnClickListener leftClickListener;

    @SuppressLint("CheckResult")
    public StatementDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.Theme_DialogError);
        LayoutInflater inflater = activity.getLayoutInflater();
        binding = PermissionStPhoneDialogBinding.inflate(inflater);
        //记录每段 mid 文本的起止位置，用于标红
        StringBuilder builder = new StringBuilder(activity.getResources().getString(R.string.permission_st_ph_desc1));
        // Each start is read right after the preceding description is appended, and each end right
        // after its highlighted string, so the offsets hold only while the append order stays
        // desc1, mid1, desc2, and so on to desc6. E.g. a 10-character desc1 and a 4-character mid1
        // give the range 10 to 14.
        int ch0Start = builder.length();
        int ch0End;
        builder.append(activity.getResources().getString(R.string.permission_st_ph_mid1));
        ch0End = builder.length();

        int ch1Start;
        int ch1End;
        builder.append(activity.getResources().getString(R.string.permission_st_ph_desc2));
        ch1Start = builder.length();
        builder.append(activity.getResources().getString(R.string.permission_st_ph_mid2));
        ch1End = builder.length();

        int ch2Start;
        int ch2End;
        builder.append(activity.getResources().getString(R.string.permission_st_ph_desc3));
        ch2Start = builder.length();
        builder.append(activity.getResources().getString(R.string.permission_st_ph_mid3));
        ch2End = builder.length();

        int ch3Start;
        int ch3End;
        builder.append(activity.getResources().getString(R.string.permission_st_ph_desc4));
        ch3Start = builder.length();
        builder.append(activity.getResources().getString(R.string.permission_st_ph_mid4));
        ch3End = builder.length();

        int ch4Start;
        int ch4End;
        builder.append(activity.getResources().getString(R.string.permission_st_ph_desc5));
        ch4Start = builder.length();
        builder.append(activity.getResources().getString(R.string.permission_st_ph_mid5));
        ch4End = builder.length();

        // The closing description gets no span and stays in the default color.
        builder.append(activity.getResources().getString(R.string.permission_st_ph_desc6));

        // The text is copied into the SpannableString after all appends, so the recorded offsets
        // refer to its final form.
        SpannableString spStr = new SpannableString(builder);
        // Each range gets its own ForegroundColorSpan instance, because setting an already
        // attached span again only moves it, which would leave just the last range red.
        spStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorRed)), ch0Start, ch0End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorRed)), ch1Start, ch1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorRed)), ch2Start, ch2End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorRed)), ch3Start, ch3End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorRed)), ch4Start, ch4End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvContent.setText(spStr);

        RxView.clicks(binding.tvConfirm).subscribe(this::onConfirmClick);
        dialog.setContentView(binding.getRoot());
    }

    private void onConfirmClick(Unit o) throws Exception {
        // Without a listener the press does nothing and the dialog stays up.
        if(leftClickListener != null){
            leftClickListener.onClick(binding.tvConfirm);
        }
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public boolean isDialogShowing(){
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
    }

    public void setCancelableAndOutsideTouch(boolean cancelable){
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener leftClickListener){
        this.leftClickListener = leftClickListener;
    }

    public void show(){
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim);
        window.setGravity(Gravity.CENTER);
        if (DeviceUtil2.isLandscape()) {
            // Landscape fixes the width at 280 dp with wrapped height; portrait leaves the window
            // size untouched.
            window.setLayout(UnitUtil.dpToPx(280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}
