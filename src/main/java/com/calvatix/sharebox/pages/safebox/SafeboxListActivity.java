/*
 * Shows the safebox files as a selectable list and keeps that list in step with a local table and
 * a remote copy. loadSafeBoxList first shows the rows known locally through SafeBoxSyncManager,
 * then fetches the remote list through AliceManager, reconciles the two and rebinds ItemAdapter
 * from SafeBoxTableManager. Files come in from the camera or a local picker, or are sent as remote
 * paths through AliceManager.copySafeBoxList. Events from JCEventManager refresh rows after
 * deletions, changes and finished transfers. The dataList and selectedList fields are shared by
 * the activity, the adapter and ActionPopup, and ticking any row switches the header to selection
 * mode and shows the sync, share and delete bar.
 */
package com.calvatix.sharebox.pages.safebox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.converters.BoxSafeBoxConvert;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.SafeBoxFileTable;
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
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.certificatebean.CertificateBean;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.widgets.RoundCornerImageView;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setContent inflates the layout and wires the views, onResume triggers the list load, and
 * onDestroy unregisters the event receiver that initViews registered.
 */
public class SafeboxListActivity extends BaseActivity {

    private static final String TAG = "SafeboxListActivity";
    /**
     * Read once when the class is loaded, from the application object, so the static nested
     * adapter can use it in replaceItems.
     */
    private static final Resources resources = MyApplication.getInstance().getResources();
    /**
     * Holds this activity under a name that hides the inherited field of the same name; lambdas
     * and callbacks use it, while super.activity reaches the inherited one.
     */
    private SafeboxListActivity activity = this;
    /**
     * Result codes checked together with boxRequestCode: RESULT_LOCAL hands back local files to
     * copy in, RESULT_BOX hands back remote files to add by path.
     */
    public static int RESULT_LOCAL = 1001;
    public static int RESULT_BOX = 1002;
    /**
     * Beans the user has ticked, in tick order; they are the same objects as the adapter rows, and
     * the list size drives the header and the action bar.
     */
    List<FileCommonBean> selectedList = new ArrayList<>();
    /**
     * Latest list read from the safebox table; it is reassigned on each reload, while the adapter
     * copies its contents, so the two share bean objects but not the list.
     */
    List<FileCommonBean> dataList = new ArrayList<>();

    private RelativeLayout selectCancelLayout;
    private RelativeLayout selectAllLayout;
    private AppCompatImageView addImageView;
    private RelativeLayout backLayout;
    private AppCompatTextView titleView;
    private MaterialProgressBar loadingBar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Made visible while the action bar is shown and set to GONE by dismissActionPop.
     */
    private View popPositionView;
    private final int boxRequestCode = 2;
    private final int localRequestCode = 1;

    /**
     * Created lazily by showActionPop on the first selection and reused after that.
     */
    ActionPopup actionPopup;
    private ItemAdapter adapter;

