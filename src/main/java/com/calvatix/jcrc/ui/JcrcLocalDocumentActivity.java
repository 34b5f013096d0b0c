/*
 * Lists the device's local documents of one type, with search filtering and a choice of sort
 * order. init wires the views and calls switchType, which rebuilds the list from cachedFiles when
 * it exists and otherwise starts loadDocuments. loadDocuments runs loadFiles on an io thread
 * through JCLocalFileManager and delivers each emitted list to onFilesLoaded on the main thread.
 * Both paths sort into allFiles, copy it to filteredFiles and hand filteredFiles to FileAdapter.
 * Search text narrows allFiles into filteredFiles, and SortPopup changes sortMode and then calls
 * switchType again on currentType.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.core.app.action.FileOpener;
import app.annotation.Route;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.FileType;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.utils.FileUtils;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionHelper;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

@Route
public class JcrcLocalDocumentActivity extends BaseActivity {
    private static final String TAG = "JcrcLocalDocumentActivity";
    /**
     * Refers to the enclosing activity, so the inner adapter and popup classes can pass it as a
     * Context.
     */
    private JcrcLocalDocumentActivity activity = this;
    /**
     * allFiles holds the full sorted list for currentType; filteredFiles holds the subset that
     * matches the search text. FileAdapter copies whatever list it is given, so clearing either
     * list here does not change the screen until setData runs again.
     */
    private List<FileCommonBean> allFiles = new ArrayList<>();
    private List<FileCommonBean> filteredFiles = new ArrayList<>();
    private SortPopup sortPopup;
    private RelativeLayout sortLayout;
    /**
     * The six modes form three pairs (time, size, name); each SortPopup handler flips within its
     * own pair.
     */
    private final int sortModifyDesc = 0;
    private final int sortSizeDesc = 1;
    private final int sortNameAsc = 2;
    private final int sortModifyAsc = 3;
    private final int sortSizeAsc = 4;
    private final int sortNameDesc = 5;
    private int sortMode = sortModifyDesc;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RadioButton allRadio;
    private RadioButton wordRadio;
    private RadioButton excelRadio;
    private RadioButton pdfRadio;
    private RadioButton txtRadio;
    private RadioButton pptRadio;
    private EditText searchEdit;
    private FileAdapter fileAdapter;
    private MaterialProgressBar progressBar;
    /**
     * These display names act both as the identity of each radio choice and as the keys into
     * cachedFiles.
     */
    private final String allType = FileType.ALL.showName;
    private final String wordType = FileType.WODR.showName;
    private final String excelType = FileType.EXCEL.showName;
    private final String pdfType = FileType.PDF.showName;
    private final String txtType = FileType.TXT.showName;
    private final String pptType = FileType.PPT.showName;
    /**
     * Starts as the pdf type, matching the switchType call at the end of init.
     */
    private String currentType = pdfType;
    /**
     * Stays null until a load finishes in onLoadResult; from then on switchType reads lists from
     * this map and does not reload.
     */
    private HashMap<String, List> cachedFiles;

    /**
     * Takes seconds or milliseconds and returns display text. For example, 1,600,000,000 is below
     * the bound, so it becomes 1,600,000,000,000 ms before formatting.
     */
    public String getFileModifiedDate(long time) {
        // values below this bound are in seconds
        if (time < 10000000000L) {
            time *= 1000;
        }
        // Zero stays zero and negative input stays negative after the multiply, so both return an
        // empty string.
        if (time <= 0) {
            return "";
        }
        if (TimeFormatter.isRecent(time)) {
            return TimeFormatter.formatRecent(time);
        } else {
            return TimeFormatter.formatDate(time);
        }
    }

    @Override
    public void setContent(@Nullable Bundle savedInstanceState) {
        // Pans the window to keep the focused search field visible instead of resizing the layout
        // when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.jcrc_activity_local_document);
        init();
    }

    @SuppressLint("CheckResult")
    private void init() {
        //返回按钮
        RelativeLayout backLayout = findViewById(R.id.button_back);
        sortLayout = findViewById(R.id.rl_sort);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        allRadio = findViewById(R.id.rb_all);
        wordRadio = findViewById(R.id.rb_word);
        excelRadio = findViewById(R.id.rb_excel);
        pdfRadio = findViewById(R.id.rb_pdf);
        txtRadio = findViewById(R.id.rb_txt);
        pptRadio = findViewById(R.id.rb_ppt);
        searchEdit = findViewById(R.id.et_search);
        progressBar = findViewById(R.id.mpb_loading);

        //返回按钮点击监听
        ViewUtils.onClick(backLayout, this::onBackClick);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        if (fileAdapter == null) {
            fileAdapter = new FileAdapter();
        }
        // The empty view is inflated without a parent, so setEmptyView gives it explicit
        // match-parent layout params.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.jcrc_view_file_list_empty, null);
        setEmptyView(fileAdapter, emptyView);
        recyclerView.setAdapter(fileAdapter);
        activity.closeDefaultAnimator(recyclerView);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // Each handler ignores a tap on the type already shown, so only a real change reloads or
        // rebuilds the list.
        RxView.clicks(allRadio).subscribe(this::onAllClick);
        RxView.clicks(wordRadio).subscribe(this::onWordClick);
        RxView.clicks(excelRadio).subscribe(this::onExcelClick);
        RxView.clicks(pdfRadio).subscribe(this::onPdfClick);
        RxView.clicks(txtRadio).subscribe(this::onTxtClick);
        RxView.clicks(pptRadio).subscribe(this::onPptClick);

        // RxBinding emits the current text on subscribe and on every change, so setText("") in the
        // load paths also reruns the filter, this time with an empty query.
        RxTextView.textChanges(searchEdit).subscribe(this::filterFiles);

        RxView.clicks(sortLayout).subscribe(this::onSortClick);

        // Sets the initial type. At this point cachedFiles is null, so this starts an asynchronous
        // load.
        switchType(pdfType);
    }

    /**
     * Matching is a case-insensitive substring test on the file name. An empty query matches every
     * file; for example, "REP" matches "report.pdf".
     */
    private void filterFiles(CharSequence charSequence) throws Exception {
        filteredFiles.clear();
        for (int i = 0; i < allFiles.size(); i++) {
            FileCommonBean fileCommonBean = allFiles.get(i);
            if (fileCommonBean.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                filteredFiles.add(fileCommonBean);
            }
        }
        fileAdapter.setData(filteredFiles);
    }

    /**
     * The popup is created on the first tap and reused after that.
     */
    private void onSortClick(Unit unit) throws Exception {
        if (sortPopup == null) {
            sortPopup = new SortPopup(activity);
        }
        sortPopup.show();
    }

    private void setEmptyView(FileAdapter adapter, View emptyView) {
        adapter.setEmptyView(emptyView);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onRefresh() {
        loadDocuments(currentType);
    }


    /**
     * Runs on the io scheduler. The first callback emits the list for fileType from each map it
     * receives but does not complete. The second callback goes through onLoadResult, which stores
     * the map, emits and completes.
     */
    private void loadFiles(final String fileType, ObservableEmitter emitter) throws Exception {
        // Setting currentType here lets the results for this type pass the currentType check in
        // onFilesLoaded.
        currentType = fileType;
        PermissionHelper permissionHelper = PermissionHelper.with(activity);
        boolean hasReadStorage = permissionHelper.isGranted(PermissionConstants.PermissionGroup.STORAGE);
        // Without the storage permission nothing is emitted and the load completes at once, so
        // onFilesLoaded does not run but onLoadFinished does.
        if (hasReadStorage) {
            JCLocalFileManager.getInstance().startFileLoad("doc", cachedFiles -> {
                List docList = (List) cachedFiles.get(fileType);
                emitter.onNext(docList);
            }, cachedFiles -> {
                onLoadResult(fileType, emitter, cachedFiles);
            }, new ArrayList<com.calvatix.sharebox.Constants.FileCategory>() {
            });
        } else {
            emitter.onComplete();
        }
    }

    @SuppressLint("CheckResult")
    private void loadDocuments(String fileType) {
        Observable<List> observable = Observable.create(emitter -> loadFiles(fileType, emitter));
        // The loading indicator is shown before subscribing. onLoadFinished hides it when the
        // load completes or fails.
        showLoading();
        // Emissions from the io thread are moved to the main thread, so onFilesLoaded may run
        // several times for one load and always touches views on the UI thread. An error and a
        // completion both end in onLoadFinished.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                            onFilesLoaded(fileType, list);
                        },
                        throwable -> {
                            onLoadFinished();
                        },
                        this::onLoadFinished);

    }

    /**
     * Sorts the emitted list in place, so the list stored in the cache map also takes the current
     * order. Clearing the search text runs filterFiles on the old allFiles before that list is
     * replaced here.
     */
    private void onFilesLoaded(final String fileType, List fileList) throws Exception {
        List<FileCommonBean> localFiles = fileList;
        localFiles = sortFiles(localFiles);
        searchEdit.setText("");
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Drops results for a type the user has since switched away from, so a slow load cannot
        // overwrite the list now shown.
        if (currentType.equals(fileType)) {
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
            allFiles.addAll(localFiles);
            filteredFiles.addAll(allFiles);
            fileAdapter.setData(filteredFiles);
        }

    }

    /**
     * Keeps the whole map of lists so that later type switches and sort changes use it directly.
     * Completing the emitter after the final onNext triggers onLoadFinished.
     */
    private void onLoadResult(final String fileType, final ObservableEmitter emitter, HashMap cachedFiles) {
        this.cachedFiles = cachedFiles;
        List docLoadedFiles = (List) cachedFiles.get(fileType);
        emitter.onNext(docLoadedFiles);
        emitter.onComplete();
    }

    @SuppressLint("CheckResult")
    private void showLoading() {
        // Posting through the main-thread scheduler lets this run from any thread while the view
        // change still happens on the UI thread.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> showProgressBar(integer));
    }

    private void showProgressBar(Integer integer) throws Exception {
        progressBar.setVisibility(View.VISIBLE);
    }

    @SuppressLint("CheckResult")
    private void hideLoading() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> hideProgressBar(integer));
    }

    private void hideProgressBar(Integer integer) throws Exception {
        // INVISIBLE hides the bar but keeps its space in the layout, so the views around it do not
        // shift.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shared by the completion and error paths, so the progress bar and refresh spinner are
     * cleared whether or not a list arrived.
     */
    private void onLoadFinished() throws Exception {
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void onBackClick(Unit unit) throws Exception {
        finish();
    }

    private void onAllClick(Unit unit) throws Exception {
        if (allType.equals(currentType)) {
            return;
        }

        switchType(allType);
    }

    private void onWordClick(Unit unit) throws Exception {
        if (wordType.equals(currentType)) {
            return;
        }

        switchType(wordType);
    }

    private void onExcelClick(Unit unit) throws Exception {
        if (excelType.equals(currentType)) {
            return;
        }

        switchType(excelType);
    }

    private void onPdfClick(Unit unit) throws Exception {
        if (pdfType.equals(currentType)) {
            return;
        }

        switchType(pdfType);
    }

    private void onTxtClick(Unit unit) throws Exception {
        if (txtType.equals(currentType)) {
            return;
        }

        switchType(txtType);
    }

    private void onPptClick(Unit unit) throws Exception {
        if (pptType.equals(currentType)) {
            return;
        }

        switchType(pptType);
    }

    /**
     * With a cache this rebuilds the list at once on the calling thread; without one it starts an
     * asynchronous load. SortPopup also calls this with currentType so that a new sortMode takes
     * effect.
     */
    private void switchType(String fileType) {
        currentType = fileType;
        if (cachedFiles != null) {
            List list = cachedFiles.get(fileType);
            List<FileCommonBean> localFiles = list;
            // Clearing the search first means the rebuilt list is shown unfiltered, in step with
            // the empty search field.
            searchEdit.setText("");
            //关闭加载动画
            hideLoading();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (currentType.equals(fileType)) {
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
                // Sorts the cached list in place and then copies it into allFiles.
                localFiles = sortFiles(list);
                allFiles.addAll(localFiles);
                filteredFiles.addAll(allFiles);
                fileAdapter.setData(filteredFiles);
            }
        } else {
            //显示加载动画
            loadDocuments(fileType);
        }

    }

    /**
     * Sorts the given list in place and returns the same instance. Long.compare gives the sign
     * without the overflow risk of subtracting the values. For example, with modify times 5 and 9
     * in sortModifyDesc, compare(9, 5) is positive, so 9 comes first. A mode outside these cases
     * leaves the order unchanged.
     */
    private List<FileCommonBean> sortFiles(List<FileCommonBean> fileList) {
        switch (sortMode) {
            case sortModifyAsc:
                Collections.sort(fileList, (o1, o2) -> Long.compare(o1.getLocalLastModify(), o2.getLocalLastModify()));
                break;
            case sortModifyDesc:
                Collections.sort(fileList, (o1, o2) -> Long.compare(o2.getLocalLastModify(), o1.getLocalLastModify()));
                break;
            case sortNameAsc:
                // The name orders come from FileComparators, chosen by these codes.
                Collections.sort(fileList, FileComparators.getComparator(22));
                break;
            case sortNameDesc:
                Collections.sort(fileList, FileComparators.getComparator(21));
                break;
            case sortSizeAsc:
                Collections.sort(fileList, (o1, o2) -> {
                    return Long.compare(o1.getSize(), o2.getSize());
                });
                break;
            case sortSizeDesc:
                Collections.sort(fileList, (o1, o2) -> {
                    return Long.compare(o2.getSize(), o1.getSize());
                });
                break;
        }
        return fileList;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLocalFileManager.getInstance().setLocalFileListenerNull();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pull-to-refresh spinner when the activity is paused, so it does not keep
        // spinning while the screen is away.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows file rows, or a single placeholder row when no files are present and an empty view has
     * been set.
     */
    class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
        private List<FileCommonBean> items = new ArrayList<>();
        private View emptyView;
        private int itemViewType = 0;
        /**
         * Must differ from itemViewType so that onCreateViewHolder and onBindViewHolder can tell
         * the placeholder apart from a file row.
         */
        private int emptyViewType = 0 + 3;

        FileAdapter() {
            // Stable ids here rest on getItemId, which returns the position.
            setHasStableIds(true);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The placeholder has no data to bind.
            if (getItemViewType(position) == emptyViewType) {
                return;
            }
            holder.bind(items.get(position));
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == emptyViewType) {
                return new FileAdapter.ViewHolder(emptyViewType, emptyView);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jcrc_item_local_adapter, parent, false);
                return new FileAdapter.ViewHolder(itemViewType, view);
            }
        }

        @Override
        public int getItemCount() {
            // No files and an empty view give one row; three files give three rows; no files and
            // no empty view give zero rows.
            int count = items.size() == 0 ? 1 : 0;
            return items.size() + (emptyView != null ? count : 0);
        }

        public void setData(List<FileCommonBean> data) {
            // Announces that the old rows are removed, replaces the contents with a copy of data,
            // and then asks for a full rebind.
            notifyItemRangeRemoved(0, getFileCount());
            this.items.clear();
            this.items.addAll(data);
            notifyDataSetChanged();
        }

        public int getFileCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the adapter is empty, not on the position, because
            // an empty adapter shows just one row.
            return emptyView != null && getFileCount() == 0 ? emptyViewType : itemViewType;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView sizeView;
            ImageView iconView;

            /**
             * Only file rows look up their child views. The placeholder holder leaves them null,
             * which works because bind is never called for it.
             */
            ViewHolder(int itemType, @NonNull View itemView) {
                super(itemView);
                if (itemViewType == itemType) {
                    nameView = itemView.findViewById(R.id.tv_name);
                    timeView = itemView.findViewById(R.id.tv_time);
                    sizeView = itemView.findViewById(R.id.tv_size);
                    iconView = itemView.findViewById(R.id.iv_icon);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(FileCommonBean data) {
                nameView.setText(data.getName());
                // Uses the outer activity's formatter, which accepts seconds or milliseconds.
                timeView.setText(getFileModifiedDate(data.getLocalLastModify()));
                sizeView.setText(DisplayUtils.formatFileSize(data.getSize()));

                iconView.setImageResource(FileUtils.getIconRes(data.getLocalPath()));
                // The click subscription is made on every bind, and the click opens the file bound
                // in that call.
                RxView.clicks(itemView).subscribe((unit) -> {
                    openFile(data, unit);
                });
            }

            /**
             * Opens the file only when its path is non-empty and exists on disk; otherwise it
             * shows a toast saying the file does not exist.
             */
            private void openFile(final FileCommonBean fileCommonBean, Unit unit)
                    throws Exception {//查看下载本地文件
                String SDCard = fileCommonBean.getLocalPath();
                File file = TextUtils.isEmpty(SDCard) ? null : new File(SDCard);
                if (file != null && file.exists()) {
                    FileOpener.open(activity, fileCommonBean,false);
                } else {
                    JCToast.show("文件不存在");
                }
            }
        }
    }

    /**
     * A drop-down anchored to sortLayout that offers sorting by time, name and size; each choice
     * re-sorts the list and closes the popup.
     */
    class SortPopup {
        private TextView sizeSortView;
        private View contentView;
        private BaseActivity context;
        private TextView typeSortView;
        private TextView nameSortView;
        private TextView timeSortView;

        private PopupWindow popupWindow;

        SortPopup(BaseActivity context) {
            this.context = context;
            this.contentView = LayoutInflater.from(context).inflate(R.layout.jcrc_view_sort_pop, null);
            timeSortView = contentView.findViewById(R.id.tv_sort_by_modify_time);
            nameSortView = contentView.findViewById(R.id.tv_sort_by_name);
            sizeSortView = contentView.findViewById(R.id.tv_sort_by_size);
            typeSortView = contentView.findViewById(R.id.tv_sort_by_type);
            initPopup();
        }

        /**
         * The type option is hidden, so only three sort choices appear. A non-focusable popup
         * leaves input focus with the activity, and turning off clipping lets the popup extend
         * past the screen edge.
         */
        private void initPopup() {
            typeSortView.setVisibility(View.GONE);
            popupWindow = new PopupWindow(contentView);
            popupWindow.setWidth(DisplayUtils.dp2px(130));
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            ViewUtils.onClick(timeSortView, this::onSortByTimeClick);
            ViewUtils.onClick(nameSortView, this::onSortByNameClick);
            ViewUtils.onClick(sizeSortView, this::onSortBySizeClick);
        }

        /**
         * Tapping again while in descending time order switches to ascending; from any other mode
         * it goes to descending. For example, sortNameAsc becomes sortModifyDesc.
         */
        private void onSortByTimeClick(Object o) throws Exception {
            if (sortMode == sortModifyDesc) {
                sortMode = sortModifyAsc;
            } else {
                sortMode = sortModifyDesc;
            }
            // Rebuilds the list in the new order from the cache, or starts a fresh load if nothing
            // has been cached yet.
            switchType(currentType);
            dismiss();
        }

        /**
         * Name order starts ascending and flips to descending on a repeat tap.
         */
        private void onSortByNameClick(Object o) throws Exception {
            if (sortMode == sortNameAsc) {
                sortMode = sortNameDesc;
            } else {
                sortMode = sortNameAsc;
            }
            switchType(currentType);
            dismiss();
        }

        /**
         * Size order starts descending and flips to ascending on a repeat tap.
         */
        private void onSortBySizeClick(Object o) throws Exception {
            if (sortMode == sortSizeDesc) {
                sortMode = sortSizeAsc;
            } else {
                sortMode = sortSizeDesc;
            }
            switchType(currentType);

            dismiss();
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        /**
         * Shows the popup only when it is hidden, dropping it below sortLayout with a 20dp
         * horizontal offset and end/top gravity.
         */
        public void show() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(sortLayout, DisplayUtils.dp2px(20), 0, Gravity.END | Gravity.TOP);
            }
        }
    }
}
