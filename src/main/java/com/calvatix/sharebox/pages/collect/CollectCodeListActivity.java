/*
 * Shows the user's collect codes in two tabs, "Created" and "Received", and lets a long press
 * delete one. Each tab has a cached list. A tab switch shows the cache if it has entries, and
 * otherwise calls loadTab. loadTab wraps a JCNetManager callback request in an RxJava Observable,
 * runs it on an io thread and delivers the result on the main thread. loadingTab and currentTab
 * decide whether a late result is shown or only stops the loading indicators. A delete stores the
 * row's entity in pendingEntity, sends a creator or visitor delete request, and on success removes
 * that entity from the caches and the adapter on the main thread.
 */
package com.calvatix.sharebox.pages.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectListRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Collect code list page.
 */
@Route
public class CollectCodeListActivity extends BaseActivity
{
    private static final String TAG_LOG = "CollectCodeListActivity";

    /**
     * Tab labels bound in init; updateTabStyles enlarges and darkens the selected one.
     */
    AppCompatTextView tabCreated;
    AppCompatTextView tabReceived;


    /**
     * Tab keys compared against currentTab and the "collectTab" intent extra; every branch tests
     * only for TABCREATED, so any other value is handled as the received tab.
     */
    public static final String TABCREATED = "Created";
    public static final String TABRECEIVED = "Received";

    /**
     * Self reference used for resources, toasts and the adapter's owner.
     */
    private CollectCodeListActivity context = this;
    RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MaterialProgressBar progressBar;
    private CollectAdapter adapter;

    private Group tipGroup;
    AppCompatTextView tipText;
    /**
     * Set once in init, true only when JCBoxManager reports more than one box; gates the
     * connected-box tip.
     */
    private boolean hasMultipleBoxes;

    /**
     * Set by a row's confirm listener just before deleteCollect, read by removePendingItem after a
     * successful delete, and set to null when the delete fails.
     */
    CollectCodeEntity pendingEntity ; // entity that is being deleted

    /**
     * Tab of the most recently started list load.
     */
    private String loadingTab;

    /**
     * Holds the list-load subscriptions so onDestroy can dispose them and no result reaches views
     * that are gone.
     */
    private final CompositeDisposable loadDisposables = new CompositeDisposable();
    /**
     * Starts on the created tab unless init finds a "collectTab" extra.
     */
    private String currentTab = "Created";

    /**
     * Per-tab caches. A successful request replaces them, an error or loadTabData empties them,
     * and switchTab shows them without a request when they are non-empty.
     */
    ArrayList<CollectCodeEntity> createdList = new ArrayList<>();
    ArrayList<CollectCodeEntity> receivedList = new ArrayList<>();

    /**
     * Reloads the data of the current tab.
     */
    private void reloadCurrentTab() {
        // Pull-to-refresh handler; goes through loadTabData so the cache is dropped and always
        // refetched.
        loadTabData(currentTab);
    }

    /**
     * Switches to the created tab unless it is already shown.
     */
    private void selectCreatedTab(Unit unit) throws Exception {
        // RxView clicks emit Unit; tapping the tab already shown returns early, so it is neither
        // restyled nor reloaded.
        if (TABCREATED.equals(currentTab)) {
            return;
        }
        switchTab(TABCREATED);
    }

    /**
     * Switches to the received tab unless it is already shown.
     */
    private void selectReceivedTab(Unit unit) throws Exception {
        if (TABRECEIVED.equals(currentTab)) {
            return;
        }
        switchTab(TABRECEIVED);
    }

    /**
     * Empties the tab's cache and the shown rows before loading, so switchTab will not offer stale
     * entries while the request runs. The adapter copies entries into its own list, so the fresh
     * cache is not shared with it.
     */
    private void loadTabData(String current_tab) {
        if (current_tab.equals(TABCREATED)) {
            createdList = new ArrayList<>();
            adapter.replaceData(createdList);
        } else {
            receivedList = new ArrayList<>();
            adapter.replaceData(receivedList);
        }

        loadTab(current_tab);
    }

