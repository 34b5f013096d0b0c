/*
 * Checks that the local file manager lists phone media by type from MediaStore. A content provider
 * registered under MediaStore.AUTHORITY answers each content URI with rows built from real files
 * written to external storage. TABLES maps a URI path to its files, and the tests fill it before
 * registering the provider. They then call startFileLoad in a loop until the callback fires,
 * because a load does nothing until the manager has set its loaders up. The second test checks
 * that a photo indexed without storage permission has no md5 in the database, and gets one after
 * permissions are granted and loads are repeated.
 */
package com.calvatix.framwork.db.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calvatix.framwork.db.JCDbManager;

import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.permission.PermissionNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** J20: the local media index lists the phone's images, videos, audio and documents from MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class JCFileDataManagerTest {

    /** MediaStore as the device has it: one row per file, answered for the table the loader asks. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Keyed by uri.getPath(), so each MediaStore table, such as images, video, audio or files,
         * maps to the files it returns. It is static so tests can fill it before the provider
         * instance exists.
         */
        public static final Map<String, List<File>> TABLES = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // With no projection the cursor has only an _ID column; otherwise its columns follow
            // the requested projection, so the loader's column lookups find what they ask for.
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns._ID} : projection);
            List<File> files = TABLES.get(uri.getPath());
            // A table path missing from TABLES gives a list of null, and the loop then returns an
            // empty cursor.
            for (int i = 0; files != null && i < files.size(); i++) {
                File f = files.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.MediaColumns.DATA: row[c] = f.getAbsolutePath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = f.getName(); break;
                        case MediaStore.MediaColumns.SIZE: row[c] = f.length(); break;
                        // MediaStore gives DATE_MODIFIED in seconds, so the file's millisecond
                        // time is divided by 1000; for example, 5500 ms becomes 5.
                        case MediaStore.MediaColumns.DATE_MODIFIED: row[c] = f.lastModified() / 1000; break;
                        // The id is the row position plus one, so the first file gets id 1.
                        case MediaStore.MediaColumns._ID: row[c] = i + 1; break;
                        // The bucket is the parent folder's name, so a file in DCIM/Camera reports
                        // Camera.
                        case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row[c] = f.getParentFile().getName(); break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[c] = mime(f.getName()); break;
                        default: row[c] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Picks the type from the extension; any name not ending in .pdf, .mp3 or .mp4 is reported
         * as image/jpeg.
         */
        private static String mime(String name) {
            return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp3") ? "audio/mpeg"
                    : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        }

        /**
         * Only query returns data; these operations return true, null or 0 without storing
         * anything.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Creates the folder under external storage and writes the name's bytes into the file, so the
     * size equals the name length, for example 5 bytes for a.jpg.
     */
    private static File file(String dir, String name) throws Exception {
        File d = new File(Environment.getExternalStorageDirectory(), dir);
        d.mkdirs();
        File f = new File(d, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        return f;
    }

    @Test
    public void indexListsPhoneMediaOfEveryType() throws Exception {
        FakeMediaStore.TABLES.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), List.of(file("DCIM/Camera", "a.jpg")));
        FakeMediaStore.TABLES.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath(), List.of(file("Movies", "b.mp4")));
        FakeMediaStore.TABLES.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath(), List.of(file("Music", "c.mp3")));
        FakeMediaStore.TABLES.put(MediaStore.Files.getContentUri("external").getPath(), List.of(file("Documents", "d.pdf")));
        // Registering under MediaStore.AUTHORITY routes the manager's queries on MediaStore URIs
        // to FakeMediaStore.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);

        // Each load key maps to the single file name its result must contain.
        Map<String, String> expected = Map.of("image", "a.jpg", "video", "b.mp4", "audio", "c.mp3", "doc", "d.pdf");
        for (Map.Entry<String, String> e : expected.entrySet()) {
            AtomicReference<Map<String, List>> found = new AtomicReference<>();
            // The manager sets its loaders up on its own thread; until then a refresh does nothing.
            for (int i = 0; i < 50 && found.get() == null; i++) {
                // found::set keeps the map handed to the callback; the loop stops once it is set,
                // after at most 50 tries of 200 ms each.
                JCLocalFileManager.getInstance().startFileLoad(e.getKey(), null, found::set);
                Thread.sleep(200);
            }
            List<String> names = new ArrayList<>();
            // Names are taken from the list stored under FileCategory.ALL.showName, and each entry
            // is cast to FileCommonBean.
            for (Object bean : found.get().get(FileCategory.ALL.showName)) {
                names.add(((FileCommonBean) bean).getName());
            }
            assertTrue(e.getKey() + " " + names, names.contains(e.getValue()));
        }
    }

    @Test
    public void photoIndexedBeforeStorageAccessGetsItsHashOnceAccessIsGranted() throws Exception {
        File photo = file("DCIM/Camera", "b.jpg");
        FakeMediaStore.TABLES.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), List.of(photo));
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        AtomicReference<Map<String, List>> found = new AtomicReference<>();
        for (int i = 0; i < 50 && found.get() == null; i++) {
            JCLocalFileManager.getInstance().startFileLoad("image", null, found::set);
            Thread.sleep(200);
        }
        // Before any permission is granted, the photo already has a database row keyed by its
        // path, but that row has no md5.
        assertNull(JCDbManager.getInstance().queryJcFileByRid(photo.getAbsolutePath()).getMd5());

        // Grants the storage group and MANAGE_EXTERNAL_STORAGE; later loads are expected to fill
        // in the md5.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        String md5 = null;
        for (int i = 0; i < 50 && TextUtils.isEmpty(md5); i++) {
            // The callback is ignored here; progress is read from the database after each load
            // instead.
            JCLocalFileManager.getInstance().startFileLoad("image", null, map -> { });
            Thread.sleep(200);
            md5 = JCDbManager.getInstance().queryJcFileByRid(photo.getAbsolutePath()).getMd5();
        }
        assertFalse(TextUtils.isEmpty(md5));
    }
}
