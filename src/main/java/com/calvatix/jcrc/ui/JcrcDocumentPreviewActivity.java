/*
 * Shows one document full screen in a TbsReaderView, either opened straight from the device or, in
 * on-screen mode, played through PlayManager after it connects. handleIntent reads the
 * FileCommonBean and the on-screen flag from the Intent. The local path goes to openFile, which
 * uses an existing local file or a copy in the document cache directory. When that copy is
 * missing, downloadFile fetches it through AliceManager, and a FileDownloadObserver calls openFile
 * again once the download finishes. The connect path runs through connectCallback, whose success
 * hands the bean to directPlay. The fileBean field is the shared state: openFile only proceeds for
 * the bean it holds, and both updateUploadState methods read it to set the title and the upload
 * button.
 */
package com.calvatix.jcrc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.annotation.ActivityBinding;
import lib.core.app.action.FileOpener;
import app.remote.play.PlayManager;
import app.remote.play.model.PlayInfo;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.FileUtils;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.entity.BoxBaseRsponse;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionDialogs;
import com.calvatix.sharebox.permission.PermissionHelper;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.BasePopup;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.TbsReaderView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 文档预览
 */
@Deprecated
@ActivityBinding
public class JcrcDocumentPreviewActivity extends BaseActivity {

    private static final String LOG_TAG = "JcrcDocumentPreviewActivity";
    /**
     * Read once when the activity is constructed; openFile passes it to the reader as tempPath and
     * looks in it for a leftover empty copy of the document.
     */
    private String tempDir = JCDirectoryUtil.getDocumentCacheDir();
    /**
     * Lets the anonymous callbacks and the inner observer reach the outer instance and its
     * BaseActivity dialog methods.
     */
    private JcrcDocumentPreviewActivity activity = this;
    private Resources resources = MyApplication.getInstance().getResources();

    /**
     * The document now on screen, replaced by every handleIntent; openFile ignores any other bean,
     * so a download started for an older intent does not reopen over a newer one.
     */
    private FileCommonBean fileBean;
    /**
     * Taken from the "opOnScreen" extra; it picks connect-and-play over a local open, and in
     * stopOnScreenPlay it decides whether stopping also closes the screen.
     */
    private boolean onScreen;
    /**
     * Set to null by onRefreshClick, which makes openFile build a new reader before reopening.
     */
    private TbsReaderView readerView;
    private RelativeLayout readerContainer;
    private View maskView;
    private InfoPopup infoPop;
    private RelativeLayout titleBackLayout;
    private RelativeLayout playLayout;
    private RelativeLayout closeLayout;
    private RelativeLayout uploadLayout;
    private TextView titleNameText;
    private LinearLayout onScreenTitleLayout;
    private TextView boxNameText;
    private ConstraintLayout loadingLayout;
    private ImageView loadingIcon;
    private ImageView uploadIcon;
    private ImageView playIcon;

    /**
     * onDestroy removes playCallback and stopCallback from PlayManager, and uploadCallback removes
     * itself once its result arrives.
     */
    private PlayManager.PlayCallback playCallback = null;
    private PlayManager.PlayCallback stopCallback = null;
    private PlayManager.PlayCallback uploadCallback = null;

