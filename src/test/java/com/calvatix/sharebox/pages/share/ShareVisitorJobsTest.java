/*
 * Covers the shared space and received files in four tests. One copies a favourite into /share
 * through the favourites page and the folder picker. One uploads a received file from the share
 * folder to the box. One checks that the search box filters the received list. One checks that
 * deleting a non-empty folder keeps it listed. Rows are found by their visible name through
 * Screens.row, and every wait polls with pumpUntil because the pages load asynchronously.
 */
package com.calvatix.sharebox.pages.share;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static com.calvatix.sharebox.pages.common.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.box.BoxUserFavoriteListActivity;
import com.calvatix.sharebox.pages.box.file.BoxDirSelectActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.AccountTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Files into the shared space, received files back to a box (a share code's files to the phone: ShareCodeJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class ShareVisitorJobsTest {

    /**
     * Runs ahead of each test, so every test starts with the loader bound to the current
     * application.
     */
    @Before
    public void imageLoader() {
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());   // as the splash screen does
    }

    private static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null both when no popup was shown and when the latest one is dismissed, so
        // polling on popup() != null waits for a visible popup.
        return p != null && p.isShowing() ? p : null;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void favouriteIsCopiedIntoTheSharedSpace() throws Exception {
        connected();
        putFile("/file/pics/p.txt", "to share");
        // The favourite is added on the box before the page is built, so the page's first load
        // includes it.
        call(o -> AliceManager.fav(Collections.singletonList("/file/pics/p.txt"), o)).data();
        BoxUserFavoriteListActivity page = Robolectric.buildActivity(BoxUserFavoriteListActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_catalog);
        pumpUntil(() -> row(list, "p.txt") != null, 10_000);
        // Ticking the row's check area selects it, which brings up the action popup that the next
        // step waits for.
        Screens.tap(row(list, "p.txt").findViewById(R.id.v_check_click_area));
        pumpUntil(() -> popup() != null, 5_000);
        Screens.tap(popup().getContentView().findViewById(R.id.ll_more));
        String copyTo = page.getString(R.string.copy_to);
        // The more tap brings up a menu; waiting for the copy-to text tells it apart from the
        // earlier popup.
        pumpUntil(() -> popup() != null && Screens.withText(popup().getContentView(), copyTo) != null, 5_000);
        View action = Screens.withText(popup().getContentView(), copyTo);
        // The matched text view may have no click listener of its own, so the loop climbs to the
        // nearest parent that has one and taps that.
        while (!action.hasOnClickListeners()) {
            action = (View) action.getParent();
        }
        Screens.tap(action);

        // the folder picker answers with the shared space as the target
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BoxDirSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Sending RESULT_OK with newParent /share back to the page plays the picker's part, so the
        // copy goes to that folder.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("newParent", "/share"));
        File shared = BoxTestSupport.boxFile("/share/p.txt");
        // The copy runs asynchronously, so the file is polled for before its content is read.
        pumpUntil(shared::isFile, 10_000);
        assertEquals("to share", read(shared));
    }

    @Test
    public void receivedFileIsUploadedToTheBox() throws Exception {
        connected();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Received files sit in a folder per sender under the share directory, and the list page
        // shows that folder's name.
        File received = new File(JCDirectoryUtil.getShareDir(), "from-carol");
        received.mkdirs();
        Files.write(new File(received, "r.txt").toPath(), "received".getBytes(StandardCharsets.UTF_8));

        ShareToMeActivity shares = Robolectric.setupActivity(ShareToMeActivity.class);
        RecyclerView folders = shares.findViewById(R.id.rv_catalog);
        pumpUntil(() -> row(folders, "from-carol") != null, 10_000);
        Screens.tap(row(folders, "from-carol"));
        ShareToMeDetailsActivity details = AccountTestSupport.next(shares, ShareToMeDetailsActivity.class);
        RecyclerView files = details.findViewById(R.id.rv_local);
        pumpUntil(() -> row(files, "r.txt") != null, 10_000);
        Screens.tap(row(files, "r.txt").findViewById(R.id.v_check_click_area));
        AccountTestSupport.click(details, R.id.tv_upload);

        File onBox = BoxTestSupport.boxFile("/file/r.txt");
        // Length 8 is the byte count of "received", so the poll waits for the upload to finish
        // writing and not just for the file to appear.
        pumpUntil(() -> onBox.isFile() && onBox.length() == 8, 20_000);
        assertEquals("received", read(onBox));
    }

    @Test
    public void searchFiltersTheReceivedFiles() throws Exception {
        File received = new File(JCDirectoryUtil.getShareDir(), "from-dave");
        received.mkdirs();
        Files.write(new File(received, "apple.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(received, "berry.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        // The details page is opened directly on a folder through its dir extra, skipping the
        // folder list.
        ShareToMeDetailsActivity details = Robolectric.buildActivity(ShareToMeDetailsActivity.class,
                new Intent().putExtra("dir", received.getAbsolutePath())).setup().get();
        RecyclerView files = details.findViewById(R.id.rv_local);
        pumpUntil(() -> row(files, "apple.txt") != null && row(files, "berry.txt") != null, 10_000);
        // every search after the first (empty) one filters with the text typed
        AccountTestSupport.type(details, R.id.et_search, "berr");
        pumpUntil(() -> row(files, "apple.txt") == null && row(files, "berry.txt") != null, 10_000);
    }

    @Test
    public void aFolderThatIsNotDeletedStaysListed() throws Exception {
        File received = new File(JCDirectoryUtil.getShareDir(), "from-erin");
        File album = new File(received, "album");
        album.mkdirs();
        Files.write(new File(album, "p.txt").toPath(), "p".getBytes(StandardCharsets.UTF_8));
        // Opened the same way, on a folder that holds one subfolder with a file in it.
        ShareToMeDetailsActivity details = Robolectric.buildActivity(ShareToMeDetailsActivity.class,
                new Intent().putExtra("dir", received.getAbsolutePath())).setup().get();
        RecyclerView files = details.findViewById(R.id.rv_local);
        pumpUntil(() -> row(files, "album") != null, 10_000);
        Screens.tap(row(files, "album").findViewById(R.id.v_check_click_area));
        AccountTestSupport.click(details, R.id.tv_delete_local);
        Screens.tapInDialog("确定");
        // Idling the main looper lets the delete and the list refresh run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // a folder with a file in it is not removed from disk, so it must not vanish from the list
        assertTrue(album.isDirectory());
        assertNotNull(row(files, "album"));
    }
}
