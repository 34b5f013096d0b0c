package com.calvatix.sharebox.widgets.suspend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.log.JCLog;

/**
 * Floating bubble over other apps showing the connected box's name; a tap opens the app's menu
 * (the click listener is the service's). Needs the "draw over other apps" permission: without it
 * the bubble is not added and isShowing stays false.
 */
public class SuspendView extends FrameLayout {

    private static final String TAG = "SuspendView";

    private final WindowManager windowManager;
    private final TextView nameView;
    private boolean showing;

    public SuspendView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        nameView.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC333333"));
        background.setCornerRadius(pad * 3);
        setBackground(background);
        addView(nameView);
    }

    /** Shows the bubble (if not yet shown) with the name of the box in sizeEntity. */
    public void update(Object sizeEntity, boolean animate) {
        String name = "盒子";
        if (sizeEntity instanceof UserBoxEntity && ((UserBoxEntity) sizeEntity).getBoxName() != null) {
            name = ((UserBoxEntity) sizeEntity).getBoxName();
        }
        nameView.setText(name);
        if (!showing) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            try {
                windowManager.addView(this, params);
                showing = true;
            } catch (RuntimeException e) {
                JCLog.w(TAG, "update: overlay not allowed " + e);
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (showing) {
            windowManager.removeView(this);
            showing = false;
        }
    }
}
