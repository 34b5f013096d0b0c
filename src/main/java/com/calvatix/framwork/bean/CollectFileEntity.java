/*
 * Read-only view of one file entry: no setters or constructor assign the fields, so they are
 * filled only by reflection, such as a JSON mapper or Java deserialization.
 */
package com.calvatix.framwork.bean;

import java.io.Serializable;

/**
 * 收集码里已上传的一个文件，isDir 为 1 时是目录
 */
public class CollectFileEntity implements Serializable {

    private String name;
    private String path;
    private long length;
    private String md5;
    private long lastModify;
    private int isDir;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getLength() {
        return length;
    }

    public String getMd5() {
        return md5;
    }

    public long getLastModify() {
        return lastModify;
    }

    public boolean isDir() {
        // Only exactly 1 counts as a directory; 0, 2 or -1 all read as a file.
        return isDir == 1;
    }

    @Override
    public String toString() {
        return "CollectFileEntity{name=" + name + ", length=" + length + ", md5=" + md5 + ", lastModify=" + lastModify + ", isDir=" + isDir + "}";
    }
}
