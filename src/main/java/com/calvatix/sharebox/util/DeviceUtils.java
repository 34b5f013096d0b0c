package com.calvatix.sharebox.util;

import android.os.Environment;

import java.io.File;

/**
 * Where this device's camera saves: some devices write photos straight into DCIM instead of
 * DCIM/Camera. Then the media store's bucket for camera shots is "DCIM".
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isDcimDirectory() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return !new File(dcim, "Camera").isDirectory();
    }

    public static boolean useDcimAsCameraBucket() {
        return isDcimDirectory();
    }

    public static boolean useDcimCameraBucket() {
        return isDcimDirectory();
    }
}
