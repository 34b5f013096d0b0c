package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.JCNetBroadcastReceiver;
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
import com.calvatix.sharebox.entity.BoxBaseRsponse;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.favoritebean.FavoriteItem;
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

@SuppressLint("CheckResult")
public class JCTaskManager {
    private static JCTaskManager mInstancce;
    private final static List<TaskInfoTable> doingList = Collections.synchronizedList(new ArrayList<TaskInfoTable>());    // 正在传输/等待传输/暂停...的任务
    private final static List<TaskInfoTable> finishList = Collections.synchronizedList(new ArrayList<TaskInfoTable>());   // 传输完成的任务
    private final static Map<Long, TaskObserver> mUiObservers = new ConcurrentHashMap<>();// 界面观察者保存
    private final static HashMap<Integer, TaskAdapterObserver> mTaskAdapterObservers = new HashMap<>();// 适配器观察者保存
    private final static Map<Long, TransferTaskObserver> mTaskObservers = new ConcurrentHashMap<>();// 任务对象观察者保存
    private static TaskInfoTable mTaskInfo = null;    // 遍历任务处理用的
    private static String currentBoxCode = null;// 当前连接设备的BoxCode，用于判断是否切换设备
    private static boolean canInit = false;
    private static HandlerThread mTaskHandlerThread = null;
    static AtomicBoolean isCreateTasking = new AtomicBoolean(false);//是否正在创建任务信息

    private Handler mWorkHandler;
    private HandlerThread mWorkHandlerThread;
    private final Resources resources = MyApplication.getInstance().getResources();
    private Gson mGson = new Gson();
    private JCNetBroadcastReceiver mJCNetBroadcastReceiver = null;//监听网络状态
    private final List<TaskInfoTable> mTaskAddCacheList = Collections.synchronizedList(new ArrayList<TaskInfoTable>());

