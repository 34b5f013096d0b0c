/*
 * Upload callbacks that add the sent size, the offset acked by the remote side, pre-finish, and
 * finish with a target string.
 */
package com.calvatix.sharebox.service.session.base;

public interface UploadTaskObserver extends TransferTaskObserver {
    void onSend(long size);
    void onRemoteRecvAck(long offset);
    void onPreFinish();
    void onFinished(String target);
}
