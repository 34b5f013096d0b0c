/*
 * Shows the recent-file activity for the currently connected box as a scrolling list, loading the
 * records from the local database on a background thread. setContent builds the views and starts
 * the first load, swipe-to-refresh reruns the same query, and onItemsLoaded hands the result to
 * the inner adapter on the main thread. The adapter draws image and group entries as a row of up
 * to five thumbnails, draws every other entry as a single document row, and shows one full-height
 * placeholder row when the list is empty. Tapping a thumbnail or a document row opens a preview,
 * using the local copy when it exists on disk. The fifth thumbnail routes to a full image list
 * when an entry holds more than five images, and "clear all" deletes the box's recent records and
 * empties the list.
 */
package com.calvatix.sharebox.pages.assistant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.annotation.Route;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.bean.BoxRecentItemEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

@Route
public class RecentActivity extends BaseActivity {

    private static final String TAG = "RecentActivity";
    private SwipeRefreshLayout swipeRefreshLayout;
    private MaterialProgressBar progressBar;

    /**
     * Self reference used for method references and as the adapter's context, including inside the
     * inner adapter, where a plain this would mean the adapter.
     */
    private RecentActivity activity = this;
    private RecentAdapter adapter;
    private Disposable loadDisposable;
    /**
     * Read once when the activity object is constructed; every query, delete and thumbnail load on
     * this screen uses this same value for as long as the activity lives.
     */
    private final String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
    /**
     * Application-level resources, used for the loading and empty hints that are pushed into the
     * adapter's placeholder.
     */
    private final Resources resources = MyApplication.getInstance().getResources();

    /**
     * The layout must be set before initViews, because initViews looks up views and immediately
     * starts the first load.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_assistant);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Disposing drops a query still in flight, so onItemsLoaded never runs against the adapter
        // and views of a destroyed screen.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    private void initViews() {
        TextView tv = findViewById(R.id.atv_title);
        TextView tvRight = findViewById(R.id.atv_right);
        RelativeLayout rl_back = findViewById(R.id.button_back);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh reruns the whole query; getFileList switches the spinner on and
        // onItemsLoaded switches it off.
        swipeRefreshLayout.setOnRefreshListener(activity::getFileList);

        progressBar = findViewById(R.id.mpb_loading);
        RecyclerView rv = findViewById(R.id.rv);
        tv.setText(getResources().getText(R.string.recently));
        tvRight.setText(getResources().getText(R.string.clear_all));

        // Both handlers take one argument that they ignore, to match the listener callback that
        // DeviceUtil takes.
        DeviceUtil.setThrottledClickListener(tvRight, this::clearRecent);
        DeviceUtil.setThrottledClickListener(rl_back, this::onBackClicked);

        rv.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The adapter has to be assigned before getFileList runs, so that the loading hint can be
        // written into its placeholder.
        rv.setAdapter(adapter = new RecentAdapter(activity));

        getFileList();
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes this box's records synchronously on the click thread, then empties the adapter;
     * setItems then swaps the placeholder text to the empty hint.
     */
    private void clearRecent(Object unit) throws Exception {
        JCDbManager.getInstance().deleteBoxRecent(boxCode);
        adapter.setItems(new ArrayList<>());
    }


    @SuppressLint("CheckResult")
    private void getFileList() {
        // Skips the loading hint only if the adapter has not been created yet; after initViews it
        // is always set.
        if (adapter != null) {
            adapter.showEmptyText(resources.getString(R.string.hint_loading));
        }

        // The refresh spinner and the progress bar both stay visible until onItemsLoaded clears
        // them.
        swipeRefreshLayout.setRefreshing(true);
        showProgressBar();


        // The query runs on Schedulers.io(). Results come back on the main thread because setItems
        // touches views.
        loadDisposable = Observable.create(activity::queryRecentItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsLoaded);
    }

    /**
     * Runs on the io scheduler. It emits exactly one list and then completes, so onItemsLoaded
     * runs once per load.
     */
    private void queryRecentItems(ObservableEmitter<List<BoxRecentItemEntity>> e) throws Exception {
        List<BoxRecentItemEntity> items = JCDbManager.getInstance().findAllBoxRecentItemEntity(boxCode,"");

        // A null result from the database becomes an empty list, so the adapter shows the empty
        // hint instead of failing in addAll.
        if (items == null) {
            items = new ArrayList<>();
        }

        e.onNext(items);
        e.onComplete();
    }

