package com.calvatix.sharebox.Constants;

/**
 * 收集码/分享码传输任务的状态: 0 进行中, 1 开始, 2 已开始, 3 等待, 4 暂停, 5 出错, 6 完成,
 * 7 删除, -2 即将完成
 */
public class TaskConfig {

    public static final Integer DOWNLOAD_TASK_TYPE = TaskStates.SOURCE_DOWNLOAD;

    /** 已结束: 完成或删除 */
    public static boolean isFinished(int state) {
        return state == 6 || state == 7;
    }

    /** 正在传输 */
    public static boolean isRunning(int state) {
        return state == 0 || state == 2 || state == -2;
    }

    public static boolean isActiveState(int state) {
        return isRunning(state);
    }

    public static boolean isInProgress(int state) {
        return isRunning(state);
    }
}
