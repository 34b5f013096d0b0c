/*
 * Serializable record of one recent operation on a box file. It holds the operation code (one of
 * the TYPE_ constants), the file's name, kind, size, remote and local paths, timestamps,
 * thumbnail, and checked and favourite flags. It can also hold a nested list of entries of the
 * same type. getFileType sorts a name into directory, picture, video or document codes, and
 * getTypeName maps an operation code to a Chinese label.
 */
package com.calvatix.framwork.bean;

import com.calvatix.sharebox.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoxRecentEntity implements Serializable {
    /**
     * Shares its label with TYPE_RENAME in getTypeName, so both renames read the same.
     */
    public static final int TYPE_DIR_RENAME = 6;
    /**
     * 604800000 ms is 7 days: 7 × 24 × 60 × 60 × 1000.
     */
    public static final long MAX_AGE_BOX_HISTORY = 604800000L;
    /**
     * Operation codes run from 1 (download) to 6 (directory rename) and are the only values
     * getTypeName names.
     */
    public static final int TYPE_DELETE = 5;
    public static final int TYPE_MOVE = 4;
    public static final int TYPE_RENAME = 3;
    public static final int TYPE_UPLOAD = 2;
    public static final int TYPE_DOWNLOAD = 1;
    /**
     * File kind codes returned by getFileType, numbered apart from the TYPE_ codes, so a 1 here is
     * a directory, not a download.
     */
    public static final int _FILE_TYPE_DIR = 1;
    public static final int _FILE_TYPE_PIC = 2;
    public static final int _FILE_TYPE_VIDEO = 3;
    public static final int _FILE_TYPE_DOC = 4;

    /**
     * Stays -1 until setId is called.
     */
    private long id = -1;
    private int oper_type;
    private String oper_name;
    private String file_name;
    private int file_type;
    /**
     * The string file_size and the numeric size are set separately; nothing here converts one into
     * the other.
     */
    private String file_size;
    private long size;
    /**
     * Deprecated, yet still readable through its getter and setter and printed by toString, like
     * local_path.
     */
    @Deprecated
    private String file_path;
    private String fileFullPath;
    private String displayName;
    @Deprecated
    private String local_path;
    private String localFullPath;
    private String date;
    private long oper_date;
    private long oper_time;
    private long localExtTime;
    /**
     * Boxed, so unlike the long fields it can be null when never set, and callers unboxing it must
     * check.
     */
    private Long localLastModify;
    private long extTime;
    private Long modifyTime;
    private long remoteUploadModify;
    private String thumbnail;
    private String thumbnail_path;
    /**
     * Both flags start false; getChecked and isChecked return the same checked field.
     */
    private boolean checked = false;
    private boolean isFav = false;
    /**
     * Starts as an empty list, but setList can store null, which toString prints as "null".
     */
    private List<BoxRecentEntity> list = new ArrayList<>();

    /**
     * isDir is tested first, so a directory gets code 1 whatever its name; for example
     * getFileType(null, true) returns 1 without touching the name. Otherwise fileName must be
     * non-null, since it is lowercased before the FileUtil checks. Images are tested before
     * videos, and anything matching neither becomes a document.
     */
    public static int getFileType(String fileName, boolean isDir) {
        if (isDir) {
            return _FILE_TYPE_DIR;
        }
        String lowerName = fileName.toLowerCase();
        boolean isPic = FileUtil.isImage(lowerName);
        if (isPic) {
            return _FILE_TYPE_PIC;
        }
        boolean isVideo = FileUtil.isVideo(lowerName);
        if (isVideo) {
            return _FILE_TYPE_VIDEO;
        }
        return _FILE_TYPE_DOC;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getDate() {
        return date;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getExtTime() {
        return extTime;
    }

    public String getFileFullPath() {
        return fileFullPath;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getFile_size() {
        return file_size;
    }

    public int getFile_type() {
        return file_type;
    }

    public long getId() {
        return id;
    }

    public List<BoxRecentEntity> getList() {
        return list;
    }

    public long getLocalExtTime() {
        return localExtTime;
    }

    public String getLocalFullPath() {
        return localFullPath;
    }

    public Long getLocalLastModify() {
        return localLastModify;
    }

    public String getLocal_path() {
        return local_path;
    }

    public Long getModifyTime() {
        return modifyTime;
    }

    public long getOper_date() {
        return oper_date;
    }

    public String getOper_name() {
        return oper_name;
    }

    public long getOper_time() {
        return oper_time;
    }

    public int getOper_type() {
        return oper_type;
    }

    public long getRemoteUploadModify() {
        return remoteUploadModify;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExtTime(long extTime) {
        this.extTime = extTime;
    }

    /**
     * Writes the isFav field read by isFav().
     */
    public void setFav(boolean fav) {
        isFav = fav;
    }

    public void setFileFullPath(String fileFullPath) {
        this.fileFullPath = fileFullPath;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Stores the list reference as given, so later changes by the caller show up here.
     */
    public void setList(List<BoxRecentEntity> list) {
        this.list = list;
    }

    public void setLocalExtTime(long localExtTime) {
        this.localExtTime = localExtTime;
    }

    public void setLocalFullPath(String localFullPath) {
        this.localFullPath = localFullPath;
    }

    public void setLocalLastModify(Long localLastModify) {
        this.localLastModify = localLastModify;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOper_date(long oper_date) {
        this.oper_date = oper_date;
    }

    public void setOper_name(String oper_name) {
        this.oper_name = oper_name;
    }

    public void setOper_time(long oper_time) {
        this.oper_time = oper_time;
    }

    public void setOper_type(int oper_type) {
        this.oper_type = oper_type;
    }

    public void setRemoteUploadModify(long remoteUploadModify) {
        this.remoteUploadModify = remoteUploadModify;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    /**
     * Prints only the nested list's size, or "null", not its entries.
     */
    @Override
    public String toString() {
        return "BoxRecentEntity{" +
                "id=" + id +
                ", oper_type=" + oper_type +
                ", oper_name='" + oper_name + '\'' +
                ", file_name='" + file_name + '\'' +
                ", file_type=" + file_type +
                ", file_size='" + file_size + '\'' +
                ", size=" + size +
                ", file_path='" + file_path + '\'' +
                ", fileFullPath='" + fileFullPath + '\'' +
                ", displayName='" + displayName + '\'' +
                ", local_path='" + local_path + '\'' +
                ", localFullPath='" + localFullPath + '\'' +
                ", date='" + date + '\'' +
                ", oper_date=" + oper_date +
                ", oper_time=" + oper_time +
                ", localExtTime=" + localExtTime +
                ", localLastModify=" + localLastModify +
                ", extTime=" + extTime +
                ", modifyTime=" + modifyTime +
                ", remoteUploadModify=" + remoteUploadModify +
                ", thumbnail='" + thumbnail + '\'' +
                ", thumbnail_path='" + thumbnail_path + '\'' +
                ", checked=" + checked +
                ", isFav=" + isFav +
                ", list=" + (list == null ? "null" : list.size()) +
                '}';
    }

    /**
     * Codes outside 1–6 leave name at its initial value, so getTypeName(7) returns "". Codes 3 and
     * 6 give the same label.
     */
    public static String getTypeName(int operType) {
        String name = "";
        switch (operType) {
            case TYPE_DOWNLOAD:
                name = "下载";
                break;
            case TYPE_UPLOAD:
                name = "上传";
                break;
            case TYPE_RENAME:
                name = "重命名";
                break;
            case TYPE_MOVE:
                name = "移动";
                break;
            case TYPE_DELETE:
                name = "删除";
                break;
            case TYPE_DIR_RENAME:
                name = "重命名";
                break;
        }
        return name;
    }
}
