/*
 * Shows the name of a box passed in the "UserBoxEntity" intent extra and offers a bind-admin
 * action. That action asks JCBoxManager to connect to the same box with the flag true, opens the
 * home page and closes this screen. Back also closes it.
 */
package com.calvatix.sharebox.pages.box.add;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.util.DeviceUtil;

public class BoxBindActivity extends BaseActivity {

    private static final String TAG = "BoxBindActivity";

    private BoxBindActivity activity;

    private AppCompatTextView nameView;
    private AppCompatTextView bindAdminView;

    public BoxBindActivity() {
        this.activity = this;
    }

    @Override
    protected void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_bind);
        nameView = findViewById(R.id.atv_name);
        bindAdminView = findViewById(R.id.atv_bind_admin);
        Intent intent = getIntent();
        // The key must match the one the launching page uses. If the extra is missing, the name
        // stays unset.
        UserBoxEntity entity = (UserBoxEntity) intent.getSerializableExtra("UserBoxEntity");
        if (entity != null) {
            nameView.setText(entity.getDisplay());
        }
        RelativeLayout backView = findViewById(R.id.rl_title_back);
        DeviceUtil.setThrottledClickListener(backView, this::goBack);
        // The lambda captures the entity read once here. If it was null, null is what bindAdmin
        // passes on.
        DeviceUtil.setThrottledClickListener(bindAdminView, (view) -> bindAdmin(entity, view));
    }

    private void goBack(Object object) throws Exception {
        onBackPressed();
    }

    private void bindAdmin(UserBoxEntity entity, Object object) throws Exception {
        JCLog.d(TAG, "TEST_CONNECT:BindAdmin connectSelectBox");
        // The connect call is issued with a null third argument, and navigation follows right away
        // without waiting on any outcome.
        JCBoxManager.getInstance().connectSelectBox(entity, true, null);
        PageRouter.openHomePage(activity);
        // Finishing after opening home takes this screen off the back stack, so back from home
        // does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
