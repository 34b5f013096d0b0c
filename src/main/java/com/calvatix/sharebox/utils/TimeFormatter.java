package com.calvatix.sharebox.utils;

import com.calvatix.sharebox.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts shown in lists and details (share codes, collect codes, local files).
 * All take epoch milliseconds in the default time zone.
 */
public class TimeFormatter {

    private TimeFormatter() {
    }

    /** "yyyy-MM-dd HH:mm", e.g. 2024-03-05 14:07. */
    public static String format(long millis) {
        return DateUtil.formatMinute(millis);
    }

    /** Same text as {@link #format(long)}: the date and minute of an expiry or creation time. */
    public static String formatDateTime(long millis) {
        return format(millis);
    }

    /** Same text as {@link #format(long)}, for a time picked in a date picker. */
    public static String formatMillis(long millis) {
        return format(millis);
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return DateUtil.formatIsoDateMillis(millis);
    }

    public static String formatDate(Date date) {
        return formatDate(date.getTime());
    }

    /** "HH:mm". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    public static boolean isToday(long millis) {
        return DateUtil.isSameDayAsNow(millis);
    }

    /** From yesterday's midnight on (see {@link DateUtil#isWithinLastDay}). */
    public static boolean isRecent(long millis) {
        return DateUtil.isWithinLastDay(millis);
    }

    /** A recent time: "今天 HH:mm" for today, "昨天 HH:mm" for an earlier one; a later day as {@link #format}. */
    public static String formatRecent(long millis) {
        if (isToday(millis)) {
            return "今天 " + formatTime(millis);
        }
        return millis < System.currentTimeMillis() ? "昨天 " + formatTime(millis) : format(millis);
    }
}
