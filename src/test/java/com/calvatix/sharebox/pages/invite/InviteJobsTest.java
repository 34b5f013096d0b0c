package com.calvatix.sharebox.pages.invite;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.AccountTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A member invite code — made by the box, which registers it on the cloud; shared, inspected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    @Test
    public void createsSharesInspectsAndDeletesAnInviteCode() throws Exception {
        BoxOwner.connectedAs("13700000067");
        InviteCodeActivity page = Robolectric.setupActivity(InviteCodeActivity.class);
        Screens.tap(page.findViewById(R.id.tv_button));

        // the share board offers the code's page; the system share sends its title and address
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15_000);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(board.getListView().getAdapter().getCount() - 1);   // system share
        Intent sent = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);

        // the cloud lists the code the box made
        RecyclerView list = page.findViewById(R.id.rv_list);
        pumpUntil(() -> list.getAdapter().getItemCount() > 0, 15_000);
        String code = ((TextView) Screens.laidOut(list).getChildAt(0).findViewById(R.id.tv_code)).getText().toString();
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, !text.startsWith("null") && text.endsWith("/html/qr/invite.html?code=" + code));

        Screens.tap(list.getChildAt(0));
        InviteDetailsActivity details = AccountTestSupport.next(page, InviteDetailsActivity.class);
        TextView shown = details.findViewById(R.id.tv_invite_code);
        pumpUntil(() -> code.contentEquals(shown.getText()), 15_000);
        Screens.tap(details.findViewById(R.id.tv_button));
        Screens.tapInDialog("确定");
        pumpUntil(details::isFinishing, 15_000);   // once the cloud deleted it
    }
}
