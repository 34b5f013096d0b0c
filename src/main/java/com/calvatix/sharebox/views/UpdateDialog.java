/*
 * Shows a fixed-size update prompt with a title, an optional sub-content text and one update
 * button. Pressing the button dismisses the dialog first and then calls onUpdate, an empty hook
 * that subclasses override. The other methods only pass settings through to the Dialog or its
 * views.
 */
package com.calvatix.sharebox.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;

import kotlin.Unit;

public class UpdateDialog {
    private Dialog dialog;
    private Context context;
    private TextView updateTitleView;
    private TextView contentView;
    private final TextView updateButton;

    @SuppressLint("CheckResult")
    public UpdateDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.Theme_DialogError);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        updateTitleView = rootView.findViewById(R.id.tv_updateapp);
        contentView = rootView.findViewById(R.id.tv_content);
        updateButton = rootView.findViewById(R.id.button_update);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        // RxView.clicks installs the button's click listener; onUpdateClick takes the emitted Unit
        // only to match the subscriber signature.
        RxView.clicks(updateButton).subscribe(this::onUpdateClick);
    }

    private void onUpdateClick(Unit o) throws Exception {
        dialog.dismiss();
        onUpdate();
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

    public void setSubContent(String contentSub){
        // The view is made visible on every call, whatever visibility the layout gave it.
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(contentSub);
    }

    public void setCancelableAndOutsideTouch(boolean cancelable){
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    public void setUpdateTitle(String content){
        updateTitleView.setVisibility(View.VISIBLE);
        // The title shown is the updatedialog_updateapp string with content appended directly and
        // no separator added, so a content of "2.1" appears right after the prefix.
        updateTitleView.setText(updateTitleView.getResources().getString(R.string.updatedialog_updateapp) + content);
    }
    public void show(){
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim); //设置窗口弹出动画
        window.setGravity(Gravity.CENTER);
        // Unlike the other dialogs here, the size is fixed at 252 by 330 dp in every orientation.
        window.setLayout(UnitUtil.dpToPx(252.0F), UnitUtil.dpToPx(330.0F));
        dialog.show();
    }

    public void onUpdate(){

    }
}
