/*
 * Checks the phone tab of the music page from listing to upload. The test writes a song into the
 * public music directory and serves it through a fake media store. It polls the app's phone-file
 * index until one audio load completes. It then opens the page for "audio", selects the song in
 * rv_local and chooses upload from the popup. Last, it answers the BoxDirSelectActivity picker
 * with /file/Songs and waits until the box copy matches the local bytes.
 */
package com.calvatix.sharebox.pages.box.file;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.sharebox.pages.common.Screens.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.db.file.JCFileDataManagerTest.FakeMediaStore;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The phone tab of the music page lists the phone's music; a chosen song uploads to the chosen box folder. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPhoneTabTest {
    /**
     * Holds the song written to the phone, which the final waits and the byte comparison read.
     */
    private static File song;

    @Test
    public void phoneTabListsMusicAndUploadsAChosenSongToTheChosenFolder() throws Exception {
        connected();
        boxFile("/file/Songs").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        song = new File(music, "river.mp3");
        Files.write(song.toPath(), "mp3 bytes".getBytes(StandardCharsets.UTF_8));
        // The fake store answers queries on the audio content URI's path with this song, and the
        // provider is registered under MediaStore.AUTHORITY so that the app's media queries reach
        // it.
        FakeMediaStore.TABLES.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath(), List.of(song));
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        // The app builds its index of phone files on a thread of its own from start-up on (home runs
        // MyApplication.loadFileData); a load asked before that thread is ready does nothing, so ask until one ends.
        AtomicBoolean indexed = new AtomicBoolean();
        pumpUntil(() -> {
            // Each poll asks for a fresh load, and the flag changes only in the callback of a load
            // that finished.
            JCLocalFileManager.getInstance().startFileLoad("audio", null, map -> indexed.set(true));
            return indexed.get();
        }, 10_000);

        // as home's music tile opens it (PageRouter.openFileWithoutThumbByType); the phone tab shows first
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxFileWithoutThumbByTypeActivity.class)
                .putExtra("type", "audio");
        BoxFileWithoutThumbByTypeActivity page = Robolectric.buildActivity(BoxFileWithoutThumbByTypeActivity.class, intent)
                .setup().get();
        // rv_local is the phone list; the song row appears once the page reads the index built
        // above.
        RecyclerView phone = page.findViewById(R.id.rv_local);
        pumpUntil(() -> row(phone, "river.mp3") != null, 15_000);

        Screens.tap(row(phone, "river.mp3").findViewById(R.id.v_check_click_area));
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5_000);
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload));
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // Upload asks for a destination through BoxDirSelectActivity; the test checks the started
        // component and then returns /file/Songs, as the picker would.
        assertEquals(BoxDirSelectActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("newParent", "/file/Songs"));

        File onBox = boxFile("/file/Songs/river.mp3");
        pumpUntil(() -> onBox.isFile() && onBox.length() == song.length(), 20_000);
        // The equal length ends the wait, and comparing all bytes then shows that the content came
        // through unchanged.
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(onBox.toPath()));
    }
}
