package com.calvatix.framwork.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserCodeVerifyRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;

import java.io.IOException;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.cloud.CloudStandIn;

/**
 * Shared by the cloud API tests: one cloud stand-in per JVM, started before any request class
 * loads (they read JCHost.getHostApi() into static fields), and a callback that records the answer.
 */
final class CloudTestSupport {

    static CloudStandIn cloud;

    private CloudTestSupport() {
    }

    /** Starts the stand-in once; each test calls it, as Robolectric resets the (validated) network per test. */
    static synchronized CloudStandIn cloud() throws IOException {
        // JCNetManager sends nothing unless the active network is validated (DeviceUtil2.isNetworkOnline)
        ConnectivityManager cm = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        if (cloud == null) {
            cloud = new CloudStandIn(0);
            cloud.start();
            System.setProperty("jc.host.api", cloud.baseUrl());
            System.setProperty("jc.host.static", cloud.baseUrl());
            System.setProperty(standin.box.CloudLink.SETTING, cloud.baseUrl());   // the box stand-in reports to it
        }
        return cloud;
    }

    /** Logs in through the app with an SMS code the stand-in sends to the phone. */
    static UserCodeVerifyRsp smsLogin(String mobile) {
        Rec<Object> sent = new Rec<>();
        new JCNetManager().requestUserCodeSend(mobile, 0, sent);
        sent.await();
        assertTrue(sent.message, sent.ok());
        Rec<UserCodeVerifyRsp> login = new Rec<>();
        new JCNetManager().requestUserCodeVerify(mobile, cloud.smsCode(mobile), false, login);
        return login.await().data();
    }

    /** Records what a RequestCallBack hears; await() runs the main looper until an answer came. */
    static class Rec<T> implements RequestCallBack<T> {
        BaseRsp<T> rsp;
        int code;
        String message;
        boolean answered;

        @Override
        public void onStart() {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSucceed(JCParams params, BaseRsp<T> data, Object extra) {
            rsp = data;
            code = data.getCode();
            answered = true;
        }

        @Override
        public void onFailed(int type, int code, String e, Object extra) {
            this.code = code;
            this.message = e;
            answered = true;
        }

        @Override
        public void onProcess(int total, String progress, Object extra) {
        }

        Rec<T> await() {
            long end = System.currentTimeMillis() + 15000;
            while (!answered && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", answered);
            return this;
        }

        boolean ok() {
            return rsp != null && code == 2000;
        }

        T data() {
            assertEquals("answer: " + message, 2000, code);
            return rsp.getData();
        }
    }
}
