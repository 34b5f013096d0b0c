/*
 * Lets the user change their nickname. setContent fills the edit box from the "nickname" intent
 * extra, passed through TextContentUtil.stripIllegalChars, and applies
 * TextContentUtil.setLettersAndDigitsOnly to it. onClick handles three views: back, clear, and
 * done. Done checks the length and sends the name with requestUserEdit. On success it updates the
 * stored login user, returns the server's nickname through PageRouter.setResultNickName and
 * closes. On failure it logs and shows a toast, and the page stays open.
 */
package com.calvatix.sharebox.pages.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserEditRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.TextContentUtil;
import com.calvatix.sharebox.pages.PageRouter;

public class UserEditNickNameActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserEditNickNameActivity";
    /**
     * Kept so the anonymous RequestCallBack can pass the activity, since inside the callback
     * `this` would mean the callback itself.
     */
    private UserEditNickNameActivity activity = this;
    private EditText nickNameEdit;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.delete_button:
                nickNameEdit.setText("");
                break;
            case R.id.tv_done:
                // 保存修改
                String newName = nickNameEdit.getText().toString();
                // Accepts 2 to 10 characters: "a" (1) and "abcdefghijk" (11) show the hint and
                // send nothing, while "ab" or "abcdefghij" go on to the request.
                if (TextUtils.isEmpty(newName)
                        || newName.length() < 2 || newName.length() > 10) {
                    JCToast.show(getResources().getString(R.string.remark_hint));
                    return;
                }
                JCNetManager netManager = new JCNetManager();
                netManager.requestUserEdit(newName, "", new RequestCallBack<UserEditRsp>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProcess(int progress, String msg, Object tag) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailed(int httpCode, int resultCode, String errorMsg, Object tag) {
                        JCLog.i(TAG,"onFailed:resultCode=" + resultCode + " errorMsg=" + errorMsg);
                        JCToast.toastError(activity,resultCode,errorMsg);
                    }

                    @Override
                    public void onSucceed(JCParams apiParams, BaseRsp<UserEditRsp> rsp, Object tag) {
                        // Read-modify-write of the locally stored login user, so only the nickname
                        // changes and the other stored fields are kept.
                        UserEntity user = JCDbManager.getInstance().getLoginUser();
                        // The stored name is the validated newName that was sent, not the edit
                        // box's text when the reply arrives.
                        user.setNickName(newName);
                        JCDbManager.getInstance().insertOrUpdateLoginUser(user);
                        // The caller receives the nickname from the server's reply, while the
                        // local store holds the name that was sent; this assumes getData() and
                        // getUser() are present on success.
                        PageRouter.setResultNickName(activity,rsp.getData().getUser().getNickName());
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_nickname);
        String nickName = getIntent().getStringExtra("nickname");
        nickNameEdit = findViewById(R.id.et_name);
        nickNameEdit.setText(TextContentUtil.stripIllegalChars(nickName));
        TextContentUtil.setLettersAndDigitsOnly(nickNameEdit);
        TextView titleName = findViewById(R.id.title_name);
        titleName.setText(getResources().getString(R.string.nickname_title));
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }
}
