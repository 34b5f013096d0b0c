/*
 * Checks the server for a newer app version and drives the download and install of the APK.
 * checkUpdate requests version data, classifies it with checkUpdateType, validates the download
 * URL, stores it on the application object and derives apkFile in the cache directory. An existing
 * file leads straight to the install dialog; otherwise a forced or optional update dialog is
 * shown. Choosing to update calls startDownload, which holds a wake lock, binds DownLoadService so
 * it starts downloading, and shows the progress dialog. The service reports through a main-looper
 * handler that updates progress, or on success renames the received file to apkFile and installs
 * it.
 */
package com.calvatix.sharebox.update.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.bean.VersionUpdateEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.AppUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.update.DownLoadService;
import com.calvatix.sharebox.views.UpdateDialog;
import com.calvatix.sharebox.views.CommonDialog;

import kotlin.Unit;

import java.io.File;

public class UpdateManager {
    private static final String TAG = "UpdateManager";
    public static final int UPDATE_TYPE_OPTIONAL = 0;
    public static final int UPDATE_TYPE_FORCED = 1;
    public static final int UPDATE_TYPE_NONE = 2;
    /**
     * Holds the last result of checkUpdateType. It stays -1 until checkUpdate succeeds, and is
     * also -1 when a version part is not a number.
     */
    private int updateType = -1;
    private PowerManager.WakeLock wakeLock;
    /**
     * Final APK path in the cache directory, set by checkUpdate. Both the rename after download
     * and installApk use it, so checkUpdate must have run before either.
     */
    private File apkFile;
    private Activity activity;
    private String downloadUrl;
    private DownloadDialog downloadDialog;
    private DownLoadService downloadService;
    /**
     * True only between onServiceConnected and the next stopDownload or disconnect. It gates the
     * cancel, stop and unbind calls so they run once per binding.
     */
    private boolean serviceBound = false;
    private Intent serviceIntent;
    private int updateStatus;

    private void onConfirmInstall(CommonDialog commonDialog, View view) {
        commonDialog.dismiss();
        installApk();
    }

    /**
     * Used as the refuse action, so declining ends the hosting activity rather than only closing
     * the dialog.
     */
    private void onRefuseUpdate(CommonDialog commonDialog, View view) {
        commonDialog.dismiss();
        activity.finish();
    }

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示下载的dialog
     */
    private void showDownloadDialog() {
        JCLog.i(TAG, "showDownloadDialog");
        if (null == this.downloadDialog) {
            // Created once and reused, so a later download updates the same dialog.
            this.downloadDialog = new CancelDownloadDialog(this, this.activity);
        }
        this.downloadDialog.show();
    }

    private void showForcedUpdateDialog(VersionUpdateEntity data) {
        UpdateDialog dialog = new UpdateDialog(activity) {
            @Override
            public void onUpdate() {
                super.onUpdate();
                dismissDialog();
                // The update dialog is dismissed before the download starts, leaving only the
                // progress dialog on screen.
                startDownload();
            }
        };
        StringBuilder content = new StringBuilder("更新内容：");
        String updateContent = data.getContent();
        if (!TextUtils.isEmpty(updateContent)) {
            content.append("\n").append(updateContent);
        }

        dialog.setSubContent(content.toString());
        dialog.setUpdateTitle(data.getVersionName());
        // Neither back nor an outside touch closes a forced update dialog.
        dialog.setCancelableAndOutsideTouch(false);
        dialog.show();
    }

