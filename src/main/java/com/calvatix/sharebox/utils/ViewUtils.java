package com.calvatix.sharebox.utils;

import android.view.View;

import com.calvatix.sharebox.util.DeviceUtil;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

/**
 * Click and text helpers for screens. Every click binder below hands on to
 * {@link DeviceUtil#setThrottledClickListener}: only the first click in each one-second window
 * reaches the consumer.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void setThrottledClickListener(View view, Consumer<? super Unit> consumer) {
        DeviceUtil.setThrottledClickListener(view, consumer);
    }

    public static void setOnClick(View view, Consumer<? super Unit> consumer) {
        setThrottledClickListener(view, consumer);
    }

    public static void onClick(View view, Consumer<? super Unit> consumer) {
        setThrottledClickListener(view, consumer);
    }

    public static void bindClick(View view, Consumer<? super Unit> consumer) {
        setThrottledClickListener(view, consumer);
    }

    public static void setClickAction(View view, Consumer<? super Unit> consumer) {
        setThrottledClickListener(view, consumer);
    }

    public static void setClick(View view, Consumer<? super Unit> consumer) {
        setThrottledClickListener(view, consumer);
    }

    /** Phone digits split 3-4-4 with spaces, e.g. "13812345678" gives "138 1234 5678". */
    public static String formatPhoneNumberSpacing(StringBuffer sb) {
        return DeviceUtil.formatPhoneNumberSpacing(sb);
    }

    public static boolean copyToClipboard(String text) {
        return DeviceUtil.copyTextToClipboard(text);
    }

    /** Text as shown in one list row: line breaks removed, null becomes "". */
    public static String toDisplayText(String text) {
        return DeviceUtil.removeLineBreaks(text);
    }
}
