package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.service.action.executors.TaskAdapterObserver;
import com.calvatix.sharebox.service.session.base.TransferTaskObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class JCTaskManager {


    /**
     * Keys are adapter types 1, 2 and 3 as chosen in notifyTaskListModify. A plain HashMap is not
     * synchronized.
     */
    private static final HashMap<Integer, TaskAdapterObserver> mTaskAdapterObservers = new HashMap<>();
    /**
     * 正在进行的任务
     */
    private static final List<TaskInfoTable> doingList = Collections.synchronizedList(new ArrayList<>());
    /**
     * 已完成的任务，按照完成时间进行倒序排列，最新完成的在最前面
     */
    private static final List<TaskInfoTable> finishList = Collections.synchronizedList(new ArrayList<>());
    private static final Map<Long, TransferTaskObserver> mTaskObservers = new ConcurrentHashMap<>();
    private static TaskInfoTable mTaskInfo = null;
    static AtomicBoolean isResumeTasking = new AtomicBoolean(false);
    private final Resources resources = MyApplication.getInstance().getResources();
    private final AtomicBoolean isNewTaskStarting = new AtomicBoolean(false);
    private Handler mWorkHandler;
    private ExecuteHandler handler = new ExecuteHandler();

    @SuppressLint("CheckResult")
    private void tryStartNewTask() {
        JCLog.e("JCTaskManager", "尝试开启新任务:tryStartNewTask() ");

        // Only one start attempt may be queued at a time. Every exit of the posted block must
        // clear this flag, or no later task can start. Each retry clears it before calling again,
        // because otherwise the new call would be refused here.
        if (!isNewTaskStarting.compareAndSet(false, true)) {
            JCLog.e("JCTaskManager", "尝试开启新任务:已有任务在启动中，拒绝请求！");

            return;
        }
        mWorkHandler.post(() -> {

            // This reads the shared current task once, so every check below sees the same value.
            final TaskInfoTable mTaskInfo1 = JCTaskManager.mTaskInfo;
            if (mTaskInfo1 != null && isItAutoBackupTaskAndCannotTransport(mTaskInfo1)) {//自动备份任务 且当前不满足条件，清空本轮操作
                JCLog.e("JCTaskManager", "尝试开启新任务:自动备份任务暂不允许开启");
                if (TaskStates.isIdleState(mTaskInfo1.getState())) {
                    JCLog.e("JCTaskManager", "尝试开启新任务:进行中 ");

                    // An idle auto-backup task is set to state 3, saved and re-sorted. The current
                    // slot is then cleared so the next head can be tried.
                    mTaskInfo1.setState(3);
                    mTaskInfo1.setError_code(null);
                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(mTaskInfo1);
                    sortDoingList();
                    notifyTaskListModify(mTaskInfo1.getTaskType(), mTaskInfo1.getSourceType());
                    mTaskInfo = null;
                    isNewTaskStarting.set(false);
                    // This posts a fresh run on the work handler instead of recursing on the
                    // stack. It runs after the current block returns.
                    tryStartNewTask();
                } else {
                    mTaskInfo = null;
                    doWhenNoTaskToTrans();
                    isNewTaskStarting.set(false);
                }
                return;
            }

            if (isTaskRun(mTaskInfo1)) {
                JCLog.e("JCTaskManager", "尝试开启新任务:当前缓存任务正在进行不再开启新任务");
                isNewTaskStarting.set(false);

                return;
            }
            JCLog.e("JCTaskManager", "尝试开启新任务:当前缓存任务状态=" + (mTaskInfo1 == null ? "null" : mTaskInfo1.getState()));
            mTaskInfo = null;

            List<TaskInfoTable> doingList1 = JCTaskManager.doingList;
            JCLog.e("JCTaskManager", "尝试开启新任务:队列中是否还有等待进行的任务 " + (!doingList1.isEmpty()));
            if (doingList1.isEmpty()) {//无元素
                doWhenNoTaskToTrans();
                isNewTaskStarting.set(false);
                return;
            }

            TaskInfoTable nextInfo = doingList1.get(0);
            if (nextInfo == null) {
                JCLog.w("JCTaskManager", "尝试开启新任务:首位等待任务信息为空");

                // A null head is dropped. A type of 0 refreshes every adapter because there is no
                // type to route by.
                doingList1.remove(0);
                notifyTaskListModify(0, null);
                isNewTaskStarting.set(false);
                tryStartNewTask();
                return;
            }
            // A head already in state 6 moves to the front of finishList, which keeps the
            // newest-first order.
            if (6 == nextInfo.getState()) {
                JCLog.w("JCTaskManager", "尝试开启新任务:首位等待任务信息为已完成");

                doingList1.remove(0);
                finishList.add(0, nextInfo);
                notifyTaskListModify(nextInfo.getTaskType(), nextInfo.getSourceType());
                isNewTaskStarting.set(false);
                tryStartNewTask();
                return;
            }
            if (TaskStates.TASK_TYPE_DOWNLOAD.equals(nextInfo.getTaskType())) {
                //下载任务
                File file = new File(nextInfo.getLocalPath(), nextInfo.getName());
                JCLog.e("JCTaskManager", "尝试开启新任务:下载任务目标本地文件路径=" + file.getAbsolutePath());
                // A download counts as done if the target already exists as a box-side save file
                // or matches the expected MD5.
                if (isSaveBoxFileExists(file, nextInfo.getSourceType())
                        || FileUtil.isFileMatchingHash(file, nextInfo.getFileMd5())) {
                    JCLog.e("JCTaskManager", "尝试开启新任务:下载任务目标本地文件已存在，且为证件夹任务或Md5匹配，任务直接完成");
                    isNewTaskStarting.set(false);
                    handleFinishTask(nextInfo);
                    return;
                }
                file = new File(nextInfo.getLocalPath(), nextInfo.getTempName());
                JCLog.i("JCTaskManager", "尝试开启新任务:下载任务本地临时文件路径=" + file.getAbsolutePath());

                // A temp file whose hash matches goes through the download-finished path instead
                // of starting a new transfer.
                if (FileUtil.isFileMatchingHash(file, nextInfo.getFileMd5())) {
                    JCLog.e("JCTaskManager", "尝试开启新任务:下载任务本地临时文件已存在，且文件大于200M或MD5匹配，任务直接完成");
                    isNewTaskStarting.set(false);
                    downloadFinished(nextInfo);
                    return;
                }
            }
            // -2 stands in for a null state, so the state checks below never unbox null.
            int state = -2;
            if (nextInfo.getState() != null) {
                state = nextInfo.getState();
            }
            // A state that passes this check stops the whole round. It does not skip ahead to the
            // next entry in the queue.
            if (TaskStates.isActiveState(state)) {//终结状态不再开启
                JCLog.i("JCTaskManager", "尝试开启新任务:待开启任务为终结状态 " + state + " ，无法开启，终止操作");
                doWhenNoTaskToTrans();
                isNewTaskStarting.set(false);
                return;
            }
            // An auto-backup task at the head blocks the queue for this round, even if later
            // entries could run.
            if (isItAutoBackupTaskAndCannotTransport(nextInfo)) {//自动备份任务 且当前不满足条件，清空本轮操作
                JCLog.w("JCTaskManager", "尝试开启新任务:首位等待任务为自动备份任务，当前环境不允许自动备份。无法开启，终止操作");
                doWhenNoTaskToTrans();
                isNewTaskStarting.set(false);
                return;
            }

            nextInfo.setState(1);
            mTaskInfo = nextInfo;
            if (nextInfo != null && TaskStates.isPendingState(nextInfo.getState())) {//待开始状态继续向下，考虑本地文件是否存在，如不存在则直接跳过此任务进行下次请求
                if (!TaskStates.TASK_TYPE_DOWNLOAD.equals(nextInfo.getTaskType())) {
                    // The path is built without a separator, so the local path must already end
                    // with one.
                    final String path = nextInfo.getLocalPath() + nextInfo.getName();
                    final File file = !TextUtils.isEmpty(path) ? new File(path) : null;
                    // An upload whose source is missing or is a directory gets error 800, and the
                    // next task is tried.
                    if (file == null || !file.exists() || file.isDirectory()) {
                        JCLog.i("JCTaskManager", "尝试开启新任务:待开启任务为上传任务，但本地文件不存在，状态改为错误，尝试开启新任务");
                        nextInfo.setError_msg(resources.getString(R.string.error_local_file_not_exists));
                        nextInfo.setError_code(800);
                        handlerErrorState(nextInfo);
                        isNewTaskStarting.set(false);
                        tryStartNewTask();
                        return;
                    }
                }
                nextInfo.setState(1);
                nextInfo.setError_code(null);

                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(nextInfo);
                notifyTaskItemContentModify(nextInfo);
                String uuid = nextInfo.getUuid();
                JCLog.d("JCTaskManager", "尝试开启新任务:开启任务前启动前台服务");
                doWhenTransStart();

                // Downloads always create a new box task. Uploads resume only when they already
                // hold a uuid.
                if (TaskStates.TASK_TYPE_DOWNLOAD.equals(nextInfo.getTaskType())) {
                    JCLog.i("JCTaskManager", "尝试开启新的下载任务:尝试向盒端请求创建任务");
                    createTask(nextInfo);

                } else if (TextUtils.isEmpty(uuid)) {
                    JCLog.i("JCTaskManager", "尝试开启新任务:尝试向盒端请求创建任务");
                    createTask(nextInfo);

                } else {
                    JCLog.i("JCTaskManager", "尝试开启新任务:尝试向盒端请求恢复任务 uuid=" + uuid);
                    resumeUpload(nextInfo);
                }
            }
            // Reached after createTask or resumeUpload has been called, or when the pending check
            // fails.
            isNewTaskStarting.set(false);
        });


    }

    /**
     * Bundles go to ExecuteHandler. The "type" key is 1 for content change, 2 for status change
     * and 4 for removal.
     */
    private void notifyTaskStateChanged(Bundle bundle) {
        JCLog.i("JCTaskManager", "notifyTaskStateChanged");
        Message msg = handler.obtainMessage();
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    private void notifyTaskItemContentModify(TaskInfoTable info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        bundle.putInt("type", 1);
        notifyTaskStateChanged(bundle);
    }

    private void notifyTaskItemRemove(TaskInfoTable info) {
        JCLog.d("JCTaskManager", "notifyTaskItemRemove");
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        bundle.putInt("type", 4);
        notifyTaskStateChanged(bundle);
    }

    private void notifyTaskItemStatusModify(TaskInfoTable info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        bundle.putInt("type", 2);
        notifyTaskStateChanged(bundle);
    }

    private void notifyTaskItemFinish(TaskInfoTable info) {
        JCLog.i("JCTaskManager", "notifyTaskItemFinish");

        // The task is removed from finishList before being inserted at index 0. This prevents a
        // duplicate and keeps newest-first order.
        doingList.remove(info);

        finishList.remove(info);
        finishList.add(0, info);

        notifyTaskListModify(info.getTaskType(), info.getSourceType());
    }

    /**
     * A type of 0 notifies all adapters. Otherwise the key is 1 for downloads, 3 for any task with
     * an auto-backup source, and 2 for other uploads.
     */
    private void notifyTaskListModify(int taskType, ArrayList<Integer> sourceTypeList) {
        JCLog.e("JCTaskManager", "notifyTaskListModify() taskType=" + taskType);
        if (taskType == 0) {
            JCLog.e("JCTaskManager", "notifyTaskListModify(): 0 == taskType");
            for (TaskAdapterObserver observer : mTaskAdapterObservers.values()) {
                if (observer != null) {
                    observer.onChange();
                }
            }
        } else {
            int adapterType;
            if (taskType == TaskStates.TASK_TYPE_DOWNLOAD.intValue()) {
                adapterType = 1;
                JCLog.e("JCTaskManager", "notifyTaskListModify(): TASK_TYPE_DOWNLOAD == taskType");
            } else if (sourceTypeList != null && sourceTypeList.contains(TaskStates.SOURCE_TYPE_AUTO_BACKUP)) {
                adapterType = 3;
                JCLog.e("JCTaskManager", "notifyTaskListModify(): SOURCE_TYPE_AUTO_BACKUP == taskType");
            } else {
                JCLog.e("JCTaskManager", "notifyTaskListModify(): TASK_TYPE_UPLOAD == taskType");
                adapterType = 2;
            }
            TaskAdapterObserver observer = mTaskAdapterObservers.get(adapterType);
            if (observer != null) {
                observer.onChange();
            }
        }
    }

    /**
     * ConcurrentHashMap rejects null keys, so a null id is ignored instead of throwing.
     */
    private void registerTransferTaskObserver(Long id, TransferTaskObserver observer) {
        JCLog.e("JCTaskManager", "registerTransferTaskObserver id=" + id + " | observer=" + observer);
        if (id == null) {
            JCLog.e("JCTaskManager", "registerTransferTaskObserver id is null!");
            return;
        }
        mTaskObservers.put(id, observer);
    }

    private void unRegisterTransferTaskObserver(Long id) {
        JCLog.e("JCTaskManager", "unRegisterTransferTaskObserver id=" + id);
        if (id == null) {
            JCLog.e("JCTaskManager", "unRegisterTransferTaskObserver id is null!");
            return;
        }
        mTaskObservers.remove(id);
    }


    /**
     * 恢复上传任务
     *
     * @param bean bean
     */
    private void resumeUpload(TaskInfoTable bean) {
        if (bean == null) {
            return;
        }
        JCLog.i("JCTaskManager", "resumeUpload()" + bean.getName() + "请求恢复任务");
        // This flag is static, so it is shared by every instance. On the posting path this method
        // leaves it set, and later resumes are refused until it is cleared.
        if (!isResumeTasking.compareAndSet(false, true)) {
            JCLog.i("JCTaskManager", "resumeUpload():" + bean.getName() + "重复恢复任务,拒绝");
            return;
        }
        if (TaskStates.isIdleState(bean.getState())) {
            isResumeTasking.set(false);
            return;
        }
        mWorkHandler.post(() -> doResumeUpload(bean));
    }

    private void sortDoingList() {
        // A synchronized list does not make sorting atomic. The lock keeps other threads out while
        // the list is reordered.
        synchronized (doingList) {
            if (doingList.size() > 1) {
                JCLog.d("JCTaskManager", "sortDoingList ");
                Collections.sort(doingList, FileComparators.getTaskInfoComparator());
            }
        }
    }

    @SuppressLint("CheckResult")
    private void startAllTaskByState(BaseActivity mActivity, int state
            , int taskType, ArrayList<Integer> sourceTypeList) {
        JCLog.i("JCTaskManager", "TEST_TASK: startAllTaskByState");

        // The dialog is shown before the posted work and dismissed after it, even when the catch
        // handles an exception.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.showProgressDialog(false);
        }
        mWorkHandler.post(() -> {
            try {
                final List<TaskInfoTable> doingList1 = JCTaskManager.doingList;
                JCLog.e("JCTaskManager", "TeEST_TASK: startAllTaskByState 开始：总表长度 " + doingList1.size());

                final List<TaskInfoTable> list = new ArrayList<>();
                // The loop iterates a snapshot so that other threads changing doingList cannot
                // break it. A null task type or state throws on unboxing, and the catch then ends
                // the whole pass.
                final List<TaskInfoTable> copyList = new ArrayList<>(doingList1);
                for (TaskInfoTable info : copyList) {
                    if (taskType != info.getTaskType()) {
                        JCLog.e("JCTaskManager", "TEST_TASK: startAllTaskByState taskType != info.getTaskType()");
                        continue;
                    }
                    if (sourceTypeList != null && !sourceTypeList.contains(info.getSourceType())) {
                        JCLog.e("JCTaskManager", "TEST_TASK: startAllTaskByState !sourceTypeList.contains(info.getSourceType())");
                        continue;
                    }
                    if (state != info.getState()) {
                        continue;
                    }
                    JCLog.e("JCTaskManager", "TEST_TASK: startAllTaskByState state == info.getState())");


                    // Matching tasks are set to state 3 with the error cleared. An upload whose
                    // local file is missing is set to state 5 with error 800, and its finish date
                    // and progress are cleared.
                    info.setState(3);
                    info.setError_code(null);
                    if (!TaskStates.TASK_TYPE_DOWNLOAD.equals(info.getTaskType())) {
                        JCLog.e("JCTaskManager", "TEST_TASK: startAllTaskByState 类型不为下载任务");

                        String path = info.getLocalPath() + info.getName();
                        File file = null;
                        if (!TextUtils.isEmpty(path)) {
                            JCLog.e("JCTaskManager", "TEST_TASK: local路径不为空 ");

                            file = new File(path);
                        }
                        if (file == null || !file.exists()) {
                            String errorMsg = resources.getString(R.string.error_local_file_not_exists);
                            int errorCode = 800;
                            info.setState(5);
                            info.setError_msg(errorMsg);
                            info.setError_code(errorCode);
                            info.setLast_finish_date(null);
                            info.setLast_progress(null);
                            JCLog.e("JCTaskManager", "TEST_TASK: 文件不存在 ");
                        }
                    }

                    list.add(info);
                }
                if (!list.isEmpty()) {
                    JCLog.e("JCTaskManager", "TEST_TASK: list不为空 ");
                    synchronized (doingList1) {
                        // This puts the snapshot entries back and re-sorts under the list lock, so
                        // the changed states are ordered before the next start attempt reads index
                        // 0.
                        doingList1.removeAll(copyList);
                        doingList1.addAll(copyList);
                        Collections.sort(doingList1, FileComparators.getTaskInfoComparator());
                    }

                    notifyTaskListModify(taskType, sourceTypeList);
                    // The work handler runs posts one at a time, so the posted start attempt runs
                    // only after this block finishes. By then the list below has been written to
                    // the database.
                    tryStartNewTask();
                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(list);
                    final JCEvent<TaskInfoTable> event = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_ADDED_LIST);
                    event.setDataList(list);
                    JCEventManager.post(event);
                }
                JCLog.e("JCTaskManager", "TEST_TASK: startAllTaskByState 更新数据库结束：" + list.size());

            } catch (Exception e) {
                e.printStackTrace();
            }
            JCLog.e("JCTaskManager", "TEST_TASK: startAllTaskByState end");

            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.cancelProgressDialog();
            }
        });
    }

    private void stopTask(TaskInfoTable info) {
        if (info == null) {
            JCLog.e("JCTaskManager", "TEST_TASK:stopTask  null == info ");

            return;
        }
        // A task may hold an op id, a uuid, or both. Each one that is present gets its own stop
        // call.
        if (info.getOp_id() != null) {
            JCLog.e("JCTaskManager", "TEST_TASK:stopTask  info.getOp_id() != null");

            AliceManager.stopTransferTask(info.getOp_id().intValue());
        }
        if (info.getUuid() != null) {
            JCLog.e("JCTaskManager", "TEST_TASK:stopTask  null != info.getUuid()");

            AliceManager.stopTransferTask(info.getUuid());
        }
    }

}
