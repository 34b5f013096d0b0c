/*
 * Collects integer codes for task states, task types and task sources, plus predicates that sort a
 * nullable state code into idle, pending, active or running. Many constants are aliases: several
 * Integer names point at the same boxed object, such as STATE_ONE, STATE_ONE_ALIAS,
 * TASK_TYPE_DOWNLOAD and SOURCE_TYPE_DOWNLOAD_MAIN, all 1.
 */
package com.calvatix.sharebox.Constants;

public class TaskStates {
    public static final int MAX_PARALLEL = 4;
    public static final int CODE_UNKNOWN = -1;
    public static final int CODE_NONE = 0;
    public static final int CODE_OK = 1;
    public static final int CODE_FAILED = -2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final Integer STATE_ONE = 1;
    public static final Integer STATE_TWO = 2;
    public static final Integer STATE_THREE = 3;

    public static final Integer STATE_ONE_ALIAS = STATE_ONE;
    public static final Integer STATE_TWO_ALIAS = STATE_TWO;
    public static final Integer STATE_THREE_ALIAS = STATE_THREE;

    public static final Integer STATE_FOUR = 4;
    public static final Integer STATE_FIVE = 5;

    public static final int CHUNK_LIMIT = 7;
    public static final int THUMB_WIDTH = 120;
    public static final int THUMB_HEIGHT = 120;
    public static final int RETRY_LIMIT = 10;

    /**
     * Null returns false before the switch, because switching on a null Integer throws a
     * NullPointerException when it is unboxed. Codes -2, 0 and 2 return true; for example, 1 falls
     * to default and returns false.
     */
    public static boolean isIdleState(Integer state) {
        if (state == null) {
            return false;
        }
        switch (state) {
            case CODE_FAILED:
            case CODE_NONE:
            // PRIORITY_LOW (2) is used here as a state code, so changing its value changes which
            // states count as idle.
            case PRIORITY_LOW:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only codes 1 (CODE_OK) and 3 return true; null returns false.
     */
    public static boolean isPendingState(Integer state) {
        if (state == null) {
            return false;
        }
        switch (state) {
            case CODE_OK:
            case CODE_THREE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Codes 4 through 7 return true; null and every other value return false.
     */
    public static boolean isActiveState(Integer state) {
        if (state == null) {
            return false;
        }
        switch (state) {
            case CODE_FOUR:
            case CODE_FIVE:
            case CODE_SIX:
            case CODE_SEVEN:
                return true;
            default:
                return false;
        }
    }
    public static final int PRIORITY_LOW = 2;
    public static final int PRIORITY_HIGH = 2;

    /** 任务类型: 下载 / 上传 */
    public static final Integer TASK_TYPE_DOWNLOAD = STATE_ONE;
    /**
     * Download is 1 and upload is 2; TYPE_* and the bare DOWNLOAD/UPLOAD names refer to the same
     * Integer objects.
     */
    public static final Integer TASK_TYPE_UPLOAD = STATE_TWO;
    public static final Integer TYPE_DOWNLOAD = TASK_TYPE_DOWNLOAD;
    public static final Integer TYPE_UPLOAD = TASK_TYPE_UPLOAD;
    public static final Integer DOWNLOAD = TASK_TYPE_DOWNLOAD;
    public static final Integer UPLOAD = TASK_TYPE_UPLOAD;
    /** 不生成盒子文件记录的任务类型 */
    public static final Integer SKIPPED_TASK_TYPE = CODE_NONE;

    /** 任务来源: 用户下载(1)、用户上传(2)、自动备份(3)、其它下载(4)、其它上传(5) */
    public static final Integer SOURCE_TYPE_DOWNLOAD_MAIN = STATE_ONE_ALIAS;
    /**
     * Sources run from 1 to 5. SOURCE_DOWNLOAD and UPLOAD_STATE unbox the first two to plain int 1
     * and 2.
     */
    public static final Integer SOURCE_TYPE_UPLOAD_MAIN = STATE_TWO_ALIAS;
    public static final Integer SOURCE_TYPE_AUTO_BACKUP = STATE_THREE_ALIAS;
    public static final Integer SOURCE_TYPE_DOWNLOAD_OTHER = STATE_FOUR;
    public static final Integer SOURCE_TYPE_UPLOAD_OTHER = STATE_FIVE;
    public static final int SOURCE_DOWNLOAD = SOURCE_TYPE_DOWNLOAD_MAIN;
    public static final int UPLOAD_STATE = SOURCE_TYPE_UPLOAD_MAIN;

    /**
     * 传输中: 开始(2)或进行中(0)
     */
    public static boolean isTaskRunning(Integer state) {
        // The null check comes first because the comparisons below unbox state.
        if (state == null) {
            return false;
        }
        // state is unboxed here, since it is compared with an int, so the check is by value. For
        // example, Integer 2 returns true and Integer 1 returns false.
        return state == CODE_NONE || state == 2;
    }
}
