/*
 * Checks auto backup from the home page. A camera photo is written to DCIM/Camera and listed in a
 * media store table, and auto sync is switched on for the box. The home page is then started so it
 * indexes the photos, and once the box is connected again the photo must appear in the box's photo
 * folder with the same bytes.
 */
package com.calvatix.framwork.backup;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.MediaStore;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.db.file.JCFileDataManagerTest.FakeMediaStore;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.permission.PermissionConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** J17: with auto backup on, the phone's camera photos go to the box's photo backup folder when it connects after start. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class JCBackupManagerTest {

    @Test
    public void cameraPhotosAreBackedUpOnConnectAfterStart() throws Exception {
        connected();
        // The storage permission group is granted before the home page starts, so the photo flow
        // does not stop at a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PermissionGroup.STORAGE);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File photo = new File(camera, "IMG_0001.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        // Registers the photo under the path of the external images URI, then creates the provider
        // under the MediaStore authority so queries for that URI reach this table.
        FakeMediaStore.TABLES.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), List.of(photo));
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        UserBoxSyncConfigEntity config = new UserBoxSyncConfigEntity();
        config.setAutoSync(true);
        JCBoxManager.getInstance().updateSyncConfig(BoxTestSupport.BOX_CODE, config);

        // The app starts on its home page, which indexes the phone's photos; the photo page is not opened.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waiting until the image shows up as not yet backed up makes sure indexing has finished
        // before the reconnect, so the backup has something to send.
        pumpUntil(() -> !JCFileDataManager.getInstance().queryUnBackupFileSortByTime("image").isEmpty(), 10_000);
        connected();   // the box comes (back) up: home starts the backup

        // The box path of the photo backup folder, the same dir the backup config gives for type 1
        // in BoxAdminOpsTest.
        File onBox = boxFile("/file/相册/IMG_0001.jpg");
        // The backup runs in the background, hence the poll of up to 20 seconds before the bytes
        // are compared.
        pumpUntil(onBox::isFile, 20_000);
        assertEquals("jpeg bytes", new String(Files.readAllBytes(onBox.toPath()), StandardCharsets.UTF_8));
    }
}
