/*
 * Runs an HTTP endpoint that maps an exact request URI to an HttpSite and turns the site's result
 * into a response. startServer tries up to ten ports upward from 8100. It keeps the first server
 * whose construction and N call raise no IOException, and adds it to the static servers list.
 * stopAll empties that list from newest to oldest. G looks up the site and calls handle. For a
 * RangedFileStream it picks a full or partial-content reply with range headers; any other result
 * or any exception yields an internal-error reply.
 */
package app.http;

import app.http.nas.NasSiteDownload;

import com.calvatix.framwork.log.JCLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpServer extends d.a.a.a_2 {
    private static final String TAG = "Httpd";

    /**
     * The default port when initializing a server.
     */
    private static final int DEFAULT_PORT = 8100;

    /**
     * The default port when using https.
     */
    private static final int DEFAULT_HTTPS_PORT = 8443;

    /**
     * Servers started so far.
     */
    private static final List<HttpServer> servers = new ArrayList<HttpServer>();

    private Map<String, SiteController> controllers = new HashMap<String, SiteController>();

    /**
     * The port currently using.
     */
    private int port = DEFAULT_PORT;

    /**
     * Scheme used by this server.
     */
    private String scheme = "http";

    /**
     * 站点map.
     */
    private Map<String, HttpSite> sites = new HashMap<String, HttpSite>();


    /**
     *
     * @param port the port to listen
     * @param loadCert not used by this server
     */
    public HttpServer(int port, boolean loadCert) {
        super(port);

        this.port = port;

        // Fills the site map in the constructor, so every instance carries the same URI-to-site
        // entries.
        registerSites();

    }

    public static List<HttpServer> getServers() {
        return servers;
    }

    /**
     * Register all site handlers here.
     */
    private void registerSites() {
        // G uses the request URI as an exact map key, so only this exact string reaches the
        // download site.
        sites.put("/jcnas/simpledownload", new NasSiteDownload());
    }

    /**
     * Tries startPort through startPort + 9, for example 8100 to 8109. An IOException from
     * construction or from N moves on to the next port, and the method returns null once all ten
     * have failed.
     */
    private static HttpServer startOnFreePort(int startPort, boolean secureProtocol) {
        int port = startPort;
        int maxTries = 10;
        while (port < startPort + maxTries) {
            try {
                JCLog.i(TAG, "Try start http service on port " + port);
                HttpServer server = new HttpServer(port, secureProtocol);
                server.N(5000, false);
                JCLog.i(TAG, "Success start http service on port " + port);
                return server;
            } catch (IOException e) {
                JCLog.i(TAG, "Failed start http service on port " + port);
                e.printStackTrace();
            }
            port++;
        }

        return null;
    }

    public static void startServer() {
        // false goes to the constructor's loadCert, which the constructor ignores.
        HttpServer serverHttp = HttpServer.startOnFreePort(DEFAULT_PORT, false);
        if (serverHttp == null) {
            JCLog.e(TAG, "Unable to start https service. " + DEFAULT_HTTPS_PORT);
        } else {
            HttpServer.servers.add(serverHttp);
        }
    }

    public static void stopAll() {
        // Destroy the latest server first.
        for (int i = servers.size() - 1; i >= 0; i--) {
            // Removing from the end keeps the indices still to be visited valid. O is called only
            // on non-null entries.
            HttpServer server = servers.remove(i);
            if (server != null)
                server.O();
        }
    }

    ////////////////////////////////////////////////////////////////

    @Override
    public o G(d.a.a.a_2.m session) {
        try {
            String uri = session.b();
            JCLog.i(TAG, "Request: uri: " + uri);

            // These results are discarded here. NasSiteDownload.handle calls a() and e() again and
            // uses them as the header and parameter maps.
            session.a();
            session.e();


            HttpSite site = sites.get(uri);
            // An unregistered URI gets NOT_FOUND with a plain-text body naming that URI.
            if (site == null) return D(o.d_2.NOT_FOUND, MimeTypes.TEXT_PLAIN,
                    uri + " not found.");

            Object response = site.handle(session);

            if (response instanceof NasSiteDownload.RangedFileStream) { // valid file stream
                NasSiteDownload.RangedFileStream is = (NasSiteDownload.RangedFileStream) response;
                o result;

                // These are the defaults handle keeps when there is no usable range header, so the
                // whole file goes out as OK.
                if (is.rangeStart == 0 && is.rangeEnd == -1) {
                    result = B(o.d_2.OK, MimeTypes.OCTET_STREAM, is);
                } else {
                    // For a 1000-byte file and bytes=100-199, Content-Length is 100 and
                    // Content-Range is "bytes 100-199/1000".
                    result = B(o.d_2.PARTIAL_CONTENT, MimeTypes.OCTET_STREAM, is);
                    result.b("Accept-Ranges", "bytes");
                    result.b("Content-Length", "" + is.getContentLength());

                    // With an open end the range runs to the last byte. For example, bytes=100- on
                    // 1000 bytes gives "bytes 100-999/1000" and length 900.
                    if (is.rangeEnd == -1)
                        result.b("Content-Range", "bytes " + is.rangeStart + "-" + (is.totalLength - 1) + "/" + is.totalLength);
                    else result.b("Content-Range", "bytes " + is.rangeStart + "-" + is.rangeEnd + "/" + is.totalLength);


                }

                return result;
            } else {
                // Only RangedFileStream results are turned into a response. Any other type gets
                // INTERNAL_ERROR naming its class.
                String msg = "Response error: Unsupported response object " + response.getClass().getSimpleName();
                JCLog.i(TAG, msg);
                return D(o.d_2.INTERNAL_ERROR, MimeTypes.TEXT_PLAIN, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            JCLog.i(TAG, "response file ." + e.getMessage()
            );

            // The exception message becomes the plain-text body.
            return D(o.d_2.INTERNAL_ERROR, MimeTypes.TEXT_PLAIN, e.getMessage());
        }

    }

    public int getPort() {
        return port;
    }

    public String getScheme() {
        return scheme;
    }

    public int getVersion() {
        return 1;
    }


}
