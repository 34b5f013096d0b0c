/*
 * Plays one local or remote video or audio file full screen with ExoPlayer, and offers an info
 * popup and a bottom menu of file actions on that same file. setContent reads a FileCommonBean
 * from the launch intent, sets the local and remote flags and builds the views. startPlayback then
 * picks openLocalFile or openRemoteFile; each builds a MediaSource on the io scheduler and hands
 * it to playerObserver, which prepares the player and attaches it to the view. Events received
 * through JCEventManager update fileBean in place after transfers and deletions. onPause and
 * onResume save and restore position and play state, and onDestroy disposes the pending load and
 * releases the player.
 */
package com.calvatix.sharebox.media.video.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.OpTypeConstants;
import com.calvatix.sharebox.Constants.TaskTypeConstants;
import com.calvatix.sharebox.Constants.ThreadNameConstants;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.controller.RemoteControlManager;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.entity.BundleBean;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.ActivityNavigator;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.widgets.BottomMenu;
import com.calvatix.sharebox.widgets.InfoPopup;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;

import lib.core.app.action.FileActionHelper;
import app.core.common.helper.tv.play.DirectPlayManager;
import lib.core.app.util.FileBeanConverter;
import lib.core.app.util.FileSizeFormat;
import com.calvatix.sharebox.utils.StatusBarUtils;
import app.core.common.utils.UploadUtils;
import lib.core.app.util.ViewClickUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

public class ExoPlayerActivity extends BaseActivity implements CancelAdapt {
    /**
     * Built lazily in startPlayback and set back to null only in onDestroy after release; onResume
     * uses a null player to decide whether to start playback from scratch.
     */
    SimpleExoPlayer player;
    /**
     * Position in milliseconds saved by onPause and sought to by onResume.
     */
    private long     playbackPosition;
    private RelativeLayout loadingLayout;//加载动画
    private ImageView      loadingImage;
    private final String tag = "ExoPlayerActivity";
    /**
     * Same object as this, kept so lambdas and the inner popup classes can pass the activity
     * without qualifying this.
     */
    private ExoPlayerActivity activity = this;
    com.google.android.exoplayer2.upstream.BandwidthMeter bandwidthMeter;//带宽用来计算码率
    /**
     * Null after construction and replaced on every startPlayback; openLocalFile wraps it in a
     * ProgressiveMediaSource.Factory, so it must be set before that background block runs.
     */
    private DataSource.Factory mediaSourceFactory;
    private PlayerView    playerView;
    /**
     * Holds the DefaultTrackSelector built in the constructor, handed to the player builder.
     */
    TrackSelector trackSelectionFactory;
    private RelativeLayout musicLayout;//播放音乐使用的界面

    /**
     * Set from whether the bean has a local path; startPlayback prefers the local file when both
     * flags are true.
     */
    private boolean hasLocalFile;
    /**
     * Set from whether the bean has a remote path; read by refreshMenu to pick the menu layout.
     */
    private boolean hasRemoteFile;

    private String action;
    private FileCommonBean fileBean;    //当前播放文件信息

    private FileCommonBean pendingBean = null;

    /**
     * Subscription of the load in progress, disposed before a new load starts and in onDestroy so
     * a late result cannot reach playerObserver.
     */
    private Disposable playDisposable;
    /**
     * Play-when-ready state saved in onPause so onResume resumes only if the player was playing.
     */
    private boolean resumePlaying;

    private ConstraintLayout titleLayout;
    private TextView         titleView;//标题


    /**
     * Dark overlay shown under either popup; its click listener is reassigned each time a popup
     * opens, so a tap closes whichever popup opened last.
     */
    private View maskView;

    private ImageView uploadView;
    /**
     * Holds an AdaptiveTrackSelection.Factory, which the constructor passes to
     * DefaultTrackSelector.
     */
    ExoTrackSelection.Factory dataSourceFactory;

    private MoreMenuPopup moreMenu;
    private VideoInfoPopup infoPopup;

