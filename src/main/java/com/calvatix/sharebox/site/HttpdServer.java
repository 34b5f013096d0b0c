/*
 * Runs an embedded NanoHTTPD server that checks a shared token on every request and then
 * dispatches by request path to a registered site. startServer tries ten consecutive ports from
 * 8000 and keeps the first server that starts in a static list, which stopAll empties and stops.
 * serve takes the token from the header or the query, checks it through getOrCreateTokenSession,
 * looks the site up, and turns what the site returns into a response. A Response passes through, a
 * FileRangeStream becomes a 200 chunked or 206 fixed-length body, and anything else becomes a 500.
 */
package com.calvatix.sharebox.site;

import android.text.TextUtils;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.site.nas.NasSiteDownload;
import com.calvatix.sharebox.site.nas.NasSiteDownload.FileRangeStream;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The embedded http server, dispatching requests to sites by uri.
 */
public class HttpdServer extends NanoHTTPD {
    private static final String TAG = "Httpd";

    private static final int DEFAULT_PORT = 8000;
    private static final int HTTPS_PORT = 8443;

    /**
     * Sessions keyed by token; an entry stays only while its token equals the stored one and is
     * dropped on the first lookup that fails to match.
     */
    private Map<String, TokenSession> tokenSessions = new HashMap<String, TokenSession>();
    /**
     * Keys are compared with the request path as a whole string, so there is no prefix or pattern
     * matching.
     */
    private Map<String, AbstractHttpSite> sites;

    private int port = DEFAULT_PORT;
    private String scheme = "http";

    /**
     * Creates a server on the given port.
     */
    public HttpdServer(int port, boolean secure) {
        // NanoHTTPD binds the socket only in start, so building a server on a busy port succeeds
        // and the failure shows up later as an IOException from start.
        super(port);
        this.port = port;
        registerSites();
    }

    private static final List<HttpdServer> SERVERS = new ArrayList<>();

    public static List<HttpdServer> getServers() {
        return SERVERS;
    }

    private void registerSites() {
        sites = new HashMap<>();

        NasSiteDownload siteDownload = new NasSiteDownload();

        sites.put("/jcnas/simpledownload", siteDownload);
    }

