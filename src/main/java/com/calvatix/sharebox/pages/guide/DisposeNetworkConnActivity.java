/*
 * Guides the user through sending Wi-Fi credentials to a box over Bluetooth LE and then waits for
 * the box to come online. initViews reads the target device from the launch intent, registers with
 * the Bluetooth client and shows the input form. Each onResume re-checks Bluetooth and location
 * permission. The next button runs sendWifiConfig, which opens a WebSocket subscription for the
 * box's online event, sends setupWlan over BLE and, once the box answers, polls its info every 5 s
 * while a 60-second countdown runs. Either the WebSocket event or a poll reporting hasNetwork 1
 * moves the page to status 4, which opens the search page and finishes; if the countdown reaches 0
 * first, status 3 shows the failure. The viewStatus field drives all screen layout, and updates
 * from BLE, timer and socket threads are routed to the main thread through setViewStatus.
 */
package com.calvatix.sharebox.pages.guide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDeviceManager;
import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.btnetwork.JcBluetoothClient;
import com.calvatix.sharebox.btnetwork.JcBtleDevice;
import com.calvatix.sharebox.util.LocationUtils;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.utils.AppEnvironment;
import com.calvatix.sharebox.entity.WifiBean;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.permission.PermissionHelper;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.permission.PermissionDialogs;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Receives BLE connection and error callbacks from JcBluetoothClient and Wi-Fi switch state
 * changes through wifiSwitchState.
 */
public class DisposeNetworkConnActivity extends BaseActivity implements JcBluetoothClient.ConnectionListener, BoxSnListener {

    private static final String LOG_TAG = "DisposeNetworkConnActivity";

    AppCompatImageView noPermissionIcon;
    AppCompatImageView wifiGifIcon;
    AppCompatImageView netDisposeIcon;
    AppCompatImageView netDisposeBgIcon;
    AppCompatImageView bluetoothStatusIcon;
    AppCompatTextView changeBoxView;
    AppCompatTextView buttonView;
    AppCompatTextView titleView;
    AppCompatTextView boxSnView;
    AppCompatTextView boxNameView;
    AppCompatTextView turnNetView;
    AppCompatTextView noPermissionText;
    private View noPermissionView;
    AppCompatTextView wifiNameHintView;
    AppCompatTextView wifiConnectView;
    AppCompatTextView searchingView;
    AppCompatTextView pwHintView;
    AppCompatTextView retryView;
    AppCompatImageView failIcon;
    private ConstraintLayout nameLayout;
    private ConstraintLayout pwLayout;
    private ConstraintLayout connectLayout;
    private AppCompatEditText wifiNameInput;
    private AppCompatEditText wifiPwInput;
    private BluetoothWsHelper helper;
    /**
     * Kept as a Context reference for use inside lambdas and anonymous callback classes, where
     * this would mean the inner object.
     */
    private DisposeNetworkConnActivity activity = this;
    private WifiManager wifiManager = null;
    private WifiBean wifiBean;

    /**
     * Set from the intent parcel in initData, or replaced in onConnectionStatusChanged when a
     * ready device reports this page's boxSn; sendWifiConfig and the polling timer dereference it.
     */
    JcBtleDevice btleDevice = null;
    /**
     * Read by updateUiForStatus to lay out the screen; any value of 2 or more makes back return to
     * status 1 instead of closing.
     */
    private int viewStatus = 1;  //1:wifi名称输入；2：配网中；3：配网失败；4：设备已上线
    /**
     * Last countdown value, from 60 down to 0; the polling TimerTask reads it on the timer thread
     * to decide whether its poll is the final one.
     */
    private Long countdown = 0L;
    /**
     * 1 when the page was opened with a device parcel and no enterWay 2 extra; otherwise 2, which
     * makes the change-box link open box selection instead of finishing.
     */
    private int enterWay = 1;
    public static final String STARTSEARCHING =  "startSearching";
    /**
     * Cleared once status 4 opens the search page; nothing in this class sets it back to true.
     */
    private boolean shouldStartSearching = true; //只发送一次startSearching
    /**
     * Runs the delayed resume check; onDestroy removes all its pending callbacks.
     */
    Handler handler = new Handler();
    private String boxName;
    private String boxSn;
    /**
     * Last BLE state seen: 0 or 1 for any device, 3 only when the ready device matched boxSn.
     */
    private int connectStatus;
    private BluetoothAdapter bluetoothAdapter;
    ConfirmDialog locationDialog = null;

    ConfirmDialog wifiDialog = null;
    /**
     * Created anew on each setupWlan response; cancelled on status 4, on back, on destroy, and
     * after the poll that runs once countdown is 0.
     */
    private Timer timer;
    /**
     * Shared by every subscription socket. startSubscribeBoxOnline recreates it if it is null.
     */
    private WebSocketListener wsListener = new DisposeNetworkConnActivity.SubscribeWsListener();
    /**
     * Current subscription socket; closed before a new one is opened and on destroy.
     */
    private WebSocket webSocket = null;

