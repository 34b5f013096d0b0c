/*
 * Tests the box-choosing page with boxes bound to one phone number. Helpers bind box codes through
 * JCNetManager and wait on an AtomicBoolean that a success callback sets. The connected box's row
 * is located by its position in JCBoxManager.findAll(), and the page's list is taken to follow
 * that order. The tests switch to a box, show a box merged from user details before the page's own
 * list reply, start the add flow, and unbind the connected box, which is then checked on the
 * cloud.
 */
package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.box.add.BoxAddNewActivity;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.CloudUser;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.UserChooseBoxAcitivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.box.BoxStandIn;

/** The account's boxes (from the cloud stand-in): add one, switch to one, unbind one (the box tells the cloud). */
@RunWith(RobolectricTestRunner.class)
public class BoxChooseJobsTest {

    /**
     * Every test uses this number, so its logins and bindings all refer to the same account.
     */
    private static final String MOBILE = "13700000082";

    /** The page once it lists the box stand-in; returns the row showing it. */
    private static View rowOfTheBox(UserChooseBoxAcitivity page) throws Exception {
        RecyclerView list = page.findViewById(R.id.boxlist_rv);
        // Waits until the box is in findAll and the adapter has reached that position; laidOut
        // then lays out the list so a child exists at that index. For example, if BOX_CODE is
        // second in findAll, index() is 1 and the second row is returned.
        pumpUntil(() -> index() >= 0 && list.getAdapter().getItemCount() > index(), 15_000);
        return Screens.laidOut(list).getChildAt(index());
    }

    /** The page lists the app's boxes in this order. */
    private static int index() {
        List<UserBoxEntity> boxes = JCBoxManager.getInstance().findAll();
        for (int i = 0; i < boxes.size(); i++) {
            if (BOX_CODE.equals(boxes.get(i).getCode())) {
                return i;
            }
        }
        // -1 while the box is not stored yet, which keeps the wait in rowOfTheBox polling.
        return -1;
    }

    /** A callback that sets done once the cloud's answer succeeded. */
    private static <T> RequestCallBack<T> settingOnSuccess(AtomicBoolean done) {
        return new RequestCallBack<T>() {
            public void onStart() {
            }

            public void onProcess(int total, String progress, Object extra) {
            }

            // Only success sets the flag, so a failed request leaves it false and the caller's
            // wait runs out instead of passing.
            public void onSucceed(JCParams params, BaseRsp<T> data, Object extra) {
                done.set(true);
            }

            public void onFailed(int type, int code, String e, Object extra) {
            }

            public void onFinished() {
            }
        };
    }

    private static void bindOnCloud(String boxCode) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new JCNetManager().requestUserBoxBind(boxCode, 1, settingOnSuccess(done));
        pumpUntil(done::get, 15_000);
    }

    @Test
    public void switchesToTheChosenBox() throws Exception {
        BoxOwner.onLan();
        CloudUser.login(MOBILE);
        // Binding another box first gives the list more than one row, so the tap has to pick the
        // right row.
        bindOnCloud("BOX-AWAY");
        bindOnCloud(BOX_CODE);
        UserChooseBoxAcitivity page = Robolectric.setupActivity(UserChooseBoxAcitivity.class);
        Screens.tap(rowOfTheBox(page));
        // Passes once AliceManager's state is 2 and the current connection's code is BOX_CODE;
        // nothing else is asserted.
        pumpUntil(() -> AliceManager.getState() == 2 && BOX_CODE.equals(JCBoxManager.getInstance().findCurrConnBoxCode()), 20_000);
    }

    @Test
    public void listsABoxLastMergedFromUserDetails() throws Exception {
        CloudUser.login(MOBILE);
        bindOnCloud(BOX_CODE);
        AtomicBoolean done = new AtomicBoolean();
        new JCNetManager().requestUserDetails(BOX_CODE, settingOnSuccess(done));   // as the splash does: boxes come without a status
        pumpUntil(done::get, 15_000);
        // Only create() runs, not setup(), so the list is checked before the later lifecycle
        // steps.
        UserChooseBoxAcitivity page = Robolectric.buildActivity(UserChooseBoxAcitivity.class).create().get();
        RecyclerView list = Screens.laidOut(page.findViewById(R.id.boxlist_rv));   // bound before the page's own box-list answer
        // Passes when BOX_CODE has a position in findAll and the laid-out list has a child at that
        // position.
        assertTrue(index() >= 0 && list.getChildCount() > index());
    }

    @Test
    public void startsAddingABoxFromItsButton() throws Exception {
        CloudUser.login(MOBILE);
        UserChooseBoxAcitivity page = Robolectric.setupActivity(UserChooseBoxAcitivity.class);
        Screens.tap(page.findViewById(R.id.atv_add_box));
        assertEquals(BoxAddNewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unbindsTheConnectedBox() throws Exception {
        BoxStandIn box = BoxOwner.connectedAs(MOBILE);
        UserChooseBoxAcitivity page = Robolectric.setupActivity(UserChooseBoxAcitivity.class);
        View row = rowOfTheBox(page);
        View background = row.findViewById(R.id.cl_background), name = row.findViewById(R.id.atv_box_name);
        assertTrue(background.getTop() <= name.getTop() && background.getBottom() >= name.getBottom());   // the current box's white name on its orange background
        // After aiv_change, the test taps the row, then atv_add_box, then confirms a dialog; the
        // waits below show that this sequence sends user/unbind.
        Screens.tap(page.findViewById(R.id.aiv_change));
        Screens.tap(row);
        Screens.tap(page.findViewById(R.id.atv_add_box));
        Screens.tapInDialog("确定");
        pumpUntil(() -> box.getReceivedUris().stream().anyMatch(u -> u.endsWith("/user/unbind")), 15_000);
        pumpUntil(() -> AliceManager.getState() != 2, 15_000);   // once the box unbound the user, the app leaves it
        assertFalse(CloudUser.cloud().boxCodesOf(MOBILE).contains(BOX_CODE));   // the box told the cloud
    }
}
