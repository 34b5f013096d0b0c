/*
 * Searches for boxes that can be added, over both UDP service discovery and Bluetooth, and lists
 * them for the user to pick. The screen starts in a searching state that runs a 60-second
 * countdown and, off the main thread, starts a chain of checks: Bluetooth on (otherwise a dialog),
 * location permission, starting the Bluetooth client, and, once Wi-Fi is on and connected, UDP
 * discovery. Results from both sources merge into the shared devices list, keyed by box code, and
 * either source can switch the screen to the list state. If the countdown ends with nothing found,
 * the activity finishes with RESULT_OK. Receivers, the Bluetooth listener and the discovery
 * callback are released in onDestroy.
 */
package com.calvatix.sharebox.pages.box.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.framwork.discovery.OnDiscoveryCallback;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.btnetwork.JcBluetoothClient;
import com.calvatix.sharebox.btnetwork.JcBtleDevice;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.permission.PermissionNames;
import com.calvatix.sharebox.util.AppUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class BoxSearchActivity extends BaseActivity implements JcBluetoothClient.ConnectionListener {
    private static final String TAG = "BoxSearchActivity";
    /**
     * Alias of this activity, used as the Context inside lambdas and inner classes where this
     * would mean the inner object.
     */
    private final BoxSearchActivity self = this;
    /**
     * 扫描到的设备表
     */
    final List<TempBoxEntity> devices = new ArrayList<>();
    /**
     * 搜索动画
     */
    Animation searchAnimation;
    /**
     * 搜索图标
     */
    private AppCompatImageView searchIcon;
    /**
     * 动画组件
     */
    private Group animGroup;
    /**
     * 标题
     */
    private AppCompatTextView titleText;
    /**
     * 中央搜索列表
     */
    private RecyclerView recyclerView;
    /**
     * 搜索列表适配器
     */
    private BoxAdapter adapter;
    /**
     * wifi未打开dialog
     */
    private CommonDialog wifiDialog;
    /**
     * 倒计时
     */
    private Disposable countdownDisposable;
    /**
     * 网络变化接收器
     */
    JCNetBroadcastReceiver netReceiver;
    /**
     * Default adapter fetched in setContent; every Bluetooth step and onDestroy read its enabled
     * state.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Registered in setContent for adapter state changes and unregistered in onDestroy.
     */
    private BlueToothValueReceiver bluetoothReceiver;
    /**
     * Built on first use by showBluetoothDialog and reused afterwards; both of its buttons dismiss
     * it.
     */
    CommonDialog bluetoothDialog = null;
    /**
     * wifi管理类
     */
    private WifiManager wifiManager;
    /**
     * 添加设备UI 状态: 1 搜索中, 2 显示列表
     */
    private int uiState = 1;
    /**
     * Found services are not handled one by one; results are read only once discovery reports it
     * has finished.
     */
    private final OnDiscoveryCallback discoveryCallback = new OnDiscoveryCallback() {
        @Override
        public void onServiceFound(String s, Map<String, ServiceInfo> map) {
        }

        @Override
        public void onServiceFinish() {

            // The cache key "jcbox" is the same discovery type that searchByUDP registers.
            final Map<String, ServiceInfo> cachedServices = JcDiscoveryManager.getInstance().getCachedServices("jcbox");
            // The callback removes itself, so each later searchByUDP registers it again.
            JcDiscoveryManager.getInstance().unregisterDiscoveryCallback("jcbox", discoveryCallback);

            final List<ServiceInfo> list = new ArrayList<>(cachedServices.values());
            for (int j = 0; j < list.size(); j++) {
                final ServiceInfo serviceInfo = list.get(j);
                // Only services whose hasAdmin is 0 are offered; any other value, or a null entry,
                // is skipped.
                if (null != serviceInfo && 0 == serviceInfo.hasAdmin) {
                    addUdpResult(serviceInfo);
                }
            }
            // The screen switches to the list only when at least one box is known, from this pass
            // or from Bluetooth.
            if (!devices.isEmpty()) {
                BoxSearchActivity.this.uiState = 2;
                refreshUI();
            }
        }
    };

    /**
     * One found box, merged from a UDP result, a Bluetooth device or both. Equality and hash use
     * only boxCode, so indexOf on the devices list finds the existing entry for a box whichever
     * source saw it first. A null boxCode equals only another null boxCode.
     */
    static class TempBoxEntity {
        private String boxCode;
        private UserBoxEntity userBoxEntity;
        private JcBtleDevice jcBtleDevice;

        public String getBoxCode() {
            return boxCode;
        }

        /**
         * Prefers the UDP entity's display text. When that is empty or absent it falls back to the
         * Bluetooth device's display name, and it returns "" rather than null when both are empty.
         */
        public String getDisplayName() {
            String result = null;

            String display = null;
            if (null != userBoxEntity) {
                display = userBoxEntity.getDisplay();
            }

            if (TextUtils.isEmpty(display)) {
                if (null != jcBtleDevice) {
                    display = jcBtleDevice.getDisplayName();
                }
            }

            if (!TextUtils.isEmpty(display)) {
                result = display;
            }

            if (null == result) {
                return "";
            } else {
                return result;
            }
        }

        public JcBtleDevice getBtDevice() {
            return jcBtleDevice;
        }

        public UserBoxEntity getBoxEntity() {
            return userBoxEntity;
        }

        public void setBoxCode(String boxCode) {
            this.boxCode = boxCode;
        }

        @Override
        public boolean equals(Object oth) {
            if (this == oth) return true;
            if (oth == null || getClass() != oth.getClass()) return false;
            TempBoxEntity that = (TempBoxEntity) oth;
            return Objects.equals(boxCode, that.boxCode);
        }

        /**
         * The code is copied from the device only while boxCode is still empty, so an entry
         * already keyed by a UDP code keeps it. Passing null clears the device but leaves the
         * code.
         */
        public void setBtDevice(JcBtleDevice btDevice) {
            if (TextUtils.isEmpty(boxCode)) {
                setBoxCode(null == btDevice ? null : btDevice.getBoxCode());
            }

            this.jcBtleDevice = btDevice;
        }

        /**
         * Same rule as setBtDevice: the entity's code fills boxCode only when none is set yet.
         */
        public void setBoxEntity(UserBoxEntity boxEntity) {
            if (TextUtils.isEmpty(boxCode)) {
                setBoxCode(null == boxEntity ? null : boxEntity.getCode());
            }

            this.userBoxEntity = boxEntity;
        }

        @Override
        public int hashCode() {
            return Objects.hash(boxCode);
        }

        @Override
        public String toString() {
            return "TempBoxEntity{" + "boxCode='" + boxCode + '\'' + ", userBoxEntity=" + userBoxEntity + ", jcBtleDevice=" + jcBtleDevice + '}';
        }
    }

    public class BlueToothValueReceiver extends BroadcastReceiver {
        /**
         * Returned when the broadcast lacks EXTRA_STATE; it matches none of the cases below, so
         * that broadcast is only logged as unknown.
         */
        public int defaultState = 1000;

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((BluetoothAdapter.ACTION_STATE_CHANGED).equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, defaultState);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        JCLog.d(TAG, "蓝牙已打开");
                        // With Bluetooth now on, the permission step runs again and this time
                        // reaches the client start and the Wi-Fi search in enableBluetoothOrScan.
                        requestLocationAndSearch();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        JCLog.d(TAG, "正在关闭蓝牙");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        JCLog.d(TAG, "蓝牙已关闭");
                        // Turning off also re-enters the permission step; with permission held,
                        // enableBluetoothOrScan then asks the adapter to enable again.
                        requestLocationAndSearch();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        JCLog.d(TAG, "正在打开蓝牙");
                        break;
                    default:
                        JCLog.d(TAG, "未知状态");
                }
            }
        }
    }

    /**
     * Shows the entries plus one extra row: a footer after the items, or the empty view when there
     * are none. With two items getItemCount is 3, positions 0 and 1 are items and 2 is the footer;
     * with none the count is 1 and position 0 is the empty view.
     */
    public class BoxAdapter extends RecyclerView.Adapter<BoxAdapter.BoxViewHolder> {
        public static final int TYPE_FOOTER = 2;
        public static final int TYPE_EMPTY = 3;
        public static final int TYPE_ITEM = 4;
        /**
         * Own list of entries, filled only by setData; the activity's devices list is never bound
         * directly.
         */
        private final List<TempBoxEntity> items = new ArrayList<>();
        private View footerView;
        private View emptyView;
        private Context context;

        public BoxAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public BoxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = null;
            switch (viewType) {
                case TYPE_FOOTER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_search_foot, parent, false);
                    footerView = view;
                    break;
                case TYPE_EMPTY:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_search_empty, parent, false);
                    emptyView = view;
                    break;
                case TYPE_ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_search_adapter_item, parent, false);
                    break;
            }

            return new BoxViewHolder(viewType, view);
        }

        @Override
        public void onBindViewHolder(@NonNull BoxViewHolder holder, int position) {
            // The empty view and the footer carry no entry. Returning early keeps items.get from
            // being called at position items.size(), which would be out of range.
            final int type = getItemViewType(position);
            if (TYPE_EMPTY == type) {
                return;
            }

            if (position == items.size()) {
                return;
            }

            final TempBoxEntity bean = items.get(position);
            holder.bind(bean);
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
        public void setData(List<TempBoxEntity> items) {
            JCLog.i(TAG, "setData: " + items);
            // Runs on the main thread under the items lock. The entries of the given list are
            // copied into items, so later changes to the caller's list appear only after another
            // setData.
            checkAndRunOnMainThread(() -> {
                synchronized (this.items) {
                    BoxAdapter.this.notifyItemRangeRemoved(0, BoxAdapter.this.getItemCount());
                    this.items.clear();
                    this.items.addAll(items);
                    BoxAdapter.this.notifyDataSetChanged();
                    JCLog.d(TAG, "刷新数据");
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // The empty check must come first: with no items, position 0 also equals items.size()
            // and would otherwise be typed as a footer.
            if (items.isEmpty() && position == 0) {
                return TYPE_EMPTY;
            }

            if (position == items.size()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not follow a box when the list changes.
            return position;
        }

        class BoxViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView nameText;

            public BoxViewHolder(int type, @NonNull View itemView) {
                super(itemView);

                // The empty layout has no name view, so the lookup is skipped and nameText stays
                // null; onBindViewHolder never calls bind for that type.
                if (type == TYPE_EMPTY) {
                    return;
                }
                nameText = itemView.findViewById(R.id.atv_name);
            }

            public void bind(TempBoxEntity bindEntity) {
                // A null entry is shown blank, and a click on it is only logged.
                if (null == bindEntity) {
                    nameText.setText("");
                    itemView.setOnClickListener((view) -> {
                        JCLog.e(TAG, "当前实例为空");
                    });
                } else {
                    nameText.setText(bindEntity.getDisplayName());
                    itemView.setOnClickListener((view) -> {
                        onItemClick(bindEntity, view);
                    });
                }
            }

            /**
             * UDP info wins: an entry with a box entity opens the bind page even if it also has a
             * Bluetooth device. Only a Bluetooth device leads to network setup with that device,
             * and an entry with neither is only logged.
             */
            private void onItemClick(final TempBoxEntity bindEntity, View view) {
                if (null != bindEntity.getBoxEntity()) {
                    PageRouter.openBoxBind(context, bindEntity.getBoxEntity());
                } else if (null != bindEntity.getBtDevice()) {
                    PageRouter.openBoxSettingNetWithDevice(context, bindEntity.getBtDevice());
                } else {
                    JCLog.e(TAG, "没有Udp或蓝牙信息");
                }
            }
        }
    }

    /**
     * 监听点击"确定"按钮
     */
    private void onBluetoothDialogConfirm(View view) {
        // Confirming goes on to the permission check; enableBluetoothOrScan then asks the adapter
        // to turn on.
        bluetoothDialog.dismiss();
        requestLocationAndSearch();
    }

    private void onWifiDisabled() {
        showWifiDialog();
        JCLog.d(TAG, "未开wifi");
    }

    private void onBluetoothDialogCancel(View view) {
        // Cancel only closes the dialog; the countdown keeps running and finishes the activity
        // after 60 s if nothing was found.
        bluetoothDialog.dismiss();
    }

    /**
     * 设置当前界面使用的数据
     */
    private void applyUiState() {
        // State 1 restarts the search each time it is applied: it starts the animation, hides the
        // list, and restarts the countdown.
        if (uiState == 1) {
            searchIcon.startAnimation(searchAnimation);
            recyclerView.setVisibility(View.GONE);
            animGroup.setVisibility(View.VISIBLE);
            titleText.setText(titleText.getResources().getString(R.string.search_devices));
            // Clearing here means each entry into state 1 begins with an empty devices list.
            devices.clear();
            startCountdown();
        } else if (uiState == 2) {
            titleText.setText(titleText.getResources().getString(R.string.add_device));
            searchIcon.clearAnimation();
            animGroup.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // The adapter, layout manager and decoration are set up only on the first switch to
            // state 2, so repeated refreshes do not stack decorations.
            if (null == adapter) {
                adapter = new BoxAdapter(self);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(self, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(new BoxItemDecoration(BoxSearchActivity.this));
            }

            // The adapter copies the current devices list, so entries added later show only on the
            // next refresh in state 2.
            adapter.setData(devices);
        }
    }

    /**
     * 退出界面
     */
    private void onBackClick(Object view) throws Exception {
        // Bound to the title back button through the throttled click listener.
        onBackPressed();
    }

    /**
     * 点击wifiDialog "退出"按钮
     */
    private void onWifiDialogExit(View view) {
        // Leaving without Wi-Fi ends the screen, with a toast asking the user to connect.
        JCToast.show("请将您的手机连接到WIFI");
        wifiDialog.dismiss();
        finish();
    }

    /**
     * 点击wifiDialog "确定"按钮
     */
    private void onWifiDialogSettings(View view) {
        // Opens the system Wi-Fi picker and keeps the activity alive; a later connectivity change
        // runs the Wi-Fi check again.
        PageRouter.openWifiNetworkPicker(self);
        wifiDialog.dismiss();
    }

    /**
     * Runs on the io scheduler from startCountdown; the value is ignored and only starts the
     * Bluetooth check.
     */
    private void onWifiCheckTick(Integer data) throws Exception {
        ensureBluetoothEnabled();
    }

    /**
     * 异步检查wifi状态并搜索
     */
    @SuppressLint("CheckResult")
    private void scheduleWifiCheck() {
        // Runs checkWifiAndSearch on the Schedulers.io() scheduler. The 1 is only a trigger, and
        // the check may show a dialog, which it posts to the main thread.
        Observable.just(1).observeOn(Schedulers.io()).subscribe(data -> checkWifiAndSearch(data));
    }

    /**
     * 启用蓝牙,并搜索
     */
    private void enableBluetoothOrScan() {
        // enable() only asks the adapter to turn on, so nothing more happens here. The search
        // resumes when BlueToothValueReceiver sees STATE_ON and calls back into this method.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            // The listener is added before start so no connection callback from the client is
            // lost.
            JcBluetoothClient.getInstance().addListener(this);
            JcBluetoothClient.getInstance().start();
            searchWhenWifiReady();
        }
    }

    @SuppressLint("CheckResult")
    private void searchWhenWifiReady() {
        // May try to switch Wi-Fi on. The check below runs at once, so if Wi-Fi is not yet enabled
        // and connected, UDP discovery waits for the network receiver to run checkWifiAndSearch.
        ensureWifiEnabled();
        if (wifiManager.isWifiEnabled() && AppUtil.isWifiConnected(self)) {
            searchByUDP();
            JCLog.d(TAG, "已开wifi");
        }
    }

    /**
     * 更新UI动画/信息列表 | 可以见 applyUiState()
     */
    @SuppressLint("CheckResult")
    private void refreshUI() {
        JCLog.i(TAG, "refreshUI: " + uiState);
        // Callers include io-scheduler and discovery callbacks, so applyUiState, which touches
        // views, is always posted to the main thread.
        checkAndRunOnMainThread(() -> applyUiState());
    }

    private void showWifiDialog() {
        // Built once and reused; later calls only show it again.
        if (null == wifiDialog) {
            wifiDialog = new CommonDialog(self);
            wifiDialog.setOnLeftClickListener(this::onWifiDialogExit);
            wifiDialog.setOnRightClickListener(this::onWifiDialogSettings);
            // Touching outside cannot dismiss it, so the user must pick exit or settings.
            wifiDialog.setCancelableOnTouchOutside(false);
            wifiDialog.setTitle(getResources().getString(R.string.wifi_dialog_content));
            wifiDialog.setContentText("请将您的手机连接到WIFI，并确保与设备即将连接的网络为同一网络");
            wifiDialog.setRightButtonTextColor(getResources().getColor(R.color.colorRed));
            wifiDialog.setLeftButtonTextColor(getResources().getColor(R.color.colorGrey99));
            wifiDialog.setLeftButtonText(getResources().getString(R.string.cancel));
            wifiDialog.setRightButtonText(getResources().getString(R.string.confirm));
        }

        wifiDialog.show();
    }

    /**
     * 倒计时一分钟
     * 根据扫描结果显示界面
     */
    @SuppressLint("CheckResult")
    private void startCountdown() {
        // The Bluetooth and Wi-Fi chain starts off the main thread, in parallel with the timer
        // below.
        Observable.just(1).observeOn(Schedulers.io()).subscribe(data -> onWifiCheckTick(data));
        // Only one timer runs: a countdown from an earlier entry into state 1 is disposed before a
        // new one starts.
        if (null != countdownDisposable && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }


        // interval emits 0, 1, … 60 once per second starting at once. take(61) stops after 60, and
        // the map turns these into 60 down to 0, so 0 arrives 60 s after the start.
        Observable.interval(0, 1L, TimeUnit.SECONDS)
                .take(61)
                .map(data -> {
                    return 60 - data;
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long time) {
                        // Only the final tick acts. An empty list ends the screen with RESULT_OK
                        // and the launching intent; otherwise the list state is shown.
                        if (time == 0) {
                            if (devices.isEmpty()) {
                                Intent intent = getIntent();
                                BoxSearchActivity.this.setResult(Activity.RESULT_OK, intent);
                                BoxSearchActivity.this.finish();
                            } else {
                                BoxSearchActivity.this.uiState = 2;
                                refreshUI();
                            }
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

    private void addUdpResult(ServiceInfo serviceInfo) {
        JCLog.i(TAG, "addUdpResultInList: " + serviceInfo);
        // A probe entry holding only the box code, used with indexOf because equality is by code.
        TempBoxEntity item = new TempBoxEntity();
        item.setBoxCode(serviceInfo.getBoxCode());

        synchronized (devices) {
            boolean exists = false;
            final int index = devices.indexOf(item);
            JCLog.i(TAG, "addUdpResultInList index in list: " + index);
            // An entry already created for this code, for example by Bluetooth, is reused so both
            // sources merge into one row.
            if (index >= 0) {
                item = devices.get(index);
                exists = true;
            }

            UserBoxEntity boxEntity = item.getBoxEntity();
            if (null == boxEntity) {
                boxEntity = new UserBoxEntity();
                item.setBoxEntity(boxEntity);
            }

            // Every null field from the service is stored as "", so the entity never holds null
            // for these.
            boxEntity.setCode(null == serviceInfo.getBoxCode() ? "" : serviceInfo.getBoxCode());
            boxEntity.setRemark(null == serviceInfo.getRemark() ? "" : serviceInfo.getRemark());
            boxEntity.setBoxName(null == serviceInfo.getBoxName() ? "" : serviceInfo.getBoxName());
            boxEntity.setSn(null == serviceInfo.getBoxSn() ? "" : serviceInfo.getBoxSn());
            boxEntity.setOs(null == serviceInfo.getOS() ? "" : serviceInfo.getOS());
            // These three flags are fixed for every UDP result, whatever the service reported.
            boxEntity.setHasAdmin(false);
            boxEntity.setGroup(1);
            boxEntity.setCanBind(true);

            // A new entry is added only when no entry had this code, so each code appears at most
            // once.
            if (!exists) {
                devices.add(item);
            }
        }
    }

    /**
     * 保障蓝牙已打开
     * <p>
     * 若没有启动提示用户打开,用户点击"确定"则申请定位权限并尝试打开蓝牙
     * 若已经启动定位搜索蓝牙设备
     */
    @SuppressLint("CheckResult")
    private void ensureBluetoothEnabled() {
        // Can be reached from the io scheduler, so the dialog is posted to the main thread.
        if (!bluetoothAdapter.isEnabled()) {
            checkAndRunOnMainThread(() -> showBluetoothDialog());
        } else {
            requestLocationAndSearch();
        }
    }

    private void requestLocationAndSearch() {
        // With location permission already held, the flow goes straight on. Otherwise it waits for
        // the request result, and a denial ends the screen with a toast.
        if (XXPermissions.isGranted(activity, PermissionNames.PermissionGroups.LOCATION_PERMISSIONS)) {
            enableBluetoothOrScan();
        } else {
            XXPermissions.with(activity).permission(PermissionNames.PermissionGroups.LOCATION_PERMISSIONS).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    enableBluetoothOrScan();
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    JCToast.show(MyApplication.getInstance().getString(R.string.permission_location_denied));
                    BoxSearchActivity.this.finish();
                }
            });
        }
    }

    /**
     * 保障 WIFI 已打开
     * 若尝试开启失败,则检查WIFI状态并提示用户打开WIFI
     */
    private void ensureWifiEnabled() {
        // The manager is cached in the field for searchWhenWifiReady and checkWifiAndSearch.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        this.wifiManager = wifiManager;
        if (null == wifiManager) {
            return;
        }

        // setWifiEnabled is tried only when Wi-Fi is off. If it returns false, the scheduled check
        // shows the Wi-Fi dialog while Wi-Fi is still off or not connected.
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            scheduleWifiCheck();
        }
    }

    /**
     * 注册网络监听
     */
    @SuppressLint("CheckResult")
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Each connectivity broadcast is passed to onNetworkChanged.
        netReceiver = new JCNetBroadcastReceiver(this::onNetworkChanged);
        registerReceiver(netReceiver, filter);
    }

    private void showBluetoothDialog() {
        if (null == bluetoothDialog) {
            bluetoothDialog = new CommonDialog(this);
            bluetoothDialog.setOnLeftClickListener(this::onBluetoothDialogCancel);
            bluetoothDialog.setOnRightClickListener(this::onBluetoothDialogConfirm);
            bluetoothDialog.setCancelableOnTouchOutside(false);
            bluetoothDialog.setTitle(getResources().getString(R.string.devices_dispose_network_dialog_content));
            bluetoothDialog.setContentText("请将您的手机开启蓝牙，并靠近设备，以便通过蓝牙扫描为设备配置网络");
            bluetoothDialog.setRightButtonTextColor(getResources().getColor(R.color.colorRed));
            bluetoothDialog.setLeftButtonTextColor(getResources().getColor(R.color.colorGrey99));
            bluetoothDialog.setLeftButtonText(getResources().getString(R.string.cancel));
            bluetoothDialog.setRightButtonText(getResources().getString(R.string.confirm));
        }

        // Shown only while the activity is neither finishing nor destroyed, since the request may
        // have been posted from background work.
        if (null != self && !self.isDestroyed() && !self.isFinishing()) {
            bluetoothDialog.show();
        }
    }

    /**
     * 网络变化
     */
    private void onNetworkChanged(NetworkInfo info) {
        if (info != null) {
            // Both a connect and a disconnect schedule a fresh Wi-Fi check; a connect also closes
            // a Wi-Fi dialog that is still open. Null info is ignored.
            if ((NetworkInfo.State.CONNECTED == info.getState()) && info.isAvailable()) {
                JCLog.i(TAG, "网络连接：" + info.getType() + "连接");

                scheduleWifiCheck();
                if (wifiDialog != null && wifiDialog.isShowing()) {
                    wifiDialog.dismiss();
                }
            } else {
                scheduleWifiCheck();
                JCLog.i(TAG, "网络连接：" + info.getType() + "断开");
            }
        }
    }

    private void checkWifiAndSearch(Integer data) throws Exception {
        // Fetches the manager if ensureWifiEnabled has not run yet, as when the check comes from a
        // network change.
        if (null == wifiManager) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            this.wifiManager = wifiManager;
        }

        // Runs on the io scheduler. Wi-Fi must be both enabled and connected before UDP discovery
        // starts; otherwise the dialog is posted to the main thread.
        if (wifiManager.isWifiEnabled() && AppUtil.isWifiConnected(self)) {
            searchByUDP();
            JCLog.d(TAG, "已开wifi");
        } else {
            checkAndRunOnMainThread(() -> {
                onWifiDisabled();
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBluetoothError(int error) {
        // Code 100 re-initialises the client, and 101 and 102 go back to the Bluetooth check and
        // its dialog; any other code is ignored.
        if (100 == error) {
            JCLog.d(TAG, "onBluetoothError ERROR_BLUETOOTH_NOT_READY100");
            JcBluetoothClient.getInstance().init();
        } else if (101 == error) {
            JCLog.d(TAG, "onBluetoothError ERROR_BLUETOOTH_DISABLED101");
            ensureBluetoothEnabled();
        } else if (102 == error) {
            JCLog.d(TAG, "onBluetoothError ERROR_WAIT_BLUETOOTH_ENABLE_TIMEOUT102");
            ensureBluetoothEnabled();
        }
    }

    @Override
    public void onConnectionStatusChanged(JcBtleDevice jcBtleDevice, int state) {
        // Null when no device is given; a null code matches no entry in the disconnect branch.
        final String boxCode = (null == jcBtleDevice ? null : jcBtleDevice.boxCode);

        // State 1 is only logged, and states other than 0, 1 and 3 are ignored.
        if (state == 1) {
            JCLog.i(TAG, "连接到： " + jcBtleDevice + "|boxCode" + boxCode);
        } else if (state == 0) {
            JCLog.i(TAG, "连接断开： " + jcBtleDevice + "|boxCode" + boxCode);
            // A disconnect clears the Bluetooth info of the entry with this device's box code only.
            // That entry stays in the list if it still holds UDP info, otherwise it is dropped, and
            // null entries are dropped. The shown list is refreshed while it is visible.
            synchronized (devices) {
                final Iterator<TempBoxEntity> iterator = devices.iterator();
                while (iterator.hasNext()) {
                    TempBoxEntity next = iterator.next();
                    if (null == next) {
                        iterator.remove();
                    } else if (null != boxCode && boxCode.equals(next.getBoxCode())) {
                        if (null == next.getBoxEntity()) {
                            iterator.remove();
                        } else {
                            next.setBtDevice(null);
                        }
                    }
                }
            }
            if (2 == uiState) {
                refreshUI();
            }
            JCLog.d(TAG, "移除蓝牙设备");
        } else if (state == 3) {
            JCLog.i(TAG, "准备好： " + jcBtleDevice + "|boxCode" + boxCode);
            // The box code is the list key, so a ready device without one is not added.
            if (null == jcBtleDevice || TextUtils.isEmpty(boxCode)) {
                return;
            }

            TempBoxEntity boxEntity = new TempBoxEntity();
            boxEntity.setBoxCode(boxCode);

            // 同步加入到 蓝牙盒子列表
            synchronized (devices) {
                boolean exists = false;
                final int index = devices.indexOf(boxEntity);
                JCLog.i(TAG, "onConnectionStatusChanged index in list: " + index);
                if (index >= 0) {
                    boxEntity = devices.get(index);
                    exists = true;
                }

                // On an existing entry this keeps its code and adds the Bluetooth info next to any
                // UDP info.
                boxEntity.setBtDevice(jcBtleDevice);
                if (!exists) {
                    devices.add(boxEntity);
                }

                // The list holds at least this entry here, so a ready device always moves the
                // screen to the list state.
                if (!devices.isEmpty()) {
                    BoxSearchActivity.this.uiState = 2;
                    refreshUI();
                }
            }
        }

        // Logged for every state, outside the lock.
        JCLog.d(TAG, "onConnectionStatusChanged list=" + devices.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped only while Bluetooth is on; the listener is always removed.
        if (bluetoothAdapter.isEnabled()) {
            JcBluetoothClient.getInstance().stop();
        }
        JcBluetoothClient.getInstance().removeListener(this);

        // Removes the callback in case discovery had not finished and it did not remove itself.
        JcDiscoveryManager.getInstance().unregisterDiscoveryCallback("jcbox", discoveryCallback);

        // Null checks cover receivers that were never created because setContent did not run that
        // far.
        if (null != netReceiver) {
            unregisterReceiver(netReceiver);
        }

        if (null != bluetoothReceiver) {
            unregisterReceiver(bluetoothReceiver);
        }
    }

    /**
     * 通过udp发现新的box
     */
    public void searchByUDP() {
        // Without location permission this returns quietly and no discovery starts.
        if (!XXPermissions.isGranted(activity, PermissionNames.PermissionGroups.LOCATION_PERMISSIONS)) {
            return;
        }

        JCLog.i(TAG, "searchByUDP()");
        // The "jcbox" key must match the one the callback uses to read the cache and to
        // unregister.
        JcDiscoveryManager.getInstance().addDiscoveryType("jcbox", 2, "_jcbox._tcp", 2222);
        // The callback is registered before discovery starts.
        JcDiscoveryManager.getInstance().registerDiscoveryCallback("jcbox", discoveryCallback);
        JcDiscoveryManager.getInstance().start();
    }

    @Override
    protected void setContent(Bundle savedInstanceState) {
        // Loaded before refreshUI, because state 1 starts this animation on the search icon.
        searchAnimation = AnimationUtils.loadAnimation(this, R.anim.repeat);
        setContentView(R.layout.activity_box_search);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        bluetoothReceiver = new BlueToothValueReceiver();
        IntentFilter btfilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered before the search begins, so the STATE_ON broadcast that follows enable() is
        // received.
        registerReceiver(bluetoothReceiver, btfilter);

        // ui数据
        searchIcon = findViewById(R.id.aiv_search);
        animGroup = findViewById(R.id.group_anim);
        titleText = findViewById(R.id.search_devices);
        recyclerView = findViewById(R.id.rv_list);

        // The back button uses the throttled listener, so repeated fast taps do not trigger it
        // twice.
        DeviceUtil.setThrottledClickListener(findViewById(R.id.rl_title_back), this::onBackClick);

        // 注册网络状态变化接收器
        registerNetworkReceiver();
        // The first refresh applies state 1, which starts the animation and the countdown, and the
        // countdown starts the whole search chain.
        refreshUI();
    }
}
