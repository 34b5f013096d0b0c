/*
 * Feeds each response converter a hand-built JSON body and checks how it treats odd shapes: data
 * without its list, a failure code, a null list entry, data that is an array, long time fields,
 * and a body that is not JSON. Each test builds its converter with a plain Gson and calls convert
 * directly, so no server or network is involved. Together the tests pin down which converters drop
 * data, which keep an empty list, and when convert returns null rather than throwing.
 */
package com.calvatix.framwork.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.framwork.net.business.converters.ArticleListConverter;
import com.calvatix.framwork.net.business.converters.InviteCodeUseConverter;
import com.calvatix.framwork.net.business.converters.ShareCodeDetailsConverter;
import com.calvatix.framwork.net.business.converters.UserBoxListConverter;
import com.calvatix.framwork.net.business.converters.UserEditConverter;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.InviteCodeRsp;
import com.calvatix.framwork.net.business.response.ShareCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.business.response.UserEditRsp;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Branches of the converters on odd answers: no list, a failure code, no JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseConverterTest {

    /**
     * Wraps a literal string as an okhttp body typed application/json, the input the converters
     * read.
     */
    private static ResponseBody body(String json) {
        return ResponseBody.create(json, MediaType.get("application/json"));
    }

    /**
     * The box list converter drops data entirely when the list key is missing, even though data
     * holds other fields such as clientIp; the code still comes through as 2000.
     */
    @Test
    public void boxListWithoutListDropsData() throws Exception {
        BaseRsp<UserBoxListRsp> rsp = new UserBoxListConverter(new Gson())
                .convert(body("{\"code\":2000,\"message\":\"ok\",\"data\":{\"clientIp\":\"1.2.3.4\"}}"));
        assertEquals(2000, rsp.getCode());
        assertNull(rsp.getData());
    }

    /**
     * Unlike the box list, the article converter keeps data and supplies an empty list when data
     * is an empty object.
     */
    @Test
    public void articleListWithoutListKeepsEmptyData() throws Exception {
        assertTrue(new ArticleListConverter(new Gson())
                .convert(body("{\"code\":2000,\"data\":{}}")).getData().getList().isEmpty());
    }

    /**
     * The share-details converter keeps the fields it read from data and supplies an empty list in
     * place of the missing one.
     */
    @Test
    public void shareDetailsWithoutListKeepsTheCode() throws Exception {
        BaseRsp<ShareCodeDetailsRsp> rsp = new ShareCodeDetailsConverter(new Gson())
                .convert(body("{\"code\":2000,\"data\":{\"shareCode\":\"AB12\",\"count\":2}}"));
        assertEquals("AB12", rsp.getData().getShareCodeDetailsEntity().getShareCode());
        assertTrue(rsp.getData().getList().isEmpty());
    }

    /**
     * With a failure code and no data, code and message pass through unchanged and data stays
     * null.
     */
    @Test
    public void failureCodeKeepsMessageAndNoData() throws Exception {
        BaseRsp<UserBoxListRsp> rsp = new UserBoxListConverter(new Gson())
                .convert(body("{\"code\":4030,\"message\":\"登录已失效\"}"));
        assertEquals(4030, rsp.getCode());
        assertEquals("登录已失效", rsp.getMessage());
        assertNull(rsp.getData());
    }

    /**
     * Of the two entries only the object becomes a box; the null entry is skipped, giving a size
     * of 1.
     */
    @Test
    public void boxListSkipsEntryThatIsNotAnObject() throws Exception {
        BaseRsp<UserBoxListRsp> rsp = new UserBoxListConverter(new Gson())
                .convert(body("{\"code\":2000,\"data\":{\"list\":[{\"boxCode\":\"B1\"},null]}}"));
        assertEquals(1, rsp.getData().getBoxList().size());
    }

    /**
     * An array where an object is expected leaves data null but keeps code and message, so the
     * caller still sees the answer.
     */
    @Test
    public void dataThatIsNotAnObjectKeepsCodeAndMessage() throws Exception {
        BaseRsp<UserEditRsp> rsp = new UserEditConverter(new Gson())
                .convert(body("{\"code\":2000,\"message\":\"ok\",\"data\":[]}"));
        assertEquals(2000, rsp.getCode());
        assertNull(rsp.getData());
    }

    /**
     * Both millisecond values are beyond the int range, so they must be read as long to compare
     * equal.
     */
    @Test
    public void inviteCodeUseKeepsBoxCreationAndConsumeTime() throws Exception {
        BaseRsp<InviteCodeRsp> rsp = new InviteCodeUseConverter(new Gson()).convert(body(
                "{\"code\":2000,\"data\":{\"boxCreatedAt\":1600000000000,\"userGroup\":2,\"consumeAt\":1700000000000}}"));
        InviteCodeEntity entity = rsp.getData().getData();
        assertEquals(1600000000000L, entity.getBoxCreatedAt());
        assertEquals(1700000000000L, entity.getConsumeAt());
    }

    /**
     * An HTML error page is not JSON; convert returns null for it rather than throwing.
     */
    @Test
    public void notJsonGivesNull() throws Exception {
        assertNull(new UserBoxListConverter(new Gson()).convert(body("<html>502</html>")));
    }
}
