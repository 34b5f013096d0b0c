/*
 * An Android screen that remote-controls playback of one media file on a box through the
 * JcrcManager singleton. It reads the file and an operation tag from the intent, shows a loading
 * overlay and connects to a box. On a successful connection it asks the box to play the file. Once
 * play succeeds, it registers three UDP push routes whose payloads drive the time labels, seek
 * bar, play/pause panel and mute icon. Button, panel and seek-bar input go back to the box as key
 * codes or seek calls. Side flows cover uploading the file to the box, switching boxes through a
 * discovery dialog, and confirming before leaving while playback is live. onDestroy undoes the
 * registrations made along the way.
 */
package com.calvatix.jcrc.ui;

import android.annotation.SuppressLint;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.box.JcrcManager;
import app.box.model.BoxBean;
import com.jakewharton.rxbinding3.view.RxView;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.jcrc.ui.popup.ImageInfoPopup;
import com.calvatix.jcrc.ui.popup.SearchBoxDialog;
import com.calvatix.jcrc.ui.widgets.VideoAudioControllerPanelView;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.views.CommonDialog;

import io.reactivex.Observable;

import kotlin.Unit;

import java.util.List;

import org.json.JSONObject;

/**
 * Shared screen state lives in fileBean and opTag, both set from each intent, and in two action
 * callbacks that are built lazily and handed to JcrcManager again on each request.
 */
public class JcrcVideoAudioSyncControllerActivity extends BaseActivity {

    private static final String TAG = "JcrcVideoAudioSyncControllerActivity";
    /**
     * Self reference used as the Context and as the outer instance from anonymous callbacks,
     * lambdas and the inner InfoPopup class.
     */
    private JcrcVideoAudioSyncControllerActivity activity = this;
    /**
     * Player state codes as they arrive in the "state" field of pushed JSON. Only STATE_PLAYING is
     * compared below; every other parsed value shows the wait-to-play panel.
     */
    private static final int NO_STATE = -1;//新状态
    private static final int STATE_STOPPED = 0;/** 停止 */
    private static final int STATE_PREPARING = 1;/** 准备中 */
    private static final int STATE_PAUSED = 2;/** 暂停 */
    private static final int STATE_BUFFERING = 4;/** 缓冲中 */
    private static final int STATE_SEEKING = 8;/** 正在定位 */
    private static final int STATE_PLAYING = 16;/** 正在播放 */
    private static final int STATE_ENDED = 32;/** 播放结束 */
    private static final int STATE_ERROR = 64;/** 出错 */
    private static final int STATE_LOADING = 128;//加载 状态

    /**
     * Last parsed player state, written by setProgress and setPlayerState. It stays -1, the
     * NO_STATE value, until the first push with a numeric state arrives.
     */
    private int playerState = -1;
    private ImageView uploadButton, closeButton, volumeButton, loadingImage;
    private TextView mediaNameText, boxNameText;
    private TextView currentTimeText, durationText;
    private RelativeLayout uploadLayout;
    private AppCompatSeekBar progressBar;
    private VideoAudioControllerPanelView controllerPanel;
    /**
     * Taken from the "op_tag" extra and passed to every session-scoped JcrcManager call: seek,
     * isSyncPlaying, playOnScreen, finishOnScreenPlay and stopOnScreenIfType.
     */
    private String opTag;
    /**
     * Resolved from the application instance when the activity object is constructed, so it is
     * usable before onCreate.
     */
    private Resources resources = MyApplication.getInstance().getResources();
    /**
     * Created on first need and reused. Its button listeners are set again on every show so they
     * act on the box chosen most recently.
     */
    private CommonDialog changeBoxDialog;
    private static final int DELAY_SHORT = 200;
    private static final int DELAY_LONG = 201;
    private ConstraintLayout loadingLayout;
    private View maskView;
    private InfoPopup infoPopup;

    /**
     * The file being controlled. A non-empty path marks it as already uploaded to the box, and a
     * successful upload rewrites that path.
     */
    private FileCommonBean fileBean;

    @Override
    protected void setStatusBar() {
        setStatusBarForDefaultMode(false, MyApplication.getInstance().getResources().getColor(R.color.jcrcColorBlack));
    }

