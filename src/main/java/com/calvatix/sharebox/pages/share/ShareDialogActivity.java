/*
 * Collects a comment and an optional expiry for a new share code and then shares the created
 * code's link. initData reads the file count, total size, file list and first file name from the
 * intent. Those values fill the info texts and the comment hint, and the keyboard opens after a
 * short delay. expireAt is shared by the validity switch, the date picker and doShare; 0 means
 * permanent. doShare calls AliceManager.createShareCode and reads title, desc, url and img from
 * the "data" object of the response. It then opens ShareHelper on the main thread, and every share
 * outcome closes the page.
 */
package com.calvatix.sharebox.pages.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.InputHelper;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.share.ShareHelper;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.widgets.SwitchButton;
import com.calvatix.sharebox.widgets.TimePickerDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 输入分享码备注页面
 */
@Deprecated
public class ShareDialogActivity extends BaseActivity {

    private static final String TAG = "ShareDialogActivity";

    /**
     * This reference to the activity is used inside the anonymous request and share listeners,
     * where this would mean the listener.
     */
    private BaseActivity activity = this;

    @Override
    @SuppressLint("CheckResult")
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_dialog);
        ImageView ivClose = findViewById(R.id.iv_close);
        ImageView ivDone = findViewById(R.id.iv_done);
        validityLayout = findViewById(R.id.ll_validity_date);
        validityDateView = findViewById(R.id.tv_validity_date);
        commentEdit = findViewById(R.id.et_share_content);
        lengthView = findViewById(R.id.tv_length);
        countView = findViewById(R.id.tv_count);
        sizeView = findViewById(R.id.tv_size);
        validitySwitch = findViewById(R.id.switch_button);
        // The switch starts on (permanent); the checkedChanges subscription below immediately
        // emits this true, which sets expireAt to 0 and hides the date row.
        validitySwitch.setChecked(true);

        // 去掉输入中的换行
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning the input with "\n" removed replaces what would be inserted, so typed
                // or pasted line breaks never reach the text.
                return source.subSequence(start, end).toString().replace("\n", "");
            }
        };

        // The view's first existing filter is kept ahead of the newline filter instead of being
        // replaced by it.
        commentEdit.setFilters(new InputFilter[]{
                commentEdit.getFilters()[0],
                filter
        });

        InputHelper.setup(commentEdit);

        //设置输入事件监听
        RxTextView.textChanges(commentEdit)
                  .subscribe(s -> updateLengthCount(s));

        //设置有效期开关按钮
        RxCompoundButton.checkedChanges(validitySwitch)
                        .subscribe(on -> onValidityToggled(on));

        //设置有效期行的点击事件
        ViewUtils.setOnClick(validityLayout, o -> onValidityRowClick(o));

        ViewUtils.setOnClick(ivClose, o -> onCloseClick(o));

        ViewUtils.setOnClick(ivDone, o -> onDoneClick(o));

        initData(getIntent());
    }

    private int shareFileCount;//要分享的文件总个数
    private long shareFileSize;//文件总大小
    private String shareFiles;//要分享的文件
    private EditText commentEdit;//备注内容输入框控件
    private TextView lengthView;// 输入文字长度UI控件
    private TextView countView;// 分享的文件总个数
    private TextView sizeView;// 分享的文件总大小
    private long expireAt = 0;
    private SwitchButton validitySwitch;
    private LinearLayout validityLayout;
    private TextView validityDateView;
    private TimePickerView datePicker;

    /**
     * 获取输入的备注
     */
    public String getComment() {
        // An empty input falls back to the hint, which initData builds from the first file name
        // and file count, so a comment is always sent.
        String text = commentEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            return text;
        } else {
            return commentEdit.getHint().toString();
        }
    }

    @SuppressLint("CheckResult")
    private void doShare() {
        JCLog.i(TAG, "doShare() shareFileCount=" + shareFileCount + " | shareFileSize=" + shareFileSize + " | shareFiles = " + shareFiles + " | expireAt = " + expireAt);

        // 验证有效时间
        if (0 < expireAt && expireAt <= System.currentTimeMillis()) {
            JCToast.show(getResources().getString(R.string.valid_time_invalid));
            return;
        }

        // The comment is read at call time, so whatever is in the box (or the hint) when Done is
        // tapped is sent.
        AliceManager.createShareCode(shareFileCount, shareFileSize, shareFiles, getComment(), expireAt, new ReqObserver() {
            @Override
            public void onFailure(int status, String msg, JSONObject jsonObject) {
                JCLog.i(TAG, "TEST_SHARE:createShareCode onFailure [" + status + "]" + msg);
                JCToast.toastError(activity, status, msg);
                // A failed creation shows the error and closes the page, so there is no retry from
                // here.
                finish();
            }

            @Override
            public void onFinish() {
                // The progress dialog is only touched while the activity is still alive, since
                // failure or sharing may already have finished it.
                if (activity != null && !activity.isFinishing()) {
                    cancelProgressDialog();
                }
            }

            @Override
            public void onStart() {
                if (activity != null && !activity.isFinishing()) {
                    showProgressDialog(true);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JCLog.i(TAG, "TEST_SHARE:createShareCode onSuccess:resp = " + jsonObject);
                // The response fields live under "data"; optString gives an empty string for any
                // missing field.
                jsonObject = jsonObject.optJSONObject("data");
                if (jsonObject == null) {
                    JCLog.e(TAG, "data in resp is null!");
                    finish();
                    return;
                }
                String title = jsonObject.optString("title");
                String desc = jsonObject.optString("desc");
                String url = jsonObject.optString("url");
                String img = jsonObject.optString("img");

                // The share UI is started through an observable on the main thread, whatever
                // thread delivers onSuccess.
                Observable.just(1)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(integer -> shareToPlatforms(title, desc, url, img, integer));
            }

            private void shareToPlatforms(final String title, final String desc, final String url, final String img, Integer integer) throws Exception {

                ShareHelper picker = new ShareHelper(activity);

                // Every share outcome (cancel, error, result) closes the page.
                picker.share(title, desc, url, "", img, new UMShareListener() {
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        JCLog.i(TAG, "UMShareListener onCancel()");
                        finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        JCLog.i(TAG, "UMShareListener onError()");
                        JCToast.show(t.getMessage());
                        finish();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        JCLog.i(TAG, "UMShareListener onResult()");
                        finish();
                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        JCLog.i(TAG, "UMShareListener onStart()");
                        // For these two platforms the page closes one second after sharing starts,
                        // without waiting for onResult.
                        if (platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        }
                    }
                });
            }
        });
    }

    private void showKeyboard(){
        // Focus is requested first so the soft keyboard has a target.
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm){
            imm.showSoftInput(commentEdit, 0);
        }
    }

    /**
     * <p>
     * 更新输入框字数计数
     *
     * @param charSequence
     */
    private void updateLengthCount(CharSequence charSequence) throws Exception {
        // The counter shows the current text length through a format resource and updates on every
        // text change, including the initial emission on subscribe.
        String lengthText = String.format(activity.getResources().getString(R.string.share_dialog_content_length), charSequence.length() );
        lengthView.setText(lengthText);
    }

    private void onValidityToggled(Boolean on) throws Exception {
        JCLog.i(TAG, "点击有效期按钮");
        // On means permanent: expireAt is cleared and the row hidden. Off opens the picker, which
        // switches back on if closed without a valid date.
        if (on) {
            expireAt = 0;
            validityLayout.setVisibility(View.GONE);
        } else {
            showDatePicker();
        }
    }

    /**
     * <p>
     * 初始化
     *
     * @param intent
     */
    private void initData(Intent intent) {
        if (null == intent) {
            finish();
            return;
        }

        // Missing extras default to a count and size of 0 and null strings; onNewIntent calls this
        // again, replacing these values but keeping expireAt and the switch as they are.
        shareFileCount = intent.getIntExtra("count", 0);
        shareFileSize = intent.getLongExtra("size", 0);
        shareFiles = intent.getStringExtra("files");
        String firstFileName = intent.getStringExtra("firstFileName");
        commentEdit.setHint(String.format(activity.getResources().getString(R.string.share_dialog_hint), firstFileName, shareFileCount));
        String countText = String.format(activity.getResources().getString(R.string.share_dialog_info_count), shareFileCount);
        countView.setText(countText);
        String sizeText = String.format(activity.getResources().getString(R.string.share_dialog_info_size), DisplayUtils.formatSize(shareFileSize));
        sizeView.setText(sizeText);

        // The keyboard is opened 500 ms later through the view's queue, not during setup.
        commentEdit.postDelayed(() -> showKeyboard(), 500);

    }

    private void onValidityRowClick(Object o) throws Exception {
        JCLog.i(TAG, "点击有效期行");
        showDatePicker();
    }

    private void onCloseClick(Object o) throws Exception {
        finish();
    }

    private void onDoneClick(Object o) throws Exception {
        doShare();
    }

    /**
     * <p>
     * 日期选择器面板"确认"操作回调（包括了年月日时分）
     *
     * @param date 选择的日期
     * @param v    弹出的View对象
     */
    private void onDateSelected(Date date, View v) {
        expireAt = date.getTime();

        // 验证有效时间
        if (0 < expireAt && expireAt <= System.currentTimeMillis()) {
            JCToast.show(getResources().getString(R.string.valid_time_invalid));
            expireAt = 0;
            return;
        }

        JCLog.i(TAG, "expireAt = " + expireAt + " | " + TimeFormatter.formatMillis(expireAt));
        validityLayout.setVisibility(View.VISIBLE);
        // The row shows the formatted picked date and the picker is closed here; the nonzero
        // expireAt makes the dismiss callback leave the switch off.
        validityDateView.setText(TimeFormatter.formatDate(date));
        datePicker.dismiss();
    }

    /**
     * <p>
     * 日期选择器面板关闭回调
     */
    private void onPickerDismissed(Object o) {
        // Closing with expireAt 0 (cancelled or refused date) turns the switch on, which also
        // hides the row and keeps expireAt 0.
        if (0 == expireAt) {
            validityLayout.setVisibility(View.GONE);
            validitySwitch.setChecked(true);
        }
    }

    /**
     * <p>
     * 弹出日期选择器
     */
    private void showDatePicker() {
        // Built once and reused; the initial selection and the allowed range, now to 30 years
        // ahead, are fixed at the first opening.
        if (null == datePicker) {
            //时间选择器
            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            startDate.setTimeInMillis(currentTimeMillis);
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(currentTimeMillis);
            endDate.add(Calendar.YEAR, 30);

            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(activity, (date, v) -> onDateSelected(date, v));
            // Year, month, day, hour and minute wheels are shown; seconds are hidden.
            datePicker = builder.setType(new boolean[]{true, true, true, true, true, false})
                                .setLabel("年", "月", "日", "时", "分", "")
                                .isCenterLabel(true)
                                .setDividerColor(activity.getResources().getColor(R.color.colorGrayCC))
                                .setContentTextSize(17)
                                .setDate(selectedDate)
                                .setRangDate(startDate, endDate)
                                .setDecorView(null)
                                .build();

            datePicker.setOnDismissListener(o -> onPickerDismissed(o));
        }

        datePicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also forwarded to the share SDK's handler, which needs it for share
        // callbacks after returning from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        JCLog.i(TAG, "onActivityResult requestCode="+requestCode+" | resultCode="+resultCode+" | data="+data);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarMask();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker, which runs onPickerDismissed; only a second press
        // closes the page.
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
            return;
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent refreshes the file info, hint and counts through initData, and the keyboard
        // is scheduled again.
        initData(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop()");
    }
}
