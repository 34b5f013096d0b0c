/*
 * Lets the user create a new collect code or edit an existing one. Which mode runs depends on
 * whether the launching intent carries a CollectCodeEntity extra. init binds the views and
 * listeners, then initData loads the chosen mode and binds the save button to the matching
 * handler. The password switch, validity switch, date picker and description field write into the
 * shared password, expireAt and calendar fields, and the save handlers read them when they send
 * the request. The switch handlers act only once resumed is true, and on success the screen
 * returns the entity with RESULT_OK and finishes; create also opens the result page.
 */
package com.calvatix.sharebox.pages.collect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import app.annotation.Route;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCCollectManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.box.converters.BoxCollectCodeCreateConverter;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectCodeEditRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.InputHelper;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.widgets.SwitchButton;
import com.calvatix.sharebox.widgets.TimePickerDialog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

/**
 * 创建、编辑收集码的Activity
 */
@Route
public class CollectCreateActivity extends BaseActivity {
    private final String tag = "CollectCreateActivity";//日志的TAG

    /**
     * Held so the request callbacks, toasts and picker builder can reach the activity without
     * qualifying this.
     */
    private BaseActivity activity = this;

    private RelativeLayout saveLayout;

    private TextView titleView;//标题
    private TextView collectCodeView;//收集码
    private SwitchButton passwordSwitch;//密码设置
    private TextView passwordView;//收集密码
    private SwitchButton validitySwitch;//有效期
    private RelativeLayout validityLayout;//有效期布局
    private TextView validityDateView;//有效期时间
    private EditText descEdit;//说明文本
    private TextView charCountView;//说明文本的字数

    private UserBoxSyncConfigEntity syncConfig;//自动同步的设置项

    /**
     * Created on the first showDatePicker call and reused; each call builds a fresh pickerView
     * from it with the current start date and range.
     */
    private TimePickerBuilder pickerBuilder;

    /**
     * Replaced on every showDatePicker call, so onBackPressed and onDateSelected always act on the
     * most recently shown picker.
     */
    private TimePickerView pickerView;//时间选择组件

    private long expireAt = 0;//失效时间，如果是0，那么则代表永不失效
    /**
     * Plain text, empty when the code has no password; both save paths pass it through
     * getEncodePassword before sending.
     */
    private String password = "";//收集码密码
    /**
     * Created as a SecureRandom the first time the password switch is turned on after resume, then
     * reused.
     */
    private Random random = null;//用来随机生成四位密码的
    /**
     * Initial wheel position for the date picker; initEditView moves it to the stored expiry,
     * otherwise it keeps the time the activity was created.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Set true in onResume and at the end of onNewIntent; both switch handlers return early while
     * it is false.
     */
    private boolean resumed = false;


    @SuppressLint("CheckResult")
    protected void init() {
        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        saveLayout = findViewById(R.id.rl_save);
        titleView = findViewById(R.id.tv_title);
        collectCodeView = findViewById(R.id.tv_collect_code);
        passwordSwitch = findViewById(R.id.sb_password);
        passwordView = findViewById(R.id.tv_password);
        validitySwitch = findViewById(R.id.sb_validity);
        validityLayout = findViewById(R.id.rl_validity_date);
        validityDateView = findViewById(R.id.tv_validity_date);
        descEdit = findViewById(R.id.et_desc_content);
        charCountView = findViewById(R.id.tv_char_count);

        //不允许输入换行符
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> source.subSequence(start, end).toString().replace("\n", "");
        // setFilters replaces the whole array, so the field's first existing filter is kept at
        // index 0 and the newline filter is appended after it; the field must already carry at
        // least one filter for index 0 to exist.
        descEdit.setFilters(new InputFilter[]{descEdit.getFilters()[0], inputFilter});
        InputHelper.setupEditText(descEdit);

        ViewUtils.onClick(backLayout, this::onBackClick);//返回按钮
        // RxBinding's checkedChanges emits the current state on subscribe, which arrives before
        // onResume and is therefore ignored by the handler.
        RxCompoundButton.checkedChanges(passwordSwitch).subscribe(aBoolean -> {//密码按钮
            onPasswordSwitchChanged(aBoolean);
        });
        RxCompoundButton.checkedChanges(validitySwitch).subscribe(aBoolean -> {//有效期按钮
            onValiditySwitchChanged(aBoolean);
        });
        ViewUtils.onClick(validityLayout, this::onValidityClick);//有效期更改
        // textChanges also emits the current text on subscribe, so the line count and character
        // counter are set at once and again after each setText in initData.
        RxTextView.textChanges(descEdit).subscribe(charSequence -> {//评论
            onDescChanged(charSequence);
        });
        // Runs after the listeners are attached, so the switch changes made while loading reach
        // the handlers, which ignore them until resumed.
        initData(getIntent());
    }

