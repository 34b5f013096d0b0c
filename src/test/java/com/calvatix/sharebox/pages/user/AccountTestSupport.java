package com.calvatix.sharebox.pages.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudStandIn;

/**
 * Shared by the account-screen tests and AppTourTest: one cloud stand-in per JVM (request classes keep the
 * host they read when they load, so every test class must talk to the same one; the net tests' holder is
 * filled too), a validated network, and helpers that drive the screens as a user does.
 */
public final class AccountTestSupport {

    private static CloudStandIn cloud;

    private AccountTestSupport() {
    }

    public static synchronized CloudStandIn cloud() throws Exception {
        ConnectivityManager cm = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        if (cloud == null) {
            java.lang.reflect.Field shared = Class.forName("com.calvatix.framwork.net.CloudTestSupport").getDeclaredField("cloud");
            shared.setAccessible(true);
            cloud = (CloudStandIn) shared.get(null);
            if (cloud == null) {
                cloud = new CloudStandIn(0);
                cloud.start();
                System.setProperty("jc.host.api", cloud.baseUrl());
                System.setProperty("jc.host.static", cloud.baseUrl());
                System.setProperty(standin.box.CloudLink.SETTING, cloud.baseUrl());   // the box stand-in reports to it
                shared.set(null, cloud);
            }
        }
        return cloud;
    }

    /** Runs the main looper (and lets worker threads answer) until done holds, at most 15 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        view.requestFocus();
        view.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view once its (throttled) listener is ready and the looper has caught up. */
    public static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(activity.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started next (system permission prompts skipped), built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            while (intent[0] == null || intent[0].getComponent() == null) {
                // skips a permission prompt of the system, not a screen of the app
                if ((intent[0] = shadowOf(from).getNextStartedActivity()) == null) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(intent[0].toString(), expected.getName().equals(intent[0].getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** Text of the app's latest toast (JCToast shows a custom view), or null. */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Signs in through the app's cloud calls (SMS code), optionally with one box bound, for screens behind login. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void signIn(String mobile, String boxCode) throws Exception {
        CloudStandIn cloud = cloud();
        new Answer<>().call(a -> new JCNetManager().requestUserCodeSend(mobile, 0, a));
        new Answer<>().call(a -> new JCNetManager().requestUserCodeVerify(mobile, cloud.smsCode(mobile), false, (RequestCallBack) a));
        if (boxCode != null) {
            new Answer<>().call(a -> new JCNetManager().requestUserBoxBind(boxCode, 1, a));
            new Answer<>().call(a -> new JCNetManager().requestUserBoxList((RequestCallBack) a));
        }
    }

    /** Records the body code a cloud call answered with. */
    public static class Answer<T> implements RequestCallBack<T> {
        public volatile int code = -1;

        /** Makes the call with this callback and waits for its answer; returns the body code. */
        public int call(java.util.function.Consumer<Answer<T>> request) {
            request.accept(this);
            waitFor(() -> code != -1);
            return code;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSucceed(JCParams params, BaseRsp<T> rsp, Object extra) {
            code = rsp.getCode();
        }

        @Override
        public void onFailed(int type, int code, String message, Object extra) {
            this.code = code;
        }

        @Override
        public void onProcess(int total, String progress, Object extra) {
        }
    }
}
