/*
 * Plays one audio or video file described by a FileCommonBean through an ijkplayer view. The file
 * is read either from local storage or streamed from the connected box, directly or through a
 * local HTTP proxy. The bean comes from the launch intent. refreshSourceState then derives
 * hasLocalFile and hasRemoteFile, and those flags choose the playback path, the visible upload and
 * download buttons, and the items in the more-actions menu. onResume opens playback through play
 * and onPause releases the player, so every return to the foreground reopens the file. Event-bus
 * events for rename, favorite, deletion and transfer completion rewrite the shared source bean;
 * when the file's location changed, playback is reopened at the saved position.
 */
package com.calvatix.sharebox.media.video.ui;

import android.annotation.SuppressLint;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.AppUtil;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.media.video.ijk.IjkVideoView;
import com.calvatix.sharebox.media.video.ijk.MediaControllerAudio;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.site.HttpdServer;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.views.EditTextDialog;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow.ActionItem;

import app.box.JcrcManager;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@Route
public class IjkPlayerAudioActivity extends BaseActivity implements CustomAdapt{

    private final String tag = "IjkPlayerAudioActivity";
    /**
     * Self reference for lambdas and anonymous classes (EditTextDialog, ReqObserver, InfoPopup)
     * that need this activity as a Context or need to call its methods.
     */
    private IjkPlayerAudioActivity activity = this;
    /**
     * Transfer task id, where -1 means none; onDestroy only stops a task when the value differs
     * from -1.
     */
    private int taskId = -1;
    private InfoPopup infoPopup;
    /**
     * Start folder for every box folder picker opened through startFilePicker, which serves both
     * the upload item and the copy item for local-only files.
     */
    private final String audioDir = BoxFolderUtil.joinPath("/file", "音频");
    private final String videoDir = BoxFolderUtil.joinPath("/file", "视频");
    /**
     * Written only by refreshSourceState: true when source has a non-empty local path to a file
     * that exists. play prefers the local file whenever this is true, even if hasRemoteFile is
     * also true.
     */
    private boolean hasLocalFile = false;
    private boolean hasRemoteFile = false;
    /**
     * Position carried across a reopen. rename() stores it before releasing the player, and the
     * FILE_CHANGE handler seeks to it once the renamed file plays. Download completion and a
     * successful move fill and use it the same way. Each user resets it to 0 afterwards.
     */
    private int seekPosition = 0;
    IjkVideoView videoView;//ijkplayer


