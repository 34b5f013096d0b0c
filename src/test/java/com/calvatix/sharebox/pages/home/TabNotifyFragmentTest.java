package com.calvatix.sharebox.pages.home;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.next;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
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

import java.time.Duration;

/** From the notices tab, reached from the home tab once its banner loaded: the system-notice row lists that channel's articles from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class TabNotifyFragmentTest {

    @Test
    public void systemNoticesRowListsNotices() throws Exception {
        AccountTestSupport.signIn("13900000921", null);
        AccountTestSupport.cloud().addArticle("systemjcandroid", "service notice", "d", "https://example.org/n", 5000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("fragmentTag", "mine")).setup().get();
        // the home tab is laid out before the cloud answers (the stand-in answers under its lock), as on a phone;
        // then it shows the cloud's classroom banner (a 320×120 picture), and the notices tab still lays out
        synchronized (AccountTestSupport.cloud()) {
            click(home, R.id.main);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ImageView banner = home.findViewById(R.id.iv_classroom);
        waitFor(() -> ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 320);
        click(home, R.id.main_find);
        click(home, R.id.rl_notify);
        UserBoxClassroomActivity notices = next(home, UserBoxClassroomActivity.class);
        RecyclerView list = notices.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("service notice", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
