/*
 * Shows the files of one category, read from the intent's "type" extra, in two tabs: files on the
 * device (local) and files on the box (remote). The code handles the categories doc, audio, zip
 * and app. Each tab keeps three things: a full list, a filtered list that its adapter shows, and a
 * set of selected files. Loads and filters run on the RxJava io scheduler, and their results are
 * applied on the main thread, where refreshList pushes the shown list to the adapter. The
 * selection decides the title bar, the bottom action popup and the menu sheet. Move, upload and
 * copy-to open a folder picker, and onActivityResult finishes them by request code. An event
 * receiver, registered in init and unregistered in onDestroy, reloads or patches the lists when
 * files change elsewhere.
 */
package com.calvatix.sharebox.pages.box.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.pages.filelist.BasePresenter;
import com.calvatix.sharebox.pages.filelist.BoxFileListByTypePresenter;
import com.calvatix.sharebox.permission.AppUtils;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import media.player.core.PlayerManager;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Extends BaseActivity. From it come setContent and the helpers called here without a definition:
 * checkStoragePermission, checkAndRunOnMainThread, onRenameInMulti, closeDefaultAnimator and the
 * status bar setters.
 */
public class BoxFileWithoutThumbByTypeActivity extends BaseActivity {
    private static final String TAG = "BoxFileWithoutThumbByTypeActivity";

    /**
     * Values held in mCurrentTab. isLocalTab and isRemoteTab compare against them, so they decide
     * which list, pool and adapter every action below uses.
     */
    private static final String TAB_LOCAL = "local";
    private static final String TAB_REMOTE = "remote";

    /**
     * Sub-filters for the doc category. Each tab keeps its own value in mLocalDocType or
     * mRemoteDocType. filterBySearch and filterDocType map each value to a FileUtil name check,
     * and DOC_TYPE_ALL skips the check.
     */
    private static final int DOC_TYPE_PDF = 1;
    private static final int DOC_TYPE_WORD = 2;
    private static final int DOC_TYPE_EXCEL = 3;
    private static final int DOC_TYPE_PPT = 4;
    private static final int DOC_TYPE_TXT = 5;
    private static final int DOC_TYPE_ALL = 6;

    /**
     * Holds the activity itself, so lambdas and the inner popup and adapter classes can pass it as
     * the Context or Activity argument.
     */
    private BoxFileWithoutThumbByTypeActivity activity = this;

    /**
     * mLocalSourceList holds the whole sorted load result. mLocalSearchList is the part the local
     * adapter shows after the search and doc-type filters. Both pools are sets, so selecting a
     * bean twice keeps one entry, by FileCommonBean equality.
     */
    private final List<FileCommonBean> mLocalSourceList = new ArrayList<>();
    private final List<FileCommonBean> mLocalSearchList = new ArrayList<>();
    private final Set<FileCommonBean> mLocalSelectedPool = new HashSet<>();
    /**
     * The remote side has no source list of its own. The full list lives in remoteDataManager, and
     * only the filtered, shown copy is kept here.
     */
    private final List<FileCommonBean> mRemoteSearchList = new ArrayList<>();
    private final Set<FileCommonBean> mRemoteSelectedPool = new HashSet<>();

    private List<FileCommonBean> mDataList;

    private FileListAdapter localAdapter;
    /**
     * Loads the box files and owns the full remote list and the remote adapter. Code here locks
     * getFileList() itself before replacing or walking it.
     */
    private BoxFileListByTypePresenter remoteDataManager;

    /**
     * Starts on the local tab. switchToLocal and switchToRemote return early when this already
     * names the target tab.
     */
    private String mCurrentTab = TAB_LOCAL;

    private int mLocalDocType = DOC_TYPE_PDF;
    private int mRemoteDocType = DOC_TYPE_PDF;

    /**
     * Sort code, as described in SortPopup: tens digit is the field, units digit the order. For
     * 12, updateSortSelection computes index 12/10-1 = 0, the modify-time row, and order 2, the
     * ascending icon.
     */
    private int mSortType = 12;

    /**
     * Replaced in initIntent by the intent's "type" extra before any list is built.
     */
    private String mDataType = "audio"; // doc:文档 ; audio：音频

    private final Resources mResources = MyApplication.getInstance().getResources();

    // - 本地
    private String mSelectPath = null;
    /**
     * The box folder that local files are uploaded into, and its display name. Set in initLocal
     * from the path config or a default folder, and replaced when the upload picker returns.
     */
    private String localSelectDisplayName = null;

    /**
     * Fallback upload folder, used when the picker returns no "newParent".
     */
    private String mDefSelectPath = null;

    private BasePopup infoPopup = null;
    private boolean infoShowing = false;
    /**
     * Set by the search icon and cleared by exitSearchMode. It switches the title area to the
     * search bar, makes filterDocType apply the search text, and picks the in-search empty
     * message.
     */
    private boolean mSearchMode = false;
    /**
     * Becomes true when a local load completes. Before that, applyData never shows the empty
     * state, so the loading hint stays while the load runs.
     */
    private boolean mLoadComplete = false;

    /**
     * One drawable shared by every doc-type radio button. onTabChecked resets its bounds and puts
     * it on the checked button only.
     */
    private final Drawable mUnderlineDrawable = mResources.getDrawable(R.drawable.underline_red);

    /**
     * Attached to the doc-type radio group in initDocumentTypeTabs. It fires both on a user tap
     * and on setChecked calls from checkDocTypeRadio.
     */
    private final RadioGroup.OnCheckedChangeListener mTabCheckListener = this::onTabChecked;

    /**
     * Reacts to app-wide file events. Depending on the event it reloads a tab, merges favorite
     * changes into the remote lists, or refreshes after a rename.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                // When a box session connects, the remote list is fetched again, whichever tab is
                // showing.
                case CONNECT_SESSION_CONNECTED: {
                    JCLog.i(TAG, "JCEventReceiver:CONNECT_SESSION_CONNECTED");
                    loadRemoteFiles(mDataType);
                    break;
                }
                // The first entry of the data list is the moved path. Both tabs reload only if
                // that path belongs to the current category. An empty or null list ends handling
                // at once.
                case FILE_MOVE: {
                    ArrayList dataList = (ArrayList) event.getDataList();
                    if (dataList == null || dataList.isEmpty()) {
                        return;
                    }
                    String path = (String) dataList.get(0);
                    if (("doc".equals(mDataType) && FileUtil.isDocument(path))
                            || ("audio".equals(mDataType) && FileUtil.isAudio(path))
                            || ("zip".equals(mDataType) && FileUtil.isArchive(path))
                            || ("app".equals(mDataType) && FileUtil.isApk(path))) {
                        loadRemoteFiles(mDataType);
                        checkPermissionThenLoad(mDataType);
                    }
                    break;
                }
                // Same category test as FILE_MOVE, applied to the finished task's name. For
                // example, a finished "a.mp3" reloads both tabs only when mDataType is audio and
                // FileUtil.isAudio accepts the name.
                case TASK_FINISH: {
                    String name = ((TaskInfoTable) event.getData()).getName();
                    JCLog.i(TAG, "TASK_FINISH name=" + name);
                    if (("doc".equals(mDataType) && FileUtil.isDocument(name))
                            || ("audio".equals(mDataType) && FileUtil.isAudio(name))
                            || ("zip".equals(mDataType) && FileUtil.isArchive(name))
                            || ("app".equals(mDataType) && FileUtil.isApk(name))) {
                        loadRemoteFiles(mDataType);
                        checkPermissionThenLoad(mDataType);
                    }
                    break;
                }
                // Merges favorite changes into the remote lists by bean equality. The changed
                // beans replace their equal old copies in the presenter's list, and beans not in
                // that list are dropped. Example: full list [A,B,C], changed [B2,D] with B2 equal
                // to B: unchanged = [A,C], unknown = [D], changed becomes [B2], and the new full
                // list is [A,C,B2] sorted by natural order.
                case FILE_FAVORITE_LIST: {
                    JCLog.i(TAG, "FILE_FAVORITE_LIST");
                    List changedList = event.getDataList();
                    if (changedList == null || changedList.isEmpty()) {
                        return;
                    }
                    // changedList is the event's own list, and the removeAll below trims it in
                    // place.
                    List updatedList = remoteDataManager.getFileListCopy();
                    List unchangedList = new ArrayList<>(updatedList);
                    unchangedList.removeAll(changedList);
                    List unknownList = new ArrayList<>(changedList);
                    unknownList.removeAll(updatedList);
                    changedList.removeAll(unknownList);
                    updatedList.clear();
                    updatedList.addAll(unchangedList);
                    updatedList.addAll(changedList);
                    Collections.sort(updatedList);
                    // Replaced under the presenter list's lock, the same lock fillLocalPathByMd5
                    // holds while it walks this list.
                    synchronized (remoteDataManager.getFileList()) {
                        remoteDataManager.getFileList().clear();
                        remoteDataManager.getFileList().addAll(updatedList);
                    }
                    // 只保留当前显示列表中已有的文件
                    unchangedList.clear();
                    // Keeps only beans already on screen. unchangedList becomes the new full list
                    // minus the shown list, and removing it from updatedList leaves the new
                    // versions of the shown beans. Example: new full [A,B2,C], shown [B,C] gives
                    // [B2,C].
                    unchangedList.addAll(updatedList);
                    unchangedList.removeAll(mRemoteSearchList);
                    updatedList.removeAll(unchangedList);
                    synchronized (mRemoteSearchList) {
                        mRemoteSearchList.clear();
                        mRemoteSearchList.addAll(updatedList);
                        Collections.sort(mRemoteSearchList);
                    }
                    // For doc, the shown list comes from changeDocumentType, which rebuilds it
                    // from the full list of the current tab and applies the doc type given. Other
                    // categories show the merged list directly.
                    if ("doc".equals(mDataType)) {
                        changeDocumentType(mRemoteDocType);
                    } else {
                        remoteDataManager.getAdapter().setData(mRemoteSearchList);
                    }
                    break;
                }
                case FILE_DELETE_LOCAL_LIST: {
                    checkPermissionThenLoad(mDataType);
                    break;
                }
                case FILE_DELETE_REMOTE_LIST: {
                    loadRemoteFiles(mDataType);
                    break;
                }
                // On the remote tab, a true result from onRenameInMulti on a copy of the presenter
                // list re-applies the search text and refreshes. Otherwise the event's HashMap may
                // carry "newRemotePath", and the list refreshes only if a shown bean already has
                // that path.
                case FILE_CHANGE: {
                    if (isRemoteTab()) {
                        if (onRenameInMulti(event, remoteDataManager.getFileListCopy(), FileCommonBean.class)) {
                            String searchContent = (searchEdit == null) ? "" : searchEdit.getText().toString();
                            List<FileCommonBean> filteredList = filterBySearch(remoteDataManager.getFileListCopy(), searchContent);
                            JCLog.d(TAG, "getLocalFiles() list = " + filteredList.size());
                            mRemoteSearchList.clear();
                            mRemoteSearchList.addAll(filteredList);
                            refreshList();
                            break;
                        }
                        Object data = event.getData();
                        if (data instanceof HashMap) {
                            String newPath = (String) ((HashMap) data).get("newRemotePath");
                            if (TextUtils.isEmpty(newPath)) {
                                return;
                            }
                            for (FileCommonBean bean : mRemoteSearchList) {
                                if (newPath.equals(bean.getPath())) {
                                    refreshList();
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // The local branch holds the source list's lock during the rename check and
                    // the re-filter. It looks up "newLocalPath" against local paths instead.
                    synchronized (mLocalSourceList) {
                        if (onRenameInMulti(event, mLocalSourceList, FileCommonBean.class)) {
                            String searchContent = (searchEdit == null) ? "" : searchEdit.getText().toString();
                            List<FileCommonBean> filteredList = filterBySearch(mLocalSourceList, searchContent);
                            JCLog.d(TAG, "getLocalFiles() list = " + filteredList.size());
                            mLocalSearchList.clear();
                            mLocalSearchList.addAll(filteredList);
                            refreshList();
                        } else {
                            Object data = event.getData();
                            if (data instanceof HashMap) {
                                String newPath = (String) ((HashMap) data).get("newLocalPath");
                                if (TextUtils.isEmpty(newPath)) {
                                    return;
                                }
                                for (FileCommonBean bean : mLocalSearchList) {
                                    if (newPath.equals(bean.getLocalPath())) {
                                        refreshList();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * True until a load completes or a doc radio is checked. While it is true on the local tab,
     * refreshList picks the first doc type that has files, instead of mLocalDocType.
     */
    private boolean mFirstLoad = true;

