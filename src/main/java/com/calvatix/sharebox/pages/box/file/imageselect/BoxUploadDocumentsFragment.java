/*
 * Shows the device's local document files by category so the user can pick some for upload, with
 * tabs to change category, a sort popup, a name search and multi-select. A tab click reaches
 * switchType, which reads the cached category map when it exists or else calls loadType to scan on
 * an IO thread and deliver the list on the main thread. Each list is sorted, copied into allFiles,
 * then filtered by the search text into shownFiles, which DocumentAdapter displays. Selections
 * live in selectedPool, which the row binding, the select-all bar and getSelectedFiles share.
 * updateViewState picks the header mode from searchShown and selectMode.
 */
package com.calvatix.sharebox.pages.box.file.imageselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.box.file.BoxUploadSelectActivity;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

@Route
public class BoxUploadDocumentsFragment extends BaseFragment {

    private static final String TAG = "BoxUploadDocumentsFragment";

    // 全部文档
    private final List<FileCommonBean> allFiles = new ArrayList<>();

    // 筛选后的文档
    private final List<FileCommonBean> shownFiles = new ArrayList<>();

    /**
     * Files the user has ticked; as a HashSet, membership and duplicate checks rest on
     * FileCommonBean's equals and hashCode. Search filtering leaves it alone, so a ticked file
     * hidden by the search stays selected; a change of category empties it.
     */
    private final Set<FileCommonBean> selectedPool = new HashSet<>();

    private RecyclerView recyclerView;
    private DocumentAdapter adapter;
    private RadioButton allRadio;
    private RadioButton wordRadio;
    private RadioButton excelRadio;
    private RadioButton pdfRadio;
    private RadioButton txtRadio;
    private RadioButton pptRadio;
    private ImageView sortButton;
    private ImageView searchButton;
    private RelativeLayout backButton;
    private RelativeLayout selectAllBar;
    private TextView selectAllText;
    private TextView titleView;
    private ViewStub searchStub;
    private RadioGroup tabGroup;
    private MaterialProgressBar loadingBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Null until the search bar is first shown, because the ViewStub is inflated lazily; the three
     * search widgets below stay null until then too.
     */
    private View searchView;

    /**
     * These category names are compared with currentType and also used as keys into the cached
     * category map, so they must match the keys the file manager returns.
     */
    private final String allLabel = FileCategory.ALL.showName;
    private final String wordLabel = FileCategory.WODR.showName;
    private final String excelLabel = FileCategory.EXCEL.showName;
    private final String pdfLabel = FileCategory.PDF.showName;
    private final String txtLabel = FileCategory.TXT.showName;
    private final String pptLabel = FileCategory.PPT.showName;
    // 当前文档分类显示的名称，默认为PDF
    private String currentType;

    private SortPopup sortPopup;
    /**
     * Sort code read by sortFiles; 0, the default, orders by modification time from newest to
     * oldest.
     */
    private int sortType = 0;

    // 分类好的文件
    private HashMap<String, List> cachedByType = null;
    /**
     * Assigned in initView by casting the host activity; DocumentAdapter's constructor inflates
     * with it, so the adapter must be built after that assignment.
     */
    private BoxUploadSelectActivity activity;
    /**
     * Taken from the application rather than the fragment, so the field initializers can use it
     * before the fragment is attached.
     */
    private final Resources resources = MyApplication.getInstance().getResources();

    // 选项卡文字下方的红色下划线。
    private final Drawable underlineDrawable = resources.getDrawable(R.drawable.underline_red);

    private ImageView searchDeleteButton;
    private TextView searchCancelView;
    private EditText searchEdit;

