/*
 * Lets the user rename the current box. The incoming "remark" extra is cleaned of disallowed
 * characters, and TextContentUtil limits the field to letters and digits. On done, a name of 2 to
 * 10 characters is sent with the connected box's code through requestUserBoxEdit. Only on success
 * is the name returned through PageRouter.setResultRemark before the page closes; back closes it
 * without sending anything.
 */
package com.calvatix.sharebox.pages.box;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.TextContentUtil;
import com.calvatix.sharebox.pages.PageRouter;

/**
 * 编辑名称页面
 */
public class BoxEditRemarkActivity extends BaseActivity implements View.OnClickListener {

    //控件
    private EditText remarkEdit;
    /**
     * Used by the anonymous request callback to pass this activity to JCToast.toastError.
     */
    private BoxEditRemarkActivity activity = BoxEditRemarkActivity.this;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_box_name);


        String remark= getIntent().getStringExtra("remark");

        remarkEdit = findViewById(R.id.et_name);
        TextContentUtil.setLettersAndDigitsOnly(remarkEdit);
        // The caller's remark is cleaned with stripIllegalChars before it is shown, so the
        // prefilled text already fits the field's character rules.
        remarkEdit.setText(TextContentUtil.stripIllegalChars(remark));
        remarkEdit.setHint(this.getString(R.string.remark_hint));
        ((TextView) findViewById(R.id.title_name)).setText(this.getResources().getString(R.string.remark));
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back://点击返回键
                finish();
                break;
            case R.id.delete_button://点clear清除
                remarkEdit.setText("");
                break;
            case R.id.tv_done://提交备注名称
                // The name is saved against the currently connected box's code, not a code passed
                // in the intent.
                String code = JCBoxManager.getInstance().findCurrConnBoxCode();

                String name = remarkEdit.getText().toString();
                // Empty, shorter than 2 or longer than 10 characters shows the hint as the error
                // and sends nothing; e.g. "A" is rejected and "Box1" is sent.
                if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 10) {
                    JCToast.show(getResources().getString(R.string.remark_hint));
                } else {
                    JCNetManager netManager = new JCNetManager();
                    netManager.requestUserBoxEdit(code, name, new RequestCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProcess(int total, String tip, Object extras) {

                        }

                        @Override
                        public void onSucceed(JCParams apiParams, BaseRsp result, Object extras) {
                            // The page closes only after the server accepts the name; on failure
                            // it stays open with the text kept.
                            PageRouter.setResultRemark(BoxEditRemarkActivity.this, name);
                            finish();
                        }

                        @Override
                        public void onFailed(int code, int apiCode, String msg, Object extras) {
                            JCToast.toastError(activity, apiCode, msg);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
                break;
        }
    }

    /**
     * 重写手机返回键监听事件
     */
    @Override
    public void onBackPressed() {
        finish(); //这一步退出当前界面
    }
}
