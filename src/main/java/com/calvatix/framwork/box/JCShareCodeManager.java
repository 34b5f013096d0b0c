/*
 * Downloads the files behind a share code from a remote box session into a per-creator folder,
 * working through a queue one task at a time. createTaskListForDoTask builds and saves the tasks
 * and fills mTaskQueue, and startDownload or the network receiver then calls doDownload.
 * doDownload holds the isDownloading flag, takes the next task as currentTask, skips files whose
 * final or temp copy already matches the expected MD5, connects if needed and creates a session
 * download task. A DownloadTaskObserver per task id turns transfer events into state numbers on
 * currentTask and calls startTask to move on. Each state change is posted to a main-thread
 * handler, which calls the TaskObserver registered for that task id.
 */
package com.calvatix.framwork.box;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.bean.ShareFileEntity;
import com.calvatix.framwork.box.callback.ConnectCallBack;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.db.greendao.table.ShareTaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskConfig;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.FileUtils;
import com.calvatix.sharebox.service.AliceConstants;
import com.calvatix.sharebox.service.AliceSession;
import com.calvatix.sharebox.service.ReqBuilder;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.ShareCode;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.service.session.JsonUtils;
import com.calvatix.sharebox.service.session.TaskExtraInfo;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.service.session.base.IBaseTransferTask;
import com.calvatix.sharebox.service.session.base.TransferTaskObserver;
import com.calvatix.sharebox.service.session.impl2.HttpUploadTask;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享码文件下载管理类
 */
public class JCShareCodeManager {

    /**
     * Also used by the static ExecuteHandler, which has no instance of its own.
     */
    private static final String TAG = "JCShareCodeManager";
    /**
     * Created lazily by getInstance; the first creation also registers the network receiver.
     */
    private static JCShareCodeManager mInstancce;
    /**
     * Bundle key that notifyHandlerMessage writes the task under and ExecuteHandler reads it back
     * from.
     */
    public static final String NOTIFY_DATA_KEY = "data";
    /**
     * Bound to the main looper, so every state notification reaches the TaskObserver on the main
     * thread, whatever thread raised it.
     */
    private ExecuteHandler handler = new ExecuteHandler();
    /**
     * Replaced by each conn call; isConnected compares its share code and state with the current
     * download.
     */
    private AliceSession session;//盒子连接session
    /**
     * UI listeners keyed by the task's database id; ExecuteHandler looks them up through
     * getInstance().getObserver.
     */
    private static Map<Long, TaskObserver> mObservers = new ConcurrentHashMap<>();//观察者
    /**
     * Pending tasks in the order createTaskListForDoTask sorted them; doDownload takes them from
     * the head.
     */
    private LinkedList<ShareTaskInfoTable> mTaskQueue = new LinkedList<>();//下载任务队列
    /**
     * Tasks whose final file was already complete when the list was built; they never enter the
     * queue.
     */
    private List<ShareTaskInfoTable> finishedList = new ArrayList<>();//下载任务完成列表
    /**
     * The one task being downloaded. Every DownloadTaskObserver callback updates this field rather
     * than the task it was created for, so a callback has to run before currentTask moves on.
     */
    private ShareTaskInfoTable currentTask = null;
    /**
     * Transfer observers keyed by database id. isTransferTaskObserverExist compares against this
     * map by identity so callbacks from a replaced or cleared observer are ignored.
     */
    private static Map<Long, TransferTaskObserver> mTaskObservers = new ConcurrentHashMap<>();//传输观察者
    /**
     * Entry guard for doDownload. Each exit path of doDownload sets it back to false, and so do
     * the download callbacks once an op id arrives or the request fails. While it stays true,
     * further startTask calls return at once.
     */
    private AtomicBoolean isDownloading = new AtomicBoolean(false);
    /**
     * Set by startDownload and read by doDownload when it calls download, and by isConnected.
     */
    private String shareCode;//当前下载分享码
    private String boxCode;//当前下载分享码对应标识码
    private File shareDir;//分享码分享到哪个文件夹
    /**
     * Created and registered once, in the constructor.
     */
    private JCNetBroadcastReceiver mJCNetBroadcastReceiver = null;


    /**
     * Double-checked locking, so concurrent first calls create a single instance and register a
     * single receiver.
     */
    public static JCShareCodeManager getInstance() {
        if (mInstancce == null) {
            synchronized (JCShareCodeManager.class) {
                if (mInstancce == null) {
                    mInstancce = new JCShareCodeManager();
                }
            }
        }
        return mInstancce;
    }

    /**
     * Registering here ties the network listener to the first getInstance call.
     */
    private JCShareCodeManager() {
        initReceiver();
    }

    /**
     * 监听网络状态变化
     */
    @SuppressLint("CheckResult")
    private void initReceiver() {
        // Guards against registering the receiver twice.
        if (mJCNetBroadcastReceiver == null) {
            //实例化过滤器并设置要过滤的广播
            IntentFilter intentFilter = new IntentFilter();
            // 添加action
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Ignores broadcasts until the app reports it is initialised. A connected and
            // available network clears the guard and restarts the queue. Any other state closes
            // the session and moves a running task to state 1.
            mJCNetBroadcastReceiver = new JCNetBroadcastReceiver(info -> {
                if (!MyApplication.getInstance().isAppInit()) {
                    JCLog.i(TAG, "盒子连接：接收到网络变化广播，但App尚未初始化完成，暂时不对其作出响应");
                    return;
                }
                JCLog.i(TAG, "盒子连接：接收到网络变化广播，App初始化完成。" + "info=" + info);
                if (info != null) {
                    if (NetworkInfo.State.CONNECTED == info
                            .getState() && info.isAvailable()) {
                        JCLog.i(TAG, "盒子连接：" + info.getType() + "连接");
                        // A transfer cut off by the network can leave the flag true. Without this
                        // reset, the compareAndSet in doDownload would refuse to start again.
                        isDownloading.set(false);
                        // The queue restarts only when checkCannotTransport returns false;
                        // otherwise the tasks wait for a later broadcast.
                        if (!MyApplication.getInstance().checkCannotTransport()) {
                            JCLog.i(TAG, "盒子连接 当前设置允许传输");
                            startTask();
                        }
                    } else {
                        JCLog.i(TAG, "盒子连接：" + info.getType() + "断开");
                        isDownloading.set(false);
                        // Closing the session makes the next download reconnect instead of reusing
                        // a dead link.
                        if (null != session) {
                            session.close();
                        }
                        // Only a task the TaskConfig check reports as running is moved to state 1,
                        // which ExecuteHandler delivers through onStart.
                        if (currentTask != null && TaskConfig.isRunning(currentTask.getState())) {
                            currentTask.setState(1);
                            notifyHandlerMessage(currentTask);
                        }
                    }
                }
            });
            // Registered on the application object, so it does not depend on any activity's
            // lifetime.
            MyApplication.getInstance().registerReceiver(mJCNetBroadcastReceiver, intentFilter);
            JCLog.i(TAG, "盒子连接 注册网络监听");
        }
    }

