package com.calvatix.sharebox.util;

import android.content.Context;

/**
 * Location switch state (Wi-Fi scans need it) and this app's package name.
 */
public class LocationUtils {

    private LocationUtils() {
    }

    public static boolean isLocationEnabled(Context context) {
        return DeviceUtil2.isGpsEnabled(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
