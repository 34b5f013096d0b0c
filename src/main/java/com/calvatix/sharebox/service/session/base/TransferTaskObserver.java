/*
 * Callbacks shared by all transfers: start, remote or local errors, timeout, stop, and onFinally.
 */
package com.calvatix.sharebox.service.session.base;

public interface TransferTaskObserver {
    void onStart();
    void onRemoteError(int error, String msg);
    void onLocalError(Throwable t);
    void onFinally();
    void onTimeout();

    void onStop();
}