    /**
     * Kept in a field so the same listener object is registered on the tab group in onViewCreated.
     */
    private final RadioGroup.OnCheckedChangeListener tabCheckListener =
            (RadioGroup group, int checkedId) -> onTabChecked(group, checkedId);
    // 是否显示搜索界面
    private boolean searchShown = false;
    // 用户是否选择了文件，如果是true，则表示显示选择按钮条
    private boolean selectMode = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout_ attributes have no container
        // to resolve against.
        return inflater.inflate(R.layout.fragment_file_doc_exhibition, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Every lookup must finish before initView, which wires clicks on these views and
        // immediately clicks the PDF tab; the tab listener is set first so that initial check also
        // draws the underline.
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        allRadio = view.findViewById(R.id.rb_all);
        wordRadio = view.findViewById(R.id.rb_word);
        excelRadio = view.findViewById(R.id.rb_excel);
        pdfRadio = view.findViewById(R.id.rb_pdf);
        txtRadio = view.findViewById(R.id.rb_txt);
        pptRadio = view.findViewById(R.id.rb_ppt);

        sortButton = view.findViewById(R.id.iv_button_sort);
        searchButton = view.findViewById(R.id.iv_button_search);
        searchStub = view.findViewById(R.id.view_stub_search);
        tabGroup = view.findViewById(R.id.view_doc_tab);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        backButton = view.findViewById(R.id.button_back);
        selectAllBar = view.findViewById(R.id.button_all);
        selectAllText = view.findViewById(R.id.tv_button_all);
        loadingBar = view.findViewById(R.id.mpb_loading);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        titleView = view.findViewById(R.id.tv_title);
        initView();
    }

