/*
 * Turns taps on a remote-control screen into key codes sent through
 * JcrcManager.remoteControlForJcrc, every call passing 0 and "main_control" after the code. The
 * host activity is captured in onAttach and cast to JcrcActivity, which supplies a width/height
 * ratio. Above 0.7 the screen uses the fold layout, larger panel sizes and a 600 dp AutoSize
 * design width; otherwise it uses the normal layout and 360 dp. onViewCreated looks up every view
 * and only then calls initListeners. initListeners wires the direction panel and volume view
 * through click callbacks, and the remaining buttons through touch callbacks that share
 * sendKeyEvent.
 */
package com.calvatix.jcrc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.box.JcrcManager;

import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.jcrc.ui.widgets.JcrcRemoteControllerPanelView;
import com.calvatix.jcrc.ui.widgets.VolumeView;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;

import org.jetbrains.annotations.NotNull;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CustomAdapt;

public class RemoteControlFragment extends BaseFragment implements CustomAdapt {

    private final static String TAG = "RemoteControlFragment";

    //功能按钮
    private ImageView backButton, homeButton, tvButton, appButton, settingButton, menuButton;
    //相册，媒体，文档，共享空间
    private ImageView albumButton, mediaButton, docButton, sharedSpaceButton;
    //音量布局
    private VolumeView volumeView;
    //控制面板
    private JcrcRemoteControllerPanelView remoteControllerPanel;

    //震动
    private Vibrator vibrator;

    /**
     * Host activity set in onAttach. Every remote call and every ratio lookup uses it, and the
     * ratio lookups cast it to JcrcActivity, so a host of another type would fail with
     * ClassCastException.
     */
    private Activity activity;

    //点击向左按钮
    private void onLeftClick(View view) {
        JCLog.i(TAG, "点击向左按钮");
        //机顶盒左键键值：21
        JcrcManager.getInstance().remoteControlForJcrc(activity, 21, 0, "main_control");
    }

    //点击向右按钮
    private void onRightClick(View view) {
        JCLog.i(TAG, "点击向右按钮");
        //机顶盒右键键值：22
        JcrcManager.getInstance().remoteControlForJcrc(activity, 22, 0, "main_control");
    }

    //点击减少音量
    private void onVolumeDownClick(View view) {
        JCLog.i(TAG, "点击减少音量按钮");
        //机顶盒减少音量键值:25
        JcrcManager.getInstance().remoteControlForJcrc(activity, 25, 0, "main_control");
    }

    //点击增加音量
    private void onVolumeUpClick(View view) {
        //机顶盒增加音量键值：24
        JcrcManager.getInstance().remoteControlForJcrc(activity, 24, 0, "main_control");
        JCLog.i(TAG, "点击增加音量按钮");
    }

    //点击返回按钮,
    private boolean onBackTouch(View v, MotionEvent event) {
        // Touch handlers run for every MotionEvent of a gesture, so this log line repeats on down,
        // move and up, while sendKeyEvent sends the key only on ACTION_DOWN.
        JCLog.i(TAG, "点击返回按钮");
        sendKeyEvent(backButton, event, 4);
        // Returning true consumes the down event, which lets this view receive the later ACTION_UP
        // that clears the pressed look.
        return true;
    }

