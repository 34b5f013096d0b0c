/*
 * Robolectric tests of the safebox action bar over the item list, with the network set to mobile
 * data. The first test scrolls a six-item list, runs the sync action on the top visible row and
 * checks that the list did not jump. The second test opens the bar by ticking a row's checkbox. It
 * then posts a download-finished task event through JCEventManager and waits for the bar to switch
 * its buttons for an item now on the phone.
 */
package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.act;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.network;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The action bar over a list of several items; no transfer runs (mobile data), so the items stay as they are. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxActionBarTest {

    private static String firstShown(RecyclerView list) {
        // getChildAt(0) is the topmost attached row, so after a scroll this is the first name
        // visible on screen, not the first item of the data.
        return ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void syncKeepsTheListWhereItWas() throws Exception {
        SafeboxTestSupport.ready();
        // Six items give the list enough height to scroll 400 px.
        for (int i = 0; i < 6; i++) {
            putFile("/.safebox/receipt" + i + ".pdf", "paid");
        }
        network(ConnectivityManager.TYPE_MOBILE);
        SafeboxListActivity page = Robolectric.setupActivity(SafeboxListActivity.class);
        // At least six is required rather than exactly six, so other items already in the safebox
        // do not stop the wait.
        pumpUntil(() -> page.dataList.size() >= 6, 15_000);
        // Idling lets the RecyclerView lay out the new data before scrolling. Without it, the list
        // has no children to scroll or read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.findViewById(R.id.rv_certificate);
        list.scrollBy(0, 400);
        String shown = firstShown(list);
        act(page, shown, R.id.ll_sync);
        shadowOf(Looper.getMainLooper()).idle();
        // If sync rebuilt the list and reset its scroll, a different name would be on top and this
        // would fail.
        assertEquals(shown, firstShown(list));
    }

    @Test
    public void aDownloadFinishedWhileTheBarIsUpUpdatesItsButtons() throws Exception {
        SafeboxTestSupport.ready();
        putFile("/.safebox/permit.pdf", "work");
        network(ConnectivityManager.TYPE_MOBILE);
        SafeboxListActivity page = Robolectric.setupActivity(SafeboxListActivity.class);
        pumpUntil(() -> row(page, "permit.pdf") != null, 15_000);
        Screens.tap(row(page, "permit.pdf").findViewById(R.id.checkbox));
        // The action bar is a popup window, so its buttons are read from the latest popup's
        // content view and not from the page.
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the task manager reports the item fetched to the phone, as at the end of a download
        TaskInfoTable task = new TaskInfoTable();
        task.setTaskType(TaskStates.TASK_TYPE_DOWNLOAD);
        task.setRemotePath("/.safebox/");
        task.setName("permit.pdf");
        // The local path is the safebox directory with a trailing slash, and the file name is kept
        // separately in setName.
        task.setLocalPath(JCDirectoryUtil.getSafeboxLocalDir() + "/");
        JCEvent<TaskInfoTable> finished = new JCEvent<>(TaskInfoTable.class, JCEventType.TASK_FINISH);
        finished.setData(task);
        JCEventManager.post(finished);
        // Share enabled and sync disabled is the state expected for an item that is now on the
        // phone. The wait gives up after 5 s.
        pumpUntil(() -> bar.findViewById(R.id.ll_share).isEnabled() && !bar.findViewById(R.id.ll_sync).isEnabled(), 5_000);
    }
}
