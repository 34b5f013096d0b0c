/*
 * Shows share codes in two tabs: those created on the currently connected box and those received
 * from others. The list supports swipe-to-refresh and has a placeholder row for loading, empty and
 * error text. The starting tab comes from the "shareTab" intent extra, and tab clicks change it
 * later. switchTab shows a tab's cached list, or starts loadShares when that cache is empty;
 * loadShares runs the matching network request and delivers the list or an error message on the
 * main thread. Each successful fetch also fills createdList or receivedList, so later switches
 * reuse that list until a refresh or failure clears it. A long press asks for confirmation, then
 * deletes through the creator or visitor request chosen by isCreatedByMe, and removes the row from
 * both the cache and the adapter on success.
 */
package com.calvatix.sharebox.pages.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.rxbinding3.view.RxView;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeCreatedListRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 该页面已经废弃
 */
@app.annotation.Route
@Deprecated
public class    ShareListActivity extends BaseActivity {

    /**
     * Tab keys, also accepted as the "shareTab" intent extra. Branches that test only for
     * TABCREATED treat every other value as the received tab.
     */
    public static final String TABCREATED = "Created";
    public static final String TABRECEIVED = "Received";
    private static final String TAG = "ShareListActivity";

    /**
     * Per-tab caches. Fetch callbacks replace them with the server list, and refreshTab and
     * onLoadFailed reset them to empty. switchTab reuses a non-empty one instead of requesting
     * again. The adapter copies their items into its own list, so a removal has to touch both.
     */
    ArrayList<ShareCodeDetailsEntity> createdList = new ArrayList<>();
    ArrayList<ShareCodeDetailsEntity> receivedList = new ArrayList<>();
    AppCompatTextView createdTab;
    AppCompatTextView receivedTab;
    AppCompatTextView tipText;
    private Group tipGroup;
    /**
     * Outer instance kept for the anonymous request callbacks, where this refers to the callback.
     */
    private ShareListActivity activity = this;
    private ShareListAdapter adapter;
    private MaterialProgressBar loadingBar;
    /**
     * Read by the result handlers when a response arrives. loadShares passes the requested tab
     * separately, so each handler can compare it with this value at delivery time.
     */
    private String currentTab = TABCREATED;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set once in init from the number of bound boxes. updateTipVisibility shows the tip only when
     * this is true and the created tab is selected.
     */
    private boolean hasMultipleBoxes;
    /**
     * Row picked in the delete dialog. Each delete request snapshots it and writes the snapshot
     * back just before removeSelectedEntity reads it.
     */
    private ShareCodeDetailsEntity selectedEntity;

    @Override
    protected void setContent(@Nullable Bundle bundle) {
        setContentView(R.layout.activity_share_list);

        // init runs after setContentView because it looks up views from that layout.
        init();
    }

    /**
     * A click on the tab that is already selected does nothing, so its list is neither re-applied
     * nor reloaded.
     */
    private void onCreatedTabClicked(Unit unit) throws Exception {
        if (TABCREATED.equals(currentTab)) {
            return;
        }
        switchTab(TABCREATED);
    }

    private void onReceivedTabClicked(Unit unit) throws Exception {
        if (TABRECEIVED.equals(currentTab)) {
            return;
        }
        switchTab(TABRECEIVED);
    }

    /**
     * Pull-to-refresh path. Dropping the cache and emptying the adapter first makes loadShares
     * always issue a new request, even when data was cached.
     */
    private void refreshTab(String current_tab) {
        if (current_tab.equals(TABCREATED)) {
            createdList = new ArrayList<>();
            adapter.setData(createdList);
        } else {
            receivedList = new ArrayList<>();
            adapter.setData(receivedList);
        }
        loadShares(current_tab);
    }

    private void onRefresh() {
        refreshTab(currentTab);
    }

