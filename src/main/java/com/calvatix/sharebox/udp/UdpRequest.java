/*
 * Tracks one pending UDP request: scheduleTimeout arms a TimeoutHelper2 timer when timeoutMillis
 * is positive, and complete cancels that timer before reporting the reply. Either path calls the
 * listener's result method and then onFinally.
 */
package com.calvatix.sharebox.udp;

import com.calvatix.sharebox.util.TimeoutHelper2;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UdpRequest {

    private long transactionId;
    private JSONObject message;
    private long timerId = 0;
    private long timeoutMillis = -1;
    /**
     * Held weakly, so if the listener has been collected, neither path calls back.
     */
    private WeakReference<RequestListener> listenerRef = null;

    public UdpRequest(long tid, JSONObject message, RequestListener listener, long timeoutMillis) {
        this.transactionId = tid;
        this.message = message;
        this.listenerRef = new WeakReference<>(listener);
        this.timeoutMillis = timeoutMillis;
    }

    private void onTimerFired() {
        onTimeout();
    }

    public void cancelTimer() {
        TimeoutHelper2.getInstance().cancelTimeout(timerId);
    }

    public void complete(JSONObject result) {
        cancelTimer();

        RequestListener listener = listenerRef.get();
        if (listener != null) {
            listener.onResponse(result);
            listener.onFinally();
        }
    }

    public void onTimeout() {
        RequestListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTimeout();
            listener.onFinally();
        }
    }

    public void scheduleTimeout() {
        // Zero or negative means no timer, so only a reply can finish the request.
        if (timeoutMillis > 0) {
            timerId = TimeoutHelper2.getInstance().scheduleTimeout(timeoutMillis, this::onTimerFired);
        }
    }
}