    private void showInstallDialog(VersionUpdateEntity versionUpdateEntity) {
        // This is the type sent by the server, not the field computed by checkUpdateType, which
        // this local variable shadows.
        int updateType = versionUpdateEntity.getUpdateType();
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setOnLeftClickListener(view -> dialog.dismiss());
        dialog.setOnRightClickListener(commonDialog -> onConfirmInstall(dialog, commonDialog));
        dialog.setTitle(activity.getResources().getString(R.string.update_app_dialog_has_downloaded_title));
        dialog.setContentText(activity.getResources().getString(R.string.update_app_dialog_has_downloaded_hint));
        // Type 1 is UPDATE_TYPE_FORCED. The left button then replaces the plain dismiss set above
        // with refuse, which finishes the activity instead of only closing the dialog.
        if (1 == updateType) {
            dialog.setOnLeftClickListener(view -> onRefuseUpdate(dialog, view));
            dialog.setLeftButtonText(activity.getResources().getString(R.string.update_app_dialog_button_refuse));
        } else {
            dialog.setLeftButtonText(activity.getResources().getString(R.string.update_app_dialog_button_cancel));
        }
        dialog.setRightButtonText(activity.getResources().getString(R.string.update_app_dialog_button_confirm));
        dialog.setRightButtonTextColor(activity.getResources().getColor(R.color.colorRed));
        dialog.setCancelableOnTouchOutside(false);
        dialog.show();
    }

    private void showDownloadingDialog() {
        CommonDialog dialog = new CommonDialog(activity);
        // The single refuse button finishes the activity, like refusing a forced install.
        dialog.setOnSingleClickListener(commonDialog -> onRefuseUpdate(dialog, commonDialog));
        dialog.setTitle(activity.getResources().getString(R.string.update_app_dialog_title));
        dialog.setContentText(activity.getResources().getString(R.string.update_app_dialog_downloading_hint));
        dialog.showSingleButton(activity.getResources().getString(R.string.update_app_dialog_button_refuse));
        dialog.setCancelableOnTouchOutside(false);
        dialog.show();
    }

    private void showOptionalUpdateDialog(VersionUpdateEntity data) {
        UpdateDialog dialog = new UpdateDialog(activity) {

            @Override
            public void onUpdate() {
                super.onUpdate();
                dismissDialog();
                startDownload();
            }
        };
        StringBuilder content = new StringBuilder("更新内容：");
        String updateContent = data.getContent();
        if (!TextUtils.isEmpty(updateContent)) {
            content.append("\n").append(updateContent);
        }
        dialog.setSubContent(content.toString());
        dialog.setUpdateTitle(data.getVersionName());
        // Unlike the forced dialog, an optional update can be dismissed with back or an outside
        // touch, which skips the download.
        dialog.setCancelableAndOutsideTouch(true);
        dialog.show();
    }

    /**
     * 修改下载进度
     **/
    private void updateDownloadProgress(int progress) {
        // Progress that arrives with no dialog created is dropped.
        if(downloadDialog != null){
            downloadDialog.updateProgress(progress);
        }
    }

    /**
     * 隐藏弹窗和断开下载服务
     **/
    final void stopDownload() {
        // The dialog is dismissed only if it is still showing, because the cancel button dismisses
        // it before calling here.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismissDialog();
        }

