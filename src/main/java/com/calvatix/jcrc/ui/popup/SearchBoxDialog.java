/*
 * Shows a full-screen, bottom-anchored dialog that lists discovered services (ServiceInfo) and
 * lets the user pick one. On show it sets JcrcManager's box-dialog flag and registers a
 * BoxSearchListener. A search start shows a spinning icon and the searching title. A search finish
 * reloads the adapter from the manager and switches between the list and an empty view, which is
 * inflated lazily from a ViewStub. Picking an item dismisses the dialog and then calls the
 * BoxChooseCallback. Dismissal unregisters the listener and clears the flag, and cancellation is
 * forwarded to an optional OnCancelListener.
 */
package com.calvatix.jcrc.ui.popup;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.box.JcrcManager;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.jcrc.ui.JcrcActivity;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class SearchBoxDialog {
    private static final String LOG_TAG = "JcrcSearchBoxDialog";

    private BaseActivity activity;
    private Resources resources;
    private Dialog dialog;
    private View rootView;
    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    private ImageView loadingIcon;
    private TextView tvTitle;
    private BoxChooseCallback chooseCallback;
    private DialogInterface.OnCancelListener cancelListener = null;
    /**
     * Created on the first show and kept afterwards, so the same instance is both added in show
     * and removed in onDismiss.
     */
    private JcrcManager.BoxSearchListener findBoxListener = null;
    /**
     * Null until showEmpty first inflates emptyViewStub; a ViewStub can be inflated only once, so
     * later calls reuse this view.
     */
    private View emptyView;
    private ViewStub emptyViewStub;
    /**
     * True while the loading animation runs. hideEmpty uses it to choose the title.
     */
    private boolean searching = false;

    @SuppressLint("CheckResult")
    public SearchBoxDialog(BaseActivity activity) {
        this.resources = MyApplication.getInstance().getResources();

        this.activity = activity;
        dialog = new Dialog(activity, R.style.Theme_DialogError);
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_jcrc_search_box, null);
        initView(rootView);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.setOnDismissListener(di -> onDismiss(di));
        // Dialog.cancel also leads to a dismiss, so a cancel runs onCancel and then onDismiss,
        // while a plain dismiss runs onDismiss only.
        dialog.setOnCancelListener(di -> onCancel(di));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Same colouring as hint 1: the span starts at the prefix length, so with a 12-character
     * prefix and the name "Office", characters 12 to 18 turn red. The "<unknown ssid>" literal is
     * replaced by a localized label.
     */
    private void setEmptyHintText(TextView tvEmptyHint2, String netName, ForegroundColorSpan foregroundColorSpan) {
        String text = resources.getString(R.string.jcrc_searching_box_empty_hint2);
        int start = text.length();
        if ("<unknown ssid>".equals(netName)) {
            netName = resources.getString(R.string.jcrc_unknown_net);
        }
        text += netName;
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(foregroundColorSpan, start, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvEmptyHint2.setText(spannableString);
    }

    @SuppressLint("CheckResult")
    private void showEmpty() {
        JCLog.d(LOG_TAG, "showEmpty()");

        // 红色部分
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(resources.getColor(R.color.jcrcColorRed));

        // Inflating on first need leaves the stub untouched while results exist; the null check
        // keeps the stub from being inflated a second time.
        if (emptyView == null) {
            emptyView = emptyViewStub.inflate();
        }

        View emptyView = this.emptyView;
        TextView tvEmptyHint1 = emptyView.findViewById(R.id.tv_empty_hint1);
        final TextView tvEmptyHint2 = emptyView.findViewById(R.id.tv_empty_hint2);
        TextView tvEmptyBack = emptyView.findViewById(R.id.tv_empty_back);

        // The back text cancels the dialog through onEmptyBackClick, which reaches the cancel
        // listener as well.
        RxView.clicks(tvEmptyBack)
                .subscribe(this::onEmptyBackClick);

        // 页面文字背景提示1
        {
            String text = resources.getString(R.string.jcrc_searching_box_empty_hint1);
            int start = text.length();
            String redText = resources.getString(R.string.jcrc_need_same_net_hint);
            text += redText;
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(foregroundColorSpan, start, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvEmptyHint1.setText(spannableString);
        }

        // Callers hide the RecyclerView before this runs, so only the empty view is visible.
        emptyView.setVisibility(View.VISIBLE);
        // The title is cleared while the empty view is visible; hideEmpty restores it.
        tvTitle.setText("");

        // 页面文字背景提示2
        activity.registerNetworkStringCallback(p -> {
            onNetworkName(tvEmptyHint2, foregroundColorSpan, p);
        });
        activity.getNetworkInfo();
    }

    /**
     * Setting searching here makes the hideEmpty call that follows in onFindBoxStart pick the
     * searching title.
     */
    private void showSearching() {
        JCLog.d(LOG_TAG, "showSearching()");
        loadingIcon.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.jcrc_searching_rotation);
        loadingIcon.setAnimation(animation);
        animation.start();
        searching = true;
    }

    private void closeSearching() {
        JCLog.d(LOG_TAG, "closeSearching()");
        loadingIcon.clearAnimation();
        // INVISIBLE keeps the icon's layout space, so the title row does not shift when the search
        // ends.
        loadingIcon.setVisibility(View.INVISIBLE);
        // Cleared before onFindBoxFinish calls hideEmpty, so the title switches to the selection
        // wording.
        searching = false;
    }

    private void hideEmpty() {
        JCLog.d(LOG_TAG, "hideEmpty()");
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // While searching, the title reads as searching. Afterwards, JcrcActivity gets the
        // controller-specific selection title and any other activity gets the generic one.
        if (searching) {
            tvTitle.setText(resources.getString(R.string.jcrc_searching_box_title));
        } else {
            if (activity instanceof JcrcActivity) {
                tvTitle.setText(resources.getString(R.string.jcrc_searching_box_title_select_for_controller));
            } else {
                tvTitle.setText(resources.getString(R.string.jcrc_searching_box_title_select));
            }
        }
    }

    /**
     * 弹框初始化
     *
     * @param view 整个根视图
     */
    private void initView(View view) {
        JCLog.d(LOG_TAG, "initView()");
        tvTitle = view.findViewById(R.id.tv_jcrc_search_box_title);
        emptyViewStub = view.findViewById(R.id.view_empty);
        ImageView ivJcrcSearchBoxClose = view.findViewById(R.id.iv_jcrc_search_box_close);
        loadingIcon = view.findViewById(R.id.iv_jcrc_search_box_loading);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Item animations are turned off right after the adapter is attached, so list replacements
        // appear without animation.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        adapter = new ServiceAdapter();
        recyclerView.setAdapter(adapter);
        disableItemAnimations(recyclerView);

        DeviceUtil.setThrottledClickListener(ivJcrcSearchBoxClose, o -> {
            onCloseClick(o);
        });

        // Called at start-up to set the first title; searching is still false, so a selection
        // title is shown.
        hideEmpty();
    }

    private void onCloseClick(Object o) throws Exception {
        cancel();
    }

    /**
     * Removing the listener and clearing the manager's flag here covers every way the dialog
     * closes, including an item pick, which uses dismiss.
     */
    private void onDismiss(DialogInterface dialog) {
        JCLog.d(LOG_TAG, "OnDismissListener");
        if (findBoxListener != null) {
            // The same listener instance was added in show, so this removal matches it. After
            // dismiss the manager no longer calls into this dialog.
            JcrcManager.getInstance().removeOnScreenCallback(findBoxListener);
        }
        JcrcManager.getInstance().setBoxDialogShowing(false);
    }

    private void onCancel(DialogInterface dialog) {
        JCLog.d(LOG_TAG, "OnCancelListener");
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setBoxChooseCallback(BoxChooseCallback boxChooseCallback) {
        this.chooseCallback = boxChooseCallback;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * A null list is ignored; an empty list hides the RecyclerView and shows the empty view, while
     * a non-empty one does the reverse. The adapter always exists after construction, so the
     * adapter check matters only for a null list.
     */
    public void setServiceList(List<ServiceInfo> data) {
        ServiceAdapter lAdapter = this.adapter;
        if (lAdapter != null && data != null) {
            lAdapter.updateData(data);
            List<ServiceInfo> items = data;
            if (items.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                showEmpty();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                hideEmpty();
            }
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.cancelListener = onCancelListener;
    }

    /**
     * Uses cancel rather than dismiss so the registered cancel listener also runs.
     */
    private void onEmptyBackClick(Unit u) throws Exception {
        // 关闭弹框
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.cancel();
        }

    }

    private void onNetworkName(final TextView tvEmptyHint2, final ForegroundColorSpan foregroundColorSpan, String networkString) {
        setEmptyHintText(tvEmptyHint2, networkString, foregroundColorSpan);
    }

    /**
     * The early return keeps a dialog that is already showing from adding its listener to the
     * manager a second time.
     */
    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        try {
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
            window.setGravity(Gravity.BOTTOM);

            window.setLayout(MATCH_PARENT, MATCH_PARENT);
            dialog.show();
            JCLog.d(LOG_TAG, "show() after show() dialog isShowing=" + dialog.isShowing());

            // The flag is set after dialog.show, and onDismiss resets it.
            JcrcManager.getInstance().setBoxDialogShowing(true);

            if (findBoxListener == null) {
                findBoxListener = new JcrcManager.BoxSearchListener() {
                    @Override
                    public void onFindBoxStart() {
                        JCLog.d(LOG_TAG, "onFindBoxStart()");
                        showSearching();
                        hideEmpty();
                    }

                    @Override
                    public void onFindBoxFinish() {
                        JCLog.d(LOG_TAG, "onFindBoxFinish()");
                        closeSearching();

                        if (adapter != null) {
                            // Under JcrcActivity only boxes from getBoxListBelongToUser are
                            // listed. Other activities get the full service list.
                            if (activity instanceof JcrcActivity) {
                                // This shows the user-owned box list under JcrcActivity and the
                                // full service list elsewhere, matching the title choice in
                                // hideEmpty.
                                adapter.updateData(JcrcManager.getInstance().getBoxListBelongToUser());
                            } else {
                                adapter.updateData(JcrcManager.getInstance().getServiceList());
                            }
                        }

                        // The view switch uses the adapter's items after the reload, so an empty
                        // result from the manager leads to the empty view.
                        if (adapter == null || adapter.getItems().isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            showEmpty();
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            hideEmpty();
                        }
                    }

                    @Override
                    public void onFindBoxSuccess(List<ServiceInfo> nsdServiceInfos) {
                        JCLog.d(LOG_TAG, "onFindBoxSuccess()");
                    }

                };
            }

            // Registered on every show that gets past the early return; onDismiss removes the same
            // instance.
            JcrcManager.getInstance().addOnScreenCallback(findBoxListener);

        } catch (Exception e) {
        }
    }

    /**
     * Unlike dismiss, failures here are logged as warnings; a successful cancel fires onCancel and
     * then onDismiss.
     */
    public void cancel() {
        try {
            dialog.cancel();
        } catch (Exception e) {
            JCLog.w(LOG_TAG, e.toString());
        }
    }

    public void disableItemAnimations(RecyclerView recyclerView) {
        // Zero durations make adds, changes, moves and removals apply at once. The cast relies on
        // the default item animator, DefaultItemAnimator, being a SimpleItemAnimator.
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);
        recyclerView.getItemAnimator().setRemoveDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Compares by reference, so a different instance of the same activity class returns false.
     */
    public boolean isActivity(Activity activity) {
        return this.activity == activity;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface BoxChooseCallback {
        void onChosen(ServiceInfo serviceInfo);
    }

    class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ItemViewHolder> {

        /**
         * Owned by the adapter; updateData copies the caller's entries into it rather than keeping
         * the caller's list.
         */
        List<ServiceInfo> items = new ArrayList<>();

        public ServiceAdapter() {
            // With stable ids on, RecyclerView uses getItemId, which here returns the position, so
            // an id follows the slot rather than the service.
            setHasStableIds(true);
        }

        public List<ServiceInfo> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            ServiceInfo serviceInfo = items.get(position);
            holder.bind(serviceInfo);
        }

        @Override
        @NonNull
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.jcrc_item_box_list_adapter, parent, false);
            return new ItemViewHolder(itemView);
        }

        public void updateData(List<ServiceInfo> data) {
            JCLog.i(LOG_TAG, "setData() data=" + data);
            if (data == null) {
                return;
            }
            JCLog.i(LOG_TAG, "setData() data size=" + data.size());
            // The removal is reported using the old item count, read before items is cleared, and
            // a full change notice follows the refill.
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_jcrc_box_list_adapter_item_name);
            }

            /**
             * Calls dismiss rather than cancel, so the cancel listener does not run on a pick, but
             * onDismiss still unregisters the search listener.
             */
            private void onItemClick(final ServiceInfo serviceInfo, View v) {
                // 关闭弹框
                dismiss();

                // 执行回调处理
                if (chooseCallback != null) {
                    chooseCallback.onChosen(serviceInfo);
                }
            }

            public void bind(ServiceInfo serviceInfo) {
                JCLog.i(LOG_TAG, "setBinding() serviceInfo=" + serviceInfo);
                // A null entry returns early, so the view's text and click listener are left
                // unchanged.
                if (serviceInfo == null) {
                    return;
                }
                nameView.setText(serviceInfo.getDisplay());
                // The lambda captures this row's service; rebinding a recycled holder replaces the
                // listener with one for the new item.
                itemView.setOnClickListener((v) -> onItemClick(serviceInfo, v));
            }
        }
    }
}
