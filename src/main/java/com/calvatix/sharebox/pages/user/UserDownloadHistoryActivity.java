/*
 * Shows the files that sit directly inside the two download root folders as a list, with their
 * total size and the free storage space, and lets the user select files to delete them or view one
 * file's details. Storage permission starts the flow: loadFiles scans the folders on an IO thread,
 * fills downloadedFiles under its lock, and onDataLoaded updates the views on the main thread.
 * Selection state lives in selectedFiles and selectMode, and every change to it ends in
 * setButtonTop, which swaps the top buttons, shows or hides the bottom ActionPopup and rewrites
 * the title. Event-bus messages for finished downloads and deleted local files edit the list in
 * place, and each onResume triggers a full rescan.
 */
package com.calvatix.sharebox.pages.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.util.AppUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The activity's views are looked up in init, which setContent runs right after setContentView, so
 * no view field is usable before then.
 */
@Route
public class UserDownloadHistoryActivity extends BaseActivity {
    private final static String TAG = "UserDownloadHistoryActivity";
    /**
     * The list is written from the IO scan thread and from the main thread, so every bulk replace
     * is a clear plus addAll inside synchronized(downloadedFiles), letting no reader see a
     * half-filled list.
     */
    private final List<File> downloadedFiles = Collections.synchronizedList(new ArrayList<>());
    /**
     * Touched only from main-thread click and bind handlers. Rows compare File objects with
     * equals, which compares path names.
     */
    private final Set<File> selectedFiles = new HashSet<>();
    private BaseActivity activity = this;
    /**
     * True while at least one file is selected. It decides whether a row tap toggles its checkbox
     * or opens the file.
     */
    private boolean selectMode = false;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView titleText;
    private RelativeLayout backButton;
    private RelativeLayout selectAllButton;
    private RelativeLayout selectCancelButton;
    private TextView selectText;
    private ActionPopup actionPopup;
    private BasePopup infoPop;
    private View maskView;
    private TextView totalSizeText;
    private TextView freeSizeText;
    /**
     * Strings and colors come from the application's resources, so they are available before the
     * activity is created.
     */
    private Resources resources = MyApplication.getInstance().getResources();
    private LinearLayout bottomLayout;
    private MaterialProgressBar loadingBar;

