/*
 * Pairs a generated id with the file path it stands for.
 */
package com.calvatix.sharebox.site.nas;

public class FileEntry {
    public String uuid = null;
    public String path = null;
}
