/*
 * Lists local audio files grouped by scan directory, with name search, an eight-mode sort and a
 * directory switcher. init wires the views and calls getFileList, which asks for storage
 * permission and, once granted, runs JCLocalFileManager's load on an io thread through an
 * Observable. Each map the loader delivers passes through extractFileList, which caches it in
 * dirFileMap, marks the selected directory and returns that directory's files; displayList then
 * sorts them, clears the search and refills allFiles and filteredFiles for the adapter. Search,
 * sort and directory changes all work from the cached dirFileMap, currentDir and sortMode without
 * reloading.
 */
package com.calvatix.jcrc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.annotation.ActivityBinding;
import lib.core.app.action.FileOpener;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.AlbumPopupWindow;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.utils.FileUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionDialogs;
import com.calvatix.sharebox.permission.PermissionHelper;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Owns the list state shared by the loader callbacks, the search box, the sort popup and the
 * directory popup; the inner classes read sortMode, sortLayout and context directly.
 */
@ActivityBinding
public class JcrcLocalAudioActivity extends BaseActivity { /// 显示东西的页面
    private static final String TAG = "JcrcLocalAudioActivity";
    private SortPopup sortPopup;
    private JcrcLocalAudioActivity.AudioAdapter audioAdapter;
    private AppCompatTextView titleView;
    private RelativeLayout sortLayout;
    private RecyclerView recyclerView;
    /**
     * allFiles is the sorted list for currentDir. filteredFiles is the subset of allFiles matching
     * the search text, rebuilt from allFiles by filterByName and handed to the adapter.
     */
    private List<FileCommonBean> allFiles = new ArrayList<>();
    private List<FileCommonBean> filteredFiles = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private JcrcLocalAudioActivity context = this;
    private String dataType;
    private EditText searchEdit;
    private MaterialProgressBar progressBar;
    /**
     * Stays null until the first load; extractFileList then selects the first directory in the
     * loader's list.
     */
    private CustomScanDirEntity.CustomScanDirBean currentDir = null;
    private AlbumPopupWindow dirPopup;
    /**
     * Replaced on every loader callback. It maps JCLocalFileManager.KEY to the list of directory
     * beans, and each directory's showName to that directory's file list.
     */
    private HashMap<String, List> dirFileMap; // 这个包含了所有文件
    @Override
    public void setContent(@Nullable Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the keyboard opens for the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.jcrc_activity_local_audio);
        init();
    }

    @SuppressLint("CheckResult")
    private void init() {

        titleView = findViewById(R.id.tv_title);
        RelativeLayout backButton = findViewById(R.id.button_back);
        RelativeLayout titleLayout = findViewById(R.id.rl_title);
        sortLayout = findViewById(R.id.rl_sort);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        searchEdit = findViewById(R.id.et_search);
        progressBar = findViewById(R.id.mpb_loading);

        // The cast gives the method reference the target type Consumer<Unit> that setOnClick is
        // called with here.
        ViewUtils.setOnClick(backButton, (Consumer<Unit>) this::onBackClicked);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context,
                RecyclerView.VERTICAL, false));
        // The adapter is created only once, so a repeated init keeps the existing instance and its
        // items.
        if (null == audioAdapter) {
            audioAdapter = new AudioAdapter();
        }
        // Inflated without a parent, so setEmptyView must supply MATCH_PARENT layout params
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.jcrc_view_file_list_empty, null);
        setEmptyView(audioAdapter, view);
        recyclerView.setAdapter(audioAdapter);
        context.closeDefaultAnimator(recyclerView);

        //下拉刷新
        refreshLayout.setOnRefreshListener(() -> getFileList());

        //用于过滤搜索。
        RxTextView.textChanges(searchEdit)
                .subscribe(this::filterByName);

        //排序窗口
        RxView.clicks(sortLayout).subscribe(this::showSortPopup);

        //修改目录的按钮
        dirPopup = new AlbumPopupWindow(context, titleLayout);
        // Tapping the title bar opens the directory popup, which dirPopup anchors to the same
        // layout.
        ViewUtils.setOnClick(titleLayout, this::showDirPopup);
        // A chosen directory is shown from the cached dirFileMap, with no new file load.
        dirPopup.setOnDirSelectedListener(this::onDirSelected);
        // 获取文件列表
        getFileList() ;
    }

    /**
     * Each permission outcome clears the pull-to-refresh spinner. In the granted path this happens
     * right after the asynchronous load starts, not when it finishes; the progress bar tracks the
     * load instead.
     */
    @SuppressLint("CheckResult")
    private void getFileList() {
        // 检查储存权限
        PermissionHelper.with(context).permissions(PermissionConstants.Group.STORAGE).callback(new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                loadAudioFiles("audio");
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onPermissonReject(String[] permisson) {
                PermissionDialogs.showRejectDialog(context, this, permisson);
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void shouldShowRational(String[] permisson) {
                JCToast.show(MyApplication.getInstance().getString(R.string.permission_storage_denied));
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }).request();
    }

    /**
     * The stream may deliver several lists: one per partial callback plus the final one. Each goes
     * to displayList on the main thread, completion hides the progress bar, and errors go to
     * onLoadError.
     */
    @SuppressLint("CheckResult")
    private void loadAudioFiles(String dataType) {
        showLoadingProgress();

        // create defers the loader call until subscribe, and subscribeOn makes that call start on
        // an io thread; the emitter is handed to both loader callbacks.
        Observable.create((ObservableEmitter<List<FileCommonBean>> emitter) -> loadFileList(dataType, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::displayList,
                        this::onLoadError,
                        this::hideLoadingProgress
                );
    }

    private void loadFileList(final String dataType, final ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        // The first callback only emits, while the second emits and then completes the stream, so
        // the complete callback must come last.
        JCLocalFileManager.getInstance().startFileLoad(dataType,
                hashMap -> emitPartialList(emitter, hashMap),
                hashMap -> emitCompleteList(emitter, hashMap)
        );
    }

    private void emitPartialList(final ObservableEmitter<List<FileCommonBean>> emitter,
                                 final HashMap hashMap) {
        final List<FileCommonBean> fileList = extractFileList(hashMap);
        // A null list (no directory entry in the map) is skipped rather than emitted, because
        // RxJava rejects null items.
        if (null != fileList) {
            emitter.onNext(fileList);
        }
    }

    private void emitCompleteList(final ObservableEmitter<List<FileCommonBean>> emitter,
                                  final HashMap hashMap) {
        final List<FileCommonBean> fileList = extractFileList(hashMap);
        if (null != fileList) {
            emitter.onNext(fileList);
        }
        // Completes even when the list is null, so hideLoadingProgress still runs.
        emitter.onComplete();
    }

    /**
     * Stops both the spinner and the progress bar; the current list stays on screen.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
        hideLoadingProgress();
    }

    /**
     * Caches the map, then sets each directory bean's state flag so that only the current
     * directory is marked. Example: dirs [A, B] with currentDir B from an earlier load gives
     * A.state false and B.state true, and it returns map.get("B"). The result is null if the map
     * has no entry under that showName.
     */
    private List<FileCommonBean> extractFileList(HashMap<String, List> hashMap) {
        dirFileMap = hashMap;
        List dirsList = hashMap.get(JCLocalFileManager.KEY);
        if (null == dirsList) {
            JCLog.e(TAG, "getAdapterData() DirList is null!hashMap=" + hashMap);
            return null;
        }

        // On the first load, index 0 becomes both the selected directory and currentDir.
        if (null == currentDir) {
            ((CustomScanDirEntity.CustomScanDirBean) dirsList.get(0)).state = true;
            currentDir = (CustomScanDirEntity.CustomScanDirBean) dirsList.get(0);
        } else {
            // Directories are matched by showName, so a bean kept from an earlier map still
            // matches its counterpart in the new list.
            for (int i = 0; i < dirsList.size(); i++) {
                if (((CustomScanDirEntity.CustomScanDirBean) dirsList.get(i)).showName
                        .equals(currentDir.showName)) {
                    ((CustomScanDirEntity.CustomScanDirBean) dirsList.get(i)).state = true;
                } else {
                    ((CustomScanDirEntity.CustomScanDirBean) dirsList.get(i)).state = false;
                }
            }
        }

        // The popup always receives the newest directory list with its state flags already set.
        dirPopup.setDirs(dirsList);
        return hashMap.get(currentDir.showName);
    }

    /**
     * Routing through Observable.just with observeOn lets this be called from any thread while the
     * view change runs on the main thread. The emitted value 1 is ignored.
     */
    @SuppressLint("CheckResult")
    private void showLoadingProgress() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((integer) -> showProgressBar(integer));
    }

    @SuppressLint("CheckResult")
    private void hideLoadingProgress() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((integer) -> hideProgressBar(integer));
    }

    /**
     * Sorts the incoming list in place, so the list stored in dirFileMap is reordered too.
     * Clearing the search text fires the search listener on the old allFiles, but the lists are
     * rebuilt below, so the final result is the full sorted list.
     */
    private void displayList(final List<FileCommonBean> fileList) {
        // A null list (a directory with no entry) is shown as empty, which brings up the empty
        // view.
        List<FileCommonBean> tempList = sortFiles(null == fileList ? new ArrayList<>() : fileList);
        searchEdit.setText("");
        hideLoadingProgress();
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
        if (filteredFiles == null) {
            filteredFiles = new ArrayList<>();
        } else {
            filteredFiles.clear();
        }
        if (allFiles == null) {
            allFiles = new ArrayList<>();
        } else {
            allFiles.clear();
        }

        // Requires currentDir to be set; both extractFileList and onDirSelected set it before
        // calling this method.
        titleView.setText(currentDir.showName);
        allFiles.addAll(tempList);
        // The adapter copies filteredFiles into its own items in setData, so later clearing of
        // filteredFiles changes nothing on screen until the next setData.
        filteredFiles.addAll(allFiles);
        audioAdapter.setData(filteredFiles);
    }

    /**
     * The empty view gets MATCH_PARENT params so it fills the RecyclerView.
     */
    private void setEmptyView(JcrcLocalAudioActivity.AudioAdapter adapter, View emptyView) {
        adapter.setEmptyView(emptyView);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onBackClicked(Unit unit) throws Exception {
        finish();
    }

    private void showProgressBar(Integer integer) throws Exception {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(Integer integer) throws Exception {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Case-insensitive substring match on the file name. Example: "Mp3" matches "song.MP3". Empty
     * text matches every name, because contains("") is true.
     */
    private void filterByName(CharSequence charSequence) throws Exception {
        filteredFiles.clear();
        for (int i = 0; i < allFiles.size(); i++) {
            FileCommonBean fileItem = allFiles.get(i);
            if (fileItem.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                filteredFiles.add(fileItem);
            }
        }
        audioAdapter.setData(filteredFiles);
    }

    /**
     * The popup is built on the first tap and reused after that.
     */
    private void showSortPopup(Unit unit) throws Exception {
        if (null == sortPopup) {
            sortPopup = new SortPopup(context);
        }
        sortPopup.showAsDropDown();
    }

    private void showDirPopup(Object unit) throws Exception {
        dirPopup.show();
    }

    /**
     * Reuses the map from the last load; the current sortMode applies, and displayList clears the
     * search.
     */
    private void onDirSelected(CustomScanDirEntity.CustomScanDirBean bean) {
        currentDir = bean;
        titleView.setText(currentDir.showName);
        displayList(dirFileMap.get(bean.showName));
    }

    /**
     * Each sort button toggles between its own DESC and ASC constants, and sortFiles switches on
     * these values.
     */
    private final int SORT_MODIFY_DESC = 0;
    private final int SORT_SIZE_DESC = 1;
    private final int SORT_NAME_DESC = 2;
    private final int SORT_MODIFY_ASC = 3;
    private final int SORT_SIZE_ASC = 4;
    private final int SORT_NAME_ASC = 5;
    private final int SORT_TYPE_DESC = 6;
    private final int SORT_TYPE_ASC = 7;

    /**
     * 0 is SORT_MODIFY_DESC, so files start with the newest first.
     */
    private int sortMode = 0; // 默认从大到小

    /**
     * 根据排序方式，对列表进行排序
     */
    private List<FileCommonBean> sortFiles(List<FileCommonBean> filteredFiles) {
        // Sorts the given list in place and returns it; a mode outside 0–7 leaves the order
        // unchanged. Example for SORT_MODIFY_DESC with times 5 and 9: compare(9, 5) is positive,
        // so the file with time 9 comes first.
        switch (sortMode) {
            case SORT_MODIFY_DESC:
                Collections.sort(filteredFiles, (o1, o2)
                        -> Long.compare(o2.getLocalLastModify(), o1.getLocalLastModify()));
                break;
            case SORT_SIZE_DESC:
                Collections.sort(filteredFiles, (o1, o2) -> Long.compare(o2.getSize(), o1.getSize()));
                break;
            case SORT_NAME_DESC:
                Collections.sort(filteredFiles, FileComparators.getComparator(22));
                break;
            case SORT_MODIFY_ASC:
                Collections.sort(filteredFiles, (o1, o2)
                        -> Long.compare(o1.getLocalLastModify(), o2.getLocalLastModify()));
                break;
            case SORT_SIZE_ASC:
                Collections.sort(filteredFiles, (o1, o2) -> Long.compare(o1.getSize(), o2.getSize()));
                break;
            case SORT_NAME_ASC:
                Collections.sort(filteredFiles, FileComparators.getComparator(21));
                break;
            case SORT_TYPE_DESC:
                Collections.sort(filteredFiles, (o1, o2) -> {
                    // Swapped operands give descending suffix order, ignoring case; SORT_TYPE_ASC
                    // uses the same comparison the other way round.
                    return o2.getSuffix().compareToIgnoreCase(o1.getSuffix());
                });
                break;
            case SORT_TYPE_ASC:
                Collections.sort(filteredFiles, (o1, o2) -> {
                    return o1.getSuffix().compareToIgnoreCase(o2.getSuffix());
                });
                break;
        }
        return filteredFiles;
    }

    @Override
    public void onBackPressed() {
        // Closes the page directly, with no check for an open popup.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the file manager's listener and releases the directory popup before the base
        // class teardown.
        JCLocalFileManager.getInstance().setLocalFileListenerNull();
        dirPopup.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //关闭刷新动画
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
    }

    // 文件列表Adapter
    class AudioAdapter extends RecyclerView.Adapter<JcrcLocalAudioActivity.AudioAdapter.AudioViewHolder> {
        /**
         * The adapter's own copy of the shown rows, refilled by setData.
         */
        private List<FileCommonBean> items = new ArrayList<>();
        private View emptyView;
        private int normalViewType = 0;
        /**
         * These two values must match the literals 0 and 3 used in onBindViewHolder.
         */
        private int emptyViewType = 3; // 显示"空"的类型

        AudioAdapter() {
            // Stable ids are the row positions, as returned by getItemId.
            setHasStableIds(true);
        }

        public int getDataCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
            // The empty row has nothing to bind, so case 3 does nothing.
            switch (getItemViewType(position)) {
                case 0:
                    holder.bind(items.get(position));
                    break;
                case 3:
                    break;
            }
        }

        @NonNull
        @Override
        public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every empty-type holder wraps the one shared emptyView instance.
            if (viewType == emptyViewType) {
                return new AudioViewHolder(emptyViewType, emptyView);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jcrc_item_local_adapter, parent, false);
                return new AudioViewHolder(normalViewType, view);
            }
        }

        /**
         * Copies the given list, so the caller may clear or reuse it afterwards.
         */
        public void setData(List<FileCommonBean> filteredFiles) {
            notifyItemRangeRemoved(0, getDataCount());
            items.clear();
            items.addAll(filteredFiles);
            notifyDataSetChanged();
        }

        void setEmptyView(@Nullable View emptyView) {
            this.emptyView = emptyView;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Adds one row for the empty view when there is no data. Example: 0 items gives 1 row,
            // and 5 items give 5 rows.
            int itemCount = items.size();
            if (emptyView != null && itemCount == 0) {
                return itemCount + 1;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // With no data, the only row (position 0) is the empty view; otherwise every row is
            // normal.
            if (emptyView != null && getDataCount() == 0) {
                return emptyViewType;
            } else {
                return normalViewType;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class AudioViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView sizeView;
            TextView timeView;
            ImageView iconView;

            AudioViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                // Only normal holders look up child views; an empty holder's fields stay null, and
                // bind is never called for it.
                if (normalViewType == viewType) {
                    nameView = itemView.findViewById(R.id.tv_name);
                    timeView = itemView.findViewById(R.id.tv_time);
                    sizeView = itemView.findViewById(R.id.tv_size);
                    iconView = itemView.findViewById(R.id.iv_icon);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(FileCommonBean item) {
                nameView.setText(item.getName());
                long time = item.getLocalLastModify();
                // 修复秒级时间戳*1000
                if (time < 10000000000L) {
                    time = item.getLocalLastModify() * 1000;
                }
                // Zero or negative times show blank; recent times use the short recent format, and
                // older ones use the date format.
                String formatTime = time <= 0 ? "" : (TimeFormatter.isRecent(time) ?
                        TimeFormatter.formatRecent(time) : TimeFormatter.formatDate(time));
                timeView.setText(formatTime);
                sizeView.setText(DisplayUtils.formatSize(item.getSize()));
                iconView.setImageResource(FileUtils.iconRes(item.getName()));

                //点击打开文件
                RxView.clicks(itemView).subscribe(v -> openFile(item, v));
            }

            /**
             * An empty path or a file missing on disk shows a toast and stops; only an existing
             * file is passed to FileOpener as audio.
             */
            private void openFile(final FileCommonBean item, Unit v) throws Exception {
                // 检查文件是否存在
                String path = item.getLocalPath();
                File file = TextUtils.isEmpty(path) ? null : new File(path);
                if (null == file || !file.exists()) {
                    JCToast.show("文件不存在");
                    return;
                }
                // 打开文件
                FileOpener.open(context, item, "audio");
            }
        }
    }

    /**
     * Holds the sort menu. Each option updates the outer sortMode, redisplays the current
     * directory and closes the menu.
     */
    class SortPopup {
        private View popupView;
        private PopupWindow popupWindow;
        private TextView sortByNameView;
        private TextView sortBySizeView;
        private TextView sortByModifyView;
        private TextView sortByTypeView;

        SortPopup(BaseActivity context) {
            popupView = LayoutInflater.from(context).inflate(R.layout.jcrc_view_sort_pop, null);
            sortByModifyView = popupView.findViewById(R.id.tv_sort_by_modify_time);
            sortByNameView = popupView.findViewById(R.id.tv_sort_by_name);
            sortBySizeView = popupView.findViewById(R.id.tv_sort_by_size);
            sortByTypeView = popupView.findViewById(R.id.tv_sort_by_type);
            setupPopup();
        }

        private void setupPopup() {
            // The menu is 130dp wide and as tall as its content.
            popupWindow = new PopupWindow(popupView, DisplayUtils.dp(130.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            ViewUtils.setOnClick(sortByModifyView, this::onSortByModifyClick);
            ViewUtils.setOnClick(sortByNameView, this::onSortByNameClick);
            ViewUtils.setOnClick(sortBySizeView, this::onSortBySizeClick);
            ViewUtils.setOnClick(sortByTypeView, this::onSortByTypeClick);
        }

        /**
         * Example: from SORT_MODIFY_DESC a tap gives SORT_MODIFY_ASC; from any other mode, such as
         * SORT_NAME_ASC (5), it gives SORT_MODIFY_DESC (0). The other three handlers follow the
         * same pattern.
         */
        private void onSortByModifyClick(Object v) throws Exception {
            if (sortMode == SORT_MODIFY_DESC) {
                sortMode = SORT_MODIFY_ASC;
            } else {
                sortMode = SORT_MODIFY_DESC;
            }
            refreshList();
            dismiss();
        }

        private void onSortByNameClick(Object v) throws Exception {
            if (sortMode == SORT_NAME_DESC) {
                sortMode = SORT_NAME_ASC;
            } else {
                sortMode = SORT_NAME_DESC;
            }
            refreshList();
            dismiss();
        }

        private void onSortBySizeClick(Object v) throws Exception {
            if (sortMode == SORT_SIZE_DESC) {
                sortMode = SORT_SIZE_ASC;
            } else {
                sortMode = SORT_SIZE_DESC;
            }
            refreshList();
            dismiss();
        }

        private void onSortByTypeClick(Object v) throws Exception {
            if (sortMode == SORT_TYPE_DESC) {
                sortMode = SORT_TYPE_ASC;
            } else {
                sortMode = SORT_TYPE_DESC;
            }
            refreshList();
            dismiss();
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        /**
         * Does nothing if already shown. Otherwise it drops below sortLayout, shifted 20dp
         * horizontally.
         */
        public void showAsDropDown() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(sortLayout, DisplayUtils.dp(20.0F), 0, Gravity.TOP | Gravity.END);
            }
        }
    }

    /* 刷新列表 */
    private void refreshList() {
        // 文件列表尚未加载完成时不做处理
        if (null == dirFileMap || null == currentDir) {
            // Ignores sort changes until a first load has filled dirFileMap and currentDir.
            return;
        }
        // Re-sorts the cached list with the new sortMode. As with every displayList call, this
        // also clears the search text.
        displayList(dirFileMap.get(currentDir.showName));
    }
}
