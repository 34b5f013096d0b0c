/*
 * Loads one bucket's file list of a given type from the server, 200 entries per page, and shows it
 * in a RecyclerView adapter with selection, preview and empty states. loadData fetches the first
 * page through getData. If the reported total needs more pages, loadPages requests the rest in
 * parallel on io threads, each fetchPage storing its page in pageData by start index, and
 * checkResult merges them once every page has reported. The loading flag, sortType, total and
 * pageData are shared by these steps, and a sort change resets them so that replies tagged with an
 * older sort type are dropped. The adapter reads selection state and search mode from the host
 * activity.
 */
package com.calvatix.sharebox.pages.filelist;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.bean.response.BoxFileListInBucketRsp;
import com.calvatix.framwork.box.converters.BoxFileListInBucketConvert;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.pages.box.file.BoxFileWithoutThumbByTypeActivity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.pages.filelist.BasePresenter.LoadCallback;
import com.calvatix.sharebox.service.ReqObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public class BoxFileListByTypePresenter extends ActivityPresenter {

    private static final String TAG = "BoxFileListByTypePresenter";

    // ----- sort type
    protected int sortType = -1;
    /**
     * Read by the adapter when it is first created, to pick its empty layout; loadData takes its
     * own type argument and does not store it here.
     */
    protected String type = null;
    /**
     * Entry count from the latest first-page reply. loadData compares it with pageSize to choose
     * single-page or multi-page loading, and checkResult and changeSortType reset it to 0.
     */
    protected int total = 0;
    /**
     * Page length sent with every request and the step between page start indexes, so page i
     * starts at i * 200.
     */
    protected int pageSize = 200;

    /**
     * Set from the start of loadData until the load ends, so a second loadData call during a load
     * returns at once; a sort change releases it early.
     */
    protected final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Synchronized because pages are appended from io threads while other code may read it; a sort
     * change or a new load clears it.
     */
    protected final List<FileCommonBean> fileList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Turns each JSON reply into a BoxFileListInBucketRsp; getData reports a null result as error
     * -1.
     */
    BoxFileListInBucketConvert converter = new BoxFileListInBucketConvert();

    /**
     * Pages of the current multi-page load keyed by start index (0, 200, 400, ...), filled by
     * loadData and fetchPage and emptied by checkResult and changeSortType.
     */
    private Map<Integer, List<FileCommonBean>> pageData = new HashMap<>();

    private BoxFileListByTypePresenter.BrowseAdapter adapter;

    private BoxFileWithoutThumbByTypeActivity byTypeActivity;

    /**
     * The activity must be a BoxFileWithoutThumbByTypeActivity or the cast throws
     * ClassCastException; the adapter relies on it for selection and search mode.
     */
    public BoxFileListByTypePresenter(BaseActivity activity) {
        super(activity);
        byTypeActivity = (BoxFileWithoutThumbByTypeActivity) activity;
    }

    /**
     * Called after each extra page reports, and does nothing until success + failed equals all, so
     * only the last report finishes the load. With 3 pages that all succeed, success starts at 1
     * for the first page, the calls see 2+0 and then 3+0, and only the second one proceeds.
     */
    private void checkResult(int success, int failed, int all, LoadCallback<List<FileCommonBean>> dataCallback) {
        JCLog.d(TAG, "checkResult success:" + success + " | failed:" + failed + " | total:" + all);

        if (all != success + failed)
            return;

        try {
            if (all == success) {
                // 全部成功了
                ArrayList<FileCommonBean> data = new ArrayList<>();
                // Keys are start indexes, so sorting them restores server order whatever order the
                // parallel replies came in: arrivals 400 then 200, plus the stored 0, merge as 0,
                // 200, 400.
                List<Integer> keys = new ArrayList<>(pageData.keySet());
                Collections.sort(keys);
                for (Integer key : keys) {
                    data.addAll(pageData.get(key));
                }
                appendData(data);
                if (dataCallback != null) {
                    dataCallback.onData(data);
                }
            } else {
                // A single failed page discards the whole load and reports error -1 with an empty
                // message instead of partial data.
                if (dataCallback != null) {
                    dataCallback.onError(-1, "");
                }
            }
        } finally {
            // Runs on both outcomes, so the caller gets onFinish and the next load is allowed;
            // pageData and total are cleared for it.
            if (dataCallback != null) {
                dataCallback.onFinish();
            }

            pageData.clear();
            total = 0;
            loading.set(false);
        }
    }

    /**
     * Requests one page starting at startIndex and forwards its lifecycle events to callback. The
     * sort type the request was made for is captured, so replies that arrive after the sort
     * changed are ignored on both success and failure.
     */
    private void getData(String type, String bucket, int sortTypeOfRequest, int startIndex, int order, String orderBy,
                         LoadCallback<List<FileCommonBean>> callback) {
        JCLog.i(TAG, "getData type:" + type + " | bucket:" + bucket + " | sortType:" + sortTypeOfRequest);

        AliceManager.getBoxList(type, bucket, startIndex, pageSize, order, orderBy,
                new ReqObserver () {

                    @Override
                    public void onFinish() {
                        JCLog.i(TAG, "getData onFinish()");
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message, JSONObject obj) {
                        JCLog.i(TAG, "getData onFailure[" + code + "] message:" + message);
                        // The reply belongs to a sort type that has since been replaced. It is
                        // dropped without callbacks, and the loading flag, already released by
                        // changeSortType or setSortType, is left to the current load.
                        if (sortTypeOfRequest != sortType) {
                            return;
                        }
                        if (callback != null)
                            callback.onError(code, message);
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "getData onStart()");
                        // The adapter's empty view shows the loading hint while the request runs.
                        getAdapter().setEmptyMessage(resources.getString(R.string.hint_loading));
                        if (callback != null)
                            callback.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject res) {
                        JCLog.i(TAG, "getData onSuccess：" + res);
                        // Same stale-reply rule as onFailure: no callback is invoked.
                        if (sortTypeOfRequest != sortType) {
                            return;
                        }
                        BoxFileListInBucketRsp rsp = converter.convert(res);
                        // An unparseable reply is reported as error -1 and total is left
                        // unchanged.
                        if (rsp == null) {
                            if (callback != null)
                                callback.onError(-1, "");
                            return;
                        }

                        // total must be set before onData runs, because loadData reads it there
                        // to decide whether more pages are needed.
                        total = rsp.getTotal();
                        ArrayList<FileCommonBean> data = rsp.getList();
                        if (callback != null)
                            callback.onData(data);
                    }
                });

    }


    /**
     * 同时请求剩余各页数据，速度更快；全部返回后按起始位置合并。
     */
    @SuppressLint("CheckResult")
    private void loadPages(final int pages, String type, String bucket, int sortTypeOfRequest, final int order, final String orderBy, final LoadCallback<List<FileCommonBean>> dataCallback) {

        JCLog.d(TAG, "getDataList() pages:" + pages);

        // Starts at 1 because loadData already loaded and stored the first page; the loop requests
        // only pages 1 to pages - 1.
        final AtomicInteger success = new AtomicInteger(1);
        final AtomicInteger failed = new AtomicInteger();

        for (int i = 1; i < pages; i++) {
            // With pages = 3 the loop requests start indexes 200 and 400.
            final int startIndex = i * pageSize;

            // Each page gets its own Observable, subscribed on an io thread; the emitted Boolean
            // only signals that the page arrived, while the data itself goes into pageData.
            Observable<Boolean> observable = Observable.create(emitter -> fetchPage(type, bucket, sortTypeOfRequest, startIndex, order, orderBy, emitter));
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                            flag -> onPageSuccess(success, failed, pages, dataCallback, flag),
                            e -> onPageFailure(success, failed, pages, dataCallback, e)
                    );
        }
    }

    /**
     * Bridges getData's callbacks to the emitter: page data is put into pageData under its start
     * index and then true is emitted, and an error becomes onError. When getData drops a stale
     * reply, nothing is emitted and that page is never counted.
     */
    private void fetchPage(final String type, final String bucket, final int sortType, final int startIndex, final int order, final String orderBy,
                           ObservableEmitter<Boolean> emitter) throws Exception {
        getData(type, bucket, sortType, startIndex, order, orderBy, new LoadCallback<List<FileCommonBean>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int errCode, String msg) {
                emitter.onError(new Throwable("[" + errCode + "]" + msg));
            }

            @Override
            public void onSuccess(List<FileCommonBean> data) {
            }

            @Override
            public void onData(List<FileCommonBean> data) {
                pageData.put(startIndex, data);
                emitter.onNext(true);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Locking on the shared success counter makes the increment and the completion check one step,
     * so exactly one page's report sees the final count and checkResult merges once.
     */
    private void onPageSuccess(final AtomicInteger success, final AtomicInteger failed,
                               final int pages, final LoadCallback dataCallback, Boolean flag
    ) throws Exception {
        synchronized (success) {
            checkResult(success.incrementAndGet(), failed.get(), pages, dataCallback);
        }
    }

    /**
     * Same lock as onPageSuccess, so a failure and a success cannot both see the final count.
     */
    private void onPageFailure(final AtomicInteger success, final AtomicInteger failed,
                               final int pages, final LoadCallback dataCallback, Throwable e) throws Exception {
        synchronized (success) {
            checkResult(success.get(), failed.incrementAndGet(), pages, dataCallback);
        }
    }

    /**
     * Null input is ignored; locking on the synchronized list keeps this addAll from interleaving
     * with other code that holds the same lock.
     */
    public void appendData(List<FileCommonBean> data) {
        if (data == null) return;
        synchronized (fileList) {
            fileList.addAll(data);
        }
    }

    /**
     * A no-op for the current sort. Otherwise it clears cached pages, total, the file list and the
     * adapter, and frees the loading flag so a new load can start at once; getData then ignores
     * replies still in flight for the old sort.
     */
    public void changeSortType(int newSortType) {
        if (newSortType == sortType)
            return;
        pageData.clear();
        sortType = newSortType;
        total = 0;
        fileList.clear();
        getAdapter().setData(new ArrayList<>());
        loading.set(false);

    }

    @Override
    public BrowseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new BrowseAdapter();
        }

        return adapter;
    }

    /**
     * Snapshot that can be iterated without holding the list's lock; getFileList returns the live
     * list instead.
     */
    public List<FileCommonBean> getFileListCopy() {
        return new ArrayList<>(fileList);
    }

    public List<FileCommonBean> getFileList() {
        return fileList;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Loads the list for type and bucket in the given sort. A call during a running load with the
     * same sort does nothing, while a different sort first resets state through changeSortType,
     * which frees the flag.
     */
    public void loadData(String type, String bucket, int sortType, LoadCallback<List<FileCommonBean>> callback) {
        JCLog.i(TAG, "loadData sortType:" + sortType);

        changeSortType(sortType);

        if (!loading.compareAndSet(false, true)) {
            return;
        }

        // Results of any earlier load are cleared so the new pages are appended to an empty list.
        fileList.clear();

        // The ones digit minus one gives order and the tens digit picks the field: 21 gives order
        // 0 with "name", 32 gives order 1 with "length", and 12 gives order 1 with the default
        // "lastModify".
        final int order = sortType % 10 - 1; // 个位决定 order
        final int orderTHigh = sortType / 10; // 十位决定 orderBy
        String orderBy;

        switch (orderTHigh) {
            case 2:
                orderBy = "name";
                break;
            case 3:
                orderBy = "length";
                break;
            case 4:
                orderBy = "type";
                break;
            default:
                orderBy = "lastModify";
                break;
        }

        // The first page starts at index 0; its reply sets total before onData runs.
        getData(type, bucket, sortType, 0, order, orderBy, new LoadCallback<List<FileCommonBean>>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                // The flag is freed before the error is forwarded, so the caller can start another
                // load from onError.
                loading.set(false);
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }

            @Override
            public void onSuccess(List<FileCommonBean> data) {
            }

            @Override
            public void onFinish() {
                // For a multi-page load the first request's finish is not forwarded, because
                // checkResult sends onFinish once every page is in.
                if (total > pageSize)
                    return;
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onData(List<FileCommonBean> data) {
                // page数据缓存
                if (total > pageSize) {
                    // The page count is total divided by pageSize, rounded up: total 450 gives 2
                    // full pages with 50 left, so 3 pages, and total 400 gives exactly 2.
                    int mod = total / pageSize;
                    int leftCount = total % pageSize;
                    int pages = (leftCount == 0) ? mod : mod + 1;
                    JCLog.d(TAG, "loadData() pageCount:" + pages);

                    // 添加第一页
                    pageData.put(0, data);
                    // The first page waits in pageData under key 0 and is merged with the rest in
                    // checkResult; the loading flag stays set until then.
                    loadPages(pages, type, bucket, sortType, order, orderBy, callback);
                } else {
                    // A total of at most pageSize, including exactly 200, fits in the first page,
                    // so it is appended and reported directly.
                    appendData(data);
                    loading.set(false);
                    if (callback != null) {
                        callback.onData(data);
                    }
                }
            }
        });

    }

    /**
     * Sets the sort without clearing any data, and frees the loading flag only when the sort
     * really changes, so a load for the new sort can start.
     */
    public void setSortType(int sortType) {
        if (sortType != this.sortType) {
            loading.set(false);
        }
        this.sortType = sortType;
    }


    /**
     * Shows the items plus one extra row: the empty view when there are no items, otherwise a
     * footer with the count. Its items list is separate from the presenter's fileList and is
     * filled only through setData.
     */
    public class BrowseAdapter extends RecyclerView.Adapter<BrowseAdapter.ViewHolder> {
        private final List<FileCommonBean> items = new ArrayList<>();
        private final int normalType = 0;
        private final int emptyType = 3;
        private RecyclerView recyclerView;
        /**
         * One view inflated in the constructor and reused for every empty row; showEmptyView
         * updates its text and image.
         */
        private View adapter_emptyview = null;
        private final int footerType = 4;

        /**
         * Stable ids are the positions (see getItemId). The empty layout depends on the box-user
         * check and the presenter's type field at the moment getAdapter first builds the adapter.
         * Only the first layout has an add button, which opens the add-box page with throttled
         * clicks.
         */
        public BrowseAdapter() {
            super();
            this.setHasStableIds(true);

            //为空显示添加提示
            if (JCBoxManager.getInstance().isNoBoxUser() && !"doc".equals(type)) {
                adapter_emptyview = LayoutInflater.from(activity).inflate(R.layout.view_list_by_type_adapter_empty_file, null);
                TextView add_box = adapter_emptyview.findViewById(R.id.tv_button_add);
                DeviceUtil.setThrottledClickListener(add_box, this::onAddClick);
            } else {
                adapter_emptyview = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_empty, null);
                TextView emptyTxtView = adapter_emptyview.findViewById(R.id.text);
                emptyTxtView.setText(resources.getString(R.string.hint_loading));
            }
        }

        @SuppressLint("CheckResult")
        private void onAddClick(Object o) throws Exception {
            PageRouter.openAddBox(activity);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sorts the given list in place with the comparator for the current sortType, so the
         * caller's list is reordered too, then replaces items and redraws every row. An empty
         * result switches the empty view to the empty message.
         */
        private void updateData(final List data) {
            Collections.sort(data, FileComparators.createComparator(sortType, false));
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();

            if (items.isEmpty()) {
                setEmpty();
            }
        }

        /**
         * Changes views, so it must run on the main thread; setEmptyViewContent posts it there.
         */
        private void showEmptyView(final String error, final int imageResId) {
            //对应empty view
            TextView emptyTxtView = adapter_emptyview.findViewById(R.id.text);
            emptyTxtView.setText(error);
            ImageView errorImg = adapter_emptyview.findViewById(R.id.iv_default);
            errorImg.setImageResource(imageResId);
        }

        public int getDataSize() {
            return items.size();
        }


        /**
         * The extra row is counted: 3 items give 4 rows, and no items give 1 row.
         */
        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        /**
         * With 3 items, positions 0 to 2 are normal and 3 is the footer; with none, position 0 is
         * the empty row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0 && getDataSize() == 0) {
                return emptyType;
            }
            if (!items.isEmpty() && position == items.size()) {
                return footerType;
            }
            return normalType;
        }

        @Override
        public void onBindViewHolder(@NonNull final BrowseAdapter.ViewHolder viewHolder, final int position) {
            int type = getItemViewType(position);
            // The empty view is prepared in onCreateViewHolder and changed through showEmptyView,
            // so nothing is bound here.
            if (type == emptyType) {
                return;
            }
            if (type == footerType) {
                viewHolder.bindFooter();
                return;
            }
            final FileCommonBean item = items.get(toDataPosition(position));
            viewHolder.bind(item);
        }

        @Override
        @NonNull
        public BrowseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Sizes the empty view to the RecyclerView's full height; this needs recyclerView,
            // which onAttachedToRecyclerView sets.
            if (viewType == emptyType) {
                int height = this.recyclerView.getHeight();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                adapter_emptyview.setLayoutParams(params);
                return new BrowseAdapter.ViewHolder(emptyType, adapter_emptyview);
            }
            if (viewType == footerType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_footer, parent, false);
                return new BrowseAdapter.ViewHolder(footerType, view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_box_folder_adapter, parent, false);
            return new BrowseAdapter.ViewHolder(normalType, view);
        }

        /**
         * Posts updateData to the main thread through the activity, so callers on io threads can
         * use it.
         */
        @SuppressLint("CheckResult")
        public synchronized void setData(List<FileCommonBean> data) {
            JCLog.i(TAG, "BoxRemoteFileBrowseAdapter setData() data=" + (data == null ? "null" : data.size()));
            // 在主线程中更新数据
            activity.checkAndRunOnMainThread(() -> updateData(data));
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        /**
         * In search mode it shows the search-specific message and image; otherwise it shows the
         * default image with the empty-load message.
         */
        public void setEmpty() {
            JCLog.d(TAG, "setEmpty() ");

            if (byTypeActivity.isSearchMode()) {
                setEmptyViewContent(resources.getString(R.string.hint_load_empty_in_search), R.mipmap.empty_in_search);
            } else {
                setEmptyMessage(resources.getString(R.string.hint_load_empty));
            }
        }

        public void setEmptyMessage(String error) {
            setEmptyViewContent(error, R.mipmap.empty_default);
        }

        @SuppressLint("CheckResult")
        public void setEmptyViewContent(final String error, final int imageResId) {
            JCLog.d(TAG, "setEmptyViewContent() text=" + error);
            // Returns without effect when no empty view was inflated.
            if (adapter_emptyview == null) {
                return;
            }
            activity.checkAndRunOnMainThread(() -> showEmptyView(error, imageResId));
        }


        /**
         * Holds the views of one row. Which fields are set depends on the row type, and the empty
         * row sets none of them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView sizeView;
            CheckBox checkBox;
            ImageView iconView;
            TextView countView;

            View backgroundView;
            View checkClickArea;

            ViewHolder(int itemType, @NonNull View view) {
                super(view);
                // 4 is the footer type, whose layout only has the count text.
                if (4 == itemType) {
                    countView = view.findViewById(R.id.tv_count);
                } else if (itemType == normalType) {
                    nameView = view.findViewById(R.id.name);
                    timeView = view.findViewById(R.id.time);
                    sizeView = view.findViewById(R.id.size);
                    checkBox = view.findViewById(R.id.checkbox);
                    iconView = view.findViewById(R.id.icon);
                    backgroundView = view.findViewById(R.id.v_background);
                    checkClickArea = view.findViewById(R.id.v_check_click_area);
                }
            }

            /**
             * A row click opens the remote file preview only while nothing is selected; otherwise
             * it clicks this row's checkbox and so toggles its selection.
             */
            @SuppressLint("CheckResult")
            private void onOpenClick(final FileCommonBean item, Unit unit) throws Exception {
                final boolean isEmptySelect = byTypeActivity.hasNothingRemoteSelected();
                if (!isEmptySelect) {
                    checkBox.performClick();
                } else {
                    JCPreviewManager.getInstance().openRemoteFile(byTypeActivity, item.getName(), item, null);
                }
            }

            /**
             * Runs after the click has toggled the checkbox, so isChecked is already the new
             * state; the item is added to or removed from the activity's selection pool to match.
             */
            @SuppressLint("CheckResult")
            private void onCheckChanged(final FileCommonBean item, Unit unit) throws Exception {
                if (checkBox.isChecked()) {
                    byTypeActivity.addToRemoteSelectPool(item);
                } else {
                    byTypeActivity.removeFromRemoteSelectPool(item);
                }
            }

            private void onCheckAreaClick(View v) {
                checkBox.performClick();
            }

            /**
             * Sets the row's name, date, size, icon and check state from the item and the
             * activity's selection pool, and attaches click handlers bound to this item on every
             * bind.
             */
            @SuppressLint("CheckResult")
            public void bind(FileCommonBean data) {
                nameView.setText(data.getName());
                timeView.setText(DateUtil.formatChineseDateNoPadding(data.getSortTime()));
                sizeView.setText(UnitUtil.formatFileSize(data.getSize()));

                // 勾选 view
                boolean isSelected = byTypeActivity.isRemoteSelected(data);
                checkBox.setChecked(isSelected);
                backgroundView.setSelected(isSelected);

                // icon view
                int id = FileUtil.getFileIconResId(data.getName());
                iconView.setImageResource(id);

                // 点击条目：无选中时打开文件，否则切换勾选
                RxView.clicks(itemView).subscribe(unit -> onOpenClick(data, unit));
                // 勾选变化时更新选择池
                RxView.clicks(checkBox).subscribe(unit -> onCheckChanged(data, unit));
                // The wider check area forwards its click to the checkbox, so it goes through the
                // same selection handler.
                checkClickArea.setOnClickListener(v -> onCheckAreaClick(v));
            }

            public void bindFooter() {
                // Shows the item count with the "项" suffix, for example "3项" for three items.
                countView.setText(items.size() + "项");
            }
        }

        /**
         * Identity mapping, because the extra row comes after the data and so never shifts data
         * positions.
         */
        public int toDataPosition(int viewPosition) {
            return viewPosition;
        }

        public void notifyItemChangedAt(int position) {
            notifyItemChanged(position);
        }

        public void notifyItemRemovedAt(int position) {
            notifyItemRemoved(position);
        }

        /**
         * Returns the adapter's live list, not a copy.
         */
        public List<FileCommonBean> getData() {
            return items;
        }
    }

    /**
     * 显示文件详情
     */
    public interface DetailsListener {

        /**
         * Receives the FileDetailsEntity of the file whose details are to be shown.
         */
        void onDetails(FileDetailsEntity entity);

    }
}
