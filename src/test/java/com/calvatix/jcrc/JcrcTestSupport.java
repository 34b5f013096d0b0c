package com.calvatix.jcrc;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.box.JcrcManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.sharebox.util.AppInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.tvbox.TvBoxStandIn;

/**
 * One TV-box stand-in for the run, on a free 127.0.0.x at the jcrc port the app probes (2223), so the app's
 * /24 discovery from the phone's 127.0.0.9 finds it; the TV is one of the user's boxes.
 */
public final class JcrcTestSupport {
    public static String TV_CODE;
    public static String TV_IP;
    private static TvBoxStandIn tv;

    private JcrcTestSupport() {
    }

    public static synchronized TvBoxStandIn tv() throws Exception {
        for (int i = 0; tv == null; i++) {
            // parallel test JVMs each take a free loopback address at the port the app probes
            int octet = 40 + (int) ((System.nanoTime() + i * 37L) % 200);
            TvBoxStandIn t = new TvBoxStandIn("127.0.0." + octet, 2223, "TV0" + octet, "SNTV0" + octet);
            try {
                t.start();
                tv = t;
                TV_CODE = "TV0" + octet;
                TV_IP = "127.0.0." + octet;
            } catch (java.net.BindException e) {
                if (i > 50) {
                    throw e;
                }
            }
        }
        System.setProperty("jcrc.udp.port", "2223");
        BoxTestSupport.onWifi();
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        UserBoxEntity entity = new UserBoxEntity();
        entity.setCode(TV_CODE);
        entity.setGroup(UserBoxEntity.GROUP_ADMIN);
        if (JCBoxManager.getInstance().findAll().stream().noneMatch(e -> TV_CODE.equals(e.getCode()))) {
            JCBoxManager.getInstance().findAll().add(entity);
        }
        return tv;
    }

    /** Picks the TV box as the remote does and waits until it is connected. */
    public static TvBoxStandIn connected() throws Exception {
        TvBoxStandIn t = tv();
        Activity seed = Robolectric.setupActivity(Activity.class);
        JcrcManager.getInstance().changeBoxToConnect(seed, TV_CODE, TV_IP, "SN" + TV_CODE, "TV", "");
        JcrcManager m = JcrcManager.getInstance();
        BoxTestSupport.pumpUntil(() -> m.isConnect() && m.getValidBox() != null
                && TV_CODE.equals(m.getValidBox().getBoxCode()), 15_000);
        return t;
    }

    /**
     * Touches a view that reads touches (a round pad, a key) at (fx, fy) of its size as the screen lays it out,
     * through the window as a finger does; refuses a view that is not shown or a point off the screen.
     */
    public static void tap(View view, float fx, float fy) {
        String name = view.getResources().getResourceEntryName(view.getId());
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown)) {
            throw new AssertionError(name + " is not shown");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + fx * view.getWidth();
        float y = at[1] + fy * view.getHeight();
        if (!shown.contains((int) x, (int) y)) {
            throw new AssertionError(name + " is not shown at " + x + "," + y + " (shows " + shown + ")");
        }
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
