package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.lastToast;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.type;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/** Log in on LoginActivity with phone + password or phone + SMS code, as a user types and taps. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private CloudStandIn cloud;
    private LoginActivity login;

    @Before
    public void open() throws Exception {
        // Calling cloud() before every test also marks the active network as validated again, so
        // each new activity is built on that network.
        cloud = AccountTestSupport.cloud();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logInWithPassword(String mobile, String password) {
        click(login, R.id.cv_password_button);
        type(login, R.id.aet_phone_pd, mobile);
        type(login, R.id.aet_password, password);
        click(login, R.id.cb_agreement);
        // A click before the confirm button is enabled would be lost, so the helper polls for it
        // for up to 15 s.
        waitFor(() -> login.findViewById(R.id.btn_confirm).isEnabled());
        click(login, R.id.btn_confirm);
    }

    private Intent home() {
        // Peeking leaves the intent in place, so the next line takes exactly the one that
        // appeared.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(JCDbManager.getInstance().isLogin());
        return next;
    }

    @Test
    public void passwordLoginOpensHome() {
        cloud.addAccount("13900000101", "secret1");
        logInWithPassword("13900000101", "secret1");
        home();
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() {
        cloud.addAccount("13900000102", "secret1");
        logInWithPassword("13900000102", "wrong12");
        waitFor(() -> lastToast() != null);
        // Checked as soon as the toast is shown: no screen was started for the wrong password.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(JCDbManager.getInstance().isLogin());
    }

    @Test
    public void emptyPhoneShowsPhoneNumberMessage() {
        click(login, R.id.cv_quick_button);
        click(login, R.id.btn_get_code);
        // No wait is needed here, because click idles the main looper before returning and the
        // toast is already up.
        assertEquals(login.getString(R.string.login_error_phonenumber), lastToast());
    }

    @Test
    public void smsCodeLoginRegistersNewUser() {
        String mobile = "13900000103";
        click(login, R.id.cv_quick_button);
        type(login, R.id.aet_phone, mobile);
        click(login, R.id.btn_get_code);
        waitFor(() -> cloud.smsCode(mobile) != null);
        type(login, R.id.aet_code, cloud.smsCode(mobile));
        click(login, R.id.cb_agreement);
        waitFor(() -> login.findViewById(R.id.btn_confirm).isEnabled());
        click(login, R.id.btn_confirm);
        // The number was never added with addAccount, so the intent to home must carry isNewUser
        // as true.
        assertTrue(home().getBooleanExtra("isNewUser", false));
    }
}
