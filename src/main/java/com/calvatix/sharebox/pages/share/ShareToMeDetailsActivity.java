/*
 * Shows the non-hidden entries of one local directory, whose path comes from the intent's "dir"
 * extra, and lets the user filter them by name, select some, delete them from disk, or pass them
 * to FileUploader with a chosen destination folder. Listing and filtering run on an RxJava io
 * thread and deliver their results on the main thread. `allFiles` holds the full listing,
 * `displayFiles` holds the filtered subset that the adapter shows, and `selectedFiles` holds the
 * checked entries. Almost every change to these ends in `refreshButtons`, which syncs the title,
 * the select-all label and the bottom bar with the selection.
 */
package com.calvatix.sharebox.pages.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.DisplayUtils;
import com.calvatix.sharebox.util.PathFormatter;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.utils.TimeFormatter;
import com.calvatix.sharebox.upload.FileUploader;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionHelper;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.calvatix.sharebox.widgets.dialog.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

@Deprecated
public class ShareToMeDetailsActivity extends BaseActivity {

    private static final String TAG = "ShareToMeDetailsActivity";

    private TextView titleView, pathSelectView, uploadButton, deleteLocalButton, selectAllButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout bottomBar;
    private ShareToMeDetailsAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * The directory being listed. It stays null until an intent brings a non-empty "dir" extra,
     * and `loadLocalFiles` does nothing while it is null.
     */
    private File currentFile;
    /**
     * Holds `this` so that lambdas and the inner adapter can reach the activity as a Context and
     * read its fields, such as `dataLock`.
     */
    private ShareToMeDetailsActivity activity = this;
    /**
     * The complete listing from the last load, minus hidden entries. The search filter reads it on
     * a background thread.
     */
    private List<File> allFiles = new ArrayList<>();
    /**
     * The subset of `allFiles` matching the search text. Its indexes are the adapter's data
     * positions, so `indexOf` here gives the row to refresh.
     */
    private List<File> displayFiles = new ArrayList<>();
    /**
     * A hash set of `File` objects, so the same path cannot be selected twice. It can still hold
     * files that the current filter hides.
     */
    private Set<File> selectedFiles = new HashSet<>();
    private Observable<List<File>> searchObservable = null;
    /**
     * Held around both writes to `allFiles` and around the io-thread read in `filterFiles`, so a
     * filter never walks the list while it is being replaced.
     */
    private Object dataLock = new Object();
    /**
     * Destination folder passed to the uploader. It defaults to "/file" and is replaced by the
     * path picker's result.
     */
    private String uploadPath = null;
    /**
     * Stays null until the path picker returns a display name together with a non-empty path.
     */
    private String uploadDisplayName = null;

