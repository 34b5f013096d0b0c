/*
 * Shows one share code's details: a header with the description, source box, validity, file count
 * and size, and below it a list with one row per shared file. setContent builds the views and then
 * reads the intent. Every load goes through requestShareCodeDetails, whose success reaches
 * showDetails; that method fills the header and builds the task list on an IO thread through
 * loadTaskList, then applies it on the main thread in onTaskListLoaded. A visitor's tasks are
 * downloaded, and ShareTaskObserver feeds their progress back into the adapter and the header
 * counter. The uiBusy flag keeps two task-list builds from overlapping, and ShareMorePopup offers
 * share, edit, delete and stop actions based on whether the user created the share.
 */
package com.calvatix.sharebox.pages.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.bean.ShareFileEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCShareCodeManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.ShareTaskInfoTable;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.ShareCodeEditRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskConfig;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.utils.FileUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.share.ShareHelper;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen for a share code's details, as the creator or as a visitor. The visitor's files are
 * downloaded into a local share directory.
 */
@app.annotation.Route
@Deprecated
public class ShareCodeDetailsActivity extends BaseActivity {
    private static final String TAG = "ShareCodeDetailsActivity";

    /**
     * Context handed to the inner adapter, observer, popup and network callbacks, so they don't
     * need to qualify this.
     */
    private BaseActivity activity = this;
    private TextView contentText;
    private TextView fromText;
    private TextView progressCountText;
    private TextView errorHintText;
    private TextView checkButton;
    private ConstraintLayout progressLayout;

    private View headerView;
    private ShareTaskAdapter adapter;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Tasks counted as done for the header counter; its size is the numerator of the progress
     * text. Whether a task reported twice counts once depends on ShareTaskInfoTable's equals and
     * hashCode.
     */
    private Set<ShareTaskInfoTable> finishedTasks = new HashSet<>();
    /**
     * Latest details entity. It is null until showEntity or showDetails runs, and the popup, the
     * share action and the creator check in bindFinished all read it.
     */
    private ShareCodeDetailsEntity detailsEntity = null;
    /**
     * File list from the last details response. showDetails replaces it before loadTaskList reads
     * it on the IO thread. upgradeTaskCount uses its size as the counter's total.
     */
    private List<ShareFileEntity> files = new ArrayList<>();
    /**
     * Rows built for the current share. The adapter copies them into its own items list in
     * setTasks, and updateTaskFromBundle looks up and replaces entries here.
     */
    private List<ShareTaskInfoTable> taskList = new ArrayList<>();
    /**
     * True from the moment showDetails accepts a response until onTaskListLoaded or
     * onTaskListError runs. A details response that arrives in between is dropped.
     */
    private AtomicBoolean uiBusy = new AtomicBoolean(false);
    /**
     * Subscription of the latest task-list build. Each showDetails overwrites it, and onDestroy
     * disposes it.
     */
    private Disposable taskListDisposable;

    /**
     * Code being shown. It comes from the intent or from an entity, and refresh and
     * deleteShareCode reuse it.
     */
    private String shareCode;
    /**
     * Box code of the loaded share, set in showDetails. It is used to start downloads and to load
     * the creator's thumbnails.
     */
    private String boxCode;
    /**
     * Taken from the application rather than the activity, so it is usable while the fields are
     * being initialised.
     */
    private Resources resources = MyApplication.getInstance().getResources();

    private View maskView;
    private ConstraintLayout emptyLayout;
    private TextView hintText;
    private TextView titleView;
    private RelativeLayout moreLayout;

    /**
     * Built lazily on the first tap on the more button. Its constructor checks the creator role
     * only once.
     */
    private ShareMorePopup morePopup = null;
    private ShareHelper shareHelper = null;
    /**
     * Request code passed to the edit page and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 11;

    /**
     * Image files of the current tasks, in reverse task order. openLocalTask hands this list to
     * the image preview.
     */
    private List<File> localFiles = new ArrayList<>();

    /**
     * Counterpart of showError: shows the list and hides the empty/error layout.
     */
    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Used when only a code string is known. The title shows the code at once, while the rest
     * waits for the request.
     */
    private void showShareCode(String shareCode) {
        titleView.setText(shareCode);
        requestShareCodeDetails(shareCode);
    }

    /**
     * Stores the entity at once, so the popup and the creator check have data before the details
     * request returns.
     */
    private void showEntity(ShareCodeDetailsEntity shareCodeDetailsEntity) {
        detailsEntity = shareCodeDetailsEntity;
        shareCode = shareCodeDetailsEntity.getShareCode();
        titleView.setText(shareCode);
        requestShareCodeDetails(shareCode);
    }

    /**
     * Inflates the list header without a parent, because the adapter places it as row 0. This must
     * run before init, which hands headerView to the adapter.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_share_code_details_adapter_header, null);
        contentText = headerView.findViewById(R.id.tv_share_content);
        fromText = headerView.findViewById(R.id.tv_from);
        progressCountText = headerView.findViewById(R.id.tv_progress_count);
        errorHintText = headerView.findViewById(R.id.tv_error_hint);
        progressLayout = headerView.findViewById(R.id.cl_progress);
    }

    /**
     * True only when the logged-in user id equals the creator id and the currently connected box
     * code is non-empty and equal to the entity's box code. For example, the same user connected
     * to a different box is treated as a visitor. A null entity also gives false.
     */
    private boolean isCreator(ShareCodeDetailsEntity shareCodeDetailsEntity) {
        if (null == shareCodeDetailsEntity) {
            return false;
        }

        boolean isLogin = false;
        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();

        long loginUserId = JCDbManager.getInstance().getLoginUserId();
        long creatorId = shareCodeDetailsEntity.getCreatorId();
        if (loginUserId == creatorId) {
            if (!TextUtils.isEmpty(boxCode)) {
                isLogin = boxCode.equals(shareCodeDetailsEntity.getBoxCode());
            }
        }

        return isLogin;
    }

    /**
     * Pull-to-refresh handler. It re-requests the current shareCode, which also stops the current
     * task first.
     */
    private void refresh() {
        requestShareCodeDetails(shareCode);
    }

    /**
     * Back button: closes the screen. onDestroy then releases the share manager's state.
     */
    private void onBackClick(Object o) throws Exception {
        finish();
    }
    /**
     * Opens the action popup, which is built on first use.
     */
    private void onMoreClick(Object o) throws Exception {
        showMorePopup();
    }

