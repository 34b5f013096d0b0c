/*
 * Shows a swipeable full-screen viewer over a list of file entries, built from one of three
 * sources chosen by the "op_tag" intent extra, and keeps that list in step with app-wide events.
 * setContent wires the title-bar buttons, registers the event receiver and calls initData.
 * initData fills fileList and currentIndex, hands them to ImagePagerAdapter and moves the
 * ViewPager to the selected page. Page changes, menu actions, activity results and events all read
 * or change the entry at fileList[currentIndex], so that index has to stay inside the list. While
 * ImageBrowser reports sync playing, pages whose entry has no remote path get an upload through
 * ImagePagerAdapter.uploadCurrentItem. TASK_ADDED then binds the page's progress observer to the
 * new task, and TASK_FINISH writes the finished task's paths back into the matching entry.
 */
package com.calvatix.sharebox.media.image.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.OpTypeConstants;
import com.calvatix.sharebox.Constants.TaskTypeConstants;
import com.calvatix.sharebox.controller.RemoteControlManager;
import com.calvatix.sharebox.entity.BundleBean;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.media.image.view.photoview.PhotoView;
import com.calvatix.sharebox.pages.ActivityNavigator;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.action.executors.TaskObserver;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.widgets.BottomMenu;
import com.calvatix.sharebox.widgets.InfoPopup;
import com.calvatix.sharebox.util.BoxFolderUtil;

import lib.core.app.util.FileBeanConverter;
import com.calvatix.sharebox.utils.DisplayUtils;
import lib.core.app.util.FileSizeFormat;
import com.calvatix.sharebox.utils.StatusBarUtils;
import lib.core.app.util.ViewClickUtils;
import lib.core.app.action.FileActionHelper;
import lib.core.app.action.image.browse.ImageBrowser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.jakewharton.rxbinding3.view.RxView;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the activity, its two popups and the pager adapter; fileList and currentIndex
 * together identify the entry every action works on.
 */
public class MyBoxImageBrowseNewActivity extends BaseActivity {

    private static final String TAG = "MyBoxImageBrowseNewActivity";

    /**
     * Lambdas and inner classes use this reference where a bare this would mean the inner object.
     */
    private MyBoxImageBrowseNewActivity activity = this;
    private MoreMenuPopup moreMenu;

    private ImagePagerAdapter pagerAdapter;
    private ImageInfoPopup infoMenu;
    private ViewPager viewPager;
    private View maskView;

    private ConstraintLayout titleLayout;
    private TextView titleText;
    private ImageView uploadIcon;

    /**
     * Master list of entries. The adapter copies its references into its own list, so changes here
     * reach the pager only through setData, setDataSilently or refresh. Event handlers lock on
     * this list while they change it.
     */
    private ArrayList<FileCommonBean> fileList = new ArrayList<>();
    /**
     * Position in fileList of the page being shown. loadDataFromIntent, onPageSelected and refresh
     * set it, and it stays 0 when the selected path matches no entry on first load.
     */
    private int currentIndex;
    /**
     * One of "image_remote", "image_local" or "image_mixed". It picks the data source, hides the
     * upload icon for local browsing and picks the directPlay branch.
     */
    private String opTag;
    /**
     * Stays 0 unless DisplayUtils reports a status bar.
     */
    private int statusBarHeight;
    /**
     * Both animations are built lazily on the first toggle from the title height at that moment,
     * then reused with that distance.
     */
    private Animation showTitleAnimation;
    private Animation hideTitleAnimation;

    /**
     * Created once and reattached on every toggle, so each animation keeps the same listener.
     */
    private Animation.AnimationListener showTitleListener;
    private Animation.AnimationListener hideTitleListener;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(activity, false, R.color.colorBlack2E);
        setContentView(R.layout.activity_my_box_image_browse);