    /**
     * Shows the current box tip only on the created tab when several boxes exist.
     */
    private void updateTipVisibility() {
        // Final rule for the tip: shown only when several boxes exist and the created tab is
        // current. Called after restyling and again in onResume.
        if ( hasMultipleBoxes == true
                && currentTab.equals(TABCREATED)
                ) {
            tipGroup.setVisibility(View.VISIBLE);
        } else {
            tipGroup.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the selected tab.
     *
     * @param current_tab selected tab
     */
    private void updateTabStyles(String current_tab)
    {
        // Selected tab gets 16sp and the dark color, the other 12sp and gray.
        if (current_tab.equals(TABCREATED)) {
            tabCreated.setTextSize(16f);
            tabCreated.setTextColor(context.getResources().getColor(R.color.colorBlack33));
            tabReceived.setTextSize(12f);
            tabReceived.setTextColor(context.getResources().getColor(R.color.colorTextGray));
            if (hasMultipleBoxes) {
                tipGroup.setVisibility(View.VISIBLE);
            }
        } else {

            if (hasMultipleBoxes) {
                tipGroup.setVisibility(View.GONE);
            }
            tabReceived.setTextSize(16f);
            tabReceived.setTextColor(context.getResources().getColor(R.color.colorBlack33));
            tabCreated.setTextSize(12f);
            tabCreated.setTextColor(context.getResources().getColor(R.color.colorTextGray));
        }

        // Applies the tip rule from hasMultipleBoxes and currentTab. switchTab sets currentTab
        // before calling here, so the result matches the branch just taken.
        updateTipVisibility();
    }

    /**
     * Switches the tab, showing cached data or loading it when there is none.
     *
     * @param current_tab selected tab
     */
    private void switchTab(String current_tab) {
        // Must be set before updateTabStyles, because updateTipVisibility reads currentTab.
        currentTab = current_tab;
        if (current_tab.equals(TABCREATED)) {
            updateTabStyles(current_tab);
            // Example: the first switch to Received finds receivedList empty, clears the rows and
            // starts a request. A later switch back with entries cached shows them at once with no
            // request.
            if (createdList != null && createdList.size() > 0) {
                adapter.replaceData(createdList);
            } else {
                adapter.replaceData(new ArrayList<>());
                loadTab(current_tab);
            }
        } else {
            updateTabStyles(current_tab);
            if (receivedList != null && receivedList.size() > 0) {
                adapter.replaceData(receivedList);
            } else {
                adapter.replaceData(new ArrayList<>());
                loadTab(current_tab);
            }

        }
    }

    /**
     * Creator delete, which sends the current box code and the collect code. On failure it shows a
     * toast and drops pendingEntity, so the row stays.
     */
    @SuppressLint("CheckResult")
    private void deleteCreatorCollect(String boxCode, String collectCode) {

        JCNetManager dm = new JCNetManager();
        dm.requestCollectCreatorDelete(boxCode, collectCode, new RequestCallBack<BaseRsp>() {
            @Override
            public void onStart() {
                JCLog.i(TAG_LOG, "deleteCreatorCollect onStart()");
            }

            @Override
            public void onProcess(int progress, String url, Object tag) {
                JCLog.i(TAG_LOG, "deleteCreatorCollect onProcess()");
            }


            @Override
            public void onFinished() {
                JCLog.i(TAG_LOG, "deleteCreatorCollect onFinished()");
            }

            @Override
            public void onFailed(int httpCode, int errCode, String errMsg, Object tag) {
                JCLog.i(TAG_LOG, "deleteCreatorCollect onFailed()");
                JCToast.toastError(context, errCode, errMsg);
                pendingEntity = null;
            }

            @Override
            public void onSucceed(JCParams jcParams, BaseRsp<BaseRsp> baseRsp, Object tag) {
                JCLog.i(TAG_LOG, "deleteCreatorCollect onSucceed()");
                // removePendingItem changes adapter rows, so it is run through the Android
                // main-thread scheduler.
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Integer i) -> {
                            removePendingItem();
                        });
            }

        });

    }

    private void removePendingItem() {
        if (pendingEntity != null) {
            // The row index is looked up in the entries shown now, as rows may have moved or the
            // tab may have changed since the delete was confirmed.
            int pos = adapter.items.indexOf(pendingEntity);

            // The entity is removed from the created cache first, and from the received cache only
            // if it was not found there. The adapter keeps its own copy, so both must be changed.
            if (!createdList.remove(pendingEntity)) {
                receivedList.remove(pendingEntity);
            }

            // A negative index means the entity is no longer on screen, for example after a tab
            // switch; then only the cache changes.
            if (pos >= 0) {
                adapter.removeItem(pendingEntity, pos);
            }
        }
    }

