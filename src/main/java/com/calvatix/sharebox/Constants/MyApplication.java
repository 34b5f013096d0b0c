/*
 * Application subclass that keeps a static instance and holds app-wide state: on start it sets up
 * the database, cache and config, it carries values between pages, and it indexes downloaded files
 * by name and md5 on a background thread. Transfer decisions combine the current box's sync
 * config, a stored fallback flag and the active network type. onLogout clears each manager's user
 * state and the md5 index.
 */
package com.calvatix.sharebox.Constants;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.service.TaskForegroundService;
import com.calvatix.sharebox.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用入口: 全局上下文及应用级状态
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    /**
     * 未连接盒子时, 移动网络传输开关的保存键
     */
    private static final String KEY_SP_ENABLE_MOBILE_NET = "enable_mobile_net";

    /**
     * Set in onCreate, so getInstance returns null before the framework has created the
     * application.
     */
    private static MyApplication instance;

    /**
     * volatile, so a value set on one thread is seen by reads on other threads.
     */
    private volatile boolean appInit = false;
    /**
     * Held softly, so the garbage collector may drop a large list under memory pressure; readers
     * must handle null.
     */
    private SoftReference<List> arrayListSoftReference;
    private Object bundleBean;
    private String downloadApkUrl;
    private Properties mimeTypeProperties;
    /**
     * A concurrent map because the loader thread writes to it while other threads may read or
     * clear it.
     */
    private final Map<String, FileCommonBean> md5Map = new ConcurrentHashMap<>();
    /**
     * A single yyyy-MM-dd formatter in the device locale, handed to every caller.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the managers start, so code reached from their init calls can already
        // use getInstance.
        instance = this;
        JCLog.i(TAG, "onCreate()");
        // 数据库与配置是所有页面的基础, 先于任何页面初始化
        JCDbManager.getInstance().init(this);
        JCCacheManager.getInstance().init();
        JCConfig.getInstance().init(this);
    }

    public boolean isMainThread() {
        // True only on the UI thread; a thread without a Looper gets null from myLooper, so the
        // result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public boolean isAppInit() {
        return appInit;
    }

    public void setAppInit(boolean appInit) {
        this.appInit = appInit;
    }

    /**
     * 页面间传递大列表(如图片浏览)
     */
    public void setArrayListSoftReference(List list) {
        // A null list clears the reference instead of wrapping null.
        arrayListSoftReference = list == null ? null : new SoftReference<>(list);
    }

    public List getArrayListSoftReference() {
        // Returns null when nothing was set or when the list has already been reclaimed.
        return arrayListSoftReference == null ? null : arrayListSoftReference.get();
    }

    public void setBundleBean(Object bundleBean) {
        this.bundleBean = bundleBean;
    }

    public Object getBundleBean() {
        return bundleBean;
    }

    public void setDownloadApkUrl(String downloadApkUrl) {
        this.downloadApkUrl = downloadApkUrl;
    }

    public String getDownloadApkUrl() {
        return downloadApkUrl;
    }

    /**
     * 渠道
     */
    public String getChannel() {
        // Falls back to the RC channel when none has been saved.
        return JCConfig.getInstance().getString(JCConfig.KEY_SP_CHANNEL, JCConfig.CHANNEL.RC);
    }

    /**
     * 盒子升级所用的渠道
     */
    public String getChannelForBox() {
        // The box channel defaults to the app's own channel.
        return JCConfig.getInstance().getString(JCConfig.KEY_SP_BOX_CHANNEL, getChannel());
    }

    /**
     * 测试渠道显示调试信息
     */
    public boolean enableDebugDisplay() {
        // Only the ALPHA channel turns on debug display.
        return JCConfig.CHANNEL.ALPHA.equals(getChannel());
    }

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public SimpleDateFormat getSimpleDateFormat() {
        return simpleDateFormat;
    }

    /**
     * 悬浮窗显示的当前盒子
     */
    public Object getCurrConnBox() {
        return JCBoxManager.getInstance().findCurrConn();
    }

    /**
     * 盒子连接异常提示
     */
    public void showConnectError() {
        // Posts the localized message as event data; subscribers decide how to show it.
        JCEvent<String> event = new JCEvent<>(String.class, JCEventType.CONNECT_SHOW_ERROR);
        event.setData(getString(R.string.cannot_connect_box));
        JCEventManager.post(event);
    }

    /**
     * 消除盒子连接异常提示
     */
    public void disConnectError() {
        JCEventManager.post(new JCEvent<>(String.class, JCEventType.CONNECT_ERROR_DISMISS));
    }

    /**
     * 本地已下载文件, key 为 name + "-" + md5
     */
    public Map<String, FileCommonBean> getMd5Map() {
        return md5Map;
    }

    /**
     * 后台加载本地文件数据: 相册/视频加载器, 以及已下载文件的 md5 索引
     */
    public void loadFileData() {
        // Runs off the main thread, with two separate try blocks so that a loader failure still
        // lets the md5 index build.
        Thread thread = new Thread(() -> {
            try {
                JCFileDataManager.getInstance().initFileLoader("image");
                JCFileDataManager.getInstance().initFileLoader("video");
            } catch (Throwable e) {
                JCLog.e(TAG, "loadFileData loader failed: " + e);
            }
            try {
                // Both download roots are scanned into the same map.
                loadDownloadedFiles(new File(JCDirectoryUtil.getFileDownloadRootDir()));
                loadDownloadedFiles(new File(JCDirectoryUtil.getImageVideoDownloadRootDir()));
            } catch (Throwable e) {
                JCLog.e(TAG, "loadFileData md5 failed: " + e);
            }
        }, "loadFileData");
        thread.start();
    }

    private void loadDownloadedFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable directory, which ends this branch
        // quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recurses, so files at any depth are indexed.
                loadDownloadedFiles(file);
                continue;
            }
            String md5 = FileUtil.getFileMd5(file);
            // Files whose md5 could not be computed are left out.
            if (TextUtils.isEmpty(md5)) {
                continue;
            }
            FileCommonBean bean = new FileCommonBean();
            bean.setName(file.getName());
            bean.setMd5(md5);
            bean.setSize(file.length());
            bean.setLocalPath(file.getAbsolutePath());
            // For example, report.pdf with md5 abc gives the key "report.pdf-abc"; an identical
            // same-named file in another folder replaces the earlier entry.
            md5Map.put(file.getName() + "-" + md5, bean);
        }
    }

    /**
     * 已下载文件变化后重建 md5 索引
     */
    public void deleteMapData() {
        // Clears first and then rescans in the background, so the map is empty or partial until
        // the thread finishes.
        md5Map.clear();
        loadFileData();
    }

    /**
     * 扩展名 -> mime type
     */
    public synchronized Properties getMimeTypeProperties() {
        // Built once under the method's lock; later calls return the same object.
        if (mimeTypeProperties == null) {
            mimeTypeProperties = new Properties() {
                @Override
                public String getProperty(String key) {
                    // Entries from the asset file come first; an extension the asset file lacks,
                    // such as "png", falls back to Android's MimeTypeMap.
                    String type = super.getProperty(key);
                    if (type == null && key != null) {
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(key);
                    }
                    return type;
                }
            };
            // A missing or unreadable asset is only logged, which leaves the properties empty so
            // every lookup uses the system map.
            try (InputStream in = getAssets().open("mimetype.properties")) {
                mimeTypeProperties.load(in);
            } catch (Exception e) {
                JCLog.i(TAG, "no mimetype.properties in assets, use system map");
            }
        }
        return mimeTypeProperties;
    }

    /**
     * 移动网络传输开关, 以当前盒子的同步配置为准
     */
    public boolean getEnableMobileNet() {
        // The current box's sync config wins; the stored flag, false by default, is used only when
        // there is no config.
        UserBoxSyncConfigEntity config = JCBoxManager.getInstance().findCurrSyncConfig();
        if (config != null) {
            return config.isEnableMobileNet();
        }
        return JCConfig.getInstance().getBoolean(KEY_SP_ENABLE_MOBILE_NET, false);
    }

    public void saveEnableMobileNet(boolean enable) {
        // Stores the flag locally, writes it into the box's sync config (creating a fresh config
        // if none exists), and then broadcasts the change.
        JCConfig.getInstance().saveBoolean(KEY_SP_ENABLE_MOBILE_NET, enable);
        UserBoxSyncConfigEntity config = JCBoxManager.getInstance().findCurrSyncConfig();
        if (config == null) {
            config = new UserBoxSyncConfigEntity();
        }
        config.setEnableMobileNet(enable);
        JCBoxManager.getInstance().updateSyncConfig(JCBoxManager.getInstance().findCurrConnBoxCode(), config);
        JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.ENABLE_MOBILE_NET);
        event.setData(enable);
        JCEventManager.post(event);
    }

    /**
     * 当前网络或设置是否不允许传输: 无网络, 或使用移动网络但未允许移动网络传输
     */
    public boolean checkCannotTransport() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return true;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // On mobile data, transport is blocked unless the mobile switch is on; any other
            // connected type returns false.
            return !getEnableMobileNet();
        }
        return false;
    }

    /**
     * 自动备份: 当前盒子开启了自动备份, 且当前网络允许传输
     */
    public boolean canAutoBackup() {
        UserBoxSyncConfigEntity config = JCBoxManager.getInstance().findCurrSyncConfig();
        // Needs a sync config with auto sync on and a network that allows transport.
        return config != null && config.isAutoSync() && !checkCannotTransport();
    }

    /**
     * 启动上报
     */
    public void startUp() {
        new JCNetManager().requestSystemStartUp(0, null);
    }

    /**
     * 退出登录: 清空用户相关的数据及盒子连接
     */
    public void onLogout() {
        JCLog.i(TAG, "onLogout()");
        JCDbManager.getInstance().onLogout();
        JCConfig.getInstance().onLogout();
        JCTaskManager.getInstance().onLogout();
        AliceManager.getInstance().onLogout();
        JCBoxManager.getInstance().onLogout();
        JCCacheManager.getInstance().onLogout();
        // The md5 index of downloaded files is cleared after every manager has dropped its user
        // data.
        md5Map.clear();
    }

    public void startTaskForegroundService() {
        Intent intent = new Intent(this, TaskForegroundService.class);
        try {
            // From Android O onward the service is started as a foreground service; older versions
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            // A failure to start is logged and not rethrown.
            JCLog.e(TAG, "startTaskForegroundService failed: " + e);
        }
    }

    public void stopTaskForegroundService() {
        stopService(new Intent(this, TaskForegroundService.class));
    }
}
