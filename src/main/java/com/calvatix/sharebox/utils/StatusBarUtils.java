package com.calvatix.sharebox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.calvatix.sharebox.util.WindowDimUtil;

/**
 * Status bar color from a color resource, and the bar's height.
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Paints the status bar with the color resource colorRes; darkText asks for dark icons and
     * text (for a light color).
     */
    public static void setStatusBarColor(Activity activity, boolean darkText, int colorRes) {
        WindowDimUtil.setStatusBarDarkTheme(activity, darkText);
        setStatusBarColor(activity, colorRes);
    }

    public static void setStatusBar(Activity activity, boolean darkText, int colorRes) {
        setStatusBarColor(activity, darkText, colorRes);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        WindowDimUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, colorRes));
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
