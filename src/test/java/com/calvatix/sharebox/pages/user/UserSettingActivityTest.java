/*
 * Robolectric tests for the settings page: each test signs in or seeds the cache, drives the page
 * by clicks, and checks the stored login state or the shown cache size. The login state lives in
 * the JCDbManager singleton, which AccountTestSupport fills and the logout paths clear. A logout,
 * whether chosen by the user or forced by the cloud refusing a revoked token, must leave
 * LoginActivity as the next screen. The cache test needs the size to be computed and shown before
 * the clear is confirmed in the dialog, so it waits on the title text first.
 */
package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.lastToast;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.type;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.AppInitializer;
import com.calvatix.sharebox.pages.common.Screens;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** On the settings page: log out (also forced by the cloud), image cache. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    static UserSettingActivity open() {
        // Runs the app-wide setup before the activity is built, so the page finds the same
        // initialized state it has after a normal start.
        AppInitializer.getInstance().init(MyApplication.getInstance()); // as the splash does at start
        return Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    }

    @Test
    public void logoutOpensLogin() throws Exception {
        AccountTestSupport.signIn("13900000401", null);
        UserSettingActivity settings = open();
        // Clicking the logout row is expected to both clear the stored login and start
        // LoginActivity; next() checks the start and the assertion checks the flag.
        click(settings, R.id.rl_logout);
        next(settings, LoginActivity.class);
        assertFalse(JCDbManager.getInstance().isLogin());
    }

    @Test
    public void revokedTokenLogsOutToLogin() throws Exception {
        AccountTestSupport.signIn("13900000402", null);
        AccountTestSupport.cloud().revokeTokens("13900000402");
        UserEditNickNameActivity screen = Robolectric.buildActivity(UserEditNickNameActivity.class).setup().get();
        type(screen, R.id.et_name, "Neo2024");
        // Saving the nickname sends a request with the revoked token; the refusal is what forces
        // the logout to the login page.
        click(screen, R.id.tv_done);
        next(screen, LoginActivity.class);
        assertFalse(JCDbManager.getInstance().isLogin());
    }

    @Test
    public void imageCacheIsShownAndCleared() throws Exception {
        File cached = new File(JCDirectoryUtil.getImageCacheDir(), "thumb.jpg");
        // Writes 2048 zero bytes into the image cache dir so the settings page has a non-empty
        // size to show.
        Files.write(cached.toPath(), new byte[2048]);
        UserSettingActivity settings = open();
        TextView title = settings.findViewById(R.id.tv_cache_title);
        // The size appears in the title only after the page has measured the cache, so the test
        // polls; it only checks that the digit 2 shows up.
        waitFor(() -> title.getText().toString().contains("2"));

        click(settings, R.id.rl_cache_manage);
        // Tapping the dialog's right button confirms the clear, as the success toast checked next
        // bears out.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        waitFor(() -> settings.getString(R.string.user_setting_cache_clear_success).equals(lastToast()));
        assertFalse(cached.exists());
        // After the clear the title goes back to the plain label with no size in it.
        assertEquals(settings.getString(R.string.user_setting_cache_manage), title.getText().toString());
    }
}
