/*
 * Runs service discovery for named service types, each pairing an NSD browser with a UDP discovery
 * and merging their result maps for registered callbacks. init stores the application context,
 * registers a connectivity receiver and starts the handler thread. addDiscoveryType then records
 * each type, and start, or a Wi-Fi SSID change, starts every recorded type. Each type's start runs
 * both discoveries, forwards every list change as onServiceFound with the merged map, and 2000 ms
 * later posts onServiceFinish on the handler thread. The types map is the lock guarding type
 * registration and callback lists.
 */
package com.calvatix.framwork.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.calvatix.framwork.JCNetBroadcastReceiver;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.util.DeviceUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 服务发现管理类。
 * <p>
 * 同时支持Nsd服务发现 && UDP服务发现。
 */
public class JcDiscoveryManager implements JCNetBroadcastReceiver.NetChangeListener {

    /**
     * 此id和Nsd保持一致，不可修改
     */
    public static final String SERVICE_TYPE_NAME_JCRC = "jcrc";
    public static final String SERVICE_TYPE_NAME_BOX = "jcbox";

    /**
     * 此id和Nsd保持一致，不可修改
     */
    public static final String NSD_TYPE_JCRC = "_jcrc._udp";
    public static final String NSD_TYPE_BOX = "_jcbox._tcp";

    /**
     * UDP服务发现端口。
     */
    public static final int UDP_DISCOVERY_PORT_JCRC = 2223;
    public static final int UDP_DISCOVERY_PORT_BOX = 2222;

    private static final String TAG = "Discovery.JcDiscovery";

    /**
     * Timeout handed to each UdpDiscovery; the finish delay in JcDiscoveryType.start is also 2000
     * ms.
     */
    private static final int TIME_OUT = 2000;

    /**
     * Eagerly created singleton; init hands it only the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static final JcDiscoveryManager instance = new JcDiscoveryManager();
    private HandlerThread mHandlerThread;
    private JCNetBroadcastReceiver networkReceiver;

    private Context context = null;

    /**
     * Maps a service type name to its discovery state, and is also the lock for type registration,
     * callback lists and startAll's snapshot.
     */
    private final Map<String, JcDiscoveryType> types = new HashMap<>();

    /**
     * Starts null, so the first network event that reports a non-null SSID triggers startAll.
     */
    private String cachedWifiSsid = null;

    private JcDiscoveryManager() {
    }

    /**
     * Throws IllegalArgumentException until init has set context, and again after destroy clears
     * it.
     */
    private void checkContext() {
        if (context == null) throw new IllegalArgumentException("MUST call init first.");
    }

    public static JcDiscoveryManager getInstance() {
        return instance;
    }

    /**
     * Call this before addDiscoveryType and start, since new types read the manager's context and
     * start needs the handler thread.
     */
    public static void init(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context MUST NOT be null. ");
        instance.initInner(context.getApplicationContext());
    }

