package com.calvatix.sharebox.pages;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;

import com.calvatix.sharebox.pages.box.add.BoxSettingNetActivity;
import com.calvatix.sharebox.pages.guide.LifeSplashActivity;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.permission.PermissionConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Opening a deep link of the app's scheme (fxjcapp) starts the app from its launcher and lands on the link's page. */
@RunWith(RobolectricTestRunner.class)
public class PageRouterActivityTest {

    @Test
    public void wifiSetupLinkOpensBoxNetworkSetup() throws Exception {
        AccountTestSupport.signIn("13900000501", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PermissionGroup.PERMISSIONS);
        String json = "{\"s\":\"SN0002\",\"n\":\"Box2\",\"c\":\"BOXT0002\"}";
        String params = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fxjcapp://app/v1/config/wifible?params=" + params));
        ActivityInfo opener = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(LifeSplashActivity.class.getName(), opener.targetActivity); // the launcher alias takes the app's links
        link.setComponent(new ComponentName(opener.packageName, opener.name));
        LifeSplashActivity splash = Robolectric.buildActivity(LifeSplashActivity.class, link).setup().get();

        PageRouterActivity router = next(next(splash, HomeActivity.class), PageRouterActivity.class);
        Intent page = shadowOf(router).getNextStartedActivity();
        assertEquals(BoxSettingNetActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("BOXT0002", page.getStringExtra("boxCode"));
        assertEquals("SN0002", page.getStringExtra("boxSn"));
    }
}
