/*
 * Robolectric tests of the phone's HttpdServer serving files registered in FileIdRegistry from
 * /jcnas/simpledownload. Before each test a JWT is stored as the login, and the server is started
 * only if none is running, so one server is shared by all tests. The get helper performs a real
 * HTTP GET on loopback and returns "status|Content-Range|body" for one-line assertions; status
 * parses the code back out. The tests cover full and ranged downloads by uuid, a wrong token and
 * unknown or removed uuids.
 */
package com.calvatix.sharebox.site;

import static org.junit.Assert.assertEquals;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.sharebox.site.nas.FileIdRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The phone's HTTP server hands a registered file to another device by uuid. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class HttpdServerTest {
    /**
     * The JWT stored as the logged-in user; requests that must be accepted send this value.
     */
    private String token;

    @Before
    public void setUp() {
        token = BoxTestSupport.jwt(BoxTestSupport.USER_ID, BoxTestSupport.PHONE);
        JCDbManager.getInstance().insertOrUpdateLoginUser(token, System.currentTimeMillis());
        // Later tests reuse the server already running rather than starting another.
        if (HttpdServer.getServers().isEmpty()) {
            HttpdServer.startServer();
        }
    }

    /** GETs a path of the running server; returns "status|Content-Range|body". */
    public static String get(String pathAndQuery, String range, String tokenHeader) throws Exception {
        // Always uses the first running server, the one started in setUp.
        int port = HttpdServer.getServers().get(0).getPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        if (tokenHeader != null) c.setRequestProperty("token", tokenHeader);
        int status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // From status 400 on, the body is read from the error stream, because HttpURLConnection
        // throws when getInputStream is called on an error response.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The stream can be null, for example on an empty error body, so nothing is copied
            // then.
            if (in != null) in.transferTo(body);
        }
        // A missing Content-Range header shows up as the text "null", as in
        // "200|null|0123456789abcdef".
        return status + "|" + c.getHeaderField("Content-Range") + "|" + body.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void servesRegisteredFileByUuidWithRange() throws Exception {
        File file = File.createTempFile("share", ".txt");
        // Sixteen bytes, so "0123456789abcdef" gives indices 0 to 15 and a total of 16 in
        // Content-Range.
        Files.write(file.toPath(), "0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        String uuid = FileIdRegistry.getInstance().getIdForFile(file);
        String path = "/jcnas/simpledownload?uuid=" + uuid + "&token=" + token;

        assertEquals("200|null|0123456789abcdef", get(path, null, null));
        // The range is inclusive: bytes 4 to 9 are six bytes, "456789", with status 206.
        assertEquals("206|bytes 4-9/16|456789", get(path, "bytes=4-9", null));
        // An open-ended range runs to the last byte: "bytes=10-" gives 10 to 15, "abcdef".
        assertEquals("206|bytes 10-15/16|abcdef", get(path, "bytes=10-", null));
    }

    @Test
    public void servesSingleByteRange() throws Exception {
        File file = File.createTempFile("share", ".txt");
        Files.write(file.toPath(), "0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        String uuid = FileIdRegistry.getInstance().getIdForFile(file);

        // A range whose start equals its end yields exactly one byte, "4".
        assertEquals("206|bytes 4-4/16|4", get("/jcnas/simpledownload?uuid=" + uuid + "&token=" + token, "bytes=4-4", null));
    }

    @Test
    public void refusesWrongTokenAndUnknownUuid() throws Exception {
        File file = File.createTempFile("share", ".txt");
        String uuid = FileIdRegistry.getInstance().getIdForFile(file);

        // The uuid is valid but the query token is not the stored one, so the expected status is
        // 403.
        assertEquals(403, status(get("/jcnas/simpledownload?uuid=" + uuid + "&token=other", null, null)));
        // Here the token goes as a header rather than in the query; an unregistered uuid gives
        // 404.
        assertEquals(404, status(get("/jcnas/simpledownload?uuid=no-such-id", null, token)));
        FileIdRegistry.getInstance().remove(uuid);
        // After removal, a uuid that had been registered is as unknown as one never issued.
        assertEquals(404, status(get("/jcnas/simpledownload?uuid=" + uuid, null, token)));
    }

    private static int status(String result) {
        // Parses the digits before the first '|': "206|bytes 4-4/16|4" gives 206.
        return Integer.parseInt(result.substring(0, result.indexOf('|')));
    }
}
