/*
 * Lists the entries of the share directory as a vertically scrolling list and opens an entry when
 * it is tapped. setContent inflates the layout and calls init, which wires the views, the adapter,
 * pull-to-refresh and the back button, then starts the first load through getData. getData makes
 * sure the directory exists, lists and sorts it in loadFiles on the io scheduler, and hands the
 * result to showFiles on the main thread, which switches between the empty view and the list. Each
 * row shows the name, a time or date, and a folder icon or a thumbnail. The refresh spinner is
 * cleared on success, on error, on pause, and when the path is not a directory.
 */
package com.calvatix.sharebox.pages.share;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class ShareToMeActivity extends BaseActivity {
    private static final String TAG = "ShareToMeActivity";

    private ConstraintLayout  emptyView;
    private RecyclerView recyclerView;
    private FileAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created on the first getData call and reused for every refresh; loadFiles reads it from the
     * io thread.
     */
    private File shareDir;

    /**
     * Lets the inner adapter and holder classes reach this activity, both for the layout manager
     * and for opening files from a row click.
     */
    private BaseActivity activity = this;

    @SuppressLint("CheckResult")
    private void init() {
        RelativeLayout titleBack = findViewById(R.id.rl_title_back);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        emptyView = findViewById(R.id.cl_empty);
        recyclerView = findViewById(R.id.rv_catalog);

        adapter = new FileAdapter();
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(adapter);

        closeDefaultAnimator(recyclerView);

        // Pull-to-refresh reloads the whole listing through the same path as the first load.
        refreshLayout.setOnRefreshListener(this::getData);
        ViewUtils.setOnClick(titleBack, this::onBackClicked);

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");

        // Stops the spinner whenever the screen pauses; a load still running will clear it again
        // in showFiles or onLoadError.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop()");
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The layout has to be in place before init, because init looks up every view by id.
        setContentView(R.layout.activity_share_to_me);
        init();
    }

    @SuppressLint("CheckResult")
    private void getData() {
        if (shareDir == null) {
            shareDir = new File(JCDirectoryUtil.getShareDir());
        }

        // The result of mkdirs is not checked; if creation fails, or the path is a plain file, the
        // isDirectory check below logs and stops before any load starts.
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }

        if (!shareDir.isDirectory()) {
            JCLog.e(TAG, "There is not a directory!");
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        // Listing and sorting run on the io scheduler, and the result comes back on the main
        // thread, where showFiles and onLoadError touch views.
        Observable.create(this::loadFiles)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFiles, this::onLoadError);
    }

    private void loadFiles(ObservableEmitter<ArrayList<File>> emitter) throws Exception {
        File[] files = shareDir.listFiles();
        ArrayList<File> datas = new ArrayList<>();
        // listFiles returns null when the directory cannot be read; that case, and an empty
        // folder, both emit an empty list, so the user sees the empty view rather than an error.
        if (files != null && files.length > 0){

            Collections.addAll(datas, files);
            // Ordered by the comparator FileComparators returns for SORT_LOCAL_TIME_ASC.
            Collections.sort(datas, FileComparators.getComparator(FileComparators.SORT_LOCAL_TIME_ASC));
        }
        emitter.onNext(datas);
        emitter.onComplete();
    }

    private void showFiles(ArrayList<File> files) throws Exception {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // For an empty result the adapter is not updated, so it keeps its old rows while the list
        // is hidden.
        if (files.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setFiles(files);
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        JCLog.e(TAG, throwable.toString());
    }

    private void onBackClicked(Object o) throws Exception {
        finish();
    }

    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        List<File> files = new ArrayList<>();

        private RecyclerView recyclerView;

        /**
         * Together with getItemId, stable ids equal the row position, so an id names a slot rather
         * than a file; after setFiles the same id can belong to a different file.
         */
        FileAdapter() {
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(@NonNull final FileViewHolder holder, int position) {
            holder.bind(files.get(position));
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new FileViewHolder(inflater.inflate(R.layout.item_share_collect_adapter, parent, false));
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        public void setFiles(List<File> datas) {
            // Reports every current row as removed, then copies the caller's elements into the
            // adapter's own list, so later changes to the caller's list do not reach the adapter.
            notifyItemRangeRemoved(0, getItemCount());
            this.files.clear();
            this.files.addAll(datas);
            notifyDataSetChanged();
        }


        public class FileViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView timeView;
            ImageView iconView;

            Group infoGroup;
            Group progressGroup;

            public FileViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                timeView = itemView.findViewById(R.id.time);
                iconView = itemView.findViewById(R.id.icon);

                infoGroup = itemView.findViewById(R.id.group_info);
                progressGroup = itemView.findViewById(R.id.group_progress);

                // Every holder starts with the info group shown and the progress group hidden, and
                // bind never changes either group.
                infoGroup.setVisibility(View.VISIBLE);
                progressGroup.setVisibility(View.GONE);
            }

            @SuppressLint("CheckResult")
            public void bind(File file) {
                nameView.setText(file.getName());
                // A file modified today shows its time from formatTime; a file from any earlier
                // day shows its date from formatDate.
                if (TimeFormatter.isToday(file.lastModified())) {
                    timeView.setText(TimeFormatter.formatTime(file.lastModified()));
                } else {
                    timeView.setText(TimeFormatter.formatDate(file.lastModified()));
                }

                String path = file.getAbsolutePath();
                // Directories get the folder mipmap. Other files request a thumbnail for the
                // current box code and the file's absolute path, with all remaining arguments left
                // zero, empty or null.
                if (file.isDirectory()) {
                    JCLoadManager.getInstance().displayImage(iconView, R.mipmap.icon_folder);
                } else {
                    JCLoadManager.getInstance().displayImage(iconView, JCBoxManager.getInstance().findCurrConnBoxCode(),
                            CacheConsts.ImageType.IMAGE_THUMB, null, "", 0L, "", 0L, path, 0L, 0, 0, 0, null);
                }
                // The listener is set again on every bind, so a recycled holder opens the path it
                // currently shows rather than the one it was first bound to.
                ViewUtils.setOnClick(itemView, o -> openPath(path));
            }

            private void openPath(final String path) throws Exception {
                // Uses the outer activity as the context for navigation.
                PageNavigator.openFile(activity, path);
            }
        }
    }
}
