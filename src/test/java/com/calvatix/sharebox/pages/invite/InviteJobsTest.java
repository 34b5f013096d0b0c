package com.calvatix.sharebox.pages.invite;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.CloudUser;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.box.BoxStandIn;
import standin.cloud.CloudStandIn;

/** Job 6.13: member invite codes — made by the box, inspected and deleted on the cloud. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    @Test
    public void inspectsThenDeletesAnInviteCode() throws Exception {
        CloudStandIn cloud = CloudUser.login("13700000067");
        InviteCodeEntity invite = new InviteCodeEntity();
        invite.setInviteCode(cloud.createInviteCode("BOX-UI6", "13700000067"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InviteDetailsActivity.class).putExtra("invite", invite);
        InviteDetailsActivity page = Robolectric.buildActivity(InviteDetailsActivity.class, open).setup().get();
        TextView code = page.findViewById(R.id.tv_invite_code);
        pumpUntil(() -> invite.getInviteCode().contentEquals(code.getText()), 15_000);

        Screens.tap(page.findViewById(R.id.tv_button));
        Screens.tapInDialog("确定");
        pumpUntil(page::isFinishing, 15_000);
    }

    @Test
    public void createsAnInviteCodeOnTheBox() throws Exception {
        BoxStandIn box = BoxTestSupport.connected();
        InviteCodeActivity page = Robolectric.setupActivity(InviteCodeActivity.class);
        Screens.tap(page.findViewById(R.id.tv_button));
        pumpUntil(() -> box.getReceivedUris().contains("jcnas://box/v1/inviteCode/create"), 15_000);
    }
}