    /**
     * init view
     */
    @SuppressLint("CheckResult")
    private void init() {
        // Any non-null extra replaces the default tab.
        String tab = getIntent().getStringExtra("collectTab");
        if(tab != null){
            currentTab = tab;
        }
        progressBar = findViewById(R.id.mpb_loading);
        RelativeLayout rlCreate = findViewById(R.id.rl_create);
        RelativeLayout button_back = findViewById(R.id.button_back);

        ViewUtils.onClick(rlCreate, this::onCreateClick);
        ViewUtils.onClick(button_back, this::onBackClick);
        tipGroup = findViewById(R.id.group_tip);
        tipText = findViewById(R.id.atv_tip);

        // With several boxes, show which box is connected
        CopyOnWriteArrayList<UserBoxEntity> boxes = JCBoxManager.getInstance().findAll();
        if (boxes != null && boxes.size() > 1) {
            // The tip names the currently connected box, using the string resource's format with
            // its display value.
            tipText.setText(context.getResources().getString(R.string.collect_list_using, JCBoxManager.getInstance().findCurrConn().getDisplay()));
            hasMultipleBoxes = true;
        } else {
            hasMultipleBoxes = false;
        }

        progressBar = findViewById(R.id.mpb_loading);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_collect);
        // Swipe gestures reload the tab shown at that moment.
        swipeRefreshLayout.setOnRefreshListener(this::reloadCurrentTab);

        recyclerView = findViewById(R.id.rv_collect);
        tabCreated = findViewById(R.id.atv_created);
        tabReceived = findViewById(R.id.atv_received);

        //--------------------------------------------------------------------------------------
        // List setup
        //--------------------------------------------------------------------------------------
        {
            // Vertical list using the project's wrap-content layout manager.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            adapter = new CollectAdapter(context);
            recyclerView.setAdapter(adapter);
            closeDefaultAnimator(recyclerView);
        }

        //--------------------------------------------------------------------------------------
        // Tab click events
        //--------------------------------------------------------------------------------------

        RxView.clicks(tabCreated).subscribe(this::selectCreatedTab);
        // Tab clicks route to the select methods, which skip the tab already shown.
        RxView.clicks(tabReceived).subscribe(this::selectReceivedTab);

        //--------------------------------------------------------------------------------------
        // Load list
        //--------------------------------------------------------------------------------------