    /**
     * Runs on the IO scheduler, emits the task list once and completes. The creator and invalid
     * shares get plain tasks from createTaskList. Visitors first get the share directory named
     * after the creator, then get download tasks, and each task is wired to a ShareTaskObserver.
     * Both branches rebuild localFiles from the image tasks.
     */
    private void loadTaskList(final ShareCodeDetailsEntity shareCodeDetailsEntity, final int status, final String creatorName, ObservableEmitter<List<ShareTaskInfoTable>> e) throws Exception {
        // Called before every rebuild, as onDestroy also does, so the manager starts each build
        // from the same state.
        JCShareCodeManager.getInstance().clear();

        List<ShareTaskInfoTable> tasks = new ArrayList<>();
        // The creator and invalid shares only list the files; visitors download them and observe the tasks
        if (isCreator(shareCodeDetailsEntity) || status == 0) {
            tasks.addAll(JCShareCodeManager.getInstance().createTaskList(shareCodeDetailsEntity, files));

            localFiles.clear();
            for (ShareTaskInfoTable task : tasks) {
                if (FileUtils.isImage(task.getName())) {
                    localFiles.add(new File(task.getLocalPath(), task.getName()));
                }
            }

            // Reversed so that the preview list runs opposite to the task order.
            Collections.reverse(localFiles);
        } else {
            JCShareCodeManager.getInstance().ifNullInitShareDir(creatorName);

            tasks.addAll(JCShareCodeManager.getInstance().createTaskListForDoTask(shareCodeDetailsEntity, files));

            localFiles.clear();
            for (ShareTaskInfoTable task : tasks) {
                // The disposed check keeps observers from being registered after onDestroy has
                // disposed the build. The null check keeps a refresh from adding a second observer
                // for a task id.
                if (!e.isDisposed() && JCShareCodeManager.getInstance().getObserver(task.getId()) == null) {
                    JCShareCodeManager.getInstance().registerObserver(task.getId(), new ShareTaskObserver());
                }

                if (FileUtils.isImage(task.getName())) {
                    localFiles.add(new File(task.getLocalPath(), task.getName()));
                }
            }

            Collections.reverse(localFiles);
        }

        // A single emission followed by completion: the subscriber in showDetails handles exactly
        // one list per build.
        e.onNext(tasks);
        e.onComplete();
    }

    /**
     * Main-thread end of a build. It copies the tasks into taskList, reloads the finished set from
     * the manager, updates the counter and the adapter, shows the invalid-share hint or starts the
     * visitor's download, and releases uiBusy last.
     */
    private void onTaskListLoaded(final int maxCount, final int status, final ShareCodeDetailsEntity shareCodeDetailsEntity, final String creatorName, List<ShareTaskInfoTable> datas) throws Exception {
        taskList.clear();
        taskList.addAll(datas);
        finishedTasks.clear();
        finishedTasks.addAll(JCShareCodeManager.getInstance().getFinishedList());

        JCLog.i(TAG, "TEST_SHARE:createTaskList finishSet = "+ finishedTasks.size());

        // The total here is the entity's count, not files.size(). For example, 2 finished tasks in
        // a share with a count of 5 are shown as 2 of 5 through the share_download_count format.
        String finishCount = String.format(getString(R.string.share_download_count), finishedTasks.size(), maxCount);
        progressCountText.setText(finishCount);
        adapter.setTasks(taskList);

        if (status == 0) {
            errorHintText.setVisibility(View.VISIBLE);
            String message = shareCodeDetailsEntity.getError();
            // Falls back to the generic invalid-share text when the server gives no error message.
            if (TextUtils.isEmpty(message)) {
                message = resources.getString(R.string.share_invalid);
            }
            errorHintText.setText(message);
        } else {
            errorHintText.setVisibility(View.GONE);
            // Downloads start only for a visitor, and only when the manager does not report its
            // tasks as all clear.
            if (!isCreator(shareCodeDetailsEntity) && !JCShareCodeManager.getInstance().isTaskAllClear()) {
                startDownload(boxCode, shareCode, creatorName);
            }
        }

        // Released only after the list is applied, so a refresh or observer-triggered reload
        // waiting on the flag sees the finished state.
        uiBusy.set(false);
    }

    /**
     * Releases uiBusy so that a later refresh can build the list again. Nothing else is shown for
     * the failure.
     */
    private void onTaskListError(Throwable throwable) throws Exception {
        uiBusy.set(false);
    }

    /**
     * Handler of the check button shown to visitors. It does nothing when the manager has no share
     * directory.
     */
    private void openShareDir(Object o) throws Exception {
        File shareDir = JCShareCodeManager.getInstance().getShareDir();
        if (shareDir != null) {
            PageNavigator.openDirectory(activity, shareDir.getAbsolutePath());
        }
    }

    /**
     * Chooses a row icon for a local file. It returns without touching the view for a null view, a
     * null file, a context that is not an Activity, or an activity that is finishing. A missing
     * file gets the icon for its type. An existing image or video is loaded and centre-cropped by
     * Glide, and any other file gets its type icon.
     */
    private void loadFileIcon(Context context, ImageView view, File file) {
        if (view == null) {
            return;
        }

        if (file == null) {
            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        } else {
            return;
        }

        int resId = FileUtils.getFileIconRes(file.getName());

        if (!file.exists()) {
            view.setImageResource(resId);
        } else {
            if (FileUtils.isImage(file.getName())) {
                Glide.with(activity).load(file)
                        .centerCrop()
                        .into(view);
            } else if (FileUtils.isVideo(file.getName())) {
                Glide.with(activity).load(Uri.fromFile(file))
                        .centerCrop()
                        .into(view);
            } else {
                resId = FileUtils.getFileIconRes(file.getName());
                view.setImageResource(resId);
            }
        }
    }

