/*
 * Holds the link between one file or directory on the local side and its remote copy: name, size,
 * MD5, MIME type, type code, local and remote paths with their modification and capture times, and
 * collect, favourite and directory flags. Fields start with non-null defaults (0, empty strings,
 * false) except mimeType and remoteExtTime, which start null. The all-fields constructor and the
 * setters fill it. Once __setDaoSession attaches a session, delete, refresh and update work
 * through JCFileMapTableDao; before that they throw DaoException.
 */
package com.calvatix.framwork.db.greendao.table;

import com.calvatix.framwork.db.greendao.autogen.DaoSession;
import com.calvatix.framwork.db.greendao.autogen.JCFileMapTableDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * Fields other than id are package-private, so classes in this package can read and write them
 * directly, bypassing the getters and setters.
 */
public class JCFileMapTable {
    private Long id;
    /**
     * These initializers only take effect through the no-argument constructor; the all-fields
     * constructor overwrites every one, with null if null is passed.
     */
    Long uid = 0l;//声明对象所有者
    String boxCode = "";//产物所在空间
    String name = "";//文件或目录的名称
    Long size = 0l;//文件大小byte,对于目录，该属性为0
    String md5 = "";//当为文件时，标记相应文件的MD5值
    /**
     * mimeType and remoteExtTime have no initializer, so on a no-argument instance they are null
     * while the neighbouring fields are empty or 0; code reading them must allow for null.
     */
    String mimeType;//当为文件时，标记相应文件的File MIME Type
    Integer type =0;//标记相应文件/目录的Type，文件/目录查询接口返回字段含义同本字段一致。
    String thumbPath = ""; //当type为Image/ Video 并且 thumbnail字段为true时，缩略图地址
    String localParentPath = "";
    String remoteParentPath = "";
    String localPath = "";//文件存储在PC上的相对路径
    Long localLastModify = 0l;
    Long localExtTime = 0l;
    String remotePath = "";//文件在shareBox的存储位置
    Long remoteLastModify = 0l;
    Long remoteExtTime;
    Boolean isCollect = false;//是否是收藏文件
    Boolean isFav = false;
    Boolean isDir = false;

    public JCFileMapTable(Long id, Long uid, String boxCode, String name,
                          Long size, String md5, String mimeType, Integer type,
                          String thumbPath, String localParentPath, String remoteParentPath, String localPath, Long localLastModify,
                          Long localExtTime, String remotePath, Long remoteLastModify,
                          Long remoteExtTime, Boolean isCollect, Boolean isFav, Boolean isDir) {
        // Assigns all twenty fields in parameter order; a null argument replaces the field's
        // non-null default with null.
        this.id = id;
        this.uid = uid;
        this.boxCode = boxCode;
        this.name = name;
        this.size = size;
        this.md5 = md5;
        this.mimeType = mimeType;
        this.type = type;
        this.thumbPath = thumbPath;
        this.localParentPath = localParentPath;
        this.remoteParentPath = remoteParentPath;
        this.localPath = localPath;
        this.localLastModify = localLastModify;
        this.localExtTime = localExtTime;
        this.remotePath = remotePath;
        this.remoteLastModify = remoteLastModify;
        this.remoteExtTime = remoteExtTime;
        this.isCollect = isCollect;
        this.isFav = isFav;
        this.isDir = isDir;
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Caches the session's JCFileMapTableDao for the active-record methods; a null session
        // detaches the entity, after which delete, refresh and update throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getJCFileMapTableDao() : null;
    }

    /*************************Auto Method**********************************/

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient JCFileMapTableDao myDao;

    /**
     * Deletes the row for this entity's key through the cached DAO; it needs an attached entity.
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

    public Long getId() {
        return this.id;
    }

    public Boolean getIsCollect() {
        return this.isCollect;
    }

    public Boolean getIsDir() {
        return this.isDir;
    }

    public Boolean getIsFav() {
        return this.isFav;
    }

    public Long getLocalExtTime() {
        return this.localExtTime;
    }

    public Long getLocalLastModify() {
        return this.localLastModify;
    }

    public String getLocalParentPath() {
        return this.localParentPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getName() {
        return this.name;
    }

    public Long getRemoteExtTime() {
        return this.remoteExtTime;
    }

    public Long getRemoteLastModify() {
        return this.remoteLastModify;
    }

    public String getRemoteParentPath() {
        return this.remoteParentPath;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public Long getSize() {
        return this.size;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public Integer getType() {
        return this.type;
    }

    public Long getUid() {
        return this.uid;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Overwrites the in-memory fields with the values of the stored row.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsCollect(Boolean isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsDir(Boolean isDir) {
        this.isDir = isDir;
    }

    public void setIsFav(Boolean isFav) {
        this.isFav = isFav;
    }

    public void setLocalExtTime(Long localExtTime) {
        this.localExtTime = localExtTime;
    }

    public void setLocalLastModify(Long localLastModify) {
        this.localLastModify = localLastModify;
    }

    public void setLocalParentPath(String localParentPath) {
        this.localParentPath = localParentPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteExtTime(Long remoteExtTime) {
        this.remoteExtTime = remoteExtTime;
    }

    public void setRemoteLastModify(Long remoteLastModify) {
        this.remoteLastModify = remoteLastModify;
    }

    public void setRemoteParentPath(String remoteParentPath) {
        this.remoteParentPath = remoteParentPath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // localParentPath and remoteParentPath are not included, so two objects that differ only
        // in those paths print the same text.
        return "JCFileMapTable{" +
                "id=" + id +
                ", uid=" + uid +
                ", boxCode='" + boxCode + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", type=" + type +
                ", thumbPath='" + thumbPath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", localLastModify=" + localLastModify +
                ", localExtTime=" + localExtTime +
                ", remotePath='" + remotePath + '\'' +
                ", remoteLastModify=" + remoteLastModify +
                ", remoteExtTime=" + remoteExtTime +
                ", isCollect=" + isCollect +
                ", isFav=" + isFav +
                ", isDir=" + isDir +
                '}';
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Writes the current field values to the stored row; the entity must have been attached by
        // __setDaoSession first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    /*************************Auto Method**********************************/


    public JCFileMapTable() {
    }
}
