package com.calvatix.sharebox.site.nas;

import static org.junit.Assert.assertEquals;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.sharebox.service.session.impl2.DataConnectionHttp;
import com.calvatix.sharebox.site.HttpdServer;
import com.calvatix.sharebox.site.HttpdServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.URLEncoder;

import standin.box.BoxStandIn;

/** The /proxy site fetches a box URL through the box connection and hands the body to the player. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class ProxyHttpSiteTest {

    @Test
    public void relaysBoxDownloadToPlayer() throws Exception {
        BoxStandIn box = BoxTestSupport.connected();
        BoxTestSupport.putFile("/movies/clip.txt", "frames of a clip");
        // Reuses the server other tests may already have started.
        if (HttpdServer.getServers().isEmpty()) {
            HttpdServer.startServer();
        }
        DataConnectionHttp http = new DataConnectionHttp(null, null,
                InetAddress.getByName("127.0.0.1"), box.getPort(), true);
        // The site is mounted on the first server, the one HttpdServerTest.get talks to.
        HttpdServer.getServers().get(0).addSite("/proxy", new ProxyHttpSite(http));

        // The target's own query string would break the outer query, so it is URL-encoded before
        // being passed as the target parameter.
        String target = "http://127.0.0.1:" + box.getPort() + "/jcnas/simpledownload?path=/movies/clip.txt";
        // The stored login token goes as the "token" header of the request to /proxy.
        String token = JCDbManager.getInstance().getJCToken();
        assertEquals("200|null|frames of a clip",
                HttpdServerTest.get("/proxy?target=" + URLEncoder.encode(target, "UTF-8"), null, token));
    }
}
