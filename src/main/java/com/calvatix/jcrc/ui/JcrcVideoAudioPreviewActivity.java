/*
 * Previews one media file handed in through the intent's "Source" extra, playing it in an
 * ijk-based video view. A local file plays from a file or FileProvider URI, and a remote file
 * plays from an HTTP URL built from AliceManager's base URL. initIntent decides the local and
 * remote flags and the upload button state. onResume starts playback through playSource and
 * onPause releases the player, so playback is set up again on every resume. Player errors open
 * dialogs: a local file can be opened in another app, and a remote file can be queued for
 * download, after which the activity finishes. Uploads go through PlayManager, whose callback
 * rewrites the bean's path and redraws the upload button.
 */
package com.calvatix.jcrc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import app.binding.annotation.ActivityBinding;
import lib.core.app.action.FileOpener;
import app.remote.play.PlayManager;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.BaseInfoPopup;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskConfig;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.FileUtils;
import com.calvatix.sharebox.utils.StatusBarUtils;
import com.calvatix.sharebox.util.LocationUtils;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.media.video.ijk.IjkVideoView;
import com.calvatix.sharebox.media.video.ijk.MediaControllerVideo;
import com.calvatix.sharebox.views.ConfirmDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Shows the player, title bar, loading overlay and info popup for a single FileCommonBean, which
 * is replaced whenever a new intent arrives.
 */
@Deprecated
@ActivityBinding
public class JcrcVideoAudioPreviewActivity extends BaseActivity implements CustomAdapt {

    private final String tag = "JcrcVideoAudioPreviewActivity";
    IjkVideoView videoView;
    MediaControllerVideo mediaController;
    /**
     * The file being previewed. It is null when the intent has no "Source" extra, and playSource
     * then falls through to the no-media dialog.
     */
    private FileCommonBean source;
    private RelativeLayout musicLayout;
    private ConstraintLayout loadingLayout;
    private ImageView loadingImage;
    private ImageView uploadImage;
    private InfoPopup infoPopup;
    private LinearLayout titleLayout;
    private TextView titleText;
    private LinearLayout titleOnScreenLayout;
    /**
     * Self-reference used as the Context for dialogs, Glide and FileProvider, and by InfoPopup to
     * call back into closeInfoPop.
     */
    private JcrcVideoAudioPreviewActivity activity = this;
    private RelativeLayout uploadLayout;
    boolean exiting = false;
    private View maskView;
    /**
     * Resolved once from the application instance when the activity object is constructed.
     */
    private Resources resources = MyApplication.getInstance().getResources();
    private FileCommonBean pendingSource = null;
    /**
     * Read from the intent's "op_tag" extra and passed unchanged to FileOpener.directPlay.
     */
    private String opTag;

    /**
     * -1 means there is no transfer task, and onDestroy stops a task only when the value differs
     * from -1.
     */
    private int taskId = -1;

