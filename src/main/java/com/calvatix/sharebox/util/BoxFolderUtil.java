/*
 * Sorts box paths by their leading prefix into file, share, cloud, safebox or external (under
 * /share/.usb) areas, and builds display strings from them. getPathType underlies the rest.
 * isRootPath uses it to pick which fixed root set or depth rule applies. hasParentPath and
 * getParentPath build on isRootPath. getCurrentPathForShow and getPathTypeName use it to choose a
 * localized root title. Paths are slash-separated strings starting with "/", and most methods
 * first strip one trailing slash so that "/file/a" and "/file/a/" behave alike.
 */
package com.calvatix.sharebox.util;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;

import java.util.HashSet;

public class BoxFolderUtil {

    private static final String TAG = "BoxFolderUtil";

    /**
     * Values returned by getPathType; TYPE_UNKNOWN covers any path that matches none of the known
     * prefixes.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_CLOUD = 3;
    public static final int TYPE_SAFEBOX = 4;
    public static final int TYPE_EXTERNAL = 5;

    /**
     * Exact roots of the file area, stored without a trailing slash and matched by isRootPath; the
     * .ext and .inner subfolders count as roots too.
     */
    private static final HashSet<String> FILE_ROOT_PATHS = new HashSet<>();
    /**
     * Same rule for the share area, used by isRootPath when getPathType gives TYPE_SHARE.
     */
    private static final HashSet<String> SHARE_ROOT_PATHS = new HashSet<>();

    static {
        FILE_ROOT_PATHS.add("/file");
        FILE_ROOT_PATHS.add("/file/.ext");
        FILE_ROOT_PATHS.add("/file/.inner");

        SHARE_ROOT_PATHS.add("/share");
        SHARE_ROOT_PATHS.add("/share/.ext");
        SHARE_ROOT_PATHS.add("/share/.inner");
    }

