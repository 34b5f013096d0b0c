/*
 * Guides the user through a Bluetooth search for nearby boxes and lists each one that reports
 * ready so it can be opened. The screen has three states held in viewStatus, and changeViewShow is
 * the single place that switches the views between them. A start request passes through
 * checkBluetoothAndConnect, the location permission request and connectBluetooth, which registers
 * this activity as a JcBluetoothClient listener and starts the client. If Bluetooth is off,
 * BlueToothValueReceiver resumes connectBluetooth once the adapter reports it is on. Ready devices
 * are collected in cachedDevices and copied into DeviceAdapter, while a 60-second countdown ends
 * each search.
 */
package com.calvatix.sharebox.pages.guide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.btnetwork.JcBluetoothClient;
import com.calvatix.sharebox.btnetwork.JcBtleDevice;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionDialogs;
import com.calvatix.sharebox.permission.PermissionHelper;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DisposeNetworkActivity extends BaseActivity implements JcBluetoothClient.ConnectionListener {
    /**
     * Alias for the activity, needed inside anonymous callbacks where this refers to the callback
     * and not the activity.
     */
    private DisposeNetworkActivity self = this;
    private BlueToothValueReceiver receiver;
    private BluetoothAdapter bluetoothAdapter;
    DeviceAdapter adapter;
    /**
     * Devices that reported ready with a non-empty boxSn, at most one per address;
     * onConnectionStatusChanged adds and removes entries only inside blocks synchronized on this
     * list.
     */
    private List<JcBtleDevice> cachedDevices = new ArrayList<>();
    private RelativeLayout searchLayout;
    private ImageView scanImage;
    private AppCompatTextView retryText, numberText;
    private MaterialProgressBar loadingBar;
    /**
     * Written at once when changeViewShow is called, before its view updates run on the main
     * thread; the countdown, onResume and back handling all read it.
     */
    private int viewStatus = 1;
    private Animation scanAnimation;
    /**
     * Holds the "enterWay" extra only when it is 1 or 2, and any other extra leaves it at 0; with
     * 2, back always finishes and choosing a device also closes this screen.
     */
    private int enterWay;
    RecyclerView recyclerView;
    ConfirmDialog dialog = null;
    /**
     * Subscription of the running countdown, kept so a new countdown or a switch to state 1 can
     * cancel the earlier one.
     */
    private Disposable disposable;
    private static final String TAG = "DisposeNetworkActivity";

    /**
     * Binds the views, registers the state receiver that onDestroy unregisters, reads the entry
     * extra and wires the click handlers.
     */
    private void initViews() {
        retryText = findViewById(R.id.atv_retry);
        recyclerView = findViewById(R.id.rv_blooth);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(self, LinearLayoutManager.VERTICAL, false));
        adapter = new DeviceAdapter(DisposeNetworkActivity.this);
        recyclerView.setAdapter(adapter);
        loadingBar = findViewById(R.id.mpb_loading);
        numberText = findViewById(R.id.atv_number);
        AppCompatTextView inviteCodeText = findViewById(R.id.invite_code);
        scanImage = findViewById(R.id.searching_scan);
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.repeat);
        RelativeLayout backLayout = findViewById(R.id.back);
        searchLayout = findViewById(R.id.rl_search_booth);
        RelativeLayout titleBackLayout = findViewById(R.id.title_back);
        AppCompatTextView sourceText = findViewById(R.id.atv_source);
        AppCompatTextView titleText = findViewById(R.id.title_name);
        AppCompatTextView buttonText = findViewById(R.id.atv_button);
        sourceText.setText(getResources().getString(R.string.devices_dispose_network_hint));
        titleText.setText(getResources().getString(R.string.devices_dispose_network));
        buttonText.setText(getResources().getString(R.string.devices_dispose_network_button));

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Its STATE_ON case calls connectBluetooth again, which finishes the start that an
        // enable() call left pending.
        receiver = new BlueToothValueReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, intentFilter);

        Intent intent = getIntent();

        // An extra of 1, or none, keeps the initial screen and waits for the button; 2 starts the
        // Bluetooth check right away; any other value leaves viewStatus at its default of 1.
        if (intent.getIntExtra("enterWay", 1) == 1) {
            enterWay = intent.getIntExtra("enterWay", 1);
            viewStatus = 1;
        } else if (intent.getIntExtra("enterWay", 1) == 2) {
            enterWay = intent.getIntExtra("enterWay", 1);
            viewStatus = 2;
            checkBluetoothAndConnect();
        }
        ViewUtils.bindClick(backLayout, this::onBackLayoutClick);
        ViewUtils.bindClick(retryText, this::onRetryClick);
        ViewUtils.bindClick(inviteCodeText, this::onInviteCodeClick);
        ViewUtils.bindClick(titleBackLayout, this::onTitleBackClick);
        ViewUtils.bindClick(buttonText, this::onButtonClick);
    }

    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    private void dismissDialogAndRequestPermission(View v) {
        dialog.dismiss();
        requestLocationPermission();
    }

    /**
     * Entry point of a search. With Bluetooth off it shows a confirm dialog, built once and then
     * reused, whose confirm button continues with the location permission request. With Bluetooth
     * on it connects if location permission is already held and otherwise asks for it.
     */
    private void checkBluetoothAndConnect() {
        if (!bluetoothAdapter.isEnabled()) {
            if (dialog == null) {
                dialog = new ConfirmDialog(this);
                dialog.setOnLeftClick(v -> dismissDialog(v));
                dialog.setOnRightClick(v -> dismissDialogAndRequestPermission(v));
                // Not cancelable, so the dialog closes only through its two buttons.
                dialog.setCancelable(false);
                dialog.setContent(getResources().getString(R.string.devices_dispose_network_dialog_content));
                dialog.setContentColor(getResources().getColor(R.color.colorRed));
                dialog.setLeftTextColor(getResources().getColor(R.color.colorGrey99));
                dialog.setLeftText(getResources().getString(R.string.cancel));
                dialog.setRightText(getResources().getString(R.string.confirm));
            }
            dialog.show();
        } else {
            if (PermissionHelper.of(self).hasPermissions(PermissionConstants.PermissionGroup.LOCATION)) {
                connectBluetooth();
                changeViewShow(2);
            } else {
                requestLocationPermission();
            }
        }
    }

    /**
     * Does nothing unless both fine and coarse location are granted. With the adapter off it only
     * calls enable(); the receiver's STATE_ON case then calls this method again, which takes the
     * else branch, registers the listener, starts the client and shows the searching state.
     */
    private void connectBluetooth() {
        if (PermissionHelper.of(self).hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            } else {
                JcBluetoothClient.getInstance().addListener(DisposeNetworkActivity.this);
                JcBluetoothClient.getInstance().start();
                changeViewShow(2);
            }
        }
    }

    /**
     * Asks for both location permissions. On grant the flow goes on in connectBluetooth, on
     * rejection a reject dialog is shown, and when a rationale is due only a toast appears.
     */
    private void requestLocationPermission() {
        PermissionHelper.of(self).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
                .setCallback(new PermissionCallback() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onPermissionGranted() {
                        connectBluetooth();
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onPermissonReject(final String[] permisson) {
                        // This callback is passed on as the second argument, which is why the
                        // activity is reached through self.
                        PermissionDialogs.showRejectDialog(self, this, permisson);
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void shouldShowRational(final String[] permisson) {
                        JCToast.show(MyApplication.getInstance().getString(R.string.permission_location_denied));
                    }
                }).execute();
    }

    /**
     * Runs a countdown on the main thread after cancelling any earlier one. interval(0, 1 s) emits
     * 0, 1, 2 and so on, take(61) keeps 0 to 60, and map turns these into 60, 59 … 0. The first
     * value therefore shows at once and 0 arrives about 60 seconds later. The chain is also ended
     * when the activity is destroyed.
     */
    private void startCountdown() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60 + 1)
                .map(aLong -> 60 - aLong)
                .compose(bindUntilEvent(com.trello.rxlifecycle3.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so the next startCountdown or a changeViewShow(1) can dispose it.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // At 0 the search time is over: a screen still searching switches to the
                        // device list, which may be empty, while states 1 and 3 are redrawn as
                        // they stand.
                        if (aLong == 0) {
                            loadingBar.setVisibility(View.GONE);
                            if (viewStatus == 2) {
                                changeViewShow(3);
                            } else if (viewStatus == 1 || viewStatus == 3) {
                                changeViewShow(viewStatus);
                            }
                        }
                        // Concatenating an empty string turns the Long into text for setText.
                        numberText.setText(aLong + "");
                        numberText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void onBackLayoutClick(Object v) throws Exception {
        onBackPressed();
    }

    private void onRetryClick(Object v) throws Exception {
        // changeViewShow(2) starts the client again and restarts the countdown, so a retry begins
        // a fresh 60-second window.
        JcBluetoothClient.getInstance().start();
        loadingBar.setVisibility(View.VISIBLE);
        changeViewShow(2);
    }

    private void onInviteCodeClick(Object v) throws Exception {
        // Restarts the countdown and the client without changing the screen state.
        startCountdown();
        JcBluetoothClient.getInstance().start();
    }

    private void onTitleBackClick(Object v) throws Exception {
        onBackPressed();
    }

    private void onButtonClick(Object v) throws Exception {
        checkBluetoothAndConnect();
    }

    // 1: initial page, 2: searching, 3: found device list
    @SuppressLint("CheckResult")
    public void changeViewShow(int changeViewStatus) {
        // Posting the view work to the main thread lets client callbacks such as
        // onConnectionStatusChanged call this method directly. State 1 cancels the countdown, and
        // state 2 starts both the countdown and the client.
        viewStatus = changeViewStatus;
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe( integer -> {
            if (changeViewStatus == 1) {
                if (disposable != null) {
                    if (!disposable.isDisposed()) {
                        disposable.dispose();
                    }
                }
                scanImage.clearAnimation();
                loadingBar.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);
                setStatusBar();
            } else if (changeViewStatus == 2) {
                recyclerView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                scanImage.startAnimation(scanAnimation);
                startCountdown();
                JcBluetoothClient.getInstance().start();
                setStatusBarForDefaultMode(false,MyApplication.getInstance().getResources().getColor(R.color.colorFFFD8943));
            } else if (viewStatus == 3) {
                scanImage.clearAnimation();
                loadingBar.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The adapter copies the cache into its own list, so later cache changes show up
                // only on the next switch to state 3.
                adapter.setDevices(cachedDevices);
                retryText.setVisibility(View.VISIBLE);
                setStatusBar();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When opened with enterWay 2, back always closes the screen. Otherwise searching and the
        // list both return to state 1 (--viewStatus turns 2 into 1), and only from state 1 does
        // back close the activity.
        if (enterWay == 2) {
            finish();
        } else {
            if (viewStatus == 2) {
                changeViewShow(--viewStatus);
            } else if (viewStatus == 3) {
                changeViewShow(1);
                viewStatus = 1;
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBluetoothError(int code) {
        // Code 100 only restarts the client. Codes 101 and 102 go back through
        // checkBluetoothAndConnect, which shows the dialog again while Bluetooth is off. Any other
        // code is ignored.
        if (code == 100) {
            JCLog.d(TAG, "onBluetoothError ERROR_BLUETOOTH_NOT_READY" + code);
            JcBluetoothClient.getInstance().start();
        } else if (code == 101) {
            JCLog.d(TAG, "onBluetoothError ERROR_BLUETOOTH_DISABLED" + code);
            checkBluetoothAndConnect();
        } else if (code == 102) {
            JCLog.d(TAG, "onBluetoothError ERROR_WAIT_BLUETOOTH_ENABLE_TIMEOUT" + code);
            checkBluetoothAndConnect();
        }
    }

    @Override
    public void onConnectionStatusChanged(JcBtleDevice device, int newStatus) {
        // Status 1 and any unlisted status only reach the final log. Status 0 removes the device
        // from the cache using equals, and status 3 adds it once per address and shows the list.
        if (newStatus == 1) {
            JCLog.i(TAG, "连接到： " + device);
        } else if (newStatus == 0) {
            JCLog.i(TAG, "连接断开： " + device);
            synchronized (cachedDevices) {
               cachedDevices.remove(device);
            }
        } else if (newStatus == 3) {
            JCLog.i(TAG, "准备好： " + device);
            // Duplicates are found by address, so a repeated ready report for a known address adds
            // no row but still refreshes the list.
            if (device != null && !TextUtils.isEmpty(device.boxSn)) {
                boolean existed = false;
                synchronized (cachedDevices) {
                    for (int i = 0; i < cachedDevices.size(); i++) {
                        if (cachedDevices.get(i).getAddress().equals(device.getAddress())) {
                            existed = true;
                            break;
                        }
                    }
                    if (!existed) {
                        cachedDevices.add(device);
                    }
                }
                changeViewShow(3);
            }
        }
        JCLog.d(TAG, "cachedDevices=" + cachedDevices);
    }

    public class BlueToothValueReceiver extends BroadcastReceiver {
        /**
         * Fallback for getIntExtra that matches none of the four adapter state constants, so a
         * broadcast without EXTRA_STATE falls to the default branch.
         */
        public int stateValue = 1000;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, stateValue)) {
                    case BluetoothAdapter.STATE_OFF:
                        JCLog.d(TAG, "蓝牙已关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        JCLog.d(TAG, "正在关闭蓝牙");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        JCLog.d(TAG, "蓝牙已打开");
                        // Runs for every switch to on while the receiver is registered, not only
                        // those caused by this screen's enable() call.
                        DisposeNetworkActivity.this.connectBluetooth();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        JCLog.d(TAG, "正在打开蓝牙");
                        break;
                    default:
                        JCLog.d(TAG, "未知状态");
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is stopped only while the adapter is on; the listener and the state receiver
        // are always removed.
        if (bluetoothAdapter.isEnabled()) {
            JcBluetoothClient.getInstance().stop();
        }
        JcBluetoothClient.getInstance().removeListener(DisposeNetworkActivity.this);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only with the list showing and Bluetooth on are the listener and the client restarted
        // when the activity returns to the foreground.
        if(viewStatus == 3) {
            if (bluetoothAdapter.isEnabled()) {
                JcBluetoothClient.getInstance().addListener(DisposeNetworkActivity.this);
                JcBluetoothClient.getInstance().start();
            }
        }
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_dispose_network);
        initViews();
    }

    /**
     * Shows the devices plus one extra row: with no devices that single row is the empty
     * placeholder, otherwise the last row is a footer. For example, 2 devices give 3 items, where
     * positions 0 and 1 are devices and 2 is the footer; 0 devices give 1 item, the empty view.
     */
    static class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        private DisposeNetworkActivity activity;
        private List<JcBtleDevice> devices = new ArrayList<>();
        private View emptyView = null;
        private int TYPE_DEVICE = 0;
        private int TYPE_EMPTY  = 1;
        private int TYPE_FOOTER = 2;

        public DeviceAdapter(DisposeNetworkActivity context) {
            this.activity = context;
            // Ids are positions (see getItemId), so an id follows the row slot, not the device
            // shown in it.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            if (type == TYPE_EMPTY) {
                // Kept so setEmptyResource and setEmptyText can change its text; until this row is
                // created those calls do nothing.
                emptyView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_blooth_empty, viewGroup, false);
                return new DeviceViewHolder(TYPE_EMPTY, emptyView);
            }
            if ( type == TYPE_FOOTER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_blooth_footer, viewGroup, false);
                return new DeviceViewHolder(TYPE_FOOTER, view);
            }

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_blooth_adapter, viewGroup, false);
            return new DeviceViewHolder(TYPE_DEVICE, view);
        }

        @Override
        public int getItemViewType(int position) {
            // The footer test comes first: in a non-empty list the row after the last device is
            // the footer.
            if (!devices.isEmpty() && position == devices.size()) {
                return TYPE_FOOTER;
            }

            if (position == 0 && devices.isEmpty()) {
                return TYPE_EMPTY;
            }

            return  TYPE_DEVICE;
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder viewHolder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_EMPTY) {
                return;
            }

            if ( type == TYPE_FOOTER) {
                return;
            }
            // Only device rows get this far, so position is always below devices.size().
            viewHolder.bind(devices.get(position), position);
        }

        @SuppressLint("CheckResult")
        public void setDevices(List<JcBtleDevice> devices) {
            // Runs on the main thread. It announces the removal of all current rows, including the
            // extra one, then replaces the list with a copy of the given elements and refreshes
            // everything.
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                notifyItemRangeRemoved(0, getItemCount());
                this.devices.clear();
                this.devices.addAll(devices);
                notifyDataSetChanged();
            });

        }

        @SuppressLint("CheckResult")
        public void setEmptyResource(int res) {
            if (emptyView == null) {
                return;
            }

            // Sets the text directly when already on the main thread, otherwise posts the same
            // change there.
            if (MyApplication.getInstance().isMainThread()) {
                ((TextView)emptyView.findViewById(R.id.text)).setText(res);
            } else {
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    ((TextView)emptyView.findViewById(R.id.text)).setText(res);
                });
            }
        }

        @SuppressLint("CheckResult")
        public void setEmptyText(String res) {
            if (emptyView == null) {
                return;
            }

            if (MyApplication.getInstance().isMainThread()) {
                ((TextView)emptyView.findViewById(R.id.text)).setText(res);
            } else {
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    ((TextView)emptyView.findViewById(R.id.text)).setText(res);
                });
            }
        }


        @Override
        public int getItemCount() { return devices.size() + 1; }

        @Override
        public long getItemId(int position) { return position; }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView boxNameText, boxSnText;

            /**
             * Only device rows look up the name and sn views, so both stay null in empty and
             * footer rows.
             */
            DeviceViewHolder(int type, @NonNull View itemView) {
                super(itemView);

                if (TYPE_DEVICE == type) {
                    boxNameText = itemView.findViewById(R.id.atv_box_name);
                    boxSnText = itemView.findViewById(R.id.atv_box_sn);
                }
            }

            private void onItemClick(final JcBtleDevice bean, View v) {
                // In the enterWay 2 flow the device is opened with that entry way and this screen
                // closes; otherwise the device opens and this list stays underneath.
                if (activity.enterWay == 2) {
                    PageNavigator.openDeviceWithWay(activity, bean, activity.enterWay);
                    activity.finish();
                } else {
                    PageNavigator.openDevice(activity, bean);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(JcBtleDevice bean, int position) {
                // An empty name or sn leaves the view's current text in place, so a reused row
                // keeps what it showed before.
                String name = bean.boxName;
                if (!TextUtils.isEmpty(name)) {
                    boxNameText.setText(name);
                }

                String sn = bean.boxSn;
                if (!TextUtils.isEmpty(sn)) {
                    boxSnText.setText(sn);
                }

                itemView.setOnClickListener(v -> onItemClick(bean, v));
            }
        }

    }
}