    private void onLocationDialogCancel(View v) {
        locationDialog.dismissDialog();
    }

    /**
     * Confirming the Bluetooth prompt leads to the location request, whose grant path turns
     * Bluetooth on.
     */
    private void onLocationDialogConfirm(View v) {
        locationDialog.dismissDialog();
        requestLocationPermission();
    }

    // ble status
    private void updateDeviceStatus(final JcBtleDevice info, Integer o) throws Exception {

        // Status 3 (ready) from the device whose boxSn equals this page's boxSn refreshes the name
        // and SN and shows the success icon. Any other case where the reporting device has the
        // same address as btleDevice shows the gray icon, for example a disconnect (status 0) of
        // the current device.
        if (info != null && !TextUtils.isEmpty(info.boxSn) && info.boxSn.equals(boxSn) && o == 3) {

            updateBoxInfo();
            bluetoothStatusIcon.setVisibility(View.VISIBLE);
            bluetoothStatusIcon.setBackgroundResource(R.mipmap.connect_success);

            return;
        } else {

            // info is checked for null before getAddress is called on it; btleDevice's address
            // must be non-empty for the match.
            if (info != null && btleDevice != null && !TextUtils.isEmpty(btleDevice.getAddress()) && info.getAddress().equals(btleDevice.getAddress())) {
                bluetoothStatusIcon.setBackgroundResource(R.drawable.background_gray);
                bluetoothStatusIcon.setVisibility(View.VISIBLE);
            }

            return;
        }

    }

    /**
     * Runs 200 ms after every onResume, so returning from system settings re-checks Bluetooth and
     * permission.
     */
    private void onResumeCheck() {
        requestBluetoothAndLocation();
    }

