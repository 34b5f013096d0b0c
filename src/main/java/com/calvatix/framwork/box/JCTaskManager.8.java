package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import java.util.concurrent.atomic.AtomicBoolean;

public class JCTaskManager {

    private static TaskInfoTable mTaskInfo = null;
    /**传输任务处理子线程*/
    private static HandlerThread mTaskHandlerThread = null;

    private final Resources resources = MyApplication.getInstance().getResources();


    /**
     * 文件下载任务观察者.
     */
    class MyDownloadTaskObserver implements DownloadTaskObserver {

        private AtomicBoolean isRetry = new AtomicBoolean(false);
        private int retryCount = 0;
        private long retryTime = 0;

        private TaskInfoTable bean;
        private Handler downloadHandler;
        private Handler retryHandler;

        /**
         * This re-sends the current progress once a second while the state stays 0. Every callback
         * removes it first, and onReceived re-posts it 1 second later, so it only fires after a
         * second with no new data.
         */
        private Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                JCLog.e("JCTaskManager", "downloadRunnable run()");
                if (bean != null && 0 == bean.getState()) {

                    bean.setProgress(bean.getProgress());
                    JCTaskManager.this.notifyTaskItemContentModify(bean);
                    if (downloadHandler != null) {
                        JCLog.e("JCTaskManager", "downloadHandler.postDelayed");
                        downloadHandler.postDelayed(this, 1000L);
                    }
                }
            }
        };
        private final Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {

                JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，开始重试");
                // A retry needs transfer session state 2 and a connected network. Otherwise no
                // retry is attempted.
                if (2 == AliceManager.getTransferSessionState() && DeviceUtil2.isNetworkConnected()) {
                    // At most 3 retries are made in a row. onReceived resets the count, so only
                    // consecutive failures without progress use up the limit.
                    if (retryCount < 3) {
                        retryCount++;
                        retryTime = System.currentTimeMillis();
                        JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，第" + retryCount + "次重试，" + DateUtil.formatSecond(retryTime));
                        isRetry.set(false);
                        tryStartNewTask();
                    } else {
                        // The count is reset before pausing, so a task resumed later gets 3 fresh
                        // retries.
                        retryCount = 0;
                        JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，重试失败，暂停任务。" + DateUtil.formatSecond(retryTime));
                        isRetry.set(false);
                        JCTaskManager.this.pauseTask(bean);
                    }
                } else {
                    JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，当前状态不允许重试，");
                    if (null != bean) {
                        // State 3 with no error is set only when isActiveState is false. It is the
                        // same state onStop ignores, so a later stop does not start another retry.
                        if (!TaskStates.isActiveState(bean.getState())) {
                            bean.setState(3);
                            bean.setError_code(null);

                            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);

                            JCTaskManager.this.notifyTaskItemContentModify(bean);
                        }
                        JCTaskManager.this.mTaskInfo = null;
                    }
                    isRetry.set(false);
                }
            }
        };

        @SuppressLint("CheckResult")
        MyDownloadTaskObserver(TaskInfoTable bean) {

            this.bean = bean;
            // mTaskHandlerThread must already be set and started. Both handlers share its looper,
            // so the two runnables never run at the same time.
            downloadHandler = new Handler(JCTaskManager.mTaskHandlerThread.getLooper());
            retryHandler = new Handler(JCTaskManager.mTaskHandlerThread.getLooper());
        }

        public TaskInfoTable getTaskInfoTable() {
            return bean;
        }

        @Override
        public void onFinally() {
            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onFinally=");
            if (null != downloadHandler)
                downloadHandler.removeCallbacks(downloadRunnable);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onFinished() {
            if (null != downloadHandler)
                downloadHandler.removeCallbacks(downloadRunnable);
            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onFinished=" + bean);

            // Callbacks from an observer that is no longer registered for this task id are
            // ignored, so a replaced transfer cannot change the task.
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.i("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            downloadFinished(bean);
        }

        @Override
        public void onLocalError(Throwable err) {
            if (null != downloadHandler)
                downloadHandler.removeCallbacks(downloadRunnable);
            JCLog.e("JCTaskManager", Thread.currentThread().getName() + "==onLocalError=" + err.getMessage());
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.e("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            if (TaskStates.isActiveState(bean.getState())) {// 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
                return;
            }

            // Local errors are recorded as 705 before retrying.
            bean.setError_code(705);
            bean.setError_msg(err.getMessage());

            retryTask();
        }

        /**
         * 已经接收到的字节数.
         */
        @Override
        public void onReceived(long offset, long total) {
            if (null != downloadHandler)
                downloadHandler.removeCallbacks(downloadRunnable);
            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onReceived=" + offset + "/" + total);

            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.e("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            if (TaskStates.isActiveState(bean.getState())) {// 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
                return;
            }

            bean.setState(0);
            bean.setError_code(null);

            bean.setProgress(offset);
            JCTaskManager.this.notifyTaskItemContentModify(bean);

            if (null != downloadHandler)
                downloadHandler.postDelayed(downloadRunnable, 1000L);
            // 重置重试次数
            retryCount = 0;
        }

        @Override
        public void onRemoteError(int err, String message) {
            if (null != downloadHandler)
                downloadHandler.removeCallbacks(downloadRunnable);
            JCLog.e("JCTaskManager", Thread.currentThread().getName() + "==onRemoteError=" + err);
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.e("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            if (TaskStates.isActiveState(bean.getState())) {// 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
                JCLog.e("JCTaskManager", " 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）");
                return;
            }

            // Error 3012 is not retried. The task is put into the error state and the next task is
            // started. Every other remote error goes through retryTask.
            if (3012 == err) {
                JCLog.e("JCTaskManager", "ERROR_CODE_BAD_PATH == err");
                String error = resources.getString(R.string.file_not_exists);

                bean.setError_msg(error);
                bean.setError_code(err);
                JCTaskManager.this.handlerErrorState(bean);
                tryStartNewTask();

            } else {
                JCLog.e("JCTaskManager", " ERROR_CODE_BAD_PATH != err");

                bean.setError_code(err);
                bean.setError_msg(message);
                retryTask();
            }
        }

        @Override
        public void onStart() {
            JCLog.e("JCTaskManager", Thread.currentThread().getName() + "==onStart=" + bean.getName());
        }

        @Override
        public void onStop() {
            if (null != downloadHandler)
                downloadHandler.removeCallbacks(downloadRunnable);
            JCLog.i("JCTaskManager", Thread.currentThread().toString() + " ==onStop=" + bean.getName());

            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.i("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            if (TaskStates.isActiveState(bean.getState())) {// 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
                return;
            } else if (3 == bean.getState()) {
                return;
            }

            // Stops and timeouts are both recorded as 702 before retrying.
            bean.setError_code(702);

            retryTask();
        }

        @Override
        public void onTimeout() {
            if (null != downloadHandler)
                downloadHandler.removeCallbacks(downloadRunnable);
            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onTimeout=");

            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.i("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            if (TaskStates.isActiveState(bean.getState())) {// 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
                return;
            }

            bean.setError_code(702);

            retryTask();
        }

        @SuppressLint("CheckResult")
        private void retryTask() {
            JCLog.e("JCTaskManager", "MyDownloadTaskObserver retryTask()");
            // Only one retry can be pending at a time. Every path that runs or abandons the retry
            // clears the flag again, and the catch below does too, so a later failure can schedule
            // a new one.
            if (!isRetry.compareAndSet(false, true)) {
                JCLog.e("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，正在重试中，拒绝再次进入");
                return;
            } else {
                try {
                    // This drops any retry still queued before a fresh one is scheduled, so
                    // retryRunnable never runs twice for one failure.
                    retryHandler.removeCallbacks(retryRunnable);

                    // State 1 is saved to the database and shown before the wait, so the waiting
                    // state survives while the retry is pending.
                    bean.setState(1);

                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);

                    JCTaskManager.this.notifyTaskItemContentModify(bean);

                    long millis = System.currentTimeMillis();
                    JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，尝试进入重试流程，当前时间：" + DateUtil.formatSecond(millis) + "，上次重试时间：" + DateUtil.formatSecond(retryTime));
                    // Retries are spaced at least 10 seconds from the previous retry start. For
                    // example, if the last retry began at 0 ms and this failure arrives at 4000
                    // ms, the retry runs after 6000 ms. Because retryTime starts at 0, the first
                    // retry is posted at once.
                    if (millis - retryTime >= 10000) {
                        JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，时间差值超过10秒，进入重试流程");
                        retryHandler.post(retryRunnable);
                    } else {
                        JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，时间差值不足10秒，" + (10000 - (millis - retryTime)) + "毫秒后进入重试流程");
                        retryHandler.postDelayed(retryRunnable, 10000 - (millis - retryTime));
                    }
                } catch (Exception e) {

                    bean.setError_msg("");
                    bean.setError_code(705);
                    bean.setState(5);
                    isRetry.set(false);
                    JCTaskManager.this.handlerErrorState(bean);
                    tryStartNewTask();
                }
            }

        }
    }
}
