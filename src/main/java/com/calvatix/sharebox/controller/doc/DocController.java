/*
 * Opens documents, either straight from a local path or by downloading a remote entry into the
 * document cache first. openLocalFile checks the path and the file, then hands the file to
 * FileUtil. openRemoteFile prefers an existing local copy, then a cached copy named after the MD5,
 * and calls downloadFile only when neither is usable. downloadFile registers two observers with
 * AliceManager.download. DocDownloadObserver tracks the download state and reopens the finished
 * file through openLocalFile, while the SyncRetryObserver reacts to the server reply. The download
 * path casts the context to BaseActivity, so callers must pass one.
 */
package com.calvatix.sharebox.controller.doc;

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
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.entity.BoxBaseRsponse;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.widgets.dialog.LoadingDialog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class DocController {

    private static final String TAG = "DocController";
    private static DocController instance;

    // 创建 Gson 实例
    private Gson gson = new Gson();


    private DocController() {

    }

    /**
     * Builds the instance on the first call and hands back that same object on later calls.
     */
    public static DocController getInstance() {
        if (instance == null) {
            synchronized (DocController.class) {
                instance = new DocController();
            }
        }
        return instance;
    }

    /**
     * Shows a toast and returns early when the path is empty or the file is missing; otherwise
     * FileUtil decides how the file is opened.
     */
    public void openLocalFile(Context context, FileCommonBean bean){
        JCLog.d(TAG, "openLocalFile bean="+bean);
        // A null bean is handled like an empty path, so both end in the invalid-path toast.
        String localPath = bean==null?null:bean.getLocalPath();
        if(TextUtils.isEmpty(localPath)){
            JCToast.show(context.getString(R.string.error_file_path_invalid));
            JCLog.d(TAG, "openLocalFile invalid localPath="+localPath);
            return;
        }
        File file = new File(localPath);
        if( !file.exists()){
            JCToast.show(context.getString(R.string.error_local_file_not_exists));
            JCLog.d(TAG, "openLocalFile file not found! "+localPath);
            return;
        }

        FileUtil.openLocalFile(context, file);
    }


    @SuppressLint("CheckResult")
    public void openRemoteFile(Activity context, FileCommonBean bean){

        JCLog.d(TAG, "openRemoteFile bean="+bean);

        // Unlike openLocalFile, this dereferences the bean at once, so it must not be null. An
        // empty name stops here with only a log line, because the cache file name is built from it
        // below.
        if(TextUtils.isEmpty(bean.getName())){
            JCLog.w(TAG, "openRemoteFile file name is empty!");
            return;
        }

        // A recorded local copy is opened as is, without any hash check.
        String localPath = bean.getLocalPath();
        if( !TextUtils.isEmpty(localPath)){
            File localFile = new File(localPath);
            if(localFile.exists()) {
                FileUtil.openLocalFile(context, new File(bean.getLocalPath()));
                return;
            }
        }

        // 本地已存在就直接打开，不存在再去下载
        String fileName = null;
        // With an MD5 the cache name is the hash plus the extension FileUtil derives from the
        // name. For example, if that extension is ".pdf", the name becomes "<md5>.pdf", so two
        // entries with the same content share one cache file. Without an MD5 the plain display
        // name is used.
        if( !TextUtils.isEmpty(bean.getMd5())) {
            fileName = bean.getMd5() +FileUtil.getFileExtensionWithDot(bean.getName());
        } else {
            fileName = bean.getName();
        }
        File secFile = new File(JCDirectoryUtil.getDocumentCacheDir(), fileName);
        JCLog.i(TAG, "openRemoteFile other:"+secFile.getAbsolutePath()+" | file.exists()="+secFile.exists());

        // File.length() is 0 for a missing file, so a missing, empty or hash-mismatched file is
        // deleted here. The existence check below then sends all of those cases to a fresh
        // download.
        if (secFile.length() <= 0 || !FileUtil.isFileMatchingHash(secFile, bean.getMd5())) {
            // 不存在或者MD5不匹配，就删除
            secFile.delete();
        }

        //不存在或者文件大小为0，就直接去下载
        if (!secFile.exists()) {
            downloadFile(context,bean,secFile.getAbsolutePath());
        } else {
            FileUtil.openLocalFile(context,secFile);
        }

    }

    /**
     * Starts the download into targetPath. Results arrive later through the two observers, which
     * show and hide progress, clean up on failure and, on success, open the file.
     */
    private void downloadFile(Context context,FileCommonBean bean,String targetPath) {

        JCLog.i(TAG, "createTask target="+targetPath+" | bean="+bean);


        DocDownloadObserver observer = new DocDownloadObserver(context, bean, targetPath);

        File file = new File(targetPath);

        // Creates an empty placeholder before the download starts. If creation fails the stack
        // trace is printed and the download still goes ahead.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The source is the bean's path and the MD5 is passed along with it. The anonymous
        // observer casts the context to BaseActivity for its progress dialog, so a context of any
        // other kind fails here.
        AliceManager.download(observer, bean.getPath(), file, "", bean.getMd5(), new AliceManager.SyncRetryObserver((BaseActivity) context, false) {

            // Closes the activity's progress dialog, tells the user, and removes the partial
            // target so the next attempt does not pick it up from the cache.
            @SuppressLint("CheckResult")
            @Override
            protected void onSyncFailure(int code, String msg, JSONObject reply) {
                ((BaseActivity)context).cancelProgressDialog();
                JCLog.i(TAG, "createTask onSyncFailure():[" + code + "]" + msg);
                JCToast.show(context.getResources().getString(R.string.error_open_file));
                JCLog.i(TAG, "download fail");
                // 删除下载失败的文件
                File failedFile = new File(targetPath);
                if (failedFile.exists()) {
                    failedFile.delete();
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

            // A reply counts as success only if it is non-empty and parses into a BoxBaseRsponse
            // with code 0. Anything else deletes the target.
            @SuppressLint("CheckResult")
            @Override
            protected void onSyncSuccess(JSONObject reply) {
                ((BaseActivity)context).cancelProgressDialog();
                JCLog.i(TAG, "createTask onSyncSuccess():" + reply);

                if (reply == null || reply.length() == 0) {
                    JCToast.show(context.getResources().getString(R.string.error_open_file));
                    // 删除下载失败的文件
                    File failedFile = new File(targetPath);
                    if (failedFile.exists()) {
                        failedFile.delete();
                    }
                } else {

                    // 将 reply JSONObject 转换成 BoxBaseRsponse 对象
                    BoxBaseRsponse replyObj = gson.fromJson(reply.toString(), BoxBaseRsponse.class);

                    // A code of 0 does nothing here; opening the file is left to
                    // DocDownloadObserver.onFinished.
                    if (replyObj.getCode() != 0) {
                        JCToast.show(context.getResources().getString(R.string.error_open_file));
                        // 删除下载失败的文件
                        File failedFile = new File(targetPath);
                        if (failedFile.exists()) {
                            failedFile.delete();
                        }
                    }

                }

            }
        });
    }

    /**
     * Download callbacks for one target file. The state field records the outcome and the own
     * LoadingDialog shows progress; a failure callback deletes the target and shows a toast.
     */
    class DocDownloadObserver implements DownloadTaskObserver {
        private LoadingDialog progressDialog;
        private Context context;
        private String targetPath;
        private String downloadUrl;
        private FileCommonBean fileBean;
        // 下载状态：6 为已完成，5 为失败
        private volatile int state;


        /**
         * The state starts at 2. This is the only value for which showLoadingDialog still shows
         * the dialog, and the field is volatile because the main thread reads it.
         */
        DocDownloadObserver(Context context, final FileCommonBean bean, String target) {
            this.context = context;
            this.targetPath = target;
            this.downloadUrl = bean.getPath();
            this.fileBean = bean;
            this.state = 2;
        }



        /**
         * Runs on the main thread. The status argument is ignored, and nothing is shown for a
         * non-Activity context or a finishing activity. Once the state has moved to 6 or 5, a
         * dialog that arrives late is skipped too. The dialog is created once and reused.
         */
        private void showLoadingDialog(Integer status) throws Exception {
            if ((context instanceof Activity)) {
                if (((Activity) context).isFinishing()) return;
                if (state != 2) return;

                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(context);
                }

                progressDialog.show();
            }
        }

        /**
         * Any state other than 6 counts as failure here, including the initial 2, so the target is
         * deleted and the user sees the error toast.
         */
        @Override
        @SuppressLint("CheckResult")
        public void onFinally() {
            JCLog.i(TAG, Thread.currentThread().getName() + "==" + "onFinally=");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (state != 6) {
                JCToast.show(context.getResources().getString(R.string.error_open_file));
                // 删除下载失败的文件
                File failedFile = new File(targetPath);
                if (failedFile.exists()) {
                    failedFile.delete();
                }
            }

        }

        @Override
        public void onFinished() {
            // State is set to 6 before the checks below, so onFinally keeps the file even when it
            // later turns out not to be a document.
            state = 6;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            JCLog.i(TAG, Thread.currentThread().getName() + "==" + "onFinished=" + targetPath);
            if (TextUtils.isEmpty(targetPath)) return;
            File saveFile = new File(targetPath);
            if (!saveFile.exists()) {
                JCLog.e(TAG, Thread.currentThread().getName() + "==" + "onFinished=" + "download file is not exists!");
                return;
            }
            // A file that exists but is not recognised as a document is logged and left unopened.
            if (!FileUtil.isDocument(targetPath)) {
                JCLog.e(TAG, Thread.currentThread().getName() + "==" + "onFinished=" + "download file is not a Doc file!");
                return;
            }
            // Writes the path into the caller's bean, then reenters openLocalFile, which checks
            // existence again before opening.
            fileBean.setLocalPath(targetPath);
            DocController.getInstance().openLocalFile(context, fileBean);
        }


        /**
         * Local, remote and timeout errors are handled the same way: state 5, dismiss the dialog,
         * delete the target and show the error toast.
         */
        @SuppressLint("CheckResult")
        @Override
        public void onLocalError(Throwable th) {
            JCLog.i(TAG, Thread.currentThread().getName() + "==" + "onLocalError=" + th.getMessage());
            state = 5;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }
            JCToast.show(context.getResources().getString(R.string.error_open_file));

        }

        /**
         * Progress is only logged; the dialog does not show a percentage.
         */
        @Override
        public void onReceived(long bytes, long total) {
            JCLog.i(TAG, Thread.currentThread().getName() + "==" + "onReceived=" + bytes + "/" + total);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onRemoteError(int code, String msg) {
            JCLog.i(TAG, Thread.currentThread().getName() + "==" + "onRemoteError=" + code);
            state = 5;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }

            JCToast.show(context.getResources().getString(R.string.error_open_file));
        }

        @SuppressLint("CheckResult")
        @Override
        public void onStart() {
            JCLog.i(TAG, Thread.currentThread().getName() + "==" + "onStart=" + targetPath);
            // Posts to the main thread, because the dialog can only be shown from there. The value
            // 1 just triggers the emission.
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(status -> showLoadingDialog(status));
        }

        /**
         * Only hides the dialog; the state and the partial file are left unchanged.
         */
        @Override
        public void onStop() {
            JCLog.i(TAG, Thread.currentThread().toString() + " ==" + "onStop=" + targetPath);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }

        @SuppressLint("CheckResult")
        @Override
        public void onTimeout() {
            JCLog.i(TAG, Thread.currentThread().getName() + "==" + "onTimeout=");
            state = 5;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }
            JCToast.show(context.getResources().getString(R.string.error_open_file));
        }
    }

}
