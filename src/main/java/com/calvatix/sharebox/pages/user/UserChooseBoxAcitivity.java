/*
 * Lists the user's boxes, loading them first from JCBoxManager's local store and then refreshing
 * them through a network request whose success reloads that store into the adapter. In normal
 * mode, tapping a row connects to that box on a background thread and closes the page. The change
 * icon switches to a select mode where at most one row can be checked, and the bottom action
 * changes from adding a device to unbinding the checked box. After confirming in a CommonDialog, a
 * box with status "1" goes through connectAndUnbind and any other box through a direct server
 * unbind; on success both paths mark the box unbound locally, leave select mode and refetch. The
 * activity and adapter share the selectMode flag, and the adapter reports its checked count back
 * through BoxCountListener.
 */
package com.calvatix.sharebox.pages.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 选择盒子
 */
public class UserChooseBoxAcitivity extends BaseActivity {

    private static final String TAG = "UserChooseBoxAcitivity";

    /**
     * Alias of this, passed as the BaseActivity or Context to the router, the dialog and the
     * colour lookup.
     */
    private BaseActivity activity = this;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private BoxListAdapter adapter;
    private ConstraintLayout emptyLayout;
    private TextView hintText;
    private TextView cancelText;
    private TextView titleText;
    private TextView addBoxText;
    private AppCompatImageView changeImage;
    private RelativeLayout backLayout;

