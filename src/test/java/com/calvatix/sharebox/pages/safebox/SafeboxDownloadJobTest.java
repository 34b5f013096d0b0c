/*
 * Robolectric test of fetching an item that is only on the box: the list opens on mobile data
 * without downloading it, and after switching to Wi-Fi the sync action must create the local file.
 */
package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.act;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.local;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.network;
import static org.junit.Assert.assertFalse;

import android.net.ConnectivityManager;

import com.calvatix.sharebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An item only on the box is fetched to the phone with the sync action. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxDownloadJobTest {

    @Test
    public void downloadsABoxOnlyItemWithTheSyncAction() throws Exception {
        SafeboxTestSupport.ready();
        putFile("/.safebox/diploma.pdf", "degree");
        network(ConnectivityManager.TYPE_MOBILE); // transfers over mobile data are off: the list opens without fetching
        SafeboxListActivity page = Robolectric.setupActivity(SafeboxListActivity.class);
        pumpUntil(() -> page.dataList.stream().anyMatch(b -> "diploma.pdf".equals(b.getName())), 15_000);
        // This confirms the item really is box-only before the sync, so the final check proves
        // that the sync fetched it.
        assertFalse(local("diploma.pdf").exists());
        // The network is switched before the action, so the transfer started by sync is allowed to
        // run.
        network(ConnectivityManager.TYPE_WIFI);
        act(page, "diploma.pdf", R.id.ll_sync);
        // isFile is used rather than exists, so a directory with that name would not satisfy the
        // wait.
        pumpUntil(() -> local("diploma.pdf").isFile(), 20_000);
    }
}
