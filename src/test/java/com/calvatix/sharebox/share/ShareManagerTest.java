/*
 * Robolectric tests of ShareManager on the About page. Sharing a link shows a share board
 * asynchronously; nothing is started until an item is picked, and picking the last item, the
 * system share, starts a chooser. Sharing a local file with no matching app still opens a chooser
 * around an ACTION_SEND with the file as stream. Sharing text with a file to a platform whose
 * package is installed sends an intent aimed straight at that package.
 */
package com.calvatix.sharebox.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.settings.AboutUsActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Sharing the app shows the share board; nothing is sent until the user picks, then the system share carries the link. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    @Test
    public void systemShareCarriesAppLink() throws Exception {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        new ShareManager(activity).shareUrlWithIcon("App", "desc", "https://example.org/app", "", "");

        // The board appears after asynchronous work, so the loop idles the main looper in 20 ms
        // steps and sleeps briefly, for at most 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(board);
        // Showing the board alone must not start any activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        int last = board.getListView().getAdapter().getCount() - 1; // the system-share button comes last
        assertEquals(activity.getString(R.string.share_system), board.getListView().getAdapter().getItem(last));
        // Picking the last item is what starts the system share.
        shadowOf(board).clickOnItem(last);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Apphttps://example.org/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void localFileWithNoShareAppStillOpensChooser() throws Exception {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "note.txt");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        // No app is registered for sharing here, so this checks the path that still falls back to
        // a chooser.
        new ShareManager(activity).shareLocalFile(file.getPath(), "file");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textWithFileGoesToThePlatformWithTheFile() throws Exception {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Registers an activity for the platform's package that accepts ACTION_SEND of images, so
        // the share can resolve to that package.
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // The activity is added before its filter, since the filter is attached to an existing
        // component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weixin);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weixin, filter);
        File file = new File(activity.getCacheDir(), "icon.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        new ShareManager(activity).shareTextWithFile("note", file, SHARE_MEDIA.WEIXIN);

        // The intent is started directly, with no chooser around it, and names the platform's
        // package.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", send.getPackage());
        // The stream is a plain file Uri made from the file path.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
