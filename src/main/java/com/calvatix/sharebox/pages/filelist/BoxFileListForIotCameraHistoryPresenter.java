/*
 * Lists a folder's entries for the IoT camera history screen, with paging, a footer that shows
 * progress or the entry count, and a multi-select mode. The presenter keeps the current query and
 * paging state. Its inner adapter draws the entries plus one footer row, or a single empty row,
 * and can scroll back to a position stored per folder path. Taps are resolved against the owning
 * activity, which must be an IotCameraHistoryActivity: it supplies select mode, the selection
 * pool, folder navigation and leaving search. Files are opened for preview on a background thread
 * through JCPreviewManager.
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
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.AdapterFooterBinding;
import com.calvatix.sharebox.binding.MyBoxFolderItemBinding;
import com.calvatix.sharebox.binding.ViewMyBoxFolderEmptyBinding;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.pages.iot.IotCameraHistoryActivity;
import com.calvatix.sharebox.util.BoxFolderUtil;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoxFileListForIotCameraHistoryPresenter extends BoxFileListPresenter {

    private static final String TAG = "BoxFileListForIotCameraHistoryPresenter";
    private IotAdapter adapter;

    public BoxFileListForIotCameraHistoryPresenter(BaseActivity activity) {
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
        // The query is unchanged only if page type, path and sort type (held in
        // requestPageType) all match. Then the loaded rows are kept.
        if (currentPageType == pageType && path.equals(currentPath) && sortType == requestPageType) {
            return;
        }

        // Any change of query restarts paging from offset zero with hasMore true, and empties both
        // dataList and the adapter rows.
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
        IotAdapter adapter = getAdapter();
        adapter.setData(data);
    }

    @Override
    public IotAdapter getAdapter() {
        if (adapter == null) {
            adapter = new IotAdapter();
        }
        return adapter;
    }

    /**
     * 清空数据
     */
    public void reset() {
        // Sentinel values that no real query matches. A null currentPath makes
        // path.equals(currentPath) false, so the next setParams always reloads.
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
     * For n entries getItemCount gives n+1: positions 0..n-1 are entries and n is the footer. With
     * no entries, the one position is the empty row.
     */
    public class IotAdapter extends RecyclerView.Adapter<IotAdapter.IotViewHolder> {

        private final int TYPE_ITEM = 0;
        private final int TYPE_SECOND = 1;
        private final int TYPE_FOOTER = 2;
        private final int TYPE_EMPTY = 3;

        ArrayList<FileDetailsEntity> items = new ArrayList<>();
        private ItemCallback callback;
        private ViewMyBoxFolderEmptyBinding emptyBinding;
        private RecyclerView recyclerView;

        IotAdapter() {
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // Stable ids equal the position, so an id follows the slot, not the file.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Checked first, so with zero entries position 0 is the empty row even though it
            // equals items.size().
            if (items.isEmpty()) {
                return TYPE_EMPTY;
            }
            if (position == items.size())
                return TYPE_FOOTER;
            else return TYPE_ITEM;
        }

        /**
         * Saved scroll position per folder path, keyed by currentPath. It is read each time a list
         * is applied.
         */
        private final HashMap<String, Integer> clickPositionMap = new HashMap<>();

        private void setDataInternal(List<FileDetailsEntity> datas) {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(datas);
            notifyDataSetChanged();
            if (items.isEmpty()) {
                // Posted so the empty text is applied on a later main-thread turn, once the empty
                // row may have been inflated. Until then emptyBinding is null and the update is
                // skipped.
                recyclerView.post(() -> showEmptyHint());
            }

            // Restores the saved position for the folder being listed. The bound is getItemCount,
            // which includes the footer. With 10 entries, a saved 5 or 10 scrolls, while 11 is
            // ignored.
            String path = BoxFileListForIotCameraHistoryPresenter.this.currentPath;
            Integer integer = clickPositionMap.get(path);
            JCLog.d(TAG, "doSetData clickPositionMap get:" + path + " | historyPosition=" + integer);
            if (integer != null && integer < getItemCount()) {
                //跳转到历史位置
                RecyclerView localRv = recyclerView;
                if (localRv != null) {
                    localRv.scrollToPosition(integer);
                    JCLog.d(TAG, "doSetData clickPositionMap scrollToPosition:" + integer);
                }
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
            setDataInternal(datas);
        }

        private void setEmptyContent(final String text, int icon) {
            emptyBinding.emptyText.setText(text);
            emptyBinding.defaultImage.setImageResource(icon);
        }

        public void clearData() {
            // Adapter contents change only on the main thread, so the clear is routed through the
            // activity helper.
            activity.checkAndRunOnMainThread(this::clearItems);
        }

        public ArrayList<FileDetailsEntity> getItems() {
            // Returns a snapshot, so callers cannot change the adapter's list behind its notify
            // calls.
            return new ArrayList<>(items);
        }

        @Override
        public int getItemCount() {
            // One extra position for the footer, or for the empty row when there are no entries.
            return items.size() + 1;
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull IotViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_EMPTY) {
                holder.bindEmpty();
                return;
            }

            if (viewType == TYPE_FOOTER) {
                holder.bindFooter();
                return;
            }

            // Only entry positions reach here, since the empty and footer types returned above.
            holder.bindItem(items.get(position));
        }

        @NonNull
        @Override
        public IotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewBinding binding;
            if (viewType == TYPE_EMPTY) {
                ViewMyBoxFolderEmptyBinding emptyBinding = ViewMyBoxFolderEmptyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                binding = emptyBinding;
                // Kept on the adapter so showEmptyView can update the text and icon of the current
                // empty row.
                this.emptyBinding = emptyBinding;
            } else if (viewType == TYPE_FOOTER) {
                binding = AdapterFooterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else {
                binding = MyBoxFolderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            }

            return new IotViewHolder(viewType, binding);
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

        /**
         * 设置历史的空
         *
         * @param text
         */
        public void setEmptyViewText(String text) {
            if (emptyBinding == null)
                return;

            // The history screen's empty state always uses the default empty image.
            showEmptyView(text, R.mipmap.empty_default);

        }

        @SuppressLint("CheckResult")
        public void showEmptyView(String text, int icon) {
            JCLog.d(TAG, "setEmptyViewText text=" + text);
            // Returns before any empty row exists. Otherwise the text and icon are set on the main
            // thread.
            if (emptyBinding == null)
                return;

            activity.checkAndRunOnMainThread(() -> setEmptyContent(text, icon));
        }

        public void setItemCallback(ItemCallback listener) {
            callback = listener;
        }

        public class IotViewHolder extends RecyclerView.ViewHolder {
            Animation loadingAnim = null;

            MyBoxFolderItemBinding itemBinding;
            AdapterFooterBinding footerBinding;
            ViewMyBoxFolderEmptyBinding emptyBinding;


            public IotViewHolder(int viewType, @NonNull ViewBinding binding) {
                super(binding.getRoot());
                if (TYPE_ITEM == viewType) {
                    itemBinding = (MyBoxFolderItemBinding) binding;
                } else if (TYPE_FOOTER == viewType) {
                    footerBinding = (AdapterFooterBinding) binding;
                } else if (TYPE_EMPTY == viewType) {
                    emptyBinding = (ViewMyBoxFolderEmptyBinding) binding;
                    // A new empty row reads as loading until showEmptyView replaces its text.
                    emptyBinding.emptyText.setText(resources.getString(R.string.hint_loading));
                }
            }

            private void onItemClick(final FileDetailsEntity entity, View view) {
                // In select mode a tap only toggles the checkbox. performClick fires the
                // checkbox's click stream, and onCheckChanged turns that into adding or removing
                // the entry from the activity's selection pool.
                if (((IotCameraHistoryActivity) activity).isSelectMode()) {
                    //选择模式，直接触发选中
                    itemBinding.checkbox.performClick();
                } else {
                    final String name = entity.getName();
                    String path = entity.getPath();
                    // Entries without a path get one built from the folder being listed and the
                    // entry name.
                    if (TextUtils.isEmpty(path))
                        path = BoxFolderUtil.joinPath(currentPath, name);
                    final String fpath = path;
                    // Folders leave search mode, then load the tapped folder into this list
                    // through the activity.
                    if (entity.isDir()) {
                        JCLog.i(TAG, "itemView.setOnClickListener() getFileList");
                        ((IotCameraHistoryActivity) activity).exitSearchMode();
                        ((IotCameraHistoryActivity) activity).getFileList(path);
                    } else {
                        // Files are opened off the main thread. The bundle carries the resolved
                        // path and an op_tag value, and openLocalCache also receives the current
                        // entry list.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                Bundle bundle = new Bundle();
                                bundle.putString("file_path", fpath);
                                bundle.putString("op_tag", "image_remote");
                                JCPreviewManager.getInstance().openLocalCache(name, items)
                                .openRemoteFile(activity,name,entity,bundle);
                            }
                        }.start();
                    }
                }
            }

            private void onCheckChanged(final FileDetailsEntity entity, Unit unit) throws Exception {
                // Runs after the click has already toggled the checkbox, so isChecked holds the
                // new state.
                if (itemBinding.checkbox.isChecked()) {
                    ((IotCameraHistoryActivity) activity).addToSelectPool(entity);
                } else {
                    ((IotCameraHistoryActivity) activity).removeFromSelectPool(entity);
                }
            }

            private void onCheckClickArea(View v) {
                // Taps on the check area are forwarded to the checkbox, so they follow the same
                // selection path.
                itemBinding.checkbox.performClick();
            }

            @SuppressLint("CheckResult")
            public void bindItem(FileDetailsEntity entity) {

                itemBinding.name.setText(entity.getName());
                itemBinding.time.setText(entity.getModifyDate());

                // Check state comes from the activity's selection, not from the holder, so
                // recycled rows show the right state for their entry.
                boolean selected = ((IotCameraHistoryActivity) activity).isSelected(entity);
                itemBinding.checkbox.setChecked(selected);
                itemBinding.vBackground.setSelected(selected);

                // Folders get no size and the folder icon. Files load a thumbnail keyed by the
                // connected box, MD5, size, path and modify time.
                if (entity.isDir()) {
                    itemBinding.size.setText("");
                    JCLoadManager jcLoadManager = JCLoadManager.getInstance();
                    jcLoadManager.displayImage(itemBinding.icon, R.mipmap.icon_folder);
                } else {
                    itemBinding.size.setText(entity.getDisplaySize());
                    JCLoadManager jcLoadManager = JCLoadManager.getInstance();
                    jcLoadManager.displayImage(itemBinding.icon, JCBoxManager.getInstance().findCurrConnBoxCode(),
                            CacheConsts.ImageType.IMAGE_THUMB, null, entity.getMd5(),
                            entity.getSize(), entity.getPath(), entity.getModifytime(), null, 0L, 0, 0, 0, null);
                }

                itemView.setOnClickListener(view -> onItemClick(entity, view));

                // Checkbox clicks, whether from the user or from performClick, are delivered to
                // onCheckChanged for this entity.
                RxView.clicks(itemBinding.checkbox)
                        .subscribe(unit -> onCheckChanged(entity, unit));

                itemBinding.vCheckClickArea.setOnClickListener(view -> onCheckClickArea(view));

            }

            public void bindEmpty() {
                // Stretches the empty row to the list's height so the hint fills the visible area.
                // Its text is left to the constructor and showEmptyView.
                int height = recyclerView.getHeight();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyBinding.getRoot().setLayoutParams(params);
            }

            public void bindFooter() {
                // While more pages are expected, the footer spins the loading icon. Once loading
                // is done it shows the entry count instead: for example, 25 entries read 25项.
                if (isHasMore()) {
                    if (loadingAnim == null)
                        loadingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotation);

                    footerBinding.ivLoadingMore.setVisibility(View.VISIBLE);
                    footerBinding.ivLoadingMore.startAnimation(loadingAnim);
                    footerBinding.groupCount.setVisibility(View.GONE);
                } else {
                    footerBinding.ivLoadingMore.clearAnimation();
                    footerBinding.ivLoadingMore.setVisibility(View.GONE);
                    footerBinding.groupCount.setVisibility(View.VISIBLE);
                    footerBinding.tvCount.setText(items.size() + "项");
                }
            }
        }
    }
}
