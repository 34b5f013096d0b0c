/*
 * Tests the box details page's update check and the member list's invite resend. The update tests
 * change the box's reported versions and the cloud's version records, tap rl_box and judge the
 * result by the last toast. The second test resets those values in a finally block. The invite
 * test stores the logged-in user, adds a member and follows the share flow down to the text of the
 * system share intent.
 */
package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.box.BoxStandIn;
import standin.cloud.CloudStandIn;

/** The administrator updates the box's software and re-sends a member's invite. */
@RunWith(RobolectricTestRunner.class)
public class BoxUpdateAndInviteTest {

    @Test
    public void asksTheBoxToInstallItsNewerVersion() throws Exception {
        BoxStandIn box = connected();
        // With a newer version offered, tapping rl_box must ask the box to install it; isUpdating
        // shows the request reached the box, not only that a toast appeared.
        box.getState().offerUpdate("3.5.0");
        BoxDetailsActivity page = Robolectric.setupActivity(BoxDetailsActivity.class);
        Screens.tap(page.findViewById(R.id.rl_box));
        pumpUntil(() -> page.getString(R.string.update_start_update).equals(AccountTestSupport.lastToast()), 15_000);
        assertEquals(true, box.getState().isUpdating());
    }

    @Test
    public void comparesEachBoxServiceWithItsOwnVersion() throws Exception {
        BoxStandIn box = connected();
        CloudStandIn cloud = AccountTestSupport.cloud();
        // Sets the box's private jctv field by reflection to the same version name and number that
        // the cloud record below holds.
        ReflectionHelpers.setField(box.getState(), "jctv", "2.0.0,200");   // the tv service is newer than the media one
        // The cloud's jctv record equals the box's jctv version, so a per-service comparison finds
        // nothing newer even though the record is flagged CAN_UPDATE.
        cloud.setVersion("jctv", "2.0.0", 200, BoxDetailsActivity.CAN_UPDATE, "", new byte[10]);
        try {
            BoxDetailsActivity page = Robolectric.buildActivity(BoxDetailsActivity.class, new Intent()
                    .putExtra("userboxentity", JCBoxManager.getInstance().findCurrConn())).setup().get();
            // Waits until the page has read the new jctv value into its private tvInfo field, so
            // the tap compares that value.
            pumpUntil(() -> "2.0.0,200".equals(ReflectionHelpers.getField(page, "tvInfo")), 15_000);
            JCBoxManager.getInstance().findCurrConn().setApiVersionJcnas(1300);   // the app compares the versions itself
            Screens.tap(page.findViewById(R.id.rl_box));
            String latest = page.getString(R.string.update_recent_version);
            // Either toast ends the wait, so a start-update toast fails the assertion instead of
            // running into the timeout.
            pumpUntil(() -> latest.equals(AccountTestSupport.lastToast())
                    || page.getString(R.string.update_start_update).equals(AccountTestSupport.lastToast()), 15_000);
            assertEquals(latest, AccountTestSupport.lastToast());
        } finally {
            // Resets jctv to 1.0.0,100 on both sides and the API version to 3400, even when a wait
            // above fails.
            ReflectionHelpers.setField(box.getState(), "jctv", "1.0.0,100");
            cloud.setVersion("jctv", "1.0.0", 100, BoxDetailsActivity.DONT_NEED_UPDATE, "", new byte[10]);
            JCBoxManager.getInstance().findCurrConn().setApiVersionJcnas(3400);
        }
    }

    @Test
    public void resendsTheInviteOfAMemberNotYetJoined() throws Exception {
        connected();
        UserEntity me = new UserEntity();   // what the app stores from user/info after a login
        me.setUserId(BoxTestSupport.USER_ID);
        me.setMobile(BoxTestSupport.PHONE);
        JCDbManager.getInstance().insertOrUpdateLoginUser(me);
        call(o -> AliceManager.addBoxUser("13900000079", o)).data();

        BoxUserListActivity page = Robolectric.setupActivity(BoxUserListActivity.class);
        RecyclerView list = page.findViewById(R.id.memberlist_rv);
        // Four rows are expected once the new member is listed. The child at index 3, the last
        // row, is the one whose invite is re-sent, as the share text built from 13900000079
        // confirms.
        pumpUntil(() -> list.getAdapter().getItemCount() == 4, 15_000);
        Screens.tap(Screens.laidOut(list).getChildAt(3).findViewById(R.id.tv_btn_invate));
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);   // the share board
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(board.getListView().getAdapter().getCount() - 1);   // system share

        // The share starts a chooser whose EXTRA_INTENT holds the send intent; its text must be
        // the title with the masked number followed by the app download URL.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String title = page.getString(R.string.invite_add_share_title, DeviceUtil.maskPhoneNumber("13900000079"));
        assertEquals(title + JCHost.URL_DOWNLOAD_APP, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
