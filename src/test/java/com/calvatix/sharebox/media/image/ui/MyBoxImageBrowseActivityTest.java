/*
 * Seeds the cache with a folder listing of two jpg files and a text file, stored under the current
 * box code plus "image_remote", then opens the viewer on /file/c.jpg. The IO scheduler is swapped
 * for trampoline so that the cache read runs on the calling thread. tearDown resets the RxJava
 * plugins so that the swap does not leak into other tests.
 */
package com.calvatix.sharebox.media.image.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileDetailsEntity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Unreached viewer: the box folder list cached under the box code + "image_remote" is paged from the picked photo. */
@RunWith(RobolectricTestRunner.class)
public class MyBoxImageBrowseActivityTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void pagesTheCachedBoxPhotos() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        JCDbManager.getInstance().init(RuntimeEnvironment.getApplication());
        JCCacheManager.getInstance().init();
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        List<FileDetailsEntity> listed = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "readme.txt", "c.jpg"}) {
            FileDetailsEntity entity = new FileDetailsEntity();
            entity.setName(name);
            entity.setPath("/file/" + name);
            listed.add(entity);
        }
        // The key is the current box code joined with the op_tag value passed below, so the viewer
        // looks up this same list.
        JCCacheManager.getInstance().saveOrUpdate(FileDetailsEntity.class,
                JCBoxManager.getInstance().findCurrConnBoxCode() + "image_remote", listed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBoxImageBrowseActivity.class)
                .putExtra("op_tag", "image_remote")
                .putExtra("image_selected_path", "/file/c.jpg");

        MyBoxImageBrowseActivity activity = Robolectric.buildActivity(MyBoxImageBrowseActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();

        ViewPager pager = activity.findViewById(R.id.vp_image_browse);
        // readme.txt is left out, which keeps a.jpg and c.jpg; c.jpg then sits at index 1 and its
        // name becomes the title.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("c.jpg", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
    }
}