    /**
     * Registered in init and unregistered in onDestroy. Both branches work on a copy of
     * downloadedFiles and then swap the copy in under the lock.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case TASK_FINISH: {
                    JCLog.i(TAG, "TASK_FINISH:");
                    // TASK_FINISH events are expected to carry a TaskInfoTable. Any other payload
                    // makes the cast throw.
                    TaskInfoTable taskInfo = (TaskInfoTable) event.getData();
                    //所属分类文件下载目录
                    String dirDownloaded = JCDirectoryUtil.getDownloadDir(FileUtil.getFileCategory(taskInfo.getName()));
                    // Only download tasks can add a row. The category folder comes from the file
                    // name, so a finished "a.pdf" is compared against the download folder of that
                    // file's category.
                    if (TaskStates.TYPE_DOWNLOAD.equals(taskInfo.getTaskType())) {
                        // Removes one trailing slash before comparing with the category download
                        // dir. For example, "/x/Doc/" becomes "/x/Doc". The file path below joins
                        // the raw local path and the name, so "/x/Doc/" and "a.pdf" give "/x/Doc/a.pdf".
                        StringBuilder stringBuilder = new StringBuilder(taskInfo.getLocalPath());
                        if (stringBuilder.toString().endsWith("/")) {
                            stringBuilder.setLength(stringBuilder.length() - 1);
                        }
                        //判断任务是否下载到该目录
                        if (dirDownloaded.equals(stringBuilder.toString())) {
                            //更新列表并排序
                            File file = new File(taskInfo.getLocalPath(), taskInfo.getName());
                            // Adds the file only if the list does not already hold an equal File,
                            // so a repeated TASK_FINISH for the same file does not add a second
                            // row.
                            List<File> temp = new ArrayList<>(downloadedFiles);
                            if (!temp.contains(file)) {
                                temp.add(file);
                            }
                            // Uses File's natural ordering, which compares path names, not the
                            // SORT_LOCAL_TIME_ASC comparator used by the full scan.
                            Collections.sort(temp);
                            synchronized (downloadedFiles) {
                                downloadedFiles.clear();
                                downloadedFiles.addAll(temp);
                            }
                            // The size texts in the bottom bar are not recomputed here. They
                            // change on the next full load.
                            adapter.setItems(temp);
                        }
                    }
                }
                break;
                case FILE_DELETE_LOCAL_LIST: {
                    // A missing list is ignored, and neither the view nor the rescan below is
                    // touched.
                    if (event.getDataList() == null) {
                        return;
                    }

                    List<File> temp = new ArrayList<>(downloadedFiles);
                    List<FileCommonBean> deleteBeans = new ArrayList<>(event.getDataList());
                    JCLog.i(TAG, "FILE_DELETE_LOCAL_LIST deleteBeans: " + deleteBeans);
                    // Nothing to match, so the method returns before setItems and before the
                    // rescan.
                    if (temp.isEmpty() || deleteBeans.isEmpty())
                        return;
                    for (Iterator<File> it = temp.iterator(); it.hasNext(); ) {
                        File file = it.next();
                        // Null entries are dropped from the copy while walking it.
                        if (file == null) {
                            it.remove();
                            continue;
                        }

                        JCLog.i(TAG, "FILE_DELETE_LOCAL_LIST file: " + file.getAbsolutePath());
                        // Each file is compared with the remaining beans by absolute path against
                        // the bean's local path.
                        for (Iterator<FileCommonBean> iterator = deleteBeans.iterator(); iterator.hasNext(); ) {
                            FileCommonBean bean = iterator.next();
                            if (bean == null) {
                                iterator.remove();
                                continue;
                            }

                            JCLog.i(TAG, "FILE_DELETE_LOCAL_LIST bean: " + bean.getLocalPath());
                            // On a match, both the file and the bean are removed and the inner
                            // loop stops, so one bean removes at most one file. With files /a/1
                            // and /a/2 and a single bean for /a/2, only /a/2 leaves the list.
                            if (Objects.equals(file.getAbsolutePath(), bean.getLocalPath())) {
                                it.remove();
                                iterator.remove();
                                JCLog.i(TAG, "FILE_DELETE_LOCAL_LIST remove it! ");
                                break;
                            }
                        }
                    }

                    // The trimmed copy replaces the shared list at once, so the row disappears
                    // before the rescan below finishes.
                    synchronized (downloadedFiles) {
                        downloadedFiles.clear();
                        downloadedFiles.addAll(temp);
                    }
                    adapter.setItems(temp);
                    // A full rescan then runs, if storage permission is granted, and it recomputes
                    // the total and free size texts.
                    getFileList();
                    MyApplication.getInstance().deleteMapData();
                }
                break;
            }
        }
    };

    // 加载完成回调，totalSize 为文件总大小
    private void onDataLoaded(Long totalSize) throws Exception {
        // Runs on the main thread as the onNext consumer of loadFiles, with totalSize being the
        // summed byte length of the scanned files. The empty case hides the bottom bar, and
        // otherwise both size lines are formatted through UnitUtil.
        if (downloadedFiles.isEmpty()) {
            adapter.showEmptyHint(MyApplication.getInstance().getResources().getString(R.string.hint_load_empty));
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
                totalSizeText.setText(String.format(getResources().getString(R.string.activity_downloaded_totle_size), UnitUtil.formatFileSize(totalSize)));
            freeSizeText.setText(String.format(getResources().getString(R.string.activity_downloaded_available_space), UnitUtil.formatFileSize(AppUtil.getFreeStorageSize())));
        }
        // setItems copies the list into the adapter, so later changes to downloadedFiles reach the
        // screen only through another setItems call.
        adapter.setItems(downloadedFiles);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Hides the loading bar that loadFiles showed and refreshes the buttons, since a new list
        // size can change the select-all label.
        loadingBar.setVisibility(View.INVISIBLE);
        setButtonTop();
    }

    private void onStoragePermission(Boolean granted) {
        // Without permission nothing is loaded, and the loading hint stays as it was.
        if (!granted) return;
        loadFiles();
    }

    /**
     * Bound to the swipe gesture. It takes the same permission-checked path as onResume.
     */
    private void refreshFiles() {
        getFileList();
    }