    /**
     * The argument is ignored; the layout is chosen from viewStatus as it stands when the posted
     * update runs on the main thread.
     */
    private void updateUiForStatus(Integer state) throws Exception {

        // Status 1 shows the SSID and password form; panel state 4 hides the failure and
        // no-permission views.
        if (viewStatus == 1) {

            buttonView.setText(getResources().getString(R.string.wifi_next));
            buttonView.setVisibility(View.VISIBLE);
            changeBoxView.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            pwHintView.setVisibility(View.VISIBLE);
            wifiNameHintView.setVisibility(View.VISIBLE);
            turnNetView.setVisibility(View.VISIBLE);
            pwLayout.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.devices_dispose_network));
            postNetworkStatusUi(4);

        } else if (viewStatus == 2) {
            // Status 2 hides the form, shows the progress area with loading animations and starts
            // the 60-second countdown; panel state 7 matches no case in applyNetworkStatus, so its
            // else branch hides the status views.
            changeBoxView.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            pwHintView.setVisibility(View.GONE);
            wifiNameHintView.setVisibility(View.GONE);
            turnNetView.setVisibility(View.GONE);
            pwLayout.setVisibility(View.GONE);
            wifiNameHintView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            Glide.with(activity).asDrawable().load(R.mipmap.loading).into(netDisposeIcon);
            Glide.with(activity).asDrawable().load(R.drawable.icon_wifi_conning).into(wifiGifIcon);
            startCountdown();
            retryView.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.wifi_dispose_net));

            postNetworkStatusUi(7);
        } else if (viewStatus == 3) {
            // Status 3 turns the button into retry; the button still calls sendWifiConfig through
            // onNextClick, so a retry resends the credentials.
            changeBoxView.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            pwHintView.setVisibility(View.GONE);
            wifiNameHintView.setVisibility(View.GONE);
            turnNetView.setVisibility(View.GONE);
            pwLayout.setVisibility(View.GONE);
            wifiNameHintView.setVisibility(View.GONE);
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(getResources().getString(R.string.bluetooth_retry));
            stopCountdown();
            connectLayout.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.wifi_dispose_net));
            postNetworkStatusUi(5);
        } else if (viewStatus == 4) {

            // Status 4 shows the success panel, stops polling and the countdown, opens the search
            // page once and closes this page.
            changeBoxView.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            pwHintView.setVisibility(View.GONE);
            wifiNameHintView.setVisibility(View.GONE);
            turnNetView.setVisibility(View.GONE);
            pwLayout.setVisibility(View.GONE);
            wifiNameHintView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            postNetworkStatusUi(6);
            if (timer != null) {
                timer.cancel();
            }
            stopCountdown();

            if (shouldStartSearching) {
                shouldStartSearching = false;
                PageNavigator.openSearch(activity, STARTSEARCHING);
            }
            finish();
        }
    }

    private void onWifiDialogConfirm(View v) {
        wifiDialog.dismissDialog();
        PageNavigator.openWifiSettings(activity);
    }

    private void onWifiDialogCancel(View v) {
        wifiDialog.dismissDialog();
    }

    /**
     * States 1 and 2 show the same no-permission view, 4 hides everything but the Bluetooth icon,
     * 5 shows failure, 6 shows success, and any other value hides the status views. The second
     * parameter is not read.
     */
    private void applyNetworkStatus(final int state, Integer o) throws Exception {
        if (state == 1) {
            bluetoothStatusIcon.setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.GONE);
            noPermissionIcon.setBackgroundResource(R.mipmap.icon_wifi_no_per);
            noPermissionIcon.setVisibility(View.VISIBLE);
            noPermissionView.setVisibility(View.VISIBLE);
            searchingView.setVisibility(View.GONE);
            noPermissionText.setVisibility(View.VISIBLE);

        } else if (state == 2) {
            bluetoothStatusIcon.setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.GONE);
            noPermissionIcon.setBackgroundResource(R.mipmap.icon_wifi_no_per);
            noPermissionIcon.setVisibility(View.VISIBLE);
            noPermissionView.setVisibility(View.VISIBLE);
            searchingView.setVisibility(View.GONE);
            noPermissionText.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            bluetoothStatusIcon.setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.GONE);
            noPermissionView.setVisibility(View.GONE);
            searchingView.setVisibility(View.GONE);
            noPermissionText.setVisibility(View.GONE);
            noPermissionIcon.setVisibility(View.GONE);
        } else if (state == 5) {
            bluetoothStatusIcon.setVisibility(View.GONE);
            failIcon.setBackgroundResource(R.mipmap.icon_blooth_wifi_fail);
            failIcon.setVisibility(View.VISIBLE);
            searchingView.setVisibility(View.VISIBLE);
            noPermissionView.setVisibility(View.GONE);

            noPermissionText.setVisibility(View.GONE);
            noPermissionIcon.setVisibility(View.VISIBLE);
            noPermissionIcon.setBackgroundResource(R.mipmap.icon_wifi_no_per);
            searchingView.setText(getResources().getString(R.string.wifi_dispose_net_fail));
        } else if (state == 6) {
            bluetoothStatusIcon.setVisibility(View.GONE);
            failIcon.setBackgroundResource(R.mipmap.icon_blooth_wifi_succ);
            failIcon.setVisibility(View.VISIBLE);
            searchingView.setVisibility(View.VISIBLE);
            noPermissionView.setVisibility(View.VISIBLE);

            noPermissionText.setVisibility(View.GONE);
            noPermissionIcon.setVisibility(View.VISIBLE);
            noPermissionIcon.setBackgroundResource(R.mipmap.icon_wifi_no_per);
            searchingView.setText(getResources().getString(R.string.wifi_dispose_net_succ));
        } else {
            failIcon.setVisibility(View.GONE);
            searchingView.setVisibility(View.GONE);
            noPermissionView.setVisibility(View.GONE);
            noPermissionText.setVisibility(View.GONE);
            noPermissionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the socket listener thread with the boxCode from the event. It matches against
     * btleDevice.boxCode, not boxSn, so an event arriving while btleDevice is null is dropped. A
     * match moves to status 4 and closes the subscription.
     */
    private void onBoxOnline(String boxSn) {
        JCLog.i(LOG_TAG, "onSubscribeBoxOnline() " + boxSn);
        if (!TextUtils.isEmpty(boxSn) && btleDevice != null && boxSn.equals(btleDevice.boxCode)) {
            setViewStatus(4);
            if (timer != null) {
                timer.cancel();
            }
            unSubscribeBoxOnline();
        }
    }

    /**
     * Turns the Bluetooth radio on only when both location permissions are already held; does
     * nothing if it is already on.
     */
    private void enableBluetoothIfPermitted() {
        if (PermissionHelper.with(activity).hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                ,Manifest.permission.ACCESS_COARSE_LOCATION})) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        }

    }

    /**
     * Asks for both location permissions; every outcome dismisses the Bluetooth/location dialog if
     * it exists.
     */
    private void requestLocationPermission() {

        PermissionHelper.with(activity).setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                ,Manifest.permission.ACCESS_COARSE_LOCATION}).setCallback(new PermissionCallback() {
            @Override
            @SuppressLint("CheckResult")
            public void onPermissionGranted() {
                JCLog.d(LOG_TAG,"openLocation====请求wifi scanWifi()" );
                // On grant, the current SSID is loaded first and then Bluetooth is turned on.
                scanWifi();
                JCLog.d(LOG_TAG,"openLocation====请求BlueTooth openBlueTooth()" );
                enableBluetoothIfPermitted();
                if (locationDialog != null) {
                    locationDialog.dismissDialog();
                }
            }
            @Override
            @SuppressLint("CheckResult")
            public void onPermissonReject(String[] permissions) {
                JCLog.d(LOG_TAG,"定位权限拒绝");

                // The callback itself is passed along, so the settings dialog can report back
                // through the same three methods.
                PermissionDialogs.showSettingDialog(activity,this,permissions);
                if (locationDialog != null) {
                    locationDialog.dismissDialog();
                }

            }

            @Override
            @SuppressLint("CheckResult")
            public void shouldShowRational(String[] permissions) {
                JCToast.show(MyApplication.getInstance().getString(R.string.permission_location_denied));
                if (locationDialog != null) {
                    locationDialog.dismissDialog();
                }

            }
        }).request();
    }

    @SuppressLint("CheckResult")
    private void postStatusUpdate() {
        // Callers run on BLE, timer, socket and Rx computation threads, so the UI update is moved
        // to the main thread; the emitted 1 is ignored.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(c -> updateUiForStatus(c));
    }

    /**
     * Polled every 5 s after the box accepts setupWlan. hasNetwork 1 counts as online: it
     * switches to status 4 and stops polling. Errors and timeouts are only logged, and the next
     * tick tries again.
     */
    private void requestDeviceName(JcBtleDevice device) {
        // The response is merged into the btleDevice field, not into the device argument, and
        // hasNetwork is then read from that field.
        device.requestInfo(new JcBtleDevice.StateListener() {
            @Override
            public void onError(JcBtleDevice obj, int code, String message) {
                JCLog.w(LOG_TAG, String.format("requestName. Error: %s, %s", code, message));
            }

            @Override
            public void onStateChanged(JcBtleDevice info) {
                btleDevice.copyInfoFrom(info);
                JCLog.w(LOG_TAG, String.format("requestName. onResponse: %s", info));
                if (btleDevice.hasNetwork == 1) {
                    setViewStatus(4);
                    if (timer != null) {
                        timer.cancel();
                    }
                    // The success time is reported only on the poll path; the socket path reports
                    // its own event in SubscribeWsListener.
                    JCAnalysis.getInstance().onBloothSuccessEvent(System.currentTimeMillis());
                }
            }

            @Override
            public void onInfoUpdated(JcBtleDevice obj) {
                JCLog.w(LOG_TAG, String.format("requestName. Finish."));
            }

            @Override
            public void onTimeout(JcBtleDevice obj) {
                JCLog.w(LOG_TAG, String.format("requestName. Timeout."));
            }
        });
    }

    /**
     * Resets the permission helper before use. With both Wi-Fi and location services on, the
     * current SSID is read; otherwise a settings prompt is shown and the name field is cleared.
     * The prompt is built once and reused.
     */
    private void scanWifi() {

        PermissionHelper.with(activity).reset();
        if (wifiManager.isWifiEnabled() && LocationUtils.isLocationEnabled(activity)) {
            loadCurrentWifi();
        } else {
            if (wifiDialog == null) {
                wifiDialog = new ConfirmDialog(activity);
                wifiDialog.setCancelClickListener(v -> onWifiDialogCancel(v));
                wifiDialog.setConfirmClickListener(v -> onWifiDialogConfirm(v));
                wifiDialog.setOutsideCancelable(false);
                wifiDialog.setContentText(getResources().getString(R.string.wifi_dialog_content));
                wifiDialog.setConfirmTextColor(getResources().getColor(R.color.colorRed));
                wifiDialog.setCancelTextColor(getResources().getColor(R.color.colorGrey99));
                wifiDialog.setCancelText(getResources().getString(R.string.cancel));
                wifiDialog.setConfirmText(getResources().getString(R.string.confirm));
            }
            wifiDialog.showDialog();
            wifiNameInput.setText("");
        }
    }

    /**
     * Prefers the connected device's name and SN, showing "--" for an empty field. Without a
     * device, the intent's name and SN are shown only when both are non-empty; otherwise both
     * views show a scanning placeholder.
     */
    private void updateBoxInfo() {

        if (btleDevice != null) {
            boxNameView.setText(TextUtils.isEmpty(btleDevice.getDisplayName()) ? "--" : btleDevice.getDisplayName());
            boxSnView.setText(TextUtils.isEmpty(btleDevice.boxSn) ? "--" : btleDevice.boxSn);
        } else {
            if (!TextUtils.isEmpty(boxName) && !TextUtils.isEmpty(boxSn)) {
                boxNameView.setText(TextUtils.isEmpty(boxName) ? "--" : boxName);
                boxSnView.setText(TextUtils.isEmpty(boxSn) ? "--" : boxSn);
            } else {
                boxNameView.setText("扫描中");
                boxSnView.setText("扫描中");
            }
        }

    }

    @SuppressLint("CheckResult")
    private void postNetworkStatusUi(int status) {
        // Same main-thread hop as postStatusUpdate, for the status panel only.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> applyNetworkStatus(status, o));
    }

    /**
     * Takes the SSID from the active network's extra info, then from WifiInfo, then from the
     * configured network with the same networkId. Surrounding quotes are stripped, so "\"Home\""
     * becomes Home, and "<unknown ssid>" becomes empty.
     */
    private void loadCurrentWifi() {

        if (wifiManager.isWifiEnabled() && LocationUtils.isLocationEnabled(activity)) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            WifiBean bean = new WifiBean();
            bean.ssid = (networkInfo != null && !TextUtils.isEmpty(networkInfo.getExtraInfo()))
                    ? networkInfo.getExtraInfo() : wifiInfo.getSSID();

            if (TextUtils.isEmpty(bean.ssid)) {
                // The configured-network lookup needs fine location; without it the method returns
                // and the name field keeps its text.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration config : configuredNetworks) {
                    if (config.networkId == wifiInfo.getNetworkId()) {
                        bean.ssid = config.SSID;
                        break;
                    }
                }
            }

            if (networkInfo != null && wifiInfo != null) {
                JCLog.d(LOG_TAG, "networkInfo++======" + networkInfo +
                        "|wifiInfo.ssid" + wifiInfo +
                        "|wifiInfo.workID" + wifiInfo.getNetworkId());
            }
            if (!TextUtils.isEmpty(bean.ssid) && bean.ssid.startsWith("\"")) {
                bean.ssid = bean.ssid.substring(1, bean.ssid.length());
            }
            if (!TextUtils.isEmpty(bean.ssid) && bean.ssid.endsWith("\"")) {
                bean.ssid = bean.ssid.substring(0, bean.ssid.length() - 1);
            }
            if ("<unknown ssid>".equals(bean.ssid)) {
                bean.ssid = "";
            }
            // Always false here, so sendWifiConfig's password-required check never fires for a
            // bean built by this method.
            bean.hasWifiPw = false;
            this.showWifi(bean);

        }
    }

    /**
     * The bean is stored so sendWifiConfig can compare the typed name with the detected one.
     */
    private void showWifi(WifiBean bean) {
        this.wifiBean = bean;

        if (this.wifiBean != null) {
            this.wifiNameInput.setText(bean.ssid);
        }
    }

    // 尝试订阅盒子上线推送
    private void startSubscribeBoxOnline(String boxSn) {
        // A new OkHttpClient is built for each call. OkHttp queues the send until the handshake
        // completes, so the subscribe message goes out once the socket opens.
        JCLog.i(LOG_TAG, "startSubscribeBoxOnline() box : " + boxSn);

        if (wsListener == null) {
            wsListener = new SubscribeWsListener();
        }

        // Closes any earlier socket so only one subscription is open at a time.
        unSubscribeBoxOnline();
        // The headers carry the client's token, device ID, channel, environment and a millisecond
        // timestamp, all read at call time.
        webSocket = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build()
                .newWebSocket(new Request.Builder()
                                .url(JCHost.getHostWs() + "/api/v1")
                                .addHeader("User-Agent", JCNetManager.getUserAgent())
                                .addHeader("x-jc-client", "jcandroid")
                                .addHeader("x-jc-v", "3.3.02")
                                .addHeader("x-jc-c", MyApplication.getInstance().getChannel())
                                .addHeader("x-jc-did", JCDeviceManager.getInstance().getID())
                                .addHeader("x-jc-t", String.valueOf(System.currentTimeMillis()))
                                .addHeader("x-jc-token", JCDbManager.getInstance().getJCToken())
                                .addHeader("x-jc-env", AppEnvironment.getEnv())
                                .build(),
                        wsListener);

        // The subscribe request names the box by boxCode and carries a random reqNo. Replies with
        // code 2000 and the active-event URI are handled in SubscribeWsListener.
        Map<String, Object> params = new HashMap<>();
        params.put("uri", "jcws://jcclient/v1/subscribe/jcbox/active");
        params.put("reqNo", UUID.randomUUID().toString());
        Map<String, String> payloadParams = new HashMap<>();
        payloadParams.put("boxCode", boxSn);
        params.put("payload", payloadParams);
        String json = new Gson().toJson(params);

        JCLog.i(LOG_TAG, "send message = " + json);

        webSocket.send(json);
    }

    /**
     * Emits 60, 59, ..., 0 once per second (61 values via take(61) and 60 - n). At 0 it requests
     * status 3, and it stops when the activity is destroyed. Any earlier run is disposed first, so
     * re-entering status 2 restarts from 60.
     */
    private void startCountdown() {

        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }

        Observable.interval(0, 1, TimeUnit.SECONDS).take(61)
                .map(n -> 60 - n)
                .compose(bindUntilEvent(com.trello.rxlifecycle3.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is kept so stopCountdown and the next start can cancel this
                        // run.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Status 3 is requested before countdown becomes 0; because viewStatus is
                        // 2, setViewStatus delays the failure screen by 1 s.
                        if (aLong == 0L) {
                            setViewStatus(3);
                        }
                        countdown = aLong;
                        wifiConnectView.setText(aLong + "");

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void stopCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    private Disposable countdownDisposable;

    /**
     * Sends a normal close (1000); the reference is kept, so a later close on the same socket is
     * repeated.
     */
    private void unSubscribeBoxOnline() {
        JCLog.i(LOG_TAG, "unSubscribeBoxOnline() ");
        if (webSocket != null) {
            webSocket.close(1000, "ack");
        }
    }

    @SuppressLint("CheckResult")
    private void requestBluetoothAndLocation() {

        if (!bluetoothAdapter.isEnabled()) {
            runOnUiThread(() -> {
                showBluetoothDialog();
            });

            return;
        }

        boolean granted = PermissionHelper.with(activity).hasPermissions(PermissionConstants.PermissionGroup.LOCATION);
        if (granted) {
            enableBluetoothIfPermitted();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Validates input, then starts the subscription and the BLE request in that order, so an
     * online event pushed soon after setupWlan is already being listened for.
     */
    private void sendWifiConfig() {
        String wifiName = wifiNameInput.getText().toString();
        String wifiPw = wifiPwInput.getText().toString();

        if (TextUtils.isEmpty(wifiName)) {
            JCToast.show("请输入wifi名称");
            return;
        }

        // A password is demanded only when the typed name equals the detected SSID and that
        // network is marked as having a password.
        if (wifiBean != null && wifiBean.ssid.equals(wifiName) && wifiBean.hasWifiPw && TextUtils.isEmpty(wifiPw)) {
            JCToast.show("请输入wifi密码");
            return;
        }

        // connectStatus becomes 3 only together with assigning btleDevice, so in practice this
        // proceeds when btleDevice is non-null.
        if (btleDevice != null || connectStatus == 3) {
            //正常流程
            setViewStatus(2);
        } else {
            JCToast.show("暂未连接蓝牙设备");
            requestBluetoothAndLocation();

            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("ssid", wifiName);
        params.put("password", wifiPw);
        startSubscribeBoxOnline(btleDevice.boxCode);
        JCAnalysis.getInstance().onStartSubscribeBoxEvent(System.currentTimeMillis());

        // setupWlan is sent to the box with a 20000 ms timeout; errors and timeouts are only
        // logged, and the countdown still decides failure.
        JcBluetoothClient.getInstance().sendRequestAsync(btleDevice, "jcnas://android/v1/admin/setupWlan", params, 20000, new JcBluetoothClient.RequestCallback() {
            @Override
            public void onError(int code, String message) {
                JCLog.w(LOG_TAG, String.format("EVENT.BTLE.REQ. Error: %s, %s", code, message));
            }

            @Override
            public void onComplete() {
                JCLog.w(LOG_TAG, String.format("EVENT.BTLE.REQ. Finish."));
            }

            @Override
            public void onResponse(String info) {
                JCLog.i(LOG_TAG, "EVENT.BTLE.REQ. Response via btle.");
                // Polling starts immediately and repeats every 5 s. For example, a response at
                // countdown 42 polls at about 42, 37, 32 and so on; the first tick that sees
                // countdown at 0 polls once more and then cancels the timer.
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        JCLog.i(LOG_TAG, "启动timer. 请求配网是否成功.");
                        if (countdown > 0) {
                            JCLog.i(LOG_TAG, "timer. 请求结果开始.");
                            requestDeviceName(btleDevice);
                        } else {
                            JCLog.i(LOG_TAG, "timer. 倒计时为0，请求一次结果");
                            requestDeviceName(btleDevice);
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                };

                timer.schedule(task, 0, 5000);

            }

            @Override
            public void onTimeout() {
                JCLog.w(LOG_TAG, String.format("EVENT.BTLE.REQ. Timeout."));
            }
        });
    }

    /**
     * 确保 wifi 已经打开.
     */
    private void ensureWifiEnabled() {
        // The manager is fetched lazily, and switching Wi-Fi on is skipped when it is already on.
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Views must be found before initData runs, because initData ends in updateBoxInfo, which
     * writes to them. The Bluetooth adapter must be fetched before resume checks use it.
     */
    private void initViews() {
        helper = new BluetoothWsHelper(this, this);

        RelativeLayout backLayout = findViewById(R.id.title_back);
        turnNetView = findViewById(R.id.atv_turn_net);
        bluetoothStatusIcon = findViewById(R.id.aiv_ststus_blooth);
        titleView = findViewById(R.id.title_name);
        wifiNameInput = findViewById(R.id.aet_wifi_name);
        wifiPwInput = findViewById(R.id.aet_wifi_pw);
        // Focus goes to the password field, since the name is usually filled from the current
        // connection.
        wifiPwInput.requestFocus();
        titleView.setText(getResources().getString(R.string.devices_dispose_network));
        boxNameView = findViewById(R.id.atv_box_name);
        buttonView = findViewById(R.id.atv_button);
        boxSnView = findViewById(R.id.atv_box_sn);
        noPermissionView = findViewById(R.id.view_no_permission);
        noPermissionIcon = findViewById(R.id.aiv_no_permission);
        noPermissionText = findViewById(R.id.atv_no_permission);
        wifiNameHintView = findViewById(R.id.atv_wifi_name_hint);
        wifiConnectView = findViewById(R.id.atv_wifi_connect);
        retryView = findViewById(R.id.atv_retry);
        failIcon = findViewById(R.id.aiv_fail);
        pwHintView = findViewById(R.id.atv_pw_hint);
        searchingView = findViewById(R.id.atv_searching);
        nameLayout = findViewById(R.id.cl_name);
        wifiGifIcon = findViewById(R.id.aiv_wifi_gif);
        pwLayout = findViewById(R.id.cl_pw);
        connectLayout = findViewById(R.id.cl_connect);
        netDisposeIcon = findViewById(R.id.aiv_net_dispose);
        netDisposeBgIcon = findViewById(R.id.aiv_net_dispose_bg);
        changeBoxView = findViewById(R.id.atv_change_box);

        ViewUtils.bindClick(changeBoxView, (v) -> onChangeBoxClick(v));
        ViewUtils.bindClick(buttonView, v -> onNextClick(v));
        ViewUtils.bindClick(backLayout, v -> onBackClick(v));
        ViewUtils.bindClick(retryView, v -> onRetryClick(v));
        ViewUtils.bindClick(turnNetView, v -> onTurnNetClick(v));
        wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initData(getIntent());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Registers for connection callbacks before starting the client, so early status events
        // reach this page.
        JcBluetoothClient.getInstance().addListener(this);
        JcBluetoothClient.getInstance().start();

        // only for wifi SCAN_RESULTS broadcast
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Starts on the input form; the update is posted, so it runs after setContent returns.
        setViewStatus(1);
    }

    private void onTurnNetClick(Object v) throws Exception {
        PageNavigator.openWifiSettings(activity);
    }

    /**
     * The dialog is built once; showing is skipped while the activity is finishing.
     */
    private void showBluetoothDialog() {

        if (locationDialog == null) {
            locationDialog = new ConfirmDialog(activity);
            locationDialog.setCancelClickListener(v -> onLocationDialogCancel(v));
            locationDialog.setConfirmClickListener(v -> onLocationDialogConfirm(v));
            locationDialog.setOutsideCancelable(false);
            locationDialog.setContentText(getResources().getString(R.string.devices_dispose_network_dialog_content));
            locationDialog.setConfirmTextColor(getResources().getColor(R.color.colorRed));
            locationDialog.setCancelTextColor(getResources().getColor(R.color.colorGrey99));
            locationDialog.setCancelText(getResources().getString(R.string.cancel));
            locationDialog.setConfirmText(getResources().getString(R.string.confirm));
        }
        if (!activity.isFinishing()) {
            locationDialog.showDialog();
        }
    }

    /**
     * viewStatus changes at once, but leaving status 2 delays the screen update by 1 s. For
     * example, a countdown of 0 sets viewStatus 3 now and lays out the failure screen a second
     * later.
     */
    private void setViewStatus(int status) {

        if (viewStatus == 2 && status != 2) {
            viewStatus = status;
            Observable.timer(1, TimeUnit.SECONDS).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Long aLong) {
                    postStatusUpdate();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        } else {
            viewStatus = status;
            postStatusUpdate();
        }

    }

    /**
     * From the device path (enterWay 1) this simply returns to the previous page; otherwise it
     * opens box selection with the same enterWay.
     */
    private void onChangeBoxClick(Object v) throws Exception {
        if (enterWay == 1) {
            finish();
        } else {
            PageNavigator.openBoxSelect(this, enterWay);
        }

    }


    private void onNextClick(Object v) throws Exception {
        sendWifiConfig();
    }

    private void onBackClick(Object v) throws Exception {
        onBackPressed();
    }

    private void onRetryClick(Object v) throws Exception {
        requestLocationPermission();
    }

    /**
     * With a device parcel, boxSn is copied when non-empty and boxName falls back to boxSn.
     * Without one, enterWay becomes 2 and name and SN come from string extras. A null intent only
     * shows a toast.
     */
    public void initData(Intent intent) {

        if (intent == null) {
            JCToast.show("请稍后重试");
            return;
        }
        int enterType = intent.getIntExtra("enterWay", 1);
        if (enterType == 2){
            enterWay = 2;
        }
        if (intent.getParcelableExtra("JcBtleDevice") != null) {
            this.btleDevice = intent.getParcelableExtra("JcBtleDevice");

            if (!TextUtils.isEmpty(this.btleDevice.boxSn != null ? this.btleDevice.boxSn : "")) {
                this.boxSn = this.btleDevice.boxSn;
            }
            if (!TextUtils.isEmpty(this.btleDevice.boxName != null ? this.btleDevice.boxName : "")) {
                this.boxName = this.btleDevice.boxName;
            } else {
                this.boxName = this.btleDevice.boxSn;
            }
        } else {
            enterWay = 2;
            this.boxSn = intent.getStringExtra("boxSn");
            this.boxName = intent.getStringExtra("boxName");
        }
        updateBoxInfo();
        return;
    }

    /**
     * Polling and the countdown stop first. From status 2, 3 or 4 back returns to the form;
     * because viewStatus is already set to 1, setViewStatus skips the 1 s delay.
     */
    @Override
    public void onBackPressed() {
        if (timer != null){timer.cancel();}
        stopCountdown();
        if (viewStatus >= 2) {
            viewStatus = 1;
            setViewStatus(1);
        } else {
            finish();
        }
    }

    /**
     * Per the logged names: 100 (not ready) restarts the client, 101 (disabled) and 102 (enable
     * timeout) re-run the Bluetooth and permission check; other codes are ignored.
     */
    @Override
    public void onBluetoothError(int errorCode) {
        if (errorCode == 100) {
            JCLog.d(LOG_TAG,"onBluetoothError ERROR_BLUETOOTH_NOT_READY100");
            JcBluetoothClient.getInstance().start();
        } else if (errorCode == 101) {
            JCLog.d(LOG_TAG,"onBluetoothError ERROR_BLUETOOTH_DISABLED101");
            requestBluetoothAndLocation();
        } else if (errorCode == 102) {
            JCLog.d(LOG_TAG,"onBluetoothError ERROR_WAIT_BLUETOOTH_ENABLE_TIMEOUT102");
            requestBluetoothAndLocation();
        }
    }

    /**
     * Status 0 and 1 are recorded for any device; status 3 is adopted only for the device whose
     * boxSn matches, and that device replaces btleDevice. The icon update then runs on the main
     * thread for every status.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onConnectionStatusChanged(final JcBtleDevice info, int status) {

        if (status == 1) {
            connectStatus = status;
            JCLog.i(LOG_TAG, "连接到： " + info);
        } else if (status == 0) {
            connectStatus = status;
            JCLog.i(LOG_TAG, "连接断开： " + info);
        } else if (status == 3) {
            JCLog.i(LOG_TAG, "准备好： " + info);

            if (info != null && !TextUtils.isEmpty(info.boxSn) && info.boxSn.equals(boxSn)) {
                btleDevice = info;
                connectStatus = status;
            }
        }

        Observable.just(status).observeOn(AndroidSchedulers.mainThread()).subscribe(c -> updateDeviceStatus(info, c));

    }

    /**
     * Releases everything this page started: the timer, countdown, pending resume check, client
     * listener, helper and socket. The Bluetooth client is stopped only while the adapter is on.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();

        stopCountdown();

        handler.removeCallbacksAndMessages(null);

        JcBluetoothClient.getInstance().removeListener(this);
        if (bluetoothAdapter.isEnabled()) {
            JcBluetoothClient.getInstance().stop();
        }

        if (helper != null) {
            helper.release();
        }

        unSubscribeBoxOnline();
        super.onDestroy();

    }

    /**
     * A relaunch with new extras replaces the target box without recreating the page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The resume check is delayed by 200 ms on the handler and is removed if the page is
        // destroyed first.
        handler.postDelayed(() -> onResumeCheck(), 200);
    }


    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_dispose_network_conn);
        initViews();
    }

    /**
     * Only state 1 (Wi-Fi on) acts, reloading the current SSID into the name field; other states
     * are logged.
     */
    @Override
    public void wifiSwitchState(int state) {
        switch (state) {
            case 0:
                JCLog.d(LOG_TAG, "WiFi 正在打开");
                break;
            case 2:
                JCLog.d(LOG_TAG, "WiFi 正在关闭");
                break;
            case 3:
                JCLog.d(LOG_TAG, "WiFi 已经关闭");
                break;
            case 1:
                JCLog.d(LOG_TAG, "WiFi 已经打开");
                loadCurrentWifi();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on OkHttp's socket thread; only onMessage acts, and all other callbacks just log.
     */
    private class SubscribeWsListener extends WebSocketListener {

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);

            JCLog.i(LOG_TAG, "SubscribeWsListener -> onClosed()  " + code + ", reason = " + reason);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            JCLog.i(LOG_TAG, "SubscribeWsListener -> onClosing()  " + code + ", reason = " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            super.onFailure(webSocket, t, response);

            JCLog.w(LOG_TAG, "SubscribeWsListener -> onFailure()  " + (response != null ? response.toString() : "is null"));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);

            JCLog.i(LOG_TAG, "SubscribeWsListener -> onMessage()  " + text);

            // Only messages with code 2000 and the box-active event URI count; the boxCode is read
            // from the data object, and parse errors are logged and dropped.
            try {
                JSONObject json = new JSONObject(text);
                int code = json.optInt("code", -1);
                String uri = json.optString("uri", "");
                if (code != 2000) {
                    return;
                }
                if (uri.equalsIgnoreCase("jcclient://jcws/v1/event/jcbox/active")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        return;
                    }

                    String boxSn = data.optString("boxCode", "");
                    onBoxOnline(boxSn);
                    JCLog.i(LOG_TAG, "onReceiver box active: " + boxSn + ":[active : " + TimeFormatter.format(data.optLong("activeTime", 0L)) + "]");
                    // The success time is reported for every active event that reaches this point,
                    // even one whose boxCode did not match in onBoxOnline.
                    JCAnalysis.getInstance().onWSSuccessEvent(System.currentTimeMillis());
                }

            } catch (Exception e) {
                JCLog.e(LOG_TAG, "SubscribeWsListener -> onMessage()  exception : " + e.toString());
            }

        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            JCLog.i(LOG_TAG, "SubscribeWsListener -> onOpen()  " + (response != null ? response.toString() : " is null"));
        }
    }

}
