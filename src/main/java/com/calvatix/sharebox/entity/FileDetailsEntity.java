/*
 * Holds one entry of a file list, with integer flags for folder and favourite state and a UI
 * selection flag in isChecked. Display strings are worked out from size and modifytime each time
 * their getters are called, and equality and hashing both use name, path and md5.
 */
package com.calvatix.sharebox.entity;

import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.Serializable;
import java.util.Objects;

public class FileDetailsEntity implements Serializable {

    private String name; //文件名称
    private long size; //文件大小
    private long modifytime; //文件修改时间
    private int dir; //是否是文件夹
    private String type; //文件后缀
    private int isfav; // 是否收藏 1 - 收藏 0 未收藏
    private String md5;
    private String path;
    private String localPath;
    private boolean isChecked = false;
    /**
     * Cache written by getModifyDate on every call; a value given to setModifyDate is replaced the
     * next time the getter runs.
     */
    private String modifyDate;
    /**
     * Only stored by setDisplaySize and printed by toString; getDisplaySize works out its text
     * from size instead.
     */
    private String displaySize;
    private String displayName;
    private int preset;


    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    /**
     * Ignores the stored displaySize and formats the current size through UnitUtil on every call.
     */
    public String getDisplaySize() {
       return UnitUtil.formatFileSize(getSize());
    }
    public void setDisplaySize(String displaySize) {
        this.displaySize = displaySize;
    }

    /**
     * Picks month and day for a time in the current year and the fuller DateUtil format otherwise,
     * and stores the result in modifyDate before returning it.
     */
    public String getModifyDate() {
        if (DateUtil.isSameYearAsNow(modifytime)) {
            modifyDate = DateUtil.formatMonthDay(modifytime);
        } else {
            modifyDate = DateUtil.formatChineseDateMillis(modifytime);
        }
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModifytime() {
        return modifytime;
    }

    public void setModifytime(long modifytime) {
        this.modifytime = modifytime;
    }

    /**
     * Only the value 1 counts as a folder; any other stored number reads as false.
     */
    public boolean isDir() {
        return dir == 1;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    /**
     * Boolean form that stores 1 or 0, matching the check in isDir.
     */
    public void setDir(boolean dir) {
        if (dir)
            this.dir = 1;
        else
            this.dir = 0;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsfav(int isfav) {
        this.isfav = isfav;
    }

    /**
     * True only when the stored flag is exactly 1.
     */
    public boolean isIsfav() {
        return isfav == 1;
    }

    public void setIsfav(boolean isfav) {
        if (isfav)
            this.isfav = 1;
        else
            this.isfav = 0;
    }

    /**
     * Lower-case l in the name; returns the field as stored, possibly null.
     */
    public String getlocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    public int getPreset() {
        return preset;
    }

    @Override
    public String toString() {
        return "FileDetailsEntity{" +
                "name='" + name + '\'' +
                ", size=" + size +
                ", modifytime=" + modifytime +
                ", dir=" + dir +
                ", type='" + type + '\'' +
                ", isfav=" + isfav +
                "', isChecked=" + isChecked +
                ", modifyDate='" + modifyDate + '\'' +
                ", displaySize='" + displaySize + '\'' +
                ", displayName='" + displayName + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path, md5);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileDetailsEntity that = (FileDetailsEntity) o;
        boolean result = true;

        if (!Objects.equals(name, that.name)) {
            result = false;
        }
        if (!Objects.equals(path, that.path)) {
            result = false;
        }
        return result && Objects.equals(md5, that.md5);
    }
}
