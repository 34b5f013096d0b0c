package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The member list asks the connected box for its users: the administrator (me) and a member. */
@RunWith(RobolectricTestRunner.class)
public class BoxUserListActivityTest {

    @Test
    public void listsMembersOfTheConnectedBox() throws Exception {
        BoxTestSupport.connected();
        UserEntity me = new UserEntity();   // what the app stores from user/info after a login
        me.setUserId(BoxTestSupport.USER_ID);
        me.setMobile(BoxTestSupport.PHONE);
        JCDbManager.getInstance().insertOrUpdateLoginUser(me);
        call(o -> AliceManager.addBoxUser("13900000078", o)).data();

        ActivityController<BoxUserListActivity> page = Robolectric.buildActivity(BoxUserListActivity.class).setup();
        BoxUserListActivity activity = page.get();
        RecyclerView list = activity.findViewById(R.id.memberlist_rv);
        // 管理员, me, 成员, the member (not yet activated: an invite button shows)
        BoxTestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 4, 15_000);
        View member = Screens.laidOut(list).getChildAt(3);
        assertEquals(View.VISIBLE, member.findViewById(R.id.tv_btn_invate).getVisibility());
        View name = member.findViewById(R.id.member_name);
        Rect drawn = new Rect();   // the member's name is drawn whole, inside its row
        assertTrue(name.getGlobalVisibleRect(drawn) && name.getHeight() > 0 && drawn.height() == name.getHeight() && name.getTop() >= 0);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_btn_invate).getVisibility());   // no 邀请 on the 管理员 header
        assertTrue(activity.findViewById(R.id.title_name).isShown());   // the page's title, 成员管理
        assertEquals(activity.getString(R.string.member_manage), ((TextView) activity.findViewById(R.id.title_name)).getText().toString());

        page.pause().stop().restart().start().resume();   // to another page and back: the list reloads into the same rows
        BoxTestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 4, 15_000);
        Screens.laidOut(list);
        for (int header : new int[] {0, 2}) {   // 管理员 and 成员 show their title alone
            assertTrue(list.getChildAt(header).findViewById(R.id.title_text).isShown());
            for (int id : new int[] {R.id.tv_btn_invate, R.id.member_im, R.id.member_name, R.id.member_date, R.id.iv_member_unactivate}) {
                assertFalse(list.getChildAt(header).findViewById(id).isShown());
            }
        }
    }
}
