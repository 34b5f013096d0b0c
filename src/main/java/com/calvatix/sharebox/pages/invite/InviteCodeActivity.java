/*
 * Shows the current box's invite codes in a pull-to-refresh list and lets the user create a new
 * one. getData wraps the callback-based request in requestInviteList in an Observable on the io
 * scheduler. The sorted list then reaches showInviteList on the main thread, which hands it to
 * InviteCodeAdapter. The list reloads on every onResume, on pull-to-refresh and after a create
 * succeeds, and loadDisposable holds only the latest load so the next load and onDestroy can
 * dispose it. A newly created code is shared at once, and tapping a row opens the details page for
 * that code.
 */
package com.calvatix.sharebox.pages.invite;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.converters.BoxInviteCodeCreateConverter;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserInviteListRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class InviteCodeActivity extends BaseActivity {

    private static final String TAG = "InviteCodeActivity";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private InviteCodeAdapter adapter;
    private ConstraintLayout emptyLayout;
    private TextView button;

    /**
     * Self reference so the anonymous callbacks and the inner adapter can pass this activity as a
     * Context without writing InviteCodeActivity.this.
     */
    private BaseActivity activity = this;

    /**
     * Passed to BoxInviteCodeCreateConverter to turn the create response into an InviteCodeEntity.
     */
    private Gson gson = new Gson();

    /**
     * Handle of the latest list load, null until the first getData call; getData and onDestroy
     * dispose it so that a stale result never reaches the adapter.
     */
    private Disposable loadDisposable;

    /**
     * Runs the request on the io scheduler and delivers the list on the main thread. It is called
     * from onResume, pull-to-refresh and after a successful create. Every call starts a new
     * request and disposes the previous one, so an earlier load cannot overwrite a newer one.
     */
    @SuppressLint("CheckResult")
    private void getData() {
        JCLog.i(TAG, "getData()");
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // 子线程工作，耗时任务
        loadDisposable = Observable.<List<InviteCodeEntity>>create(emitter -> requestInviteList(emitter))
                .subscribeOn(Schedulers.io())

                // 主线程中，显示数据。
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(list -> showInviteList(list), e -> onLoadError(e));
    }

    /**
     * Maps the entity's title, desc, url and img fields onto the share call, the same mapping the
     * details page uses.
     */
    private void shareInviteCode(InviteCodeEntity inviteCodeEntity) {
        String title = inviteCodeEntity.getTitle();
        String desc = inviteCodeEntity.getDesc();
        String linkUrl = inviteCodeEntity.getUrl();
        String iconUrl = inviteCodeEntity.getImg();
        new ShareManager(activity).shareUrlWithIcon(title, desc, linkUrl, "", iconUrl);
    }

    /**
     * Runs once from setContent. The adapter must be set on the RecyclerView here before any load
     * finishes, because setItems uses the RecyclerView reference that onAttachedToRecyclerView
     * stores.
     */
    @SuppressLint("CheckResult")
    private void init() {
        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        emptyLayout = findViewById(R.id.cl_empty);
        button = findViewById(R.id.tv_button);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(() -> refresh());

        recyclerView = findViewById(R.id.rv_list);
        adapter = new InviteCodeAdapter();
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        closeDefaultAnimator(recyclerView);

        DeviceUtil.setThrottledClickListener(backLayout, o -> onBackClick(o));
        DeviceUtil.setThrottledClickListener(button, o -> onCreateClick(o));
    }

    /**
     * Asks the box to create a code through AliceManager; a failure is logged and shown as an
     * error toast with the returned code and message, while start and finish only log.
     */
    private void createInviteCode() {
        AliceManager.createInviteCode(new AliceManager.SyncRetryObserver(activity, Boolean.TRUE) {
            @Override
            protected void onSyncFailure(int code, String message, JSONObject resp) {
                JCLog.i(TAG, "createInviteCode onSyncFailure():[" + code + "]" + message);
                JCToast.toastError(activity, code, message);
            }

            @Override
            protected void onSyncFinish() {
                JCLog.i(TAG, "createInviteCode onSyncFinish()");
            }

            @Override
            protected void onSyncStart() {
                JCLog.i(TAG, "createInviteCode onSyncStart()");
            }

            @Override
            protected void onSyncSuccess(JSONObject resp) {
                JCLog.i(TAG, "createInviteCode onSyncSuccess():" + resp);
                JCToast.show(getResources().getString(R.string.invite_code_create_success));
                // When the converter yields null the share sheet is skipped, but the list below
                // still reloads.
                InviteCodeEntity entity = new BoxInviteCodeCreateConverter(gson).convert(resp);
                if (entity != null) {
                    shareInviteCode(entity);
                }
                // Reloads whether or not sharing started, so the new code shows up in the list.
                getData();
            }
        });
    }

    /**
     * Runs inside Observable.create on the io scheduler and bridges the callback API into the
     * emitter: success emits one list and completes, and failure ends the stream with an error.
     * The request is scoped to the box code of the current connection.
     */
    private void requestInviteList(ObservableEmitter<List<InviteCodeEntity>> emitter) throws Exception {
        new JCNetManager()
                .requestUserInviteList(JCBoxManager.getInstance().findCurrConnBoxCode(), new RequestCallBack<UserInviteListRsp>() {

                    private void showProgress(Integer it) throws Exception {
                        showProgressDialog(true);
                    }

                    private void hideProgress(Integer it) throws Exception {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "requestUserInviteList onStart() ");

                        // Progress dialog calls are posted to the main thread through a one-item
                        // Observable, so they work whichever thread this callback runs on.
                        Observable.just(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(it -> showProgress(it));
                    }

                    @Override
                    public void onProcess(int process, String msg, Object arg1) {
                        JCLog.i(TAG, "requestUserInviteList onProcess() ");
                    }

                    @Override
                    public void onFinished() {
                        JCLog.i(TAG, "requestUserInviteList onFinished() ");
                        Observable.just(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(it -> hideProgress(it));
                    }

                    @Override
                    public void onFailed(int httpCode, int resultCode, String errorMsg, Object arg1) {
                        JCLog.e(TAG, "requestUserInviteList onFailed(): [" + resultCode + "]" + errorMsg);
                        // tryOnError is used instead of onError: if the load was disposed
                        // meanwhile, the error is dropped rather than passed to RxJava's global
                        // error handler.
                        emitter.tryOnError(new Throwable(errorMsg));
                    }

                    @Override
                    public void onSucceed(JCParams apiParams, BaseRsp<UserInviteListRsp> result, Object arg1) {
                        JCLog.i(TAG, "requestUserInviteList onSucceed() ");
                        // Codes with status 1 go to the used list and every other status counts as
                        // unused, which matches the adapter's switch, whose default falls into
                        // case 0.
                        if (result.getData() != null) {
                            List<InviteCodeEntity> inviteList = result.getData().getInviteList();
                            List<InviteCodeEntity> unUseList = new ArrayList<>();
                            List<InviteCodeEntity> usedList = new ArrayList<>();
                            for (int i = 0; i < inviteList.size(); i++) {
                                if (inviteList.get(i).getStatus() == 1) {
                                    usedList.add(inviteList.get(i));
                                } else {
                                    unUseList.add(inviteList.get(i));
                                }
                            }
                            // Each part is sorted newest first by createdAt. For example, unused
                            // codes created at 300 and 100 plus a used one at 200 come out as 300,
                            // 100, 200.
                            Collections.sort(unUseList, (o1, o2) -> Long.compare(o2.getCreatedAt(), o1.getCreatedAt()));
                            Collections.sort(usedList, (o1, o2) -> Long.compare(o2.getCreatedAt(), o1.getCreatedAt()));
                            // unused codes first, then used ones, each newest first
                            unUseList.addAll(usedList);
                            emitter.onNext(unUseList);
                            emitter.onComplete();
                        } else {
                            // Null data becomes an empty list only when the response code is 2000.
                            // Any other code fails the load, which just stops the spinner.
                            if (result.getCode() == 2000) {
                                emitter.onNext(new ArrayList<>());
                                emitter.onComplete();
                            } else {
                                emitter.tryOnError(new Throwable("success get a null result data!"));
                            }
                        }
                    }
                });
    }

    /**
     * Main-thread consumer of a successful load; refreshLayout is assigned in init, which runs
     * before any load.
     */
    private void showInviteList(List<InviteCodeEntity> list) throws Exception {
        adapter.setItems(list);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Logs the message only; the adapter keeps whatever it showed before.
     */
    private void onLoadError(Throwable e) throws Exception {
        JCLog.e(TAG, e.getMessage());
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void refresh() {
        getData();
    }

    private void onBackClick(Object it) throws Exception {
        finish();
    }

    private void onCreateClick(Object it) throws Exception {
        createInviteCode();
    }

    /**
     * Keeps its own list: setItems copies the given entries into items, so later changes to the
     * caller's list do not reach the adapter.
     */
    class InviteCodeAdapter extends RecyclerView.Adapter<InviteCodeAdapter.InviteCodeViewHolder> {
        private RecyclerView recyclerView;
        List<InviteCodeEntity> items = new ArrayList<>();

        InviteCodeAdapter() {
            // Ids come from getItemId, which returns the position, so an item's id follows its
            // place in the sorted list.
            setHasStableIds(true);
        }


        @NonNull
        @Override
        public InviteCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_invite_code_adapter, parent, false);
            return new InviteCodeAdapter.InviteCodeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull InviteCodeAdapter.InviteCodeViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressLint("CheckResult")
        public synchronized void setItems(List<InviteCodeEntity> inviteCodeList) {
            // An empty result only swaps the list for the empty layout; the stored items stay as
            // they were, hidden behind it.
            if (inviteCodeList.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                // Removal is announced for the old count before clearing, then
                // notifyDataSetChanged rebinds every row from the new contents.
                notifyItemRangeRemoved(0, getItemCount());
                items.clear();
                items.addAll(inviteCodeList);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Stored for setItems, which toggles its visibility, so setItems must not run before
            // the adapter is attached.
            this.recyclerView = recyclerView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class InviteCodeViewHolder extends RecyclerView.ViewHolder {
            private TextView codeView;
            private TextView createdAtView;
            private TextView stateView;

            public InviteCodeViewHolder(@NonNull View layout) {
                super(layout);
                codeView = layout.findViewById(R.id.tv_code);
                createdAtView = layout.findViewById(R.id.tv_created_at);
                stateView = layout.findViewById(R.id.tv_state);
            }

            /**
             * Runs on every rebind, so the click listener is replaced each time and always
             * captures the entity the row now shows.
             */
            public void bind(InviteCodeEntity entity) {
                codeView.setText(entity.getInviteCode());
                createdAtView.setText(String.format(getResources().getString(R.string.invite_code_adapter_item_created_time),
                        DateUtil.formatSecond(entity.getCreatedAt())));
                // Status 1 shows the used label in grey. 0 and any other value fall through
                // default into the red unused label.
                switch (entity.getStatus()) {
                    default:
                    case 0:
                        stateView.setTextColor(getResources().getColor(R.color.colorRed));
                        stateView.setText(getResources().getString(R.string.invite_code_adapter_item_state_unuse));
                        break;
                    case 1:
                        stateView.setTextColor(getResources().getColor(R.color.colorGrey99));
                        stateView.setText(getResources().getString(R.string.invite_code_adapter_item_state_used));
                        break;
                }

                DeviceUtil.setThrottledClickListener(itemView, o -> onShareClick(entity, o));

            }

            /**
             * Passes the tapped entity to PageRouter.openInviteDetails; returning from that page
             * triggers onResume and a reload.
             */
            private void onShareClick(final InviteCodeEntity entity, Object it) throws Exception {
                PageRouter.openInviteDetails(activity, entity);
            }
        }
    }


    /**
     * BaseActivity's content hook: the layout must be set before init looks up its views.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_code);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
        // Reloads on every return to the page, which is how a code deleted on the details page
        // drops out of the list.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
        // Clears a spinner left over from a pull-to-refresh when the page leaves the foreground.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
        // Disposes the pending load so its result is not delivered to the adapter after the
        // activity is gone.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }
}