    private void onBackClicked(Object unit) throws Exception {
        finish();
    }

    /**
     * Runs on the main thread because of observeOn in getFileList, which makes touching the
     * adapter and the views here allowed.
     */
    private void onItemsLoaded(List<BoxRecentItemEntity> it) throws Exception {
        adapter.setItems(it);
        swipeRefreshLayout.setRefreshing(false);
        hideProgressBar();
    }

    /**
     * Holds its own copy of the entries. An empty list is shown as one placeholder row, so the
     * item count is never zero.
     */
    public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {

        private String TAG = "TabNotifyAdapter";

        /**
         * Captured when the adapter is attached, and used only to size the empty placeholder to
         * the list's current height.
         */
        private RecyclerView recyclerView;
        private List<BoxRecentItemEntity> items = new ArrayList<>();

        private BaseActivity activity;
        private View emptyView = null;
        /**
         * Group entries (TYPE_GROUP) are inflated and bound with the same thumbnail layout as
         * image entries.
         */
        private int TYPE_EMPTY = 0;
        private int TYPE_IMAGE = 1;
        private int TYPE_OTHER = 2;
        private int TYPE_GROUP = 3;

        /**
         * The placeholder view is inflated once without a parent and reused as the only empty-row
         * view; it starts out showing the loading hint.
         */
        RecentAdapter(BaseActivity activity) {
            this.activity = activity;
            // Ids are simply positions (see getItemId), so the stable ids follow positions rather
            // than entries.
            setHasStableIds(true);

            // 空布局
            emptyView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_folder_empty, null);
            TextView textView = emptyView.findViewById(R.id.text);
            textView.setText(R.string.hint_loading);
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not reach the adapter. When the copy is empty, getItemCount reports 1 and the
         * placeholder text is switched from loading to the empty hint.
         */
        public void setItems(List<BoxRecentItemEntity> it) {
            notifyItemRangeRemoved(0, getItemCount());

            items.clear();
            items.addAll(it);
            notifyDataSetChanged();

            if (items.isEmpty()) {
                showEmptyText(resources.getString(R.string.hint_recent_empty));
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull @org.jetbrains.annotations.NotNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Examples: 0 entries give 1 row (the placeholder), and 3 entries give 3 rows.
            return items.isEmpty() ? 1 : items.size();
        }

        /**
         * The file type picks the layout: type 2 gives the image row, type 3 the group row, and
         * any other value the document row. Position 0 of an empty list is always the placeholder.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0 && items.isEmpty()) {
                return TYPE_EMPTY;
            }
            if (2 == items.get(position).getFileType()) {
                return TYPE_IMAGE;
            }
            if (3 == items.get(position).getFileType()) {
                return TYPE_GROUP;
            }
            return TYPE_OTHER;
        }

        @Override
        public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {
            // The placeholder has no entry to bind, and its text is changed only through
            // showEmptyText.
            int type = getItemViewType(position);
            if (type == TYPE_EMPTY) {
                return;
            }
            holder.bind(items.get(position), type);
        }

        @NonNull
        @Override
        public RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                // The placeholder takes the list's height at the moment it is created, so it fills
                // the visible area.
                int height = recyclerView.getHeight();
                ViewGroup.LayoutParams lp =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyView.setLayoutParams(lp);
                return new RecentViewHolder(TYPE_EMPTY, emptyView);
            } else if (viewType == TYPE_IMAGE || viewType == TYPE_GROUP) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assistant_adapter_img, parent, false);
                // Group rows are created with TYPE_IMAGE so that the holder looks up the thumbnail
                // views; bind still receives the real type.
                return new RecentViewHolder(TYPE_IMAGE, view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assistant_adapter_other, parent, false);
                return new RecentViewHolder(TYPE_OTHER, view);
            }

        }

        /**
         * Which fields get filled depends on the view type passed in. Thumbnail rows leave the
         * document fields null and document rows leave the thumbnail fields null, so bind must
         * receive a matching type.
         */
        class RecentViewHolder extends RecyclerView.ViewHolder {

            ConstraintLayout docLayout;
            AppCompatTextView dateText;
            AppCompatTextView titleText;
            AppCompatTextView sizeText;
            AppCompatImageView iconImage;


            ConstraintLayout picLayout;//pic
            Group numberGroup;//超过5张时显示
            AppCompatTextView numberText;
            AppCompatImageView thumb0;
            AppCompatImageView thumb1;
            AppCompatImageView thumb2;
            AppCompatImageView thumb3;
            AppCompatImageView thumb4;

            RecentViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);

                if (TYPE_IMAGE == viewType || TYPE_GROUP == viewType) {
                    dateText = itemView.findViewById(R.id.atv_date);
                    numberText = itemView.findViewById(R.id.atv_number);
                    thumb0 = itemView.findViewById(R.id.aiv_img0);
                    thumb1 = itemView.findViewById(R.id.aiv_img1);
                    thumb2 = itemView.findViewById(R.id.aiv_img2);
                    thumb3 = itemView.findViewById(R.id.aiv_img3);
                    thumb4 = itemView.findViewById(R.id.aiv_img4);
                    numberGroup = itemView.findViewById(R.id.group_number);
                    picLayout = itemView.findViewById(R.id.cl_pic);
                } else if (TYPE_OTHER == viewType) {
                    docLayout = itemView.findViewById(R.id.cl_doc);
                    dateText = itemView.findViewById(R.id.atv_date);
                    titleText = itemView.findViewById(R.id.atv_title);
                    sizeText = itemView.findViewById(R.id.atv_size);
                    iconImage = itemView.findViewById(R.id.aiv_icon);
                }

            }

            @SuppressLint("CheckResult")
            public void bind(BoxRecentItemEntity bean, int type) {

                if (TYPE_IMAGE == type || TYPE_GROUP == type) {//图片布局
                    List<BoxRecentEntity> list = bean.getList();
                    // The first entry supplies the row's date, so the entry list must hold at
                    // least one element.
                    BoxRecentEntity recentEntity = list.get(0);

                    dateText.setText(String.format("%s  %s", recentEntity.getDate(),
                            BoxRecentEntity.getTypeName(bean.getOperType())));

                    // For example, 8 entries show the thumbnails of the first five and a "+3"
                    // badge.
                    if (list.size() > 5) {//显示number
                        numberGroup.setVisibility(View.VISIBLE);
                        numberText.setText("+" + (list.size() - 5));
                    } else {
                        numberGroup.setVisibility(View.GONE);
                    }

                    //设置缩略图
                    for (int i = 0; i < list.size(); i++) {
                        BoxRecentEntity entity = list.get(i);
                        if (i == 0) {
                            loadThumb(entity, thumb0);
                        } else if (i == 1) {
                            loadThumb(entity, thumb1);
                        } else if (i == 2) {
                            loadThumb(entity, thumb2);
                        } else if (i == 3) {
                            loadThumb(entity, thumb3);
                        } else if (i == 4) {
                            loadThumb(entity, thumb4);
                        }
                    }

                    // Unused slots are made INVISIBLE rather than GONE, so they keep their space
                    // and the visible thumbnails stay aligned. Because holders are reused, every
                    // slot's visibility is set again on each bind.
                    if (list.size() == 1) {
                        thumb0.setVisibility(View.VISIBLE);
                        thumb1.setVisibility(View.INVISIBLE);
                        thumb2.setVisibility(View.INVISIBLE);
                        thumb3.setVisibility(View.INVISIBLE);
                        thumb4.setVisibility(View.INVISIBLE);
                    } else if (list.size() == 2) {
                        thumb0.setVisibility(View.VISIBLE);
                        thumb1.setVisibility(View.VISIBLE);
                        thumb2.setVisibility(View.INVISIBLE);
                        thumb3.setVisibility(View.INVISIBLE);
                        thumb4.setVisibility(View.INVISIBLE);
                    } else if (list.size() == 3) {
                        thumb0.setVisibility(View.VISIBLE);
                        thumb1.setVisibility(View.VISIBLE);
                        thumb2.setVisibility(View.VISIBLE);
                        thumb3.setVisibility(View.INVISIBLE);
                        thumb4.setVisibility(View.INVISIBLE);
                    } else if (list.size() == 4) {
                        thumb0.setVisibility(View.VISIBLE);
                        thumb1.setVisibility(View.VISIBLE);
                        thumb2.setVisibility(View.VISIBLE);
                        thumb3.setVisibility(View.VISIBLE);
                        thumb4.setVisibility(View.INVISIBLE);
                    } else if (list.size() >= 5) {
                        thumb0.setVisibility(View.VISIBLE);
                        thumb1.setVisibility(View.VISIBLE);
                        thumb2.setVisibility(View.VISIBLE);
                        thumb3.setVisibility(View.VISIBLE);
                        thumb4.setVisibility(View.VISIBLE);
                    }

                    // Listeners are set again on every bind so that they capture this row's entry
                    // and not the one from a recycled holder.
                    DeviceUtil.setThrottledClickListener(thumb0, unit -> onThumb0Clicked(bean, unit));
                    DeviceUtil.setThrottledClickListener(thumb1, unit -> onThumb1Clicked(bean, unit));
                    DeviceUtil.setThrottledClickListener(thumb2, unit -> onThumb2Clicked(bean, unit));
                    DeviceUtil.setThrottledClickListener(thumb3, unit -> onThumb3Clicked(bean, unit));
                    // The fifth slot doubles as the "more" button: onMoreClicked decides between
                    // routing to the full list and opening the fifth image.
                    DeviceUtil.setThrottledClickListener(thumb4, unit -> onMoreClicked(list, bean, unit));

                } else {
                    // Document rows show only the first entry of the group.
                    BoxRecentEntity recentEntity = bean.getList().get(0);

                    titleText.setText(recentEntity.getFile_name());

                    dateText.setText(String.format("%s  %s", recentEntity.getDate(),
                            BoxRecentEntity.getTypeName(bean.getOperType())));


                    // Gives the date, two spaces, the size, one space and the operation name, e.g.
                    // date D, size S and operation T give "D  S T".
                    StringBuffer retStr = new StringBuffer("");
                    retStr.append(String.format("%s  %s", recentEntity.getDate(), recentEntity.getFile_size()));

                    retStr.append(" " + BoxRecentEntity.getTypeName(bean.getOperType()));
                    sizeText.setText(retStr);

                    //设置图标
                    Glide.with(itemView).load(FileUtil.getFileIconResId(recentEntity.getFile_name())).fitCenter().into(iconImage);

                    DeviceUtil.setThrottledClickListener(docLayout, unit -> onDocClicked(bean, unit));
                }
            }

            private void onThumb0Clicked(final BoxRecentItemEntity bean, Unit Unit) throws Exception {
                openItem(bean, 0);
            }

            private void onThumb1Clicked(final BoxRecentItemEntity bean, Unit Unit) throws Exception {
                openItem(bean, 1);
            }

            private void onThumb2Clicked(final BoxRecentItemEntity bean, Unit Unit) throws Exception {
                openItem(bean, 2);
            }

            private void onThumb3Clicked(final BoxRecentItemEntity bean, Unit Unit) throws Exception {
                openItem(bean, 3);
            }

            //第五张缩略图
            private void onMoreClicked(final List list, final BoxRecentItemEntity bean, Unit Unit) throws Exception {
                if (list.size() > 5) {//大于5
                    Intent intent = new Intent();
                    intent.putExtra("DATE", bean.getOperdate());
                    intent.putExtra("OPERATETYPE", bean.getOperType());
                    intent.putExtra("FILETYPE", bean.getFileType());
                    PageRouter.openRecentMoreImageList(activity, bean.getOperdate(), bean.getOperType(), bean.getFileType(), bean);
                } else {
                    openItem(bean, 4);
                }
            }

            private void onDocClicked(final BoxRecentItemEntity bean, Unit Unit) throws Exception {
                openItem(bean, 0);
            }
        }

