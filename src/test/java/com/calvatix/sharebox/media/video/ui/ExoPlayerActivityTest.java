/*
 * Starts ExoPlayerActivity under Robolectric with a FileCommonBean in the "Source" extra pointing
 * at a file in the app cache, then inspects the activity's player field. The IO scheduler is
 * replaced with a trampoline so RxJava work subscribed on it runs inline during setup, and the
 * main looper is idled so posted work finishes before the asserts. Teardown removes the scheduler
 * hook and clears FileProvider's static cache so each test starts fresh. One test checks the media
 * item is a FileProvider content URI with play-when-ready set; the other delivers a second intent
 * and checks the player switches to that file.
 */
package com.calvatix.sharebox.media.video.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.core.content.FileProvider;

import com.calvatix.sharebox.entity.FileCommonBean;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Unreached player: started with a phone video in "Source", it builds the player and prepares that file. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerActivityTest {

    @After
    public void tearDown() throws Exception {
        // Drops the trampoline IO handler the tests install, so it cannot carry over into later
        // tests in the same JVM.
        RxJavaPlugins.reset();
        // FileProvider keeps the roots of the first test's data folder in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection must open it; it is static, hence get(null).
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void preparesThePlayerForALocalVideo() throws Exception {
        // With the trampoline, work scheduled on Schedulers.io() runs on the calling thread, so
        // setup() returns with it already done.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        FileCommonBean bean = new FileCommonBean();
        bean.setName("clip.mp4");
        bean.setLocalPath(video.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class)
                .putExtra("Source", bean);

        ExoPlayerActivity activity = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.player);
        // A local file is handed to the player through the app's FileProvider authority, not as a
        // file path, so the URI must begin with that content authority and end with the file name.
        String uri = activity.player.getCurrentMediaItem().playbackProperties.uri.toString();
        assertTrue(uri, uri.startsWith("content://com.calvatix.sharebox.fileprovider/") && uri.endsWith("clip.mp4"));
        // playWhenReady true means playback begins as soon as preparation completes.
        assertTrue(activity.player.getPlayWhenReady());
        activity.finish();
    }

    @Test
    public void playsTheFileOfANewIntent() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first.mp4");
        File second = new File(RuntimeEnvironment.getApplication().getCacheDir(), "second.mp4");
        Files.write(first.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Files.write(second.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        FileCommonBean bean = new FileCommonBean();
        bean.setName("first.mp4");
        bean.setLocalPath(first.getAbsolutePath());
        ActivityController<ExoPlayerActivity> controller = Robolectric.buildActivity(ExoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class).putExtra("Source", bean)).setup();
        ShadowLooper.idleMainLooper();

        FileCommonBean next = new FileCommonBean();
        next.setName("second.mp4");
        next.setLocalPath(second.getAbsolutePath());
        // newIntent delivers the second bean to the same activity instance instead of building a
        // new one.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class).putExtra("Source", next));
        ShadowLooper.idleMainLooper();

        // controller.get() is still the same activity, so its current item must now be the second
        // file.
        String uri = controller.get().player.getCurrentMediaItem().playbackProperties.uri.toString();
        assertTrue(uri, uri.endsWith("second.mp4"));
        controller.get().finish();
    }
}