    /**
     * Set by refreshSourceState. playSource prefers local over remote, and onError chooses the
     * local or remote error dialog from hasLocal alone.
     */
    private boolean hasLocal = false;
    private boolean isRemote = false;
    private int counter = 0;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The order matters: the layout must exist before views are bound, and titleText and the
        // loading views must be bound before initIntent writes to them.
        setFullScreenMode();
        setContentView(R.layout.jcrc_activity_video_audio_preview);
        bindViews();
        initIjkPlayer();
        initIntent(getIntent());
    }

    /**
     * Hides the refresh, close and on-screen title views at start, and wires four tap targets
     * through ViewUtils.setOnClick; each handler ignores its Object argument.
     */
    private void bindViews() {
        titleLayout = findViewById(R.id.ll_title);
        titleText = findViewById(R.id.tv_title_name);
        titleOnScreenLayout = findViewById(R.id.ll_title_on_screen);
        loadingLayout = findViewById(R.id.cl_loading);
        loadingLayout.setBackgroundColor(resources.getColor(R.color.jcrcColorBlack));
        loadingImage = findViewById(R.id.iv_loading);

        RelativeLayout titleBackLayout = findViewById(R.id.rl_title_back);
        musicLayout = findViewById(R.id.rl_music);
        maskView = findViewById(R.id.mask_black);

        RelativeLayout infoLayout = findViewById(R.id.rl_info);
        RelativeLayout refreshLayout = findViewById(R.id.rl_refresh);
        RelativeLayout playAudioOutLayout = findViewById(R.id.rl_play);
        RelativeLayout closeAudioOutLayout = findViewById(R.id.rl_close);
        uploadLayout = findViewById(R.id.rl_upload);
        uploadImage = findViewById(R.id.iv_upload);

        refreshLayout.setVisibility(View.GONE);
        closeAudioOutLayout.setVisibility(View.GONE);
        titleOnScreenLayout.setVisibility(View.GONE);

        ViewUtils.setOnClick(titleBackLayout, this::onBackClick);
        ViewUtils.setOnClick(infoLayout, this::onInfoClick);
        ViewUtils.setOnClick(playAudioOutLayout, this::playDirectly);
        ViewUtils.setOnClick(uploadLayout, this::uploadFile);
    }

    /**
     * Hands the current source and opTag to FileOpener.directPlay. A null source is passed as is.
     */
    private void playDirectly(Object o) throws Exception {
        JCLog.i(tag, "directPlay:source=" + source);
        FileOpener.directPlay(activity, opTag, source);
    }

    private void uploadFile(Object o) throws Exception {
        upload(source);
    }

    /**
     * A null bean is only logged. Otherwise a fresh callback is stored in uploadCallback and
     * passed to PlayManager with the bean.
     */
    private void upload(FileCommonBean fileCommonBean) {
        if (fileCommonBean == null) {
            JCLog.e(tag, "upload() fileCommonBean is null!");
            return;
        }

        // A new callback is built for each upload, so its onResult updates the bean passed on
        // that call.
            uploadCallback = new PlayManager.PlayCallback() {
                @Override
                public void onResult(JSONObject result) {
                    JCLog.i(tag, "onResult:" + result);
                    // A code of 0 counts as success. The returned dest folder is mapped to a
                    // client path and the file name is appended, so dest
                    // "/mnt/sata/JCBOXROOT/localshare/movies/" with name "a.mp4" becomes
                    // "/share/movies/a.mp4".
                    if (result.optInt("code") == 0) {
                        String dest = result.optString("dest");
                        if (dest.startsWith("/mnt/sata/JCBOXROOT/localshare")) {
                            dest = dest.replaceFirst("/mnt/sata/JCBOXROOT/localshare", "/share");
                        } else if (dest.startsWith("/mnt/sata/JCBOXROOT/users/")) {
                            // A user path keeps only the part from the marker onward. Because the
                            // test is pos > 0, a dest without the marker (index -1) is left
                            // unchanged.
                            int pos = dest.indexOf("/file/我的资料/");

                            if (pos > 0) {
                                dest = dest.substring(pos);
                            }
                        }

                        // The name is concatenated with no separator added, so the path is well
                        // formed only if dest already ends with a slash.
                        fileCommonBean.setPath(dest + fileCommonBean.getName());
                    }

                    // The callback unregisters itself after its first result, whether or not the
                    // upload succeeded, and then redraws the upload button from the current
                    // source.
                    PlayManager.getInstance().removeCallback(this);
                    refreshTitleState();
                }

                @Override
                public void onStart() {
                    // Swaps the upload icon for the animated loading image while the upload runs;
                    // refreshTitleState restores the icon.
                    Glide.with(activity).asDrawable().load(R.mipmap.loading).into(uploadImage);
                }
            };

        PlayManager.getInstance().upload(activity, fileCommonBean, uploadCallback);
    }
    /**
     * Holds the most recent upload callback, and each call to upload replaces it.
     */
    private PlayManager.PlayCallback uploadCallback = null;

    /**
     * Keeps the title bar in step with the media controller: it is hidden when the controller
     * hides and shown when it shows.
     */
    private void onControllerVisibilityChanged(boolean hidden) {
        if (hidden) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initIjkPlayer() {
        JCLog.i(tag, "initIjkplayer");

        // The native libraries must be loaded before the video view creates a player. The
        // profiling begun here is ended in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView = findViewById(R.id.ijk_video_view);

        initMediaController();

        // Routes each player event to a method of this activity, so the loading overlay, dialogs
        // and replay logic all live here.
        videoView.setOnPreparedListener(iMediaPlayer -> onPrepared(iMediaPlayer));

        videoView.setOnInfoListener((mp, what, extra) -> onInfo(mp, what, extra));

        videoView.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));

        videoView.setOnCompletionListener(iMediaPlayer -> onCompletion(iMediaPlayer));
    }

    /**
     * Builds a new controller every time it is called. onConfigurationChanged calls it again, so
     * the video view gets a controller created for the new orientation.
     */
    private void initMediaController() {
        mediaController = new MediaControllerVideo(this);
        mediaController.setOnHideChangeListener(hide -> onControllerVisibilityChanged(hide));
        videoView.setMediaController(mediaController);
    }

    /**
     * Also used for onNewIntent, so it must fully reset state from the new intent. With no
     * "Source" extra, it clears the local and remote flags and shows the no-media dialog.
     */
    private void initIntent(Intent intent) {

        JCLog.i(tag, "initIntent");
        // The extra is a serialized FileCommonBean, and "op_tag" may be absent, which leaves opTag
        // null.
        this.source = (FileCommonBean) intent.getSerializableExtra("Source");
        opTag = intent.getStringExtra("op_tag");
        if (source == null) {
            hasLocal = false;
            isRemote = false;
            showNoMediaDialog();
            return;
        }


        titleText.setText(source.getName());

        // The loading overlay is shown first. refreshSourceState then sets the flags that
        // playSource needs in onResume, and refreshTitleState chooses the upload button state.
        showLoadingIndicator();
        refreshSourceState();
        refreshTitleState();
    }

    @SuppressLint("CheckResult")
    private void showLoadingIndicator() {
        // Posts through an Observable to the main thread, so the views change on that thread
        // whatever thread calls it. The returned subscription is discarded, which is why
        // CheckResult is suppressed.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> showLoading(integer));
    }

    /**
     * The integer is unused. It starts the rotation animation on the loading image.
     */
    private void showLoading(Integer integer) throws Exception {
        loadingLayout.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.rotation);
        loadingImage.startAnimation(rotate);
    }

    @SuppressLint("CheckResult")
    private void hideLoadingIndicator() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> hideLoading(integer));
    }

    private void hideLoading(Integer integer) throws Exception {
        loadingLayout.setVisibility(View.GONE);
        // Clears the rotation set by showLoading, so the hidden image stops animating.
        loadingImage.setAnimation(null);
    }

    private void toggleTitleBar() {
        if (titleLayout.getVisibility() == View.VISIBLE) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides whether to show the music layout from the source's name rather than its local path,
     * then removes the loading overlay now that playback is ready.
     */
    private void onPrepared(IMediaPlayer iMediaPlayer) {
        JCLog.i(tag, "IMediaPlayer prepared.");
        if (FileUtils.isAudio(source.getName())) {
            musicLayout.setVisibility(View.VISIBLE);
        } else {
            musicLayout.setVisibility(View.GONE);
        }
        hideLoadingIndicator();
    }

    /**
     * Buffering start and end toggle the loading overlay, and every other code is only logged. The
     * method returns false in all cases.
     */
    private boolean onInfo(IMediaPlayer mp, int what, int extra) {

        JCLog.i(tag, "i=" + what + " | i1=" + extra);
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                JCLog.i(tag, "OnInfo BUFFERING_START");
                showLoadingIndicator();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                JCLog.i(tag, "OnInfo BUFFERING_END");
                hideLoadingIndicator();
                break;
        }

        return false;
    }

    private boolean onError(IMediaPlayer mp, int what, int extra) {
        // Error code -38 is handled by releasing the player and starting playback again through
        // playSource, with no dialog shown.
        if (-38 == what) {
            JCLog.d(tag, "err =" + what);
            if (null != videoView) {
                videoView.release(false);
                playSource();
            }
            return true;
        }
        // Every other error opens a dialog chosen only by hasLocal, and true is returned in both
        // branches.
        if (hasLocal) {
            showLocalErrorDialog(what, extra);
        } else {
            showRemoteErrorDialog(what, extra);
        }

        return true;
    }

    /**
     * The message is formatted from what and extra. Confirm hands the local file to an external
     * app and cancel finishes. The dialog can't be cancelled, so only its buttons close it.
     */
    private void showLocalErrorDialog(int what, int extra) {

        Resources resources = MyApplication.getInstance().getResources();
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setConfirmListener(view -> uploadFromErrorDialog(confirmDialog, view));
        confirmDialog.setCancelListener(view -> finishOnErrorDialog(confirmDialog, view));
        String text = String.format(resources.getString(R.string.video_view_error_text_local), what, extra);
        confirmDialog.setStyledMessage(text, 16, 17f);
        confirmDialog.setConfirmText(resources.getString(R.string.confirm));
        confirmDialog.setCancelText(resources.getString(R.string.cancel));
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * Dismisses the dialog and passes the source to openWithExternalApp, which may finish the
     * activity or show the no-support dialog.
     */
    private void uploadFromErrorDialog(ConfirmDialog confirmDialog, View view) {
        confirmDialog.dismiss();

        openWithExternalApp(source);
    }

    private void finishOnErrorDialog(ConfirmDialog confirmDialog, View view) {
        confirmDialog.dismiss();
        finish();
    }

    /**
     * Confirm queues a download of the remote source and cancel finishes. As with the local
     * dialog, only its buttons close it.
     */
    private void showRemoteErrorDialog(int what, int extra) {

        Resources resources = MyApplication.getInstance().getResources();
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setConfirmListener(view -> downloadFromErrorDialog(confirmDialog, resources, view));
        confirmDialog.setCancelListener(view -> finishOnRemoteErrorDialog(confirmDialog, view));
        String text = String.format(resources.getString(R.string.video_view_error_text_remote), what, extra);
        confirmDialog.setStyledMessage(text, 16, 17f);
        confirmDialog.setConfirmText(resources.getString(R.string.video_view_error_button_left));
        confirmDialog.setCancelText(resources.getString(R.string.cancel));
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * Builds a one-item list with the source and creates a download task into the download root
     * folder. It then shows a toast and finishes at once, so the loading overlay shown here is
     * only visible briefly.
     */
    private void downloadFromErrorDialog(ConfirmDialog confirmDialog, Resources resources, View view) {
        confirmDialog.dismiss();
        showLoadingIndicator();
        List<FileCommonBean> files = new ArrayList<>();
        files.add(source);
        JCTaskManager.getInstance().makeDownloadTask(files, JCDirectoryUtil.getFileDownloadRootDir(),
                TaskConfig.DOWNLOAD_TASK_TYPE.intValue(), 7);
        JCToast.show(resources.getString(R.string.video_view_create_task_success));
        finish();
    }

    private void finishOnRemoteErrorDialog(ConfirmDialog confirmDialog, View view) {
        confirmDialog.dismiss();
        finish();
    }

    /**
     * The popup is created lazily and reused until onConfigurationChanged drops it. The black mask
     * shown behind it closes the popup when tapped.
     */
    private void showInfoPop() {

        if (null == infoPopup) {
            infoPopup = new InfoPopup(activity);
        }

        infoPopup.showPopup(source, getWindow().getDecorView());
        showMask();
        ViewUtils.setOnClick(maskView, this::closeInfoPopClick);
    }

    private void closeInfoPopClick(Object o) throws Exception {
        closeInfoPop();
    }

    /**
     * Public because InfoPopup.onDismiss calls it. It hides the mask even when no popup exists or
     * the popup is already closed.
     */
    public void closeInfoPop() {

        if (null != infoPopup && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }

        hideMask();
    }

    /**
     * Shows the dim overlay and switches the status bar to its masked look. hideMask restores the
     * status bar through the setStatusBar override.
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
     * Single-button dialog that can't be cancelled; its button finishes the activity.
     */
    private void showNoSupportDialog() {

        Resources resources = MyApplication.getInstance().getResources();
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setSingleButtonListener(view -> finishOnConfirm(confirmDialog, view));

        confirmDialog.setSingleButtonText(resources.getString(R.string.video_view_i_know));
        confirmDialog.setMessage(resources.getString(R.string.video_view_no_support_player));
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private void finishOnConfirm(ConfirmDialog confirmDialog, View view) {
        confirmDialog.dismiss();
        finish();
    }

    /**
     * Shown when there is no source or no playable path, and its only button finishes the
     * activity.
     */
    private void showNoMediaDialog() {

        Resources resources = MyApplication.getInstance().getResources();
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setSingleButtonListener(view -> finishOnNoMedia(confirmDialog, view));

        confirmDialog.setSingleButtonText(resources.getString(R.string.video_view_i_know));
        confirmDialog.setMessage(resources.getString(R.string.video_view_no_media_to_play));
        confirmDialog.setCancelable(false);
        confirmDialog.show();

    }

    private void finishOnNoMedia(ConfirmDialog confirmDialog, View view) {
        confirmDialog.dismiss();
        finish();
    }

    /**
     * Local playback wins over remote. When the file is remote but AliceManager has no base URL,
     * nothing is started and no dialog appears, so the loading overlay stays up.
     */
    private void playSource() {
        if (hasLocal) {
            playLocal(source);
        } else if (isRemote) {
            String httpUrl = AliceManager.getHttpUrl();
            if (null != httpUrl) {
                playRemote(httpUrl, source.getRemotePath());
            }
        } else {
            showNoMediaDialog();
        }
    }

    /**
     * The path and token are added as encoded query parameters, so base B and path "/share/a.mp4"
     * give B + "/simpledownload?path=%2Fshare%2Fa.mp4&token=...".
     */
    private void playRemote(String httpUrl, String remotePath) {

        Uri uri = Uri.parse(httpUrl + "/simpledownload").buildUpon().appendQueryParameter("path", remotePath)
                .appendQueryParameter("token", JCDbManager.getInstance().getJCToken())
                .build();
        // the access token is left out of the logged url
        JCLog.i(tag, "Play url: " + uri.buildUpon().clearQuery().appendQueryParameter("path", remotePath).build());

        // The view is made visible before the URI is set, and the loading overlay stays until
        // onPrepared or a buffering-end event.
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(uri);
    }

    private String getCacheDirPath(Context context) {

        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Returns after logging if the bean or its local path is missing. The file must exist and be
     * recognized from its path as video or audio, or the call only logs and the overlay stays.
     */
    @SuppressLint("CheckResult")
    private void playLocal(FileCommonBean fileCommonBean) {
        if (null == fileCommonBean) {
            JCLog.e(tag, "openLocalFile bean is null!");
            return;
        }

        String localPath = fileCommonBean.getLocalPath();
        JCLog.i(tag, "openLocalFile:localPath=" + localPath);

        if (TextUtils.isEmpty(localPath)) {
            JCLog.e(tag, "file not found");
            return;
        }

        File videoFile = new File(localPath);
        if (videoFile.exists() &&
                (FileUtils.isVideo(localPath) || FileUtils.isAudio(localPath))
        ) {
            // Unlike remote playback, the loading overlay is removed before the player prepares.
            hideLoadingIndicator();
            videoView.setVisibility(View.VISIBLE);
            if (FileUtils.isAudio(source.getName())) {
                musicLayout.setVisibility(View.VISIBLE);
            } else {
                musicLayout.setVisibility(View.GONE);
            }
            if (null != videoView) {
                Uri videoUri;
                // From Android 7.0 (API 24) a content URI from the app's FileProvider authority is
                // used; older versions use a plain file URI.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    videoUri = FileProvider.getUriForFile(activity, "com.calvatix.sharebox.fileprovider", videoFile);
                } else {
                    videoUri = Uri.fromFile(videoFile);
                }
                videoView.setPlayer(1);
                videoView.setVideoURI(videoUri);
            }
        } else {
            JCLog.e(tag, "file not found");
        }
    }

    /**
     * Passes completion on to the video view's own handling.
     */
    private void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
        if (null != videoView) {
            videoView.handleCompletion();
        }
    }

    /**
     * Stops any transfer task recorded in taskId, detaches the controller and fully releases the
     * player, then ends the native profiling begun in initIjkPlayer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(tag, "onDestroy mTaskId=" + taskId);
        if (-1 != taskId) {
            AliceManager.stopTransferTask(taskId);
        }
        if (null != videoView) {
            videoView.setMediaController(null);
            videoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    /**
     * The player is released on every pause, and onResume sets playback up again through
     * playSource.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (null != videoView) {
            videoView.release(false);
        }

    }

    /**
     * Starts playback on each resume, including the first one after setContent, and keeps the
     * controller hidden until the user brings it up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        playSource();
        if (null != mediaController) {
            mediaController.hide();
        }

    }

    /**
     * Black status bar for the player. hideMask also calls this to undo setStatusBarMask.
     */
    @Override
    protected void setStatusBar() {
        setStatusBarForDefaultMode(false, MyApplication.getInstance().getResources().getColor(R.color.colorBlack));
        StatusBarUtils.setStatusBarColor(this, R.color.colorBlack);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * If the bean has no local path, a local copy is looked up by md5 and name. The flags are then
     * derived, and a local path whose file is missing is cleared. For example, a deleted local
     * file that has a remote path ends with hasLocal false, isRemote true, and is streamed.
     */
    private void refreshSourceState() {
        JCLog.i(tag, "refreshSoucreState() source:" + source);

        FileCommonBean fcb = FileUtils.findLocalFile(source.getMd5(), source.getName());

        if (TextUtils.isEmpty(source.getLocalPath())) {
            if (fcb != null && !TextUtils.isEmpty(fcb.getLocalPath())) {
                source.setLocalPath(fcb.getLocalPath());
            }
        }

        hasLocal = !TextUtils.isEmpty(source.getLocalPath());
        isRemote = !TextUtils.isEmpty(source.getRemotePath());

        // 如果有本地路径，检测本地文件是否存在，如果不存在本地路径置空
        if (hasLocal) {
            File localFile = new File(source.getLocalPath());
            if (!localFile.exists()) {
                source.setLocalPath("");
                hasLocal = false;
            }
        }
    }

    /**
     * Does nothing for a null source. It recomputes isRemote and hides the upload button for
     * remote files.
     */
    private void refreshTitleState() {
        JCLog.i(tag, "refreshTitleState() source=" + source);
        if (null == source) {
            return;
        }

        isRemote = !TextUtils.isEmpty(source.getRemotePath());
        JCLog.i(tag, "refreshTitleState() RemotePath=" + source.getRemotePath() + " | isRemoteFile=" + isRemote);
        int visible = isRemote ? View.GONE : View.VISIBLE;
        uploadLayout.setVisibility(visible);
        if (isRemote) {
            return;
        }

        // For a local file, the icon shows the loading image while a PlayManager task for this
        // name and md5 is running, so an upload still in progress shows again after re-entry.
        String actionUrl = PlayManager.getInstance().getUploadActionUrl(source.getName(), source.getMd5());
        JCLog.i(tag, "refreshTitleState() actionUrl=" + actionUrl);
        if (PlayManager.getInstance().isTaskRunning(actionUrl)) {
            Glide.with(activity).asDrawable().load(R.mipmap.loading).into(uploadImage);
        } else {
            uploadImage.setImageResource(R.drawable.jcrc_button_icon_upload_white_click_selector);
        }
    }

    /**
     * Builds a view intent for the local file and offers every app that handles it, except this
     * one, in a chooser. The activity finishes once the chooser starts.
     */
    private void openWithExternalApp(FileCommonBean fileCommonBean) {


        File modelFile = new File(fileCommonBean.getLocalPath());

        Intent targetIntent = new Intent(Intent.ACTION_VIEW);
        Uri modelUri;
        // API 24 is Android 7.0. targetIntent is used only to query handlers, so its flags do not
        // reach the launched app; each per-app intent below grants read access itself.
        if (Build.VERSION.SDK_INT < 24) {
            modelUri = Uri.fromFile(modelFile);
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            modelUri = FileProvider.getUriForFile(activity, "com.calvatix.sharebox.fileprovider", modelFile);
            targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        String type = FileUtils.getMimeType(modelFile.getAbsolutePath());

        targetIntent.setDataAndType(modelUri, type);

        // offer every matching app except this one in a chooser
        try {
            final PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(targetIntent, 0);

            // Neither having no handler at all nor having only this app as a handler starts
            // anything; both show the no-support dialog.
            if (resolveInfos.isEmpty()) {
                showNoSupportDialog();
                return;
            }

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // For three handlers that include this app, two package-bound intents are collected.
            for (ResolveInfo resolveInfo : resolveInfos) {
                Intent intent = new Intent(Intent.ACTION_VIEW);


                intent.setDataAndType(modelUri, type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                ActivityInfo activityInfo = resolveInfo.activityInfo;
                JCLog.i(tag, "This=" + LocationUtils.getPackageName(activity) + " | " + activityInfo.packageName);
                if (!LocationUtils.getPackageName(activity).equals(activityInfo.packageName)) {
                    intent.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(intent);
                }

            }
            JCLog.i(tag, "targetedShareIntentshis=" + targetedShareIntents);

            if (targetedShareIntents.isEmpty()) {
                showNoSupportDialog();
                return;
            }

            // The first intent is removed so it becomes the chooser's target and is not listed
            // again among the initial intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用");

            JCLog.i(tag, "chooserIntent="+ chooserIntent);

            if (null == chooserIntent) {
                showNoSupportDialog();
                return;
            }
            // The remaining intents are added to the chooser as extra initial choices.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));

            JCLog.i(tag, "chooserIntent=" + chooserIntent);


            startActivity(chooserIntent);

            finish();
        } catch (ActivityNotFoundException ex) {
            showNoSupportDialog();
        }
    }

    /**
     * Routes the back button in the title bar through onBackPressed, so an open popup is closed
     * first.
     */
    private void onBackClick(Object o) throws Exception {
        onBackPressed();
    }

    private void onInfoClick(Object o) throws Exception {
        showInfoPop();
    }

    /**
     * AutoSize scales by width in portrait and by height in landscape. The flag is updated in
     * onConfigurationChanged, and 320 dp is the design size for that side.
     */
    @Override
    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    @Override
    public float getSizeInDp() {
        return 320;
    }

    boolean baseOnWidth = true;

    /**
     * Orientations other than portrait and landscape leave the flag unchanged. The popup is closed
     * and dropped so it is rebuilt for the new layout, and the controller is rebuilt before super
     * is called.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        int orientation = newConfig.orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            baseOnWidth = true;
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            baseOnWidth = false;
        }
        closeInfoPop();
        infoPopup = null;
        initMediaController();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        JCLog.i(tag, "onBackPressed()");
        if (null != infoPopup && infoPopup.isShowing()) {
            closeInfoPop();
        }else {
            exiting = true;

            if (null != mediaController) {
                mediaController.hide();
            }

            finish();
        }
    }

    /**
     * Its onDismiss calls closeInfoPop, so the mask and status bar are restored however the popup
     * is closed.
     */
    class InfoPopup extends BaseInfoPopup {
        InfoPopup(Activity context) {
            super(context);
        }

        @Override
        public void onDismiss() {
            activity.closeInfoPop();
        }
    }

}
