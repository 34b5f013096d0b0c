/*
 * Thread pool that works as a plain ThreadPoolExecutor but logs at three lifecycle hooks: before
 * each task on the worker thread that will run it, after each task, and once when the pool has
 * fully terminated.
 */
package com.calvatix.sharebox.executor;

import com.calvatix.framwork.log.JCLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoggingThreadPool extends ThreadPoolExecutor {

    private static final String TAG = "MyThreadPool";

    public LoggingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        JCLog.i(TAG, "afterExecute: 任务执行结束！");
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // The queue size is read as this task starts, so this task is no longer counted in the
        // queue.
        JCLog.i(TAG, "beforeExecute: 开始执行任务！ ==" + "QueueSize=" + getQueue().size() + " ActiveCount=" + getActiveCount() + " CorePoolSize=" + getCorePoolSize());
    }

    @Override
    protected void terminated() {
        super.terminated();
        JCLog.i(TAG, "terminated: 线程池关闭！");
    }
}
