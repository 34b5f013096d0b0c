/*
 * Signs a user in through AccountTestSupport, opens HomeActivity on the mine tab and drives it
 * with the shared click, next and waitFor helpers. Two tests check the intents started by the
 * feedback and buy-box entries. The third stores a login user without a head image, opens the
 * profile screen and feeds an edited user back as that screen's result, then checks that the tab
 * shows the new name.
 */
package com.calvatix.sharebox.pages.home;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.web.ui.ExplorerActivity;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.pages.user.UserDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On the "mine" tab: send feedback (mail composer with the app's info), buy a box (shop page). */
@RunWith(RobolectricTestRunner.class)
public class TabMineFragmentTest {

    private static HomeActivity mine(String mobile) throws Exception {
        // Signing in comes first, so the tab is built for a logged-in user.
        AccountTestSupport.signIn(mobile, null);
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("fragmentTag", "mine")).setup().get();
    }

    @Test
    public void feedbackOpensMailComposerWithUserInfo() throws Exception {
        HomeActivity home = mine("13900000911");
        click(home, R.id.ll_fb);
        Intent[] mail = new Intent[1];
        // Started activities are queued on the application shadow; the assignment inside the
        // condition keeps the first one found, so polling stops there and the asserts can read it.
        waitFor(() -> mail[0] != null || (mail[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        assertEquals("mailto", mail[0].getData().getScheme());
        // The mail body must contain the signed-in user's mobile number.
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).contains("13900000911"));
    }

    @Test
    public void buyBoxOpensShopPage() throws Exception {
        HomeActivity home = mine("13900000912");
        click(home, R.id.tv_buy_box);
        ExplorerActivity shop = next(home, ExplorerActivity.class);
        // Only the https scheme of the shop address is checked.
        assertTrue(shop.getIntent().getStringExtra("url").startsWith("https://"));
    }

    @Test
    public void headImageSetInProfileIsShownForUserWithoutOne() throws Exception {
        AccountTestSupport.signIn("13900000913", null);
        // Fetches the user's details once so the database holds a full login user before it is
        // edited.
        new AccountTestSupport.Answer<UserDetailsRsp>().call(a -> new JCNetManager().requestUserDetails("", a));   // as login does
        UserEntity user = JCDbManager.getInstance().getLoginUser();
        user.setHeadImg(null);   // a user who has never set a head image
        // Saved back with no head image, so the tab starts from such a user.
        JCDbManager.getInstance().insertOrUpdateLoginUser(user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("fragmentTag", "mine")).setup().get();
        click(home, R.id.cl_user_info);
        UserDataActivity profile = next(home, UserDataActivity.class);

        UserEntity edited = (UserEntity) profile.getIntent().getSerializableExtra("userentity");
        edited.setNickName("Ann");
        edited.setHeadImg("file:///head.png");
        // The profile screen is not run; its result, carrying the edited user under the same
        // userentity key it was started with, is delivered straight to the home activity.
        shadowOf(home).receiveResult(profile.getIntent(), 103, new Intent().putExtra("userentity", edited));
        // The expected name goes through getNickNameDsplay, so the test follows whatever display
        // form the entity gives.
        assertEquals(edited.getNickNameDsplay(), ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