    private MoreActionPopupWindow moreMenu;
    /**
     * Application-level resources taken once at construction; used for menu labels and the
     * status-bar colour.
     */
    private final Resources resources = MyApplication.getInstance().getResources();
    /**
     * The file shown by this screen. handleIntent replaces it, and event handlers, moves and
     * transfer completions mutate it in place, so every method reads the current paths from here
     * instead of keeping copies.
     */
    private FileCommonBean source;
    /**
     * Shared by the no-support and no-media messages; each show rebinds its button listener and
     * text before displaying.
     */
    private CommonDialog playerDialog;
    private CommonDialog remoteErrorDialog;
    private CommonDialog localErrorDialog;
    private View maskView;
    /**
     * Inflated lazily from errorViewStub by the first showErrorView call, and null until then.
     */
    private View errorView = null;
    private ImageView musicImage;
    private ViewStub errorViewStub;
    private TextView titleText;
    private ImageView uploadButton;
    private ImageView downloadButton;
    private ImageView placeholderImage;
    private ImageView playButton;
    private ConstraintLayout loadingLayout;
    private ImageView loadingImage;
    MediaControllerAudio mediaController;//ijkplayer
    /**
     * Registered in setContent and unregistered in onDestroy. The FILE_* cases compare the event
     * data with source and only act on the displayed file. The task list cases only redraw the
     * transfer buttons.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case FILE_CHANGE://重命名
                    // Rename flow: rename() saved the position and released the player. When
                    // onRenameOnSingle reports this file, the title shows the new name, the flags
                    // are recomputed, playback reopens and seeks to the saved value (for example
                    // 42000), and the value is cleared.
                    if(onRenameOnSingle(event,source)){
                        titleText.setText(source.getName());
                        refreshSourceState();
                        play();
                        if (videoView != null) {
                            videoView.seekTo(seekPosition);
                            seekPosition = 0;
                        }
                    }
                    break;

                case TASK_ADDED:
                case TASK_ADDED_LIST:
                case TASK_REMOVE:
                    // Added or removed tasks can start or end a transfer of this file, so
                    // refreshUi redraws whether the upload or download button shows the loading
                    // GIF.
                    refreshUi();
                    break;

                case FILE_FAVORITE:
                    FileCommonBean fcb = (FileCommonBean) event.getData();
                    if (fcb == null || TextUtils.isEmpty(fcb.getPath())) {
                        return;
                    }
                    // Relies on FileCommonBean.equals to recognise the same file; only the
                    // favorite flag is copied over.
                    if (fcb.equals(source)) {
                        source.setIsfav(fcb.getIsfav());
                    }
                    // 更新菜单
                    if (moreMenu != null && moreMenu.isShowing()) {
                        // Rebuilding the open menu swaps the favorite item for unfavorite or back,
                        // because showMoreMenu chooses between them from getIsfav.
                        showMoreMenu();
                    }
                    break;

                case TASK_FINISH:
                    JCLog.i(tag, "VIP TASK_FINISH");
                    TaskInfoTable tif = (TaskInfoTable) event.getData();
                    // The work is subscribed on and observed on the main-thread scheduler, so both
                    // the matching lambda and the subscriber run on the main thread and can change
                    // source and views directly.
                    Observable.<FileCommonBean>create(
                            emitter -> {
                                // Here a task type equal to STATE_TWO is handled as an upload and
                                // any other type as a download; refreshUi passes STATE_TWO for its
                                // upload check and STATE_ONE for its download check.
                                boolean isUpload = TaskStates.STATE_TWO
                                        .equals(tif
                                                .getTaskType());
                                FileCommonBean updatedSource = null;
                                if (isUpload) {
                                    // The task's local directory and name are concatenated, so a
                                    // match needs getLocalPath to end with a separator, for
                                    // example "/sdcard/Music/" + "a.mp3" equals a source local
                                    // path "/sdcard/Music/a.mp3".
                                    String localFilePath = tif.getLocalPath()
                                            + tif.getName();
                                    JCLog.i(tag,
                                            "TASK_FINISHED:localPath="
                                                    + localFilePath);
                                    if (localFilePath.equals(source
                                            .getLocalPath())) {
                                        JCLog.i(tag,
                                                "TASK_FINISHED:get:"
                                                        + localFilePath);
                                        String remoteFilePath = tif
                                                .getRemotePath()
                                                + tif.getName();
                                        // 判断远程文件是否在/file目录下
                                        if (remoteFilePath.startsWith("/file")) {
                                            // The source only takes on the remote path, display
                                            // name and time when the uploaded copy landed under
                                            // /file. Otherwise updatedSource stays null and
                                            // nothing is emitted.
                                            source.setOperation(0);
                                            source.setPath(remoteFilePath);
                                            source.setDisplayName(tif
                                                    .getRemoteDeviceDisplayName());
                                            source.setExtTime(tif.getExtTime());
                                            updatedSource = source;
                                        }

                                    }
                                } else { // 下载
                                    String remoteFile = tif.getRemotePath()
                                            + tif.getName();
                                    // A download matches when the task's remote directory plus
                                    // name equals source.getPath(). The local path and finish date
                                    // are then recorded, so the next refreshSourceState finds a
                                    // local copy.
                                    if (remoteFile.equals(source.getPath())) {
                                        source.setOperation(0);
                                        String newLocalFile = tif
                                                .getLocalPath()
                                                + tif.getName();
                                        JCLog.i(tag,
                                                "TASK_FINISHED:new path="
                                                        + newLocalFile);
                                        source.setLocalPath(newLocalFile);
                                        source.setLocalExtTime(tif.getFinishDate());
                                        updatedSource = source;
                                    }
                                }
                                // At most one bean is emitted. When neither branch matched, only
                                // onComplete fires, so neither refreshUi nor the player is
                                // touched.
                                if (updatedSource != null) {
                                    emitter.onNext(updatedSource);
                                }
                                emitter.onComplete();
                            }).subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(fileCommonBean -> {
                                        if (fileCommonBean != null) {
                                            JCLog.i(tag, "TASK_FINISHED:fileCommonBean:" + fileCommonBean + " source=" + source);
                                            if (TaskStates.STATE_TWO.equals(tif.getTaskType())) { // 上传结束
                                                // An upload leaves the playing file unchanged; only
                                                // the pending favorite for the uploaded bean is
                                                // dispatched.
                                                MediaActionUtil.dispatchPendingFavorite(activity, fileCommonBean);
                                            } else {
                                                hideLoading();
                                                if (videoView != null) {
                                                    // The position is read before play because
                                                    // reopening starts from zero. It is reset to 0
                                                    // afterwards so later opens are not affected.
                                                    seekPosition = videoView.getCurrentPosition();
                                                    refreshSourceState();
                                                    // The local path is now recorded, so
                                                    // refreshSourceState sets hasLocalFile and play
                                                    // switches from the stream to the local file.
                                                    play();
                                                    videoView.seekTo(seekPosition);
                                                    seekPosition = 0;
                                                }
                                            }
                                            refreshUi();
                                        }
                                    },
                                    throwable -> {
                                        // Exceptions thrown inside the create lambda, such as from
                                        // a null task, end here and only redraw the buttons.
                                        refreshUi();
                                    });
                    break;

                case FILE_DELETE_REMOTE_LIST: {
                    // Only the first element of the deleted list is compared with source.
                    List<?> deleteList = event.getDataList();
                    if (deleteList == null || deleteList.isEmpty()) {
                        return;
                    }
                    FileCommonBean bean = (FileCommonBean) deleteList.get(0);
                    if (bean != null && bean.equals(source)) {
                        // With no local copy recorded the screen closes; otherwise only the remote
                        // information is cleared and the screen stays open.
                        if (TextUtils.isEmpty(source.getLocalPath())) {
                            safeFinish();
                        } else {
                            source.clearRemoteInfo();
                        }
                    } else {
                        return;
                    }
                } break;

                case FILE_DELETE_LOCAL_LIST: {
                    List<?> deleteList = event.getDataList();
                    if (deleteList == null) {
                        return;
                    }
                    // Works on a copy of the event's list, so later changes to the original list
                    // cannot affect the check below.
                    deleteList = new ArrayList<>(deleteList);
                    if (deleteList.isEmpty()) {
                        return;
                    }
                    FileCommonBean bean = (FileCommonBean) deleteList.get(0);
                    if (bean != null && bean.equals(source)) {
                        // Mirror of the remote case: the screen closes when no remote path
                        // remains, otherwise the local information is dropped.
                        if (TextUtils.isEmpty(source.getPath())) {
                            safeFinish();
                        } else {
                            source.clearLocalInfo();
                        }
                    } else {
                        return;
                    }
                } break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // Order matters. The views must exist before initPlayer looks up the ijk view and
        // controller. handleIntent's refreshUi writes into titleText and the buttons. The receiver
        // is registered last, after source has been read.
        setContentView(R.layout.activity_ijkplayer_audio);
        initViews();
        initPlayer();
        handleIntent(getIntent());
        JCEventManager.register(eventReceiver);
    }
    private void initViews(){
        loadingLayout = findViewById(R.id.cl_loading);
        loadingImage = findViewById(R.id.iv_loading);
        errorViewStub = findViewById(R.id.view_stub_error);
        RelativeLayout backButton = findViewById(R.id.rl_title_back);
        musicImage = findViewById(R.id.iv_music);
        maskView = findViewById(R.id.mask_black);
        ImageView infoButton = findViewById(R.id.iv_info);
        ImageView moreButton = findViewById(R.id.iv_more);
        uploadButton = findViewById(R.id.iv_upload);
        downloadButton = findViewById(R.id.iv_download);
        placeholderImage = findViewById(R.id.iv_placeholder);
        playButton = findViewById(R.id.iv_on_screen_play);
        titleText = findViewById(R.id.tv_title_name);

        // Throttled listeners pass an Object and allow checked exceptions, which is why the click
        // handlers below take Object and declare throws Exception.
        DeviceUtil.setThrottledClickListener(backButton,this::onBackClick);
        DeviceUtil.setThrottledClickListener(infoButton,this::onInfoButtonClick);
        DeviceUtil.setThrottledClickListener(moreButton,this::onMoreIconClick);
        DeviceUtil.setThrottledClickListener(uploadButton,this::onUploadIconClick);
        DeviceUtil.setThrottledClickListener(downloadButton,this::onDownloadIconClick);
        DeviceUtil.setThrottledClickListener(playButton,this::onPlayClick);

        // The loading layer stays up until onPrepared or a buffering-end info hides it.
        showLoading();
    }
    private void initPlayer() {
        JCLog.i(tag, "initIjkplayer");
        // Native libraries load before the view is used; native_profileBegin here is paired with
        // native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        videoView = findViewById(R.id.ijk_video_view);
// init media controller
        initMediaController();
        // Prepared hides loading and starts the disc rotation, info toggles loading around
        // buffering, error releases the player and reports, and completion stops playback.
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnInfoListener(this::onInfo);
        videoView.setOnErrorListener(this::onError);
        videoView.setOnCompletionListener(this::onCompletion);
    }
    @Override
    public float getSizeInDp() {
        // Under AndroidAutoSize's CustomAdapt, layouts are scaled to a 320 dp design size,
        // measured along the width in landscape and along the height otherwise.
        return 320;
    }

    @Override
    public boolean isBaseOnWidth() {
        return DeviceUtil2.isLandscape();
    }

    @Override
    protected void setStatusBar() {
        setStatusBarForDefaultMode(true, resources.getColor(R.color.colorMainBackground));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent replaces source and refreshes the flags and buttons; the player is reopened
        // by the onResume that Android calls after onNewIntent.
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        JCLog.i(tag, "onDestroy mTaskId=" + taskId);
        // Any id other than -1 is stopped through AliceManager before the screen goes away.
        if (-1 != taskId) {
            AliceManager.stopTransferTask(taskId);
        }
        if (videoView != null) {
            // The controller is detached first and the player is then released with true, unlike
            // the release(false) calls used by onPause, onError and rename.
            videoView.setMediaController(null);
            videoView.release(true);
        }
        JCEventManager.unRegister(eventReceiver);
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reopens through play using the current flags. With a null source,
        // handleIntent has already shown the no-media dialog; play finds both flags false and
        // shows it again, and showNoMediaDialog dismisses the visible copy before re-showing it.
        play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMusicAnimation();
        if (videoView != null) {
            // The player is released whenever the screen pauses, which is why onResume has to
            // reopen it through play.
            videoView.release(false);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    private void onPlayClick(Object obj) throws Exception{
        directPlay();
    }
    private void onMoreIconClick(Object obj) throws Exception{
        showMoreMenu();
    }
    private void onInfoButtonClick(Object obj) throws Exception{
        showInfoPop();
    }
    private void onBackClick(Object obj) throws Exception{
        safeFinish();
    }
    private void onUploadIconClick(Object obj) throws Exception{
        // Users without a selected box are sent to the add-box page instead of uploading.
        if (JCBoxManager.getInstance().isNoBoxUser()) { // 用户未登录盒子或未选择盒子，提示去登录/选择盒子
            PageRouter.openAddBox(activity);
        } else {
            // Uploading needs a local file that exists; an empty local path or a missing file
            // returns without any message.
            if (TextUtils.isEmpty(source.getLocalPath())) {
                return;
            }
            File file = new File(source.getLocalPath());
            if (!file.exists()) {
                return;
            }
            // File names FileUtil treats as video use category 4 and all others use 2; refreshUi
            // uses the same split to look up the sync backup directory.
            int deviceType = 2;
            if (FileUtil.isVideo(source.getName())) { // 视频按视频上传备份
                deviceType = 4;
            }
            MediaActionUtil.backupBean(activity, source, deviceType);
        }
    }
    private void onDownloadIconClick(Object obj) throws Exception{
        if (JCBoxManager.getInstance().isNoBoxUser()) { // 用户未登录盒子或未选择盒子，提示去登录/选择盒子
            PageRouter.openAddBox(activity);
        } else {
            MediaActionUtil.downloadBean(activity, source);
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first: the info popup, then the more-actions menu. It
        // finishes only when neither is showing.
        if (infoPopup != null && infoPopup.isPopupShowing()) {
            closeInfoPop();
        } else if(moreMenu != null && moreMenu.isShowing()) {
            dismissMoreActionPop();
        } else {
            safeFinish();
        }
    }
    private void applyMusicAnimation(Integer integer) throws Exception {
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotation);
        // The duration is set to 5000 whatever the rotation resource itself declares.
        rotateAnimation.setDuration(5000);
        musicImage.startAnimation(rotateAnimation);
    }
    private void applyHideLoading(Integer integer) throws Exception {
        loadingLayout.setVisibility(View.GONE);
        loadingImage.setAnimation(null);
    }
    private void applyShowLoading(Integer integer) throws Exception{
        loadingLayout.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotation);//获取资源
        loadingImage.startAnimation(rotateAnimation);
    }
    private void clearMusicAnimation(Integer integer) throws Exception{
        musicImage.clearAnimation();
    }
    /**
     * 开始音乐动画
     */
    @SuppressLint("CheckResult")
    private void startMusicAnimation() {
        // The emitted 1 is only a carrier and is ignored. Observing on the main thread makes the
        // animation call run on the main thread, whichever thread calls this method.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyMusicAnimation);
    }

