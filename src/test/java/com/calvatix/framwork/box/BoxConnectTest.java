package com.calvatix.framwork.box;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.framwork.discovery.OnDiscoveryCallback;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.sharebox.service.session.Connection;
import com.calvatix.sharebox.service.session.Msg;
import com.calvatix.sharebox.service.session.impl2.DataConnectionHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.box.BoxStandIn;

/** Finding the box, connecting and logging in, and the retry/reconnect rules of the box session. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class BoxConnectTest {

    /**
     * Counts the received URIs with the given ending; tests take this count before and after a
     * call, so only the difference matters.
     */
    private static long count(List<String> uris, String suffix) {
        return uris.stream().filter(u -> u.endsWith(suffix)).count();
    }

    @Test
    public void udpDiscoveryFindsTheBoxOnTheLan() throws Exception {
        BoxStandIn box = BoxTestSupport.box();
        BoxTestSupport.onWifi();
        JcDiscoveryManager.init(RuntimeEnvironment.getApplication());
        JcDiscoveryManager dm = JcDiscoveryManager.getInstance();
        // Aims discovery of the box service type at the box's UDP port; 2 and NSD_TYPE_BOX are
        // passed as they are.
        dm.addDiscoveryType(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX, 2, JcDiscoveryManager.NSD_TYPE_BOX, box.getUdpPort());
        AtomicBoolean finished = new AtomicBoolean();
        OnDiscoveryCallback cb = new OnDiscoveryCallback() {
            @Override
            public void onServiceFound(String serviceType, Map<String, ServiceInfo> map) {
            }

            @Override
            public void onServiceFinish() {
                finished.set(true);
            }
        };
        dm.registerDiscoveryCallback(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX, cb);
        dm.start();
        // Discovery runs until onServiceFinish, and only then is the cache read, so the lookup
        // sees the finished scan.
        pumpUntil(finished::get, 10_000);
        dm.unregisterDiscoveryCallback(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX, cb);

        ServiceInfo found = dm.getCachedServices(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX).get(BOX_CODE);
        assertEquals("127.0.0.1", found.getAddress().getHostAddress());
        assertEquals(box.getPort(), found.getServiceList().get(0).port);
    }

    @Test
    public void connectLogsInAndStoresTheBox() throws Exception {
        BoxStandIn box = connected();
        UserBoxEntity curr = JCBoxManager.getInstance().findCurrConn();
        assertEquals(BOX_CODE, curr.getCode());
        assertEquals(box.getPort(), curr.getHport());
        // 3400 is the API version the box reports by default, and with it the login goes to the v2
        // path.
        assertEquals(3400, curr.getApiVersionJcnas());
        assertTrue(box.getReceivedUris().contains("jcnas://box/v2/session/login"));
    }

    @Test
    public void oldBoxGetsTheV1Login() throws Exception {
        BoxStandIn box = connected();
        // Lowering the box's version and reconnecting must switch the login to v1; the finally
        // puts 3400 back so later tests see the default.
        box.getState().setApiVersion(1300);
        try {
            long start = System.currentTimeMillis();
            JCBoxManager.getInstance().connectLast();
            // The wait needs all three: the v1 URI, state 2, and a last-connect time not before
            // start, so the stored connection from the earlier login cannot satisfy it.
            pumpUntil(() -> box.getReceivedUris().contains("jcnas://box/v1/session/login") && AliceManager.getState() == 2
                    && JCBoxManager.getInstance().findCurrConn().getLastConn() >= start, 20_000);
            assertEquals(1300, JCBoxManager.getInstance().findCurrConn().getApiVersionJcnas());
        } finally {
            box.getState().setApiVersion(3400);
        }
    }

    @Test
    public void expiredSessionCode2000ReconnectsAndResends() throws Exception {
        BoxStandIn box = connected();
        long logins = count(box.getReceivedUris(), "/session/login");
        // Expired sessions make the next request fail with code 2000; the call must still return
        // data because the client logs in again and resends.
        box.getState().expireSessions();
        BoxTestSupport.Result r = call(AliceManager::getBoxInfo);
        assertEquals(BOX_CODE, r.data().getString("boxCode"));
        assertTrue(count(box.getReceivedUris(), "/session/login") > logins);
    }

    @Test
    public void code700IsRetriedOnce() throws Exception {
        BoxStandIn box = connected();
        long sent = count(box.getReceivedUris(), "/admin/getBoxInfo");
        // One 700 answer and then success: the request is sent twice (sent + 2), and the second
        // answer is the one returned.
        box.failNext("admin/getBoxInfo", 700);
        BoxTestSupport.Result r = call(AliceManager::getBoxInfo);
        assertEquals(BOX_CODE, r.data().getString("boxCode"));
        assertEquals(sent + 2, count(box.getReceivedUris(), "/admin/getBoxInfo"));
    }

    @Test
    public void code702TwiceFails() throws Exception {
        BoxStandIn box = connected();
        long sent = count(box.getReceivedUris(), "/admin/getBoxInfo");
        box.failNext("admin/getBoxInfo", 702);
        // Two 702 answers in a row: there is only one retry, so the 702 reaches the caller after
        // two sends.
        box.failNext("admin/getBoxInfo", 702);
        BoxTestSupport.Result r = call(AliceManager::getBoxInfo);
        assertEquals(702, r.code);
        assertEquals(sent + 2, count(box.getReceivedUris(), "/admin/getBoxInfo"));
    }

    @Test
    public void code2015ClosesTheSessionAndRetriesAfterReconnect() throws Exception {
        BoxStandIn box = connected();
        long logins = count(box.getReceivedUris(), "/session/login");
        // A 2015 answer closes the session; success afterwards, plus a higher login count, shows a
        // new login and a retry.
        box.failNext("admin/getBoxInfo", 2015);
        BoxTestSupport.Result r = call(AliceManager::getBoxInfo);
        assertEquals(BOX_CODE, r.data().getString("boxCode"));
        assertTrue(count(box.getReceivedUris(), "/session/login") > logins);
    }

    @Test
    public void otherCodesAreNotRetried() throws Exception {
        BoxStandIn box = connected();
        long sent = count(box.getReceivedUris(), "/admin/getBoxInfo");
        box.failNext("admin/getBoxInfo", 1234);
        BoxTestSupport.Result r = call(AliceManager::getBoxInfo);
        assertEquals(1234, r.code);
        // Any other code, here 1234, is returned after a single send.
        assertEquals(sent + 1, count(box.getReceivedUris(), "/admin/getBoxInfo"));
    }

    @Test
    public void apiVersionPicksOpAndVersion() throws Exception {
        connected();
        UserBoxEntity curr = JCBoxManager.getInstance().findCurrConn();
        BoxTestSupport.putFile("/file/ver/a.txt", "a");
        // With version 1300 both ls and rmls use v1; with 3400 ls moves to v2, while removal
        // switches to the v1 rmlsAsync op.
        curr.setApiVersionJcnas(1300);
        call(o -> AliceManager.ls("/file/ver", 0, 50, 0, "", o));
        assertEquals("jcnas://box/v1/fs/ls", BoxTestSupport.lastUri());
        call(o -> AliceManager.rmls(Collections.singletonList("/file/ver/a.txt"), true, o));
        assertEquals("jcnas://box/v1/fs/rmls", BoxTestSupport.lastUri());
        curr.setApiVersionJcnas(3400);
        call(o -> AliceManager.ls("/file/ver", 0, 50, 0, "", o));
        assertEquals("jcnas://box/v2/fs/ls", BoxTestSupport.lastUri());
        BoxTestSupport.putFile("/file/ver/b.txt", "b");
        call(o -> AliceManager.rmls(Collections.singletonList("/file/ver/b.txt"), true, o));
        assertEquals("jcnas://box/v1/fs/rmlsAsync", BoxTestSupport.lastUri());
    }

    @Test
    public void helloAnsweredWithAnErrorStatusEndsTheAttempt() throws Exception {
        // A loopback server with backlog 1 takes one connection, reads the request headers up to
        // the blank line, skips the body by its Content-Length, and answers 500 with Connection:
        // close.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    int length = 0;
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            // 15 is the length of "content-length:", so the rest of the line is
                            // the number.
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    in.skip(length);
                    s.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                    // the assertion below tells
                }
            }).start();
            AtomicBoolean ended = new AtomicBoolean();
            // The connection to that port reports only through the observer; onDisconnected
            // setting ended is what the wait below checks, and that wait is the test's only check.
            new DataConnectionHttp(new Connection.Observer() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected(String reason) {
                    ended.set(true);
                }

                @Override
                public void onMessage(Msg msg) {
                }
            }, null, InetAddress.getLoopbackAddress(), server.getLocalPort(), false).start();
            pumpUntil(ended::get, 10_000);
        }
    }
}
