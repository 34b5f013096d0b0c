/*
 * Shows the user's favorite files as a list with a multi-select mode and acts on the selected
 * items. The list comes from AliceManager.getFav, first from cache and then from the server, and
 * each response replaces favoriteItems and is copied into FavoriteAdapter. Checking rows fills
 * selectedPool, and setButtonTop keeps the top bar, the title and the bottom ActionPopup in step
 * with selectionMode. The bottom bar offers direct play, download and removal from favorites, and
 * opens a MoreActionPopupWindow with copy and details actions; a dim mask sits behind the
 * more-actions and info popups. Finished download tasks arriving through JCEventManager set local
 * paths on items whose MD5 matches.
 */
package com.calvatix.sharebox.pages.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;
import app.box.JcrcManager;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileTypes;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.favoritebean.FavoriteBean;
import com.calvatix.sharebox.entity.favoritebean.FavoriteItem;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

import com.jakewharton.rxbinding3.view.RxView;

/**
 * selectionMode, selectedPool and favoriteItems together decide which top buttons, popups and
 * title text are shown, and most methods end by calling setButtonTop to bring those views back in
 * line.
 */
@Route
public class BoxUserFavoriteListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "BoxUserFavoriteListActivity";
    /**
     * Activity-side list, filled again by each handleFavoriteResponse, trimmed by a successful
     * unFav and changed in place when onTaskFinished or restoreLocalPaths set local paths. The
     * adapter keeps its own copy in setData.
     */
    private final ArrayList<FavoriteItem> favoriteItems = new ArrayList<>();
    /**
     * Current selection. Because it is a HashSet, contains, remove and containsAll go through
     * FavoriteItem's equals and hashCode, and adding an item that is already selected has no
     * effect.
     */
    private final Set<FavoriteItem> selectedPool = new HashSet<>();
    private final Resources resources = MyApplication.getInstance().getResources();
    /**
     * Registered in setContent and unregistered in onDestroy. Only TASK_FINISH is handled; every
     * other event type falls through to default.
     */
    private final JCEventReceiver taskEventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent jcEvent) {
            switch (jcEvent.getType()) {
                case TASK_FINISH: /* 任务结束 */
                    // The payload is cast without a check, so a TASK_FINISH event has to carry a
                    // TaskInfoTable.
                    TaskInfoTable task = (TaskInfoTable) jcEvent.getData();
                    onTaskFinished(task);
                    break;
                default:
                    break;
            }
        }
    };
    private RecyclerView recyclerView;
    /**
     * Alias of this, passed wherever helpers and popups need a BaseActivity or Context.
     */
    private BaseActivity activity = this;
    private FavoriteAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout buttonBack;
    private RelativeLayout selectAllButton;
    private RelativeLayout cancelSelectButton;
    private TextView selectButtonText;
    /**
     * True while anything is checked or after select-all. clearSelection resets it, and
     * deselectItem recomputes it from whether selectedPool is empty.
     */
    private boolean selectionMode = false;
    private View maskView;
    private MaterialProgressBar loadingBar;
    private TextView titleText;
    private ActionPopup actionPop;
    private BasePopup infoPop;
    private MoreActionPopupWindow moreActionPop;
    protected BoxUserFavoriteListActivity hostActivity = this;

    /**
     * Builds the "check details" entry of the more-actions sheet. Clicking it closes the sheet and
     * opens the info popup.
     */
    private MoreActionPopupWindow.ActionItem createInfoAction() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_info, resources.getString(R.string.check_details), this::onCheckDetailsClick);
    }

    /**
     * Builds the "copy to" entry. Clicking it closes the sheet and opens the folder picker through
     * putShared.
     */
    private MoreActionPopupWindow.ActionItem createCopyAction() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_putshared, resources.getString(R.string.copy_to), this::onCopyClick);
    }

    /**
     * dismissMoreActionPop hides the mask and brings the action bar back first. showInfoPop then
     * dismisses that bar again and shows the mask under the info popup.
     */
    private void onCheckDetailsClick(View view) {
        dismissMoreActionPop();
        showInfoPop();
    }

    private void onCopyClick(View view) {
        dismissMoreActionPop();
        putShared();
    }

    /**
     * Closes both popups before finishing the activity.
     */
    private void onBackClick(View view) {
        dismissActionPop();
        dismissMoreActionPop();
        finish();
    }

    /**
     * Acts as a toggle. If every loaded item is already selected it clears the selection,
     * otherwise it selects them all. With an empty list containsAll returns true, so a tap only
     * clears.
     */
    private void onSelectAllEvent(Unit unused) throws Exception {
        if (selectedPool.containsAll(favoriteItems)) {
            clearSelection();
        } else {
            addAllToSelection(favoriteItems);
        }
    }

    private void onCancelSelectEvent(Unit unused) throws Exception {
        clearSelection();
    }

    /**
     * Right-button handler of the confirm dialog. It closes the dialog before the unfavorite
     * request starts.
     */
    private void onConfirmUnFav(final CommonDialog dialog, final View button) {
        dialog.dismiss();
        unFav();
    }

    private void onInfoDismissEvent(Unit unused) throws Exception {
        dismissInfoPop();
    }

    private void onMoreMaskClick(View view) {
        dismissMoreActionPop();
    }

    private void onMoreMaskEvent(Unit unused) throws Exception {
        dismissMoreActionPop();
    }

    /**
     * Bottom action bar shown during selection. It wraps a PopupWindow that is neither focusable
     * nor dismissed by outside touches, so only the activity's dismiss calls close it.
     */
    class ActionPopup {
        private View contentView;
        private LinearLayout directPlayLayout;
        private LinearLayout deleteLayout;
        private LinearLayout downloadLayout;
        private LinearLayout moreLayout;
        private PopupWindow popupWindow;

        ActionPopup(Context context) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_favorite_action_pop, null);
            directPlayLayout = contentView.findViewById(R.id.ll_direct_play);
            deleteLayout = contentView.findViewById(R.id.ll_del);
            downloadLayout = contentView.findViewById(R.id.ll_download);
            moreLayout = contentView.findViewById(R.id.ll_more);
            initPopup();
        }

        /**
         * Each direct child gets the same enabled state as the layout, so the icons and labels
         * show the same enabled state as the row.
         */
        private void setLayoutEnabled(LinearLayout layout, boolean enabled) {
            layout.setEnabled(enabled);
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setEnabled(enabled);
            }
        }

        /**
         * Recomputes the four buttons from selectedPool. Example: three items are selected and two
         * have a local path, so inLocalCount is 2 and differs from count 3, which keeps download
         * enabled. With an empty pool, download and more are disabled and direct play is enabled.
         */
        private void updateButtonStates() {
            int inLocalCount = 0;

            boolean allNamedProperly = true;
            boolean allInShare = true;
            for (FavoriteItem item : selectedPool) {
                if (!TextUtils.isEmpty(item.getLocalPath())) {
                    inLocalCount += 1;
                }
                if (!FileTypes.isSupportedFormat(item.getName())) {
                    allNamedProperly = false;
                }
                if (!item.getPath().startsWith("/share")) {
                    allInShare = false;
                }
            }

            int count = selectedPool.size();
            // Exactly one selected item always enables direct play. With several, every name has
            // to pass FileTypes.isSupportedFormat, so two items where one name is rejected disable
            // it.
            setLayoutEnabled(directPlayLayout, 1 == count || allNamedProperly);
            // download stays enabled while any selected item has no local copy
            setLayoutEnabled(downloadLayout, inLocalCount != count);
            // More is disabled only when several items are selected and all of their paths start
            // with "/share", or when nothing is selected.
            setLayoutEnabled(moreLayout, 1 == count || !allInShare);
        }

        private void initPopup() {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            // Each handler reads the current selectedPool when it runs, not the selection at the
            // time the popup was created.
            DeviceUtil.setThrottledClickListener(directPlayLayout, this::onDirectPlayClick);
            DeviceUtil.setThrottledClickListener(deleteLayout, this::onDeleteClick);
            DeviceUtil.setThrottledClickListener(downloadLayout, this::onDownloadClick);
            DeviceUtil.setThrottledClickListener(moreLayout, this::onMoreClick);
        }

        private void onDirectPlayClick(Object unused) throws Exception {
            directPlay();
        }

        private void onDeleteClick(Object unused) throws Exception {
            unFav();
        }

        private void onDownloadClick(Object unused) throws Exception {
            download();
        }

        private void onMoreClick(Object unused) throws Exception {
            showMoreActions();
        }

        /**
         * Button states are refreshed on every call, so each show after a selection change updates
         * them even when the popup is already up. showAtLocation runs only on the first show.
         */
        private void showAt(View anchor, int yOff) {
            updateButtonStates();
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, yOff);
            }
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * popupWindow is always set by initPopup in the constructor, so this needs no null check.
         */
        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        /**
         * The bottom offset is the navigation bar height, which keeps the bar above the system
         * navigation bar.
         */
        public void show(View anchor) {
            int navHeight = NavigationBarUtil.getNavigationBarHeight(activity);
            showAt(anchor, navHeight);
        }
    }

    /**
     * Sorts a copy of the selection with FileComparators.getComparator(12) and passes the first
     * entry as the anchored item, along with the item count. Copy is always offered; details are
     * added only for a single item. The action bar is dismissed before the sheet opens over the
     * mask.
     */
    @SuppressLint("CheckResult")
    private void showMoreActions() {
        if (selectedPool.isEmpty()) {
            JCLog.e(TAG, "showContent():Nothing checked!");
            return;
        }

        final List<MoreActionPopupWindow.ActionItem> actionItems = new ArrayList<>();

        final List<FavoriteItem> items = new ArrayList<>(selectedPool);
        Collections.sort(items, FileComparators.getComparator(12));

        FavoriteItem anchoredItem = items.get(0);

        actionItems.add(createCopyAction());

        if (1 == items.size()) {
            actionItems.add(createInfoAction());
        }

        dismissActionPop();
        // The sheet is created once and reused. Its cancel listener and data are set again on
        // every open.
        if (null == moreActionPop) {
            moreActionPop = new MoreActionPopupWindow(activity);
        }
        moreActionPop.setOnCancelClickListener(this::onMoreMaskClick);
        moreActionPop.setData(anchoredItem, null, items.size(), actionItems);
        moreActionPop.show(activity.getWindow().getDecorView());

        RxView.clicks(maskView)
                .subscribe(this::onMoreMaskEvent);
        showMask();
    }

    /**
     * Besides closing the sheet, this hides the mask and shows the action bar again while anything
     * is still selected. setButtonTop calls it only after the pool is emptied, whereas in onResume
     * a surviving selection brings the bar back.
     */
    private void dismissMoreActionPop() {
        if (moreActionPop != null) {
            moreActionPop.dismiss();
        }
        hideMask();

        if (!selectedPool.isEmpty()) {
            showActionPop();
        }
    }

    /**
     * Only download tasks count. The new path is the task's directory and name joined as plain
     * strings, with no separator added. Every loaded item with the same non-empty MD5 gets that
     * path, so duplicates of one file all point to the single download. updateButtonStates reads
     * the new path the next time it runs.
     */
    private void onTaskFinished(TaskInfoTable task) {
        if (!TaskStates.TYPE_DOWNLOAD.equals(task.getTaskType())) {
            return;
        }
        String localPath = task.getLocalPath() + task.getName();
        String md5 = task.getFileMd5();
        for (FavoriteItem item : favoriteItems) {
            if (
                    !TextUtils.isEmpty(md5) &&
                            !TextUtils.isEmpty(item.getMd5()) &&
                            item.getMd5().equals(md5)
            ) {
                item.setLocalPath(localPath);
            }
        }
    }

    /**
     * Restores local paths from the application's MD5 map, whose keys are name + "-" + md5; for
     * example, name "a.jpg" with md5 "abc" looks up "a.jpg-abc". Items without a name or MD5, or
     * without a map entry, keep their current local path. A null map skips the whole pass.
     */
    private void restoreLocalPaths() {
        Map<String, FileCommonBean> fileInfoMap = MyApplication.getInstance().getMd5Map();
        if (fileInfoMap == null) {
            return;
        }
        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);
            String md5 = item.getMd5();
            if (
                    TextUtils.isEmpty(md5) ||
                            TextUtils.isEmpty(item.getMd5()) ||
                            TextUtils.isEmpty(item.getName()) ||
                            fileInfoMap.get(item.getName() + "-" + item.getMd5()) == null ||
                            !item.getMd5().equals(md5)
            ) {
                continue;
            }
            FileCommonBean info = fileInfoMap.get(item.getName() + "-" + item.getMd5());
            item.setLocalPath(info.getLocalPath());
        }
    }

    /**
     * Empties the pool, leaves selection mode and rebinds every row so that all checkboxes clear.
     * setButtonTop then brings the back button back and closes the popups. adapter has to exist
     * already, so this runs only after init.
     */
    @SuppressLint("CheckResult")
    private void clearSelection() {
        JCLog.i(TAG, "removeAllFromLocalSelectPool");
        selectedPool.clear();
        selectionMode = false;
        adapter.notifyDataSetChanged();
        setButtonTop();
    }

    /**
     * Rebinds only the affected row. indexOf returns -1 when the item is no longer in the list,
     * and then no row is notified. Unchecking the last item ends selection mode.
     */
    @SuppressLint("CheckResult")
    private void deselectItem(FavoriteItem item) {
        selectedPool.remove(item);
        int pos = favoriteItems.indexOf(item);
        if (pos >= 0) {
            adapter.notifyItemChangedSafely(pos);
        }
        selectionMode = !selectedPool.isEmpty();
        setButtonTop();
    }

    /**
     * In selection mode the formatted select_count text is colored red from index 2 up to, but not
     * including, its last character. Example: a 10-character string gets the span over indices 2
     * to 8. A result shorter than three characters would make setSpan throw.
     */
    private void updateTitle() {
        if (selectionMode) {
            final String fullText = String.format(resources.getString(R.string.select_count), selectedPool.size());
            SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(resources.getColor(R.color.colorRed));
            builder.setSpan(colorSpan, 2, fullText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(builder);
        } else {
            titleText.setText(resources.getString(R.string.mine_favorite));
        }
    }

    private void dismissActionPop() {
        if (null != actionPop && actionPop.isShowing()) {
            actionPop.dismiss();
        }
    }

    /**
     * Pairs with showMask. The status bar styling is restored together with the mask.
     */
    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    /**
     * Relies on the views found in setContent. The adapter is created here, so any method that
     * touches adapter has to run after setContent.
     */
    @SuppressLint("CheckResult")
    private void init() {
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(BoxUserFavoriteListActivity.this));
        closeDefaultAnimator();
        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);

        buttonBack.setOnClickListener(this::onBackClick);
        RxView.clicks(selectAllButton).subscribe(this::onSelectAllEvent);
        RxView.clicks(cancelSelectButton).subscribe(this::onCancelSelectEvent);
    }

    /**
     * 拉取数据
     */
    private void refresh() {
        // A cached result is shown with fromCache set to true. A cache failure only stops the
        // spinner, and the server result arrives through getFileList's observer.
        getFileList(new CacheCallBack() {
            @Override
            public void onSucceed(JSONObject jsonObject) {
                handleFavoriteResponse(jsonObject, true);
            }

            @Override
            public void onFailed(String error) {
                JCLog.i(TAG, "getFileList() CacheCallBack onFailed() ：" + error);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The popup is created lazily on first use and reused afterwards. show also refreshes its
     * button states.
     */
    private void showActionPop() {
        if (actionPop == null) {
            actionPop = new ActionPopup(this);
        }
        actionPop.show(hostActivity.getWindow().getDecorView());
    }

    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    /**
     * Selection mode is switched on even for an item that is already selected. Only a new item is
     * added and its row rebound, and setButtonTop then updates the bar and the select-all label.
     */
    @SuppressLint("CheckResult")
    private void selectItem(FavoriteItem item) {
        selectionMode = true;
        if (!selectedPool.contains(item)) {
            selectedPool.add(item);
            int pos = favoriteItems.indexOf(item);
            if (pos >= 0) {
                adapter.notifyItemChangedSafely(pos);
            }
        }
        setButtonTop();
    }

    @SuppressLint("CheckResult")
    private void addAllToSelection(List<FavoriteItem> fileCommonBeans) {
        JCLog.i(TAG, "addToLocalSelectPool() list=" + fileCommonBeans.size());
        selectionMode = true;
        selectedPool.addAll(fileCommonBeans);
        adapter.notifyDataSetChanged();
        JCLog.i(TAG, "addToLocalSelectPool() mLocalSelectedPool=" + selectedPool.size());
        setButtonTop();
    }

    /**
     * Gson maps the whole response onto FavoriteBean. getData() and getList() are dereferenced
     * without checks, so a non-null bean still needs both.
     */
    private void handleFavoriteResponse(JSONObject jsonObject, boolean fromCache) {
        FavoriteBean favoriteBean = new Gson().fromJson(jsonObject.toString(), FavoriteBean.class);
        if (favoriteBean == null) {
            JCLog.e(TAG, "Success response with wrong data:" + jsonObject.toString());
            return;
        }
        List<FavoriteItem> favoriteItems = favoriteBean.getData().getList();
        JCLog.i(TAG, "favoritelist  " + favoriteItems.size());
        // favoriteItems is final, so the new list is copied into it instead of replacing the
        // reference. setButtonTop then compares the selection against the new contents for the
        // select-all label.
        this.favoriteItems.clear();
        this.favoriteItems.addAll(favoriteItems);
        adapter.setData(this.favoriteItems, fromCache);
        setButtonTop();
        restoreLocalPaths();
    }

    private void resetSelection() {
        clearSelection();
    }

    void openInfo() {
        showInfoPop();
    }

    /**
     * Zero durations and no change animations make notifyItemChanged after a check toggle redraw a
     * row in place. The cast assumes the RecyclerView still uses its DefaultItemAnimator.
     */
    public void closeDefaultAnimator() {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Opens the selected item with the earliest modifytime through JcrcManager. For an image, the
     * gallery list holds every loaded image when one item is selected, or only the selected images
     * when there are several. Example: one image is picked in a list of 5 images and 2 videos,
     * which gives 5 gallery entries. Non-image types pass null. The selection is always reset
     * afterwards.
     */
    public void directPlay() {
        if (selectedPool.isEmpty()) {
            return;
        }

        ArrayList<FavoriteItem> favoriteItems = new ArrayList<>(selectedPool);
        if (favoriteItems.size() > 1) {
            Collections.sort(favoriteItems, (o1, o2) -> Long.compare(o1.getModifytime(), o2.getModifytime()));
        }
        FavoriteItem first = favoriteItems.get(0);
        if (null == first) {
            resetSelection();
            return;
        }

        FileCommonBean firstItem = FileUtil.toFileCommonBean(first);
        ArrayList<FileCommonBean> images = null;
        String fileType = FileTypes.getFileType(firstItem.getName());
        if ("image".equals(fileType)) {
            images = new ArrayList<>();
            List<FavoriteItem> fromProvider;
            if (favoriteItems.size() == 1) {
                fromProvider = new ArrayList<>(this.favoriteItems);
            } else {
                fromProvider = new ArrayList<>(selectedPool);
            }
            for (FavoriteItem item : fromProvider) {
                if ("image".equals(FileTypes.getFileType(item.getName()))) {
                    images.add(FileUtil.toFileCommonBean(item));
                }
            }
        }

        JcrcManager.getInstance().openOnScreenPage(fileType, firstItem, images, null, null);
        resetSelection();
    }

    /**
     * Runs from mask clicks, back presses and the popup's own onDismiss. The isShowing guard keeps
     * a repeated call from dismissing twice, and the action bar returns while selection mode
     * lasts.
     */
    public void dismissInfoPop() {
        if (null != infoPop && infoPop.isShowing()) {
            infoPop.dismiss();
        }
        hideMask();
        if (selectionMode) {
            showActionPop();
        }
    }

    /**
     * Hands the selection to MediaActionUtil.downloadList, clears it and starts a reload of the
     * list.
     */
    @SuppressLint("CheckResult")
    public void download() {
        if (selectedPool.isEmpty()) {
            return;
        }

        ArrayList downloadBeans = new ArrayList<>(selectedPool);
        MediaActionUtil.downloadList(activity, downloadBeans);

        resetSelection();
        refresh();
    }

    /**
     * Shows the loading hint, then passes cacheCallBack and a server observer to
     * AliceManager.getFav. Server success replaces the list with fromCache false, so an empty
     * result shows the empty hint; failure shows a toast and the load-fail hint; onSyncFinish
     * stops the refresh spinner.
     */
    public void getFileList(CacheCallBack cacheCallBack) {
        adapter.showEmptyHint(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
        // cached list stays valid for two days
        AliceManager.getFav(loadingBar, cacheCallBack, 172800000L, new AliceManager.SyncRetryObserver(this, false) {
            @Override
            protected void onSyncSuccess(final JSONObject response) {
                JCLog.i(TAG, "getFav onSyncSuccess resp  " + response.toString());

                handleFavoriteResponse(response, false);
            }

            @Override
            protected void onSyncFailure(final int errorCode, final String message, JSONObject data) {
                JCLog.i(TAG, "getfav failed" + errorCode + "," + message);
                JCToast.toastError(activity, errorCode, message);

                adapter.showEmptyHint(MyApplication.getInstance().getResources().getString(R.string.hint_load_fail));
            }

            @Override
            protected void onSyncFinish() {
                JCLog.i(TAG, "getFav onSyncFinish()");
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void onSyncStart() {
                JCLog.i(TAG, "getFav onSyncStart()");
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JCLog.i(TAG, "onActivityResult=" + requestCode);
        // The 311 branch copies the current selection to the folder returned in data.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 311:
                    JCLog.i(TAG, "onActivityResult TAG_UPLOAD_AND_PUTSHARE");

                    // The selection is copied into FileCommonBeans before resetSelection clears
                    // the pool.
                    List<FileCommonBean> putSharedList = new ArrayList<>();
                    for (FavoriteItem item : selectedPool) {
                        putSharedList.add(FileUtil.toFileCommonBean(item));
                    }

                    resetSelection();

                    if (!putSharedList.isEmpty()) {
                        String targetFolder = null;
                        String targetFilename = null;
                        if (data != null) {
                            targetFolder = data.getStringExtra("newParent");
                            targetFilename = data.getStringExtra("displayName");
                        }
                        // With no folder extra, the copy goes to "/share" and any display-name
                        // extra is dropped.
                        if (TextUtils.isEmpty(targetFolder)) {
                            targetFolder = "/share";
                            targetFilename = null;
                        }
                        MediaActionUtil.putSharedList(activity, putSharedList, targetFolder, targetFilename);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each press closes one layer in this order: info popup, more-actions sheet, selection, and
     * then the activity itself.
     */
    @Override
    public void onBackPressed() {
        if (null != infoPop && infoPop.isShowing()) {
            dismissInfoPop();
            return;
        }
        if (null != moreActionPop && moreActionPop.isShowing()) {
            dismissMoreActionPop();
            return;
        }
        if (selectionMode) {
            resetSelection();
        } else {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Reloads on every resume. Unlike refresh, a cache failure here leaves the spinner alone, and
     * onSyncFinish stops it. Closing the popups afterwards still brings the action bar back while
     * a selection survives.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getFileList(new CacheCallBack() {
            @Override
            public void onSucceed(JSONObject jsonObject) {
                handleFavoriteResponse(jsonObject, true);
            }

            @Override
            public void onFailed(String error) {
                JCLog.i(TAG, "getFileList() CacheCallBack onFailed() ：" + error);
            }
        });

        dismissActionPop();
        dismissMoreActionPop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Unregisters the receiver registered in setContent before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        JCEventManager.unRegister(taskEventReceiver);
        super.onDestroy();
    }

    void putShared() {
        MediaActionUtil.openDefaultFolderPicker(activity);
    }

    /**
     * Single place that syncs the top bar, bottom bar and title with selectionMode. The select-all
     * label reads cancel_all when every loaded item is selected. updateTitle runs on both
     * branches.
     */
    @SuppressLint("CheckResult")
    public void setButtonTop() {
        if (selectionMode) {
            buttonBack.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            cancelSelectButton.setVisibility(View.VISIBLE);
            if (selectedPool.containsAll(favoriteItems)) {
                selectButtonText.setText(getResources().getText(R.string.cancel_all));
            } else {
                selectButtonText.setText(getResources().getText(R.string.select_all));
            }
            showActionPop();
        } else {
            buttonBack.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
            cancelSelectButton.setVisibility(View.GONE);
            dismissActionPop();
            dismissMoreActionPop();
        }
        updateTitle();
    }

    /**
     * BaseActivity's content hook. The views have to be looked up before init uses them, and the
     * task receiver is registered last.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_favorite);
        recyclerView = findViewById(R.id.rv_catalog);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        buttonBack = findViewById(R.id.button_back);
        selectAllButton = findViewById(R.id.button_select_all);
        cancelSelectButton = findViewById(R.id.button_select_cancel);
        selectButtonText = findViewById(R.id.button_select_text);
        maskView = findViewById(R.id.mask_black);
        loadingBar = findViewById(R.id.mpb_loading);
        titleText = findViewById(R.id.tv_title);
        init();
        JCEventManager.register(taskEventReceiver);
    }

    /**
     * Shows details for one member of selectedPool, taken in HashSet iteration order. This is
     * normally the only member, since the details action is added only for a single selection. An
     * empty pool does nothing.
     */
    @SuppressLint("CheckResult")
    public void showInfoPop() {
        FavoriteItem first = null;
        for (FavoriteItem item : selectedPool) {
            first = item;
            break;
        }
        if (null == first) {
            return;
        }

        FileCommonBean firstItem = FileUtil.toFileCommonBean(first);
        dismissActionPop();

        if (null == infoPop) {
            infoPop = new BasePopup(activity) {
                @Override
                public void onDismiss() {
                    dismissInfoPop();
                }
            };
        }

        RxView.clicks(maskView).subscribe(this::onInfoDismissEvent);
        showMask();
        infoPop.show(firstItem, activity.getWindow().getDecorView());
    }

    /**
     * Sends the non-empty paths of a snapshot of the selection and sends nothing if there are
     * none. selectedItems is a copy, so the success callback removes exactly the items that were
     * sent even if the pool changes meanwhile. On failure the selection is still reset. A progress
     * dialog spans the request.
     */
    public void unFav() {
        JCLog.i(TAG, "unFav");
        List<String> paths = new ArrayList<>();
        List<FavoriteItem> selectedItems = new ArrayList<>(selectedPool);
        for (FavoriteItem item : selectedItems) {
            if (null == item || TextUtils.isEmpty(item.getPath())) {
                continue;
            }
            paths.add(item.getPath());
        }
        if (paths.isEmpty()) {
            return;
        }
        AliceManager.unfav(paths, new AliceManager.SyncRetryObserver(this, false) {
            @Override
            protected void onSyncSuccess(final JSONObject response) {
                favoriteItems.removeAll(selectedItems);
                resetSelection();
                adapter.setData(favoriteItems, false);
            }

            @Override
            protected void onSyncFailure(final int errorCode, final String message, JSONObject data) {
                JCLog.i(TAG, "unfav failed" + errorCode + "," + message.toString());
                JCToast.toastError(activity, errorCode, message);
                resetSelection();
            }

            @Override
            protected void onSyncFinish() {
                cancelProgressDialog();
            }

            @Override
            protected void onSyncStart() {
                showProgressDialog(true);
            }
        });
    }

    /**
     * Adapter over its own copy of the list plus one extra row: an empty-state view when there are
     * no items, otherwise a footer with the item count. Example: 3 items give 4 rows with the
     * footer at position 3, and 0 items give one empty row.
     */
    public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ItemViewHolder> {
        private RecyclerView recyclerView;
        private View emptyView;
        private View footerView;

        private List<FavoriteItem> items = new ArrayList<>();

        /**
         * ItemViewHolder checks the raw values 0 and 2, so these constants have to stay in step
         * with it.
         */
        private final int itemType = 0;
        private final int footerType = 2;
        private final int emptyType = 3;

        /**
         * Stable ids are switched on, with getItemId returning the position. The empty view is
         * inflated once here and shows the loading text until showEmptyHint changes it.
         */
        FavoriteAdapter() {
            setHasStableIds(true);
            emptyView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_empty, null);

            ImageView imageView = emptyView.findViewById(R.id.iv_default);
            imageView.setImageResource(R.mipmap.empty_list_favorite);

            TextView emptyText = emptyView.findViewById(R.id.text);
            emptyText.setText(resources.getString(R.string.hint_loading));
        }

        /**
         * Views may only be touched on the main thread, so a call from another thread posts the
         * text change through Observable.just onto AndroidSchedulers.mainThread().
         */
        @SuppressLint("CheckResult")
        void showEmptyHint(final String text) {
            if (null == emptyView) {
                return;
            }
            if (MyApplication.getInstance().isMainThread()) {
                TextView emptyText = emptyView.findViewById(R.id.text);
                emptyText.setText(text);
            } else {
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> setEmptyText(text, integer));
            }
        }

        private void setEmptyText(final String text, Integer integer) throws Exception {
            TextView emptyText = emptyView.findViewById(R.id.text);
            emptyText.setText(text);
        }

        /**
         * One holder class serves all three row types. Only the fields for its own type are looked
         * up, so bind needs type 0 and updateCount needs type 2, while the empty row leaves every
         * field null.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView timeText;
            TextView sizeText;
            TextView countText;
            CheckBox checkBox;
            ImageView iconView;
            View backgroundView;
            View checkClickArea;

            public ItemViewHolder(int itemType, @NonNull View itemView) {
                super(itemView);
                if (0 == itemType) {
                    nameText = itemView.findViewById(R.id.name);
                    timeText = itemView.findViewById(R.id.time);
                    sizeText = itemView.findViewById(R.id.size);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    iconView = itemView.findViewById(R.id.icon);
                    backgroundView = itemView.findViewById(R.id.v_background);
                    checkClickArea = itemView.findViewById(R.id.v_check_click_area);
                } else if (2 == itemType) {
                    countText = itemView.findViewById(R.id.tv_count);
                }
            }

            private void updateCount() {
                String count = items.size() + "项";
                countText.setText(count);
            }

            /**
             * In selection mode a row tap clicks the checkbox, so the same select or deselect path
             * runs as for a direct tap. Otherwise isExists equal to 1 opens a preview, and any
             * other value selects the item and asks whether to remove it from favorites.
             */
            private void onItemClick(final FavoriteItem item, final View view) {
                if (BoxUserFavoriteListActivity.this.selectionMode) {
                    checkBox.performClick();
                } else {
                    String fileName = item.getName();
                    String path = item.getPath();
                    if (item.isExists() == 1){
                        Bundle bundle = new Bundle();
                        bundle.putString("file_path", path);
                        bundle.putString("op_tag", "image_favorite");
                        JCPreviewManager.getInstance().openLocalCache(fileName, favoriteItems).openRemoteFile(activity, fileName, item, bundle);
                    } else {
                        selectItem(item);
                        showUnFavConfirm();
                    }
                }
            }

            private void onCheckAreaClick(final View checkAreaView) {
                checkBox.performClick();
            }

            /**
             * CompoundButton.performClick toggles the check state before the click listener runs,
             * so isChecked already holds the new state here.
             */
            private void onCheckChanged(final FavoriteItem item, final View buttonView) {
                if (checkBox.isChecked()) {
                    selectItem(item);
                } else {
                    deselectItem(item);
                }
            }

            /**
             * Rows are recycled, so the checked state and all three listeners are set again on
             * each bind for the current item. isExists equal to 0 with a path shows a type icon;
             * every other case loads a thumbnail keyed by the connected box code, MD5, size, path
             * and modifytime.
             */
            public void bind(final FavoriteItem item) {
                nameText.setText(item.getName());
                timeText.setText(item.getFiledate());
                sizeText.setText(item.getFilesize());

                boolean checked = selectedPool.contains(item);

                checkBox.setChecked(checked);
                backgroundView.setSelected(checked);

                if (item.isExists() == 0 && !TextUtils.isEmpty(item.getPath())) {
                    JCLoadManager.getInstance().displayImage(iconView, FileUtil.getFileIconResId(item.getPath()));
                } else {
                    JCLoadManager.getInstance().displayImage(
                            iconView, JCBoxManager.getInstance().findCurrConnBoxCode(),
                            CacheConsts.ImageType.IMAGE_THUMB, null, item.getMd5(),
                            item.getSize(), item.getPath(), item.getModifytime(), null,
                            0L, 0, 0, 0, null
                    );
                }

                itemView.setOnClickListener(view -> onItemClick(item, view));
                checkClickArea.setOnClickListener(this::onCheckAreaClick);
                checkBox.setOnClickListener(buttonView -> onCheckChanged(item, buttonView));
            }
        }

        /**
         * An IndexOutOfBoundsException from notifyItemChanged is caught and only printed, so a
         * stale position doesn't crash the caller.
         */
        public synchronized void notifyItemChangedSafely(final int pos) {
            try {
                this.notifyItemChanged(pos);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * The empty row is sized to the list height minus 100dp, and only when recyclerView is
         * known. The footer refreshes its count, and any other position binds the item there.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (emptyType == type && null != emptyView && null != recyclerView) {
                int height = recyclerView.getHeight();
                emptyView.getLayoutParams().height = (height - UnitUtil.dpToPx(100.0F));
            } else if (footerType == type) {
                holder.updateCount();
            } else {
                holder.bind(items.get(position));
            }
        }

        @Override
        @NonNull
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            // The single shared empty view gets the RecyclerView's height, which
            // onAttachedToRecyclerView has already set by the time any holder is created.
            if (type == emptyType) {
                int height = recyclerView.getHeight();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyView.setLayoutParams(params);
                return new ItemViewHolder(emptyType, emptyView);
            }

            if (type == footerType) {
                footerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_adapter_footer, viewGroup, false);
                return new ItemViewHolder(footerType, footerView);
            }

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_box_folder_adapter, viewGroup, false);
            return new ItemViewHolder(itemType, view);
        }

        /**
         * The old range is reported as removed, then the data is copied and the whole list
         * refreshed. The empty hint appears only for an empty non-cache result, so an empty cached
         * list keeps the loading text.
         */
        public void setData(List<FavoriteItem> datas, boolean fromCache) {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(datas);
            notifyDataSetChanged();

            if (!fromCache && items.isEmpty()) {
                showEmptyHint(resources.getString(R.string.hint_load_empty));
            }
        }

        /**
         * Adds one extra row: the empty view when there are no items, or the count footer
         * otherwise.
         */
        @Override
        public int getItemCount() {
            int count = items.size();
            if (null != emptyView && items.isEmpty()) {
                count += 1;
            }
            // footer showing the item count
            if (!items.isEmpty()) {
                count += 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer check comes first, so with items present the last position is always the
            // footer and never an item.
            if (!items.isEmpty() && position == getItemCount() - 1) {
                return footerType;
            }

            if (null != emptyView && items.isEmpty() && position == 0) {
                return emptyType;
            }

            return itemType;
        }

        /**
         * Ids equal positions, so a row's id follows its position, not its item.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }
    }

    /**
     * The left button only closes the dialog, and the right button, colored red, confirms and
     * calls unFav.
     */
    private void showUnFavConfirm() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setOnLeftClickListener(view -> dialog.dismiss());
        dialog.setOnRightClickListener(view -> onConfirmUnFav(dialog, view));
        dialog.setRightButtonTextColor(activity.getResources().getColor(R.color.colorRealRed));
        dialog.setContentText(activity.getResources().getString(R.string.fav_confirm_title));
        dialog.show();
    }
}
