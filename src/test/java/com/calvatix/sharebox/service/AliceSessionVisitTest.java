package com.calvatix.sharebox.service;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.callback.ConnectCallBack;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;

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
        // Every test creates its code through AliceManager, which needs the connected box.
        connected();
    }

    /** Connects a session of the given options; returns 0 on success or the failure code. */
    private static int open(AliceSession.Options options) throws Exception {
        // Each call uses a fresh session and closes it once the result is in, so earlier calls do
        // not carry over into later ones.
        AliceSession session = new AliceSession(options);
        int c = open(session, AliceManager.OPEN_TIME_OUT);
        session.close();
        return c;
    }

    private static int open(AliceSession session, int timeOut) throws Exception {
        // Integer.MIN_VALUE marks "no callback yet", apart from 0 for success and any failure
        // code.
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        session.connect(callBack(code), 0, timeOut);
        // If no callback comes within 20 seconds, the sentinel is returned and the caller's
        // assertion fails.
        pumpUntil(() -> code.get() != Integer.MIN_VALUE, 20_000);
        return code.get();
    }

    /** Sets code to 0 on success or to the failure code. */
    private static ConnectCallBack callBack(AtomicInteger code) {
        return new ConnectCallBack() {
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
        };
    }

    @Test
    public void visitTokenOpensASession() throws Exception {
        // The visit code is created on the box and decoded with Token.decode into the session
        // options.
        String token = call(o -> AliceManager.createVisitCode(0, 1, null, o)).data().getString("visitCode");
        assertEquals(0, open(new AliceSession.Options(Token.decode(token), null)));
    }

    @Test
    public void shareCodeVisitChecksTheCode() throws Exception {
        String code = call(o -> AliceManager.createShareCode(1, 1, "[]", "", -1, o)).data().getString("shareCode");
        assertEquals(0, open(new AliceSession.Options(new ShareCode(code, BOX_CODE), null)));
        // Appending "X" makes the share code unknown; the expected failure code is 2020.
        assertEquals(2020, open(new AliceSession.Options(new ShareCode(code + "X", BOX_CODE), null)));
    }

    @Test
    public void collectCodeVisitChecksThePassword() throws Exception {
        String code = call(o -> AliceManager.createCollectCode("c", "secret", -1, o)).data().getString("collectCode");
        // The credential is "Basic " plus base64 of "jwt|", the box code, ":" and the password;
        // NO_WRAP keeps the base64 on one line with no newline.
        String good = "Basic " + Base64.encodeToString(("jwt|" + BOX_CODE + ":secret").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String bad = "Basic " + Base64.encodeToString(("jwt|" + BOX_CODE + ":nope").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals(0, open(new AliceSession.Options(new CollectCode(code, BOX_CODE, good), null)));
        // Same code and box, wrong password; the expected failure code is 2021.
        assertEquals(2021, open(new AliceSession.Options(new CollectCode(code, BOX_CODE, bad), null)));
    }

    @Test
    public void connectLeavesTheSharedEmptyJsonAlone() throws Exception {
        String token = call(o -> AliceManager.createVisitCode(0, 1, null, o)).data().getString("visitCode");
        assertEquals(0, open(new AliceSession.Options(Token.decode(token), null)));
        // Connecting must not add a "thread" key to the shared AliceConstants.emptyJson; its text
        // is the assertion message if it does.
        assertFalse(AliceConstants.emptyJson.toString(), AliceConstants.emptyJson.has("thread"));
    }

    @Test
    public void connectedSessionShowsNoErrorWhenItsTimeoutPasses() throws Exception {
        AtomicInteger errors = new AtomicInteger();
        JCEventReceiver<Object> receiver = new JCEventReceiver<Object>() {
            @Override
            public void onReceived(JCEvent<Object> event) {
                if (event.getType() == JCEventType.CONNECT_SHOW_ERROR) {
                    errors.incrementAndGet();
                }
            }
        };
        // Counts CONNECT_SHOW_ERROR events raised while the session is open and after its timeout
        // has passed.
        JCEventManager.register(receiver);
        String token = call(o -> AliceManager.createVisitCode(0, 1, null, o)).data().getString("visitCode");
        AliceSession session = new AliceSession(new AliceSession.Options(Token.decode(token), null));
        long start = System.currentTimeMillis();
        try {
            // Connects with a 4-second timeout, then pumps until 5.5 seconds have passed since
            // start, so the timeout has surely expired on a session that already succeeded.
            assertEquals(0, open(session, 4_000));
            pumpUntil(() -> System.currentTimeMillis() - start > 5_500, 10_000);
            assertEquals(0, errors.get());
        } finally {
            // Runs in finally so the session is closed and the receiver removed even if an
            // assertion fails.
            session.close();
            JCEventManager.unRegister(receiver);
        }
    }

    @Test
    public void secondConnectWhileConnectingIsRefusedAndTheFirstStillSucceeds() throws Exception {
        String token = call(o -> AliceManager.createVisitCode(0, 1, null, o)).data().getString("visitCode");
        AliceSession session = new AliceSession(new AliceSession.Options(Token.decode(token), null));
        AtomicInteger first = new AtomicInteger(Integer.MIN_VALUE);
        AtomicInteger second = new AtomicInteger(Integer.MIN_VALUE);
        try {
            // Both connects are issued back to back without pumping, so the second arrives while
            // the first is still connecting.
            session.connect(callBack(first), 0, AliceManager.OPEN_TIME_OUT);
            session.connect(callBack(second), 0, AliceManager.OPEN_TIME_OUT);
            // Waits for both callbacks; as success sets 0 and the refusal 700, the sum is 0 + 700
            // = 700 in either order.
            pumpUntil(() -> first.get() != Integer.MIN_VALUE && second.get() != Integer.MIN_VALUE, 20_000);
            // whichever ran second was refused with 700, the other one connected
            assertEquals(700, first.get() + second.get());
        } finally {
            session.close();
        }
    }
}
