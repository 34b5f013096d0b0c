/*
 * Exercises the box calls of JCNetManager against the cloud server that cloud() starts: bind,
 * list, rename, unbind one or many boxes, and list a box's members. Each test logs in by SMS
 * first, and the later bind and list calls act for that phone, which listMembers relies on when
 * two users bind the same box. Every request hands its answer to a Rec whose await() pumps the
 * main looper until the callback fires. The helpers boxes() and bind() wrap the list and bind
 * requests, and bind() asserts code 2000 so a failed bind stops the test at once.
 */
package com.calvatix.framwork.net;

import static com.calvatix.framwork.net.CloudTestSupport.cloud;
import static com.calvatix.framwork.net.CloudTestSupport.smsLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.net.CloudTestSupport.Rec;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.business.response.UserBoxMemberListRsp;
import com.calvatix.sharebox.Constants.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A user's boxes through JCNetManager on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class BoxApiTest {

    /**
     * Runs before every test because Robolectric resets the network per test; cloud() marks the
     * network validated again each time but starts the server only on its first call.
     */
    @Before
    public void startCloud() throws Exception {
        cloud();
    }

    /**
     * data() asserts code 2000 before unwrapping, so a failed list fails here with the server's
     * message instead of a null pointer further on.
     */
    private static List<UserBoxEntity> boxes() {
        Rec<UserBoxListRsp> list = new Rec<>();
        new JCNetManager().requestUserBoxList(list);
        return list.await().data().getBoxList();
    }

    private static void bind(String boxCode, int group) {
        Rec<Object> bind = new Rec<>();
        new JCNetManager().requestUserBoxBind(boxCode, group, bind);
        assertEquals(2000, bind.await().code);
    }

    @Test
    public void bindListRenameAndUnbind() throws Exception {
        BoxTestSupport.box();   // the box stand-in comes online: it reports itself (code, serial number, name) to the cloud
        smsLogin("13900000001");
        // Binds with GROUP_ADMIN so isAdmin() holds below; the serial number SN0001 is what the
        // box reported when it came online, not something this bind sends.
        bind(BoxTestSupport.BOX_CODE, UserBoxEntity.GROUP_ADMIN);
        // get(0) relies on this fresh phone having only the one box just bound.
        UserBoxEntity box = boxes().get(0);
        assertEquals(BoxTestSupport.BOX_CODE, box.getCode());
        assertEquals("SN0001", box.getSn());
        assertTrue(box.isAdmin());

        Rec<Object> edit = new Rec<>();
        new JCNetManager().requestUserBoxEdit(BoxTestSupport.BOX_CODE, "我的盒子", edit);
        assertEquals(2000, edit.await().code);
        // Reads the list again, so the test proves the new display name reached the cloud, not
        // only that the edit answered 2000.
        assertEquals("我的盒子", boxes().get(0).getDisplay());

        Rec<BaseRsp> unbind = new Rec<>();
        new JCNetManager().requestUserBoxUnBind(BoxTestSupport.BOX_CODE, unbind);
        assertEquals(2000, unbind.await().code);
        assertTrue(boxes().isEmpty());
    }

    @Test
    public void batchUnbind() {
        smsLogin("13900000002");
        // Three boxes bound with groups 1, 1 and 2, then two removed in one request; only BOX-B2
        // may remain, so the batch call must drop exactly the listed codes.
        bind("BOX-B1", 1);
        bind("BOX-B2", 1);
        bind("BOX-B3", 2);
        Rec<BaseRsp> remove = new Rec<>();
        // Arrays.asList gives a fixed-size view; the copy hands the request an ordinary ArrayList.
        new JCNetManager().requestRemoveBoxCodes(remove, new ArrayList<>(Arrays.asList("BOX-B1", "BOX-B3")));
        assertEquals(2000, remove.await().code);
        List<UserBoxEntity> left = boxes();
        assertEquals(1, left.size());
        assertEquals("BOX-B2", left.get(0).getCode());
    }

    @Test
    public void listMembers() {
        // Two phones bind BOX-C1, so its member list must hold both, with the first binder first.
        smsLogin("13900000003");
        bind("BOX-C1", 2);
        smsLogin("13900000004");
        bind("BOX-C1", 1);
        Rec<UserBoxMemberListRsp> members = new Rec<>();
        new JCNetManager().requestUserBoxMemberList("BOX-C1", members);
        List<UserEntity> users = members.await().data().getUserList();
        assertEquals(2, users.size());
        assertEquals("13900000003", users.get(0).getMobile());
    }
}