        // The running call is cancelled before the service is stopped and unbound. The flag is
        // then cleared, so a second call only touches the dialog. If the service has not connected
        // yet, only the dialog is dismissed.
        if (serviceBound) {
            this.downloadService.cancelDownload();
            this.activity.stopService(serviceIntent);
            releaseWakeLock();
            this.activity.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * 接收下载服务的进度和结果
     **/
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case DownLoadService.MSG_PROGRESS: {
                    int process = msg.arg1;
                    updateDownloadProgress(process);
                    break;
                }
                case DownLoadService.MSG_SUCCESS: {
                    stopDownload();
                    if (serviceBound) {
                        activity.unbindService(serviceConnection);
                        serviceBound = false;
                    }

                    // The received file carries the temporary name. Renaming it to apkFile gives
                    // it the name checkUpdate looks for, so a later check offers the install
                    // dialog instead of downloading again.
                    File tempFile = (File) msg.obj;
                    if (tempFile != null && tempFile.exists()) {
                        JCLog.i(TAG, "DOWNLOAD_APK_SUCCESS:" + "tempFile=" + tempFile.getAbsolutePath());
                        // 重命名
                        tempFile.renameTo(apkFile);
                        installApk();
                        releaseWakeLock();
                    } else {
                        JCToast.show("下载文件不存在");
                    }
                    break;
                }
                case DownLoadService.MSG_FAILURE: {
                    // Failures include an empty cache directory or URL in the service, as well as
                    // network errors.
                    stopDownload();
                    JCToast.show(activity.getResources().getString((R.string.update_app_download_fail)));
                    releaseWakeLock();
                    break;
                }
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds because the service runs in this process and returns its
            // DownloadBinder from onBind.
            DownLoadService.DownloadBinder binder = (DownLoadService.DownloadBinder) iBinder;
            downloadService = binder.getService();
            // From here on, the service's callbacks post to this handler. The download itself was
            // already started in the service's onCreate.
            downloadService.setHandler(handler);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called only when the service's process dies unexpectedly, not after unbindService.
            serviceBound = false;
        }
    };

    /**
     * 开始下载
     */
    private void startDownload() {
        JCLog.i(TAG, "doDownload");
        // The intent is built once and reused, so stopService in stopDownload names the same
        // component.
        if (null == this.serviceIntent) {
            this.serviceIntent = new Intent(this.activity, DownLoadService.class);
        }
        // The wake lock keeps the CPU running while the screen is off. It is released on success,
        // failure or cancel.
        acquireWakeLock();
        // BIND_AUTO_CREATE creates the service if needed, and its onCreate starts the download;
        // the connection callback arrives later on the main thread.
        activity.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        showDownloadDialog();
    }

    /**
     * Compares the server's version with the installed one and returns an UPDATE_TYPE_ constant,
     * or -1 when a version part is not a number. An empty installed name counts as forced, an
     * empty server name as no update, and equal names fall back to build codes. Otherwise
     * dot-separated parts are compared as integers from left to right. For installed 1.2.3 against
     * server 1.10, 2 < 10 at the second part yields the server's update type. For 1.2.3 against
     * 1.2, the missing third part yields NONE.
     */
    public int checkUpdateType(VersionUpdateEntity data) {
        String currentVersionName = AppUtil.getVersionName(activity);
        if (TextUtils.isEmpty(currentVersionName)) {
            return UpdateManager.UPDATE_TYPE_FORCED;
        } else {
            String newestVersionName = data.getVersionName();
            if (TextUtils.isEmpty(newestVersionName)) {
                return UpdateManager.UPDATE_TYPE_NONE;
            } else {
                JCLog.i(TAG, "newestVersionName = " + newestVersionName + " | currentVersionName =" + currentVersionName);
                if (currentVersionName.equals(newestVersionName)) {
                    // With the same version name, only a higher server build code triggers an
                    // update, for example build 12 against installed 11.
                    int newestBuildCode = data.getBuildCode();
                    int currentBuildCode = AppUtil.getVersionCode(activity);

                    JCLog.i(TAG, "newestBuildCode = " + newestBuildCode + " | currentBuildCode =" + currentBuildCode);

                    if (currentBuildCode < newestBuildCode) {
                        return data.getUpdateType();
                    } else {
                        return UpdateManager.UPDATE_TYPE_NONE;
                    }
                } else {
                    try {
                        String[] currentVersions = currentVersionName.split("\\.");
                        String[] newestVersions = newestVersionName.split("\\.");

                        int cur;
                        int newest;
                        int result = -1;
                        for (int i = 0; i < currentVersions.length; i++) {
                            cur = newest = -1;
                            if (!TextUtils.isEmpty(currentVersions[i])) {
                                cur = Integer.parseInt(currentVersions[i]);
                            }
                            JCLog.i(TAG, "cur " + i + " =" + cur);
                            // An empty installed part, as in 1..2, is treated as a forced update.
                            if (cur < 0) {
                                result = UpdateManager.UPDATE_TYPE_FORCED;
                                break;
                            }
                            if (i < newestVersions.length && !TextUtils.isEmpty(newestVersions[i])) {
                                newest = Integer.parseInt(newestVersions[i]);
                            }
                            JCLog.i(TAG, "newest " + i + " =" + newest);
                            // The server version has run out of parts or has an empty one here, so
                            // it is not treated as newer.
                            if (newest < 0) {
                                result = UpdateManager.UPDATE_TYPE_NONE;
                                break;
                            }

                            if (cur < newest) {
                                result = data.getUpdateType();
                                break;
                            } else if (cur > newest) {
                                result = UpdateManager.UPDATE_TYPE_NONE;
                                break;
                            }
                        }
                        // Runs only if all installed parts matched. Any later nonzero server part
                        // means newer: 1.2 against 1.2.1 updates, while 1.2 against 1.2.0 stays
                        // NONE.
                        for (int i = currentVersions.length; result == -1 && i < newestVersions.length; i++) {
                            if (!TextUtils.isEmpty(newestVersions[i]) && Integer.parseInt(newestVersions[i]) > 0) {
                                result = data.getUpdateType();
                            }
                        }
                        return result == -1 ? UpdateManager.UPDATE_TYPE_NONE : result;

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A non-numeric part ends here with -1, which matches none of the type
                    // constants. checkUpdate then shows the install dialog only if the APK already
                    // exists, and otherwise no dialog.
                    return -1;
                }
            }
        }
    }


    /**
     * 取消电源锁
     */
    public void releaseWakeLock() {
        JCLog.d(TAG, "releaseWakeLock()");
        // Releasing and clearing the field lets the next acquireWakeLock build a fresh lock; with
        // no lock held, this does nothing.
        if (null != this.wakeLock) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    /**
     * 锁定电源
     */
    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock() {
        JCLog.d(TAG, "acquireWakeLock()");
        if (null == this.wakeLock) {
            Context context = MyApplication.getInstance();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps only the CPU awake. ON_AFTER_RELEASE makes the release count
            // as user activity, so the screen does not turn off right away.
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TaskWakeLock");
            // Not reference counted, so repeated acquire calls need only a single release.
            this.wakeLock.setReferenceCounted(false);
        }
        // Acquired without a timeout, so it stays held until releaseWakeLock.
        this.wakeLock.acquire();
    }

    /**
     * 升级检测
     */
    public void checkUpdate(Context context, Boolean isChecking) {
        // The context must be a BaseActivity, because the start and finish callbacks cast it to
        // show and hide the progress dialog. isChecking marks a user-requested check: only then do
        // failure and no-update toasts appear. It must not be null, since it is unboxed.
        JCNetManager jcNetManager = new JCNetManager();
        jcNetManager.requestSystemVersionUpdate(new RequestCallBack<SystemVersionUpdateRsp>() {

            @Override
            public void onStart() {
                ((BaseActivity) context).showProgressDialog(true);
            }

            @Override
            public void onFinished() {
                ((BaseActivity) context).cancelProgressDialog();

            }

            @Override
            public void onFailed(int httpCode, int errCode, String errMessage, Object object) {
                JCLog.i(TAG, "onFailed:" + "resultCode=" + errCode + " " + "errorMsg=" + errMessage);
                if (isChecking) {
                    JCToast.toastError(errCode, errMessage);
                }
            }

            @Override
            public void onSucceed(JCParams jcParams, BaseRsp<SystemVersionUpdateRsp> baseRsp, Object object) {
                SystemVersionUpdateRsp systemVersionUpdate = baseRsp.getData();
                JCLog.i(TAG, systemVersionUpdate.toString());
                VersionUpdateEntity data = systemVersionUpdate.getVersionUpdateEntity();
                // The result is stored so getUpdateType can report it after this asynchronous
                // callback.
                updateType = checkUpdateType(data);
                if (UPDATE_TYPE_NONE == updateType) {
                    if (isChecking) {
                        JCToast.show(context.getResources().getString(R.string.update_donnot_need));
                    }
                } else {
                    downloadUrl = data.getUrl();
                    try {
                        Uri uri = Uri.parse(downloadUrl);
                        String scheme = uri.getScheme();
                        // Only http and https URLs are accepted; no scheme or any other scheme
                        // stops here with a toast and no dialog.
                        if (TextUtils.isEmpty(scheme) || (!scheme.equalsIgnoreCase("http")
                                && !scheme.equalsIgnoreCase("https"))) {
                            JCLog.i(TAG, "downUrl=" + downloadUrl + " 匹配url失败 ");
                            JCToast.show(context.getResources().getString(R.string.update_invalid_url));
                            return;
                        }
                    } catch (Exception e) {
                        JCLog.i(TAG, "downUrl=" + downloadUrl + " 匹配url失败 " + e);
                        return;
                    }
                    JCLog.i(TAG, "downUrl=" + downloadUrl + " 匹配url成功");
                    // The service reads this URL when it is created, so it must be stored before
                    // any download starts.
                    MyApplication.getInstance().setDownloadApkUrl(downloadUrl);
                    // The file name is the last URL segment, the same one the service downloads,
                    // so an earlier completed download is found here.
                    apkFile = new File(JCDirectoryUtil.getCacheDir(), downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
                    // An APK already in the cache goes straight to the install dialog for both
                    // forced and optional updates.
                    if (apkFile.exists()) {
                        showInstallDialog(data);
                    } else if (UPDATE_TYPE_FORCED == updateType) {
                        showForcedUpdateDialog(data);
                    } else if (UPDATE_TYPE_OPTIONAL == updateType) {
                        showOptionalUpdateDialog(data);
                    }
                }
            }

            @Override
            public void onProcess(int i, String s, Object o) {
            }
        });
    }

    public int getUpdateType() {
        return updateType;
    }

    public void installApk() {
        // Uses apkFile from the latest successful checkUpdate.
        AppUtil.installApk(activity, apkFile);

    }

    /**
     * A non-static inner class, so subclasses outside UpdateManager must construct it through an
     * enclosing instance.
     */
    class DownloadDialog {
        private Context context;
        private Dialog dialog;
        private TextView sizeView;
        private TextView singleButton;
        private TextView titleView;
        private ContentLoadingProgressBar progressBar;

        @SuppressLint("CheckResult")
        DownloadDialog(Context context) {
            this.dialog = new Dialog(context, R.style.Theme_DialogError);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
            this.singleButton = (TextView) view.findViewById(R.id.tv_signle_button);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.sizeView = (TextView) view.findViewById(R.id.size_text);
            this.progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.update_progress);
            this.context = context;
            // Each click dismisses the dialog and then calls the onConfirm hook, which is empty
            // here and overridden by CancelDownloadDialog.
            RxView.clicks(this.singleButton).subscribe(unit -> onConfirmClick(unit));
            this.dialog.requestWindowFeature(1);
            // Back and outside touches are disabled, so only the button closes the dialog.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setContentView(view);
        }

        private void onConfirmClick(Unit unit) throws Exception {
            dismissDialog();
            DownloadDialog.this.onConfirm();
        }

        public void onConfirm() {
        }

        public void dismissDialog() {
            this.dialog.dismiss();
        }

        public boolean isShowing() {
            return this.dialog.isShowing();
        }

        public void setCancelable(boolean cancelableAndTouchOutside) {
            this.dialog.setCancelable(cancelableAndTouchOutside);
            this.dialog.setCanceledOnTouchOutside(cancelableAndTouchOutside);
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.dialog.setOnDismissListener(onDismissListener);
        }

        /**
         * Expects the 0–100 percentage sent in MSG_PROGRESS arg1; for example, 25 shows 25% in the
         * text and on the bar.
         */
        public void updateProgress(int progress) {
            sizeView.setText("下载进度：" + progress + "%");
            progressBar.setProgress(progress);
        }

        public void setTitle(String title) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        }

        public void show() {
            Window window = this.dialog.getWindow();
            window.setWindowAnimations(R.style.dialog_error_anim);
            window.setGravity(17);
            // A fixed 320 by 160 dp window, converted to pixels for the current screen density.
            window.setLayout(UnitUtil.dpToPx(320.0f), UnitUtil.dpToPx(160.0f));
            this.dialog.show();
        }

    }
}
