/*
 * Tests web casting end to end. An address typed into JcrcWebLinkActivity starts
 * JcrcExplorerActivity for a result. The explorer is given a history entry and a page-start call
 * for the address, then its play button casts it. The test waits for the TV's web URI and
 * PlayManager's on-screen flag, leaves with back and keeps the cast in the dialog, and passes the
 * explorer's result back by hand. It ends by checking that the address was saved as the first web
 * history row.
 */
package com.calvatix.jcrc.ui.weblink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import app.remote.play.PlayManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.tvbox.TvBoxStandIn;

/** A typed web address opens in the browser, is cast to the TV, and is kept in the site history. */
@RunWith(RobolectricTestRunner.class)
public class JcrcWebLinkActivityTest {

    @Test
    public void typedAddressIsCastAndKeptInHistory() throws Exception {
        TvBoxStandIn tv = JcrcTestSupport.connected();
        JcrcWebLinkActivity links = Robolectric.buildActivity(JcrcWebLinkActivity.class).setup().get();
        EditText input = links.findViewById(R.id.aet_web_url);
        input.setText("example.org");
        // Enter on the input submits the address; the activity started for a result must use
        // JcrcWebLinkActivity.request.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowActivity.IntentForResult opened = shadowOf(links).getNextStartedActivityForResult();
        assertEquals(JcrcWebLinkActivity.request, opened.requestCode);

        ActivityController<JcrcExplorerActivity> browser = Robolectric.buildActivity(JcrcExplorerActivity.class, opened.intent).setup();
        com.tencent.smtt.sdk.WebView page = browser.get().findViewById(R.id.webView);
        // A history entry on the shadow WebView and an onPageStarted call take the place of a real
        // page load, so the explorer has a current URL to cast.
        shadowOf((WebView) page.getView()).pushEntryToHistory("https://example.org");
        page.getWebViewClient().onPageStarted(page, "https://example.org", null);
        Screens.tap(browser.get().findViewById(R.id.rl_play));
        // Waits for both the TV's web URI and PlayManager's on-screen flag for web before leaving
        // the page.
        BoxTestSupport.pumpUntil(() -> "jcrc://android/v1/web/browser".equals(tv.getShowingUri())
                && PlayManager.getInstance().isOnScreen("web"), 10_000); // the app has the TV's answer
        Screens.tap(browser.get().findViewById(R.id.rl_title_back));
        // Back raises a dialog, and the keep option is chosen in it.
        Screens.tapInDialog(links.getString(R.string.jcrc_on_screen_dialog_keep));
        // The explorer's result code and intent are delivered to the first activity by hand, as
        // the return from the activity started for a result.
        shadowOf(links).receiveResult(opened.intent, shadowOf(browser.get()).getResultCode(),
                shadowOf(browser.get()).getResultIntent());
        // Polls until at least one web history row exists before reading the first one.
        BoxTestSupport.pumpUntil(() -> !JCDbManager.getInstance().queryWebHistoryAll().isEmpty(), 10_000);

        assertEquals("https://example.org", JCDbManager.getInstance().queryWebHistoryAll().get(0).getUrl());
        assertFalse(tv.getShowing().toString().isEmpty());
    }
}
