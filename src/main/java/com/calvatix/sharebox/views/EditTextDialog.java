/*
 * Shows a modal dialog for entering or renaming text, with a title and cancel and confirm buttons
 * around one EditText. For file names, setContent splits off the extension into suffix so only the
 * base name is edited, and getFullName reattaches it. The left button dismisses the dialog and
 * calls onCancel. The right button rejects empty input with a toast and otherwise calls onConfirm,
 * leaving dismissal to the override. show sizes the window in landscape and raises the keyboard
 * after a delay.
 */
package com.calvatix.sharebox.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.TextContentUtil;
import com.calvatix.sharebox.util.UnitUtil;

import kotlin.Unit;

public class EditTextDialog {
    private Dialog dialog;
    private Context context;
    private EditText editText;
    private TextView titleView;
    private View rootView;
    private TextView leftButton, rightButton;
    /**
     * Holds the extension split off by setContent, dot included, or an empty string; getFullName
     * appends it, so setContent or setFileContent is expected to run before the name is read.
     */
    private String suffix;

    @SuppressLint("CheckResult")
    public EditTextDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.Theme_DialogError);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        leftButton = rootView.findViewById(R.id.btn_left);
        rightButton = rootView.findViewById(R.id.btn_right);
        editText = rootView.findViewById(R.id.et_content);
        titleView = rootView.findViewById(R.id.tv_title);
        TextContentUtil.addIllegalCharFilter(editText);
        RxView.clicks(leftButton).subscribe(this::onLeftClick);
        RxView.clicks(rightButton).subscribe(this::onRightClick);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
    }

    private void showKeyboard(){
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, 0);
        }
    }
    private void onLeftClick(Unit o) throws Exception {
        dialog.dismiss();
        onCancel();
    }


    private void onRightClick(Unit unit) throws Exception {
        // Empty input keeps the dialog open with an error toast, and onConfirm is not called.
        if(TextUtils.isEmpty(editText.getText())){
            JCToast.show(context.getResources().getString(R.string.dialog_rename_err));
            return;
        }
        onConfirm();
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public String getFullName(){
        return editText.getText().toString() + suffix;
    }

    public void selectBaseName(){
        // The positions come from the full name but are applied to the EditText, which holds only
        // the base; they line up because a non-empty suffix always starts at the full name's last
        // dot. E.g. content "report.pdf" leaves "report" in the field and selects 0 to 6, the
        // whole base; "a.b" set with isFile false selects just "a".
        if(getFullName().contains(".") && !getFullName().endsWith(".")){
            editText.setSelection(0, getFullName().lastIndexOf("."));
        }else{
            editText.setSelection(0, getFullName().length());
        }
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

    public void setLeftText(String text){
        leftButton.setText(text);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    public void setRightText(String text){
        rightButton.setText(text);
    }
    public void setFileContent(String content){
        setContent(content, true);
    }

    public void setContent(String content, boolean isFile){
        // Empty or null content still resets suffix, so getFullName then returns only the typed
        // text.
        if(TextUtils.isEmpty(content)){
            editText.setText(content);
            suffix = "";
            return;
        }
        // Only a dot that is present and not final marks an extension, and the split is at the
        // last dot: "photo.tar.gz" edits "photo.tar" and keeps ".gz"; "notes." or any non-file
        // string is edited whole with an empty suffix.
        if(isFile && content.contains(".") && !content.endsWith(".")){
            editText.setText(content.substring(0, content.lastIndexOf(".")));
            suffix = content.substring(content.lastIndexOf("."));
        }else{
            editText.setText(content);
            suffix = "";
        }
    }

    public void setTitle(String title){
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void show(){
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim);
        window.setGravity(Gravity.CENTER);
        if (DeviceUtil2.isLandscape()) {
            window.setLayout(UnitUtil.dpToPx(320.0F), UnitUtil.dpToPx(160.0F));
        }
        dialog.show();
        editText.postDelayed(this::showKeyboard, 500);
    }

    /**
     * Empty hooks for subclasses; onConfirm does not dismiss, so an override calls dismissDialog
     * when done.
     */
    public void onCancel(){

    }

    public void onConfirm(){

    }
}
