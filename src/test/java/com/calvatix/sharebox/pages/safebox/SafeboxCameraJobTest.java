/*
 * Robolectric test of taking a safebox photo with the camera: the page starts an image-capture
 * intent, the test writes bytes to the output URI as a camera app would, and then returns
 * RESULT_OK with no data. It checks that the safebox table and the visible list both hold the file
 * named by the page's cameraFilePath.
 */
package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;

/** A document photographed with the camera lands in the safebox and its list. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxCameraJobTest {

    @Test
    public void photographsADocumentIntoTheSafebox() throws Exception {
        connected();
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The external storage state is set to mounted before the page opens, so the page sees
        // storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera permission is granted in advance, so tapping the camera source starts the capture
        // at once rather than asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SafeboxListActivity page = Robolectric.setupActivity(SafeboxListActivity.class);
        Screens.tap(page.findViewById(R.id.aiv_add));
        Screens.tap(page.findViewById(R.id.view_camera));
        // getNextStartedActivityForResult returns the intent the page launched, including the
        // EXTRA_OUTPUT URI it chose.
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where it was asked to and hands back no data
        try (OutputStream out = page.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // Only a few bytes are written, enough for the file to exist with content at the URI
            // the page supplied.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // The result carries null data, so the page has to find the photo through its own
        // cameraFilePath, not through the returned intent.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);

        String name = new File(page.cameraFilePath).getName();
        // This is checked without pumping, so the table entry must be written while the result is
        // handled.
        assertTrue(SafeBoxTableManager.getInstance().queryFileBeans().stream().anyMatch(b -> name.equals(b.getName())));
        RecyclerView list = page.findViewById(R.id.rv_certificate);
        // Each row must have a name view to be read, and exactly one row must be shown, so a
        // duplicate entry would fail the wait.
        pumpUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.name) != null
                && name.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText()), 10_000);
    }
}
