/*
 * Holds one shared set of blacklisted log tags. The constructor splits a space-separated string
 * into tags and skips empty pieces, and isBlacklisted reports whether a tag is in the set.
 */
package com.calvatix.framwork.log;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

class LogFilter {

    private static LogFilter instance = new LogFilter();

    private final Set<String> blackList = new HashSet<>();

    private LogFilter() {
        String[] list = "".split(" ");
        for (String t : list) {
            if (!TextUtils.isEmpty(t)) {
                blackList.add(t);
            }
        }
    }

    public static LogFilter getInstance() {
        return instance;
    }

    public boolean isBlacklisted(String tag) {
        return blackList.contains(tag);
    }
}
