/*
 * Lists the recordings stored on the connected box for one camera device, which comes from the
 * launching intent, and lets the user search, sort, select and act on them. getFileList asks the
 * presenter for a folder, keeps folders and files over one mebibyte, and mirrors the presenter's
 * data into allEntities. It then calls refresh, which filters by the search text on an IO thread
 * and shows the result on the main thread as searchResults. Ticking entries fills selectedPool,
 * and setButtonTop switches the top bar between title, search and selection states and shows the
 * bottom action bar. That bar and the more-actions menu turn the pool into sorted beans, clear it
 * and pass the beans to MediaActionUtil, while bus events keep the list in step with deletions,
 * moves, renames, favourites and box switches.
 */
package com.calvatix.sharebox.pages.iot;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.camera.model.DeviceInfo;
import app.box.JcrcManager;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.ActivityRecordBinding;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.pages.filelist.BasePresenter;
import com.calvatix.sharebox.pages.filelist.BoxFileListForIotCameraHistoryPresenter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileTypes;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

public class IotCameraHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "IotCameraHistoryActivity";
    /**
     * Self-reference used where inner classes, anonymous callbacks and method references need the
     * activity as a context or owner.
     */
    private IotCameraHistoryActivity activity = this;
    /**
     * Created only by SortHelper's constructor, so whenever it is non-null sortHelper is non-null
     * too; onBackPressed relies on that when it calls sortHelper.hideSortPopup.
     */
    private SortPopup sortPopup;
    private SortHelper sortHelper;

    protected Gson gson = new Gson();
    private ActivityRecordBinding binding;
    /**
     * Active sort code, read from the "sort_type" config key with default 12; it orders
     * allEntities, searchResults and the beans built from the selection, and is compared against
     * the stored value after the sort popup saves a new one.
     */
    private int sortType;
    private BoxFileListForIotCameraHistoryPresenter adapter;
    /**
     * Folder whose listing is shown; getFileList sets it before the request goes out, and each
     * response is compared against it so late answers for a folder the user already left are
     * dropped.
     */
    private String currentPath = null;
    /**
     * Fixed per device by handleIntent; reaching this path ends back navigation with finish().
     */
    private String recordRootPath = null;
    private View searchView;
    /**
     * Every entry loaded for the current folder after the size filter, sorted by sortType; it is a
     * synchronized list because filterBySearchText reads it on an IO thread while the main thread
     * rebuilds it.
     */
    private final List<FileDetailsEntity> allEntities = Collections.synchronizedList(new ArrayList<>());
    /**
     * Entries the adapter currently shows, that is, allEntities filtered by searchText; it is
     * touched only on the main thread and serves as the reference list for select-all.
     */
    private final ArrayList<FileDetailsEntity> searchResults = new ArrayList<>();
    /**
     * Hand-off between filterBySearchText on the IO thread and onSearchResult on the main thread;
     * it is volatile so the main thread sees the list the worker wrote.
     */
    private volatile List<FileDetailsEntity> filteredResults = new ArrayList<>();
    private boolean firstLoad = true;
    /**
     * 1024 * 1024 = 1,048,576 bytes; a file must be strictly larger than this to be listed, so a
     * file of exactly 1,048,576 bytes is dropped, while folders are kept whatever their size.
     */
    private final long sizeLimit = 1024*1024;
    private String recordName;
    /**
     * Box code recorded at each load; onResume and the connecting event compare it with the
     * current connection to notice a switch of box.
     */
    private String connectedBoxCode;
    /**
     * Token remembered by onResume; it starts null, so the first resume with a stored token counts
     * as a change.
     */
    private String userToken;
    private final Resources resources = MyApplication.getInstance().getResources();
    private MoreActionPopupWindow moreActionPopup;
    private ActionPopup actionPopup;
    private BasePopup infoPopup = null;
    /**
     * Entries the user has ticked; selectMode follows whether it is non-empty, and every action
     * reads it through getSelectedBeans before clearing it.
     */
    private final Set<FileDetailsEntity> selectedPool = new HashSet<>();
    private boolean selectMode = false;
    private boolean searchMode = false;
    /**
     * Last search text applied; onSearchTextChanged skips repeats of it, and each finished load
     * re-applies it through refresh.
     */
    private String searchText = "";

    private void showMask() {
        checkAndRunOnMainThread(this::showMaskView);
    }

    /**
     * Runs hideProgressView, not showProgressView: it hides the loading bar and stops the
     * swipe-refresh spinner, which is what load completion, onPause and the no-box path use it
     * for.
     */
    private void showProgressOnMain() {
        checkAndRunOnMainThread(this::hideProgressView);
    }

    private void showProgressViewOnMain() {
        checkAndRunOnMainThread(this::showProgressView);
    }

    private void showProgressView() {
        binding.mpbLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the stored sort code, which the sort popup writes just before this runs, and reloads
     * the current folder only when it differs from sortType, so picking the active sort again does
     * not refetch. Example: stored 21 while sortType is 12 makes sortType 21 and runs
     * getFileList(currentPath).
     */
    private void refreshIfSortChanged() {
        int newSortType = JCConfig.getInstance().getInt("sort_type", 12);
        if (sortType != newSortType){
            sortType = newSortType;
            getFileList(currentPath);
        }
    }

    /**
     * Filters allEntities on an IO thread and publishes on the main thread; the emitted Boolean is
     * only a signal, and the list itself travels through filteredResults. When calls overlap, each
     * main-thread callback copies whatever filteredResults holds at that moment.
     */
    @SuppressLint("CheckResult")
    public void refresh(String searchText) {

        JCLog.i(TAG, "refresh() searchText=" + searchText);

        Observable.create((ObservableEmitter<Boolean> emitter) -> filterBySearchText(searchText, emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onSearchResult);
    }

    /**
     * Any add turns select mode on, even when the entry was already in the pool; the adapter is
     * repainted only for a new entry, but the top bar and action bar are always refreshed through
     * setButtonTop.
     */
    @SuppressLint("CheckResult")
    public void addToSelectPool(FileDetailsEntity file) {
        selectMode = true;

        if(!selectedPool.contains(file)) {
            selectedPool.add(file);
            adapter.getAdapter().notifyDataSetChanged();
        }

        setButtonTop();
    }

    /**
     * Select-all passes searchResults here, so only the entries currently shown are added; the set
     * ignores entries that are already present.
     */
    @SuppressLint("CheckResult")
    private void addAllToSelectPool(List<FileDetailsEntity> list) {
        JCLog.i(TAG, "addToLocalSelectPool() list=" + list.size());

        selectMode = true;

        selectedPool.addAll(list);

        adapter.getAdapter().notifyDataSetChanged();

        JCLog.i(TAG, "addToLocalSelectPool() mLocalSelectedPool=" + selectedPool.size());

        setButtonTop();
    }

    /**
     * Empties both the shown list and the adapter's data but leaves allEntities as it is, so a
     * later refresh can rebuild the view from it.
     */
    private void clearSearchResults() {
        searchResults.clear();
        adapter.getAdapter().clearData();
    }

    /**
     * Leaves select mode, repaints the list so the check marks disappear, and through setButtonTop
     * restores the title bar and dismisses the action bar.
     */
    private void clearSelectPool() {
        JCLog.i(TAG, "removeAllFromLocalSelectPool");

        selectedPool.clear();

        selectMode = false;

        adapter.getAdapter().notifyDataSetChanged();

        setButtonTop();
    }

    @Override
    public void onResume() {
        JCLog.i(TAG, "onResume");
        super.onResume();
        // Resets to the device root when the connected box differs from the one used for the last
        // load, when the token changed, or when a token now exists but none was remembered; an
        // empty value on either side never counts as a box change. Only currentPath and userToken
        // are updated here, and the listing is not requested in this method.
        if ((!TextUtils.isEmpty(JCBoxManager.getInstance().findCurrConnBoxCode()) && !TextUtils.isEmpty(connectedBoxCode) && !JCBoxManager.getInstance().findCurrConnBoxCode().equals(connectedBoxCode))
                || (!TextUtils.isEmpty(JCDbManager.getInstance().getJCToken()) && !TextUtils.isEmpty(userToken) && !JCDbManager.getInstance().getJCToken().equals(userToken))
                || (!TextUtils.isEmpty(JCDbManager.getInstance().getJCToken()) && TextUtils.isEmpty(userToken))

        ) {

            currentPath = recordRootPath;
            userToken = JCDbManager.getInstance().getJCToken();
        }
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The binding must exist before init wires the views, and init must run before
        // handleIntent because getFileList uses the presenter created there.
        binding = ActivityRecordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        init();
        handleIntent(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // Result of the folder picker that move() opens with request code 312; the beans
                // are captured before the pool is cleared because getSelectedBeans reads the pool.
                case 312:
                    if (data != null) {
                        String newParentFolder = data.getStringExtra("newParent");
                        final List<FileCommonBean> beans = getSelectedBeans();
                        clearSelectPool();
                        MediaActionUtil.moveFiles(beans, newParentFolder, new ReqObserver() {
                            @Override
                            public void onFailure(int code, String msg, JSONObject body) {
                                JCLog.i(TAG, "doMove() mv onFailure():[" + code + "]" + msg);
                                JCToast.toastError(activity, code, msg);
                            }

                            @Override
                            public void onFinish() {
                                JCLog.i(TAG, "doMove() mv onFinish()");
                            }

                            @Override
                            public void onStart() {
                                JCLog.i(TAG, "doMove() mv onStart()");
                            }

                            @Override
                            public void onSuccess(JSONObject res) {
                                JCLog.i(TAG, "doMove() mv onSuccess()：" + res);

                                UserBoxEntity userBox = JCBoxManager.getInstance().findCurrConn();
                                // The server's message is shown only for boxes that report API
                                // version 1301 or above; the folder is reloaded after every
                                // successful move.
                                if (userBox != null && userBox.getApiVersionJcnas() >= 1301) {
                                    String msg = res == null ? null : res.optString("message");
                                    if (!TextUtils.isEmpty(msg)) {
                                        JCToast.show(msg);
                                    }
                                }
                                getFileList(currentPath);
                            }
                        });
                    }
                    break;

                case 311:
                    // The beans are taken and the pool cleared even when the result carries no
                    // data, so the selection is dropped either way.
                    List<FileCommonBean> selectedBeans = getSelectedBeans();
                    clearSelectPool();
                    if (data != null) {
                        String newParentFolder = data.getStringExtra("newParent");
                        String displayName = data.getStringExtra("displayName");
                        MediaActionUtil.putSharedList(activity, selectedBeans, newParentFolder, displayName);
                    }
                    break;
            }
        }
    }

    /**
     * Turns the pool into beans for the action helpers: it copies the set, skips null entries,
     * converts each one and sorts by the current sortType when there are two or more. Callers must
     * call it before clearSelectPool, otherwise they get an empty list.
     */
    private List<FileCommonBean> getSelectedBeans(){
        List<FileDetailsEntity> list = new ArrayList<>(selectedPool);
        List<FileCommonBean> beans = new ArrayList<>();

        for (FileDetailsEntity file : list) {
            if (file == null) {
                continue;
            }

            beans.add(FileUtil.toFileCommonBean(file));
        }

        if (beans.size() > 1) {
            Collections.sort(beans, FileComparators.getComparator(sortType));
        }
        return beans;
    }


    /**
     * Builds the bottom action bar on first use and refreshes its buttons for the current pool on
     * every call; showAtLocation does nothing while the bar is already visible, so the repeated
     * calls from setSelectModeUi only update the buttons.
     */
    public void showActionPop(){
        if (this.actionPopup == null){
            this.actionPopup = new ActionPopup(activity);
        }

        this.actionPopup.updateButtons();

        this.actionPopup.showAtBottom();
    }

    public void dismissActionPop(){
        if (this.actionPopup != null && this.actionPopup.isPopupShowing()){
            this.actionPopup.dismissPopup();
        }
    }

    /**
     * Hides the mask in every case and brings the action bar back while select mode is on, because
     * showInfoPop dismissed it.
     */
    public void dismissInfoPop(){

        if (this.infoPopup != null && this.infoPopup.isShowing()){
            this.infoPopup.dismiss();
        }

        hideMask();

        if (selectMode) {
            showActionPop();
        }
    }

    private void hideMask() {
        checkAndRunOnMainThread(this::hideMaskView);
    }

    private void hideMaskView() {
        binding.maskBlack.setVisibility(View.GONE);
        setStatusBar();
    }

    /**
     * Unlike dismissInfoPop, the action bar comes back depending on whether the pool is non-empty
     * rather than on selectMode.
     */
    private void dismissMoreActionPop(){
        if (this.moreActionPopup != null){
            this.moreActionPopup.dismiss();
        }

        hideMask();

        if (!selectedPool.isEmpty()) {
            showActionPop();
        }
    }

    private void onMorePopupDismissed(View v) {
        dismissMoreActionPop();
    }

    private void onMoreMaskClick(Unit unit) throws Exception {
        dismissMoreActionPop();
    }

    /**
     * Builds the menu from the selection: copy and move always, rename only for exactly one entry,
     * and details only for one entry that is not a folder. The copy is sorted with comparator 12,
     * the default sort code, so the sample entry handed to the popup is picked by that order and
     * not by set iteration. Example: a single folder selected gives copy, move and rename.
     */
    @SuppressLint("CheckResult")
    private void showMoreActionPopup(){
        if (selectedPool.isEmpty()) {
            JCLog.e(TAG, "showContent():Nothing checked!");
            return;
        }

        boolean hasDir = false;

        List<MoreActionPopupWindow.ActionItem> items = new ArrayList<>();
        List<FileDetailsEntity> list = new ArrayList<>(selectedPool);

        Collections.sort(list, FileComparators.getComparator(12));

        FileDetailsEntity anyone = list.get(0);

        items.add(buildCopyItem());
        items.add(buildMoveItem());

        final int count = list.size();

        if (count == 1) {
            items.add(buildRenameItem());
        }

        for (FileDetailsEntity item : list) {
            if (item.isDir()) {
                hasDir = true;
                break;
            }
        }
        if (count == 1 && !hasDir) {
            items.add(buildDetailsItem());
        }

        // The bottom action bar is closed first so only this popup sits over the list;
        // dismissMoreActionPop brings the bar back.
        dismissActionPop();

        if (this.moreActionPopup == null){
            this.moreActionPopup = new MoreActionPopupWindow(activity);
        }

        this.moreActionPopup.setOnCancelClickListener(this::onMorePopupDismissed);

        this.moreActionPopup.setData(anyone, currentPath, count, items);

        this.moreActionPopup.show(activity.getWindow().getDecorView());

        // Mask taps close this popup; the info and sort popups subscribe their own handlers to the
        // same mask when they open.
        RxView.clicks(binding.maskBlack).subscribe(this::onMoreMaskClick);

        showMask();
    }

    private MoreActionPopupWindow.ActionItem buildDetailsItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_info, resources.getString(R.string.check_details), this::onDetailsClick);
    }

    private MoreActionPopupWindow.ActionItem buildRenameItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_rename, resources.getString(R.string.rename), this::onRenameClick);
    }

    private MoreActionPopupWindow.ActionItem buildCopyItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_putshared, resources.getString(R.string.copy_to), this::onCopyClick);
    }

    private MoreActionPopupWindow.ActionItem buildMoveItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_move, resources.getString(R.string.my_folder_more_menu_move), this::onMoveClick);
    }

    private MoreActionPopupWindow.ActionItem buildCopyToItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_putshared, resources.getString(R.string.copy_to), this::onCopyToClick);
    }

    private void onDetailsClick(View v) {
        dismissMoreActionPop();
        showFileInfo();
    }

    public void showFileInfo() {
        showInfoPop();
    }

    /**
     * Shows details for one entry of the pool; with several selected it is whichever entry the set
     * copy yields first. The popup is built once, and its onDismiss override routes into
     * dismissInfoPop so the mask and action bar are restored however it closes.
     */
    @SuppressLint("CheckResult")
    public void showInfoPop(){
        if (selectedPool.isEmpty()) {
            return;
        }

        List<FileDetailsEntity> list = new ArrayList<>(selectedPool);
        FileDetailsEntity anyone = list.get(0);
        FileCommonBean bean = FileUtil.toFileCommonBean(anyone);

        dismissActionPop();

        if (this.infoPopup == null){
            this.infoPopup = new BasePopup(activity) {
                @Override
                public void onDismiss() {
                    dismissInfoPop();
                }
            };
        }

        RxView.clicks(binding.maskBlack).subscribe(this::onInfoDismissClick);

        showMask();

        this.infoPopup.show(bean, activity.getWindow().getDecorView());
    }

    private void onInfoDismissClick(Unit unit) throws Exception {
        dismissInfoPop();
    }

    private void onRenameClick(View v) {
        dismissMoreActionPop();
        rename();
    }

    /**
     * The pool is cleared before the empty check, so rename always ends select mode; only the
     * first bean after sorting is renamed, and the menu offers rename only for a single selection.
     */
    public void rename() {
        final List<FileCommonBean> beans = getSelectedBeans();

        clearSelectPool();

        if (beans.isEmpty()) {return;}

        FileCommonBean ske = beans.get(0);

        MediaActionUtil.showRenameDialog(activity, ske);
    }

    private void onCopyClick(View v) {
        dismissMoreActionPop();
        putShared();
    }

    /**
     * Collects the paths of selected folders, leaving the list null when none is a folder, and
     * passes them to the folder picker; the pool is not cleared here.
     */
    public void putShared() {
        ArrayList<String> dirList = null;

        for (FileDetailsEntity anyone : selectedPool) {
            if (anyone != null && anyone.isDir()) {
                if (dirList == null) {
                    dirList = new ArrayList<>();
                }

                dirList.add(anyone.getPath());
            }
        }

        MediaActionUtil.openFolderPickerForList(activity, dirList);
    }

    private void onMoveClick(View v) {
        dismissMoreActionPop();
        move();
    }

    /**
     * Collects folder paths the same way as putShared; the picker is opened with request code 312,
     * whose result onActivityResult turns into the actual move.
     */
    public void move() {
        ArrayList<String> exBoxCodes = null;

        for (FileDetailsEntity anyone : selectedPool) {
            if (anyone != null && anyone.isDir()) {
                if (exBoxCodes == null) {
                    exBoxCodes = new ArrayList<>();
                }

                exBoxCodes.add(anyone.getPath());
            }
        }

        MediaActionUtil.moveToFolder(activity, 312, exBoxCodes);
    }

    private void onCopyToClick(View v) {
        dismissMoreActionPop();
        putShared();
    }

    private void onSearchClick(Object r) throws Exception {
        searchMode = true;
        setButtonTop();
    }

    /**
     * Wires the list, paging, pull-to-refresh and top-bar buttons and registers the event
     * receiver, which onDestroy unregisters; sortType is read here before any load uses it.
     */
    @SuppressLint("CheckResult")
    private void init() {
        adapter = new BoxFileListForIotCameraHistoryPresenter(activity);
        sortType = JCConfig.getInstance().getInt("sort_type", 12);

        binding.rvCatalog.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        binding.rvCatalog.setAdapter(adapter.getAdapter());

        binding.rvCatalog.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging trigger: when scrolling settles with the last row visible and the
                // presenter reports more data, the current folder is requested again, which also
                // leaves search mode and clears the shown list. Position 0 is excluded, so a
                // one-row list never pages. Example: 20 rows with index 19 visible and more
                // available runs getFileList(currentPath).
                int lastVisibleItem = ((LinearLayoutManager) binding.rvCatalog.getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisibleItem > 0 && lastVisibleItem >= adapter.getAdapter().getItemCount() - 1 && adapter.isHasMore()) {
                    JCLog.d(TAG, "loadMore");
                    getFileList(currentPath);
                }
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        closeDefaultAnimator(binding.rvCatalog);
        binding.swipeRefreshLayout.setOnRefreshListener(this);

        RxView.clicks(binding.buttonBack).subscribe(this::onBackClick);

        // Sort and search use the throttled listener, while back, select-all and cancel use RxView
        // click streams.
        DeviceUtil.setThrottledClickListener(binding.ivButtonSort, this::onSortClick);

        DeviceUtil.setThrottledClickListener(binding.ivButtonSearch, this::onSearchClick);

        RxView.clicks(binding.buttonSelectAll).subscribe(this::onSelectAllClick);
        RxView.clicks(binding.buttonSelectCancel).subscribe(this::onCancelSelectClick);

        JCEventManager.register(eventReceiver);
    }

    /**
     * At the root the activity closes; deeper down, the search box is emptied before the parent
     * from BoxFolderUtil.getParentPath is loaded.
     */
    private void onBackClick(Unit unit) throws Exception {
        if (currentPath.equals(recordRootPath)) {
            finish();
        } else {
            JCLog.i(TAG,"RxView.clicks(buttonBack) getFileList");
            if (searchView != null) {
                EditText et = searchView.findViewById(R.id.et_search);
                et.setText("");
            }

            getFileList(BoxFolderUtil.getParentPath(currentPath));
        }
    }

    /**
     * Toggle: when every shown entry is already selected the whole pool is cleared, including
     * entries not currently shown; otherwise the shown entries are added.
     */
    private void onSelectAllClick(Unit unit) throws Exception {
        if (isAllSelected()) {
            clearSelectPool();
        } else {
            addAllToSelectPool(searchResults);
        }
    }

    /**
     * An empty pool is never all-selected; otherwise the check is against searchResults only, so
     * with nothing shown and a non-empty pool it returns true.
     */
    private boolean isAllSelected() {
        if (selectedPool.isEmpty()) {
            return false;
        }

        return selectedPool.containsAll(searchResults);
    }

    private void onCancelSelectClick(Unit unit) throws Exception {
        clearSelectPool();
    }

    /**
     * SortHelper is created on first use, and its constructor also creates the shared SortPopup.
     */
    private void onSortClick(Object r) throws Exception {

        if (sortHelper == null){
            sortHelper = new SortHelper();
        }

        sortHelper.showSortPopup();
    }

    @Override
    public void onBackPressed() {

        // Back is handled in priority order: info popup, sort popup, more-actions popup, select
        // mode, search mode, then folder navigation; each stage consumes the press, and the
        // activity finishes only at the root.
        if (this.infoPopup != null && this.infoPopup.isShowing()){
            dismissInfoPop();
            return;
        }
        if (this.sortPopup != null && this.sortPopup.isPopupShowing()) {
            sortHelper.hideSortPopup();
        } else if (this.moreActionPopup != null && this.moreActionPopup.isShowing()) {
            dismissMoreActionPop();
        } else if (selectMode) {
            clearSelectPool();
        } else if (searchMode) {
            exitSearchMode();
        } else {
            if (currentPath.equals(recordRootPath)) {
                finish();
            } else {
                JCLog.i(TAG,"onBack() getFileList");
                exitSearchMode();
                getFileList(BoxFolderUtil.getParentPath(currentPath));
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
        JCEventManager.unRegister(eventReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Needs a DeviceInfo under "item"; without it the activity shows an error and finishes.
        // The root path and title join device name and id with no separator, so name "Door" and id
        // "7" give "/share/Record/Door7" and the title "Door7". This also runs from onNewIntent,
        // restarting at the new device's root.
        DeviceInfo deviceInfo = (DeviceInfo) intent.getSerializableExtra("item");
        if(deviceInfo==null){
            JCToast.show(resources.getString(R.string.error_intent_info));
            finish();
            return;
        }

        this.recordRootPath = this.currentPath = "/share/Record/"+deviceInfo.getDeviceName()+deviceInfo.getId();
        this.recordName = deviceInfo.getDeviceName()+deviceInfo.getId();

        getFileList(this.currentPath);
    }

    @Override
    public void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause");

        // Leaving the screen stops any loading indicator through showProgressOnMain.
        showProgressOnMain();
    }

    @Override
    public void onRefresh() {
        JCLog.d(TAG, "onRefresh()");
        // The presenter is reset before the current folder is requested again.
        adapter.reset();
        getFileList(currentPath);
    }

    @Override
    public void onStart() {
        super.onStart();

        JCLog.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        JCLog.i(TAG, "onStop");
    }

    private void hideProgressView() {
        binding.mpbLoading.setVisibility(View.INVISIBLE);
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    private void showMaskView() {
        binding.maskBlack.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    public void getFileList(String path) {

        // Without a box it opens the add-box page and returns, leaving currentPath unchanged.
        // Otherwise it switches currentPath, leaves search mode, empties the shown list, records
        // the box code and asks the presenter for the listing; each data batch is size-filtered,
        // mirrored into allEntities and shown again through refresh.
        JCLog.i(TAG, "getFileList():path=" + path);

        if (JCBoxManager.getInstance().isNoBoxUser()) {
            PageRouter.openAddBox(activity);
            showProgressOnMain();
            return;
        }

        this.currentPath = path;

        exitSearchMode();

        clearSearchResults();

        firstLoad = false;
        connectedBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        adapter.loadData(33, path, sortType, new BasePresenter.LoadCallback<List<FileDetailsEntity>>() {
            @Override
            public void onData(List<FileDetailsEntity> data) {
                // A response for a folder other than the current one is ignored, so quick
                // navigation cannot mix listings.
                if (!currentPath.equals(path)) {
                    return;
                }

                List<FileDetailsEntity> list = new ArrayList<>();

                // keep folders and files larger than the size limit
                for (FileDetailsEntity e : data) {
                    if (e.getSize() > sizeLimit || e.isDir()) {
                        list.add(e);
                    }
                }

                // allEntities is rebuilt from the presenter's copy after the batch is added, so it
                // holds everything the presenter holds and not just this batch.
                adapter.addItems(list);
                allEntities.clear();
                allEntities.addAll(adapter.getDataCopy());

                sortList(allEntities, sortType);

                // Re-applies the current search text; the shown list changes only once the
                // background filter finishes.
                refresh(searchText);
            }


            @Override
            public void onError(int code, String msg) {
                // Only error code 1000 is reported and changes the empty-view text; other codes
                // keep the loading hint set in onStart.
                if (1000 == code) {
                    JCLog.e(TAG, "getFileList() " + code + ":" + msg);
                    JCToast.toastError(activity, code, msg);
                    adapter.getAdapter().setEmptyViewText(MyApplication.getInstance().getResources().getString(R.string.hint_load_fail));
                }
            }

            @Override
            public void onSuccess(List<FileDetailsEntity> data) {
            }

            @Override
            public void onStart() {
                adapter.getAdapter().setEmptyViewText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
            }

            @Override
            public void onFinish() {
                showProgressOnMain();
            }
        });
    }

    public boolean isSelected(FileDetailsEntity file) {
        return selectedPool.contains(file);
    }

    /**
     * 从集合中移除选中的项
     */
    @SuppressLint("CheckResult")
    public void removeFromSelectPool(FileDetailsEntity fileDetailsEntity) {
        // Select mode ends once the last entry is removed, and through setButtonTop that also
        // hides the action bar.
        this.selectedPool.remove(fileDetailsEntity);
        selectMode = !this.selectedPool.isEmpty();

        adapter.getAdapter().notifyDataSetChanged();

        setButtonTop();
    }

    public void download() {
        final List<FileCommonBean> beans = getSelectedBeans();
        clearSelectPool();
        MediaActionUtil.downloadList(activity, beans);
    }

    /**
     * Plays or previews the first bean after sorting; the pool is kept when nothing is selected.
     * When that bean is an image, every image in the selection is passed along as the gallery
     * list.
     */
    public void directPlay() {
        final List<FileCommonBean> beans = getSelectedBeans();
        if (beans.isEmpty()) {
            return;
        }

        FileCommonBean ske = beans.get(0);
        clearSelectPool();
        if (ske == null) {
            return;
        }
        String ft = FileTypes.getFileType(ske.getName());
        ArrayList<FileCommonBean> images = null;
        if ("image".equals(ft)) {
            images = new ArrayList<>();
            for (FileCommonBean cb : beans) {
                String type = FileTypes.getFileType(cb.getName());
                if ("image".equals(type)) {
                    images.add(cb);
                }
            }
        }
        JcrcManager.getInstance().openOnScreenPage(ft, ske, images, null, null);
    }

    public void delete() {
        final List<FileCommonBean> beans = getSelectedBeans();
        clearSelectPool();
        MediaActionUtil.deleteRemoteList(activity, beans);
    }

    public void fav() {
        final List<FileCommonBean> beans = getSelectedBeans();
        clearSelectPool();
        MediaActionUtil.favoriteBeans(activity, beans);
    }

    @SuppressLint("CheckResult")
    private void setButtonTop(){
        // Three top-bar states, with select mode taking precedence over search mode: select mode
        // shows only the selection bar, search mode only the search box, and otherwise the title
        // with back and sort buttons.
        if (selectMode){
            setTitleVisible(false);
            setSelectModeUi(true);
            setSearchBarVisible(false);
        }else if (searchMode){

            setTitleVisible(false);
            setSelectModeUi(false);
            setSearchBarVisible(true);
        } else {
            setTitleVisible(true);
            setSelectModeUi(false);
            setSearchBarVisible(false);
        }
    }

    @SuppressLint("CheckResult")
    private void setSearchBarVisible(boolean visible) {
        // The search box is inflated from its ViewStub on first use and wired once: text changes
        // drive filtering, the clear icon empties the field, and cancel leaves search mode. Later
        // calls only toggle its visibility.
        if (visible) {
            if (searchView == null) {
                searchView = binding.viewStubSearch.inflate();
                EditText et = searchView.findViewById(R.id.et_search);
                ImageView iv = searchView.findViewById(R.id.iv_search_delete);
                TextView tv = searchView.findViewById(R.id.tv_search_cancel);
                RxTextView.textChanges(et).subscribe(this::onSearchTextChanged);
                RxView.clicks(iv).subscribe(c -> et.setText(""));
                RxView.clicks(tv).subscribe(this::onExitSearchClick);
            }

            searchView.setVisibility(View.VISIBLE);
        } else {
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
        }
    }

    private void sortList( List<FileDetailsEntity> list, int sortType) {
        // A null comparator for an unknown sort code leaves the list in its current order.
        Comparator comparator = FileComparators.getComparator(sortType);

        if (comparator != null) {
            Collections.sort(list, comparator);
        }
    }

    public void exitSearchMode() {
        // The text is cleared while searchMode is still true, so the text-change handler still
        // runs, resets searchText to empty and filters again before the mode is switched off.
        if (searchView != null) {
            EditText et = searchView.findViewById(R.id.et_search);
            et.setText("");
        }

        searchMode = false;
        setButtonTop();
    }

    private void setTitleVisible(boolean visible) {
        // The search icon is hidden in every state; at the root the device name is the title, and
        // elsewhere the folder's display name is.
        binding.ivButtonSearch.setVisibility(View.GONE);
        if (visible) {
            binding.ivButtonSort.setVisibility(View.VISIBLE);
            binding.buttonBack.setVisibility(View.VISIBLE);
            binding.buttonBackText.setVisibility(View.VISIBLE);
            if (currentPath.equals(recordRootPath)){
                binding.buttonBackText.setText(recordName);
            } else {
                binding.buttonBackText.setText(BoxFolderUtil.getDisplayName(currentPath));
            }
        } else {
            binding.ivButtonSort.setVisibility(View.GONE);
            binding.buttonBack.setVisibility(View.GONE);
            binding.buttonBackText.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the field. In select mode the select-all label switches between
     * cancel-all and select-all, the action bar is shown or dismissed depending on whether the
     * pool is empty, and the count title is built.
     */
    @SuppressLint("CheckResult")
    private void setSelectModeUi(boolean selectMode) {
        if (selectMode) {
            binding.buttonSelectAll.setVisibility(View.VISIBLE);

            if (isAllSelected()) {
                binding.buttonSelectText.setText(getResources().getText(R.string.cancel_all));
            } else {
                binding.buttonSelectText.setText(getResources().getText(R.string.select_all));
            }

            binding.buttonSelectCancel.setVisibility(View.VISIBLE);

            if (selectedPool.isEmpty()) {
                dismissActionPop();
            } else {
                showActionPop();
            }

            String number = String.format(resources.getString(R.string.select_count), selectedPool.size());
            SpannableStringBuilder style = new SpannableStringBuilder(number);
            // Colours the text from index 2 up to the character before the last one, so the
            // formatted text needs at least three characters for that range to be valid. Example:
            // a 10-character text gets indices 2 to 8 coloured.
            style.setSpan(new ForegroundColorSpan(resources.getColor(R.color.colorRed)), 2, number.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.tvTitle.setText(style);
        } else {
            binding.tvTitle.setVisibility(View.GONE);
            binding.buttonSelectAll.setVisibility(View.GONE);
            binding.buttonSelectCancel.setVisibility(View.GONE);

            dismissActionPop();
        }
    }

    private void onExitSearchClick(Unit unit) throws Exception {
        exitSearchMode();
    }

    private void onSearchTextChanged(CharSequence text) throws Exception {

        // Ignored outside search mode and when the text has not changed, so setting the same text
        // again does not filter again.
        if (!searchMode) {
            return;
        }

        String searchText = text.toString();

        if (this.searchText.equals(searchText)) {
            return;
        }

        this.searchText = searchText;

        JCLog.i(TAG, "TEST_EMPTY:etSearch textChanges refresh");
        refresh(this.searchText);
    }

    /**
     * Case-insensitive substring match on the name, with empty text keeping every entry; for
     * example "cam" matches "BackCam_01.mp4". The list's lock is held for the whole scan so the
     * main thread cannot rebuild allEntities partway through.
     */
    private void filterBySearchText(final String searchText, ObservableEmitter<Boolean> emitter) throws Exception {
        final List<FileDetailsEntity> found = new ArrayList<>();

        synchronized (allEntities) {
            for (int i=0; i<allEntities.size();i++) {
                FileDetailsEntity f = allEntities.get(i);
                String name = f.getName();

                if (TextUtils.isEmpty(searchText) || name.toLowerCase().contains(searchText.toLowerCase())) {
                    found.add(f);
                }
            }

            Collections.sort(found, FileComparators.getComparator(sortType));

            // Only a completion signal is emitted. The filtered entries are kept in filteredResults,
            // which onSearchResult copies into searchResults on the main thread.
            filteredResults = found;
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    private void onSearchResult(Boolean b) throws Exception {
        // Copies the entries out of filteredResults instead of sharing that list, so a later
        // background filter cannot change the list given to the adapter.
        searchResults.clear();
        searchResults.addAll(filteredResults);
        JCLog.i(TAG, "refresh:mSearchResults=" + searchResults.size());

        adapter.getAdapter().setData(searchResults);
        setButtonTop();
    }

    /**
     * Bottom popup with two sort rows, time and name; it keeps its own copy of the sort code,
     * reloads it from config each time it opens, and on a pick saves it and lets SortHelper reload
     * and close.
     */
    class SortPopup {

        private View contentView;
        private PopupWindow popupWindow;
        /**
         * Separate from the activity's sortType; the two are reconciled through the config in
         * refreshIfSortChanged.
         */
        private int sortType;

        private LinearLayout sortTimeButton, sortNameButton;

        /**
         * Position 0 is the time row and position 1 the name row, matching the tens digit minus
         * one in updateSortIcons.
         */
        private LinearLayout[] sortButtons;
        SortPopup(Activity context) {
            this.contentView = LayoutInflater.from(context).inflate(R.layout.view_my_box_sort_pop, null);

            sortTimeButton = contentView.findViewById(R.id.ll_sort_modifytime);
            sortNameButton = contentView.findViewById(R.id.ll_sort_name);

            initPopup();
        }

        private void initPopup() {
            sortButtons = new LinearLayout[]{sortTimeButton, sortNameButton};

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(sortTimeButton, this::onSortTimeClick);
            DeviceUtil.setThrottledClickListener(sortNameButton, this::onSortNameClick);
        }

        /**
         * On the active row the first child is shown, the second is marked selected and the third
         * is the direction arrow; the other rows hide them. Example: 21 gives index 1 and order 1,
         * so the name row is active with the descending arrow, while 12 marks the time row with
         * the ascending arrow.
         */
        private void updateSortIcons(int sortType) {
            // tens digit picks the sort key, units digit the order (2 = ascending)
            final int index = sortType/10- 1;
            final int order = sortType%10;

            for (int i=0; i<sortButtons.length; i++) {
                if (i == index) {
                    sortButtons[i].getChildAt(0).setVisibility(View.VISIBLE);
                    sortButtons[i].getChildAt(1).setSelected(true);
                    sortButtons[i].getChildAt(2).setVisibility(View.VISIBLE);

                    if (order == 2) {
                        ((ImageView) sortButtons[i].getChildAt(2)).setImageResource(R.mipmap.my_box_sort_order_asc);
                    } else {
                        ((ImageView) sortButtons[i].getChildAt(2)).setImageResource(R.mipmap.my_box_sort_order_desc);
                    }

                } else {
                    sortButtons[i].getChildAt(0).setVisibility(View.INVISIBLE);
                    sortButtons[i].getChildAt(1).setSelected(false);
                    sortButtons[i].getChildAt(2).setVisibility(View.INVISIBLE);
                }
            }
        }

        private void onSortTimeClick(Object r) throws Exception {
            // Clicking the active time row flips between 11 and 12; coming from any other code it
            // starts at 12. Examples: 12 becomes 11, 11 becomes 12, and 22 becomes 12.
            if (sortType >= 10 && sortType < 20) {
                if (sortType == 11) {
                    sortType = 12;
                } else {
                    sortType = 11;
                }
            } else {
                sortType = 12;
            }

            applySortType();
        }

        private void applySortType() {
            // The code is saved before refreshSort because refreshIfSortChanged reads the stored
            // value to decide whether to reload.
            updateSortIcons(sortType);

            JCConfig.getInstance().saveInt("sort_type", sortType);

            sortHelper.refreshSort();
            sortHelper.hideSortPopup();
        }

        private void onSortNameClick(Object r) throws Exception {
            // Mirrors the time row: 21 and 22 flip, and any other code becomes 22.
            if (sortType >= 20 && sortType < 30) {
                if (sortType == 21) {
                    sortType = 22;
                } else {
                    sortType = 21;
                }
            } else {
                sortType = 22;
            }

            applySortType();
        }


        private void loadSortType() {
            sortType = JCConfig.getInstance().getInt("sort_type", 12);
            updateSortIcons(sortType);
        }

        private void toggleSortPopup(View v, int offsetY) {
            // The stored code is reloaded before showing so the icons match the latest choice; the
            // vertical offset lifts the popup above the navigation bar.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                loadSortType();
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, offsetY);
            }
        }

        public void dismissPopup(){
            if(popupWindow!=null&&popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }

        public boolean isPopupShowing() {
            // popupWindow is always built in the constructor, so it is never null here.
            return popupWindow.isShowing();
        }

        public void showSortPopup(View r) {
            toggleSortPopup(r, NavigationBarUtil.getNavigationBarHeight(IotCameraHistoryActivity.this.activity));
        }
    }

    /**
     * 监听事件
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            // Handles file and connection events from the bus; init registers the receiver and
            // onDestroy unregisters it.
            switch (event.getType()) {
                case FILE_CHANGE:
                    // Changes to the presenter's list happen under its lock, and the adapter gets
                    // a fresh copy only when onRenameInMulti reports a change.
                    synchronized (adapter.getDataList()) {
                        if (onRenameInMulti(event, adapter.getDataList(), FileDetailsEntity.class)) {
                            adapter.getAdapter().setData(adapter.getDataCopy());
                        }
                    }
                    break;
                case FILE_DELETE_REMOTE_LIST: {
                    List<FileCommonBean> fets = event.getDataList();

                    if (fets == null || fets.isEmpty()) {
                        break;
                    }

                    boolean updated = false;

                    synchronized (adapter.getDataList()) {
                        // Removes every entry whose path equals a deleted bean's path, checking
                        // all entries for each bean; the adapter is repainted only when something
                        // was removed.
                        for (FileCommonBean fet : fets) {
                            Iterator<FileDetailsEntity> iterator = adapter.getDataList().iterator();

                            while (iterator.hasNext()) {
                                FileDetailsEntity file = iterator.next();
                                if (fet.getPath().equals(file.getPath())) {
                                    iterator.remove();
                                    updated = true;
                                }
                            }
                        }

                        if (updated) {
                            adapter.getAdapter().setData(adapter.getDataCopy());
                        }
                    }
                    break;
                }

                case FILE_MOVE: {
                    ArrayList<String> paths = (ArrayList<String>) event.getDataList();

                    if (paths == null || paths.isEmpty()) {
                        return;
                    }

                    // One reload is enough: the first moved path whose parent is the shown folder
                    // triggers getFileList and ends handling.
                    for (String path : paths) {
                        String folder = BoxFolderUtil.getParentPath(path);
                        if (folder.equals(currentPath)) {
                            getFileList(currentPath);
                            return;
                        }
                    }
                }

                    break;
                case CONNECT_SESSION_CONNECTING:
                    JCLog.i(TAG, "JCEventReceiver:CONNECT_SESSION_CONNECTING");
                    String curr = JCBoxManager.getInstance().findCurrConnBoxCode();
                    // The list is kept when a box code was recorded and the current one is empty
                    // or the same; a recorded "A" with current "B", or no recorded code at all,
                    // clears the shown results.
                    if (!TextUtils.isEmpty(connectedBoxCode) && (TextUtils.isEmpty(curr) || connectedBoxCode.equals(curr))) {
                        break;
                    }

                    clearSearchResults();

                    break;

                case FILE_FAVORITE_LIST:
                    JCLog.i(TAG, "FILE_FAVORITE_LIST");

                    List<FileCommonBean> fets = event.getDataList();

                    if (fets == null || fets.isEmpty()) {
                        return;
                    }

                    FileCommonBean f = fets.get(0);
                    String parentPath = BoxFolderUtil.getParentPath(f.getPath());

                    JCLog.d(TAG, "firstBean ParentPath=" + parentPath + " | mPath=" + currentPath);

                    // The whole batch is handled only when the first bean's parent is the shown
                    // folder.
                    if (!parentPath.equals(currentPath)) {
                        return;
                    }

                    List<FileDetailsEntity> res = new ArrayList<FileDetailsEntity>();
                    // Works on a snapshot of allEntities, but the favourite flag is set on the
                    // shared entity objects themselves, so the new state is already visible
                    // through allEntities and searchResults before the lists are rebuilt.
                    List<FileDetailsEntity> le = new ArrayList<>(allEntities);
                    for (int i=0; i<fets.size(); i++) {
                        f = fets.get(i);
                        if (f == null || TextUtils.isEmpty(f.getPath())) {
                            continue;
                        }

                        String path = f.getPath();

                        for (int j=0; j<le.size(); j++) {
                            FileDetailsEntity e = le.get(j);
                            if (e.getPath().equals(path)) {
                                e.setIsfav(f.getIsfav()); // 最新的收藏状态
                                res.add(e);
                                break;
                            }
                        }
                    }

                    if (le.isEmpty()) {
                        return;
                    }

                    // allEntities is rebuilt from the unmatched entries plus the updated ones and
                    // re-sorted, so it ends with the same entries carrying fresh flags.
                    List<FileDetailsEntity> untouched = new ArrayList<>(le);

                    untouched.removeAll(res);

                    List<FileDetailsEntity> toDrop = new ArrayList<>(res);

                    toDrop.removeAll(le);

                    res.removeAll(toDrop);


                    allEntities.clear();
                    allEntities.addAll(untouched);
                    allEntities.addAll(res);
                    Collections.sort(allEntities, FileComparators.getComparator(sortType));

                    // res is narrowed to entries already in searchResults; those are removed and
                    // re-added, so the shown list keeps its membership and is re-sorted with the
                    // new flags.
                    toDrop = new ArrayList<>(res);
                    toDrop.removeAll(searchResults);
                    res.removeAll(toDrop);

                    searchResults.removeAll(res);
                    searchResults.addAll(res);
                    Collections.sort(searchResults, FileComparators.getComparator(sortType));

                    adapter.getAdapter().setData(searchResults);

                    break;

                default:
                    break;

            }
        }
    };

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Bottom action bar for the selection with play, download, delete, favourite or unfavourite,
     * and more. Every action except play and more takes the selected beans, clears the pool and
     * passes them to MediaActionUtil.
     */
    class ActionPopup {
        private View contentView;
        private PopupWindow popupWindow;
        private BaseActivity context;

        private LinearLayout infoButton, directPlayButton;
        private LinearLayout downloadButton, favButton, unfavButton, moreButton, deleteButton;

        ActionPopup(BaseActivity context) {
            this.context = context;
            this.contentView = LayoutInflater.from(context).inflate(R.layout.view_my_box_folder_action_pop, null);

            directPlayButton = contentView.findViewById(R.id.ll_direct_play);
            infoButton = contentView.findViewById(R.id.ll_info);
            // The info row stays invisible but keeps its place in the layout.
            infoButton.setVisibility(View.INVISIBLE);
            favButton = contentView.findViewById(R.id.ll_fav);
            unfavButton = contentView.findViewById(R.id.ll_unfav);

            downloadButton = contentView.findViewById(R.id.ll_download);
            deleteButton = contentView.findViewById(R.id.ll_del);
            moreButton = contentView.findViewById(R.id.ll_more);

            initPopup();
        }

        private void initPopup() {
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(directPlayButton, this::onDirectPlayClick);

            DeviceUtil.setThrottledClickListener(downloadButton, this::onDownloadClick);
            DeviceUtil.setThrottledClickListener(deleteButton, this::onDeleteClick);
            DeviceUtil.setThrottledClickListener(moreButton, this::onMoreClick);
            DeviceUtil.setThrottledClickListener(favButton, this::onFavClick);
            DeviceUtil.setThrottledClickListener(unfavButton, this::onUnfavClick);
        }

        private void onDirectPlayClick(Object r) throws Exception {
            directPlay();
        }

        private void onDownloadClick(Object r) throws Exception {
            final List<FileCommonBean> beans = getSelectedBeans();
            clearSelectPool();
            MediaActionUtil.downloadList(context, beans);
        }

        private void onDeleteClick(Object r) throws Exception {
            final List<FileCommonBean> beans = getSelectedBeans();
            clearSelectPool();
            MediaActionUtil.deleteRemoteList(context, beans);
        }

        private void onMoreClick(Object r) throws Exception {
            showMoreActionPopup();
        }

        private void onFavClick(Object r) throws Exception {
            final List<FileCommonBean> beans = getSelectedBeans();
            clearSelectPool();
            MediaActionUtil.favoriteBeans(context, beans);
        }

        private void onUnfavClick(Object r) throws Exception {
            final List<FileCommonBean> beans = getSelectedBeans();
            clearSelectPool();
            MediaActionUtil.favoriteBeans(context, beans);
        }

        /**
         * Recomputed each time showActionPop runs. Download is enabled only without folders, and
         * play only when no folder was met, fewer than two files were counted and each counted
         * file is an image, audio, video or document. Scanning stops at the first folder, so the
         * counts then cover only entries seen before it. Example: two videos, one a favourite,
         * give download on, play off because the count is 2, and the favourite button because 1 ≠
         * 2.
         */
        void updateButtons() {
            // Both buttons are first set back to enabled; they are reached through the outer
            // actionPopup field, which showActionPop assigns before calling here.
            setLayoutEnabled(actionPopup.downloadButton, true);
            setLayoutEnabled(actionPopup.directPlayButton, true);

            final List<FileDetailsEntity> list = new ArrayList<>(selectedPool);

            boolean hasDir = false;
            boolean canPreviewOrPlay = true;
            int count = 0;
            int favCount = 0;

            for (FileDetailsEntity e : list) {
                if (e.isDir()) {
                    hasDir = true;
                    canPreviewOrPlay = false;
                    break;
                }

                ++count;

                if (e.isIsfav()) {
                    favCount++;
                }

                if (!canPreviewOrPlay) {
                    continue;
                }

                final String name = e.getName();
                if (!FileUtil.isImage(name) && !FileUtil.isAudio(name) && !FileUtil.isVideo(name) && !FileUtil.isDocument(name)) {
                    canPreviewOrPlay = false;
                }
            }

            setLayoutEnabled(actionPopup.downloadButton, !hasDir);
            canPreviewOrPlay  = count >= 2 ? false : canPreviewOrPlay;
            setLayoutEnabled(actionPopup.directPlayButton, canPreviewOrPlay);

            // With a folder selected, favourite is shown but disabled. When every counted file is
            // a favourite, which also holds for an empty pool since 0 == 0, unfavourite is shown;
            // otherwise favourite is shown.
            if (hasDir) {
                unfavButton.setVisibility(View.INVISIBLE);
                favButton.setVisibility(View.VISIBLE);

                setLayoutEnabled(favButton, false);
                setLayoutEnabled(unfavButton, false);

            } else if (favCount == list.size()) {
                unfavButton.setVisibility(View.VISIBLE);
                favButton.setVisibility(View.INVISIBLE);
                setLayoutEnabled(unfavButton, true);
                setLayoutEnabled(favButton, false);
            } else {
                unfavButton.setVisibility(View.INVISIBLE);
                favButton.setVisibility(View.VISIBLE);
                setLayoutEnabled(favButton, true);
                setLayoutEnabled(unfavButton, false);
            }
        }

        public void dismissPopup(){
            if(popupWindow!=null&&popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void showAtBottom( ) {
            showAtLocation(contentView, NavigationBarUtil.getNavigationBarHeight(context));
        }

        public void showAtRoot( View root) {
            showAtLocation(root, 0);
        }

        public void showAtLocation(View v, int offsetY) {
            // Showing is skipped while the bar is already visible, so repeated calls keep its
            // current placement.
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, offsetY);
            }
        }
    }

    /**
     * Only the layout and its direct children change state; deeper descendants keep theirs.
     */
    private void setLayoutEnabled(LinearLayout layout, boolean enable) {
        layout.setEnabled(enable);

        for (int i=0; i<layout.getChildCount(); i++) {
            layout.getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * Opens and closes the sort popup together with the black mask and forwards sort changes to
     * refreshIfSortChanged.
     */
    class SortHelper {
        SortHelper() {
            if (sortPopup == null) {
                sortPopup = new SortPopup(IotCameraHistoryActivity.this);
            }
        }

        @SuppressLint("CheckResult")
        void showSortPopup() {
            // Mask taps now close the sort popup.
            RxView.clicks(binding.maskBlack).subscribe(this::onSortPopupOutsideClick);
            showMask();

            sortPopup.showSortPopup(activity.getWindow().getDecorView());
        }

        private void onSortPopupOutsideClick(Unit unit) throws Exception {
            hideSortPopup();
        }

        void hideSortPopup() {
            // The mask is hidden even when the popup was not showing.
            if (sortPopup != null && sortPopup.isPopupShowing()) {
                sortPopup.dismissPopup();
            }

            hideMask();
        }

        void refreshSort() {
            refreshIfSortChanged();
        }
    }
}
