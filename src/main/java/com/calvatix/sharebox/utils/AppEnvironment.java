package com.calvatix.sharebox.utils;

import com.calvatix.sharebox.util.DeviceUtil2;

/**
 * What the app reports about the device it runs on.
 */
public class AppEnvironment {

    private AppEnvironment() {
    }

    /** The "x-jc-env" header value the cloud calls send: the current network type's name. */
    public static String getEnv() {
        return DeviceUtil2.getNetworkTypeName();
    }

    public static int getScreenWidth() {
        return DeviceUtil2.getScreenWidth();
    }
}
