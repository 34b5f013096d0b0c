/*
 * Queues local files for upload to a box over a collect-code session and reports each file's state
 * to UI observers on the main thread. init stores the collect-code entity and registers a
 * connectivity receiver. addTask hashes a file into a CollectTaskInfo and appends it to both the
 * pending queue and the visible list. startTask runs doUpload, which takes one task at a time
 * behind the isUploading guard, connects the session if needed and sends a collectCode/upload
 * request. Transfer callbacks change the current task's state, post it through ExecuteHandler to
 * the UI observer keyed by the task's createDate, and call startTask again on terminal outcomes so
 * the queue keeps draining.
 */
package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.box.callback.ConnectCallBack;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.MD5;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskConfig;
import com.calvatix.sharebox.utils.FileUtils;
import com.calvatix.sharebox.pages.collect.bean.CollectTaskInfo;
import com.calvatix.sharebox.service.AliceConstants;
import com.calvatix.sharebox.service.AliceSession;
import com.calvatix.sharebox.service.CollectCode;
import com.calvatix.sharebox.service.ReqBuilder;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.service.session.TaskExtraInfo;
import com.calvatix.sharebox.service.session.base.IBaseTransferTask;
import com.calvatix.sharebox.service.session.base.TransferTaskObserver;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;
import com.calvatix.sharebox.service.session.impl2.HttpUploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: all queue, list, current-task and session state lives in this one
 * object, and the two observer maps are static as well.
 */
public class JCCollectManager {
    private static final String TAG = "JCCollectManager";
    /**
     * Written once under the class lock in getInstance; volatile so a thread passing the
     * unsynchronized first check never sees a partly built instance.
     */
    private static volatile JCCollectManager mInstancce = null;
    /**
     * UI observers keyed by a task's createDate; ExecuteHandler looks them up with the same key,
     * so a task reaches the UI only if an observer was registered under that exact value.
     */
    private static Map<Long, TaskObserver> mUIObservers = new ConcurrentHashMap<>();
    /**
     * One UploadTaskObserver per task, also keyed by createDate; doUpload reuses the stored one
     * when a task is retried, and each observer ignores its callbacks once it is no longer the
     * mapped value.
     */
    private static Map<Long, TransferTaskObserver> mTaskTransferObservers = new ConcurrentHashMap<>();
    private ExecuteHandler handler = new ExecuteHandler();
    public static final String NOTIFY_DATA_KEY = "data";
    /**
     * Tasks waiting to upload, consumed from the head by doUpload; a popped task leaves the queue
     * but stays in mTaskList.
     */
    private final LinkedList<CollectTaskInfo> mTaskQueue = new LinkedList<>();
    /**
     * Every task shown to the UI, including the one uploading and ones already popped from the
     * queue; addTask checks it to reject duplicates.
     */
    private final List<CollectTaskInfo> mTaskList = new ArrayList<>();
    /**
     * Copied into each task made by addTask; doUpload reads box code, auth and collect code from
     * the task's own copy, so a later init affects only tasks added afterwards.
     */
    private CollectCodeEntity mCollectCodeEntity = null;
    /**
     * The single task being uploaded; the transfer callbacks act on this field as it is at
     * callback time, not on the task they were created for.
     */
    private CollectTaskInfo currentTask = null;
    /**
     * Replaced by each conn call after closing the previous one; while null, createUpload and
     * stopTransferTask do nothing.
     */
    private AliceSession session;
    /**
     * Re-entry guard for doUpload: set by its compare-and-set, cleared on each of its early
     * returns, on request finish, on a connect failure and on network change broadcasts.
     */
    private AtomicBoolean isUploading = new AtomicBoolean(false);
    /**
     * Created once by initReceiver, so repeated init calls register the receiver only once.
     */
    private JCNetBroadcastReceiver mJCNetBroadcastReceiver = null;

    private JCCollectManager() {
    }

    /**
     * Double-checked locking: the outer read keeps later calls lock-free, and the inner check
     * stops two racing first callers from each creating an instance.
     */
    public static JCCollectManager getInstance() {
        if (mInstancce == null) {
            synchronized (JCCollectManager.class) {
                if (mInstancce == null) {
                    mInstancce = new JCCollectManager();
                }
            }
        }
        return mInstancce;
    }

    /**
     * Closes the session but keeps the reference, so isConnected afterwards depends on the closed
     * session's reported state.
     */
    public void closeSession() {
        if (this.session == null) {
            return;
        }
        this.session.close();
    }

    /**
     * Resets the manager: empties queue and list, stops the current transfer if it has an op id,
     * drops every UI and transfer observer and the entity, and closes the session. Because the
     * transfer observers are cleared, callbacks arriving later from the stopped transfer fail the
     * ownership check and are ignored.
     */
    public void clear() {
        JCLog.i(TAG, "TEST_COLLECT:clear() currentTask=" + currentTask);
        mTaskQueue.clear();
        mTaskList.clear();
        if (currentTask != null) {
            Integer opId = currentTask.getOp_id();
            JCLog.i(TAG, "TEST_COLLECT:clear() taskId=" + opId);
            if (opId != null) {
                stopTransferTask(opId);
            }
            currentTask = null;
        }
        if (mUIObservers != null) {
            mUIObservers.clear();
        }
        if (mTaskTransferObservers != null) {
            mTaskTransferObservers.clear();
        }
        mCollectCodeEntity = null;
        if (session != null) {
            session.close();
        }
    }

    public void startTask() {
        //判断currentTask的状态
        doUpload();
    }

