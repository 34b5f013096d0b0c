package com.calvatix.sharebox.pages.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.media.web.ui.ExplorerActivity;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

/** The notices / classroom page lists the channel's cloud articles, newest first, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class UserBoxClassroomActivityTest {

    @Test
    public void listsChannelArticlesAndOpensOne() throws Exception {
        CloudStandIn cloud = AccountTestSupport.cloud();
        // Two jcnews articles with times 1000 and 2000, plus a help article at 3000 that is newer
        // than both but belongs to another channel.
        cloud.addArticle("jcnews", "old news", "d1", "https://example.org/1", 1000L);
        cloud.addArticle("jcnews", "new news", "d2", "https://example.org/2", 2000L);
        cloud.addArticle("help", "a help page", "d3", "https://example.org/3", 3000L);

        Intent intent = new Intent().putExtra("channel", "jcnews");
        UserBoxClassroomActivity activity = Robolectric.buildActivity(UserBoxClassroomActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The wait accepts two or more items, and the next line insists on exactly two, so the
        // help article must not appear.
        AccountTestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list has no child views until it is measured and laid out; without this,
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.tv_title);
        // The article with time 2000 comes before the one with 1000, which shows the order is
        // newest first.
        assertEquals("new news", firstTitle.getText().toString());

        Screens.tap(list.getChildAt(0));
        // The tap starts the activity straight away, so no wait is needed before reading it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/2", next.getStringExtra("url"));
    }
}
