package com.calvatix.sharebox.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.ViewLoadingDialogBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Frameless dialog with a turning loading icon, shown while a file is fetched or a request runs.
 * The icon turns only while the dialog is shown.
 */
public class LoadingDialog extends Dialog {

    private final ViewLoadingDialogBinding binding;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_DialogError);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = ViewLoadingDialogBinding.inflate(LayoutInflater.from(context));
        binding.ivDialog.setImageResource(android.R.drawable.ic_popup_sync);
        setContentView(binding.getRoot());
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        binding.ivDialog.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotation));
    }

    @Override
    public void dismiss() {
        // Dialog.dismiss may be called from any thread; the icon is touched only on the main one.
        if (MyApplication.getInstance().isMainThread()) {
            binding.ivDialog.clearAnimation();
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(binding.ivDialog::clearAnimation);
        }
        super.dismiss();
    }
}
