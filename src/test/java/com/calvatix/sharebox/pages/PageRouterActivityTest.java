package com.calvatix.sharebox.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;

import com.calvatix.sharebox.pages.box.add.BoxSettingNetActivity;
import com.calvatix.sharebox.pages.guide.LifeSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Opening a deep link of the app's scheme (fxjcapp) lands on its page. */
@RunWith(RobolectricTestRunner.class)
public class PageRouterActivityTest {

    @Test
    public void wifiSetupLinkOpensBoxNetworkSetup() {
        String json = "{\"s\":\"SN0002\",\"n\":\"Box2\",\"c\":\"BOXT0002\"}";
        String params = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fxjcapp://app/v1/config/wifible?params=" + params));
        ActivityInfo opener = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(LifeSplashActivity.class.getName(), opener.targetActivity); // the launcher takes the app's links
        PageRouterActivity activity = Robolectric.buildActivity(PageRouterActivity.class, link).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoxSettingNetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BOXT0002", next.getStringExtra("boxCode"));
        assertEquals("SN0002", next.getStringExtra("boxSn"));
    }
}
