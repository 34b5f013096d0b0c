package com.calvatix.sharebox.socks5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.box.BoxStandIn;
import standin.webrtc.BoxChannelBridge;
import standin.webrtc.LoopbackDataChannel;

/** A SOCKS5 client (as OkHttp is for the box session) reaches the box's /jcnas through a data channel. */
@RunWith(RobolectricTestRunner.class)
public class Socks5WebRtcHandlerTest {
    private BoxStandIn box;
    private ServerSocket listener;
    private Socket client;
    private LoopbackDataChannel[] channel;

    @Before
    public void setUp() throws Exception {
        box = new BoxStandIn("127.0.0.1", 0, 0, Files.createTempDirectory("socks-box").toFile(), "BOXS0001", "SN9", 3400);
        box.start();
        // Binds to loopback on a free port with a backlog of one, enough for the single client.
        listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The client connects before accept; the pending connection waits in the backlog, so
        // accept below returns it with no extra thread.
        client = new Socket("127.0.0.1", listener.getLocalPort());
        // End 0 goes to the handler and end 1 to the bridge to the box.
        channel = LoopbackDataChannel.pair("Proxy_1");
        new BoxChannelBridge("127.0.0.1", box.getPort()).attach(channel[1]);
        new Socks5WebRtcHandler(listener.accept(), channel[0], Socks5ProxyServer.attach("BOXS0001", null)).start();
    }

    @After
    public void tearDown() throws Exception {
        client.close();
        listener.close();
        box.stop();
    }

    /** Username/password greeting with a one-time password from ProxyLineManager, then CONNECT localhost:8000. */
    private byte[] negotiate(String user, String password) throws Exception {
        OutputStream out = client.getOutputStream();
        DataInputStream in = new DataInputStream(client.getInputStream());
        // Greeting: SOCKS version 5, one method offered, method 2 (username/password).
        out.write(new byte[]{5, 1, 2});
        byte[] method = new byte[2];
        in.readFully(method);
        // The handler must answer version 5 choosing method 2.
        assertArrayEquals(new byte[]{5, 2}, method);
        ByteArrayOutputStream auth = new ByteArrayOutputStream();
        // Username/password step: sub-version 1, then user and password each prefixed by a
        // one-byte length, so each must be at most 255 ASCII bytes.
        auth.write(1);
        auth.write(user.length());
        auth.write(user.getBytes(StandardCharsets.US_ASCII));
        auth.write(password.length());
        auth.write(password.getBytes(StandardCharsets.US_ASCII));
        out.write(auth.toByteArray());
        byte[] authReply = new byte[2];
        in.readFully(authReply);
        // A non-zero status means the credentials were refused; the two-byte reply is returned as
        // is, e.g. {1, 1}.
        if (authReply[1] != 0) {
            return authReply;
        }
        // CONNECT: version 5, command 1, reserved 0, address type 3 (domain name) and its length,
        // 9 for "localhost".
        out.write(new byte[]{5, 1, 0, 3, 9});
        out.write("localhost".getBytes(StandardCharsets.US_ASCII));
        // The port in network byte order: 0x1F40 is 8000.
        out.write(new byte[]{0x1F, 0x40});
        // Ten bytes fit a reply with an IPv4 bound address: 4 header bytes, 4 address bytes and 2
        // port bytes.
        byte[] connectReply = new byte[10];
        in.readFully(connectReply);
        return connectReply;
    }

    @Test
    public void relaysBoxRequestOverDataChannel() throws Exception {
        String password = ProxyLineManager.getInstance().generatePassword("HVR_1");
        byte[] reply = negotiate("HVR_1", password);
        // Version 5 with status 0 means the CONNECT succeeded.
        assertEquals(5, reply[0]);
        assertEquals(0, reply[1]);

        // Content-Length uses the string length, which equals the byte count because the
        // URL-encoded body is pure ASCII.
        String body = "request=" + URLEncoder.encode("{\"uri\":\"jcnas://box/v1/session/hello\",\"requestId\":0}", "UTF-8");
        String http = "POST /jcnas HTTP/1.1\r\nHost: localhost:8000\r\nContent-Type: application/x-www-form-urlencoded\r\n"
                + "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body;
        client.getOutputStream().write(http.getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        InputStream in = client.getInputStream();
        byte[] buf = new byte[4096];
        int n;
        // A 10-second read timeout keeps the loop from blocking forever if the reply never
        // arrives.
        client.setSoTimeout(10_000);
        // Reads until the box code shows up in the response or the stream ends.
        while (!response.toString("UTF-8").contains("BOXS0001") && (n = in.read(buf)) > 0) {
            response.write(buf, 0, n);
        }
        String text = response.toString("UTF-8");
        assertTrue(text, text.startsWith("HTTP/1.1 200"));
        assertTrue(text, text.contains("\"boxCode\":\"BOXS0001\""));
    }

    @Test
    public void refusesPasswordUsedTwice() throws Exception {
        String password = ProxyLineManager.getInstance().generatePassword("HVR_2");
        // Using the password once here spends it, so the same password in the SOCKS step is
        // refused with {1, 1}.
        ProxyLineManager.getInstance().verifyPassword("HVR_2", password);
        assertArrayEquals(new byte[]{1, 1}, negotiate("HVR_2", password));
    }
}
