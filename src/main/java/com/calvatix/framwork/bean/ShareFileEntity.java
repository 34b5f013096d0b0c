/*
 * Mutable holder for one entry inside a share code: name, icon, path, size, checksum, two time
 * values and a dir flag. It orders entries by name. compareTo lets a list of entries be sorted by
 * name with letter case ignored, and toString prints all eight fields.
 */
package com.calvatix.framwork.bean;

/**
 * 分享码里的一个文件，dir 为 1 时是目录
 */
public class ShareFileEntity implements java.io.Serializable, Comparable<ShareFileEntity> {

    private String name;
    private String icon;
    private String path;
    private long length;
    private String md5;
    private long exifTime;
    private long lastModify;
    /**
     * dir is a plain int. Nothing here checks it, and sorting ignores it, so directories are not
     * placed before files.
     */
    private int dir;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getExifTime() {
        return exifTime;
    }

    public void setExifTime(long exifTime) {
        this.exifTime = exifTime;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    /**
     * 按文件名排序（不分大小写）
     */
    @Override
    public int compareTo(ShareFileEntity o) {
        // A null name on either side, or a null other object, counts as the empty string. For
        // example, null compared with "a" becomes "" against "a", gives a negative result and
        // sorts first.
        String a = name == null ? "" : name;
        String b = o == null || o.name == null ? "" : o.name;
        // Names that differ only in case compare as 0. A stable sort such as Collections.sort
        // keeps such entries in their input order.
        return a.compareToIgnoreCase(b);
    }

    @Override
    public String toString() {
        return "ShareFileEntity{name=" + name +
                ", icon=" + icon +
                ", path=" + path +
                ", length=" + length +
                ", md5=" + md5 +
                ", exifTime=" + exifTime +
                ", lastModify=" + lastModify +
                ", dir=" + dir + "}";
    }
}
