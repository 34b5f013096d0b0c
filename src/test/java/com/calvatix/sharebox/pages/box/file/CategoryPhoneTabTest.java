package com.calvatix.sharebox.pages.box.file;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.permission.PermissionNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** P4.16 and P5.2: the phone tab of the music page lists the phone's music; a chosen song uploads to the chosen box folder. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPhoneTabTest {
    private static File song;

    /** The phone's MediaStore: one song in the Music folder, nothing else. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns._ID} : projection);
            if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                return cursor;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.MediaColumns._ID: row[c] = 7; break;
                    case MediaStore.MediaColumns.DATA: row[c] = song.getAbsolutePath(); break;
                    case MediaStore.MediaColumns.SIZE: row[c] = song.length(); break;
                    case MediaStore.MediaColumns.DATE_MODIFIED: row[c] = song.lastModified() / 1000; break;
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

    /** The shown row of the phone list whose name is the given one, or null. */
    private static View row(RecyclerView list, String name) {
        // rows are tall and the default screen short: lay the whole list out at once
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void phoneTabListsMusicAndUploadsAChosenSongToTheChosenFolder() throws Exception {
        connected();
        boxFile("/file/Songs").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        song = new File(music, "river.mp3");
        Files.write(song.toPath(), "mp3 bytes".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // The app builds its index of phone files on a thread of its own from start-up on (home runs
        // MyApplication.loadFileData); a load asked before that thread is ready does nothing, so ask until one ends.
        AtomicBoolean indexed = new AtomicBoolean();
        pumpUntil(() -> {
            JCLocalFileManager.getInstance().startFileLoad("audio", null, map -> indexed.set(true));
            return indexed.get();
        }, 10_000);

        // as home's music tile opens it (PageRouter.openFileWithoutThumbByType); the phone tab shows first
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxFileWithoutThumbByTypeActivity.class)
                .putExtra("type", "audio");
        BoxFileWithoutThumbByTypeActivity page = Robolectric.buildActivity(BoxFileWithoutThumbByTypeActivity.class, intent)
                .setup().get();
        RecyclerView phone = page.findViewById(R.id.rv_local);
        pumpUntil(() -> row(phone, "river.mp3") != null, 15_000);

        row(phone, "river.mp3").findViewById(R.id.v_check_click_area).performClick();
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5_000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(BoxDirSelectActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("newParent", "/file/Songs"));

        File onBox = boxFile("/file/Songs/river.mp3");
        pumpUntil(() -> onBox.isFile() && onBox.length() == song.length(), 20_000);
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(onBox.toPath()));
    }
}
