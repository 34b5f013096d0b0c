/*
 * Groups a list of file beans under one date string and orders groups newest first by parsing that
 * string with the application's shared date format. The all-checked flag is stored as given and is
 * not derived from the list.
 */
package com.calvatix.sharebox.entity.filebeans;

import com.calvatix.sharebox.Constants.MyApplication;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * description 带有日期的文件列表类
 */
public class FileWithDateBean implements Comparable<FileWithDateBean> {
    private String mDate;
    private boolean isAllChecked = false;
    private List<FileBaseBean> mList;

    public FileWithDateBean(String date, List<FileBaseBean> list) {
        this.mDate = date;
        this.mList = list;
    }

    public String
    getDate() {
        return mDate;
    }

    public List<FileBaseBean> getList() {
        return mList;
    }

    /**
     * 将日期字符串转换为毫秒，
     *
     * @return long型的时间，解析失败时为 0
     */
    public long getTime() {
        // Stays 0 when parsing throws or returns null, so such groups sort after every group with
        // a positive time.
        long l = 0;
        try {
            Date date = MyApplication.getInstance().getSimpleDateFormat().parse(mDate);
            if (date != null) {
                l = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return l;
    }

    public boolean isAllChecked() {
        return isAllChecked;
    }


    public void setAllChecked(boolean allChecked) {
        isAllChecked = allChecked;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }


    public void setList(List<FileBaseBean> mList) {
        this.mList = mList;
    }

    @Override
    public String toString() {
        return "FileWithDateBean{" +
                "mDate='" + mDate + '\'' +
                ", isAllChecked=" + isAllChecked +
                '}';
    }

    /**
     * Reverses natural time order: with times 2000 and 1000, this returns -1 for the 2000 group
     * and places it first. Each getTime call parses the date string again.
     */
    @Override
    public int compareTo(FileWithDateBean o) {
        if (getTime() < o.getTime()) {
            return 1;
        } else if (getTime() > o.getTime()) {
            return -1;
        } else {
            return 0;
        }
    }

}
