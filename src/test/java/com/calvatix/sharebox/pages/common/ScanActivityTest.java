/*
 * Feeds scanned text straight into ScanActivity's ZBarView through onScanResult and reads the
 * activity it asked to start from the Robolectric shadow. A box set-up code is built by appending
 * a Base64 JSON string as the params query of JCHost.URL_SETUP_BOX_NET. The tests check that its
 * three fields arrive as intent extras, that any other text reaches ScanLoginActivity unchanged,
 * and that a set-up URL without params starts nothing.
 */
package com.calvatix.sharebox.pages.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.calvatix.framwork.net.JCHost;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.box.add.BoxSettingNetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

/** A scanned code is routed — box Wi-Fi set-up code to BoxSettingNet, anything else to scan login. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Each call sets up a fresh activity, so two scans in one test share no state;
     * getNextStartedActivity returns null when nothing was started, which the last test asserts.
     */
    private Intent scan(String text) {
        ScanActivity activity = Robolectric.setupActivity(ScanActivity.class);
        ZBarView view = activity.findViewById(R.id.zbarview);
        view.onScanResult(text);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void setupCodeOpensBoxNetworkSetupAndOtherTextOpensScanLogin() {
        String json = "{\"s\":\"SN0001\",\"n\":\"MyBox\",\"c\":\"BOXT0001\"}";
        // NO_WRAP leaves no line breaks or trailing newline in the Base64 text, so it can be
        // appended directly to the query string.
        String params = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent setup = scan(JCHost.URL_SETUP_BOX_NET + "?params=" + params);
        assertEquals(BoxSettingNetActivity.class.getName(), setup.getComponent().getClassName());
        // The asserts tie the JSON keys c, s and n to the extras boxCode, boxSn and boxName.
        assertEquals("BOXT0001", setup.getStringExtra("boxCode"));
        assertEquals("SN0001", setup.getStringExtra("boxSn"));
        assertEquals("MyBox", setup.getStringExtra("boxName"));

        Intent login = scan("https://example.invalid/some/page");
        assertEquals(ScanLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("https://example.invalid/some/page", login.getStringExtra("result"));
    }

    @Test
    public void setupCodeWithoutParamsOpensNothing() {
        assertNull(scan(JCHost.URL_SETUP_BOX_NET));
    }
}
