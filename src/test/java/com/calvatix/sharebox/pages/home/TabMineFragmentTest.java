package com.calvatix.sharebox.pages.home;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.web.ui.ExplorerActivity;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.user.AccountTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs P2.5 and P2.9 on the "mine" tab: send feedback (mail composer with the app's info), buy a box (shop page). */
@RunWith(RobolectricTestRunner.class)
public class TabMineFragmentTest {

    private static HomeActivity mine(String mobile) throws Exception {
        AccountTestSupport.signIn(mobile, null);
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("fragmentTag", "mine")).setup().get();
    }

    @Test
    public void feedbackOpensMailComposerWithUserInfo() throws Exception {
        HomeActivity home = mine("13900000911");
        click(home, R.id.ll_fb);
        Intent[] mail = new Intent[1];
        waitFor(() -> mail[0] != null || (mail[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        assertEquals("mailto", mail[0].getData().getScheme());
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).contains("13900000911"));
    }

    @Test
    public void buyBoxOpensShopPage() throws Exception {
        HomeActivity home = mine("13900000912");
        click(home, R.id.tv_buy_box);
        ExplorerActivity shop = next(home, ExplorerActivity.class);
        assertTrue(shop.getIntent().getStringExtra("url").startsWith("https://"));
    }
}