    /**
     * Starts the remote upload for one task. Every path that ends creation must reset
     * isCreateTasking, or no later task can start.
     */
    private void createUploadTask(@NonNull final TaskInfoTable bean) {
        // Both names are formed by plain concatenation, so the stored directory paths must already
        // end with "/".
        String remoteName = bean.getRemotePath() + bean.getName();
        String localName = bean.getLocalPath() + bean.getName();
        final File file = TextUtils.isEmpty(localName) ? null : new File(localName);
        // A missing local file fails the task with code 800. The flag is then released and the
        // next task is tried, so the queue keeps moving.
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
        // An observer already registered for this task id is reused, so a retry does not register
        // a second one. The stored observer is cast to MyUploadTaskObserver.
        if (mTaskObservers.containsKey(bean.getId())) {
            observer = (MyUploadTaskObserver) mTaskObservers.get(bean.getId());
        }
        if (null == observer) {
            observer = new MyUploadTaskObserver(bean);
            registerTransferTaskObserver(bean.getId(), observer);
        }
        final MyUploadTaskObserver taskObserver = observer;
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
                        // The response is applied only if this bean is still the current task and
                        // has not already gone active. State 2 marks it as created.
                        if (bean.equals(mTaskInfo) && !TaskStates.isActiveState(bean.getState())) {
                            bean.setState(2);
                            isCreateTasking.set(false);
                            JCLog.i("JCTaskManager", "createUploadTask onSuccess=" + bean.getId() + " | " + response);
                            // An empty or missing response body is reported as error 702.
                            if (response == null || response.length() == 0) {
                                taskObserver.onRemoteError(702, null);
                            } else {
                                BoxBaseRsponse baseResponse = mGson.fromJson(response.toString(), BoxBaseRsponse.class);
                                if (baseResponse.getCode() != 0) {
                                    taskObserver.onRemoteError(baseResponse.getCode(), baseResponse.getMessage());
                                } else {
                                    try {

                                        JSONObject dataObj = response.getJSONObject("data");
                                        int exists = dataObj.optInt("exists");//1代表文件存在，可实现秒传
                                        // exists == 1 means the remote side already has the file.
                                        // The task is finished at once and no taskid or uuid is
                                        // stored.
                                        if (1 == exists) {
                                            handleFinishTask(bean);
                                        } else {
                                            // taskid and uuid are saved to the database. isTaskRun
                                            // and later stop calls look the remote task up by
                                            // these values.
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
                            // A success for a task that is no longer current still carries its
                            // uuid and taskid. These are copied onto the bean so stopTask can
                            // cancel the remote task. A parse failure here is ignored so that the
                            // flag is still released below.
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
        // The task rows are built on the Schedulers.d() scheduler, not on the calling thread. The
        // Integer passed on is always 1.
        Observable.just(1).observeOn(Schedulers.d()).subscribe(integer -> buildUploadTaskInfos(remotePath, sourceType,
                uploadList, taskType, remoteDeviceDisplayName, priority, mkdirs, integer));
    }

    private void deleteTaskFinishList(final int taskType, final ArrayList<Integer> sourceTypeList) {
        JCLog.i("JCTaskManager", "deleteTaskFinishList");
        // Finished-list removal is posted to the work thread, so it runs in order with the other
        // list changes posted there.
        mWorkHandler.post(() -> removeFinishedTasks(taskType, sourceTypeList));
    }

    private void doWhenNetStateChange(final NetworkInfo networkInfo) {
        mWorkHandler.post(() -> handleNetStateChange(networkInfo));
    }

    /**
     * Paired with doWhenTransStart. It stops the foreground service and releases the wake lock
     * taken when transfer began.
     */
    private void doWhenNoTaskToTrans() {    // 没有等待传输的任务或者正在传输的任务, 可以do something when no task to trans
        JCLog.d("JCTaskManager", "doWhenNoTaskToTrans()");
        MyApplication.getInstance().stopTaskForegroundService();
        releaseWakeLock();
    }

    private void doWhenTransStart() {       //可以do something when trans start
        JCLog.d("JCTaskManager", "doWhenTransStart()");
        MyApplication.getInstance().startTaskForegroundService();
        acquireWakeLock();
    }

    /**
     * The copy result and any error are handled on the Schedulers.d() scheduler.
     */
    private void downloadFinished(final TaskInfoTable taskInfo) {
        JCLog.e("JCTaskManager", "downloadFinished taskInfo=" + taskInfo);

        Observable.<Boolean>create(emitter -> emitDownloadFinished(taskInfo, emitter))
                .observeOn(Schedulers.d())
                .subscribe(isCopyed -> onDownloadFinishedResult(taskInfo, isCopyed),
                        throwable -> onDownloadFinishedError(taskInfo, throwable));
    }


    private File getDownloadTempFile(final String fileTempName) {
        return new File(JCDirectoryUtil.getTempDir(), fileTempName);
    }

    /**
     * All static task state belongs to one connected box. State is reset when no box code is
     * stored yet, or when a different non-empty code is connected. An empty current code never
     * replaces a stored one.
     */
    public static JCTaskManager getInstance() {
        synchronized (JCTaskManager.class) {
            String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
            if (TextUtils.isEmpty(currentBoxCode) || (!TextUtils.isEmpty(boxCode) /*此处排除boxCode为空的情况*/ && !currentBoxCode.equals(boxCode)/*此处排除连接指定设备的情况*/)) {
                canInit = false;
                currentBoxCode = boxCode;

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
                // initialise again.
                mTaskHandlerThread = null;

                mInstancce = null;
            }
            if (mInstancce == null) {
                mInstancce = new JCTaskManager();
            }
            return mInstancce;
        }
    }

    /**
     * A task in state 4 is left unchanged. With other tasks queued, this task goes back to waiting
     * (3). It gets state 1 only if it sorts first. mTaskInfo is cleared so another task can be
     * picked.
     */
    private void handleConnectFailTask(TaskInfoTable bean) {
        JCLog.i("JCTaskManager", "handleConnectFailTask:bean=" + bean);
        if (4 == bean.getState()) {
            return;
        }
        if (doingList == null) {
            return;
        }
        if (doingList.size() > 1) {
            bean.setState(3);
            Collections.sort(doingList, FileComparators.taskComparator());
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

    private void handleFinishTask(final TaskInfoTable bean) {
        mWorkHandler.post(() -> doHandleFinishTask(bean));
    }

    /**
     * Marks the task failed (5) and drops its finish date and progress. The doing list is
     * re-sorted before the row is saved and listeners are notified.
     */
    private void handlerErrorState(TaskInfoTable bean) {
        JCLog.e("JCTaskManager", "handlerErrorState:bean=" + bean);
        bean.setState(5);
        bean.setLast_finish_date(null);
        bean.setLast_progress(null);
        sortDoingList();
        JCDbManager.getInstance().insertOrUpdateTaskInfoDb(bean);
        notifyTaskListModify(bean.getTaskType().intValue(), bean.getSourceType().intValue());
        // Only error 3018 posts TASK_ERROR_NOTIFY. The log names it as not enough space left.
        if (bean.getError_code() != null && 3018 == bean.getError_code().intValue()) {
            JCLog.e("JCTaskManager", "剩余空间不足");
            JCEvent event = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_ERROR_NOTIFY);
            event.setData(bean);
            JCEventManager.post(event);
        }
    }

    private void initReceiver() {
        if (mJCNetBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // 实现联网变化广播接收
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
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
            mWorkHandler = new Handler(mWorkHandlerThread.getLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Message 1 drains the shared add cache. The cache is copied and cleared under
                    // its lock, and addTaskList runs outside the lock. Several messages sent
                    // before one is handled merge into one batch, and the later ones find an empty
                    // list.
                    if (msg.what == 1) {
                        ArrayList<TaskInfoTable> addList;
                        synchronized (mTaskAddCacheList) {
                            JCLog.i("JCTaskManager", "收到通知添加任务。待添加任务 " + mTaskAddCacheList.size());
                            addList = new ArrayList<>(mTaskAddCacheList);
                            mTaskAddCacheList.clear();
                        }
                        addTaskList(addList);
                    }
                }
            };
        }
    }

    /**
     * Only tasks of source type STATE_THREE_ALIAS can be held back by the application's transport
     * check. Every other task returns false.
     */
    private boolean isItAutoBackupTaskAndCannotTransport(@NonNull TaskInfoTable task) {
        if (TaskStates.STATE_THREE_ALIAS.equals(task.getSourceType())) {
            return MyApplication.getInstance().checkCannotTransport();
        } else {
            return false;
        }
    }

    /**
     * True only for an existing file whose task has source type STATE_FOUR.
     */
    private boolean isSaveBoxFileExists(File file, int sourceType) {
        return file.exists() && TaskStates.STATE_FOUR.equals(sourceType);
    }

    private boolean isTaskRun(TaskInfoTable bean) {
        JCLog.e("JCTaskManager", "TEST_TASK:isTaskRun()");
        boolean isTaskRun = false;
        if (bean == null) {
            return isTaskRun;
        }
        // A non-empty uuid is preferred over op_id for the running check. With neither set, the
        // result is false.
        if (!TextUtils.isEmpty(bean.getUuid())) {
            isTaskRun = AliceManager.isTaskRunning(bean.getUuid());
        } else if (bean.getOp_id() != null) {
            isTaskRun = AliceManager.isTaskRunning(bean.getOp_id().intValue());
        }

        return isTaskRun;
    }

    /**
     * Checks identity, not equality. A different observer registered under the same id counts as
     * absent.
     */
    private boolean isTransferTaskObserverExist(Long taskId, TransferTaskObserver transferTaskObserver) {
        if (taskId == null) {
            JCLog.e("JCTaskManager", "isTransferTaskObserverExist id is null!");
            return false;
        }

        boolean isExist = false;
        TransferTaskObserver observer = mTaskObservers.get(taskId);
        if (observer != null) {
            isExist = observer == transferTaskObserver;
        }
        return isExist;
    }



    /**
     * Builds or reuses one download row per file and hands them to the work thread in batches of
     * 20.
     */
    private void buildDownloadTaskInfos(final Collection downloadList, final String localPath, final int sourceType, final int priority, Integer integer) throws Exception {
        List<TaskInfoTable> addList = new ArrayList<>();
        for (Object object : downloadList) {
            String name = null, path = null, md5 = null;
            long size = 0;
            long localExtTime = 0;
            long localLastModify = 0;
            long extTime = 0;
            long modifyTime = 0;
            long remoteUploadModify = 0;
            // Directories and objects of unknown type are skipped. An unknown type leaves name
            // null, so the empty-name check drops it.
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
            // The text after the last dot becomes the type: "a.tar.gz" gives "gz". A leading dot
            // gives none, so ".profile" gives "".
            fileType = extensionSeparator > 0 ? name.substring(extensionSeparator + 1) : "";
            //path 是远程的，localPath 是本地的
            String remotePath = path.substring(0, path.lastIndexOf(name));
            if (remotePath.lastIndexOf("/") != remotePath.length() - 1) {
                remotePath += "/";
            }
            String localPathDir = localPath.lastIndexOf("/") == localPath.length() - 1 ? localPath : localPath + "/";
            // An existing row with the same box, name, directories, type, source and md5 is
            // reused, so adding a file again does not duplicate it.
            TaskInfoTable taskInfo = JCDbManager.getInstance().findTaskInfo(
                    currentBoxCode, name, localPathDir, remotePath, TaskStates.STATE_ONE.intValue(), sourceType, md5);
            if (null == taskInfo) {//一个空任务
                JCLog.e("JCTaskManager", "生成下载任务信息 null == taskInfo");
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

            Integer old_state = taskInfo.getState();
            // Rows with no state, or in state 6 or 7, restart from scratch. Their data is cleared
            // and the temp name is emptied, so a new temp file name is made below.
            if (old_state == null || 6 == old_state || 7 == old_state) {
                JCLog.e("JCTaskManager", "生成下载任务信息 完成的，删除的，重置状态");
                taskInfo.setState(-1);
                taskInfo.clearData();
                taskInfo.setTempName("");
            } else if (4 == old_state || TaskStates.isPendingState(old_state) || TaskStates.isIdleState(old_state)) {
                JCLog.e("JCTaskManager", "生成下载任务信息 暂停的，进行中的重置为等待");
                taskInfo.setState(3);
            }

            if (TextUtils.isEmpty(taskInfo.getTempName())) {
                // The temp name adds the current milliseconds and ".fxyh" to the file name, for
                // example "a.txt.<millis>.fxyh".
                String temp = taskInfo.getName() + "." + System.currentTimeMillis() + ".fxyh";
                JCLog.e("JCTaskManager", "生成下载任务信息：临时文件名=" + temp);
                taskInfo.setTempName(temp);
            }

            // Only rows the database accepted are queued.
            if (JCDbManager.getInstance().insertOrUpdateTaskInfoDb(taskInfo) != null) {
                addList.add(taskInfo);
            }
            final int addDatas = 20;
            if (addList.size() >= addDatas) {
                JCLog.e("JCTaskManager", "生成上传任务信息，已生成" + addDatas + "个任务，通知管理器添加任务");
                synchronized (mTaskAddCacheList) {
                    // removeAll before addAll keeps a task listed once if it is still waiting in
                    // the cache. The message is sent under the same lock, so the handler sees the
                    // whole batch.
                    mTaskAddCacheList.removeAll(addList);
                    mTaskAddCacheList.addAll(addList);
                    mWorkHandler.sendEmptyMessage(1);
                }
                addList.clear();
            }
        }
        // Rows left over after the last full batch of 20 are flushed here.
        if (!addList.isEmpty()) {
            JCLog.e("JCTaskManager", "生成上传任务信息，生成任务完毕，通知管理器添加任务");
            synchronized (mTaskAddCacheList) {
                mTaskAddCacheList.removeAll(addList);
                mTaskAddCacheList.addAll(addList);
                mWorkHandler.sendEmptyMessage(1);
            }
        }
    }
}
