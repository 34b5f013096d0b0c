/*
 * Robolectric tests that files picked from the phone's own storage are cast to the TV. phoneHas
 * connects a TV, grants storage permission, writes a 4-byte file to external storage, lists it in
 * FakeMediaStore and waits for the app's file loaders. tapFile lays out the picker list until its
 * first row shows the file, then taps it. next builds the screen the previous one started.
 * waitStreamed waits until the TV records streaming that file. Each test drives the audio, image
 * or document picker through these helpers in that order.
 */
package com.calvatix.jcrc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.db.file.JCFileDataManagerTest.FakeMediaStore;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.jcrc.ui.localimage.JcrcLocalImageAndVideoActivity;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionNames;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.tvbox.TvBoxStandIn;

/** Phone music, photos and documents picked on the phone are cast; the TV reads them from the phone's server. */
@RunWith(RobolectricTestRunner.class)
public class JcrcLocalPickersTest {
    /**
     * Set by phoneHas and read by tapFile and waitStreamed, so phoneHas must run first in every
     * test.
     */
    private static File mediaFile;

    /** TV connected; the phone holds dir/name (4 bytes), listed under the given MediaStore uri. */
    private static TvBoxStandIn phoneHas(Uri uri, String dir, String name) throws Exception {
        TvBoxStandIn tv = JcrcTestSupport.connected();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        mediaFile = new File(folder, name);
        // Exactly 4 bytes are written; waitStreamed expects that 4 in the TV's record.
        Files.write(mediaFile.toPath(), new byte[]{1, 2, 3, 4});
        // The file is keyed by the path of the given MediaStore uri, so only the matching query
        // (audio, images or files) lists it.
        FakeMediaStore.TABLES.put(uri.getPath(), List.of(mediaFile));
        // The fake provider is registered under the MediaStore authority, so the app's content
        // queries reach it.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        // the app sets its phone-file loaders up once, on their own thread, as the home screen starts; a picker
        // opened before that lists nothing
        Field loaders = JCFileDataManager.class.getDeclaredField("localFileLoader");
        loaders.setAccessible(true);
        BoxTestSupport.pumpUntil(() -> {
            try {
                return !((Map<?, ?>) loaders.get(JCFileDataManager.getInstance())).isEmpty();
            } catch (IllegalAccessException e) {
                // An access failure fails the test at once instead of counting as still waiting.
                throw new AssertionError(e);
            }
        }, 5_000);
        return tv;
    }

    /** Waits for the picker list to show the file (a name row or a thumbnail, not the empty view) and taps it. */
    private static void tapFile(Activity picker, int listId) throws Exception {
        RecyclerView list = picker.findViewById(listId);
        View[] row = new View[1];
        BoxTestSupport.pumpUntil(() -> {
            // RecyclerView adds no children without a measure and layout pass, so every poll lays
            // it out at a fixed 1080 by 3000 before checking the first child.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 3000);
            View first = list.getChildCount() == 0 ? null : list.getChildAt(0);
            // A row counts only if it has a name or thumbnail view, so an empty view in first
            // position keeps the wait going.
            row[0] = first != null && (first.findViewById(R.id.tv_name) != null || first.findViewById(R.id.iv_image) != null) ? first : null;
            return row[0] != null;
        }, 15_000);
        TextView name = row[0].findViewById(R.id.tv_name);
        // Image rows may have only a thumbnail, so the name is checked only when the row has a
        // name view.
        if (name != null) {
            assertEquals(mediaFile.getName(), name.getText().toString());
        }
        Screens.tap(row[0]);
    }

    /** The screen the given one opened next, started as the app starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent the given activity started, checks its target class, and builds that
        // screen from the same intent so it gets the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitStreamed(TvBoxStandIn tv) throws Exception {
        // The TV records each streamed file as name, length and a fixed string; for song.mp3 the
        // wait is for song.mp3:4: followed by that string.
        BoxTestSupport.pumpUntil(() -> tv.getStreamed().contains(mediaFile.getName() + ":4:08d6c05a21512a79a1dfeb9d2a8f262f"), 15_000);
    }

    @Test
    public void pickedSongIsCastFromThePhone() throws Exception {
        TvBoxStandIn tv = phoneHas(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MUSIC, "song.mp3");
        JcrcLocalAudioActivity picker = Robolectric.buildActivity(JcrcLocalAudioActivity.class).setup().get();
        tapFile(picker, R.id.recyclerView);
        JcrcVideoAudioPreviewActivity preview = next(picker, JcrcVideoAudioPreviewActivity.class);
        Screens.tap(preview.findViewById(R.id.rl_play));
        // The song goes from picker to preview, then through the play button to the sync
        // controller. That controller is built so the cast runs, but its instance is not used.
        next(preview, JcrcVideoAudioSyncControllerActivity.class);

        waitStreamed(tv);
        assertTrue(tv.getReceivedUris().contains("jcrc://android/v2/audio/browser"));
    }

    @Test
    public void pickedPhotoIsCastFromThePhone() throws Exception {
        TvBoxStandIn tv = phoneHas(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DCIM, "shot.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JcrcLocalImageAndVideoActivity.class).putExtra("type", "image");
        JcrcLocalImageAndVideoActivity picker = Robolectric.buildActivity(JcrcLocalImageAndVideoActivity.class, intent).setup().get();
        tapFile(picker, R.id.recycler_view);
        JcrcImagePreviewActivity preview = next(picker, JcrcImagePreviewActivity.class);
        Screens.tap(preview.findViewById(R.id.rl_play));

        waitStreamed(tv);
        // Everything up to the last slash is stripped, so only the file name is compared, whatever
        // path on the phone's server the TV received.
        assertEquals("shot.jpg", new JSONObject(tv.getShowing().optString("currentFile")).optString("path").replaceAll(".*/", ""));
    }

    @Test
    public void pickedDocumentIsCastFromThePhone() throws Exception {
        TvBoxStandIn tv = phoneHas(MediaStore.Files.getContentUri("external"), Environment.DIRECTORY_DOCUMENTS, "notes.pdf");
        JcrcLocalDocumentActivity picker = Robolectric.buildActivity(JcrcLocalDocumentActivity.class).setup().get();
        tapFile(picker, R.id.recyclerView);
        // The document picker opens the controller directly, with no preview screen in between.
        next(picker, JcrcDocumentControllerActivity.class);

        waitStreamed(tv);
        assertTrue(tv.getReceivedUris().contains("jcrc://android/v2/file/browser"));
    }
}
