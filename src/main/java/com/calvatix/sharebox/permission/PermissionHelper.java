/*
 * Checks and requests runtime permissions through one shared builder. A caller sets context,
 * permissions and callback in a chain, then calls request(). If all are already granted, the
 * callback's onPermissionGranted runs at once; otherwise the request is handed to
 * PermissionActivity. The several names for the same setter or check all lead to one method.
 */
package com.calvatix.sharebox.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.calvatix.framwork.log.JCLog;

/**
 * 权限申请入口: 已全部授予时直接回调, 否则交给 PermissionActivity 弹出说明并向系统申请
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    /**
     * The single shared instance: every with(), of() and getInstance() call returns it and
     * overwrites its context, so a builder chain must run to request() before another caller
     * starts one.
     */
    private static final PermissionHelper INSTANCE = new PermissionHelper();

    private Context context;
    private String[] permissions;
    private PermissionCallback callback;

    public static PermissionHelper with(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    public static PermissionHelper of(Context context) {
        return with(context);
    }

    public static PermissionHelper getInstance(Context context) {
        return with(context);
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper permission(String... permissions) {
        return permissions(permissions);
    }

    public PermissionHelper setPermissions(String... permissions) {
        return permissions(permissions);
    }

    public PermissionHelper requestPermissions(String... permissions) {
        return permissions(permissions);
    }

    public PermissionHelper callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionHelper setCallback(PermissionCallback callback) {
        return callback(callback);
    }

    public void reset() {
        permissions = null;
        callback = null;
    }

    /**
     * A null array counts as granted, as does an empty one. Each permission is checked against the
     * context last given to with().
     */
    public boolean hasPermissions(String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPermission(String... permissions) {
        return hasPermissions(permissions);
    }

    public boolean isGranted(String... permissions) {
        return hasPermissions(permissions);
    }

    /**
     * Permissions and callback are copied and cleared before anything is dispatched, so a callback
     * that starts a new request gets an empty builder and not the old settings.
     */
    public void request() {
        String[] requested = permissions;
        PermissionCallback cb = callback;
        reset();
        if (hasPermissions(requested)) {
            JCLog.i(TAG, "request() all granted");
            if (cb != null) {
                cb.onPermissionGranted();
            }
            return;
        }
        PermissionActivity.request(context, requested, cb);
    }

    public void execute() {
        request();
    }
}