    /**
     * split comes from a path with a leading "/", so empty elements are skipped. The first
     * non-empty segment is replaced by rootTitle. A second segment equal to ".ext" or ".inner" (any
     * case) is dropped. For example, "/file/.ext/docs" with title T gives "T/docs".
     */
    private static String joinPathForShow(@NonNull String[] split, @NonNull String rootTitle) {
        StringBuilder builder = new StringBuilder();
        int k = 0;
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            JCLog.i(TAG, "getBoxPathForShow " + i + " s:" + s);
            if (k == 0) {
                builder.append(rootTitle);
            } else if (1 == k && (s.equalsIgnoreCase(".ext") || s.equalsIgnoreCase(".inner"))) {
                // do nothing
            } else {
                builder.append("/");
                builder.append(s);
            }
            k++;
        }
        return builder.toString();
    }

    /**
     * Returns the last segment, so "/file/a/b/" gives "b". A root path such as "/share/.ext" is
     * returned whole, and null or empty gives "".
     */
    public static String getDisplayName(String path) {
        path = removeTrailingSlash(path);
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (isRootPath(path)) {
            return path;
        }
        int i = path.lastIndexOf("/");
        return path.substring(i + 1);
    }

    /**
     * Builds a title-prefixed path for display. The name argument is used only for external paths,
     * and a path of unknown type is returned unchanged.
     */
    public static String getCurrentPathForShow(String path, String name) {
        JCLog.d(TAG, "getCurrentPathForShow() path:" + path + " | displayName=" + name);
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        // Splitting a leading-slash path yields an empty first element, e.g. "/file/a" gives ["",
        // "file", "a"]; joinPathForShow skips it, while joinExternalPathForShow treats it as
        // position 0.
        String[] split = path.split("/");

        int pathType;
        pathType = getPathType(path);

        Resources res = MyApplication.getInstance().getResources();

        switch (pathType) {
            case BoxFolderUtil.TYPE_CLOUD:
                return joinPathForShow(split, res.getString(R.string.my_box_cloud));
            case BoxFolderUtil.TYPE_SAFEBOX:
                return joinPathForShow(split, res.getString(R.string.my_box_safebox));
            case BoxFolderUtil.TYPE_FILE:
                return joinPathForShow(split, res.getString(R.string.path_name));
            case BoxFolderUtil.TYPE_SHARE:
                return joinPathForShow(split, res.getString(R.string.my_box_shared));
            case BoxFolderUtil.TYPE_EXTERNAL:
                return joinExternalPathForShow(split, res.getString(R.string.external_Storage), name);
        }

        return path;
    }

    /**
     * Unlike joinPathForShow, empty elements are not skipped, so k always equals i and the leading
     * empty element takes the title slot.
     */
    private static String joinExternalPathForShow(@NonNull String[] split, @NonNull String title, String name) {
        // the second segment is replaced by the given display name
        StringBuilder builder = new StringBuilder();

        int k = 0;
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            JCLog.i(TAG, "getExternalPathForShow " + i + " s:" + s);
            if (k == 0) {
                builder.append(title);
            } else if (1 == k) {
                builder.append("/");
                builder.append(name);
            } else {
                builder.append("/");
                builder.append(s);
            }
            k++;
        }
        return builder.toString();
    }

    /**
     * Prefixes are tested in order, and "/share/.usb" must be checked before "/share" because
     * every external path also starts with "/share".
     */
    public static int getPathType(@NonNull String path) {
        if (path.startsWith("/share/.usb")) {
            return TYPE_EXTERNAL;
        } else if (path.startsWith("/file")) {
            return TYPE_FILE;
        } else if (path.startsWith("/share")) {
            return TYPE_SHARE;
        } else if (path.startsWith("/jccloud")) {
            return TYPE_CLOUD;
        } else if (path.startsWith("/safebox")) {
            return TYPE_SAFEBOX;
        } else {
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Adds a separator only when path lacks a trailing one, so "/a/" and "/a" both give "/a/b" for
     * "b". An empty path gives "", and an empty fileName returns path as is.
     */
    public static String joinPath(String path, String fileName) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (TextUtils.isEmpty(fileName)) {
            return path;
        }
        return path.endsWith("/") ? (path + fileName) : (path + "/" + fileName);
    }

    /**
     * Removes at most one trailing slash, so "/a//" becomes "/a/"; null or empty gives "".
     */
    public static String removeTrailingSlash(String path) {
        JCLog.d(TAG, "getPathWithoutEnd()");
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Roots and top-level paths give "". Otherwise, after one trailing slash is removed, everything
     * before the last "/" is returned, so "/file/a/b" and "/file/a/b/" give "/file/a".
     */
    public static String getParentPath(String path) {
        if (!hasParentPath(path)) {
            return "";
        }
        path = removeTrailingSlash(path);
        int i = path.lastIndexOf("/");
        return path.substring(0, i);
    }

    /**
     * A path has a parent when it is not a root and, once its trailing slash is removed, still has
     * a "/" after its first character. "/file/a" has one; "/jccloud" and "/abc" do not.
     */
    public static boolean hasParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (isRootPath(path)) {
            return false;
        }
        String subPath = removeTrailingSlash(path);
        return !subPath.isEmpty() && subPath.substring(1).contains("/");
    }

    public static boolean isRootPath(String path) {
        path = removeTrailingSlash(path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        int pathType = getPathType(path);
        switch (pathType) {
            case TYPE_FILE: {
                return FILE_ROOT_PATHS.contains(path);
            }
            case TYPE_SHARE: {
                return SHARE_ROOT_PATHS.contains(path);
            }
            case TYPE_CLOUD: {
                return "/jccloud".equals(path);
            }
            case TYPE_SAFEBOX: {
                return "/safebox".equals(path);
            }
            case TYPE_EXTERNAL: {
                // External roots have exactly two non-empty segments, so "/share/.usb" is a root
                // and "/share/.usb/d1" is not; counting stops as soon as a third segment is seen.
                String[] split = path.split("/");
                int deepPathCount = 0;
                for (String s : split) {
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    if (++deepPathCount > 2) {
                        break;
                    }
                }
                return 2 == deepPathCount;
            }
            default:
                return false;
        }
    }

    /**
     * Keeps the leading slash and the first segment. For "/file/a/b", indexOf on the text after
     * the first character gives 4, and substring(0, 5) gives "/file". Paths without a leading
     * slash, or with a single segment, are returned unchanged.
     */
    public static String getFirstSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        if (path.startsWith("/") && path.length() > 1) {
            int i = path.substring(1).indexOf("/");
            if (i >= 0) {
                path = path.substring(0, i+1);
            }
        }

        return path;
    }

    /**
     * Instance method, unlike the rest; maps the path type to the same localized titles as
     * getCurrentPathForShow, or "" for unknown.
     */
    public String getPathTypeName(String path) {
        int pathType = getPathType(path);
        switch (pathType) {
            case BoxFolderUtil.TYPE_CLOUD:
                return MyApplication.getInstance().getResources().getString(R.string.my_box_cloud);
            case BoxFolderUtil.TYPE_SAFEBOX:
                return MyApplication.getInstance().getResources().getString(R.string.my_box_safebox);
            case BoxFolderUtil.TYPE_FILE:
                return MyApplication.getInstance().getResources().getString(R.string.path_name);
            case BoxFolderUtil.TYPE_SHARE:
                return MyApplication.getInstance().getResources().getString(R.string.my_box_shared);
            case BoxFolderUtil.TYPE_EXTERNAL:
                return MyApplication.getInstance().getResources().getString(R.string.external_Storage);
        }
        return "";
    }
}
