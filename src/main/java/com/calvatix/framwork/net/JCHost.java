/*
 * Works out which server addresses the app talks to and builds fixed page links from them. The
 * environment comes from getEnv, which returns ENV_PROD. Each host getter therefore lands on its
 * production address unless a system property overrides it. jc.host.static, jc.host.api and
 * jc.host.ws are checked first and used when non-empty, while the TURN getter has no override. The
 * URL_* constants call getHostStatic while the class initializes, so jc.host.static must be set
 * before the class is first touched; setting it later changes getHostStatic results but not those
 * links.
 */
package com.calvatix.framwork.net;

@SuppressWarnings("all")
public class JCHost {

    /**
     * 内部测试环境
     */
    public static final int ENV_TEST = 0;
    /**
     * 公开发行环境
     */
    public static final int ENV_PROD = 2;
    /**
     * 内部开发环境
     */
    public static final int ENV_DEV = 3;
    /**
     * Throws on any call, even one made through reflection, so the class serves only through its
     * static members.
     */
    private JCHost() {
        throw new IllegalStateException("Utility class");
    }

    // 获取环境信息， 前台可显示
    public static String getEnvHumanRead() {
        // Maps the environment to a display label; since getEnv returns ENV_PROD, this currently
        // gives the production label.
        switch (getEnv()) {
            case ENV_TEST:
                return "内部预览";
            case ENV_PROD:
                return "公开发行";
            case ENV_DEV:
                return "内部开发";
            default:
                // Any other value becomes the prefix followed by the number, so 1 would give 内部1.
                return "内部" + getEnv();
        }
    }

    /**
     * 获取业务H5的地址
     */
    public static String getHostStatic() {
        // A property set to an empty string counts as unset and falls through to the environment
        // switch.
        String host = System.getProperty("jc.host.static");
        if (host != null && !host.isEmpty()) return host;
        switch (getEnv()) {
            case ENV_TEST:
                return HOST_STATIC_TEST;
            case ENV_PROD:
                return HOST_STATIC_PRO;
            case ENV_DEV:
                return HOST_STATIC_DEV;
            // Unknown environment values fall back to the test static host, the same address as
            // ENV_TEST.
            default:
                return HOST_STATIC_TEST;
        }
    }


    /**
     * 获取API接口
     */
    public static String getHostApi() {
        // a setting that points the API at another host (e.g. a local stand-in); the hosts below stay the defaults
        String host = System.getProperty("jc.host.api");
        // The same empty-as-unset rule applies as for the static host; this switch has no ENV_TEST
        // case, so the default branch covers test and every unknown value.
        if (host != null && !host.isEmpty()) return host;
        switch (getEnv()) {
            case ENV_PROD:
                return HOST_API_PRO;
            case ENV_DEV:
                return HOST_API_DEV;
            default:
                return HOST_API_TEST;
        }
    }

    /**
     * 获取webSocket接口地址
     */
    public static String getHostWs() {
        String host = System.getProperty("jc.host.ws");
        if (host != null && !host.isEmpty()) return host;
        // ENV_TEST and unknown values share the default branch and get the test socket host.
        switch (getEnv()) {

            case ENV_PROD:
                return HOST_WS_PRO;
            case ENV_DEV:
                return HOST_WS_DEV;
            default:
                return HOST_WS_TEST;
        }

    }

    /**
     * 获取穿透服务接口地址
     */
    public static String getHostTurn() {
        // Unlike the other host getters, this one reads no system property, so its address changes
        // only through getEnv; the dev and test addresses carry explicit ports, while production
        // has none.
        switch (getEnv()) {
            case ENV_PROD:
                return HOST_TURN_PRO;
            case ENV_DEV:
                return HOST_TURN_DEV;
            default:
                return HOST_TURN_TEST;
        }
    }

    /**
     * These private literals are compile-time constants, so they are usable when the URL_* fields
     * below are initialized through getHostStatic, even though they are declared in between.
     */
    private static final String HOST_API_DEV = "https://api.dev.vendor.example";
    private static final String HOST_API_PRO = "https://api.vendor.example";
    private static final String HOST_API_TEST = "https://testapi.vendor.example";

    private static final String HOST_STATIC_DEV = "https://static.dev.vendor.example";
    private static final String HOST_STATIC_PRO = "https://static.vendor.example";
    private static final String HOST_STATIC_TEST = "https://teststatic.vendor.example";

    private static final String HOST_WS_DEV = "ws://ws.dev.vendor.example";
    private static final String HOST_WS_PRO = "ws://ws.vendor.example";
    private static final String HOST_WS_TEST = "ws://testws.vendor.example";

    private static final String HOST_TURN_DEV = "turn:rtc.dev.vendor.example:3450";
    private static final String HOST_TURN_PRO = "turn:rtc.vendor.example";
    private static final String HOST_TURN_TEST = "turn:testrtc.vendor.example:3479";


    //京东店铺地址
    public static final String URL_JINGDONG = "https://shop.m.jd.com/shop/home?shopId=10000000";
    //微店店铺地址
    public static final String URL_WEIDIAN = "https://weidian.com/?userid=1000000000&source=home_shop";
    //下载APP的H5地址
    public static final String URL_DOWNLOAD_APP = JCHost.getHostStatic() + "/html/qr/app.html";
    //隐私政策协议地址
    public static final String URL_AGREEMENT_PRIVACY = JCHost.getHostStatic() + "/html/agreement/privacy.html";
    //用户服务协议地址
    public static final String URL_AGREEMENT_USER = JCHost.getHostStatic() + "/html/agreement/user.html";
    /**
     * 扫码登录H5地址
     */
    public static final String URL_QR_LOGIN = JCHost.getHostStatic() + "/html/qr/login.html?params=";
    /**
     * 扫码绑定新机H5地址
     */
    public static final String URL_QR_BIND = JCHost.getHostStatic() + "/html/qr/bind.html?params=";

    /**
     * jcrc H5地址
     */
    public static final String URL_JCRC = JCHost.getHostStatic() + "/html/qr/jcrc.html?params=";

    /**
     * 盒子配网说明H5地址
     */
    public static final String URL_SETUP_BOX_NET = JCHost.getHostStatic() + "/html/qr/config/wifible.html";

    /**
     * 获取当前环境
     */
    public static int getEnv() {
        // Every environment switch above depends on this single value, so changing it retargets
        // all host getters and the display label together.
        return ENV_PROD;
    }


    /**
     * websocket相关的常量
     */
    public static final class WS {

        /*
         * package PATH
         */

        public static final String PATH_API_V1 = "/api/v1";

        public static final String PATH_RTC_CLIENT_V1 = "/rtc/client/v1";

        /*
         * package URI
         */

        // 账号校验
        public static final String URI_PC_VALIDATE = "/pc/validate";

        /*
         * long connect message URI
         */

        // 盒子激活订阅
        public static final String URI_SUBSCRIBE_BOX_ACTIVE = "jcws://jcclient/v1/subscribe/jcbox/active";

        // 盒子激活事件
        public static final String URI_EVENT_BOX_ACTIVE = "jcclient://jcws/v1/event/jcbox/active";
    }

}
