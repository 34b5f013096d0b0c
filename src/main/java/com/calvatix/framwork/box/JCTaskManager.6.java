package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.action.executors.TaskAdapterObserver;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.service.session.base.TransferTaskObserver;

import io.reactivex.Observable;
import e.a.e1.b_2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

public class JCTaskManager {

    private static JCTaskManager mInstancce = null;
    private PowerManager.WakeLock mWakeLock;
    private JCNetBroadcastReceiver mJCNetBroadcastReceiver = null;

    /**
     * Wrapped by Collections.synchronizedList, so single calls are atomic. Any iteration must hold
     * the list's own lock, as isTaskDoing and ifDoingTaskAreAllAutoBackupTask do.
     */
    private static final List<TaskInfoTable> doingList = Collections.synchronizedList(new ArrayList<>());//正在执行的任务列表
    private static final List<TaskInfoTable> finishList = Collections.synchronizedList(new ArrayList<>());//已经执行完毕任务列表

    private static final Map<Long, TaskObserver> mUiObservers = new ConcurrentHashMap<>();
    private static final HashMap<Integer, TaskAdapterObserver> mTaskAdapterObservers = new HashMap<>();
    private static final Map<Long, TransferTaskObserver> mTaskObservers = new ConcurrentHashMap<>();

    private static TaskInfoTable mTaskInfo = null;
    private static String currentBoxCode = null;
    private static boolean canInit = false;

    /**
     * 任务处理器
     */
    private Handler mWorkHandler;
    /**
     * Static and created only once, so it outlives the singleton reference that onLogout drops.
     */
    private static HandlerThread mTaskHandlerThread = null;

    /**
     * 锁定任务信息创建
     */
    static AtomicBoolean isCreateTasking = new AtomicBoolean(false);
    /**
     * 锁定任务信息初始化
     */
    static AtomicBoolean isResumeTasking = new AtomicBoolean(false);

