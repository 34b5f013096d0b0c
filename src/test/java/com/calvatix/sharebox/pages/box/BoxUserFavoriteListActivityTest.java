/*
 * Tests the favourites page with favourites set on the box through AliceManager.fav. Each test
 * puts a file, marks it as a favourite, initialises the image loader, opens the page and finds the
 * file's row by name in rv_catalog. It then removes the favourite, either through the selection
 * popup's delete entry or by tapping a row the page offers to remove and confirming. Both tests
 * pass only when the box no longer holds the favourite and the row is gone.
 */
package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.box.BoxStandIn;

/** The favourites page lists the box's favourites and unfavourites a selected one. */
@RunWith(RobolectricTestRunner.class)
public class BoxUserFavoriteListActivityTest {

    /**
     * Null until a row with that name is bound, which the waits below rely on.
     */
    private static View row(BoxUserFavoriteListActivity page, String name) {
        return Screens.row(page.findViewById(R.id.rv_catalog), name);
    }

    @Test
    public void listsFavouritesAndUnfavouritesOne() throws Exception {
        BoxStandIn box = connected();
        putFile("/file/stars/star.txt", "s");
        call(o -> AliceManager.fav(Collections.singletonList("/file/stars/star.txt"), o)).data();
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        BoxUserFavoriteListActivity page = Robolectric.buildActivity(BoxUserFavoriteListActivity.class).setup().get();

        pumpUntil(() -> row(page, "star.txt") != null, 10_000);
        Screens.tap(row(page, "star.txt").findViewById(R.id.v_check_click_area));
        // The popup must be showing, not only created, before its delete entry is tapped.
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5_000);
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_del));
        // Both the box state and the list must change, so a page that only hides the row, or a box
        // change that the list does not show, fails.
        pumpUntil(() -> !box.getState().isFavourite("/file/stars/star.txt") && row(page, "star.txt") == null, 10_000);
    }

    @Test
    public void tappingAMissingFavouriteAndConfirmingRemovesIt() throws Exception {
        BoxStandIn box = connected();
        putFile("/file/stars/gone.txt", "g");
        call(o -> AliceManager.fav(Collections.singletonList("/file/stars/gone.txt"), o)).data();
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        BoxUserFavoriteListActivity page = Robolectric.buildActivity(BoxUserFavoriteListActivity.class).setup().get();

        // the box lists this favourite without "exists": 1, so a tap offers to remove it
        pumpUntil(() -> row(page, "gone.txt") != null, 10_000);
        // A plain tap on the row, unlike the check-area tap in the other test, leads to the
        // removal dialog.
        Screens.tap(row(page, "gone.txt"));
        Screens.tapInDialog(page.getString(R.string.confirm));
        pumpUntil(() -> !box.getState().isFavourite("/file/stars/gone.txt") && row(page, "gone.txt") == null, 10_000);
    }
}
