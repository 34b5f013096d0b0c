/*
 * Shows a full-screen, bottom-anchored dialog with two hint lines, each ending in a red-coloured
 * part, plus a close icon and a back text. The constructor inflates and wires the views. show()
 * fills the hint texts and then displays the window. Hint 1 is left blank when isScreenForbidden
 * is set. Hint 2 is filled later with a network name that the host activity delivers through a
 * registered callback. Any dismissal ends the host activity through the dismiss listener.
 */
package com.calvatix.jcrc.ui.popup;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;

public class BoxOnScreenFailedDialog {

    private static final String LOG_TAG = "JcrcBoxOnScreenFailedDialog";

    private BaseActivity activity;
    private Resources resources;
    private Dialog dialog;
    private View rootView;
    private TextView tvEmptyHint1;
    private TextView tvEmptyHint2;
    private TextView tvEmptyBack;
    /**
     * Fixed at construction; when true, showEmpty writes an empty string to hint 1 instead of its
     * red-tailed text, while hint 2 is still filled.
     */
    private final boolean isScreenForbidden;

    @SuppressLint("CheckResult")
    public BoxOnScreenFailedDialog(BaseActivity activity, boolean isScreenForbidden) {
        this.resources = MyApplication.getInstance().getResources();
        this.isScreenForbidden = isScreenForbidden;

        this.activity = activity;
        dialog = new Dialog(activity, R.style.Theme_DialogError);
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_jcrc_box_on_screen_failed, null);
        initView(rootView);
        // Window features must be requested before content is set on a Dialog, so this call has to
        // stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        // Because the dismiss listener finishes the activity, every way of closing the dialog also
        // ends the activity: the close icon, the back text, the back key, or a touch outside (the
        // dialog is cancelable).
        dialog.setOnDismissListener(di -> onDismiss(di));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void initView(View view) {
        JCLog.d(LOG_TAG, "initView()");
        tvEmptyHint1 = view.findViewById(R.id.tv_empty_hint1);
        tvEmptyHint2 = view.findViewById(R.id.tv_empty_hint2);
        tvEmptyBack = view.findViewById(R.id.tv_empty_back);

        ImageView ivJcrcSearchBoxClose = view.findViewById(R.id.iv_jcrc_search_box_close);

        // Both clickable views only call dismiss(); closing the activity is left to onDismiss.
        DeviceUtil.setThrottledClickListener(ivJcrcSearchBoxClose, o -> {
            onCloseClick(o);
        });

        DeviceUtil.setThrottledClickListener(tvEmptyBack, o -> {
            onBackClick(o);
        });
    }

    private void onCloseClick(Object o) throws Exception {
        dismiss();
    }

    private void onBackClick(Object o) throws Exception {
        dismiss();
    }

    private void onDismiss(DialogInterface dialog) {
        JCLog.d(LOG_TAG, "OnDismissListener");
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The red span starts at the length of the fixed prefix, so only the appended network name is
     * coloured; with a 10-character prefix and the name "HomeNet", the span covers characters 10
     * to 17.
     */
    private void setEmptyHintText(TextView tvEmptyHint2, String netName, ForegroundColorSpan foregroundColorSpan) {
        {
            String text = resources.getString(R.string.jcrc_searching_box_empty_hint2);
            int start = text.length();
            // The literal "<unknown ssid>" placeholder is swapped for a localized label; any other
            // name is appended unchanged.
            if ("<unknown ssid>".equals(netName)) {
                netName = resources.getString(R.string.jcrc_unknown_net);
            }
            text += netName;
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(foregroundColorSpan, start, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvEmptyHint2.setText(spannableString);
        }
    }

    /**
     * Receives names from the activity's network callback and writes them into hint 2 with the red
     * span built in showEmpty.
     */
    private void onNetworkName(final ForegroundColorSpan foregroundColorSpan, String networkString) {
        setEmptyHintText(tvEmptyHint2, networkString, foregroundColorSpan);
    }

    @SuppressLint("CheckResult")
    private void showEmpty() {
        JCLog.d(LOG_TAG, "showEmpty()");

        // 红色部分
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(resources.getColor(R.color.jcrcColorRed));

        // 页面文字背景提示1
        {
            String text = resources.getString(R.string.jcrc_searching_box_empty_hint1);
            int start = text.length();
            String redText = resources.getString(R.string.jcrc_need_same_net_hint);
            text += redText;
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(foregroundColorSpan, start, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The span is applied to the string before this check, so only the choice of text
            // depends on the flag.
            if (!isScreenForbidden) {
                tvEmptyHint1.setText(spannableString);
            } else {
                tvEmptyHint1.setText("");
            }
        }

        // 页面文字背景提示2
        activity.registerNetworkStringCallback(p -> {
            onNetworkName(foregroundColorSpan, p);
        });
        // The callback is registered before the activity is asked for network info, so the name
        // can reach hint 2 once it is reported.
        activity.getNetworkInfo();
    }

    /**
     * Exceptions thrown by Dialog.dismiss are caught and ignored here.
     */
    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * Returning early while showing keeps the texts from being rebuilt and the network callback
     * from being registered again. Otherwise showEmpty refreshes both hints before each display.
     */
    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        showEmpty();
        try {
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
            window.setGravity(Gravity.BOTTOM);

            // The window fills the screen in both directions; the animation style and bottom
            // gravity are set before show so they apply to this display.
            window.setLayout(MATCH_PARENT, MATCH_PARENT);
            dialog.show();
            JCLog.d(LOG_TAG, "show() after show() dialog isShowing=" + dialog.isShowing());
        } catch (Exception e) {
        }
    }
}
