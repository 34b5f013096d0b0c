/*
 * Runs account requests through JCNetManager against a local cloud that cloud() starts before each
 * test. Each request takes a Rec that collects the callback, and await yields its code and data;
 * tests call data() on results they expect to succeed. smsLogin logs a fresh number in by SMS
 * code, after which JCDbManager holds the token. Other tests add accounts with passwords, send and
 * use reset codes, change passwords, edit the profile, and check that a revoked token clears the
 * stored login.
 */
package com.calvatix.framwork.net;

import static com.calvatix.framwork.net.CloudTestSupport.cloud;
import static com.calvatix.framwork.net.CloudTestSupport.smsLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.net.CloudTestSupport.Rec;
import com.calvatix.framwork.net.business.response.UserCodeVerifyRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.business.response.UserEditRsp;
import com.calvatix.framwork.utils.AccountUtils;
import com.calvatix.sharebox.Constants.MyApplication;

import org.json.JSONObject;
import standin.cloud.CloudStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Account jobs through JCNetManager on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AccountApiTest {

    @Before
    public void startCloud() throws Exception {
        cloud();
    }

    @Test
    public void smsCodeRegistersAndLogsIn() {
        UserCodeVerifyRsp rsp = smsLogin("13800000001");
        assertTrue(rsp.isNewUser());
        assertFalse(rsp.isHasPd());
        // The token's payload is decoded to check the mobile claim, and the same token must be
        // what JCDbManager now returns.
        JSONObject payload = JCToken.decoder(rsp.getToken());
        assertEquals("13800000001", payload.optString(JCToken.PAYLOAD_KEY_MOBILE));
        assertEquals(rsp.getToken(), JCDbManager.getInstance().getJCToken());
    }

    /** The screens hand over the plain password; the request sends md5(md5(password)). */
    @Test
    public void passwordLoginRemembersAccountAndRejectsWrongPassword() {
        cloud.addAccount("13800000002", "secret1");
        Rec<UserCodeVerifyRsp> bad = new Rec<>();
        // The flag is true in both password attempts; the wrong password comes back with the
        // cloud's BAD_PASSWORD code.
        new JCNetManager().requestUserCodeVerify("13800000002", "wrong", true, bad);
        assertEquals(CloudStandIn.BAD_PASSWORD, bad.await().code);

        Rec<UserCodeVerifyRsp> good = new Rec<>();
        new JCNetManager().requestUserCodeVerify("13800000002", "secret1", true, good);
        assertFalse(good.await().data().isNewUser());
        // A successful password login stores the mobile and the plain password as the last ones
        // used.
        assertEquals("13800000002", AccountUtils.getLastMobile());
        assertEquals("secret1", AccountUtils.getLastPd());
    }

    @Test
    public void resetPasswordWithSmsCode() {
        cloud.addAccount("13800000003", "old");
        Rec<Object> sent = new Rec<>();
        // Waiting for the send to finish makes sure the cloud has issued the code before smsCode
        // reads it for the reset.
        new JCNetManager().requestUserCodeSend("13800000003", 7, sent);
        sent.await();
        Rec<UserCodeVerifyRsp> reset = new Rec<>();
        new JCNetManager().requestUserResetPd("13800000003", cloud.smsCode("13800000003"), "new", reset);
        // After the reset the account reports a password, and the login with the new password must
        // succeed.
        assertTrue(reset.await().data().isHasPd());

        Rec<UserCodeVerifyRsp> login = new Rec<>();
        new JCNetManager().requestUserCodeVerify("13800000003", "new", true, login);
        login.await().data();
    }

    @Test
    public void changePassword() {
        smsLogin("13800000004");
        Rec<UserCodeVerifyRsp> set = new Rec<>();
        // With a null old password, an account created by SMS gets its first password; the second
        // change must supply that password as the old one.
        new JCNetManager().requestUserChangePd("13800000004", null, "first", set);
        assertTrue(set.await().data().isHasPd());
        Rec<UserCodeVerifyRsp> change = new Rec<>();
        new JCNetManager().requestUserChangePd("13800000004", "first", "second", change);
        change.await().data();

        Rec<UserCodeVerifyRsp> login = new Rec<>();
        new JCNetManager().requestUserCodeVerify("13800000004", "second", true, login);
        login.await().data();
    }

    @Test
    public void readAndEditProfile() {
        smsLogin("13800000005");
        Rec<UserEditRsp> edit = new Rec<>();
        new JCNetManager().requestUserEdit("Alice", "", edit);
        assertEquals("Alice", edit.await().data().getUser().getNickName());

        Rec<UserDetailsRsp> details = new Rec<>();
        // Details return the nickname set by the edit and the mobile from the SMS login; the
        // client IP is the loopback address because the cloud runs on this machine.
        new JCNetManager().requestUserDetails("", details);
        UserDetailsRsp user = details.await().data();
        assertEquals("Alice", user.getUser().getNickName());
        assertEquals("13800000005", user.getUser().getMobile());
        assertEquals("127.0.0.1", user.getClientIp());
    }

    @Test
    public void badTokenAnswer4030LogsOut() {
        smsLogin("13800000006");
        // Revoking the number's tokens makes the next authenticated request answer with code 4030.
        cloud.revokeTokens("13800000006");
        Rec<UserDetailsRsp> details = new Rec<>();
        new JCNetManager().requestUserDetails("", details);
        assertEquals(4030, details.await().code);
        // JCNetManager hands 4030 to MyApplication.onLogout, which clears the stored login
        assertEquals("", JCDbManager.getInstance().getJCToken());
    }
}
