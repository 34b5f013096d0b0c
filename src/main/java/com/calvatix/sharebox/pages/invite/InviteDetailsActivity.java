/*
 * Shows one invite code in detail and lets the user share or delete it. The code comes from the
 * serializable "invite" extra, and init loads its details once through requestUserInviteDetails.
 * On success, the callback fills the views, stores the returned entity in the entity field and
 * picks the delete prompt in deleteHint. Sharing and deleting both act on that stored field, so
 * while it is still null each ends early with a log line. A successful delete closes the page.
 */
package com.calvatix.sharebox.pages.invite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserInviteDetailsRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.views.CommonDialog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

@Route
public class InviteDetailsActivity extends BaseActivity {

    private static final String TAG = "InviteDetailsActivity";

    private RelativeLayout rightLayout;
    private TextView inviteCodeView;
    private TextView createdAtView;
    private TextView useByView;
    private TextView useAtView;
    private TextView actionButton;
    private TextView remarkView;

    /**
     * Dialog text chosen in onSucceed to match used or unused status; null until the details have
     * loaded.
     */
    private String deleteHint;

    private BaseActivity activity = this;
    private Gson gson = new Gson();

    /**
     * Entity from the details response, not the one in the intent; only onSucceed assigns it.
     */
    private InviteCodeEntity entity;

    /**
     * Same field mapping as the list page; returns after logging when called with null, as happens
     * before the details arrive.
     */
    private void share(InviteCodeEntity entity) {
        JCLog.i(TAG, "share:" + entity);
        if (entity == null)
            return;
        String title = entity.getTitle();
        String desc = entity.getDesc();
        String linkUrl = entity.getUrl();
        String iconUrl = entity.getImg();
        new ShareManager(activity).shareUrlWithIcon(title, desc, linkUrl, "", iconUrl);
    }

