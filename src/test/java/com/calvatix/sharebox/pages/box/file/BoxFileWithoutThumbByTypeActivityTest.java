/*
 * Checks the box tab of BoxFileWithoutThumbByTypeActivity against a connected box whose files are
 * placed with putFile. openBoxTab opens the page for the "doc" type and switches to the box tab,
 * and row finds a listed item by name in rv_remote. The first test checks that the document filter
 * keeps the two documents and leaves out the photo. The second test selects a row, picks download
 * from the popup and waits for the file in the phone's download directory for its category. Every
 * wait goes through pumpUntil with a limit in milliseconds.
 */
package com.calvatix.sharebox.pages.box.file;

import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionNames;
import com.calvatix.sharebox.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The box tab of the documents page lists the box's documents; a selected one downloads to the phone. */
@RunWith(RobolectricTestRunner.class)
public class BoxFileWithoutThumbByTypeActivityTest {

    /**
     * Builds the page through its whole lifecycle with setup(), so its views exist before the tab
     * is tapped; the "type" extra "doc" picks the document category.
     */
    private BoxFileWithoutThumbByTypeActivity openBoxTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxFileWithoutThumbByTypeActivity.class)
                .putExtra("type", "doc");
        BoxFileWithoutThumbByTypeActivity page = Robolectric.buildActivity(BoxFileWithoutThumbByTypeActivity.class, intent)
                .setup().get();
        Screens.tap(page.findViewById(R.id.rb_tab_right));
        return page;
    }

    /** The shown row of the box list whose name is the given one, or null. */
    private static View row(BoxFileWithoutThumbByTypeActivity page, String name) {
        return Screens.row(page.findViewById(R.id.rv_remote), name);
    }

    @Test
    public void boxTabListsTheBoxDocuments() throws Exception {
        connected();
        // Three files share one folder, two documents and a photo, so the test can see whether the
        // type filter keeps the non-document out.
        putFile("/file/docs/plan.pdf", "plan");
        putFile("/file/docs/notes.txt", "notes");
        putFile("/file/docs/photo.jpg", "not a document");

        BoxFileWithoutThumbByTypeActivity page = openBoxTab();
        Screens.tap(page.findViewById(R.id.rb_all));   // the box tab starts on the PDF filter
        // The photo is checked only after both documents are listed, because on a list that has
        // not loaded yet the absence check would pass anyway.
        pumpUntil(() -> row(page, "plan.pdf") != null && row(page, "notes.txt") != null, 15_000);
        assertNull(row(page, "photo.jpg"));
    }

    @Test
    public void downloadsASelectedDocument() throws Exception {
        connected();
        putFile("/file/dl/manual.pdf", "read me");
        // Storage permission is granted before the page opens, so the download is not stopped by
        // the app's permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        // The expected path comes from the same call the app uses for its download folder: the
        // file's category, taken from its name, picks the directory.
        File target = new File(JCDirectoryUtil.getDownloadDir(FileUtil.getFileCategory("manual.pdf")), "manual.pdf");
        // Deleting any copy from an earlier run keeps an old file from ending the wait below too
        // early.
        target.delete();
        Robolectric.buildActivity(HomeActivity.class).setup();   // the page is opened from home, which saves finished downloads

        BoxFileWithoutThumbByTypeActivity page = openBoxTab();
        pumpUntil(() -> row(page, "manual.pdf") != null, 15_000);
        Screens.tap(row(page, "manual.pdf").findViewById(R.id.v_check_click_area));
        // Tapping the row's check area opens a popup of actions; the test waits for that popup
        // before it taps the download entry.
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5_000);
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_download));

        // The file may appear before it is complete, so the byte comparison after the wait
        // confirms that the box contents arrived unchanged.
        pumpUntil(() -> target.isFile(), 20_000);
        assertEquals("read me", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }
}
