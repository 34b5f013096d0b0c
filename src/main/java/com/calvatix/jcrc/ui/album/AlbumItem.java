/*
 * Holds one row of the album grid: either a date header (TYPE_TITLE) with a date string and
 * timestamp, or a file row (TYPE_ITEM) wrapping a FileCommonBean.
 */
package com.calvatix.jcrc.ui.album;

import androidx.annotation.Nullable;

import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.entity.FileCommonBean;

public class AlbumItem {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;

    private int type; //类型
    private String date; //日期
    private long dateTime;
    private FileCommonBean data; //文件信息

    public FileCommonBean getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    /**
     * Shows 今天 for today, 昨天 within the last day, and a formatted date otherwise, followed by a
     * tab and the weekday name.
     */
    public String getDateLabel(){
        String dayCN = DateUtil.isSameDayAsNow(dateTime) ? "今天" :
                (DateUtil.isWithinLastDay(dateTime) ? "昨天" : DateUtil.formatChineseDateNoPadding(dateTime));
        return (dayCN + "\t" + DateUtil.getWeekdayName(dateTime));
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(data != null && ((AlbumItem)obj).data != null){
            return data.equals(((AlbumItem) obj).data);
        }
        return false;
    }

    public void setData(FileCommonBean data) {
        this.data = data;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AlbumAdapterBean{" +
                "type=" + type +
                ", date='" + date + '\'' +
                ", dateTime=" + dateTime +
                ", data=" + data +
                '}';
    }
}