    /**
     * Registered at the end of setContent and unregistered in onDestroy; it edits fileBean in
     * place, the same object the menu and info popup read.
     */
    private JCEventReceiver eventReceiver = new JCEventReceiver() {
        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case FILE_CHANGE:
                    // Reads the name from fileBean, not from the event data, so the bean must
                    // already hold the new name.
                    titleView.setText(fileBean.getName());
                    break;
                case TASK_FINISH: {
                    JCLog.i(tag, "VIP TASK_FINISH");
                    TaskInfoTable data = (TaskInfoTable) event.getData();
                    // Matching and updating fileBean run on the io scheduler, and only a match
                    // reaches the main-thread subscriber; with no match only onComplete is sent
                    // and nothing happens.
                    Observable.<FileCommonBean>create(emitter -> {
                        FileCommonBean result = null;
                        // An upload task matches by local path built by plain concatenation, e.g.
                        // "/sdcard/Movies/" + "a.mp4" gives "/sdcard/Movies/a.mp4", which must
                        // equal the bean's local path exactly.
                        if (TaskTypeConstants.UPLOAD.equals(data.getTaskType())) {
                            String localPath = data.getLocalPath() + data.getName();
                            JCLog.i(tag, "TASK_FINISHED:localPath=" + localPath);
                            if (localPath.equals(fileBean.getLocalPath())) {
                                JCLog.i(tag, "TASK_FINISHED:get:" + localPath);
                                // On a match the operation value is reset to 0, and the remote
                                // path and time are taken from the finished task.
                                fileBean.setOperation(0);
                                // 更新remote
                                fileBean.setPath(data.getRemotePath() + data.getName());
                                fileBean.setExtTime(data.getFinishDate());
                                result = fileBean;
                            }
                        } else {
                            // Any task type other than upload is matched by remote path, and the
                            // bean then gets the task's local path and finish time.
                            String remotePath = data.getRemotePath() + data.getName();
                            if (remotePath.equals(fileBean.getRemotePath())) {
                                fileBean.setOperation(0);
                                String newLocalPath = data.getLocalPath() + data.getName();
                                JCLog.i(tag, "TASK_FINISHED:new path=" + newLocalPath);
                                fileBean.setLocalPath(newLocalPath);
                                fileBean.setLocalExtTime(data.getFinishDate());
                                result = fileBean;
                            }
                        }
                        if (result != null) {
                            emitter.onNext(result);
                        }
                        emitter.onComplete();
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(fileCommonBean -> {
                        if (fileCommonBean != null) {
                            JCLog.i(tag, "TASK_FINISHED:fileCommonBean:"+fileCommonBean + " source="+fileBean);
                            // The updated bean is broadcast through FileActionHelper so other
                            // screens can refresh.
                            FileActionHelper.notifyFileUpdated(activity, fileCommonBean);
                        }
                    }, throwable -> {
                    });
                    break;
                }

                case FILE_DELETE_LOCAL:
                    // Events for any other file are dropped; the check depends on
                    // FileCommonBean.equals.
                    if (!((FileCommonBean) event.getData()).equals(fileBean)) {
                        return;
                    }
                    //如果远程不存在，则此时应该退出播放
                    if (TextUtils.isEmpty(fileBean.getRemotePath())) {
                        finish();
                    } else {
                        // Playback is not stopped here; only the bean's local fields are cleared.
                        fileBean.clearLocalInfo();
                    }
                    break;
                case FILE_DELETE_REMOTE:
                    if (!((FileCommonBean) event.getData()).equals(fileBean)) {
                        return;
                    }
                    //如果本地不存在，则此时应该退出播放
                    if (TextUtils.isEmpty(fileBean.getLocalPath())) {
                        finish();
                    } else {
                        fileBean.clearRemoteInfo();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Its onNext and onError are passed as method references to subscribe in both open methods, so
     * the observer itself is never subscribed and its onStart and onComplete are not called by
     * those loads.
     */
    private DisposableObserver<MediaSource> playerObserver = new DisposableObserver<MediaSource>() {
        @Override
        protected void onStart() {
            super.onStart();
        }

        @Override
        public void onNext(MediaSource playSource) {
            loadingLayout.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            // The music layout is shown for audio, judged by FileBeanConverter.isAudio on the file
            // name, and hidden for video.
            if (FileBeanConverter.isAudio(fileBean.getName())) {
                musicLayout.setVisibility(View.VISIBLE);
            } else {
                musicLayout.setVisibility(View.GONE);
            }
            // The source is prepared first, then attachPlayer binds the view and sets
            // play-when-ready, so playback starts once the source is ready.
            player.prepare(playSource);
            attachPlayer();
        }

        @Override
        public void onError(Throwable t) {
            // Any load error is logged and shown as a toast, then the activity closes; for local
            // files the message is "file not found".
            JCLog.i(tag, t.getMessage());
            JCToast.show(t.getMessage());
            ExoPlayerActivity.this.finish();
        }

        @Override
        public void onComplete() {

        }
    };

    private void hideMoreMenu() {
        if (null != moreMenu && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
        maskView.setVisibility(View.GONE);
    }

    /**
     * Uses the external cache directory when external storage is mounted or not removable,
     * otherwise the internal cache directory.
     */
    private String getCacheDirPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return context.getExternalCacheDir().getPath();
        } else {
            return context.getCacheDir().getPath();
        }
    }

    /**
     * Called from setContent, from onNewIntent and from onResume when the player is null; an
     * existing player is reused, and only the data source factory and the pending load are
     * replaced.
     */
    private void startPlayback() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelectionFactory).setBandwidthMeter(bandwidthMeter).build();//构造一个播放器
        }
        mediaSourceFactory = new DefaultDataSourceFactory(this.activity, com.google.android.exoplayer2.util.Util.getUserAgent(this.activity, "com.calvatix.sharebox"));

        if (playDisposable != null) {
            // Cancels a previous load so its MediaSource cannot be prepared after the new file's.
            playDisposable.dispose();
        }
        // The local file is used whenever one exists, even if a remote copy also exists.
        if (hasLocalFile) {
            openLocalFile(fileBean);
        } else {//远程文件，直接穿透播放
            openRemoteFile(fileBean);
        }
    }

