package com.calvatix.sharebox.util;

/**
 * Box paths for the user: the root replaced by its shown name, and joining a folder name on.
 */
public class PathFormatter {

    private PathFormatter() {
    }

    /** "/file/a" shows as the file root's name + "/a" (see {@link BoxFolderUtil#getCurrentPathForShow}). */
    public static String format(String path) {
        return BoxFolderUtil.getCurrentPathForShow(path, null);
    }

    /** "/file" and "a" give "/file/a" (see {@link BoxFolderUtil#joinPath}). */
    public static String join(String path, String name) {
        return BoxFolderUtil.joinPath(path, name);
    }
}
