/*
 * Shows the safebox's cloud document buckets and lets the user check files from one of them.
 * loadBuckets fetches the bucket list, and applyBuckets picks the first bucket and calls
 * loadDirFiles. onFilesLoaded splits each reply into per-category lists and caches them in
 * dirFileCache. The radio tabs, the catalogue popup and the sort popup then read those lists, sort
 * them by sortMode and hand them to DocAdapter. DocAdapter tracks the checked beans and reports
 * their count to the SelectionListener. Network and cache replies reach views only after a
 * one-item Observable moves the work to the main thread.
 */
package com.calvatix.sharebox.pages.safebox;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.bean.response.BoxFileListInBucketRsp;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.box.converters.BoxBucketListConvert;
import com.calvatix.framwork.box.converters.BoxFileListInBucketConvert;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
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
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

/**
 * 安全箱中选择云端文档的页面,分类标签选中时有红色下划线做装饰
 */
public class RemoteDocFragment extends BaseFragment {
    // 日志 TAG
    private String TAG = "RemoteDocFragment";
    //当前显示的文件列表
    private List<FileCommonBean> fileList = new ArrayList<>();

    /**
     * Created once in initViews and kept when the view is recreated, since initViews only builds
     * it while it is null.
     */
    private DocAdapter adapter;

    private BaseActivity activity;

    private RecyclerView recyclerView;
    private RelativeLayout titleLayout;
    private RelativeLayout titleButtonLayout;
    private TextView titleView;
    private ImageView sortButton;
    private SwipeRefreshLayout refreshLayout;
    private MaterialProgressBar progressBar;

    private RadioGroup tabGroup;
    private RadioButton allRadio;
    private RadioButton wordRadio;
    private RadioButton excelRadio;
    private RadioButton pdfRadio;
    private RadioButton txtRadio;
    private RadioButton pptRadio;

    /**
     * Receives the checked-file count. DocAdapter checks it for null, but onRefresh calls it
     * directly, so it must be set before a pull-to-refresh.
     */
    private SelectionListener listener;


    /**
     * Read from the arguments bundle in setArguments; 0 when the key is absent.
     */
    private int dataType;

    //排序规则:文件修改时间由新到旧
    private final int sortByTimeDesc = 0;
    //排序规则:文件大小由大到小
    private final int sortBySizeDesc = 1;
    //排序规则:文件名由小到大
    private final int sortByNameAsc = 2;
    //排序规则:文件修改时间由旧到新
    private final int sortByTimeAsc = 3;
    //排序规则:文件大小由小到大
    private final int sortBySizeAsc = 4;
    //排序规则:文件名由大到小
    private final int sortByNameDesc = 5;

    //默认排序规则
    private int sortMode = sortByTimeDesc;

    /**
     * Built on the first sort-button click and reused after that.
     */
    private SortPopup sortPopup;
    //文件类型:全部
    private final String typeAll = FileCategory.ALL.showName;
    //文件类型: word
    private final String typeWord = FileCategory.WODR.showName;
    // 文件类型:excel
    private final String typeExcel = FileCategory.EXCEL.showName;
    //文件类型:pdf
    private final String typePdf = FileCategory.PDF.showName;
    //文件类型:txt
    private final String typeTxt = FileCategory.TXT.showName;
    //文件类型:ppt
    private final String typePpt = FileCategory.PPT.showName;

    /**
     * Built again on each initViews call and given scanDirs again when buckets or file counts
     * change.
     */
    private CataloguePopup dirPopup;
    /**
     * Bucket list from the latest bucket reply; null until one arrives.
     */
    private List<CustomScanDirEntity.CustomScanDirBean> scanDirs;
    /**
     * The bucket whose files are shown. It stays null until applyBuckets picks the first bucket,
     * and loadDirFiles does nothing while it is null.
     */
    private CustomScanDirEntity.CustomScanDirBean selectedDir = null;
    //当前选择的类型
    private String currentType = null;

    /**
     * Per-bucket cache keyed by the bucket's showName; each value maps a category showName to that
     * bucket's files of that category. Only non-empty replies are stored, and nothing here removes
     * entries.
     */
    private HashMap<String, HashMap> dirFileCache = new HashMap<>();
    /**
     * The selected bucket's entry from dirFileCache, or null when the shown data must be fetched
     * again. While it is set, filterByType serves tab switches without a request.
     */
    private HashMap<String, List> typeFileMap;

