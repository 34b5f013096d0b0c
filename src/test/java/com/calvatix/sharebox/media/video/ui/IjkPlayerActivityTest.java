/*
 * Launches the player activities under Robolectric with a FileCommonBean in "Source" and records
 * every DataSource the media player is asked to open. The play helper installs a provider that
 * logs each source and gives it a 60-second duration, builds the activity, and waits until the
 * IjkVideoView reports that duration, which shows preparation finished. A box file is checked
 * against the URL built from the box's HTTP address, its path and the stored token, and that URL
 * is then fetched to confirm it serves the file's bytes. A phone file is checked against its
 * FileProvider URI.
 */
package com.calvatix.sharebox.media.video.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.media.video.ijk.IjkVideoView;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A box video streams from the box (which serves the address the player is given), a phone video plays from its file, a box song streams too. */
@RunWith(RobolectricTestRunner.class)
public class IjkPlayerActivityTest {
    /**
     * Every data source handed to the media player in this test, appended by the provider that
     * play installs.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    private IjkVideoView play(Class<? extends Activity> screen, FileCommonBean source) throws Exception {
        // A provider, unlike addMediaInfo, answers for any source, so the URL need not be known in
        // advance and each request is recorded.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60_000, 10);
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Source", source);
        IjkVideoView view = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.ijk_video_view);
        // 60_000 comes only from the provider above, so reaching it proves the view prepared a
        // source; the wait is capped at 10 s.
        BoxTestSupport.pumpUntil(() -> view.getDuration() == 60_000, 10_000);
        return view;
    }

    private static FileCommonBean file(String name, String boxPath, String localPath) {
        FileCommonBean bean = new FileCommonBean();
        bean.setName(name);
        bean.setPath(boxPath);
        bean.setLocalPath(localPath);
        return bean;
    }

    /** The address the app gives the player for a box file. */
    private static String boxUrl(String path) {
        return Uri.parse(AliceManager.getHttpUrl() + "/simpledownload").buildUpon()
                .appendQueryParameter("path", path)
                .appendQueryParameter("token", JCDbManager.getInstance().getJCToken()).build().toString();
    }

    /** What the box serves at that address, as the player reads it. */
    private static byte[] servedByTheBox(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails here, before the body is compared.
        assertEquals(200, c.getResponseCode());
        return c.getInputStream().readAllBytes();
    }

    @Test
    public void boxVideoStreamsFromTheBox() throws Exception {
        BoxTestSupport.connected();
        File movie = BoxTestSupport.putFile("/file/movie.mp4", "movie bytes");
        // play returns once prepared; isPlaying is then polled for up to 5 s because a video is
        // expected to start without a tap.
        BoxTestSupport.pumpUntil(play(IjkPlayerVideoActivity.class, file("movie.mp4", "/file/movie.mp4", null))::isPlaying, 5_000);
        // The player must have opened the box URL built by boxUrl, path and token included.
        assertTrue(played.contains(DataSource.toDataSource(boxUrl("/file/movie.mp4"))));
        // Fetching that same URL proves the address given to the player serves the file's bytes.
        assertArrayEquals(Files.readAllBytes(movie.toPath()), servedByTheBox(boxUrl("/file/movie.mp4")));
    }

    @Test
    public void phoneVideoPlaysFromItsFile() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(f.toPath(), new byte[]{0, 0, 0, 24});
        BoxTestSupport.pumpUntil(play(IjkPlayerVideoActivity.class, file("clip.mp4", null, f.getAbsolutePath()))::isPlaying, 5_000);
        // The expected URI goes through the app's FileProvider authority, the form a phone file is
        // handed to the player in.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.calvatix.sharebox.fileprovider", f);
        assertTrue(played.contains(DataSource.toDataSource(uri.toString())));
    }

    @Test
    public void boxSongStreamsFromTheBox() throws Exception {
        BoxTestSupport.connected();
        File song = BoxTestSupport.putFile("/file/song.mp3", "song bytes");
        IjkVideoView player = play(IjkPlayerAudioActivity.class, file("song.mp3", "/file/song.mp3", null));
        // a song waits for the play button
        Screens.tap(((android.view.View) player.getParent()).getRootView().findViewById(R.id.pause));
        // After the tap the song must be playing within 5 s.
        BoxTestSupport.pumpUntil(player::isPlaying, 5_000);
        assertTrue(played.contains(DataSource.toDataSource(boxUrl("/file/song.mp3"))));
        assertArrayEquals(Files.readAllBytes(song.toPath()), servedByTheBox(boxUrl("/file/song.mp3")));
    }
}
