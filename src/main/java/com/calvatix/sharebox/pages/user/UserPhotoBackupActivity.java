/*
 * Settings screen for photo backup to the currently connected box. init loads that box's sync
 * config into two switches: auto-backup and mobile data. Turning auto-backup on saves the config
 * and posts AUTO_BACKUP_ENABLE_CHANGE with true. Turning it off opens BackupPopup over a dimming
 * mask: confirming saves autoSync false and posts false, while cancelling or tapping the mask sets
 * the switch back on. The mobile-data switch is saved through MyApplication and is kept in step by
 * an event receiver, which is registered in init and unregistered in onDestroy.
 */
package com.calvatix.sharebox.pages.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.StatusBarUtils;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.AppEnvironment;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.widgets.SwitchButton;

import kotlin.Unit;

/**
 * 照片备份页面
 */
@Deprecated
public class UserPhotoBackupActivity extends BaseActivity {
    private static final String TAG = "UserPhotoBackupActivity";

    private SwitchButton autoBackupSwitch;
    private SwitchButton mobileNetSwitch;
    private View maskView;

    private BackupPopup backupPopup;


    /**
     * Kept so the click handlers and BackupPopup can reach this activity.
     */
    private BaseActivity activity = this;


    @SuppressLint("CheckResult")
    private void init() {
        RelativeLayout rlTitleLayout = findViewById(R.id.rl_title_back);

        TextView tvSpeedCheck = findViewById(R.id.tv_speed_check);
        autoBackupSwitch = findViewById(R.id.switch_button_auto_backup);
        mobileNetSwitch = findViewById(R.id.switch_button_cell_phone_data);
        TextView tvBoxName = findViewById(R.id.tv_box_name);
        maskView = findViewById(R.id.mask);

        final String currBoxCode;
        // With no connected box, currBoxCode is null and is still passed to findSyncConfig and
        // updateSyncConfig.
        final UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        if (box == null) {
            currBoxCode = null;
        } else {
            currBoxCode = box.getCode();
        }

        syncConfig = JCBoxManager.getInstance().findSyncConfig(currBoxCode);

        if (box != null) {
            tvBoxName.setText(box.getDisplay());
        } else {
            tvBoxName.setText(getResources().getString(R.string.photo_album_box_unconnect));
        }
        // Both switches start off when there is no stored config.
        boolean enableMobileNet = false;
        if (syncConfig != null) {
            autoSyncEnabled = syncConfig.isAutoSync();
            enableMobileNet = syncConfig.isEnableMobileNet();
        }
        JCLog.i(TAG, "AUTOBACKUP: configEntity=" + syncConfig + "  isAutoSync=" + autoSyncEnabled);

        autoBackupSwitch.setChecked(autoSyncEnabled);
        mobileNetSwitch.setChecked(enableMobileNet);

        // Click streams are used, not checked-change listeners. By the time a handler runs the
        // switch has already toggled, so isChecked() reads the new state.
        RxView.clicks(autoBackupSwitch).subscribe(u -> onAutoBackupCheckedChanged(currBoxCode, u));
        RxView.clicks(mobileNetSwitch).subscribe(u -> onMobileNetCheckedChanged(u));

        ViewUtils.setClickAction(tvSpeedCheck, v -> onSpeedCheckClicked(v));
        ViewUtils.setClickAction(rlTitleLayout, v -> onBackClicked(v));
        RxView.clicks(maskView).subscribe(u -> onMaskClicked(u));
        JCEventManager.register(eventReceiver);
    }