    private void updateTipVisibility() {
        // The tip names the box the created list belongs to, so it only matters on the created tab
        // when more than one box is bound.
        if (hasMultipleBoxes && currentTab.equals(TABCREATED)) {
            tipGroup.setVisibility(View.VISIBLE);
        } else {
            tipGroup.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * The selected tab gets 16sp dark text and the other 12sp gray text. The tip is recomputed
     * here because its visibility depends on the tab.
     */
    private void updateTabStyles(String current_tab) {
        if (current_tab.equals(TABCREATED)) {
            createdTab.setTextSize(16);
            createdTab.setTextColor(getResources().getColor(R.color.colorBlack33));
            receivedTab.setTextSize(12);
            receivedTab.setTextColor(getResources().getColor(R.color.colorTextGray));
        } else {
            receivedTab.setTextSize(16);
            receivedTab.setTextColor(getResources().getColor(R.color.colorBlack33));
            createdTab.setTextSize(12);
            createdTab.setTextColor(getResources().getColor(R.color.colorTextGray));
        }
        updateTipVisibility();
    }

    /**
     * Example: opening on "Received" with an empty receivedList clears the adapter and calls
     * loadShares("Received"). Switching back to Created after its list has loaded shows
     * createdList without a request.
     */
    private void switchTab(String current_tab) {
        currentTab = current_tab;
        if (current_tab.equals(TABCREATED)) {
            updateTabStyles(current_tab);
            if (createdList != null && createdList.size() > 0) {
                adapter.setData(createdList);
            } else {
                adapter.setData(new ArrayList<>());
                loadShares(current_tab);
            }
        } else {
            updateTabStyles(current_tab);
            if (receivedList != null && receivedList.size() > 0) {
                adapter.setData(receivedList);
            } else {
                adapter.setData(new ArrayList<>());
                loadShares(current_tab);
            }
        }
    }

    /**
     * Removes the entity from the cache of the tab selected at this moment. The adapter then finds
     * the row by equality rather than by the stored position.
     */
    private void removeSelectedEntity() {
        if (selectedEntity != null) {
            int itemPosition = selectedEntity.getPosition();
            if (currentTab.equals(TABCREATED)) {
                createdList.remove(selectedEntity);
            } else {
                receivedList.remove(selectedEntity);
            }
            adapter.removeItem(selectedEntity, itemPosition);
        }
    }

    @SuppressLint("CheckResult")
    private void init() {
        Intent intent = getIntent();

        // Any non-null extra replaces the default created tab. A value other than the two keys is
        // handled as the received tab.
        String tab = intent.getStringExtra("shareTab");
        if (tab != null) {
            currentTab = tab;
        }

        loadingBar = findViewById(R.id.mpb_loading);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_share);
        swipeRefresh.setOnRefreshListener(() -> onRefresh());

        RecyclerView rvShare = findViewById(R.id.rv_share);
        createdTab = findViewById(R.id.atv_created);
        receivedTab = findViewById(R.id.atv_received);
        tipText = findViewById(R.id.atv_tip);

        //绑定过几个盒子，绑定一个盒子时，集合聚集tip不显示
        CopyOnWriteArrayList<UserBoxEntity> boxes = JCBoxManager.getInstance().findAll();
        // With a null list, zero boxes or one box, the tip text is left unset and hasMultipleBoxes
        // stays false.
        if (boxes != null && boxes.size() > 1) {
            tipText.setText(getResources().getString(R.string.collect_list_using, JCBoxManager.getInstance().findCurrConn().getDisplay()));
            hasMultipleBoxes = true;
        } else {
            hasMultipleBoxes = false;
        }
        tipGroup = findViewById(R.id.group_tip);

        rvShare.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The adapter must exist before switchTab below, which calls setData and loadShares on it.
        rvShare.setAdapter(adapter = new ShareListAdapter(activity));
        closeDefaultAnimator(rvShare);

        ViewUtils.setOnClick((RelativeLayout) findViewById(R.id.button_back), this::onBackClicked);

        // Tab clicks go through the guard handlers, so switchTab runs only when the tab actually
        // changes.
        RxView.clicks(createdTab).subscribe(this::onCreatedTabClicked);
        RxView.clicks(receivedTab).subscribe(this::onReceivedTabClicked);

        // Applies the tab styles, then shows or loads the starting tab.
        switchTab(currentTab);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void deleteCreatedShare(String boxCode, String shareCode) {
        // Captured now because selectedEntity may point at another row by the time this request
        // answers.
        final ShareCodeDetailsEntity pendingEntity = selectedEntity;
        JCNetManager manager = new JCNetManager();

        // Uses the entity's own box code, not the current connection's, together with its share
        // code.
        manager.requestShareCodeDeleteByCreator(boxCode, shareCode, new RequestCallBack() {

            @Override
            public void onFailed(int httpCode, int error, String errMsg, Object data) {
                JCLog.i(TAG, "deleteShareCodeByCreator onFailed() [" + error + "]" + errMsg);
                // On failure only an error toast is shown. The row, the caches and selectedEntity
                // are left as they were.
                JCToast.toastError(activity, error, errMsg);
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "deleteShareCodeByCreator onFinished()");
            }

            @Override
            public void onProcess(int process, String processMsg, Object data) {
                JCLog.i(TAG, "deleteShareCodeByCreator onProcess()");
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "deleteShareCodeByCreator onStart()");
            }

            @Override
            public void onSucceed(JCParams params, BaseRsp result, Object data) {
                JCLog.i(TAG, "deleteShareCodeByCreator onSucceed() result=" + result);
                // Moves the removal onto the main thread, whatever thread delivers this callback,
                // because it changes the adapter.
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(integer -> onDeleteShareSucceeded(integer));

            }

            private void onDeleteShareSucceeded(Integer integer) throws Exception {
                JCToast.show(getResources().getString(R.string.share_cancel_success));
                // Restores the snapshot so removeSelectedEntity deletes the row this request was
                // for.
                selectedEntity = pendingEntity;
                removeSelectedEntity();
            }
        });
    }

