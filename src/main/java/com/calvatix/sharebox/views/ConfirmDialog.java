/*
 * Builds a white, rounded, 280 dp wide confirm dialog entirely in code, with no layout file. Each
 * button has two modes. A listener stored through any alias setter takes over the click
 * completely. Without one, the dialog is dismissed and the overridable hook methods run in a fixed
 * order. Setters only change views or store listeners, and the handlers read the listener fields
 * at click time, so settings can change before or after show().
 */
package com.calvatix.sharebox.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用确认弹框: 标题、内容、提示及左(取消)右(确认)两个按钮; 也可只显示一个按钮.
 * 按钮设置了监听时由监听处理(是否关闭由监听决定), 否则关闭弹框并回调 onXxx 方法, 子类可覆写.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Created once in the constructor; every setter below writes to these same views, so the
     * layout is never rebuilt.
     */
    private final TextView titleView;
    private final TextView messageView;
    private final TextView hintView;
    private final TextView negativeView;
    private final TextView positiveView;
    private final View buttonDivider;
    /**
     * Null until a setter stores one; a null listener means the default behaviour of dismissing
     * the dialog and running the hooks.
     */
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public ConfirmDialog(Context context) {
        super(context);
        // Has to come before setContentView, because Android rejects feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // All sizes are dp values scaled by hand: at density 3 the padding is 60 px, buttons are
        // 144 px high and the window is 840 px wide.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        // Stacks, top to bottom: title, message, hint, a divider line, then the button row.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // White fill with 8 dp corners; the window background is made transparent below so the
        // corners show.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackground(background);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, 0);
        // Stays hidden until setTitle gets non-empty text.
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(0xFF333333);
        messageView.setGravity(Gravity.CENTER);
        // Half padding at the bottom keeps the message close to the hint or divider beneath it.
        messageView.setPadding(padding, padding, padding, padding / 2);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintView.setTextColor(0xFF999999);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(padding, 0, padding, padding / 2);
        hintView.setVisibility(View.GONE);
        root.addView(hintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        // One px per whole unit of density, never below 1: density 1.5 gives 1 px and density 3
        // gives 3 px.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Default labels; the text setters overwrite them.
        negativeView = createButton(context, "取消", 0xFF666666);
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(0xFFE5E5E5);
        positiveView = createButton(context, "确定", 0xFF1E88E5);
        int buttonHeight = (int) (48 * density);
        // Zero width with weight 1 on both buttons splits the row evenly. When the cancel button
        // and divider are GONE, the confirm button takes the whole row.
        buttons.addView(negativeView, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(Math.max(1, (int) density), buttonHeight));
        buttons.addView(positiveView, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Clicks always pass through the private handlers, which choose between the listener and
        // the default behaviour.
        negativeView.setOnClickListener(this::onNegativeButton);
        positiveView.setOnClickListener(this::onPositiveButton);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A plain centered TextView with no background, so only its text color marks it as a button.
     */
    private static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * With a listener set, the dialog stays open unless the listener dismisses it. Without one,
     * dismiss() runs first, then onNegativeClick and then onCancelClick.
     */
    private void onNegativeButton(View view) {
        if (negativeListener != null) {
            negativeListener.onClick(view);
            return;
        }
        dismiss();
        onNegativeClick();
        onCancelClick();
    }

    /**
     * Same split as the cancel handler. The three hooks run in the order onPositiveClick,
     * onConfirmClick, onConfirm, so a subclass overriding more than one gets each called.
     */
    private void onPositiveButton(View view) {
        if (positiveListener != null) {
            positiveListener.onClick(view);
            return;
        }
        dismiss();
        onPositiveClick();
        onConfirmClick();
        onConfirm();
    }

    /** 确认按钮(未设置监听时)点击后回调 */
    public void onPositiveClick() {
    }

    /**
     * Runs right after onPositiveClick on a default confirm click.
     */
    public void onConfirmClick() {
    }

    public void onConfirm() {
    }

    /** 取消按钮(未设置监听时)点击后回调 */
    public void onNegativeClick() {
    }

    /**
     * Runs right after onNegativeClick on a default cancel click.
     */
    public void onCancelClick() {
    }

    // ---------- 标题 ----------

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the title, so no blank padded row is left.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    // ---------- 内容 ----------

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setContentText(String content) {
        setMessage(content);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    /**
     * Gravity and size stay after this call, so later setMessage calls keep the new style;
     * textSize is in sp.
     */
    public void setStyledMessage(String message, int gravity, float textSize) {
        messageView.setText(message);
        messageView.setGravity(gravity);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setContentColor(int color) {
        messageView.setTextColor(color);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
        // Same rule as the title: null or empty text hides the hint row.
        hintView.setVisibility(hint == null || hint.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ---------- 确认(右)按钮 ----------

    public void setPositiveText(String text) {
        positiveView.setText(text);
    }

    public void setConfirmText(String text) {
        setPositiveText(text);
    }

    public void setRightText(String text) {
        setPositiveText(text);
    }

    public void setConfirmTextColor(int color) {
        positiveView.setTextColor(color);
    }

    /**
     * Replaces any earlier listener; passing null brings back the default dismiss-and-hooks
     * behaviour.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    /**
     * This and the other confirm and right aliases all store into the same field, so the last call
     * of any of them wins.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setOnConfirmClick(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setOnRightClick(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    // ---------- 取消(左)按钮 ----------

    public void setNegativeText(String text) {
        negativeView.setText(text);
    }

    public void setCancelText(String text) {
        setNegativeText(text);
    }

    public void setLeftText(String text) {
        setNegativeText(text);
    }

    public void setCancelTextColor(int color) {
        negativeView.setTextColor(color);
    }

    public void setLeftTextColor(int color) {
        setCancelTextColor(color);
    }

    /**
     * This and every cancel and left alias share one field, so the last call wins.
     */
    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    /**
     * Takes a View.OnClickListener for the cancel button. It overloads Dialog's
     * setOnCancelListener, which takes a DialogInterface.OnCancelListener and is left unchanged.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setOnCancelClick(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setOnLeftClick(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    // ---------- 单按钮 ----------

    public void setSingleButtonText(String text) {
        // Hides the cancel button and the divider, so the confirm button fills the row; nothing in
        // this class makes them visible again.
        negativeView.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
        positiveView.setText(text);
    }

    public void setSingleButtonListener(View.OnClickListener listener) {
        negativeView.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
        // Hides the same views as setSingleButtonText and gives the listener to the confirm
        // button, the only one still shown.
        positiveListener = listener;
    }

    // ---------- 显示 ----------

    public void setOutsideCancelable(boolean cancelable) {
        // Covers only touches outside the dialog; the back key still cancels it unless
        // setCancelable(false) is called.
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * showDialog, dismissDialog and close only call the Dialog methods of the same purpose.
     */
    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }

    public void close() {
        dismiss();
    }
}
