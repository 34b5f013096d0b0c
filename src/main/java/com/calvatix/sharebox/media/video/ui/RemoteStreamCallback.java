/*
 * Turns the reply to a box stream request into an ExoPlayer media source. The reply names a
 * transfer task; onSuccess polls that task every 200 ms until it stops waiting or running, and a
 * finished task whose file exists at params' "localPath" becomes a ProgressiveMediaSource sent to
 * the emitter. Every other outcome reaches the emitter as an error through onFailure. The answered
 * flag links the reply callbacks to onFinish, so onFinish raises an error only when neither
 * onSuccess nor onFailure ran first.
 */
package com.calvatix.sharebox.media.video.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.session.base.IBaseTransferTask;
import com.calvatix.sharebox.service.session.TransferTask;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

import io.reactivex.ObservableEmitter;

import org.json.JSONObject;

/**
 * 盒子文件播放: AliceManager.stream 建立的下载任务把文件写到 params 的 "localPath" 里,
 * 任务结束后把该文件作为播放源交给 emitter; 失败时 emitter 收到错误
 */
public class RemoteStreamCallback extends ReqObserver {
    private static final String TAG = "RemoteStreamCallback";
    /**
     * Pause between task state checks in onSuccess.
     */
    private static final long POLL_MILLIS = 200;

    private final Context context;
    private final Activity activity;
    /** The caller's error handler may already toast, so the toast here is optional. */
    private final boolean showToast;
    private final Bundle params;
    private final ObservableEmitter<MediaSource> emitter;
    /**
     * volatile, so onFinish sees the write even if it runs on another thread.
     */
    private volatile boolean answered;

    public RemoteStreamCallback(Context context, Activity activity, Boolean showToast, Bundle params,
                                ObservableEmitter<MediaSource> emitter) {
        this.context = context;
        this.activity = activity;
        // A null Boolean counts as false.
        this.showToast = Boolean.TRUE.equals(showToast);
        this.params = params;
        this.emitter = emitter;
    }

    @Override
    public void onStart() {
        JCLog.i(TAG, "onStart " + params);
    }

    /**
     * Runs on the caller's thread: it waits there until the download task is no longer waiting or
     * running, so the emitter gets the finished file or an error.
     */
    @Override
    public void onSuccess(JSONObject jsonData) {
        // Set first, so a later onFinish does not report the box as unreachable.
        answered = true;
        JSONObject data = jsonData.optJSONObject("data");
        // A missing data object gives an empty uuid and task id -1; with an empty uuid the lookup
        // below goes by task id. Both values are written into params.
        String uuid = data == null ? "" : data.optString("uuid");
        int taskId = data == null ? -1 : data.optInt("taskid", -1);
        params.putString("uuid", uuid);
        params.putInt("taskid", taskId);
        try {
            int state;
            do {
                IBaseTransferTask task = TextUtils.isEmpty(uuid) ? AliceManager.getTransferTask(taskId)
                        : AliceManager.getTransferTask(uuid);
                // A task that cannot be found counts as STATE_ERROR, which ends the loop and fails
                // the check below.
                state = task == null ? TransferTask.STATE_ERROR : task.getState();
                if (isRunning(state)) {
                    Thread.sleep(POLL_MILLIS);
                }
            } while (isRunning(state) && !emitter.isDisposed() && !activity.isFinishing());
            String localPath = params.getString("localPath");
            // Success needs all three: a finished task, a non-empty localPath and the file present
            // on disk.
            if (state != TransferTask.STATE_FINISHED || TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
                onFailure(state, "stream failed", null);
                return;
            }
            // The user agent string is built from a fixed application name.
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.calvatix.sharebox"));
            emitter.onNext(new ProgressiveMediaSource.Factory(factory)
                    .createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(localPath)))));
            emitter.onComplete();
        } catch (InterruptedException e) {
            // An interrupted sleep is reported with code -1 through the normal failure path.
            onFailure(-1, "stream interrupted", null);
        }
    }

    private static boolean isRunning(int state) {
        // WAITING, RUNNING and PREFINISH keep polling; any other state ends the loop.
        return state == TransferTask.STATE_WAITING || state == TransferTask.STATE_RUNNING
                || state == TransferTask.STATE_PREFINISH;
    }

    @Override
    public void onFailure(int code, String message, JSONObject jsonData) {
        JCLog.e(TAG, "onFailure " + code + " " + message);
        answered = true;
        if (showToast) {
            JCToast.show(message);
        }
        // Skipped after disposal, where RxJava would hand the error to its global handler instead.
        if (!emitter.isDisposed()) {
            emitter.onError(new Throwable(message));
        }
    }

    @Override
    public void onFinish() {
        JCLog.i(TAG, "onFinish");
        // Without a box session the request ends with onFinish alone; the player must not wait.
        if (!answered && !emitter.isDisposed()) {
            emitter.onError(new Throwable("box not connected"));
        }
    }
}
