/*
 * Checks BoxUploadSelectActivity with a connected box. The first test makes a box folder and a
 * small local file, answers the folder picker with that folder and marks the file selected through
 * the page's implement. It then confirms and waits until the copy on the box has the same length.
 * The second test opens the page with showType 2, recreates it as a rotation would and confirms
 * with nothing picked, expecting the safebox_tip_doc toast.
 */
package com.calvatix.sharebox.pages.box.file;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.pages.user.AccountTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** A phone photo picked on the upload page goes to the box folder chosen in the folder picker. */
@RunWith(RobolectricTestRunner.class)
public class BoxUploadSelectActivityTest {

    @Test
    public void uploadsPickedPhotoToChosenFolder() throws Exception {
        connected();
        boxFile("/file/Trip").mkdirs();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        BoxUploadSelectActivity page = Robolectric.buildActivity(BoxUploadSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoxUploadSelectActivity.class).putExtra("showType", 11))
                .setup().get();
        Screens.tap(page.findViewById(R.id.ll_path_select));
        // The tap starts the folder picker for a result; the test takes that intent and answers it
        // itself, handing the chosen folder back under "newParent".
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("newParent", "/file/Trip"));

        FileCommonBean bean = new FileCommonBean();
        bean.setName(photo.getName());
        bean.setLocalPath(photo.getAbsolutePath());
        bean.setSelect(true);
        // The selection goes straight to the implement and skips the phone list; the bean carries
        // only the name, the local path and the selected flag.
        page.getImplement().onCheckChanged(bean);
        Screens.tap(page.findViewById(R.id.tv_confirm));

        File onBox = boxFile("/file/Trip/beach.jpg");
        // A matching length is taken as the end of the upload; if it does not match within 20
        // seconds, pumpUntil ends the wait.
        pumpUntil(() -> onBox.isFile() && onBox.length() == photo.length(), 20_000);
    }

    @Test
    public void confirmWithNothingPickedAfterRotationOnDocumentsPageShowsTheHint() throws Exception {
        ActivityController<BoxUploadSelectActivity> controller = Robolectric.buildActivity(BoxUploadSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoxUploadSelectActivity.class).putExtra("showType", 2))
                .setup();
        // recreate() destroys the activity and builds a new instance, so the tap below runs on the
        // rebuilt page and not on the original one.
        controller.recreate();   // the phone is turned
        BoxUploadSelectActivity page = controller.get();

        Screens.tap(page.findViewById(R.id.tv_confirm));
        assertEquals(page.getString(R.string.safebox_tip_doc), AccountTestSupport.lastToast());
    }
}
