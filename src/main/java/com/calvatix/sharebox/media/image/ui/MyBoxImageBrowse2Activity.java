/*
 * An Android activity that shows a swipeable, full-screen gallery of images, with a title bar, an
 * action menu and an info popup for the image on screen. initData filters the application's
 * soft-reference list into fileList and hands a copy to ImagePagerAdapter. A page listener keeps
 * currentIndex equal to the shown page, and refreshUi redraws the upload and download buttons for
 * that entry. An event receiver, registered in setContent and unregistered in onDestroy, patches
 * fileList when files are favourited, renamed or deleted, or when transfer tasks change or finish.
 * Menu actions pass the current entry to MediaActionUtil or open folder pickers, whose results
 * return through onActivityResult by request code.
 */
package com.calvatix.sharebox.media.image.ui;

import android.annotation.SuppressLint;
import com.bumptech.glide.Glide;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.annotation.Route;
import app.box.JcrcManager;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.favoritebean.FavoriteItem;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.share.ShareManager;
import com.calvatix.sharebox.media.image.view.photoview.PhotoView;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.AliceConstants;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;

/**
 * Implements CustomAdapt so screen adaptation uses a 320 dp design size, measured on width in
 * landscape and on height in portrait; see isBaseOnWidth and getSizeInDp.
 */
@Route
public class MyBoxImageBrowse2Activity extends BaseActivity implements CustomAdapt {
    private static final String TAG = "MyBoxImageBrowse2Activity";
    /**
     * Always this instance; lambdas and inner classes pass it as the Activity to MediaActionUtil,
     * PageRouter, Glide and the popups.
     */
    private MyBoxImageBrowse2Activity activity = this;
    /**
     * Entries in display order, indexed by currentIndex. Writes from the event receiver and the
     * task loader are wrapped in synchronized blocks. The adapter keeps its own list, filled by
     * setData or replaceItems, but the bean objects are shared, so field changes made here are
     * seen by the pages.
     */
    private final ArrayList<FileCommonBean> fileList = new ArrayList<>();
    private String opTag;
    /**
     * When true, directPlay runs as soon as initData has positioned the pager.
     */
    private boolean isOpScreen;
    /**
     * Restored from saved state in setContent. loadData uses it together with savedPage once after
     * recreation and then resets both.
     */
    private Intent pendingIntent = null;
    /**
     * Page saved by onSaveInstanceState; -1 means there is nothing to restore.
     */
    private int savedPage = -1;
    /**
     * Index in fileList of the page on screen. It is moved by onPageSelected and limited to size -
     * 1 after each load or refresh.
     */
    private int currentIndex = 0;
    private ConstraintLayout titleLayout;

    private ViewPager viewPager;//图片浏览
    private ImageView moreView;//更多
    private ImageView downloadView;//下载
    private ImageView onScreenPlayView;//投屏
    private ImageView uploadView;//上传
    /**
     * refreshUi hides it when both copies exist and makes it INVISIBLE otherwise, so it still
     * takes layout space in those cases.
     */
    private ImageView placeholderView;//占位的图片
    private TextView titleText;
    /**
     * Created on first use in showInfoPop and reused after that.
     */
    private FileInfoPopup infoPopup;
    private ImagePagerAdapter adapter;
    /**
     * Created on first use in showMoreActionPop and reused, so the favourite event can check
     * isShowing and rebuild it in place.
     */
    private MoreActionPopupWindow morePopup;
    private View maskView;

    private Animation fadeAnimation;
    /**
     * Built once in toggleTitleView from the title height at that moment, then reused for every
     * show.
     */
    private Animation titleAnimation;
    private Animation.AnimationListener titleShowListener;
    private Animation.AnimationListener titleHideListener;
    private View rootView;

    /**
     * Start folder of the folder picker opened by startUploadPicker.
     */
    private final String albumPath = BoxFolderUtil.joinPath("/file", "相册");
    /**
     * Taken from the application instance when the activity object is created; used for menu
     * labels and colours.
     */
    private final Resources resources = MyApplication.getInstance().getResources();
    /**
     * Each branch updates fileList for one event type, then redraws with refresh when the page set
     * changes or with refreshUi when only the buttons change. An event for a file that is not in
     * this gallery returns early.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            JCLog.i(TAG, "JCEvent getType()=" + event.getType());
            switch (event.getType()) {
                case FILE_FAVORITE:
                    FileCommonBean commonBean = (FileCommonBean) event.getData();
                    if (commonBean != null && !TextUtils.isEmpty(commonBean.getPath())) {
                        synchronized (fileList) {
                            // indexOf depends on FileCommonBean.equals. The incoming bean replaces
                            // the stored one, so the menu reads its favourite flag.
                            final int position = fileList.indexOf(commonBean);
                            if (position >= 0) {
                                fileList.set(position, commonBean);
                            } else {
                                return;
                            }
                        }
                        // An open menu is rebuilt so that it offers favourite or unfavourite
                        // according to the new flag.
                        if (morePopup != null && morePopup.isShowing()) {
                            showMoreActionPop();
                        }
                    } else {
                        return;
                    }
                    break;
                case FILE_CHANGE:
                    // 文件重命名后更新相册图片的名字
                    synchronized (fileList) {
                        // When onRenameInMulti returns true, the cache is pointed at the updated
                        // list so that a later reload from it sees the new name, and the pages are
                        // rebuilt.
                        if (onRenameInMulti(event, fileList, FileCommonBean.class)) {
                            MyApplication.getInstance().setArrayListSoftReference(fileList);
                            refresh();
                        }
                    }
                    break;

                case FILE_DELETE_SAFEBOX_REMOTE: {//更新fileList，清空远程信息
                    FileCommonBean bean = (FileCommonBean) event.getData();
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_REMOTE bean=" + bean);
                    synchronized (fileList) {
                        final int position = fileList.indexOf(bean);
                        // A negative position means the file is not in this gallery.
                        if (position < 0) return;
                        // With no local copy left the entry has nothing to show, so it is dropped
                        // and the activity closes once the list is empty. Otherwise only its
                        // remote fields are cleared and it stays on screen.
                        if (TextUtils.isEmpty(bean.getLocalPath())) {
                            fileList.remove(bean);
                            if (fileList.isEmpty() && !isFinishing()) {
                                finish();
                            } else {
                                refresh();
                            }
                        } else {
                            bean.clearRemoteInfo();
                            fileList.set(position, bean);
                            refreshUi();
                        }
                    }
                }
                break;

                case FILE_DELETE_LOCAL_LIST: {
                    //更新fileList，清空本地信息
                    List<?> beans = event.getDataList();
                    JCLog.i(TAG, "FILE_DELETE_LOCAL_LIST beans:" + beans);
                    // Only the first bean of the event is examined, and the branch acts only when
                    // it is the entry now on screen.
                    if (beans == null || beans.isEmpty()) return;

                    FileCommonBean bean = (FileCommonBean) beans.get(0);
                    if (bean == null) return;

                    if (!bean.equals(fileList.get(currentIndex))) {//不是当前文件，需要忽略
                        return;
                    }

                    synchronized (fileList) {
                        int position = fileList.indexOf(bean);
                        if (position < 0) return;
                        // Entries without a remote path, or marked shared (isSharedFile == 2), are
                        // removed. Others keep their remote side, with local fields cleared and
                        // the buttons redrawn.
                        if (TextUtils.isEmpty(bean.getPath()) || bean.getIsSharedFile() == 2) {
                            fileList.remove(bean);
                            if (fileList.isEmpty() && !isFinishing()) {
                                finish();
                            } else {
                                refresh();
                            }
                        } else {
                            bean.clearLocalInfo();
                            fileList.set(position, bean);
                            refreshUi();
                        }
                    }
                }
                break;
                case FILE_DELETE_REMOTE_LIST: {
                    //更新fileList，清空远程信息
                    List<?> beans = event.getDataList();
                    if (beans == null) return;
                    // The event's list is copied before it is read, so later changes to the
                    // sender's list do not affect this branch.
                    beans = new ArrayList<>(beans);
                    if (beans.isEmpty()) return;

                    FileCommonBean bean = (FileCommonBean) beans.get(0);
                    if (bean == null) return;

                    // Deletions that do not match the page on screen are ignored, as in the
                    // local-list branch.
                    if (!bean.equals(fileList.get(currentIndex))) {//不是当前文件，需要忽略
                        return;
                    }
                    synchronized (fileList) {
                        int position = fileList.indexOf(bean);
                        if (position < 0) return;
                        if (TextUtils.isEmpty(bean.getLocalPath())) {
                            fileList.remove(bean);
                            if (fileList.isEmpty() && !isFinishing()) {
                                finish();
                            } else {
                                refresh();
                            }
                        } else {
                            bean.clearRemoteInfo();
                            fileList.set(position, bean);
                            refreshUi();
                        }
                    }
                }
                break;

                // Task changes can switch a transfer button between its icon and the loading
                // animation, so only the buttons are redrawn.
                case TASK_REMOVE:
                case TASK_ADDED:
                case TASK_ADDED_LIST:
                    refreshUi();
                    break;
                // Matching the finished task to an entry and writing its result back runs off the
                // main thread in onTaskFinished.
                case TASK_FINISH: {
                    JCLog.i(TAG, "VIP TASK_FINISH");
                    TaskInfoTable type = (TaskInfoTable) event.getData();
                    onTaskFinished(type);
                }
                break;
            }
        }
    };


    /**
     * Turns one cached item into a FileCommonBean when FileUtil.isImage accepts its path or name,
     * and returns null for non-images and unknown types. A FileCommonBean input is returned as the
     * same object, and the other accepted types go through FileUtil.toFileCommonBean.
     */
    private FileCommonBean toFileCommonBean(Object obj) {
        FileCommonBean bean = null;

        if (obj instanceof FileDetailsEntity && FileUtil.isImage(((FileDetailsEntity) obj).getPath())) {
            bean = FileUtil.toFileCommonBean(obj);
        } else if (obj instanceof FavoriteItem && FileUtil.isImage(((FavoriteItem) obj).getPath())) {
            bean = FileUtil.toFileCommonBean(obj);
        } else if (obj instanceof BoxRecentEntity) {
            BoxRecentEntity entity = (BoxRecentEntity) obj;
            // BoxRecentEntity keeps folder and name separately, so they are joined before the
            // extension check.
            if (FileUtil.isImage(entity.getFile_path() + entity.getFile_name())) {
                bean = FileUtil.toFileCommonBean(obj);
            }
        } else if (obj instanceof File && FileUtil.isImage(((File) obj).getName())) {
            bean = FileUtil.toFileCommonBean(obj);
        } else if (obj instanceof FileCommonBean) {
            FileCommonBean entity = (FileCommonBean) obj;
            if (FileUtil.isImage(entity.getName())) {
                bean = entity;
            }
        }

        return bean;
    }