    /**
     * Starts as true, but setArguments overwrites it with the bundle value, which is false when
     * the key is absent.
     */
    private boolean isLocal = true;
    /**
     * Taken from the application's resources when the fragment is constructed, so the drawable
     * exists before attachment; onTabChanged moves this one drawable instance between tabs.
     */
    private final Resources resources = MyApplication.getInstance().getResources();
    private final Drawable underlineDrawable = resources.getDrawable(R.drawable.underline_red);

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_remote_document, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JCLocalFileManager.getInstance().setLocalFileListenerNull();
        // Closes the catalogue popup so its window does not outlive the fragment; dirPopup is set
        // once initViews has run.
        dirPopup.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshLayout is only assigned in initViews, hence the null check before stopping the
        // spinner.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BaseActivity or this cast fails; the reference is used for finish,
        // toasts and the sort popup.
        activity = (BaseActivity) getActivity();
        initViews(view);
    }

    //文件更改时间格式化
    public String formatTime(long fileModifiedTime) {
        // 把秒改为毫秒
        if (fileModifiedTime < 10000000000L) {
            // Values below 10^10 are read as seconds, e.g. 1600000000 becomes 1600000000000 ms,
            // while a millisecond value such as 1600000000000 is above the threshold and kept.
            fileModifiedTime *= 1000;
        }
        // Checked after scaling, so zero or negative times show as an empty string.
        if (fileModifiedTime <= 0)
            return "";
        // Times in the current year show only month and day; older ones use the full-date format.
        if (DateUtil.isSameYearAsNow(fileModifiedTime)) {
            return DateUtil.formatMonthDay(fileModifiedTime);
        }
        return DateUtil.formatChineseDateMillis(fileModifiedTime);
    }

    // 获取已选中的文件
    public List<FileCommonBean> getSelectedFiles() {
        // Null before initViews creates the adapter; otherwise it returns the adapter's own list
        // object.
        return adapter != null ? adapter.getSelectedFiles() : null;
    }

    @Override
    public void onBack() {
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // Missing keys fall back to Bundle defaults: 0 for dataType and false for isLocal.
        if (args != null) {
            dataType = args
                    .getInt("dataType");
            isLocal = args
                    .getBoolean("isLocal");
        }
    }

    // 初始化这个fragment中的界面元素
    @SuppressLint("CheckResult")
    private void initViews(View view) {
        //向服务器请求云端文档分类列表,得到相应的结果之后去请求分类文件列表
        loadBuckets();
        // loadBuckets above starts before any view is found. Its result reaches applyBuckets
        // through a main-thread Observable, which can only run after this method returns on the
        // main thread, so titleView and dirPopup are set by then.
        RelativeLayout backButton = view.findViewById(R.id.button_back);
        sortButton = view.findViewById(R.id.iv_button_sort);
        recyclerView = view.findViewById(R.id.recyclerView);

        titleButtonLayout = view.findViewById(R.id.rl_title_button);
        titleLayout = view.findViewById(R.id.rl_title);
        titleView = view.findViewById(R.id.tv_title);

        // On first creation selectedDir is null, so the title starts empty and applyBuckets fills
        // it in; on view recreation the kept bucket's name is shown.
        if (null != selectedDir) {
            titleView.setText(String.format(getResources().getString(R.string.safebox_remote_doc), selectedDir.showName));
        } else {
            titleView.setText("");
        }

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        allRadio = view.findViewById(R.id.rb_all);
        wordRadio = view.findViewById(R.id.rb_word);
        excelRadio = view.findViewById(R.id.rb_excel);
        pdfRadio = view.findViewById(R.id.rb_pdf);
        txtRadio = view.findViewById(R.id.rb_txt);
        pptRadio = view.findViewById(R.id.rb_ppt);

        progressBar = view.findViewById(R.id.mpb_loading);

        tabGroup = view.findViewById(R.id.view_doc_tab);
        // Moves the red underline to whichever tab becomes checked.
        tabGroup.setOnCheckedChangeListener(tabCheckListener);

        // The throttled listener keeps a burst of rapid taps from acting as separate presses.
        DeviceUtil.setThrottledClickListener(backButton, (Consumer<Unit>) this::onBackClick);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        if (adapter == null) {
            adapter = new DocAdapter(this);
        }
        recyclerView.setAdapter(adapter);
        activity.closeDefaultAnimator(recyclerView);
        // Pull-to-refresh fetches the selected bucket again.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // Anchored to the title bar and given scanDirs, which is null until the buckets arrive.
        dirPopup = new CataloguePopup((BaseActivity) getActivity(), titleLayout);
        dirPopup.setData(scanDirs);
        titleButtonLayout.setOnClickListener(this::onTitleButtonClick);

        dirPopup.setPopClickListener(this::onDirSelected);
        DeviceUtil.setThrottledClickListener(titleButtonLayout, this::onTitleLayoutClick);
        // Each tab click goes through its filter method, and that method ignores a click on the
        // tab already shown.
        RxView.clicks(allRadio).subscribe(this::filterAll);
        RxView.clicks(wordRadio).subscribe(this::filterWord);
        RxView.clicks(excelRadio).subscribe(this::filterExcel);
        RxView.clicks(pdfRadio).subscribe(this::filterPdf);
        RxView.clicks(txtRadio).subscribe(this::filterTxt);
        RxView.clicks(pptRadio).subscribe(this::filterPpt);
        RxView.clicks(sortButton).subscribe(this::showSortMenu);
        // Selects PDF as the first tab. The click checks the radio, which draws the underline, and
        // runs filterPdf. On first creation no bucket is chosen yet, so loadDirFiles returns at
        // once and the PDF list loads when applyBuckets picks a bucket.
        pdfRadio.performClick();
    }

    private void onBackClick(Unit unit) throws Exception {
        activity.finish();
    }

    // 显示加载进度
    private void showProgress(Integer i) throws Exception {
        progressBar.setVisibility(View.VISIBLE);
    }

    // 切换请求云端文档中不同类型的文档
    @SuppressLint("CheckResult")
    private void reloadType(String type) {
        // Records the tab first so that onFilesLoaded picks this category from the reply. The
        // bucket is then requested again instead of being read from typeFileMap.
        currentType = type;
        loadDirFiles(selectedDir);
    }


    private void hideProgress(Integer i) throws Exception {
        progressBar.setVisibility(View.INVISIBLE);
    }

    // 加载指定目录下的文档列表
    private void loadDirFiles(CustomScanDirEntity.CustomScanDirBean dir) {
        // Nothing is loaded until a bucket is selected.
        if (null == dir) {
            return;
        }
        // Two callbacks report on one request: the cache callback can answer from stored data and
        // the observer from the server. Both pass their JSON to onFilesLoaded, so the list may be
        // set twice.
        AliceManager.getBoxListByPath("doc", dir.path, new CacheCallBack() {
                    @Override
                    public void onFailed(String msg) {
                        JCLog.i(TAG, "loadRemoteData getBoxListByPath Cache onFailed:" + msg);
                    }

                    @Override
                    public void onSucceed(JSONObject resObj) {
                        JCLog.i(TAG, "loadRemoteData getBoxListByPath Cache onSucceed");
                        onFilesLoaded(dir, resObj);
                    }
                }, 0L,
                new ReqObserver() {
                    @Override
                    public void onFailure(int code, String msg, JSONObject resp) {
                        JCLog.i(TAG, "loadRemoteData getBoxListByPath onStart()");
                        // Shows the server's error code and message to the user.
                        JCToast.toastError(activity, code, msg);
                    }

                    @Override
                    public void onFinish() {
                        JCLog.i(TAG, "loadRemoteData getBoxListByPath onFinish()");
                        // Progress changes go through main-thread Observables, so the bar is
                        // touched on the main thread whichever thread calls back.
                        hideProgressAsync();
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "loadRemoteData getBoxListByPath onStart()");
                        showProgressAsync();
                    }

                    @Override
                    public void onSuccess(JSONObject resp) {
                        JCLog.i(TAG, "loadRemoteData getBoxListByPath onSuccess():" + resp.toString());
                        onFilesLoaded(dir, resp);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void showProgressAsync() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProgress);
    }

    // 按当前排序规则排序
    private List<FileCommonBean> sortFiles(List<FileCommonBean> files) {
        // Sorts the given list in place and returns that same list, so after sorting, fileList and
        // the cached per-type list are one object. An unknown sortMode leaves the order unchanged.
        switch (sortMode) {
            case sortByNameAsc:
                Collections.sort(files, FileComparators.getComparator(FileComparators.SORT_CASE_NAME_DESC));
                break;
            case sortByNameDesc:
                Collections.sort(files, FileComparators.getComparator(FileComparators.SORT_CASE_NAME_ASC));
                break;
            case sortBySizeAsc:
                // Long.compare avoids the int overflow that subtracting two long sizes and casting
                // could cause.
                Collections.sort(files, (f1, f2) -> Long.compare(f1.getSize(), f2.getSize()));
                break;
            case sortBySizeDesc:
                Collections.sort(files, (f1, f2) -> Long.compare(f2.getSize(), f1.getSize()));
                break;
            case sortByTimeAsc:
                // Files with equal times keep their existing order, because Collections.sort is
                // stable.
                Collections.sort(files, (f1, f2) -> Long.compare(f1.getModifyTimeForSafeBox(), f2.getModifyTimeForSafeBox()));
                break;
            case sortByTimeDesc:
                Collections.sort(files, (f1, f2) -> Long.compare(f2.getModifyTimeForSafeBox(), f1.getModifyTimeForSafeBox()));
                break;
            default:
                break;
        }
        return files;
    }

    @SuppressLint("CheckResult")
    private void onBucketsLoaded(JSONObject resp) {
        // The conversion runs on the calling thread; only applyBuckets is moved to the main
        // thread, because it touches views.
        BoxBucketListConvert convert = new BoxBucketListConvert();
        List<CustomScanDirEntity.CustomScanDirBean> buckets = convert.convert(resp);

        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> applyBuckets(buckets, i));
    }

    private void onFilesLoaded(CustomScanDirEntity.CustomScanDirBean dir, JSONObject resp) {
        BoxFileListInBucketConvert convert = new BoxFileListInBucketConvert();
        // A null conversion result is logged and dropped, leaving the shown list and the spinner
        // as they were.
        BoxFileListInBucketRsp rsp = convert.convert(resp);
        if (rsp == null) {
            JCLog.i(TAG, "convert error!");
            return;
        }
        ArrayList<FileCommonBean> newFileList = rsp.getList();

        // An empty reply is neither split nor cached; it only clears the view when it belongs to
        // the selected bucket.
        if (!newFileList.isEmpty()) {
            ArrayList<FileCommonBean> wordFiles = new ArrayList<>();
            ArrayList<FileCommonBean> pdfFiles = new ArrayList<>();
            ArrayList<FileCommonBean> excelFiles = new ArrayList<>();
            ArrayList<FileCommonBean> pptFiles = new ArrayList<>();
            ArrayList<FileCommonBean> txtFiles = new ArrayList<>();
            HashMap<String, List> typeMap = new HashMap<>();
            ArrayList<FileCommonBean> allFiles = new ArrayList<>();

            for (int i = 0; i < newFileList.size(); i++) {
                FileCommonBean file = newFileList.get(i);
                // When the server gives no suffix, it is cut from the last dot in the name, e.g.
                // "a.b.pdf" gives ".pdf". A name with no dot, or with only a leading dot such as
                // ".profile" (index 0), gets null.
                if (file != null && TextUtils.isEmpty(file.getSuffix())) {
                    int index = file.getName().lastIndexOf('.');
                    file.setSuffix(index > 0 ? file.getName().substring(index) : null);
                }
                // Each category test looks for the suffix inside a joined string, so ".docx" is
                // found in ".doc.docx". String.contains is case sensitive, so ".PDF" matches no
                // category and lands only in the all list.
                if (file.getSuffix() == null) {
                    // 没有后缀的文件只放入全部列表
                } else if (".doc.docx".contains(file.getSuffix())) {
                    wordFiles.add(file);
                } else if (".pdf".contains(file.getSuffix())) {
                    pdfFiles.add(file);
                } else if (".ppt.pptx".contains(file.getSuffix())) {
                    pptFiles.add(file);
                } else if (".xls.xlsx".contains(file.getSuffix())) {
                    excelFiles.add(file);
                } else if (".txt".contains(file.getSuffix())) {
                    txtFiles.add(file);
                }
                // Every file also goes into the all list, so its size equals the reply size.
                allFiles.add(file);
            }
            typeMap.put(FileCategory.ALL.showName, allFiles);
            typeMap.put(FileCategory.WODR.showName, wordFiles);
            typeMap.put(FileCategory.PDF.showName, pdfFiles);
            typeMap.put(FileCategory.PPT.showName, pptFiles);
            typeMap.put(FileCategory.EXCEL.showName, excelFiles);
            typeMap.put(FileCategory.TXT.showName, txtFiles);

            // The count is stored on the bucket object itself, and the catalogue popup is handed
            // the buckets again below.
            dir.size = allFiles.size();
            // Cached under the bucket's showName, so two buckets with the same display name share
            // one entry.
            dirFileCache.put(dir.showName, typeMap);

            // 仅当返回的数据属于当前选中的目录时刷新界面
            if (selectedDir.path.equals(dir.path)) {
                // Hands the buckets to the catalogue popup again so it shows the updated count.
                if (null != dirPopup) {
                    dirPopup.setData(scanDirs);
                }
                this.typeFileMap = typeMap;
                // currentType picks one list; after sorting, that same list object is both
                // fileList and the cache entry.
                List<FileCommonBean> currentFiles = typeMap.get(currentType);
                fileList = sortFiles(currentFiles);

                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                }
                // setData also clears any checked files and reports a count of zero.
                adapter.setData(fileList);
            }
        } else if (selectedDir.path.equals(dir.path)) {
            // Clearing typeFileMap makes the next tab click request the bucket again instead of
            // reading an empty cache.
            this.typeFileMap = null;
            fileList = new ArrayList<>();
            adapter.setData(fileList);

            if (null != refreshLayout) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * A tap on the tab already shown does nothing; pull-to-refresh is the way to reload it.
     */
    private void filterTxt(Unit unit) throws Exception {
        if (typeTxt.equals(currentType)) {
            return;
        }
        filterByType(typeTxt);
    }

    private void filterPpt(Unit unit) throws Exception {
        if (typePpt.equals(currentType)) {
            return;
        }
        filterByType(typePpt);
    }

    /**
     * The popup is built once; show ignores calls while it is already open.
     */
    private void showSortMenu(Unit unit) throws Exception {
        if (sortPopup == null) {
            sortPopup = new SortPopup(activity);
        }
        sortPopup.show();
    }

    @SuppressLint("CheckResult")
    private void loadBuckets() {
        JCLog.i(TAG, "getRemoteData()");
        // Like loadDirFiles, both the cache callback and the observer can deliver a reply, and
        // each one goes to onBucketsLoaded.
        AliceManager.getBoxBuckets("doc", "lastModify", "1", new CacheCallBack() {
                    @Override
                    public void onFailed(String msg) {
                        JCLog.i(TAG, "getRemoteData getBoxBuckets Cache onFailed:" + msg);
                    }

                    @Override
                    public void onSucceed(JSONObject resObj) {
                        JCLog.i(TAG, "getRemoteData getBoxBuckets Cache onSucceed");
                        onBucketsLoaded(resObj);
                    }
                }, 0L,
                new ReqObserver() {
                    @Override
                    public void onFailure(int code, String msg, JSONObject resp) {
                        JCLog.i(TAG, "getBucketsByType onFailure:[" + code + "]" + msg);
                        // The toast is posted to the main thread because nothing here fixes which
                        // thread runs this failure callback.
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(i -> showErrorToast(code, msg, i));
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONObject resp) {
                        JCLog.i(TAG, "getBucketsByType onSuccess : " + resp);
                        onBucketsLoaded(resp);
                    }

                    private void showErrorToast(final int code, final String msg, Integer i) throws Exception {
                        JCToast.toastError(RemoteDocFragment.this, code, msg);
                    }
                });
    }

    /**
     * Runs on the main thread. A null or empty list still replaces scanDirs but leaves the
     * selection, the title and the popup untouched.
     */
    private void applyBuckets(final List<CustomScanDirEntity.CustomScanDirBean> buckets, Integer i) throws Exception {
        this.scanDirs = buckets;
        if (buckets != null && buckets.size() > 0) {
            // On the first arrival, the first bucket becomes selected and is flagged through its
            // state field for the popup. Later arrivals, such as a server reply after a cached
            // one, keep the current choice and only reload it.
            if (selectedDir == null) {
                buckets.get(0).state = true;
                selectedDir = buckets.get(0);
                loadDirFiles(selectedDir);
                titleView.setText(String.format(getResources().getString(R.string.safebox_remote_doc), selectedDir.showName));
            } else {
                loadDirFiles(selectedDir);
            }
            dirPopup.setData(buckets);
        }
    }

    // 下拉刷新时重新加载当前类型的数据
    private void onRefresh() {
        // Tells the host that zero files are checked before the bucket is fetched again.
        listener.onSelectCountChanged(0);
        reloadType(currentType);
        // Dropping the map makes tab clicks send requests until onFilesLoaded stores a fresh map
        // for the selected bucket.
        typeFileMap = null;
    }

    private void onTitleButtonClick(View view) {
        dirPopup.show();
    }

    /**
     * Switching buckets uses the cached split lists when they exist and fetches otherwise; setData
     * also clears the checked files.
     */
    private void onDirSelected(CustomScanDirEntity.CustomScanDirBean dir) {
        selectedDir = dir;

        titleView.setText(String.format(getResources().getString(R.string.safebox_remote_doc), selectedDir.showName));
        typeFileMap = dirFileCache.get(dir.showName);
        if (null != typeFileMap) {
            List<FileCommonBean> files = typeFileMap.get(currentType);
            if (files != null) {
                adapter.setData(sortFiles(files));
            } else {
                adapter.setData(new ArrayList<>());
            }
        } else {
            loadDirFiles(selectedDir);
        }
        dirPopup.dismiss();
    }

    private void onTitleLayoutClick(Object o) throws Exception {
        dirPopup.show();
    }

    private void filterAll(Unit unit) throws Exception {
        if (typeAll.equals(currentType)) {
            return;
        }
        filterByType(typeAll);
    }

    private void filterWord(Unit unit) throws Exception {
        if (typeWord.equals(currentType)) {
            return;
        }
        filterByType(typeWord);
    }

    private void filterExcel(Unit unit) throws Exception {
        if (typeExcel.equals(currentType)) {
            return;
        }
        filterByType(typeExcel);
    }

    private void filterPdf(Unit unit) throws Exception {
        if (typePdf.equals(currentType)) {
            return;
        }
        filterByType(typePdf);
    }

    /**
     * Unflags each checked bean and empties the adapter's list. The listener is not told here; it
     * learns of the change the next time setData runs.
     */
    private void clearSelection() {
        List<FileCommonBean> selected = adapter.getSelectedFiles();
        for (int i = 0; i < selected.size(); i++) {
            FileCommonBean file = selected.get(i);
            file.setSelect(false);
        }
        adapter.clearSelected();
    }

    /**
     * Called for tab switches and also by the sort popup to re-sort the category that is shown.
     */
    private void filterByType(String type) {
        clearSelection();
        currentType = type;
        // 已有缓存时直接从缓存中取对应类型的数据,否则重新请求
        if (null != this.typeFileMap) {
            List<FileCommonBean> files = this.typeFileMap.get(type);

            // Hides a progress bar left from an earlier request, since this path sends none.
            hideProgressAsync();

            if (null != refreshLayout) {
                refreshLayout.setRefreshing(false);
            }

            if (currentType.equals(type)) {
                if (fileList == null) {
                    fileList = new ArrayList<>();
                }
                fileList = sortFiles(files);
                adapter.setData(fileList);
            }
        } else {
            reloadType(type);
        }
    }

    /**
     * Casts every child to RadioButton, so the group must hold only RadioButtons. The checked one
     * gets a 10dp by 2dp underline below its text, and the others lose theirs.
     */
    private void onTabChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); ++i) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (radioButton.getId() == checkedId) {
                underlineDrawable.setBounds(0, 0, UnitUtil.dpToPx(10.0F), UnitUtil.dpToPx(2.0F));
                radioButton.setCompoundDrawables(null, null, null, underlineDrawable);
            } else {
                radioButton.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void hideProgressAsync() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::hideProgress);
    }

    private final RadioGroup.OnCheckedChangeListener tabCheckListener = this::onTabChanged;

    /**
     * Shows the files of one category, or one placeholder row when the list is empty, and owns the
     * list of checked beans.
     */
    class DocAdapter extends RecyclerView.Adapter<DocAdapter.ViewHolder> {
        /**
         * View type ids; only their being distinct matters.
         */
        private int itemTypeFile = 0;
        private int itemTypeEmpty = 3;

        //没有加载到数据时显示一个空view占位
        private View emptyView;

        /**
         * Changed only through applyData, which runs on the main thread.
         */
        private List<FileCommonBean> files = new ArrayList<>();
        private List<FileCommonBean> selectedFiles = new ArrayList<>();
        /**
         * Back reference used to reach the fragment's listener.
         */
        private RemoteDocFragment fragment;

        public void clearSelected() {
            selectedFiles.clear();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView sizeView;
            ImageView iconView;
            CheckBox checkBox;
            View background;

            View clickArea;

            /**
             * Placeholder holders leave every field null, which is why onBindViewHolder returns
             * before calling bind for them.
             */
            ViewHolder(int itemType, @NonNull View itemView) {
                super(itemView);
                if (itemTypeFile == itemType) {
                    nameView = itemView.findViewById(R.id.name);
                    timeView = itemView.findViewById(R.id.time);
                    sizeView = itemView.findViewById(R.id.size);
                    iconView = itemView.findViewById(R.id.icon);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    background = itemView.findViewById(R.id.v_background);

                    clickArea = itemView.findViewById(R.id.v_check_click_area);
                }
            }

            /**
             * Forwards taps on the larger check area to the row, so they pass through the same
             * selection limit.
             */
            private void onClickArea(View view) {
                itemView.performClick();
            }

            @SuppressLint("CheckResult")
            public void bind(FileCommonBean fileBean) {
                nameView.setText(fileBean.getName());
                timeView.setText(formatTime(fileBean.getModifyTimeForSafeBox()));
                sizeView.setText(UnitUtil.formatFileSize(fileBean.getSize()));
                iconView.setImageResource(FileUtil.getFileIconResId(fileBean.getName()));
                boolean selected = fileBean.isSelect();
                checkBox.setChecked(selected);
                background.setSelected(selected);

                // Each subscription sets a new listener on the view, so a recycled row acts on the
                // bean it was last bound to.
                RxView.clicks(itemView).subscribe(this::onCheckAreaClick);

                RxView.clicks(checkBox).subscribe(o -> onCheckedChange(fileBean, o));

                clickArea.setOnClickListener(this::onClickArea);
            }

            private void onCheckAreaClick(Unit unit) throws Exception {
                // Blocks a tap that would go past nine checked files. With 9 checked, tapping an
                // unchecked row gives 9 + 1 = 10 > 9 and shows the limit toast, while tapping a
                // checked row still unchecks it.
                if (selectedFiles.size() > 9
                        || (!checkBox.isChecked()
                        && selectedFiles.size() + 1 > 9)) {
                    JCToast.show(String.format(checkBox.getResources().getString(R.string.safebox_tip_send_max), 9));
                } else {
                    //切换checkbox的选中状态
                    checkBox.performClick();
                }
            }

            private void onCheckedChange(final FileCommonBean fileBean, Unit unit) throws Exception {
                boolean selected = checkBox.isChecked();
                // Keeps the bean's flag, the row background and selectedFiles in step, then
                // reports the new count.
                fileBean.setSelect(selected);
                background.setSelected(selected);
                if (selected) {
                    selectedFiles.add(fileBean);
                } else {
                    selectedFiles.remove(fileBean);
                }
                notifySelectionChanged();
            }
        }

        private void notifySelectionChanged() {
            if (fragment.listener != null) {
                fragment.listener.onSelectCountChanged(selectedFiles.size());
            }
        }

        DocAdapter(RemoteDocFragment fragment) {
            this.fragment = fragment;
            //使用稳定的id
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // Reports one row when the list is empty so the placeholder is shown; getItemViewType
            // returns the empty type for that row.
            int count = files.size();
            if (0 == count) {
                count++;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            if (files.size() == 0) {
                viewType = itemTypeEmpty;
            } else {
                viewType = itemTypeFile;
            }
            return viewType;
        }

        @Override
        public void onBindViewHolder(@NonNull DocAdapter.ViewHolder holder, int position) {
            if (getItemViewType(position) == itemTypeEmpty) {
                return;
            }
            holder.bind(files.get(position));
        }

        @NonNull
        @Override
        public DocAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == itemTypeEmpty) {
                if (emptyView == null || emptyView.getParent() != null) {
                    // The placeholder view is inflated once and reused for later empty states while it has no parent.
                    emptyView = LayoutInflater.from(activity).inflate(R.layout.view_album_empty, parent, false);
                    TextView tvHint = emptyView.findViewById(R.id.tv_hint);
                    tvHint.setText(R.string.hint_load_empty);
                }
                return new DocAdapter.ViewHolder(itemTypeEmpty, emptyView);
            }

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.item_my_box_folder_adapter, parent, false);
            return new DocAdapter.ViewHolder(itemTypeFile, view);
        }

        @SuppressLint("CheckResult")
        public void setData(List<FileCommonBean> newfiles) {
            // Posts the swap to the main thread so callers on network threads can use it. The
            // given list's elements are copied into files; the list object itself is not kept.
            Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> applyData(newfiles, i));
        }

        private void applyData(final List<FileCommonBean> newfiles, Integer i) throws Exception {
            // 替换数据时清空已选中的文件
            synchronized (files) {
                // Unflags the beans checked so far so they show as unchecked if the same objects
                // come back, as cached lists do.
                for (FileCommonBean file : selectedFiles) {
                    file.setSelect(false);
                }
                selectedFiles.clear();
                files.clear();
                files.addAll(newfiles);
                // Every row is refreshed, since positions double as ids and the whole list is
                // replaced.
                notifyDataSetChanged();
                // Reports a count of zero to the listener after the clear.
                notifySelectionChanged();
            }
        }

        public List<FileCommonBean> getFiles() {
            return files;
        }


        public List<FileCommonBean> getSelectedFiles() {
            return selectedFiles;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the stable id, so ids name slots, not files.
            return position;
        }
    }

    /**
     * Dropdown under the sort button with time, name and size options; each click switches the
     * direction for its key and applies it to the current tab.
     */
    class SortPopup {
        private BaseActivity activity;
        private PopupWindow popup;
        private View contentView;
        private TextView timeView;
        private TextView nameView;
        private TextView sizeView;
        private TextView typeView;

        SortPopup(BaseActivity act) {
            activity = act;
            contentView = LayoutInflater.from(act).inflate(R.layout.jcrc_view_sort_pop, null);
            timeView = contentView.findViewById(R.id.tv_sort_by_modify_time);
            nameView = contentView.findViewById(R.id.tv_sort_by_name);
            sizeView = contentView.findViewById(R.id.tv_sort_by_size);
            typeView = contentView.findViewById(R.id.tv_sort_by_type);
            initPopup();
        }

        private void initPopup() {
            // The type option in this layout is hidden.
            typeView.setVisibility(View.GONE);

            popup = new PopupWindow(contentView, UnitUtil.dpToPx(130.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            popup.setClippingEnabled(false);

            DeviceUtil.setThrottledClickListener(timeView, this::onTimeSortClick);
            DeviceUtil.setThrottledClickListener(nameView, this::onNameSortClick);
            DeviceUtil.setThrottledClickListener(sizeView, this::onSizeSortClick);
        }

        private void onTimeSortClick(Object o) throws Exception {
            // Coming from another key, a time tap gives newest first; a second tap switches to
            // oldest first.
            if (sortMode == sortByTimeDesc) {
                sortMode = sortByTimeAsc;
            } else {
                sortMode = sortByTimeDesc;
            }
            // Calls filterByType directly, past the tab filters' same-tab check, so the shown list
            // is re-sorted; checked files are cleared as a side effect.
            filterByType(currentType);
            dismiss();
        }

        private void onNameSortClick(Object view) throws Exception {
            // Coming from another key, a name tap gives sortByNameAsc; a second tap switches to
            // sortByNameDesc.
            if (sortMode == sortByNameAsc) {
                sortMode = sortByNameDesc;
            } else {
                sortMode = sortByNameAsc;
            }
            filterByType(currentType);
            dismiss();
        }

        private void onSizeSortClick(Object view) throws Exception {
            // Coming from another key, a size tap gives largest first; a second tap switches to
            // smallest first.
            if (sortMode == sortBySizeDesc) {
                sortMode = sortBySizeAsc;
            } else {
                sortMode = sortBySizeDesc;
            }
            filterByType(currentType);
            dismiss();
        }

        public void dismiss() {
            popup.dismiss();
        }

        public boolean isShowing() {
            return popup.isShowing();
        }

        public void show() {
            if (!popup.isShowing()) {
                // Opens below the sort button, shifted by 20dp and aligned to its end edge; calls
                // made while it is open are ignored.
                popup.showAsDropDown(sortButton, UnitUtil.dpToPx(20.0F), 0, Gravity.TOP | Gravity.END);
            }
        }
    }
}
