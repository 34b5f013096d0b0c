package com.calvatix.sharebox.pages.home;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.user.AccountTestSupport;
import com.calvatix.sharebox.pages.user.UserBoxClassroomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job P2.8 from the notices tab: the system-notice row lists that channel's articles from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class TabNotifyFragmentTest {

    @Test
    public void systemNoticesRowListsNotices() throws Exception {
        AccountTestSupport.signIn("13900000921", null);
        AccountTestSupport.cloud().addArticle("systemjcandroid", "service notice", "d", "https://example.org/n", 5000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("fragmentTag", "find")).setup().get();
        click(home, R.id.rl_notify);
        UserBoxClassroomActivity notices = next(home, UserBoxClassroomActivity.class);
        RecyclerView list = notices.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("service notice", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
