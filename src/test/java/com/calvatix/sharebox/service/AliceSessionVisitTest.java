package com.calvatix.sharebox.service;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.callback.ConnectCallBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Sessions opened with a visit token, a share code or a collect code instead of the user's login. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class AliceSessionVisitTest {

    @Before
    public void setUp() throws Exception {
        connected();
    }

    /** Connects a session of the given options; returns 0 on success or the failure code. */
    private static int open(AliceSession.Options options) throws Exception {
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        AliceSession session = new AliceSession(options);
        session.connect(new ConnectCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(JSONObject resObj) {
                code.set(0);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onFailed(int c, String errorMsg, JSONObject resObj) {
                code.set(c);
            }
        }, 0, AliceManager.OPEN_TIME_OUT);
        pumpUntil(() -> code.get() != Integer.MIN_VALUE, 20_000);
        session.close();
        return code.get();
    }

    @Test
    public void visitTokenOpensASession() throws Exception {
        String token = call(o -> AliceManager.createVisitCode(0, 1, null, o)).data().getString("visitCode");
        assertEquals(0, open(new AliceSession.Options(Token.decode(token), null)));
    }

    @Test
    public void shareCodeVisitChecksTheCode() throws Exception {
        String code = call(o -> AliceManager.createShareCode(1, 1, "[]", "", -1, o)).data().getString("shareCode");
        assertEquals(0, open(new AliceSession.Options(new ShareCode(code, BOX_CODE), null)));
        assertEquals(2020, open(new AliceSession.Options(new ShareCode(code + "X", BOX_CODE), null)));
    }

    @Test
    public void collectCodeVisitChecksThePassword() throws Exception {
        String code = call(o -> AliceManager.createCollectCode("c", "secret", -1, o)).data().getString("collectCode");
        String good = "Basic " + Base64.encodeToString(("jwt|" + BOX_CODE + ":secret").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String bad = "Basic " + Base64.encodeToString(("jwt|" + BOX_CODE + ":nope").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals(0, open(new AliceSession.Options(new CollectCode(code, BOX_CODE, good), null)));
        assertEquals(2021, open(new AliceSession.Options(new CollectCode(code, BOX_CODE, bad), null)));
    }
}