    /**
     * 初始化分享码分享下载的文件夹
     *
     * @param name 分享码拥有者
     */
    public void ifNullInitShareDir(String name) {
        // The folder is rebuilt only when it is unset or deleted. A later call with another
        // creator name keeps the existing folder until clear sets shareDir to null.
        if (shareDir == null || !shareDir.exists()) {
            File sharePacket = new File(JCDirectoryUtil.getShareDir());
            // Makes the creator name usable as a folder name: "*" becomes "x" and "/" or "\"
            // becomes "_". For example, "a/b*c" gives "a/bxc" and then "a_bxc".
            String filename = name.replaceAll("\\*", "x").replaceAll("[/\\\\]", "_");//替换掉某些非法字符
            // The folder name comes from the share_dir_name format string, filled with the cleaned
            // name, inside JCDirectoryUtil's share root.
            shareDir = new File(sharePacket, String.format(MyApplication.getInstance().getResources().getString(R.string.share_dir_name), filename));
            if (!shareDir.exists()) {
                // mkdirs also creates any missing parent folders.
                shareDir.mkdirs();
            }
        }
    }

    /**
     * 断开session，等于断开盒子链接
     */
    public void closeSession() {
        // Closes the link but keeps the session object; isConnected then decides from the
        // session's state whether to reconnect.
        JCLog.i(TAG, "盒子连接 closeSession()");
        if (null == session) {
            return;
        }
        session.close();
    }

    /**
     * 盒子清理
     */
    public void clear() {
        // Resets all download state for a new share. The queue is emptied before the transfer is
        // stopped, so a stop callback that calls startTask finds no waiting task.
        JCLog.i(TAG, "TEST_SHARE:clear() currentTask=" + currentTask);
        if (mTaskQueue != null) {
            mTaskQueue.clear();
        }
        if (currentTask != null) {
            Integer taskId = currentTask.getOp_id();
            JCLog.i(TAG, "TEST_SHARE:clear() taskId=" + taskId);
            if (taskId != null) {
                // A task without an op id was never created in the session, so there is nothing to
                // stop.
                stopTransferTask(taskId);
            }
            currentTask = null;
        }
        // A null folder makes the next ifNullInitShareDir build a new one from the next creator's
        // name.
        shareDir = null;
        if (finishedList != null) {
            finishedList.clear();
        }
        // Clears UI listeners and transfer observers alike. Late callbacks from the old transfer
        // then fail isTransferTaskObserverExist and do nothing.
        if (mObservers != null) {
            mObservers.clear();
        }
        if (mTaskObservers != null) {
            mTaskObservers.clear();
        }
        // With the codes cleared, isConnected returns false until startDownload sets them again.
        boxCode = null;
        shareCode = null;
        if (null != session) {
            session.close();//断开session，等于断开盒子链接
        }
    }

    /**
     * 连接盒子
     *
     * @param shareCode   分享码
     * @param connectCallBack 连接成功或失败回调
     */
    private void conn(ShareCode shareCode, ConnectCallBack connectCallBack) {
        // Closes any previous session first, so a single session is open at a time. It then
        // connects a fresh session with the share code, a count of 3 and AliceManager's open
        // timeout.
        if (session != null) {
            session.close();//断开session，等于断开盒子链接
        }
        session = new AliceSession(new AliceSession.Options(shareCode, null));
        session.setName("share");
        session.connect(connectCallBack, 3, AliceManager.OPEN_TIME_OUT);
    }

    /**
     * ShareCode takes the share code first and the box code second, the reverse of this method's
     * parameter order.
     */
    private void conn(String boxCode, String shareCode, ConnectCallBack connectCallBack) {
        conn(new ShareCode(shareCode, boxCode), connectCallBack);
    }

    /**
     * 连接盒子是否失败
     *
     * @param op 错误码
     * @return true: 连接失败， false :其他
     */
    private boolean isConnectFail(int op) {
        // Returns true for code 2 and for 700 through 705. Callers treat these as a lost
        // connection: the task goes to state 1 and the queue moves on, instead of state 5. For
        // example, 703 gives true and 706 gives false.
        switch (op) {
            case 2:
            case 700:
            case 701:
            case 702:
            case 703:
            case 704:
            case 705:
                return true;

        }
        return false;
    }

    /**
     * Builds a request with the given module, op and observer, using the shared request timeout.
     */
    static ReqBuilder req(String module, String op, ReqObserver observer) {
        return new ReqBuilder()
                .module(module)
                .op(op)
                .observer(observer)
                .timeout(AliceManager.REQ_TIME_OUT);
    }

    /**
     * Wraps a caller's ReqObserver for a transfer request. Failure, start and finish are passed
     * straight through. On success, the session's local task named by selfMagic is updated from
     * the response before the caller is told.
     */
    private class TransferReqObserver extends ReqObserver {
        private final ReqObserver origObserver;
        private final int selfMagic;