        switchTab(currentTab);
    }

    /**
     * Visitor delete, which sends the collect code only. Failure and success are handled as in
     * deleteCreatorCollect.
     */
    @SuppressLint("CheckResult")
    private void deleteUpdaterCollect(String collectCode) {
        JCNetManager dm = new JCNetManager();
        dm.requestCollectUploaderDelete(collectCode, 0, new RequestCallBack<BaseRsp>() {
            @Override
            public void onStart() {
                JCLog.i(TAG_LOG, "deleteUpdaterCollect onStart()");
            }

            @Override
            public void onProcess(int progress, String url, Object tag) {
                JCLog.i(TAG_LOG, "deleteUpdaterCollect onProcess()");
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG_LOG, "deleteUpdaterCollect onFinished()");
            }

            @Override
            public void onFailed(int httpCode, int errCode, String errMsg, Object tag) {
                JCLog.i(TAG_LOG, "deleteUpdaterCollect onFailed()");
                JCToast.toastError(context, errCode, errMsg);
                pendingEntity = null;
            }

            @Override
            public void onSucceed(JCParams jcParams, BaseRsp<BaseRsp> baseRsp, Object tag) {
                JCLog.i(TAG_LOG, "deleteUpdaterCollect onSucceed()");

                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Integer i) -> {
                            removePendingItem();
                        });
            }
        });
    }

    private void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void deleteCollect(CollectCodeEntity entity) {
        // The box code is read from the connection at delete time, not from the entity.
        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        // Uses the same creator test as the row's title and dialog hint, so the request matches
        // the hint the user confirmed.
        if (isCreator(entity)) {
            deleteCreatorCollect(boxCode, entity.getCollectCode());
        } else {
            deleteUpdaterCollect(entity.getCollectCode());
        }
    }

    /**
     * Fetches the created list for the connected box and reports through the emitter. An HTTP
     * failure becomes an error whose message is built from the error_for_show_http template with
     * the HTTP code, error code and generic load-fail hint. A response with no data or no list
     * fails with the hint alone.
     */
    private void requestCreatedList(ObservableEmitter<ArrayList<CollectCodeEntity>> emitter) {
        String currentBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        String hintLoadFail = MyApplication.getInstance().getString(R.string.hint_load_fail);
        JCNetManager dm = new JCNetManager();

        dm.requestUserCollectList(currentBoxCode, new RequestCallBack<CollectListRsp>() {
            @Override
            public void onStart() {
                JCLog.i(TAG_LOG, "requestCollectList onStart()");
            }

            @Override
            public void onProcess(int progress, String url, Object tag) {
                JCLog.i(TAG_LOG, "requestCollectList onProcess()");
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG_LOG, "requestCollectList onFinished()");

            }

            @Override
            public void onFailed(int httpCode, int errCode, String errMsg, Object tag) {
                JCLog.e(TAG_LOG, "requestCollectList onFailed(): [" + errCode + "]" + errMsg);

                String errorShowHttp = MyApplication.getInstance().getResources().getString(R.string.error_for_show_http);
                String reason = String.format(errorShowHttp, httpCode, errCode, hintLoadFail);
                emitter.onError(new Throwable(reason));
            }

            @Override
            public void onSucceed(JCParams jcParams, BaseRsp<CollectListRsp> baseRsp, Object tag) {
                JCLog.i(TAG_LOG, "requestCollectList onSucceed()");

                CollectListRsp data = baseRsp.getData();
                if (data == null || data.getCollectList() == null) {
                    emitter.onError(new Throwable(hintLoadFail));
                } else {
                    // The cache is filled before emitting, so it holds the list even when
                    // onTabLoaded ignores the result because the tab changed.
                    createdList = data.getCollectList();
                    emitter.onNext(data.getCollectList());
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Loads the collect code list of the given tab.
     */
    @SuppressLint("CheckResult")
    private void loadTab(String tab)
    {
        // Starts the request for one tab and shows the swipe spinner and the progress bar. The
        // result goes to onTabLoaded and a failure to onTabLoadError, both on the main thread.
        JCLog.i(TAG_LOG, "getCreatedCodes())");
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        showLoading();

        Observable<ArrayList<CollectCodeEntity>> tabLoad = Observable.create((ObservableEmitter<ArrayList<CollectCodeEntity>> emitter) -> {

            // Because of subscribeOn(Schedulers.io()), the network request is started from an io
            // thread.
            fetchTab(tab, emitter);

        });

        // Only has an effect once the placeholder row has been inflated.
        adapter.setEmptyResId(R.string.hint_loading);
        // Each started load overwrites this, so it always names the latest request, whichever tab
        // it was for.
        loadingTab = tab;
        loadDisposables.add(tabLoad.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ArrayList<CollectCodeEntity> shareList) -> {
                    onTabLoaded(tab, shareList);
                }, (Throwable throwable) -> {
                    onTabLoadError(tab, throwable);
                }));
    }

    /**
     * Hides the loading indicators unless the last load started was for the shown tab.
     */
    private void stopLoadingIfIdle() {
        // Hides the indicators unless the latest load is for the shown tab. Example: a Created
        // load finishes after the user moved to Received and a Received load was started, so
        // loadingTab is Received and the spinner stays. If Received was shown from cache with no
        // new load, loadingTab is still Created and the spinner is hidden.
        if (!currentTab.equals(loadingTab)) {
            hideLoading();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Requests the data source of the given tab.
     *
     * @param tab     created or received tab
     * @param emitter receives the loaded list
     */
    private void fetchTab(final String tab, ObservableEmitter emitter) throws Exception {
        // Any tab other than the created key uses the received request.
        if (tab.equals(TABCREATED)) {
            requestCreatedList(emitter);
        } else {
            requestReceivedList(emitter);
        }
    }

    /**
     * Shows the loaded data.
     *
     * @param tab       tab the data was loaded for
     * @param shareList loaded data
     * @throws Exception
     */
    private void onTabLoaded(final String tab, ArrayList shareList) throws Exception
    {
        // If request tab is switched, then ignore result
        if (!tab.equals(currentTab)) {
            // A stale result is not shown; the indicators are turned off only if no load for the
            // shown tab is pending.
            stopLoadingIfIdle();
            return;
        }

        hideLoading();

        // Switches the placeholder from the loading text to the empty hint, so a zero-length
        // result reads as empty.
        adapter.setEmptyResId(R.string.hint_load_empty);
        adapter.replaceData(shareList);
        // New data always starts at the top.
        recyclerView.scrollToPosition(0);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    private void onTabLoadError(final String tab, Throwable throwable) throws Exception {

        // The progress bar is hidden even for a stale tab; the swipe spinner follows the
        // stale-result rule below.
        hideLoading();

        if (tab.equals(TABCREATED)) {
            // Emptying the failed tab's cache makes the next switchTab to it request again instead
            // of showing old entries.
            createdList = new ArrayList<>();
        } else {
            receivedList = new ArrayList<>();
        }

        if (!tab.equals(currentTab)) {
            stopLoadingIfIdle();
            return;
        }

        adapter.replaceData(new ArrayList<>());

        // The message is the reason text built by the request method, or the generic load-fail
        // hint when there is no throwable.
        String errorTxt = (throwable == null ? MyApplication.getInstance().getString(R.string.hint_load_fail) : throwable.getMessage());
        adapter.setEmptyText(errorTxt);


        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens the page for creating a collect code.
     *
     * @param view
     * @throws Exception
     */
    private void onCreateClick(Object view) throws Exception {
        // Request code 1 is the one onActivityResult checks for a returned entity.
        PageNavigator.openCollectCreate(context, null, 1);
    }

    private void onBackClick(Object view) throws Exception {
        finish();
    }

    /**
     * Same flow as requestCreatedList, but the request takes no box code and the success result
     * fills receivedList.
     */
    private void requestReceivedList(ObservableEmitter<ArrayList<CollectCodeEntity>> emitter) {
        String hintLoadFail = MyApplication.getInstance().getString(R.string.hint_load_fail);
        JCNetManager dm = new JCNetManager();
        dm.requestUserVisitCollectList(new RequestCallBack<CollectListRsp>() {
            @Override
            public void onStart() {
                JCLog.i(TAG_LOG, "requestCollectList onStart()");
            }

            @Override
            public void onProcess(int progress, String url, Object tag) {
                JCLog.i(TAG_LOG, "requestCollectList onProcess()");
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG_LOG, "requestCollectList onFinished()");

            }

            @Override
            public void onFailed(int httpCode, int errCode, String errMsg, Object tag) {
                JCLog.e(TAG_LOG, "requestCollectList onFailed(): [" + errCode + "]" + errMsg);
                String errorShowHttp = MyApplication.getInstance().getResources().getString(R.string.error_for_show_http);
                String reason = String.format(errorShowHttp, httpCode, errCode, hintLoadFail);
                emitter.onError(new Throwable(reason));
            }

            @Override
            public void onSucceed(JCParams jcParams, BaseRsp<CollectListRsp> baseRsp, Object tag) {
                JCLog.i(TAG_LOG, "requestCollectList onSucceed()");

                CollectListRsp data = baseRsp.getData();
                if (data == null || data.getCollectList() == null) {
                    emitter.onError(new Throwable(hintLoadFail));
                } else {
                    receivedList = data.getCollectList();

                    emitter.onNext(data.getCollectList());
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Example: creator id 7, logged-in user 7, connected box "B1" and entity box "B1" gives true.
     * With entity box "B2", or no connected box code, it gives false and the visitor path is used.
     */
    private boolean isCreator(CollectCodeEntity entity) {

        String currentBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        // A creator id of 0 marks an own collect; otherwise the logged-in user must be
        // the creator on the currently connected box, else it is handled as a visitor
        return entity.getCreatorId() == 0 || ((JCDbManager.getInstance().getLoginUserId() == entity.getCreatorId()) && !TextUtils.isEmpty(currentBoxCode) && (currentBoxCode.equals(entity.getBoxCode())));
    }

    //======================================================================================
    // Override Method
    //======================================================================================

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The layout must be set before init looks up its views.
        setContentView(R.layout.activity_user_collect_list);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the create page (request 1) that carries data is handled.
        if (data != null && requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // When the created tab is shown, nothing is done here, because onResume, which
            // follows, reloads it.
            if (!TABCREATED.equals(currentTab)) {
                CollectCodeEntity entity = (CollectCodeEntity) data.getSerializableExtra("CollectCodeEntity");
                // A nonzero status makes bind show the collecting text.
                entity.setStatus(1);
                // The new entry goes to the head of the hidden created cache. The load started
                // next replaces the cache with the server list if it succeeds.
                createdList.add(0, entity);
                loadTab(TABCREATED);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the page directly.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops pending list loads so their callbacks do not update this page.
        loadDisposables.dispose();
        JCLog.i(TAG_LOG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG_LOG, "onPause()");
        // The spinner is stopped when the page leaves the foreground; onResume starts a new load.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG_LOG, "onResume()");
        // The shown tab is refetched each time the page resumes, including right after the first
        // start.
        loadTab(currentTab);
        updateTipVisibility();
    }
    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG_LOG, "onStart()");
    }
    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG_LOG, "onStop()");
    }



    //======================================================================================
    // Adapter
    //======================================================================================
    static class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.CollectViewHolder> {
        /**
         * View types: 0 is a collect row, 1 is the single placeholder shown for an empty list.
         */
        private int itemType = 0;
        private int emptyType = 1;
        /**
         * The most recently inflated placeholder; null until the first empty list is displayed, so
         * the placeholder setters do nothing before that.
         */
        private View emptyView = null;
        /**
         * Activity used for the creator test, navigation, dialogs and deletion.
         */
        private CollectCodeListActivity owner;
        /**
         * The adapter's own copy of the shown entries, filled by applyData.
         */
        private List<CollectCodeEntity> items = new ArrayList<>();

        CollectAdapter(CollectCodeListActivity context) {
            this.owner = context;
            // Stable ids come from getItemId, which returns the position, so an id belongs to a
            // row slot and not to an entry.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // Example: 0 entries give 1 row (the placeholder), and 3 entries give 3 rows.
            int size = items.size();
            // An empty list still shows one placeholder row
            if (size == 0) {
                return size + 1;
            } else {
                return size;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && items.isEmpty()) {
                return emptyType;
            }
            return itemType;
        }

        @Override
        public void onBindViewHolder(@NonNull CollectViewHolder holder, int position) {
            // The placeholder has no data; its text is set through setEmptyResId or setEmptyText.
            if (getItemViewType(position) == this.emptyType) {
                return;
            }
            holder.bind(items.get(position), position);
        }

        @Override
        @NonNull
        public CollectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == emptyType) {
                // The reference is kept so later placeholder text changes reach this view.
                emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_my_box_folder_empty, parent, false);
                return new CollectViewHolder(emptyType, emptyView);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_collect_list_adapter, parent, false);
            return new CollectViewHolder(itemType, view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Removes by equality, then notifies the index the caller found with indexOf before the
         * removal.
         */
        public void removeItem(CollectCodeEntity entity, int pos) {
            this.items.remove(entity);
            notifyItemRemoved(pos);
        }

        /**
         * Replaces the shown data on the main thread.
         */
        @SuppressLint("CheckResult")
        public void replaceData(List<CollectCodeEntity> data) {
            // Queued for the main thread even when called there, so the rows change on a later
            // main-loop pass and not before this returns.
            Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Integer integer) -> {
                    applyData(data, integer);
                });
        }

        /**
         * The integer argument is the unused Observable value. The entries are copied, so later
         * changes to a cache list do not change the rows until data is replaced again.
         */
        private void applyData(final List data, Integer integer) throws Exception {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        //======================================================================================
        // The placeholder text is only changed on the main thread
        //======================================================================================
        @SuppressLint("CheckResult")
        public void setEmptyResId(int resId) {
            if (this.emptyView == null) return;
            // Set directly when isMainThread() reports true; otherwise queued for the main thread.
            if (MyApplication.getInstance().isMainThread()) {
                TextView textView = this.emptyView.findViewById(R.id.text);
                textView.setText(resId);
            } else {
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Integer integer) -> {
                            applyEmptyResId(resId, integer);
                        });
            }
        }

        /**
         * Reads emptyView when it runs, so a placeholder inflated in between gets the text.
         */
        private void applyEmptyResId(final int resId, Integer integer) throws Exception {
            TextView textView = this.emptyView.findViewById(R.id.text);
            textView.setText(resId);
        }

        @SuppressLint("CheckResult")
        public void setEmptyText(String txt) {
            // Same rule as setEmptyResId, but for literal text such as a load error.
            if (this.emptyView == null) return;
            if (MyApplication.getInstance().isMainThread()) {
                TextView textView = this.emptyView.findViewById(R.id.text);
                textView.setText(txt);
            } else {
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Integer integer) -> {
                            applyEmptyText(txt, integer);
                        });
            }
        }

        private void applyEmptyText(final String txt, Integer integer) throws Exception {
            TextView textView = this.emptyView.findViewById(R.id.text);
            textView.setText(txt);
        }

        //=============================================================================
        // ViewHolder
        //=============================================================================
        class CollectViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView tvStatus;
            AppCompatTextView tvDesc;
            AppCompatTextView tvTime;


            AppCompatTextView tvTitle;
            ImageView ivPassword;

            /**
             * Only collect rows look up child views; the placeholder holder leaves them null and
             * bind is never called for it.
             */
            CollectViewHolder(int viewType, @NonNull View itemView) {

                super(itemView);
                if (itemType != viewType) return;
                tvStatus = itemView.findViewById(R.id.atv_status);
                tvDesc = itemView.findViewById(R.id.atv_desc);
                tvTime = itemView.findViewById(R.id.atv_time);
                tvTitle = itemView.findViewById(R.id.atv_title);
                ivPassword = itemView.findViewById(R.id.aiv_pwd);
            }

            @SuppressLint("CheckResult")
            public void bind(CollectCodeEntity collect, int pos) {
                String status;

                // Status 0 shows the ended text, and any other value shows the collecting text.
                if (collect.getStatus() == 0) {
                    status = tvStatus.getResources().getString(R.string.collect_list_status_end);
                } else {
                    status = tvStatus.getResources().getString(R.string.collect_list_status_collecting);
                }
                tvStatus.setText(status);

                String desc = ViewUtils.toDisplayText(collect.getComment());
                if (!TextUtils.isEmpty(desc)) {
                    tvDesc.setText(String.valueOf(desc));
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous entry's
                    // description.
                    tvDesc.setText("");
                }

                // Example: createdAt 0 and expireAt 0 give " ~ " followed by the fixed no-expiry
                // text. Nonzero values are formatted with TimeFormatter on each side.
                String time = "";
                if (collect.getCreatedAt() != 0) {
                    time = TimeFormatter.format(collect.getCreatedAt());
                }
                if (collect.getExpireAt() != 0) {
                    time = time + " ~ " + TimeFormatter.format(collect.getExpireAt());
                } else {
                    time = time + " ~ \u6c38\u4e45\u6709\u6548";
                }

                // The lock icon is shown for any nonzero auth flag.
                if (collect.getHasAuth() == 0) {
                    ivPassword.setVisibility(View.GONE);
                } else {
                    ivPassword.setVisibility(View.VISIBLE);
                }

                String title = collect.getCollectCode();

                // Visitors see the code, the creator's name and the box serial through the title
                // template, but only when a creator name exists; otherwise just the code.
                if (!owner.isCreator(collect)) {
                    if (!TextUtils.isEmpty(collect.getCreatorName())) {
                        String titleMask = tvTitle.getResources().getString(R.string.collect_list_item_title);
                        title = String.format(titleMask, title, collect.getCreatorName(), collect.getBoxSn());
                    }
                }

                tvTitle.setText(title);
                tvTime.setText(time);


                // Click opens the details page
                itemView.setOnClickListener(view -> {
                    PageNavigator.openCollectDetails(owner, collect);
                });

                // Long click asks for deletion
                itemView.setOnLongClickListener(view -> {
                    // A long press is consumed without a dialog when the adapter holds no entries.
                    if (items.size() == 0) {
                        return true;
                    }
                    ConfirmDialog deleteDialog = new ConfirmDialog(owner);

                    String hint;

                    // The hint uses the same creator test as deleteCollect.
                    if (owner.isCreator(collect)) {
                        hint = owner.getResources().getString(R.string.collect_code_details_delete_hint_creator);
                    } else {
                        hint = owner.getResources().getString(R.string.collect_code_details_delete_hint_visitor);
                    }

                    deleteDialog.setHint(hint);

                    deleteDialog.setOnCancelClickListener(view12 -> {
                        deleteDialog.dismissDialog();
                    });
                    deleteDialog.setOnConfirmClickListener(view1 -> {
                        deleteDialog.dismissDialog();
                        // Stores this bind's row index on the entity.
                        collect.setPosition(pos);
                        // Stored on the activity before the request so its success callback knows
                        // which entry to remove.
                        owner.pendingEntity = collect;
                        owner.deleteCollect(collect);
                    });
                    deleteDialog.showDialog();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                });


            }

        }
    }
}
