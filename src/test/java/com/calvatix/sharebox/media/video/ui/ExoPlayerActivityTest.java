package com.calvatix.sharebox.media.video.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvatix.sharebox.entity.FileCommonBean;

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

/** Unreached player: started with a phone video in "Source", it builds the player and prepares that file. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerActivityTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void preparesThePlayerForALocalVideo() throws Exception {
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
        String uri = activity.player.getCurrentMediaItem().playbackProperties.uri.toString();
        assertTrue(uri, uri.startsWith("content://com.calvatix.sharebox.fileprovider/") && uri.endsWith("clip.mp4"));
        assertTrue(activity.player.getPlayWhenReady());
        activity.finish();
    }
}
