package com.calvatix.sharebox.views;

import android.content.Context;

/**
 * One-line text entry (e.g. renaming a picture) with OK and cancel. OK closes the dialog, then
 * calls {@link #onPositiveClick()}, where {@link #getInputText()} still gives the text; cancel only
 * calls {@link #onNegativeClick()}. Built on {@link EditTextDialog2}.
 */
public abstract class InputDialog extends EditTextDialog2 {

    public InputDialog(Context context) {
        super(context);
        setLeftButtonText("确定");
        setRightButtonText("取消");
    }

    public abstract void onNegativeClick();

    public abstract void onPositiveClick();

    @Override
    public void onConfirmed() {
        onPositiveClick();
    }

    @Override
    public void onCancelled() {
        onNegativeClick();
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    /** Selects the name without its extension, ready to be typed over. */
    public void focusInput() {
        selectInputText();
    }

    public void showInputDialog() {
        show();
    }

    public void closeDialog() {
        dismiss();
    }
}
