package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.BoxBaseRsponse;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.favoritebean.FavoriteItem;
import com.calvatix.sharebox.entity.filebeans.FileBaseBean;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.action.executors.TaskAdapterObserver;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.service.session.base.TransferTaskObserver;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;
import com.calvatix.sharebox.util.ActivityStack;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages transfer tasks: queueing, creating and starting them, and notifying observers of changes.
 * 任务管理器，任务库存取，队列控制。
 */
@SuppressLint("CheckResult")
public class JCTaskManager {

    private static final String TAG = "JCTaskManager";

    /**
     * Emitted by createDownloadTaskInfo only to move the build onto Schedulers.io(); it is a
     * different value from the what code 1 that mWorkHandler uses for added batches.
     */
    private static final int TASK_ADD = 1;

    /**
     * Minimum gap between two retry runs of one observer. retryTask delays by the remainder, so a
     * retry asked for 4000 ms after the last one waits another 6000 ms.
     */
    private static final int MAX_RETRY_DIFFER_TIME = 10 * 1000; // 10s

    /**
     * Bundle keys and type values for per-task notifications. notifyTaskItemContentModify,
     * notifyTaskItemStatusModify and notifyTaskItemRemove write the literal values 1, 2 and 4
     * under "type" rather than these names, so both must change together.
     */
    public final static String NOTIFY_TYPE_KEY = "type";
    public final static int NOTIFY_TYPE_ITEM_CONTENT_MODIFY = 1;
    public final static int NOTIFY_TYPE_ITEM_STATUS_MODIFY = 2;
    public final static int NOTIFY_TYPE_ITEM_FINISH = 3;
    public final static int NOTIFY_TYPE_ITEM_REMOVE = 4;

    public final static String NOTIFY_DATA_KEY = "data";

    /**
     * The live singleton. getInstance replaces it when the box changes and onLogout sets it to
     * null; the event receiver compares its outer instance with it, so a replaced instance ignores
     * connection and setting events.
     */
    private static JCTaskManager mInstancce;

    /**
     * Read once at construction and used only for the error messages stored on failed tasks.
     */
    private final Resources resources = MyApplication.getInstance().getResources();

    /**
     * Turns box replies into BoxBaseRsponse so their code and message can be checked before the
     * data object is read.
     */
    private Gson mGson = new Gson();

    /**
     * 正在进行的任务（正在传输/等待传输/暂停/失败状态的任务）。
     * Shared between threads, so both lists are synchronized; iterate over a copy.
     * Wrapped by Collections.synchronizedList, so single calls are atomic. Any iteration must hold
     * the list's own lock, as isTaskDoing and ifDoingTaskAreAllAutoBackupTask do.
     */
    private static final List<TaskInfoTable> doingList = Collections.synchronizedList(new ArrayList<>());
    /**
     * 已完成的任务，按照完成时间进行倒序排列，最新完成的在最前面
     * （载入数据库的已完成任务列表数据，此类任务暂时不进入doingList列表）
     */
    private static final List<TaskInfoTable> finishList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Per-task UI observers keyed by task id. ExecuteHandler looks them up on the main thread, and
     * a task that has one gets a state callback instead of an adapter refresh.
     */
    private static final Map<Long, TaskObserver> mUiObservers = new ConcurrentHashMap<>();// 界面观察者保存
    /**
     * 适配器观察者保存. Keys are adapter types 1, 2 and 3 as chosen in notifyTaskListModify.
     * Unlike mTaskObservers, this map is not thread-safe: a plain HashMap is not synchronized.
     */
    private static final HashMap<Integer, TaskAdapterObserver> mTaskAdapterObservers = new HashMap<>();

    /**
     * 存储传输任务观察者，按任务id索引
     */
    private static final Map<Long, TransferTaskObserver> mTaskObservers = new ConcurrentHashMap<>();

    /**
     * The task currently being run (正在执行的任务, 遍历任务处理用的). It is cleared on init and
     * whenever that task is paused.
     */
    private static TaskInfoTable mTaskInfo = null;

    /**
     * Set by tryStartNewTask with compareAndSet and cleared at the end of the posted start step. A
     * call that comes while a step is queued is dropped, not queued again, so each exit of that
     * step has to clear it or every later start request is refused.
     */
    private final AtomicBoolean isNewTaskStarting = new AtomicBoolean(false);

    /**
     * Also compared with each task's box code in addTaskList and restartTask, so batches or
     * restarts meant for another box are refused.
     */
    private static String currentBoxCode = null;// 当前连接设备的BoxCode，用于判断是否切换设备

    /**
     * Set true at the end of initTasks and false when getInstance switches boxes; it tells
     * registerAdapterObserver whether loading is already done.
     */
    private static boolean canInit = false;

    /**
     * 传输任务处理子线程. Static and created only once, so it outlives the singleton reference that
     * onLogout drops.
     */
    private static HandlerThread mTaskHandlerThread = null;

    /**
     * Per-instance thread behind mWorkHandler. releaseInstance quits it, after which work posted
     * to this instance is no longer run.
     */
    private HandlerThread mWorkHandlerThread;
    /**
     * 任务处理器（任务操作的工作线程Handler）
     */
    private Handler mWorkHandler;

    /**
     * Created lazily in acquireWakeLock and set back to null on release, so each start of
     * transfers builds a fresh lock.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Taken in createTask and released on every outcome: early exits, the catch in runCreateTask,
     * a missing upload file, and each onSuccess and onFailure branch of the create replies.
     */
    static AtomicBoolean isCreateTasking = new AtomicBoolean(false);// 是否正在创建任务(保证只有一个任务在创建)，锁定任务信息创建

    /**
     * 锁定任务信息初始化.
     * resumeUploadTask clears this flag on every early return, in the catch, and in each request
     * outcome except onSuccess's later branches, which run after it has already been cleared.
     */
    static AtomicBoolean isResumeTasking = new AtomicBoolean(false);

    /**
     * Registered once by initReceiver; releaseInstance and onLogout unregister it and set it to
     * null, which is how both know it is no longer registered.
     */
    private JCNetBroadcastReceiver mJCNetBroadcastReceiver = null;//监听网络状态

