/*
 * Answers whether the storage and location permissions are held, and whether a path lies in the
 * app's own directories or in shared external storage. Each permission check goes through the
 * shared PermissionHelper instance: storage is checked with the application as context, location
 * with the given activity. The private-path and public-path tests both rest on isUnder, and
 * needsPermission joins the private-path test with the storage check.
 */
package com.calvatix.sharebox.permission;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.calvatix.sharebox.Constants.MyApplication;
import com.hjq.permissions.OnPermissionCallback;

import java.io.File;
import java.util.List;

/**
 * 权限与存储路径相关的判断
 */
public final class AppUtils {

    /**
     * Request code passed to the system with the location request; the result reaches the
     * activity's onRequestPermissionsResult under this code.
     */
    private static final int REQUEST_CODE_LOCATION = 101;

    private AppUtils() {
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** 是否已获得存储权限 */
    public static boolean hasStoragePermission() {
        // Calling with() here sets the shared helper's context to the application, so a later
        // check through the same instance uses that context unless with() is called again.
        return PermissionHelper.with(MyApplication.getInstance()).hasPermissions(PermissionConstants.PermissionGroup.STORAGE);
    }

    public static boolean isPermissionGranted() {
        return hasStoragePermission();
    }

    /** 计算文件 md5 需读取文件内容, 需有存储权限 */
    public static boolean isMd5Enabled() {
        return hasStoragePermission();
    }

    /** 应用私有目录(无需权限) */
    public static boolean isAppPrivatePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        MyApplication app = MyApplication.getInstance();
        // The parent of the files dir is the app's whole internal data directory, so this also
        // covers its sibling folders, not only files.
        if (isUnder(path, app.getFilesDir().getParentFile()) || isUnder(path, app.getCacheDir())) {
            return true;
        }
        // getExternalFilesDir can return null when external storage is not available, so the
        // external private check is skipped in that case.
        File external = app.getExternalFilesDir(null);
        return external != null && isUnder(path, external.getParentFile());
    }

    /** 外部公共存储 */
    public static boolean isAppPublicPath(String path) {
        return !TextUtils.isEmpty(path) && !isAppPrivatePath(path)
                && isUnder(path, Environment.getExternalStorageDirectory());
    }

    /**
     * 读写该路径是否还需申请存储权限; 路径为空表示默认的公共下载目录
     */
    public static boolean needsPermission(String path, int type) {
        // A null or empty path is never private, so it falls through to the storage check, as for
        // the default public download directory.
        if (isAppPrivatePath(path)) {
            return false;
        }
        return !hasStoragePermission();
    }

    /** 读取 wifi 名称需定位权限, 未授予时申请 */
    public static void checkPermissions(Activity activity) {
        if (!PermissionHelper.with(activity).hasPermissions(PermissionConstants.PermissionGroup.LOCATION)) {
            ActivityCompat.requestPermissions(activity, PermissionConstants.PermissionGroup.LOCATION, REQUEST_CODE_LOCATION);
        }
    }

    public static void prepareWifiCheck(Activity activity) {
        checkPermissions(activity);
    }

    /** 权限被永久拒绝: 引导到系统设置 */
    public static void handleNeverAskAgain(Activity activity, OnPermissionCallback callback, List<String> permissions) {
        PermissionDialogs.showSettingDialog(activity, null, permissions.toArray(new String[0]));
    }

    private static boolean isUnder(String path, File dir) {
        if (dir == null) {
            return false;
        }
        String root = dir.getAbsolutePath();
        // Matching on the root plus a separator keeps siblings out: with root /data/app.x, the
        // path /data/app.x/a is under it but /data/app.xy/a is not.
        return path.equals(root) || path.startsWith(root + File.separator);
    }
}
