/*
 * Holds one record of a file operation (type 1 or 2, file name, size, local and remote paths,
 * timestamps and an optional Base64 thumbnail) for the table handled by BoxOperTableDao. Its main
 * constructor builds a record from a TaskInfoTable, filling in capture and modification times from
 * the local file when the task did not supply them. getRecentEntity converts a record into a
 * BoxRecentEntity for display. The active-record methods delete, refresh and update only work
 * after __setDaoSession has attached a session; until then they throw DaoException.
 */
package com.calvatix.framwork.db.greendao.table;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.db.greendao.autogen.BoxOperTableDao;
import com.calvatix.framwork.db.greendao.autogen.DaoSession;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.ImageBase64Util;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * 文件操作表
 */
public class BoxOperTable {
    /**
     * Shared formatter for the day string built in getRecentEntity, rendering operTime as
     * year-month-day in the default time zone.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Long id;

    private Integer type;

    private String fileName;

    private String originalName; //原始名称

    private Long fileSize;

    private String localPath;

    private String remotePath;

    private String displayName;

    private String localFullPath;

    private String remoteFullPath;

    private String remoteOriginalPath;

    private Boolean isDir;

    private String boxCode;

    private Long operDate;

    private Long operTime;

    /**
     * The time fields start at 0 rather than null so a no-argument instance has zero timestamps; 0
     * is also the value the TaskInfoTable constructor treats as no capture time known for
     * localExtTime.
     */
    private Long localExtTime = 0l;
    private Long localLastModify = 0l;

    private Long remoteUploadModify = 0l;

    private Long modifyTime = 0l;

    /**从文件中获取拍摄时间*/
    private Long extTime = 0l;

    private String thumbnail;

    /*************** Entity Method*******************/
    public BoxOperTable(TaskInfoTable infoTable) {
        long now = System.currentTimeMillis();
        // Type 1 is recorded only when the task type equals TaskStates.STATE_ONE; every other task
        // type, null included, gives type 2.
        if(TaskStates.STATE_ONE.equals(infoTable.getTaskType())) {
            setType(1);
        }else {
            setType(2);
        }
        this.fileName = infoTable.getName();
        this.fileSize = infoTable.getSize();
        this.localPath = infoTable.getLocalPath();
        this.remotePath = infoTable.getRemotePath();
        this.boxCode = infoTable.getBoxCode();
        // operDate and operTime both derive from the single clock reading in now, so they describe
        // the same instant.
        this.operDate = DateUtil.toDateNumber(now);
        this.operTime = now;
        this.isDir = false;
        // Full paths are plain concatenation, so localPath and remotePath must end with a
        // separator: /sdcard/DCIM/ plus a.jpg gives /sdcard/DCIM/a.jpg, while /sdcard/DCIM gives
        // /sdcard/DCIMa.jpg. A null path becomes the text null in front of the name.
        this.localFullPath = this.localPath + this.fileName;
        this.remoteFullPath = this.remotePath + this.fileName;

        this.localLastModify = infoTable.getLocalLastModify();
        this.localExtTime  = infoTable.getLocalExtTime();
        this.extTime = infoTable.getExtTime();
        this.modifyTime = infoTable.getModifyTime();
        this.remoteUploadModify = infoTable.getRemoteUploadModify();
        // When the task carries no capture time (0) and the file exists locally, the EXIF
        // timestamp is read and kept only if positive, and localLastModify is replaced with the
        // file's modification time even if the task supplied one.
        if (!TextUtils.isEmpty(localFullPath) && localExtTime == 0l) {
            File file = new File(localFullPath);
            if (file.exists()) {
                long tmpTime = FileUtil.getExifTimestamp(localFullPath);
                if (tmpTime > 0) {
                    localExtTime = tmpTime;
                }
                localLastModify = file.lastModified();
            }
        }

        this.displayName = infoTable.getRemoteDeviceDisplayName();

        // Thumbnails are made only for type 2 records; type 1 records keep a null thumbnail.
        if(!TaskStates.STATE_ONE.equals(infoTable.getTaskType())) {
            // For a video the existing file itself is handed to the Base64 helper; for an image
            // the file is decoded to a Bitmap first, and a decode returning null leaves the
            // thumbnail null. Other file kinds, and files missing on disk, get no thumbnail.
            if(FileUtil.isVideo(infoTable.getName())) {
                File file = new File(infoTable.getLocalPath() + infoTable.getName());
                if(file.exists()) {
                    this.thumbnail = ImageBase64Util.encodeFileToBase64(file);
                }
            }else if(FileUtil.isImage(infoTable.getName())) {
                String futlPath = infoTable.getLocalPath() + infoTable.getName();
                File file = new File(futlPath);
                if(file.exists()) {
                    Bitmap img = BitmapFactory.decodeFile(futlPath);
                    if(img != null) {
                        this.thumbnail = ImageBase64Util.encodeBitmapToBase64(img);
                    }
                }
            }
        }
    }

