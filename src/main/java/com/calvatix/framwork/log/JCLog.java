/*
 * Each method fetches the shared LogFilter instance and checks the tag on every call, so the
 * result follows whatever the filter holds at that moment. Filtered calls return without logging.
 */
package com.calvatix.framwork.log;

import android.util.Log;

/**
 * The app's log: android.util.Log with the tags of {@link LogFilter}'s black list left out.
 */
public class JCLog {

    public static void v(String tag, String msg) {
        if (!LogFilter.getInstance().isBlacklisted(tag)) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log; the
            // other levels do the same.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (!LogFilter.getInstance().isBlacklisted(tag)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (!LogFilter.getInstance().isBlacklisted(tag)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (!LogFilter.getInstance().isBlacklisted(tag)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (!LogFilter.getInstance().isBlacklisted(tag)) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
