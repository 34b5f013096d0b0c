/*
 * Plays one video or audio file, passed in the "Source" intent extra as a FileCommonBean, either
 * from a local file or streamed from the box over HTTP, directly or through a local proxy server.
 * The shared source bean drives everything: refreshSourceState derives isLocal and isRemote from
 * it, and play(), refreshUi() and the more-actions menu all branch on those flags, so the state
 * must be refreshed before playing. setContent builds the views and player and loads the intent,
 * onResume starts playback and onPause releases the player. Events from JCEventManager (transfers,
 * renames, deletes, favorites) change source in place and then refresh the UI or restart playback.
 * Title-bar buttons, popups and dialogs lead to MediaActionUtil operations, and folder-picker
 * results come back through onActivityResult.
 */
package com.calvatix.sharebox.media.video.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import app.annotation.Route;

import app.box.JcrcManager;

import com.bumptech.glide.Glide;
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
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.media.video.ijk.IjkVideoView;
import com.calvatix.sharebox.media.video.ijk.MediaControllerVideo;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.site.HttpdServer;
import com.calvatix.sharebox.util.AppUtil;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.views.EditTextDialog;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements CustomAdapt so screen adaptation is based on width only in landscape (isBaseOnWidth),
 * against a 320 dp design size (getSizeInDp).
 */
@Route
public class IjkPlayerVideoActivity extends BaseActivity implements CustomAdapt {
    private final String tag="IjkPlayerVideoActivity";
    /**
     * Self-reference used by lambdas and inner classes, such as InfoPopup and the rename
     * EditTextDialog, that need the activity rather than their own this.
     */
    private final IjkPlayerVideoActivity activity=this;

    /**
     * The file on screen. handleIntent replaces it, while refreshSourceState, the event handlers
     * and the move result change it in place. Every action, label and playback path reads it.
     */
    private FileCommonBean source;
    /**
     * Any value other than -1 makes onDestroy stop the transfer task with this id through
     * AliceManager.
     */
    private int taskId=-1;
    private final String audioPath=BoxFolderUtil.joinPath("/file", "音频");
    /**
     * Start folder given to the box folder picker in openFilePicker, whatever the request code.
     */
    private final String videoPath=BoxFolderUtil.joinPath("/file", "视频");

    /**
     * Both flags are recomputed only by refreshSourceState: isLocal from a non-empty local path
     * that exists on disk, isRemote from a non-empty remote path. Both can be true, and play()
     * then prefers the local file.
     */
    private boolean isLocal=false;
    private boolean isRemote=false;

    /**
     * Shared by showNoMediaDialog and showNoSupportDialog. Each of them resets the listener and
     * text before showing, so the last caller decides what the button does.
     */
    private CommonDialog noMediaDialog;
    private CommonDialog remoteErrorDialog;
    private CommonDialog localErrorDialog;
    MediaControllerVideo mediaController;
    IjkVideoView videoView;
    private ImageView loadingImage;
    private ConstraintLayout loadingLayout;
    private View maskView;

    private ImageView downloadButton;
    private ImageView uploadButton;
    private ImageView placeholderImage;
    private ImageView moreButton;
    private ImageView onScreenPlayButton;
    private RelativeLayout titleBackLayout;
    private TextView titleText;
    /**
     * Both popups are created lazily and set to null in onConfigurationChanged, so the next show
     * builds a fresh one for the new orientation.
     */
    private InfoPopup infoPop;
    private MoreActionPopupWindow moreActionPop;

    private ConstraintLayout titleLayout;
    private ViewStub errorViewStub;
    /**
     * Stays null until showPlayerError first inflates errorViewStub. hideErrorView relies on that
     * null check.
     */
    private View errorView;
    /**重新播放时需要跳转到的位置*/
    private int seekPosition=0;

    /**
     * Application resources used to build the labels of the more-actions items.
     */
    private final Resources resources=MyApplication.getInstance().getResources();

    

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        JCLog.d(tag,"setContent");
        setContentView(R.layout.activity_ijkplayer_video);
        initViews();
        initIjkPlayer();
        handleIntent(getIntent());
        JCEventManager.register(eventReceiver);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarForDefaultMode(false, MyApplication.getInstance().getResources().getColor(R.color.colorBlack));
        updateStatusBarMode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCEventManager.unRegister(eventReceiver);
        JCLog.i(tag,"onDestroy mTaskId="+ taskId);
        if(-1!= taskId){
            AliceManager.stopTransferTask(taskId);
        }
        if(null!=videoView){
            videoView.setMediaController(null);
            videoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();
    }

