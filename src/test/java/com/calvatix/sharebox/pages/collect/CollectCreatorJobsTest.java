package com.calvatix.sharebox.pages.collect;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.BoxOwner;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The creator (on the code's box, as the list requires) deletes a collect code on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CollectCreatorJobsTest {

    @Test
    public void creatorDeletesACollectCodeOfTheBoxTheyAreOn() throws Exception {
        BoxOwner.connectedAs("13700000084");
        call(o -> AliceManager.createCollectCode("照片", "", 0, o)).data();   // the box registers it on the cloud
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectCodeListActivity.class)
                .putExtra("collectTab", CollectCodeListActivity.TABCREATED);
        RecyclerView mine = Robolectric.buildActivity(CollectCodeListActivity.class, intent).setup().get().findViewById(R.id.rv_collect);
        pumpUntil(() -> mine.getAdapter().getItemViewType(0) == 0, 15_000);
        Screens.laidOut(mine).getChildAt(0).performLongClick();
        Screens.tapInDialog("确定");
        pumpUntil(() -> mine.getAdapter().getItemViewType(0) == 1, 15_000);   // removed once the cloud deleted it
    }
}
