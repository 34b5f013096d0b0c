package com.calvatix.sharebox.pages.share;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.CloudUser;
import com.calvatix.sharebox.pages.common.Screens;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

/** Jobs 6.3-6.6: share codes on the cloud stand-in, seen by their creator and by a visitor. */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeJobsTest {

    private static String share(CloudStandIn cloud, String creator, long expireAt) {
        return cloud.createShareCode("BOX-UI6", creator, "周末照片", expireAt,
                JsonParser.parseString("[{\"name\":\"a.jpg\",\"path\":\"/photo/a.jpg\",\"length\":300,\"isDir\":0}]").getAsJsonArray());
    }

    private static RecyclerView shareList(String tab) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareListActivity.class).putExtra("shareTab", tab);
        ShareListActivity page = Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_share);
        pumpUntil(() -> list.getAdapter().getItemViewType(0) == 0, 15_000);
        return Screens.laidOut(list);
    }

    @Test
    public void visitorOpensAShareCodeFindsItReceivedAndDeletesTheRecord() throws Exception {
        CloudStandIn cloud = CloudUser.cloud();
        String code = share(cloud, "13700000061", 0);
        CloudUser.login("13700000062");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareCodeDetailsActivity.class).putExtra("shareCode", code);
        ShareCodeDetailsActivity details = Robolectric.buildActivity(ShareCodeDetailsActivity.class, open).setup().get();
        RecyclerView files = details.findViewById(R.id.rv_catalog);
        pumpUntil(() -> files.getAdapter().getItemCount() > 1, 15_000);

        RecyclerView received = shareList("Received");
        assertEquals(1, received.getAdapter().getItemCount());
        received.getChildAt(0).performLongClick();
        Screens.tapInDialog("确定");
        pumpUntil(() -> received.getAdapter().getItemViewType(0) == 1, 15_000);
    }

    @Test
    public void creatorListsSharesAndMakesOnePermanent() throws Exception {
        CloudStandIn cloud = CloudUser.login("13700000063");
        String code = share(cloud, "13700000063", System.currentTimeMillis() + 86_400_000L);
        RecyclerView mine = shareList(ShareListActivity.TABCREATED);
        assertTrue(((TextView) mine.getChildAt(0).findViewById(R.id.atv_title)).getText().toString().startsWith(code));

        ShareCodeDetailsEntity entity = new ShareCodeDetailsEntity();
        entity.setBoxCode("BOX-UI6");
        entity.setShareCode(code);
        entity.setExpireAt(System.currentTimeMillis() + 86_400_000L);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ShareCodeEditActivity.class).putExtra("ShareCodeDetailsEntity", entity);
        ShareCodeEditActivity page = Robolectric.buildActivity(ShareCodeEditActivity.class, edit).setup().get();
        Screens.tap(page.findViewById(R.id.sb_validity));
        Screens.tap(page.findViewById(R.id.rl_save));
        pumpUntil(page::isFinishing, 15_000);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        ShareCodeDetailsEntity saved = (ShareCodeDetailsEntity) shadowOf(page).getResultIntent().getSerializableExtra("ShareCodeDetailsEntity");
        assertEquals(0L, saved.getExpireAt());
    }
}
