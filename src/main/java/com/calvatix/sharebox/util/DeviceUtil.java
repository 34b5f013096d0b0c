/*
 * Small static helpers for the app's screens: click throttling, display formatting and masking of
 * text, clipboard access, local IP and Wi-Fi details, download URL building, share-intent stream
 * extraction and view measuring. System services are looked up through
 * MyApplication.getInstance().
 */
package com.calvatix.sharebox.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtil {

    private static final String SIMPLE_DOWNLOAD = "simpledownload";

    private static final String SIMPLE_DOWNLOAD_2 = "simpledownload2";


    /**
     * throttleFirst passes the first click and drops any others within the next second. A null
     * view or observer subscribes nothing. The Disposable from subscribe is not kept, which is
     * what the CheckResult suppression covers.
     */
    @SuppressLint("CheckResult")
    public static void setThrottledClickListener(View view, Consumer<? super Unit> observer) {
        if (null == view || null == observer) {
            return;
        }
        RxView.clicks(view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(observer);
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits, so {0x0A, (byte) 0xFF} gives "0AFF";
     * an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if (b < 0x10) sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 以 3 --- 4 --- 4 的格式用空格分割
     */
    public static String formatPhoneNumberSpacing(StringBuffer sb) {
        int length = sb.length();
        if (length <= 3) {
            return sb.toString();
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(sb);
        if (length <= 7) {
            buffer.insert(3, " ");
        } else {
            // Inserting at 7 before 3 keeps the second index unshifted: "12345678901" becomes
            // "1234567 8901", then "123 4567 8901". Five characters give "123 45".
            buffer.insert(7, " ");
            buffer.insert(3, " ");
        }
        return buffer.toString();
    }

    /**
     * 读取剪切板内容
     */
    public static String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == cm) {
            return "";
        }
        ClipData clipData = cm.getPrimaryClip();
        if (null == clipData) {
            return "";
        }
        JCLog.d("getFromClipBoard", "itemCount" + clipData.getItemCount());
        // Only the first item is read, and its getText is null for non-text items, which gives "".
        CharSequence text = clipData.getItemAt(0).getText();
        if (null == text) {
            return "";
        }
        return text.toString();
    }

    /**
     * Prefers the Wi-Fi address. Otherwise it returns the first non-loopback IPv4 address found on
     * any interface, or "" when none exists or a SocketException is thrown.
     */
    public static String getLocalIpAddress() {
        String wifiIpAddr = getWifiIpAddress();
        if (!TextUtils.isEmpty(wifiIpAddr)) {
            return wifiIpAddr;
        }

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        byte[] data = inetAddress.getAddress();
                        StringBuilder builder = new StringBuilder();
                        for (byte b : data) {
                            if (builder.length() != 0) {
                                builder.append('.');
                            }
                            // Java bytes are signed, so the mask turns (byte) 0xC0 into 192 rather
                            // than -64.
                            builder.append(b & 0xFF);
                        }
                        return builder.toString();
                    }
                }
            }
        } catch (SocketException ex) {
            // Supressed
        }

        return "";
    }

    /**
     * Appends only "/" and the path segment, adding no scheme: "host" gives "host/simpledownload".
     */
    public static String getSimpleDownloadUrl(String localIpAddress) {
        StringBuilder builder = new StringBuilder();
        builder.append(localIpAddress);
        builder.append("/");
        builder.append(SIMPLE_DOWNLOAD);
        return builder.toString();
    }

    public static String getSimpleDownloadUrl2(String localIpAddress) {
        StringBuilder builder = new StringBuilder();
        builder.append(localIpAddress);
        builder.append("/");
        builder.append(SIMPLE_DOWNLOAD_2);
        return builder.toString();
    }

    /**
     * Counts each char below 128 as 1 and every other char as 2, so "ab中" has width 4.
     */
    public static int getDisplayWidth(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) < 128) {
                width++;
            } else {
                width += 2;
            }
        }
        return width;
    }

    public static int getMeasuredHeightOf(View view) {
        // Measuring with UNSPECIFIED in both directions gives the size the view asks for with no
        // parent limit, and it overwrites the view's current measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static int getMeasuredWidthOf(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public static String getWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance()
            .getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            //将ip地址由int型转化成String型
            int ipAddress = wifiInfo.getIpAddress();
            if (ipAddress == 0) {
                return null;
            }
            return ((ipAddress & 0xFF)
                    + "." + ((ipAddress >> 8) & 0xFF)
                    + "." + ((ipAddress >> 16) & 0xFF)
                    + "." + ((ipAddress >> 24) & 0xFF));
        }
        return null;
    }

    public static String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                final String wifiSSid = info.getSSID();
                // Only an SSID longer than two chars and wrapped in double quotes is unwrapped;
                // any other SSID gives "".
                if (wifiSSid.length() > 2 && wifiSSid.charAt(0) == '"' && wifiSSid.charAt(wifiSSid.length() - 1) == '"') {
                    return wifiSSid.substring(1, wifiSSid.length() - 1);
                }
            }
        }
        return "";
    }

    /**
     * Reads EXTRA_STREAM as a single Uri; getStreamUris reads the same key as a list.
     */
    public static Uri getStreamUri(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    public static ArrayList<Uri> getStreamUris(Intent intent) {
        return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Returns name unchanged when it fits or width is below 3. Otherwise chars are added until the
     * running width reaches width, then "…" is appended. "abcdef" at width 4 gives "abcd…". A wide
     * char can overshoot by one: "a中中" at width 3 gives "a中…".
     */
    public static String ellipsizeByWidth(String name, int width) {

        if (getDisplayWidth(name) <= width) {
            return name;
        }

        if (width < 3) {
            return name;
        }

        StringBuffer buffer = new StringBuffer();
        int cw = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);

            if (cw >= width) {
                buffer.append("…");
                break;
            }

            buffer.append(c);
            if (c < 128) {
                cw++;
            } else {
                cw += 2;
            }
        }
        return buffer.toString();
    }

    /**
     * 格式化box的SN
     *
     * @param boxSn box的SN
     * @return 格式化好的sn
     */
    public static String maskBoxSn(String boxSn) {
        if (TextUtils.isEmpty(boxSn)) {
            return "";
        }

        // Strings of eight chars or fewer are shown unmasked.
        if (boxSn.length() <= 8) {
            return boxSn;
        }

        StringBuilder builder = new StringBuilder();

        builder.append(boxSn.substring(0, 4));

        int count = 4;
        // Keeps the first and last four chars and stars the rest: "ABCDEFGHIJ" gives "ABCD**GHIJ",
        // since count stops at length - 4 = 6.
        for (; count < boxSn.length() - 4; ++count) {
            builder.append("*");
        }

        builder.append(boxSn.substring(count));

        return builder.toString();
    }

    /**
     * 格式化手机号显示
     * 
     * @param phoneNumber 手机号
     * 
     * @return 格式化后的手机号
     */
    public static String maskPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        // 检查是否是有效的中国大陆手机号
        String trimmedPhone = phoneNumber;
        if (!trimmedPhone.matches("^1[3-9]\\d{9}$")) {
            // 如果不是有效的手机号格式，返回原始值
            return phoneNumber;
        }

        // 格式化为 前三位 + **** + 后四位
        return trimmedPhone.substring(0, 3) + "****" + trimmedPhone.substring(7);
    }

    /**
     * 去掉制表符和换行符
     * @param line 原始文本
     * @return 去除制表符和换行符后的文本
     */
    public static String removeLineBreaks(String line) {
        // A null line gives "" instead of throwing.
        String dest = "";
        if (line!=null) {
            Pattern p = Pattern.compile("\\t|\\r|\\n");
            Matcher m = p.matcher(line);
            dest = m.replaceAll("");
        }

        return dest;
    }

    /**
     * 将文本复制到剪切板
     * @param text 要复制的文本内容
     * @return 是否复制成功
     */
    public static boolean copyTextToClipboard(String text) {
        return copyLabeledTextToClipboard("Label", text);
    }

    /**
     * 将带标签的文本复制到剪切板
     * @param label 剪切板标签
     * @param text 要复制的文本内容
     * @return 是否复制成功
     */
    public static boolean copyLabeledTextToClipboard(String label, String text) {
        // Returns false only when the clipboard service is unavailable; otherwise the clip is set
        // and true is returned.
        ClipboardManager clipboard = (ClipboardManager) 
            MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        return true;
    }
}
