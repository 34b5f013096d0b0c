/*
 * Gathers the app's shared constants in nested holders: ApiCode gives each API a string code,
 * RequestCode and ResultCode hold Activity request and result numbers, JCIntent holds intent
 * action strings, and NetCode holds network outcome numbers. Nothing here does more than store
 * values, and ApiCode's value is set once by its constructor. The codes group by letter prefix,
 * such as U, S, A, SC, CC and VC, and numbers within a prefix are not kept in order.
 */
package com.calvatix.framwork.net;

/**
 * <p>
 * 该文档包括API CODE和INTENT
 * <p>
 * 使用枚举定义API的CODE，统一管理
 */

public class JCCode {

    /**
     * Each constant passes its code to the constructor, which stores it in the package-private,
     * non-final value field; no two constants share a code string, and UNKNOWN uses -1, which
     * cannot match the lettered codes.
     */
    public enum ApiCode {
        // 用户
        UNKNOWN("-1"),                  // 未知
        USER_CODE_SEND("U001"),         // 验证码发送
        USER_CODE_VERIFY("U002"),       // 验证码校验
        USER_DETAILS("U003"),           // 详情
        USER_EDIT("U004"),              // 编辑
        USER_BOX_EDIT("U005"),          // 盒子编辑
        USER_BOX_MEMBER_LIST("U006"),   // 盒子成员列表
        USER_BOX_BINDING("U007"),       // 盒子绑定
        USER_BOX_REPORT("U008"),        // 盒子上报
        USER_BOX_UNBINDING("U009"),     // 盒子解绑
        USER_PASSWORD("U022"),          // 用户密码查询
        // 系统
        SYS_VERSION_UPDATE("S001"),     // 版本升级
        SYS_ADS_LIST("S002"),           // 广告列表
        SYS_VERSION_UPDATE_LIST("S003"),// 版本升级列表
        SYS_START_UP("S005"),           // 启动页
        // 文章
        ARTICLE_LIST("A001"),           // 文章列表
        // 用户分享与邀请
        USER_SHARE_CODE_DETAILS("U013"),// 分享码详情
        USER_INVITE_LIST("U014"),       // 列表
        USER_INVITE_ADD("U015"),      // 创建邀请
        USER_INVITE_CODE_DETAILS("U012"),   // 详情
        USER_INVITE_DELETE("U016"),     // 删除邀请
        
        /**
         * U025 sits between U016 and U017, so the list is not sorted; check all entries before
         * picking a new number.
         */
        USER_REMOVE_BOXCODES("U025"), //清除列表
        
        USER_BOX_LIST("U017"),// 用户盒子列表
        
        // 用户忘记密码
        USER_RESET_PW("U023"),
        // 修改密码
        USER_CHANGE_PW("U024"),
        
        // 分享码
        SHARE_CODE_DELETE_BY_CREATOR("SC002"), // 创建者删除分享码
        SHARE_CODE_DELETE_BY_VISITOR("SC003"), // 访问者删除分享码
        SHARE_CODE_EDIT("SC004"), // 编辑分享码
        SHARE_CODE_CREATE_LIST("SC005"), // 创建分享 列表
        SHARE_CODE_RECEIVED_LIST("SC006"), // 收到分享 列表

        COLLECT_CODE_CREATE_LIST("CC005"), // 创建收集 列表
        COLLECT_CODE_RECEIVED_LIST("CC006"), // 收到收集 列表
        COLLECT_CODE_DETAILS("CC001"), // 收集码详情
        COLLECT_CODE_EDIT("CC002"), // 收集码编辑
        COLLECT_CODE_CREATOR_DELETE("CC003"), // 创建人 删除
        COLLECT_CODE_VISITOR_DELETE("CC004"), // 访问人 删除
        
        INVITE_CODE_USE("VC004"); // 邀请码-接受

        String value;

        ApiCode(String v) {
            value = v;
        }
    }

