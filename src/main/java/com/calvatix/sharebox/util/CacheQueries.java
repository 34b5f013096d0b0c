/*
 * Builds SQL selection strings and their argument arrays for file-listing queries. Every selection
 * here begins with the clause _data not like ?, and each args array fills that one placeholder
 * with the cache directory followed by "/%". Rows whose _data path lies under the cache directory
 * are therefore left out.
 */
package com.calvatix.sharebox.util;

import com.calvatix.framwork.JCDirectoryUtil;

public class CacheQueries {

    // --- Apps cache ---
    public static String getAppSelection() {
        return "_data not like ?"
                + " AND " + FileTypes.buildSelection("app");
    }

    public static String[] getAppCacheArgs() {
        // The % is the LIKE wildcard and matches any remaining path. The directory is read from
        // JCDirectoryUtil on every call rather than stored.
        return new String[]{JCDirectoryUtil.getCacheDir() + "/%"};
    }

    // --- Zip cache ---
    public static String getZipSelection() {
        return "_data not like ?"
                + " AND " + FileTypes.buildSelection("zip");
    }

    public static String[] getZipCacheArgs() {
        return new String[]{JCDirectoryUtil.getCacheDir() + "/%"};
    }

    // --- Media caches (exclude our cache) ---
    public static String[] getFileCacheArgs() {
        return new String[]{
                JCDirectoryUtil.getCacheDir() + "/%"
        };
    }

    public static String[] getImageCacheArgs() {
        return new String[]{
                JCDirectoryUtil.getCacheDir() + "/%"
        };
    }

    public static String[] getVideoCacheArgs() {
        return new String[]{
                JCDirectoryUtil.getCacheDir() + "/%"
        };
    }

    public static String[] getAudioCacheArgs() {
        return new String[]{
                JCDirectoryUtil.getCacheDir() + "/%"
        };
    }

    public static String getExcludeSelection() {
        return "_data not like ?";
    }

    public static String getExcludeSelectionPadded() {
        return "_data not like ? ";
    }

    // --- Documents cache ---
    public static String getDocumentSelection() {
        // Besides the cache exclusion, this drops rows whose bucket name starts with a dot and
        // rows whose display name does (a null display name passes). It keeps only paths ending in
        // one of seven document extensions.
        return "_data not like ?" +
                " AND (bucket_display_name NOT LIKE '.%')" +
                " AND (_display_name IS NULL OR _display_name NOT LIKE '.%')" +
                " AND ( _data LIKE '%.doc'" +
                " OR _data LIKE '%.docx'" +
                " OR _data LIKE '%.xls'" +
                " OR _data LIKE '%.xlsx'" +
                " OR _data LIKE '%.pdf'" +
                " OR _data LIKE '%.ppt'" +
                " OR _data LIKE '%.pptx') ";
    }

    public static String getAudioSelection() {
        return "_data not like ?";
    }
}
