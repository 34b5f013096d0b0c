/*
 * Edits the expiry of an existing share code. The code's details entity arrives as the
 * "ShareCodeDetailsEntity" intent extra. initData fills the views and sets expireAt, which the
 * validity switch, the date picker and the save action all read and write. An expireAt of 0 means
 * the code never expires. Saving checks the time, sends the box code, share code and expiry to
 * JCNetManager.requestShareCodeEdit, and returns the updated entity as a RESULT_OK extra under the
 * same key. The resumed flag keeps switch changes made during setup from being taken as user
 * actions.
 */
package com.calvatix.sharebox.pages.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import app.annotation.Route;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeEditRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.widgets.SwitchButton;

import java.util.Calendar;
import java.util.Date;

/**
 * 分享码更改（修改有效期的页面）
 */
@Route
@Deprecated
public class ShareCodeEditActivity extends BaseActivity {
    private final String TAG = "ShareCodeEditActivity";

    private UserBoxSyncConfigEntity syncConfig;
    /**
     * This reference to the activity is used inside the request callback and the picker builder,
     * where this would mean the anonymous object.
     */
    private BaseActivity activity = this;
    private TimePickerView datePicker;

    /**
     * 分享码
     */
    private String shareCodeText;
    /**
     * Expiry in epoch milliseconds; 0 stands for "permanent" and is what the switch-on state and a
     * dismissed picker leave behind.
     */
    private long expireAt = 0;
    private SwitchButton validitySwitch;
    private RelativeLayout validityLayout;
    private RelativeLayout saveLayout;
    private TextView titleView;
    private TextView shareCodeView;
    private TextView validityDateView;
    private TextView charCountView;
    private TextView descView;
    /**
     * Holds the date the picker opens on; initData moves it to the stored expiry when one exists,
     * otherwise it stays at the activity's creation time.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * <p>
     * 页面是否已显示（用以区分初始化赋值和用户操作）
     */
    private boolean resumed = false;

