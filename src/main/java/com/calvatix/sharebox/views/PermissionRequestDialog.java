/*
 * Builds a dialog fully in code, without a layout file. A scrollable text column holds a message
 * and six permission rows, followed by a thin divider and two equal-width buttons. The six rows
 * are public fields that callers fill and show directly. The message and both buttons are reached
 * only through the setters. The dialog sets no click listeners itself, so neither button acts or
 * dismisses until a caller supplies one. The window background is made transparent and the width
 * is fixed at 300dp.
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
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 权限申请说明弹框: 说明文字、各权限(定位/通讯录/相机)的标题与用途, 以及取消/确定按钮.
 * 各权限行默认隐藏, 由调用方按需显示并填写.
 */
public class PermissionRequestDialog extends Dialog {

    public final TextView locationTitleView;
    public final TextView locationDescView;
    public final TextView contactsTitleView;
    public final TextView contactsDescView;
    public final TextView cameraTitleView;
    public final TextView cameraDescView;
    private final TextView messageView;
    private final TextView cancelView;
    private final TextView confirmView;

    public PermissionRequestDialog(Context context) {
        super(context);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // dp to px, e.g. density 2.75 gives 20 * 2.75 = 55 px of padding.
        int padding = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackground(background);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is half the others, e.g. 10dp, because the divider directly follows
        // the text.
        content.setPadding(padding, padding, padding, padding / 2);
        messageView = text(context, 15, 0xFF333333, false);
        content.addView(messageView);
        locationTitleView = text(context, 15, Color.BLACK, true);
        locationDescView = text(context, 13, 0xFF666666, false);
        contactsTitleView = text(context, 15, Color.BLACK, true);
        contactsDescView = text(context, 13, 0xFF666666, false);
        cameraTitleView = text(context, 15, Color.BLACK, true);
        cameraDescView = text(context, 13, 0xFF666666, false);
        // The array order is the order shown under the message, and each row gets 6dp of space
        // above it.
        for (TextView view : new TextView[]{locationTitleView, locationDescView, contactsTitleView,
                contactsDescView, cameraTitleView, cameraDescView}) {
            view.setVisibility(View.GONE);
            view.setPadding(0, (int) (6 * density), 0, 0);
            content.addView(view);
        }
        ScrollView scrollView = new ScrollView(context);
        // The ScrollView holds the whole text column as its single child, so the texts scroll
        // together when they are taller than the space given to them.
        scrollView.addView(content);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        // Height is one dp in pixels, kept at least 1 px: at density 0.75 the cast yields 0 and
        // Math.max keeps the line visible.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout buttons = new LinearLayout(context);
        cancelView = text(context, 16, 0xFF666666, false);
        cancelView.setText("取消");
        cancelView.setGravity(Gravity.CENTER);
        confirmView = text(context, 16, 0xFF1E88E5, false);
        confirmView.setText("确定");
        confirmView.setGravity(Gravity.CENTER);
        int buttonHeight = (int) (48 * density);
        // Zero width with weight 1 on both splits the row into equal halves whatever the text
        // lengths.
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        // getWindow can return null, so the window settings are applied only when a window exists.
        if (window != null) {
            // Clears the default window background so only the white rounded GradientDrawable
            // shows at the corners.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 300dp wide, e.g. 825 px at density 2.75, with height following the content.
            window.setLayout((int) (300 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sizes are in sp so the text follows the user's font scale; only the title rows are bold.
     */
    private static TextView text(Context context, float sizeSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    /**
     * Replaces any earlier listener; the dialog does not dismiss on its own, so the listener must
     * call dismiss if the dialog should close.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }
}
