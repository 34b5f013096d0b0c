/*
 * Presents a dialog from the dialog_one_button layout with content text and one confirm button.
 * The constructor routes confirm clicks through RxView to a listener field that
 * setOnConfirmClickListener fills. With no listener set, a click does nothing and the dialog stays
 * open. Unlike CommonDialog and CheckDialog, it does not request the no-title window feature or
 * resize in landscape, so show() only sets the animation and centres the window.
 */
package com.calvatix.sharebox.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.sharebox.R;

import kotlin.Unit;

public class SingleButtonDialog {

    private Dialog dialog;
    private Activity activity;
    private TextView confirmButton, contentView;
    /**
     * Holds the confirm-button listener despite its name; only setOnConfirmClickListener sets it.
     */
    private View.OnClickListener leftClickListener;

    @SuppressLint("CheckResult")
    public SingleButtonDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Theme_DialogError);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_one_button, null);
        confirmButton = view.findViewById(R.id.tv_confirm);
        // The field is read on each click, so the listener can be set after construction or after
        // show().
        RxView.clicks(confirmButton).subscribe(this::onConfirmClick);
        contentView = view.findViewById(R.id.tv_content);
        dialog.setContentView(view);
    }


    private void onConfirmClick(Unit unit) throws Exception {
        if (leftClickListener != null) {
            // Passes confirmButton so the listener receives the view that was clicked.
            leftClickListener.onClick(confirmButton);
        }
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
        // The content view is shown only once text is set; otherwise it keeps the layout's
        // visibility.
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(contentSub);
    }

    public void setContentTextSize(String contentSub,float size){
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(contentSub);
        // The one-argument setTextSize treats size as sp units.
        contentView.setTextSize(size);
    }

    public void setContentTextStyled(String contentSub,int center,float size){
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(contentSub);
        // center is passed to setGravity, so it expects Gravity flags such as Gravity.CENTER.
        contentView.setGravity(center);
        contentView.setTextSize(size);
    }

    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public void setCancelableOnTouchOutside(boolean enable) {
        // Both cancel paths follow the same flag, so false also overrides an earlier
        // setCancelable(true).
        dialog.setCancelable(enable);
        dialog.setCanceledOnTouchOutside(enable);
    }


    public void setConfirmTextColor(int color){
        confirmButton.setTextColor(color);
    }
    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }


    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
    }


    public void show() {
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

}