    private final JCEventReceiver eventReceiver =new JCEventReceiver() {
        // Runs on the main thread. It emits source at most once, and only when the finished
        // task concerns the file on screen; it always completes, so the subscriber never waits.
        // source is updated in place here, before onTaskBeanReady runs.
        private void handleTaskFinishedAsync(final TaskInfoTable taskInfo, final ObservableEmitter<FileCommonBean> emitter) throws Exception {
            // isVip is true only for upload tasks, and any other task type is handled as a
            // download. The same test is repeated in onTaskBeanReady, so the two methods agree on
            // the branch.
            boolean isVip = TaskStates.TYPE_UPLOAD.equals(taskInfo.getTaskType());
            FileCommonBean fileCommonBean=null;
            if (isVip) {
                //上传完成：本地文件即当前播放的文件时，补充远程信息
                String localPath = taskInfo.getLocalPath() + taskInfo.getName();
                JCLog.i(tag, "TASK_FINISHED:localPath=" + localPath);
                if(localPath.equals(source.getLocalPath())){
                    JCLog.i(tag, "TASK_FINISHED:get:" + localPath);
                    // Remote details are copied only when the uploaded path starts with "/file".
                    // Any other target leaves fileCommonBean null, so nothing is emitted.
                    if((taskInfo.getRemotePath() + taskInfo.getName()).startsWith("/file")){
                        source.setOperation(0);
                        source.setPath(taskInfo.getRemotePath() + taskInfo.getName());
                        source.setDisplayName(taskInfo.getRemoteDeviceDisplayName());
                        source.setExtTime(taskInfo.getFinishDate());
                        fileCommonBean=source;
                    }
                }
            }else{
                //下载完成：远程文件即当前播放的文件时，补充本地信息
                String serverPath = taskInfo.getRemotePath() + taskInfo.getName();
                // A download matches when its remote directory plus name equals the remote path of
                // source. The local path and time from the task are then copied so that
                // refreshSourceState can switch to the local file.
                if(serverPath.equals(source.getPath())){
                    source.setOperation(0);
                    String localPath = taskInfo.getLocalPath() + taskInfo.getName();
                    JCLog.i(tag, "TASK_FINISHED:new path=" + localPath);
                    source.setLocalPath(localPath);
                    source.setLocalExtTime(taskInfo.getFinishDate());
                    fileCommonBean=source;
                }
            }
            if(null!=fileCommonBean){
                emitter.onNext(fileCommonBean);
            }
            emitter.onComplete();
        }
        private void onTaskBeanReady(final TaskInfoTable taskInfo, FileCommonBean fileCommonBean) throws Exception {
            // A null bean means the task was for some other file, so nothing changes.
            if(null!=fileCommonBean){
                JCLog.i(tag,"TASK_FINISHED:fileCommonBean:"+fileCommonBean+" source="+source);
            }else{
                return ;
            }
            boolean isVip = TaskStates.TYPE_UPLOAD.equals(taskInfo.getTaskType());
            // After an upload, only pending favorites are sent. After a download, the current
            // position is kept, the state is refreshed so isLocal becomes true, and play() reopens
            // the local copy at that position. For example, a stream at position 42000 restarts
            // locally at 42000.
            if (isVip) {
                MediaActionUtil.dispatchPendingFavorite(activity, fileCommonBean);
            } else {
                hideLoadingOnMainThread();
                if(null!= videoView){
                    seekPosition= videoView.getCurrentPosition();
                    refreshSourceState();
                    play();
                }
            }
            // Called in both branches so the upload or download button drops its loading
            // animation.
            refreshUi();
        }
        // Errors from the task-finish chain only refresh the buttons. Playback and source stay as
        // they were.
        private void onTaskError(Throwable throwable) throws Exception {
            refreshUi();
        }
        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case FILE_FAVORITE:
                    // Beans with no remote path are ignored. The favorite flag is copied only when
                    // the bean equals source, and a popup that is open is rebuilt so its favorite
                    // or unfavorite item matches the new flag.
                    FileCommonBean fcb=(FileCommonBean) event.getData();
                    if(null==fcb||TextUtils.isEmpty(fcb.getPath())){
                        return ;
                    }
                    if(fcb.equals(source)){
                        source.setIsfav(fcb.getIsfav());
                    }
                    if(null!= moreActionPop &&moreActionPop.isShowing()){
                        showMoreActionPop();
                    }
                    break;
                case FILE_CHANGE:
                    // When onRenameOnSingle returns true, the title is taken again from source and
                    // playback restarts after refreshSourceState.
                    boolean isChanged=onRenameOnSingle(event,source);
                    if(isChanged){
                        titleText.setText(source.getName());
                        refreshSourceState();
                        play();
                    }
                    break;
                case TASK_ADDED:
                case TASK_REMOVE:
                case TASK_ADDED_LIST:
                    // Any change to the task list may start or end a transfer of this file, so the
                    // upload and download buttons are redrawn.
                    refreshUi();
                    break;
                case TASK_FINISH:
                    JCLog.i(tag,"VIP TASK_FINISH");
                    final TaskInfoTable taskInfo =(TaskInfoTable) event.getData();
                    // Matching and the result are both handled on the main thread.
                    Observable.<FileCommonBean>create(emitter-> handleTaskFinishedAsync(taskInfo,emitter))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(fileCommonBean->onTaskBeanReady(taskInfo,fileCommonBean),throwable-> onTaskError(throwable));
                    break;
                case FILE_DELETE_REMOTE_LIST:
                    JCLog.d(tag,"FILE_DELETE_REMOTE_LIST ");
                    List<FileCommonBean> fileCommonBeans = event.getDataList();
                    if (null == fileCommonBeans || fileCommonBeans.isEmpty()) {
                        return ;
                    }
                    // Only the first bean of the list is compared with source. If no local copy
                    // exists the player closes. Otherwise only the remote info is cleared, and the
                    // local file keeps playing.
                    FileCommonBean deleteBean = fileCommonBeans.get(0);
                    JCLog.d(tag,"FILE_DELETE_REMOTE_LIST deleteBean="+deleteBean+" | source="+source);
                    if(null==deleteBean||!deleteBean.equals(source)){
                        return;
                    }
                    if(TextUtils.isEmpty(source.getLocalPath())){
                        safeFinish();
                    }else{
                        source.clearRemoteInfo();
                    }
                    break;
                case FILE_DELETE_LOCAL_LIST:
                    JCLog.d(tag,"FILE_DELETE_LOCAL_LIST ");
                    if(null==event.getDataList()){
                        return ;
                    }
                    // Copied into a new list before reading. As with remote deletes, only the
                    // first bean counts: with no remote path left the player closes, otherwise
                    // only the local info is cleared.
                    List<FileCommonBean> joinList=new ArrayList<>(event.getDataList());
                    if(joinList.isEmpty()){
                        return ;
                    }
                    FileCommonBean deleteLocalBean = joinList.get(0);
                    if(null!=deleteLocalBean&&deleteLocalBean.equals(source)){
                        if(TextUtils.isEmpty(source.getPath())){
                            safeFinish();
                        }else{
                            source.clearLocalInfo();
                        }
                    }else{
                        return ;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private void initIjkPlayer(){
        // loadLibrariesOnce loads the native player libraries with the default loader. The
        // profiling started here is ended in onDestroy. Prepared, info, error and completion
        // callbacks are all routed to methods of this activity.
        JCLog.i(tag,"initIjkplayer");
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView=findViewById(R.id.ijk_video_view);
        initMediaController();
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnInfoListener(this::onPlayerInfo);
        videoView.setOnErrorListener(this::onPlayerError);
        videoView.setOnCompletionListener(this::onPlayerCompletion);
    }
    

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(){
        loadingLayout=findViewById(R.id.cl_loading);
        loadingImage=findViewById(R.id.iv_loading);
        maskView=findViewById(R.id.mask_black);

        errorViewStub=findViewById(R.id.view_stub_error);

        initTitleViews();

        getWindow().getDecorView().setOnTouchListener((v, event) -> onTouchScreen(v,event));
        showLoadingOnMainThread();
    }

    
    private void initTitleViews(){
        titleLayout=findViewById(R.id.cl_title);
        titleBackLayout=findViewById(R.id.rl_title_back);
        ImageView infoButton=findViewById(R.id.iv_info);
        moreButton=findViewById(R.id.iv_more);
        uploadButton=findViewById(R.id.iv_upload);
        downloadButton=findViewById(R.id.iv_download);
        placeholderImage=findViewById(R.id.iv_placeholder);
        onScreenPlayButton=findViewById(R.id.iv_on_screen_play);
        titleText=findViewById(R.id.tv_title_name);
        // Every title button uses a throttled listener, so quick repeated taps do not run an
        // action twice.
        DeviceUtil.setThrottledClickListener(titleBackLayout, o-> onBackClicked(o));
        DeviceUtil.setThrottledClickListener(infoButton, o-> onInfoClicked(o));
        DeviceUtil.setThrottledClickListener(moreButton, o-> onMoreClicked(o));
        DeviceUtil.setThrottledClickListener(uploadButton, o-> onUploadClicked(o));
        DeviceUtil.setThrottledClickListener(downloadButton, o-> onDownloadClicked(o));
        DeviceUtil.setThrottledClickListener(onScreenPlayButton, o-> onPlayClicked(o));

    }

    @SuppressLint("CheckResult")
    private void initMediaController() {
        JCLog.i(tag,"initMediaController() mMediaController="+ mediaController);
        mediaController = findViewById(R.id.my_media_controller);
        mediaController.setOnHideChangeListener(this::onMediaControllerHidden);
        mediaController.setScreenChangeListener(this::onScreenChangeClicked);

        // 给VideoView设置MediaController
        videoView.setMediaController(mediaController);
    }

    private void onScreenChangeClicked(View view) {
        toggleScreenOrientation();
    }

    private void onMediaControllerHidden(boolean isHidden) {
        setTitleVisible(!isHidden);
    }

    private void setTitleVisible(boolean visible){
        if(visible){
            titleLayout.setVisibility(View.VISIBLE);
        }else{
            titleLayout.setVisibility(View.GONE);
        }
    }

    private boolean onTouchScreen(View v, MotionEvent event) {
        // Up events are never consumed. While the controller is showing, the event is left for the
        // controller. Otherwise the controls are toggled and the event is consumed. If the player
        // or controller is missing, only the title bar is toggled.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            return false;

        }
        if (null == videoView || null == mediaController) {
            toggleTitleVisibility();
            return true;
        }
        if (videoView.isControllerShowing()) {
            return false;
        }
        videoView.toggleMediaControlsVisibility();
        return true;
    }


    private void toggleTitleVisibility(){
        // Shows the title when it is currently GONE or INVISIBLE, and hides it when it is VISIBLE.
        boolean isInvisible= titleLayout.getVisibility()!=View.VISIBLE;
        setTitleVisible(isInvisible);
    }

    private void toggleScreenOrientation(){
        // Forces the opposite orientation, then after 3000 ms hands control back to the sensor.
        // For example, in portrait it requests LANDSCAPE, and three seconds later FULL_SENSOR lets
        // the device rotate freely again.
        Configuration mConfiguration = MyApplication.getInstance().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        JCLog.d(tag,"changeScreenOrientation() current = "+ori);
        int orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        JCLog.d(tag,"changeScreenOrientation() target = "+orientation);
        setRequestedOrientation(orientation);
        Observable.just(1)
                .delay(3000, TimeUnit.MILLISECONDS)
                .subscribe(integer -> restoreOrientation(integer));
    }
    /**
     * Skipped when the activity is finishing, since the delayed call can arrive after the user has
     * left.
     */
    private void restoreOrientation(Integer integer) throws Exception {
        JCLog.d(tag,"changeScreenOrientation() delay");
        if (activity == null || activity.isFinishing()) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }


    private void updateStatusBarMode(){
        // Title layout first, then the window mode: landscape uses normal mode and portrait uses
        // full-screen immersion without a status bar.
        updateTitleLayout();
        if(DeviceUtil2.isLandscape()){
            showInNormalMode();
        }else{
            showInFullScreenImmersionModeWithoutStatusBar();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        JCLog.d(tag,"onConfigurationChanged()");
        closeInfoPop();
        infoPop =null;
        dismissMoreActionPop();
        moreActionPop =null;
        super.onConfigurationChanged(newConfig);
        updateStatusBarMode();
    }

    private void showInfoPop(){
        if(null== infoPop){
            infoPop =new InfoPopup(activity);
        }
        // The popup is anchored to the decor view. The mask appears behind it, and a tap on the
        // mask closes it.
        infoPop.showPop(source, getWindow().getDecorView());
        showMask();
        DeviceUtil.setThrottledClickListener(maskView, o-> onInfoPopDismissed(o));

    }

    private void showMoreActionPop(){
        // The list is rebuilt on every call from freshly refreshed state. For a file that is only
        // local, with a connected box at API version 1200 or more and not shared, the items are:
        // on-screen play, copy, upload with size, favorite or unfavorite, rename, send, details
        // and delete.
        List<MoreActionPopupWindow.ActionItem> actionList=new ArrayList<>();
        refreshSourceState();
        // isCloud is true only for a remote path containing "/jccloud/". It removes the copy,
        // favorite, move and on-screen items.
        boolean isCloud=isRemote&&source.getPath().contains("/jccloud/");
        boolean isShare=source.getIsSharedFile()== 2;
        //对接口版本号可用性有要求！！！
        //作用：local->jcrc on screen play
        UserBoxEntity curr= JCBoxManager.getInstance().findCurrConn();
        // The current box connection must exist and report a version of at least 1200 before a
        // file that is only local is offered for on-screen play.
        boolean isJcrcAvailable=(null!=curr)&&curr.getApiVersionJcrc()>= 1200;
        if((isLocal&&!isRemote&&isJcrcAvailable)||(isRemote&&!isCloud)){
            actionList.add(createOnScreenItem());
        }
        if(!isCloud){
            actionList.add(createCopyItem());
        }
        if(!isShare&&isRemote&&!isLocal){
            actionList.add(createDownloadSizeItem());
        }else if(!isShare&&!isRemote&&isLocal){
            actionList.add(createUploadSizeItem());
        }
        if(!isCloud){
            if(1== source.getIsfav()){
                actionList.add(createUnfavItem());
            }else{
                actionList.add(createFavItem());
            }
        }
        if(!isShare&&isRemote&&!isCloud){
            actionList.add(createMoveItem());
        }
        actionList.add(createRenameItem());
        if(isLocal&&!isRemote){ actionList.add(createSendItem()); }
        actionList.add(createDetailsItem());
        actionList.add(createDeleteItem());

        if(null== moreActionPop){
            moreActionPop =new MoreActionPopupWindow(activity);
        }
        // The popup is reused, but its cancel listener and data are set again each time, so a
        // rebuild after a favorite event shows the current items.
        moreActionPop.setOnCancelClickListener(this::onMorePopDismissed);
        moreActionPop.setData(source,null,1,actionList);
        moreActionPop.show(getWindow().getDecorView());
        showMask();
        DeviceUtil.setThrottledClickListener(maskView, o-> onMorePopClosed(o));
    }

    private void showPlayerError(){
        // Inflated only once. The empty click listener consumes taps on the error view so they do
        // not reach the controls beneath it. Only the refresh text retries.
        if(null==errorView){
            errorView=errorViewStub.inflate();
            TextView refresh=errorView.findViewById(R.id.tv_refresh);
            errorView.setOnClickListener(v -> {});//消费点击，不触发别的控件
            DeviceUtil.setThrottledClickListener(refresh, o-> onRetryClicked(o));
        }
        // The spinner and the controller are hidden so that only the error view shows.
        hideLoadingOnMainThread();
        if(null!= mediaController&& mediaController.isShowing()){
            mediaController.hide();
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView(){
        if(null!=errorView){
            errorView.setVisibility(View.GONE);
        }
    }

    private MoreActionPopupWindow.ActionItem createOnScreenItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_direct_play
                , resources.getString(R.string.on_screen)
                , this::onDirectPlayClicked);
    }
    private MoreActionPopupWindow.ActionItem createCopyItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_putshared
                , resources.getString(R.string.copy_to)
                , this::onCopyClicked);
    }
    private MoreActionPopupWindow.ActionItem createDownloadSizeItem(){
        // The label is the download_size template filled with the formatted file size, for example
        // the size text of source.getSize(). createUploadSizeItem builds its label the same way.
        String strTemplate=resources.getString(R.string.download_size);
        String size= UnitUtil.formatFileSize(source.getSize());
        String showText=String.format(strTemplate,size);
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_download
                , showText
                , this::onDownloadItemClicked);
    }
    private MoreActionPopupWindow.ActionItem createUploadSizeItem(){
        String strTemplate=resources.getString(R.string.upload_size);
        String size= UnitUtil.formatFileSize(source.getSize());
        String showText=String.format(strTemplate,size);
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_upload
                , showText
                , this::onUploadItemClicked);
    }
    private MoreActionPopupWindow.ActionItem createFavItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_fav
                , resources.getString(R.string.favorite)
                , this::onFavClicked);
    }
    private MoreActionPopupWindow.ActionItem createUnfavItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_unfav
                , resources.getString(R.string.unfavorite)
                , this::onUnfavClicked);
    }
    private MoreActionPopupWindow.ActionItem createMoveItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_move
                , resources.getString(R.string.my_folder_more_menu_move)
                , this::onMoveClicked);
    }
    private MoreActionPopupWindow.ActionItem createRenameItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_rename
                , resources.getString(R.string.rename)
                , this::onRenameClicked);
    }
    private MoreActionPopupWindow.ActionItem createSendItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_send
                , resources.getString(R.string.my_folder_more_menu_send)
                , this::onSendClicked);
    }
    private MoreActionPopupWindow.ActionItem createDetailsItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_info
                , resources.getString(R.string.check_details)
                , this::onDetailsClicked);
    }
    private MoreActionPopupWindow.ActionItem createDeleteItem(){
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_delete
                , resources.getString(R.string.delete)
                , this::onDeleteClicked);
    }

    private void showNoMediaDialog() {
        Resources resources = MyApplication.getInstance().getResources();
        // Dismissed first if already showing, so the listener and text can be reset. Because it is
        // not cancelable, only the button closes it, and the button finishes the activity.
        if (null == noMediaDialog) {
            noMediaDialog = new CommonDialog(activity);
        }
        if (noMediaDialog.isShowing()) {
            noMediaDialog.dismiss();
        }
        noMediaDialog.setOnSingleClickListener(v -> onNoMediaConfirmed(v));
        noMediaDialog.showSingleButton(resources.getString(R.string.video_view_i_know));
        noMediaDialog.setContentText(resources.getString(R.string.video_view_no_media_to_play));
        noMediaDialog.setCancelable(false);
        noMediaDialog.show();
    }

    private void showNoSupportDialog() {
        Resources resources = MyApplication.getInstance().getResources();
        if (null == noMediaDialog) {
            noMediaDialog = new CommonDialog(activity);
        }
        if (noMediaDialog.isShowing()) {
            noMediaDialog.dismiss();
        }
        noMediaDialog.setOnSingleClickListener(v -> onNoSupportConfirmed(v));
        noMediaDialog.showSingleButton(resources.getString(R.string.video_view_i_know));
        noMediaDialog.setContentText(resources.getString(R.string.video_view_no_support_player));
        noMediaDialog.setCancelable(false);
        noMediaDialog.show();
    }
    private void showRemoteError(int what, int extra) {
        // The player codes what and extra are formatted into the message. The left button starts a
        // download and closes the player, and the right button just closes it.
        Resources resources = MyApplication.getInstance().getResources();
        if (null == remoteErrorDialog) {
            remoteErrorDialog = new CommonDialog(activity);
        }
        if (remoteErrorDialog.isShowing()) {
            remoteErrorDialog.dismiss();
        }
        remoteErrorDialog.setOnLeftClickListener(v -> onRemoteErrorRetry(v));
        remoteErrorDialog.setOnRightClickListener(v -> onRemoteErrorExit(v));
        String text=String.format(resources.getString(R.string.video_view_error_text_remote),what,extra);
        remoteErrorDialog.setContentTextStyled(text,16,17);
        remoteErrorDialog.setLeftButtonText(resources.getString(R.string.video_view_error_button_left));
        remoteErrorDialog.setRightButtonText(resources.getString(R.string.cancel));
        remoteErrorDialog.setCancelable(false);
        remoteErrorDialog.show();
    }
    private void showLocalError(int what, int extra) {
        // Same layout as the remote dialog. Here the left button hands the local file to another
        // app, and the right button finishes.
        Resources resources = MyApplication.getInstance().getResources();
        if (null == localErrorDialog) {
            localErrorDialog = new CommonDialog(activity);
        }
        if (localErrorDialog.isShowing()) {
            localErrorDialog.dismiss();
        }
        localErrorDialog.setOnLeftClickListener(v -> onLocalErrorRetry(v));
        localErrorDialog.setOnRightClickListener(v -> onLocalErrorExit(v));
        String text=String.format(resources.getString(R.string.video_view_error_text_local),what,extra);
        localErrorDialog.setContentTextStyled(text,16,17);
        localErrorDialog.setLeftButtonText(resources.getString(R.string.confirm));
        localErrorDialog.setRightButtonText(resources.getString(R.string.cancel));
        localErrorDialog.setCancelable(false);
        localErrorDialog.show();
    }


    private void onBackClicked(Object o) throws Exception {
        safeFinish();
    }

    /**
     * 播放信息
     * */
    private void onInfoClicked(Object o) throws Exception {
        showInfoPop();
    }
    /**
     * 上传
     * */
    private void onUploadClicked(Object o) throws Exception {
        // Users with no box go to the add-box page first. A missing local path or file does
        // nothing. Otherwise the file is backed up with type 4 when its name is a video and 2
        // otherwise.
        boolean hasBox= !JCBoxManager.getInstance().isNoBoxUser();
        if(!hasBox){
            PageRouter.openAddBox(activity);
            return ;
        }
        if(TextUtils.isEmpty(source.getLocalPath())){
            return ;
        }
        File file=new File(source.getLocalPath());
        if(!file.exists()){
            return ;
        }
        int type = FileUtil.isVideo(source.getName()) ? 4 : 2;
        MediaActionUtil.backupBean(activity,source,type);
    }
    private void onPlayClicked(Object o) throws Exception {
        directPlay();
    }
    private void onDownloadClicked(Object o) throws Exception {
        // As with upload, users with no box are sent to the add-box page before any download
        // starts.
        boolean hasBox= !JCBoxManager.getInstance().isNoBoxUser();
        if(!hasBox){
            PageRouter.openAddBox(activity);
            return ;
        }
        MediaActionUtil.downloadBean(activity, source);
    }
    private void onMoreClicked(Object o) throws Exception {
        showMoreActionPop();
    }

    
    private void onInfoPopDismissed(Object o) throws Exception {
        closeInfoPop();
    }

    private void onMorePopDismissed(View v) {
        dismissMoreActionPop();
    }

    private void onMorePopClosed(Object o) throws Exception {
        dismissMoreActionPop();
    }

    private void onNoSupportConfirmed(View v) {
        noMediaDialog.dismiss();
        safeFinish();
    }
    private void onNoMediaConfirmed(View v){
        noMediaDialog.dismiss();
        safeFinish();
    }
    /**
     * Starts a download of the file and closes the player right away.
     */
    private void onRemoteErrorRetry(View v) {
        remoteErrorDialog.dismiss();
        showLoadingOnMainThread();
        MediaActionUtil.downloadBean(activity, source);
        safeFinish();
    }
    private void onRemoteErrorExit(View v) {
        remoteErrorDialog.dismiss();
        safeFinish();
    }
    
    private void onLocalErrorRetry(View v) {
        // Only the dialog is dismissed here. openWithOtherApp finishes the activity itself once it
        // has launched a chooser.
        localErrorDialog.dismiss();
        openWithOtherApp(source);
    }
    
    private void onLocalErrorExit(View v) {
        localErrorDialog.dismiss();
        safeFinish();
    }

    private void onRetryClicked(Object o) throws Exception {
        // Remote retries need the network and an AliceManager state of 2, and each failed check
        // shows a toast and leaves the error view up. Local files retry straight away. The error
        // view is hidden after play() is called.
        if(isRemote&&!DeviceUtil2.isNetworkOnline()){
            JCToast.show("暂无可用网络，请稍后重试");
            return ;
        }
        if(isRemote&&2!= AliceManager.getState()){
            JCToast.show("尚未连接盒子，请稍后重试");
            return ;
        }
        if(null!= videoView){
            play();
        }
        hideErrorView();
    }

    private void onDirectPlayClicked(View v) {
        dismissMoreActionPop();
        directPlay();
    }
    private void onCopyClicked(View v) {
        putShared();
    }

    private void onDownloadItemClicked(View v) {
        download();
    }

    private void onFavClicked(View v) {
        fav();
    }
    private void onUnfavClicked(View v) {
        fav();
    }

    private void onMoveClicked(View v) {
        move();
    }
    private void onRenameClicked(View v) {
        rename();
    }

    private void onSendClicked(View v) {
        sendLocalFile();
    }

    private void onDetailsClicked(View v) {
        showFileInfo();
    }

    private void onDeleteClicked(View v) {
        delete();
    }


    private void onUploadItemClicked(View v) {
        upload();
    }

    private void updateTitleLayout(){
        // In portrait the more button shows and the title has no left margin. In landscape the
        // more button is hidden, so the on-screen button gets a 40 dp gone-end margin and the
        // title moves in by 24 dp.
        Configuration cfg = MyApplication.getInstance().getResources().getConfiguration();
        boolean isPortrait= Configuration.ORIENTATION_PORTRAIT==cfg.orientation;
        if(isPortrait){
            moreButton.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams lpFileName=(ConstraintLayout.LayoutParams) titleBackLayout.getLayoutParams();
            lpFileName.leftMargin=0;
            titleBackLayout.setLayoutParams(lpFileName);
        }else{
            moreButton.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams lpPlay=(ConstraintLayout.LayoutParams) onScreenPlayButton.getLayoutParams();
            lpPlay.goneEndMargin = UnitUtil.dpToPx(40);
            onScreenPlayButton.setLayoutParams(lpPlay);
            ConstraintLayout.LayoutParams lpFileName=(ConstraintLayout.LayoutParams) titleBackLayout.getLayoutParams();
            lpFileName.leftMargin = UnitUtil.dpToPx(24);
            titleBackLayout.setLayoutParams(lpFileName);
        }
    }

    /**
     * A new file starts from the beginning. A missing "Source" extra shows the no-media dialog and
     * returns before refreshSourceState, which would otherwise dereference the null source.
     */
    private void handleIntent(Intent intent) {
        // A new file starts from the beginning.
        seekPosition = 0;
        source=(FileCommonBean) intent.getSerializableExtra("Source");
        if(null==source){
            showNoMediaDialog();
            return;
        }
        refreshSourceState();
        refreshUi();
    }
    @SuppressLint("CheckResult")
    private void hideLoadingOnMainThread() {
        // Player callbacks and event handlers go through these wrappers, while the view changes
        // themselves are in hideLoading and showLoading.
        checkAndRunOnMainThread(()-> hideLoading());
    }
    @SuppressLint("CheckResult")
    private void showLoadingOnMainThread() {
       checkAndRunOnMainThread(()-> showLoading());
    }
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        // Clears the rotation set by showLoading so the hidden image stops animating.
        loadingImage.setAnimation(null);
    }
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        Animation rotate=AnimationUtils.loadAnimation(activity,R.anim.rotation);
        loadingImage.startAnimation(rotate);
    }
    private void showMask(){
        maskView.setVisibility(View.VISIBLE);
    }
    private void hideMask(){
        maskView.setVisibility(View.GONE);
    }

    private void refreshUi() {
        // Picks one of three states. A file that is only local shows the upload button, a file
        // that is only remote shows the download button, and a file in both places hides both. A
        // transfer already running for this file shows the loading GIF in place of the button
        // icon.
        JCLog.i(tag,"refreshUi() "+source);
        if(null==source){
            return;
        }
        String name=source.getName();
        String localPath=source.getLocalPath();
        String remotePath=source.getPath();
        titleText.setText(name);
        boolean existLocal=!TextUtils.isEmpty(localPath);
        if(TextUtils.isEmpty(remotePath)||!existLocal){
            if(existLocal){
                //本地
                uploadButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.INVISIBLE);

                // The parent is the local path with the name cut off the end. For example
                // "/sdcard/DCIM/a.mp4" with name "a.mp4" gives "/sdcard/DCIM/".
                int lastIndexOfName=localPath.lastIndexOf(name);
                String parent=localPath.substring(0,lastIndexOfName);
                String deviceCode= JCBoxManager.getInstance().findCurrConnBoxCode();
                UserBoxSyncConfigEntity syncConfigEntity= JCBoxManager.getInstance().findSyncConfig(deviceCode);
                // With no sync config for the current box, an empty default entity is used to look
                // up the backup folder.
                if(null==syncConfigEntity){
                    syncConfigEntity=new UserBoxSyncConfigEntity();
                }
                int type = FileUtil.isVideo(source.getName()) ? 4 : 2;
                String path=syncConfigEntity.getRemoteBackupDirByType(type);
                // Adds a trailing separator to the backup folder so it has the same form as the
                // parent, for example "/backup" becomes "/backup/". An empty folder stays empty.
                if(!TextUtils.isEmpty(path)&&!path.endsWith("/")){
                    path+= File.separator;
                }
                boolean isTaskDoing= JCTaskManager.getInstance()
                        .isTaskDoing(JCBoxManager.getInstance().findCurrConnBoxCode()
                                ,name
                                ,parent
                                ,path
                                ,source.getMd5(),TaskStates.TYPE_UPLOAD);
                if(isTaskDoing){
                    if(null!=activity&&!activity.isFinishing()){
                        Glide.with(activity).asGif()
                                .load(R.mipmap.loading)
                                .into(uploadButton);
                    }
                }else{
                    uploadButton.setImageResource(R.drawable.jcrc_button_icon_upload_white_click_selector);
                }

            }else{
                //远程
                uploadButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.INVISIBLE);

                // For a remote file the task is looked up the other way around: the local target
                // is the image and video download root plus a separator, and the source is the
                // remote parent folder.
                int lastIndexOfName=remotePath.lastIndexOf(name);
                String parent=remotePath.substring(0,lastIndexOfName);
                boolean isTaskDoing= JCTaskManager.getInstance()
                        .isTaskDoing(JCBoxManager.getInstance().findCurrConnBoxCode()
                                ,name
                                ,JCDirectoryUtil.getImageVideoDownloadRootDir()+File.separator
                                ,parent
                                ,source.getMd5(),TaskStates.TYPE_DOWNLOAD);
                if(isTaskDoing){
                    if(null!=activity&&!activity.isFinishing()){
                        Glide.with(activity).asGif()
                                .load(R.mipmap.loading)
                                .into(downloadButton);
                    }
                }else{
                    downloadButton.setImageResource(R.drawable.button_icon_download_white_click_selector);
                }
            }
        }else{
            //本地和远程都存在
            uploadButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            placeholderImage.setVisibility(View.GONE);
        }
    }
    private void onPlayerCompletion(IMediaPlayer mp) {
        if(null!= videoView){
            videoView.handleCompletion();
        }
    }
    /**
     * The player is always released first. For what == -38 it is silently restarted with play().
     * Other errors show the local dialog for local files and the inline retry view for streams.
     * Returning true marks the error as handled.
     */
    private boolean onPlayerError(IMediaPlayer player, int what, int extra) {
        if(null!= videoView){
            videoView.release(false);
        }

        if (-38 == what) {
            JCLog.d(tag, "err =" + what);
            play();
            return true;
        }
        if(isLocal){
            showLocalError(what,extra);
        }else{
            showPlayerError();
        }
        return true;
    }

    /**
     * Only buffering start and end are acted on, by showing or hiding the spinner. Returning false
     * leaves every info event unconsumed.
     */
    private boolean onPlayerInfo(IMediaPlayer mp, int what, int extra) {
        JCLog.i(tag,"i="+what+" | i1="+extra);
        switch (what){
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                JCLog.i(tag,"OnInfo BUFFERING_START");
                showLoadingOnMainThread();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                JCLog.i(tag,"OnInfo BUFFERING_END");
                hideLoadingOnMainThread();
                break;
        }
        return false;
    }

    private void onPrepared(IMediaPlayer iMediaPlayer) {
        JCLog.i(tag,"IMediaPlayer prepared.");
        hideLoadingOnMainThread();
    }
    /**
     * 刷新source状态
     */
    private void refreshSourceState() {
        JCLog.i(tag,"refreshSoucreState() source:"+source);
        FileCommonBean cacheFileCommonBean= FileUtil.getCachedFileBean(source.getMd5(),source.getName());
        if(TextUtils.isEmpty(source.getLocalPath())&&null!=cacheFileCommonBean&&!TextUtils.isEmpty(cacheFileCommonBean.getLocalPath())){
            source.setLocalPath(cacheFileCommonBean.getLocalPath());
        }
        isLocal=!TextUtils.isEmpty(source.getLocalPath());
        isRemote=!TextUtils.isEmpty(source.getPath());

        if(isLocal&&!new File(source.getLocalPath()).exists()){
            //本地，且记录的本地文件不存在，避免存在异常
            source.setLocalPath("");
            isLocal=false;
        }
    }


    private void playLocalFile(FileCommonBean item) {
        // The spinner is shown before the path, existence and media-type checks, and any failed
        // check returns without starting the player.
        JCLog.i(tag,"openLocalFile() bean="+item);
        if(null==item){
            JCLog.e(tag,"openLocalFile bean is null!");
            return ;
        }
        showLoadingOnMainThread();
        String localPath=item.getLocalPath();
        JCLog.i(tag,"openLocalFile:localPath="+localPath);
        if(TextUtils.isEmpty(localPath)){
            return;
        }
        File file=new File(localPath);
        if(!file.exists()){
           return ;
        }
        if(!FileUtil.isVideo(localPath)&&!FileUtil.isAudio(localPath)){
            return ;
        }
        String cacheKey = buildCacheKey(localPath);
        videoView.setVisibility(View.VISIBLE);
        videoView.setPlayer(1);
        if(null!= videoView){
            Uri playUri;
            // From Android N on, the file is passed as a content URI under the app's FileProvider
            // authority. Older versions use a plain file URI.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                playUri = FileProvider.getUriForFile(
                        activity,"com.calvatix.sharebox.fileprovider",file
                );
            }else{
                playUri = Uri.fromFile(file);
            }
            videoView.startPlay(playUri,true,cacheKey);
            // The seek comes after startPlay and seekPosition is reset, so a saved position is
            // applied only once.
            if(this.seekPosition>0){
                videoView.seekTo(this.seekPosition);
                this.seekPosition=0;
            }
        }
    }
    private void playHttpRemote(String httpUrl, String path) {
        JCLog.i(tag,"openHttpRemoteFile() address="+httpUrl+" | remotePath="+path);
        showLoadingOnMainThread();
        // Builds the stream URL as httpUrl plus "/simpledownload", with the remote path and the
        // token as query parameters. The cache key uses the remote path, so local and remote
        // copies of a file get different keys.
        Uri httpUri = Uri.parse(httpUrl + "/simpledownload");
        Uri uri = httpUri.buildUpon()
                .appendQueryParameter("path", path)
                .appendQueryParameter("token", JCDbManager.getInstance().getJCToken())
                .build();
        String key = buildCacheKey(path);
        JCLog.i(tag,"openHttpRemoteFile url: "+httpUri);
        //获取视频的真实时长
        AliceManager.getMediaDuration(path, new ReqObserver() {
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(tag,"getMediaDuration resp="+resp);
                if(null==resp){
                    return ;
                }
                JSONObject data = resp.optJSONObject("data");
                if(null==data){
                    return ;
                }
                long duration = data.optLong("duration");
                if(null!= videoView){
                    videoView.setDuration(duration);
                }
            }
            @Override
            public void onFailure(int customErrorCode, String msg, JSONObject errResp) {}
            @Override
            public void onFinish() {}
            @Override
            public void onStart() {}
        });
        videoView.setVisibility(View.VISIBLE);
        videoView.setPlayer(3);
        videoView.startPlay(uri,false,key);
        if(this.seekPosition>0){
            videoView.seekTo(this.seekPosition);
            this.seekPosition=0;
        }
    }
    private void playProxyRemote(String proxyUrl, String httpUrl, String path) {
        // The full download URL, including its own path and token, is placed in the target query
        // parameter of the proxy URL, which carries the token again. The player opens only the
        // proxy URL.
        JCLog.i(tag,"openProxyRemoteFile() proxyAddress="+proxyUrl+" | address="+httpUrl+" | remotePath="+path);
        showLoadingOnMainThread();
        Uri uri = Uri.parse(httpUrl + "/simpledownload");
        //获取视频的真实时长
        AliceManager.getMediaDuration(path, new ReqObserver() {
            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(tag,"getMediaDuration resp="+resp);
                if(null==resp){
                    return ;
                }
                JSONObject data = resp.optJSONObject("data");
                if(null==data){
                    return ;
                }
                long duration = data.optLong("duration");
                if(null!= videoView){
                    videoView.setDuration(duration);
                }
            }
            @Override
            public void onFailure(int customErrorCode, String msg, JSONObject errResp) {}
            @Override
            public void onFinish() {}
            @Override
            public void onStart() {}
        });
        Uri realUri = uri.buildUpon()
                .appendQueryParameter("path", path)
                .appendQueryParameter("token", JCDbManager.getInstance().getJCToken())
                .build();
        JCLog.i(tag,"openProxyRemoteFile url: "+uri+" via "+proxyUrl);
        Uri proxyFileUri=Uri.parse(proxyUrl).buildUpon().appendQueryParameter("target", realUri.toString())
                .appendQueryParameter("token", JCDbManager.getInstance().getJCToken())
                .build();
        String cacheKey = buildCacheKey(path);
        videoView.setVisibility(View.VISIBLE);
        videoView.setPlayer(3);
        videoView.startPlay(proxyFileUri,false,cacheKey);
        if(this.seekPosition>0){
            videoView.seekTo(this.seekPosition);
            this.seekPosition=0;
        }
    }

    private void safeFinish(){
        // Every open dialog is dismissed before finish() so none stays attached to the finishing
        // activity.
        if(null!= noMediaDialog &&noMediaDialog.isShowing()){
            noMediaDialog.dismiss();
        }
        if(null!= remoteErrorDialog &&remoteErrorDialog.isShowing()){
            remoteErrorDialog.dismiss();
        }
        if(null!= localErrorDialog &&localErrorDialog.isShowing()){
            localErrorDialog.dismiss();
        }
        finish();
    }

    private void play() {
        // A missing path on both sides shows the no-media dialog. A local file always wins over a
        // remote one. Streams go through the proxy when AliceManager.useProxy() is true, using the
        // port of the first HttpdServer on localhost.
        JCLog.i(tag,"play()");
        if(!isLocal&&!isRemote){
            showNoMediaDialog();
            return ;
        }
        if(isLocal){
            playLocalFile(source);
        }else{
            String httpUrl= AliceManager.getHttpUrl();
            if(AliceManager.useProxy()){
                List<HttpdServer> httpdServers = HttpdServer.getServers();
                int proxyPort = httpdServers.get(0).getPort();
                String proxyUrl = "http://localhost:" + proxyPort + "/proxy";
                playProxyRemote(proxyUrl, httpUrl, source.getPath());
            }else{
                playHttpRemote(httpUrl, source.getPath());
            }
        }
    }

    private String buildCacheKey(@NonNull String filePath) {
        // Joins the path and the md5 of source, for example "/file/a.mp4" with md5 m gives
        // "/file/a.mp4||m". A changed path or different content therefore gives a new key.
        return filePath + "||" + source.getMd5();
    }

    @Override
    protected void onResume() {
        super. onResume();
        play();
    }

    @Override
    protected void onStop() {
        super. onStop();
    }

    @Override
    protected void onPause() {
        // The player is released on every pause. onResume opens it again through play().
        super. onPause();
        if(null!= videoView){
            videoView.release(false);
        }
    }

    
    private void openWithOtherApp(FileCommonBean item) {
        // Offers the local file to other apps through a chooser. The first matching app from
        // another package is the main target and the rest are extra initial intents. The activity
        // finishes once the chooser starts. When no other app matches, or the start fails, the
        // no-support dialog is shown.
        File file=new File(item.getLocalPath());
        Intent fileIntent = new Intent(Intent.ACTION_VIEW);
        Uri photoURI;
        // On Android N and later a content URI with read permission is used. Earlier versions use
        // a file URI and the new-task flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(activity, "com.calvatix.sharebox.fileprovider", file);
            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            photoURI = Uri.fromFile(file);
        }

        final String openMime=FileUtil.getMimeTypeFromPath(file.getAbsolutePath());
        fileIntent.setDataAndType(photoURI, openMime);

        try {
            List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(fileIntent, 0);
            if (resolveInfo.isEmpty()) {
                showNoSupportDialog();
                return ;
            }
                List<Intent> targetedShareIntents = new ArrayList<>();
                for (ResolveInfo info : resolveInfo) {
                    Intent targeted = new Intent(Intent.ACTION_VIEW);
                    targeted.setDataAndType(photoURI, openMime);
                    targeted.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ActivityInfo activityInfo = info.activityInfo;
                    JCLog.i(tag,"This="+AppUtil.getAppPackageName(activity)+" | "+activityInfo.packageName);
                    // The app's own package is left out so the chooser never offers this player
                    // again.
                    if(!AppUtil.getAppPackageName(activity).equals(activityInfo.packageName)){
                        // judge if the application belongs to yourself
                        targeted.setPackage(activityInfo.packageName);
                        targetedShareIntents.add(targeted);
                    }
                }
                JCLog.i(tag,"targetedShareIntentshis="+targetedShareIntents);
                if(targetedShareIntents.isEmpty()){
                    showNoSupportDialog();
                    return ;
                }else{
                    // 添加进入选择器的行为	标题	默认跳转第一个，其余为候选
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用");
                    JCLog.i(tag,"chooserIntent="+chooserIntent);
                    if(null==chooserIntent){
                        showNoSupportDialog();
                        return ;
                    }
                    // 将其他的加入
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                    JCLog.i(tag,"chooserIntent="+chooserIntent);
                    startActivity(chooserIntent);
                }
            safeFinish();
        } catch (ActivityNotFoundException e) {
            showNoSupportDialog();
        }
    }

    private String getCachePath(Context context) {
        // Uses internal cache when external storage is not mounted and is removable, and otherwise
        // the external cache directory.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            return context.getCacheDir().getPath();
        }
        return context.getExternalCacheDir().getPath();
    }
    
    public void delete() {
        // Every menu action below dismisses the more-actions popup and its mask before acting.
        dismissMoreActionPop();
        MediaActionUtil.deleteBean(activity, source);
    }

    public void fav() {
        dismissMoreActionPop();
        MediaActionUtil.toggleFavoriteDefault(activity, source);
    }

    public void download() {
        dismissMoreActionPop();
        MediaActionUtil.downloadBean(activity, source);
    }

    public void upload() {
        // Opens the folder picker with the upload request code, and the chosen folder is uploaded
        // to in onActivityResult.
        dismissMoreActionPop();
        openFilePicker(REQ_PICKER_CODE_UPLOAD);
    }

    public void putShared() {
        dismissMoreActionPop();
        // A file that is only local takes the upload picker, a remote file opens the default
        // folder picker, and a file with neither path does nothing.
        if (TextUtils.isEmpty(source.getPath())) {
            if (!TextUtils.isEmpty(source.getLocalPath())) {
                openFilePicker(REQ_PICKER_CODE_UPLOAD);
            }
        } else {
            MediaActionUtil.openDefaultFolderPicker(activity);
        }
    }

    public void move() {
        dismissMoreActionPop();
        String path = source.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Paths under "/share" use the relation request code. onActivityResult handles both codes
        // in the same move branch.
        int code = path.startsWith("/share") ? REQ_PICKER_CODE_RELATION : REQ_PICKER_CODE_DEFAULT;
        MediaActionUtil.openFolderPicker(activity, code);
    }

    public void rename() {
        dismissMoreActionPop();
        EditTextDialog dialog = new EditTextDialog(this.activity) {
            @Override
            public void onConfirm() {
                // A name equal to the current one is refused with a toast, and the dialog stays
                // open. Otherwise the player is released before the rename so the file is not in
                // use.
                String newName = getFullName();
                if (newName.equals(source.getName())) {
                    JCLog.w(tag, "Cannot rename to the same name!");
                    JCToast.show("新名称与原文件名相同");
                    return;
                }
                dismissDialog();
                if(null!= videoView){
                    videoView.release(false);
                }
                MediaActionUtil.renameFile(activity, source, newName);
            }

            @Override
            public void onCancel() {

            }
        };

        dialog.setTitle(activity.getResources().getString(R.string.rename));
        // The current name is prefilled with a flag that is true for files (isDir 0), and the base
        // name is preselected for editing.
        dialog.setContent(source.getName(), source.getIsDir() == 0);
        dialog.selectBaseName();
        dialog.show();
    }

    public void sendLocalFile() {
        dismissMoreActionPop();
        FileCommonBean fb = source;
        ShareManager shareManager = new ShareManager(activity);
        String localPath = fb.getLocalPath();
        shareManager.shareLocalFile(localPath, "video");
    }

    public void showFileInfo() {
        dismissMoreActionPop();
        showInfoPop();
    }

    public void directPlay() {
        JCLog.i(tag, "directPlay()");
        // The on-screen page gets "video" when the name is a video and "audio" otherwise.
        String jcrcType = FileUtil.isVideo(source.getName()) ? "video" : "audio";
        JcrcManager.getInstance().openOnScreenPage(jcrcType, source,null,null,null);
    }

    private void dismissMoreActionPop() {
        if (null != moreActionPop) {
            moreActionPop.dismiss();
        }
        // The mask is hidden even when no popup exists, so callers can use this as a general
        // close.
        hideMask();
    }

    public void closeInfoPop() {
        if (null != infoPop && infoPop.isPopShowing()) {
            infoPop.dismissPop();
        }
        // Like dismissMoreActionPop, this always hides the mask. InfoPopup calls it on dismiss,
        // and the isPopShowing check stops it from dismissing the popup again.
        hideMask();
    }

    /**
     * Request codes for the box folder picker, each matched by one branch of onActivityResult.
     */
    private static final int REQ_PICKER_CODE_DEFAULT = 302;
    private static final int REQ_PICKER_CODE_PUT_SHARED = 311;
    private static final int REQ_PICKER_CODE_UPLOAD = 1000;
    private static final int REQ_PICKER_CODE_RELATION = 312;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super. onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return ;
        }
        if (REQ_PICKER_CODE_DEFAULT == requestCode||REQ_PICKER_CODE_RELATION == requestCode) {
            if (null == data) {
                return ;
            }
            if(null==source){
                return ;
            }
            String newParent = data.getStringExtra("newParent");
            String realPathName = data.getStringExtra("displayName");
            if(TextUtils.isEmpty(newParent)){
                return ;
            }
            MediaActionUtil.moveBean(source, newParent, new ReqObserver() {
                @Override
                public void onStart() {
                    JCLog.i(tag, "doMove() mv onStart()");
                }

                @Override
                public void onFinish() {
                    JCLog.i(tag, "doMove() mv onFinish()");
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.i(tag, "doMove() mv onSuccess()："+resp);
                    UserBoxEntity curr= JCBoxManager.getInstance().findCurrConn();
                    if((null!=curr)&&curr.getApiVersionJcnas()>= 1301){
                        String message= null==resp?null:resp.optString("message");
                        if(!TextUtils.isEmpty(message)){
                            JCToast.show(message);
                        }
                    }
                    // For example, newParent "/file/movies" and name "a.mp4" are joined by
                    // BoxFolderUtil.joinPath into the new remote path of source.
                    String remotePath= BoxFolderUtil.joinPath(newParent,source.getName());
                    source.setPath(remotePath);
                    source.setDisplayName(realPathName);
                    JCLog.i(tag, "onActivityResult after move source="+source);
                    if(null!= videoView){
                        seekPosition= videoView.getCurrentPosition();
                        refreshSourceState();
                        play();
                    }
                }

                @Override
                public void onFailure(int customErrorCode, String msg, JSONObject errResp) {
                    JCLog.i(tag, "doMove() mv onFailure():["+customErrorCode+"]"+msg);
                    JCToast.toastError(activity,customErrorCode,msg);
                }
            });
        } else if (REQ_PICKER_CODE_PUT_SHARED == requestCode) {
            dismissMoreActionPop();
            if (null == data) {
                return ;
            }
            String realPathName = data.getStringExtra("displayName");
            String fullPathName=data.getStringExtra("newParent");
            if(null!=source){
                MediaActionUtil.putShared(activity, source,fullPathName,realPathName);
            }
        } else if (REQ_PICKER_CODE_UPLOAD == requestCode) {
            dismissMoreActionPop();
            if (null == data) {
                return ;
            }
            String realPathName = data.getStringExtra("displayName");
            String newParent=data.getStringExtra("newParent");
            // Uploads source into the folder chosen in the picker, under the returned display
            // name.
            MediaActionUtil.uploadBean(activity, source, newParent,realPathName);
        }
    }


    private void openFilePicker(int requestCode) {
        String pathForBoxSelect=videoPath;
        PageRouter.openBoxDirSelectForResult(activity,pathForBoxSelect,requestCode);
    }

    @Override
    public void onBackPressed() {
        if(null!= infoPop && infoPop.isPopShowing()){
            closeInfoPop();
        }else if(null!= moreActionPop &&moreActionPop.isShowing()){
            dismissMoreActionPop();
        }else if(null!= mediaController && mediaController.isShowing()){
            mediaController.hide();
        }else{
            safeFinish();
        }
    }
    @Override
    public boolean isBaseOnWidth() {
        return DeviceUtil2.isLandscape();
    }

    @Override
    public float getSizeInDp() {
        return 320f;
    }

    /**
     * 文件信息弹窗，关闭时同时隐藏遮罩
     */
    class InfoPopup extends BasePopup {
        InfoPopup(Activity context) {
            super(context);
        }

        @Override
        public void onPopupDismiss() {
            activity.closeInfoPop();
        }
    }
}