    /**
     * <p>
     * RequestCode
     * <p>
     * Activity的startActivityForResult方法的RequestCode
     */
    public static class RequestCode {
        /**
         * Request codes fall into blocks at 111, 200 and 300, and every value in this class
         * differs from the others.
         */
        @Deprecated
        public static final int CODE_REQUEST_UNKNOWN = 111;
        @Deprecated
        public static final int CODE_MYBOX = 112;

        @Deprecated
        public static final int CODE_NICKNAME = 200;
        @Deprecated
        public static final int CODE_REMARK = 201;

        @Deprecated
        public static final int CODE_HEADIM = 202;
        @Deprecated
        public static final int CODE_USERDATA = 203;
        @Deprecated
        public static final int CODE_BOXDATA = 204;
        @Deprecated
        public static final int CODE_SHARE = 205;
        @Deprecated
        public static final int CODE_COLLECT = 206;

        @Deprecated
        public static final int CODE_DEVICENAME = 300;
        /**
         * These four non-deprecated codes, 301 to 304, have the same numbers as the ResultCode
         * fields of the same names.
         */
        public static final int CODE_RESETPW = 301;
        public static final int CODE_CHANGEPW = 302;
        public static final int CODE_INIT_DEVICES = 303;
        public static final int CODE_BLUETOOTH = 304;
    }

    /**
     * <p>
     * ResultCode
     * <p>
     * Activity的onActivityResult方法的ResultCode
     */
    public static class ResultCode {
        @Deprecated
        public static final int CODE_RESULT_NICKNAME = 100;
        @Deprecated
        public static final int CODE_RESULT_REMARK = 101;
        @Deprecated
        public static final int CODE_RESULT_HEADIM = 102;
        @Deprecated
        public static final int CODE_RESULT_USERDATA = 103;
        @Deprecated
        public static final int CODE_RESULT_BOXDATA = 104;

        /**
         * 201 is also RequestCode.CODE_REMARK; the two classes are separate, so this only matters
         * if request and result codes are compared with each other.
         */
        @Deprecated
        public static final int CODE_RESULT_DEVICENAME = 201;
        public static final int CODE_RESETPW = 301;
        public static final int CODE_CHANGEPW = 302;
        public static final int CODE_INIT_DEVICES = 303;
        public static final int CODE_BLUETOOTH = 304;
    }

    /**
     * <p>
     * JCIntent
     * <p>
     * 定义此项目所有用到的Intent Action
     */
    public static class JCIntent {
        // 服务
        public static String ACTION_UPLOAD = "com.calvatix.sharebox.upload";
        /**
         * ACTION_UPLOAD, ACTION_PREVIEW and ACTION_THUMB are not final, so they are not
         * compile-time constants and can be reassigned at run time; the four below are final.
         */
        public static String ACTION_PREVIEW = "com.calvatix.sharebox.preview";
        public static String ACTION_THUMB = "com.calvatix.sharebox.thumb";
        public static final String ACTION_OPEN_LOCAL = "com.calvatix.sharebox.open.local";
        public static final String ACTION_OPEN_REMOTE = "com.calvatix.sharebox.open.remote";
        public static final String ACTION_BACKUP_START = "com.calvatix.sharebox.backup.start";
        public static final String ACTION_BACKUP_STOP = "com.calvatix.sharebox.backup.stop";
    }

    /**
     * <p>
     * NetCode
     * <p>
     * 网络请求相关的错误/结果Code
     */
    public static class NetCode {
        /**
         * All six values differ: 0, the local codes 1001 and 1002, and the server codes 2000, 4030
         * and 5000.
         */
        public static final int NET_HTTP_NONE = 0; // 服务器不正常（无结果）
        public static final int NET_SERVER_0K = 2000; // 服务器端去请求OK
        public static final int NET_SERVER_INVALID_TOKEN = 4030;
        public static final int NET_SERVER_ERROR = 5000;
        public static final int NET_LOCAL_INVALID_PARAMS = 1001; // 无效请求参数
        public static final int NET_LOCAL_INVALID_NETWORK = 1002; // 无效网络(无连接或WIFI未连接)
    }
}
