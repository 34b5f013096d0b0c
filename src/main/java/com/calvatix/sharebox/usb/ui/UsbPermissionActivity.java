/*
 * Takes over a plugged-in USB accessory, gets permission for it, connects through
 * UsbConnectionManager and then sends the phone's current Wi-Fi name and a typed password to the
 * box. requestUsbPermission decides from the activity intent whether to ask the system first, with
 * the answer arriving through PermissionReceiver, or to connect at once on a background thread.
 * Connecting and setup are each guarded by a ten-second countdown whose expiry shows the
 * disconnect dialog; a successful connect or any setup reply stops it through stopTime. The Wi-Fi
 * name is refreshed on each onResume, and unplugging the cable finishes the screen.
 */
package com.calvatix.sharebox.usb.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.WifiBean;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.permission.AppUtils;
import com.calvatix.sharebox.usb.UsbConnectionListener;
import com.calvatix.sharebox.usb.UsbConnectionManager;
import com.calvatix.sharebox.protocol.message.RequestCallback;
import com.calvatix.sharebox.protocol.message.ResponseDesc;
import com.calvatix.sharebox.util.AppUtil;
import com.calvatix.sharebox.views.CommonDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UsbPermissionActivity extends BaseActivity implements View.OnClickListener, UsbConnectionListener {

    private static final String TAG = "UsbPermissionActivity";

    /**
     * Action of the PendingIntent handed to UsbManager.requestPermission; PermissionReceiver
     * listens for it.
     */
    private static final String USB_PERMISSION_ACTION = "com.calvatix.action.usb.permission";
    /**
     * Broadcast reporting USB connection state; UsbStateReceiver reads its "connected" extra.
     */
    private static final String USB_STATE_ACTION = "android.hardware.usb.action.USB_STATE";
    private PermissionReceiver permissionReceiver = null;
    private UsbStateReceiver usbStateReceiver = null;
    private UsbAccessory accessory = null;
    private AppCompatTextView nameText = null;
    private AppCompatEditText passwordEdit = null;
    private AppCompatTextView wifiNameText = null;
    private UsbPermissionActivity thisActivity = this;
    /**
     * Written from the getSimpleInfo reply before showBoxName is posted to the UI thread, which
     * then displays it.
     */
    private String boxName = null;
    //控制器USB连接管理
    private UsbConnectionManager usbConnector = null;
    private AppCompatTextView confirmText;
    private CommonDialog wifiDialog;
    private WifiManager wifiManager;
    /**
     * Last Wi-Fi read by readWifiInfo; setupWifi takes its ssid, and while it is null setup stops
     * at the Wi-Fi name toast.
     */
    private WifiBean wifiBean;

    /**
     * Handles the reply to the getSimpleInfo request sent in tryConnect; every UI change is posted
     * with runOnUiThread so the dialog and text views are touched only on the main thread.
     */
    private RequestCallback discoveryCallback = new RequestCallback<BoxInfo>() {
        private void showRequestTimeout() {
            cancelProgressDialog();
            JCLog.i("UsbPermissionActivity", "onDiscoveryCallback onRequestTimeout");
            JCToast.show(getResources().getText(R.string.usb_message_info_failed).toString());
        }

        private void showBoxName() {
            cancelProgressDialog();
            nameText.setText(boxName);
        }

        private void showFailed() {
            cancelProgressDialog();
            JCToast.show(getResources().getText(R.string.usb_message_info_failed).toString());
        }

        @Override
        public void onStart() {
            runOnUiThread(() -> showRequestTimeout());
        }

        @Override
        public void onResult(ResponseDesc desc, BoxInfo retBox) {
            // Code 0 means success; only boxName is taken from the reply, and it is stored before
            // the UI update is posted so showBoxName reads the new value.
            if (desc.code == 0) {
                boxName = retBox.boxName;
                JCLog.i("UsbPermissionActivity", "onDiscoveryCallback onResponse code == 0");
                runOnUiThread(() -> showBoxName());
            } else {
                JCLog.i("UsbPermissionActivity", "onDiscoveryCallback onResponse code != 0");
                runOnUiThread(() -> showFailed());
            }
        }
    };
    private CommonDialog disconnectDialog;
    private CommonDialog resultDialog;
    /**
     * Handle of the running countdown; startTimeoutCountdown replaces it and stopTime disposes it.
     */
    private io.reactivex.disposables.Disposable timerDisposable;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_setup_via_usb);
        nameText = findViewById(R.id.atv_name);
        passwordEdit = findViewById(R.id.aet_wifi_password);
        wifiNameText = findViewById(R.id.atv_wifi_name);
        confirmText = findViewById(R.id.atv_confirm);
        wifiNameText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        // The state receiver is registered before permission is requested, so an unplug during the
        // system prompt still closes the screen.
        registerUsbStateReceiver();
        requestUsbPermission();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

    }
    /**
     * Shown after setupWlan returns code 0; the disconnect dialog is dismissed first so the two
     * never overlap, and the dialog is built once and reused on later calls.
     */
    public void showResultDialog() {
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
        if (resultDialog == null) {
            resultDialog = new CommonDialog(thisActivity);
            resultDialog.setOnLeftClickListener(v -> onResetClick(v));
            resultDialog.setOnRightClickListener(v -> onCloseClick(v));
            resultDialog.setCancelableOnTouchOutside(false);
            resultDialog.setTitle(getResources().getString(R.string.usb_dialog_content));
            resultDialog.setLeftButtonText("重新配置");
            resultDialog.setRightButtonText("关闭");
        }
        resultDialog.show();
    }

    /**
     * Reset keeps the screen open with an empty password field for another attempt.
     */
    private void onResetClick(View v) {
        passwordEdit.setText("");
        resultDialog.dismiss();
    }

    private void onCloseClick(View v) {
        resultDialog.dismiss();
        finish();
    }

    /**
     * Any broadcast with this action reruns requestUsbPermission. That method decides from the
     * activity's own intent, so a grant first clears its "permission" extra and the rerun connects.
     */
    private class PermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JCLog.i(TAG, "PermissionReceiver Permission granted." + intent.getAction());
            if (USB_PERMISSION_ACTION.equalsIgnoreCase(intent.getAction())) {
                // Only a grant clears the flag; after a denial the flag stays true and
                // requestUsbPermission asks again.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    getIntent().putExtra("permission", false);
                }
                requestUsbPermission();
            }
        }
    }
    /**
     * Finishes the screen when USB is unplugged, stopping the connection worker first; USB_STATE
     * broadcasts with connected true are ignored.
     */
    private class UsbStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (USB_STATE_ACTION.equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (!bundle.getBoolean("connected")) {
                    if (usbConnector != null) {
                        usbConnector.stopWorker();
                    }
                    finish();
                }
            }
        }
    }
    /**
     * Disposes the countdown if one is running; with no timer or an already disposed one it does
     * nothing.
     */
    public void stopTime() {
        if (timerDisposable == null || timerDisposable.isDisposed())
            return;
        timerDisposable.dispose();
    }
    /**
     * Runs on the thread started by startConnection, so the one-second sleep does not stall the UI
     * thread. The manager is created once and reused on later attempts; a successful connect asks
     * the box for its basic info and stops the countdown, while a failed one only logs a warning
     * and leaves the countdown to show the disconnect dialog.
     */
    private void tryConnect(final UsbAccessory accessory) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (usbConnector == null) {
            usbConnector = new UsbConnectionManager(this);
        }
        if (usbConnector.connect(accessory, (byte) 0)) {
            usbConnector.sendRequest("jcbox://manager/v1/admin/getSimpleInfo", null, null, discoveryCallback, BoxInfo.class);
            JCLog.i(TAG, "tryConnect ");
            stopTime();
        } else {
            JCLog.w(TAG, "连接未成功.");
        }
    }
    /**
     * Asks for both location permissions; once they are granted readWifiInfo runs again and can
     * fall back to the configured network list, and if the user chose never to be asked again
     * AppUtils.handleNeverAskAgain takes over.
     */
    private void requestLocationPermission() {
        XXPermissions.with(this)
                .permission(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            AppUtils.handleNeverAskAgain(thisActivity, this, permissions);
                        } else {
                            JCToast.show(MyApplication.getInstance().getString(R.string.permission_location_denied));
                        }
                    }
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        readWifiInfo();
                    }
                });
    }
    /**
     * Registered only when a permission prompt is actually shown; the null check keeps repeated
     * requests from registering the receiver twice.
     */
    private void registerPermissionReceiver() {
        if (permissionReceiver == null) {
            permissionReceiver = new PermissionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(USB_PERMISSION_ACTION);
            registerReceiver(permissionReceiver, filter);
        }
    }

    private void registerUsbStateReceiver() {
        if (usbStateReceiver == null) {
            usbStateReceiver = new UsbStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(USB_STATE_ACTION);
            registerReceiver(usbStateReceiver, filter);
        }
    }
    @Override
    public void onClick(View v) {
        // Only the Wi-Fi name row has its own case; the confirm button, the only other view given
        // this listener, starts setup.
        switch (v.getId()) {
            case R.id.atv_wifi_name:
                PageRouter.openWifiSettings(thisActivity);
                break;
            default:
                setupWifi();
        }
    }
    /**
     * Runs on every onResume so the name follows changes made in the system Wi-Fi screens. With
     * Wi-Fi off or not connected it shows the prompt dialog and blanks the displayed name by
     * formatting the template with an empty string instead of reading the network.
     */
    private void checkWifiState() {
        AppUtils.prepareWifiCheck(activity);
        if (!wifiManager.isWifiEnabled() || !AppUtil.isWifiConnected(thisActivity)) {
            if (wifiDialog == null ) {
                wifiDialog = new CommonDialog(thisActivity);
                wifiDialog.setOnLeftClickListener(v -> onWifiCancelClick(v));
                wifiDialog.setOnRightClickListener(v -> onWifiConfirmClick(v));
                wifiDialog.setCancelableOnTouchOutside(false);
                wifiDialog.setTitle(getResources().getString(R.string.wifi_dialog_content));
                wifiDialog.setLeftButtonText(getResources().getString(R.string.cancel));
                wifiDialog.setRightButtonText(getResources().getString(R.string.confirm));
            }
            wifiDialog.show();
            wifiNameText.setText(String.format(getResources().getString(R.string.search_wifi_name), ""));
            return;
        }
        readWifiInfo();
    }
    private void onWifiCancelClick(View v) {
        wifiDialog.dismiss();
    }
    /**
     * Opens the system Wi-Fi picker; coming back from it triggers onResume, which checks Wi-Fi
     * again.
     */
    private void onWifiConfirmClick(View v) {
        wifiDialog.dismiss();
        PageRouter.openWifiNetworkPicker(thisActivity);
    }
    private void onDisconnectCancelClick(View v) {
        disconnectDialog.dismiss();
    }

    private void onDisconnectConfirmClick(View v) {
        disconnectDialog.dismiss();
        finish();
    }
    /**
     * Builds a WifiBean for the connected network. The name comes from the active NetworkInfo
     * extra when that is present, otherwise from WifiInfo. When the name is empty or reported as
     * unknown, the method requests fine location if it is missing and stops, to run again after
     * the grant; with the permission held it looks the current networkId up in the configured
     * networks.
     */
    private void readWifiInfo() {
        if (!wifiManager.isWifiEnabled() || !AppUtil.isWifiConnected(thisActivity)) {
            return;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        WifiBean wifiBean = new WifiBean();
        wifiBean.ssid = (networkInfo == null || TextUtils.isEmpty(networkInfo.getExtraInfo())) ? wifiInfo.getSSID() : networkInfo.getExtraInfo();
        if (TextUtils.isEmpty(wifiBean.ssid) || wifiBean.ssid.contains("unknown ssid")) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : wifiConfigs) {
                if (config.networkId == wifiInfo.getNetworkId()) {
                    wifiBean.ssid = config.SSID;
                    break;
                }
            }
        }

        if (networkInfo != null && wifiInfo != null) {
            JCLog.d(TAG, "networkInfo++======" + networkInfo + "|wifiInfo.ssid" + wifiInfo + "|wifiInfo.workID" + wifiInfo.getNetworkId());
        }
        // The two quote checks strip leading and trailing double quotes separately: a name stored
        // as "Home" in quotes becomes Home, and a name with only a leading quote loses just that
        // one.
        if (!TextUtils.isEmpty(wifiBean.ssid) && wifiBean.ssid.startsWith("\"")) {
            wifiBean.ssid = wifiBean.ssid.substring(1, wifiBean.ssid.length());
        }
        if (!TextUtils.isEmpty(wifiBean.ssid) && wifiBean.ssid.endsWith("\"")) {
            wifiBean.ssid = wifiBean.ssid.substring(0, wifiBean.ssid.length() - 1);
        }
        // The placeholder is cleared only after quote stripping, so an unresolved unknown name
        // ends up empty and setupWifi rejects it.
        if ("<unknown ssid>".equals(wifiBean.ssid)) {
            wifiBean.ssid = "";
        }
        // hasWifiPw is always false here; this method does not learn from the system whether the
        // network has a password.
        wifiBean.hasWifiPw = false;
        setWifiName(wifiBean);
    }
    /**
     * Stores the bean for setupWifi as well as displaying it; a null bean clears the stored value
     * but leaves the text unchanged.
     */
    private void setWifiName(WifiBean wifiBean) {
        this.wifiBean = wifiBean;
        JCLog.d(TAG, "setWifiName++======bean" + wifiBean);
        if (wifiBean != null) {
            wifiNameText.setText(String.format(getResources().getString(R.string.search_wifi_name), wifiBean.ssid));
        }
    }
    /**
     * Built once, with fixed text telling the user to replug the cable; confirm closes the screen
     * and cancel only hides the dialog. The result dialog is dismissed first so only one of them
     * is visible.
     */
    private void showDisconnectDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (disconnectDialog == null) {
            disconnectDialog = new CommonDialog(thisActivity);
            disconnectDialog.setOnLeftClickListener(v -> onDisconnectCancelClick(v));
            disconnectDialog.setOnRightClickListener(v -> onDisconnectConfirmClick(v));
            disconnectDialog.setCancelableOnTouchOutside(false);
            disconnectDialog.setContentText("请您拔线再插，点确定关闭界面");
            disconnectDialog.setLeftButtonText(getResources().getString(R.string.cancel));
            disconnectDialog.setRightButtonText(getResources().getString(R.string.confirm));
        }
        disconnectDialog.show();
    }
    /**
     * Goes through runOnUiThread because it is reached from onUsbConnectionError as well as from
     * the countdown.
     */
    private void showDisconnectDialogOnUiThread() {
        runOnUiThread(() -> showDisconnectDialog());
    }
    /**
     * Counts from 10 down to 0 once per second: interval emits 0, 1, … (the first at once),
     * take(11) stops after 10, and map turns these into 10, 9, … 0, so 0 arrives about ten seconds
     * after the start. At 0 the progress dialog is hidden and the disconnect dialog shown. Any
     * earlier timer is disposed first so only one runs, and the chain also ends when the activity
     * is destroyed.
     */
    private void startTimeoutCountdown() {
        stopTime();
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(11)
                .map(aLong -> 10 - aLong).compose(bindUntilEvent(com.trello.rxlifecycle3.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Kept so stopTime can cancel the countdown when a reply or a successful
                        // connect arrives before zero.
                        timerDisposable = d;
                    }
                    @Override
                    public void onNext(Long aLong) {
                        JCLog.i(TAG, "timeOut num" + aLong);
                        if (aLong.longValue() == 0) {
                            JCLog.i(TAG, "timeOut onResponse");
                            cancelProgressDialog();
                            showDisconnectDialogOnUiThread();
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
    /**
     * The connect attempt gets its own thread while the countdown starts at once; tryConnect
     * sleeps a second first, so a successful connect normally finds the timer running and stops
     * it.
     */
    private void startConnection(UsbAccessory accessory) {
        new Thread(() -> tryConnect(accessory)).start();
        startTimeoutCountdown();
    }
    /**
     * The Wi-Fi name must be non-empty and the password either empty or at least 8 characters, so
     * "abc123" with 6 is rejected while an empty password passes.
     */
    private void setupWifi() {
        String ssid = null;
        if (wifiBean != null) {
            ssid = wifiBean.ssid;
        }
        String pw = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(ssid)) {
            JCToast.show("请输入wifi名称");
            return;
        }
        if (!TextUtils.isEmpty(pw) && pw.length() < 8) {
            JCToast.show("请输入8位及以上wifi密码");
            return;
        }
        // Not connected yet (tryConnect still waiting or permission pending): nothing to send on.
        if (usbConnector == null) {
            return;
        }
        // The progress dialog appears only after validation and the connector check, so no early
        // return leaves it open.
        showProgressDialog(true);

        // The request body is a plain map with the keys ssid and password.
        HashMap map = new HashMap();
        map.put("ssid", ssid);
        map.put("password", pw);

        // On code 0 the USB connection is closed right after the result dialog is posted; a
        // non-zero code shows the failure toast, and each path calls stopTime so the countdown
        // does not also show the disconnect dialog.
        usbConnector.sendRequest("jcbox://manager/v1/admin/setupWlan", null, map, new RequestCallback<Void>() {
            private void showSetupTimeout() {
                stopTime();
                cancelProgressDialog();
                JCToast.show("连接超时");
            }

            private void showSetupFailed() {
                stopTime();
                cancelProgressDialog();
                JCToast.show("连接异常");
            }

            private void showSetupResult() {
                stopTime();
                cancelProgressDialog();
                showResultDialog();
            }
            @Override
            public void onStart() {
                JCLog.i(TAG, "trySetupWifi onRequestTimeout");
                runOnUiThread(() -> showSetupTimeout());
            }

            @Override
            public void onResult(ResponseDesc desc, Void retObj) {
                JCLog.i(TAG, "trySetupWifi onResponse");
                if (desc.code == 0) {
                    runOnUiThread(() -> showSetupResult());
                    usbConnector.close();
                } else {
                    runOnUiThread(() -> showSetupFailed());
                }
            }
        }, Void.class);
        // The countdown starts after sendRequest returns; if no callback stops it within ten
        // seconds, the progress dialog is hidden and the disconnect dialog shown.
        startTimeoutCountdown();
    }
    /**
     * Each field is nulled after unregistering, so a second call does nothing and the register
     * methods can register again.
     */
    private void unregisterReceivers() {
        if (permissionReceiver != null) {
            unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
        if (usbStateReceiver != null) {
            unregisterReceiver(usbStateReceiver);
            usbStateReceiver = null;
        }
    }
    /**
     * Reads the accessory and the "permission" flag from the current intent. When the flag is true
     * the system permission dialog is requested with a broadcast PendingIntent whose answer
     * reaches PermissionReceiver; otherwise the accessory is treated as already permitted and the
     * connection starts.
     */
    private void requestUsbPermission() {
        Intent intent = getIntent();
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        accessory = (UsbAccessory) intent.getParcelableExtra("accessory");
        if (intent.getBooleanExtra("permission", false)) {
            JCLog.i(TAG, "Try request permission");
            PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(USB_PERMISSION_ACTION), 0);
            registerPermissionReceiver();
            usbManager.requestPermission(accessory, permissionIntent);
        } else {
            JCLog.i(TAG, "Permission already granted.");
            startConnection(accessory);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because requestUsbPermission reads getIntent(); without it the
        // accessory and flag of the old intent would be used.
        setIntent(intent);
        requestUsbPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks Wi-Fi each time the screen returns, for example from the Wi-Fi settings or
        // picker.
        checkWifiState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is disposed and the connector closed even if setup never finished;
        // unregisterReceivers skips receivers that were never registered.
        stopTime();
        if (usbConnector != null) {
            usbConnector.close();
        }
        unregisterReceivers();
    }


    @Override
    public void onUsbConnectionError(int errorCode) {
        showDisconnectDialogOnUiThread();
    }

    /**
     * Type passed to sendRequest for the getSimpleInfo reply; only boxName is read on this screen.
     */
    public static class BoxInfo implements Serializable {
        public String boxSn;
        public String boxCode;
        public String boxName;
        public String ipv4;
        public int hasAdmin;
        public int hasNetwork;
    }
}
