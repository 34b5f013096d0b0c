/*
 * Routes a scanned QR string. It is parsed as a Uri and matched by path against the JCHost
 * remote-control and box-network-setup URLs; anything else goes unchanged to the scan-login page.
 * Both matched handlers read a Base64 "params" query value, decode it to JSON and open a page with
 * the fields they extract. The network-setup handler has a fallback: if decoding the value from
 * getQueryParameter throws, it decodes the raw still-encoded value returned by
 * getEncodedQueryValue.
 */
package com.calvatix.sharebox.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.pages.PageRouter;

import org.json.JSONObject;

import app.box.JcrcManager;

/**
 * 二维码路由类
 */
public class QrCodeRouter {
    private static final String TAG = "QrCodeRouter";

    /**
     * 二维码扫描功能接口
     * @param qrcode 扫描解码出来的原始内容
     */
    public static void routeQrCode(final Activity context, final String qrcode) {
        // uri stays null only when qrcode is null or empty; Uri.parse returns a Uri for any
        // non-empty string.
        Uri uri = null;
        if (!TextUtils.isEmpty(qrcode)) {
            uri = Uri.parse(qrcode);
        }
        if (uri == null) {
            JCToast.show("扫描结果为空");
            return;
        }

        JCLog.i(TAG, "uri.getAuthority() = " + uri.getAuthority());
        JCLog.i(TAG, "uri.getPath() = " + uri.getPath());

        // The remote-control check comes first, so a uri whose path matches both configured URLs
        // goes to handleJcrcScan.
        if (isJcrcUrl(uri)) {
            handleJcrcScan(context, uri);//机顶盒遥控面板
        }else if (isSetupBoxNetUrl(uri)) {
            handleSetupBoxNetScan(context, uri);//机顶盒添加设备
        }else{
            //扫描登录二维码
            PageRouter.openScanLogin(context, qrcode);//扫描登录二维码
        }
    }


    /**
     * 获取URL中查询参数值(手动解析编码后的query)
     *
     * @param uri
     * @param key 需要获取值的查询key
     * @return 如果存在key对应的查询参数键值, 则返回键值字符串(注意: 空值时返回空字符串), 否则返回null值.
     * @throws NullPointerException
     */
    private static String getEncodedQueryValue(Uri uri, String key){
        // A null key or null uri both throw with the message "key".
        if (key == null || uri == null) {
            throw new NullPointerException("key");
        }

        final String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }

