/*
 * Names the permission arrays the app requests: storage, location, camera, and the launch-time set
 * of phone state plus storage. Each nested Group or STORAGE alias points at the very same array
 * object as Permission.Group.STORAGE.
 */
package com.calvatix.sharebox.permission;

import android.Manifest;

/**
 * 应用申请的权限组
 */
public final class PermissionConstants {

    /**
     * These arrays are passed straight to the system request and to
     * PermissionHelper.hasPermissions, so every entry is a manifest permission string.
     */
    public static final class PermissionGroup {
        /** 存储 */
        public static final String[] STORAGE = Permission.Group.STORAGE;
        /** 定位 */
        public static final String[] LOCATION = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        /** 扫码(相机) */
        public static final String[] QRCODE = new String[]{Manifest.permission.CAMERA};
        /** 启动时申请: 设备信息与存储 */
        public static final String[] PERMISSIONS = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Alias kept for callers that read Group.STORAGE; it is the same array as
     * PermissionGroup.STORAGE.
     */
    public static final class Group {
        public static final String[] STORAGE = PermissionGroup.STORAGE;
    }

    private PermissionConstants() {
    }
}