    /**
     * Start on a free port.
     */
    private static HttpdServer startOnFreePort(int port, boolean secure) {
        // Tries port through port+9; from 8000 that is 8000..8009, and null is returned if all ten
        // fail.
        int lastPort = port + 10;

        for (int i = port; i < lastPort; i++) {
            try {
                JCLog.i(TAG, "Try start http service on port " + i);
                HttpdServer httpd = new HttpdServer(i, secure);

                // Socket read timeout of 5000 ms, with false running the listener as a non-daemon
                // thread; an IOException here means the bind failed, so the loop moves on to the
                // next port.
                httpd.start(5000, false);
                JCLog.i(TAG, "Success start http service on port " + i);
                return httpd;
            } catch (IOException e) {
                JCLog.i(TAG, "Failed start http service on port " + i);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Start a httpd service on the first free port from the default one.
     */
    public static void startServer() {
        HttpdServer httpd = startOnFreePort(DEFAULT_PORT, false);

        if (httpd == null) {
            JCLog.e(TAG, "Unable to start https service. " + HTTPS_PORT);
            return;
        }
        SERVERS.add(httpd);
    }

    public static void stopAll() {
        // Removes from the end so the remaining indices stay valid while the list shrinks.
        for (int i = SERVERS.size() - 1; i >= 0; i--) {
            NanoHTTPD httpd = SERVERS.remove(i);

            if (httpd != null) {
                httpd.stop();
            }
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            JCLog.i(TAG, "Request: uri: " + uri);

            Map<String, String> headers = session.getHeaders();
            Map<String, String> params = session.getParms();

            // Check token.
            String token = headers.get("token");
            String queryToken = params.get("token");

            // The header takes precedence over the query parameter; when both are absent the token
            // is null and is still passed to the check.
            token = (token == null ? queryToken : token);

            // The token check runs before the site lookup, so an unknown path with a bad token
            // gets 403 rather than 404.
            if (this.getOrCreateTokenSession(token) == null) {
                JCLog.e(TAG, "Authentication failed.");
                throw new ResponseException(Response.Status.FORBIDDEN, "Authentication failed.");
            }

            AbstractHttpSite site = sites.get(uri);
            if (site == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, ContentTypes.TEXT_PLAIN, uri + " not found." );
            }

            /**
             * Response object of site response.
             */
            Response resObj = null;
            Object siteRetObj = site.respond(session);

            if (siteRetObj instanceof FileRangeStream) {
                FileRangeStream frStream = (FileRangeStream) siteRetObj;

                // Start 0 with an open end means the whole file, so it is sent as a plain 200 with
                // chunked encoding instead of as a range.
                if (frStream.rangeStart == 0 && frStream.rangeEnd == -1) {
                    resObj = newChunkedResponse(Response.Status.OK, ContentTypes.OCTET_STREAM, (InputStream) siteRetObj);
                } else {
                    // For bytes=100-199 on a 1000-byte file the length is 199-100+1 = 100; for
                    // bytes=100- it is 1000-100 = 900.
                    resObj = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, ContentTypes.OCTET_STREAM, (InputStream) siteRetObj, frStream.getContentLength());

                    resObj.addHeader("Accept-Ranges", "bytes");

                    // This header valid when used in 206 status.
                    resObj.addHeader("Content-Length", "" + frStream.getContentLength());

                    if (frStream.rangeEnd == -1) {
                        // Open-ended range: the last byte index is fileLength-1, giving for
                        // example bytes 100-999/1000.
                        resObj.addHeader("Content-Range", "bytes " + frStream.rangeStart + "-" + (frStream.fileLength - 1) + "/" + frStream.fileLength);
                    } else {
                        resObj.addHeader("Content-Range", "bytes " + frStream.rangeStart + "-" + frStream.rangeEnd + "/" + frStream.fileLength);
                    }
                }
            } else if (siteRetObj instanceof Response) {
                resObj = (Response) siteRetObj;
            } else {
                // A null return would throw here on getClass and reach the generic catch as a 500.
                String msg = "Response error: Unsupported response object " + siteRetObj.getClass().getSimpleName();
                JCLog.i(TAG, msg);
                // Unsupported response type.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, ContentTypes.TEXT_PLAIN, msg);
            }

            return resObj;
        } catch (ResponseException e) {
            // Status and message come from the thrown exception, e.g. 403 from the token check or
            // 404 from a site.
            return newFixedLengthResponse(e.getStatus(), ContentTypes.TEXT_PLAIN, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            JCLog.i(TAG, "response file ." + e.getMessage());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, ContentTypes.TEXT_PLAIN, e.getMessage());
        }
    }

    /**
     * Get the session of a token, creating it if the token matches the stored one.
     */
    public synchronized TokenSession getOrCreateTokenSession(String token) {
        // TextUtils.equals treats two nulls as equal, so a null token matches when the stored
        // token is also null.
        if (!TextUtils.equals(JCDbManager.getInstance().getJCToken(), token)) {
            // A failed check also discards any session held under that token, for example after
            // the stored token changes.
            tokenSessions.remove(token);
            return null;
        }
        // The method is synchronized, so concurrent requests with the same token cannot create two
        // sessions.
        TokenSession session = tokenSessions.get(token);
        if (session == null) {
            session = new TokenSession();

            tokenSessions.put(token, session);
        }

        return session;
    }

    public int getPort() {
        return port;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * Add/update a site to this server.
     */
    public void addSite(String pattern, AbstractHttpSite site) {
        // An existing pattern is replaced; lookups in serve use exact path matching.
        sites.put(pattern, site);
    }

    public int getPriority() {
        return 1;
    }
}
