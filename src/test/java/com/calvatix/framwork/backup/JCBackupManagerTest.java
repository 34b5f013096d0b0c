package com.calvatix.framwork.backup;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.sharebox.permission.PermissionConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J17: with auto backup on, the phone's camera photos go to the box's photo backup folder. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class JCBackupManagerTest {
    private static File photo;

    /** MediaStore with one camera photo. */
    public static class Photos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.MediaColumns.DATA: row[c] = photo.getAbsolutePath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = photo.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[c] = photo.length(); break;
                    case MediaStore.MediaColumns.DATE_MODIFIED: row[c] = photo.lastModified() / 1000; break;
                    case MediaStore.MediaColumns._ID: row[c] = 1; break;
                    case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[c] = "image/jpeg"; break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotosAreBackedUpWhenEnabled() throws Exception {
        connected();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PermissionGroup.STORAGE);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        photo = new File(camera, "IMG_0001.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
        // The album page reads the merged list, which (re)loads the camera photos into the index.
        pumpUntil(() -> {
            JCFileDataManager.getInstance().queryMergedFileSortByTime("image", true);
            return !JCFileDataManager.getInstance().queryUnBackupFileSortByTime("image").isEmpty();
        }, 10_000);

        // The settings switch stores auto sync for the box; on connect the home page starts the backup.
        UserBoxSyncConfigEntity config = new UserBoxSyncConfigEntity();
        config.setAutoSync(true);
        JCBoxManager.getInstance().updateSyncConfig(BoxTestSupport.BOX_CODE, config);
        JCBackupManager.getInstance().startBackUp(JCBoxManager.getInstance().findCurrConnBoxCode());

        File onBox = boxFile("/file/相册/IMG_0001.jpg");
        pumpUntil(onBox::isFile, 20_000);
        assertEquals("jpeg bytes", new String(Files.readAllBytes(onBox.toPath()), StandardCharsets.UTF_8));
        assertTrue(BoxTestSupport.box().getReceivedUris().contains("jcnas://box/v1/user/getBackupConfig"));
    }
}