    /**
     * Marks, per category, whether storage permission was asked once. The first request sets it,
     * and later calls load directly.
     */
    private final HashMap<String, Boolean> permissionChecked = new HashMap<>();

    /**
     * The category map from the last local load, keyed by FileCategory showName. refreshList reads
     * it on first load to choose a doc type.
     */
    private HashMap<String, List> mCachedLocalMap;

    private TextView addButton;
    private SwipeRefreshLayout localRefreshLayout;
    private TextView searchCancelText;
    private MaterialProgressBar loadingProgress;
    private TextView titleText;
    private RelativeLayout selectAllButton;
    private MoreActionPopupWindow moreActionPop;
    private ViewStub searchStub;
    private View searchView;
    private ImageView searchDeleteIcon;
    private ImageView sortIcon;
    private ImageView searchIcon;
    private RadioGroup titleTabGroup;
    private RadioGroup docTabGroup;
    private Group titleRightGroup;
    private RelativeLayout selectCancelButton;
    private RelativeLayout backButton;
    private View maskView;
    private RadioButton localTab;
    private RadioButton remoteTab;
    private RadioButton pdfRadio;
    private RadioButton wordRadio;
    private RadioButton excelRadio;
    private RadioButton pptRadio;
    private RadioButton txtRadio;
    private RadioButton allRadio;
    private RecyclerView localRecycler;
    private ConstraintLayout noBoxLayout;
    private RecyclerView remoteRecycler;
    private MoreActionPopup moreActionPopup;
    private EditText searchEdit;
    private SortPopup sortPopup;
    private TextView selectText;
    private SwipeRefreshLayout remoteRefreshLayout;

    /**
     * Pull-to-refresh on the local tab goes through the same permission step as the first load.
     */
    private void reloadLocal() {
        checkPermissionThenLoad(mDataType);
    }

    private void onInfoClick(View it) {
        showFileInfo();
    }

    private void onAddClick(Object it) throws Exception {
        PageRouter.openAddBox(activity);
    }

    /**
     * Loads whatever the result. Without permission, the empty state then shows the storage-denied
     * text, because showEmptyState checks the permission again.
     */
    private void onPermissionResult(Boolean ok) {
        loadLocalFiles(mDataType);
    }

    private void reloadRemote() {
        loadRemoteFiles(mDataType);
    }

    private void onMoveClick(View it) {
        move();
    }

    /**
     * Closes whichever of the three popups is showing, then always hides the mask, so a tap on the
     * mask never leaves it visible.
     */
    private void onMaskClick(Unit it) throws Exception {
        if (moreActionPop != null && moreActionPop.isShowing()) {
            dismissMoreActionPop();
        }
        if (sortPopup != null && sortPopup.isPopupShowing()) {
            dismissSortPopup();
        }
        if (infoPopup != null && infoPopup.isShowing()) {
            dismissInfoPop();
        }
        hideMask();
    }

    private void onPutSharedClick(View it) {
        putShared();
    }