        TransferReqObserver(ReqObserver origObserver, int selfMagic) {
            this.origObserver = origObserver;
            this.selfMagic = selfMagic;
        }

        @Override
        public void onFailure(int code, String errMsg, JSONObject payload) {
            JCLog.i("TAG", "TEST_SHARE:TransferReqObserver:onFailure");
            if (origObserver != null) {
                origObserver.onFailure(code, errMsg, payload);
            }
        }

        @Override
        public void onFinish() {
            JCLog.i("TAG", "TEST_SHARE:TransferReqObserver:onFinish");
            if (origObserver != null) {
                origObserver.onFinish();
            }
        }

        @Override
        public void onStart() {
            JCLog.i("TAG", "TEST_SHARE:TransferReqObserver:onStart");
            if (origObserver != null) {
                origObserver.onStart();
            }
        }

        @Override
        public void onSuccess(JSONObject rsp) {
            JCLog.i("TAG", "TEST_SHARE:TransferReqObserver:onSuccess:resp=" + rsp);
            try {
                // A missing "size" leaves the task at -1 and a missing "current" at offset 0.
                final JSONObject payload = rsp.getJSONObject("data");
                IBaseTransferTask task = session.getTransferTask(selfMagic);
                task.setSize(payload.optLong("size", -1));
                task.setOffset(payload.optLong("current", 0));
                if (task instanceof HttpUploadTask) {
                    // For an upload, either flag equal to 1 means the peer already has the file.
                    // The response is then forwarded unchanged and no data transfer starts.
                    boolean exists = payload.optInt("exists", 0) == 1
                            || payload.optInt("status", 0) == 1;
                    if (exists) {
                        if (origObserver != null) {
                            origObserver.onSuccess(rsp);
                        }
                        return;
                    }
                }
                // getInt throws when "magic" is absent, which ends in the catch block below.
                final int peerMagic = payload.getInt("magic");
                task.setPeerMagic(peerMagic);
                //开始数据传输
                task.start();

                // Rewrites the payload in place, so the caller receives the local task id under
                // "taskid" instead of the peer's magic.
                payload.remove("magic");
                payload.put("taskid", selfMagic);
                if (origObserver != null) {
                    origObserver.onSuccess(rsp);
                }
            } catch (JSONException e) {
                // Parse errors are reported as code 703, which isConnectFail counts as a
                // connection failure.
                e.printStackTrace();
                if (origObserver != null) {
                    origObserver.onFailure(703, "",
                            AliceConstants.emptyJson);
                }
            }
        }
    }

