/*
 * Sends Wi‑Fi credentials to a storage box over Bluetooth LE, then waits for the box to report
 * that it is online. Setup runs in this order: Bluetooth is checked, location permission is
 * granted, the Bluetooth client starts, and the user taps bind to send the setupWlan request. Two
 * channels then race to confirm the box: a Timer polls device discovery every 5 seconds, and a
 * WebSocket subscription listens for an active event. Either channel ends in onDeviceBound, which
 * opens the home or bind page and finishes. A 60‑second RxJava countdown writes countdownSeconds,
 * the polling thread reads it, and a failure is reported when it reaches zero; btleDevice is
 * shared by all of these paths.
 */
package com.calvatix.sharebox.pages.box.add;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDeviceManager;
import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.btnetwork.JcBluetoothClient;
import com.calvatix.sharebox.btnetwork.JcBtleDevice;
import com.calvatix.sharebox.util.AppUtil;
import com.calvatix.sharebox.util.ClickUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.entity.WifiBean;
import com.calvatix.sharebox.entity.udpbean.UDPEntity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.permission.AppUtils;
import com.calvatix.sharebox.permission.PermissionNames;
import com.calvatix.sharebox.views.CommonDialog;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Registered as a listener on the shared Bluetooth client in openBluetooth, and removed in
 * onDestroy only when the adapter is still enabled.
 */
public class BoxSettingNetActivity extends BaseActivity implements JcBluetoothClient.ConnectionListener {
    private final static String TAG = "BoxSettingNetActivity";
    /**
     * Self reference used wherever a Context or Activity is passed, including from inside
     * anonymous callbacks.
     */
    private BoxSettingNetActivity selfActivity = this;
    private ConstraintLayout rootLayout;
    private CommonDialog bluetoothDialog;
    private CommonDialog wifiDialog;
    private BluetoothAdapter bluetoothAdapter; // 蓝牙配置
    private ConstraintLayout searchLayout;
    private AppCompatImageView searchImage;
    private AppCompatTextView deviceNameView;
    private AppCompatTextView wifiNameView;
    private AppCompatEditText wifiPasswordEdit;
    private AppCompatTextView bindAdminView;
    private AppCompatTextView timerView;
    private Group timerGroup;
    private Group failGroup;
    private Animation searchAnimation;

    /**
     * Registered in setContent for adapter state changes and unregistered in onDestroy.
     */
    private BlueToothValueReceiver bluetoothReceiver;
    /**
     * Holds the most recent polling timer, created each time a setupWlan response arrives; it is
     * cancelled by showSetupResult and onDestroy.
     */
    private Timer timer;
    /**
     * Kept so that a new countdown disposes the running one first, which leaves at most one
     * countdown emitting at a time.
     */
    private io.reactivex.disposables.Disposable countdownDisposable;
    private WifiManager wifiManager = null;
    private WifiBean wifiBean;
    /**
     * Written on the main thread by the Wi‑Fi countdown (action 2) and read on the Timer thread to
     * tell whether the 60‑second window has run out; startCountdown sets it to 60 before any
     * polling starts.
     */
    private Long countdownSeconds = 0L;
    /**
     * Comes from the intent, or is adopted when a matching device reports ready; set to null on a
     * matching disconnect and after routing away, so later events cannot route twice.
     */
    private JcBtleDevice btleDevice;
    /**
     * Built only in box‑code mode; its serial number is what a ready Bluetooth device is matched
     * against while btleDevice is null.
     */
    UserBoxEntity boxEntity;
    /**
     * Passed to showSetupResult; only equality with successCode matters there, so any other value
     * is treated as failure.
     */
    private int successCode = 1;
    private int failCode = 2;
    /**
     * True when no device came with the intent; openBluetooth then shows the spinning search
     * layout with its own countdown.
     */
    boolean boxCodeMode = false;
    /**
     * Discovery polling can match several times before the page closes, so this flag keeps the
     * success toast to a single showing.
     */
    private boolean firstSuccess = true;
    JCNetBroadcastReceiver netReceiver;
    //websocket订阅房间在线
    private WebSocketListener wsListener = new SubscribeWsListener();
    /**
     * The live subscription socket; subscribeBoxOnline replaces it and unsubscribeBoxOnline closes
     * it.
     */
    private WebSocket webSocket = null;

    /**
     * Entry point of the Bluetooth chain. If the adapter is on, it goes straight to the permission
     * request; otherwise it asks the user through a dialog. It is called from setContent and again
     * from onBluetoothError.
     */
    @SuppressLint("CheckResult")
    private void checkBluetooth() {
        if (bluetoothAdapter.isEnabled()) {
            requestPermissions();
        } else {
            checkAndRunOnMainThread(this::showDisposeDialog);
        }
    }

