/*
 * Records one file of the safe space, keeping the path on the device and the path on the box in
 * separate fields. The bean constructor copies a FileCommonBean and builds remoteId from the box
 * tag and the file name. It then calls setActionType() to derive actionType from which of the two
 * paths is non-empty. setActionType(int) and the full constructor set the value directly, without
 * looking at the paths.
 */
package com.calvatix.framwork.db.greendao.table;

import android.text.TextUtils;

import com.calvatix.sharebox.entity.FileCommonBean;

/**
 * 安全空间文件表
 * localPath: 保存在本地的存储位置
 * remotePath：保存在盒子上的远程存储位置
 */
public class SafeBoxFileTable {
    /**
     * Null for a row that is not stored yet; the bean constructor maps a bean id of 0 or less to
     * null.
     */
    private Long id;

    private String boxTag;

    /**
     * boxTag + "_" + 文件名
     */
    private String remoteId;

    private String name;

    private String md5;

    private long size;

    private String type;

    /**
     * Favorite flag copied as an int from the bean; nothing here limits its values.
     */
    private int isfav;

    private String localPath;

    private String remotePath;

    /**
     * Filled from the bean's getModifyTimeForSafeBox.
     */
    private long lastModify;

    /**
     * 0 本地和盒子都有，1 只在本地，2 只在盒子
     */
    private int actionType;

    /*************** Entity Method*******************/
    public SafeBoxFileTable(FileCommonBean bean, String boxTag) {
        // FileCommonBean 的 id 为 0 时表示还没有入库
        this.id = bean.getId() > 0 ? bean.getId() : null;
        this.boxTag = boxTag;
        // Two files with the same name on the same box get the same remoteId. A null boxTag or
        // name is written as the text null, for example null_a.jpg.
        this.remoteId = boxTag + "_" + bean.getName();
        this.name = bean.getName();
        this.md5 = bean.getMd5();
        this.size = bean.getSize();
        this.type = bean.getType();
        this.isfav = bean.getIsfav();
        this.localPath = bean.getLocalPath();
        // The bean's getPath becomes remotePath, while its getLocalPath becomes localPath.
        this.remotePath = bean.getPath();
        this.lastModify = bean.getModifyTimeForSafeBox();
        // Must run after localPath and remotePath are assigned, because it reads only those two
        // fields.
        setActionType();
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty. For example, a null localPath with
     * remotePath "/safe/a.jpg" gives 2. When both paths are empty no branch matches, and
     * actionType keeps its current value, which is 0 in a freshly built object.
     */
    public void setActionType() {
        if (TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(remotePath)) {
            actionType = 2;
        } else if (!TextUtils.isEmpty(localPath) && TextUtils.isEmpty(remotePath)) {
            actionType = 1;
        } else if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(remotePath)) {
            actionType = 0;
        }
    }

    /**
     * Restores a row as stored, actionType included; nothing is recomputed from the paths.
     */
    public SafeBoxFileTable(Long id, String boxTag, String remoteId, String name, String md5, long size, String type, int isfav, String localPath, String remotePath, long lastModify, int actionType) {
        this.id = id;
        this.boxTag = boxTag;
        this.remoteId = remoteId;
        this.name = name;
        this.md5 = md5;
        this.size = size;
        this.type = type;
        this.isfav = isfav;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.lastModify = lastModify;
        this.actionType = actionType;
    }

    public SafeBoxFileTable() {
    }

    /*************************Auto Method**********************************/
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBoxTag() {
        return this.boxTag;
    }

    public void setBoxTag(String boxTag) {
        this.boxTag = boxTag;
    }

    public String getRemoteId() {
        return this.remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsfav() {
        return this.isfav;
    }

    public void setIsfav(int isfav) {
        this.isfav = isfav;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public long getLastModify() {
        return this.lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public int getActionType() {
        return this.actionType;
    }

    /**
     * Stores the given value as is. The no-argument setActionType() derives it from the paths
     * instead.
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public String toString() {
        // Prints every stored field, including the derived actionType.
        return "SafeBoxFileTable{" +
                "id=" + id +
                ", boxTag='" + boxTag + '\'' +
                ", remoteId='" + remoteId + '\'' +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", type='" + type + '\'' +
                ", isfav=" + isfav +
                ", localPath='" + localPath + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", lastModify=" + lastModify +
                ", actionType=" + actionType +
                '}';
    }
}
