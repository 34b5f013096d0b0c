/*
 * Models one file that may exist on the device, on the remote side, or both, and is the item type
 * that gets sorted, compared and displayed. The remote fields (path, modifytime,
 * remoteUploadModify, extTime) and the local fields (localPath, localLastModify, localExtTime) are
 * cleared as groups, and checkLocal drops the local group when its file has gone from disk.
 * setActionType then classifies the item by which of the two paths is set. Display and sort times
 * take the first positive timestamp from a fixed order of fields, so compareTo lists newer items
 * first and breaks ties by name.
 */
package com.calvatix.sharebox.entity;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class FileCommonBean implements Comparable<FileCommonBean>, Serializable {
    /**
     * Starts as an empty string so compareTo can compare names of beans whose name was never set.
     */
    private String name = "";
    private long size;
    private String md5;
    private String type;
    private String remoteName = "";
    /**
     * Remote location; whether it is empty decides checkLocal's null result and the class that
     * setActionType picks.
     */
    private String path;
    private long modifytime;
    private long remoteUploadModify;
    private long extTime;
    /**
     * setLocalPath stores an empty string instead of null, but checkLocal and clearLocalInfo write
     * null directly.
     */
    private String localPath;
    private long localLastModify;
    private long localExtTime;

    private int operation;
    private int isfav;
    private int isDir;
    private int isSharedFile = 0;
    private String suffix;
    private boolean isSelect;
    private String thumbPath;

    /**
     * Stays -1 until setActionType finds at least one of localPath or path non-empty.
     */
    private int action = -1;

    private long id;
    private String displayName;
    /**
     * Boxed so that an unset position stays null instead of reading as 0.
     */
    private Float latitude; // 纬度
    private Float longitude; // 经度

    /**
     * Returns this unchanged when there is no local path or the local file still exists. When the
     * file is gone and there is no remote path either, nothing is left to describe and null is
     * returned, so callers must handle null. Otherwise only the local fields are cleared and the
     * bean stays as a remote-only item.
     */
    public FileCommonBean checkLocal() {
        if (TextUtils.isEmpty(localPath)) return this;

        File file = new File(localPath);

        if (file.exists()) return this;

        if (TextUtils.isEmpty(path)) return null;

        localPath = null;
        localLastModify = 0;
        localExtTime = 0;

        return this;
    }

    /**
     * Clears the same three local fields that checkLocal resets; the remote fields are untouched.
     */
    public void clearLocalInfo() {
        localPath = null;
        localLastModify = 0;
        localExtTime = 0;
    }

    /**
     * Counterpart of clearLocalInfo for the four remote fields; name, md5 and size are kept.
     */
    public void clearRemoteInfo() {
        path = null;
        modifytime = 0;
        extTime = 0;
        remoteUploadModify = 0;
    }

    @Override
    public String toString() {
        return "FileCommonBean{" +
                "name='" + name + '\'' +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                ", type='" + type + '\'' +
                ", remoteName='" + remoteName + '\'' +
                ", path='" + path +
                ", modifytime=" + modifytime +
                ", remoteUploadModify=" + remoteUploadModify +
                ", extTime=" + extTime +
                ", localPath='" + localPath + '\'' +
                ", localLastModify=" + localLastModify +
                ", localExtTime=" + localExtTime +
                ", operation=" + operation +
                ", isfav=" + isfav +
                ", isDir=" + isDir +
                ", isSharedFile=" + isSharedFile +
                ", suffix='" + suffix + '\'' +
                ", isSelect=" + isSelect +
                ", action=" + action +
                ", id=" + id +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof FileCommonBean)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // Neither side has an md5: fall back to comparing name, remote path and local path only.
        if (TextUtils.isEmpty(this.getMd5()) && TextUtils.isEmpty(((FileCommonBean) obj).getMd5())) {
            return Objects.equals(this.getName(), ((FileCommonBean) obj).getName()) &&
                    Objects.equals(this.getPath(), ((FileCommonBean) obj).getPath()) &&
                    Objects.equals(this.getLocalPath(), ((FileCommonBean) obj).getLocalPath());
        }

        if (!TextUtils.isEmpty(this.getMd5()) && !TextUtils.isEmpty(((FileCommonBean) obj).getMd5())) {
            // 一旦md5不等于，必定不是同一个文件
            if (!Objects.equals(this.getMd5(), ((FileCommonBean) obj).getMd5())) {
                return false;
            }

            // A matching md5 alone is not enough; copies of one file at different paths stay
            // unequal.
            return Objects.equals(this.getName(), ((FileCommonBean) obj).getName()) &&
                    Objects.equals(this.getPath(), ((FileCommonBean) obj).getPath()) &&
                    Objects.equals(this.getLocalPath(), ((FileCommonBean) obj).getLocalPath());
        }

        // Exactly one side has an md5, so the two are treated as different files.
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, md5, localPath, path);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Classifies the item by which paths are non-empty: 2 when only the remote path is set, 1 when
     * only the local path is set, 0 when both are. With neither set, action keeps its previous
     * value, -1 by default.
     */
    public void setActionType() {
        if (TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(getPath())) {
            // remote只在本地没有
            action = 2;
        } else if (!TextUtils.isEmpty(localPath) && TextUtils.isEmpty(getPath())) {
            // 本地只在对端不存在
            action = 1;
        } else if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(getPath())) {
            // 本地和对端都存在
            action = 0;
        }
    }


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Never returns null; a null field reads as an empty string, which equals relies on.
     */
    public String getLocalPath() {
        if (localPath == null) {
            return "";
        }
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath == null ? "" : localPath;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getIsfav() {
        return isfav;
    }

    public void setIsfav(int isfav) {
        this.isfav = isfav;
    }

    public int getIsDir() {
        return isDir;
    }

    public void setIsDir(int isDir) {
        this.isDir = isDir;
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

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getPath() {
        return path;
    }

    /**
     * Another name for getPath; both read the same field.
     */
    public String getRemotePath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getModifytime() {
        return modifytime;
    }

    public void setModifytime(long modifytime) {
        this.modifytime = modifytime;
    }

    public long getExtTime() {
        return extTime;
    }

    public void setExtTime(long extTime) {
        this.extTime = extTime;
    }

    public int getIsSharedFile() {
        return isSharedFile;
    }

    public void setIsSharedFile(int isSharedFile) {
        this.isSharedFile = isSharedFile;
    }

    public long getLocalLastModify() {
        return localLastModify;
    }

    public void setLocalLastModify(long localLastModify) {
        this.localLastModify = localLastModify;
    }

    public long getLocalExtTime() {
        return localExtTime;
    }

    public void setLocalExtTime(long localExtTime) {
        this.localExtTime = localExtTime;
    }

    public long getRemoteUploadModify() {
        return remoteUploadModify;
    }

    public void setRemoteUploadModify(long remoteUploadModify) {
        this.remoteUploadModify = remoteUploadModify;
    }

    /**
     * Returns the first positive value in the order extTime, localExtTime, remoteUploadModify,
     * modifytime, falling back to localLastModify, which may itself be 0. For example, extTime 0,
     * localExtTime 0, remoteUploadModify 1500 and modifytime 1800 give 1500, since the upload time
     * is checked before the modify time.
     */
    public long getDisplayTime() {
        if (getExtTime() > 0) {
            return getExtTime();
        } else if (getLocalExtTime() > 0) {
            return getLocalExtTime();
        } else if (getRemoteUploadModify() > 0) {
            return getRemoteUploadModify();
        } else if (getModifytime() > 0) {
            return getModifytime();
        } else {
            return getLocalLastModify();
        }
    }

    /**
     * Prefers the local modify time when it is positive and not later than the current clock;
     * otherwise uses the remote modifytime. For example, a localLastModify one hour ahead of now
     * is rejected and modifytime is returned instead.
     */
    public long getModifyTimeForSafeBox() {
        long now = System.currentTimeMillis();

        if (getLocalLastModify() > 0 && getLocalLastModify() <= now) {
            return getLocalLastModify();
        } else {
            return getModifytime();
        }
    }

    public long getSortTime() {
        return getDisplayTime();
    }

    /**
     * Formats the safe-box time rather than the display time: empty when that time is 0 or
     * negative, month and day when it falls in the current year, and the fuller DateUtil date
     * format for other years.
     */
    public String getFileModifiedDate() {
        long time = getModifyTimeForSafeBox();

        if (time <= 0) {
            return "";
        }
        if (DateUtil.isSameYearAsNow(time)) {
            return DateUtil.formatMonthDay(time);
        }
        return DateUtil.formatChineseDateMillis(time);
    }

    public String getFileSize() {
        return UnitUtil.formatFileSize(this.size);
    }

    @Override
    public int compareTo(FileCommonBean o) {
        long thisTime = getSortTime();
        long otherTime = o.getSortTime();

        if (thisTime == otherTime) {
            return this.getName().compareTo(o.getName());
        }

        return Long.compare(otherTime, thisTime);
    }
}
