/*
 * Shows a list of images as a swipeable full-screen pager above a horizontal thumbnail strip, and
 * can cast the current image to a box through JcrcManager. setContent builds the views and then
 * calls initData, which loads the list on the main thread; loadData copies JcrcManager's on-screen
 * beans into fileBeanList and picks currentPageIndex, and onDataLoaded then feeds both adapters.
 * When the intent extra "opOnScreen" is true, initData also registers connect and discovery
 * callbacks and calls connectBox. A successful connection plays the current image, and a failed
 * one opens the box search dialog. fileBeanList and currentPageIndex are shared by the pager,
 * gallery, play, upload and info actions, and updateControls switches between the connected and
 * local control sets.
 */
package com.calvatix.jcrc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.box.JcrcManager;
import app.box.model.BoxBean;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.jcrc.ui.popup.ImageInfoPopup;
import com.calvatix.jcrc.ui.popup.SearchBoxDialog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.media.image.view.photoview.PhotoView;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.RoundCornerImageView;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class JcrcImagePreviewActivity extends BaseActivity {
  private static final String TAG = "JcrcImagePreviewActivity";
  /**
   * Alias for the activity, used inside anonymous callbacks and lambdas where `this` would mean
   * the inner object.
   */
  private JcrcImagePreviewActivity self = this;
  private ViewPager viewPager;
  private RelativeLayout closeLayout, titleBackLayout;
  private LinearLayout titleLayout;

  private RelativeLayout playLayout;
  private RelativeLayout uploadLayout;
  private ImageView playIcon;
  private ImageView uploadIcon;
  private TextView titleNameText;
  private LinearLayout titleOnScreenLayout;
  private TextView boxNameText;
  private View rootView;
  private ImagePagerAdapter imagePagerAdapter;
  private InfoPopup imageInfoPopup;
  private CommonDialog changeBoxDialog;
  private View maskView;
  private ConstraintLayout loadingLayout;
  private ImageView loadingIcon;
  private RecyclerView galleryView;
  private GalleryAdapter galleryAdapter;

  /**
   * Index into fileBeanList of the page on screen. loadData sets it, and onPageSelected updates
   * it. Handlers such as onPlayClick, onUploadClick and showInfoPop call
   * fileBeanList.get(currentPageIndex) directly, so they depend on it being in range.
   */
  private int currentPageIndex;
  /**
   * One list object shared by the pager, the gallery bindings and the upload callback. It is
   * final, so loadData clears and refills it in place, and loadList emits this same object.
   */
  private final ArrayList<FileCommonBean> fileBeanList = new ArrayList<>();
  private Resources resources = MyApplication.getInstance().getResources();
  /**
   * Read from the "opOnScreen" intent extra. Each pager page calls updateControls(isOnScreen)
   * after its image loads, unless that load failed with status 3012.
   */
  private boolean isOnScreen = false;

  /**
   * Created once, lazily, in initData. It is handed to playOnScreen and is removed from
   * JcrcManager after a result and again in onDestroy.
   */
  private JcrcManager.ActionCallback actionCallback = null;
  private Intent pendingIntent = null;
  private final JcrcManager.BoxSearchListener deviceSearchCallback = new JcrcManager.BoxSearchListener() {
    @Override
    public void onFindBoxStart() {

    }

    @Override
    public void onFindBoxSuccess(List<ServiceInfo> list) {

    }

    // Runs when discovery ends. If connectSingleBoxFromList returns false, the chooser is shown
    // with the discovered services, and its cancel and selection go to onCancelDialog and
    // onBoxSelected.
    @Override
    public void onFindBoxFinish() {
      if (!JcrcManager.getInstance().connectSingleBoxFromList()) {
        JcrcManager.getInstance().showBoxSearchingDialog(self, JcrcManager.getInstance().getServiceList(), cancelListener, boxSelectedListener);
      }
    }
  };
  private final DialogInterface.OnCancelListener cancelListener = dialog -> onCancelDialog(dialog);
  /**
   * Receives the lifecycle of connectBox, which initData starts. onStart shows the black loading
   * overlay, and both success and failure hide it again.
   */
  private final JcrcManager.ConnectCallback connectCallback = new JcrcManager.ConnectCallback() {
    @Override
    public void onConnectSuccess() {
      JCLog.d(TAG, "ConnectCallback onSuccess() ");
      hideLoading();
      updateControls(true);
      // The size check covers the case where fileBeanList is still empty when the connection
      // succeeds, so nothing is played and no index error is thrown.
      if (currentPageIndex < fileBeanList.size()) {
        directPlay(fileBeanList.get(currentPageIndex));
      }
    }

    @Override
    public void onConnectFailed(int code, String msg) {
      JCLog.d(TAG, "ConnectCallback onFailed() ");
      // Falls back to local controls, then opens the search dialog with no list and starts
      // discovery. The results arrive through deviceSearchCallback.onFindBoxFinish.
      updateControls(false);
      hideLoading();
      // 搜索
      JcrcManager.getInstance().showBoxSearchingDialog(self, null, cancelListener, boxSelectedListener);
      JcrcManager.getInstance().addOnScreenCallback(deviceSearchCallback);
      JcrcManager.getInstance().startServiceDiscovery();
    }

    @Override
    public void onStart() {
      JCLog.d(TAG, "ConnectCallback onStart()");
      showLoading();
    }
  };
  private SearchBoxDialog.BoxChooseCallback boxSelectedListener = serviceInfo -> onBoxSelected(serviceInfo);

  @Override
  protected void setContent(@Nullable Bundle savedInstanceState) {
    // initViews reads the intent through initData, so setContentView must come first or every
    // findViewById would return null.
    setContentView(R.layout.jcrc_activity_image_preview);
    initViews();
  }

  private void initViews() {
    rootView = findViewById(R.id.root);
    viewPager = findViewById(R.id.vp_image_browse);
    titleBackLayout = findViewById(R.id.rl_title_back);
    RelativeLayout infoLayout = findViewById(R.id.rl_info);
    maskView = findViewById(R.id.mask_black);

    titleLayout = findViewById(R.id.ll_title);
    playLayout = findViewById(R.id.rl_play);
    playIcon = findViewById(R.id.iv_play);
    closeLayout = findViewById(R.id.rl_close);
    uploadLayout = findViewById(R.id.rl_upload);
    uploadIcon = findViewById(R.id.iv_upload);

    titleNameText = findViewById(R.id.tv_title_name);
    titleOnScreenLayout = findViewById(R.id.ll_title_on_screen);
    boxNameText = findViewById(R.id.tv_box_name);

    loadingLayout = findViewById(R.id.cl_loading);
    // The page-level loading overlay is black, while each pager page sets its own overlay to white
    // in instantiateItem.
    loadingLayout.setBackgroundColor(resources.getColor(R.color.jcrcColorBlack));
    loadingIcon = findViewById(R.id.iv_loading);

    // gallery
    galleryView = findViewById(R.id.rv_gallery);
    LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(self);
    // The thumbnails scroll sideways. WrapContentLinearLayoutManager is required later, because
    // selectPosition casts the layout manager to that type.
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    galleryView.setLayoutManager(layoutManager);
    galleryAdapter = new GalleryAdapter();
    galleryView.setAdapter(galleryAdapter);
    closeDefaultAnimator(galleryView);

    DeviceUtil.setThrottledClickListener(infoLayout, this::onInfoPopClick);
    DeviceUtil.setThrottledClickListener(uploadLayout, this::onUploadClick);
    DeviceUtil.setThrottledClickListener(closeLayout, this::onCloseClick);
    DeviceUtil.setThrottledClickListener(playLayout, this::onPlayClick);
    DeviceUtil.setThrottledClickListener(titleBackLayout, this::onBackClick);
    // Tapping the on-screen title area, which shows the connected box name, runs reconnect instead
    // of opening the info popup.
    DeviceUtil.setThrottledClickListener(titleOnScreenLayout, this::onInfoClick);
    // The pager adapter is installed before initData, because onDataLoaded calls setData on it.
    imagePagerAdapter = new ImagePagerAdapter(self);
    viewPager.setAdapter(imagePagerAdapter);
    initData(getIntent());
  }

  private void onBackClick(Object o) throws Exception {
    onBackPressed();
  }

  private void onInfoClick(Object o) throws Exception {
    reconnect();
  }

  private void onInfoPopClick(Object o) throws Exception {
    showInfoPop();
  }

  private void onUploadClick(Object o) throws Exception {
    // If the connected box does not belong to the user, a non-cancelable confirmation is shown
    // first. Its right button uploads through onUploadConfirm and its left button only dismisses.
    // Otherwise the current bean is uploaded at once.
    if (!JcrcManager.getInstance().isConnectBoxBelongToUser()) {
      CommonDialog dialog = new CommonDialog(self);
      dialog.setOnLeftClickListener(v -> dialog.dismiss());
      dialog.setOnRightClickListener(v -> onUploadConfirm(dialog, v));
      dialog.setContentTextStyled(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_hint), 16, 17.0f);
      dialog.setLeftButtonText(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_defy));
      dialog.setRightButtonTextColor(getBaseContext().getResources().getColor(R.color.colorRed));
      dialog.setRightButtonText(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_sure));
      dialog.setCancelable(false);
      dialog.show();
    } else {
      uploadBean(fileBeanList.get(currentPageIndex));
    }
  }

  private void onCloseClick(Object o) throws Exception {
    safeFinish();
  }

  private void onPlayClick(Object o) throws Exception {
    directPlay(fileBeanList.get(currentPageIndex));
  }

  /**
   * The emitted list is the same object as fileBeanList, so the field is used directly. setData
   * runs before setCurrentItem so the target page exists. The activity starts in local mode
   * through updateControls(false), and then the gallery receives the items and highlights the
   * current index.
   */
  private void onDataLoaded(ArrayList<FileCommonBean> list) throws Exception {
    addPageListener();
    imagePagerAdapter.setData(fileBeanList);
    viewPager.setCurrentItem(currentPageIndex, false);
    updateControls(false);

    // gallery
    galleryAdapter.setItems(fileBeanList);
    galleryAdapter.selectPosition(currentPageIndex);
  }

  private void onLoadError(Throwable throwable) throws Exception {
    // Any failure in loadData, such as a null list from getOnScreenBeans, closes the activity.
    JCLog.w(TAG, "loadImage() getData() throw a exception!" + throwable);
    finish();
  }

  /**
   * Runs when the search dialog is cancelled. It stops listening for discovery results and hides
   * loading. The activity stays open only while an image sync play is running.
   */
  private void onCancelDialog(DialogInterface dialog) {
    JcrcManager.getInstance().removeOnScreenCallback(deviceSearchCallback);
    hideLoading();

    if (JcrcManager.getInstance().isSyncPlaying("image")) {
      // 同步模式 在屏上进行播放
    } else {
      finish();
    }
  }

  private void onBoxSelected(ServiceInfo serviceInfo) {
    JcrcManager.getInstance().removeOnScreenCallback(deviceSearchCallback);
    BoxBean connectedBox = JcrcManager.getInstance().getValidBox();
    // Connects straight away when no image sync play is running, when no box is connected, or when
    // the chosen box is the connected one. Example: if an image is syncing on box A and box B is
    // chosen, the confirmation dialog opens instead.
    if (!JcrcManager.getInstance().isSyncPlaying("image") || connectedBox == null || connectedBox.getBoxCode().equals(serviceInfo.getBoxCode())) {
      JcrcManager.getInstance().changeBoxToConnect(self, serviceInfo.getBoxCode(), serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(), serviceInfo.getBoxName(), serviceInfo.getRemark());
    } else {
      // 切换设备需要弹出提示
      if (changeBoxDialog == null) {
        // The dialog is reused, but its listeners are set again on every call, so they capture the
        // service chosen most recently.
        changeBoxDialog = new CommonDialog(self);
      }
      changeBoxDialog.setOnLeftClickListener(v -> onChangeBoxConfirm(serviceInfo, v));
      changeBoxDialog.setOnRightClickListener(v -> onChangeBoxSwitch(serviceInfo, v));
      JCLog.d(TAG, "itemView click changeBoxDialog show");
      changeBoxDialog.setTitle(resources.getString(R.string.jcrc_on_screen_change_box_hint));
      changeBoxDialog.setContentText(resources.getString(R.string.jcrc_on_screen_close_dialog_hint1));
      changeBoxDialog.setLeftButtonText(resources.getString(R.string.jcrc_on_screen_change_box_keep));
      changeBoxDialog.setRightButtonText(resources.getString(R.string.jcrc_on_screen_change_box_close));

      changeBoxDialog.show();
    }
  }

  private void onChangeBoxConfirm(final ServiceInfo serviceInfo, View view) {
    changeBoxDialog.dismiss();
    // The "keep" button connects to the new box without ending the current on-screen play.
    JcrcManager.getInstance().changeBoxToConnect(self, serviceInfo.getBoxCode(), serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(), serviceInfo.getBoxName(), serviceInfo.getRemark());
  }

  private void onChangeBoxSwitch(final ServiceInfo serviceInfo, View view) {
    changeBoxDialog.dismiss();
    // The "close" button first ends the current on-screen play for its type and only then connects
    // to the new box.
    JcrcManager.getInstance().finishOnScreenPlayJcrc(JcrcManager.getInstance().getOnScreenType(), null, false);
    JcrcManager.getInstance().changeBoxToConnect(self, serviceInfo.getBoxCode(), serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(), serviceInfo.getBoxName(), serviceInfo.getRemark());
  }

  private void onUploadConfirm(final CommonDialog dialog, View view) {
    // The bean is read at click time, so the page shown when the dialog is confirmed is the one
    // uploaded.
    uploadBean(fileBeanList.get(currentPageIndex));
    dialog.dismiss();
  }

  private void onExitStop(final CommonDialog dialog, View view) {
    // Left-button handler of the safeFinish dialog. It stops on-screen play through
    // stopOnScreenPlay and then closes with the fade animation.
    dialog.dismiss();
    JcrcManager.getInstance().stopOnScreenPlay();
    finishWithAnimation();
  }

  private void onExitKeep(final CommonDialog dialog, View view) {
    dialog.dismiss();
    // Right-button handler of the safeFinish dialog. It closes through closeAndStop, which calls
    // finishOnScreenPlay for "image".
    closeAndStop();
  }

  private void finishWithAnimation() {
    finish();  // 加入 关闭动画
    // Called right after finish so the exit uses no enter animation and the fade-out exit
    // resource.
    overridePendingTransition(0, R.anim.jcrc_fade_out_from_bottom);
  }

  /**
   * Reached from the back key and from the popup's own onClosed. The mask is hidden and the status
   * bar restored even when the popup is already gone.
   */
  public void closeInfoPop() {
    if (imageInfoPopup != null && imageInfoPopup.isShowing()) {
      imageInfoPopup.dismissPopup();
    }
    hideMask();
  }

  public void directPlay(FileCommonBean commonBean) {
    JCLog.i(TAG, "directPlay() bean=" + commonBean);
    // Sends the chosen bean together with the whole list under the "image" type. actionCallback
    // then reports the start and result of the request.
    JcrcManager.getInstance().playOnScreen(self, "image", commonBean, fileBeanList, null, null, actionCallback);
  }

  @SuppressLint("CheckResult")
  private void loadImages(Intent intent) {
    JCLog.d(TAG, "loadImage");
    // Both subscription and delivery run on the main thread, so fileBeanList is filled on the same
    // thread that the adapters read it from. An error goes to onLoadError and a list goes to
    // onDataLoaded.
    Observable.create(emitter -> {
          loadList(intent, emitter);
        })
        .subscribeOn(AndroidSchedulers.mainThread()) // 指定 subscribe() 发生在主线程
        .observeOn(AndroidSchedulers.mainThread()) // 指定 Subscriber 的回调发生在主线程
        .subscribe(list -> onDataLoaded((ArrayList<FileCommonBean>) list), e -> onLoadError(e));
  }

  private void loadList(final Intent intent, ObservableEmitter emitter) {
    // On an exception, onError is sent and the method returns, so onNext never fires with a partly
    // filled list.
    try {
      loadData(intent);
    } catch (Exception e) {
      emitter.onError(e);
      return;
    }
    emitter.onNext(fileBeanList);
    emitter.onComplete();
  }

  private void reconnect() {
    // Same sequence as the connect-failure path. The listener is added before discovery starts, so
    // the finish of this search reaches onFindBoxFinish.
    JcrcManager.getInstance().showBoxSearchingDialog(self, null, cancelListener, boxSelectedListener);
    JcrcManager.getInstance().addOnScreenCallback(deviceSearchCallback);
    JcrcManager.getInstance().startServiceDiscovery();
  }

  private void refreshTitle() {
    JCLog.i(TAG, "refreshTitleState");
    // Returns early on an empty list, which also keeps get(currentPageIndex) from throwing before
    // any data is loaded.
    if (fileBeanList.isEmpty()) {
      return;
    }
    FileCommonBean bean = fileBeanList.get(currentPageIndex);
    JCLog.i(TAG, "currentPage bean=" + bean);
    if (bean == null) {
      return;
    }

    String boxName = bean.getName();
    titleNameText.setText(boxName);
    JCLog.i(TAG, "currentPage bean.getRemotePath()=" + bean.getPath());

    // The upload button shows only for a bean with an empty path. An empty path is also what
    // uploadBean's result fills in.
    uploadLayout.setVisibility(TextUtils.isEmpty(bean.getPath()) ? View.VISIBLE : View.GONE);
    if (TextUtils.isEmpty(bean.getPath())) {
      JCLog.i(TAG, "currentPage bean.getRemotePath() is null");

      // 上传
      String key = JcrcManager.getInstance().buildDownloadUrl(bean.getName(), bean.getMd5());
      // While JcrcManager holds an action callback under the key built from this file's name and
      // md5, the button shows the loading GIF instead of the upload icon.
      if (JcrcManager.getInstance().hasActionCallback(key)) {
        Glide.with(self).asGif().load(R.mipmap.loading).into(uploadIcon);
      } else {
        uploadIcon.setImageResource(R.drawable.jcrc_button_icon_upload_black_click_selector);
      }
    }
  }

  private void loadData(final Intent intent) throws Exception {
    JCLog.i(TAG, "getData() intent=" + intent);
    // The "file_bean" extra marks the image to open first. It is matched against the list with
    // indexOf, so it uses the bean's equals.
    FileCommonBean selectedBean = (FileCommonBean) intent.getSerializableExtra("file_bean");
    JCLog.i(TAG, "getData selectedBean=" + selectedBean);
    ArrayList<FileCommonBean> list = JcrcManager.getInstance().getOnScreenBeans();
    // Throws rather than showing an empty pager, so loadList emits onError and the activity
    // finishes.
    if (list == null) {
      throw new Exception("no list to show!");
    }
    // This runs on the main thread, per the subscribeOn in loadImages.
    fileBeanList.clear();
    fileBeanList.addAll(list);

    if (selectedBean == null) {
      currentPageIndex = 0;
    } else {
      currentPageIndex = fileBeanList.indexOf(selectedBean);
      // Example: in a list of 5 where the selected bean equals the third entry, the index is 2. A
      // bean that is not found gives -1, which becomes 0. An empty list also leaves 0.
      currentPageIndex = currentPageIndex < 0 ? 0 : currentPageIndex;
    }

    JCLog.i(TAG, "mFileCommonBeans size=" + fileBeanList.size());
  }

  @SuppressLint("CheckResult")
  private void initData(Intent intent) {
    JCLog.i(TAG, "initData()");
    pendingIntent = intent;
    if (actionCallback == null) {
      actionCallback = new JcrcManager.ActionCallback() {
        @Override
        public void onStart() {
          JCLog.i(TAG, "mJcrcActionCallback onStart()");
          // When a play request starts, the local controls are shown and the play icon is replaced
          // by a loading GIF until the result comes back.
          updateControls(false);
          Glide.with(self).asGif().load(R.mipmap.loading).into(playIcon);
        }

        @Override
        public void onResult(JSONObject jsonObject) {
          JCLog.i(TAG, "mJcrcActionCallback onResult()=" + jsonObject);
          int code = jsonObject.optInt("code");
          // Code 0 rebuilds the pager and shows the connected controls. Code 101 closes the
          // activity, and any other code shows the failure dialog. The callback removes itself
          // after every result.
          if (code == 0) {
            imagePagerAdapter.setData(fileBeanList);
            viewPager.setCurrentItem(currentPageIndex, false);
            updateControls(true);
          } else if (101 == code) {
            finish();
          } else {
            JcrcManager.getInstance().showOnScreenFailedDialog(self);
          }
          JcrcManager.getInstance().removeActionCallback(actionCallback);
        }
      };
    }

    isOnScreen = intent.getBooleanExtra("opOnScreen", false);
    loadImages(intent);

    if (isOnScreen) {
      showLoading();
      // The callbacks are registered before connectBox, so its start, success or failure events
      // reach connectCallback.
      JcrcManager.getInstance().addConnectCallback(connectCallback);
      JcrcManager.getInstance().addOnScreenCallback(deviceSearchCallback);
      JcrcManager.getInstance().connectBox(self);
    }
  }

  private void addPageListener() {
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // The guard skips re-selection of the current page, such as the setCurrentItem to the same
        // index in onDataLoaded, so the box is not sent the same page again.
        if (currentPageIndex != position) {
          FileCommonBean bean = fileBeanList.get(position);
          currentPageIndex = position;
          boolean syncPlayVideo = JcrcManager.getInstance().isSyncPlaying("image");
          if (syncPlayVideo) {
            JCLog.i(TAG, "VIP onPageSelected:position=" + position);
            // Only while an image sync play is running does paging also turn the page on the box.
            // The controls then reflect that sync state, and the matching thumbnail is
            // highlighted.
            JcrcManager.getInstance().turnImagePage(self, bean);
            JCLog.i(TAG, " setPageChangeListener 翻页:" + "IsSyncPlay=" + JcrcManager.getInstance().isSyncPlaying("image") + " | need upload=" + TextUtils.isEmpty(bean.getPath()));
          }
          updateControls(syncPlayVideo);
          galleryAdapter.selectBean(bean);
        }
      }
    });
  }

  /**
   * Connected mode shows the close button and the box name in the title. Local mode shows the play
   * and back buttons and the file name. Both modes end in refreshTitle so the upload button
   * matches the current bean.
   */
  private void updateControls(boolean isConnected) {
    if (isConnected) {
      closeLayout.setVisibility(View.VISIBLE);
      playLayout.setVisibility(View.GONE);
      playIcon.setImageResource(R.drawable.jcrc_button_icon_play_black_click_selector);

      titleNameText.setVisibility(View.GONE);
      titleBackLayout.setVisibility(View.GONE);
      titleOnScreenLayout.setVisibility(View.VISIBLE);
      BoxBean connectedBoxModel = JcrcManager.getInstance().getValidBox();
      if (connectedBoxModel != null) {
        // The box name is left unchanged when getValidBox returns null.
        boxNameText.setText(connectedBoxModel.getDisplay());
      }
    } else {
      closeLayout.setVisibility(View.GONE);
      playLayout.setVisibility(View.VISIBLE);
      playIcon.setImageResource(R.drawable.jcrc_button_icon_play_black_click_selector);
      titleBackLayout.setVisibility(View.VISIBLE);
      titleNameText.setVisibility(View.VISIBLE);
      titleOnScreenLayout.setVisibility(View.GONE);
    }
    refreshTitle();
  }

  @SuppressLint("CheckResult")
  private void showLoading() {
    // The view change is posted through the main-thread scheduler, so it runs on the UI thread
    // whichever thread calls showLoading.
    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(i -> showLoadingAnim(i));
  }

  @SuppressLint("CheckResult")
  private void hideLoading() {
    // Posted the same way as showLoading, so a hide requested after a show runs after it.
    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(i -> hideLoadingView(i));
  }

  private void hideLoadingView(Integer integer) throws Exception {
    loadingLayout.setVisibility(View.GONE);
    // Clearing the animation stops the rotation that showLoadingAnim started.
    loadingIcon.setAnimation(null);
  }

  private void onMaskClick(Object o) throws Exception {
    closeInfoPop();
  }

  private void toggleTitleBar() {
    // A single tap on an image hides the title and the gallery and sets a black background and
    // status bar. The next tap restores both.
    if (titleLayout.getVisibility() == View.VISIBLE) {
      titleLayout.setVisibility(View.GONE);
      galleryView.setVisibility(View.GONE);
      rootView.setBackgroundColor(resources.getColor(R.color.colorBlack));
      setStatusBarForDefaultMode(false, resources.getColor(R.color.colorBlack));
    } else {
      titleLayout.setVisibility(View.VISIBLE);
      galleryView.setVisibility(View.VISIBLE);
      rootView.setBackgroundColor(resources.getColor(R.color.colorMainBackground));
      setStatusBar();
    }
  }

  private void showInfoPop() {
    // The popup is created on first use and then reused. It always shows the bean at
    // currentPageIndex.
    if (imageInfoPopup == null) {
      imageInfoPopup = new InfoPopup(self);
    }

    FileCommonBean imageModel = fileBeanList.get(currentPageIndex);
    imageInfoPopup.show(imageModel, getWindow().getDecorView());

    showMask();
    // The listener is attached each time the popup opens, so tapping the dimmed mask closes the
    // popup through closeInfoPop.
    DeviceUtil.setThrottledClickListener(maskView, this::onMaskClick);
  }

  private void hideMask() {
    maskView.setVisibility(View.GONE);
    setStatusBar();
  }

  private void showMask() {
    maskView.setVisibility(View.VISIBLE);
    setStatusBarMask();
  }

  private void showLoadingAnim(Integer integer) throws Exception {
    loadingLayout.setVisibility(View.VISIBLE);
    Animation rotateAnimation = AnimationUtils.loadAnimation(self, R.anim.rotation);
    loadingIcon.startAnimation(rotateAnimation);
  }

  /**
   * 图片详情
   */
  class InfoPopup extends ImageInfoPopup {

    InfoPopup(Activity activit) {
      super(activit);
    }

    /**
     * However the popup closes, the activity's closeInfoPop runs, so the mask and the status bar
     * are restored.
     */
    @Override
    public void onClosed() {
      self.closeInfoPop();
    }
  }

  // 主动上传，若没有远程地址则要上传
  private void uploadBean(FileCommonBean fileCommonBean) {
    JCLog.i(TAG, "udpUpload()");
    if (fileCommonBean == null) {
      JCLog.e(TAG, "upload() fileCommonBean is null!");
      return;
    }

    // 上传
    JcrcManager.ActionCallback mJcrcUploadCallback = new JcrcManager.ActionCallback() {
      @Override
      public void onStart() {
        JCLog.i(TAG, "mJcrcUploadCallback onStart()");
        // refreshTitle checks the upload button again against hasActionCallback, so it can switch
        // to the loading GIF.
        refreshTitle();
      }

      @Override
      public void onResult(JSONObject jsonObject) {
        JCLog.i(TAG, "mJcrcUploadCallback onResult() " + jsonObject);
        int code = jsonObject.optInt("code");
        if (code == 0) {
          String dest = jsonObject.optString("dest");
          //当上传完成时，只需要用上传的文件名拼接返回的路径即可
          if (dest.startsWith("/mnt/sata/JCBOXROOT/localshare")) {
            dest = dest.replaceFirst("/mnt/sata/JCBOXROOT/localshare", "/share");
          } else if (dest.startsWith("/sdcard/JCBOXROOT/localshare")) {
            dest = dest.replaceFirst("/sdcard/JCBOXROOT/localshare", "/share");
          } else if (dest.startsWith("/mnt/sata/JCBOXROOT/users/") || dest.startsWith("/sdcard/JCBOXROOT/users/")) {
            int index = dest.indexOf("/file/");
            if (index > 0) {
              dest = dest.substring(index);
            }
          }

          // Locks the shared list while the uploaded bean is found by equals and its path is set.
          // A bean that has since left the list is skipped.
          synchronized (fileBeanList) {
            int index = fileBeanList.indexOf(fileCommonBean);
            if (index >= 0) {
              FileCommonBean newBean = fileBeanList.get(index);
              // The new path is the directory plus the file name, so refreshTitle now hides the
              // upload button for this bean.
              newBean.setPath(dest + fileCommonBean.getName());
              newBean.setDisplayName(null);
            }
          }
        }
        // The callback removes itself after any result, success or failure, and refreshTitle
        // clears the loading icon.
        JcrcManager.getInstance().removeActionCallback(this);
        refreshTitle();
      }
    };

    JcrcManager.getInstance().uploadToBox(self, fileCommonBean, mJcrcUploadCallback);
  }

  public void safeFinish() {
    JCLog.d(TAG, "safeFinish()");

    // While an image sync play is running, leaving needs a choice in the dialog, and tapping
    // outside dismisses it without closing. Otherwise the activity finishes at once.
    if (JcrcManager.getInstance().isSyncPlaying("image")) {
      CommonDialog dialog = new CommonDialog(self);
      dialog.setOnLeftClickListener(v -> onExitStop(dialog, v));
      dialog.setOnRightClickListener(v -> onExitKeep(dialog, v));
      dialog.setCancelableOnTouchOutside(true);

      dialog.setTitle(self.getResources().getString(R.string.jcrc_on_screen_close_dialog_hint));
      dialog.setContentText(resources.getString(R.string.jcrc_on_screen_close_dialog_hint1));
      dialog.setLeftButtonText(self.getResources().getString(R.string.jcrc_on_screen_dialog_keep));
      dialog.setRightButtonText(self.getResources().getString(R.string.jcrc_on_screen_dialog_stop));
      dialog.show();
    } else {
      finish();
    }
  }

  private void closeAndStop() {
    JcrcManager.getInstance().finishOnScreenPlay("image", null);
    finishWithAnimation();
  }

  @Override
  public void onBackPressed() {
    // The back key closes an open info popup first, and only later presses go to safeFinish.
    if (imageInfoPopup != null && imageInfoPopup.isShowing()) {
      closeInfoPop();
    } else {
      safeFinish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    JCLog.d(TAG, "onDestroy()");
    // Removes all three callbacks so JcrcManager keeps no references to this activity. It then
    // stops on-screen play if its type is "image".
    JcrcManager.getInstance().removeActionCallback(actionCallback);
    JcrcManager.getInstance().removeConnectCallback(connectCallback);
    JcrcManager.getInstance().removeOnScreenCallback(deviceSearchCallback);
    JcrcManager.getInstance().stopOnScreenIfType("image");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    initData(intent);
  }

  class ImagePagerAdapter extends PagerAdapter implements PhotoView.OnMotionEventCallback {

    private List<FileCommonBean> items = new ArrayList<>();

    private Activity activity;

    ImagePagerAdapter(Activity activity) {
      this.activity = activity;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, so setData after a load or a
     * play result always shows fresh views.
     */
    @Override
    public int getItemPosition(@NotNull Object object) {
      return POSITION_NONE;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View) object);
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      JCLog.i(TAG, "VIP MyBoxImageBrowse2Adapter instantiateItem");
      // Inflated without a parent and added by hand further down. The returned view is the key
      // that isViewFromObject compares.
      @SuppressLint("InflateParams") View view = LayoutInflater.from(activity).inflate(R.layout.view_my_box_image_browse_item, null);
      view.setTag(position);
      ConstraintLayout loadingLayout = view.findViewById(R.id.cl_loading);
      loadingLayout.setBackgroundColor(resources.getColor(R.color.jcrcColorWhite));
      ImageView loadingIcon = view.findViewById(R.id.iv_loading);
      PhotoView imageView = view.findViewById(R.id.iv_image);

      // Touch events on each PhotoView are forwarded to JcrcManager under "image" through
      // onMotionEvent. Zoom is capped at 2.5 times.
      imageView.setOnMotionEventCallback(this);
      imageView.enable();
      imageView.enableRotate();
      imageView.setMaxScale(2.5f);
      FileCommonBean fileBean = this.items.get(position);
      if (null != fileBean) {
        String type = FileUtil.getFileExtension(fileBean.getName());
        // A GIF goes through Glide and uses the local path when there is one, otherwise the remote
        // path. Any other extension goes through JCLoadManager with the full cache metadata.
        if ("gif".equalsIgnoreCase(type)) {
          String path = fileBean.getLocalPath();
          if (TextUtils.isEmpty(path)) {
            path = fileBean.getPath();
          }
          Glide.with(activity).asGif().load(path).into(imageView);
        } else {
          JCLoadManager.getInstance().displayImage(imageView,
              JCBoxManager.getInstance().findCurrConnBoxCode(),
              CacheConsts.ImageType.IMAGE_PREVIEW,
              CacheConsts.LoadType.DEFAULT,
              fileBean.getMd5(),
              fileBean.getSize(),
              fileBean.getPath(),
              fileBean.getModifytime(),
              fileBean.getLocalPath(),
              fileBean.getLocalLastModify(),
              0, 0, 0, new JCLoadManager.LoadImageListener() {
                @Override
                public void onStart(ImageView imageView, String key, String url) {
                  JCLog.i(TAG, "displayImage() onStart()");
                  // The activity is checked because load callbacks can arrive after it has started
                  // finishing.
                  if (activity != null && !activity.isFinishing()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotation);
                    loadingIcon.startAnimation(rotateAnimation);
                  }
                }

                @Override
                public void onResult(ImageView imageView, String key, String url, boolean ok, int statusCode, Bitmap bitmap) {
                  JCLog.i(TAG, "displayImage() onResult() isLoadSuccess=" + ok);
                  if (activity != null && !activity.isFinishing()) {
                    loadingLayout.setVisibility(View.GONE);
                    loadingIcon.setAnimation(null);

                    // A failed load with status 3012 hides the play, close and upload buttons. Any
                    // other outcome restores the controls for the current mode.
                    if (!ok && 3012 == statusCode) {
                      playLayout.setVisibility(View.GONE);
                      closeLayout.setVisibility(View.GONE);
                      uploadLayout.setVisibility(View.GONE);
                    } else {
                      updateControls(isOnScreen);
                    }
                  }
                }

                @Override
                public void onProcessChange(ImageView imageView, String key, String url, long total, long current) {

                }
              });
        }
      } else {
        // A null bean gets the placeholder image instead of a load.
        JCLoadManager.getInstance().displayImage(imageView, R.mipmap.icon_preview_place_holder);
      }
      // Clicks on the image toggle the title bar and the gallery.
      RxView.clicks(imageView).subscribe(this::onSingleTap);
      container.addView(view);
      return view;
    }

    private void onSingleTap(Unit unit) throws Exception {
      toggleTitleBar();
    }

    @Override
    public void onMotionEvent(MotionEvent motionEvent) {
      JcrcManager.getInstance().setMotionEvent("image", motionEvent);
    }

    @SuppressLint("CheckResult")
    public void setData(List<FileCommonBean> list) {
      JCLog.i(TAG, "MyBoxImageBrowse2Adapter setData:" + list);
      items.clear();
      items.addAll(list);
      notifyDataSetChanged();
    }

  }

  /**
   * Thumbnail strip. Its ids are the positions. While a fast fling is running, full refreshes wait
   * in pendingItems, and thumbnails bind from the memory cache only.
   */
  public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbViewHolder> {
    private static final String TAG = "GalleryAdapter";
    private final List<FileCommonBean> items = Collections.synchronizedList(new ArrayList<>());
    private List<FileCommonBean> pendingItems = null;

    private boolean isFlinging;
    private RecyclerView recyclerView;
    private int previousIndex = -1;
    private int selectedIndex = -1;

    public GalleryAdapter() {
      setHasStableIds(true);
    }

    @SuppressLint("CheckResult")
    public void setItems(List<FileCommonBean> list) {
      submitList(list, true);
    }

    @SuppressLint("CheckResult")
    private void submitList(List<FileCommonBean> list, @SuppressWarnings("SameParameterValue") boolean isRefreshAll) {
      // Example: setItems during a fast fling only stores the list. The scroll listener applies it
      // once the state leaves SETTLING.
      if (isRefreshAll && isFlinging) {
        pendingItems = list;
      } else {
        // Removes the old range and then notifies a full change, so the list contents are replaced
        // in one step.
        notifyItemRangeRemoved(0, getItemCount());
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
      }
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
      holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jcrc_item_image_preview_gallery_adapter, parent, false);
      return new ThumbViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
      this.recyclerView = recyclerView;

      GestureDetector detector = new GestureDetector(this.recyclerView.getContext(), new GestureDetector.OnGestureListener() {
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
          // Only the X velocity decides the flag. A fling faster than 4000 pixels per second sets
          // it, and any slower fling clears it.
          isFlinging = Math.abs(velocityX) > 4000.0f;
          JCLog.i(TAG, "onFling FLING :" + velocityX + "; " + isFlinging);
          return false;
        }
      });

      // Every listener method returns false, so the detector consumes nothing and the RecyclerView
      // still scrolls normally.
      this.recyclerView.setOnTouchListener((view, event) -> detector.onTouchEvent(event));

      this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
          // 当快速滑动时，有 SCROLL_STATE_DRAGGING 和 SCROLL_STATE_SETTLING两种状态交替
          // 当慢速时，只有 SCROLL_STATE_DRAGGING
          if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
            isFlinging = false;
          }
          JCLog.i(TAG, "onScrollStateChanged FLING: " + isFlinging);
          if (!isFlinging) {
            if (pendingItems != null) {
              submitList(pendingItems, true);
              pendingItems = null;
            } else {
              notifyDataSetChanged();
            }
          }
        }
      });
    }

    public void selectPosition(int currentPageIndex) {
      // A negative index is ignored. The method also returns when the attached RecyclerView has no
      // layout manager.
      if (currentPageIndex < 0) {
        return;
      }
      WrapContentLinearLayoutManager lm = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
      if (lm == null) {
        return;
      }
      // The old selected item is rebound to drop its highlight before the new one is marked and
      // scrolled into view.
      if (selectedIndex >= 0) {
        previousIndex = selectedIndex;
        notifyItemChanged(selectedIndex);
      }
      selectedIndex = currentPageIndex;
      notifyItemChanged(selectedIndex);
      recyclerView.scrollToPosition(currentPageIndex);
    }

    public void selectBean(FileCommonBean fileCommonBean) {
      // Finds the bean by equals within the gallery's own items. A missing bean leaves the
      // selection unchanged.
      int index = items.indexOf(fileCommonBean);
      if (index < 0) {
        return;
      }
      selectPosition(index);
    }

    class ThumbViewHolder extends RecyclerView.ViewHolder {
      RoundCornerImageView imageView;
      FrameLayout containerLayout;

      ThumbViewHolder(@NonNull View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.iv_image);
        this.containerLayout = itemView.findViewById(R.id.fl_container);
      }

      @SuppressLint("CheckResult")
      public void bind(FileCommonBean localImageModel) {
        // 加载缩略图
        JCLoadManager.getInstance().displayImage(this.imageView,
            JCBoxManager.getInstance().findCurrConnBoxCode(),
            CacheConsts.ImageType.IMAGE_THUMB,
            isFlinging ? CacheConsts.LoadType.ONLY_MEM : CacheConsts.LoadType.DEFAULT,
            localImageModel.getMd5(),
            localImageModel.getSize(),
            localImageModel.getPath(),
            localImageModel.getModifytime(),
            localImageModel.getLocalPath(),
            localImageModel.getLocalLastModify(),
            0, 0, 0, null);

        // The highlight compares the bean's index in the activity's fileBeanList with
        // selectedIndex. The same index is captured for the click handler.
        int index = fileBeanList.indexOf(localImageModel);
        if (index >= 0 && index == selectedIndex) {
          containerLayout.setSelected(true);
        } else {
          containerLayout.setSelected(false);
        }
        itemView.setOnClickListener(view -> onThumbClick(index, view));
      }

      private void onThumbClick(final int index, View v) {
        if (index >= 0) {
          // Changing the pager page fires onPageSelected, which calls selectBean, so the highlight
          // follows the pager.
          viewPager.setCurrentItem(index);
        }
      }
    }
  }
}
