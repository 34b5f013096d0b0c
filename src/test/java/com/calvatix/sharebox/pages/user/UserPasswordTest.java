/*
 * Resets a forgotten password through the login page's SMS flow, and changes a password on the
 * change screen. Both flows confirm through confirmWhenEnabled, which requires HomeActivity to
 * open next. passwordLogin then calls the verify request directly and returns the body code, so
 * each test checks that the cloud accepts the new password with 2000.
 */
package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.type;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.user.AccountTestSupport.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/** Reset a forgotten password by SMS from the login page; change the password. */
@RunWith(RobolectricTestRunner.class)
public class UserPasswordTest {

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int passwordLogin(String mobile, String password) {
        // Passes true with a password, whereas signIn passes false with an SMS code. The raw
        // RequestCallBack cast makes the generic Answer fit the request's parameter.
        return new Answer<>().call(a -> new JCNetManager().requestUserCodeVerify(mobile, password, true, (com.calvatix.framwork.net.callback.RequestCallBack) a));
    }

    private static void confirmWhenEnabled(Activity screen) {
        // Waits up to 15 s for the button to be enabled, then requires HomeActivity to be the next
        // screen started.
        waitFor(() -> screen.findViewById(R.id.btn_confirm).isEnabled());
        click(screen, R.id.btn_confirm);
        next(screen, HomeActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        CloudStandIn cloud = AccountTestSupport.cloud();
        String mobile = "13900000201";
        // The account must already exist with an old password, so there is a password to reset.
        cloud.addAccount(mobile, "oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.cv_password_button);
        click(login, R.id.atv_forget_pass);

        UserResetPWActivity reset = next(login, UserResetPWActivity.class);
        type(reset, R.id.aet_phone, mobile);
        click(reset, R.id.btn_get_code);
        waitFor(() -> cloud.smsCode(mobile) != null);
        type(reset, R.id.aet_code, cloud.smsCode(mobile));
        type(reset, R.id.aet_password, "newpass1");
        type(reset, R.id.aet_password_repeat, "newpass1");
        click(reset, R.id.cb_agreement);
        confirmWhenEnabled(reset);

        // Only the new password is tried; 2000 is the code the tests expect when a password login
        // is accepted.
        assertEquals(2000, passwordLogin(mobile, "newpass1"));
    }

    @Test
    public void passwordIsChanged() throws Exception {
        String mobile = "13900000202";
        AccountTestSupport.cloud().addAccount(mobile, "oldpass1");
        // Signing in and loading details through the cloud calls, without a login screen, comes
        // before the change screen is built.
        assertEquals(2000, passwordLogin(mobile, "oldpass1"));
        new Answer<>().call(a -> new JCNetManager().requestUserDetails("", (com.calvatix.framwork.net.callback.RequestCallBack) a));

        UserChangePWActivity change = Robolectric.buildActivity(UserChangePWActivity.class).setup().get();
        type(change, R.id.aet_phone, mobile);
        type(change, R.id.aet_password_old, "oldpass1");
        type(change, R.id.aet_password, "newpass2");
        type(change, R.id.aet_password_repeat, "newpass2");
        confirmWhenEnabled(change);

        // The change counts only if the cloud then accepts newpass2.
        assertEquals(2000, passwordLogin(mobile, "newpass2"));
    }
}
