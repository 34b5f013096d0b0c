/*
 * Process-wide collector of box services found by discovery. The first setOnServiceFoundListener
 * call registers it with JcDiscoveryManager; each result is merged into serviceMap and a copy goes
 * to the current listener. getServiceMap also merges the discovery's cache. All shared state is
 * guarded by this object's lock, and release() unregisters, drops the listener and empties the
 * map.
 */
package com.calvatix.sharebox.pages.home;

import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.framwork.discovery.OnDiscoveryCallback;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.log.JCLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Boxes found on the local network for the add-box pages: the services the discovery has seen
 * so far, and a listener told of each newly found list until {@link #release()}.
 */
public class HomeBoxManager implements OnDiscoveryCallback {
    private static final String TAG = "HomeBoxManager";
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static HomeBoxManager instance;

    /**
     * Entries are only added or replaced by key, never removed one by one; release() empties it.
     */
    private final Map<String, ServiceInfo> serviceMap = new HashMap<>();
    private OnServiceFoundListener listener;
    private boolean registered = false;

    public interface OnServiceFoundListener {
        void onServiceFound(Map<String, ServiceInfo> serviceInfoMap);
    }

    public static synchronized HomeBoxManager getInstance() {
        if (instance == null) {
            instance = new HomeBoxManager();
        }
        return instance;
    }

    /**
     * Registers once; later calls only swap the listener, and passing null stops notifications
     * while discovery keeps feeding the map.
     */
    public synchronized void setOnServiceFoundListener(OnServiceFoundListener listener) {
        this.listener = listener;
        if (!registered) {
            JcDiscoveryManager.getInstance().registerDiscoveryCallback(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX, this);
            registered = true;
        }
    }

    /**
     * A copy of the boxes found so far, the discovery's cache included.
     */
    public synchronized Map<String, ServiceInfo> getServiceMap() {
        // Merging on every call means the cache is reflected even before any callback has arrived.
        Map<String, ServiceInfo> cached = JcDiscoveryManager.getInstance().getCachedServices(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX);
        if (cached != null) {
            serviceMap.putAll(cached);
        }
        // Callers get a copy, so they cannot change the shared map.
        return new HashMap<>(serviceMap);
    }

    /**
     * Drops the listener and stops taking discovery results.
     */
    public synchronized void release() {
        listener = null;
        if (registered) {
            JcDiscoveryManager.getInstance().unregisterDiscoveryCallback(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX, this);
            registered = false;
        }
        // Cleared, so after release a fresh getServiceMap holds only what the discovery cache
        // still has.
        serviceMap.clear();
    }

    @Override
    public void onServiceFound(String serviceType, Map<String, ServiceInfo> serviceList) {
        OnServiceFoundListener l;
        Map<String, ServiceInfo> found;
        // The listener and a copy of the map are taken under the lock and the call happens after
        // it, so listener code never runs while the lock is held; a listener dropped by release in
        // between can still get this one call.
        synchronized (this) {
            if (serviceList != null) {
                serviceMap.putAll(serviceList);
            }
            l = listener;
            found = new HashMap<>(serviceMap);
        }
        JCLog.i(TAG, "onServiceFound() size=" + found.size());
        if (l != null) {
            l.onServiceFound(found);
        }
    }

    @Override
    public void onServiceFinish() {
    }
}
