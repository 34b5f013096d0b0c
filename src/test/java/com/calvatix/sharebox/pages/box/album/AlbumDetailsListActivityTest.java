/*
 * Tests the album detail page for a box folder and what it does when no type is given. The first
 * test puts two images in /file/Summer and one in /file/Winter on the connected box. It opens the
 * page with type image, the album bean and isLocal false, then waits until exactly two items are
 * photos. The second test builds the page with no extras, destroys it and expects it to be
 * finishing.
 */
package com.calvatix.sharebox.pages.box.album;

import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A box album (one folder's photos) opens and shows the photos of that folder only. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsListActivityTest {

    /**
     * Counts adapter items whose view type is TYPE_ITEM, leaving out items of any other type; it
     * reads the adapter and not the laid-out children, so no layout is needed.
     */
    private static int photoRows(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == AlbumAdapterBean.TYPE_ITEM) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void boxAlbumShowsItsPhotos() throws Exception {
        connected();
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        putFile("/file/Summer/a.jpg", "a");
        putFile("/file/Summer/b.png", "b");
        putFile("/file/Winter/c.jpg", "c");
        // Both constructor arguments are "Summer"; path is set separately to the box folder the
        // page reads.
        CustomScanDirEntity.CustomScanDirBean album = new CustomScanDirEntity.CustomScanDirBean("Summer", "Summer");
        album.path = "/file/Summer";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsListActivity.class)
                .putExtra("type", "image").putExtra("CustomScanDirBean", album).putExtra("isLocal", false);
        AlbumDetailsListActivity page = Robolectric.buildActivity(AlbumDetailsListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Two photos are expected, a.jpg and b.png from Summer; c.jpg from Winter must not be
        // counted.
        pumpUntil(() -> photoRows(list) == 2, 15_000);
    }

    @Test
    public void openedWithoutATypeClosesAndIsDestroyedCleanly() {
        // Setup and destroy run back to back; the test passes only if both finish without throwing
        // and the page has marked itself finishing.
        AlbumDetailsListActivity page = Robolectric.buildActivity(AlbumDetailsListActivity.class).setup().destroy().get();
        assertTrue(page.isFinishing());
    }
}