    //===============================    View    ==================================

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_share_to_me_details);
        // The views and adapter must be set up before initIntent, which refreshes the title and
        // starts loading into the adapter.
        init();
        initPathViews();
        initIntent(this.getIntent());
    }

    @SuppressLint("CheckResult")
    private void init() {
        // Header views
        titleView = this.findViewById(R.id.tv_title);
        EditText etSearch = this.findViewById(R.id.et_search);
        RelativeLayout selectAllLayout = this.findViewById(R.id.button_all);
        selectAllButton = this.findViewById(R.id.tv_button_all);
        RelativeLayout buttonBack = this.findViewById(R.id.button_back);
        bottomBar = this.findViewById(R.id.rl_bottom);
        // bind events
        ViewUtils.setOnClick(buttonBack, this::onBackClick);
        // RxBinding click and text-change streams. The text stream emits the current text once on
        // subscribe, so `search` runs with the empty string right away.
        RxView.clicks(selectAllLayout)
                .subscribe(this::onSelectAllClick);
        RxTextView.textChanges(etSearch)
                .subscribe(this::search);
    }

    @SuppressLint("CheckResult")
    private void initPathViews() {
        LinearLayout pathSelectLayout = this.findViewById(R.id.ll_path_select);
        pathSelectView = this.findViewById(R.id.tv_path_select);
        refreshLayout = this.findViewById(R.id.swipe_refresh_layout_local);
        // A pull-to-refresh re-lists the same directory; `onFilesLoaded` or `onLoadError` turns
        // the spinner off again.
        refreshLayout.setOnRefreshListener(activity::loadLocalFiles);
        uploadPath = "/file";
        // The label is the localized prefix followed by the formatted upload path, and
        // `onActivityResult` rewrites it the same way.
        pathSelectView.setText(getResources().getString(R.string.my_box_file_exhibition_upload_path_select) + PathFormatter.format(uploadPath));
        uploadButton = this.findViewById(R.id.tv_upload);
        deleteLocalButton = this.findViewById(R.id.tv_delete_local);

        recyclerView = this.findViewById(R.id.rv_local);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new ShareToMeDetailsAdapter();
        recyclerView.setAdapter(adapter);
        closeDefaultAnimator(recyclerView);
        // bind events
        ViewUtils.setOnClick(pathSelectLayout, this::onPathSelectClick);
        ViewUtils.setOnClick(uploadButton, this::onUploadClick);
        ViewUtils.setOnClick(deleteLocalButton, this::onDeleteClick);
    }

    /**
     * With no selection, the title is the directory's name, or empty before a directory is known.
     * Otherwise the localized format string gets the selection count, for example 3 for three
     * checked files.
     */
    private void refreshTitle() {
        String title = currentFile == null ? "" : currentFile.getName();
        if (selectedFiles.isEmpty()) {
            titleView.setText(title);
        } else {
            String selectedTitle = getResources().getString(R.string.box_user_file_without_thumb_selected);
            titleView.setText(String.format(selectedTitle, selectedFiles.size()));
        }
    }

    /**
     * Upload and delete are enabled only with a selection, and the upload label gets the count
     * appended, e.g. "(2)". Example: with 5 rows shown and 5 selected, the select-all label
     * switches to cancel. With 4 of 5 selected, or 0 rows shown, it reads select-all. The bottom
     * bar is shown only while something is selected.
     */
    private void refreshButtons() {
        if (selectedFiles.isEmpty()) {
            uploadButton.setEnabled(false);
            deleteLocalButton.setEnabled(false);
            this.uploadButton.setText(activity.getResources().getString(R.string.upload));
        } else {
            uploadButton.setEnabled(true);
            deleteLocalButton.setEnabled(true);
            this.uploadButton.setText(activity.getResources().getString(R.string.upload) + "(" + selectedFiles.size() + ")");
        }
        if (displayFiles.isEmpty()) {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_select));
        } else if (selectedFiles.size() < displayFiles.size()) {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_select));
        } else {
            selectAllButton.setText(getResources().getString(R.string.my_box_file_exhibition_all_cancel));
        }
        refreshTitle();
        if (selectedFiles.isEmpty()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the io scheduler. It does a case-insensitive substring match on file names, so the
     * empty string matches every entry. It emits one list and completes.
     */
    private void filterFiles(final CharSequence sequence, ObservableEmitter emitter) throws Exception {
        ArrayList<File> filteredList = new ArrayList<>();
        synchronized (dataLock) {
            for (int i = 0; i < allFiles.size(); i++) {
                File currFile = allFiles.get(i);
                if (currFile != null && currFile.getName().toLowerCase().contains(sequence.toString().toLowerCase())) {
                    filteredList.add(currFile);
                }
            }
        }
        emitter.onNext(filteredList);
        emitter.onComplete();
    }

    /**
     * Runs on the main thread with the filter result. It replaces the shown rows but leaves
     * `selectedFiles` untouched.
     */
    private void updateDisplayList(List<File> result) throws Exception {
        displayFiles.clear();
        displayFiles.addAll(result);
        adapter.setData(displayFiles);
        refreshButtons();
    }

//===============================    Local Files    ==================================

    @SuppressLint("CheckResult")
    private void loadLocalFiles() {
        JCLog.i(TAG, "getLocalFiles())");
        // Each of the three guards logs and returns before any dialog or subscription is created,
        // so a bad path leaves the screen empty without an error hint.
        if (currentFile == null) {
            JCLog.e(TAG, "mCurrentFile is null!");
            return;
        }
        if(!currentFile.exists()) {
            JCLog.e(TAG, "mCurrentFile is not exists!");
            return;
        }
        if(!currentFile.isDirectory()) {
            JCLog.e(TAG, "mCurrentFile is not directory!");
            return;
        }
        Observable<ArrayList<File>> observable = Observable.create(activity::listLocalFiles);
        adapter.showFooterHint(R.string.hint_loading);
        // The blocking loading dialog appears only when nothing has been listed yet. Later
        // refreshes rely on the swipe spinner instead.
        if (allFiles.isEmpty()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.show();
        }
        // The directory is listed on the io scheduler and the result is handled on the main
        // thread, where the views can be touched.
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onFilesLoaded, this::onLoadError);
    }

    /**
     * Called on creation and again from `onNewIntent`. A missing or empty "dir" extra keeps the
     * previous `currentFile`, so a new intent without a path reloads the old directory.
     */
    private void initIntent(Intent intent) {
        JCLog.i(TAG, "initIntent()");
        if (intent == null) {
            JCLog.e(TAG, "initIntent():intent is null!");
            return;
        }
        String path = intent.getStringExtra("dir");
        JCLog.i(TAG, "initIntent() path=" + path);
        if (!TextUtils.isEmpty(path)) {
            currentFile = new File(path);
        }
        JCLog.i(TAG, "initIntent() mCurrentFile=" + currentFile);
        refreshTitle();
        loadLocalFiles();
    }

    /**
     * Runs on the io scheduler. `listFiles` returns null when the path cannot be read as a
     * directory. That case and the empty case both emit an empty list, so the subscriber still
     * sees exactly one result.
     */
    private void listLocalFiles(ObservableEmitter emitter) throws Exception {
        File[] files = currentFile.listFiles();

        ArrayList<File> filteredList = new ArrayList<>();
        if (null != files && files.length > 0) {
            for (File file : files) {
                // skip hidden files
                if (!file.getName().startsWith(".")) {
                    filteredList.add(file);
                }
            }

            // Entries are ordered by the comparator for local modification time, ascending.
            Collections.sort(filteredList, FileComparators.getComparator(FileComparators.SORT_LOCAL_TIME_ASC));
            emitter.onNext(filteredList);
            emitter.onComplete();
        } else {
            emitter.onNext(filteredList);
            emitter.onComplete();
        }
    }

    /**
     * Runs on the main thread. It swaps in the new listing under the lock, then resets the shown
     * rows to the whole listing. `clearSelection` then empties the selection and refreshes the
     * title and buttons.
     */
    private void onFilesLoaded(ArrayList<File> files) throws Exception {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The hint only reaches the screen if the adapter has already inflated its empty-state
        // row.
        if (files.isEmpty()) {
            adapter.showFooterHint(R.string.hint_load_empty);
        }
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
        synchronized (dataLock) {
            allFiles.clear();
            allFiles.addAll(files);
        }
        displayFiles.clear();
        displayFiles.addAll(allFiles);
        adapter.setData(displayFiles);
        clearSelection();
    }

    /**
     * Logs the message (the text "null" when the throwable has none), hides the progress
     * indicators, and puts the failure hint in the empty-state row.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        String message = String.valueOf(throwable.getMessage());
        Objects.requireNonNull(message);
        JCLog.e(TAG, message);
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        adapter.showFooterHint(R.string.hint_load_fail);
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
    }

//===============================    Events    ==================================

    private void onBackClick(Object o) throws Exception {
        this.finish();
    }

    /**
     * The picker's result comes back through `onActivityResult` with the same request code, 6.
     */
    private void onPathSelectClick(Object o) throws Exception {
        PageNavigator.openPathSelect(activity, uploadPath, 6);
    }

    /**
     * The button stays disabled while the permission request is pending, which blocks repeated
     * taps. Each permission outcome, and `upload`, enables it again.
     */
    private void onUploadClick(Object o) throws Exception {
        uploadButton.setEnabled(false);
        requestUploadPermission();
    }

    /**
     * Compares only counts. With 3 of 3 shown rows selected, a tap clears everything. With 2 of 3
     * selected, `selectFiles` replaces the selection with exactly the shown rows, dropping picks
     * that the filter hides.
     */
    private void onSelectAllClick(Unit unit) throws Exception {
        if (selectedFiles.size() < displayFiles.size()) {
            // select all
            selectFiles(displayFiles);
        } else {
            clearSelection();
        }
    }

    /**
     * Ignores taps when nothing is selected. Otherwise it asks for confirmation, with the
     * selection count in the dialog title.
     */
    private void onDeleteClick(Object o) throws Exception {
        if (selectedFiles.isEmpty()) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        // Cancelling also drops the whole selection, not just the dialog.
        dialog.setOnLeftClick(v -> onDeleteCancel(dialog, v));
        dialog.setOnRightClick(v -> onDeleteConfirm(dialog, v));
        dialog.setTitleText(String.format(getResources().getString(R.string.delete_dialog_title), selectedFiles.size()));
        dialog.setMessageText(getResources().getString(R.string.photo_album_delete_hint));
        dialog.showDialog();
    }

    private void onDeleteCancel(final ConfirmDialog dialog, View v) {
        dialog.dismissDialog();
        JCLog.i(TAG, "delete() onBtnLeftClicked()");
        clearSelection();
    }

    private void onDeleteConfirm(final ConfirmDialog dialog, View v) {
        dialog.dismissDialog();
        JCLog.i(TAG, "delete() onBtnRightClicked()");
        // The selection is copied before the lists are changed; the files are deleted from disk
        // first, only those gone from disk are removed from both lists, and the selection is
        // cleared last because the loop reads it.
        ArrayList<File> selectedList = new ArrayList<>(selectedFiles);
        for (File file : selectedFiles) {
            // Because of the short-circuit, a file already missing from disk counts as removed.
            // Example: selecting a.txt (deleted) and b.txt (delete returns false) removes only
            // a.txt from the lists.
            if (file.exists() && !file.delete()) {
                JCLog.e(TAG, "delete failed: " + file.getName());
                selectedList.remove(file);
            }
        }
        synchronized (dataLock) {
            allFiles.removeAll(selectedList);
        }
        displayFiles.removeAll(selectedList);
        adapter.setData(displayFiles);
        clearSelection();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the upload path and its label as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 6 && data != null) {
            String path = data.getStringExtra("newParent");
            String folderName = data.getStringExtra("displayName");
            // An empty returned path keeps the previous destination, but the label is still
            // rewritten from `uploadPath`.
            if (!TextUtils.isEmpty(path)) {
                uploadPath = path;
                uploadDisplayName = folderName;
            }
            pathSelectView.setText(getResources().getString(R.string.my_box_file_exhibition_upload_path_select) + PathFormatter.format(uploadPath));
        }
    }

