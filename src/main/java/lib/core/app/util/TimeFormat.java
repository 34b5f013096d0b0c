package lib.core.app.util;

import com.calvatix.sharebox.utils.TimeFormatter;

/**
 * Times of files in lists (epoch milliseconds).
 */
public class TimeFormat {

    private TimeFormat() {
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String format(long millis) {
        return TimeFormatter.format(millis);
    }

    /** "yyyy-MM-dd", the date of a favorite. */
    public static String formatTime(long millis) {
        return TimeFormatter.formatDate(millis);
    }
}
