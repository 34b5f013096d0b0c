/*
 * Shows the trash list of the current box connection and lets the user select entries to restore,
 * permanently delete, view details of, or clear the whole trash. onStart loads the list through
 * getFileList, and so do pull-to-refresh and a successful restore or delete; getFileList clears
 * the selection before each request. Selection state lives in selectedPool and selectMode, shared
 * by the adapter's row binding and by setButtonTop. setButtonTop re-derives the title-bar buttons,
 * the title text and whether the bottom ActionPopup is shown whenever the list or the selection
 * changes. The info popup opens over a dark mask and hands control back to the action popup when
 * it closes in select mode; a local broadcast receiver, registered in init and unregistered in
 * onDestroy, writes thumbnail paths into listed items.
 */
package com.calvatix.sharebox.pages.box;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.recyclebean.RecycleData;
import com.calvatix.sharebox.entity.recyclebean.RecycleEntity;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.calvatix.sharebox.widgets.BasePopup;

import io.reactivex.Observable;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

/**
 * 用户回收站页面
 */
@Route
public class BoxUserRecycleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String LOG_TAG = "BoxUserRecycleActivity";

    /**
     * Self-reference for inner classes and anonymous callbacks, where a bare this would mean the
     * inner object rather than the activity.
     */
    private BoxUserRecycleActivity activity = this;
    private ConstraintLayout rootLayout;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout backButton;
    private RelativeLayout clearButton;
    private RelativeLayout selectAllButton;
    private RelativeLayout selectCancelButton;
    private TextView selectText;
    private View maskView;
    private MaterialProgressBar loadingBar;

    private RecycleAdapter adapter;

    /**
     * Resources come from the application instance, not from this activity, and are read once when
     * the activity object is constructed.
     */
    private Resources resources = MyApplication.getInstance().getResources();
    /**
     * Selected rows; lookups here and in ViewHolder.bind go through HashSet equality on
     * RecycleData, so a row shows as checked only if an equal object is in the set.
     */
    private final Set<RecycleData> selectedPool = new HashSet<>();
    /**
     * Set to true by every add path; it goes back to false in clearSelectPool, or in
     * removeFromSelectPool when the last item is removed.
     */
    private boolean selectMode = false;

    private BasePopup infoPopup;// 文件详情浮层
    private ActionPopup actionPopup;// 操作浮层

    private ThumbReceiver thumbReceiver;// 用于接收缩略图更新的广播接收器

    /**
     * All views are looked up before init(), because init attaches listeners and the adapter to
     * them.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle);
        rootLayout = findViewById(R.id.root);
        titleText = findViewById(R.id.tv_title);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.rv_catalog);
        backButton = findViewById(R.id.title_back);
        clearButton = findViewById(R.id.button_clear);
        selectAllButton = findViewById(R.id.button_select_all);
        selectCancelButton = findViewById(R.id.button_select_cancel);
        selectText = findViewById(R.id.button_select_text);
        maskView = findViewById(R.id.mask_black);
        loadingBar = findViewById(R.id.mpb_loading);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(LOG_TAG, "TEST_getFileList:onStart()");
        // Runs on every start, so coming back to this screen reloads the list; this callback is
        // handed to the list call as its cache callback, while the network result is handled by
        // the observer inside getFileList.
        getFileList(new CacheCallBack() {
            @Override
            public void onSucceed(JSONObject resObj) {
                JCLog.i(LOG_TAG, "lstrash_CacheCallBack_success" + resObj.toString());
                // Parses the cached JSON with Gson; a null result is logged and the update is
                // skipped.
                RecycleEntity res = (new com.google.gson.Gson()).fromJson(resObj.toString(), RecycleEntity.class);
                if (res == null) {
                    JCLog.e(LOG_TAG, "Success response with wrong data:" + resObj.toString());
                    return;
                }
                List<RecycleData> recycleList = res.getData() == null ? null : res.getData().getList();
                // A missing or empty cached list leaves the adapter as it is (still showing the
                // loading text), but setButtonTop still runs.
                if (recycleList != null && !recycleList.isEmpty()) {
                    adapter.setItems(recycleList);
                }
                setButtonTop();
            }

            @Override
            public void onFailed(String errorMsg) {
                JCLog.i(LOG_TAG, "getFileList() CacheCallBack onFailed() ：" + errorMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(LOG_TAG, "onResume()");
        // Every resume drops the selection, so returning from another screen always leaves select
        // mode and hides the action bar.
        clearSelectPool();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in registerThumbReceiver, through the same
        // application-level LocalBroadcastManager.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(thumbReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: with the info popup open in select mode, the first
        // press closes the popup (and dismissInfoPop re-shows the action bar), the second clears
        // the selection, and the third finishes.
        if (infoPopup != null && infoPopup.isPopupShowing()) {
            dismissInfoPop();
        } else if (selectMode) {  //退出多选模式
            clearSelectPool();
        } else {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        JCLog.i(LOG_TAG, "TEST_getFileList:onRefresh");
        // No cache callback is passed, so the list is updated only by the observer in getFileList,
        // whose onSyncFinish also stops the refresh spinner.
        getFileList(null);
    }

    /**
     * 初始化
     */
    private void init() {
        // The receiver is registered before the adapter is created, which is why
        // ThumbReceiver.onReceive checks adapter for null.
        registerThumbReceiver();

        //设置下拉刷新
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new RecycleAdapter();
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(this::onBackClick);
        clearButton.setOnClickListener(this::onClearClick);
        selectAllButton.setOnClickListener(this::toggleSelectAll);
        selectCancelButton.setOnClickListener(this::cancelSelection);
    }

    /**
     * 文件操作
     */
    class ActionPopup {
        /**
         * Bottom bar with restore, detail and delete actions for the current selection; it is
         * created lazily by showActionPopup and then reused, and while it shows, the refresh
         * layout gets a 50dp bottom padding that dismiss resets to zero.
         */
        private PopupWindow popupWindow;
        private View contentView;
        private LinearLayout restoreLayout;
        private LinearLayout detailLayout;
        private LinearLayout delLayout;

        ActionPopup(Context context) {
            this.contentView = LayoutInflater.from(context).inflate(R.layout.view_recycle_action_pop, null);
            this.delLayout = contentView.findViewById(R.id.ll_del);
            this.detailLayout = contentView.findViewById(R.id.ll_detail);
            this.restoreLayout = contentView.findViewById(R.id.ll_restore);

            initPopup();
        }

        /**
         * window 初始化
         */
        private void initPopup() {
            // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so the bar spans the screen
            // width.
            this.popupWindow = new PopupWindow(contentView, -1, -2);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Not focusable and not outside-touchable, so touches outside the bar still reach the
            // list and the user can keep changing the selection while it is shown.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            // Each action button only opens the matching activity flow; the confirmation dialogs
            // and server calls live in the outer class.
            restoreLayout.setOnClickListener(this::onRestoreClick);
            detailLayout.setOnClickListener(this::onDetailClick);
            delLayout.setOnClickListener(this::onDeleteClick);
        }

        /**
         * 还原
         *
         * @param v
         */
        private void onRestoreClick(View v) {
            restore();

        }

        /**
         * 详情
         *
         * @param v
         */
        private void onDetailClick(View v) {
            info();
        }

        /**
         * 删除
         *
         * @param v
         */
        private void onDeleteClick(View v) {
            delete();
        }

        /**
         * Children are switched as well, since setEnabled on a ViewGroup does not propagate to its
         * children, and their drawables would otherwise keep the enabled look.
         */
        private void setLayoutEnabled(LinearLayout layout, boolean enabled) {
            layout.setEnabled(enabled);
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setEnabled(enabled);
            }
        }


        private void adjustListPadding() {
            // Reserves 50dp at the bottom of the list while the bar is up.
            refreshLayout.setPadding(0, 0, 0, UnitUtil.dpToPx(50.0F));
        }

        private void showAt(View rootView, int navigationHeight) {
            // Repeated calls while the bar is already up do nothing, so setButtonTop can call this
            // on every selection change.
            if (!popupWindow.isShowing()) {
                updateDetailEnabled();
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, navigationHeight);
                if (null != refreshLayout) {
                    // The padding change is posted to the refresh layout's message queue instead
                    // of being applied inline.
                    refreshLayout.post(this::adjustListPadding);
                }
            }
        }

        public void dismiss() {
            // Padding is reset only when a visible window is actually dismissed, so the 50dp stays
            // tied to the bar being on screen.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                refreshLayout.setPadding(0, 0, 0, 0);
            }
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void updateDetailEnabled() {
            // Detail is available only when exactly one item is selected; with 2 selected it is
            // disabled, which matches showInfoPop reading a single element from the set.
            boolean detailEnabled = 1 == selectedPool.size();
            setLayoutEnabled(detailLayout, detailEnabled);
        }

        public void show(View rootView) {
            // 取得虚拟按钮的高度
            int navigationHeight = NavigationBarUtil.getNavigationBarHeight(activity);
            showAt(rootView, navigationHeight);
        }
    }


    /**
     * 显示文件信息浮层
     */
    @SuppressLint("CheckResult")
    public void showInfoPop() {
        // Does nothing without a selection; otherwise it takes whatever element the set's iterator
        // returns first, which is the selected item when only one is selected, the only case the
        // detail button allows.
        if (selectedPool.isEmpty()) {
            return;
        }
        RecycleData recycleData = selectedPool.iterator().next();
        if (recycleData == null) {
            return;
        }
        FileCommonBean file = new FileCommonBean();
        // Prefers originPath and falls back to orig_path when originPath is empty.
        String path = TextUtils.isEmpty(recycleData.getOriginPath()) ? recycleData.getOrig_path() : recycleData.getOriginPath();
        file.setPath(path);
        file.setName(recycleData.getName());
        // A modify time of 0 falls back to the add time; for example, modifytime 0 with addTime
        // 1000 gives 1000.
        long localLastModify = recycleData.getModifytime() != 0 ? recycleData.getModifytime() : recycleData.getAddTime();
        file.setLocalLastModify(localLastModify);
        file.setSize(recycleData.getSize());

        // The action bar is hidden while details are shown; dismissInfoPop brings it back if still
        // in select mode.
        dismissActionPopup();

        // Created once and reused; its dismiss callback goes through dismissInfoPop so the mask is
        // hidden however the popup closes, and dismissInfoPop only calls dismissPopup while the
        // popup is still showing.
        if (infoPopup == null) {
            infoPopup = new BasePopup(activity) {
                @Override
                public void onPopupDismissed() {
                    dismissInfoPop();
                }
            };
        }
        // A tap on the dark mask closes the info popup.
        RxView.clicks(maskView).subscribe(this::onInfoPopSubscribed);
        showMask();
        infoPopup.showFileInfo(file, activity.getWindow().getDecorView());
    }

    private void onInfoPopSubscribed(Unit unit) throws Exception {
        dismissInfoPop();
    }

    /**
     * 隐藏详情浮层
     */
    public void dismissInfoPop() {
        // The mask is hidden and the status bar restored whether or not the popup was showing.
        if (infoPopup != null && infoPopup.isPopupShowing()) {
            infoPopup.dismissPopup();
        }
        hideMask();

        // In select mode the action bar returns, so closing the details keeps the selection
        // actions available.
        if (selectMode) {
            showActionPopup();
        }
    }

    /**
     * 显示文件操作浮层
     */
    private void showActionPopup() {
        // Lazily built with this activity as context and anchored to the root layout.
        if (actionPopup == null) {
            actionPopup = new ActionPopup(this);
        }
        actionPopup.show(rootLayout);
    }

    /**
     * 关闭文件操作浮层
     */
    private void dismissActionPopup() {
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
    }

    /**
     * 显示一个遮罩
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        // Paired with hideMask, which undoes both the mask and the status bar change.
        setStatusBarMask();
    }

    /**
     * 隐藏遮罩
     */
    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        if (selectMode) {
            // Title shows the formatted selection count; the red span runs from index 2 up to, but
            // not including, the last character, so in an 8-character title characters 2 to 6 are
            // red.
            String template = resources.getString(R.string.select_count);
            String titleStr = String.format(template, selectedPool.size());
            SpannableStringBuilder spannable = new SpannableStringBuilder(titleStr);
            spannable.setSpan(new ForegroundColorSpan(resources.getColor(R.color.colorRed)),
                    2, titleStr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spannable);
        } else {
            String title = resources.getString(R.string.mine_recycle);
            titleText.setText(title);
        }
    }

    //################### 交互控制 ###################
    private void onBackClick(View v) {
        // Closes the action bar before finishing the activity.
        dismissActionPopup();
        finish();
    }

    private void onClearClick(View view) {
        // Only the right button clears the trash, through clearTrashConfirm; the left button just
        // closes the dialog.
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.setOnLeftClickListener(v -> commonDialog.dismiss());
        commonDialog.setOnRightClickListener(v -> clearTrashConfirm(commonDialog, v));
        commonDialog.setRightButtonText("清空");
        commonDialog.setRightButtonTextColor(getResources().getColor(R.color.colorRealRed));
        commonDialog.setLeftButtonTextColor(getResources().getColor(R.color.colorRealRed));
        commonDialog.setTitle("清空回收站");
        commonDialog.setContentText("清空后文件将无法找回");
        commonDialog.show();

    }

    private void toggleSelectAll(View view) {
        RecycleAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        } else {
            List<RecycleData> items = adapter.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            // Compares counts: with 5 items and 3 selected, a tap selects all 5, and the next tap
            // clears them; an empty list or missing adapter makes the tap do nothing.
            if (selectedPool.size() == items.size()) {
                clearSelectPool();  //取消全选
            } else {
                addAllToSelectPool(items);  //全选
            }
        }
    }

    private void cancelSelection(View view) {
        // clearSelectPool already notifies the adapter and rebuilds the title bar, so the extra
        // notify only rebinds the rows again.
        clearSelectPool();
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除选中文件（文件夹）
     */
    public void delete() {
        // Nothing happens without a selection; the actual deletion runs in deleteConfirm once the
        // right button is pressed.
        if (selectedPool.isEmpty()) {
            return;
        }
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.setOnLeftClickListener(v -> commonDialog.dismiss());
        commonDialog.setOnRightClickListener(v -> deleteConfirm(commonDialog, v));
        commonDialog.setRightButtonText(getResources().getString(R.string.delete));
        commonDialog.setRightButtonTextColor(getResources().getColor(R.color.colorRealRed));
        commonDialog.setLeftButtonTextColor(getResources().getColor(R.color.colorRealRed));
        commonDialog.setTitle(getResources().getString(R.string.delete));
        commonDialog.setContentText("删除后文件将无法找回");
        commonDialog.show();
    }

    /**
     * 还原到原目录
     */
    public void restore() {
        // Nothing happens without a selection; the restore request is sent from restoreConfirm.
        if (selectedPool.isEmpty()) {
            return;
        }
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.setOnLeftClickListener(v -> commonDialog.dismiss());
        commonDialog.setOnRightClickListener(v -> restoreConfirm(commonDialog, v));
        commonDialog.setRightButtonText(MyApplication.getInstance().getResources().getString(R.string.confirm));
        commonDialog.setRightButtonTextColor(MyApplication.getInstance().getResources().getColor(R.color.colorRealRed));
        commonDialog.setTitle("还原文件到原目录");
        commonDialog.show();
    }

    /**
     * 查看信息，仅支持单文件和文件夹
     */
    public void info() {
        // showInfoPop itself returns when nothing is selected.
        showInfoPop();
    }

    private void restoreConfirm(CommonDialog commonDialog, View v) {
        commonDialog.dismiss();

        // Restore keys use the uri, or the bare id when the uri is empty; for an item with empty
        // uri and id "abc" the key is "abc", whereas deleteConfirm would send "trash/abc".
        List<String> keys = new ArrayList<>();
        for (RecycleData r : selectedPool) {
            if (!TextUtils.isEmpty(r.getUri())) {
                keys.add(r.getUri());
            } else {
                keys.add(r.getId());
            }
        }

        // Keys must be collected before this call, because it empties selectedPool; it also leaves
        // select mode and hides the action bar.
        clearSelectPool(); // This will update all related UI elements

        if (keys.isEmpty()) {
            return;
        }
        // Connections reporting API version 2100 or higher use unrmNew; lower versions, or no
        // current connection, use unrm; in both, success reloads the list and failure shows a
        // toast.
        UserBoxEntity boxEntity = JCBoxManager.getInstance().findCurrConn();
        if (boxEntity != null && boxEntity.getApiVersionJcnas() >= 2100) {
            AliceManager.unrmNew(keys, new AliceManager.SyncRetryObserver(this, false) {
                @Override
                protected void onSyncSuccess(JSONObject response) {
                    JCLog.i(LOG_TAG, "TEST_getFileList:unrm success");
                    getFileList(null);
                }

                @Override
                protected void onSyncFailure(int code, String message, JSONObject result) {
                    JCToast.toastError(activity, code, message);
                }

                @Override
                protected void onSyncStart() {
                }

                @Override
                protected void onSyncFinish() {
                }
            });
        } else {
            AliceManager.unrm(keys, new AliceManager.SyncRetryObserver(this, false) {
                @Override
                protected void onSyncSuccess(JSONObject response) {
                    JCLog.i(LOG_TAG, "TEST_getFileList:unrm success");
                    getFileList(null);
                }

                @Override
                protected void onSyncFailure(int code, String message, JSONObject result) {
                    JCToast.toastError(activity, code, message);
                }

                @Override
                protected void onSyncStart() {
                }

                @Override
                protected void onSyncFinish() {
                }
            });
        }
    }

    private void deleteConfirm(CommonDialog commonDialog, View v) {
        commonDialog.dismiss();

        List<String> keys = new ArrayList<>();
        for (RecycleData r : selectedPool) {
            // Delete keys use the uri, or "trash/" plus the id when the uri is empty, the same key
            // form ViewHolder.bind uses for thumbnails.
            String key = TextUtils.isEmpty(r.getUri()) ? "trash/" + r.getId() : r.getUri();
            keys.add(key);
        }

        clearSelectPool(); // This will update all related UI elements

        if (keys.isEmpty()) {
            return;
        }
        UserBoxEntity boxEntity = JCBoxManager.getInstance().findCurrConn();
        // Same version split as restore: 2100 or higher uses rmlsNew, otherwise rmls; success
        // reloads the list and failure logs and toasts.
        if (boxEntity != null && boxEntity.getApiVersionJcnas() >= 2100) {
            AliceManager.rmlsNew(keys, false, new AliceManager.SyncRetryObserver(this, true) {
                @Override
                protected void onSyncSuccess(JSONObject jsonResponse) {
                    JCLog.i(LOG_TAG, "rmls_success" + jsonResponse.toString());
                    JCLog.i(LOG_TAG, "TEST_getFileList:rmls success");
                    getFileList(null);
                }

                @Override
                protected void onSyncFailure(int errCode, String errDesc, JSONObject jsonErr) {
                    JCLog.i(LOG_TAG, "rmls_failed" + errDesc);
                    JCToast.toastError(activity, errCode, errDesc);
                }

                @Override
                protected void onSyncStart() {
                }

                @Override
                protected void onSyncFinish() {
                }
            });
        } else {
            AliceManager.rmls(keys, false, new AliceManager.SyncRetryObserver(this, true) {
                @Override
                protected void onSyncSuccess(JSONObject jsonResponse) {
                    JCLog.i(LOG_TAG, "rmls_success" + jsonResponse.toString());
                    JCLog.i(LOG_TAG, "TEST_getFileList:rmls success");
                    getFileList(null);
                }

                @Override
                protected void onSyncFailure(int errCode, String errDesc, JSONObject jsonErr) {
                    JCLog.i(LOG_TAG, "rmls_failed" + errDesc);
                    JCToast.toastError(activity, errCode, errDesc);
                }

                @Override
                protected void onSyncStart() {
                }

                @Override
                protected void onSyncFinish() {
                }
            });
        }
    }


    /**
     * @param cacheCallBack 本地缓存的返回
     */
    public void getFileList(CacheCallBack cacheCallBack) {
        JCLog.i(LOG_TAG, "TEST_getFileList:getFileList");
        // The selection is dropped and the empty view switched to the loading text before the
        // request, so no selection carries over into the new list.
        clearSelectPool();

        adapter.showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));

        UserBoxEntity boxEntity = JCBoxManager.getInstance().findCurrConn();
        if (boxEntity != null && boxEntity.getApiVersionJcnas() >= 2100) {
            // Arguments other than the observer are passed through unchanged; the cache callback
            // may be null, as from onRefresh and after restore or delete.
            AliceManager.lsTrashNew("trash", 0L, cacheCallBack, loadingBar, 172800000L, new AliceManager.SyncRetryObserver(this, false) {
                @Override
                protected void onSyncSuccess(JSONObject jsonResponse) {
                    JCLog.i(LOG_TAG, "lstrash_success" + jsonResponse.toString());
                    RecycleEntity res = (new com.google.gson.Gson()).fromJson(jsonResponse.toString(), RecycleEntity.class);
                    if (res == null) {
                        JCLog.e(LOG_TAG, "Success response with wrong data:" + jsonResponse.toString());
                        return;
                    }
                    // A null or empty server list becomes an empty ArrayList, because setItems
                    // ignores null; this way the adapter still clears and shows the empty-list
                    // text.
                    List<RecycleData> recycleList = null;
                    if (res.getData() != null && res.getData().getList() != null && !res.getData().getList().isEmpty()) {
                        recycleList = res.getData().getList();
                    }
                    List<RecycleData> finalRecycleList = recycleList == null ? new ArrayList<>() : recycleList;
                    adapter.setItems(finalRecycleList);
                    setButtonTop();
                }

                @Override
                protected void onSyncFailure(int errCode, String errDesc, JSONObject jsonErr) {
                    JCLog.i(LOG_TAG, "lstrash_failed" + errDesc);
                    JCToast.toastError(activity, errCode, errDesc);
                    // The failure text is written into the empty view, which is visible only when
                    // the adapter currently holds no items.
                    adapter.showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_load_fail));
                }

                @Override
                protected void onSyncStart() {
                    JCLog.i(LOG_TAG, "lsTrash onSyncStart()");
                }

                @Override
                protected void onSyncFinish() {
                    JCLog.i(LOG_TAG, "lsTrash onSyncFinish()");
                    // Stops the pull-to-refresh indicator whenever the request ends.
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            // Older API branch; the response is handled exactly as in the branch above.
            AliceManager.lsTrash("trash", 0L, cacheCallBack, loadingBar, 172800000L, new AliceManager.SyncRetryObserver(this, false) {
                @Override
                protected void onSyncSuccess(JSONObject jsonResponse) {
                    JCLog.i(LOG_TAG, "lstrash_success" + jsonResponse.toString());
                    RecycleEntity res = (new com.google.gson.Gson()).fromJson(jsonResponse.toString(), RecycleEntity.class);
                    if (res == null) {
                        JCLog.e(LOG_TAG, "Success response with wrong data:" + jsonResponse.toString());
                        return;
                    }
                    List<RecycleData> recycleList = null;
                    if (res.getData() != null && res.getData().getList() != null && !res.getData().getList().isEmpty()) {
                        recycleList = res.getData().getList();
                    }
                    List<RecycleData> finalRecycleList = recycleList == null ? new ArrayList<>() : recycleList;
                    adapter.setItems(finalRecycleList);
                    setButtonTop();
                }

                @Override
                protected void onSyncFailure(int errCode, String errDesc, JSONObject jsonErr) {
                    JCLog.i(LOG_TAG, "lstrash_failed" + errDesc);
                    JCToast.toastError(activity, errCode, errDesc);
                    adapter.showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_load_fail));
                }

                @Override
                protected void onSyncStart() {
                    JCLog.i(LOG_TAG, "lsTrash onSyncStart()");
                }

                @Override
                protected void onSyncFinish() {
                    JCLog.i(LOG_TAG, "lsTrash onSyncFinish()");
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void clearTrashConfirm(CommonDialog dialog, View view) {
        dialog.dismiss();

        // On success the adapter is emptied locally without reloading, and setButtonTop then hides
        // the clear button because the list is empty.
        AliceManager.clearTrash(new AliceManager.SyncRetryObserver(this, false) {
            @Override
            protected void onSyncSuccess(JSONObject jsonResponse) {
                JCLog.i(LOG_TAG, "cleartrash_success" + jsonResponse.toString());
                adapter.setItems(new ArrayList<>());
                setButtonTop();
            }

            @Override
            protected void onSyncFailure(int errCode, String errDesc, JSONObject jsonErr) {
                JCToast.toastError(activity, errCode, errDesc);
                JCLog.i(LOG_TAG, "cleartrash_failed" + errDesc);
            }

            @Override
            protected void onSyncStart() {
            }

            @Override
            protected void onSyncFinish() {
            }
        });
    }

    /**
     * 设置按钮位置和内容
     */

    public void setButtonTop() {
        // Central UI refresh, called after every selection or list change; it reads the adapter's
        // live item list.
        List<RecycleData> items = adapter.getItems();
        if (selectMode) {
            backButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);

            selectAllButton.setVisibility(View.VISIBLE);
            // The select-all button reads cancel_all when the pool size equals the list size; for
            // example, 4 of 4 selected shows cancel_all and 3 of 4 shows select_all.
            boolean isSelectAll = selectedPool.size() == items.size();
            if (isSelectAll) {
                selectText.setText((getResources().getText(R.string.cancel_all)));
            } else {
                selectText.setText((getResources().getText(R.string.select_all)));
            }
            selectCancelButton.setVisibility(View.VISIBLE);

            if (selectedPool.isEmpty()) {
                dismissActionPopup();
            } else {
                showActionPopup();
            }
            // Detail enabling is refreshed even when the bar is already showing, because showAt
            // only updates it when the bar first appears.
            if (actionPopup != null) {
                actionPopup.updateDetailEnabled();
            }
            updateTitle();
        } else {
            backButton.setVisibility(View.VISIBLE);
            // Outside select mode the clear button appears only when the list has items.
            if (items == null || items.isEmpty()) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            selectAllButton.setVisibility(View.GONE);
            selectCancelButton.setVisibility(View.GONE);
            updateTitle();
            dismissActionPopup();
        }
    }

    /**
     * Adapter holding the trash items plus a single placeholder row when the list is empty; row
     * ids are positions.
     */
    public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
        /**
         * Adapter-owned list: setItems copies into it, and getItems returns this live list, whose
         * elements ThumbReceiver updates in place.
         */
        private final List<RecycleData> items = new ArrayList<>();
        private final int normalViewType = 0;
        /**
         * Placeholder type, distinct from normalViewType 0; onCreateViewHolder and
         * onBindViewHolder branch on it.
         */
        private final int emptyViewType = 3;
        private View emptyView;
        /**
         * Captured in onAttachedToRecyclerView; its height sizes the placeholder row.
         */
        private RecyclerView recyclerView;


        public RecycleAdapter() {
            setHasStableIds(true);
            // One placeholder view is inflated here and reused for every empty-state holder; its
            // text starts as the loading hint.
            emptyView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_empty, null);
            TextView textView = emptyView.findViewById(R.id.text);
            textView.setText(resources.getString(R.string.hint_loading));
        }

        private int mapPosition(int position) {
            return position;
        }

        public List<RecycleData> getItems() {
            return items;
        }

        int getDataCount() {
            return items.size();
        }

        public void refreshItem(int position) {
            notifyItemChanged(position);
        }

        @Override
        @SuppressLint("CheckResult")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (getItemViewType(position) == emptyViewType) {
                View view = emptyView;
                // The placeholder is resized to the RecyclerView height on each bind so it fills
                // the list area.
                view.getLayoutParams().height = recyclerView.getHeight();
            } else {
                holder.bind(items.get(mapPosition(position)), position);
            }
        }

        @Override
        public int getItemCount() {
            // With 0 items and a placeholder the count is 1; with 4 items it is 4.
            int listItemSize = items.size();
            if (null != emptyView && listItemSize == 0) {
                // show empty
                return listItemSize + 1;
            }
            return listItemSize;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so with no items the single
            // position 0 is the placeholder.
            if (null != emptyView && 0 == getDataCount()) {
                return emptyViewType;   //empty view
            } else {
                return normalViewType;
            }
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == emptyViewType) {
                // Returns the shared emptyView as the holder's view and gives it full width and
                // the RecyclerView's current height.
                int height = recyclerView.getHeight();
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyView.setLayoutParams(p);
                return new ViewHolder(emptyViewType, emptyView);
            } else {
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_box_folder_adapter, parent, false);
                return new ViewHolder(normalViewType, viewItem);
            }
        }


        /**
         * 设置数据
         */

        public void setItems(List<RecycleData> items) {
            // Null input is ignored; otherwise removal of all current rows is announced, the
            // contents are replaced, and a full change follows.
            if (items == null) {
                return;
            }
            //通知相应范围内的Item数据更新
            notifyItemRangeRemoved(0, getItemCount());
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
            // An empty result switches the placeholder text to the empty-list hint.
            if (this.items.isEmpty()) {
                showEmptyText(resources.getString(R.string.hint_load_empty));
            }
        }

        @SuppressLint("CheckResult")
        void showEmptyText(final String text) {
            if (null == emptyView) {
                return;
            }
            // TextView updates must run on the main thread; from other threads the update is
            // posted there through an Rx observable.
            if (MyApplication.getInstance().isMainThread()) {
                TextView textView = emptyView.findViewById(R.id.text);
                textView.setText(text);
            } else {
                // 切回主线程更新空视图文字
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((Integer i) -> setEmptyText(text, i));
            }
        }

        /**
         * The Integer argument only carries the Observable.just value and is ignored.
         */
        private void setEmptyText(String text, Integer i) throws Exception {
            TextView textView = emptyView.findViewById(R.id.text);
            textView.setText(text);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public long getItemId(int position) {
            // Ids follow positions, not items: after the row at position 0 goes away, the item
            // formerly at position 1 gets id 0.
            return position;
        }

        /**
         * 内部类 ViewHolder
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Views are looked up only for normal rows; a placeholder holder leaves them null,
             * which is fine because bind is only called for normal rows.
             */
            TextView nameText;
            TextView sizeText;
            TextView timeText;
            ImageView iconView;
            CheckBox checkBox;
            View backgroundView;
            View checkAreaView;

            public ViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                if (viewType == normalViewType) {
                    nameText = itemView.findViewById(R.id.name);
                    timeText = itemView.findViewById(R.id.time);
                    sizeText = itemView.findViewById(R.id.size);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    iconView = itemView.findViewById(R.id.icon);
                    backgroundView = itemView.findViewById(R.id.v_background);
                    checkAreaView = itemView.findViewById(R.id.v_check_click_area);
                }
            }

            public void bind(final RecycleData file, int position) {
                nameText.setText(file.getName());
                timeText.setText(file.getModifyDate());
                sizeText.setText(file.getDisplaySize());
                // Checked and background-selected state is read from the pool on every bind, so a
                // refreshItem call reflects selection changes.
                boolean alreadySelected = selectedPool.contains(file);
                checkBox.setChecked(alreadySelected);
                backgroundView.setSelected(alreadySelected);
                // The tag holds the last file bound to this view; icon and size visibility are
                // reset only when a different (non-equal) file is bound.
                if (itemView.getTag() == null || !(itemView.getTag().equals(file))) {
                    if (file.isDirflag()) {
                        JCLoadManager.getInstance().displayImage(iconView, R.mipmap.icon_folder);
                        sizeText.setVisibility(View.GONE);   // 文件夹不需要显示文件大小数据
                    } else {
                        sizeText.setVisibility(View.VISIBLE);
                        long modifyTime = file.getModifytime();
                        // Thumbnail key uses the same uri-or-"trash/"+id rule as deleteConfirm;
                        // the original path here prefers orig_path, the reverse of showInfoPop.
                        String key = TextUtils.isEmpty(file.getUri()) ? "trash/" + file.getId() : file.getUri();
                        JCLoadManager.getInstance().displayImage(iconView, JCBoxManager.getInstance().findCurrConnBoxCode(), CacheConsts.ImageType.IMAGE_THUMB, null, null, file.getSize(), key, file.getAddTime(), TextUtils.isEmpty(file.getOrig_path()) ? file.getOriginPath() : file.getOrig_path(), 0L, file.getThumbnail(), 0, 0, 0, null);
                    }
                    itemView.setTag(file);
                }

                // 扩大点击区域
                checkAreaView.setOnClickListener(this::onCheckAreaClick);
                checkBox.setOnClickListener(v -> onCheckChanged(file, v));
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onCheckAreaClick(View v) {
                // Clicks on the enlarged check area and on the row both go through
                // checkBox.performClick, which toggles the box and then runs onCheckChanged.
                checkBox.performClick();
            }

            private void onItemClick(View view) {
                checkBox.performClick();
            }

            private void onCheckChanged(final RecycleData file, View view) {
                // Reads the state after the toggle: checked adds the file to the pool, unchecked
                // removes it.
                if (checkBox.isChecked()) {
                    addToSelectPool(file);
                } else {
                    removeFromSelectPool(file);
                }
            }
        }
    }

    /**
     * 加入已选列表，确认后再操作已选文件
     */
    @SuppressLint("CheckResult")
    private void addToSelectPool(RecycleData data) {
        // Entering select mode happens on the first added item; only that row is rebound, and
        // setButtonTop always runs.
        selectMode = true;
        if (!selectedPool.contains(data)) {
            selectedPool.add(data);
            // 通知Adapter更新
            RecycleAdapter adapter = BoxUserRecycleActivity.this.adapter;
            if (adapter != null) {
                int index = adapter.getItems().indexOf(data);
                if (index >= 0) {
                    adapter.refreshItem(index);
                }
            }
        }
        setButtonTop();
    }

    /**
     * @param datas 本地已选列表加入全部列表
     */
    @SuppressLint("CheckResult")
    private void addAllToSelectPool(List<RecycleData> datas) {
        JCLog.i(LOG_TAG, "addToLocalSelectPool() list=" + datas.size());
        selectMode = true;
        // The set union ignores duplicates, so items already selected are not counted twice; every
        // row is then rebound.
        selectedPool.addAll(datas);
        adapter.notifyDataSetChanged();
        JCLog.i(LOG_TAG, "addToLocalSelectPool() mLocalSelectedPool=" + selectedPool.size());
        setButtonTop();
    }

    /**
     * 从选择列表中删除某个文件
     */
    @SuppressLint("CheckResult")
    private void removeFromSelectPool(RecycleData data) {
        // Only the affected row is rebound; removing the last selected item sets selectMode to
        // false, and setButtonTop restores the normal title bar.
        selectedPool.remove(data);
        // 通知Adapter更新
        RecycleAdapter adapter = BoxUserRecycleActivity.this.adapter;
        if (adapter != null) {
            int index = adapter.getItems().indexOf(data);
            if (index >= 0) {
                adapter.refreshItem(index);
            }
        }
        selectMode = !selectedPool.isEmpty();
        setButtonTop();
    }

    /**
     * 清空所有选择的列表
     */
    @SuppressLint("CheckResult")
    private void clearSelectPool() {
        // Called from getFileList, onResume, back handling and after restore or delete; it needs
        // the adapter, which init creates.
        JCLog.i(LOG_TAG, "removeAllFromLocalSelectPool");
        selectedPool.clear();
        selectMode = false;
        adapter.notifyDataSetChanged();
        setButtonTop();
    }

    /**
     * 监听缩略图生成情况的广播接受者
     */
    class ThumbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects "id" and "path" extras; a broadcast missing either is ignored.
            String id = intent.getStringExtra("id");
            String path = intent.getStringExtra("path");
            if (id == null || path == null) {
                return;
            }
            if (adapter == null) {
                return;
            }
            List<RecycleData> data = adapter.getItems();
            if (data == null || data.isEmpty()) {
                return;
            }
            // Items with a null id are skipped; the first item whose id matches gets the new
            // thumbnail path, only that row is rebound, and the loop stops.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() == null) {
                    continue;
                }
                if (id.equals(data.get(i).getId())) {
                    data.get(i).setThumbnail(path);
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * 注册监听缩略图生成情况的广播接受者
     */
    private void registerThumbReceiver() {
        // Only the ACTION_THUMB action is received, and only through the app-local broadcast
        // manager.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(JCCode.JCIntent.ACTION_THUMB);

        thumbReceiver = new ThumbReceiver();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(thumbReceiver, intentFilter);
    }

}
