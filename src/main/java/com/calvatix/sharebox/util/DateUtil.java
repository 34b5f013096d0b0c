/*
 * Static helpers that turn epoch milliseconds or Date values into fixed-pattern strings, parse one
 * colon-separated date-time pattern, and compare timestamps with the current moment. Most patterns
 * carry Chinese date markers, and most formatters pass the US locale. Every formatter builds a new
 * SimpleDateFormat per call, so no formatter instance is shared between calls or threads.
 * Calendar-based lookups go through createCalendar, while the same-year and same-day checks use
 * android.text.format.Time. All of them work in the device's default time zone, and
 * formatSmartTime relies on isSameYearAsNow to choose its date pattern.
 */
package com.calvatix.sharebox.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
    
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 must stay Sunday's name and index 6
     * Saturday's.
     */
    private static final String[] weekNames = new String[] {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private DateUtil() {}

    /**
     * Builds a calendar set to the current moment in the default time zone. The Monday week start
     * only affects week-based fields, not the hour, year, day-of-week or time fields this class
     * reads or sets.
     */
    private static Calendar createCalendar() {
        Calendar calendar = GregorianCalendar.getInstance(java.util.Locale.CHINESE);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    public static String formatMonthDay(long timestamp) {
        return new SimpleDateFormat("MM月dd日", Locale.US).format(new Date(timestamp));
    }

    public static String formatShortMonthDay(long timestamp) {
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so
        // boxing the long gives the same result as wrapping it in a Date.
        return new java.text.SimpleDateFormat("M月d日", java.util.Locale.US).format(Long.valueOf(timestamp));
    }

    /**
     * 格式化为小时，e.g. "2018-08-11 01"
     */
    public static String formatHour(long timestamp) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH", java.util.Locale.US).format(Long.valueOf(timestamp));
    }

    public static String formatChineseDateTime(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH时mm分", Locale.US).format(date);
    }

    public static String formatMinute(long timestamp) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(Long.valueOf(timestamp));
    }

    public static String formatSecond(long timestamp) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(Long.valueOf(timestamp));
    }

    public static String formatChineseDateMillis(long timestamp) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(new Date(timestamp));
    }

    public static String formatChineseDate(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(date);
    }

    public static String formatIsoDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatIsoDateMillis(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
    }

    /**
     * 智能化显示时间，如：若在年内，显示"02月23日  下午4:16"，否则为"2014年02月13日  下午4:16"。
     */
    public static String formatSmartTime(long timestamp) {
        // The date part comes first and the time part is appended to it. For 15:07 in the current
        // year, the result is the month-day pattern followed by two spaces, the afternoon marker
        // and "3:07".
        SimpleDateFormat simpleDateFormat;
        if (isSameYearAsNow(timestamp)) {
            simpleDateFormat = new java.text.SimpleDateFormat("MM月dd日", java.util.Locale.US);
        } else {
            simpleDateFormat = new java.text.SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.US);
        }

        // Hour and minute are read in the default time zone, the same zone SimpleDateFormat uses,
        // so the date and time parts agree.
        GregorianCalendar time = new GregorianCalendar(java.util.Locale.US);
        time.setTimeInMillis(timestamp);
        String semiColon = ":";
        StringBuilder sb = new StringBuilder();
        int hour = time.get(Calendar.HOUR_OF_DAY);
        if (hour >= 12) {
            sb.append("  下午");
        } else {
            sb.append("  上午");
        }
        // Calendar.HOUR runs from 0 to 11, so noon would show as 0, and this check keeps it as 12.
        // Midnight stays 0: 00:05 gives the morning marker and "0:05", while 13:05 gives the
        // afternoon marker and "1:05".
        sb.append(hour == 12 ? 12 : time.get(Calendar.HOUR)).append(semiColon);
        int minute = time.get(Calendar.MINUTE);
        // Pads single-digit minutes, so 9 becomes "09" and the time always has two minute digits.
        if (minute < 10) {
            sb.append("0").append(time.get(Calendar.MINUTE));
        } else {
            sb.append(time.get(Calendar.MINUTE));
        }
        String hm = sb.toString();
        return simpleDateFormat.format(new Date(timestamp)) + hm;
    }

    public static String formatChineseDateNoPadding(long timestamp) {
        return new java.text.SimpleDateFormat("yyyy年M月d日", java.util.Locale.US).format(Long.valueOf(timestamp));
    }

    public static String formatHourOfDay(long time) {
        return new SimpleDateFormat("HH").format(time);
    }

    public static int getHourOfDay(long time) {
        Calendar cal = createCalendar();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static String formatDateTimeMillis(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timestamp));
    }

    /**
     * 解析日期时间
     * 
     * @param user_time
     *            must be yyyy:MM:dd HH:mm:ss format
     * @return 毫秒时间，解析失败为 0
     */
    public static long parseDateTime(String user_time) {
        // Date parts are separated by colons, not dashes. For example, "2018:08:11 01:02:03"
        // parses to that moment in the default time zone, while text that doesn't match the
        // pattern leaves timestamp at 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        long timestamp = 0;
        try {
            timestamp = sdf.parse(user_time).getTime();
        } catch (ParseException e) {
        }
        return timestamp;
    }

    public static String getWeekdayName(long ts) {
        Date date = new Date(ts);
        Calendar cal = createCalendar();
        cal.setTime(date);
        
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday whatever the first-day-of-week
        // setting is, which gives indexes 0 to 6 into weekNames.
        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week < 0) {
            week = 0;
        }
        return weekNames[week];
    }

    public static int getYear(long time) {
        Calendar cal = createCalendar();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.YEAR);
    }

    /**
     * 转换为数字日期
     * 
     * @param time
     *            时间毫秒
     * @return 格式：yyyyMMdd
     */
    public static long toDateNumber(long time) {
        // Zero and negative times return 0 instead of a date. Otherwise a moment on 11 Aug 2018
        // local time yields the number 20180811.
        if (time <= 0) {
            return 0;
        } else {
            String timeStr = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
            return Long.parseLong(timeStr);
        }
    }

    /**
     * 是否同一年
     */
    public static boolean isSameYearAsNow(long timestamp) {
        // One Time object is set twice, so the year of the given moment is saved before the object
        // is overwritten with the current time.
        Time t = new Time();
        t.set(timestamp);

        int thenYear = t.year;

        t.set(System.currentTimeMillis());
        return (thenYear == t.year);
    }

    /**
     * 是否同一天
     */
    public static boolean isSameDayAsNow(long timestamp) {
        Time t = new Time();
        t.set(timestamp);

        int thenYear = t.year;
        int thenMonth = t.month;
        int thenMonthDay = t.monthDay;

        t.set(System.currentTimeMillis());
        // Year, month and day of month must all match, so a moment exactly one year ago on the
        // same calendar day fails on the year.
        return (thenYear == t.year) && (thenMonth == t.month) && (thenMonthDay == t.monthDay);
    }

    // 距今天零点不超过1天
    public static boolean isWithinLastDay(long date) {
        // Starts from the current moment and clears every time field, which gives today's local
        // midnight.
        Calendar cal = createCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long nowDate = cal.getTimeInMillis();
        // Compares against 24 hours before today's midnight. Yesterday at 00:00 gives exactly
        // 86400000 and passes, and anything earlier fails. Any moment after today's midnight gives
        // a negative difference and also passes.
        return (nowDate - date) <= 86400000;
    }
}