    private void initData(Intent intent) {
        //获取收集码实体
        CollectCodeEntity collectCodeEntity = null;
        // An absent extra gives null, which selects create mode below.
        Serializable param = intent.getSerializableExtra("CollectCodeEntity");
        if (param != null) {
            collectCodeEntity = (CollectCodeEntity) param;
        }
        if (collectCodeEntity == null) {//null就是创建收集码
            initCreateView();
        } else {//不为null就是编辑
            initEditView(collectCodeEntity);
        }
    }

    private void initCreateView() {
        collectCodeView.setVisibility(View.GONE);
        passwordSwitch.setChecked(false);
        passwordView.setVisibility(View.GONE);
        // In create mode the validity switch starts checked, which means permanent, and expireAt
        // keeps 0.
        validitySwitch.setChecked(true);
        descEdit.setText("");
        titleView.setText(getResources().getString(R.string.collect_create_title));
        // In create mode, save runs createCollectCode.
        ViewUtils.onClick(saveLayout, this::onCreateClick);//创建
    }

    private void initEditView(CollectCodeEntity collectCodeEntity) {
        JCLog.i(tag, "initEditCode() collectCodeEntity=" + collectCodeEntity);
        //收集码
        collectCodeView.setVisibility(View.VISIBLE);
        collectCodeView.setText(collectCodeEntity.getCollectCode());
        //密码
        if (collectCodeEntity.getHasAuth() <= 0) {
            passwordSwitch.setChecked(false);
            passwordView.setVisibility(View.GONE);
        } else {
            passwordSwitch.setChecked(true);
            passwordView.setVisibility(View.VISIBLE);
            password = Base64Coder.decodeString(collectCodeEntity.getAuth());
            passwordView.setText(password);
        }
        //有效期
        expireAt = collectCodeEntity.getExpireAt();
        // An expireAt of 0 means the code never expires and is shown with the validity switch
        // checked and the date row hidden; any other value also moves the picker's initial date to
        // that expiry.
        if (0 == expireAt) {
            validitySwitch.setChecked(true);
            validityLayout.setVisibility(View.GONE);
        } else {
            calendar.setTime(new Date(expireAt));
            validitySwitch.setChecked(false);
            validityLayout.setVisibility(View.VISIBLE);
            validityDateView.setText(TimeFormatter.formatDateTime(expireAt));
        }
        //描述信息
        descEdit.setText(collectCodeEntity.getComment());
        //编辑收集码
        titleView.setText(getResources().getString(R.string.collect_create_title_edit));
        // In edit mode, save runs editCollectCode on the entity passed in, which that method
        // updates in place.
        ViewUtils.onClick(saveLayout, o -> {//编辑（保存）
            onEditClick(collectCodeEntity, o);
        });
    }

    //////////////////点击事件/////////////////////////////////////////////

    private void onBackClick(Object o) throws Exception {//点击返回
        finish();//直接关闭Activity
    }

    private void onPasswordSwitchChanged(Boolean aBoolean) throws Exception {
        JCLog.i(tag, "点击设置密码按钮");
        // resumed is false until the first resume and while onNewIntent reloads the screen. Switch
        // changes that arrive then are ignored here, such as those from the setChecked calls in initCreateView
        // and initEditView. This keeps a password loaded in edit mode from being replaced by a
        // fresh random one.
        if (!resumed) {
            return;
        }
        if (aBoolean) {
            passwordView.setVisibility(View.VISIBLE);
            if (null == random) {
                random = new SecureRandom();
            }
            // Adding 10000 before cutting off the first digit yields exactly four digits with
            // leading zeros kept: nextInt returning 7 gives 10007, which becomes "0007", and 9999
            // gives 19999, which becomes "9999".
            password = (random.nextInt(10000) + 10000) + "";
            password = password.substring(1);
            // Only the displayed text uses the collect_create_password format; the password field
            // keeps just the four digits that are sent.
            passwordView.setText(String.format(getResources().getString(R.string.collect_create_password), password));
        } else {
            // With an empty password, editCollectCode sets hasAuth to 0.
            password = "";//清空
            passwordView.setVisibility(View.GONE);
        }
    }

