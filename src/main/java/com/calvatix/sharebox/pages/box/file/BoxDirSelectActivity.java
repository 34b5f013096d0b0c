/*
 * A folder picker that lets the user browse the box's spaces (my space, shared, cloud) and
 * external-storage logical disks, then returns the chosen directory to the caller. setContent
 * builds the views and registers listeners, and handleIntent turns the incoming path into a page
 * type, a title and a first load. changePageType moves between pages and is the main place where
 * currentPath, displayName and logicName are replaced. getFileList and loadStorageRoots fill one
 * RecyclerView through two presenters, swapping its adapter as needed. Title and bottom-bar
 * updates are pushed to the main thread through refresh. Confirm returns currentPath as
 * "newParent" with RESULT_OK.
 */
package com.calvatix.sharebox.pages.box.file;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.Route;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.bean.RootPath;
import com.calvatix.framwork.box.bean.StorageInfo;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.binding.MyBoxFolderSelectBinding;
import com.calvatix.sharebox.pages.filelist.BasePresenter;
import com.calvatix.sharebox.pages.filelist.ExternalFileListPresenter;
import com.calvatix.sharebox.pages.filelist.BoxFileListForDirSelectPresenter;
import com.calvatix.sharebox.widgets.CreateFolderView;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 盒子空间路径选择
 */
@Route
public class BoxDirSelectActivity extends BaseActivity {

    private static final String TAG = "BoxDirSelectActivity";
    /**
     * Passed to CreateFolderView.show and compared with the "page" key of CREATE_FOLDER_SUCCESS
     * events, so folders created from this page can be told apart from folders created elsewhere.
     */
    private static final String PAGE_TAG = "BoxDirSelectActivity";
    /**
     * Held so anonymous callbacks can pass the activity as a Context without qualifying this.
     */
    private final BoxDirSelectActivity activity = this;
    /**
     * Null on the root page (999) and the storage list (35); otherwise the directory being listed,
     * set in getFileList's onStart and returned as "newParent".
     */
    private String currentPath = null;
    /**
     * Stays -1 until initPathConfig or changePageType assigns a value; see changePageType's
     * javadoc for the meaning of each value.
     */
    private int pageType = -1;
    private String logicName = null;// 逻辑盘路径
    private String displayName = null;// 逻辑盘名称
    /**
     * Read once in setContent and passed unchanged to every loadData call.
     */
    private int sortType;// 排序
    private View spaceView;
    private MyBoxFolderSelectBinding binding;
    private String title = null;
    private BoxFileListForDirSelectPresenter fileAdapter;
    private ExternalFileListPresenter storageAdapter;
    /**
     * Directory paths hidden from listings by removeExcludedFolders; filled only for certain
     * intent_action values.
     */
    private ArrayList<String> folderList = null;
    private int intentAction;
    /**
     * Fallback directory for a failed load when showType is "video", mirroring albumPath for
     * "image".
     */
    private static final String videoPath = BoxFolderUtil.joinPath("/file", "视频");
    /**
     * 为true时，表示加载文件列表失败，收到盒子连接成功的事件后需重新刷新。
     */
    private boolean isWaitingForBox = false;

    // 相册目录
    private final String albumPath = BoxFolderUtil.joinPath("/file", "相册");

    /**
     * 显示类型，例如"image"或"video"
     */
    private String showType;

    /**
     * Taken from the application instance; used for the loading hint strings.
     */
    private final Resources resources = MyApplication.getInstance().getResources();

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The binding must exist before bindListeners and handleIntent run, because both touch its
        // views.
        binding = MyBoxFolderSelectBinding.inflate(getLayoutInflater());
        sortType = JCConfig.getInstance().getInt("sort_type", 12);
        setContentView(binding.getRoot());

