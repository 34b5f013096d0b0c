/*
 * Shows the image or video files of a box user in a three-column grid grouped by date, with
 * "dataType" from the arguments choosing which kind. Full loads query JCFileDataManager on an io
 * thread, copy the result into the synchronized `items` list and hand it to AlbumAdapter, which
 * builds date title rows and item rows on an io thread and applies them on the main thread. Events
 * from JCEventManager either patch `items` and the adapter in place (task progress, deletes,
 * favourites) or trigger a reload, with bursts of change events merged through `handler`. A long
 * press enters selection mode, where the bottom ActionPopupHelper bar and the
 * MoreActionPopupWindow menu act on the adapter's selected beans. Arguments must be set before the
 * view is created, because initRecyclerView reads dataType and emptyImageRes, and `handler` exists
 * only after onViewCreated.
 */
package com.calvatix.sharebox.pages.box.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.box.JcrcManager;

import app.annotation.Route;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.db.file.ListCompareUtils;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 共用版:动态选择加载Image和Video
 */
@Route
public class BoxUserFileWithThumbFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "BoxUserFileWithThumbFragment";
    /**
     * Message code for a full reload; handleMessage answers it with loadFiles(dataType, false), so
     * queued refreshes never force a remote query.
     */
    private static final int MSG_REFRESH = 100;
    /**
     * Wait used by scheduleRefresh for every refresh after the first, so a burst of change events
     * within three seconds ends in a single reload.
     */
    private static final int REFRESH_DELAY_MS = 3_000;

    /**
     * Remote album folder; doUpload offers it as the start of the folder picker and bind uses it
     * as the backup target when checking for a running upload task.
     */
    private static final String IMAGE_DIR = BoxFolderUtil.joinPath("/file", "相册");
    private static final String VIDEO_DIR = BoxFolderUtil.joinPath("/file", "视频");

    /**
     * The activity this fragment is attached to, set in onAttach.
     */
    private BaseActivity activity;

    /**
     * "image" or "video", read in setArguments; it picks the empty-state picture, the query type,
     * the preview route and the upload folder. Any other value falls through each switch's
     * default.
     */
    private String dataType;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MaterialProgressBar progressBar;

    /**
     * Created in initHandler during onViewCreated, so events that use it must not arrive before
     * the view exists.
     */
    private Handler handler;
    /**
     * Grid column count; title, empty and footer rows span all three columns, item rows take one.
     */
    private final int spanCount = 3;

    private ActionPopupHelper actionPopup;
    private MoreActionPopupWindow morePopup;

    /**
     * Lets scheduleRefresh send its first reload at once; after that call it is false and later
     * reloads wait REFRESH_DELAY_MS.
     */
    private boolean firstLoad = true;
    /**
     * 0 for normal browsing, 1 for selection; kept in step with the adapter through
     * onSelectModeChanged and setSelectMode.
     */
    private int selectMode;

    private boolean loadRequested = false;
    private AlbumAdapter adapter;

    private View emptyView = null;
    private TextView hintText;
    private ImageView emptyImage;
    private int emptyImageRes = 0;

    /**
     * Set from dataType in setArguments; stays UNKNOWN for any other data type.
     */
    private JCEventType backupEventType = JCEventType.UNKNOWN;

    /**
     * Fragment's copy of the listed files. Single calls are synchronized by the wrapper, but every
     * clear-and-refill, search or sort is done inside synchronized (items) because event handlers,
     * io-thread tasks and the main thread all touch it.
     */
    private final List<FileCommonBean> items = Collections.synchronizedList(new ArrayList<>());

    /**
     * Built on first use in showLoadingAsyncAndInit and reused; its onDismiss restores the action
     * bar.
     */
    private BasePopup detailPopup = null;

    /**
     * Taken from the application, so strings can be read before the fragment is attached.
     */
    private final Resources resources = MyApplication.getInstance().getResources();

    /**
     * Registered in onViewCreated and unregistered in onDestroy; each case either patches `items`
     * and re-pushes it to the adapter, or starts a reload.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {

            switch (event.getType()) {
                case AUTO_BACKUP_ENABLE_CHANGE:
                    JCLog.i(TAG, "JCEventReceiver:AUTO_BACKUP_ENABLE_CHANGE");
                    // Backup setting changed: run the full refresh path, which resets both loaded
                    // flags and forces the remote query.
                    onRefresh();
                    break;
                case TASK_ADDED:
                    JCLog.d(TAG, "TASK_ADDED");
                    // The event data is expected to be a TaskInfoTable; any other type throws
                    // ClassCastException here.
                    TaskInfoTable taskInfo = (TaskInfoTable) event.getData();
                    handleTaskAdded(taskInfo);

                    break;

                case TASK_ADDED_LIST:
                    JCLog.d(TAG, "TASK_ADDED_LIST");
                    List taskInfoList = event.getDataList();
                    handleTaskAddedList(taskInfoList);

                    break;
                case TASK_FINISH:
                    JCLog.i(TAG, "TASK_FINISH");
                    TaskInfoTable finishedTask = (TaskInfoTable) event.getData();
                    handleTaskFinished(finishedTask);

                    break;

                case TASK_FAILED:
                    List taskInfos = event.getDataList();
                    handleTaskFailed(taskInfos);
                    break;

                case TASK_REMOVE:
                    // No reload: the current `items` are pushed again with the current loaded
                    // flags so the adapter rebuilds its rows.
                    adapter.setData(items, localLoaded, remoteLoaded);
                    break;
                case FILE_CHANGE:
                    // 单个文件重命名结果回调
                    if (adapter == null || adapter.allItems == null) {
                        return;
                    }
                    List<FileCommonBean> tempItems = new ArrayList(adapter.allItems);
                    if (activity.onRenameInMulti(event, tempItems, FileCommonBean.class)) {
                        //成功则刷新
                        onRefresh();
                    }
                    break;
                case FILE_MOVE:
                    // 批量移动文件回调
                    ArrayList pathList = (ArrayList) event.getDataList();
                    if (pathList == null || pathList.isEmpty()) {
                        return;
                    }
                    // && binds tighter than ||, so this reads (image page and image file) or
                    // (video page and video file); for example an image page given a video path
                    // does not reload.
                    boolean isTheSame = "image".equals(dataType) && FileUtil.isImage((String) pathList.get(0))
                            || "video".equals(dataType) && FileUtil.isVideo((String) pathList.get(0));
                    if (isTheSame) {
                        loadFiles(dataType, false);
                    }
                    break;
                // Merges favourite changes: remainList keeps current items not in the event,
                // newItemList finds event items not present yet, and those are removed from the
                // event list itself. Example: items {A,B,C} and event {B',D} with B' equal to B
                // give remain {A,C}, new {D}, event list {B'}, so items become {A,C,B'} sorted and
                // D is dropped.
                case FILE_FAVORITE_LIST:

                    JCLog.i(TAG, "FILE_FAVORITE_LIST");
                    List itemList = event.getDataList();
                    if (itemList == null || itemList.isEmpty()) {
                        return;
                    }
                    //刷新数据.

                    synchronized (items) {

                        List remainList = new ArrayList(items);
                        remainList.removeAll(itemList);

                        List newItemList = new ArrayList(itemList);

                        newItemList.removeAll(items);
                        itemList.removeAll(newItemList);

                        items.clear();

                        //合并新数据, 并排序.
                        items.addAll(remainList);
                        items.addAll(itemList);
                        // Uses FileCommonBean's natural ordering, the same order loadData receives
                        // from the query.
                        Collections.sort(items);

                        adapter.setData(items, localLoaded, remoteLoaded);
                    }
                    break;
                // A locally deleted file stays listed as a remote-only entry when it still has a
                // remote path; otherwise it is removed.
                case FILE_DELETE_LOCAL_LIST:
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_LOCAL_LIST ");
                    if (event.getDataList() == null) {
                        return;
                    }
                    List<FileCommonBean> removedFiles = new ArrayList(event.getDataList());
                    synchronized (items) {
                        for (FileCommonBean removedFile : removedFiles) {
                            int index = 0;
                            int localIndex = -1;
                            // Beans without an md5 are found by local path; beans with one are
                            // found through equals via indexOf.
                            if (TextUtils.isEmpty(removedFile.getMd5())) {
                                for (index = 0; index < items.size(); index++) {
                                    if (items.get(index).getLocalPath().equals(removedFile.getLocalPath())) {
                                        localIndex = index;
                                        break;
                                    }
                                }
                            } else {
                                localIndex = items.indexOf(removedFile);
                            }
                            if (localIndex < 0) {
                                continue;
                            }

                            // No remote copy, so nothing is left to show; remove(Object) removes
                            // the first element equal to the event's bean.
                            if (TextUtils.isEmpty(removedFile.getPath())) {
                                items.remove(removedFile);
                                continue;
                            }
                            if (!TextUtils.isEmpty(removedFile.getLocalPath())) {
                                removedFile.clearLocalInfo();
                            }
                            // The event's bean, stripped of local data, replaces the old one in
                            // the same slot, so the grid position is kept.
                            items.set(localIndex, removedFile);
                        }
                        //通知变化
                        adapter.setData(items, localLoaded, remoteLoaded);
                    }
                    break;
                // Mirror of the local case: a file deleted remotely stays as a local-only entry
                // when it has a local path, otherwise it is removed.
                case FILE_DELETE_REMOTE_LIST:
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_REMOTE_LIST ");
                    List<FileCommonBean> removeList = event.getDataList();
                    synchronized (items) {
                        for (FileCommonBean removedFile : removeList) {
                            int index = 0;
                            int localIndex = -1;
                            // Without an md5 the match is by remote path; with one it goes through
                            // equals via indexOf.
                            if (TextUtils.isEmpty(removedFile.getMd5())) {
                                for (index = 0; index < items.size(); index++) {
                                    if (items.get(index).getPath().equals(removedFile.getPath())) {
                                        localIndex = index;
                                        break;
                                    }
                                }
                            } else {
                                localIndex = items.indexOf(removedFile);
                            }
                            if (localIndex < 0) {
                                continue;
                            }
                            if (TextUtils.isEmpty(removedFile.getLocalPath())) {
                                items.remove(removedFile);
                                continue;
                            }
                            // Keeps the local copy listed after its remote data is cleared, in the
                            // same position.
                            removedFile.clearRemoteInfo();
                            items.set(localIndex, removedFile);
                        }
                        //通知变化
                        adapter.setData(items, localLoaded, remoteLoaded);
                    }
                    break;
                // Any local or remote data change shows the spinner and asks for a merged reload
                // instead of reloading once per event.
                case JCFILE_LOCAL_ON_PATCH_INSERT:
                case JCFILE_REMOTE_ON_PATCH_INSERT:
                case JCFILE_LOCAL_CHANGED:
                case JCFILE_REMOTE_CHANGED:
                    JCLog.e(TAG, "EVENT: " + event.getType());
                    showLoadingAsync();
                    scheduleRefresh();
                    break;
                // Each source reports its end once; the reload sent here bypasses
                // scheduleRefresh's merging, and the adapter shows its "empty" text only after
                // both flags are true.
                case JCFILE_LOCAL_DATA_LOADED: {
                    localLoaded = true;

                    JCLog.e(TAG, "EVENT: " + event.getType());
                    hideLoadingAsync();
                    handler.sendEmptyMessage(MSG_REFRESH);
                    break;
                }
                case JCFILE_REMOTE_DATA_LOADED:
                    remoteLoaded = true;

                    JCLog.e(TAG, "EVENT: " + event.getType());
                    hideLoadingAsync();
                    handler.sendEmptyMessage(MSG_REFRESH);
                    break;
                // Quick first result: one bean is put in front of the adapter's list without
                // touching `items`, unless it is already first, so repeated events do not
                // duplicate it.
                case JCFILE_LOCAL_DATA_FAST_GOT: {
                    FileCommonBean bean = (FileCommonBean) event.getData();
                    JCLog.i(TAG, "JCEventReceiver:JCFILE_LOCAL_DATA_FAST_GOT bean=" + bean);
                    if (bean == null || adapter == null) {
                        return;
                    }
                    synchronized (adapter) {
                        // getAllItems returns a copy, so adding to it does not change the adapter
                        // until setData is called.
                        List<FileCommonBean> dataList = adapter.getAllItems();
                        if (!dataList.isEmpty() && dataList.get(0).equals(bean)) {
                            return;
                        }
                        dataList.add(0, bean);

                        // Passes remoteLoaded false so an empty result here never switches the
                        // empty view to its "no data" text.
                        adapter.setData(dataList, true, false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Merges refresh requests: while a MSG_REFRESH is queued, further calls are dropped. Example:
     * calls at 0 s, 1 s and 2 s after the first load send at 0 s, queue one for 4 s and drop the
     * one at 2 s.
     */
    private void scheduleRefresh() {
        if (handler.hasMessages(MSG_REFRESH)) {
            return;
        }
        if (firstLoad) {
            handler.sendEmptyMessage(MSG_REFRESH);
            firstLoad = false;
        } else {
            handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DELAY_MS);
        }
    }

    public BoxUserFileWithThumbFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        JCLog.i(TAG, "onAttach");

    }

    /**
     * The host must be a BaseActivity; other methods further cast it to
     * BoxUserFileWithThumbActivity.
     */
    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    /**
     * Back goes in steps: close the more menu first, then leave selection mode, and only then
     * finish the activity.
     */
    @Override
    public void onBack() {
        JCLog.i(TAG, "onBack");
        if (morePopup != null && morePopup.isShowing()) {
            dismissMorePopupAndMask();
        } else if (1 == selectMode) {
            exitSelection();

        } else {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JCLog.i(TAG, "onCreate");

    }

    @Override
    public void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart");
    }

    /**
     * Every resume reloads, either after the first permission check for this data type or straight
     * through onRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume");

        checkPermissionAndLoadData();

    }

    @Override
    public void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause");

        // Stops the swipe spinner so it is not left running while the page is paused.
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JCLog.i(TAG, "onDestroyView");

    }

    /**
     * The receiver outlives the view, since it is only unregistered here, not in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        JCEventManager.unRegister(eventReceiver);
        JCLog.i(TAG, "onDestroy");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        JCLog.i(TAG, "onDetach");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        JCLog.i(TAG, "onHiddenChanged:" + hidden);

        // Hiding the page also ends a running swipe-refresh spinner.
        if (hidden) {
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JCLog.i(TAG, "onCreateView");

        return inflater.inflate(R.layout.fragment_box_user_file_with_thumb, null);
    }

    /**
     * Views are looked up first, then the receiver is registered, then the adapter and the handler
     * are built.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JCLog.i(TAG, "onViewCreated");

        progressBar = view.findViewById(R.id.mpb_loading);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        JCEventManager.register(eventReceiver);

        initRecyclerView();
        initHandler();

    }

    /**
     * Must run before onViewCreated, since the adapter is built from dataType and emptyImageRes
     * there.
     */
    @Override
    public void setArguments(@Nullable Bundle bundle) {
        super.setArguments(bundle);

        if (bundle == null) {
            JCLog.i(TAG, "setArguments() bundle = null");
            return;
        }

        dataType = bundle.getString("dataType");
        JCLog.i(TAG, "setArguments():dataType=" + dataType);

        // The bundle must carry "dataType": switching on a null string throws
        // NullPointerException.
        switch (dataType) {
            case "image":
                backupEventType = JCEventType.UNBACKUP_IMAGE_PATH_LIST;
                emptyImageRes = R.mipmap.empty_img;
                break;
            case "video":
                backupEventType = JCEventType.UNBACKUP_VIDEO_PATH_LIST;
                emptyImageRes = R.mipmap.empty_video;
                break;

            default:
                break;
        }

    }

    /**
     * Reset by onRefresh and set by the DATA_LOADED events or by loadFileList; the adapter
     * switches its empty view to "no data" only when both are true.
     */
    private boolean localLoaded = false;
    private boolean remoteLoaded = false;

    /**
     * Remembers, per data type, whether this fragment instance has already asked for storage
     * permission.
     */
    private final HashMap<String, Boolean> permissionChecked = new HashMap<>();

    private void checkPermissionAndLoadData() {
        JCLog.i(TAG, "checkPermissionAndLoadData mDataType:" + dataType + " | permissionChecked:" + permissionChecked.get(dataType));
        // A null or FALSE entry asks once; the entry is set true before the request, so later
        // resumes go straight to onRefresh.
        if (permissionChecked.get(dataType) == null || Boolean.FALSE.equals(permissionChecked.get(dataType))) {

            permissionChecked.put(dataType, true);
            //检查本地文件读取权限
            activity.checkStoragePermission(this::onPermissionResult);
        } else {
            onRefresh();
        }
    }

    /**
     * The result is not checked: the list reloads whether permission was granted or not.
     */
    private void onPermissionResult(Boolean granted) {
        onRefresh();
    }

    /**
     * Swipe-to-refresh entry point and the general full reload: both loaded flags are cleared and
     * the remote side is forced.
     */
    @Override
    public void onRefresh() {
        localLoaded = false;
        remoteLoaded = false;
        loadFiles(dataType, true);
    }

    @SuppressLint("CheckResult")
    private void initRecyclerView() {
        JCLog.i(TAG, "initRecyclerview");

        // The adapter gets dataType and the host activity, which it uses for backups from the
        // state icon.
        adapter = new AlbumAdapter(dataType);
        adapter.activity = activity;

        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        // Full-width rows for title, empty and footer types; every file cell takes one of the
        // three columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (type == AlbumAdapter.TYPE_TITLE || type == AlbumAdapter.TYPE_EMPTY || type == AlbumAdapter.TYPE_FOOTER) {
                    return spanCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        activity.closeDefaultAnimator(recyclerView);
        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onFileClick(FileCommonBean item) {
                openFile(item);
            }

            // Updates the activity's title count and shows the bottom bar while at least one item
            // is selected, hiding it at zero.
            @Override
            public void onSelectedCountChanged(int currentSelected, int total) {
                BoxUserFileWithThumbActivity thisActivity = (BoxUserFileWithThumbActivity) getActivity();
                if (thisActivity != null) {
                    thisActivity.changeSelectedCount(currentSelected, total); // 更新顶部标题
                }
                if (currentSelected == 0) {
                    dismissActionPopup();
                } else {
                    showActionPopup();
                }
            }

            @Override
            public void onSelectModeChanged(int mode) {
                selectMode = mode;
                ((BoxUserFileWithThumbActivity) activity).changeSelectedMode(mode);
            }
        });

        // Inflated with the list's layout params but not attached; the adapter returns this one
        // view for its TYPE_EMPTY row, starting with the loading hint.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.view_album_empty, recyclerView, false);
        hintText = emptyView.findViewById(R.id.tv_hint);
        hintText.setText(R.string.hint_loading);
        emptyImage = emptyView.findViewById(R.id.iv_no_image);
        emptyImage.setImageResource(emptyImageRes);
        adapter.setEmptyView(emptyView);

        recyclerView.setAdapter(adapter);
    }

    private void initHandler() {
        // The no-argument Handler binds to the calling thread's looper; onViewCreated runs on the
        // main thread, so reloads start there.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                JCLog.i(TAG, "handleMessage" + msg.what);

                if (msg.what == MSG_REFRESH) {
                    loadFiles(dataType, false);
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * The anchor view is ignored; this only fits the listener signature of
     * setOnCancelClickListener.
     */
    private void dismissMorePopup(View anchor) {
        dismissMorePopupAndMask();
    }

    private MoreActionPopupWindow.ActionItem buildCheckDetailsItem() {
        return new MoreActionPopupWindow.ActionItem(
                R.mipmap.icon_more_info,
                resources.getString(R.string.check_details),
                v -> onDetailsClick(v));
    }

    private MoreActionPopupWindow.ActionItem buildCopyItem() {
        return new MoreActionPopupWindow.ActionItem(
                R.mipmap.icon_more_putshared,
                resources.getString(R.string.copy_to),
                v -> onCopyClick(v));
    }

    private MoreActionPopupWindow.ActionItem buildMoveItem() {
        return new MoreActionPopupWindow.ActionItem(
                R.mipmap.icon_more_move,
                resources.getString(R.string.my_folder_more_menu_move),
                v -> onMoveClick(v));
    }

    private MoreActionPopupWindow.ActionItem buildRenameItem() {
        return new MoreActionPopupWindow.ActionItem(
                R.mipmap.icon_more_rename,
                resources.getString(R.string.rename),
                v -> onRenameClick(v));
    }

    /**
     * Shows the spinner, queries on an io thread and delivers to loadData on the main thread; on
     * error only the spinner is hidden and the old list stays.
     */
    @SuppressLint("CheckResult")
    private void loadFiles(String type, boolean forceLoadRemote) {
        showLoadingAsync();
        Observable.<List<FileCommonBean>>create(emitter -> loadFileList(type, forceLoadRemote, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        list -> loadData(list),
                        err -> handleLoadError(err)
                );
    }

    /**
     * Without MANAGE_EXTERNAL_STORAGE only box files are queried and localLoaded is set here, so
     * only remoteLoaded then gates the empty text; with it the merged local and remote list is
     * used and both flags come from events.
     */
    private void loadFileList(final String type, final boolean forceLoadRemote, ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        if (!com.hjq.permissions.XXPermissions.isGranted(activity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            List<FileCommonBean> list = JCFileDataManager.getInstance().queryBoxFileSortByTime(type, forceLoadRemote);
            localLoaded = true;
            emitter.onNext(list);
        } else {
            List<FileCommonBean> list = JCFileDataManager.getInstance().queryMergedFileSortByTime(type, forceLoadRemote);
            emitter.onNext(list);
        }
        emitter.onComplete();
    }

    /**
     * Replaces the fragment's copy under its lock, then gives the adapter the same list, which
     * copies it into allItems on its io thread.
     */
    private void loadData(List<FileCommonBean> list) throws Exception {
        JCLog.i(TAG, "loadData() list=" + list.size());

        synchronized (items) {
            items.clear();
            items.addAll(list);
        }

        adapter.setData(list, localLoaded, remoteLoaded);
        hideLoadingAsync();
    }

    private void handleLoadError(Throwable err) throws Exception {
        err.printStackTrace();
        hideLoadingAsync();
    }

    @SuppressLint("CheckResult")
    private void openFile(FileCommonBean bean) {
        JCLog.i(TAG, "TEST_ADAPTER openFile:" + bean);
        String selectPath = null;
        // 0-本地存储；1-云空间
        int mode = -1;
        if (!TextUtils.isEmpty(bean.getLocalPath()) && new File(bean.getLocalPath()).exists()) {
            mode = 0; // 0-本地
            selectPath = bean.getLocalPath();
        }
        if (-1 == mode && !TextUtils.isEmpty(bean.getPath())) {
            mode = 1; // 1-云空间
            selectPath = bean.getPath();
        }
        if (-1 == mode) {
            JCToast.show("文件不存在");
            return;
        }
        JCLog.i(TAG, "TEST_ADAPTER openFile:selectPath=" + selectPath + " | mode=" + mode);
        // Images open in the previewer with a snapshot of all listed items so the user can swipe
        // through them; the selected path is passed as both name and path.
        switch (dataType) {
            case "image":
                Bundle bundle = new Bundle();
                bundle.putString("file_path", selectPath);
                bundle.putString("op_tag", "image_mixed");

                JCPreviewManager.getInstance()
                        .openLocalCache(selectPath, new ArrayList<>(items))
                        .openLocalFile(activity, selectPath, selectPath, null, bundle);

                break;
            case "video":
                // Videos play from the local file in mode 0 and from the box otherwise.
                if (mode == 0) {
                    JCPreviewManager.getInstance().openLocalFile(activity, bean.getName(), bean.getLocalPath(), bean, null);
                } else {
                    JCPreviewManager.getInstance().openRemoteFile(activity, bean.getName(), bean, null);
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void handleTaskAdded(TaskInfoTable taskInfo) {

        JCLog.d(TAG, "handleTaskAdded taskInfo=" + taskInfo);
        Observable.<FileCommonBean>create(emitter -> collectTaskItem(taskInfo, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        item -> onTaskItemReady(item),
                        err -> JCLog.w(TAG, err.toString())
                );

    }

    /**
     * The list is a copy, but the beans are shared, so setOperation(1) changes the live bean shown
     * by the adapter.
     */
    private void collectTaskItem(TaskInfoTable taskInfo, ObservableEmitter<FileCommonBean> emitter) throws Exception {
        List<FileCommonBean> files = new ArrayList<>(items);
        // Task paths are directory plus name, so they match only when the stored directory ends
        // with a separator; for example "/file/x/" and "a.jpg" give "/file/x/a.jpg".
        String localPath = taskInfo.getLocalPath() + taskInfo.getName();
        String remotePath = taskInfo.getRemotePath() + taskInfo.getName();
        FileCommonBean matchedFile = null;

        // Downloads are matched on the remote path, uploads and other tasks on the local path; the
        // first match wins.
        if (TaskStates.TYPE_DOWNLOAD.equals(taskInfo.getTaskType())) {
            for (int i = 0; i < files.size(); i++) {
                FileCommonBean file = files.get(i);
                if (remotePath.equals(file.getPath())) {
                    file.setOperation(1);
                    matchedFile = file;
                    break;
                }
            }

        } else {
            for (int i = 0; i < files.size(); i++) {
                FileCommonBean file = files.get(i);
                if (localPath.equals(file.getLocalPath())) {
                    file.setOperation(1);
                    matchedFile = file;
                    break;
                }
            }

        }
        if (matchedFile != null) {
            emitter.onNext(matchedFile);
        }
        emitter.onComplete();
    }

    private void onTaskItemReady(FileCommonBean item) throws Exception {
        adapter.insertOrUpdateItem(item);
    }

    @SuppressLint("CheckResult")
    private void handleTaskAddedList(List taskInfoList) {
        JCLog.d(TAG, "handleTaskAdded taskInfoList=" + (taskInfoList == null ? null : taskInfoList.size()));
        if (taskInfoList == null || taskInfoList.isEmpty()) {
            return;
        }
        Observable.<FileCommonBean>create(emitter -> collectTaskItems(taskInfoList, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        item -> onTaskItemsReady(item),
                        err -> JCLog.w(TAG, err.toString())
                );
    }

    /**
     * Same matching as collectTaskItem for each task in the batch; each match is emitted on its
     * own and refreshes one cell.
     */
    private void collectTaskItems(List taskInfoList, ObservableEmitter<FileCommonBean> emitter) throws Exception {
        List<FileCommonBean> files = new ArrayList<>(items);
        for (Object tObject : taskInfoList) {
            TaskInfoTable taskInfo = (TaskInfoTable) tObject;
            String localPath = taskInfo.getLocalPath() + taskInfo.getName();
            String remotePath = taskInfo.getRemotePath() + taskInfo.getName();
            FileCommonBean matchedFile = null;
            if (TaskStates.TYPE_DOWNLOAD.equals(taskInfo.getTaskType())) {
                for (int i = 0; i < files.size(); i++) {
                    FileCommonBean file = files.get(i);
                    if (remotePath.equals(file.getPath())) {
                        file.setOperation(1);
                        matchedFile = file;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < files.size(); i++) {
                    FileCommonBean file = files.get(i);
                    if (localPath.equals(file.getLocalPath())) {
                        file.setOperation(1);
                        matchedFile = file;
                        break;
                    }
                }
            }
            if (matchedFile != null) {
                emitter.onNext(matchedFile);
            }
        }
        emitter.onComplete();
    }

    private void onTaskItemsReady(FileCommonBean item) throws Exception {
        adapter.insertOrUpdateItem(item);
    }

    @SuppressLint("CheckResult")
    private void handleTaskFailed(List taskInfos) {
        // Errors from the search are ignored, so a failed lookup leaves the cells unchanged.
        Observable.<FileCommonBean>create(emitter -> collectFailedItems(taskInfos, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        item -> onFailedItemReady(item),
                        err -> {
                        }
                );
    }

    /**
     * Only non-download tasks are handled: the bean with the task's local path goes back to
     * operation 0, showing the upload button again.
     */
    private void collectFailedItems(List taskInfos, ObservableEmitter<FileCommonBean> emitter) throws Exception {

        for (int i = 0; i < taskInfos.size(); i++) {
            TaskInfoTable taskInfo = (TaskInfoTable) taskInfos.get(i);
            if (TaskStates.TYPE_DOWNLOAD.equals(taskInfo.getTaskType())) {
                continue;
            }
            String localPath = taskInfo.getLocalPath() + taskInfo.getName();
            JCLog.i(TAG, "TASK_STATE_CHANGE:localPath=" + localPath);
            FileCommonBean fileItem = null;
            // Searches the live list under its lock, unlike the task-added paths that search a
            // copy.
            synchronized (items) {
                for (FileCommonBean file : items) {
                    JCLog.i(TAG, "TASK_FINISHED:fib=" + file + "  localPath=" + localPath);
                    if (localPath.equals(file.getLocalPath())) {
                        JCLog.i(TAG, "TASK_FINISHED:get:" + localPath);
                        file.setOperation(0);
                        fileItem = file;
                        break;
                    }
                }
            }

            if (fileItem != null) {
                emitter.onNext(fileItem);
            }
        }
        emitter.onComplete();
    }

    private void onFailedItemReady(FileCommonBean item) throws Exception {
        adapter.insertOrUpdateItem(item);
    }

    @SuppressLint("CheckResult")
    private void handleTaskFinished(TaskInfoTable taskInfo) {
        String fileName = taskInfo.getName();
        if (!FileUtil.isVideo(fileName) && !FileUtil.isImage(fileName)) {
            return;
        }
        Observable.<Integer>just(1)
                .observeOn(Schedulers.io())
                .subscribe(numb -> markTaskFinished(taskInfo, numb));
    }

    /**
     * Updates the bean of a finished task, re-sorts `items`, then refreshes the grid on the main
     * thread.
     */
    private void markTaskFinished(TaskInfoTable taskInfo, Integer ignore) throws Exception {

        synchronized (items) {
            FileCommonBean target = null;

            // Download finished: the bean is found by remote path and its operation reset; whether
            // it gains the new local path depends on where the file landed.
            if (TaskStates.TYPE_DOWNLOAD.equals(taskInfo.getTaskType())) {
                String remotePath = taskInfo.getRemotePath() + taskInfo.getName();

                for (FileCommonBean file : items) {
                    if (!remotePath.equals(file.getPath())) {
                        continue;
                    }
                    file.setOperation(0);

                    String localPath = taskInfo.getLocalPath() + taskInfo.getName();
                    JCLog.i(TAG, "TASK_FINISHED:new localPath=" + localPath);
                    // Files saved in the cache directory get no local path but still count as the
                    // match.
                    if (localPath.startsWith(JCDirectoryUtil.getCacheDir())) {

                    } else if (!localPath.toLowerCase().contains("/dcim") || !localPath.toLowerCase().contains("/camera")) {
                        continue;
                    } else {
                        file.setLocalPath(localPath);
                    }

                    MyApplication.getInstance().setArrayListSoftReference(items);
                    target = file;
                    break;
                }

            } else {
                // Upload finished: the bean is matched on both name and md5, then given the task's
                // remote path and device display name.
                String taskFileName = taskInfo.getName();
                String fileMd5 = taskInfo.getFileMd5();
                for (FileCommonBean file : items) {
                    if (!TextUtils.equals(taskFileName, file.getName()) || !TextUtils.equals(fileMd5, file.getMd5())) {
                        continue;
                    }
                    JCLog.i(TAG, "TASK_FINISHED:fib=" + file + " | taskInfo=" + taskInfo);

                    String remotePath = taskInfo.getRemotePath() + taskInfo.getName();
                    // The search stops without a match when the remote path is outside "/file".
                    if (!remotePath.startsWith("/file")) {
                        break;
                    }
                    file.setPath(remotePath);
                    file.setDisplayName(taskInfo.getRemoteDeviceDisplayName());
                    file.setOperation(0);
                    target = file;
                    break;
                }

            }

            if (target == null) {
                return;
            }
            // Index before and after sorting tells whether the finished item moved in `items`.
            final int rawIndex = items.indexOf(target);

            Collections.sort(items);
            final int currentIndex = items.indexOf(target);

            FileCommonBean finalFileCommonBean = target;
            JCLog.i(TAG, "target!=null" + target);
            checkAndRunOnMainThread(() -> refreshItemAfterSort(rawIndex, currentIndex, finalFileCommonBean));
        }

    }

    /**
     * 关闭详情弹框和遮罩, 选择模式下重新显示操作栏
     */
    public void hideActionPopup() {
        // Used both by the detail popup's onDismiss and by exitSelection; it also clears the
        // activity's mask.
        if (detailPopup != null && detailPopup.isShowing()) {
            detailPopup.dismiss();
        }
        ((BoxUserFileWithThumbActivity) activity).hideMask();
        if (selectMode == 1) {
            showActionPopup();
        }
    }

    /**
     * 显示底部操作栏, 已显示时只刷新按钮状态
     */
    protected void showActionPopup() {
        if (actionPopup == null) {
            actionPopup = new ActionPopupHelper(activity);
        }

        // An already showing bar only refreshes its buttons; while the activity is finishing the
        // window is not shown, only its buttons refreshed.
        if (actionPopup.isShowing() || activity.isFinishing()) {
            actionPopup.refreshButtons();
        } else {
            actionPopup.show();
        }
    }

    protected void dismissActionPopup() {
        if (actionPopup != null) {
            actionPopup.dismiss();
        }
    }

    private void onDetailsClick(View anchor) {
        showFileDetails();
    }

    /**
     * When the item kept its place and is not first, one cell is redrawn; otherwise all rows are
     * rebuilt from `items`.
     */
    private void refreshItemAfterSort(int rawIndex, int currentIndex, FileCommonBean target) {

        if (rawIndex == currentIndex && rawIndex > 0) {
            adapter.insertOrUpdateItem(target);
            return;
        }
        adapter.setData(items, localLoaded, remoteLoaded);
    }

    private void onCopyClick(View anchor) {
        onUploadClick();
    }

    private void onMoveClick(View anchor) {
        showDetails();
    }

    private void onRenameClick(View anchor) {
        renameSelected();

    }

    @SuppressLint("CheckResult")
    private void showLoadingAsync() {
        // Runs through checkAndRunOnMainThread, the route also used by io-thread code such as
        // markTaskFinished.
        checkAndRunOnMainThread(this::showLoading);
    }

    @SuppressLint("CheckResult")
    private void hideLoadingAsync() {
        checkAndRunOnMainThread(this::hideLoading);
    }

    /**
     * Besides the progress bar, the empty row's hint is set back to "loading" so an empty list
     * does not read as "no data" during a query.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.showEmptyState(true);
        }
    }

    /**
     * progressBar must be set, so this only works once the view is created.
     */
    private void hideLoading() {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the folder picker at the album or video folder; the request code tells the result
     * apart: 1003 from the copy menu item, 1004 from the upload buttons. Other data types start
     * with a null folder.
     */
    private void doUpload(int requestCode) {
        JCLog.i(TAG, "doUpload");

        String dir = null;
        switch (dataType) {
            case "image":
                dir = IMAGE_DIR;
                break;
            case "video":
                dir = VIDEO_DIR;
                break;
        }

        PageRouter.openBoxDirSelectForResult(activity, dir, requestCode);
    }

    /**
     * Builds the more menu for the current selection: copy always, move only when every selected
     * item has a remote path, rename only for a single item.
     */
    private void showMorePopup() {
        List<FileCommonBean> selectedItems = getSelectedFiles();
        if (selectedItems.isEmpty()) {
            JCLog.e(TAG, "showContent():Nothing checked!");
            return;
        }

        // Sorted by the natural order so the first item shown in the menu header does not depend
        // on selection order.
        Collections.sort(selectedItems);
        FileCommonBean firstItem = selectedItems.get(0);
        List<MoreActionPopupWindow.ActionItem> itemList = new ArrayList<>();

        int remoteCount = 0;
        for (FileCommonBean fileItem : selectedItems) {
            // Stops at the first directory, so remoteCount then falls short of the selection size
            // and move is left out. Example: three selected with two remote gives 2, not 3, so no
            // move either.
            if (1 == fileItem.getIsDir()) {
                break;
            }
            fileItem.getSize();
            fileItem.getIsfav();

            TextUtils.isEmpty(fileItem.getLocalPath());

            if (!TextUtils.isEmpty(fileItem.getPath())) {
                remoteCount++;
            }
            if (!TextUtils.isEmpty(fileItem.getLocalPath())) {
                TextUtils.isEmpty(fileItem.getPath());
            }
        }

        itemList.add(buildCopyItem());
        if (remoteCount == selectedItems.size()) {
            itemList.add(buildMoveItem());
        }

        if (selectedItems.size() == 1) {
            itemList.add(buildRenameItem());
        }

        // The bottom bar is hidden while the menu is up; dismissMorePopupAndMask brings it back
        // while items stay selected.
        dismissActionPopup();

        if (morePopup == null) {
            morePopup = new MoreActionPopupWindow(activity);
        }
        morePopup.setOnCancelClickListener(this::dismissMorePopup);
        morePopup.setData(firstItem, null, selectedItems.size(), itemList);
        morePopup.show(activity.getWindow().getDecorView());
        ((BoxUserFileWithThumbActivity) activity).showMask();
    }

    /**
     * A fresh list each call, so callers can sort or change it without altering the adapter's
     * selection.
     */
    public List<FileCommonBean> getSelectedFiles() {
        return new ArrayList<>(adapter.getSelectedItems());
    }

    /**
     * Deselecting all also closes any open bar or menu, since nothing remains to act on.
     */
    public void selectAll(boolean yes) {
        if (adapter != null) {
            adapter.selectAllItems(yes);
        }

        if (!yes) {
            if (actionPopup != null && actionPopup.isShowing()) {
                dismissActionPopup();
            }

            if (morePopup != null && morePopup.isShowing()) {
                dismissMorePopupAndMask();
            }
        }
    }

    /**
     * 退出选择
     */
    public void exitSelection() {
        // Order matters: the adapter mode is reset first, then the activity is told, then the
        // selection cleared and every popup and the mask closed.
        setSelectMode(0);
        BoxUserFileWithThumbActivity ba = (BoxUserFileWithThumbActivity) getActivity();
        if (ba != null) {
            ba.changeSelectedMode(selectMode);
        }
        adapter.selectAllItems(false);
        dismissActionPopup();
        dismissMorePopupAndMask();
        hideActionPopup();
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
        if (adapter != null) {
            adapter.setSelectMode(mode);
        }
    }

    /**
     * Deletes the selected beans through MediaActionUtil and leaves selection mode straight away.
     */
    public void deleteSelected() {
        List<FileCommonBean> selectedItems = getSelectedFiles();
        MediaActionUtil.deleteBeans(activity, selectedItems);
        exitSelection();
    }

    public void shareSelected() {
        openSelectedFiles();
    }

    /**
     * Same action as exportSelected and the bar's download button: download the selected beans,
     * then leave selection mode.
     */
    public void downloadSelected() {
        List<FileCommonBean> selectedItems = getSelectedFiles();
        MediaActionUtil.downloadList(activity, selectedItems);
        exitSelection();
    }

    public void onUploadDirClick() {
        dismissMorePopupAndMask();
        doUpload(1_004);
    }

    public void onUploadClick() {
        dismissMorePopupAndMask();
        doUpload(1_003);
    }

    public void exportSelected() {
        List<FileCommonBean> selectedItems = getSelectedFiles();
        MediaActionUtil.downloadList(activity, selectedItems);
        exitSelection();
    }

    /**
     * Opens the folder picker for moving the first selected item, which must have a remote path.
     */
    public void showDetails() {
        List<FileCommonBean> selectedItems = getSelectedFiles();
        if (selectedItems == null) {
            return;
        }
        FileCommonBean item = selectedItems.get(0);
        if (item == null) {
            return;
        }
        String path = item.getPath();
        if (TextUtils.isEmpty(path))
            return;

        // Items under "/share" use request code 312, all others 302; for example "/share/a.jpg"
        // gives 312.
        int requestCode = path.startsWith("/share") ? 312 : 302;

        dismissMorePopupAndMask();
        MediaActionUtil.openFolderPicker(activity, requestCode);
    }

    public void renameSelected() {
        List<FileCommonBean> selectedItems = getSelectedFiles();
        if (selectedItems.isEmpty())
            return;

        // Only the first selected item is renamed, and selection mode ends as the dialog opens.
        MediaActionUtil.showRenameDialog(activity, selectedItems.get(0));
        exitSelection();
    }

    public void showFileDetails() {
        showLoadingAsyncAndInit();
    }

    /**
     * 显示第一个选中文件的详情弹框
     */
    @SuppressLint("CheckResult")
    public void showLoadingAsyncAndInit() {
        // Needs at least one selected item; the bottom bar is hidden while the details are shown.
        FileCommonBean item = getSelectedFiles().get(0);
        dismissActionPopup();
        // Built once; closing it calls hideActionPopup, which removes the mask and shows the bar
        // again in selection mode.
        if (detailPopup == null) {
            detailPopup = new BasePopup(activity) {
                @Override
                public void onDismiss() {
                    hideActionPopup();
                }
            };
        }
        ((BoxUserFileWithThumbActivity) activity).showMask();
        detailPopup.show(item, activity.getWindow().getDecorView());
    }

    /**
     * One selected item opens by itself, with all listed items as the browse list for images;
     * several items open only on the image page, starting at the first. Every path ends selection
     * mode.
     */
    private void openSelectedFiles() {
        List<FileCommonBean> selectedItems = getSelectedFiles();
        if (selectedItems.isEmpty())
            return;

        FileCommonBean selectedItem;
        ArrayList<FileCommonBean> fileList = null;
        if (1 == selectedItems.size()) {
            selectedItem = selectedItems.get(0);
            if (selectedItem == null) {
                exitSelection();
                return;
            }
            // 展示选中的item
            if ("image".equals(dataType))
                fileList = new ArrayList<>(items);
        } else {
            //选择多张.
            if (!"image".equals(dataType)) {
                exitSelection();
                return;
            }
            fileList = new ArrayList<>(selectedItems);
            selectedItem = fileList.get(0);
            if (selectedItem == null) {
                exitSelection();
                return;
            }
        }

        JcrcManager.getInstance().openOnScreenPage(dataType, selectedItem, fileList, null, null);
        exitSelection();
    }

    /**
     * Closing the menu also removes the mask and brings the bottom bar back while items remain
     * selected.
     */
    public void dismissMorePopupAndMask() {
        if (morePopup != null) {
            morePopup.dismiss();
        }
        ((BoxUserFileWithThumbActivity) activity).hideMask();
        // 有选择项目时展示弹框
        if (!getSelectedFiles().isEmpty()) {
            showActionPopup();
        }
    }


    /**
     * Turns a flat list of files into date-grouped rows (a title row followed by its items) plus
     * one trailing row that is the empty view or a footer. Rows are built on an io thread and
     * applied on the main thread; updates wait while a fast fling runs.
     */
    public static class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ItemViewHolder> {

        /**
         * Row types; title, empty and footer rows span the whole grid.
         */
        public static final int TYPE_TITLE = 0;
        public static final int TYPE_ITEM = 1;
        public static final int TYPE_EMPTY = 3;
        public static final int TYPE_FOOTER = 4;

        private boolean allSelected;
        /**
         * Number of date groups made by the last buildItems; selectAllItems copies it into
         * selectedCount.
         */
        private int groupCount;
        private int selectedCount;
        /**
         * allItems is the last full file list, displayItems the rows built from it, and
         * selectedItems the selected beans, carried over to new lists by sortData.
         */
        private List<FileCommonBean> allItems = Collections.synchronizedList(new ArrayList<>());
        private final List<AlbumAdapterBean> displayItems = Collections.synchronizedList(new ArrayList<>());
        private List<FileCommonBean> selectedItems = Collections.synchronizedList(new ArrayList<>());

        private RecyclerView recyclerView;
        private View emptyView = null;
        private View footerView = null;

        private OnItemClickListener itemClickListener;
        // 默认选择模式
        private int selectMode = 0;

        private String dataType;
        private int emptyImageRes;
        /**
         * True while a vertical fling is faster than 4000 px/s; setData then waits and thumbnails
         * load from memory only.
         */
        private boolean isFlinging;

        /**
         * Only the newest list held back during a fling is kept; it is applied when scrolling
         * settles.
         */
        private List<FileCommonBean> pendingItems = null;

        private BaseActivity activity;

        public AlbumAdapter(String dataType) {
            this.dataType = dataType;
            JCLog.i(TAG, "AlbumAdapter");
            // Ids come from getItemId, which returns the position, so an id follows a position,
            // not a file.
            setHasStableIds(true);
            switch (dataType) {
                case "image":
                    emptyImageRes = R.mipmap.empty_img;
                    break;
                case "video":
                    emptyImageRes = R.mipmap.empty_video;
                    break;

                default:
                    break;
            }
        }

        @SuppressLint("CheckResult")
        public void setData(List<FileCommonBean> items, boolean localLoaded, boolean remoteLoaded) {

            // Every outside update goes through the fling check.
            diffData(items, true, localLoaded, remoteLoaded);
        }

        @SuppressLint("CheckResult")
        private void diffData(List<FileCommonBean> items, boolean skipIfFling, boolean localLoaded, boolean remoteLoaded) {
            if (skipIfFling && isFlinging) {
                pendingItems = items;
                return;
            }
            Observable.<List<AlbumAdapterBean>>create(emitter -> applyListData(items, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> applyDataOnMain(localLoaded, remoteLoaded, list));
        }

        private void applyListData(List<FileCommonBean> items, ObservableEmitter<List<AlbumAdapterBean>> emitter) throws Exception {
            // Under the allItems lock on an io thread; with an active selection sortData marks the
            // selected beans in the new list, while rows are built from allItems as it was filled
            // before sortData ran.
            synchronized (allItems) {
                allItems.clear();
                allItems.addAll(items);
                if (selectedItems != null && selectedItems.size() > 0) {
                    sortData(selectedItems, items);
                }
                emitter.onNext(buildItems(allItems));
                emitter.onComplete();
            }
        }

        /**
         * Clears, refills and redraws all rows; the empty hint turns to "no data" only when no
         * rows exist and both sources have finished loading.
         */
        private void applyDataOnMain(boolean localLoaded, boolean remoteLoaded, List<AlbumAdapterBean> newItems) throws Exception {
            synchronized (displayItems) {
                notifyItemRangeRemoved(0, getItemCount());
                if (itemClickListener != null) itemClickListener.onSelectedCountChanged(selectedItems.size(), allItems.size());
                displayItems.clear();
                displayItems.addAll(newItems);
                JCLog.i(TAG, "TEST_IMAGE_LOAD::setData mData=" + displayItems.size());

                notifyDataSetChanged();
                if (displayItems.isEmpty() && localLoaded && remoteLoaded) {
                    showEmptyState(false);
                }
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
                case TYPE_TITLE:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_box_user_file_with_thumb_adapter_title, parent, false);
                    break;
                case TYPE_EMPTY:
                    // The one empty view from the fragment is returned for this row, with its hint
                    // reset to "loading" when the holder is made.
                    itemView = emptyView;
                    showEmptyState(true);
                    break;
                case TYPE_FOOTER:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.common_list_empty_foot, parent, false);
                    footerView = itemView;
                    break;
                default:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_box_user_file_with_thumb_adapter_data, parent, false);
                    break;
            }
            return new ItemViewHolder(viewType, itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            // Empty and footer rows have no data to bind; the footer position is past the end of
            // displayItems.
            if (TYPE_EMPTY == itemType || TYPE_FOOTER == itemType) {
                return;
            }
            holder.bind(position, displayItems.get(position));
        }

        /**
         * One extra row: with no rows it is the empty view at position 0, otherwise a footer.
         * Example: 5 rows give a count of 6, and position 5 is the footer.
         */
        @Override
        public int getItemCount() {
            // 多出一行: 空数据视图或底部视图
            return displayItems.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Empty wins over footer, since both would fall on position 0 for an empty list.
            if (displayItems.isEmpty() && position == 0) {
                return TYPE_EMPTY;
            }
            if (position == displayItems.size()) {
                return TYPE_FOOTER;
            }
            return displayItems.get(position).getType();
        }

        /**
         * Keeps the RecyclerView and watches touches for fast flings, so updates can wait until
         * scrolling settles.
         */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;

            // Every callback returns false, so the detector never consumes a touch and normal
            // scrolling still works.
            final GestureDetector detector = new GestureDetector(this.recyclerView.getContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only the vertical speed counts; for example 5000 px/s sets the flag and 3000
                    // px/s clears it.
                    isFlinging = Math.abs(velocityY) > 4_000F;
                    JCLog.i(TAG, "onFling FLING :" + velocityY + "; " + isFlinging);
                    return false;
                }
            });
            //为RecyclerView添加触摸事件监听
            this.recyclerView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));

            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Any state other than SETTLING ends the fling; then the stored list is
                    // applied, or all rows are redrawn so memory-only thumbnails load fully.
                    if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                        isFlinging = false;
                    }
                    JCLog.i(TAG, "onScrollStateChanged FLING: " + isFlinging);
                    if (!isFlinging) {
                        if (pendingItems != null) {
                            // Stored lists are applied with both loaded flags true, so an empty
                            // one shows the "no data" hint.
                            diffData(pendingItems, true, true, true);
                            pendingItems = null;
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        /**
         * Fields are looked up by row type; footer holders keep none, and the empty row uses the
         * shared empty view.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;
            TextView titleSelectText;
            CheckedTextView titleSelectCheck;

            ImageView imageView;
            ImageView stateIcon;
            ImageView playIcon;
            CheckedTextView selectCheck;
            FileCommonBean boundBean;

            /**
             * The empty row type finds no views here; onBindViewHolder returns before bind for it.
             */
            ItemViewHolder(int type, @NonNull View itemView) {
                super(itemView);
                if (type == TYPE_FOOTER) {
                    return;
                }

                if (type == TYPE_TITLE) {
                    titleText = itemView.findViewById(R.id.tv_title);
                    titleSelectText = itemView.findViewById(R.id.tv_title_select);
                    titleSelectCheck = itemView.findViewById(R.id.ctv_title_select);
                } else if (TYPE_ITEM == type) {
                    imageView = itemView.findViewById(R.id.iv_image);
                    stateIcon = itemView.findViewById(R.id.iv_state);
                    playIcon = itemView.findViewById(R.id.iv_play);
                    selectCheck = itemView.findViewById(R.id.ctv_select);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(int position, AlbumAdapterBean data) {
                if (data.getType() == TYPE_FOOTER) {
                    return;
                }
                // Title rows show a select text or a check mark only in selection mode, chosen by
                // whether the whole group is selected.
                if (data.getType() == TYPE_TITLE) {
                    titleText.setText(data.getDate());
                    titleSelectText.setOnClickListener(v -> onTitleSelectClick(data, position, v));
                    titleSelectCheck.setOnClickListener(v -> onTitleCheckClick(data, position, v));

                    if (selectMode == 1) {
                        // Recomputes the group's all-selected flag from its beans before drawing.
                        updateGroupState(position);

                        if (data.isAllSelected()) {
                            titleSelectText.setVisibility(View.GONE);
                            titleSelectCheck.setVisibility(View.VISIBLE);
                            titleSelectCheck.setChecked(data.isAllSelected());
                        } else {
                            titleSelectCheck.setChecked(false);
                            titleSelectText.setVisibility(View.VISIBLE);
                            titleSelectCheck.setVisibility(View.GONE);
                        }
                    } else {
                        titleSelectText.setVisibility(View.GONE);
                        titleSelectCheck.setVisibility(View.GONE);
                        titleSelectCheck.setChecked(false);
                    }
                    return;
                }

                FileCommonBean fileCommonBean = data.getData();
                // Recorded so the async upload check below updates this holder only while it still
                // shows the same bean.
                boundBean = fileCommonBean;

                if ("video".equals(AlbumAdapter.this.dataType)) {
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    playIcon.setVisibility(View.GONE);
                }
                itemView.setOnClickListener(v -> onItemClick(fileCommonBean, data, position, v));
                itemView.setOnLongClickListener(v -> onItemLongClick(fileCommonBean, data, position, v));

                if (selectMode == 0) {
                    // No remote path means the file is not backed up: show a spinner if an upload
                    // task for it is running, otherwise the upload button.
                    if (TextUtils.isEmpty(fileCommonBean.getPath())) {
                        stateIcon.setVisibility(View.VISIBLE);
                        String backupDir = "video".equals(AlbumAdapter.this.dataType) ? VIDEO_DIR : IMAGE_DIR;
                        if (!TextUtils.isEmpty(backupDir) && !backupDir.endsWith("/")) {
                            backupDir += File.separator;
                        }

                        // Directory is the local path up to the name, for example
                        // "/sdcard/DCIM/a.jpg" with name "a.jpg" gives "/sdcard/DCIM/"; the local
                        // path must contain the name.
                        String localDir = fileCommonBean.getLocalPath().substring(0, fileCommonBean.getLocalPath().lastIndexOf(fileCommonBean.getName()));
                        if (JCTaskManager.getInstance().isTaskDoing(JCBoxManager.getInstance().findCurrConnBoxCode(), fileCommonBean.getName(), localDir, backupDir, fileCommonBean.getMd5(), TaskStates.TYPE_UPLOAD)) {
                            Glide.with(itemView.getContext())
                                    .load(R.mipmap.loading)
                                    .into(stateIcon);
                        } else {
                            stateIcon.setImageResource(R.drawable.button_icon_quick_upload_white_click_selector);
                        }


                    } else {
                        stateIcon.setVisibility(View.GONE);
                    }
                    selectCheck.setVisibility(View.GONE);
                } else {
                    stateIcon.setVisibility(View.GONE);
                    selectCheck.setVisibility(View.VISIBLE);
                    selectCheck.setChecked(data.getData().isSelect());
                }
                // Users without a box never see the state icon, whatever was set above.
                if (JCBoxManager.getInstance().isNoBoxUser()) {
                    stateIcon.setVisibility(View.GONE);
                }
                String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();

                stateIcon.setOnClickListener(vv -> onStateClick(fileCommonBean, position, vv));
                // Second check on an io thread: with no remote backup folder for this type (4 for
                // video, 1 for image) it emits -1; otherwise it builds a probe task and looks for
                // an equal one in the running list.
                Observable.<Integer>create(emitter -> {
                    UserBoxSyncConfigEntity syncConfig = JCBoxManager.getInstance().findSyncConfig(boxCode);
                    String remoteBackupDir = syncConfig == null ? "" : syncConfig.getRemoteBackupDirByType("video".equals(AlbumAdapter.this.dataType) ? 4 : 1);
                    if (TextUtils.isEmpty(remoteBackupDir)) {
                        emitter.onNext(-1);
                        emitter.onComplete();
                        return;
                    }

                    List<TaskInfoTable> taskInfoTables = JCTaskManager.getInstance().getDoingList();
                    JCLog.i(TAG, "getDoingList = " + taskInfoTables.size());
                    // No running tasks or no match ends without emitting, so the icon set earlier
                    // stays.
                    if (taskInfoTables.isEmpty()) {
                        return;
                    }
                    TaskInfoTable targetTaskInfoTable = new TaskInfoTable();
                    targetTaskInfoTable.setBoxCode(boxCode);
                    targetTaskInfoTable.setName(fileCommonBean.getName());
                    targetTaskInfoTable.setLocalPath(BoxFolderUtil.getParentPath(fileCommonBean.getLocalPath()) + "/");
                    targetTaskInfoTable.setRemotePath(remoteBackupDir + "/");
                    targetTaskInfoTable.setSize(fileCommonBean.getSize());
                    targetTaskInfoTable.setFileMd5(fileCommonBean.getMd5());
                    if (taskInfoTables.contains(targetTaskInfoTable)) {
                        // A match marks the bean as in progress and emits 1 for the spinner.
                        fileCommonBean.setOperation(1);
                        emitter.onNext(1);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                value -> {
                                    // Holders are recycled; a result for an earlier bean is
                                    // dropped.
                                    if (boundBean == fileCommonBean) {
                                        updateUploadState(fileCommonBean, value);
                                    }
                                },
                                err -> {
                                }
                        );

                JCLoadManager.getInstance().displayImage(
                        imageView,
                        boxCode,
                        CacheConsts.ImageType.IMAGE_THUMB,
                        isFlinging ? CacheConsts.LoadType.ONLY_MEM : CacheConsts.LoadType.DEFAULT,
                        fileCommonBean.getMd5(),
                        fileCommonBean.getSize(),
                        fileCommonBean.getPath(),
                        fileCommonBean.getModifytime(),
                        fileCommonBean.getLocalPath(),
                        fileCommonBean.getLocalLastModify(),
                        0, 0, 0, null
                );
            }

            // 展示上传中的图标
            private void updateUploadState(final FileCommonBean fileCommonBean, Integer result) throws Exception {
                // Backed-up items and selection mode hide the icon; otherwise 1 shows the spinner
                // and any other value the upload button.
                if (!TextUtils.isEmpty(fileCommonBean.getPath()) || selectMode == 1) {
                    stateIcon.setVisibility(View.GONE);
                } else {
                    stateIcon.setVisibility(View.VISIBLE);
                    if (result == 1) {
                        stateIcon.setVisibility(View.VISIBLE);
                        Glide.with(itemView.getContext())
                                .load(R.mipmap.loading)
                                .into(stateIcon);
                    } else {
                        // 上传文件(未备份）
                        stateIcon.setImageResource(R.drawable.button_icon_quick_upload_white_click_selector);
                    }
                }

                if (JCBoxManager.getInstance().isNoBoxUser()) {
                    stateIcon.setVisibility(View.GONE);
                }
            }

            /**
             * The first long press enters selection mode with the pressed item selected; returning
             * true consumes the press so no click follows.
             */
            private boolean onItemLongClick(final FileCommonBean fileCommonBean, AlbumAdapterBean data, int position, View vv) {
                if (1 != selectMode) {
                    selectMode = 1;
                    if (itemClickListener != null) itemClickListener.onSelectModeChanged(selectMode);
                    selectCheck.setChecked(true);
                    fileCommonBean.setSelect(true);
                    selectedItems.add(data.getData());
                    updateGroupCheck(position);
                    notifyDataSetChanged();
                }
                return true;
            }

            /**
             * In selection mode a tap toggles the item and updates its group title; otherwise it
             * opens the file through the listener.
             */
            private void onItemClick(final FileCommonBean fileCommonBean, AlbumAdapterBean data, int position, View vv) {
                if (selectMode == 1) {
                    selectCheck.setChecked(!selectCheck.isChecked());
                    fileCommonBean.setSelect(selectCheck.isChecked());
                    if (selectCheck.isChecked()) {
                        selectedItems.add(data.getData());
                    } else {
                        selectedItems.remove(data.getData());
                    }
                    updateGroupCheck(position);
                } else if (itemClickListener != null) {
                    itemClickListener.onFileClick(fileCommonBean);
                }
            }

            private void onStateClick(FileCommonBean fileCommonBean, final int position, View vv) {
                // Only files without a remote path can be backed up; the cell shows progress at
                // once, redrawn only if on screen.
                if (TextUtils.isEmpty(fileCommonBean.getPath())) {

                    fileCommonBean.setOperation(1);
                    if (isItemVisible(recyclerView, position)) {
                        notifyItemChanged(position);
                    }
                    int backupType = "video".equals(AlbumAdapter.this.dataType) ? 4 : 1;
                    MediaActionUtil.backupBean(activity, fileCommonBean, backupType);
                }
            }

            /**
             * Toggles the group's check and applies the new state to every item up to the next
             * title.
             */
            private void onTitleCheckClick(AlbumAdapterBean data, final int position, View vv) {
                titleSelectCheck.setChecked(!titleSelectCheck.isChecked());
                data.setAllSelected(titleSelectCheck.isChecked());
                selectRange(position, titleSelectCheck.isChecked());
            }

            private void onTitleSelectClick(AlbumAdapterBean data, final int position, View vv) {

                // Tapping the select text acts as if the check mark were tapped.
                boolean isChecked = titleSelectCheck.isChecked();
                titleSelectCheck.setChecked(!isChecked);
                data.setAllSelected(titleSelectCheck.isChecked());
                selectRange(position, titleSelectCheck.isChecked());
            }
        }

        public boolean isAllSelected() {
            return allSelected;
        }

        /**
         * Walks back from an item to its title row. If no title is found above position 1, index
         * stays 0, the first row, which buildItems always makes a title. Example: rows
         * [T0,a,b,T3,c] and a tap on c at 4 find T3.
         */
        private void updateGroupCheck(int position) {

            if (position == 0) {
                return;
            }
            int index = 0;
            for (int i = position - 1; i > 0; i--) {
                if (displayItems.get(i).getType() == TYPE_TITLE) {
                    index = i;
                    break;
                }
            }
            ArrayList<FileCommonBean> items = displayItems.get(index).getItems();
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelect()) {
                    count++;
                }
            }
            // The title counts as selected only when every bean in its group is.
            if (count == items.size()) {
                displayItems.get(index).setAllSelected(true);
                selectedCount++;
            } else {
                displayItems.get(index).setAllSelected(false);
                selectedCount--;
            }
            if (itemClickListener != null) itemClickListener.onSelectedCountChanged(selectedItems.size(), allItems.size());
            notifyItemChanged(index);
        }

        /**
         * Same count as updateGroupCheck for a known title position, used while binding, without
         * notifying.
         */
        private void updateGroupState(int index) {
            ArrayList<FileCommonBean> items = displayItems.get(index).getItems();
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelect()) {
                    count++;
                }
            }
            if (count == items.size()) {
                displayItems.get(index).setAllSelected(true);
                selectedCount++;
            } else {
                displayItems.get(index).setAllSelected(false);
                selectedCount--;
            }
        }

        /**
         * Sets every grouped bean to the new state, adding to or removing from selectedItems only
         * beans that change, so no bean is listed twice.
         */
        public void selectAllItems(boolean selected) {
            allSelected = selected;
            for (int i = 0; i < displayItems.size(); i++) {

                if (displayItems.get(i).getType() == TYPE_TITLE) {
                    displayItems.get(i).setAllSelected(allSelected);
                    ArrayList<FileCommonBean> items = displayItems.get(i).getItems();
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            FileCommonBean fileCommonBean = items.get(j);
                            if (fileCommonBean.isSelect() != allSelected) {
                                fileCommonBean.setSelect(allSelected);
                                if (allSelected) {
                                    selectedItems.add(fileCommonBean);
                                } else {
                                    selectedItems.remove(fileCommonBean);
                                }
                            }

                        }

                    }
                }
            }
            // Deselecting empties the list outright; selecting sets the group counter to the
            // number of groups.
            if (!selected) {
                selectedCount = 0;
                selectedItems.clear();
            } else {
                selectedCount = groupCount;
            }
            if (itemClickListener != null) itemClickListener.onSelectedCountChanged(selectedItems.size(), allItems.size());
            notifyDataSetChanged();
        }

        /**
         * Applies a title's state to its items: rows after the title until the next row with a
         * date, which buildItems gives only to titles.
         */
        private void selectRange(int index, boolean selected) {

            if (selected) {
                selectedCount++;
            } else {
                selectedCount--;
            }

            int titleIndex = 0;
            // A title position past the end of the rows does nothing.
            if (displayItems.size() < index + 1) {
                return;
            }
            for (int i = index + 1; i < displayItems.size(); i++) {
                AlbumAdapterBean data = displayItems.get(i);
                if (!TextUtils.isEmpty(data.getDate())) {
                    titleIndex = i;
                    break;
                }
                if (data.getData().isSelect() == selected) {
                    continue;
                }
                data.getData().setSelect(selected);
                if (selected) {
                    selectedItems.add(data.getData());
                } else {
                    selectedItems.remove(data.getData());
                }
            }
            // No later title means the group runs to the end. Example: rows [T0,a,b,T3,c]; title 0
            // redraws 3 rows from 0, title 3 sets titleIndex to 5 and redraws 2 rows.
            if (displayItems.size() > 0 && titleIndex == 0) {
                titleIndex = titleIndex + displayItems.size();
            }
            if (itemClickListener != null) itemClickListener.onSelectedCountChanged(selectedItems.size(), allItems.size());
            notifyItemRangeChanged(index, titleIndex - index);
        }

        void setEmptyView(View v) {
            emptyView = v;
            notifyDataSetChanged();
        }

        /**
         * Both lists are ordered by name, descending and ignoring case, then walked by
         * ListCompareUtils. Selected beans reported only on the left are dropped from the
         * selection; beans reported as the same get the new bean marked selected; at the end the
         * new list is sorted by sortTime, newest first.
         */
        public void sortData(List<FileCommonBean> selectedItems, List<FileCommonBean> items) {
            Collections.sort(selectedItems, (o1, o2) -> o2.getName().compareToIgnoreCase(o1.getName()));
            Collections.sort(items, (o1, o2) -> o2.getName().compareToIgnoreCase(o1.getName()));
            int[] countArr = {0, 0, 0};

            ListCompareUtils.compare(selectedItems, items, new ListCompareUtils.ListCompareCallback<FileCommonBean>() {
                @Override
                public int compare(FileCommonBean o1, FileCommonBean o2) {

                    // Equal names fall back to md5, then local path, then remote path.
                    int temp = ListCompareUtils.compareString(o1.getName(), o2.getName());
                    if (temp == 0) {
                        temp = ListCompareUtils.compareString(o1.getMd5(), o2.getMd5());
                        if (temp == 0) {
                            temp = ListCompareUtils.compareString(o1.getLocalPath(), o2.getLocalPath());
                            if (temp == 0) {
                                temp = ListCompareUtils.compareString(o1.getPath(), o2.getPath());
                            }
                        }
                    }
                    return temp;

                }

                @Override
                public void leftSingle(FileCommonBean left) {
                    countArr[0]++;
                    selectedItems.remove(left);
                }

                @Override
                public void rightSingle(FileCommonBean right) {
                    countArr[1]++;
                }

                @Override
                public void same(FileCommonBean left, FileCommonBean right) {
                    countArr[2]++;
                    right.setSelect(true);
                }

                @Override
                public void finish() {
                    Collections.sort(items, (o1, o2) -> Long.compare(o2.getSortTime(), o1.getSortTime()));
                }
            });
        }

        /**
         * A copy, so callers can change it without altering the adapter.
         */
        public List<FileCommonBean> getAllItems() {
            return new ArrayList<>(allItems);
        }


        /**
         * Copied element by element into a new list, so the result is separate from selectedItems.
         */
        public List<FileCommonBean> getSelectedItems() {
            List<FileCommonBean> items = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.get(i));
            }
            return items;
        }

        public int getSelectMode() {
            return selectMode;
        }

        /**
         * Every row is redrawn, since item and title cells change with the mode.
         */
        public void setSelectMode(int mode) {
            selectMode = mode;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Groups items in list order: a new title starts whenever the date string from
         * DateUtil.formatIsoDateMillis differs from the last one. The input should be sorted by
         * time, or one day can appear twice. Example: day1, day1, day2 give [T(day1), i, i,
         * T(day2), i] with groupCount 2.
         */
        private synchronized List<AlbumAdapterBean> buildItems(List<FileCommonBean> items) {
            groupCount = 0;
            List<AlbumAdapterBean> list = new ArrayList<>();
            String lastTitle = "";
            AlbumAdapterBean titleItem = null;
            // 遍历所有图片，按日期分组
            for (FileCommonBean item : items) {
                // Null entries are skipped and get no row.
                if (item == null) {
                    continue;
                }
                long sortTime = item.getSortTime();
                String currentTitle = DateUtil.formatIsoDateMillis(sortTime);
                // The first non-null item always starts a group, so the first row is a title and
                // titleItem is never null below.
                if (TextUtils.isEmpty(lastTitle) || !lastTitle.equals(currentTitle)) {
                    groupCount++;
                    // 添加新的标题项
                    titleItem = new AlbumAdapterBean();
                    titleItem.setType(AlbumAdapter.TYPE_TITLE);
                    titleItem.setDate(currentTitle);
                    titleItem.setDateTime(sortTime);
                    list.add(titleItem);
                    titleItem.setItems(new ArrayList<>());
                    lastTitle = currentTitle;

                }
                // 添加图片项
                AlbumAdapterBean photoItem = new AlbumAdapterBean();
                photoItem.setType(AlbumAdapter.TYPE_ITEM);
                photoItem.setData(item);
                // Each title keeps the beans of its group, used to work out whether the whole
                // group is selected.
                titleItem.getItems().add(item);

                list.add(photoItem);
            }
            return list;
        }

        public interface OnItemClickListener {
            void onFileClick(FileCommonBean item);

            void onSelectedCountChanged(int currentSelected, int total);

            void onSelectModeChanged(int mode);
        }


        /**
         * Finds the row by building a probe item row and using indexOf, then redraws it if
         * visible; it never inserts rows.
         */
        public void insertOrUpdateItem(final FileCommonBean target) {
            if (target == null) {
                return;
            }
            synchronized (displayItems) {
                AlbumAdapterBean data = new AlbumAdapterBean();
                data.setType(AlbumAdapter.TYPE_ITEM);
                data.setData(target);
                final int index = displayItems.indexOf(data);

                // A missing row gives -1, which isItemVisible rejects, so nothing is redrawn.
                if (!isItemVisible(recyclerView, index)) {
                    //图片不见的时候不做刷新
                    return;
                }
                notifyItemChanged(index);
            }
        }


        /**
         * The list must use a GridLayoutManager. Example: visible 4 to 12 accepts 4 and 12,
         * rejects 3 and 13.
         */
        public boolean isItemVisible(RecyclerView recyclerView, int position) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            return position - firstVisibleItemPosition >= 0 && position <= lastVisibleItemPosition;
        }

        /**
         * Changes only the hint text of the shared empty view, which must already be set by
         * setEmptyView.
         */
        public void showEmptyState(boolean loading) {
            if (loading) {
                ((TextView) emptyView.findViewById(R.id.tv_hint)).setText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
            } else {
                ((TextView) emptyView.findViewById(R.id.tv_hint)).setText(MyApplication.getInstance().getResources().getString(R.string.hint_load_empty));
            }
        }

    }

    /**
     * Bottom action bar for selection mode; it is an inner class, so its buttons call the
     * fragment's selection methods directly.
     */
    class ActionPopupHelper {

        private BaseActivity activity;
        private PopupWindow popupWindow;
        private View contentView;
        private LinearLayout directPlayLayout;
        private LinearLayout infoLayout;

        private LinearLayout downloadLayout;
        private LinearLayout deleteLayout;
        private LinearLayout moreLayout;
        private LinearLayout uploadLayout;

        ActionPopupHelper(BaseActivity context) {
            this.activity = context;

            contentView = LayoutInflater.from(context).inflate(R.layout.view_my_box_folder_action_pop, null);
            directPlayLayout = contentView.findViewById(R.id.ll_direct_play);
            infoLayout = contentView.findViewById(R.id.ll_info);
            downloadLayout = contentView.findViewById(R.id.ll_download);
            deleteLayout = contentView.findViewById(R.id.ll_del);
            moreLayout = contentView.findViewById(R.id.ll_more);
            uploadLayout = contentView.findViewById(R.id.ll_upload);
            initPopup();
        }

        /**
         * Full-width bar at content height; it is neither focusable nor outside-touchable, so taps
         * on the grid still reach it and go on selecting items.
         */
        private void initPopup() {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(contentView, width, height);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false); // 允许弹出框超出屏幕边界
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            // Buttons get their state before the click listeners are attached.
            refreshButtons();

            // 添加点击事件、防抖
            DeviceUtil.setThrottledClickListener(directPlayLayout, this::onPlayClick);
            DeviceUtil.setThrottledClickListener(downloadLayout, this::onDownloadClick);
            DeviceUtil.setThrottledClickListener(uploadLayout, this::onUploadClick);
            DeviceUtil.setThrottledClickListener(deleteLayout, this::onDeleteClick);
            DeviceUtil.setThrottledClickListener(moreLayout, this::onMoreClick);
            DeviceUtil.setThrottledClickListener(infoLayout, this::onInfoClick);
        }

        private void onPlayClick(Object v) throws Exception {
            openSelectedFiles();
        }

        private void onDownloadClick(Object v) throws Exception {
            List<FileCommonBean> selectedItems = getSelectedFiles();
            MediaActionUtil.downloadList(activity, selectedItems);
            exitSelection();
        }

        /**
         * Uses the same request code as onUploadDirClick, not the copy menu's 1003.
         */
        private void onUploadClick(Object v) throws Exception {
            doUpload(1004);
        }

        private void onDeleteClick(Object v) throws Exception {
            List<FileCommonBean> selectedItems = getSelectedFiles();
            MediaActionUtil.deleteBeans(activity, selectedItems);
            exitSelection();
        }

        private void onMoreClick(Object v) throws Exception {
            showMorePopup();
        }

        private void onInfoClick(Object v) throws Exception {
            showLoadingAsyncAndInit();
        }

        private void setLayoutEnabled(LinearLayout linear, boolean enabled) {
            linear.setEnabled(enabled);
            for (int i = 0; i < linear.getChildCount(); i++) {
                linear.getChildAt(i).setEnabled(enabled);
            }
        }

        /**
         * Shown at the bottom of the window, moved up by the navigation bar's height so it is not
         * covered.
         */
        private void showAtBottom(View contentView, int navigationBarHeight) {
            if (!popupWindow.isShowing()) {
                // 在父布局的底部显示 PopupWindow，并向下偏移导航栏的高度
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, navigationBarHeight);
            }
        }

        /**
         * downloadCount counts selected items with a local path and originLocalFileCount those
         * with a remote path. Both non-zero shows a disabled upload button; only remote ones shows
         * download; only local ones shows upload; an empty selection leaves visibility as it was.
         */
        public void refreshButtons() {
            List<FileCommonBean> selectedItems = getSelectedFiles();
            int downloadCount = 0;
            int originLocalFileCount = 0;
            for (FileCommonBean item : selectedItems) {
                if (!TextUtils.isEmpty(item.getLocalPath())) {
                    downloadCount++;
                }
                if (!TextUtils.isEmpty(item.getPath())) {
                    originLocalFileCount++;
                }
            }
            if (downloadCount != 0 && originLocalFileCount != 0) {
                downloadLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.VISIBLE);
                setLayoutEnabled(uploadLayout, false);
            } else if (downloadCount == 0 && originLocalFileCount != 0) {
                uploadLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                setLayoutEnabled(uploadLayout, false);
                setLayoutEnabled(downloadLayout, true);

            } else if (downloadCount != 0) {
                uploadLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                setLayoutEnabled(uploadLayout, true);
                setLayoutEnabled(downloadLayout, false);
            }
            // Several items can be played together only on the image page; info needs exactly one
            // item.
            if (selectedItems.size() > 1) {
                setLayoutEnabled(directPlayLayout, "image".equals(dataType));
            } else {
                setLayoutEnabled(directPlayLayout, true);
            }
            setLayoutEnabled(infoLayout, 1 == selectedItems.size());

        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        /**
         * Buttons are refreshed before showing, so the bar matches the current selection.
         */
        public void show() {
            refreshButtons();
            showAtBottom(activity.getWindow().getDecorView(), NavigationBarUtil.getNavigationBarHeight(activity));
        }
    }


}