    private void onValiditySwitchChanged(Boolean aBoolean) throws Exception {//有效期变化
        JCLog.i(tag, "有效期按钮变化：" + aBoolean);
        if (!resumed) {//要在Activity已经Resume的情况下
            return;
        }
        if (aBoolean) {//永久有效
            expireAt = 0;//永不失效
            validityLayout.setVisibility(View.GONE);
        } else {//设置有效期，直接弹出时间选择器
            // Turning permanent off opens the picker at once; if it closes with no time chosen,
            // onDatePickerDismissed turns the switch back on.
            showDatePicker(calendar);
        }
    }

    private void onValidityClick(Object o) throws Exception {//重新设置有效点击
        JCLog.i(tag, "点击有效期行");
        showDatePicker(calendar);
    }

    private void onDescChanged(CharSequence charSequence) throws Exception {//说明有更新
        //根据行数调整输入框的最小行数
        int charSize = descEdit.getLineCount();
        // The minimum height follows the content plus two spare lines: an empty layout with 0
        // lines gives 3, and a description wrapping to 2 lines gives 4.
        descEdit.setMinLines(charSize == 0 ? 3 : charSize + 2);
        // The counter shows the full text length, e.g. 12 for a 12-character description.
        String desc = String.format(activity.getResources().getString(R.string.collect_create_desc_length), charSequence.length());
        charCountView.setText(desc);
    }

    private void onCreateClick(Object o) throws Exception {//点击创建
        JCLog.i(tag, "创建收集码");
        createCollectCode();
    }


    private void onEditClick(final CollectCodeEntity collectCodeEntity, Object o) throws Exception {
        JCLog.i(tag, "编辑收集码");
        editCollectCode(collectCodeEntity);

    }

    //////////////////点击事件end//////////////////////////////////////////

