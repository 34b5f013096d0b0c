/*
 * Tests TimeFormatter's fixed date and time formats on a time built in the default time zone, and
 * its today, yesterday and recent checks relative to the current day.
 */
package com.calvatix.sharebox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeFormatterTest {

    /**
     * The month is 1-based here and turned into Calendar's 0-based month; clear() zeroes seconds
     * and milliseconds. For example, at(2024, 3, 5, 14, 7) is 5 March 2024 14:07:00.000 local
     * time.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void formatsDateTimeAndDate() {
        long t = at(2024, 3, 5, 14, 7);
        assertEquals("2024-03-05 14:07", TimeFormatter.format(t));
        assertEquals("2024-03-05 14:07", TimeFormatter.formatDateTime(t));
        assertEquals("2024-03-05", TimeFormatter.formatDate(t));
        assertEquals("14:07", TimeFormatter.formatTime(t));
    }

    @Test
    public void recentTimesSayTodayOrYesterday() {
        Calendar today = Calendar.getInstance();
        // Only the hour and minute are set, so earlyToday is 00:05 on the current date with the
        // current seconds, which no format here shows.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 5);
        long earlyToday = today.getTimeInMillis();
        long yesterday = earlyToday - 60L * 60 * 1000;        // 23:05 yesterday
        long lastWeek = earlyToday - 7L * 24 * 60 * 60 * 1000;

        assertTrue(TimeFormatter.isToday(earlyToday));
        assertEquals("今天 00:05", TimeFormatter.formatRecent(earlyToday));
        assertTrue(TimeFormatter.isRecent(yesterday));
        assertEquals("昨天 23:05", TimeFormatter.formatRecent(yesterday));
        // One hour before 00:05 today counts as recent, but seven days before does not.
        assertFalse(TimeFormatter.isRecent(lastWeek));
    }
}
