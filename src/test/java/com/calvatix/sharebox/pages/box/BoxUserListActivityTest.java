package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static org.junit.Assert.assertEquals;

import android.view.View;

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

/** Job 3.13: the member list asks the connected box for its users: the administrator (me) and a member. */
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

        BoxUserListActivity activity = Robolectric.setupActivity(BoxUserListActivity.class);
        RecyclerView list = activity.findViewById(R.id.memberlist_rv);
        // 管理员, me, 成员, the member (not yet activated: an invite button shows)
        BoxTestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 4, 15_000);
        View member = Screens.laidOut(list).getChildAt(3);
        assertEquals(View.VISIBLE, member.findViewById(R.id.tv_btn_invate).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_btn_invate).getVisibility());   // no 邀请 on the 管理员 header
    }
}
