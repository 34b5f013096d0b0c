/*
 * Process-wide singleton that keeps the latest map of ServiceInfo entries and a single callback.
 * setServiceInfos stores the map and then synchronously tells the current callback, if any;
 * setCallBack replaces any earlier callback and clearCallBack drops it.
 */
package com.calvatix.sharebox.pages.home;

import com.calvatix.framwork.discovery.ServiceInfo;

import java.util.Map;

public class HomeServiceHolder {
    private static final HomeServiceHolder instance = new HomeServiceHolder();

    public static HomeServiceHolder getInstance() {
        return instance;
    }

    private Map<String, ServiceInfo> serviceInfos;
    private ServiceCallback callBack;

    public void clearCallBack() {
        callBack = null;
    }

    public Map<String, ServiceInfo> getServiceInfos() {
        return serviceInfos;
    }

    public void setCallBack(ServiceCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * The callback receives the same map reference that is stored. It fires on the caller's
     * thread, and is skipped when no callback is set.
     */
    public void setServiceInfos(Map<String, ServiceInfo> serviceInfos) {
        this.serviceInfos = serviceInfos;
        if(callBack != null) {
            callBack.onServiceInfosChanged(serviceInfos);
        }
    }

    public interface ServiceCallback{
        void onServiceInfosChanged(Map<String, ServiceInfo> serviceInfos);

    }
}
