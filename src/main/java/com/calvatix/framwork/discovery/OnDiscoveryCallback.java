/*
 * Receives merged discovery results and the end of each round.
 */
package com.calvatix.framwork.discovery;

import java.util.Map;

public interface OnDiscoveryCallback {

    void onServiceFound(String service_type, Map<String, ServiceInfo> serviceList);

    void onServiceFinish();
}
