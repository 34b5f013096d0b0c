package com.calvatix.jcrc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.box.JcrcManager;

import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.jcrc.JcrcTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.tvbox.TvBoxStandIn;

/** Jobs 8.1 and 8.2: the phone as the TV's remote, and picking the TV to control. */
@RunWith(RobolectricTestRunner.class)
public class JcrcActivityTest {

    private static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void volumeAndHomeKeysReachTheTv() throws Exception {
        TvBoxStandIn tv = JcrcTestSupport.connected();
        JcrcActivity activity = Robolectric.buildActivity(JcrcActivity.class).setup().get();
        BoxTestSupport.pumpUntil(JcrcManager.getInstance()::isConnect2, 10_000);
        int volume = tv.getVolume();
        int keys = tv.getKeys().size();

        View volumeView = activity.findViewById(R.id.volume_view);
        touch(volumeView, volumeView.getWidth() - 1);
        touch(activity.findViewById(R.id.iv_home), 1);
        BoxTestSupport.pumpUntil(() -> tv.getKeys().size() >= keys + 2, 10_000);

        assertEquals(Math.min(15, volume + 1), tv.getVolume());
        assertTrue(tv.getKeys().subList(keys, tv.getKeys().size()).contains(90000)); // the two keys may arrive in either order
    }

    @Test
    public void searchFindsTheTvAndPickingItConnects() throws Exception {
        JcrcTestSupport.tv();
        JcrcActivity activity = Robolectric.buildActivity(JcrcActivity.class).setup().get();

        Screens.tap(activity.findViewById(R.id.iv_change_box));
        BoxTestSupport.pumpUntil(() -> {
            RecyclerView rv = ShadowDialog.getLatestDialog() == null ? null
                    : ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        }, 20_000);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_jcrc_box_list_adapter_item_name);
            if (name.getText().toString().contains(JcrcTestSupport.TV_CODE)) {
                Screens.tap(list.getChildAt(i));
            }
        }
        BoxTestSupport.pumpUntil(() -> JcrcManager.getInstance().isConnect2()
                && JcrcManager.getInstance().getValidBox() != null
                && JcrcTestSupport.TV_CODE.equals(JcrcManager.getInstance().getValidBox().getBoxCode()), 15_000);

        assertTrue(((TextView) activity.findViewById(R.id.tv_name)).getText().length() > 0);
    }
}
