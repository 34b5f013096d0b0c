/*
 * A process-wide singleton that runs a callback once after a delay, unless it is cancelled first.
 * scheduleTimeout stores an entry under a fresh id and schedules a task on the single shared Timer
 * thread. When the task fires, it removes the entry and calls back only if the entry was still
 * there; cancelTimeout removes the entry beforehand. Callbacks run on the Timer thread and are
 * held weakly, so a callback no longer referenced elsewhere can be collected and silently skipped.
 */
package com.calvatix.sharebox.util;

import android.util.LongSparseArray;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class TimeoutHelper2 {
    private static final String TAG = "TimeoutHelper";

    private static final TimeoutHelper2 INSTANCE = new TimeoutHelper2();
    /**
     * Ids start at 1 and only grow, so a returned id is never reused.
     */
    private static final AtomicLong ID_GENERATOR = new AtomicLong(1);
    /**
     * Guarded by synchronizing on the array itself, because both callers and the Timer thread
     * touch it.
     */
    private LongSparseArray<TimeoutEntry> callbacks;
    private Timer timer;
    private TimeoutHelper2() {
        callbacks = new LongSparseArray<>();
        timer = new Timer();
    }

    public final static TimeoutHelper2 getInstance() {
        return INSTANCE;
    }

    public void cancelTimeout(long id) {
        // Unknown or already fired ids are a no-op; the TimerTask stays queued but finds no entry.
        synchronized (callbacks) {
            callbacks.remove(id);
        }
    }

    public long scheduleTimeout(long time, TimeoutCallback callback) {
        long timeoutId = ID_GENERATOR.getAndIncrement();
        TimeoutEntry entry = new TimeoutEntry(timeoutId, callback);

        // The entry is stored before the task is scheduled, so even a zero delay finds it.
        synchronized (callbacks) {
            callbacks.put(timeoutId, entry);
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimeoutEntry entry;
                // Get and remove happen under one lock, so a racing cancel either wins or finds
                // nothing, and the callback fires at most once.
                synchronized (callbacks) {
                    entry = callbacks.get(timeoutId);
                    callbacks.remove(timeoutId);
                }

                if (entry != null) {
                    TimeoutCallback callback = entry.callbackRef.get();
                    if (callback != null) {
                        callback.onTimeOut();
                    }
                }
            }
        }, time);

        return timeoutId;
    }

    public interface TimeoutCallback {
        void onTimeOut();
    }

    static public class TimeoutEntry {
        long timeoutId;
        WeakReference<TimeoutCallback> callbackRef;

        public TimeoutEntry(long timeoutId, TimeoutCallback callback) {
            this.timeoutId = timeoutId;
            callbackRef = new WeakReference<TimeoutCallback>(callback);
        }
    }
}
