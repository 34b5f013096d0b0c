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
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务管理器，任务库存取，队列控制。
 */
public class JCTaskManager {

    private final Resources resources = MyApplication.getInstance().getResources();
    //任务传输中
    private static final List<TaskInfoTable> doingList = Collections.synchronizedList(new ArrayList<>());
    // 正在执行的任务
    private static TaskInfoTable mTaskInfo = null;

    // 任务工作线程
    private static HandlerThread mTaskHandlerThread = null;

    /**
     * 传输文件回调
     */
    class MyUploadTaskObserver implements UploadTaskObserver {
        private Handler uploadHandler;
        private Handler retryHandler;
        private TaskInfoTable bean;
        //标识是重传过程
        private AtomicBoolean isRetry = new AtomicBoolean(false);
        //重试次数
        private int retryCount = 0;
        private long retryTime = 0;

        @SuppressLint("CheckResult")
        public MyUploadTaskObserver(TaskInfoTable bean) {

            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==MyUploadTaskObserver=" + bean);
            this.bean = bean;
            // Both handlers post to the shared task thread's looper, so mTaskHandlerThread must
            // already be created and started before any observer is built.
            uploadHandler = new Handler(mTaskHandlerThread.getLooper());
            retryHandler = new Handler(mTaskHandlerThread.getLooper());
        }

