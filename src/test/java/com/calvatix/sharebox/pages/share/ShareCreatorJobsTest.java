/*
 * Checks that a creator connected to the share's box can delete that share from its details page.
 * The code is made directly through AliceManager, then the details page is opened with it. Once
 * its file list has more than one item, the test opens the more menu, taps delete in the popup and
 * confirms. The page finishing is the sign that the deletion went through.
 */
package com.calvatix.sharebox.pages.share;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The creator (on the share's box, as the page requires) deletes a share the box made; the cloud stand-in drops it. */
@RunWith(RobolectricTestRunner.class)
public class ShareCreatorJobsTest {

    @Test
    public void creatorDeletesAShareOfTheBoxTheyAreOn() throws Exception {
        BoxOwner.connectedAs("13700000083");
        BoxTestSupport.putFile("/file/photo/a.jpg", "jpg bytes");
        // Size 9 is the byte length of "jpg bytes" written above; expiry 0.
        String code = call(o -> AliceManager.createShareCode(1, 9, "[\"/file/photo/a.jpg\"]", "周末照片", 0, o)).data().getString("shareCode");
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());   // as the splash screen does
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareCodeDetailsActivity.class).putExtra("shareCode", code);
        ShareCodeDetailsActivity details = Robolectric.buildActivity(ShareCodeDetailsActivity.class, open).setup().get();
        RecyclerView files = details.findViewById(R.id.rv_catalog);
        // Waiting for more than one item lets the details load finish before the menu is used.
        pumpUntil(() -> files.getAdapter().getItemCount() > 1, 15_000);
        Screens.tap(details.findViewById(R.id.rl_more));
        // Delete is in the popup that the more button shows, so it is looked up in the latest
        // popup window's content.
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_delete));
        Screens.tapInDialog("确定");
        pumpUntil(details::isFinishing, 15_000);   // only once the cloud deleted it
    }
}
