/*
 * Starts and stops automatic backup of image files to a box. startBackUp runs a chain of guards:
 * the user has a box, the code is non-empty, cannotBackup passes, and storage permission is
 * granted. It then posts work to a background HandlerThread that reads the remote backup directory
 * from the box's sync config. If that directory is missing, the work requests the config from the
 * server and reads it again on success. doBackup then queries files not yet backed up and hands
 * them to JCTaskManager as one upload task, while stopBackUp only cancels the box's backup task.
 */
package com.calvatix.framwork.backup;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.permission.AppUtils;
import com.calvatix.sharebox.service.ReqObserver;

import java.util.List;

import org.json.JSONObject;

public class JCBackupManager {
    private static final String TAG = "JCBackupManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile JCBackupManager mInstance = null;

    /**
     * Both are created by the first startBackUp that passes the guards and then reused, so every
     * queued backup runs in order on the one thread named AutoBackup.
     */
    private HandlerThread mAutoBackupHandlerThread = null;
    private Handler mAutoBackupHandler = null;


    private JCBackupManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both saw null from each creating one.
     */
    public static JCBackupManager getInstance() {
        if (null == mInstance) {
            synchronized (JCBackupManager.class) {
                if (null == mInstance) {
                    mInstance = new JCBackupManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * No-box users and empty codes return before any cancel is issued.
     */
    public void stopBackUp(String boxCode) {
        JCLog.i(TAG, "stopBackUp");

        if (JCBoxManager.getInstance().isNoBoxUser()) {
            return;
        }

        if (TextUtils.isEmpty(boxCode)) {
            return;
        }

        JCTaskManager.getInstance().cancelBackupTask(boxCode);
    }

    public void startBackUp(final String boxCode) {
        JCLog.i(TAG, "TEST_AUTO_BACKUP:startBackUp");

        if (JCBoxManager.getInstance().isNoBoxUser()) {
            return;
        }

        if (TextUtils.isEmpty(boxCode)) {
            return;
        }

        // cannotBackup is checked before the permission check and logs its own reason, so a false
        // result here means every config condition holds.
        if (cannotBackup(boxCode)) {
            return;
        }

        if (!AppUtils.hasStoragePermission()) {
            JCLog.i(TAG, "没有访问文件的权限，不开启服务!");
            return;
        }

        // The thread is started before its Looper is read, because getLooper returns null for a
        // thread that is not alive.
        if (mAutoBackupHandlerThread == null) {
            mAutoBackupHandlerThread = new HandlerThread("AutoBackup");
            mAutoBackupHandlerThread.start();
        }
        if (mAutoBackupHandler == null) {
            mAutoBackupHandler = new Handler(mAutoBackupHandlerThread.getLooper());
        }

        // The config lookup and any network request start on the AutoBackup thread, not on the
        // caller's thread.
        mAutoBackupHandler.post(() -> {
            String tempDir = null;
            UserBoxSyncConfigEntity syncEntity = JCBoxManager.getInstance().findSyncConfig(boxCode);
            if (syncEntity != null) {
                // A null config or an empty type-1 directory both fall through to the network
                // request below.
                tempDir = syncEntity.getRemoteBackupDirByType(1);
            }
            if (syncEntity == null || TextUtils.isEmpty(tempDir)) {
                //网络请求配置
                AliceManager.getBackupConfig(new ReqObserver() {
                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "checkRemoteConfig():onStart()");
                    }

                    @Override
                    public void onSuccess(JSONObject resp) {
                        JCLog.i(TAG, "checkRemoteConfig():onSuccess():resp=" + resp);

                        String remoteBackupDir = null;
                        UserBoxSyncConfigEntity syncEntity = JCBoxManager.getInstance().findSyncConfig(boxCode);
                        if (null != syncEntity) {
                            remoteBackupDir = syncEntity.getRemoteBackupDirByType(1);
                        }

                        doBackup(remoteBackupDir);
                    }

                    @Override
                    public void onFailure(int code, String msg, JSONObject resp) {
                        JCLog.i(TAG, "checkRemoteConfig():onFailure()[" + code + "]" + msg);
                    }

                    @Override
                    public void onFinish() {
                        JCLog.i(TAG, "checkRemoteConfig():onFinish()");
                    }
                });
            } else {
                doBackup(tempDir);
            }
        });
    }

    /**
     * Returns true at the first failing condition, in this order: the box is not the connected
     * one, there is no sync config, auto sync is off, or transport is not allowed. For example,
     * with box "A" while "B" is connected, it returns true without reading the config.
     */
    private boolean cannotBackup(String boxCode) {
        if (!boxCode.equals(JCBoxManager.getInstance().findCurrConnBoxCode())) {
            JCLog.i(TAG, "盒子已发生变化，不开启服务!操作盒子：" + boxCode + " | 当前盒子："
                    + JCBoxManager.getInstance().findCurrConnBoxCode());
            return true;
        }

        UserBoxSyncConfigEntity syncEntity = JCBoxManager.getInstance().findSyncConfig(boxCode);
        if (syncEntity == null) {
            JCLog.i(TAG, "未发现自动备份设置，不开启服务!");
            return true;
        }
        if (!syncEntity.isAutoSync()) {
            JCLog.i(TAG, "自动备份设置为不开启，不开启服务!");
            return true;
        }

        if (MyApplication.getInstance().checkCannotTransport()) {
            JCLog.i(TAG, "当前环境不允许进行传输，不开启自动备份服务!");
            return true;
        }

        return false;
    }

    /**
     * An empty or null directory returns before the file query, so nothing is uploaded.
     */
    private void doBackup(String remoteBackupDir) {
        JCLog.i(TAG, "doBackup()");
        if (TextUtils.isEmpty(remoteBackupDir)) {
            return;
        }

        // Only rows of type "image" are queried; a null or empty result ends the backup with a log
        // line.
        List<FileCommonBean> unbackupList = JCFileDataManager.getInstance()
                .queryUnBackupFileSortByTime("image");
        if (null == unbackupList || unbackupList.isEmpty()) {
            JCLog.i(TAG, "doBackup() nothing to backup!");
            return;
        }

        // The whole list goes into one makeUploadTask call with the resolved remote directory; the
        // null and the state arguments are passed as fixed values.
        JCTaskManager.getInstance().makeUploadTask(unbackupList, remoteBackupDir,
                null,
                TaskStates.STATE_TWO.intValue(), TaskStates.STATE_THREE_ALIAS.intValue(), 2);
    }
}
