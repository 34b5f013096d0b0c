/*
 * Backs the box file tab by resetting paging state when the page type, path or sort changes and by
 * handing loaded lists to a RecyclerView adapter through showData. The adapter shows one row per
 * file plus one trailing slot, which is a full-height empty hint when there are no items and a
 * loading or count footer otherwise. Tapping a folder asks the fragment to list that path, and
 * tapping a file opens a preview on an io thread. The tapped position is stored per folder path so
 * that when that folder's list is set again it scrolls back to the row. Adapter list changes and
 * empty-view text changes are run through activity.checkAndRunOnMainThread.
 */
package com.calvatix.sharebox.pages.filelist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.binding.AdapterFooterBinding;
import com.calvatix.sharebox.binding.ViewMyBoxFolderEmptyBinding;
import com.calvatix.sharebox.binding.MyBoxFolderItemBinding;
import com.calvatix.sharebox.pages.home.TabBoxFileFragment;
import com.calvatix.sharebox.views.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BoxFilePresenter extends BoxFileListPresenter {
    private static final String TAG3 = "BoxFileListForTabBoxFilePresenter";

    /**
     * Files collected through addFiles; the HashSet drops entities that compare equal and keeps no
     * order, and addFiles also locks on this set while adding.
     */
    private final Set<FileDetailsEntity> loadedFiles = Collections.synchronizedSet(new HashSet<>());

    private FileAdapter adapter;

    private TabBoxFileFragment fragment;

    public BoxFilePresenter(BaseActivity activity, TabBoxFileFragment fragment) {
        super(activity);
        this.fragment = fragment;
    }

    /**
     * Returns early only when page type, path and sort all match the current ones; otherwise it
     * clears offset, total, dataList, adapter rows, hasMore and the loading flag so the next load
     * starts from the first page. For example, going from "/a" to "/a/b" with the same type and
     * sort clears everything, and a second identical call for "/a/b" does nothing.
     */
    @Override
    public void setParams(int pageType, @NonNull String path, int sortType) {
        // 不需要重新加载的情况
        if (this.currentPageType == pageType && path.equals(this.currentPath) && sortType == this.requestPageType) {
            return;
        }

        this.currentPageType = pageType;
        this.currentPath = path;
        this.requestPageType = sortType;
        this.offset = 0;
        this.total = 0;
        this.dataList.clear();
        this.getAdapter().clearItems();
        this.hasMore = true;
        this.loading.set(false);
    }

    @Override
    protected void showData(List<FileDetailsEntity> elements) {
        JCLog.d(TAG3, "setAdapterData");
        // Replaces the adapter rows with the given list rather than appending to them; the swap
        // itself runs later on the main thread.
        this.getAdapter().setItems(elements);
    }

    public void addFiles(List<FileDetailsEntity> files) {
        synchronized (loadedFiles) {
            loadedFiles.addAll(files);
        }
    }

    @Override
    public FileAdapter getAdapter() {
        if (adapter == null) {
            adapter = new FileAdapter();
        }
        return adapter;
    }

    /**
     * Returns a new list, so callers can change it without touching the shared set.
     */
    public List<FileDetailsEntity> getLoadedFiles() {
        return new ArrayList<>(loadedFiles);
    }

    /**
     * For each non-null state with a non-empty path, finds the first dataList entry with the same
     * path and copies its favourite flag; states whose path is not loaded are skipped. The whole
     * pass holds the dataList lock.
     */
    public void updateFavorite(List<FileCommonBean> list) {
        synchronized (dataList) {
            for (int i = 0; i < list.size(); i++) {
                FileCommonBean favState = list.get(i);
                if (favState != null && !TextUtils.isEmpty(favState.getPath())) {
                    String path = favState.getPath();
                    for (int j = 0; j < dataList.size(); j++) {
                        final FileDetailsEntity fileDetail = dataList.get(j);
                        if (path.equals(fileDetail.getPath())) {
                            fileDetail.setIsfav(favState.getIsfav());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the -1 and null sentinels so that the next setParams call never matches the current
     * values and always reloads; path.equals(null) is false.
     */
    public void reset() {
        this.currentPageType = -1;
        this.currentPath = null;
        this.requestPageType = -1;
        this.offset = 0;
        this.total = 0;
        this.dataList.clear();
        this.getAdapter().clearItems();
        this.hasMore = true;
        this.loading.set(false);
    }

    /**
     * Lists the files of the current folder plus one extra slot at the end, so getItemCount is
     * always items.size() + 1.
     */
    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ItemViewHolder> {
        /**
         * Written only by setData and clearData, which the public methods schedule on the main
         * thread.
         */
        ArrayList<FileDetailsEntity> items = new ArrayList<>();
        private final int TYPE_ITEM = 0;
        private final int TYPE_FOOTER = 2;
        private final int TYPE_EMPTY = 3;
        private ItemCallback listener;
        private ViewMyBoxFolderEmptyBinding emptyBinding;

        private RecyclerView recyclerView;

        /**
         * key=path,
         * value=position
         */
        private final HashMap<String, Integer> clickPositionMap = new HashMap<>();


        FileAdapter() {
            // Ids come from getItemId, which returns the position, so an id follows the slot and
            // not the file.
            setHasStableIds(true);
        }

        @SuppressLint("CheckResult")
        public void setItems(List<FileDetailsEntity> datas) {
            activity.checkAndRunOnMainThread(() -> setDataSafely(datas));
        }

        private void setDataSafely(final List datas) {
            setData(datas);
        }

        /**
         * this method runs on UI thread
         *
         * @param data data
         */
        private void setData(List<FileDetailsEntity> data) {
            // When the new list is empty the hint is posted to the RecyclerView so it runs after
            // the pending layout, once the empty row may have been created.
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();

            if (items.isEmpty()) {
                recyclerView.post(() -> showEmptyHint());
            }

            // 判断是否需要滚动
            String key = currentPath;
            Integer historyPosition = clickPositionMap.get(key);
            clickPositionMap.remove(key);
            JCLog.d(TAG3, "doSetData clickPositionMap get:" + key + " | historyPosition=" + historyPosition);
            if (historyPosition != null && historyPosition < getItemCount()) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(historyPosition);
                    JCLog.d(TAG3, "doSetData clickPositionMap scrollToPosition:" + historyPosition);
                }
            }
        }

        private void showEmptyHint() {
            showEmptyText(resources.getString(R.string.hint_load_empty));
        }

        public void clearItems() {
            activity.checkAndRunOnMainThread(() -> clearData());
        }

        /**
         * Same clearing steps as setData but without an empty hint or scroll restore.
         */
        private void clearData() {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * emptyBinding is set only when an empty row is created in onCreateViewHolder, so before
         * that the text is dropped.
         */
        public void showEmptyText(String text) {
            if (emptyBinding == null) {
                return;
            }
            showEmptyView(text, R.mipmap.empty_default);
        }

        /**
         * Checks emptyBinding before scheduling, then sets the text and image on the main thread;
         * the adapter keeps only the most recently created empty row.
         */
        @SuppressLint("CheckResult")
        public void showEmptyView(String text, int defaultImage) {
            JCLog.d(TAG3, "setEmptyViewText text=" + text);
            if (emptyBinding == null) {
                return;
            }
            activity.checkAndRunOnMainThread(() -> {
                updateEmptyView(text, defaultImage);
            });
        }

        private void updateEmptyView(final String text, final int defaultImage) {
            emptyBinding.emptyText.setText(text);
            emptyBinding.defaultImage.setImageResource(defaultImage);
        }

        public ArrayList<FileDetailsEntity> getItems() {
            return new ArrayList<>(this.items);
        }

        public void setListener(ItemCallback listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // An empty list is checked first, so position 0 is then the empty view and not a
            // footer.
            if (items.isEmpty()) {
                return TYPE_EMPTY;
            } else if (position == items.size()) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        @Override
        @SuppressLint("CheckResult")
        public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == TYPE_EMPTY) {
                holder.bindEmptyItem();
            } else if (itemViewType == TYPE_FOOTER) {
                holder.bindLoadingItem();
            } else {
                // Only positions below items.size() reach here, so items.get cannot go out of
                // range.
                holder.bind(items.get(position), position);
            }
        }

        @Override
        @NonNull
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each view type gets its own binding class, and ItemViewHolder casts the binding back
            // using the same viewType.
            ViewBinding binding;
            if (viewType == TYPE_EMPTY) {
                emptyBinding = ViewMyBoxFolderEmptyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                binding = emptyBinding;
            } else if (viewType == TYPE_FOOTER) {
                binding = AdapterFooterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else {
                binding = MyBoxFolderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            }
            return new ItemViewHolder(viewType, binding);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        /**
         * When loading ends, the text depends on whether the fragment is in search mode, which
         * also gets its own image; otherwise it is the default empty text and image.
         */
        public void showLoading(boolean isLoading) {
            JCLog.d(TAG3, "showLoadingEmptyView isLoading=" + isLoading);
            if (isLoading) {
                showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
            } else {
                if (fragment.isSearchMode()) {
                    showEmptyView(MyApplication.getInstance().getResources().getString(R.string.hint_load_empty_in_search), R.mipmap.empty_in_search);
                } else {
                    showEmptyText(MyApplication.getInstance().getResources().getString(R.string.hint_load_empty));
                }
            }
        }

        /**
         * Only the binding field that matches the holder's view type is set; the others stay null.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            MyBoxFolderItemBinding fileBinding;
            AdapterFooterBinding folderBinding;
            ViewMyBoxFolderEmptyBinding emptyBinding;
            Animation loadingAnim = null;

            /**
             * 构建实例
             *
             * @param viewType 0文件条目，2加载更多，3空页面
             * @param binding  binding
             */
            public ItemViewHolder(int viewType, @NonNull ViewBinding binding) {
                super(binding.getRoot());

                if (viewType == TYPE_ITEM) {
                    fileBinding = (MyBoxFolderItemBinding) binding;
                } else if (TYPE_FOOTER == viewType) {
                    folderBinding = (AdapterFooterBinding) binding;
                } else if (TYPE_EMPTY == viewType) {
                    emptyBinding = (ViewMyBoxFolderEmptyBinding) binding;
                    // A new empty row starts with the loading text until showEmptyText or
                    // showEmptyView replaces it.
                    emptyBinding.emptyText.setText(resources.getString(R.string.hint_loading));
                }
            }

            /**
             * itemView被点击
             *
             * @param entity   文件实体
             * @param position 位置
             * @param view     被点击的视图
             */
            private void onItemClick(final FileDetailsEntity entity, final int position, View view) {
                // In select mode a tap only toggles the checkbox, which fires the RxView click
                // stream and so onCheckChanged; preset entries (preset 1) are ignored here, just
                // as bind hides their checkbox.
                if (fragment.isSelectMode()) {// 选择模式下
                    if (1 != entity.getPreset()) {
                        fileBinding.checkbox.performClick();
                    }
                    return;
                }

                final String item = entity.getName();
                // When the entity has no path, one is built from the current folder path and the
                // entity name.
                String viewPath = entity.getPath();
                if (TextUtils.isEmpty(viewPath)) {
                    viewPath = BoxFolderUtil.joinPath(currentPath, item);
                }

                // 更新历史位置
                clickPositionMap.put(currentPath, position);
                JCLog.i(TAG3, "clickPositionMap put:" + currentPath + " : " + position);

                // 目录
                if (entity.isDir()) {
                    JCLog.i(TAG3, "itemView.setOnClickListener() getFileList");
                    fragment.getFileList(viewPath);
                    // 文件
                } else {
                    String openPath = viewPath;
                    // 云盘中的音视频需使用本地路径打开
                    if (currentPath.startsWith("/jccloud") && (FileUtil.isVideo(viewPath) || FileUtil.isAudio(viewPath))) {
                        if (TextUtils.isEmpty(entity.getlocalPath())) {
                            CommonDialog dialog = new CommonDialog(activity);
                            dialog.setOnSingleClickListener(v -> dialog.dismiss());
                            dialog.setContentText(resources.getString(R.string.box_fragment_need_needdownlod));
                            dialog.showSingleButton("确定");
                            dialog.show();
                            return;
                        } else {
                            openPath = entity.getlocalPath();
                        }
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("file_path", openPath);
                    bundle.putString("op_tag", "image_remote");

                    // The list is copied on the calling thread before the switch to Schedulers.io,
                    // so the preview gets a fixed list even if the rows are replaced afterwards.
                    final ArrayList<FileDetailsEntity> snapshot = getItems();
                    Observable.just(1).observeOn(Schedulers.io()).subscribe(integer -> openPreview(item, entity, bundle, snapshot));
                }
            }

            /**
             * Runs on an io thread and passes the entity, the bundle and the row list copy to the
             * preview manager.
             */
            private void openPreview(final String item, final FileDetailsEntity entity, final Bundle bundle, final ArrayList<FileDetailsEntity> snapshot) throws Exception {
                JCPreviewManager.getInstance().openLocalCache(item, snapshot).openRemoteFile(activity, item, entity, bundle);
            }

            /**
             * The click has already toggled the checkbox, so its current state says whether to add
             * the entity to the fragment's selection or remove it.
             */
            private void onCheckChanged(final FileDetailsEntity entity, Unit unit) throws Exception {
                if (fileBinding.checkbox.isChecked()) {
                    fragment.addSelectedFile(entity);
                } else {
                    fragment.removeSelectedFile(entity);
                }
            }

            /**
             * The wider click area forwards to the checkbox, so both targets go through the same
             * selection path.
             */
            private void onMoreClick(View view) {
                fileBinding.checkbox.performClick();
            }

            @SuppressLint("CheckResult")
            public void bind(FileDetailsEntity entity, final int position) {
                if (entity == null) {
                    return;
                }

                fileBinding.name.setText(entity.getName());
                fileBinding.time.setText(entity.getModifyDate());

                if (entity.isDir()) {
                    fileBinding.size.setText("");
                    // Preset folders hide both the checkbox and its click area, so they cannot be
                    // selected.
                    if (1 == entity.getPreset()) {
                        // 预设目录
                        fileBinding.checkbox.setVisibility(View.INVISIBLE);
                        fileBinding.vCheckClickArea.setVisibility(View.INVISIBLE);
                    } else {
                        fileBinding.checkbox.setVisibility(View.VISIBLE);
                        fileBinding.vCheckClickArea.setVisibility(View.VISIBLE);
                    }
                    JCLoadManager.getInstance().displayImage(fileBinding.icon, R.mipmap.icon_folder);
                    fileBinding.ivIsVideo.setVisibility(View.GONE);
                } else {
                    fileBinding.checkbox.setVisibility(View.VISIBLE);
                    fileBinding.vCheckClickArea.setVisibility(View.VISIBLE);
                    fileBinding.size.setText(entity.getDisplaySize());
                    // File thumbnails are looked up with the current box code, md5, size, path and
                    // modify time of the entity; folders use a fixed folder icon instead.
                    JCLoadManager.getInstance().displayImage(fileBinding.icon, JCBoxManager.getInstance().findCurrConnBoxCode(), CacheConsts.ImageType.IMAGE_THUMB,
                            null, entity.getMd5(), entity.getSize(), entity.getPath(), entity.getModifytime(), null, 0L, 0, 0, 0, null);

                    if (FileUtil.isVideo(entity.getName())) {
                        fileBinding.ivIsVideo.setVisibility(View.VISIBLE);
                    } else {
                        fileBinding.ivIsVideo.setVisibility(View.GONE);
                    }
                }

                // Selection is read from the fragment on every bind, so a reused row never shows
                // the check state of the file it showed before.
                boolean selected = fragment.isSelected(entity);
                fileBinding.checkbox.setChecked(selected);
                fileBinding.vBackground.setSelected(selected);

                // The click listener captures this bind's entity and position, so a tap acts on
                // the file currently shown in the row.
                itemView.setOnClickListener(v -> onItemClick(entity, position, v));
                RxView.clicks(fileBinding.checkbox).subscribe(unit -> onCheckChanged(entity, unit));

                fileBinding.vCheckClickArea.setOnClickListener(this::onMoreClick);
            }

            public void bindEmptyItem() {
                // Gives the empty row the full height of the RecyclerView so the hint fills the
                // list area.
                int height = recyclerView.getHeight();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyBinding.getRoot().setLayoutParams(params);
            }

            public void bindLoadingItem() {
                // While more pages may load, the footer shows a spinning icon; otherwise it stops
                // the animation and shows the item count, for example "37项" for 37 rows.
                if (isHasMore()) {
                    if (loadingAnim == null) {
                        // The animation is loaded once per holder and reused on later binds.
                        loadingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotation);
                    }
                    folderBinding.ivLoadingMore.setVisibility(View.VISIBLE);
                    folderBinding.ivLoadingMore.startAnimation(loadingAnim);
                    folderBinding.groupCount.setVisibility(View.GONE);
                } else {
                    folderBinding.ivLoadingMore.clearAnimation();
                    folderBinding.ivLoadingMore.setVisibility(View.GONE);
                    folderBinding.groupCount.setVisibility(View.VISIBLE);
                    folderBinding.tvCount.setText(items.size() + "项");
                }
            }
        }
    }
}
