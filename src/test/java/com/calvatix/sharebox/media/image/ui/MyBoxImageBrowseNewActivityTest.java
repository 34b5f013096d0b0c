/*
 * Hands the viewer a list of phone File objects that mixes images with a text file, selects the
 * last one, and checks that the pager keeps only the images and opens on the pick. IO work runs on
 * the trampoline scheduler during the test, and the RxJava plugins are reset afterwards.
 */
package com.calvatix.sharebox.media.image.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Unreached viewer: phone files handed over with op_tag "image_local" are paged, non-images left out. */
@RunWith(RobolectricTestRunner.class)
public class MyBoxImageBrowseNewActivityTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsTheHandedOverPhotosFromThePickedOne() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        File dir = Files.createTempDirectory("photos").toFile();
        List<File> files = new ArrayList<>();
        // Four files; notes.txt is not an image, so only the jpg and png files should be paged.
        for (String name : new String[]{"a.jpg", "notes.txt", "b.png", "c.jpg"}) {
            File f = new File(dir, name);
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            files.add(f);
        }
        MyApplication.getInstance().setArrayListSoftReference(files);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBoxImageBrowseNewActivity.class)
                .putExtra("op_tag", "image_local")
                .putExtra("image_selected_path", files.get(3).getAbsolutePath());

        MyBoxImageBrowseNewActivity activity = Robolectric.buildActivity(MyBoxImageBrowseNewActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();

        ViewPager pager = activity.findViewById(R.id.vp_image_browse);
        assertEquals(3, pager.getAdapter().getCount());
        // The kept order a.jpg, b.png, c.jpg puts the picked c.jpg at position 2, not at its list
        // index 3.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("c.jpg", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
    }
}