    /**
     * Fills fileList from the shared soft-reference cache and picks the start page. With no cache,
     * or when no image survives filtering, it throws, and initData then finishes the page. If no
     * entry matches selectedPath, currentIndex keeps its previous value, limited to the last entry.
     */
    private void loadData(Intent intent) throws Exception {
        JCLog.i(TAG, "getData() intent=" + intent);
        // Compared with both the remote and the local path of each entry, so the caller may pass
        // either one.
        String selectedPath = intent.getStringExtra("image_selected_path");
        opTag = intent.getStringExtra("op_tag");
        isOpScreen = intent.getBooleanExtra("op_screen", false);
        final String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        JCLog.i(TAG, "getData selectedPath=" + selectedPath + "  opTag=" + opTag + " | OP_SCREEN=" + isOpScreen);
        // Cleared first, so when an exception is thrown below the list stays empty while initData
        // finishes the page.
        synchronized (fileList) {
            fileList.clear();
        }

        List<?> cacheList = MyApplication.getInstance().getArrayListSoftReference();
        JCLog.i(TAG, "getData cacheList=" + (cacheList == null ? "" : cacheList.size()));
        if (cacheList == null) {
            JCLog.i(TAG, "getData cacheList=null");
            throw new Exception("no list to show!");
        }

        List<FileCommonBean> dataList = new ArrayList<>();
        for (Object obj : cacheList) {
            FileCommonBean bean = toFileCommonBean(obj);
            if (bean != null) {
                dataList.add(bean);
            }
        }

        JCLog.i(TAG, "getData boxCode=" + boxCode + "  cacheKey=" + opTag + "  list=" + dataList.size());

        if (dataList.isEmpty()) throw new Exception("no image to show!");
        JCLog.i(TAG, "getData boxCode=" + boxCode + "  cacheKey=" + opTag + "  cacheSize=" + dataList.size());
        synchronized (fileList) {
            fileList.addAll(dataList);
        }

        // The first entry whose remote or local path equals selectedPath becomes the start page.
        for (int i = 0; i < fileList.size(); i++) {
            FileCommonBean bean = fileList.get(i);
            if (selectedPath.equals(bean.getPath()) || selectedPath.equals(bean.getLocalPath())) {
                JCLog.i(TAG, "selectedPath=" + selectedPath);
                JCLog.i(TAG, "getLocalPath=" + bean.getLocalPath());
                JCLog.i(TAG, "getRemotePath=" + bean.getPath());
                currentIndex = i;
                break;
            }
        }
        // Limits an index left from an earlier, longer list; for example, index 7 with 5 entries
        // becomes 4.
        if (currentIndex >= fileList.size()) {
            currentIndex = fileList.size() - 1;
        }

        // After recreation the saved page takes priority over the path match, once. Both saved
        // values are reset, and onNewIntent never matches here because its intent is not
        // getIntent().
        if (pendingIntent != null && intent == getIntent() && savedPage != -1) {//页面重建后重新使用保存的数据
            JCLog.d(TAG, "getData() same intent!tempCurrentPage=" + savedPage);
            currentIndex = savedPage;
            pendingIntent = null;
            savedPage = -1;
        }
        JCLog.i(TAG, "mFileCommonBeans size=" + fileList.size());
    }

    @SuppressLint("CheckResult")
    private void initData(Intent intent) {
        JCLog.i(TAG, "initData()");
        Observable.<ArrayList<FileCommonBean>>create(emitter -> {
            loadData(intent);
            emitter.onNext(fileList);
            emitter.onComplete();
        }).subscribeOn(AndroidSchedulers.mainThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileCommonBeans -> {
                    setupPageListener();
                    adapter.setData(fileList);
                    // false turns off smooth scrolling, so opening on image N does not animate
                    // through the pages before it.
                    viewPager.setCurrentItem(currentIndex, false);
                    refreshUi();
                    // Runs only after the pager is positioned, so directPlay reads the entry at
                    // the final currentIndex.
                    if (isOpScreen) directPlay();
                }, throwable -> {
                    JCLog.w(TAG, "loadImage() getData() throw a exception!" + throwable);
                    finish();
                });
    }

