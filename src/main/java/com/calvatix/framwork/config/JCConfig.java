/*
 * Holds app-wide and per-user settings in one private SharedPreferences file named by SP_NAME,
 * plus a HashMap of in-memory objects that lasts only as long as the singleton. The typed get/save
 * pairs share one pattern: an empty key returns the default or is ignored, and every write goes
 * through apply(). Some keys are built at call time from the login user id and, for path settings,
 * the connected box code and a view type, so different users and boxes keep separate entries. init
 * takes a Context, warms the preference file, stores a default TLS SSLContext in the memory map
 * and initializes WebRTC's PeerConnectionFactory.
 */
package com.calvatix.framwork.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.google.gson.Gson;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnectionFactory;

/**
 * @Description: app 或 各用户的配置信息
 */


public class JCConfig {

    public static final String KEY_SP_LAST_ACCOUNT = "last_account";
    private static final String SP_NAME = "jc_config";
    //记录是否是第一次启动
    public static final String KEY_SP_IS_RUN_FIRST = "is_run_first";

    public static final String KEY_SP_COLLECT_CODE_AUTH = "collect_code_auth";


    /*
     *  保存的最后一次的连接的盒子
     */
    public static final String KEY_SP_JCRC_LAST_CONNECT_BOX = "jcrc_lash_connect_box";

    public static final String KEY_SP_BOX_CHANNEL = "box_channel";

    // 渠道
    public static final String KEY_SP_CHANNEL = "channel";

    //显示名称
    public static final String KEY_SP_DISPLAY_NAME = "displayName";

    //记住的路径
    public static final String KEY_SP_NEW_PARENT_PATH = "new_parent_path";

    //是否需要展示隐私协议
    public static final String KEY_NEED_SHOW_PRIVACY_AGREEMENT = "privacyAgree";
    //是否需要请求权限
    public static final String KEY_NEED_REQUEST_MUST_PERMISSION = "needRequestMustPermission";
    //是否将读写存储权限描述弹窗置为不提示状态
    public static final String KEY_NEVER_SHOW_STORAGE_PERMISSION_DESC_DIALOG = "needShowStorageDescDialog";

    //需要清空缓存的字段
    public static final String[] KEY_CLEAR_LOGOUT = {
    };

    public static final boolean ENABLE_HTTPS = false;

    private static final String TAG = "JCConfig";


    /* 保存到内存的配置信息 */
    public static final String KEY_MEM_SSLCONTEXT = "sslcontext";

    // 渠道
    public static final class CHANNEL {
        public static final String ALPHA = "test"; // 测试版
        public static final String BETA = "product"; // 正式版 - 核心版
        public static final String RC = "guanfang"; //正式版 - 生产版
    }

    /**
     * 首次启动时是否需要显示权限弹框
     */
    public static final String KEY_NEED_SHOW_PERMISSION_DIALOG_FIRST_BOOT = "firstdialog";

    /**
     * 保存最后一次连接的盒子信息
     */
    public static final String KEY_LAST_CONNECT_BOX_INFO = "lastConnBoxInfo";


    public static final String KEY_SP_SORT_TYPE = "sort_type";

    /**
     * 盒子的同步配置信息
     */
    public static final String KEY_SP_BOX_SYNC_CONFIG_PREFIX = "box_sync_";
    public static final String KEY_SP_SAFEBOX_SYNC_CONFIG_PREFIX = "safebox_sync_";

    /**
     * In-memory store for objects that are not persisted, such as the SSLContext put there by
     * init; it is not synchronized and is lost when the process ends.
     */
    private HashMap<String, Object> mMapMem = new HashMap<>();
    /**
     * Created lazily by getInstance without locking, so there is only one instance as long as the
     * first call is made from a single thread.
     */
    private static JCConfig instance;
    /**
     * Serializes UserBoxEntity to and from JSON for the last-connected-box entry.
     */
    private final Gson gson = new Gson();

    public static JCConfig getInstance() {
        if (instance == null) {
            instance = new JCConfig();
        }
        return instance;
    }

    /**
     * Joins the current box code, the login user id and showType into the preference key used by
     * savePathToConfig and getPathToConfig, so each combination remembers its own path.
     */
    private String getConfigKey(int showType) {
        return JCBoxManager.getInstance().findCurrConnBoxCode() + JCDbManager.getInstance().getLoginUserId() + showType;
    }

    public void onLogout() {
        JCLog.i(TAG, "onLogout() ");
        // KEY_CLEAR_LOGOUT is declared empty, so removeConfig receives a zero-length array, takes
        // its warning branch and removes no preference.
        removeConfig(KEY_CLEAR_LOGOUT);
    }


    /**
     * Removes each non-empty key through one editor and commits once with apply(), so the file is
     * written asynchronously; null or empty entries inside the array are skipped and do not stop
     * the rest of the batch.
     */
    private void removeConfig(String... key) {
        JCLog.i(TAG, "removeConfig() " + key);
        if (key != null && key.length > 0) {
            final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            for (int i = 0; i < key.length; i++) {
                if (!TextUtils.isEmpty(key[i])) {
                    editor.remove(key[i]);
                }
            }
            editor.apply();
        } else {
            JCLog.w(TAG, "removeConfig() failed,key is null. ");
        }
    }

