/*
 * Tests the pages for adding a box, joining one with an invite code and managing it as
 * administrator. One test only checks that the search button starts BoxSearchActivity. The others
 * connect a box first. They then redeem an invitation code made through AliceManager, wait for the
 * details page's getBoxInfo request, or remove a member added through AliceManager. Results are
 * checked against what the box recorded or now returns, not only against the screens.
 */
package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.box.add.BoxAddNewActivity;
import com.calvatix.sharebox.pages.box.add.BoxAddWithInviteCodeActivity;
import com.calvatix.sharebox.pages.box.add.BoxSearchActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.service.Token;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.box.BoxStandIn;

/** Adding a box, joining one with an invite code and running it as its administrator. */
@RunWith(RobolectricTestRunner.class)
public class BoxAdminJobsTest {

    @Test
    public void startsAddingABoxWithASearch() {
        BoxAddNewActivity page = Robolectric.setupActivity(BoxAddNewActivity.class);
        Screens.tap(page.findViewById(R.id.atv_search));
        // getNextStartedActivity returns the intent that the tap started, so the check does not
        // need a running BoxSearchActivity.
        assertEquals(BoxSearchActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinsABoxWithAnInviteCode() throws Exception {
        BoxStandIn box = connected();
        // call(...).data() gives the box's reply, and its visitCode field is the code typed into
        // the invite page.
        String invite = call(o -> AliceManager.createVisitCode(Token.TYPE_INVITATION, 1, new JSONObject(), o)).data().getString("visitCode");
        BoxAddWithInviteCodeActivity page = Robolectric.setupActivity(BoxAddWithInviteCodeActivity.class);
        ((EditText) page.findViewById(R.id.invitation_et)).setText(invite);
        Screens.tap(page.findViewById(R.id.invitation_button));
        pumpUntil(page::isFinishing, 15_000);   // finishes once the box took the code
        assertTrue(box.getReceivedUris().contains("jcnas://box/v1/session/visit"));
        assertFalse(call(o -> AliceManager.listVisitCode(Token.TYPE_INVITATION, o)).data().toString().contains(invite));   // used up
    }

    @Test
    public void showsBoxDetailsFromTheBox() throws Exception {
        BoxStandIn box = connected();
        Robolectric.setupActivity(BoxDetailsActivity.class);
        // The wait is the only check: the test passes if the page sends getBoxInfo within 15 s.
        pumpUntil(() -> box.getReceivedUris().contains("jcnas://box/v1/admin/getBoxInfo"), 15_000);
    }

    @Test
    public void removesAMember() throws Exception {
        connected();
        // The member is added through AliceManager, so the page only needs a UserEntity with the
        // returned userId and the same phone number in its "user" extra.
        JSONObject added = call(o -> AliceManager.addBoxUser("13900000077", o)).data();
        UserEntity member = new UserEntity();
        member.setUserId(added.getLong("userId"));
        member.setMobile("13900000077");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BoxUserDetailsActivity.class).putExtra("user", member);
        BoxUserDetailsActivity page = Robolectric.buildActivity(BoxUserDetailsActivity.class, open).setup().get();
        Screens.tap(page.findViewById(R.id.tv_button));
        // Confirms the removal by tapping the dialog button with that text.
        Screens.tapInDialog("确定");
        pumpUntil(page::isFinishing, 15_000);
        // The box's own user list is read after the page finished, so the check shows the removal
        // reached the box.
        assertFalse(call(AliceManager::getUserList).data().toString().contains("13900000077"));
        pumpUntil(() -> "已移除该成员".equals(AccountTestSupport.lastToast()), 2_000);   // shown right after
    }
}
