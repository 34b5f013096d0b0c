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

    public static boolean isIdleState(Integer state) {
        if (state == null) {
            return false;
        }
        switch (state) {
            case CODE_FAILED:
            case CODE_NONE:
            case PRIORITY_LOW:
                return true;
            default:
                return false;
        }
    }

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
}