    /**
     * Listens on the app event bus after initTasks registers it; it reacts to the mobile-data
     * setting and to box connection events and ignores all other event types.
     */
    private final JCEventReceiver mJCEventReceiver = new JCEventReceiver() {

        // 处理移动网络设置
        private void applyMobileNetSetting(Boolean enableMobileTransfer) throws Exception {
            // Allowing mobile data only needs a start attempt. Forbidding it matters only when the
            // current task is an auto-backup task that may not transfer now and is in an idle
            // state: it is stopped on the box, put back to state 3, saved and re-sorted, so the
            // start attempt can pick another head or stop.
            if (enableMobileTransfer) {
                JCTaskManager.this.tryStartNewTask();
            } else if (mTaskInfo != null
                    && isItAutoBackupTaskAndCannotTransport(mTaskInfo)
                    && TaskStates.isIdleState(mTaskInfo.getState()))// 当前是自动备份任务-需要手动暂停并排序
            {
                JCTaskManager.this.stopTask(mTaskInfo);
                mTaskInfo.setState(3);
                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(mTaskInfo);
                // Sorting before the notification lets the adapter show the task in its new place.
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
                    // Only the current instance acts on this event.
                    if (JCTaskManager.this != mInstancce)
                        break;
                    // The value carried by the event is replaced by the stored sync config
                    // whenever one exists for the current box, so the config wins.
                    boolean enableMobileTransfer = (boolean) event.getData();
                    UserBoxSyncConfigEntity configEntity = JCBoxManager.getInstance().findCurrSyncConfig();
                    if (configEntity != null)
                        enableMobileTransfer = configEntity.isEnableMobileNet();
                    JCLog.i(TAG, "设置改变：" + (enableMobileTransfer ? "允许" : "禁止") + "使用移动数据传输");

                    // The setting is applied asynchronously on Schedulers.io(), not on the thread
                    // delivering the event.
                    Observable.just(enableMobileTransfer).observeOn(Schedulers.io()).subscribe(value -> applyMobileNetSetting(value));
                    break;
                // 盒子连接
                case CONNECT_SESSION_CONNECTING:
                    JCLog.i(TAG, "CONNECT_SESSION_CONNECTING");
                    // Only calls getInstance, which builds a new manager if the connected box code
                    // has changed since the last call.
                    JCTaskManager.getInstance();
                    break;
                case CONNECT_SESSION_CONNECTED:
                    // Only the current instance acts on this event.
                    if (JCTaskManager.this != mInstancce)
                        break;
                    JCLog.i(TAG, "盒子连接 TRANSFER_SESSION_CONNECTED:");
                    // A current task in an idle state is moved to state 1 and its row refreshed; a
                    // start attempt follows in every case, with or without a current task.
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

    /**
     * 批量上传任务时，数据先缓存在这里. Filled by the creating thread and drained by the work
     * handler; changes happen under this list's lock.
     */
    private final List<TaskInfoTable> mTaskAddCacheList = Collections.synchronizedList(new ArrayList<TaskInfoTable>());

    /**
     * Main-looper handler that receives the Bundles built by the notify methods and passes them to
     * UI observers or list adapters.
     */
    private ExecuteHandler handler = new ExecuteHandler();

    /**
     * The one status-check runnable in use. checkFinishedTaskState reuses it for the same task, so
     * its retry counter carries over between checks, and it is set to null when checking stops.
     */
    private FinishedTaskStateCheckRunnable currRunnable = null;

    /**
     * Private so that instances come only from getInstance. The work thread is started before init
     * because initTasks ends with tryStartNewTask, which posts to mWorkHandler.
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
        // Runs on the work thread when message 1 drains the cache; several sends can find the
        // cache already drained, which is why an empty list ends here quietly.
        JCLog.e(TAG, "添加任务列表");
        if (bottom.isEmpty()) {
            JCLog.e(TAG, "添加任务列表:无实际可添加内容！终止！");
            return;
        }

        // Both checks below look only at the first element, so they accept or refuse the whole
        // batch at once.
        TaskInfoTable firstBean = bottom.get(0);
        if (TaskStates.STATE_THREE_ALIAS.equals(firstBean.getSourceType()) && !MyApplication.getInstance().canAutoBackup()) {
            JCLog.w(TAG, "添加任务列表:当前环境不允许添加自动备份任务！终止！");
            return;
        }

        String targetBoxCode = firstBean.getBoxCode();
        // A first task with no box code is refused too. For example tasks built for box A are
        // dropped if currentBoxCode has become B before this message runs.
        if (TextUtils.isEmpty(targetBoxCode) || !targetBoxCode.equals(currentBoxCode)) {
            JCLog.w(TAG, "添加任务列表:当前连接盒子 " + currentBoxCode + " ，任务目标盒子 " + targetBoxCode + "，盒子已切换，终止操作！");
            return;
        }

        List<TaskInfoTable> tempList = new ArrayList<>();

        // A copy is searched so the loop does not hold the list lock while it writes to the
        // database.
        List<TaskInfoTable> copyDoingList = new ArrayList<>(doingList);
        for (int i = 0; i < bottom.size(); i++) {
            TaskInfoTable taskInfo = bottom.get(i);
            if (taskInfo == null) continue;
            // indexOf uses TaskInfoTable.equals. On a match the queued instance is kept and only
            // takes the new priority, so references held elsewhere to that instance stay valid.
            int oldIndex = copyDoingList.indexOf(taskInfo);
            if (oldIndex >= 0)// 进行中列表中存在状态正常的任务，仅优先级变化，替换之
            {
                JCLog.e(TAG, "添加任务列表 doingList中已有的正常任务");
                TaskInfoTable oldTaskInfo = copyDoingList.get(oldIndex);
                oldTaskInfo.setPriority(taskInfo.getPriority());
                taskInfo = oldTaskInfo;
            }
            tempList.add(taskInfo);

            // Uploads whose local file is gone are saved with error 800 and skip the state change
            // below. They are already in tempList, so they still enter doingList with the state
            // they had.
            if (!TaskStates.STATE_ONE.equals(taskInfo.getTaskType())) {
                JCLog.e(TAG, "添加任务列表 不是下载任务，如果本地文件不存在，直接报错");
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

            // Every other task, whether new or already queued, becomes state 3 before it is saved.
            taskInfo.setState(3);

            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(taskInfo);
        }

        if (!tempList.isEmpty()) {
            JCLog.e(TAG, "添加任务列表 !tempList.isEmpty()");
            // removeAll then addAll swaps equal entries for the instances in tempList and appends
            // new ones, and the sort restores queue order; all three steps hold the list lock so
            // readers never see the unsorted middle state.
            synchronized (doingList) {// 先替换得到最终任务实例
                JCLog.i(TAG, "添加任务列表:进行中列表重排序！");

                doingList.removeAll(tempList);
                doingList.addAll(tempList);

                Collections.sort(doingList, FileComparators.getTaskInfoComparator());
            }

            // Type 0 refreshes every registered adapter; the start attempt then considers the new
            // head, and the event carries every task of this batch, including those saved with
            // error 800.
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

        // A new runnable is made only when there is none or it tracks a different task, so
        // repeated checks of one task share one retry counter.
        if (currRunnable == null || currRunnable.getTaskInfoTable() == null || !currRunnable.getTaskInfoTable().equals(taskInfoTable))
            currRunnable = new FinishedTaskStateCheckRunnable(taskInfoTable);

        // Removing first leaves at most one pending copy of this runnable; with isDelayed the
        // check runs 1000 ms later, otherwise as soon as the work thread is free.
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
        // The remote source is directory plus name; buildDownloadTaskInfos stores the directory
        // with a trailing slash, so the join needs no separator.
        String filePath = bean.getRemotePath() + bean.getName();
        String fileSavePath = bean.getLocalPath();

        // The target directory is created up front because the final file is written there only
        // after the transfer, in processTempFileForDownload.
        if (!TextUtils.isEmpty(fileSavePath)) {
            File file = new File(fileSavePath);
            if (!file.exists())// 不存在，创建文件夹，再下载
                file.mkdirs();
        }

        MyDownloadTaskObserver observer = null;
        // An observer already registered for this id is reused. The cast requires that the id maps
        // to a download observer, never to an upload one.
        if (mTaskObservers.containsKey(bean.getId())) {
            observer = (MyDownloadTaskObserver) mTaskObservers.get(bean.getId());
            JCLog.i(TAG, "createDownloadTask：获取已存在的任务回调=" + observer);
        }

        if (observer == null) {
            observer = new MyDownloadTaskObserver(bean);
            registerTransferTaskObserver(bean.getId(), observer);
            JCLog.i(TAG, "createDownloadTask：重新创建并注册回调=" + observer);
        } else {
            observer.getTaskInfoTable().setTempName(bean.getTempName());
            JCLog.i(TAG, "createDownloadTask：更新已有回调中任务实例的临时文件名称=" + observer);
        }

        MyDownloadTaskObserver finalObserver = observer;

        // Data goes into a temp file in the shared temp dir; it reaches the local path only
        // through downloadFinished once the transfer reports completion.
        File saveFile = getDownloadTempFile(bean.getTempName());
        JCLog.i(TAG, "createDownloadTask：源路径=" + filePath + "  临时文件目标路径=" + saveFile.getAbsolutePath());
        // finalObserver receives the transfer callbacks; the ReqObserver below handles only the
        // reply to the create request.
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
                // The reply counts as current only if bean is still mTaskInfo and its state is not
                // one isActiveState accepts, the states the observers treat as paused or deleted;
                // anything else means the task was stopped while the request was in flight.
                if (bean.equals(mTaskInfo) && !TaskStates.isActiveState(bean.getState()))// 正常的创建任务回调
                {
                    // State 2 and the released create lock are set before the reply is parsed, so
                    // every error path below reaches the observer with the lock already free.
                    bean.setState(2);
                    isCreateTasking.set(false);
                    if (resp == null || resp.length() == 0)// 返回了空响应
                    {
                        // An empty reply is passed on as remote error 702, which the download
                        // observer retries rather than failing.
                        finalObserver.onRemoteError(702, null);
                    } else// 正常回应
                    {
                        BoxBaseRsponse rsponse = mGson.fromJson(resp.toString(), BoxBaseRsponse.class);
                        // A non-zero code in the body counts as a remote error; in the download
                        // observer only 3012 ends the task, every other code retries.
                        if (rsponse.getCode() != 0) {
                            finalObserver.onRemoteError(rsponse.getCode(), rsponse.getMessage());
                        } else// 正常创建，回应
                        {
                            try {
                                // Both ids from the box are stored so the task can later be
                                // stopped or looked up by either uuid or op_id.
                                JSONObject jsonObject = resp.getJSONObject("data");
                                String uuid = jsonObject.optString("uuid");
                                int op_id = jsonObject.optInt("taskid");
                                bean.setUuid(uuid);
                                bean.setOp_id(op_id);
                                String md5 = jsonObject.optString("md5");
                                JCLog.i(TAG, "afterCreateTask md5 from box:" + md5);

                                // If the final file already exists and either isSaveBoxFileExists
                                // holds (source type 4) or its hash matches the box md5, nothing
                                // is transferred: the task finishes, the box task is stopped and
                                // the temp file removed.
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
                                    // With no final file, a temp file that already matches the box
                                    // md5 is complete, so downloadFinished moves it into place
                                    // instead of downloading again.
                                    if (FileUtil.isFileMatchingHash(saveFile, md5)) {// 校验通过
                                        downloadFinished(bean);
                                        stopTask(bean);
                                        return;
                                    }
                                }

                                // Otherwise the transfer goes on: the row is saved with the new
                                // ids and its list row refreshed.
                                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                                notifyTaskItemContentModify(bean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply without a usable data object is treated as a local
                                // error, which the download observer answers with error 705 and a
                                // retry.
                                finalObserver.onLocalError(e);
                            }
                        }
                    }
                } else// 停止的创建任务回调
                {
                    try {
                        // Stale reply: the ids are read only so stopTask can cancel the box task
                        // this request just created; parse errors are ignored.
                        JSONObject jsonObject = resp.getJSONObject("data");
                        String uuid = jsonObject.optString("uuid");
                        int op_id = jsonObject.optInt("taskid");
                        bean.setUuid(uuid);
                        bean.setOp_id(op_id);
                        stopTask(bean);
                    } catch (Exception e) {
                    }
                    // The lock is released and another start attempt made, since the task this
                    // request was for is no longer the current one.
                    isCreateTasking.set(false);
                    tryStartNewTask();

                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg, JSONObject object) {
                JCLog.i(TAG, "createDownloadTask：onFailure() [" + errorNo + "]message=" + strMsg);
                // The lock is released before the observer runs so that its retry can issue a new
                // create request.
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
        // The build reads and writes the database once per file, so it runs on Schedulers.io()
        // rather than the caller's thread.
        Observable.just(TASK_ADD).observeOn(Schedulers.io()).subscribe(integer -> buildDownloadTaskInfos(downloadList, localPath, sourceType, priority, integer));
    }

    /**
     * 请求创建任务
     */
    private void createTask(TaskInfoTable bean) {
        JCLog.i(TAG, "请求创建任务：" + bean);
        if (bean == null)
            return;

        // Only one create request may be in flight; a second one is dropped, not queued, and a
        // later tryStartNewTask has to pick that task up again.
        if (!isCreateTasking.compareAndSet(false, true)) {
            JCLog.i(TAG, "请求创建任务：重复创建任务,拒绝");
            return;
        }

        // A task whose state isIdleState accepts is not created; the lock is given back before
        // returning because no reply will release it.
        if (TaskStates.isIdleState(bean.getState())) {
            JCLog.i(TAG, "请求创建任务：此任务状态为正在进行，创建中止");
            isCreateTasking.set(false);
            return;
        }

        // The request runs on the work thread; the lock stays taken until a reply, an error or the
        // catch in runCreateTask frees it.
        mWorkHandler.post(() -> runCreateTask(bean));
    }

    private void createUploadTask(@NonNull final TaskInfoTable bean) {
        // Remote and local directories are both stored with a trailing slash, so directory plus
        // name gives each full path.
        String remoteName = bean.getRemotePath() + bean.getName();
        String localName = bean.getLocalPath() + bean.getName();
        final File file = TextUtils.isEmpty(localName) ? null : new File(localName);
        // A missing local file fails the task with error 800 before any request is sent, frees the
        // create lock and moves on to the next task.
        if (file == null || !file.exists()) {
            JCLog.w("JCTaskManager", "createUploadTask()" + bean.getName() + "本地文件不存在");
            bean.setError_code(800);
            bean.setError_msg(resources.getString(R.string.error_local_file_not_exists));
            handlerErrorState(bean);
            isCreateTasking.set(false);
            tryStartNewTask();
            return;
        }
        MyUploadTaskObserver observer = null;
        // The cast requires that the registered observer for this id is an upload observer.
        if (mTaskObservers.containsKey(bean.getId())) {
            observer = (MyUploadTaskObserver) mTaskObservers.get(bean.getId());
        }
        if (null == observer) {
            observer = new MyUploadTaskObserver(bean);
            registerTransferTaskObserver(bean.getId(), observer);
        }
        final MyUploadTaskObserver taskObserver = observer;
        // The file's last-modified time, its md5 and the mkdirs flag go with the request; transfer
        // callbacks reach the task through observer.
        AliceManager.upload(observer, file, remoteName, bean.getFileMd5(),
                file.lastModified(), bean.getMkdirs(), new ReqObserver() {
                    @Override
                    public void onFailure(int code, String message, JSONObject requestParams) {
                        JCLog.i("JCTaskManager", "createUploadTask onFailure:" + bean.getId() + " 创建任务失敗 [" + code + "]message=" + message);
                        isCreateTasking.set(false);
                        taskObserver.onRemoteError(code, message);
                    }

                    @Override
                    public void onFinish() {
                        JCLog.i("JCTaskManager", "createUploadTask onFinish=" + bean.getId() + "");
                    }

                    @Override
                    public void onStart() {
                        JCLog.i("JCTaskManager", "createUploadTask onStart=" + bean.getId() + "");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        JCLog.i("JCTaskManager", "createUploadTask " + bean.getName() + "创建任务成功");
                        // Same staleness check as for downloads: only the current task outside the
                        // isActiveState states takes the reply.
                        if (bean.equals(mTaskInfo) && !TaskStates.isActiveState(bean.getState())) {
                            bean.setState(2);
                            isCreateTasking.set(false);
                            JCLog.i("JCTaskManager", "createUploadTask onSuccess=" + bean.getId() + " | " + response);
                            // An empty reply becomes remote error 702; the upload observer retries
                            // every code except 3012, 3017 and 3025.
                            if (response == null || response.length() == 0) {
                                taskObserver.onRemoteError(702, null);
                            } else {
                                BoxBaseRsponse baseResponse = mGson.fromJson(response.toString(), BoxBaseRsponse.class);
                                if (baseResponse.getCode() != 0) {
                                    taskObserver.onRemoteError(baseResponse.getCode(), baseResponse.getMessage());
                                } else {
                                    try {

                                        JSONObject dataObj = response.getJSONObject("data");
                                        // With exists 1 the box already holds the file and the
                                        // task finishes without a transfer; otherwise taskid and
                                        // uuid are saved so later resume, stop and status checks
                                        // can find the box task.
                                        int exists = dataObj.optInt("exists");//1代表文件存在，可实现秒传
                                        if (1 == exists) {
                                            handleFinishTask(bean);
                                        } else {
                                            int taskid = dataObj.optInt("taskid");
                                            bean.setOp_id(taskid);
                                            String uuid = dataObj.optString("uuid");
                                            bean.setUuid(uuid);
                                            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                                            notifyTaskItemContentModify(bean);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        taskObserver.onLocalError(e);
                                    }
                                }

                            }
                        } else {// 防止。回调回来说成功，其实任务已不是原来的了
                            // Stale reply: the ids are read only so stopTask can cancel the new
                            // box task, then the lock is freed and the queue moves on.
                            try {
                                JSONObject dataObj = response.getJSONObject("data");
                                String uuid = dataObj.optString("uuid");
                                int taskid = dataObj.optInt("taskid");
                                bean.setUuid(uuid);
                                bean.setOp_id(taskid);
                                stopTask(bean);
                            } catch (Exception e) {
                            }
                            isCreateTasking.set(false);
                            tryStartNewTask();
                        }
                    }
                });
    }

    private <T> void createUploadTaskInfo(final Collection<T> uploadList, final String remotePath, final String remoteDeviceDisplayName, final int taskType, final int sourceType, final int priority, final int mkdirs) {
        // The task rows are built on the Schedulers.io() scheduler, not on the calling thread. The
        // Integer passed on is always 1.
        Observable.just(1).observeOn(Schedulers.io()).subscribe(integer -> buildUploadTaskInfo(remotePath, sourceType,
                uploadList, taskType, remoteDeviceDisplayName, priority, mkdirs, integer));
    }

    /**
     * Posted so the clearing runs in order with the other list changes on the work thread.
     */
    private void deleteTaskFinishList(final int taskType, final ArrayList<Integer> sourceTypeList) {
        JCLog.i("JCTaskManager", "deleteTaskFinishList");
        mWorkHandler.post(() -> deleteFinishTasks(taskType, sourceTypeList));
    }

    /**
     * The broadcast thread only posts; the state handling runs on the work thread with the other
     * task changes.
     */
    private void doWhenNetStateChange(final NetworkInfo networkInfo) {
        mWorkHandler.post(() -> handleNetStateChange(networkInfo));
    }

    /**
     * Reverse of doWhenTransStart: stops the foreground service and releases the wake lock once
     * nothing is left to transfer.
     */
    private void doWhenNoTaskToTrans() {    // 没有等待传输的任务或者正在传输的任务, 可以do something when no task to trans
        JCLog.d("JCTaskManager", "doWhenNoTaskToTrans()");
        MyApplication.getInstance().stopTaskForegroundService();
        releaseWakeLock();
    }

    /**
     * Called just before a create or resume request; the foreground service and a partial wake
     * lock keep the process and CPU running while data moves.
     */
    private void doWhenTransStart() {       //可以do something when trans start
        JCLog.d("JCTaskManager", "doWhenTransStart()");
        MyApplication.getInstance().startTaskForegroundService();
        acquireWakeLock();
    }

    /**
     * The copy result and any error are handled on the Schedulers.io() scheduler.
     */
    private void downloadFinished(final TaskInfoTable taskInfo) {
        // The create block runs on the thread that calls downloadFinished, as there is no
        // subscribeOn, and can emit later from the save callback.
        JCLog.e("JCTaskManager", "downloadFinished taskInfo=" + taskInfo);

        Observable.<Boolean>create(emitter -> processTempFileForDownload(taskInfo, emitter))
                .observeOn(Schedulers.io())
                .subscribe(isCopyed -> onDownloadReady(taskInfo, isCopyed),
                        throwable -> onDownloadError(taskInfo, throwable));
    }


    /**
     * Temp files share one directory and are told apart only by temp name, which is why
     * buildDownloadTaskInfos adds a timestamp to each new name.
     */
    private File getDownloadTempFile(final String fileTempName) {
        return new File(JCDirectoryUtil.getTempDir(), fileTempName);
    }

    public static JCTaskManager getInstance() {
        // The check and the rebuild hold the class lock, so two callers cannot both replace the
        // instance.
        synchronized (JCTaskManager.class) {
            String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
            // A rebuild happens when no box was recorded yet, or when the connected code is
            // non-empty and differs. For example stored A, now B rebuilds; stored A, now empty
            // keeps A.
            if (TextUtils.isEmpty(currentBoxCode) || (!TextUtils.isEmpty(boxCode) /*此处排除boxCode为空的情况*/ && !currentBoxCode.equals(boxCode)/*此处排除连接指定设备的情况*/)) {
                canInit = false;
                currentBoxCode = boxCode;

                // The lists and maps are static and shared by all instances, so they are emptied
                // before the new instance loads the new box's tasks.
                if (doingList != null) {
                    doingList.clear();
                }
                if (finishList != null) {
                    finishList.clear();
                }
                if (mUiObservers != null) {
                    mUiObservers.clear();
                }
                if (mTaskObservers != null) {
                    mTaskObservers.clear();
                }
                mTaskInfo = null;
                mTaskAdapterObservers.clear();
                // canInit and the handler thread are cleared as well, so the new instance has to
                // initialise again. The old instance's threads, wake lock and receiver are released.
                if (mTaskHandlerThread != null) {
                    mTaskHandlerThread.quitSafely();
                }
                mTaskHandlerThread = null;

                // The old instance's receiver, wake lock and work thread are released so it stops
                // reacting to broadcasts and posts.
                if (mInstancce != null) {
                    mInstancce.releaseInstance();
                }
                mInstancce = null;
            }
            if (mInstancce == null) {
                mInstancce = new JCTaskManager();
            }
            return mInstancce;
        }
    }

    private void handleConnectFailTask(TaskInfoTable bean) {
        JCLog.i("JCTaskManager", "handleConnectFailTask:bean=" + bean);
        // A task in state 4 is left untouched.
        if (4 == bean.getState()) {
            return;
        }
        if (doingList == null) {
            return;
        }
        // With other tasks queued the task drops to state 3 and is set back to 1 only if it still
        // sorts first; when it is alone it goes straight to 1. The current task is cleared in both
        // cases.
        if (doingList.size() > 1) {
            bean.setState(3);
            Collections.sort(doingList, FileComparators.getTaskInfoComparator());
            // 排序后排在最前面的任务单独设置状态
            if (doingList.indexOf(bean) == 0) {
                bean.setState(1);
            }
            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
        } else {
            bean.setState(1);
            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
        }
        notifyTaskItemStatusModify(bean);
        mTaskInfo = null;
    }

    /**
     * Finishing always goes through the work thread, so callers on transfer, io or callback
     * threads never change the lists directly.
     */
    private void handleFinishTask(final TaskInfoTable bean) {
        mWorkHandler.post(() -> completeFinishTask(bean));
    }

    private void handlerErrorState(TaskInfoTable bean) {
        JCLog.e("JCTaskManager", "handlerErrorState:bean=" + bean);
        // State 5 with the last finish date and progress cleared; sorting before the save moves
        // the failed task to wherever the comparator places state 5.
        bean.setState(5);
        bean.setLast_finish_date(null);
        bean.setLast_progress(null);
        sortDoingList();
        JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
        notifyTaskListModify(bean.getTaskType().intValue(), bean.getSourceType().intValue());
        // Only error 3018, logged as low free space, posts TASK_ERROR_NOTIFY for the UI; other
        // errors just show in the list.
        if (bean.getError_code() != null && 3018 == bean.getError_code().intValue()) {
            JCLog.e("JCTaskManager", "剩余空间不足");
            JCEvent event = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_ERROR_NOTIFY);
            event.setData(bean);
            JCEventManager.post(event);
        }
    }

    private void initReceiver() {
        // The null check keeps a second initTasks on the same instance from registering the
        // receiver twice.
        if (mJCNetBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // 实现联网变化广播接收
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Connectivity broadcasts go through onNetworkChanged, which drops them until the app
            // reports that it has finished initialising.
            mJCNetBroadcastReceiver = new JCNetBroadcastReceiver(networkInfo -> onNetworkChanged(networkInfo));//添加网络监听
            MyApplication.getInstance().registerReceiver(mJCNetBroadcastReceiver, filter);
        }
    }

    private void initWorkThread() {
        if (mWorkHandlerThread == null) {
            mWorkHandlerThread = new HandlerThread("TaskWorkThread");
            mWorkHandlerThread.start();
        }
        if (mWorkHandler == null) {
            // The Handler runs on TaskWorkThread, so everything posted through mWorkHandler runs
            // one at a time in post order.
            mWorkHandler = new Handler(mWorkHandlerThread.getLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Message 1 drains the batch cache filled by the build methods; since each
                    // batch sends its own message, a later message can find the cache empty.
                    if (msg.what == 1) {
                        ArrayList<TaskInfoTable> addList;
                        synchronized (mTaskAddCacheList) {
                            JCLog.i("JCTaskManager", "收到通知添加任务。待添加任务 " + mTaskAddCacheList.size());
                            // The copy and clear happen under the cache lock, so tasks a builder
                            // adds during the drain land in the next batch instead of being lost.
                            addList = new ArrayList<>(mTaskAddCacheList);
                            mTaskAddCacheList.clear();
                        }
                        addTaskList(addList);
                    }
                }
            };
        }
    }

    private boolean isItAutoBackupTaskAndCannotTransport(@NonNull TaskInfoTable task) {
        // Only auto-backup tasks can be held back; whether they may transfer right now is decided
        // by the application object.
        if (TaskStates.STATE_THREE_ALIAS.equals(task.getSourceType())) {
            return MyApplication.getInstance().checkCannotTransport();
        } else {
            return false;
        }
    }

    private boolean isSaveBoxFileExists(File file, int sourceType) {
        // True only for an existing file in a source type 4 task; such downloads count as done
        // without any hash comparison.
        return file.exists() && TaskStates.STATE_FOUR.equals(sourceType);
    }

    private boolean isTaskRun(TaskInfoTable bean) {
        JCLog.e("JCTaskManager", "TEST_TASK:isTaskRun()");
        boolean isTaskRun = false;
        if (bean == null) {
            return isTaskRun;
        }
        // Asks the transfer layer whether the box task still runs, using the uuid when present and
        // op_id otherwise; a null task or one with neither id counts as not running.
        if (!TextUtils.isEmpty(bean.getUuid())) {
            isTaskRun = AliceManager.isTaskRunning(bean.getUuid());
        } else if (bean.getOp_id() != null) {
            isTaskRun = AliceManager.isTaskRunning(bean.getOp_id().intValue());
        }

        return isTaskRun;
    }

    private boolean isTransferTaskObserverExist(Long taskId, TransferTaskObserver transferTaskObserver) {
        if (taskId == null) {
            JCLog.e("JCTaskManager", "isTransferTaskObserverExist id is null!");
            return false;
        }

        boolean isExist = false;
        // True only when the observer registered for this id is this exact object, so an observer
        // that was replaced by a newer one drops its own callbacks.
        TransferTaskObserver observer = mTaskObservers.get(taskId);
        if (observer != null) {
            isExist = observer == transferTaskObserver;
        }
        return isExist;
    }



    private void buildDownloadTaskInfos(final Collection downloadList, final String localPath, final int sourceType, final int priority, Integer integer) throws Exception {
        List<TaskInfoTable> addList = new ArrayList<>();
        // Items of any other class leave name null and are skipped by the empty-name check below.
        for (Object object : downloadList) {
            String name = null, path = null, md5 = null;
            long size = 0;
            long localExtTime = 0;
            long localLastModify = 0;
            long extTime = 0;
            long modifyTime = 0;
            long remoteUploadModify = 0;
            // Three item kinds are read; only FileCommonBean carries the local and extra time
            // fields, the others leave them at 0.
            if (object instanceof FileDetailsEntity) {//文件夹
                FileDetailsEntity fileDetails = (FileDetailsEntity) object;
                if (fileDetails.isDir()) {
                    continue;
                }
                name = fileDetails.getName();
                path = fileDetails.getPath();
                size = fileDetails.getSize();
                md5 = fileDetails.getMd5();
                modifyTime = fileDetails.getModifytime();
            } else if (object instanceof FileCommonBean) {
                FileCommonBean file = (FileCommonBean) object;
                name = file.getName();
                path = file.getPath();
                size = file.getSize();
                md5 = file.getMd5();
                modifyTime = file.getModifytime();

                extTime = file.getExtTime();

                remoteUploadModify = file.getRemoteUploadModify();
                localLastModify = file.getLocalLastModify();
                localExtTime = file.getLocalExtTime();
            } else if (object instanceof FavoriteItem) {
                FavoriteItem file = (FavoriteItem) object;
                name = file.getName();
                path = file.getPath();
                size = file.getSize();
                md5 = file.getMd5();
                modifyTime = file.getModifytime();
            }

            JCLog.i("JCTaskManager", "生成下载任务信息：文件名=" + name + " | md5=" + md5);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String fileType;    // fileExtension 文件后缀名
            int extensionSeparator = name.lastIndexOf(".");//获取扩展名起始位置
            // The extension is what follows the last dot, and a dot at position 0 or no dot gives
            // "". For example "a.tar.gz" gives "gz" and ".nomedia" gives "".
            fileType = extensionSeparator > 0 ? name.substring(extensionSeparator + 1) : "";
            //path 是远程的，localPath 是本地的
            String remotePath = path.substring(0, path.lastIndexOf(name));
            if (remotePath.lastIndexOf("/") != remotePath.length() - 1) {
                remotePath += "/";
            }
            // localPath is normalised to end with "/" as well, so the lookup below matches rows
            // saved by earlier builds.
            String localPathDir = localPath.lastIndexOf("/") == localPath.length() - 1 ? localPath : localPath + "/";
            // A row with the same box, name, both directories, download type, source and md5 is
            // reused, so adding a file again updates that task rather than creating a second one.
            TaskInfoTable taskInfo = JCDbManager.getInstance().findTaskInfo(
                    currentBoxCode, name, localPathDir, remotePath, TaskStates.STATE_ONE.intValue(), sourceType, md5);
            if (null == taskInfo) {//一个空任务
                JCLog.e("JCTaskManager", "生成下载任务信息 null == taskInfo");
                // New rows start at state -1 with an empty uuid.
                taskInfo = new TaskInfoTable();
                taskInfo.setUuid("");
                taskInfo.setState(-1);
            }

            taskInfo.setCreateDate(System.currentTimeMillis());
            taskInfo.setBoxCode(currentBoxCode);

            taskInfo.setLocalExtTime(localExtTime);
            taskInfo.setLocalLastModify(localLastModify);
            taskInfo.setExtTime(extTime);
            taskInfo.setModifyTime(modifyTime);
            taskInfo.setRemoteUploadModify(remoteUploadModify);

            taskInfo.setLocalPath(localPathDir);/**remotePath 与localPath 分别为当前任务的远程目录和本地目录*/
            taskInfo.setRemotePath(remotePath);
            taskInfo.setName(name);
            taskInfo.setFileMd5(md5);
            taskInfo.setSize(size);
            taskInfo.setFileType(fileType);
            taskInfo.setTaskType(TaskStates.STATE_ONE);
            taskInfo.setSourceType(sourceType);
            taskInfo.setPriority(priority);

            // Finished (6), deleted (7) or unset rows start over: state -1, data cleared and a new
            // temp name. Paused, pending or idle rows go back to state 3 and keep their temp file.
            Integer old_state = taskInfo.getState();
            if (old_state == null || 6 == old_state || 7 == old_state) {
                JCLog.e("JCTaskManager", "生成下载任务信息 完成的，删除的，重置状态");
                taskInfo.setState(-1);
                taskInfo.clearData();
                taskInfo.setTempName("");
            } else if (4 == old_state || TaskStates.isPendingState(old_state) || TaskStates.isIdleState(old_state)) {
                JCLog.e("JCTaskManager", "生成下载任务信息 暂停的，进行中的重置为等待");
                taskInfo.setState(3);
            }

            // A timestamped temp name keeps each new download's temp file apart from others with
            // the same name, e.g. "a.jpg.<millis>.fxyh".
            if (TextUtils.isEmpty(taskInfo.getTempName())) {
                String tempName = taskInfo.getName() + "." + System.currentTimeMillis() + ".fxyh";
                JCLog.e("JCTaskManager", "生成下载任务信息：临时文件名=" + tempName);
                taskInfo.setTempName(tempName);
            }

            // Only rows the database accepted join the batch.
            if (JCDbManager.getInstance().insertOrUpdateTaskInfoDb(taskInfo) != null) {
                addList.add(taskInfo);
            }
            // Every 20 saved rows are handed over as one batch, so the list starts filling while
            // the build continues.
            final int addDatas = 20;
            if (addList.size() >= addDatas) {
                JCLog.e("JCTaskManager", "生成上传任务信息，已生成" + addDatas + "个任务，通知管理器添加任务");
                // removeAll then addAll keeps one copy of each task in the cache; the message is
                // sent inside the lock but handled on the work thread after the lock is released.
                synchronized (mTaskAddCacheList) {
                    mTaskAddCacheList.removeAll(addList);
                    mTaskAddCacheList.addAll(addList);
                    mWorkHandler.sendEmptyMessage(1);
                }
                addList.clear();
            }
        }
        // The last, partial batch is handed over the same way.
        if (!addList.isEmpty()) {
            JCLog.e("JCTaskManager", "生成上传任务信息，生成任务完毕，通知管理器添加任务");
            synchronized (mTaskAddCacheList) {
                mTaskAddCacheList.removeAll(addList);
                mTaskAddCacheList.addAll(addList);
                mWorkHandler.sendEmptyMessage(1);
            }
        }
    }

    private void runCreateTask(final TaskInfoTable bean) {
        try {
            bean.clearData();
            // If the box still runs this task, a new request would duplicate it, so nothing is
            // sent and the lock is freed.
            if (isTaskRun(bean)) {
                JCLog.i("JCTaskManager", "请求创建任务：此任务正在进行，创建中止");
                isCreateTasking.set(false);
                return;
            }
            // Task type STATE_ONE is a download; every other type takes the upload path.
            if (TaskStates.STATE_ONE.equals(bean.getTaskType()))          //下载任务
            {
                createDownloadTask(bean);
            } else {
                createUploadTask(bean);
            }
        } catch (Exception e) {
            isCreateTasking.set(false);
        }
    }

    private void buildUploadTaskInfo(String remotePath, final int sourceType, final Collection paths, final int taskType,
                                     final String remoteDeviceDisplayName, final int priority, final int mkdirs, final Integer aliceChunkUploadSize) throws Exception {
        JCLog.i("JCTaskManager", "生成上传任务信息 remotePath: " + remotePath);
        List<TaskInfoTable> taskInfoList = new ArrayList<>();

        // Auto-backup batches are dropped whole when the app does not allow backup right now.
        if (TaskStates.STATE_THREE_ALIAS == sourceType) {
            if (!MyApplication.getInstance().canAutoBackup()) {
                JCLog.w("JCTaskManager", "生成上传任务信息 :当前环境不允许自动备份，终止生成！");
                return;
            }
        }

        // Four item kinds give a File, a full path and a name; any other kind leaves the File null
        // and is skipped.
        for (final Object obj : paths) {                               //遍历批量上传任务：遍历路径列表分别创建上传任务
            String filePath = "";
            String fileName = "";
            File filePathFile = null;
            long fileModifiedTime = 0;
            String md5 = null;
            long remoteUploadModify = 0;
            long localLastModify = 0;
            long localExtTime = 0;
            long extTime = 0;
            if (obj instanceof FileBaseBean) {
                FileBaseBean item = (FileBaseBean) obj;
                filePath = item.getFilePath();
                fileName = item.getFileName();
                if (!TextUtils.isEmpty(filePath)) {
                    filePathFile = new File(filePath);
                }

                fileModifiedTime = item.getFileModifiedTime();
            } else if (obj instanceof FileCommonBean) {
                FileCommonBean item = (FileCommonBean) obj;
                filePath = item.getLocalPath();
                fileName = item.getName();
                if (!TextUtils.isEmpty(filePath)) {
                    filePathFile = new File(filePath);
                }

                fileModifiedTime = item.getModifytime();
                extTime = item.getExtTime();
                remoteUploadModify = item.getRemoteUploadModify();
                localLastModify = item.getLocalLastModify();
                localExtTime = item.getLocalExtTime();

                // A missing remote upload time falls back to the local modified time.
                if (remoteUploadModify == 0 && localLastModify != 0)
                    remoteUploadModify = localLastModify;

                md5 = item.getMd5();
            } else if (obj instanceof File) {
                File item = (File) obj;
                filePathFile = item;
                filePath = item.getAbsolutePath();
                fileName = item.getName();
                localLastModify = item.lastModified();
            } else if (obj instanceof String) {
                filePath = (String) obj;
                if (!TextUtils.isEmpty(filePath)) {
                    filePathFile = new File(filePath);
                    fileName = filePathFile.getName();
                }
            }

            // Items with no File, a file that does not exist, or a directory are skipped without
            // notice, so a batch can be smaller than its input.
            if (filePathFile == null) {                   //获取本地文件实例失败
                JCLog.i("JCTaskManager", "生成上传任务信息 :获取本地文件实例失败，此上传任务无法生成！文件路径：" + filePath);
                continue;
            }

            if (!filePathFile.exists()) {       //文件不存在
                JCLog.i("JCTaskManager", "生成上传任务信息 :要上传的文件不存在，此上传任务无法生成！");
                continue;
            }

            if (filePathFile.isDirectory()) {
                JCLog.i("JCTaskManager", "生成上传任务信息 :要上传的文件是文件夹，此上传任务无法生成！");
                continue;
            }

            JCLog.i("JCTaskManager", "生成上传任务信息 本地文件: " + filePath);
            // The name is split off at its last occurrence in the path; "/sdcard/DCIM/a.jpg" with
            // "a.jpg" gives "/sdcard/DCIM/". An item whose name is not in its path is skipped.
            int index = filePath.lastIndexOf(fileName);         //分割本地路径和文件名
            if (index != -1) {
                String localPath = filePath.substring(0, index);
                if (localPath.lastIndexOf("/") != localPath.length() - 1) {   //以/结尾
                    localPath = localPath + "/";
                }

                //获取类型
                String type = "";
                int start = fileName.lastIndexOf(".");
                if (start > 0) {
                    type = fileName.substring(start + 1);
                }

                // remotePath is normalised once; later iterations see it already ending with "/".
                if (remotePath.lastIndexOf("/") != remotePath.length() - 1) {   //以/结尾
                    remotePath = remotePath + "/";
                }

                //=======================根据本地路径和远端路径生成任务============================
                TaskInfoTable task = JCDbManager.getInstance().findTaskInfo(
                        currentBoxCode, fileName, localPath, remotePath, taskType, sourceType, md5);                            //判断任务是否存在
                // Same lookup rule as downloads, with the upload type and an md5 that may be null.
                if (null == task) {
                    JCLog.w("JCTaskManager", "生成上传任务 null == taskInfo");
                    task = new TaskInfoTable();
                    task.setUuid("");
                    task.setState(-1);
                }
                task.setBoxCode(currentBoxCode);           //绑定盒子
                task.setLocalPath(localPath);
                task.setRemotePath(remotePath);
                task.setRemoteDeviceDisplayName(remoteDeviceDisplayName);
                task.setName(fileName);
                task.setFileMd5(md5);
                // Size comes from the file on disk at build time, not from the item.
                task.setSize(filePathFile.length());
                task.setFileType(type);
                task.setTaskType(taskType);
                task.setSourceType(sourceType);
                task.setPriority(priority);                //设置任务优先级
                task.setCreateDate(System.currentTimeMillis());
                task.setLocalExtTime(localExtTime);
                task.setLocalLastModify(localLastModify);
                task.setExtTime(extTime);
                task.setModifyTime(fileModifiedTime);
                task.setRemoteUploadModify(remoteUploadModify);
                task.setMkdirs(mkdirs);

                // Same reset rules as for downloads, except that running tasks are tested with
                // isTaskRunning instead of isIdleState.
                Integer state = task.getState();
                if (state == null || 6 == state || 7 == state) {      //状态为空或是完成，删除的，重置任务状态
                    JCLog.w("JCTaskManager", "生成上传任务 非空任务但状态是完成，删除的，重置任务状态");
                    task.setState(-1);
                    task.clearData();
                } else if (4 == state
                        || TaskStates.isPendingState(state) || TaskStates.isTaskRunning(state)) {                     //暂停或进行中的任务重置为等待
                    JCLog.w("JCTaskManager", "生成上传任务 任务暂停，进行中的重置任务状态为等待");
                    task.setState(3);
                }

                if (JCDbManager.getInstance().insertOrUpdateTaskInfoDb(task)!=null) {
                    taskInfoList.add(task);
                }

                // Batches of 20 are handed to the work thread as the build goes on.
                if (taskInfoList.size() >= 20) {
                    JCLog.w("JCTaskManager", "生成上传任务信息，已生成20个任务，通知管理器添加任务");
                    synchronized(mTaskAddCacheList) {
                        mTaskAddCacheList.removeAll(taskInfoList);
                        mTaskAddCacheList.addAll(taskInfoList);
                        mWorkHandler.sendEmptyMessage(1);
                    }
                    taskInfoList.clear();
                }
            }
        }

        if (!taskInfoList.isEmpty()) {
            JCLog.e("JCTaskManager", "生成上传任务信息，生成任务完毕，通知管理器添加任务");
            synchronized(mTaskAddCacheList) {
                mTaskAddCacheList.removeAll(taskInfoList);
                mTaskAddCacheList.addAll(taskInfoList);
                mWorkHandler.sendEmptyMessage(1);
            }
        }
    }
    
    private void deleteTasksByState(final int taskType, final ArrayList sourceTypeList, final int state) {
    	// Picks tasks in doingList with the given type, a source in the list (null means any) and
    	// the given state, then hands them to deleteTaskDoingList, which posts the delete to the
    	// work thread once more.
    	List<TaskInfoTable> taskList = new ArrayList<>();
        
        List<TaskInfoTable> tempList = new ArrayList<>(doingList);
        for (TaskInfoTable task : tempList) {
        	if (taskType == task.getTaskType()) {
       		    if (null == sourceTypeList || sourceTypeList.contains(task.getSourceType())) {
       		    	if (state == task.getState()) {
       		    		taskList.add(task);
       		    	}
       		    }
        	}
        }
        
        if (!taskList.isEmpty()) {
        	deleteTaskDoingList(taskList);
        }
    }

    private void deleteTaskInternal(final TaskInfoTable taskInfo) {
        // A finished task (6) only leaves finishList. Any other is marked 7, leaves doingList, is
        // stopped, and is removed on the box too if it has a uuid.
        if (6 == taskInfo.getState()) {
            finishList.remove(taskInfo);
        } else {
            taskInfo.setState(7);
            doingList.remove(taskInfo);
            stopTask(taskInfo);
            String uuid = taskInfo.getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                AliceManager.removeUpload(uuid, new ReqObserver() {
                    @Override
                    public void onStart() {
                        JCLog.i("JCTaskManager", "deleteTask removeUpload onStart");
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        JCLog.i("JCTaskManager", "deleteTask removeUpload onSuccess");
                    }

                    @Override
                    public void onFailure(int status, String desc, JSONObject result) {
                        JCLog.i("JCTaskManager", "deleteTask removeUpload onFailure [" + status + "]message=" + desc);
                    }

                    @Override
                    public void onFinish() {
                        JCLog.i("JCTaskManager", "deleteTask removeUpload onFinish");
                    }
                });
            }
        }

        // In both cases the row is deleted from the database and a type 4 bundle sent to the UI.
        JCDbManager.getInstance().deleteTaskInfo(taskInfo);

        notifyTaskItemRemove(taskInfo);

        
        // TASK_REMOVE is posted only for tasks that were not finished.
        if(6 != taskInfo.getState()) {
	      	final JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.TASK_REMOVE);
	        event.setData(true);
	        JCEventManager.post(event);
        }
      
        
        //如果删除的是当前任务
        if (taskInfo.equals(mTaskInfo)) {             //如果删除了当前任务，置空并寻找新任务
            mTaskInfo = null;
            tryStartNewTask();
        }
    }