    /**
     * Every view field must be bound before handleIntent runs at the end, because handleIntent
     * calls updateUploadState, which touches the title, close, play and upload views straight
     * away.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setFullScreenModeWithoutNoTitle();
        setContentView(R.layout.jcrc_activity_document_preview);
        readerContainer = findViewById(R.id.tbsView);
        maskView = findViewById(R.id.mask_black);
        titleBackLayout = findViewById(R.id.rl_title_back);
        RelativeLayout infoLayout = findViewById(R.id.rl_info);
        playLayout = findViewById(R.id.rl_play);
        playIcon = findViewById(R.id.iv_play);
        RelativeLayout refreshLayout = findViewById(R.id.rl_refresh);
        closeLayout = findViewById(R.id.rl_close);
        uploadLayout = findViewById(R.id.rl_upload);
        uploadIcon = findViewById(R.id.iv_upload);
        titleNameText = findViewById(R.id.tv_title_name);
        onScreenTitleLayout = findViewById(R.id.ll_title_on_screen);
        boxNameText = findViewById(R.id.tv_box_name);
        loadingLayout = findViewById(R.id.cl_loading);
        loadingLayout.setBackgroundColor(resources.getColor(R.color.jcrcColorBlack));
        loadingIcon = findViewById(R.id.iv_loading);

        // The reader callback only logs; no reader action changes this screen's state.
        readerView = new TbsReaderView(this, (action, arg1, arg2) -> JCLog.i(LOG_TAG, "TbsReaderView.ReaderCallback() onCallBackAction()"));
        readerContainer.addView(readerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Each handler is a method reference declared with throws Exception, as
        // ViewUtils.setClickAction accepts it.
        ViewUtils.setClickAction(titleBackLayout, this::onBackClick);
        ViewUtils.setClickAction(infoLayout, this::onInfoClick);
        ViewUtils.setClickAction(refreshLayout, this::onRefreshClick);
        ViewUtils.setClickAction(uploadLayout, this::onUploadClick);
        ViewUtils.setClickAction(playLayout, this::onPlayClick);
        ViewUtils.setClickAction(closeLayout, this::onCloseClick);

        handleIntent(getIntent());
    }

    /**
     * hideMask calls this again to undo the status bar change that showMask makes.
     */
    @Override
    protected void setStatusBar() {
        setStatusBarForDefaultMode(true, MyApplication.getInstance().getResources().getColor(R.color.colorWhite));
    }

    /**
     * A new Intent reuses this instance, so handleIntent swaps fileBean and reruns the open or
     * connect path on the existing reader.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reads the document and the mode from the Intent, resets the title to the local look, then
     * either starts a PlayManager connection or opens the file.
     */
    private void handleIntent(Intent intent) {
        // Built only on the first intent, so later intents reuse the same object and
        // removeCallback can find the one PlayManager holds.
        if (playCallback == null) {
            playCallback = new PlayManager.PlayCallback() {
                @Override
                public void onResult(JSONObject object) {
                    JCLog.i(LOG_TAG, "mJcrcActionCallback onResult() " + object);
                    // optInt returns 0 when "code" is missing, so a result with no code counts as
                    // success, just like {"code":0}.
                    int code = object.optInt("code");
                    boolean isSuccess = code == 0;

                    // Success switches the title bar to the on-screen layout; failure keeps the
                    // local layout with the back button and file name.
                    updateUploadState(isSuccess);
                    if (isSuccess) {
                        // Removed only after success; a failed result leaves it registered for
                        // later results.
                        PlayManager.getInstance().removeCallback(playCallback);
                    }
                }

                @Override
                public void onStart() {
                    JCLog.i(LOG_TAG, "mJcrcActionCallback onStart()");
                    // Reverts to the local title while the play icon shows the animated loading
                    // drawable loaded through Glide.
                    updateUploadState(false);
                    Glide.with(activity).asDrawable().load(R.mipmap.loading).into(playIcon);
                }
            };
        }

        // May be null; openFile then shows a toast and closes, and directPlay simply returns.
        fileBean = (FileCommonBean) intent.getSerializableExtra("Source");
        onScreen = intent.getBooleanExtra("opOnScreen", false);
        // Resets the title to the local look before either path, so the file name is shown while
        // connecting.
        updateUploadState(false);
        if (onScreen) {
            showLoadingDelayed();
            // Registered before connect so that events from this connect reach connectCallback;
            // onDestroy removes it again.
            PlayManager.getInstance().addConnectCallback(connectCallback);
            PlayManager.getInstance().connect(activity);
        } else {
            openFile(fileBean);
        }
    }

