/*
 * Exercises the full-screen photo viewer fed from the application-wide list set through
 * setArrayListSoftReference. handOverPhotos writes three small jpg files to a temp directory and
 * stores their beans as that list. Each test then starts the activity with image_selected_path
 * naming the picked photo and checks the pager, the title or whether the page finishes. One test
 * saves the state and passes it through a parcel to check that the swiped position survives
 * recreation.
 */
package com.calvatix.sharebox.media.image.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Photos handed over as a list open full screen on the one picked, and can be swiped. */
@RunWith(RobolectricTestRunner.class)
public class MyBoxImageBrowse2ActivityTest {

    @Test
    public void opensOnThePickedPhotoOfAPhoneList() throws Exception {
        // Picks b.jpg, the second of a, b and c, by its local path; no box path is set here.
        List<FileCommonBean> photos = handOverPhotos(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBoxImageBrowse2Activity.class)
                .putExtra("image_selected_path", photos.get(1).getLocalPath());

        MyBoxImageBrowse2Activity activity = Robolectric.buildActivity(MyBoxImageBrowse2Activity.class, intent)
                .setup().get();
        // Lets work posted during setup run before the pager is inspected.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        ViewPager pager = activity.findViewById(R.id.vp_image_browse);
        assertEquals(3, pager.getAdapter().getCount());
        // Position 1 is b.jpg's index in the handed-over list.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aRecreatedPageReturnsToTheSwipedPhoto() throws Exception {
        // Box paths are set here, /file/pics/a.jpg and so on, unlike in the first test.
        List<FileCommonBean> photos = handOverPhotos("/file/pics/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBoxImageBrowse2Activity.class)
                .putExtra("image_selected_path", photos.get(0).getLocalPath());
        ActivityController<MyBoxImageBrowse2Activity> first = Robolectric.buildActivity(MyBoxImageBrowse2Activity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        ((ViewPager) first.get().findViewById(R.id.vp_image_browse)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();

        // The system hands the saved state back through a parcel, as after the page was reclaimed.
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // Writing and re-reading through a Parcel requires every saved value to be parcelable, as
        // a real restore would; a plain Bundle would skip that step.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // A copy of the original intent, which still selects a.jpg at position 0, so only the
        // restored state can put the pager at 2.
        MyBoxImageBrowse2Activity again = Robolectric.buildActivity(MyBoxImageBrowse2Activity.class, new Intent(intent))
                .setup(restored).get();
        ShadowLooper.idleMainLooper();

        assertEquals(2, ((ViewPager) again.findViewById(R.id.vp_image_browse)).getCurrentItem());
    }

    @Test
    public void aPhotoTakenAtHalfPastTwelveShowsAfternoonTwelve() throws Exception {
        List<FileCommonBean> photos = handOverPhotos(null);
        // Today at 12:30 local time; the seconds carried over from now do not show in an
        // hours-and-minutes title.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        // The first photo's ext time is set to 12:30, and it is that photo that is opened.
        photos.get(0).setExtTime(noon.getTimeInMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBoxImageBrowse2Activity.class)
                .putExtra("image_selected_path", photos.get(0).getLocalPath());
        MyBoxImageBrowse2Activity activity = Robolectric.buildActivity(MyBoxImageBrowse2Activity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();

        String title = ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString();
        // The title must end with the afternoon marker followed by 12:30, so 12 o'clock counts as
        // afternoon, not morning.
        assertTrue(title, title.endsWith("下午12:30"));
    }

    @Test
    public void aListWithNoPhotoClosesThePage() throws Exception {
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        // A single non-image entry with a box path and no local path; the selected path names it.
        FileCommonBean notes = new FileCommonBean();
        notes.setName("notes.txt");
        notes.setPath("/file/notes.txt");
        MyApplication.getInstance().setArrayListSoftReference(new ArrayList<>(List.of(notes)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBoxImageBrowse2Activity.class)
                .putExtra("image_selected_path", notes.getPath());

        MyBoxImageBrowse2Activity activity = Robolectric.buildActivity(MyBoxImageBrowse2Activity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();

        // With nothing to show, the activity finishes itself during setup.
        assertTrue(activity.isFinishing());
    }

    /** Three phone photos handed over as the page's list; each also has a box path when boxDir is given. */
    private static List<FileCommonBean> handOverPhotos(String boxDir) throws Exception {
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        File dir = Files.createTempDirectory("photos").toFile();
        List<FileCommonBean> photos = new ArrayList<>();
        // Each file holds only three bytes; the tests rely only on the files existing and on their
        // paths.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File f = new File(dir, name);
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            FileCommonBean bean = new FileCommonBean();
            bean.setName(name);
            bean.setLocalPath(f.getAbsolutePath());
            if (boxDir != null) {
                bean.setPath(boxDir + name);
            }
            photos.add(bean);
        }
        // Replaces the shared list the viewer reads; callers pick photos by index 0 to 2.
        MyApplication.getInstance().setArrayListSoftReference(photos);
        return photos;
    }
}