    /**
     * Rebuilds shownFiles from allFiles. A null keyword (search bar never inflated) or an empty
     * one shows everything; otherwise it keeps names containing the keyword, ignoring case.
     * Example: keyword "Rep" keeps "annual_report.pdf", since "annual_report.pdf" contains "rep".
     * The adapter always receives the new list.
     */
    public void applySearchFilter() {
        String keyword = searchEdit == null ? null : searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            shownFiles.clear();
            shownFiles.addAll(allFiles);
            adapter.setItems(shownFiles);
        } else {
            shownFiles.clear();
            for (int i = 0; i < allFiles.size(); i++) {
                FileCommonBean file = allFiles.get(i);
                if (file.getName().toLowerCase().contains(keyword.toLowerCase())) {
                    shownFiles.add(file);
                }
            }
            adapter.setItems(shownFiles);
        }
    }

    /**
     * Adapter that shows one row per file, plus a single placeholder row while the list is empty.
     * The placeholder is one view inflated once; its text switches between the loading and empty
     * hints.
     */
    class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.FileViewHolder> {
        private final List<FileCommonBean> items = new ArrayList<>();
        /**
         * View type codes; the placeholder's code only has to differ from the row code.
         */
        private int TYPE_ITEM = 0;
        private int TYPE_EMPTY = 3;
        private View emptyView;
        /**
         * Captured in onAttachedToRecyclerView; onCreateViewHolder reads its height when sizing
         * the placeholder.
         */
        private RecyclerView recyclerView;

        DocumentAdapter() {
            // Row ids come from getItemId, which returns the position, so an id names a slot in
            // the list rather than a file.
            setHasStableIds(true);
            emptyView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_empty, null);
            ((TextView) emptyView.findViewById(R.id.text)).setText(resources.getString(R.string.hint_loading));
        }

        /**
         * Counts real files only, unlike getItemCount, which adds the placeholder.
         */
        public int getDataCount() {
            return items.size();
        }

        /**
         * Asks for one row to be redrawn; an out-of-range position is logged and ignored instead
         * of thrown.
         */
        public synchronized void refreshItem(int position) {
            // position超出范围时忽略异常
            try {
                notifyItemChanged(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            // The placeholder holder never looked up its widgets, so binding it would fail; it
            // only shows the hint text.
            if (getItemViewType(position) == TYPE_EMPTY) {
                return;
            }
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The placeholder is sized to the list's full height so the hint fills the visible
            // area. Because the same view is reused, it is first removed from any old parent, as
            // Android refuses to add a view that already has one.
            if (viewType == TYPE_EMPTY) {
                int height = recyclerView.getHeight();
                if (emptyView.getParent() != null) {
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                }
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyView.setLayoutParams(lp);
                return new FileViewHolder(TYPE_EMPTY, emptyView);
            }
            final Context context = parent.getContext();
            final View view = LayoutInflater.from(context).inflate(R.layout.item_my_box_folder_adapter, parent, false);
            return new FileViewHolder(TYPE_ITEM, view);
        }

        @Override
        public int getItemCount() {
            // Example: 0 files gives 1 row (the placeholder), 5 files gives 5 rows.
            int count = items.size();
            if ((emptyView != null) && count == 0) {
                return count + 1;
            } else {
                return count;
            }
        }


        @Override
        public int getItemViewType(int position) {
            // Only position 0 of an empty list is the placeholder; every other position is a file
            // row.
            if ((emptyView != null) && getDataCount() == 0 && position == 0) {
                return TYPE_EMPTY;
            }
            return TYPE_ITEM;
        }

        /**
         * Replaces the contents and redraws everything. When the new list is empty, the
         * placeholder switches from the loading hint to the empty hint.
         */
        public void setItems(List<FileCommonBean> newItems) {
            notifyItemRangeRemoved(0, getDataCount());
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
            if (items.isEmpty()) {
                showEmptyText(resources.getString(R.string.hint_load_empty));
            }
        }

        @SuppressLint("CheckResult")
        /**
         * 在数据列表为空时，显示文字提示
         */
        void showEmptyText(String text) {
            // Safe to call from any thread: on the main thread it sets the text at once, otherwise
            // it posts the change to the main thread through Rx.
            if (emptyView == null) {
                return;
            }
            if (MyApplication.getInstance().isMainThread()) {
                ((TextView) emptyView.findViewById(R.id.text)).setText(text);
            } else {
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(value -> setEmptyText(text, value));
            }
        }

        private void setEmptyText(final String text, Integer value) throws Exception {
            ((TextView) emptyView.findViewById(R.id.text)).setText(text);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder used both for file rows and for the placeholder; the widget fields are filled
         * only for file rows.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView sizeView;
            TextView timeView;
            CheckBox checkBox;
            ImageView iconView;
            // 条目背景
            View backgroundView;
            // checkbox后的空白区域，点击时切换勾选状态。
            View checkArea;


            FileViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                // Placeholder holders skip the lookups, so these fields stay null for them.
                if (TYPE_ITEM == viewType) {
                    nameView = itemView.findViewById(R.id.name);
                    timeView = itemView.findViewById(R.id.time);
                    sizeView = itemView.findViewById(R.id.size);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    iconView = itemView.findViewById(R.id.icon);
                    backgroundView = itemView.findViewById(R.id.v_background);
                    checkArea = itemView.findViewById(R.id.v_check_click_area);
                }
            }

            private void onItemClick(final FileCommonBean file, Unit value) throws Exception {
                // In select mode a row tap acts like a tick: performClick toggles the checkbox and
                // runs onCheckClick. Otherwise the local file opens in the preview manager, or a
                // toast appears if the path no longer exists.
                if (selectMode) {
                    checkBox.performClick();
                } else {
                    String path = file.getLocalPath();
                    File localFile = new File(path);
                    if (localFile.exists()) {
                        JCPreviewManager.getInstance()
                                .openLocalFile(activity, localFile.getName(), localFile.getAbsolutePath(), localFile, null);
                    } else {
                        JCToast.show(activity.getResources().getString(R.string.file_not_exists));
                    }
                }
            }

            private void onCheckClick(final FileCommonBean file, Unit value) throws Exception {
                // CompoundButton toggles its state before its click listeners run, so isChecked
                // already holds the new state here.
                if (checkBox.isChecked()) {
                    selectFile(file);
                } else {
                    deselectFile(file);
                }
            }

            /**
             * Widens the tap target: a tap on the blank area beside the checkbox runs the same
             * toggle-and-select path as a tap on the box.
             */
            private void onCheckAreaClick(View v) {
                // 点击时，切换复选框状态。
                checkBox.performClick();
            }

            /**
             * 将数据绑定到UI界面
             */
            @SuppressLint("CheckResult")
            public void bind(FileCommonBean file) {
                nameView.setText(file.getName());
                timeView.setText(file.getFileModifiedDate());
                sizeView.setText(file.getFileSize());
                // Tick and highlight come from selectedPool, not from the recycled view, so a
                // reused holder shows the state of the file it now shows.
                boolean selectState = selectedPool.contains(file);
                checkBox.setChecked(selectState);
                backgroundView.setSelected(selectState);
                iconView.setImageResource(FileUtil.getFileIconResId(file.getLocalPath()));
                // The click handlers capture this file, so a tap acts on whatever file the holder
                // was last bound to.
                RxView.clicks(itemView).subscribe((value) -> onItemClick(file, value));
                RxView.clicks(checkBox).subscribe((value) -> onCheckClick(file, value));
                checkArea.setOnClickListener(v -> onCheckAreaClick(v));
            }
        }
    }

    private void initView() {
        // The host is assumed to be BoxUploadSelectActivity; the adapter is created once and kept
        // across view recreation.
        activity = (BoxUploadSelectActivity) getActivity();
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        if (adapter == null) {
            adapter = new DocumentAdapter();
        }
        recyclerView.setAdapter(adapter);
        activity.closeDefaultAnimator(recyclerView);
        // Pull-to-refresh scans storage again through loadType instead of reading the cached map.
        refreshLayout.setOnRefreshListener(() -> reloadCurrentType());

        RxView.clicks(backButton).subscribe((value) -> onBackClick(value));
        RxView.clicks(sortButton).subscribe((value) -> showSortPopup(value));
        RxView.clicks(selectAllBar)
                .subscribe((value) -> onSelectAllClick(value));
        RxView.clicks(allRadio)
                .subscribe((value) -> onAllTypeClick(value));
        RxView.clicks(wordRadio).subscribe((value) -> onWordTypeClick(value));
        RxView.clicks(excelRadio)
                .subscribe((value) -> onExcelTypeClick(value));
        RxView.clicks(pdfRadio)
                .subscribe((value) -> onPdfTypeClick(value));
        RxView.clicks(txtRadio)
                .subscribe((value) -> onTxtTypeClick(value));
        RxView.clicks(pptRadio)
                .subscribe((value) -> onPptTypeClick(value));
        RxView.clicks(searchButton)
                .subscribe((value) -> onSearchClick(value));

        // currentType is still null, so this click passes the same-tab check and switchType starts
        // the first load for the PDF category.
        pdfRadio.performClick();
    }

    private void reloadCurrentType() {
        loadType(currentType);
    }

    private void showSortPopup(Unit value) throws Exception {
        // The popup is built once; its listener is set again on every show.
        if (sortPopup == null) {
            sortPopup = new SortPopup(activity);
        }
        sortPopup.setPopClickListener((type) -> onSortChanged(type));
        sortPopup.showBelow(sortButton);
    }

    private void onSortChanged(int type) {
        // Re-sorts the current category with the new code; switchType with the same type keeps the
        // selection.
        sortType = type;
        switchType(currentType);  //切换类型，刷新
    }

    private void onSearchClick(Unit value) throws Exception {
        // Search takes the header only while nothing is selected; updateViewState gives select
        // mode priority.
        searchShown = true;
        updateViewState();
    }

    private void onTxtTypeClick(Unit value) throws Exception {
        // A tap on the active tab returns early, so it neither re-sorts nor reloads.
        if (txtLabel.equals(currentType)) {
            return;
        }
        switchType(txtLabel);
    }

    private void onPptTypeClick(Unit value) throws Exception {
        if (pptLabel.equals(currentType)) {
            return;
        }
        switchType(pptLabel);
    }

    @SuppressLint("CheckResult")
    private void loadType(String type) {
        // loadFiles runs when the stream is subscribed; subscribeOn moves that scan to an IO
        // thread and observeOn delivers results, errors and completion on the main thread. The
        // type is captured so a result can be checked against the tab still showing.
        Observable observable = Observable.create((emitter) -> loadFiles(type, emitter));
        showLoadingDelayed();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (files) -> onFilesLoaded(type, (List) files),
                        (err) -> onLoadError((Throwable) err),
                        () -> onLoadEmpty()
                );
    }

    /**
     * Stops both spinners and shows the empty hint; the current list is left unchanged.
     */
    private void onLoadError(Throwable err) {
        JCLog.i(TAG, "loadType() error=" + err);
        hideLoadingDelayed();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        adapter.showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_load_empty));
    }

    /**
     * Runs when the stream completes, which onMapLoaded signals after each scan, not only empty
     * ones; the hint is seen only when the list has no rows.
     */
    private void onLoadEmpty() throws Exception {
        hideLoadingDelayed();
        adapter.showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_load_empty));
    }

    @SuppressLint("CheckResult")
    private void showLoadingDelayed() {
        // observeOn posts the work to the main-thread queue, so the spinner appears after the
        // current main-thread work even when called from the main thread.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((value) -> showLoading(value));
    }

    private void showLoading(Integer value) throws Exception {
        loadingBar.setVisibility(View.VISIBLE);
        adapter.showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
    }

    @SuppressLint("CheckResult")
    private void hideLoadingDelayed() {
        // Posted the same way as showLoadingDelayed, so the hide is queued after a pending show
        // and wins.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((value) -> hideLoading(value));
    }

    private void hideLoading(Integer value) throws Exception {
        loadingBar.setVisibility(View.INVISIBLE);
    }

    private void onTabChecked(RadioGroup group, int checkedId) {
        // One shared drawable moves to whichever button is checked and is cleared from the rest.
        // Its bounds (10dp by 2dp) must be set before setCompoundDrawables, which draws with the
        // drawable's current bounds.
        int childCount = group.getChildCount();
        RadioButton btn = null;
        for (int i = 0; i < childCount; i++) {
            btn = (RadioButton) group.getChildAt(i);
            if (btn.getId() == checkedId) {
                underlineDrawable.setBounds(0, 0,
                        UnitUtil.dpToPx(10.0F), UnitUtil.dpToPx(2.0F));
                btn.setCompoundDrawables(null, null, null, underlineDrawable);
            } else {
                btn.setCompoundDrawables(null, null, null, null); // 清除左上右下的图片
            }
        }
    }

    private void onFilesLoaded(final String type, List files) throws Exception {
        // 对文件进行排序
        List<FileCommonBean> filterFiles = sortFiles(files);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Results for a tab the user has already left are dropped, so a slow scan cannot replace
        // the list of the tab now showing.
        if (currentType.equals(type)) {
            shownFiles.clear();
            allFiles.clear();
            allFiles.addAll(filterFiles);
            shownFiles.addAll(allFiles);
            applySearchFilter();
        }
    }

    private void loadFiles(final String type, ObservableEmitter emitter) throws Exception {
        // Both callbacks emit the list for the requested type; only the second caches the whole
        // map and completes the stream. A type missing from the map emits null.
        JCLocalFileManager.getInstance().startFileLoad("doc",
                (hashMap) -> {
                    List files = ((HashMap<String, List>) hashMap).get(type);
                    emitter.onNext(files);
                },
                (hashMap) -> onMapLoaded(type, emitter, hashMap),
                new ArrayList<FileCategory>() {
                }
        );
    }

    private List<FileCommonBean> sortFiles(List<FileCommonBean> files) {
        // Sorts in place and returns the same list, or null for null. Codes: 0 newest first, 1
        // largest first, 3 oldest first, 4 smallest first, 2 and 5 use FileComparators entries;
        // any other code keeps the order. Example: sizes 3, 10, 7 with code 1 become 10, 7, 3.
        // Long.compare avoids the overflow that subtracting longs can cause.
        if (files == null) {
            return null;
        }
        switch (sortType) {
            case 0:
                // 按修改时间从新到旧
                Collections.sort(files, (o1, o2) -> Long.compare(o2.getLocalLastModify(), o1.getLocalLastModify()));
                break;
            case 1:
                // 按大小从大到小
                Collections.sort(files, (o1, o2) -> Long.compare(o2.getSize(), o1.getSize()));
                break;
            case 2:
                Collections.sort(files, FileComparators.getComparator(22));
                break;
            case 3:
                // 按修改时间从旧到新
                Collections.sort(files, (o1, o2) -> Long.compare(o1.getLocalLastModify(), o2.getLocalLastModify()));
                break;
            case 4:
                // 按大小从小到大
                Collections.sort(files, (o1, o2) -> Long.compare(o1.getSize(), o2.getSize()));
                break;
            case 5:
                Collections.sort(files, FileComparators.getComparator(21));
                break;
            default:
                break;
        }
        return files;
    }

    private void onMapLoaded(final String type, final ObservableEmitter emitter, HashMap hashMap) {
        // Once cached, the map lets switchType answer later tab and sort changes from memory; only
        // a pull-to-refresh scans again.
        cachedByType = hashMap;
        List files = cachedByType.get(type);
        emitter.onNext(files);
        emitter.onComplete();
    }

    private void onWordTypeClick(Unit value) throws Exception {
        if (wordLabel.equals(currentType)) {
            return;
        }
        switchType(wordLabel);
    }

    private void onExcelTypeClick(Unit value) throws Exception {
        if (excelLabel.equals(currentType)) {
            return;
        }
        switchType(excelLabel);
    }

    private void onPdfTypeClick(Unit value) throws Exception {
        if (pdfLabel.equals(currentType)) {
            return;
        }
        switchType(pdfLabel);
    }

    private void onAllTypeClick(Unit value) throws Exception {
        if (allLabel.equals(currentType)) {
            return;
        }
        switchType(allLabel);
    }

    /**
     * Toggles: all shown files selected clears the whole pool, otherwise every shown file is
     * added.
     */
    private void onSelectAllClick(Unit value) throws Exception {
        if (isAllSelected()) {
            clearSelection();
        } else {
            addAllToSelected(shownFiles);
        }
    }

    /**
     * Compares counts only: 3 shown and 3 selected counts as all selected. An empty pool is never
     * "all", even when nothing is shown.
     */
    private boolean isAllSelected() {
        if (selectedPool.isEmpty()) {
            return false;
        }
        List<FileCommonBean> temp = new ArrayList<>(shownFiles);
        return selectedPool.size() == temp.size();
    }

    /**
     * 切换文件显示的分类
     */
    private void switchType(@NonNull String type) {
        // The selection is cleared only when the category really changes; a re-sort of the same
        // category keeps it.
        if (!type.equals(currentType)) {
            clearSelection();
        }
        currentType = type;
        // With the map cached the switch is synchronous: the cached list is sorted in place,
        // copied into both lists and filtered by the search text. Without it, loadType runs and
        // the early return leaves spinner and refresh state to its callbacks.
        if (cachedByType != null) {
            List files = cachedByType.get(type);
            if (currentType.equals(type)) {
                allFiles.clear();
                shownFiles.clear();
                List<FileCommonBean> sortFiles = sortFiles(files);
                allFiles.addAll(sortFiles);
                shownFiles.addAll(sortFiles);
                applySearchFilter();
            }
        } else {
            loadType(type);
            return;
        }
        // No async load was started on this path, so the loading bar and pull-to-refresh spinner
        // are stopped here.
        hideLoadingDelayed();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @SuppressLint("CheckResult")
    private void selectFile(FileCommonBean file) {
        // Any tick enters select mode. A duplicate does not add or redraw, and a file hidden by
        // the search is added without a redraw.
        selectMode = true;
        if (!selectedPool.contains(file)) {
            selectedPool.add(file);
            int index = shownFiles.indexOf(file);
            if (index >= 0) {
                adapter.refreshItem(index);
            }
        }
        updateViewState();
    }

    @SuppressLint("CheckResult")
    private void deselectFile(FileCommonBean file) {
        // Select mode ends when the last selected file is removed, which brings back the search or
        // title header.
        selectedPool.remove(file);
        int index = shownFiles.indexOf(file);
        if (index >= 0) {
            adapter.refreshItem(index);
        }
        selectMode = !selectedPool.isEmpty();
        updateViewState();
    }

    @SuppressLint("CheckResult")
    private void addAllToSelected(List<FileCommonBean> fileList) {
        // Adds every shown file; with a search active, only the matching files are added. All rows
        // are redrawn to show their ticks.
        JCLog.i(TAG, "addToLocalSelectPool() list=" + fileList.size());
        selectMode = true;
        selectedPool.addAll(fileList);
        adapter.notifyDataSetChanged();
        JCLog.i(TAG, "addToLocalSelectPool() mLocalSelectedPool=" + selectedPool.size());
        updateViewState();
    }

    @SuppressLint("CheckResult")
    private void clearSelection() {
        JCLog.i(TAG, "removeAllFromLocalSelectPool");
        // Also leaves select mode, so the header returns to search or title and the select-all
        // label resets.
        selectedPool.clear();
        selectMode = false;
        adapter.notifyDataSetChanged();
        updateViewState();
    }

    @SuppressLint("CheckResult")
    private void updateViewState() {
        // Three states: nothing active shows title, back, sort and search buttons; search alone
        // shows the search bar; any selection shows the select bar and count whether or not search
        // is on. searchShown is kept, so clearing the selection returns to the search bar.
        if (!searchShown && !selectMode) {
            // 显示标题，搜索和筛选，隐藏搜索和全选
            setBackVisible(true);
            setSortButtonsVisible(true);
            setSelectMode(false);
            setSearchVisible(false);
        } else if (searchShown && !selectMode) {
            // 显示搜索框和取消按钮。
            setBackVisible(false);
            setSortButtonsVisible(false);
            setSelectMode(false);
            setSearchVisible(true);
        } else {
            setSearchVisible(false);
            setBackVisible(false);
            setSortButtonsVisible(false);
            setSelectMode(true);
        }
    }

    /**
     * 设置分类筛选和搜索按钮是否可见
     */
    private void setSortButtonsVisible(boolean isVisible) {
        // Sort and search buttons are shown or hidden together.
        if (isVisible) {
            sortButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        } else {
            sortButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }
    }

    public void setBackVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden back button leaves no gap in the header.
        if (isVisible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置多选模式时，相关按钮是否可见。
     */
    private void setSelectMode(boolean isSelectMode) {
        // 显示按钮条
        if (isSelectMode) {
            selectAllBar.setVisibility(View.VISIBLE);
            // The bar's label offers the opposite action of what a tap will do: cancel-all when
            // everything shown is selected.
            if (isAllSelected()) {
                selectAllText.setText(getResources().getText(R.string.cancel_all));
            } else {
                selectAllText.setText(getResources().getText(R.string.select_all));
            }
            // 标题显示已选数量，部分文字标红
            String countText = String.format(resources.getString(R.string.select_count), selectedPool.size());
            SpannableStringBuilder builder = new SpannableStringBuilder(countText);
            builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.colorRed)), 2,
                    countText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(builder);
        } else {
            // 隐藏按钮
            titleView.setText(resources.getString(R.string.my_box_pop_doc));
            // Leaving select mode restores the plain title and hides the bar.
            selectAllBar.setVisibility(View.GONE);
        }
    }

    /**
     * 设置搜索框是否可见。
     */
    @SuppressLint("CheckResult")
    private void setSearchVisible(boolean isVisible) {
        // A ViewStub can be inflated once, so the bar is inflated on first show and its listeners
        // are wired just once; later calls only toggle visibility.
        if (isVisible) {
            if (searchView == null) {
                searchView = searchStub.inflate();
                searchEdit = searchView.findViewById(R.id.et_search);
                searchDeleteButton = searchView.findViewById(R.id.iv_search_delete);
                searchCancelView = searchView.findViewById(R.id.tv_search_cancel);
                // Each text change re-filters the list from allFiles, so typing and deleting both
                // update it at once.
                RxTextView.textChanges(searchEdit)
                        .subscribe((value) -> onSearchTextChanged(value));
                RxView.clicks(searchDeleteButton)
                        .subscribe((value) -> onSearchClearClick(value));
                RxView.clicks(searchCancelView)
                        .subscribe((value) -> onSearchCancelClick(value));
            }
            searchView.setVisibility(View.VISIBLE);
        } else if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
    }

    private void onSearchCancelClick(Unit value) throws Exception {
        // Cancel empties the text, which restores the full list, and then hides the search bar.
        clearSearch();
    }

    private void onSearchClearClick(Unit value) throws Exception {
        // Setting empty text fires the text-change listener, which shows every file again while
        // the bar stays open.
        searchEdit.setText("");
    }

    private void onBackClick(Unit value) throws Exception {
        // Leaves the upload screen through the host activity.
        activity.finishCurrentActivity();
    }

    private void onSearchTextChanged(CharSequence value) throws Exception {
        applySearchFilter();
    }

    private void clearSearch() {
        // The text is emptied before leaving search mode so the list is back to the full category
        // when the bar hides.
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        searchShown = false;
        updateViewState();
    }

    @Override
    public void onBack() {
        // Back undoes the innermost state first: selection, then search, and only then finishes
        // the activity.
        if (selectMode) {
            // 退出选择模式
            clearSelection();
        } else if (searchShown) {
            clearSearch();
        } else {
            activity.finish();
        }
    }

    public ArrayList<FileCommonBean> getSelectedFiles() {
        // Returns a fresh list, so callers can change it without touching the pool; the order is
        // whatever the HashSet iterates.
        return new ArrayList<>(selectedPool);
    }
}