        initIntentFilter();
        bindListeners();
        handleIntent(getIntent());
    }

    /**
     * 更新路径栏
     *
     * @param path 要刷新的路径
     */
    private void updatePathBar(final String path) {
        JCLog.d(TAG, "updateHstscView() path = " + path + " | displayName=" + displayName + " | logicName=" + logicName);
        // An empty or null path leaves the bar and its fixed-text listener as they were.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The fixed-text listener depends on the page: the storage list reloads its roots, a
        // folder page jumps back to the storage list, and any other page gets a null listener.
        checkAndRunOnMainThread(() -> {
            Object clickListener = null;
            if (isStoragePage()) {
                clickListener = (View.OnClickListener) this::onStorageEntryClicked;
            } else if (isFolderPage()) {
                clickListener = (View.OnClickListener) this::onFixedPathClicked;
            }

            binding.vHstsc.setOnFixedTextClickListener(
                    (View.OnClickListener) clickListener);
            binding.vHstsc.setPathDataSafely(path, pageType, displayName, logicName);
        });
    }

    /**
     * 取消按钮的点击事件
     */
    private void onCancelClicked(Unit button) throws Exception {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 新建文件夹按钮的点击事件
     */
    private void onCreateFolderClicked(Unit button) throws Exception {
        showCreateDirView(currentPath);
    }

    /**
     * 确认按钮的点击事件
     */
    private void onConfirmClicked(Unit button) throws Exception {
        finishWithResult();
    }

    /**
     * 返回按钮
     */
    private void onBackClicked(Unit o) throws Exception {
        onBackPressed();
    }

    /**
     * HSTSC控件项的点击事件，开始定位子目录
     */
    private void onTextClicked(String text) {
        JCLog.d(TAG, "onTextClick text=" + text);
        // A different segment (compared case-insensitively) resets the presenter so the listing
        // starts over; the same segment just reloads, since onRefresh runs in both cases.
        if (!text.equalsIgnoreCase(currentPath)) {
            currentPath = text;
            fileAdapter.reset();
        }

        onRefresh();
    }

    /**
     * HSTSC控件固定路径的点击事件，就一个：“外部存储”，返回到所有逻辑盘列表界面。
     */
    private void onFixedPathClicked(View pathView) {
        // The only fixed path shown is external storage, so clicking it always returns to the
        // logical-disk list (35).
        changePageType(35, null, null, null);
    }

    private void onStorageEntryClicked(View pathView) {
        loadStorageRoots();
    }

    /**
     * 给定目录， 加载目录下的文件列表
     *
     * @param path 目录
     */
    public void getFileList(String path) {
        JCLog.i(TAG, "getFileList path = " + path);
        // Makes sure the list shows the file adapter before data arrives. fileAdapter must already
        // exist; resolveTitleAndPage creates it for every page type except the storage list.
        checkAndRunOnMainThread(this::attachFileAdapter);
        // The callback order is onStart, which records path as currentPath and shows the loading
        // hint, then onData or onError, then onFinish. Scrolling to the end calls this again with
        // currentPath to fetch the next page.
        fileAdapter.loadData(pageType, path, sortType, new BasePresenter.LoadCallback<List<FileDetailsEntity>>() {
            @Override
            public void onData(List<FileDetailsEntity> dataList) {
                JCLog.i(TAG, "getFileList onDataLoaded");
                hideLoading();
                updatePathBar(path);

                // Excluded folders are removed before the items reach the adapter, so they are
                // never drawn.
                dataList = removeExcludedFolders(dataList);

                fileAdapter.addItems(dataList);

                // Copies the presenter's paging flag to the adapter so it knows whether more items
                // can follow.
                fileAdapter.getAdapter().setHasMore(fileAdapter.isHasMore());

                // The title depends on currentPath, which onStart just changed.
                refresh();
            }

            @Override
            public void onSuccess(List<FileDetailsEntity> data) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideLoading();
                JCLog.i(TAG, "getFileList onSyncFailure:[" + errorCode + "]" + errorMsg);
                // Marks the load as failed, so the next CONNECT_SESSION_CONNECTED event triggers
                // onRefresh.
                isWaitingForBox = true;
                JCToast.toastError(activity, errorCode, errorMsg);
                // For this error code, a folder page goes back to the disk list. Other pages fall
                // back to a parent: with showType "image" and path "/file/相册/a", the fallback is
                // albumPath. With showType "video" and path equal to videoPath, the third branch
                // is used and the result of getFirstSegment is loaded.
                if (3012 == errorCode) {
                    if (isFolderPage()) {
                        changePageType(35, null, null, null);
                    } else {
                        fileAdapter.getAdapter().setEmptyViewText(errorMsg);
                        //回到默认的根路径
                        String parentPath;
                        if (!TextUtils.isEmpty(showType) && showType.equals("image") && !path.equals(albumPath)) {
                            parentPath = albumPath;
                        } else if (!TextUtils.isEmpty(showType) && showType.equals("video") && !path.equals(videoPath)) {
                            parentPath = videoPath;
                        } else {
                            parentPath = BoxFolderUtil.getFirstSegment(path);
                        }

                        // Retrying only when the fallback differs from the failed path stops a
                        // failing root from reloading itself forever.
                        if (!path.equals(parentPath)) {
                            getFileList(parentPath);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onStart() {
                currentPath = path;
                fileAdapter.getAdapter().setEmptyViewText(resources.getString(R.string.hint_loading));
                showLoading();
            }
        });
    }

    /**
     * Removes only entries that are directories and whose getPath() exactly matches a folderList
     * entry; files are kept even if their path matches. The list is changed in place and the same
     * instance is returned. A null list returns null, and a null folderList leaves it untouched.
     * Matches are collected first and removed afterwards so the indexed loop never skips an
     * element after a removal.
     */
    private List<FileDetailsEntity> removeExcludedFolders(List<FileDetailsEntity> dataList) {
        //如果这个文件在folderList中则删除，只针对文件夹
        List<FileDetailsEntity> removeList = null;
        if (dataList == null) {
            return null;
        }
        for (int i = 0; i < dataList.size(); i++) {
            FileDetailsEntity fileDetailsEntity = dataList.get(i);
            if (fileDetailsEntity.isDir()) {
                if (folderList != null && folderList.contains(fileDetailsEntity.getPath())) {
                    if (removeList == null) {
                        removeList = new ArrayList<>();
                    }
                    removeList.add(fileDetailsEntity);
                }
            }
        }
        if (removeList != null) {
            dataList.removeAll(removeList);
        }
        return dataList;
    }

    /**
     * 根据已接收的内容填充各数据成员， 为UI初始化读写相关内容。
     *
     * @param intent 待解析Intent
     */
    private void handleIntent(Intent intent) {
        // A null intent leaves all current state as it was.
        if (intent == null) {
            return;
        }
        // A missing "path" extra gives null, which initPathConfig turns into the root page (999).
        currentPath = intent.getStringExtra("path");
        displayName = intent.getStringExtra("displayName");
        showType = intent.getStringExtra("showType");
        JCLog.i(TAG, "initIntent() currentPath=" + currentPath);
        // Must run before resolveTitleAndPage, which picks the title and presenter from pageType.
        initPathConfig(currentPath);

        resolveTitleAndPage();
        refresh();// 刷新标题

        intentAction = intent.getIntExtra("intent_action", -1);
        // For any other action folderList is cleared, so exclusions from an earlier intent don't
        // carry over through onNewIntent.
        if (312 == intentAction || 302 == intentAction || 311 == intentAction) {
            folderList = intent.getStringArrayListExtra("folderList");
        } else {
            folderList = null;
        }
        // The layout manager is set before any adapter is attached or data loaded.
        setupLayoutManager();

        loadInitialData();
        // The root page only shows the chooser tiles. fileAdapter is null-checked because
        // resolveTitleAndPage does not create it for the storage-list page.
        if (999 == pageType) {
            showMySpaceRoot();
        } else {
            if (fileAdapter != null) {
                fileAdapter.reset();
            }
            onRefresh();
        }
    }

    /**
     * 工具方法，根据路径来确定当前是什么文件列表
     *
     * @param currentPath 给定页面需要被确定页面类型的路径
     */
    private void initPathConfig(String currentPath) {
        // An empty path sets 999 and returns before logicName is cleared. Otherwise logicName is
        // reset and then taken from the second non-empty segment if it starts with ".". For
        // example, "/x/.Disk1/share" splits to "", "x", ".Disk1", "share", and ".Disk1" becomes
        // logicName.
        JCLog.d(TAG, "initPathConfig() path=" + currentPath);
        if (TextUtils.isEmpty(currentPath)) {
            pageType = 999;
            return;
        }
        this.logicName = null;
        int segIndex = 0;// 0代表没有进入循环
        for (String subStr : currentPath.split("/")) {
            if (!TextUtils.isEmpty(subStr)) {// "/aa/bb" -> {"aa", "bb"}
                segIndex++;
                if (2 == segIndex) {// 第二个路径段，如果为逻辑盘路径，就会以"."开头
                    if (subStr.startsWith(".")) {
                        logicName = subStr;
                    }
                    JCLog.d(TAG, "initPathConfig() logicName=" + logicName);
                    break;
                }
            }
        }

        // Maps the util's path types 1, 2, 3 and 5 to page types 32, 33, 34 and 36. Any other
        // result logs a warning and keeps the previous pageType, which is -1 on a first intent.
        switch (BoxFolderUtil.getPathType(currentPath)) {
            case 1:
                pageType = 32;
                break;
            case 2:
                pageType = 33;
                break;
            case 3:
                pageType = 34;
                break;
            case 5:
                pageType = 36;
                break;
            default:
                JCLog.w(TAG, "Wrong path for unsupported pageType! " + currentPath);
                break;
        }
    }

    private void setupLayoutManager() {
        // A vertical, non-reversed list; closeDefaultAnimator is applied to the same RecyclerView.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                activity,
                RecyclerView.VERTICAL, false);
        binding.rvCatalog.setLayoutManager(layoutManager);
        closeDefaultAnimator(binding.rvCatalog);
    }

    /**
     * 加载初始页面需要的数据
     */
    private void loadInitialData() {
        // A folder page with no disk name gets the storage presenter created and set to the
        // current logicName. Every other case only refreshes the path bar.
        if (isFolderPage() && TextUtils.isEmpty(displayName)) {
            if (storageAdapter == null) {
                storageAdapter = new ExternalFileListPresenter(activity);
                storageAdapter.getAdapter().setListener(
                        this::openSharedStorage);
            }
            storageAdapter.setLogicName(logicName);
        } else {
            updatePathBar(currentPath);
        }
    }

    /**
     * Listener事件绑定
     */
    private void bindListeners() {
        // Buttons use throttled listeners. The event receiver is registered here once and
        // unregistered in onDestroy.
        DeviceUtil.setThrottledClickListener(binding.buttonCancel, this::onCancelClicked);
        DeviceUtil.setThrottledClickListener(binding.tvCreateFolder, this::onCreateFolderClicked);
        DeviceUtil.setThrottledClickListener(binding.tvConfirm, this::onConfirmClicked);
        DeviceUtil.setThrottledClickListener(binding.buttonBack, this::onBackClicked);
        binding.vHstsc.setOnTextClickListener(this::onTextClicked);
        JCEventManager.register(eventReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds all path, page and filter state from the new extras. Listeners are not rebound,
        // so the receiver stays registered only once.
        handleIntent(intent);
    }

    private void initIntentFilter() {
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(JCCode.JCIntent.ACTION_THUMB);
    }

    /**
     * 根据页面类型确定标题和路径
     */
    private void resolveTitleAndPage() {
        // Pages 32, 33 and 34 force currentPath onto their root when it is empty or lies outside
        // it; for example, page 33 with "/file/x" becomes "/share". Pages 999 and 35 clear
        // currentPath, and page 36 keeps it.
        if (999 == pageType) {
            currentPath = null;
            title = resources.getString(R.string.my_box_folder_select_title);
        } else if (32 == pageType) {
            if (TextUtils.isEmpty(currentPath) || !currentPath.startsWith("/file")) {
                currentPath = "/file";
            }
            title = resources.getString(R.string.path_name);
        } else if (33 == pageType) {
            if (TextUtils.isEmpty(currentPath) || !currentPath.startsWith("/share")) {
                currentPath = "/share";
            }
            title = getResources().getString(R.string.my_box_shared);
        } else if (34 == pageType) {
            if (TextUtils.isEmpty(currentPath) || !currentPath.startsWith("/jccloud")) {
                currentPath = "/jccloud";
            }
            title = getResources().getString(R.string.my_box_cloud);
        } else if (isStoragePage()) {
            currentPath = null;
            title = getResources().getString(R.string.external_Storage);
        } else if (isFolderPage()) {
            title = getResources().getString(R.string.external_Storage);

        }

        // Presenters are created lazily and reused. The storage list uses
        // ExternalFileListPresenter, and every other page type uses BoxFileListForDirSelectPresenter.
        if (isStoragePage()) {/*PageType:  外部存储设备列表*/
            if (storageAdapter == null) {
                storageAdapter = new ExternalFileListPresenter(activity);
                storageAdapter.getAdapter().setListener(
                        this::openSharedStorage);
            }
        } else { /*PageType:  我的盒子文件列表或 外部存储设备逻辑盘文件列表*/
            if (fileAdapter == null) {
                fileAdapter = new BoxFileListForDirSelectPresenter(activity);
                fileAdapter.getAdapter().setItemCallback(this::onFileClicked);
            }
        }
    }

    private boolean isFolderPage() {
        return (36 == pageType);
    }

    private boolean isStoragePage() {
        return (35 == pageType);
    }

    /**
     * The parameter is ignored; this runs on the main thread through refresh. The root and
     * storage-list pages hide the bottom bar. Folder pages show the disk name at the disk root and
     * the path's name below it. Other pages show the page title at their root, or the directory
     * name, falling back to the title when that name is empty.
     */
    private void updateTitleText(Integer gone) throws Exception {
        if (999 == pageType) {
            binding.titleText.setText(title);
            binding.rlBottom.setVisibility(View.GONE);
            return;
        }
        if (isStoragePage()) {
            binding.titleText.setText(title);
            binding.rlBottom.setVisibility(View.GONE);
            return;
        }
        binding.rlBottom.setVisibility(View.VISIBLE);
        if (isFolderPage()) {
            if (currentPath.endsWith(logicName)) {
                // 逻辑盘根目录	路径：.UUID  显示：逻辑盘名称	例如，路径：.Disk1  显示：硬盘1
                binding.titleText.setText(displayName);
            } else {
                String name = BoxFolderUtil.getDisplayName(currentPath);
                binding.titleText.setText(name);
            }
        } else {
            if (BoxFolderUtil.isRootPath(currentPath)) {
                binding.titleText.setText(title);
            } else {
                String displayName = BoxFolderUtil.getDisplayName(currentPath);
                if (TextUtils.isEmpty(displayName)) {
                    displayName = title;
                }
                binding.titleText.setText(displayName);
            }
        }
        binding.tvConfirm.setEnabled(true);
    }

    /**
     * 刷新标题栏和底部操作栏。
     */
    @SuppressLint("CheckResult")
    private void refresh() {
        JCLog.i(TAG, "refresh() mPath=" + currentPath);
        // Emitting a dummy value and observing on the main thread lets refresh be called from load
        // callbacks on any thread. The returned Disposable is not kept, which is why the lint
        // warning is suppressed.
        Observable.just(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateTitleText);
    }

    @Override
    public void onBackPressed() {
        // A visible create-folder panel is closed first and consumes the back press.
        LinearLayout createDirView = createFolderView;
        if (createDirView != null && createDirView.isShown()) {
            hideCreateDirView();
            return;
        }

        // Back walks up one level: root finishes, storage list goes to root, a disk root goes to
        // the disk list, a space root goes to the chooser, and any deeper directory loads its
        // parent path.
        if (999 == pageType) {
            finish();
        } else if (isStoragePage()) {
            changePageType(999, null, null, null);
        } else if (isFolderPage()) {
            if (currentPath.endsWith(logicName)) {
                changePageType(35, null, null, null);
            } else {
                getFileList(BoxFolderUtil.getParentPath(currentPath));
            }
        } else {
            if (BoxFolderUtil.isRootPath(currentPath)) {
                changePageType(999, null, null, null);
            } else {
                getFileList(BoxFolderUtil.getParentPath(currentPath));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in bindListeners, so the receiver does not outlive the
        // activity.
        JCEventManager.unRegister(eventReceiver);
    }

    // 创建文件夹
    private CreateFolderView createFolderView = null;

    /**
     * 显示{@link CreateFolderView}
     */
    public void showCreateDirView(String path) {
        // The ViewStub is inflated only on the first call; later calls reuse the same view.
        // Closing it restores the status bar, and finishing the show animation sets a white status
        // bar.
        if (createFolderView == null) {
            ViewStub viewStub = findViewById(R.id.view_stub_create_dir);
            createFolderView = (CreateFolderView) viewStub.inflate();
            createFolderView.setOnCloseListener(() -> restoreStatusBar());
            createFolderView.setOnShowListener(new CreateFolderView.ShowListener() {
                @Override
                public void onShowStart() {

                }

                @Override
                public void onShowEnd() {
                    setStatusBarForDefaultMode(true, getResources().getColor(R.color.colorWhite));
                }
            });
        }
        // The path and PAGE_TAG passed here are what the CREATE_FOLDER_SUCCESS handler later
        // compares against.
        createFolderView.show(path, PAGE_TAG);
    }

    private void hideCreateDirView() {
        if (createFolderView != null) {
            createFolderView.hide();
        }
    }

    // 重新设置状态栏
    private void restoreStatusBar() {
        setStatusBar();
    }

    /**
     * Tile handlers for the root chooser; each one just switches page type.
     */
    private void onMySpaceClicked(Unit s) throws Exception {
        changePageType(32, "/file", null, null);
    }

    private void onSharedSpaceClicked(Unit s) throws Exception {
        changePageType(33, "/share", null, null);
    }

    private void onStorageClicked(Unit s) throws Exception {
        changePageType(35, null, null, null);
    }

    /**
     * 改变页面类型，有必要的话，改变显示内容。
     * 页面类型：32 我的空间，33 共享空间，34 云空间，35 外部存储列表，36 外部存储目录，999 根页面
     *
     * @param type 新页面类型
     */
    private void changePageType(int type, String path, String displayName, String logicName) {
        // pageType is set before resolveTitleAndPage so the title and presenter match the new
        // page. displayName and logicName are then replaced by the arguments, which are null for
        // every caller except openSharedStorage. For example, onSharedSpaceClicked passes (33,
        // "/share") and ends in getFileList("/share").
        JCLog.d(TAG, "changePageType " + type);

        pageType = type;
        resolveTitleAndPage();

        this.displayName = displayName;
        this.logicName = logicName;
        if (999 == type) {
            showMySpaceRoot();
        } else {
            showFileViews();
            updatePathBar("");
            switch (type) {
                case 34:
                    // The incoming path is ignored for 32, 33 and 34 and replaced by that space's
                    // root; only 36 uses the caller's path.
                    path = "/jccloud";
                    break;
                case 33:
                    path = "/share";
                    break;
                case 36:
                    currentPath = path;
                    break;
                case 35:
                    // 逻辑盘列表的展示与标题显示都不需要getFileList
                    loadStorageRoots();
                    return;
                default:
                    path = "/file";
                    break;
            }

            getFileList(path);
        }
    }

    /**
     * 存储空间的文件夹列表
     */
    @SuppressLint("CheckResult")
    private void loadStorageRoots() {
        // Needs storageAdapter to exist; resolveTitleAndPage creates it for the storage list and
        // loadInitialData for a nameless folder page. onData takes displayName from the presenter
        // before refreshing the title, and onError shows the message as a hint in the list.
        JCLog.d(TAG, "getStorageListRoot()");
        checkAndRunOnMainThread(this::attachStorageAdapter);
        storageAdapter.loadStorages(new BasePresenter.LoadCallback<List<StorageInfo>>() {
            @Override
            public void onData(List<StorageInfo> dataList) {
                JCLog.d(TAG, "getStorageListRoot() onSuccess");

                displayName = storageAdapter.getDisplayName();
                updatePathBar(currentPath);
                refresh();

                storageAdapter.getAdapter().setData(dataList);
            }

            @Override
            public void onSuccess(List<StorageInfo> data) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                JCLog.d(TAG, "getStorageListRoot() onError:[" + errorCode + "]" + errorMsg);

                refresh();

                storageAdapter.getAdapter().showHint(errorMsg);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onStart() {
                storageAdapter.getAdapter().showHint(resources.getString(R.string.hint_loading));
                showLoading();
            }
        });
    }

    private void attachStorageAdapter() {
        // The path bar shows the page title here. The adapter is swapped only when it differs, and
        // clearing the scroll listeners drops the load-more listener added by attachFileAdapter so
        // the disk list never pages.
        updatePathBar(title);
        if (storageAdapter.getAdapter() != binding.rvCatalog.getAdapter()) {
            binding.rvCatalog.setAdapter(storageAdapter.getAdapter());
            binding.rvCatalog.clearOnScrollListeners();
        }
    }

    private void attachFileAdapter() {
        // The load-more listener is added only when the file adapter is newly attached, so it is
        // not stacked while that adapter stays in place.
        if (fileAdapter.getAdapter() != binding.rvCatalog.getAdapter()) {
            binding.rvCatalog.setAdapter(fileAdapter.getAdapter());
            binding.rvCatalog.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvCatalog.getLayoutManager();
                    int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible row is the final item. For example, with 20
                    // items, position 19 satisfies 19 >= 19. The > 0 test excludes an empty list
                    // (-1) and a list showing only its first row.
                    if (lastVisiblePos > 0 && lastVisiblePos >= (fileAdapter.getAdapter().getItemCount() - 1)) {
                        // 判断是否能加载更多
                        if (fileAdapter.canLoadMore()) {
                            JCLog.d(TAG, "loadMore");
                            getFileList(currentPath);
                        }
                    }

                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }
            });

        }
    }

    /**
     * 打开逻辑盘下的share目录
     */
    private void openSharedStorage(StorageInfo storageInfo) {

        // Opens the first root whose app is "share" as a folder page carrying the disk's name and
        // logicName. A null root list or no such root does nothing.
        List<RootPath> roots = storageInfo.getRoots();
        if (roots == null) {
            return;
        }
        for (RootPath r : roots) {
            if ("share".equals(r.getApp())) {
                changePageType(36, r.getPath(), storageInfo.getDisplayName(), storageInfo.getLogicName());
                break;
            }
        }
    }

    private void onFileClicked(FileDetailsEntity item) {
        // Files are ignored; a directory's child path is built from currentPath and the item name.
        if (item.isDir()) {
            getFileList(BoxFolderUtil.joinPath(currentPath, item.getName()));
        }
    }

    /**
     * The storage list reloads its disks. Otherwise a ready presenter reloads currentPath, and a
     * presenter that isn't ready runs refreshData, whose callback only toggles the loading
     * indicator.
     */
    public void onRefresh() {
        JCLog.i(TAG, "onRefresh()");
        if (isStoragePage()) {
            loadStorageRoots();
        } else {
            if (fileAdapter.isReady()) {
                getFileList(currentPath);
            } else {
                fileAdapter.refreshData(new BasePresenter.LoadCallback() {

                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        hideLoading();
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onData(Object o) {

                    }
                });
            }
        }
    }

    /**
     * Reacts to two events. A connection reloads the listing only after an earlier failure. A
     * folder-creation event is handled only when it carries a Bundle with a non-empty "path" whose
     * parent equals currentPath.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {

        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case CONNECT_SESSION_CONNECTED: {
                    JCLog.i(TAG, "JCEventReceiver:UPDATE_LIST：isWaitingForBox=" + isWaitingForBox);
                    if (isWaitingForBox) {
                        isWaitingForBox = false;
                        onRefresh();
                    }
                    break;
                }

                /* 以下为用户在非盒子Files页面上创建文件夹时的事件处理*/
                case CREATE_FOLDER_SUCCESS: {
                    Object o = event.getData();
                    if (!(o instanceof Bundle)) {
                        break;
                    }
                    Bundle data = (Bundle) o;
                    boolean sameFragmentId = Objects.equals(data.getString("page"), PAGE_TAG);
                    String newFolderPath = data.getString("path");
                    if (TextUtils.isEmpty(newFolderPath)) {
                        break;
                    }
                    String parentFolderPath = BoxFolderUtil.getParentPath(newFolderPath);
                    if (TextUtils.isEmpty(parentFolderPath)) {
                        break;// 盒子目录之外的创建目录事件
                    }

                    // For example, with currentPath "/file/docs", a new folder "/file/docs/new"
                    // passes this check. A folder made from this page is opened directly; one made
                    // elsewhere refreshes the current listing.
                    if (!parentFolderPath.equals(currentPath)) {
                        break;
                    }
                    if (sameFragmentId) {/* 以下为用户在本页面创建文件夹时的事件处理 */
                        getFileList(newFolderPath);
                    } else {/*以下为用户在本页面之外地方创建文件夹时的事件处理*/
                        onRefresh();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    @SuppressLint("CheckResult")
    private void showMySpaceRoot() {
        // The chooser is inflated once, and its three tile click subscriptions are made only then.
        // Later calls only toggle visibility and hide the file-browsing views.
        if (spaceView == null) {
            ViewStub viewStub = binding.viewStubRoot;
            spaceView = viewStub.inflate();
            ConstraintLayout mySpace = spaceView.findViewById(R.id.cl_my_space);
            ConstraintLayout shared = spaceView.findViewById(R.id.cl_shared);
            ConstraintLayout storage = spaceView.findViewById(R.id.cl_storage);
            RxView.clicks(mySpace).subscribe(this::onMySpaceClicked);
            RxView.clicks(shared).subscribe(this::onSharedSpaceClicked);
            RxView.clicks(storage).subscribe(this::onStorageClicked);
        }
        spaceView.setVisibility(View.VISIBLE);
        binding.rlBottom.setVisibility(View.GONE);
        binding.rvCatalog.setVisibility(View.GONE);
        binding.mpbLoading.setVisibility(View.GONE);
        binding.vHstsc.setVisibility(View.GONE);
        refresh();// 更新标题
    }

    private void showLoading() {
        // Routed through checkAndRunOnMainThread so load callbacks can call it directly.
        checkAndRunOnMainThread(this::showProgressBar);
    }

    private void hideLoading() {
        checkAndRunOnMainThread(this::hideProgressBar);
    }

    private void showProgressBar() {
        binding.mpbLoading.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // INVISIBLE keeps the bar's layout space, so the list does not shift when loading ends.
        binding.mpbLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * The reverse of showMySpaceRoot. The progress bar starts visible and is hidden by the next
     * load's callbacks.
     */
    private void showFileViews() {
        if (spaceView != null) {
            spaceView.setVisibility(View.GONE);
        }
        binding.rlBottom.setVisibility(View.VISIBLE);
        binding.rvCatalog.setVisibility(View.VISIBLE);
        binding.mpbLoading.setVisibility(View.VISIBLE);
        binding.vHstsc.setVisibility(View.VISIBLE);
    }

    /**
     * Returns currentPath as "newParent" together with displayName, which on a folder page is the
     * disk's name. The confirm button sits in the bottom bar, which updateTitleText hides on the
     * root and storage-list pages.
     */
    private void finishWithResult() {
        JCLog.d(TAG, "dealTransaction()");
        Intent intent = new Intent();
        intent.putExtra("newParent", currentPath);
        intent.putExtra("displayName", displayName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
