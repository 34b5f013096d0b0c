/*
 * Feeds a RecyclerView grid of local files grouped under date headers, with the selection capped
 * at nine files. A list passed to setData or setRefreshData is copied into sourceList and turned
 * into title and item rows by buildItems on an io thread. applyItems then swaps those rows into
 * displayItems on the main thread. One extra position past the rows is the empty view when there
 * are no rows and the footer otherwise. selectedBeans records what is chosen: title and item
 * clicks change it, binding reads it back into check marks and bean flags, and each change or item
 * bind reports its size to the fragment's listener.
 */
package com.calvatix.sharebox.pages.safebox;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.box.album.AlbumAdapterBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private static final String TAG = "AlbumAdapter";
    /**
     * 日期标题样式
     */
    private static final int TYPE_TITLE = 0x0;
    /**
     * 文件样式
     */
    private static final int TYPE_ITEM = 0x1;
    /**
     * Empty and footer types are worked out from the position alone in getItemViewType and are
     * never stored in displayItems.
     */
    public final static int TYPE_EMPTY = 0x3;
    /**
     * 列表底部视图
     */
    public final static int TYPE_FOOT = 0x4;
    /**
     * Gives access to the listener that receives selection counts.
     */
    private LocalImageSelectFragment fragment;
    /**
     * 源数据列表
     */
    private List<FileCommonBean> sourceList = Collections.synchronizedList(new ArrayList<>());
    /**
     * 数据适配列表：在sourceList的基础上添加了标题项
     */
    private List<AlbumAdapterBean> displayItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * The selection shared across all rows and read back in bind. Membership follows
     * FileCommonBean's equals and hashCode, and its size is what the nine-file cap is checked
     * against.
     */
    private Set<FileCommonBean> selectedBeans = Collections.synchronizedSet(new HashSet<>());
    private View emptyView = null;
    private String emptyHint = null;
    private View footView = null;
    /**
     * Holds a list handed to loadData while flinging, in place of building rows from it then.
     */
    private List<FileCommonBean> pendingList = null;
    private RecyclerView recyclerView;
    /**
     * While true, loadData parks lists in pendingList and bind requests memory-only thumbnails.
     */
    private boolean flinging;
    /**
     * Type 1 picks the image placeholder and type 2 the video one; other types leave the field at
     * its default.
     */
    private int emptyImageRes;

    public AlbumAdapter(int type, LocalImageSelectFragment fragment) {
        this.fragment = fragment;
        JCLog.i(TAG, "AlbumAdapter");
        setHasStableIds(true);
        switch (type) {
            case 1:
                emptyImageRes = R.mipmap.empty_img;
                break;
            case 2:
                emptyImageRes = R.mipmap.empty_video;
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the empty view when displayItems is empty and the footer after the
        // last row otherwise; with 5 rows the count is 6 and position 5 is the footer.
        return displayItems.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an id follows the slot rather than the file shown in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the footer test, since with no rows position 0 also equals
        // displayItems.size().
        if (displayItems.isEmpty() && position == 0) {
            return AlbumAdapter.TYPE_EMPTY;
        }

        if (position == displayItems.size()) {
            return AlbumAdapter.TYPE_FOOT;
        }

        return displayItems.get(position).getType();
    }

    /**
     * 判断position是否在当前可见范围内
     */
    public boolean isNotifyItemChanged(RecyclerView mRecyclerView, int position) {
        LinearLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        JCLog.i(TAG, "测试展示备份按钮状态：isNotifyItemChanged position=" + position
                + " | firstVisibleItemPosition=" + firstVisibleItemPosition
                + " | lastVisibleItemPosition=" + lastVisibleItemPosition);
        // True only within the inclusive visible range: with first 4 and last 15, positions 4 to
        // 15 pass and 3 or 16 do not.
        return position - firstVisibleItemPosition >= 0 && position <= lastVisibleItemPosition;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void notifyAdapterItemChange(FileCommonBean bean) {
        JCLog.i(TAG, "测试展示备份按钮状态：notifyAdapterItemChange bean=" + bean);
        if (bean == null) {
            return;
        }
        // The probe row is found with indexOf, so the match depends on AlbumAdapterBean's
        // equality. recyclerView is set only in onAttachedToRecyclerView, so this must run after
        // the adapter is attached. Rows off screen are skipped and show the change when next
        // bound.
        synchronized (displayItems) {
            AlbumAdapterBean item = new AlbumAdapterBean();
            item.setType(TYPE_ITEM);
            item.setData(bean);
            int index = displayItems.indexOf(item);
            if (isNotifyItemChanged(recyclerView, index)) {
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // These slots have no entry in displayItems; the footer's position equals its size and
        // would be out of range.
        if (TYPE_EMPTY == viewType || TYPE_FOOT == viewType) {
            return;
        }

        AlbumAdapterBean item = displayItems.get(position);
        holder.bind(position, item);
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case TYPE_TITLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_box_user_file_with_thumb_adapter_title, parent,
                        false);
                break;
            case TYPE_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_box_user_file_with_thumb_adapter_data, parent,
                        false);
                break;
            case TYPE_EMPTY:
                // Kept so setEmptyText can change the hint later; shows the last hint given before.
                emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_album_empty, parent, false);
                TextView textView = emptyView.findViewById(R.id.tv_hint);
                if (emptyHint != null) {
                    textView.setText(emptyHint);
                } else {
                    textView.setText(R.string.hint_loading);
                }
                ImageView imageView = emptyView.findViewById(R.id.iv_no_image);
                imageView.setImageResource(emptyImageRes);
                v = emptyView;
                break;
            case TYPE_FOOT:
                footView = v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_empty_foot, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_box_user_file_with_thumb_adapter_data, parent,
                        false);
                break;
        }

        return new AlbumViewHolder(viewType, v);
    }

    @SuppressLint("CheckResult")
    public void setData(List<FileCommonBean> list) {
        JCLog.d(TAG, "setData list=" + (list == null ? "null" : list.size()));
        // Clearing first means a new data set starts with nothing chosen; setRefreshData skips
        // this and keeps the selection.
        selectedBeans.clear();
        loadData(list, true);
    }

    public void setEmptyText(String hint) {
        // Kept for an empty view that onCreateViewHolder has not inflated yet.
        emptyHint = hint;
        if (emptyView == null) {
            return;
        }
        TextView textView = emptyView.findViewById(R.id.tv_hint);
        textView.setText(hint);
    }

    /**
     * @param refreshData 需要显示的数据
     */
    public void setRefreshData(List<FileCommonBean> refreshData) {
        JCLog.d(TAG, "setRefreshData list=" + (refreshData == null ? "null" : refreshData.size()));
        loadData(refreshData, true);
    }

    private void notifySelectionChanged() {
        //通知Fragment更新选中数量
        if (fragment.listener != null) {
            fragment.listener.onSelectCountChanged(selectedBeans.size());
        }
    }

    private View.OnLongClickListener onItemLongClick = (v) -> {

        return true;

    };

    public void updateEmptyHint(boolean hasLocal) {
        setEmptyText(hasLocal ? MyApplication.getInstance().getResources().
                getString(R.string.hint_loading) : MyApplication.getInstance().getResources().getString(R.string.hint_load_empty));
    }

    public ArrayList<FileCommonBean> getSelectedItems() {
        // Returned as a copy, so the caller can change it without touching the selection; its
        // order is the set's, not the display order.
        return new ArrayList<>(selectedBeans);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout titleContainer;
        TextView titleView;
        TextView titleSelectHint;
        CheckedTextView titleCheck;

        ConstraintLayout itemContainer;
        ImageView thumbView;
        CheckedTextView itemCheck;

        AlbumViewHolder(int type, @NonNull View itemView) {
            super(itemView);
            switch (type) {
                case TYPE_TITLE:
                    titleContainer = itemView.findViewById(R.id.cl_title);
                    titleView = itemView.findViewById(R.id.tv_title);
                    titleSelectHint = itemView.findViewById(R.id.tv_title_select);
                    titleCheck = itemView.findViewById(R.id.ctv_title_select);
                    break;
                case TYPE_ITEM:
                    thumbView = itemView.findViewById(R.id.iv_image);
                    itemCheck = itemView.findViewById(R.id.ctv_select);
                    itemContainer = itemView.findViewById(R.id.cl_item);
                    break;
                default:
                    break;
            }

        }

        private void onTitleClick(final AlbumAdapterBean bean, View v) {
            List<FileCommonBean> allItemBeans = new ArrayList<>(bean.getItems());
            allItemBeans.removeAll(selectedBeans);
            // Only the group's files not yet selected would be added. With 6 selected and a group
            // of 5 holding 2 of them, 3 are new and 6+3=9 is allowed; with 4 new the total of 10
            // shows the limit toast instead.
            if (selectedBeans.size() > 9 || (!titleCheck.isChecked() && selectedBeans.size() + allItemBeans.size() > 9)) {
                JCToast.show(String.format(titleCheck.getResources().getString(R.string.safebox_tip_send_max), 9));
                return;
            }
            boolean selected = !titleCheck.isChecked();
            titleCheck.setChecked(selected);
            bean.setAllSelected(selected);
            List<FileCommonBean> items = bean.getItems();
            for (FileCommonBean fileCommonBean : items) {
                fileCommonBean.setSelect(selected);
            }
            if (selected) {
                selectedBeans.addAll(items);
            } else {
                selectedBeans.removeAll(items);
            }

            // A full refresh, since every file row of the group changes its check mark.
            notifyDataSetChanged();
            notifySelectionChanged();
        }

        private void onItemClick(final FileCommonBean fileCommonBean, final AlbumAdapterBean bean, View v) {
            // Unchecking passes while at most nine are selected; checking a tenth file, 9+1=10,
            // shows the toast instead.
            if (selectedBeans.size() > 9 || (!itemCheck.isChecked() && selectedBeans.size() + 1 > 9)) {
                JCToast.show(String.format(itemCheck.getResources().getString(R.string.safebox_tip_send_max), 9));
                return;
            }
            itemCheck.setChecked(!itemCheck.isChecked());
            fileCommonBean.setSelect(itemCheck.isChecked());
            // Runs before selectedBeans changes but uses the bean flag just set; the rows it marks
            // rebind on a later layout pass, after the set is updated below.
            updateTitleSelect(bean.getTitlePosition(), itemCheck.isChecked());

            if (itemCheck.isChecked()) {
                selectedBeans.add(fileCommonBean);
            } else {
                selectedBeans.remove(fileCommonBean);
            }
            notifySelectionChanged();
        }

        @SuppressLint("CheckResult")
        public void bind(int pos, AlbumAdapterBean bean) {
            JCLog.i(TAG, "测试展示备份按钮状态：setBinding");
            if (bean.getType() == TYPE_FOOT) {//脚布局
                return;
            }

            if (bean.getType() == TYPE_TITLE) {//标题
                titleView.setText(bean.getDisplayDate());
                titleContainer.setOnClickListener(v -> onTitleClick(bean, v));

                ArrayList<FileCommonBean> items = bean.getItems();
                // Recomputed from selectedBeans on every bind, so the header follows selections
                // made in its file rows.
                bean.setAllSelected(selectedBeans.containsAll(items));
                if (bean.isAllSelected()) {
                    titleSelectHint.setVisibility(View.GONE);
                    titleCheck.setVisibility(View.VISIBLE);
                    titleCheck.setChecked(true);
                } else {
                    titleCheck.setChecked(false);
                    titleSelectHint.setVisibility(View.VISIBLE);
                    titleCheck.setVisibility(View.GONE);
                }
            } else {//Item：图片/视频
                FileCommonBean fileCommonBean = bean.getData();
                // The bean flag is reset from the set, so a recycled or rebuilt row shows the
                // set's state.
                boolean selected = selectedBeans.contains(fileCommonBean);
                fileCommonBean.setSelect(selected);
                itemCheck.setVisibility(View.VISIBLE);
                itemCheck.setChecked(selected);
                // Every bound file row reports the current count, not only clicks.
                notifySelectionChanged();
                itemView.setOnClickListener((v) -> onItemClick(fileCommonBean, bean, v));

                String code = JCBoxManager.getInstance().findCurrConnBoxCode();
                // While flinging, only memory-cached thumbnails are requested.
                CacheConsts.LoadType type = flinging ? CacheConsts.LoadType.ONLY_MEM : CacheConsts.LoadType.DEFAULT;
                JCLoadManager.getInstance().displayImage(thumbView, code, CacheConsts.ImageType.IMAGE_THUMB, type,
                        fileCommonBean.getMd5(), fileCommonBean.getSize(), fileCommonBean.getPath(),
                        fileCommonBean.getModifytime(), fileCommonBean.getLocalPath(), fileCommonBean.getLocalLastModify(),
                        0, 0, 0, null);
                // The listener returns true, so a long press is consumed without selecting
                // anything.
                itemView.setOnLongClickListener((v) -> onItemLongClick.onLongClick(v));
            }

        }


    }

    /**
     * 选中标题，如果下面的item选满了，标题也会被选中
     *
     * @param titlePosition 标题位置
     * @param doCheck       是否选中
     */
    private void updateTitleSelect(int titlePosition, boolean doCheck) {
        // titlePosition is the index into displayItems that buildItems recorded for the row's
        // group, so it must come from the current list.
        AlbumAdapterBean titleBean = displayItems.get(titlePosition);
        int itemCount = 0;
        int checkedCount = 0;
        // A title without a date counts zero items here.
        if (!TextUtils.isEmpty(titleBean.getDate())) {
            ArrayList<FileCommonBean> items = titleBean.getItems();
            itemCount = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelect()) {
                    //已选中数+1
                    checkedCount++;
                }
            }
        }
        //判断Title是否应该选中
        if (doCheck && checkedCount == itemCount) {
            // With a group of 3, two already flagged and the third just checked, checkedCount is 3
            // and the title becomes all selected.
            titleBean.setAllSelected(true);
        } else {
            titleBean.setAllSelected(false);
        }
        // Refreshes the title and the itemCount rows after it, which are its group: positions 7 to
        // 10 for a title at 7 with 3 files.
        notifyItemRangeChanged(titlePosition, itemCount + 1);

    }

    @SuppressLint("CheckResult")
    private void loadData(List<FileCommonBean> list, boolean loadImg) {
        // A list arriving while flinging is parked rather than built.
        if (loadImg && flinging) {
            pendingList = list;
        } else {
            // Rows are built on an io thread and applied on the main thread, where adapter changes
            // must happen.
            Observable.create(source -> AlbumAdapter.this.fillItemsInBackground(list, source))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(items -> applyItems((List) items));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void applyItems(List items) {
        synchronized (displayItems) {
            // Removal is announced for every current position, including the empty or footer slot,
            // before the list is replaced.
            notifyItemRangeRemoved(0, getItemCount());
            displayItems.clear();
            displayItems.addAll(items);
            JCLog.i(TAG, "TEST_ADAPTER:setData " + "mData=" + displayItems);
            notifyDataSetChanged();
            // After any load the empty view shows the no-data hint rather than the loading one.
            updateEmptyHint(false);
        }
    }

    private void fillItemsInBackground(final List data, ObservableEmitter source) throws Exception {

        // sourceList is replaced under its own lock so concurrent loads do not interleave their
        // copies; the built rows are emitted while the lock is still held.
        synchronized (sourceList) {
            sourceList.clear();
            sourceList.addAll(data);
            source.onNext(buildItems(sourceList));
        }
    }

    private synchronized List<AlbumAdapterBean> buildItems(List<FileCommonBean> fileCommonBeans) {
        //按日期分组，每组前插入一个标题项
        List<AlbumAdapterBean> items = new ArrayList<>();
        String lastDate = "";
        AlbumAdapterBean title = null;
        int titlePosition = 0;
        for (FileCommonBean fileCommonBean : fileCommonBeans) {
            // Null entries are skipped and get no row.
            if(fileCommonBean == null){
                continue;
            }
            long dateTime = fileCommonBean.getModifyTimeForSafeBox();
            String currentDate = DateUtil.formatIsoDateMillis(dateTime);
            // Only neighbouring files with the same formatted date share a title: dates A, A, B
            // give [title A, item, item, title B, item] with title positions 0, 0 and 3, while A,
            // B, A give three titles.
            if (TextUtils.isEmpty(lastDate) || !lastDate.equals(currentDate)) {
                title = new AlbumAdapterBean();
                title.setType(TYPE_TITLE);
                title.setDate(currentDate);
                title.setDateTime(dateTime);
                //先加标题，再遍历item
                items.add(title);
                title.setItems(new ArrayList<>());
                // Index of the title just added, stored in each following item for
                // updateTitleSelect.
                titlePosition = items.size() - 1;
                lastDate = currentDate;
            }
            AlbumAdapterBean item = new AlbumAdapterBean();
            item.setType(TYPE_ITEM);
            item.setData(fileCommonBean);
            // The title keeps its own list of the group's files, used by title clicks and title
            // binding.
            title.getItems().add(fileCommonBean);
            //Title position
            item.setTitlePosition(titlePosition);
            items.add(item);
        }
        return items;
    }
}