        // The key is encoded so it can be compared against the still-encoded query. The value
        // returned stays encoded, with '+' and %XX kept. For "a=1&params=eyJ%3D&b", key "params"
        // gives "eyJ%3D" and key "b" gives "".
        key = Uri.encode(key, null);
        final int queryLength = query.length();
        int start = 0;
        do {
            // Each pass looks at one segment from start to end, which is the next '&' or the end
            // of the query.
            int nextAmpersand = query.indexOf('&', start);
            int end = nextAmpersand != -1 ? nextAmpersand : queryLength;

            int separator = query.indexOf('=', start);
            // An '=' that is absent or lies in a later segment is clamped to end, so a segment
            // like "b" reads as key "b" with an empty value.
            if (separator > end || separator == -1) {
                separator = end;
            }

            // Requiring equal lengths stops a prefix match: key "par" does not match segment
            // "params=x".
            if (separator - start == key.length()
                    && query.regionMatches(start, key, 0, key.length())) {
                if (separator == end) {
                    return "";
                } else {
                    return query.substring(separator + 1, end);
                }
            }

            // Move start past the next ampersand.
            if (nextAmpersand != -1) {
                start = nextAmpersand + 1;
            } else {
                break;
            }
        } while (true);
        return null;
    }



    /**
     * 是否二维码绑定URL
     */
    private static boolean isQrBindUrl(Uri uri){
        if (uri == null) {
            return false;
        }
        // Both authority and path must equal those of JCHost.URL_QR_BIND, and an empty authority
        // or path in that URL makes the result false.
        Uri uriCheck = Uri.parse(JCHost.URL_QR_BIND);
        String authority = uriCheck.getAuthority();
        String path = uriCheck.getPath();
        return !TextUtils.isEmpty(authority)  && !TextUtils.isEmpty(path)
                && authority.equals(uri.getAuthority())
                && path.equals(uri.getPath());
    }

    /**
     * is jcrc url?
     */
    private static boolean isJcrcUrl(Uri uri) {
        JCLog.i(TAG, "isJcrcUrl() uri=" + uri);
        if (uri == null) {
            return false;
        }

        Uri jcrcUri = Uri.parse(JCHost.URL_JCRC);
        String authority = jcrcUri.getAuthority();
        String path = jcrcUri.getPath();

        //不比较authority,只比较path.
        return !TextUtils.isEmpty(authority) && !TextUtils.isEmpty(path) &&
                path.equals(uri.getPath());
    }



    /**
     * 是否是二维码登录URL
     */
    private static boolean isQrLoginUrl(Uri uri){
        if (uri == null) {
            return false;
        }
        Uri loginUri = Uri.parse(JCHost.URL_QR_LOGIN);
        String authority = loginUri.getAuthority();
        String path = loginUri.getPath();
        return !TextUtils.isEmpty(authority)  && !TextUtils.isEmpty(path)
                && authority.equals(uri.getAuthority())
                && path.equals(uri.getPath());
    }


    /**
     * is setup box net url?
     */
    private static boolean isSetupBoxNetUrl(Uri uri) {
        JCLog.i(TAG, "isSetupBoxNetUrl() uri=" + uri);
        if (uri == null) {
            return false;
        }

        Uri jcrcUri = Uri.parse(JCHost.URL_SETUP_BOX_NET);
        String authority = jcrcUri.getAuthority();
        String path = jcrcUri.getPath();

        JCLog.i(TAG, "isSetupBoxNetUrl() uri.getAuthority()=" + uri.getAuthority());
        // Like isJcrcUrl: only the path of JCHost.URL_SETUP_BOX_NET is compared, and its authority
        // must not be empty.
        return !TextUtils.isEmpty(authority) && !TextUtils.isEmpty(path) &&
                path.equals(uri.getPath());
    }

    private static final String PARAMS_KEY = "params";
    /**
     * 遥控手机端二维码扫描
     * 规则是:
     * {
     * "boxCode":"1000",
     * "boxSn":"8888888888888888",
     * "ip":"192.168.1.1"
     * }
     */
    private static void handleJcrcScan(final Activity context, final Uri uri) {
        // getQueryParameter returns the value with percent-escapes decoded, or null when "params"
        // is absent.
        String paramsEncodeStr = uri.getQueryParameter(PARAMS_KEY);
        String paramsJson = Base64Coder.decodeString(paramsEncodeStr);
        JCLog.i(TAG, "scanJcrc() params=" + paramsEncodeStr + " | decode=" + paramsJson);

        // An empty decoded string only logs a warning; no page is opened.
        if (TextUtils.isEmpty(paramsJson)) {
            JCLog.w(TAG, "params decode is null!Cause bad params:" + paramsEncodeStr);
            return;
        }

        try {
            JSONObject jsObj = new JSONObject(paramsJson);
            // optString gives "" for a missing key, so the controller page can receive empty
            // strings.
            String boxCode = jsObj.optString("boxCode");
            String boxSn = jsObj.optString("boxSn");
            String ip = jsObj.optString("ip");
            JcrcManager.getInstance().openJcrcControllerPage(boxCode, ip, boxSn, null, null);
        } catch (Exception e) {
            JCLog.e(TAG, "scanJcrc() open controller fail! params:" + paramsJson);
            e.printStackTrace();
        }
    }

    private static final String QUERY_KEY_S = "s";
    private static final String QUERY_KEY_N = "n";
    private static final String QUERY_KEY_C = "c";

    private static final String PARAMS_KEY_COPY = "params";

    /**
     * 设备配网二维码扫描
     *
     *
     * //解析后的参数如下(格式为json):
     * {s: 0, f: "", n: "", newPwd: "", srchmd: "1", c: "0000015c101772de3"}
     */
    private static void handleSetupBoxNetScan(final Activity context, final Uri uri) {
        JCLog.i(TAG, "scanSetupBoxNet(),uri: " + uri);
        if (uri == null) {
            return;
        }
        // With no params value, decoding is skipped and the JSON parse below throws; the catch
        // only logs it.
        String params = uri.getQueryParameter(PARAMS_KEY);
        JCLog.i(TAG, "openWifiBle(),params: " + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                // The bytes are turned into text with the platform default charset.
                params = new String(Base64.decode(params, Base64.NO_WRAP));
            } catch (Exception e) {
                try {
                    // The raw encoded value keeps '+' and %XX as they appear in the URL, unlike
                    // the value from getQueryParameter.
                    params = getEncodedQueryValue(uri, PARAMS_KEY_COPY);
                    params = new String(Base64.decode(params, Base64.NO_WRAP));
                } catch (Exception e2) {
                    JCLog.e(TAG, "openWifiBle:params decode fail!");
                    return;
                }
            }
        }

        JCLog.i(TAG, "openWifiBle(),params: " + params);
        JSONObject dataJson;
        try {
            dataJson = new JSONObject(params);//params为JSON格式的字符串
            // optString turns non-string values into text, so in the documented example s: 0
            // becomes "0".
            String boxSn = dataJson.optString(QUERY_KEY_S);
            String boxName = dataJson.optString(QUERY_KEY_N);
            String boxCode = dataJson.optString(QUERY_KEY_C);

            PageRouter.openBoxSettingNet(context, boxCode, boxSn, boxName);
        } catch (Exception e) {
            JCLog.e(TAG, "openWifiBle:params to JSON fail!");
            e.printStackTrace();
        }
    }
}
