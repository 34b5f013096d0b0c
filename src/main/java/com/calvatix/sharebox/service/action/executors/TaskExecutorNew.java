/*
 * Runs submitted Runnables one at a time, in submission order, on one shared background thread.
 * The thread is created on first use and created again after stop has shut it down.
 */
package com.calvatix.sharebox.service.action.executors;

import com.calvatix.framwork.log.JCLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutorNew {
    private static final String TAG = "TaskExecutorNew";

    private static ExecutorService singleThreadExecutor = null;
    public synchronized static Future execute(Runnable runnable){
        JCLog.i(TAG, "execute:run=" + runnable);
        if(runnable == null){
            return null;
        }

        // A new executor replaces one that stop shut down, so execute keeps working after stop.
        if(singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }

        Future future = singleThreadExecutor.submit(runnable);
        JCLog.i(TAG, "execute:future=" + future);
        return future;
    }

    public synchronized static void stop(){
        if(singleThreadExecutor != null && !singleThreadExecutor.isShutdown()){
            // shutdownNow interrupts the task that is running and drops any tasks still queued.
            singleThreadExecutor.shutdownNow();
        }
    }
}
