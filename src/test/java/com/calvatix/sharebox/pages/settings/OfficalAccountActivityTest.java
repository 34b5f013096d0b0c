/*
 * Checks the official account page as a signed-in user reaches it from the mine tab. Its button
 * saves the QR image as one non-empty .jpg in the image and video download folder and shows the
 * success toast. The PageRouter opener then puts the account id on the clipboard. The page is
 * reached by clicking the tab's entry and taking the next started activity, so the home screen
 * must be fully set up first.
 */
package com.calvatix.sharebox.pages.settings;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.lastToast;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.pages.user.AccountTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Follow the official account — open it from the "mine" tab, save its QR image, copy its id. */
@RunWith(RobolectricTestRunner.class)
public class OfficalAccountActivityTest {

    @Test
    public void savesQrImageAndCopiesId() throws Exception {
        AccountTestSupport.signIn("13900000931", null);
        // The fragmentTag extra opens the home screen on the mine tab, where the official account
        // entry is.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("fragmentTag", "mine")).setup().get();
        click(home, R.id.ll_official_accounts);
        OfficalAccountActivity account = next(home, OfficalAccountActivity.class);
        // Storage permissions are granted before the save tap, which writes into the download
        // folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(account, R.id.atv_button);
        assertEquals("保存成功", lastToast());
        File[] saved = new File(JCDirectoryUtil.getImageVideoDownloadRootDir()).listFiles((d, n) -> n.endsWith(".jpg"));
        // Exactly one .jpg is expected, so the folder must hold no other .jpg left by earlier work
        // in this JVM.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        PageRouter.openWeChat(account);  // the id-copy opener (nothing in the app calls it yet)
        ClipboardManager clipboard = account.getSystemService(ClipboardManager.class);
        // The id is read as the text of the clip's first item.
        assertEquals("example_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
