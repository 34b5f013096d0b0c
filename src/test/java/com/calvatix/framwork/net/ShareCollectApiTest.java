package com.calvatix.framwork.net;

import static com.calvatix.framwork.net.CloudTestSupport.cloud;
import static com.calvatix.framwork.net.CloudTestSupport.smsLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.net.CloudTestSupport.Rec;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.CollectCodeEditRsp;
import com.calvatix.framwork.net.business.response.CollectListRsp;
import com.calvatix.framwork.net.business.response.ShareCodeCreatedListRsp;
import com.calvatix.framwork.net.business.response.ShareCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.ShareCodeEditRsp;
import com.calvatix.sharebox.Constants.MyApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Share and collect codes through JCNetManager on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ShareCollectApiTest {

    @Before
    public void startCloud() throws Exception {
        cloud();
    }

    @Test
    public void shareCodeListsDetailsEditAndDelete() {
        JsonArray files = JsonParser.parseString("[{\"name\":\"a.jpg\",\"path\":\"/photo/a.jpg\",\"length\":300,\"md5\":\"m1\",\"isDir\":0},"
                + "{\"name\":\"docs\",\"path\":\"/docs\",\"length\":0,\"isDir\":1}]").getAsJsonArray();
        String code = cloud.createShareCode("BOX-S1", "13600000001", "周末照片", 0, files);

        // a visitor opens it, then finds it in the received list and removes it
        smsLogin("13600000002");
        Rec<ShareCodeDetailsRsp> details = new Rec<>();
        new JCNetManager().requestUserShareCodeDetails(code, details);
        ShareCodeDetailsRsp rsp = details.await().data();
        assertEquals(2, rsp.getList().size());
        assertEquals(300, rsp.getShareCodeDetailsEntity().getTotal());
        assertEquals(1, rsp.getShareCodeDetailsEntity().getStatus());
        Rec<ShareCodeCreatedListRsp> received = new Rec<>();
        new JCNetManager().requestUserVisitShareList(received);
        assertEquals(code, received.await().data().getShareCodeCreatedList().get(0).getShareCode());
        Rec<Object> removeVisit = new Rec<>();
        new JCNetManager().requestShareCodeDeleteByVisitor(code, 0, removeVisit);
        assertEquals(2000, removeVisit.await().code);

        // the creator stops it (expireAt -1) and deletes it
        smsLogin("13600000001");
        Rec<ShareCodeCreatedListRsp> mine = new Rec<>();
        new JCNetManager().requestUserShareList("BOX-S1", mine);
        assertEquals(1, mine.await().data().getTotal());
        Rec<ShareCodeEditRsp> stop = new Rec<>();
        new JCNetManager().requestShareCodeEdit("BOX-S1", code, -1L, stop);
        assertEquals(-1L, stop.await().data().getShareCodeEntity().getExpireAt());
        Rec<ShareCodeCreatedListRsp> stopped = new Rec<>();
        new JCNetManager().requestUserShareList("BOX-S1", stopped);
        ShareCodeDetailsEntity item = stopped.await().data().getShareCodeCreatedList().get(0);
        assertEquals(0, item.getStatus());
        Rec<Object> delete = new Rec<>();
        new JCNetManager().requestShareCodeDeleteByCreator("BOX-S1", code, delete);
        assertEquals(2000, delete.await().code);
        Rec<ShareCodeCreatedListRsp> none = new Rec<>();
        new JCNetManager().requestUserShareList("", none);
        assertTrue(none.await().data().getShareCodeCreatedList().isEmpty());
    }

    @Test
    public void collectCodeListsDetailsEditAndDelete() {
        String code = cloud.createCollectCode("BOX-K1", "13600000003", "", "", 0);
        smsLogin("13600000003");
        // the create screen sets comment and password right after the box made the code
        String pd = Base64Coder.encodeString("token|BOX-K1:1234");
        Rec<CollectCodeEditRsp> edit = new Rec<>();
        new JCNetManager().requestCollectCodeEdit(code, "BOX-K1", "交作业", pd, 0, edit);
        assertEquals(code, edit.await().data().getCollectCodeEntity().getCollectCode());
        Rec<CollectListRsp> mine = new Rec<>();
        new JCNetManager().requestUserCollectList("BOX-K1", mine);
        CollectCodeEntity created = mine.await().data().getCollectList().get(0);
        assertEquals("交作业", created.getComment());
        assertEquals(1, created.getHasAuth());
        Rec<CollectCodeDetailsRsp> own = new Rec<>();
        new JCNetManager().requestCollectCodeDetails(code, "BOX-K1", "", own);
        assertEquals("1234", Base64Coder.decodeString(own.await().data().getCollectCodeDetailsEntity().getAuth()));

        // an uploader needs the password
        smsLogin("13600000004");
        Rec<CollectCodeDetailsRsp> locked = new Rec<>();
        new JCNetManager().requestCollectCodeDetails(code, "BOX-K1", "", locked);
        assertEquals(1, locked.await().data().getCollectCodeDetailsEntity().getAuthStatus());
        Rec<CollectCodeDetailsRsp> open = new Rec<>();
        new JCNetManager().requestCollectCodeDetails(code, "BOX-K1", Base64Coder.encodeString("t|BOX-K1:1234"), open);
        assertEquals(0, open.await().data().getCollectCodeDetailsEntity().getAuthStatus());
        Rec<CollectListRsp> visited = new Rec<>();
        new JCNetManager().requestUserVisitCollectList(visited);
        assertEquals(1, visited.await().data().getTotal());
        Rec<BaseRsp> leave = new Rec<>();
        new JCNetManager().requestCollectUploaderDelete(code, 0, leave);
        assertEquals(2000, leave.await().code);

        smsLogin("13600000003");
        Rec<BaseRsp> delete = new Rec<>();
        new JCNetManager().requestCollectCreatorDelete("BOX-K1", code, delete);
        assertEquals(2000, delete.await().code);
        Rec<CollectListRsp> none = new Rec<>();
        new JCNetManager().requestUserCollectList("BOX-K1", none);
        assertTrue(none.await().data().getCollectList().isEmpty());
    }
}
