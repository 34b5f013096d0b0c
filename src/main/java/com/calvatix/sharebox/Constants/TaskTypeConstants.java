/*
 * Re-exposes TaskStates codes for the upload and auto-backup task types.
 */
package com.calvatix.sharebox.Constants;

/**
 * 传输任务类型
 */
public class TaskTypeConstants {
    public static final Integer UPLOAD = TaskStates.TASK_TYPE_UPLOAD;
    public static final Integer BACKUP_UPLOAD = TaskStates.SOURCE_TYPE_AUTO_BACKUP;
}
