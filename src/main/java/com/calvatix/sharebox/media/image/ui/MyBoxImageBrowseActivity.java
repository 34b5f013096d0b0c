/*
 * Shows a swipeable full-screen pager of images that it collects on a background thread from one
 * of three sources chosen by the "op_tag" extra: cached remote listings, cached favorites, or
 * recent-activity records from the database. The loaded imageList and the on-screen position
 * currentIndex are shared by the title, the info and more-menu popups and the file actions, and
 * each action works on the entry at currentIndex. Favorite, delete and rename call the box through
 * AliceManager, showing a progress dialog for the call; on success they update imageList and call
 * refresh() so the adapter's own copy and the title follow. Tapping an image slides the title bar
 * in or out. Leaving while direct play runs first asks whether to stop it.
 */
package com.calvatix.sharebox.media.image.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.OpTypeConstants;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.controller.RemoteControlManager;
import com.calvatix.sharebox.entity.BundleBean;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.favoritebean.FavotiteItem;
import com.calvatix.sharebox.media.image.view.photoview.PhotoView;
import com.calvatix.sharebox.pages.ActivityNavigator;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.permission.group.PermissionGroups;
import com.calvatix.sharebox.views.ConfirmDialog;
import com.calvatix.sharebox.views.InputDialog;
import com.calvatix.sharebox.views.MoreMenuPopup;
import com.calvatix.sharebox.widgets.InfoPopup;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import lib.core.app.callback.MoreMenuCallback;
import lib.core.app.action.image.browse.ImageBrowser;
import com.calvatix.sharebox.utils.DisplayUtils;
import lib.core.app.util.FileBeanConverter;
import lib.core.app.util.PathBuilder;
import com.calvatix.sharebox.utils.StatusBarUtils;
import lib.core.app.util.ViewClickUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class MyBoxImageBrowseActivity extends BaseActivity {
    private static final String TAG = "MyBoxImageBrowseActivity";

    /**
     * Alias for this, used inside lambdas, anonymous observers and dialogs where this would mean
     * the inner object.
     */
    private MyBoxImageBrowseActivity self = this;

    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;

    private MoreMenuPopup moreMenu;
    private ImageInfoPopup infoPopup;

    private ImageView infoButton;
    private ImageView infoButtonSecond;
    private ImageView moreButton;
    private ConstraintLayout titleLayout;
    private TextView titleView;
    private View maskView;

    /**
     * Filled by loadImages on an io thread, then changed on the main thread by delete, rename and
     * activity results. The pager adapter keeps a separate copy, so changes here only reach the
     * screen through setImages, called from onNext and refresh().
     */
    private ArrayList<FileCommonBean> imageList = new ArrayList<>();
    /**
     * Index into imageList of the image on screen. Loading sets it to the entry whose path matches
     * the selected path and leaves it at 0 when none matches. The page listener updates it, and
     * refresh() clamps it after a removal.
     */
    private int currentIndex;
    /**
     * Stays 0 unless DisplayUtils reports a notch.
     */
    private int notchHeight;
    /**
     * Source tag from the launching intent. It picks the loading branch, is appended to the box
     * code to form the cache key, and is passed to the more menu.
     */
    private String opTag;
    /**
     * Listeners and animations are built on the first toggle in each direction and reused
     * afterwards.
     */
    private Animation.AnimationListener slideUpListener;
    private Animation slideUpAnimation;
    private Animation.AnimationListener slideDownListener;
    private Animation slideDownAnimation;


    /**
     * Guards the adapter's clear-and-refill of its image copy in setImages.
     */
    private Object adapterLock = new Object();

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_my_box_image_browse);
        StatusBarUtils.setStatusBarColor(self, false, R.color.colorBlack2E);
        // The height is kept only for devices that report a notch.
        if (DisplayUtils.hasNotch(self)) {
            //有刘海屏的处理
            notchHeight = DisplayUtils.getNotchHeight(self);
        }
        viewPager = findViewById(R.id.vp_image_browse);
        RelativeLayout backLayout = findViewById(R.id.rl_title_back);
        infoButton = findViewById(R.id.iv_info);
        moreButton = findViewById(R.id.iv_more);
        maskView = findViewById(R.id.mask_black);
        titleLayout = findViewById(R.id.cl_title);
        titleView = findViewById(R.id.tv_title_name);
        infoButtonSecond = findViewById(R.id.iv_info_second);

        // Back goes through onBackPressed, so an open popup is closed before the screen is
        // finished.
        ViewClickUtils.setOnClick(backLayout, v -> MyBoxImageBrowseActivity.this.onBackPressed());
        // The info popup is created once and reused. Each tap shows the details of the entry at
        // currentIndex and shows the black mask. The mask's click handler is replaced every time a
        // popup opens, so a mask tap closes whichever popup was opened last.
        ViewClickUtils.setOnClick(infoButton, v -> {
            if (infoPopup == null) {
                infoPopup = new ImageInfoPopup(self);

            }
            FileCommonBean iDetailsEntity = imageList.get(currentIndex);
            infoPopup.showInfo(iDetailsEntity, getWindow().getDecorView());
            maskView.setVisibility(View.VISIBLE);
            ViewClickUtils.setOnClick(maskView, mask -> MyBoxImageBrowseActivity.this.closeInfoPop());
        });
        // Behaves like the first info button. This one is made visible for the "image_recent"
        // source, where showSecondInfoButton hides the info and more buttons.
        ViewClickUtils.setOnClick(infoButtonSecond, v -> {
            if (infoPopup == null) {
                infoPopup = new ImageInfoPopup(self);
            }
            FileCommonBean iDetailsEntity = imageList.get(currentIndex);
            infoPopup.showInfo(iDetailsEntity, getWindow().getDecorView());
            maskView.setVisibility(View.VISIBLE);
            ViewClickUtils.setOnClick(maskView, mask -> MyBoxImageBrowseActivity.this.closeInfoPop());
        });
        // The menu and its listener are built only on the first tap, using the path of the image
        // shown at that moment. Paths starting "/file" give type "/file", paths starting "/share"
        // give "/share", and any other path gives "". For example "/share/a.jpg" gives "/share"
        // and request code 312. Later taps reuse the menu, so the type stays the one taken from
        // that first image.
        ViewClickUtils.setOnClick(moreButton, v -> {
            if (moreMenu == null) {
                //当前路径-文件、其他
                String path = imageList.get(currentIndex).getRemotePath();
                String type = "";
                if (path.startsWith("/file")) {
                    type = "/file";
                } else if (path.startsWith("/share")) {
                    type = "/share";
                }

                moreMenu = new MoreMenuPopup(self, opTag);
                MoreMenuListener listener = new MoreMenuListener(self, type);
                moreMenu.setMenuCallback(listener);
            }

            moreMenu.showMenu(getWindow().getDecorView());
            maskView.setVisibility(View.VISIBLE);
            ViewClickUtils.setOnClick(maskView, mask -> MyBoxImageBrowseActivity.this.hideMoreMenu());
        });

        // The adapter is attached before the page listener and the load, so the setImages call in
        // onNext has a pager to notify.
        pagerAdapter = new ImagePagerAdapter(self);
        viewPager.setAdapter(pagerAdapter);

        // Registered before loading, so the first setCurrentItem from onNext is already seen by
        // the listener.
        setPageListener();

        //加载数据
        loadImages();
    }

    /**
     * The menu is hidden only if it is showing, but the mask is always hidden, so callers may use
     * this whether or not the menu is open.
     */
    private void hideMoreMenu() {
        if (moreMenu != null && moreMenu.isMenuShowing()) {
            moreMenu.hideMenu();
        }
        maskView.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void loadImages() {
        // The loader runs on Schedulers.io and the result is handled on the main thread. Each
        // branch converts only entries whose path passes FileBeanConverter.isImage. When an
        // entry's path equals the selected path, currentIndex is set to the list size before the
        // add, which is that entry's index. Example: cached a.txt, b.jpg, c.jpg with c.jpg
        // selected gives b.jpg at 0 and c.jpg at 1, so currentIndex is 1.
        Observable.create((ObservableOnSubscribe<ArrayList<FileCommonBean>>) emitter -> {
                    Intent intent = getIntent();
                    String path = intent.getStringExtra("image_selected_path");
                    opTag = intent.getStringExtra("op_tag");

                    // The box code of the current connection prefixes every cache key below, e.g.
                    // code + "image_remote".
                    String code = JCBoxManager.getInstance().findCurrConnBoxCode();
                    JCLog.i(TAG, "initData:selectPath=" + path + "  opTag=" + opTag);
                    if ("image_remote".equals(opTag)) {

                        // Cached listing for the remote source, stored under box code plus tag.
                        ArrayList<FileDetailsEntity> datas = JCCacheManager.getInstance()
                                .findAll(FileDetailsEntity.class, code + opTag);

                        // A missing or empty cache emits the still-empty list, which makes onNext
                        // finish the activity.
                        if (datas == null || datas.isEmpty()) {
                            emitter.onNext(imageList);
                            return;
                        }
                        JCLog.i(TAG, "list=" + datas.size());
                        for (int i = 0; i < datas.size(); i++) {
                            FileDetailsEntity bean = datas.get(i);
                            String bPath = bean.getPath();
                            if (FileBeanConverter.isImage(bPath)) {
                                if (path.equals(bPath)) {
                                    currentIndex = imageList.size();
                                }
                                FileCommonBean commonBean = FileBeanConverter.toCommonBean(bean);
                                imageList.add(commonBean);
                            }
                        }
                    } else if ("image_favorite".equals(opTag)) {
                        // Favorites come from the same cache, keyed by box code plus
                        // "image_favorite".
                        ArrayList<FavotiteItem> datas = JCCacheManager.getInstance()
                                .findAll(FavotiteItem.class, code + opTag);
                        if (datas == null || datas.isEmpty()) {
                            emitter.onNext(imageList);
                            return;
                        }
                        for (int i = 0; i < datas.size(); i++) {
                            FavotiteItem bean = datas.get(i);
                            String bPath = bean.getPath();
                            if (FileBeanConverter.isImage(bPath)) {
                                if (path.equals(bPath)) {
                                    currentIndex = imageList.size();
                                }
                                FileCommonBean commonBean = FileBeanConverter.toCommonBean(bean);
                                imageList.add(commonBean);
                            }
                        }
                    } else if ("image_recent".equals(opTag)) {
                        //显示其它按钮
                        showSecondInfoButton();
                        // For the recent source, showSecondInfoButton posts to the UI thread
                        // because this code runs on io. The records are then queried for the day,
                        // operation type and file type passed in the intent.
                        List<BoxRecentEntity> boxRecentEntities = new ArrayList<>();
                        // Each missing extra defaults to 0 before the query.
                        long mDate = intent.getLongExtra("DATE", 0);
                        int mOperationTYPE = intent.getIntExtra("OPERATETYPE", 0);
                        int mFileType = intent.getIntExtra("FILETYPE", 0);

                        boxRecentEntities.addAll(JCDbManager.getInstance().
                                findAllRecentListByDayWithOper(code, mDate, mOperationTYPE, mFileType));
                        if (boxRecentEntities.isEmpty()) {
                            emitter.onNext(imageList);
                            return;
                        }
                        for (int i = 0; i < boxRecentEntities.size(); i++) {
                            BoxRecentEntity bean = boxRecentEntities.get(i);
                            // Recent records store the directory and the file name separately, so
                            // the full path is joined here; for example "/file/pics/" + "a.jpg"
                            // gives "/file/pics/a.jpg" for comparison with the selected path.
                            String bPath = bean.getFile_path() + bean.getFile_name();
                            if (FileBeanConverter.isImage(bPath)) {
                                if (path.equals(bPath)) {
                                    currentIndex = imageList.size();
                                }
                                FileCommonBean commonBean = FileBeanConverter.toCommonBean(bean);
                                imageList.add(commonBean);
                            }
                        }
                    }

                    // An opTag matching none of the three branches reaches here with an empty list
                    // and so closes the screen.
                    JCLog.i(TAG, "initData:imageList=" + imageList.size());
                    emitter.onNext(imageList);
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FileCommonBean>>() {
                    // Exceptions from the loader arrive here and nothing is done with them, so the
                    // pager stays as it was.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The list received is imageList itself. When it is empty the screen closes;
                    // otherwise the adapter takes a copy, the pager jumps to currentIndex without
                    // a smooth scroll, and the title is set.
                    @Override
                    public void onNext(ArrayList<FileCommonBean> fileDetailsEntities) {
                        if (fileDetailsEntities.isEmpty()) {
                            MyBoxImageBrowseActivity.this.finish();
                            return;
                        }

                        JCLog.i(TAG, "onNext:currentPage=" + currentIndex + " path = "
                                + imageList.get(currentIndex));
                        pagerAdapter.setImages(imageList);
                        viewPager.setCurrentItem(currentIndex, false);
                        updateTitle();
                    }
                });

    }

    /**
     * This is called from the io thread, so the visibility changes are posted to the UI thread. It
     * leaves only the second info button visible, so the recent source offers no more menu.
     */
    private void showSecondInfoButton() {
        runOnUiThread(() -> {
            infoButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            infoButtonSecond.setVisibility(View.VISIBLE);
        });
    }

    private void setPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // When the page is already current, such as the jump made by onNext, only the title is
            // refreshed. Otherwise the new index is stored, the title follows, and ImageBrowser is
            // given the same index.
            @Override
            public void onPageSelected(int position) {
                JCLog.i(TAG, "= MyBoxImageBrowseActivity=setPageChangeListener="
                        + imageList.get(position).getName());
                if (currentIndex == position) {
                    updateTitle();
                    return;
                }

                currentIndex = position;
                updateTitle();

                ImageBrowser.getInstance().setCurrentIndex(currentIndex);
            }
        });
    }

    /**
     * Reads the entry at currentIndex, so imageList must not be empty when this is called.
     */
    private void updateTitle() {
        String name = imageList.get(currentIndex).getName();
        titleView.setText(name);
    }


    /**
     * Re-copies imageList into the adapter. Because getItemPosition returns POSITION_NONE, every
     * page is rebuilt. When the last entry was removed, the index is clamped: with 5 images and
     * index 4 deleted, size becomes 4 and currentIndex becomes 3. The move then uses the default
     * smooth scroll.
     */
    private void refresh() {
        pagerAdapter.setImages(imageList);
        if (currentIndex >= imageList.size()) {
            currentIndex = imageList.size() - 1;
        }
        JCLog.i(TAG, "refresh setCurrentItem = " + currentIndex);

        viewPager.setCurrentItem(currentIndex);
        updateTitle();
    }

    /**
     * Toggles the favorite state of the current image. On server success it flips isfav on the
     * shared bean and posts a FILE_FAVORITE event carrying that bean. The progress dialog opens in
     * onSyncStart and closes in onSyncFinish.
     */
    public void addtoFavorite() {
        hideMoreMenu();

        FileCommonBean detailsEntity = imageList.get(currentIndex);
        if (detailsEntity == null) {
            return;
        }
        String path = detailsEntity.getRemotePath();
        // Only the value 1 counts as favorited; any other value takes the fav branch.
        if (1 == detailsEntity.getIsfav()) {
            AliceManager.unfav(path, new AliceManager.SyncRetryObserver(self, false) {
                @Override
                protected void onSyncSuccess(JSONObject o) {
                    JCToast.show(self.getResources().getString(R.string.image_browse_unfav_success));
                    // The local flag changes only after the server confirms, so the next tap picks
                    // the opposite call.
                    detailsEntity.setIsfav(0);
                    JCEvent<FileCommonBean> event = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_FAVORITE);
                    event.setData(detailsEntity);
                    JCEventManager.post(event);

                }

                @Override
                protected void onSyncFailure(int i, String s, JSONObject o) {
                    JCToast.toastError(i, s);

                }

                @Override
                protected void onSyncStart() {
                    showProgressDialog(true);

                }

                @Override
                protected void onSyncFinish() {
                    cancelProgressDialog();
                }
            });
        } else {
            AliceManager.fav(path, new AliceManager.SyncRetryObserver(self, false) {
                @Override
                protected void onSyncSuccess(JSONObject o) {
                    JCToast.show(self.getResources().getString(R.string.image_browse_fav_success));
                    detailsEntity.setIsfav(1);
                    JCEvent<FileCommonBean> event = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_FAVORITE);
                    event.setData(detailsEntity);
                    JCEventManager.post(event);
                }

                @Override
                protected void onSyncFailure(int i, String s, JSONObject o) {
                    JCToast.toastError(i, s);
                }

                @Override
                protected void onSyncStart() {
                    showProgressDialog(true);
                }

                @Override
                protected void onSyncFinish() {
                    cancelProgressDialog();
                }
            });
        }
    }

    /**
     * 关闭InfoPop
     */
    public void closeInfoPop() {
        // The popup is hidden only if it is showing, but the mask is always hidden.
        // ImageInfoPopup.onDismiss also calls this, so the mask clears however the popup closes.
        if (infoPopup != null && infoPopup.isPopupShowing()) {
            infoPopup.hidePopup();
        }
        maskView.setVisibility(View.GONE);
    }


    /**
     * The path read here only chooses the dialog wording; the rm call re-reads the current path
     * when the user confirms. On success the entry at currentIndex is removed and the screen
     * either refreshes or finishes when nothing is left.
     */
    public void delete() {
        String path = getCurrentImagePath();
        ConfirmDialog dialog = new ConfirmDialog(self) {

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirmClick() {
                hideMoreMenu();
                JCBoxManager.getInstance().findCurrConnBoxCode();
                AliceManager.rm(getCurrentImagePath(), new AliceManager.SyncRetryObserver(self, false) {

                    @Override
                    protected void onSyncSuccess(JSONObject o) {
                        // Removing shifts later entries down, so currentIndex now names the next
                        // image. When the last one was removed, refresh() clamps the index.
                        imageList.remove(currentIndex);
                        if (imageList.isEmpty()) {
                            finish();
                        } else {
                            refresh();
                        }
                    }

                    @Override
                    protected void onSyncFailure(int i, String s, JSONObject o) {
                        JCToast.toastError(i, s);
                    }

                    @Override
                    protected void onSyncStart() {
                        showProgressDialog(true);
                    }

                    @Override
                    protected void onSyncFinish() {
                        cancelProgressDialog();
                    }
                });
            }
        };
        dialog.setTitleText(getResources().getString(R.string.image_browse_delete_hint));
        dialog.setContentText(getResources().getString(R.string.my_box_folder_dialog_delete_hint));
        // Share paths replace the delete hint set just above with share-specific wording.
        if (path.startsWith("/share")) {
            dialog.setContentText(getResources().getString(R.string.my_box_folder_dialog_delete_share_hint));
        }

        dialog.showDialog();
    }

    /**
     * 直接播放
     */
    public void directPlay() {

        // The menu is closed first. Direct play is refused with a toast when RemoteControlManager
        // reports the phone is not on the same network as the box.
        hideMoreMenu();
        if (RemoteControlManager.getInstance().isNotSameNetToBox()) {
            JCToast.show(getResources().getString(R.string.error_direct_play_count_not_support));
            return;
        }
        ArrayList<String> files = new ArrayList<String>();

        // One path per image in imageList order, using the local path when the remote path is
        // empty. This keeps files.get(currentIndex) the same image as on screen.
        for (int i = 0; i < imageList.size(); i++) {
            FileCommonBean detailsEntity = imageList.get(i);
            String remotePath = detailsEntity.getRemotePath();
            if (TextUtils.isEmpty(remotePath)) {
                remotePath = detailsEntity.getLocalPath();
            }
            files.add(remotePath);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("transaction", 0);
        bundle.putInt("mode", 3);
        bundle.putStringArrayList("file_path_list", files);
        bundle.putString("op_tag", "image_remote_path");

        // The full list is also cached under box code plus "image_remote_path", the same tag put
        // in the bundle.
        JCCacheManager.getInstance().saveOrUpdateString(
                JCBoxManager.getInstance().findCurrConnBoxCode() + "image_remote_path", files);

        bundle.putString("file_path", files.get(currentIndex));
        bundle.putInt("selected_index", currentIndex);
        ImageBrowser.getInstance().play(bundle);
    }


    /**
     * 下载
     */
    @SuppressLint("CheckResult")
    public void download() {

        // Observable.just with no scheduler runs the check synchronously, so the task is queued
        // before the menu is hidden. Only the current image is queued, with target
        // DOWNLOAD_TARGET, and only when checkCannotTransport returns false.
        Observable.just(!MyApplication.getInstance().checkCannotTransport()).subscribe(allowed -> {
            if (allowed) {

                List<FileCommonBean> files = new ArrayList<>();
                FileCommonBean detailsEntity = imageList.get(currentIndex);
                files.add(detailsEntity);
                JCTaskManager.getInstance().addDownloadTask(files, OpTypeConstants.DOWNLOAD_TARGET);
            }
        });
        hideMoreMenu();

    }

    /**
     * Returns the remote path of the current entry; null is returned only when the entry itself is
     * null.
     */
    public String getCurrentImagePath() {
        FileCommonBean detailsEntity = imageList.get(currentIndex);
        if (detailsEntity != null) {
            return detailsEntity.getRemotePath();
        }
        return null;
    }

    /**
     * Codes 302 and 312 are the request codes MoreMenuListener uses for open-with. An OK result
     * removes the current image from the list, then refreshes or finishes when the list is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK &&
                (requestCode == 302
                        || requestCode == 312)) {
            hideMoreMenu();
            imageList.remove(currentIndex);
            if (imageList.isEmpty()) {
                finish();
            } else {
                refresh();
            }
        }
    }

    /**
     * Back closes the more menu first, then the info popup, and finishes through safeFinish only
     * when neither is showing.
     */
    @Override
    public void onBackPressed() {
        if (moreMenu != null && moreMenu.isMenuShowing()) {
            hideMoreMenu();
        } else if (infoPopup != null && infoPopup.isPopupShowing()) {
            closeInfoPop();
        } else {
            safeFinish();
        }
    }

    /**
     * Closes whichever popup is still showing so its window is not left attached when the activity
     * goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (moreMenu != null && moreMenu.isMenuShowing()) {
            hideMoreMenu();
        } else if (infoPopup != null && infoPopup.isPopupShowing()) {
            closeInfoPop();
        }
    }

    /**
     * Sends a one-path list of the current image to ActivityNavigator, with source 32 and action
     * 311, as request 311.
     */
    public void putShared() {
        hideMoreMenu();
        List<String> paths = new ArrayList<>();
        //当前图片path
        paths.add(getCurrentImagePath());
        if (paths.size() == 0) return;

        Intent intent = new Intent();
        intent.putExtra("intent_source", 32);
        intent.putExtra("intent_action", 311);

        BundleBean bundle = new BundleBean();
        bundle.setList(paths);
        intent.putExtra("Data", bundle);

        ActivityNavigator.navigate(self, intent, 311);

    }

    /**
     * Request code 3 comes from onDownloadClick, so a storage grant continues into download().
     */
    @Override
    protected void onPermissionGrantedAction(int requestCode) {
        if (3 == requestCode) {
            download();
        }
    }

    /**
     * pageSource 316 selects the share directory constant and any other value the file directory.
     * The new path keeps the old parent and swaps the name: "/file/pics/a.jpg" renamed to "b.jpg"
     * becomes "/file/pics/b.jpg". Empty or unchanged input only hides the menu. On success the
     * bean's name is updated, the pager is refreshed and a FILE_CHANGE event with true is posted.
     */
    public void rename(int pageSource) {
        FileCommonBean detailsEntity = imageList.get(currentIndex);
        InputDialog dialog = new InputDialog(self) {
            @Override
            public void onNegativeClick() {
                closeDialog();
            }

            @Override
            public void onPositiveClick() {
                hideMoreMenu();
                String editContent = getInputText();
                if (!TextUtils.isEmpty(editContent) && !editContent.equals(detailsEntity.getName())) {
                    StringBuffer destTypePath;
                    if (316 == pageSource) {
                        destTypePath = OpTypeConstants.SHARE_DIR;
                    } else {
                        destTypePath = OpTypeConstants.FILE_DIR;
                    }

                    String sPath = detailsEntity.getRemotePath();
                    // lastIndexOf('/') + 1 keeps the trailing slash. For a path with no slash it
                    // is 0, so the new path is just the new name.
                    String dPath = sPath.substring(0, sPath.lastIndexOf('/') + 1)
                            + editContent;

                    AliceManager.mv(sPath, dPath, new AliceManager.SyncRetryObserver(self, false) {
                        @Override
                        protected void onSyncSuccess(JSONObject o) {
                            detailsEntity.setName(editContent);
                            refresh();

                            JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.FILE_CHANGE);
                            event.setData(true);
                            JCEventManager.post(event);
                        }

                        @Override
                        protected void onSyncFailure(int i, String s, JSONObject o) {
                            JCToast.toastError(i, s);
                        }

                        @Override
                        protected void onSyncStart() {
                            showProgressDialog(true);
                        }

                        @Override
                        protected void onSyncFinish() {
                            cancelProgressDialog();
                        }
                    });
                }
            }
        };
        dialog.setDialogTitle(self.getResources().getString(R.string.image_browse_rename_dialog_title));
        // The dialog opens prefilled with the current name and focused for editing.
        dialog.setInputText(detailsEntity.getName());
        dialog.focusInput();

        dialog.showInputDialog();
    }

    /**
     * While ImageBrowser is playing, a dialog asks whether to stop. Both buttons finish the
     * screen, but only confirm stops playback; cancel leaves it running. When nothing is playing
     * the screen finishes at once.
     */
    public void safeFinish() {
        //正在直接播放时询问是否停止
        if (ImageBrowser.getInstance().isPlaying()) {
            ConfirmDialog dialog = new ConfirmDialog(self) {
                @Override
                public void onCancelClick() {
                    super.onCancelClick();
                    MyBoxImageBrowseActivity.this.finish();
                }

                @Override
                public void onConfirmClick() {
                    super.onConfirmClick();
                    ImageBrowser.getInstance().stop();
                    self.finish();
                }
            };
            dialog.setOutsideCancelable(true);
            dialog.setTitleText(self.getResources().getString(R.string.image_browse_close_dialog_hint));
            dialog.setCancelText(self.getResources().getString(R.string.image_browse_close_dialog_keep));
            dialog.setConfirmText(self.getResources().getString(R.string.image_browse_close_dialog_stop));
            dialog.showDialog();
        } else {
            finish();
        }
    }

    /**
     * Routes more-menu actions to the activity. The type is fixed when the listener is built and
     * decides which actions apply and which request code open-with uses.
     */
    public class MoreMenuListener implements MoreMenuCallback {
        private int requestCode;
        private MyBoxImageBrowseActivity activity;
        private String type;

        MoreMenuListener(MyBoxImageBrowseActivity activity, String type) {
            this.activity = activity;
            this.type = type;
            computeRequestCode();
        }

        /**
         * "/file" maps to 302 and every other type, including "/share" and "", to 312.
         * onActivityResult accepts both codes.
         */
        private void computeRequestCode() {
            if (type.equals("/file")) {
                requestCode = 302;
            } else {
                requestCode = 312;
            }
        }

        /**
         * Favorite is offered only for paths under "/file"; for other types the click does
         * nothing.
         */
        @Override
        public void onFavoriteClick() {
            if (type.equals("/file")) {
                activity.addtoFavorite();
            }
        }

        /**
         * "/file" passes 306, "/share" passes 316 and any other type passes 0. rename only checks
         * for 316, so both 306 and 0 take the file-directory branch.
         */
        @Override
        public void onRenameClick() {
            int code = 0;
            if (type.equals("/file")) {
                code = 306;
            } else if (type.equals("/share")) {
                code = 316;
            }
            activity.rename(code);
        }


        @Override
        public void onDetailsClick() {

        }

        @Override
        public void onDirectPlayClick() {
            activity.directPlay();
        }

        @Override
        public void onAddToFolderClick() {

        }


        /**
         * Asks for storage permission with request code 3. The result continues in
         * onPermissionGrantedAction or shouldShowRationalAction.
         */
        @Override
        public void onDownloadClick() {
            MyBoxImageBrowseActivity.this.requestPermission(activity, 3,
                    new String[][]{PermissionGroups.STORAGE});
        }

        @Override
        public void onShareClick() {
            activity.putShared();
        }

        @Override
        public void onDeleteClick() {
            activity.delete();
        }

        @Override
        public void onSelectAllClick() {

        }

        @Override
        public void onCollectClick() {

        }


        @Override
        public void onRefreshClick() {

        }


        /**
         * Sends the current bean to ActivityNavigator. The request code doubles as the intent
         * action, so the result comes back to onActivityResult as 302 or 312.
         */
        @Override
        public void onOpenWithClick() {
            FileCommonBean detailsEntity = imageList.get(currentIndex);
            if (detailsEntity == null) return;
            ArrayList<FileCommonBean> bundleList = new ArrayList<>();
            bundleList.add(detailsEntity);
            Intent intent = new Intent();
            BundleBean bundle = new BundleBean();
            bundle.setList(bundleList);

            intent.putExtra("Data", bundle);
            intent.putExtra("intent_action", requestCode);

            ActivityNavigator.navigate(activity, intent, requestCode);
        }

        @Override
        public void onSelectedFiles(List<FileDetailsEntity> selectedlist) {

        }

        /**
         * Copies the current bean into a new non-directory FileDetailsEntity, the type the menu
         * works with. The list holds one element, or none when the entry is null.
         */
        @Override
        public List<FileDetailsEntity> getFileDetails() {
            List<FileDetailsEntity> detailsEntityList = new ArrayList<>();

            FileCommonBean fileCommonBean = imageList.get(currentIndex);
            if (fileCommonBean != null) {
                FileDetailsEntity detailsEntity = new FileDetailsEntity();
                detailsEntity.setDir(false);
                detailsEntity.setIsfav(fileCommonBean.getIsfav());
                detailsEntity.setMd5(fileCommonBean.getMd5());
                detailsEntity.setModifytime(fileCommonBean.getModifytime());
                detailsEntity.setPath(fileCommonBean.getRemotePath());
                detailsEntity.setName(fileCommonBean.getName());
                detailsEntity.setSize(fileCommonBean.getSize());
                detailsEntity.setType(fileCommonBean.getType());
                detailsEntityList.add(detailsEntity);
            }
            return detailsEntityList;
        }

        public void onRecentUpdate(List<BoxRecentEntity> recentEntities) {

        }

        public List<BoxRecentEntity> getRecentEntities() {
            return null;
        }

        public void onRemoveFavoriteClick() {

        }

        public void onMoveClick() {

        }

        public void onCopyClick() {

        }
    }

    /**
     * Request code 3 is the storage request from onDownloadClick; a refusal shows the
     * storage-denied toast.
     */
    @Override
    public void shouldShowRationalAction(int requestCode, String[] permissions) {
        if (3 == requestCode) {
            JCToast.show(getResources().getString(R.string.permission_storage_denied));
        }
    }

    /**
     * Pager adapter over its own copy of the images. It rebuilds every page on each data change,
     * so indexes stay correct after deletions shift the list.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private Activity activity;

        private ArrayList<FileCommonBean> images = new ArrayList<>();

        ImagePagerAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Clears and refills the copy under adapterLock, then notifies the pager. The caller's
         * list is copied element by element, so later changes to it are not seen until the next
         * call.
         */
        public void setImages(ArrayList<FileCommonBean> allImages) {
            synchronized (adapterLock) {
                images.clear();
                images.addAll(allImages);
                notifyDataSetChanged();
            }
        }

        /**
         * POSITION_NONE tells ViewPager every existing page is stale, which forces instantiateItem
         * again after notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(@NotNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * Each page is inflated fresh and tagged with its position. Its PhotoView allows zoom up
         * to 2.5 times and rotation.
         */
        @SuppressLint("CheckResult")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = LayoutInflater.from(activity).inflate(R.layout.view_my_box_image_browse_item, null);
            v.setTag(Integer.valueOf(position));

            RelativeLayout otherStatusLayout = v.findViewById(R.id.rl_other_status);
            ImageView otherImage = v.findViewById(R.id.iv_other);

            PhotoView photoView = v.findViewById(R.id.iv_image);
            photoView.setAdjustViewBounds(true);
            photoView.enableZoom();
            photoView.enableRotate();

            photoView.setMaxScale(2.5f);
            String code = JCBoxManager.getInstance().findCurrConnBoxCode();

            FileCommonBean fileCommonBean = images.get(position);
            if (fileCommonBean != null) {

                // The loader gets the remote path, md5, size and modify time plus the local path,
                // local modify time and thumbnail path, with the same placeholder for its three
                // image slots. The loading GIF overlay shows on start and is hidden on the result,
                // whether or not it succeeded.
                JCLoadManager.getInstance().displayImage(photoView,
                        code,
                        CacheConsts.ImageType.IMAGE_PREVIEW, CacheConsts.LoadType.DEFAULT,
                        fileCommonBean.getMd5(), fileCommonBean.getSize(),
                        fileCommonBean.getRemotePath(),
                        fileCommonBean.getModifytime(),
                        fileCommonBean.getLocalPath(), fileCommonBean.getLocalLastModify(),
                        fileCommonBean.getThumbPath(),
                        R.mipmap.icon_preview_place_holder, R.mipmap.icon_preview_place_holder, R.mipmap.icon_preview_place_holder,
                        new JCLoadManager.LoadImageListener() {
                            @Override
                            public void onStart(ImageView imageView, String url, String filePath) {
                                otherStatusLayout.setVisibility(View.VISIBLE);
                                Glide.with(v)
                                        .load(R.mipmap.gif_loading)
                                        .into(otherImage);
                            }

                            @Override
                            public void onProcessChange(ImageView imageView, String url, String filePath, long progress, long total) {

                            }

                            @Override
                            public void onResult(ImageView imageView, String url, String filePath, boolean isSuccess, int errCode, Bitmap result) {
                                JCLog.i(TAG, "displayImage() " + isSuccess
                                        + "|" + (result != null ? ("w" + result.getWidth() + "h" + result.getHeight()) : ""));
                                otherStatusLayout.setVisibility(View.GONE);
                            }
                        });

            } else {
                // An entry that is null shows only the placeholder image.
                JCLoadManager.getInstance().displayImage(photoView,
                        R.mipmap.icon_preview_place_holder);
            }

            // Each page subscribes its own tap stream; a tap toggles the title bar when the host
            // is this activity.
            RxView.clicks(photoView)
                    .subscribe(unit -> {
                        if (activity instanceof MyBoxImageBrowseActivity) {
                            ((MyBoxImageBrowseActivity) activity).toggleTitleView();
                        }
                    });
            container.addView(v);
            return v;
        }

        /**
         * The object handed back by instantiateItem is the page view itself, so it can be removed
         * directly.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Both animations are built on the first toggle in each direction from the title height at
     * that moment, and reused afterwards. Slide up moves from 0 to -height and slide down from
     * -height to 0, each over 500 ms.
     */
    public void toggleTitleView() {
        JCLog.i(TAG, "==mBinding.rlTitle.getHeight()=" + titleLayout.getHeight());
        if (titleLayout.getVisibility() == View.VISIBLE) {

            if (slideUpAnimation == null) {
                slideUpAnimation = new TranslateAnimation(0, 0, 0, -titleLayout.getHeight());
            }
            if (slideUpListener == null) {
                slideUpListener = new Animation.AnimationListener() {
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

            slideUpAnimation.setDuration(500);
            slideUpAnimation.setAnimationListener(slideUpListener);
            titleLayout.setAnimation(slideUpAnimation);
            slideUpAnimation.startNow();

            // Visibility changes at once, not only at the end of the animation, so a tap during
            // the animation already sees the new state and reverses direction.
            titleLayout.setVisibility(View.GONE);
        } else {
            if (slideDownAnimation == null) {
                slideDownAnimation = new TranslateAnimation(0, 0, -titleLayout.getHeight(), 0);
            }
            if (slideDownListener == null) {
                slideDownListener = new Animation.AnimationListener() {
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

            slideDownAnimation.setDuration(500);
            slideDownAnimation.setAnimationListener(slideDownListener);
            titleLayout.setAnimation(slideDownAnimation);
            slideDownAnimation.startNow();

            // Made visible at once, the same way slide-up hides it, so the next tap sees the bar
            // as shown.
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Info popup that calls closeInfoPop when it is dismissed, so the black mask goes away even
     * when the popup closes by itself.
     */
    class ImageInfoPopup extends InfoPopup {

        public ImageInfoPopup(Activity activity) {
            super(activity);
        }

        @Override
        public void onDismiss() {
            self.closeInfoPop();
        }
    }
}
