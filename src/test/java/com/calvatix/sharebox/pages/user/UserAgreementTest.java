/*
 * Checks that the two agreement links on the login page each start ExplorerActivity, and which URL
 * its WebView loads. shown taps a link, builds the activity that was started next and reads the
 * WebView's last loaded URL.
 */
package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calvatix.framwork.net.JCHost;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.web.ui.ExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login page's agreement links open the static host's pages in the app's browser. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

    /**
     * next fails unless the started activity is ExplorerActivity, so a link that opens something
     * else fails here.
     */
    private static String shown(LoginActivity login, int link) {
        click(login, link);
        ExplorerActivity page = next(login, ExplorerActivity.class);
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void loginLinksOpenUserAgreementAndPrivacyPolicy() throws Exception {
        String host = AccountTestSupport.cloud().baseUrl();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(JCHost.URL_AGREEMENT_USER, shown(login, R.id.tv_agreement3));
        assertEquals(JCHost.URL_AGREEMENT_PRIVACY, shown(login, R.id.tv_agreement2));
        assertTrue(JCHost.URL_AGREEMENT_USER.startsWith(host));
    }
}