    /**
     * Staging list filled from the local store under its own lock; the adapter copies it into a
     * separate list, so clearing it later does not empty the adapter.
     */
    final List<UserBoxEntity> boxList = new ArrayList();
    // 选择模式
    private boolean selectMode = false;
    /**
     * Application-level resources, used for the dialog strings and for the status messages built
     * inside network callbacks.
     */
    private Resources resources = MyApplication.getInstance().getResources();
    /**
     * Created on the first unbind click and reused afterwards, with its listeners and texts set
     * again on each show.
     */
    CommonDialog actionSheet = null;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_box);
        titleText = findViewById(R.id.atv_title);
        addBoxText = findViewById(R.id.atv_add_box);
        cancelText = findViewById(R.id.atv_cancel);

        recyclerView = findViewById(R.id.boxlist_rv);
        emptyLayout = findViewById(R.id.cl_empty);
        hintText = findViewById(R.id.tv_hint);

        // 下拉刷新
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh reruns getData, and both the success and the failure callback stop the
        // spinner.
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        changeImage = findViewById(R.id.aiv_change);
        changeImage.setOnClickListener(this::enterSelectMode);
        cancelText.setOnClickListener(this::onCancelSelect);
        // The add or unbind action goes through DeviceUtil's throttled listener; its consumer
        // takes an Object and may throw, which is why onActionClick has that signature.
        DeviceUtil.setThrottledClickListener(addBoxText, this::onActionClick);
        backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(this::onBackClick);
        // Must run after every view lookup above, because init uses recyclerView and the adapter
        // fills rows that are read in select mode.
        init();
    }

    @Override
    protected void onDestroy() {
        // 退出的时候，把选择的内容放下来。
        if (adapter != null) {
            // Clears every entity's checkout flag and resets the adapter count to zero before the
            // activity is destroyed.
            adapter.setAllChecked(false);
        }
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
        if (swipeRefresh != null) {
            // Stops any refresh indicator still running when the page leaves the foreground, since
            // a pending request may not have called back yet.
            swipeRefresh.setRefreshing(false);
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

    private void init() {
        // The adapter is created here, after the views exist; loadLocalBoxes and getData both read
        // it, so it must exist before they run.
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new BoxListAdapter(this);
        // A 24 dp horizontal gap converted to pixels for the spacing decoration taken from
        // UserBoxClassroomActivity, with 0 as the second argument.
        int horizontalMargin = UnitUtil.dpToPx(24.0F);
        recyclerView.addItemDecoration(new UserBoxClassroomActivity.SpaceItemDecoration(horizontalMargin, 0));
        recyclerView.setAdapter(adapter);

        // Sends each change in the adapter's checked count to onSelectedCountChanged, which
        // updates the title and the action button.
        adapter.setCountListener(this::onSelectedCountChanged);

        // 首先加载本地的盒子列表
        loadLocalBoxes();

        // 同时获取在线的盒子列表
        getData();
    }

    /**
     * 退出选择模式。
     */
    private void exitSelectMode() {
        // selectMode is cleared before the checks are reset, so the count callback from
        // setAllChecked is ignored and updateSelectUi then restores the normal title.
        selectMode = false;
        if (adapter != null) {
            adapter.setAllChecked(false);
        }
        updateSelectUi();
    }

    /**
     * 通知点选次数更新。
     *
     * @param count
     */
    private void onSelectedCountChanged(int count) {
        // Counts are handled only in select mode; the action is enabled for any positive count,
        // which the single-selection rule in the adapter keeps at 0 or 1.
        if (selectMode) {
            updateTitleCount(count);
            if (count > 0) {
                addBoxText.setEnabled(true);
            } else {
                addBoxText.setEnabled(false);
            }
        }
    }

    /**
     * 更新标题栏显示点选次数。
     *
     * @param count
     */
    private void updateTitleCount(int count) {
        // Builds the title from the select_box format with the count as text and colours part of
        // it red.
        SpannableString spannableString = new SpannableString(String.format(getResources().getString(R.string.select_box), "" + count));
        ForegroundColorSpan forceSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorRed));
        // The red span always starts at index 2 and is as long as the count's digits, so for count
        // 12 it covers [2, 4); it highlights the number only when the formatted text places it
        // right after two leading characters.
        spannableString.setSpan(forceSpan, 2, ("" + count).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(spannableString);
    }

    /**
     * 显示选中相关的元素对象。
     */
    private void updateSelectUi() {
        // Entering select mode shows Cancel, hides back and the change icon, shows a count of zero
        // and disables unbind until a box is checked; leaving it restores the add-device state.
        if (selectMode) {
            cancelText.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
            changeImage.setVisibility(View.GONE);
            addBoxText.setText(getResources().getString(R.string.unbind_box));
            updateTitleCount(0);
            addBoxText.setEnabled(false);
        } else {
            addBoxText.setEnabled(true);
            cancelText.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
            changeImage.setVisibility(View.VISIBLE);
            addBoxText.setText(getResources().getString(R.string.add_device));
            titleText.setText(getResources().getString(R.string.select_box_title));
        }
    }

    private void enterSelectMode(View view) {
        selectMode = true;
        updateSelectUi();

        // Rebinds every row so that onBindViewHolder shows the checkboxes now that selectMode is
        // true.
        adapter.notifyDataSetChanged();
    }

    private void onCancelSelect(View view) {
        exitSelectMode();
    }

    private void onActionClick(Object o) throws Exception {
        // The button's current text serves as the mode flag: updateSelectUi sets it to add_device
        // only outside select mode, so any other text means unbind.
        if (addBoxText.getText().equals(getResources().getString(R.string.add_device))) {
            PageRouter.openAddBoxNew(activity);
        } else {
            if (actionSheet == null) {
                actionSheet = new CommonDialog(activity);
            }
            // Listeners and texts are set again on every click, so the reused dialog always calls
            // the current handlers.
            actionSheet.setOnLeftClickListener(this::onPopupCancel);
            actionSheet.setOnRightClickListener(this::onBoxChosen);
            actionSheet.setTitle(resources.getString(R.string.hint));

            actionSheet.setContentText(resources.getString(R.string.select_box_tip_content));

            actionSheet.setRightButtonTextColor(resources.getColor(R.color.colorRed));
            if (!actionSheet.isShowing()) {
                actionSheet.show();
            }
        }
    }

    /**
     * 确定盒子解绑
     */
    private void onBoxChosen(View view) {
        // The dialog is confirmed only when the action is enabled, which needs a checked box.
        // Status "1", the same value that shows the green light in the list, takes the
        // connect-then-unbind path, and any other status sends the server unbind directly.
        UserBoxEntity entity = adapter.getCheckedBox();
        if (entity.getStatus().equals("1")) {
            connectAndUnbind(entity);
        } else {
            unbindUser(entity);
        }
        // The dialog closes as soon as the request is started, without waiting for its result.
        actionSheet.dismiss();
    }

    private void onPopupCancel(View view) {
        actionSheet.dismiss();
    }

    /**
     * The unused Integer parameter and the throws clause give this the shape of an RxJava consumer
     * of Integer, so it can be a subscriber.
     */
    private void showEmptyHint(final String emptyText, Integer integer) throws Exception {
        emptyLayout.setVisibility(View.VISIBLE);
        hintText.setText(emptyText);
    }

    /**
     * Same consumer shape as showEmptyHint; the emitted value is ignored.
     */
    private void hideEmptyView(Integer integer) throws Exception {
        emptyLayout.setVisibility(View.GONE);
    }

    @SuppressLint("CheckResult")
    private void showBoxList() {
        // Emits a single 1 only as a trigger, so that the view change runs on Android's main
        // thread whichever thread calls this.
        Observable.just(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::hideEmptyView);
    }

    @SuppressLint("CheckResult")
    private void showEmptyMessage(String emptyText) {
        // Same main-thread hop as showBoxList, with the text carried into the lambda.
        Observable.just(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    showEmptyHint(emptyText, i);
                });
    }

    /**
     * 在线获取盒子列表
     */
    private void getData() {
        // The loading hint appears only when no boxes are shown yet; otherwise the current list
        // stays visible while the request runs.
        if (adapter == null || adapter.getBoxes().isEmpty()) {
            // 显示正在加载
            showEmptyMessage(resources.getString(R.string.hint_loading));
        } else {
            showBoxList();
        }

        // The response body is not read here; on success the list is rebuilt from the local store,
        // which the request is expected to have updated.
        new JCNetManager().requestUserBoxList(new RequestCallBack<UserBoxListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSucceed(JCParams params, BaseRsp<UserBoxListRsp> rsp, Object o1) {

                // 从本地重新加载盒子列表并更新列表的 UI
                loadLocalBoxes();

                // The spinner is stopped on success as well as on failure, so a pull-to-refresh
                // always ends.
                swipeRefresh.setRefreshing(false);

                // Checked after the reload, so an empty server result shows the empty-list hint
                // instead of the loading text.
                if (adapter == null || adapter.getBoxes().isEmpty()) {
                    showEmptyMessage(resources.getString(R.string.hint_empty_box_list));
                } else {
                    showBoxList();
                }
            }

            @Override
            public void onFailed(int http, int code, String msg, Object o1) {
                JCLog.i(TAG, "onFailed:resultCode=" + code + " errorMsg=" + msg);
                swipeRefresh.setRefreshing(false);

                // The error text, built from the HTTP status, result code and message, replaces
                // the view only when nothing is cached; otherwise the previous list stays on
                // screen.
                if (adapter == null || adapter.getBoxes().isEmpty()) {
                    // 显示失败消息。
                    showEmptyMessage(String.format(resources.getString(R.string.error_for_show_http), http, code, msg));
                } else {
                    showBoxList();
                }
            }

            @Override
            public void onProcess(int i, String s, Object o) {

            }
        });
        // Called right after the request is sent, without waiting for its callbacks.
        JCBoxManager.getInstance().findAllUnSync();
    }


    private void onRefresh() {
        getData();
    }


    private void onBackClick(View view) {
        finish();
    }


    /**
     * 加载本地数据库中的盒子列表
     */
    private void loadLocalBoxes() {
        // 获取数据库中的所有数据
        CopyOnWriteArrayList<UserBoxEntity> list = JCBoxManager.getInstance().findAll();
        // 更新 UI 内容
        synchronized (boxList) {
            // The clear, addAll and adapter update run under the lock on boxList, so two loads
            // cannot interleave their writes to the list.
            boxList.clear();
            boxList.addAll(list);

            // setBoxes copies the list and triggers a full redraw of the rows.
            adapter.setBoxes(boxList);
        }
    }

    /**
     * 选中数量变化的监听器
     */
    public interface BoxCountListener {
        // 选中数量改变。
        void onCheckedCountChanged(int count);
    }

    /**
     * 盒子列表 Adapter
     */
    class BoxListAdapter extends RecyclerView.Adapter<BoxListAdapter.BoxViewHolder> {
        /**
         * The adapter's own copy of the rows; every position-based lookup below reads this list.
         */
        private final List<UserBoxEntity> boxes = new ArrayList<>();
        Context context;
        /**
         * Changed one step at a time by row clicks and reset by setAllChecked or recountChecked;
         * it is what the count listener receives.
         */
        private int checkedCount = 0;
        CommonDialog actionSheet = null;

        public BoxListAdapter(Context context) {
            this.context = context;
        }

        private int itemType = 0;
        /**
         * View type of the single footer row that follows the boxes.
         */
        private int footerType = 1;

        @Override
        public int getItemCount() {
            int size = boxes.size();
            // A footer is added only when there are boxes: 3 boxes give 4 items with the footer at
            // position 3, and 0 boxes give 0 items.
            return (size != 0) ? (size + 1) : size;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position one past the last box is the footer; every other position is a box
            // row.
            if (boxes.isEmpty() || position != boxes.size()) {
                return itemType;
            } else {
                return footerType;
            }
        }

        /**
         * 获取适配器的盒子列表。
         *
         * @return
         */
        public List<UserBoxEntity> getBoxes() {
            return this.boxes;
        }

        /**
         * 获取点选的盒子对象。
         *
         * @return
         */
        public UserBoxEntity getCheckedBox() {
            // Returns the first box whose checkout flag is set, or null when none is; the click
            // handler lets at most one be checked through the UI.
            for (int i = 0; i < boxes.size(); i++) {
                UserBoxEntity box = boxes.get(i);
                if (box != null && box.isCheckout()) {
                    return box;
                }
            }
            return null;
        }

        private BoxCountListener countListener;

        @Override
        public void onBindViewHolder(@NonNull BoxViewHolder boxViewHolder,
                                     // 绕过 lint 对 position 的检查
                                     @SuppressLint("RecyclerView") final int position) {
            // The footer has no entity and its holder has no views, so binding stops here.
            if (getItemViewType(position) == footerType) return;
            UserBoxEntity boxEntity = boxes.get(position);
            if (boxEntity == null) return;

            String boxRemark = boxEntity.getDisplay();
            // Reads the activity's selectMode, so enterSelectMode and the setAllChecked refresh
            // decide whether checkboxes show.
            if (selectMode) {
                boxViewHolder.selectCheck.setVisibility(View.VISIBLE);
            } else {
                boxViewHolder.selectCheck.setVisibility(View.GONE);
            }
            boxViewHolder.selectCheck.setChecked(boxEntity.isCheckout());

            // Rows are styled three ways: the box whose code matches the current connection gets
            // the gradient background and white text, with a green or grey light by status; other
            // boxes with status "1" get white; any other box gets the grey background and the
            // white box icon.
            UserBoxEntity currConn = JCBoxManager.getInstance().findCurrConn();
            if (currConn != null && currConn.getCode().equals(boxEntity.getCode())) {
                //当前连接中的盒子，颜色显示特殊样式
                boxViewHolder.backgroundLayout.setBackgroundResource(R.drawable.background_fd7244_ffcb74_radius_12);
                boxViewHolder.boxImage.setBackgroundResource(R.mipmap.icon_black_box);
                boxViewHolder.adminText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.color4B4D5E));
                if (boxEntity.getStatus().equals("1")) {
                    boxViewHolder.lightImage.setBackgroundResource(R.drawable.background_green_point);
                } else {
                    boxViewHolder.lightImage.setBackgroundResource(R.drawable.background_gray_point);
                }
                boxViewHolder.remarkText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.colorWhite));
                boxViewHolder.nameText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.colorWhite));
            } else if (boxEntity.getStatus().equals("1")) {
                boxViewHolder.backgroundLayout.setBackgroundResource(R.drawable.background_white_radius_12);
                boxViewHolder.boxImage.setBackgroundResource(R.mipmap.icon_black_box);
                boxViewHolder.adminText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.color4B4D5E));
                boxViewHolder.lightImage.setBackgroundResource(R.drawable.background_green_point);
                boxViewHolder.remarkText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.color4B4D5E));
                boxViewHolder.nameText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.color4B4D5E));
            } else {
                boxViewHolder.backgroundLayout.setBackgroundResource(R.drawable.background_eeeef0_radius_12);
                boxViewHolder.boxImage.setBackgroundResource(R.mipmap.icon_white_box);
                boxViewHolder.adminText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.color1E2531));
                boxViewHolder.lightImage.setBackgroundResource(R.drawable.background_gray_point);
                boxViewHolder.remarkText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.color1E2531));
                boxViewHolder.nameText.setTextColor(UserChooseBoxAcitivity.this.getResources().getColor(R.color.color1E2531));
            }

            // Logs the connection status for debugging only; styling uses getStatus.
            JCLog.d(TAG, "boxEntity.getConnStatus()==" + boxEntity.getConnStatus());

            // 管理员判断
            String boxAdmin = boxes.get(position).isAdmin() ? UserChooseBoxAcitivity.this.getResources().getString(R.string.manager) : UserChooseBoxAcitivity.this.getResources().getString(R.string.member);
            // The remark comes from getDisplay and the title from getDisplayBoxName, with a
            // manager or member label by the admin flag.
            boxViewHolder.remarkText.setText(boxRemark);
            boxViewHolder.adminText.setText(boxAdmin);
            boxViewHolder.nameText.setText(boxEntity.getDisplayBoxName());

            boxEntity.getCode();
            // 设置点击当前 item 的事件
            boxViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                // Holds the entity for the row last clicked; it is looked up again inside the
                // background task.
                private UserBoxEntity selectedBox;

                @SuppressLint("CheckResult")
                @Override
                public void onClick(View navView) {


                    // position is the value captured at bind time, so the click reads whatever
                    // entity sits at that index in boxes when it fires.
                    selectedBox = boxes.get(position);
                    if (selectMode) {
                        // The checkbox view's state decides the toggle. Unchecking decrements the
                        // count; checking is refused with a toast once one box is already checked,
                        // which keeps selection to a single box.
                        boolean isCheck = boxViewHolder.selectCheck.isChecked();
                        if (isCheck) {
                            boxViewHolder.selectCheck.setChecked(false);
                            checkedCount--;
                            if (countListener != null) {
                                countListener.onCheckedCountChanged(checkedCount);
                            }
                            selectedBox.setCheckout(false);
                        } else {
                            // With one box checked, checkedCount is 1 and any further check
                            // attempt returns here without changes.
                            if (checkedCount >= 1) {
                                JCToast.show("仅支持单个盒子解绑");
                                return;
                            }
                            boxViewHolder.selectCheck.setChecked(true);
                            checkedCount++;
                            if (countListener != null) {
                                countListener.onCheckedCountChanged(checkedCount);
                            }
                            selectedBox.setCheckout(true);
                        }
                        // In select mode a tap only toggles selection and never connects.
                        return;
                    }
                    // 切换到后台线程执行
                    Observable.just(1)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(i -> {
                                // Runs on an IO scheduler thread: it stamps the last-use time,
                                // records the connection through updateOnConn, asks JCBoxManager
                                // to connect with true and no callback, then finishes the page.
                                selectedBox = boxes.get(position);
                                selectedBox.setLastConn(System.currentTimeMillis()); // 更新盒子最新使用时间
                                JCBoxManager.getInstance().updateOnConn(selectedBox, false);
                                JCLog.i(TAG, "盒子连接 choose box ItemClick connectSelectBox");
                                JCBoxManager.getInstance().connectSelectBox(selectedBox, true, null);

                                UserChooseBoxAcitivity.this.finish();
                            });

                }
            });
        }

        @NonNull
        @Override
        public UserChooseBoxAcitivity.BoxListAdapter.BoxViewHolder onCreateViewHolder
                (@NonNull ViewGroup parent, int viewType) {
            View view = null;
            // Footer rows use their own layout and the two-argument holder, which leaves the item
            // views unset.
            if (viewType == footerType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chooseboxlist_footer, parent, false);
                return new BoxViewHolder(footerType, view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chooseboxlist_item, parent, false);
                return new BoxViewHolder(view);
            }
        }


        /**
         * 重新统计点选的盒子数量并通知监听器。
         */
        public void recountChecked() {
            // Rebuilds the count from the entities' checkout flags rather than from clicks, then
            // reports it.
            checkedCount = 0;
            for (int i = 0; i < boxes.size(); i++) {
                UserBoxEntity ub = boxes.get(i);
                if (ub != null && ub.isCheckout()) {
                    ++checkedCount;
                }
            }
            if (countListener != null) {
                countListener.onCheckedCountChanged(checkedCount);
            }
        }

        /**
         * 点选全部或者全部设置为未点选。
         *
         * @param isCheckAll
         */
        public void setAllChecked(boolean isCheckAll) {
            // When checking all, the count becomes the number of entries in boxes, so 3 boxes give
            // 3; when clearing, it is set back to 0 after the loop.
            checkedCount = 0;
            for (int i = 0; i < boxes.size(); i++) {
                ++checkedCount;
                UserBoxEntity ub = boxes.get(i);
                if (ub != null) {
                    ub.setCheckout(isCheckAll);
                }
            }
            if (isCheckAll == false) {
                checkedCount = 0;
            }
            if (countListener != null) {
                countListener.onCheckedCountChanged(checkedCount);
            }
            // Redraws every row so the checkboxes match the new flags.
            notifyDataSetChanged();
        }

        public void setBoxes(List<UserBoxEntity> boxes) {
            // The removal of the old rows is announced before the list is cleared, then a full
            // redraw follows once the new contents are copied in.
            notifyItemRangeRemoved(0, getItemCount());
            this.boxes.clear();
            // A null argument leaves the adapter empty, which getItemCount turns into zero rows
            // with no footer.
            if (boxes != null)
                this.boxes.addAll(boxes);
            notifyDataSetChanged();
        }

        public void setCountListener(BoxCountListener countListener) {
            this.countListener = countListener;
        }

        class BoxViewHolder extends RecyclerView.ViewHolder {

            TextView adminText;    // 管理员标记
            ImageView iconImage;
            TextView remarkText;  // 备注内容
            TextView statusText;  // 状态信息
            CheckedTextView selectCheck; // 可点选的复选框
            TextView nameText;
            ImageView boxImage;
            ImageView lightImage;
            ConstraintLayout backgroundLayout;

            /**
             * Views are looked up only when postype is the item type; a footer holder keeps null
             * fields, which is fine because binding returns early for footers.
             */
            BoxViewHolder(int postype, @NonNull View itemView) {
                super(itemView);
                if ((footerType != postype) && itemType == postype) {
                    adminText = itemView.findViewById(R.id.atv_admin);
                    iconImage = itemView.findViewById(R.id.box_item_iv);
                    remarkText = itemView.findViewById(R.id.atv_remark);
                    nameText = itemView.findViewById(R.id.atv_box_name);
                    boxImage = itemView.findViewById(R.id.aiv_box);
                    lightImage = itemView.findViewById(R.id.aiv_light);
                    backgroundLayout = itemView.findViewById(R.id.cl_background);
                    selectCheck = itemView.findViewById(R.id.ctv_select);
                }
            }

            /**
             * Used for box rows; it looks up every view that onBindViewHolder sets.
             */
            public BoxViewHolder(@NonNull View itemView) {
                super(itemView);
                adminText = itemView.findViewById(R.id.atv_admin);
                iconImage = itemView.findViewById(R.id.box_item_iv);
                remarkText = itemView.findViewById(R.id.atv_remark);
                nameText = itemView.findViewById(R.id.atv_box_name);
                boxImage = itemView.findViewById(R.id.aiv_box);
                lightImage = itemView.findViewById(R.id.aiv_light);
                backgroundLayout = itemView.findViewById(R.id.cl_background);
                selectCheck = itemView.findViewById(R.id.ctv_select);
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position.
            return position;
        }
    }

    @SuppressLint("CheckResult")
    private void connectAndUnbind(UserBoxEntity selectedBox) {
        // A box already connected is unbound at once; otherwise the page first connects to it,
        // with its last-use time updated, and unbinds only from the connect success callback.
        JCLog.i(TAG, "removeUser: " + "boxCode" + selectedBox);
        // 判断选择的盒子是否为当前已经连接的盒子
        if (selectedBox.getCode().equals(JCBoxManager.getInstance().findCurrConnBoxCode())) {
            unbindBox(selectedBox);
        } else {
            selectedBox.setLastConn(System.currentTimeMillis()); // 更新盒子最新使用时间
            JCBoxManager.getInstance().updateOnConn(selectedBox, false);
            // false is passed here where the row-tap connect passes true, and a callback is
            // supplied so the unbind can follow the connection.
            JCBoxManager.getInstance().connectSelectBox(selectedBox, false, new RequestCallBack() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSucceed(JCParams jcParams, BaseRsp baseRsp, Object o) {
                    JCLog.i(TAG, "connectSelectBox " + "onSucceed");
                    unbindBox(selectedBox);
                }

                @Override
                public void onFailed(int httpCode, int resultCode, String resultMsg, Object o) {
                    JCLog.i(TAG, "connectSelectBox onFailed:[" + resultCode + "]" + resultMsg);
                    // On a failed connect the unbind is abandoned: select mode is left and the
                    // error is shown, all handed to checkAndRunOnMainThread.
                    checkAndRunOnMainThread(() -> {
                        UserChooseBoxAcitivity.this.exitSelectMode();
                        JCToast.toastError(resultCode, resultMsg);
                    });
                }

                @Override
                public void onProcess(int i, String s, Object o) {

                }
            });
        }
    }

    private void unbindBox(UserBoxEntity entity) {
        // AliceManager reports through ReqObserver. onStart shows the progress dialog; success and
        // failure both hide it and leave select mode, and only success marks the box unbound and
        // refetches the list.
        AliceManager.unBindBoxUser(new ReqObserver() {

            @Override
            public void onStart() {
                JCLog.i(TAG, "removeUser onStart()");
                checkAndRunOnMainThread(() -> showProgressDialog(true));
            }

            @Override
            public void onFinish() {
                JCLog.i(TAG, "removeUser onFinish()");
            }

            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JCLog.i(TAG, "removeUser onSuccess():" + entity.getCode());
                JCToast.show("解绑成功");
                // Marks the box unbound in JCBoxManager by code before the list is reloaded, so
                // getData's loadLocalBoxes reflects it.
                JCBoxManager.getInstance().updateOnReportUnBind(entity.getCode());
                checkAndRunOnMainThread(() -> {
                    cancelProgressDialog();
                    UserChooseBoxAcitivity.this.exitSelectMode();
                    getData(); // 获取可用的所有的盒子
                });
            }

            @Override
            public void onFailure(int errorCode, String desc, JSONObject jsonObject) {
                JCLog.i(TAG, "removeUser onFailure():[" + errorCode + "]" + desc);
                checkAndRunOnMainThread(() -> {
                    cancelProgressDialog();
                    UserChooseBoxAcitivity.this.exitSelectMode();
                    JCToast.toastError(errorCode, desc);
                });
            }
        });
    }

    /**
     * 向服务器端请求，去除与盒子的关联关系。不判断当前盒子连接状态与储存状态，直接发送请求
     */
    @SuppressLint("CheckResult")
    private void unbindUser(UserBoxEntity entity) {
        JCLog.i(TAG, "removeUser:" + entity);
        // A null entity returns before any request is sent.
        if (entity == null) return;
        // Only the box code is sent; the local unbind mark and the list refresh happen only after
        // the server reports success.
        new JCNetManager().requestUserBoxUnBind(entity.getCode(), new RequestCallBack<BaseRsp>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSucceed(JCParams jcParams, BaseRsp<BaseRsp> data, Object o) {
                JCLog.i(TAG, "removeUser onSuccess():" + entity.getCode());
                // 标记盒子已经被解绑
                JCBoxManager.getInstance().updateOnReportUnBind(entity.getCode());
                // 退出选择模式并刷新列表
                checkAndRunOnMainThread(this::refreshAfterUnbind);
            }

            // Leaving select mode clears the checks before getData reloads the rows from the local
            // store.
            private void refreshAfterUnbind() {
                UserChooseBoxAcitivity.this.exitSelectMode();
                UserChooseBoxAcitivity.this.getData(); // 获取可用的所有的盒子
            }

            @Override
            public void onFailed(int http, int code, String msg, Object o1) {
                // On failure only the error is shown; select mode and the checked box stay as they
                // were, so the user can try again.
                JCToast.toastError(code, msg);
            }

            @Override
            public void onProcess(int i, String s, Object o) {

            }
        });
    }

}