    private void onAutoBackupCheckedChanged(String currBoxCode, Unit u) throws Exception {
        // A user without a box cannot enable backup: the switch is forced off and the binding page
        // opens.
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            autoBackupSwitch.setChecked(false);
            PageNavigator.openBoxBinding(activity);
        } else {
            boolean isCheck = autoBackupSwitch.isChecked();
            JCLog.i(TAG, "自动备份按钮被点击，切换为：" + isCheck);
            if (isCheck) {
                if (syncConfig == null) {
                    // The config is created on first enable and then kept in syncConfig, so later
                    // toggles update the same object.
                    syncConfig = new UserBoxSyncConfigEntity();
                }
                syncConfig.setAutoSync(true);
                JCBoxManager.getInstance().updateSyncConfig(currBoxCode, syncConfig);
                JCLog.i(TAG, "AUTOBACKUP: checkedChanges configEntity=" + syncConfig);

                JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.AUTO_BACKUP_ENABLE_CHANGE);
                event.setData(true);
                JCEventManager.post(event);
            } else {
                // The popup can only be shown on a window that is attached, which is why the decor
                // view's token is checked. If there is no token, nothing is shown or saved, and
                // the switch stays visually off.
                if (getWindow().getDecorView().getWindowToken() != null) {
                    if (backupPopup == null) {
                        // The popup is built once and reused. It keeps the box code and the config
                        // reference it was given at that time, which may be null; in that case it
                        // creates its own config on confirm.
                        backupPopup = new BackupPopup(activity, currBoxCode, syncConfig);
                    }
                    backupPopup.show(getWindow().getDecorView());
                }
            }
        }
    }

    private UserBoxSyncConfigEntity syncConfig = null;

    private void onMobileNetCheckedChanged(Unit u) throws Exception {
        JCLog.i(TAG, "使用手机流量设置切换为：" + (mobileNetSwitch.isChecked() ? "允许" : "禁止"));
        // The mobile-data setting is saved through the application object, not written into
        // syncConfig.
        MyApplication.getInstance().saveEnableMobileNet(mobileNetSwitch.isChecked());
    }

    private void onSpeedCheckClicked(Object v) throws Exception {
        PageNavigator.openSpeedCheck(activity);
    }

    private void onBackClicked(Object v) throws Exception {
        finish();
    }

    private void onMaskClicked(Unit u) throws Exception {
        // Tapping the mask has the same effect as the popup's cancel button.
        if (backupPopup != null) backupPopup.onCancelClicked(u);
    }

    private boolean autoSyncEnabled = false;

    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent jcEvent) {
            switch (jcEvent.getType()) {
                case ENABLE_MOBILE_NET:
                    boolean data = (boolean) jcEvent.getData();
                    // The stored config's value wins over the event payload. The payload is used
                    // only when there is no current config.
                    UserBoxSyncConfigEntity configEntity = JCBoxManager.getInstance().findCurrSyncConfig();
                    boolean enableMobileNet = data;
                    if (configEntity != null) {
                        enableMobileNet = configEntity.isEnableMobileNet();
                    }

                    mobileNetSwitch.setChecked(enableMobileNet);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is torn down, so its window is not left
        // attached to a finished activity.
        if (backupPopup != null) backupPopup.dismiss();
        super.onDestroy();
        JCLog.i(TAG, "onDestroy");
        JCEventManager.unRegister(eventReceiver);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_photo_backup);
        init();
    }

    /**
     * Declared as an inner class so its handlers can reset autoBackupSwitch and call the
     * activity's showMask and hideMask.
     */
    class BackupPopup {
        private Activity context;
        private PopupWindow popupWindow;
        private String boxCode;
        private UserBoxSyncConfigEntity config;

        BackupPopup(Activity context, final String boxCode, final UserBoxSyncConfigEntity config) {
            this.context = context;
            this.boxCode = boxCode;
            this.config = config;

            initView();
        }

        private void initView() {
            View view = LayoutInflater.from(context).inflate(R.layout.view_user_backup_pop, null);

            TextView tvConfirm = view.findViewById(R.id.tv_button_confirm);
            TextView tvCancel = view.findViewById(R.id.tv_button_cancel);

            // Width is 95% of the screen, and height is 57% of that width. For example, a
            // 1080-pixel screen gives 1026 × 584.
            int w = (int) (AppEnvironment.getScreenWidth() * 0.95d);
            int h = w * 57 / 100;

            popupWindow = new PopupWindow(view, w, h);
            // The popup neither takes focus nor closes on outside touches. Outside taps land on
            // the mask view instead, which routes them to cancel.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);

            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            ViewUtils.setClickAction(tvConfirm, o -> onConfirmClicked(o));
            ViewUtils.setClickAction(tvCancel, o -> onCancelClicked(o));
        }

        private void onConfirmClicked(Object o) throws Exception {
            if (config == null) {
                config = new UserBoxSyncConfigEntity();
            }
            config.setAutoSync(false);
            JCBoxManager.getInstance().updateSyncConfig(boxCode, config);

            JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.AUTO_BACKUP_ENABLE_CHANGE);
            event.setData(false);
            JCEventManager.post(event);

            dismiss();
        }

        private void onCancelClicked(Object o) throws Exception {
            autoBackupSwitch.setChecked(true);
            dismiss();
        }

        private void showPopup(View view, int y) {
            // A second show while the popup is already visible is ignored, so the mask is not
            // shown twice.
            if (!popupWindow.isShowing()) {
                int top = StatusBarUtils.getStatusBarHeight(context);
                // The offset is measured up from the bottom edge: y plus 50 plus the status bar
                // height. With y 0 and a 63-pixel status bar, that is 113.
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, y + 50 + top);
                showMask();
            }
        }

        public void dismiss() {
            // hideMask runs even when the popup was not showing, so dismiss always clears the mask
            // and restores the status bar.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            hideMask();
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void show(View decor) {
            showPopup(decor, 0);
        }
    }

    /**
     * Tapping the mask cancels the popup as its cancel button does: the switch is set back on and
     * the config is unchanged.
     */
    private void showMask() {
        // Covers the page while the popup is open and switches the status bar to its masked style;
        // hideMask reverses both.
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }
}
