/*
 * Shows one collect code's details and its file list, and lets the user upload files into the
 * code, share it, edit it, stop it or delete it. The page starts from either a serialized
 * CollectCodeEntity or a bare code string; initData resets the lists and either binds the entity
 * or fetches details, and applyCollectCodeDetails then stores any returned password in the
 * "collect_code_auth" config map and either asks for a password or loads the file list.
 * isUserCreated, which is true when the logged-in user made the code on the box they are connected
 * to, chooses the creator or uploader path for listing files, for the confirm button and for
 * deletion. refreshFileList merges finished files from the list response with upload tasks from
 * JCCollectManager into taskInfoList, which TaskAdapter shows below a header, and TaskObserverImpl
 * passes every task event to handleTaskNotify. Network and worker callbacks reach the views
 * through Observable.just(1).observeOn(mainThread()).
 */
package com.calvatix.sharebox.pages.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.analysis.Base64Coder;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.bean.CollectFileEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCCollectManager;
import com.calvatix.framwork.box.bean.response.BoxFindCollectFileListByCreatorRsp;
import com.calvatix.framwork.box.bean.response.BoxFindCollectFileListByUploaderRsp;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.box.converters.BoxFindCollectFileListByCreatorConverter;
import com.calvatix.framwork.box.converters.BoxFindCollectFileListByUploaderConverter;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.CollectCodeEditRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.BoxPaths;
import com.calvatix.sharebox.Constants.TaskConfig;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.FileUtils;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.share.ShareHelper;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.pages.collect.bean.CollectTaskInfo;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.views.PasswordInputDialog;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance shows one code at a time; onNewIntent runs initData again, so state left over from
 * the previous code is reset there or overwritten by the next load.
 */
@Route
public class CollectCodeDetailsActivity extends BaseActivity {

    private final String tag = "CollectCodeDetailsActivity";
    /**
     * onActivityResult tells the two results apart by these codes: CHOOSE_FILE comes from the
     * system picker started in openFileChooser, and EDIT comes from the edit page opened from the
     * popup.
     */
    private static final int REQUEST_CODE_CHOOSE_FILE = 1;
    private static final int REQUEST_CODE_EDIT = 12;
    /**
     * Alias for this, so anonymous callbacks and inner classes can pass the activity without
     * writing the qualified this.
     */
    private BaseActivity activity = this;
    /**
     * Created on the first share and reused after that.
     */
    private ShareHelper shareHelper = null;
    /**
     * Kept so onBackPressed can dismiss it; each call to showInputPasswordDialog replaces it with
     * a new dialog.
     */
    private PasswordInputDialog passwordDialog;

    /**
     * Box code sent with the details, stop and creator-delete requests. initData sets it to the
     * connected box; updateConfirmButton later sets it to the connected box for creators and to
     * empty for everyone else, so later requests from a visitor carry an empty box code.
     */
    private String boxCode = "";

    /**
     * Folder of this code on the box. Only a creator list response sets it, and openCodeDirectory
     * does nothing while it is empty.
     */
    private String codeDir = "";

    /**
     * fileList holds the finished files from the latest list response. taskList is the list last
     * read from JCCollectManager. taskInfoList is the merged list handed to the adapter; it is
     * synchronized because refreshFileList and handleTaskNotify both rewrite it.
     */
    private List<CollectTaskInfo> fileList = new ArrayList<>();
    /**
     * Null until the first read from JCCollectManager.getTaskList. refreshFileList removes from it
     * every task that already appears as a finished file.
     */
    private List<CollectTaskInfo> taskList = null;

    private final List<CollectTaskInfo> taskInfoList = Collections.synchronizedList(new ArrayList<CollectTaskInfo>());
    private TaskAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ConstraintLayout contentLayout;


    /**
     * Shown while the more-actions popup is open and hidden again by the popup's dismiss listener.
     */
    private View maskView;
    private RelativeLayout moreButton;
    private TextView confirmButton;
    private TextView titleView;
    private TextView boxView;
    private TextView passwordView;
    private TextView validityView;
    private TextView commentView;
    private TextView infoView;
    private RelativeLayout commentLayout;
    private RelativeLayout validityLayout;
    private AppCompatCheckBox showPasswordCheckBox;
    private TextView hintView;

    /**
     * Created on first use and shared by both list-response converters.
     */
    private Gson gson = null;

    /**
     * Read from the application object, because a field initializer runs before the activity has a
     * base context of its own.
     */
    private Resources resources = MyApplication.getInstance().getResources();

