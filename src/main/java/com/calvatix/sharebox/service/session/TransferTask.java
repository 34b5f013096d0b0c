/*
 * Integer constants for transfer task states, from STATE_ERROR at -1 to STATE_PREFINISH at 6, plus
 * an error code whose value 2 also appears among the states.
 */
package com.calvatix.sharebox.service.session;

public class TransferTask {
    //status
    public static final int STATE_ERROR = -1;
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_STOPPING = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_TIMEOUT = 5;
    public static final int STATE_PREFINISH = 6;

    // ---- error code ----
    public static final int ERR_IOERROR = 2;
}