    /**
     * Delivers the uploader's file list in two phases: cached JSON first, synchronously through
     * cacheCallBack, then a live request through observer whose success refreshes the cache.
     * Either callback may be null to skip its phase; with a null observer the method returns right
     * after the cache phase.
     */
    public void findCollectFileListByUploader(final String boxCode, final String code, String auth, final CacheCallBack cacheCallBack, long validPeriodTimeMilliseconds, final ReqObserver observer) {
        JCLog.i(TAG, "TEST_COLLECT:findCollectFileListByUploader boxCode=" + boxCode + " | code=" + code);
        // Cache key is the MD5 of the currently connected box code, the target box code, the
        // collect code and a fixed suffix, so entries never mix across boxes or collect codes.
        final String identify = MD5.hexdigest(JCBoxManager.getInstance().findCurrConnBoxCode() + boxCode + code + "collectCodeuploaderFileList");
        long time = validPeriodTimeMilliseconds;
        // A negative validity period is clamped to 0; the same value is used to read the cache and
        // as the max age when saving the fresh response.
        if (validPeriodTimeMilliseconds < 0) {
            time = 0;
        }
        if (cacheCallBack != null) {
            String cache = JCCacheManager.getInstance().findFirstString(identify, time);
            JCLog.i(TAG, "findCollectFileListByUploader cache=" + cache);
            // An empty cache string, JSON that fails to parse, or an exception thrown by onSucceed
            // all end in onFailed.
            if (!TextUtils.isEmpty(cache)) {
                try {
                    cacheCallBack.onSucceed(new JSONObject(cache));
                } catch (Exception e) {
                    cacheCallBack.onFailed(e.getMessage());
                }
            } else {
                cacheCallBack.onFailed("no cache!");
            }
        }
        if (observer == null) {
            return;
        }
        final String password;
        // auth arrives Base64-encoded; it is decoded and rewrapped by getEncodePassword as a Basic
        // credential, and a value that decodes to empty sends an empty auth parameter instead.
        String decodePassword = Base64Coder.decodeString(auth);
        if (TextUtils.isEmpty(decodePassword)) {
            password = "";
        } else {
            password = "Basic " + getEncodePassword(decodePassword);
        }
        JCLog.i(TAG, "TEST_COLLECT:findCollectFileListByUploader boxCode=" + boxCode + " | code=" + code);
        final long maxAge = time;
        // Wraps the caller's observer so a successful response is written to the cache under the
        // same key before being forwarded; the other callbacks pass straight through.
        ReqObserver proxy = new ReqObserver() {
            @Override
            public void onStart() {
                observer.onStart();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCCacheManager.getInstance().saveOrUpdateString(identify, resp.toString(), maxAge);
                observer.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                observer.onFailure(code, message, data);
            }

            @Override
            public void onFinish() {
                observer.onFinish();
            }
        };
        // A session bound to another collect code, or not in the connected state, is replaced by
        // conn, and the request is fired on the new session once it connects.
        if (!isConnected(code)) {
            conn(boxCode, code, auth, new ConnectCallBack() {
                @Override
                public void onStart() {
                    JCLog.i(TAG, "TEST_COLLECT:upload conn onStart()");
                }

                @Override
                public void onSucceed(JSONObject resObj) {
                    JCLog.i(TAG, "TEST_COLLECT:upload conn onSucceed():" + resObj);
                    req("collectCode", "uploaderFileList", proxy).parameter("code", code).parameter("auth", password).fire(session);
                }

                @Override
                public void onFailed(int code, String errorMsg, JSONObject resObj) {
                    JCLog.i(TAG, "TEST_COLLECT:upload conn onFailed():[" + code + "]" + errorMsg);
                    // A connect failure is reported as a failed request followed by onFinish, the
                    // same pair the caller sees for a failed request.
                    proxy.onFailure(code, errorMsg, resObj);
                    proxy.onFinish();
                }

                @Override
                public void onFinished() {
                    JCLog.i(TAG, "TEST_COLLECT:upload conn onFinished()");
                }
            });
        } else {
            req("collectCode", "uploaderFileList", proxy).parameter("code", code).parameter("auth", password).fire(session);
        }
    }

    /**
     * Checks only the pending queue; the uploading task has already been popped, so this returns
     * true while the last task is still transferring.
     */
    public boolean isTaskAllClear() {
        return mTaskQueue.isEmpty();
    }

    /**
     * Puts the running task back to waiting behind the next queued one: stops its transfer, marks
     * state 3 (reported through onPrepare) and clears currentTask so the next doUpload pops the
     * queue head. Returns false unless the task is the current one and another task is queued.
     */
    public boolean waitTask(CollectTaskInfo curTask) {
        JCLog.i(TAG, "waitTask()");
        if (curTask == null) {
            return false;
        }
        if (!mTaskQueue.isEmpty() && curTask.equals(currentTask)) {
            Integer opId = curTask.getOp_id();
            if (opId != null) {
                stopTransferTask(opId);
            }
            curTask.setState(3);
            notifyHandlerMessage(curTask);
            // The non-empty check guarantees index 1 is valid; for a queue [A, B] the result is
            // [A, cur, B], so A runs next and this task right after it.
            mTaskQueue.add(1, curTask);
            currentTask = null;
            return true;
        }
        return false;
    }

    /**
     * Removes a task from the list and, if still queued, from the queue; if it is the current task
     * its transfer is stopped instead. Either way it is marked state 7, delivered as onDelete, and
     * startTask is called so the queue continues. Returns false only for null.
     */
    public boolean deleteTask(CollectTaskInfo curTask) {
        JCLog.i(TAG, "deleteTask() taskInfo=" + curTask + " | currentTask = " + currentTask);
        if (curTask == null) {
            return false;
        }
        // The list removal comes first, so the task is gone from getTaskList before its state
        // change is posted.
        synchronized (mTaskList) {
            mTaskList.remove(curTask);
        }
        synchronized (mTaskQueue) {
            if (mTaskQueue.contains(curTask)) {
                mTaskQueue.remove(curTask);
                curTask.setState(7);
                notifyHandlerMessage(curTask);
                startTask();
                return true;
            }
        }
        // The current task was popped by doUpload and so is not in the queue; it is handled here
        // by stopping its transfer when an op id was recorded.
        if (curTask.equals(currentTask)) {
            Integer opId = currentTask.getOp_id();
            if (opId != null) {
                stopTransferTask(opId);
            }
        }
        curTask.setState(7);
        notifyHandlerMessage(curTask);
        startTask();
        return true;
    }

