/*
 * Download callbacks that add reports of received offset and size and a finish signal.
 */
package com.calvatix.sharebox.service.session.base;

public interface DownloadTaskObserver extends TransferTaskObserver {
    void onReceived(long offset, long size);
    void onFinished();
}
