/*
 * Runs tasks after a delay in seconds on one shared daemon thread and lets callers cancel them by
 * the id that timeout returns. Pending futures sit in a concurrent map keyed by id. Each task
 * removes its own entry when it fires, and cancel removes the entry and cancels without
 * interrupting a running task.
 */
package com.calvatix.framwork.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 超时任务：timeout 在给定秒数后执行任务并返回任务号，cancel 用任务号取消未执行的任务。
 */
public class TimeoutHelper {

    private static final TimeoutHelper INSTANCE = new TimeoutHelper();

    /**
     * A daemon thread, so pending timeouts don't keep the process alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "TimeoutHelper");
        t.setDaemon(true);
        return t;
    });
    private final Map<Long, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    public static TimeoutHelper getInstance() {
        return INSTANCE;
    }

    private TimeoutHelper() {
    }

    public long timeout(long seconds, Runnable task) {
        final long id = nextId.getAndIncrement();
        tasks.put(id, scheduler.schedule(() -> {
            tasks.remove(id);
            task.run();
        }, seconds, TimeUnit.SECONDS));
        return id;
    }

    public void cancel(long id) {
        ScheduledFuture<?> future = tasks.remove(id);
        if (future != null) {
            future.cancel(false);
        }
    }
}