    /**
     * The action popup is dismissed before finishing.
     */
    private void onBackClick(Object v) throws Exception {
        dismissActionPopup();
        finish();
    }

    private void onSelectAllClick(Object v) throws Exception {
        List<File> snapshot = new ArrayList<>(downloadedFiles);
        // Compares against a snapshot, so the choice is stable even while the scan thread replaces
        // the list. If every current file is already selected, the tap clears the selection;
        // otherwise it adds all of them.
        if (selectedFiles.containsAll(snapshot)) {
            clearSelection();
        } else {
            addAllToSelection(snapshot);
        }
    }

    private void onCancelSelectClick(Object v) throws Exception {
        exitSelectMode();
    }

    /**
     * Bound to taps on the dimmed mask behind the info popup.
     */
    private void onInfoClick(Unit unit) throws Exception {
        dismissInfoPop();
    }

    private void openSelectedFiles() {
        // Opens each selected file through the preview manager, passing downloadedFiles as the
        // list to browse, and then leaves select mode. An empty selection does nothing.
        if (selectedFiles.isEmpty()) return;
        for (File file : selectedFiles) {
            Bundle options = new Bundle();
            options.putString("file_path", file.getAbsolutePath());
            options.putString("op_tag", "image_local");
            JCPreviewManager.getInstance().openLocalCache(file.getName(), downloadedFiles)
                    .openLocalFile(activity, file.getName(), file.getAbsolutePath(), file, options);
        }
        exitSelectMode();
    }

    @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
    private void clearSelection() {
        JCLog.i(TAG, "removeAllFromSelectPool");
        // Empties the selection and leaves select mode. A full rebind unchecks every visible row,
        // and setButtonTop hides the action popup.
        selectedFiles.clear();
        selectMode = false;
        adapter.notifyDataSetChanged();
        setButtonTop();
    }