    /**
     * Needs fileBean set first, since the title is filled from its name.
     */
    private void initViews() {
        titleLayout = findViewById(R.id.cl_title);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingImage = findViewById(R.id.iv_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        RelativeLayout titleBackView = findViewById(R.id.rl_title_back);
        musicLayout = findViewById(R.id.rl_music);
        maskView = findViewById(R.id.mask_black);

        ImageView infoView = findViewById(R.id.iv_info);
        ImageView moreView = findViewById(R.id.iv_more);
        uploadView = findViewById(R.id.iv_upload);
        uploadView.setVisibility(View.GONE);
        titleLayout = findViewById(R.id.cl_title);
        titleView = findViewById(R.id.tv_title_name);
        titleView.setText(fileBean.getName());
        //设置加载gif
        Glide.with(this).load(R.mipmap.gif_loading).into(loadingImage);

        playerView = findViewById(R.id.simpleExoPlayerView);
        // The title bar is shown and hidden together with the player controls.
        playerView.setControllerVisibilityListener(visibility -> titleLayout.setVisibility(visibility));

        ViewClickUtils.setOnClickListener(titleBackView, view -> onBackPressed());

        ViewClickUtils.setOnClickListener(infoView, view -> {
            // The popup is created once and reused until onConfigurationChanged drops it.
            if (infoPopup == null) {
                infoPopup = new VideoInfoPopup(activity);
            }

            infoPopup.show(fileBean, getWindow().getDecorView());
            maskView.setVisibility(View.VISIBLE);

            ViewClickUtils.setOnClickListener(maskView, v -> closeInfoPop());
        });

        ViewClickUtils.setOnClickListener(moreView, view -> {
            if (moreMenu == null) {
                moreMenu = new MoreMenuPopup(activity);
            }

            moreMenu.show(getWindow().getDecorView());
            maskView.setVisibility(View.VISIBLE);

            ViewClickUtils.setOnClickListener(maskView, v -> hideMoreMenu());
        });

        ViewClickUtils.setOnClickListener(uploadView, view -> {
            //上传文件到云端
            File file = new File(fileBean.getLocalPath());
            // The upload starts only when the local file still exists on disk.
            if (file.exists()) {
                UploadUtils.upload(file.getAbsolutePath());
            }
        });
    }

    /**
     * Validation runs on the background thread; an empty path, a missing file, or a name that
     * isViewed neither as video nor as audio all end in the same "file not found" error, which
     * closes the activity through playerObserver.onError.
     */
    private void openLocalFile(FileCommonBean fileBean) {
        if (fileBean == null) {
            JCLog.e(tag, "openLocalFile bean is null!");
            return;
        }
        final String localPath = fileBean.getLocalPath();
        JCLog.i(tag, "openLocalFile:localPath=" + localPath);

        playDisposable = Observable.<MediaSource>create(e -> {
            Thread.currentThread().setName(ThreadNameConstants.PLAYER_THREAD);
            if (TextUtils.isEmpty(localPath)) {
                e.onError(new Throwable("file not found"));
                return;
            }
            File file = new File(localPath);

            if (!file.exists() || !(FileBeanConverter.isVideo(localPath) || FileBeanConverter.isAudio(localPath))) {
                e.onError(new Throwable("file not found"));
                return;
            }

            Uri uri;
            // From API 24 a content URI from the app's FileProvider authority is used, below that
            // a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(ExoPlayerActivity.this, "com.calvatix.sharebox.fileprovider",
                        file);
            } else {
                uri = Uri.fromFile(file);
            }
            // ProgressiveMediaSource reads the file as one progressive stream through
            // mediaSourceFactory.
            MediaSource s = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(mediaSourceFactory).createMediaSource(
                    MediaItem.fromUri(uri));
            e.onNext(s);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerObserver::onNext, playerObserver::onError);
    }

