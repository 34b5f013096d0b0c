/*
 * Walks a share code and a collect code through their lives on the cloud: the creator's box makes
 * the code over the LAN and registers it, then JCNetManager requests list it, show its details,
 * edit it and delete it, as the creator and as a visitor or uploader. Each test switches the
 * acting phone with smsLogin, so the order of steps matters: every request after a login acts for
 * that phone. onBox connects the creator to the box first, and each answer comes back through a
 * Rec that waits on the main looper.
 */
package com.calvatix.framwork.net;

import static com.calvatix.framwork.net.CloudTestSupport.cloud;
import static com.calvatix.framwork.net.CloudTestSupport.smsLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.net.CloudTestSupport.Rec;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.CollectCodeEditRsp;
import com.calvatix.framwork.net.business.response.CollectListRsp;
import com.calvatix.framwork.net.business.response.ShareCodeCreatedListRsp;
import com.calvatix.framwork.net.business.response.ShareCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.ShareCodeEditRsp;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.service.ReqObserver;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Share and collect codes (made by the box stand-in, which registers them) through JCNetManager on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ShareCollectApiTest {
    /**
     * The phone that owns the box and makes both codes; each test logs back in as it for the
     * creator's steps.
     */
    private static final String CREATOR = "13600000001";

    @Before
    public void startCloud() throws Exception {
        cloud();
    }

    /** The creator's box, on the phone's LAN, makes the code (and registers it on the cloud). */
    private static JSONObject onBox(Consumer<ReqObserver> create) throws Exception {
        // Connecting as CREATOR first makes the box create the code under that phone; data()
        // returns the box's JSON answer, which holds the new code.
        BoxOwner.connectedAs(CREATOR);
        return BoxTestSupport.call(create).data();
    }

    @Test
    public void shareCodeListsDetailsEditAndDelete() throws Exception {
        // One 300-character file and one directory are put on the box as the two shared paths, so
        // the visitor's details list 2 entries.
        BoxTestSupport.putFile("/file/photo/a.jpg", "x".repeat(300));
        BoxTestSupport.boxFile("/file/docs").mkdirs();
        // The paths travel as a JSON array in a string, and the box's answer carries the new code
        // under shareCode.
        String code = onBox(o -> AliceManager.createShareCode(2, 300, "[\"/file/photo/a.jpg\",\"/file/docs\"]", "周末照片", 0, o))
                .getString("shareCode");

        // a visitor opens it, then finds it in the received list and removes it
        smsLogin("13600000002");
        // The visitor opens the details before the received list is read, and that list is
        // expected to hold this code.
        Rec<ShareCodeDetailsRsp> details = new Rec<>();
        new JCNetManager().requestUserShareCodeDetails(code, details);
        ShareCodeDetailsRsp rsp = details.await().data();
        assertEquals(2, rsp.getList().size());
        assertEquals(300, rsp.getShareCodeDetailsEntity().getTotal());
        assertEquals(1, rsp.getShareCodeDetailsEntity().getStatus());
        Rec<ShareCodeCreatedListRsp> received = new Rec<>();
        new JCNetManager().requestUserVisitShareList(received);
        assertEquals(code, received.await().data().getShareCodeCreatedList().get(0).getShareCode());
        // The visitor removes the code from their received list only; the creator's list below
        // still counts it as 1.
        Rec<Object> removeVisit = new Rec<>();
        new JCNetManager().requestShareCodeDeleteByVisitor(code, 0, removeVisit);
        assertEquals(2000, removeVisit.await().code);

        // the creator stops it (expireAt -1) and deletes it
        smsLogin(CREATOR);
        Rec<ShareCodeCreatedListRsp> mine = new Rec<>();
        new JCNetManager().requestUserShareList(BoxTestSupport.BOX_CODE, mine);
        assertEquals(1, mine.await().data().getTotal());
        // Editing with expireAt -1 stops the code: the answer echoes -1, and the creator's list
        // then shows status 0 where the visitor saw 1 while it was active.
        Rec<ShareCodeEditRsp> stop = new Rec<>();
        new JCNetManager().requestShareCodeEdit(BoxTestSupport.BOX_CODE, code, -1L, stop);
        assertEquals(-1L, stop.await().data().getShareCodeEntity().getExpireAt());
        Rec<ShareCodeCreatedListRsp> stopped = new Rec<>();
        new JCNetManager().requestUserShareList(BoxTestSupport.BOX_CODE, stopped);
        ShareCodeDetailsEntity item = stopped.await().data().getShareCodeCreatedList().get(0);
        assertEquals(0, item.getStatus());
        Rec<Object> delete = new Rec<>();
        // After the creator deletes the code, the list asked for below must come back with no
        // codes.
        new JCNetManager().requestShareCodeDeleteByCreator(BoxTestSupport.BOX_CODE, code, delete);
        assertEquals(2000, delete.await().code);
        Rec<ShareCodeCreatedListRsp> none = new Rec<>();
        new JCNetManager().requestUserShareList("", none);
        assertTrue(none.await().data().getShareCodeCreatedList().isEmpty());
    }

    @Test
    public void collectCodeListsDetailsEditAndDelete() throws Exception {
        // createCollectCode gets empty strings, so the comment and password exist only after the
        // edit that follows.
        String code = onBox(o -> AliceManager.createCollectCode("", "", 0, o)).getString("collectCode");
        // the create screen sets comment and password right after the box made the code
        String pd = Base64Coder.encodeString("token|" + BoxTestSupport.BOX_CODE + ":1234");
        Rec<CollectCodeEditRsp> edit = new Rec<>();
        new JCNetManager().requestCollectCodeEdit(code, BoxTestSupport.BOX_CODE, "交作业", pd, 0, edit);
        assertEquals(code, edit.await().data().getCollectCodeEntity().getCollectCode());
        Rec<CollectListRsp> mine = new Rec<>();
        new JCNetManager().requestUserCollectList(BoxTestSupport.BOX_CODE, mine);
        CollectCodeEntity created = mine.await().data().getCollectList().get(0);
        assertEquals("交作业", created.getComment());
        // hasAuth 1 marks that a password is set, and the creator's own details return it as auth,
        // which decodes to the bare password 1234.
        assertEquals(1, created.getHasAuth());
        Rec<CollectCodeDetailsRsp> own = new Rec<>();
        new JCNetManager().requestCollectCodeDetails(code, BoxTestSupport.BOX_CODE, "", own);
        assertEquals("1234", Base64Coder.decodeString(own.await().data().getCollectCodeDetailsEntity().getAuth()));

        // an uploader needs the password
        smsLogin("13600000004");
        // Without a password the uploader gets authStatus 1; the same request with the right
        // encoded password gets 0.
        Rec<CollectCodeDetailsRsp> locked = new Rec<>();
        new JCNetManager().requestCollectCodeDetails(code, BoxTestSupport.BOX_CODE, "", locked);
        assertEquals(1, locked.await().data().getCollectCodeDetailsEntity().getAuthStatus());
        Rec<CollectCodeDetailsRsp> open = new Rec<>();
        new JCNetManager().requestCollectCodeDetails(code, BoxTestSupport.BOX_CODE, Base64Coder.encodeString("t|" + BoxTestSupport.BOX_CODE + ":1234"), open);
        assertEquals(0, open.await().data().getCollectCodeDetailsEntity().getAuthStatus());
        // Having opened the code, the uploader finds it once in the visited list and then leaves
        // it.
        Rec<CollectListRsp> visited = new Rec<>();
        new JCNetManager().requestUserVisitCollectList(visited);
        assertEquals(1, visited.await().data().getTotal());
        Rec<BaseRsp> leave = new Rec<>();
        new JCNetManager().requestCollectUploaderDelete(code, 0, leave);
        assertEquals(2000, leave.await().code);

        // Back as the creator, deleting the code must leave the box's collect list empty.
        smsLogin(CREATOR);
        Rec<BaseRsp> delete = new Rec<>();
        new JCNetManager().requestCollectCreatorDelete(BoxTestSupport.BOX_CODE, code, delete);
        assertEquals(2000, delete.await().code);
        Rec<CollectListRsp> none = new Rec<>();
        new JCNetManager().requestUserCollectList(BoxTestSupport.BOX_CODE, none);
        assertTrue(none.await().data().getCollectList().isEmpty());
    }
}