    /**
     * Moves the underline to the checked button. Example: bounds of 10 dp by 2 dp are set on the
     * shared drawable, it becomes the bottom compound drawable of the checked child, and every
     * other child is cleared.
     */
    private void onTabChecked(RadioGroup group,int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton btn = (RadioButton) group.getChildAt(i);
            if (btn.getId() == checkedId) {
                mUnderlineDrawable.setBounds(0, 0, UnitUtil.dpToPx(10.0F), UnitUtil.dpToPx(2.0F));
                btn.setCompoundDrawables(null,null,null,mUnderlineDrawable);
            } else {
                btn.setCompoundDrawables(null,null,null,null);
            }
        }
    }

    /**
     * Starts the manager's load with two callbacks: the first receives cached results and the
     * second the fresh scan. One subscription may therefore see two onNext calls before
     * completing.
     */
    private void loadLocalFilesByType(String type, ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        JCLocalFileManager.getInstance().startFileLoad(type, (map) -> {
            onLocalCacheLoaded(emitter, map);
        }, (map) -> {
            onLocalFileListLoaded(emitter, map);
        }, true);
    }

    /**
     * Sorts the cached "all" list by the saved "sort_type" config (default 12), not by mSortType.
     * An empty or missing cache emits nothing, so the loading state waits for the full scan.
     */
    private void onLocalCacheLoaded(ObservableEmitter<List<FileCommonBean>> emitter, HashMap<String, List> map) {
        JCLog.i(TAG, "getLocalFiles cache");
        mCachedLocalMap = map;
        List<FileCommonBean> files = map.get(FileCategory.ALL.showName);
        if (files != null) {
            Collections.sort(files,FileComparators.createComparator(JCConfig.getInstance().getInt("sort_type", 12),true));
            if (!files.isEmpty()) {
                emitter.onNext(files);
            }
        }
    }

    /**
     * Runs on the main thread for each emission, cached or fresh. It replaces the source list,
     * re-applies the current search text, and refreshes. The empty-state text is then set; it is
     * seen only when the list is empty.
     */
    private void onLocalFilesLoaded(List<FileCommonBean> fileList) throws Exception {
        JCLog.d(TAG, "getLocalFiles() fileList = " + fileList.size());
        hideLoadingOnMain();
        if (localRefreshLayout != null) {
            localRefreshLayout.setRefreshing(false);
        }
        mLocalSourceList.clear();
        mLocalSourceList.addAll(fileList);
        String searchContent = (searchEdit == null) ? "" : searchEdit.getText().toString();
        List<FileCommonBean> filteredList = filterBySearch(mLocalSourceList, searchContent);
        JCLog.d(TAG, "getLocalFiles() list = " + filteredList.size());
        mLocalSearchList.clear();
        mLocalSearchList.addAll(filteredList);
        refreshList();
        localAdapter.showEmptyState();
    }

    /**
     * The row is redrawn only when the bean is newly added. The index into mLocalSearchList
     * matches the adapter row because applyData sorts that same list in place before copying it,
     * and every local setData call passes it.
     */
    private void addToLocalSelectPool(FileCommonBean bean) {
        if (!mLocalSelectedPool.contains(bean)) {
            mLocalSelectedPool.add(bean);
            int position = mLocalSearchList.indexOf(bean);
            if (position >= 0) {
                localAdapter.notifyItemChangedAt(position);
            }
        }
        resetLocalSelectState();
        updateBottomBar();
    }

    /**
     * Always emits, as an empty list when the map lacks the "all" category, and then completes.
     * Completion is what runs onLoadComplete and sets mLoadComplete.
     */
    private void onLocalFileListLoaded(ObservableEmitter<List<FileCommonBean>> emitter, HashMap<String, List> map) {
        mCachedLocalMap = map;
        JCLog.i(TAG, "getLocalFiles file");
        List<FileCommonBean> files = map.get(FileCategory.ALL.showName);
        if (files == null) {
            files = new ArrayList<>();
        } else {
            Collections.sort(files, FileComparators.createComparator(JCConfig.getInstance().getInt("sort_type", 12), true));
        }
        emitter.onNext(files);
        emitter.onComplete();
    }

    /**
     * Set union: files already selected stay once. The whole list is rebound because any row may
     * change.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void addAllToLocalSelectPool(List<FileCommonBean> list) {
        JCLog.i(TAG, "addToLocalSelectPool() list=" + list.size());
        mLocalSelectedPool.addAll(list);
        localAdapter.notifyDataSetChanged();
        JCLog.i(TAG, "addToLocalSelectPool() mLocalSelectedPool=" + mLocalSelectedPool.size());
        resetLocalSelectState();
        updateBottomBar();
    }

    /**
     * Stops the spinners and shows the load-failed hint in the local empty view.
     */
    private void onLocalLoadError(Throwable e) throws Exception {
        JCLog.w(TAG, "getLocalFiles() err:" + e);
        hideLoadingOnMain();
        localAdapter.showEmptyText(R.string.hint_load_fail);
        if (localRefreshLayout != null) {
            localRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Remote counterpart of addAllToLocalSelectPool. It rebinds the presenter's adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void addAllToRemoteSelectPool(List<FileCommonBean> list) {
        JCLog.i(TAG, "addToRemoteSelectPool() list=" + list.size());
        mRemoteSelectedPool.addAll(list);
        remoteDataManager.getAdapter().notifyDataSetChanged();
        resetRemoteSelectState();
        updateBottomBar();
    }

    /**
     * Runs on the main thread through resetLocalSelectState; the Integer is ignored. With selected
     * files the bottom popup shows. The label reads "select all" until every adapter item is
     * selected. Example: 3 rows and 2 selected gives "select all", 3 selected gives "cancel all".
     * The label hides when the adapter has no items.
     */
    private void updateLocalSelectState(Integer it) throws Exception {
        if (mLocalSelectedPool.isEmpty()) {
            dismissMoreActionPopup();
            dismissMoreActionPop();
            selectText.setText(getResources().getString(R.string.select_all));
        } else {
            showMoreActionPopupAnchor();
            List<FileCommonBean> fileList = localAdapter.getItems();
            if (mLocalSelectedPool.size() < fileList.size()) {
                selectText.setText(getResources().getString(R.string.select_all));
            } else {
                selectText.setText(getResources().getString(R.string.cancel_all));
            }
        }
        if (localAdapter != null && localAdapter.getItems().isEmpty()) {
            selectText.setVisibility(View.GONE);
        } else {
            selectText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checking a radio fires mTabCheckListener, which moves the underline. The radio fields are
     * assigned only in doc mode. This method is reached only through changeDocumentType, which
     * this code calls only for the doc category.
     */
    private void checkDocTypeRadio(int type) {
        if (mFirstLoad) {
            mFirstLoad = false;
        }
        switch (type) {
            case DOC_TYPE_PDF:
                pdfRadio.setChecked(true);
                break;
            case DOC_TYPE_WORD:
                wordRadio.setChecked(true);
                break;
            case DOC_TYPE_EXCEL:
                excelRadio.setChecked(true);
                break;
            case DOC_TYPE_PPT:
                pptRadio.setChecked(true);
                break;
            case DOC_TYPE_TXT:
                txtRadio.setChecked(true);
                break;
            case DOC_TYPE_ALL:
                allRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Completion of a local load. From now on applyData may show the empty state, and refreshList
     * uses the stored doc type.
     */
    private void onLoadComplete() throws Exception {
        mLoadComplete = true;
        mFirstLoad = false;
    }

    /**
     * Filters on the io thread and applies the result on the main thread in onDocTypeFiltered.
     * There is no error consumer.
     */
    @SuppressLint("CheckResult")
    private void changeDocumentType(int type) {
        JCLog.i(TAG, "changeDocumentType() type=" + type);
        Observable.<List<FileCommonBean>>create(emitter -> filterDocType(type, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDocTypeFiltered);
    }

    /**
     * Same as the local version, but it counts against mRemoteSearchList rather than the adapter's
     * items.
     */
    private void updateRemoteSelectState(Integer it) throws Exception {
        if (mRemoteSelectedPool.isEmpty()) {
            dismissMoreActionPopup();
            dismissMoreActionPop();
            selectText.setText(getResources().getString(R.string.select_all));
        } else {
            showMoreActionPopupAnchor();
            List<FileCommonBean> fileList = mRemoteSearchList;
            if (mRemoteSelectedPool.size() < fileList.size()) {
                selectText.setText(getResources().getString(R.string.select_all));
            } else {
                selectText.setText(getResources().getString(R.string.cancel_all));
            }
        }
        if (mRemoteSearchList.isEmpty()) {
            selectText.setVisibility(View.GONE);
        } else {
            selectText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The local views are shown even when the local tab is already current. Clearing the remote
     * selection, switching mCurrentTab and reloading happen only on a real tab change.
     */
    private void switchToLocal() {
        JCLog.d(TAG, "changeToRemote() currentTab=" + mCurrentTab);
        if (remoteRefreshLayout != null) {
            remoteRefreshLayout.setRefreshing(false);
        }
        localRefreshLayout.setVisibility(View.VISIBLE);
        remoteRefreshLayout.setVisibility(View.GONE);
        noBoxLayout.setVisibility(View.GONE);
        if (isLocalTab()) {
            return;
        }
        clearRemoteSelection();
        mCurrentTab = TAB_LOCAL;
        checkPermissionThenLoad(mDataType);
    }

    /**
     * A user with no box in the doc category sees the no-box layout, and the method returns before
     * mCurrentTab changes, so isLocalTab() stays true. For any other category, the remote list
     * shows and loads when the tab actually changes.
     */
    private void switchToRemote() {
        JCLog.d(TAG, "changeToRemote() currentTab=" + mCurrentTab);
        if (localRefreshLayout != null) {
            localRefreshLayout.setRefreshing(false);
            localRefreshLayout.setVisibility(View.GONE);
        }
        if (JCBoxManager.getInstance().isNoBoxUser() && "doc".equals(mDataType)) {  //没有关联主机时：文档显示
            noBoxLayout.setVisibility(View.VISIBLE);
            selectText.setVisibility(View.GONE);
            remoteRefreshLayout.setVisibility(View.GONE);
            return;
        }
        noBoxLayout.setVisibility(View.GONE);
        selectText.setVisibility(View.VISIBLE);
        remoteRefreshLayout.setVisibility(View.VISIBLE);
        if (isRemoteTab()) {
            return;
        }
        clearLocalSelection();
        mCurrentTab = TAB_REMOTE;
        loadRemoteFiles(mDataType);
    }

    /**
     * The stream stays open until the presenter calls back. The emitter finishes in onData or
     * onError, not when this method returns.
     */
    private void requestRemoteFiles(final ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        // Only onData completes the stream. onError turns the message into the Throwable that
        // onRemoteLoadError() shows. Cached results are not emitted.
        remoteDataManager.loadData(mDataType, "USER_ALL_FILE,SHARE",
                mSortType, new BasePresenter.LoadCallback<List<FileCommonBean>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onData(List<FileCommonBean> fileCommonBeans) {
                        emitter.onNext(fileCommonBeans);
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(List<FileCommonBean> fileCommonBeans) {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        emitter.onError(new Throwable(errMsg));
                    }
                });
    }

    /**
     * Maps the checked title radio to a tab switch. Any other id is ignored.
     */
    private void onTabChange(RadioGroup group,int checkedId) {
        JCLog.d(TAG, "rgTitleTab OnCheckedChange");
        if (checkedId == localTab.getId()) {
            switchToLocal();
        } else if (checkedId == remoteTab.getId()) {
            switchToRemote();
        }
    }

    private void dismissMoreActionPopup() {
        if (moreActionPopup != null && moreActionPopup.isPopupShowing()) {
            moreActionPopup.dismissPopup();
        }
    }

    /**
     * Safe to call from the io thread; the spinner change is moved to the main thread.
     */
    @SuppressLint("CheckResult")
    private void hideLoadingOnMain() {
        checkAndRunOnMainThread(this::hideLoading);
    }

    /**
     * The emitted list is only logged. The shown list is rebuilt from a copy of the presenter's
     * full list, filtered by the current search text, and then beans that match a local file by
     * name and md5 get its local path.
     */
    private void onRemoteFilesLoaded(List<FileCommonBean> fileList) throws Exception {
        JCLog.i(TAG, "getRemoteFiles fileList:" + fileList.size());
        if (remoteRefreshLayout != null) {
            remoteRefreshLayout.setRefreshing(false);
        }
        String searchContent = (searchEdit == null) ? "" : searchEdit.getText().toString();
        List<FileCommonBean> filteredList = filterBySearch(remoteDataManager.getFileListCopy(), searchContent);
        mRemoteSearchList.clear();
        mRemoteSearchList.addAll(filteredList);
        refreshList();
        fillLocalPathByMd5();
    }

    /**
     * Every change of the search text filters again, including the "" written by clearing or
     * exiting search.
     */
    private void onSearchTextChanged(CharSequence searchText) throws Exception {
        searchFiles(searchText.toString());
    }

    /**
     * Also hides the mask, which showSortPop turned on.
     */
    private void dismissSortPopup() {
        if (sortPopup != null) {
            sortPopup.dismissPopup();
        }
        hideMask();
    }

    /**
     * Filters the current tab's full list on the io thread and replaces that tab's shown list on
     * the main thread. For doc, filterBySearch also applies the tab's doc type.
     */
    @SuppressLint("CheckResult")
    private void searchFiles(final String search) {
        if (isLocalTab()) {
            Observable.<List<FileCommonBean>>create(emitter -> filterLocalSearch(search, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLocalSearchResult);
        } else {
            Observable.<List<FileCommonBean>>create(emitter -> filterRemoteSearch(search, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRemoteSearchResult);
        }
    }

    /**
     * A null throwable falls back to the load-failed string. Otherwise its message becomes the
     * remote empty text.
     */
    private void onRemoteLoadError(Throwable e) throws Exception {
        JCLog.d(TAG, "getRemoteFiles err:" + e);
        String msg = (e == null) ? mResources.getString(R.string.hint_load_fail) : e.getMessage();
        remoteDataManager.getAdapter().setEmptyMessage(msg);
        if (remoteRefreshLayout != null) {
            remoteRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Setting "" triggers the text-change stream, so the list is filtered again with an empty
     * query.
     */
    private void clearSearchText(Unit it) throws Exception {
        searchEdit.setText("");
    }

    /**
     * A user with no box is sent to the add-box page. Otherwise the box folder picker opens on the
     * current upload target with request code 1004, and onActivityResult performs the upload.
     */
    private void doUpload() {
        JCLog.i(TAG, "doUpload");
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            PageRouter.openAddBox(activity);
            return;
        }
        PageRouter.openBoxDirSelectWithDisplay(activity, mSelectPath, localSelectDisplayName, 1004, mDataType);
    }

    /**
     * Menu item factories used by showMoreActionPop. Each pairs an icon and a label with a click
     * handler of this activity.
     */
    private MoreActionPopupWindow.ActionItem createCheckDetailsItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_info, mResources.getString(R.string.check_details), this::onInfoClick);
    }

    /**
     * Completion of a remote load. Clearing mFirstLoad stops refreshList from choosing a doc type
     * from the local cache.
     */
    private void onRemoteLoadComplete() throws Exception {
        mFirstLoad = false;
    }

    private void onCancelSearchClick(Unit it) throws Exception {
        exitSearchMode();
    }

    /**
     * Keys on mDataType. Example for doc: the first call finds no entry, stores TRUE and asks for
     * storage permission, and onPermissionResult then loads. A second call finds TRUE and loads at
     * once.
     */
    @SuppressLint("CheckResult")
    private void checkPermissionThenLoad(String type) {
        JCLog.i(TAG, "getLocalFiles mDataType:" + mDataType + " | permissionChecked:" + String.valueOf(permissionChecked.get(mDataType)));
        if (permissionChecked.get(mDataType) != null && !Boolean.FALSE.equals(permissionChecked.get(mDataType))) {
            loadLocalFiles(mDataType);
        } else {
            permissionChecked.put(mDataType, Boolean.TRUE);
            activity.checkStoragePermission(this::onPermissionResult);
        }
    }

    private MoreActionPopupWindow.ActionItem createMoveMenuItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_move, mResources.getString(R.string.my_folder_more_menu_move), this::onMoveClick);
    }

    private void onRenameClick(View it) {
        rename();
    }

    private void showLoadingBar() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    private MoreActionPopupWindow.ActionItem createCopyMenuItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_putshared, mResources.getString(R.string.copy_to), this::onPutSharedClick);
    }

    /**
     * Clears the local selection first, because the rows are about to be replaced. The cached and
     * the fresh emission both go through onLocalFilesLoaded, and completion runs onLoadComplete.
     */
    @SuppressLint("CheckResult")
    private void loadLocalFiles(String type) {
        JCLog.d(TAG, "getLocalFiles()) type = " + type);
        localAdapter.showEmptyText(R.string.hint_loading);
        showLoadingOnMain();
        clearLocalSelection();
        Observable.<List<FileCommonBean>>create(emitter -> loadLocalFilesByType(type, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLocalFilesLoaded, this::onLocalLoadError, this::onLoadComplete);
    }

    private void onSendClick(View it) {
        sendLocalFile();
    }

    private void onMoreDismiss(View view) {
        dismissMoreActionPop();
    }

    /**
     * Clears the remote selection before loading. A user with no box in a category other than doc
     * gets an empty list at once, without calling the presenter. Every other case asks the
     * presenter through requestRemoteFiles.
     */
    @SuppressLint("CheckResult")
    private void loadRemoteFiles(final String type) {
        JCLog.i(TAG, "getRemoteFiles:type=" + type);
        clearRemoteSelection();
        Observable<List<FileCommonBean>> remoteObservable;
        if (JCBoxManager.getInstance().isNoBoxUser() && !"doc".equals(mDataType)) {
            remoteObservable = Observable.create(emitter -> {
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
            });
        } else {
            remoteObservable = Observable.create(this::requestRemoteFiles);
        }
        remoteDataManager.getAdapter().setEmptyMessage(mResources.getString(R.string.hint_loading));
        remoteObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRemoteFilesLoaded, this::onRemoteLoadError, this::onRemoteLoadComplete);
    }

    /**
     * The pool is copied into a new list before the selection is cleared, so the delete still has
     * its files.
     */
    private void delete() {
        if (isRemoteTab()) {
            ArrayList<FileCommonBean> list = new ArrayList<>(mRemoteSelectedPool);
            MediaActionUtil.deleteRemoteList(activity, list);
            clearRemoteSelection();
        } else {
            ArrayList<FileCommonBean> list = new ArrayList<>(mLocalSelectedPool);
            MediaActionUtil.deleteLocalList(activity, list);
            clearLocalSelection();
        }
    }

    /**
     * Plays the first bean the pool iterates. The action bar enables this button only when exactly
     * one file is selected in the doc or audio categories, so that is the one file. The selection
     * is cleared after play is requested.
     */
    private void directPlay() {
        FileCommonBean bean;
        if (isRemoteTab()) {
            if (mRemoteSelectedPool.isEmpty()) {
                JCLog.i(TAG, "directPlay mRemoteSelectedPool is empty!");
                return;
            }
            bean = mRemoteSelectedPool.iterator().next();
            if (bean == null) {
                clearRemoteSelection();
                return;
            }
        } else {
            if (mLocalSelectedPool.isEmpty()) {
                JCLog.i(TAG, "directPlay mLocalSelectedPool is empty!");
                return;
            }
            bean = mLocalSelectedPool.iterator().next();
            if (bean == null) {
                clearLocalSelection();
                return;
            }
        }
        PlayerManager.getInstance().play(mDataType, bean, null, null, null);
        if (isRemoteTab()) {
            clearRemoteSelection();
        } else {
            clearLocalSelection();
        }
    }

    /**
     * Remote-only action. The selection is copied into a new set before the pool is cleared.
     */
    private void download() {
        if (mRemoteSelectedPool.isEmpty()) {
            JCLog.i(TAG, "Download mRemoteSelectedPool is empty!");
            return;
        }
        HashSet<FileCommonBean> beans = new HashSet<>(mRemoteSelectedPool);
        MediaActionUtil.downloadList(activity, beans);
        clearRemoteSelection();
    }

    private MoreActionPopupWindow.ActionItem createRenameMenuItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_rename, mResources.getString(R.string.rename), this::onRenameClick);
    }

    private void onBackClick(Object it) throws Exception {
        finish();
    }

    // 根据 md5 为远程文件补上本地路径
    private void fillLocalPathByMd5() {
        // No md5 map in the application means no local paths are attached.
        Map md5Map = MyApplication.getInstance().getMd5Map();
        if (md5Map == null) {
            return;
        }
        // The lookup key is name + "-" + md5; name "a.mp3" with md5 "9f0c" gives "a.mp3-9f0c". The
        // local path is copied only when the map entry's own md5 matches. A bean without an md5
        // or a name is skipped.
        synchronized (remoteDataManager.getFileList()) {
            for (int i = 0; i < remoteDataManager.getFileList().size(); i++) {
                FileCommonBean bean = (FileCommonBean) remoteDataManager.getFileList().get(i);
                String md5 = (bean == null) ? null : bean.getMd5();
                if (TextUtils.isEmpty(md5)) {
                    continue;
                }
                if (TextUtils.isEmpty(bean.getName())) {
                    continue;
                }
                FileCommonBean localBean = (FileCommonBean) md5Map.get(bean.getName() + "-" + md5);
                if (localBean != null && localBean.getMd5().equals(md5)) {
                    bean.setLocalPath(localBean.getLocalPath());
                }
            }
        }
    }

    /**
     * Writing "" re-runs the search with an empty query, which brings back the unfiltered list,
     * before the bar switches back from search mode.
     */
    private void exitSearchMode() {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        mSearchMode = false;
        updateBottomBar();
    }

    /**
     * Outside doc, an empty query returns the same list object. For doc, filtering always runs,
     * because "" is contained in every name. A name passes if the FileUtil check for the tab's doc
     * type accepts it and it contains the query, ignoring case. An unknown type value rejects
     * every file. Example: Word type and "rep" keep a name like "Report.docx" only if isWord
     * accepts it.
     */
    private List<FileCommonBean> filterBySearch(List<FileCommonBean> dataList, String search) {
        if (TextUtils.isEmpty(search) && !"doc".equals(mDataType)) {
            return dataList;
        }
        List<FileCommonBean> filteredData = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            FileCommonBean it = dataList.get(i);
            String name = it.getName();
            if ("doc".equals(mDataType)) {
                int type;
                if (isLocalTab()) {
                    type = mLocalDocType;
                } else {
                    type = mRemoteDocType;
                }
                boolean matchesDocType;
                switch (type) {
                    case DOC_TYPE_PDF:
                        matchesDocType = FileUtil.isPdf(it.getName());
                        break;
                    case DOC_TYPE_WORD:
                        matchesDocType = FileUtil.isWord(it.getName());
                        break;
                    case DOC_TYPE_EXCEL:
                        matchesDocType = FileUtil.isExcel(it.getName());
                        break;
                    case DOC_TYPE_PPT:
                        matchesDocType = FileUtil.isPpt(it.getName());
                        break;
                    case DOC_TYPE_TXT:
                        matchesDocType = FileUtil.isTxt(it.getName());
                        break;
                    case DOC_TYPE_ALL:
                        matchesDocType = true;
                        break;
                    default:
                        matchesDocType = false;
                        break;
                }
                if (matchesDocType && name.toLowerCase().contains(search.toLowerCase())) {
                    filteredData.add(it);
                }
            } else if (name.toLowerCase().contains(search.toLowerCase())) {
                filteredData.add(it);
            }
        }
        return filteredData;
    }

    /**
     * For doc, the shown list is rebuilt by changeDocumentType. On the first local load the doc
     * type is the first non-empty category in the cache, in the order PDF, Word, Excel, PPT, TXT,
     * falling back to ALL. Example: no PDFs and 3 Word files selects DOC_TYPE_WORD. Other
     * categories hand the current tab's shown list to its adapter.
     */
    private void refreshList() {
        JCLog.d(TAG, "refreshList() mType=" + mDataType);
        if ("doc".equals(mDataType)) {
            int type;
            if (isLocalTab()) {
                // 首次加载时选中第一个有文件的文档类型
                if (mCachedLocalMap != null && mFirstLoad) {
                    if (mCachedLocalMap.get(FileCategory.PDF.showName) != null && !mCachedLocalMap.get(FileCategory.PDF.showName).isEmpty()) {
                        type = DOC_TYPE_PDF;
                    } else if (mCachedLocalMap.get(FileCategory.WODR.showName) != null && !mCachedLocalMap.get(FileCategory.WODR.showName).isEmpty()) {
                        type = DOC_TYPE_WORD;
                    } else if (mCachedLocalMap.get(FileCategory.EXCEL.showName) != null && !mCachedLocalMap.get(FileCategory.EXCEL.showName).isEmpty()) {
                        type = DOC_TYPE_EXCEL;
                    } else if (mCachedLocalMap.get(FileCategory.PPT.showName) != null && !mCachedLocalMap.get(FileCategory.PPT.showName).isEmpty()) {
                        type = DOC_TYPE_PPT;
                    } else if (mCachedLocalMap.get(FileCategory.TXT.showName) != null && !mCachedLocalMap.get(FileCategory.TXT.showName).isEmpty()) {
                        type = DOC_TYPE_TXT;
                    } else {
                        type = DOC_TYPE_ALL;
                    }
                } else {
                    type = mLocalDocType;
                }
            } else {
                type = mRemoteDocType;
            }
            changeDocumentType(type);
        } else if (isLocalTab()) {
            localAdapter.setData(mLocalSearchList);
        } else {
            remoteDataManager.getAdapter().setData(mRemoteSearchList);
        }
    }

    private MoreActionPopupWindow.ActionItem createSendMenuItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_send, mResources.getString(R.string.my_folder_more_menu_send), this::onSendClick);
    }

    private void onSortClick(Object it) throws Exception {
        showSortPop();
    }

    /**
     * Empties the local pool and rebinds every row, so no checkbox stays ticked. The bars then
     * return to their unselected state.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void clearLocalSelection() {
        JCLog.i(TAG, "removeAllFromLocalSelectPool");
        mLocalSelectedPool.clear();
        localAdapter.notifyDataSetChanged();
        resetLocalSelectState();
        updateBottomBar();
    }

    /**
     * Binds the doc-type radios and their clicks only in doc mode and hides the group otherwise.
     * initIntent calls this, so it runs again on each onNewIntent.
     */
    @SuppressLint("CheckResult")
    private void initDocumentTypeTabs() {
        JCLog.d(TAG, "initDocumentTypeTab()");
        // 文档类型的选项卡
        if ("doc".equals(mDataType)) {
            pdfRadio = findViewById(R.id.rb_pdf);
            wordRadio = findViewById(R.id.rb_word);
            excelRadio = findViewById(R.id.rb_excel);
            pptRadio = findViewById(R.id.rb_ppt);
            txtRadio = findViewById(R.id.rb_txt);
            allRadio = findViewById(R.id.rb_all);

            docTabGroup.setOnCheckedChangeListener(mTabCheckListener);
            RxView.clicks(pdfRadio).subscribe(it -> {
                onPdfTabClicked(it);
            });
            RxView.clicks(wordRadio).subscribe(it -> {
                onWordTabClicked(it);
            });
            RxView.clicks(excelRadio).subscribe(it -> {
                onExcelTabClicked(it);
            });
            RxView.clicks(pptRadio).subscribe(it -> {
                onPptTabClicked(it);
            });
            RxView.clicks(txtRadio).subscribe(it -> {
                onTxtTabClicked(it);
            });
            RxView.clicks(allRadio).subscribe(it -> {
                onAllTabClicked(it);
            });
            docTabGroup.setVisibility(View.VISIBLE);
        } else {
            docTabGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Remote counterpart of clearLocalSelection, rebinding the presenter's adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void clearRemoteSelection() {
        mRemoteSelectedPool.clear();
        remoteDataManager.getAdapter().notifyDataSetChanged();
        resetRemoteSelectState();
        updateBottomBar();
    }

    /**
     * Hides the dim layer and restores the normal status bar through the inherited setStatusBar.
     */
    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    /**
     * Runs before initLocal in setContent, so mDataType is known when the upload path and the
     * adapter are set up. Categories other than doc get the audio default folder.
     */
    private void initIntent(Intent intent) {
        mDataType = intent.getStringExtra("type");
        JCLog.d(TAG, "initIntent() mType=" + mDataType);
        initDocumentTypeTabs();
        if ("doc".equals(mDataType)) { //文档
            mDefSelectPath = BoxFolderUtil.joinPath("/file", "文档");
        } else {
            mDefSelectPath = BoxFolderUtil.joinPath("/file", "音频");
        }
    }

    /**
     * Only switches the bars. Filtering starts when text changes in the search field.
     */
    private void onSearchClick(Object it) throws Exception {
        mSearchMode = true;
        updateBottomBar();
    }

    /**
     * Removing a bean that is not selected changes nothing, but the labels and bars are still
     * refreshed.
     */
    private void removeFromLocalSelectPool(FileCommonBean bean) {
        mLocalSelectedPool.remove(bean);
        int p = mLocalSearchList.indexOf(bean);
        if (p >= 0) {
            localAdapter.notifyItemChangedAt(p);
        }
        resetLocalSelectState();
        updateBottomBar();
    }

    /**
     * Binds the shared title and tab views and their click handlers, and registers the event
     * receiver, which onDestroy unregisters. It must run before initIntent, which uses
     * docTabGroup.
     */
    @SuppressLint("CheckResult")
    private void init() {
        selectAllButton = findViewById(R.id.button_select_all);
        selectCancelButton = findViewById(R.id.button_select_cancel);
        titleText = findViewById(R.id.tv_title);
        selectText = findViewById(R.id.button_select_text);
        backButton = findViewById(R.id.button_back);
        loadingProgress = findViewById(R.id.mpb_loading);
        searchStub = findViewById(R.id.view_stub_search);
        docTabGroup = findViewById(R.id.view_doc_tab);
        sortIcon = findViewById(R.id.iv_button_sort);
        searchIcon = findViewById(R.id.iv_button_search);
        titleTabGroup = findViewById(R.id.rg_title_tab);
        titleRightGroup = findViewById(R.id.group_title_right_buttons);
        localRefreshLayout = findViewById(R.id.swipe_refresh_layout_local);
        localRecycler = findViewById(R.id.rv_local);
        localTab = findViewById(R.id.rb_tab_left);
        remoteRefreshLayout = findViewById(R.id.swipe_refresh_layout_remote);
        noBoxLayout = findViewById(R.id.no_box);
        addButton = findViewById(R.id.tv_button_add);
        remoteRecycler = findViewById(R.id.rv_remote);
        remoteTab = findViewById(R.id.rb_tab_right);
        maskView = findViewById(R.id.mask_black);
        DeviceUtil.setThrottledClickListener(backButton, this::onBackClick);
        DeviceUtil.setThrottledClickListener(sortIcon, this::onSortClick);
        DeviceUtil.setThrottledClickListener(searchIcon, this::onSearchClick);

        RxView.clicks(selectAllButton).subscribe(it -> {
            onSelectAllClick(it);
        });
        RxView.clicks(selectCancelButton).subscribe(it -> {
            onCancelSelectClick(it);
        });

        JCEventManager.register(eventReceiver);
    }

    /**
     * Picks the upload target: the path config for type 2 (doc) or 3 (other) when it has a
     * "new_parent_path", else a fixed doc or audio folder. For zip or app without config,
     * mSelectPath stays null.
     */
    @SuppressLint("CheckResult")
    private void initLocal() {
        JCLog.d(TAG, "initLocal() mType=" + mDataType);

        localAdapter = new FileListAdapter();

        localRefreshLayout.setOnRefreshListener(this::reloadLocal);

        JSONObject pathConfig = JCConfig.getInstance().getPathToConfig(getConfigShowTypeByType());
        String newParentPath = (pathConfig == null) ? null : pathConfig.optString("new_parent_path");
        String displayName = (pathConfig == null) ? null : pathConfig.optString("displayName");
        if (!TextUtils.isEmpty(newParentPath)) {
            mSelectPath = newParentPath;
            localSelectDisplayName = displayName;
        } else {
            if ("doc".equals(mDataType)) { //文档
                mSelectPath = BoxFolderUtil.joinPath("/file", "文档");
            } else if ("audio".equals(mDataType)) { //音频
                mSelectPath = BoxFolderUtil.joinPath("/file", "音频");
            }
            localSelectDisplayName = null;
        }
        JCLog.d(TAG, "initLocal() mSelectPath=" + mSelectPath);
        localTab.setText(mResources.getString(R.string.local));

        localRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        if (localAdapter == null) {
            localAdapter = new FileListAdapter();
        }
        localRecycler.setAdapter(localAdapter);
        closeDefaultAnimator(localRecycler);
    }

    /**
     * Posts the label update to the main looper, so it runs after the current call returns, even
     * when already on the main thread.
     */
    @SuppressLint("CheckResult")
    private void resetLocalSelectState() {
        JCLog.i(TAG, "resetLocalSelectState() mLocalSelectedPool.size()=" + mLocalSelectedPool.size() + " | mLocalSearchData.size()=" + mLocalSearchList.size());
        Observable.just(Integer.valueOf(1)).observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateLocalSelectState);
    }

    /**
     * Also wires the mask tap and the add-box button, which belong to neither tab in particular.
     */
    @SuppressLint("CheckResult")
    private void initRemote() {
        remoteDataManager = new BoxFileListByTypePresenter(activity);

        remoteTab.setText(mResources.getString(R.string.box));

        remoteRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        remoteRefreshLayout.setOnRefreshListener(this::reloadRemote);
        remoteRecycler.setAdapter(remoteDataManager.getAdapter());
        closeDefaultAnimator(remoteRecycler);

        RxView.clicks(maskView).subscribe(this::onMaskClick);
        DeviceUtil.setThrottledClickListener(addButton, this::onAddClick);
    }

    /**
     * Toggles select-all against what is shown. Example: 5 rows and 2 selected adds all 5; 5 of 5
     * selected clears the pool. Local counts the adapter's items, remote counts mRemoteSearchList.
     */
    private void onSelectAllClick(Unit it) throws Exception {
        if (isLocalTab()) {
            List<FileCommonBean> localFileList = localAdapter.getItems();
            if (mLocalSelectedPool.size() < localFileList.size()) {
                addAllToLocalSelectPool(localFileList);
            } else {
                clearLocalSelection();
            }
        } else if (isRemoteTab()) {
            List<FileCommonBean> remoteFileList = mRemoteSearchList;
            if (mRemoteSelectedPool.size() < remoteFileList.size()) {
                addAllToRemoteSelectPool(remoteFileList);
            } else {
                clearRemoteSelection();
            }
        }
    }

    /**
     * Remote counterpart of resetLocalSelectState, posted to the main looper.
     */
    @SuppressLint("CheckResult")
    private void resetRemoteSelectState() {
        Observable.just(Integer.valueOf(1)).observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateRemoteSelectState);
    }

    private boolean isLocalTab() {
        return TAB_LOCAL.equals(mCurrentTab);
    }

    /**
     * Inflates the stub once and subscribes its controls only then. Showing it again just resets
     * the text, which triggers an empty-query search.
     */
    @SuppressLint("CheckResult")
    private void showSearchBar(boolean search) {
        if (search) {
            if (searchView == null) {
                searchView = searchStub.inflate();
                searchEdit = searchView.findViewById(R.id.et_search);
                searchDeleteIcon = searchView.findViewById(R.id.iv_search_delete);
                searchCancelText = searchView.findViewById(R.id.tv_search_cancel);
                RxTextView.textChanges(searchEdit).subscribe(this::onSearchTextChanged);
                RxView.clicks(searchDeleteIcon).subscribe(this::clearSearchText);
                RxView.clicks(searchCancelText).subscribe(this::onCancelSearchClick);
            } else {
                searchEdit.setText("");
            }
            searchView.setVisibility(View.VISIBLE);
        } else {
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isRemoteTab() {
        return TAB_REMOTE.equals(mCurrentTab);
    }

    private void onCancelSelectClick(Unit it) throws Exception {
        if (isLocalTab()) {
            clearLocalSelection();
        } else if (isRemoteTab()) {
            clearRemoteSelection();
        }
    }

    /**
     * Colors from index 2 up to but not including the last character, which fits a format with two
     * characters before the count and one after it. Example: a 5-character result colors indices 2
     * and 3.
     */
    private void updateSelectCountText() {
        int size = isLocalTab() ? mLocalSelectedPool.size() : mRemoteSelectedPool.size();
        String countText = String.format(mResources.getString(R.string.select_count), Integer.valueOf(size));
        SpannableStringBuilder spn = new SpannableStringBuilder(countText);
        ForegroundColorSpan span = new ForegroundColorSpan(mResources.getColor(R.color.colorRed));
        spn.setSpan(span,2,countText.length() - 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(spn);
    }

    /**
     * Runs on the io thread. A changed doc type clears that tab's selection on the main thread
     * before the new type is stored. In search mode the result is the search filter, which also
     * applies the type. DOC_TYPE_ALL returns the source list itself. Otherwise the list is
     * filtered by extension check, and unknown types pass here, unlike in filterBySearch.
     */
    private void filterDocType(int type, ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        List<FileCommonBean> dataSource;

        if (isLocalTab()) {
            dataSource = mLocalSourceList;
            if (mLocalDocType != type) {
                checkAndRunOnMainThread(this::clearLocalSelection);
            }
            mLocalDocType = type;
        } else {
            dataSource = remoteDataManager.getFileListCopy();
            if (mRemoteDocType != type) {
                checkAndRunOnMainThread(this::clearRemoteSelection);
            }
            mRemoteDocType = type;
        }

        if (dataSource == null) {
            JCLog.e(TAG, "changeDocumentType local or remote searchData is null!");
            emitter.onNext(new ArrayList<>());
            emitter.onComplete();
            return;
        }

        if (mSearchMode) {
            String searchContent = (searchEdit == null) ? "" : searchEdit.getText().toString();
            emitter.onNext(filterBySearch(dataSource, searchContent));
            emitter.onComplete();
            return;
        }

        if (DOC_TYPE_ALL == type) {
            emitter.onNext(dataSource);
            emitter.onComplete();
            return;
        }
        List<FileCommonBean> data = new ArrayList<>();
        for (FileCommonBean it : dataSource) {
            boolean matchesDocType;
            switch (type) {
                case DOC_TYPE_PDF:
                    matchesDocType = FileUtil.isPdf(it.getName());
                    break;
                case DOC_TYPE_WORD:
                    matchesDocType = FileUtil.isWord(it.getName());
                    break;
                case DOC_TYPE_EXCEL:
                    matchesDocType = FileUtil.isExcel(it.getName());
                    break;
                case DOC_TYPE_PPT:
                    matchesDocType = FileUtil.isPpt(it.getName());
                    break;
                case DOC_TYPE_TXT:
                    matchesDocType = FileUtil.isTxt(it.getName());
                    break;
                default:
                    matchesDocType = true;
                    break;
            }
            if (matchesDocType) {
                data.add(it);
            }
        }
        emitter.onNext(data);
        emitter.onComplete();
    }

    /**
     * Selection-mode title: select-all, cancel and the count. The count text is rebuilt each time
     * it becomes visible.
     */
    private void setTitleBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        selectAllButton.setVisibility(visibility);
        selectCancelButton.setVisibility(visibility);
        titleText.setVisibility(visibility);
        if (visible) {
            updateSelectCountText();
        }
    }

    private void onPdfTabClicked(Unit it) throws Exception {
        changeDocumentType(DOC_TYPE_PDF);
    }

    /**
     * Stores the code for applyData's comparator, passes it to the presenter, and re-sorts the
     * shown list through refreshList.
     */
    private void applySort(int type) {
        mSortType = type;
        remoteDataManager.setSortType(type);
        JCLog.i(TAG, "setSort() sortType=" + type);
        refreshList();
    }

    /**
     * Applies a doc-type result on the main thread. Checking the radio also clears mFirstLoad, so
     * later refreshes keep this type.
     */
    private void onDocTypeFiltered(List<FileCommonBean> list) throws Exception {
        if (isLocalTab()) {
            checkDocTypeRadio(mLocalDocType);
            mLocalSearchList.clear();
            mLocalSearchList.addAll(list);
            localAdapter.setData(mLocalSearchList);
            resetLocalSelectState();
        } else {
            checkDocTypeRadio(mRemoteDocType);
            mRemoteSearchList.clear();
            mRemoteSearchList.addAll(list);
            remoteDataManager.getAdapter().setData(mRemoteSearchList);
            resetRemoteSelectState();
        }
    }

    /**
     * Normal-mode header: back button, local/box tabs and the sort and search icons.
     */
    private void setTopBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        backButton.setVisibility(visibility);
        titleTabGroup.setVisibility(visibility);
        titleRightGroup.setVisibility(visibility);
    }

    private void onWordTabClicked(Unit it) throws Exception {
        changeDocumentType(DOC_TYPE_WORD);
    }

    /**
     * Picks one of three header states: a selection shows the count title, search mode shows the
     * search bar, and otherwise the normal header shows. A selection takes priority over search
     * mode.
     */
    private void updateBottomBar() {
        boolean isSelectState = isLocalTab() ? !mLocalSelectedPool.isEmpty() : !mRemoteSelectedPool.isEmpty();
        if (isSelectState) {
            showSearchBar(false);
            setTopBarVisible(false);
            setTitleBarVisible(true);
            return;
        }
        setTitleBarVisible(false);
        if (mSearchMode) {
            showSearchBar(true);
            setTopBarVisible(false);
            return;
        }
        showSearchBar(false);
        setTopBarVisible(true);
    }

    /**
     * INVISIBLE keeps the spinner's layout space. Both refresh indicators stop as well.
     */
    private void hideLoading() {
        loadingProgress.setVisibility(View.INVISIBLE);
        if (remoteRefreshLayout != null) {
            remoteRefreshLayout.setRefreshing(false);
        }
        if (localRefreshLayout != null) {
            localRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Created on first use. Each show refreshes its buttons from the current selection.
     */
    private void showMoreActionPopupAnchor() {
        if (moreActionPopup == null) {
            moreActionPopup = new MoreActionPopup();
        }
        moreActionPopup.show(getWindow().getDecorView().getRootView());
    }

    private void onExcelTabClicked(Unit it) throws Exception {
        changeDocumentType(DOC_TYPE_EXCEL);
    }

    @SuppressLint("CheckResult")
    private void showLoadingOnMain() {
        checkAndRunOnMainThread(this::showLoadingBar);
    }

    /**
     * Pairs with hideMask. The status bar is tinted to match the dim layer.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    private void filterLocalSearch(String searchText, ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        emitter.onNext(filterBySearch(mLocalSourceList, searchText));
        emitter.onComplete();
    }

    /**
     * Builds the menu from the selection. Example: one local file gives copy, rename, send and
     * details; two remote files give copy and move. The bottom action bar is closed before the
     * sheet and the mask appear.
     */
    private void showMoreActionPop() {
        List<FileCommonBean> fileList;
        if (isRemoteTab()) {
            if (mRemoteSelectedPool.isEmpty()) {
                JCLog.e(TAG, "showContent():Nothing checked!");
                return;
            }
            fileList = new ArrayList<>(mRemoteSelectedPool);
        } else {
            if (mLocalSelectedPool.isEmpty()) {
                JCLog.e(TAG, "showContent():Nothing checked!");
                return;
            }
            fileList = new ArrayList<>(mLocalSelectedPool);
        }

        List<MoreActionPopupWindow.ActionItem> items = new ArrayList<>();
        items.add(createCopyMenuItem());
        if (isRemoteTab()) {
            items.add(createMoveMenuItem());
        }
        int size = fileList.size();
        if (size == 1) {
            items.add(createRenameMenuItem());
            if (isLocalTab()) {
                items.add(createSendMenuItem());
            }
            items.add(createCheckDetailsItem());
        }

        dismissMoreActionPopup();
        if (moreActionPop == null) {
            moreActionPop = new MoreActionPopupWindow(activity);
        }
        moreActionPop.setOnCancelClickListener(this::onMoreDismiss);
        moreActionPop.setData(fileList.get(0), null, size, items);
        moreActionPop.show(activity.getWindow().getDecorView());
        showMask();
    }

    private void onPptTabClicked(Unit it) throws Exception {
        changeDocumentType(DOC_TYPE_PPT);
    }

    /**
     * The popup is built once with the sort code current at that time, and then keeps its own
     * copy, which its clicks change.
     */
    private void showSortPop() {
        if (sortPopup == null) {
            sortPopup = new SortPopup(mSortType);
        }
        showMask();
        sortPopup.show(activity.getWindow().getDecorView());
    }

    /**
     * Applies a local search result on the main thread and refreshes the select-all label.
     */
    private void onLocalSearchResult(List<FileCommonBean> fileCommonBeans) throws Exception {
        mLocalSearchList.clear();
        mLocalSearchList.addAll(fileCommonBeans);
        localAdapter.setData(mLocalSearchList);
        resetLocalSelectState();
    }

    private void onTxtTabClicked(Unit it) throws Exception {
        changeDocumentType(DOC_TYPE_TXT);
    }

    /**
     * Filters a copy of the presenter's full list, so the search never walks the list the
     * presenter may be replacing.
     */
    private void filterRemoteSearch(String searchText, ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        emitter.onNext(filterBySearch(remoteDataManager.getFileListCopy(), searchText));
        emitter.onComplete();
    }

    private void onAllTabClicked(Unit it) throws Exception {
        changeDocumentType(DOC_TYPE_ALL);
    }

    private void onRemoteSearchResult(List<FileCommonBean> fileCommonBeans) throws Exception {
        mRemoteSearchList.clear();
        mRemoteSearchList.addAll(fileCommonBeans);
        remoteDataManager.getAdapter().setData(mRemoteSearchList);
        resetRemoteSelectState();
    }

    /**
     * A user with no box is sent to add a box even from the local tab. Remote files go through
     * favoriteBeans and local files through toggleFavoriteList, and the selection is cleared after
     * either.
     */
    public void addToFavorite() {
        JCLog.d(TAG, "addToFavorite()");
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            PageRouter.openAddBox(activity);
            return;
        }
        if (isRemoteTab()) {
            if (mRemoteSelectedPool.isEmpty()) {
                return;
            }
            HashSet<FileCommonBean> beans = new HashSet<>(mRemoteSelectedPool);
            MediaActionUtil.favoriteBeans(activity, beans);
            clearRemoteSelection();
        } else {
            if (mLocalSelectedPool.isEmpty()) {
                return;
            }
            HashSet<FileCommonBean> beans = new HashSet<>(mLocalSelectedPool);
            MediaActionUtil.toggleFavoriteList(activity, beans);
            clearLocalSelection();
        }
    }

    /**
     * Remote counterpart of addToLocalSelectPool, keyed on indices in mRemoteSearchList.
     */
    public void addToRemoteSelectPool(FileCommonBean bean) {
        if (!mRemoteSelectedPool.contains(bean)) {
            mRemoteSelectedPool.add(bean);
            int p = mRemoteSearchList.indexOf(bean);
            if (p >= 0) {
                remoteDataManager.getAdapter().notifyItemChangedAt(p);
            }
        }
        resetRemoteSelectState();
        updateBottomBar();
    }

    /**
     * Brings the bottom action bar back while files are still selected.
     */
    public void dismissInfoPop() {
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }
        hideMask();
        if (isRemoteTab() && !mRemoteSelectedPool.isEmpty()) {
            showMoreActionPopupAnchor();
        } else if (isLocalTab() && !mLocalSelectedPool.isEmpty()) {
            showMoreActionPopupAnchor();
        }
    }

    /**
     * Same restore rule as dismissInfoPop, after the menu sheet closes.
     */
    public void dismissMoreActionPop() {
        if (moreActionPop != null) {
            moreActionPop.dismiss();
        }
        hideMask();
        if (isRemoteTab()) {
            if (!mRemoteSelectedPool.isEmpty()) {
                showMoreActionPopupAnchor();
            }
        } else if (!mLocalSelectedPool.isEmpty()) {
            showMoreActionPopupAnchor();
        }
    }

    /**
     * Category code for JCConfig's path config: 2 for doc, 3 for audio and every other value.
     */
    public int getConfigShowTypeByType() {
        switch (mDataType) {
            case "doc":
                return 2;
            case "audio":
            default:
                return 3;
        }
    }

    public boolean hasNothingRemoteSelected() {
        return mRemoteSelectedPool.isEmpty();
    }

    public boolean isRemoteSelected(FileCommonBean bean) {
        return mRemoteSelectedPool.contains(bean);
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    /**
     * Moves the first remote bean the pool iterates. Example: a path "/share/a.mp3" opens the
     * picker with code 312, any other non-empty path with 302; onActivityResult treats both the
     * same.
     */
    public void move() {
        if (mRemoteSelectedPool.isEmpty()) {
            return;
        }
        FileCommonBean bean = mRemoteSelectedPool.iterator().next();
        if (bean == null) {
            return;
        }
        String path = bean.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int requestCode;
        if (path.startsWith("/share")) {
            requestCode = 312;
        } else {
            requestCode = 302;
        }
        MediaActionUtil.openFolderPicker(activity, requestCode);
    }

    /**
     * Results other than RESULT_OK are ignored, and the selection is then left as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 302:
            // The pool is copied and cleared before the move starts. On success the response's
            // "message" is toasted when the current connection's getApiVersionJcnas() is at least
            // 1301, and the remote list reloads. A failure toasts the error code and message.
            case 312: {
                if (data == null) {
                    break;
                }
                if (mRemoteSelectedPool.isEmpty()) {
                    break;
                }
                String nParent = data.getStringExtra("newParent");
                if (TextUtils.isEmpty(nParent)) {
                    break;
                }
                List<FileCommonBean> list = new ArrayList<FileCommonBean>(mRemoteSelectedPool);
                clearRemoteSelection();
                MediaActionUtil.moveFiles(list, nParent, new AliceManager.SyncRetryObserver(activity, Boolean.FALSE) {
                    @Override
                    public void onSyncStart() {
                        JCLog.i(TAG, "doMove() mv onStart()");
                    }

                    @Override
                    public void onSyncSuccess(JSONObject resp) {
                        JCLog.i(TAG, "doMove() mv onSuccess()：" + resp);
                        UserBoxEntity connInfo = JCBoxManager.getInstance().findCurrConn();
                        if (connInfo != null && connInfo.getApiVersionJcnas() >= 1301) {
                            String msg = (resp == null) ? null : resp.optString("message");
                            if (!TextUtils.isEmpty(msg)) {
                                JCToast.show(msg);
                            }
                        }
                        loadRemoteFiles(mDataType);
                    }

                    @Override
                    public void onSyncFailure(int errCode, String errMsg, JSONObject resp) {
                        JCLog.i(TAG, "doMove() mv onFailure():[" + errCode + "]" + errMsg);
                        JCToast.toastError(activity, errCode, errMsg);
                    }

                    @Override
                    public void onSyncFinish() {
                        JCLog.i(TAG, "doMove() mv onFinish()");
                    }
                });
            }
            break;

            case 1000:
            // The picked folder becomes the stored upload target; an empty result falls back to
            // the default folder and clears the display name. The upload is started and the task
            // manager opens. The selection is cleared on every path past the null-data check.
            case 1004: {
                if (data == null) {
                    break;
                }
                List<FileCommonBean> list = new ArrayList<FileCommonBean>(mLocalSelectedPool);
                if (!list.isEmpty()) {
                    String nParent = data.getStringExtra("newParent");
                    String dispName = data.getStringExtra("displayName");
                    if (!TextUtils.isEmpty(nParent)) {
                        mSelectPath = nParent;
                        localSelectDisplayName = dispName;
                    } else {
                        mSelectPath = mDefSelectPath;
                        localSelectDisplayName = null;
                    }
                    MediaActionUtil.uploadToBackupDir(activity, list, mSelectPath, localSelectDisplayName);

                    PageRouter.openBoxTaskManager(activity);
                } else {
                    JCToast.show("请选择文件");
                }
                clearLocalSelection();
            }
            break;

            // Copies the current tab's selection into the picked folder. Both values are passed on
            // as read from the intent, even when empty.
            case 311: {
                if (data == null) {
                    break;
                }
                List<FileCommonBean> list;
                if (isRemoteTab()) {
                    if (mRemoteSelectedPool.isEmpty()) {
                        break;
                    }
                    list = new ArrayList<FileCommonBean>(mRemoteSelectedPool);
                    clearRemoteSelection();
                } else {
                    if (mLocalSelectedPool.isEmpty()) {
                        break;
                    }
                    list = new ArrayList<FileCommonBean>(mLocalSelectedPool);
                    clearLocalSelection();
                }
                String nParent = data.getStringExtra("newParent");
                String dispName = data.getStringExtra("displayName");
                MediaActionUtil.putSharedList(activity, list, nParent, dispName);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Back closes one layer at a time: info popup, sort popup, menu sheet, the current tab's
     * selection, then search mode. Only when none is open does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (infoPopup != null && infoPopup.isShowing()) {
            dismissInfoPop();
            return;
        }
        if (sortPopup != null && sortPopup.isPopupShowing()) {
            dismissSortPopup();
            return;
        }
        if (moreActionPop != null && moreActionPop.isShowing()) {
            dismissMoreActionPop();
            return;
        }
        if (isLocalTab()) {
            if (!mLocalSelectedPool.isEmpty()) {
                clearLocalSelection();
                return;
            }
        } else if (isRemoteTab()) {
            if (!mRemoteSelectedPool.isEmpty()) {
                clearRemoteSelection();
                return;
            }
        }
        if (mSearchMode) {
            exitSearchMode();
            return;
        }
        finish();
    }

    /**
     * The receiver is removed first, so no event reaches views that are being torn down.
     */
    @Override
    protected void onDestroy() {
        JCEventManager.unRegister(eventReceiver);
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
    }

    /**
     * Re-reads the category and rebuilds the doc tabs. Neither list is reloaded here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
    }

    /**
     * Stops both pull-to-refresh spinners, so none is left running while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
        if (remoteRefreshLayout != null) {
            remoteRefreshLayout.setRefreshing(false);
        }
        if (localRefreshLayout != null) {
            localRefreshLayout.setRefreshing(false);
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

    /**
     * Opens the shared-folder picker. The copy itself happens in onActivityResult, under request
     * code 311.
     */
    public void putShared() {
        MediaActionUtil.openDefaultFolderPicker(activity);
    }

    /**
     * Remote counterpart of removeFromLocalSelectPool.
     */
    public void removeFromRemoteSelectPool(FileCommonBean bean) {
        mRemoteSelectedPool.remove(bean);
        int p = mRemoteSearchList.indexOf(bean);
        if (p >= 0) {
            remoteDataManager.getAdapter().notifyItemChangedAt(p);
        }
        resetRemoteSelectState();
        updateBottomBar();
    }

    /**
     * Opens the rename dialog for the first bean the pool iterates, and clears the selection right
     * after the dialog call. The menu offers rename only for a single selection.
     */
    public void rename() {
        if (isRemoteTab()) {
            if (mRemoteSelectedPool.isEmpty()) {
                return;
            }
            FileCommonBean bean = mRemoteSelectedPool.iterator().next();
            MediaActionUtil.showRenameDialog(activity, bean);
            clearRemoteSelection();
        } else {
            if (mLocalSelectedPool.isEmpty()) {
                return;
            }
            FileCommonBean bean = mLocalSelectedPool.iterator().next();
            MediaActionUtil.showRenameDialog(activity, bean);
            clearLocalSelection();
        }
    }

    /**
     * Shares the local path of the first bean the pool iterates. The selection is kept.
     */
    public void sendLocalFile() {
        if (mLocalSelectedPool.isEmpty()) {
            return;
        }
        FileCommonBean b = mLocalSelectedPool.iterator().next();
        new ShareManager(activity).shareLocalFile(b.getLocalPath(), mDataType);
    }

    /**
     * Order matters here: init binds the views that initIntent, initLocal and initRemote use. The
     * title tab listener is attached after setup, and the first local load starts last.
     */
    @Override
    protected void setContent(@Nullable Bundle state) {
        setContentView(R.layout.activity_box_file_without_thumb_by_type);
        init();
        initIntent(getIntent());
        initLocal();
        initRemote();

        // tab选项卡
        titleTabGroup.setOnCheckedChangeListener((group,checkedId) -> {
            onTabChange(group,checkedId);
        });
        checkPermissionThenLoad(mDataType);
    }

    /**
     * Closes the menu sheet first, whose dismissal would also hide the mask, and then shows the
     * info popup with its own mask.
     */
    public void showFileInfo() {
        dismissMoreActionPop();
        showInfoPop();
    }

    /**
     * Shows details of the first bean the pool iterates. The popup is created once, and its close
     * button routes through dismissInfoPop.
     */
    @SuppressLint("CheckResult")
    public void showInfoPop() {
        FileCommonBean bean;
        if (isRemoteTab()) {
            if (mRemoteSelectedPool.isEmpty()) {
                return;
            }
            bean = mRemoteSelectedPool.iterator().next();
        } else {
            if (mLocalSelectedPool.isEmpty()) {
                return;
            }
            bean = mLocalSelectedPool.iterator().next();
        }
        dismissMoreActionPopup();
        if (infoPopup == null) {
            infoPopup = new BasePopup(activity) {
                @Override
                public void onClose() {
                    dismissInfoPop();
                }
            };
        }
        showMask();
        infoPopup.show(bean, activity.getWindow().getDecorView());
    }

    // 更多操作弹窗
    class MoreActionPopup {
        /**
         * Bottom action bar shown while files are selected. It is neither focusable nor
         * outside-touchable, and its buttons call the activity's actions for the current
         * selection.
         */
        private PopupWindow popupWindow;
        private View popupView;

        private LinearLayout directPlayLayout;
        private LinearLayout infoLayout;
        private LinearLayout favLayout;
        private LinearLayout unfavLayout;
        private LinearLayout downloadLayout;
        private LinearLayout uploadLayout;
        private LinearLayout deleteLayout;
        private LinearLayout moreLayout;

        /**
         * The info button is kept invisible; updateButtons still sets its enabled state.
         */
        MoreActionPopup() {
            popupView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_action_pop, null);
            directPlayLayout = popupView.findViewById(R.id.ll_direct_play);
            infoLayout = popupView.findViewById(R.id.ll_info);
            infoLayout.setVisibility(View.INVISIBLE);
            favLayout = popupView.findViewById(R.id.ll_fav);
            unfavLayout = popupView.findViewById(R.id.ll_unfav);
            downloadLayout = popupView.findViewById(R.id.ll_download);
            uploadLayout = popupView.findViewById(R.id.ll_upload);
            deleteLayout = popupView.findViewById(R.id.ll_del);
            moreLayout = popupView.findViewById(R.id.ll_more);

            setupPopup();
        }

        /**
         * Children are toggled too, so icons and labels follow the enabled state of their row.
         */
        private void setLayoutEnabled(LinearLayout ll, boolean enabled) {
            ll.setEnabled(enabled);
            for (int i = 0; i < ll.getChildCount(); ++i) {
                ll.getChildAt(i).setEnabled(enabled);
            }
        }

        private void setupPopup() {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(directPlayLayout, this::onDirectPlayClick);
            DeviceUtil.setThrottledClickListener(downloadLayout, this::onDownloadClick);
            DeviceUtil.setThrottledClickListener(uploadLayout, this::onUploadClick);
            DeviceUtil.setThrottledClickListener(deleteLayout, this::onDeleteClick);
            DeviceUtil.setThrottledClickListener(moreLayout, this::onMoreClick);
            DeviceUtil.setThrottledClickListener(favLayout, this::onFavClick);
            DeviceUtil.setThrottledClickListener(unfavLayout, this::onUnfavClick);
        }

        private void onDirectPlayClick(Object it) throws Exception {
            directPlay();
        }

        private void onDownloadClick(Object it) throws Exception {
            download();
        }

        private void onUploadClick(Object it) throws Exception {
            doUpload();
        }

        private void onDeleteClick(Object it) throws Exception {
            delete();
        }

        private void onMoreClick(Object it) throws Exception {
            showMoreActionPop();
        }

        private void onFavClick(Object it) throws Exception {
            addToFavorite();
        }

        private void onUnfavClick(Object it) throws Exception {
            addToFavorite();
        }

        /**
         * Buttons are refreshed on every call. showAtLocation runs only if the bar is hidden,
         * offset above the navigation bar by its height.
         */
        private void showAtBottom(final View rootView, final int offset) {
            updateButtons();
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, offset);
            }
        }

        /**
         * Download is disabled when every selected remote bean already has a local path. Example:
         * 3 selected with 3 paths disables it. An empty pool also disables it, since 0 equals 0.
         */
        @Deprecated
        public void updateDownloadEnabled() {
            int localPathCount = 0;
            for (FileCommonBean bean : mRemoteSelectedPool) {
                if (!TextUtils.isEmpty(bean.getLocalPath())) {
                    localPathCount++;
                }
            }
            boolean downloadEnabled = localPathCount != mRemoteSelectedPool.size();
            setLayoutEnabled(downloadLayout, downloadEnabled);
        }

        /**
         * Upload is offered on the local tab and download on the remote tab. Details and direct
         * play are enabled only for a single file; direct play is always off for app and zip and
         * unchanged for other categories. Unfavorite shows when every selected file has getIsfav()
         * equal to 1. Example: 2 of 3 favorites shows favorite, 3 of 3 shows unfavorite.
         */
        public void updateButtons() {
            List<FileCommonBean> fileList;
            if (isLocalTab()) {
                fileList = new ArrayList<>(mLocalSelectedPool);
                uploadLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.INVISIBLE);
                setLayoutEnabled(uploadLayout, true);
                setLayoutEnabled(downloadLayout, false);
            } else {
                fileList = new ArrayList<>(mRemoteSelectedPool);
                uploadLayout.setVisibility(View.INVISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);
                setLayoutEnabled(uploadLayout, false);
                setLayoutEnabled(downloadLayout, true);
            }
            setLayoutEnabled(infoLayout, fileList.size() == 1);
            switch (mDataType) {
                case "app":
                case "zip":
                    setLayoutEnabled(directPlayLayout, false);
                    break;
                case "doc":
                case "audio":
                    setLayoutEnabled(directPlayLayout, fileList.size() == 1);
                    break;
                default:
                    break;
            }
            int fC = 0;
            for (FileCommonBean bean : fileList) {
                if (1 == bean.getIsfav()) {
                    fC++;
                }
            }
            if (fC == fileList.size()) {
                unfavLayout.setVisibility(View.VISIBLE);
                favLayout.setVisibility(View.INVISIBLE);
                setLayoutEnabled(unfavLayout, true);
                setLayoutEnabled(favLayout, false);
            } else {
                unfavLayout.setVisibility(View.INVISIBLE);
                favLayout.setVisibility(View.VISIBLE);
                setLayoutEnabled(favLayout, true);
                setLayoutEnabled(unfavLayout, false);
            }
        }

        public void dismissPopup() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * Assumes the bar was built; the constructor always creates popupWindow.
         */
        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void show(View rootView) {
            showAtBottom(rootView, NavigationBarUtil.getNavigationBarHeight(activity));
        }
    }

    // 排序弹窗
    class SortPopup {
        /**
         * sortItems order matches the tens digit of the sort code: index = tens - 1, so 1x is
         * modify time, 2x name, 3x size and 4x type.
         */
        private PopupWindow popupWindow;
        private LinearLayout[] sortItems;

        // 排序类型：十位为排序字段，个位为升降序
        private int sortType;

        private View popupView;

        private LinearLayout modifyTimeLayout;
        private LinearLayout nameLayout;
        private LinearLayout sizeLayout;
        private LinearLayout typeLayout;

        /**
         * Size sorting is always offered, and type sorting is hidden for the doc category.
         */
        SortPopup(int sortType) {
            this.sortType = sortType;

            popupView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_sort_pop, null);
            modifyTimeLayout = popupView.findViewById(R.id.ll_sort_modifytime);
            nameLayout = popupView.findViewById(R.id.ll_sort_name);
            sizeLayout = popupView.findViewById(R.id.ll_sort_size);
            typeLayout = popupView.findViewById(R.id.ll_sort_type);

            sizeLayout.setVisibility(View.VISIBLE);
            if ("doc".equals(mDataType)) { //文档
                typeLayout.setVisibility(View.GONE);
            } else {
                typeLayout.setVisibility(View.VISIBLE);
            }

            setupItems();
        }

        private void setupItems() {
            sortItems = new LinearLayout[]{modifyTimeLayout, nameLayout, sizeLayout, typeLayout};

            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(modifyTimeLayout, this::onModifyTimeClick);
            DeviceUtil.setThrottledClickListener(nameLayout, this::onNameSortClick);
            DeviceUtil.setThrottledClickListener(sizeLayout, this::onSizeSortClick);
            DeviceUtil.setThrottledClickListener(typeLayout, this::onTypeSortClick);
        }

        /**
         * Marks the row for the code's tens digit; each row's children are indicator, label and
         * order icon. Example: 22 selects index 1, the name row, with the ascending icon; 31
         * selects the size row with the descending icon.
         */
        private void updateSortSelection(int sort) {
            int sortIndex = sort / 10 - 1;
            int order = sort % 10;
            for (int i = 0; i < sortItems.length; i++) {
                if (i == sortIndex) {
                    sortItems[i].getChildAt(0).setVisibility(View.VISIBLE);
                    sortItems[i].getChildAt(1).setSelected(true);
                    sortItems[i].getChildAt(2).setVisibility(View.VISIBLE);
                    if (order == 2) {
                        ((ImageView) sortItems[i].getChildAt(2)).setImageResource(R.mipmap.my_box_sort_order_asc);
                    } else {
                        ((ImageView) sortItems[i].getChildAt(2)).setImageResource(R.mipmap.my_box_sort_order_desc);
                    }
                } else {
                    sortItems[i].getChildAt(0).setVisibility(View.INVISIBLE);
                    sortItems[i].getChildAt(1).setSelected(false);
                    sortItems[i].getChildAt(2).setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Clicking the active field flips its order, and clicking a new field starts at order 2.
         * Example: 12 becomes 11, 11 becomes 12, and 22 becomes 12. The other three handlers
         * follow the same rule for their own tens digit.
         */
        private void onModifyTimeClick(Object it) throws Exception {
            if (sortType >= 10 && sortType < 20) {
                if (sortType == 11) {
                    sortType = 12;
                } else {
                    sortType = 11;
                }
            } else {
                sortType = 12;
            }

            sendSort();
        }

        private void onNameSortClick(Object it) throws Exception {
            if (sortType >= 20 && sortType < 30) {
                if (sortType == 21) {
                    sortType = 22;
                } else {
                    sortType = 21;
                }
            } else {
                sortType = 22;
            }

            sendSort();
        }

        private void onSizeSortClick(Object it) throws Exception {
            if (sortType >= 30 && sortType < 40) {
                if (sortType == 31) {
                    sortType = 32;
                } else {
                    sortType = 31;
                }
            } else {
                sortType = 32;
            }

            sendSort();
        }

        private void onTypeSortClick(Object it) throws Exception {
            if (sortType >= 40 && sortType < 50) {
                if (sortType == 41) {
                    sortType = 42;
                } else {
                    sortType = 41;
                }
            } else {
                sortType = 42;
            }

            sendSort();
        }

        private void showPopupAt(final View rootView, final int offset) {
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, offset);
        }

        // 发送到主页面进行排序
        private void sendSort() {
            // Marks the row, applies the code to both lists, then closes the popup and the mask.
            JCLog.i(TAG, "sendSort() currentSortType=" + sortType);
            updateSortSelection(sortType);
            applySort(sortType);
            dismissSortPopup();
        }

        private void refreshSelection() {
            updateSortSelection(sortType);
        }

        /**
         * A second call while showing closes the popup. Otherwise the marks are refreshed and the
         * popup appears 100 ms later through a Handler on the calling thread's looper.
         */
        private void togglePopup(final View rootView, final int offset) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                refreshSelection();
                new Handler().postDelayed(()->{
                    showPopupAt(rootView, offset);
                }, 100L);
            }
        }

        public void dismissPopup() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void show(View rootView) {
            togglePopup(rootView, NavigationBarUtil.getNavigationBarHeight(activity));
        }
    }

    /**
     * Adapter for the local list. It always has one extra row: an empty-state row when there are
     * no items, otherwise a footer. Example: 0 items gives a count of 1 with row 0 empty; 3 items
     * give a count of 4 with row 3 as the footer.
     */
    class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
        private RecyclerView recyclerView;
        private List<FileCommonBean> items;
        private View emptyView;

        /**
         * View type codes used by getItemViewType and onCreateViewHolder.
         */
        private int TYPE_ITEM;
        private int TYPE_EMPTY;
        private int TYPE_FOOTER;

        FileListAdapter() {
            TYPE_ITEM = 0;
            TYPE_EMPTY = 3;
            TYPE_FOOTER = 4;
            items = new ArrayList<>();
            emptyView = null;

            setHasStableIds(true);

            emptyView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_empty, null);
            TextView text = emptyView.findViewById(R.id.text);
            text.setText(mResources.getString(R.string.hint_loading));
        }

        /**
         * Sorts the passed list in place with mSortType before copying it into items, so the
         * caller's list ends up in display order. The empty state appears only after the first
         * local load completes.
         */
        private void applyData(final List<FileCommonBean> data) {
            Collections.sort(data, FileComparators.createComparator(mSortType, true));

            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
            if (items.isEmpty() && mLoadComplete) {
                showEmptyState();
            }
        }

        /**
         * Writes the hint text and icon into the single shared empty view.
         */
        private void setEmptyContent(final int hint, final int iconRes) {
            TextView text = emptyView.findViewById(R.id.text);
            text.setText(hint);
            ImageView icon = emptyView.findViewById(R.id.iv_default);
            icon.setImageResource(iconRes);
        }

        public int getDataCount() {
            return items.size();
        }

        public List<FileCommonBean> getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        /**
         * Position 0 is the empty row when there are no items. The position just past the last
         * item is the footer when there are items.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0 && getDataCount() == 0) {
                return TYPE_EMPTY;
            }
            if (!items.isEmpty() && position == items.size()) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        public void notifyItemChangedAt(int position) {
            notifyItemChanged(position);
        }

        public void notifyItemRemovedAt(int position) {
            notifyItemRemoved(position);
        }

        @Override
        public void onBindViewHolder(@NonNull FileListAdapter.FileViewHolder holder, int position) {
            final int type = getItemViewType(position);
            if (type == TYPE_EMPTY) {
                return;
            }
            if (type == TYPE_FOOTER) {
                holder.bindFooter();
                return;
            }
            FileCommonBean file = items.get(toDataPosition(position));
            holder.bind(file);
        }

        /**
         * Data positions equal adapter positions because there is no header row.
         */
        public int toDataPosition(int position) {
            return position;
        }

        /**
         * Ids are positions, so an id follows the row slot, not the file.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The empty row reuses the one inflated emptyView, sized to the RecyclerView's height.
         * recyclerView is already set, because onAttachedToRecyclerView runs when the adapter is
         * attached, before any holder is created.
         */
        @Override
        @NonNull
        public FileListAdapter.FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FileViewHolder holder;
            if (viewType == TYPE_EMPTY) {
                int height = recyclerView.getHeight();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyView.setLayoutParams(lp);

                holder = new FileViewHolder(TYPE_EMPTY, emptyView);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_footer, parent, false);
                holder = new FileViewHolder(TYPE_FOOTER, view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_box_folder_adapter, parent, false);
                holder = new FileViewHolder(TYPE_ITEM, view);
            }
            return holder;
        }

        /**
         * Callers may be off the main thread; the list swap always runs on the main thread.
         */
        @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
        public synchronized void setData(List<FileCommonBean> data) {
            JCLog.i(TAG, "BoxLocalFileBrowseAdapter setData() data=" + data.size());
            checkAndRunOnMainThread(()->{
                applyData(data);
            });
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        /**
         * Message priority: the search empty state first, then "no files" with storage permission,
         * else the permission-denied hint.
         */
        public void showEmptyState() {
            if (mSearchMode) {
                showEmpty(R.string.hint_load_empty_in_search, R.mipmap.empty_in_search);
            } else if (AppUtils.hasStoragePermission()) {
                showEmptyText(R.string.hint_load_empty);
            } else {
                showEmptyText(R.string.permission_storage_denied_error);
            }
        }

        @SuppressLint("CheckResult")
        public void showEmptyText(int hint) {
            showEmpty(hint, R.mipmap.empty_default);
        }

        /**
         * Changes only the empty view's content, on the main thread. Whether it is seen depends on
         * the list being empty.
         */
        @SuppressLint("CheckResult")
        public void showEmpty(final int hint, final int iconRes) {
            if (emptyView == null) {
                return;
            }
            checkAndRunOnMainThread(()->{
                setEmptyContent(hint, iconRes);
            });
        }

        /**
         * Holds the footer count view or the file row views, depending on the view type given to
         * the constructor.
         */
        class FileViewHolder extends RecyclerView.ViewHolder {
            TextView footerCount;
            TextView nameText;
            TextView timeText;
            TextView sizeText;
            CheckBox checkBox;
            ImageView iconView;
            View background;
            View clickArea;

            FileViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                if (TYPE_FOOTER == viewType) {
                    footerCount = itemView.findViewById(R.id.tv_count);
                } else if (TYPE_ITEM == viewType) {
                    nameText = itemView.findViewById(R.id.name);
                    timeText = itemView.findViewById(R.id.time);
                    sizeText = itemView.findViewById(R.id.size);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    iconView = itemView.findViewById(R.id.icon);
                    background = itemView.findViewById(R.id.v_background);
                    clickArea = itemView.findViewById(R.id.v_check_click_area);
                }
            }

            /**
             * The checkbox and background reflect membership in mLocalSelectedPool, and the time
             * shown is the file's local modification time. Click handlers are subscribed again on
             * every bind.
             */
            @SuppressLint("CheckResult")
            public void bind(FileCommonBean file) {
                nameText.setText(file.getName());
                timeText.setText(DateUtil.formatChineseDateNoPadding(file.getLocalLastModify()));
                sizeText.setText(UnitUtil.formatFileSize(file.getSize()));
                boolean isChecked = mLocalSelectedPool.contains(file);
                checkBox.setChecked(isChecked);
                background.setSelected(isChecked);
                iconView.setImageResource(FileUtil.getFileIconResId(file.getName()));

                RxView.clicks(itemView).subscribe(it -> {
                    onItemClick(file, it);
                });
                RxView.clicks(checkBox).subscribe(it -> {
                    onCheckChanged(file, it);
                });
                clickArea.setOnClickListener(this::onClickArea);
            }

            /**
             * While anything is selected, tapping a row toggles its checkbox through performClick,
             * which runs onCheckChanged. With no selection, the file opens in the preview manager.
             */
            private void onItemClick(final FileCommonBean file, Unit it) throws Exception {
                if (!mLocalSelectedPool.isEmpty()) {
                    checkBox.performClick();
                } else {
                    JCPreviewManager.getInstance().openLocalFile(activity, file.getName(), file.getLocalPath(), file,null);
                }
            }

            /**
             * Reads the checkbox after the click has toggled it, and adds or removes the file to
             * match.
             */
            private void onCheckChanged(final FileCommonBean file, Unit it) throws Exception {
                if (checkBox.isChecked()) {
                    addToLocalSelectPool(file);
                } else {
                    removeFromLocalSelectPool(file);
                }
            }

            private void onClickArea(View it) {
                checkBox.performClick();
            }

            /**
             * Footer text is the number of items followed by a one-character suffix.
             */
            public void bindFooter() {
                footerCount.setText(items.size() + "项");
            }
        }
    }
}
