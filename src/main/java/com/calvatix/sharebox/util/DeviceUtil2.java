/*
 * Static helpers that report device, screen and network state, most of them reaching system
 * services and resources through MyApplication.getInstance(). Network state is expressed as the
 * integer codes declared at the top. getNetworkType inspects connectivity and returns one code,
 * getNetworkTypeName and isNotWifiNetwork build on that result, and getNetworkStateLabel maps any
 * code to a string resource. isNetworkConnected and isNetworkOnline answer related questions on
 * their own, and isNetworkOnline falls back to running ping when capability data is missing. The
 * class also reads text, captures the current window as a bitmap and compares IPv4 addresses by
 * their first three octets.
 */
package com.calvatix.sharebox.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;

public class DeviceUtil2 {
    private static final String TAG = "DeviceUtil";

    /**
     * Returned by getNetworkType when an available active network exists but none of Wi-Fi, mobile
     * or Ethernet is connected or connecting. It is distinct from NETWORK_DISCONNECTED.
     */
    public static final int NETWORK_UNAVAILABLE = -1;

    /**
     * Returned by getNetworkType when there is no connectivity service or no available active
     * network.
     */
    public static final int NETWORK_DISCONNECTED = 0;

    public static final int NETWORK_WIFI = 1;

    public static final int NETWORK_2G = 2;

    public static final int NETWORK_3G = 3;

    public static final int NETWORK_4G = 4;

    public static final int NETWORK_5G = 5;
    
    public static final int NETWORK_MOBILE = 8;

    public static final int NETWORK_ETHERNET = 9;

    public static final int NETWORK_MOBILE_OTHER = 10;