    /**
     * The block emits nothing itself; any MediaSource or error can arrive only through the emitter
     * handed to RemoteStreamCallback, together with a bundle holding the cache file path.
     */
    private void openRemoteFile(FileCommonBean fileBean) {
        if (fileBean == null) {
            JCLog.e(tag, "openRemoteFile bean is null!");
            return;
        }
        final String remotePath = fileBean.getRemotePath();
        JCLog.i(tag, "openLocalFile:remotePath=" + remotePath);

        playDisposable = Observable.<MediaSource>create(e -> {
            Thread.currentThread().setName(ThreadNameConstants.PLAYER_THREAD);

            // Every remote file uses the same cache file name, cache.mp4, under
            // OpTypeConstants.CACHE_DIR.
            File file = new File(OpTypeConstants.CACHE_DIR, "cache.mp4");
            final Bundle params = new Bundle();
            params.putString("localPath", file.getPath());
            AliceManager.stream(remotePath, file, new RemoteStreamCallback(ExoPlayerActivity.this, activity, Boolean.FALSE, params, e));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerObserver::onNext, playerObserver::onError);
    }

    private void attachPlayer() {
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * Public so VideoInfoPopup.onDismiss can call it; it works when no popup exists and hides the
     * mask in every case.
     */
    public void closeInfoPop() {
        if (null != infoPopup && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }

        maskView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 302 carries the new parent directory after a move. The file's new path is joined
                // from it before being stored on the bean.
                case 302:
                    if (data != null) {
                        String newParent = data.getStringExtra("newParent");
                        // The new path joins the returned parent with the file's name, e.g. parent
                        // "/movies" and name "a.mp4" passed to BoxFolderUtil.joinPath.
                        newParent = BoxFolderUtil.joinPath(newParent, fileBean.getName());

                        fileBean.setPath(newParent);
                        JCLog.i(tag, "after move bean=" + fileBean);
                    }
                    break;
                // 1000 comes from onLocalSend and 1002 from onDownload on a local-only file; both
                // record the operation on the bean and start a local transfer into the download
                // directory.
                case 1002:
                case 1000:
                    FileActionHelper.updateOperation(fileBean, requestCode);
                    hideMoreMenu();
                    FileActionHelper.startLocalTransfer(activity, fileBean, OpTypeConstants.DOWNLOAD_DIR.toString());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each press closes one layer: the info popup first, then the more menu, and only then the
        // activity.
        if (null != infoPopup && infoPopup.isShowing()) {
            closeInfoPop();
            return;
        }

        if (null != moreMenu && moreMenu.isShowing()) {
            hideMoreMenu();
            return;
        }

        finish();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Both popups are dismissed and dropped so the next tap builds them again for the new
        // configuration.
        closeInfoPop();
        infoPopup = null;
        hideMoreMenu();
        moreMenu = null;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCEventManager.unRegister(eventReceiver);
        // Disposing before release stops a pending load from calling prepare on a released or null
        // player.
        if (playDisposable != null) {
            playDisposable.dispose();
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent must carry a "Source" bean; the existing player is kept and startPlayback
        // loads the new file into it.
        FileCommonBean bean = (FileCommonBean) intent.getSerializableExtra("Source");

        fileBean = bean;
        hasLocalFile = !TextUtils.isEmpty(fileBean.getLocalPath());
        hasRemoteFile = !TextUtils.isEmpty(fileBean.getRemotePath());
        titleView.setText(fileBean.getName());

        // The loading view is shown again until playerObserver.onNext hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.gif_loading).into(loadingImage);
        startPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused, not released, so onResume can continue from the same state.
        if (player != null) {
            // The value is clamped at 0, so a reading of -1 is stored as 0.
            playbackPosition = Math.max(0, player.getCurrentPosition());
            resumePlaying = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch setContent has already built the player, so this branch starts playback
        // only after onDestroy-like release has cleared it.
        if (player == null) {
            startPlayback();
        } else {
            // playbackPosition and resumePlaying keep the values saved by the last onPause, which
            // are 0 and false before the first save.
            if (player.getDuration() > 0) {
                player.setPlayWhenReady(resumePlaying);
                player.seekTo(playbackPosition);
            }
        }
    }

    /**
     * Order matters: the bean is read before initViews, which shows its name, and before
     * startPlayback, which opens its path; events are received only after playback has started.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setFullScreenMode();
        setContentView(R.layout.activity_exoplayer);
        StatusBarUtils.setStatusBar(this, false, R.color.colorBlack);
        Intent intent = getIntent();
        fileBean = (FileCommonBean) intent.getSerializableExtra("Source");

        action = intent.getAction();

        // Both flags are computed from the launch intent, and again in onNewIntent, and decide both
        // the opening path in startPlayback and the menu layout in refreshMenu.
        hasLocalFile = !TextUtils.isEmpty(fileBean.getLocalPath());
        hasRemoteFile = !TextUtils.isEmpty(fileBean.getRemotePath());

        initViews();
        startPlayback();
        JCEventManager.register(eventReceiver);
    }

    /**
     * Runs before onCreate, so it builds the track selection chain without a Context; the data
     * source factory is made later in startPlayback.
     */
    public ExoPlayerActivity() {
        DefaultBandwidthMeter meter = new DefaultBandwidthMeter();
        bandwidthMeter = meter;
        // One meter instance serves as bandwidthMeter and is handed to the player with the factory
        // chain when the player is first built.
        dataSourceFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelectionFactory = new DefaultTrackSelector(dataSourceFactory);
        mediaSourceFactory = null;
    }

    /**
     * Each menu action first hides the menu, then acts on the current fileBean.
     */
    class MoreMenuPopup extends BottomMenu {
        MoreMenuPopup(Context context) {
            super(context);
        }

        @Override
        public void onDirectPlay() {
            hideMoreMenu();
            //先判断电视盒子网络和手机网络是否为同一个网络
            if (RemoteControlManager.getInstance().isNotSameNetToBox()) {
                JCToast.show(ExoPlayerActivity.this.getResources().getString(R.string.error_direct_play_count_not_support));
                return;
            }
            // The box plays the file's remote path.
            DirectPlayManager.getInstance().play(activity, fileBean.getRemotePath());
        }

        @Override
        public void onLocalSend() {
            hideMoreMenu();
            sendBundle(fileBean.getLocalPath(), 1000);
        }

        @Override
        public void onInfo() {
            hideMoreMenu();
            FileActionHelper.showDetail(activity, fileBean);
        }

        @Override
        public void onShare() {
            hideMoreMenu();
            FileActionHelper.share(activity, fileBean);
        }

        @Override
        public void onDelete() {
            hideMoreMenu();
            FileActionHelper.delete(activity, fileBean);
        }

        @Override
        public void onRename() {
            hideMoreMenu();
            FileActionHelper.rename(activity, fileBean);
        }

        @Override
        public void onDownload() {
            hideMoreMenu();
            // A remote file is downloaded through FileActionHelper; a local-only file goes through
            // sendBundle with 1002, whose result starts a local transfer; a bean with neither path
            // does nothing.
            if (TextUtils.isEmpty(fileBean.getRemotePath())) {
                if (TextUtils.isEmpty(fileBean.getLocalPath())) {
                    return;
                }
                sendBundle(fileBean.getLocalPath(), 1002);
            } else {
                FileActionHelper.download(activity, fileBean);
            }
        }

        @Override
        public void onCopy() {
            hideMoreMenu();
            FileActionHelper.copy(activity, fileBean);
        }


        /**
         * 将路径放入Bundle并跳转页面
         *
         * @param requestCode
         */
        private void sendBundle(String path, int requestCode) {
            // Wraps a single path in the list the target page expects.
            ArrayList<String> fileBeans = new ArrayList<>();
            fileBeans.add(path);

            BundleBean bundleBean = new BundleBean();
            bundleBean.setList(fileBeans);

            Intent intent = new Intent();
            intent.putExtra("Data", bundleBean);
            // The request code is sent both as the "intent_action" extra and as the result request
            // code, so onActivityResult receives the same value.
            intent.putExtra("intent_action", requestCode);
            ActivityNavigator.startForResult(activity, intent, requestCode);
        }

        /**
         * Info and delete are always shown and move and rename always hidden; the rest depends on
         * which of the local and remote flags are set.
         */
        @Override
        public void refreshMenu() {
            //更新视图
            JCLoadManager.getInstance().displayImage(thumbView, JCBoxManager.getInstance().findCurrConnBoxCode(),
                CacheConsts.ImageType.IMAGE_THUMB, CacheConsts.LoadType.DEFAULT, fileBean.getMd5(), fileBean.getSize(), fileBean.getRemotePath(), fileBean.getModifytime(),
                fileBean.getLocalPath(), fileBean.getLocalLastModify(), fileBean.getThumbPath(), 0, 0, 0, null);

            nameText.setText(fileBean.getName());
            //有一些选项是不允许显示
            setItemVisible(infoItem, true);
            setItemVisible(deleteItem, true);

            moveItem.setVisibility(View.GONE);
            renameItem.setVisibility(View.GONE);

            //文件夹/文件显示
            String parent;
            // With both copies the parent comes from the remote path, and share, direct play and
            // favorite are offered.
            if (hasLocalFile && hasRemoteFile) {
                parent = BoxFolderUtil.getParentPath(fileBean.getRemotePath());
                setItemVisible(shareItem, true);
                setItemVisible(localSendItem, false);
                setItemVisible(downloadItem, false);
                setItemVisible(directPlayItem, true);
                refreshFavoriteItem();
            } else if (hasLocalFile) {
                File file = new File(fileBean.getLocalPath());
                parent = file.getParent();

                setItemVisible(shareItem, false);
                setItemVisible(localSendItem, true);
                setItemVisible(downloadItem, false);
                setItemVisible(directPlayItem, false);
                setItemVisible(favoriteItem, false);
                //其余全部屏蔽
                favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_favorite));
            } else {
                refreshFavoriteItem();
                downloadText.setText("下载(" + FileSizeFormat.format(fileBean.getSize()) + ")");
                parent = BoxFolderUtil.getParentPath(fileBean.getRemotePath());
                setItemVisible(shareItem, true);
                setItemVisible(localSendItem, false);
                setItemVisible(downloadItem, true);
                setItemVisible(directPlayItem, true);
            }
            // Shows the parent directory worked out in whichever branch ran.
            setPath(parent);
        }

        /**
         * An isfav value of 1 shows the cancel label and unfavorite icon; any other value shows
         * the favorite label and icon.
         */
        private void refreshFavoriteItem() {
            setItemVisible(favoriteItem, true);
            if (1 == fileBean.getIsfav()) {
                favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_cancel_favorite));

                favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_unfavorite);
            } else {
                favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_favorite));
                favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_favorite);
            }
        }
    }

    /**
     * Routes dismissal back to the activity so the mask is hidden however the popup closes.
     */
    class VideoInfoPopup extends InfoPopup {
        VideoInfoPopup(Activity activity) {
            super(activity);
        }

        @Override
        public void onDismiss() {
            ExoPlayerActivity.this.activity.closeInfoPop();
        }
    }

}
