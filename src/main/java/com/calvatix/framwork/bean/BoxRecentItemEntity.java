/*
 * Serializable entity that bundles a date string, an operation date and time, an operation type
 * and name, and a file kind code. It adds a checked flag and a list of BoxRecentEntity records.
 */
package com.calvatix.framwork.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoxRecentItemEntity implements Serializable {

    private String date;
    private long operdate;
    private long time;
    private int operType;
    private String operName;
    private int fileType;
    /**
     * Starts false until setChecked is called.
     */
    private boolean checked = false;
    /**
     * Starts as an empty list; setList may replace it with null, and toString then prints "null"
     * instead of a size.
     */
    private List<BoxRecentEntity> list = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public int getFileType() {
        return fileType;
    }

    public List<BoxRecentEntity> getList() {
        return list;
    }

    public String getOperName() {
        return operName;
    }

    public int getOperType() {
        return operType;
    }

    public long getOperdate() {
        return operdate;
    }

    public long getTime() {
        return time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setList(List<BoxRecentEntity> list) {
        this.list = list;
    }

    public void setOperName(String operName) {
        this.operName = operName;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public void setOperdate(long operdate) {
        this.operdate = operdate;
    }

    public void setTime(long time) {
        this.time = time;
    }


    /**
     * Prints the list's size, not its entries.
     */
    @Override
    public String toString() {
        return "BoxRecentItemEntity{" +
                "date='" + date + '\'' +
                ", operdate=" + operdate +
                ", time=" + time +
                ", operType=" + operType +
                ", operName='" + operName + '\'' +
                ", fileType=" + fileType +
                ", checked=" + checked +
                ", list=" + (list == null ? "null" : list.size()) +
                '}';
    }
}