//===============================    Upload    ==================================

    private void requestUploadPermission() {
        // STORAGE group request. Only the granted branch uploads. The other two branches just
        // enable the button again, and the rationale branch also shows a toast.
        PermissionHelper.with(activity)
                .permissions(PermissionConstants.PermissionGroup.STORAGE)
                .callback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        upload();
                    }

                    @Override
                    public void onPermissonReject(String[] permisson) {
                        uploadButton.setEnabled(true);
                    }

                    @Override
                    public void shouldShowRational(String[] permisson) {
                        JCToast.show(activity.getResources().getString(R.string.permission_storage_denied));
                        uploadButton.setEnabled(true);
                    }
                }).request();
    }

    @SuppressLint("CheckResult")
    private void upload() {
        // The selection is copied first because `clearSelection` below empties the set.
        ArrayList<File> selectedList = new ArrayList<>(selectedFiles);
        FileUploader.upload(activity, selectedList, uploadPath, uploadDisplayName);
        // The navigator call comes right after the upload is handed off, and the selection is then
        // cleared so the screen is ready for a new pick.
        PageNavigator.onUploadStarted(activity);
        uploadButton.setEnabled(true);
        clearSelection();
    }

//===============================    select related    ==================================

    private void selectFile(File file) {
        // Adding a file that is already selected does nothing, not even a refresh. A file hidden
        // by the filter is still added, but has no row to redraw.
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);
            int position = displayFiles.indexOf(file);
            if (position >= 0) {
                this.adapter.notifyItemChanged(position);
            }
            refreshButtons();
        }
    }

    /**
     * Unlike `selectFile`, this always refreshes the buttons, even when the file was not selected.
     */
    private void deselectFile(File file) {
        selectedFiles.remove(file);
        int position = displayFiles.indexOf(file);
        if (position >= 0) {
            this.adapter.notifyItemChanged(position);
        }
        refreshButtons();
    }

    /**
     * Redraws every shown row so that each checkbox and background picks up the empty selection.
     */
    private void clearSelection() {
        selectedFiles.clear();
        this.adapter.notifyItemRangeChanged(0, displayFiles.size());
        refreshButtons();
    }

    /**
     * Replaces rather than extends the selection, then redraws every shown row.
     */
    private void selectFiles(List<File> files) {
        selectedFiles.clear();
        selectedFiles.addAll(files);
        this.adapter.notifyItemRangeChanged(0, displayFiles.size());
        refreshButtons();
    }

