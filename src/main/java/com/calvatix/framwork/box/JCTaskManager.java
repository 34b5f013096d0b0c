package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.entity.BoxBaseRsponse;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.action.executors.TaskAdapterObserver;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.service.session.base.TransferTaskObserver;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages transfer tasks: queueing, creating and starting them, and notifying observers of changes.
 */
public class JCTaskManager {

    private static final String TAG = "JCTaskManager";

    private static final int TASK_ADD = 1;

    private static final int MAX_RETRY_DIFFER_TIME = 10 * 1000; // 10s

    public final static String NOTIFY_TYPE_KEY = "type";
    public final static int NOTIFY_TYPE_ITEM_CONTENT_MODIFY = 1;
    public final static int NOTIFY_TYPE_ITEM_STATUS_MODIFY = 2;
    public final static int NOTIFY_TYPE_ITEM_FINISH = 3;
    public final static int NOTIFY_TYPE_ITEM_REMOVE = 4;

    public final static String NOTIFY_DATA_KEY = "data";

    private static JCTaskManager mInstancce;

    private final Resources resources = MyApplication.getInstance().getResources();

    private Gson mGson = new Gson();

    private static final List<TaskInfoTable> doingList = Collections.synchronizedList(new ArrayList<>());
    private static final List<TaskInfoTable> finishList = Collections.synchronizedList(new ArrayList<>());

    private static final Map<Long, TaskObserver> mUiObservers = new ConcurrentHashMap<>();
    private static final HashMap<Integer, TaskAdapterObserver> mTaskAdapterObservers = new HashMap<>();

    private static final Map<Long, TransferTaskObserver> mTaskObservers = new ConcurrentHashMap<>();

    private static TaskInfoTable mTaskInfo = null;

    private final AtomicBoolean isNewTaskStarting = new AtomicBoolean(false);

    private static String currentBoxCode = null;

    private static boolean canInit = false;

    private static HandlerThread mTaskHandlerThread = null;

    private HandlerThread mWorkHandlerThread;
    private Handler mWorkHandler;

    private PowerManager.WakeLock mWakeLock;

    static AtomicBoolean isCreateTasking = new AtomicBoolean(false);// 是否正在创建任务(保证只有一个任务在创建)

    static AtomicBoolean isResumeTasking = new AtomicBoolean(false);

    private JCNetBroadcastReceiver mJCNetBroadcastReceiver = null;

