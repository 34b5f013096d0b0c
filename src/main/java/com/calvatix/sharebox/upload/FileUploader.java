/*
 * Queues a batch of local files for upload to a remote folder by passing them, with fixed source,
 * priority and flag arguments, to MediaActionUtil.uploadList.
 */
package com.calvatix.sharebox.upload;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.controller.MediaActionUtil;

import java.io.File;
import java.util.List;

/**
 * 把本地文件加入上传队列（与单个文件上传相同：来源 STATE_TWO_ALIAS，优先级7，自动建目录，提示）
 */
public class FileUploader {
    private static final String TAG = "FileUploader";

    public static void upload(BaseActivity activity, List<File> files, String remoteDirPath,
                              String remoteDeviceDisplayName) {
        // Logs the list size, or null for a null list, before the empty check, so calls that queue
        // nothing still leave a trace.
        JCLog.i(TAG, "upload:remoteDirPath=" + remoteDirPath + " | files=" + (files == null ? null : files.size()));
        // Null or empty lists return here, so uploadList is never reached with nothing to send.
        if (files == null || files.isEmpty()) {
            return;
        }
        MediaActionUtil.uploadList(activity, files, remoteDirPath, remoteDeviceDisplayName, TaskStates.STATE_TWO_ALIAS,
                7, 1, true);
    }
}
