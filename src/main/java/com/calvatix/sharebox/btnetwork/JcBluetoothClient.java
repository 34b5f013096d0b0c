/*
 * Runs the phone as a Bluetooth LE peripheral: it opens a GATT server with one service of three
 * characteristics, advertises it, and exchanges JSON requests and responses with connected
 * centrals. init() or start() leads to startAdvertising(), which opens the server once through
 * startGattServer() and then reconciles the devices already connected. A central first writes
 * HELLO on the handshake characteristic, gets it echoed, is marked paired and is asked for its
 * info, after which listeners see READY. Requests leave as frames notified on notifyCharacteristic
 * and replies arrive as frames written to writeCharacteristic. BtleFrameAssembler joins the
 * replies and onMessageAssembled matches them by reqNo in pendingRequests, a map the timeout task
 * also drains.
 */
package com.calvatix.sharebox.btnetwork;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.module.RequestData;
import com.calvatix.framwork.module.ResponseData;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.utils.TimeoutHelper;
import com.calvatix.sharebox.Constants.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class JcBluetoothClient implements BtleFrameAssembler.MessageListener {
    private static final String TAG = "BTLE.JcBluetoothClient";
    /**
     * Values emitted by the polling loop in init() and dispatched by handleEnableResult().
     */
    private static final int MSG_STATE_ON = 100;
    private static final int MSG_STATE_OFF = 101;

    //单例客户端
    private static final JcBluetoothClient INSTANCE = new JcBluetoothClient();

    // 广告名称
    private final static String ADVERTISE_NAME = "JCBOX_" + JCHost.getEnv();

    public static JcBluetoothClient getInstance() {
        return INSTANCE;
    }

    private Context context;

    //已连接设备列表
    private Map<BluetoothDevice, JcBtleDevice> connectedDevices = new ConcurrentHashMap<>();
    /**
     * A plain ArrayList, so every access, including iteration in the notify methods, holds the
     * list's own monitor.
     */
    private List<ConnectionListener> listeners = new ArrayList<>();
    /**
     * Keyed by the request UUID sent as reqNo. The response handler and the timeout task each
     * remove the entry; whichever removes it first delivers the callbacks, and the other finds
     * null and returns.
     */
    private Map<String, PendingRequest> pendingRequests = new ConcurrentHashMap<>();

    private Gson gson = new Gson();

    /**
     * Outgoing channel: request frames are set as its value and pushed to the central by
     * notification.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Incoming channel: the central writes reply frames here, registered under
     * NOTIFY_CHARACTERISTIC_UUID.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Handshake channel: receives HELLO from the central and notifies HELLO back.
     */
    private BluetoothGattCharacteristic helloCharacteristic;


    /**
     * Stays null until openGattServer succeeds in startGattServer(); later calls in this class use
     * it without a null check.
     */
    private BluetoothGattServer gattServer = null;
    private BluetoothGattService gattService = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothManager bluetoothManager = null;
    private AdvertiseCallback advertiseCallback = null;

    /**
     * Set only after openGattServer returns a server, so a failed open lets the next call rebuild
     * the service and try again.
     */
    private boolean serverStarted = false;
    /**
     * Allows one advertising retry. After the first failure it is false and never reset, so the
     * retry is advertised without the device name.
     */
    private boolean advertiseRetry = true;
    /**
     * Joins frames per device and calls back onMessageAssembled on this client once a full message
     * is in.
     */
    private BtleFrameAssembler packetReceiver = new BtleFrameAssembler(this);

    /**
     * Guards stateReceiver so the broadcast receiver is registered at most once and unregistered
     * cleanly.
     */
    private Object stateLock = new Object();
    private BlueToothStateReceiver stateReceiver = null;

    /**
     * Runs when the class loads, through the eager INSTANCE field, so MyApplication.getInstance()
     * must already return the application context by then.
     */
    private JcBluetoothClient() {
        context = MyApplication.getInstance();
        bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Listens for adapter state broadcasts once startAdvertising() registers it. Only STATE_OFF
     * reaches listeners, as ERROR_BLUETOOTH_TURNED_OFF.
     */
    public class BlueToothStateReceiver extends BroadcastReceiver {
        /**
         * Used when the broadcast carries no EXTRA_STATE; 1000 matches no adapter state, so it
         * lands in the default branch.
         */
        public int defaultState = 1000;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            JCLog.d(TAG, "onReceive " + action);
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, defaultState);
                switch(state) {
                    case BluetoothAdapter.STATE_OFF:
                        JCLog.d(TAG, "蓝牙已关闭");
                        notifyBluetoothError(ConnectionListener.ERROR_BLUETOOTH_TURNED_OFF);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        JCLog.d(TAG, "正在关闭蓝牙");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        JCLog.d(TAG, "蓝牙已蓝牙已打开打开");
                        synchronized (this) {
                            notify();
                        }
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

    /**
     * Receives GATT server callbacks. Only write requests and connection changes touch client
     * state; the other callbacks log and defer to the base class.
     */
    private class GattServerHandler extends BluetoothGattServerCallback {

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            JCLog.i(TAG, String.format("onCharacteristicReadRequest:%s,%s,%s,%s,%s", device.getName(), device.getAddress(), requestId, offset, characteristic.getUuid()));
        };

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            UUID uuid = characteristic.getUuid();

            if (BtleUuids.NOTIFY_CHARACTERISTIC_UUID.equals(uuid)) {
                // A null or shorter-than-4-byte value is only logged; the frame is still built
                // from it below.
                if (value == null || value.length < 4) {
                    JCLog.w(TAG, "onCharacteristicWriteRequest. Unexpected size." + value);
                }

                JCLog.d(TAG, String.format("onCharacteristicWriteRequest. %s", BtleFrame.describe(value)));
                // Each write carries one frame. The assembler keeps partial messages per device
                // and calls onMessageAssembled when the last frame arrives.
                BtleFrame frame = new BtleFrame(value);
                packetReceiver.addFrame(device, frame);
                super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            } else if (BtleUuids.DESCRIPTOR_UUID.equals(uuid)) {
                // Decoded with the platform default charset; only the exact text HELLO triggers
                // the handshake.
                String receivedText = new String(value);
                if ("HELLO".equals(receivedText)) {
                    JCLog.i(TAG, String.format("Devices: %s is Ready.", device));
                    // HELLO can come from a device with no entry in the map, for example after a
                    // disconnect removed it, so an entry is created here.
                    JcBtleDevice btleDevice = connectedDevices.get(device);
                    if (btleDevice == null) {
                        btleDevice = new JcBtleDevice(device);
                        connectedDevices.put(device, btleDevice);
                    }
                    // Echoes HELLO to the central as a notification without confirmation, which
                    // tells it the peripheral is ready.
                    helloCharacteristic.setValue("HELLO");
                    gattServer.notifyCharacteristicChanged(device, helloCharacteristic, false);
                    // A device with no boxSn is treated as newly paired: listeners get PAIRED and
                    // its info is requested. A device that already has a boxSn only has its
                    // discover time refreshed.
                    if (TextUtils.isEmpty(btleDevice.boxSn)) {
                        btleDevice.extraFlags = ConnectionListener.STATE_PAIRED;
                        notifyConnectionStatus(btleDevice, ConnectionListener.STATE_PAIRED);
                        setDeviceCallback(btleDevice);
                    } else {
                        btleDevice.touchDiscoverTime();
                    }

                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            JCLog.i(TAG, String.format("onConnectionStateChange %s, %s--%s", device, status, newState));

            if(status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                //设备连接
                JcBtleDevice btleDevice = new JcBtleDevice(device);
                btleDevice.extraFlags = ConnectionListener.STATE_CONNECTED;
                connectedDevices.put(device, btleDevice);

                JCLog.i(TAG, "EVENT.BTLE.CONN. 连接到设备： " + device);
                JCLog.i(TAG, "TEST. 服务： " + gattServer.toString());

                notifyConnectionStatus(btleDevice, ConnectionListener.STATE_CONNECTED);

            } else {
                //设备连接断开
                JCLog.i(TAG, "EVENT.BTLE.CONN. 连接已断开： " + device);
                JCLog.i(TAG, "TEST. 服务： " + gattServer.toString());

                // A device that was never tracked only logs a warning, and listeners hear nothing.
                JcBtleDevice btleDevice = connectedDevices.remove(device);
                if (btleDevice != null) {
                    btleDevice.extraFlags = ConnectionListener.STATE_DISCONNECTED;
                    notifyConnectionStatus(btleDevice, ConnectionListener.STATE_DISCONNECTED);

                } else {
                    JCLog.w(TAG, "EVENT.BTLE.CONN. 未在已连接设备清单中，找到此设备");
                }
            }

            super.onConnectionStateChange(device, status, newState);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {

            JCLog.i(TAG, "onDescriptorReadRequest");

            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            JCLog.i(TAG, "onDescriptorWriteRequest");

            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            JCLog.i(TAG, "onExecuteWrite");

            super.onExecuteWrite(device, requestId, execute);
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            JCLog.i(TAG, "onMtuChanged");

            super.onMtuChanged(device, mtu);
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            JCLog.d(TAG, "onNotificationSent");

            super.onNotificationSent(device, status);
        }

        @Override
        public void onPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            JCLog.i(TAG, "onPhyRead");

            super.onPhyRead(device, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            JCLog.i(TAG, "onPhyUpdate");

            super.onPhyUpdate(device, txPhy, rxPhy, status);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            JCLog.i(TAG, "onServiceAdded");

            super.onServiceAdded(status, service);
        }
    }

    /**
     * Asks the device for its info. Only onStateChanged moves it to READY and notifies listeners;
     * a timeout or error leaves it at its current flag with no notification.
     */
    private void setDeviceCallback(JcBtleDevice btleDevice) {
        btleDevice.requestInfo(new JcBtleDevice.StateListener() {
            @Override
            public void onStateChanged(JcBtleDevice device) {
                device.copyInfoFrom(device);
                device.extraFlags = ConnectionListener.STATE_READY;
                //发出配对成功通知
                notifyConnectionStatus(device, ConnectionListener.STATE_READY);
            }

            @Override
            public void onInfoUpdated(JcBtleDevice device) {

            }

            @Override
            public void onTimeout(JcBtleDevice device) {

            }

            @Override
            public void onError(JcBtleDevice device, int appstatus, String msg) {
            }
        });
    }

    /**
     * Synchronized and idempotent: once serverStarted is true, later calls return at once. Each
     * earlier call builds a new callback, service and characteristics.
     */
    private synchronized void startGattServer() {
        if(serverStarted) {
            return;
        }
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                // ADVERTISE_FAILED_ALREADY_STARTED is treated as success, so it neither logs an
                // error nor spends the single retry.
                if(errorCode == ADVERTISE_FAILED_ALREADY_STARTED) {
                    JCLog.i(TAG, "startAdvertising Success. ADVERTISE_FAILED_ALREADY_STARTED");
                } else {
                    JCLog.e(TAG, "startAdvertising Failure. errorCode: " + errorCode);
                    if(advertiseRetry) {
                        advertiseRetry = false;
                        // Stops the failed attempt before retrying. startAdvertising() calls
                        // startGattServer() again, which returns early because the server is
                        // already up.
                        bluetoothAdapter.getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
                        startAdvertising();
                    }
                }
                super.onStartFailure(errorCode);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                JCLog.i(TAG, "startAdvertising Success. " + settingsInEffect);
                super.onStartSuccess(settingsInEffect);
            }
        };

        gattService = new BluetoothGattService(
                BtleUuids.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // Registered under WRITE_CHARACTERISTIC_UUID with read and notify: from the central's side
        // this is where it reads.
        notifyCharacteristic = new BluetoothGattCharacteristic(
                BtleUuids.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ
        );

        // Registered under NOTIFY_CHARACTERISTIC_UUID with write-without-response, which is why
        // onCharacteristicWriteRequest treats writes on that UUID as incoming frames.
        writeCharacteristic = new BluetoothGattCharacteristic(
                BtleUuids.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ
        );

        helloCharacteristic = new BluetoothGattCharacteristic(
                BtleUuids.DESCRIPTOR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ
        );


        gattService.addCharacteristic(notifyCharacteristic);
        gattService.addCharacteristic(writeCharacteristic);
        gattService.addCharacteristic(helloCharacteristic);


        // openGattServer can return null, for example when the adapter is not ready;
        // startAdvertising() checks gattServer afterwards.
        gattServer = bluetoothManager.openGattServer(context, new GattServerHandler());

        if(gattServer != null) {
            // addService completes asynchronously; onServiceAdded only logs the outcome.
            gattServer.addService(gattService);
            JCLog.i(TAG, "TEST. 启动服务： " + gattServer.toString());
            serverStarted = true;
        } else {
            JCLog.w(TAG, "启动服务未成功。openGattServer失败。");
        }
    }

    /**
     * Unlike init(), this does not wait: a disabled adapter immediately reports
     * ERROR_BLUETOOTH_DISABLED to listeners.
     */
    public void start() {
        boolean on = bluetoothManager.getAdapter().isEnabled();
        if(!on) {
            notifyBluetoothError(ConnectionListener.ERROR_BLUETOOTH_DISABLED);
        } else {
            startAdvertising();
        }
    }

    /**
     * Only unregisters the state receiver; the GATT server, advertising and tracked devices stay
     * as they are.
     */
    public void stop() {
        unregisterStateReceiver();
    }

    /**
     * Listeners run on the caller's thread while the list is locked. A listener that adds or
     * removes listeners from inside the callback would modify the ArrayList during iteration, so
     * it must not.
     */
    private void notifyBluetoothError(int errorCode) {
        synchronized(listeners) {
            for(ConnectionListener listener : listeners) {
                listener.onBluetoothError(errorCode);
            }
        }
    }

    private void notifyConnectionStatus(JcBtleDevice device, int newConnectionStatus) {
        synchronized(listeners) {
            for(ConnectionListener listener : listeners) {
                listener.onConnectionStatusChanged(device, newConnectionStatus);
            }
        }
    }

    public void addListener(ConnectionListener callback) {
        synchronized(listeners) {
            listeners.add(callback);
        }
    }

    public void removeListener(ConnectionListener callback) {
        synchronized(listeners) {
            listeners.remove(callback);
        }
    }

    /**
     * In the paths shown, onComplete is called right after each of onResponse, onError and
     * onTimeout.
     */
    public interface RequestCallback {
        void onResponse(String json);
        void onError(int appstatus, String msg);
        void onTimeout();
        void onComplete();
    }

    /**
     * Connection states climb 0 to 3 as a device connects, says HELLO and returns its info; the
     * disconnect branch sets 0.
     */
    public interface ConnectionListener {
        //连接状态
        int STATE_DISCONNECTED = 0;
        int STATE_CONNECTED = 1;
        int STATE_PAIRED = 2;
        int STATE_READY = 3;

        //错误码
        int ERROR_BLUETOOTH_DISABLED = 100;
        int ERROR_BLUETOOTH_TURNED_OFF = 101; //蓝牙已关闭
        int ERROR_BLUETOOTH_UNAVAILABLE = 102; //目前不可用，用户是否打开了蓝牙开关？

        void onConnectionStatusChanged(JcBtleDevice device, int newConnectionStatus);
        void onBluetoothError(int errorCode);
    }

    /**
     * One outstanding request. expireStamp receives the timeout in seconds as passed by
     * sendRequestNow, not a point in time.
     */
    private class PendingRequest {
        private String uuid;
        private RequestCallback ref; // held until the answer or the timeout: callers keep no reference of their own
        private long timeStamp;
        private long expireStamp;
        private long timeoutTaskId;

        private PendingRequest(String uuid, RequestCallback ref, long expireStamp, long timeoutTaskId) {
            this.uuid = uuid;
            this.ref = ref;
            this.timeStamp = System.currentTimeMillis();
            this.expireStamp = expireStamp;
            this.timeoutTaskId = timeoutTaskId;
        }
    }

    /**
     * The integer argument only carries the Rx emission and is ignored.
     */
    private void sendRequestScheduled(JcBtleDevice device, String uri, Map payload, long timeoutSeconds, RequestCallback callback, Integer integer) throws Exception {
        sendRequestNow(device, uri, payload, timeoutSeconds, callback);
    }

    /**
     * Returns at once; the request is built and sent on an RxJava io thread. The callback later
     * runs on whichever thread delivers the response or the timeout.
     */
    public void sendRequestAsync(JcBtleDevice device, String uri, Map<String, String> payload, long timeoutSeconds, RequestCallback callback) {
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(integer -> {
                    sendRequestScheduled(device, uri, payload, timeoutSeconds, callback, integer);
                });
    }

    /**
     * Registers a timeout, stores the pending request, serializes a RequestData with a random
     * reqNo and the stored token to JSON, and notifies it frame by frame. The reply is matched
     * back by reqNo in onMessageAssembled.
     */
    public void sendRequestNow(JcBtleDevice device, String uri, Map<String, String> payload, long timeoutSeconds, RequestCallback callback) {
        String uuid = UUID.randomUUID().toString();
        JCLog.i(TAG, String.format("Request device: %s, reqNo: %s; uri: %s", device, uuid, uri));

        // Fires after timeoutSeconds unless onMessageAssembled cancels it first. Finding no entry
        // means the response or a send failure already handled the request.
        final long timeoutTaskId = TimeoutHelper.getInstance().timeout(timeoutSeconds, () -> {
            PendingRequest task = pendingRequests.remove(uuid);
            if (task == null) {
                return;
            }

            RequestCallback originCallback = task.ref;
            if (originCallback == null) {
                return;
            }

            JCLog.i(TAG, String.format("Request device: %s, reqNo: %s; uri: %s Time out.", device, uuid, uri));
            originCallback.onTimeout();
            originCallback.onComplete();
        });


        PendingRequest task = new PendingRequest(uuid, callback, timeoutSeconds, timeoutTaskId);

        RequestData reqData = new RequestData();
        reqData.reqNo = uuid;
        reqData.payload = payload;
        reqData.uri = uri;


        reqData.token = JCDbManager.getInstance().getJCToken();

        try {
            String json = gson.toJson(reqData);
            // The size argument is 20, matching the 20-byte payload of the default 23-byte ATT
            // MTU. onMtuChanged only logs, so a larger negotiated MTU is not used.
            BtleFrame[] btleFrames = BtleFrame.split(json, 20);
            // Stored before any frame is sent, so a reply that arrives quickly still finds its
            // entry.
            pendingRequests.put(uuid, task);
            // notifyCharacteristic is shared and its value is overwritten per frame, so the lock
            // keeps frames of concurrent requests from interleaving or clobbering one another.
            synchronized (this) {
                for (int i = 0; i < btleFrames.length; i++) {
                    BtleFrame subFrame = btleFrames[i];
                    notifyCharacteristic.setValue(subFrame.bytes);
                    BluetoothDevice bluetoothDevice = device.getBluetoothDevice();
                    gattServer.notifyCharacteristicChanged(bluetoothDevice, notifyCharacteristic, false);
                }
            }
        } catch (Throwable e) {
            // Any failure while serializing or sending, including an unopened server, drops the
            // entry and reports onError(-1, "") then onComplete. The timeout task still runs later
            // but finds no entry.
            pendingRequests.remove(uuid);
            callback.onError(-1, "");
            callback.onComplete();
        }
    }

    @SuppressLint("CheckResult")
    public void init() {
        Observable.<Integer>create(emitter -> {


            //定时查询设备开机或关机状态
            int timeoutSeconds = 10;
            int count = 0;
            boolean isTimeOut = false;
            while(!bluetoothManager.getAdapter().isEnabled()) {
                synchronized(this) {
                    //蓝牙未打开，等待蓝牙打开
                    wait(1000);
                }
                // count rises after each wait, so the tenth poll, about 10 seconds in, ends the
                // loop with isTimeOut set.
                if(++count == timeoutSeconds) {
                    isTimeOut = true;
                    break;
                }
            }

            emitter.onNext(isTimeOut ? MSG_STATE_OFF : MSG_STATE_ON);

        }).subscribeOn(Schedulers.io())
                .subscribe(integer -> {
                    handleEnableResult(integer);
                });
    }

    private void handleEnableResult(Integer msg) throws Exception {
        // msg is an Integer compared with int constants, so it is unboxed and compared by value.
        if(msg == MSG_STATE_ON) {
            startAdvertising();
        } else if(msg == MSG_STATE_OFF) {
            // 102 is ConnectionListener.ERROR_BLUETOOTH_UNAVAILABLE.
            notifyBluetoothError(102);
        }
    }

    /**
     * Ensures the server is open and holds the service, registers the state receiver, starts
     * advertising, then reconciles devices already connected at system level. If the server cannot
     * be opened, nothing else happens.
     */
    private void startAdvertising() {
        startGattServer();
        if(gattServer == null) {
            return;
        }

        //添加服务
        if(gattServer.getService(BtleUuids.SERVICE_UUID) == null) {
            gattServer.addService(gattService);
        }

        registerStateReceiver();


        AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
                //对设备电池的影响
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)

                //传输功率，高度
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .build();

        // Manufacturer data under id 0x01 carries ADVERTISE_NAME, which includes the host
        // environment. The device name is included only until the first advertising failure.
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .addManufacturerData(0x01, ADVERTISE_NAME.getBytes())
                .setIncludeDeviceName(advertiseRetry)
                .setIncludeTxPowerLevel(true)
                .build();

        // Without multiple-advertisement support no advertising starts, but already-connected
        // devices below are still processed.
        if(bluetoothAdapter.isMultipleAdvertisementSupported()) {
            JCLog.i(TAG, "start advertising." + ADVERTISE_NAME);
            bluetoothAdapter
                    .getBluetoothLeAdvertiser()
                    .startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
        } else {
            JCLog.i(TAG, "start advertising unsupported.");
        }

        //检查已连接设备
        List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
        // An unknown device is tracked and asked for its info. A known READY device is
        // re-announced to listeners, and any other known device has its info requested again.
        for(BluetoothDevice device : devices) {

            JcBtleDevice knownDevice = connectedDevices.get(device);
            if(knownDevice == null) {
                knownDevice = new JcBtleDevice(device);
                connectedDevices.put(device, knownDevice);
                //注册
                setDeviceCallback(knownDevice);
            } else {
                if(knownDevice.extraFlags == ConnectionListener.STATE_READY) {
                    notifyConnectionStatus(knownDevice, ConnectionListener.STATE_READY);
                } else {
                    //注册
                    setDeviceCallback(knownDevice);
                }
            }
        }
    }

    /**
     * The null check under stateLock keeps repeated startAdvertising() calls from registering a
     * second receiver.
     */
    private void registerStateReceiver() {
        synchronized(stateLock) {
            if(stateReceiver == null) {
                stateReceiver = new BlueToothStateReceiver();
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.registerReceiver(stateReceiver, filter);
            }
        }
    }

    /**
     * Clearing the field lets a later startAdvertising() register a fresh receiver.
     */
    private void unregisterStateReceiver() {
        synchronized(stateLock) {
            if(stateReceiver != null) {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        }
    }

    @Override
    public void onMessageAssembled(BluetoothDevice device, String msg) {
        JCLog.i(TAG, "RESPONSE: " + msg);
        ResponseData rr;
        try {
            rr = gson.fromJson(msg, ResponseData.class);
        } catch (JsonParseException e) {
            JCLog.w(TAG, "RESPONSE parse failed: " + e);
            return;
        }
        if (rr == null || rr.reqNo == null) {
            return;
        }

        PendingRequest task = pendingRequests.remove(rr.reqNo);
        if (task == null) {
            return;
        }

        // Cancelling stops the timeout task; even if it fires anyway, it finds no entry because
        // the entry was removed above.
        TimeoutHelper.getInstance().cancel(task.timeoutTaskId);

        RequestCallback originCallback = task.ref;
        if (originCallback == null) {
            return;
        }

        // The callback receives the raw JSON string, not the parsed ResponseData.
        originCallback.onResponse(msg);
        originCallback.onComplete();
    }
}
