package com.calvatix.sharebox.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;

/**
 * Sizes on screen: dp to px, size texts, and the bars and notch an activity's content must keep
 * clear of.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(float dp) {
        return UnitUtil.dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return UnitUtil.dpToPx(dp);
    }

    public static int dp(float dp) {
        return UnitUtil.dpToPx(dp);
    }

    /** e.g. 1536 gives "1.50KB"; 0 or less gives "0B" (see {@link UnitUtil#formatFileSize}). */
    public static String formatSize(long size) {
        return UnitUtil.formatFileSize(size);
    }

    public static String formatFileSize(long size) {
        return UnitUtil.formatFileSize(size);
    }

    /** Offset above the screen bottom for a bottom popup: the navigation bar's height, or 0. */
    public static int getBottomOffset(Activity activity) {
        return NavigationBarUtil.getNavigationBarHeight(activity);
    }

    /** True unless the activity runs full screen. */
    public static boolean hasStatusBar(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtils.getStatusBarHeight(activity);
    }

    public static boolean hasNotch(Activity activity) {
        return getNotchHeight(activity) > 0;
    }

    /** Height of the display cutout at the top (API 28+); 0 without one or before the view is attached. */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
