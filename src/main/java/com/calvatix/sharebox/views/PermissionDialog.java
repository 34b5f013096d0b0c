/*
 * Builds a privacy notice dialog whose body text carries a red, clickable link that opens the
 * privacy agreement page through PageRouter. Two buttons forward their clicks to listeners set by
 * the caller. The click handlers only forward, so dismissal is left to those listeners or to
 * dismissDialog. show applies the window animation, centers the window and sets a landscape width.
 */
package com.calvatix.sharebox.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.net.JCHost;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.DialogPermissionFirstBinding;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.UnitUtil;

import kotlin.Unit;

public class PermissionDialog {
    private final DialogPermissionFirstBinding binding;
    private final Dialog dialog;
    private final Activity activity;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    /**
     * The span is an inner, non-static class so it can reach the enclosing activity when tapped.
     */
    class PrivacyLinkSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            PageRouter.openWebPageWithNoJcrc(activity, JCHost.URL_AGREEMENT_PRIVACY
                    , activity.getResources().getString(R.string.login_text_agreement2), true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so neither the default link color nor an underline is applied;
            // the text keeps the red from the ForegroundColorSpan that covers the same range.
            ds.setUnderlineText(false);
        }

    }

    @SuppressLint("CheckResult")
    public PermissionDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Theme_DialogError);
        LayoutInflater inflater = activity.getLayoutInflater();
        binding = DialogPermissionFirstBinding.inflate(inflater);
        binding.titleView.setText(activity.getResources().getString(R.string.permission_title_protect));
        String strText = activity.getResources().getString(R.string.permission_first);
        SpannableString spStr = new SpannableString(strText);
        // Characters 16 through 25 of the permission_first string become the link; the string must
        // be at least 26 characters long or setSpan throws.
        spStr.setSpan(new PrivacyLinkSpan(), 16, 26, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan what = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorRed));
        spStr.setSpan(what, 16, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        binding.textView.setText(spStr);
        // A transparent highlight stops a tapped link from painting a colored pressed background.
        binding.textView.setHighlightColor(activity.getResources().getColor(R.color.colorTransparent));
        // LinkMovementMethod is what routes touches to a ClickableSpan; without it the link text
        // would not respond.
        binding.textView.setMovementMethod(LinkMovementMethod.getInstance());

        RxView.clicks(binding.confirmView).subscribe(this::onLeftClick);
        RxView.clicks(binding.delayView).subscribe(this::onRightClick);
        dialog.setContentView(binding.getRoot());
    }

    private void onRightClick(Unit o) throws Exception {
        // Both button handlers do nothing until the matching listener is set; the listener
        // receives the button view that was pressed.
        if(rightClickListener != null){
            rightClickListener.onClick(binding.delayView);
        }
    }

    private void onLeftClick(Unit o) throws Exception {
        if(leftClickListener != null){
            leftClickListener.onClick(binding.confirmView);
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

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void show(){
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim);
        window.setGravity(Gravity.CENTER);
        if (DeviceUtil2.isLandscape()) {
            // Only landscape gets a fixed 280 dp width with wrapped height; in portrait the window
            // size is left untouched.
            window.setLayout(UnitUtil.dpToPx(280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}
