/*
 * Tests the video sync controller against a connected TV. open starts
 * JcrcVideoAudioSyncControllerActivity with op_tag video and the given bean. The first test waits
 * for the video cast and the TV's pushes to reach the screen, pauses with a centre tap, seeks
 * through the SeekBar listener and turns the volume up with a top tap. It then resumes with
 * another centre tap. The second test gives a bean with no path and expects a dialog holding the
 * empty-hint view.
 */
package com.calvatix.jcrc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.box.JcrcManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.tvbox.TvBoxStandIn;

/** A video cast to the TV is sought, turned up and paused; a cast that cannot start says why. */
@RunWith(RobolectricTestRunner.class)
public class JcrcVideoAudioSyncControllerActivityTest {

    private static JcrcVideoAudioSyncControllerActivity open(FileCommonBean video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JcrcVideoAudioSyncControllerActivity.class)
                .putExtra("op_tag", "video").putExtra("file_bean", video);
        return Robolectric.buildActivity(JcrcVideoAudioSyncControllerActivity.class, intent).setup().get();
    }

    @Test
    public void castVideoIsSoughtAndTurnedUp() throws Exception {
        TvBoxStandIn tv = JcrcTestSupport.connected();
        FileCommonBean video = new FileCommonBean();
        video.setName("movie.mp4");
        video.setPath("/file/movie.mp4");

        JcrcVideoAudioSyncControllerActivity activity = open(video);
        BoxTestSupport.pumpUntil(() -> "jcrc://android/v2/video/browser".equals(tv.getShowingUri())
                && JcrcManager.getInstance().isSyncPlaying("video"), 10_000);
        TextView shown = activity.findViewById(R.id.time_current);   // the TV's pushes (position, player state) read
        // Text appearing in time_current shows that the TV's state pushes reached the screen
        // before any control is used.
        BoxTestSupport.pumpUntil(() -> shown.length() > 0, 10_000);
        View panel = activity.findViewById(R.id.controller_panel_view);
        JcrcTestSupport.tap(panel, 0.5f, 0.5f);   // the first centre tap pauses the playing TV
        BoxTestSupport.pumpUntil(() -> !tv.isPlaying(), 10_000);

        SeekBar bar = activity.findViewById(R.id.asb_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called directly, as a user drag would call it, with progress 4200 and
        // fromUser true; onStopTrackingTouch then sends the seek.
        seek.onProgressChanged(bar, 4200, true);
        seek.onStopTrackingTouch(bar);
        // The volume is read as a baseline just before the top tap; the assertion expects one step
        // up, capped at 15, so 15 stays 15.
        int volume = tv.getVolume();
        JcrcTestSupport.tap(panel, 0.5f, 0.08f);
        // All three must hold in one poll: position 4200, key 24 received, and the time text
        // showing 4200 as 00:04.
        BoxTestSupport.pumpUntil(() -> tv.getPosition() == 4200 && tv.getKeys().contains(24) && "00:04".contentEquals(shown.getText()), 10_000);

        assertEquals(Math.min(15, volume + 1), tv.getVolume());

        JcrcTestSupport.tap(panel, 0.5f, 0.5f);   // a second tap plays it again
        BoxTestSupport.pumpUntil(tv::isPlaying, 10_000);
    }

    @Test
    public void castWithoutAFileShowsWhyItFailed() throws Exception {
        JcrcTestSupport.connected();
        // The bean has a name but no path.
        FileCommonBean gone = new FileCommonBean();
        gone.setName("gone.mp4");

        open(gone);
        // The check asks both that a dialog exists and that it contains tv_empty_hint1, since some
        // other dialog could be the latest.
        BoxTestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_empty_hint1) != null, 10_000);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