    /**
     * 停止音乐动画
     */
    @SuppressLint("CheckResult")
    private void stopMusicAnimation() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::clearMusicAnimation);
    }
    private void hideErrorView(){
        // Restores the normal status bar that showErrorView replaced with the mask colour.
        setStatusBar();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }
    /**
     * 显示出错view
     */
    private void showErrorView() {
        if (errorView == null) {
            // The stub can inflate only once, so later calls reuse the errorView kept here.
            errorView = errorViewStub.inflate();
            TextView refreshText = errorView.findViewById(R.id.tv_refresh);
            // The empty click listener makes the error view clickable, so it consumes taps and the
            // controls beneath it do not receive them.
            errorView.setOnClickListener(v -> {});
            DeviceUtil.setThrottledClickListener(refreshText, this::onErrorRetry);
        }
        // Loading and the menu are cleared so the error view is the only overlay left visible.
        hideLoading();
        dismissMoreActionPop();
        setStatusBarMask();
        errorView.setVisibility(View.VISIBLE);
    }
    private void onErrorRetry(Object obj) throws Exception {
        if (videoView != null) {
            // Retry reopens through play with the current flags, then removes the error view.
            play();
        }
        hideErrorView();
    }
    /**
     * 隐藏加载中
     */
    @SuppressLint("CheckResult")
    private void hideLoading() {
        // Uses the same main-thread posting as startMusicAnimation; showLoading below does the
        // same.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyHideLoading);
    }

    @SuppressLint("CheckResult")
    private void showLoading() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyShowLoading);
    }
    public void closeInfoPop() {
        if (infoPopup != null && infoPopup.isPopupShowing()) {
            infoPopup.dismissPopup();
        }
        // The mask is hidden even when the popup is already gone, because InfoPopup.onClose also
        // routes here.
        hideMask();
    }
    private void onInfoPopClosed(Object obj) throws Exception {
        closeInfoPop();
    }
    private void showInfoPop() {
        if (infoPopup == null) {
            infoPopup = new InfoPopup(activity);
        }
        // The popup is created once, reused on later opens, and anchored to the window's decor
        // view.
        infoPopup.showInfo(source, getWindow().getDecorView());

        showMask();
        // The mask's click handler is rebound on every open because showMoreMenu binds a different
        // handler to the same mask.
        DeviceUtil.setThrottledClickListener(maskView, this::onInfoPopClosed);
    }
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        // showMask switches the status bar to the mask colour and hideMask restores it, so the two
        // calls must stay paired.
        setStatusBarMask();
    }
    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }
    private void onPrepared(IMediaPlayer mp) {
        JCLog.i(tag, "IMediaPlayer prepared.");
        if (mediaController != null) {
            // The controller is reset to its default state when the media is ready; onCompletion
            // resets it the same way.
            mediaController.showDefault();
        }
        startMusicAnimation();
        hideLoading();
    }

    private boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        JCLog.i(tag, "i=" + what + " | i1=" + extra);
        // Only buffering start and end change the loading layer; other codes are just logged.
        // false is returned for every code.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                JCLog.i(tag, "OnInfo BUFFERING_START");
                showLoading();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                JCLog.i(tag, "OnInfo BUFFERING_END");
                hideLoading();
                break;
        }
        return false;
    }

    private boolean onError(IMediaPlayer mp, int what, int extra) {
        if (videoView != null) {
            // The player is released before any branch runs, so after an error nothing stays open
            // until play is called again.
            videoView.release(false);
        }
        // When what equals -38, no error is shown: playback is reopened at once and the error is
        // reported as handled.
        if (-38 == what) {
            JCLog.d(tag, "err =" + what);
            play();
            return true;
        }
        // Only local files get the dialog offering another app. Remote failures show the inline
        // error view, whose retry button calls play again.
        if (hasLocalFile) {
            // hasLocalFile reflects the last refreshSourceState, so a file that was deleted after
            // the last check still counts as local here.
            showLocalError(what, extra);
        } else {
            showErrorView();
        }
        return true;
    }
    private void onCompletion(IMediaPlayer mp) {
        if (videoView != null) {
            // After completion the player stops and the controller returns to its default state,
            // ready for a fresh start.
            videoView.stopPlayback();
        }
        if (mediaController != null) {
            mediaController.showDefault();
        }
    }
    /**
     * 没有可用的播放应用时，显示提示
     */
    private void showNoSupportDialog() {
        // Reuses the shared playerDialog. If a visible message is showing, it is dismissed and
        // reconfigured rather than stacked.
        Resources resources = MyApplication.getInstance().getResources();
        // 初始化提示框
        if (playerDialog == null) {
            playerDialog = new CommonDialog(activity);
        }
        // 显示之前需要先隐藏
        if (playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        playerDialog.setOnSingleClickListener(this::onNoSupportConfirm);
        playerDialog.showSingleButton(resources.getString(R.string.video_view_i_know));
        playerDialog.setContentText(resources.getString(R.string.video_view_no_support_player));
        // The dialog cannot be cancelled, so its single button is the only way out, and that
        // button also finishes the activity.
        playerDialog.setCancelable(false);
        playerDialog.show();
    }
    private void onNoSupportConfirm(View view) {
        // Dismissing before safeFinish keeps the finishing window free of this dialog.
        playerDialog.dismiss();
        safeFinish();
    }
    /**
     * Same flow as showNoSupportDialog with the no-media text; play reaches it when source has
     * neither a local nor a remote path, and handleIntent reaches it when the intent carries no
     * bean.
     */
    private void showNoMediaDialog() {
        Resources resources = MyApplication.getInstance().getResources();
        // 初始化提示框
        if (playerDialog == null) {
            playerDialog = new CommonDialog(activity);
        }
        // 显示之前需要先隐藏
        if (playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        playerDialog.setOnSingleClickListener(this::onNoMediaConfirm);
        playerDialog.showSingleButton(resources.getString(R.string.video_view_i_know));
        playerDialog.setContentText(resources.getString(R.string.video_view_no_media_to_play));
        playerDialog.setCancelable(false);
        playerDialog.show();
    }
    private void onNoMediaConfirm(View view) {
        playerDialog.dismiss();
        safeFinish();
    }
    /**
     * 远程文件播放失败时，显示提示
     */
    private void showRemoteError(int what, int extra) {
        Resources resources = MyApplication.getInstance().getResources();
        if (remoteErrorDialog == null) {
            remoteErrorDialog = new CommonDialog(activity);
        }
        if (remoteErrorDialog.isShowing()) {
            remoteErrorDialog.dismiss();
        }
        remoteErrorDialog.setOnLeftClickListener(this::onRemoteErrorDownload);
        remoteErrorDialog.setOnRightClickListener(this::onRemoteErrorExit);
        remoteErrorDialog.setContentTextStyled(String.format(resources.getString(R.string.video_view_error_text_remote),
                what, extra), 16, 17.0F);
        remoteErrorDialog.setLeftButtonText(resources.getString(R.string.video_view_error_button_left));
        remoteErrorDialog.setRightButtonText(resources.getString(R.string.cancel));
        remoteErrorDialog.setCancelable(false);
        remoteErrorDialog.show();
    }
    private void onRemoteErrorExit(View view) {
        remoteErrorDialog.dismiss();
        safeFinish();
    }
    private void onRemoteErrorDownload(View view) {
        remoteErrorDialog.dismiss();
        showLoading();
        MediaActionUtil.downloadBean(activity, source);
        safeFinish();
    }
    /**
     * 本地文件打开失败时，显示提示
     */
    private void showLocalError(int what, int extra) {
        Resources resources = MyApplication.getInstance().getResources();
        if (localErrorDialog == null) {
            localErrorDialog = new CommonDialog(activity);
        }
        if (localErrorDialog.isShowing()) {
            localErrorDialog.dismiss();
        }
        // The left (confirm) button hands the file to another app; the right (cancel) button
        // finishes the screen.
        localErrorDialog.setOnLeftClickListener(this::onLocalErrorOpen);
        localErrorDialog.setOnRightClickListener(this::onLocalErrorExit);
        // The player's what and extra codes are formatted into the localized local-error template.
        localErrorDialog.setContentTextStyled(String.format(resources.getString(R.string.video_view_error_text_local),
                what, extra), 16, 17.0F);
        localErrorDialog.setLeftButtonText(resources.getString(R.string.confirm));
        localErrorDialog.setRightButtonText(resources.getString(R.string.cancel));
        localErrorDialog.setCancelable(false);
        localErrorDialog.show();
    }
    private void onLocalErrorExit(View view) {
        localErrorDialog.dismiss();
        safeFinish();
    }
    private void onLocalErrorOpen(View view) {
        localErrorDialog.dismiss();
        openWithOtherApp(source);
    }
    /**
     * 用其他应用打开本地文件
     */
    private void openWithOtherApp(FileCommonBean fileCommonBean) {
        // Needs a non-empty local path; it is only reached from the local-error dialog, which
        // onError shows only while hasLocalFile is true.
        File file = new File(fileCommonBean.getLocalPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri;
        // From Android N on, file URIs cannot be passed to other apps, so a FileProvider content
        // URI with a read grant is used; older versions get a plain file URI and a new-task flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(activity, "com.calvatix.sharebox.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fileUri = Uri.fromFile(file);
        }
        String mimeType = FileUtil.getMimeType(file.getAbsolutePath());
        intent.setDataAndType(fileUri, mimeType);
        try {
            List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
            // When no activity can view this MIME type, the no-support dialog is shown instead of
            // a chooser.
            if (resolveInfos.isEmpty()) {
                showNoSupportDialog();
                return;
            }
            List<Intent> targetIntents = new ArrayList<>();
            // Builds one explicit intent per resolving package, each with its own read grant,
            // skipping this app's own package. For example, resolvers [this app, A, B] become [A,
            // B].
            for (ResolveInfo info : resolveInfos) {
                Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                targetIntent.setDataAndType(fileUri, mimeType);
                targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ActivityInfo activityInfo = info.activityInfo;
                JCLog.i(tag, "This=" + AppUtil.getAppPackageName(activity) + " | " + activityInfo.packageName);
                // 排除本应用
                if (!AppUtil.getAppPackageName(activity).equals(activityInfo.packageName)) {
                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntents.add(targetIntent);
                }
            }
            JCLog.i(tag, "targetedShareIntentshis=" + targetIntents);
            if (targetIntents.isEmpty()) {
                showNoSupportDialog();
                return;
            }
            // The first targeted intent becomes the chooser's main intent. remove(0) leaves the
            // rest for EXTRA_INITIAL_INTENTS, so [A, B] becomes a chooser for A with initial
            // intents [B], and nothing is listed twice.
            Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "选择要使用的应用");
            JCLog.i(tag, "chooserIntent=" + chooserIntent);
            if (chooserIntent == null) {
                showNoSupportDialog();
                return;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
            JCLog.i(tag, "chooserIntent=" + chooserIntent);
            startActivity(chooserIntent);
            // The screen finishes once the file has been handed to the chooser.
            safeFinish();
        } catch (ActivityNotFoundException e) {
            showNoSupportDialog();
        }
    }
    /**
     * 不能再播放时，finish当前界面
     * 当对话框显示时，需要先隐藏；activity的finish不会隐藏对话框
     * 否则提示WindowLeaked
     * 其他dialog显示时也需要隐藏
     */
    private void safeFinish() {
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        if (remoteErrorDialog != null && remoteErrorDialog.isShowing()) {
            remoteErrorDialog.dismiss();
        }
        if (localErrorDialog != null && localErrorDialog.isShowing()) {
            localErrorDialog.dismiss();
        }
        finish();
    }







    private void showMoreMenu() {
        List<ActionItem> actions = new ArrayList<>();
        // The flags are refreshed first so the menu reflects whether the local file still exists.
        refreshSourceState();
        // A remote path containing "/jccloud/" marks a cloud-box file. Such files get no
        // direct-play, copy, favorite or move items.
        boolean isCloudBox = hasRemoteFile
                && source.getPath().contains("/jccloud/");
        // Shared files, where getIsSharedFile() returns 2, never get download, upload or move
        // items.
        boolean isShareBox = source.getIsSharedFile() == 2;

        boolean enablePlay = false;
        UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        // Local-only files can be played on screen only when the connected box reports a jcrc API
        // version of at least 1200.
        if (box != null && box.getApiVersionJcrc() >= 1200) {
            enablePlay = true;
        }
        // && binds tighter than ||, so this reads (local only and enablePlay) or (remote and not
        // cloud). A local-only file on a version-1100 box gets no item; any remote non-cloud file
        // gets one whatever the version.
        if (hasLocalFile && !hasRemoteFile && enablePlay || hasRemoteFile && !isCloudBox) {
            actions.add(createDirectPlayItem());
        }
        if (!isCloudBox) {
            actions.add(createCopyItem());
        }
        // Download appears only when just a remote copy exists and upload only when just a local
        // copy exists; files on both sides get neither.
        if (!isShareBox && hasRemoteFile && !hasLocalFile) {
            actions.add(createDownloadItem());
        } else if (!isShareBox && !hasRemoteFile && hasLocalFile) {
            actions.add(createUploadItem());
        }
        if (!isCloudBox) {
            // getIsfav() equal to 1 means the file is already a favorite, so the unfavorite item
            // is offered.
            if (1 == source.getIsfav()) {
                actions.add(createUnfavoriteItem());
            } else {
                actions.add(createFavoriteItem());
            }
        }
        if (!isShareBox && hasRemoteFile && !isCloudBox) {
            actions.add(createMoveItem());
        }
        // Rename, details and delete are always present; send is added only for local-only files.
        actions.add(createRenameItem());
        if (hasLocalFile && !hasRemoteFile) {
            actions.add(createSendItem());
        }
        actions.add(createInfoItem());
        actions.add(createDeleteItem());

        // The popup is created once; its cancel listener and data are reset on every show so they
        // match the current source.
        if (moreMenu == null) {
            moreMenu = new MoreActionPopupWindow(activity);
        }
        moreMenu.setOnCancelClickListener(this::onMoreMenuDismiss);
        moreMenu.setData(source, null, 1, actions);
        moreMenu.show(getWindow().getDecorView());

        showMask();
        DeviceUtil.setThrottledClickListener(maskView, this::onMaskClickMoreMenu);
    }
    private void dismissMoreActionPop() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
        hideMask();
    }
    private void onMoreMenuDismiss(View view) {
        dismissMoreActionPop();
    }
    private void onMaskClickMoreMenu(Object obj) throws Exception {
        dismissMoreActionPop();
    }





    /**
     * Each create* method pairs an icon and a localized label with the handler run when the item
     * is tapped.
     */
    private ActionItem createDirectPlayItem() {
        return new ActionItem(R.mipmap.icon_more_direct_play, resources.getString(R.string.on_screen), this::onDirectPlayClick);
    }
    private ActionItem createUploadItem() {
        // The formatted file size is inserted into the localized upload label; the download item
        // below does the same.
        String sizeStr = UnitUtil.formatFileSize(source.getSize());
        return new ActionItem(R.mipmap.icon_more_upload, String.format(resources.getString(R.string.upload_size), sizeStr),
                this::onUploadMenuClick);
    }

    private ActionItem createDownloadItem() {
        String sizeStr = UnitUtil.formatFileSize(source.getSize());
        return new ActionItem(R.mipmap.icon_more_download, String.format(resources.getString(R.string.download_size), sizeStr),
                this::onDownloadMenuClick);
    }
    private ActionItem createFavoriteItem() {
        return new ActionItem(R.mipmap.icon_more_fav, resources.getString(R.string.favorite), this::onFavMenuClick);
    }
    private ActionItem createUnfavoriteItem() {
        return new ActionItem(R.mipmap.icon_more_unfav, resources.getString(R.string.unfavorite), this::onUnfavMenuClick);
    }
    private ActionItem createCopyItem() {
        return new ActionItem(R.mipmap.icon_more_putshared, resources.getString(R.string.copy_to), this::onCopyMenuClick);
    }

    private ActionItem createMoveItem() {
        return new ActionItem(R.mipmap.icon_more_move, resources.getString(R.string.my_folder_more_menu_move),
                this::onMoveMenuClick);
    }

    private ActionItem createSendItem() {
        return new ActionItem(R.mipmap.icon_more_send, resources.getString(R.string.my_folder_more_menu_send),
                this::onSendMenuClick);
    }

    private ActionItem createRenameItem() {
        return new ActionItem(R.mipmap.icon_more_rename, resources.getString(R.string.rename), this::onRenameMenuClick);
    }

    private ActionItem createInfoItem() {
        return new ActionItem(R.mipmap.icon_more_info, resources.getString(R.string.check_details), this::onInfoMenuClick);
    }

    private ActionItem createDeleteItem() {
        return new ActionItem(R.mipmap.icon_more_delete, resources.getString(R.string.delete), this::onDeleteMenuClick);
    }




    private void onFavMenuClick(View view) {
        fav();
    }
    private void onCopyMenuClick(View view) {
        putShared();
    }
    /**
     * Favorite and unfavorite both call fav(), which toggles the state; the two items differ only
     * in icon and text.
     */
    private void onUnfavMenuClick(View view) {
        fav();
    }
    private void onDeleteMenuClick(View view) {
        delete();
    }
    private void onUploadMenuClick(View view) {
        upload();
    }
    private void onDownloadMenuClick(View view) {
        download();
    }
    private void onMoveMenuClick(View view) {
        move();
    }
    private void onSendMenuClick(View view) {
        sendLocalFile();
    }
    private void onRenameMenuClick(View view) {
        rename();
    }
    private void onInfoMenuClick(View view) {
        showFileInfo();
    }
    private void onDirectPlayClick(View view) {
        // The menu is dismissed before projecting, since directPlay itself leaves overlays alone.
        dismissMoreActionPop();
        directPlay();
    }

    /**
     * Redraws the title and transfer buttons from source and returns early when no source has been
     * set.
     */
    private void refreshUi() {
        JCLog.i(tag, "refreshUi() " + source);
        if (source == null) {
            return;
        }
        String fileName = source.getName();
        String localPath = source.getLocalPath();
        String remotePath = source.getPath();

        titleText.setText(fileName);

        boolean isLocalFile = !TextUtils.isEmpty(localPath);
        // A file present on both sides needs no transfer, so both buttons and the placeholder are
        // removed.
        if (!TextUtils.isEmpty(remotePath) && isLocalFile) {
            uploadButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            placeholderImage.setVisibility(View.GONE);
        } else {
            //本地文件
            if (isLocalFile) {
                uploadButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                // The placeholder becomes INVISIBLE here, keeping its space, instead of GONE as in
                // the both-sides case.
                placeholderImage.setVisibility(View.INVISIBLE);

                // Requires fileName to occur in localPath; "/sdcard/Music/a.mp3" with "a.mp3"
                // gives "/sdcard/Music/". If the name does not occur, lastIndexOf returns -1 and
                // substring throws.
                String localDir = localPath.substring(0, localPath.lastIndexOf(fileName));
                String currBoxDeviceCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                // When the current box has no sync configuration, an empty one is used so the
                // backup-directory lookup can still run.
                UserBoxSyncConfigEntity tempSyncConfigEntity = JCBoxManager.getInstance().findSyncConfig(currBoxDeviceCode);
                if (tempSyncConfigEntity == null) {
                    tempSyncConfigEntity = new UserBoxSyncConfigEntity();
                }
                int localDeivceCategory = 2;
                if (FileUtil.isVideo(source.getName())) {//视频
                    localDeivceCategory = 4;
                }

                String syncBackupDir = tempSyncConfigEntity
                        .getRemoteBackupDirByType(localDeivceCategory);
                // A trailing separator is appended, so "/file/backup" becomes "/file/backup/"; an
                // empty directory stays empty.
                if (!TextUtils.isEmpty(syncBackupDir)
                        && !syncBackupDir.endsWith("/")) {
                    syncBackupDir += File.separator;
                }
                // An upload counts as running when the task manager has a STATE_TWO task matching
                // this box, name, local directory, backup directory and md5. The button then shows
                // the animated GIF instead of its icon.
                boolean uploadTaskDoing = JCTaskManager.getInstance().isTaskDoing(JCBoxManager.getInstance().findCurrConnBoxCode(), fileName,
                        localDir, syncBackupDir, source.getMd5(), TaskStates.STATE_TWO);
                if (uploadTaskDoing) {
                    // Glide loads are skipped once the activity is finishing.
                    if(activity != null && !activity.isFinishing()) {
                        com.bumptech.glide.Glide.with(activity)
                                .asGif()
                                .load(R.mipmap.loading)
                                .into(uploadButton);
                    }
                } else {
                    uploadButton.setImageResource(R.drawable.button_icon_upload_black_click_selector);
                }
            }
            //远程文件
            else {
                uploadButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.INVISIBLE);

                // The remote directory is derived the same way, so "/file/audio/a.mp3" gives
                // "/file/audio/". Downloads are checked against the app's download root plus a
                // separator.
                String currentBoxPath = remotePath.substring(0, remotePath.lastIndexOf(fileName));
                boolean downloadTaskDoing = JCTaskManager.getInstance().isTaskDoing(JCBoxManager.getInstance().findCurrConnBoxCode(), fileName,
                        JCDirectoryUtil.getFileDownloadRootDir() + File.separator, currentBoxPath, source.getMd5(), TaskStates.STATE_ONE);
                if (downloadTaskDoing) {
                    if(activity != null && !activity.isFinishing()) {
                        com.bumptech.glide.Glide.with(activity)
                                .asGif()
                                .load(R.mipmap.loading)
                                .into(downloadButton);
                    }
                } else {
                    downloadButton.setImageResource(R.drawable.button_icon_download_black_click_selector);
                }
            }

        }
    }
    /**
     * 订正source的信息(包括本地和远程文件信息)
     */
    private void refreshSourceState() {
        JCLog.i(tag, "refreshSoucreState() source:"+source);
        // The cache is looked up by md5 and name; its local path is adopted only when source has
        // none.
        FileCommonBean fcb = FileUtil.getCachedFileBean(source.getMd5(), source.getName());
        if (TextUtils.isEmpty(source.getLocalPath()) && fcb != null
                && !TextUtils.isEmpty(fcb.getLocalPath())) {
            source.setLocalPath(fcb.getLocalPath());
        }

        hasLocalFile = !TextUtils.isEmpty(source.getLocalPath());
        hasRemoteFile = !TextUtils.isEmpty(source.getPath());
        //本地文件不存在时置空localpath
        if(hasLocalFile && !new File(source.getLocalPath()).exists()){
            // The existence check runs after adoption, so a cached or intent path to a deleted
            // file is cleared. hasLocalFile then becomes false, sending play to the remote stream
            // or the no-media dialog.
            source.setLocalPath("");
            hasLocalFile = false;
        }
    }
    /**
     * 处理用户传递过来的参数
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // The bean is read from the "Source" serializable extra and replaces any earlier source.
        source = (FileCommonBean) intent.getSerializableExtra("Source");
        // A null source stops here, because refreshSourceState dereferences it.
        if (null == source) {
            showNoMediaDialog();
            return;
        }
        refreshSourceState();
        refreshUi();
    }
    /**
     * 初始化ijkplayer控制器
     */

    @SuppressLint("CheckResult")
    private void initMediaController() {
        JCLog.i(tag, "initMediaController() mMediaController=" + mediaController);
        mediaController = findViewById(R.id.my_media_controller);
        // The controller's play and pause clicks only start and stop the disc animation in this
        // class.
        mediaController.setPlayPauseListeners(
        this::onControllerPlayClick, this::onControllerPauseClick);
        videoView.setMediaController(mediaController);
    }
    private void onControllerPlayClick(View view) {
        startMusicAnimation();
    }
    private void onControllerPauseClick(View view) {
        stopMusicAnimation();
    }

    /**
     * 选择上传目录
     */
    private void startFilePicker(int requestCode) {
        // The picker always starts at audioDir, for video files too, and returns its result with
        // the given requestCode.
        PageRouter.openBoxDirSelectForResult(activity, audioDir, requestCode);
    }


    /******************************************************************************************************************************************************
     *******************MoreMenu***************************************************************************************************************************
     ******************************************************************************************************************************************************/
    public void showFileInfo() {
        dismissMoreActionPop();
        showInfoPop();
    }

    public void upload() {
        dismissMoreActionPop();
        // The 1000 result is handled in onActivityResult, which uploads source into the chosen
        // folder.
        startFilePicker(1000);
    }

    public void download() {
        dismissMoreActionPop();
        MediaActionUtil.downloadBean(activity, source);
    }

    public void delete() {
        dismissMoreActionPop();
        MediaActionUtil.deleteBean(activity, source);
    }

    public void putShared() {
        dismissMoreActionPop();
        // Local-only files go through the upload picker (request 1000), so copying them means
        // uploading. Remote files use the default folder picker. A bean with neither path returns
        // silently.
        if(TextUtils.isEmpty(source.getPath())){
            if (TextUtils.isEmpty(source.getLocalPath())) {
                return;
            }
            startFilePicker(1000);
        }else{
            MediaActionUtil.openDefaultFolderPicker(activity);
        }
    }

    public void move() {
        dismissMoreActionPop();
        String path = source.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // 添加根据路径区分来源于share的文件
        int requestCode;
        // Paths under "/share" use 312 and all others 302; onActivityResult treats both codes the
        // same way.
        if (path.startsWith("/share")) {
            requestCode = 312;
        } else {
            requestCode = 302;
        }
        MediaActionUtil.openFolderPicker(activity, requestCode);
    }

    public void sendLocalFile() {
        dismissMoreActionPop();
        ShareManager sm = new ShareManager(activity);
        // The local path is always shared with the "audio" type, including for video names.
        sm.shareLocalFile(source.getLocalPath(), "audio");
    }

    public void rename() {
        dismissMoreActionPop();

        EditTextDialog dialog = new EditTextDialog(activity){
            @Override
            public void onConfirm() {
                String newName = getFullName();
                // A name equal to the current one shows a toast, and the dialog stays open.
                if (newName.equals(source.getName())) {
                    JCLog.w(tag, "Cannot rename to the same name!");
                    JCToast.show("新名称与原文件名相同");
                    return;
                }
                dismissDialog();
                if (videoView != null) {
                    // The position is saved and the player released before renaming; the
                    // FILE_CHANGE handler later reopens the renamed file and seeks to this value.
                    seekPosition = videoView.getCurrentPosition();
                    videoView.release(false);
                }
                MediaActionUtil.renameFile(activity, source, newName);
            }

            @Override
            public void onCancel() {

            }
        };
        dialog.setTitle(activity.getResources().getString(R.string.rename));
        // The field is prefilled with the current name; the second argument is true when
        // getIsDir() returns 0.
        dialog.setContent(source.getName(),source.getIsDir()==0);
        dialog.selectBaseName();
        dialog.show();
    }

    public void directPlay() {
        JCLog.i(tag, "directPlay()");
        String deviceType = "audio";
        // The type is chosen from the name alone: names FileUtil treats as video send "video",
        // everything else "audio".
        if (FileUtil.isVideo(source.getName())) {
            deviceType = "video";
        }
        JcrcManager.getInstance().openOnScreenPage(deviceType, source, null, null, null);
    }

    public void fav() {
        dismissMoreActionPop();
        MediaActionUtil.toggleFavoriteDefault(activity, source);
    }
    /******************************************************************************************************************************************************
     * *****************Activity on ActivityReuslt***********************************************
     ******************************************************************************************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == 1000) {
            dismissMoreActionPop();
            if (data != null) {
                String newParent = data.getStringExtra("newParent");
                String displayName = data.getStringExtra("displayName");
                // The chosen folder and display name from the picker are passed with source to
                // uploadBean.
                MediaActionUtil.uploadBean(activity, source,newParent,displayName);
            }
        }else if(requestCode == 311){
            dismissMoreActionPop();
            if (data != null) {
                String newParent = data.getStringExtra("newParent");
                String displayName = data.getStringExtra("displayName");
                if (source != null) {
                    // putShared runs only with a result and a non-null source.
                    MediaActionUtil.putShared(activity,source,newParent, displayName);
                }
            }
        } else if (requestCode == 302
                || requestCode == 312) {
            if (data == null) {
                return;
            }
            if (source == null) {
                return;
            }
            // newParent is captured for the observer below; a missing value ends the move before
            // any request.
            final String newParent = data.getStringExtra("newParent");
            final String displayName = data.getStringExtra("displayName");
            if (TextUtils.isEmpty(newParent)) {
                return;
            }
            // 更新文件
            MediaActionUtil.moveBean(source, newParent, new ReqObserver() {
                @Override
                public void onStart() {
                    JCLog.i(tag, "doMove() mv onStart()");
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.i(tag, "doMove() mv onSuccess()："+resp);
                    UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
                    // The server's message is toasted only for boxes whose jcnas API version is at
                    // least 1301, and only when it is non-empty; optString gives an empty string
                    // when the key is absent.
                    if (box != null && box.getApiVersionJcnas() >= 1301) {
                        String message = resp == null ? null : resp.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            JCToast.show(message);
                        }
                    }
                    // 更新source
                    String newPath = BoxFolderUtil.joinPath(newParent, source.getName());
                    // The new remote path is joinPath(newParent, name), for example "/file/music"
                    // with "a.mp3"; the display name comes from the picker.
                    source.setPath(newPath);
                    source.setDisplayName(displayName);
                    JCLog.i(tag, "onActivityResult after move source=" + source);
                    if (videoView != null) {
                        // Same save, reopen and seek sequence as after a download completes.
                        seekPosition = videoView.getCurrentPosition();
                        refreshSourceState();
                        play();
                        videoView.seekTo(seekPosition);
                        seekPosition = 0;
                    }
                }

                @Override
                public void onFailure(int resultCode, String resultDesc,JSONObject resp) {
                    JCLog.i(tag, "doMove() mv onFailure():[" + resultCode + "]" + resultDesc);
                    // On failure only the toast is shown and source stays unchanged.
                    JCToast.toastError(activity, resultCode,
                            resultDesc);
                }

                @Override
                public void onFinish() {
                    JCLog.i(tag, "doMove() mv onFinish()");
                }
            });
        }
    }
    /******************************************************************************************************************************************************
     ******************************************************************************************************************************************************
     ********Player*************************************************************************************************************************************
     ******************************************************************************************************************************************************/
    private String getCacheDirPath(Context ctx) {
        String cachePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = ctx.getExternalCacheDir().getPath();
        } else {
            cachePath = ctx.getCacheDir().getPath();
        }
        return cachePath;
    }
    /**
     * 打开本地文件
     *
     * @param fileCommonBean 本地文件信息
     */
    @SuppressLint("CheckResult")
    private void openLocalFile(FileCommonBean fileCommonBean) {
        JCLog.i(tag, "openLocalFile() bean=" + fileCommonBean);
        // A null bean is logged and ignored.
        if (fileCommonBean == null) {
            JCLog.e(tag, "openLocalFile bean is null!");
            return;
        }
        // Loading is shown before validation. An empty path, a missing file or a non-media name
        // returns with loading still visible and nothing opened.
        showLoading();
        String localPath = fileCommonBean.getLocalPath();
        JCLog.i(tag, "openLocalFile:localPath=" + localPath);
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        File sourceFile = new File(localPath);
        // Opens only when the file exists and FileUtil treats its name as video or audio.
        if(sourceFile.exists() && (FileUtil.isVideo(localPath) || FileUtil.isAudio(localPath))){
            videoView.setVisibility(View.VISIBLE);
            // The view is set to player kind 1 for local files; the remote openers use 3.
            videoView.setPlayer(1);
            if (videoView != null) {
                Uri videoUri;
                // Same FileProvider rule as openWithOtherApp: a content URI from Android N on, a
                // file URI before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    videoUri = FileProvider.getUriForFile( activity, "com.calvatix.sharebox.fileprovider", sourceFile);
                } else {
                    videoUri = Uri.fromFile(sourceFile);
                }
                videoView.openUri(videoUri, true);
            }

        }
    }

    /**
     * 在线播放
     *
     * @param address    远程文件服务地址
     * @param remotePath 远程文件路径
     */

    private void openHttpRemoteFile(String address, String remotePath) {
        JCLog.i(tag, "openHttpRemoteFile() address=" + address + " | remotePath=" + remotePath);
        showLoading();
        // http
        String url = address + "/simpledownload";
        // Builds address + "/simpledownload?path=<remotePath>&token=<token>"; appendQueryParameter
        // percent-encodes both values.
        Uri videoUri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("path", remotePath)
                .appendQueryParameter("token", JCDbManager.getInstance().getJCToken())
                .build();
        // 不记录带token的完整地址
        JCLog.i(tag, "openHttpRemoteFile url: " + url);
        // The duration is requested alongside playback. On success with a data object,
        // data.duration is handed to setDuration (optLong yields 0 when absent); failures are
        // ignored.
        AliceManager.getMediaDuration(remotePath, new ReqObserver() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(tag, "getMediaDuration resp=" + resp);
                if (resp == null) {
                    return;
                }
                JSONObject dataObj = resp.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                long duration = dataObj.optLong("duration");
                if (videoView != null) {
                    videoView.setDuration(duration);
                }
            }
            @Override
            public void onFailure(int resultCode, String resultDesc,JSONObject resp) {
            }
            @Override
            public void onFinish() {
            }
        });
        videoView.setVisibility(View.VISIBLE);
        videoView.setPlayer(3);
        videoView.openUri(videoUri, false);
    }

    /**
     * 播放远程代理文件
     *
     * @param proxyAddress 代理服务地址
     * @param address      远程文件服务地址
     * @param remotePath   远程文件路径
     */
    private void openProxyRemoteFile(String proxyAddress, String address, String remotePath) {
        JCLog.i(tag, "openProxyRemoteFile() proxyAddress=" + proxyAddress + " | address=" + address + " | remotePath=" + remotePath);
        showLoading();
        String downloadUrl = address + "/simpledownload";
        AliceManager.getMediaDuration(remotePath, new ReqObserver() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(tag, "getMediaDuration resp=" + resp);
                if (resp == null) {
                    return;
                }
                JSONObject dataObj = resp.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                long duration = dataObj.optLong("duration");
                if (videoView != null) {
                    videoView.setDuration(duration);
                }
            }
            @Override
            public void onFailure(int resultCode, String resultDesc, JSONObject resp) {
            }
            @Override
            public void onFinish() {
            }
        });
        // The target URL is built exactly as for the direct stream.
        Uri targetUri = Uri.parse(downloadUrl).buildUpon()
                .appendQueryParameter("path", remotePath)
                .appendQueryParameter("token", JCDbManager.getInstance()
                        .getJCToken()).build();
        // 不记录带token的完整地址
        JCLog.i(tag, "openProxyRemoteFile url: " + downloadUrl + " via " + proxyAddress);
        Uri videoUri = Uri.parse(proxyAddress)
                .buildUpon()
                .appendQueryParameter("target", targetUri.toString())
                .appendQueryParameter("token",
                        JCDbManager.getInstance().getJCToken())
                .build();
        videoView.setVisibility(View.VISIBLE);
        videoView.setPlayer(3);
        videoView.openUri(videoUri, false);
    }

    private void play() {
        JCLog.i(tag, "play()");
        // The local file wins over the remote one; with neither, the no-media dialog is shown.
        if (hasLocalFile || hasRemoteFile) {
            if (hasLocalFile) {
                openLocalFile(source);
            } else { // 如果有远程文件，播放远程文件
                String address = AliceManager.getHttpUrl();
                // When AliceManager asks for the proxy, the stream goes through the first
                // registered HttpdServer, so at least one server must be running.
                if (AliceManager.useProxy()) {
                    // 获取本地代理地址
                    int port = HttpdServer.getServers().get(0).getPort();
                    String proxyAddress = "http://localhost:" + port + "/proxy";
                    openProxyRemoteFile(proxyAddress, address, source.getPath());
                } else {
                    openHttpRemoteFile(address, source.getPath());
                }
            }
        } else {
            showNoMediaDialog();
        }
    }

    /**
     * Detail popup opened by showInfoPop. Its onClose routes to closeInfoPop, so closing from
     * inside the popup also hides the mask and restores the status bar.
     */
    class InfoPopup extends BasePopup {

        InfoPopup(Activity context) {
            super(context);
        }

        @Override
        public void onClose() {
            activity.closeInfoPop();
        }
    }

}
