/*
 * Loads the box's list of portable storages, keeps a copy of it, and shows the storages in a
 * RecyclerView. It also keeps the display name of the storage picked by logic name. loadStorages
 * requests the list, stores the portables and hands them to the callback's onData, from where they
 * can be given to StorageListAdapter.setData, which swaps the rows on the main thread. An empty
 * list shows a single placeholder row, and its hint text is set after layout. Row clicks go to the
 * StorageClickListener set on the adapter.
 */
package com.calvatix.sharebox.pages.filelist;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.bean.StorageInfo;
import com.calvatix.framwork.box.converters.BoxStorageListConvert;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.binding.ViewMyBoxFolderEmptyBinding;
import com.calvatix.sharebox.binding.MyBoxStorageAdapterBinding;
import com.calvatix.sharebox.service.ReqObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ExternalFileListPresenter extends ActivityPresenter {
    private static final String TAG = "BoxExternalFileListPresenter";

    /**
     * The request callback writes this synchronized list, and getStorages reads it. getStorages
     * hands out a copy, so callers never hold the live list.
     */
    private final List<StorageInfo> storages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by setLogicName and used only to pick displayName out of the next loaded list.
     */
    private String logicName;
    /**
     * Display name of the storage whose logic name matches. It keeps its old value when no storage
     * in a newly loaded list matches.
     */
    private String displayName;


    private StorageListAdapter adapter;


    public ExternalFileListPresenter(BaseActivity activity) {
        super(activity);
    }


    @SuppressWarnings("unchecked")
    @Override
    public StorageListAdapter getAdapter() {
        // Created lazily on the first call, so every later call returns the same adapter instance.
        if (adapter == null) adapter = new StorageListAdapter();
        return adapter;
    }

    public List<StorageInfo> getStorages() {
        return new ArrayList<>(storages);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * callback may be null. Success is reported through onData, never onSuccess. Failures go to
     * onError with the server code and message, and the stored list is left as it was. Call
     * setLogicName beforehand for displayName to be filled.
     */
    public void loadStorages(final com.calvatix.sharebox.pages.filelist.BasePresenter.LoadCallback<List<StorageInfo>> callback) {
        JCLog.i(TAG, "loadData");

        AliceManager.getStorageList(null, new ReqObserver() {
            @Override
            public void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onFinish() {
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onSuccess(JSONObject data) {
                JCLog.d(TAG, "getStorageList onSuccess:" + data);
                List<StorageInfo> portables = new BoxStorageListConvert().convert(data).getPortables();
                // A missing portables list counts as empty, so the stored list is cleared and
                // onData gets an empty list rather than null.
                if (portables == null) portables = new ArrayList<>();

                // look up the display name of the storage selected by logic name
                if (!TextUtils.isEmpty(logicName)) {
                    for (StorageInfo info : portables) {
                        if (logicName.equals(info.getLogicName())) {
                            displayName = info.getDisplayName();
                            // The first match wins, and later storages with the same logic name
                            // are ignored.
                            break;
                        }
                    }
                }

                JCLog.d(TAG, "getStorageList logicName:" + logicName + " | getDisplayName:" + displayName);

                // Holding the list's own lock makes clear and addAll one step. A concurrent
                // getStorages copy, which locks the same list, sees the old list or the new one,
                // never a half-filled one.
                synchronized (storages) {
                    storages.clear();
                    storages.addAll(portables);
                }

                // The callback gets the converted list object itself, not the synchronized stored
                // list.
                if (null != callback)
                    callback.onData(portables);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                if (null != callback)
                    callback.onError(code, msg);
            }
        });
    }


    public void setLogicName(String logicName) {
        this.logicName = logicName;
    }

    public interface StorageClickListener {
        void onStorageClick(StorageInfo entity);
    }


    /**
     * Shows one row per storage, or a single placeholder row when there are none. setData replaces
     * items as a whole; rows are never edited one by one.
     */
    public class StorageListAdapter extends RecyclerView.Adapter<StorageListAdapter.StorageViewHolder> {
        private final int TYPE_ITEM = 0;
        /**
         * Marks the placeholder row. The value only has to differ from TYPE_ITEM.
         */
        private final int TYPE_EMPTY = 3;
        ArrayList<StorageInfo> items = new ArrayList<>();
        private RecyclerView recyclerView;
        /**
         * Binding of the most recently inflated placeholder row, set in onCreateViewHolder. It
         * stays null until RecyclerView first creates that row, and showHint does nothing while it
         * is null.
         */
        private ViewMyBoxFolderEmptyBinding emptyBinding;
        private StorageClickListener listener;

        StorageListAdapter() {
            // Stable ids come from getItemId, which returns the row position.
            setHasStableIds(true);
        }

        /**
         * Runs through setData. For an empty list the adapter must already be attached, because
         * the hint is posted through recyclerView.
         */
        private void setItems(@NonNull List<StorageInfo> newDatas) {
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(newDatas);

            notifyDataSetChanged();

            if (items.isEmpty()) {
                // Posted so the hint is set after the pending layout. By then RecyclerView has had
                // the chance to inflate the placeholder row and fill emptyBinding.
                recyclerView.post(() -> showEmptyStorage());
            }
        }

        private void showEmptyStorage() {
            showHint(resources.getString(R.string.hint_load_empty_storage));
        }

        @SuppressLint("CheckResult")
        public synchronized void setData(List<StorageInfo> dataList) {
            // dataList must not be null, because its size is logged before anything else.
            JCLog.i(TAG, "StorageListAdapter setData dataList=" + dataList.size());
            // The row swap is routed through the activity's checkAndRunOnMainThread instead of
            // running directly on the caller's thread.
            activity.checkAndRunOnMainThread(() -> setItems(dataList));
        }


        @SuppressLint("CheckResult")
        public void showHint(String string) {
            // Before the placeholder row exists there is nothing to update, and the hint is
            // dropped rather than queued.
            if (emptyBinding == null) return;

            activity.checkAndRunOnMainThread(() -> setEmptyText(string));
        }

        private void setEmptyText(String emptyText) {
            emptyBinding.emptyText.setText(emptyText);
        }

        public void setListener(StorageClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Kept for setItems, which posts the empty hint through it.
            this.recyclerView = recyclerView;
        }

        @Override
        public int getItemCount() {
            int itemCount = items.size();
            // An empty list still yields one row, the placeholder. For example, 0 storages give a
            // count of 1 and 3 storages give 3.
            if (items.isEmpty()) itemCount += 1;
            return itemCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is the placeholder when the list is empty; otherwise every row is a
            // storage.
            if (items.isEmpty()) return TYPE_EMPTY;
            return TYPE_ITEM;
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull StorageViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            if (TYPE_EMPTY == itemViewType) {
                holder.bindEmpty();
            } else {
                holder.bind(items.get(position));
            }
        }

        @NonNull
        @Override
        public StorageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewBinding binding;
            if (TYPE_EMPTY == viewType) {
                // The placeholder binding is also stored on the adapter so that showHint can
                // change its text later.
                binding = emptyBinding = ViewMyBoxFolderEmptyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            } else {
                binding = MyBoxStorageAdapterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            }
            return new StorageViewHolder(viewType, binding);
        }

        public class StorageViewHolder extends RecyclerView.ViewHolder {
            MyBoxStorageAdapterBinding itemBinding;
            ViewMyBoxFolderEmptyBinding emptyBinding;

            public StorageViewHolder(int viewType, @NonNull ViewBinding binding) {
                super(binding.getRoot());
                // Only the binding that matches the view type is set, and the other field stays
                // null. So bind may only run for item rows, and bindEmpty only for the
                // placeholder.
                if (viewType == TYPE_ITEM) {
                    itemBinding = (MyBoxStorageAdapterBinding) binding;
                } else if (TYPE_EMPTY == viewType) {
                    emptyBinding = (ViewMyBoxFolderEmptyBinding) binding;
                }
            }


            private void onItemClick(StorageInfo entity, View v) {
                // Clicks are dropped while no listener is set.
                if (null != listener) listener.onStorageClick(entity);
            }

            @SuppressLint("CheckResult")
            public void bind(StorageInfo entity) {
                JCLog.d(TAG, "setBinding() " + entity);
                // A null entry leaves the row showing whatever it showed before.
                if (null == entity) return;

                itemBinding.name.setText(entity.getDisplayName());

                long totalSpace = entity.getTotalSpace();
                int ratio = 0;

                String used = "--";
                String size = "--";
                // A total of zero shows "--" for both sizes and an empty progress bar.
                if (0 != totalSpace) {
                    long usedSpace = entity.getTotalSpace() - entity.getFreeSpace();
                    // Integer percentage used. For example, total 1,000,000 and free 250,000 give
                    // used 750,000; total/100 is 10,000, so ratio is 75.
                    ratio = (int) (usedSpace / (totalSpace / 100));
                    used = UnitUtil.formatFileSize(usedSpace);
                    size = UnitUtil.formatFileSize(entity.getTotalSpace());
                }
                itemBinding.size.setText(String.format(resources.getString(R.string.mine_box_space), used, size));

                itemBinding.spaceProgressBar.setProgress(ratio);

                // The listener is replaced on every bind, so a recycled row reports the storage it
                // shows now.
                itemView.setOnClickListener((View v) -> onItemClick(entity, v));
            }

            public void bindEmpty() {
                // Sets the image on the adapter's stored placeholder binding, which is the most
                // recently inflated one, not on this holder's own field.
                StorageListAdapter.this.emptyBinding.defaultImage.setImageResource(R.mipmap.empty_storage);
            }
        }
    }

}
