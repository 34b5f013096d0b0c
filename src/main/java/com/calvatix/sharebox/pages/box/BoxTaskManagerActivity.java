/*
 * Shows transfer tasks in three switchable lists (uploads, downloads and automatic backups), each
 * a RecyclerView fed by its own TaskListAdapter that filters the task manager's doing and finished
 * lists by task type and source types. JCTaskManager drives updates along two paths: adapter
 * observers trigger either a full reload through initAdapter (loaded on an io thread, applied on
 * the main thread) or a refilter through refreshAdapter, while per-task TaskStateObservers forward
 * bundles to handleNotify for targeted row changes and removals. Those per-task observers are
 * attached during loading and whenever a TASK_ADDED_LIST event arrives. Every adapter lays out an
 * optional doing header and items, then an optional finished header and items, or one empty row,
 * and all its position helpers share that arithmetic. The radio tabs set currentTaskType and
 * currentSourceTypes, which the lazily built MoreMenu popup reads when it clears or retries tasks
 * of the visible list.
 */
package com.calvatix.sharebox.pages.box;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Trace;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCTaskManager;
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
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.FileTypes;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.binding.ItemTaskListFinishedBinding;
import com.calvatix.sharebox.binding.ViewTaskListAutoBackupHeaderBinding;
import com.calvatix.sharebox.binding.TaskListEmptyBinding;
import com.calvatix.sharebox.binding.TaskListHeaderBinding;
import com.calvatix.sharebox.binding.ItemTaskListAdapterDoingBinding;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.action.executors.LimitQueue;
import com.calvatix.sharebox.service.action.executors.TaskAdapterObserver;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.calvatix.sharebox.widgets.pinnedheader.PinnedHeaderAdapter;
import com.calvatix.sharebox.widgets.pinnedheader.PinnedHeaderItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import app.annotation.Route;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener only for the back and more buttons wired in init; tab changes
 * arrive through the RadioGroup listener instead.
 */