    /**
     * Must run after setContentView, since every field here is looked up in the inflated layout;
     * it also registers the event receiver, so it should run once per activity.
     */
    private void initViews() {
        selectCancelLayout = findViewById(R.id.button_select_cancel);
        selectAllLayout = findViewById(R.id.button_select_all);
        addImageView = findViewById(R.id.aiv_add);
        backLayout = findViewById(R.id.button_back);
        titleView = findViewById(R.id.title_name);
        loadingBar = findViewById(R.id.mpb_loading);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.rv_certificate);
        popPositionView = findViewById(R.id.view_pop_position);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new ItemAdapter(activity);
        recyclerView.setAdapter(adapter);
        closeDefaultAnimator(recyclerView);
        DeviceUtil.setThrottledClickListener(backLayout, this::onBackClick);
        DeviceUtil.setThrottledClickListener(addImageView, this::showSelectRoot);
        DeviceUtil.setThrottledClickListener(selectCancelLayout, this::onSelectCancelClick);
        DeviceUtil.setThrottledClickListener(selectAllLayout, this::onSelectAllClick);
        // Pull to refresh reloads the whole list; the spinner stops when the loading state is
        // later set to GONE.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        if (adapter != null) {
            adapter.setSelectListener(this::onItemSelectChanged);
        }
        initSelectViews();
        registerEvents();
    }

    /**
     * Runs on an io thread. Copies each picked file into the safebox folder and points its bean at
     * the copy, drops beans already inside that folder, optionally starts syncing, then inserts
     * the rest into the table and emits the inserted count. The parameter dataList shadows the
     * field and is changed in place.
     */
    private void copyLocalFilesToSafebox(final ArrayList dataList, final ArrayList invalidList, ObservableEmitter emitter) throws Exception {
        String boxLocalDir = JCDirectoryUtil.getSafeboxLocalDir();
        for (int i = 0; i < dataList.size(); i++) {
            final FileCommonBean fileCommonBean = (FileCommonBean) dataList.get(i);
            // The folder test is a substring match: with safebox dir D, "/sdcard/a.jpg" is copied
            // to D + "/a.jpg", while any path containing D counts as already stored. Beans with an
            // empty local path match neither branch and are inserted unchanged.
            if (!TextUtils.isEmpty(fileCommonBean.getLocalPath()) && !fileCommonBean.getLocalPath().contains(boxLocalDir)) {
                //保险柜local path
                final String targetPath = boxLocalDir + "/" + fileCommonBean.getName();
                // The outer test already excludes an empty path, so this only checks that the
                // source file still exists.
                if (TextUtils.isEmpty(fileCommonBean.getLocalPath()) || new File(fileCommonBean.getLocalPath()).exists()) {
                    //拷贝本地到安全盒目录
                    boolean copy = FileUtil.copyFile(fileCommonBean.getLocalPath(), targetPath);
                    // When the copy fails, the bean keeps its original local path and is still
                    // inserted below.
                    if (copy) {
                        JCLog.d(TAG, "copySuccess");
                        fileCommonBean.setLocalPath(targetPath);
                        fileCommonBean.setLocalLastModify(System.currentTimeMillis());
                        fileCommonBean.setLocalExtTime(System.currentTimeMillis());
                        fileCommonBean.setIsSharedFile(2);
                    }
                }
            } else if (!TextUtils.isEmpty(fileCommonBean.getLocalPath()) && fileCommonBean.getLocalPath().contains(boxLocalDir)) {
                //已经在安全盒的文件夹，无需重复加入安全盒
                invalidList.add(dataList.get(i));
            }
        }

        // Beans already in the folder are removed before syncing and inserting, so they are
        // neither stored twice nor counted.
        dataList.removeAll(invalidList);

        // With sync on, selected beans get action 3, drawn as the loading icon by bind, and are
        // unselected before the list goes to the sync manager.
        if (SafeBoxSyncManager.getInstance().isSyncEnabled()) {
            for (int i = 0; i < dataList.size(); i++) {
                if (((FileCommonBean) dataList.get(i)).isSelect()) {
                    ((FileCommonBean) dataList.get(i)).setAction(3);
                    ((FileCommonBean) dataList.get(i)).setSelect(false);
                }
            }
            SafeBoxSyncManager.getInstance().syncFile(activity, dataList);

        }

        //批量插入本地数据库
        int integer = SafeBoxTableManager.getInstance().insertFileBeans(dataList);
        // The count reaches refreshAfterLocalInsert on the main thread.
        emitter.onNext(integer);
        emitter.onComplete();
        JCLog.d(TAG, "本地 插入数据库完成");
    }

    /**
     * Runs on the main thread; rereads the table and rebinds only when at least one row was
     * inserted, so a batch whose files were all already in the folder leaves the list as it is.
     */
    private void refreshAfterLocalInsert(Integer integer) throws Exception {
        if (integer > 0) {

            JCLog.d(TAG, "本地 更新界面完成");
            dataList = SafeBoxTableManager.getInstance().queryFileBeans();
            adapter.setItems(dataList);
        }
    }

    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            // Both delete-list events are handled alike: the beans leave the table, the list is
            // reread and handed to the sync manager, and the adapter is rebound.
            switch (event.getType()) {
                case FILE_DELETE_LOCAL_LIST:
                case FILE_DELETE_SAFEBOX_REMOTE_LIST:
                    // A missing list or bean ends handling with the screen unchanged.
                    if (event.getDataList() == null) return;
                    ArrayList deleteLocalList = new ArrayList<>(event.getDataList());
                    SafeBoxTableManager.getInstance().deleteFileBeans(deleteLocalList);
                    dataList = SafeBoxTableManager.getInstance().queryFileBeans();
                    SafeBoxSyncManager.getInstance().setFileList(dataList);
                    adapter.setItems(dataList);

                    break;
                // Same steps as the list case, with a one-element list.
                case FILE_DELETE_SAFEBOX_REMOTE:
                    FileCommonBean fileCommonBean = (FileCommonBean) event.getData();
                    if (fileCommonBean == null) return;
                    ArrayList<FileCommonBean> list = new ArrayList<>();
                    list.add(fileCommonBean);
                    SafeBoxTableManager.getInstance().deleteFileBeans(list);
                    dataList = SafeBoxTableManager.getInstance().queryFileBeans();
                    SafeBoxSyncManager.getInstance().setFileList(dataList);

                    adapter.setItems(dataList);

                    break;
                // Triggers a full local-then-remote reload, which also clears any selection.
                case FILE_CHANGE:
                    loadSafeBoxList();
                    break;
                // Task results are applied on an io thread by onTaskFinished, since they write to
                // the table.
                case TASK_FINISH:
                    JCLog.i(TAG, "TASK_FINISH");
                    final TaskInfoTable taskInfo = (TaskInfoTable) event.getData();
                    onTaskFinished(taskInfo);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds the bean a finished transfer belongs to, marks it done and stores it. Upload tasks
     * match by file name plus MD5 and set the remote path and display name; every other task type
     * matches by remote path and sets the new local path. Only the first match is changed.
     */
    private void updateTaskFinished(final TaskInfoTable taskInfo, Integer integer) throws Exception {
        // Locks the list object dataList refers to on entry while its beans are changed.
        synchronized (dataList) {
            FileCommonBean target = null;
            if (TaskStates.TASK_TYPE_UPLOAD.equals(taskInfo.getTaskType())) {
                String fileName = taskInfo.getName();
                String md5 = taskInfo.getFileMd5();
                for (FileCommonBean fib : dataList) {
                    JCLog.i(TAG, "TASK_FINISHED:fib=" + fib + " | taskInfo=" + taskInfo);

                    // TextUtils.equals treats two nulls as equal, so a bean and a task that both
                    // lack an MD5 match by name alone.
                    if (TextUtils.equals(fileName, fib.getName()) && TextUtils.equals(md5, fib.getMd5())) {
                        fib.setOperation(0);
                        fib.setAction(0);
                        // Paths are joined by plain concatenation, so the task's remote path must
                        // end with a separator: "/safebox/" + "a.jpg" gives "/safebox/a.jpg".
                        String remotePath = taskInfo.getRemotePath() + taskInfo.getName();
                        fib.setPath(remotePath);
                        String displayName = taskInfo.getRemoteDeviceDisplayName();
                        fib.setDisplayName(displayName);
                        target = fib;
                        break;
                    }
                }
            } else {
                // The key is built exactly as an upload's new remote path is, so beans set by an
                // earlier upload are found here.
                String certKey = taskInfo.getRemotePath() + taskInfo.getName();
                for (FileCommonBean fib : dataList) {
                    if (!certKey.equals(fib.getPath())) continue;

                    fib.setOperation(0);
                    fib.setAction(0);
                    String localPath = taskInfo.getLocalPath() + taskInfo.getName();
                    JCLog.i(TAG, "TASK_FINISHED:new localPath=" + localPath);
                    fib.setLocalPath(localPath);
                    target = fib;
                    break;
                }
            }

            // When no row matches, nothing is redrawn or stored.
            if (target == null) return;
            JCLog.i(TAG, "target!=null" + target);
            // Share and sync availability depend on the paths just changed, so an open bar
            // recomputes its buttons on the main thread.
            if (actionPopup != null && actionPopup.isShowing()) {
                checkAndRunOnMainThread(() -> actionPopup.updateButtons());
            }
            // setItems moves to the main thread itself, so it can be called from this io thread.
            adapter.setItems(dataList);
            // Stores only the changed bean, so the table matches what the row now shows.
            SafeBoxTableManager.getInstance().insertFileBean(target);
        }
    }


    /**
     * Closes the add-source panel opened by the add button.
     */
    private void hideSelectRoot(Object o) throws Exception {
        selectRootLayout.setVisibility(View.GONE);
    }


    /**
     * Asks for storage access first; the picker opens only if it is granted.
     */
    private void onAlbumClick(Object o) throws Exception {
        checkStoragePermission(granted -> openLocalAlbum(granted));
    }

    /**
     * Camera output path and URI; saved in onSaveInstanceState and restored in setContent so the
     * capture result can still be matched to its file after the activity is recreated.
     */
    String cameraFilePath;
    Uri cameraUri = null;

    /**
     * Requests the camera permission, then starts a capture into a new file in the safebox folder;
     * the result arrives in onActivityResult with request code 1.
     */
    private void onCameraClick(Object o) throws Exception {
      XXPermissions.with(super.activity)
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // Without mounted external storage the capture is not started and no
                        // message is shown.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // The name carries the current milliseconds, as in
                            // CAMERA_<millis>.jpg, so successive captures get distinct files.
                            cameraFilePath = JCDirectoryUtil.getSafeboxLocalDir() + "/CAMERA_" + System.currentTimeMillis() + ".jpg";
                            File file = new File(cameraFilePath);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                cameraUri = FileProvider.getUriForFile(activity, "com.calvatix.sharebox.fileprovider", file);
                            } else {
                                cameraUri = Uri.fromFile(file);
                            }
                            PageRouter.openImageCapture(activity, 1, cameraUri);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        showNoCameraPermissionToast(doNotAskAgain);
                    }

                });
    }

    /**
     * Like onAlbumClick, but the picker opens through openBoxAlbum.
     */
    private void onDownloadClick(Object o) throws Exception {
        checkStoragePermission(granted -> openBoxAlbum(granted));
    }

    /**
     * Set once any handled result arrives, so onResume, which runs right after onActivityResult,
     * does not reload over the new rows; nothing shown resets it, so later resumes of this
     * instance skip the reload too.
     */
    private boolean hasActivityResult = false;

    /**
     * Handles a camera capture (request code 1), local files to copy in and remote files to add;
     * any other code only reaches the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            hasActivityResult = true;
            JCLog.d(TAG, "开始回调");
            Uri uri = null;
            // The capture intent may carry no data, so the URI prepared in onCameraClick is the
            // fallback.
            if (data != null && data.getData() != null) {
                uri = data.getData();
            }
            if (uri == null && cameraUri != null) {
                uri = cameraUri;
            }
            File file = new File(cameraFilePath);
            // File.length() is 0 for a missing or empty file, so no captured image leads to
            // deleting the pre-named file below; the result code itself is not checked.
            if (uri != null && file.length() != 0) {
                FileCommonBean fileCommonBean = new FileCommonBean();
                fileCommonBean.setName(file.getName());
                fileCommonBean.setLocalLastModify(file.lastModified());
                fileCommonBean.setIsSharedFile(2);
                fileCommonBean.setLocalPath(cameraFilePath);
                fileCommonBean.setSize(file.length());
                fileCommonBean.setMd5(FileUtil.getFileMd5(file));
                selectRootLayout.setVisibility(View.GONE);
                // The table is reread only when the insert reports success; like copied files, the
                // bean is marked with isSharedFile 2.
                if (SafeBoxTableManager.getInstance().insertFileBean(fileCommonBean)) {
                    dataList = SafeBoxTableManager.getInstance().queryFileBeans();
                    adapter.setItems(dataList);
                }
            } else {
                file.delete();
            }

        } else if (requestCode == boxRequestCode && resultCode == RESULT_LOCAL) {
            hasActivityResult = true;
            // The picked list is handed over through the application object rather than the
            // intent; copyLocalFilesToBox accepts it being null.
            ArrayList<FileCommonBean> localLocalBeanList = (ArrayList<FileCommonBean>) MyApplication.getInstance().getArrayListSoftReference();
            copyLocalFilesToBox(localLocalBeanList);
        } else if (requestCode == boxRequestCode && resultCode == RESULT_BOX) {
            hasActivityResult = true;
            ArrayList<FileCommonBean> localBoxBeanList = (ArrayList<FileCommonBean>) MyApplication.getInstance().getArrayListSoftReference();
            addFilesToSafebox(localBoxBeanList);
        }
    }

    /**
     * Returns at once when there is no list or the adapter is not built yet; otherwise copy and
     * insert run on an io thread and the list refresh on the main thread.
     */
    @SuppressLint("CheckResult")
    private void copyLocalFilesToBox(ArrayList<FileCommonBean> dataList) {
        ArrayList invalidList = new ArrayList();
        if (dataList == null || adapter == null) {
            return;
        }

        //事件耗时，起线程处理
        Observable.<Integer>create(emitter -> copyLocalFilesToSafebox(dataList, invalidList, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> refreshAfterLocalInsert(integer));

    }


    /**
     * Sends the remote paths of the picked beans as one JSON array, e.g. ["/a/1.jpg","/b/2.pdf"],
     * and reports the outcome only as a toast, without reloading the list here.
     */
    private void addFilesToSafebox(ArrayList<FileCommonBean> dataList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < dataList.size(); i++) {
            jsonArray.put(dataList.get(i).getPath());
        }
        // onStart shows and onFinish hides the loading bar around the request.
        AliceManager.copySafeBoxList(jsonArray.toString(), new ReqObserver() {
            @Override public void onStart() {
                JCLog.i(TAG, "addFileToSafeBox onStart()");
                setMpbLoadingShowOrHide(View.VISIBLE);
            }

            @SuppressLint("CheckResult")
            @Override public void onSuccess(final JSONObject resp) {
                JCLog.i(TAG, "addFileToSafeBox onSuccess():" + resp.toString());

                try {
                    // A response without code or message throws JSONException, which is only
                    // printed, so no toast appears.
                    int code = resp.getInt("code");
                    String msg = resp.getString("message");
                    // Moves the toast onto the main thread.
                    Observable.just(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> showCopyResult(code, msg, integer));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override public void onFailure(int code, final String msg, final JSONObject resp) {
                JCLog.i(TAG, "addFileToSafeBox onStart()");
                JCToast.toastError(activity, code, msg);
            }

            @Override public void onFinish() {
                JCLog.i(TAG, "addFileToSafeBox onFinish()");
                setMpbLoadingShowOrHide(View.GONE);
            }

            // Code 0 shows the server message as a plain toast; any other code shows it as an
            // error.
            private void showCopyResult(final int code, final String msg, Integer integer) throws Exception {
                if (code == 0) {
                    JCToast.show(msg);
                } else {
                    JCToast.toastError(activity, code, msg);
                }
            }
        });
    }

    /**
     * Opens the picker without the storage check, in the same mode as openLocalAlbum but with the
     * boolean argument false, and closes the panel.
     */
    private void onBoxAlbumClick(Object o) throws Exception {
        PageRouter.openLocalFileSelect(this, 1, 9, 1, null, false, 2);
        selectRootLayout.setVisibility(View.GONE);
    }

    /**
     * Same as onBoxAlbumClick, with the mode used by openBoxAlbum.
     */
    private void onBoxDocClick(Object o) throws Exception {
        PageRouter.openLocalFileSelect(this, 5, 9, 1, null, false, 2);
        selectRootLayout.setVisibility(View.GONE);
    }

    private void onBackClick(Object o) throws Exception {
        finish();
    }

    private void showSelectRoot(Object o) throws Exception {
        selectRootLayout.setVisibility(View.VISIBLE);
    }

    private void onSelectCancelClick(Object o) throws Exception {
        clearSelection();
    }

    /**
     * The label doubles as the toggle state: refreshSelectionUi sets it to cancel_all only when
     * every row is ticked, and a click then clears instead of selecting.
     */
    private void onSelectAllClick(Object o) throws Exception {
        if (selectTextView.getText().equals(getResources().getString(R.string.select_all))) {
            selectAll();
        } else {
            clearSelection();
        }
    }

    private void onRefresh() {
        loadSafeBoxList();
    }

    /**
     * Both album openers do nothing when permission is denied, leaving the panel open.
     */
    private void openLocalAlbum(Boolean granted) {
        if (granted) {
            PageRouter.openLocalFileSelect(super.activity, 1, 9, 1, null, true, 2);
            selectRootLayout.setVisibility(View.GONE);
        }
    }

    private void openBoxAlbum(Boolean granted) {
        if (granted) {
            PageRouter.openLocalFileSelect(super.activity, 5, 9, 1, null, true, 2);
            selectRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Main-thread half of setMpbLoadingShowOrHide; GONE becomes INVISIBLE so the bar keeps its
     * space, and only GONE stops the pull-to-refresh spinner.
     */
    private void updateLoadingView(final int visibility, Integer integer) throws Exception {
        if (visibility == View.GONE) setRefreshing(visibility);
        if (visibility == View.GONE) {
            loadingBar.setVisibility(View.INVISIBLE);
        } else {
            loadingBar.setVisibility(visibility);
        }

    }

    /**
     * Clears any selection, then shows the loading hint and the locally known rows at once before
     * asking for the remote list. On success the answer is compared with the remote-only rows
     * cached for the current box, and the table is reread and rebound on the main thread.
     */
    @SuppressLint("CheckResult")
    private void loadSafeBoxList() {
        selectedList.clear();
        clearSelection();
        adapter.showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
        setMpbLoadingShowOrHide(View.VISIBLE);
        // The local rows are shown at once so the screen is not blank while the request runs.
        dataList = SafeBoxSyncManager.getInstance().loadLocalFileList();
        adapter.setItems(dataList);
        AliceManager.getSafeBoxList(new ReqObserver() {

            @Override public void onStart() {
                JCLog.i(TAG, "getSafeBoxList onStart()");
            }

            // Failure keeps whatever local rows are shown; the hint appears only when there are
            // none.
            @Override public void onFailure(int statusCode, final String responseString, final JSONObject errorResponse) {
                JCLog.i(TAG, "getSafeBoxList onStart()");
                JCToast.toastError(activity, statusCode, responseString);
                adapter.showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_load_fail));
            }

            @Override public void onSuccess(final JSONObject resp) {
                JCLog.i(TAG, "getSafeBoxList onSuccess():" + resp.toString());
                BoxSafeBoxConvert boxSafeBoxConvert = new BoxSafeBoxConvert(new Gson());
                CertificateBean certificateBean = boxSafeBoxConvert.convert(resp);
                // When the converter returns null, nothing is compared or redrawn.
                if (certificateBean == null) return;
                // Only rows already cached as remote for the current box tag take part in the
                // comparison.
                List<SafeBoxFileTable> remoteBoxCaches = JCDbManager.getInstance().queryOnlyRemoteSafeBoxTable(SafeBoxTableManager.getInstance().getBoxTag());
                List remoteCaches = SafeBoxTableManager.getInstance().convertToFileBeans(remoteBoxCaches);
                JCLog.d(TAG, "getRemoteFile=====" + certificateBean.list);
                JCLog.d(TAG, "remoteCache=====" + remoteCaches);
                SafeBoxSyncManager.getInstance().compareAndSync(remoteCaches, certificateBean.list, false);
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> refreshBoxList(integer));
            }

            // Rereads the table after the comparison and passes the fresh list to the sync
            // manager, both to sync and as its current list.
            private void refreshBoxList(Integer integer) throws Exception {
                List<FileCommonBean> query = SafeBoxTableManager.getInstance().queryFileBeans();
                dataList = query;
                adapter.setItems(dataList);
                SafeBoxSyncManager.getInstance().syncFile(activity, dataList);
                SafeBoxSyncManager.getInstance().setFileList(dataList);
            }

            @Override public void onFinish() {
                JCLog.i(TAG, "getSafeBoxList onFinish()");
                setMpbLoadingShowOrHide(View.GONE);
            }

        });
    }

    /**
     * Keeps selectedList in step with the checkbox; remove uses equals and drops the first equal
     * bean.
     */
    private void onItemSelectChanged(FileCommonBean fileCommonBean, boolean checked) {
        if (checked) {
            selectedList.add(fileCommonBean);
        } else {
            selectedList.remove(fileCommonBean);
        }
        refreshSelectionUi();
    }

    /**
     * The adapter is marked first, then selectedList is refilled from the adapter's own rows, so
     * it holds exactly what is shown.
     */
    private void selectAll() {
        adapter.selectAll(true);
        selectedList.clear();
        selectedList.addAll(adapter.getItems());
        refreshSelectionUi();
    }

    /**
     * The null check covers calls made before initViews has found the layout.
     */
    private void setRefreshing(int visibility) {
        if (visibility == View.VISIBLE) {
            SwipeRefreshLayout j = refreshLayout;
            if (j != null) j.setRefreshing(true);
        } else {
            SwipeRefreshLayout j = refreshLayout;
            if (j != null) j.setRefreshing(false);
        }
    }

    /**
     * Unticks every row, empties the selection and restores the normal header, which also
     * dismisses the bar.
     */
    private void clearSelection() {
        adapter.selectAll(false);
        selectedList.clear();
        refreshSelectionUi();
    }

    /**
     * Only direct children are changed; views nested deeper keep their state.
     */
    private void setLayoutEnabled(LinearLayout layout, boolean enabled) {
        layout.setEnabled(enabled);
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * With a selection, the count replaces the title and the back and add buttons hide, e.g. 3
     * ticked rows give safebox_title_select formatted with 3, and the bar is shown or refreshed;
     * with none, the normal header returns and the bar closes.
     */
    private void refreshSelectionUi() {
        if (selectedList.size() > 0) {
            backLayout.setVisibility(View.GONE);
            String title = String.format(getResources().getString(R.string.safebox_title_select), selectedList.size());
            titleView.setText(title);
            selectCancelLayout.setVisibility(View.VISIBLE);
            selectAllLayout.setVisibility(View.VISIBLE);
            addImageView.setVisibility(View.GONE);
            showActionPop();
        } else {
            addImageView.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.safebox_title));
            selectCancelLayout.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            dismissActionPop();
        }
        // The label compares the selection with dataList, not the adapter rows: 5 rows with 5
        // ticked shows cancel_all, while an empty list always shows select_all.
        if (dataList == null) dataList = new ArrayList<>();
        if (dataList.size() > 0 && (selectedList.size() == dataList.size())) {
            selectTextView.setText(getResources().getString(R.string.cancel_all));
        } else {
            selectTextView.setText(getResources().getString(R.string.select_all));
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    private List<FileCommonBean> getSelectedList() {
        return selectedList;
    }

    /**
     * Copies the selection before clearing it, so share and delete keep their beans after the
     * screen leaves selection mode.
     */
    private List<FileCommonBean> takeSelectedList() {
        ArrayList<FileCommonBean> fileCommonBeans = new ArrayList<>(selectedList);
        selectedList.clear();
        clearSelection();
        return fileCommonBeans;
    }

    /**
     * Moves the task update off the main thread, since it writes to the table and walks the list
     * under a lock.
     */
    @SuppressLint("CheckResult")
    private void onTaskFinished(final TaskInfoTable taskInfo) {
        Observable.just(1).observeOn(Schedulers.io()).subscribe(integer -> updateTaskFinished(taskInfo, integer));
    }

    /**
     * Add-source panel with the album, camera, download and box entries; onBackPressed checks its
     * visibility first.
     */
    ConstraintLayout selectRootLayout;

    /**
     * Must be matched by the unRegister in onDestroy.
     */
    private void registerEvents() {
        JCEventManager.register(eventReceiver);
    }

    /**
     * Select-all button label, read by onSelectAllClick as the current toggle state.
     */
    private AppCompatTextView selectTextView;

    private void initSelectViews() {
        selectRootLayout = findViewById(R.id.safebox_select_root);
        AppCompatImageView closeView = findViewById(R.id.aiv_close);
        View albumView = findViewById(R.id.view_album);
        View cameraView = findViewById(R.id.view_camera);
        View downloadView = findViewById(R.id.view_download);
        View boxAlbumView = findViewById(R.id.view_box_album);
        View boxDocView = findViewById(R.id.view_box_doc);
        selectTextView = findViewById(R.id.button_select_text);


        // The empty listener makes the panel consume taps, so touches on its background do not
        // reach the list below.
        selectRootLayout.setOnClickListener(v -> {
        });
        DeviceUtil.setThrottledClickListener(closeView, this::hideSelectRoot);
        DeviceUtil.setThrottledClickListener(albumView, this::onAlbumClick);
        DeviceUtil.setThrottledClickListener(cameraView, this::onCameraClick);
        DeviceUtil.setThrottledClickListener(downloadView, this::onDownloadClick);
        DeviceUtil.setThrottledClickListener(boxAlbumView, this::onBoxAlbumClick);
        DeviceUtil.setThrottledClickListener(boxDocView, this::onBoxDocClick);
    }

    /**
     * Hides the position view even when the bar was never shown.
     */
    public void dismissActionPop() {
        if (actionPopup != null && actionPopup.isShowing()) actionPopup.dismiss();
        popPositionView.setVisibility(View.GONE);
    }

    /**
     * Back closes the add-source panel first, then the action bar, and only then finishes the
     * activity.
     */
    @Override public void onBackPressed() {
        if (selectRootLayout.getVisibility() == View.VISIBLE) {
            selectRootLayout.setVisibility(View.GONE);
        } else {
            if (actionPopup != null && actionPopup.isShowing()) {
                actionPopup.dismiss();
            } else {
                finish();
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        JCEventManager.unRegister(eventReceiver);
    }

    /**
     * Reloads on every resume except after a handled result; see hasActivityResult.
     */
    @Override protected void onResume() {
        super.onResume();
        if (!hasActivityResult) {
            loadSafeBoxList();
        }
    }

    /**
     * Restores the camera state before the layout is built, so a capture that finished while the
     * activity was gone can still be processed.
     */
    @Override protected void setContent(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            cameraFilePath = savedInstanceState.getString("cameraFilePath");
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        setContentView(R.layout.activity_safebox_clamps);
        initViews();
    }

    /**
     * Keys must stay identical to those read in setContent.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraFilePath", cameraFilePath);
        outState.putParcelable("cameraUri", cameraUri);
    }

    /**
     * Callable from any thread: on the main thread the bar is updated directly, otherwise
     * updateLoadingView is posted there.
     */
    @SuppressLint("CheckResult")
    public void setMpbLoadingShowOrHide(int visibility) {
        if (MyApplication.getInstance().isMainThread()) {
            if (visibility == View.GONE) {
                loadingBar.setVisibility(View.INVISIBLE);
            } else {
                loadingBar.setVisibility(visibility);
            }
            if (visibility == View.GONE) setRefreshing(visibility);
        } else {
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> updateLoadingView(visibility, integer));
        }
    }

    /**
     * Creates the bar on first use; later calls refresh its buttons, and showPopupAt does nothing
     * while the bar is already showing.
     */
    public void showActionPop() {
        if (actionPopup == null) {
            actionPopup = new ActionPopup(activity);
        }
        popPositionView.setVisibility(View.VISIBLE);
        actionPopup.updateButtons();
        actionPopup.showAtDefault();
    }

    /**
     * Bottom bar for the current selection with sync, share and delete; it reads the enclosing
     * activity's selectedList directly.
     */
    class ActionPopup {
        private BaseActivity activity;
        private View popupView;
        private PopupWindow popupWindow;
        private LinearLayout deleteLayout;
        private LinearLayout shareLayout;
        private LinearLayout syncLayout;

        /**
         * Inflated without a parent, so its size comes from the PopupWindow built in initPopup.
         */
        ActionPopup(BaseActivity _activity) {
            activity = _activity;
            popupView = LayoutInflater.from(activity).inflate(R.layout.view_certificate_action_pop, null);
            syncLayout = popupView.findViewById(R.id.ll_sync);
            shareLayout = popupView.findViewById(R.id.ll_share);
            deleteLayout = popupView.findViewById(R.id.ll_del);
            initPopup();
        }

        private void initPopup() {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Not focusable and not outside-touchable, so the list behind stays interactive and
            // rows can still be ticked while the bar is open.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);

            // With clipping off, the window is not pushed back inside the screen bounds.
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            DeviceUtil.setThrottledClickListener(syncLayout, this::onSyncClick);
            DeviceUtil.setThrottledClickListener(shareLayout, this::onShareClick);
            DeviceUtil.setThrottledClickListener(deleteLayout, this::onDeleteClick);
        }

        private void onSyncClick(Object o) throws Exception {
            syncFile();
        }

        /**
         * Sharing needs exactly one selected bean; the type is "image" when the bean's type or its
         * name says image, otherwise "doc", and the local path is what gets shared.
         */
        private void onShareClick(Object o) throws Exception {
            if (selectedList.size() != 1) {
                JCToast.show(getResources().getString(R.string.safebox_tip_send));
                return;
            }
            List<FileCommonBean> fileCommonBeans = takeSelectedList();
            String shareType = null;
            if (fileCommonBeans.get(0).getType() != null && fileCommonBeans.get(0).getType().equals("image")) {
                shareType = "image";
            } else if (FileUtil.isImage(fileCommonBeans.get(0).getName())) {
                shareType = "image";
            } else {
                shareType = "doc";
            }
            new ShareManager(activity).shareLocalFile(fileCommonBeans.get(0).getLocalPath(), shareType);
        }

        /**
         * The selection is taken first, so the list leaves selection mode before the confirm
         * dialog appears.
         */
        private void onDeleteClick(Object o) throws Exception {
            List<FileCommonBean> fileCommonBeans = takeSelectedList();

            MediaActionUtil.confirmDeleteShared(activity, fileCommonBeans);
        }

        /**
         * With BOTTOM gravity, the y offset raises the bar above the bottom edge by that many
         * pixels.
         */
        private void showPopupAt(View v, int height) {
            if (!popupWindow.isShowing()) popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, height);
        }

        /**
         * Counts the selected beans with a local copy and those missing the local or remote path.
         * Share is on only when exactly one has a local copy; sync only when every one lacks a
         * side. A local-only plus B with both give 2 and 1, so both are off; A alone gives 1 and
         * 1, so both are on.
         */
        void updateButtons() {
            int localCount = 0;
            int remoteMissing = 0;
            for (int i = 0; i < selectedList.size(); i++) {
                FileCommonBean fileCommonBean = selectedList.get(i);
                if (!TextUtils.isEmpty(fileCommonBean.getLocalPath())) localCount++;
                if (TextUtils.isEmpty(fileCommonBean.getLocalPath()) || TextUtils.isEmpty(fileCommonBean.getPath())) {
                    remoteMissing++;
                }
            }
            setLayoutEnabled(shareLayout, localCount == 1);
            setLayoutEnabled(syncLayout, remoteMissing == selectedList.size());
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        }

        /**
         * popupWindow is built in the constructor, so it is not null here.
         */
        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void showAtDefault() {
            showAt(popupView);
        }

        /**
         * Offsets by the navigation bar height so the bar sits above the system navigation bar.
         */
        public void showAt(View v) {
            showPopupAt(v, NavigationBarUtil.getNavigationBarHeight(activity));
        }
    }

    /**
     * Hands the selection to the sync manager, then marks those rows as syncing with action 3,
     * unticks them, clears the selection and rebinds rows in place.
     */
    public void syncFile() {
        // 同步到安全盒
        List<FileCommonBean> fileCommonBeans = getSelectedList();
        SafeBoxSyncManager.getInstance().syncFile(activity, fileCommonBeans);
        List<FileCommonBean> itemList = adapter.getItems();
        // Walks the adapter rows by their select flag rather than selectedList.
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).isSelect()) {
                itemList.get(i).setAction(3);
                itemList.get(i).setSelect(false);
            }
        }
        selectedList.clear();
        refreshSelectionUi();
        adapter.refreshItems();
    }

    /**
     * Static, so it reaches activity state only through its activity field; it keeps its own copy
     * of the rows and shows one full-height placeholder row when there are none.
     */
    static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
        private SafeboxListActivity activity;
        private RecyclerView recyclerView; //用于存储外层 RecyclerView 对象, 从而获取其高度
        /**
         * Filled only by replaceItems on the main thread; getItems hands out this live list.
         */
        private List<FileCommonBean> items = new ArrayList<>();

        /**
         * Inflated once and reused as the only row while the list is empty.
         */
        private View emptyView = null;
        /**
         * View type ids: 0 for file rows, 1 for the empty placeholder.
         */
        protected int viewTypeItem = 0;
        protected int viewTypeEmpty = 1;
        private SelectListener selectListener;

        public ItemAdapter(SafeboxListActivity certificateListActivity) {
            this.activity = certificateListActivity;
            // Stable ids come from getItemId, which returns the position.
            setHasStableIds(true);

            emptyView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_empty, null);
            ((TextView) emptyView.findViewById(R.id.text)).setText(R.string.hint_loading);
        }

        @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
        public void setItems(List<FileCommonBean> _list) {
            // A null list counts as empty; the swap runs on the main thread, where RecyclerView
            // changes must happen.
            final List finalData = _list == null ? new ArrayList<>() : _list;
            JCLog.i(TAG, "setData ");
            activity.checkAndRunOnMainThread(() -> replaceItems(finalData));
        }

        @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
        public void selectAll(boolean select) {
            activity.checkAndRunOnMainThread(() -> selectAllItems(select));
        }

        /**
         * The id equals the position, so a row's id changes when earlier rows are added or
         * removed.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        @Override public void onAttachedToRecyclerView(@NonNull @org.jetbrains.annotations.NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView; // 记录外层 RecyclerView 对象
        }

        /**
         * Callable from any thread; off the main thread the text is set later through
         * setEmptyText.
         */
        @SuppressLint("CheckResult")
        void showEmptyText(String hint) {
            if (emptyView == null) return;
            if (MyApplication.getInstance().isMainThread()) {
                TextView tv = emptyView.findViewById(R.id.text);
                tv.setText(hint);
            } else {
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> setEmptyText(hint, integer));
            }

        }

        public List<FileCommonBean> getItems() {
            return items;
        }

        public void setSelectListener(SelectListener selectListener) {
            this.selectListener = selectListener;
        }

        /**
         * @initialized to: define a ItemHolder, auto drawing a standard view with the layout.
         */
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == viewTypeEmpty) {
                // The placeholder takes the RecyclerView's height at creation time, so it fills
                // the visible area.
                int height = recyclerView.getHeight(); // 通过外层 RecyclerView 对象获取到最新的高度
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyView.setLayoutParams(params);
                return new ItemHolder(viewTypeEmpty, emptyView);
            }

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_certificate_list_adapter, parent, false);
            return new ItemHolder(viewTypeItem, itemView);
        }

        /**
         * @target: convert data at position to view and show on screen.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // The placeholder has no bean to bind.
            if (getItemViewType(position) == viewTypeEmpty) {
                return;
            }
            FileCommonBean fileCommonBean = items.get(position);
            holder.bind(fileCommonBean, position);
        }

        /**
         * @target: return item count of list, if the data is empty,
         * return 1 to draw a standard view whose type is 'viewTypeEmpty'
         */
        @Override
        public int getItemCount() {
            if (items.isEmpty()) {
                return 1; // The size must be at least 1.
            } else {
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 of an empty list is the placeholder.
            if (position == 0 && items.isEmpty()) {
                return viewTypeEmpty;
            } else {
                return viewTypeItem;
            }
        }

        /**
         * Rebinds every row in place without changing the count, for beans edited directly.
         */
        @SuppressLint("CheckResult")
        public void refreshItems() {
            activity.checkAndRunOnMainThread(() -> notifyItemRangeChanged(0, getItemCount()));
        }

        /**
         * @target: manage view elements
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            /**
             * Views are looked up only for file rows; the placeholder holder leaves them null, and
             * bind never runs for it.
             */
            RoundCornerImageView iconView;
            private AppCompatImageView statusIcon;
            ImageView videoIcon;
            private TextView nameView;
            private TextView timeView;
            private TextView sizeView;
            private CheckBox checkBox;
            private View backgroundView;
            /**
             * Never assigned here, so it stays false and thumbnails load with LoadType.DEFAULT.
             */
            private boolean memoryOnly;

            ItemHolder(int itemType, @NonNull View itemView) {
                super(itemView);
                if (viewTypeItem == itemType) {
                    iconView = itemView.findViewById(R.id.icon);
                    statusIcon = itemView.findViewById(R.id.aiv_icon_status);
                    videoIcon = itemView.findViewById(R.id.iv_is_video);
                    nameView = itemView.findViewById(R.id.name);
                    timeView = itemView.findViewById(R.id.time);
                    sizeView = itemView.findViewById(R.id.size);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    backgroundView = itemView.findViewById(R.id.v_background);
                }
            }

            /**
             * The CheckBox has already toggled when the click arrives, so its state is the new
             * selection; background, bean and activity are updated to match.
             */
            private void onCheckClicked(final FileCommonBean fileCommonBean, View v) {
                boolean selected = checkBox.isChecked();
                backgroundView.setSelected(selected);
                fileCommonBean.setSelect(selected);
                if (selectListener != null) selectListener.onItemSelected(fileCommonBean, selected);
            }

            /**
             * While anything is ticked, a row tap toggles the checkbox through performClick, which
             * runs onCheckClicked; otherwise the file opens in preview, using the local path when
             * present and the remote path otherwise.
             */
            private void onItemClick(final FileCommonBean fileCommonBean, Object o) throws Exception {
                if (activity.selectedList.size() > 0) {
                    this.checkBox.performClick();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("file_path", TextUtils.isEmpty(fileCommonBean.getLocalPath()) ? fileCommonBean.getPath() : fileCommonBean.getLocalPath());
                    bundle.putString("op_tag", "image_mixed");
                    ArrayList<FileCommonBean> fileCommonBeans = new ArrayList<>();
                    fileCommonBeans.add(fileCommonBean);
                    JCPreviewManager.getInstance()
                            .openLocalCache(TextUtils.isEmpty(fileCommonBean.getLocalPath()) ? fileCommonBean.getPath() : fileCommonBean.getLocalPath(), fileCommonBeans)
                            .openLocalFile(activity, fileCommonBean.getName(), fileCommonBean.getLocalPath(), fileCommonBean, bundle);
                    activity.clearSelection();
                }
            }

            /**
             * Runs on each reuse of a holder, so the listeners are set again every time to capture
             * the current bean.
             */
            @SuppressLint("CheckResult")
            public void bind(FileCommonBean fileCommonBean, int position) {
                checkBox.setChecked(fileCommonBean.isSelect());
                backgroundView.setSelected(fileCommonBean.isSelect());
                checkBox.setOnClickListener(v -> onCheckClicked(fileCommonBean, v));
                // Image files get a thumbnail keyed by MD5, size and both remote and local paths
                // with their times; other files show a type icon loaded with Glide.
                if (FileUtil.isImage(fileCommonBean.getName())) {

                    JCLoadManager.getInstance().displayImage(iconView, JCBoxManager.getInstance().findCurrConnBoxCode(), CacheConsts.ImageType.IMAGE_THUMB, memoryOnly ? CacheConsts.LoadType.ONLY_MEM : CacheConsts.LoadType.DEFAULT,
                            fileCommonBean.getMd5(), fileCommonBean.getSize(), fileCommonBean.getPath(), fileCommonBean.getModifytime(),
                            fileCommonBean.getLocalPath(), fileCommonBean.getLocalLastModify(), 0, 0, 0, null);
                } else {
                    RequestBuilder drawableRequestBuilder = (RequestBuilder) Glide.with(itemView).load(FileUtil.getFileIconResId(fileCommonBean.getName())).fitCenter();
                    drawableRequestBuilder.into(iconView);
                }

                // Action 0 shows the done icon, 1 and 2 the refresh icon, and 3 the loading icon
                // set while a sync runs.
                if (fileCommonBean.getAction() == 0) {
                    statusIcon.setBackgroundResource(R.mipmap.icon_status_success);
                } else if (fileCommonBean.getAction() == 1 || fileCommonBean.getAction() == 2) {//更新按钮
                    statusIcon.setBackgroundResource(R.mipmap.icon_refresh_black);
                } else if (fileCommonBean.getAction() == 3) {
                    //同步到安全盒，设置为正在同步
                    statusIcon.setBackgroundResource(R.mipmap.loading);
                }
                final long modifyTime = fileCommonBean.getModifyTimeForSafeBox();
                nameView.setText(fileCommonBean.getName());
                timeView.setText(DateUtil.formatMinute(modifyTime));
                sizeView.setText(UnitUtil.formatFileSize(fileCommonBean.getSize()));
                DeviceUtil.setThrottledClickListener(itemView, o -> onItemClick(fileCommonBean, o));
            }
        }

        interface SelectListener {
            void onItemSelected(FileCommonBean fileCommonBean, boolean checked);
        }


        /**
         * Copies the given list instead of keeping it, so reassigning the caller's list changes
         * nothing until setItems runs again; an empty result switches the placeholder to the empty
         * hint.
         */
        private void replaceItems(final List finalData) {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(finalData);
            notifyDataSetChanged();
            // 数据为空时在emptyView中显示提示信息
            if (items.isEmpty()) {
                showEmptyText(resources.getString(R.string.hint_load_empty));
            }
        }

        /**
         * Sets every bean's select flag and redraws all rows; selectedList is left to the caller.
         */
        private void selectAllItems(final boolean select) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelect(select);
            }
            notifyDataSetChanged();
        }

        /**
         * Main-thread half of showEmptyText.
         */
        private void setEmptyText(final String hint, Integer integer) throws Exception {
            TextView tv = emptyView.findViewById(R.id.text);
            tv.setText(hint);
        }

        /**
         * Reports every current row as removed, the same call replaceItems makes before swapping
         * lists.
         */
        private void notifyRangeRemoved() {
            notifyItemRangeRemoved(0, getItemCount());
        }
    }
}