    /**
     * Validates expireAt, writes it into the passed entity, then lets the request callbacks show
     * and close the progress dialog and end the page with the result.
     */
    private void editShareCode(final ShareCodeDetailsEntity entity) {
        if (entity == null) {
            JCLog.w(TAG, "editShareCode():shareCodeDetailsEntity is null!");
            return;
        }

        //验证有效时间
        if (0 < expireAt && expireAt <= System.currentTimeMillis()) {
            JCToast.show(getResources().getString(R.string.valid_time_invalid));
            return;
        }

        // The caller's entity is changed in place before the request, so even the null-data path
        // below returns the new expiry.
        entity.setExpireAt(expireAt);

        new JCNetManager().requestShareCodeEdit(
                entity.getBoxCode(),
                entity.getShareCode(),
                entity.getExpireAt(),
                new RequestCallBack<ShareCodeEditRsp>() {
                    @Override
                    @SuppressLint("CheckResult")
                    public void onFailed(int httpCode, int code, String msg, Object addition) {
                        JCLog.i(TAG, "editShareCode:onFailed()");
                        JCToast.toastError(activity, code, msg);
                    }

                    @Override
                    public void onFinished() {
                        JCLog.i(TAG, "editShareCode:onFinished()");
                        // Closes the progress dialog opened in onStart, on both success and
                        // failure.
                        cancelProgressDialog();
                    }

                    @Override
                    public void onProcess(int idx, String msg, Object addition) {
                        JCLog.i(TAG, "editShareCode:onProcess()");
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "editShareCode:onStart()");
                        showProgressDialog(true);
                    }

                    @Override
                    public void onSucceed(JCParams params, BaseRsp<ShareCodeEditRsp> baseRsp, Object addition) {
                        JCLog.i(TAG, "editShareCode:onSucceed()");
                        ShareCodeEditRsp shareCodeEditRsp = baseRsp.getData();
                        // With no data in the response, the page still finishes with RESULT_OK,
                        // returning the entity with only the locally set expiry changed.
                        if (shareCodeEditRsp == null) {
                            JCLog.e(TAG, "editShareCode:onSucceed() shareCodeEditRsp is null!");

                            Intent intent = new Intent();
                            intent.putExtra("ShareCodeDetailsEntity", entity);
                            setResult(RESULT_OK, intent);
                            finish();

                            return;
                        }
                        // Server values replace the local ones, so the returned entity reflects
                        // what the server stored, including its own expiry and any new share code.
                        ShareCodeDetailsEntity shareCodeDetailsEntity = shareCodeEditRsp.getShareCodeEntity();
                        entity.setId(shareCodeDetailsEntity.getId());
                        entity.setShareCode(shareCodeDetailsEntity.getShareCode());
                        entity.setCreatedAt(shareCodeDetailsEntity.getCreatedAt());
                        entity.setExpireAt(shareCodeDetailsEntity.getExpireAt());
                        entity.setUrl(shareCodeDetailsEntity.getUrl());
                        entity.setTitle(shareCodeDetailsEntity.getTitle());
                        entity.setDesc(shareCodeDetailsEntity.getDesc());
                        entity.setImg(shareCodeDetailsEntity.getImg());

                        Intent intent = new Intent();
                        intent.putExtra("ShareCodeDetailsEntity", entity);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    private void onBackClick(Object o) throws Exception {
        finish();
    }

    private void onValidityToggled(Boolean on) throws Exception {
        JCLog.i(TAG, "有效期按钮变化：" + on);
        // Before onResume (initial subscription, setup in initData) or while onNewIntent refills
        // the views, switch changes are ignored.
        if (!resumed) return;
        // Turning the switch on makes the code permanent and hides the date row; turning it off
        // opens the picker, and dismissing that with no date turns the switch back on.
        if (on) {
            expireAt = 0;
            validityLayout.setVisibility(View.GONE);
        } else {
            showDatePicker(calendar);
        }
    }

    private void onValidityRowClick(Object o) throws Exception {
        JCLog.i(TAG, "点击有效期行");
        showDatePicker(calendar);
    }

    @SuppressLint("CheckResult")
    private void init() {
        // Views are looked up before the listeners are bound and before initData, which writes to
        // them.
        RelativeLayout rlTitleBack = findViewById(R.id.rl_title_back);
        saveLayout = findViewById(R.id.rl_save);
        titleView = findViewById(R.id.tv_title);
        shareCodeView = findViewById(R.id.tv_share_code);
        validityLayout = findViewById(R.id.rl_validity_date);
        validitySwitch = findViewById(R.id.sb_validity);
        descView = findViewById(R.id.tv_desc);
        charCountView = findViewById(R.id.tv_char_count);
        validityDateView = findViewById(R.id.tv_validity_date);

        ViewUtils.setOnClick(rlTitleBack, o -> onBackClick(o));
        // checkedChanges emits the current state as soon as it is subscribed; resumed is still
        // false here, so that emission changes nothing.
        RxCompoundButton.checkedChanges(validitySwitch).subscribe(b -> onValidityToggled(b));
        ViewUtils.setOnClick(validityLayout, o -> onValidityRowClick(o));

        initData(getIntent());

    }

    private void initData(Intent intent) {
        // Without the entity extra there is nothing to edit, so the page closes immediately.
        ShareCodeDetailsEntity shareCodeDetailsEntity = (ShareCodeDetailsEntity) intent.getSerializableExtra("ShareCodeDetailsEntity");
        if (shareCodeDetailsEntity == null) {
            JCLog.e(TAG, "initData() ShareCodeDetailsEntity in intent is null!");
            finish();
            return;
        }

        shareCodeView.setText(shareCodeDetailsEntity.getShareCode());

        expireAt = shareCodeDetailsEntity.getExpireAt();
        // Any value of 0 or below counts as permanent; note expireAt keeps a negative value as is,
        // which editShareCode's check lets through.
        if (0 >= expireAt) {
            // 设为永久
            validitySwitch.setChecked(true);
            validityLayout.setVisibility(View.GONE);
        } else {
            // Moving the calendar here makes a freshly built picker start at the stored expiry.
            calendar.setTime(new Date(expireAt));
            validitySwitch.setChecked(false);
            validityLayout.setVisibility(View.VISIBLE);
            validityDateView.setText(TimeFormatter.formatMillis(expireAt));
        }

        descView.setText(shareCodeDetailsEntity.getDesc());

        // The save click captures this specific entity, so the request is made for the code read
        // from the intent.
        ViewUtils.setOnClick(saveLayout, o -> onSaveClick(shareCodeDetailsEntity, o));

    }

    private void onSaveClick(final ShareCodeDetailsEntity shareCodeDetailsEntity, Object o) throws Exception {
        JCLog.i(TAG, "编辑分享码");

        editShareCode(shareCodeDetailsEntity);
    }

    /**
     * <p>
     * 日期选择器面板"确认"操作回调（包括了年月日时分）
     *
     * @param date 选择的日期
     * @param v    弹出的View对象
     */
    private void onDateSelected(Date date, View v) {
        // No past-time check is made here. editShareCode rejects a past time when the user saves.
        expireAt = date.getTime();
        // The picked time is stored and shown without range checks; saving is where a past time
        // gets rejected.
        JCLog.i(TAG, "expireAt = " + expireAt + " | " + TimeFormatter.formatMillis(expireAt));
        validityLayout.setVisibility(View.VISIBLE);
        validityDateView.setText(TimeFormatter.formatMillis(expireAt));
    }

    /**
     * <p>
     * 日期选择器面板关闭回调
     */
    private void onPickerDismissed(Object o) {
        // A 0 expiry on close means no date was picked (or permanence was chosen), so the row is
        // hidden and the switch set back on, which with resumed true runs onValidityToggled(true)
        // again.
        if (0 == expireAt) {
            validityLayout.setVisibility(View.GONE);
            validitySwitch.setChecked(true);
        }
    }

    /**
     * <p>
     * 弹出日期选择器
     *
     * @param calendar 用于赋值日期、时分等
     */
    private void showDatePicker(Calendar calendar) {
        // The picker is built once; later calls reuse it, so the calendar argument and the allowed
        // range only take effect on the first call.
        if (null == datePicker) {
            //时间选择器
            Calendar startDate = Calendar.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            startDate.setTimeInMillis(currentTimeMillis);
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(currentTimeMillis);
            // Selectable range runs from the moment of first opening to 30 years later.
            endDate.add(Calendar.YEAR, 30);

            TimePickerBuilder builder = new TimePickerBuilder(activity, (date, v) -> onDateSelected(date, v));
            // Year, month, day, hour and minute wheels are shown; seconds are hidden.
            datePicker = builder.setType(new boolean[]{true, true, true, true, true, false})
                    .setLabel("年", "月", "日", "时", "分", "")
                    .isCenterLabel(true)
                    .setDividerColor(activity.getResources().getColor(R.color.colorGrayCC))
                    .setContentTextSize(17)
                    .setDate(calendar)
                    .setRangDate(startDate, endDate)
                    .setDecorView(null)
                    .build();

            datePicker.setOnDismissListener(o -> onPickerDismissed(o));
        }

        datePicker.show();
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_code_edit);
        // Content must be set before init, since init looks up views in this layout.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(TAG, "onNewIntent()");
        // resumed is cleared while initData runs, so switch changes it makes are not treated as
        // user actions.
        resumed = false;
        initData(intent);
        resumed = true;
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
        // From this point switch changes count as user actions and can open the picker.
        resumed = true;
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
