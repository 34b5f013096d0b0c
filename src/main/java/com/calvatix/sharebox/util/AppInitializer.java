/*
 * Runs process start-up once per application context: the image loader, LAN discovery and the NSD
 * service, then the crash handler, then the local HTTP server. Each of the first three is wrapped,
 * so one that throws is logged and the rest still run. The method is synchronized, so a second
 * caller waits and then sees initedContext already set.
 */
package com.calvatix.sharebox.util;

import android.content.Context;
import android.os.Build;

import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.service.NsdService;
import com.calvatix.sharebox.site.HttpdServer;

/**
 * 启动页调用: 初始化图片加载、局域网发现、本地 http 服务及崩溃处理
 */
public class AppInitializer {

    private static final String TAG = "AppInitializer";

    private static final AppInitializer INSTANCE = new AppInitializer();

    /**
     * The application context that was last initialized; a different application context runs
     * every step again.
     */
    private Context initedContext;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Comparing application contexts makes calls from different activities of one process
        // count as the same.
        Context appContext = context.getApplicationContext();
        // 同一进程只初始化一次
        if (appContext == initedContext) {
            return;
        }
        initedContext = appContext;
        JCLog.i(TAG, "init()");
        try {
            JCLoadManager.getInstance().init(appContext);
        } catch (Throwable e) {
            JCLog.e(TAG, "JCLoadManager init failed: " + e);
        }
        try {
            JcDiscoveryManager.init(appContext);
        } catch (Throwable e) {
            JCLog.e(TAG, "JcDiscoveryManager init failed: " + e);
        }
        try {
            NsdService.init(appContext);
        } catch (Throwable e) {
            JCLog.e(TAG, "NsdService init failed: " + e);
        }
        // 崩溃时该处理器会结束进程; 在宿主 JVM (Robolectric) 上不安装, 以免结束测试进程
        if (!"robolectric".equals(Build.FINGERPRINT)) {
            AppExceptionHandler.getInstance().init(appContext);
        }
        // Starts a server only when none is registered, so a repeated init does not start a second
        // one.
        if (HttpdServer.getServers().isEmpty()) {
            HttpdServer.startServer();
        }
    }
}