        // Height is only measured when a status bar exists; otherwise the field keeps its default
        // of 0.
        if (DisplayUtils.hasStatusBar(activity)) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
        }

        viewPager = findViewById(R.id.vp_image_browse);

        RelativeLayout titleBackLayout = findViewById(R.id.rl_title_back);
        ImageView infoIcon = findViewById(R.id.iv_info);
        ImageView moreIcon = findViewById(R.id.iv_more);
        uploadIcon = findViewById(R.id.iv_upload);

        maskView = findViewById(R.id.mask_black);
        titleLayout = findViewById(R.id.cl_title);
        titleText = findViewById(R.id.tv_title_name);

        ViewClickUtils.setClickListener(titleBackLayout, view -> onBackPressed());
        // The info popup is built once and reused. It shows details of the entry at currentIndex,
        // and the mask's click is rebound to closeInfoPop, so the mask always closes whichever
        // popup opened it last.
        ViewClickUtils.setClickListener(infoIcon, view -> {
            if (infoMenu == null) {
                infoMenu = new ImageInfoPopup(activity);
            }

            // With an empty fileList this get throws IndexOutOfBoundsException, as do the other
            // reads of fileList at currentIndex.
            FileCommonBean fileCommonBean = fileList.get(currentIndex);

            infoMenu.show(fileCommonBean, getWindow().getDecorView());
            maskView.setVisibility(View.VISIBLE);
            ViewClickUtils.setClickListener(maskView, mask -> closeInfoPop());
        });

        // Same pattern as the info button, except the mask's click is rebound to hideMenus.
        ViewClickUtils.setClickListener(moreIcon, view -> {
            if (moreMenu == null) {
                moreMenu = new MoreMenuPopup(activity);
            }

            moreMenu.show(getWindow().getDecorView());
            maskView.setVisibility(View.VISIBLE);
            ViewClickUtils.setClickListener(maskView, mask -> hideMenus());
        });
        // Hands the current entry and the connected box code to
        // JCTaskManager.checkAutoBackupTaskExistsOrUpload after a toast. refreshUi only shows this
        // icon for an entry with a local path and no remote path, outside "image_local".
        ViewClickUtils.setClickListener(uploadIcon, view -> {
            JCToast.show("已启动上传");

            FileCommonBean fileCommonBean = fileList.get(currentIndex);
            String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
            JCTaskManager.getInstance().checkAutoBackupTaskExistsOrUpload(boxCode, fileCommonBean);
        });

        // Registered before the pager has data; onDestroy unregisters it.
        JCEventManager.register(mEventReceiver);

        // The adapter starts empty and receives fileList in the initData subscriber.
        pagerAdapter = new ImagePagerAdapter(activity);
        viewPager.setAdapter(pagerAdapter);

        initData();
    }

    /**
     * Dismisses only the more menu, but always hides the shared mask.
     */
    private void hideMenus() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
        maskView.setVisibility(View.GONE);
    }

    /**
     * Clears fileList and refills it from the source named by "op_tag", recording the position of
     * the entry whose path equals "image_selected_path" in currentIndex. An unknown tag, or an
     * empty or missing source, leaves fileList empty. A null selected path throws
     * NullPointerException at the first comparison.
     */
    private void loadDataFromIntent(Intent intent) {
        String selectedPath = intent.getStringExtra("image_selected_path");
        opTag = intent.getStringExtra("op_tag");

        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        JCLog.i(TAG, "getData selectedPath=" + selectedPath + "  opTag=" + opTag);

        List<FileCommonBean> beans = new ArrayList<>();
        // Cleared first so repeated loads never duplicate entries.
        fileList.clear();

        if ("image_remote".equals(opTag)) {
            // Remote browsing reads cached FileDetailsEntity rows stored under the connected box
            // code followed by "image_remote".
            List<FileDetailsEntity> list = JCCacheManager.getInstance().findAll(FileDetailsEntity.class, boxCode + "image_remote");

            JCLog.i(TAG, "getData boxCode=" + boxCode + "  cacheKey=image_remote list=" + list);

            // Returning here leaves fileList empty and currentIndex unchanged.
            if (list == null || list.isEmpty()) return;

            for (FileDetailsEntity item : list) {
                String path = item.getPath();

                // Only entries that FileBeanConverter.isImage accepts are kept, so positions in
                // fileList can differ from positions in the source list.
                if (FileBeanConverter.isImage(path)) {
                    // currentIndex takes fileList.size() before the add, which is exactly the
                    // position the match is about to occupy. For the source [a.txt, b.jpg, c.jpg]
                    // with c.jpg selected, b.jpg goes to 0, then currentIndex becomes 1 and c.jpg
                    // goes to 1. If several entries match, the last one wins.
                    if (selectedPath.equals(path)) {
                        currentIndex = fileList.size();
                    }
                    FileCommonBean common = FileBeanConverter.convert(item);
                    fileList.add(common);
                }
            }
        } else if ("image_local".equals(opTag)) {
            // Local browsing uses the File list held by MyApplication, filtered the same way as
            // the remote branch.
            List<File> items = MyApplication.getInstance().getArrayListSoftReference();

            JCLog.i(TAG, "getData boxCode=" + boxCode + "  cacheKey=image_local list=" + items);
            if (items == null || items.isEmpty()) return;

            for (File item : items) {
                String path = item.getAbsolutePath();

                if (FileBeanConverter.isImage(path)) {
                    if (selectedPath.equals(path)) {
                        currentIndex = fileList.size();
                    }
                    FileCommonBean common = FileBeanConverter.convert(item);
                    fileList.add(common);
                }
            }
        } else if ("image_mixed".equals(opTag)) {
            JCLog.i(TAG, "getData  opTag=" + "JCCacheManager.TAG_IMAGE_MIXED");

            // Mixed browsing reads FileCommonBean rows under the box code followed by
            // "image_mixed". FILE_CHANGE and directPlay write fileList back under that same key.
            List<FileCommonBean> list = JCCacheManager.getInstance().findAll(FileCommonBean.class, boxCode + "image_mixed");

            JCLog.i(TAG, "getData boxCode=" + boxCode + "  cacheKey=image_mixed  list=" + list);

            if (list == null || list.isEmpty()) return;
            JCLog.i(TAG, "getData boxCode=" + boxCode + "  cacheKey=image_mixed  cacheSize=" + list.size());
            beans.addAll(list);

            // Every cached entry is kept unfiltered, so the loop index i is also the entry's final
            // position in fileList.
            for (int i = 0; i < beans.size(); i++) {

                FileCommonBean item = beans.get(i);
                // Matching prefers the local path and falls back to the remote path when the local
                // path is empty. For local "" and remote "/file/x.jpg", a selected path of
                // "/file/x.jpg" matches.
                String cachePath = TextUtils.isEmpty(item.getLocalPath()) ? item.getRemotePath() : item.getLocalPath();
                JCLog.i(TAG, "item=" + item);


                if (selectedPath.equals(cachePath)) {
                    currentIndex = i;
                }
            }

            fileList.addAll(beans);
        }

        JCLog.i(TAG, "mFileCommonBeans size=" + fileList.size());
    }

    /**
     * The create lambda has no subscribeOn, so loadDataFromIntent runs on the calling main thread
     * during subscribe; observeOn then posts the result to a later main-looper pass. An exception
     * in either lambda, such as get(0) on an empty list, reaches the error handler, which finishes
     * the activity.
     */
    @SuppressLint("CheckResult")
    private void initData() {

        Observable.<List<FileCommonBean>>create(emitter -> {

            loadDataFromIntent(getIntent());
            emitter.onNext(fileList);
            emitter.onComplete();

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileCommonBeans -> {
                    // The listener is attached before setCurrentItem. Moving to a page other than
                    // 0 therefore fires onPageSelected, which calls refreshUi.
                    setPageChangeListener();

                    pagerAdapter.setData(fileList);
                    viewPager.setCurrentItem(currentIndex, false);
                    // The pager already sits at 0, so setCurrentItem(0) fires no selection
                    // callback and the title has to be filled here.
                    if (currentIndex == 0) {
                        refreshUi(fileList.get(currentIndex));
                    }
                }, throwable -> finish());
    }

    /**
     * Sets the title from the entry name and decides whether the upload icon shows. It shows for
     * local "/sdcard/a.jpg" with remote "" outside "image_local"; with both paths set, or with no
     * local path, it stays hidden.
     */
    private void refreshUi(FileCommonBean entity) {
        JCLog.i(TAG, "refreshUi() " + entity);
        String name = entity.getName();
        String localPath = entity.getLocalPath();
        String remotePath = entity.getRemotePath();

        titleText.setText(name);

        if ("image_local".equals(opTag)) {
            uploadIcon.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(localPath) && TextUtils.isEmpty(remotePath)) {
            uploadIcon.setVisibility(View.VISIBLE);
        } else {
            uploadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Each call adds another listener; initData calls it once per data load.
     */
    private void setPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                JCLog.i(TAG, "VIP onPageSelected:position=" + position);
                // ImageBrowser is told the new index only when it actually changed.
                if (currentIndex != position) {
                    currentIndex = position;
                    ImageBrowser.getInstance().setCurrentIndex(currentIndex);
                }

                FileCommonBean entity = fileList.get(position);
                JCLog.i(TAG, "VIP onPageSelected:bean=" + entity);
                refreshUi(entity);

                JCLog.i(TAG, "VIP onPageSelected:IsSyncPlay=" + ImageBrowser.getInstance().isSyncPlaying()
                        + " | need upload=" + TextUtils.isEmpty(entity.getRemotePath()));

                // During sync play, selecting a page with no remote path starts its upload. If the
                // page has not been instantiated yet, uploadCurrentItem finds no observer and
                // returns, and instantiateItem starts the upload instead.
                if (ImageBrowser.getInstance().isSyncPlaying() && TextUtils.isEmpty(entity.getRemotePath())) {
                    pagerAdapter.uploadCurrentItem(entity);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @SuppressLint("CheckResult")
    private JCEventReceiver mEventReceiver = new JCEventReceiver() {

        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case TASK_ADDED:
                    JCLog.i(TAG, "VIP TASK_ADDED");

                    // Passes the observer that uploadCurrentItem left pending to the task just
                    // added, then clears it so a later, unrelated TASK_ADDED is ignored. A
                    // TASK_ADDED that arrives while nothing is pending registers nothing.
                    if (pagerAdapter != null) {

                        TaskObserver taskObserver = pagerAdapter.getTaskObserver();
                        JCLog.i(TAG, "VIP TASK_ADDED taskObserver=" + taskObserver);
                        if (taskObserver != null) {
                            TaskInfoTable addedTask = (TaskInfoTable) event.getData();
                            JCTaskManager.getInstance().registerObserver(addedTask.getId(), taskObserver);
                            pagerAdapter.taskObserver = null;
                        }
                    }
                    break;

                case FILE_DELETE_LOCAL:
                    FileCommonBean deleteLocalBean = (FileCommonBean) event.getData();
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_LOCAL bean=" + deleteLocalBean);

                    synchronized (fileList) {
                        // indexOf relies on FileCommonBean.equals; an entry not in the list ends
                        // handling.
                        int index = fileList.indexOf(deleteLocalBean);
                        if (index < 0) return;

                        // With no remote copy left the entry disappears. An emptied list closes
                        // the screen; otherwise refresh rebuilds the pages and clamps the index.
                        // For three entries showing index 2, removing the last one leaves two and
                        // refresh moves to index 1.
                        if (TextUtils.isEmpty(deleteLocalBean.getRemotePath())) {//没有远程目录,移除
                            fileList.remove(deleteLocalBean);

                            if (fileList.isEmpty()) {
                                finish();
                            } else {
                                refresh();
                            }
                        } else {
                            // A remote copy still exists, so the entry stays and is replaced by
                            // the event's updated bean; only the title bar is refreshed.
                            fileList.set(index, deleteLocalBean);

                            refreshUi(deleteLocalBean);
                        }
                    }
                    break;

                case FILE_DELETE_REMOTE:
                    FileCommonBean deleteRemoteBean = (FileCommonBean) event.getData();
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_REMOTE bean=" + deleteRemoteBean);

                    synchronized (fileList) {
                        int index = fileList.indexOf(deleteRemoteBean);
                        if (index < 0) return;

                        // Mirror of the local case: the entry is removed only when no local copy
                        // remains.
                        if (TextUtils.isEmpty(deleteRemoteBean.getLocalPath())) {
                            fileList.remove(deleteRemoteBean);

                            if (fileList.isEmpty()) {
                                finish();
                            } else {
                                refresh();
                            }
                        } else {
                            fileList.set(index, deleteRemoteBean);

                            refreshUi(deleteRemoteBean);
                        }
                    }
                    break;

                case FILE_CHANGE:

                    // Ignores the event data. It saves the whole current fileList under the
                    // "image_mixed" key for any opTag, then rebuilds the pages.
                    synchronized (fileList) {
                        JCCacheManager cacheManager = JCCacheManager.getInstance();
                        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                        cacheManager.saveOrUpdate(FileCommonBean.class, boxCode + "image_mixed", fileList);
                        refresh();
                    }
                    break;

                case FILE_FAVORITE:
                    FileCommonBean favoriteBean = (FileCommonBean) event.getData();
                    // Only entries with a remote path are tracked for favorite state.
                    if (favoriteBean == null || TextUtils.isEmpty(favoriteBean.getRemotePath()))
                        return;

                    synchronized (fileList) {
                        int index = fileList.indexOf(favoriteBean);
                        if (index < 0) return;

                        // Only fileList takes the new bean, so the more menu's favorite label
                        // picks it up on its next refresh; the pager is not notified.
                        fileList.set(index, favoriteBean);
                    }
                    break;

                case TASK_FINISH:
                    JCLog.i(TAG, "VIP TASK_FINISH");
                    TaskInfoTable data = (TaskInfoTable) event.getData();
                    // The search runs on the io scheduler while holding the fileList lock, and any
                    // UI change is posted back to the main thread.
                    Observable.<FileCommonBean>create(emitter -> {
                        FileCommonBean targetBean = null;

                        synchronized (fileList) {
                            // The task's paths are concatenated directly with the name, so a match
                            // needs the stored directory to end with a separator. For example,
                            // "/sdcard/DCIM/" and "a.jpg" give "/sdcard/DCIM/a.jpg".
                            String localPath = data.getLocalPath() + data.getName();
                            String remotePath = data.getRemotePath() + data.getName();

                            for (FileCommonBean item : fileList) {
                                // Upload and backup-upload tasks are matched on the local path and
                                // then get the new path and finish time. Any other task type is
                                // matched on the remote path and gets the new local path and local
                                // time. The first match is changed in place and the loop stops.
                                if (TaskTypeConstants.UPLOAD.equals(data.getTaskType())
                                        || TaskTypeConstants.BACKUP_UPLOAD.equals(data.getTaskType())) {//上传成功
                                    if (localPath.equals(item.getLocalPath())) {
                                        targetBean = item;
                                        targetBean.setOperation(0);
                                        targetBean.setPath(data.getRemotePath() + data.getName());
                                        targetBean.setExtTime(data.getFinishDate());
                                        break;
                                    }
                                } else {
                                    if (remotePath.equals(item.getRemotePath())) {
                                        targetBean = item;
                                        targetBean.setOperation(0);
                                        String newLocalPath = data.getLocalPath() + data.getName();
                                        JCLog.i(TAG, "TASK_FINISHED:new path=" + newLocalPath);
                                        targetBean.setLocalPath(newLocalPath);
                                        targetBean.setLocalExtTime(data.getFinishDate());
                                        break;
                                    }
                                }
                            }
                        }

                        // When no entry matches, the stream completes without a value and the
                        // subscriber's onNext never runs.
                        if (targetBean == null) {
                            emitter.onComplete();
                        } else {
                            emitter.onNext(targetBean);
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(fileCommonBean -> {
                                if (fileCommonBean != null) {
                                    // Read on the main thread without the lock. The title is
                                    // refreshed only when the finished entry is the one on screen.
                                    FileCommonBean tempBean = fileList.get(currentIndex);

                                    if (fileCommonBean.equals(tempBean)) {
                                        refreshUi(fileCommonBean);
                                    }

                                    // Replaces the adapter's list without notifyDataSetChanged, so
                                    // visible pages are not rebuilt and their progress overlays
                                    // stay attached.
                                    pagerAdapter.setDataSilently(fileList);
                                    FileActionHelper.notifyFileChanged(activity, fileCommonBean);
                                }
                            }, throwable -> {

                            });
                    break;
            }
        }
    };

    /**
     * Always hides the mask, even when the info popup was not showing.
     */
    public void closeInfoPop() {
        if (infoMenu != null && infoMenu.isShowing())
            infoMenu.dismiss();
        maskView.setVisibility(View.GONE);
    }

    /**
     * Refuses with a toast when RemoteControlManager reports the phone is not on the box's
     * network. Otherwise it builds a Bundle on the io scheduler and passes it to ImageBrowser.play
     * on the main thread. The "image_mixed" branch saves fileList so the player can reload it by
     * key; the other branch saves a list of paths.
     */
    public void directPlay(FileCommonBean bean) {
        if (RemoteControlManager.getInstance().isNotSameNetToBox()) {
            JCToast.show(getResources().getString(R.string.error_remote_contorller_count_not_support));
            return;
        }

        JCLog.i(TAG, "directPlay:bean=" + bean);

        if ("image_mixed".equals(opTag)) {
            Observable<Bundle> observable = Observable.create(emitter -> {
                String remotePath;
                if (TextUtils.isEmpty(bean.getRemotePath())) {
                    remotePath = bean.getLocalPath();
                } else {
                    remotePath = bean.getRemotePath();
                }

                // indexOf gives -1 when the bean is no longer in fileList, and that value goes out
                // as "selected_index".
                int selectedIndex = fileList.indexOf(bean);

                Bundle bundle = new Bundle();
                bundle.putInt("transaction", 0);
                bundle.putInt("mode", 3);
                bundle.putString("op_tag", "image_mixed");

                JCCacheManager cacheManager = JCCacheManager.getInstance();
                String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                // Written under the same key that loadDataFromIntent reads for "image_mixed".
                cacheManager.saveOrUpdate(FileCommonBean.class, boxCode + "image_mixed", fileList);

                bundle.putInt("selected_index", selectedIndex);
                JCLog.i(TAG, "directPlay:selectedIndex=" + selectedIndex);


                emitter.onNext(bundle);
                emitter.onComplete();
            });

            Observer<Bundle> observer = new Observer<Bundle>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Bundle bundle) {
                    ImageBrowser.getInstance().play(bundle);

                    // Once sync play is on, setData rebuilds every page. instantiateItem can then
                    // attach upload observers to entries that only have a local path, and
                    // setCurrentItem puts the viewer back on the current page.
                    if (ImageBrowser.getInstance().isSyncPlaying()) {
                        pagerAdapter.setData(fileList);
                        viewPager.setCurrentItem(currentIndex, false);
                    }
                }

                // Failures while building the Bundle are dropped, and nothing plays.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            Observable<Bundle> observable = Observable.create(emitter -> {
                String selectedPath;
                if (TextUtils.isEmpty(bean.getRemotePath())) {
                    selectedPath = bean.getLocalPath();
                } else {
                    selectedPath = bean.getRemotePath();
                }

                ArrayList<String> imagePathList = new ArrayList<>();
                int selectedIndex = fileList.indexOf(bean);
                // Builds a list parallel to fileList, taking the remote path and falling back to
                // the local one. Entries with remote "/file/a.jpg" and local-only "/sdcard/b.jpg"
                // give ["/file/a.jpg", "/sdcard/b.jpg"], so "selected_index" points at the same
                // entry in both lists.
                for (int i = 0; i < fileList.size(); ++i) {
                    FileCommonBean item = fileList.get(i);

                    String remotePath = item.getRemotePath();
                    if (TextUtils.isEmpty(remotePath)) {
                        remotePath = item.getLocalPath();
                    }
                    imagePathList.add(remotePath);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("transaction", 0);
                bundle.putInt("mode", 3);
                bundle.putString("op_tag", "image_remote_path");
                bundle.putStringArrayList("file_path_list", imagePathList);

                JCCacheManager cacheManager = JCCacheManager.getInstance();
                JCBoxManager boxManager = JCBoxManager.getInstance();
                String boxCode = boxManager.findCurrConnBoxCode();
                // Saved under the box code followed by "image_remote_path", which also goes out as
                // the Bundle's "op_tag".
                cacheManager.saveOrUpdateString(boxCode + "image_remote_path", imagePathList);

                bundle.putInt("selected_index", selectedIndex);
                bundle.putString("file_path", selectedPath);

                JCLog.i(TAG, "directPlay:selectedIndex=" + selectedIndex + "  selectedPath = " + selectedPath + " imagePathList=" + imagePathList);

                emitter.onNext(bundle);
                emitter.onComplete();
            });

            Observer<Bundle> observer = new Observer<Bundle>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Bundle bundle) {
                    ImageBrowser.getInstance().play(bundle);

                    if (ImageBrowser.getInstance().isSyncPlaying()) {
                        pagerAdapter.setData(fileList);
                        viewPager.setCurrentItem(currentIndex, false);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * Each action first closes the menu and the mask, then works on the entry at currentIndex. The
     * view fields used in refreshMenu are inherited from BottomMenu.
     */
    class MoreMenuPopup extends BottomMenu {

        MoreMenuPopup(Context context) {
            super(context);
        }

        @Override
        public void onOpenFolder() {
            hideMenus();

            FileCommonBean entity = fileList.get(currentIndex);
            FileActionHelper.openFolder(activity, entity);
        }

        @Override
        public void onDirectPlay() {
            hideMenus();

            FileCommonBean entity = fileList.get(currentIndex);
            activity.directPlay(entity);
        }

        @Override
        public void onDownload() {
            hideMenus();

            FileCommonBean entity = fileList.get(currentIndex);
            JCLog.i(TAG, "download:bean=" + entity);
            FileActionHelper.download(activity, entity);
        }

        /**
         * A local-only entry is marked with operation 1001 and sent to
         * FileActionHelper.uploadFile; an entry with neither path is ignored; a remote entry is
         * opened.
         */
        @Override
        public void onOpenFile() {
            hideMenus();

            FileCommonBean entity = fileList.get(currentIndex);
            String remotePath = entity.getRemotePath();
            String localPath = entity.getLocalPath();

            if (TextUtils.isEmpty(remotePath)) {
                if (TextUtils.isEmpty(localPath)) return;

                FileActionHelper.setOperation(entity, 1001);
                FileActionHelper.uploadFile(activity, entity, 1);
            } else {
                FileActionHelper.openFile(activity, entity);
            }
        }

        @Override
        public void onShare() {
            hideMenus();

            FileCommonBean entity = fileList.get(currentIndex);
            FileActionHelper.share(activity, entity);
        }

        @Override
        public void onMove() {
            hideMenus();

            FileCommonBean entity = fileList.get(currentIndex);
            String remotePath = entity.getRemotePath();
            String localPath = entity.getLocalPath();

            // A local-only entry first goes through the upload screen with request code 1002, and
            // onActivityResult then starts the upload. An entry with a remote path is moved
            // directly.
            if (TextUtils.isEmpty(remotePath)) {
                if (TextUtils.isEmpty(localPath)) return;

                doUpload(entity.getLocalPath(), 1002);
            } else {
                FileActionHelper.moveFile(activity, entity);
            }
        }

        @Override
        public void onRename() {
            hideMenus();

            FileCommonBean entity = fileList.get(currentIndex);
            JCLog.i(TAG, "rename() " + entity);
            FileActionHelper.rename(activity, entity);
        }

        /**
         * Wraps the single local path in a BundleBean and starts the upload screen for a result.
         * reqType goes out both as the "intent_action" extra and as the request code that
         * onActivityResult checks. Calling hideMenus again is harmless.
         */
        private void doUpload(String localPath, int reqType) {
            JCLog.i(TAG, "doUpload");

            hideMenus();

            ArrayList<String> uploadFiles = new ArrayList<>();
            uploadFiles.add(localPath);
            BundleBean upLoadData = new BundleBean();
            upLoadData.setList(uploadFiles);

            Intent intent = new Intent();
            intent.putExtra("Data", upLoadData);
            intent.putExtra("intent_action", reqType);
            ActivityNavigator.startForResult(activity, intent, reqType);
        }

        @Override
        public void onUpload() {
            hideMenus();

            FileCommonBean entity = fileList.get(currentIndex);
            // An entry without a local path has nothing to upload.
            if (TextUtils.isEmpty(entity.getLocalPath())) {
                JCLog.i(TAG, "MyBoxFolderMoreActionMenuPopupWindow upload() invaild localPath");
                return;
            }

            doUpload(entity.getLocalPath(), 1000);
        }

        /**
         * Rebuilds the menu header and items for the entry at currentIndex. With both paths,
         * download and upload are hidden and the parent comes from the remote path. Remote only
         * shows download with the formatted size, for example "下载(2.1 MB)" style text. Local only
         * shows upload, takes the parent from File.getParent and hides open-folder. With neither
         * path the parent is "" and the download, upload and open-folder items keep their previous
         * visibility.
         */
        @Override
        public void refreshMenu() {
            FileCommonBean bean = fileList.get(currentIndex);
            String localPath = bean.getLocalPath();
            String remotePath = bean.getRemotePath();

            JCLoadManager.getInstance().displayImage(previewImage, JCBoxManager.getInstance().findCurrConnBoxCode(),
                    CacheConsts.ImageType.IMAGE_PREVIEW, CacheConsts.LoadType.DEFAULT, bean.getMd5(), bean.getSize(), remotePath, bean.getModifytime(),
                    localPath, bean.getLocalLastModify(), bean.getThumbPath(), 0, 0, 0, null);
            String name = bean.getName();
            nameText.setText(name);

            setItemVisible(headerLayout, true);

            updateFavoriteState(bean);

            setItemVisible(fileItem, true);
            dividerOne.setVisibility(View.GONE);
            dividerTwo.setVisibility(View.GONE);
            setItemVisible(moveItem, true);
            String parentPath;

            boolean hasLocal = !TextUtils.isEmpty(localPath);
            boolean hasRemote = !TextUtils.isEmpty(remotePath);

            if (hasLocal && hasRemote) {
                setItemVisible(downloadItem, false);
                setItemVisible(uploadItem, false);
                parentPath = BoxFolderUtil.getParentPath(bean.getRemotePath());
                setItemVisible(openFolderItem, true);
            } else if (hasRemote && !hasLocal) {
                setItemVisible(downloadItem, true);
                downloadText.setText("下载(" + FileSizeFormat.format(bean.getSize()) + ")");
                setItemVisible(uploadItem, false);
                parentPath = BoxFolderUtil.getParentPath(bean.getRemotePath());
                setItemVisible(openFolderItem, true);
            } else if (!hasRemote && hasLocal) {
                setItemVisible(downloadItem, false);
                setItemVisible(uploadItem, true);
                parentPath = new File(localPath).getParent();
                setItemVisible(openFolderItem, false);
            } else {
                parentPath = "";
            }

            setParentPath(parentPath);
        }

        private void updateFavoriteState(FileCommonBean bean) {
            setItemVisible(favoriteItem, true);

            // Only an isfav of exactly 1 counts as favorited and offers the cancel action; any
            // other value offers favoriting.
            if (1 == bean.getIsfav()) {
                favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_cancel_favorite));
                favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_unfavorite);
            } else {
                favoriteText.setText(activity.getResources().getString(R.string.my_folder_more_menu_favorite));
                favoriteIcon.setImageResource(R.mipmap.my_folder_more_menu_icon_favorite);
            }
        }
    }

    /**
     * Holds its own copy of the entry list. taskObserverMap keys progress observers by entry, so
     * it depends on FileCommonBean.equals and hashCode. taskObserver is the observer waiting to be
     * handed to the next TASK_ADDED task.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private List<FileCommonBean> items = new ArrayList<>();
        private Activity activity;
        private TaskObserver taskObserver;
        private HashMap<FileCommonBean, TaskObserver> taskObserverMap = new HashMap<>();

        ImagePagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Each page's key object is its own root view, returned by instantiateItem.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * Reporting every item as gone makes each notifyDataSetChanged destroy and recreate all
         * live pages.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * Inflates one page, enables zoom and rotate up to 2.5x, and loads the preview through
         * JCLoadManager with a loading overlay shown from onStart until onResult. During sync
         * play, an entry without a remote path also gets an upload overlay and a TaskObserver
         * stored under that entry. ViewPager also instantiates neighbour pages, so their observers
         * are ready before they are selected. A tap on the image toggles the title bar.
         */
        @Override
        @SuppressLint("CheckResult")
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            JCLog.i(TAG, "VIP MyBoxImageBrowseNewAdapter instantiateItem");
            final View itemView = LayoutInflater.from(activity).inflate(R.layout.view_my_box_image_browse_item, null);
            itemView.setTag(position);

            RelativeLayout otherStatusLayout = itemView.findViewById(R.id.rl_other_status);
            ImageView otherIcon = itemView.findViewById(R.id.iv_other);

            PhotoView imageView = itemView.findViewById(R.id.iv_image);

            imageView.enableZoom();
            imageView.enableRotate();
            imageView.setMaxScale(2.5f);

            FileCommonBean fileCommonBean = items.get(position);

            // A null entry gets only a placeholder image, with no loading listener and no upload
            // overlay.
            if (fileCommonBean != null) {
                JCLoadManager.getInstance().displayImage(imageView, JCBoxManager.getInstance().findCurrConnBoxCode(),
                        CacheConsts.ImageType.IMAGE_PREVIEW, CacheConsts.LoadType.DEFAULT, fileCommonBean.getMd5(), fileCommonBean.getSize(),
                        fileCommonBean.getRemotePath(), fileCommonBean.getModifytime(), fileCommonBean.getLocalPath(), fileCommonBean.getLocalLastModify(), fileCommonBean.getThumbPath(),
                        R.mipmap.icon_preview_place_holder, R.mipmap.icon_preview_place_holder, R.mipmap.icon_preview_place_holder, new JCLoadManager.LoadImageListener() {
                            @Override
                            public void onStart(ImageView imageView, String targetPath, String sourcePath) {
                                JCLog.i(TAG, "displayImage() onStart()");
                                otherStatusLayout.setVisibility(View.VISIBLE);
                                Glide.with(itemView).load(R.mipmap.gif_loading).into(otherIcon);
                            }

                            @Override
                            public void onProcessChange(ImageView imageView, String targetPath, String sourcePath, long current, long total) {
                                JCLog.i(TAG, "displayImage() onProcessChange()");
                            }

                            @Override
                            public void onResult(ImageView imageView, String targetPath, String sourcePath, boolean result, int errCode, Bitmap bitmap) {
                                JCLog.i(TAG, "displayImage() onResult() " + result + "|" + (bitmap != null ? "w" + bitmap.getWidth() + "h" + bitmap.getHeight() : ""));
                                otherStatusLayout.setVisibility(View.GONE);
                            }
                        });

                RelativeLayout loadingLayout = itemView.findViewById(R.id.rl_loading);
                ImageView mLoadingIcon = itemView.findViewById(R.id.iv_loading);
                TextView textView = itemView.findViewById(R.id.tv_progress);

                JCLog.i(TAG, "VIP MyBoxImageBrowseNewAdapter IsSyncPlay=" + ImageBrowser.getInstance().isSyncPlaying());
                if (ImageBrowser.getInstance().isSyncPlaying() && TextUtils.isEmpty(fileCommonBean.getRemotePath())) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    Glide.with(itemView).asDrawable().load(R.mipmap.loading_mix).into(mLoadingIcon);
                    TaskObserver itemObserver = new TaskObserver() {
                        @Override
                        public void onError(Bundle task) {
                            JCLog.i(TAG, "VIP TaskObserver onError");
                        }

                        @Override
                        public void onPrepare(Bundle task) {
                            JCLog.i(TAG, "VIP TaskObserver onPrepare");
                        }

                        @Override
                        public void onStart(Bundle task) {
                            JCLog.i(TAG, "VIP TaskObserver onStart");
                        }

                        @Override
                        public void onProgress(Bundle task) {
                            // Progress reads the TaskInfoTable stored under "data" in the task
                            // Bundle and shows its percentage; 42 is shown as "42%".
                            int percentage = ((TaskInfoTable) task.getSerializable("data")).getPercentage();
                            JCLog.i(TAG, "VIP TaskObserver onProgress:" + percentage + "%");
                            textView.setText(percentage + "%");
                        }

                        @Override
                        public void onStop(Bundle task) {
                            JCLog.i(TAG, "VIP TaskObserver onStop");
                        }

                        @Override
                        public void onPreFinish(Bundle task) {
                        }

                        @Override
                        public void onFinish(Bundle task) {
                            JCLog.i(TAG, "VIP TaskObserver onFinish");
                            // Only the finish callback hides the upload overlay; error, stop and
                            // delete leave it showing.
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onDelete(Bundle task) {
                            JCLog.i(TAG, "VIP TaskObserver onDelete");
                        }
                    };

                    // An equal entry's earlier observer is replaced, so progress always goes to
                    // the most recently built page view for that entry.
                    taskObserverMap.put(fileCommonBean, itemObserver);

                    // onPageSelected for this page may have run before the page existed and found
                    // no observer, so the current page starts its own upload here.
                    if (currentIndex == position && TextUtils.isEmpty(fileCommonBean.getRemotePath())) {
                        JCLog.i(TAG, "VIP MyBoxImageBrowseNewAdapter current item is local");
                        uploadCurrentItem(fileCommonBean);
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                JCLoadManager.getInstance().displayImage(imageView, R.mipmap.icon_preview_place_holder);
            }

            // The subscription result is not kept; the click stream lives as long as the view.
            RxView.clicks(imageView).subscribe((unit -> {
                ((MyBoxImageBrowseNewActivity) activity).toggleTitleView();
            }));

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Copies references into items and notifies, which rebuilds every page because
         * getItemPosition returns POSITION_NONE.
         */
        public void setData(List<FileCommonBean> data) {
            JCLog.i(TAG, "MyBoxImageBrowseNewAdapter setData:" + data);
            items.clear();
            items.addAll(data);

            notifyDataSetChanged();
        }

        /**
         * Swaps the list contents without notifying, so existing pages keep their views until the
         * next rebuild.
         */
        public void setDataSilently(List<FileCommonBean> data) {
            JCLog.i(TAG, "MyBoxImageBrowseNewAdapter setData:" + data);
            items.clear();
            items.addAll(data);
        }

        /**
         * The entry whose upload was started last. Only the JSON-parse and request-failure paths
         * reset it, so a later request for an equal entry returns early while it is set.
         */
        FileCommonBean currentBean = null;

        /**
         * Skips a null entry, an entry with no page observer, or a repeat of currentBean.
         * Otherwise it leaves the observer pending for TASK_ADDED and adds a VIP upload task into
         * the box's remote backup directory. When the stored sync config has no directory, it
         * first requests "user"/"getBackupConfig" with type 1 and saves the result.
         */
        public void uploadCurrentItem(FileCommonBean bean) {
            JCLog.i(TAG, "VIP uploadCurrentItem bean=" + bean);
            if (bean == null) {
                JCLog.e(TAG, "VIP bean is null");
                return;
            }

            TaskObserver taskObserver = taskObserverMap.get(bean);
            if (taskObserver == null) {
                JCLog.e(TAG, "VIP taskObserver is null");
                return;
            }

            if (this.currentBean != null && this.currentBean.equals(bean)) {
                JCLog.e(TAG, "VIP Same one is running!");
                return;
            }

            this.currentBean = bean;
            this.taskObserver = taskObserver;

            String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
            UserBoxSyncConfigEntity syncConfig = JCBoxManager.getInstance().findSyncConfig(boxCode);
            JCLog.i(TAG, "VIP findSyncConfig UserBoxSyncConfigEntity:" + syncConfig);
            // A missing config is replaced by an empty one, which sends control down the
            // server-request path.
            if (syncConfig == null) syncConfig = new UserBoxSyncConfigEntity();

            String remoteBackupPath = syncConfig.getRemoteBackupDir();
            JCLog.i(TAG, "VIP findSyncConfig remotePath:" + remoteBackupPath);

            if (TextUtils.isEmpty(remoteBackupPath)) {
                UserBoxSyncConfigEntity finalSyncConfig = syncConfig;
                AliceManager.req("user", "getBackupConfig", new ReqObserver() {
                    @Override
                    public void onFailure(int code, String message, JSONObject extErrorMessage) {
                        JCLog.i(TAG, "VIP checkRemoteConfig():onFailure()");
                        ImagePagerAdapter.this.currentBean = null;
                        ImagePagerAdapter.this.taskObserver = null;
                    }

                    @Override
                    public void onFinish() {
                        JCLog.i(TAG, "VIP checkRemoteConfig():onFinish()");
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "VIP checkRemoteConfig():onStart()");
                    }

                    @Override
                    public void onSuccess(JSONObject resp) {
                        JCLog.i(TAG, "VIP checkRemoteConfig():onSuccess():resp=" + resp);
                        String dataJson = resp.optString("data");
                        JCLog.i(TAG, "VIP mCheckRemoteConfigObserver:data=" + dataJson);
                        try {
                            JSONObject dataObj = new JSONObject(dataJson);
                            // A non-empty photoBackup value is prefixed, so "Photos" becomes
                            // "/file/Photos". An empty value stays empty and is still saved and
                            // used for the task.
                            String remoteBackupPath = dataObj.optString("photoBackup");
                            if (!TextUtils.isEmpty(remoteBackupPath)) {
                                remoteBackupPath = "/file/" + remoteBackupPath;
                            }

                            finalSyncConfig.setRemoteBackupDir(remoteBackupPath);

                            JCBoxManager.getInstance().updateSyncConfig(boxCode, finalSyncConfig);

                            JCTaskManager.getInstance().addVIPUploadTask(bean, remoteBackupPath);
                            JCLog.i(TAG, "VIP mCheckRemoteConfigObserver:remoteBackupPath=" + remoteBackupPath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure resets the pending state so the same entry can be
                            // tried again.
                            ImagePagerAdapter.this.currentBean = null;
                            ImagePagerAdapter.this.taskObserver = null;
                        }
                    }
                }).parameter("type", 1).fire();
            } else {
                JCTaskManager.getInstance().addVIPUploadTask(bean, remoteBackupPath);
            }
        }

        /**
         * Read by the TASK_ADDED handler, which clears the field after registering the observer.
         */
        public TaskObserver getTaskObserver() {
            return taskObserver;
        }
    }

    /**
     * Rebuilds all pages and clamps currentIndex to the last entry; with two entries and index 2
     * it becomes 1. Unlike initData, setCurrentItem here scrolls smoothly, and the title is
     * refreshed directly.
     */
    private void refresh() {
        pagerAdapter.setData(fileList);

        if (currentIndex >= fileList.size()) {
            currentIndex = fileList.size() - 1;
        }

        viewPager.setCurrentItem(currentIndex);
        refreshUi(fileList.get(currentIndex));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JCLog.i(TAG, "onActivityResult=" + requestCode);
        // Only successful results are handled.
        if (Activity.RESULT_OK == resultCode) {
            // A result for request code 302 carries "newParent". The current entry's path becomes
            // that directory joined with its name, and the pages are rebuilt; without data nothing
            // changes.
            if (requestCode == 302) {
                FileCommonBean entity = fileList.get(currentIndex);

                if (data != null) {
                    String newParent = data.getStringExtra("newParent");
                    String newPath = BoxFolderUtil.joinPath(newParent, entity.getName());
                    entity.setPath(newPath);

                    JCLog.i(TAG, "onActivityResult after move bean=" + entity);
                    refresh();
                }
            } else if (requestCode == 1000 || requestCode == 1002) {
                FileCommonBean bean = fileList.get(currentIndex);
                hideMenus();
                FileActionHelper.startOperation(activity, bean, OpTypeConstants.UPLOAD.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever popup is open, checking the more menu first, and leaves the
        // screen only when neither is showing.
        if (moreMenu != null && moreMenu.isShowing()) {
            hideMenus();
        } else if (infoMenu != null && infoMenu.isShowing()) {
            closeInfoPop();
        } else {
            safeFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this activity once it is gone.
        JCEventManager.unRegister(mEventReceiver);

        // Dismisses a popup still showing at teardown, checking the more menu before the info
        // popup.
        if (moreMenu != null && moreMenu.isShowing()) {
            hideMenus();
        } else if (infoMenu != null && infoMenu.isShowing()) {
            closeInfoPop();
        }
    }

    class ImageInfoPopup extends InfoPopup {

        ImageInfoPopup(Activity activity) {
            super(activity);
        }

        @Override
        public void onClose() {
            // Routing the close through closeInfoPop also hides the mask.
            MyBoxImageBrowseNewActivity.this.activity.closeInfoPop();
        }
    }

    /**
     * While sync play runs, leaving asks first. Stop ends ImageBrowser playback and finishes; keep
     * finishes but leaves playback running; cancelling the dialog stays on this screen. Without
     * sync play the screen finishes at once.
     */
    public void safeFinish() {
        if (ImageBrowser.getInstance().isSyncPlaying()) {
            final ConfirmDialog dialog = new ConfirmDialog(activity) {

                @Override
                public void onPositiveClick() {
                    super.onPositiveClick();
                    ImageBrowser.getInstance().stop();
                    activity.finish();
                }

                @Override
                public void onNegativeClick() {
                    super.onNegativeClick();
                    finish();
                }
            };

            dialog.setCancelable(true);
            dialog.setMessage(activity.getResources().getString(R.string.image_browse_close_dialog_hint));
            dialog.setNegativeText(activity.getResources().getString(R.string.image_browse_close_dialog_keep));
            dialog.setPositiveText(activity.getResources().getString(R.string.image_browse_close_dialog_stop));
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Slides the title bar up or down over 500 ms. The slide distance is fixed from the bar's
     * height when each animation is first built. Hiding sets GONE right after starting the
     * animation and again when it ends; showing sets VISIBLE right away and again when the
     * animation starts.
     */
    public void toggleTitleView() {
        JCLog.i(TAG, "==mBinding.rlTitle.getHeight()=" + titleLayout.getHeight());
        if (titleLayout.getVisibility() == View.VISIBLE) {
            // The height is negated so the bar moves up out of view when hiding, and starts above
            // its place when showing.
            if (hideTitleAnimation == null)
                hideTitleAnimation = new TranslateAnimation(0, 0, 0, -titleLayout.getHeight());

            if (hideTitleListener == null) {
                hideTitleListener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        titleLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
            }

            hideTitleAnimation.setDuration(500);
            hideTitleAnimation.setAnimationListener(hideTitleListener);
            titleLayout.setAnimation(hideTitleAnimation);
            hideTitleAnimation.startNow();
            titleLayout.setVisibility(View.GONE);
        } else {
            if (showTitleAnimation == null)
                showTitleAnimation = new TranslateAnimation(0, 0, -titleLayout.getHeight(), 0);

            if (showTitleListener == null) {
                showTitleListener = new Animation.AnimationListener() {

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

            showTitleAnimation.setDuration(500);
            showTitleAnimation.setAnimationListener(showTitleListener);
            titleLayout.setAnimation(showTitleAnimation);
            showTitleAnimation.startNow();
            titleLayout.setVisibility(View.VISIBLE);
        }
    }
}
