package com.calvatix.sharebox.util;

/**
 * Time texts of the sensor detail screen (epoch milliseconds).
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /** The hour of day, "00" to "23". */
    public static String formatHour(long millis) {
        return DateUtil.formatHourOfDay(millis);
    }

    /** Key of the hour a reading falls in, "yyyy-MM-dd HH". */
    public static String formatHourKey(long millis) {
        return DateUtil.formatHour(millis);
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatAddTime(long millis) {
        return DateUtil.formatMinute(millis);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTime(long millis) {
        return DateUtil.formatSecond(millis);
    }
}
