/*
 * Shows one box user's details: avatar, nickname with masked mobile, and creation date, all read
 * from the UserEntity passed in the launching intent. The page also offers two actions. A user who
 * is not yet activated gets an invite action, which shares a download link naming both mobiles and
 * the masked box serial number. Every user gets a remove action, which first asks for confirmation
 * and then calls AliceManager.removeBoxUser. On success it posts a BOX_USER_REMOVE event carrying
 * the user so other pages can react, then closes. setContent must load the current box connection
 * before init, because init captures the box values.
 */
package com.calvatix.sharebox.pages.box;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.views.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class BoxUserDetailsActivity extends BaseActivity {

    private static final String TAG = "BoxUserDetailsActivity";

    /**
     * Explicit reference to the activity, used as the Context inside lambdas and the anonymous
     * ReqObserver, where "this" would mean something else.
     */
    private BaseActivity activity = this;

    private ImageView headImage;

    private TextView nameText;

    private TextView createdAtText;

    private TextView actionButton;

    private RelativeLayout rightTitleLayout;

    /**
     * Current box connection from JCBoxManager.findCurrConn(). It may be null, in which case the
     * remark and serial number become empty strings.
     */
    private UserBoxEntity userBox = null;

    /**
     * Fills the views from the "user" intent extra. A missing intent or extra returns quietly and
     * leaves the layout's defaults, with no click handlers on the invite or remove actions.
     */
    public void init() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        final UserEntity user = (UserEntity) intent.getSerializableExtra("user");
        if (user == null) {
            return;
        }

        // Prefers the head image and falls back to the photo when it is empty. Glide shows the
        // default avatar if loading fails.
        String icon = TextUtils.isEmpty(user.getHeadImg()) ? user.getPhoto() : user.getHeadImg();
        Glide.with(activity).load(icon).error(R.mipmap.headim_default).circleCrop().into(headImage);

        // The formatted name is reused later as the first argument of the remove-confirmation
        // text.
        String name = String.format(getResources().getString(R.string.user_details_name), user.getNickNameDsplay(), DeviceUtil.maskPhoneNumber(user.getMobile()));
        nameText.setText(name);

        long createdAt = user.getCreatedAt();
        // Zero or negative timestamps keep this placeholder instead of a formatted date.
        String createdText = "— —";
        if (createdAt > 0) {
            createdText = DateUtil.formatIsoDateMillis(createdAt);
        }
        createdAtText.setText(createdText);

        // Status 1 counts as activated: the invite action is hidden. Any other status shows it and
        // wires it to shareInvite.
        if (1 == user.getStatus()) {//已激活
            long activedAt = user.getActivedAt();
            if (activedAt > 0) {
                DateUtil.formatIsoDateMillis(activedAt);
            }

            rightTitleLayout.setVisibility(View.GONE);
        } else {
            rightTitleLayout.setVisibility(View.VISIBLE);
            DeviceUtil.setThrottledClickListener(rightTitleLayout, t -> onInviteClick(user, t));
        }

        // Remark and serial number are captured once here, so they reflect the box loaded in
        // setContent, not any later change.
        String remark = userBox == null ? "" : userBox.getDisplay();
        String boxSn = userBox == null ? "" : userBox.getSn();
        DeviceUtil.setThrottledClickListener(actionButton, t -> showRemoveDialog(user, name, remark, boxSn, t));
    }

    private void onInviteClick(UserEntity user, Object event) throws Exception {
        shareInvite(user);
    }

    /**
     * Confirmation dialog: the left button only dismisses, and the right button dismisses and then
     * starts the removal request.
     */
    private void showRemoveDialog(final UserEntity user, final String name, final String remark, final String boxSn, Object t) throws Exception {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setOnLeftClickListener((v) -> dialog.dismiss());
        dialog.setOnRightClickListener(view -> onRemoveConfirmed(dialog, user, view));
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setRightButtonTextColor(getResources().getColor(R.color.colorRed));
        dialog.setTitle(getResources().getString(R.string.hint));
        // Template arguments in order: formatted name, box display remark, masked box serial
        // number.
        dialog.setContentText(String.format(getResources().getString(R.string.user_details_remove_hint), name, remark, DeviceUtil.maskBoxSn(boxSn)));
        dialog.show();
    }

    private void onRemoveConfirmed(final CommonDialog dialog, final UserEntity user, View view) {
        dialog.dismiss();

        removeUser(user);
    }

    private void onBackClick(Object t) throws Exception {
        finish();
    }

    /**
     * Every ReqObserver callback that touches the UI hops onto the Android main thread through a
     * one-item Observable before acting.
     */
    @SuppressLint("CheckResult")
    private void removeUser(final UserEntity removeUser) {
        JCLog.i(TAG, "removeUser:" + removeUser);
        // A null user is logged and ignored, so no request is sent.
        if (removeUser == null) {
            return;
        }

        AliceManager.removeBoxUser(removeUser.getUserId(), new ReqObserver() {
            @Override
            public void onFailure(final int code, final String error, JSONObject jObj) {
                JCLog.i(TAG, "removeBoxUser onFailure():[" + code + "]" + error);

                Observable
                        .just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            JCToast.toastError(activity, code, error);
                        });
            }

            @Override
            public void onFinish() {
                JCLog.i(TAG, "removeBoxUser onFinish()");

                Observable
                        .just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            cancelProgressDialog();
                        });
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "removeBoxUser onStart()");

                Observable
                        .just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            showProgressDialog(true);
                        });
            }

            // The event is posted on the main thread and carries the same UserEntity object, which
            // receivers such as the member list use to drop the row. The activity then finishes
            // without waiting for the event.
            @Override
            public void onSuccess(JSONObject jObj) {
                JCLog.i(TAG, "removeBoxUser onSuccess():" + jObj);

                Observable
                        .just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            JCEvent<UserEntity> event = new JCEvent<>(UserEntity.class, JCEventType.BOX_USER_REMOVE);
                            event.setData(removeUser);
                            JCEventManager.post(event);
                        });

                // The success toast is scheduled with a delay of 200 so it is shown as the page
                // closes.
                JCToast.showDelayTime(getResources().getString(R.string.user_details_remove_success), 200);
                finish();
            }
        });
    }

    /**
     * 分享邀请
     */
    private void shareInvite(UserEntity user) {
        // Both mobiles are masked before they go into shared text: the logged-in user as inviter,
        // the row's user as invitee.
        String inviterMobile = DeviceUtil.maskPhoneNumber(JCDbManager.getInstance().getLoginUserMobile());
        String inviteeMobile = DeviceUtil.maskPhoneNumber(user.getMobile());

        // With no current box, an empty string is passed to maskBoxSn.
        String boxSn = DeviceUtil.maskBoxSn(userBox == null ? "" : userBox.getSn());

        String title = String.format(getResources().getString(R.string.invite_add_share_title), inviteeMobile);
        String desc = String.format(getResources().getString(R.string.invite_add_share_desc), inviterMobile, inviteeMobile, boxSn);

        ShareManager shareManager = new ShareManager(activity);
        // Shares the app download URL with the invite title and description.
        shareManager.shareUrlWithIcon(title, desc, JCHost.URL_DOWNLOAD_APP, "", "");
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_user_details);
        // Must run before init(), which reads userBox to build the remove dialog's remark and
        // serial number.
        userBox = JCBoxManager.getInstance().findCurrConn();

        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        createdAtText = findViewById(R.id.tv_create_at);
        actionButton = findViewById(R.id.tv_button);
        rightTitleLayout = findViewById(R.id.rl_title_right);

        RelativeLayout leftTitleLayout = findViewById(R.id.rl_title_back);
        // Throttled so repeated quick taps do not call finish several times.
        DeviceUtil.setThrottledClickListener(leftTitleLayout, this::onBackClick);

        // Called last because it writes into the views looked up above.
        init();
    }

    @Override
    protected void setStatusBar() {
        setStatusBarForImmersionMode();
    }
}
