/*
 * Static helpers for the app's own package data, network state, free space on the data partition,
 * URL trimming and APK installation. installApk builds a view intent with a FileProvider content
 * URI on API 24 and later, or a plain file URI below that. On API 26 and later, if the app may not
 * yet request installs, it shows a toast, hands off to openInstallPermissionSettings and returns
 * without starting the installer. That settings screen opens only through a BaseActivity's result
 * launcher, so what happens after the user answers is up to that activity. Failures are logged or
 * toasted rather than thrown, except in isWifiConnected.
 */
package com.calvatix.sharebox.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;

import java.io.File;

public class AppUtil {

    private static final String TAG = "AppUtil";

    public static String getUrlHost(String url) {
        int hostIndex = url.indexOf("://");
        String protocol = "";
        if (-1 != hostIndex){
            hostIndex = hostIndex+3;
            protocol = url.substring(0, hostIndex);
            url = url.substring(hostIndex);
        }

        int portIndex = url.indexOf("/");
        if (-1 != portIndex){
            portIndex = portIndex + 1;
            url = url.substring(0, portIndex);
        }

        return protocol + url;
    }


    /**
     * 获取当前app的包名
     */
    public static synchronized String getAppPackageName(Context context) {
        String pkName = null;
        // Any exception from the package lookup is swallowed, and null is returned.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pkName = pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkName;
    }

    /**
     * 返回手机内存剩余大小
     */
    public static long getFreeStorageSize() {
        // Both the block size and the free block count are held as long, so their product does not
        // overflow int on large partitions.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getFreeBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        // Returns 0 when the package lookup fails.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Returns null when the package lookup fails.
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void installApk(Context context, File apkFile) {
        JCLog.i(TAG, "installApk apkFile: " + apkFile);
        // A null or missing file only shows a toast; nothing is thrown.
        if (apkFile != null && apkFile.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri apkUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // getUriForFile throws if the authority or the file's location is not covered
                    // by the app's FileProvider configuration; the Throwable catch below turns
                    // that into the failure toast.
                    apkUri = FileProvider.getUriForFile(context, "com.calvatix.sharebox.fileprovider", apkFile);
                    // setFlags replaces the whole flag set, so on this branch the intent carries
                    // only the read grant that lets the installer open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Without permission the method returns after asking for it, and the
                        // install is not retried here.
                        if (!context.getPackageManager().canRequestPackageInstalls()) {
                            JCToast.show("需要用户授予安装应用的权限");
                            openInstallPermissionSettings(context);
                            return;
                        }
                    }
                } else {
                    apkUri = Uri.fromFile(apkFile);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                JCLog.i(TAG, "openAPKFile apkUri: "+apkUri);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Throwable e) {
                JCLog.i(TAG, "openAPKFile Exception: "+e);
                e.printStackTrace();
                JCToast.show("安装失败");
            }
        } else {
            JCToast.show("安装包不存在");
        }
    }

    /**
     * 检测当前是否有网络
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // True only when an active network exists and reports itself connected; a missing
                // manager, no active network or any exception yields false.
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断是否wifi已连接
     */
    public static boolean isWifiConnected(Context context) {
        // Unlike isNetworkConnected, this method has no null checks or catch, so a null manager or
        // null Wi-Fi info throws to the caller.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void openInstallPermissionSettings(Context context) {
        // The package: URI points the unknown-sources settings screen at this app's own entry.
        final Uri packageUri = Uri.parse("package:" + context.getPackageName());
        JCLog.i(TAG, "startInstallPermissionSettingActivity: "+packageUri);
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        // Only a BaseActivity with a non-null launcher opens the screen; any other context makes
        // this a no-op after logging.
        if(context instanceof BaseActivity) {
            ActivityResultLauncher<Intent> result = ((BaseActivity) context).getInstallAppPermissionResultLauncher();
            if(result != null) {
                result.launch(intent);
            }
        }
    }
}