    private final JCEventReceiver mJCEventReceiver = new JCEventReceiver() {

        // 处理移动网络设置
        private void applyMobileNetSetting(Boolean enableMobileTransfer) throws Exception {
            // Enabling mobile data only tries to start a task. Disabling acts only on an idle
            // current auto-backup task that cannot transport now. It is stopped, put back to state
            // 3, persisted and resorted, and then the next task is tried.
            if (enableMobileTransfer) {
                JCTaskManager.this.tryStartNewTask();
            } else if (mTaskInfo != null
                    && isItAutoBackupTaskAndCannotTransport(mTaskInfo)
                    && TaskStates.isIdleState(mTaskInfo.getState()))// 当前是自动备份任务-需要手动暂停并排序
            {
                JCTaskManager.this.stopTask(mTaskInfo);
                mTaskInfo.setState(3);
                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(mTaskInfo);
                JCTaskManager.this.sortDoingList();
                // -> 通知页面任务更新
                JCTaskManager.this.notifyTaskListModify(mTaskInfo.getTaskType().intValue(), mTaskInfo.getSourceType().intValue());
                JCTaskManager.this.tryStartNewTask();
            }
        }

        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case ENABLE_MOBILE_NET:
                    boolean enableMobileTransfer = (boolean) event.getData();
                    UserBoxSyncConfigEntity configEntity = JCBoxManager.getInstance().findCurrSyncConfig();
                    // A stored sync config overrides the value carried by the event.
                    if (configEntity != null)
                        enableMobileTransfer = configEntity.isEnableMobileNet();
                    JCLog.i(TAG, "设置改变：" + (enableMobileTransfer ? "允许" : "禁止") + "使用移动数据传输");

                    // The setting is applied asynchronously on Schedulers.d(), not on the thread
                    // delivering the event.
                    Observable.just(enableMobileTransfer).observeOn(Schedulers.d()).subscribe(value -> applyMobileNetSetting(value));
                    break;
                // 盒子连接
                case CONNECT_SESSION_CONNECTING:
                    JCLog.i(TAG, "CONNECT_SESSION_CONNECTING");
                    // Called only to create the singleton if it does not exist yet.
                    JCTaskManager.getInstance();
                    break;
                case CONNECT_SESSION_CONNECTED:
                    JCLog.i(TAG, "盒子连接 TRANSFER_SESSION_CONNECTED:");
                    // On reconnect an idle current task is moved to state 1 and the page refreshed
                    // before the next task is tried.
                    if (mTaskInfo != null && TaskStates.isIdleState(mTaskInfo.getState())) {
                        mTaskInfo.setState(1);

                        int index = doingList.indexOf(mTaskInfo);
                        JCLog.i(TAG, "盒子连接 TRANSFER_SESSION_CONNECTED mTaskInfo=" + mTaskInfo + " index in list=" + index + " | " + (index >= 0 ? doingList.get(index) : "null"));
                        JCTaskManager.this.notifyTaskItemContentModify(mTaskInfo);
                    }
                    JCTaskManager.this.tryStartNewTask();
                    break;
            }
        }
    };

    private final List<TaskInfoTable> mTaskAddCacheList = Collections.synchronizedList(new ArrayList<TaskInfoTable>());

    private ExecuteHandler handler = new ExecuteHandler();

    private FinishedTaskStateCheckRunnable currRunnable = null;

    /**
     * initWorkThread runs before init so the work thread exists when init runs.
     */
    private JCTaskManager() {
        JCLog.i(TAG, "JCTaskManager()");
        initWorkThread();
        init();
    }

    /**
     * 将任务加入进行中列表并重新排序，本地文件不存在的非下载任务直接记录错误
     */
    private void addTaskList(List<TaskInfoTable> bottom) {
        JCLog.e(TAG, "添加任务列表");
        if (bottom.isEmpty()) {
            JCLog.e(TAG, "添加任务列表:无实际可添加内容！终止！");
            return;
        }

        // The first item decides the auto-backup gate and the target box for the whole batch.
        TaskInfoTable firstBean = bottom.get(0);
        if (TaskStates.STATE_THREE_ALIAS.equals(firstBean.getSourceType()) && !MyApplication.getInstance().canAutoBackup()) {
            JCLog.w(TAG, "添加任务列表:当前环境不允许添加自动备份任务！终止！");
            return;
        }

        String targetBoxCode = firstBean.getBoxCode();
        // A null or empty box code, or a box other than the connected one, drops the whole batch.
        if (TextUtils.isEmpty(targetBoxCode) || !targetBoxCode.equals(currentBoxCode)) {
            JCLog.w(TAG, "添加任务列表:当前连接盒子 " + currentBoxCode + " ，任务目标盒子 " + targetBoxCode + "，盒子已切换，终止操作！");
            return;
        }

        List<TaskInfoTable> tempList = new ArrayList<>();

        // Lookups run on a snapshot so the synchronized list is not held during file checks and
        // database writes.
        List<TaskInfoTable> copyDoingList = new ArrayList<>(doingList);
        for (int i = 0; i < bottom.size(); i++) {
            TaskInfoTable taskInfo = bottom.get(i);
            if (taskInfo == null) continue;
            int oldIndex = copyDoingList.indexOf(taskInfo);
            // The instance already in doingList is kept and only its priority is taken over.
            // References held elsewhere, such as mTaskInfo, stay valid. Matching relies on
            // TaskInfoTable.equals.
            if (oldIndex >= 0)// 进行中列表中存在状态正常的任务，仅优先级变化，替换之
            {
                JCLog.e(TAG, "添加任务列表 doingList中已有的正常任务");
                TaskInfoTable oldTaskInfo = copyDoingList.get(oldIndex);
                oldTaskInfo.setPriority(taskInfo.getPriority());
                taskInfo = oldTaskInfo;
            }
            // The task is queued before the local-file check, so a task with a missing file still
            // enters doingList. Its state is just not set to 3.
            tempList.add(taskInfo);

            if (!TaskStates.STATE_ONE.equals(taskInfo.getTaskType())) {
                JCLog.e(TAG, "添加任务列表 不是下载任务，如果本地文件不存在，直接报错");
                // The path is localPath concatenated with name, so localPath is expected to end
                // with a separator.
                String localPath = taskInfo.getLocalPath() + taskInfo.getName();
                File localFile = null;
                if (!TextUtils.isEmpty(localPath))
                    localFile = new File(localPath);
                // 本地文件不存在
                if (localFile == null || !localFile.exists()) {
                    taskInfo.setError_msg(resources.getString(R.string.error_local_file_not_exists));
                    taskInfo.setError_code(800);
                    taskInfo.setLast_finish_date(null);
                    taskInfo.setLast_progress(null);

                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(taskInfo);
                    continue;
                }
            }

            taskInfo.setState(3);

            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(taskInfo);
        }

        if (!tempList.isEmpty()) {
            JCLog.e(TAG, "添加任务列表 !tempList.isEmpty()");
            // A compound operation on a synchronized list must lock the list itself.
            synchronized (doingList) {// 先替换得到最终任务实例
                JCLog.i(TAG, "添加任务列表:进行中列表重排序！");

                // Removing then adding replaces equal entries with the final instances without
                // duplicates before sorting.
                doingList.removeAll(tempList);
                doingList.addAll(tempList);

                Collections.sort(doingList, FileComparators.getTaskInfoComparator());
            }

            JCLog.i(TAG, "添加任务列表:通知页面任务列表发生变化！");
            // 通知页面任务列表发生变化
            notifyTaskListModify(0, null);
            tryStartNewTask();

            JCEvent<TaskInfoTable> data = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_ADDED_LIST);
            data.setDataList(tempList);
            JCEventManager.post(data);
        }
    }

    /**
     * 检测完成的任务状态Runnable
     */
    private void checkFinishedTaskState(TaskInfoTable taskInfoTable, boolean isDelayed) {
        JCLog.e(TAG, "checkFinishedTaskState");

        // The runnable is reused for the same task so removeCallbacks cancels its pending check.
        // Repeated calls for one task restart the 1000 ms delay. A different task replaces
        // currRunnable, and the older runnable stays queued.
        if (currRunnable == null || currRunnable.getTaskInfoTable() == null || !currRunnable.getTaskInfoTable().equals(taskInfoTable))
            currRunnable = new FinishedTaskStateCheckRunnable(taskInfoTable);

        mWorkHandler.removeCallbacks(currRunnable);
        if (isDelayed)
            mWorkHandler.postDelayed(currRunnable, 1000);
        else
            mWorkHandler.post(currRunnable);
    }

    /**
     * 向盒子请求创建下载任务，并处理创建结果
     */
    private void createDownloadTask(@NonNull TaskInfoTable bean) {
        JCLog.i(TAG, "createDownloadTask：创建任务类型为下载");
        String filePath = bean.getRemotePath() + bean.getName();
        String fileSavePath = bean.getLocalPath();

        // An empty save path skips directory creation. Otherwise missing parent folders are
        // created before downloading.
        if (!TextUtils.isEmpty(fileSavePath)) {
            File file = new File(fileSavePath);
            if (!file.exists())// 不存在，创建文件夹，再下载
                file.mkdirs();
        }

        MyDownloadTaskObserver observer = null;
        // The cast requires that any observer registered under this id is a
        // MyDownloadTaskObserver.
        if (mTaskObservers.containsKey(bean.getId())) {
            observer = (MyDownloadTaskObserver) mTaskObservers.get(bean.getId());
            JCLog.i(TAG, "createDownloadTask：获取已存在的任务回调=" + observer);
        }

        if (observer == null) {
            observer = new MyDownloadTaskObserver(bean);
            registerTransferTaskObserver(bean.getId(), observer);
            JCLog.i(TAG, "createDownloadTask：重新创建并注册回调=" + observer);
        } else {
            MyDownloadTaskObserver fObserver = observer;
            // A reused observer keeps its own task instance, so the bean's current temp name is
            // copied into it.
            fObserver.getTaskInfoTable().setTempName(bean.getTempName());
            JCLog.i(TAG, "createDownloadTask：更新已有回调中任务实例的临时文件名称=" + observer);
        }

        MyDownloadTaskObserver finalObserver = observer;

        File saveFile = getDownloadTempFile(bean.getTempName());
        JCLog.i(TAG, "createDownloadTask：源路径=" + filePath + "  临时文件目标路径=" + saveFile.getAbsolutePath());
        AliceManager.download(finalObserver, filePath, saveFile, "", bean.getFileMd5(), new ReqObserver() {
            @Override
            public void onFinish() {
                JCLog.i(TAG, "createDownloadTask：onFinish()");

            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "createDownloadTask：onStart()");

            }

            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(TAG, "createDownloadTask：onSuccess() resp=" + resp);
                // Creation is handled normally only while this bean is still the current task and
                // not active. Otherwise the task was switched or stopped while the request was
                // pending, and the else branch stops it on the box instead.
                if (bean.equals(mTaskInfo) && !TaskStates.isActiveState(bean.getState()))// 正常的创建任务回调
                {
                    // The state is set before isCreateTasking is cleared, so a new createTask sees
                    // the updated state.
                    bean.setState(2);
                    isCreateTasking.set(false);
                    // A null or empty response is reported as remote error 702.
                    if (resp == null || resp.length() == 0)// 返回了空响应
                    {
                        finalObserver.onRemoteError(702, null);
                    } else// 正常回应
                    {
                        BoxBaseRsponse rsponse = mGson.fromJson(resp.toString(), BoxBaseRsponse.class);
                        if (rsponse.getCode() != 0) {
                            finalObserver.onRemoteError(rsponse.getCode(), rsponse.getMessage());
                        } else// 正常创建，回应
                        {
                            try {
                                JSONObject jsonObject = resp.getJSONObject("data");
                                String uuid = jsonObject.optString("uuid");
                                int op_id = jsonObject.optInt("taskid");
                                bean.setUuid(uuid);
                                bean.setOp_id(op_id);
                                String md5 = jsonObject.optString("md5");
                                JCLog.i(TAG, "afterCreateTask md5 from box:" + md5);

                                // If the final file already exists at localPath + name and either
                                // check accepts it, the task finishes without downloading and the
                                // temp file is removed. Otherwise the temp file is checked against
                                // the box md5.
                                File tempFile = new File(bean.getLocalPath() + bean.getName());
                                if (tempFile.exists()) {
                                    if (isSaveBoxFileExists(tempFile, bean.getSourceType()) || FileUtil.isFileMatchingHash(tempFile, md5)) {
                                        handleFinishTask(bean);
                                        stopTask(bean);
                                        if (saveFile.exists())
                                            saveFile.delete();
                                        return;
                                    }
                                } else {
                                    if (FileUtil.isFileMatchingHash(saveFile, md5)) {// 校验通过
                                        downloadFinished(bean);
                                        stopTask(bean);
                                        return;
                                    }
                                }

                                // Reached only when no local shortcut applied; this persists the
                                // new uuid and op_id.
                                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                                notifyTaskItemContentModify(bean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                finalObserver.onLocalError(e);
                            }
                        }
                    }
                } else// 停止的创建任务回调
                {
                    // uuid and taskid are copied from the response before stopTask so the remote
                    // task can be identified. isCreateTasking is cleared and the next task started
                    // even if parsing throws.
                    try {
                        JSONObject jsonObject = resp.getJSONObject("data");
                        String uuid = jsonObject.optString("uuid");
                        int op_id = jsonObject.optInt("taskid");
                        bean.setUuid(uuid);
                        bean.setOp_id(op_id);
                        stopTask(bean);
                    } catch (Exception e) {
                    }
                    isCreateTasking.set(false);
                    tryStartNewTask();

                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg, JSONObject object) {
                JCLog.i(TAG, "createDownloadTask：onFailure() [" + errorNo + "]message=" + strMsg);
                // The flag is released before the error is reported so the next task can be
                // created.
                isCreateTasking.set(false);
                finalObserver.onRemoteError(errorNo, strMsg);
            }
        });
    }

    /**
     * 生成下载任务信息
     */
    @SuppressLint("CheckResult")
    private <T> void createDownloadTaskInfo(Collection<T> downloadList, String localPath, int sourceType, int priority) {
        JCLog.e(TAG, "生成下载任务信息");
        // TASK_ADD is passed through as the integer argument of buildDownloadTaskInfos.
        Observable.just(TASK_ADD).observeOn(Schedulers.d()).subscribe(integer -> buildDownloadTaskInfos(downloadList, localPath, sourceType, priority, integer));
    }

    /**
     * 请求创建任务
     */
    private void createTask(TaskInfoTable bean) {
        JCLog.i(TAG, "请求创建任务：" + bean);
        if (bean == null)
            return;

        // Only one creation may be pending at a time. Every exit after a successful compareAndSet
        // must reset isCreateTasking: the idle-state check below, and onSuccess or onFailure of
        // the download request.
        if (!isCreateTasking.compareAndSet(false, true)) {
            JCLog.i(TAG, "请求创建任务：重复创建任务,拒绝");
            return;
        }

        // A task already in an idle state is not created again, and the flag is released at once.
        if (TaskStates.isIdleState(bean.getState())) {
            JCLog.i(TAG, "请求创建任务：此任务状态为正在进行，创建中止");
            isCreateTasking.set(false);
            return;
        }

        // Creation runs on the work handler thread, not on the caller's thread.
        mWorkHandler.post(() -> runCreateTask(bean));
    }
}
