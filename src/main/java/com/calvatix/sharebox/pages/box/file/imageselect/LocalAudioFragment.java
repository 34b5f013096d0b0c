/*
 * Shows the device's local audio files in a list so the user can pick some for upload, with
 * search, sort and multi-select. loadData runs the file manager's "audio" scan on an IO thread;
 * each partial and final result goes through buildFileList, then onDataLoaded on the main thread
 * sorts it, stores it in allFiles and filters it into visibleFiles for FileAdapter. Row clicks
 * either preview a file or toggle it in selectedFiles. The searching and selectMode flags decide,
 * through updateViews, which header controls are shown, and onBack unwinds selection first, then
 * search. SortPopup changes sortMode and re-sorts the stored result without scanning again.
 */
package com.calvatix.sharebox.pages.box.file.imageselect;

import android.annotation.SuppressLint;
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
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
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

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.CataloguePopup;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.box.file.BoxUploadSelectActivity;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LocalAudioFragment extends BaseFragment {

    private static final String TAG = "JcrcLocalAudioActivity";

    /**
     * Every file of the current directory, already ordered by sortMode; replaced wholesale on each
     * load result or re-sort.
     */
    private final List<FileCommonBean> allFiles = new ArrayList<>();
    /**
     * Subset of allFiles that matches the search keyword, in the same order; positions here are
     * the adapter row positions used by refreshItem.
     */
    private final List<FileCommonBean> visibleFiles = new ArrayList<>();
    /**
     * Files the user has ticked; a set, so ticking the same file twice keeps one entry, and it
     * keeps entries even when a search hides them.
     */
    private final Set<FileCommonBean> selectedFiles = new HashSet<>();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView sortButton;
    private ImageView searchButton;
    private ViewStub searchStub;
    private MaterialProgressBar progressBar;
    private FileAdapter adapter;

    private BoxUploadSelectActivity activity;
    private CataloguePopup loader;

    private RelativeLayout selectAllLayout;
    private AppCompatTextView selectAllText;
    private AppCompatTextView titleText;
    private RelativeLayout backButton;

    private View searchView;
    private EditText searchEditText;
    private ImageView searchDeleteIcon;
    private TextView searchCancelText;

    /**
     * Last map handed over by the file manager: the directory list under JCLocalFileManager.KEY
     * plus one file list per directory showName; kept so a re-sort can reuse it without
     * rescanning.
     */
    private HashMap<String, List> dirDataMap;

    /**
     * Directory whose files are shown; starts as the entry named after the ALL category, and
     * buildFileList looks up the file list by its showName.
     */
    private CustomScanDirEntity.CustomScanDirBean currentDir = new CustomScanDirEntity.CustomScanDirBean(
            FileCategory.ALL.showName, FileCategory.ALL.showName);
    private SortPopup sortPopup;
    /**
     * Current order, one of the SORT_ constants below; read by sortFiles and flipped in pairs by
     * SortPopup.
     */
    private int sortMode = SORT_TIME_DESC;

    private final Resources resources = MyApplication.getInstance().getResources();

    /**
     * Set by openSearch and cleared by resetSearch; together with selectMode it picks one of three
     * header layouts in updateViews.
     */
    private boolean searching;
    private boolean selectMode = false;

    private static final int SORT_TIME_DESC = 0;
    private static final int SORT_SIZE_DESC = 1;
    private static final int SORT_NAME_ASC = 2;
    private static final int SORT_TIME_ASC = 3;
    private static final int SORT_SIZE_ASC = 4;
    private static final int SORT_NAME_DESC = 5;
    private static final int SORT_TYPE_DESC = 6;
    private static final int SORT_TYPE_ASC = 7;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BoxUploadSelectActivity, otherwise this cast throws
        // ClassCastException before any view is set up.
        activity = (BoxUploadSelectActivity) getContext();
        initViews(view);
    }

    @SuppressLint("CheckResult")
    private void initViews(View view) {


        selectAllLayout = view.findViewById(R.id.button_all);
        selectAllText = view.findViewById(R.id.tv_button_all);
        titleText = view.findViewById(R.id.tv_title);
        backButton = view.findViewById(R.id.button_back);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        sortButton = view.findViewById(R.id.iv_button_sort);
        searchButton = view.findViewById(R.id.iv_button_search);
        searchStub = view.findViewById(R.id.view_stub_search);
        progressBar = view.findViewById(R.id.mpb_loading);

        DeviceUtil.setThrottledClickListener(backButton, (Consumer<Unit>) this::finishActivity);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The adapter is kept across view re-creation, so its rows survive until the next setData.
        if (adapter == null) {
            adapter = new FileAdapter();
        }
        // Inflated without a parent, so setEmptyView gives it match-parent layout params itself to
        // fill the list area.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.jcrc_view_file_list_empty, null);
        setEmptyView(adapter, emptyView);

        recyclerView.setAdapter(adapter);
        activity.closeDefaultAnimator(recyclerView);
        // Pull-to-refresh runs a full rescan; the spinner is stopped again in onDataLoaded or
        // onLoadFinished.
        refreshLayout.setOnRefreshListener(this::reload);

        RxView.clicks(selectAllLayout).subscribe(this::onSelectAllClick);
        RxView.clicks(searchButton).subscribe(this::openSearch);
        RxView.clicks(sortButton).subscribe(this::showSortPopup);

        loadData();
    }

    @SuppressLint("CheckResult")
    private void reload() {
        loadData();
    }

    @SuppressLint("CheckResult")
    private void loadData() {
        showLoading();
        // The scan callbacks run on an IO thread and results are delivered on the main thread, so
        // onDataLoaded may touch views and lists; hideLoading runs on completion.
        Observable.create(this::loadAudioFiles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDataLoaded, this::onLoadError, this::hideLoading);
    }

    private void loadAudioFiles(ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        // The manager may call the partial callback several times before the final one; each call
        // emits a full list for the current directory that replaces the previous one on screen.
        JCLocalFileManager.getInstance().startFileLoad("audio", hashMap -> emitPartialResult(emitter, hashMap), hashMap -> emitFinalResult(emitter, hashMap));
    }

    private void emitPartialResult(ObservableEmitter<List<FileCommonBean>> emitter, HashMap hashMap) {
        List<FileCommonBean> fileCommonBeans = buildFileList(hashMap);
        // A null list (no directory list, or no entry for the current directory) is skipped rather
        // than emitted, so the screen keeps what it had.
        if (fileCommonBeans != null) {
            emitter.onNext(fileCommonBeans);
        }
    }

    private void emitFinalResult(ObservableEmitter<List<FileCommonBean>> emitter, HashMap hashMap) {
        List<FileCommonBean> fileCommonBeans = buildFileList(hashMap);
        if (fileCommonBeans != null) {
            emitter.onNext(fileCommonBeans);
        }
        // Completion is signalled even when the final list was null, so the progress bar is always
        // hidden after the final callback.
        emitter.onComplete();
    }

    private void onDataLoaded(List<FileCommonBean> files) {
        // sortFiles orders the given list in place, which is the list stored in dirDataMap, and
        // returns that same list.
        List<FileCommonBean> sortedFiles = sortFiles(files);
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        visibleFiles.clear();
        allFiles.clear();
        allFiles.addAll(sortedFiles);
        visibleFiles.addAll(allFiles);
        // Reapplies any keyword still in the search box, so a reload while searching keeps the
        // filtered view.
        filterFiles();
    }

    private void onLoadFinished() {
        progressBar.setVisibility(View.INVISIBLE);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Errors only log and hide the progress bar; whatever was listed before stays in place.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        hideLoading();
    }

    @SuppressLint("CheckResult")
    private void showLoading() {
        checkAndRunOnMainThread(this::showProgressBar);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @SuppressLint("CheckResult")
    private void hideLoading() {
        checkAndRunOnMainThread(this::onLoadFinished);
    }

    private List<FileCommonBean> buildFileList(HashMap<String, List> hashMap) {
        // Stored before validation, so even a map without a directory list replaces the saved one
        // and refreshSorted then finds nothing to show.
        dirDataMap = hashMap;
        List<CustomScanDirEntity.CustomScanDirBean> dirList = hashMap.get(JCLocalFileManager.KEY);

        if (dirList == null) {
            JCLog.e(TAG, "getAdapterData() DirList is null!hashMap=" + hashMap);
            return null;
        }

        if (currentDir == null) {
            // With no chosen directory, the first entry becomes current; this assumes the list is
            // non-empty.
            dirList.get(0).state = true;
            currentDir = dirList.get(0);
        } else {
            // Marks exactly the entries whose showName equals the current one as selected and
            // clears the flag on all others, matching by name rather than identity because each
            // load brings new objects.
            for (int i = 0; i < dirList.size(); i++) {
                if (dirList.get(i).showName.equals(currentDir.showName)) {
                    dirList.get(i).state = true;
                } else {
                    dirList.get(i).state = false;
                }
            }
        }

        // Returns null when the map has no list for this directory name; the emit helpers then
        // skip it.
        return hashMap.get(currentDir.showName);
    }

    /**
     * Does nothing until a buildFileList call has stored a map with an entry for the current
     * directory. Collections.sort in sortFiles reorders the list stored in the map in place.
     */
    private void refreshSorted() {
        if (dirDataMap == null || dirDataMap.get(currentDir.showName) == null) {
            return;
        }
        // Handing the stored list back to onDataLoaded sorts it again with the new sortMode and
        // reapplies the search filter.
        onDataLoaded(dirDataMap.get(currentDir.showName));
    }

    /**
     * Each mode sorts in place; time and size compare as longs, type compares suffixes ignoring
     * case, and an unknown mode leaves the order unchanged. For example two files modified at 500
     * and 900 come out 900, 500 under SORT_TIME_DESC and 500, 900 under SORT_TIME_ASC.
     */
    private List<FileCommonBean> sortFiles(List<FileCommonBean> files) {
        switch (sortMode) {
            case SORT_TIME_DESC:
                Collections.sort(files, (o1, o2) -> Long.compare(o2.getLocalLastModify(), o1.getLocalLastModify()));
                break;
            case SORT_SIZE_DESC:
                Collections.sort(files, (o1, o2) -> Long.compare(o2.getSize(), o1.getSize()));
                break;
            case SORT_NAME_ASC:
                Collections.sort(files, FileComparators.getComparator(22));
                break;
            case SORT_TIME_ASC:
                Collections.sort(files, (o1, o2) -> Long.compare(o1.getLocalLastModify(), o2.getLocalLastModify()));
                break;
            case SORT_SIZE_ASC:
                Collections.sort(files, (o1, o2) -> Long.compare(o1.getSize(), o2.getSize()));
                break;
            case SORT_NAME_DESC:
                Collections.sort(files, FileComparators.getComparator(21));
                break;
            case SORT_TYPE_DESC:
                Collections.sort(files, (o1, o2) -> o2.getSuffix().compareToIgnoreCase(o1.getSuffix()));
                break;
            case SORT_TYPE_ASC:
                Collections.sort(files, (o1, o2) -> o1.getSuffix().compareToIgnoreCase(o2.getSuffix()));
                break;
            default:
                break;
        }
        return files;
    }

    private void setSearchIconsVisible(boolean visible) {
        if (visible) {
            searchButton.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
        }
    }

    public void setBackVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * In select mode the title becomes the formatted selection count, and the select-all label
     * flips to cancel-all once every visible file is ticked; otherwise the fixed title is restored
     * and the select-all button is hidden.
     */
    private void setSelectModeVisible(boolean visible) {
        if (visible) {
            selectAllLayout.setVisibility(View.VISIBLE);
            if (isAllSelected()) {
                selectAllText.setText(getResources().getText(R.string.cancel_all));
            } else {
                selectAllText.setText(getResources().getText(R.string.select_all));
            }

            String content = String.format(resources.getString(R.string.select_count), selectedFiles.size());
            SpannableStringBuilder style = new SpannableStringBuilder(content);

            //设置子字符串颜色
            style.setSpan(new ForegroundColorSpan(resources.getColor(R.color.colorRed)), 2, (content.length()-1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.titleText.setText(style);
        } else {
            titleText.setText(resources.getString(R.string.my_box_pop_doc));
            selectAllLayout.setVisibility(View.GONE);
        }
    }

    private void setEmptyView(FileAdapter adapter, View emptyView) {
        adapter.setEmptyView(emptyView);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Case-insensitive substring match on the file name: the keyword "Mp3" keeps "song.MP3". A
     * null keyword (search bar never inflated) or an empty one shows every file.
     */
    public void filterFiles() {
        String keyword = searchEditText == null ? null : searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            visibleFiles.clear();
            visibleFiles.addAll(allFiles);
            adapter.setData(visibleFiles);
        } else {
            visibleFiles.clear();
            for (int i = 0; i < allFiles.size(); i++) {
                FileCommonBean file = allFiles.get(i);
                if (file.getName().toLowerCase().contains(keyword.toLowerCase())) {
                    visibleFiles.add(file);
                }
            }
            adapter.setData(visibleFiles);
        }
    }

    /**
     * The popup is built once on first use and reused afterwards, so its sort labels keep their
     * listeners.
     */
    private void showSortPopup(Unit k) throws Exception {
        if (sortPopup == null) {
            sortPopup = new SortPopup(activity);
        }
        sortPopup.show();
    }

    private void openSearch(Unit o) throws Exception {
        searching = true;
        updateViews();
    }

    private void cancelSearch(Unit k) throws Exception {
        resetSearch();
    }

    /**
     * Clearing the text first fires the text-change observer, so the full list is restored before
     * the search bar is hidden.
     */
    private void resetSearch() {
        if (searchEditText != null) {
            searchEditText.setText("");
        }
        searching = false;
        updateViews();
    }

    @SuppressLint("CheckResult")
    private void setSearchVisible(boolean visible) {
        if (visible) {
            // The stub is inflated and its listeners are subscribed only on the first call; later
            // calls just toggle visibility, so observers are not stacked.
            if (searchView == null) {
                searchView = searchStub.inflate();

                searchEditText = searchView.findViewById(R.id.et_search);
                searchDeleteIcon = searchView.findViewById(R.id.iv_search_delete);
                searchCancelText = searchView.findViewById(R.id.tv_search_cancel);

                // RxBinding's textChanges emits the current text on subscribe, so the list is
                // filtered once right after inflation and then after every edit.
                RxTextView.textChanges(searchEditText)
                        .subscribe(this::onSearchTextChanged);

                RxView.clicks(searchDeleteIcon)
                        .subscribe(this::clearSearchText);

                RxView.clicks(searchCancelText)
                        .subscribe(this::cancelSearch);
            }

            searchView.setVisibility(View.VISIBLE);
        } else {
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
        }
    }

    private void onSearchTextChanged(CharSequence keyword) throws Exception {
        filterFiles();
    }

    /**
     * Only clears the box; the resulting text change refilters the list, while the search bar
     * stays open.
     */
    private void clearSearchText(Unit k) throws Exception {
        searchEditText.setText("");
    }

    @SuppressLint("CheckResult")
    private void addAllToSelection(List<FileCommonBean> allVisibleFiles) {
        JCLog.i(TAG, "addToLocalSelectPool() list=" + allVisibleFiles.size());
        selectMode = true;
        selectedFiles.addAll(allVisibleFiles);
        adapter.notifyDataSetChanged();
        JCLog.i(TAG, "addToLocalSelectPool() mLocalSelectedPool=" + selectedFiles.size());
        updateViews();
    }

    @SuppressLint("CheckResult")
    private void addToSelection(FileCommonBean file) {
        selectMode = true;
        // Only a file not yet selected triggers a row refresh, and only if it is currently
        // visible; updateViews still runs to refresh the count in the title.
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);

            int position = visibleFiles.indexOf(file);
            if (position >= 0) {
                adapter.refreshItem(position);
            }
        }

        updateViews();
    }

    @SuppressLint("CheckResult")
    private void clearSelection() {
        JCLog.i(TAG, "removeAllFromLocalSelectPool");
        selectedFiles.clear();
        selectMode = false;

        // Every row is redrawn because any of them may have shown a tick.
        adapter.notifyDataSetChanged();

        updateViews();
    }

    @SuppressLint("CheckResult")
    private void removeFromSelection(FileCommonBean file) {
        // Leaving select mode happens automatically when the last ticked file is removed, which
        // brings the previous header layout back.
        selectedFiles.remove(file);

        int position = visibleFiles.indexOf(file);
        if (position >= 0) {
            adapter.refreshItem(position);
        }

        selectMode = !selectedFiles.isEmpty();

        updateViews();
    }

    private void onSelectAllClick(Unit k) throws Exception {
        if (isAllSelected()) {
            clearSelection();
        } else {
            addAllToSelection(visibleFiles);
        }
    }

    /**
     * Compares counts only: with 5 visible files and 5 selected it returns true, so the next
     * select-all click clears the selection; with nothing selected it is false even for an empty
     * list.
     */
    private boolean isAllSelected() {
        if (selectedFiles.isEmpty()) return false;

        List<FileCommonBean> allVisibleFiles = new ArrayList<>(visibleFiles);

        return selectedFiles.size() == allVisibleFiles.size();
    }

    @SuppressLint("CheckResult")
    private void updateViews() {
        if (!searching && !selectMode) {
            setBackVisible(true);
            setSearchIconsVisible(true);
            setSelectModeVisible(false);
            setSearchVisible(false);
        } else if (searching && !selectMode) {
            setBackVisible(false);
            setSearchIconsVisible(false);
            setSelectModeVisible(false);
            setSearchVisible(true);
        } else {
            setSearchVisible(false);
            setBackVisible(false);
            setSearchIconsVisible(false);
            setSelectModeVisible(true);
        }
    }

    private void finishActivity(Unit k) throws Exception{
        activity.finishCurrentActivity();
    }

    @Override
    public void onBack() {
        // Back first drops the selection, then closes the search, and only then finishes the host
        // activity.
        if (selectMode) {
            clearSelection();
        } else if (searching) {
            resetSearch();
        } else {
            activity.finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_audio_new_exhibition, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        JCLocalFileManager.getInstance().setLocalFileListenerNull();
        if (loader != null) {
            loader.dismiss();
        }
    }

    /**
     * Returns a new list, so callers can change it without affecting the set here; order follows
     * the set's iteration, not the screen.
     */
    public ArrayList<FileCommonBean> getSelectedFiles() {
        return new ArrayList<>(selectedFiles);
    }

    /**
     * Keeps its own copy of the rows in items; with an empty view set and no rows it reports a
     * single extra row that shows that view.
     */
    class FileAdapter extends RecyclerView.Adapter<FileAdapter.ItemViewHolder> {
        private final List<FileCommonBean> items = new ArrayList<>();
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_EMPTY = 3;

        private View emptyView;

        FileAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemViewHolder holder;
            if (viewType == VIEW_TYPE_EMPTY) {
                holder = new ItemViewHolder(VIEW_TYPE_EMPTY, emptyView);
            } else {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_box_folder_adapter, parent, false);
                holder = new ItemViewHolder(VIEW_TYPE_ITEM, layout);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
                return;
            }
            holder.bind(items.get(position), position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setData(List<FileCommonBean> files) {
            notifyItemRangeRemoved(0, getDataCount());
            items.clear();
            items.addAll(files);
            notifyDataSetChanged();
        }

        void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // For example with an empty view and 0 files this reports 1 row; with 3 files it
            // reports 3.
            int itemCount = items.size();
            // One extra row for the empty view when there is no data
            if (emptyView != null && itemCount == 0) {
                ++itemCount;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 of an otherwise empty list is the empty view; onBindViewHolder skips
            // binding it.
            if (emptyView != null && getDataCount() == 0 && position == 0) {
                return VIEW_TYPE_EMPTY;
            }
            return VIEW_TYPE_ITEM;
        }

        public int getDataCount() {
            return items.size();
        }

        /**
         * Out-of-range positions are logged instead of crashing the click that caused the refresh.
         */
        public synchronized void refreshItem(int position) {
            try {
                notifyItemChanged(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            TextView timeText;
            TextView sizeText;
            ImageView iconView;
            CheckBox checkBox;
            View backgroundView;
            View checkArea;

            /**
             * Child views are looked up only for file rows; the empty-view holder leaves them
             * null, which is fine because such rows are never bound.
             */
            ItemViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                if (viewType == VIEW_TYPE_ITEM) {
                    nameText = itemView.findViewById(R.id.name);
                    timeText = itemView.findViewById(R.id.time);
                    sizeText = itemView.findViewById(R.id.size);
                    iconView = itemView.findViewById(R.id.icon);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    backgroundView = itemView.findViewById(R.id.v_background);
                    checkArea = itemView.findViewById(R.id.v_check_click_area);
                }
            }

            /**
             * In select mode a row tap acts like tapping the checkbox; otherwise the file is
             * previewed if it still exists on disk, else a toast reports that it is gone.
             */
            private void onItemClick(final FileCommonBean fileIndexBean, Unit k) throws Exception {
                if (selectMode) {
                    // performClick toggles the checkbox first and then runs its click observer, so
                    // onCheckChanged sees the new checked state.
                    checkBox.performClick();
                } else {
                    String path = fileIndexBean.getLocalPath();
                    File file = new File(path);
                    if (file.exists()) {
                        JCPreviewManager.getInstance().openLocalFile(
                                activity, file.getName(), file.getAbsolutePath(), file, null);
                    } else {
                        JCToast.show(activity.getResources().getString(R.string.file_not_exists));
                    }
                }
            }

            /**
             * Reads the state after the click: a tick adds the file, which also turns on select
             * mode, and an untick removes it.
             */
            private void onCheckChanged(final FileCommonBean fileCommonBean, Unit k) throws Exception {
                if (checkBox.isChecked()) {
                    addToSelection(fileCommonBean);
                } else {
                    removeFromSelection(fileCommonBean);
                }
            }

            /**
             * A larger tap target that forwards to the checkbox, so it follows the same path as a
             * direct checkbox tap.
             */
            private void onCheckAreaClick(View view) {
                checkBox.performClick();
            }

            @SuppressLint("CheckResult")
            public void bind(FileCommonBean fileCommonBean, int position) {

                nameText.setText(fileCommonBean.getName());

                long millis = fileCommonBean.getLocalLastModify();
                // Small values are treated as seconds and converted to milliseconds
                if (millis < 1000000000) {
                    // For example a stored value of 900000000 becomes 900000000000 milliseconds.
                    millis = fileCommonBean.getLocalLastModify() * 1000;
                }

                String date;
                // Zero or negative times show no date; dates in the current year show month and
                // day only, older ones the full date.
                if (millis <= 0) {
                    date = "";
                } else {
                    if (DateUtil.isSameYearAsNow(millis)) {
                        date = DateUtil.formatMonthDay(millis);
                    } else {
                        date = DateUtil.formatChineseDateMillis(millis);
                    }
                }
                timeText.setText(date);
                sizeText.setText(UnitUtil.formatFileSize(fileCommonBean.getSize()));
                iconView.setImageResource(FileUtil.getFileIconResId(fileCommonBean.getName()));

                // The tick comes from selectedFiles rather than the recycled view, so a reused row
                // never shows the previous file's state.
                boolean selected = selectedFiles.contains(fileCommonBean);
                checkBox.setChecked(selected);
                backgroundView.setSelected(selected);

                // Listeners are attached on every bind and capture this row's file, so clicks act
                // on the file currently shown.
                RxView.clicks(itemView).subscribe(k -> onItemClick(fileCommonBean, k));
                RxView.clicks(checkBox).subscribe(k -> onCheckChanged(fileCommonBean, k));
                checkArea.setOnClickListener(this::onCheckAreaClick);
            }
        }
    }

    /**
     * Sort menu anchored under the sort button; each entry switches to its descending or ascending
     * mode, re-sorts the stored result and closes the popup.
     */
    class SortPopup {
        private PopupWindow popupWindow;

        private TextView timeText;
        private TextView nameText;
        private TextView sizeText;
        private TextView typeText;

        private View contentView;

        SortPopup(BaseActivity container) {
            contentView = LayoutInflater.from(container).inflate(R.layout.jcrc_view_sort_pop, null);
            timeText = contentView.findViewById(R.id.tv_sort_by_modify_time);
            nameText = contentView.findViewById(R.id.tv_sort_by_name);
            sizeText = contentView.findViewById(R.id.tv_sort_by_size);
            typeText = contentView.findViewById(R.id.tv_sort_by_type);
            initPopup();
        }

        private void initPopup() {
            // Fixed width of 130dp, height wrapping the four entries.
            popupWindow = new PopupWindow(contentView, UnitUtil.dpToPx(130.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Not focusable but closed by touches outside, so the list underneath keeps focus and
            // the popup goes away on an outside tap.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);

            DeviceUtil.setThrottledClickListener(timeText, this::toggleTimeSort);
            DeviceUtil.setThrottledClickListener(nameText, this::toggleNameSort);
            DeviceUtil.setThrottledClickListener(sizeText, this::toggleSizeSort);
            DeviceUtil.setThrottledClickListener(typeText, this::toggleTypeSort);
        }

        /**
         * Tapping time when already in SORT_TIME_DESC switches to SORT_TIME_ASC; from any other
         * mode, including SORT_TIME_ASC or a name mode, it switches to SORT_TIME_DESC.
         */
        private void toggleTimeSort(Object o) throws Exception {
            if (sortMode == SORT_TIME_DESC) {
                sortMode = SORT_TIME_ASC;
            } else {
                sortMode = SORT_TIME_DESC;
            }
            refreshSorted();
            dismiss();
        }

        private void toggleNameSort(Object o) throws Exception {
            // Name starts ascending, unlike time, size and type, which start descending; a second
            // tap reverses the order.
            if (sortMode == SORT_NAME_ASC) {
                sortMode = SORT_NAME_DESC;
            } else {
                sortMode = SORT_NAME_ASC;
            }
            refreshSorted();
            dismiss();
        }

        private void toggleSizeSort(Object k) throws Exception {
            if (sortMode == SORT_SIZE_DESC) {
                sortMode = SORT_SIZE_ASC;
            } else {
                sortMode = SORT_SIZE_DESC;
            }
            refreshSorted();
            dismiss();
        }

        private void toggleTypeSort(Object k) throws Exception {
            if (sortMode == SORT_TYPE_DESC) {
                sortMode = SORT_TYPE_ASC;
            } else {
                sortMode = SORT_TYPE_DESC;
            }
            refreshSorted();
            dismiss();
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void show() {
            // Showing only when hidden keeps repeated taps from calling showAsDropDown on an open
            // window.
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(sortButton, UnitUtil.dpToPx(20.0F), 0, Gravity.TOP | Gravity.END);
            }
        }
    }
}
