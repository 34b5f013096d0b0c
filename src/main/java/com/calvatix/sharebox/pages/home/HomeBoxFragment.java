/*
 * Drives the home tab for the connected box: the box name and connection icon, an error banner, a
 * badge for unfinished tasks, a promo image, entry points to file categories, and a list of at
 * most three recent-activity groups. State changes arrive through eventReceiver, which
 * registerListeners registers with JCEventManager from onViewCreated and onDestroy unregisters.
 * Connection and task errors are tallied in errorCount and taskErrorCount and turned into banner
 * state by refreshErrorState, while refreshBoxState redraws the header and zeroes both counters.
 * Recent groups are read from the database on an IO thread and handed to RecentAdapter, which
 * draws images and videos as thumbnail strips and other files as single rows. Several view updates
 * check the thread and post themselves to the main thread through RxJava.
 */
package com.calvatix.sharebox.pages.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.Route;
import app.box.JcrcManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.bean.BoxRecentItemEntity;
import com.calvatix.framwork.bean.common.AdsEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.StorageList;
import com.calvatix.framwork.box.converters.BoxStorageListConvert;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.ShareTaskInfoTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemAdRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.entity.JcCloudInfoEntity;
import com.calvatix.sharebox.entity.MainItem;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.pages.safebox.SafeBoxSyncManager;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.RoundCornerImageView;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.jakewharton.rxbinding3.view.RxView;

import kotlin.Unit;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route
public class HomeBoxFragment extends BaseFragment {
    /**
     * Log tag shared with the static RecentAdapter's debug logs; its text differs from the class
     * name.
     */
    private static final String TAG = "TabHomeBoxFragment";
    /**
     * Cap on the number of recent groups loadRecentItems passes to the adapter; with more groups
     * available, exactly the first three are taken.
     */
    public static final int RECENT_LIMIT = 3;
    /**
     * Resolved once when the class loads, from the application singleton, so MyApplication must
     * already be initialized before this class is first touched.
     */
    private static final Resources resources = MyApplication.getInstance().getResources();
    private ConstraintLayout errorRoot;
    private View imageEntry;//图片
    private View videoTopView;//视频
    private View docView;//文档
    private View musicView;//音乐
    private AppCompatTextView imgText;
    private AppCompatTextView videoText;
    private AppCompatTextView docText;
    private AppCompatTextView musicText;
    private AppCompatImageView safeboxIcon;
    private AppCompatImageView downloadIcon;
    private AppCompatImageView usbIcon;
    private AppCompatTextView safeboxText;
    private AppCompatTextView downloadText;
    private AppCompatTextView usbText;
    private AppCompatImageView scanButton;
    private AppCompatImageView controllerButton;
    private AppCompatTextView errorText;
    private RoundCornerImageView classroomImage;
    private AppCompatTextView boxNameText;
    private AppCompatImageView connectIcon;
    private AppCompatImageView closeIcon;

    private RelativeLayout boxLayout;
    /**
     * State of the eye toggle in the recent section: false shows the list, true swaps it for the
     * empty-state group. It is not saved, so each new fragment instance starts with the list
     * visible.
     */
    private boolean recentHidden = false;
    /**
     * Set in onAttach and used as the Glide context, the router context and the host whose
     * fragments onUsbTextClick and onUsbIconClick switch.
     */
    private HomeActivity activity;
    /**
     * Box found by the last refreshBoxState call; loadBoxSpace and readSpaceInfoCache key the
     * cached storage list by its code, and both null-check it because no box may be connected.
     */
    private UserBoxEntity currentBox = null;