        /**
         * Both paths are built by plain concatenation with the file name, so the stored file_path
         * and local_path must already end with a separator.
         */
        private void loadThumb(BoxRecentEntity entity, AppCompatImageView imageView) {
            String path = entity.getFile_path() + entity.getFile_name();
            String localPath = entity.getLocal_path() + entity.getFile_name();
            JCLoadManager.getInstance().displayImage(imageView,
                    boxCode, CacheConsts.ImageType.IMAGE_THUMB, null, null, entity.getSize(),
                    path, entity.getModifyTime(), localPath, entity.getLocalLastModify(), 0, 0, 0, null);
        }

        @SuppressLint("CheckResult")
        private void openItem(BoxRecentItemEntity bean, int position) {
            if (bean.getList() == null) return;
            int size = bean.getList().size();
            final BoxRecentEntity recentEntity = bean.getList().get(position);
            String file_path = recentEntity.getFile_path();
            String local_path = recentEntity.getLocal_path();
            final String image_path = file_path + recentEntity.getFile_name();


            if (TextUtils.isEmpty(file_path) && TextUtils.isEmpty(local_path)) {
                return;
            }

            //云端文件未缓存时提示下载
            if (!TextUtils.isEmpty(file_path) && recentEntity.getFile_path().startsWith("/jccloud") &&
                    (recentEntity.getFile_type() == 5 || recentEntity.getFile_type() == 6)) {
                if (TextUtils.isEmpty(local_path)) {
                    //需要下载弹个对话框
                    CommonDialog dialog = new CommonDialog(activity);
                    dialog.setOnSingleClickListener(unit -> {
                        dialog.dismiss();
                    });
                    dialog.setContentText(activity.getResources().getString(R.string.box_fragment_need_needdownlod));
                    dialog.showSingleButton("确定");
                    dialog.show();
                    return;
                }
            }

            final Bundle bundle = new Bundle();
            boolean isLocalFile = false;


            // A null local_path is concatenated as the text "null", so the file check fails and
            // the remote path is used instead.
            if (new File(local_path + recentEntity.getFile_name()).exists()) {
                isLocalFile = true;
            }

            if (isLocalFile) {
                bundle.putString("file_path", local_path + recentEntity.getFile_name());
            } else {
                bundle.putString("file_path", image_path);
                //本地文件不存在，清除本地路径
                recentEntity.setLocal_path(null);
            }
            bundle.putString("op_tag", "image_remote");

            // A final copy is needed because the lambda below cannot capture isLocalFile, which is
            // reassigned above.
            final boolean finalIsLocalFile = isLocalFile;
            // The preview call is moved onto Schedulers.io() instead of running on the thread that
            // handled the click.
            Observable.just(1)
                    .observeOn(Schedulers.io())
                    .subscribe(integer -> openFile(finalIsLocalFile, recentEntity, bean, file_path, local_path, bundle, integer));
        }

