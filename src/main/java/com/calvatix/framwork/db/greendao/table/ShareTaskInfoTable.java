/*
 * Tracks one file downloaded through a share code. The stored columns describe the file, the
 * target folder and the task state, while op_id, progress and the speed fields live only in memory
 * and are not constructor arguments. setShareInfo fills the file columns from a ShareFileEntity.
 * setProgress moves progress forward and recomputes a bytes-per-second speed at most once a
 * second. clearData resets those transfer fields so progress can start again from 0. compareTo
 * puts tasks not in state -1 or 6 ahead of those that are, then orders each group by name.
 */
package com.calvatix.framwork.db.greendao.table;

import com.calvatix.framwork.bean.ShareFileEntity;
import com.calvatix.sharebox.util.FileTypes;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.Serializable;

/**
 * 分享码下载任务表
 */
public class ShareTaskInfoTable implements Serializable, Comparable<ShareTaskInfoTable> {

    /**
     * Fixed at 1, so Java serialization does not derive a version from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private String boxCode;

    private String shareCode;

    private String name;

    private String md5;

    private String fileType;

    private String icon;

    /**
     * Directory flag as an int, copied from ShareFileEntity.getDir.
     */
    private int isDir;

    /**
     * Total bytes. getPercentage divides by it and returns 0 when it is 0 or negative.
     */
    private long size;

    /**
     * 分享文件在盒子上的路径
     */
    private String remotePath;

    /**
     * 本地存储目录，以/结尾
     */
    private String localPath;

    /**
     * 文件下载的临时名字
     */
    private String tempName;

    private long lastModify;

    private long exifTime;

    /**
     * -1 未下载，0 下载中，1、2 开始，3 等待，4 暂停，5 失败，6 完成
     */
    private int state;

    private long createDate;

    private long finishDate;

    /**
     * Integer rather than int, so a task with no error code can hold null.
     */
    private Integer error_code;

    private String error_msg;

    /**
     * 传输任务id，只在内存中
     */
    private Integer op_id = null;

    /**
     * Bytes received so far. setProgress never lets it drop; only clearData sets it back to 0.
     */
    private long progress = 0L;

    /**
     * last_progress and last_progress_time mark the last speed sample; a time of 0 means no sample
     * has been taken yet.
     */
    private long last_progress = 0L;

    private long last_progress_time = 0L;

    /**
     * 下载速度 byte/s
     */
    private long speed = 0L;

    /*************** Entity Method*******************/
    public void setShareInfo(ShareFileEntity info) {
        // Copies the file details from the share entry. boxCode, shareCode, localPath, tempName
        // and state are left as they were.
        this.name = info.getName();
        this.md5 = info.getMd5();
        this.icon = info.getIcon();
        this.remotePath = info.getPath();
        this.size = info.getLength();
        this.exifTime = info.getExifTime();
        this.lastModify = info.getLastModify();
        this.isDir = info.getDir();
        // fileType is worked out from the name through FileTypes, not read from the entity.
        this.fileType = FileTypes.getFileType(info.getName());
    }

    /**
     * finishDate is reset along with the transfer fields, while state and the error fields are
     * kept and need their own setters.
     */
    public void clearData() {
        this.progress = 0L;
        this.last_progress = 0L;
        this.last_progress_time = 0L;
        this.speed = 0L;
        this.finishDate = 0L;
        this.op_id = null;
    }

    /**
     * progress不会回退；每隔一秒以上按增量计算一次速度
     */
    public void setProgress(long progress) {
        // A smaller value is ignored, so a late report cannot move progress back. An equal value
        // still passes and may trigger a speed sample.
        if (progress < this.progress) {
            return;
        }
        this.progress = progress;
        long now = System.currentTimeMillis();
        // The first report after creation or clearData only records a starting point, so speed
        // keeps its old value, which is 0 after clearData.
        if (last_progress_time == 0L) {
            last_progress_time = now;
            last_progress = progress;
        } else if (now - last_progress_time >= 1000) {
            // Bytes gained since the last sample, scaled to one second. Example: 1,000,000 bytes
            // at the last sample and 2,500,000 bytes 1500 ms later give 1,500,000 * 1000 / 1500 =
            // 1,000,000 bytes per second.
            speed = (progress - last_progress) * 1000 / (now - last_progress_time);
            last_progress_time = now;
            last_progress = progress;
        }
    }