    /**
     * 判断手机是否有网络连接
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 得到网络连接信息
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A missing Wi-Fi NetworkInfo throws here and the catch turns it into false.
            // A missing mobile NetworkInfo counts as mobile not connected.
            Objects.requireNonNull(wifiInfo);
            boolean isWifiConnected = wifiInfo.getState() == NetworkInfo.State.CONNECTED;

            NetworkInfo gprsInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isGprsConnected = gprsInfo != null && gprsInfo.getState() == NetworkInfo.State.CONNECTED;

            JCLog.i("DeviceUtil", "IsNetWork() isWifiConnected = " + isWifiConnected + " | isGprsConnected="
                    + isGprsConnected + " | result=" + (isWifiConnected || isGprsConnected));

            // Either transport being connected is enough. Any exception, including the one thrown
            // when the connectivity service is missing, yields false through the catch.
            return isWifiConnected || isGprsConnected;

        } catch (Exception exp) {
            JCLog.i("DeviceUtil", "IsNetWork() Exception false");
            return false;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution() {
        DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Written as width, an asterisk, then height in pixels, for example "1080*1920".
        return String.valueOf(width) + "*" + String.valueOf(height);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * @return 第一个非回环的 IPv4 地址，没有则为 null
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in the order the system lists interfaces
            // and their addresses, so with several active interfaces the result depends on that
            // order. IPv6 addresses are skipped, and null is returned when nothing matches or
            // enumeration fails.
            for (Enumeration<NetworkInterface> nifs = NetworkInterface
                    .getNetworkInterfaces(); nifs.hasMoreElements(); ) {
                NetworkInterface nif = nifs.nextElement();
                for (Enumeration<InetAddress> nias = nif.getInetAddresses(); nias.hasMoreElements(); ) {
                    InetAddress ia = nias.nextElement();
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            JCLog.i(TAG, "exception->" + ex);
        }
        return null;
    }

    // wlan0 的 MAC 地址
    private static String getWlanMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any letter case, is examined. A missing
                // hardware address returns an empty string, while no wlan0 or a SocketException
                // returns the fixed fallback string at the end.
                if (!ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, and Formatter treats
                    // a negative byte as unsigned, so (byte) 0xAB gives "AB:". The trailing colon
                    // is then removed, so bytes 0A 1B give "0A:1B".
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (SocketException ex) {
            JCLog.i(TAG, "exception->" + ex);
        }
        return "02:00:00:00:00:00";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    // 用于显示的系统构建号
    public static String getDisplayVersion() {
        return Build.DISPLAY;
    }

    /**
     * 获取当前网络类型
     */
    public static int getNetworkType() {
        // Checks run in a fixed order and the first match wins: Wi-Fi, then mobile, then Ethernet,
        // with CONNECTING counted the same as CONNECTED. A device connected to both Wi-Fi and
        // mobile therefore reports NETWORK_WIFI. Only five codes come out: NETWORK_DISCONNECTED,
        // NETWORK_WIFI, NETWORK_MOBILE, NETWORK_ETHERNET and NETWORK_UNAVAILABLE.
        int netType = NETWORK_DISCONNECTED;
        ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return netType;
        }

        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        JCLog.i(TAG, "activeNetInfo=" + activeNetInfo);
        // No active network, or one that is not available, counts as disconnected (0) and not as
        // unavailable (-1).
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return netType;
        }

        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        JCLog.i(TAG, "WifiInfo=" + wifiInfo);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            JCLog.i(TAG, "WifiInfo state=" + state);
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return NETWORK_WIFI;
            }
        }

        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        JCLog.i(TAG, "MobileInfo=" + mobileInfo);
        if (mobileInfo != null) {
            NetworkInfo.State state = mobileInfo.getState();
            JCLog.i(TAG, "MobileInfo state=" + state);
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return NETWORK_MOBILE;
            }
        }

        NetworkInfo ethernetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        JCLog.i(TAG, "EthernetInfo=" + ethernetInfo);
        if (ethernetInfo != null) {
            NetworkInfo.State state = ethernetInfo.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return NETWORK_ETHERNET;
            }
        }
        // Reached when an active network is available yet none of the three checked types is
        // connected or connecting.
        return NETWORK_UNAVAILABLE;
    }

    public static String getNetworkTypeName() {
        String netName = "unknown";
        int netType = getNetworkType();
        // NETWORK_UNAVAILABLE has no case here, so it keeps the initial "unknown", just like
        // NETWORK_DISCONNECTED.
        switch (netType) {
            case NETWORK_DISCONNECTED:
                netName = "unknown";
                break;
            case NETWORK_MOBILE:
            case NETWORK_MOBILE_OTHER:
                netName = "mobile";
                break;
            case NETWORK_2G:
                netName = "2g";
                break;
            case NETWORK_3G:
                netName = "3g";
                break;
            case NETWORK_4G:
                netName = "4g";
                break;
            case NETWORK_5G:
                netName = "5g";
                break;
            case NETWORK_ETHERNET:
                netName = "ethernet";
                break;
            case NETWORK_WIFI:
                netName = "wlan";
                break;
        }

        return netName;
    }

    public static String getNetworkStateLabel(Resources resources, int netType) {
        String label = "";
        // NETWORK_UNAVAILABLE and any other unlisted code fall to the default unknown label, while
        // NETWORK_DISCONNECTED gets the not-connected label. All mobile generation codes share one
        // mobile label.
        switch (netType) {
            case NETWORK_DISCONNECTED:
                label = resources.getString(R.string.jcrc_no_connect);
                break;
            case NETWORK_MOBILE:
            case NETWORK_MOBILE_OTHER:
                label = resources.getString(R.string.jcrc_mobile_net);
                break;
            case NETWORK_WIFI:
                label = resources.getString(R.string.jcrc_wifi_net);
                break;
            case NETWORK_2G:
            case NETWORK_3G:
            case NETWORK_4G:
            case NETWORK_5G:
                label = resources.getString(R.string.jcrc_mobile_net);
                break;
            case NETWORK_ETHERNET:
                label = resources.getString(R.string.jcrc_wried_net);
                break;
            default:
                label = resources.getString(R.string.jcrc_unknown_net);
                break;
        }
        return label;
    }

    /**
     * 截取当前窗口
     */
    public static Bitmap captureScreenshot(Activity activity) {
        // The decor view's drawing cache is built and then cropped from its top-left corner to the
        // default display's width and height.
        View cv = activity.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        Bitmap screenshot = Bitmap.createBitmap(
                bmp, 0, 0, activity.getWindowManager().getDefaultDisplay().getWidth(),
                activity.getWindowManager().getDefaultDisplay().getHeight());

        // The cache is destroyed only after the crop, because createBitmap reads from the cache
        // bitmap.
        cv.destroyDrawingCache();
        return screenshot;
    }

    public static String getWifiSsid() {
        JCLog.i(TAG, "getSsid()");
        Context context = MyApplication.getInstance();
        // The outer range admits only API 27 (O_MR1), so the inner check always holds. There the
        // SSID is taken from the active network's extra info with quotes removed, and any other
        // outcome yields "<unknown ssid>".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.getExtraInfo() != null) {
                    return info.getExtraInfo().replace("\"", "");
                }
            }
            return "<unknown ssid>";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // Before KitKat the SSID is returned as WifiInfo gives it. From KitKat on, every double
        // quote is stripped, so a quoted network name comes back without its quotes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return wifiInfo.getSSID();
        } else {
            return wifiInfo.getSSID().replace("\"", "");
        }
    }

    /**
     * @return true if Network is online.
     * 无法通过 NetworkCapabilities 判断时改用 ping 检测。
     */
    public static boolean isNetworkOnline() {
        JCLog.d(TAG, "isNetworkOnline()");
        NetworkCapabilities nc = null;
        // On API 23 and later the answer is whether the active network carries the validated
        // capability. This path decides only if both the connectivity service and the active
        // network's capabilities are present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JCLog.d(TAG, "isNetworkOnline() api >= 23");
            ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            }
            if (nc != null) {
                return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }

        JCLog.d(TAG, "isNetworkOnline() failed！ User default way.");
        // Fallback for older releases or missing capability data: runs ping with three packets and
        // blocks the calling thread until the process exits. Exit code 0 means online, and a
        // failure to start the process or an interruption returns false.
        Runtime runtime = Runtime.getRuntime();
        try {
            Process proc = runtime.exec("ping -c 3 www.baidu.com");
            int exitValue = proc.waitFor();
            JCLog.d(TAG, "isNetworkOnline() default way :exitValue=" + exitValue);
            return exitValue == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNotWifiNetwork() {
        // True for every code except NETWORK_WIFI, including disconnected and unavailable.
        return NETWORK_WIFI != getNetworkType() ? true : false;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount or any other storage state returns
        // false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static boolean isSameSubnet(String ip, String ipOther) { // 是否同一网段
        JCLog.i(TAG, "isSameNetSegment ip=" + ip + " | ipOther=" + ipOther);
        // TextUtils.isEmpty covers both null and empty strings, so a missing address on either
        // side gives false.
        if (TextUtils.isEmpty(ipOther) || TextUtils.isEmpty(ip)) {
            return false;
        }

        if (ipOther.matches("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$")
                && ip.matches("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$")) {
            if (ipOther.substring(0, ipOther.lastIndexOf("."))
                    .equals(ip.substring(0, ip.lastIndexOf(".")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为横屏
     */
    public static boolean isLandscape() {
        return Configuration.ORIENTATION_LANDSCAPE == MyApplication.getInstance().getResources().getConfiguration().orientation;
    }

    /**
     * 是否为竖屏
     */
    public static boolean isPortrait() {
        Configuration mConfiguration = MyApplication.getInstance().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Any orientation other than portrait gives false, so isLandscape and isPortrait can both
        // be false at once.
        if (Configuration.ORIENTATION_PORTRAIT == ori) {
            return true;
        }
        return false;
    }

    public static String readFile(String path) throws Exception {
        // FileReader decodes with the platform default charset, and the reader is closed after
        // readAll returns.
        Reader r = new FileReader(path);

        String s = readAll(r);
        r.close();
        return s;
    }

    public static String readAll(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();

        char[] tmp = new char[4096];
        // Reads in chunks of up to 4096 chars until read returns -1, appending only the count
        // actually read. An empty source gives an empty string, and the reader is left open for
        // the caller to close.
        for (int r = reader.read(tmp); r >= 0; r = reader.read(tmp)) {
            sb.append(tmp, 0, r);
        }
        return sb.toString();
    }

    public static String getPlatform() {
        return "Android";
    }
}
