/*
 * Checks that tapping a file in the home screen's folder tab downloads it from the connected box
 * and starts a chooser that wraps an ACTION_VIEW intent for a registered reader app. The tap
 * helper builds the whole path: it puts the box file, registers the reader activity with a
 * catch-all filter, starts HomeActivity on the folder fragment, taps twice and waits for the
 * started activity. It keeps the inner intent in view, so a test can inspect its flags after tap
 * returns. Each test compares the intent's data with the FileProvider uri of where the file should
 * land.
 */
package com.calvatix.sharebox.media;

import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** A box document or other file tapped in the file tab is downloaded and handed to a phone app. */
@RunWith(RobolectricTestRunner.class)
public class OpenFilesTest {
    /**
     * Set by tap and read by the tests after it returns.
     */
    private HomeActivity home;
    private Intent view;
    private View row(String name) {
        return Screens.row(home.findViewById(R.id.rv_catalog), name);
    }

    /** Taps /file/open/{name} in the file tab; returns the file the phone app was given. */
    private Uri tap(String name, String content) throws Exception {
        connected();
        putFile("/file/open/" + name, content);
        // Registers a reader activity that accepts ACTION_VIEW of any MIME type, so the chooser
        // has a target outside the app.
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(reader, filter);
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragmentTag", "folder");
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Opens the "open" folder first, then waits for the file's row to appear in its listing.
        pumpUntil(() -> row("open") != null, 10_000);
        Screens.tap(row("open"));
        pumpUntil(() -> row(name) != null, 10_000);
        Screens.tap(row(name));
        // Waits up to 15 s; peek leaves the intent queued, so getNextStartedActivity below still
        // gets it.
        pumpUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 15_000);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The started activity is a chooser; the real view intent is its EXTRA_INTENT, and its
        // package must be the reader.
        view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.reader", view.getPackage());
        return view.getData();
    }

    private static Uri shared(File f) {
        // Builds the content uri the app would hand out for f, so an equal uri proves where the
        // opened file lives.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.calvatix.sharebox.fileprovider", f);
    }

    @Test
    public void documentGoesToTheDocumentCacheUnderItsMd5() throws Exception {
        // the box's "md5" of a file is the app's file code: SHA-256 for a small file
        String md5 = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest("pdf body".getBytes(StandardCharsets.UTF_8))));
        Uri opened = tap("report.pdf", "pdf body");
        // Documents keep their extension but are named by the file code in the document cache, not
        // by their box name.
        assertEquals(shared(new File(JCDirectoryUtil.getDocumentCacheDir(), md5 + ".pdf")), opened);
    }

    @Test
    public void otherFileIsDownloadedAndOpened() throws Exception {
        Uri opened = tap("data.xyz", "bytes");
        File f = new File(JCDirectoryUtil.getFileDownloadRootDir(), "data.xyz");
        assertEquals(shared(f), opened);
        // 5 is the byte length of "bytes", which proves the box content was written to the file.
        assertEquals(5, f.length());
    }

    @Test
    public void sameNamedFileFromAnotherFolderIsNotOpenedInstead() throws Exception {
        // A file with the same name and different content is placed in the download root first;
        // the test passes only if it ends up holding the box's 5 bytes, not the old content.
        File f = new File(JCDirectoryUtil.getFileDownloadRootDir(), "same.xyz");
        Files.write(f.toPath(), "other folder's".getBytes(StandardCharsets.UTF_8));
        assertEquals(shared(f), tap("same.xyz", "bytes"));
        assertEquals(5, f.length());
    }

    @Test
    public void phoneAppMayReadTheOpenedFile() throws Exception {
        tap("notes.xyz", "text");
        // This flag gives the reader temporary read access to the content uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
