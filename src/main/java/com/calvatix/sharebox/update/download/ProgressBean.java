/*
 * Carries one progress sample, the bytes read so far and the expected total, from
 * ProgressResponseBody to RxBus subscribers.
 */
package com.calvatix.sharebox.update.download;

public class ProgressBean {
    public ProgressBean(long total, long progress) {
        this.total = total;
        this.progress = progress;
    }
    long total;
    long progress;

    public long getProgress() {
        return progress;
    }
    public long getTotal() {
        return total;
    }
}