    /**
     * Drops a task from the queue only; it stays in mTaskList and no state change is posted.
     */
    public void removeTaskFromQueue(CollectTaskInfo curTask) {
        JCLog.i(TAG, "removeTaskFromQueue()");
        mTaskQueue.remove(curTask);
    }

    /**
     * Returns the live list itself, so callers see later additions and removals made by this
     * manager.
     */
    public List<CollectTaskInfo> getTaskList() {
        JCLog.i(TAG, "TEST_COLLECT:getTaskList():mTaskList=" + mTaskList);
        return mTaskList;
    }

    /**
     * A null entity is still stored, and tasks added afterwards carry it. The connectivity
     * receiver is registered on the first call only.
     */
    public void init(CollectCodeEntity collectCodeEntity) {
        this.mCollectCodeEntity = collectCodeEntity;
        if (collectCodeEntity == null) {
            JCLog.e(TAG, "init failed!collectCodeEntity is null!");
        }
        //初始化网络监听
        initReceiver();
    }

    /**
     * Builds a task for the file at path and appends it to queue and list without starting it.
     * Returns null for an empty path, when reading or hashing the file throws, when the wait is
     * interrupted, or when an equal task is already listed.
     */
    @SuppressLint("CheckResult")
    public synchronized CollectTaskInfo addTask(String path) {
        JCLog.i(TAG, "TEST_COLLECT:addTask filePath=" + path);
        if (TextUtils.isEmpty(path)) {
            JCLog.i(TAG, "TEST_COLLECT:addTask():filePath is null!");
            return null;
        }
        final File file = new File(path);
        // A fresh single-thread executor computes the metadata and MD5, but future.get below
        // blocks the caller until it is done; the pool is shut down from inside its own task.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Future<CollectTaskInfo> future = pool.submit(() -> {
            // createDate, taken from the clock below, becomes the task's key in both observer maps
            // and in ExecuteHandler.
            CollectTaskInfo collectTaskInfo = new CollectTaskInfo();
            try {
                collectTaskInfo.setCollectCodeEntity(mCollectCodeEntity);
                collectTaskInfo.setName(file.getName());
                collectTaskInfo.setSize(file.length());
                collectTaskInfo.setFileType(FileUtils.getFileType(file.getName()));
                collectTaskInfo.setLocalPath(file.getAbsolutePath());
                collectTaskInfo.setLastModify(file.lastModified());
                collectTaskInfo.setMd5(FileUtils.getFileMd5(file));
                collectTaskInfo.setCreateDate(System.currentTimeMillis());
                // New tasks start in state 3, which the handler reports through onPrepare.
                collectTaskInfo.setState(3);
                JCLog.i(TAG, "TEST_COLLECT:addTask():executor collectTaskInfo=" + collectTaskInfo);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while filling the task becomes a null result rather than an
                // ExecutionException.
                return null;
            } finally {
                pool.shutdown();
                JCLog.i("INSNT", "check finally");
            }
            return collectTaskInfo;
        });
        CollectTaskInfo collectTaskInfo = null;
        try {
            collectTaskInfo = future.get();
            JCLog.i(TAG, "TEST_COLLECT:submit collectTaskInfo=" + collectTaskInfo);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        JCLog.i(TAG, "TEST_COLLECT:collectTaskInfo=" + collectTaskInfo);
        if (collectTaskInfo == null) {
            return collectTaskInfo;
        }
        // Duplicates are found with CollectTaskInfo.equals against the list; a repeat add returns
        // null, not the listed task.
        if (mTaskList.contains(collectTaskInfo)) {
            return null;
        }
        mTaskQueue.add(collectTaskInfo);
        mTaskList.add(collectTaskInfo);

        return collectTaskInfo;
    }

    /**
     * Re-queues a task at the tail and re-adds it to the list when missing; it does not start it,
     * so the caller must call startTask. Returns the same task, or null for null.
     */
    public synchronized CollectTaskInfo restarkTask(CollectTaskInfo task) {
        JCLog.i(TAG, "TEST_COLLECT:restarkTask collectTaskInfo =" + task);
        if (task == null) {
            return null;
        }
        if (!mTaskQueue.contains(task)) {
            mTaskQueue.add(task);
        }
        if (!mTaskList.contains(task)) {
            mTaskList.add(task);
        }
        return task;
    }

    /**
     * The first observer registered for an id wins; later ones for the same id are ignored until
     * unRegisterUIObserver removes it. The id must equal the task's createDate to receive updates.
     */
    public void registerUIObserver(Long id, TaskObserver observer) {
        JCLog.i(TAG,"TEST_COLLECT:registerObserver:id=" + id + " | observer=" + observer);
        if (id == null) {
            return;
        }
        if (mUIObservers.containsKey(id)) {
            return;
        }
        mUIObservers.put(id, observer);
    }

    public void unRegisterUIObserver(Long id) {
        if (id == null) {
            return;
        }
        mUIObservers.remove(id);
    }

    /**
     * Called from ExecuteHandler through getInstance, so lookups run on the main thread.
     */
    private TaskObserver getUIObserver(Long id) {
        if (id == null) {
            return null;
        }
        return mUIObservers.get(id);
    }

    /**
     * Asks the session to stop a transfer by its local id; with no session nothing is stopped. log
     * is called without arguments, so the message text itself acts as the format string.
     */
    private void stopTransferTask(int taskId) {
        log("TEST_COLLECT:stopTransferTask() taskid=" + taskId);
        if (session != null) {
            session.stopTask(taskId);
        }
    }

    //文件已经已经存在盒子则不上传
    @SuppressLint("CheckResult")
    private void doUpload() {
        // Starts the next upload if none is in flight. When currentTask is absent or finished, the
        // queue head becomes current; a running current task is left alone; a current task in
        // neither state is uploaded again with a fresh box request. The guard stays set until the
        // request's onFinish, a connect failure or a network change clears it.
        JCLog.i(TAG, "TEST_COLLECT:doUpload():" + mTaskQueue + " | currentTask=" + currentTask);
        // compareAndSet lets one caller through at a time; startTask calls from callbacks while an
        // upload is being set up return here.
        if (!isUploading.compareAndSet(false, true)) {
            JCLog.i(TAG, "TEST_COLLECT:doUpload():refuse!");
            return;
        }
        JCLog.i(TAG, "TEST_COLLECT:doUpload():go on ");
        if (currentTask == null || TaskConfig.isFinished(currentTask.getState())) {
            JCLog.i(TAG, "TEST_COLLECT:doUpload():currentTask has ended!");
            if (mTaskQueue.isEmpty()) {
                currentTask = null;
                isUploading.set(false);
                return;
            }
            // LinkedList.pop throws on an empty list, which the isEmpty check above rules out.
            currentTask = mTaskQueue.pop();
            if (currentTask == null) {
                isUploading.set(false);
                return;
            }
        } else if (TaskConfig.isRunning(currentTask.getState())) {
            JCLog.i(TAG, "TEST_COLLECT:doUpload():currentTask has not finished!");
            isUploading.set(false);
            return;
        }
        Integer opId = currentTask.getOp_id();
        JCLog.i(TAG, "TEST_COLLECT:doUpload():currentTask=" + currentTask + " | opId = " + opId);
        // A task whose transfer is still running in the session (transfer state 0 or 1) is not
        // started twice.
        if (opId != null && isTaskRunning(opId)) {
            JCLog.i(TAG, "TEST_COLLECT:doUpload():currentTask isTaskRunning!");
            isUploading.set(false);
            return;
        }
        // createDate keys both the transfer observer here and the UI observer in ExecuteHandler,
        // tying a task's transfer callbacks to its UI updates.
        Long id = currentTask.getCreateDate();
        JCLog.i(TAG, "TEST_COLLECT:doUpload():currentTask id=" + id);
        UploadTaskObserver transferTaskObserver = null;
        // A retried task reuses its stored observer, so the ownership check in each callback keeps
        // passing.
        if (!mTaskTransferObservers.containsKey(id)) {
            //每个任务对应一个TaskObserver
            transferTaskObserver = new UploadTaskObserver() {

                // Each callback below first checks that this observer is still the one mapped
                // under id; after clear emptied the map, or another observer replaced it, late
                // callbacks from an old transfer are dropped.
                @Override
                public void onSend(long offset) {
                }

                // Acknowledged bytes become progress in state 0, delivered through onProgress; a
                // task already in a finished state is not moved back.
                @Override
                public void onRemoteRecvAck(long offset) {
                    if (!isTransferTaskObserverExist(id, this)) {
                        JCLog.i(TAG, "onReceived\uff1a\u8fd9\u4e2a\u56de\u8c03\u5e76\u4e0d\u5728\u8bb0\u5f55\u4e2d\uff0c\u53ef\u80fd\u5df2\u88ab\u65b0\u7684\u5bf9\u8c61\u8986\u76d6\uff0c\u4e0d\u518d\u5904\u7406\u5176\u540e\u7eed\u4ee3\u7801");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    currentTask.setState(0);
                    currentTask.setProgress(offset);
                    notifyHandlerMessage(currentTask);
                }

                // A local error marks state 1 with the error message, then startTask moves on.
                @Override
                public void onLocalError(Throwable err) {
                    JCLog.i(TAG, "TEST_COLLECT:UploadTaskObserver onLocalError:" + err);
                    if (!isTransferTaskObserverExist(id, this)) {
                        JCLog.i(TAG, "onLocalError\uff1a\u8fd9\u4e2a\u56de\u8c03\u5e76\u4e0d\u5728\u8bb0\u5f55\u4e2d\uff0c\u53ef\u80fd\u5df2\u88ab\u65b0\u7684\u5bf9\u8c61\u8986\u76d6\uff0c\u4e0d\u518d\u5904\u7406\u5176\u540e\u7eed\u4ee3\u7801");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    currentTask.setState(1);
                    currentTask.setError_msg(err.getMessage());
                    notifyHandlerMessage(currentTask);
                    startTask();
                }

                @Override
                public void onRemoteError(int code, String message) {
                    JCLog.i(TAG, "TEST_COLLECT:UploadTaskObserver onRemoteError:" + code);
                    if (!isTransferTaskObserverExist(id, this)) {
                        JCLog.i(TAG, "onRemoteError\uff1a\u8fd9\u4e2a\u56de\u8c03\u5e76\u4e0d\u5728\u8bb0\u5f55\u4e2d\uff0c\u53ef\u80fd\u5df2\u88ab\u65b0\u7684\u5bf9\u8c61\u8986\u76d6\uff0c\u4e0d\u518d\u5904\u7406\u5176\u540e\u7eed\u4ee3\u7801");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    // Codes listed in isConnectFail mark state 1 without an error code; any other
                    // code marks state 5, delivered through onError, with its code and message.
                    if (isConnectFail(code)) {
                        currentTask.setState(1);
                        notifyHandlerMessage(currentTask);
                        startTask();
                        return;
                    }
                    currentTask.setState(5);
                    currentTask.setError_code(code);
                    currentTask.setError_msg(message);
                    notifyHandlerMessage(currentTask);
                    startTask();
                }

                // Unlike the others, this callback skips the finished-state check and marks state
                // 6. The upload request also invokes it directly when the box reports the file
                // already exists.
                @Override
                public void onFinished(String dest) {
                    JCLog.i(TAG, "TEST_COLLECT:UploadTaskObserver onFinished:" + String.valueOf(currentTask));
                    if (!isTransferTaskObserverExist(id, this)) {
                        JCLog.i(TAG, "onFinished\uff1a\u8fd9\u4e2a\u56de\u8c03\u5e76\u4e0d\u5728\u8bb0\u5f55\u4e2d\uff0c\u53ef\u80fd\u5df2\u88ab\u65b0\u7684\u5bf9\u8c61\u8986\u76d6\uff0c\u4e0d\u518d\u5904\u7406\u5176\u540e\u7eed\u4ee3\u7801");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    currentTask.setState(6);
                    notifyHandlerMessage(currentTask);
                    startTask();
                }

                @Override
                public void onStop() {
                    JCLog.i(TAG, "TEST_COLLECT:UploadTaskObserver onStop");
                    if (!isTransferTaskObserverExist(id, this)) {
                        JCLog.i(TAG, "onStop\uff1a\u8fd9\u4e2a\u56de\u8c03\u5e76\u4e0d\u5728\u8bb0\u5f55\u4e2d\uff0c\u53ef\u80fd\u5df2\u88ab\u65b0\u7684\u5bf9\u8c61\u8986\u76d6\uff0c\u4e0d\u518d\u5904\u7406\u5176\u540e\u7eed\u4ee3\u7801");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    currentTask.setState(1);
                    notifyHandlerMessage(currentTask);
                    startTask();
                }

                // Start marks state 2, which the handler reports through onStart just like state
                // 1.
                @Override
                public void onStart() {
                    JCLog.i(TAG, "TEST_COLLECT:UploadTaskObserver onStart");
                    if (!isTransferTaskObserverExist(id, this)) {
                        JCLog.i(TAG, "onStart\uff1a\u8fd9\u4e2a\u56de\u8c03\u5e76\u4e0d\u5728\u8bb0\u5f55\u4e2d\uff0c\u53ef\u80fd\u5df2\u88ab\u65b0\u7684\u5bf9\u8c61\u8986\u76d6\uff0c\u4e0d\u518d\u5904\u7406\u5176\u540e\u7eed\u4ee3\u7801");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    currentTask.setState(2);
                    notifyHandlerMessage(currentTask);
                }

                @Override
                public void onFinally() {

                }

                // A timeout is treated like a stop: state 1, then the next task.
                @Override
                public void onTimeout() {
                    JCLog.i(TAG, "TEST_COLLECT:UploadTaskObserver onTimeout");
                    if (!isTransferTaskObserverExist(id, this)) {
                        JCLog.i(TAG, "onTimeout\uff1a\u8fd9\u4e2a\u56de\u8c03\u5e76\u4e0d\u5728\u8bb0\u5f55\u4e2d\uff0c\u53ef\u80fd\u5df2\u88ab\u65b0\u7684\u5bf9\u8c61\u8986\u76d6\uff0c\u4e0d\u518d\u5904\u7406\u5176\u540e\u7eed\u4ee3\u7801");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    currentTask.setState(1);
                    notifyHandlerMessage(currentTask);
                    startTask();
                }

                // State -2 is reported through onPreFinish and does not advance the queue.
                @Override
                public void onPreFinish() {
                    if (!isTransferTaskObserverExist(id, this)) {
                        JCLog.i(TAG, "onFinished\uff1a\u8fd9\u4e2a\u56de\u8c03\u5e76\u4e0d\u5728\u8bb0\u5f55\u4e2d\uff0c\u53ef\u80fd\u5df2\u88ab\u65b0\u7684\u5bf9\u8c61\u8986\u76d6\uff0c\u4e0d\u518d\u5904\u7406\u5176\u540e\u7eed\u4ee3\u7801");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    currentTask.setState(-2);
                    notifyHandlerMessage(currentTask);
                }
            };
            // Registered under createDate before the request is sent, so the new transfer's
            // callbacks pass the ownership check.
            registeTransferTaskObserver(id, transferTaskObserver);
        } else {
            transferTaskObserver = (UploadTaskObserver) mTaskTransferObservers.get(id);
        }
        final UploadTaskObserver uploadTaskObserver = transferTaskObserver;

        // Box code, auth and collect code come from the entity the task captured when added, not
        // from the manager's current entity.
        upload(currentTask.getCollectCodeEntity().getBoxCode(), new File(currentTask.getLocalPath()), currentTask.getMd5(), currentTask.getCollectCodeEntity().getAuth(), currentTask.getCollectCodeEntity().getCollectCode(), new ReqObserver() {
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(TAG, "TEST_COLLECT:uploadObserver onSuccess\uff1a" + resp);
                // The reply either reports the file already exists or carries a task id; a reply
                // without a data object changes nothing here.
                JSONObject data = resp.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // exists equal to 1 skips the transfer: the guard is cleared first so the
                // startTask inside onFinished passes the compare-and-set, then the task is marked
                // finished. TransferReqObserver forwards this reply without starting the local
                // task or adding taskid.
                if (1 == data.optInt("exists") && uploadTaskObserver != null) {
                    isUploading.set(false);
                    uploadTaskObserver.onFinished(null);
                    return;
                }
                // TransferReqObserver put the local transfer id into taskid, so op_id holds the id
                // that stopTransferTask and isTaskRunning look up in the session.
                int taskId = data.optInt("taskid");
                if (currentTask == null) {
                    return;
                }
                currentTask.setOp_id(taskId);
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "TEST_COLLECT:uploadObserver onStart");
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                JCLog.e(TAG, "TEST_COLLECT:uploadObserver onFailure()[" + code + "]" + message);
                if (currentTask == null) {
                    return;
                }
                // Connection failures clear the guard before startTask so that call is not
                // refused; other failures mark state 5 and do not start the next task here.
                if (isConnectFail(code)) {
                    currentTask.setState(1);
                    notifyHandlerMessage(currentTask);
                    isUploading.set(false);
                    startTask();
                    return;
                }
                currentTask.setState(5);
                currentTask.setError_code(code);
                currentTask.setError_msg(message);
                notifyHandlerMessage(currentTask);
            }

            // The usual place the guard is released after an upload request.
            @Override
            public void onFinish() {
                JCLog.i(TAG, "TEST_COLLECT:uploadObserver onStart");
                isUploading.set(false);
            }
        }, uploadTaskObserver);
    }

    /**
     * A task missing from the session counts as not running; only transfer states 0 and 1 count as
     * running.
     */
    private boolean isTaskRunning(int magic) {
        IBaseTransferTask task = session.getTransferTask(magic);
        if (task == null) {
            return false;
        }
        int state = task.getState();
        return state == 0 || state == 1;
    }

    /**
     * Wraps a caller's observer for one upload request and ties the box's reply to the local
     * transfer task created with selfMagic.
     */
    private class TransferReqObserver extends ReqObserver {
        private final int selfMagic;
        private final ReqObserver origObserver;

        TransferReqObserver(ReqObserver observer, int selfMagic) {
            this.origObserver = observer;
            this.selfMagic = selfMagic;
        }

        @Override
        public void onStart() {
            JCLog.i("TAG", "TEST_COLLECT:TransferReqObserver:onStart");
            if (origObserver != null) {
                origObserver.onStart();
            }
        }

        /**
         * Copies size and current offset from data into the local task, defaulting to -1 and 0.
         * For an HTTP task whose reply has exists or status equal to 1, the reply is forwarded
         * unchanged and the task not started; otherwise the box's magic becomes the peer id and
         * the local task starts before forwarding.
         */
        @Override
        public void onSuccess(JSONObject resp) {
            JCLog.i("TAG", "TEST_COLLECT:TransferReqObserver:onSuccess:resp=" + resp);
            try {
                // getJSONObject and getInt throw when data or magic is missing, which lands in the
                // catch below.
                JSONObject data = resp.getJSONObject("data");

                IBaseTransferTask transferTask = session.getTransferTask(selfMagic);
                // If the session no longer holds the local task, the reply is dropped and the
                // wrapped observer is never called.
                if (transferTask == null) {
                    return;
                }
                transferTask.setSize(data.optLong("size", -1L));
                transferTask.setOffset(data.optLong("current", 0L));

                if (transferTask instanceof HttpUploadTask) {
                    if (data.optInt("exists", 0) == 1 || data.optInt("status", 0) == 1) {
                        if (origObserver != null) {
                            origObserver.onSuccess(resp);
                        }
                        return;
                    }
                }

                transferTask.setPeerMagic(data.getInt("magic"));
                transferTask.start();

                data.remove("magic");
                data.put("taskid", selfMagic);// 替换为自己的taskid
                if (origObserver != null) {
                    origObserver.onSuccess(resp);
                }
            } catch (JSONException e) {
                // A malformed reply is reported as failure 703, which isConnectFail counts as a
                // connection failure, so doUpload's observer marks state 1 and calls startTask.
                e.printStackTrace();

                if (origObserver != null) {
                    origObserver.onFailure(703, "", AliceConstants.emptyJson);
                }
            }
        }

        @Override
        public void onFailure(int errcode, String message, JSONObject emptyJson) {
            JCLog.i("TAG", "TEST_COLLECT:TransferReqObserver:onFailure");
            if (origObserver != null) {
                origObserver.onFailure(errcode, message, emptyJson);
            }
        }

        @Override
        public void onFinish() {
            JCLog.i("TAG", "TEST_COLLECT:TransferReqObserver:onFinish");
            if (origObserver != null) {
                origObserver.onFinish();
            }
        }
    }

    /**
     * Makes sure the session is connected for collectCode, reconnecting when needed, then hands
     * off to createUpload.
     */
    private void upload(final String boxCode, final File file, final String md5, String auth, final String collectCode, final ReqObserver reqObserver, final UploadTaskObserver taskObserver) {
        JCLog.i(TAG, "TEST_COLLECT:upload file=" + file + " | md5 = " + md5);
        if (!isConnected(collectCode)) {
            conn(boxCode, collectCode, auth, new ConnectCallBack() {
                @Override
                public void onStart() {
                    JCLog.i(TAG, "TEST_COLLECT:upload conn onStart()");
                }

                @Override
                public void onSucceed(JSONObject resObj) {
                    JCLog.i(TAG, "TEST_COLLECT:upload conn onSucceed():" + resObj);
                    createUpload(file, md5, auth, collectCode, reqObserver, taskObserver);
                }

                @Override
                public void onFailed(int code, String errorMsg, JSONObject resObj) {
                    JCLog.i(TAG, "TEST_COLLECT:upload conn onFailed():[" + code + "]" + errorMsg);
                    // The guard is cleared first. Connection-type failures mark the current task
                    // state 1 and call startTask; other codes go through the task observer's
                    // onRemoteError, which marks state 5 and also calls startTask.
                    isUploading.set(false);
                    if (isConnectFail(code)) {
                        if (currentTask != null) {
                            currentTask.setState(1);
                            notifyHandlerMessage(currentTask);
                        }
                        startTask();
                        return;
                    }
                    if (taskObserver != null) {
                        taskObserver.onRemoteError(code, errorMsg);
                    }
                }

                @Override
                public void onFinished() {
                    JCLog.i(TAG, "TEST_COLLECT:upload conn onFinished()");
                }
            });
        } else {
            createUpload(file, md5, auth, collectCode, reqObserver, taskObserver);
        }
    }

    /**
     * Creates a local upload task in the session, tags it, adds headers when it is an HTTP task,
     * and sends collectCode/upload with name, size, MD5 and the local id as magic. Without a
     * session nothing is sent.
     */
    private void createUpload(File file, String md5, String auth, String code, ReqObserver reqObserver, UploadTaskObserver taskObserver) {
        JCLog.i(TAG, "TEST_COLLECT: createUpload");
        if (session == null) {
            JCLog.i(TAG, "TEST_COLLECT: createUpload session is null!");
            return;
        }
        // newUploadTask returns the local id that getTransferTask resolves later; sending it as
        // magic lets TransferReqObserver match the reply.
        int magic = session.newUploadTask(taskObserver, file, 9);
        IBaseTransferTask task = session.getTransferTask(magic);
        if (task != null) {
            task.setExtraInfo(new TaskExtraInfo("collectcode/upload"));
        }
        // HTTP tasks get the collect code and the still-encoded auth as headers, while the request
        // parameter below carries the rebuilt Basic credential.
        if (task instanceof HttpUploadTask) {
            HttpUploadTask httpUploadTask = (HttpUploadTask) task;
            httpUploadTask.setHeader("collectCode", code);
            httpUploadTask.setHeader("auth", auth);
        }
        JCLog.i(TAG, "TEST_COLLECT: createUpload path = " + file.getAbsolutePath() + " | md5=" + md5 + " | magic=" + magic + " | code=" + code);
        String password;
        // Unlike conn, an empty auth is not special-cased: getEncodePassword returns an empty
        // string and the parameter becomes the Basic prefix alone.
        String decodePassword = Base64Coder.decodeString(auth);
        password = "Basic " + getEncodePassword(decodePassword);
        //当前收藏码已连接
        req("collectCode", "upload", new TransferReqObserver(reqObserver, magic))
                .parameter("code", code)
                .parameter("auth", password)
                .parameter("name", file.getName())
                .parameter("size", file.length())
                .parameter("md5", md5)
                .parameter("magic", magic).noPending().fire(session);
    }

    /**
     * Builds token, "|", current box code, ":", password, then Base64. For token t1, box b1 and
     * password p1 the encoded text is t1|b1:p1. An empty password yields an empty string instead.
     */
    public String getEncodePassword(String password) {
        JCLog.i(TAG, "getEncodePassword()");
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        String token = JCDbManager.getInstance().getJCToken();
        String credentials = token + "|" + JCBoxManager.getInstance().findCurrConnBoxCode() + ":" + password;
        return Base64Coder.encodeString(credentials);
    }

    /**
     * Builds the Basic credential only when auth is non-empty, otherwise connects with an empty
     * password.
     */
    private void conn(String boxCode, String code, String auth, final ConnectCallBack connCallBack) {
        String password = "";
        if (!TextUtils.isEmpty(auth)) {
            String decodePassword = Base64Coder.decodeString(auth);
            password = "Basic " + getEncodePassword(decodePassword);
        }
        CollectCode collectCode = new CollectCode(code, boxCode, password);
        conn(collectCode, connCallBack);
    }

    /**
     * Connected means a session exists, it is bound to the same collect code, and its state value
     * is 2.
     */
    private boolean isConnected(String code) {
        if (session == null) {
            return false;
        }
        CollectCode conn = session.getCollectCode();
        return conn != null && TextUtils.equals(conn.getCode(), code)
                && 2 == session.getState();
    }

    /**
     * Always builds a new session after closing the old one, so isTaskRunning and stopTransferTask
     * afterwards consult only the new session.
     */
    private void conn(CollectCode collectCode, ConnectCallBack connCallBack) {
        if (session != null) {
            session.close();
        }
        AliceSession.Options options = new AliceSession.Options(collectCode, null);
        session = new AliceSession(options);
        session.setName("collect");
        session.connect(connCallBack, 3, AliceManager.OPEN_TIME_OUT);
    }

    /**
     * Codes 700 through 705 and 2 count as connection failures; callers respond with state 1 and a
     * retry instead of recording an error.
     */
    private boolean isConnectFail(int code) {
        switch (code) {
            case 700:
            case 701:
            case 702:
            case 703:
            case 704:
            case 705:
            case 2:
                return true;
        }
        return false;
    }

    /**
     * Posts the task in a Bundle under NOTIFY_DATA_KEY to the main-looper handler, so UI observers
     * run on the main thread whichever thread changed the state.
     */
    private void notifyHandlerMessage(CollectTaskInfo task) {
        Bundle bundle = new Bundle();

        bundle.putSerializable(NOTIFY_DATA_KEY, task);
        Message message = handler.obtainMessage();
        message.obj = bundle;
        handler.sendMessage(message);
    }

    private void log(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    /**
     * Bound to the main looper in its constructor; static, so it holds no manager reference and
     * reaches it through getInstance.
     */
    @SuppressLint("HandlerLeak")
    private static class ExecuteHandler extends Handler {

        private ExecuteHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = (Bundle) msg.obj;
            if (bundle == null) {
                JCLog.e(TAG, "TEST_COLLECT:ExecuteHandler bundle is null!");
                return;
            }
            CollectTaskInfo bean = (CollectTaskInfo) bundle.getSerializable(JCCollectManager.NOTIFY_DATA_KEY);
            // Tasks without a createDate cannot be matched to a UI observer and are dropped.
            if (bean == null || bean.getCreateDate() == null) {
                JCLog.e(TAG, "TEST_COLLECT:ExecuteHandler bean is null or it's md5 is null!");
                return;
            }
            final Long id = bean.getCreateDate();
            TaskObserver observer = JCCollectManager.getInstance().getUIObserver(id);
            if (observer == null) {
                JCLog.e(TAG, "TEST_COLLECT:ExecuteHandler observer is null!");
                return;
            }
            // States 1 and 2 both go to onStart; a state with no case below reaches no callback.
            switch (bean.getState()) {
                case 0:
                    observer.onProgress(bundle);
                    break;
                case 3:
                    JCLog.i(TAG, "TEST_COLLECT:handleMessage STATE_WAITING");
                    observer.onPrepare(bundle);
                    break;
                case 2:
                case 1:
                    JCLog.i(TAG, "TEST_COLLECT:handleMessage STATE_START");
                    observer.onStart(bundle);
                    break;
                case 6:
                    JCLog.i(TAG, "TEST_COLLECT:handleMessage STATE_FINISHED");
                    observer.onFinish(bundle);
                    break;
                case -2:
                    JCLog.i(TAG, "TEST_COLLECT:handleMessage STATE_PRE_FINISHED");
                    observer.onPreFinish(bundle);
                    break;
                case 4:
                    JCLog.i(TAG, "TEST_COLLECT:handleMessage STATE_PAUSED");
                    observer.onStop(bundle);
                    break;
                case 7:
                    JCLog.i(TAG, "TEST_COLLECT:handleMessage STATE_DELETE");
                    observer.onDelete(bundle);
                    break;
                case 5:
                    JCLog.i(TAG, "TEST_COLLECT:handleMessage STATE_ERROR");
                    observer.onError(bundle);
                    break;
            }
        }
    }

    /**
     * 注册网络广播接收器
     */
    @SuppressLint("CheckResult")
    private void initReceiver() {
        // Reacts to connectivity changes only after the app reports itself initialized. On a
        // connected, available network the queue resumes if transport is allowed; on any other
        // state the session is closed and a running current task is marked state 1.
        if (mJCNetBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mJCNetBroadcastReceiver = new JCNetBroadcastReceiver((info) -> {
                if (!MyApplication.getInstance().isAppInit()) {
                    JCLog.i(TAG, "\u76d2\u5b50\u8fde\u63a5\uff1a\u63a5\u6536\u5230\u7f51\u7edc\u53d8\u5316\u5e7f\u64ad\uff0c\u4f46App\u5c1a\u672a\u521d\u59cb\u5316\u5b8c\u6210\uff0c\u6682\u65f6\u4e0d\u5bf9\u5176\u4f5c\u51fa\u54cd\u5e94");
                    return;
                }
                JCLog.i(TAG, "\u76d2\u5b50\u8fde\u63a5\uff1a\u63a5\u6536\u5230\u7f51\u7edc\u53d8\u5316\u5e7f\u64ad\uff0cApp\u521d\u59cb\u5316\u5b8c\u6210\u3002info=" + info);
                if (info != null) {
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        JCLog.i(TAG, "\u76d2\u5b50\u8fde\u63a5\uff1a" + info.getType() + "\u8fde\u63a5");
                        // The guard is cleared on every handled broadcast, so the next startTask
                        // can pass even if an earlier request never reported onFinish.
                        isUploading.set(false);
                        if (!MyApplication.getInstance().checkCannotTransport()) {
                            JCLog.i(TAG, "\u76d2\u5b50\u8fde\u63a5 \u5f53\u524d\u8bbe\u7f6e\u5141\u8bb8\u4f20\u8f93");
                            startTask();
                        }
                    } else {
                        JCLog.i(TAG, "\u76d2\u5b50\u8fde\u63a5\uff1a" + info.getType() + "\u65ad\u5f00");
                        isUploading.set(false);
                        if (session != null) {
                            session.close();
                        }
                        if (currentTask != null && TaskConfig.isRunning(currentTask.getState())) {
                            currentTask.setState(1);
                            notifyHandlerMessage(currentTask);
                        }
                    }
                }
            });
            MyApplication.getInstance().registerReceiver(mJCNetBroadcastReceiver, intentFilter);//注册广播
            JCLog.i(TAG, "\u76d2\u5b50\u8fde\u63a5 \u6ce8\u518c\u7f51\u7edc\u76d1\u542c");
        }
    }

    /**
     * A null id is ignored; otherwise any observer already mapped under id is replaced.
     */
    private void registeTransferTaskObserver(Long id, TransferTaskObserver transferTaskObserver) {
        JCLog.e(TAG, "registeTransferTaskObserver");
        if (id == null) {
            JCLog.e(TAG, "registeTransferTaskObserver id is null!");
            return;
        }
        mTaskTransferObservers.put(id, transferTaskObserver);
    }

    private void unRegisteTransferTaskObserver(CollectTaskInfo task) {
        JCLog.e(TAG, "unRegisteTransferTaskObserver");
        if (task == null) {
            JCLog.e(TAG, "unRegisteTransferTaskObserver id is null!");
            return;
        }
        mTaskTransferObservers.remove(task);
    }

    /**
     * Compares by identity, so only the exact observer instance currently mapped counts as
     * registered.
     */
    private boolean isTransferTaskObserverExist(Long id, TransferTaskObserver transferTaskObserver) {
        if (id == null) {
            JCLog.e(TAG, "isTransferTaskObserverExist id is null!");
            return false;
        }
        TransferTaskObserver task = mTaskTransferObservers.get(id);
        return task != null && task == transferTaskObserver;
    }

    /**
     * Shared request builder: module, op, observer and the REQ_TIME_OUT timeout are set here;
     * callers add parameters and fire it on a session.
     */
    static ReqBuilder req(String module, String op, ReqObserver observer) {
        return new ReqBuilder().module(module).op(op).observer(observer).timeout(AliceManager.REQ_TIME_OUT);
    }
}
