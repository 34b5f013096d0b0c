package com.calvatix.sharebox.protocol.message;

/**
 * Callback of one request sent to the box.
 */
public interface RequestCallback<T> {
    void onStart();

    void onResult(ResponseDesc desc, T result);
}
