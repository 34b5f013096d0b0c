/*
 * Shows the user's share records in a list and lets them copy a share link or delete selected
 * records. getFileList loads records through AliceManager.listVisitCode and keeps only entries
 * whose option type is 1. The shareItems list is passed by reference to the adapter and read by
 * the dialogs, so it is always changed in place. Checkbox clicks set each item's checked flag, and
 * ShareListAdapterImpl then shows or hides a bottom ActionPopup and refreshes the header text. The
 * popup's delete button opens a confirm dialog that removes each checked record on the server and
 * reloads the list. setContent finds the views before init wires them, and onStart reloads the
 * list every time the activity becomes visible.
 */
package com.calvatix.sharebox.pages.box;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.sharelistbean.Sharelist_Bean;
import com.calvatix.sharebox.entity.sharelistbean.Sharelist_Item;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.BoxFastScrollRecyclerView;
import com.google.gson.Gson;

import com.calvatix.sharebox.utils.DisplayUtils;
import lib.core.app.util.FileBeanConverter;
import lib.core.app.util.ViewClickUtils;
import app.core.base.callbacks.FastScrollCallback;
import app.core.base.callbacks.OnItemClickListener;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxUserShareListActivity extends BaseActivity {
    private static final String TAG = "BoxUserShareListActivity";

    /**
     * Holds the activity itself; the empty view and both confirm dialogs use it as their Context.
     */
    private Context context = this;
    private ConstraintLayout rootLayout;
    private BoxFastScrollRecyclerView recyclerView;
    private TextView titleView;
    private RelativeLayout backButton;

    /**
     * The adapter holds this same list object, so the code uses clear() and add() on it rather
     * than assigning a new list; otherwise the adapter would keep showing the old list.
     */
    List<Sharelist_Item> shareItems = new ArrayList<>();
    private ShareListAdapter shareAdapter;
    private ShareDialogActions dialogActions;
    /**
     * ShareListAdapterImpl.onCheckChanged sets this to record whether at least one item is
     * checked.
     */
    boolean hasCheckedItems = false;
    private View headerView;
    private LinearLayout searchLayout;
    TextView headerText;
    /**
     * Created on the first call to showActionPopup and reused after that.
     */
    private ActionPopup actionPopup;

    /**
     * Does nothing if the popup was never created or is not showing.
     */
    final void hideActionPopup() {
        if (actionPopup != null && actionPopup.isPopupShowing()) {
            actionPopup.dismiss();
        }
    }

    /**
     * The header is inflated with no parent, so it gets its layout params later in addHeaderView.
     * The share row is hidden, and the search row and header text are kept for init to use.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.view_my_box_folder_header, null);
        LinearLayout shareLayout = headerView.findViewById(R.id.ll_share);
        shareLayout.setVisibility(View.GONE);
        searchLayout = headerView.findViewById(R.id.ll_search);
        headerText = headerView.findViewById(R.id.tv_header);
    }

    /**
     * showAt does nothing while the popup is already showing, so checking several items in a row
     * shows only one popup.
     */
    final void showActionPopup() {
        if (actionPopup == null) {
            actionPopup = new ActionPopup(this);
        }
        actionPopup.showAt(rootLayout, DisplayUtils.getBottomOffset(this));
    }

    /**
     * Needs the views that setContent finds, and headerView from initHeaderView, so it must run
     * after both.
     */
    private void init() {
        dialogActions = new BoxUserShareListActivity.ShareDialogActions();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        shareAdapter = new ShareListAdapterImpl(this, shareItems);
        // The adapter passes a position with the header row already removed, so it can index
        // shareItems directly.
        shareAdapter.setOnItemClickListener(position -> {
            // If the clipboard service is not available, the click is ignored and no toast is
            // shown.
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) {
                return;
            }
            // The copied text is a share link made from the tapped item's token.
            ClipData data = ClipData.newPlainText("Label", "http://share.example?code=" + shareItems.get(position).getToken());
            if (data == null) {
                return;
            }
            cm.setPrimaryClip(data);
            JCToast.show("已经成功复制到剪贴板");
        });
        recyclerView.setAdapter(shareAdapter);

        addHeaderView(shareAdapter, headerView);
        headerText.setText(getTitleText());
        searchLayout.setVisibility(View.GONE);
        // The empty view is inflated with no parent; addEmptyView then makes it fill the list.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.view_my_box_folder_empty, null);
        {
            TextView text = emptyView.findViewById(R.id.text);
            text.setText(R.string.my_box_adapter_item_empty_no_refresh);
        }
        addEmptyView(shareAdapter, emptyView);

        // Measured once during init; the scroll callback compares against this fixed value.
        final int headerTop = ViewClickUtils.getViewOffset(headerText);

        recyclerView.setInterface(new FastScrollCallback() {
            @Override
            public int getDataCount() {
                return BoxUserShareListActivity.this.shareAdapter.getDataCount();
            }

            @Override
            public void onScrollOffsetChanged(int heightAtPosition) {
                // Example: if headerTop is 120 and the scroll reaches 121, the toolbar shows the
                // same title as the header. At 120 or less the toolbar title is cleared, so the
                // title never shows in both places while the header is visible.
                if (heightAtPosition > headerTop) {
                    String headText = getTitleText();
                    titleView.setText(headText);
                } else {
                    titleView.setText("");
                }
            }

            @Override
            public void onScrollPositionChanged(int p) {

            }
        });

        // The popup is dismissed first so it does not stay attached after the activity finishes.
        backButton.setOnClickListener(v -> {
            hideActionPopup();
            finish();
        });
    }

    /**
     * getFileList is asynchronous, so the header and popup are updated here straight away, and
     * again when the reload succeeds.
     */
    private void refresh() {
        getFileList();
        headerText.setText(getTitleText());
        hideActionPopup();
    }

    /**
     * Both -1 values are MATCH_PARENT, so the empty view fills the whole list area.
     */
    protected void addEmptyView(ShareListAdapter adapter, View view) {
        adapter.setEmptyView(view);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * The header spans the full width and is only as tall as its content.
     */
    protected void addHeaderView(ShareListAdapter adapter, View view) {
        adapter.setHeaderView(view);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * On success the list is replaced by the server result, and a failure leaves the current list
     * as it is. The first argument to listVisitCode is the fixed value 1.
     */
    public void getFileList() {
        if (shareItems == null) {
            shareItems = new ArrayList<>();
        }

        AliceManager.listVisitCode(1, new AliceManager.SyncRetryObserver(this, false) {
            @Override
            protected void onSyncStart() {

            }

            @Override
            protected void onSyncFinish() {

            }

            @Override
            protected void onSyncSuccess(JSONObject data) {
                Gson gson = new Gson();
                // The list is cleared in place so the adapter sees the new contents through its
                // shared reference.
                shareItems.clear();
                Sharelist_Bean sharelist_bean = gson.fromJson(data.toString(), Sharelist_Bean.class);
                for (Sharelist_Item shareitem : sharelist_bean.getData().getList()) {
                    // Only records whose option type equals 1 are kept. Records of any other type
                    // are left out of the list.
                    if (shareitem.getOption().getType() == 1) {
                        shareItems.add(shareitem);
                    }
                }
                // The previous selection is gone along with the old items, so the header is
                // recomputed and the popup is hidden.
                shareAdapter.notifyDataSetChanged();
                headerText.setText(getTitleText());
                hideActionPopup();
            }

            @Override
            protected void onSyncFailure(int errorCode, String errorMessage, JSONObject data) {
                // Only a toast is shown; the list keeps whatever it held before.
                JCToast.toastError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Example: with 3 items of which 2 are checked, the result is the selection title containing
     * 2. With no checked items, or an empty list, the default records title is returned.
     */
    public String getTitleText() {
        int selectedCount = 0;
        if (shareItems != null && shareItems.size() > 0) {
            for (Sharelist_Item shareItem : shareItems) {
                if (shareItem.isChecked() == true) {
                    selectedCount++;
                }
            }
            if (selectedCount > 0) {
                return "选中" + selectedCount + "个文件";
            }
        }
        return "分享记录";
    }

    /**
     * While the popup is showing, Back clears every selection and hides the popup instead of
     * leaving. A second Back then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (actionPopup != null && actionPopup.isPopupShowing()) {
            for (Sharelist_Item shareItem : shareItems) {
                shareItem.setChecked(false);
            }
            shareAdapter.notifyDataSetChanged();
            recyclerView.resetScroll();
            hideActionPopup();
            headerText.setText(getTitleText());
        } else {
            finish();
        }
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing activity, which is why
     * ShareListAdapterImpl calls activity.super(items). It wraps the items with an optional header
     * row, footer row and empty-state row, and leaves onCheckChanged to subclasses.
     */
    public abstract class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ItemViewHolder> {

        /**
         * These view-type codes are instance fields but are only read, so they act as constants.
         */
        private int TYPE_ITEM = 0;
        private int TYPE_HEADER = 1;
        private int TYPE_FOOTER = 2;
        private int TYPE_EMPTY = 3;

        private View headerView;
        private View footerView;
        private View emptyView;
        List<Sharelist_Item> items;

        private OnItemClickListener itemClickListener;

        ShareListAdapter(List<Sharelist_Item> items) {
            this.items = items;
            // Because getItemId returns the position, each row's stable id is simply its adapter
            // position.
            setHasStableIds(true);
        }

        /**
         * Turns an adapter position into an index into items. With a header, adapter position 1
         * becomes index 0.
         */
        private int adjustPosition(int position) {
            return headerView == null ? position : position - 1;
        }

        void setHeaderView(View view) {
            this.headerView = view;
            // The header takes adapter row 0, so a new row is reported at that position.
            notifyItemInserted(0);
        }

        int getDataCount() {
            return items.size();
        }

        /**
         * Examples: an empty list with an empty view and a header but no footer gives 2 rows
         * (header and empty row). Five items with only a header gives 6.
         */
        @Override
        public int getItemCount() {
            if (items.size() == 0) {
                if (emptyView != null) {

                    return headerView == null ? footerView == null ? 1 : 2 : footerView == null ? 2 : 3;
                } else {
                    return headerView == null ? footerView == null ? 0 : 1 : footerView == null ? 1 : 2;
                }
            }

            return headerView == null ? footerView == null ? items.size() : items.size() + 1 : footerView == null ? items.size() + 1 : items.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in order: header, then footer at the last position, then empty. So
            // with a header and no items, position 0 is the header and position 1 is the empty
            // row.
            if (headerView != null && position == 0) {
                return TYPE_HEADER;
            } else if (footerView != null && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else if (emptyView != null && getDataCount() == 0) {
                return TYPE_EMPTY;
            }

            return TYPE_ITEM;
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            // Header, footer and empty holders have no child views looked up, so there is nothing
            // to bind for them.
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER || viewType == TYPE_EMPTY) {
            } else {
                // The captured position is the one at bind time; each listener maps it to a list
                // index with adjustPosition.
                holder.bind(items.get(adjustPosition(position)));
                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(adjustPosition(position));
                    }
                });
                // RxView.clicks fires only when the user clicks, not when bind calls setChecked,
                // so binding a row never triggers onCheckChanged. The returned subscription is not
                // kept, which is what the CheckResult suppression covers.
                RxView.clicks(holder.checkBox).subscribe(unit -> {
                    JCLog.i(TAG, "onBindViewHolder checkedChanges position=" + adjustPosition(position));
                    boolean isChecked = holder.checkBox.isChecked();
                    // The checkbox has already toggled when the click arrives, so its current
                    // state is copied onto the model. getTitleText and the delete loop read this
                    // flag.
                    items.get(adjustPosition(position)).setChecked(isChecked);
                    onCheckChanged(adjustPosition(position), isChecked);
                });
            }
        }


        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new ItemViewHolder(TYPE_HEADER, headerView);
            } else if (viewType == TYPE_EMPTY) {
                return new ItemViewHolder(TYPE_EMPTY, emptyView);
            } else if (viewType == TYPE_FOOTER) {
                return new ItemViewHolder(TYPE_FOOTER, footerView);
            } else {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sharelist_adapter, parent, false);
                return new ItemViewHolder(TYPE_ITEM, root);
            }
        }

        /**
         * Setting the empty view changes the row count when the list is empty, so the whole data
         * set is reported as changed.
         */
        void setEmptyView(View view) {
            this.emptyView = view;
            notifyDataSetChanged();
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public abstract void onCheckChanged(int position, Boolean isChecked);

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Child views are looked up only for TYPE_ITEM. The fields stay null for other types, and
         * onBindViewHolder calls bind only for item rows.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView timeView;
            CheckBox checkBox;
            ImageView iconView;

            public ItemViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                if (TYPE_ITEM == viewType) {
                    nameView = itemView.findViewById(R.id.name);
                    timeView = itemView.findViewById(R.id.time);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    iconView = itemView.findViewById(R.id.icon);
                }
            }

            public void bind(Sharelist_Item item) {
                nameView.setText(item.getOption().getName());
                timeView.setText(item.getCreate_Date());
                checkBox.setChecked(item.isChecked());
                // Folders get the folder icon. Images and videos, detected by name, get a
                // thumbnail looked up by the current box code, the item's path and its create
                // time. Every other file gets an icon chosen from its name.
                if (item.getOption().getDirflag() == true){
                    JCLoadManager.getInstance().displayImage(iconView, R.mipmap.type_folder);
                } else if (FileBeanConverter.isImage(item.getOption().getName()) || FileBeanConverter.isVideo(item.getOption().getName())) {
                    JCLoadManager.getInstance().displayImage(
                            iconView,
                            JCBoxManager.getInstance().findCurrConnBoxCode(),
                            CacheConsts.ImageType.IMAGE_THUMB, null, null, 0L,
                            item.getOption().getPath(),
                            item.getCreate_time(),
                            null, 0L, 0, 0, 0, null
                    );
                } else {
                    JCLoadManager.getInstance().displayImage(iconView, FileBeanConverter.getFileIcon(item.getOption().getName()));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also performs the first load, since setContent and init do not fetch any data.
        getFileList();
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The views must be found before initHeaderView and init run, because both use them.
        setContentView(R.layout.activity_share);
        rootLayout = findViewById(R.id.root);
        recyclerView = findViewById(R.id.rv_catalog);
        titleView = findViewById(R.id.title_text);
        backButton = findViewById(R.id.button_back);
        initHeaderView();
        init();
    }

    /**
     * A bottom popup holding the delete action. It is neither focusable nor touchable outside, so
     * touches outside it still reach the list and checkboxes can keep changing while it is shown.
     */
    class ActionPopup {
        private View contentView;
        private FrameLayout deleteButton;
        private PopupWindow popup;

        ActionPopup(Context ctx) {
            contentView = LayoutInflater.from(ctx).inflate(R.layout.view_sharelist_action_pop, null);
            deleteButton = contentView.findViewById(R.id.fl_del);
            initPopup();
        }

        private void initPopup() {
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);
            // With clipping turned off, the bottom offset can place the popup partly beyond the
            // screen edge.
            popup.setClippingEnabled(false);
            popup.setAnimationStyle(R.style.AnimationPreview);

            ViewClickUtils.onClick(deleteButton, v -> {
                dialogActions.showDeleteDialog();
            });
        }

        public void dismiss() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }

        public boolean isPopupShowing() {
            // The popup is always created in the constructor, so this field is never null here.
            return popup.isShowing();
        }

        public void showAtBottom(View parent) {
            this.showAt(parent, 0);
        }

        /**
         * Has no effect while the popup is already showing.
         */
        public void showAt(View parent, int yOffset) {
            if (!popup.isShowing()) {
                popup.showAtLocation(parent, Gravity.BOTTOM, 0, yOffset);
            }
        }
    }

    public class ShareDialogActions {

        /**
         * When confirmed, one removeVisitCode request is sent for each checked item, and each
         * request finishes on its own. Every success clears the list and starts a reload, so 3
         * checked items can trigger up to 3 reloads. A failure only shows a toast and does not
         * stop the other requests.
         */
        public void showDeleteDialog() {
            Context ctx = context;
            ConfirmDialog confirmDialog = new ConfirmDialog(ctx) {
                @Override
                public void onConfirm() {
                    for (Sharelist_Item shareitem : shareItems) {
                        if (shareitem.isChecked()) {
                            AliceManager.removeVisitCode(shareitem.getToken(), new AliceManager.SyncRetryObserver(BoxUserShareListActivity.this, false) {
                                @Override
                                protected void onSyncStart() {

                                }

                                @Override
                                protected void onSyncFinish() {

                                }

                                @Override
                                protected void onSyncSuccess(JSONObject data) {
                                    JCLog.i(TAG, "removevisitcode_success" + data.toString());
                                    // Clearing before refresh empties the screen until the reload
                                    // result arrives.
                                    shareItems.clear();
                                    shareAdapter.notifyDataSetChanged();
                                    refresh();
                                }

                                @Override
                                protected void onSyncFailure(int errorCode, String errorMessage, JSONObject data) {
                                    JCLog.i(TAG,"removevisitcode_failed" + errorMessage.toString());
                                    JCToast.toastError(errorCode, errorMessage);
                                }
                            });
                        }
                    }
                }
            };

            confirmDialog.setConfirmText(getResources().getString(R.string.activity_downloaded_delete_button));
            confirmDialog.setConfirmTextColor(getResources().getColor(R.color.colorRealRed));
            confirmDialog.setTitleText("删除记录");
            confirmDialog.setContentText("本次操作将无法恢复");
            confirmDialog.showDialog();
        }

        /**
         * Confirming sends modifyVisitCode for each checked item, turning off both read and write
         * access for that share.
         */
        public void showStopShareDialog() {
            Context ctx = context;

            ConfirmDialog confirmDialog = new ConfirmDialog(ctx) {
                private JSONObject visitParams;

                @Override
                public void onConfirm() {
                    for (Sharelist_Item shareitem : shareItems) {
                        try {
                            // Each loop pass builds a new parameter object with read and write set
                            // to false.
                            visitParams = new JSONObject().put("read", false).put("write", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (shareitem.isChecked()) {
                            AliceManager.modifyVisitCode(shareitem.getToken(), visitParams, new AliceManager.SyncRetryObserver(BoxUserShareListActivity.this, false) {
                                @Override
                                protected void onSyncStart() {

                                }

                                @Override
                                protected void onSyncFinish() {

                                }

                                @Override
                                protected void onSyncSuccess(JSONObject data) {
                                    // Each successful request clears the list and reloads it from
                                    // the server, just as a delete does.
                                    shareItems.clear();
                                    shareAdapter.notifyDataSetChanged();
                                    refresh();
                                }

                                @Override
                                protected void onSyncFailure(int errorCode, String errorMessage, JSONObject data) {
                                    JCToast.toastError(errorCode, errorMessage);
                                }
                            });
                        }
                    }
                }
            };


            confirmDialog.setConfirmText("确定");
            confirmDialog.setConfirmTextColor(getResources().getColor(R.color.colorRealRed));
            confirmDialog.setTitleText("停止分享");
            confirmDialog.showDialog();
        }
    }
}