    @SuppressLint("CheckResult")
    private void onConnectResult(int state) {
        checkAndRunOnMainThread(() -> showSetupResult(state));
    }

    @SuppressLint("CheckResult")
    private void showConnectState(boolean state) {
        checkAndRunOnMainThread(() -> showBindResult(state));
    }

    /**
     * Asks the device to discover its admin state. Only onDiscovered acts; ready, timeout and
     * error are ignored, so a failed poll is simply retried on the next Timer tick.
     */
    private void startDiscovery(JcBtleDevice btleDevice) {
        if (btleDevice == null) {
            return;
        }
        btleDevice.discoverAdmin(new JcBtleDevice.DiscoverListener() {
            @Override
            public void onReady(JcBtleDevice btleDevice) {

            }

            @Override
            public void onDiscovered(UDPEntity udpEntity) {
                // A result with no entity or no address list is dropped and logged.
                if (udpEntity == null || udpEntity.getAddress() == null) {
                    JCLog.i(TAG, "discoverResult address为null");
                    return;
                }
                List<String> address = udpEntity.getAddress();
                // Only the first address is checked; an empty first entry discards the result.
                if (TextUtils.isEmpty(address.get(0))) {
                    JCLog.i(TAG, "discoverResult address为null");
                    return;
                }
                JCLog.i(TAG, "discoverResult address" + udpEntity.getAddress().get(0));
                boolean needSet = false;//加个判断防止他不为空的时候是null.equals(null)=true
                // A result counts only when its box code is non-empty and equals the stored
                // device's code. For example, an empty code, or a code belonging to another box,
                // leaves needSet false and only logs a mismatch.
                if (!TextUtils.isEmpty(udpEntity.getBoxCode())) {
                    if (BoxSettingNetActivity.this.btleDevice != null && Objects.equals(udpEntity.getBoxCode(), BoxSettingNetActivity.this.btleDevice.getBoxCode())) {
                        needSet = true;
                    }
                }
                if (needSet) {
                    if (firstSuccess) {
                        JCToast.show("网络配置成功", UnitUtil.dpToPx(50.0F));
                        firstSuccess = false;
                    }
                    // hasAdmin is true only for the exact string "1"; null or any other value
                    // sends the user to the bind page instead of home.
                    boolean hasAdmin = "1".equals(udpEntity.getHasAdmin());
                    onDeviceBound(hasAdmin);
                } else {
                    JCLog.i(TAG, "discoverResult 没有匹配上");
                }
            }

            @Override
            public void onTimeout(JcBtleDevice btleDevice) {
            }

            @Override
            public void onError(JcBtleDevice btleDevice, int errCode, String error) {
            }
        });
    }

    /**
     * Validates in a fixed order before sending anything: Wi‑Fi is on and connected, an SSID is
     * shown, a password is present when the bean is marked as protected, and a Bluetooth device is
     * known. Each failure shows a prompt and returns without starting the countdown.
     */
    private void startWifiSetup() {
        // If Wi‑Fi is off or disconnected, updateWifiState shows the Wi‑Fi dialog and clears the
        // shown name.
        if (!wifiManager.isWifiEnabled() || !AppUtil.isWifiConnected(selfActivity)) {// 判断wifi是否打开
            updateWifiState();
            return;
        }
        String wifiName = wifiNameView.getText().toString();
        String password = wifiPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(wifiName)) {
            JCToast.show("请开启wifi，并连接到wifi网络");
            return;
        }
        // 收集的wifi带有加密的，但是密码未填
        if (wifiBean != null) {
            // A missing password blocks setup only when the stored bean has the same SSID as the
            // shown name and its hasWifiPw flag is set.
            if (wifiBean.ssid.equals(wifiName) && wifiBean.hasWifiPw && TextUtils.isEmpty(password)) {
                JCToast.show("请输入wifi密码");
                return;
            }
        }
        if (btleDevice == null) {
            JCToast.show("暂未连接蓝牙设备");
            return;
        }
        // Runs first so that the button is disabled, the timer is shown and countdownSeconds is
        // set to 60 before the polling Timer can read it.
        startCountdown(2);//转圈先执行
        Map<String, String> map = new HashMap<>();
        map.put("ssid", wifiName);
        map.put("password", password);
        //wifi配置后订阅盒子是否在线
        subscribeBoxOnline(btleDevice.boxCode);
        JCAnalysis.getInstance().onStartSubscribeBoxEvent(System.currentTimeMillis());
        // Sends the SSID and password with a 20000 ms timeout. Only onResponse moves the flow
        // forward; timeout and error only log, which leaves the countdown running to report
        // failure when it reaches zero.
        JcBluetoothClient.getInstance().sendRequestAsync(btleDevice, "jcnas://android/v1/admin/setupWlan", map, 20000L, new JcBluetoothClient.RequestCallback() {
            @Override
            public void onResponse(String responseText) {
                JCLog.i(TAG, "EVENT.BTLE.REQ. Response via btle.");
                // Polls right away and then every 5 s. While countdownSeconds is above zero each
                // tick runs discovery; once it is zero, one last discovery runs and failure is
                // reported. For example, a response at 45 s left gives polls at about 45, 40, …
                // and 0 s. The failure path reaches showSetupResult, which cancels this timer.
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        JCLog.i(TAG, "启动timer. 请求配网是否成功.");
                        if (countdownSeconds > 0) {
                            JCLog.i(TAG, "timer. 请求结果开始.");
                            startDiscovery(btleDevice);
                        } else {
                            JCLog.i(TAG, "timer. 倒计时为0，请求一次结果");
                            startDiscovery(btleDevice);
                            onConnectResult(failCode);  //搜索结果失败
                        }
                    }
                };
                timer.schedule(task, 0L, 5 * 1000L);//立即执行， 5秒执行一次

            }