    /**
     * Keeps currentIndex equal to the selected page. Every action on the current image reads
     * currentIndex, so the buttons are redrawn on each selection.
     */
    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                JCLog.i(TAG, "VIP onPageSelected:position=" + position);
                if (currentIndex != position) {
                    currentIndex = position;
                }
                refreshUi();
            }
        });
    }

    /**
     * Picks the transfer button from the paths of the current entry. With both paths neither
     * button shows, with only a local path the upload button shows, and with only a remote path
     * the download button shows. The visible button shows the loading GIF while JCTaskManager
     * reports a matching task running, and its normal icon otherwise.
     */
    private void refreshUi() {
        JCLog.i(TAG, "refreshUi()");
        // Guards an emptied list; otherwise currentIndex is assumed to be in range.
        if (fileList.isEmpty()) return;
        FileCommonBean bean = fileList.get(currentIndex);
        String tempFileName = bean.getName();
        String displayTime = DateUtil.formatSmartTime(bean.getDisplayTime());
        String tempLocalPath = bean.getLocalPath();
        String tempRemotePath = bean.getPath();

        titleText.setText(displayTime);

        boolean hasLocal = !TextUtils.isEmpty(tempLocalPath);
        boolean hasRemote = !TextUtils.isEmpty(tempRemotePath);
        if (hasRemote && hasLocal) {//双端都有文件信息
            JCLog.i(TAG, "refreshUi() both");
            uploadView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);
        } else if (hasLocal) {
            JCLog.i(TAG, "refreshUi() local");
            uploadView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.INVISIBLE);
            // The folder is the path up to the last occurrence of the name; for example,
            // /sdcard/DCIM/a.jpg with name a.jpg gives /sdcard/DCIM/, trailing slash included.
            String tempLocalFolder = tempLocalPath.substring(0, tempLocalPath.lastIndexOf(tempFileName));
            String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
            UserBoxSyncConfigEntity config = JCBoxManager.getInstance().findSyncConfig(boxCode);
            // A missing sync configuration is replaced by a default entity, so the
            // backup-directory lookup is not made on null.
            if (config == null) config = new UserBoxSyncConfigEntity();
            String tempBackupPath = config.getRemoteBackupDirByType(1);
            // Adds a trailing separator when missing, for example /backup becomes /backup/,
            // matching the trailing slash the local folder already has.
            if (!TextUtils.isEmpty(tempBackupPath) && !tempBackupPath.endsWith("/")) {
                tempBackupPath = tempBackupPath + File.separator;
            }
            // An upload task is matched by box code, name, local folder, backup folder, md5 and
            // the UPLOAD type.
            if (JCTaskManager.getInstance().isTaskDoing(JCBoxManager.getInstance().findCurrConnBoxCode(), tempFileName, tempLocalFolder, tempBackupPath, bean.getMd5(), TaskStates.UPLOAD)) {
                Glide.with(activity).asGif()
                        .load(R.mipmap.loading)
                        .into(uploadView);
            } else {
                uploadView.setImageResource(R.drawable.button_icon_upload_black_click_selector);
            }
        } else {
            JCLog.i(TAG, "refreshUi() remote");
            uploadView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.INVISIBLE);
            // Same cut as for the local folder, here applied to the remote path.
            String tempRemoteFolder = tempRemotePath.substring(0, tempRemotePath.lastIndexOf(tempFileName));
            // A download task is matched with the image and video download root as its local
            // folder and the remote folder as its source.
            if (JCTaskManager.getInstance().isTaskDoing(JCBoxManager.getInstance().findCurrConnBoxCode(), tempFileName, JCDirectoryUtil.getImageVideoDownloadRootDir() + File.separator, tempRemoteFolder, bean.getMd5(), TaskStates.DOWNLOAD)) {
                Glide.with(activity).asGif()
                        .load(R.mipmap.loading)
                        .into(downloadView);
            } else {
                downloadView.setImageResource(R.drawable.button_icon_download_black_click_selector);
            }
        }
    }

    /**
     * Runs on the main thread after loadTaskResult emitted a matched bean. The adapter gets the
     * list without notifyDataSetChanged, so existing pages keep their views while the buttons are
     * redrawn.
     */
    private void onTaskResultLoaded(FileCommonBean bean) throws Exception {
        if (bean != null) {
            adapter.replaceItems(fileList);
        }
        refreshUi();
    }

    /**
     * An error while matching only redraws the buttons; fileList stays as loadTaskResult left it.
     */
    private void onTaskError(Throwable throwable) throws Exception {
        refreshUi();
    }

    /**
     * Matches the finished task to a list entry and copies the task's result into that entry in
     * place. Download tasks match on remote path and fill in the local path. Upload tasks match on
     * local path and fill in the remote fields. When nothing matches, only completion is
     * signalled, so onTaskResultLoaded and its refreshUi do not run.
     */
    private void loadTaskResult(TaskInfoTable taskInfoTable, ObservableEmitter emitter) throws Exception {
        FileCommonBean bean = null;
        synchronized (fileList) {
            // Task records keep folder and name apart; joining them gives full paths that compare
            // with getLocalPath and getPath of the entries.
            String findLocalPath = taskInfoTable.getLocalPath() + taskInfoTable.getName();
            String findRemoteDir = taskInfoTable.getRemotePath() + taskInfoTable.getName();
            for (FileCommonBean commonBean : fileList) {
                if (TaskStates.DOWNLOAD.equals(taskInfoTable.getTaskType())) {
                    if (findRemoteDir.equals(commonBean.getPath())) {
                        bean = commonBean;
                        commonBean.setOperation(0);
                        JCLog.i(TAG, "TASK_FINISHED:new path=" + taskInfoTable.getLocalPath() + taskInfoTable.getName());
                        commonBean.setLocalPath(taskInfoTable.getLocalPath() + taskInfoTable.getName());
                        commonBean.setLocalExtTime(taskInfoTable.getFinishDate());
                        break;
                    }
                } else {
                    if (findLocalPath.equals(commonBean.getLocalPath())) {
                        // Upload results are written back only for remote paths under /file. For
                        // other targets bean stays null, but the loop still stops at this match.
                        if (findRemoteDir.startsWith("/file")) {//同步区的不需要更新
                            bean = commonBean;
                            commonBean.setOperation(0);
                            commonBean.setPath(taskInfoTable.getRemotePath() + taskInfoTable.getName());
                            commonBean.setDisplayName(taskInfoTable.getRemoteDeviceDisplayName());
                            commonBean.setExtTime(taskInfoTable.getExtTime());
                            commonBean.setRemoteUploadModify(taskInfoTable.getRemoteUploadModify());//任务完成后的远程修改时间
                            commonBean.setModifytime(taskInfoTable.getModifyTime());
                        }
                        break;
                    }
                }
            }
        }
        if (bean == null) {
            emitter.onComplete();
        } else {
            // Matched beans are also stored in the md5 map, so pages built later can recover the
            // local path.
            cacheMd5Bean(bean);
            emitter.onNext(bean);
            emitter.onComplete();
        }
    }

    @SuppressLint("CheckResult")
    private void onTaskFinished(TaskInfoTable taskInfoTable) {
        Observable.<FileCommonBean>create(emitter -> loadTaskResult(taskInfoTable, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileCommonBean -> onTaskResultLoaded(fileCommonBean), throwable -> onTaskError(throwable));
    }

    /**
     * Stores the bean in the shared md5 map under name + "-" + md5; for example, a.jpg with md5
     * abc gives key a.jpg-abc. instantiateItem reads the same key to fill in a missing local path.
     * Beans missing either part are not stored.
     */
    private void cacheMd5Bean(FileCommonBean fileCommonBean) {
        if (!TextUtils.isEmpty(fileCommonBean.getName()) && !TextUtils.isEmpty(fileCommonBean.getMd5())) {
            String key = fileCommonBean.getName() + "-" + fileCommonBean.getMd5();
            MyApplication.getInstance().getMd5Map().put(key, fileCommonBean);
        }
    }

    @SuppressLint("CheckResult")
    private void refresh() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> onRefreshed(integer));
    }

    /**
     * Rebuilds every page through setData, since getItemPosition returns POSITION_NONE, limits
     * currentIndex after removals and moves the pager there. For example, deleting the last of 5
     * entries at index 4 leaves 4 entries, so the index becomes 3.
     */
    private void onRefreshed(Integer integer) throws Exception {
        adapter.setData(fileList);
        if (currentIndex >= fileList.size()) {
            currentIndex = fileList.size() - 1;
        }
        viewPager.setCurrentItem(currentIndex);
        refreshUi();
    }

    /**
     * Shared entries (isSharedFile == 2) use the shared delete and all others use deleteBean.
     * fileList is not changed here; the receiver's delete branches update it.
     */
    private void openFileAction() {
        FileCommonBean bean = fileList.get(currentIndex);
        if (bean != null && bean.getIsSharedFile() == 2) {
            MediaActionUtil.deleteShared(activity, bean);
        } else {
            MediaActionUtil.deleteBean(activity, bean);
        }
    }


    /**
     * The chosen folder comes back to onActivityResult under requestCode; code 1000 uploads the
     * current entry there.
     */
    private void startUploadPicker(int requestCode) {
        JCLog.i(TAG, "doUpload");
        dismissMoreActionPop();
        PageRouter.openBoxDirSelectForResult(activity, albumPath, requestCode);
    }

    public void delete() {
        dismissMoreActionPop();
        openFileAction();
    }

    /**
     * Local-only entries go through the upload picker with request 1000, and entries with a remote
     * path open the default folder picker. An entry with neither path does nothing.
     */
    public void putShared() {
        dismissMoreActionPop();
        FileCommonBean bean = fileList.get(currentIndex);
        if (TextUtils.isEmpty(bean.getPath())) {//本地文件
            if (!TextUtils.isEmpty(bean.getLocalPath())) {
                startUploadPicker(1000);
            }
        } else {//远程文件
            MediaActionUtil.openDefaultFolderPicker(activity);
        }
    }

    /**
     * Only entries with a remote path can move. Paths under /share use request code 312 and others
     * use 302; onActivityResult sends both to doMove.
     */
    public void move() {
        dismissMoreActionPop();
        FileCommonBean bean = fileList.get(currentIndex);
        if (bean == null) return;
        String remotePath = bean.getPath();
        if (TextUtils.isEmpty(remotePath)) return;

        int requestCode = 302;
        if (remotePath.startsWith("/share")) {//共享区
            requestCode = 312;
        }
        MediaActionUtil.openFolderPicker(activity, requestCode);
    }

    public void rename() {
        dismissMoreActionPop();
        FileCommonBean fileCommonBean = fileList.get(currentIndex);
        JCLog.i(TAG, "rename() " + fileCommonBean);
        MediaActionUtil.showRenameDialog(activity, fileCommonBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JCLog.i(TAG, "onActivityResult=" + requestCode);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1000: {//上传到所选目录
                dismissMoreActionPop();
                if (data == null) return;
                FileCommonBean bean = fileList.get(currentIndex);
                String newParent = data.getStringExtra("newParent");
                String displayName = data.getStringExtra("displayName");
                MediaActionUtil.uploadBean(activity, bean, newParent, displayName);
            }
            break;
            case 311: {//复制到所选目录
                dismissMoreActionPop();
                if (data == null) return;
                String newParent = data.getStringExtra("newParent");
                String displayName = data.getStringExtra("displayName");
                FileCommonBean bean = fileList.get(currentIndex);
                if (bean != null) {
                    MediaActionUtil.putShared(activity, bean, newParent, displayName);
                }
            }
            break;
            case 302:
            case 312:
                if (data != null) {
                    doMove(data);
                }
                break;
        }
    }

    /**
     * Moves the current entry to newParent through MediaActionUtil.moveBean. The bean is captured
     * before the request, so on success the new path and display name go to that entry even if the
     * user has swiped since, and the pages are then rebuilt.
     */
    private void doMove(Intent data) {
        final FileCommonBean bean = fileList.get(currentIndex);
        if (bean == null) return;
        final String newParent = data.getStringExtra("newParent");
        final String displayName = data.getStringExtra("displayName");
        if (TextUtils.isEmpty(newParent)) return;
        MediaActionUtil.moveBean(bean, newParent, new ReqObserver() {
            @Override
            public void onFailure(int httpCode, String message, JSONObject errResponse) {
                JCLog.i(TAG, "doMove() mv onFailure():[" + httpCode + "]" + message);
                JCToast.toastError(activity, httpCode, message);
            }

            @Override
            public void onFinish() {
                JCLog.i(TAG, "doMove() mv onFinish()");
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "doMove() mv onStart()");
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(TAG, "doMove() mv onSuccess()：" + resp);
                UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
                // The server's message is shown as a toast only when the box reports Jcnas API
                // version 1301 or above and the message is non-empty.
                if (box != null && box.getApiVersionJcnas() >= 1301) {
                    String tips = resp == null ? null : resp.optString("message");
                    if (!TextUtils.isEmpty(tips)) {
                        JCToast.show(tips);
                    }
                }
                // Built with BoxFolderUtil.joinPath from the target folder and the unchanged file
                // name.
                String newPath = BoxFolderUtil.joinPath(newParent, bean.getName());
                bean.setPath(newPath);
                bean.setDisplayName(displayName);
                JCLog.i(TAG, "onActivityResult after move mFileCommonBean=" + bean);
                refresh();
            }
        });
    }

    @Override
    protected void setContent(@Nullable Bundle state) {
        if (state != null) {// 页面被回收重建时，从savedInstanceState恢复
            pendingIntent = state.getParcelable("intent");
            savedPage = state.getInt("currentPage");
        }
        // Full-screen mode is set in portrait only, matching setStatusBar.
        if (!DeviceUtil2.isLandscape()) {
            setFullScreenMode();
        }
        setContentView(R.layout.activity_my_box_image_browse);
        rootView = this.findViewById(R.id.root);
        viewPager = this.findViewById(R.id.vp_image_browse);
        RelativeLayout titleBack = this.findViewById(R.id.rl_title_back);
        ImageView infoIcon = this.findViewById(R.id.iv_info);
        moreView = this.findViewById(R.id.iv_more);
        downloadView = this.findViewById(R.id.iv_download);
        onScreenPlayView = this.findViewById(R.id.iv_on_screen_play);
        uploadView = this.findViewById(R.id.iv_upload);
        placeholderView = this.findViewById(R.id.iv_placeholder);
        maskView = this.findViewById(R.id.mask_black);
        titleLayout = this.findViewById(R.id.cl_title);
        titleText = findViewById(R.id.tv_title_name);

        // Clicks go through DeviceUtil.setThrottledClickListener.
        DeviceUtil.setThrottledClickListener(titleBack, this::onBackClick);
        DeviceUtil.setThrottledClickListener(infoIcon, this::onInfoClick);
        DeviceUtil.setThrottledClickListener(moreView, this::onMoreClick);
        DeviceUtil.setThrottledClickListener(uploadView, this::onUploadClick);
        DeviceUtil.setThrottledClickListener(downloadView, this::onDownloadClick);
        DeviceUtil.setThrottledClickListener(onScreenPlayView, this::onDirectPlayClick);
        JCEventManager.register(eventReceiver);
        adapter = new ImagePagerAdapter(activity);
        viewPager.setAdapter(adapter);
        initData(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    @Override
    protected void setStatusBar() {
        if (DeviceUtil2.isLandscape())
            super.setStatusBar();
        else
            setStatusBarForImmersionMode();
    }


    private void onBackClick(Object o) throws Exception {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        if (infoPopup != null && infoPopup.isPopupShowing()) {
            closeInfoPop();
        } else if (morePopup != null && morePopup.isShowing()) {
            dismissMoreActionPop();
        } else {
            finish();
        }
    }

    private void onInfoClick(Object o) throws Exception {
        showInfoPop();
    }

    /**
     * The mask shown behind the popup gets a click listener that closes it, replacing any listener
     * the action menu set.
     */
    private void showInfoPop() {
        if (infoPopup == null) {
            infoPopup = new FileInfoPopup(activity);
        }
        FileCommonBean bean = fileList.get(currentIndex);
        infoPopup.show(bean, getWindow().getDecorView());
        showMask();
        DeviceUtil.setThrottledClickListener(maskView, this::onInfoPopClose);
    }

    /**
     * Shows the dark overlay and darkens the status bar to match.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    /**
     * Hides the overlay and restores the status bar for the current orientation.
     */
    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    private MoreActionPopupWindow.ActionItem createCopyItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_putshared, resources.getString(R.string.copy_to), this::onCopyClick);
    }

    private MoreActionPopupWindow.ActionItem createDeleteItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_delete, resources.getString(R.string.delete), this::onDeleteClick);
    }

    private MoreActionPopupWindow.ActionItem createDirectPlayItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_direct_play, resources.getString(R.string.on_screen), this::onDirectPlayMenuClick);
    }

    /**
     * The label is the download_size format filled with the entry's size as formatted by UnitUtil.
     */
    private MoreActionPopupWindow.ActionItem createDownloadItem() {
        FileCommonBean bean = fileList.get(currentIndex);
        String formatFileSize = String.format(resources.getString(R.string.download_size), UnitUtil.formatFileSize(bean.getSize()));
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_download, formatFileSize, this::onDownloadItemClick);
    }

    private MoreActionPopupWindow.ActionItem createFavItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_fav, resources.getString(R.string.favorite), this::onFavClick);
    }

    private MoreActionPopupWindow.ActionItem createInfoItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_info, resources.getString(R.string.check_details), this::onInfoItemClick);
    }

    private MoreActionPopupWindow.ActionItem createMoveItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_move, resources.getString(R.string.my_folder_more_menu_move), this::onMoveClick);
    }

    private MoreActionPopupWindow.ActionItem createRenameItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_rename, resources.getString(R.string.rename), this::onRenameClick);
    }

    private MoreActionPopupWindow.ActionItem createSendItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_send, resources.getString(R.string.my_folder_more_menu_send), this::onSendClick);
    }

    private MoreActionPopupWindow.ActionItem createUnfavItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_unfav, resources.getString(R.string.unfavorite), this::onUnfavClick);
    }

    /**
     * The label is the upload_size format filled with the entry's formatted size.
     */
    private MoreActionPopupWindow.ActionItem createUploadItem() {
        FileCommonBean bean = fileList.get(currentIndex);
        String formatFileSize = String.format(resources.getString(R.string.upload_size), UnitUtil.formatFileSize(bean.getSize()));
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_upload, formatFileSize, this::onUploadItemClick);
    }

    /**
     * Menu item handlers. Each delegates to the matching public action, and those actions dismiss
     * the menu themselves, except direct play, which dismisses it here.
     */
    private void onCopyClick(View v) {
        putShared();
    }

    private void onDeleteClick(View v) {
        delete();
    }

    private void onDirectPlayMenuClick(View v) {
        dismissMoreActionPop();
        directPlay();
    }

    private void onDownloadItemClick(View v) {
        download();
    }

    private void onFavClick(View v) {
        fav();
    }

    private void onInfoItemClick(View v) {
        showFileInfo();
    }

    private void onMoveClick(View v) {
        move();
    }

    private void onRenameClick(View v) {
        rename();
    }

    private void onSendClick(View v) {
        sendLocalFile();
    }

    private void onUnfavClick(View v) {
        fav();
    }

    private void onUploadItemClick(View v) {
        upload();
    }


    //右上角更多按钮的点击事件
    private void showMoreActionPop() {
        // Builds the menu items for the current entry from the paths, shared flag, backup
        // location, favourite flag and box API level, then shows the reused popup over a mask.
        List<MoreActionPopupWindow.ActionItem> items = new ArrayList<>();
        FileCommonBean bean = fileList.get(currentIndex);
        // When the entry lacks a local path but the cached bean with the same md5 and name has
        // one, that path is copied in first, so the checks below treat the entry as local.
        FileCommonBean localBean = FileUtil.getCachedFileBean(bean.getMd5(), bean.getName());
        if (TextUtils.isEmpty(bean.getLocalPath()) && localBean != null && !TextUtils.isEmpty(localBean.getLocalPath())) {//本地纠正
            bean.setLocalPath(localBean.getLocalPath());
        }
        boolean hasLocal = !TextUtils.isEmpty(bean.getLocalPath());
        boolean hasRemote = !TextUtils.isEmpty(bean.getPath());

        //文件属性
        boolean hasVipBackup = hasRemote && bean.getPath().contains("/jccloud/");
        // Remote paths containing /jccloud/ suppress direct play, copy, favourite and move below;
        // isSharedFile == 2 suppresses download, upload and move.
        boolean isShared = bean.getIsSharedFile() == 2;
        UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        boolean canDirectPlay = false;
        if (box != null) {
            // Without a connected box canDirectPlay stays false; otherwise it needs a Jcrc API
            // version of 1200 or above. It only gates local-only entries.
            canDirectPlay = box.getApiVersionJcrc() >= 1200;
        }

        // Direct play is offered for local-only entries on a capable box, or for remote entries
        // outside /jccloud/. An entry with both paths on /file therefore gets it whatever the box
        // level.
        if ((hasLocal && !hasRemote && canDirectPlay)//有本地，没上传
                || (hasRemote && !hasVipBackup))
            items.add(createDirectPlayItem());

        if (!hasVipBackup)
            items.add(createCopyItem());

        // Download and upload are never offered together: download for remote-only entries, upload
        // for local-only ones, and neither for shared entries or entries with both paths.
        if (!isShared && hasRemote && !hasLocal)
            items.add(createDownloadItem());
        else if (!isShared && !hasRemote && hasLocal)
            items.add(createUploadItem());

        if (!hasVipBackup) {
            // isfav 1 makes the toggle offer unfavourite, and any other value offers favourite;
            // both call fav.
            if (1 == bean.getIsfav())
                items.add(createUnfavItem());
            else
                items.add(createFavItem());
        }

        if (!isShared && hasRemote && !hasVipBackup)
            items.add(createMoveItem());

        items.add(createRenameItem());

        // Send shares the local file, so it is offered only for local-only entries.
        if (hasLocal && !hasRemote)
            items.add(createSendItem());

        items.add(createInfoItem());
        items.add(createDeleteItem());

        if (morePopup == null) {
            morePopup = new MoreActionPopupWindow(activity);
        }
        // Both the cancel button and a click on the mask dismiss the popup.
        morePopup.setOnCancelClickListener(this::onMoreDismissClick);
        morePopup.setData(bean, null, 1, items);
        morePopup.show(getWindow().getDecorView());
        showMask();
        DeviceUtil.setThrottledClickListener(maskView, this::onMoreActionDismissed);
    }

    private void onMoreActionDismissed(Object o) throws Exception {
        dismissMoreActionPop();
    }

    private void onMoreDismissClick(View view) {
        dismissMoreActionPop();
    }

    /**
     * Hides the mask and restores the status bar even when no menu exists, so callers can call it
     * without checking.
     */
    private void dismissMoreActionPop() {
        if (morePopup != null) {
            morePopup.dismiss();
        }
        hideMask();
    }

    private void onMoreClick(Object o) throws Exception {
        showMoreActionPop();
    }

    private void onDownloadClick(Object o) throws Exception {
        // Users without a box are sent to the add-box page instead of downloading.
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            PageRouter.openAddBox(activity);
            return;
        }
        FileCommonBean bean = fileList.get(currentIndex);
        MediaActionUtil.downloadBean(activity, bean);
    }

    private void onUploadClick(Object o) throws Exception {
        // Same no-box check as the download button before backing up the current entry.
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            PageRouter.openAddBox(activity);
            return;
        }
        FileCommonBean bean = fileList.get(currentIndex);
        MediaActionUtil.backupBean(activity, bean, 1);
    }

    private void onDirectPlayClick(Object o) throws Exception {
        directPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
        JCEventManager.unRegister(eventReceiver);
        if (morePopup != null && morePopup.isShowing()) dismissMoreActionPop();
        if (infoPopup != null && infoPopup.isPopupShowing()) closeInfoPop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume()");
    }

    @Override
    protected void onSaveInstanceState(@NonNull @NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPage", currentIndex);
        outState.putParcelable("intent", getIntent());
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
    public boolean isBaseOnWidth() {
        return DeviceUtil2.isLandscape();
    }

    @Override
    public float getSizeInDp() {
        return 320;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.notifyDataSetChanged();
    }

    //文件信息
    private void onInfoPopClose(Object o) throws Exception {
        closeInfoPop();
    }

    /**
     * Called from back, from the mask and from the popup's own dismiss callback. hideMask runs
     * even when the popup is already closed.
     */
    public void closeInfoPop() {
        if (infoPopup != null && infoPopup.isPopupShowing()) {
            infoPopup.dismissPopup();
        }
        hideMask();
    }

    /**
     * Used by the menu's details item: closes the menu first so that its mask listener is replaced
     * by the info popup's.
     */
    public void showFileInfo() {
        dismissMoreActionPop();
        showInfoPop();
    }

    /**
     * Hiding is instant and switches the background and status bar to black. Showing slides the
     * title bar down by its own height over 250 ms and restores the main background and status
     * bar.
     */
    public void toggleTitleView() {
        JCLog.d(TAG, "toggleTitleView");
        if (titleLayout.getVisibility() == View.VISIBLE) {
            titleLayout.setVisibility(View.GONE);
            rootView.setBackgroundColor(resources.getColor(R.color.colorBlack));
            setStatusBarForDefaultMode(false, resources.getColor(R.color.colorBlack));
        } else {
            if (titleAnimation == null) {
                // The start offset is taken from the title height at the first show and kept for
                // later shows.
                titleAnimation = new TranslateAnimation(0, 0, -titleLayout.getHeight(), 0);
            }
            if (titleShowListener == null) {
                titleShowListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        titleLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
            }
            titleAnimation.setDuration(250);
            titleAnimation.setAnimationListener(titleShowListener);
            titleLayout.setAnimation(titleAnimation);
            titleAnimation.startNow();
            // Made visible at once as well as in the listener's onAnimationStart, so the bar shows
            // even before the animation's first frame.
            titleLayout.setVisibility(View.VISIBLE);
            rootView.setBackgroundColor(resources.getColor(R.color.colorMainBackground));
            setStatusBar();
        }
    }

    /**
     * Local-only entries register a pending request under 1001 and are backed up through
     * backupVipBean; entries with a remote path toggle favourite directly. An entry with neither
     * path does nothing.
     */
    public void fav() {
        dismissMoreActionPop();
        FileCommonBean bean = fileList.get(currentIndex);
        if (TextUtils.isEmpty(bean.getPath())) {//本地favorite
            if (TextUtils.isEmpty(bean.getLocalPath())) return;
            MediaActionUtil.registerPendingRequest(bean, 1001);
            MediaActionUtil.backupVipBean(activity, bean, 1);
        } else {//远程favorite
            MediaActionUtil.toggleFavoriteDefault(activity, bean);
        }
    }

    public void download() {
        dismissMoreActionPop();
        FileCommonBean bean = fileList.get(currentIndex);
        JCLog.i(TAG, "download:bean=" + bean);
        MediaActionUtil.downloadBean(activity, bean);
    }

    /**
     * Needs a local path; the target folder is then chosen in the picker and handled under request
     * 1000.
     */
    public void upload() {
        dismissMoreActionPop();
        FileCommonBean bean = fileList.get(currentIndex);
        if (TextUtils.isEmpty(bean.getLocalPath())) {
            JCLog.i(TAG, "MyBoxFolderMoreActionMenuPopupWindow upload() invaild localPath");
            return;
        }
        startUploadPicker(1000);
    }

    /**
     * Passes the whole fileList with the current entry to the on-screen page. It is called from
     * the button, from the menu and from initData when op_screen was set.
     */
    public void directPlay() {
        JCLog.i(TAG, "directPlay()");
        FileCommonBean bean = fileList.get(currentIndex);
        JcrcManager.getInstance().openOnScreenPage("image", bean, fileList, null, null);
    }

    /**
     * Shares the entry's local path; the menu offers this only for local-only entries.
     */
    public void sendLocalFile() {
        dismissMoreActionPop();
        FileCommonBean bean = fileList.get(currentIndex);
        new ShareManager(activity).shareLocalFile(bean.getLocalPath(), "image");
    }

    /**
     * 文件信息弹窗
     */
    class FileInfoPopup extends BasePopup {
        FileInfoPopup(Activity context) {
            super(context);
        }

        /**
         * Sends every dismissal of the popup through closeInfoPop, so the mask and status bar are
         * restored too.
         */
        @Override
        public void onPopupDismiss() {
            MyBoxImageBrowse2Activity.this.activity.closeInfoPop();
        }
    }


    /**
     * Pages are inflated fresh on each instantiateItem and load their image asynchronously through
     * JCLoadManager. A tap toggles the title bar, and touch events go to JcrcManager while image
     * sync playback is active.
     */
    class ImagePagerAdapter extends PagerAdapter implements PhotoView.OnMotionEventCallback {
        /**
         * A separate list from fileList; setData and replaceItems copy its contents, so additions
         * and removals reach the pager only through those calls.
         */
        private List<FileCommonBean> items = new ArrayList<>();
        private Activity hostActivity;

        ImagePagerAdapter(Activity activity) {
            hostActivity = activity;
        }


        /**
         * Runs when the user taps the view-original button. A bitmap result is drawn with Glide
         * over the current drawable, so the preview stays until it is replaced. A success without
         * a bitmap shows the placeholder, BAD_PATH hides every action, and other failures re-show
         * the button and redraw the transfer buttons.
         */
        private void loadOriginalImage(FileCommonBean bean, PhotoView ivImage, ConstraintLayout clAdapterLoading, ImageView ivAdapterLoading, TextView tvDownloadOriginal) {
            String downloading = MyApplication.getInstance().getResources().getString(R.string.image_browse_check_original_progress);
            JCLoadManager.getInstance().displayImage(ivImage,
                    JCBoxManager.getInstance().findCurrConnBoxCode(),
                    CacheConsts.ImageType.IMAGE_ORIGINAL,
                    CacheConsts.LoadType.DEFAULT,
                    bean.getMd5(), bean.getSize(), bean.getPath(), bean.getModifytime(),
                    bean.getLocalPath(), bean.getLocalLastModify(), 0, 0, 0, new JCLoadManager.LoadImageListener() {
                        @Override
                        public void onStart(ImageView imageView, String localPath, String remotePath) {
                        }

                        @SuppressLint("UseCompatLoadingForDrawables")
                        @Override
                        public void onResult(ImageView imageView, String localPath, String remotePath, boolean result, int errCode, Bitmap bitmap) {
                            // Callbacks can arrive after the activity started finishing; the views
                            // are then left alone.
                            if (hostActivity == null || hostActivity.isFinishing()) return;
                            clAdapterLoading.setVisibility(View.GONE);
                            ivAdapterLoading.setAnimation(null);
                            if (result && bitmap != null) {
                                tvDownloadOriginal.setVisibility(View.GONE);
                                Glide.with(hostActivity)
                                        .load(bitmap).placeholder(imageView.getDrawable())
                                        .dontTransform()
                                        .skipMemoryCache(false)
                                        .dontAnimate()//不使用动画
                                        .into(imageView);
                            } else {
                                if (result) {//读取结果
                                    tvDownloadOriginal.setVisibility(View.GONE);
                                    JCLoadManager.getInstance().displayImage(ivImage, R.mipmap.icon_preview_place_holder);
                                } else {
                                    if (errCode == AliceConstants.ERROR_CODE_BAD_PATH) {//文件已不存在
                                        tvDownloadOriginal.setVisibility(View.GONE);
                                        moreView.setVisibility(View.GONE);
                                        downloadView.setVisibility(View.GONE);
                                        onScreenPlayView.setVisibility(View.GONE);
                                        uploadView.setVisibility(View.GONE);
                                        placeholderView.setVisibility(View.GONE);
                                    } else {
                                        tvDownloadOriginal.setVisibility(View.VISIBLE);
                                        setOriginalText(bean, tvDownloadOriginal);
                                        moreView.setVisibility(View.VISIBLE);
                                        onScreenPlayView.setVisibility(View.VISIBLE);
                                        refreshUi();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProcessChange(ImageView imageView, String localPath, String remotePath, long total, long current) {
                            int progress = 0;
                            // Progress uses the bean's size rather than the reported total; for
                            // example, 512 KB done of 2 MB gives 25. A size of 0 leaves it at 0 to
                            // avoid division by zero.
                            if (bean.getSize() != 0) {
                                progress = (int) (current * 100 / bean.getSize());
                            }
                            JCLog.i(TAG, "onProcessChange current=" + current + " | total=" + total + " | progress=" + progress + " | bean=" + bean);
                            tvDownloadOriginal.setText(String.format(downloading, progress));
                        }
                    });
        }

        /**
         * Asks tryDisplayImageOriginal first, with a spinner while it runs. A failure or a null
         * bitmap falls back to loadPreview, which then offers the view-original button.
         */
        private void tryLoadOriginal(FileCommonBean bean, PhotoView ivImage, ConstraintLayout clAdapterLoading, ImageView ivAdapterLoading, TextView tvDownloadOriginal) {
            JCLoadManager.getInstance().tryDisplayImageOriginal(ivImage,
                    JCBoxManager.getInstance().findCurrConnBoxCode(),
                    bean.getMd5(), bean.getSize(), bean.getPath(), bean.getModifytime(),
                    bean.getLocalPath(), bean.getLocalLastModify(), new JCLoadManager.LoadImageListener() {
                        @Override
                        public void onStart(ImageView imageView, String localPath, String remotePath) {
                            JCLog.i(TAG, "TEST_IMAGE:tryDisplayImageOriginal() onStart()");
                            if (hostActivity == null || hostActivity.isFinishing()) return;
                            tvDownloadOriginal.setVisibility(View.GONE);
                            clAdapterLoading.setVisibility(View.VISIBLE);
                            Animation rotation = AnimationUtils.loadAnimation(hostActivity, R.anim.rotation);
                            ivAdapterLoading.startAnimation(rotation);
                        }

                        @Override
                        public void onResult(ImageView imageView, String localPath, String remotePath, boolean result, int errCode, Bitmap bitmap) {
                            if (hostActivity == null || hostActivity.isFinishing()) return;
                            clAdapterLoading.setVisibility(View.GONE);
                            ivAdapterLoading.setAnimation(null);
                            if (result && bitmap != null) {
                                tvDownloadOriginal.setVisibility(View.GONE);
                            } else {
                                loadPreview(bean, ivImage, clAdapterLoading, ivAdapterLoading, tvDownloadOriginal);
                            }
                        }

                        @Override
                        public void onProcessChange(ImageView imageView, String localPath, String remotePath, long total, long current) {
                        }
                    });
        }

        /**
         * Shows the preview-size image. Afterwards the view-original button is offered on every
         * result, including success, unless the file is reported gone with ERROR_CODE_BAD_PATH,
         * which hides every action.
         */
        private void loadPreview(FileCommonBean bean, PhotoView ivImage, ConstraintLayout clAdapterLoading, ImageView ivAdapterLoading, TextView tvDownloadOriginal) {
            JCLoadManager.getInstance().displayImage(ivImage,
                    JCBoxManager.getInstance().findCurrConnBoxCode(),
                    CacheConsts.ImageType.IMAGE_PREVIEW,
                    CacheConsts.LoadType.DEFAULT,
                    bean.getMd5(), bean.getSize(), bean.getPath(), bean.getModifytime(),
                    bean.getLocalPath(), bean.getLocalLastModify(), 0, 0, 0, new JCLoadManager.LoadImageListener() {
                        @Override
                        public void onStart(ImageView imageView, String localPath, String remotePath) {
                            JCLog.i(TAG, "showPreview displayImage() onStart()");
                            if (hostActivity == null || hostActivity.isFinishing()) return;
                            tvDownloadOriginal.setVisibility(View.GONE);
                            clAdapterLoading.setVisibility(View.VISIBLE);
                            Animation rotation = AnimationUtils.loadAnimation(hostActivity, R.anim.rotation);
                            ivAdapterLoading.startAnimation(rotation);
                        }

                        @Override
                        public void onResult(ImageView imageView, String localPath, String remotePath, boolean result, int errCode, Bitmap bitmap) {
                            JCLog.i(TAG, "displayImage() onResult() isLoadSuccess=" + result);
                            if (hostActivity == null || hostActivity.isFinishing()) return;
                            clAdapterLoading.setVisibility(View.GONE);
                            ivAdapterLoading.setAnimation(null);
                            if (!result && errCode == AliceConstants.ERROR_CODE_BAD_PATH) {//文件已不存在
                                tvDownloadOriginal.setVisibility(View.GONE);
                                moreView.setVisibility(View.GONE);
                                downloadView.setVisibility(View.GONE);
                                onScreenPlayView.setVisibility(View.GONE);
                                uploadView.setVisibility(View.GONE);
                                placeholderView.setVisibility(View.GONE);
                            } else {
                                tvDownloadOriginal.setVisibility(View.VISIBLE);
                                setOriginalText(bean, tvDownloadOriginal);
                                moreView.setVisibility(View.VISIBLE);
                                onScreenPlayView.setVisibility(View.VISIBLE);
                                refreshUi();
                            }
                        }

                        @Override
                        public void onProcessChange(ImageView imageView, String localPath, String remotePath, long total, long current) {
                        }
                    });
        }

        /**
         * A positive size goes into the check_original format, filled with the UnitUtil text; a
         * size of 0 or less uses the alternative text without a size.
         */
        private void setOriginalText(FileCommonBean bean, TextView tvDownloadOriginal) {
            long size = bean.getSize();
            if (size > 0) {
                tvDownloadOriginal.setText(String.format(MyApplication.getInstance().getResources().getString(R.string.image_browse_check_original), UnitUtil.formatFileSize(size)));
            } else {
                tvDownloadOriginal.setText(MyApplication.getInstance().getResources().getString(R.string.image_browse_check_original_alt));
            }
        }

        @SuppressLint("CheckResult")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            JCLog.i(TAG, "VIP MyBoxImageBrowse2Adapter instantiateItem");
            View view = LayoutInflater.from(hostActivity).inflate(R.layout.view_my_box_image_browse_item, null);
            view.setTag(position);
            ConstraintLayout clAdapterLoading = view.findViewById(R.id.cl_loading);
            clAdapterLoading.setBackgroundColor(resources.getColor(R.color.colorMainBackground));
            ImageView ivAdapterLoading = view.findViewById(R.id.iv_loading);
            final PhotoView ivImage = view.findViewById(R.id.iv_image);
            final TextView tvDownloadOriginal = view.findViewById(R.id.tv_download_original);
            ivImage.setOnMotionEventCallback(this);
            ivImage.enableGesture();
            ivImage.enableRotate();
            // Allows zooming up to ten times, with gestures and rotation turned on.
            ivImage.setMaxScale(10f);

            FileCommonBean bean = items.get(position);
            if (bean != null) {
                // Only entries with a remote path but no local path look up the md5 map; a cached
                // local path lets the loader use the file on the device.
                if (TextUtils.isEmpty(bean.getLocalPath()) && !TextUtils.isEmpty(bean.getPath())) {
                    String key = bean.getName() + "-" + bean.getMd5();
                    FileCommonBean localBean = MyApplication.getInstance().getMd5Map().get(key);
                    if (localBean != null && !TextUtils.isEmpty(localBean.getLocalPath()))
                        bean.setLocalPath(localBean.getLocalPath());
                }
                // The extension check ignores case, so a.GIF and a.gif both take this branch.
                if ("gif".equalsIgnoreCase(FileUtil.getFileExtension(bean.getName()))) {//加载原图
                    JCLoadManager.getInstance().displayImage(ivImage,
                            JCBoxManager.getInstance().findCurrConnBoxCode(),
                            CacheConsts.ImageType.IMAGE_ORIGINAL,
                            CacheConsts.LoadType.DEFAULT,
                            bean.getMd5(), bean.getSize(), bean.getPath(), bean.getModifytime(),
                            bean.getLocalPath(), bean.getLocalLastModify(), 0, 0, 0, new JCLoadManager.LoadImageListener() {
                                @Override
                                public void onStart(ImageView imageView, String localPath, String remotePath) {
                                    JCLog.i(TAG, "displayImage() onStart()");
                                    if (hostActivity == null || hostActivity.isFinishing()) return;
                                    tvDownloadOriginal.setVisibility(View.GONE);
                                    clAdapterLoading.setVisibility(View.VISIBLE);
                                    Animation rotation = AnimationUtils.loadAnimation(hostActivity, R.anim.rotation);
                                    ivAdapterLoading.startAnimation(rotation);
                                }

                                @Override
                                public void onResult(ImageView imageView, String localPath, String remotePath, boolean result, int errCode, Bitmap bitmap) {
                                    JCLog.i(TAG, "displayImage() onResult() isLoadSuccess=" + result);
                                    if (hostActivity == null || hostActivity.isFinishing()) return;
                                    clAdapterLoading.setVisibility(View.GONE);
                                    ivAdapterLoading.setAnimation(null);
                                    tvDownloadOriginal.setVisibility(View.GONE);
                                }

                                @Override
                                public void onProcessChange(ImageView imageView, String localPath, String remotePath, long total, long current) {
                                }
                            });
                } else {//加载预览图
                    tryLoadOriginal(bean, ivImage, clAdapterLoading, ivAdapterLoading, tvDownloadOriginal);
                    // Each tap on the button loads the original for this page's bean and views.
                    RxView.clicks(tvDownloadOriginal).subscribe(unit -> onOriginalClick(bean, ivImage, clAdapterLoading, ivAdapterLoading, tvDownloadOriginal, unit));
                }
            } else {
                // A null entry shows the placeholder with no view-original button.
                JCLoadManager.getInstance().displayImage(ivImage, R.mipmap.icon_preview_place_holder);
                tvDownloadOriginal.setVisibility(View.GONE);
            }

            // A tap on the image shows or hides the title bar.
            RxView.clicks(ivImage).subscribe(unit -> onImageTap(unit));
            // The inflated view itself is the page key, which isViewFromObject compares by
            // identity.
            container.addView(view);
            return view;
        }

        private void onImageTap(Unit unit) throws Exception {
            toggleTitleView();
        }

        private void onOriginalClick(FileCommonBean bean, PhotoView ivImage, ConstraintLayout clAdapterLoading, ImageView ivAdapterLoading, TextView tvDownloadOriginal, Unit unit) throws Exception {
            loadOriginalImage(bean, ivImage, clAdapterLoading, ivAdapterLoading, tvDownloadOriginal);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        // 返回POSITION_NONE，刷新数据时重建所有页面
        @Override
        public int getItemPosition(@NotNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * Removes the view that instantiateItem added for this page.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        public void onItemChanged(FileCommonBean fileCommonBean) {
        }

        /**
         * Copies the list without notifying the pager, so existing pages stay as they are until
         * the next notifyDataSetChanged.
         */
        public void replaceItems(List<FileCommonBean> beans) {
            JCLog.i(TAG, "MyBoxImageBrowse2Adapter setData:" + beans);
            items.clear();
            items.addAll(beans);
        }

        /**
         * Copies the list and notifies the pager; with POSITION_NONE every page is then rebuilt.
         */
        @SuppressLint("CheckResult")
        public void setData(List<FileCommonBean> beans) {
            JCLog.i(TAG, "MyBoxImageBrowse2Adapter setData:" + beans);
            items.clear();
            items.addAll(beans);
            notifyDataSetChanged();
        }

        /**
         * Touch events from each page's PhotoView are passed to JcrcManager only while
         * isSyncPlaying("image") is true.
         */
        @Override
        public void onMotionEvent(MotionEvent motionEvent) {
            if (JcrcManager.getInstance().isSyncPlaying("image")) {
                JcrcManager.getInstance().setMotionEvent("image", motionEvent);
            }
        }
    }

}
