/*
 * Checks the share-record screen end to end. A visit code for /file/docs/plan.txt is created on
 * the connected box through AliceManager, then the page is opened and the test waits for that
 * record's row. Tapping the row must put a link ending in the returned code on the clipboard.
 * Ticking the row's checkbox opens an action popup, and its delete is confirmed in a dialog. The
 * test then waits for the box to get a visitcode/remove request and for the row to go, and lists
 * the codes again to find none.
 */
package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.box.BoxStandIn;

/** The box's share records — tap one to copy its link, check it and delete it. */
@RunWith(RobolectricTestRunner.class)
public class BoxUserShareListActivityTest {

    /**
     * Lays the list out first so its children exist, then returns the child whose name view reads
     * exactly the given name, or null if none does.
     */
    private static View row(RecyclerView list, String name) {
        Screens.laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.name);
            // Children without a name view are skipped by the null check.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void copiesARecordsLinkThenDeletesTheRecord() throws Exception {
        BoxStandIn box = connected();
        JSONObject option = new JSONObject().put("path", "/file/docs/plan.txt").put("type", 1).put("isDir", 0);
        // The visitCode from the create reply is kept so the copied link can be matched against
        // it.
        String token = call(o -> AliceManager.createVisitCode(1, 1, option, o)).data().getString("visitCode");
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        BoxUserShareListActivity page = Robolectric.buildActivity(BoxUserShareListActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_catalog);
        pumpUntil(() -> row(list, "plan.txt") != null, 10_000);

        Screens.tap(row(list, "plan.txt"));
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the end of the link is checked, so whatever comes before the code does not matter.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith(token));

        Screens.tap(row(list, "plan.txt").findViewById(R.id.checkbox));
        // The latest PopupWindow is the action bar that ticking the checkbox opened.
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actions.isShowing());
        Screens.tap(actions.getContentView().findViewById(R.id.fl_del));
        // The delete is confirmed with the dialog button whose label is the
        // activity_downloaded_delete_button string.
        Screens.tapInDialog(page.getString(R.string.activity_downloaded_delete_button));
        // The box's request log is searched by URI suffix, and the wait also needs the row to have
        // left the list.
        pumpUntil(() -> box.getReceivedUris().stream().anyMatch(u -> u.endsWith("visitcode/remove")) && row(list, "plan.txt") == null, 10_000);
        // A fresh listing of type 1 comes back empty, which shows the record was removed on the
        // box and not only hidden on the page.
        assertEquals(0, call(o -> AliceManager.listVisitCode(1, o)).data().getJSONArray("list").length());
    }
}