    private void createCollectCode() {
        // An expireAt of 0 passes because it means never expires; a positive time at or before now
        // is refused with a toast and no request is sent.
        if (expireAt > 0 && expireAt <= System.currentTimeMillis()) {//设置失效时间小于当前时间，警告，不让设置
            JCToast.show(MyApplication.getInstance().getResources().getString(R.string.valid_time_invalid));
            return;
        }

        //再次确认参数

        String comment = getComment();
        JCLog.i(tag, "createCollectCode():" + "expireAt=" + expireAt + " | comment = " + comment);

        //调用网络请求
        String encodePassword = JCCollectManager.getInstance().getEncodePassword(password);//Base64
        // onStart shows the progress dialog and onFinish cancels it, around either onSuccess or
        // onFailure.
        AliceManager.createCollectCode(comment, encodePassword, expireAt, new ReqObserver() {
            @Override
            public void onStart() {
                JCLog.i(tag, "createCollectCode onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onSuccess(JSONObject jsonResult) {
                JCLog.i(tag, "createCollectCode onSuccess():" + jsonResult.toString());
                //转换
                BoxCollectCodeCreateConverter converter = new BoxCollectCodeCreateConverter(new Gson());
                CollectCodeEntity entity = converter.convert(jsonResult);
                // If the response cannot be converted, the screen stays open with no result set.
                if (null == entity) {
                    JCLog.i(tag, "convert error!");
                    return;
                }
                //有密码，没有auth字段，这里手动添加
                entity.setAuth(encodePassword);//Base64编码过的auth

                //结果传递
                Intent dataIntent = new Intent();
                dataIntent.putExtra("CollectCodeEntity", entity);
                // The result is set before finish so the screen that launched this one receives
                // the new entity, while the result page opens with the same entity.
                CollectCreateActivity.this.setResult(RESULT_OK, dataIntent);
                PageNavigator.toCollectCreateResult(activity, entity);//跳转到结果界面
                finish();//直接关闭此Activity（创建结果不展示这个）
            }

            @Override
            public void onFailure(int code, String msg, JSONObject jsonResult) {
                JCLog.i(tag, "createCollectCode onStart()");
                JCToast.toastError(activity, code, msg);
            }

            @Override
            public void onFinish() {
                JCLog.i(tag, "createCollectCode onFinish()");
                cancelProgressDialog();
            }
        });
    }


    @SuppressLint("CheckResult")
    private void editCollectCode(final CollectCodeEntity collectCodeEntity) {
        // A null entity only logs a warning; nothing is changed or sent.
        if (null == collectCodeEntity) {
            JCLog.w(tag, "editCollectCode():collectCodeEntity is null!");
            return;
        }

        // The same expiry check as in createCollectCode runs before the entity is modified, so a
        // refused time leaves the entity untouched.
        if (expireAt > 0 && expireAt <= System.currentTimeMillis()) {//设置失效时间小于当前时间，警告，不让设置
            JCToast.show(MyApplication.getInstance().getResources().getString(R.string.valid_time_invalid));
            return;
        }

        //再次确认参数
        String comment = getComment();
        JCLog.i(tag, "editCollectCode():" + "expireAt=" + expireAt + " | comment = " + comment);

        String encodePassword = JCCollectManager.getInstance().getEncodePassword(password);

        // The edited comment, expiry and password are written into the caller's entity first, and the
        // request arguments are then read back from it.
        collectCodeEntity.setComment(comment);
        collectCodeEntity.setExpireAt(expireAt);
        collectCodeEntity.setAuth(encodePassword);
        // hasAuth becomes 1 when a password is set and 0 when it is empty, matching the check in
        // initEditView.
        collectCodeEntity.setHasAuth(password.isEmpty() ? 0 : 1);

        //调用网络请求
        JCNetManager netManager = new JCNetManager();
        // The code comes from the entity and the box code from the currently connected box.
        netManager.requestCollectCodeEdit(collectCodeEntity.getCollectCode(),
                JCBoxManager.getInstance().findCurrConnBoxCode(),
                collectCodeEntity.getComment(), encodePassword,
                collectCodeEntity.getExpireAt(), new RequestCallBack<CollectCodeEditRsp>() {
                    @Override
                    public void onStart() {
                        JCLog.i(tag, "requestCollectCodeEdit:onStart()");
                        showProgressDialog(true);
                    }

                    @Override
                    public void onFinished() {
                        JCLog.i(tag, "requestCollectCodeEdit:onFinished()");
                        cancelProgressDialog();
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onSucceed(JCParams params, BaseRsp<CollectCodeEditRsp> normalRsp, Object extra) {
                        JCLog.i(tag, "requestCollectCodeEdit:onSucceed()");
                        CollectCodeEditRsp collectCodeEditRsp = normalRsp.getData();
                        // With no data in the response, the locally updated entity is still
                        // returned with RESULT_OK.
                        if (null == collectCodeEditRsp) {
                            JCLog.e(tag, "requestCollectCodeEdit:onSucceed() collectCodeEditRsp is null!");
                            Intent dataIntent = new Intent();
                            dataIntent.putExtra("CollectCodeEntity", collectCodeEntity);
                            setResult(RESULT_OK, dataIntent);
                            finish();
                            return;
                        }
                        CollectCodeEntity collectCodeEntityRsp = collectCodeEditRsp.getCollectCodeEntity();
                        // Server values replace the id, code, timing, link and share fields. The
                        // comment and auth set before the request stay as edited, and this entity
                        // goes back to the caller as the result.
                        collectCodeEntity.setCollectId(collectCodeEntityRsp.getCollectId());
                        collectCodeEntity.setCollectCode(collectCodeEntityRsp.getCollectCode());
                        collectCodeEntity.setCreatedAt(collectCodeEntityRsp.getCreatedAt());
                        collectCodeEntity.setExpireAt(collectCodeEntityRsp.getExpireAt());
                        collectCodeEntity.setUrl(collectCodeEntityRsp.getUrl());
                        collectCodeEntity.setTitle(collectCodeEntityRsp.getTitle());
                        collectCodeEntity.setDesc(collectCodeEntityRsp.getDesc());
                        collectCodeEntity.setImg(collectCodeEntityRsp.getImg());

                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("CollectCodeEntity", collectCodeEntity);
                        setResult(RESULT_OK, dataIntent);
                        finish();
                    }

                    @Override
                    public void onProcess(int progress, String total, Object extra) {
                        JCLog.i(tag, "requestCollectCodeEdit:onProcess()");
                    }

                    @Override
                    public void onFailed(int statusCode, int errCode, String errMsg, Object extra) {
                        JCLog.i(tag, "requestCollectCodeEdit:onFailed()");
                        // On failure the screen stays open with the edited values so the user can
                        // try again.
                        JCToast.toastError(activity, errCode, errMsg);
                    }
                });
    }


    private void onDateSelected(Date date, View view) {
        long selected = date.getTime();
        // A time that is not in the future is refused and expireAt keeps its previous value. The
        // picker stays open, and if no expiry was set onDatePickerDismissed later puts the switch
        // back to permanent.
        if (selected > 0 && selected <= System.currentTimeMillis()) {//设置失效时间小于当前时间，警告，不让设置
            JCToast.show(getResources().getString(R.string.valid_time_invalid));
            return;
        }
        expireAt = selected;

        JCLog.i(tag, "expireAt = " + expireAt + " | " + TimeFormatter.formatDateTime(expireAt));
        // Only an accepted time shows the date row and closes the picker; the dismissal then runs
        // onDatePickerDismissed, which leaves the switch alone because expireAt is no longer 0.
        validityLayout.setVisibility(View.VISIBLE);
        validityDateView.setText(TimeFormatter.formatDateTime(expireAt));
        pickerView.dismiss();
    }

    private void onDatePickerDismissed(Object result) {
        // Runs on every dismissal, including back press. With no expiry chosen, the switch returns
        // to permanent, and its handler hides the row and keeps expireAt at 0.
        if (0 == expireAt) {//没有设置有效期
            validityLayout.setVisibility(View.GONE);
            validitySwitch.setChecked(true);
        }
    }


    private void showDatePicker(Calendar calendar) {
        if (null == pickerBuilder) {
            // The six setType flags show year, month, day, hour and minute wheels and hide
            // seconds, matching the six labels with the last one empty.
            pickerBuilder = new TimePickerDialog.TimePickerDialogBuilder
                    (activity, (date, view) -> {//选中事件回调
                        onDateSelected(date, view);
                    })
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .setLabel("年", "月", "日", "时", "分", "")
                    .isCenterLabel(true)
                    .setDividerColor(activity.getResources().getColor(R.color.colorGrayCC))
                    .setContentTextSize(17)
                    .setDecorView(null);
        }

        Calendar selStartDate = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        //起始时间：设置的时间已经过去就用该时间，否则就是当前时间
        if (!(expireAt < currentTime) || expireAt <= 0) {//没有选择时间或者选择的时间还没过去
            selStartDate.setTimeInMillis(currentTime);
        } else {
            selStartDate.setTimeInMillis(expireAt);
        }

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(currentTime);
        // The latest selectable time is 30 years after now, e.g. a picker opened in year N ends in
        // year N + 30.
        endDate.add(Calendar.YEAR, 30);//30年以内的时间

        // The initial wheel position comes from the calendar argument, which every caller passes
        // as the calendar field.
        pickerBuilder.setDate(calendar);
        pickerBuilder.setRangDate(selStartDate, endDate);
        pickerView = pickerBuilder.build();
        // The listener is attached to each newly built view, since the previous pickerView is
        // discarded.
        pickerView.setOnDismissListener(result -> onDatePickerDismissed(result));
        pickerView.show();
    }

    public String getComment() {
        // Returned exactly as typed, so blank descriptions are sent as they are; newlines cannot
        // appear because of the input filter set in init.
        return descEdit.getText().toString();
    }

    ////生命周期相关////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Back first closes an open picker, which also runs the dismiss listener, and only a
        // second back leaves the screen.
        if (null != pickerView && pickerView.isShowing()) {
            pickerView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(tag, "onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(tag, "onNewIntent()");
        // A new intent reloads the screen in create or edit mode, and the save handler is bound
        // again for that mode. The switch handlers are ignored while it loads, so the previous
        // code's password and expiry are cleared here first.
        resumed = false;
        password = "";
        expireAt = 0;
        validityLayout.setVisibility(View.GONE);
        initData(intent);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(tag, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(tag, "onResume()");
        // From here on, the switch handlers respond to the user's changes.
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(tag, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(tag, "onStop()");
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The layout is set before init because init looks up every view with findViewById.
        setContentView(R.layout.activity_collect_create);
        init();
    }


}
