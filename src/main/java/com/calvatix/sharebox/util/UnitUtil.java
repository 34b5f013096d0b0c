/*
 * Converts between dp, sp and pixels using the application's display metrics, and formats
 * millisecond durations and byte counts as text. Every conversion reads
 * MyApplication.getInstance(), so the application object must exist, and each rounds by adding 0.5
 * before the int cast.
 */
package com.calvatix.sharebox.util;

import com.calvatix.sharebox.Constants.MyApplication;

import java.text.DecimalFormat;

public class UnitUtil {

    /**
     * Always prints two decimals and forces no integer digit; formatFileSize only passes values of
     * at least 1, so output looks like "1.50".
     */
    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###.00");

    public static int dpToPx(float dpValue) {
        final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5, which is cast to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 格式化时间 HH:mm:ss
     */
    public static String formatDurationWithHours(Long timeLong) {
        StringBuffer result = new StringBuffer();
        if (timeLong == null) {
            return null;
        }
        // Example: 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving
        // "01:02:05". Leftover milliseconds are truncated, and hours of 100 or more print in full.
        long totalSeconds = timeLong / 1000;
        long hours = totalSeconds / 3600;
        //前面的0:
        String hoursStr = (hours == 0) ? "00" : ((hours >= 10) ? String.valueOf(hours) : "0"
                + String.valueOf(hours));
        result.append(hoursStr + ":");

        //中间的0
        long totalMinutes = totalSeconds - hours * 60 * 60;
        long minutes = totalMinutes / 60;
        String minutesStr = (minutes == 0) ? "00" : ((minutes >= 10) ? String.valueOf(minutes) : "0"
                + String.valueOf(minutes));
        result.append(minutesStr + ":");

        //后面的0
        long totalSecond = totalMinutes - minutes * 60;
        String secondStr = (totalSecond == 0) ? "00" : (totalSecond >= 10 ? String.valueOf
                (totalSecond) : "0" + String.valueOf(totalSecond));
        result.append(secondStr);
        return result.toString();
    }

    /**
     * 格式化时间 [HH:]mm:ss
     */
    public static String formatDuration(Long timeLong) {
        StringBuilder result = new StringBuilder();
        if (timeLong == null) {
            return null;
        }

        long totalSeconds = timeLong / 1000;
        long hours = totalSeconds / 3600;
        // Hours appear only when nonzero, so 65,000 ms gives "01:05".
        if (hours != 0) {
            //前面的0:
            String hoursStr = (hours >= 10) ? String.valueOf(hours) : "0"
                    + String.valueOf(hours);
            result.append(hoursStr + ":");
        }

        //中间的0
        long totalMinutes = totalSeconds - hours * 60 * 60;
        long minutes = totalMinutes / 60;
        String minutesStr = (minutes == 0) ? "00" : ((minutes >= 10) ? String.valueOf(minutes) : "0"
                + String.valueOf(minutes));
        result.append(minutesStr + ":");
        //后面的0
        long totalSecond = totalMinutes - minutes * 60;
        String secondStr = (totalSecond == 0) ? "00" : (totalSecond >= 10 ? String.valueOf
                (totalSecond) : "0" + String.valueOf(totalSecond));
        result.append(secondStr);
        return result.toString();
    }

    public static String formatFileSize(long size) {
        // Example: 1536 gives "1.50KB", and 5,000,000 gives 4.768..., shown as "4.77MB". The
        // thresholds are exact powers of 1024, and zero or negative sizes give "0B".
        StringBuffer result = new StringBuffer();

        // GB:1073741824(1024的3次方)
        if (size >= 1024 * 1024 * 1024) {
            result.append(DECIMAL_FORMAT.format(size / (1073741824.0)));
            result.append("GB");
            // MB:1048576(1024的2次方)
        } else if (size >= 1024 * 1024) {
            result.append(DECIMAL_FORMAT.format(size / (1048576.0)));
            result.append("MB");
            // KB:1024
        } else if (size >= 1024) {
            result.append(DECIMAL_FORMAT.format(size / 1024.0));
            result.append("KB");
        } else if (size < 1024) {
            if (size <= 0) {
                result.append("0B");
            } else {
                result.append((int) size);
                result.append("B");
            }
        }
        return result.toString();
    }


    public static int pxToDp(float pxValue) {
        final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        // Example: 28 px at density 2.75 gives about 10.18 + 0.5, which is cast to 10.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int pxToSp(float pxValue) {
        // scaledDensity includes the user's font size setting, so sp conversions change with that
        // setting while dp conversions do not.
        final float fontScale = MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int spToPx(float spValue) {
        final float fontScale = MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