    @SuppressLint("CheckResult")
    private void selectFile(File file) {
        // Selecting always enters select mode, even when the file was already selected.
        selectMode = true;
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);
            // 只刷新单个 item
            if (adapter != null) {
                // Only the changed row is rebound. A file that is not in the adapter's list gives
                // -1 and no row is refreshed.
                int position = adapter.getItems().indexOf(file);
                if (position >= 0) {
                    adapter.refreshItem(position);
                }
            }
        }
        setButtonTop();
    }

    @SuppressLint("CheckResult")
    private void deselectFile(File file) {
        // Removing the last selected file turns selectMode off, so setButtonTop restores the back
        // button and hides the popup.
        selectedFiles.remove(file);
        // 只刷新单个 item
        if (adapter != null) {
            int position = adapter.getItems().indexOf(file);
            if (position >= 0) {
                adapter.refreshItem(position);
            }
        }
        selectMode = !selectedFiles.isEmpty();
        setButtonTop();
    }

    @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
    private void addAllToSelection(List<File> list) {
        JCLog.i(TAG, "addToSelectPool() list=" + list.size());
        selectMode = true;
        // The set skips files that are already selected, so the count stays equal to the number of
        // distinct files.
        selectedFiles.addAll(list);
        adapter.notifyDataSetChanged();
        JCLog.i(TAG, "addToSelectPool() mSelectedPool=" + selectedFiles.size());
        setButtonTop();
    }

    private void updateTitle() {
        if (this.selectMode) {
            // In select mode the title shows the selected count from the select_count format.
            String title = String.format(resources.getString(R.string.select_count),
                    selectedFiles.size());
            SpannableStringBuilder style = new SpannableStringBuilder(title);
            // Colors the characters from index 2 up to, but not including, the last one. A
            // 7-character title colors indices 2 to 5. The title must be at least 3 characters
            // long, or setSpan throws.
            style.setSpan(new ForegroundColorSpan(resources.getColor(R.color.colorRed)), 2, title.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
            titleText.setText(style);
        } else {
            titleText.setText(resources.getString(R.string.mine_download_manager));
        }
    }

    /**
     * Single place that syncs the header with the selection state. Every selection change ends
     * here.
     */
    private void setButtonTop() {
        if (this.selectMode) {
            selectAllButton.setVisibility(View.VISIBLE);
            selectCancelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            // showActionPopup also re-evaluates whether the detail item is enabled, so it follows
            // the selection count even when the popup is already visible.
            showActionPopup();
            // Only the counts are compared. With 3 files listed and 3 selected, the button offers
            // cancel_all; with 2 of 3 selected, it offers select_all.
            if (selectedFiles.size() == downloadedFiles.size()) {
                selectText.setText(activity.getResources().getString(R.string.cancel_all));
            } else {
                selectText.setText(activity.getResources().getString(R.string.select_all));
            }
        } else {
            selectAllButton.setVisibility(View.GONE);
            selectCancelButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            dismissActionPopup();
        }
        updateTitle();
    }

    /**
     * The mask is shown together with the status bar mask while the info popup is open, and
     * hideMask restores both.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    /**
     * Runs once from setContent, after the layout is set.
     */
    private void init() {
        maskView = findViewById(R.id.mask_black);
        recyclerView = findViewById(R.id.rv_catalog);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.button_back);
        selectAllButton = findViewById(R.id.button_select_all);
        selectCancelButton = findViewById(R.id.button_select_cancel);
        selectText = findViewById(R.id.button_select_text);
        totalSizeText = findViewById(R.id.tv_total_size);
        freeSizeText = findViewById(R.id.tv_free_size);
        bottomLayout = findViewById(R.id.ll_bottom);

        // 绑定 ProgressBar
        loadingBar = findViewById(R.id.mpb_loading);

        // A pull-to-refresh goes through the permission check before any rescan.
        swipeRefreshLayout.setOnRefreshListener(this::refreshFiles);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter is created before any load, so loadFiles can show its loading hint right
        // away.
        adapter = new FileListAdapter();
        recyclerView.setAdapter(adapter);


        DeviceUtil.setThrottledClickListener(backButton, v -> onBackClick(v));
        DeviceUtil.setThrottledClickListener(selectAllButton, v -> onSelectAllClick(v));
        DeviceUtil.setThrottledClickListener(selectCancelButton, v -> onCancelSelectClick(v));
        // From here on, task and delete events reach this screen until onDestroy unregisters the
        // receiver.
        JCEventManager.register(eventReceiver);
    }


    @SuppressLint("CheckResult")
    private void deleteSelectedFiles() {
        JCLog.i(TAG, "deleteFiles()");
        // An empty selection returns early and stays in select mode.
        if (selectedFiles.isEmpty()) return;
        List<FileCommonBean> deleteBeans = new ArrayList<>();
        for (File file : selectedFiles) {
            // Files that no longer exist on disk are skipped and are not passed on.
            if (!file.exists()) continue;
            FileCommonBean bean = FileUtil.toFileCommonBean(file);

            deleteBeans.add(bean);
        }

        if (!deleteBeans.isEmpty()) {
            // Rows are not removed here. The FILE_DELETE_LOCAL_LIST branch of the receiver removes
            // them and starts a rescan.
            MediaActionUtil.deleteLocalList(super.activity, deleteBeans);
        }
        // Select mode ends right after the request, whether or not any bean was built.
        exitSelectMode();
    }

    /**
     * 异步加载文件列表
     */
    @SuppressLint("CheckResult")
    private void loadFiles() {
        // 开始加载时显示加载动画
        loadingBar.setVisibility(View.VISIBLE);
        // The shared empty view shows the loading text until onDataLoaded or the error path
        // replaces it.
        adapter.showEmptyHint(MyApplication.getInstance().getResources().getString(R.string.hint_loading));

        // The scan runs on the IO scheduler. Both the result and any error are delivered on the
        // Android main thread, so the callbacks may touch views.
        Observable.<Long>create(emitter -> {
                    loadFilesInBackground(emitter);
                }).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::onDataLoaded,
                        throwable -> {
                            // Errors are logged, and the loading bar and the swipe-refresh state
                            // are turned off.
                            JCLog.w(TAG, "Get data fail:" + throwable.getMessage());
                            // On failure downloadedFiles keeps whatever it held, and the adapter
                            // is not reset.
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            loadingBar.setVisibility(View.INVISIBLE);
                            adapter.showEmptyHint(resources.getString(R.string.hint_load_empty));
                        }
                );
    }

    /**
     * 后台加载文件：扫描下载目录
     */
    private void loadFilesInBackground(ObservableEmitter<Long> emitter) throws Exception {
        // 本地文件下载目录
        String downloadLocalDir = JCDirectoryUtil.getFileDownloadRootDir();
        // 本地图片视频下载目录
        String downloadMediaDir = JCDirectoryUtil.getImageVideoDownloadRootDir();

        // 扫描本地目录获取实际文件列表（不查询数据库）
        FileScanResult localResult = scanDirectory(downloadLocalDir);
        // The two roots are scanned separately. A missing or empty root gives null and adds
        // nothing.
        FileScanResult mediaResult = scanDirectory(downloadMediaDir);

        // 合并文件列表并去重
        Set<File> fileSet = new HashSet<>();
        // Sum of the lengths of the files that each scan kept, in bytes.
        long totalSize = 0;

        // A result with no files adds no files and no size.
        if (localResult != null && localResult.hasFiles()) {
            fileSet.addAll(localResult.files);
            totalSize += localResult.totalSize;
        }

        if (mediaResult != null && mediaResult.hasFiles()) {
            fileSet.addAll(mediaResult.files);
            totalSize += mediaResult.totalSize;
        }

        // 排序
        List<File> files = new ArrayList<>(fileSet);
        // Zero or one file needs no sorting. Otherwise the files are ordered with the
        // SORT_LOCAL_TIME_ASC comparator.
        if (fileSet.size() > 1) {
            Collections.sort(files, FileComparators.getComparator(FileComparators.SORT_LOCAL_TIME_ASC));
        }

        // 同步更新列表数据
        synchronized (downloadedFiles) {
            // The list is replaced here, on the IO thread, before onDataLoaded runs on the main
            // thread and hands it to the adapter.
            downloadedFiles.clear();
            downloadedFiles.addAll(files);
        }

        // 通过 emitter 转发结果
        emitter.onNext(totalSize);
        // One onNext followed by onComplete, so onDataLoaded runs once per load.
        emitter.onComplete();
    }

    /**
     * 扫描目录，获取文件列表
     */
    private FileScanResult scanDirectory(String dirPath) {
        File dirFile = new File(dirPath);
        // A path that is missing or is not a folder returns null.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return null;
        }

        // listFiles gives null when the folder cannot be read. That case and an empty folder both
        // return null.
        File[] children = dirFile.listFiles();
        if (children == null || children.length <= 0) {
            return null;
        }

        FileScanResult result = new FileScanResult();
        List<File> files = new ArrayList<>();
        long totalSize = 0;

        for (File file : children) {
            // Only regular files directly inside the folder count. Subfolders are not entered.
            if (!file.exists() || !file.isFile()) {
                continue;
            }

            // 跳过 .hwbk 与 .fxyh 文件
            if (file.getName().endsWith(".hwbk") ||
                    file.getName().endsWith(".fxyh")) {
                // Names ending in .hwbk or .fxyh are skipped and do not add to the size. A folder
                // with a.pdf of 100 bytes, b.hwbk of 50 bytes and a subfolder gives [a.pdf] and a
                // total of 100.
                continue;
            }

            files.add(file);
            totalSize += file.length();
        }

        // If every child was filtered out, the result holds an empty list and 0, and hasFiles
        // reports false.
        result.files = files;
        result.totalSize = totalSize;
        return result;
    }

    /**
     * 文件扫描结果封装
     */
    class FileScanResult {
        /**
         * Files kept by one scan, and below, the sum of their lengths in bytes.
         */
        List<File> files;
        long totalSize;

        /**
         * The caller reads files and totalSize only when this is true.
         */
        boolean hasFiles() {
            return files != null && !files.isEmpty();
        }
    }

    /**
     * Hides the info popup and the mask. The action popup comes back only if a selection is still
     * active.
     */
    public void dismissInfoPop() {
        if (infoPop != null && infoPop.isShowing()) {
            infoPop.dismiss();
        }
        hideMask();
        if (selectMode) {
            showActionPopup();
        }
    }

    /**
     * Does nothing unless exactly one file is selected, which matches the detail item being
     * enabled only for a single selection.
     */
    @SuppressLint("CheckResult")
    public void showInfoPop() {
        if (selectedFiles.size() != 1)
            return;
        File fileCommonBean = null;
        // The set holds exactly one element here, so the loop leaves that element in the variable.
        for (File f : selectedFiles) {
            fileCommonBean = f;
        }
        if (fileCommonBean == null)
            return;

        // Created on first use and reused. Its onDismiss routes back to dismissInfoPop, so every
        // way of closing it also hides the mask.
        if (infoPop == null) {
            infoPop = new BasePopup(activity) {
                @Override
                public void onDismiss() {
                    UserDownloadHistoryActivity.this.dismissInfoPop();
                }
            };
        }

        // A tap on the mask closes the info popup through onInfoClick.
        RxView.clicks(maskView).subscribe(v -> onInfoClick(v));
        showMask();
        infoPop.show(fileCommonBean, activity.getWindow().getDecorView());
        // The action popup is hidden while the info popup is up, and dismissInfoPop shows it
        // again.
        dismissActionPopup();
    }

    public void getFileList() {
        // Every list reload, whether from resume, refresh or deletion, goes through this
        // permission check.
        checkStoragePermission(granted -> onStoragePermission(granted));
    }

    /**
     * Leaving select mode is the same as clearing the selection.
     */
    void exitSelectMode() {
        clearSelection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
        // Stops the refresh spinner if the activity is paused during a pull.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
        // The list is rescanned on every resume, so files changed while the screen was away show
        // up. Any action popup left over from before is dismissed.
        getFileList();
        dismissActionPopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init, so the receiver no longer touches this activity's
        // views.
        JCEventManager.unRegister(eventReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back closes the info popup first, then leaves select mode, and only then finishes.
        if (infoPop != null && infoPop.isShowing()) {
            dismissInfoPop();
        } else if (selectMode) {
            exitSelectMode();
        } else {
            finish();
        }
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        JCLog.i(TAG, "setContent()");
        // The layout must be set before init runs, because init looks up every view by id.
        setContentView(R.layout.activity_downloaded);
        init();
    }

    /**
     * Bottom bar with delete and detail actions. It is shown whenever setButtonTop runs in select
     * mode.
     */
    class ActionPopup {
        private LinearLayout deleteLayout;
        private LinearLayout detailLayout;
        private PopupWindow popupWindow;
        private View view;

        ActionPopup(Context context) {
            // The layout is inflated without a parent, and the PopupWindow in initPopup provides
            // its window.
            this.view = LayoutInflater.from(context).inflate(R.layout.view_downloaded_action_pop, null);
            this.deleteLayout = view.findViewById(R.id.ll_del);
            this.detailLayout = view.findViewById(R.id.ll_detail);
            initPopup();
        }

        private void initPopup() {
            popupWindow = new PopupWindow(this.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Not focusable and not closed by outside touches, so the list under it stays
            // scrollable and tappable while selecting.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            // Clipping is turned off so the popup may be placed over the navigation bar area.
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(deleteLayout, v -> onDeleteClick(v));
            DeviceUtil.setThrottledClickListener(detailLayout, v -> onDetailClick(v));
        }

        /**
         * Enables or disables the layout and its direct children together, so the child views show
         * the disabled state too.
         */
        private void setItemsEnabled(LinearLayout ll, boolean b) {
            ll.setEnabled(b);
            for (int i = 0; i < ll.getChildCount(); i++) {
                View view = ll.getChildAt(i);
                view.setEnabled(b);
            }
        }

        private void onDeleteClick(Object v) throws Exception {
            deleteSelectedFiles();
        }

        private void onDetailClick(Object v) throws Exception {
            showInfoPop();
        }

        /**
         * The detail state is refreshed on every call, but showAtLocation runs only when the popup
         * is hidden, which avoids adding a second window.
         */
        private void showAt(View view, int y) {
            updateDetailEnabled();
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, y);
            }
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * popupWindow is created in the constructor, so this never meets a null.
         */
        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void show(View view) {
            // Anchored to the bottom of the window and raised by the navigation bar height, so it
            // sits above that bar.
            showAt(view, NavigationBarUtil.getNavigationBarHeight(activity));
        }

        public void updateDetailEnabled() {
            // Detail needs exactly one selected file. With 0 or 2 or more, the item is greyed out.
            setItemsEnabled(detailLayout, 1 == selectedFiles.size());
        }
    }

    /**
     * Safe to call before the popup exists. It does nothing while actionPopup is null.
     */
    private void dismissActionPopup() {
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
    }

    private void showActionPopup() {
        // Built lazily, so the popup is inflated only on the first entry into select mode.
        if (actionPopup == null) {
            actionPopup = new ActionPopup(this);
        }
        actionPopup.show(getWindow().getDecorView());
    }

    /**
     * Holds its own copy of the rows. When the copy is empty it shows one placeholder row built
     * from a single shared empty view.
     */
    public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

        List<File> items = new ArrayList<>();
        private final int itemType = 0;
        /**
         * View type of the placeholder row, which onCreateViewHolder and onBindViewHolder both
         * check.
         */
        private final int emptyType = 3;
        private View emptyView;
        private RecyclerView recyclerView;

        FileListAdapter() {
            // Ids are row positions, so an id names a position and not a file.
            setHasStableIds(true);
            // Inflated once and reused for every placeholder row. Its text starts as the loading
            // hint.
            this.emptyView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_empty, null);
            ((TextView) emptyView.findViewById(R.id.text)).setText(resources.getString(R.string.hint_loading));
        }

        public List<File> getItems() {
            return items;
        }

        // 刷新单个 item
        public void refreshItem(int position) {
            // Rebinds one row, so only that row's checkbox and background change.
            notifyItemChanged(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            // The placeholder row has no file to bind.
            if (getItemViewType(position) == emptyType) {
                return;
            }
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == emptyType) {
                // The placeholder fills the RecyclerView's current height. recyclerView is set in
                // onAttachedToRecyclerView, which runs before any holder is created.
                int height = this.recyclerView.getHeight();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyView.setLayoutParams(lp);
                return new FileViewHolder(emptyType, emptyView);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_my_box_folder_adapter, parent, false);
                return new FileViewHolder(itemType, view);
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<File> datas) {
            // Reports the old rows as removed, then replaces the contents and signals a full
            // change. The list passed in is copied, not kept.
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(datas);
            notifyDataSetChanged();

            // 列表为空时显示空提示
            if (items.isEmpty()) {
                // An empty result switches the placeholder text from loading to the empty hint.
                showEmptyHint(resources.getString(R.string.hint_load_empty));
            }
        }

        @Override
        public int getItemCount() {
            int size = items.size();
            // When there are no files, the count is 1 for the placeholder. With 5 files it is 5.
            if (emptyView != null && size == 0) {
                size++;
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 of an empty list is the only placeholder position.
            if (emptyView != null && items.isEmpty() && position == 0) {
                return emptyType;
            }
            return itemType;
        }

        @SuppressLint("CheckResult")
        void showEmptyHint(String text) {
            if (emptyView == null) return;
            // Views may be touched only on the main thread. From any other thread, the text change
            // is posted to the main scheduler.
            if (MyApplication.getInstance().isMainThread()) {
                ((TextView) emptyView.findViewById(R.id.text)).setText(text);
            } else {
                Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(res -> setEmptyTextAsync(text, res));
            }
        }

        /**
         * Main-thread target of the posted update. The emitted integer is not used.
         */
        private void setEmptyTextAsync(final String text, Integer res) throws Exception {
            ((TextView) emptyView.findViewById(R.id.text)).setText(text);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Kept so the placeholder can size itself to the list's height.
            this.recyclerView = recyclerView;
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView timeText;
            TextView sizeText;
            CheckBox checkBox;
            ImageView iconView;
            View backgroundView;
            View checkClickArea;

            /**
             * Placeholder holders skip the view lookups, so their view fields stay null and bind
             * is never called for them.
             */
            public FileViewHolder(int itemType, @NonNull View itemView) {
                super(itemView);
                if (itemType == emptyType) {
                    return;
                }
                nameText = itemView.findViewById(R.id.name);
                timeText = itemView.findViewById(R.id.time);
                sizeText = itemView.findViewById(R.id.size);
                checkBox = itemView.findViewById(R.id.checkbox);
                iconView = itemView.findViewById(R.id.icon);
                backgroundView = itemView.findViewById(R.id.v_background);
                checkClickArea = itemView.findViewById(R.id.v_check_click_area);
            }

            private void onItemClick(final File file, View v) {
                if (selectMode) {
                    // In select mode a row tap toggles the checkbox, and that goes through the
                    // same click handler as a direct tap on it.
                    checkBox.performClick();
                } else {
                    Bundle options = new Bundle();
                    options.putString("file_path", file.getAbsolutePath());
                    options.putString("op_tag", "image_local");
                    JCPreviewManager.getInstance().openLocalCache(file.getName(), downloadedFiles)
                            .openLocalFile(activity, file.getName(), file.getAbsolutePath(), file, options);
                }
            }

            private void onCheckChanged(final File file, Unit unit) throws Exception {
                // CheckBox.performClick toggles the checked state before the click listeners run,
                // so isChecked here is already the new state.
                if (checkBox.isChecked()) {
                    selectFile(file);
                } else {
                    deselectFile(file);
                }
            }

            /**
             * The larger check area forwards taps to the checkbox so the toggle runs through the
             * same handler.
             */
            private void onCheckAreaClick(View v) {
                checkBox.performClick();
            }

            @SuppressLint("CheckResult")
            public void bind(File datas) {
                nameText.setText(datas.getName());
                // Dates in the current year use the short month-day form; older dates use the full
                // date form.
                if (DateUtil.isSameYearAsNow(datas.lastModified())) {
                    timeText.setText(DateUtil.formatShortMonthDay(datas.lastModified()));
                } else {
                    timeText.setText(DateUtil.formatChineseDateNoPadding(datas.lastModified()));
                }
                sizeText.setText(UnitUtil.formatFileSize(datas.length()));

                // The checkbox and the background reflect selectedFiles, so a recycled row shows
                // the state of the file it now holds.
                boolean selected = selectedFiles.contains(datas);
                checkBox.setChecked(selected);
                backgroundView.setSelected(selected);
                // The thumbnail is requested with the file's local path, size and modification
                // time.
                JCLoadManager.getInstance().displayImage(iconView, JCBoxManager.getInstance().findCurrConnBoxCode(),
                        CacheConsts.ImageType.IMAGE_THUMB, null, null, datas.length(), null,
                        0L, datas.getAbsolutePath(), datas.lastModified(), 0, 0, 0, null);
                // Listeners are set again on each bind, so they always act on the file now shown
                // in the row.
                itemView.setOnClickListener(v -> onItemClick(datas, v));
                RxView.clicks(checkBox).subscribe(v -> onCheckChanged(datas, v));
                checkClickArea.setOnClickListener(this::onCheckAreaClick);
            }
        }
    }
}
