/*
 * Shows a titled dialog built from the dialog_edittext layout, with a text field and two buttons.
 * A left-button click dismisses the dialog and then calls onConfirmed. A right-button click calls
 * onCancelled and leaves the dialog open. Both hooks are empty public methods, so a subclass
 * supplies the behaviour by overriding them. show() schedules the soft keyboard half a second
 * later, and selectInputText selects the text up to its last dot.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.UnitUtil;

import kotlin.Unit;

public class EditTextDialog2 {

    private Dialog dialog;
    private View view;
    /**
     * Kept so the input method service can be looked up when the keyboard is requested.
     */
    private Context context;
    private TextView leftButton, rightButton;
    private EditText inputField;

    private TextView titleView;

    @SuppressLint("CheckResult")
    public EditTextDialog2(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.Theme_DialogError);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        leftButton = view.findViewById(R.id.btn_left);
        rightButton = view.findViewById(R.id.btn_right);
        inputField = view.findViewById(R.id.et_content);
        titleView = view.findViewById(R.id.tv_title);
        RxView.clicks(leftButton).subscribe(this::onLeftClick);
        RxView.clicks(rightButton).subscribe(this::onRightClick);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }


    private void onLeftClick(Unit unit) throws Exception {
        // The dialog is dismissed before onConfirmed runs, but getInputText still works there
        // because the field views are held by this object.
        dialog.dismiss();
        onConfirmed();
    }

    private void onRightClick(Unit unit) throws Exception {
        // No dismiss happens here, so onCancelled decides whether the dialog closes.
        onCancelled();
    }

    private void showKeyboard() {
        inputField.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; in that case the field still takes focus but no
        // keyboard is requested.
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(inputField, 0);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public String getInputText() {
        return inputField.getText().toString();
    }

    // Selects the name part before the last '.', or the whole text if there is none
    public void selectInputText() {
        // For example, "photo.jpg" has its last dot at index 5, so characters 0 to 5 ("photo") are
        // selected. "draft." ends with a dot, so all 6 characters are selected. ".env" has its dot
        // at index 0, which gives an empty selection at the start.
        if (getInputText().contains(".") && !getInputText().endsWith(".")) {
            inputField.setSelection(0, getInputText().lastIndexOf("."));
        } else {
            inputField.setSelection(0, getInputText().length());
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean enable) {
        dialog.setCancelable(enable);
    }

    public void setCancelableOnTouchOutside(boolean enable) {
        dialog.setCancelable(enable);
        dialog.setCanceledOnTouchOutside(enable);
    }

    public void setLeftButtonText(String name){
        leftButton.setText(name);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }


    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setInputText(String content){
        inputField.setText(content);
    }


    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void show() {
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim);
        window.setGravity(Gravity.CENTER);
        if (DeviceUtil2.isLandscape()) {
            window.setLayout(UnitUtil.dpToPx(320.0F), UnitUtil.dpToPx(160.0F));
        }
        dialog.show();
        // Delayed by 500 ms so that focus and the keyboard request come after dialog.show() has
        // put the window up.
        inputField.postDelayed(this::showKeyboard, 500);
    }

    /**
     * Called after the dialog is dismissed on a left click; it does nothing unless a subclass
     * overrides it.
     */
    public void onConfirmed() {

    }
    public void onCancelled() {

    }
}
