/*
 * Lets the user pick local images or videos, grouped by directory and by date, on the upload
 * screen of BoxUploadSelectActivity. loadData runs JCLocalFileManager's scan on an io thread. The
 * scan's first callback stores the directory map and emits the current directory's files to
 * showFileList. Its second callback does the same work but hands the list to the adapter on the
 * main thread and then completes the stream, which hides the loading state. The fragment shares
 * currentDir, dataMap and fileList across these steps, and falls back to the first directory when
 * a scan finds the current one empty. The inner AlbumAdapter turns a flat file list into date
 * title rows followed by their file cells, keeps the selection in selectedFiles and reports each
 * change through the activity's getImplement().onCheckChanged.
 */
package com.calvatix.sharebox.pages.box.file.imageselect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.jcrc.ui.popup.CataloguePopup;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.box.album.AlbumAdapterBean;
import com.calvatix.sharebox.pages.box.file.BoxUploadSelectActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class BoxUploadImageVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String tag = "BoxUploadImageAndVideoFragment";

    private RecyclerView recyclerView;

    /**
     * Three thumbnails per grid row; title rows, the footer and the empty view span all three
     * cells (see initRecyclerView).
     */
    private final int spanCount = 3;

    private AlbumAdapter adapter;
    /**
     * Files of the directory now shown. showFileList and emitFileList clear and refill this same
     * list in place and hand it to the adapter, while onDirSelected replaces it with a new list.
     */
    private List<FileCommonBean> fileList = new ArrayList<>();
    private MaterialProgressBar loadingBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Directory shown at start; the scan handlers replace it with the first listed directory when
     * its file list is missing or empty.
     */
    private CustomScanDirEntity.CustomScanDirBean currentDir = new CustomScanDirEntity.CustomScanDirBean(FileCategory.CAMERA.type, FileCategory.CAMERA.showName);
    private AppCompatTextView dirTitle;
    private RelativeLayout backButton;
    /**
     * Scan result: the JCLocalFileManager.KEY entry holds the directory beans, and every other
     * key, a directory's showName, holds that directory's files. Until a scan stores one, this is
     * the empty map made in setArguments, or null when no arguments were set.
     */
    private HashMap<String, List> dataMap;
    private CataloguePopup dirPopup;
    /**
     * Also passed to the adapter to pick the empty-view image, and to the scan. setArguments
     * changes it, so it must be set before onViewCreated runs.
     */
    private String dataType = "image";    // 当前类型,图片或视频
    private BoxUploadSelectActivity uploadActivity;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The cast fails unless the host activity is a BoxUploadSelectActivity. It is assigned
        // first because later steps, such as initRecyclerView, use it.
        uploadActivity = (BoxUploadSelectActivity) getActivity();
        super.onViewCreated(view, savedInstanceState);
        View dirView = view.findViewById(R.id.view_sun_dir);
        loadingBar = view.findViewById(R.id.mpb_loading);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        dirTitle = view.findViewById(R.id.atv_sun_dir_title);
        backButton = view.findViewById(R.id.button_back);
        refreshLayout.setOnRefreshListener(this);

        // Every scan handler and onDirSelected feed this popup the directory list.
        dirPopup = new CataloguePopup((BaseActivity) getActivity(), dirView);//子目录弹框
        dirTitle.setOnClickListener(this::onDirTitleClick);

        dirPopup.setPopClickListener(bean -> {//子目录选择回调
            onDirSelected(bean);
        });

        DeviceUtil.setThrottledClickListener(dirTitle, this::onDirTitleRxClick);
        DeviceUtil.setThrottledClickListener(backButton, this::onBackButtonRxClick);
        // initRecyclerView must run before loadData: showFileList and emitFileList call the
        // adapter directly, and the adapter copies the recyclerView field found above.
        initRecyclerView();     //recycler初始化
        loadData(dataType);     //数据加载
    }

    /**
     * 切换子目录后刷新标题、目录弹框和文件列表
     *
     * @param item 选择的目录
     */
    private void onDirSelected(CustomScanDirEntity.CustomScanDirBean item) {
        uploadActivity.clearChecked();  //目录发生改变,清空ckecklist

        adapter.getSelectedList();

        currentDir = item;
        dirTitle.setText(String.format(getTitleText(), currentDir.showName));

        dirPopup.setData(dataMap.get(JCLocalFileManager.KEY));

        // Files are looked up by showName. A missing or empty entry leaves an empty list, and
        // unlike the scan handlers this makes no fallback to the first directory. resetData also
        // clears the adapter's selection, matching clearChecked above.
        List files = dataMap.get(item.showName);
        fileList = new ArrayList<>();
        if (files != null && files.size() != 0) {
            fileList.addAll(files);
        }
        adapter.resetData(fileList);//重新设置数据
    }

    /**
     * 加载数据(RxJava封装)
     *
     * @param dataType 加载的图片或视频类型
     **/
    @SuppressLint("CheckResult")
    private void loadData(String dataType) {
        // Shows the loading bar and the adapter's loading hint before the scan starts;
        // onLoadComplete or onLoadFailed hides them again.
        showLoadingOnMainThread();

        // The scan runs in startFileLoad. showFileList, onLoadFailed and onLoadComplete touch
        // views, so their results must be observed on the UI thread.
        Observable.create((ObservableEmitter<List<FileCommonBean>> emitter) -> startFileLoad(dataType, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFileList, this::onLoadFailed, this::onLoadComplete);
    }

    /**
     * 显示加载中的loading界面
     */
    @SuppressLint("CheckResult")
    private void showLoadingOnMainThread() {
        checkAndRunOnMainThread(this::showLoading);
    }

    /**
     * 显示加载界面
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        if (null != adapter) adapter.setLoadingHint(true);
    }

    /**
     * 隐藏加载中的loading界面
     */
    @SuppressLint("CheckResult")
    private void hideLoadingOnMainThread() {
        checkAndRunOnMainThread(this::hideLoading);
    }

    /**
     * 隐藏加载界面
     */
    private void hideLoading() {
        // INVISIBLE keeps the bar's layout space, unlike GONE. Hiding also stops a pull-to-refresh
        // spinner and switches the empty view's hint from loading to empty.
        loadingBar.setVisibility(View.INVISIBLE);
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);//如果是下拉刷新则把加载界面关闭
        }
        if (null != adapter) adapter.setLoadingHint(false);
    }

    /**
     * 加载后的处理,隐藏加载页面
     */
    private void onLoadComplete() throws Exception {
        // Reached only through emitter.onComplete in emitFileList, so the loading state lasts
        // until the second scan callback has delivered its list.
        hideLoadingOnMainThread();
    }

    /**
     * RxJava封装加载数据的方法
     *
     * @param dataType 加载的图片或视频类型
     * @param emitter 发射文件列表
     */
    private void startFileLoad(final String dataType, ObservableEmitter<List<FileCommonBean>> emitter) throws Exception {
        // An empty category list is handed to the scan.
        ArrayList<FileCategory> categories = new ArrayList<FileCategory>() {
        };

        // JCLocalFileManager decides when each callback fires. Whichever runs first, the stream
        // completes only through the second one.
        JCLocalFileManager.getInstance().startFileLoad(dataType,
                map -> onScanMap(emitter, map),
                // 先显示一个目录
                map -> handleScanResultAndEmit(emitter, map),
                categories);
    }

    /**
     * 更新目录dataMap
     * @param emitter 发射文件列表
     * @param map 扫描结果
     */
    private void onScanMap(ObservableEmitter<List<FileCommonBean>> emitter, HashMap map) {
        handleScanResult(emitter, map);
    }

    /**
     * 更新标题和文件列表,并结束发射
     * @param onNextEmitList 当前目录的文件列表
     * @param emitter 发射文件列表
     * @param i 未使用
     */
    private void emitFileList(final List onNextEmitList, final ObservableEmitter<List<FileCommonBean>> emitter, Integer i) throws Exception {

        // Runs on the main thread (see handleScanResultAndEmit), so it may touch views. The title
        // shows currentDir as the fallback may have changed it.
        dirTitle.setText(String.format(getTitleText(), currentDir.showName));

        fileList.clear();
        fileList.addAll(onNextEmitList);
        // updateData keeps the adapter's selection and may be deferred while isFling is set,
        // unlike resetData in showFileList.
        adapter.updateData(fileList);

        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }

        // Completing triggers onLoadComplete. RxJava drops any later onNext on this emitter.
        emitter.onComplete();
    }

    /**
     * 1. 获取目录并更新dataMap
     * 2. 更新目录
     * 3. rx回调
     * @param emitter 发射文件列表
     * @param map 扫描结果
     */
    private void handleScanResultAndEmit(final ObservableEmitter<List<FileCommonBean>> emitter, HashMap map) {

        // Expects the KEY entry to be a list of CustomScanDirBean. A null list throws in the loop
        // below; an empty one throws at dirs.get(0) in resolveCurrentDirList unless the current
        // directory still has files.
        dataMap = map;
        List dirs = dataMap.get(JCLocalFileManager.KEY);

        // Marks only the current directory as selected. Example: dirs [A size 4, B size 0] with
        // currentDir B: A is cleared at i = 0, then at i = 1 B is found empty, so A is marked and
        // becomes currentDir.
        for (int i = 0; i < dirs.size(); i++) {
            if (((CustomScanDirEntity.CustomScanDirBean) dirs.get(i)).showName.equals(currentDir.showName)) {
                if (((CustomScanDirEntity.CustomScanDirBean) dirs.get(i)).size > 0) {
                    ((CustomScanDirEntity.CustomScanDirBean) dirs.get(i)).state = true;
                } else {
                    ((CustomScanDirEntity.CustomScanDirBean) dirs.get(0)).state = true;
                    // Later entries are compared with the new currentDir, which is dirs[0], so
                    // they are all cleared.
                    currentDir = new CustomScanDirEntity.CustomScanDirBean(((CustomScanDirEntity.CustomScanDirBean) dirs.get(0)).name, ((CustomScanDirEntity.CustomScanDirBean) dirs.get(0)).showName);
                }
            } else {
                ((CustomScanDirEntity.CustomScanDirBean) dirs.get(i)).state = false;
            }
        }

        // 设置界面数据
        List onNextEmitList = null;
        // This runs on the scan callback's thread, whichever that is; only emitFileList below is
        // moved to the main thread.
        dirPopup.setData(dirs);

        // Repeats the fallback: if the list for currentDir is still missing or empty, dirs[0]
        // becomes current and its list is used, which may also be null.
        onNextEmitList = resolveCurrentDirList(dirs, map);

        if (onNextEmitList == null) {
            onNextEmitList = new ArrayList<FileCommonBean>(); // 给个空列表吧
        }

        // 继续发射数据
        List finalOnNextEmitList = onNextEmitList;
        // emitFileList changes views and the adapter, so it is scheduled through the same
        // AndroidSchedulers.mainThread() used for the handlers in loadData. onComplete is reached only after the
        // final list has been handed to the adapter.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(i -> emitFileList(finalOnNextEmitList, emitter, i));
    }

    /**
     * 更新dataMap和目录,并发射当前目录的文件列表
     * @param emitter 发射文件列表
     * @param map 扫描结果
     */
    private void handleScanResult(ObservableEmitter<List<FileCommonBean>> emitter, HashMap map) {

        // Same directory marking and fallback as handleScanResultAndEmit, but the list goes out
        // through onNext to showFileList and the stream stays open.
        dataMap = map;
        List dirs = dataMap.get(JCLocalFileManager.KEY);

        for (int i = 0; i < dirs.size(); i++) {
            if (((CustomScanDirEntity.CustomScanDirBean) dirs.get(i)).showName.equals(currentDir.showName)) {
                if (((CustomScanDirEntity.CustomScanDirBean) dirs.get(i)).size > 0) {
                    ((CustomScanDirEntity.CustomScanDirBean) dirs.get(i)).state = true;
                } else {
                    ((CustomScanDirEntity.CustomScanDirBean) dirs.get(0)).state = true;
                    currentDir = new CustomScanDirEntity.CustomScanDirBean(((CustomScanDirEntity.CustomScanDirBean) dirs.get(0)).name, ((CustomScanDirEntity.CustomScanDirBean) dirs.get(0)).showName);
                }
            } else {
                ((CustomScanDirEntity.CustomScanDirBean) dirs.get(i)).state = false;
            }
        }

        List onNextEmitList = null;
        dirPopup.setData(dirs);

        onNextEmitList = resolveCurrentDirList(dirs, map);

        if (onNextEmitList == null) {
            onNextEmitList = new ArrayList<FileCommonBean>(); // 给个空列表吧
        }

        // observeOn in loadData delivers this to showFileList on the main thread, where resetData
        // clears the adapter's selection.
        emitter.onNext(onNextEmitList);
    }

    /**
     * 加载失败的处理
     * @param throwable 错误
     */
    private void onLoadFailed(Throwable throwable) throws Exception {
        // An exception thrown from the subscribe lambda in loadData ends here; hiding the loading
        // state is the only handling.
        throwable.printStackTrace();
        hideLoadingOnMainThread();
    }

    /**
     * file list更新
     * @param fileList 加载到的文件列表
     */
    private void showFileList(List fileList) throws Exception {
        // Runs on the main thread. The same list object is cleared and refilled, and the adapter
        // copies it into its own pendingList before building rows.
        dirTitle.setText(String.format(getTitleText(), currentDir.showName));

        this.fileList.clear();
        this.fileList.addAll(fileList);     //更新files列表
        adapter.resetData(this.fileList);   //重新加载数据

        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false); //如果是下拉刷新则把加载界面关闭
        }
    }

    /**
     * 匹配当前选定的目录,如果选定的目录中没有内容,则改用第一个目录
     *
     * @param dirs   当前所有目录
     * @param result 目录名到文件列表的映射
     * @return 选定的目录的内容,如果没有则返回第一个目录的文件列表
     */
    private List resolveCurrentDirList(List<CustomScanDirEntity.CustomScanDirBean> dirs, HashMap result) {
        // Example: currentDir B maps to an empty list while dirs[0] is A with 3 files: A is
        // marked, becomes currentDir and its 3 files are returned. A null result means the first
        // directory had no entry either.
        List list = (List) result.get(currentDir.showName);//获取当前目录的内容
        if (null == list || list.size() == 0) {//如果没有内容,改用第一个目录
            dirs.get(0).state = true;
            currentDir = new CustomScanDirEntity.CustomScanDirBean(dirs.get(0).name, dirs.get(0).showName);
            list = (List) result.get(currentDir.showName);//获取第一个目录的内容
        }
        return list;
    }

    /**
     * 1. 设置recyclerview列表格式
     * 2. 设置每一项所占的列数
     */
    private void initRecyclerView() {
        JCLog.i(tag, "initRecyclerview");
        adapter = new AlbumAdapter(dataType, this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(uploadActivity, spanCount);
        // Title rows, the footer and the empty view fill a whole row of spanCount cells; files
        // take one cell. Example: a date with 4 files gives a title row, then rows of 3 and 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case AlbumAdapter.TYPE_FOOTER:
                    case AlbumAdapterBean.TYPE_TITLE:
                    case AlbumAdapter.TYPE_EMPTY:
                        return spanCount;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        uploadActivity.closeDefaultAnimator(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 点击标题,显示子目录弹框
     * @param view 被点击的标题
     */
    private void onDirTitleClick(View view) {
        dirPopup.show();
    }

    /**
     * 显示子目录弹框
     */
    private void onDirTitleRxClick(Object object) throws Exception {
        dirPopup.show();
    }

    /**
     * The on-screen back button ends the activity through finishCurrentActivity, without the
     * selection-clearing step that onBack performs.
     */
    private void onBackButtonRxClick(Object object) throws Exception {
        uploadActivity.finishCurrentActivity();
    }

    @Override
    public void onRefresh() {
        // Reloads with the same dataType. currentDir is kept, so the scan handlers show that
        // directory again if it still has files.
        loadData(dataType);
        uploadActivity.clearChecked();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_image_select, null);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // showType 11, also the default when absent, selects images and 12 selects videos; any
            // other value keeps the current dataType. dataMap is reset only when arguments are
            // given.
            int showType = args.getInt("showType", 11);
            dataMap = new HashMap<>();
            if (showType == 11) {
                dataType = "image";
            } else if (showType == 12) {
                dataType = "video";
            }
        }
    }

    /**
     * 标题
     */
    public String getTitleText() {
        // The picture title is read from the application's resources on every call. The video
        // title comes from the fragment's resources, which need the fragment attached. Callers use
        // the result as a format string with currentDir.showName.
        String safeboxRemotePic = MyApplication.getInstance().getResources().getString(R.string.safebox_remote_pic);
        if (dataType.equals("video")) {
            return getResources().getString(R.string.safebox_remote_video);
        } else {
            return safeboxRemotePic;
        }
    }

    /**
     * 返回已经选择的文件列表
     * @return 已选择的文件
     */
    public ArrayList<FileCommonBean> getSelectedFiles() {
        // Throws if called before initRecyclerView has created the adapter.
        return adapter.getSelectedList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JCLocalFileManager.getInstance().setLocalFileListenerNull();
        dirPopup.dismiss();
    }

    /**
     * 点击返回键的处理
     */
    @Override
    public void onBack() {
        // The first back press with a selection only clears it and rebuilds the grid so no box
        // stays checked; a back press with nothing selected finishes the activity.
        if (uploadActivity.getCheckListSize() > 0) {    //1.当有选择内容时清空选择
            uploadActivity.clearChecked();
            adapter.resetData(fileList);
        } else {    //2.无任何选择,退出当前页面
            uploadActivity.finish();
        }
    }

    /**
     * Rows are AlbumAdapterBean entries built off the main thread from a file list: a title for
     * each run of files sharing a date string, then those files. One extra trailing position is
     * the footer, or the empty view when there are no rows.
     */
    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

        private static final String TAG = "AlbumAdapter";

        private RecyclerView recyclerView;

        /**
         * Snapshot of the last file list given to setData; buildItems iterates this copy, not the
         * caller's list.
         */
        private List<FileCommonBean> pendingList = Collections.synchronizedList(new ArrayList<>());
        /**
         * Rows in display order. Only setItems replaces them, on the main thread.
         */
        private List<AlbumAdapterBean> items = Collections.synchronizedList(new ArrayList<>());
        /**
         * Files the user has checked. bind derives every checkbox and title state from this set,
         * so it is the selection the grid shows; resetData empties it.
         */
        private Set<FileCommonBean> selectedFiles = Collections.synchronizedSet(new HashSet<>());

        private View emptyView = null;
        private View footView = null;
        private Fragment fragment;
        /**
         * While set, setData(..., true) stores the list in pendingData instead of building rows,
         * and thumbnails load from memory only.
         */
        private boolean isFling;
        private boolean enabled = true;
        private List<FileCommonBean> pendingData = null;
        private int emptyImageRes;
        public static final int TYPE_EMPTY = 3;
        public static final int TYPE_FOOTER = 4;


        /**
         * Must be constructed after the fragment's recyclerView field is set, because it copies
         * that reference once.
         */
        public AlbumAdapter(String type, Fragment fragment) {
            this.fragment = fragment;
            this.recyclerView = BoxUploadImageVideoFragment.this.recyclerView;
            JCLog.i(TAG, "AlbumAdapter");
            this.setHasStableIds(true);
            if (type.equals("image")) {
                emptyImageRes = R.mipmap.empty_img;
            } else if (type.equals("video")) {
                emptyImageRes = R.mipmap.empty_video;
            }
        }

        /**
         * Clears the selection before rebuilding; updateData rebuilds and keeps it.
         */
        public void resetData(List<FileCommonBean> items) {
            selectedFiles.clear();
            setData(items, true);
        }

        @Override
        public int getItemCount() {
            // One extra slot: the footer after n rows, or the empty view at position 0 when there
            // are none. Example: 2 titles and 5 files give 8 positions, with the footer at 7.
            return items.size() + 1;
        }

        @SuppressLint("CheckResult")
        private void setData(List datas, boolean trySchedule) {
            // While isFling is set, the newest list replaces any earlier pendingData and no rows
            // are built.
            if (trySchedule && isFling) {
                pendingData = datas;
            } else {
                // Rows are built on an io thread and applied in setItems on the main thread, where
                // RecyclerView notifications must be made.
                Observable.create((ObservableEmitter<List<AlbumAdapterBean>> emitter) -> copyAndBuild(datas, emitter))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setItems);
            }
        }

        public ArrayList<FileCommonBean> getSelectedList() {
            // Returns a new list built from the set, so callers cannot change the selection
            // through it; its order follows the HashSet, not the grid.
            return new ArrayList<>(selectedFiles);
        }

        public boolean isPositionVisible(RecyclerView mRecyclerView, int pos) {
            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            //获取当前RecyclerView显示区域顶部的位置
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            //获取当前RecyclerView显示区域底部的位置
            int lastItem = layoutManager.findLastVisibleItemPosition();
            JCLog.i(TAG, "测试展示备份按钮状态：" + "isNotifyItemChanged position=" + pos + " | firstVisibleItemPosition=" + firstItem + " | lastVisibleItemPosition=" + lastItem);

            // True only when firstItem <= pos <= lastItem. Example: a visible range of 6 to 20
            // gives true for 9 and false for 21.
            return pos - firstItem >= 0 && pos <= lastItem;
        }

        @Override
        public int getItemViewType(int position) {
            // With no rows, position 0 also equals items.size(), so the empty test must come
            // before the footer test.
            if (items.isEmpty() && position == 0) {
                return TYPE_EMPTY;
            } else if (position == items.size()) {
                return TYPE_FOOTER;
            } else {
                return items.get(position).getType();
            }
        }

        public void notifyItemChange(FileCommonBean fileBean) {
            JCLog.i(TAG, "测试展示备份按钮状态：" + "notifyAdapterItemChange bean=" + fileBean);

            if (fileBean == null) {
                return;
            }

            synchronized (items) {
                AlbumAdapterBean albumAdapterBean = new AlbumAdapterBean();
                albumAdapterBean.setType(AlbumAdapterBean.TYPE_ITEM);
                albumAdapterBean.setData(fileBean);
                // Finding the row relies on AlbumAdapterBean.equals matching a new bean built from
                // the same type and file; a miss gives -1. Only visible rows are refreshed; the
                // others rebind when scrolled into view.
                int pos = items.indexOf(albumAdapterBean);
                if (isPositionVisible(recyclerView, pos)) {
                    notifyItemChanged(pos);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
            AlbumAdapter adapter = AlbumAdapter.this;
            int type = adapter.getItemViewType(position);
            // The empty view and the footer have no row in items, so items.get would be out of
            // range for them; they skip bind.
            if (AlbumAdapter.TYPE_EMPTY != type && AlbumAdapter.TYPE_FOOTER != type) {
                holder.bind(position, adapter.items.get(position));
            }
        }

        @Override
        @NonNull
        public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case AlbumAdapterBean.TYPE_TITLE:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_box_user_file_with_thumb_adapter_title, parent, false);
                    break;
                case AlbumAdapterBean.TYPE_ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_box_user_file_with_thumb_adapter_data, parent, false);
                    break;
                case TYPE_EMPTY:
                    // Kept so setLoadingHint can switch its text later; it starts with the loading
                    // hint.
                    emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_album_empty, parent, false);
                    TextView tv_note = emptyView.findViewById(R.id.tv_hint);
                    tv_note.setText(R.string.hint_loading);
                    ImageView iv_not_image = emptyView.findViewById(R.id.iv_no_image);
                    iv_not_image.setImageResource(emptyImageRes);
                    view = emptyView;
                    break;

                case TYPE_FOOTER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_empty_foot, parent, false);
                    footView = view;
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_box_user_file_with_thumb_adapter_data, parent, false);
                    break;
            }
            AlbumAdapter.AlbumViewHolder holder = new AlbumViewHolder(viewType, view);
            return holder;
        }

        /**
         * Groups files by the date string of getModifyTimeForSafeBox and starts a new title
         * whenever that string differs from the previous file's. Input order is kept, so a date
         * seen again later gets a second title. Example: dates d1, d1, d2 give [title d1, f1, f2,
         * title d2, f3], with titlePosition 0, 0, 3.
         */
        private synchronized List<AlbumAdapterBean> buildItems(List datas) {
            List<AlbumAdapterBean> result = new ArrayList<AlbumAdapterBean>();

            String startTime = "";
            int position = 0;
            AlbumAdapterBean topBean = null;
            for (Object data : datas) {
                FileCommonBean mediaInfo = (FileCommonBean) data;
                if (mediaInfo == null) {
                    continue;
                }
                long modifyTimeForSafeBox = mediaInfo.getModifyTimeForSafeBox();

                String dateStr = DateUtil.formatIsoDateMillis(modifyTimeForSafeBox);
                // startTime is empty before the first file, so the first non-null file always
                // opens a title, and topBean is set before it is used below.
                if (TextUtils.isEmpty(startTime) || !startTime.equals(dateStr)) {
                    //first item will into
                    topBean = new AlbumAdapterBean();
                    topBean.setType(AlbumAdapterBean.TYPE_TITLE);
                    topBean.setDate(dateStr);
                    topBean.setDateTime(modifyTimeForSafeBox);
                    result.add(topBean);
                    ArrayList<FileCommonBean> topdata = new ArrayList<>();
                    topBean.setItems(topdata);
                    startTime = dateStr;
                    position = result.size() - 1;
                }

                AlbumAdapterBean bean = new AlbumAdapterBean();
                bean.setType(AlbumAdapterBean.TYPE_ITEM);
                bean.setData(mediaInfo);
                // Each title holds its own file list, used for select-all and for counting in
                // updateTitleSelection; its files follow it directly in result.
                topBean.getItems().add(mediaInfo);
                bean.setTitlePosition(position);
                result.add(bean);
            }
            return result;
        }

        private void copyAndBuild(final List data, ObservableEmitter<List<AlbumAdapterBean>> emitter) throws Exception {
            // Holding pendingList's lock keeps two concurrent builds from mixing their copies.
            synchronized (pendingList) {
                pendingList.clear();
                pendingList.addAll(data);
                List<AlbumAdapterBean> items = buildItems(pendingList);
                emitter.onNext(items);
            }
        }

        private void setItems(List<AlbumAdapterBean> items) throws Exception {
            synchronized (this.items) {
                // Removal of the old rows is announced while getItemCount still counts them; after
                // the new rows are in, a full change follows.
                notifyItemRangeRemoved(0, getItemCount());
                this.items.clear();
                this.items.addAll(items);
                JCLog.i(TAG, "TEST_ADAPTER:setData mData=" + this.items);
                notifyDataSetChanged();
            }
        }

        /**
         * 根据该日期下的选择情况更新标题的全选状态
         *
         * @param titlePosition 标题所在位置
         * @param select        当前元素是否被选中
         */
        private void updateTitleSelection(int titlePosition, boolean select) {
            // Counts isSelect among the title's files. Example: a title with 3 files, 2 already
            // selected, and this click selecting the third gives 3 of 3, so allSelected becomes
            // true; any deselect sets it false.
            AlbumAdapterBean titleBean = items.get(titlePosition);
            int size;
            int selectedCount;
            if (!TextUtils.isEmpty(titleBean.getDate())) {
                ArrayList<FileCommonBean> list = titleBean.getItems();
                size = list.size();
                selectedCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        selectedCount++;
                    }
                }
            } else {
                // A title with an empty date string counts as 0 files, so only the title row is
                // refreshed.
                size = 0;
                selectedCount = 0;
            }
            if (select && selectedCount == size) {
                titleBean.setAllSelected(true);
            } else {
                titleBean.setAllSelected(false);
            }
            // Refreshes the title and the size files after it, which buildItems places directly
            // after their title.
            notifyItemRangeChanged(titlePosition, size + 1);
        }

        public void updateData(List data) {
            setData(data, true);
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            // title bin
            ConstraintLayout titleLayout;
            TextView titleText;
            TextView titleSelectText;
            CheckedTextView titleCheckBox;

            // thumb bin
            ImageView thumbImage;
            CheckedTextView itemCheckBox;

            AlbumViewHolder(int type, @NonNull View itemView) {
                super(itemView);
                // Footer holders look up no views. The title and type 1 branches find their own
                // views; any other type, such as the empty view, leaves all fields null.
                if (type == TYPE_FOOTER) {
                    return;
                }

                if (type == AlbumAdapterBean.TYPE_TITLE) {
                    titleLayout = itemView.findViewById(R.id.cl_title);
                    titleText = itemView.findViewById(R.id.tv_title);
                    titleSelectText = itemView.findViewById(R.id.tv_title_select);
                    titleCheckBox = itemView.findViewById(R.id.ctv_title_select);
                } else if (1 == type) {
                    thumbImage = itemView.findViewById(R.id.iv_image);
                    itemCheckBox = itemView.findViewById(R.id.ctv_select);
                }
            }

            private void onTitleSelectClick(final AlbumAdapterBean b, View v) {
                // Toggles the whole date group: every file's isSelect changes and the activity is
                // told about each one, even files already in the new state.
                boolean newCheck = !titleCheckBox.isChecked();
                titleCheckBox.setChecked(newCheck);
                b.setAllSelected(newCheck);

                List<FileCommonBean> data = b.getItems();
                for (FileCommonBean datum : data) {
                    datum.setSelect(newCheck);
                    uploadActivity.getImplement().onCheckChanged(datum);
                }
                if (newCheck) {
                    selectedFiles.addAll(data);
                } else {
                    selectedFiles.removeAll(data);
                }
                // Rebinding all rows lets each item checkbox pick up the new selectedFiles.
                notifyDataSetChanged();
            }

            private void onItemSelectClick(final FileCommonBean data, final AlbumAdapterBean b, View v) {
                itemCheckBox.setChecked(!itemCheckBox.isChecked());
                boolean newCheck = itemCheckBox.isChecked();
                data.setSelect(newCheck);
                // 更新对应标题的全选状态
                updateTitleSelection(b.getTitlePosition(), newCheck);
                if (newCheck) {
                    selectedFiles.add(data);
                } else {
                    selectedFiles.remove(data);
                }
                // b.getData() is the same file as data, so the activity receives the toggled file.
                uploadActivity.getImplement().onCheckChanged(b.getData());
            }

            @SuppressLint("CheckResult")
            public void bind(int position, AlbumAdapterBean b) {
                JCLog.i(TAG, "测试展示备份按钮状态：" + "setBinding");
                if (b.getType() == TYPE_FOOTER) {
                    return;
                }

                if (b.getType() == AlbumAdapterBean.TYPE_TITLE) {
                    titleText.setText(b.getDisplayDate());
                    titleLayout.setOnClickListener(v -> {
                        onTitleSelectClick(b, v);
                    });

                    ArrayList<FileCommonBean> data = b.getItems();
                    // Title state is recomputed from selectedFiles on every bind. A title with no
                    // files counts as all selected, because containsAll of an empty list is true.
                    boolean containsAll = selectedFiles.containsAll(data);
                    b.setAllSelected(containsAll);

                    if (b.isAllSelected()) {
                        titleSelectText.setVisibility(View.GONE);
                        titleCheckBox.setVisibility(View.VISIBLE);
                        titleCheckBox.setChecked(true);
                    } else {
                        titleCheckBox.setChecked(false);
                        titleSelectText.setVisibility(View.VISIBLE);
                        titleCheckBox.setVisibility(View.GONE);
                    }
                } else {
                    FileCommonBean data = b.getData();
                    // isSelect is overwritten from selectedFiles, so a flag set elsewhere does not
                    // survive a rebind.
                    boolean isSelect = selectedFiles.contains(data);
                    data.setSelect(isSelect);
                    itemCheckBox.setVisibility(View.VISIBLE);
                    itemCheckBox.setChecked(data.isSelect());
                    itemView.setOnClickListener(v -> {
                        onItemSelectClick(data, b, v);
                    });

                    String connBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                    // The thumbnail is loaded through JCLoadManager for the currently connected
                    // box; while isFling is set it comes from memory only.
                    JCLoadManager.getInstance().displayImage(thumbImage, connBoxCode, CacheConsts.ImageType.IMAGE_THUMB, isFling ? CacheConsts.LoadType.ONLY_MEM : CacheConsts.LoadType.DEFAULT, data.getMd5(), data.getSize(), data.getPath(), data.getModifytime(), data.getLocalPath(), data.getLocalLastModify(), 0, 0, 0, null);
                    // Returning true consumes long presses, so they do nothing and do not also
                    // fire the click listener.
                    itemView.setOnLongClickListener(b1 -> true);
                }
            }

        }

        public void setLoadingHint(boolean loading) {
            // Does nothing until onCreateViewHolder has inflated the empty view. After that, true
            // shows the loading hint and false the empty hint.
            if (emptyView == null) {
                return;
            }
            if (loading) {
                TextView tv_note = emptyView.findViewById(R.id.tv_hint);
                tv_note.setText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
            } else {
                TextView tv_note = emptyView.findViewById(R.id.tv_hint);
                tv_note.setText(MyApplication.getInstance().getResources().getString(R.string.hint_load_empty));
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so with stable ids an id names a slot, not a file.
            return position;
        }
    }

}
