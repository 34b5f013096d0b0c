/*
 * Shows a two-tab grid of media folders, one tab for folders scanned on the device
 * (FolderGridAdapter in localList) and one for buckets fetched from the connected box
 * (MediaGridAdapter in remoteList). onViewCreated wires the views and tabs, then calls loadData,
 * which picks a branch from localTabSelected. The local path goes through the storage permission
 * check, JCLocalFileManager and then refreshLocal/showFolders. The remote path goes through
 * AliceManager, onRemoteResponse and then refreshMediaAsync/updateMediaGrid. The localDone and
 * remoteDone flags are reset by each loadData and set by the final callbacks; they decide between
 * loading, empty and failure text and whether the spinner stays. setArguments must run before the
 * view is created so dataType and the empty icon are known.
 */
package com.calvatix.sharebox.pages.box.album;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.box.converters.BoxBucketListConvert;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

@Route
public class AlbumLocalAndRemoteFoldersListFragment extends BaseFragment {

    private static final String TAG = "AlbumLocalAndRemoteFoldersListFragment";
    private BaseActivity activity;
    /**
     * Passed as the fragment reference to JCToast.toastError in showRemoteError.
     */
    private AlbumLocalAndRemoteFoldersListFragment self = this;
    /**
     * localList shows the device folders through FolderGridAdapter, and remoteList shows the box
     * buckets through MediaGridAdapter.
     */
    private RecyclerView localList, remoteList;
    private ConstraintLayout emptyLayout;
    private TextView emptyHintText, localTab, boxTab;
    private MaterialProgressBar loadingBar;
    private ImageView emptyIcon;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the "dataType" argument and passed to the local scan, the box bucket request and
     * the details page.
     */
    private String dataType;
    /**
     * Stays 0 unless dataType is "image" or "video"; onViewCreated applies it only when above 0,
     * otherwise the layout's own icon remains.
     */
    private int emptyIconRes;
    /**
     * Column counts for the two GridLayoutManagers.
     */
    private final int localSpanCount = 3;
    private final int remoteSpanCount = 3;
    private FolderGridAdapter folderAdapter;
    private MediaGridAdapter mediaAdapter;
    /**
     * Picks the branch in loadData, showFolders, updateMediaGrid and showRemoteError; set by the
     * tab click handlers and by onViewCreated.
     */
    private boolean localTabSelected = true;
    private ConstraintLayout noBoxLayout;
    private TextView addButton;
    /**
     * Both are reset to false at the start of every loadData. localDone becomes true only in
     * onLocalData, and remoteDone only in the network observer callbacks, never for cached
     * results. While a flag is false, an empty result shows the loading text instead of the empty
     * text.
     */
    private boolean localDone = true, remoteDone = true;

    /**
     * Taken from the application instance, so strings resolve even in callbacks that run outside
     * the fragment's lifecycle.
     */
    private Resources resources = MyApplication.getInstance().getResources();

    /**
     * Cleared whenever a load finishes or loadData skips reloading.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);


    //刷新数据
    private void onRefresh() {
        // Passes force = true, so a swipe reloads the current tab even when its adapter already
        // has items.
        loadData(true);
    }

    /**
     * Grid for the box tab. It keeps its own copy of the items, and its stable ids are simply the
     * positions.
     */
    class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {

        List<CustomScanDirEntity.CustomScanDirBean> items = new ArrayList<>();

        public MediaGridAdapter() {
            this.setHasStableIds(true);
        }

        /**
         * A null list is ignored and the previous items stay. The replacement is posted through
         * Observable.just(1).observeOn(mainThread), so callers on any thread end up changing the
         * adapter on the main thread; the emitted 1 only triggers the switch.
         */
        @SuppressLint("CheckResult")
        public void setItems(List<CustomScanDirEntity.CustomScanDirBean> items) {
            if (items == null) {
                return;
            }
            Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> replaceItems(items, r));
        }