    private FinishedTaskStateCheckRunnable currRunnable = null;

    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock(){
        JCLog.d("JCTaskManager", "acquireWakeLock()");

        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TaskWakeLock");
            // Not reference counted, so one release() undoes any number of acquire() calls.
            // Repeated acquireWakeLock calls do not stack.
            mWakeLock.setReferenceCounted(false);
        }
        // Has no timeout, so the lock is held until releaseWakeLock runs.
        mWakeLock.acquire();
    }

    public void releaseWakeLock(){
        JCLog.d("JCTaskManager","releaseWakeLock()");
        if (mWakeLock != null) {
            mWakeLock.release();
            // Dropped after release, so the next acquireWakeLock builds a fresh lock.
            mWakeLock = null;
        }
    }

    @SuppressLint("CheckResult")
    public void cancelBackupTask(String boxCode) {
        JCLog.d("JCTaskManager","cancelBackupTask:boxCode=" + boxCode);

        // An empty box code stops here. Nothing is queried.
        if (TextUtils.isEmpty(boxCode)){
            return;
        }
        // The query result goes to deleteTaskDoingList, which ignores a null or empty list. Any
        // error is only logged.
        Observable.create(emitter -> {
            List<TaskInfoTable> cancelList = JCDbManager.getInstance().findAllBackupActivityTask(JCTaskManager.currentBoxCode);
            JCLog.d("JCTaskManager","cancelBackupTask:find cancelList size " + cancelList.size());
            emitter.onNext(cancelList);
            emitter.onComplete();
        }).subscribeOn(b_2.d())
                .subscribe(
                        (cancelList)  -> deleteTaskDoingList((List<TaskInfoTable>)cancelList),
                        throwable -> {
                            JCLog.w("JCTaskManager", throwable.toString());
                        }
                );
    }

    public void deleteAllTaskByState(int state, int taskType,ArrayList<Integer> sourceTypeList){
        JCLog.i("JCTaskManager", "deleteAllTaskByState  state="+ state+" | taskType="+taskType);

        // State 6 is the finished state (see ExecuteHandler) and is handled on the caller's
        // thread. Every other state is posted to the work handler, so it runs in order with the
        // other task operations.
        if (6 == state){
            deleteTaskFinishList(taskType, sourceTypeList);
        }else{
            mWorkHandler.post(() ->
                    lambdaDeleteAllTaskByState(taskType, sourceTypeList, state));
        }
    }

    public void deleteTask(TaskInfoTable taskInfo) {
        JCLog.d("JCTaskManager","deleteTask taskInfo=" + taskInfo);

        if (null == taskInfo){
            return ;
        }

        mWorkHandler.post(() ->
                lambdaDeleteTask(taskInfo));
    }

    @SuppressLint("CheckResult")
    public void deleteTaskDoingList(List<TaskInfoTable> taskList) {
        JCLog.i("JCTaskManager","deleteTaskDoingList");
        if (null == taskList || taskList.isEmpty()){
            JCLog.i("JCTaskManager","deleteTaskDoingList nothing to delete");
            return ;
        }

        mWorkHandler.post(()->
                lambdaDeleteTaskDoingList(taskList));
    }

    /**
     * Returns the live shared list, not a copy. Callers that iterate it must synchronize on it.
     */
    public List<TaskInfoTable> getDoingList() {
        List<TaskInfoTable> tmp = doingList;
        JCLog.i("JCTaskManager", "getDoingList " + tmp.size());
        return tmp;
    }

    public List<TaskInfoTable> getFinishList() {
        List<TaskInfoTable> tmp = finishList;
        JCLog.i("JCTaskManager", "getFinishList " + tmp.size());
        return tmp;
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

    /**
     * True whenever any entry exists, whatever its state.
     */
    public boolean hasUnFinishedTaskExits() {
        return doingList.isEmpty() ? false : true;
    }

    /**
     * Entries in an active state are skipped. The result comes from the first entry that is not
     * active: true only if its source type is STATE_THREE_ALIAS. An empty list, or one where every
     * entry is active, gives false.
     */
    public boolean ifDoingTaskAreAllAutoBackupTask(){

        List<TaskInfoTable> tmpList = JCTaskManager.doingList;
        if(tmpList.isEmpty()){
            return false;
        }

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

        // The thread is started only once. A later init() reuses it.
        if (mTaskHandlerThread == null){
            mTaskHandlerThread = new HandlerThread("TaskManager");
            mTaskHandlerThread.start();
        }
        // Both locks are cleared before lambdaInit runs, so init never starts with creation or
        // resume marked as in progress.
        isCreateTasking.set(false);
        isResumeTasking.set(false);

        Observable.just(1)
                .observeOn(b_2.d())
                .subscribe(
                        this::lambdaInit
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
        // The list lock is held for the whole scan. All six fields must match, and Objects.equals
        // lets null match null. Null entries are skipped.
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

        // Priority 10 and task type STATE_TWO. A null or empty list logs "null" or 0 here, and
        // makeUploadTask then drops it.
        makeUploadTask(uploadList, remotePath, remoteDeviceDisplayName,TaskStates.STATE_TWO.intValue(), sourceType, 10);
    }

    public void notifyMediaStoreRefresh(String[] paths, String[] mimeTypes) {
        JCLog.i("JCTaskManager", "notifyMediaStoreRefresh:paths=" + paths +" | mimeTypes="+mimeTypes);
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

        // Only the singleton reference is dropped. The static lists and maps above are cleared,
        // but the HandlerThread is kept.
        mInstancce = null;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (mJCNetBroadcastReceiver != null) {
            MyApplication.getInstance().unregisterReceiver(mJCNetBroadcastReceiver);
        }
    }


    @SuppressLint("CheckResult")
    public void pauseAllTask(BaseActivity mActivity, int taskType,ArrayList<Integer> sourceTypeList)
    {
        JCLog.i("JCTaskManager", "TEST_TASK: pauseAllTask");

        // The dialog is shown on the caller's thread, and only while the activity is alive. The
        // activity is also handed to lambdaPauseAllTask.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.showProgressDialog(false);
        }
        mWorkHandler.post(()->
        lambdaPauseAllTask(taskType, sourceTypeList, mActivity));
    }

    @SuppressLint("CheckResult")
    public void pauseTask(TaskInfoTable bean) {
        JCLog.d("JCTaskManager", "TEST_PAUSE===pauseTask==bean=" + bean+" mTaskInfo="+mTaskInfo );
        mWorkHandler.post(()->
        lambdaPauseTask(bean));
    }

    /**
     * 注册备份界面使用的适配器监听
     * @param key           监听的类型
     * @param observer      监听
     */
    public void registerAdapterObserver(int key, TaskAdapterObserver observer) {
        // One observer per key, and a new one replaces the old. notifyTaskListModify looks up keys
        // 1, 2 and 3.
        mTaskAdapterObservers.put(key, observer);

        // If init has already finished, onInit is called right away, so an observer registered
        // late still receives it.
        if (canInit){
            observer.onInit();
        }
    }

    public void registerObserver(final Long id, TaskObserver observer) {
        JCLog.i("JCTaskManager","registerObserver id=" + id);

        // ConcurrentHashMap rejects a null key or value with a NullPointerException.
        mUiObservers.put(id, observer);
    }

    @SuppressLint("CheckResult")
    public void restartAllErrorTask(BaseActivity mActivity, int taskType,ArrayList<Integer> sourceTypeList) {
        // State 5 is the error state in ExecuteHandler.
        startAllTaskByState(mActivity, 5, taskType, sourceTypeList);
    }

    public void restartTask(TaskInfoTable bean) {
        JCLog.i("JCTaskManager","===restartTask==bean=" + bean);
        String curBoxCode = bean.getBoxCode();
        // Only tasks of the current box are restarted. An empty box code is rejected.
        if(TextUtils.isEmpty(curBoxCode) || !curBoxCode.equals(currentBoxCode)){
            JCLog.w("JCTaskManager","===restartTask==bean.getBox_code()="+curBoxCode+"  currentBid="+currentBoxCode);
            return ;
        }

        mWorkHandler.post(() ->
        lambdaRestartTask(bean));
    }

    public void startAllPauseTask(BaseActivity mActivity, int taskType,ArrayList<Integer> sourceTypeList)
    {
        // State 4 is the pause state in ExecuteHandler.
        startAllTaskByState(mActivity, 4, taskType, sourceTypeList);
    }

    public void unRegisterObserver(Long id) {
        JCLog.i("JCTaskManager","registerObserver id=" + id);

        if (id == null) return;

        mUiObservers.remove(id);
    }

    private void notifyTaskListModify(int taskType, int sourceType){

        JCLog.e("JCTaskManager", "notifyTaskListModify() taskType=" + taskType);
        // Task type 0 notifies every registered adapter observer.
        if (taskType == 0) {
            for (TaskAdapterObserver observer : mTaskAdapterObservers.values()) {
                if (null != observer) {
                    JCLog.d("JCTaskManager", "notifyTaskListModify()：null != observer");
                    observer.onChange();
                }
            }
        } else {

            int key;
            // Download tasks go to key 1 whatever their source type. Source type only matters for
            // uploads: auto backup goes to 3, anything else to 2.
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

    /**
     * Only these seven error codes count as connection failures. Any other code, including 0,
     * gives false.
     */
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

    /**
     * Runs on the main looper, so every observer callback happens on the UI thread. msg.obj must
     * be a Bundle holding a serialized TaskInfoTable under "data".
     */
    @SuppressLint("HandlerLeak")

    private class ExecuteHandler extends Handler {

        private ExecuteHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = (Bundle) msg.obj;
            if (bundle == null) {
                JCLog.e("JCTaskManager","ExecuteHandler bundle is null!");
                return;
            }

            TaskInfoTable bean = (TaskInfoTable) bundle.getSerializable("data");
            if (bean == null || bean.getId() == null) {
                JCLog.e("JCTaskManager","ExecuteHandler bean is null or it's id is null!");
                return;
            }
            // A task with its own UI observer gets only the per-state callback. The list-change
            // notification is skipped for that message.
            if (mUiObservers.containsKey(bean.getId())) {
                // 监听正在执行的任务
                TaskObserver observer =JCTaskManager.getInstance().getObserver(bean.getId());
                JCLog.e("JCTaskManager", "ExecuteHandler handleMessage id=" + bean.getId()+" | observer="+observer);
                if (observer == null) {
                    return;
                }
                // 0 progress, 1 and 2 start, 3 prepare, 4 stop, 5 error, 6 finish, -2 pre-finish,
                // 7 delete. Any other state is ignored.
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
                // This return keeps the task-list observers from also being notified.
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
        TaskInfoTable taskInfoTable;
        /**
         * Counts consecutive errors. At counts 0, 1 and 2 the check is scheduled again, so there
         * are three retries. The fourth error, at count 3, gives up and clears currRunnable.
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
            // A missing task or empty uuid sends no query. currRunnable is left as it is.
            if (taskInfoTable == null || TextUtils.isEmpty(taskInfoTable.getUuid())){
                JCLog.d("JCTaskManager", "Runnable return! TaskInfoTable="+taskInfoTable);
                return;
            }


            AliceManager.uploadState(taskInfoTable.getUuid(), new ReqObserver() {
                @Override
                public void onFailure(int code, String msg, JSONObject data) {
                    JCLog.e("JCTaskManager","uploadState onFailure() :["+code+"]"+msg);
                    // The retry is scheduled first and the count raised after.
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
                        // Pending checks are removed before the response is handled, so a queued
                        // check does not run again on top of this result.
                        if(currRunnable != null){
                            mWorkHandler.removeCallbacks(currRunnable);
                        }

                         // A null response or a missing "data" object throws here and takes the
                         // same retry path as onFailure.
                         JSONObject jsonObject = resp.getJSONObject("data");
                         String state = jsonObject.optString("state");
                        if("check_failed".equals(state)){
                            JCLog.e("JCTaskManager","uploadState onSuccess() : 上传完成但检查出有问题，需要重新上传");
                            // State 3 (prepare) with error and progress cleared, so the upload
                            // starts again from the beginning.
                            taskInfoTable.setState(3);/*重新上传*/
                            taskInfoTable.setError_code(null);
                            taskInfoTable.setError_msg(null);
                            taskInfoTable.resetProgress();
                            currRunnable = null;
                            getOuter().resumeUpload(taskInfoTable);
                        }else if("finish".equals(state)){
                            JCLog.e("JCTaskManager","uploadState onSuccess() :确认后续操作完成，返回文件在盒端的相对路径");
                            String filePath = jsonObject.optString("path");
                            // The remote path is the parent of the returned path with "/" added,
                            // and the name is its last segment.
                            taskInfoTable.setRemotePath(BoxFolderUtil.getParentPath(filePath)+"/");
                            taskInfoTable.setName(FileUtil.getFileNameFromPath(filePath));
                            currRunnable = null;
                            getOuter().handleFinishTask(taskInfoTable);
                        }else{
                            JCLog.e("JCTaskManager","uploadState onSuccess() :checkFinishedTaskState");
                            getOuter().checkFinishedTaskState(taskInfoTable,true);
                            // Any other state means the check is still pending. The error budget
                            // is reset, so only consecutive errors count toward the limit of
                            // three.
                            retryCountWhenError = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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

        /**
         * Explicit outer reference, because the ReqObserver callbacks are nested one class deeper.
         */
        final JCTaskManager getOuter() {
            return JCTaskManager.this;
        }
    };
}
