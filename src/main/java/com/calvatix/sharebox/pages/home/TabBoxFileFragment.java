/*
 * Shows one connected box's content in three tabs: the file space rooted at /file, the share space
 * at /share, and the external storage list, whose entries open storage content folders. Tab
 * clicks, the back button and breadcrumb taps go through changePage or getFileList, which ask the
 * matching presenter for data. handleFileListResult and the search and storage callbacks then fill
 * the single RecyclerView, whose adapter is swapped among three presenters. pageType, currentPath,
 * the selection pool and the searchMode and selectMode flags are shared by everything here, and
 * requestUiUpdate turns them into header visibility through updateUi. Events from JCEventManager,
 * registered in initViews and unregistered in onDestroyView, remove, refresh or reset the list.
 * The sort popup and the action popups drive moves, copies, favorites, downloads and playback of
 * the selection.
 */
package com.calvatix.sharebox.pages.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;
import app.box.JcrcManager;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.RootPath;
import com.calvatix.framwork.box.bean.StorageInfo;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.FragmentMyBoxBinding;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.pages.filelist.BasePresenter;
import com.calvatix.sharebox.pages.filelist.BoxFilePresenter;
import com.calvatix.sharebox.pages.filelist.ExternalFileListPresenter;
import com.calvatix.sharebox.pages.filelist.SearchTabFilePresenter;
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

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

/**
 * 首页－盒子列表片段
 */
