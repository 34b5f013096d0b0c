/*
 * Recycle-bin entry whose equality rests on id alone, with the size and date text computed on
 * every read. The date uses the modification time and falls back to the time the entry was added
 * when the modification time is zero. The directory flag is rebuilt from the numeric dir field.
 */
package com.calvatix.sharebox.entity.recyclebean;

import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Objects;

public class RecycleData implements Serializable {

    private String id;
    private String name;
    private String uri;
    private String thumbnail;
    private long size;
    private String displaySize;
    /**
     * originPath and orig_path are separate fields with their own accessors, and nothing here
     * copies one into the other.
     */
    private String originPath;
    private String orig_path;
    private String modifyDate;
    private long modifytime;
    private long addTime;
    private int dir;          //文件夹1，文件0
    private String type;
    private boolean Dirflag;
    private boolean isChecked = false;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public long getAddTime() {
        return addTime;
    }

    /**
     * Formats size on each call; a value given to setDisplaySize is stored but never returned.
     */
    public String getDisplaySize() {
        return  UnitUtil.formatFileSize(size);
    }

    public String getId() {
        return id;
    }

    /**
     * A modifytime of exactly 0 selects addTime, so an entry that was never modified still shows a
     * date. The result overwrites modifyDate on each call, replacing anything set through
     * setModifyDate.
     */
    public String getModifyDate() {
        if(modifytime!=0){
        modifyDate=  DateUtil.formatIsoDateMillis(modifytime);
        }else {
            modifyDate=  DateUtil.formatIsoDateMillis(addTime);
        }
        return modifyDate;
    }

    public long getModifytime() {
        return modifytime;
    }

    public String getName() {
        return name;
    }

    public String getOrig_path() {
        return orig_path;
    }

    public String getOriginPath() {
        return originPath;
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

    public String getUri() {
        return uri;
    }

    /**
     * Entries with the same id are equal regardless of their name, size or checked state, and two
     * entries with null ids are also equal. hashCode uses only id, so hashed collections agree
     * with this method.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RecycleData that = (RecycleData) obj;
        return Objects.equals(id, that.id);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public int isDir() {
        return dir;
    }

    /**
     * True only when dir is 1; the computed value replaces whatever setDirflag stored.
     */
    public boolean isDirflag() {
        if(dir==1)
        {Dirflag=true;}else{
            Dirflag=false; }
        return Dirflag;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setDirflag(boolean dirflag) {
        Dirflag = dirflag;
    }

    public void setDisplaySize(String displaySize) {
        this.displaySize = displaySize;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setModifytime(long modifytime) {
        this.modifytime = modifytime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrig_path(String orig_path) {
        this.orig_path = orig_path;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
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

    public void setUri(String uri) {
        this.uri = uri;
    }
}
