/*
 * Base class for HTTP transfer tasks that holds the state codes and the fields each task carries:
 * transfer id, state, size, priority and extra info. Each construction draws a transferId from a
 * counter shared by every subclass. Subclasses write state as they progress and callers read it
 * through getState().
 */
package com.calvatix.sharebox.service.session.impl2;

import com.calvatix.sharebox.service.session.TaskExtraInfo;
import com.calvatix.sharebox.service.session.base.IBaseTransferTask;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class HttpTransferTask implements IBaseTransferTask, Runnable {
    /**
     * Shared by upload and download tasks alike, so their transfer ids come from one sequence
     * starting at 0.
     */
    protected static final AtomicInteger BASE_TRANSFER_ID = new AtomicInteger(0);
    public static final int STATE_WAITING = 0;//等待
    public static final int STATE_RUNNING = 1;//正在运行
    public static final int STATE_FINISHED = 2;//完成
    public static final int STATE_STOPPING = 3;//停止中
    public static final int STATE_STOPPED = 4;//停止了
    /**
     * The only negative state; the others count up from 0.
     */
    public static final int STATE_ERROR = -1;//发生错误
    public static final int STATE_TIMEOUT = 5;//超时

    public static final int ERROR_IO = 2;
    public static final int ERROR_SERVICE_ERROR = 3;

    int transferId = -1;//序号，唯一
    protected int state;
    /**
     * For downloads this holds the existing temp-file length used as the resume offset, and
     * setSize overwrites it if called before the request is built.
     */
    long size;
    /*
        优先级
     */
    int priority;

    protected TaskExtraInfo extraInfo;//额外的信息，一些业务信息

    public HttpTransferTask() {
        transferId = BASE_TRANSFER_ID.getAndIncrement();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setExtraInfo(TaskExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }
}
