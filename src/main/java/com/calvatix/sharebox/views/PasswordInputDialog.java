package com.calvatix.sharebox.views;

import android.content.Context;

/**
 * Four-digit password entry for a protected collect code: the close button calls
 * {@link #onCancel()}, the fourth digit calls {@link #onConfirm()} (the dialog then closes
 * itself). Built on {@link CollectPasswordDialog}.
 */
public abstract class PasswordInputDialog extends CollectPasswordDialog {

    public PasswordInputDialog(Context context) {
        super(context);
    }

    public abstract void onCancel();

    public abstract void onConfirm();

    @Override
    public void onClose() {
        onCancel();
    }

    @Override
    public void onComplete() {
        onConfirm();
    }

    /** The prompt or the last error, shown as the dialog's title. */
    public void setMessage(String message) {
        setTitle(message);
    }

    public void dismiss() {
        dismissDialog();
    }
}
