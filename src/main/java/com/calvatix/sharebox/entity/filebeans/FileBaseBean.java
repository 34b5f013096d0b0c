/*
 * Base file record that sorts newest first by modification time and builds its display text on
 * demand. The name falls back to one derived from the path, the size is formatted from the byte
 * count, and the date format depends on whether the file changed in the current year.
 */
package com.calvatix.sharebox.entity.filebeans;

import android.text.TextUtils;

import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.Serializable;

public class FileBaseBean implements Comparable<FileBaseBean>, Serializable {
    protected String filePath;
    protected long fileModifiedTime;
    protected long fileSizeByte;
    protected boolean isChecked = false;
    protected String fileName;
    protected String fileSize;

    public FileBaseBean() {
    }

    /**
     * A non-positive time gives an empty string. A time in the current year gives only month and
     * day, and a time in any other year gives the full Chinese-style date.
     */
    public String getFileModifiedDate() {
        if(fileModifiedTime <= 0){
            return "";
        }
        if (DateUtil.isSameYearAsNow(fileModifiedTime)) {

            return ( DateUtil.formatMonthDay(fileModifiedTime));
        }
        return ( DateUtil.formatChineseDateMillis(fileModifiedTime));
    }

    public long getFileModifiedTime() {
        return fileModifiedTime;
    }

    /**
     * An empty or null stored name counts as absent, so the name is then derived from filePath.
     */
    public String getFileName() {
        if (!TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        return FileUtil.getFileNameFromPath(filePath);
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Built from fileSizeByte on each call; the fileSize string set by setFileSize only appears in
     * toString.
     */
    public String getFileSize() {
        return UnitUtil.formatFileSize(fileSizeByte);
    }

    public long getFileSizeByte() {
        return fileSizeByte;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setFileModifiedTime(long fileModifiedTime) {
        this.fileModifiedTime = fileModifiedTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }


    public void setFileSizeByte(long fileSizeByte) {
        this.fileSizeByte = fileSizeByte;
    }

    @Override
    public String toString() {
        return "FileBaseBean{" +
                "filePath='" + filePath + '\'' +
                ", fileModifiedTime=" + fileModifiedTime +
                ", fileSizeByte=" + fileSizeByte +
                ", fileName='" + fileName + '\'' +
                ", fileModifiedDate='" + getFileModifiedDate() + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }

    /**
     * Orders by descending time: a bean modified at 2000 compared with one at 1000 returns -1, so
     * sorting places it first. Equal times return 0.
     */
    @Override
    public int compareTo(FileBaseBean o) {
        if (getFileModifiedTime() > o.getFileModifiedTime()) {
            return -1;
        } else if (getFileModifiedTime() < o.getFileModifiedTime()) {
            return 1;
        } else {
            return 0;
        }
    }
}