    private RecentAdapter recentAdapter;
    private JCEventReceiver eventReceiver = new JCEventReceiver() {
        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            // Each event type refreshes only the part of the screen it affects; types not listed
            // fall to the default branch and are ignored.
            switch (event.getType()) {
                case CONNECT_ERROR_DISMISS:
                    // Dismissal clears the connection tally so refreshErrorState falls through to
                    // any pending task error or hides the banner.
                    errorCount = 0;
                    refreshErrorState();
                    break;
                case CONNECT_SHOW_ERROR:
                    // The tally rises even when the payload is not a String, but the banner is
                    // only re-evaluated when a message arrives. Starting from zero, the third
                    // String-carrying event brings the count to 3 and shows the connection banner.
                    errorCount++;
                    Object errorMsgObj = event.getData();
                    if (errorMsgObj instanceof String) {
                        errorMessage = (String) errorMsgObj;
                        refreshErrorState();
                    }
                    break;
                case TASK_FINISH:
                case TASK_REMOVE:
                case TASK_ADDED:
                case TASK_ADDED_LIST:
                case TASK_MANAGER_INIT_SUCCESS:
                    // Any change to the task queue re-evaluates whether the badge on the task
                    // button should show.
                    refreshTaskHint();
                    break;
                case TASK_ERROR_NOTIFY_HIDE:
                    // Clearing the task tally lets refreshErrorState hide the banner unless three
                    // or more connection errors are still counted.
                    taskErrorCount = 0;
                    refreshErrorState();
                    break;
                case TASK_ERROR_NOTIFY:
                    // The tally is raised before the payload is checked, so a payload rejected
                    // below still counts, and a later refreshErrorState may show the previously
                    // stored taskErrorMessage.
                    taskErrorCount++;
                    Object taskErrorObj = event.getData();
                    if (taskErrorObj == null) {
                        return;
                    }
                    String boxCode = null, taskErrorMsg = null;
                    // Both task table types expose a box code and an error message; any other
                    // payload leaves both null and is dropped by the next check.
                    if (taskErrorObj instanceof TaskInfoTable) {
                        boxCode = ((TaskInfoTable) taskErrorObj).getBoxCode();
                        taskErrorMsg = ((TaskInfoTable) taskErrorObj).getError_msg();
                    } else if (taskErrorObj instanceof ShareTaskInfoTable) {
                        boxCode = ((ShareTaskInfoTable) taskErrorObj).getBoxCode();
                        taskErrorMsg = ((ShareTaskInfoTable) taskErrorObj).getError_msg();
                    }
                    if (boxCode == null || taskErrorMsg == null) {
                        return;
                    }

                    // Errors from tasks of another box stop here; only errors for the box
                    // findCurrConnBoxCode reports reach the banner.
                    String currBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                    if (!currBoxCode.equals(boxCode)) {
                        return;
                    }
                    // Remembering the box code lets refreshBoxState hide this banner once a
                    // different box becomes current.
                    HomeBoxFragment.this.errorBoxCode = boxCode;
                    taskErrorMessage = taskErrorMsg;
                    refreshErrorState();
                    break;
                case CONNECT_SESSION_DISCONNECTED:
                    JCLog.i(TAG, "JCEventReceiver:CONNECT_SESSION_DISCONNECTED");
                    // A disconnect only redraws the header; the icon falls to connect_failed
                    // unless AliceManager still reports state 1 or 2.
                    refreshBoxState();
                    break;
                case CONNECT_SESSION_CONNECTING:
                    JCLog.i(TAG, "JCEventReceiver:CONNECT_SESSION_CONNECTING");
                    // While connecting, the header, task badge and recent list are reloaded for
                    // the box that findCurrConn and findCurrConnBoxCode now report.
                    refreshBoxState();
                    refreshTaskHint();
                    loadRecentItems();
                    break;
                case CONNECT_SESSION_CONNECTED:
                    JCLog.i(TAG, "JCEventReceiver:CONNECT_SESSION_CONNECTED");
                    // On connection the safe-box sync starts, the cloud flag for this box and user
                    // is rewritten, and the storage roots are fetched so the box's logic root gets
                    // set.
                    refreshBoxState();
                    SafeBoxSyncManager.getInstance().start(activity);
                    checkCloudStatus();
                    loadBoxSpace();
                    break;
                case UPDATEBOX:
                    // The payload is cast without a type check, so UPDATEBOX must carry a
                    // UserBoxEntity or null; a non-matching type throws ClassCastException, and
                    // null skips the refresh.
                    UserBoxEntity box = (UserBoxEntity) event.getData();
                    JCLog.i(TAG, "JCEventReceiver:UPDATEBOX:" + box);
                    if (box != null) {
                        refreshBoxState();
                    }
                    break;
                default:
                    return;
            }
        }
    };
    private AppCompatImageView taskHintIcon;
    private RelativeLayout taskButton;
    /* task error */
    private String taskErrorMessage;
    /**
     * Last message for each banner source: errorMessage comes from connection failures,
     * taskErrorMessage from task failures of the current box.
     */
    private String errorMessage;
    /**
     * Tallies read by refreshErrorState; they are zeroed by the matching dismiss events and
     * together by every refreshBoxState call.
     */
    private int taskErrorCount;
    private int errorCount;
    /**
     * Box code of the last accepted task error; compared with the current box in refreshBoxState.
     */
    private String errorBoxCode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_home_box, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All views are looked up before registerListeners runs, because it calls refreshBoxState,
        // which writes to boxNameText and connectIcon and may hide errorRoot.
        errorRoot = view.findViewById(R.id.cl_error_root);
        errorText = view.findViewById(R.id.tv_text);
        closeIcon = view.findViewById(R.id.iv_close);

        imageEntry = view.findViewById(R.id.view_img);
        videoTopView = view.findViewById(R.id.view_video_top);
        docView = view.findViewById(R.id.view_doc);
        musicView = view.findViewById(R.id.view_music);
        imgText = view.findViewById(R.id.atv_img);
        videoText = view.findViewById(R.id.atv_video);
        docText = view.findViewById(R.id.atv_doc);
        musicText = view.findViewById(R.id.atv_music);

        safeboxIcon = view.findViewById(R.id.aiv_safebox);
        downloadIcon = view.findViewById(R.id.aiv_download);
        usbIcon = view.findViewById(R.id.aiv_usb);
        safeboxText = view.findViewById(R.id.atv_safebox);
        downloadText = view.findViewById(R.id.atv_download);
        usbText = view.findViewById(R.id.atv_usb);

        scanButton = view.findViewById(R.id.iv_scan);
        controllerButton = view.findViewById(R.id.iv_controller);
        connectIcon = view.findViewById(R.id.iv_box_connect);
        // The connection icon is forced visible here; refreshBoxState then picks its image.
        connectIcon.setVisibility(View.VISIBLE);
        classroomImage = view.findViewById(R.id.iv_classroom);
        boxNameText = view.findViewById(R.id.tv_box_name);
        boxLayout = view.findViewById(R.id.rl_box);
        taskButton = view.findViewById(R.id.button_task);
        taskHintIcon = view.findViewById(R.id.button_task_img_hint);

        // registerListeners runs before loadAdvertisement, so the ad's web-page listener is
        // installed after classroomImage was bound to onBoxClassClick.
        registerListeners();
        bindClickListeners();
        loadAdvertisement();
        setupRecentList(view);

        // Sets the badge once for the current state; later changes come from the task events
        // handled in eventReceiver.
        refreshTaskHint();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (HomeActivity) context;
    }

    @Override
    public void onBack() {
        // Back on this tab delegates to the host activity's goFinish.
        activity.goFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy");
        // Pairs with the registration in registerListeners; until this runs, events keep reaching
        // the fragment and its views.
        JCEventManager.unRegister(eventReceiver);
    }

    /**
     * 加载通告
     */
    @SuppressLint("CheckResult")
    private void loadAdvertisement() {

        // The bundled classroom drawable serves as both placeholder and error image; the same
        // options become the RequestManager defaults in loadImage's download path.
        RequestOptions errOptions = new RequestOptions()
                .placeholder(R.mipmap.entrance_classroom)
                .error(R.mipmap.entrance_classroom)
                .skipMemoryCache(false);

        //本地缓存
        ArrayList<AdsEntity> cacheAdvs = JCCacheManager.getInstance().findAll(AdsEntity.class, "adv");
        // The first cached ad is drawn at once so the image has content before the network reply;
        // an empty or missing cache draws nothing here.
        if (cacheAdvs != null && !cacheAdvs.isEmpty()) {
            AdsEntity cacheAdv = cacheAdvs.get(0);
            //本地是否有图片
            String imgName = FileUtil.getFileNameFromPath(cacheAdv.getImg());
            // If a file with the same name sits in the ad cache directory, the entity's img is
            // replaced by its absolute path, which sends loadImage down its local-file branch
            // instead of downloading.
            File advDir = new File(JCDirectoryUtil.getImageAdvCacheDir());
            if (!advDir.exists()) {
                advDir.mkdirs();
            }
            File imgFile = new File(advDir, imgName);
            if (imgFile.exists()) {
                cacheAdv.setImg(imgFile.getAbsolutePath());
            }

            loadImage(cacheAdv, classroomImage, "adv", errOptions);
        }

        JCLog.i(TAG, "initAdv()");
        // The reply may replace the cached image shown above; a failure only logs, leaving the
        // cached or default image in place.
        new JCNetManager().requestSystemAd("cms_yunheclass", new RequestCallBack<SystemAdRsp>() {
            @Override
            public void onStart() {
                JCLog.i(TAG, "initAdv() requestSystemAd onStart()");
            }

            @Override
            public void onProcess(int l, String s, Object obj) {
                JCLog.i(TAG, "initAdv() requestSystemAd onProcess()");
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<SystemAdRsp> response, Object obj) {
                JCLog.i(TAG, "initAdv() requestSystemAd onSucceed():" + response);
                List<AdsEntity> list = response.getData().getList();
                JCLog.i(TAG, "initAdv() requestSystemAd onSucceed():" + list);
                // Only the first ad is used; an empty list leaves whatever the cache step drew.
                if (list.isEmpty()) return;
                AdsEntity item = list.get(0);
                // A non-empty image is loaded and the whole list is saved under the "adv" key, so
                // the next start draws this entry first; an empty image falls back to the bundled
                // drawable and the cache is left untouched.
                if (!TextUtils.isEmpty(item.getImg())) {

                    loadImage(item, classroomImage, "adv", errOptions);

                    JCCacheManager.getInstance().saveOrUpdate(AdsEntity.class, "adv", list);
                } else {
                    classroomImage.setImageResource(R.mipmap.entrance_classroom);
                }


                String url = item.getUrl();
                // The web-page listener is only installed when the ad has a URL; otherwise the
                // onBoxClassClick binding from registerListeners remains.
                if (!TextUtils.isEmpty(url)) {
                    DeviceUtil.setThrottledClickListener(classroomImage, o -> {
                        PageRouter.openWebPage(HomeBoxFragment.this.activity, url, item.getTitle());
                    });
                }
            }

            @Override
            public void onFailed(int l, int i, String s, Object o) {
                JCLog.i(TAG, "initAdv() requestSystemAd onFailed()");
            }

            @Override
            public void onFinished() {
                JCLog.i(TAG, "initAdv() requestSystemAd onFinished()");
            }
        });
    }

    /**
     * Each category has two tappable views, an icon or area and its label, and both are routed to
     * the same destination.
     */
    private void bindClickListeners() {
        DeviceUtil.setThrottledClickListener(imageEntry, HomeBoxFragment.this::onImageEntryClick);
        DeviceUtil.setThrottledClickListener(imgText, HomeBoxFragment.this::onImageTextClick);
        DeviceUtil.setThrottledClickListener(videoTopView, HomeBoxFragment.this::onVideoTopClick);
        DeviceUtil.setThrottledClickListener(videoText, HomeBoxFragment.this::onVideoTextClick);
        DeviceUtil.setThrottledClickListener(musicView, HomeBoxFragment.this::onMusicClick);
        DeviceUtil.setThrottledClickListener(musicText, HomeBoxFragment.this::onMusicTextClick);
        DeviceUtil.setThrottledClickListener(docView, HomeBoxFragment.this::onDocClick);
        DeviceUtil.setThrottledClickListener(docText, HomeBoxFragment.this::onDocTextClick);
        DeviceUtil.setThrottledClickListener(usbText, HomeBoxFragment.this::onUsbTextClick);
        DeviceUtil.setThrottledClickListener(usbIcon, HomeBoxFragment.this::onUsbIconClick);
        DeviceUtil.setThrottledClickListener(safeboxText, HomeBoxFragment.this::onSafeboxTextClick);
        DeviceUtil.setThrottledClickListener(safeboxIcon, HomeBoxFragment.this::onSafeboxIconClick);
        DeviceUtil.setThrottledClickListener(downloadText, HomeBoxFragment.this::onDownloadTextClick);
        DeviceUtil.setThrottledClickListener(downloadIcon, HomeBoxFragment.this::onDownloadIconClick);

    }

    /**
     * Shows an ad image either from a local file or by downloading it through Glide, and after a
     * download keeps a copy under the image cache directory in a subfolder named by
     * cacheImagePath.
     */
    @SuppressLint("CheckResult")
    private void loadImage(AdsEntity tempEntity, ImageView imageView, String cacheImagePath, RequestOptions errOptions) {
        //本地是否有图片
        AdsEntity entity = tempEntity;
        // The file name comes from the original img value and is reused in the download listener
        // as the name of the cached copy.
        String imgName = FileUtil.getFileNameFromPath(entity.getImg());


        String image = entity.getImg();
        if (!TextUtils.isEmpty(image)) {
            // img is first tried as a local path; an existing file is shown directly and nothing
            // is downloaded or copied.
            File imageFile = new File(image);
            if (imageFile.exists()) {
                if (errOptions != null) {
                    Glide.with(activity).load(imageFile).apply(errOptions).into(imageView);
                } else {
                    Glide.with(activity).load(imageFile).into(imageView);
                }
                JCLog.i(TAG, "Show local image:" + imageFile);
                return;
            }
        }

        // downloadOnly yields the downloaded File instead of a decoded image, and preload starts
        // the request without a view target, so the listener itself decodes the file and sets the
        // bitmap.
        RequestManager requestManager = Glide.with(activity);
        requestManager.applyDefaultRequestOptions(errOptions);
        RequestBuilder<File> requestBuilder = requestManager.downloadOnly();
        requestBuilder.load(tempEntity.getImg());
        requestBuilder.listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide; the listener changes neither
                // the ImageView nor the cache.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                // The whole downloaded file is decoded with BitmapFactory and shown; a decode
                // failure is only printed, and the caching steps below still run.
                try (FileInputStream fis = new FileInputStream(resource)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    imageView.setImageBitmap(bitmap);
                    JCLog.i(TAG, "Show remote image:" + tempEntity.getImg() + " | cache:" + resource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File advCacheDir = new File(JCDirectoryUtil.getImageCacheDir(), cacheImagePath);
                if (!advCacheDir.exists()) {
                    advCacheDir.mkdirs();
                }
                File advCacheImg = new File(advCacheDir, imgName);
                // An existing cached file whose MD5 matches the download is kept; if the MD5
                // differs, or the local MD5 comes back empty, the old file is deleted and
                // replaced. For example, a changed image published under the same name gets a
                // different MD5 and is rewritten.
                if (advCacheImg.exists()) {
                    //md5是否一致，一致直接返回，不一致删除那个
                    String localMd5 = FileUtil.getFileMd5(advCacheImg);
                    String remoteMd5 = FileUtil.getFileMd5(resource);
                    if (!TextUtils.isEmpty(localMd5) && localMd5.equals(remoteMd5)) {
                        return false;
                    }
                    advCacheImg.delete();
                }
                //写入缓存
                FileUtil.copyFile(resource.getAbsolutePath(), advCacheImg.getAbsolutePath());
                JCLog.i(TAG, "copyFile " + resource.getAbsolutePath() + " to " + advCacheImg.getAbsolutePath());
                return false;
            }
        });
        requestBuilder.preload();
    }

    /**
     * Wires the recent section: the "all" link, the eye toggle and the list, then starts the first
     * load.
     */
    private void setupRecentList(View view) {

        Group group = view.findViewById(R.id.gruop_empty_recent);
        RecyclerView rv = view.findViewById(R.id.rv);
        AppCompatTextView atvAllRecent = view.findViewById(R.id.atv_all_recent);
        AppCompatImageView aivEye = view.findViewById(R.id.aiv_eye);
        RelativeLayout rl = view.findViewById(R.id.rl_eye);

        DeviceUtil.setThrottledClickListener(atvAllRecent, HomeBoxFragment.this::onAllRecentClick);
        // The toggle captures this method's local views, since they are not kept in fields.
        DeviceUtil.setThrottledClickListener(rl, o -> {
            HomeBoxFragment.this.toggleRecentVisibility(aivEye, rv, group, o);
        });
        // Vertical layout, not reversed, so the newest group the database returns first is drawn
        // at the top.
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        this.recentAdapter = new RecentAdapter(this.activity);
        rv.setAdapter(this.recentAdapter);

        // The first load fills the adapter created just above; onResume and the connecting event
        // reload it later.
        loadRecentItems();
    }

    /**
     * Stores a 0 or 1 flag for the current box and logged-in user. The key is the box code
     * followed directly by the user id, e.g. code "B7" and user "42" give "B742".
     */
    private void checkCloudStatus() {
        final String cloudKey = JCBoxManager.getInstance().findCurrConnBoxCode() +
                JCDbManager.getInstance().getLoginUserId();

        AliceManager.getJccloudInfo(new ReqObserver() {
            @Override
            public void onStart() {
                JCLog.i(TAG, "checkCloudStatus:onStart");
            }

            @Override
            public void onFinish() {
                JCLog.i(TAG, "checkCloudStatus:onFinish");
            }

            @Override
            public void onFailure(int code, String message, JSONObject response) {
                // Any failed request stores 0, so a previous 1 does not survive a failed check.
                JCConfig.getInstance().saveInt(cloudKey, 0);
                JCLog.i(TAG, "checkCloudStatus:onFailure");
            }

            @Override
            public void onSuccess(JSONObject response) {
                JCLog.i(TAG, "checkCloudStatus:onSuccess");
                JcCloudInfoEntity entity = new Gson().fromJson(response.toString(), JcCloudInfoEntity.class);
                // Only a parsed reply whose data.status is 1 stores 1; a missing data block or any
                // other status stores 0.
                if (entity != null && entity.data != null && entity.data.status == 1) {
                    JCConfig.getInstance().saveInt(cloudKey, 1);
                } else {
                    JCConfig.getInstance().saveInt(cloudKey, 0);
                }
            }
        });
    }

    private void registerListeners() {
        // The header is drawn before the receiver is registered so the first events find it in a
        // known state.
        refreshBoxState();

        JCEventManager.register(eventReceiver);
        // Tapping the header opens box setup when the user has no box, otherwise the box chooser;
        // see onBoxEntryClick.
        DeviceUtil.setThrottledClickListener(boxLayout, HomeBoxFragment.this::onBoxEntryClick);
        DeviceUtil.setThrottledClickListener(scanButton, HomeBoxFragment.this::onScanClick);
        // The controller button opens the remote-control page without a preset box.
        DeviceUtil.setThrottledClickListener(controllerButton, o -> JcrcManager.getInstance().openJcrcControllerPage(null, null, null, null, null));
        DeviceUtil.setThrottledClickListener(classroomImage, HomeBoxFragment.this::onBoxClassClick);
        DeviceUtil.setThrottledClickListener(taskButton, HomeBoxFragment.this::onBoxTaskClick);
    }

    public void refreshErrorState() {
        // The connection banner wins over the task banner, and it needs at least three counted
        // connection errors. With one connection error and one task error, the task message shows
        // with its close icon; with three connection errors, the connection message shows without
        // one.
        if (errorCount >= 3) {
            JCLog.i(TAG, "errorCountMessage" + errorMessage + "errorCount" + errorCount);
            showError(errorMessage, false);
        } else if (taskErrorCount > 0) {
            JCLog.i(TAG, "noSpaceMessage" + taskErrorMessage);
            showError(taskErrorMessage, true);
        } else {
            JCLog.i(TAG, "closeErrNotify");
            hideErrorLayout();
        }
    }

    /**
     * Redraws the box name and connection icon from the box manager. Three cases exist: a user
     * with no box, a box found, and no current box; the first and last also hide the banner. Every
     * call ends by zeroing both error tallies, so after any connection change the banner can only
     * return through new error events.
     */
    private void refreshBoxState() {
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            this.boxNameText.setText(this.boxNameText.getResources().getString(R.string.add_device));
            this.connectIcon.setImageResource(R.mipmap.connect_failed);
            hideErrorLayout();
        } else {
            currentBox = JCBoxManager.getInstance().findCurrConn();
            if (currentBox != null) {
                this.boxNameText.setText(currentBox.getDisplay());

                // Icon choice by AliceManager state: 2 shows connect_success, 1 loads the loading
                // drawable through Glide, anything else shows connect_failed.
                int state = AliceManager.getState();
                if (2 == state) {
                    this.connectIcon.setImageResource(R.mipmap.connect_success);
                } else if (1 == state) {
                    Glide.with(activity).load(R.mipmap.loading).into(this.connectIcon);
                } else {
                    this.connectIcon.setImageResource(R.mipmap.connect_failed);
                }

                // A task error recorded for another box is hidden once that box is no longer
                // current; errors for the current box stay visible.
                if (errorBoxCode != null && !errorBoxCode.equals(currentBox.getCode())) {
                    hideErrorLayout();
                }
            } else {
                // With a box user but no current box, placeholder dashes replace the name.
                this.boxNameText.setText("— —");
                this.connectIcon.setImageResource(R.mipmap.connect_failed);
                hideErrorLayout();
            }
        }
        /*清空error notify*/
        taskErrorCount = errorCount = 0;
    }

    /**
     * Fetches the box's storage list; on success it is parsed and cached per box, and on failure
     * the last cached copy for the current box is parsed instead.
     */
    private void loadBoxSpace() {
        AliceManager.getStorageList(null, new ReqObserver() {

            @Override
            public void onStart() {
                JCLog.d(TAG, "getBoxSpace() onStart");
            }

            @Override
            public void onFinish() {
                JCLog.d(TAG, "getBoxSpace() onFinish");
            }

            @SuppressLint("CheckResult")
            @Override
            public void onFailure(int code, String message, JSONObject response) {
                JCLog.i(TAG, "getBoxSpace onSyncFailure=====");
                // Observable.just(1) with observeOn(mainThread) only moves the cache read to the
                // main thread; the emitted value is ignored.
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> readSpaceCache(integer));
            }

            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(final JSONObject response) {
                JCLog.d(TAG, "getBoxSpace() onSuccess:" + response);
                // Parsing is posted to the main thread, while caching below runs at once on the
                // callback's thread.
                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> parseStorageList(response, integer));
                // The raw reply is cached under the box code plus "StorageList"; with no current
                // box nothing is cached.
                if (currentBox != null)
                    JCConfig.getInstance().saveString(currentBox.getCode() + "StorageList", response.toString());
            }
        });
    }

    /**
     * Adapter for the Rx subscriber signature; the integer carries no data.
     */
    private void readSpaceCache(Integer integer) throws Exception {
        readSpaceInfoCache();
    }

    /**
     * Replays the last cached storage reply for the current box; nothing happens without a current
     * box or without a cached, non-empty entry.
     */
    private void readSpaceInfoCache() {
        JCLog.i(TAG, "readSpaceInfoCache======");
        if (currentBox == null) return;
        String storageList = JCConfig.getInstance().getString(currentBox.getCode() + "StorageList", null);
        JCLog.i(TAG, "readStorageListCache=====StorageList=" + storageList);
        if (!TextUtils.isEmpty(storageList)) {
            parseSpaceInfo(storageList);
        }
    }

    /**
     * Adapter for the Rx subscriber; the integer is ignored and the reply is handed on as text.
     */
    private void parseStorageList(final JSONObject response, Integer integer) throws Exception {
        parseSpaceInfo(response.toString());
    }

    /**
     * Converts a storage-list reply and stores the path of the "file" root on the current box
     * entity as its logic root. Replies that fail to parse, or have no extend section, change
     * nothing.
     */
    private void parseSpaceInfo(String response) {
        JCLog.i(TAG, "setSpaceInfo======" + response);
        BoxStorageListConvert convert = new BoxStorageListConvert();

        StorageList boxSpaceInfo = null;
        try {
            boxSpaceInfo = convert.convert(new JSONObject(response.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (boxSpaceInfo == null || boxSpaceInfo.extend == null)
            return;
        UserBoxEntity userBoxEntity = JCBoxManager.getInstance().findCurrConn();
        // Roots from extend are used when present and non-empty; inner roots are only examined
        // when extend has none.
        if (userBoxEntity != null && boxSpaceInfo.extend.roots != null && !boxSpaceInfo.extend.roots.isEmpty()) {
            for (int i = 0; i < boxSpaceInfo.extend.roots.size(); i++) {
                // Every root whose app is "file" overwrites the logic root, so with several
                // matches the last one wins; a null path is stored as an empty string.
                if (!TextUtils.isEmpty(boxSpaceInfo.extend.roots.get(i).getApp()) && boxSpaceInfo.extend.roots.get(i).getApp().equals("file")) {
                    String boxLogicRoot = boxSpaceInfo.extend.roots.get(i).getPath();
                    if (boxLogicRoot == null) boxLogicRoot = "";
                    userBoxEntity.setBoxLogicRoot(boxLogicRoot);
                }
            }

        } else if (userBoxEntity != null && boxSpaceInfo.inner.roots != null && !boxSpaceInfo.inner.roots.isEmpty()) {
            for (int i = 0; i < boxSpaceInfo.inner.roots.size(); i++) {
                if (!TextUtils.isEmpty(boxSpaceInfo.inner.roots.get(i).getApp()) && boxSpaceInfo.inner.roots.get(i).getApp().equals("file")) {
                    String boxLogicRoot = boxSpaceInfo.inner.roots.get(i).getPath();
                    if (boxLogicRoot == null) boxLogicRoot = "";
                    userBoxEntity.setBoxLogicRoot(boxLogicRoot);
                }
            }

        }
    }

    private void refreshTaskHint() {
        // With no current box code the badge is hidden even if unfinished tasks exist.
        if (TextUtils.isEmpty(JCBoxManager.getInstance().findCurrConnBoxCode())) {
            this.taskHintIcon.setVisibility(View.GONE);
            return;
        }

        if (JCTaskManager.getInstance().hasUnFinishedTaskExits())
            this.taskHintIcon.setVisibility(View.VISIBLE);
        else
            this.taskHintIcon.setVisibility(View.GONE);
    }

    /**
     * Sends the unsynced boxes as "code:group" pairs joined by commas, then asks for the box list;
     * each request redraws the header when it finishes, whether it succeeded or failed. Two boxes
     * A in g1 and B in g2 give "A:g1,B:g2"; an empty or null list sends "".
     */
    private void refreshUserBoxes() {

        List<UserBoxEntity> list = JCBoxManager.getInstance().findAllUnSync();
        StringBuilder params = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Only entries before the last get a trailing comma, so the string never ends with
                // one.
                if (i < list.size() - 1)
                    params.append(list.get(i).getCode() + ":" + list.get(i).getGroup() + ",");
                else params.append(list.get(i).getCode() + ":" + list.get(i).getGroup());
            }
        }
        new JCNetManager().requestUserDetails(params.toString(), new RequestCallBack<UserDetailsRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProcess(int process, String msg, Object reqId) {
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<UserDetailsRsp> resp, Object reqId) {
            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object reqId) {
                JCLog.i(TAG, "onFailed:" + "resultCode=" + resultCode + " errorMsg=" + errorMsg);
            }

            @Override
            public void onFinished() {
                // onFinished runs after success or failure, so the header is redrawn either way.
                refreshBoxState();
            }
        });

        new JCNetManager().requestUserBoxList(new RequestCallBack<UserBoxListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProcess(int process, String msg, Object reqId) {
            }

            @Override
            public void onSucceed(JCParams apiParams, BaseRsp<UserBoxListRsp> resp, Object reqId) {

            }

            @Override
            public void onFailed(int httpCode, int resultCode, String errorMsg, Object reqId) {
                JCLog.i(TAG, "onFailed:" + "resultCode=" + resultCode + " errorMsg=" + errorMsg);
            }

            @Override
            public void onFinished() {
                // The second request redraws the header on finish as well, so the header reflects
                // whichever reply lands last.
                refreshBoxState();
            }
        });
    }

    /**
     * Main-thread half of hideErrorLayout; the integer is ignored.
     */
    private void hideErrorRootAsync(Integer integer) throws Exception {
        if (errorRoot != null) {
            errorRoot.setVisibility(View.GONE);
        }
    }

    // 传入参数，改变 gruop_empty_recent 与 rv 的显示
    private void toggleRecentVisibility(final AppCompatImageView aivEye, final RecyclerView rv, final Group gruopEmptyRecent, Object o) throws Exception {

        // Flips between the list and the empty-state group and swaps the eye icon to match; the
        // stored items are untouched, so showing the list again needs no reload.
        if (!recentHidden) {
            aivEye.setBackgroundResource(R.mipmap.icon_home_hide);
            recentHidden = true;
            rv.setVisibility(View.GONE);
            gruopEmptyRecent.setVisibility(View.VISIBLE);
        } else {
            aivEye.setBackgroundResource(R.mipmap.icon_home_look);
            recentHidden = false;
            rv.setVisibility(View.VISIBLE);
            gruopEmptyRecent.setVisibility(View.GONE);
        }
    }

    @SuppressLint("CheckResult")
    private void loadRecentItems() {
        // The database read runs on the IO scheduler and the result is delivered on the main
        // thread. A missing or empty result still emits an empty list, so the adapter falls back
        // to its empty row.
        Observable.<ArrayList<BoxRecentItemEntity>>create(emitter -> {

            String currBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
            List<BoxRecentItemEntity> items = JCDbManager.getInstance().findAllBoxRecentItemEntity(currBoxCode, "");
            ArrayList<BoxRecentItemEntity> recentItems = new ArrayList<>();
            if (items != null && !items.isEmpty()) {
                //限制
                if (items.size() > RECENT_LIMIT) {
                    recentItems.add(items.get(0));
                    recentItems.add(items.get(1));
                    recentItems.add(items.get(2));
                } else {
                    recentItems.addAll(items);
                }
            }
            emitter.onNext(recentItems);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> setRecentItems(list));
    }

    private void setRecentItems(ArrayList<BoxRecentItemEntity> list) throws Exception {
        // The guard drops a result that arrives before setupRecentList has created the adapter.
        if (recentAdapter != null) {
            recentAdapter.setData(list);
        }
    }

    private void onAllRecentClick(Object o) throws Exception {
        // Opens the full recent page; the home list only ever shows the first three groups.
        PageRouter.openRecent(activity);
    }

    /**
     * Draws recent-activity groups: image and video groups as a strip of up to five thumbnails,
     * other files as a single row, and one placeholder row when there is no data.
     */
    public static class RecentAdapter extends RecyclerView.Adapter<HomeBoxFragment.RecentAdapter.RecentViewHolder> {

        private final List<BoxRecentItemEntity> items = new ArrayList<>();
        private BaseActivity context;
        private View emptyView = null;
        private RecyclerView recyclerView;

        /**
         * Stable ids are the positions, as getItemId shows.
         */
        RecentAdapter(BaseActivity context) {
            this.context = context;
            setHasStableIds(true);
        }

        @Override
        public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {
            JCLog.d(TAG, "onBindViewHolder");
            int type = this.getItemViewType(position);
            // The placeholder row has no item behind it, so binding stops before items.get would
            // be reached.
            if (type == TYPE_EMPTY) return;
            holder.bind(items.get(position), type);
        }

        /**
         * Instance fields, not constants; the nested holder class reads them through the adapter.
         * Images map to 1, videos to 3, everything else to 2, and the placeholder to 0.
         */
        private int TYPE_EMPTY = 0;
        private int TYPE_IMAGE = 1;
        private int TYPE_VIDEO = 3;
        private int TYPE_OTHER = 2;

        @NonNull
        @Override
        public RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == TYPE_EMPTY) {
                // The placeholder reuses the empty-folder layout with its icon shrunk to 80dp and
                // a 12sp recent-specific hint.
                emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_my_box_folder_empty, parent, false);
                ImageView imageView = emptyView.findViewById(R.id.iv_default);
                imageView.getLayoutParams().height = UnitUtil.dpToPx(80.0F);
                imageView.getLayoutParams().width = UnitUtil.dpToPx(80.0F);
                TextView textView = emptyView.findViewById(R.id.text);
                textView.setText(R.string.hint_recent_empty);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                return new RecentViewHolder(TYPE_EMPTY, emptyView);
            }

            // Images and videos share one layout, and their holder is built as TYPE_IMAGE, so its
            // thumbnail lookups run for both.
            if (viewType == TYPE_IMAGE || viewType == TYPE_VIDEO) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assistant_adapter_img_home, parent, false);
                return new RecentViewHolder(TYPE_IMAGE, view);
            }
            // other
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assistant_adapter_other_home, parent, false);
            return new RecentViewHolder(TYPE_OTHER, view);
        }

        public void setData(List<BoxRecentItemEntity> data) {
            // The removal notice is sent for the old count before clearing, then a full refresh
            // follows for the new data. data must not be null, because addAll needs a collection.
            this.notifyItemRangeRemoved(0, getItemCount());
            items.clear();
            items.addAll(data);
            this.notifyDataSetChanged();

            JCLog.d(TAG, "recent setData" + items.size());
        }

        @Override
        public int getItemCount() {
            int size = items.size();
            // An empty list still reports one row, the placeholder; e.g. 0 items give 1, 3 items
            // give 3.
            return size == 0 ? size + 1 : size;
        }

        @Override
        public int getItemViewType(int position) {
            JCLog.d(TAG, "getItemViewType");
            // The placeholder type is only returned when the list is empty; otherwise the group's
            // file type chooses the layout, with 2 for images, 3 for videos, and any other value
            // drawn as a single row.
            if (position == 0 && items.isEmpty()) {
                return TYPE_EMPTY;
            }

            if (2 == items.get(position).getFileType()) {
                return TYPE_IMAGE;
            } else if (3 == items.get(position).getFileType()) {
                return TYPE_VIDEO;
            }
            return TYPE_OTHER;
        }


        @Override
        public long getItemId(int position) {
            // Ids follow position, so after setData an id may point to a different group.
            return position;
        }

        /**
         * Non-static inner class so it can read the adapter's type fields and context. Only the
         * fields for its layout are looked up; the rest stay null.
         */
        class RecentViewHolder extends RecyclerView.ViewHolder {

            /*文档类型的View区域*/
            ConstraintLayout docContainer;
            AppCompatTextView dateText, titleText, sizeText;
            AppCompatImageView iconImage;

            /*图片类型的View区域*/
            AppCompatImageView thumb0, thumb1, thumb2, thumb3, thumb4;
            AppCompatTextView numberText;
            Group numberGroup;

            RecentViewHolder(int viewType, @NonNull View itemView) {
                super(itemView);
                if (TYPE_IMAGE == viewType || TYPE_VIDEO == viewType) {
                    dateText = itemView.findViewById(R.id.atv_date);
                    numberText = itemView.findViewById(R.id.atv_number);
                    thumb0 = itemView.findViewById(R.id.aiv_img0);
                    thumb1 = itemView.findViewById(R.id.aiv_img1);
                    thumb2 = itemView.findViewById(R.id.aiv_img2);
                    thumb3 = itemView.findViewById(R.id.aiv_img3);
                    thumb4 = itemView.findViewById(R.id.aiv_img4);
                    numberGroup = itemView.findViewById(R.id.group_number);
                } else if (TYPE_OTHER == viewType) {
                    docContainer = itemView.findViewById(R.id.cl_doc);
                    dateText = itemView.findViewById(R.id.atv_date);
                    titleText = itemView.findViewById(R.id.atv_title);
                    sizeText = itemView.findViewById(R.id.atv_size);
                    iconImage = itemView.findViewById(R.id.aiv_icon);
                }
            }

            @SuppressLint("CheckResult")
            private void openRecentFile(BoxRecentItemEntity itemEntity, int index) {
                if (itemEntity.getList() == null) {
                    return;
                }
                int size = itemEntity.getList().size();
                final BoxRecentEntity boxRecentEntity = itemEntity.getList().get(index);

                String filePath = boxRecentEntity.getFile_path();
                String localFilePath = boxRecentEntity.getLocal_path();

                if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(localFilePath)) {
                    return;
                }

                // Remote entries under "/jccloud" with file type 5 or 6 need a local copy; without
                // one, a single-button dialog shows the download hint and nothing opens.
                if (!TextUtils.isEmpty(filePath) && boxRecentEntity.getFile_path().startsWith("/jccloud")
                        && (boxRecentEntity.getFile_type() == 5 || boxRecentEntity.getFile_type() == 6)) {
                    if (TextUtils.isEmpty(localFilePath)) {
                        CommonDialog dialog = new CommonDialog(RecentAdapter.this.context);
                        dialog.setOnSingleClickListener(v -> {
                            dialog.dismiss();
                        });
                        dialog.setContentText(RecentAdapter.this.context.getResources().getString(R.string.box_fragment_need_needdownlod));
                        dialog.showSingleButton("\u786e\u5b9a");
                        dialog.show();
                        return;
                    }
                }
                final Bundle bundle = new Bundle();
                // The local path is tried first as the local directory plus file name; when that
                // file exists it is opened locally.
                String tempFilePath = localFilePath + boxRecentEntity.getFile_name();
                final boolean localFileExists = new File(tempFilePath).exists();
                final String finalPath;
                if (localFileExists) {
                    finalPath = tempFilePath;
                } else {
                    // Without a local file, the remote path plus name is used and the entity's
                    // local path is cleared, so the preview treats it as remote.
                    tempFilePath = filePath + boxRecentEntity.getFile_name();
                    finalPath = tempFilePath;
                    boxRecentEntity.setLocal_path(null);
                }
                bundle.putString("file_path", finalPath);
                // Every open carries the same "image_remote" op_tag, whatever the file type.
                bundle.putString("op_tag", "image_remote");
                // The open call runs on the Schedulers.io() scheduler rather than on the click
                // thread.
                Observable.just(1).observeOn(Schedulers.io()).subscribe(integer -> openFile(localFileExists, boxRecentEntity, itemEntity, finalPath, bundle, integer));
            }

            /**
             * Hands the chosen path to the preview manager: local files also receive the group's
             * full list through openLocalCache before opening, while remote files open with the
             * entity and bundle alone.
             */
            private void openFile(final boolean finalFileExists, final BoxRecentEntity finalBoxRecentEntity, final BoxRecentItemEntity itemEntity, final String finalPath, final Bundle bundle, Integer integer) throws Exception {
                if (finalFileExists) {
                    JCPreviewManager.getInstance()
                            .openLocalCache(finalBoxRecentEntity.getFile_name(), itemEntity.getList())
                            .openLocalFile(RecentAdapter.this.context, finalBoxRecentEntity.getFile_name(), finalPath, finalBoxRecentEntity, bundle);

                } else {
                    JCPreviewManager.getInstance()
                            .openRemoteFile(RecentAdapter.this.context, finalBoxRecentEntity.getFile_name(), finalBoxRecentEntity, bundle);
                }
            }

            /**
             * Thumbnails 0 to 3 open the entry at their own index in the group.
             */
            private void onThumb0Click(final BoxRecentItemEntity itemEntity, Unit unit) throws Exception {
                openRecentFile(itemEntity, 0);
            }

            private void onThumb1Click(final BoxRecentItemEntity itemEntity, Unit unit) throws Exception {
                openRecentFile(itemEntity, 1);
            }

            private void onThumb2Click(final BoxRecentItemEntity itemEntity, Unit unit) throws Exception {
                openRecentFile(itemEntity, 2);
            }

            private void onThumb3Click(final BoxRecentItemEntity itemEntity, Unit unit) throws Exception {
                openRecentFile(itemEntity, 3);
            }

            /**
             * The fifth thumbnail doubles as "more": with more than five entries it opens the full
             * image list for this group's date, operation and file type, otherwise it opens entry
             * 4.
             */
            private void onMoreClick(final List list, final BoxRecentItemEntity itemEntity, Unit unit) throws Exception {
                if (list.size() > 5) {
                    Intent intent = new Intent();
                    intent.putExtra("DATE", itemEntity.getOperdate());
                    intent.putExtra("OPERATETYPE", itemEntity.getOperType());
                    intent.putExtra("FILETYPE", itemEntity.getFileType());
                    PageRouter.openRecentMoreImageList(RecentAdapter.this.context, itemEntity.getOperdate(), itemEntity.getOperType(), itemEntity.getFileType(), itemEntity);
                } else {
                    openRecentFile(itemEntity, 4);
                }
            }

            private void onDocContainerClick(final BoxRecentItemEntity itemEntity, Unit unit) throws Exception {
                openRecentFile(itemEntity, 0);
            }

            /**
             * Builds remote and local paths by joining each directory with the file name and
             * passes both, with size and modification times, to JCLoadManager. When either joined
             * path is empty, any pending Glide load on the view is cleared.
             */
            private void loadThumbnail(BoxRecentEntity boxRecentEntity, AppCompatImageView appCompatImageView) {
                String remoteRelativePath = boxRecentEntity.getFile_path() + boxRecentEntity.getFile_name();
                String localRelativePath = boxRecentEntity.getLocal_path() + boxRecentEntity.getFile_name();
                String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
                JCLoadManager.getInstance().displayImage(appCompatImageView, boxCode, CacheConsts.ImageType.IMAGE_THUMB,
                        null, null, boxRecentEntity.getSize(), remoteRelativePath, boxRecentEntity.getModifyTime(), localRelativePath, boxRecentEntity.getLocalLastModify(),
                        0, 0, 0, null);
                if (TextUtils.isEmpty(remoteRelativePath) || TextUtils.isEmpty(localRelativePath)) {
                    Glide.with(RecentAdapter.this.context).clear(appCompatImageView);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(BoxRecentItemEntity itemEntity, int viewType) {
                if (TYPE_IMAGE == viewType || TYPE_VIDEO == viewType) {
                    List list = itemEntity.getList();
                    BoxRecentEntity boxRecentEntity = (BoxRecentEntity) list.get(0);
                    dateText.setText(String.format("%s  %s", boxRecentEntity.getDate(), BoxRecentEntity.getTypeName(itemEntity.getOperType())));

                    if (list.size() > 5) {
                        numberGroup.setVisibility(View.VISIBLE);
                        // Beyond five entries the overlay shows the remainder; e.g. 8 entries show
                        // "+3".
                        numberText.setText("+" + (list.size() - 5));
                    } else {
                        numberGroup.setVisibility(View.GONE);
                    }
                    // Only the first five entries get a thumbnail; later ones are reached through
                    // the "more" path.
                    for (int i = 0; i < list.size(); i++) {
                        BoxRecentEntity entity = (BoxRecentEntity) list.get(i);
                        if (i == 0) {
                            loadThumbnail(entity, thumb0);
                        } else if (i == 1) {
                            loadThumbnail(entity, thumb1);
                        } else if (i == 2) {
                            loadThumbnail(entity, thumb2);
                        } else if (i == 3) {
                            loadThumbnail(entity, thumb3);
                        } else if (i == 4) {
                            loadThumbnail(entity, thumb4);
                        }
                    }
                    // Unused slots are INVISIBLE rather than GONE, so the strip keeps its width;
                    // e.g. 3 entries show thumbnails 0 to 2 and hide 3 and 4.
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
                    DeviceUtil.setThrottledClickListener(thumb0, unit -> onThumb0Click(itemEntity, unit));
                    DeviceUtil.setThrottledClickListener(thumb1, unit -> onThumb1Click(itemEntity, unit));
                    DeviceUtil.setThrottledClickListener(thumb2, unit -> onThumb2Click(itemEntity, unit));
                    DeviceUtil.setThrottledClickListener(thumb3, unit -> onThumb3Click(itemEntity, unit));
                    // thumb4 gets the whole list so onMoreClick can decide between the list page
                    // and opening entry 4.
                    DeviceUtil.setThrottledClickListener(thumb4, unit -> onMoreClick(list, itemEntity, unit));
                } else {
                    List list = itemEntity.getList();
                    BoxRecentEntity boxRecentEntity = (BoxRecentEntity) list.get(0);
                    titleText.setText(boxRecentEntity.getFile_name());
                    dateText.setText(String.format("%s  %s", boxRecentEntity.getDate(), BoxRecentEntity.getTypeName(itemEntity.getOperType())));
                    // The size line joins date, size and operation name; e.g. a date, "1.2MB" and
                    // an operation name give "date  1.2MB name".
                    StringBuffer lastTime = new StringBuffer("")
                            .append(String.format("%s  %s", boxRecentEntity.getDate(), boxRecentEntity.getFile_size()))
                            .append(" " + BoxRecentEntity.getTypeName(itemEntity.getOperType()));
                    sizeText.setText(lastTime);

                    // The row icon is picked from the file name alone and loaded through Glide
                    // with fitCenter.
                    int fileIconResId = FileUtil.getFileIconResId(boxRecentEntity.getFile_name());
                    RequestBuilder<Drawable> requestBuilder = Glide.with(itemView).load(fileIconResId);
                    requestBuilder.fitCenter().into(iconImage);
                }//end other
                // The row opens the group's first entry; docContainer is only looked up for the
                // single-row layout.
                DeviceUtil.setThrottledClickListener(docContainer, unit -> onDocContainerClick(itemEntity, unit));
            }
        }
    }

    /**
     * Simple adapter of MainItem rows, each showing a text, an icon and a click consumer.
     */
    private static class MainItemAdapter extends RecyclerView.Adapter<HomeBoxFragment.MainItemAdapter.MainItemHolder> {
        private List<MainItem> items = new ArrayList<>();

        public MainItemAdapter() {
            setHasStableIds(true);
        }

        @Override
        public void onBindViewHolder(@NonNull MainItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public MainItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_second_item, parent, false);
            return new MainItemHolder(view);
        }

        public void setItems(List<MainItem> list) {
            // A null list leaves the current items in place instead of clearing them.
            if (list == null) {
                return;
            }
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        static class MainItemHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView textView;

            public MainItemHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.main_item_iv);
                textView = itemView.findViewById(R.id.main_item_tv);
            }

            public void bind(MainItem mainItem) {
                textView.setText(mainItem.getText());
                iconView.setImageResource(mainItem.getIm());
                // The item supplies its own click action, wrapped in the same throttled listener
                // as the other views.
                DeviceUtil.setThrottledClickListener(itemView, mainItem.getConsumer());
            }
        }
    }

    private void onBoxEntryClick(Object v) throws Exception {
        // Users without a box go to box setup; others pick among their boxes.
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            PageRouter.openAddBox(activity);
        } else {
            PageRouter.openChooseBox(activity);
        }
    }

    private void onImageEntryClick(Unit unit) throws Exception {
        // Images and videos open the thumbnail file browser, filtered by the type string passed.
        PageRouter.openBoxUserFileWithThumb(activity, "image");
    }

    private void onImageTextClick(Unit unit) throws Exception {
        PageRouter.openBoxUserFileWithThumb(activity, "image");
    }

    private void onVideoTopClick(Unit unit) throws Exception {
        PageRouter.openBoxUserFileWithThumb(activity, "video");
    }

    private void onVideoTextClick(Unit unit) throws Exception {
        PageRouter.openBoxUserFileWithThumb(activity, "video");
    }

    private void onMusicClick(Unit unit) throws Exception {
        // Audio and documents open the list browser without thumbnails.
        PageRouter.openFileWithoutThumbByType(activity, "audio");
    }

    private void onMusicTextClick(Unit unit) throws Exception {
        PageRouter.openFileWithoutThumbByType(activity, "audio");
    }

    private void onDocClick(Unit unit) throws Exception {
        PageRouter.openFileWithoutThumbByType(activity, "doc");
    }

    private void onDocTextClick(Unit unit) throws Exception {
        PageRouter.openFileWithoutThumbByType(activity, "doc");
    }

    private void onUsbTextClick(Unit unit) throws Exception {
        // Storage is not a separate page; the host activity switches to its "storage" fragment.
        activity.showFragment("storage");
    }

    private void onUsbIconClick(Unit unit) throws Exception {
        activity.showFragment("storage");
    }

    private void onSafeboxTextClick(Unit unit) throws Exception {
        // Icon and label both open the safe box.
        PageRouter.openSafebox(activity);
    }

    private void onSafeboxIconClick(Unit unit) throws Exception {
        PageRouter.openSafebox(activity);
    }

    private void onDownloadTextClick(Unit unit) throws Exception {
        // Icon and label both open the download history.
        PageRouter.openUserDownloadHistory(activity);
    }

    private void onDownloadIconClick(Unit unit) throws Exception {
        PageRouter.openUserDownloadHistory(activity);
    }

    /**
     * Main-thread half of showError; the integer is ignored.
     */
    private void showErrorAsync(final String errMsg, final boolean closeCount, Integer integer) throws Exception {
        showErrorLayout(errMsg, closeCount);
    }

    private void onScanClick(Object v) throws Exception {
        // The scanner needs the camera; a denial shows a toast whose wording depends on whether
        // the permission was denied permanently.
        XXPermissions.with(this.activity).permission("android.permission.CAMERA").request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                PageRouter.openScanPage(HomeBoxFragment.this.activity);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                HomeBoxFragment.this.activity.showNoCameraPermissionToast(never);
            }
        });
    }

    private void onBoxClassClick(Object v) throws Exception {
        // Default target for the promo image, used unless loadAdvertisement installs a web-page
        // listener.
        PageRouter.openBoxClassroom(activity, "boxclass");
    }

    private void onBoxTaskClick(Object v) throws Exception {
        // The task button opens the task manager; its badge is driven by refreshTaskHint.
        PageRouter.openBoxTaskManager(activity);
    }

    private void onErrorCloseClick(Unit unit) throws Exception {
        // Closing only hides the banner; both tallies keep their values, so the next
        // refreshErrorState call can show it again.
        errorRoot.setVisibility(View.GONE);
    }

    @SuppressLint("CheckResult")
    private void showError(String errMsg, boolean closeCount) {
        if (MyApplication.getInstance().isMainThread()) {
            showErrorLayout(errMsg, closeCount);
        } else {
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> showErrorAsync(errMsg, closeCount, integer));
        }
    }

    @SuppressLint("CheckResult")
    private void hideErrorLayout() {
        if (MyApplication.getInstance().isMainThread()) {
            if (errorRoot != null) {
                errorRoot.setVisibility(View.GONE);
            }
        } else {
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> hideErrorRootAsync(integer));
        }
    }

    @SuppressLint("CheckResult")
    private void showErrorLayout(String errMsg, boolean closeCount) {
        errorText.setText(errMsg);
        if (closeCount) {
            closeIcon.setVisibility(View.VISIBLE);

            // Each call with closeCount true adds another click subscription on closeIcon.
            RxView.clicks(closeIcon).subscribe(unit -> onErrorCloseClick(unit));
        } else {
            closeIcon.setVisibility(View.GONE);
        }
        errorRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Every resume re-syncs the user's boxes, which redraws the header twice, and reloads the
        // recent list.
        super.onResume();
        JCLog.i(TAG, "onResume");
        refreshUserBoxes();
        loadRecentItems();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing the tab only logs; nothing is reloaded here.
        super.onHiddenChanged(hidden);
        JCLog.i(TAG, "onHiddenChanged:hidden=" + hidden);
    }

    @Override
    public void onDestroyView() {
        // Views stay referenced by fields after this, and the receiver stays registered until
        // onDestroy.
        super.onDestroyView();
        JCLog.i(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        // Only logs; activity keeps its reference after detach.
        super.onDetach();
        JCLog.i(TAG, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        JCLog.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        JCLog.i(TAG, "onStop");
    }
}
