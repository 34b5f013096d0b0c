/*
 * Settings screen that shows and clears the loader cache, switches mobile-network use and
 * automatic backup for the connected box, opens the about page and logs out. init wires every
 * control once the layout is set. The auto-backup switch writes autoSync into the box sync config
 * through JCBoxManager and posts an AUTO_BACKUP_ENABLE_CHANGE event: turning it on first asks for
 * storage permission, and turning it off first asks for confirmation in BackupPopup. The cache
 * size is computed and cleared on an io thread, with results applied on the main thread. An event
 * receiver keeps the cellular switch in step with ENABLE_MOBILE_NET events and is unregistered in
 * onDestroy.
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
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.ActivityStack;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.WindowDimUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.SwitchButton;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

public class UserSettingActivity extends BaseActivity {

    private BaseActivity activity = this;

    private View mask;

    private final String TAG = "UserSettingActivity";

    /**
     * Sync config of the current box as read in init; it is replaced when auto backup is turned on
     * and handed to BackupPopup when the popup is first built.
     */
    private UserBoxSyncConfigEntity syncConfig = null;
    private boolean autoSync = false;

    private SwitchButton cellularSwitch;
    private SwitchButton autoBackupSwitch;

    /**
     * Created the first time auto backup is switched off, then reused.
     */
    private BackupPopup backupPopup;

    @SuppressLint("CheckResult")
    private void init() {
        cellularSwitch = findViewById(R.id.switch_button_cell_phone_data);
        autoBackupSwitch = findViewById(R.id.switch_button_auto_backup);

        mask = findViewById(R.id.mask);

        RelativeLayout headlineBack = findViewById(R.id.rl_title_back);
        RelativeLayout cacheManage = findViewById(R.id.rl_cache_manage);
        TextView tvCacheManage = findViewById(R.id.tv_cache_title);
        RelativeLayout aboutUs = findViewById(R.id.rl_about_us);
        RelativeLayout logout = findViewById(R.id.rl_logout);

        boolean enableCellPhoneNet = MyApplication.getInstance().getEnableMobileNet();
        boolean enableCellular = false;

        // This state is overwritten further down by the box sync config's mobile-net flag, or by
        // false when the box has no config.
        cellularSwitch.setChecked(enableCellPhoneNet);


        // Placeholder label shown until the background size computation delivers the real text.
        tvCacheManage.setText(getResources().getString(R.string.user_setting_cache_manage) + " " + getResources().getString(R.string.user_setting_cache_manage_computing));
        //计算缓存文件
        Observable.<String>create(emitter -> {
            computeCacheSize(emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    tvCacheManage.setText(result);
                });

        // 已经登陆
        if (JCDbManager.getInstance().isLogin()) {
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }

        //监听返回按钮
        DeviceUtil.setThrottledClickListener(headlineBack, this::onBackClicked);


        //监听移动网络切换按钮
        RxView.clicks(cellularSwitch).subscribe(this::onCellularToggled);

        //缓存管理点击响应
        DeviceUtil.setThrottledClickListener(cacheManage, (view) -> onCacheManageClicked(tvCacheManage, view));

        //关于我们页面跳转响应
        DeviceUtil.setThrottledClickListener(aboutUs, this::onAboutClicked);

        // The box code is read once here and captured by the auto-backup handler for the life of
        // the screen.
        final String currBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        final UserBoxSyncConfigEntity configEntity = JCBoxManager.getInstance().findSyncConfig(currBoxCode);
        this.syncConfig = configEntity;

        if (configEntity != null) {
            autoSync = configEntity.isAutoSync();
            enableCellular = configEntity.isEnableMobileNet();
        }

        autoBackupSwitch.setChecked(autoSync);
        cellularSwitch.setChecked(enableCellular);

        //监听自动备份切换按钮
        RxView.clicks(autoBackupSwitch).subscribe((unit) -> onAutoBackupToggled(currBoxCode, unit));

        //退出登录响应
        DeviceUtil.setThrottledClickListener(logout, this::onLogoutClicked);
    }

    private void computeCacheSize(ObservableEmitter<String> emitter) throws Exception {
        long cacheInBytes = JCLoadManager.getInstance().getCacheSize();
        String sizeText = getResources().getString(R.string.user_setting_cache_manage) + " " + UnitUtil.formatFileSize(cacheInBytes);
        // Emits one label, the cache title followed by the size text from UnitUtil.formatFileSize,
        // then completes.
        emitter.onNext(sizeText);
        emitter.onComplete();
    }

    private void onAutoBackupToggled(String currBoxCode, Unit unit) throws Exception {
        // 未绑定盒子的用户
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            autoBackupSwitch.setChecked(false);
            PageRouter.openAddBox(activity);
            return;
        }

        boolean checked = autoBackupSwitch.isChecked();
        JCLog.i(TAG, "自动备份按钮被点击，切换为：" + checked);
        // Turning on goes through the storage permission check; turning off needs confirmation in
        // the popup, and the config is written only when the user confirms.
        if (checked) {
            checkStoragePermission((granted) -> {
                onAutoBackupChanged(currBoxCode, granted);
            });
        } else {
            // Without a window token the activity window is not attached and showing a PopupWindow
            // would throw, so the tap is ignored.
            if (getWindow().getDecorView().getWindowToken() == null) {
                return;
            }
            // Built once and reused; its confirm reads the stored config again.
            if (this.backupPopup == null) {
                this.backupPopup = new BackupPopup(activity, currBoxCode, syncConfig);
            }
            this.backupPopup.show(getWindow().getDecorView());
        }
    }

    @SuppressLint("CheckResult")
    private void onAutoBackupChanged(String currBoxCode, Boolean granted) {
        if (granted) {
            // Re-read so the write starts from the config currently saved for the box; a fresh
            // entity is used when the box has none.
            syncConfig = JCBoxManager.getInstance().findSyncConfig(currBoxCode);
            if (syncConfig == null)
                syncConfig = new UserBoxSyncConfigEntity();
            // 更新同步配置
            syncConfig.setAutoSync(true);
            JCBoxManager.getInstance().updateSyncConfig(currBoxCode, syncConfig);
            JCLog.i(TAG, "AUTOBACKUP: checkedChanges configEntity=" + syncConfig);
            JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.AUTO_BACKUP_ENABLE_CHANGE);
            event.setData(true);
            // Other listeners learn that auto backup is now on.
            JCEventManager.post(event);
        } else {
            // Permission refused: the switch goes back off and nothing is saved.
            autoBackupSwitch.setChecked(false);
        }
    }

    /**
     * Confirmation popup for switching automatic backup off. Confirm saves autoSync false and
     * posts the change, cancel puts the switch back on, and both close the popup together with the
     * dimming mask.
     */
    class BackupPopup {
        private PopupWindow popup;
        private Activity context;

        private String boxCode;
        private UserBoxSyncConfigEntity config;

        BackupPopup(Activity context, String boxCode, UserBoxSyncConfigEntity config) {
            this.context = context;
            this.boxCode = boxCode;
            this.config = config;
            initViews();
        }

        private void initViews() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_user_backup_pop,null);
            TextView tvConfirm = contentView.findViewById(R.id.tv_button_confirm);
            TextView tvCancel = contentView.findViewById(R.id.tv_button_cancel);

            // 95% of the screen width, with a height of 57% of that: a 1080 px wide screen gives
            // 1026 by 584.
            int width = (int) (DeviceUtil2.getScreenWidth() * 0.95);
            int height = width * 57 / 100;

            popup = new PopupWindow(contentView, width, height);
            // Not focusable and not closed by outside touches, so the popup is closed from its two
            // buttons.
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);
            popup.setClippingEnabled(false);
            popup.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(tvConfirm, this::onConfirmClicked);
            DeviceUtil.setThrottledClickListener(tvCancel, this::onCancelClicked);
        }

        @SuppressLint("CheckResult")
        private void onConfirmClicked(Object o) throws Exception {
            this.config = JCBoxManager.getInstance().findSyncConfig(this.boxCode);
            if (this.config == null)
                this.config = new UserBoxSyncConfigEntity();
            // 更新同步配置
            this.config.setAutoSync(false);
            JCBoxManager.getInstance().updateSyncConfig(this.boxCode, this.config);
            JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.AUTO_BACKUP_ENABLE_CHANGE);
            event.setData(false);
            JCEventManager.post(event);
            dismiss();
        }


        private void onCancelClicked(Object o) throws Exception {
            // The tap already left the switch showing off; cancel restores it to on.
            autoBackupSwitch.setChecked(true);
            dismiss();
        }

        public void dismiss() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            // Runs even when the popup is not showing, so dismiss always hides the mask and
            // restores the headline status bar colour.
            mask.setVisibility(View.GONE);
            WindowDimUtil.setStatusBarColor(context, MyApplication.getInstance().getResources().getColor(R.color.headlineBackgroundColor));
        }

        public boolean isShowing() {
            return popup.isShowing();
        }

        public void show(View parent) {
            this.showAt(parent, 0);
        }

        public void showAt(View parent, int verticalOffset) {
            // Acts as a toggle: a call while the popup is showing dismisses the window instead of
            // showing it.
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                int height = NavigationBarUtil.getNavigationBarHeight(this.context);

                // Anchored to the bottom and raised by the offset plus 50 px plus the navigation
                // bar height: a 126 px bar with an offset of 0 places it 176 px up.
                popup.showAtLocation(parent, Gravity.BOTTOM, 0, verticalOffset + 50 + height);

                // The mask is shown and the status bar darkened while the popup is open.
                mask.setVisibility(View.VISIBLE);
                WindowDimUtil.setStatusBarColor(context, MyApplication.getInstance().getResources().getColor(R.color.colorTransBlack));
            }
        }
    }

    private void onLogoutClicked(Object o) throws Exception {
        JCLog.i(TAG, "退出登录被点击");
        //退出登录
        MyApplication.getInstance().onLogout();
        //销毁所有打开的页面
        ActivityStack.getInstance().removeActivity(activity);
        ActivityStack.getInstance().finishAll();
        PageRouter.openLoginPage(this);
        finish();
    }

    private void onBackClicked(Object o) throws Exception {
        finish();
    }

    /**
     * Saved through MyApplication into the current box's sync config, where the switch is read.
     */
    private void onCellularToggled(Unit unit) throws Exception {
        // 未绑定盒子的用户
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            cellularSwitch.setChecked(false);
            PageRouter.openAddBox(activity);
            return;
        }

        //移动网络切换
        boolean checked = cellularSwitch.isChecked();
        JCLog.i(TAG, "下载设置切换为：" + (checked ? "允许" : "禁止"));
        MyApplication.getInstance().saveEnableMobileNet(checked);
    }

    private void onCacheManageClicked(TextView tvCacheManage, Object o) throws Exception {
        JCLog.i(TAG, "缓存管理被点击");
        CommonDialog dialog = new CommonDialog(activity);
        // The left button only closes the dialog; the right one clears the cache.
        dialog.setOnLeftClickListener((view) -> {
            dialog.dismiss();
        });
        dialog.setOnRightClickListener((view) -> {
            onClearCacheConfirmed(dialog, tvCacheManage, view);
        });

        dialog.setTitle(getString(R.string.user_setting_cache_dialog_title));
        dialog.setContentText(getString(R.string.user_setting_cache_dialog_hint));
        dialog.setRightButtonText(getString(R.string.confirm));
        dialog.setRightButtonTextColor(this.getResources().getColor(R.color.colorRed));
        dialog.show();
    }

    private void onAboutClicked(Object o) throws Exception {
        JCLog.i(TAG, "关于我们被点击");
        PageRouter.openAboutUs(activity);
    }

    @SuppressLint("CheckResult")
    private void onClearCacheConfirmed(CommonDialog dialog, TextView tvCacheManage, View view) {
        dialog.dismiss();

        Observable.<Boolean>create(emitter -> {
            // Clearing runs on an io thread and the result arrives on the main thread; a false
            // result leaves the label untouched.
            boolean success = JCLoadManager.getInstance().clearCache();
            emitter.onNext(success);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((success) -> {
                    if (success) {
                        onCacheCleared(tvCacheManage, success);
                    }
                });
    }

    private void onCacheCleared(TextView tvCacheManage, Object o) throws Exception {
        JCToast.show(MyApplication.getInstance().getResources().getString(R.string.user_setting_cache_clear_success));
        // The label goes back to the bare title with no size shown.
        tvCacheManage.setText(getResources().getString(R.string.user_setting_cache_manage));
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_setting);
        // init must follow setContentView, since its findViewById calls need the inflated layout.
        init();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed, so the popup window does not outlive it.
        if (backupPopup != null) {
            backupPopup.dismiss();
        }
        super.onDestroy();
        JCLog.i(TAG, "onDestroy");
        JCEventManager.unRegister(eventReceiver);
    }

    private JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case ENABLE_MOBILE_NET:
                    boolean enable = (boolean) event.getData();
                    UserBoxSyncConfigEntity configEntity =
                            JCBoxManager.getInstance().findCurrSyncConfig();
                    // The current box's sync config takes precedence; the event's own value is
                    // used only when there is no config.
                    boolean enabled = null != configEntity ? configEntity.isEnableMobileNet() : enable;
                    cellularSwitch.setChecked(enabled);
                    break;
            }
        }
    };
}
