/*
 * Search presenter for a tab's file list. It resets paging and the list whenever the query or sort
 * changes, and shows results in a RecyclerView with file, folder, footer and placeholder rows.
 * Selection state lives in the owning TabBoxFileFragment: rows read it when bound and report
 * checkbox changes back to it. In select mode a row tap toggles selection; otherwise it opens the
 * file through JCPreviewManager on the RxJava I/O scheduler. The footer shows a spinner while the
 * presenter has more pages and a result count once it has none.
 */
package com.calvatix.sharebox.pages.filelist;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.binding.AdapterFooterBinding;
import com.calvatix.sharebox.binding.ViewMyBoxFolderEmptyBinding;
import com.calvatix.sharebox.binding.MyBoxFolderItemBinding;
import com.calvatix.sharebox.pages.home.TabBoxFileFragment;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class SearchTabFilePresenter extends FileSearchPresenter {
    private static final String TAG2 = "BoxFileListSearchForTabBoxFilePresenter";

    /**
     * Owns the selection state, which rows query when bound and update on checkbox clicks.
     */
    private TabBoxFileFragment fragment;

    public SearchTabFilePresenter(BaseActivity activity, TabBoxFileFragment fragment) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void applySearch(String searchStr, int sortType) {
        // When both match there is no reset, so repeating a search keeps the loaded pages and the
        // offset.
        if (searchStr.equals(this.searchStr) && sortType == this.sortType) return;

        this.searchStr = searchStr;
        this.sortType = sortType;
        // Paging restarts at offset 0. Clearing loading below lets the compareAndSet in loadData
        // succeed for the new request.
        loadOffset = 0;
        totalCount = 0;
        items.clear();
        // The adapter's own copy of the rows is cleared through the main thread, and the
        // placeholder shows the loading hint.
        getAdapter().clearItemsOnMain();

        hasMore = true;
        loading.set(false);
    }

    private SearchAdapter searchAdapter;

    @SuppressWarnings("unchecked")
    @Override
    public SearchAdapter getAdapter() {
        if (searchAdapter == null) searchAdapter = new SearchAdapter();
        return searchAdapter;
    }

    /**
     * Unlike applySearch, this always resets. With a null query and sort -1, the next loadData
     * counts as changed whatever it asks for.
     */
    public void resetSearch() {
        searchStr = null;
        sortType = -1;
        loadOffset = 0;
        totalCount = 0;
        items.clear();
        getAdapter().clearItemsOnMain();

        hasMore = true;
        loading.set(false);
    }

    /**
     * Rows are the results plus one extra slot: a footer after them, or a full-height placeholder
     * when there are none. Its items list is separate from the presenter's and is replaced only
     * through updateItems.
     */
    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
        private final int TYPE_ITEM = 0;
        private final int TYPE_FOOTER = 2;
        private final int TYPE_EMPTY = 3;
        /**
         * Inside this adapter and its holders this shadows the presenter's items, so row binding,
         * the footer count and openFile all use this list.
         */
        ArrayList<FileDetailsEntity> items = new ArrayList<>();
        private RecyclerView recyclerView;
        private FileClickListener itemListener;

        SearchAdapter() {
            setHasStableIds(true);
        }

        private void setItems(@NonNull List<FileDetailsEntity> newDatas) {
            // Runs through updateItems. For an empty list the adapter must be attached, because
            // the hint is posted through recyclerView.
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(newDatas);

            notifyDataSetChanged();
            if (items.isEmpty()) {
                // Posted so the hint is set after layout, once the placeholder row may have been
                // created; until then showHint ignores it.
                recyclerView.post(() -> showEmptyHint());
            }
        }

        private void clearItems() {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            // Sets the loading hint on an existing placeholder. A newly inflated placeholder gets
            // the same hint from the holder constructor.
            showHint(resources.getString(R.string.hint_loading));

            notifyDataSetChanged();
        }

        private void showEmptyHint() {
            showHint(resources.getString(R.string.hint_load_empty));
        }

        /**
         * Binding from the last placeholder created in onCreateViewHolder; null until one has been
         * created.
         */
        private ViewMyBoxFolderEmptyBinding emptyBinding;

        @SuppressLint("CheckResult")
        public void updateItems(List<FileDetailsEntity> newItems) {
            activity.checkAndRunOnMainThread(() -> setItemsOnMain(newItems));
        }

        private void setItemsOnMain(List newItems) {
            setItems(newItems);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        public void showHint(String string) {
            if (emptyBinding == null) return;

            activity.checkAndRunOnMainThread(() -> setEmptyText(string));
        }

        private void setEmptyText(String emptyText) {
            emptyBinding.emptyText.setText(emptyText);
        }

        /**
         * Ends the footer's loading state after a failed search page.
         */
        public void finishLoading() {
            // Writes the presenter's hasMore, so the next footer bind shows the count instead of
            // the spinner.
            hasMore = false;
            activity.checkAndRunOnMainThread(() -> notifyDataSetChanged());
        }

        public void clearItemsOnMain() {
            activity.checkAndRunOnMainThread(() -> clearItems());
        }

        public void setItemListener(FileClickListener itemListener) {
            this.itemListener = itemListener;
        }

        public ArrayList<FileDetailsEntity> getItems() {
            return new ArrayList<>(items);
        }

        @Override
        public int getItemCount() {
            // Always one more than the number of results. For example, 0 results give 1 row (the
            // placeholder), and 3 results give 4 rows with the footer at position 3.
            return items.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // With no results the only row is the placeholder; otherwise the slot just past the
            // last result is the footer.
            if (items.isEmpty()) return TYPE_EMPTY;
            if (position == items.size()) return TYPE_FOOTER;
            return TYPE_ITEM;
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            if (TYPE_EMPTY == itemViewType) {
                holder.fillParentHeight();
            } else if (TYPE_FOOTER == itemViewType) {
                holder.bindFooter();
            } else {
                holder.bind(items.get(position), position);
            }
        }

        @NonNull
        @Override
        public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewBinding binding;
            if (TYPE_EMPTY == viewType) {
                // Also stored on the adapter so that showHint can change the placeholder text
                // later.
                binding = emptyBinding = ViewMyBoxFolderEmptyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else if (TYPE_FOOTER == viewType) {
                binding = AdapterFooterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else {
                binding = MyBoxFolderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            }

            return new SearchViewHolder(viewType, binding);
        }

        public class SearchViewHolder extends RecyclerView.ViewHolder {
            MyBoxFolderItemBinding itemBinding;
            AdapterFooterBinding footerBinding;
            ViewMyBoxFolderEmptyBinding emptyBinding;

            public SearchViewHolder(int viewType, @NonNull ViewBinding binding) {
                super(binding.getRoot());
                // Only the field for this view type is set and the others stay null, so each bind
                // method has to match its row type.
                if (viewType == TYPE_ITEM) {
                    itemBinding = (MyBoxFolderItemBinding) binding;
                } else if (TYPE_FOOTER == viewType) {
                    footerBinding = (AdapterFooterBinding) binding;
                } else if (TYPE_EMPTY == viewType) {
                    emptyBinding = (ViewMyBoxFolderEmptyBinding) binding;
                    // A new placeholder starts with the loading hint and the search image.
                    // setItems later swaps the text for the empty hint when there are no results.
                    emptyBinding.emptyText.setText(resources.getString(R.string.hint_loading));
                    emptyBinding.defaultImage.setImageResource(R.mipmap.empty_in_search);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(FileDetailsEntity entity, int position) {
                if (null == entity) return;

                itemBinding.name.setText(entity.getName());
                itemBinding.time.setText(entity.getModifyDate());

                if (entity.isDir()) {
                    itemBinding.size.setText("");
                    // Preset folders (preset 1) cannot be selected, so their checkbox and click
                    // area are made invisible while keeping their space. onItemClick also skips
                    // them in select mode.
                    if (1 == entity.getPreset()) {
                        itemBinding.checkbox.setVisibility(View.INVISIBLE);
                        itemBinding.vCheckClickArea.setVisibility(View.INVISIBLE);
                    } else {
                        itemBinding.checkbox.setVisibility(View.VISIBLE);
                        itemBinding.vCheckClickArea.setVisibility(View.VISIBLE);
                    }

                    // Folders get the fixed folder icon. The video badge is hidden because a
                    // recycled holder may have shown a video before.
                    JCLoadManager.getInstance().displayImage(itemBinding.icon, R.mipmap.icon_folder);
                    itemBinding.ivIsVideo.setVisibility(View.GONE);
                } else {
                    // The checkbox and its click area are shown again here because holders are
                    // recycled between folder rows and file rows.
                    itemBinding.checkbox.setVisibility(View.VISIBLE);
                    itemBinding.vCheckClickArea.setVisibility(View.VISIBLE);
                    itemBinding.size.setText(entity.getDisplaySize());

                    // The thumbnail is looked up with the connected box's code plus the file's
                    // md5, size, path and modify time.
                    String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                    JCLoadManager.getInstance().displayImage(itemBinding.icon,
                            boxCode,
                            CacheConsts.ImageType.IMAGE_THUMB,
                            null,
                            entity.getMd5(),
                            entity.getSize(),
                            entity.getPath(),
                            entity.getModifytime()
                            , null
                            , 0L
                            , 0
                            , 0
                            ,
                            0,
                            null);
                    if (FileUtil.isVideo(entity.getName())) {
                        itemBinding.ivIsVideo.setVisibility(View.VISIBLE);
                    } else {
                        itemBinding.ivIsVideo.setVisibility(View.GONE);
                    }
                }

                // Selection is read from the fragment on every bind, so a recycled row does not
                // keep another file's check state.
                boolean isSelected = fragment.isSelected(entity);
                itemBinding.checkbox.setChecked(isSelected);
                itemBinding.vBackground.setSelected(isSelected);

                itemView.setOnClickListener((View v) -> onItemClick(entity, v));
                // Clicks on the checkbox, including those started by performClick, reach
                // onCheckChanged after the checkbox has toggled.
                RxView.clicks(itemBinding.checkbox).subscribe((unit) -> onCheckChanged(entity, unit));
                // The separate click area next to the checkbox forwards its taps to the checkbox.
                itemBinding.vCheckClickArea.setOnClickListener((View v) -> onMoreClick(v));
            }

            private void onItemClick(FileDetailsEntity entity, View v) {
                // In select mode a tap toggles the checkbox instead of opening the file, and
                // preset entries ignore the tap.
                if (fragment.isSelectMode()) {
                    if (1 != entity.getPreset()) {
                        // 多选情况下，点击则是选中当前
                        itemBinding.checkbox.performClick();
                    }
                    return;
                }
                String name = entity.getName();
                String path = entity.getPath();
                Bundle bundle = new Bundle();
                // The bundle carries the file path and an op_tag for the previewer.
                bundle.putString("file_path", path);
                bundle.putString("op_tag", "image_remote");
                // Opening is moved onto the RxJava I/O scheduler; the emitted value is not used.
                Observable.just(1)
                        .observeOn(Schedulers.io())
                        .subscribe((val) -> openFile(name, entity, bundle, val));
            }

            private void openFile(String name, FileDetailsEntity entity, Bundle bundle, Integer integer) throws Exception {
                // Passes the tapped file's name and this adapter's current result list, then opens
                // the remote file with the activity, entity and bundle.
                JCPreviewManager
                        .getInstance()
                        .openLocalCache(name, items)
                        .openRemoteFile(activity, name, entity, bundle);
            }

            private void onCheckChanged(FileDetailsEntity entity, Unit u) throws Exception {
                // The checkbox has already toggled when this runs, so isChecked gives the new
                // state. Checked adds the file to the fragment's selection, and unchecked removes
                // it.
                if (itemBinding.checkbox.isChecked()) {
                    fragment.addSelectedFile(entity);
                } else {
                    fragment.removeSelectedFile(entity);
                }
            }

            private void onMoreClick(View v) {
                itemBinding.checkbox.performClick();
            }

            /**
             * Loaded once per footer holder and reused on later binds.
             */
            Animation loadingAnimation = null;

            public void bindFooter() {
                // Uses the presenter's hasMore. It shows the spinner while pages remain; otherwise
                // it stops the animation and shows the result count.
                if (hasMore()) {
                    if (loadingAnimation == null)
                        loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotation);

                    footerBinding.ivLoadingMore.setVisibility(View.VISIBLE);
                    footerBinding.ivLoadingMore.startAnimation(loadingAnimation);
                    footerBinding.groupCount.setVisibility(View.GONE);
                } else {
                    footerBinding.ivLoadingMore.clearAnimation();
                    footerBinding.ivLoadingMore.setVisibility(View.GONE);
                    footerBinding.groupCount.setVisibility(View.VISIBLE);
                    footerBinding.tvCount.setText(items.size() + "项");
                }
            }

            public void fillParentHeight() {
                // The adapter must be attached here. Width -1 is MATCH_PARENT and the height
                // equals the RecyclerView's, so the placeholder fills the list.
                int minHeight = recyclerView.getHeight();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, minHeight);
                emptyBinding.getRoot().setLayoutParams(params);
            }
        }
    }

}