    private void deleteTaskDoingListInternal(final List taskList) {
    	try {
	        boolean needStopNowTaskFlag = false;
	        TaskInfoTable nowTask = mTaskInfo;  //当前任务
	
	        // Decided before the loop, because the loop changes the tasks' states.
	        if (null != nowTask) {
	            if (taskList.contains(nowTask)) {
	                needStopNowTaskFlag = true;
	            }
	        }
	        
	        List<Long> ids = new ArrayList<>();
	        ArrayList<String> uuids = new ArrayList<>();
	
	        for (Object obj : taskList) {
	        	final TaskInfoTable task = (TaskInfoTable) obj;
	            // State 7 is set before the stop, so callbacks caused by stopping see a state
	            // their isActiveState checks ignore.
	            task.setState(7);
	            doingList.remove(task);
	            stopTask(task);
	            ids.add(task.getId());   //删除数据库任务
	
	            String uuid = task.getUuid();
	            // Only downloads have a temp file to delete.
	            if (TaskStates.STATE_ONE.equals(task.getTaskType())) { //下载任务删除临时文件
		            File tempFile = getDownloadTempFile(task.getTempName());
		            if (tempFile.exists()) {
		                tempFile.delete();           //删除临时文件
		            }
	            }
	
	            if (!TextUtils.isEmpty(uuid)) {
	                uuids.add(uuid);
	            }
	        }
	
	        // All rows are deleted in one database call and all box tasks removed in one request.
	        if (!ids.isEmpty()) {
	            JCDbManager.getInstance().deleteTaskInfoByIds(ids);
	        }
	        
	        // The removal result is only logged; the local rows are already gone either way.
	        if (!uuids.isEmpty()) {
	            AliceManager.removeUpload(uuids, new ReqObserver() {
	                @Override
	                public void onStart() {
	                    JCLog.i("JCTaskManager", "deleteTaskDoingList removeUpload onStart");
	                }
	
	                @Override
	                public void onSuccess(JSONObject result) {
	                    JCLog.i("JCTaskManager", "deleteTaskDoingList removeUpload onSuccess");
	                }
	
	                @Override
	                public void onFailure(int status, String desc, JSONObject result) {
	                    JCLog.i("JCTaskManager", "deleteTaskDoingList removeUpload onFailure [" + status + "]message=" + desc);
	                }
	
	                @Override
	                public void onFinish() {
	                    JCLog.i("JCTaskManager", "deleteTaskDoingList removeUpload onFinish");
	                }
	            });
	        }
	
	        notifyTaskListModify(0, null);
	
	        final JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.TASK_REMOVE);
	        event.setData(true);
	        JCEventManager.post(event);
	
	        //如果删除的有当前任务
	        if (needStopNowTaskFlag) {
	            mTaskInfo = null;
	            tryStartNewTask();
	        }
    	} catch (Exception e) {
    		  //异常先捕获，不做处理
    		  e.printStackTrace();
    	}
    }

    private void deleteFinishTasks(final int taskType, final ArrayList sourceTypeList) {
        // The in-memory finishList is emptied for every task type and adapters notified at once;
        // the database delete then covers only state 6 rows of this task type for the current box,
        // and sourceTypeList only picks which adapter refreshes.
        finishList.clear();
        notifyTaskListModify(taskType, sourceTypeList);

        List<TaskInfoTable> finishListInDb = JCDbManager.getInstance().findAllTaskByState(
                currentBoxCode, 6, taskType);

        if (finishListInDb != null && !finishListInDb.isEmpty()) {
            List<Long> ids = new ArrayList<>();

            for (Object obj : finishListInDb) {
                TaskInfoTable task = (TaskInfoTable) obj;
                ids.add(task.getId());            //删除数据库任务
            }

            if (!ids.isEmpty()) {
                JCDbManager.getInstance().deleteTaskInfoByIds(ids);
            }
            JCLog.i("JCTaskManager", "deleteTaskFinishList end");
        } else {
            JCLog.i("JCTaskManager", "deleteTaskFinishList nothing to delete");
        }
    }


    private void handleNetStateChange(final NetworkInfo netinfo) {
        // Connected: a running current task is stopped and then either requeued as state 3 (an
        // auto-backup task that may not transfer now) or set to state 1, saved, and a start
        // attempt picks what runs next. Without a running task only the start attempt is made.
        if (NetworkInfo.State.CONNECTED == netinfo.getState() && netinfo.isAvailable()) {
            JCLog.i("JCTaskManager", "盒子连接：" + netinfo.getType() + "连接");
            TaskInfoTable nowTask = mTaskInfo;
            if (null != nowTask) {
                if (TaskStates.isTaskRunning(nowTask.getState())) {
                    stopTask(mTaskInfo);
                    
                	if(isItAutoBackupTaskAndCannotTransport(mTaskInfo))
                	{
                		mTaskInfo.setState(3);
                		sortDoingList();
                		notifyTaskListModify(mTaskInfo.getTaskType(), mTaskInfo.getSourceType());
                	}else
                	{
	                    mTaskInfo.setState(1);
	                    notifyTaskItemContentModify(mTaskInfo);
                	}
                		

                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(mTaskInfo);
                    tryStartNewTask();
                } else {
                    tryStartNewTask();
                }
            } else {
                tryStartNewTask();
            }
        } else {
        	// Disconnected: a running current task is stopped, set to state 1 and saved; no start
        	// attempt is made until a connection event or broadcast arrives.
        	JCLog.i("JCTaskManager", "盒子连接：" + netinfo.getType() + "断开");
            TaskInfoTable nowTask = mTaskInfo;
            if (null != nowTask) {
                if (TaskStates.isTaskRunning(nowTask.getState())) {
                    stopTask(mTaskInfo);
                    mTaskInfo.setState(1);
                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(mTaskInfo);
                    notifyTaskItemContentModify(mTaskInfo);	
                }
            }
        }
    }

    private void processTempFileForDownload(final TaskInfoTable taskInfo, ObservableEmitter emitter) throws Exception{
        String fileName = taskInfo.getName();
        File finalTargetFile = new File(taskInfo.getLocalPath() + taskInfo.getName());
        File tempFile = getDownloadTempFile(taskInfo.getTempName());
        JCLog.e("JCTaskManager", "downloadFinished 下载本地目标文件=" + finalTargetFile.getAbsolutePath());
        // The temp file is moved only when the final file is not already valid, meaning not a
        // source type 4 file and not matching the md5; otherwise the temp file is deleted and
        // success emitted.
        if (!isSaveBoxFileExists(finalTargetFile, taskInfo.getSourceType())
        && !FileUtil.isFileMatchingHash(finalTargetFile, taskInfo.getFileMd5())) {
            JCLog.e("JCTaskManager", "downloadFinished 临时文件=" + tempFile.getAbsolutePath());
            if (tempFile.exists() && tempFile.isFile()) {
                int lastDotIndex = fileName.lastIndexOf(".");
                // A different file already at the target is kept; the first new name adds "-副本"
                // before the extension, e.g. "a.jpg" becomes "a-副本.jpg".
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
                // candidate name is already taken.
                int fileIndex = 2;
                // 候选文件已存在时，继续添加(数字)后缀
                while (finalTargetFile.exists()) {
                    // Each candidate is built from the task's name, not the previous candidate, so
                    // the suffixes never stack.
                    String taskName = taskInfo.getName();
                    if (lastDotIndex > -1) {
                        fileName = taskName.substring(0, lastDotIndex) + "-副本(" + fileIndex + ")" + taskName.substring(lastDotIndex);
                    } else {
                        fileName = taskName + "-副本(" + fileIndex + ")";
                    }
                    finalTargetFile = new File(taskInfo.getLocalPath() + fileName);
                    fileIndex++;
                }

                final File finalTargetFile_last = finalTargetFile;
                final String fileName_last = fileName;
                // Saving needs the HomeActivity from the activity stack as a BaseActivity; without
                // one the download fails with an error at once.
                Activity activity = ActivityStack.getInstance().findActivity(HomeActivity.class);
                if (activity instanceof BaseActivity) {
                    // The emitter fires from the save callback, which may be after this method
                    // returns; the task's name is changed to the name actually used so the row and
                    // the media scan point at the saved file.
                    FileUtil.saveTempFileToLocal((BaseActivity) activity, tempFile, finalTargetFile_last, saved -> {
                        if (saved) {
                            JCLog.e("JCTaskManager", "downloadFinished 将临时文件重命名为新的目标文件");
                            if (finalTargetFile_last.exists()) {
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

    private void onDownloadReady(final TaskInfoTable taskInfo, Boolean isToSave) throws Exception {
        // Success goes through the same posted finish path as uploads.
        handleFinishTask(taskInfo);
    }

    private void onDownloadError(final TaskInfoTable taskInfo, Throwable throwable) throws Exception {
        // 非人为中断，任务失败
        taskInfo.setError_code(700);
        // A failed move becomes error 700 with the throwable's message, the task goes to state 5
        // and the queue moves on.
        taskInfo.setError_msg(throwable.getMessage());
        handlerErrorState(taskInfo);
        tryStartNewTask();
    }

    private void completeFinishTask(final TaskInfoTable bean) {
        JCLog.e("JCTaskManager", "处理已完成任务：" + bean);
        try {
            // State 6 with a finish time; the uuid is cleared so later lookups by uuid no longer
            // reach the box task, and the error code is cleared.
            bean.setState(6); // 设置已完成状态
            bean.setFinishDate(System.currentTimeMillis()); // 设置已完成时间
            bean.setUuid(null);
            bean.setError_code(null);
            // notifyTaskItemFinish moves the task from doingList to the head of finishList before
            // the row is saved.
            notifyTaskItemFinish(bean);
            JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
            // Only the STATE_ONE_ALIAS and STATE_TWO_ALIAS sources are written to the recent list.
            if (TaskStates.STATE_TWO_ALIAS.equals(bean.getSourceType())
                    || TaskStates.STATE_ONE_ALIAS.equals(bean.getSourceType())) {
                JCLog.e("JCTaskManager", "处理已完成任务：手动上传下载任务进入历史列表");
                JCDbManager.getInstance().saveOrUpdateBoxRecentByTask(bean);
            }
            JCLog.e("JCTaskManager", "处理已完成任务：更新任务数据库");
            // Downloads get a media scan of the saved path with its MIME type; uploads post
            // TASK_ERROR_NOTIFY_HIDE and record the remote file in the local file table.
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
            tryStartNewTask();
        } catch (Exception e) {
            // A failure still leads to a start attempt, so one bad finish does not stop the queue.
            JCLog.w("JCTaskManager", "处理已完成任务：发生异常---" + e);
            tryStartNewTask();
        }
    }

    /**
     * 加载数据库中的任务，并发布通知
     *
     * @throws Exception
     */
    private void initTasks(Integer i) throws Exception {
        // Runs on Schedulers.io(); currentBoxCode is read again here so a box change since
        // getInstance is picked up.
        mTaskInfo = null;
        currentBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        List<TaskInfoTable> tasksList = null;
        List<TaskInfoTable> finishTasksList = null;

        JCLog.e("JCTaskManager", "init() >>>>> currentBoxCode=" + currentBoxCode);
        // With no connected box nothing is loaded, but events, the receiver and canInit are still
        // set up below.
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
                // Without backup permission, stored auto-backup tasks are deleted and not queued;
                // every other idle or pending task goes back to state 3, so none looks running
                // after a restart.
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
                        bean.setState(3); // 设为等待状态
                    }
                }
            }

            if (!isAutoBackupGranted && deleteIds != null && !deleteIds.isEmpty()) {
                JCDbManager.getInstance().deleteTaskInfoByIds(deleteIds);
                tasksList.removeAll(deleteList);
            }

            // doingList is replaced with the database order; the comparator is not applied here.
            synchronized (doingList) {
                doingList.clear();
                doingList.addAll(tasksList);
            }
        }


        // finishList is replaced only when the finished query ran.
        if (finishTasksList != null) {
            synchronized (finishList) {
                finishList.clear();
                finishList.addAll(finishTasksList);
            }
        }

        JCLog.i("JCTaskManager", "init() >>>>> init doingList=" + doingList.size() + " | finishList=" + finishList.size());

        // This map is a plain HashMap, so its values are copied under its lock and the copy is iterated.
        List<TaskAdapterObserver> adapterObservers;
        synchronized (mTaskAdapterObservers) {
            adapterObservers = new ArrayList<>(mTaskAdapterObservers.values());
        }
        Iterator<TaskAdapterObserver> iterator = adapterObservers.iterator();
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
        // canInit turns true only after the lists are loaded, so an adapter registered from now on
        // gets onInit with data already in place.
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

        // Called without waiting for the init event, which is delivered later on the main thread.
        tryStartNewTask();  // 初始化后，尽早启动
        JCLog.i("JCTaskManager", "init() >>>>> end");
    }


    /**
     * 网络状态改变操作
     *
     * @param mNetworkInfo
     */
    private void onNetworkChanged(NetworkInfo mNetworkInfo) {
        if (!MyApplication.getInstance().isAppInit()) {
            JCLog.i("JCTaskManager", "盒子连接：接收到网络变化广播，但App尚未初始化完成，暂时不对其作出响应");
            return;
        }

        JCLog.i("JCTaskManager", "盒子连接：接收到网络变化广播，App初始化完成。info=" + mNetworkInfo);
        // A null NetworkInfo is ignored, as is any broadcast that arrives before the app is
        // initialised; neither is replayed later.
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
            // A snapshot whose elements are changed in place, so the same objects are saved and
            // re-added below.
            List<TaskInfoTable> originalList = new ArrayList<>(doingList); // 记录初始队列中的元素
            for (TaskInfoTable elem : originalList) {
                // Tasks of the type and source (null list means any) are set to 4 and stopped,
                // except those already in state 5.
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
                // Re-adding the snapshot under the lock and sorting moves the paused tasks to
                // their sorted places.
                synchronized (doingList) {
                    doingList.removeAll(originalList);
                    doingList.addAll(originalList);
                    Collections.sort(doingList, FileComparators.getTaskInfoComparator());
                }
                // The current task is cleared whether or not it was paused; the start attempt at
                // the end then looks at the head again.
                mTaskInfo = null;
                notifyTaskListModify(taskType, sourceTypeList);
                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(modifiedList);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JCLog.i("JCTaskManager", "TEST_TASK: pauseAllTask end");
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.cancelProgressDialog();
        }
        tryStartNewTask();
    }

    private void pauseSingleTask(final TaskInfoTable bean) {
        // Tasks in state 5 are not paused. For others the order is state, sort, save, notify, stop
        // on the box, then clear mTaskInfo if it was this task so the start attempt can pick
        // another.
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
        // State 3 puts the task back in the waiting queue; an upload whose local file is gone
        // becomes error 800 instead and no TASK_ADDED is posted.
        bean.setState(3); // 设为等待状态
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

        // Sorting places the task by its state and priority before it is saved and shown.
        sortDoingList();
        JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
        notifyTaskListModify(bean.getTaskType(), bean.getSourceType());
        tryStartNewTask();

        // 发布任务添加/ 恢复事件
        JCEvent event = new JCEvent<>(TaskInfoTable.class,
                JCEventType.TASK_ADDED);
        event.setData(bean);
        JCEventManager.post(event);

        JCLog.i("JCTaskManager", "===restartTask==end=");
    }

    private void resumeUploadTask(final TaskInfoTable bean) {
        try {
            // The old op_id is dropped; a successful reply sets the new taskid.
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
            if (mTaskObservers.containsKey(bean.getId())) {
                taskObserver = (MyUploadTaskObserver) mTaskObservers.get(bean.getId());
            }
            if (taskObserver == null) {
                taskObserver = new MyUploadTaskObserver(bean);
                registerTransferTaskObserver(bean.getId(), taskObserver);
            }
            JCLog.i("JCTaskManager", "resumeUpload: " + bean);
            // A task the box still runs is not resumed again; the lock is just freed.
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
                    // If the task was paused or deleted while the request was in flight, the
                    // resumed box task is stopped and the queue moves on.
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
                    // State 2 and the freed lock are set before the reply body is checked, as in
                    // the create replies.
                    bean.setState(2);
                    isResumeTasking.set(false);

                    if (response != null && response.length() != 0) {
                        BoxBaseRsponse baseReponse = mGson.fromJson(response.toString(), BoxBaseRsponse.class);
                        if (baseReponse.getCode() != 0) {
                            finalTaskObserver.onRemoteError(baseReponse.getCode(), baseReponse.getMessage());
                        } else {
                            try {
                                JSONObject dataObj = response.getJSONObject("data");
                                // status 1 or uploaded 1 means the box already has the whole file,
                                // so the task finishes; otherwise the new taskid is saved and the
                                // transfer continues.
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
                        // An empty reply becomes remote error 702 and a retry.
                        finalTaskObserver.onRemoteError(702, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString, JSONObject errorObj) {
                    JCLog.i("JCTaskManager", "resumeUpload onFailure " + bean.getName() + "恢复任务失敗 [" + statusCode + "]message=" + responseString);
                    // The lock is freed before the observer decides between failing and retrying.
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

    @SuppressLint("CheckResult")
    private void tryStartNewTask() {
        JCLog.e("JCTaskManager", "尝试开启新任务:tryStartNewTask() ");

        // Requests arriving while a start step is queued or running are dropped; steps that need
        // another pass clear the flag first and then call again.
        if (!isNewTaskStarting.compareAndSet(false, true)) {
            JCLog.e("JCTaskManager", "尝试开启新任务:已有任务在启动中，拒绝请求！");

            return;
        }
        mWorkHandler.post(() -> {

            // Read once so every check below sees the same task even if mTaskInfo changes
            // meanwhile.
            final TaskInfoTable currentTask = JCTaskManager.mTaskInfo;
            // An auto-backup current task that may not transfer now: if idle it is requeued as
            // state 3 and another pass runs; otherwise nothing is started and the service and wake
            // lock are released.
            if (currentTask != null && isItAutoBackupTaskAndCannotTransport(currentTask)) {//自动备份任务 且当前不满足条件，清空本轮操作
                JCLog.e("JCTaskManager", "尝试开启新任务:自动备份任务暂不允许开启");
                if (TaskStates.isIdleState(currentTask.getState())) {
                    JCLog.e("JCTaskManager", "尝试开启新任务:进行中 ");

                    currentTask.setState(3);
                    currentTask.setError_code(null);
                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(currentTask);
                    sortDoingList();
                    notifyTaskListModify(currentTask.getTaskType(), currentTask.getSourceType());
                    mTaskInfo = null;
                    isNewTaskStarting.set(false);
                    tryStartNewTask();
                } else {
                    mTaskInfo = null;
                    doWhenNoTaskToTrans();
                    isNewTaskStarting.set(false);
                }
                return;
            }

            // While the current task still runs on the box, no second task is started.
            if (isTaskRun(currentTask)) {
                JCLog.e("JCTaskManager", "尝试开启新任务:当前缓存任务正在进行不再开启新任务");
                isNewTaskStarting.set(false);

                return;
            }
            JCLog.e("JCTaskManager", "尝试开启新任务:当前缓存任务状态=" + (currentTask == null ? "null" : currentTask.getState()));
            // From here the current task is forgotten and only the head of doingList is
            // considered, which may be the same task again.
            mTaskInfo = null;

            JCLog.e("JCTaskManager", "尝试开启新任务:队列中是否还有等待进行的任务 " + (!doingList.isEmpty()));
            // An empty queue stops the foreground service and releases the wake lock.
            if (doingList.isEmpty()) {//无元素
                doWhenNoTaskToTrans();
                isNewTaskStarting.set(false);
                return;
            }

            // Only the head is ever tried; the comparator decides which task that is.
            TaskInfoTable nextInfo = doingList.get(0);
            if (nextInfo == null) {
                JCLog.w("JCTaskManager", "尝试开启新任务:首位等待任务信息为空");

                doingList.remove(0);
                notifyTaskListModify(0, null);
                isNewTaskStarting.set(false);
                tryStartNewTask();
                return;
            }
            // A finished task found at the head moves to finishList and the step repeats.
            if (6 == nextInfo.getState()) {
                JCLog.w("JCTaskManager", "尝试开启新任务:首位等待任务信息为已完成");

                doingList.remove(0);
                finishList.add(0, nextInfo);
                notifyTaskListModify(nextInfo.getTaskType(), nextInfo.getSourceType());
                isNewTaskStarting.set(false);
                tryStartNewTask();
                return;
            }
            // A download whose final file is already valid finishes at once; failing that, a temp
            // file matching the md5 is moved into place instead of downloading again.
            if (TaskStates.TASK_TYPE_DOWNLOAD.equals(nextInfo.getTaskType())) {
                //下载任务
                File file = new File(nextInfo.getLocalPath(), nextInfo.getName());
                JCLog.e("JCTaskManager", "尝试开启新任务:下载任务目标本地文件路径=" + file.getAbsolutePath());
                if (isSaveBoxFileExists(file, nextInfo.getSourceType())
                        || FileUtil.isFileMatchingHash(file, nextInfo.getFileMd5())) {
                    JCLog.e("JCTaskManager", "尝试开启新任务:下载任务目标本地文件已存在，且为证件夹任务或Md5匹配，任务直接完成");
                    isNewTaskStarting.set(false);
                    handleFinishTask(nextInfo);
                    return;
                }
                file = getDownloadTempFile(nextInfo.getTempName());
                JCLog.i("JCTaskManager", "尝试开启新任务:下载任务本地临时文件路径=" + file.getAbsolutePath());

                if (FileUtil.isFileMatchingHash(file, nextInfo.getFileMd5())) {
                    JCLog.e("JCTaskManager", "尝试开启新任务:下载任务本地临时文件已存在，且文件大于200M或MD5匹配，任务直接完成");
                    isNewTaskStarting.set(false);
                    downloadFinished(nextInfo);
                    return;
                }
            }
            // A null state is read as -2 for the checks below.
            int state = -2;
            if (nextInfo.getState() != null) {
                state = nextInfo.getState();
            }
            // A head whose state isActiveState accepts is not started, and since only the head is
            // tried, nothing runs until a task's state or the order changes.
            if (TaskStates.isActiveState(state)) {//终结状态不再开启
                JCLog.i("JCTaskManager", "尝试开启新任务:待开启任务为终结状态 " + state + " ，无法开启，终止操作");
                doWhenNoTaskToTrans();
                isNewTaskStarting.set(false);
                return;
            }
            // An auto-backup head that may not transfer now likewise stops the queue until the
            // next start attempt.
            if (isItAutoBackupTaskAndCannotTransport(nextInfo)) {//自动备份任务 且当前不满足条件，清空本轮操作
                JCLog.w("JCTaskManager", "尝试开启新任务:首位等待任务为自动备份任务，当前环境不允许自动备份。无法开启，终止操作");
                doWhenNoTaskToTrans();
                isNewTaskStarting.set(false);
                return;
            }

            // The state becomes 1 before the pending check, so the branch below runs only if
            // isPendingState accepts state 1.
            nextInfo.setState(1);
            mTaskInfo = nextInfo;
            if (nextInfo != null && TaskStates.isPendingState(nextInfo.getState())) {//待开始状态继续向下，考虑本地文件是否存在，如不存在则直接跳过此任务进行下次请求
                if (!TaskStates.TASK_TYPE_DOWNLOAD.equals(nextInfo.getTaskType())) {
                    final String path = nextInfo.getLocalPath() + nextInfo.getName();
                    final File file = !TextUtils.isEmpty(path) ? new File(path) : null;
                    // An upload head whose file is missing or is a directory fails with error 800
                    // and another pass starts.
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
                // Service and wake lock are taken before the request; doWhenNoTaskToTrans releases
                // them when the queue runs dry.
                doWhenTransStart();

                // Downloads are always created anew; uploads with a uuid are resumed on the box,
                // uploads without one are created.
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
            // Cleared once the request is sent or refused; the transfer's own finish, error or
            // retry paths call tryStartNewTask again later.
            isNewTaskStarting.set(false);
        });


    }

    private void notifyTaskStateChanged(Bundle bundle) {
        JCLog.i("JCTaskManager", "notifyTaskStateChanged");
        // The bundle goes to the main-looper handler, so observer callbacks run on the UI thread.
        Message msg = handler.obtainMessage();
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    private void notifyTaskItemContentModify(TaskInfoTable info) {
        // Type 1 marks a content change; ExecuteHandler reads the task's state to choose a UI
        // callback.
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

        // No bundle is sent for a finish; the task leaves doingList and goes to the head of
        // finishList, removing any earlier entry so it appears once.
        doingList.remove(info);

        finishList.remove(info);
        finishList.add(0, info);

        notifyTaskListModify(info.getTaskType(), info.getSourceType());
    }

    private void notifyTaskListModify(int taskType, ArrayList<Integer> sourceTypeList) {
        JCLog.e("JCTaskManager", "notifyTaskListModify() taskType=" + taskType);
        // Type 0 refreshes every adapter. Otherwise a download refreshes key 1, an upload whose
        // source list contains SOURCE_TYPE_AUTO_BACKUP key 3, and any other upload key 2; e.g. an
        // upload with a null list refreshes key 2.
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

    private void registerTransferTaskObserver(Long id, TransferTaskObserver observer) {
        JCLog.e("JCTaskManager", "registerTransferTaskObserver id=" + id + " | observer=" + observer);
        // A null id gets no observer, so the task's transfer callbacks fail
        // isTransferTaskObserverExist and are ignored.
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
        // Same pattern as createTask with isResumeTasking: one resume at a time, dropped rather
        // than queued, and a task in an idle state is not resumed again.
        if (!isResumeTasking.compareAndSet(false, true)) {
            JCLog.i("JCTaskManager", "resumeUpload():" + bean.getName() + "重复恢复任务,拒绝");
            return;
        }
        if (TaskStates.isIdleState(bean.getState())) {
            isResumeTasking.set(false);
            return;
        }
        mWorkHandler.post(() -> resumeUploadTask(bean));
    }

    private void sortDoingList() {
        synchronized (doingList) {
            // Lists with fewer than two entries are left as they are.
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

        // The dialog is shown on the caller's thread; the filtering and saving run on the work
        // thread.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.showProgressDialog(false);
        }
        mWorkHandler.post(() -> {
            try {
                JCLog.e("JCTaskManager", "TeEST_TASK: startAllTaskByState 开始：总表长度 " + doingList.size());

                final List<TaskInfoTable> list = new ArrayList<>();
                final List<TaskInfoTable> copyList = new ArrayList<>(doingList);
                // Works on a copy so the list is not held locked while tasks are checked and
                // saved.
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


                    // Matching tasks go to state 3 with no error, except uploads whose local file
                    // is gone, which become state 5 with error 800; both kinds are saved and
                    // carried in the event.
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
                    // Re-adding the whole copy under the lock and sorting places the restarted
                    // tasks by their new states.
                    synchronized (doingList) {
                        doingList.removeAll(copyList);
                        doingList.addAll(copyList);
                        Collections.sort(doingList, FileComparators.getTaskInfoComparator());
                    }

                    notifyTaskListModify(taskType, sourceTypeList);
                    // The start attempt is posted to this same thread, so it runs after this block
                    // has saved the rows.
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
        // Stops by op_id and by uuid when each is present; a task with neither is left alone.
        if (info.getOp_id() != null) {
            JCLog.e("JCTaskManager", "TEST_TASK:stopTask  info.getOp_id() != null");

            AliceManager.stopTransferTask(info.getOp_id().intValue());
        }
        if (info.getUuid() != null) {
            JCLog.e("JCTaskManager", "TEST_TASK:stopTask  null != info.getUuid()");

            AliceManager.stopTransferTask(info.getUuid());
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock(){
        JCLog.d("JCTaskManager", "acquireWakeLock()");

        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off; no timeout is given, so
            // it is held until releaseWakeLock.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TaskWakeLock");
            // Not reference counted, so one release undoes any number of acquire calls.
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire();
    }

    public void releaseWakeLock(){
        JCLog.d("JCTaskManager","releaseWakeLock()");
        if (mWakeLock != null) {
            // The object is dropped after release, so the next acquire builds a new one.
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void releaseInstance() {
        // Releases the receiver, wake lock and work thread; quitSafely lets messages already due
        // run, and later posts to this instance are not run.
        if (mJCNetBroadcastReceiver != null) {
            MyApplication.getInstance().unregisterReceiver(mJCNetBroadcastReceiver);
            mJCNetBroadcastReceiver = null;
        }
        releaseWakeLock();
        if (mWorkHandlerThread != null) {
            mWorkHandlerThread.quitSafely();
        }
    }

    @SuppressLint("CheckResult")
    public void cancelBackupTask(String boxCode) {
        JCLog.d("JCTaskManager","cancelBackupTask:boxCode=" + boxCode);

        if (TextUtils.isEmpty(boxCode)){
            return;
        }
        // The active auto-backup rows for the box are looked up on Schedulers.io() and deleted
        // through deleteTaskDoingList; lookup errors are only logged. Removal from doingList then
        // relies on TaskInfoTable.equals matching the queued instances.
        Observable.create(emitter -> {
            List<TaskInfoTable> cancelList = JCDbManager.getInstance().findAllBackupActivityTask(boxCode);
            JCLog.d("JCTaskManager","cancelBackupTask:find cancelList size " + cancelList.size());
            emitter.onNext(cancelList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .subscribe(
                        (cancelList)  -> deleteTaskDoingList((List<TaskInfoTable>)cancelList),
                        throwable -> {
                            JCLog.w("JCTaskManager", throwable.toString());
                        }
                );
    }

    public void deleteAllTaskByState(int state, int taskType,ArrayList<Integer> sourceTypeList){
        JCLog.i("JCTaskManager", "deleteAllTaskByState  state="+ state+" | taskType="+taskType);

        // State 6 clears finished tasks; any other state deletes matching tasks from doingList on
        // the work thread.
        if (6 == state){
            deleteTaskFinishList(taskType, sourceTypeList);
        }else{
            mWorkHandler.post(() ->
                    deleteTasksByState(taskType, sourceTypeList, state));
        }
    }

    public void deleteTask(TaskInfoTable taskInfo) {
        JCLog.d("JCTaskManager","deleteTask taskInfo=" + taskInfo);

        if (null == taskInfo){
            return ;
        }

        // A null task is ignored; deletion runs on the work thread.
        mWorkHandler.post(() ->
                deleteTaskInternal(taskInfo));
    }

    @SuppressLint("CheckResult")
    public void deleteTaskDoingList(List<TaskInfoTable> taskList) {
        JCLog.i("JCTaskManager","deleteTaskDoingList");
        // Null or empty input returns before anything is posted.
        if (null == taskList || taskList.isEmpty()){
            JCLog.i("JCTaskManager","deleteTaskDoingList nothing to delete");
            return ;
        }

        mWorkHandler.post(()->
                deleteTaskDoingListInternal(taskList));
    }

    public List<TaskInfoTable> getDoingList() {
        JCLog.i("JCTaskManager", "getDoingList " + doingList.size());
        // Returns the live synchronized list, not a copy; callers iterating it must hold its lock.
        return doingList;
    }

    public List<TaskInfoTable> getFinishList() {
        JCLog.i("JCTaskManager", "getFinishList " + finishList.size());
        return finishList;
    }

    public TaskObserver getObserver(Long id) {
        JCLog.i("JCTaskManager","getObserver id=" + id);
        if (null == id){
            return null;
        }

        return mUiObservers.get(id);
    }

    public boolean hasObserver(Long id){
        if (null == id){
            return false;
        }

        return mUiObservers.containsKey(id);
    }

    public boolean hasUnFinishedTaskExits() {
        // True for any entry, including paused or failed ones.
        return doingList.isEmpty() ? false : true;
    }

    public boolean ifDoingTaskAreAllAutoBackupTask(){

        List<TaskInfoTable> tmpList = JCTaskManager.doingList;
        if(tmpList.isEmpty()){
            return false;
        }

        // Answers only for the first task whose state isActiveState rejects: true if that task is
        // auto-backup. An empty list, or one in which every task is in such a state, gives false.
        synchronized (tmpList) {
            for (TaskInfoTable bean : tmpList) {
                if (TaskStates.isActiveState(bean.getState())) {
                    continue;
                }
                return TaskStates.STATE_THREE_ALIAS.equals(bean.getSourceType());/* 当前任务是否为备份任务*/
            }
        }

        return false;
    }

    @SuppressLint("CheckResult")
    public void init() {

        JCLog.i("JCTaskManager", "init() >>>>> start");

        // Observers build their Handlers on this thread's looper, so it must be running before any
        // task is created.
        if (mTaskHandlerThread == null){
            mTaskHandlerThread = new HandlerThread("TaskManager");
            mTaskHandlerThread.start();
        }
        // Both locks are cleared before initTasks runs, so init never starts with creation or
        // resume marked as in progress.
        isCreateTasking.set(false);
        isResumeTasking.set(false);

        // initTasks runs later on Schedulers.io(); callers cannot assume the lists are loaded when
        // init returns and can check isCanInit or wait for TASK_MANAGER_INIT_SUCCESS.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(
                        this::initTasks
                );
    }

    public boolean isCanInit(){
        return canInit;
    }

    /**
     * 判断某个文件是否已经在正在执行的任务列表中
     * @param boxCode
     * @param name
     * @param localPath
     * @param remotePath
     * @param md5
     * @param taskType
     * @return
     */
    public boolean isTaskDoing(String boxCode, String name, String localPath, String remotePath, String md5,int taskType){
        //遍历正在执行中的任务
        List<TaskInfoTable> tmpList = JCTaskManager.doingList;
        // Matches all six fields with Objects.equals, so null matches null, and taskType is boxed
        // before it is compared with getTaskType().
        synchronized (tmpList) {
            for (TaskInfoTable doingItem : tmpList) {
                if (doingItem == null) {
                    continue;
                }
                //比较盒子编号、名字、路径、MD5和任务类型
                if (Objects.equals(boxCode, doingItem.getBoxCode()) && Objects.equals(name, doingItem.getName())&&
                        Objects.equals(localPath, doingItem.getLocalPath())&&
                        Objects.equals(remotePath, doingItem.getRemotePath())&&
                        Objects.equals(md5, doingItem.getFileMd5())&&
                        Objects.equals(taskType, doingItem.getTaskType())) {
                    return true;
                }
            }
        }
        return false;
    }

    public <T> void makeDownloadTask(List<T> downloadList, final String localPath, int sourceType, int priority) {
        JCLog.e("JCTaskManager", "生成下载任务信息");
        // Bad input is refused here, before any thread hop.
        if (null == downloadList || downloadList.isEmpty() || TextUtils.isEmpty(localPath)){
            JCLog.e("JCTaskManager", "生成下载任务信息：参数错误，流程终止");
            return;
        }

        createDownloadTaskInfo(downloadList, localPath, sourceType, priority);
    }

    @SuppressLint("CheckResult")
    public <T> void makeUploadTask(Collection<T> uploadList, String remotePath, String remoteDeviceDisplayName,int taskType, int sourceType, int priority){
        // mkdirs defaults to 1.
        makeUploadTask(uploadList, remotePath, remoteDeviceDisplayName,taskType,sourceType,priority, 1);
    }

    @SuppressLint("CheckResult")
    public <T> void makeUploadTask(Collection<T> uploadList, String remotePath, String remoteDeviceDisplayName,int taskType, int sourceType, int priority, int mkdirs) {

        if (null == uploadList || uploadList.isEmpty() || TextUtils.isEmpty(remotePath)) {
            JCLog.e("JCTaskManager","生成上传任务信息 :参数不合法，终止生成！");
            return ;
        }

        createUploadTaskInfo(uploadList, remotePath, remoteDeviceDisplayName,taskType,sourceType, priority, mkdirs);
    }

    @SuppressLint("CheckResult")
    public <T> void makeVIPUploadTaskList(Collection<T> uploadList, String remotePath, String remoteDeviceDisplayName,int sourceType) {
        JCLog.e("JCTaskManager", "生成优先上传任务列表信息:remotePath="+remotePath +" | uploadItem="+(null==uploadList?"null": uploadList.size()));

        // Task type STATE_TWO with priority 10.
        makeUploadTask(uploadList, remotePath, remoteDeviceDisplayName,TaskStates.STATE_TWO.intValue(), sourceType, 10);
    }

    /**
     * 下载到指定目录：与默认下载相同的来源和优先级（SOURCE_DOWNLOAD，7）。
     */
    public <T> void addDownloadTask(List<T> downloadList, CharSequence localPath) {
        JCLog.i("JCTaskManager", "addDownloadTask:localPath=" + localPath);
        // A null path stays null and is refused by makeDownloadTask.
        makeDownloadTask(downloadList, localPath == null ? null : localPath.toString(), TaskStates.SOURCE_DOWNLOAD, 7);
    }

    /**
     * 优先上传单个文件（大图浏览）：与 makeVIPUploadTaskList 相同。任务加入进行中列表后再发布
     * TASK_ADDED（仅此任务），页面据此把进度观察者绑定到任务id。
     */
    @SuppressLint("CheckResult")
    public void addVIPUploadTask(FileCommonBean bean, String remotePath) {
        JCLog.i("JCTaskManager", "addVIPUploadTask:remotePath=" + remotePath + " | bean=" + bean);
        // A local path is required because findDoingTask looks the new task up by it.
        if (bean == null || TextUtils.isEmpty(remotePath) || TextUtils.isEmpty(bean.getLocalPath())) {
            return;
        }
        List<FileCommonBean> uploadList = new ArrayList<>();
        uploadList.add(bean);
        Observable.just(1).observeOn(Schedulers.io()).subscribe(integer -> {
            // Built inline on this io thread rather than through createUploadTaskInfo, so its
            // batch message is already queued when the lookup below is posted; the display name is
            // null and mkdirs 1.
            buildUploadTaskInfo(remotePath, TaskStates.STATE_TWO_ALIAS, uploadList, TaskStates.STATE_TWO,
                    null, 10, 1, integer);
            // Posted after the add message, so it runs once addTaskList has put the task in doingList.
            mWorkHandler.post(() -> {
                // With a null source, any upload task for this file on this box counts, so an
                // earlier task from another source can be the one reported; if the batch was
                // refused, nothing is posted.
                TaskInfoTable added = findDoingTask(currentBoxCode, bean.getLocalPath(), null);
                if (added != null) {
                    JCEvent<TaskInfoTable> event = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_ADDED);
                    event.setData(added);
                    JCEventManager.post(event);
                }
            });
        });
    }

    /**
     * 大图浏览中上传当前图片：此盒子已有该文件的自动备份任务时，提到最前（优先级10）并重新开始
     * （正在传输的只发布 TASK_ADDED）；否则作为优先上传任务传到盒子的备份目录。
     */
    public void checkAutoBackupTaskExistsOrUpload(String boxCode, FileCommonBean bean) {
        JCLog.i("JCTaskManager", "checkAutoBackupTaskExistsOrUpload:boxCode=" + boxCode + " | bean=" + bean);
        if (bean == null || TextUtils.isEmpty(boxCode)) {
            return;
        }
        // The same file already queued as auto-backup is promoted instead of being uploaded a
        // second time.
        TaskInfoTable backupTask = findDoingTask(boxCode, bean.getLocalPath(), TaskStates.STATE_THREE_ALIAS);
        if (backupTask != null) {
            backupTask.setPriority(10);
            // The raised priority takes effect in the order only through the sort in
            // restartSingleTask; the running task just gets TASK_ADDED posted for it.
            if (backupTask == mTaskInfo && TaskStates.isIdleState(backupTask.getState())) {
                JCEvent<TaskInfoTable> event = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_ADDED);
                event.setData(backupTask);
                JCEventManager.post(event);
            } else {
                restartTask(backupTask);
            }
            return;
        }
        UserBoxSyncConfigEntity syncConfig = JCBoxManager.getInstance().findSyncConfig(boxCode);
        // No sync config gives a null remote path, which addVIPUploadTask refuses.
        addVIPUploadTask(bean, syncConfig == null ? null : syncConfig.getRemoteBackupDir());
    }

    /**
     * 进行中列表里此盒子、此本地文件（localPath + name）的上传任务；sourceType 为 null 时不限来源。
     */
    private TaskInfoTable findDoingTask(String boxCode, String localFilePath, Integer sourceType) {
        // Comparing File objects normalises paths, so a doubled slash between directory and name
        // still matches; downloads are excluded and the first match in list order wins.
        if (TextUtils.isEmpty(boxCode) || TextUtils.isEmpty(localFilePath)) {
            return null;
        }
        synchronized (doingList) {
            for (TaskInfoTable task : doingList) {
                if (boxCode.equals(task.getBoxCode()) && !TaskStates.STATE_ONE.equals(task.getTaskType())
                        && (sourceType == null || sourceType.equals(task.getSourceType()))
                        && new File(localFilePath).equals(new File(task.getLocalPath() + task.getName()))) {
                    return task;
                }
            }
        }
        return null;
    }

    public void notifyMediaStoreRefresh(String[] paths, String[] mimeTypes) {
        JCLog.i("JCTaskManager", "notifyMediaStoreRefresh:paths=" + paths +" | mimeTypes="+mimeTypes);
        // Scan results are only logged.
        MediaScannerConnection.scanFile(MyApplication.getInstance(), paths, mimeTypes, (path, uri) ->JCLog.i("JCTaskManager", "notifyMediaStoreRefresh onScanComplete path=" + path+
                " | uri="+uri));
    }

    public void onLogout() {
        /**
         * 1. 清除正在运行的任务列表
         * 2. 清除已完成的任务列表
         * 3. 清空所有的observer
         * 4. 注销网络广播接收器
         */
        if (doingList != null) doingList.clear();
        if (finishList != null) finishList.clear();

        if (mUiObservers != null) mUiObservers.clear();
        if (mTaskObservers != null) mTaskObservers.clear();

        mTaskAdapterObservers.clear();

        // The singleton reference is dropped and this instance's resources are released below.
        // The static lists and maps above are cleared, but the static task HandlerThread is kept.
        mInstancce = null;

        // Unregistered here and set to null, so the releaseInstance call below skips the receiver
        // and releases the wake lock and work thread.
        if (mJCNetBroadcastReceiver != null) {
            MyApplication.getInstance().unregisterReceiver(mJCNetBroadcastReceiver);
            mJCNetBroadcastReceiver = null;
        }
        releaseInstance();
    }


    @SuppressLint("CheckResult")
    public void pauseAllTask(BaseActivity mActivity, int taskType,ArrayList<Integer> sourceTypeList)
    {
        JCLog.i("JCTaskManager", "TEST_TASK: pauseAllTask");

        // The dialog is shown on the caller's thread, and only while the activity is alive. The
        // activity is also handed to pauseAllTasksInBackground.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.showProgressDialog(false);
        }
        mWorkHandler.post(()->
        pauseAllTasksInBackground(taskType, sourceTypeList, mActivity));
    }

    @SuppressLint("CheckResult")
    public void pauseTask(TaskInfoTable bean) {
        JCLog.d("JCTaskManager", "TEST_PAUSE===pauseTask==bean=" + bean+" mTaskInfo="+mTaskInfo );
        // Pausing runs on the work thread even when called from an observer's retry runnable on
        // the transfer callback thread.
        mWorkHandler.post(()->
        pauseSingleTask(bean));
    }

    /**
     * 注册备份界面使用的适配器监听
     * @param key           监听的类型
     * @param observer      监听
     */
    public void registerAdapterObserver(int key, TaskAdapterObserver observer) {
        synchronized (mTaskAdapterObservers) {
            mTaskAdapterObservers.put(key, observer);
        }

        // An adapter registered after loading gets onInit at once; one registered before gets it
        // from initTasks.
        if (canInit){
            observer.onInit();
        }
    }

    public void registerObserver(final Long id, TaskObserver observer) {
        JCLog.i("JCTaskManager","registerObserver id=" + id);

        // The id must not be null, since ConcurrentHashMap rejects null keys; the same id replaces
        // the previous observer.
        mUiObservers.put(id, observer);
    }

    @SuppressLint("CheckResult")
    public void restartAllErrorTask(BaseActivity mActivity, int taskType,ArrayList<Integer> sourceTypeList) {
        // Restarts tasks in state 5.
        startAllTaskByState(mActivity, 5, taskType, sourceTypeList);
    }

    public void restartTask(TaskInfoTable bean) {
        JCLog.i("JCTaskManager","===restartTask==bean=" + bean);
        String curBoxCode = bean.getBoxCode();
        // Tasks of another box, or with no box code, are refused.
        if(TextUtils.isEmpty(curBoxCode) || !curBoxCode.equals(currentBoxCode)){
            JCLog.w("JCTaskManager","===restartTask==bean.getBox_code()="+curBoxCode+"  currentBid="+currentBoxCode);
            return ;
        }

        mWorkHandler.post(() ->
        restartSingleTask(bean));
    }

    public void startAllPauseTask(BaseActivity mActivity, int taskType,ArrayList<Integer> sourceTypeList)
    {
        // Restarts tasks in state 4.
        startAllTaskByState(mActivity, 4, taskType, sourceTypeList);
    }

    public void unRegisterObserver(Long id) {
        JCLog.i("JCTaskManager","registerObserver id=" + id);

        if (id == null) return;

        mUiObservers.remove(id);
    }

    private void notifyTaskListModify(int taskType, int sourceType){

        JCLog.e("JCTaskManager", "notifyTaskListModify() taskType=" + taskType);
        // Same keys as the list overload, but key 3 is chosen from a single source type equal to
        // STATE_THREE_ALIAS.
        if (taskType == 0) {
            for (TaskAdapterObserver observer : mTaskAdapterObservers.values()) {
                if (null != observer) {
                    JCLog.d("JCTaskManager", "notifyTaskListModify()：null != observer");
                    observer.onChange();
                }
            }
        } else {

            int key;
            if (taskType == TaskStates.STATE_ONE.intValue()) {/* 下载任务*/
                key = 1;
                JCLog.d("JCTaskManager", "notifyTaskListModify()：下载任务");
            } else {
                if(TaskStates.STATE_THREE_ALIAS.intValue() == sourceType){
                    key = 3;/*自动备份任务*/
                    JCLog.d("JCTaskManager", "notifyTaskListModify()：自动备份任务");
                }else {
                    key = 2;
                    JCLog.d("JCTaskManager", "notifyTaskListModify()：上传任务");
                }
            }

            TaskAdapterObserver observer = mTaskAdapterObservers.get(key);
            if (null != observer) {
                JCLog.d("JCTaskManager", "notifyTaskListModify()：null != observer2");
                observer.onChange();
            }
        }

        return ;
    }

    private boolean isConnectFail(int erroCode){
        switch (erroCode){
            case 701:
            case 705:
            case 702:
            case 703:
            case 700:
            case 2:
            case 704:return true;
            default:return false;
        }
    }

    @SuppressLint("HandlerLeak")

    private class ExecuteHandler extends Handler {

        private ExecuteHandler() {
            // Bound to the main looper, so UI observers and adapters are called on the main
            // thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = (Bundle) msg.obj;
            if (bundle == null) {
                JCLog.e("JCTaskManager","ExecuteHandler bundle is null!");
                return;
            }

            // A missing task or one without an id is dropped.
            TaskInfoTable bean = (TaskInfoTable) bundle.getSerializable("data");
            if (bean == null || bean.getId() == null) {
                JCLog.e("JCTaskManager","ExecuteHandler bean is null or it's id is null!");
                return;
            }
            // A task with a UI observer gets a state callback and no adapter refresh; other tasks
            // refresh their list adapter.
            if (mUiObservers.containsKey(bean.getId())) {
                // 监听正在执行的任务
                TaskObserver observer =JCTaskManager.getInstance().getObserver(bean.getId());
                JCLog.e("JCTaskManager", "ExecuteHandler handleMessage id=" + bean.getId()+" | observer="+observer);
                if (observer == null) {
                    return;
                }
                // States 1 and 2 both go to onStart and -2 to onPreFinish; states not listed do
                // nothing.
                switch (bean.getState()) {

                    case 0://任务进度
                    {
                        observer.onProgress(bundle);
                        break;
                    }

                    case 1://等待
                    case 2://开始
                    {
                        observer.onStart(bundle);
                        break;
                    }

                    case 3://准备
                    {
                        observer.onPrepare(bundle);
                        break;
                    }

                    case 4: //暂停
                    {
                        observer.onStop(bundle);
                        break;
                    }
                    case 5: {
                        observer.onError(bundle);
                        break;
                    }
                    case 6:     // 任务完成
                    {
                        observer.onFinish(bundle);
                        break;
                    }
                    case -2:
                    {
                        observer.onPreFinish(bundle);
                        break;
                    }
                    case 7:{
                        observer.onDelete(bundle);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }

            //分发任务列表变化的通知
            notifyTaskListModify(bean.getTaskType(),bean.getSourceType());
        }
    }

    /**
     * 任务完成后向服务器查询上传状态，
     * 根据结果重新上传、完成任务或继续检查；出错时最多重试3次。
     */
    class FinishedTaskStateCheckRunnable implements Runnable{
        /**
         * The task whose upload state is queried; a check without a uuid ends at once.
         */
        TaskInfoTable taskInfoTable;
        /**
         * Counts failed queries in a row; a reply with a state other than check_failed or finish
         * sets it back to 0.
         */
        int retryCountWhenError =0;
        public FinishedTaskStateCheckRunnable(TaskInfoTable info){
            taskInfoTable = info;
        }

        public TaskInfoTable getTaskInfoTable(){
            return taskInfoTable;
        }

        @Override
        public void run() {
            if (taskInfoTable == null || TextUtils.isEmpty(taskInfoTable.getUuid())){
                JCLog.d("JCTaskManager", "Runnable return! TaskInfoTable="+taskInfoTable);
                return;
            }


            AliceManager.uploadState(taskInfoTable.getUuid(), new ReqObserver() {
                @Override
                public void onFailure(int code, String msg, JSONObject data) {
                    JCLog.e("JCTaskManager","uploadState onFailure() :["+code+"]"+msg);
                    // Up to 3 retries 1000 ms apart after the first failure; the fourth failure in
                    // a row stops checking and clears currRunnable.
                    if (retryCountWhenError<3) {
                        getOuter().checkFinishedTaskState(taskInfoTable,true);
                        retryCountWhenError ++;
                    }else{
                        currRunnable = null;
                    }
                }

                @Override
                public void onFinish() {
                    JCLog.d("JCTaskManager","uploadState onFinish()");
                }

                @Override
                public void onStart() {
                    JCLog.d("JCTaskManager","uploadState onStart()");
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.e("JCTaskManager","uploadState onSuccess() :" + resp);
                    try {
                        // Any pending copy is removed before the reply is acted on, so the check
                        // does not run twice.
                        if(currRunnable != null){
                            mWorkHandler.removeCallbacks(currRunnable);
                        }

                         JSONObject jsonObject = resp.getJSONObject("data");
                         String state = jsonObject.optString("state");
                        // check_failed requeues the task as state 3 with errors and progress
                        // cleared and resumes it; finish stores the box's final location and
                        // finishes; any other state checks again in 1000 ms.
                        if("check_failed".equals(state)){
                            JCLog.e("JCTaskManager","uploadState onSuccess() : 上传完成但检查出有问题，需要重新上传");
                            taskInfoTable.setState(3);/*重新上传*/
                            taskInfoTable.setError_code(null);
                            taskInfoTable.setError_msg(null);
                            taskInfoTable.resetProgress();
                            currRunnable = null;
                            getOuter().resumeUpload(taskInfoTable);
                        }else if("finish".equals(state)){
                            JCLog.e("JCTaskManager","uploadState onSuccess() :确认后续操作完成，返回文件在盒端的相对路径");
                            // The remote directory becomes the parent of the returned path plus
                            // "/", and the name its last part, so the finished row points at where
                            // the box stored the file.
                            String filePath = jsonObject.optString("path");
                            taskInfoTable.setRemotePath(BoxFolderUtil.getParentPath(filePath)+"/");
                            taskInfoTable.setName(FileUtil.getFileNameFromPath(filePath));
                            currRunnable = null;
                            getOuter().handleFinishTask(taskInfoTable);
                        }else{
                            JCLog.e("JCTaskManager","uploadState onSuccess() :checkFinishedTaskState");
                            getOuter().checkFinishedTaskState(taskInfoTable,true);
                            retryCountWhenError = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors count as failed queries under the same retry limit.
                        if (retryCountWhenError<3){
                            getOuter().checkFinishedTaskState(taskInfoTable,true);
                            retryCountWhenError++;
                        }else{
                            currRunnable = null;
                        }
                    }
                }

            });
        }

        final JCTaskManager getOuter() {
            return JCTaskManager.this;
        }
    };

    /**
     * 传输文件回调
     */
    class MyUploadTaskObserver implements UploadTaskObserver {
        /**
         * Both Handlers run on the static mTaskHandlerThread, so progress ticks and retries of all
         * upload tasks share one thread.
         */
        private Handler uploadHandler;
        private Handler retryHandler;
        private TaskInfoTable bean;
        //标识是重传过程
        private AtomicBoolean isRetry = new AtomicBoolean(false);
        //重试次数
        private int retryCount = 0;
        /**
         * Time of the last retry run; it starts at 0, so the first retry runs at once.
         */
        private long retryTime = 0;

        @SuppressLint("CheckResult")
        public MyUploadTaskObserver(TaskInfoTable bean) {

            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==MyUploadTaskObserver=" + bean);
            this.bean = bean;
            // init must already have started mTaskHandlerThread, or getLooper is called on null.
            uploadHandler = new Handler(mTaskHandlerThread.getLooper());
            retryHandler = new Handler(mTaskHandlerThread.getLooper());
        }

        @Override
        @SuppressLint("CheckResult")
        public void onFinished(final String path) {
            JCLog.e("JCTaskManager", "onFinished");

            // The progress ticker stops before anything else so no refresh follows the finish.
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
            // A timeout on a task that is still transferring is answered with error 702 and a
            // retry.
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

            // State 0 marks an active transfer, and progress is the offset the box has
            // acknowledged.
            bean.setState(0);
            bean.setError_code(null);
            bean.setProgress(offset);

            // If the task is not at the head, the whole list is re-sorted and its adapter
            // refreshed; otherwise only its row is refreshed.
            int index = doingList.indexOf(bean);
            if (index != 0) { // 不在第一位时重新排序
                Collections.sort(doingList, FileComparators.getTaskInfoComparator());
                notifyTaskListModify(bean.getTaskType(), bean.getSourceType());
            } else {
                notifyTaskItemContentModify(bean);
            }

            // The 1000 ms ticker re-sends the row while no new ack arrives; each ack removes and
            // reposts it.
            if (uploadHandler != null) uploadHandler.postDelayed(uploadRunnable, 1000);

            // Every ack resets the retry count, so the three retries apply to each stall, not to
            // the task's whole life.
            retryCount = 0;
            //已发完就结束
            if (offset == bean.getSize()) {
                // When the whole file is acknowledged the task waits in state -2 for onFinished;
                // e.g. size 1048576 and offset 1048576.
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
            // A missing file ends the task with error 800 and an unreadable one
            // (FileNotFoundException) with 798; any other cause gets 705 and a retry.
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
                // Code 3025 moves the task to state -2, saves it and returns; no retry or start
                // attempt follows here.
                bean.setState(-2);

                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                notifyTaskItemStatusModify(bean);
                return;
            }

            //4. 停止后，有返回错误码，需要重试
            bean.setError_code(code);
            // Code, message and reset progress are stored for every code handled below.
            bean.setError_msg(msg);
            bean.resetProgress();

            //4.1 远程目录不存在
            if (3012 == code
                ) {
                // 3012 and 3017 fail the task into state 5 and move on; every other code retries.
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



        private Runnable uploadRunnable = new Runnable() {
            public void run() {
                JCLog.i("JCTaskManager", "uploadRunnable run()");
                // Re-sends the same progress every second while the state stays 0, and stops by
                // itself once the state changes.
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
                // A pending retry is replaced, so only the newest schedule runs.
                retryHandler.removeCallbacks(retryRunnable);

                //设置为等待重传
                bean.setState(1);
                JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
                notifyTaskItemContentModify(bean);

                //尝试进入重试的时间
                long currTime = System.currentTimeMillis();

                // Example: last retry at 100000 ms and now 104000 ms gives a wait of 6000 ms;
                // after 10000 ms or more the retry is posted at once.
                JCLog.e("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，尝试进入重试流程，当前时间：" + DateUtil.formatSecond(currTime) + "，上次重试时间：" + DateUtil.formatSecond(retryTime));

                //距上次重试时间不少于10s，则立即进入重试流程，否则补足10s后进入重试流程
                if (currTime - retryTime >= MAX_RETRY_DIFFER_TIME) {
                    JCLog.e("JCTaskManager", "TEST_RETRY" + "上传" + ":" + bean.getName() + "，时间差值超过10秒，进入重试流程");
                    retryHandler.post(retryRunnable);
                } else {
                    JCLog.e("JCTaskManager", "TEST_RETRY" + "上传" + ":" + bean.getName() + "，时间差值不足5秒，" + (MAX_RETRY_DIFFER_TIME - (currTime - retryTime)) + "毫秒后进入重试流程");
                    retryHandler.postDelayed(retryRunnable, MAX_RETRY_DIFFER_TIME - (currTime - retryTime));
                }
            } catch (Exception e) {
                // A failure while scheduling fails the task with 705, frees the retry lock and
                // moves the queue on.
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

                // No retry while the transfer session is not in state 2 or the device has no
                // network: the task waits as state 3 and stops being current, and a later
                // connection event or network broadcast starts the queue again.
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
                    // An auto-backup task that may not transfer now is requeued as state 3 and the
                    // queue moves on without counting a retry.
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

                    // A retry is only a new start attempt; the head is chosen again, which may be
                    // another task.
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
                    // The fourth failed attempt in a row pauses the task.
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
                // A task in state 3 was paused by the manager itself, so its stop is not retried.
                JCLog.e("JCTaskManager", "onStop 程序因为需要暂停了任务，所以不应尝试重试。");
                return;
            }

            //4. 停止后，设置错误码并尝试重传
            bean.setError_code(702);
            // Any other stop of a running task is answered with error 702 and a retry.
            retryTask();

        }

        @Override
        public void onStart() {
            JCLog.i("JCTaskManager", Thread.currentThread().getName() + "==onStart=" + bean);
        }

        public void setTaskInfoTable(TaskInfoTable bean) {
            this.bean = bean;
        }
    }

    /**
     * 文件下载任务观察者.
     */
    class MyDownloadTaskObserver implements DownloadTaskObserver {

        /**
         * Retry lock, count and time work as in the upload observer: at most three retries per
         * stall, at least 10 s apart.
         */
        private AtomicBoolean isRetry = new AtomicBoolean(false);
        private int retryCount = 0;
        private long retryTime = 0;

        /**
         * The task this observer reports on; createDownloadTask updates its temp name when the
         * observer is reused.
         */
        private TaskInfoTable bean;
        private Handler downloadHandler;
        private Handler retryHandler;

        /**
         * Re-sends the same progress every second while the state stays 0.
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
                // Same conditions as the upload retry, without the auto-backup check; a blocked
                // retry leaves the task waiting as state 3 and no longer current.
                if (2 == AliceManager.getTransferSessionState() && DeviceUtil2.isNetworkConnected()) {
                    if (retryCount < 3) {
                        retryCount++;
                        retryTime = System.currentTimeMillis();
                        JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，第" + retryCount + "次重试，" + DateUtil.formatSecond(retryTime));
                        isRetry.set(false);
                        tryStartNewTask();
                    } else {
                        retryCount = 0;
                        JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，重试失败，暂停任务。" + DateUtil.formatSecond(retryTime));
                        isRetry.set(false);
                        JCTaskManager.this.pauseTask(bean);
                    }
                } else {
                    JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，当前状态不允许重试，");
                    if (null != bean) {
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
            // mTaskHandlerThread must be running, so init has to have run before a download
            // observer is built.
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

            if (!isTransferTaskObserverExist(bean.getId(), this)) {
                JCLog.i("JCTaskManager", "这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                return;
            }

            // The transfer into the temp file is done; downloadFinished moves it to the local path
            // and then finishes the task.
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

            // Every local error on a download gets 705 and a retry; unlike uploads, no local file
            // is checked.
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

            // Each chunk sets state 0, refreshes the row and restarts the ticker; unlike uploads,
            // the list is never re-sorted here.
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

            // 3012 fails the task with the file-not-exists message; every other code retries.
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

            // Any other stop of an active download gets error 702 and a retry.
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
            if (!isRetry.compareAndSet(false, true)) {
                JCLog.e("JCTaskManager", "TEST_RETRY:上传" + bean.getName() + "，正在重试中，拒绝再次进入");
                return;
            } else {
                try {
                    // A pending retry is replaced, then the task is shown as state 1 while it
                    // waits for its slot at least 10 s after the last retry.
                    retryHandler.removeCallbacks(retryRunnable);

                    bean.setState(1);

                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);

                    JCTaskManager.this.notifyTaskItemContentModify(bean);

                    long millis = System.currentTimeMillis();
                    JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，尝试进入重试流程，当前时间：" + DateUtil.formatSecond(millis) + "，上次重试时间：" + DateUtil.formatSecond(retryTime));
                    if (millis - retryTime >= MAX_RETRY_DIFFER_TIME) {
                        JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，时间差值超过10秒，进入重试流程");
                        retryHandler.post(retryRunnable);
                    } else {
                        JCLog.e("JCTaskManager", "TEST_RETRY:下载" + bean.getName() + "，时间差值不足10秒，" + (MAX_RETRY_DIFFER_TIME - (millis - retryTime)) + "毫秒后进入重试流程");
                        retryHandler.postDelayed(retryRunnable, MAX_RETRY_DIFFER_TIME - (millis - retryTime));
                    }
                } catch (Exception e) {

                    // A failure while scheduling fails the task with 705 and moves the queue on.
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
