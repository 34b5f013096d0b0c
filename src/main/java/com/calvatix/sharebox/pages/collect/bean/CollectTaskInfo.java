/*
 * In-memory state of one file uploaded under a collect code: file identity, remote target,
 * transfer state, error and the transfer id. Progress updates feed setProgress, which keeps
 * progress from moving back and derives a bytes-per-second speed at most about once a second.
 * getPercentage and getSpeed turn that into display values. Two tasks are the same when code,
 * name, MD5 and local path match, and sorting puts the newest lastModify first.
 */
package com.calvatix.sharebox.pages.collect.bean;

import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.Serializable;
import java.util.Objects;

/**
 * 收集码上传任务（只在内存中）
 */
public class CollectTaskInfo implements Serializable, Comparable<CollectTaskInfo> {

    private static final long serialVersionUID = 1L;

    private CollectCodeEntity collectCodeEntity;

    private String name;

    private String fileType;

    /**
     * 本地文件完整路径
     */
    private String localPath;

    /**
     * 文件在盒子上的路径
     */
    private String remotePath;

    private String md5;

    private long size;

    private long lastModify;

    /**
     * Stored as 1 or 0 by setIsDir.
     */
    private int isDir;

    /**
     * -2 待完成，-1 未上传，0 上传中，1、2 开始，3 等待，4 暂停，5 失败，6 完成
     */
    private int state = -1;

    /**
     * 创建时间，也是界面观察者的key
     */
    private Long createDate;

    private Integer error_code;

    private String error_msg;

    /**
     * 传输任务id
     */
    private Integer op_id;

    /**
     * progress, last_progress and last_progress_time are written only by setProgress; the last two
     * are the sample the next speed is measured from.
     */
    private long progress = 0L;

    private long last_progress = 0L;

    private long last_progress_time = 0L;

    /**
     * 上传速度 byte/s
     */
    private long speed = 0L;

    /**
     * progress不会回退；每隔一秒以上按增量计算一次速度
     */
    public void setProgress(long progress) {
        // A lower value is dropped whole, so neither progress nor the speed sample changes.
        if (progress < this.progress) {
            return;
        }
        this.progress = progress;
        long now = System.currentTimeMillis();
        // The first update only records a baseline, so speed stays 0 until a later update at least
        // 1000 ms on.
        if (last_progress_time == 0L) {
            last_progress_time = now;
            last_progress = progress;
        } else if (now - last_progress_time >= 1000) {
            // Example: from 1,000,000 to 3,500,000 bytes over 2,500 ms gives 2,500,000 * 1000 /
            // 2500 = 1,000,000 bytes/s. Updates under a second apart keep the old speed and the
            // old sample.
            speed = (progress - last_progress) * 1000 / (now - last_progress_time);
            last_progress_time = now;
            last_progress = progress;
        }
    }

    public int getPercentage() {
        // Guards the division; an unknown or zero size reads as 0%.
        if (size <= 0) {
            return 0;
        }
        // Integer division truncates, e.g. 999 of 1000 bytes gives 99.
        return (int) (progress * 100 / size);
    }

    public String getSpeed() {
        return UnitUtil.formatFileSize(speed) + "/s";
    }

    public CollectCodeEntity getCollectCodeEntity() {
        return collectCodeEntity;
    }

    public void setCollectCodeEntity(CollectCodeEntity collectCodeEntity) {
        this.collectCodeEntity = collectCodeEntity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    /**
     * 1 为目录
     */
    public int getIsDir() {
        return isDir;
    }

    public void setIsDir(boolean isDir) {
        this.isDir = isDir ? 1 : 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Integer getError_code() {
        return error_code;
    }

    public void setError_code(Integer error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public Integer getOp_id() {
        return op_id;
    }

    public void setOp_id(Integer op_id) {
        this.op_id = op_id;
    }

    /**
     * 同一个收集码下的同一个文件（名称、MD5、本地路径）视为同一任务
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectTaskInfo that = (CollectTaskInfo) o;
        // A task without an entity counts as having a null code, so two such tasks can still be
        // equal.
        String code = collectCodeEntity == null ? null : collectCodeEntity.getCollectCode();
        String thatCode = that.collectCodeEntity == null ? null : that.collectCodeEntity.getCollectCode();
        return Objects.equals(code, thatCode) && Objects.equals(name, that.name)
                && Objects.equals(md5, that.md5) && Objects.equals(localPath, that.localPath);
    }

    /** Newest file first. */
    @Override
    public int compareTo(CollectTaskInfo o) {
        // Reversed operands give descending order; equal lastModify values compare as 0 even for
        // unequal tasks.
        return Long.compare(o.getLastModify(), getLastModify());
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields equals compares, so equal tasks always hash alike; tasks
        // differing only by collect code share a hash.
        return Objects.hash(name, md5, localPath);
    }

    @Override
    public String toString() {
        return "CollectTaskInfo{name=" + name + ", localPath=" + localPath + ", size=" + size + ", state=" + state
                + ", progress=" + progress + ", op_id=" + op_id + ", createDate=" + createDate + "}";
    }
}
