/*
 * Drives share codes from both sides. share() has the creator's box make a code for one file. The
 * visitor test opens that code as a second user, waits for the file to land in the share folder,
 * finds the record under the Received tab and deletes it by long-press. The creator test finds its
 * code under the created tab, then makes it permanent in the edit page. shareList() and
 * bothLoadsAnswered() wait for both of the list page's loads before any row is touched, so a late
 * reply cannot overwrite what the test does.
 */
package com.calvatix.sharebox.pages.share;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.JCShareCodeManager;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.CloudUser;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Share codes the creator's box made (and registered on the cloud stand-in), seen by their creator and by a visitor. */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeJobsTest {

    /** The creator's box, on the phone's LAN, makes a share code of one of its files. */
    private static String share(long expireAt) throws Exception {
        // Connecting as the owner sends createShareCode to this box; the file is written first
        // because the code names its path.
        BoxOwner.connectedAs("13700000061");
        File onBox = BoxTestSupport.putFile("/file/sh/v.txt", "for the visitor");
        // Arguments: one file, its byte length, a JSON array of paths, a title and expireAt; the
        // edit test shows 0 is what a permanent code carries.
        return call(o -> AliceManager.createShareCode(1, onBox.length(), "[\"/file/sh/v.txt\"]", "周末照片", expireAt, o))
                .data().getString("shareCode");
    }

    private static RecyclerView shareList(String tab) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareListActivity.class).putExtra("shareTab", tab);
        ShareListActivity page = Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_share);
        bothLoadsAnswered("ShareListActivity");
        // At position 0, view type 0 is taken as a loaded data row; after a delete the visitor
        // test waits for type 1 at the same position.
        pumpUntil(() -> list.getAdapter().getItemViewType(0) == 0, 15_000);
        return Screens.laidOut(list);
    }

    /** The page loads its list on opening and again on resuming: a reply after the long-press would replace the rows it deletes. */
    public static void bothLoadsAnswered(String tag) throws InterruptedException {
        // Completed loads are counted from the log: two lines under the page's tag ending in "List
        // onSucceed()" mean both the open and the resume loads came back.
        pumpUntil(() -> ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.endsWith("List onSucceed()")).count() >= 2, 15_000);
        Thread.sleep(100);   // the reply is handed to the main thread just after it is logged
        // Idling the main looper runs the reply that was just posted, so the rows reflect the last
        // load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void visitorOpensAShareCodeGetsItsFileFindsItReceivedAndDeletesTheRecord() throws Exception {
        // share(0) makes a code with no expiry.
        String code = share(0);
        // Logging in as a different user puts the rest of the test on the visitor side.
        CloudUser.login("13700000062");
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());   // as the splash screen does
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareCodeDetailsActivity.class).putExtra("shareCode", code);
        Robolectric.buildActivity(ShareCodeDetailsActivity.class, open).setup();
        // getShareDir() is checked for null first because the folder may not be set yet when
        // polling starts.
        pumpUntil(() -> JCShareCodeManager.getInstance().getShareDir() != null
                && new File(JCShareCodeManager.getInstance().getShareDir(), "v.txt").isFile(), 20_000);
        assertEquals("for the visitor", new String(Files.readAllBytes(
                new File(JCShareCodeManager.getInstance().getShareDir(), "v.txt").toPath()), StandardCharsets.UTF_8));

        RecyclerView received = shareList("Received");
        // One record, for the one code this visitor opened.
        assertEquals(1, received.getAdapter().getItemCount());
        received.getChildAt(0).performLongClick();
        Screens.tapInDialog("确定");
        // After the confirm dialog, position 0 switching to type 1 shows the record is gone.
        pumpUntil(() -> received.getAdapter().getItemViewType(0) == 1, 15_000);
    }

    @Test
    public void creatorListsSharesAndMakesOnePermanent() throws Exception {
        // Expiry one day ahead (86,400,000 ms = 24 h), so the code starts out limited and the edit
        // has something to change.
        String code = share(System.currentTimeMillis() + 86_400_000L);
        RecyclerView mine = shareList(ShareListActivity.TABCREATED);
        boolean listed = false;
        for (int i = 0; i < mine.getChildCount(); i++) {
            TextView title = mine.getChildAt(i).findViewById(R.id.atv_title);
            // startsWith matches the code even when the title has more text after it.
            listed |= title != null && title.getText().toString().startsWith(code);
        }
        assertTrue(listed);

        // The edit page takes its entity from an extra, so the test builds one with this box's
        // code and the new share code.
        ShareCodeDetailsEntity entity = new ShareCodeDetailsEntity();
        entity.setBoxCode(BoxTestSupport.BOX_CODE);
        entity.setShareCode(code);
        entity.setExpireAt(System.currentTimeMillis() + 86_400_000L);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ShareCodeEditActivity.class).putExtra("ShareCodeDetailsEntity", entity);
        ShareCodeEditActivity page = Robolectric.buildActivity(ShareCodeEditActivity.class, edit).setup().get();
        // Tapping the validity switch is what makes the saved entity come back with expireAt 0.
        Screens.tap(page.findViewById(R.id.sb_validity));
        Screens.tap(page.findViewById(R.id.rl_save));
        // Waiting on isFinishing covers the asynchronous save before the result code and intent
        // are read.
        pumpUntil(page::isFinishing, 15_000);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        ShareCodeDetailsEntity saved = (ShareCodeDetailsEntity) shadowOf(page).getResultIntent().getSerializableExtra("ShareCodeDetailsEntity");
        assertEquals(0L, saved.getExpireAt());
    }
}