    @SuppressLint("CheckResult")
    private void getData() {
        JCLog.i(TAG, "getData()");
        Intent intent = getIntent();
        if (intent == null)
            return;
        // This local copy only supplies the code for the request and shadows the entity field.
        InviteCodeEntity entity = (InviteCodeEntity) intent.getSerializableExtra("invite");
        if (entity == null) {
            return;
        }
        String code = entity.getInviteCode();
        new JCNetManager().requestUserInviteDetails(code, new RequestCallBack<UserInviteDetailsRsp>() {

            private void showProgress(Integer it) throws Exception {
                showProgressDialog(true);
            }

            private void hideProgress(Integer it) throws Exception {
                cancelProgressDialog();
            }


            @Override
            public void onStart() {
                JCLog.i(TAG, "requestUserInviteDetails onStart()");
                // As on the list page, dialog calls are posted to the main thread regardless of
                // the callback's thread.
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(it -> showProgress(it));
            }

            @Override
            public void onProcess(int process, String msg, Object arg1) {
                JCLog.i(TAG, "requestUserInviteDetails onProcess()");
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "requestUserInviteDetails onFinished()");
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(it -> hideProgress(it));
            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object arg1) {
                JCLog.i(TAG, "requestUserInviteDetails onFailed():[" + resultCode + "]" + errorMsg);
                // On failure a toast shows the result code and message; the views stay unfilled
                // and entity stays null.
                JCToast.toastError(activity, resultCode, errorMsg);
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<UserInviteDetailsRsp> result, Object arg1) {
                JCLog.i(TAG, "requestUserInviteDetails onSucceed():" + result);
                // One catch covers both a null data object and a null entity inside it. Either way
                // the views stay unfilled and entity ends up null.
                try {
                    InviteDetailsActivity.this.entity = result.getData().getInviteCodeEntity();
                    inviteCodeView.setText(InviteDetailsActivity.this.entity.getInviteCode());
                    createdAtView.setText(DateUtil.formatMinute(InviteDetailsActivity.this.entity.getCreatedAt()));
                    // Status 0 is unused: the share button in rightLayout is shown and the use
                    // time is cleared. Any other status is treated as used, showing the consumer
                    // phone and use time and hiding sharing.
                    if (InviteDetailsActivity.this.entity.getStatus() == 0) {
                        useByView.setText(getResources().getString(R.string.invite_code_unuse));
                        useByView.setTextColor(getResources().getColor(R.color.colorRed));
                        useAtView.setText("");
                        rightLayout.setVisibility(View.VISIBLE);
                        deleteHint = getResources().getString(R.string.invite_details_delete_unuse);
                    } else {
                        useByView.setText(InviteDetailsActivity.this.entity.getConsumerPhone());
                        useByView.setTextColor(getResources().getColor(R.color.colorGrey99));
                        useAtView.setText(DateUtil.formatMinute(InviteDetailsActivity.this.entity.getConsumeAt()));
                        rightLayout.setVisibility(View.GONE);
                        deleteHint = getResources().getString(R.string.invite_details_delete_used);
                    }
                } catch (NullPointerException e) {
                    JCLog.e(TAG, "result.getData() is null!");
                }
            }
        });
    }

    /**
     * Besides binding views, this starts the only details load; onResume does not reload.
     */
    @SuppressLint("CheckResult")
    private void init() {
        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        rightLayout = findViewById(R.id.rl_title_right);
        inviteCodeView = findViewById(R.id.tv_invite_code);
        createdAtView = findViewById(R.id.tv_create_at);
        useByView = findViewById(R.id.tv_use_by);
        useAtView = findViewById(R.id.tv_use_at);
        actionButton = findViewById(R.id.tv_button);
        remarkView = findViewById(R.id.tv_box_remark);

        // The remark line shows the current box's display name and its serial passed through
        // DeviceUtil.maskBoxSn; with no connected box it keeps the layout's own text.
        UserBoxEntity entity = JCBoxManager.getInstance().findCurrConn();
        if (entity != null) {
            remarkView.setText(String.format(MyApplication.getInstance().getResources().getString(R.string.user_details_name),
                    entity.getDisplay(), DeviceUtil.maskBoxSn(entity.getSn())));
        }

        DeviceUtil.setThrottledClickListener(backLayout, o -> onBackClick(o));
        DeviceUtil.setThrottledClickListener(rightLayout, o -> onShareClick(o));
        DeviceUtil.setThrottledClickListener(actionButton, o -> onDeleteClick(o));

        getData();
    }

    /**
     * Deletes by code. On success the page finishes and the list page reloads in its onResume; on
     * failure a toast is shown and the page stays open.
     */
    private void deleteInviteCode(InviteCodeEntity entity) {
        JCLog.i(TAG, "deleteInviteCode:" + entity);
        if (entity == null) {
            JCLog.e(TAG, "deleteInviteCode param is null!");
            return;
        }

        new JCNetManager().requestUserInviteDelete(entity.getInviteCode(), new RequestCallBack() {
            @Override
            public void onStart() {
                JCLog.i(TAG, "deleteInviteCode onStart()");
            }

            @Override
            public void onProcess(int process, String msg, Object arg1) {
                JCLog.i(TAG, "deleteInviteCode onProcess()");
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "deleteInviteCode onFinished()");
            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object arg1) {
                JCLog.i(TAG, "deleteInviteCode onFailed():[" + resultCode + "]" + errorMsg);
                JCToast.toastError(activity, resultCode, errorMsg);
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp result, Object arg1) {
                JCLog.i(TAG, "deleteInviteCode onSucceed():" + result);
                finish();
            }
        });

    }

    private void onBackClick(Object it) throws Exception {
        finish();
    }

    private void onShareClick(Object it) throws Exception {
        share(entity);
    }

    /**
     * Builds a new confirm dialog on each tap: the left button only dismisses, and the right one
     * dismisses and then deletes. The prompt is deleteHint, which differs for used and unused
     * codes.
     */
    private void onDeleteClick(Object it) throws Exception {
        CommonDialog dialog = new CommonDialog(activity);

        dialog.setOnLeftClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setOnRightClickListener(v -> onConfirmDelete(dialog, v));
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.setRightButtonTextColor(getResources().getColor(R.color.colorRed));
        dialog.setTitle(getResources().getString(R.string.hint));
        dialog.setContentText(deleteHint);
        dialog.show();
    }

    private void onConfirmDelete(final CommonDialog dialog, View it) {
        dialog.dismiss();
        deleteInviteCode(entity);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_details);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart()");
    }

    /**
     * Only logs; the details are loaded once from init, not on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
    }
}