//===============================    other    ==================================

    private void search(CharSequence sequence) throws Exception {
        // Each keystroke builds and subscribes a new filter run. Each result replaces the shown
        // rows through `updateDisplayList` on the main thread.
        searchObservable = Observable.create(d -> filterFiles(sequence, d));
        searchObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateDisplayList);
    }

    @Override
    public void onBackPressed() {
        // While anything is selected, the first back press only clears the selection. The next one
        // closes the screen.
        if (selectedFiles.isEmpty()) {
            this.finish();
        } else {
            clearSelection();
        }
    }

//===============================    Override    ==================================

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(TAG, "onNewIntent()");
        initIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
        // Stops the pull-to-refresh spinner so it is not left running while the screen is paused.
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
    }

//===============================    Adapter    ==================================

    class ShareToMeDetailsAdapter extends RecyclerView.Adapter<ShareToMeDetailsAdapter.FileViewHolder> {

        /**
         * The adapter's own copy of the rows, filled in `applyData`. Row positions 0 to size-1 map
         * to it directly.
         */
        private List<File> items;
        /**
         * Kept after inflation so that `showFooterHint` can change its text later. It stays null
         * until the list is shown with no data.
         */
        private View emptyView = null;
        /**
         * Row type codes used by `getItemViewType` and the holder constructor. Rows that are
         * neither empty nor footer get the item type.
         */
        private int viewTypeItem = 0;
        private int viewTypeEmpty = 3;
        private int viewTypeFooter = 4;

        ShareToMeDetailsAdapter() {
            super();
            items = new ArrayList<>();
            this.setHasStableIds(false);
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = null;
            // The empty-state row is remembered in `emptyView`. Footer and item rows are created
            // fresh and not stored.
            if (viewType == viewTypeEmpty) {
                emptyView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_my_box_folder_empty, parent, false);
                return new FileViewHolder(viewTypeEmpty, emptyView);
            } else if (viewType == viewTypeFooter) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_footer, parent, false);
                return new FileViewHolder(viewTypeFooter, itemView);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_my_box_folder_adapter, parent, false);
                return new FileViewHolder(viewTypeItem, itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            int itemViewType = this.getItemViewType(position);
            // The empty-state row has no data to bind. The footer only shows the row count.
            if (itemViewType == viewTypeEmpty) {
                return;
            }
            if (itemViewType == viewTypeFooter) {
                holder.bindFooter();
                return;
            }
            File myBoxFile = items.get(position);
            holder.bind(myBoxFile);

        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 files the count is 4, so positions 0–2 are files and 3 is the
            // footer. With no files the count is 1, and position 0 is the empty-state row.
            if (position == 0 && getDataCount() == 0) {
                return viewTypeEmpty;
            } else if (!items.isEmpty() && position == items.size()) {
                return viewTypeFooter;
            } else {
                return viewTypeItem;
            }
        }

        /**
         * One extra row beyond the data: the footer when there is data, the empty-state row when
         * there is none.
         */
        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        public int getDataCount() {
            return items.size();
        }

        /**
         * Ids are plain positions, and stable ids are switched off in the constructor.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The list passed in is not copied here. `applyData` copies it later, on the main thread,
         * when the posted task runs.
         */
        @SuppressLint("CheckResult")
        public void setData(List<File> data) {
            synchronized (activity.dataLock) {
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(integer -> this.applyData(data, integer));
            }
        }

        /**
         * First it reports every current row as removed, then it refills `items` and signals a
         * full change. After that it scrolls to the last fully visible position when that position
         * is greater than 0.
         */
        private void applyData(final List<File> data, Integer integer) throws Exception {
            this.notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(data);
            this.notifyDataSetChanged();
            if (recyclerView != null) {
                WrapContentLinearLayoutManager lm = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                if (lm != null) {
                    int lastV = lm.findLastCompletelyVisibleItemPosition();
                    JCLog.i(TAG, "TEST:setData findLastCompletelyVisibleItemPosition=" + lastV);
                    if (lastV > 0) {
                        recyclerView.scrollToPosition(lastV);
                    }
                }
            }
        }

        /**
         * Despite the name, the text goes to the empty-state row, not the footer. When that row
         * has not been inflated yet, the hint is dropped.
         */
        @SuppressLint("CheckResult")
        public void showFooterHint(int textID) {
            if (null == emptyView) {
                return;
            }
            // Off the main thread, the view update is posted to the main scheduler instead of
            // touching the view directly.
            if (MyApplication.getInstance().isMainThread()) {
                ((TextView) emptyView.findViewById(R.id.text)).setText(textID);
            } else {
                Observable.just(1)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(integer -> showEmptyHint(textID, integer));
            }
        }

        private void showEmptyHint(final int textID, Integer integer) throws Exception {
            ((TextView) emptyView.findViewById(R.id.text)).setText(textID);
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            // footer view
            TextView countText;
            // item data view
            View selectBackground;
            ImageView iconView;
            TextView nameText;
            TextView sizeText;
            TextView timeText;
            CheckBox checkBox;
            View checkClickArea; // 点击 checkClickArea 时也触发 checkBox click

            /**
             * Only the views of the given row type are looked up. An empty-state holder leaves
             * every field null.
             */
            FileViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                if (viewTypeFooter == viewType) {
                    countText = itemView.findViewById(R.id.tv_count);
                } else if (viewTypeItem == viewType) {
                    nameText = itemView.findViewById(R.id.name);
                    timeText = itemView.findViewById(R.id.time);
                    sizeText = itemView.findViewById(R.id.size);
                    checkBox = itemView.findViewById(R.id.checkbox);
                    iconView = itemView.findViewById(R.id.icon);
                    selectBackground = itemView.findViewById(R.id.v_background);
                    checkClickArea = itemView.findViewById(R.id.v_check_click_area);
                }
            }

            /**
             * Fills the name, modification time and size, then mirrors the selection into both the
             * checkbox and the background. Folders get a fixed icon, and files get a thumbnail
             * request keyed by their absolute path and the connected box code.
             */
            @SuppressLint("CheckResult")
            public void bind(File file) {
                nameText.setText(file.getName());
                timeText.setText(TimeFormatter.format(file.lastModified()));
                sizeText.setText(DisplayUtils.formatSize(file.length()));

                boolean isSelected = selectedFiles.contains(file);
                checkBox.setChecked(isSelected);
                selectBackground.setSelected(isSelected);

                String filePath = file.getAbsolutePath();
                if (file.isDirectory()) {
                    JCLoadManager.getInstance().displayImage(iconView, R.mipmap.icon_folder);
                } else {
                    JCLoadManager.getInstance().displayImage(iconView,
                            JCBoxManager.getInstance().findCurrConnBoxCode(),
                            CacheConsts.ImageType.IMAGE_THUMB, null, "", 0L, "", 0L,
                            filePath, 0L, 0, 0, 0, null);
                }

                // bind events
                RxView.clicks(itemView).subscribe(unit -> openFile(filePath, file, unit));
                // RxBinding delivers this click after the checkbox has toggled itself, so
                // `onCheckChanged` reads the new state.
                RxView.clicks(checkBox).subscribe(unit -> this.onCheckChanged(file, unit));
                checkClickArea.setOnClickListener(this::onCheckAreaClick);
            }

            private void onCheckChanged(final File file, Unit unit) throws Exception {
                // The checked state after the tap decides whether the file is added to or removed
                // from the selection.
                boolean isSelected = checkBox.isChecked();
                if (isSelected) {
                    selectFile(file);
                } else {
                    deselectFile(file);
                }
            }

            private void onCheckAreaClick(View v) {
                checkBox.performClick();
            }

            /**
             * With no selection, the file is opened in the previewer along with the shown list and
             * a bundle carrying its path and the "image_local" tag.
             */
            private void openFile(final String filePath, final File file, Unit unit) throws Exception {
                // while selecting, a click toggles the selection instead of opening the file
                if (!selectedFiles.isEmpty()) {
                    checkBox.performClick();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("file_path", filePath);
                    bundle.putString("op_tag", "image_local");
                    JCPreviewManager.getInstance().openLocalCache(filePath, displayFiles)
                            .openLocalFile(activity, filePath, filePath, file, bundle);
                }
            }

            /**
             * Shows the number of rows in the adapter's list, followed by a fixed suffix.
             */
            public void bindFooter() {
                countText.setText(items.size() + "项");
            }
        }
    }
}
