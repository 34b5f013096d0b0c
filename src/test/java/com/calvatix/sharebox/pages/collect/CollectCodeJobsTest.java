/*
 * Checks collect codes from both sides. collect connects as the box's admin and makes a code
 * through AliceManager, so the code is registered on the cloud as well. collectList opens
 * CollectCodeListActivity on one tab and waits until the first position shows an item.
 * passwordPrompt reads the title of the showing dialog, or null. The @Before step resets
 * EventBus's main-thread poster before each test. The tests cover a wrong password followed by
 * deleting the visit, listing by the creator, and removing the password in an edit.
 */
package com.calvatix.sharebox.pages.collect;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCCollectManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.CloudUser;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.share.ShareCodeJobsTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Collect codes the creator's box made (and registered on the cloud stand-in), opened with a password, listed, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CollectCodeJobsTest {

    /** The creator's box, on the phone's LAN, makes a collect code (and registers it on the cloud). */
    private static String collect(String comment, String password) throws Exception {
        BoxOwner.connectedAs("13700000064");
        String pd = JCCollectManager.getInstance().getEncodePassword(password);   // as CollectCreateActivity sends it
        // The result's data carries the new code under "collectCode", and the tests use it to open
        // or find the code.
        return call(o -> AliceManager.createCollectCode(comment, pd, 0, o)).data().getString("collectCode");
    }

    private static RecyclerView collectList(String tab) throws Exception {
        // The "collectTab" extra picks whether the list shows received or created codes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectCodeListActivity.class).putExtra("collectTab", tab);
        CollectCodeListActivity page = Robolectric.buildActivity(CollectCodeListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_collect);
        ShareCodeJobsTest.bothLoadsAnswered("CollectCodeListActivity");
        // The tests treat view type 0 at position 0 as a listed item; after a delete they wait for
        // type 1 instead.
        pumpUntil(() -> list.getAdapter().getItemViewType(0) == 0, 15_000);
        return Screens.laidOut(list);
    }

    private static String passwordPrompt() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it is not showing or when it has no tv_title,
        // so pumpUntil can poll this until a prompt appears.
        TextView title = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_title);
        return title == null ? null : title.getText().toString();
    }

    /** Robolectric drops the main-looper message EventBus left in the last test, so its poster stays "active" and never posts again: re-arm it. */
    @Before
    public void rearmEventBus() throws Exception {
        // Reflection reaches EventBus's private mainThreadPoster field; if the field names differ
        // in the EventBus on the classpath, getDeclaredField throws NoSuchFieldException.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Object handler = poster.get(EventBus.getDefault());
        Field active = handler.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        // Setting handlerActive to false lets the poster send a new main-looper message the next
        // time an event is posted.
        active.set(handler, false);
    }

    @Test
    public void wrongPasswordIsRefusedThenTheVisitDeletes() throws Exception {
        // The creator's box makes a code with a password, and then a different mobile logs in on
        // the cloud to visit it.
        String code = collect("作业", "1234");
        CloudUser.login("13700000065");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectCodeDetailsActivity.class).putExtra("CollectCode", code);
        Robolectric.buildActivity(CollectCodeDetailsActivity.class, open).setup();
        pumpUntil(() -> passwordPrompt() != null, 15_000);
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.et_content)).setText("9999");
        // Entering a wrong password makes the page ask again; a dialog newer than the first one,
        // with a title, marks the refusal.
        pumpUntil(() -> ShadowDialog.getLatestDialog() != first && passwordPrompt() != null, 15_000);
        assertEquals("密码错误", passwordPrompt());

        RecyclerView received = collectList(CollectCodeListActivity.TABRECEIVED);
        // The visit is listed once on the received tab even though the password was refused; a
        // long press and a confirmation delete it, and type 1 at position 0 shows the list has
        // emptied.
        assertEquals(1, received.getAdapter().getItemCount());
        received.getChildAt(0).performLongClick();
        Screens.tapInDialog("确定");
        pumpUntil(() -> received.getAdapter().getItemViewType(0) == 1, 15_000);
    }

    @Test
    public void creatorListsCollectCodes() throws Exception {
        String code = collect("照片", "");
        RecyclerView mine = collectList(CollectCodeListActivity.TABCREATED);
        boolean listed = false;
        for (int i = 0; i < mine.getChildCount(); i++) {
            TextView title = mine.getChildAt(i).findViewById(R.id.atv_title);
            // A row counts when its title starts with the code, so a title that adds more after
            // the code still matches.
            listed |= title != null && title.getText().toString().startsWith(code);
        }
        assertTrue(listed);
    }

    @Test
    public void creatorRemovesThePasswordInAnEdit() throws Exception {
        CollectCodeEntity edited = new CollectCodeEntity();
        // The entity describes an existing code that has a password, in the form the page expects
        // for an edit; auth holds the password encoded with Base64Coder.
        edited.setCollectCode(collect("作业", "1234"));
        edited.setComment("作业");
        edited.setHasAuth(1);
        edited.setAuth(Base64Coder.encodeString("1234"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectCreateActivity.class).putExtra("CollectCodeEntity", edited);
        CollectCreateActivity page = Robolectric.buildActivity(CollectCreateActivity.class, open).setup().get();
        // Clicking the switch turns the password off before the save.
        page.findViewById(R.id.sb_password).performClick();
        Screens.tap(page.findViewById(R.id.rl_save));

        pumpUntil(page::isFinishing, 15_000);
        // The page finishes with a result intent carrying the edited entity, which without a
        // password has hasAuth 0 and an empty auth.
        CollectCodeEntity result = (CollectCodeEntity) shadowOf(page).getResultIntent().getSerializableExtra("CollectCodeEntity");
        assertEquals(0, result.getHasAuth());
        assertEquals("", result.getAuth());
    }
}