        /**
         * Runs on the io scheduler. The local branch first registers the entry's whole list with
         * openLocalCache and then opens the full local path; the remote branch passes only the
         * entity and the bundle.
         */
        private void openFile(final boolean isLocalFile, final BoxRecentEntity finalBoxRecentEntity,
                              final BoxRecentItemEntity bean,
                              final String file_path,
                              final String local_file_path,
                              final Bundle bundle, Integer integer) throws Exception {
            if (isLocalFile) {//显示本地
                JCPreviewManager.getInstance().openLocalCache(finalBoxRecentEntity.getFile_name(), bean.getList()).openLocalFile(activity,
                        finalBoxRecentEntity.getFile_name(), TextUtils.isEmpty(local_file_path) ? file_path + finalBoxRecentEntity.getFile_name() : local_file_path + finalBoxRecentEntity.getFile_name(), finalBoxRecentEntity, bundle);
            } else {
                JCPreviewManager.getInstance().openRemoteFile(activity, finalBoxRecentEntity.getFile_name(), finalBoxRecentEntity, bundle);
            }
        }

        /**
         * 设置无数据文本提示
         */
        @SuppressLint("CheckResult")
        public void showEmptyText(String text) {
            JCLog.d(TAG, "setEmptyViewContent() text=" + text);

            if (emptyView == null) return;

            // On the main thread the placeholder text is set at once; from any other thread the
            // update is posted to the main thread through setEmptyText.
            if (MyApplication.getInstance().isMainThread()) {
                TextView tv = emptyView.findViewById(R.id.text);
                tv.setText(text);
            } else {
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> setEmptyText(text, integer));
            }
        }

        /**
         * The main-thread half of showEmptyText; the integer only carries the posted emission and
         * is ignored.
         */
        private void setEmptyText(final String text, Integer integer) throws Exception {
            TextView tv = emptyView.findViewById(R.id.text);
            tv.setText(text);
        }
    }


}
