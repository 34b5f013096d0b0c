/*
 * Holds one entry of a grouped album list, where type is compared against TYPE_TITLE or TYPE_ITEM.
 * A title entry carries its group's files in items, with a shared allSelected flag and a
 * titlePosition; an item entry carries one file in data, and equality follows data alone.
 */
package com.calvatix.sharebox.pages.box.album;

import androidx.annotation.Nullable;

import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.util.DateUtil;

import java.util.ArrayList;

public class AlbumAdapterBean {

  public static final int TYPE_TITLE = 0;
  public static final int TYPE_ITEM = 1;
  private int type;
  private String date;
  private long dateTime;
  private FileCommonBean data;
  /**
   * Starts empty and is never replaced, because setItems refills this same list, so a list
   * returned by getItems stays valid and sees later changes.
   */
  private ArrayList<FileCommonBean> items = new ArrayList<>();
  private int titlePosition;
  private boolean allSelected;


  @Override
  public String toString() {
    return "AlbumAdapterBean{" +
            "type=" + type +
            ", date='" + date + '\'' +
            ", dateTime=" + dateTime +
            ", data=" + data +
            '}';
  }

  public FileCommonBean getData() {
    return data;
  }

  public String getDate() {
    return date;
  }

  /**
   * Picks the day label in this order: the word for today when dateTime falls on the current day,
   * else the word for yesterday when DateUtil.isWithinLastDay holds, else an unpadded Chinese
   * date. A tab and the weekday name always follow.
   */
  public String getDisplayDate() {
    StringBuilder sb= new StringBuilder();
    if(DateUtil.isSameDayAsNow(dateTime)){ //当天
      sb.append("今天");
    }else {
      if(DateUtil.isWithinLastDay(dateTime)){ //昨天
        sb.append("昨天");
      }else {
        sb.append(DateUtil.formatChineseDateNoPadding(dateTime));
      }
    }
    sb.append("\t");
    sb.append(DateUtil.getWeekdayName(dateTime));
    return sb.toString();
  }

  public long getDateTime() {
    return dateTime;
  }



  public ArrayList<FileCommonBean> getItems() {
    return items;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    // Two entries match only when both have a non-null data and those are equal; an entry whose
    // data is null equals nothing, not even itself.
    boolean result = false;
    if (this.data != null && ((AlbumAdapterBean) obj).data != null) {
      result = data.equals(((AlbumAdapterBean) obj).data);
    }
    return result;
  }

  public int getTitlePosition() {
    return titlePosition;
  }

  public int getType() {
    return type;
  }

  public boolean isAllSelected() {
    return allSelected;
  }

  public void setAllSelected(boolean allSelected) {
    this.allSelected = allSelected;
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



  public void setItems(ArrayList<FileCommonBean> items) {
    // Copies the given list instead of keeping it; null leaves the list empty.
    this.items.clear();
    if(items!=null)  this.items.addAll(items);
  }

  public void setTitlePosition(int titlePosition) {
    this.titlePosition = titlePosition;
  }

  public void setType(int type) {
    this.type = type;
  }



}
