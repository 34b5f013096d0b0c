/*
 * Runs IjkVideoView under Robolectric, where ShadowMediaPlayer answers each data source with the
 * MediaInfo registered for it: a duration, and a delay before preparation completes. Each test
 * registers that info for an HTTP URI, opens the URI, then idles the main looper so the
 * asynchronous prepare can finish. One test checks that preparing leads to playback with the
 * registered duration. The other checks that a seek issued before preparation is held and applied
 * once the player is prepared.
 */
package com.calvatix.sharebox.media.video.ijk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player view plays a file through the stand-in player and drives its control panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IjkVideoViewTest {

    @Test
    public void playsOnceThePlayerIsPrepared() {
        Uri uri = Uri.parse("http://127.0.0.1:1/jcnas/simpledownload?path=/a.mp4");
        // The info is keyed by DataSource, so the URI is converted exactly as the player will
        // receive it; MediaInfo(120_000, 10) gives a two-minute duration reached after a 10 ms
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null),
                new ShadowMediaPlayer.MediaInfo(120_000, 10));
        IjkVideoView view = new IjkVideoView(RuntimeEnvironment.getApplication());
        MediaControllerVideo controller = new MediaControllerVideo(RuntimeEnvironment.getApplication());
        view.setMediaController(controller);
        boolean[] prepared = new boolean[1];
        view.setOnPreparedListener(mp -> prepared[0] = true);

        view.setPlayer(3);
        view.startPlay(uri, false, "a.mp4");
        // Idling 50 ms runs past the 10 ms preparation delay, so the prepared callback and the
        // start have both happened before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));

        assertTrue(prepared[0]);
        assertTrue(view.isPlaying());
        assertEquals(120_000, view.getDuration());
    }

    @Test
    public void seekBeforePrepareIsKeptForLater() {
        Uri uri = Uri.parse("http://127.0.0.1:1/jcnas/simpledownload?path=/b.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null),
                new ShadowMediaPlayer.MediaInfo(60_000, 100));
        IjkVideoView view = new IjkVideoView(RuntimeEnvironment.getApplication());
        view.openUri(uri, false);
        view.seekTo(30_000);
        // The seek lands while preparation is still pending, so the reported position is still 0.
        assertEquals(0, view.getCurrentPosition());

        // 200 ms covers the 100 ms preparation delay; after it the held target of 30_000 becomes
        // the position.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(30_000, view.getCurrentPosition());
        assertEquals(60_000, view.getDuration());
    }
}