@Route
public class BoxTaskManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created on the first showMoreMenu call and reused for every later call, so it stays null
     * until the more button is first pressed.
     */
    MoreMenu moreMenu;
    /**
     * Self-reference for inner classes and lambdas that need the activity; TaskListAdapter and
     * MoreMenu each declare their own field of the same name, so those classes reach this one as
     * BoxTaskManagerActivity.this.activity.
     */
    BaseActivity activity = this;
    private static final String TAG = "BoxTaskManagerActivity";
    /**
     * Taken from the application instance when the activity object is constructed, so strings and
     * colours below resolve against application resources.
     */
    private Resources resources = MyApplication.getInstance().getResources();
    /**
     * 传输任务列表
     */
    private RecyclerView uploadRecycler;
    private RecyclerView downloadRecycler;
    private RecyclerView autoBackupRecycler;
    /**
     * All three adapters stay null until setContent builds them; onDestroy guards against null,
     * while onNewIntent and updateHintVisibility dereference them directly.
     */
    private TaskListAdapter downloadAdapter;
    private TaskListAdapter uploadAdapter;
    private TaskListAdapter autoBackupAdapter;
    /**
     * Filled once in setContent and never changed after; TaskStateObserver routes with contains on
     * these lists, and showMoreMenu tells the tabs apart by list identity.
     */
    private final ArrayList<Integer> uploadSourceTypes = new ArrayList<>();
    private final ArrayList<Integer> downloadSourceTypes = new ArrayList<>();
    private final ArrayList<Integer> autoBackupSourceTypes = new ArrayList<>();
    /**
     * Always refers to one of the three source-type lists by reference, so showMoreMenu can
     * compare it with == against autoBackupSourceTypes.
     */
    ArrayList<Integer> currentSourceTypes;
    /**
     * Both the upload tab and the auto-backup tab store TASK_TYPE_UPLOAD here, so this value alone
     * cannot tell those two tabs apart.
     */
    int currentTaskType;
    private static final int TAB_UPLOAD = 1;
    private static final int TAB_DOWNLOAD = 2;
    private static final int TAB_AUTO_BACKUP = 3;
    /**
     * 标题栏
     */
    private RadioButton tabLeft;
    private RadioButton tabCenter;
    private RadioButton tabRight;
    private RadioGroup titleTabGroup;
    /**
     * Per-tab indicator icons; updateHintVisibility shows each one only while the matching
     * adapter's doing list has at least one task.
     */
    private ImageView hintLeft;
    private ImageView hintCenter;
    private ImageView hintRight;
    /**
     * 监听新增的传输任务
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {

        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case TASK_ADDED_LIST:
                    JCLog.d(TAG, "TASK_ADDED_LIST registerObserver");
                    // A null list ends handling with no observer added; an empty list simply runs
                    // no iterations.
                    List<TaskInfoTable> dataList = event.getDataList();
                    if (dataList == null) {
                        return;
                    }
                    for (TaskInfoTable taskInfoTable : dataList) {
                        // Each newly added task gets its own TaskStateObserver keyed by its id,
                        // and that observer picks its target adapter from the task's type and
                        // source type when it is constructed.
                        Long id = taskInfoTable.getId();
                        // 添加改变通知
                        JCTaskManager.getInstance().registerObserver(id, new TaskStateObserver(taskInfoTable.getTaskType(), taskInfoTable.getSourceType()));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 控件初始化
     */
    public void init() {
        //标题栏
        tabLeft = findViewById(R.id.rb_tab_left);
        tabCenter = findViewById(R.id.rb_tab_center);
        tabRight = findViewById(R.id.rb_tab_right);
        titleTabGroup = findViewById(R.id.rg_title_tab);

        // Tab labels come from resources in code, so the left, centre and right buttons map to
        // upload, download and auto backup, matching onTabChecked and the hint icons.
        tabLeft.setText(resources.getString(R.string.upload));
        tabCenter.setText(resources.getString(R.string.download));
        tabRight.setText(resources.getString(R.string.auto_backup));

        //传输任务界面
        uploadRecycler = findViewById(R.id.rv_task_upload);
        downloadRecycler = findViewById(R.id.rv_task_download);
        autoBackupRecycler = findViewById(R.id.rv_task_auto_backup);
        hintLeft = findViewById(R.id.iv_task_img_hint_left);
        hintCenter = findViewById(R.id.iv_task_img_hint_center);
        hintRight = findViewById(R.id.iv_task_img_hint_right);

        // Both title buttons share the activity's onClick, which dispatches on the view id.
        findViewById(R.id.title_more).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        // Checking a radio button only switches which recycler is visible and which task type and
        // source list the more menu acts on; no data is reloaded.
        titleTabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
    }

    /**
     * Ids are compared against the three buttons in order; an id matching none of them leaves the
     * visible list and the current selection unchanged.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == tabLeft.getId()) {
            showUploadTab();
        } else if (checkedId == tabCenter.getId()) {
            showDownloadTab();
        } else if (checkedId == tabRight.getId()) {
            showAutoBackupTab();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // The back button simply finishes the activity, which leads to onDestroy stopping
                // the speed timers.
                finish();
                break;
            case R.id.title_more:
                // The more button opens the popup whose actions target whichever tab is currently
                // shown.
                showMoreMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Stops every adapter's one-second sampling interval, which would otherwise keep running on
     * the io scheduler, and unregisters the receiver so later TASK_ADDED_LIST events no longer
     * create observers here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCEventManager.unRegister(eventReceiver);
        if (uploadAdapter != null) {
            uploadAdapter.stopComputeTaskSpeed();
        }
        if (downloadAdapter != null) {
            downloadAdapter.stopComputeTaskSpeed();
        }
        if (autoBackupAdapter != null) {
            autoBackupAdapter.stopComputeTaskSpeed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(TAG, "onNewIntent()");
        // All three lists are reloaded together, and only when the task manager reports it can be
        // initialised; otherwise the existing lists are kept as they are.
        if (JCTaskManager.getInstance().isCanInit()) {
            uploadAdapter.initAdapter();
            downloadAdapter.initAdapter();
            autoBackupAdapter.initAdapter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "=+=+=+BoxTaskManagerActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "=+=+=+BoxTaskManagerActivity onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "=+=+=+BoxTaskManagerActivity onStop");
    }

    /**
     * init must run first because every recycler, tab and hint field used below is looked up
     * there.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_event);
        init();

        // Each recycler gets the same setup in the same order: a vertical layout manager, its
        // source types, a new adapter, a pinned-header decoration and the animator call.
        uploadRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        uploadSourceTypes.add(TaskStates.SOURCE_TYPE_UPLOAD_MAIN);
        uploadSourceTypes.add(TaskStates.SOURCE_TYPE_UPLOAD_OTHER);
        // The upload adapter accepts upload tasks whose source type is either main or other, the
        // two entries added just above.
        uploadAdapter = new TaskListAdapter(activity, TaskStates.TASK_TYPE_UPLOAD, uploadSourceTypes);
        uploadRecycler.setAdapter(uploadAdapter);
        // The decoration pins whichever rows the adapter reports through isPinnedPosition, which
        // are the doing and finished headers.
        uploadRecycler.addItemDecoration(new PinnedHeaderItemDecoration());
        closeDefaultAnimator(uploadRecycler);

        downloadRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        downloadSourceTypes.add(TaskStates.SOURCE_TYPE_DOWNLOAD_MAIN);
        downloadSourceTypes.add(TaskStates.SOURCE_TYPE_DOWNLOAD_OTHER);
        // Download adapter mirrors the upload setup with the download task type and the two
        // download source types.
        downloadAdapter = new TaskListAdapter(activity, TaskStates.TASK_TYPE_DOWNLOAD, downloadSourceTypes);
        downloadRecycler.setAdapter(downloadAdapter);
        downloadRecycler.addItemDecoration(new PinnedHeaderItemDecoration());
        closeDefaultAnimator(downloadRecycler);

        autoBackupRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        autoBackupSourceTypes.add(TaskStates.SOURCE_TYPE_AUTO_BACKUP);
        // Auto backup reuses the upload task type; it is told apart only by
        // SOURCE_TYPE_AUTO_BACKUP being in its source list, which the adapter checks when choosing
        // headers, buttons and empty text.
        autoBackupAdapter = new TaskListAdapter(activity, TaskStates.TASK_TYPE_UPLOAD, autoBackupSourceTypes);
        autoBackupRecycler.setAdapter(autoBackupAdapter);
        autoBackupRecycler.addItemDecoration(new PinnedHeaderItemDecoration());
        closeDefaultAnimator(autoBackupRecycler);

        // Starts on the upload list and sets the current task type and source list, so the more
        // menu acts on uploads until another tab is checked.
        showUploadTab();
        // Registered after all three adapters exist, because every TaskStateObserver created from
        // an event reads the adapter fields in its constructor.
        JCEventManager.register(eventReceiver);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarForDefaultMode(true, resources.getColor(R.color.colorMainBackground));
    }

    /**
     * 任务状态观察者
     */
    class TaskStateObserver implements TaskObserver {

        /**
         * taskType and sourceType are stored, but the callbacks below only use the adapter chosen
         * at construction time.
         */
        private int taskType;
        private int sourceType;
        private TaskListAdapter adapter;

        /**
         * Upload tasks go to the upload adapter when their source type is main or other, or to the
         * auto-backup adapter for SOURCE_TYPE_AUTO_BACKUP; an upload task whose source type is in
         * neither list leaves adapter null, and all its callbacks are then ignored. Every other
         * task type goes to the download adapter.
         */
        public TaskStateObserver(@NonNull int taskType, int sourceType) {
            this.taskType = taskType;
            this.sourceType = sourceType;
            if (taskType == TaskStates.TASK_TYPE_UPLOAD) {
                if (uploadSourceTypes.contains(sourceType)) {
                    adapter = uploadAdapter;
                } else if (autoBackupSourceTypes.contains(sourceType)) {
                    adapter = autoBackupAdapter;
                }
            } else {
                adapter = downloadAdapter;
            }
        }

        /**
         * Every callback forwards the bundle unchanged to handleNotify, which reads the notify
         * type and task from it; they differ only in logging.
         */
        @Override
        public void onStop(Bundle bundle) {
            JCLog.i(TAG, "TEST_PAUSE onStop");
            if (adapter != null) {
                adapter.handleNotify(bundle);
            }
        }

        @Override
        public void onProgress(Bundle bundle) {
            if (adapter != null) {
                adapter.handleNotify(bundle);
            }
        }

        @Override
        public void onPrepare(Bundle bundle) {
            JCLog.i(TAG, "TEST_PAUSE onPrepare");
            if (adapter != null) {
                adapter.handleNotify(bundle);
            }
        }

        @Override
        public void onPreFinish(Bundle bundle) {
            JCLog.i(TAG, "TEST_PAUSE onPreFinish");
            if (adapter != null) {
                adapter.handleNotify(bundle);
            }
        }

        @Override
        public void onFinish(Bundle bundle) {
            JCLog.i(TAG, "TEST_PAUSE onFinish");
            if (adapter != null) {
                adapter.handleNotify(bundle);
            }
        }

        @Override
        public void onError(Bundle bundle) {
            JCLog.i(TAG, "TEST_PAUSE onError");
            if (adapter != null) {
                adapter.handleNotify(bundle);
            }
        }

        @Override
        public void onStart(Bundle bundle) {
            JCLog.i(TAG, "TEST_PAUSE onStart");
            if (adapter != null) {
                adapter.handleNotify(bundle);
            }
        }

        @Override
        public void onDelete(Bundle bundle) {
            JCLog.i(TAG, "TEST_PAUSE onDelete");
            if (adapter != null) {
                adapter.handleNotify(bundle);
            }
        }
    }


    /**
     * One adapter serves one tab; its rows are a filtered copy of the manager's lists plus header
     * rows, and one speed timer samples a single processing task at a time.
     */
    class TaskListAdapter extends PinnedHeaderAdapter<TaskListAdapter.TaskViewHolder> {
        private Activity activity;
        /**
         * Tasks that pass the type and source filter; rebuilt by loadData and refreshAdapter and
         * trimmed by handleNotify and clearFinishedList, and all position arithmetic reads it.
         */
        private final List<TaskInfoTable> doingList = new ArrayList<>();
        private final List<TaskInfoTable> finishedList = new ArrayList<>();
        /**
         * Unfiltered lists last fetched from JCTaskManager in loadData; refreshAdapter iterates
         * them, so it needs loadData to have run at least once.
         */
        private List<TaskInfoTable> allDoingTasks;
        private List<TaskInfoTable> allFinishedTasks;
        private RecyclerView recyclerView;
        /**
         * Progress of the sampled task at its first non-zero sample; getTaskSpeedString uses it as
         * the baseline until the queue is full, and zero means not yet set.
         */
        private long startProgress;
        private final int VIEW_TYPE_DOING_HEADER = 0;
        private final int VIEW_TYPE_DOING_ITEM = 1;
        private final int VIEW_TYPE_FINISHED_HEADER = 2;
        private final int VIEW_TYPE_FINISHED_ITEM = 3;
        private final int VIEW_TYPE_EMPTY = 4;
        /**
         * Recent progress readings taken once per second by computeSpeedSample, created with a
         * limit of 5 samples.
         */
        private final LimitQueue<Long> speedSamples = new LimitQueue<Long>(5);
        /**
         * Non-null only while an interval started by startComputeTaskSpeed is alive; bindDoingItem
         * checks it so a rebind does not restart sampling.
         */
        private Disposable speedTimer = null;
        private ArrayList<Integer> sourceTypes;
        private int taskType;
        /**
         * Selects which tab hint updateHintVisibility refreshes and is the key this adapter's
         * observer is registered under: 1 for download, 2 for upload, 3 for auto backup.
         */
        private int observerType;

        TaskListAdapter(Activity activity, int taskType, @NonNull ArrayList<Integer> sourceTypeList) {
            this.activity = activity;
            this.taskType = taskType;
            this.sourceTypes = sourceTypeList;
            // Together with getItemId returning the position, each row's id is tied to its slot
            // rather than to a particular task.
            setHasStableIds(true);
            TaskAdapterObserver mTaskAdapterObserver = new TaskAdapterObserver() {
                @Override
                public void onChange() {
                    // Task manager callbacks may arrive on any thread, so both are moved to the
                    // main thread through a one-item Observable before touching the adapter.
                    Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> refresh(integer));
                }

                @Override
                public void onInit() {
                    Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> init(integer));
                }

                private void refresh(Integer integer) throws Exception {
                    refreshAdapter();
                }

                private void init(Integer integer) throws Exception {
                    initAdapter();
                }
            };
            // 1: 下载, 3: 自动备份, 2: 上传
            if (TaskStates.TASK_TYPE_DOWNLOAD.intValue() == taskType) {
                observerType = 1;
            } else {
                if (sourceTypeList.contains(TaskStates.SOURCE_TYPE_AUTO_BACKUP)) {
                    observerType = 3;
                } else {
                    observerType = 2;
                }
            }
            // From here on the manager can call onChange, which refilters the lists, or onInit,
            // which reloads them, for this adapter.
            JCTaskManager.getInstance().registerAdapterObserver(observerType, mTaskAdapterObserver);
        }

        /**
         * Opens a finished task: an image goes to the previewer together with every image in the
         * finished list, other files open from the local copy when one exists, otherwise remotely.
         */
        private void openFile(TaskInfoTable taskInfoTable) {
            JCLog.i(TAG, "TEST_ADAPTER openFile:" + taskInfoTable);
            FileCommonBean file = FileUtil.toFileCommonBean(taskInfoTable);
            // A task that cannot be converted to a FileCommonBean is logged and nothing is opened.
            if (file == null) {
                JCLog.e(TAG, "文件转换失败，TaskInfoTable=" + taskInfoTable);
                return;
            }
            String localPath = file.getLocalPath();
            // The local path counts only when it is non-empty and a file exists there; otherwise
            // it is cleared so the fallback below can apply.
            boolean localCacheExists = !TextUtils.isEmpty(localPath) && new File(localPath).exists();
            if (!localCacheExists) {
                localPath = null;
            }

            // With no usable local copy the bean's own path is used instead; if the local path
            // survived, it is known to exist, which is why the flag is set again.
            if (TextUtils.isEmpty(localPath)) {
                localPath = file.getPath();
            } else {
                localCacheExists = true;
            }

            // Neither path is available, so the user gets a toast and nothing opens.
            if (TextUtils.isEmpty(localPath)) {
                JCToast.show("文件不存在");
                return;
            }
            String fileType = FileTypes.getFileType(file.getName());
            // For images, localPath may be the bean's path fallback rather than an existing local
            // file.
            if ("image".equals(fileType)) {
                Bundle bundle = new Bundle();
                bundle.putString("file_path", localPath);
                bundle.putString("op_tag", "image_mixed");
                ArrayList<FileCommonBean> imgList = new ArrayList<>();
                // Iterates a copy of finishedList so that a concurrent rebuild of the list during
                // the loop cannot disturb the iteration; null tasks and non-images are skipped.
                List<TaskInfoTable> allFinishedTasksSnapshot = new ArrayList<>(finishedList);
                FileCommonBean fileCommonBean;
                for (TaskInfoTable finishedTask : allFinishedTasksSnapshot) {
                    if (finishedTask == null) {
                        continue;
                    }
                    fileCommonBean = FileUtil.toFileCommonBean(finishedTask);
                    if (fileCommonBean != null && FileUtil.isImage(fileCommonBean.getName())) {
                        imgList.add(fileCommonBean);
                    }
                }
                // The image list is handed over first through openLocalCache, then the chosen
                // image is opened with the bundle carrying its path and the op_tag value.
                JCPreviewManager.getInstance().openLocalCache(localPath, imgList).openLocalFile(BoxTaskManagerActivity.this.activity, localPath, localPath, null, bundle);
            } else if (localCacheExists) {
                JCPreviewManager.getInstance().openLocalFile(BoxTaskManagerActivity.this.activity, file.getName(), file.getLocalPath(), file, null);
            } else {
                JCPreviewManager.getInstance().openRemoteFile(BoxTaskManagerActivity.this.activity, file.getName(), file, null);
            }
        }

        /**
         * Refilters the lists fetched by the last loadData without fetching them again, then
         * redraws every row and the tab hint; it runs on the main thread through onChange.
         */
        private synchronized void refreshAdapter() {
            JCLog.d(TAG, "refreshAdapter()");
            // doingList
            List<TaskInfoTable> allDoingTasksSnapshot = new ArrayList<>();
            // A task is kept only if its type equals this adapter's task type and its source type
            // is in sourceTypes.
            for (TaskInfoTable taskInfoTable : allDoingTasks) {
                if (taskType == taskInfoTable.getTaskType()) {
                    if (sourceTypes.contains(taskInfoTable.getSourceType())) {
                        allDoingTasksSnapshot.add(taskInfoTable);
                    }
                }
            }
            // Runs while already holding the adapter's own lock, since the method is synchronized,
            // and additionally locks the list itself while swapping contents.
            synchronized (doingList) {
                doingList.clear();
                doingList.addAll(allDoingTasksSnapshot);
            }
            // The same scratch list is reused for the finished pass, so it must be emptied after
            // its contents are copied into doingList.
            allDoingTasksSnapshot.clear();

            // finishList
            for (TaskInfoTable taskInfoTable : allFinishedTasks) {
                if (taskType == taskInfoTable.getTaskType()) {
                    if (sourceTypes.contains(taskInfoTable.getSourceType())) {
                        allDoingTasksSnapshot.add(taskInfoTable);
                    }
                }
            }
            synchronized (finishedList) {
                finishedList.clear();
                finishedList.addAll(allDoingTasksSnapshot);
            }

            // A full refresh is needed because both lists may change size, which moves every
            // header and item position.
            notifyDataSetChanged();
            updateHintVisibility(observerType);
        }

        /**
         * Starts one-second sampling for a single task; a null task leaves any running timer
         * untouched.
         */
        private void startComputeTaskSpeed(TaskInfoTable taskInfoTable) {
            //速度计算
            JCLog.i(TAG, "startComputeTaskSpeed task:" + (taskInfoTable == null ? null : taskInfoTable.getId()));
            if (taskInfoTable == null) {
                return;
            }
            // Any earlier interval is disposed and the samples and baseline reset, so samples from
            // two tasks are never mixed.
            stopComputeTaskSpeed();

            // The first tick fires immediately and later ones every 1000 ms; ticks are handled on
            // the io scheduler, which is why the samples are guarded by their own lock.
            speedTimer = Observable.interval(0, 1 * 1000, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io()).subscribe(aLong -> computeSpeedSample(taskInfoTable, aLong));
        }

        /**
         * The doing header has two layouts: the auto-backup one when this adapter's sources
         * include SOURCE_TYPE_AUTO_BACKUP, otherwise the shared header also used for the finished
         * header. Any unrecognised view type gets the empty layout.
         */
        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewBinding viewBinding;
            if (viewType == VIEW_TYPE_DOING_HEADER) {
                if (sourceTypes.contains(TaskStates.SOURCE_TYPE_AUTO_BACKUP)) {
                    viewBinding = ViewTaskListAutoBackupHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                } else {
                    viewBinding = TaskListHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                }
            } else if (viewType == VIEW_TYPE_DOING_ITEM) {
                viewBinding = ItemTaskListAdapterDoingBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else if (viewType == VIEW_TYPE_FINISHED_HEADER) {
                viewBinding = TaskListHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else if (viewType == VIEW_TYPE_FINISHED_ITEM) {
                viewBinding = ItemTaskListFinishedBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else {
                viewBinding = TaskListEmptyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            }
            return new TaskViewHolder(viewType, viewBinding);
        }

        /**
         * Maps an adapter position to its task, or returns null when the position falls on no
         * task. Positions 1 to doingCount are doing items; later positions are finished items
         * after both headers are subtracted.
         */
        private synchronized TaskInfoTable getItemForPosition(int position) {
            boolean doingListHasData = !doingList.isEmpty();
            int doingCount = getDoingCount();
            if (doingListHasData && position > 0 && position <= doingCount) {
                return doingList.get(position - 1);
            }

            final int finishedCount = finishedList.size();
            boolean finishedListHasData = finishedCount > 0;
            if (finishedListHasData) {
                // 总的位置 - 去掉doingList | -1 是去 本身的head
                int realPosition = position - (doingCount > 0 ? (doingCount + 1) : 0) - 1;
                return finishedList.get(realPosition);
            } else {
                return null;
            }
        }

        /**
         * Inverse of getItemForPosition: a doing task at index i sits at i + 1, and a finished
         * task at index j sits after the doing block and the finished header. It returns -1 when
         * the task is in neither list, with matches found through TaskInfoTable.equals via
         * indexOf.
         */
        private int getRealPositionInAdapter(TaskInfoTable taskInfoTable) {
            JCLog.d(TAG, "getRealPositionInAdapter info=" + taskInfoTable);
            final int doingCount = getDoingCount();
            boolean doingListHasData = !doingList.isEmpty();
            if (doingListHasData) {
                int position1 = doingList.indexOf(taskInfoTable);
                JCLog.d(TAG, "getRealPositionInAdapter position in doingList =" + position1);
                if (position1 >= 0) {
                    return position1 + 1;
                }
            }
            final int finishedCount = finishedList.size();
            boolean finishedListHasData = finishedCount > 0;
            if (finishedListHasData) {
                int position1 = finishedList.indexOf(taskInfoTable);
                JCLog.d(TAG, "getRealPositionInAdapter position in finishedList =" + position1);
                if (position1 >= 0) {
                    // With 2 doing tasks the doing block spans 3 rows, so finished index 1 maps to
                    // 3 + 1 + 1 = 5.
                    int headerOffset = doingCount > 0 ? (doingCount + 1) : 0;
                    JCLog.d(TAG, "getRealPositionInAdapter position get =" + headerOffset + position1);
                    return headerOffset + 1 + position1;
                }
            }
            return -1;
        }

        /**
         * Builds the speed text shown on the processing row from the sampled progress, formatted
         * as a size per second; no samples yet means 0.
         */
        private String getTaskSpeedString() {
            JCLog.i(TAG, "getTaskSpeedString:" + speedSamples.size());
            long speed;
            synchronized (speedSamples) {
                if (speedSamples.isEmpty()) {
                    speed = 0L;
                } else {
                    Long last = speedSamples.getLast();
                    Long first = speedSamples.getFirst();
                    if (speedSamples.size() < speedSamples.getLimit()) {
                        JCLog.i(TAG, "getTaskSpeedString: startProgress:" + startProgress);
                        first = startProgress; // 采样未满时，使用任务的startProgress
                    }
                    // The speed is the progress gained divided by the seconds the samples span,
                    // one less than their number. While the queue holds fewer than its limit of 5,
                    // the baseline is startProgress instead of the oldest sample. For example,
                    // startProgress 100 and samples 100, 300, 500 give (500 - 100) / 2 = 200 per
                    // second. A full queue of 100, 200, 300, 400, 500 gives (500 - 100) / 4 = 100.
                    speed = speedSamples.size() > 1 ? (last - first) / (speedSamples.size() - 1) : 0L;
                    JCLog.i(TAG, "getTaskSpeedString last:" + last + " | first:" + first + " | speed:" + speed);
                }
            }
            // The speed is formatted like a file size with a per-second suffix, so a speed of 0
            // still produces text rather than an empty label.
            String result = UnitUtil.formatFileSize(speed) + "/s";
            JCLog.i(TAG, "getTaskSpeedString result:" + result);
            return result;
        }

        /**
         * Applies one targeted update described by the bundle: the int under type selects the kind
         * of change and data holds the task. The tab hint is refreshed afterwards in every case,
         * including unknown types.
         */
        private synchronized void handleNotify(Bundle bundle) {
            int type = bundle.getInt("type");
            TaskInfoTable taskInfoTable = (TaskInfoTable) bundle.get("data");
            switch (type) {
                // Type 1, an item change: the doing header row is redrawn for its count and state,
                // together with the task's row at index + 1; a task not in doingList falls back to
                // a full refresh.
                case 1:
                    int position1 = doingList.indexOf(taskInfoTable);
                    if (position1 >= 0) {
                        // 更新两项
                        notifyItemChanged(0);
                        notifyItemChanged(position1 + 1);
                    } else {
                        notifyDataSetChanged();
                    }
                    break;
                //刷新全部
                case 2:
                    // Type 2 redraws the doing header and every doing item, for example rows 0 to
                    // 3 when three tasks are in progress.
                    notifyItemRangeChanged(0, doingList.size() + 1);
                    break;
                //执行全部刷新
                case 3:
                    notifyDataSetChanged();
                    break;
                case 4:
                    JCLog.d(TAG, "NOTIFY_TYPE_ITEM_REMOVE");
                    // Type 4, a removal: state 6, drawn elsewhere with the done string, is looked
                    // up among finished rows, and every other state among doing rows.
                    if (6 == taskInfoTable.getState()) {
                        // 已完成的
                        int position2 = getRealPositionInAdapter(taskInfoTable);
                        JCLog.d(TAG, "NOTIFY_TYPE_ITEM_REMOVE STATE_FINISHED position=" + position2);
                        // The row is reported removed before the task leaves finishedList; a task
                        // that is not found leaves the list unchanged but still reaches the header
                        // update below.
                        if (position2 >= 0) {
                            notifyItemRemoved(position2);
                            finishedList.remove(taskInfoTable);
                        }
                        // With no finished tasks left, the finished header row is removed too: row
                        // 0 when nothing is in progress, otherwise the row right after the doing
                        // block. If tasks remain, the header is redrawn for its new count.
                        if (finishedList.isEmpty()) {
                            if (doingList.isEmpty()) {
                                notifyItemRemoved(0);
                            } else {
                                notifyItemRemoved(getDoingCount() + 1);
                            }
                        } else {
                            if (doingList.isEmpty()) {
                                notifyItemChanged(0);
                            } else {
                                notifyItemChanged(getDoingCount() + 1);
                            }
                        }
                    } else {
                        // 当前正在传输的
                        int position2 = doingList.indexOf(taskInfoTable);
                        JCLog.d(TAG, "NOTIFY_TYPE_ITEM_REMOVE Doing position=" + position2);
                        // The doing item sits one row below its list index because of the doing
                        // header at row 0.
                        if (position2 >= 0) {
                            // 去掉当前已传输的
                            notifyItemRemoved(position2 + 1);
                            doingList.remove(position2);
                        }
                        JCLog.d(TAG, "NOTIFY_TYPE_ITEM_REMOVE doingList=" + doingList);
                        // The doing header counts the remaining tasks, so it is either removed
                        // with the last task or redrawn with the new count.
                        if (doingList.isEmpty()) {
                            //去掉doing_header,引出下一个的finish_header
                            notifyItemRemoved(0);
                        } else {
                            //更新doing_header
                            notifyItemChanged(0);
                        }
                    }
                    break;
                default:
                    JCLog.e(TAG, "handleNotify() 未知的通知类型：" + bundle);
                    break;
            }
            // Runs after every notify type so the tab hint follows the current size of doingList.
            updateHintVisibility(observerType);
        }

        /**
         * Runs on an io thread from initAdapter: fetches the manager's doing and finished lists,
         * filters them by task type and source type, and signals completion so onDataLoaded can
         * refresh the views.
         */
        private void loadData(ObservableEmitter<Boolean> emitter) throws Exception {
            allDoingTasks = JCTaskManager.getInstance().getDoingList();
            allFinishedTasks = JCTaskManager.getInstance().getFinishList();

            // doingList
            List<TaskInfoTable> allDoingTasksSnapshot = new ArrayList<>();
            for (TaskInfoTable taskInfoTable : allDoingTasks) {
                if (taskType == taskInfoTable.getTaskType()) {
                    Integer sourceType = taskInfoTable.getSourceType();
                    if (sourceTypes.contains(sourceType)) {
                        allDoingTasksSnapshot.add(taskInfoTable);
                        // 添加改变通知
                        Long id = taskInfoTable.getId();
                        JCLog.d(TAG, "initAdapter registerObserver taskInfoTable=" + taskInfoTable);
                        // Every doing task kept here gets a TaskStateObserver, so its later state
                        // changes reach handleNotify; finished tasks get no observer.
                        JCTaskManager.getInstance().registerObserver(id, new TaskStateObserver(taskInfoTable.getTaskType(), taskInfoTable.getSourceType()));
                    }
                }
            }
            // The swap happens under the adapter lock, which the synchronized binding and position
            // methods also hold, so they never see a half-rebuilt list.
            synchronized (TaskListAdapter.this) {
                doingList.clear();
                doingList.addAll(allDoingTasksSnapshot);
            }
            // The scratch list is emptied before being reused for the finished pass, as in
            // refreshAdapter.
            allDoingTasksSnapshot.clear();

            // finishList
            for (TaskInfoTable taskInfoTable : allFinishedTasks) {
                if (taskType == taskInfoTable.getTaskType()) {
                    Integer sourceType = taskInfoTable.getSourceType();
                    if (sourceTypes.contains(sourceType)) {
                        allDoingTasksSnapshot.add(taskInfoTable);
                    }
                }
            }
            synchronized (TaskListAdapter.this) {
                finishedList.clear();
                finishedList.addAll(allDoingTasksSnapshot);
            }

            // Emits a single value and completes; the value only triggers onDataLoaded on the main
            // thread.
            emitter.onNext(true);
            emitter.onComplete();
        }

        // 主线程执行更新
        private void onDataLoaded(Boolean aBoolean) throws Exception {
            // Redraws all rows first; the scroll below is skipped while the adapter is not
            // attached to a RecyclerView or that view has no layout manager.
            notifyDataSetChanged();
            JCLog.d(TAG, "TEST:setData mRecyclerView=" + recyclerView);
            if (recyclerView == null) {
                return;
            }
            WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // Scrolls to the last fully visible row, which keeps the current view in place after
            // the reload; -1, meaning no fully visible row, and 0 skip the scroll.
            int endPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            JCLog.i(TAG, "TEST:setData findLastCompletelyVisibleItemPosition=" + endPosition);
            if (endPosition > 0) {
                recyclerView.scrollToPosition(endPosition);
            }
            // The tab hint updates only after a successful attach check, so an unattached adapter
            // leaves its hint as it was.
            updateHintVisibility(observerType);
        }

        /**
         * Only builds and subscribes the chain, so it returns at once; loading happens later on
         * the io scheduler and results are applied on the main thread.
         */
        @SuppressLint("CheckResult")
        public synchronized void initAdapter() {
            JCLog.d(TAG, "TaskListAdapter initAdapter taskType=" + taskType);
            Observable.<Boolean>create(emitter -> loadData(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean1 -> onDataLoaded(aBoolean1));
        }

        /**
         * Called for each timer tick on the io scheduler; a sample is taken only while the task's
         * state is 0, the state bindDoingItem shows with a live speed, so paused or waiting ticks
         * add nothing.
         */
        private void computeSpeedSample(final TaskInfoTable taskInfoTable, Long aLong) throws Exception {
            if (taskInfoTable.getState() == 0) {
                JCLog.i(TAG, "startComputeTaskSpeed taskInfoTable.getProgress():" + taskInfoTable.getProgress());
                synchronized (speedSamples) {
                    // The first non-zero progress becomes the baseline; while progress reads 0 the
                    // baseline stays unset and is retried on the next tick.
                    if (0 == startProgress) {
                        startProgress = taskInfoTable.getProgress();
                    }
                    speedSamples.offer(taskInfoTable.getProgress());
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Kept so onDataLoaded can scroll this adapter's own list after a reload.
            this.recyclerView = recyclerView;
        }

        /**
         * Safe to call repeatedly: disposing happens only for a live timer, and the baseline and
         * samples are reset every time, so the next start begins from fresh readings.
         */
        public void stopComputeTaskSpeed() {
            JCLog.i(TAG, "stopComputeTaskSpeed");
            if (speedTimer != null && !speedTimer.isDisposed()) {
                speedTimer.dispose();
                speedTimer = null;
            }
            synchronized (speedSamples) {
                startProgress = 0;
                speedSamples.clear();
            }
        }

        /**
         * Counts tasks only, without the header; getItemCount adds the header row when the count
         * is above zero.
         */
        int getDoingCount() {
            return doingList.size();
        }

        int getFinishCount() {
            return finishedList.size();
        }

        /**
         * Dispatches on the view type computed for this position; task rows resolve their task
         * through getItemForPosition, which can return null, and the bind methods return early
         * then.
         */
        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder viewHolder, int position) {
            Trace.beginSection("onBindViewHolder");
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_DOING_HEADER:
                    viewHolder.bindDoingHeader();
                    break;
                case VIEW_TYPE_DOING_ITEM:
                    viewHolder.bindDoingItem(getItemForPosition(position));
                    break;
                case VIEW_TYPE_FINISHED_HEADER:
                    viewHolder.bindFinishedHeader();
                    break;
                case VIEW_TYPE_FINISHED_ITEM:
                    viewHolder.bindFinishedItem(getItemForPosition(position));
                    break;
                case VIEW_TYPE_EMPTY:
                    viewHolder.bindEmpty();
                    break;
            }
            Trace.endSection();
        }

        /**
         * Each non-empty list contributes its tasks plus one header; for example 2 doing and 3
         * finished tasks give 3 + 4 = 7 rows.
         */
        @Override
        public int getItemCount() {
            int doingSpan = 0;
            int finishedSpan = 0;
            int count = 0;
            int doingCount = getDoingCount();
            if (doingCount > 0) {
                doingSpan = doingCount + 1;
                count += doingSpan;
            }

            int finishedCount = getFinishCount();
            if (finishedCount > 0) {
                finishedSpan = finishedCount + 1;
                count += finishedSpan;
            }

            // Both lists empty still yields one row, which getItemViewType reports as the empty
            // view.
            if (count == 0) {
                count++;
            }

            return count;
        }

        /**
         * Row layout: doing header at 0, doing items at 1 to n, then the finished header and its
         * items; when nothing is in progress the finished header takes position 0. Any other
         * position, including the single row shown when both lists are empty, is the empty view.
         */
        @Override
        public synchronized int getItemViewType(int position) {
            boolean doingListHasData = !doingList.isEmpty();
            boolean doingHeader = doingListHasData && (position == 0);
            if (doingHeader) {
                return VIEW_TYPE_DOING_HEADER;
            }
            if (doingListHasData && position > 0 && position <= doingList.size()) {
                return VIEW_TYPE_DOING_ITEM;
            }
            boolean finishedListHasData = !finishedList.isEmpty();
            // Without doing tasks the finished header can only be row 0; with them it follows the
            // doing block at doingList.size() + 1.
            boolean finishedHeader = (doingListHasData ? false : (finishedListHasData && (position == 0)));
            boolean finishedHeader2 = (doingListHasData && finishedListHasData && (position == (doingList.size() + 1)));
            if (finishedHeader || finishedHeader2) {
                return VIEW_TYPE_FINISHED_HEADER;
            }
            int doingCount = 0;
            int finishedCount = 0;
            if (doingListHasData) {
                doingCount = doingList.size() + 1; // + header
            }
            if (finishedListHasData) {
                finishedCount = finishedList.size() + 1; // + header
            }
            // With 2 doing and 3 finished tasks, doingCount is 3 and finishedCount is 4, so
            // positions 4, 5 and 6 are finished items.
            boolean finishedItem = finishedListHasData && (position > doingCount) && (position < doingCount + finishedCount);
            if (finishedItem) {
                return VIEW_TYPE_FINISHED_ITEM;
            }
            return VIEW_TYPE_EMPTY;
        }

        /**
         * Both kinds of header are pinned by the decoration as the list scrolls.
         */
        @Override
        public boolean isPinnedPosition(int position) {
            int viewType = getItemViewType(position);
            return viewType == VIEW_TYPE_DOING_HEADER
                    || VIEW_TYPE_FINISHED_HEADER == viewType;
        }

        /**
         * Returns the position, so a row keeps its id when it shows a different task after the
         * lists change.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the adapter's own live list rather than a copy; showMoreMenu passes it to
         * MoreMenu.updateButtons.
         */
        public List<TaskInfoTable> getDoingList() {
            return doingList;
        }

        /**
         * Removes the finished header and every finished row in one range, starting right after
         * the doing block; for example 2 doing and 3 finished tasks remove 4 rows starting at
         * position 3.
         */
        public synchronized void clearFinishedList() {
            int finishedCount = finishedList.size();
            int finishedSpan = finishedCount + 1;
            int positionStart = 0;
            if (!doingList.isEmpty()) {
                positionStart = doingList.size() + 1;
            }
            finishedList.clear();
            notifyItemRangeRemoved(positionStart, finishedSpan);
        }


        /**
         * Keeps only the binding that matches the view type it was created for; bind methods for
         * other types must not run on this holder because those fields stay null.
         */
        class TaskViewHolder extends RecyclerView.ViewHolder {

            TaskListHeaderBinding headerBinding;
            ViewTaskListAutoBackupHeaderBinding autoBackupHeaderBinding;
            ItemTaskListAdapterDoingBinding doingBinding;
            ItemTaskListFinishedBinding finishedBinding;
            TaskListEmptyBinding emptyBinding;

            TaskViewHolder(int type, @NonNull ViewBinding viewBinding) {
                super(viewBinding.getRoot());
                switch (type) {
                    case VIEW_TYPE_DOING_HEADER:
                        if (viewBinding instanceof TaskListHeaderBinding) {
                            this.headerBinding = (TaskListHeaderBinding) viewBinding;
                        } else if (viewBinding instanceof ViewTaskListAutoBackupHeaderBinding) {
                            this.autoBackupHeaderBinding = (ViewTaskListAutoBackupHeaderBinding) viewBinding;
                        }
                    case VIEW_TYPE_DOING_ITEM:
                        if (viewBinding instanceof ItemTaskListAdapterDoingBinding) {
                            this.doingBinding = (ItemTaskListAdapterDoingBinding) viewBinding;
                        }
                        break;
                    case VIEW_TYPE_FINISHED_HEADER:
                        if (viewBinding instanceof TaskListHeaderBinding) {
                            this.headerBinding = (TaskListHeaderBinding) viewBinding;
                        }
                        break;
                    case VIEW_TYPE_FINISHED_ITEM:
                        if (viewBinding instanceof ItemTaskListFinishedBinding) {
                            this.finishedBinding = (ItemTaskListFinishedBinding) viewBinding;
                        }
                        break;
                    case VIEW_TYPE_EMPTY:
                        if (viewBinding instanceof TaskListEmptyBinding) {
                            this.emptyBinding = (TaskListEmptyBinding) viewBinding;
                        }
                        break;
                }
            }

            /**
             * Appends a space and the count, colouring just the count red; for example text
             * "Doing" with count 3 becomes "Doing 3" with the span covering index 6 to 7.
             */
            SpannableStringBuilder buildCountSpan(String s, int count) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(s);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(resources.getColor(R.color.colorRed));
                spannableString.append(" ");
                int start = spannableString.length();
                spannableString.append(String.valueOf(count));
                int end = spannableString.length();
                int spanFlag = Spannable.SPAN_INCLUSIVE_EXCLUSIVE;
                spannableString.setSpan(colorSpan, start, end, spanFlag);
                return spannableString;
            }

            /**
             * For the auto-backup adapter it fills the auto-backup header and returns early; every
             * other adapter fills the shared header with the doing count and a pause-all or
             * start-all action.
             */
            void bindDoingHeader() {
                if (TaskStates.TASK_TYPE_UPLOAD.intValue() == taskType && sourceTypes.contains(TaskStates.SOURCE_TYPE_AUTO_BACKUP)) {
                    // The header text chooses between the doing string and the pause string based
                    // on whether the manager reports every doing task as an auto-backup task.
                    boolean allAutoTask = JCTaskManager.getInstance().ifDoingTaskAreAllAutoBackupTask();
                    int doingCount = getDoingCount();
                    SpannableStringBuilder spannableStringBuilder = allAutoTask ? buildCountSpan(resources.getString(R.string.task_auto_backup_doing), doingCount) : buildCountSpan(resources.getString(R.string.task_auto_backup_pause), doingCount);
                    autoBackupHeaderBinding.eventTextView.setText(spannableStringBuilder);
                    int pauseCount = 0;
                    // Counts tasks in an active state over a copy of doingList; the pause hint
                    // hides when every task is active or the manager reports all doing tasks as
                    // auto-backup tasks.
                    List<TaskInfoTable> doingListSnapshot = new ArrayList<>(doingList);
                    for (TaskInfoTable taskInfoTable : doingListSnapshot) {
                        if (TaskStates.isActiveState(taskInfoTable.getState())) {
                            pauseCount++;
                        }
                    }
                    if (pauseCount == doingListSnapshot.size() || allAutoTask) {
                        autoBackupHeaderBinding.backupPauseHintView.setVisibility(View.GONE);
                    } else {
                        autoBackupHeaderBinding.backupPauseHintView.setVisibility(View.VISIBLE);
                    }
                    DeviceUtil.setThrottledClickListener(autoBackupHeaderBinding.backupSettingView, o -> onSettingClick(o));
                    return;
                }
                //正在传输、传输中
                SpannableStringBuilder spannableStringBuilder = buildCountSpan(resources.getString(R.string.task_doing), getDoingCount());
                headerBinding.eventText.setText(spannableStringBuilder);
                headerBinding.eventAction.setVisibility(View.VISIBLE);
                // The first task in an idle, pending or -1 state makes the action pause all; only
                // when no task matches does it become start all, and the click listener is
                // replaced to match the label.
                boolean hasPauseTask = false;
                List<TaskInfoTable> doingListSnapshot = new ArrayList<>(doingList);
                for (TaskInfoTable taskInfoTable : doingListSnapshot) {
                    if (TaskStates.isIdleState(taskInfoTable.getState())
                            || TaskStates.isPendingState(taskInfoTable.getState())
                            || -1 == taskInfoTable.getState()) {
                        hasPauseTask = true;
                        headerBinding.eventAction.setText(resources.getString(R.string.task_list_doing_header_action_pause));
                        DeviceUtil.setThrottledClickListener(headerBinding.eventAction, o1 -> onPauseAllClick(o1));
                        break;
                    }
                }
                if (!hasPauseTask) {
                    headerBinding.eventAction.setText(resources.getString(R.string.task_list_doing_header_action_start));
                    DeviceUtil.setThrottledClickListener(headerBinding.eventAction, o1 -> onStartAllClick(o1));
                }
            }

            /**
             * Opens the settings page from the auto-backup header's setting view.
             */
            private void onSettingClick(Object o) throws Exception {
                PageRouter.openSetting(BoxTaskManagerActivity.this.activity);
            }

            /**
             * The button is disabled while the manager call runs and enabled again after it, for
             * this adapter's task type and source types.
             */
            private void onPauseAllClick(Object o) throws Exception {
                headerBinding.eventAction.setEnabled(false);
                //暂停全部事件
                JCTaskManager.getInstance().pauseAllTask(BoxTaskManagerActivity.this.activity, taskType, sourceTypes);
                headerBinding.eventAction.setEnabled(true);
            }

            /**
             * Same disable and enable around the call, starting every paused task of this
             * adapter's type and sources.
             */
            private void onStartAllClick(Object o) throws Exception {
                headerBinding.eventAction.setEnabled(false);
                //全部开始事件
                JCTaskManager.getInstance().startAllPauseTask(BoxTaskManagerActivity.this.activity, taskType, sourceTypes);
                headerBinding.eventAction.setEnabled(true);
            }

            /**
             * Fills a doing row from the task's state: sets size, thumbnail, name, status text,
             * progress bars and buttons, and starts or stops speed sampling as the state requires.
             * A null task leaves the row unchanged.
             */
            void bindDoingItem(TaskInfoTable taskInfoTable) {
                JCLog.i(TAG, "setDoingItem");
                if (taskInfoTable == null) {
                    return;
                }

                // With no size, the size text keeps whatever the recycled row showed, and the
                // thumbnail request gets a size of 0.
                Long size = taskInfoTable.getSize();
                if (size != null) {
                    String fileSizeString = UnitUtil.formatFileSize(size);
                    doingBinding.eventSize.setText(fileSizeString);
                }

                String taskName = taskInfoTable.getName();
                // Full remote and local names are plain concatenations of the stored path and the
                // task name, with no separator added.
                String remoteBoxCodeName = taskInfoTable.getRemotePath() + taskName;
                String localBoxCodeName = taskInfoTable.getLocalPath() + taskName;
                JCLoadManager.getInstance().displayImage(doingBinding.eventImg, taskInfoTable.getBoxCode(), CacheConsts.ImageType.IMAGE_THUMB, null, taskInfoTable.getFileMd5(), size != null ? size.longValue() : 0L, remoteBoxCodeName, taskInfoTable.getModifyTime(), localBoxCodeName, taskInfoTable.getLocalLastModify(), 0, 0, 0, null);
                doingBinding.eventTitle.setText(taskName);
                // Visibility and text colour are reset here because the error state below changes
                // both, and a recycled row would otherwise keep the error style.
                doingBinding.groupSize.setVisibility(View.VISIBLE);
                doingBinding.eventSpeed.setTextColor(resources.getColor(R.color.colorGrayA0A2B4));
                // States 3 and -1 show the waiting string, with the percentage drawn as secondary
                // progress and only the pause button shown.
                if (taskInfoTable.getState() == 3 || taskInfoTable.getState() == -1) {
                    doingBinding.eventSpeed.setText(resources.getString(R.string.task_list_item_state_waiting));
                    updateProgress(0, taskInfoTable.getPercentage(), taskInfoTable);
                    doingBinding.ivTaskPause.setVisibility(View.VISIBLE);
                    doingBinding.ivTaskRestart.setVisibility(View.INVISIBLE);
                } else if (taskInfoTable.getState() == 2 || taskInfoTable.getState() == 1) {
                    doingBinding.eventSpeed.setText(resources.getString(R.string.task_list_item_state_start));
                    // States 2 and 1 show the start string, likewise with the percentage only as
                    // secondary progress.
                    updateProgress(0, taskInfoTable.getPercentage(), taskInfoTable);
                    doingBinding.ivTaskPause.setVisibility(View.VISIBLE);
                    doingBinding.ivTaskRestart.setVisibility(View.INVISIBLE);
                } else if (taskInfoTable.getState() == 0) {
                    JCLog.i(TAG, "setDoingItem STATE_PROCESSING");
                    // State 0 is the one with a live speed; sampling starts only when no timer is
                    // running, so rebinding every second does not reset the samples.
                    if (speedTimer == null || speedTimer.isDisposed()) {
                        startComputeTaskSpeed(taskInfoTable);
                    }
                    String taskSpeedString = getTaskSpeedString();
                    doingBinding.eventSpeed.setText(taskSpeedString);
                    // Here the percentage is primary progress, unlike the waiting, starting and
                    // paused states above.
                    updateProgress(taskInfoTable.getPercentage(), 0, taskInfoTable);
                    doingBinding.ivTaskPause.setVisibility(View.VISIBLE);
                    doingBinding.ivTaskRestart.setVisibility(View.INVISIBLE);
                } else if (4 == taskInfoTable.getState()) {
                    // State 4 shows the pause string, stops sampling and offers restart instead of
                    // pause.
                    stopComputeTaskSpeed();
                    doingBinding.eventSpeed.setText(resources.getString(R.string.task_list_item_state_pause));
                    updateProgress(0, taskInfoTable.getPercentage(), taskInfoTable);
                    doingBinding.ivTaskPause.setVisibility(View.INVISIBLE);
                    doingBinding.ivTaskRestart.setVisibility(View.VISIBLE);
                } else if (6 == taskInfoTable.getState()) {
                    // State 6 shows the done string with both progress bars empty and both buttons
                    // gone.
                    stopComputeTaskSpeed();
                    doingBinding.eventSpeed.setText(resources.getString(R.string.has_done));
                    updateProgress(0, 0, taskInfoTable);
                    doingBinding.ivTaskPause.setVisibility(View.GONE);
                    doingBinding.ivTaskRestart.setVisibility(View.GONE);
                } else if (5 == taskInfoTable.getState()) {
                    // State 5 hides the size group, turns the status text red and offers restart;
                    // the status reads the download or upload error string, followed by ":" and
                    // the task's error message when one is present.
                    stopComputeTaskSpeed();
                    doingBinding.groupSize.setVisibility(View.GONE);
                    doingBinding.eventSpeed.setTextColor(resources.getColor(R.color.colorRed));
                    updateProgress(0, 0, taskInfoTable);
                    doingBinding.ivTaskPause.setVisibility(View.INVISIBLE);
                    doingBinding.ivTaskRestart.setVisibility(View.VISIBLE);
                    String errorTip;
                    if (TaskStates.TASK_TYPE_DOWNLOAD.equals(taskInfoTable.getTaskType())) {
                        errorTip = resources.getString(R.string.task_list_item_state_error_download);
                    } else {
                        errorTip = resources.getString(R.string.task_list_item_state_error_upload);
                    }
                    String errorMessage = taskInfoTable.getError_msg();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        doingBinding.eventSpeed.setText(errorTip + ":" + errorMessage);
                    } else {
                        doingBinding.eventSpeed.setText(errorTip);
                    }
                } else if (taskInfoTable.getState() == -2) {
                    // State -2 shows the pre-finished string with primary progress and the pause
                    // button.
                    stopComputeTaskSpeed();
                    doingBinding.eventSpeed.setText(resources.getString(R.string.task_list_item_state_pre_finished));
                    updateProgress(taskInfoTable.getPercentage(), 0, taskInfoTable);
                    doingBinding.ivTaskPause.setVisibility(View.VISIBLE);
                    doingBinding.ivTaskRestart.setVisibility(View.INVISIBLE);
                }
                // Auto-backup rows never show pause or restart and get no listeners for them;
                // other adapters rebind both listeners to this task on every bind.
                if (TaskStates.TASK_TYPE_UPLOAD.intValue() == taskType && sourceTypes.contains(TaskStates.SOURCE_TYPE_AUTO_BACKUP)) {
                    doingBinding.ivTaskPause.setVisibility(View.GONE);
                    doingBinding.ivTaskRestart.setVisibility(View.GONE);
                } else {
                    DeviceUtil.setThrottledClickListener(doingBinding.ivTaskPause, o -> JCTaskManager.getInstance().pauseTask(taskInfoTable));
                    DeviceUtil.setThrottledClickListener(doingBinding.ivTaskRestart, o -> JCTaskManager.getInstance().restartTask(taskInfoTable));
                }
                // Delete is wired on every doing row, including auto-backup rows, whatever the
                // state.
                DeviceUtil.setThrottledClickListener(doingBinding.ivTaskDelete, o -> JCTaskManager.getInstance().deleteTask(taskInfoTable));
            }

            /**
             * 更新进度UI
             */
            private void updateProgress(int progress1, int progress2, TaskInfoTable taskInfoTable) {
                // Sets the primary and secondary progress bars and shows the bytes done from the
                // task's progress value, which is unboxed here.
                doingBinding.eventPro.setProgress(progress1);
                doingBinding.eventPro.setSecondaryProgress(progress2);
                String doneSizeString = UnitUtil.formatFileSize(taskInfoTable.getProgress().longValue());
                doingBinding.eventSizeDone.setText(doneSizeString);

                JCLog.i(TAG, "updateProgress() [" + progress1 + ":" + progress2 + "]" + " task : " + taskInfoTable.printProgressInfo());
            }

            /**
             * The download adapter shows the download icon and text; every other adapter shows the
             * upload icon, with the auto-backup text when its sources include
             * SOURCE_TYPE_AUTO_BACKUP.
             */
            void bindEmpty() {
                //无任务
                int iconId = TaskStates.TASK_TYPE_DOWNLOAD == taskType ? R.mipmap.empty_download_task : R.mipmap.empty_upload_task;
                String message;
                if (TaskStates.TASK_TYPE_DOWNLOAD == taskType) {
                    message = resources.getString(R.string.task_list_empty_download_text);
                } else {
                    if (sourceTypes.contains(TaskStates.SOURCE_TYPE_AUTO_BACKUP)) {
                        message = resources.getString(R.string.task_list_empty_auto_backup_text);
                    } else {
                        message = resources.getString(R.string.task_list_empty_upload_text);
                    }
                }
                emptyBinding.ivDefault.setImageResource(iconId);
                emptyBinding.text.setText(message);
            }

            /**
             * Fills a finished row with thumbnail, name, a prefix and path that depend on task and
             * source type, a delete action and a tap that opens the file. A null task leaves the
             * row unchanged.
             */
            @SuppressLint("CheckResult")
            void bindFinishedItem(TaskInfoTable taskInfoTable) {
                if (taskInfoTable == null) {
                    return;
                }
                String taskName = taskInfoTable.getName();
                String remoteDeviceDisplayName = taskInfoTable.getBoxCode();
                String remotePath = taskInfoTable.getRemotePath();
                String localPath = taskInfoTable.getLocalPath();
                // This local taskType is read from the task itself and hides the adapter's field
                // of the same name within this method.
                int taskType = taskInfoTable.getTaskType();
                String localBoxCodeName = localPath + taskName;
                String remoteBoxCodeName = remotePath + taskName;


                JCLoadManager.getInstance().displayImage(finishedBinding.eventImg, remoteDeviceDisplayName, CacheConsts.ImageType.IMAGE_THUMB, null, taskInfoTable.getFileMd5(), taskInfoTable.getSize().longValue(), remoteBoxCodeName, taskInfoTable.getModifyTime(), localBoxCodeName, taskInfoTable.getLocalLastModify(), 0, 0, 0, null);
                finishedBinding.eventTitle.setText(taskName);
                // Downloads show the local path after the download prefix; uploads and auto
                // backups show the remote folder formatted by BoxFolderUtil with the remote
                // device's display name.
                if (TaskStates.TASK_TYPE_DOWNLOAD.intValue() == taskType) {    //下载
                    finishedBinding.eventBoxPre.setText(resources.getString(R.string.task_list_item_download_prefix));
                    finishedBinding.eventBox.setText(localPath);
                } else {                                             //自动备份、上传
                    if (TaskStates.SOURCE_TYPE_AUTO_BACKUP.equals(taskInfoTable.getSourceType())) {
                        finishedBinding.eventBoxPre.setText(resources.getString(R.string.task_list_item_auto_backup_prefix));
                    } else {
                        finishedBinding.eventBoxPre.setText(resources.getString(R.string.task_list_item_upload_prefix));
                    }
                    //文件夹路径拼接
                    String finishPathOutput = BoxFolderUtil.getCurrentPathForShow(remotePath, taskInfoTable.getRemoteDeviceDisplayName());
                    finishedBinding.eventBox.setText(finishPathOutput);
                }
                // Delete goes through the task manager; the row disappears when the resulting
                // notification reaches handleNotify.
                DeviceUtil.setThrottledClickListener(finishedBinding.finishedTaskDeleteIcon, o -> JCTaskManager.getInstance().deleteTask(taskInfoTable));

                // A tap on the whole row opens the task through openFile.
                RxView.clicks(itemView).subscribe(k -> onItemClick(taskInfoTable, k));
            }


            /**
             * Asks for confirmation first: the left button only closes the dialog, and the right
             * button, coloured red, performs the clear.
             */
            private void onClearFinishedClick(Object o) throws Exception {
                CommonDialog commonDialog = new CommonDialog(activity);
                commonDialog.setOnLeftClickListener(v -> commonDialog.dismiss());
                commonDialog.setOnRightClickListener(v -> onClearConfirmed(commonDialog, v));
                commonDialog.setRightButtonTextColor(getResources().getColor(R.color.colorRed));
                commonDialog.setContentTextSize(getResources().getString(R.string.task_list_clear_dialog_content), 18.0F);
                commonDialog.setRightButtonText(getResources().getString(R.string.task_list_clear_dialog_confirm));
                commonDialog.show();
            }

            /**
             * Deletes this adapter's finished tasks in the task manager first, then drops the
             * finished rows locally without waiting for a reload.
             */
            private void onClearConfirmed(CommonDialog commonDialog, View v) {
                commonDialog.dismiss();
                JCTaskManager.getInstance().deleteAllTaskByState(6, taskType, sourceTypes);
                clearFinishedList();
            }

            /**
             * Header text is the done string with the finished count in red, and its action opens
             * the clear-finished dialog.
             */
            void bindFinishedHeader() {
                SpannableStringBuilder spannableStringBuilder = buildCountSpan(resources.getString(R.string.has_done), getFinishCount());
                headerBinding.eventText.setText(spannableStringBuilder);
                headerBinding.eventAction.setText(resources.getString(R.string.task_list_finished_header_action_clear));
                DeviceUtil.setThrottledClickListener(headerBinding.eventAction, o1 -> onClearFinishedClick(o1));
            }

            /**
             * Row taps open the task through the adapter's openFile.
             */
            private void onItemClick(final TaskInfoTable taskInfoTable, Unit unit) throws Exception {
                openFile(taskInfoTable);
            }
        }
    }

    /**
     * Auto backup also sets the upload task type; its source list is what the more menu and
     * showMoreMenu use to tell it apart.
     */
    private void showAutoBackupTab() {
        this.currentTaskType = TaskStates.TASK_TYPE_UPLOAD;
        this.currentSourceTypes = autoBackupSourceTypes;
        downloadRecycler.setVisibility(View.GONE);
        autoBackupRecycler.setVisibility(View.VISIBLE);
        uploadRecycler.setVisibility(View.GONE);
    }

    private void showDownloadTab() {
        this.currentTaskType = TaskStates.TASK_TYPE_DOWNLOAD;
        this.currentSourceTypes = downloadSourceTypes;
        uploadRecycler.setVisibility(View.GONE);
        autoBackupRecycler.setVisibility(View.GONE);
        downloadRecycler.setVisibility(View.VISIBLE);
    }

    private void showUploadTab() {
        this.currentTaskType = TaskStates.TASK_TYPE_UPLOAD;
        this.currentSourceTypes = uploadSourceTypes;
        downloadRecycler.setVisibility(View.GONE);
        autoBackupRecycler.setVisibility(View.GONE);
        uploadRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Popup of bulk actions whose three actions are supplied by a subclass; the rows enable
     * according to updateButtons, and the window dims while the popup is shown.
     */
    abstract class MoreMenu {
        private View contentView;
        private PopupWindow popupWindow;

        private RelativeLayout clearActiveLayout;
        private RelativeLayout clearErrorLayout;
        private RelativeLayout retryErrorLayout;
        private RelativeLayout cancelLayout;

        private TextView clearActiveText;
        private TextView clearErrorText;
        private TextView retryErrorText;
        private Activity activity;

        /**
         * Views and the PopupWindow are built once here, so one instance can be shown repeatedly.
         */
        MoreMenu(Activity activity) {
            this.activity = activity;
            initViews();
        }

        /**
         * Each row calls the matching action; cancel only dismisses.
         */
        private void initViews() {
            contentView = LayoutInflater.from(activity).inflate(R.layout.view_event_pop, null);
            clearActiveLayout = contentView.findViewById(R.id.rl1);
            clearErrorLayout = contentView.findViewById(R.id.rl2);
            retryErrorLayout = contentView.findViewById(R.id.rl3);
            cancelLayout = contentView.findViewById(R.id.rl4);
            clearActiveText = contentView.findViewById(R.id.tv_clear_active_task);
            clearErrorText = contentView.findViewById(R.id.tv_clear_error_task);
            retryErrorText = contentView.findViewById(R.id.tv_retry_error_task);

            clearActiveLayout.setOnClickListener(v -> onClearTaskClick(v));

            clearErrorLayout.setOnClickListener(v -> onClearErrorClick(v));

            retryErrorLayout.setOnClickListener(v -> onRetryErrorClick(v));

            cancelLayout.setOnClickListener(v -> onCancelClick(v));

            // The popup is 95% of the screen width, for example 1026 px on a 1080 px wide screen,
            // and wraps its content height.
            int width = (int) (DeviceUtil2.getScreenWidth() * 0.95);
            popupWindow = new PopupWindow(contentView, width, WindowManager.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable, so a tap outside or the back key dismisses it, and
            // the dismiss listener then restores the window brightness.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(() -> onPopupDismissed());
        }

        private void onClearTaskClick(View v) {
            clearTask();
        }

        private void onClearErrorClick(View v) {
            clearErrorTask();
        }

        private void onPopupDismissed() {
            dimBackground(false);
        }

        private void onRetryErrorClick(View v) {
            retryErrorTask();
        }

        private void onCancelClick(View v) {
            dismiss();
        }

        /**
         * Shows the popup at the bottom, lifted by the navigation bar height plus 20 px, unless it
         * is already showing; the background is dimmed in both cases.
         */
        private void showPopup(View view) {
            if (popupWindow != null) {
                if (!popupWindow.isShowing()) {
                    int width = NavigationBarUtil.getNavigationBarHeight(activity);
                    popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, width + 20);// 设置layout在PopupWindow中显示的位置
                }
            }
            dimBackground(true);
        }

        /**
         * 更新按钮可用状态
         */
        void updateButtons(List<TaskInfoTable> doingList) {
            // Clear-active enables when any task has state 0, 1, 2, 3 or 4; clear-error and
            // retry-error enable when any task has state 5. Null tasks and null states are
            // skipped.
            boolean activeEnable = false;
            boolean errorEnable = false;
            for (TaskInfoTable info : doingList) {
                if (info != null && info.getState() != null) {
                    if (info.getState() == 2
                            || info.getState() == 0
                            || info.getState() == 1
                            || info.getState() == 3
                            || info.getState() == 4) {
                        activeEnable = true;
                    } else if (info.getState() == 5) {
                        errorEnable = true;
                    }
                }
                // Stops scanning early once both flags are set; for example states 4 then 5 decide
                // everything after two tasks.
                if (activeEnable && errorEnable) {
                    break;
                }
            }
            clearActiveLayout.setEnabled(activeEnable);
            clearActiveText.setEnabled(activeEnable);
            clearErrorLayout.setEnabled(errorEnable);
            clearErrorText.setEnabled(errorEnable);
            retryErrorLayout.setEnabled(errorEnable);
            retryErrorText.setEnabled(errorEnable);
        }

        abstract public void clearTask();

        abstract public void clearErrorTask();

        abstract public void retryErrorTask();

        /**
         * Safe to call when the popup is not showing.
         */
        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * Turns on FLAG_DIM_BEHIND, then animates the window alpha over 400 ms, from 1.0 to 0.5
         * when opening and from 0.5 back to 1.0 when closing.
         */
        void dimBackground(boolean isopen) {
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams params = window.getAttributes();

            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            ValueAnimator valueAnimator;
            if (isopen) {
                valueAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
            } else {
                valueAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
            }
            valueAnimator.setDuration(400);

            // Each animation frame writes the alpha into the same params object and reapplies it
            // to the window.
            valueAnimator
                    .addUpdateListener(animation -> {
                        params.alpha = (float) animation.getAnimatedValue();
                        window.setAttributes(params);
                    });

            valueAnimator.start();
        }

        void show() {
            showPopup(contentView);
        }
    }

    /**
     * Builds the menu once with actions that read currentTaskType and currentSourceTypes when
     * clicked, so the same instance always acts on the tab visible at that moment.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new MoreMenu(activity) {

                @Override
                public void clearTask() {
                    JCLog.d(TAG, "clearTask() currentTaskType=" + currentTaskType + " | currentSourceTypeList=" + currentSourceTypes);
                    // Deletes the tasks in states 3, 2, 1, -2, 0 and 4, one manager call per
                    // state; error tasks in state 5 are left to clearErrorTask.
                    JCTaskManager.getInstance().deleteAllTaskByState(3, currentTaskType, currentSourceTypes);
                    JCTaskManager.getInstance().deleteAllTaskByState(2, currentTaskType, currentSourceTypes);
                    JCTaskManager.getInstance().deleteAllTaskByState(1, currentTaskType, currentSourceTypes);
                    JCTaskManager.getInstance().deleteAllTaskByState(-2, currentTaskType, currentSourceTypes);
                    JCTaskManager.getInstance().deleteAllTaskByState(0, currentTaskType, currentSourceTypes);
                    JCTaskManager.getInstance().deleteAllTaskByState(4, currentTaskType, currentSourceTypes);
                    moreMenu.dismiss();
                }

                @Override
                public void clearErrorTask() {
                    // Only state 5 tasks of the current type and sources are deleted.
                    JCTaskManager.getInstance().deleteAllTaskByState(5, currentTaskType, currentSourceTypes);
                    moreMenu.dismiss();
                }

                @Override
                public void retryErrorTask() {
                    // Error tasks of the current tab are restarted in one call, then the menu
                    // closes.
                    JCTaskManager.getInstance().restartAllErrorTask(BoxTaskManagerActivity.this.activity, currentTaskType, currentSourceTypes);
                    moreMenu.dismiss();
                }
            };
        }
        List<TaskInfoTable> doingList;
        // Download is matched by task type; the two upload tabs are then told apart by whether
        // currentSourceTypes is the auto-backup list object itself.
        if (currentTaskType == TaskStates.TASK_TYPE_DOWNLOAD) {
            doingList = downloadAdapter.getDoingList();
        } else if (currentSourceTypes == autoBackupSourceTypes) {
            doingList = autoBackupAdapter.getDoingList();
        } else {
            doingList = uploadAdapter.getDoingList();
        }
        // Button states are recomputed from the current tab's doing list on every open, before the
        // popup is shown.
        moreMenu.updateButtons(doingList);
        moreMenu.show();
    }

    /**
     * Shows a tab's hint icon only while that tab's adapter has doing tasks: 1 updates the centre
     * download hint, 2 the left upload hint, 3 the right auto-backup hint.
     */
    private void updateHintVisibility(int type) {
        switch (type) {
            case 1:
                hintCenter.setVisibility(downloadAdapter.getDoingCount() == 0 ? View.GONE : View.VISIBLE);
                break;
            case 2:
                hintLeft.setVisibility(uploadAdapter.getDoingCount() == 0 ? View.GONE : View.VISIBLE);
                break;
            case 3:
                hintRight.setVisibility(autoBackupAdapter.getDoingCount() == 0 ? View.GONE : View.VISIBLE);
                break;
            // Any other value updates all three hints at once.
            default:
                hintCenter.setVisibility(downloadAdapter.getDoingCount() == 0 ? View.GONE : View.VISIBLE);
                hintLeft.setVisibility(uploadAdapter.getDoingCount() == 0 ? View.GONE : View.VISIBLE);
                hintRight.setVisibility(autoBackupAdapter.getDoingCount() == 0 ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