    /**
     * Repeat calls replace the context but register the receiver and start the thread only once
     * each.
     */
    private synchronized void initInner(Context context) {
        this.context = context;
        if (networkReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new JCNetBroadcastReceiver(this);
            this.context.registerReceiver(networkReceiver, filter);
        }

        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("Discover");
            mHandlerThread.start();
        }
    }

    /**
     * Copies the non-null types under the types lock, then starts them outside it, so start-up and
     * callbacks that take the same lock never run while it is held. A type already discovering
     * ignores the call.
     */
    private void startAll() {
        JCLog.i(TAG, "startAll");
        List<JcDiscoveryType> needToStartTypes = null;
        synchronized (types) {
            Set<String> keySet = types.keySet();
            for (String key : keySet) {
                JCLog.i(TAG, "startAll key:" + key);
                JcDiscoveryType discoveryType = types.get(key);
                if (discoveryType == null) continue;
                if (needToStartTypes == null) needToStartTypes = new ArrayList<>();
                needToStartTypes.add(discoveryType);
            }
        }

        if (needToStartTypes != null && !needToStartTypes.isEmpty()) {
            for (JcDiscoveryType discoveryType : needToStartTypes) {
                discoveryType.start();
            }
        }
    }

    /**
     * The first registration of a name wins; a later call with the same name is logged and ignored
     * even if env, nsdType or udpPort differ. The new type builds its NSD and UDP discoveries
     * right away from the current context.
     */
    public void addDiscoveryType(String serviceTypeName, int env, String nsdType, int udpPort) {
        JCLog.i(TAG, "addDiscoveryType serviceTypeName:" + serviceTypeName);
        synchronized (types) {
            JcDiscoveryType dcType = types.get(serviceTypeName);
            if (dcType != null) {
                JCLog.i(TAG, "addDiscoveryType:" + serviceTypeName + " has been added!");
                return;
            }
            types.put(serviceTypeName, new JcDiscoveryType(serviceTypeName, env, nsdType, udpPort));
        }
    }

    /**
     * Unregisters the receiver and clears context, so start throws until init runs again; the
     * handler thread and the added types are left as they are.
     */
    public void destroy() {
        if (context == null) return;
        if (networkReceiver != null) context.unregisterReceiver(networkReceiver);
        networkReceiver = null;
        context = null;
    }

    /**
     * 获取上一次搜索的结果。
     *
     * @param serviceTypeName : SERVICE_TYPE_NAME_JCRC or SERVICE_TYPE_NAME_BOX
     */
    public Map<String, ServiceInfo> getCachedServices(String serviceTypeName) {
        // An unknown name yields a new empty map; a known one yields a fresh merge of the last NSD
        // and UDP lists, not the live merged map.
        JcDiscoveryType dcType = types.get(serviceTypeName);
        if (dcType == null) return new HashMap<>();
        return dcType.getCachedServices();
    }

    /**
     * <p>
     * 当网络变化且Wifi SSID与缓存的不同时，会重新执行{@link #startAll()}方法。
     */
    @Override
    public void onChangeListener(NetworkInfo netInfo) {
        String newWifiSsid = DeviceUtil2.getWifiSsid();
        // TextUtils.equals treats two nulls as equal, so a network change that keeps the same
        // SSID, or keeps it unavailable, does not restart discovery.
        if (!TextUtils.equals(cachedWifiSsid, newWifiSsid)) {
            cachedWifiSsid = newWifiSsid;
            startAll();
        }
    }


    /**
     * 注册需要监听的设备相关的回调。
     *
     * @param serviceTypeName : SERVICE_TYPE_NAME_JCRC or SERVICE_TYPE_NAME_BOX
     */
    public void registerDiscoveryCallback(String serviceTypeName, OnDiscoveryCallback callback) {
        JCLog.d(TAG, "registerDiscoveryCallback() serviceTypeName = " + serviceTypeName + " | callback=" + callback);
        synchronized (types) {
            JcDiscoveryType dcType = types.get(serviceTypeName);
            JCLog.d(TAG, "registerDiscoveryCallback() type=" + dcType);
            // An unknown type name is ignored silently, so register only after addDiscoveryType
            // for that name; a callback already listed, by equals, is not added twice.
            if (dcType == null) return;
            if (dcType.callbacks.contains(callback)) {
                JCLog.w(TAG, "registerDiscoveryCallback() this callback has been registered!");
                return;
            }
            dcType.callbacks.add(callback);
        }
    }


    /**
     * 启动所有已添加类型的服务搜索。
     */
    public void start() {
        checkContext();

        // With no types added this only logs a warning.
        if (types.isEmpty()) {
            JCLog.w(TAG, "Call addDiscoveryType to add new Service type.");
        } else {
            // 启动发现服务
            startAll();
        }
    }


    /**
     * 注销服务发现相关回调。
     *
     * @param serviceTypeName : SERVICE_TYPE_NAME_JCRC or SERVICE_TYPE_NAME_BOX
     */
    public void unregisterDiscoveryCallback(String serviceTypeName, OnDiscoveryCallback callback) {
        synchronized (types) {
            JcDiscoveryType dcType = types.get(serviceTypeName);
            if (dcType == null) return;
            // Removing a callback that is not registered does nothing.
            dcType.callbacks.remove(callback);
        }
    }


    /**
     * Per-name discovery state: owns one NsdDiscovery and one UdpDiscovery, acts as the change
     * callback for both, keeps the latest full list from each and merges them into fullList.
     */
    private class JcDiscoveryType implements JcDiscovery.OnServiceListChangedCallback {
        private String serviceTypeName;
        private String nsdType;
        private int udpPort;
        private int env;
        /**
         * Guarded by the manager's types lock, not by this object.
         */
        private final List<OnDiscoveryCallback> callbacks = new ArrayList<>();

        /**
         * Each holds the last full map reported by its discovery and stays null until that
         * discovery first reports; the NSD one is the same map object NsdDiscovery keeps updating.
         */
        private Map<String, ServiceInfo> nsdList;
        private Map<String, ServiceInfo> udpList;
        private final Map<String, ServiceInfo> fullList = new ConcurrentHashMap<>();
        /**
         * Set by start and cleared only by invokeCallbackFinish, so a second start within the 2000
         * ms window is ignored.
         */
        private final AtomicBoolean isDiscovering = new AtomicBoolean(false);

        private JcDiscovery nsdDiscovery;
        private JcDiscovery udpDiscovery;
        private Handler mHandler;
        private final Runnable mFinishRunnable = () -> {
            JCLog.d(TAG, "mFinishRunnable run");
            invokeCallbackFinish();
        };

        private JcDiscoveryType(String serviceTypeName, int env, String nsdType, int udpPort) {
            this.serviceTypeName = serviceTypeName;
            this.nsdType = nsdType;
            this.udpPort = udpPort;
            this.env = env;
            this.nsdDiscovery = new NsdDiscovery(context, this.nsdType, this);
            this.udpDiscovery = new UdpDiscovery(context, this.env, this.udpPort, this, TIME_OUT);
        }

        /**
         * Returns a copy taken under the types lock, so callbacks may register or unregister while
         * the copy is iterated; returns null if the name has no entry.
         */
        private List<OnDiscoveryCallback> findAllCallbacks() {
            List<OnDiscoveryCallback> copyCallback = null;
            synchronized (types) {
                JcDiscoveryType dcType = types.get(serviceTypeName);
                if (dcType == null) return null;
                copyCallback = new ArrayList<>(dcType.callbacks);
            }
            return copyCallback;
        }

        /**
         * UDP entries go in first and NSD entries overwrite them, so on a shared key the NSD entry
         * wins; onServiceListChanged merges in the opposite order.
         */
        private Map<String, ServiceInfo> getCachedServices() {
            Map<String, ServiceInfo> cachedList = new HashMap<>();
            if (udpList != null) {
                cachedList.putAll(udpList);
            }
            if (nsdList != null) {
                cachedList.putAll(nsdList);
            }
            return cachedList;
        }

        private void invokeCallbackFinish() {
            JCLog.d(TAG, "invokeCallbackFinish() serviceTypeName: " + serviceTypeName);
            // Cleared before notifying, so a callback may start a new round from onServiceFinish.
            isDiscovering.set(false);
            List<OnDiscoveryCallback> callbacks = findAllCallbacks();
            if (callbacks == null || callbacks.isEmpty()) return;
            for (OnDiscoveryCallback callback : callbacks) {
                JCLog.d(TAG, "invokeCallbackFinish() callback=" + callback);
                if (callback == null) continue;
                callback.onServiceFinish();
            }
        }

        /**
         * Called inside the fullList lock, so each callback gets the live merged map and a
         * concurrent rebuild waits until every callback returns.
         */
        private void invokeCallbackFound(String serviceTypeName, Map<String, ServiceInfo> fullList) {
            JCLog.d(TAG, "invokeCallbackFound()");
            List<OnDiscoveryCallback> callbacks = findAllCallbacks();
            if (callbacks == null || callbacks.isEmpty()) return;
            for (OnDiscoveryCallback callback : callbacks) {
                JCLog.d(TAG, "invokeCallbackFound() callback=" + callback);
                if (callback == null) continue;
                callback.onServiceFound(serviceTypeName, fullList);
            }
        }

        @SuppressLint("CheckResult")
        private void start() {
            JCLog.i(TAG, "start() " + this.serviceTypeName);
            // compareAndSet makes check and set one step, so only one caller per round starts the
            // discoveries.
            if (!isDiscovering.compareAndSet(false, true)) {
                JCLog.i(TAG, "start() " + this.serviceTypeName + " is discovering, please wait...");
                return;
            }

            // 只创建一次
            if (mHandler == null) mHandler = new Handler(mHandlerThread.getLooper());
            // Drops any finish still pending so only one is queued per round.
            mHandler.removeCallbacks(mFinishRunnable);

            nsdDiscovery.startDiscover();
            udpDiscovery.startDiscover();

            // Finish is reported 2000 ms after start whatever was found, matching TIME_OUT.
            mHandler.postDelayed(mFinishRunnable, 2000);
        }

        /**
         * 任一个类型的服务有变化，都会回调到这里。
         *
         * @param serviceList 发生变化的服务发现的完整服务列表，而不是增量的。
         */
        @Override
        public void onServiceListChanged(JcDiscovery discovery, Map<String, ServiceInfo> serviceList) {
            JCLog.d(TAG, "onServiceListChanged() discovery" + discovery + " | serviceList size=" + ((serviceList == null) ? "null" : serviceList.size()));

            // The source is told apart by reference; a list from any other JcDiscovery is logged
            // and dropped without notifying.
            if (nsdDiscovery == discovery) {
                nsdList = serviceList;
            } else if (udpDiscovery == discovery) {
                udpList = serviceList;
            } else {
                JCLog.w(TAG, "onServiceListChanged. 未知的JcDiscovery. ");
                return;
            }
            JCLog.d(TAG, "onServiceListChanged() nsdList=" + nsdList + " ||| udpList=" + udpList);

            // Rebuilt from scratch each time, NSD first and then UDP, so UDP wins on a shared key:
            // NSD {A: x} and UDP {A: y, B: z} give {A: y, B: z}.
            synchronized (fullList) {
                fullList.clear();
                if (nsdList != null) {
                    fullList.putAll(nsdList);
                }
                if (udpList != null) {
                    fullList.putAll(udpList);
                }
                JCLog.d(TAG, "onServiceListChanged() fullList=" + fullList);
                invokeCallbackFound(serviceTypeName, fullList);
            }
        }
    }
}
