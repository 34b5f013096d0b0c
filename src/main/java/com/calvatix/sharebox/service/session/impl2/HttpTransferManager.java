/*
 * Creates HTTP upload and download tasks against one DataConnectionHttp and registers them in the
 * base class's collections. The integer-id methods append to the tasks list and return the new
 * element's index, while the uuid methods store into tasksMap keyed by a uuid. Download tasks
 * carry the current session's share code when there is one and are started at once. Upload tasks
 * are registered and given a priority without start() being called here. Both stopTask overloads
 * look the task up by index or uuid and call its stop().
 */
package com.calvatix.sharebox.service.session.impl2;

import android.net.Uri;
import android.os.Build;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.service.AliceSession;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.ShareCode;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.service.session.base.TransferManagerBase;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;

import java.io.File;
import java.util.UUID;

public class HttpTransferManager extends TransferManagerBase<HttpTransferTask> {

    private static final String TAG = "HttpTransferManager";

    private DataConnectionHttp connection;
    private int useProxyPort;

    /**
     * Separate locks for the list and the map, so reading the index and appending happen as one
     * step and concurrent adds cannot get the same id.
     */
    private final Object listLock = new Object();
    private final Object mapLock = new Object();

    public HttpTransferManager(DataConnectionHttp connection, int useProxyConnectPort) {
        super();
        this.connection = connection;
        this.useProxyPort = useProxyConnectPort;
    }

    @Override
    public int addDownloadTask(DownloadTaskObserver taskObserver, String path, File localFile, String alter, String md5, ReqObserver reqObserver, int curPriority) {
        // Either a missing session or a missing share code leaves the share code string null, and
        // the task then sends no shareCode parameter.
        AliceSession session = getSession();
        ShareCode shareCode = null;
        if (session != null) {
            shareCode = session.getShareCode();
        }
        String shareCodeString = null;
        if (shareCode != null) {
            shareCodeString = shareCode.getCode();
        }
        // The given localFile serves as the task's temp file. The finished file is named after the
        // remote path and placed in the same directory.
        HttpDownloadTask task = new HttpDownloadTask(taskObserver, connection, connection.getUrl(), path, alter, md5, localFile, shareCodeString);
        task.setPriority(curPriority);

        int taskId = -1;
        synchronized (listLock) {
            // The list size taken before the add is the new task's index: with 3 tasks registered,
            // the new one gets id 3.
            taskId = tasks.size();
            tasks.add(task);
        }

        // Started only after registration, so stopTask with the returned id can already find it.
        task.start();
        return taskId;
    }

    @Override
    public int addUploadTask(UploadTaskObserver taskObserver, File fullFile, int peerMagic, int curPriority) {
        HttpTransferTask task = null;
        // From Android Q on, the file is turned into a media Uri first. When that fails, -1 is
        // returned and nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android Q
            Uri safeUri = FileUtil.getMediaUriFromPath(MyApplication.getInstance(), fullFile);
            if (safeUri != null) {
                task = new HttpUploadTaskImplQ(taskObserver, connection, connection.getUrl(), safeUri, 1);
            } else {
                return -1;
            }
        } else {
            //其他版本
            task = new HttpUploadTaskImpl(taskObserver, connection, connection.getUrl(), fullFile, 1);
        }
        int taskId;
        synchronized (listLock) {
            taskId = tasks.size();
            tasks.add(task);
        }
        // Priority is set after registration here, whereas downloads set it before.
        task.setPriority(curPriority);

        return taskId;
    }

    @Override
    public void stopTask(int transferId) {
        JCLog.i(TAG, "stopTask() magic=" + transferId);
        HttpTransferTask task = getTask(transferId);
        if (task != null) {
            task.stop();
        }
    }

    @Override
    public void stopTask(String uuid) {
        JCLog.i(TAG, "stopTask() uuid=" + uuid);
        HttpTransferTask task = getTask(uuid);
        if (task != null) {
            task.stop();
        }
    }

    @Override
    public void addUploadTask(UploadTaskObserver taskObserver, String uuid, File file, int curPriority) {
        // A null file is ignored silently: no task is made and the caller gets no signal.
        if (file == null) {
            return;
        }
        JCLog.i(TAG, "addUploadTask file: " + file.getAbsolutePath());

        HttpUploadTask task = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri safeUri = FileUtil.getMediaUriFromPath(MyApplication.getInstance(), file);
            JCLog.i(TAG, "addUploadTask getMediaUriFromPath Q: " + safeUri);

            if (safeUri != null) {
                task = new HttpUploadTaskImplQ(taskObserver, connection, connection.getUrl(), safeUri, 2);
            } else {
                //文件转换uri失败
                JCLog.e(TAG, "addUploadTask getMediaUriFromPath Q failed!");
                return;
            }
        } else {
            task = new HttpUploadTaskImpl(taskObserver, connection, connection.getUrl(), file, 2);
        }

        // The uuid is set on the task before it is stored, so a task found in the map already
        // knows its key.
        task.setUuid(uuid);
        synchronized (mapLock) {
            tasksMap.put(uuid, task);
        }

        task.setPriority(curPriority);
    }

    @Override
    public String addDownloadTask(DownloadTaskObserver taskObserver, Long owner, String path, File localFile, String alter, String md5, ReqObserver reqObserver, int curPriority, String authString) {
        AliceSession session = getSession();
        ShareCode shareCode = null;
        if (session != null) {
            shareCode = session.getShareCode();
        }
        String shareCodeString = null;
        if (shareCode != null) {
            shareCodeString = shareCode.getCode();
        }
        // A fresh random uuid serves as the map key and the task's reqNo header, and it is
        // returned to the caller for stopTask(String).
        String uuid = UUID.randomUUID().toString();
        HttpDownloadTask task = new HttpDownloadTask(taskObserver,
                connection,
                connection.getUrl(),
                owner, uuid, path, alter, md5, localFile, shareCodeString, authString);
        task.setPriority(curPriority);

        synchronized (mapLock) {
            tasksMap.put(uuid, task);
        }

        task.start();
        return uuid;
    }
}
