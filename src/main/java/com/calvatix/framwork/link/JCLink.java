/*
 * Routes custom-scheme links to handler methods found by reflection. open checks the scheme. http
 * and https links are dropped after a log line, fxjcapp links go to execLink, and any other scheme
 * goes to openErrorPage. execLink compares the link's path with the @JCLinkRoute value of each
 * method that getMethods keeps in a static list. It then invokes the first match on the singleton
 * with (context, uri), or with context alone if that argument list is rejected. The routes either
 * Base64-decode the params query value into JSON or pass the whole link on, and then call
 * PageRouter.
 */
package com.calvatix.framwork.link;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.calvatix.framwork.link.annotation.JCLinkRoute;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.pages.PageRouter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JCLink {

    private static final String TAG = "JCLink";

    /**
     * Query key whose value is a Base64 string of a JSON object, read by openHome and openWifiBle.
     */
    private static final String CONST_KEY_PARAMS = "params";
    /**
     * Compared in open with the link's scheme, not its host, ignoring case.
     */
    private static final String JCLINK_HOST = "fxjcapp";

    /**
     * Filled lazily by getMethods and shared by every instance; because of the isEmpty check, a
     * class with no annotated methods would be rescanned on each call.
     */
    private static List<Method> mListMethods;
    private static JCLink mInstance;

    private JCLink() {
    }

    /**
     * Scans only methods declared on JCLink itself, private ones included, which is why execLink
     * calls setAccessible; getDeclaredMethods has no fixed order, so two routes with the same
     * value would have no fixed winner.
     */
    private static List<Method> getMethods() {
        JCLog.i(TAG, "getMethods()");
        if (mListMethods == null || mListMethods.isEmpty()) {
            mListMethods = new ArrayList<Method>();
            Method[] methods = JCLink.class.getDeclaredMethods();
            for (Method method : methods) {
                JCLinkRoute jcLinkRoute = method.getAnnotation(JCLinkRoute.class);
                if (jcLinkRoute != null) {
                    mListMethods.add(method);
                }
            }
        }
        return mListMethods;
    }

    private void execLink(Context context, String link) {
        JCLog.i(TAG, "execLink() link = " + link);
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Uri schemeUri = Uri.parse(link);
        String linkPath = schemeUri.getPath();
        JCLog.i(TAG, "execLink() path = " + linkPath);
        List<Method> methods = getMethods();
        JCLog.i(TAG, "execLink() methods = " + methods);
        for (Method method : methods) {
            JCLinkRoute jcLinkRoute = method.getAnnotation(JCLinkRoute.class);
            JCLog.i(TAG, "execLink() jcLinkRoute = " + jcLinkRoute);
            if (jcLinkRoute != null) {
                String annotationValue = jcLinkRoute.value();
                JCLog.i(TAG, "execLink() annotationValue = " + annotationValue);
                // Matching is exact string equality, so /v1/home/ with a trailing slash matches no
                // route.
                if (!TextUtils.isEmpty(annotationValue) && annotationValue.equals(linkPath)) {
                    try {
                        method.setAccessible(true);
                        JCLog.i(TAG, "execLink() method.invoke");
                        // Routes are instance methods, so this instance is the receiver; a route
                        // declared with an Activity first parameter accepts these arguments only
                        // when context is an Activity.
                        method.invoke(JCLink.this, context, schemeUri);
                        JCLog.i(TAG, "execLink() method.invoke done");
                        return;
                    } catch (IllegalAccessException e) {
                        // Once a route matched, every failure returns here, so openErrorPage is
                        // skipped.
                        JCLog.e(TAG, e.toString());
                        return;
                    } catch (InvocationTargetException e) {
                        // Exceptions thrown inside the route, such as a second Base64 failure in
                        // openHome, arrive wrapped here and are only logged.
                        JCLog.e(TAG, e.toString());
                        return;
                    } catch (IllegalArgumentException e) {
                        // Wrong argument types or count: retry with context alone, which fits a
                        // route that takes one parameter; if that also fails, the error is logged
                        // and dispatch stops.
                        JCLog.e(TAG, e.toString());
                        try {
                            method.invoke(JCLink.this, context);
                            return;
                        } catch (IllegalAccessException e2) {
                            JCLog.e(TAG, e2.toString());
                            return;
                        } catch (InvocationTargetException e2) {
                            JCLog.e(TAG, e2.toString());
                            return;
                        } catch (IllegalArgumentException e2) {
                            JCLog.e(TAG, e2.toString());
                            return;
                        }
                    } catch (Exception e) {
                        // Logged without returning, so the loop goes on to later methods and, with
                        // no further match, reaches openErrorPage.
                        JCLog.e(TAG, e.toString());
                    }
                }
            }
        }

        // Reached only when no route's value equals the path, or when the last attempt ended in
        // the general catch.
        openErrorPage(context, link, "此链接暂不支持");
    }

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static JCLink getInstance() {
        if (mInstance == null) {
            mInstance = new JCLink();
        }
        return mInstance;
    }

    public void open(Context context, String link) {
        JCLog.i(TAG, "open() context=" + context + "|link = " + link);
        // A null or empty link opens no error page; it only logs, and shows a toast when debug
        // display is enabled.
        if (TextUtils.isEmpty(link)) {
            JCLog.w(TAG, "open failed,link is null");
            if (MyApplication.getInstance().enableDebugDisplay()) {
                JCToast.show("无效的链接[" + link + "]");
            }
            return;
        }
        Uri uri = Uri.parse(link);
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            JCLog.w(TAG, "open failed,path is null");
            openErrorPage(context, link, "链接不存在");
            return;
        }
        // Web links end here with only a log line, unlike unknown schemes, which get
        // openErrorPage.
        if ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme())
        ) {
            JCLog.w(TAG, "open failed,secheme is http or https");
            return;
        } else if (JCLINK_HOST.equalsIgnoreCase(uri.getScheme())) {
            execLink(context, link);
            return;
        } else {
            JCLog.w(TAG, "open failed,secheme is unsupport[" + link + "]");
            openErrorPage(context, link, "不支持的协议:" + link);
        }
    }

    /**
     * Works like Uri.getQueryParameter, but the value is left percent-encoded. Returns null when
     * there is no query or no such key, and "" for a key without '='. A null key or uri throws.
     * For example, the query "a=1&params=ab%2B&x" gives "ab%2B" for params and "" for x.
     */
    private String getEncodeQueryParameter(Uri uri, String key) {
        if (key == null || uri == null) {
            throw new NullPointerException("key");
        }
        String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }

        // The key is percent-encoded so it can be compared with the still-encoded query text.
        String encodedKey = Uri.encode(key, null);
        int length = query.length();
        int start = 0;
        do {
            int nextAmpersand = query.indexOf('&', start);
            int end = nextAmpersand != -1 ? nextAmpersand : length;

            int separator = query.indexOf('=', start);
            // '=' is searched from start, so it may belong to a later parameter; for query x&a=1
            // at start 0, end is 1 and '=' is at 3, so separator falls back to 1 and x has no
            // value.
            if (separator > end || separator == -1) {
                separator = end;
            }

            // Both length and characters must match, so key pa does not match the parameter
            // params.
            if (separator - start == encodedKey.length()
                    && query.regionMatches(start, encodedKey, 0, encodedKey.length())) {
                if (separator == end) {
                    return "";
                } else {
                    return query.substring(separator + 1, end);
                }
            }

            // Move start to the next parameter.
            if (nextAmpersand != -1) {
                start = nextAmpersand + 1;
            } else {
                break;
            }
        } while (true);
        return null;
    }

    /**
     * 跳转首页
     *
     * @param context
     * @param uri
     */
    @JCLinkRoute(value = "/v1/home", login = true)
    private void openHome(Context context, Uri uri) {
        JCLog.i(TAG, "openHome(),uri: " + uri);
        if (uri == null) {
            return;
        }
        // getQueryParameter returns the value percent-decoded.
        String params = uri.getQueryParameter(CONST_KEY_PARAMS);
        JCLog.i(TAG, "openHome(),params: " + params);
        if (!TextUtils.isEmpty(params)) {
            // 解码失败时改用未解码的原始参数重试
            try {
                params = new String(Base64.decode(params, Base64.NO_WRAP));
            } catch (Exception e) {
                // Reached when Base64.decode rejects the decoded value; a failure here is not
                // caught, leaves openHome as an exception and is logged by execLink.
                String encodeParams = getEncodeQueryParameter(uri, CONST_KEY_PARAMS);
                params = new String(Base64.decode(encodeParams, Base64.NO_WRAP));
            }
        }

        JCLog.i(TAG, "openHome(),params: " + params);
        // A link without params, or whose params decode to nothing, ends here and no page opens.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // optString gives an empty string for a missing key; fr and id are only logged and do
            // not change which page opens.
            String fr = json.optString("fr");
            String id = json.optString("id");

            JCLog.i(TAG, "openHome:fr = " + fr + " | id=" + id);

            PageRouter.openHomePage(context);

        } catch (JSONException e) {
            // Params that are not valid JSON are logged and no page opens.
            JCLog.e(TAG, "openHome:params to JSON fail!");
            e.printStackTrace();
        }
    }

    /**
     * Takes an Activity, so it is reached with the (Context, Uri) call only when the caller passes
     * an Activity; the whole link text, query included, goes to PageRouter.openScanLogin.
     */
    @JCLinkRoute(value = "/v1/box/bindadmin", login = true)
    private void openBindAdmin(Activity context, Uri uri) {
        JCLog.i(TAG, "openBindAdmin(),uri: " + uri);
        if (uri == null) {
            return;
        }
        PageRouter.openScanLogin(context, uri.toString());
    }

    @JCLinkRoute(value = "/v1/config/wifible", login = true)
    private void openWifiBle(Activity context, Uri uri) {
        JCLog.i(TAG, "openWifiBle(),uri: " + uri);
        if (uri == null) {
            return;
        }
        // Decoded the same way as in openHome, including the retry with the raw query value.
        String params = uri.getQueryParameter(CONST_KEY_PARAMS);
        JCLog.i(TAG, "openWifiBle(),params: " + params);
        if (!TextUtils.isEmpty(params)) {
            // 解码失败时改用未解码的原始参数重试
            try {
                params = new String(Base64.decode(params, Base64.NO_WRAP));
            } catch (Exception e) {
                String encodeParams = getEncodeQueryParameter(uri, CONST_KEY_PARAMS);
                params = new String(Base64.decode(encodeParams, Base64.NO_WRAP));
            }
        }
        JCLog.i(TAG, "openWifiBle(),params: " + params);

        try {
            JSONObject json = new JSONObject(params);
            String boxSN = json.optString(BOXSN);
            String boxName = json.optString(BOXNAME);
            String boxCode = json.optString(BOXCODE);

            // The arguments go in the order boxCode, boxSN, boxName, which differs from the order
            // they are read.
            PageRouter.openBoxSettingNet(context, boxCode, boxSN, boxName);

        } catch (JSONException e) {
            JCLog.e(TAG, "openWifiBle:params to JSON fail!");
            e.printStackTrace();
        }
    }

    private void openErrorPage(Context context, String link, String message) {
    }

    /**
     * Keys looked up in the decoded params JSON by openWifiBle.
     */
    private static final String BOXSN = "s";
    private static final String BOXNAME = "n";
    private static final String BOXCODE = "c";
}
