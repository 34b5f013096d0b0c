package com.calvatix.framwork.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.sharebox.service.ReqObserver;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.box.BoxStandIn;

/**
 * One box stand-in on 127.0.0.1 for the whole test run (the app registers the discovery port once
 * per process), a phone on Wi-Fi 127.0.0.x, a logged-in user, and a way to wait for replies while
 * the main looper runs.
 */
public final class BoxTestSupport {
    public static final String BOX_CODE = "BOXT0001";
    public static final long USER_ID = 42;
    public static final String PHONE = "13800000042";
    /**
     * For {@code @Config(instrumentedPackages = UMENG)}: the analytics SDK jar (class version 51) has no stack map
     * frames, so the JVM verifier rejects MobclickAgent; Robolectric's instrumentation writes the frames.
     */
    public static final String UMENG = "com.umeng.";
    private static BoxStandIn box;

    private BoxTestSupport() {
    }

    public static synchronized BoxStandIn box() throws Exception {
        if (box == null) {
            File root = Files.createTempDirectory("box-root").toFile();
            box = new BoxStandIn("127.0.0.1", 0, 0, root, BOX_CODE, "SN0001", 3400);
            box.start();
        }
        return box;
    }

    public static String jwt(long userId, String phone) {
        String payload = "{\"userId\":" + userId + ",\"phone\":\"" + phone + "\",\"client\":\"jcandroid\",\"expireTime\":"
                + (System.currentTimeMillis() + 86_400_000L) + "}";
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    /** Phone on Wi-Fi with address 127.0.0.9, so the app's /24 probe covers the stand-in on 127.0.0.1. */
    public static void onWifi() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.9"));
        shadowOf(info).setSSID("BoxLAN");
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Logs the user in, finds the box by UDP discovery and connects to it; returns the stand-in. */
    /** Robolectric drops the main-looper message EventBus left in an earlier test of the class, so its poster stays "active" and never posts again: re-arm it. */
    public static void rearmEventBus() throws Exception {
        java.lang.reflect.Field poster = org.greenrobot.eventbus.EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Object handler = poster.get(org.greenrobot.eventbus.EventBus.getDefault());
        java.lang.reflect.Field active = handler.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.set(handler, false);
    }

    public static BoxStandIn connected() throws Exception {
        rearmEventBus();
        BoxStandIn b = box();
        onWifi();
        Context ctx = RuntimeEnvironment.getApplication();
        JCDbManager.getInstance().insertOrUpdateLoginUser(jwt(USER_ID, PHONE), System.currentTimeMillis());
        JcDiscoveryManager.init(ctx);
        JcDiscoveryManager.getInstance().addDiscoveryType(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX, 2,
                JcDiscoveryManager.NSD_TYPE_BOX, b.getUdpPort());
        UserBoxEntity entity = new UserBoxEntity();
        entity.setCode(BOX_CODE);
        entity.setGroup(UserBoxEntity.GROUP_ADMIN);
        // the box is in the user's list already, as after a bind: with an empty list every thread reloads it from
        // the database, and a reload racing the first connect drops the box the connect has just added
        JCDbManager.getInstance().insertOrUpdateLoginUserBox(java.util.Collections.singletonList(entity));
        JCBoxManager.getInstance().init();
        connect(entity);
        // the task manager reads its lists back on its own thread; a task made before that is dropped
        pumpUntil(() -> JCTaskManager.getInstance().isCanInit(), 20_000);
        return b;
    }

    /** Connects the app to this box of the user and waits until it is the current box. */
    public static void connect(UserBoxEntity entity) throws InterruptedException {
        long start = System.currentTimeMillis();
        // Ready state comes before the connect callback stores the login reply (lastConn = now) as the current box.
        BooleanSupplier ours = () -> AliceManager.getState() == 2 && JCBoxManager.getInstance().findCurrConn() != null
                && JCBoxManager.getInstance().findCurrConn().getLastConn() >= start;
        // a reconnect of the same box still under way (left by an earlier test) refuses this one: ask again
        for (int attempt = 0; attempt < 4 && !ours.getAsBoolean(); attempt++) {
            JCBoxManager.getInstance().connectSelectBox(entity, false, null);
            long until = System.currentTimeMillis() + 15_000;
            while (!ours.getAsBoolean() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            }
        }
        assertTrue("box not connected", ours.getAsBoolean());
    }

    /** The task of this name in the task manager's running list while it is in the given state, or null. */
    public static TaskInfoTable doing(String name, int state) {
        for (TaskInfoTable t : JCTaskManager.getInstance().getDoingList()) {
            if (name.equals(t.getName()) && Integer.valueOf(state).equals(t.getState())) {
                return t;
            }
        }
        return null;
    }

    /** Runs the main looper (advancing its clock) until the condition holds. */
    public static void pumpUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** The outcome of one box request as the caller's ReqObserver saw it. */
    public static final class Result extends ReqObserver {
        public final AtomicBoolean finished = new AtomicBoolean();
        public volatile int code = -1;
        public volatile String message;
        public volatile JSONObject resp;

        @Override
        public void onSuccess(JSONObject jsonData) {
            code = 0;
            resp = jsonData;
        }

        @Override
        public void onFailure(int code, String message, JSONObject jsonData) {
            this.code = code;
            this.message = message;
            resp = jsonData;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            finished.set(true);
        }

        public JSONObject data() {
            assertEquals("request failed: " + message, 0, code);
            JSONObject d = resp.optJSONObject("data");
            return d == null ? new JSONObject() : d;
        }
    }

    /** Sends one request through the app and waits for its outcome. */
    public static Result call(Consumer<ReqObserver> request) throws InterruptedException {
        Result r = new Result();
        request.accept(r);
        pumpUntil(r.finished::get, 15_000);
        return r;
    }

    /** A file on the box disk (under the stand-in's folder). */
    public static File boxFile(String boxPath) throws Exception {
        return new File(box().getState().getRoot(), boxPath);
    }

    public static File putFile(String boxPath, String content) throws Exception {
        File f = boxFile(boxPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public static String lastUri() throws Exception {
        java.util.List<String> uris = box().getReceivedUris();
        return uris.get(uris.size() - 1);
    }
}