    /**
     * Copies this record into a BoxRecentEntity and adds derived values: an operation name looked
     * up from the type, a file type from the name and directory flag, a human-readable size, and
     * the operation day formatted with sDateFormat.
     */
    public BoxRecentEntity getRecentEntity() {
        BoxRecentEntity entity = new BoxRecentEntity();
        entity.setId(this.getId());
        entity.setOper_type(this.getType());
        entity.setOper_name(BoxRecentEntity.getTypeName(this.getType()));
        entity.setFile_name(this.getFileName());
        entity.setFile_type(BoxRecentEntity.getFileType(this.getFileName(),this.getIsDir()));
        // Sizes of 0 or below are shown as 0; fileSize must not be null here because the
        // comparison unboxes it.
        entity.setFile_size(UnitUtil.formatFileSize( this.getFileSize()> 0 ? this.getFileSize():0));
        entity.setSize(this.getFileSize());
        entity.setFile_path(this.remotePath);
        entity.setLocal_path(this.localPath);
        entity.setLocalExtTime(this.localExtTime);
        entity.setLocalLastModify(this.localLastModify);
        entity.setExtTime(this.extTime);
        entity.setModifyTime(this.modifyTime);
        entity.setRemoteUploadModify(this.remoteUploadModify);
        // new Date takes a primitive long, so operTime must be set; a null operTime throws
        // NullPointerException.
        entity.setDate(sDateFormat.format(new Date(this.operTime)));
        entity.setThumbnail(this.getThumbnail());
        entity.setOper_date(this.getOperTime());
        entity.setOper_time(this.getOperDate());
        entity.setDisplayName(this.getDisplayName());
        return entity;
    }

    @Override
    public String toString() {
        // The thumbnail is left out of the text; every other data field is included.
        return "BoxOperTable{" +
                "id=" + id +
                ", type=" + type +
                ", fileName='" + fileName + '\'' +
                ", originalName='" + originalName + '\'' +
                ", fileSize=" + fileSize +
                ", localPath='" + localPath + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", displayName='" + displayName + '\'' +
                ", localFullPath='" + localFullPath + '\'' +
                ", remoteFullPath='" + remoteFullPath + '\'' +
                ", remoteOriginalPath='" + remoteOriginalPath + '\'' +
                ", isDir=" + isDir +
                ", boxCode='" + boxCode + '\'' +
                ", operDate=" + operDate +
                ", operTime=" + operTime +
                ", localExtTime=" + localExtTime +
                ", localLastModify=" + localLastModify +
                ", remoteUploadModify=" + remoteUploadModify +
                ", modifyTime=" + modifyTime +
                ", extTime=" + extTime +
                '}';
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null and delete, refresh and update then
        // throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBoxOperTableDao() : null;
    }

    /*************************Auto Method**********************************/

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BoxOperTableDao myDao;

    /**
     * Deletes the row for this entity's key through the cached DAO; the entity must be attached.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public String getBoxCode() {
        return this.boxCode;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public Long getExtTime() {
        return this.extTime;
    }

    public String getFileName() {
        return this.fileName;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public Long getId() {
        return this.id;
    }

    public Boolean getIsDir() {
        return this.isDir;
    }

    public Long getLocalExtTime() {
        return this.localExtTime;
    }

    public String getLocalFullPath() {
        return this.localFullPath;
    }

    public Long getLocalLastModify() {
        return this.localLastModify;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public Long getModifyTime() {
        return this.modifyTime;
    }

    public Long getOperDate() {
        return this.operDate;
    }

    public Long getOperTime() {
        return this.operTime;
    }

    public String getOriginalName() {
        return this.originalName;
    }

    public String getRemoteFullPath() {
        return this.remoteFullPath;
    }

    public String getRemoteOriginalPath() {
        return this.remoteOriginalPath;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public Long getRemoteUploadModify() {
        return this.remoteUploadModify;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public Integer getType() {
        return this.type;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Reloads this entity's fields from its stored row through the attached DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExtTime(Long extTime) {
        this.extTime = extTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsDir(Boolean isDir) {
        this.isDir = isDir;
    }

    public void setLocalExtTime(Long localExtTime) {
        this.localExtTime = localExtTime;
    }

    public void setLocalFullPath(String localFullPath) {
        this.localFullPath = localFullPath;
    }

    public void setLocalLastModify(Long localLastModify) {
        this.localLastModify = localLastModify;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOperDate(Long operDate) {
        this.operDate = operDate;
    }

    public void setOperTime(Long operTime) {
        this.operTime = operTime;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setRemoteFullPath(String remoteFullPath) {
        this.remoteFullPath = remoteFullPath;
    }

    public void setRemoteOriginalPath(String remoteOriginalPath) {
        this.remoteOriginalPath = remoteOriginalPath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setRemoteUploadModify(Long remoteUploadModify) {
        this.remoteUploadModify = remoteUploadModify;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Writes the current field values to the stored row; a detached entity fails with
        // DaoException instead of doing nothing.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    /*************************Auto Method**********************************/

    public BoxOperTable() {
    }

    /**
     * Assigns each argument to its field as given, nulls included, so the zero defaults of the
     * time fields do not apply here; displayName is the last parameter although it is declared
     * earlier, so callers must follow the parameter order.
     */
    public BoxOperTable(Long id, Integer type, String fileName, String originalName, Long fileSize, String localPath, String remotePath, String localFullPath, String remoteFullPath,
            String remoteOriginalPath, Boolean isDir, String boxCode, Long operDate, Long operTime, Long localExtTime, Long localLastModify, Long remoteUploadModify, Long modifyTime,
            Long extTime, String thumbnail, String displayName) {
        this.id = id;
        this.type = type;
        this.fileName = fileName;
        this.originalName = originalName;
        this.fileSize = fileSize;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.localFullPath = localFullPath;
        this.remoteFullPath = remoteFullPath;
        this.remoteOriginalPath = remoteOriginalPath;
        this.isDir = isDir;
        this.boxCode = boxCode;
        this.operDate = operDate;
        this.operTime = operTime;
        this.localExtTime = localExtTime;
        this.localLastModify = localLastModify;
        this.remoteUploadModify = remoteUploadModify;
        this.modifyTime = modifyTime;
        this.extTime = extTime;
        this.thumbnail = thumbnail;
        this.displayName = displayName;
    }
}
