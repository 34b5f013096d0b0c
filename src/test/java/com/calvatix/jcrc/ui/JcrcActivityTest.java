/*
 * Drives JcrcActivity, the phone's remote for a TV box, against the TV box from JcrcTestSupport.
 * One test connects first, taps the direction pad, the volume bar and the home key through the
 * window as a finger does, and waits until the TV has logged the new keys. The other opens the box
 * picker dialog, waits for discovery to list the TV, taps its row and waits until JcrcManager is
 * connected to that TV's code. Both poll with BoxTestSupport.pumpUntil, since connecting and key
 * delivery complete asynchronously.
 */
package com.calvatix.jcrc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.box.JcrcManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.tvbox.TvBoxStandIn;

/** The phone as the TV's remote (pad sectors, volume, home), and picking the TV to control. */
@RunWith(RobolectricTestRunner.class)
public class JcrcActivityTest {

    @Test
    public void padVolumeAndHomeKeysReachTheTv() throws Exception {
        // Connects before the activity exists; the wait after setup makes the taps start only once
        // JcrcManager reports a connection.
        TvBoxStandIn tv = JcrcTestSupport.connected();
        JcrcActivity activity = Robolectric.buildActivity(JcrcActivity.class).setup().get();
        BoxTestSupport.pumpUntil(JcrcManager.getInstance()::isConnect, 10_000);
        // Volume and key count are read before tapping, so the checks below look only at what the
        // taps added.
        int volume = tv.getVolume();
        int keys = tv.getKeys().size();

        View pad = activity.findViewById(R.id.controller_panel_view);
        // The points are fractions of each view's size: (0.5, 0.1) is near the pad's top centre
        // and (0.9, 0.5) near its right edge, the up and right sectors, while (0.9, 0.5) on the
        // volume view raises it.
        JcrcTestSupport.tap(pad, 0.5f, 0.1f);
        JcrcTestSupport.tap(pad, 0.9f, 0.5f);
        JcrcTestSupport.tap(activity.findViewById(R.id.volume_view), 0.9f, 0.5f);
        JcrcTestSupport.tap(activity.findViewById(R.id.iv_home), 0.5f, 0.5f);
        BoxTestSupport.pumpUntil(() -> tv.getKeys().size() >= keys + 4, 10_000);

        // Volume rises by one but stops at 15, so a TV already at 15 still passes.
        assertEquals(Math.min(15, volume + 1), tv.getVolume());
        // up, right and home; the keys may arrive in any order
        assertTrue(tv.getKeys().subList(keys, tv.getKeys().size()).containsAll(List.of(19, 22, 90000)));
    }

    @Test
    public void searchFindsTheTvAndPickingItConnects() throws Exception {
        // Only starts the TV and registers it among the user's boxes; connecting is left to the
        // picker under test.
        JcrcTestSupport.tv();
        JcrcActivity activity = Robolectric.buildActivity(JcrcActivity.class).setup().get();

        Screens.tap(activity.findViewById(R.id.iv_change_box));
        // Polls the newest dialog for up to 20 seconds until its list has rows, since discovery
        // fills the list asynchronously.
        BoxTestSupport.pumpUntil(() -> {
            RecyclerView rv = ShadowDialog.getLatestDialog() == null ? null
                    : ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        }, 20_000);
        shadowOf(Looper.getMainLooper()).idle(); // the rows are laid out
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Taps each laid-out row whose name contains the TV code and leaves rows for other boxes
        // alone.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_jcrc_box_list_adapter_item_name);
            if (name.getText().toString().contains(JcrcTestSupport.TV_CODE)) {
                Screens.tap(list.getChildAt(i));
            }
        }
        BoxTestSupport.pumpUntil(() -> JcrcManager.getInstance().isConnect()
                && JcrcManager.getInstance().getValidBox() != null
                && JcrcTestSupport.TV_CODE.equals(JcrcManager.getInstance().getValidBox().getBoxCode()), 15_000);

        // A non-empty name label shows the activity took up the box it connected to.
        assertTrue(((TextView) activity.findViewById(R.id.tv_name)).getText().length() > 0);
    }
}
