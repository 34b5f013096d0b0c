/*
 * Drives the photo page on a connected box. openPhotos initialises the image loader, grants
 * storage access and opens the page for type image. photos counts the timeline's photo items, and
 * shown reads the adapter's displayItems field by reflection to find the file bean shown under a
 * name. The tests cover a photo on both phone and box appearing once, and a remote delete event
 * that also lists a file the timeline never showed. They also cover the backup switch writing a
 * sync config and the albums tab opening a box folder. Before each test, EventBus's main-thread
 * poster is reset so posted events reach the page.
 */
package com.calvatix.sharebox.pages.box.album;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.box.PhonePhotos;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionNames;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo page shows phone and box photos as one timeline, lists its albums and turns automatic backup on. */
@RunWith(RobolectricTestRunner.class)
public class BoxUserFileWithThumbActivityTest {

    /** Robolectric drops the main-looper message EventBus left in the last test, so its poster stays "active" and never posts again: re-arm it. */
    @Before
    public void rearmEventBus() throws Exception {
        // mainThreadPoster and handlerActive are private EventBus fields reached by reflection;
        // getDeclaredField throws if either is absent.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Object handler = poster.get(EventBus.getDefault());
        Field active = handler.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        // With handlerActive false, the next post queues a new main-looper message again.
        active.set(handler, false);
    }

    private static BoxUserFileWithThumbActivity openPhotos() {
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());   // as the splash screen does
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxUserFileWithThumbActivity.class)
                .putExtra("type", "image");
        // The page is built after the grants, so it starts with storage access already held.
        return Robolectric.buildActivity(BoxUserFileWithThumbActivity.class, intent).setup().get();
    }

    private static int photos(RecyclerView timeline) {
        int n = 0;
        // A missing list or adapter counts as zero, so waits can poll this from the start.
        for (int i = 0; timeline != null && timeline.getAdapter() != null && i < timeline.getAdapter().getItemCount(); i++) {
            n += timeline.getAdapter().getItemViewType(i) == BoxUserFileWithThumbFragment.AlbumAdapter.TYPE_ITEM ? 1 : 0;
        }
        return n;
    }

    @Test
    public void timelineShowsAPhotoOnPhoneAndBoxOnce() throws Exception {
        connected();
        File photo = PhonePhotos.cameraPhoto("sunset.jpg");
        // the same photo in the box's album (backup) folder, which the timeline reads
        putFile("/file/相册/sunset.jpg", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
        putFile("/file/相册/lake.jpg", "jpg bytes");

        BoxUserFileWithThumbActivity page = openPhotos();
        RecyclerView timeline = page.findViewById(R.id.recycler_view);
        // The wait fails if the shared photo is shown twice, which would make the count 3.
        pumpUntil(() -> photos(timeline) == 2, 20_000);   // sunset.jpg (on both) and lake.jpg (box only)
    }

    @Test
    public void boxDeleteListingAFileNotShownStillRemovesTheShownOne() throws Exception {
        connected();
        putFile("/file/相册/quay.jpg", "jpg bytes");
        putFile("/file/相册/pier.jpg", "jpg bytes 2");
        BoxUserFileWithThumbActivity page = openPhotos();
        RecyclerView timeline = page.findViewById(R.id.recycler_view);
        pumpUntil(() -> shown(timeline, "quay.jpg") != null && shown(timeline, "pier.jpg") != null, 20_000);

        // a delete from another page: a document first, then quay.jpg as the timeline holds it
        FileCommonBean document = new FileCommonBean();
        document.setName("plan.pdf");
        document.setPath("/file/docs/plan.pdf");
        // The file is removed on the box first, so the box agrees with the delete event posted
        // next.
        boxFile("/file/相册/quay.jpg").delete();
        JCEvent<FileCommonBean> event = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_DELETE_REMOTE_LIST);
        // The event's list pairs a file the timeline never showed with the very bean the timeline
        // holds for quay.jpg.
        event.setDataList(Arrays.asList(document, shown(timeline, "quay.jpg")));
        JCEventManager.post(event);

        pumpUntil(() -> shown(timeline, "quay.jpg") == null, 5_000);
        // pier.jpg was not in the event, so it must still be shown.
        assertNotNull(shown(timeline, "pier.jpg"));
        boxFile("/file/相册/pier.jpg").delete();   // the box stand-in outlives the test
    }

    /** The file the timeline shows under this name, or null. */
    private static FileCommonBean shown(RecyclerView timeline, String name) {
        // Returns null while the list or adapter is not ready, so waits can poll it early.
        if (timeline == null || timeline.getAdapter() == null) {
            return null;
        }
        try {
            Field rows = timeline.getAdapter().getClass().getDeclaredField("displayItems");
            rows.setAccessible(true);
            // The rows are copied before the walk, so changes the adapter makes to its list during
            // the walk do not break the loop.
            for (Object row : new ArrayList<>((List<?>) rows.get(timeline.getAdapter()))) {
                FileCommonBean bean = ((AlbumAdapterBean) row).getData();
                if (bean != null && name.equals(bean.getName())) {
                    return bean;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A missing field or failed reflective access becomes a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void switchTurnsAutomaticBackupOn() throws Exception {
        connected();
        BoxUserFileWithThumbActivity page = openPhotos();

        Screens.tap(page.findViewById(R.id.switch_button_auto_backup));
        // Waits until a sync config exists for BOX_CODE, then checks its auto-sync flag.
        pumpUntil(() -> JCBoxManager.getInstance().findSyncConfig(BOX_CODE) != null, 5_000);
        assertTrue(JCBoxManager.getInstance().findSyncConfig(BOX_CODE).isAutoSync());
    }

    @Test
    public void albumsTabListsBoxFoldersAndOpensOne() throws Exception {
        connected();
        putFile("/file/Lake/l1.jpg", "l1");
        BoxUserFileWithThumbActivity page = openPhotos();
        Screens.tap(page.findViewById(R.id.rb_tab_right));
        // The box tab's view exists only after the albums tab has been shown.
        pumpUntil(() -> page.findViewById(R.id.tv_box) != null, 5_000);
        Screens.tap(page.findViewById(R.id.tv_box));

        View[] lake = new View[1];
        // The one-element array carries the row found inside the lambda out of it, so the row can
        // be tapped after the wait.
        pumpUntil(() -> (lake[0] = albumRow(page.findViewById(R.id.rv_remote), "Lake")) != null, 15_000);
        Screens.tap(lake[0]);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(AlbumDetailsListActivity.class.getName(), opened.getComponent().getClassName());
        // The opened album carries the box folder path /file/Lake.
        assertEquals("/file/Lake", ((CustomScanDirEntity.CustomScanDirBean) opened.getSerializableExtra("CustomScanDirBean")).path);
    }

    private static View albumRow(RecyclerView albums, String name) {
        // rows are tall and the default screen short: lay the whole list out at once
        if (albums != null) {
            // Measures exactly 1080 by 30000 pixels, so every album row is laid out as a child and
            // can be searched.
            albums.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
            albums.layout(0, 0, 1080, 30000);
        }
        for (int i = 0; albums != null && i < albums.getChildCount(); i++) {
            TextView label = albums.getChildAt(i).findViewById(R.id.tv_icon);
            // A label matches when it starts with the name, so any text after the folder name is
            // ignored.
            if (label != null && label.getText().toString().startsWith(name)) {
                return albums.getChildAt(i);
            }
        }
        return null;
    }
}