    /**
     * Posts to the main thread through a one-item Observable so PlayManager callbacks on any
     * thread can call it; the returned Disposable is dropped.
     */
    @SuppressLint("CheckResult")
    private void hideLoading() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(this::hideLoadingView);
    }

    /**
     * Clearing the animation stops the spinner, which showLoading started.
     */
    private void hideLoadingView(Integer i) throws Exception {
        loadingLayout.setVisibility(ConstraintLayout.GONE);
        loadingIcon.setAnimation(null);
    }

    /**
     * Same main-thread post as hideLoading, but shows the overlay and starts the rotation
     * animation.
     */
    @SuppressLint("CheckResult")
    private void showLoadingDelayed() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showLoading);
    }

    private void showLoading(Integer i) throws Exception {
        loadingLayout.setVisibility(ConstraintLayout.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotation);
        loadingIcon.startAnimation(rotateAnimation);
    }

    /**
     * Drives the on-screen path: onStart and onSuccess show and hide the overlay, and success
     * plays the current fileBean.
     */
    private final PlayManager.ConnectCallback connectCallback = new PlayManager.ConnectCallback() {
        @Override
        public void onStart() {
            JCLog.d(LOG_TAG, "ConnectCallback onStart()");
            showLoadingDelayed();
        }

        @Override
        public void onSuccess() {
            JCLog.d(LOG_TAG, "ConnectCallback onSuccess()");
            hideLoading();
            updateUploadState(true);
            // Plays whatever fileBean holds at the moment the connection succeeds, not necessarily
            // the bean from the intent that started it.
            directPlay(fileBean);
        }

        @Override
        public void onFailed(int code, String msg) {
            JCLog.d(LOG_TAG, "ConnectCallback onFailed()");
            updateUploadState(false);
            hideLoading();
            // Hands the failure UI to PlayManager, then releases the connection; the screen stays
            // open in its local title layout.
            PlayManager.getInstance().handleConnectFailure(activity, null, null, null);
            PlayManager.getInstance().release();
        }
    };

    /**
     * Opens fileCommonBean in the reader: picks an existing local file or the cached copy, starts
     * a download and returns when neither exists, then runs preOpen and openFile on the reader and
     * records analytics for the result.
     */
    private void openFile(FileCommonBean fileCommonBean) {

        if (fileCommonBean == null) {
            JCToast.show("文件预览失败，未收到正确的文档信息");
            finish();
            return;
        }

        // The download observer calls back with the bean it was created for; if fileBean has since
        // changed and no longer equals it, nothing is opened.
        if (!fileCommonBean.equals(fileBean)) {
            return;
        }

        // Null only after onRefreshClick; the container is emptied so the old reader view does not
        // stay under the new one.
        if (readerView == null) {
            readerView = new TbsReaderView(this, (action, arg1, arg2) -> {
                JCLog.i(LOG_TAG, "TbsReaderView.ReaderCallback() onCallBackAction()");
            });
            readerContainer.removeAllViews();
            readerContainer.addView(readerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        String localPath = fileCommonBean.getLocalPath();
        File localFile = null;
        // The local path is used only when it is non-empty and points at an existing file;
        // otherwise the document is treated as remote.
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                localFile = file;
            }
        }
        // Remembers that filePath points into the cache, so the failure branch deletes only a
        // cached copy and never the user's own file.
        boolean cachedCopy = localFile == null;
        if (localFile == null) { //remote file
            String name = fileCommonBean.getName();
            if (TextUtils.isEmpty(name)) {
                JCLog.w(LOG_TAG, "openRemoteFile file name is empty!");
                finish();
                return;
            }
            // The cached copy is keyed by file name alone, for example name "a.pdf" gives
            // <cacheDir>/a.pdf, so two documents with the same name share one cache entry.
            localFile = new File(JCDirectoryUtil.getDocumentCacheDir(), name);
            JCLog.i(LOG_TAG, "openRemoteFile other:" + localFile.getAbsolutePath() + " | exists=" + localFile.exists() + " | length=" + localFile.length() );
            // && binds tighter than ||, so a 0-byte copy is always deleted, while a non-empty copy
            // is deleted only when the bean has an MD5 and it differs from the file's; with an
            // empty MD5 any non-empty copy is kept.
            if (localFile.exists() && (localFile.length() <= 0 || !TextUtils.isEmpty(fileCommonBean.getMd5()) && !fileCommonBean.getMd5().equals(FileUtils.getMd5(localFile))) ) {
                localFile.delete();
            }

            // Downloads and returns; FileDownloadObserver.onFinished posts a call back into
            // openFile once the file is there.
            if (!localFile.exists()) {
                downloadFile(activity, fileCommonBean, localFile.getAbsolutePath());
                return;
            }
        }

        String filePath = localFile.getAbsolutePath();

        File fileRes = new File(tempDir);
        if (!fileRes.exists()) {
            JCLog.d(LOG_TAG, "准备创建/TbsReaderTemp！！");
            // A failed mkdirs is only logged; the open still goes ahead.
            if (!fileRes.mkdirs()) {
                JCLog.d(LOG_TAG, "创建/TbsReaderTemp失败！！！！！");
            }
        }


        File fileTemp = new File(tempDir, fileCommonBean.getName());
        // A leftover empty file of the same name in the temp directory is removed before the
        // reader uses it.
        if (fileTemp.exists() && fileTemp.length() <= 0) {
            fileTemp.delete();
        }

        Bundle bundle = new Bundle();
        JCLog.i(LOG_TAG, "filePath" + filePath);
        JCLog.i(LOG_TAG, "tempPath" + tempDir);
        // The reader reads the document from "filePath" and keeps its working files under
        // "tempPath".
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tempDir);

        // The type string from FileUtils is used both for the analytics events and for preOpen.
        String fileType = FileUtils.getFileType(filePath);
        long startTime = System.currentTimeMillis();
        JCAnalysis.getInstance().onTBSFileOpenEvent(fileType);
        // preOpen decides from the file extension whether the reader can show this type. If it
        // cannot, a cached copy at filePath is deleted and the screen closes.
        boolean result = readerView.preOpen(FileUtils.getFileType(filePath), false);
        JCLog.i(LOG_TAG, "result  " + result);

        if (result) {
            readerView.openFile(bundle);
            // Holds the difference of two currentTimeMillis readings, taken before the open event
            // and after openFile, and is reported to onTBSFileOKEvent.
            long seconds = System.currentTimeMillis() - startTime;
            JCAnalysis.getInstance().onTBSFileOKEvent(fileType, seconds);

            // The listener is added only when the reader's first child is a ViewGroup; otherwise
            // the menu view is left as the reader shows it.
            if (readerView.getChildCount() > 0) {
                View frameView = readerView.getChildAt(0);
                if (frameView instanceof ViewGroup) {
                    ViewGroup frameLayout = (ViewGroup) frameView;
                    // hides the reader's built-in menu view when it is added
                    frameLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            String className = child.getClass().getCanonicalName();
                            if (className.equals("com.tencent.mtt.external.reader.internal.menuConfig.MenuView")) {
                                child.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                            JCLog.i(LOG_TAG, "frameLayout.setOnHierarchyChangeListener() onChildViewRemoved()");
                        }
                    });
                }
            }

        } else {
            // The failure event gets an empty reason string.
            JCAnalysis.getInstance().onTBSFileFailedEvent(fileType, "");
            if (cachedCopy) {
                FileUtils.deleteFile(activity,new File(filePath));
            }
            finish();
        }
    }

    /**
     * Tracks one document download and reopens the document on the main thread when it completes;
     * on any failure it deletes the target file so the next openFile does not reuse a partial
     * copy.
     */
    class FileDownloadObserver implements DownloadTaskObserver {

        private BaseActivity context;
        private FileCommonBean fileBean;
        private String remotePath;
        private String targetPath;

        /**
         * Starts at 2 in the constructor; only showDownloadDialog checks for 2, and onFinally
         * checks for 6. It is volatile because the download callbacks write it while main-thread
         * posts read it.
         */
        private volatile int state; //6 once finished, 5 after an error

        FileDownloadObserver(BaseActivity context, FileCommonBean fileBean, String localPath) {
            this.context = context;
            this.targetPath = localPath;
            this.remotePath = fileBean.getRemotePath();
            this.fileBean = fileBean;
            this.state = 2;
        }

        @Override
        @SuppressLint("CheckResult")
        public void onStart() {
            // Logs the thread name because the download callbacks may run off the main thread; the
            // dialog is posted to the main thread.
            JCLog.i(LOG_TAG, Thread.currentThread().getName() + "==onStart=" + targetPath);
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showDownloadDialog);
        }

        private void showDownloadDialog(Integer i) throws Exception {
            // If the download already finished or failed before this post ran, no progress dialog
            // is shown that nothing would close.
            if (state != 2) return;
            // Uses the outer activity field, not the context passed to the constructor.
            if (null != activity && !activity.isFinishing()) {
                activity.showProgressDialog(true);
            }
        }

        @Override
        public void onReceived(long rate, long total) {
            JCLog.i(LOG_TAG, Thread.currentThread().getName() + "==onReceived=" + rate + "/" + total);
        }

        @Override
        @SuppressLint("CheckResult")
        public void onFinished() {
            // Set before anything else so a pending showDownloadDialog and the later onFinally
            // both see the download as finished.
            state = 6;
            if (null != activity) {
                activity.cancelProgressDialog();
            }
            JCLog.i(LOG_TAG, Thread.currentThread().getName() + "==onFinished=" + targetPath);
            // The double negative returns when targetPath is empty, leaving the state at 6 without
            // reopening.
            if (!TextUtils.isEmpty(targetPath) == false) {
                return;
            }
            if (!new File(targetPath).exists()) {
                JCLog.e(LOG_TAG, Thread.currentThread().getName() + "==onFinished=download file is not exists!");
                return;
            }

            // The document is reopened only when FileUtils.getDocumentType returns 1 for the
            // downloaded path; any other result is logged and dropped.
            if (1 != FileUtils.getDocumentType(targetPath)) {
                JCLog.e(LOG_TAG, Thread.currentThread().getName() + "==onFinished=download file is not a Doc file!");
                return;
            }

            // openFile creates and touches views, so it runs in a main-thread post.
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(this::reopenFile);
        }

        private void reopenFile(Integer i) throws Exception {
            openFile(fileBean);
        }

        @Override
        @SuppressLint("CheckResult")
        public void onLocalError(Throwable e) {
            JCLog.i(LOG_TAG, Thread.currentThread().getName() + "==onLocalError=" + e.getMessage());
            // Marks failure so onFinally does not treat the download as finished.
            state = 5;
            if (null != activity) {
                activity.cancelProgressDialog();
            }
            // Deletes the partial file: a non-empty partial copy would otherwise be kept by
            // openFile's check whenever the bean has no MD5.
            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }

            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showLocalErrorToast);
        }

        private void showLocalErrorToast(Integer i) throws Exception {
            JCToast.show(context.getResources().getString(R.string.error_open_file));
        }

        @Override
        @SuppressLint("CheckResult")
        public void onRemoteError(int errorCode, String error) {
            JCLog.i(LOG_TAG, Thread.currentThread().getName() + "==onRemoteError=" + errorCode);
            state = 5;
            if (null != activity) {
                activity.cancelProgressDialog();
            }
            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }

            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showRemoteErrorToast);
        }

        private void showRemoteErrorToast(Integer i) throws Exception {
            JCToast.show(context.getResources().getString(R.string.error_open_file));
        }

        @Override
        @SuppressLint("CheckResult")
        public void onTimeout() {
            JCLog.i(LOG_TAG, Thread.currentThread().getName() + "==onTimeout=");
            state = 5;
            if (null != activity) {
                activity.cancelProgressDialog();
            }
            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }

            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showTimeoutToast);
        }

        private void showTimeoutToast(Integer i) throws Exception {
            JCToast.show(context.getResources().getString(R.string.error_open_file));
        }

        @Override
        @SuppressLint("CheckResult")
        public void onFinally() {
            // Cancels the dialog again because onFinally may follow any of the other callbacks;
            // unless onFinished set 6, it posts a toast and deletes the target.
            JCLog.i(LOG_TAG, Thread.currentThread().getName() + "==onFinally=");
            if (null != activity) {
                activity.cancelProgressDialog();
            }
            if (state != 6) {
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showErrorAndDeleteFile);
            }
        }

        private void showErrorAndDeleteFile(Integer i) throws Exception {
            JCToast.show(context.getResources().getString(R.string.error_open_file));
            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public void onStop() {
            // A stopped download only closes the dialog; the target file is left on disk.
            JCLog.i(LOG_TAG, Thread.currentThread().toString() + " ==onStop=" + targetPath);
            if (null != activity) {
                activity.cancelProgressDialog();
            }
        }

    }

    /**
     * Creates an empty target file first and then starts the AliceManager download that reports to
     * a FileDownloadObserver; the SyncRetryObserver handles the sync step's own start, failure and
     * result.
     */
    private void downloadFile(BaseActivity activity, FileCommonBean fileBean, String localPath) {
        JCLog.i(LOG_TAG, "createTask");
        FileDownloadObserver observer = new FileDownloadObserver(activity, fileBean, localPath);
        File file = new File(localPath);
        // A failed createNewFile is only printed; an empty leftover file is later removed by
        // openFile's length check before a new download starts.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The bean's MD5 is passed with the remote path and target file, next to an empty string
        // argument.
        AliceManager.download(observer, fileBean.getRemotePath(), file, "", fileBean.getMd5(), new AliceManager.SyncRetryObserver(activity, false) {
            @Override
            protected void onSyncStart() {
                activity.showProgressDialog(true);
                JCLog.i(LOG_TAG, "createTask onSyncStart()");
            }

            @Override
            @SuppressLint("CheckResult")
            protected void onSyncFailure(int code, String error, JSONObject data) {
                activity.cancelProgressDialog();
                JCLog.i(LOG_TAG, "createTask onSyncFailure():[" + code + "]" + error);
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((value) -> {
                    JCToast.show(activity.getResources().getString(R.string.error_open_file));
                    JCLog.i(LOG_TAG, "download fail");
                    File partialFile = new File(localPath);
                    if (partialFile.exists()) {
                        partialFile.delete();
                    }
                });
            }

            @Override
            @SuppressLint("CheckResult")
            protected void onSyncSuccess(JSONObject data) {
                activity.cancelProgressDialog();
                JCLog.i(LOG_TAG, "createTask onSyncSuccess():" + data);
                // A null or empty sync result counts as failure: toast on the main thread and
                // delete the partial target.
                if (data == null || data.length() == 0) {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((value) -> {
                        JCToast.show(activity.getResources().getString(R.string.error_open_file));
                        File partialFile = new File(localPath);
                        if (partialFile.exists()) {
                            partialFile.delete();
                        }
                    });
                } else {
                    // The result is parsed with Gson; any nonzero code is a failure, and code 0
                    // does nothing here because the observer handles reopening.
                    BoxBaseRsponse response = new Gson().fromJson(data.toString(), BoxBaseRsponse.class);
                    if (response.getCode() != 0) {
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((value) -> {
                            JCToast.show(activity.getResources().getString(R.string.error_open_file));
                            File partialFile = new File(localPath);
                            if (partialFile.exists()) {
                                partialFile.delete();
                            }
                        });
                    }
                }
            }

            @Override
            protected void onSyncFinish() {
                JCLog.i(LOG_TAG, "createTask onSyncFinish()");
            }
        });

    }

    /**
     * Closes the screen, but while PlayManager reports a "doc" play it first asks whether to keep
     * that play running or stop it.
     */
    public void safeFinish() {
        if (PlayManager.getInstance().isPlaying("doc")) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            // The positive button leaves the play running and exits; the negative button stops the
            // play.
            dialog.setPositiveListener(v -> onCloseDialogExit(dialog, v));
            dialog.setNegativeListener(v -> onCloseDialogStop(dialog, v));
            dialog.setCancelable(true);
            dialog.setTitle(activity.getResources().getString(R.string.jcrc_on_screen_close_dialog_hint));
            dialog.setContent(resources.getString(R.string.jcrc_on_screen_close_dialog_hint1));
            dialog.setPositiveText(activity.getResources().getString(R.string.jcrc_on_screen_dialog_keep));
            dialog.setNegativeText(activity.getResources().getString(R.string.jcrc_on_screen_dialog_stop));
            dialog.show();
        } else {
            finish();
        }
    }

    private void onCloseDialogExit(final ConfirmDialog dialog, View v) {
        dialog.dismiss();
        finishWithTransition();
    }

    /**
     * The fade-out animation is set right after finish so it runs as this screen closes.
     */
    private void finishWithTransition() {
        finish();
        overridePendingTransition(0, R.anim.jcrc_fade_out_from_bottom);
    }

    private void onCloseDialogStop(final ConfirmDialog dialog, View v) {
        dialog.dismiss();
        stopOnScreenPlay();
    }

    /**
     * In on-screen mode stopping also closes the screen; in local mode the screen stays open and
     * the title reverts to the local layout.
     */
    private void stopOnScreenPlay() {
        PlayManager.getInstance().stopPlay("doc", null);
        if (onScreen) {
            finishWithTransition();
        } else {
            updateUploadState(false);
        }
        PlayManager.getInstance().removeCallback(stopCallback);
    }

    /**
     * Every touch is forwarded to PlayManager under the "doc" key, then dispatched as usual, so
     * the reader still gets it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        PlayManager.getInstance().onTouchEvent("doc", event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Darkens the screen behind the info popup; hideMask restores both the view and the status
     * bar.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    /**
     * The first back press only closes an open info popup; otherwise it goes through the same
     * close check as the close button.
     */
    @Override
    public void onBackPressed() {
        if (infoPop != null && infoPop.isShowing()) {
            closeInfoPop();
        } else {
            safeFinish();
        }

    }

    /**
     * Unregisters from PlayManager so it stops calling into this destroyed screen, then stops the
     * reader.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(LOG_TAG, "onDestroy()");
        PlayManager.getInstance().removeCallback(playCallback);
        PlayManager.getInstance().removeCallback(stopCallback);
        PlayManager.getInstance().removeConnectCallback(connectCallback);
        if (readerView != null) {
            readerView.onStop();
        }
    }

    /**
     * Asks for storage permission and opens the bean once it is granted; the activity must be a
     * BaseActivity, or the rationale cast throws ClassCastException.
     */
    public void openRemoteFile(final Activity activity, final FileCommonBean fileCommonBean) {
        JCLog.i(LOG_TAG, "openRemoteFile bean=" + fileCommonBean);
        PermissionHelper.with(activity)
                .permission(PermissionConstants.PermissionGroup.STORAGE)
                .callback(new PermissionCallback() {
                    @Override
                    @SuppressLint("CheckResult")
                    public void onPermissionGranted() {
                        openFile(fileCommonBean);
                    }

                    @Override
                    public void onPermissonReject(String[] deniedPermissions) {
                        PermissionDialogs.showRejectDialog(activity, this, deniedPermissions);
                    }

                    @Override
                    public void shouldShowRational(String[] permissions) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        baseActivity.shouldShowRationalAction(10, permissions);
                    }
                })
                .request();
    }

    /**
     * Sends every dismissal, including ones this class did not start, through closeInfoPop so the
     * mask and status bar are restored.
     */
    class InfoPopup extends BasePopup {

        InfoPopup(Activity context) {
            super(context);
        }

        @Override
        public void onDismiss() {
            activity.closeInfoPop();
        }
    }


    /**
     * Dropping the reader makes openFile build a new one, so a refresh reopens the current
     * document from scratch.
     */
    private void onRefreshClick(Object o) throws Exception {
        if (readerView != null) {
            readerView.onStop();
            readerView = null;
        }
        openFile(fileBean);
    }

    private void onInfoClick(Object o) throws Exception {
        showInfoPop();
    }

    private void onUploadClick(Object o) throws Exception {
        uploadFile(fileBean);
    }

    private void onCloseClick(Object o) throws Exception {
        safeFinish();
    }

    /**
     * Hands the current bean to FileOpener with true rather than connecting through this screen's
     * own PlayManager path.
     */
    private void onPlayClick(Object o) throws Exception {
        JCLog.i(LOG_TAG, "directPlay:mFileCommonBean=" + fileBean);
        FileOpener.open(activity, fileBean, true);
    }

    private void onBackClick(Object o) throws Exception {
        onBackPressed();
    }

    private void onMaskClick(Object o) throws Exception {
        closeInfoPop();
    }

    /**
     * The popup is created once and reused; the mask is made clickable here so a tap outside the
     * popup closes it.
     */
    private void showInfoPop() {
        if (infoPop == null) {
            infoPop = new InfoPopup(activity);
        }
        infoPop.show(fileBean, getWindow().getDecorView());
        showMask();
        ViewUtils.setClickAction(maskView, this::onMaskClick);
    }

    /**
     * The mask is hidden even when the popup is not showing, which lets InfoPopup.onDismiss call
     * this after the popup is already gone.
     */
    public void closeInfoPop() {
        if (infoPop != null && infoPop.isShowing()) {
            infoPop.dismiss();
        }
        hideMask();
    }

    /**
     * The parameter shadows the onScreen field: true shows the close button, hides the back button
     * and shows the current PlayInfo's name; false shows the back button and the file name. Both
     * branches then refresh the upload button.
     */
    private void updateUploadState(boolean onScreen) {
        JCLog.i(LOG_TAG, "setTitleUiState() " + onScreen);
        if (onScreen) {
            closeLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);

            playIcon.setImageResource(R.drawable.jcrc_button_icon_play_white_click_selector);

            titleNameText.setVisibility(View.GONE);
            titleBackLayout.setVisibility(View.GONE);
            onScreenTitleLayout.setVisibility(View.VISIBLE);

            PlayInfo playInfo = PlayManager.getInstance().getCurrentPlayInfo();
            if (playInfo != null) {
                boxNameText.setText(playInfo.getName());
            }
        } else {
            closeLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);

            playIcon.setImageResource(R.drawable.jcrc_button_icon_play_white_click_selector);

            titleBackLayout.setVisibility(View.VISIBLE);
            titleNameText.setVisibility(View.VISIBLE);
            onScreenTitleLayout.setVisibility(View.GONE);
            if (fileBean != null) {
                titleNameText.setText(fileBean.getName());
            }
        }
        updateUploadState();
    }

    /**
     * Hides the upload button for documents with a remote path; for a local one it shows the
     * loading drawable while PlayManager reports its key as uploading, otherwise the upload icon.
     */
    private void updateUploadState() {
        FileCommonBean commonBean = fileBean;
        if (commonBean == null) {
            return;
        }

        boolean isRemote = !TextUtils.isEmpty(commonBean.getRemotePath());
        uploadLayout.setVisibility(isRemote ? View.GONE : View.VISIBLE);
        if (isRemote) {
            return;
        }

        // The upload key is built from the file name and MD5, so the same name with another MD5
        // counts as a different upload.
        String fileKey = PlayManager.getInstance().buildFileKey(fileBean.getName(), fileBean.getMd5());
        boolean isUploading = PlayManager.getInstance().isUploading(fileKey);
        if (isUploading) {
            Glide.with(activity).asDrawable().load(R.mipmap.loading).into(uploadIcon);
        } else {
            uploadIcon.setImageResource(R.drawable.jcrc_button_icon_upload_white_click_selector);
        }
    }

    /**
     * Plays the bean under the "doc" key with playCallback, which updates the title when results
     * arrive.
     */
    private void directPlay(FileCommonBean fileBean) {

        JCLog.i(LOG_TAG, "directPlay() " + fileBean);
        if (fileBean == null) {
            return;
        }

        PlayManager.getInstance().playFile(activity, "doc", fileBean, null, null, null, playCallback);
    }

    /**
     * Sends a local document to PlayManager and, after a successful upload, sets the bean's path
     * from the returned "dest" plus the file name.
     */
    private void uploadFile(FileCommonBean fileCommonBean) {
        if (fileCommonBean == null) {
            JCLog.e(LOG_TAG, "upload() fileCommonBean is null!");
            return;
        }

        // Created once and reused; it removes itself after each result, so every upload registers
        // it again.
        if (uploadCallback == null) {
            uploadCallback = new PlayManager.PlayCallback() {
                @Override
                public void onStart() {
                    updateUploadState();
                }

                @Override
                public void onResult(JSONObject object) {
                    // On code 0, "dest" is rewritten: "/mnt/sata/JCBOXROOT/localshare/docs/"
                    // becomes "/share/docs/", and a users path is cut to start at the key segment;
                    // any other dest is kept unchanged.
                    int code = object.optInt("code");
                    if (code == 0) {
                        String dest = object.optString("dest");
                        if (dest.startsWith("/mnt/sata/JCBOXROOT/localshare")) {
                            dest = dest.replaceFirst("/mnt/sata/JCBOXROOT/localshare", "/share");
                        } else if (dest.startsWith("/mnt/sata/JCBOXROOT/users/")) {
                            final String key = "/file/我的资料/";
                            int pos = dest.indexOf(key);
                            // When the key segment is not found, indexOf returns -1 and the full
                            // dest is kept.
                            if (pos > 0) {
                                dest = dest.substring(pos);
                            }
                        }
                        // The name is appended directly, so a dest of "/share/docs/" and name
                        // "a.pdf" give "/share/docs/a.pdf".
                        String remotePath = dest + fileCommonBean.getName();
                        fileCommonBean.setPath(remotePath);
                    }

                    // The callback removes itself before refreshing, so the upload button shows
                    // the finished state.
                    PlayManager.getInstance().removeCallback(uploadCallback);
                    updateUploadState();
                }
            };
        }
        PlayManager.getInstance().upload(activity, fileCommonBean, uploadCallback);

    }

}
