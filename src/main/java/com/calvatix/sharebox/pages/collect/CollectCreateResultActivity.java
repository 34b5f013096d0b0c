/*
 * Shows a collect code passed in the CollectCodeEntity intent extra and opens the share panel as
 * soon as the data is bound. setContent binds the views first and the data second, and a missing
 * intent or extra closes the screen. The password is taken from the decoded auth after its last
 * colon, the comment row appears only when a comment exists, and long-pressing the code or link
 * copies it. Activity results are forwarded to UMShareAPI so the share flow started here can
 * complete.
 */
package com.calvatix.sharebox.pages.collect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.share.ShareHelper;
import com.umeng.socialize.UMShareAPI;

/**
 * 创建或者编辑后展示结果的Activity
 */
public class CollectCreateResultActivity extends BaseActivity {
    private final String tag = "CollectCreateResultActivity";

    private BaseActivity activity = this;

    private TextView collectCodeView;//收集码
    private TextView passwordView;//密码
    private TextView validityView;//有效期
    private TextView linkView;//短链接
    private TextView commentView;//评论

    private RelativeLayout commentLayout;//评论需要控制Visible

    /**
     * Created on the first share and reused for later share button presses.
     */
    private ShareHelper shareHelper = null;

    /**
     * Set in bindData and read again by the share button.
     */
    private CollectCodeEntity collectCodeEntity = null;

    @SuppressLint("CheckResult")
    private void initViews() {
        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        RelativeLayout shareLayout = findViewById(R.id.rl_share);
        commentLayout = findViewById(R.id.rl_comment);
        collectCodeView = findViewById(R.id.tv_collect_code);
        passwordView = findViewById(R.id.tv_password);
        validityView = findViewById(R.id.tv_validity);
        linkView = findViewById(R.id.tv_link);
        commentView = findViewById(R.id.tv_comment);

        ViewUtils.onClick(backLayout, this::onBackClick);//返回按钮
        ViewUtils.onClick(shareLayout, this::onShareClick);//分享按钮

        //收集码长按事件
        collectCodeView.setOnLongClickListener(this::onCollectCodeLongClick);

        //链接长按事件
        linkView.setOnLongClickListener(this::onLinkLongClick);
    }

    private void bindData() {
        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the screen closes at once.
        if (null == intent) {
            JCLog.i(tag, "intent is null! Activity must finish!");
            finish();
            return;
        }
        // A missing extra also closes the screen before any view is filled in.
        collectCodeEntity = (CollectCodeEntity) intent.getSerializableExtra("CollectCodeEntity");
        if (null == collectCodeEntity) {
            JCLog.i(tag, "collectCodeEntity is null! Activity must finish!");
            finish();
            return;
        }

        //设置数据
        collectCodeView.setText(collectCodeEntity.getCollectCode());

        String encode = collectCodeEntity.getAuth();
        //Base64编码转文字:最后的字符才是
        String temp = Base64Coder.decodeString(encode);
        String password = "";
        // Only text after the last colon counts as the password: a decoded "x:1234" gives "1234",
        // while "x:" or text with no colon leaves it empty.
        if (temp.contains(":") && !temp.endsWith(":")) {//编码取出的内容没有以:结尾，并且有组成部分
            password = temp.substring(temp.lastIndexOf(":") + 1);
        }

        JCLog.i(tag, "hasPassword =" + !TextUtils.isEmpty(password));

        // An empty password shows the fixed text 无 instead of a blank field.
        passwordView.setText(TextUtils.isEmpty(password) ? "无" : password);

        String comment = collectCodeEntity.getComment();
        if (!TextUtils.isEmpty(comment)) {
            commentLayout.setVisibility(View.VISIBLE);
            commentView.setText(comment);
            commentView.requestLayout();
        } else {
            commentLayout.setVisibility(View.GONE);
        }

        // An expireAt of 0 is shown as permanent validity; any other value is shown as a formatted
        // date and time.
        String validText = 0 == collectCodeEntity.getExpireAt() ?
                getResources().getString(R.string.collect_create_permanent_valid) : TimeFormatter.formatDateTime(collectCodeEntity.getExpireAt());
        validityView.setText(String.format(getResources().getString(R.string.collect_create_result_valid_time), validText));

        linkView.setText(collectCodeEntity.getUrl());

        // Sharing starts automatically once the data is shown; the share button repeats it.
        shareCollectCode(collectCodeEntity);//分享
    }

    //返回按钮
    private void onBackClick(Object o) throws Exception {
        finish();
    }

    //收集码长按事件
    private boolean onCollectCodeLongClick(View v) {
        // An empty field returns false, so the long press is not consumed and nothing is copied.
        if (TextUtils.isEmpty(collectCodeView.getText())) {
            return false;
        }
        boolean result = ViewUtils.copyToClipboard(collectCodeView.getText().toString());
        // The toast appears only when copyToClipboard reports success, and that same result tells
        // the system whether the press was handled.
        if (result) {
            JCToast.show(MyApplication.getInstance().getResources().getString(R.string.clipboard_copy_success));
        }
        return result;
    }

    //链接长按事件
    private boolean onLinkLongClick(View v) {
        if (TextUtils.isEmpty(linkView.getText())) {
            return false;
        }
        boolean result = ViewUtils.copyToClipboard(linkView.getText().toString());
        if (result) {
            JCToast.show(MyApplication.getInstance().getResources().getString(R.string.clipboard_copy_success));
        }
        return result;
    }

    //分享事件
    private void onShareClick(Object o) throws Exception {
        shareCollectCode(collectCodeEntity);
    }

    ////分享收集码
    private void shareCollectCode(CollectCodeEntity collectCodeEntity) {
        JCLog.i(tag, "shareCollectCode():collectCodeEntity = " + collectCodeEntity);
        if (null == collectCodeEntity) {
            JCLog.i(tag, "shareCollectCode():collectCodeEntity is null!");
            return;
        }

        // Created with this activity, which also receives the share results forwarded in
        // onActivityResult.
        if (null == shareHelper) {
            shareHelper = new ShareHelper(activity);
        }
        // Sends the entity's title, description, link and image, an empty fourth argument, and the
        // share_title_to_friend text.
        shareHelper.share(collectCodeEntity.getTitle(), collectCodeEntity.getDesc(), collectCodeEntity.getUrl(),
                "", collectCodeEntity.getImg(), MyApplication.getInstance().getResources().getString(R.string.share_title_to_friend));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs this result to complete its callbacks after returning from another
        // app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_collect_create_result);
        // initViews must run before bindData, which writes into the view fields that initViews
        // sets.
        initViews();
        bindData();
    }

}
