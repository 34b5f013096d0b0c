package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.sharebox.permission.PermissionNames;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A phone with one camera photo in its MediaStore, which the app may read. */
final class PhonePhotos {
    private static File photo;

    private PhonePhotos() {
    }

    /** The phone's MediaStore: the one camera photo, nothing else. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns._ID} : projection);
            if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                return cursor;
            }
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

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Takes a camera photo, grants storage access and waits until the app's index of phone photos (built on a thread
     * of its own from start-up on) lists it as not backed up.
     */
    static File cameraPhoto(String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        photo = new File(camera, name);
        Files.write(photo.toPath(), ("jpeg bytes of " + name).getBytes(StandardCharsets.UTF_8));
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        pumpUntil(() -> {
            JCFileDataManager.getInstance().queryMergedFileSortByTime("image", true);
            return !JCFileDataManager.getInstance().queryUnBackupFileSortByTime("image").isEmpty();
        }, 10_000);
        return photo;
    }
}