    public long getProgress() {
        return progress;
    }

    public int getPercentage() {
        if (size <= 0) {
            return 0;
        }
        // Long division truncates before the int cast: 512 of 1024 bytes gives 50, and 1023 of
        // 1024 gives 99. Progress above size gives more than 100.
        return (int) (progress * 100 / size);
    }

    public String getSpeed() {
        // Formats the raw bytes-per-second value with UnitUtil and appends /s. speed stays 0 until
        // two samples at least a second apart have been taken.
        return UnitUtil.formatFileSize(speed) + "/s";
    }

    public Integer getOp_id() {
        return this.op_id;
    }

    public void setOp_id(Integer op_id) {
        this.op_id = op_id;
    }

    /**
     * 未完成的任务在前，已完成(-1、6)的在后；同组按名称
     */
    @Override
    public int compareTo(ShareTaskInfoTable o) {
        // Example: a task in state 4 named b sorts before one in state 6 named a, since only the
        // second counts as finished.
        boolean finished = state == -1 || state == 6;
        boolean otherFinished = o.state == -1 || o.state == 6;
        if (finished != otherFinished) {
            return finished ? 1 : -1;
        }
        // A null name compares as the empty string, so it sorts ahead of every named task in its
        // group. String.compareTo is case-sensitive, so B sorts before a.
        String n1 = name == null ? "" : name;
        String n2 = o.name == null ? "" : o.name;
        return n1.compareTo(n2);
    }

    /**
     * Restores the stored columns only; op_id, progress and the speed fields keep their initial
     * null and 0.
     */
    public ShareTaskInfoTable(Long id, String boxCode, String shareCode, String name, String md5, String fileType, String icon, int isDir, long size, String remotePath, String localPath, String tempName, long lastModify, long exifTime, int state, long createDate, long finishDate, Integer error_code, String error_msg) {
        this.id = id;
        this.boxCode = boxCode;
        this.shareCode = shareCode;
        this.name = name;
        this.md5 = md5;
        this.fileType = fileType;
        this.icon = icon;
        this.isDir = isDir;
        this.size = size;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.tempName = tempName;
        this.lastModify = lastModify;
        this.exifTime = exifTime;
        this.state = state;
        this.createDate = createDate;
        this.finishDate = finishDate;
        this.error_code = error_code;
        this.error_msg = error_msg;
    }

    public ShareTaskInfoTable() {
        // A new task starts in state -1, which compareTo groups with the finished tasks.
        this.state = -1;
    }

    /*************************Auto Method**********************************/
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBoxCode() {
        return this.boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public String getShareCode() {
        return this.shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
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

    public String getFileType() {
        return this.fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsDir() {
        return this.isDir;
    }

    public void setIsDir(int isDir) {
        this.isDir = isDir;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTempName() {
        return this.tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public long getLastModify() {
        return this.lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getExifTime() {
        return this.exifTime;
    }

    public void setExifTime(long exifTime) {
        this.exifTime = exifTime;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getFinishDate() {
        return this.finishDate;
    }

    public void setFinishDate(long finishDate) {
        this.finishDate = finishDate;
    }

    public Integer getError_code() {
        return this.error_code;
    }

    public void setError_code(Integer error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return this.error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    @Override
    public String toString() {
        // Includes op_id and progress, but not speed or the sampling fields.
        return "ShareTaskInfoTable{" +
                "id=" + id +
                ", boxCode='" + boxCode + '\'' +
                ", shareCode='" + shareCode + '\'' +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", fileType='" + fileType + '\'' +
                ", icon='" + icon + '\'' +
                ", isDir=" + isDir +
                ", size=" + size +
                ", remotePath='" + remotePath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", tempName='" + tempName + '\'' +
                ", lastModify=" + lastModify +
                ", exifTime=" + exifTime +
                ", state=" + state +
                ", createDate=" + createDate +
                ", finishDate=" + finishDate +
                ", error_code=" + error_code +
                ", error_msg='" + error_msg + '\'' +
                ", op_id=" + op_id +
                ", progress=" + progress +
                '}';
    }
}