    /**
     * Entity used by the header, the popup and the confirm button. It is null while a bare code
     * string is still loading, which makes bindHeader show placeholders and bindEmpty keep its
     * text.
     */
    private CollectCodeEntity currentCodeEntity = null;


    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // initViews must run before initData, because initData and loadByCollectCode use adapter
        // and titleView.
        setContentView(R.layout.activity_collect_code_details);
        initViews();
        initData(getIntent());
    }

    /**
     * Does nothing until an entity is bound, for example while a code opened from a bare string is
     * still loading. The saved password is decoded and re-encoded with getEncodePassword, the same
     * way as in initByEntity.
     */
    private void onRefresh() {
        if (null == currentCodeEntity) {
            return;
        }
        final JSONObject collectCodeAuthJsonObject = JCConfig.getInstance().getJSONObject(
                "collect_code_auth");
        String auth = "";
        if (null != collectCodeAuthJsonObject) {
            auth = collectCodeAuthJsonObject.optString(currentCodeEntity.getCollectCode());
        }
        auth = Base64Coder.decodeString(auth);
        String    authEncoded = JCCollectManager.getInstance().getEncodePassword(auth);
        // Passes the boxCode field, which after the first details response is empty for a visitor,
        // as set in updateConfirmButton.
        loadCollectCodeDetails(currentCodeEntity.getCollectCode(), boxCode, authEncoded);
    }

    @SuppressLint("CheckResult")
    private void initViews() {
        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        moreButton = findViewById(R.id.rl_more);

        titleView = findViewById(R.id.tv_title);

        confirmButton = findViewById(R.id.tv_btn_confirm);
        maskView = findViewById(R.id.v_mask);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // A pull-down calls onRefresh; the spinner is turned off by stopRefreshing when the
        // details request or a list request finishes, and also in onPause.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));

        // The header is inflated without a parent, so it has no layout params of its own;
        // onBindViewHolder sets match-parent params on it each time it is bound.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.view_collect_code_details_header, null);

        boxView = headerView.findViewById(R.id.tv_box);
        passwordView = headerView.findViewById(R.id.tv_password);
        validityView = headerView.findViewById(R.id.tv_validity);

        commentLayout = headerView.findViewById(R.id.rl_comment);
        commentView = headerView.findViewById(R.id.tv_comment);

        infoView = headerView.findViewById(R.id.tv_info);
        showPasswordCheckBox = headerView.findViewById(R.id.accb_show);

        validityLayout = headerView.findViewById(R.id.rl_validity);


        ViewUtils.setClick(backLayout, this::onBackClick);
        ViewUtils.setClick(moreButton, this::onMoreClick);
        ViewUtils.setClick(confirmButton, this::onConfirmClick);

        adapter = new TaskAdapter();

        recyclerView.setAdapter(adapter);
        // Set after setAdapter, because setHeaderView notifies an insert at position 0 and the
        // adapter must already be attached for the header to appear.
        adapter.setHeaderView(headerView);

        closeDefaultAnimator(recyclerView);
    }

    /**
     * True only when all three hold: the login user id equals the creator id, a box is connected,
     * and its code equals the entity's box code. Example: the creator connected to a different box
     * gets false and is treated as an uploader. A null entity gives false.
     */
    private boolean isUserCreated(CollectCodeEntity entity) {
        if (null == entity) {
            return false;
        }
        boolean bResult = false;
        JCLog.i(tag, "isUserCreated() JCDbManager.getInstance().getLoginUserId()=" +
                JCDbManager.getInstance().getLoginUserId() + " | collectCodeEntity.getCreatorId()=" + entity.getCreatorId());

        final String currBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        JCLog.i(tag, "isUserCreated() CurrBoxCode=" + currBoxCode + " | collectCodeEntity.getBoxCode()=" + entity.getBoxCode());
        bResult = JCDbManager.getInstance().getLoginUserId() == entity.getCreatorId() &&
                !TextUtils.isEmpty(currBoxCode) && currBoxCode.equals(entity.getBoxCode());

        return bResult;
    }

    @SuppressLint("CheckResult")
    private void initData(Intent intent) {
        if (null == intent) {
            JCLog.i(tag, "intent is null! Activity must finish!");
            finish();
            return;
        }
        // Posted to the main thread, so the hint is cleared after this method has returned.
        postClearEmptyHint();
        if (null != fileList) {
            fileList.clear();
        }
        if (null != taskList) {
            taskList.clear();
        }

        // An empty list is pushed to the adapter so that rows from a previous code disappear when
        // onNewIntent reuses this page.
        if (null != adapter && null != taskInfoList) {
            taskInfoList.clear();
            adapter.updateData(taskInfoList);
        }

        // Read before the entity is handled, because isUserCreated's callers and the first
        // details request use it.
        boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();

        // Cleared so that confirm cannot open the previous code's folder until a new creator list
        // response sets it.
        codeDir = "";


        CollectCodeEntity collectCodeEntity = (CollectCodeEntity) intent.getSerializableExtra("CollectCodeEntity");
        JCLog.i(tag, "initData collectCodeEntity = " + collectCodeEntity);

        // Set before branching; in the else branch the extra was null, so the entity stays null
        // until details arrive.
        currentCodeEntity = collectCodeEntity;
        if (null != collectCodeEntity) {
            initByEntity(collectCodeEntity);
        } else {
            String collectCode = intent.getStringExtra("CollectCode");
            if (TextUtils.isEmpty(collectCode)) {
                JCLog.w(tag, "init failed!");
                finish();
                return;
            }

            loadByCollectCode(collectCode);
        }
    }

    /**
     * Binds the entity first so the header shows at once, then decides how to fetch the details. A
     * code with status 0 is requested with the entity's own auth, unchanged. Any other status
     * reads the saved password for this code from "collect_code_auth", Base64-decodes it and
     * either prompts for a password or sends it encoded with getEncodePassword.
     */
    private void initByEntity(CollectCodeEntity entity) {
        if (null == entity) {
            JCLog.e(tag, "CollectCodeEntity is null! Activity cannot init!");
            finish();
            return;
        }

        bindCodeEntity(entity);

        if (0 == entity.getStatus()) {
            loadCollectCodeDetails(entity.getCollectCode(), boxCode, entity.getAuth());
            return;
        }

        final int hasAuth = entity.getHasAuth();

        final boolean bIsUserCreated = isUserCreated(entity);
        JCLog.i(tag, "initByEntity() collectCodeEntity=" + entity + "| bIsUserCreated=" + bIsUserCreated);
        String auth = "";
        final JSONObject collectCodeAuthJsonObject = JCConfig.getInstance().getJSONObject(
                "collect_code_auth");
        if (null != collectCodeAuthJsonObject) {

            auth = collectCodeAuthJsonObject.optString(entity.getCollectCode());
        }
        auth = Base64Coder.decodeString(auth);

        // Creators are never prompted here. Example: a visitor opens a code whose hasAuth is 1 and
        // no password is saved for it, so the dialog opens with an empty error and therefore the
        // default message.
        if (!bIsUserCreated && 0 != hasAuth && TextUtils.isEmpty(auth)) { //需要密码但是没有密码,则需要用户去输入
            showInputPasswordDialog(activity, "", entity.getCollectCode(), boxCode);
        } else {
            String    authEncoded = JCCollectManager.getInstance().getEncodePassword(auth);
            loadCollectCodeDetails(entity.getCollectCode(), boxCode, authEncoded);
        }

    }

    /**
     * Only the code string is known at this point, so the title shows the code and the entity
     * stays null until the details request binds one.
     */
    private void loadByCollectCode(String collectCode) {
        titleView.setText(collectCode);

        currentCodeEntity = null;
        // Rebinds the header, which now shows its placeholders because the entity is null.
        adapter.notifyDataSetChanged();

        String collectCodeAuth = "";
        final JSONObject collectCodeAuthJsonObject = JCConfig.getInstance().getJSONObject(
                "collect_code_auth");
        if (null != collectCodeAuthJsonObject) {
            collectCodeAuth = collectCodeAuthJsonObject.optString(collectCode);
        }
        // The saved password, if any, is decoded and encoded again in the same way as in
        // initByEntity and onRefresh.
        String    authEncoded = JCCollectManager.getInstance().getEncodePassword(Base64Coder.decodeString(collectCodeAuth));
        loadCollectCodeDetails(collectCode, boxCode, authEncoded);
    }

    @SuppressLint("CheckResult")
    private void bindCodeEntity(CollectCodeEntity entity) {
        JCLog.i(tag, "setUi():collectCodeEntity=" + entity);
        currentCodeEntity = entity;

        titleView.setText(entity.getCollectCode());
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    private void postClearEmptyHint() {
        // Posting lets network threads call this; clearing the hint makes bindEmpty fall back to
        // its default text.
        Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::clearEmptyHint);
    }

    /**
     * The Integer is the dummy item emitted by Observable.just and is ignored.
     */
    private void clearEmptyHint(Integer integer) throws Exception {
        if (adapter != null) {
            adapter.setEmptyHint("");
        }
    }

    /**
     * A creator deletes the code itself on the box given by boxCode; anyone else deletes only
     * their own upload record for the code.
     */
    private void deleteCollectCode(CollectCodeEntity entity) {
        boolean bIsUserCreated = isUserCreated(entity);
        if (bIsUserCreated) { //登录用户登录登录的box就是我创建的分享码,则删除分享码
            deleteCreatorCollect(boxCode, entity.getCollectCode());
        } else {//删除自己上传的记录
            deleteUploaderCollect(entity.getCollectCode());
        }
    }

    /**
     * The confirm button reads "check" for creators, which opens the code's folder, and "upload"
     * for others, which opens the file picker; updateConfirmButton sets these labels.
     */
    private void handleConfirm(CollectCodeEntity collectCodeEntity) {
        JCLog.i(tag, "confirmAction()");
        if (collectCodeEntity == null) {
            JCLog.w(tag, "confirmAction() collectCodeEntity is null!");
            return;
        }

        boolean bIsUserCreated = isUserCreated(collectCodeEntity);
        if (bIsUserCreated) { //登录用户登录登录的box就是我创建的分享码,则打开box的文件夹
            openCodeDirectory();
        } else {//继续上传文件
            openFileChooser();
        }
    }

    /**
     * State 6 makes the row render as a finished file and ignore long presses. The current entity
     * is attached so bindFinished and deleteTask can use it.
     */
    private CollectTaskInfo toTaskInfo(CollectFileEntity fileEntity) {
        CollectTaskInfo taskInfo = new CollectTaskInfo();
        taskInfo.setName(fileEntity.getName());
        taskInfo.setLastModify(fileEntity.getLastModify());
        taskInfo.setMd5(fileEntity.getMd5());
        taskInfo.setSize(fileEntity.getLength());
        taskInfo.setIsDir(fileEntity.isDir());
        taskInfo.setState(6);
        // The entity is captured at conversion time, and bindFinished and deleteTask use this copy
        // rather than the current field.
        taskInfo.setCollectCodeEntity(currentCodeEntity);
        return taskInfo;
    }

    @SuppressLint("CheckResult")
    private void updateConfirmButton(final boolean isShow, final CollectCodeEntity collectCodeEntity, Integer integer) throws Exception {
        if (isShow) {
            boolean bIsUserCreated = isUserCreated(collectCodeEntity);
            if (bIsUserCreated) {
                boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                boxView.setText(
                        String.format(resources.getString(R.string.collect_code_details_box_creator), collectCodeEntity.getBoxSn()));
                confirmButton.setText(resources.getString(R.string.check));
                confirmButton.setVisibility(View.VISIBLE);

            } else {
                boxCode = "";
                boxView.setText(String.format(resources.getString(R.string.collect_code_details_box), collectCodeEntity.getCreatorName(), collectCodeEntity.getBoxSn()));
                confirmButton.setText(resources.getString(R.string.upload));
                // A visitor gets no upload button on a code with status 0.
                if (0 == collectCodeEntity.getStatus()) { //失效
                    confirmButton.setVisibility(View.INVISIBLE);
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }

        } else {
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("CheckResult")
    private void postShowEmptyHint(String msg) {
        Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Integer integer) -> {
            showEmptyHint(msg, integer);
        });
    }

    private void showEmptyHint(final String msg, Integer integer) throws Exception {
        if (adapter != null) {
            adapter.setEmptyHint(msg);
        }
    }

    @SuppressLint("CheckResult")
    private void deleteUploaderCollect(final String collectCode) {
        JCNetManager netManager = new JCNetManager();
        netManager.requestCollectUploaderDelete(collectCode, 0, new RequestCallBack<BaseRsp>() {
            @Override
            public void onFailed(int httpStatusCode, int status, String errMsg, Object arg1) {
                JCLog.i(tag, "deleteUpdaterCollect onFailed()");
                JCToast.toastError(activity, status, errMsg);
            }

            @Override
            public void onFinished() {
                JCLog.i(tag, "deleteUpdaterCollect onFinished()");
                cancelProgressDialog();
            }

            @Override
            public void onProcess(int totalSize, String filePath, Object arg1) {
                JCLog.i(tag, "deleteUpdaterCollect onProcess()");
            }

            @Override
            public void onStart() {
                JCLog.i(tag, "deleteUpdaterCollect onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onSucceed(JCParams requestParams, BaseRsp<BaseRsp> baseRsp, Object arg1) {
                JCLog.i(tag, "deleteUpdaterCollect onSucceed()");

                JSONObject jsonObject = JCConfig.getInstance().getJSONObject(
                        "collect_code_auth");
                boolean bNeedSave = false;
                // has() is checked so the config map is written back only when an entry was
                // actually removed.
                if (null != jsonObject && jsonObject.has(collectCode)) {
                    bNeedSave = true;
                    jsonObject.remove(collectCode);
                }

                if (bNeedSave) {
                    JCConfig.getInstance().saveJSONObject("collect_code_auth", jsonObject);
                }

                // The toast and finish are posted to the main thread because the success callback
                // may not run there.
                Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onDeleteSuccess);

            }

            private void onDeleteSuccess(Integer integer) throws Exception {

                JCToast.show(resources.getString(R.string.collect_code_details_delete_recode_success));
                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void deleteCreatorCollect(final String boxCode, final String collectCode) {
        JCNetManager netManager = new JCNetManager();
        netManager.requestCollectCreatorDelete(boxCode, collectCode, new RequestCallBack<BaseRsp>() {
            @Override
            public void onFailed(int httpStatusCode, int status, String errMsg, Object arg1) {
                JCLog.i(tag, "deleteCreatorCollect onFailed()");
                JCToast.toastError(activity, status, errMsg);
            }

            @Override
            public void onFinished() {
                JCLog.i(tag, "deleteCreatorCollect onFinished()");
                cancelProgressDialog();
            }

            @Override
            public void onProcess(int totalSize, String filePath, Object arg1) {
                JCLog.i(tag, "deleteCreatorCollect onProcess()");
            }

            @Override
            public void onStart() {
                JCLog.i(tag, "deleteCreatorCollect onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onSucceed(JCParams requestParams, BaseRsp<BaseRsp> baseRsp, Object arg1) {
                JCLog.i(tag, "deleteCreatorCollect onSucceed()");

                Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onDeleteSuccess);

            }

            private void onDeleteSuccess(Integer integer) throws Exception {
                JCToast.show(resources.getString(R.string.collect_code_details_delete_success));
                finish();
            }
        });

    }

    /**
     * Builds a new dialog on every call. Cancelling finishes the page, since nothing can be shown
     * without a password. Confirming encodes the typed password with getEncodePassword and repeats
     * the details request. An empty errMsg shows the default prompt; applyCollectCodeDetails
     * passes the server's error text.
     */
    private void showInputPasswordDialog(BaseActivity activity, String errMsg, final String collectCode, final String boxCode) {
        JCLog.i(tag, "showInputPasswordDialog(): err=" + errMsg + " | collectCode=" + collectCode + " | boxCode=" + boxCode);

        passwordDialog = new PasswordInputDialog(activity) {
            @Override
            public void onCancel() {
                dismiss();
                // The dialog's activity parameter shadows the field; the isFinishing check avoids
                // calling finish twice.
                if (null != activity && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onConfirm() {
                String password = getPassword();
                password = JCCollectManager.getInstance().getEncodePassword(password);
                loadCollectCodeDetails(collectCode, boxCode, password);
            }
        };

        String msg = errMsg;
        if (TextUtils.isEmpty(msg)) {
            msg = resources.getString(R.string.collect_code_details_enter_password);
        }
        passwordDialog.setMessage(msg);
        passwordDialog.show();
    }

    /**
     * Sends auth exactly as it is given: callers pass either a value from getEncodePassword or the
     * entity's own auth. An empty code sends nothing, and the log masks any password as "****".
     */
    private void loadCollectCodeDetails(final String collectCode, final String boxCode, String auth) {
        JCLog.i(tag, "getCollectCodeDetails() collectCode=" + collectCode + " | boxCode=" + boxCode + " password="
                + (TextUtils.isEmpty(auth) ? "" : "****"));
        if (TextUtils.isEmpty(collectCode)) {
            JCLog.i(tag, "getCollectCodeDetails() collectCode is null!");
            return;
        }

        JCNetManager netManager = new JCNetManager();
        netManager.requestCollectCodeDetails(collectCode, boxCode, auth, new RequestCallBack<CollectCodeDetailsRsp>() {
            @Override
            public void onFailed(int httpStatusCode, int status, String errMsg, Object arg1) {
                JCLog.i(tag, "getCollectCodeDetails onFailed()：[" + status + "]" + errMsg);
                String hint = errMsg;
                if (TextUtils.isEmpty(hint)) {
                    hint = resources.getString(R.string.hint_load_fail);
                }
                // Example: HTTP 404 with status 1 and an empty message puts the hint_load_fail
                // text into the third slot of error_for_show_http, and the result is shown in the
                // empty row.
                hint = String.format(resources.getString(R.string.error_for_show_http), httpStatusCode, status,
                        hint);
                postShowEmptyHint(hint);
            }

            @SuppressLint("CheckResult")
            @Override
            public void onFinished() {
                JCLog.i(tag, "getCollectCodeDetails onFinished()");
                cancelProgressDialog();
                // Stopping the pull-to-refresh spinner must happen on the main thread, so it is
                // posted like the other view updates.
                Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(CollectCodeDetailsActivity.this::stopRefreshing);
            }

            @Override
            public void onProcess(int totalSize, String filePath, Object arg1) {
                JCLog.i(tag, "getCollectCodeDetails onProcess()");
            }

            @Override
            public void onStart() {
                JCLog.i(tag, "getCollectCodeDetails onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onSucceed(JCParams requestParams, BaseRsp<CollectCodeDetailsRsp> baseRsp, Object arg1) {
                JCLog.i(tag, "getCollectCodeDetails onSucceed()" + baseRsp);
                // The hint is cleared before the body is checked; a null body returns without
                // touching the list, so the old rows stay.
                postClearEmptyHint();
                CollectCodeDetailsRsp collectCodeDetailsRsp = baseRsp.getData();
                JCLog.i(tag, "getCollectCodeDetails onSucceed()" + collectCodeDetailsRsp);
                if (collectCodeDetailsRsp == null) {
                    JCLog.i(tag, "getCollectCodeDetails onSucceed() collectCodeDetailsRsp is null!");
                    return;
                }

                CollectCodeEntity collectCodeEntity = collectCodeDetailsRsp.getCollectCodeDetailsEntity();
                handleCollectCodeDetails(collectCodeEntity);
            }
        });


    }

    @SuppressLint("CheckResult")
    private void handleCollectCodeDetails(final CollectCodeEntity collectCodeEntity) {
        JCLog.i(tag, "handleCollectCodeDetails() collectCodeEntity=" + collectCodeEntity);
        if (collectCodeEntity == null) {
            JCLog.i(tag, "handleCollectCodeDetails() collectCodeEntity is null!");
            return;
        }

        Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Integer integer) -> {
            applyCollectCodeDetails(collectCodeEntity, integer);
        });
    }

    /**
     * The saved password follows the server's latest answer: a non-empty auth is stored under the
     * code, creating the map if needed, and an empty auth removes any stored entry. An authStatus
     * of 0 accepts the code and continues loading. Any other value hides the confirm button and
     * asks for a password again, showing the server's error text.
     */
    private void applyCollectCodeDetails(final CollectCodeEntity collectCodeEntity, Integer integer) throws Exception {
        //密码处理
        String auth = collectCodeEntity.getAuth();
        JSONObject jsonObject = JCConfig.getInstance().getJSONObject(
                "collect_code_auth");
        if (!TextUtils.isEmpty(auth)) {
            if (null == jsonObject) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(collectCodeEntity.getCollectCode(), auth);
            JCConfig.getInstance().saveJSONObject("collect_code_auth", jsonObject);
        } else {
            if (null != jsonObject && jsonObject.has(collectCodeEntity.getCollectCode())) {
                jsonObject.remove(collectCodeEntity.getCollectCode());
                JCConfig.getInstance().saveJSONObject("collect_code_auth", jsonObject);
            }
        }

        if (0 == collectCodeEntity.getAuthStatus()) {

            bindCodeEntity(collectCodeEntity);

            // The collect manager is initialised with this entity before its task list is read and
            // before the file list is requested.
            JCCollectManager.getInstance().init(collectCodeEntity);

            // For a code with status 0 the buttons are not updated and taskList is not read, but
            // its file list is still loaded below.
            if (0 != collectCodeEntity.getStatus()) {
                boolean bIsUserCreated = isUserCreated(collectCodeEntity);
                if (!bIsUserCreated) {
                    // Creators get their button later, from handleCreatorFileList, once the folder
                    // is known.
                    showButtons(collectCodeEntity);
                }
                taskList = JCCollectManager.getInstance().getTaskList();
            }
            loadCollectFileList(collectCodeEntity);
        } else {
            confirmButton.setVisibility(View.INVISIBLE);
            showInputPasswordDialog(activity, collectCodeEntity.getErr(), collectCodeEntity.getCollectCode(), boxCode);
        }
    }


    private void showButtons(final CollectCodeEntity collectCodeEntity) {
        updateButtons(collectCodeEntity, true);
    }

    @SuppressLint("CheckResult")
    private void updateButtons(final CollectCodeEntity collectCodeEntity, final boolean isShowConfirmButton) {
        Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Integer integer) -> {
            updateConfirmButton(isShowConfirmButton, collectCodeEntity, integer);
        });
    }

    @SuppressLint("CheckResult")
    private void loadCollectFileList(final CollectCodeEntity collectCodeEntity) {

        JCLog.i(tag, "getCollectFileList() collectCodeEntity=" + collectCodeEntity);
        if (collectCodeEntity == null) {
            JCLog.w(tag, "getCollectFileList() collectCodeEntity is null!");
            return;
        }

        boolean bIsUserCreated = isUserCreated(collectCodeEntity);

        if (bIsUserCreated) { //登录用户登录登录的box就是我创建的分享码,则加载box的文件夹里的文件
            AliceManager.findCollectFileListByCreator(collectCodeEntity.getCollectCode(), new CacheCallBack() {
                @Override
                public void onFailed(String errMsg) {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByCreator cache onFailed():" + errMsg);
                }

                @Override
                public void onSucceed(JSONObject resp) {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByCreator cache onSucceed():" + resp);
                    handleCreatorFileList(collectCodeEntity, resp);
                }
            }, 0L, new ReqObserver() {


                @Override
                public void onStart() {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByCreator onStart()");
                    showProgressDialog(true);
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByCreator onSuccess():resp=" + resp);

                    handleCreatorFileList(collectCodeEntity, resp);

                }

                @Override
                public void onFailure(int errorNo, String strMsg, JSONObject resp) {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByCreator onFailure():code=" + errorNo + " | message=" + strMsg + " | data=" + resp);
                    // Even on failure the merge still runs, so local upload tasks stay visible,
                    // and the "check" button is hidden. Error 2021 is shown in the empty row; any
                    // other error shows as a toast.
                    refreshFileList();
                    updateButtons(collectCodeEntity, false);

                    if (TextUtils.isEmpty(strMsg)) {
                        strMsg = resources.getString(R.string.hint_load_fail);
                    }

                    String msg = String.format(resources.getString(R.string.error_for_show_box), errorNo,
                            strMsg);
                    // The formatted message is only used for error 2021; other errors go to the
                    // toast with the raw text.
                    if (2021 == errorNo) {
                        postShowEmptyHint(msg);
                    } else {
                        JCToast.toastError(activity, errorNo, strMsg);
                    }
                }


                @Override
                public void onFinish() {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByCreator onFinish()");
                    cancelProgressDialog();

                    // Posted so the refresh spinner stops on the main thread whether the request
                    // succeeded or failed.
                    Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(CollectCodeDetailsActivity.this::stopRefreshing);
                }
            });
        } else { //不是我创建的分享码,就只能看到我上传的结果
            JCCollectManager.getInstance().findCollectFileListByUploader(
                    collectCodeEntity.getBoxCode(),
                    collectCodeEntity.getCollectCode(), collectCodeEntity.getAuth(), new CacheCallBack() {
                @Override
                public void onFailed(String errMsg) {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByUploader cache onFailed():" + errMsg);
                }

                @Override
                public void onSucceed(JSONObject resp) {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByUploader cache onSucceed():" + resp);
                    handleUploaderFileList(collectCodeEntity, resp);
                }
            }, 0L, new ReqObserver() {

                @Override
                public void onStart() {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByUploader onStart()");
                    showProgressDialog(true);
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByUploader onSuccess():resp=" + resp);
                    handleUploaderFileList(collectCodeEntity, resp);
                }

                @Override
                public void onFailure(int errorNo, String strMsg, JSONObject resp) {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByUploader onFailure():code=" + errorNo + " | message=" + strMsg + " | data=" + resp);
                    // Error 2021 shows the message in the empty row and hides the upload button.
                    // Any other error clears the hint, shows local tasks and keeps the upload
                    // button visible, so the user can still upload.
                    if (2021 == errorNo) {
                        if (TextUtils.isEmpty(strMsg)) {
                            strMsg = resources.getString(R.string.hint_load_fail);
                        }
                        String msg = String.format(resources.getString(R.string.error_for_show_box), errorNo,
                                strMsg);
                        postShowEmptyHint(msg);
                        updateButtons(collectCodeEntity, false);
                    } else {
                        postClearEmptyHint();
                        refreshFileList();
                        showButtons(collectCodeEntity);
                    }

                }


                @Override
                public void onFinish() {
                    JCLog.i(tag, "getCollectFileList() findCollectFileListByUploader onFinish()");
                    cancelProgressDialog();
                    Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(CollectCodeDetailsActivity.this::stopRefreshing);
                }
            });
        }

    }

    /**
     * The Integer is the ignored emission; the null check covers a call before initViews has run.
     */
    private void stopRefreshing(Integer integer) throws Exception {
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Converts the response with the shared Gson; a null conversion leaves the list as it was.
     * fileList is replaced by the new files, every one marked as finished by toTaskInfo, and is
     * then merged with the running tasks.
     */
    private void handleUploaderFileList(CollectCodeEntity collectCodeEntity, JSONObject resp) {
        if (null == gson) {
            gson = new Gson();
        }
        BoxFindCollectFileListByUploaderRsp fileListByUploaderRsp = new BoxFindCollectFileListByUploaderConverter(gson).convert(resp);
        JCLog.i(tag, "getCollectFileList() findCollectFileListByUploader fileListByUploaderRsp =" + fileListByUploaderRsp);
        if (fileListByUploaderRsp == null) {
            return;
        }
        List<CollectFileEntity> fileEntities = fileListByUploaderRsp.getList();
        JCLog.i(tag, "getCollectFileList() findCollectFileListByUploader fileEntities =" + fileEntities);
        fileList.clear();
        for (CollectFileEntity fileEntity : fileEntities) {
            CollectTaskInfo taskInfo = toTaskInfo(fileEntity);
            fileList.add(taskInfo);
        }

        refreshFileList();
        showButtons(collectCodeEntity);
        postClearEmptyHint();
    }

    /**
     * Same as handleUploaderFileList, and also records codeDir for openCodeDirectory. Each file
     * gets a box path used by bindFinished to load its thumbnail; for example, codeDir "/c/abc"
     * and name "a.jpg" give "/c/abc/a.jpg".
     */
    private void handleCreatorFileList(CollectCodeEntity collectCodeEntity, JSONObject resp) {

        if (null == gson) {
            gson = new Gson();
        }
        BoxFindCollectFileListByCreatorRsp fileListByCreatorRsp = new BoxFindCollectFileListByCreatorConverter(gson).convert(resp);
        JCLog.i(tag, "getCollectFileList() findCollectFileListByCreator fileListByCreatorRsp =" + fileListByCreatorRsp);
        if (fileListByCreatorRsp == null) {
            return;
        }

        codeDir = fileListByCreatorRsp.getCodeDir();
        List<CollectFileEntity> fileEntities = fileListByCreatorRsp.getList();
        JCLog.i(tag, "getCollectFileList() findCollectFileListByCreator fileEntities =" + fileEntities);
        fileList.clear();
        for (CollectFileEntity fileEntity : fileEntities) {
            CollectTaskInfo taskInfo = toTaskInfo(fileEntity);
            taskInfo.setRemotePath(codeDir + "/" + taskInfo.getName());
            fileList.add(taskInfo);
        }

        refreshFileList();
        showButtons(collectCodeEntity);
        postClearEmptyHint();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CHOOSE_FILE) {
            if (data == null) {
                JCToast.show("获取文件路径失败");
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                JCToast.show("获取文件路径失败");
                return;
            }

            String filePath = FileUtils.getPathFromUri(uri);
            if (TextUtils.isEmpty(filePath)) {
                JCToast.show("获取文件路径失败");
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                JCToast.show("您选择的文件已不存在");
                return;
            }
            uploadFile(filePath);
        } else if (REQUEST_CODE_EDIT == requestCode) {
            if (data == null) {
                JCLog.w(tag, "onActivityResult REQUEST_CODE_EDIT data is null!");
                return;
            }
            CollectCodeEntity collectCodeEntity = (CollectCodeEntity) data.getSerializableExtra("CollectCodeEntity");
            if (null == collectCodeEntity) {
                JCLog.w(tag, "onActivityResult REQUEST_CODE_EDIT CollectCodeEntity is null!");
                return;
            }
            //刷新信息
            loadCollectCodeDetails(collectCodeEntity.getCollectCode(), boxCode, collectCodeEntity.getAuth());
        }

    }


    @SuppressLint("CheckResult")
    private void refreshFileList() {
        JCLog.i(tag, "refreshFileList()");
        synchronized (taskInfoList) {
            taskInfoList.clear();
            if (null != fileList) {
                taskInfoList.addAll(fileList);
                JCLog.i(tag, "refreshFileList() finishedList:" + fileList.size());
            }

            final List<CollectTaskInfo>   tmpTaskList =  JCCollectManager.getInstance().getTaskList();
            taskList = tmpTaskList;
            if (null != taskList) {
                // Iteration and removal hold the task list's own monitor, which keeps out other
                // code that synchronizes on the same list object.
                synchronized (taskList) {
                    Iterator<CollectTaskInfo> iterator = taskList.iterator();
                    while (iterator.hasNext()) {
                        CollectTaskInfo taskInfo = iterator.next();
                        if (null != fileList && fileList.contains(taskInfo)) { //任务列表和文件列表有重复的
                            final int fileListIndex = fileList.indexOf(taskInfo);
                            if (fileListIndex >=0) {
                                // The local path lets loadThumbnail draw the finished file from
                                // the copy still on this device.
                                fileList.get(fileListIndex).setLocalPath(taskInfo.getLocalPath());
                            }
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException during the loop.
                            iterator.remove();
                            JCCollectManager.getInstance().removeTaskFromQueue(taskInfo);
                        }
                    }
                    taskInfoList.addAll(taskList);
                    JCLog.i(tag, "refreshFileList() taskList:" + taskList.size());
                }
            }

            JCLog.i(tag, "refreshFileList() collectTaskInfoList:" + taskInfoList.size());
            // Ordered by CollectTaskInfo's natural ordering, which handleTaskNotify also uses when
            // it sorts again.
            Collections.sort(taskInfoList);

            Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Integer integer) -> {
                refreshAdapter(integer);
            });
        }
    }

    /**
     * updateData posts once more, so dataList changes on a later main-thread turn.
     */
    private void refreshAdapter(Integer integer) throws Exception {
        adapter.updateData(taskInfoList);
    }

    private void shareCollectCode(CollectCodeEntity collectCodeEntity) {
        JCLog.i(tag, "shareCollectCode():collectCodeEntity = " + collectCodeEntity);
        if (collectCodeEntity == null) {
            JCLog.i(tag, "shareCollectCode():collectCodeEntity is null!");
            return;
        }

        if (null == shareHelper) {
            shareHelper = new ShareHelper(activity);
        }

        // The fourth argument is passed as an empty string; everything else comes from the entity.
        shareHelper.share(collectCodeEntity.getTitle(), collectCodeEntity.getDesc(), collectCodeEntity.getUrl(), "", collectCodeEntity.getImg());
    }

    /**
     * The folder path reaches the file manager page through the shared static builder rather than
     * through an intent extra, so the builder is cleared and refilled before the page opens.
     */
    private void openCodeDirectory() {
        JCLog.i(tag, "checkCollectFiles() codeDir=" + codeDir);
        if (TextUtils.isEmpty(codeDir)) {
            JCLog.e(tag, "checkCollectFiles() codeDir is empty!");
            return;
        }

        BoxPaths.codeDirBuilder.setLength(0);
        BoxPaths.codeDirBuilder.append(codeDir);
        PageNavigator.openFileManager(activity, "folder");
    }

    private void openFileChooser() {
        // Any MIME type and only openable content; the pick comes back to onActivityResult under
        // REQUEST_CODE_CHOOSE_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//任意类型，任意后缀
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择上传文件"), REQUEST_CODE_CHOOSE_FILE);
    }

    /**
     * Falls back to the icon chosen from the file name unless a local copy exists and is an image
     * or video, which Glide loads centre-cropped. It returns early when the context is not an
     * activity or is finishing, so no load starts for a closing page.
     */
    private void loadThumbnail(Context context, ImageView imageView, CollectTaskInfo taskInfo) {
        if (null == imageView) {
            return;
        }
        if (null == taskInfo) {
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        int iconId = FileUtils.getIconResId(taskInfo.getName());
        String localPath = taskInfo.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            imageView.setImageResource(iconId);
            return;
        }

        File file = new File(localPath);
        if (!file.exists()) {
            imageView.setImageResource(iconId);
            return;
        }


        if (FileUtils.isImageFile(file.getName())) {
            com.bumptech.glide.Glide.with(activity).load(file).centerCrop().into(imageView);
        } else if (FileUtils.isVideoFile(file.getName())) {
            Uri videoUri = Uri.fromFile(file);
            com.bumptech.glide.Glide.with(activity).load(videoUri).centerCrop().into(imageView);
        } else {
            imageView.setImageResource(iconId);
        }
    }

    /**
     * Does nothing if the manager returns no task. After the merge, the observer is registered
     * under the task's creation date and the queue is started only if the task is still in
     * taskList. Example: choosing a file equal to a finished one removes the new task in
     * refreshFileList, so nothing is registered or started.
     */
    private void uploadFile(String path) {
        JCLog.i(tag, "doUpload():path = " + path);

        CollectTaskInfo taskInfo = JCCollectManager.getInstance().addTask(path);
        if (taskInfo == null) {
            return;
        }

        refreshFileList();

        if (taskList !=null && taskList.contains(taskInfo)) {
            JCCollectManager.getInstance().registerUIObserver(taskInfo.getCreateDate(), new TaskObserverImpl());
            JCCollectManager.getInstance().startTask();
        }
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
    protected void onResume() {
        super.onResume();
        JCLog.i(tag, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(tag, "onPause()");
        // Stops the spinner so it is not left running while the page is in the background.
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(tag, "onNewIntent()");
        // A new code opened in this same instance goes through the full reset in initData.
        initData(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(tag, "onDestroy()");
        // Clears the shared collect manager; applyCollectCodeDetails calls init on it again for
        // the next code it accepts.
        JCCollectManager.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed already finishes the page; the dialog is dismissed explicitly and
        // finish is guarded by isFinishing.
        if (null != passwordDialog) {
            passwordDialog.dismiss();
        }
        if (null != activity && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private void onBackClick(Object o) throws Exception {
        finish();
    }

    private void onMoreClick(Object o) throws Exception {
        showMoreWindow();
    }

    /**
     * A null entity reaches handleConfirm, which logs and returns.
     */
    private void onConfirmClick(Object o) throws Exception {
        handleConfirm(currentCodeEntity);
    }


    /**
     * The popup is built only once, so the edit and stop visibility and the delete label chosen in
     * its constructor stay for its whole life; show only refreshes the enabled states.
     */
    private void showMoreWindow() {
        if (null == morePopWindow) {
            morePopWindow = new MoreActionPopWindow(activity);
        }

        morePopWindow.show();
    }

    private MoreActionPopWindow morePopWindow = null;

    class MoreActionPopWindow {
        private BaseActivity context;
        private PopupWindow popupWindow;

        private LinearLayout shareButton, editButton, stopButton, deleteButton;
        private TextView stopTextView;
        private View contentView;
        private ConfirmDialog stopDialog = null, deleteDialog = null;

        MoreActionPopWindow(BaseActivity context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.view_collect_code_details_more_action_pop, null);

            shareButton = contentView.findViewById(R.id.ll_share);
            editButton = contentView.findViewById(R.id.ll_edit);
            deleteButton = contentView.findViewById(R.id.ll_delete);
            stopButton = contentView.findViewById(R.id.ll_stop);
            TextView deleteTextView = contentView.findViewById(R.id.tv_delete);
            stopTextView = contentView.findViewById(R.id.tv_stop);

            // Creators see edit and stop and the label "delete"; everyone else sees only share and
            // the "delete record" label.
            boolean isUserCreated = isUserCreated(currentCodeEntity);
            int visibility = View.GONE;
            String deleteText = resources.getString(R.string.delete_recode);
            if (isUserCreated) {
                visibility = View.VISIBLE;
                deleteText = resources.getString(R.string.delete);
            }

            deleteTextView.setText(deleteText);

            editButton.setVisibility(visibility);
            stopButton.setVisibility(visibility);

            initPopup();
        }

        private void initPopup() {
            // 130dp wide with wrap-content height. It is not focusable, and a touch outside closes
            // it, which in turn hides the mask.
            popupWindow = new PopupWindow(contentView, DisplayUtils.dpToPx(130.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            popupWindow.setOnDismissListener(this::onPopupDismiss);
            ViewUtils.setClick(shareButton, this::onShareClick);
            ViewUtils.setClick(editButton, this::onEditClick);
            ViewUtils.setClick(deleteButton, this::onDeleteClick);
            ViewUtils.setClick(stopButton, this::onStopClick);

        }

        /**
         * Disables the container and each direct child so that the icon and text look disabled
         * too; deeper descendants are left as they are.
         */
        private void setButtonsEnabled(LinearLayout buttonLayout, boolean isEnabled) {
            if (null == buttonLayout) {
                return;
            }
            buttonLayout.setEnabled(isEnabled);
            for (int indexChild = 0; indexChild < buttonLayout.getChildCount(); indexChild++) {
                buttonLayout.getChildAt(indexChild).setEnabled(isEnabled);
            }
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void show() {

            // Stop needs an entity with a non-zero status, and share and edit need an entity;
            // delete is never disabled here.
            setButtonsEnabled(stopButton, null != currentCodeEntity && 0 != currentCodeEntity.getStatus());
            setButtonsEnabled(shareButton, null != currentCodeEntity);
            setButtonsEnabled(editButton, null != currentCodeEntity);

            if (!popupWindow.isShowing()) {
                // Drops below the more button, shifted 20dp along x, and the mask is shown only
                // when the popup actually opens.
                popupWindow.showAsDropDown(moreButton, DisplayUtils.dpToPx(20.0F), 0, Gravity.TOP | Gravity.END);
                maskView.setVisibility(View.VISIBLE);
            }
        }

        private void onPopupDismiss() {
            maskView.setVisibility(View.GONE);
        }

        private void onShareClick(Object o) throws Exception {
            shareCollectCode(currentCodeEntity);
            dismiss();
        }

        private void onEditClick(Object o) throws Exception {
            JCLog.i(tag, "MoreActionPopWindow edit collectCodeEntity=" + currentCodeEntity);
            PageNavigator.openEditPage(context, currentCodeEntity, REQUEST_CODE_EDIT);
            dismiss();
        }

        /**
         * The dialog is reused, but its message and listeners are set on every click, because the
         * creator check can change between clicks. The popup is dismissed right after the dialog
         * is shown.
         */
        private void onDeleteClick(Object o) throws Exception {
            if (null == deleteDialog) {
                deleteDialog = new ConfirmDialog(context);
            }
            String msg;
            boolean bIsUserCreated = isUserCreated(currentCodeEntity);
            if (bIsUserCreated) { //登录用户登录登录的box就是我创建的分享码,则删除分享码
                msg = resources.getString(R.string.collect_code_details_delete_hint_creator);
            } else {
                msg = resources.getString(R.string.collect_code_details_delete_hint_visitor);
            }
            deleteDialog.setMessage(msg);
            deleteDialog.setCancelListener(this::onDeleteCancel);
            deleteDialog.setConfirmListener(this::onDeleteConfirm);
            deleteDialog.show();

            dismiss();

        }

        private void onDeleteCancel(View v) {
            deleteDialog.dismiss();
        }

        private void onDeleteConfirm(View v) {
            deleteDialog.dismiss();
            deleteCollectCode(currentCodeEntity);
        }

        private void onStopClick(Object o) throws Exception {
            if (null == currentCodeEntity) {
                return;
            }
            // Status 0 already blocks this through the disabled button; the check also covers a
            // click that arrives before that.
            if (0 == currentCodeEntity.getStatus()) {
                return;
            }

            if (null == stopDialog) {
                stopDialog = new ConfirmDialog(context);
            }
            stopDialog.setMessage(resources.getString(R.string.collect_code_details_stop_hint));
            stopDialog.setCancelListener(this::onStopCancel);
            stopDialog.setConfirmListener(this::onStopConfirm);
            stopDialog.show();

            dismiss();

        }

        private void onStopCancel(View v) {
            stopDialog.dismiss();
        }

        private void onStopConfirm(View v) {
            stopDialog.dismiss();
            stopCollectCode(currentCodeEntity);
        }

    }

    /**
     * Sends an edit for the code that keeps its comment and password and passes -1L as the numeric
     * argument. On success the details are reloaded, so the header and buttons show the new
     * status.
     */
    private void stopCollectCode(final CollectCodeEntity collectCodeEntity) {
        if (collectCodeEntity == null) {
            JCLog.i(tag, "stopCollectCode(): collectCodeEntity is null!");
            return;
        }

        // The entity's stored auth is decoded and encoded again with getEncodePassword, the same
        // way as a saved password.
        String auth = Base64Coder.decodeString(collectCodeEntity.getAuth());
        String    authEncoded = JCCollectManager.getInstance().getEncodePassword(auth);

        JCNetManager netManager = new JCNetManager();
        netManager.requestCollectCodeEdit(collectCodeEntity.getCollectCode(), boxCode, collectCodeEntity.getComment(),
                authEncoded, -1L, new RequestCallBack<CollectCodeEditRsp>() {
            @SuppressLint("CheckResult")
            @Override
            public void onFailed(int httpStatusCode, int status, String errMsg, Object arg1) {
                JCLog.i(tag, "stopCollectCode:onFailed()");
                JCToast.toastError(activity, status, errMsg);
            }

            @Override
            public void onFinished() {
                JCLog.i(tag, "stopCollectCode:onFinished()");
                cancelProgressDialog();
            }

            @Override
            public void onProcess(int totalSize, String filePath, Object arg1) {
                JCLog.i(tag, "stopCollectCode:onProcess()");
            }

            @Override
            public void onStart() {
                JCLog.i(tag, "stopCollectCode:onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onSucceed(JCParams requestParams, BaseRsp<CollectCodeEditRsp> baseRsp, Object arg1) {
                JCLog.i(tag, "stopCollectCode:onSucceed()");
                // Reloads using the entity's own auth, unchanged, and the current boxCode.
                loadCollectCodeDetails(collectCodeEntity.getCollectCode(), boxCode, collectCodeEntity.getAuth());
            }
        });

    }


    /**
     * Rows are the header at position 0, then either the data rows or a single empty row. dataList
     * is the main-thread copy that all binding reads.
     */
    private class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {
        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id follows a slot and not an item.
            return position;
        }

        TaskAdapter() {
            setHasStableIds(true);
        }

        private RecyclerView recyclerView = null;
        private View headerView = null;
        private View emptyView = null;
        private final int VIEW_TYPE_HEADER = 0;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_EMPTY = 2;

        /**
         * Adds one for the header. Example: with a header, data index 2 is adapter position 3. An
         * empty list gives -1.
         */
        private int toAdapterPosition(int dataIndex) {
            if (dataList.isEmpty()) {
                return -1;
            }

            if (headerView != null) {
                return dataIndex + 1;
            }

            return dataIndex;
        }

        /**
         * Example: with a header, position 3 is data index 2. Position 0 with a header returns 0,
         * but onBindViewHolder sends only item rows here.
         */
        private int toDataIndex(int adapterPosition) {

            if (dataList.isEmpty()) {
                return -1;
            }

            if (headerView != null && adapterPosition > 0) {
                return adapterPosition - 1;
            }

            return adapterPosition;
        }

        @Override
        public int getItemCount() {
            int count = dataList.size();
            if (count == 0) {
                count++;
            }

            if (headerView != null) {
                count++;
            }
            return count;
        }

        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {

            int viewType = getItemViewType(position);
            if (VIEW_TYPE_HEADER == viewType) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                headerView.setLayoutParams(layoutParams);

                holder.bindHeader();
                return;
            }

            if (VIEW_TYPE_EMPTY == viewType) {
                int recycleHeight = recyclerView.getHeight();
                if (null != headerView) {
                    recycleHeight -= headerView.getHeight();
                }
                emptyView.getLayoutParams().height = recycleHeight - DisplayUtils.dpToPx(100.0F);
                holder.bindEmpty();
                return;
            }

            CollectTaskInfo taskEntity = dataList.get(toDataIndex(position));
            holder.bind(taskEntity);
        }

        private String emptyHint;


        @Override
        public int getItemViewType(int position) {
            if (null != headerView && position == 0) {
                return VIEW_TYPE_HEADER;
            } else if (dataList.isEmpty() && (headerView == null ? position == 0 : 1 == position)) {
                return VIEW_TYPE_EMPTY;
            }

            return VIEW_TYPE_ITEM;
        }

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (VIEW_TYPE_HEADER == viewType) {
                view = headerView;
            } else if (VIEW_TYPE_EMPTY == viewType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_collect_empty, parent, false);
                emptyView = view;

            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_collect_adapter, parent, false);
            }

            return new TaskViewHolder(view, viewType);
        }

        List<CollectTaskInfo> dataList = new ArrayList<>();

        @SuppressLint("CheckResult")
        public synchronized void updateData(List<CollectTaskInfo> data) {
            Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Integer integer) -> replaceData(data, integer));
        }

        private void replaceData(final List data, Integer integer) throws Exception {

            // Counts the rows from the old data before clearing, then triggers a full rebind with
            // the new data.
            notifyItemRangeRemoved(0, getItemCount());
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Rebinds every row so the empty row picks up the new hint.
         */
        public void setEmptyHint(String empty) {
            this.emptyHint = empty;
            notifyDataSetChanged();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Kept so the empty row can size itself from the list's height.
            this.recyclerView = recyclerView;
        }

        public void setHeaderView(View headerView) {
            this.headerView = headerView;
            notifyItemInserted(0);
        }


        /**
         * The item views are looked up only for item rows; header and empty holders leave them
         * null and use the activity's header fields or emptyView instead.
         */
        public class TaskViewHolder extends RecyclerView.ViewHolder {

            Group infoGroup;
            TextView nameView;
            TextView timeView;
            TextView sizeView;
            ImageView iconView;

            RelativeLayout stateLayout;
            ImageView stateView;

            Group progressGroup;
            ProgressBar progressBar;
            TextView speedView;
            TextView sizeV;

            public TaskViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);

                if (VIEW_TYPE_ITEM == viewType) {
                    infoGroup = itemView.findViewById(R.id.group_info);
                    nameView = itemView.findViewById(R.id.name);
                    timeView = itemView.findViewById(R.id.time);
                    sizeView = itemView.findViewById(R.id.size);
                    iconView = itemView.findViewById(R.id.icon);
                    stateLayout = itemView.findViewById(R.id.rl_state);
                    stateView = itemView.findViewById(R.id.iv_state);
                    progressGroup = itemView.findViewById(R.id.group_progress);
                    progressBar = itemView.findViewById(R.id.progress_bar);
                    speedView = itemView.findViewById(R.id.tv_speed);
                    sizeV = itemView.findViewById(R.id.tv_size);
                }


            }

            @SuppressLint("CheckResult")
            public void bindHeader() {

                if (null == currentCodeEntity) {
                    validityLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                    passwordView.setText("\u2014 \u2014");
                    passwordView.setTextColor(resources.getColor(R.color.colorBlack));
                    return;
                }
                String comment = currentCodeEntity.getComment();
                if (TextUtils.isEmpty(comment)) {
                    commentLayout.setVisibility(View.GONE);
                } else {
                    commentLayout.setVisibility(View.VISIBLE);
                    commentView.setText(comment);
                    commentView.requestLayout();
                }


                validityLayout.setVisibility(View.VISIBLE);

                String time = TimeFormatter.format(currentCodeEntity.getCreatedAt());
                String validString;
                int status = currentCodeEntity.getStatus();
                if (0 == status) { //失效
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(time)
                            .append(resources.getString(R.string.collect_code_details_invalid));
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(resources.getColor(R.color.colorRed));
                    int start = time.length();
                    // The red span starts at the end of the time text, so it covers only the
                    // appended "invalid" text; a 16-character time colours positions 16 to the
                    // end.
                    builder.setSpan(foregroundColorSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    validityView.setText(builder);
                } else {
                    // An expireAt of 0 is shown as permanently valid; any other value is formatted
                    // as a time.
                    if (0 == currentCodeEntity.getExpireAt()) {
                        validString = resources.getString(R.string.collect_create_permanent_valid);
                    } else {
                        validString = TimeFormatter.format(currentCodeEntity.getExpireAt());
                    }
                    validityView.setText(String.format(resources.getString(R.string.collect_code_details_valid_time), time, validString));
                }

                String password;
                if (TextUtils.isEmpty(currentCodeEntity.getAuth())) {
                    password = "";
                } else {
                    password = Base64Coder.decodeString(currentCodeEntity.getAuth());
                }
                boolean isFree = TextUtils.isEmpty(password);
                int hasAuth = currentCodeEntity.getHasAuth();
                passwordView.setTextColor(resources.getColor(R.color.colorRed));
                if (1 == hasAuth && isFree) {
                    showPasswordCheckBox.setVisibility(View.GONE);
                    passwordView.setText("****");
                    return;
                }

                if (isFree) {
                    passwordView.setText("\u2014 \u2014");
                    passwordView.setTextColor(resources.getColor(R.color.colorBlack));
                    showPasswordCheckBox.setVisibility(View.GONE);
                } else {
                    passwordView.setText(password);
                    showPasswordCheckBox.setVisibility(View.VISIBLE);
                    // Checked shows the plain password and unchecked masks it; RxBinding emits the
                    // current state on subscribe, so the text matches the box straight away.
                    RxCompoundButton.checkedChanges(showPasswordCheckBox).subscribe((Boolean aBoolean) -> {
                        if (aBoolean) {
                            passwordView.setText(password);
                        } else {
                            passwordView.setText("****");
                        }
                    });
                }

                // The total counts every row in dataList, running uploads included. Example: two
                // rows of 1024 and 2048 bytes give 3072, which formatFileSize then formats.
                long totalSize = 0;
                for (CollectTaskInfo taskInfo : dataList) {
                    totalSize += taskInfo.getSize();
                }

                String size = DisplayUtils.formatFileSize(totalSize);
                String info = String.format(resources.getString(R.string.collect_code_details_files_info), dataList.size(), size);
                infoView.setText(info);

            }

            @SuppressLint("CheckResult")
            public void bindEmpty() {
                if (currentCodeEntity == null) {
                    return;
                }
                TextView v = emptyView.findViewById(R.id.tv_empty);

                boolean bIsUserCreated = isUserCreated(currentCodeEntity);
                if (bIsUserCreated) { //登录用户登录登录的box就是我创建的分享码,则显示通用提示
                    v.setText(resources.getString(R.string.hint_load_empty));
                } else {
                    if (0 == currentCodeEntity.getStatus()) { //失效提示
                        v.setText(resources.getString(R.string.collect_code_details_empty_invalid));
                    } else {//正常提示
                        v.setText(resources.getString(R.string.hint_load_empty));
                    }
                }

                if (!TextUtils.isEmpty(emptyHint)) {
                    v.setText(emptyHint);
                }


            }

            @SuppressLint("CheckResult")
            public void bind(CollectTaskInfo taskEntity) {
                nameView.setText(taskEntity.getName());

                if (1 == taskEntity.getIsDir()) {
                    iconView.setImageResource(R.mipmap.icon_folder);
                } else {
                    loadThumbnail(activity, iconView, taskEntity);
                }

                // Set on every bind because holders are recycled; a finished row returns false, so
                // its long press is not consumed.
                itemView.setOnLongClickListener(view -> onItemLongClick(taskEntity, view));
                // -1 and 6 are shown as finished files, every other state as a running task
                if (-1 == taskEntity.getState() ||
                        6 == taskEntity.getState()) {

                    bindFinished(taskEntity);
                } else { //数据和进度处理
                    bindProgress(taskEntity);
                }
            }

            private boolean onItemLongClick(final CollectTaskInfo taskEntity, View view) {
                if (-1 == taskEntity.getState() ||
                        6 == taskEntity.getState()) {
                    return false;
                }

                showDeleteTaskDialog(taskEntity);
                return true;
            }


            /**
             * A creator's thumbnail is loaded from the box by md5 and remote path; anyone else
             * sees the local thumbnail or the type icon. The row's click listener is cleared so a
             * holder recycled from a running task does not keep that task's click.
             */
            private void bindFinished(final CollectTaskInfo taskInfo) {
                infoGroup.setVisibility(View.VISIBLE);
                progressGroup.setVisibility(View.GONE);
                timeView.setText(TimeFormatter.format(taskInfo.getLastModify()));
                sizeView.setText(DisplayUtils.formatFileSize(taskInfo.getSize()));
                stateView.setVisibility(View.GONE);

                boolean bIsUserCreated = isUserCreated(taskInfo.getCollectCodeEntity());
                if (bIsUserCreated) { //登录用户登录登录的box就是我创建的分享码,则尝试用缩略图加载
                    JCLoadManager.getInstance().displayImage(iconView, boxCode, CacheConsts.ImageType.IMAGE_THUMB, null,
                            taskInfo.getMd5(), 0L, taskInfo.getRemotePath(), 0L, "", 0L, 0, 0, 0, null);
                } else {
                    loadThumbnail(activity, iconView, taskInfo);
                }

                itemView.setOnClickListener(null);
            }

            /**
             * A row click acts only while TaskConfig.isActiveState accepts the task's current
             * state; if waitTask returns true, the queue is started again. Each state case below
             * sets the speed text, the state icon and the progress bar.
             */
            private void bindProgress(final CollectTaskInfo taskEntity) {
                infoGroup.setVisibility(View.GONE);
                progressGroup.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.VISIBLE);
                stateView.setOnClickListener(null);
                Integer status = taskEntity.getState();

                itemView.setOnClickListener(view -> {

                    if (!TaskConfig.isActiveState(taskEntity.getState())) {
                        return;
                    }
                    if (JCCollectManager.getInstance().waitTask(taskEntity)) {
                        JCCollectManager.getInstance().startTask();
                    }
                });

                sizeV.setText(DisplayUtils.formatFileSize(taskEntity.getSize()));
                sizeV.setVisibility(View.VISIBLE);

                int percentage;
                // The primary progress bar is used by the processing and pre-finish cases; the
                // waiting, start and error cases use the secondary bar with the primary set to 0.
                switch (status) {
                    case 3: {
                        JCLog.i(tag, "TEST_COLLECT:TransmissionConstant.STATE_WAITING" + taskEntity);
                        speedView.setText(R.string.task_list_item_state_waiting);
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setImageResource(R.mipmap.icon_collect_upload_wait);
                        percentage = taskEntity.getPercentage();
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(percentage);
                        break;
                    }
                    case 4: {
                        JCLog.i(tag, "TEST_COLLECT:TransmissionConstant.STATE_PAUSED");
                        speedView.setText(R.string.task_list_item_state_waiting);
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setImageResource(R.mipmap.icon_collect_upload_wait);
                        percentage = taskEntity.getPercentage();
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(percentage);
                        break;
                    }
                    case -2: {
                        JCLog.i(tag, "TEST_COLLECT:TransmissionConstant.STATE_PRE_FINISH" + taskEntity);
                        speedView.setText(resources.getString(R.string.task_list_item_state_pre_finished));
                        stateView.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(activity)
                                .load(R.mipmap.loading).skipMemoryCache(false).into(stateView);
                        percentage = taskEntity.getPercentage();
                        progressBar.setProgress(percentage);
                        progressBar.setSecondaryProgress(0);
                        break;
                    }
                    case 1:
                    case 2: {
                        JCLog.i(tag, "TEST_COLLECT:TransmissionConstant.STATE_START");
                        speedView.setText(R.string.task_list_item_state_start);
                        stateView.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(activity)
                                .load(R.mipmap.loading).skipMemoryCache(false).into(stateView);
                        percentage = taskEntity.getPercentage();
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(percentage);
                        break;
                    }
                    case 0: {
                        JCLog.i(tag, "TEST_COLLECT:TransmissionConstant.STATE_PROCESSING");

                        String speed = taskEntity.getSpeed();
                        speedView.setText(speed);
                        stateView.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(activity)
                                .load(R.mipmap.loading).skipMemoryCache(false).into(stateView);
                        percentage = taskEntity.getPercentage();
                        progressBar.setProgress(percentage);
                        progressBar.setSecondaryProgress(0);
                        break;
                    }
                    case 5: {
                        JCLog.i(tag, "TEST_COLLECT:TransmissionConstant.STATE_ERROR" + taskEntity);
                        Integer errorCode = taskEntity.getError_code();
                        String errorString = taskEntity.getError_msg();
                        String err = "";
                        // Builds the error text from what is present: code and message, message
                        // only, code only, or neither. Example: code 12 with no message gives the
                        // bracketed code form.
                        if (null != errorCode && !TextUtils.isEmpty(errorString)) {
                            err = "上传失败[" + errorCode + "]" + errorString;
                        } else if (null == errorCode && TextUtils.isEmpty(errorString)) {
                            err = "上传失败";
                        } else if (!TextUtils.isEmpty(errorString)) {
                            err = "上传失败:" + errorString;
                        } else {
                            err = "上传失败:[" + errorCode + "]";
                        }
                        speedView.setText(err);
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setImageResource(R.mipmap.icon_refresh);
                        // Tapping the refresh icon restarts the failed task; startTask runs only
                        // when restarkTask returns a task.
                        stateView.setOnClickListener(view -> {
                            if (JCCollectManager.getInstance().restarkTask(taskEntity) != null) {
                                JCCollectManager.getInstance().startTask();
                            }
                        });

                        percentage = taskEntity.getPercentage();

                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(percentage);
                        // The size text is hidden so the error message has the row to itself.
                        sizeV.setVisibility(View.GONE);
                        break;
                    }
                    case 6:
                        JCLog.i(tag, "TEST_COLLECT:TransmissionConstant.STATE_FINISHED" + taskEntity);
                        bindFinished(taskEntity);
                        break;
                    case 7: {
                        JCLog.i(tag, "TEST_COLLECT:TransmissionConstant.STATE_DELETE");
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }


        }

        /**
         * A new dialog is built on each long press; cancelling only dismisses it.
         */
        private void showDeleteTaskDialog(final CollectTaskInfo taskEntity) {
            if (null == taskEntity) {
                JCLog.w(tag, "showDeleteTaskDialog taskEntity is null, nothing to delete!");
                return;
            }

            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setCancelListener(view -> confirmDialog.dismiss());
            confirmDialog.setConfirmListener(view -> deleteTask(confirmDialog, taskEntity, view));
            confirmDialog.setMessage(resources.getString(R.string.collect_code_details_delete_task_hint));
            confirmDialog.show();
        }

        /**
         * Nothing changes unless the manager confirms the delete. Example: with a header and rows
         * [a, b, c], deleting b at index 1 notifies removal at adapter position 2. If the list
         * becomes empty, a full refresh lets the empty row replace it. The file list is then
         * loaded again for the task's code.
         */
        private void deleteTask(final ConfirmDialog confirmDialog, final CollectTaskInfo taskEntity, View v) {
            confirmDialog.dismiss();
            boolean isDelete = JCCollectManager.getInstance().deleteTask(taskEntity);

            JCLog.i(tag, "deleteTask isDelete=" + isDelete);
            if (!isDelete) {
                return;
            }

            int positionInCollectTaskList = dataList.indexOf(taskEntity);
            JCLog.i(tag, "deleteTask position in collectTaskInfoList=" + positionInCollectTaskList + " | collectTaskInfoList.size=" + taskInfoList.size());
            taskInfoList.remove(taskEntity);
            dataList.remove(taskEntity);
            // A single-row removal fits only while data remains; an empty list changes the row
            // structure to the empty row, which needs a full refresh.
            if (positionInCollectTaskList >= 0 && !dataList.isEmpty()) {
                int position = adapter.toAdapterPosition(positionInCollectTaskList);
                JCLog.i(tag, "deleteTask position in recycleView=" + position);
                adapter.notifyItemRemoved(position);
            } else {
                adapter.notifyDataSetChanged();
            }

            CollectCodeEntity codeEntity = taskEntity.getCollectCodeEntity();
            if (null == codeEntity) {
                return;
            }

            loadCollectFileList(codeEntity);
        }

        /**
         * Called from task observer callbacks. The task in the bundle's "data" entry is matched by
         * equals, and an unknown task is ignored. An active task at position 0 has only its row
         * updated, without sorting; any other event sorts the list again and replaces the whole
         * adapter data.
         */
        public synchronized void handleTaskNotify(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT:handleNotify:bundle=" + bundle);
            if (bundle == null) {
                return;
            }
            CollectTaskInfo task = (CollectTaskInfo) bundle.getSerializable("data");
            if (task == null) {
                return;
            }
            synchronized (taskInfoList) {
                int position = taskInfoList.indexOf(task);
                if (position < 0) {
                    return;
                }


                taskInfoList.set(position, task);

                // Fast path for frequent progress events on the top row: one notifyItemChanged
                // instead of a sort and a full rebind.
                if (TaskConfig.isActiveState(task.getState()) && position == 0) {
                    Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Integer integer) -> {
                        int dataIndex = dataList.indexOf(task);
                        if (dataIndex >= 0) {
                            dataList.set(dataIndex, task);
                            notifyItemChanged(toAdapterPosition(dataIndex));
                        }
                    });
                    return;
                }

                Collections.sort(taskInfoList);
                adapter.updateData(taskInfoList);
            }
        }

    }

    /**
     * Registered per task in uploadFile; every event goes to the same handler, which reads the new
     * state from the bundle.
     */
    public class TaskObserverImpl implements TaskObserver {

        @Override
        public void onFinish(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT:TaskObserver onFinish");
            adapter.handleTaskNotify(bundle);
        }

        @Override
        public void onDelete(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT:TaskObserver onDelete");
            adapter.handleTaskNotify(bundle);
        }

        @Override
        public void onPrepare(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT:TaskObserver onPrepare");
            adapter.handleTaskNotify(bundle);
        }

        @Override
        public void onStop(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT:TaskObserver onStop");
            adapter.handleTaskNotify(bundle);
        }

        @Override
        public void onStart(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT:TaskObserver onStart");
            adapter.handleTaskNotify(bundle);
        }


        @Override
        public void onPreFinish(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT: TaskObserver onPreFinish");
            adapter.handleTaskNotify(bundle);
        }

        @Override
        public void onProgress(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT:TaskObserver onProgress");
            adapter.handleTaskNotify(bundle);
        }

        @Override
        public void onError(Bundle bundle) {
            JCLog.i(tag, "TEST_COLLECT:TaskObserver onError");
            adapter.handleTaskNotify(bundle);
        }


    }
}
