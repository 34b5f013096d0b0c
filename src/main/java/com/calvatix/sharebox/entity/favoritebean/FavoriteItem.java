/*
 * Describes one serializable favorite entry whose identity is fixed by name, path and MD5, so
 * items can be matched in sets and lists. The size and date strings are computed from the raw size
 * and modification time on each read rather than taken from their stored fields. The directory
 * flag is likewise rebuilt from the numeric directory field.
 */
package com.calvatix.sharebox.entity.favoritebean;

import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.Serializable;
import java.util.Objects;

public class FavoriteItem implements Serializable {
    String name;
    String path;
    private String localPath;
    String type;
    String md5;
    String thumbnail;
    int exists;
    long size;
    int favtype;
    long modifytime;
    private String displayName;
    String filesize;
    String filedate;
    int dir;
    boolean dirFlag;

    /**
     * Two items are equal when name, path and md5 all match, with null matching null. Every other
     * field, such as size or favtype, is ignored. hashCode hashes the same three fields, so the
     * two stay consistent for hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FavoriteItem that = (FavoriteItem) obj;
        return Objects.equals(name, that.name) &&
               Objects.equals(path, that.path) &&
               Objects.equals(md5, that.md5);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Rewrites the filedate field from modifytime on every call, so a value passed to setFiledate
     * is replaced the next time this getter runs.
     */
    public String getFiledate() {
        filedate= DateUtil.formatIsoDateMillis(modifytime);
        return filedate;
    }

    /**
     * Formats size on each call; the filesize field set by setFilesize is never read here.
     */
    public String getFilesize() {
        return UnitUtil.formatFileSize(size);
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMd5() {
        return md5;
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

    @Override
    public int hashCode() {
        return Objects.hash(name, path, md5);
    }

    public int isDir() {
        return dir;
    }

    /**
     * Returns true only when dir is exactly 1 and stores that into dirFlag, overriding any earlier
     * setDirFlag call.
     */
    public boolean isDirFlag() {
        if(dir==1)
        {dirFlag=true;}else{
            dirFlag=false; }
        return dirFlag;
    }

    public int isExists() {
        return exists;
    }

    public int isFavType() {
        return favtype;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setDirFlag(boolean dirFlag) {
        this.dirFlag = dirFlag;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExists(int exists) {
        this.exists = exists;
    }

    public void setFavType(int favtype) {
        this.favtype = favtype;
    }

    public void setFiledate(String filedate) {
        this.filedate = filedate;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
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
