/*
 * Shows a list of document files split into category tabs, with row selection capped at nine files
 * and a choice of sort orders. A tab click calls switchType. It serves the category from the
 * cached category map when there is one, and otherwise calls loadType, which asks
 * JCLocalFileManager for files on the io scheduler and handles the results on the main thread.
 * Every list goes through sortList before the adapter copies it in setData. FileAdapter owns the
 * selected list and reports its size through the fragment's listener. onViewCreated must set
 * activity before initViews runs, and setListener must come before the first load, because the
 * load callbacks call the listener without a null check.
 */
package com.calvatix.sharebox.pages.safebox;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.box.file.imageselect.SortPopup;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.jakewharton.rxbinding3.view.RxView;

import kotlin.Unit;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SafeboxDocFragment extends BaseFragment {

    /**
     * Log tag shared by every JCLog call in this fragment.
     */
    private String tag = "LocalDocFragment";
    private List<FileCommonBean> fileList = new ArrayList<>();
    /**
     * Map from a category's showName to that category's files, replaced by each load callback;
     * once non-null, switchType reads from it instead of loading.
     */
    private HashMap<String, List> cache;

    private RadioGroup tabGroup;

    private ImageView sortIcon;
    private SortPopup sortMenu;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private RadioButton allRadio;

    private RadioButton wordRadio;
    private RadioButton excelRadio;
    private RadioButton pdfRadio;
    private RadioButton txtRadio;
    private RadioButton pptRadio;

    private MaterialProgressBar loadingBar;
    private BaseActivity activity;
    private FileAdapter adapter;
    /**
     * Picks the comparator in sortList; 0 through 5 are handled there and any other value leaves
     * the order unchanged.
     */
    private int sortType = 0;

    /**
     * These showNames are both the keys into cache and the values stored in currentType.
     */
    private final String allTypeName = FileCategory.ALL.showName;
    private final String wordTypeName = FileCategory.WODR.showName;
    private final String excelTypeName = FileCategory.EXCEL.showName;
    private final String pdfTypeName = FileCategory.PDF.showName;
    private final String txtTypeName = FileCategory.TXT.showName;
    private final String pptTypeName = FileCategory.PPT.showName;

    private Map<String, SoftReference<List<FileCommonBean>>> softCache = new HashMap<>();

    private int dataType;
    /**
     * Category on screen; stays null until the first tab is selected, and loadType sets it before
     * loading so that late results for another category can be recognised.
     */
    private String currentType = null;
    private final Resources resources = MyApplication.getInstance().getResources();
    /**
     * One drawable instance is moved to whichever tab is checked, so at most one tab shows it.
     */
    private final Drawable underlineDrawable = resources.getDrawable(R.drawable.underline_red);

    private SelectionListener listener;

    private final RadioGroup.OnCheckedChangeListener tabCheckListener =
            (group, checkedId) -> onTabChecked(group, checkedId);

    /**
     * Needs activity to be set already, because the layout manager, closeDefaultAnimator and the
     * adapter's empty-view inflater all use it.
     */
    @SuppressLint("CheckResult")
    private void initViews(View mRootView) {
        RelativeLayout buttonBack = mRootView.findViewById(R.id.button_back);
        sortIcon = mRootView.findViewById(R.id.iv_button_sort);
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        refreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        allRadio = mRootView.findViewById(R.id.rb_all);

        wordRadio = mRootView.findViewById(R.id.rb_word);
        excelRadio = mRootView.findViewById(R.id.rb_excel);
        pdfRadio = mRootView.findViewById(R.id.rb_pdf);
        txtRadio = mRootView.findViewById(R.id.rb_txt);
        pptRadio = mRootView.findViewById(R.id.rb_ppt);
        loadingBar = mRootView.findViewById(R.id.mpb_loading);

        tabGroup = mRootView.findViewById(R.id.view_doc_tab);

        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        DeviceUtil.setThrottledClickListener(buttonBack, this::onBackClick);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Keeps an existing adapter when the view is recreated, so the selected list and data
        // survive.
        if (adapter == null) {
            adapter = new FileAdapter(this);
        }
        recyclerView.setAdapter(adapter);
        activity.closeDefaultAnimator(recyclerView);

        refreshLayout.setOnRefreshListener(this::onRefresh);

        RxView.clicks(allRadio).subscribe((rxUnit -> selectAllType(rxUnit)));

        RxView.clicks(wordRadio).subscribe(this::selectWordType);
        RxView.clicks(excelRadio).subscribe(rxUnit -> selectExcelType(rxUnit));
        RxView.clicks(pdfRadio).subscribe(rxUnit -> selectPdfType(rxUnit));
        RxView.clicks(txtRadio).subscribe(rxUnit -> selectTxtType(rxUnit));
        RxView.clicks(pptRadio).subscribe(rxUnit -> selectPptType(rxUnit));

        RxView.clicks(sortIcon).subscribe(rxUnit -> showSortMenu(rxUnit));
        // Goes through the click subscription above, so the first show runs selectPdfType, then
        // switchType, then loadType because cache is still null; the toggle also checks the button
        // and fires tabCheckListener to draw the underline.
        pdfRadio.performClick();
    }

    /**
     * Casts every child of the group to RadioButton, so the tab group layout may hold nothing but
     * radio buttons.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton child = (RadioButton) group.getChildAt(i);
            if (child.getId() == checkedId) {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the
                // underline is sized to 10 by 2 dp first.
                underlineDrawable.setBounds(0, 0, UnitUtil.dpToPx(10.0F), UnitUtil.dpToPx(2.0F));
                child.setCompoundDrawables(null, null, null, underlineDrawable);
            } else {
                child.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    private void onBackClick(Unit rxUnit) throws Exception {
        activity.finish();
    }

    /**
     * Unlike a tab switch, this always goes back to the file manager through loadType and bypasses
     * cache; the count is reset because clearSelection does not report it.
     */
    private void onRefresh() {
        clearSelection();
        listener.onSelectCountChanged(0);
        loadType(currentType);
    }

    private void selectAllType(Unit rxUnit) throws Exception {
        // Tapping the tab already shown returns here, so it neither clears the selection nor
        // re-sorts.
        if (allTypeName.equals(currentType)) {
            return;
        }
        switchType(allTypeName);
    }

    private void selectWordType(Unit rxUnit) throws Exception {
        if (wordTypeName.equals(currentType)) {
            return;
        }
        switchType(wordTypeName);

    }

    private void selectExcelType(Unit rxUnit) throws Exception {
        if (excelTypeName.equals(currentType)) {
            return;
        }
        switchType(excelTypeName);
    }

    private void selectPdfType(Unit rxUnit) throws Exception {
        if (pdfTypeName.equals(currentType)) {
            return;
        }
        switchType(pdfTypeName);
    }

    private void selectTxtType(Unit rxUnit) throws Exception {
        if (txtTypeName.equals(currentType)) {
            return;
        }
        switchType(txtTypeName);
    }

    private void selectPptType(Unit rxUnit) throws Exception {
        if (pptTypeName.equals(currentType)) {
            return;
        }
        switchType(pptTypeName);
    }

    /**
     * Shows one row per file, or a single empty-hint row when data is empty. Its data list is a
     * copy of what setData receives, and selected holds the chosen beans across rebinds.
     */
    class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        private SafeboxDocFragment fragment;

        private View emptyView;
        private List<FileCommonBean> data = new ArrayList<>();
        private List<FileCommonBean> selected = new ArrayList<>();
        private int typeItem = 0;
        /**
         * View type of the single hint row shown while data is empty.
         */
        private int typeEmpty = 3;

        FileAdapter(SafeboxDocFragment mFragment) {
            fragment = mFragment;
            // getItemId returns the position, so ids stay fixed only while the row order does.
            setHasStableIds(true);
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView sizeView;
            ImageView iconView;
            CheckBox checkBox;
            View background;
            View checkClickArea;

            /**
             * Views are looked up only for the item type; an empty-type holder keeps all fields
             * null, so bind must never reach it, and onBindViewHolder makes sure of that.
             */
            FileViewHolder(int type, @NonNull View itemView) {
                super(itemView);
                if (typeItem == type) {
                    nameView = itemView.findViewById(R.id.name);
                    timeView = itemView.findViewById(R.id.time);
                    sizeView = itemView.findViewById(R.id.size);
                    iconView = itemView.findViewById(R.id.icon);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    background = itemView.findViewById(R.id.v_background);
                    checkClickArea = itemView.findViewById(R.id.v_check_click_area);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(FileCommonBean fileBean) {
                nameView.setText(fileBean.getName());
                timeView.setText(formatTime(fileBean.getLocalLastModify()));
                sizeView.setText(UnitUtil.formatFileSize(fileBean.getSize()));

                iconView.setImageResource(FileUtil.getFileIconResId(fileBean.getLocalPath()));

                boolean selectFlag = selected.contains(fileBean);
                fileBean.setSelect(selectFlag);
                checkBox.setChecked(selectFlag);
                background.setSelected(selectFlag);
                notifySelectionChanged();

                // RxView.clicks installs its own click listener, so each bind replaces the row's
                // and checkbox's earlier listeners rather than adding to them.
                RxView.clicks(itemView).subscribe(rxUnit -> onItemClick(rxUnit));
                RxView.clicks(checkBox).subscribe(rxUnit -> onCheckChanged(fileBean, rxUnit));
                checkClickArea.setOnClickListener((View v) -> onAreaClick(v));
            }

            /**
             * Forwards the tap to the row so the wider area behaves like the row, cap included.
             */
            private void onAreaClick(View v) {
                itemView.performClick();
            }

            /**
             * Runs after the click has already toggled the box, so isChecked is the new state and
             * decides whether the bean is added or removed.
             */
            private void onCheckChanged(final FileCommonBean fileBean, Unit rxUnit) throws Exception {
                boolean selectFlag = checkBox.isChecked();
                fileBean.setSelect(selectFlag);
                background.setSelected(selectFlag);
                if (selectFlag) {
                    selected.add(fileBean);
                } else {
                    selected.remove(fileBean);
                }
                notifySelectionChanged();
            }

            /**
             * With 8 selected and this row unchecked, 8 + 1 <= 9 passes and the row is checked.
             * With 9 selected and this row unchecked, 10 > 9 fails and the toast shows. With 9
             * selected and this row checked, the click unchecks it.
             */
            private void onItemClick(Unit rxUnit) throws Exception {
                // At most 9 files may be selected; unchecking is always allowed
                if (selected.size() <= 9 && (checkBox.isChecked() || selected.size() + 1 <= 9)) {
                    checkBox.performClick();
                } else {
                    JCToast.show(String.format(checkBox.getResources().getString(R.string.safebox_tip_send_max), 9));
                }
            }

        }

        /**
         * Only empties the list; the fragment's clearSelection resets each bean's select flag
         * before calling this.
         */
        public void clearSelected() {
            selected.clear();
        }

        public int getDataCount() {
            return data.size();
        }

        public List<FileCommonBean> getSelectedList() {
            return selected;
        }

        @Override
        public int getItemCount() {
            // Zero files still yield one row for the empty hint; 5 files yield 5.
            int size = data.size();
            return size == 0 ? size + 1 : size;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether data is empty, never on the position.
            int size = getDataCount();
            if (size == 0) {
                return typeEmpty;
            }
            return typeItem;
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder fileViewHolder, int i) {
            if (getItemViewType(i) == typeEmpty) {
                return;
            }
            fileViewHolder.bind(data.get(i));
        }

        @Override
        @NonNull
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            // The empty view is inflated once and reused for new empty-row holders while it has no
            // parent.
            if (type == typeEmpty) {
                if (emptyView == null || emptyView.getParent() != null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    emptyView = inflater.inflate(R.layout.view_album_empty, viewGroup, false);
                    TextView hintTv = emptyView.findViewById(R.id.tv_hint);
                    hintTv.setText(R.string.hint_load_empty);
                }
                return new FileViewHolder(typeEmpty, emptyView);
            }
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_box_folder_adapter,
                    viewGroup, false);
            return new FileViewHolder(typeItem, view);
        }

        @SuppressLint("CheckResult")
        public void setData(final List<FileCommonBean> dataList) {
            Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Integer integer) -> refreshData(dataList, integer));
        }

        /**
         * Removal is announced with the count from before the clear, which is 1 when only the
         * empty row was showing; the full change notice follows once the new contents are in.
         */
        private void refreshData(final List newData, Integer integer) throws Exception {
            synchronized (data) {
                notifyItemRangeRemoved(0, getItemCount());
                data.clear();
                data.addAll(newData);
                notifyDataSetChanged();
            }
        }

        /**
         * Null-checked here because rows can bind before setListener is called.
         */
        private void notifySelectionChanged() {
            if (fragment.listener != null) {
                fragment.listener.onSelectCountChanged(selected.size());
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

    }

    /**
     * Each call starts a fresh load on the io scheduler; next and error callbacks run on the main
     * thread, and completion hides the loading bar.
     */
    @SuppressLint("CheckResult")
    private void loadType(final String type) {
        currentType = type;
        Observable<List> observable = Observable.create((emitter) -> loadFiles(type, emitter));
        showLoadingOnMain();

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> onFilesLoaded(type, list), (throwable) -> onLoadError(throwable), () -> hideLoading());
    }

    @SuppressLint("CheckResult")
    private void showLoadingOnMain() {
        checkAndRunOnMainThread(()-> showLoading());
    }

    /**
     * The last argument is an empty category list.
     */
    private void loadFiles(final String type, ObservableEmitter emitter) throws Exception {
        // currentType is set when loadType is called, not on the thread the load subscribes on.
        // The cached snapshot emits without completing, then fresh data emits and completes, so
        // onFilesLoaded can run twice for one load.
        JCLocalFileManager.getInstance().startFileLoad("doc", (data) -> onCacheLoaded(type, emitter, data), (data) -> onFreshLoaded(type, emitter, data),
                new ArrayList<FileCategory>() {});
    }

    /**
     * Results whose type no longer matches currentType are dropped. For example, if the Word tab
     * is chosen while a PDF load is running, the PDF list still sorts but is not shown.
     */
    private void onFilesLoaded(final String type, List beanList) throws Exception {
        List<FileCommonBean> fileBeans = sortList(beanList);
        hideLoading();
        if (currentType.equals(type)) {
            fileList.clear();
            fileList.addAll(fileBeans);
            adapter.setData(fileList);
        }
    }

    /**
     * Stores the whole category map so that later tab switches are served from it, then emits this
     * category's list unsorted; onFilesLoaded sorts it.
     */
    private void onCacheLoaded(final String type, final ObservableEmitter emitter, HashMap data) {
        JCLog.d(tag, "缓存");
        List typeFiles = (List) data.get(type);
        listener.onSelectCountChanged(0);
        cache = data;
        emitter.onNext(typeFiles);
    }

    /**
     * Replaces the map from the cached snapshot, emits a sorted list and completes, which ends the
     * load and hides the loading bar.
     */
    private void onFreshLoaded(final String type, final ObservableEmitter emitter, HashMap data) {
        JCLog.d(tag, "新数据");
        listener.onSelectCountChanged(0);
        cache = data;
        emitter.onNext(sortList((List) data.get(type)));
        emitter.onComplete();
    }

    /**
     * On failure the list already shown is left as it was; only the loading indicators are
     * cleared.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        hideLoading();
    }

    @SuppressLint("CheckResult")
    private void hideLoading() {
        checkAndRunOnMainThread(()-> hideLoadingUi());
    }

    /**
     * Clears the selection first so choices do not carry over to another category; on a cache hit
     * the cached list is sorted in place and handed to the adapter without any load.
     */
    private void switchType(String type) {
        JCLog.d(tag, "type" + type);
        clearSelection();
        currentType = type;
        if (cache != null) {
            List typeFiles = cache.get(type);
            hideLoading();
            if (currentType.equals(type)) {
                fileList.clear();
                List<FileCommonBean> fileBeans = sortList(typeFiles);
                fileList.addAll(fileBeans);
                adapter.setData(fileList);
            }
        } else {
            loadType(type);
        }
    }

    /**
     * Resets each bean's flag before emptying the list, so beans still shared with cache do not
     * keep a stale selected state; the listener is not notified here.
     */
    private void clearSelection() {
        List<FileCommonBean> selectedList = adapter.getSelectedList();
        for (int i = 0; i < selectedList.size(); i++) {
            FileCommonBean fileCommonBean = selectedList.get(i);
            fileCommonBean.setSelect(false);
        }
        adapter.clearSelected();
    }

    /**
     * Sorts the given list in place and returns that same list. Orders: 0 newest first, 1 largest
     * first, 2 name descending, 3 oldest first, 4 smallest first, 5 name ascending. Long.compare
     * avoids the overflow a subtraction of longs could cause. For example, sizes 3, 10 and 7 under
     * type 1 become 10, 7, 3.
     */
    private List<FileCommonBean> sortList(List<FileCommonBean> typeFiles) {
        // 排序列表
        switch (sortType) {
            case 0:
                Collections.sort(typeFiles, (o1, o2) -> Long.compare(o2.getLocalLastModify(), o1.getLocalLastModify()));
                break;
            case 1:
                Collections.sort(typeFiles, (o1, o2) -> Long.compare(o2.getSize(), o1.getSize()));
                break;
            case 2:
                Collections.sort(typeFiles, FileComparators.getComparator(FileComparators.SORT_CASE_NAME_DESC));
                break;
            case 3:
                Collections.sort(typeFiles, (o1, o2) -> Long.compare(o1.getLocalLastModify(), o2.getLocalLastModify()));
                break;
            case 4:
                Collections.sort(typeFiles, (o1, o2) -> Long.compare(o1.getSize(), o2.getSize()));
                break;
            case 5:
                Collections.sort(typeFiles, FileComparators.getComparator(FileComparators.SORT_CASE_NAME_ASC));
                break;
        }
        return typeFiles;
    }

    /**
     * The popup is built once and reused; its click listener is set again on every show.
     */
    private void showSortMenu(Unit rxUnit) throws Exception {
        if (sortMenu == null) {
            sortMenu = new SortPopup(activity);
        }
        sortMenu.setPopClickListener((sortType) -> onSortChanged(sortType));
        sortMenu.showAsDropDown(sortIcon);
    }

    /**
     * Reapplies the order through switchType, which clears the selection and re-sorts the cached
     * list, or loads if nothing is cached yet.
     */
    private void onSortChanged(int sortType) {
        this.sortType = sortType;
        switchType(currentType);
    }

    // ========================================工具方法====================================


    private void hideLoadingUi() {
        // INVISIBLE rather than GONE keeps the bar's layout space, so the list does not shift.
        loadingBar.setVisibility(View.INVISIBLE);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    // ========================================对外接口====================================

    public String formatTime(long time) {
        // Timestamps given in seconds are converted to milliseconds
        if (time < 10000000000L)
            time *= 1000;
        // Values below 10,000,000,000 count as seconds: 1,600,000,000 becomes 1,600,000,000,000
        // ms. Zero or negative input stays non-positive after scaling and returns an empty string.
        if (time <= 0)
            return "";

        // Dates in the current year show month and day only; others use the longer date format.
        boolean sameYearAsNow = DateUtil.isSameYearAsNow(time);
        if (sameYearAsNow) {
            return DateUtil.formatMonthDay(time);
        } else {
            return DateUtil.formatChineseDateMillis(time);
        }
    }

    /**
     * Load callbacks and onRefresh call this listener directly, so it must be set before the view
     * is created.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, which later selections and clears change; null before the
     * view exists.
     */
    public List<FileCommonBean> getSelectedFiles() {
        if(adapter!=null) {
            return adapter.getSelectedList();
        }
        return null;
    }


    // ========================================生命周期====================================

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_document, null);
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from the file manager's listener.
        super.onDestroy();
        JCLocalFileManager.getInstance().setLocalFileListenerNull();
    }

    @Override
    public void onPause() {
        // Stops a pull-to-refresh spinner that would otherwise keep running while the fragment is
        // not shown.
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, which uses activity throughout.
        activity = ((BaseActivity) getActivity());
        initViews(view);
    }

    /**
     * Back handling here does nothing; the on-screen back button finishes the activity instead.
     */
    @Override
    public void onBack() {

    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // A bundle without this key gives 0; in this fragment the value is only logged.
            dataType = args.getInt("dataType");
        }
        JCLog.d(tag, "mDataType=" + dataType);
    }

}
