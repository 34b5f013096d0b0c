/*
 * Builds a dialog from the dialog_common layout with a title, content text, a left and right
 * button pair split by a divider, and a separate single button. Clicks go through RxView
 * subscriptions to listener fields that are looked up on each click, so a null field turns the
 * click into a no-op. The left and right buttons are wired in the constructor. The single button
 * is wired only when showSingleButton switches the dialog into one-button mode. The other setters
 * only change views or dialog flags, so they can be called in any order.
 */
package com.calvatix.sharebox.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.UnitUtil;

import kotlin.Unit;

public class CommonDialog {

    private Dialog dialog;
    private Activity activity;
    private TextView titleView, contentView,
            leftButton, rightButton, singleButton;
    private View dividerLine;
    private View.OnClickListener leftClickListener, rightClickListener, singleClickListener;

    @SuppressLint("CheckResult")
    public CommonDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Theme_DialogError);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        leftButton = view.findViewById(R.id.btn_left);
        rightButton = view.findViewById(R.id.btn_right);
        singleButton = view.findViewById(R.id.tv_signle_button);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        dividerLine = view.findViewById(R.id.divid_line);
        // The single button gets no subscription here, so its clicks reach singleClickListener
        // only after showSingleButton has run.
        RxView.clicks(leftButton).subscribe(this::onLeftClick);
        RxView.clicks(rightButton).subscribe(this::onRightClick);
        // This must come before setContentView, because Android rejects window feature requests
        // once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }


    private void onLeftClick(Unit unit) throws Exception {
        if (leftClickListener != null) {
            leftClickListener.onClick(leftButton);
        }
    }

    private void onRightClick(Unit unit) throws Exception {
        if (rightClickListener != null) {
            rightClickListener.onClick(rightButton);
        }
    }

    private void onSingleClick(Unit unit) throws Exception {
        if (singleClickListener != null) {
            singleClickListener.onClick(singleButton);
        }
    }

    public void show() {
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim);
        window.setGravity(Gravity.CENTER);
        // Only in landscape is the window sized from UnitUtil.dpToPx(320) by UnitUtil.dpToPx(220);
        // portrait keeps the layout's size.
        if (DeviceUtil2.isLandscape()) {
            window.setLayout(UnitUtil.dpToPx(320.0F), UnitUtil.dpToPx(220.0F));
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean enable) {
        dialog.setCancelable(enable);
    }

    public void setContentText(String contentSub) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(contentSub);
    }

    public void setContentTextSize(String contentSub,float size){
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(contentSub);
        // The one-argument setTextSize reads size as sp, so 14f gives 14sp text.
        contentView.setTextSize(size);
    }

    public void setContentTextStyled(String contentSub,int center,float size){
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(contentSub);
        // center is passed straight to setGravity, so it takes Gravity constants such as
        // Gravity.CENTER or Gravity.START.
        contentView.setGravity(center);
        contentView.setTextSize(size);
    }

    public void setContentTextColor(int color){
        contentView.setTextColor(color);
    }

    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public void setCancelableOnTouchOutside(boolean enable) {
        // Both cancel paths follow one flag, so false disables both even after
        // setCancelable(true).
        dialog.setCancelable(enable);
        dialog.setCanceledOnTouchOutside(enable);
    }

    public void setLeftButtonTextColor(int color){
         leftButton.setTextColor(color);
    }
    public void setLeftButtonText(String name){
        leftButton.setText(name);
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
    public void setOnSingleClickListener(View.OnClickListener listener){
        this.singleClickListener = listener;
    }


    @SuppressLint("CheckResult")
    public void showSingleButton(String btnText) {
        // Hides the paired buttons and their divider so only the single button shows; after this,
        // the left and right listeners have no visible button to fire from.
        rightButton.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        singleButton.setVisibility(View.VISIBLE);
        // A null or empty btnText leaves the single button's existing text from the layout.
        if (!TextUtils.isEmpty(btnText)) {
            singleButton.setText(btnText);
        }
        // The subscription is made here, so setOnSingleClickListener may be called before or after
        // this method.
        RxView.clicks(singleButton).subscribe(this::onSingleClick);
    }

    public void setRightButtonTextColor(int color){
        rightButton.setTextColor(color);
    }
    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setTitle(String content) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(content);
    }



    public void setTitleBold(boolean isBold) {
        if (isBold) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }


}
