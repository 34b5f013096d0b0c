/*
 * Takes a box's invite code from creation to deletion through the app's request classes and the
 * cloud server: the box, reached with BoxTestSupport.call, makes the code and registers it, then
 * the test lists it, consumes it as another phone, reads its details, tries it a second time and
 * deletes it. A second test adds a user by phone number and counts the box's members. The phone
 * logged in last decides who acts, so smsLogin and adminOf switch users between steps, and adminOf
 * binds the box with group 1 before the delete and add calls.
 */
package com.calvatix.framwork.net;

import static com.calvatix.framwork.net.CloudTestSupport.cloud;
import static com.calvatix.framwork.net.CloudTestSupport.smsLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.net.CloudTestSupport.Rec;
import com.calvatix.framwork.net.business.request.InviteCodeRequest;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.InviteCodeRsp;
import com.calvatix.framwork.net.business.response.UserBoxMemberListRsp;
import com.calvatix.framwork.net.business.response.UserInviteAddRsp;
import com.calvatix.framwork.net.business.response.UserInviteDetailsRsp;
import com.calvatix.framwork.net.business.response.UserInviteListRsp;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.pages.common.BoxOwner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Invite codes of a box (made by the box stand-in, which registers them) through the app's classes on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class InviteApiTest {

    /**
     * Robolectric resets the network per test, so every test must mark it validated again through
     * cloud().
     */
    @Before
    public void startCloud() throws Exception {
        cloud();
    }

    /**
     * Unlike the bind helper in BoxApiTest, this only waits for an answer and does not check its
     * code.
     */
    private static void adminOf(String mobile, String boxCode) {
        smsLogin(mobile);
        Rec<Object> bind = new Rec<>();
        new JCNetManager().requestUserBoxBind(boxCode, 1, bind);
        bind.await();
    }

    @Test
    public void listDetailsConsumeAndDelete() throws Exception {
        BoxOwner.connectedAs("13700000001");   // its admin on the box, which the app binds on the cloud
        String code = BoxTestSupport.call(AliceManager::createInviteCode).data().getString("inviteCode");   // the box registers it

        // A fresh code is listed with status 0; after the consume below its details show status 1.
        Rec<UserInviteListRsp> list = new Rec<>();
        new JCNetManager().requestUserInviteList(BoxTestSupport.BOX_CODE, list);
        List<InviteCodeEntity> invites = list.await().data().getInviteList();
        assertEquals(code, invites.get(0).getInviteCode());
        assertEquals(0, invites.get(0).getStatus());

        // A second phone consumes the code through InviteCodeRequest directly, and the answer
        // names the box the code belongs to.
        smsLogin("13700000002");
        Rec<InviteCodeRsp> consume = new Rec<>();
        new InviteCodeRequest(code).requestData(consume);
        assertEquals(BoxTestSupport.BOX_CODE, consume.await().data().getData().getBoxCode());

        // The details record the consumer and the creator by the phone each was logged in as at
        // its step.
        Rec<UserInviteDetailsRsp> details = new Rec<>();
        new JCNetManager().requestUserInviteDetails(code, details);
        InviteCodeEntity entity = details.await().data().getInviteCodeEntity();
        assertEquals(1, entity.getStatus());
        assertEquals("13700000002", entity.getConsumerPhone());
        assertEquals("13700000001", entity.getCreatorPhone());

        // A second consume must fail with CloudStandIn.USED instead of 2000, so each code works
        // once.
        Rec<InviteCodeRsp> again = new Rec<>();
        new InviteCodeRequest(code).requestData(again);
        assertEquals(standin.cloud.CloudStandIn.USED, again.await().code);

        // Logs back in as the creator and binds the box before deleting; the empty list afterwards
        // shows the delete removed the code.
        adminOf("13700000001", BoxTestSupport.BOX_CODE);
        Rec<BaseRsp> delete = new Rec<>();
        new JCNetManager().requestUserInviteDelete(code, delete);
        assertEquals(2000, delete.await().code);
        Rec<UserInviteListRsp> after = new Rec<>();
        new JCNetManager().requestUserInviteList(BoxTestSupport.BOX_CODE, after);
        assertTrue(after.await().data().getInviteList().isEmpty());
    }

    @Test
    public void adminAddsUserByPhone() {
        // The admin adds a second phone, so the member list must count two: the admin and the
        // added user.
        adminOf("13700000003", "BOX-I2");
        Rec<UserInviteAddRsp> add = new Rec<>();
        new JCNetManager().requestUserInviteAdd("13700000004", "BOX-I2", add);
        assertEquals("13700000004", add.await().data().getUser().getMobile());

        Rec<UserBoxMemberListRsp> members = new Rec<>();
        new JCNetManager().requestUserBoxMemberList("BOX-I2", members);
        assertEquals(2, members.await().data().getUserList().size());
    }
}
