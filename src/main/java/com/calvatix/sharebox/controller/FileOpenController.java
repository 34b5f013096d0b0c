/*
 * Opens files for the user, either from a local path or from a box-relative path that is first
 * downloaded into a local cache. openRemoteFile checks the cached copy by name, length and an
 * optional md5. A missing or rejected copy goes to downloadFile, which gives AliceManager two
 * observers: an anonymous SyncRetryObserver that handles the request outcome and the BaseActivity
 * progress dialog, and a DownloadObserver that follows the transfer. Each error callback shows a
 * toast and deletes the file at the target path, so openRemoteFile does not open it later as a
 * cached copy. A finished download is opened through openLocalFile on the shared instance.
 */
package com.calvatix.sharebox.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.BoxBaseRsponse;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.widgets.dialog.LoadingDialog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class FileOpenController {
    private static final String TAG = "OtherController";

    private static FileOpenController instance = null;

    /**
     * Shared by the sync callbacks to parse a success response into BoxBaseRsponse so its code can
     * be checked.
     */
    private Gson gson = new Gson();

    private FileOpenController() {
    }

    /**
     * Lazily created shared instance. DownloadObserver.onFinished reaches openLocalFile through
     * it.
     */
    public static FileOpenController getInstance() {
        if (instance == null) {
            synchronized (FileOpenController.class) {
                instance = new FileOpenController();
            }
        }
        return instance;
    }

    /**
     * 打开本地文件
     * @param context
     * @param localAbsoluteFilePath 本地文件的绝对路径
     */
    public void openLocalFile(Context context, String localAbsoluteFilePath){
        // Returns with only a warning log when the path is empty or nothing exists there;
        // otherwise FileUtil.openLocalFile decides how to open the file.
        // DownloadObserver.onFinished also reaches the file through this check.
        JCLog.d(TAG, "openLocalFile()");
        if(TextUtils.isEmpty(localAbsoluteFilePath)){
            JCLog.w(TAG, "File path is empty!");
            return;
        }
        File file = new File(localAbsoluteFilePath);
        if(!file.exists()){
            JCLog.w(TAG, "File is not exists!");
            return;
        }

        FileUtil.openLocalFile(context, file);
    }

    /**
     * 打开远程文件(本地没有时先下载然后再打开)
     * @param context
     * @param remoteFileRelativePath 文件的相对路径
     * @param md5
     */
    public void openRemoteFile(Activity context, String remoteFileRelativePath, String md5) {
        JCLog.d(TAG, "openRemoteFile()");
        // Only the file name is kept, so remote files with the same name in different folders map
        // to one local file. One whose code differs from a given md5 is another file: it is
        // deleted and this one downloaded.
        String fileNameFromPath = FileUtil.getFileNameFromPath(remoteFileRelativePath);
        if(TextUtils.isEmpty(fileNameFromPath)){
            JCLog.w(TAG, "openRemoteFile file name is empty!");
            return;
        }
        File file = new File(JCDirectoryUtil.getFileDownloadRootDir(), fileNameFromPath);
        JCLog.i(TAG,"openRemoteFile other:"+file.getAbsolutePath());
        //文件存在时，如果文件是空的就删掉这个空文件
        if(file.exists() && (file.length()<=0 || (!TextUtils.isEmpty(md5) && !FileUtil.isFileMatchingHash(file, md5)))){
            // Deletes a zero-length copy, such as the placeholder that downloadFile creates, and,
            // only when an md5 was passed, a copy that fails the hash. With an empty md5, any
            // non-empty file with that name is opened as is.
            file.delete();
        }
        //本地不存在远程文件
        if (!file.exists()) {
            // The absolute local path becomes targetPath for both observers, so every delete and
            // the final open act on this same file.
            downloadFile(context,remoteFileRelativePath,file.getAbsolutePath(),md5);
        } else {
            FileUtil.openLocalFile(context, file);
        }
    }

    /**
     * 下载文件，下载完成后打开
     * @param context
     * @param filePath 远程文件路径
     * @param targetPath 本地保存路径
     * @param md5
     */
    private void downloadFile(Context context,String filePath, String targetPath, String md5){
        // context must be a BaseActivity: the cast in the AliceManager.download arguments runs
        // before the download starts and throws ClassCastException for any other Activity.
        DownloadObserver downloadObserver = new DownloadObserver(context, filePath, targetPath);
        File downloadFile = new File(targetPath);
        // The target file is created empty before the transfer. If createNewFile fails, the stack
        // trace is printed and the download still goes ahead.
        if (!downloadFile.exists()) {
            try {
                downloadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This observer only handles the dialog and error cleanup. Opening the file is left to
        // DownloadObserver.onFinished.
        AliceManager.download(downloadObserver, filePath, downloadFile, "", md5, new AliceManager.SyncRetryObserver((BaseActivity) context, false) {
            @SuppressLint("CheckResult")
            @Override
            protected void onSyncFailure(int statusCode, String statusInfo, final JSONObject resp) {
                ((BaseActivity)context).cancelProgressDialog();
                JCLog.i(TAG, "createTask onSyncFailure():[" + statusCode + "]" + statusInfo);
                JCToast.show(context.getResources().getString(R.string.error_open_file));
                JCLog.i(TAG, "download fail");
                // Removes the placeholder or partial file, so the next openRemoteFile downloads
                // again instead of opening it.
                File downloadFile = new File(targetPath);
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
            }

            @Override
            protected void onSyncFinish() {
                JCLog.i(TAG, "createTask onSyncFinish()");
            }

            @Override
            protected void onSyncStart() {
                ((BaseActivity)context).showProgressDialog(true);
                JCLog.i(TAG, "createTask onSyncStart()");
            }

            @SuppressLint("CheckResult")
            @Override
            protected void onSyncSuccess(final JSONObject resp) {
                ((BaseActivity)context).cancelProgressDialog();
                JCLog.i(TAG, "createTask onSyncSuccess():" + resp);
                // A missing or empty body counts as failure, the same as a nonzero code below.
                // With code 0 nothing happens here.
                if (null == resp || resp.length() == 0) {
                    JCToast.show(context.getResources().getString(R.string.error_open_file));
                    File downloadFile = new File(targetPath);
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                } else {
                    // Only the code is read: for example, code 0 leaves the file in place, while
                    // code 5 shows a toast and deletes the file.
                    BoxBaseRsponse rsponse = gson.fromJson(resp.toString(), BoxBaseRsponse.class);
                    if (rsponse.getCode() != 0) {
                        JCToast.show(context.getResources().getString(R.string.error_open_file));
                        File downloadFile = new File(targetPath);
                        if (downloadFile.exists()) {
                            downloadFile.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Listener for one download and its target file. state starts at 2, becomes 5 on any error
     * callback and 6 on onFinished. onFinally sets ended and keeps the file only if state is 6, so
     * onFinished must run before onFinally for a good download to survive.
     */
    class DownloadObserver implements DownloadTaskObserver {
        private Context context;
        private String targetPath;
        private String sourceUrl;
        // 2: 准备下载, 5: 下载失败, 6: 下载成功
        private volatile int state;
        /**
         * Set by onFinally. Together with state, it stops showProgress from showing a dialog after
         * the download is over.
         */
        private volatile boolean ended;
        /**
         * Created lazily on the main thread by showProgress and dismissed by each end callback. It
         * stays null if the context is not an Activity that is still running.
         */
        private LoadingDialog progressDialog;

        DownloadObserver(Context context, String sourceUrl, String targetPath) {
            this.context = context;
            this.targetPath = targetPath;
            this.sourceUrl = sourceUrl;
            this.state = 2;
        }

        /**
         * onTimeout, onLocalError and onRemoteError follow one path: mark the download failed (5),
         * hide the dialog, delete the target file and show the error toast.
         */
        @SuppressLint("CheckResult")
        @Override
        public void onTimeout() {
            JCLog.i(TAG, Thread.currentThread().getName() + "==onTimeout=");
            // onFinally also treats state 5 as failure when it runs.
            state = 5;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            File downloadFile = new File(targetPath);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            JCToast.show(context.getResources().getString(R.string.error_open_file));
        }

        /**
         * The throwable's message only goes to the log; the cleanup is the same as onTimeout.
         */
        @SuppressLint("CheckResult")
        @Override
        public void onLocalError(Throwable err) {
            JCLog.i(TAG, Thread.currentThread().getName() + "==onLocalError=" + err.getMessage());
            state = 5;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            File downloadFile = new File(targetPath);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            JCToast.show(context.getResources().getString(R.string.error_open_file));
        }

        /**
         * serverError only goes to the log; the cleanup is the same as onTimeout.
         */
        @SuppressLint("CheckResult")
        @Override
        public void onRemoteError(int serverError, String message) {
            JCLog.i(TAG, Thread.currentThread().getName() + "==onRemoteError=" + serverError);
            state = 5;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            File downloadFile = new File(targetPath);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            JCToast.show(context.getResources().getString(R.string.error_open_file));
        }

        /**
         * Only hides the dialog. state is left unchanged, so onFinally still decides whether the
         * file is kept.
         */
        @Override
        public void onStop() {
            JCLog.i(TAG, Thread.currentThread().toString() + " ==onStop=" + targetPath);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Runs on the main thread, posted from onStart. The integer is not used; the throws clause
         * lets this serve as an RxJava Consumer lambda. The dialog is shown only while state is
         * still 2 and ended is false, and only for an Activity that is not finishing.
         */
        private void showProgress(Integer integer) throws Exception {
            if (state != 2 || ended) return;
            if (context instanceof Activity && (((Activity) context).isFinishing()) == false) {
                if(progressDialog==null) {
                    progressDialog = new LoadingDialog(context);
                }
                progressDialog.show();
                // Checked again after show because other callbacks set state and ended. If the
                // download ended while the dialog was being shown, it is dismissed at once instead
                // of staying up.
                if (state != 2 || ended) progressDialog.dismiss();
            }
        }

        /**
         * Sets ended so a late showProgress does nothing. Any state other than 6 counts as
         * failure: for example, state 2, with no onFinished and no error callback, still shows a
         * toast and deletes the file.
         */
        @SuppressLint("CheckResult")
        @Override
        public void onFinally() {
            JCLog.i(TAG, Thread.currentThread().getName() + "==onFinally=");
            ended = true;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (state != 6) {
                JCToast.show(context.getResources().getString(R.string.error_open_file));
                File downloadFile = new File(targetPath);
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
            }
        }

        /**
         * Showing the dialog is deferred to the main thread, so the download may already have
         * ended by the time showProgress runs; showProgress checks for that.
         */
        @SuppressLint("CheckResult")
        @Override
        public void onStart() {
            JCLog.i(TAG, Thread.currentThread().getName() + "==onStart=" + targetPath);

            // observeOn hands showProgress to the scheduler from AndroidSchedulers.mainThread() instead of running it on
            // the thread that called onStart.
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> showProgress(integer));
        }

        /**
         * Progress is only logged; the dialog shows no percentage.
         */
        @Override
        public void onReceived(long downloadSize, long totalSize) {
            JCLog.i(TAG, Thread.currentThread().getName() + "==onReceived=" + downloadSize + "/" + totalSize);
        }

        @Override
        public void onFinished() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            JCLog.i(TAG, Thread.currentThread().getName() + "==onFinished=" + targetPath);
            // Marks success before opening, so the following onFinally keeps the file. An empty
            // targetPath or a missing file returns without opening, but state stays 6, so
            // onFinally shows no toast.
            state = 6;
            if(TextUtils.isEmpty(targetPath)) return;
            File file = new File(targetPath);
            if(!file.exists()){
                JCLog.e(TAG, Thread.currentThread().getName() + "==onFinished=download file is not exists!");
                return;
            }

            FileOpenController.getInstance().openLocalFile(context, file.getAbsolutePath());
        }

    }
}
