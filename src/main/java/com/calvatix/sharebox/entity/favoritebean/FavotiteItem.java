/*
 * Holds one favorite entry's file data as a Serializable bean whose getters derive text instead of
 * returning stored fields. The display name is computed lazily from name and cached. The date
 * string is reformatted from modifytime on each call, the size string comes from size, and the
 * folder flag comes from dir.
 */
package com.calvatix.sharebox.entity.favoritebean;

import android.text.TextUtils;

import lib.core.app.util.ViewClickUtils;
import lib.core.app.util.TimeFormat;
import lib.core.app.util.FileSizeFormat;

import java.io.Serializable;

//favoriteItem
public class FavotiteItem implements Serializable {

    String name;
    String path;
    long size;
    String thumbnail;
    String type;
    /**
     * Starts false and changes only through setChecked.
     */
    boolean checked = false;


    String filedate;
    String filesize;
    long modifytime;

    int dir;
    // 是否是文件夹的标志，由 dir 是否为 1 判断
    boolean dirFlag;

    private String displayName;


    /**
     * Computes the display name from name the first time the cache is null or empty and keeps it,
     * so a later setName does not change the result once a non-empty value is cached.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName)) {
            displayName = ViewClickUtils.getDisplayName(name);
        }
        return displayName;
    }


    /**
     * Formats modifytime on every call and stores the text into filedate, replacing any value
     * given to setFiledate.
     */
    public String getFiledate() {
        return filedate = TimeFormat.formatTime(this.modifytime);
    }


    public String getFilesize() {
        return FileSizeFormat.formatSize(size);
    }

    public long getModifytime() {
        return modifytime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public int isDir() {
        return dir;
    }

    /**
     * Any dir other than 1, such as 0 or 2, gives false, and the result is written back to
     * dirFlag.
     */
    public boolean isDirFlag() {
        if (dir == 1) {
            dirFlag = true;
        } else {
            dirFlag = false;
        }

        return dirFlag;
    }

    public boolean isChecked() {
        return checked;
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setDirFlag(boolean dirFlag) {
        this.dirFlag = dirFlag;
    }

    public void setFiledate(String filedate) {
        this.filedate = filedate;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public void setModifytime(long modifytime) {
        this.modifytime = modifytime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }
}
