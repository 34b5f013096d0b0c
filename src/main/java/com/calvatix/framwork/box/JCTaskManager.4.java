package com.calvatix.framwork.box;

import android.app.Activity;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.ActivityStack;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.entity.BoxBaseRsponse;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.action.executors.TaskAdapterObserver;
import com.calvatix.sharebox.service.session.base.TransferTaskObserver;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class JCTaskManager {

    private static final List<TaskInfoTable> doingList = Collections.synchronizedList(new ArrayList<>());     // 放置正在进行，已暂停，失败状态的任务
    private static final List<TaskInfoTable> finishList = Collections.synchronizedList(new ArrayList<>()); //载入数据库的已完成任务列表数据（此类任务暂时不进入doingList列表）

    /**
     * Unlike mTaskObservers, this map is not thread-safe.
     */
    private static final HashMap<Integer, TaskAdapterObserver> mTaskAdapterObservers = new HashMap<>();

    /**
     * 存储传输任务观察者，按任务id索引
     */
    private static final Map<Long, TransferTaskObserver> mTaskObservers = new ConcurrentHashMap<>();

    /**
     * The task currently being run. It is cleared on init and whenever that task is paused.
     */
    private static TaskInfoTable mTaskInfo = null;

    private static boolean canInit = false;

    private final Resources resources = MyApplication.getInstance().getResources();

    private Gson mGson = new Gson();

    private void processTempFileForDownload(final TaskInfoTable taskInfo, ObservableEmitter emitter) throws Exception{
        String fileName = taskInfo.getName();
        File finalTargetFile = new File(taskInfo.getLocalPath() + taskInfo.getName());
        File tempFile = getDownloadTempFile(taskInfo.getTempName());
        JCLog.e("JCTaskManager", "downloadFinished 下载本地目标文件=" + finalTargetFile.getAbsolutePath());
        // The temp file is moved only when the target is neither a saved box file nor a file
        // matching the task MD5. Otherwise the download counts as already present: the temp file
        // is deleted and the emitter still reports success.
        if (!isSaveBoxFileExists(finalTargetFile, taskInfo.getSourceType())
        && !FileUtil.isFileMatchingHash(finalTargetFile, taskInfo.getFileMd5())) {
            JCLog.e("JCTaskManager", "downloadFinished 临时文件=" + tempFile.getAbsolutePath());
            if (tempFile.exists() && tempFile.isFile()) {
                int lastDotIndex = fileName.lastIndexOf(".");
                // The target name is taken by a file with different content. "a.jpg" becomes
                // "a-副本.jpg"; a name with no dot gets the suffix at the end.
                if (finalTargetFile.exists() && !finalTargetFile.isDirectory()) {
                    // 目标文件重名，添加副本后缀
                    if (lastDotIndex > -1) {
                        fileName = fileName.substring(0, lastDotIndex) + "-副本" + fileName.substring(lastDotIndex);
                    } else {
                        fileName = fileName + "-副本";
                    }
                    finalTargetFile = new File(taskInfo.getLocalPath() + fileName);
                }

                // Copy numbering starts at 2 and is always built from the original task name. For
                // example, "a.jpg" becomes "a-副本(2).jpg", then "a-副本(3).jpg", for as long as each
                // candidate already holds a file with the task's MD5.
                int fileIndex = 2;
                // 候选文件与下载文件MD5相同时，继续添加(数字)后缀
                while (FileUtil.isFileMatchingHash(finalTargetFile, taskInfo.getFileMd5())) {
                    String taskName = taskInfo.getName();
                    if (lastDotIndex > -1) {
                        fileName = taskName.substring(0, lastDotIndex) + "-副本(" + fileIndex + ")" + taskName.substring(lastDotIndex);
                    } else {
                        fileName = taskName + "-副本(" + fileIndex + ")";
                    }
                    finalTargetFile = new File(taskInfo.getLocalPath() + fileName);
                    fileIndex++;
                }

                // The callback needs effectively final copies of the name and file chosen above.
                final File finalTargetFile_last = finalTargetFile;
                final String fileName_last = fileName;
                // Saving needs a BaseActivity found on the activity stack as HomeActivity. Without
                // one, the emitter fails instead of moving the file.
                Activity ac = ActivityStack.getInstance().findActivity(HomeActivity.class);
                if (ac instanceof BaseActivity) {
                    FileUtil.saveTempFileToLocal((BaseActivity) ac, tempFile, finalTargetFile_last, aBoolean -> {
                        if (aBoolean) {
                            JCLog.e("JCTaskManager", "downloadFinished 将临时文件重命名为新的目标文件");
                            if (finalTargetFile_last.exists()) {
                                // The task is renamed and saved only after the new target exists,
                                // so the database row names the file actually on disk.
                                taskInfo.setName(fileName_last);
                                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(taskInfo);
                                emitter.onNext(true);
                                emitter.onComplete();
                                JCLog.e("JCTaskManager", "downloadFinished 临时文件重命名完成");
                            } else {
                                emitter.onError(new Throwable("临时文件重命名失败"));
                                JCLog.e("JCTaskManager", "downloadFinished 临时文件重命名失败");
                            }
                        } else {
                            emitter.onError(new Throwable("临时文件重命名失败"));
                            JCLog.e("JCTaskManager", "downloadFinished 临时文件重命名失败");
                        }
                    });
                } else {
                    emitter.onError(new Throwable("临时文件转存失败"));
                }
            } else {
                emitter.onError(new Throwable("无效的临时文件"));
                JCLog.e("JCTaskManager", "downloadFinished 无效的临时文件");
            }
        } else {
            JCLog.e("JCTaskManager", "downloadFinished 本地文件已存在，且md5相符");
            if (tempFile.exists()) {
                tempFile.delete();
                JCLog.e("JCTaskManager", "downloadFinished 删除临时文件");
            }
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    /**
     * Finish handling does not depend on isToSave.
     */
    private void onDownloadReady(final TaskInfoTable taskInfo, Boolean isToSave) throws Exception {
        handleFinishTask(taskInfo);
    }

    private void onDownloadError(final TaskInfoTable taskInfo, Throwable throwable) throws Exception {
        // 非人为中断，任务失败
        taskInfo.setError_code(700);
        taskInfo.setError_msg(throwable.getMessage());
        handlerErrorState(taskInfo);
        tryStartNewTask();
    }

    private void completeFinishTask(final TaskInfoTable bean) {
        JCLog.e("JCTaskManager", "处理已完成任务：" + bean);
        try {
            // Finishing clears uuid and error_code. The item notification goes out before the
            // database write.
            bean.setState(6); // 设置已完成状态
            bean.setFinishDate(System.currentTimeMillis()); // 设置已完成时间
            bean.setUuid(null);
            bean.setError_code(null);
            notifyTaskItemFinish(bean);
            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
            // Only these two source types enter the recent-history list.
            if (TaskStates.STATE_TWO_ALIAS.equals(bean.getSourceType())
                    || TaskStates.STATE_ONE_ALIAS.equals(bean.getSourceType())) {
                JCLog.e("JCTaskManager", "处理已完成任务：手动上传下载任务进入历史列表");
                JCDbManager.getInstance().saveOrUpdateBoxRecentByTask(bean);
            }
            JCLog.e("JCTaskManager", "处理已完成任务：更新任务数据库");
            if (TaskStates.STATE_ONE.equals(bean.getTaskType())) {
                JCLog.e("JCTaskManager", "处理已完成任务：下载任务通知媒体库刷新");
                // 如果是下载任务，通知媒体库刷新
                String filePath = bean.getLocalPath() + bean.getName();
                if (!TextUtils.isEmpty(filePath)) {
                    JCLog.e("JCTaskManager", "处理已完成任务：本地路径不为空");
                    String[] paths = {filePath};
                    String[] types = {FileUtil.getMimeTypeFromPath(filePath)};
                    FileUtil.notifyMediaStoreRefresh(paths, types);
                }
            } else {
                JCLog.e("JCTaskManager", "处理已完成任务：上传任务通知本地文件数据库更新");
                JCEventManager.post(new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_ERROR_NOTIFY_HIDE));
                JCFileTable fileTable = JCFileDataManager.getInstance().createRemoteJCFileTableFromTaskInfo(bean);
                if (fileTable != null) {
                    // 将上传完成的文件写入本地文件数据库
                    JCDbManager.getInstance().insertOrUpdateFileTable(fileTable);
                }
            }
            JCEvent event = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_FINISH);
            event.setData(bean);
            JCEventManager.post(event);
            // The next task is started on both the normal and the exception path, so a bookkeeping
            // failure does not stall the queue.
            tryStartNewTask();
        } catch (Exception e) {
            JCLog.w("JCTaskManager", "处理已完成任务：发生异常---" + e);
            tryStartNewTask();
        }
    }

    private static String currentBoxCode = null;

    /**
     * 加载数据库中的任务，并发布通知
     *
     * @throws Exception
     */
    private void initTasks(Integer i) throws Exception {
        mTaskInfo = null;
        currentBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        List<TaskInfoTable> tasksList = null;
        List<TaskInfoTable> finishTasksList = null;

        JCLog.e("JCTaskManager", "init() >>>>> currentBoxCode=" + currentBoxCode);
        // With no connected box, both lists stay null. doingList is replaced only when the box has
        // at least one active or failed task, so an empty result leaves the old contents of
        // doingList in place.
        if (!TextUtils.isEmpty(currentBoxCode)) {
            tasksList = JCDbManager.getInstance().findAllActivityAndFaildTask(currentBoxCode);
            finishTasksList = JCDbManager.getInstance().findAllFinishedTask(currentBoxCode, 0);
            JCLog.e("JCTaskManager", "init() >>>>> init findAllActivityAndFaildTask=" + tasksList.size() + " | " + tasksList + " | findAllFinishedTask=" + finishTasksList.size());
        }

        if (tasksList != null && !tasksList.isEmpty()) {
            // 如果没有授予自动备份权限，则自动备份任务不加入doingList，并从数据库删除
            boolean isAutoBackupGranted = MyApplication.getInstance().canAutoBackup();
            ArrayList<Long> deleteIds = null;
            ArrayList<TaskInfoTable> deleteList = null;

            for (TaskInfoTable bean : tasksList) {
                // Without auto-backup permission, tasks of this source type are deleted from the
                // database and never loaded.
                if (!isAutoBackupGranted && TaskStates.STATE_THREE_ALIAS.equals(bean.getSourceType())) {
                    // 不能加入doingList的任务
                    if (deleteIds == null) {
                        deleteIds = new ArrayList<>();
                    }
                    deleteIds.add(bean.getId());

                    if (deleteList == null) {
                        deleteList = new ArrayList<>();
                    }
                    deleteList.add(bean);

                } else {
                    if (TaskStates.isIdleState(bean.getState()) || TaskStates.isPendingState(bean.getState())) {
                        // Idle and pending tasks are reset to waiting (3) so the scheduler picks
                        // them up again.
                        bean.setState(3); // 设为等待状态
                    }
                }
            }

            if (!isAutoBackupGranted && deleteIds != null && !deleteIds.isEmpty()) {
                JCDbManager.getInstance().deleteTaskInfoByIds(deleteIds);
                // removeAll matches by TaskInfoTable.equals.
                tasksList.removeAll(deleteList);
            }

            // Clearing and refilling must happen under the list's own lock. The synchronized
            // wrapper only guards single calls.
            synchronized (doingList) {
                doingList.clear();
                doingList.addAll(tasksList);
            }
        }


        if (finishTasksList != null) {
            synchronized (finishList) {
                finishList.clear();
                finishList.addAll(finishTasksList);
            }
        }

        JCLog.i("JCTaskManager", "init() >>>>> init doingList=" + doingList.size() + " | finishList=" + finishList.size());

        // This map is a plain HashMap and is iterated without a lock.
        Iterator<TaskAdapterObserver> iterator = mTaskAdapterObservers.values().iterator();
        while (iterator.hasNext()) {
            TaskAdapterObserver observer = iterator.next();
            if (observer != null) {
                observer.onInit();
            }
        }

        // 注册事件接收
        JCEventManager.register(mJCEventReceiver);
        // 注册广播接收，比如网络状态的变化
        initReceiver();
        // canInit becomes true only after event and broadcast receivers are registered.
        canInit = true;

        // 发布TASK初始化完成通知
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread()) // 切换到主线程
                .subscribe(integer -> {
                    JCEvent event = new JCEvent<>(Boolean.class,
                            JCEventType.TASK_MANAGER_INIT_SUCCESS);
                    event.setData(true);
                    JCEventManager.post(event);
                });

        tryStartNewTask();  // 初始化后，尽早启动
        JCLog.i("JCTaskManager", "init() >>>>> end");
    }


    /**
     * 网络状态改变操作
     *
     * @param mNetworkInfo
     */
    private void onNetworkChanged(NetworkInfo mNetworkInfo) {
        // Network changes are ignored until the app has finished init, and also when the info is
        // null.
        if (!MyApplication.getInstance().isAppInit()) {
            JCLog.i("JCTaskManager", "盒子连接：接收到网络变化广播，但App尚未初始化完成，暂时不对其作出响应");
            return;
        }

        JCLog.i("JCTaskManager", "盒子连接：接收到网络变化广播，App初始化完成。info=" + mNetworkInfo);
        if (mNetworkInfo == null) {
            return;
        }

        doWhenNetStateChange(mNetworkInfo);
    }

    /**
     * 暂停指定类型的全部任务（状态为5的任务除外）
     *
     * @param taskType
     */
    private void pauseAllTasksInBackground(final int taskType, final ArrayList sourceTypeList, final BaseActivity mActivity) {
        JCLog.i("JCTaskManager", "TEST_TASK: pauseAllTask 开始" + "：总表长度 " + doingList.size());
        try {
            List<TaskInfoTable> modifiedList = new ArrayList<TaskInfoTable>();
            // The loop works on a copy so that stopTask runs without holding the doingList lock.
            List<TaskInfoTable> originalList = new ArrayList<>(doingList); // 记录初始队列中的元素
            for (TaskInfoTable elem : originalList) {
                // A null sourceTypeList matches every source type. Tasks in state 5 are never
                // paused.
                if (taskType == elem.getTaskType() && (sourceTypeList == null || sourceTypeList.contains(elem.getSourceType()))
                        && (5 != elem.getState())) {
                    elem.setState(4);
                    elem.setLast_finish_date(null);
                    elem.setLast_progress(null);
                    modifiedList.add(elem);
                    stopTask(elem);
                }
            }
            if (!modifiedList.isEmpty()) {
                synchronized (doingList) {
                    // The snapshot items were changed in place, so removing and re-adding them and
                    // then resorting with the task comparator moves paused items into their sorted
                    // positions. Tasks added to doingList after the snapshot are not removed.
                    doingList.removeAll(originalList);
                    doingList.addAll(originalList);
                    Collections.sort(doingList, FileComparators.taskComparator());
                }
                // The current task may have been among those paused, so the reference is dropped.
                mTaskInfo = null;
                notifyTaskListModify(taskType, sourceTypeList);
                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(modifiedList);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JCLog.i("JCTaskManager", "TEST_TASK: pauseAllTask end");
        // The progress dialog is closed even when pausing threw.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.cancelProgressDialog();
        }
        tryStartNewTask();
    }

    private void pauseSingleTask(final TaskInfoTable bean) {
        // A task in state 5 cannot be paused. Otherwise the task is stored as paused (4) and
        // stopped, and the current-task reference is dropped only if it points to this task.
        if (5 != bean.getState()) {
            bean.setState(4); // 设为已暂停状态
            bean.setLast_finish_date(null);
            bean.setLast_progress(null);
            sortDoingList();
            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
            notifyTaskListModify(bean.getTaskType(), bean.getSourceType());
            JCLog.d("JCTaskManager", "TEST_PAUSE===pauseTask==");
            stopTask(bean);
            if (mTaskInfo != null && mTaskInfo.equals(bean)) {
                mTaskInfo = null;
            }
            tryStartNewTask();
        }
    }

    private void restartSingleTask(final TaskInfoTable bean) {
        bean.setState(3); // 设为等待状态
        // Only uploads need the local file. A missing file fails the task with code 800 before
        // anything is saved as waiting.
        if (!TaskStates.STATE_ONE.equals(bean.getTaskType())) {
            // 如果是上传，检验本地文件是否存在
            String filePath = bean.getLocalPath() + bean.getName();
            File localFile;
            if (!TextUtils.isEmpty(filePath)) {
                localFile = new File(filePath);
            } else {
                localFile = null;
            }
            if (localFile == null || !localFile.exists()) {
                bean.setError_msg(resources.getString(R.string.error_local_file_not_exists));
                bean.setError_code(800);
                handlerErrorState(bean);
                tryStartNewTask();
                return;
            }
        }

        sortDoingList();
        JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
        notifyTaskListModify(bean.getTaskType(), bean.getSourceType());
        // Scheduling is attempted before the TASK_ADDED event is posted.
        tryStartNewTask();

        // 发布任务添加/ 恢复事件
        JCEvent event = new JCEvent<>(TaskInfoTable.class,
                JCEventType.TASK_ADDED);
        event.setData(bean);
        JCEventManager.post(event);

        JCLog.i("JCTaskManager", "===restartTask==end=");
    }

    /**
     * resumeUploadTask clears this flag on every early return, in the catch, and in each request
     * outcome except onSuccess's later branches, which run after it has already been cleared.
     */
    static AtomicBoolean isResumeTasking = new AtomicBoolean(false);

    private void resumeUploadTask(final TaskInfoTable bean) {
        try {
            // The remote op id is cleared before resuming; a fresh one is read from the reply's
            // taskid.
            bean.setOp_id(null);
            String filePath = bean.getLocalPath() + bean.getName();
            File localFile;
            if (!TextUtils.isEmpty(filePath)) {
                localFile = new File(filePath);
            } else {
                localFile = null;
            }
            if (localFile == null || !localFile.exists()) {
                JCLog.i("JCTaskManager", "resumeUpload()" + bean.getName() + "本地文件不存在");
                bean.setError_code(800);
                bean.setError_msg(resources.getString(R.string.error_local_file_not_exists));
                handlerErrorState(bean);
                isResumeTasking.set(false);
                tryStartNewTask();
                return;
            }

            MyUploadTaskObserver taskObserver = null;
            // An observer already registered for this task id is reused, so each task has at most
            // one. The cast expects the stored observer to be a MyUploadTaskObserver.
            if (mTaskObservers.containsKey(bean.getId())) {
                taskObserver = (MyUploadTaskObserver) mTaskObservers.get(bean.getId());
            }
            if (taskObserver == null) {
                taskObserver = new MyUploadTaskObserver(bean);
                registerTransferTaskObserver(bean.getId(), taskObserver);
            }
            JCLog.i("JCTaskManager", "resumeUpload: " + bean);
            // The observer is registered even when the task turns out to be running already.
            if (isTaskRun(bean)) {
                // 任务已经被添加过了
                isResumeTasking.set(false);
                return;
            }

            final MyUploadTaskObserver finalTaskObserver = taskObserver;
            AliceManager.resumeUpload(taskObserver, localFile, bean.getUuid(), new ReqObserver() {

                @Override
                public void onStart() {
                    JCLog.i("JCTaskManager", "resumeUpload onStart=" + bean.getId());
                }

                @Override
                public void onSuccess(JSONObject response) {
                    JCLog.d("JCTaskManager", "resumeUpload onSuccess 恢复任务成功：" + bean.getId() + " | resp=" + response);
                    // If the task is already in an active state when the reply arrives, only the
                    // remote taskid is stored before stopTask is called. The state is not set to 2
                    // and the rest of the reply is not applied.
                    if (TaskStates.isActiveState(bean.getState())) {
                        JCLog.d("JCTaskManager", "resumeUpload onSuccess isFinallyState");
                        try {
                            JSONObject dataObj = response.getJSONObject("data");
                            int opId = dataObj.optInt("taskid");
                            bean.setOp_id(opId);                   // 设置任务标识符
                            stopTask(bean);
                        } catch (Exception e) {
                        }
                        isResumeTasking.set(false);
                        tryStartNewTask();
                        return;
                    }
                    bean.setState(2);
                    isResumeTasking.set(false);

                    if (response != null && response.length() != 0) {
                        BoxBaseRsponse baseReponse = mGson.fromJson(response.toString(), BoxBaseRsponse.class);
                        // A non-zero code in the reply is passed to the observer unchanged,
                        // together with its message.
                        if (baseReponse.getCode() != 0) {
                            finalTaskObserver.onRemoteError(baseReponse.getCode(), baseReponse.getMessage());
                        } else {
                            try {
                                JSONObject dataObj = response.getJSONObject("data");
                                // A status of 1 or an uploaded flag of 1 both finish the task with
                                // no transfer. Any other reply supplies a new remote taskid, which
                                // is persisted.
                                if (dataObj.optInt("status") == 1) {
                                    JCLog.i("JCTaskManager", "resumeUpload onSuccess has same file" + bean);
                                    handleFinishTask(bean);

                                } else if (1 == dataObj.optInt("uploaded")){
                                    handleFinishTask(bean);
                                } else {
                                    int opId = dataObj.optInt("taskid");
                                    bean.setOp_id(opId);                   // 设置任务标识符
                                    notifyTaskItemContentModify(bean);
                                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                finalTaskObserver.onLocalError(e);
                            }
                        }
                    } else {
                        // An empty or null reply is reported as remote error 702.
                        finalTaskObserver.onRemoteError(702, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString, JSONObject errorObj) {
                    JCLog.i("JCTaskManager", "resumeUpload onFailure " + bean.getName() + "恢复任务失敗 [" + statusCode + "]message=" + responseString);
                    isResumeTasking.set(false);
                    finalTaskObserver.onRemoteError(statusCode, responseString);
                }

                @Override
                public void onFinish() {

                    JCLog.i("JCTaskManager", "resumeUpload onFinish=" + bean.getId());
                }
            });

        } catch (Exception e) {
            isResumeTasking.set(false);
        }
    }

}
