/*
 * Connects to the box, attaches a temporary directory to it as a USB disk, and walks the file
 * tab's right tab into the disk and its Films folder with the home-screen helpers. It then grants
 * storage permission, selects holiday.mp4, picks download from the action popup, and waits for the
 * whole file in the app's download folder for its category. Last it checks the path-error toast
 * was not the latest message.
 */
package com.calvatix.sharebox.pages;

import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.sharebox.pages.HomeActivityTest.awaitRow;
import static com.calvatix.sharebox.pages.HomeActivityTest.open;
import static com.calvatix.sharebox.pages.HomeActivityTest.row;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.permission.PermissionNames;
import com.calvatix.sharebox.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.box.BoxStandIn;

/** A USB disk plugged into the box, browsed in the file tab and a file downloaded from it (a class of its own: JCDirectoryUtil keeps the first test's download folder). */
@RunWith(RobolectricTestRunner.class)
public class UsbDiskTest {

    @Test
    public void usbTabListsTheBoxsDiskBrowsesItAndDownloads() throws Exception {
        BoxStandIn box = connected();
        // A fresh temp directory each run, holding Films/holiday.mp4 with three bytes.
        File disk = Files.createTempDirectory("usb-disk").toFile();
        new File(disk, "Films").mkdir();
        Files.write(new File(disk, "Films/holiday.mp4").toPath(), new byte[]{1, 2, 3});
        box.getState().plugUsbDisk(disk);   // a USB disk plugged into the box
        HomeActivity home = open(HomeActivity.PAGE_FOLDER);
        Screens.tap(home.findViewById(R.id.rb_tab_right));
        awaitRow(home, "U盘");
        Screens.tap(row(home, "U盘"));
        awaitRow(home, "Films");
        Screens.tap(row(home, "Films"));
        awaitRow(home, "holiday.mp4");

        // Storage permission is granted only after browsing, just before the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        // The target is found as the app finds it: the download folder for the category FileUtil
        // gives this name.
        File target = new File(JCDirectoryUtil.getDownloadDir(FileUtil.getFileCategory("holiday.mp4")), "holiday.mp4");
        // Tapping the check area selects the row; the action popup is then awaited.
        Screens.tap(row(home, "holiday.mp4").findViewById(R.id.v_check_click_area));
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5_000);
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_download));
        // Length 3 matches the three bytes written to the disk, so a partial file does not pass.
        pumpUntil(() -> target.isFile() && target.length() == 3, 20_000);
        // The path-error text must not be the latest toast.
        assertNotEquals(home.getString(R.string.box_fragment_error_path), AccountTestSupport.lastToast());
    }
}