    /**
     * The typed getters all open the same file and return defValue both for an empty key and for a
     * missing entry; if a value of another type is stored under the key, SharedPreferences throws
     * ClassCastException.
     */
    public boolean getBoolean(final String key, boolean defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }


    public int getInt(final String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    /**
     * Returns null for an empty key, a missing or empty string, or text that is not valid JSON
     * (the JSONException is printed and swallowed), so callers cannot tell these cases apart.
     */
    public JSONObject getJSONObject(final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        //有值时才解析，否则返回数据为空
        if (!TextUtils.isEmpty(value)) {
            JSONObject object = null;
            try {
                object = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }
        return null;
    }

    /**
     * Reads the per-user entry written by saveLastConnBoxInfo, whose key is the constant with the
     * login user id appended, e.g. user id 42 gives lastConnBoxInfo42. An empty string, which
     * saveLastConnBoxInfo stores for a null entity, and any Gson parse failure both come back as
     * null.
     */
    public UserBoxEntity getLastConnBoxInfo() {
        String key = KEY_LAST_CONNECT_BOX_INFO + JCDbManager.getInstance().getLoginUserId();
        String value = getString(key, null);
        JCLog.i(TAG, "getLastConnBoxInfo: " + value);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        UserBoxEntity boxEntity = null;
        try {
            boxEntity = gson.fromJson(value, UserBoxEntity.class);
        } catch (Exception e) {
            boxEntity = null;
        }
        return boxEntity;
    }

    public long getLong(final String key, long defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    /**
     * Returns null when nothing was set under key.
     */
    public Object getMem(String key) {
        return mMapMem.get(key);
    }

    /**
     * Parses the JSON saved by savePathToConfig for the current box, user and showType; when
     * nothing is stored, the default empty string fails JSONObject parsing, the exception is
     * printed and null is returned.
     */
    public JSONObject getPathToConfig(int showType) {
        JSONObject obj = null;
        try {
            String config = JCConfig.getInstance().getString(JCConfig.getInstance().getConfigKey(showType), "");
            obj = new JSONObject(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getString(final String key, final String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * This is the only code here that puts the SSLContext into the memory map; if TLS is
     * unavailable or context setup fails, the error is logged and getMem(KEY_MEM_SSLCONTEXT) stays
     * null.
     */
    public void init(Context context) {
        //初始化sp，创建的是用户无关的文件
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().apply();

        //初始化SSL上下文，使用系统默认的证书校验
        try {
            SSLContext sslContext = null;

            sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, null, new SecureRandom());
            setMem(JCConfig.KEY_MEM_SSLCONTEXT, sslContext);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            JCLog.e(TAG, "init sslContext instance failed," + e.toString());
        }
        // WebRTC setup runs even when SSL setup failed, and it uses the application context so no
        // Activity is held.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context.getApplicationContext()).createInitializationOptions());
    }

    /**
     * The save methods ignore an empty key and write with apply(), which updates the in-memory
     * preferences at once and persists to disk in the background.
     */
    public void saveBoolean(final String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveInt(final String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A null JSONObject is ignored rather than clearing the entry; the object is stored as its
     * toString() text and read back by getJSONObject.
     */
    public void saveJSONObject(final String key, final JSONObject value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (value == null) {
            return;
        }

        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value.toString());
        editor.apply();
    }

    /**
     * A null entity is saved as an empty string, so getLastConnBoxInfo then returns null; any
     * exception from Gson or the key lookup is swallowed and the previous entry is left as it was.
     */
    public void saveLastConnBoxInfo(UserBoxEntity userBoxEntity) {
        try {
            String value = "";

            if (userBoxEntity != null) {
                value = gson.toJson(userBoxEntity, UserBoxEntity.class);
            }

            JCLog.i(TAG, "saveLastConnBoxInfo: " + value);

            String key = KEY_LAST_CONNECT_BOX_INFO + JCDbManager.getInstance().getLoginUserId();
            saveString(key, value);
        } catch (Exception e) {

        }
    }

    public void saveLong(final String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Stores the path and display name as a two-field JSON object under getConfigKey(showType);
     * the field names equal the values of KEY_SP_NEW_PARENT_PATH and KEY_SP_DISPLAY_NAME.
     */
    public void savePathToConfig(String mSelectPath, String displayName, int showType) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("new_parent_path", mSelectPath);
            object.put("displayName", displayName);
            JCConfig.getInstance().saveString(JCConfig.getInstance().getConfigKey(showType), object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value is passed on to putString, which SharedPreferences treats the same as removing
     * the key.
     */
    public void saveString(final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the value previously stored under key, or null if there was none, as HashMap.put
     * does.
     */
    public Object setMem(String key, Object obj) {
        return mMapMem.put(key, obj);
    }



}
