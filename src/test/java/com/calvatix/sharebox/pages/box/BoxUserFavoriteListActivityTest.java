package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.box.BoxStandIn;

/** P4.11: the favourites page lists the box's favourites and unfavourites a selected one. */
@RunWith(RobolectricTestRunner.class)
public class BoxUserFavoriteListActivityTest {

    private static View row(BoxUserFavoriteListActivity page, String name) {
        RecyclerView list = page.findViewById(R.id.rv_catalog);
        // rows are tall and the default screen short: lay the whole list out at once
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsFavouritesAndUnfavouritesOne() throws Exception {
        BoxStandIn box = connected();
        putFile("/file/stars/star.txt", "s");
        call(o -> AliceManager.fav(Collections.singletonList("/file/stars/star.txt"), o)).data();
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        BoxUserFavoriteListActivity page = Robolectric.buildActivity(BoxUserFavoriteListActivity.class).setup().get();

        pumpUntil(() -> row(page, "star.txt") != null, 10_000);
        row(page, "star.txt").findViewById(R.id.v_check_click_area).performClick();
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5_000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_del).performClick();
        pumpUntil(() -> !box.getState().isFavourite("/file/stars/star.txt") && row(page, "star.txt") == null, 10_000);
    }
}