    private void deleteVisitedShare(String shareCode) {
        final ShareCodeDetailsEntity pendingEntity = selectedEntity;
        JCNetManager manager = new JCNetManager();

        // The visitor delete sends only the share code plus a fixed 0 argument.
        manager.requestShareCodeDeleteByVisitor(shareCode, 0, new RequestCallBack() {

            @Override
            public void onFailed(int httpCode, int error, String errMsg, Object data) {
                JCLog.i(TAG, "deleteShareCodeByVisitor onFailed() [" + error + "]" + errMsg);
                JCToast.toastError(activity, error, errMsg);
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "deleteShareCodeByVisitor onFinished()");
            }

            @Override
            public void onProcess(int process, String processMsg, Object data) {
                JCLog.i(TAG, "deleteShareCodeByVisitor onProcess()");
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "deleteShareCodeByVisitor onStart()");
            }

            @Override
            public void onSucceed(JCParams params, BaseRsp result, Object data) {
                JCLog.i(TAG, "deleteShareCodeByVisitor onSucceed() result=" + result);
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(integer -> onDeleteVisitedShareSucceeded(integer));

            }

            private void onDeleteVisitedShareSucceeded(Integer integer) throws Exception {
                JCToast.show(getResources().getString(R.string.share_delete_recode_success));
                // Same snapshot restore as the creator path, so overlapping deletes each remove
                // their own row.
                selectedEntity = pendingEntity;
                removeSelectedEntity();
            }
        });
    }

    private void hideLoading() {
        // INVISIBLE keeps the bar's layout space, so hiding it does not shift the views around it.
        loadingBar.setVisibility(View.INVISIBLE);
    }

    private void onBackClicked(Object o) throws Exception {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
        // Stops a spinner left running by a pending load. loadShares turns it on again when the
        // page resumes.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false); // 停止刷新
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
        // Every resume reloads the selected tab, so changes made on other pages show on return.
        // The result replaces the adapter list through onSharesLoaded.
        loadShares(currentTab);
        updateTipVisibility();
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

    private void deleteShare(ShareCodeDetailsEntity shareCodeEntity) {
        // Example: creatorId 7, logged-in user 7 and matching box codes use the creator request
        // with the entity's box code. Any mismatch falls to the visitor request.
        if (isCreatedByMe(shareCodeEntity)) {
            String boxCode = shareCodeEntity.getBoxCode();
            deleteCreatedShare(boxCode, shareCodeEntity.getShareCode());
        } else {
            deleteVisitedShare(shareCodeEntity.getShareCode());
        }
    }

    private boolean isCreatedByMe(ShareCodeDetailsEntity shareCodeDetailsEntity) {
        // Returns true when creatorId is 0. Otherwise it returns true only when the logged-in user
        // is the creator and the entity's box code equals a non-empty current box code. Example:
        // creator 7, user 7, current box "A", entity box "B" gives false. That row is then deleted
        // as a visited share, and its title shows the creator name.
        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        // 创建人ID为0时按自己创建处理
        return shareCodeDetailsEntity.getCreatorId() == 0 ||
                (JCDbManager.getInstance().getLoginUserId() == shareCodeDetailsEntity.getCreatorId() && !TextUtils.isEmpty(boxCode) && boxCode.equals(shareCodeDetailsEntity.getBoxCode()));
    }

    @SuppressLint("CheckResult")
    private void loadShares(String currentTab) {
        if (swipeRefresh != null) {
            // The spinner is turned on here and turned off by both result handlers.
            swipeRefresh.setRefreshing(true);
        }
        JCLog.i(TAG, "getCreatedCodes())");
        showLoading();
        // Changes only the placeholder text, and does nothing until the placeholder row has been
        // created.
        adapter.setEmptyRes(R.string.hint_loading);
        // fetchShares runs on an IO thread and only issues the request; the emitter is fed later
        // from the request callbacks. Both handlers run on the main thread and receive the tab
        // requested here.
        Observable.<ArrayList<ShareCodeDetailsEntity>>create(emitter -> fetchShares(currentTab, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((shareList) -> onSharesLoaded(currentTab, shareList),
                        (e) -> onLoadFailed(currentTab, e));
    }

    private void onSharesLoaded(final String tab, ArrayList shareList) throws Exception {
        // Loading indicators are cleared before the tab check, so a late result still stops them.
        hideLoading();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // A late result for a tab the user has since left is not shown under the selected tab.
        if (!tab.equals(currentTab)) {
            return;
        }
        // Switches the placeholder from the loading hint to the empty hint, which shows if the
        // list has no items.
        adapter.setEmptyRes(R.string.hint_load_empty);

        adapter.setData(shareList);
    }

    private void fetchShares(final String currentTab, ObservableEmitter emitter) throws Exception {
        // Any tab value other than TABCREATED loads the visited list.
        if (currentTab.equals(TABCREATED)) {
            fetchCreatedShares(emitter);
        } else {
            fetchVisitedShares(emitter);
        }
    }

    /**
     * Only the cache of the failed tab is cleared. While that tab is still selected, the adapter
     * is emptied so the placeholder row shows the error.
     */
    private void onLoadFailed(final String currentTab, Throwable throwable) throws Exception {
        // Clearing the failed tab's cache makes the next switch to that tab request again.
        hideLoading();
        if (currentTab.equals(TABCREATED)) {
            createdList = new ArrayList<>();
        } else {
            receivedList = new ArrayList<>();
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // A late failure for a tab the user has since left does not empty the selected tab.
        if (!currentTab.equals(this.currentTab)) {
            return;
        }
        adapter.setData(new ArrayList<>());

        // Shows the message built in the fetch, such as the error_for_show_http template filled
        // with the HTTP code, the error code and the load-failure text. The generic load-failure
        // text is used only when the throwable is null.
        String errorMsg = throwable==null ? MyApplication.getInstance().getString(R.string.hint_load_fail) : throwable.getMessage();
        adapter.setEmptyText(errorMsg);
    }

    private void fetchVisitedShares(ObservableEmitter<ArrayList<ShareCodeDetailsEntity>> emitter) {
        // Resolved before the request so both error paths in the callback can use it.
        final String loadFailStr = MyApplication.getInstance().getString(R.string.hint_load_fail);

        JCNetManager manager = new JCNetManager();
        manager.requestUserVisitShareList(new RequestCallBack<ShareCodeCreatedListRsp>() {

            @Override
            public void onFailed(int httpCode, int error, String errMsg, Object data) {
                JCLog.e(TAG, "requestCollectList onFailed(): [" + error + "]" + errMsg);
                // Arguments fill the template in the order HTTP code, error code, load-failure
                // text.
                final String finalMsg = String.format(MyApplication.getInstance().getResources()
                                .getString(R.string.error_for_show_http),
                        httpCode,
                        error,
                        loadFailStr);
                emitter.onError(new Throwable(finalMsg));
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "requestCollectList onFinished()");
            }

            @Override
            public void onProcess(int process, String processMsg, Object data) {
                JCLog.i(TAG, "requestCollectList onProcess()");
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "requestCollectList onStart()");
            }


            @Override
            public void onSucceed(JCParams params, BaseRsp<ShareCodeCreatedListRsp> result, Object data) {
                JCLog.i(TAG, "requestshareList onSucceed()");
                ShareCodeCreatedListRsp shareList = result.getData();
                if (shareList != null) {
                    // Cached before emitting, so the list is kept even if the user has left this
                    // tab when it arrives.
                    receivedList = shareList.getShareCodeCreatedList();
                    emitter.onNext(shareList.getShareCodeCreatedList());
                    emitter.onComplete();
                } else {
                    // A success response without a data body counts as a failure and carries only
                    // the plain load-failure text, without codes.
                    emitter.onError(new Throwable(loadFailStr));
                }
            }
        });
    }

    private void fetchCreatedShares(ObservableEmitter<ArrayList<ShareCodeDetailsEntity>> emitter) {
        // The created list is requested for the box currently connected.
        final String boxCode = (JCBoxManager.getInstance().findCurrConnBoxCode());
        final String loadFailStr = MyApplication.getInstance().getString(R.string.hint_load_fail);

        JCNetManager manager = new JCNetManager();
        manager.requestUserShareList(boxCode, new RequestCallBack<ShareCodeCreatedListRsp>() {

            @Override
            public void onFailed(int httpCode, int error, String errMsg, Object data) {
                JCLog.e(TAG, "requestCollectList onFailed(): [" + error + "]" + errMsg);
                final String finalMsg = String.format(MyApplication.getInstance().getResources()
                                .getString(R.string.error_for_show_http),
                        httpCode,
                        error,
                        loadFailStr);
                emitter.onError(new Throwable(finalMsg));
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "requestCollectList onFinished()");
            }

            @Override
            public void onProcess(int process, String processMsg, Object data) {
                JCLog.i(TAG, "requestCollectList onProcess()");
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "requestCollectList onStart()");
            }


            @Override
            public void onSucceed(JCParams params, BaseRsp<ShareCodeCreatedListRsp> result, Object data) {
                JCLog.i(TAG, "requestCollectList onSucceed()");
                ShareCodeCreatedListRsp shareList = result.getData();
                if (shareList != null) {
                    // Cached before emitting, the same as the visited list, so a late result still
                    // fills the created tab's cache.
                    createdList = shareList.getShareCodeCreatedList();
                    emitter.onNext(shareList.getShareCodeCreatedList());
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(loadFailStr));
                }
            }
        });
    }

    // 分享列表适配器
    static class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ShareViewHolder> {

        private ShareListActivity activity;
        private List<ShareCodeDetailsEntity> shareList = new ArrayList<>();
        /**
         * Set when the placeholder row is inflated. setEmptyRes and setEmptyText do nothing while
         * it is null.
         */
        private View emptyView = null;
        private int normalType = 0;
        private int emptyType = 1;

        public ShareListAdapter(ShareListActivity context) {
            activity = context;
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one item for the placeholder row. For example, 0 shares
            // gives 1 and 3 shares gives 3.
            int count = shareList.size();
            if (count == 0) {
                return count + 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 of an empty list is the placeholder. Every other position is a share
            // row.
            if (position == 0) {
                if (shareList.isEmpty()) {
                    return emptyType;
                }
            }
            return normalType;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the adapter positions.
            return position;
        }

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
            // The placeholder holder never looked up its child views, so bind must not run for it.
            if (getItemViewType(position) == emptyType) {
                return;
            }
            holder.bind(shareList.get(position), position);
        }

        @NonNull
        @Override
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == emptyType) {
                // Kept so later loading, empty or error text can be written into it. A newer
                // placeholder replaces the reference.
                emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_my_box_folder_empty, parent, false);
                return new ShareViewHolder(emptyType, emptyView);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_share_list_adapter, parent, false);
                return new ShareViewHolder(normalType, view);
            }
        }

        public void removeItem(ShareCodeDetailsEntity bean, int position) {
            // Looks the row up by equality and ignores the position argument. A bean no longer in
            // the list, for example after a refresh, is skipped.
            int index = shareList.indexOf(bean);
            if (index < 0) {
                return;
            }
            shareList.remove(index);
            notifyItemRemoved(index);
        }

        @SuppressLint("CheckResult")
        public void setData(List<ShareCodeDetailsEntity> data) {
            // The change is always deferred to the main thread, even when called there. So setData
            // returns before the list changes, while setEmptyRes and setEmptyText called on the
            // main thread apply at once.
            Observable.just(1)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(integer -> applyData(data, integer));
        }

        private void applyData(final List data, Integer integer) throws Exception {
            // Signals removal of every current row, including a placeholder, before clearing, then
            // refreshes everything after the new items are added.
            notifyItemRangeRemoved(0, getItemCount());

            shareList.clear();
            // Copies the items into the adapter's own list. Later changes to the caller's list do
            // not reach the rows until setData runs again.
            shareList.addAll(data);
            notifyDataSetChanged();
        }

        @SuppressLint("CheckResult")
        public void setEmptyRes(int res) {
            if (emptyView == null) {
                return;
            }
            // Applies the text immediately on the main thread. Otherwise it posts the change there
            // because it touches a view.
            if (MyApplication.getInstance().isMainThread()) {
                TextView textView = emptyView.findViewById(R.id.text);
                textView.setText(res);
            } else {
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(integer -> applyEmptyRes(res, integer));
            }
        }

        private void applyEmptyRes(final int res, Integer integer) throws Exception {
            TextView textView = emptyView.findViewById(R.id.text);
            textView.setText(res);
        }

        @SuppressLint("CheckResult")
        public void setEmptyText(String res) {
            if (emptyView == null) {
                return;
            }
            // Same thread handling as setEmptyRes, but for a ready-made message such as a load
            // error.
            if (MyApplication.getInstance().isMainThread()) {
                TextView textView = emptyView.findViewById(R.id.text);
                textView.setText(res);
            } else {
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(integer -> applyEmptyText(res, integer));
            }
        }

        private void applyEmptyText(final String res, Integer integer) throws Exception {
            TextView textView = emptyView.findViewById(R.id.text);
            textView.setText(res);
        }

        public class ShareViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView statusText;
            AppCompatTextView descText, timeText, titleText, totalText;
            AppCompatImageView iconView;

            /**
             * Only normal rows look up their child views. A placeholder holder keeps all these
             * fields null.
             */
            ShareViewHolder(int type, @NonNull View itemView) {
                super(itemView);

                if (normalType == type) {
                    statusText = itemView.findViewById(R.id.atv_status);
                    descText = itemView.findViewById(R.id.atv_desc);
                    timeText = itemView.findViewById(R.id.atv_time);
                    titleText = itemView.findViewById(R.id.atv_title);
                    totalText = itemView.findViewById(R.id.atv_total);
                    iconView = itemView.findViewById(R.id.aiv_type);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(final ShareCodeDetailsEntity bean, final int position) {
                // Status 0 shows the invalid label; every other status leaves the label blank.
                String strStatus = bean.getStatus() == 0 ? statusText.getResources().getString(R.string.share_list_state_invalid) : "";
                statusText.setText(strStatus);
                descText.setText(bean.getDesc());

                // Glide is given the activity, so the image load follows that activity's
                // lifecycle.
                Glide.with(activity).load(bean.getImg()).into(iconView);

                String strDate = "";
                // Example: an expireAt of 0 gives the fixed permanent-validity text, two spaces,
                // then the formatted total size. A non-zero value gives the formatted date instead
                // of that text.
                if (bean.getExpireAt() != 0) {
                    strDate += TimeFormatter.formatDate(bean.getExpireAt()) + "  ";
                } else {
                    strDate += "永久有效" + "  ";
                }
                strDate += DisplayUtils.formatSize(bean.getTotal());

                String strTitle = bean.getShareCode();
                // Plain share code for the user's own shares or when the creator name is empty.
                // Otherwise the title template combines the share code, creator name and box
                // serial.
                if (activity.isCreatedByMe(bean) || TextUtils.isEmpty(bean.getCreatorName())) {
                    // creatorName 可能为空
                } else {
                    final String itemTxt = titleText.getResources().getString(R.string.collect_list_item_title);
                    strTitle = String.format(itemTxt, strTitle, bean.getCreatorName(), bean.getBoxSn());
                }

                // Item count filled into the count template.
                totalText.setText(
                        String.format(totalText.getResources().getString(R.string.collect_list_item_total_count),
                                bean.getCount())
                );
                titleText.setText(strTitle);

                timeText.setText(strDate);

                // A tap opens the details page for this row's bean.
                RxView.clicks(itemView).subscribe(
                        (unit) -> onDetailsClicked(bean, unit)
                );

                // Set again on every bind, so the listener holds the row's current bean and
                // position.
                itemView.setOnLongClickListener((View v) -> onItemLongClick(bean, position, v));
            }

            /**
             * Returns true so the long press counts as handled and no tap fires after it. The
             * dialog text depends on whether the share counts as the user's own.
             */
            private boolean onItemLongClick(final ShareCodeDetailsEntity bean, final int position, View v) {
                final ConfirmDialog deleteDialog = new ConfirmDialog(activity);
                deleteDialog.setMessage(activity.isCreatedByMe(bean) ?
                        activity.getResources().getString(R.string.share_delete_hint_creator) :
                        activity.getResources().getString(R.string.share_delete_hint_visitor));
                deleteDialog.setOnCancelClick((View v1) -> deleteDialog.close());
                deleteDialog.setOnConfirmClick((View v1) -> onDeleteConfirmed(deleteDialog, bean, position, v1));
                deleteDialog.showDialog();
                return true;
            }

            private void onDeleteConfirmed(final ConfirmDialog deleteDialog,
                                           final ShareCodeDetailsEntity bean,
                                           final int position,
                                           View v1) {

                // Each delete request keeps the entity selected when it was confirmed, so a second
                // confirm before the first succeeds does not change which item the first success
                // removes. The adapter looks up the row's current slot from the bean on removal.
                deleteDialog.close();
                bean.setPosition(position);
                activity.selectedEntity = bean;
                activity.deleteShare(bean);
            }

            /**
             * Passes the bound bean itself to the details page.
             */
            private void onDetailsClicked(final ShareCodeDetailsEntity bean, Unit unit) throws Exception {
                PageNavigator.openShareDetails(activity, bean);
            }
        }
    }
}