    @Override
    public void onBackPressed() {
        // Back first closes the info popup and its mask. Only when no popup is showing does it go
        // through the same exit check as the close button.
        if (infoPopup != null && infoPopup.isShowing()) {
            closeInfoPop(); //关闭弹窗
        } else {
            safeFinish(); //退出
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // Keeps the screen on for as long as the controller is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setFullScreenMode();
        setContentView(R.layout.jcrc_activity_video_audio_sync_controller);
        NavigationBarUtil.setNavigationBarColor(this, R.color.colorBlack);
        // initViews must run before handleIntent, because readIntentExtras writes into the text
        // views and the upload layout that initViews looks up.
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors setup: the play result callback, the three push routes, the connect
        // callback and the discovery callback are removed. Then stopOnScreenIfType receives this
        // screen's opTag.
        JcrcManager.getInstance().removeActionCallback(mDirectPlayCallback);
        unregisterStateListeners();
        JcrcManager.getInstance().removeConnectCallback(mConnectCallback);
        JcrcManager.getInstance().removeOnScreenCallback(mBoxFindCallback);
        JcrcManager.getInstance().stopOnScreenIfType(opTag);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reruns the whole connect flow on the same instance, replacing fileBean and
        // opTag.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A null intent closes the screen at once. Otherwise uploadCallback is cleared so the next
     * upload builds a callback bound to the new file, because that callback captures the file it
     * was created for.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        mCurrentIntent = intent;
        uploadCallback = null;
        readIntentExtras(intent);
        //连接
        showLoadingDelayed();
        JcrcManager.getInstance().addConnectCallback(mConnectCallback);
        JcrcManager.getInstance().addOnScreenCallback(mBoxFindCallback);
        JcrcManager.getInstance().connectBox(activity);
    }

    private Intent mCurrentIntent = null;

    @SuppressLint("CheckResult")
    private void initViews() {
        // The shared title bar is trimmed to the box name alone. The title text, back area and
        // play-type area are hidden, and tapping the bar opens the box chooser.
        LinearLayout titleLayout = findViewById(R.id.ll_title_on_screen);
        titleLayout.setVisibility(View.VISIBLE);
        TextView titleText = findViewById(R.id.tv_title_name);
        titleText.setVisibility(View.GONE);
        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        backLayout.setVisibility(View.GONE);
        boxNameText = findViewById(R.id.tv_box_name);
        //类型
        RelativeLayout typeLayout = findViewById(R.id.rl_play);
        typeLayout.setVisibility(View.GONE);
        //信息
        RelativeLayout infoLayout = findViewById(R.id.rl_info);
        //上传
        uploadLayout = findViewById(R.id.rl_upload);
        uploadButton = findViewById(R.id.iv_upload);
        //关闭
        RelativeLayout closeLayout = findViewById(R.id.rl_close);
        closeLayout.setVisibility(View.VISIBLE);
        closeButton = findViewById(R.id.iv_close);
        //静音
        volumeButton = findViewById(R.id.iv_volume);
        //刷新
        ImageView replayButton = findViewById(R.id.iv_replay);

        mediaNameText = findViewById(R.id.tv_media_name);
        //进度条
        progressBar = findViewById(R.id.asb_progress);
        //视频定位
        controllerPanel = findViewById(R.id.controller_panel_view);
        //播放时间
        currentTimeText = findViewById(R.id.time_current);
        durationText = findViewById(R.id.time_duration);

        //蒙层
        maskView = findViewById(R.id.mask_black);

        //初始loading
        loadingLayout = findViewById(R.id.cl_loading);
        loadingLayout.setBackgroundColor(resources.getColor(R.color.jcrcColorBlack));
        loadingImage = findViewById(R.id.iv_loading);
        //操作监听
        DeviceUtil.setThrottledClickListener(closeLayout, v -> onCloseClick(v));
        DeviceUtil.setThrottledClickListener(uploadLayout, v -> onUploadClick(v));
        DeviceUtil.setThrottledClickListener(infoLayout, v -> onInfoClick(v));
        DeviceUtil.setThrottledClickListener(titleLayout, v -> onTitleClick(v));
        RxView.clicks(volumeButton).subscribe(v -> onVolumeClick(v));
        DeviceUtil.setThrottledClickListener(replayButton, v -> onReplayClick(v));
        // The panel receives the system vibrator. Its centre buttons map to play and pause, up and
        // down to volume keys, and left and right to rewind and fast forward.
        Vibrator vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        controllerPanel.setVibrator(vibrator);
        controllerPanel.setOnCenterPauseClickListener(v -> onCenterPauseClick(v));
        controllerPanel.setOnCenterPlayClickListener(v -> onCenterPlayClick(v));
        controllerPanel.setOnDownClickListener(v -> onDownClick(v));
        controllerPanel.setOnUpClickListener(v -> onUpClick(v));
        controllerPanel.setOnLeftClickListener(v -> onLeftClick(v));
        controllerPanel.setOnRightClickListener(v -> onRightClick(v));

        // Seeks are sent only when a drag ends. Intermediate values are just remembered, so one
        // drag produces one videoAudioSeek call carrying the bar's final value, which setProgress
        // otherwise fills as a percent of duration.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean mLastFromUser = false;
            int mLastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                JCLog.i(TAG, "onProgressChanged Tracking progress=" + progress + " | fromUser=" + fromUser);
                // setProgress calls from pushes arrive with fromUser false. If a push lands after
                // the user's last move during a drag, releasing the bar sends no seek.
                mLastFromUser = fromUser;
                mLastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                JCLog.i(TAG, "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JCLog.i(TAG, "onStopTrackingTouch");
                if (mLastFromUser) {
                    JcrcManager.getInstance().videoAudioSeek(opTag, mLastProgress);
                }
            }
        });

    }

    /**
     * Tapping the dim mask behind the info popup closes the popup.
     */
    private void onMaskClick(Object v) throws Exception {
        closeInfoPop();
    }

    /**
     * 读取参数
     *
     * @param intent
     */
    private void readIntentExtras(Intent intent) {
        // The "file_bean" extra must be present, because getName is called on it without a null
        // check. The box name stays unchanged when no valid box is known yet.
        fileBean = (FileCommonBean) intent.getSerializableExtra("file_bean");
        opTag = intent.getStringExtra("op_tag");
        mediaNameText.setText(fileBean.getName());
        BoxBean boxBean = JcrcManager.getInstance().getValidBox();
        if (boxBean != null) {
            boxNameText.setText(boxBean.getDisplay());
        }
        // Decides whether the upload button is hidden, shows progress or is offered.
        refreshUploadState();
    }

    private void onCenterPauseClick(View view) {
        // Each panel and button handler sends one code through remoteControlForJcrc with the same
        // "video_audio_control" tag and a zero second argument.
        JcrcManager.getInstance().remoteControlForJcrc(activity, KeyEvent.KEYCODE_MEDIA_PAUSE, 0, "video_audio_control");
    }

    private void onCenterPlayClick(View view) {
        JcrcManager.getInstance().remoteControlForJcrc(activity, KeyEvent.KEYCODE_MEDIA_PLAY, 0, "video_audio_control");
    }

    private void onReplayClick(Object v) throws Exception {
        JcrcManager.getInstance().remoteControlForJcrc(activity, 90003, 0, "video_audio_control");
    }

    private void onVolumeClick(Unit v) throws Exception {
        // Sends the mute key only. The icon changes later, when the box pushes a new volume to
        // setVolume.
        JcrcManager.getInstance().remoteControlForJcrc(activity, KeyEvent.KEYCODE_VOLUME_MUTE, 0, "video_audio_control");
    }

    private void onDownClick(View view) {
        JcrcManager.getInstance().remoteControlForJcrc(activity, KeyEvent.KEYCODE_VOLUME_DOWN, 0, "video_audio_control");
    }

    private void onUpClick(View view) {
        JcrcManager.getInstance().remoteControlForJcrc(activity, KeyEvent.KEYCODE_VOLUME_UP, 0, "video_audio_control");
    }

    private void onLeftClick(View view) {
        JcrcManager.getInstance().remoteControlForJcrc(activity, KeyEvent.KEYCODE_MEDIA_REWIND, 0, "video_audio_control");
    }

    private void onRightClick(View view) {
        JcrcManager.getInstance().remoteControlForJcrc(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 0, "video_audio_control");
    }

    private void onCloseClick(Object v) throws Exception {
        safeFinish();
    }

    /**
     * If the connected box does not belong to the user, a non-cancelable dialog asks first, and
     * only its right button goes on to upload. Otherwise the upload starts at once.
     */
    private void onUploadClick(Object v) throws Exception {
        if (!JcrcManager.getInstance().isConnectBoxBelongToUser()) {
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setOnLeftClickListener(view -> {
                dialog.dismiss();
            });
            dialog.setOnRightClickListener(view -> onUploadConfirm(dialog, view));
            dialog.setContentTextStyled(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_hint), 16, 17);
            dialog.setLeftButtonText(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_defy));
            dialog.setRightButtonTextColor(getBaseContext().getResources().getColor(R.color.colorRed));
            dialog.setRightButtonText(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_sure));
            dialog.setCancelable(false);
            dialog.show();
            return;
        } else {
            uploadFile(fileBean);
        }
    }

    private void onInfoClick(Object v) throws Exception {
        showInfoPop();
    }

    //切换盒子
    private void onTitleClick(Object v) throws Exception {
        showBoxChooser();
    }

    /**
     * The chooser opens without a list, and discovery starts. When discovery finishes,
     * mBoxFindCallback either connects to a single box or reopens the chooser with the found
     * services.
     */
    private void showBoxChooser() {
        JcrcManager.getInstance().showBoxSearchingDialog(activity, null, boxCancelListener, boxChooseCallback);
        JcrcManager.getInstance().addOnScreenCallback(mBoxFindCallback);
        JcrcManager.getInstance().startServiceDiscovery();
    }

    /**
     * Both helpers post the view change to the main thread through observeOn, so they can be
     * called from connect callbacks on any thread. The emitted 1 is ignored.
     */
    private void showLoadingDelayed() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> showLoading(integer));
    }

    private void hideLoadingDelayed() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> hideLoading(integer));
    }

    private void showLoading(Integer i) throws Exception {
        loadingLayout.setVisibility(View.VISIBLE);
        // The rotation starts when the overlay is shown, and hideLoading clears it by setting a
        // null animation.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotation);
        loadingImage.startAnimation(animation);
    }

    private void hideLoading(Integer i) throws Exception {
        loadingLayout.setVisibility(View.GONE);
        loadingImage.setAnimation(null);
    }

    //连接回调
    private final JcrcManager.ConnectCallback mConnectCallback = new JcrcManager.ConnectCallback() {
        @Override
        public void onConnectFailed(int code, String msg) {
            JCLog.d(TAG, "ConnectCallback onFailed()");
            //显示盒子选择弹窗
            JcrcManager.getInstance().showBoxSearchingDialog(activity, null, boxCancelListener, boxChooseCallback);
            JcrcManager.getInstance().addOnScreenCallback(mBoxFindCallback);
            JcrcManager.getInstance().startServiceDiscovery();
            setTitleUiState();
            hideLoadingDelayed();
        }

        @Override
        public void onConnectSuccess() {
            JCLog.d(TAG, "ConnectCallback onSuccess()");
            hideLoadingDelayed();
            setTitleUiState();
            directPlay();
        }

        @Override
        public void onStart() {
            JCLog.d(TAG, "ConnectCallback onStart()");
            //loading
            showLoadingDelayed();
        }
    };

    //盒子找回调
    private final JcrcManager.BoxSearchListener mBoxFindCallback = new JcrcManager.BoxSearchListener() {
        @Override
        public void onFindBoxStart() {
        }

        @Override
        public void onFindBoxFinish() {
            JCLog.d(TAG, "onFindBoxFinish");
            // The chooser is reopened, this time with the discovered services, only when
            // connectSingleBoxFromList reports that it did not connect.
            if (!JcrcManager.getInstance().connectSingleBoxFromList()) {
                //显示盒子选择弹窗
                JcrcManager.getInstance().showBoxSearchingDialog(activity, JcrcManager.getInstance().getServiceList(), boxCancelListener, boxChooseCallback);
            }
        }

        @Override
        public void onFindBoxSuccess(List<ServiceInfo> boxList) {
        }
    };

    private final DialogInterface.OnCancelListener boxCancelListener = dialog -> {
        onBoxChooseCancel(dialog);
    };

    /**
     * Cancelling the chooser stops listening for discovery. The screen stays open only if a
     * session under opTag is still playing, since otherwise there is nothing to control.
     */
    private void onBoxChooseCancel(DialogInterface dialog) {
        JcrcManager.getInstance().removeOnScreenCallback(mBoxFindCallback);
        hideLoadingDelayed();
        if (JcrcManager.getInstance().isSyncPlaying(opTag)) {
            return;
        }
        finish();
    }

    /**
     * Sends this file to the box under opTag. The result decides whether push updates start or the
     * screen leaves.
     */
    private void directPlay() {
        JCLog.i(TAG, "directPlay()");
        // The play callback is built once and reused for every connect. It removes itself after
        // each result, so each playOnScreen call hands it over again.
        if (mDirectPlayCallback == null) {
            mDirectPlayCallback = new JcrcManager.ActionCallback() {
                @Override
                public void onResult(JSONObject data) {
                    JCLog.d(TAG, "directPlay() mJcrcActionCallback onResult():" + data);
                    closeButton.setImageResource(R.drawable.jcrc_button_icon_close_on_screen_play_click_selector);
                    // Code 0 registers the three push routes. Code 101 closes the screen quietly,
                    // and any other code shows the failure dialog. The close button leaves its
                    // loading GIF in every case.
                    int code = data.optInt("code");
                    if (code == 0) {
                        //播放成功操作
                        registerStateListeners();
                    } else {
                        if (101 == code) {
                            finish();
                        } else {
                            JcrcManager.getInstance().showOnScreenFailedDialog(activity);
                        }
                    }
                    JcrcManager.getInstance().removeActionCallback(mDirectPlayCallback);
                }

                @Override
                public void onStart() {
                    JCLog.d(TAG, "directPlay() mJcrcActionCallback onStart()");
                    // While the play request is pending, the close button shows an animated
                    // loading GIF.
                    Glide.with(activity).asGif().load(R.mipmap.loading).into(closeButton);
                }
            };
        }
        JcrcManager.getInstance().playOnScreen(activity, opTag, fileBean, null, null, null, mDirectPlayCallback);
    }

    private JcrcManager.ActionCallback mDirectPlayCallback = null;
    private final SearchBoxDialog.BoxChooseCallback boxChooseCallback = info -> onBoxChosen(info);

    /**
     * The box is connected directly when nothing is playing under opTag, when no valid box is
     * known, or when the chosen box code matches the current one. Only a different box during live
     * playback, for example playing on box A and picking box B, raises the keep-or-stop dialog.
     */
    private void onBoxChosen(ServiceInfo serviceInfo) {
        JCLog.d(TAG, "BoxChooseCallback serviceInfo=" + serviceInfo);
        JcrcManager.getInstance().removeOnScreenCallback(mBoxFindCallback);
        BoxBean validBox = JcrcManager.getInstance().getValidBox();
        //盒子相同， 直接连接
        if (!JcrcManager.getInstance().isSyncPlaying(opTag) || validBox == null || validBox.getBoxCode().equals(serviceInfo.getBoxCode())) {
            JcrcManager.getInstance().changeBoxToConnect(activity, serviceInfo.getBoxCode(),serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(),serviceInfo.getBoxName(), serviceInfo.getRemark());
            return;
        }
        //切换盒子
        if (changeBoxDialog == null) {
            changeBoxDialog = new CommonDialog(activity);
        }
        changeBoxDialog.setOnLeftClickListener(v -> onSwitchBoxKeep(serviceInfo, v));
        changeBoxDialog.setOnRightClickListener(v -> onSwitchBoxStop(serviceInfo, v));
        JCLog.d(TAG, "itemView click changeBoxDialog show");
        changeBoxDialog.setTitle(resources.getString(R.string.jcrc_on_screen_change_box_hint));
        changeBoxDialog.setContentText(resources.getString(R.string.jcrc_on_screen_close_dialog_hint1));
        changeBoxDialog.setLeftButtonText(resources.getString(R.string.jcrc_on_screen_change_box_keep));
        changeBoxDialog.setRightButtonText(resources.getString(R.string.jcrc_on_screen_change_box_close));
        changeBoxDialog.show();
    }

    /**
     * Keep: connects to the chosen box without ending the current on-screen play.
     */
    private void onSwitchBoxKeep(final ServiceInfo serviceInfo, View v) {
        changeBoxDialog.dismiss();
        //继续播放， 尝试切换盒子
        JcrcManager.getInstance().changeBoxToConnect(activity, serviceInfo.getBoxCode(),serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(),serviceInfo.getBoxName(), serviceInfo.getRemark());
    }

    private void onSwitchBoxStop(final ServiceInfo serviceInfo, View v) {
        changeBoxDialog.dismiss();
        //停止播放， 尝试切换盒子
        JcrcManager.getInstance().finishOnScreenPlayJcrc(JcrcManager.getInstance().getOnScreenType(), null, false);
        JcrcManager.getInstance().changeBoxToConnect(activity, serviceInfo.getBoxCode(),serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(),serviceInfo.getBoxName(), serviceInfo.getRemark());
    }

    private void onUploadConfirm(final CommonDialog dialog, View v) {
        uploadFile(fileBean);
        dialog.dismiss();
    }

    private JcrcManager.ActionCallback uploadCallback = null;

    /**
     * A null file is only logged. The callback is ensured before uploadToBox so the request always
     * carries a live callback.
     */
    private void uploadFile(FileCommonBean fileCommonBean) {
        if (fileCommonBean == null) {
            JCLog.e(TAG, "upload() fileCommonBean is null!");
            return;
        }
        ensureUploadCallback(fileCommonBean);
        JcrcManager.getInstance().uploadToBox(activity, fileCommonBean, uploadCallback);
    }

    private void ensureUploadCallback(FileCommonBean fileBean) {
        if (uploadCallback == null) {
            uploadCallback = new JcrcManager.ActionCallback() {
                @Override
                public void onResult(JSONObject data) {
                    // On code 0 the box path is mapped to a client path. For example,
                    // "/mnt/sata/JCBOXROOT/localshare/movies/" becomes "/share/movies/". A user
                    // path such as "/sdcard/JCBOXROOT/users/u1/file/a/" is cut to "/file/a/".
                    // Without "/file/", indexOf gives -1 and dest stays whole.
                    if (data.optInt("code") == 0) {
                        String dest = data.optString("dest");
                        if (dest.startsWith("/mnt/sata/JCBOXROOT/localshare")) {
                            dest = dest.replaceFirst("/mnt/sata/JCBOXROOT/localshare", "/share");
                        } else if (dest.startsWith("/sdcard/JCBOXROOT/localshare")) {
                            dest = dest.replaceFirst("/sdcard/JCBOXROOT/localshare", "/share");
                        } else if (dest.startsWith("/mnt/sata/JCBOXROOT/users/") || dest.startsWith("/sdcard/JCBOXROOT/users/")) {
                            int index = dest.indexOf("/file/");
                            if (index > 0) {
                                dest = dest.substring(index);
                            }
                        }
                        // The name is appended with no separator added, so the separator must come
                        // from dest. The new non-empty path is what marks the file as uploaded.
                        fileBean.setPath(dest + fileBean.getName());
                        fileBean.setDisplayName(null);
                    }
                    // The callback is removed after every result, success or not. The object stays
                    // in the field and is reused for the next upload of the same intent.
                    JcrcManager.getInstance().removeActionCallback(this);
                    // Refreshing after the result hides the upload layout on success. On failure
                    // the path stays empty, so the layout stays visible.
                    refreshUploadState();
                }

                @Override
                public void onStart() {
                    // Refreshes the upload area when the box reports that the upload has started.
                    refreshUploadState();
                }
            };
        }
    }

    /**
     * An uploaded file hides the upload area. Otherwise, if JcrcManager already holds a callback
     * under the URL built from name and md5, this screen attaches its own callback under that key
     * and shows the GIF, so an upload started earlier is followed again. If not, the plain upload
     * icon is shown.
     */
    private void refreshUploadState() {
        // Reads the field once into a local copy for the checks that follow.
        FileCommonBean fileBean = this.fileBean;
        if (fileBean == null) {
            return;
        }
        boolean isUploaded = !TextUtils.isEmpty(fileBean.getPath());
        uploadLayout.setVisibility(isUploaded ? View.GONE : View.VISIBLE);
        if (isUploaded) {
            return;
        }
        String actionPath = JcrcManager.getInstance().buildDownloadUrl(fileBean.getName(), fileBean.getMd5());
        if (JcrcManager.getInstance().hasActionCallback(actionPath)) {
            ensureUploadCallback(fileBean);
            JcrcManager.getInstance().registerActionCallback(actionPath, uploadCallback);
            Glide.with(activity).asGif().load(R.mipmap.loading).into(uploadButton);
        } else {
            uploadButton.setImageResource(R.drawable.jcrc_button_icon_upload_white_click_selector);
        }
    }

    /**
     * 关闭确认弹窗
     */
    public void safeFinish() {
        // Leaving while a session under opTag is playing needs confirmation. With no live session
        // the screen finishes directly, without the fade.
        if (JcrcManager.getInstance().isSyncPlaying(opTag)) {
            //显示确认弹窗
            final CommonDialog dialog = new CommonDialog(activity);
            // The left button goes to onStopAndExit and the right button to onKeepPlaying. A touch
            // outside the dialog dismisses it and keeps the screen open.
            dialog.setOnLeftClickListener(v -> onStopAndExit(dialog, v));
            dialog.setOnRightClickListener(v -> onKeepPlaying(dialog, v));
            dialog.setCancelableOnTouchOutside(true);
            dialog.setTitle(activity.getResources().getString(R.string.jcrc_on_screen_close_dialog_hint));
            dialog.setContentText(resources.getString(R.string.jcrc_on_screen_close_dialog_hint1));
            dialog.setLeftButtonText(activity.getResources().getString(R.string.jcrc_on_screen_dialog_keep));
            dialog.setRightButtonText(activity.getResources().getString(R.string.jcrc_on_screen_dialog_stop));
            dialog.show();
        } else {
            finish();
        }
    }

    //停止并退出
    private void onStopAndExit(final CommonDialog dialog, View v) {
        dialog.dismiss();
        // Stops on-screen play through JcrcManager, then leaves with the fade.
        JcrcManager.getInstance().stopOnScreenPlay();
        finishWithTransition();
    }

    private void finishWithTransition() {
        finish();
        // Must follow finish: no enter animation, and the closing screen fades out toward the
        // bottom.
        overridePendingTransition(0, R.anim.jcrc_fade_out_from_bottom);
    }

    private void onKeepPlaying(final CommonDialog dialog, View v) {
        dialog.dismiss();
        // Dismisses the dialog, then goes through finishOnScreenPlay for opTag before leaving with
        // the fade.
        stopBoxPlayback();
    }

    private void stopBoxPlayback() {
        JcrcManager.getInstance().finishOnScreenPlay(opTag, null);
        finishWithTransition();
    }

    /**
     * Runs after each connect result to show the current box's name and re-evaluate the upload
     * area for that box.
     */
    private void setTitleUiState() {
        JCLog.i(TAG, "setTitleUiState() ");
        BoxBean validBox = JcrcManager.getInstance().getValidBox();
        if (validBox != null) {
            boxNameText.setText(validBox.getDisplay());
        }
        refreshUploadState();
    }

    /**
     * Handles progress pushes and must run on the main thread, since it touches views. For
     * example, position "30000" and duration "120000" give 25 percent. Empty or non-numeric
     * position or duration changes nothing. A non-numeric state only skips the panel update.
     */
    private void setProgress(JSONObject data) {
        String position = data.optString("position");
        String duration = data.optString("duration");
        String playerState = data.optString("state");
        JCLog.i(TAG, "setProgress() position =" + position + " | duration=" + duration);
        if (TextUtils.isEmpty(position) || TextUtils.isEmpty(duration)) {
            return;
        }
        long posLong, totalLong;
        try {
            posLong = Long.parseLong(position);
            totalLong = Long.parseLong(duration);

            // When the box reports no positive duration and the file has a local copy, its length
            // is read from the file's metadata, which MediaMetadataRetriever reports in
            // milliseconds.
            if (totalLong <= 0 && !TextUtils.isEmpty(fileBean.getLocalPath())) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(fileBean.getLocalPath());
                    String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A null or unparsable metadata value throws here and is only printed, so
                    // totalLong keeps the box's value.
                    totalLong = Long.parseLong(time);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The retriever is released in finally, in its own try, so a failure while
                        // releasing does not abort the progress update.
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String positionStr = UnitUtil.formatDuration(posLong);
            String durationStr = UnitUtil.formatDuration(totalLong);
            JCLog.i(TAG, "setProgress() compute posLong=" + posLong + " | totalLong=" + totalLong);
            currentTimeText.setText(positionStr);
            durationText.setText(durationStr);
            // The product is computed in long, so a large position cannot overflow before the
            // division. A non-positive duration yields 0 rather than dividing by zero.
            int percent = totalLong > 0 ? (int) (posLong * 100 / totalLong) : 0;
            progressBar.setProgress(percent);

            try {
                int state = Integer.parseInt(playerState);
                this.playerState = state;
                //状态信息
                if (STATE_PLAYING == state) {
                    controllerPanel.showPlaying();
                } else {
                    controllerPanel.showWaitToPlay();
                }
            } catch (Exception e) {
                JCLog.e(TAG, "setProgress():" + e.toString());
            }
        } catch (Exception e) {
            JCLog.e(TAG, "setProgress():" + e.toString());
        }


    }

    /**
     * Same state handling as in setProgress, for pushes that carry only a state. An empty or
     * non-numeric value leaves the panel as it was.
     */
    private void setPlayerState(JSONObject data) {
        String playerState = data.optString("state");
        JCLog.i(TAG, "setPlayerState() state=" + playerState);
        if (TextUtils.isEmpty(playerState)) {
            return;
        }
        try {
            int state = Integer.valueOf(playerState);
            this.playerState = state;
            if (STATE_PLAYING == state) {
                controllerPanel.showPlaying();
            } else {
                controllerPanel.showWaitToPlay();
            }
        } catch (Exception e) {
            JCLog.e(TAG, "setPlayerState():" + e.toString());
        }
    }

    /**
     * A volume of zero or less shows one icon, and any positive value shows the other. Empty or
     * non-numeric values are logged and change nothing.
     */
    private void setVolume(JSONObject data) {
        String volume = data.optString("volume");
        String totalVolume = data.optString("maxVolume");
        JCLog.i(TAG, "setVolume() volume=" + volume);
        if (TextUtils.isEmpty(volume)) {
            return;
        }
        try {
            int currentVolume = Integer.parseInt(volume);
            if (currentVolume <= 0) {
                volumeButton.setImageResource(R.mipmap.icon_volume_close_open);
            } else {
                volumeButton.setImageResource(R.mipmap.icon_video_sync_volume_mute);
            }

        } catch (Exception e) {
            JCLog.e(TAG, "setVolume():" + e.toString());
        }
    }

    /**
     * Called only after a successful play result. Each route gets its own handler object built
     * with this activity, and the route strings must match unregisterStateListeners exactly.
     */
    private void registerStateListeners() {
        JcrcManager.getInstance().registerUdpPushCallback("jcrc://android/v1/jcm/progress",
                new SyncStatusCallback(this)
        );

        JcrcManager.getInstance().registerUdpPushCallback("jcrc://android/v1/jcm/playerState",
                new SyncLatencyCallback(this)
        );

        JcrcManager.getInstance().registerUdpPushCallback("jcrc://android/v1/jcm/volume",
                new SyncSettingsCallback(this)
        );
    }

    /**
     * Package-private entry point that forwards a progress payload to setProgress. The null return
     * carries no value.
     */
    Object dispatchProgress(JSONObject data) {
        setProgress(data);
        return null;
    }

    /**
     * Removes by route string alone, so it is harmless in onDestroy even when play never succeeded
     * and nothing was registered.
     */
    private void unregisterStateListeners() {
        JcrcManager.getInstance().unregisterUdpPushCallback("jcrc://android/v1/jcm/progress");
        JcrcManager.getInstance().unregisterUdpPushCallback("jcrc://android/v1/jcm/playerState");
        JcrcManager.getInstance().unregisterUdpPushCallback("jcrc://android/v1/jcm/volume");
    }

    Object dispatchPlayerState(JSONObject data) {
        setPlayerState(data);
        return null;
    }

    Object dispatchVolume(JSONObject data) {
        setVolume(data);
        return null;
    }

    /**
     * The mask dims the screen behind the popup and switches the status bar to its masked style.
     * hideMask restores the normal style through setStatusBar.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    //显示详细信息弹窗
    private void showInfoPop() {
        // The popup is created once and reused. Each show re-anchors it to the decor view with the
        // current fileBean and re-arms the mask's click listener.
        if (infoPopup == null) {
            //新建弹窗
            infoPopup = new InfoPopup(activity);
        }

        infoPopup.show(fileBean, getWindow().getDecorView());
        showMask();

        DeviceUtil.setThrottledClickListener(maskView, v -> onMaskClick(v));
    }

    //弹窗关闭
    public void closeInfoPop() {
        // Dismisses only while the popup is still showing, but always hides the mask. This makes
        // it safe as both the back handler and the popup's own close hook.
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismissPopup(); //关闭弹窗
        }
        hideMask();
    }

    /**
     * Routes the popup's close event back to the activity so the mask and status bar are restored,
     * whichever way the popup was closed.
     */
    class InfoPopup extends ImageInfoPopup {

        /**
         * 额外信息
         *
         * @param context context
         */
        InfoPopup(Activity context) {
            super(context);
        }

        @Override
        public void onClosed() {
            //弹窗关闭， 关闭蒙层
            activity.closeInfoPop();
        }
    }
}
