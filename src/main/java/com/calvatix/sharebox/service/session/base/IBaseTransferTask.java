/*
 * Control contract for a transfer task: start, stop, query its state, and set size, priority, peer
 * magic, offset and extra info.
 */
package com.calvatix.sharebox.service.session.base;

import com.calvatix.sharebox.service.session.TaskExtraInfo;

public interface IBaseTransferTask {
    void start();
    void stop();
    int getState();
    void setSize(long size);
    void setPriority(int priority);
    void setPeerMagic(int peerMagic);
    void setOffset(long offset);
    void setExtraInfo(TaskExtraInfo taskExtraInfo);
}
