/*
 * Requests permissions for one activity and reports the outcome as lists. Each with() makes a
 * fresh request object, and request() passes its permissions to the shared PermissionHelper. The
 * PermissionCallback results are translated into onSuccessful with every requested permission, or
 * onFailed with those still not granted.
 */
package com.calvatix.sharebox.permission;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 以列表回调的权限申请, 交给 PermissionHelper 执行
 */
public class PermissionRequest {

    public interface OnPermissionListener {
        void onSuccessful(@NonNull List<String> permissions);

        void onFailed(@NonNull List<String> permissions);
    }

    private final Activity activity;
    private String[] permissions;
    private OnPermissionListener listener;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest callback(OnPermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void request() {
        final String[] requested = permissions;
        final OnPermissionListener requestListener = listener;
        // Permissions and listener are copied into finals so the anonymous callback keeps the
        // values set before request(), even if this object is changed later.
        PermissionHelper.with(activity).permissions(requested).callback(new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (requestListener != null) {
                    requestListener.onSuccessful(Arrays.asList(requested));
                }
            }

            @Override
            public void onPermissonReject(String[] permisson) {
                if (requestListener != null) {
                    requestListener.onFailed(denied(permisson));
                }
            }

            @Override
            public void shouldShowRational(String[] permisson) {
                // A permission that needs a rationale is treated as a failure too; no explanation
                // step is shown here.
                onPermissonReject(permisson);
            }
        }).request();
    }

    /**
     * Each permission is checked again when the callback runs, so only the ones still refused are
     * reported. For example, asking for camera and storage with storage already granted gives
     * [CAMERA]. Each check also resets the shared helper's context to this activity.
     */
    private List<String> denied(String[] requested) {
        List<String> denied = new ArrayList<>();
        for (String permission : requested) {
            if (!PermissionHelper.with(activity).hasPermissions(permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