        /**
         * Reports the old range as removed, then swaps the contents and reports a full change. For
         * example, with 5 old items and 3 new ones, removal of positions 0 to 4 is signalled, and
         * then the 3 new rows are bound.
         */
        private void replaceItems(final List<CustomScanDirEntity.CustomScanDirBean> items, Integer r) throws Exception {
            this.notifyItemRangeRemoved(0, this.getItemCount());
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        public boolean isEmpty() {
            return this.items.isEmpty();
        }

        @Override
        public long getItemId(int position) {
            // Position 0 gets id 0, position 1 gets id 1, and so on, so an id follows the slot
            // rather than the folder.
            return position;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
            holder.bind(this.items.get(position));
        }

        @NonNull
        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_list_by_type_adapter, parent, false);
            return new MediaViewHolder(v);
        }

        class MediaViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView iconView;
            ImageView hintIcon;
            ImageView hintBackground;

            public MediaViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_icon);
                iconView = itemView.findViewById(R.id.iv_icon);
                hintIcon = itemView.findViewById(R.id.iv_icon_hint);
                hintBackground = itemView.findViewById(R.id.iv_icon_hint_background);

            }

            /**
             * Without an iconPath, the placeholder image is shown. Otherwise a thumbnail is
             * requested for the currently connected box code, with iconPath and modifytime in the
             * first path/time argument pair; FolderGridAdapter uses the second pair instead.
             */
            public void bind(CustomScanDirEntity.CustomScanDirBean e) {
                if (TextUtils.isEmpty(e.iconPath)) {
                    iconView.setImageResource(R.mipmap.icon_place_holder);
                } else {
                    JCLoadManager.getInstance().displayImage(iconView, JCBoxManager.getInstance().findCurrConnBoxCode()
                            , CacheConsts.ImageType.IMAGE_THUMB, null, null,
                            e.size, e.iconPath, e.modifytime, null, 0L,
                            0, 0, 0, null);
                }

                //加载指定提示图片
                int hintIcon = JCLocalFileManager.getInstance().getDirHintIcon(e.showName);
                // A result of 0 or more is used as a drawable resource for the badge, and a
                // negative result hides it. The badge and its background are toggled together, so
                // the background never shows alone.
                if (hintIcon >= 0) {
                    this.hintIcon.setVisibility(View.VISIBLE);
                    this.hintIcon.setImageResource(hintIcon);
                    this.hintBackground.setVisibility(View.VISIBLE);
                } else {
                    this.hintIcon.setVisibility(View.GONE);
                    this.hintBackground.setVisibility(View.GONE);
                }
                // The folder_name format receives the display name and the item count stored in
                // size.
                nameText.setText(String.format(resources.getString(R.string.folder_name), e.showName, e.size));
                // The throttled click opens the details list for this folder with false as the
                // last flag; the local adapter passes true.
                DeviceUtil.setThrottledClickListener(itemView, r -> onItemClick(e, r));
            }

            private void onItemClick(final CustomScanDirEntity.CustomScanDirBean folder, Object r) throws Exception {
                PageRouter.openAlbumDetailsList(activity, dataType, folder, false);
            }
        }
    }

    /**
     * Grid for the device tab. It works like MediaGridAdapter except for the icon_folder
     * placeholder, the thumbnail argument slots and the true flag passed to the details page.
     */
    class FolderGridAdapter extends RecyclerView.Adapter<FolderGridAdapter.FolderViewHolder> {

        List<CustomScanDirEntity.CustomScanDirBean> items = new ArrayList<>();

        public FolderGridAdapter() {
            this.setHasStableIds(true);
        }

        @SuppressLint("CheckResult")
        public void setItems(List<CustomScanDirEntity.CustomScanDirBean> items) {
            if (items == null) {
                return;
            }
            Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> replaceItems(items, r));
        }

        private void replaceItems(final List<CustomScanDirEntity.CustomScanDirBean> items, Integer r) throws Exception {
            this.notifyItemRangeRemoved(0, this.getItemCount());
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        public boolean isEmpty() {
            return this.items.isEmpty();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
            holder.bind(this.items.get(position));
        }

        @NonNull
        @Override
        public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_list_by_type_adapter, parent, false);
            return new FolderViewHolder(v);
        }

        class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView iconView;
            ImageView hintIcon;
            ImageView hintBackground;

            public FolderViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_icon);
                iconView = itemView.findViewById(R.id.iv_icon);
                hintIcon = itemView.findViewById(R.id.iv_icon_hint);
                hintBackground = itemView.findViewById(R.id.iv_icon_hint_background);

            }

            public void bind(CustomScanDirEntity.CustomScanDirBean e) {
                if (TextUtils.isEmpty(e.iconPath)) {
                    iconView.setImageResource(R.mipmap.icon_folder);
                } else {
                    // Here iconPath and modifytime go in the second path/time argument pair, and
                    // the first pair is null/0.
                    JCLoadManager.getInstance().displayImage(iconView, JCBoxManager.getInstance().findCurrConnBoxCode()
                            , CacheConsts.ImageType.IMAGE_THUMB, null, null,
                            e.size, null, 0L, e.iconPath, e.modifytime,
                            0, 0, 0, null);
                }

                //加载指定提示图片
                int hintIcon = JCLocalFileManager.getInstance().getDirHintIcon(e.showName);
                if (hintIcon >= 0) {
                    this.hintIcon.setVisibility(View.VISIBLE);
                    this.hintIcon.setImageResource(hintIcon);
                    this.hintBackground.setVisibility(View.VISIBLE);
                } else {
                    this.hintIcon.setVisibility(View.GONE);
                    this.hintBackground.setVisibility(View.GONE);
                }
                nameText.setText(String.format(resources.getString(R.string.folder_name), e.showName, e.size));
                DeviceUtil.setThrottledClickListener(itemView, r -> onItemClick(e, r));
            }

            private void onItemClick(final CustomScanDirEntity.CustomScanDirBean folder, Object r) throws Exception {
                PageRouter.openAlbumDetailsList(activity, dataType, folder, true);
            }
        }
    }


    /**
     * Tab switches pass force = false, so a tab whose adapter already has items just shows them
     * without reloading.
     */
    private void onLocalTabClick(Object __) throws Exception {
        localTabSelected = true;
        loadData(false);
    }

    private void onBoxTabClick(Object __) throws Exception {
        localTabSelected = false;
        loadData(false);
    }

    /**
     * On the local tab, a null or empty list shows the empty text once localDone is true and the
     * loading text before that. For example, an empty cached scan shows "loading", and an empty
     * final scan shows "empty". A non-empty list reveals the grid and replaces its items. On the
     * box tab the adapter is still updated but nothing is shown; a null list leaves it unchanged.
     */
    private void showFolders(final List<CustomScanDirEntity.CustomScanDirBean> folders) {
        if (localTabSelected) {
            if (folders == null || folders.isEmpty()) {
                if (localDone) {
                    showEmptyHintOnMain(resources.getString(R.string.hint_load_empty));
                } else {
                    showEmptyHintOnMain(resources.getString(R.string.hint_loading));
                }
            } else {
                showList();
                if (folderAdapter != null) {
                    folderAdapter.setItems(folders);
                }
            }
        } else {
            if (folderAdapter != null) {
                folderAdapter.setItems(folders);
            }
        }
    }

    /**
     * Runs on the main thread, posted by refreshMediaAsync. On the box tab, null keeps any
     * existing items and shows the empty layout only if the grid is empty, with the fail text once
     * remoteDone is true. An empty list shows the empty or loading text depending on remoteDone,
     * and a non-empty list shows the grid. On the local tab the adapter is just refilled.
     */
    private void updateMediaGrid(final List<CustomScanDirEntity.CustomScanDirBean> folders, Integer r) throws Exception {
        if (!localTabSelected) {
            if (folders == null) {
                if (mediaAdapter.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    remoteList.setVisibility(View.GONE);
                    if (remoteDone) {
                        emptyHintText.setText(resources.getString(R.string.hint_load_fail));
                    }
                }
            } else {
                if (folders.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    remoteList.setVisibility(View.GONE);
                    if (remoteDone) {
                        emptyHintText.setText(resources.getString(R.string.hint_load_empty));
                    } else {
                        emptyHintText.setText(resources.getString(R.string.hint_loading));
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    remoteList.setVisibility(View.VISIBLE);
                    if (mediaAdapter != null) {
                        mediaAdapter.setItems(folders);
                    }
                }
            }
        } else {
            if (mediaAdapter != null) {
                mediaAdapter.setItems(folders);
            }
        }
    }

    /**
     * The spinner hides when either flag is true. INVISIBLE keeps its layout space. For example,
     * on the box tab localDone stays false after loadData. A cached response then calls this while
     * remoteDone is still false, so the spinner stays; the network response sets remoteDone and
     * hides it. The swipe indicator is always stopped.
     */
    private void finishLoading() {
        //本地和盒子都还没结束时才显示圈圈
        if (localDone || remoteDone) {
            loadingBar.setVisibility(View.INVISIBLE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        refreshing.set(false);
    }

    /**
     * Hides only localList, so it is used for the local tab's empty and loading states.
     */
    private void showEmptyHint(final String hint) {
        emptyLayout.setVisibility(View.VISIBLE);
        localList.setVisibility(View.GONE);
        emptyHintText.setText(hint);
    }

    private void showSpinner() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the host activity unless it is already finishing.
     */
    @Override
    public void onBack() {
        //关闭当前界面
        if ((activity != null) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 本地数据已经被改变,刷新显示
     *
     * @param dirBeans 新的数据
     */
    @SuppressLint("CheckResult")
    private void refreshLocal(final List<CustomScanDirEntity.CustomScanDirBean> dirBeans) {
        JCLog.i(TAG, "refreshLocal data=" + dirBeans);
        checkAndRunOnMainThread(() -> showFolders(dirBeans));
    }

    /**
     * box数据已经被改变,刷新显示
     *
     * @param data 新的数据
     */
    @SuppressLint("CheckResult")
    private void refreshMediaAsync(final List<CustomScanDirEntity.CustomScanDirBean> data) {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> updateMediaGrid(data, r));
    }

    @SuppressLint("CheckResult")
    private void finishRefresh() {
        checkAndRunOnMainThread(() -> {
            finishLoading();
        });
    }

    private void showEmptyHintOnMain(String __) {
        checkAndRunOnMainThread(() -> showEmptyHint(__));
    }

    //显示loading中的动画
    @SuppressLint("CheckResult")
    private void showLoadingState() {
        checkAndRunOnMainThread(() -> showSpinner());
    }

    //得到盒子数据后的处理方法
    @SuppressLint("CheckResult")
    private void onRemoteResponse(JSONObject response) {
        JCLog.i(TAG, "afterGetRemoteData");
        if (response != null) {
            //映射数据模型，将数据与item对应起来
            BoxBucketListConvert convert = new BoxBucketListConvert();
            List<CustomScanDirEntity.CustomScanDirBean> data;
            data = convert.convert(response);
            //刷新盒子相册列表
            refreshMediaAsync(data);
        }
        finishRefresh();
    }

    //盒子获取数据时的失败
    @SuppressLint("CheckResult")
    private void onRemoteFailure(final int code, final String message) {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> showRemoteError(code, message, r));
    }

    @SuppressLint("CheckResult")
    private void hideLoadingState() {
        checkAndRunOnMainThread(() -> hideSpinner());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JCLog.i(TAG, "onCreateView");
        // Inflated without a parent, so the root's layout params come from the fragment container
        // when it is added.
        return inflater.inflate(R.layout.fragment_album_local_and_remote_folders_list, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View layout, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(layout, savedInstanceState);
        JCLog.i(TAG, "onViewCreated");
        activity = (BaseActivity) getActivity();
        loadingBar = layout.findViewById(R.id.mpb_loading);
        localTab = layout.findViewById(R.id.tv_local);
        boxTab = layout.findViewById(R.id.tv_box);
        localList = layout.findViewById(R.id.rv_local);
        remoteList = layout.findViewById(R.id.rv_remote);
        localList.setLayoutManager(new GridLayoutManager(activity, localSpanCount));
        remoteList.setLayoutManager(new GridLayoutManager(activity, remoteSpanCount));

        folderAdapter = new FolderGridAdapter();
        mediaAdapter = new MediaGridAdapter();
        localList.setAdapter(folderAdapter);
        remoteList.setAdapter(mediaAdapter);

        activity.closeDefaultAnimator(localList);
        activity.closeDefaultAnimator(remoteList);

        refreshLayout = layout.findViewById(R.id.swipe_refresh_layout);
        // A swipe calls onRefresh, which forces a reload of the tab that is currently selected.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        emptyLayout = layout.findViewById(R.id.view_empty);
        emptyHintText = emptyLayout.findViewById(R.id.tv_hint);
        emptyHintText.setText(resources.getString(R.string.hint_loading));
        emptyIcon = emptyLayout.findViewById(R.id.iv_empty);

        // emptyIconRes was set earlier by setArguments; 0 leaves the layout's own image.
        if (emptyIconRes > 0) {
            emptyIcon.setImageResource(emptyIconRes);
        }

        noBoxLayout = layout.findViewById(R.id.no_box);
        addButton = layout.findViewById(R.id.tv_button_add);

        //给本地和盒子标签设置点击事件
        DeviceUtil.setThrottledClickListener(localTab, this::onLocalTabClick);
        DeviceUtil.setThrottledClickListener(boxTab, this::onBoxTabClick);
        localTabSelected = true;
        //加载数据
        loadData(true);
    }

    //获取传输过来参数
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args == null) {
            JCLog.i(TAG, "setArguments() bundle = null");
            return;
        }
        String dataType = args.getString("dataType");
        JCLog.i(TAG, "setArguments():dataType=" + dataType);
        this.dataType = dataType;
        switch (dataType) {
            case "image":
                this.emptyIconRes = R.mipmap.empty_img;
                break;
            case "video":
                this.emptyIconRes = R.mipmap.empty_video;
                break;
        }
    }

    //根据当前标签获取相应数据
    private void loadData(boolean force) {
        JCLog.i(TAG, "getData()");
        localDone = false;
        remoteDone = false;
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            noBoxLayout.setVisibility(View.VISIBLE);
            boxTab.setVisibility(View.VISIBLE);
            remoteList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            DeviceUtil.setThrottledClickListener(addButton, this::openBoxSetup);
        } else {
            noBoxLayout.setVisibility(View.GONE);
            boxTab.setVisibility(View.VISIBLE);
        }

        if (localTabSelected) {
            // The loading hint is shown first and replaced by showList or showFolders later. The
            // no-box layout is hidden on the local tab even for users without a box.
            showEmptyHintOnMain(resources.getString(R.string.hint_loading));
            noBoxLayout.setVisibility(View.GONE);
            remoteList.setVisibility(View.GONE);
            localTab.setTextColor(getResources().getColor(R.color.color1E2531));
            boxTab.setTextColor(getResources().getColor(R.color.color7F1E2531));
            // Reloads when forced or when the grid is still empty; otherwise it reuses the current
            // items.
            if (force || (folderAdapter != null && folderAdapter.isEmpty())) {
                loadLocalData();
            } else {
                showList();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                refreshing.set(false);
            }
        } else {
            localTab.setTextColor(getResources().getColor(R.color.color7F1E2531));
            boxTab.setTextColor(getResources().getColor(R.color.color1E2531));
            emptyLayout.setVisibility(View.VISIBLE);
            remoteList.setVisibility(View.GONE);
            localList.setVisibility(View.GONE);
            if (!JCBoxManager.getInstance().isNoBoxUser()) {
                if (force || (mediaAdapter != null && mediaAdapter.isEmpty())) {
                    // The spinner is shown before the request, and finishLoading hides it once
                    // remoteDone is set.
                    showLoadingState();
                    loadRemoteData();
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    remoteList.setVisibility(View.VISIBLE);
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    refreshing.set(false);
                }
                noBoxLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                remoteList.setVisibility(View.GONE);
                noBoxLayout.setVisibility(View.VISIBLE);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                refreshing.set(false);
            }
        }
    }

    /**
     * Opens the add-box page from the no-box layout's button.
     */
    private void openBoxSetup(Object __) throws Exception {
        PageRouter.openAddBox(activity);
    }

    //显示本地文件夹列表
    private void showList() {
        checkAndRunOnMainThread(() -> showListView());
    }

    private void showListView() {
        emptyLayout.setVisibility(View.GONE);
        localList.setVisibility(View.VISIBLE);
    }

    //展示错误原因
    private void showRemoteError(final int errCode, final String message, Integer r) throws Exception {
        JCToast.toastError(self, errCode, message);
        //加载失败的处理
        if (!localTabSelected) {
            emptyLayout.setVisibility(View.VISIBLE);
            remoteList.setVisibility(View.GONE);
            if (remoteDone) {
                String error = String.format(resources.getString(R.string.error_for_show_box), errCode, resources.getString(R.string.hint_load_fail));
                emptyHintText.setText(error);
            }
        }
        finishRefresh();
    }

    //隐藏loading
    private void hideSpinner() {
        loadingBar.setVisibility(View.INVISIBLE);
    }

    //存储权限检查结果
    private void onStoragePermission(Boolean allow) {
        if (allow) {
            showLoadingState();
            JCLocalFileManager.getInstance().startDirLoad(dataType, (v) -> onLocalCache(v), (v) -> onLocalData(v), false);
        } else {
            hideLoadingState();
            showEmptyHintOnMain(resources.getString(R.string.permission_storage_denied_error));
        }
    }

    //加载本地数据
    @SuppressLint("CheckResult")
    private void loadLocalData() {
        JCLog.i(TAG, "getLocalData()");
        activity.checkStoragePermission((r) -> onStoragePermission(r));
    }

    //加载远程数据
    @SuppressLint("CheckResult")
    private void loadRemoteData() {
        JCLog.i(TAG, "getRemoteData()");
        AliceManager.getBoxBuckets(dataType, "lastModify", "1", new CacheCallBack() {
            @Override
            public void onSucceed(JSONObject resObj) {
                JCLog.i(TAG, "getRemoteData() Cache onSucceed");
                onRemoteResponse(resObj);
            }

            @Override
            public void onFailed(String error) {
                JCLog.i(TAG, "getRemoteData() Cache onFailed:" + error);
            }
        }, 0L, new ReqObserver() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int code, String message, JSONObject data) {
                JCLog.i(TAG, "getBucketsByType onFailure:[" + code + "]" + message);
                // Set before onRemoteFailure so showRemoteError sees the load as finished and
                // writes the error text.
                remoteDone = true;
                onRemoteFailure(code, message);
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(TAG, "getBucketsByType onSuccess : " + resp);
                // Set before onRemoteResponse so an empty network result shows the empty text and
                // finishLoading hides the spinner.
                remoteDone = true;
                onRemoteResponse(resp);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    //将本地文件存入文件夹列表,并进行UI更新
    private void onLocalCache(List<CustomScanDirEntity.CustomScanDirBean> dirBeans) {
        JCLog.i(TAG, "getLocalData() getCache" + dirBeans.size());
        refreshLocal(dirBeans);
    }

    //将本地文件存入文件夹列表
    private void onLocalData(List<CustomScanDirEntity.CustomScanDirBean> dirBeans) {
        JCLog.i(TAG, "getLocalData() getData" + dirBeans.size());
        localDone = true;
        refreshLocal(dirBeans);
        finishRefresh();
    }
}