            @Override
            public void onTimeout() {
                JCLog.w(TAG, String.format("EVENT.BTLE.REQ. Timeout."));

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                JCLog.w(TAG, String.format("EVENT.BTLE.REQ. Error: %s, %s", errorCode, errorMessage));

            }

            @Override
            public void onComplete() {
                JCLog.w(TAG, String.format("EVENT.BTLE.REQ. Finish."));
            }
        });
    }


    /**
     * Turns Wi‑Fi on only when it is off; a null manager makes this a no‑op.
     */
    private void enableWifi() {
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /***
     * 注册监听网络广播
     */
    @SuppressLint("CheckResult")
    private void registerNetReceiver() {
        // Listens for connectivity broadcasts and hands each NetworkInfo to onNetworkChanged; the
        // receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.netReceiver = new JCNetBroadcastReceiver(this::onNetworkChanged);
        registerReceiver(this.netReceiver, intentFilter);
    }

    /**
     * 获取蓝牙授权
     */
    private void requestPermissions() {
        // Opens Bluetooth at once if the location group is already granted. Otherwise it requests
        // that group; a denial shows a toast and finishes the activity. It is reached from
        // checkBluetooth, from the dialog's confirm button and from the STATE_ON broadcast.
        if (XXPermissions.isGranted(activity, PermissionNames.PermissionGroups.LOCATION_PERMISSIONS)) {
            openBluetooth();
        } else {
            OnPermissionCallback callback = new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    openBluetooth();
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    JCToast.show(MyApplication.getInstance().getString(R.string.permission_location_denied));
                    finish();
                }
            };
            XXPermissions.with(activity).permission(PermissionNames.PermissionGroups.LOCATION_PERMISSIONS).request(callback);
        }
    }

    @Override
    protected void onDestroy() {
        // The client is stopped and its listener removed only while the adapter is enabled; after
        // that come the timer, both receivers and the WebSocket, with super.onDestroy last.
        if (bluetoothAdapter.isEnabled()) {
            JcBluetoothClient.getInstance().stop();
            JcBluetoothClient.getInstance().removeListener(this);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (netReceiver != null) {
            this.unregisterReceiver(this.netReceiver);
        }
        if (bluetoothReceiver != null) {
            this.unregisterReceiver(bluetoothReceiver);
        }
        // 取消订阅
        unsubscribeBoxOnline();
        super.onDestroy();
    }

    /**
     * Binds the views, resolves the device or box‑code mode from the intent, and then starts the
     * Bluetooth and Wi‑Fi checks.
     */
    @Override
    protected void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_setting_net);
        searchLayout = findViewById(R.id.cl_search);
        searchImage = findViewById(R.id.aiv_search);
        deviceNameView = findViewById(R.id.atv_name);
        wifiNameView = findViewById(R.id.atv_wifi_name);
        wifiPasswordEdit = findViewById(R.id.aet_wifi_password);
        bindAdminView = findViewById(R.id.atv_bind_admin);
        timerView = findViewById(R.id.atv_timer);
        rootLayout = findViewById(R.id.cl_root);
        timerGroup = findViewById(R.id.group_timer);
        failGroup = findViewById(R.id.group_fail);
        searchAnimation = AnimationUtils.loadAnimation(this, R.anim.repeat);
        Intent value = getIntent();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  // 默认适配器
        // 注册广播
        bluetoothReceiver = new BlueToothValueReceiver();
        IntentFilter filterStart = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filterStart);
        // A missing device extra switches to box‑code mode, and the entity is built from the
        // string extras, with each null replaced by an empty string.
        btleDevice = value.getParcelableExtra("JcBtleDevice");
        if (btleDevice != null) {
            deviceNameView.setText(TextUtils.isEmpty(btleDevice.boxName) ? "" : btleDevice.boxName);
        } else {
            boxCodeMode = true;
            searchLayout.setVisibility(View.VISIBLE);
            String boxCode = value.getStringExtra("boxCode");
            String boxSn = value.getStringExtra("boxSn");
            String boxName = value.getStringExtra("boxName");
            UserBoxEntity userBoxEntity = new UserBoxEntity();
            userBoxEntity.setCode(boxCode == null ? "" : boxCode);
            userBoxEntity.setSn(boxSn == null ? "" : boxSn);
            userBoxEntity.setBoxName(boxName == null ? "" : boxName);
            boxEntity = userBoxEntity;
            deviceNameView.setText(TextUtils.isEmpty(boxName) ? "" : boxName);
        }
        checkBluetooth();
        registerNetReceiver();
        // The manager has to be assigned before updateWifiState, which reads it straight away.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        updateWifiState();
        // Click handlers go through a throttle, so repeated fast taps do not start several setups.
        ClickUtil.throttleClick(bindAdminView, this::onBindAdminClick);
        ClickUtil.throttleClick((RelativeLayout) findViewById(R.id.rl_title_back), this::onBackClick);
        ClickUtil.throttleClick(rootLayout, this::onRootClick);
    }

    /**
     * Ends a setup attempt: it stops the polling timer, re‑enables the bind button and hides the
     * timer. The failure group is shown for any code other than successCode.
     */
    private void showSetupResult(final int successRult) {
        if (timer != null) {
            timer.cancel();
        }
        bindAdminView.setEnabled(true);
        timerGroup.setVisibility(View.INVISIBLE);  // 可关闭wifi检测
        if (successRult == successCode) {
            failGroup.setVisibility(View.INVISIBLE);
        } else {
            failGroup.setVisibility(View.VISIBLE);
        }
        JCLog.i(TAG, "successRult" + successRult);
    }

    /**
     * Stops the search animation. Success also hides the search layout; failure leaves it visible
     * and shows a toast.
     */
    private void showBindResult(final boolean successRult) {
        searchImage.clearAnimation();
        if (successRult) {
            searchLayout.setVisibility(View.GONE);
            JCToast.show("设备连接成功");
        } else {
            JCToast.show("无法连接到该设备");
        }
    }

    /**
     * A null info is ignored. A connected, available network refreshes the shown SSID; any other
     * state only logs.
     */
    private void onNetworkChanged(NetworkInfo networkInfo) {
        if (networkInfo != null) {
            if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                JCLog.i(TAG, "网络连接：" + networkInfo.getType() + "连接");
                refreshWifiName();
            } else {
                JCLog.i(TAG, "网络连接：" + networkInfo.getType() + "断开");
            }
        }
    }

    /**
     * 蓝牙授权dialog
     */
    private void showDisposeDialog() {
        // The dialog is built once, on first use, and reused after that.
        if (bluetoothDialog == null) {
            bluetoothDialog = new CommonDialog(this);
            bluetoothDialog.setOnLeftClickListener(this::onDisposeCancel);
            bluetoothDialog.setOnRightClickListener(this::onDisposeConfirm);
            bluetoothDialog.setCancelableOnTouchOutside(false);
            bluetoothDialog.setTitle(getResources().getString(R.string.devices_dispose_network_dialog_content));
            bluetoothDialog.setRightButtonTextColor(getResources().getColor(R.color.colorRed));
            bluetoothDialog.setLeftButtonTextColor(getResources().getColor(R.color.colorGrey99));
            bluetoothDialog.setLeftButtonText(getResources().getString(R.string.cancel));
            bluetoothDialog.setRightButtonText(getResources().getString(R.string.confirm));
        }
        // The call comes in through checkAndRunOnMainThread, so the activity may already be
        // finishing or destroyed; in that case the dialog is not shown.
        if (selfActivity != null && !selfActivity.isDestroyed() && !selfActivity.isFinishing()) {
            bluetoothDialog.show();
        }
    }

    /**
     * Confirming goes back through requestPermissions, which ends in openBluetooth turning the
     * adapter on if it is off.
     */
    private void onDisposeConfirm(View view) {
        bluetoothDialog.dismiss();
        requestPermissions();
    }

    private void onDisposeCancel(View view) {
        bluetoothDialog.dismiss();
    }

    /**
     * wifi授权dialog
     */
    private void showWifiDialog() {
        // Built once, on first use, and reused for every later Wi‑Fi prompt.
        if (wifiDialog == null) {
            wifiDialog = new CommonDialog(selfActivity);
            wifiDialog.setOnLeftClickListener(this::onWifiCancel);
            wifiDialog.setOnRightClickListener(this::onWifiConfirm);
            wifiDialog.setCancelableOnTouchOutside(false);
            wifiDialog.setTitle(getResources().getString(R.string.wifi_dialog_content));
            wifiDialog.setRightButtonTextColor(getResources().getColor(R.color.colorRed));
            wifiDialog.setLeftButtonTextColor(getResources().getColor(R.color.colorGrey99));
            wifiDialog.setLeftButtonText(getResources().getString(R.string.cancel));
            wifiDialog.setRightButtonText(getResources().getString(R.string.confirm));
        }
        wifiDialog.show();
    }

    private void onWifiConfirm(View view) {
        wifiDialog.dismiss();
        // Opens the Wi‑Fi picker; when the user returns, onResume calls updateWifiState and
        // refreshes the shown network.
        PageRouter.openWifiNetworkPicker(selfActivity);
    }

    private void onWifiCancel(View view) {
        wifiDialog.dismiss();
    }

    /***
     * 绑定盒子
     */
    private void onBindAdminClick(Object object) throws Exception {
        // The bind button only starts Wi‑Fi setup; routing happens later, through discovery or the
        // WebSocket event.
        startWifiSetup();
    }

    private void onBackClick(Object object) throws Exception {
        onBackPressed();
    }

    private void onRootClick(Object object) throws Exception {
        // Tapping the page while the failure group is visible reports a success code, which hides
        // that group and cancels any polling timer.
        if (failGroup.getVisibility() == View.VISIBLE) {
            onConnectResult(successCode);
        }
    }

    /**
     * Both branches copy btleDevice into a new entity, set btleDevice to null and finish. The
     * parameter decides the branch, while the entity's own admin flag comes from the device's
     * getHasAdmin. Callers make sure btleDevice is non-null first.
     */
    private void onDeviceBound(boolean hasAdmin) {
        if (hasAdmin) {// 已经有管理员时，则直接关闭页面分支
            UserBoxEntity boxEntity = new UserBoxEntity();
            fillBoxEntity(btleDevice, boxEntity);
            JCLog.d(TAG, "TEST_CONNECT:Blt has admin connectSelectBox");
            // With an admin already present, the box is connected and the user goes home instead
            // of binding.
            JCBoxManager.getInstance().connectSelectBox(boxEntity, true, null);
            PageRouter.openHomePage(selfActivity);
            btleDevice = null;
            JCLog.i(TAG, "discoverResult 已经有管理员时，则直接关闭页面分支");
            finish();
        } else {// 没有管理员时，则跳转到绑定
            UserBoxEntity boxEntity = new UserBoxEntity();
            fillBoxEntity(btleDevice, boxEntity);
            PageRouter.openBoxBind(selfActivity, boxEntity);
            btleDevice = null;
            JCLog.i(TAG, "discoverResult 没有管理员时，无主可绑定盒子分支");
            finish();
        }
    }

    /**
     * If the adapter is off, this only calls enable and returns; the STATE_ON broadcast re‑enters
     * through requestPermissions. Once the adapter is on, box‑code mode starts the 60‑second
     * search countdown, and then the listener is added and the client started.
     */
    private void openBluetooth() {
        if (!bluetoothAdapter.isEnabled()) { // 没有打开时，则打开蓝牙
            bluetoothAdapter.enable();
        } else {
            if (boxCodeMode) {//动起来
                startCountdown(1);//转圈先执行
            }
            JCLog.d(TAG, "openBlueTooth registerCallback");
            JcBluetoothClient.getInstance().addListener(this);
            JcBluetoothClient.getInstance().start();
        }
    }

    /**
     * Checks app permissions, then shows the Wi‑Fi dialog and clears the name when Wi‑Fi is off or
     * disconnected; otherwise it refreshes the name. Called on create, on every resume, and from
     * startWifiSetup.
     */
    private void updateWifiState() {
        AppUtils.checkPermissions(activity);
        if (!wifiManager.isWifiEnabled() || !AppUtil.isWifiConnected(selfActivity)) {// 判断wifi是否打开
            showWifiDialog();
            wifiNameView.setText("");
        } else {
            refreshWifiName();
        }
    }

    /**
     * Builds a new bean from the current connection. Its SSID comes from the active NetworkInfo's
     * extra info first and falls back to WifiInfo. If that is still empty, it looks through
     * configured networks for a matching networkId, which requires fine location. The result
     * always has hasWifiPw set to false.
     */
    private void refreshWifiName() {
        if (!wifiManager.isWifiEnabled() || !AppUtil.isWifiConnected(selfActivity)) {// 判断wifi是否打开
            return;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        WifiBean wifiBean = new WifiBean();
        wifiBean.ssid = networkInfo != null && !TextUtils.isEmpty(networkInfo.getExtraInfo()) ? networkInfo.getExtraInfo() : wifiInfo.getSSID();
        if (TextUtils.isEmpty(wifiBean.ssid)) {
            // 进一步获取 Wi-Fi 名称
            if (androidx.core.content.ContextCompat.checkSelfPermission(BoxSettingNetActivity.this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                return;
            }
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configuredNetworks) {
                if (config.networkId == wifiInfo.getNetworkId()) {
                    wifiBean.ssid = config.SSID;
                    break;
                }
            }
        }
        // 打印网络名称
        if (networkInfo != null && wifiInfo != null) {
            JCLog.d(TAG, "networkInfo++======" + networkInfo + "|wifiInfo.ssid" + wifiInfo + "|wifiInfo.workID" + wifiInfo.getNetworkId());
        }
        // Strips one leading quote and one trailing quote, for example "\"Home\"" becomes "Home";
        // the platform's unknown‑SSID placeholder then becomes an empty string.
        if (!TextUtils.isEmpty(wifiBean.ssid) && wifiBean.ssid.startsWith("\"")) {
            wifiBean.ssid = wifiBean.ssid.substring(1, wifiBean.ssid.length());
        }
        if (!TextUtils.isEmpty(wifiBean.ssid) && wifiBean.ssid.endsWith("\"")) {
            wifiBean.ssid = wifiBean.ssid.substring(0, wifiBean.ssid.length() - 1);
        }
        if ("<unknown ssid>".equals(wifiBean.ssid)) {
            wifiBean.ssid = "";
        }
        wifiBean.hasWifiPw = false;
        setWifiBean(wifiBean);
    }

    /**
     * Stores the bean that startWifiSetup later checks against, and shows its SSID; a null bean is
     * stored but leaves the text unchanged.
     */
    private void setWifiBean(WifiBean wifiBean) {
        this.wifiBean = wifiBean;
        if (wifiBean != null) {
            wifiNameView.setText(wifiBean.ssid);
        }
    }

    /**
     * 成功后订阅该房间在线
     */
    private void subscribeBoxOnline(String boxCode) {
        JCLog.i(TAG, "startSubscribeBoxOnline() box : " + boxCode);
        if (wsListener == null) {
            wsListener = new SubscribeWsListener();
        }
        if (TextUtils.isEmpty(boxCode)) {
            return;
        }
        unsubscribeBoxOnline();
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(8L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .writeTimeout(5L, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(JCHost.getHostWs() + "/api/v1")
                .addHeader("User-Agent", JCNetManager.getUserAgent())
                .addHeader("x-jc-client", "jcandroid")
                .addHeader("x-jc-v", "3.4.06")
                .addHeader("x-jc-c", MyApplication.getInstance().getChannel())
                .addHeader("x-jc-did", JCDeviceManager.getInstance().getID())
                .addHeader("x-jc-t", String.valueOf(System.currentTimeMillis()))
                .addHeader("x-jc-token", JCDbManager.getInstance().getJCToken())
                .addHeader("x-jc-env", DeviceUtil2.getNetworkTypeName())
                .build();
        this.webSocket = client.newWebSocket(request, wsListener);
        // The message carries the subscribe URI, a random request number and a payload containing
        // the box code, serialised with Gson.
        Map<String, Object> subscribeMap = new HashMap<>();
        subscribeMap.put("uri", "jcws://jcclient/v1/subscribe/jcbox/active");
        subscribeMap.put("reqNo", UUID.randomUUID().toString());
        Map<String, Object> payload = new HashMap<>();
        payload.put("boxCode", boxCode);
        subscribeMap.put("payload", payload);
        Gson gson = new Gson();
        String content = gson.toJson(subscribeMap);
        JCLog.i(TAG, "send message = " + content);
        this.webSocket.send(content);
    }

    /**
     * Reacts only to ACTION_STATE_CHANGED. STATE_ON calls requestPermissions again to continue the
     * chain; the other states only log.
     */
    public class BlueToothValueReceiver extends BroadcastReceiver {
        /**
         * Fallback used when the broadcast has no state extra; it matches no case, so it falls
         * through to the unknown‑state log.
         */
        public int lastState = 1000;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, lastState);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        JCLog.d(TAG, "蓝牙已关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        JCLog.d(TAG, "蓝牙已打开");
                        requestPermissions();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        JCLog.d(TAG, "正在打开蓝牙");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        JCLog.d(TAG, "正在关闭蓝牙");
                        break;
                    default:
                        JCLog.d(TAG, "未知状态");
                }
            }
        }
    }

    /**
     * Action 2 drives the Wi‑Fi setup timer UI; any other action drives the search animation. Both
     * count down from 60 to 0 at one value per second, tied to the activity's destroy event, and
     * report failure when they reach zero.
     */
    private void startCountdown(final int action) {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        if (action == 2) {
            bindAdminView.setEnabled(false);
            failGroup.setVisibility(View.INVISIBLE);
            timerGroup.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchImage.startAnimation(searchAnimation);
        }
        // Set synchronously, so the polling Timer sees a positive value even before the first
        // emission arrives.
        countdownSeconds = 60L;//蓝牙搜索设备，超时时间60s
        // interval emits 0,1,2,…; take(61) keeps 0 through 60, and the map turns them into 60 down
        // to 0. The final value 0 arrives about 60 s after the start.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(61)  //增加1秒，取消前后秒数差1s
                .map(aLong -> (60 - aLong))
                .compose(bindUntilEvent(com.trello.rxlifecycle3.android.ActivityEvent.DESTROY))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Captured so that the next startCountdown can dispose this subscription.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // At zero, the setup timer reports failure through onConnectResult, and
                        // the search countdown reports a failed connection.
                        if (aLong == 0 && action == 2) {
                            onConnectResult(failCode);
                        } else if (aLong == 0 && action == 1) {
                            showConnectState(false);
                        }
                        // Only the setup countdown updates countdownSeconds; the search countdown
                        // leaves it at 60, so it never stops polling by itself.
                        if (action == 2) {
                            countdownSeconds = aLong;
                            timerView.setText(aLong + "s");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The codes follow the labels in the logs: 100 re‑initialises the client, and 101 and 102
     * re‑run checkBluetooth; any other code is ignored.
     */
    @Override
    public void onBluetoothError(int error) {
        if (error == 100) {
            JCLog.d(TAG, "onBluetoothError ERROR_BLUETOOTH_NOT_READY100");
            JcBluetoothClient.getInstance().init();
        } else if (error == 101) {
            JCLog.d(TAG, "onBluetoothError ERROR_BLUETOOTH_DISABLED101");
            checkBluetooth();
        } else if (error == 102) {
            JCLog.d(TAG, "onBluetoothError ERROR_WAIT_BLUETOOTH_ENABLE_TIMEOUT102");
            checkBluetooth();
        }
    }

    @Override
    public void onConnectionStatusChanged(final JcBtleDevice btleDevice, final int state) {
        // State 1 (connected) only logs. State 0 drops the stored device when its serial is empty
        // or equals the disconnected one; for example, stored "A" and disconnected "B" keeps "A".
        if (state == 1) {
            JCLog.i(TAG, "连接到： " + btleDevice);
        } else if (state == 0) {
            JCLog.i(TAG, "连接断开： " + btleDevice);
            // 移除蓝牙设备
            if (this.btleDevice == null) {
                JCLog.i(TAG, "连接断开： boxEntity ==null");
                return;
            }
            if (TextUtils.isEmpty(this.btleDevice.boxSn) || this.btleDevice.boxSn.equals(btleDevice.boxSn)) {
                this.btleDevice = null;
            }
            JCLog.d(TAG, "移除蓝牙设备");
        } else if (state == 3) {
            JCLog.i(TAG, "准备好： " + btleDevice);
            // A ready device is adopted only when both serials exist and are equal (in box-code
            // mode the scanned serial). The incoming instance then replaces the stored one.
            String boxSn = this.btleDevice != null ? this.btleDevice.boxSn : boxEntity != null ? boxEntity.getSn() : null;
            if (btleDevice != null && !TextUtils.isEmpty(boxSn) && boxSn.equals(btleDevice.boxSn)) {
                // Hides the search layout with a success toast, then keeps the incoming instance
                // for setup and discovery.
                showConnectState(true);
                this.btleDevice = btleDevice;
            } else {
                JCLog.i(TAG, "没有匹配上： " + btleDevice);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateWifiState();
    }

    /***
     * 获取到盒子在线后匹配上则自动登录
     * @param boxCode
     */
    private void onBoxOnline(String boxCode) {
        if (!TextUtils.isEmpty(boxCode) && this.btleDevice != null && boxCode.equals(btleDevice.boxCode)) {
            enableWifi();
            // Right after enableWifi the radio may still report off, in which case the user is
            // asked to turn on WLAN and nothing is routed.
            if (wifiManager.isWifiEnabled()) {
                onDeviceBound(false);
                JCLog.i(TAG, "successNetNext finish");
            } else {
                JCToast.show("请打开WLAN在局域网下搜索");
            }
        }
    }

    /**
     * 一次性取消订阅
     */
    private void unsubscribeBoxOnline() {
        // Closes with 1000, the WebSocket normal‑closure code; without a socket it only logs.
        JCLog.i(TAG, "unSubscribeBoxOnline() ");
        if (this.webSocket != null) {
            this.webSocket.close(1000, "ack");
        }
    }

    /**
     * Only onMessage acts; open, closing, closed and failure are logged and nothing more.
     */
    private class SubscribeWsListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            JCLog.i(TAG, "SubscribeWsListener -> onOpen()  " + (response != null ? response.toString() : " is null"));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            JCLog.i(TAG, "SubscribeWsListener -> onMessage()  " + text);
            try {
                JSONObject json = new JSONObject(text);
                int code = json.optInt("code", -1);
                String uri = json.optString("uri", "");
                // Only a message with code 2000 and the box‑active event URI (compared ignoring
                // case) is handled; anything else, or invalid JSON that is caught below, is
                // ignored.
                if (code == 2000 && uri.equalsIgnoreCase("jcclient://jcws/v1/event/jcbox/active")) {
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj != null) {
                        String boxCode = dataObj.optString("boxCode", "");
                        onBoxActive(boxCode);
                        // The active time is used only in the log line; a missing value defaults
                        // to 0.
                        long activeTime = dataObj.optLong("activeTime", 0L);
                        JCLog.i(TAG, "onReceiver box active: " + boxCode + ":[active : " + DateUtil.formatSecond(activeTime) + "]");
                        JCAnalysis.getInstance().onWSSuccessEvent(System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                JCLog.e(TAG, "SubscribeWsListener -> onMessage()  exception : " + e.toString());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            JCLog.i(TAG, "SubscribeWsListener -> onClosing()  " + code + ", reason = " + reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            JCLog.i(TAG, "SubscribeWsListener -> onClosed()  " + code + ", reason = " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @androidx.annotation.Nullable Response response) {
            super.onFailure(webSocket, t, response);
            JCLog.w(TAG, "SubscribeWsListener -> onFailure()  " + (response != null ? response.toString() : "is null"));
        }
    }

    /**
     * Sits between the WebSocket listener and onBoxOnline, which does the box‑code match and the
     * routing.
     */
    private void onBoxActive(String boxCode) {
        JCLog.i(TAG, "onSubscribeBoxOnline() " + boxCode);
        //匹配在线设备,匹配上则自动跳到登录
        onBoxOnline(boxCode);
    }

    /**
     * 拼装box的实体
     */
    private UserBoxEntity fillBoxEntity(JcBtleDevice jcBtleDevice, UserBoxEntity boxEntity) {
        boxEntity.setCode(jcBtleDevice.getBoxCode() == null ? "" : jcBtleDevice.getBoxCode());
        boxEntity.setBoxName(jcBtleDevice.boxName == null ? "" : jcBtleDevice.boxName);
        boxEntity.setSn(jcBtleDevice.boxSn == null ? "" : jcBtleDevice.boxSn);
        boolean hasAdmin = 1 == jcBtleDevice.getHasAdmin();
        boxEntity.setHasAdmin(hasAdmin);
        boxEntity.setGroup(hasAdmin ? 0 : 1);
        boxEntity.setCanBind(!hasAdmin);
        return boxEntity;
    }


}
