/*
 * Presents a box folder's listing for choosing a directory. The presenter keeps the current query
 * (page type, path, sort type), and its inner RecyclerView adapter draws the loaded entries as
 * rows followed by one footer row, or a single full-height empty row when there are none. Loaded
 * lists reach the adapter through showData, and paging state comes back through setHasMore, which
 * redraws from the presenter's data. setParams and reset clear the paging counters, the shared
 * dataList and the adapter rows together, so the next load starts from the first page. Row taps
 * are handed to an ItemCallback set on the adapter.
 */
package com.calvatix.sharebox.pages.filelist;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.AdapterFooterBinding;
import com.calvatix.sharebox.binding.ItemBoxDirSelectAdapterBinding;
import com.calvatix.sharebox.binding.ViewMyBoxFolderEmptyBinding;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class BoxFileListForDirSelectPresenter extends BoxFileListPresenter {

    private static final String TAG = "BoxFileListForDirSelectPresenter";
    /**
     * Created lazily by getAdapter, and the same instance is kept afterwards, so setParams and
     * reset can clear it even before any list has been shown.
     */
    private DirAdapter adapter;

    public BoxFileListForDirSelectPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * 设置查询参数
     *
     * @param pageType 查询页面类别
     * @param path     查询文件路径
     */
    @Override
    public void setParams(int pageType, @NonNull String path, int sortType) {
        // The query is unchanged only if page type, path and sort type all match.
        // Then the loaded rows and paging state are kept. requestPageType holds the sort type
        // here.
        if (currentPageType == pageType && path.equals(currentPath) && sortType == requestPageType) {
            return;
        }

        // A new query restarts paging at offset zero with hasMore true. Both the presenter's
        // dataList and the adapter rows are emptied, so rows from the old folder are not mixed
        // with the new one.
        currentPageType = pageType;
        currentPath = path;
        requestPageType = sortType;
        this.offset = 0;
        this.total = 0;
        dataList.clear();
        getAdapter().clearData();
        this.hasMore = true;
        loading.set(false);
    }

    @Override
    protected void showData(List<FileDetailsEntity> data) {
        JCLog.d(TAG, "setAdapterData");
        // Goes through getAdapter, so a list that arrives before the view asked for the adapter
        // still creates it.
        DirAdapter adapter = getAdapter();
        adapter.setData(data);
    }

    @Override
    public DirAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DirAdapter();
        }
        return adapter;
    }

    /**
     * 清空数据
     */
    public void reset() {
        // A null currentPath never matches in setParams, because equals(null) is false.
        // So the next setParams after reset always reloads.
        currentPageType = -1;
        currentPath = null;
        requestPageType = -1;
        this.offset = 0;
        this.total = 0;
        dataList.clear();
        getAdapter().clearData();
        this.hasMore = true;
        loading.set(false);
    }

    /**
     * Adapter with one extra trailing position. For n entries it has n+1 positions: 0..n-1 are
     * entry rows and n is the footer. With no entries, the single position is the empty row.
     */
    public class DirAdapter extends RecyclerView.Adapter<DirAdapter.DirViewHolder> {

        private final int TYPE_ITEM = 0;
        private final int TYPE_EMPTY = 3;
        private final int TYPE_FOOTER = 4;

        List<FileDetailsEntity> items = new ArrayList<>();
        private ItemCallback callback;
        private ViewMyBoxFolderEmptyBinding emptyBinding;
        private RecyclerView recyclerView;

        DirAdapter() {
            // Stable ids are the position itself (see getItemId), so an id names a slot rather
            // than a file.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void updateData(List<FileDetailsEntity> datas) {
            // Replaces the whole row list. The notify calls must run on the main thread, which
            // setData ensures by reaching this method through the activity helper.
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(datas);
            notifyDataSetChanged();
            if (items.isEmpty()) {
                // Posted so the text is set on a later main-thread turn, after the layout started
                // above can inflate the empty row. Until then emptyBinding is null and
                // setEmptyViewText does nothing.
                recyclerView.post(() -> showEmptyHint());
            }
        }

        private void clearItems() {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            notifyDataSetChanged();
        }

        private void showEmptyHint() {
            setEmptyViewText(resources.getString(R.string.hint_load_empty));
        }

        private void applyData(List datas) {
            updateData(datas);
        }

        private void setEmptyContent(final String text) {
            emptyBinding.emptyText.setText(text);
        }

        public void clearData() {
            // RecyclerView adapters may only be changed on the main thread, so the clear is routed
            // through the activity helper instead of running on the caller's thread.
            activity.checkAndRunOnMainThread(this::clearItems);

        }

        @Override
        public int getItemCount() {
            // Always one more than the entry count, for the footer or, when empty, the empty row.
            // Example: 3 entries give 4 positions, and position 3 is the footer.
            return items.size() + 1;
        }


        @Override
        public int getItemViewType(int position) {
            // Checked first so that with zero entries position 0 is the empty row. Otherwise
            // position 0 would equal items.size() and be taken for the footer.
            if (items.isEmpty())
                return TYPE_EMPTY;
            if (position == items.size())
                return TYPE_FOOTER;
            else return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull DirViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (TYPE_EMPTY == viewType) {
                holder.bindEmpty();
                return;
            }
            if (TYPE_FOOTER == viewType) {
                holder.bindFooter();
                return;
            }

            if (position < 0)
                return;
            if (items.isEmpty()) {
                return;
            }

            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public DirViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewBinding binding;
            if (viewType == TYPE_EMPTY) {
                // The newest empty-row binding is kept on the adapter so setEmptyViewText can
                // change its text later.
                ViewMyBoxFolderEmptyBinding emptyBinding = ViewMyBoxFolderEmptyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                binding = emptyBinding;
                this.emptyBinding = emptyBinding;
            } else if (TYPE_FOOTER == viewType) {
                binding = AdapterFooterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else {
                binding = ItemBoxDirSelectAdapterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            }
            return new DirViewHolder(viewType, binding);
        }

        @SuppressLint("CheckResult")
        public void setData(List<FileDetailsEntity> datas) {
            activity.checkAndRunOnMainThread(() -> applyData(datas));
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @SuppressLint("CheckResult")
        public void setEmptyViewText(String text) {
            // Before any empty row has been inflated there is nothing to update, so the text is
            // dropped.
            if (emptyBinding == null)
                return;

            activity.checkAndRunOnMainThread(() -> setEmptyContent(text));

        }

        /**
         * Takes the paging state after a page arrived and redraws the rows from the loaded data.
         */
        public void setHasMore(boolean more) {
            hasMore = more;
            setData(getDataCopy());
        }

        public void setItemCallback(ItemCallback listener) {
            callback = listener;
        }

        public class DirViewHolder extends RecyclerView.ViewHolder {
            ItemBoxDirSelectAdapterBinding itemBinding;
            /**
             * Loaded once per footer holder and reused on every rebind.
             */
            Animation loadingAnim = null;
            AdapterFooterBinding footerBinding;
            ViewMyBoxFolderEmptyBinding emptyBinding;

            public DirViewHolder(int viewType, @NonNull ViewBinding binding) {
                super(binding.getRoot());
                if (TYPE_ITEM == viewType) {
                    itemBinding = (ItemBoxDirSelectAdapterBinding) binding;
                } else if (TYPE_EMPTY == viewType) {
                    emptyBinding = (ViewMyBoxFolderEmptyBinding) binding;
                    // A new empty row starts with the loading hint; bindEmpty then picks the final
                    // text.
                    emptyBinding.emptyText.setText(resources.getString(R.string.hint_loading));
                } else if (TYPE_FOOTER == viewType) {
                    footerBinding = (AdapterFooterBinding) binding;
                }
            }

            private void onItemClick(final FileDetailsEntity entity, View view) {
                if (callback != null)
                    callback.accept(entity);
            }

            @SuppressLint("CheckResult")
            public void bind(FileDetailsEntity entity) {
                // Holders are recycled, so every part of the row is made visible again on each
                // bind.
                itemBinding.name.setVisibility(View.VISIBLE);
                itemBinding.time.setVisibility(View.VISIBLE);
                itemBinding.size.setVisibility(View.VISIBLE);
                itemBinding.icon.setVisibility(View.VISIBLE);
                itemBinding.background.setVisibility(View.VISIBLE);

                itemBinding.name.setText(entity.getName());
                itemBinding.time.setText(entity.getModifyDate());
                // The video badge is chosen from the file name alone.
                if (FileUtil.isVideo(entity.getName()))
                    itemBinding.videoIcon.setVisibility(View.VISIBLE);
                else
                    itemBinding.videoIcon.setVisibility(View.GONE);
                // Folders show no size and a fixed folder icon. Files load a thumbnail through
                // JCLoadManager, keyed by the connected box, the file's MD5, size, path and modify
                // time.
                if (entity.isDir()) {
                    itemBinding.size.setText("");
                    JCLoadManager jcLoadManager = JCLoadManager.getInstance();
                    jcLoadManager.displayImage(itemBinding.icon, R.mipmap.icon_folder);
                } else {
                    itemBinding.size.setText(entity.getDisplaySize());
                    String path = entity.getPath();
                    // When the entry carries no path, one is built with BoxFolderUtil.joinPath
                    // from the folder being listed and the entry name.
                    if (TextUtils.isEmpty(path))
                        path = BoxFolderUtil.joinPath(currentPath, entity.getName());
                    JCLoadManager jcLoadManager = JCLoadManager.getInstance();
                    jcLoadManager.displayImage(itemBinding.icon, JCBoxManager.getInstance().findCurrConnBoxCode(),
                            CacheConsts.ImageType.IMAGE_THUMB, null, entity.getMd5(),
                            entity.getSize(), path, entity.getModifytime(), null, 0L, 0, 0, 0, null);
                }
                // The listener captures this entity and is replaced on each rebind, so a recycled
                // row reports its current entry.
                itemView.setOnClickListener(view -> onItemClick(entity, view));
            }

            public void bindEmpty() {
                // Makes the empty row as tall as the list, so the hint fills the visible area.
                // recyclerView is set in onAttachedToRecyclerView.
                int height = recyclerView.getHeight();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyBinding.getRoot().setLayoutParams(params);
                // While more pages are still expected, the row reads as loading. Only once hasMore
                // is false does it say the folder is empty.
                emptyBinding.emptyText.setText(resources.getString(isHasMore() ? R.string.hint_loading : R.string.hint_load_empty));
            }

            public void bindFooter() {
                // While more pages are expected, the footer spins the loading icon. Otherwise the
                // animation is stopped and the footer stays blank, because the count group is
                // hidden in both cases.
                if (isHasMore()) {
                    if (loadingAnim == null)
                        loadingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotation);

                    footerBinding.ivLoadingMore.setVisibility(View.VISIBLE);
                    footerBinding.groupCount.setVisibility(View.GONE);
                    footerBinding.ivLoadingMore.startAnimation(loadingAnim);
                } else {
                    footerBinding.ivLoadingMore.clearAnimation();
                    footerBinding.ivLoadingMore.setVisibility(View.GONE);
                    footerBinding.groupCount.setVisibility(View.GONE);
                }
            }
        }
    }
}