    /**
     * 下载，未连接时先连接盒子
     */
    private void download(ShareCode shareCode, String remotePath, File localFile, String fileMD5, ReqObserver req, DownloadTaskObserver downloadTaskObserver) {
        // Creates the download right away when connected to this share code. Otherwise it connects
        // first and creates the download from the connect callback.
        JCLog.i(TAG, "download");
        if (!isConnected()) {
            conn(shareCode, new ConnectCallBack() {
                @Override
                public void onFinished() {
                    JCLog.i(TAG, "download conn onFinished()");
                }

                @Override
                public void onStart() {
                    JCLog.i(TAG, "download conn onStart()");

                }

                @Override
                public void onSucceed(JSONObject resObj) {
                    JCLog.i(TAG, "download conn onSucceed():" + resObj);
                    // Runs only after the new session reports success, so createDownload finds a
                    // session to add the task to.
                    createDownload(shareCode, remotePath, localFile, fileMD5, req, downloadTaskObserver);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg, JSONObject resObj) {
                    JCLog.i(TAG, "download conn onFailed():[" + errorCode + "]" + errorMsg);
                    // Released before startTask so the doDownload it leads to can enter.
                    isDownloading.set(false);
                    // Connection-type codes requeue nothing. They mark the current task as state 1
                    // and try the next start. Any other code goes to the observer's onRemoteError,
                    // which sets state 5.
                    if (isConnectFail(errorCode)) {//连接失败
                        if (currentTask != null) {
                            currentTask.setState(1);
                            notifyHandlerMessage(currentTask);
                        }
                        //开始下个任务
                        startTask();
                        return;
                    }
                    if (downloadTaskObserver != null) {
                        downloadTaskObserver.onRemoteError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            createDownload(shareCode, remotePath, localFile, fileMD5, req, downloadTaskObserver);
        }
    }

    /**
     * Same argument-order swap as the matching conn overload.
     */
    private void download(String boxCode, String shareCode, String remotePath, File localFile, String fileMD5, ReqObserver req, DownloadTaskObserver downloadTaskObserver) {
        download(new ShareCode(shareCode, boxCode), remotePath, localFile, fileMD5, req, downloadTaskObserver);
    }

    /**
     * 注册传输任务
     */
    private void registerTransferTaskObserver(Long taskId, TransferTaskObserver observer) {
        // A null id is ignored. put replaces any earlier observer for the id, which makes the
        // earlier one's callbacks stale.
        JCLog.e(TAG, "registerTransferTaskObserver");
        if (null == taskId) {
            JCLog.e(TAG, "registerTransferTaskObserver id is null!");
            return;
        }
        mTaskObservers.put(taskId, observer);
    }

    /**
     * 反注册传输任务
     */
    private void unRegisterTransferTaskObserver(ShareFileEntity shareFileEntity) {
        JCLog.e(TAG, "unRegisterTransferTaskObserver");
        if (null == shareFileEntity) {
            JCLog.e(TAG, "unRegisterTransferTaskObserver id is null!");
            return;
        }
        mTaskObservers.remove(shareFileEntity);
    }

    /**
     * 判断传输观察者是否仍是该id当前记录的观察者
     */
    private boolean isTransferTaskObserverExist(Long id, TransferTaskObserver taskObserver) {
        // Compares by identity. For example, if task 5 first had observer A and then B was
        // registered, callbacks from A return false here and are dropped.
        if (null == id) {
            JCLog.e(TAG, "isTransferTaskObserverExist id is null!");
            return false;
        }
        TransferTaskObserver observer = mTaskObservers.get(id);
        if (observer == null || (observer != taskObserver)) {
            return false;//observer已被移除或者覆盖
        }

        return true;
    }

    /**
     * 回调到主线程通知
     *
     * @param bean
     */
    private void notifyHandlerMessage(ShareTaskInfoTable bean) {
        // Callable from any thread. The task travels in a Bundle under NOTIFY_DATA_KEY and is
        // dispatched on the main thread by ExecuteHandler.
        Bundle bundle = new Bundle();
        bundle.putSerializable(NOTIFY_DATA_KEY, bean);
        Message msg = handler.obtainMessage();
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    /**
     * 分享码下载监听器
     *
     * @param id
     * @param observer
     */
    public void registerObserver(Long id, TaskObserver observer) {
        // Keeps the first observer for an id. A later registration for the same id is ignored
        // until unRegisterObserver removes the old one. A null id is ignored.
        JCLog.i(TAG, "TEST_SHARE:registerObserver:id=" + id + " | observer=" + observer);
        if (id == null) {
            return;
        }
        if (!mObservers.containsKey(id)) {
            mObservers.put(id, observer);
        }
    }

    /**
     * 反注册下载监听器
     *
     * @param id
     */
    public void unRegisterObserver(Long id) {
        if (id == null) {
            return;
        }
        mObservers.remove(id);
    }

    /**
     * Returns null for a null or unknown id; ExecuteHandler then drops the message.
     */
    public TaskObserver getObserver(Long id) {
        if (id == null) {
            return null;
        }
        return mObservers.get(id);
    }

    /********************************分享码文件下载开始**********************************/

    /**
     * 获取分享文件存储目录
     */
    public File getShareDir() {
        // Null before ifNullInitShareDir has run and again after clear.
        return shareDir;
    }

    /**
     * 下载文件
     *
     * @param boxCode     盒子号
     * @param shareCode   分享码
     * @param creatorName 分享人名字
     */
    public void startDownload(BaseActivity activity, String boxCode, String shareCode, String creatorName) {
        // The codes are stored before doDownload because the download step and isConnected read
        // these fields, not parameters.
        this.boxCode = boxCode;
        this.shareCode = shareCode;
        ifNullInitShareDir(creatorName);
        doDownload();
    }

    /**
     * 停止当前任务
     */
    public void stopCurrentTask() {
        // Only a task that already got an op id from the session can be stopped. Before that, this
        // does nothing.
        if (currentTask != null) {
            Integer taskId = currentTask.getOp_id();
            if (taskId != null) {
                stopTransferTask(taskId);
            }
        }
    }

    /**
     * 创建任务，任务还没执行
     */
    public synchronized List<ShareTaskInfoTable> createTaskList(ShareCodeDetailsEntity shareDetailEntity, List<ShareFileEntity> list) {
        // Builds preview tasks in state -1 without saving or queueing them, while still emptying
        // the queue and finished list. Collections.sort works on the caller's list itself, since
        // newList is the same reference.
        JCLog.i(TAG, "TASK_SHARE:createTaskList=" + list.size());
        ifNullInitShareDir(shareDetailEntity.getCreatorName());
        if (finishedList == null) {
            finishedList = new ArrayList<>();
        } else {
            finishedList.clear();
        }
        if (mTaskQueue != null) {
            mTaskQueue.clear();
        }
        List<ShareTaskInfoTable> taskList = new ArrayList<>();
        List<ShareFileEntity> newList = list;
        Collections.sort(newList);
        for (ShareFileEntity shareFileEntity : newList) {
            ShareTaskInfoTable item = new ShareTaskInfoTable();
            item.setBoxCode(shareDetailEntity.getBoxCode());
            item.setShareCode(shareDetailEntity.getShareCode());
            item.setState(-1);
            item.setShareInfo(shareFileEntity);
            taskList.add(item);
        }
        return taskList;
    }

    /**
     * 创建任务，任务马上执行
     */
    public synchronized List<ShareTaskInfoTable> createTaskListForDoTask(ShareCodeDetailsEntity shareDetailEntity, List<ShareFileEntity> list) {
        // Builds, saves and queues the tasks to run. It returns the queued tasks in sorted order,
        // followed by the ones found complete on disk.
        JCLog.i(TAG, "TASK_SHARE:createTaskListForDoTask=" + list.size());
        ifNullInitShareDir(shareDetailEntity.getCreatorName());
        String shareCode = shareDetailEntity.getShareCode();
        String boxCode = shareDetailEntity.getBoxCode();
        // Clears a flag a previous run may have left set, so the next doDownload can enter.
        isDownloading.set(false);
        if (mTaskQueue == null) {
            mTaskQueue = new LinkedList<>();
        } else {
            mTaskQueue.clear();
        }
        if (finishedList == null) {
            finishedList = new ArrayList<>();
        } else {
            finishedList.clear();
        }
        List<ShareTaskInfoTable> taskList = new ArrayList<>();
        List<ShareFileEntity> newList = list;
        Collections.sort(newList);
        // shareDir was set by ifNullInitShareDir just above. The path always gets a trailing "/",
        // for example "/x/share" becomes "/x/share/".
        String shareDirPath;
        if (shareDir.getAbsolutePath().endsWith("/")) {
            shareDirPath = shareDir.getAbsolutePath();
        } else {
            shareDirPath = shareDir.getAbsolutePath() + "/";
        }
        for (ShareFileEntity shareFileEntity : newList) {
            // A name that resolves outside the share folder, such as "../a.txt", is left out of
            // both the returned list and the queue.
            if (!isInShareDir(shareFileEntity.getName())) {
                JCLog.e(TAG, "TEST_SHARE:file name resolves outside share dir:" + shareFileEntity.getName());
                continue;
            }
            // Reusing the stored row for the same share code, MD5 and name keeps its id, which
            // keys both observer maps.
            ShareTaskInfoTable item = JCDbManager.getInstance().findShareTask(shareCode, shareFileEntity.getMd5(), shareFileEntity.getName());
            if (null == item) {
                item = new ShareTaskInfoTable();
            } else {
                item.clearData();
            }
            item.setBoxCode(boxCode);
            item.setShareCode(shareCode);
            item.setCreateDate(System.currentTimeMillis());
            item.setShareInfo(shareFileEntity);
            item.setLocalPath(shareDirPath);//设置存储路径
            // A temp name kept from the stored row is reused, so the same temp file path serves
            // again.
            if (TextUtils.isEmpty(item.getTempName())) {
                // For example "a.pdf" becomes ".a.pdf_temp". If another stored task in the folder
                // already uses it, it becomes ".a_<millis>.pdf_temp".
                String temp_name = makeTempFileName(shareFileEntity.getName());
                if (JCDbManager.getInstance().hasShareTaskWithSameTempName(shareDirPath, temp_name)) {//已存在任务使用相同的临时名称
                    temp_name = makeTimestampFileName(temp_name);//防止与已有临时文件名重复
                }
                item.setTempName(temp_name);
            }
            // The temp name is checked as well, because it may come from the stored row rather
            // than from makeTempFileName.
            if (!isInShareDir(item.getTempName())) {
                JCLog.e(TAG, "TEST_SHARE:temp name resolves outside share dir:" + item.getTempName());
                continue;
            }
            // Saved before the state is decided; the state set below is not written by this call.
            JCDbManager.getInstance().insertOrUpdateShareTaskDb(item);
            File lastFile = new File(item.getLocalPath(), item.getName());
            // Despite its name, fileName holds the MD5 of the final file, and fileMd5 holds the
            // expected value from the share entry.
            String fileName = FileUtils.getFileMd5(lastFile);
            String fileMd5 = item.getMd5();
            JCLog.i(TAG, "TEST_SHARE: fileName = " + lastFile.getAbsolutePath() + " | fileMd5 = " + fileName + " | file.exists()=" + lastFile.exists());
            JCLog.i(TAG, "TEST_SHARE:taskShareEntity = " + item);
            // A final file that matches is finished (state 6) and skipped. Anything else waits in
            // the queue (state 3).
            if (lastFile.exists() && fileMd5.equals(fileName)) {//如果本地已存在文件，直接更改状态，不再添加到下载队列中
                item.setState(6);
                finishedList.add(item);
            } else {
                item.setState(3);
                mTaskQueue.add(item);
                taskList.add(item);
            }
        }
        // Finished tasks come after the queued ones in the returned list.
        taskList.addAll(finishedList);
        JCLog.i(TAG, "TASK_SHARE_SHARE:createTaskList:taskList=" + taskList.size() + " | mTaskQueue=" + mTaskQueue.size() + " | finishedList=" + finishedList.size());
        return taskList;
    }

    /**
     * 开始任务
     */
    private void startTask() {
        // Every path that advances the queue goes through here.
        doDownload();
    }

    /**
     * 开始下载
     */
    @SuppressLint("CheckResult")
    private void doDownload() {
        //防止重复进入
        if (!isDownloading.compareAndSet(false, true)) {
            // Another pass already holds the flag, so this call returns and leaves the queue to
            // that pass.
            return;
        }
        JCLog.i(TAG, "TEST_SHARE:doDownload():" + mTaskQueue + " | currentTask=" + currentTask);
        // A new task is taken only when there is none or the current one has finished.
        if (null == currentTask || TaskConfig.isFinished(currentTask.getState())) {
            JCLog.i(TAG, "TEST_SHARE:doDownload():currentTask has ended!");
            if (mTaskQueue.isEmpty()) {//队列为空，没有待下载任务
                currentTask = null;
                isDownloading.set(false);
                return;
            }
            // pop takes the head; the isEmpty check above keeps it from throwing.
            currentTask = mTaskQueue.pop();
            if (null == currentTask) {
                isDownloading.set(false);
                return;
            }
        } else {
            //当前任务仍在运行，不开始新任务
            if (TaskConfig.isRunning(currentTask.getState())) {
                // A task still running keeps its place, so no second download starts alongside it.
                JCLog.i(TAG, "TEST_SHARE:doDownload():currentTask has not finished!");
                isDownloading.set(false);
                return;
            }
        }
        Integer opId = currentTask.getOp_id();
        JCLog.i(TAG, "TEST_SHARE:doDownload():currentTask=" + currentTask + " | opId = " + opId);
        // The op id is set once the session has created the task. If the session reports it in
        // state 0 or 1, it is already transferring and is not started twice.
        if (opId != null && isTaskRunning(opId)) {//如果任务id存在且任务在运行，则当前任务直接返回，不再重复添加
            JCLog.i(TAG, "TEST_SHARE:doDownload():currentTask isTaskRunning!");
            isDownloading.set(false);
            return;
        }
        // The database id, not the op id, keys the observer and decides whether a retry reuses it.
        Long id = currentTask.getId();
        JCLog.i(TAG, "TEST_SHARE:doDownload():currentTask id=" + id);
        DownloadTaskObserver taskObserver = null;
        // The observer is made once per id and reused on retries, so its identity check keeps
        // passing for the same task.
        if (!mTaskObservers.containsKey(id)) {//新任务则需创建observer
            taskObserver = new DownloadTaskObserver() {
                @Override
                public void onFinished() {
                    JCLog.i(TAG, "TEST_SHARE:DownloadTaskObserver onFinished:" + currentTask);
                    // Drops callbacks from an observer that was replaced or cleared.
                    if (!isTransferTaskObserverExist(id, this)) {//移除或者已覆盖
                        JCLog.i(TAG, "onFinished：这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    // Captured before moving to the io thread, because startTask may replace
                    // currentTask while the files are being handled.
                    final ShareTaskInfoTable finishedTask = currentTask;
                    // MD5 hashing and renames run on the io scheduler, off the caller's thread.
                    Observable.just(1)
                            .observeOn(Schedulers.io())
                            .subscribe(integer -> {
                                ShareTaskInfoTable currentTask = finishedTask;
                                File lastFile = new File(currentTask.getLocalPath(), currentTask.getName());
                                JCLog.i(TAG, "TEST_SHARE: file =" + lastFile);
                                //如果文件存在而文件的md5比较又不相同，则将该文件重命名为xxx_timestamp格式
                                if (lastFile.exists()) {
                                    String fileMd5 = FileUtils.getFileMd5(lastFile);
                                    JCLog.i(TAG, "TEST_SHARE: file exists:md5=" + fileMd5 + " | shareFileEntity.getMd5()=" + currentTask.getMd5());
                                    // A complete file already holds the name, so the finish date is
                                    // written, the task is marked finished and no rename is done.
                                    if (fileMd5.equals(currentTask.getMd5())) {//文件已存在且完整，只更新数据库
                                        // The finish date is stored and the task reported as state
                                        // 6, then the queue moves on.
                                        currentTask.setFinishDate(System.currentTimeMillis());
                                        JCDbManager.getInstance().insertOrUpdateShareTaskDb(currentTask);
                                        currentTask.setState(6);
                                        notifyHandlerMessage(currentTask);
                                        // isDownloading was released when the op id arrived, so
                                        // this call can start the next task.
                                        startTask();
                                        return;
                                    }
                                    //md5值不相同，将原本的文件重命名
                                    File newFile = new File(currentTask.getLocalPath(), makeTimestampFileName(currentTask.getName()));
                                    lastFile.renameTo(newFile);
                                    //通知媒体库刷新
                                    String newPath = newFile.getAbsolutePath();
                                    FileUtils.scanFiles(new String[]{newPath}, new String[]{FileUtils.getMimeType(newPath)});
                                    JCLog.i(TAG, "TEST_SHARE: rename old file =" + lastFile);
                                }
                                //重命名临时文件，将文件名字变成原来的名字
                                File tempFile = new File(currentTask.getLocalPath(), currentTask.getTempName());
                                JCLog.i(TAG, "TEST_SHARE: tempFile =" + tempFile);
                                if (tempFile.exists()) {
                                    File newFile = new File(currentTask.getLocalPath(), currentTask.getName());
                                    // The finish date is written to the database only when the
                                    // rename succeeds.
                                    boolean success = tempFile.renameTo(newFile);
                                    if (success) {
                                        String newPath = newFile.getAbsolutePath();
                                        JCLog.i(TAG, "TEST_JCFILE:notifyMediaStoreRefresh:" + newPath);
                                        FileUtils.scanFiles(new String[]{newPath}, new String[]{FileUtils.getMimeType(newPath)});
                                        //将完成任务写入数据库
                                        currentTask.setFinishDate(System.currentTimeMillis());
                                        JCDbManager.getInstance().insertOrUpdateShareTaskDb(currentTask);
                                    }
                                    JCLog.i(TAG, "TEST_SHARE: tempFile exists:rename =" + success);
                                } else {
                                    JCLog.e(TAG, "TEST_SHARE:Share download finished,but zhe tempFile is not exists!");
                                }
                                // The task is reported finished and the queue advances even when
                                // the rename failed or the temp file was missing.
                                currentTask.setState(6);
                                notifyHandlerMessage(currentTask);
                                startTask();

                                //主线程通知本地文件数据变化
                                Observable.just(1)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(integer1 -> {
                                            // Posted on the main thread so listeners of local file
                                            // changes see the new file.
                                            JCEvent event = new JCEvent<>(JCFileTable.class, JCEventType.JCFILE_LOCAL_CHANGED);
                                            event.setData(true);
                                            JCEventManager.post(event);
                                        });
                            });
                }

                @Override
                public void onStart() {
                    JCLog.i(TAG, "TEST_SHARE:DownloadTaskObserver onStart");
                    if (!isTransferTaskObserverExist(id, this)) {//移除或者已覆盖
                        JCLog.i(TAG, "onStart：这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    // State 2 reaches the UI through onStart.
                    currentTask.setState(2);
                    notifyHandlerMessage(currentTask);
                }

                @Override
                public void onStop() {
                    JCLog.i(TAG, "TEST_SHARE:DownloadTaskObserver onStop");
                    if (!isTransferTaskObserverExist(id, this)) {//移除或者已覆盖
                        JCLog.i(TAG, "onStop：这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    // A task already finished ignores a late stop.
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    // Marks the task as state 1 and lets startTask decide what to run next.
                    currentTask.setState(1);
                    notifyHandlerMessage(currentTask);
                    //开始下个任务
                    startTask();
                }

                @Override
                public void onLocalError(Throwable throwable) {
                    JCLog.i(TAG, "TEST_SHARE:DownloadTaskObserver onLocalError:" + throwable.toString());
                    if (!isTransferTaskObserverExist(id, this)) {//移除或者已覆盖
                        JCLog.i(TAG, "onLocalError：这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    // The error message is kept on the task for the UI; the queue then moves on.
                    currentTask.setState(1);
                    currentTask.setError_msg(throwable.getMessage());
                    notifyHandlerMessage(currentTask);
                    //开始下个任务
                    startTask();
                }

                @Override
                public void onReceived(long current, long size) {
                    if (!isTransferTaskObserverExist(id, this)) {//移除或者已覆盖
                        JCLog.i(TAG, "onReceived：这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    // Each progress report sets state 0 and the received byte count;
                    // ExecuteHandler passes it to onProgress.
                    currentTask.setState(0);
                    currentTask.setProgress(current);
                    notifyHandlerMessage(currentTask);
                }

                @Override
                public void onRemoteError(int errCode, String errMsg) {
                    JCLog.i(TAG, "TEST_SHARE:DownloadTaskObserver onRemoteError:" + errCode);
                    if (!isTransferTaskObserverExist(id, this)) {//移除或者已覆盖
                        JCLog.i(TAG, "onRemoteError：这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    // Connection-type codes end like a stop, with state 1. Other codes give state
                    // 5 with the code and message stored.
                    if (isConnectFail(errCode)) {//连接失败
                        currentTask.setState(1);
                        notifyHandlerMessage(currentTask);
                        //开始下个任务
                        startTask();
                        return;
                    }
                    currentTask.setState(5);
                    currentTask.setError_code(errCode);
                    currentTask.setError_msg(errMsg);
                    notifyHandlerMessage(currentTask);
                    //开始下个任务
                    startTask();
                }

                @Override
                public void onTimeout() {
                    JCLog.i(TAG, "TEST_SHARE:DownloadTaskObserver onTimeout");
                    if (!isTransferTaskObserverExist(id, this)) {//移除或者已覆盖
                        JCLog.i(TAG, "onTimeout：这个回调并不在记录中，可能已被新的对象覆盖，不再处理其后续代码");
                        return;
                    }
                    if (currentTask == null) {
                        return;
                    }
                    if (TaskConfig.isFinished(currentTask.getState())) {
                        return;
                    }
                    // A timeout is handled like a stop: state 1, then the next start.
                    currentTask.setState(1);
                    notifyHandlerMessage(currentTask);
                    //开始下个任务
                    startTask();
                }

                @Override
                public void onFinally() {
                }
            };
            // Stored under the database id before the transfer starts, so the first callback
            // already passes the identity check.
            registerTransferTaskObserver(id, taskObserver);
        } else {
            // registerTransferTaskObserver is private and called only above with a
            // DownloadTaskObserver, so this cast holds.
            taskObserver = (DownloadTaskObserver) mTaskObservers.get(id);
        }
        // Effectively final copy for the lambda below.
        DownloadTaskObserver finalTaskObserver = taskObserver;

        //检查本地文件或临时文件是否已完整，否则开始下载
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(integer -> {
                    // A final file that already matches is treated as done: the flag is released
                    // and onFinished runs directly, with no session call.
                    File lastFile = new File(currentTask.getLocalPath(), currentTask.getName());
                    String fileMd5 = FileUtils.getFileMd5(lastFile);
                    JCLog.i(TAG, "TEST_SHARE:localMd5=" + fileMd5 + " | shareFileEntity.getMd5()=" + currentTask.getMd5());
                    if (lastFile.exists() && fileMd5.equals(currentTask.getMd5())) {//已完成
                        isDownloading.set(false);
                        if (null != finalTaskObserver) {
                            finalTaskObserver.onFinished();
                        }
                        return;
                    }
                    //获取临时文件情况，是否与此文件md5相同
                    String temp_name = currentTask.getTempName();
                    File tempFile = new File(currentTask.getLocalPath(), temp_name);
                    if (tempFile.exists()) {
                        fileMd5 = FileUtils.getFileMd5(tempFile);
                        JCLog.i(TAG, "TEST_SHARE:tempMd5=" + fileMd5 + " | shareFileEntity.getMd5()=" + currentTask.getMd5());
                        if (fileMd5.equals(currentTask.getMd5())) {//已完成
                            isDownloading.set(false);
                            if (null != finalTaskObserver) {
                                finalTaskObserver.onFinished();
                            }
                            return;
                        }
                    }
                    //本地文件与临时文件都不符合，才需要继续下载工作
                    download(boxCode, shareCode, currentTask.getRemotePath(), tempFile, currentTask.getMd5(), new ReqObserver() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg, JSONObject errObj) {
                            JCLog.e(TAG, "TEST_SHARE:[" + errorCode + "]" + errorMsg);
                            isDownloading.set(false);
                            if (finalTaskObserver != null) {
                                finalTaskObserver.onRemoteError(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onFinish() {
                            JCLog.i(TAG, "TEST_SHARE:ReqObserver onStart");
                        }

                        @Override
                        public void onStart() {
                            JCLog.i(TAG, "TEST_SHARE:ReqObserver onStart");
                        }

                        @Override
                        public void onSuccess(JSONObject rspObj) {
                            JCLog.i(TAG, "TEST_SHARE:ReqObserver onSuccess:" + rspObj);
                            //rspObj:{"code":0,"data":{"taskid":2}}
                            //获取到返回的任务id，设置到实体对象
                            JSONObject data = rspObj.optJSONObject("data");
                            int taskId = data.optInt("taskid");
                            if (currentTask == null) {
                                return;
                            }
                            currentTask.setOp_id(taskId);
                            isDownloading.set(false);
                        }
                    }, finalTaskObserver);
                });
    }

    /******************************分享码文件下载结束********************************/
    public boolean isTaskRunning(int taskId) {//判断下载任务是否正在执行
        // Session task states 0 and 1 count as running; an id the session does not know gives
        // false.
        IBaseTransferTask task = session.getTransferTask(taskId);
        if (task == null) {
            return false;
        }
        int state = task.getState();
        if (state == 0 || state == 1) {
            return true;
        }
        return false;
    }

    /**
     * Also true when the queue has not been created.
     */
    public boolean isTaskAllClear() {//判断下载队列是否为空
        return mTaskQueue == null || mTaskQueue.isEmpty();
    }

    /**
     * Returns the field itself, so callers see later clears and additions.
     */
    public List<ShareTaskInfoTable> getFinishedList() {
        return finishedList;
    }

    /**
     * 按下载任务id停止
     *
     * @param taskId
     */
    private void stopTransferTask(int taskId) {
        // Stops through the session and does nothing without one. State changes then arrive
        // through the observer's onStop.
        log("TEST_SHARE:stopTransferTask() taskid=" + taskId);
        if (null != session) {
            session.stopTask(taskId);
        }
    }

    /**
     * 在当前session中创建下载任务，并以模拟的响应通知调用者任务id
     */
    private void createDownload(ShareCode shareCode, String remotePath, File localFile, String fileMD5, ReqObserver req, DownloadTaskObserver downloadTaskObserver) {
        JCLog.i(TAG, "TEST_SHARE: createDownload");
        // Without a session it returns without calling req.
        if (null == session) {
            JCLog.i(TAG, "TEST_SHARE: createDownload session is null!");
            return;
        }
        // The new local task number, selfMagic, identifies the task in the session from here on.
        int selfMagic = session.newDownloadTask(downloadTaskObserver,
                remotePath, localFile, null,
                fileMD5, req, 7);
        IBaseTransferTask task = session.getTransferTask(selfMagic);
        if (null != task) {
            // Tags the task with the "sharecode/download" extra info.
            task.setExtraInfo(new TaskExtraInfo("sharecode/download"));
        }

        //模拟返回一个JSON数据，实际没有
        JSONObject resp = new JSONObject();
        // Builds {"code":0,"data":{"taskid":selfMagic}} and hands it to req.onSuccess
        // synchronously, the same shape a server reply would have.
        JsonUtils.put(resp, "code", 0);
        JSONObject payload = new JSONObject();
        JsonUtils.put(payload, "taskid", selfMagic);
        JsonUtils.put(resp, "data", payload);
        req.onSuccess(resp);//模拟返回
    }

    /**
     * Connected means a session exists, it was opened for the current share code, and its state
     * equals 2. A session for another share code gives false, so download reconnects.
     */
    private boolean isConnected() {
        if (null == session) {
            return false;
        }
        ShareCode shareCode = session.getShareCode();
        if (null == shareCode || !TextUtils.equals(shareCode.getCode(), this.shareCode) || 2 != session.getState()) {
            return false;
        }
        return true;
    }

    /**
     * 查看日志
     */
    private void log(String format, Object... args) {
        // The message passes through String.format even when no arguments are given.
        Log.i(TAG, String.format(format, args));
    }

    /**
     * 判断文件名解析后是否位于分享文件夹内
     */
    private boolean isInShareDir(String name) {
        // Compares canonical paths, so "..", "." and links are resolved first. The separator
        // appended to the base keeps a sibling such as "/s/share2/x" from passing for base
        // "/s/share".
        if (TextUtils.isEmpty(name) || shareDir == null) {
            return false;
        }
        try {
            String base = shareDir.getCanonicalPath();
            String target = new File(shareDir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * For example "a.pdf" becomes ".a.pdf_temp", a hidden file next to the final one. An empty or
     * null name is returned as is.
     */
    private String makeTempFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        return "." + name + "_temp";//使之成为隐藏文件
    }

    /**
     * example: test_1545462622459.pdf
     */
    private String makeTimestampFileName(String name) {
        // Inserts "_<millis>" before the last dot: "a.tar.gz" becomes "a.tar_<millis>.gz", and
        // "README" becomes "README_<millis>". An empty or null name is returned unchanged.
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        if (!name.contains(".")) {
            return name + "_" + System.currentTimeMillis();
        }
        int dotIndex = name.lastIndexOf(".");
        return name.substring(0, dotIndex) + "_" + System.currentTimeMillis() + name.substring(dotIndex);
    }

    /**
     * Static and bound to the main looper; it finds listeners through getInstance rather than
     * holding the manager.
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
                JCLog.e(TAG, "TEST_SHARE:ExecuteHandler bundle is null!");
                return;
            }
            // Messages whose task or task id is missing are dropped, since the id is needed to
            // find the listener.
            ShareTaskInfoTable taskShareEntity = (ShareTaskInfoTable) bundle.getSerializable(NOTIFY_DATA_KEY);
            if (taskShareEntity == null || taskShareEntity.getId() == null) {
                JCLog.e(TAG, "TEST_SHARE:ExecuteHandler bean is null or it's id is null!");
                return;
            }
            Long id = taskShareEntity.getId();
            TaskObserver observer = JCShareCodeManager.getInstance().getObserver(id);//根据id找observer
            if (observer == null) {
                JCLog.e(TAG, "TEST_SHARE:ExecuteHandler observer is null!");
                return;
            }
            // Maps the task's state to a listener method. States 1 and 2 both go to onStart. State
            // -1, used by createTaskList, and any other unlisted value fall to default and call
            // nothing.
            switch (taskShareEntity.getState()) {
                case -2:
                    JCLog.i(TAG, "TEST_SHARE:handleMessage STATE_PRE_FINISH");
                    observer.onPreFinish(bundle);
                    break;
                case 0:
                    observer.onProgress(bundle);
                    break;
                case 1:
                case 2:
                    JCLog.i(TAG, "TEST_SHARE:handleMessage STATE_START");
                    observer.onStart(bundle);
                    break;
                case 3:
                    JCLog.i(TAG, "TEST_SHARE:handleMessage STATE_WAITING");
                    observer.onPrepare(bundle);
                    break;
                case 4:
                    JCLog.i(TAG, "TEST_SHARE:handleMessage STATE_PAUSED");
                    observer.onStop(bundle);
                    break;
                case 5:
                    JCLog.i(TAG, "TEST_SHARE:handleMessage STATE_ERROR");
                    observer.onError(bundle);
                    break;
                case 6:
                    JCLog.i(TAG, "TEST_SHARE:handleMessage STATE_FINISHED");
                    observer.onFinish(bundle);
                    break;
                case 7:
                    JCLog.i(TAG, "TEST_SHARE:handleMessage STATE_DELETE");
                    observer.onDelete(bundle);
                    break;
                default:
                    break;
            }
        }
    }


}