    /**
     * Fills the header and starts an asynchronous build of the task list. detailsEntity is updated
     * even when the call is refused because a build is running, so the popup always sees the
     * newest entity.
     */
    @SuppressLint("CheckResult")
    private void showDetails(ShareCodeDetailsEntity shareCodeDetailsEntity, ArrayList<ShareFileEntity> list) {
        JCLog.i(TAG, "setUI:"+ shareCodeDetailsEntity);

        detailsEntity = shareCodeDetailsEntity;

        // Ignore while the previous task list is still being built
        if (!uiBusy.compareAndSet(false,true)) {
            JCLog.i(TAG, "setUI:refuse");
            return;
        } else {
            JCLog.i(TAG, "setUI:allow");
        }

        // Kept for startDownload and for the creator's thumbnails in bindFinished.
        boxCode = shareCodeDetailsEntity.getBoxCode();
        final String creatorName = shareCodeDetailsEntity.getCreatorName();
        final int status = shareCodeDetailsEntity.getStatus();
        final int count = shareCodeDetailsEntity.getCount();
        final long expireAt = shareCodeDetailsEntity.getExpireAt();
        final long total = shareCodeDetailsEntity.getTotal();

        contentText.setText(detailsEntity.getDesc());

        // 设置头部
        String boxInfo;
        // The creator sees the connected box's display name and no progress section or check
        // button. A visitor sees the creator's name, the progress counter and the button that
        // opens the download folder.
        if (isCreator(shareCodeDetailsEntity)) {
            String boxName = JCBoxManager.getInstance().findCurrConn().getDisplay();
            String boxSn = shareCodeDetailsEntity.getBoxSn();
            boxInfo = String.format(resources.getString(R.string.share_from_box_creator), boxName, boxSn);
            showCheckButton(false);
            progressLayout.setVisibility(View.GONE);
        } else {
            String boxSn = shareCodeDetailsEntity.getBoxSn();
            boxInfo = String.format(resources.getString(R.string.share_from_box_visitor), creatorName, boxSn);
            showCheckButton(true);
            progressLayout.setVisibility(View.VISIBLE);
        }

        String validityInfo;
        // An invalid share shows its expiry with the invalid wording. A valid share with expireAt
        // greater than 0 shows the expiry date. An expireAt of 0 or below shows the default
        // validity text.
        if (status == 0) {
            String desc = TimeFormatter.format(shareCodeDetailsEntity.getExpireAt());
            validityInfo = String.format(resources.getString(R.string.share_from_validity_invalid), desc);
        } else {
            if (expireAt > 0) {
                String desc = TimeFormatter.format(shareCodeDetailsEntity.getExpireAt());
                validityInfo = String.format(resources.getString(R.string.share_from_validity), desc);
            } else {
                validityInfo = resources.getString(R.string.share_dialog_info_validity_default);
            }
        }

        String sizeDesc = DisplayUtils.formatSize(total);
        // The header line combines four values in order: box info, validity, file count, and total
        // size formatted by DisplayUtils.
        String fromInfo = String.format(getString(R.string.share_from), boxInfo, validityInfo, count, sizeDesc);
        fromText.setText(fromInfo);

        // Must be filled before the Observable is created, because loadTaskList passes files to
        // the manager on the IO thread.
        files.clear();
        files.addAll(list);

        // Builds on IO and applies on the main thread. The result goes to onTaskListLoaded, and
        // failures go to onTaskListError, which frees uiBusy.
        taskListDisposable = Observable.<List<ShareTaskInfoTable>>create(emitter -> loadTaskList(shareCodeDetailsEntity, status, creatorName, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list1 -> onTaskListLoaded(count, status, shareCodeDetailsEntity, creatorName, list1),
                        throwable -> onTaskListError(throwable));
    }

    /**
     * Shares the code's title, description, link and image through ShareHelper, which is created
     * on first use. A null entity only logs. The result of the share SDK comes back through
     * onActivityResult.
     */
    private void shareCollectCode(ShareCodeDetailsEntity shareCodeDetailsEntity) {
        JCLog.i(TAG, "shareCollectCode():shareCodeDetailsEntity = " + shareCodeDetailsEntity);
        if (shareCodeDetailsEntity == null) {
            JCLog.i(TAG, "shareCollectCode():shareCodeDetailsEntity is null!");
            return;
        }

        if (shareHelper == null) {
            shareHelper = new ShareHelper(activity);
        }

        shareHelper.share(
                shareCodeDetailsEntity.getTitle(),
                shareCodeDetailsEntity.getDesc(),
                shareCodeDetailsEntity.getUrl(),
                "",
                shareCodeDetailsEntity.getImg());
    }

    /**
     * Showing the button also (re)attaches its click handler. Hiding it leaves the handler in
     * place.
     */
    private void showCheckButton(boolean show) {
        if (show) {
            checkButton.setVisibility(View.VISIBLE);
            ViewUtils.setOnClick(checkButton, this::openShareDir);
        } else {
            checkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list with the empty layout carrying the message. showContent reverses this on
     * the next successful load.
     */
    private void showError(String err) {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        hintText.setText(err);
    }

    /**
     * Creates the popup once, so its creator-based button layout comes from detailsEntity at the
     * first tap.
     */
    private void showMorePopup() {
        if (morePopup == null) {
            morePopup = new ShareMorePopup(activity);
        }
        morePopup.show();
    }

    /**
     * Called for finish, error and stop events, so failed and stopped tasks also count as done.
     * The total is files.size(): with 4 files, the third distinct task reported shows 3 of 4.
     */
    private void upgradeTaskCount(Bundle data) {
        ShareTaskInfoTable shareTaskInfoTable = (ShareTaskInfoTable) data.getSerializable("data");
        finishedTasks.add(shareTaskInfoTable);
        int updateCount = finishedTasks.size();
        int totalCount = files.size();
        JCLog.i(TAG, "TEST_SHARE:upgradeTaskCount:finishCount = " + updateCount + "|maxCount="+totalCount);
        String finishCount = String.format(getString(R.string.share_download_count), updateCount, totalCount);
        progressCountText.setText(finishCount);
    }

    /**
     * Looks up the screen's views and wires the refresh, back and more handlers. It needs
     * headerView from initHeader, because the adapter receives it here before it is attached.
     */
    @SuppressLint("CheckResult")
    private void init() {
        maskView = findViewById(R.id.v_mask);
        emptyLayout = findViewById(R.id.cl_empty);
        hintText = findViewById(R.id.tv_hint);

        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        titleView = findViewById(R.id.tv_title_name);
        moreLayout = findViewById(R.id.rl_more);

        checkButton = findViewById(R.id.tv_btn_check);

        recyclerView = findViewById(R.id.rv_catalog);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this::refresh);

        adapter = new ShareTaskAdapter();
        adapter.setHeaderView(headerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        closeDefaultAnimator(recyclerView);
        
        ViewUtils.setOnClick(backLayout, this::onBackClick);
        ViewUtils.setOnClick(moreLayout, this::onMoreClick);
    }

    /**
     * Chooses the source in priority order: a serialized entity under "ShareCodeDetailsEntity",
     * then a "shareCode" string. With neither, it logs, shows a fixed message and finishes. It is
     * called both on creation and from onNewIntent.
     */
    private void initData(Intent intent) {
        showContent();

        ShareCodeDetailsEntity shareCodeDetailsEntity = (ShareCodeDetailsEntity) intent.getSerializableExtra("ShareCodeDetailsEntity");
        if (shareCodeDetailsEntity != null) {
            showEntity(shareCodeDetailsEntity);
            return;
        }

        shareCode = intent.getStringExtra("shareCode");
        if (!TextUtils.isEmpty(shareCode)) {
            showShareCode(shareCode);
            return;
        }

        String errMsg = "无效的分享码";
        JCLog.e(TAG, errMsg);
        JCToast.show(errMsg);
        finish();
    }

    /**
     * Hands the download of every task in the share to the manager. Progress then arrives through
     * the observers registered in loadTaskList.
     */
    @SuppressLint("CheckResult")
    private void startDownload(String boxCode, String shareCode, String creatorName) {

        JCShareCodeManager.getInstance().startDownload(activity, boxCode, shareCode, creatorName);
    }

    /**
     * Deletes the share as its creator. A progress dialog covers the request from onStart to
     * onFinished. Success shows a toast and closes the screen, and failure shows the error code
     * and message and leaves the screen open.
     */
    private void deleteShareCodeByCreator(String boxCode, String shareCode) {
        new JCNetManager().requestShareCodeDeleteByCreator(boxCode, shareCode, new RequestCallBack() {
            @Override
            public void onStart() {
                JCLog.i(TAG, "deleteShareCodeByCreator onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onProcess(int i, String s, Object data) {
                JCLog.i(TAG, "deleteShareCodeByCreator onProcess()");
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp result, Object data) {
                JCLog.i(TAG, "deleteShareCodeByCreator onSucceed() result=" + result);

                JCToast.show(resources.getString(R.string.share_cancel_success));
                finish();
            }

            @Override
            public void onFailed(int i, int errCode, String errMsg, Object data) {
                JCLog.i(TAG, "deleteShareCodeByCreator onFailed() [" + errCode + "]" + errMsg);
                JCToast.toastError(activity, errCode, errMsg);
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "deleteShareCodeByCreator onFinished()");
                cancelProgressDialog();
            }
        });
    }

    /**
     * Removes the share from the visitor's records, with the same dialog, toast and close
     * behaviour as the creator's delete.
     */
    private void deleteShareCodeByVisitor(String shareCode) {
        new JCNetManager().requestShareCodeDeleteByVisitor(shareCode, 0, new RequestCallBack() {
            @Override
            public void onStart() {
                JCLog.i(TAG, "deleteShareCodeByVisitor onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onProcess(int i, String s, Object data) {
                JCLog.i(TAG, "deleteShareCodeByVisitor onProcess()");
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp result, Object data) {
                JCLog.i(TAG, "deleteShareCodeByVisitor onSucceed() result=" + result);
                JCToast.show(resources.getString(R.string.share_delete_recode_success));
                finish();
            }

            @Override
            public void onFailed(int i, int errCode, String errMsg, Object data) {
                JCLog.i(TAG, "deleteShareCodeByVisitor onFailed() [" + errCode + "]" + errMsg);
                JCToast.toastError(activity, errCode, errMsg);
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "deleteShareCodeByVisitor onFinished()");
                cancelProgressDialog();
            }
        });
    }

    /**
     * Central loader used by initData, refresh, the edit result and stop. It stops the manager's
     * current task before the request. A successful response goes to showDetails, a failure
     * replaces the list with an error message, and the progress dialog and refresh spinner end in
     * onFinished either way.
     */
    @SuppressLint("CheckResult")
    private void requestShareCodeDetails(String shareCode) {
        JCShareCodeManager.getInstance().stopCurrentTask();

        new JCNetManager().requestUserShareCodeDetails(shareCode, new RequestCallBack<ShareCodeDetailsRsp>() {
            @Override
            public void onStart() {
                JCLog.i(TAG, "requestUserShareCodeDetails onStart()");
                showProgressDialog(true);
            }

            @Override
            public void onProcess(int i, String s, Object data) {
                JCLog.i(TAG, "requestUserShareCodeDetails onProcess()");
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<ShareCodeDetailsRsp> result, Object data) {
                JCLog.i(TAG, "requestUserShareCodeDetails onSucceed() result=" + result);
                ShareCodeDetailsRsp shareCodeDetailsRsp = result.getData();
                // A response without data returns here and leaves the UI as it was. onFinished
                // still closes the dialog and the spinner.
                if (shareCodeDetailsRsp == null) {
                    JCLog.e(TAG, "requestUserShareCodeDetails data is null!");
                    return;
                }

                showContent();

                ShareCodeDetailsEntity shareCodeDetailsEntity = shareCodeDetailsRsp.getShareCodeDetailsEntity();
                ArrayList<ShareFileEntity> list = shareCodeDetailsRsp.getList();
                showDetails(shareCodeDetailsEntity, list);
            }

            @Override
            public void onFailed(int i, int errCode, String errMsg, Object data) {
                JCLog.i(TAG, "requestUserShareCodeDetails onFailed() [" + errCode + "]" + errMsg);
                // An empty server message is replaced by the generic load-failure text, which is
                // then formatted together with the first callback argument and the error code.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = resources.getString(R.string.hint_load_fail);
                }

                String message = String.format(resources.getString(R.string.error_for_show_http), i, errCode, errMsg);
                showError(message);
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "requestUserShareCodeDetails onFinished()");
                cancelProgressDialog();

                // Posts the spinner stop to the main thread, so it is correct on whichever thread
                // the callback runs.
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                        });
            }
        });
    }

    /**
     * First forwards the result to the share SDK so that its share callbacks complete. After a
     * successful edit that returns an entity, it reloads the details for that entity's code.
     * Missing data or a missing entity is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && REQUEST_CODE_EDIT == requestCode) {
            if (data == null) {
                JCLog.w(TAG, "onActivityResult REQUEST_CODE_EDIT data is null!");
                return;
            }

            ShareCodeDetailsEntity shareCodeDetailsEntity = (ShareCodeDetailsEntity) data.getSerializableExtra("ShareCodeDetailsEntity");
            if (shareCodeDetailsEntity == null) {
                JCLog.w(TAG, "onActivityResult REQUEST_CODE_EDIT ShareCodeDetailsEntity is null!");
                return;
            }

            requestShareCodeDetails(shareCodeDetailsEntity.getShareCode());
        }
    }

    /**
     * Disposing the build makes loadTaskList skip observer registration if it is still running.
     * The manager is then cleared and its session closed, so no download keeps reporting to this
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "TEST_SHARE: onDestroy()");
        if (taskListDisposable != null) {
            taskListDisposable.dispose();
        }
        JCShareCodeManager.getInstance().clear();
        JCShareCodeManager.getInstance().closeSession();
    }

    /**
     * A new intent on the same instance reloads from that intent. showDetails may still refuse the
     * response while a previous build holds uiBusy.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    /**
     * Stops the spinner, so it is not left spinning when the screen comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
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

    /**
     * Creation hook of BaseActivity. The order matters: the layout must exist before initHeader
     * and init look up views, and init needs the header before initData loads data.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_code_details);

        initHeader();
        init();

        initData(getIntent());
    }

    /**
     * Adapter whose row 0 is the inflated header when headerView is set. Task rows follow at one
     * position higher than their index in items.
     */
    public class ShareTaskAdapter extends RecyclerView.Adapter<ShareTaskAdapter.TaskViewHolder> {
        private RecyclerView recyclerView;
        private View headerView;
        private final int HEADER_TYPE = 0;
        private final int ITEM_TYPE = 1;

        List<ShareTaskInfoTable> items = new ArrayList<>();

        /**
         * Item ids come from getItemId, which returns the adapter position.
         */
        ShareTaskAdapter() {
            setHasStableIds(true);
        }

        /**
         * Data index to adapter position: with the header, index 2 becomes position 3.
         */
        private int toAdapterPosition(int position) {
            return headerView != null ? position + 1 : position;
        }

        /**
         * Adapter position to data index: with the header, position 3 becomes index 2. Position 0
         * is the header and is never used to read items.
         */
        private int toDataPosition(int position) {
            return null != headerView && position > 0 ? position - 1 : position;
        }

        /**
         * Applies one task update from an observer bundle. The task is looked up by equals in
         * taskList, and unknown or missing tasks are ignored. States that TaskConfig does not
         * report as in progress re-sort the list by the task's natural order and reload the
         * adapter. In-progress states only refresh that row, at its header-shifted position.
         */
        @SuppressLint("CheckResult")
        public synchronized void updateTaskFromBundle(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:handleNotify:bundle=" + data);
            if (data == null) {
                return;
            }

            ShareTaskInfoTable info = (ShareTaskInfoTable) data.getSerializable("data");
            if (info == null) {
                return;
            }

            int idx = taskList.indexOf(info);
            if (idx < 0) {
                return;
            }

            taskList.set(idx, info);

            // States that change the order re-sort the whole list; the others only refresh the item
            if (!TaskConfig.isInProgress(info.getState())) {
                Collections.sort(taskList);
                adapter.setTasks(taskList);
            } else {
                notifyItemChanged(toAdapterPosition(idx));
            }
        }

        /**
         * Header-type holders wrap the single headerView instead of inflating a new row.
         */
        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TaskViewHolder viewHolder;
            if (HEADER_TYPE == viewType) {
                viewHolder = new TaskViewHolder(headerView, viewType);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_collect_adapter, parent, false);
                viewHolder = new TaskViewHolder(view, viewType);
            }
            return viewHolder;
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {

            // The header gets match-parent width on every bind, because it was inflated without a
            // parent and has no layout params of its own.
            if (getItemViewType(position) == HEADER_TYPE) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                headerView.setLayoutParams(layoutParams);
            } else {
                holder.bind(items.get(toDataPosition(position)));
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (null != headerView && position == 0) {
                return HEADER_TYPE;
            }
            return ITEM_TYPE;
        }

        /**
         * Counts the tasks plus one for the header: 5 tasks give 6 rows.
         */
        @Override
        public int getItemCount() {
            int count = items.size();
            if (headerView != null) {
                count++;
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies the given list into items, so later changes to the caller's list only show after
         * the next setTasks. The removal notice for all old rows is followed by a full data-change
         * notice.
         */
        public void setTasks(List<ShareTaskInfoTable> datas) {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(datas);
            notifyDataSetChanged();
        }

        /**
         * Set once in init, before the adapter is attached. The insert notice records the header
         * as row 0.
         */
        public void setHeaderView(View header) {
            headerView = header;
            notifyItemInserted(0);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        /**
         * Holder for both view types. For the header type every field stays null, which is fine
         * because bind is only called for task rows.
         */
        public class TaskViewHolder extends RecyclerView.ViewHolder {

            Group infoGroup;
            TextView nameText;
            TextView timeText;
            TextView sizeText;
            ImageView iconView;

            RelativeLayout stateLayout;
            ImageView stateIcon;

            Group progressGroup;
            ProgressBar progressBar;
            TextView speedText;
            TextView progressSizeText;

            public TaskViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);

                if ((ITEM_TYPE) == viewType) {
                    infoGroup = itemView.findViewById(R.id.group_info);
                    nameText = itemView.findViewById(R.id.name);
                    timeText = itemView.findViewById(R.id.time);
                    sizeText = itemView.findViewById(R.id.size);
                    iconView = itemView.findViewById(R.id.icon);

                    stateLayout = itemView.findViewById(R.id.rl_state);
                    stateIcon = itemView.findViewById(R.id.iv_state);

                    progressGroup = itemView.findViewById(R.id.group_progress);
                    progressBar = itemView.findViewById(R.id.progress_bar);
                    speedText = itemView.findViewById(R.id.tv_speed);
                    progressSizeText = itemView.findViewById(R.id.tv_size);
                }
            }

            /**
             * Opens a file the creator has not downloaded. For images it passes the remote path
             * and the image_remote tag, and publishes a preview list made from every task through
             * the application's soft reference; an empty list returns without opening. Other files
             * open with a null bundle.
             */
            private void openTask(final ShareTaskInfoTable task, View view) {
                Bundle bundle = null;
                if (FileUtils.isImage(task.getName())) {
                    bundle = new Bundle();
                    bundle.putString("file_path", task.getRemotePath());
                    bundle.putString("op_tag", "image_remote");

                    List previewFileEntities = new ArrayList<>();
                    for (ShareTaskInfoTable item : taskList) {
                        previewFileEntities.add(FileUtils.toPreviewEntity(item));
                    }
                    if (!previewFileEntities.isEmpty()) {
                        MyApplication.getInstance().setArrayListSoftReference(previewFileEntities);
                    } else {
                        return;
                    }
                }

                JCPreviewManager.getInstance().openRemoteFile(activity, task.getName(), task, bundle);

            }

            /**
             * Opens a downloaded file only after it is found on disk and its MD5, computed on the
             * IO thread, matches the task's. A missing file and a mismatch both show the same
             * not-found toast. An exception or null from the MD5 call goes to the error callback,
             * which only logs. Images also publish localFiles as the preview list.
             */
            private void openLocalTask(final File file, final ShareTaskInfoTable task, View view) {

                if (!file.exists()) {
                    Observable.just(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> JCToast.show(MyApplication.getInstance().getResources().getString(R.string.error_local_file_not_exists)));
                    return;
                }

                Observable.fromCallable(() -> FileUtils.getMd5(file).equals(task.getMd5()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(same -> {
                            if (!same) {
                                JCToast.show(MyApplication.getInstance().getResources().getString(R.string.error_local_file_not_exists));
                                return;
                            }

                            Bundle bundle = null;

                            if (FileUtils.isImage(file.getName())) {
                                bundle = new Bundle();
                                bundle.putString("file_path", file.getAbsolutePath());
                                bundle.putString("op_tag", "image_local");
                                MyApplication.getInstance().setArrayListSoftReference(localFiles);
                            }

                            JCPreviewManager.getInstance().openLocalFile(activity, file.getName(), file.getAbsolutePath(),
                                    file,
                                    bundle);
                        }, throwable -> JCLog.e(TAG, "openLocalTask md5 failed: " + throwable));
            }

            /**
             * Shows the finished layout with date and size. The creator's icon is a box thumbnail
             * keyed by MD5 and paths, and a tap opens the remote preview. A visitor's icon comes
             * from the copy in the share directory, and a tap opens it locally after the MD5
             * check.
             */
            @SuppressLint("CheckResult")
            private void bindFinished(ShareTaskInfoTable task) {

                infoGroup.setVisibility(View.VISIBLE);
                progressGroup.setVisibility(View.GONE);
                timeText.setText(TimeFormatter.format(task.getLastModify()));
                sizeText.setText(DisplayUtils.formatSize(task.getSize()));
                stateIcon.setVisibility(View.GONE);

                if (isCreator(detailsEntity)) {
                    JCLoadManager.getInstance().displayImage(iconView, boxCode, CacheConsts.ImageType.IMAGE_THUMB, null, task.getMd5(), 0, task.getRemotePath(), 0L, task.getLocalPath() + task.getName(), 0L, 0, 0, 0, null);
                    itemView.setOnClickListener(view -> openTask(task, view));
                } else {
                    File shareFile = new File(JCShareCodeManager.getInstance().getShareDir(), task.getName());
                    JCLog.i(TAG, "showInfo file=" + shareFile.getAbsolutePath() + " | file.exists()=" + shareFile.exists());
                    loadFileIcon(activity, iconView, shareFile);
                    itemView.setOnClickListener(view -> openLocalTask(shareFile, task, view));
                }
            }

            /**
             * Shows the progress layout and clears the row's click listener, so rows that are not
             * finished cannot be opened. The switch picks the text, icon and bars by state code.
             * Codes -2 and 0 fill the primary bar. Codes 1 to 5 leave it at 0 and put the
             * percentage on the secondary bar. Code 6 switches to the finished layout. Code 7 and
             * unknown codes keep what was set above the switch.
             */
            private void bindProgress(ShareTaskInfoTable task) {
                infoGroup.setVisibility(View.GONE);
                progressGroup.setVisibility(View.VISIBLE);

                stateIcon.setVisibility(View.VISIBLE);

                progressSizeText.setText(DisplayUtils.formatSize(task.getSize()));
                progressSizeText.setVisibility(View.VISIBLE);

                itemView.setOnClickListener(null);


                int percentage;
                switch (task.getState()) {
                    case -2:
                        JCLog.i(TAG, "TEST_COLLECT:TransmissionConstant.STATE_PRE_FINISH");
                        speedText.setText(resources.getString(R.string.task_list_item_state_pre_finished));
                        stateIcon.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(R.mipmap.loading).skipMemoryCache(false).into(stateIcon);
                        percentage = task.getPercentage();
                        progressBar.setProgress(percentage);
                        progressBar.setSecondaryProgress(0);
                        break;
                    case 0:
                        JCLog.i(TAG, "TEST_SHARE:TransmissionConstant.STATE_PROCESSING");
                        speedText.setText(task.getSpeed());
                        stateIcon.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(R.mipmap.loading).skipMemoryCache(false).into(stateIcon);
                        percentage = task.getPercentage();
                        progressBar.setProgress(percentage);
                        progressBar.setSecondaryProgress(0);
                        break;
                    case 1:
                    case 2:
                        JCLog.i(TAG, "TEST_SHARE:TransmissionConstant.STATE_START");
                        speedText.setText(R.string.task_list_item_state_start);
                        stateIcon.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(R.mipmap.loading).skipMemoryCache(false).into(stateIcon);
                        percentage = task.getPercentage();
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(percentage);
                        break;
                    case 3:
                        JCLog.i(TAG, "TEST_SHARE:TransmissionConstant.STATE_WAITING"+task);
                        speedText.setText(R.string.task_list_item_state_waiting);
                        stateIcon.setVisibility(View.VISIBLE);
                        stateIcon.setImageResource(R.mipmap.icon_share_download_wait);
                        percentage = task.getPercentage();
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(percentage);
                        break;
                    case 4:
                        JCLog.i(TAG, "TEST_SHARE:TransmissionConstant.STATE_PAUSED");
                        speedText.setText(R.string.task_list_item_state_pause);
                        stateIcon.setVisibility(View.GONE);
                        percentage = task.getPercentage();
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(percentage);
                        break;
                    case 5:
                        JCLog.i(TAG, "TEST_SHARE:TransmissionConstant.STATE_ERROR"+task);
                        // Builds the failure text from whichever parts exist. With code and
                        // message, the code is in brackets before the message. With neither, only
                        // the prefix is shown. With only a message, a colon and the message
                        // follow. With only code 12, the text ends in ":[12]".
                        Integer errorCode = task.getError_code();
                        String errorMsg = task.getError_msg();
                        if (errorCode != null && !TextUtils.isEmpty(errorMsg)) {
                            speedText.setText("下载失败[" + errorCode + "]" + errorMsg);
                        } else if (errorCode == null && TextUtils.isEmpty(errorMsg)) {
                            speedText.setText("下载失败");
                        } else if (!TextUtils.isEmpty(errorMsg)) {
                            speedText.setText("下载失败:" + errorMsg);
                        } else {
                            speedText.setText("下载失败:[" + errorCode + "]");
                        }
                        stateIcon.setVisibility(View.VISIBLE);
                        stateIcon.setImageResource(R.mipmap.icon_share_download_error);
                        percentage = task.getPercentage();
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(percentage);
                        // The size is hidden for failed rows, so the failure text has the space.
                        progressSizeText.setVisibility(View.GONE);
                        break;
                    case 6:
                        JCLog.i(TAG, "TEST_SHARE:TransmissionConstant.STATE_FINISHED"+task);
                        bindFinished(task);
                        break;
                    case 7:
                        JCLog.i(TAG, "TEST_SHARE:TransmissionConstant.STATE_DELETE");
                        break;
                    default:
                        break;
                }

            }

            /**
             * Sets the name and a first icon: the task's icon URL through Glide, else the folder
             * icon when isDir is 1, else a type icon chosen from the remote path. States -1 and 6
             * use the finished layout, which may replace that icon. Every other state uses the
             * progress layout.
             */
            @SuppressLint("CheckResult")
            public void bind(ShareTaskInfoTable task) {
                nameText.setText(task.getName());
                String path = task.getRemotePath();

                String icon = task.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    Glide.with(activity)
                            .load(icon)
                            .skipMemoryCache(false)
                            .into(iconView);
                } else if (1 == task.getIsDir()) {
                    iconView.setImageResource(R.mipmap.icon_folder);
                } else {
                    int res = FileUtils.getFileIconRes(path);
                    iconView.setImageResource(res);
                }

                if (-1 == task.getState() || 6 == task.getState()) {
                    bindFinished(task);
                } else {
                    bindProgress(task);
                }
            }
        }
    }

    /**
     * One observer per task id, registered in loadTaskList for visitors. Every event forwards its
     * bundle to updateTaskFromBundle. Finish, error and stop also add the task to the header
     * counter.
     */
    public class ShareTaskObserver implements TaskObserver {

        @Override
        public void onStart(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:TaskObserver onStart");
            adapter.updateTaskFromBundle(data);
        }

        @Override
        public void onPrepare(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:TaskObserver onPrepare");
            adapter.updateTaskFromBundle(data);
        }

        @Override
        public void onProgress(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:TaskObserver onProgress");
            adapter.updateTaskFromBundle(data);
        }

        @Override
        public void onFinish(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:TaskObserver onFinish");
            adapter.updateTaskFromBundle(data);

            // Counting after the row update keeps the counter in step with the row that just
            // changed.
            upgradeTaskCount(data);
        }

        @Override
        public void onError(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:TaskObserver onError");
            adapter.updateTaskFromBundle(data);

            upgradeTaskCount(data);
        }

        @Override
        public void onStop(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:TaskObserver onStop");
            adapter.updateTaskFromBundle(data);

            upgradeTaskCount(data);
        }

        @Override
        public void onDelete(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:TaskObserver onDelete");
            adapter.updateTaskFromBundle(data);
        }

        @Override
        public void onPreFinish(Bundle data) {
            JCLog.i(TAG, "TEST_SHARE:TaskObserver onFinish");
            adapter.updateTaskFromBundle(data);
        }
    }

    /**
     * Action menu dropped under the more button. The mask view is shown while it is open and
     * hidden by the dismiss listener. Which buttons exist is decided once, when it is built.
     * Whether they are enabled is recomputed on each show.
     */
    class ShareMorePopup {
        private ConfirmDialog deleteDialog = null;
        private ConfirmDialog stopDialog = null;
        private PopupWindow popupWindow;
        private BaseActivity context;
        private View contentView;
        private LinearLayout shareButton;
        private LinearLayout editButton;
        private LinearLayout deleteButton;
        private LinearLayout stopButton;
        private TextView deleteText;
        private TextView stopText;
        private TextView shareText;

        ShareMorePopup(BaseActivity context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.view_collect_code_details_more_action_pop, null);
            shareButton = contentView.findViewById(R.id.ll_share);
            editButton = contentView.findViewById(R.id.ll_edit);
            deleteButton = contentView.findViewById(R.id.ll_delete);
            stopButton = contentView.findViewById(R.id.ll_stop);
            deleteText = contentView.findViewById(R.id.tv_delete);
            stopText = contentView.findViewById(R.id.tv_stop);
            shareText = contentView.findViewById(R.id.tv_share);

            // Visitors get the delete-record wording and no edit or stop buttons. The creator gets
            // the plain delete wording and both buttons.
            String deleteDesc = resources.getString(R.string.delete_recode);
            int useType = View.GONE;
            if (isCreator(detailsEntity)) {
                deleteDesc = resources.getString(R.string.delete);
                useType = View.VISIBLE;
            }

            deleteText.setText(deleteDesc);

            editButton.setVisibility(useType);
            stopButton.setVisibility(useType);

            initPopup();
        }

        /**
         * With a null entity it falls back to an empty box code and the activity's shareCode.
         * Because isCreator(null) is false, that case always takes the visitor delete.
         */
        private void deleteShareCode(ShareCodeDetailsEntity shareCodeDetailsEntity) {
            String boxCode = shareCodeDetailsEntity == null ? "" : shareCodeDetailsEntity.getBoxCode();
            String shareCode = shareCodeDetailsEntity == null ? ShareCodeDetailsActivity.this.shareCode : shareCodeDetailsEntity.getShareCode();
            if (ShareCodeDetailsActivity.this.isCreator(shareCodeDetailsEntity)) {
                ShareCodeDetailsActivity.this.deleteShareCodeByCreator(boxCode, shareCode);
            } else {
                ShareCodeDetailsActivity.this.deleteShareCodeByVisitor(shareCode);
            }
        }

        /**
         * The popup is 130dp wide and not focusable, and a touch outside closes it. Clipping is
         * off so the window may extend past the screen edge. Button taps go through ViewUtils.
         */
        private void initPopup() {
            popupWindow = new PopupWindow(contentView, DisplayUtils.dp2px(130.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            popupWindow.setOnDismissListener(this::onPopupDismiss);

            ViewUtils.setOnClick(shareButton, this::onShareClick);
            ViewUtils.setOnClick(editButton, this::onEditClick);
            ViewUtils.setOnClick(deleteButton, this::onDeleteClick);
            ViewUtils.setOnClick(stopButton, this::onStopClick);
        }

        private void onPopupDismiss() {
            maskView.setVisibility(View.GONE);
        }

        /**
         * Shares with whatever detailsEntity holds now. show disables this button while it is
         * null.
         */
        private void onShareClick(Object o) throws Exception {
            shareCollectCode(detailsEntity);
            dismiss();
        }

        /**
         * The edit page returns its result through onActivityResult under REQUEST_CODE_EDIT, which
         * triggers a reload.
         */
        private void onEditClick(Object o) throws Exception {
            PageNavigator.openEdit(context, detailsEntity, REQUEST_CODE_EDIT);
            dismiss();
        }

        /**
         * The confirm dialog is created once and reused. Its message and listeners are set again
         * on every tap, since the role check can change after a reload. The menu closes as the
         * dialog opens.
         */
        private void onDeleteClick(Object o) throws Exception {
            if (deleteDialog == null) {
                deleteDialog = new ConfirmDialog(context);
            }
            String msg;
            if (ShareCodeDetailsActivity.this.isCreator(detailsEntity)) {
                msg = ShareCodeDetailsActivity.this.resources.getString(R.string.share_delete_hint_creator);
            } else {
                msg = ShareCodeDetailsActivity.this.resources.getString(R.string.share_delete_hint_visitor);
            }
            deleteDialog.setMessage(msg);
            deleteDialog.setOnCancelListener(this::onDeleteCancel);
            deleteDialog.setOnConfirmListener(this::onDeleteConfirm);
            deleteDialog.show();
            dismiss();
        }

        /**
         * Does nothing without an entity or for an invalid share. This matches the disabled state
         * that show gives the button.
         */
        private void onStopClick(Object o) throws Exception {
            if (detailsEntity == null || detailsEntity.getStatus() == 0) {
                return;
            }

            if (stopDialog == null) {
                stopDialog = new ConfirmDialog(context);
            }
            stopDialog.setMessage(resources.getString(R.string.share_stop_hint));
            stopDialog.setOnCancelListener(this::onStopCancel);
            stopDialog.setOnConfirmListener(this::onStopConfirm);
            stopDialog.show();
            dismiss();
        }

        private void onDeleteCancel(View view) {
            deleteDialog.dismiss();
        }

        /**
         * The dialog closes before the request, and the request's own progress dialog takes over.
         */
        private void onDeleteConfirm(View view) {
            deleteDialog.dismiss();
            deleteShareCode(detailsEntity);
        }

        private void onStopCancel(View view) {
            stopDialog.dismiss();
        }

        private void onStopConfirm(View view) {
            stopDialog.dismiss();
            stopShareCode(detailsEntity);
        }

        /**
         * Enables or disables the layout and its direct children, so the icon and label look
         * disabled too. Nested children deeper down are not changed.
         */
        private void setButtonEnabled(LinearLayout llButton, boolean enable) {
            if (llButton == null) return;
            llButton.setEnabled(enable);
            for (int i = 0; i < llButton.getChildCount(); i++) {
                llButton.getChildAt(i).setEnabled(enable);
            }
        }

        /**
         * Asks the server to stop sharing the creator's code. On success it shows a fixed toast
         * and reloads the details, so the header and menu reflect the new status. Failure shows
         * the error code and message, and the progress dialog covers the request either way.
         */
        private void stopShareCode(ShareCodeDetailsEntity shareCodeDetailsEntity) {
            JCLog.i(TAG, "stopShareCode()");
            if (null == shareCodeDetailsEntity) {
                JCLog.w(TAG, "stopShareCode() shareCodeDetailsEntity is null!");
                return;
            }

            // An expiry of -1 stops the share
            new JCNetManager().requestShareCodeEdit(shareCodeDetailsEntity.getBoxCode(), shareCodeDetailsEntity.getShareCode(), -1L, new RequestCallBack<ShareCodeEditRsp>() {
                @Override
                public void onStart() {
                    JCLog.i(TAG, "stopShareCode:onStart()");
                    showProgressDialog(true);
                }

                @Override
                public void onProcess(int i, String s, Object data) {
                    JCLog.i(TAG, "stopShareCode:onProcess()");
                }

                @Override
                public void onSucceed(JCParams apiParams, BaseRsp<ShareCodeEditRsp> result, Object data) {
                    JCLog.i(TAG, "stopShareCode:onSucceed()");

                    JCToast.show("停止分享成功");

                    requestShareCodeDetails(shareCodeDetailsEntity.getShareCode());
                }

                @SuppressLint("CheckResult")
                @Override
                public void onFailed(int i, int errCode, String errMsg, Object data) {
                    JCLog.i(TAG, "stopShareCode:onFailed()");
                    JCToast.toastError(context, errCode, errMsg);
                }

                @Override
                public void onFinished() {
                    JCLog.i(TAG, "stopShareCode:onFinished()");
                    cancelProgressDialog();
                }
            });
        }

        /**
         * Closing the popup also triggers onPopupDismiss, which hides the mask.
         */
        public void dismiss() {
            popupWindow.dismiss();
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        /**
         * Recomputes the enabled states on every show, because detailsEntity may have been loaded
         * or changed since the last one. Stop needs an entity whose status is not 0, and share and
         * edit need an entity. The popup opens 20dp in from the anchor, and the mask appears only
         * when the popup was not already showing.
         */
        public void show() {
            setButtonEnabled(stopButton, (detailsEntity != null) && detailsEntity.getStatus() != 0);
            setButtonEnabled(shareButton, detailsEntity != null);
            setButtonEnabled(editButton, detailsEntity != null);

            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(moreLayout, DisplayUtils.dp2px(20.0F), 0, Gravity.TOP | Gravity.END);
                maskView.setVisibility(View.VISIBLE);
            }
        }
    }
}
