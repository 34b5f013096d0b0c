/*
 * Drives the recycle-bin screen against a connected test box: three files are written into the box
 * and moved to the bin with rmls, then the page is opened and each row is found by its file name.
 * The helper act ticks a row, waits for the action popup, taps one of its buttons and confirms the
 * dialog. The test uses it once to restore and once to purge, then clears the rest. Each step is
 * checked twice: on disk under the box's folders, and by the row leaving the list.
 */
package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The recycle bin lists its files with their dates, restores one file, purges another, then is emptied. */
@RunWith(RobolectricTestRunner.class)
public class BoxUserRecycleActivityTest {

    /**
     * Looks up a row by its shown file name in the catalog list; it returns null while no such row
     * exists, which the waits below poll for.
     */
    private static View row(BoxUserRecycleActivity page, String name) {
        return Screens.row(page.findViewById(R.id.rv_catalog), name);
    }

    /** Ticks the row and clicks the action-bar button, then confirms. */
    private static void act(BoxUserRecycleActivity page, String name, int button) throws Exception {
        // After a reload the row may not be bound yet, so the helper waits for it before tapping.
        pumpUntil(() -> row(page, name) != null, 10_000);
        Screens.tap(row(page, name).findViewById(R.id.v_check_click_area));
        // Ticking a row opens the action bar as a PopupWindow seen through the application shadow;
        // tapping before it shows would reach no popup or an older one.
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5_000);
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
        // Every action asks for confirmation, and btn_right is the confirming button of the latest
        // dialog.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
    }

    @Test
    public void restoresPurgesAndEmpties() throws Exception {
        connected();
        // Only keep's File is kept, because the restore check needs to see it back at its first
        // path.
        File keep = putFile("/file/bin/keep.txt", "k");
        putFile("/file/bin/gone.txt", "g");
        putFile("/file/bin/later.txt", "l");
        // All three files are moved to the bin before the page opens, so its first load lists
        // them.
        call(o -> AliceManager.rmls(Arrays.asList("/file/bin/keep.txt", "/file/bin/gone.txt", "/file/bin/later.txt"), false, o)).data();
        // This is the box's trash folder on disk; the purge and clear checks count its entries.
        File trash = boxFile("/.trash");
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        BoxUserRecycleActivity page = Robolectric.buildActivity(BoxUserRecycleActivity.class).setup().get();
        pumpUntil(() -> row(page, "keep.txt") != null, 10_000);
        // The files were created and binned during this test, so the row must show today's date in
        // yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, ((TextView) row(page, "keep.txt").findViewById(R.id.time)).getText().toString());

        act(page, "keep.txt", R.id.ll_restore);
        // The restore has finished when the file is back at /file/bin/keep.txt and its row has
        // left the list.
        pumpUntil(() -> keep.isFile() && row(page, "keep.txt") == null, 10_000);

        act(page, "gone.txt", R.id.ll_del);
        // The trash held 3 entries; the restore took one and the purge another, so 1 is left
        // (later.txt).
        pumpUntil(() -> trash.list().length == 1 && row(page, "gone.txt") == null, 10_000);

        Screens.tap(page.findViewById(R.id.button_clear));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        // Clearing leaves the trash folder with 0 entries and removes the last row.
        pumpUntil(() -> trash.list().length == 0 && row(page, "later.txt") == null, 10_000);
    }
}
