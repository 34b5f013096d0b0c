/*
 * Shows a confirm dialog when permissions were refused, naming the missing ones in plain words and
 * offering a button that opens this app's page in system settings. Both public entry points build
 * a message with describe and hand it to show, which wires the confirm button to openAppSettings.
 */
package com.calvatix.sharebox.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.calvatix.sharebox.views.ConfirmDialog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 权限被拒绝后的提示弹框
 */
public final class PermissionDialogs {

    private PermissionDialogs() {
    }

    /**
     * 权限被拒绝: 说明缺少的权限, 可前往系统设置开启
     */
    public static void showRejectDialog(Context context, PermissionCallback callback, String[] permissions) {
        show(context, "缺少" + describe(permissions) + ", 相关功能无法使用。");
    }

    /**
     * 权限被拒绝且不再询问: 引导到系统设置中开启
     */
    public static void showSettingDialog(Context context, PermissionCallback callback, String[] permissions) {
        show(context, "请在系统设置中为应用开启" + describe(permissions) + "。");
    }

    /**
     * The confirm button dismisses the dialog before leaving for settings, so the dialog is not
     * left showing when the user returns.
     */
    private static void show(Context context, String message) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(message);
        dialog.setCancelText("取消");
        dialog.setConfirmText("去设置");
        dialog.setConfirmListener(v -> {
            dialog.dismiss();
            openAppSettings(context);
        });
        dialog.show();
    }

    /**
     * The package URI makes the settings screen open on this app's details. FLAG_ACTIVITY_NEW_TASK
     * is needed when the context is not an activity, such as the application.
     */
    static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Permissions that map to the same name are listed once, in first-seen order:
     * READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA gives "存储权限、相机权限". A null or empty
     * array gives an empty string.
     */
    static String describe(String[] permissions) {
        Set<String> names = new LinkedHashSet<>();
        if (permissions != null) {
            for (String permission : permissions) {
                names.add(nameOf(permission));
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(name);
        }
        return builder.toString();
    }

    /**
     * Read and write storage share one name, as do fine and coarse location. Any permission not
     * listed falls back to a generic name.
     */
    private static String nameOf(String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return "设备信息权限";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储权限";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "定位权限";
            case Manifest.permission.CAMERA:
                return "相机权限";
            case Manifest.permission.READ_CONTACTS:
                return "通讯录权限";
            default:
                return "相关权限";
        }
    }
}
