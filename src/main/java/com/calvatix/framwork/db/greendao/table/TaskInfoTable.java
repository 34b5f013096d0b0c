/*
 * Holds one file transfer task as a greenDAO entity: names, local and remote paths, size, box
 * code, task type, state, timestamps, error details and checksum, plus in-memory progress counters
 * that the full constructor does not take. Once __setDaoSession binds the generated DAO, delete,
 * refresh and update go through it, and without a session those calls throw DaoException. Progress
 * moves forward only through setProgress, and getPercentage turns it into a whole percent of size.
 * Equality uses the database id when both sides have one, and otherwise matches fields with the
 * task type read through getTaskType.
 */
package com.calvatix.framwork.db.greendao.table;

import com.calvatix.framwork.db.greendao.autogen.DaoSession;
import com.calvatix.framwork.db.greendao.autogen.TaskInfoTableDao;
import com.calvatix.sharebox.Constants.TaskStates;

import java.io.Serializable;
import java.util.Objects;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class TaskInfoTable implements Serializable {

    /**
     * Fixed version for Java serialization. The session and DAO fields below are transient, so a
     * deserialized copy starts detached, and delete, refresh and update throw until
     * __setDaoSession is called on it again.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient TaskInfoTableDao myDao;

    /**
     * A null id makes equals and hashCode fall back to comparing name, paths, box code and task
     * type.
     */
    private Long id;
    private String name;
    private String fileType;
    private String localPath;
    private String remotePath;
    private String remoteDeviceDisplayName;
    private Long size;
    private String boxCode;
    private Integer taskType;
    private Integer state;
    private Long createDate;
    private Long finishDate;
    private String uuid;
    /**
     * 来源类型
     */
    private Integer sourceType;
    /**
     * 文件下载的临时名字
     */
    private String tempName;
    private Integer error_code;
    private String error_msg;
    private String fileMd5;
    private Long modifyTime;
    private Long extTime;
    /**
     * 用于计算上传后的ext时间戳是自动生成的还是给定的
     */
    private Long remoteUploadModify;
    /**
     * 上次本地最后修改
     */
    private Long localLastModify;
    /**
     * 上次本地的ext时间
     */
    private Long localExtTime;
    private Integer priority;
    /**
     * These three fields are not set by the full constructor and are not printed by toString;
     * setProgress stamps curr_finish_date.
     */
    private Long last_progress;
    private Long curr_finish_date;
    private Long last_finish_date;
    private Integer op_id = null;
    /**
     * Starts at zero so that the first setProgress call compares against a number; a positive
     * value is then accepted.
     */
    private Long progress = 0L;
    /**
     * Defaults to 1, and getMkdirs also reports 1 when the constructor or setMkdirs stored null.
     */
    private Integer mkdirs = 1;

    /**
     * Progress, op_id, last_progress, curr_finish_date and last_finish_date keep their field
     * defaults here, and mkdirs may be passed as null.
     */
    public TaskInfoTable(Long id, String name, String fileType, String localPath,
                         String remotePath, Long size, String boxCode, Integer taskType,
                         Integer state, Long createDate, Long finishDate, String uuid,
                         Integer sourceType, String tempName, Integer error_code,
                         String error_msg, String fileMd5, Long modifyTime, Long extTime,
                         Long remoteUploadModify, Long localLastModify, Long localExtTime,
                         Integer priority, String remoteDeviceDisplayName, Integer mkdirs) {
        this.id = id;
        this.name = name;
        this.fileType = fileType;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.size = size;
        this.boxCode = boxCode;
        this.taskType = taskType;
        this.state = state;
        this.createDate = createDate;
        this.finishDate = finishDate;
        this.uuid = uuid;
        this.sourceType = sourceType;
        this.tempName = tempName;
        this.error_code = error_code;
        this.error_msg = error_msg;
        this.fileMd5 = fileMd5;
        this.modifyTime = modifyTime;
        this.extTime = extTime;
        this.remoteUploadModify = remoteUploadModify;
        this.localLastModify = localLastModify;
        this.localExtTime = localExtTime;
        this.priority = priority;
        this.remoteDeviceDisplayName = remoteDeviceDisplayName;
        this.mkdirs = mkdirs;
    }

    public TaskInfoTable() {
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, which detaches the entity.
        myDao = daoSession != null ? daoSession.getTaskInfoTableDao() : null;
    }

    /**
     * Resets the per-run transfer data: setProgress(null) forces progress to 0, bypassing the rule
     * that progress never decreases. curr_finish_date is left as it was.
     */
    public void clearData() {
        setUuid(null);
        setProgress(null);
        setFinishDate(null);
        this.last_progress = null;
        this.last_finish_date = null;
        op_id = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao stays null until __setDaoSession receives a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskInfoTable that = (TaskInfoTable) o;
        // Two saved rows are equal exactly when their ids match, whatever their other fields hold.
        if (id != null && that.id != null) {
            return id.equals(that.id);
        }

        // Uses getTaskType rather than the field, so STATE_THREE on one side matches STATE_TWO on
        // the other.
        boolean isEten = Objects.equals(name, that.name) &&
                Objects.equals(localPath, that.localPath) &&
                Objects.equals(remotePath, that.remotePath) &&
                Objects.equals(boxCode, that.boxCode) &&
                Objects.equals(getTaskType(), that.getTaskType());
        if (!isEten) return false;

        // Source type and priority only decide the result when both sides have a value; a null on
        // either side skips the check. getSourceType may also store a derived value on either
        // object.
        if (getSourceType() != null && that.getSourceType() != null) {
            if (!getSourceType().equals(that.getSourceType())) {
                return false;
            }
        }

        if (priority != null && that.priority != null) {
            if (!priority.equals(that.priority)) return false;
        }

        // Both checksums null counts as a match; exactly one null counts as a mismatch.
        if (fileMd5 == null && that.fileMd5 == null) return true;
        if (fileMd5 != null && that.fileMd5 != null) {
            return fileMd5.equals(that.fileMd5);
        }

        return false;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public Integer getError_code() {
        return this.error_code;
    }

    public String getError_msg() {
        return this.error_msg;
    }

    /**
     * Returns a primitive long, so extTime must be set before this is called, because unboxing
     * null throws NullPointerException. The same holds for getLocalExtTime, getLocalLastModify,
     * getModifyTime and getRemoteUploadModify.
     */
    public long getExtTime() {
        return this.extTime;
    }

    public String getFileMd5() {
        return this.fileMd5;
    }

    public String getFileType() {
        return fileType;
    }

    public Long getFinishDate() {
        return finishDate;
    }

    public Long getId() {
        return this.id;
    }

    public long getLocalExtTime() {
        return this.localExtTime;
    }

    public long getLocalLastModify() {
        return this.localLastModify;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Integer getMkdirs() {
        return mkdirs == null ? 1 : mkdirs;
    }

    public long getModifyTime() {
        return this.modifyTime;
    }

    public String getName() {
        return name;
    }

    public Integer getOp_id() {
        return this.op_id;
    }

    public int getPercentage() {
        // Returns 0 when size is null or 0, which avoids division by zero.
        if (size == null || 0L == size) {
            return 0;
        }

        if (progress == null) {
            // Writes 0 back into the field, so the call can change the object.
            progress = 0L;
        }

        // Integer division truncates: progress 512 with size 2048 gives 51200 / 2048 = 25, and
        // progress 1 with size 3 gives 33.
        return (int) (progress * 100 / size);
    }

    public Integer getPriority() {
        return this.priority;
    }

    public Long getProgress() {
        return progress;
    }

    public String getRemoteDeviceDisplayName() {
        return remoteDeviceDisplayName;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public long getRemoteUploadModify() {
        return this.remoteUploadModify;
    }

    public Long getSize() {
        return size;
    }

    public Integer getSourceType() {
        // derive the source type from the task type when none is set
        if (sourceType == null || sourceType == 0) {
            if (TaskStates.STATE_TWO.equals(taskType)) {
                sourceType = TaskStates.STATE_TWO_ALIAS;
            } else if (TaskStates.STATE_ONE.equals(taskType)) {
                sourceType = TaskStates.STATE_ONE_ALIAS;
            } else if (TaskStates.STATE_THREE.equals(taskType)) {
                sourceType = TaskStates.STATE_THREE_ALIAS;
            }
        }
        return sourceType;
    }

    public Integer getState() {
        return state;
    }

    /**
     * Reports STATE_THREE as STATE_TWO. The field keeps the raw value, which toString and
     * getSourceType use.
     */
    public Integer getTaskType() {
        if (TaskStates.STATE_THREE.equals(taskType)) {
            return TaskStates.STATE_TWO;
        }
        return taskType;
    }

    public String getTempName() {
        return tempName;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Based on getTaskType like equals, so STATE_THREE and STATE_TWO tasks without ids hash
        // the same.
        return id != null ? id.hashCode() : Objects.hash(name, localPath, remotePath, boxCode, getTaskType());
    }

    public String printProgressInfo() {
        // Calls getPercentage, which can replace a null progress with 0.
        return getId() + "-" + getOp_id() + "-[" + "state=" + state + ":" + "current=" + progress + ":total=" + size + ":percentage=" + getPercentage();
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Assigns directly, so unlike setProgress it can lower progress, and it leaves
     * curr_finish_date untouched.
     */
    public void resetProgress() {
        this.progress = 0L;
        this.last_finish_date = null;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public void setError_code(Integer error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * The primitive overloads take only numbers. A null argument resolves to the Long overloads
     * near the end of the class, which store it.
     */
    public void setExtTime(long extTime) {
        this.extTime = extTime;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFinishDate(Long finishDate) {
        this.finishDate = finishDate;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public void setLast_finish_date(Long last_finish_date) {
        this.last_finish_date = last_finish_date;
    }

    public void setLast_progress(Long last_progress) {
        this.last_progress = last_progress;
    }

    public void setLocalExtTime(long localExtTime) {
        this.localExtTime = localExtTime;
    }

    public void setLocalLastModify(long localLastModify) {
        this.localLastModify = localLastModify;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMkdirs(Integer mkdirs) {
        this.mkdirs = mkdirs;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOp_id(Integer op_id) {
        this.op_id = op_id;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setProgress(Long progress) {
        // Null resets progress to 0 without updating curr_finish_date, so this is the only path in
        // setProgress that can lower the value.
        if (progress == null) {
            this.progress = 0L;
            return;
        }
        // progress never goes backwards
        if (progress < this.progress) {
            return;
        }
        this.progress = progress;
        this.curr_finish_date = System.currentTimeMillis();
    }

    public void setRemoteDeviceDisplayName(String remoteDeviceDisplayName) {
        this.remoteDeviceDisplayName = remoteDeviceDisplayName;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setRemoteUploadModify(long remoteUploadModify) {
        this.remoteUploadModify = remoteUploadModify;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "TaskInfoTable{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", fileType='" + fileType + '\'' +
                ", localPath='" + localPath + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", remoteDeviceDisplayName='" + remoteDeviceDisplayName + '\'' +
                ", size=" + size +
                ", boxCode='" + boxCode + '\'' +
                ", taskType=" + taskType +
                ", state=" + state +
                ", createDate=" + createDate +
                ", finishDate=" + finishDate +
                ", uuid='" + uuid + '\'' +
                ", sourceType=" + sourceType +
                ", tempName='" + tempName + '\'' +
                ", error_code=" + error_code +
                ", error_msg='" + error_msg + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", modifyTime=" + modifyTime +
                ", extTime=" + extTime +
                ", remoteUploadModify=" + remoteUploadModify +
                ", localLastModify=" + localLastModify +
                ", localExtTime=" + localExtTime +
                ", priority=" + priority +
                ", op_id=" + op_id +
                ", mkdirs=" + mkdirs +
                '}';
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Accepts null, which the primitive overload cannot. A later getExtTime then fails on
     * unboxing.
     */
    public void setExtTime(Long extTime) {
        this.extTime = extTime;
    }

    public void setLocalExtTime(Long localExtTime) {
        this.localExtTime = localExtTime;
    }

    public void setLocalLastModify(Long localLastModify) {
        this.localLastModify = localLastModify;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setRemoteUploadModify(Long remoteUploadModify) {
        this.remoteUploadModify = remoteUploadModify;
    }
}