@Route
public class TabBoxFileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "TabBoxFileFragment";
    private static final String LOG_TAG = "TabBoxFileFragment";
    //绑定视图
    protected HomeActivity homeActivity;
    protected Gson gson = new Gson();
    private FragmentMyBoxBinding binding;
    //页面
    private int pageType; //页面类型
    /**
     * Folder shown on cloud pages. It is /file or /share at the two tab roots, the storage root's
     * path on a storage content page, and null on the storage list page, where initConfig clears
     * it. On every page but the storage list, updateUi treats a value that does not start with
     * /jccloud, /share or /file as broken and resets the page.
     */
    private String currentPath = null; // 页面标识，和页面类型&逻辑路径对应
    /**
     * displayName and logicName are set together by changePage and are non-null only after
     * openShareRoot opens a storage content page. When currentPath ends with logicName the page is
     * at that storage's top folder, so the back button shows displayName and going back returns to
     * the storage list.
     */
    private String displayName = null; // 显示名称
    private String logicName = null; // 逻辑名称
    private String rootName;
    private String token;
    private final TabBoxFileFragment self = this;
    //页面的状态
    private int sortType;
    /**
     * Box code recorded by checkIfNeedClearPage on each file list load. The
     * CONNECT_SESSION_CONNECTING event compares it with the connected box to decide whether the
     * lists must be reset.
     */
    private String boxCode; //判断用户是否有切换
    // 本地选中列表
    private final Set<FileDetailsEntity> localSelectedPool = new HashSet<>();
    // Presenters
    private BoxFilePresenter fileAdapter;
    private ExternalFileListPresenter storageAdapter;
    private SearchTabFilePresenter searchAdapter;
    // Popup windows
    private MoreActionPopupWindow moreMenuPopup;
    private SortPopup sortPopup;
    private SortPopupController sortController;
    private BasePopup detailsPopup = null;
    private ActionPopup folderActionPopup;
    // Search view (lazy-inflated)
    private View searchView;
    // Resources
    private final Resources resources = MyApplication.getInstance().getResources();
    // State flags
    private boolean searchMode = false;
    /**
     * True while the selection pool holds entries. updateUi gives it priority over searchMode when
     * it picks which header to show.
     */
    private boolean selectMode = false;
    //是否是首次创建
    private final AtomicBoolean newCreateFlag = new AtomicBoolean(true);
    //搜索
    private String searchText = "";
    /**
     * Receives app-wide events while the view exists. A return inside the switch leaves onReceived
     * at once, which here has the same effect as break.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case TASK_FINISH: { // 下载完成刷新小点
                    JCLog.i(LOG_TAG, "mJCEventReceiver:TASK_FINISH");
                    requestUiUpdate();
                    // 更新下载文件对应的映射关系
                    TaskInfoTable task = (TaskInfoTable) event.getData();
                    updateLocalPathFromTask(task);
                    break;
                }
                case TASK_REMOVE: // 取消任务刷新小点
                case TASK_ADDED: // 下载添加刷新小点
                case TASK_ADDED_LIST:
                case TASK_MANAGER_INIT_SUCCESS: // 初始化成功时刷新小点
                    JCLog.d(LOG_TAG, "event.getType()=" + event.getType());
                    requestUiUpdate();
                    break;
                case FILE_DELETE_REMOTE_LIST: {
                    // While searching, the search is requested again with the presenter's saved
                    // text and sort type instead of editing the file list. FILE_CHANGE below does
                    // the same.
                    if (searchMode) {
                        if (searchAdapter != null) {
                            searchFileName(searchAdapter.getSearchStr(), searchAdapter.getSortType());
                        }
                        return;
                    }
                    List<FileCommonBean> deletedFiles = event.getDataList();
                    if (deletedFiles == null || deletedFiles.isEmpty() || fileAdapter == null) {
                        return;
                    }
                    // Edits the presenter's live list under its lock. Each deleted path is
                    // compared with every entry, so several entries sharing one path are all
                    // removed. The adapter gets a fresh copy only when something was actually
                    // removed.
                    synchronized (fileAdapter.getDataList()) {
                        boolean changed = false;
                        for (FileCommonBean deletedFile : deletedFiles) {
                            Iterator<FileDetailsEntity> iterator = fileAdapter.getDataList().iterator();
                            while (iterator.hasNext()) {
                                FileDetailsEntity entry = iterator.next();
                                if (deletedFile.getPath().equals(entry.getPath())) {
                                    iterator.remove();
                                    changed = true;
                                }
                            }
                        }
                        if (changed) {
                            fileAdapter.getAdapter().setItems(fileAdapter.getDataCopy());
                        }
                    }
                    break;
                }
                case FILE_CHANGE: { // 文件有变化
                    if (searchMode) {
                        if (searchAdapter != null) {
                            searchFileName(searchAdapter.getSearchStr(), searchAdapter.getSortType());
                        }
                        return;
                    }
                    synchronized (fileAdapter.getDataList()) {
                        // homeActivity.onRenameInMulti updates the live list for the rename event.
                        // A true result means entries changed, so the adapter is given a new copy.
                        if (homeActivity.onRenameInMulti(event, fileAdapter.getDataList(), FileDetailsEntity.class)) {
                            fileAdapter.getAdapter().setItems(fileAdapter.getDataCopy());
                        }
                    }
                    break;
                }
                case FILE_MOVE: {//文件移动
                    ArrayList<String> paths = (ArrayList<String>) event.getDataList();
                    if (paths == null || paths.isEmpty()) {
                        return;
                    }
                    // Refreshes at most once: the loop stops at the first moved path whose parent
                    // is the folder on screen. Example: moving /file/a/x.txt while viewing /file/a
                    // calls onRefresh, while moving /file/b/y.txt does nothing.
                    for (String path : paths) {
                        String parentPath = BoxFolderUtil.getParentPath(path);
                        if (parentPath.equals(currentPath)) {
                            onRefresh();
                            break;
                        }
                    }
                    break;
                }
                case CONNECT_SESSION_CONNECTING: {
                    JCLog.i(LOG_TAG, "JCEventReceiver:CONNECT_SESSION_CONNECTING");
                    // 刷新右上角
                    requestUiUpdate();
                    String connectedBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                    // 盒子未切换时不处理
                    if (!TextUtils.isEmpty(boxCode) && (TextUtils.isEmpty(connectedBoxCode) || boxCode.equals(connectedBoxCode))) {
                        break;
                    }
                    if (fileAdapter != null) {
                        fileAdapter.reset();
                    }
                    if (searchMode) {
                        exitSearchMode();
                    }
                    //当前物理盒存储页
                    if (isStorageContentPage()) {
                        pageType = 35;
                        updatePageTabs();
                        initConfig(currentPath);
                        ensureStorageAdapterBound();
                        requestUiUpdate();
                    } else if (isStorageRootPage()) {
                        storageAdapter.getAdapter().setData(new ArrayList<>());
                    } else {
                        // Cloud pages drop back to the first segment of the current path. No load
                        // starts here; a following CONNECTED event calls onRefresh, which loads
                        // that folder.
                        currentPath = BoxFolderUtil.getFirstSegment(currentPath);
                    }
                    break;
                }
                case CONNECT_SESSION_CONNECTED: // 连接成功更新数据
                    JCLog.i(LOG_TAG, "JCEventReceiver:CONNECT_SESSION_CONNECTED");
                    onRefresh();
                    break;
                case FILE_FAVORITE_LIST: {//收藏消息
                    JCLog.i(TAG, "FILE_FAVORITE_LIST");
                    List<FileCommonBean> favList = event.getDataList();
                    if (favList == null || favList.isEmpty()) {
                        return;
                    }
                    // Favorite flags change in the presenter's data and the adapter is redrawn
                    // from a copy, without reloading from the box.
                    fileAdapter.updateFavorite(favList);
                    fileAdapter.getAdapter().setItems(fileAdapter.getDataCopy());
                    break;
                }
                case CREATE_FOLDER_SUCCESS://创建文件夹成功
                {
                    Object object = event.getData();
                    if (!(object instanceof Bundle)) {
                        return;
                    }
                    Bundle bundle = (Bundle) object;
                    String page = bundle.getString("page");
                    // The page tag matches the one createFolder passes to showCreateDirView. A
                    // folder created from this fragment is therefore opened at once, and one
                    // created elsewhere only refreshes the list. Both happen only when the new
                    // folder's parent is the folder on screen.
                    boolean isNewCreate = Objects.equals(page, "TabBoxFileFragment");
                    String path = bundle.getString("path");
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    String parentPath = BoxFolderUtil.getParentPath(path);
                    if (TextUtils.isEmpty(parentPath)) {
                        return;
                    }
                    if (parentPath.equals(currentPath)) {
                        if (isNewCreate) {
                            getFileList(path);
                        } else {
                            onRefresh();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    // ========== Page type helpers ==========

    private boolean isFilePage() {
        // Page type values used throughout: 32 is the file tab, 33 the share tab, 35 the storage
        // list and 36 a storage content page, matching the roots initConfig gives each.
        return 32 == pageType;
    }

    private boolean isSharePage() {
        return 33 == pageType;
    }

    private boolean isStorageRootPage() {
        return 35 == pageType;
    }

    private boolean isStorageContentPage() {
        return 36 == pageType;
    }

    // ========== Page type change ==========

    private void switchPageType(int newType) {
        // Passing nulls also clears displayName and logicName, so leaving a storage content page
        // forgets which storage it came from.
        changePage(newType, null, null, null);
    }

    private void changePage(int newType, String path, String displayName, String logicName) {
        JCLog.d(LOG_TAG, "changePageType " + newType + " | path:" + path + " | displayName:" + displayName + " | logicName:" + logicName);
        this.displayName = displayName;
        this.logicName = logicName;
        // Tabs, roots and presenters are reconfigured only when the type actually changes.
        // Choosing the current tab again skips this step and just reloads below.
        if (pageType != newType) {
            pageType = newType;
            updatePageTabs();
            initConfig(path);
            requestUiUpdate();
        }
        // Type 35 loads the storage list and leaves the file presenter alone. Other types set the
        // root or the given path, attach the file adapter, reset its paging and load from scratch.
        // 32 and any unlisted type fall through to /file.
        switch (pageType) {
            case 33:
                currentPath = "/share";
                break;
            case 35:
                ensureStorageAdapterBound();
                loadStorageRoot();
                return;
            case 36:
                currentPath = path;
                break;
            default:
                currentPath = "/file";
                break;
        }
        ensureFileAdapterBound();
        fileAdapter.reset();
        onRefresh();
    }

    private void updatePageTabs() {
        // Checking a tab this way fires the group's checked listener, which moves the underline in
        // onTabChecked. It does not fire the RxView click handlers, so it starts no load.
        if (isStorageRootPage() || isStorageContentPage()) {
            binding.rgTitleTab.rbTabRight.setChecked(true);
        } else {
            if (isSharePage()) {
                binding.rgTitleTab.rbTabCenter.setChecked(true);
            } else {
                binding.rgTitleTab.rbTabLeft.setChecked(true);
            }
        }
    }

    // ========== Adapter lifecycle ==========

    private void ensureFileAdapterBound() {
        // Returns early when the file adapter is already attached, so repeated calls do not
        // reattach it and rebuild the rows. The attach itself is handed to
        // homeActivity.checkAndRunOnMainThread.
        if (fileAdapter.getAdapter() == binding.rvCatalog.getAdapter()) {
            return;
        }
        homeActivity.checkAndRunOnMainThread(() -> bindFileAdapter());
    }

    private void bindFileAdapter() {
        binding.rvCatalog.setAdapter(fileAdapter.getAdapter());
        // Clearing first keeps a single load-more listener, because each bind method adds its own
        // listener for a different presenter.
        binding.rvCatalog.clearOnScrollListeners();
        binding.rvCatalog.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layout = LinearLayoutManager.class.cast(binding.rvCatalog.getLayoutManager());
                int lastVisibleItemPosition = layout.findLastVisibleItemPosition();
                // Loads the next page when the last visible row is the last item and the presenter
                // reports more. Example: with 50 rows, position 49 and isHasMore true call
                // getFileList(currentPath) again. Position 0 never triggers, so a one-row list
                // never asks for more.
                if (lastVisibleItemPosition > 0 && lastVisibleItemPosition >= fileAdapter.getAdapter().getItemCount() - 1 && fileAdapter.isHasMore()) {
                    JCLog.d(LOG_TAG, "loadMore");
                    getFileList(currentPath);
                }
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void ensureStorageAdapterBound() {
        if (storageAdapter.getAdapter() == binding.rvCatalog.getAdapter()) {
            return;
        }
        homeActivity.checkAndRunOnMainThread(() -> bindStorageAdapter());
    }

    private void bindStorageAdapter() {
        binding.rvCatalog.setAdapter(storageAdapter.getAdapter());
        // The storage list has no paging, so it gets no scroll listener.
        binding.rvCatalog.clearOnScrollListeners();
    }

    private void ensureSearchAdapterBound() {
        if (binding.rvCatalog.getAdapter() == searchAdapter.getAdapter()) {
            return;
        }
        homeActivity.checkAndRunOnMainThread(() -> bindSearchAdapter());
    }

    private void bindSearchAdapter() {
        binding.rvCatalog.setAdapter(searchAdapter.getAdapter());
        binding.rvCatalog.clearOnScrollListeners();
        binding.rvCatalog.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layout = LinearLayoutManager.class.cast(binding.rvCatalog.getLayoutManager());
                int lastVisibleItemPosition = layout.findLastVisibleItemPosition();
                // Same paging rule as the file list, but the next search page reuses the text and
                // sort type the search presenter saved.
                if (lastVisibleItemPosition > 0 && lastVisibleItemPosition >= searchAdapter.getAdapter().getItemCount() - 1 && searchAdapter.hasMore()) {
                    JCLog.d(LOG_TAG, "loadMore");
                    searchFileName(searchAdapter.getSearchStr(), searchAdapter.getSortType());
                }
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    // ========== Adapter data operations ==========

    private void notifyFileAdapterUpdated() {
        // notifyFileAdapterUpdated, refreshFileItems and refreshAdapterItems all redraw every row
        // of the file adapter so selection marks repaint. None of them touches the search adapter.
        fileAdapter.getAdapter().notifyDataSetChanged();
    }

    private void refreshFileItems() {
        fileAdapter.getAdapter().notifyDataSetChanged();
    }

    private void refreshAdapterItems() {
        fileAdapter.getAdapter().notifyDataSetChanged();
    }

    private boolean isSearchAdapterActive() {
        if (searchAdapter == null) {
            return false;
        }
        // The search adapter counts as active only while it is the adapter attached to rvCatalog,
        // not merely while searchMode is set.
        return binding.rvCatalog.getAdapter() == searchAdapter.getAdapter();
    }

    // ========== Selection ==========
    @SuppressLint("CheckResult")
    public void addSelectedFile(FileDetailsEntity entity) {
        // The pool is a HashSet, so adding an entry that is already selected changes nothing, but
        // the rows and the header are still redrawn.
        selectMode = true;
        localSelectedPool.add(entity);
        homeActivity.checkAndRunOnMainThread(() -> refreshFileItems());
        requestUiUpdate();
    }

    @SuppressLint("CheckResult")
    public void removeSelectedFile(FileDetailsEntity entity) {
        localSelectedPool.remove(entity);
        homeActivity.checkAndRunOnMainThread(() -> refreshAdapterItems());
        // selectMode follows the pool: removing the last entry ends select mode, and updateUi then
        // brings back the normal header.
        selectMode = !localSelectedPool.isEmpty();
        requestUiUpdate();
    }

    public boolean isSelected(FileDetailsEntity entity) {
        return localSelectedPool.contains(entity);
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @SuppressLint("CheckResult")
    private void clearSelection() {
        JCLog.i(LOG_TAG, "removeAllFromLocalSelectPool");
        // Clears the pool and the mode together. Every finished action reaches this through
        // clearSelectionState.
        localSelectedPool.clear();
        selectMode = false;
        homeActivity.checkAndRunOnMainThread(() -> refreshAdapterItems());
        requestUiUpdate();
    }

    @SuppressLint("CheckResult")
    private void addToLocalSelectPool(List<FileDetailsEntity> entities) {
        JCLog.i(LOG_TAG, "addToLocalSelectPool() list=" + entities.size());
        selectMode = true;
        // Adding a whole list sets select mode even when the list is empty, in which case the
        // header shows a count of zero.
        localSelectedPool.addAll(entities);
        homeActivity.checkAndRunOnMainThread(() -> notifyFileAdapterUpdated());
        JCLog.i(LOG_TAG, "addToLocalSelectPool() mLocalSelectedPool=" + localSelectedPool.size());
        requestUiUpdate();
    }

    @SuppressLint("CheckResult")
    private void clearPageInfo() {
        JCLog.d(LOG_TAG, "clearPageInfo() ");
        // Empties the pool but leaves selectMode as it is. checkIfNeedClearPage calls it when the
        // box or the folder changes.
        localSelectedPool.clear();
        requestUiUpdate();
    }

    private List<FileCommonBean> collectSelectedBeans() {
        // Converts entries in the HashSet's iteration order, not the order on screen, and skips
        // null entries. Callers collect before clearing the selection, because clearing empties
        // the pool this reads.
        List<FileCommonBean> list = new ArrayList<>();
        for (FileDetailsEntity entity : localSelectedPool) {
            if (entity == null) {
                continue;
            }
            list.add(FileUtil.toFileCommonBean(entity));
        }
        return list;
    }

    // ========== UI state queries ==========

    private boolean isAllSelected() {
        // Compares against the rows actually selectable on screen: the search items, or the file
        // data minus the presenter's getLoadedFiles entries. Example: a pool {a,b} with rows [a,b]
        // is all selected, but with rows [a,b,c] it is not. An empty pool never counts as all
        // selected.
        boolean isEmpty = localSelectedPool.isEmpty();
        if (isEmpty) {
            return false;
        }
        List<FileDetailsEntity> items;
        if (isSearchAdapterActive()) {
            items = searchAdapter.getItems();
        } else {
            items = fileAdapter.getDataCopy();
            items.removeAll(fileAdapter.getLoadedFiles());
        }
        return localSelectedPool.size() == items.size() &&
                localSelectedPool.containsAll(items);
    }

    void clearSelectionState() {
        clearSelection();
    }

    // ========== Folder action popup visibility ==========

    public void showFolderActionPopup() {
        if (folderActionPopup == null) {
            // The popup is created once and reused. showDefault refreshes its buttons on every
            // call, even when it is already open. The sort button stays disabled while the panel
            // covers the bottom bar.
            folderActionPopup = new ActionPopup(homeActivity);
        }
        folderActionPopup.showDefault();
        binding.ivButtonSort.setEnabled(false);
        homeActivity.setBottomViewVisbility(View.INVISIBLE);
    }

    public void hideBottomPanel() {
        // Works even before the popup exists. It always re-enables sort and restores the
        // activity's bottom bar, which undoes showFolderActionPopup.
        ActionPopup popup = folderActionPopup;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        binding.ivButtonSort.setEnabled(true);
        homeActivity.setBottomViewVisbility(View.VISIBLE);
    }


    // ========== Search mode ==========

    private void enterSearchMode() {
        // Only flips the flag and redraws the header. The search bar appears through updateUi, and
        // nothing is requested until text is submitted.
        searchMode = true;
        requestUiUpdate();
    }

    @SuppressLint("CheckResult")
    private void showContent() {
        // Builds the "more" menu for the current selection, so it needs at least one selected
        // entry.
        if (localSelectedPool.isEmpty()) {
            JCLog.e(LOG_TAG, "showContent():Nothing checked!");
            return;
        }
        List<MoreActionPopupWindow.ActionItem> list = new ArrayList<>();
        List<FileDetailsEntity> select = new ArrayList<>(localSelectedPool);
        // Sorting by SORT_LOCAL_TIME_ASC decides which entry heads the menu; that entry and its
        // parent folder are passed to the popup.
        Collections.sort(select, FileComparators.getComparator(FileComparators.SORT_LOCAL_TIME_ASC)); //排序
        FileDetailsEntity file = select.get(0);
        // On pageType 34 copy and move are left out. Rename needs exactly one entry, and details
        // needs one entry that is not a folder. Example: two selected files give only copy and
        // move.
        boolean hideCopyMove = 34 == pageType;
        if (!hideCopyMove) {
            list.add(createCopyItem());
        }
        if (!hideCopyMove) {
            list.add(createMoveItem());
        }
        int size = select.size();
        if (size == 1) {
            list.add(createRenameItem());
        }
        boolean hasDir = false;
        for (FileDetailsEntity entity : select) {
            if (entity.isDir()) {
                hasDir = true;
                break;
            }
        }
        // 详情
        if (size == 1 && !hasDir) {
            list.add(createDetailsItem());
        }
        //bottomLayout
        hideBottomPanel();
        //show pop-up
        RxView.clicks(binding.maskBlack).subscribe(o -> onMaskClick(o));
        // The action panel is hidden before the menu opens, and dismissPopups brings it back
        // afterwards if anything is still selected. A tap on the black mask closes the menu.
        showMaskOverlay();
        homeActivity.setBottomViewVisbility(View.GONE);
        if (moreMenuPopup == null) {
            moreMenuPopup = new MoreActionPopupWindow(homeActivity);
        }
        moreMenuPopup.setOnCancelClickListener(cancelView -> onMoreMenuClose(cancelView));
        moreMenuPopup.setData(file, BoxFolderUtil.getParentPath(file.getPath()), size, list);
        moreMenuPopup.show(homeActivity.getWindow().getDecorView());
    }

    private MoreActionPopupWindow.ActionItem createDetailsItem() {
        // Each menu item pairs an icon, a label and a handler. Each handler closes the menu first
        // and then acts on the selection.
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_info, resources.getString(R.string.check_details), view -> onDetailsClick(view));
    }

    private MoreActionPopupWindow.ActionItem createMoveItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_move, resources.getString(R.string.my_folder_more_menu_move), view -> onMoveClick(view));
    }

    private MoreActionPopupWindow.ActionItem createRenameItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_rename, resources.getString(R.string.rename), view -> onRenameClick(view));
    }

    private MoreActionPopupWindow.ActionItem createCopyItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_putshared, resources.getString(R.string.copy_to), view -> onCopyClick(view));
    }

    private void exitSearchMode() {
        // Does nothing unless search mode is on. Clearing the text field stops the old query from
        // showing next time. The file list is redrawn from the presenter's data copy, which the
        // search never changed.
        if (!searchMode) {
            return;
        }
        if (searchView != null) {
            EditText et = searchView.findViewById(R.id.et_search);
            et.setText("");
        }
        searchMode = false;
        requestUiUpdate();
        // 退出搜索时，恢复非搜索的数据
        if (isStorageRootPage()) {
            ensureStorageAdapterBound();
        } else {
            ensureFileAdapterBound();
            fileAdapter.getAdapter().setItems(fileAdapter.getDataCopy());
        }
    }

    // ========== Refresh indicator ==========

    private void showRefreshIndicator() {
        binding.mpbLoading.setVisibility(View.VISIBLE);
    }

    private void hideRefreshIndicator() {
        // Hides both the top progress bar and the pull-to-refresh spinner, so it ends either kind
        // of refresh.
        binding.mpbLoading.setVisibility(View.INVISIBLE);
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    private void hideRefreshing() {
        // hideRefreshing and showLoading go through checkAndRunOnMainThread because load callbacks
        // call them.
        homeActivity.checkAndRunOnMainThread(() -> hideRefreshIndicator());
    }

    private void showLoading() {
        homeActivity.checkAndRunOnMainThread(() -> showRefreshIndicator());
    }

    // ========== UI visibility ==========

    public void setPathBarVisible(boolean visibility) {
        if (visibility) {
            if (isStorageRootPage()) {
                binding.rgTitleTab.getRoot().setVisibility(View.VISIBLE);
                binding.buttonBack.setVisibility(View.GONE);
            } else if (isStorageContentPage()) {
                binding.rgTitleTab.getRoot().setVisibility(View.GONE);
                binding.buttonBack.setVisibility(View.VISIBLE);
                // At a storage's top folder, meaning the path ends with logicName, the back label
                // shows the storage's displayName. Deeper folders show their own last path name.
                if (!TextUtils.isEmpty(logicName) && currentPath.endsWith(logicName)) {
                    binding.buttonBackText.setText(displayName);
                } else {
                    binding.buttonBackText.setText(BoxFolderUtil.getDisplayName(currentPath));
                }
            } else {
                // At a cloud root the tabs replace the back button. Inside a subfolder the tabs
                // hide and the back button shows the folder's name.
                if (BoxFolderUtil.isRootPath(currentPath)) {
                    binding.rgTitleTab.getRoot().setVisibility(View.VISIBLE);
                    binding.buttonBack.setVisibility(View.GONE);
                    binding.buttonBackText.setText(rootName);
                } else {
                    binding.buttonBackText.setText(BoxFolderUtil.getDisplayName(currentPath));
                    binding.rgTitleTab.getRoot().setVisibility(View.GONE);
                    binding.buttonBack.setVisibility(View.VISIBLE);
                }
            }
        } else {
            binding.buttonBack.setVisibility(View.GONE);
            binding.rgTitleTab.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the right-hand title buttons. Showing them also recomputes the task dot, and
     * hiding them hides the dot as well.
     */
    private void setTopBarVisible(boolean visibility) {
        if (visibility) {
            binding.groupTitleRightButtons.setVisibility(View.VISIBLE);
            updateDotRed();
        } else {
            binding.groupTitleRightButtons.setVisibility(View.GONE);
            binding.buttonTaskImgHint.setVisibility(View.GONE);
        }
    }

    private void setSelectModeVisible(boolean visibility) {
        if (visibility) {
            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.buttonSelectAll.setVisibility(View.VISIBLE);
            // The label reads cancel-all when every selectable row is selected, and select-all
            // otherwise.
            if (isAllSelected()) {
                binding.buttonSelectText.setText(getResources().getText(R.string.cancel_all));
            } else {
                binding.buttonSelectText.setText(getResources().getText(R.string.select_all));
            }
            binding.buttonSelectCancel.setVisibility(View.VISIBLE);
            // The action panel follows the pool: it stays open while anything is selected.
            if (localSelectedPool.isEmpty()) {
                hideBottomPanel();
            } else {
                showFolderActionPopup();
            }
            String text = String.format(resources.getString(R.string.select_count), localSelectedPool.size());
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
            // Colors the text from index 2 up to, but not including, the last character. Example:
            // a 10-character text colors indices 2 through 8. The formatted text must therefore be
            // at least three characters long.
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.colorRed)), 2, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.tvTitle.setText(spannableString);
        } else {
            binding.tvTitle.setVisibility(View.GONE);
            binding.buttonSelectAll.setVisibility(View.GONE);
            binding.buttonSelectCancel.setVisibility(View.GONE);
            hideBottomPanel();
        }
    }

    private void onTabChecked(RadioGroup group, int checkedId) {
        // 分类对应索引
        if (checkedId == binding.rgTitleTab.rbTabLeft.getId()) {
            //左面分类
            binding.ivUnderlineLeft.setVisibility(View.VISIBLE);
            // Only moves the underline. Loading is done by the separate RxView click handlers on
            // each tab.
            binding.ivUnderlineCenter.setVisibility(View.INVISIBLE);
            binding.ivUnderlineRight.setVisibility(View.INVISIBLE);
        } else if (checkedId == binding.rgTitleTab.rbTabCenter.getId()) {
            //中间分类
            binding.ivUnderlineLeft.setVisibility(View.INVISIBLE);
            binding.ivUnderlineCenter.setVisibility(View.VISIBLE);
            binding.ivUnderlineRight.setVisibility(View.INVISIBLE);
        } else if (checkedId == binding.rgTitleTab.rbTabRight.getId()) {
            //右边分类
            binding.ivUnderlineLeft.setVisibility(View.INVISIBLE);
            binding.ivUnderlineCenter.setVisibility(View.INVISIBLE);
            binding.ivUnderlineRight.setVisibility(View.VISIBLE);
        }
    }

    // ========== UI update decision ==========

    @SuppressLint("CheckResult")
    public void requestUiUpdate() {
        homeActivity.checkAndRunOnMainThread(() -> updateUi());
    }

    private void updateUi() {
        // Headers are chosen in priority order: select mode first, then search mode, then the
        // normal path and top bars.
        if (selectMode) {    // 选择状态优先处理
            setSearchBarVisible(false);//隐藏搜索栏
            setPathBarVisible(false);//隐藏文件路径
            setTopBarVisible(false);//隐藏右上角按钮
            setSelectModeVisible(true);//显示选择
            binding.vHstsc.setVisibility(View.GONE);
            return;
        }
        if (searchMode) {
            setPathBarVisible(false);//隐藏文件路径
            setTopBarVisible(false);
            setSelectModeVisible(false);
            setSearchBarVisible(true);
            binding.vHstsc.setVisibility(View.GONE);
            return;
        }
        setPathBarVisible(true);
        setTopBarVisible(true);
        setSelectModeVisible(false);
        setSearchBarVisible(false);
        // The breadcrumb row is shown only when it holds path segments.
        List<String> path = binding.vHstsc.getPathList();
        if (path == null || path.isEmpty()) {
            binding.vHstsc.setVisibility(View.GONE);
        } else {
            binding.vHstsc.setVisibility(View.VISIBLE);
        }
        // The storage list has no currentPath, so the path check below is skipped there.
        if (isStorageRootPage()) {// 扩展存储-应用
            return;
        }
        // Any other page needs a path under /jccloud, /share or /file. Otherwise a toast appears
        // and reloadPath(true) resets the page to its root.
        if (TextUtils.isEmpty(currentPath) || (!currentPath.startsWith("/jccloud") && !currentPath.startsWith("/share") && !currentPath.startsWith("/file"))) {
            // 错误路径时恢复
            JCToast.show(getResources().getString(R.string.box_fragment_error_path));
            reloadPath(true);
        }
    }

    // ========== Search bar helper ==========

    @SuppressLint("CheckResult")
    private void setSearchBarVisible(boolean visibility) {
        if (visibility) {
            // A ViewStub can be inflated only once, so the search bar is inflated and wired on
            // first use and only shown or hidden afterwards.
            if (searchView == null) {
                searchView = binding.viewStubSearch.inflate();
                EditText et = searchView.findViewById(R.id.et_search);
                ImageView deleteButton = searchView.findViewById(R.id.iv_search_delete);
                TextView cancelButton = searchView.findViewById(R.id.tv_search_cancel);
                et.setHint(resources.getString(R.string.search));
                //软键盘搜索
                et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                et.setOnEditorActionListener((textView, actionId, keyEvent) -> onSearchEditorAction(et, textView, actionId, keyEvent));
                // The clear button empties the text without leaving search mode. Cancel leaves
                // search mode and restores the file list.
                RxView.clicks(deleteButton).subscribe(o -> et.setText(""));
                //搜索取消按钮
                RxView.clicks(cancelButton).subscribe(o -> onSearchCancelClick(o));
            }
            searchView.setVisibility(View.VISIBLE);
        } else {
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
        }
    }

    // ========== Search action ==========

    private void onSearchClick(Object o) throws Exception {
        enterSearchMode();
    }

    private boolean onSearchEditorAction(final EditText editText, TextView v, int actionId, KeyEvent event) {
        JCLog.d(LOG_TAG, "OnEditorActionListener actionId=" + actionId);
        // Only the keyboard's search action runs a query, and returning true consumes it. Other
        // actions are left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击搜索的时候隐藏软键盘
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            //执行搜索逻辑
            searchText = editText.getText().toString();
            searchFileName(searchText, sortType);
            return true;
        }
        return false;
    }

    private void onSearchCancelClick(Unit o) throws Exception {
        exitSearchMode();
    }

    // ========== Back button ==========

    private void onBackButtonClick(Unit o) throws Exception {
        // On a storage content page, going back from the storage's top folder returns to the
        // storage list. Deeper folders, and all cloud folders, load their parent folder.
        if (isStorageContentPage()) {
            //外部存储-应用的二级目录
            if (!TextUtils.isEmpty(logicName) && currentPath.endsWith(logicName)) {
                switchPageType(35);
            } else {//外部存储-content目录
                getFileList(BoxFolderUtil.getParentPath(currentPath));
            }
        } else {
            JCLog.i(LOG_TAG, "RxView.clicks(buttonBack) getFileList");
            getFileList(BoxFolderUtil.getParentPath(currentPath));
        }
    }

    // ========== Task download button ==========

    private void onDownloadPageClick(Unit o) throws Exception {
        PageRouter.openBoxTaskManager(homeActivity);
    }

    @SuppressLint("CheckResult")
    private void updateDotRed() {
        //更新红点
        JCLog.d(TAG, "setDotRed()");
        // No dot without a connected box. Otherwise the dot shows only while the task manager
        // reports unfinished tasks.
        if (TextUtils.isEmpty(JCBoxManager.getInstance().findCurrConnBoxCode())) {
            binding.buttonTaskImgHint.setVisibility(View.GONE);
            return;
        }
        if (JCTaskManager.getInstance().hasUnFinishedTaskExits()) {
            binding.buttonTaskImgHint.setVisibility(View.VISIBLE);
        } else {
            binding.buttonTaskImgHint.setVisibility(View.GONE);
        }
    }

    // ========== Sort click ==========

    private void onSortClick(Object o) throws Exception {
        // The controller is created once, and its constructor builds the shared SortPopup.
        if (sortController == null) {
            sortController = new SortPopupController();
        }
        sortController.show();
    }

    // ========== Sort ==========

    private void refreshSortType() {
        JCLog.d(LOG_TAG, "setSortType()");
        // The storage list ignores sorting, so nothing is read or reloaded there.
        if (isStorageRootPage()) { //物理目录忽略排序
            return;
        }
        int savedSortType = JCConfig.getInstance().getInt("sort_type", FileComparators.SORT_LOCAL_TIME_ASC);
        // Only a changed setting resets paging and reloads. Example: when the saved value equals
        // sortType nothing happens, so reopening the fragment does not reload on this account.
        if (sortType != savedSortType) {
            sortType = savedSortType;
            fileAdapter.reset();
            onRefresh();
        }
    }

    private void sortList(List<FileDetailsEntity> list, int sortType) {
        //排序
        Comparator<FileDetailsEntity> comparator = FileComparators.getComparator(sortType);
        // A null comparator from FileComparators leaves the list in its current order.
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
    }

    // ========== Tab / search selection ==========

    private void onFileClick(Unit o) throws Exception {
        //left click
        JCLog.d(LOG_TAG, "left click");
        // Tab clicks go through switchPageType, which reloads even when the tab was already
        // selected.
        switchPageType(32);
    }

    private void onShareClick(Unit o) throws Exception {
        //center click
        JCLog.d(LOG_TAG, "center click");
        switchPageType(33);
    }

    private void onRightClick(Unit o) throws Exception {
        //right click
        JCLog.d(LOG_TAG, "right click");
        switchPageType(35);
    }

    private void onSelectAllClick(Unit o) throws Exception {
        // Toggles: when everything is selected it clears the selection, otherwise it adds every
        // selectable row using the same row set that isAllSelected checks.
        if (isAllSelected()) {
            clearSelection();
        } else {
            List<FileDetailsEntity> items;
            if (isSearchAdapterActive()) {
                items = searchAdapter.getItems();
            } else {
                items = fileAdapter.getDataCopy();
                items.removeAll(fileAdapter.getLoadedFiles());
            }
            addToLocalSelectPool(items);
        }
    }

    private void onCancelSelectClick(Unit o) throws Exception {
        clearSelectionState();
    }

    // ========== Path text click ==========

    private void onPathTextClick(String text) {
        JCLog.d(LOG_TAG, "onTextClick text=" + text);
        // Compares case-insensitively. Tapping the current folder keeps its loaded pages, while a
        // different folder resets paging first; onRefresh then loads either way.
        if (!text.equalsIgnoreCase(currentPath)) {
            currentPath = text;
            fileAdapter.reset();
        }
        onRefresh();
    }

    // ========== More menu ==========

    private void onMaskClick(Unit o) throws Exception {
        dismissPopups();
    }

    private void onMoreMenuClose(View o) {
        dismissPopups();
    }

    private void dismissPopups() {
        // Closes the more menu and the mask, then reopens the action panel if entries are still
        // selected, so closing the menu returns to select mode.
        MoreActionPopupWindow p = moreMenuPopup;
        if (p != null) {
            p.dismiss();
        }
        hideMaskOverlay();
        if (!localSelectedPool.isEmpty()) {
            showFolderActionPopup();
        }
    }

    // ========== Mask overlay ==========

    private void showMaskOverlay() {
        // Shows the black mask and switches the status bar to its masked style. hideMaskOverlay
        // undoes both.
        binding.maskBlack.setVisibility(View.VISIBLE);
        homeActivity.setStatusBarMask();
    }

    private void hideMaskOverlay() {
        binding.maskBlack.setVisibility(View.GONE);
        homeActivity.setStatusBar();
    }

    // ========== Setup / init ==========

    @SuppressLint("CheckResult")
    private void initViews() {
        // Takes a snapshot of the token and the saved sort type. onResume and refreshSortType
        // later compare against these snapshots.
        token = JCDbManager.getInstance().getJCToken();
        sortType = JCConfig.getInstance().getInt("sort_type", FileComparators.SORT_LOCAL_TIME_ASC);
        binding.rvCatalog.setLayoutManager(new WrapContentLinearLayoutManager(homeActivity, LinearLayoutManager.VERTICAL, false));
        homeActivity.closeDefaultAnimator(binding.rvCatalog);
        // 下拉刷新控件
        binding.swipeRefreshLayout.setOnRefreshListener(this);
        // 搜索
        DeviceUtil.setThrottledClickListener(binding.ivButtonSearch, o -> onSearchClick(o));
        // Search, sort and the sort and action popups use DeviceUtil's throttled listener; the
        // other buttons use RxView click streams.
        RxView.clicks(binding.buttonBack).subscribe(o -> onBackButtonClick(o));
        RxView.clicks(binding.ivButtonTask).subscribe(o -> onDownloadPageClick(o));
        // 全局排序
        DeviceUtil.setThrottledClickListener(binding.ivButtonSort, o -> onSortClick(o));
        binding.rgTitleTab.getRoot().setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
        RxView.clicks(binding.rgTitleTab.rbTabLeft).subscribe(o -> onFileClick(o));
        RxView.clicks(binding.rgTitleTab.rbTabCenter).subscribe(o -> onShareClick(o));
        RxView.clicks(binding.rgTitleTab.rbTabRight).subscribe(o -> onRightClick(o));
        RxView.clicks(binding.buttonSelectAll).subscribe(o -> onSelectAllClick(o));
        RxView.clicks(binding.buttonSelectCancel).subscribe(o -> onCancelSelectClick(o));
        binding.vHstsc.setOnTextClickListener(text -> onPathTextClick(text));
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        JCEventManager.register(eventReceiver);
        //刷新右上角更新红点
        if (JCTaskManager.getInstance().isCanInit()) {
            requestUiUpdate();
        }
        // performClick fires the tab's RxView handler, which calls switchPageType and starts the
        // first load. It also checks the tab, which moves the underline. Any type other than 35 or
        // 33, including 36, clicks the left tab.
        if (isStorageRootPage()) {
            binding.rgTitleTab.rbTabRight.performClick();
        } else if (isSharePage()) {
            binding.rgTitleTab.rbTabCenter.performClick();
        } else {
            binding.rgTitleTab.rbTabLeft.performClick();
        }
    }

    private void initConfig(String storageContentPath) {
        // Sets the activity's last-folder tag, the root path and the root label for the current
        // pageType. For 32 and 33 it also resets currentPath to the tab root, which is how
        // reloadPath recovers from a bad path.
        JCLog.d(TAG, "initConfig:" + pageType);
        if (isFilePage()) {
            homeActivity.setLastFolderTag("folder");
            currentPath = "/file";
            rootName = getResources().getString(R.string.path_name);
        } else if (isSharePage()) {
            homeActivity.setLastFolderTag("share");
            currentPath = "/share";
            rootName = getResources().getString(R.string.my_box_shared);
        } else if (isStorageRootPage()) {
            homeActivity.setLastFolderTag("storage");
            currentPath = null;
            rootName = getResources().getString(R.string.external_Storage);
        } else if (isStorageContentPage()) {
            homeActivity.setLastFolderTag("storage_content");
            rootName = getResources().getString(R.string.external_Storage);
            currentPath = storageContentPath;
        }
        // Presenters are created only once and only for the page family in use, so a fragment that
        // never shows the storage list never builds storageAdapter.
        if (isStorageRootPage()) {// 物理外部存储-应用
            if (storageAdapter == null) {
                storageAdapter = new ExternalFileListPresenter(homeActivity);
                storageAdapter.getAdapter().setListener(info -> openShareRoot(info));
            }
        } else {
            if (fileAdapter == null) {
                fileAdapter = new BoxFilePresenter(homeActivity, self);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void loadStorageRoot() {
        JCLog.d(LOG_TAG, "getStorageListRoot()");
        // Without a box the add-box page opens and the spinner is stopped, so no storage request
        // is made.
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            PageRouter.openAddBox(homeActivity);
            hideRefreshing();
            return;
        }
        // 如果在搜索中，需要退出搜索
        exitSearchMode();
        updatePathView(rootName, pageType, null, null);
        requestUiUpdate();
        // The list is emptied before the request so old storages do not stay visible while
        // loading. Rows arrive through onData, and onSuccess does nothing.
        storageAdapter.getAdapter().setData(new ArrayList<>());
        storageAdapter.loadStorages(new BasePresenter.LoadCallback<List<StorageInfo>>() {
            @Override
            public void onStart() {
                //显示提示
                storageAdapter.getAdapter().showHint(resources.getString(R.string.hint_loading));
                //显示loading
                showLoading();
                JCLog.d(LOG_TAG, "getStorageListRoot() onStart");
            }

            @Override
            public void onSuccess(List<StorageInfo> data) {
            }

            @Override
            public void onData(List<StorageInfo> data) {
                JCLog.d(LOG_TAG, "getStorageListRoot() onSuccess");
                storageAdapter.getAdapter().setData(data);
            }

            @Override
            public void onError(int code, String msg) {
                // A failure replaces the list with the error message shown as a hint.
                JCLog.d(LOG_TAG, "getStorageListRoot() onFailure:[" + code + "]" + msg);
                storageAdapter.getAdapter().showHint(msg);
            }

            @Override
            public void onFinish() {
                JCLog.d(LOG_TAG, "getStorageListRoot() onFinish");
                hideRefreshing();
            }
        });
    }

    /**
     * 点击外部存储-应用下的内部共享标签事件
     *
     * @param info
     */
    private void openShareRoot(StorageInfo info) {
        // Opens the first root whose app is "share" as a storage content page, carrying the
        // storage's display and logic names. A storage without such a root, or without roots, does
        // nothing.
        List<RootPath> roots = info.getRoots();
        if (roots == null) {
            return;
        }
        for (RootPath r : roots) {
            if ("share".equals(r.getApp())) {
                changePage(36, r.getPath(), info.getDisplayName(), info.getLogicName());
                break;
            }
        }
    }

    /**
     * 收藏
     */
    public void onFavoriteClick() {
        // The beans are collected before the selection is cleared, because clearing empties the
        // pool they are read from.
        List<FileCommonBean> list = collectSelectedBeans();
        clearSelectionState();
        MediaActionUtil.favoriteBeans(homeActivity, list);
    }

    class SortPopupController {
        /**
         * The SortPopup is kept in the fragment's field, so it is built once and reused by every
         * show.
         */
        SortPopupController() {
            if (sortPopup == null) {
                sortPopup = new SortPopup(homeActivity);
            }
        }

        private void onCancelClick(Unit o) throws Exception {
            dismissAll();
        }

        @SuppressLint("CheckResult")
        void show() {
            // Routes mask taps to dismissAll so the mask and the popup close together.
            RxView.clicks(binding.maskBlack).subscribe(o -> onCancelClick(o));
            showMaskOverlay();
            sortPopup.showOnView(homeActivity.getWindow().getDecorView());
        }

        void dismissAll() {
            // Hides the mask even when the popup is already closed. checkIfNeedClearPage relies on
            // this when a new load starts.
            if (sortPopup != null && sortPopup.isShowing()) {
                sortPopup.dismiss();
            }
            hideMaskOverlay();
        }

        void applySortChange() {
            // Lets the fragment re-read the saved sort type and reload if it changed.
            refreshSortType();
        }
    }

    // ========== Popup helpers ==========

    class SortPopup {
        private final View contentView;
        private PopupWindow popupWindow;
        private final LinearLayout modifyTimeItem;
        private final LinearLayout nameItem;
        private LinearLayout[] sortItems;
        /**
         * The popup keeps its own sortType, reloaded from JCConfig each time it opens. It is
         * separate from the fragment's field, which refreshSortType updates after the value is
         * saved.
         */
        private int sortType;

        SortPopup(Activity context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(R.layout.view_my_box_sort_pop, null);
            modifyTimeItem = contentView.findViewById(R.id.ll_sort_modifytime);
            nameItem = contentView.findViewById(R.id.ll_sort_name);
            setupPopup();
        }

        private void setupPopup() {
            // The array order fixes the row index used by updateSortIcons: index 0 is the
            // modify-time row and index 1 the name row.
            sortItems = new LinearLayout[]{modifyTimeItem, nameItem};

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Neither focusable nor closed by outside touches. It closes only through dismiss, the
            // mask or a sort choice.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(modifyTimeItem, o -> onModifyTimeClick(o));
            DeviceUtil.setThrottledClickListener(nameItem, o -> onNameClick(o));
        }

        private void onModifyTimeClick(Object o) throws Exception {
            // Values 10 to 19 count as a time sort. Within that range SORT_LOCAL_TIME_DESC becomes
            // SORT_LOCAL_TIME_ASC and any other value becomes DESC; coming from another mode
            // starts at SORT_LOCAL_TIME_ASC.
            if (10 <= sortType && sortType < 20) {
                sortType = sortType == FileComparators.SORT_LOCAL_TIME_DESC ? FileComparators.SORT_LOCAL_TIME_ASC : FileComparators.SORT_LOCAL_TIME_DESC;
            } else {
                sortType = FileComparators.SORT_LOCAL_TIME_ASC;
            }
            applySort();
        }

        private void onNameClick(Object o) throws Exception {
            // The same toggle for 20 to 29: SORT_CASE_NAME_ASC becomes DESC and any other value in
            // range becomes ASC. Coming from another mode starts at SORT_CASE_NAME_DESC.
            if (20 <= sortType && sortType < 30) {
                sortType = sortType == FileComparators.SORT_CASE_NAME_ASC ? FileComparators.SORT_CASE_NAME_DESC : FileComparators.SORT_CASE_NAME_ASC;
            } else {
                sortType = FileComparators.SORT_CASE_NAME_DESC;
            }
            applySort();
        }

        private void applySort() {
            // The value is saved before applySortChange because refreshSortType reads the stored
            // value, not this field.
            updateSortIcons(sortType);
            JCConfig.getInstance().saveInt("sort_type", sortType);
            sortController.applySortChange();
            sortController.dismissAll();
        }

        private void loadSortType() {
            sortType = JCConfig.getInstance().getInt("sort_type", FileComparators.SORT_LOCAL_TIME_ASC);
            updateSortIcons(sortType);
        }

        private void updateSortIcons(int sortType) {
            // 十位为排序方式，个位为升降序
            int sortMode = sortType / 10 - 1;
            int sortOrder = sortType % 10;
            for (int i = 0; i < sortItems.length; i++) {
                if (i == sortMode) {
                    // Each row's children are used by position: 0 is a marker, 1 is the label
                    // marked selected, and 2 is the order arrow, which must be an ImageView.
                    sortItems[i].getChildAt(0).setVisibility(View.VISIBLE);
                    sortItems[i].getChildAt(1).setSelected(true);
                    sortItems[i].getChildAt(2).setVisibility(View.VISIBLE);
                    if (sortOrder == 2) {
                        ImageView sortOrderImageView = (ImageView) sortItems[i].getChildAt(2);
                        sortOrderImageView.setImageResource(R.mipmap.my_box_sort_order_asc);
                    } else {
                        ImageView sortOrderImageView = (ImageView) sortItems[i].getChildAt(2);
                        sortOrderImageView.setImageResource(R.mipmap.my_box_sort_order_desc);
                    }
                } else {
                    sortItems[i].getChildAt(0).setVisibility(View.INVISIBLE);
                    sortItems[i].getChildAt(1).setSelected(false);
                    sortItems[i].getChildAt(2).setVisibility(View.INVISIBLE);
                }
            }
        }

        private void toggleAt(View contentView, int offsetY) {
            // A second show while open closes the popup instead. Opening reloads the saved sort
            // type so the icons match the stored setting.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                loadSortType();
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, offsetY);
            }
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing() {
            return this.popupWindow.isShowing();
        }

        public void showOnView(View contentView) {
            // Offsets by the navigation bar height so the popup sits above the system navigation
            // bar.
            int offsetY = NavigationBarUtil.getNavigationBarHeight(homeActivity);
            toggleAt(contentView, offsetY);
        }
    }

    class ActionPopup {
        private final View rootView;
        private final LinearLayout directPlayButton;
        private final LinearLayout favButton;
        private final LinearLayout unfavButton;
        private final LinearLayout downloadButton;
        private final LinearLayout deleteButton;
        private final LinearLayout moreButton;
        private final BaseActivity context;
        private PopupWindow popupWindow;

        ActionPopup(BaseActivity context) {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.view_my_box_folder_action_pop, null);

            directPlayButton = rootView.findViewById(R.id.ll_direct_play);
            // The info button is kept but made invisible, so it still takes its place in the row.
            LinearLayout infoButton = rootView.findViewById(R.id.ll_info);
            //暂时不开放信息
            infoButton.setVisibility(View.INVISIBLE);
            favButton = rootView.findViewById(R.id.ll_fav);
            unfavButton = rootView.findViewById(R.id.ll_unfav);
            downloadButton = rootView.findViewById(R.id.ll_download);
            deleteButton = rootView.findViewById(R.id.ll_del);
            moreButton = rootView.findViewById(R.id.ll_more);

            setupPopup();
        }

        private void setupPopup() {
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Neither focusable nor closed by outside touches, so the panel stays up until
            // hideBottomPanel or a dismiss closes it.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(directPlayButton, o -> onDirectPlayClick(o));
            DeviceUtil.setThrottledClickListener(downloadButton, o -> onDownloadButtonClick(o));
            DeviceUtil.setThrottledClickListener(deleteButton, o -> onDeleteButtonClick(o));
            DeviceUtil.setThrottledClickListener(moreButton, o -> onMoreButtonClick(o));
            DeviceUtil.setThrottledClickListener(favButton, o -> onFavButtonClick(o));
            DeviceUtil.setThrottledClickListener(unfavButton, o -> onUnfavButtonClick(o));
        }

        private void onDirectPlayClick(Object o) throws Exception {
            // Delegates to the fragment, which reads the selection and clears it.
            self.onDirectPlayClick();
        }

        private void onDownloadButtonClick(Object o) throws Exception {
            // The beans are collected before the selection is cleared, because clearing empties
            // the pool they are read from.
            List<FileCommonBean> list = collectSelectedBeans();
            clearSelectionState();
            MediaActionUtil.downloadList(context, list);
        }

        private void onDeleteButtonClick(Object o) throws Exception {
            onDeleteClick();
        }

        private void onMoreButtonClick(Object o) throws Exception {
            showContent();
        }

        private void onFavButtonClick(Object o) throws Exception {
            List<FileCommonBean> list = collectSelectedBeans();
            clearSelection();
            MediaActionUtil.favoriteBeans(context, list);
        }

        private void onUnfavButtonClick(Object o) throws Exception {
            List<FileCommonBean> list = collectSelectedBeans();
            clearSelection();
            MediaActionUtil.favoriteBeans(context, list);
        }

        void updateButtons() {
            //获取选中的目录和文件列表
            List<FileDetailsEntity> selectedList = new ArrayList<>(localSelectedPool);
            //判断是否包含目录
            boolean hasFolder = false;
            int size = selectedList.size();
            boolean canPreview = true;
            boolean allImages = true;
            int downloadedCount = 0;
            int countFav = 0;
            for (FileDetailsEntity file : selectedList) {
                // The first folder stops the scan, so the download and favorite counts are
                // incomplete; the folder branch below ignores them.
                if (file.isDir()) {
                    hasFolder = true;
                    canPreview = false;
                    allImages = false;
                    break;
                }
                // A file counts as downloaded only when its local path is set and the file exists
                // on the device.
                if (!TextUtils.isEmpty(file.getlocalPath()) && (new File(file.getlocalPath()).exists())) {
                    downloadedCount = downloadedCount + 1;
                }
                if (file.isIsfav()) {
                    countFav = countFav + 1;
                }
                if (canPreview) {
                    String path = file.getName();
                    canPreview = FileUtil.isImage(path) || FileUtil.isAudio(path) || FileUtil.isVideo(path) || FileUtil.isDocument(path);
                }
                if (!canPreview) {
                    continue;
                }
                // allImages stays true only while every file so far is an image. Once canPreview is
                // false it stops updating, since preview is already off.
                allImages = allImages && FileUtil.isImage(file.getName());
            }
            // 多选时只有全是图片才能预览
            if (size >= 2 && !allImages) {
                // Example: an image plus a video keep canPreview true through the loop but turn it
                // false here, while two images stay previewable and a single video stays
                // previewable.
                canPreview = false;
            }
            //展示收藏还是取消收藏
            if (hasFolder) {
                // With any folder selected, download and both favorite buttons are disabled, and
                // the favorite button is shown.
                setLayoutEnabled(downloadButton, false);
                unfavButton.setVisibility(View.INVISIBLE);
                favButton.setVisibility(View.VISIBLE);
                setLayoutEnabled(favButton, false);
                setLayoutEnabled(unfavButton, false);
            } else {
                // Download is disabled only when every selected file is already on the device.
                // Example: 3 selected with 3 downloaded disables it; with 2 downloaded it stays
                // enabled.
                if (downloadedCount == size) {
                    setLayoutEnabled(downloadButton, false);
                } else {
                    setLayoutEnabled(downloadButton, true);
                }
                // Unfavorite is offered only when every selected file is a favorite. With an empty
                // pool both counts are 0, so download is disabled and unfavorite is shown.
                if (countFav == selectedList.size()) {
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
            //是否能在线预览
            setLayoutEnabled(directPlayButton, canPreview);
            // Playback is hidden entirely for paths under /jccloud, whatever canPreview decided.
            if (currentPath.startsWith("/jccloud")) {
                directPlayButton.setVisibility(View.GONE);
            } else {
                directPlayButton.setVisibility(View.VISIBLE);
            }
            setLayoutEnabled(moreButton, true);
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing() {
            return this.popupWindow.isShowing();
        }

        public void showDefault() {
            // Shows the panel above the navigation bar by offsetting it by the bar's height.
            int navBarHeight = NavigationBarUtil.getNavigationBarHeight(context);
            showAtLocation(rootView, navBarHeight);
        }

        public void showOnView(View contentView) {
            showAtLocation(contentView, 0);
        }

        public void showAtLocation(View contentView, int offsetY) {
            // Buttons are refreshed on every call, but the popup is shown only when it is closed,
            // so repeated calls just update an open panel.
            updateButtons();
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, offsetY);
            }
        }
    }

    public void onDirectPlayClick() {
        // Opens the on-screen player for the selection and then clears it. Images get a list of
        // sibling images, and other single files are passed without a list.
        JCLog.i(LOG_TAG, "TEST_JCRC:directPlay()");
        String fileType = null;
        Iterator<FileDetailsEntity> iterator = localSelectedPool.iterator();
        FileCommonBean selectBean = null;
        ArrayList<FileCommonBean> beans = null;
        if (1 == localSelectedPool.size()) {//单个选择
            FileDetailsEntity entity = iterator.next();
            if (entity == null) {
                clearSelectionState();
                return;
            }
            selectBean = FileUtil.toFileCommonBean(entity);
            JCLog.i(LOG_TAG, "TEST_JCRC:directPlay() selectBean=" + selectBean);
            if (selectBean == null) {
                clearSelectionState();
                return;
            }
            String fileName = selectBean.getName();
            fileType = FileTypes.getFileType(fileName);
            JCLog.i(LOG_TAG, "TEST_JCRC:directPlay() fileType=" + fileType);
            // A single image opens with every image in the visible list, taken from the search
            // items or the file data copy, so the viewer can page through them.
            if ("image".equals(fileType)) {
                beans = new ArrayList<>();
                List<FileDetailsEntity> list;
                if (isSearchAdapterActive()) {
                    list = searchAdapter.getItems();
                } else {
                    list = fileAdapter.getDataCopy();
                }
                for (FileDetailsEntity file : list) {
                    if ("image".equals(FileTypes.getFileType(file.getName()))) {
                        beans.add(FileUtil.toFileCommonBean(file));
                    }
                }
            }
        } else {
            // Several selected entries are accepted only when all are images. The first one in set
            // order becomes the starting bean, and all of them form the list.
            while (iterator.hasNext()) {
                FileDetailsEntity entity = iterator.next();
                if (entity == null) {
                    clearSelectionState();
                    return;
                }
                fileType = FileTypes.getFileType(entity.getName());
                // A non-image in a multi-selection stops here without opening anything and leaves
                // the selection in place.
                if (!"image".equals(fileType)) {
                    return;
                }
                FileCommonBean bean = FileUtil.toFileCommonBean(entity);
                if (selectBean == null) {
                    selectBean = bean;
                }
                if (selectBean == null) {
                    clearSelectionState();
                    return;
                }
                if (beans == null) {
                    beans = new ArrayList<>();
                }
                beans.add(bean);
            }
        }
        // fileType holds the type of the last entry examined, so on the multi-selection path it
        // is always "image".
        JcrcManager.getInstance().openOnScreenPage(fileType, selectBean, beans, null, null);
        clearSelectionState();
    }

    public void onCopyClick(View view) {
        dismissPopups();
        onCopyDirectoriesClick();
    }

    public void onCopyDirectoriesClick() {
        // Only folders are collected. With no folder selected, paths stays null and is passed on
        // as null. The selection is not cleared here.
        ArrayList<String> paths = null;
        for (FileDetailsEntity f : localSelectedPool) {
            if (f == null || !f.isDir()) {
                continue;
            }
            if (paths == null) {
                paths = new ArrayList<>();
            }
            paths.add(f.getPath());
        }
        MediaActionUtil.openFolderPickerForList(homeActivity, paths);
    }

    public void onMoveClick(View view) {
        dismissPopups();
        moveSelected();
    }

    public void onRenameClick(View view) {
        dismissPopups();
        openFirstFile();
    }

    public void onDeleteClick() {
        // Collects before clearing so the delete request still gets the selected beans.
        List<FileCommonBean> list = collectSelectedBeans();
        clearSelectionState();
        MediaActionUtil.deleteRemoteList(homeActivity, list);
    }

    public void onDetailsClick(View view) {
        dismissPopups();
        showFileDetails();
    }

    public void showFileDetails() {
        showDetailsPopup();
    }

    @SuppressLint("CheckResult")
    public void showDetailsPopup() {
        // Uses the first collected bean. The details item is only offered for a single non-folder
        // selection, so that bean is the selected file.
        List<FileCommonBean> list = collectSelectedBeans();
        if (list.isEmpty()) {
            return;
        }
        FileCommonBean bean = list.get(0);
        if (detailsPopup == null) {
            // Built once; its cancel action goes through dismissDetailsPopup so the mask is also
            // hidden.
            detailsPopup = new BasePopup(homeActivity) {
                @Override
                public void onCancel() {
                    dismissDetailsPopup();
                }
            };
        }
        RxView.clicks(binding.maskBlack).subscribe(o -> onDetailsMaskClick(o));
        showMaskOverlay();
        detailsPopup.show(bean, homeActivity.getWindow().getDecorView());
    }

    private void onDetailsMaskClick(Unit o) throws Exception {
        dismissDetailsPopup();
    }

    public void dismissDetailsPopup() {
        // The mask is hidden even when the popup is already closed.
        BasePopup p = detailsPopup;
        if (p != null && p.isShowing()) {
            detailsPopup.dismiss();
        }
        hideMaskOverlay();
    }

    public void onDownloadClick() {
        List<FileCommonBean> list = collectSelectedBeans();
        clearSelectionState();
        MediaActionUtil.downloadList(homeActivity, list);
    }

    public void createFolder() {
        // The storage list cannot hold folders, so it closes the activity's function popup, shows
        // a toast and returns.
        if (isStorageRootPage()) {
            homeActivity.dismissMoreFunctionPop();
            JCToast.show("\u5f53\u524d\u4f4d\u7f6e\u65e0\u6cd5\u521b\u5efa\u6587\u4ef6\u5939");
            return;
        }
        // The tag passed here is what the CREATE_FOLDER_SUCCESS handler checks to open the new
        // folder directly.
        homeActivity.showCreateDirView(currentPath, "TabBoxFileFragment");
    }

    public void doMove(String target) {
        // Moves the selected beans to target. The callbacks only log or toast and do not read the
        // selection.
        JCLog.i(LOG_TAG, "doMove() target=" + target);
        List<FileCommonBean> list = collectSelectedBeans();
        JCLog.i(LOG_TAG, "doMove() list=" + list);
        MediaActionUtil.moveFiles(list, target, new ReqObserver() {
            @Override
            public void onFailure(int code, String message, JSONObject data) {
                JCLog.i(LOG_TAG, "doMove() mv onFailure():[" + code + "]" + message);
                JCToast.toastError(self, code, message);
            }

            @Override
            public void onFinish() {
                JCLog.i(LOG_TAG, "doMove() mv onFinish()");
            }

            @Override
            public void onStart() {
                JCLog.i(LOG_TAG, "doMove() mv onStart()");
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(LOG_TAG, "doMove() mv onSuccess()\uff1a" + resp);
                UserBoxEntity entity = JCBoxManager.getInstance().findCurrConn();
                // The server's message is shown only when the connected box reports an API version
                // of at least 1301 and the message is not empty.
                if (entity != null && entity.getApiVersionJcnas() >= 1301) {
                    String message;
                    if (resp == null) {
                        message = null;
                    } else {
                        message = resp.optString("message");
                    }
                    if (!TextUtils.isEmpty(message)) {
                        JCToast.show(message);
                    }
                }
            }
        });
        // The selection is cleared right after the request is sent, without waiting for the
        // result.
        clearSelectionState();
    }

    public void doPutshare(String target, String displayName) {
        // Copies the selection into the given share target and clears the selection right after
        // the call.
        JCLog.i(LOG_TAG, "doPutshare() target=" + target);
        List<FileCommonBean> list = collectSelectedBeans();
        JCLog.i(LOG_TAG, "doPutshare() list=" + list);
        MediaActionUtil.putSharedList(homeActivity, list, target, displayName);
        clearSelectionState();
    }

    public void openByShowType(int showType) {
        // Passes the current pageType so the upload picker knows which space it was opened from.
        PageRouter.openBoxUploadSelectForResult(homeActivity, showType, pageType);
    }

    public void setFragmentType(int fragmentType) {
        JCLog.d(LOG_TAG, "setFragmentType:" + fragmentType);
        // A different type switches pages, which loads the data. The same type reloads in place:
        // the storage list for 35, onRefresh otherwise.
        if (fragmentType != pageType) {
            switchPageType(fragmentType);
            return;
        }
        if (isStorageRootPage()) {
            loadStorageRoot();
        } else {
            onRefresh();
        }
    }

    private void updateLocalPathFromTask(TaskInfoTable task) {      // 更新下载文件对应的映射关系
        // Only STATE_ONE tasks update paths. Files are matched by md5, and entries without an md5
        // are skipped.
        if (fileAdapter != null && TaskStates.STATE_ONE.equals(task.getTaskType())) {
            // The directory and the name are joined without adding a separator, so the task's
            // local path must already end with one.
            String localPath = task.getLocalPath() + task.getName();
            String fileMd5 = task.getFileMd5();
            for (FileDetailsEntity file : fileAdapter.getDataCopy()) {
                if (TextUtils.isEmpty(fileMd5) || TextUtils.isEmpty(file.getMd5())) {
                    continue;
                }
                if (file.getMd5().equals(fileMd5)) {
                    file.setLocalPath(localPath);
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void handleFileListError(String path, int errno, String errMsg) {
        // For error 3012 a storage content page returns to the storage list. A cloud subfolder
        // under /share or /file falls back to its first segment, using currentPath, which
        // checkIfNeedClearPage already set to the failed path. Example: an error on /file/a/b
        // reloads that first segment, while an error on /file itself does nothing.
        if (3012 == errno) {
            //外部存储-应用目录，移动到外部存储-应用
            if (isStorageContentPage()) {
                switchPageType(35);
            } else {
                if (!TextUtils.isEmpty(path) && !"/share".equals(path) && !"/file".equals(path) && (path.startsWith("/share") || path.startsWith("/file"))) {
                    getFileList(BoxFolderUtil.getFirstSegment(currentPath));
                }
            }
            return;
        }
        // Other errors with no path may reset the page root. Errors with a path show a toast and a
        // load-failure hint in the list.
        if (TextUtils.isEmpty(path)) {
            refreshCurrentPage(false);
        } else {
            JCLog.e(LOG_TAG, "getFileList() " + errno + ":" + errMsg);
            JCToast.toastError(self, errno, errMsg);
            fileAdapter.getAdapter().showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_load_fail));
        }
    }

    private void refreshCurrentPage(boolean force) {
        // Resets only a file or share page whose path has left its own root. With force false it
        // just resets the path through initConfig, without loading.
        if (pageType == 32 && (currentPath == null || !currentPath.startsWith("/file"))) {
            reloadPath(force);
        } else if (pageType == 33 && (currentPath == null || !currentPath.startsWith("/share"))) {
            reloadPath(force);
        }
    }

    private void reloadPath(boolean force) { // 目录出错，重新初始化当前页面的根目录
        // initConfig resets currentPath to the page's root on file and share pages. With force it
        // also calls onResume directly.
        initConfig(currentPath);
        if (force) {
            onResume();
        }
    }

    /**
     * Synchronized, since loads and events both reach it. A changed or missing box code, or a
     * change of folder, clears the selection pool.
     */
    private synchronized void checkIfNeedClearPage(String boxCode, String path) {
        JCLog.d(LOG_TAG, "checkIfNeedClearPage boxCode=" + boxCode + " | path=" + path + " | tempBoxCode=" + this.boxCode);
        if (TextUtils.isEmpty(boxCode) || !boxCode.equals(this.boxCode)) {// 盒子不一致时，需要清空数据
            clearPageInfo();
        }
        this.boxCode = boxCode;
        // path must not be null, because equals is called on it. The selection is kept when there
        // was no previous path.
        if (!path.equals(currentPath)) {// 目录不一致，清空数据
            if (!TextUtils.isEmpty(currentPath)) {
                clearPageInfo();
            }
            currentPath = path;
        }
        // Any open sort popup and its mask close when a new load starts.
        if (sortController != null) {
            sortController.dismissAll();
        }
    }

    private void setLayoutEnabled(LinearLayout layout, boolean enabled) {
        // Only direct children are switched, so nested views inside a child keep their own state.
        layout.setEnabled(enabled);
        for (int i = 0; i < layout.getChildCount(); i++) {//设置子View
            layout.getChildAt(i).setEnabled(enabled);
        }
    }

    public void openFirstFile() {
        // Collects before clearing, then opens the rename dialog for the first bean. It does
        // nothing when the pool was empty.
        List<FileCommonBean> list = collectSelectedBeans();
        clearSelectionState();
        if (list.isEmpty()) {
            return;
        }
        FileCommonBean bean = list.get(0);
        MediaActionUtil.showRenameDialog(homeActivity, bean);
    }

    public void moveSelected() {
        // The share page passes 312 and every other page 302. As with copy, only selected folders
        // are collected, and paths stays null when none is selected.
        int sortFromType = isSharePage() ? 312 : 302;
        ArrayList<String> paths = null;
        for (FileDetailsEntity f : localSelectedPool) {
            if (f == null || !f.isDir()) {
                continue;
            }
            if (paths == null) {
                paths = new ArrayList<>();
            }
            paths.add(f.getPath());
        }
        MediaActionUtil.moveToFolder(homeActivity, sortFromType, paths);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; any other activity makes this cast throw.
        homeActivity = (HomeActivity) context;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the fragment's own inflater instead of the one passed in, without
        // attaching to the container.
        binding = FragmentMyBoxBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.rgTitleTab.rbTabLeft.setText(resources.getString(R.string.path_name));
        binding.rgTitleTab.rbTabCenter.setText(resources.getString(R.string.main_share_space));
        binding.rgTitleTab.rbTabRight.setText(resources.getString(R.string.external_Storage));
        // initConfig must run before initViews, because the tab performClick in initViews leads to
        // switchPageType, which uses the presenters initConfig creates.
        initConfig(currentPath);
        initViews();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args == null) {
            JCLog.i(LOG_TAG, "setArguments() bundle = null");
            return;
        }
        // Bundle.getInt gives 0 when fragmentType is missing. The flag is set so the next
        // onHiddenChanged(false) skips its refresh.
        pageType = args.getInt("fragmentType");
        newCreateFlag.set(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        JCLog.i(LOG_TAG, "onStart");
    }

    @Override
    public void onResume() {
        JCLog.i(LOG_TAG, "onResume");
        super.onResume();
        // Refreshes the stored token only when the connected box code or the token differs from
        // the recorded one and both sides are non-empty.
        if ((!TextUtils.isEmpty(JCBoxManager.getInstance().findCurrConnBoxCode()) && !TextUtils.isEmpty(boxCode) && !JCBoxManager.getInstance().findCurrConnBoxCode().equals(boxCode)) || (!TextUtils.isEmpty(JCDbManager.getInstance().getJCToken()) && !TextUtils.isEmpty(token) && !JCDbManager.getInstance().getJCToken().equals(token))) {// 当前盒子或令牌和页面记录的不一致时更新令牌
            token = JCDbManager.getInstance().getJCToken();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        JCLog.i(LOG_TAG, "onPause");
        // Stops any spinner so it does not stay on while the page is paused.
        hideRefreshing();
    }

    @Override
    public void onStop() {
        super.onStop();
        JCLog.i(LOG_TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JCLog.i(LOG_TAG, "onDestroyView");
        // Matches the register call in initViews.
        JCEventManager.unRegister(eventReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JCLog.i(LOG_TAG, "onDestroy()");
        // Closes the action panel and restores the activity's bottom bar.
        hideBottomPanel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        JCLog.i(LOG_TAG, "onDetach");
    }

    @Override
    public void onBack() {
        // Back closes open layers in a fixed order: details popup, sort popup, more menu, select
        // mode, search mode. Only then does it navigate.
        JCLog.d(LOG_TAG, "onBack() currentPath = " + currentPath + " | logicName=" + logicName + " | mType=" + pageType);
        BasePopup details = detailsPopup;
        if (details != null && details.isShowing()) {
            dismissDetailsPopup();
            return;
        }
        SortPopup sort = sortPopup;
        if (sort != null && sort.isShowing()) {
            sortController.dismissAll();
            return;
        }
        MoreActionPopupWindow more = moreMenuPopup;
        if (more != null && more.isShowing()) {
            dismissPopups();
            return;
        }
        if (selectMode) {
            clearSelectionState();
            return;
        }
        if (searchMode) {
            exitSearchMode();
            return;
        }
        // The storage list and the cloud roots finish the activity. Deeper folders load their
        // parent, and an unknown path resets the page.
        if (isStorageRootPage()) {
            homeActivity.goFinish();
        } else if (isStorageContentPage()) {
            if (!TextUtils.isEmpty(logicName) && currentPath.endsWith(logicName)) {
                switchPageType(35);
            } else {
                getFileList(BoxFolderUtil.getParentPath(currentPath));
            }
        } else if (BoxFolderUtil.isRootPath(currentPath)) {
            homeActivity.goFinish();
        } else if (!TextUtils.isEmpty(currentPath) && (currentPath.startsWith("/share") || currentPath.startsWith("/file"))) {
            JCLog.i(LOG_TAG, "onBack() getFileList");
            getFileList(BoxFolderUtil.getParentPath(currentPath));
        } else {
            JCToast.show(getResources().getString(R.string.box_fragment_error_path));
            reloadPath(true);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        JCLog.i(LOG_TAG, "onRefresh()");
        // While the search list is attached, a refresh clears the search results and runs the same
        // query again from the start, using the saved text and sort type.
        if (isSearchAdapterActive()) {
            String searchStr = searchAdapter.getSearchStr();
            int sortType = searchAdapter.getSortType();
            searchAdapter.resetSearch();
            searchFileName(searchStr, sortType);
            return;
        }
        if (isStorageRootPage()) { // 扩展存储-应用
            loadStorageRoot();
            return;
        }
        // Until a page has arrived a refresh loads currentPath; after that the presenter's
        // refreshData re-reads the pages loaded so far, and only the spinner is handled here.
        if (fileAdapter.isReady()) {
            getFileList(currentPath);
        } else {
            fileAdapter.refreshData(new BasePresenter.LoadCallback() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onData(Object data) {
                }

                @Override
                public void onError(int code, String msg) {
                    hideRefreshing();
                }

                @Override
                public void onFinish() {
                    hideRefreshing();
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        JCLog.d(LOG_TAG, "onHiddenChanged:" + hidden + "| currentPath" + currentPath);
        super.onHiddenChanged(hidden);
        // On becoming visible the sort setting is rechecked, which may reload by itself, and the
        // header is redrawn. On hiding, the spinner and the action panel are closed.
        if (!hidden) {
            //更新排序
            refreshSortType();
            // 更新header
            requestUiUpdate();
            // The first show after setArguments skips the refresh because the initial tab click in
            // initViews has already loaded the page.
            if (newCreateFlag.compareAndSet(true, false)) {
                JCLog.d(LOG_TAG, "onHiddenChanged isNewCreate return");
                return;
            }
            onRefresh();
        } else {
            binding.swipeRefreshLayout.setRefreshing(false);
            hideBottomPanel();
        }
    }

    public List<FileDetailsEntity> getSelectedList() {
        // Returns a copy, so callers cannot change the pool.
        return new ArrayList<>(localSelectedPool);
    }

    @SuppressLint("CheckResult")
    public void getFileList(String path) {
        JCLog.i(LOG_TAG, "getFileList():path=" + path);
        // Not used on the storage list. Without a box it opens the add-box page instead of
        // loading.
        if (isStorageRootPage()) { // 扩展存储-应用
            return;
        }
        if (JCBoxManager.getInstance().isNoBoxUser()) {// 没有盒子
            hideRefreshing();
            PageRouter.openAddBox(homeActivity);
            return;
        }
        // The page type at call time is kept, and the callbacks drop results when the page type
        // has changed in the meantime, so a slow response cannot fill another tab.
        int pageTypeAtCall = pageType;
        // 校验切换盒子目录是否一致
        checkIfNeedClearPage(JCBoxManager.getInstance().findCurrConnBoxCode(), path);
        // 如果在搜索中，需要退出搜索
        exitSearchMode();
        requestUiUpdate();
        // The breadcrumb is updated before the data arrives, using the current display and logic
        // names.
        updatePathView(path, pageType, displayName, logicName);
        fileAdapter.loadData(pageType, path, sortType, new BasePresenter.LoadCallback<List<FileDetailsEntity>>() {
            @Override
            public void onStart() {
                //显示进度条
                showLoading();
                //显示提示
                fileAdapter.getAdapter().showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
            }

            @Override
            public void onSuccess(List<FileDetailsEntity> data) {
            }

            @Override
            public void onData(List<FileDetailsEntity> list) {
                if (isStorageRootPage()) { // 扩展存储-应用
                    return;
                }
                if (pageTypeAtCall != pageType) {
                    return;
                }
                handleFileListResult(list);
            }

            @Override
            public void onError(int code, String msg) {
                JCLog.i(LOG_TAG, "getFileList() From box onFailure()");
                if (isStorageRootPage()) { // 扩展存储-应用
                    return;
                }
                if (pageTypeAtCall != pageType) {
                    return;
                }
                handleFileListError(path, code, msg);
            }

            @Override
            public void onFinish() {
                hideRefreshing();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void handleFileListResult(@NonNull List<FileDetailsEntity> list) {
        JCLog.d(LOG_TAG, "doAfterGetFileList");
        // Files already on the device are looked up under the key name plus "-" plus md5. Example:
        // a.jpg with md5 abc uses "a.jpg-abc", and a match copies that entry's local path onto the
        // file.
        Map<String, FileCommonBean> fileMap = MyApplication.getInstance().getMd5Map();
        List<FileDetailsEntity> presets = new ArrayList<>();
        for (FileDetailsEntity file : list) {
            String md5 = file.getMd5();
            String fileName = file.getName();
            FileCommonBean fileBean = null;
            if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(fileName)) {
                fileBean = fileMap.get(fileName + "-" + md5);
            }
            if (!TextUtils.isEmpty(md5) && fileBean != null) {
                if (md5.equals(fileBean.getMd5())) {//是同一个文件
                    file.setLocalPath(fileMap.get(file.getName() + "-" + file.getMd5()).getLocalPath());
                }
            }
            // Every loaded file gets the fragment's displayName, which is null except on storage
            // content pages.
            file.setDisplayName(displayName);
            if (1 == file.getPreset()) {//预制文档
                presets.add(file);
            }
        }
        //添加数据
        fileAdapter.addItems(list);
        // Entries with preset 1 are handed to addFiles in addition to addItems; the adapter then
        // shows a fresh copy of the presenter's data.
        fileAdapter.addFiles(presets);
        //显示文件和目录
        fileAdapter.getAdapter().setItems(fileAdapter.getDataCopy());
    }

    /**
     * 搜索文件
     *
     * @param searchStr
     * @param sortType
     */
    private void searchFileName(String searchStr, int sortType) {
        JCLog.d(LOG_TAG, "searchFileName searchStr=" + searchStr);
        // An empty query does nothing. The search presenter is created on first use and attached
        // before the request.
        if (TextUtils.isEmpty(searchStr)) {
            return;
        }
        if (searchAdapter == null) {
            searchAdapter = new SearchTabFilePresenter(homeActivity, self);
        }
        ensureSearchAdapterBound();
        searchAdapter.loadData(searchStr, sortType, new BasePresenter.LoadCallback<List<FileDetailsEntity>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<FileDetailsEntity> data) {
            }

            @Override
            public void onData(List<FileDetailsEntity> data) {
                // Results arriving after search mode ended are dropped. Otherwise each page is
                // appended and the adapter updated with the full item list.
                if (!searchMode) {//已经退出搜索，返回
                    return;
                }
                searchAdapter.addItems(data);
                searchAdapter.getAdapter().updateItems(searchAdapter.getItems());
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are shown only while still in search mode, and they end the adapter's
                // loading state.
                if (searchMode) {
                    searchAdapter.getAdapter().showHint(msg);
                    searchAdapter.getAdapter().finishLoading();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void updatePathView(String path, int pageType, String displayName, String logicName) {
        JCLog.d(LOG_TAG, "updateHstscView() path=" + path + " | pageType=" + pageType + " | displayName=" + displayName + " | logicName=" + logicName);
        // An empty path leaves the breadcrumb unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        View.OnClickListener fixedTextListener = null;
        // The fixed text at the breadcrumb's start reloads the storage list on that page, switches
        // back to it from a storage content page, and has no listener on cloud pages.
        if (isStorageRootPage()) {
            fixedTextListener = view -> onFixedTextClick(view);
        } else if (isStorageContentPage()) {
            fixedTextListener = view -> onStorageRootClick(view);
        }
        binding.vHstsc.setOnFixedTextClickListener(fixedTextListener);
        binding.vHstsc.setPathDataSafely(path, pageType, displayName, logicName);
    }

    private void onFixedTextClick(View view) {
        loadStorageRoot();
    }

    private void onStorageRootClick(View view) {
        switchPageType(35);
    }
}
