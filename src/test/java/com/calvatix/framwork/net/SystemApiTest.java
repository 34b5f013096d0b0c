/*
 * Checks the app's system requests against the cloud server: ad banners and help articles, the
 * version check with its downloadable package, the start-up ping and the upload of box usage
 * records. Tests seed the server through its own methods (addAd, setVersion), read back through
 * JCNetManager, and follow returned addresses with a plain HttpURLConnection to show the server
 * really serves them. The server lives for the whole JVM, so the start-up check compares counts
 * before and after and the report check searches all reports for its own box code.
 */
package com.calvatix.framwork.net;

import static com.calvatix.framwork.net.CloudTestSupport.cloud;
import static com.calvatix.framwork.net.CloudTestSupport.smsLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.bean.VersionUpdateEntity;
import com.calvatix.framwork.bean.common.AdsEntity;
import com.calvatix.framwork.net.CloudTestSupport.Rec;
import com.calvatix.framwork.net.business.response.ArticleListRsp;
import com.calvatix.framwork.net.business.response.SystemAdRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateListRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateRsp;
import com.calvatix.sharebox.Constants.MyApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ads, articles, version check and reports through JCNetManager on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SystemApiTest {

    @Before
    public void startCloud() throws Exception {
        cloud();
    }

    /** What the cloud's static host serves at this address: its type. */
    private static String served(String address) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, c.getResponseCode());
        return c.getContentType();
    }

    @Test
    public void adsAndArticles() throws Exception {
        // The new ad is expected at index 1, so the server already has a banner for this position;
        // index 0 is that banner, with its page at /html/class/1.html.
        cloud.addAd("cms_yunheclass", 7, "新课", "/img/7.png", "/html/class/7.html", "第二课");
        Rec<SystemAdRsp> ads = new Rec<>();
        new JCNetManager().requestSystemAd("cms_yunheclass", ads);
        List<AdsEntity> banners = ads.await().data().getList();
        assertEquals("新课", banners.get(1).getTitle());
        // the banner's picture and page are whole addresses on the cloud's static host, which serves them
        assertEquals(cloud.baseUrl() + "/html/class/1.html", banners.get(0).getUrl());
        // The image must come back typed image/png and the page as HTML; only the content type is
        // checked, not the body.
        assertEquals("image/png", served(banners.get(0).getImg()));
        assertTrue(served(banners.get(0).getUrl()).startsWith("text/html"));

        Rec<ArticleListRsp> articles = new Rec<>();
        // The page of help articles must hold exactly one, and its address must also serve HTML.
        new JCNetManager().requestArticleList("help", 1, 1, 1, articles);
        ArticleListRsp page = articles.await().data();
        assertEquals(1, page.getList().size());
        assertEquals("如何分享文件", page.getList().get(0).getTitle());
        assertTrue(served(page.getList().get(0).getUrl()).startsWith("text/html"));
    }

    @Test
    public void versionCheckGivesDownloadableApk() throws Exception {
        byte[] apk = "PK new apk".getBytes(StandardCharsets.UTF_8);
        // Publishes 3.5.0 for jcandroid with a few bytes as the package, so the check must answer
        // with that name and update type 0.
        cloud.setVersion("jcandroid", "3.5.0", 30500, 0, "新功能", apk);
        Rec<SystemVersionUpdateRsp> check = new Rec<>();
        new JCNetManager().requestSystemVersionUpdate(check);
        VersionUpdateEntity v = check.await().data().getVersionUpdateEntity();
        assertEquals("3.5.0", v.getVersionName());
        assertEquals(0, v.getUpdateType());
        // The download address must serve exactly the bytes set above, checked by Content-Length
        // against apk.length.
        HttpURLConnection c = (HttpURLConnection) new URL(v.getUrl()).openConnection();
        assertEquals(apk.length, c.getContentLength());
        c.disconnect();

        Rec<SystemVersionUpdateListRsp> list = new Rec<>();
        // Three comma-separated product entries must give three versions, one per entry.
        new JCNetManager().requestSystemVersionUpdateList("jctv:rc,jcm:rc,jcnas:rc", list);
        assertEquals(3, list.await().data().getList().size());
    }

    @Test
    public void startUpAndBoxReports() {
        // Counting before and after keeps the check right whatever other tests in the JVM
        // recorded; the request must add exactly one start-up.
        int before = cloud.startUps().size();
        Rec<Object> start = new Rec<>();
        new JCNetManager().requestSystemStartUp(1, start);
        assertEquals(2000, start.await().code);
        assertEquals(before + 1, cloud.startUps().size());

        // After login the batch goes as a Base64 JSON array, and the server's reports must then
        // hold an entry for BOX-R.
        smsLogin("13500000001");
        String batch = "[{\"uri\":\"jcnas://box/v1/fs/ls\",\"type\":1,\"boxCode\":\"BOX-R\",\"requestId\":3}]";
        Rec<Object> report = new Rec<>();
        new JCNetManager().requestUserBoxRecord(Base64.getEncoder().encodeToString(batch.getBytes(StandardCharsets.UTF_8)), report);
        assertEquals(2000, report.await().code);
        assertTrue(cloud.reports().stream().anyMatch(r -> "BOX-R".equals(r.get("boxCode").getAsString())));
    }
}