        @Override
        @SuppressLint("CheckResult")
        public void onFinished(final String path) {
            JCLog.e("JCTaskManager", "onFinished");

            // The progress ticker is removed before the ownership check, so even an observer that
            // has been replaced stops posting refreshes.
            if (uploadHandler != null) uploadHandler.removeCallbacks(uploadRunnable);

            JCLog.e("JCTaskManager", Thread.currentThread().getName() + "==onFinished=" + path);

            //1. 判断是否还在回调记录中，不在则不再处理其后续代码
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.e("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            //2. 处理结束状态
            handleFinishTask(bean);

        }


        @Override
        public void onPreFinish() {
            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onPreFinish=");
        }

        @Override
        public void onTimeout() {
            if (uploadHandler != null) uploadHandler.removeCallbacks(uploadRunnable);


            JCLog.e("JCTaskManager", Thread.currentThread().getName() + "==onTimeout=");
            //1. 判断与对象的匹配关系
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.e("JCTaskManager", "onTimeout 这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            // 2. 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
            if (TaskStates.isActiveState(bean.getState())) {
                JCLog.e("JCTaskManager", "onTimeout  // 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）");
                return;
            }

            //3. 设置错误码并尝试重试
            bean.setError_code(702);
            retryTask();
        }

        @Override
        public void onSend(long offset) {
        }

        @Override
        public void onRemoteRecvAck(long offset) {
            JCLog.d("JCTaskManager", "onRemoteRecvAck:" + bean);
            if (uploadHandler != null) uploadHandler.removeCallbacks(uploadRunnable);

            //1. 判断与对象的匹配关系
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.i("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            // 2. 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
            if (TaskStates.isActiveState(bean.getState())) {
                return;
            }

            bean.setState(0);
            bean.setError_code(null);
            bean.setProgress(offset);

            int index = doingList.indexOf(bean);
            // An index of -1 (not in the list) also leads to a re-sort. Only a task already at the
            // head gets a single-item refresh.
            if (index != 0) { // 不在第一位时重新排序
                Collections.sort(doingList, FileComparators.getTaskInfoComparator());
                notifyTaskListModify(bean.getTaskType(), bean.getSourceType());
            } else {
                notifyTaskItemContentModify(bean);
            }

            // The ticker was removed above, so at most one copy is pending after each ack.
            if (uploadHandler != null) uploadHandler.postDelayed(uploadRunnable, 1000);

            retryCount = 0;
            //已发完就结束
            if (offset == bean.getSize()) {
                bean.setState(-2);
                bean.setError_code(null);
                notifyTaskItemContentModify(bean);
            }

        }

        @Override
        public void onLocalError(Throwable cause) {
            JCLog.i("JCTaskManager", "MyUploadTaskObserver onLocalError:" + cause);
            if (uploadHandler != null) uploadHandler.removeCallbacks(uploadRunnable);


            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onLocalError=" + cause.getMessage());
            //1. 判断与对象的匹配关系
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.i("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            //2. 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
            if (TaskStates.isActiveState(bean.getState())) {
                return;
            }

            //3. 找不到本地文件，或无权限
            File localFile = new File(bean.getLocalPath(), bean.getName());
            if (!localFile.exists()) {
                String errMsg = resources.getString(R.string.error_local_file_not_exists);
                bean.setError_msg(errMsg);
                bean.setError_code(800);

                //设置失败状态
                handlerErrorState(bean);

                //尝试开启新的任务
                tryStartNewTask();
            } else if (cause instanceof FileNotFoundException) { //读取本地文件异常
                String errMsg = resources.getString(R.string.error_read_local_file);
                bean.setError_msg(errMsg);
                bean.setError_code(798);

                //设置失败状态
                handlerErrorState(bean);

                //尝试开启新的任务
                tryStartNewTask();
            } else {
                bean.setError_code(705);
                bean.setError_msg(cause.getMessage());
                retryTask();
            }

        }


        @Override
        public void onFinally() {
            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onFinally=");

            if (uploadHandler != null) uploadHandler.removeCallbacks(uploadRunnable);

        }

        @Override
        public void onRemoteError(int code, String msg) {
            if (uploadHandler != null) uploadHandler.removeCallbacks(uploadRunnable);

            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onRemoteError=" + code);
            //1. 判断与对象的匹配关系
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.i("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            //2. 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
            if (TaskStates.isActiveState(bean.getState())) {
                return;
            }

            //3. 处理服务器主动停止传输的问题
            if (3025 == code) {
                bean.setState(-2);

                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                notifyTaskItemStatusModify(bean);
                return;
            }

            //4. 停止后，有返回错误码，需要重试
            bean.setError_code(code);
            bean.setError_msg(msg);
            // Progress is reset before the branches, so both a failed task and a retried task
            // start again from zero.
            bean.resetProgress();

            //4.1 远程目录不存在
            if (3012 == code
                ) {
                String errMsg = resources.getString(R.string.error_remote_dir_not_exists);
                bean.setError_msg(errMsg);

                //失败状态
                handlerErrorState(bean);

                //开始新任务
                tryStartNewTask();
            }
            //4.2 拒绝写入
            else if (3017 == code) {
                handlerErrorState(bean);
                tryStartNewTask();
            }
            //4.3 其他错误
            else {


                retryTask();
            }

        }



        /**
         * Refreshes the item once a second while the state stays 0. Any other state stops the
         * loop, because the runnable does not repost itself.
         */
        private Runnable uploadRunnable = new Runnable() {
            public void run() {
                JCLog.i("JCTaskManager", "uploadRunnable run()");
                if (bean != null && bean.getState() == 0) {
                    bean.setProgress(bean.getProgress());
                    notifyTaskItemContentModify(bean);
                    if (uploadHandler != null) uploadHandler.postDelayed(this, 1000);
                }
            }
        };

        @SuppressLint("CheckResult")
        private void retryTask() {
            JCLog.e("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "retryTask() isRetry=" + isRetry + " | retryCount=" + retryCount + " | retryTime=" + DateUtil.formatSecond(retryTime) + " | currTime=" + DateUtil.formatSecond(System.currentTimeMillis()));

            //防止还在重试中时再次进入重试
            if (!isRetry.compareAndSet(false, true)) {
                JCLog.e("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，正在重试中，拒绝再次进入");
                return;
            }

            try {
                retryHandler.removeCallbacks(retryRunnable);

                //设置为等待重传
                bean.setState(1);
                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                notifyTaskItemContentModify(bean);

                //尝试进入重试的时间
                long currTime = System.currentTimeMillis();

                JCLog.e("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，尝试进入重试流程，当前时间：" + DateUtil.formatSecond(currTime) + "，上次重试时间：" + DateUtil.formatSecond(retryTime));

                //距上次重试时间不少于10s，则立即进入重试流程，否则补足10s后进入重试流程
                if (currTime - retryTime >= 10 * 1000) {
                    JCLog.e("JCTaskManager", "TEST_RETRY" + "上传" + ":" + bean.getName() + "，时间差值超过10秒，进入重试流程");
                    retryHandler.post(retryRunnable);
                } else {
                    JCLog.e("JCTaskManager", "TEST_RETRY" + "上传" + ":" + bean.getName() + "，时间差值不足5秒，" + (10 * 1000 - (currTime - retryTime)) + "毫秒后进入重试流程");
                    retryHandler.postDelayed(retryRunnable, 10 * 1000 - (currTime - retryTime));
                }
            } catch (Exception e) {
                bean.setError_msg("");
                bean.setError_code(705);
                bean.setState(5);
                isRetry.set(false);
                handlerErrorState(bean);
                tryStartNewTask();
            }
        }

        private final Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                JCLog.d("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，retryRunnable 开始重试");

                // The retry runs only when the transfer session state is 2 and a network is up.
                // Otherwise the task is set to state 3 and mTaskInfo is cleared, but no new task
                // is started here.
                if (!(2 == AliceManager.getTransferSessionState() && DeviceUtil2.isNetworkConnected())) {
                    JCLog.i("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，retryRunnable 当前状态不允许重试，");
                    if (bean != null) {
                        if (!TaskStates.isActiveState(bean.getState())) {
                            bean.setState(3);
                            bean.setError_code(null);
                            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                            notifyTaskItemContentModify(bean);
                        }
                        mTaskInfo = null;
                    }
                    //释放锁，跳出
                    isRetry.set(false);
                    return;
                }

                //判断是否是自动备份任务。
                if (bean != null && isItAutoBackupTaskAndCannotTransport(bean)) {
                    if (!TaskStates.isActiveState(bean.getState())) {
                        bean.setState(3);
                        bean.setError_code(null);
                        JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                        sortDoingList();
                        notifyTaskListModify(bean.getTaskType(), bean.getSourceType());
                    }
                    mTaskInfo = null;
                    //释放锁，跳出
                    isRetry.set(false);
                    tryStartNewTask();
                    return;
                }

                //判断是否超过了单文件最大重试次数
                if (retryCount < 3) {
                    //每次重试都算一次
                    retryCount++;

                    //记录重试的时间
                    retryTime = System.currentTimeMillis();

                    JCLog.i("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，retryRunnable 第" + retryCount + "次重试，" + DateUtil.formatSecond(retryTime));

                    //重传任务
                    isRetry.set(false);

                    tryStartNewTask();
                } else {
                    //清空retryCount
                    retryCount = 0;

                    JCLog.i("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，retryRunnable 重试失败，暂停任务。" + DateUtil.formatSecond(retryTime));

                    //重试失败，暂停任务
                    isRetry.set(false);
                    pauseTask(bean);
                }
            }
        };


        @Override
        public void onStop() {
            if (uploadHandler != null) uploadHandler.removeCallbacks(uploadRunnable);
            JCLog.e("JCTaskManager", Thread.currentThread().toString() + " ==onStop=" + bean.getName());

            //1. 判断与对象的匹配关系
            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.e("JCTaskManager", "onStop 这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            //2. 如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）
            if (TaskStates.isActiveState(bean.getState())) {
                JCLog.e("JCTaskManager", "onStop " + "如果此任务已被暂停，或被删除（删除时回调用停止任务的方法）");
                return;
            }

            //3. 程序主动暂停了任务，不应重试
            if (3 == bean.getState().intValue()) {
                JCLog.e("JCTaskManager", "onStop 程序因为需要暂停了任务，所以不应尝试重试。");
                return;
            }

            //4. 停止后，设置错误码并尝试重传
            bean.setError_code(702);
            retryTask();

        }

        @Override
        public void onStart() {
            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onStart=" + bean);
        }

        /**
         * The runnables read the bean field when they run, so after this call they act on the new
         * bean.
         */
        public void setTaskInfoTable(TaskInfoTable bean2) {
            this.bean = bean2;
        }
    }
}
