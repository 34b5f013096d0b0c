/*
 * Shows the device's local images or videos as a four-column grid grouped by album folder, with a
 * popup for switching albums. setContent reads the "type" extra and builds the views. The first
 * onResume asks for storage permission before loading; later resumes and pull-to-refresh reload
 * directly. loadFiles runs queryFiles on an io thread, where the scan callbacks pass a map to
 * emitDirFiles. emitDirFiles stores the map in albumMap, picks and marks currentDir, and emits
 * that album's list. onFilesReceived then copies the list into items on the main thread and hands
 * it to the adapter.
 */
package com.calvatix.jcrc.ui.localimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.remote.play.PlayManager;
import lib.core.app.action.FileOpener;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.AlbumPopupWindow;
import com.calvatix.sharebox.Constants.FileType;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionDialogs;
import com.calvatix.sharebox.permission.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 手机相册（图片和视频）
 */
public class JcrcLocalImageAndVideoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "JcrcLocalImageAndVideoActivity";
    /**
     * Same object as this; used as the Context and activity reference, including inside the
     * anonymous permission callback.
     */
    private JcrcLocalImageAndVideoActivity activity = this;
    private RecyclerView recyclerView;
    private MaterialProgressBar progressBar;
    /**
     * Grid column count; rows of the full-width view types span all four columns.
     */
    private final int spanCount = 4;
    private FileGridAdapter adapter;
    private View emptyView = null;
    /**
     * Set in initViews from mediaType; stays UNKNOWN when the type is neither "image" nor "video".
     */
    private JCEventType eventType = JCEventType.UNKNOWN;
    /**
     * False until the first onResume; decides between requesting permission and a plain reload.
     */
    private boolean initialized = false;
    private int emptyImageRes   = 0;
    private ImageView emptyImageView;
    private TextView hintView;

    /**
     * Cleared and refilled on each result or album switch, then passed to the adapter as its data.
     */
    private List<FileCommonBean> items = Collections.synchronizedList(new ArrayList<>());
    private SwipeRefreshLayout refreshLayout;

    AppCompatTextView albumTitle;
    AlbumPopupWindow  albumPopup;
    /**
     * Null until the first emission, which selects the first directory in the scanned list.
     */
    private CustomScanDirEntity.CustomScanDirBean currentDir = null;
    private String mediaType;//获取图片或者视频
    /**
     * Maps each album's showName to its file list, plus JCLocalFileManager.KEY to the list of
     * directory beans; replaced on every scan callback.
     */
    private HashMap<String, List> albumMap;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        //判断是图片还是视频
        Intent intent = getIntent();
        // If the extra is missing, mediaType is null and the String switch in initViews throws a
        // NullPointerException.
        mediaType = intent.getStringExtra("type");
        setContentView(R.layout.activity_local_image);
        initViews();
    }

    private void initViews() {
        RelativeLayout  goBack    = findViewById(R.id.button_back);
        albumTitle = findViewById(R.id.atv_album_select);
        View toolbarView = findViewById(R.id.view_toolbar);
        albumPopup = new AlbumPopupWindow(activity, toolbarView);
        albumPopup.setOnAlbumSelectListener(this::onAlbumSelected);

        ViewUtils.setOnClick(albumTitle, this::onAlbumClick);
        ViewUtils.setOnClick(goBack, this::onBackClick);
        progressBar = findViewById(R.id.mpb_loading);
        this.recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        //根据type区分
        switch (mediaType) {
            case "image":
                this.eventType = JCEventType.UNBACKUP_IMAGE_PATH_LIST;
                this.emptyImageRes = R.mipmap.empty_img;
                break;
            case "video":
                this.eventType = JCEventType.UNBACKUP_VIDEO_PATH_LIST;
                this.emptyImageRes = R.mipmap.empty_video;
                break;
            default:
                break;
        }
        initRecyclerView();
    }

    public JcrcLocalImageAndVideoActivity() {
    }

    /**
     * Switches the grid to the chosen album by looking up its showName in the last scan map; an
     * album with no entry shows an empty grid.
     */
    private void onAlbumSelected(CustomScanDirEntity.CustomScanDirBean item) {
        currentDir = item;
        albumTitle.setText(currentDir.showName);
        List fileTypeList = albumMap.get(currentDir.showName);
        items.clear();
        if (fileTypeList != null)
            items.addAll(fileTypeList);
        else
            items.addAll(new ArrayList());
        adapter.setData(items);
    }

    private void onAlbumClick(Object o) throws Exception {
        albumPopup.show();
    }

    private void onBackClick(Object o) throws Exception {
        finish();
    }

    @SuppressLint("CheckResult")
    private void initRecyclerView() {
        JCLog.i(TAG, "initRecyclerview");
        this.adapter = new FileGridAdapter(mediaType);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);


        //设置对齐
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);


                return itemViewType == 0 || 3 == itemViewType || 4 == itemViewType ? spanCount : 1;
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        this.activity.closeDefaultAnimator(this.recyclerView);
        this.adapter.setOnItemClickListener(this::openFile);
        // Inflated against the RecyclerView for layout params but not attached; it becomes the
        // adapter header and shows the loading hint until data arrives.
        this.emptyView = LayoutInflater.from(activity).inflate(R.layout.view_album_empty, this.recyclerView, false);
        this.hintView = emptyView.findViewById(R.id.tv_hint);
        this.hintView.setText(R.string.hint_loading);
        this.emptyImageView = emptyView.findViewById(R.id.iv_no_image);
        this.emptyImageView.setImageResource(this.emptyImageRes);
        this.adapter.addHeaderView(emptyView);
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Detaches this screen from the shared file manager so scan callbacks no longer reach a
        // destroyed activity.
        JCLocalFileManager.getInstance().setLocalFileListenerNull();
        albumPopup.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause");
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads without asking for permission again; queryFiles checks it
        // itself.
        loadFiles(mediaType);
    }

    @Override
    public void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume");
        // Only the first resume goes through the permission request. Every permission callback
        // loads anyway, so later resumes skip straight to a reload.
        if (initialized == false) {
            checkPermissionAndLoad(false);
            initialized = true;
        } else {
            loadFiles(mediaType);
        }
    }

    /**
     * 每获取到新的文件时,调用此方法,以便同步到ui
     */
    private void onFilesLoaded(ObservableEmitter emitter, HashMap map) {
        // Called for each partial scan batch; emits the current album without completing, so the
        // grid can fill in progressively.
        emitDirFiles(emitter,map);
    }

    private void onFilesLoadFinished(ObservableEmitter emitter, HashMap map) {
        emitDirFiles(emitter,map);
        // Completing after the last emission triggers onQueryDone, which hides the progress bar.
        emitter.onComplete();
    }

    private void emitDirFiles(ObservableEmitter<List<FileCommonBean>> emitter, HashMap map) {
        albumMap = map;
        // An empty directory list makes get(0) throw when no album has been chosen yet.
        List  dirList = (List) albumMap.get(JCLocalFileManager.KEY);
        if (currentDir == null){
            ((CustomScanDirEntity.CustomScanDirBean)dirList.get(0)).state = true;
            currentDir = (CustomScanDirEntity.CustomScanDirBean) dirList.get(0);
        }else{
            // Marks only directories whose showName matches the current album as selected, and
            // clears the flag on all others.
            for (int i = 0; i < dirList.size(); i++){
                if (((CustomScanDirEntity.CustomScanDirBean)dirList.get(i)).showName.equals(currentDir.showName)){
                    ((CustomScanDirEntity.CustomScanDirBean)dirList.get(i)).state = true;
                }else{
                    ((CustomScanDirEntity.CustomScanDirBean)dirList.get(i)).state = false;
                }
            }
        }
        //更新弹窗adapter数据
        albumPopup.setData(dirList);
        // An album missing from the new map emits an empty list, so the grid is cleared instead of
        // keeping stale items.
        List list = (List) albumMap.get(currentDir.showName);
        if (list != null){
            emitter.onNext(list);
        }else{
            emitter.onNext(new ArrayList<>());
        }
    }

    @SuppressLint("CheckResult")
    private void loadFiles(final String mediaType) {
        showProgressAsync();

        // queryFiles runs on the io scheduler. Each emitted list, any error and completion are
        // handled on the main thread.
        Observable.<List<FileCommonBean>>create((emitter) -> queryFiles(mediaType, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<FileCommonBean> result) -> onFilesReceived(result),
                        (error) -> onLoadError(error),
                        () -> onQueryDone());
    }

    private void queryFiles(final String mediaType, ObservableEmitter emitter) throws Exception {

        // Without storage permission nothing is scanned and the emitter completes with no item.
        if (PermissionHelper.with(activity).hasPermission(PermissionConstants.PermissionGroup.STORAGE)) {
            // The emitter is captured by both callbacks, so every batch and the final result flow
            // into this one Observable.
            JCLocalFileManager.getInstance().startFileLoad(mediaType, (map) -> onFilesLoaded(emitter, map), (map) -> onFilesLoadFinished(emitter, map), new ArrayList<com.calvatix.sharebox.Constants.FileCategory>() {});
        } else {
            emitter.onComplete();
        }
    }

    @SuppressLint("CheckResult")
    private void openFile(FileCommonBean fileBean) {
        JCLog.i(TAG, "TEST_ADAPTER openFile:" + fileBean);
        String localPath = fileBean.getLocalPath();
        // Existence is checked only for a non-empty path; an empty path goes on to the open step.
        if (!TextUtils.isEmpty(localPath) && !new File(localPath).exists()) {
            JCToast.show("文件不存在");
            return;
        }
        switch (this.mediaType) {
            case "image":
                // The preview receives the whole current album as its gallery; the cast requires
                // the stored list to be an ArrayList.
                ArrayList<FileCommonBean> data = (ArrayList<FileCommonBean>) albumMap.get(currentDir.showName);
                PlayManager.getInstance().openImagePreview(activity, fileBean, data, false);
                break;

            case "video":
                FileOpener.open(this.activity, fileBean, "video");
                break;

            default:
                break;
        }
    }

    /**
     * needHideRefresh stops the refresh spinner after any callback; this class only passes false.
     */
    private void checkPermissionAndLoad(boolean needHideRefresh) {
        if (initialized) {
            loadFiles(this.mediaType);
            return;
        }
        PermissionHelper.with(activity)
                .permission(PermissionConstants.PermissionGroup.STORAGE)
                .callback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        loadFiles(mediaType);
                        if (needHideRefresh) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onPermissonReject(String[] permisson) {
                        loadFiles(mediaType);
                        // Loading still runs after a rejection; without permission queryFiles
                        // completes with no items, and the dialog explains the denial.
                        PermissionDialogs.showRejectDialog(activity, this, permisson);
                        if (needHideRefresh) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void shouldShowRational(String[] permisson) {
                        loadFiles(mediaType);
                        JCToast.show(MyApplication.getInstance().getString(R.string.permission_storage_denied));
                        if (needHideRefresh) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }).request();
    }

    @SuppressLint("CheckResult")
    private void showProgressAsync() {
        // Routes the visibility change through the main-thread scheduler so it lands on the UI
        // thread whichever thread calls it.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((item) -> showProgressBar(item));
    }

    @SuppressLint("CheckResult")
    private void hideProgressAsync() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((item) -> hideProgressBar(item));
    }

    private void showProgressBar(Integer integer) throws Exception {
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideProgressBar(Integer integer) throws Exception {
        // INVISIBLE keeps the bar's layout space, so the screen does not shift when loading ends.
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * May run several times per load, once per batch; each call replaces items completely rather
     * than appending.
     */
    private void onFilesReceived(List item) throws Exception {
        albumTitle.setText(currentDir.showName);
        items.clear();
        items.addAll(item);
        this.adapter.setData(this.items);
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Leaves the current items as they were; it only stops the spinner and hides the progress bar.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        hideProgressAsync();
    }

    /**
     * Runs after the final batch, or at once when storage permission is missing.
     */
    private void onQueryDone() throws Exception {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        hideProgressAsync();
    }

}