    //点击主页按钮,
    private boolean onHomeTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击主页按钮");
        sendKeyEvent(homeButton, event, 90000);
        return true;
    }

    //点击电视按钮,
    private boolean onTvTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击电视按钮");
        sendKeyEvent(tvButton, event, 90001);
        return true;
    }

    //button操作，点击效果切换
    private void sendKeyEvent(ImageView ivButton, MotionEvent event, int keyCode) {
        // A press fires the key exactly once, on ACTION_DOWN, together with a 30 ms vibration when
        // a vibrator is available; holding the button does not repeat it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ivButton.setPressed(true);
            if (vibrator != null) {
                vibrator.vibrate(30);
            }
            JcrcManager.getInstance().remoteControlForJcrc(activity, keyCode, 0, "main_control");
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            // ACTION_UP only restores the unpressed look; moves and other actions are ignored.
            ivButton.setPressed(false);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        // The vibrator comes from the application and may be null; the panel, the volume view and
        // sendKeyEvent all receive this same instance, and sendKeyEvent checks it for null.
        vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Uses the same strict 0.7 ratio cut as onViewCreated: a ratio of 0.8 gives 155 dp, while
        // 0.7 or 0.5 gives 105 dp, converted to pixels.
        remoteControllerPanel.setCenterSize(UnitUtil.dpToPx(((JcrcActivity) activity).getWidthHeightRadio() > 0.7 ? 155.0F : 105.0F));
        remoteControllerPanel.setVibrator(vibrator);
        // Direction and OK presses arrive as clicks from the panel view rather than touches, so
        // they bypass sendKeyEvent and its pressed-state handling.
        remoteControllerPanel.setOnCenterClickListener(this::onCenterClick);
        remoteControllerPanel.setOnUpClickListener(this::onUpClick);
        remoteControllerPanel.setOnDownClickListener(this::onDownClick);
        remoteControllerPanel.setOnLeftClickListener(this::onLeftClick);
        remoteControllerPanel.setOnRightClickListener(this::onRightClick);

        volumeView.setVibrator(vibrator);
        volumeView.setOnLeftClickListener(this::onVolumeDownClick);
        volumeView.setOnRightClickListener(this::onVolumeUpClick);

        // These buttons use touch listeners so that sendKeyEvent can toggle the pressed look and
        // send on press rather than on release.
        backButton.setOnTouchListener(this::onBackTouch);
        homeButton.setOnTouchListener(this::onHomeTouch);
        tvButton.setOnTouchListener(this::onTvTouch);
        appButton.setOnTouchListener(this::onAppTouch);
        settingButton.setOnTouchListener(this::onSettingTouch);
        menuButton.setOnTouchListener(this::onMenuTouch);
        albumButton.setOnTouchListener(this::onAlbumTouch);
        mediaButton.setOnTouchListener(this::onMediaTouch);
        docButton.setOnTouchListener(this::onDocTouch);
        sharedSpaceButton.setOnTouchListener(this::onSharedTouch);
    }

    //点击中央ok按钮
    private void onCenterClick(View view) {
        JCLog.i(TAG, "点击中央ok按钮");
        //机顶盒确定键值：23
        JcrcManager.getInstance().remoteControlForJcrc(activity, 23, 0, "main_control");
    }

    //点击向上按钮
    private void onUpClick(View view) {
        JCLog.i(TAG, "点击向上按钮");
        //机顶盒向上键值：19
        JcrcManager.getInstance().remoteControlForJcrc(activity, 19, 0, "main_control");
    }


    //点击应用按钮,
    private boolean onAppTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击应用按钮");
        sendKeyEvent(appButton, event, 90002);
        return true;
    }

    //点击设置按钮,
    private boolean onSettingTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击设置按钮");
        // Settings and menu send the platform KeyEvent constants, while the home, TV, app, album,
        // media, document and shared buttons send the numeric codes written in their handlers.
        sendKeyEvent(settingButton, event, KeyEvent.KEYCODE_SETTINGS);
        return true;
    }

    //点击菜单按钮,
    private boolean onMenuTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击菜单按钮");
        sendKeyEvent(menuButton, event, KeyEvent.KEYCODE_MENU);
        return true;
    }

    //点击相册按钮,
    private boolean onAlbumTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击相册按钮");
        sendKeyEvent(albumButton, event, 90004);
        return true;
    }

    //点击媒体按钮,
    private boolean onMediaTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击媒体按钮");
        sendKeyEvent(mediaButton, event, 90005);
        return true;
    }

    //点击文档按钮,
    private boolean onDocTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击文档按钮");
        sendKeyEvent(docButton, event, 90006);
        return true;
    }

    //点击共享按钮,
    private boolean onSharedTouch(View v, MotionEvent event) {
        JCLog.i(TAG, "点击共享按钮");
        sendKeyEvent(sharedSpaceButton, event, 90007);
        return true;
    }


    //点击向下按钮
    private void onDownClick(View view) {
        JCLog.i(TAG, "点击向下按钮");
        //机顶盒向下键值：20
        JcrcManager.getInstance().remoteControlForJcrc(activity, 20, 0, "main_control");
    }

    /**
     * 该页面适配的是默认的设计宽度为dp
     */
    @Override
    public float getSizeInDp() {
        // AutoSize reads this as the design width in dp because isBaseOnWidth returns true; a
        // ratio of 0.75 gives 600, and 0.7 gives 360 because the test is strictly greater.
        float widthRadio = ((JcrcActivity) activity).getWidthHeightRadio();
        JCLog.d(TAG, "getSizeInDp=" + widthRadio);
        if (widthRadio > 0.7) {
            return 600;
        } else {
            return 360;
        }
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Read here so that onCreateView, onViewCreated and getSizeInDp, which run after attach,
        // can cast it.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JCLog.d(TAG, "onCreateView");
        // Tells AutoSize that fragments adapt individually, so this fragment's CustomAdapt values
        // take effect.
        AutoSizeConfig.getInstance().setCustomFragment(true);
        View root = null;

        //折叠屏处理
        float widthRadio = ((JcrcActivity) activity).getWidthHeightRadio();
        // The layout choice has to match the sizes set in onViewCreated and getSizeInDp, which
        // repeat this same ratio test.
        if (widthRadio > 0.7) {
            JCLog.d(TAG, "setContent width");
            root = inflater.inflate(R.layout.fragment_remote_control_fold, container, false);
        } else {
            JCLog.d(TAG, "setContent normal");
            root = inflater.inflate(R.layout.fragment_remote_control, container, false);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //折叠屏处理
        remoteControllerPanel = view.findViewById(R.id.controller_panel_view);
        float widthRadio = ((JcrcActivity) activity).getWidthHeightRadio();
        if (widthRadio > 0.7) {
            JCLog.d(TAG, "onViewCreated width");
            // Wide screens get a 155 dp center inside a 363 dp panel; normal screens get 105 dp
            // inside 250 dp.
            remoteControllerPanel.setCenterSize(UnitUtil.dpToPx(155.0F));
            remoteControllerPanel.setPanelSize(UnitUtil.dpToPx(363.0F));
        } else {
            JCLog.d(TAG, "onViewCreated normal");
            remoteControllerPanel.setCenterSize(UnitUtil.dpToPx(105.0F));
            remoteControllerPanel.setPanelSize(UnitUtil.dpToPx(250.0F));
        }


        backButton = view.findViewById(R.id.iv_back);
        homeButton = view.findViewById(R.id.iv_home);
        tvButton = view.findViewById(R.id.iv_tv);
        appButton = view.findViewById(R.id.iv_app);
        settingButton = view.findViewById(R.id.iv_setting);
        menuButton = view.findViewById(R.id.iv_menu);
        volumeView = view.findViewById(R.id.volume_view);

        albumButton = view.findViewById(R.id.iv_album);
        mediaButton = view.findViewById(R.id.iv_media);
        docButton = view.findViewById(R.id.iv_doc);
        sharedSpaceButton = view.findViewById(R.id.iv_space_shared);

        // Must run after every findViewById above, since it attaches listeners to each of these
        // fields.
        initListeners();
    }

    @Override
    public boolean isBaseOnWidth() {
        // Makes AutoSize scale by screen width against the value from getSizeInDp.
        return true;
    }

    /**
     * The BaseFragment back hook takes no action for this screen.
     */
    @Override
    public void onBack() {
    }
}
