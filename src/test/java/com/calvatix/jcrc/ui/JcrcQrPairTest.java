/*
 * Tests pairing from a scanned code. A default TV is started, then a second TV is bound on a free
 * loopback address. Its box code, serial and IP go into JSON, which is Base64-encoded and
 * URI-encoded after JCHost.URL_JCRC and fed to ScanActivity's scanner view. The test builds the
 * JcrcActivity that the scan started, waits until JcrcManager is connected to box TVQR01, and taps
 * the home button. It then checks that the second TV received key 90000 and that the valid box
 * holds its IP.
 */
package com.calvatix.jcrc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import app.box.JcrcManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.ScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.nio.charset.StandardCharsets;

import cn.bingoogolapple.qrcode.zbar.ZBarView;
import standin.tvbox.TvBoxStandIn;

/** A TV's QR code, scanned, opens the remote paired with that TV (not the user's own), and the remote controls it. */
@RunWith(RobolectricTestRunner.class)
public class JcrcQrPairTest {

    @Test
    public void scannedTvCodeOpensTheRemoteForThatTv() throws Exception {
        JcrcTestSupport.tv();
        // a second TV, not one of the user's boxes, that only its code names
        TvBoxStandIn tv = null;
        String ip = null;
        for (int octet = 254; tv == null; octet--) {
            try {
                ip = "127.0.0." + octet;
                tv = new TvBoxStandIn(ip, 2223, "TVQR01", "SNTVQR01");
                tv.start();
            } catch (BindException taken) {
                tv = null;
            }
        }
        String json = new JSONObject().put("boxCode", "TVQR01").put("boxSn", "SNTVQR01").put("ip", ip).toString();
        // NO_WRAP keeps the Base64 on one line, and Uri.encode escapes characters such as + and /
        // so the payload can be appended to the URL.
        String code = JCHost.URL_JCRC + Uri.encode(Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

        ScanActivity scan = Robolectric.setupActivity(ScanActivity.class);
        ((ZBarView) scan.findViewById(R.id.zbarview)).onScanResult(code);
        Intent remote = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JcrcActivity.class.getName(), remote.getComponent().getClassName());
        JcrcActivity activity = Robolectric.buildActivity(JcrcActivity.class, remote).setup().get();
        JcrcManager m = JcrcManager.getInstance();
        // Waiting on box code TVQR01, not just on a connection, confirms that the remote chose the
        // scanned TV over the default one.
        BoxTestSupport.pumpUntil(() -> m.isConnect() && m.getValidBox() != null
                && "TVQR01".equals(m.getValidBox().getBoxCode()), 15_000);
        long t = SystemClock.uptimeMillis();
        View home = activity.findViewById(R.id.iv_home);
        // A down event and an up event at the same point, 50 ms apart, are dispatched as raw touch
        // events instead of a click.
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // tv is reassigned in the loop, so it is copied into a final local that the lambda can
        // capture.
        TvBoxStandIn paired = tv;
        BoxTestSupport.pumpUntil(() -> paired.getKeys().contains(90000), 10_000);
        assertEquals(ip, m.getValidBox().getIp());
    }
}
