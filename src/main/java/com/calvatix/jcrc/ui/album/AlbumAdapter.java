/*
 * Shows album files in a grid grouped under date headers, with a footer slot at the end and an
 * empty view when there are no rows. setData passes a list to loadItemsAsync, which copies it into
 * beans and builds header and file rows on an io thread, then swaps them into items on the main
 * thread. A generation counter drops results from a load once a newer load has started. During a
 * fast vertical fling, new lists are parked in pendingBeans and loaded when the scroll state
 * leaves settling. Each bound file row also checks in the background whether a matching backup
 * task is in progress, and shows or hides its state icon.
 */
package com.calvatix.jcrc.ui.album;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.entity.FileCommonBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private static final String TAG = "AlbumAdapter";
    /**
     * Set by the gesture detector when vertical fling speed exceeds 4000, and cleared when the
     * scroll state leaves settling; while set, new data is deferred and thumbnails load from
     * memory cache only.
     */
    private boolean isFlinging;

    /**
     * 空布局
     */
    public static final int VIEW_TYPE_EMPTY = 3;
    /**
     * Footer type, used at position items.size(), which is one past the last row.
     */
    public static final int VIEW_TYPE_FOOT = 4;
    /**
     * Latest source list, replaced as a whole under its own lock on the io thread before rows are
     * built from it.
     */
    private List<FileCommonBean> beans = Collections.synchronizedList(new ArrayList<>());
    /**
     * Rows on screen, replaced as a whole in applyItems; positions in the adapter index straight
     * into this list.
     */
    private List<AlbumItem> items = Collections.synchronizedList(new ArrayList<>());
    private OnItemClickListener mOnItemClickListener;
    private String dataType;
    private View emptyView = null;
    private View footView = null;
    private RecyclerView recyclerView;
    /**
     * List received during a fast fling; a later list during the same fling overwrites it, so only
     * the newest one is replayed.
     */
    private List<FileCommonBean> pendingBeans = null;
    /**
     * Raised once for each started load; a result is applied only if no newer load has started
     * since, e.g. with loads 3 and 4 in flight, the result of 3 is dropped.
     */
    private int loadGeneration;
    private int emptyImageRes;
    /**
     * Backup directory type passed to getRemoteBackupDirByType: 1 by default, 4 for the "video"
     * adapter.
     */
    private int backupType = 1;

    /**
     * Any type other than "image" or "video" leaves emptyImageRes at 0 and backupType at 1.
     */
    public AlbumAdapter(String type) {
        super();
        JCLog.i(TAG, "AlbumAdapter");
        this.setHasStableIds(true);
        switch (type) {
            case "image":
                this.emptyImageRes = R.mipmap.empty_img;
                break;
            case "video":
                this.emptyImageRes = R.mipmap.empty_video;
                this.backupType = 4;
                break;
        }
    }

    /**
     * Adds a header whenever a file's ISO date differs from the previous file's, so only
     * consecutive runs of one day share a header; an input ordered Mon, Tue, Mon gives three
     * headers. Null entries are skipped and produce no row.
     */
    synchronized private List<AlbumItem> buildItems(List<FileCommonBean> list){
        List<AlbumItem> albumItemList = new ArrayList<>();
        String lastDateStr = "";

        for(FileCommonBean fileCommonBean : list){
            if(fileCommonBean == null){
                continue;
            }
            long lastModify = fileCommonBean.getLocalLastModify();
            String dateStr = DateUtil.formatIsoDateMillis(lastModify);
            if(TextUtils.isEmpty(lastDateStr) || !lastDateStr.equals(dateStr)){
                AlbumItem albumTitle = new AlbumItem();
                albumTitle.setType(0);
                albumTitle.setDate(dateStr);
                albumTitle.setDateTime(lastModify);
                albumItemList.add(albumTitle);
                lastDateStr = dateStr;
            }

            AlbumItem albumItem = new AlbumItem();
            albumItem.setType(1);
            albumItem.setData(fileCommonBean);
            albumItemList.add(albumItem);
        }
        return albumItemList;
    }

    /**
     * Runs on the io thread; holding the beans lock keeps the clear, the copy and the row build
     * together so concurrent loads cannot interleave.
     */
    private void fillBeans(final List<FileCommonBean> list, ObservableEmitter<List<AlbumItem>> e) throws Exception {
        synchronized (beans){
            beans.clear();
            beans.addAll(list);
            e.onNext(buildItems(beans));
        }
    }
    /**
     * Runs on the main thread; it also resets the empty hint to the no-content text, so emptyView
     * must already be set through setHeaderView.
     */
    private void applyItems(List<AlbumItem> albumItems) throws Exception{
        synchronized (items){
            notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(albumItems);
            JCLog.i(TAG, "TEST_ADAPTER:setData mData=" + items);
            notifyDataSetChanged();
            updateHint(false);
        }
    }

    @SuppressLint("CheckResult")
    private void loadItemsAsync(final List<FileCommonBean> list,boolean checkFling){
        // When called with checkFling during a fast fling, the list is parked instead of loaded.
        if(checkFling && isFlinging){
            pendingBeans = list;
            return;
        }
        final int generation = ++loadGeneration;
        Observable.create((ObservableOnSubscribe<List<AlbumItem>>) e -> fillBeans(list, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albumItems -> {
                    // Skips results that a newer load has superseded.
                    if (generation == loadGeneration) {
                        applyItems(albumItems);
                    }
                });
    }

    /**
     * Supplies the single view used for the empty view type.
     */
    void setHeaderView(View header) {
        emptyView = header;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra slot means an empty adapter still reports 1, so position 0 can show the empty
        // view.
        return items.size() + 1; // 包含尾部
    }

    @Override
    public int getItemViewType(int position) {
        // With no rows, the only slot is the empty view, so the footer is not shown.
        if (items.isEmpty() && position == 0) {
            return VIEW_TYPE_EMPTY;
        }
        // 尾部返回 VIEW_TYPE_FOOT
        if (position == items.size()) {
            return VIEW_TYPE_FOOT;
        }
        // Row types are TYPE_TITLE (0) or TYPE_ITEM (1), distinct from the empty (3) and footer
        // (4) types.
        return items.get(position).getType();
    }

    /**
     * Expects a GridLayoutManager; true when the position lies between the first and last visible
     * positions, inclusive.
     */
    public boolean  isItemVisible(RecyclerView mRecyclerView,int itemPosition ){
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (itemPosition - first >= 0 && itemPosition <= end) {
            return true;
        }
        return false;
    }

    public void refreshItem(final FileCommonBean target){
        if(target == null){
            return;
        }
        // Finds the row through AlbumItem.equals, which compares only the wrapped file, and
        // redraws it only if it is on screen; rows off screen pick up the change when they are
        // bound again.
        synchronized (items) {
            AlbumItem albumItem = new AlbumItem();
            albumItem.setType(1);
            albumItem.setData(target);
            int position = items.indexOf(albumItem);
            if (isItemVisible(recyclerView, position)) {
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that refreshItem can check which rows are visible.
        this.recyclerView = recyclerView;
        GestureDetector mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a vertical speed above 4000 counts as a fast fling; a slower fling clears
                // the flag.
                isFlinging = Math.abs(velocityY) > 4000;
                JCLog.i(TAG, "onFling FLING :" + velocityY + "; " + isFlinging);
                return false;
            }
        });
        // The detector only watches touches for flings; all of its callbacks here return false.
        this.recyclerView.setOnTouchListener((test, event) -> mGestureDetector.onTouchEvent(event));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than settling, including dragging and idle, ends the fast fling.
                if(newState != RecyclerView.SCROLL_STATE_SETTLING){
                    isFlinging = false;
                }
                JCLog.i(TAG, "onScrollStateChanged FLING: " + isFlinging);
                // A parked list is loaded now; otherwise a full rebind lets rows that were bound
                // during the fling load thumbnails beyond the memory cache.
                if(!isFlinging){
                    if(pendingBeans != null){
                        // isFlinging is false at this point, so this call loads the list straight
                        // away rather than parking it again.
                        loadItemsAsync(pendingBeans, true);
                        pendingBeans = null;
                    } else {
                        AlbumAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumAdapter.ViewHolder holder, int position) {
        // Empty and footer slots have no row in items, so they are filtered out before indexing.
        int viewType = getItemViewType(position);
        // 头部、尾部 不需要处理
        if (VIEW_TYPE_EMPTY == viewType
                || VIEW_TYPE_FOOT == viewType) {
            return;
        }

        final AlbumItem bean = items.get(position);
        holder.bind(position, bean);
    }

    @NonNull
    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view;
        // The empty type reuses the view given to setHeaderView rather than inflating a new one;
        // the last inflated footer is remembered in footView.
        switch (viewType) {
            case VIEW_TYPE_EMPTY:
                view = emptyView;
                break;
            case VIEW_TYPE_FOOT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.jcrc_common_list_empty_foot, parent, false);
                footView = view;
                break;
            case AlbumItem.TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.jcrc_item_box_user_file_with_thumb_adapter_title, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.jcrc_item_box_user_file_with_thumb_adapter_data, parent, false);
                break;
        }
        return new ViewHolder(viewType, view);
    }

    @SuppressLint("CheckResult")
    public void setData(List<FileCommonBean> list) {
        loadItemsAsync(list, true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * true shows the loading text and false shows the empty text, both in the empty view's
     * tv_hint.
     */
    public void updateHint(boolean isCache) {
        if (isCache) {
            ((TextView) emptyView.findViewById(R.id.tv_hint)).setText(MyApplication.getInstance().getResources().getString(R.string.hint_loading));
        } else {
            ((TextView) emptyView.findViewById(R.id.tv_hint)).setText(MyApplication.getInstance().getResources().getString(R.string.hint_load_empty));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, so the id at a position stays the same even when the rows
        // shift.
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(FileCommonBean entity);
    }

    /**
     * Looks up child views by view type; for the empty type none of the fields are set.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbView;
        ImageView stateView;

        ViewHolder(int viewType, @NonNull View itemView) {
            super(itemView);
            if (viewType == VIEW_TYPE_FOOT){
                return;
            } else if (viewType == AlbumItem.TYPE_TITLE) {
                titleView = itemView.findViewById(R.id.tv_title);
            } else if (AlbumItem.TYPE_ITEM == viewType) {
                thumbView = itemView.findViewById(R.id.iv_image);
                stateView = itemView.findViewById(R.id.iv_state);
            }
        }

        /**
         * Does nothing if no listener is registered.
         */
        private void onItemClick(final FileCommonBean fileCommonBean, View v){
            if (mOnItemClickListener == null) {
                return;
            }
            JCLog.i(TAG, "TEST_ADAPTER:OnClickListener:fileCommonBean=" + fileCommonBean);
            mOnItemClickListener.onItemClick(fileCommonBean);
        }

        private static boolean hasLocalFile(final AlbumItem bean, View v) {
            FileCommonBean fileBean = bean.getData();
            if (fileBean == null) {
                return false;
            }
            return DeviceUtil.copyTextToClipboard(fileBean.toString());
        }

        /**
         * The row is redrawn only when the value changes; the redraw binds again and starts a new
         * lookup, which then finds the same value and stops.
         */
        private void onOperationChanged(final FileCommonBean fileCommonBean, Integer operation)throws Exception{
            if(fileCommonBean.getOperation() != operation){
                fileCommonBean.setOperation(operation);
                refreshItem(fileCommonBean);
            }

        }

        /**
         * Title rows get a relative date label; file rows get a click handler, the state icon, a
         * backup-task lookup and a thumbnail.
         */
        @SuppressLint("CheckResult")
        public void bind(int position, AlbumItem bean) {
            if (bean.getType() == VIEW_TYPE_FOOT) {
                return;
            } else if (bean.getType() == AlbumItem.TYPE_TITLE) {
                titleView.setText(bean.getDateLabel());
            } else {
                final FileCommonBean fileCommonBean = bean.getData();
                itemView.setOnClickListener(v -> {
                    onItemClick(fileCommonBean, v);
                });
                // Set on every bind because holders are recycled between files.
                stateView.setVisibility(Integer.valueOf(1).equals(fileCommonBean.getOperation()) ? View.VISIBLE : View.GONE);

                // Read once on the main thread and shared by the background lookup and the
                // thumbnail load.
                String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                // On an io thread, emits 1 when a task built from this file is contained in the
                // in-progress list and -1 otherwise; the state icon is visible only for 1.
                Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                    // 查询备份目录
                    UserBoxSyncConfigEntity config = JCBoxManager.getInstance().findSyncConfig(boxCode);
                    if (config != null) {
                        String backupFolder = config.getRemoteBackupDirByType(backupType);
                        if (!TextUtils.isEmpty(backupFolder)) {
                            // 查询任务列表
                            List<TaskInfoTable> taskInfoTables = JCTaskManager.getInstance().getDoingList();
                            JCLog.i(TAG, "getDoingList = " + taskInfoTables.size());
                            if (!taskInfoTables.isEmpty()) {
                                // 封装备份文件task
                                TaskInfoTable taskInfoTable = new TaskInfoTable();
                                taskInfoTable.setBoxCode(boxCode);
                                taskInfoTable.setName(fileCommonBean.getName());
                                // The parent folder of the local file and the backup folder each
                                // get a trailing slash to form the paths of the task built for
                                // comparison.
                                taskInfoTable.setLocalPath(BoxFolderUtil.getParentPath(fileCommonBean.getLocalPath()) + "/");
                                taskInfoTable.setRemotePath(backupFolder + "/");
                                taskInfoTable.setSize(fileCommonBean.getSize());
                                taskInfoTable.setFileMd5(fileCommonBean.getMd5());

                                JCLog.i(TAG, "测试展示备份按钮状态：taskInfoTable=" + taskInfoTable);

                                // 是否在任务列表中
                                if (taskInfoTables.contains(taskInfoTable)) {
                                    JCLog.i(TAG, "测试展示备份按钮状态：在任务列表中");
                                    emitter.onNext(1);
                                    emitter.onComplete();
                                    return;
                                } else {
                                    JCLog.i(TAG, "测试展示备份按钮状态：不在任务列表中");
                                }
                            }
                        }
                    }
                    // Reached when there is no config, the backup folder is empty, no tasks are in
                    // progress, or no task matches.
                    emitter.onNext(-1);
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Integer>) operation -> {
                    // The empty error handler ignores any failure, so the icon keeps its current
                    // state.
                    onOperationChanged(fileCommonBean, operation);
                }, throwable -> {
                });
                // During a fast fling thumbnails come from memory cache only; the rebind after the
                // fling loads them normally.
                JCLoadManager.getInstance().displayImage(thumbView, boxCode, CacheConsts.ImageType.IMAGE_THUMB, isFlinging ? CacheConsts.LoadType.ONLY_MEM:CacheConsts.LoadType.DEFAULT,fileCommonBean.getMd5(), fileCommonBean.getSize(), fileCommonBean.getPath(),
                        fileCommonBean.getModifytime(), fileCommonBean.getLocalPath(), fileCommonBean.getLocalLastModify(), 0, 0, 0, null);
            }
        }
    }
}
