/*
 * Shows a date-grouped, three-column grid of image or video files, taken either from local storage
 * or from the connected box, and lets the user select files and act on them. The intent's "type"
 * and "isLocal" extras pick the mode in applyIntent, which then calls getData. For local files
 * getData fills the directory picker with loadDirList and then loads files through a
 * storage-permission check and loadLocalData; for the box it uses loadBuckets and
 * loadRemoteBoxData. Every loader ends in adapter.updateList, which rebuilds the title and item
 * rows off the main thread. The selection lives in selectPool, which the grid bindings, the bottom
 * ActionPopup, the more-actions menu and onActivityResult all read, and exitSelectMode empties it.
 * Folder pickers report back through onActivityResult by request code, and delete events from
 * JCEventManager prune fileList.
 */
package com.calvatix.sharebox.pages.box.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.box.JcrcManager;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.bean.response.BoxFileListInBucketRsp;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.box.converters.BoxBucketListConvert;
import com.calvatix.framwork.box.converters.BoxFileListInBucketConvert;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.file.JCPreviewManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.CataloguePopup;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.widgets.BasePopup;
import com.calvatix.sharebox.widgets.MoreActionPopupWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that a pull on swipeRefreshLayout reruns getData.
 * hideLoadingIndicators stops the refresh spinner once the rows are applied.
 */
public class AlbumDetailsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "AlbumDetailsListActivity";
    /**
     * Holds the activity as a named reference, so the anonymous callbacks and the inner popup and
     * adapter classes can pass it as a Context.
     */
    private AlbumDetailsListActivity activity = this;
    /**
     * Column count of the grid. getSpanSize returns the literal 3 for title rows, so a title fills
     * a whole row; changing this value needs that literal changed with it.
     */
    private final int spanCount = 3;
    /**
     * Set in applyIntent for "image" and "video". For any other type it stays 0 and is still
     * passed to emptyImage.setImageResource.
     */
    private int emptyImageRes = 0;
    /**
     * Default upload parent for the "image" type. onActivityResult also falls back to it when a
     * picker returns no parent, whatever the type.
     */
    private final String albumName = BoxFolderUtil.joinPath("/file", "相册");
    /**
     * Default upload parent for the "video" type, used only by startUpload.
     */
    private static final String VIDEO_DIR = BoxFolderUtil.joinPath("/file", "视频");
    /**
     * Rows currently shown, in display order. applyRemoteData and the event receiver also lock it
     * explicitly, so a whole clear-and-refill or an index-based removal runs as one step.
     */
    private final List<FileCommonBean> fileList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Files the user has selected. Because it is a set, selecting the same bean twice keeps one
     * entry, and membership follows FileCommonBean equality. clearSelection empties it, and
     * exitSelectMode calls clearSelection.
     */
    private final Set<FileCommonBean> selectPool = new HashSet<>();
    /**
     * Bottom action bar. showActionPop creates it on first use and reuses it afterwards.
     */
    private ActionPopup actionPopup;
    /**
     * Changed only by the adapter's enterSelectMode and exitSelectMode. It decides whether a tap
     * toggles or opens a file, whether checkboxes are drawn, and what the back button does.
     */
    private boolean isSelectMode = false;
    private final Resources resources = MyApplication.getInstance().getResources();

    /**
     * Prefix placed before the directory name in the local title format; it is set from "isLocal"
     * in applyIntent.
     */
    private String sourceLabel;
    private String dataType;
    private boolean isLocal;
    /**
     * Directory or bucket being shown. It comes from the intent and onDirChanged replaces it. Its
     * showName is matched against the picker lists, and its path is sent with remote loads.
     */
    private CustomScanDirEntity.CustomScanDirBean scanDirBean;
    /**
     * applyIntent builds a new instance on every call, anchored to toolbarView; onDestroy
     * dismisses it.
     */
    CataloguePopup dirSelector;
    /**
     * Created on the first showInfoPop and reused after that. Its onDismiss override routes back
     * into dismissInfoPop.
     */
    private BasePopup infoPopup = null;
    private AlbumAdapter adapter;

    private AppCompatImageView backButton;
    private AppCompatTextView titleText;
    private AppCompatTextView cancelSelectText;
    private AppCompatTextView selectAllText;
    private AppCompatTextView cancelAllText;
    private View maskView;
    private View toolbarView;
    private MaterialProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConstraintLayout emptyLayout;
    private ImageView emptyImage;
    private TextView hintText;
    private MoreActionPopupWindow moreMenuPopup;

    private void onSelectDirClick(Object v) throws Exception {
        dirSelector.show();
    }

    private void onBackClick(Object v) throws Exception {
        finish();
    }

    /**
     * RxView.clicks emits kotlin Unit for each tap. Every bean in fileList is added to the
     * selection, then the whole grid rebinds so checkboxes and title states update.
     */
    private void onSelectAllClick(Unit v) throws Exception {
        selectAll(fileList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the selection but stays in select mode. updateActionPopup inside clearSelection
     * hides the bottom bar because the pool is now empty.
     */
    private void onCancelAllClick(Unit v) throws Exception {
        clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * exitSelectMode also clears selectPool and restores the back button, so nothing stays
     * selected after cancelling.
     */
    private void onCancelSelectClick(Object v) throws Exception {
        if (null != adapter) {
            adapter.exitSelectMode();
        }
    }

    /**
     * A tap on the dimmed mask closes whichever popup raised it. Each dismiss helper hides the
     * mask and may bring the bottom action bar back.
     */
    private void onMaskClick(Unit v) throws Exception {
        dismissInfoPop();
        dismissMoreActionPop();
    }

    /**
     * Passed to the more-actions menu as its cancel listener, so cancelling the menu also restores
     * the mask and the action bar.
     */
    private void onMoreMaskClick(View v) {
        dismissMoreActionPop();
    }

    private void onInfoClick(View v) {
        showFileInfo();
    }

    private void onMoveClick(View v) {
        move();
    }

    private void onCopyClick(View v) {
        putShared();
    }

    private void onRenameClick(View v) {
        rename();
    }

    /**
     * Must run after setContentView and before applyIntent, because applyIntent writes to
     * hintText, emptyImage and toolbarView and loads data into the adapter built here.
     */
    @SuppressLint("CheckResult")
    private void initViews() {
        backButton = findViewById(R.id.aiv_back);
        titleText = findViewById(R.id.atv_album_select);
        cancelSelectText = findViewById(R.id.atv_cancel_select);
        selectAllText = findViewById(R.id.atv_select_all);
        cancelAllText = findViewById(R.id.atv_cancel_all);

        toolbarView = findViewById(R.id.view_toolbar);
        progressBar = findViewById(R.id.mpb_loading);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh calls onRefresh on this activity.
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyLayout = findViewById(R.id.cl_empty);
        hintText = findViewById(R.id.tv_hint);
        emptyImage = findViewById(R.id.iv_empty);
        maskView = findViewById(R.id.mask_black);

        // A tap on the title opens the directory picker, which applyIntent creates.
        DeviceUtil.setThrottledClickListener(titleText, this::onSelectDirClick);
        DeviceUtil.setThrottledClickListener(backButton, this::onBackClick);
        RxView.clicks(selectAllText).subscribe(this::onSelectAllClick);
        RxView.clicks(cancelAllText).subscribe(this::onCancelAllClick);
        DeviceUtil.setThrottledClickListener(cancelSelectText, this::onCancelSelectClick);
        RxView.clicks(maskView).subscribe(this::onMaskClick);

        // The adapter has to exist before any load, because every loader ends in
        // adapter.updateList.
        initRecyclerView();
        // Registered here and unregistered in onDestroy, so delete events prune the list only
        // while the activity is alive.
        JCEventManager.register(eventReceiver);
    }

    /**
     * Runs on the main thread for each emission of loadLocalData, so it can run twice for one
     * load, first with a partial batch and then with the final one. Each call replaces fileList
     * completely. applyItems sets the empty layout again after the rows are rebuilt.
     */
    private void onLocalDataLoaded(List list) throws Exception {
        titleText.setText(String.format(resources.getString(R.string.album_title), sourceLabel, scanDirBean.showName));
        if (list.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        fileList.clear();
        fileList.addAll(list);
        adapter.updateList(fileList);
    }

    /**
     * Prints the error and stops the spinners. fileList and the grid keep what they showed before.
     */
    private void onLocalDataError(Throwable err) throws Exception {
        err.printStackTrace();
        hideLoadingOnMain();
    }

    private void onLocalDataComplete() throws Exception {
        hideLoadingOnMain();
    }

    /**
     * Turns a bucket response into picker entries and marks the first entry whose showName equals
     * the current directory; other entries keep their state. If the conversion returns null, the
     * picker shows only the current directory.
     */
    private void applyBuckets(JSONObject jsResp) {
        List<CustomScanDirEntity.CustomScanDirBean> list = new BoxBucketListConvert().convert(jsResp);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).showName.equals(scanDirBean.showName)) {
                    list.get(i).state = true;
                    break;
                }
            }
        } else {
            list = new ArrayList<>();
            list.add(scanDirBean);
        }
        if (null != dirSelector) {
            dirSelector.setData(list);
        }
    }

    /**
     * Called when the picker chooses a directory. The grid is emptied and select mode left before
     * the new load starts, so rows and selections from the old directory cannot be acted on. Local
     * mode goes through the permission check again.
     */
    private void onDirChanged(CustomScanDirEntity.CustomScanDirBean customScanDirBean) {
        scanDirBean = customScanDirBean;
        updateTitle();
        if (null != adapter) {
            adapter.exitSelectMode();
            fileList.clear();
            adapter.updateList(fileList);
        }
        if (isLocal) {
            checkPermissionAndLoad(scanDirBean.showName, dataType);
        } else {
            loadRemoteBoxData();
        }
    }

    /**
     * Also reached through infoPopup's onDismiss override, so a dismissal that starts here calls
     * back in once more; the second pass finds the popup no longer showing. Because showInfoPop
     * hid the action bar, it is shown again while select mode is still on.
     */
    public void dismissInfoPop() {
        if (null != infoPopup && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }
        hideMask();
        if (isSelectMode) {
            showActionPop();
        }
    }

    /**
     * Hides the bottom bar without changing the selection.
     */
    private void dismissActionPop() {
        if (null != actionPopup) {
            actionPopup.dismiss();
        }
    }

    /**
     * Brings the bottom bar back when anything is still selected. This depends on selectPool
     * rather than on isSelectMode, unlike dismissInfoPop.
     */
    private void dismissMoreActionPop() {
        if (null != moreMenuPopup) {
            moreMenuPopup.dismiss();
        }
        hideMask();
        if (!selectPool.isEmpty()) {
            showActionPop();
        }
    }

    /**
     * Local titles combine sourceLabel and the directory name through the album_title format;
     * remote titles show the bucket name alone.
     */
    private void updateTitle() {
        if (isLocal) {
            titleText.setText(String.format(resources.getString(R.string.album_title), sourceLabel, scanDirBean.showName));
        } else {
            titleText.setText(scanDirBean.showName);
        }
    }

    /**
     * Dismissing the more menu may bring the action bar back, and showInfoPop then hides it again
     * before the info popup appears.
     */
    public void showFileInfo() {
        dismissMoreActionPop();
        showInfoPop();
    }

    /**
     * Reachable only from the more menu, and showMoreMenu builds that menu only when the selection
     * is not empty. One element of the set, in hash order, decides which request code the picker
     * uses.
     */
    public void move() {
        // MoveTo
        FileCommonBean data = selectPool.iterator().next();
        if (null == data) {
            return;
        }
        String path = data.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A path such as "/share/a.jpg" gives 312 and "/file/a.jpg" gives 302. onActivityResult
        // handles both codes in the same move branch.
        int code = path.startsWith("/share") ? 312 : 302;
        MediaActionUtil.openFolderPicker(activity, code);
    }

    /**
     * For local files this opens the upload picker with code 1000, so the chosen folder is not
     * saved as a default. For remote files it hands off to MediaActionUtil's default folder
     * picker.
     */
    public void putShared() {
        dismissMoreActionPop();
        if (isLocal) {
            startUpload(1000);
        } else {
            MediaActionUtil.openDefaultFolderPicker(activity);
        }
    }

    /**
     * The selection is copied before exitSelectMode clears it. Only the first element is renamed;
     * the more menu offers rename only when exactly one file is selected.
     */
    public void rename() {
        List<FileCommonBean> list = new ArrayList<>(selectPool);
        adapter.exitSelectMode();
        if (list.isEmpty()) {
            return;
        }
        MediaActionUtil.showRenameDialog(activity, list.get(0));
    }

    //下载
    public void download() {
        // Copies the selection first, because exitSelectMode empties selectPool before the
        // download is queued.
        List<FileCommonBean> list = new ArrayList<>(selectPool);
        adapter.exitSelectMode();
        MediaActionUtil.downloadList(activity, list);
    }

    /**
     * Same copy-then-clear order as download. Local and remote deletions go to different helpers,
     * and each is expected to be reported back through the delete events handled by eventReceiver.
     */
    public void delete() {
        List<FileCommonBean> list = new ArrayList<>(selectPool);
        adapter.exitSelectMode();   //取消选择模式
        if (isLocal) {
            MediaActionUtil.deleteLocalList(activity, list);
        } else {
            MediaActionUtil.deleteRemoteList(activity, list);
        }
    }

    /**
     * Local files go through toggleFavoriteList and remote files through favoriteBeans; the
     * selection is copied before it is cleared.
     */
    public void fav() {
        List<FileCommonBean> list = new ArrayList<>(selectPool);
        adapter.exitSelectMode();
        if (isLocal) {
            MediaActionUtil.toggleFavoriteList(activity, list);
        } else {
            MediaActionUtil.favoriteBeans(activity, list);
        }
    }

    /**
     * Opens the upload picker with code 1004, whose result onActivityResult saves as the default
     * folder for this type.
     */
    public void upload() {
        startUpload(1004);
    }

    //直接播放
    private void directPlay() {
        if (selectPool.isEmpty()) {
            return;
        }
        FileCommonBean fileCommonBean;
        ArrayList<FileCommonBean> fileCommonBeans = null;
        if (1 == selectPool.size()) {
            fileCommonBean = selectPool.iterator().next();
            if (null == fileCommonBean) {
                adapter.exitSelectMode();
                return;
            }
            if ("image".equals(dataType)) {
                fileCommonBeans = new ArrayList<>(fileList);
            }
        } else {
            if (!"image".equals(dataType)) {
                adapter.exitSelectMode();
                return;
            }
            fileCommonBeans = new ArrayList<>(selectPool);
            fileCommonBean = fileCommonBeans.get(0);
            if (null == fileCommonBean) {
                adapter.exitSelectMode();
                return;
            }
        }
        JcrcManager.getInstance().openOnScreenPage(dataType, fileCommonBean, fileCommonBeans, null, null);
        adapter.exitSelectMode();
    }

    /**
     * A new intent on the running activity reapplies every extra, which rebuilds the directory
     * picker and reloads the data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    /**
     * Without a "type" extra the activity logs and finishes. "isLocal" defaults to true when
     * absent. Marking the incoming directory's state as true flags it as the current choice in the
     * picker lists.
     */
    private void applyIntent(Intent intent) {
        dataType = intent.getStringExtra("type");
        if (TextUtils.isEmpty(dataType)) {
            JCLog.e(TAG, "initIntent mDataType from intent is null!");
            finish();
            return;
        }
        switch (dataType) {
            case "image":
                emptyImageRes = R.mipmap.empty_img;
                break;
            case "video":
                emptyImageRes = R.mipmap.empty_video;
                break;
        }
        isLocal = intent.getBooleanExtra("isLocal", true);
        if (isLocal) {
            sourceLabel = resources.getString(R.string.local);
        } else {
            sourceLabel = resources.getString(R.string.path_name);
        }
        scanDirBean = (CustomScanDirEntity.CustomScanDirBean) intent.getSerializableExtra
                ("CustomScanDirBean");
        if (null != scanDirBean) {
            scanDirBean.state = true;
        }
        updateTitle();
        hintText.setText(R.string.hint_loading);
        emptyImage.setImageResource(emptyImageRes);
        // Built here rather than in initViews because it needs toolbarView and a known data type.
        // A picker choice goes to onDirChanged.
        dirSelector = new CataloguePopup(activity, toolbarView);
        dirSelector.setPopClickListener(this::onDirChanged);
        getData();
    }

    /**
     * Maps the data type to the key used for the saved upload folder in JCConfig: "image" gives
     * 11, "video" gives 12, and anything else gives 3. startUpload reads the saved folder with
     * this key and onActivityResult saves it with the same key.
     */
    public int getConfigShowTypeByType() {
        int configShowType = 3;//默认其他
        switch (dataType) {
            case "image":
                configShowType = 11;
                break;
            case "video":
                configShowType = 12;
                break;
        }
        return configShowType;
    }


    /**
     * Chooses the folder that the picker opens on. A saved config entry with a non-empty
     * "new_parent_path" overrides the type default and also supplies the display name. For
     * example, for "image" with nothing saved, newParent is albumName and displayName stays null.
     */
    private void startUpload(int requestCode) {
        JCLog.i(TAG, "doUpload");
        String newParent = null;
        String displayName = null;
        switch (dataType) {
            case "image":
                newParent = albumName;
                break;
            case "video":
                newParent = VIDEO_DIR;
                break;
        }
        JSONObject jsResp = JCConfig.getInstance().getPathToConfig(getConfigShowTypeByType());
        // optString never returns null, so an entry without "new_parent_path" gives an empty
        // string and the type default stays.
        String saveNewParent = jsResp == null ? null : jsResp.optString("new_parent_path");
        String saveDisplayName = jsResp == null ? null : jsResp.optString("displayName");
        if (!TextUtils.isEmpty(saveNewParent)) {
            newParent = saveNewParent;
            displayName = saveDisplayName;
        }
        PageRouter.openBoxDirSelectWithDisplay(activity, newParent, displayName, requestCode, dataType);
    }


    @SuppressLint("CheckResult")
    private void initRecyclerView() {
        JCLog.i(TAG, "initRecyclerview");
        adapter = new AlbumAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // SpanSize是一个Item占用的Span的个数。
                // 由于SpanCount是3，所以如果是标题的Type，就占用3个节点，也就是独占一行，
                // 如果不是标题，就只占一个节点，一排就能有多个Item显示。
                int type = adapter.getItemViewType(position);
                // 之前我们写了一个方法，可以获得Type，通过type判断当前的Item是不是标题
                return type == AlbumAdapterBean.TYPE_TITLE ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        activity.closeDefaultAnimator(recyclerView);
        // The adapter's onAttachedToRecyclerView runs here, installing the fling detector and the
        // scroll listener.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each branch starts two independent loads, one for the directory picker and one for the
     * files, and the hint shows loading until rows arrive.
     */
    private void getData() {
        hintText.setText(R.string.hint_loading);
        if (isLocal) {
            loadDirList(dataType, false);
            checkPermissionAndLoad(scanDirBean.showName, dataType);
        } else {
            loadBuckets();
            loadRemoteBoxData();
        }
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        JCLog.i(TAG, "onResume");
    }


    /**
     * Stops both spinners when the page goes to the background, so none is left running when it
     * returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        JCLog.i(TAG, "onPause");
        hideLoadingOnMain();
    }

    /**
     * Back first closes an open info popup, then leaves select mode, and finishes only when
     * neither applies.
     */
    @Override
    public void onBackPressed() {
        if (null != infoPopup && infoPopup.isShowing()) {
            dismissInfoPop();
        } else if (isSelectMode) {
            adapter.exitSelectMode();
        } else {
            finish();
        }
    }

    /**
     * The layout has to be set before initViews looks up views, and initViews has to run before
     * applyIntent uses them.
     */
    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_album_details_list);
        initViews();
        applyIntent(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JCLog.i(TAG, "onActivityResult=" + requestCode);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 1000 and 1004 share the upload path. When no parent comes back, the upload goes
                // to albumName with a null display name. Only 1004 saves the chosen folder: for
                // example, an image upload to "/file/x" saves "/file/x" under key 11, and the next
                // startUpload opens there.
                case 1000:   //选择上传
                case 1004: {
                    List<FileCommonBean> list = new ArrayList<>(selectPool);
                    adapter.exitSelectMode();
                    String newParent = null;
                    String displayName = null;
                    if (null != data) {
                        newParent = data.getStringExtra("newParent");
                        displayName = data.getStringExtra("displayName");
                    }
                    if (TextUtils.isEmpty(newParent)) {
                        newParent = albumName;
                        displayName = null;
                    }
                    MediaActionUtil.uploadToBackupDir(activity, list, newParent, displayName);
                    PageRouter.openBoxTaskManager(activity);
                    if (1004 == requestCode) {
                        JCConfig.getInstance().savePathToConfig(newParent, displayName, getConfigShowTypeByType());
                    }
                }
                break;
                // Shares only when the picker returned data and something was selected. The
                // selection is cleared in either case.
                case 311: {
                    JCLog.i(TAG, "onActivityResult PutShared");
                    List<FileCommonBean> list = new ArrayList<>(selectPool);
                    adapter.exitSelectMode();
                    if (null != data) {
                        String newParent = data.getStringExtra("newParent");
                        String displayName = data.getStringExtra("displayName");
                        if (!list.isEmpty()) {
                            MediaActionUtil.putSharedList(activity, list, newParent, displayName);
                        }
                    }
                }
                break;
                // Both move codes return early without clearing the selection when data, the
                // selection or newParent is missing, so the user can try again.
                case 312:   //移动共享文件
                case 302: {   //移动home文件
                    if (null == data) {
                        return;
                    }
                    if (selectPool.isEmpty()) {
                        return;
                    }
                    String newParent = data.getStringExtra("newParent");
                    String displayName = data.getStringExtra("displayName");
                    if (TextUtils.isEmpty(newParent)) {
                        return;
                    }
                    List<FileCommonBean> list = new ArrayList<>(selectPool);
                    adapter.exitSelectMode();
                    MediaActionUtil.moveFiles(list, newParent, new ReqObserver() {
                        @Override
                        public void onFailure(int errorCode, String message, JSONObject jsResp) {
                            JCLog.i(TAG, "doMove() mv onFailure():[" + errorCode + "]" + message);
                            JCToast.toastError(activity, errorCode, message);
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
                        public void onSuccess(JSONObject jsResp) {
                            //更改列表
                            JCLog.i(TAG, "doMove() mv onSuccess()：" + jsResp);
                            // The server message is shown as a toast only when the connected box
                            // reports an API version of at least 1301 and the message is not
                            // empty.
                            UserBoxEntity boxEntity = JCBoxManager.getInstance().findCurrConn();
                            if (boxEntity != null) {
                                if (boxEntity.getApiVersionJcnas() >= 1301) {
                                    String message = jsResp == null ? null : jsResp.optString("message");
                                    if (!TextUtils.isEmpty(message)) {
                                        JCToast.show(message);
                                    }
                                }
                            }
                            // Sets the new path, built from newParent and the file name, and the
                            // new display name on the bean objects that were taken from
                            // selectPool. No rebind is requested here.
                            for (FileCommonBean bean : list) {
                                bean.setPath(BoxFolderUtil.joinPath(data.getStringExtra("newParent"), bean.getName()));
                                bean.setDisplayName(displayName);
                            }
                        }
                    });
                }
                break;
            }
        }
    }


    /**
     * Shows details for the first selected file only; the menu offers info only when a single file
     * is selected. The action bar is hidden while the info popup and the mask are up.
     */
    @SuppressLint("CheckResult")
    public void showInfoPop() {
        if (selectPool.isEmpty()) {
            return;
        }
        List<FileCommonBean> list = new ArrayList<>(selectPool);
        dismissActionPop();

        FileCommonBean single = list.get(0);
        if (null == infoPopup) {
            infoPopup = new BasePopup(activity) {
                @Override
                public void onDismiss() {
                    dismissInfoPop();
                }
            };
        }
        showMask();
        infoPopup.show(single, activity.getWindow().getDecorView());
    }

    /**
     * The local file listener is cleared before the activity is torn down, and the directory
     * picker is dismissed so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        JCLocalFileManager.getInstance().setLocalFileListenerNull();
        super.onDestroy();
        JCEventManager.unRegister(eventReceiver);
        if (null != dirSelector) {
            dirSelector.dismiss();
        }
    }

    /**
     * Menu entry factories used by showMoreMenu. Each binds an icon, a label and one of the click
     * handlers above.
     */
    private MoreActionPopupWindow.ActionItem createInfoMenuItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_info, resources.getString(R.string.check_details), this::onInfoClick);
    }

    private MoreActionPopupWindow.ActionItem createMoveMenuItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_move, resources.getString(R.string
                .my_folder_more_menu_move), this::onMoveClick);
    }

    private MoreActionPopupWindow.ActionItem createCopyMenuItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_putshared, resources.getString(R.string
                .copy_to), this::onCopyClick);
    }

    private MoreActionPopupWindow.ActionItem createRenameMenuItem() {
        return new MoreActionPopupWindow.ActionItem(R.mipmap.icon_more_rename, resources.getString(R.string
                .rename), this::onRenameClick);
    }

    /**
     * The cached result and the network result both go through applyBuckets. A failed cache read
     * is ignored, while a network failure shows an error and leaves only the current directory in
     * the picker.
     */
    @SuppressLint("CheckResult")
    private void loadBuckets() {
        AliceManager.getBoxBuckets(dataType, "lastModify", "1", new CacheCallBack() {
            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onSucceed(JSONObject jsResp) {
                applyBuckets(jsResp);
            }
        }, 0L, new ReqObserver() {
            @Override
            public void onFailure(int errorCode, String message, JSONObject data) {
                JCLog.i(TAG, "getBucketsByType onFailure:[" + errorCode + "]" + message);
                JCToast.toastError(activity, errorCode, message);
                List<CustomScanDirEntity.CustomScanDirBean> list = new ArrayList<>();
                list.add(scanDirBean);
                if (null != dirSelector) {
                    dirSelector.setData(list);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject jsResp) {
                JCLog.i(TAG, "getBucketsByType onSuccess : " + jsResp);
                applyBuckets(jsResp);
            }

        });
    }

    /**
     * Also sets dataType as a side effect. Unlike applyBuckets, it clears the flag on every entry
     * that does not match, so exactly the entries whose showName matches the current directory are
     * marked.
     */
    private void loadDirList(String type, boolean isNeedAllDir) {
        dataType = type;
        List<CustomScanDirEntity.CustomScanDirBean> list = JCLocalFileManager.getInstance().
                getDirList(dataType, isNeedAllDir);
        if (null == list) {
            list = new ArrayList<>();
            list.add(scanDirBean);
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).showName.equals(scanDirBean.showName)) {
                list.get(i).state = true;
            } else {
                list.get(i).state = false;
            }
        }
        if (null != dirSelector) {
            dirSelector.setData(list);
        }
    }

    /**
     * A cached listing, when present, is applied first with isCache true, so the hint still says
     * loading; the network result then replaces it. On failure the server message is shown in the
     * hint and the spinners stop.
     */
    @SuppressLint("CheckResult")
    private void loadRemoteBoxData() {
        JCLog.i(TAG, "TEST_LIST:getRemoteData()");
        showLoadingOnMain();
        AliceManager.getBoxListByPath(dataType, scanDirBean.path, new CacheCallBack() {
            @Override
            public void onFailed(String message) {
                JCLog.i(TAG, "getRemoteData() Cache onFailed");
            }

            @Override
            public void onSucceed(JSONObject jsResp) {
                JCLog.i(TAG, "getRemoteData() Cache onSucceed");
                applyRemoteData(jsResp, true);
            }
        }, 0L, new AliceManager.SyncRetryObserver(activity, Boolean.FALSE) {
            @Override
            protected void onSyncFailure(int errorCode, String message, JSONObject data) {
                JCToast.toastError(activity, errorCode, message);
                hintText.setText(message);
                hideLoadingOnMain();
            }

            @Override
            protected void onSyncSuccess(JSONObject jsResp) {
                JCLog.i(TAG, "getRemoteData() onSyncSuccess resp=" + jsResp);
                hideLoadingOnMain();
                applyRemoteData(jsResp, false);
            }

            @Override
            protected void onSyncFinish() {

            }

            @Override
            protected void onSyncStart() {

            }
        });
    }

    /**
     * Replaces fileList with the converted list under its lock. The empty hint is shown only for a
     * network result with no files, because a cached result may still be followed by fresh data.
     */
    private void applyRemoteData(JSONObject jsResp, boolean isCache) {
        BoxFileListInBucketRsp bucketRsp = new BoxFileListInBucketConvert().convert(jsResp);
        JCLog.i(TAG, "getRemoteData() onSyncSuccess bucketRsp=" + bucketRsp);
        ArrayList<FileCommonBean> fileCommonBeans = bucketRsp.getList();
        JCLog.i(TAG, "getRemoteData() onSyncSuccess fileCommonBeans=" + fileCommonBeans);
        synchronized (fileList) {
            fileList.clear();
            fileList.addAll(fileCommonBeans);
            if (isCache) {
                hintText.setText(R.string.hint_loading);
            } else if (fileList.isEmpty()) {
                hintText.setText(R.string.hint_load_empty);
            }
            adapter.updateList(fileList);
        }
    }


    //====================================================选择模式======================
    private void updateActionPopup() {
        if (selectPool.isEmpty()) {
            dismissMoreActionPop();
            dismissActionPop();   //隐藏底部按钮弹出栏
        } else {
            showActionPop();
        }
    }

    private void selectItem(FileCommonBean bean) {
        if (null == bean) {
            return;
        }
        selectPool.add(bean);
        updateActionPopup();
        updateSelectButtons();
        adapter.notifyDataSetChanged();
        JCLog.i(TAG, "addOrRemoveFromSelect() mSelectPool size=" + selectPool.size()
                + " | mList size=" + fileList.size());
    }

    private void deselectItem(FileCommonBean bean) {
        selectPool.remove(bean);
        updateActionPopup();
        updateSelectButtons();
        adapter.notifyDataSetChanged();
        JCLog.i(TAG, "addOrRemoveFromSelect() mSelectPool size=" + selectPool.size()
                + " | mList size=" + fileList.size());
    }

    //add：1，remove：-1，none：0
    private int toggleSelect(FileCommonBean fileBean) {
        if (null == fileBean) {
            return 0;
        }
        if (selectPool.contains(fileBean)) {
            selectPool.remove(fileBean);
            updateActionPopup();
            updateSelectButtons();
            JCLog.i(TAG, "addOrRemoveFromSelect() mSelectPool size=" + selectPool.size()
                    + " | mList size=" + fileList.size());
            return -1;
        }
        selectPool.add(fileBean);
        updateActionPopup();
        updateSelectButtons();
        JCLog.i(TAG, "addOrRemoveFromSelect() mSelectPool size=" + selectPool.size()
                + " | mList size=" + fileList.size());
        return 1;
    }

    /**
     * Adding beans that are already selected changes nothing, because selectPool is a set. A null
     * list is ignored. Callers must notify the adapter.
     */
    private void selectAll(List<FileCommonBean> list) {
        if (null == list) {
            return;
        }
        selectPool.addAll(list);
        updateActionPopup();
        updateSelectButtons();
        JCLog.i(TAG, "addOrRemoveFromSelect() mSelectPool size=" + selectPool.size()
                + " | mList size=" + fileList.size());
    }

    /**
     * Removes only the given beans, for example one date group, and leaves other selections in
     * place.
     */
    private void deselectAll(List<FileCommonBean> list) {
        selectPool.removeAll(list);
        updateActionPopup();
        updateSelectButtons();
        JCLog.i(TAG, "addOrRemoveFromSelect() mSelectPool size=" + selectPool.size()
                + " | mList size=" + fileList.size());
    }

    private void clearSelection() {
        selectPool.clear();
        updateActionPopup();
        updateSelectButtons();
        JCLog.i(TAG, "addOrRemoveFromSelect() mSelectPool size=" + selectPool.size()
                + " | mList size=" + fileList.size());
    }

    /**
     * Compares counts only. With 5 rows, 5 selected shows cancel-all and 4 selected shows
     * select-all. With 0 rows and 0 selected, cancel-all is shown.
     */
    private void updateSelectButtons() {
        if (selectPool.size() >= fileList.size()) {
            selectAllText.setVisibility(View.INVISIBLE);
            cancelAllText.setVisibility(View.VISIBLE);
        } else {
            selectAllText.setVisibility(View.VISIBLE);
            cancelAllText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes the buttons when the bar is already up; otherwise show() refreshes them before
     * displaying.
     */
    private void showActionPop() {
        if (null == actionPopup) {
            actionPopup = new ActionPopup(activity);
        }
        if (actionPopup.isShowing()) {
            actionPopup.updateButtons();
        } else {
            actionPopup.show();
        }
    }

    /**
     * The mask covers the page while a popup is open; hideMask reverses both steps, including the
     * status bar.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    /**
     * The selection is sorted with FileCommonBean's natural order to pick the head passed to the
     * menu. Copy is always offered, move only for remote files, and rename and info only when one
     * file is selected. The action bar is hidden while the menu is up, and dismissMoreActionPop
     * brings it back.
     */
    private void showMoreMenu() {
        if (selectPool.isEmpty()) {
            JCLog.e(TAG, "showContent():Nothing checked!");
            return;
        }
        List<MoreActionPopupWindow.ActionItem> moreMenuList = new ArrayList<>();
        List<FileCommonBean> list = new ArrayList<>(selectPool);
        Collections.sort(list);
        FileCommonBean head = list.get(0);

        moreMenuList.add(createCopyMenuItem());
        if (!isLocal) {
            moreMenuList.add(createMoveMenuItem());
        }

        if (selectPool.size() == 1) {
            moreMenuList.add(createRenameMenuItem());
            moreMenuList.add(createInfoMenuItem());
        }

        dismissActionPop();
        if (null == moreMenuPopup) {
            moreMenuPopup = new MoreActionPopupWindow(activity);
        }
        moreMenuPopup.setOnCancelClickListener(this::onMoreMaskClick);
        moreMenuPopup.setData(head, null, list.size(), moreMenuList);
        moreMenuPopup.show(getWindow().getDecorView());
        showMask();
    }

    /**
     * Every spinner change goes through checkAndRunOnMainThread, since some callers are network
     * callbacks.
     */
    @SuppressLint("CheckResult")
    private void hideLoadingOnMain() {
        checkAndRunOnMainThread(this::hideLoadingIndicators);
    }

    @SuppressLint("CheckResult")
    private void showLoadingOnMain() {
        checkAndRunOnMainThread(this::showLoadingIndicator);
    }

    private void showLoadingIndicator() {
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the progress bar and the pull-to-refresh spinner, so a pull ends whichever load
     * finishes.
     */
    private void hideLoadingIndicators() {
        if (null != progressBar) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

//    ==================================本地获取文件===============================

    @SuppressLint("CheckResult")
    private void loadLocalData(String showName, String type) {
        // getOneDirData takes two callbacks. The first emits an intermediate batch, and the second
        // emits the final batch and completes the stream. Each batch is sorted with
        // FileComparators.createComparator(12, true). The work runs on the io scheduler, and
        // results reach onLocalDataLoaded on the main thread, so the grid can update twice per
        // load.
        JCLog.i(TAG, "doGetLocalData() parentName:" + showName + " | dataType:" + type);
        showLoadingOnMain();
        Observable.<List<FileCommonBean>>create(emitter -> {
            JCLocalFileManager.getInstance().getOneDirData(showName, type, beans -> {
                Collections.sort(beans, FileComparators.createComparator(12, true));
                JCLog.i(TAG, "getLocalData beans=" + beans);
                emitter.onNext(beans);
            }, beans -> {
                Collections.sort(beans, FileComparators.createComparator(12, true));
                JCLog.i(TAG, "getLocalData beans=" + beans);
                emitter.onNext(beans);
                emitter.onComplete();
            });
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onLocalDataLoaded,
                        this::onLocalDataError,
                        this::onLocalDataComplete
                );
    }

    /**
     * Loading is deferred until the storage permission result arrives, and onPermissionResult
     * receives that result.
     */
    private void checkPermissionAndLoad(String showName, String type) {
        JCLog.i(TAG, "getLocalData() parentName:" + showName + " | dataType:" + type);
        checkStoragePermission(granted -> onPermissionResult(showName, type, granted));
    }

    /**
     * When permission is denied, the spinners stop and the empty layout shows the denial message
     * in place of file rows.
     */
    private void onPermissionResult(String showName, String type, Boolean granted) {
        if (granted) {
            loadLocalData(showName, type);
        } else {
            hideLoadingOnMain();
            emptyLayout.setVisibility(View.VISIBLE);
            hintText.setText(resources.getString(R.string.permission_storage_denied_error));
        }
    }

    /**
     * Binds both kinds of row. A title row counts selected items from the start of its group and
     * stops at the first unselected one, so the count equals the group size only when every item
     * is selected. For example, with 4 items and the third unselected the count is 2, and the
     * select text is shown instead of the checkbox.
     */
    private void setBinding(AlbumAdapter.ItemViewHolder holder, int position, AlbumAdapterBean bean) {
        if (bean.getType() == AlbumAdapterBean.TYPE_TITLE) {
            holder.titleText.setText(bean.getDisplayDate());
            ArrayList<FileCommonBean> items = bean.getItems();
            int count = 0;
            for (FileCommonBean item : items) {
                if (selectPool.contains(item)) {
                    JCLog.i(TAG, "setBinding mSelectPool contains");
                    count++;
                } else {
                    JCLog.i(TAG, "setBinding mSelectPool not contains");
                    break;
                }
            }
            if (count < items.size()) {
                holder.titleSelectText.setVisibility(View.VISIBLE);
                holder.titleCheckBox.setVisibility(View.GONE);
            } else {
                holder.titleSelectText.setVisibility(View.GONE);
                holder.titleCheckBox.setVisibility(View.VISIBLE);
            }
            // Tapping a group's select text enters select mode if needed, then selects the whole
            // group and rebinds everything.
            holder.titleSelectText.setOnClickListener(view -> {
                if (!isSelectMode) {
                    adapter.enterSelectMode();
                }
                selectAll(items);
                adapter.notifyDataSetChanged();
            });
            holder.titleCheckBox.setOnClickListener(view -> {
                deselectAll(items);
                adapter.notifyDataSetChanged();
            });
        } else {
            // The click listener captures the position at bind time. In select mode a tap toggles
            // the file and rebinds both its row and its title row, whose all-selected state may
            // have changed; outside select mode it opens the file.
            FileCommonBean fileBean = bean.getData();
            holder.itemView.setOnClickListener(v -> {
                if (isSelectMode) {
                    if (toggleSelect(fileBean) != 0) {
                        adapter.notifyItemChanged(bean.getTitlePosition());
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    adapter.openFile(fileBean);
                }
            });
            // Forwards the checkbox tap to the row, so both go through the same toggle logic.
            holder.selectCheckBox.setOnClickListener(v -> {
                holder.itemView.performClick();
            });
            // Returns false in select mode so the event is left unconsumed. Otherwise a long press
            // enters select mode and selects this file.
            holder.itemView.setOnLongClickListener(v -> {
                if (isSelectMode) {
                    return false;
                }
                adapter.enterSelectMode();
                if (toggleSelect(fileBean) != 0) {
                    adapter.notifyItemChanged(bean.getTitlePosition());
                    adapter.notifyItemChanged(position);
                }
                return true;
            });

            //播放视频时，只显示播放按钮
            if ("video".equals(dataType)) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
            // The connected box code goes to the image loader along with the file's fields.
            String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
            if (isSelectMode) {
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                holder.selectCheckBox.setChecked(selectPool.contains(fileBean));
            } else {
                holder.selectCheckBox.setVisibility(View.GONE);
            }
            // During a fast fling thumbnails load from memory only. When the fling ends,
            // onScrollStateChanged rebinds the grid so full loads run.
            JCLoadManager.getInstance().displayImage(
                    holder.thumbImage,
                    boxCode,
                    CacheConsts.ImageType.IMAGE_THUMB,
                    adapter.isFling ? CacheConsts.LoadType.ONLY_MEM : CacheConsts.LoadType.DEFAULT
                    , fileBean.getMd5()
                    , fileBean.getSize()
                    , fileBean.getPath()
                    , fileBean.getModifytime()
                    , fileBean.getLocalPath()
                    , fileBean.getLocalLastModify(),
                    0, 0, 0, null);
        }
    }

    /**
     * Removes deleted files from fileList. Beans without an md5 are matched by local path for
     * local deletes and by box path for remote deletes; beans with an md5 are matched with
     * indexOf, which uses equals. After the loop, updateList rebuilds the grid and, in select
     * mode, drops deleted beans from the selection.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case FILE_DELETE_LOCAL_LIST: {
                    if (null == event.getDataList()) {
                        return;
                    }
                    // The event list is copied before it is iterated.
                    List<FileCommonBean> list = new ArrayList<>(event.getDataList());
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_LOCAL_LIST: " + list);
                    synchronized (fileList) {
                        int position;
                        for (FileCommonBean bean : list) {
                            if (TextUtils.isEmpty(bean.getMd5())) {
                                position = -1;
                                for (int i = 0; i < fileList.size(); i++) {
                                    if (fileList.get(i).getLocalPath().equals(bean.getLocalPath())) {
                                        position = i;
                                        break;
                                    }
                                }
                            } else {
                                position = fileList.indexOf(bean);
                            }
                            if (position < 0) {
                                continue;
                            }
                            fileList.remove(position);
                        }
                        adapter.updateList(fileList);
                    }
                }
                break;
                case FILE_DELETE_REMOTE_LIST: {
                    JCLog.i(TAG, "JCEventReceiver:FILE_DELETE_REMOTE_LIST ");
                    List<FileCommonBean> list = event.getDataList();
                    synchronized (fileList) {
                        int position;
                        for (FileCommonBean bean : list) {
                            if (TextUtils.isEmpty(bean.getMd5())) {
                                position = -1;
                                for (int i = 0; i < fileList.size(); i++) {
                                    if (fileList.get(i).getPath().equals(bean.getPath())) {
                                        position = i;
                                        break;
                                    }
                                }
                            } else {
                                position = fileList.indexOf(bean);
                            }
                            if (position < 0) {
                                continue;
                            }
                            fileList.remove(bean);
                        }
                        adapter.updateList(fileList);
                    }
                }
                break;
            }
        }
    };


    /**
     * Bottom action bar for select mode. Each handler copies selectPool before exitSelectMode
     * clears it, and updateButtons enables and swaps the buttons to match the current selection.
     */
    class ActionPopup {
        private BaseActivity context;
        private PopupWindow popupWindow;
        private View rootView;
        private LinearLayout directPlayLayout;
        private LinearLayout infoLayout;
        private LinearLayout favLayout;
        private LinearLayout unfavLayout;
        private LinearLayout downloadLayout;
        private LinearLayout uploadLayout;
        private LinearLayout deleteLayout;
        private LinearLayout moreLayout;

        private void onDirectPlayClick(Object v) throws Exception {
            directPlay();
        }

        private void onDownloadClick(Object v) throws Exception {
            List<FileCommonBean> list = new ArrayList<>(selectPool);
            adapter.exitSelectMode();
            MediaActionUtil.downloadList(context, list);
        }

        private void onUploadClick(Object v) throws Exception {
            startUpload(1004);
        }

        private void onDeleteClick(Object v) throws Exception {
            List<FileCommonBean> list = new ArrayList<>(selectPool);
            adapter.exitSelectMode();
            if (isLocal) {
                MediaActionUtil.deleteLocalList(context, list);
            } else {
                MediaActionUtil.deleteRemoteList(context, list);
            }
        }

        private void onMoreClick(Object v) throws Exception {
            showMoreMenu();
        }

        private void onFavClick(Object v) throws Exception {
            List<FileCommonBean> list = new ArrayList<>(selectPool);
            adapter.exitSelectMode();
            MediaActionUtil.favoriteBeans(context, list);
        }

        private void onUnfavClick(Object v) throws Exception {
            List<FileCommonBean> list = new ArrayList<>(selectPool);
            adapter.exitSelectMode();
            MediaActionUtil.favoriteBeans(context, list);
        }

        /**
         * Inflates the bar once; the info button is always hidden, because details are reached
         * through the more menu.
         */
        ActionPopup(BaseActivity context) {
            this.context = context;
            rootView = LayoutInflater.from(context).inflate(R.layout.view_my_box_folder_action_pop, null);
            directPlayLayout = rootView.findViewById(R.id.ll_direct_play);
            infoLayout = rootView.findViewById(R.id.ll_info);
            infoLayout.setVisibility(View.INVISIBLE);
            favLayout = rootView.findViewById(R.id.ll_fav);
            unfavLayout = rootView.findViewById(R.id.ll_unfav);
            downloadLayout = rootView.findViewById(R.id.ll_download);
            uploadLayout = rootView.findViewById(R.id.ll_upload);
            deleteLayout = rootView.findViewById(R.id.ll_del);
            moreLayout = rootView.findViewById(R.id.ll_more);

            initPopup();
        }

        /**
         * Disables the layout and its direct children, so icon and label both show the disabled
         * state. Deeper descendants are not touched.
         */
        private void setLayoutEnabled(LinearLayout layout, boolean enable) {
            layout.setEnabled(enable);
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setEnabled(enable);
            }
        }

        /**
         * The window is neither focusable nor touchable outside, so taps on the grid still reach
         * the activity while the bar is shown, and selection can continue.
         */
        private void initPopup() {
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            popupWindow.setFocusable(false);//显示的菜单不获得焦点
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);//设置窗口是否能够扩展到屏幕之外
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            DeviceUtil.setThrottledClickListener(directPlayLayout, this::onDirectPlayClick);
            DeviceUtil.setThrottledClickListener(downloadLayout, this::onDownloadClick);
            DeviceUtil.setThrottledClickListener(uploadLayout, this::onUploadClick);
            DeviceUtil.setThrottledClickListener(deleteLayout, this::onDeleteClick);
            DeviceUtil.setThrottledClickListener(moreLayout, this::onMoreClick);
            DeviceUtil.setThrottledClickListener(favLayout, this::onFavClick);
            DeviceUtil.setThrottledClickListener(unfavLayout, this::onUnfavClick);
        }

        /**
         * Does nothing if the bar is already showing. Otherwise the buttons are refreshed first
         * and the bar is placed at the bottom, raised by the offset.
         */
        private void showAtLocation(View attachLocationView, int offsetY) {
            if (!popupWindow.isShowing()) {
                updateButtons();
                popupWindow.showAtLocation(attachLocationView, Gravity.BOTTOM, 0, offsetY);
            }
        }

        public void dismiss() {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void show() {
            // The navigation bar height is used as the vertical offset, so the bar sits above the
            // navigation bar.
            showAtLocation(rootView, NavigationBarUtil.getNavigationBarHeight(this.context));
        }

        /**
         * With nothing selected every button is disabled. Direct play is enabled for one file, and
         * for several files only when they are images. Local mode shows upload and disables
         * favourite. Remote mode shows download and shows unfavourite only when every selected
         * bean has isfav equal to 1; for example, 2 selected with one favourite shows the
         * favourite button.
         */
        public void updateButtons() {
            if (selectPool.isEmpty()) {
                setLayoutEnabled(directPlayLayout, false);
                unfavLayout.setVisibility(View.INVISIBLE);
                favLayout.setVisibility(View.VISIBLE);
                setLayoutEnabled(favLayout, false);
                setLayoutEnabled(downloadLayout, false);
                setLayoutEnabled(uploadLayout, false);
                setLayoutEnabled(deleteLayout, false);
                setLayoutEnabled(moreLayout, false);
            } else {
                setLayoutEnabled(directPlayLayout, false);
                if (selectPool.size() == 1) {
                    setLayoutEnabled(directPlayLayout, true);
                } else {
                    //"双击预览"图片类型时，选择多张照片，也提供按钮选项
                    setLayoutEnabled(directPlayLayout, "image".equals(dataType));
                }
                setLayoutEnabled(downloadLayout, true);
                setLayoutEnabled(uploadLayout, true);
                setLayoutEnabled(deleteLayout, true);
                setLayoutEnabled(moreLayout, true);
                if (isLocal) {
                    unfavLayout.setVisibility(View.INVISIBLE);
                    favLayout.setVisibility(View.VISIBLE);
                    setLayoutEnabled(favLayout, false);
                    downloadLayout.setVisibility(View.INVISIBLE);
                    uploadLayout.setVisibility(View.VISIBLE);
                } else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.INVISIBLE);
                    List<FileCommonBean> list = new ArrayList<>(selectPool);
                    int count = 0;
                    for (FileCommonBean bean : list) {
                        if (1 == bean.getIsfav()) {
                            count++;
                        }
                    }
                    if (count == list.size()) {
                        unfavLayout.setVisibility(View.VISIBLE);
                        favLayout.setVisibility(View.INVISIBLE);
                        setLayoutEnabled(unfavLayout, true);
                        setLayoutEnabled(favLayout, false);
                    } else {
                        unfavLayout.setVisibility(View.INVISIBLE);
                        favLayout.setVisibility(View.VISIBLE);
                        setLayoutEnabled(favLayout, true);
                        setLayoutEnabled(unfavLayout, false);
                    }

                }
            }
        }
    }

    /**
     * Flattens fileList into title rows and item rows. The rows are built on an io thread and
     * applied on the main thread, and a rebuild is deferred while a fast fling is under way.
     */
    class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ItemViewHolder> {
        private RecyclerView recyclerView;
        private final List<FileCommonBean> dataList = Collections.synchronizedList(new ArrayList<>());
        private final List<AlbumAdapterBean> itemList = Collections.synchronizedList(new ArrayList<>());
        private boolean isFling;
        private List<FileCommonBean> pendingList = null;

        public AlbumAdapter() {
            JCLog.i(TAG, "AlbumDetailsAdapter()");
            setHasStableIds(true);
        }

        /**
         * Stable ids are the row positions, so an id follows the position and not the file.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return itemList.get(position).getType();
        }

        /**
         * Does nothing outside select mode. clearSelection hides the popups through
         * updateActionPopup, then the header buttons go back to normal and every row rebinds
         * without a checkbox.
         */
        public void exitSelectMode() {
            if (!isSelectMode) {
                return;
            }
            clearSelection();
            isSelectMode = false;
            cancelSelectText.setVisibility(View.INVISIBLE);
            selectAllText.setVisibility(View.INVISIBLE);
            cancelAllText.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }

        /**
         * Shows the header controls and checkboxes but selects nothing; callers select afterwards.
         */
        public void enterSelectMode() {
            if (isSelectMode) {
                return;
            }
            isSelectMode = true;
            cancelSelectText.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
            cancelAllText.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        /**
         * Drops selected beans that are missing from the new list. For example, with A and B
         * selected and a new list of A and C, only A stays selected.
         */
        private void syncSelection(List<FileCommonBean> mListNew) {
            JCLog.i(TAG, "checkSelectItem()");
            HashSet<FileCommonBean> set = new HashSet<>(selectPool);
            JCLog.i(TAG, "checkSelectItem() set size=" + set.size());
            set.removeAll(mListNew);
            JCLog.i(TAG, "checkSelectItem() set removeAll size=" + set.size());
            if (!set.isEmpty()) {
                selectPool.removeAll(set);
            }
            JCLog.i(TAG, "checkSelectItem() mSelectPool size=" + selectPool.size());
        }

        /**
         * Starts a new title row whenever a file's formatted date differs from the previous file's
         * date, so dates need to be contiguous in the input to form one group. For example, dates
         * A, A, B give rows title A (0), items 1 and 2, title B (3), item 4; each item stores its
         * title's index, and each title collects its group's beans. Null beans are skipped, and
         * the time comes from the local or the remote field according to isLocal.
         */
        private synchronized List<AlbumAdapterBean> buildAdapterData(List<FileCommonBean> dataList) {
            JCLog.i(TAG, "TEST_LIST:createAdapterData isLocal=" + isLocal);
            List<AlbumAdapterBean> adapterList = new ArrayList<>();
            String lastDate = "";
            AlbumAdapterBean currentTitle = null;
            int titlePosition = 0;
            for (FileCommonBean fileBean : dataList) {
                if (null == fileBean) {
                    continue;
                }
                long fileModifyTime = isLocal ? fileBean.getLocalLastModify() : fileBean.getModifytime();
                String fileTime = DateUtil.formatSmartTime(fileModifyTime);
                if (TextUtils.isEmpty(lastDate) || !lastDate.equals(fileTime)) {
                    lastDate = fileTime;
                    AlbumAdapterBean title = new AlbumAdapterBean();
                    title.setType(AlbumAdapterBean.TYPE_TITLE);
                    title.setDate(fileTime);
                    title.setDateTime(fileModifyTime);
                    adapterList.add(title);
                    currentTitle = title;
                    titlePosition = adapterList.size() - 1;
                }
                AlbumAdapterBean item = new AlbumAdapterBean();
                item.setType(AlbumAdapterBean.TYPE_ITEM);
                item.setData(fileBean);
                item.setTitlePosition(titlePosition);
                adapterList.add(item);
                if (null != currentTitle) {
                    ArrayList<FileCommonBean> titleItems = currentTitle.getItems();
                    if (null == titleItems) {
                        titleItems = new ArrayList<>();
                        currentTitle.setItems(titleItems);
                    }
                    titleItems.add(fileBean);
                }
            }
            return adapterList;
        }

        /**
         * Builds a probe bean and finds its row with indexOf, so the match depends on
         * AlbumAdapterBean equality. Only a visible row is notified.
         */
        public void refreshItem(FileCommonBean item) {
            if (null == item) {
                return;
            }
            synchronized (itemList) {
                AlbumAdapterBean albumAdapterBean = new AlbumAdapterBean();
                albumAdapterBean.setType(AlbumAdapterBean.TYPE_ITEM);
                albumAdapterBean.setData(item);
                int index = itemList.indexOf(albumAdapterBean);
                if (isPositionVisible(recyclerView, index)) {
                    notifyItemChanged(index);
                }
            }
        }

        /**
         * True when the position lies between the first and last visible grid positions.
         */
        public boolean isPositionVisible(RecyclerView recyclerView, int position) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            int relativePos = position - first;
            return relativePos >= 0 && position <= last;
        }

        /**
         * Runs on the io scheduler. The incoming list is copied into dataList under its lock, so
         * the rows are built from a snapshot, and the result is emitted once before the stream
         * completes.
         */
        private void loadData(final List<FileCommonBean> itemsList, ObservableEmitter<List<AlbumAdapterBean>> emitter) throws Exception {
            synchronized (dataList) {
                dataList.clear();
                dataList.addAll(itemsList);
                List<AlbumAdapterBean> list = buildAdapterData(dataList);
                emitter.onNext(list);
                emitter.onComplete();
            }
        }

        /**
         * Runs on the main thread. It replaces every row, shows the empty layout when no rows
         * remain, rebinds the grid and stops the spinners.
         */
        private void applyItems(List<AlbumAdapterBean> items) throws Exception {
            synchronized (itemList) {
                notifyItemRangeRemoved(0, getItemCount());
                itemList.clear();
                itemList.addAll(items);
                emptyLayout.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
                notifyDataSetChanged();
                hideLoadingOnMain();
            }
        }

        @SuppressLint("CheckResult")
        private void openFile(FileCommonBean file) {
            JCLog.i(TAG, "TEST_ADAPTER openFile:" + file);
            if (isLocal) {
                openLocalFile(file);
            } else {
                openRemoteFile(file);
            }
        }

        /**
         * A missing path or a file that does not exist only shows a toast. For images, fileList is
         * handed to the application as the browse list together with the path and a local tag;
         * videos get no extras.
         */
        private void openLocalFile(FileCommonBean file) {
            String localPath = file.getLocalPath();
            JCLog.i(TAG, "TEST_ADAPTER openLocalFile:localPath=" + localPath);
            if (TextUtils.isEmpty(localPath)) {
                JCToast.show("无效的文件路径");
                return;
            }
            File _file = new File(localPath);
            if (!_file.exists()) {
                JCToast.show("文件不存在");
                return;
            }
            Bundle extra = null;
            switch (dataType) {
                case "image":
                    MyApplication.getInstance().setArrayListSoftReference(fileList);
                    extra = new Bundle();
                    extra.putString("file_path", file.getLocalPath());
                    extra.putString("op_tag", "image_local");
                    break;
                case "video":
                    break;
            }
            JCPreviewManager.getInstance().openLocalFile(activity, file.getName(), file.getLocalPath(), file, extra);
        }

        /**
         * Remote images use the adapter's dataList snapshot as the browse list, together with the
         * box path and a remote tag.
         */
        private void openRemoteFile(FileCommonBean file) {
            JCLog.i(TAG, "TEST_ADAPTER openRemoteFile())");
            Bundle extra = null;
            switch (dataType) {
                case "image":
                    MyApplication.getInstance().setArrayListSoftReference(dataList);
                    extra = new Bundle();
                    extra.putString("file_path", file.getPath());
                    extra.putString("op_tag", "image_remote");
                    break;
                case "video":
                    break;
            }
            JCPreviewManager.getInstance().openRemoteFile(activity, file.getName(), file, extra);
        }

        /**
         * When inIdle is set and a fast fling is under way, the list is kept as pending and only
         * the latest one survives. Otherwise the rows are rebuilt in the background. The empty
         * layout is set from the old row count and corrected in applyItems.
         */
        @SuppressLint("CheckResult")
        private void setData(List<FileCommonBean> data, boolean inIdle) {
            if (inIdle) {
                if (isFling) {
                    pendingList = data;
                    return;
                }
            }
            showLoadingOnMain();
            if (getItemCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            Observable.<List<AlbumAdapterBean>>create(emitter -> loadData(data, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::applyItems);
        }

        @SuppressLint("CheckResult")
        public void updateList(List<FileCommonBean> list) {
            if (isSelectMode) {
                syncSelection(list);
            }
            setData(list, true);
        }

        /**
         * Keeps the RecyclerView for refreshItem. A vertical fling faster than 4000 pixels per
         * second sets isFling. The detector's callbacks all return false, so touches still reach
         * the RecyclerView as usual.
         */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;

            GestureDetector gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.OnGestureListener() {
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
                    isFling = Math.abs(velocityY) > 4000;
                    JCLog.i(TAG, "onFling FLING :" + velocityY + "; " + isFling);
                    return false;
                }
            });
            recyclerView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Idle -> insert
                    if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                        isFling = false;
                    }
                    JCLog.i(TAG, "onScrollStateChanged FLING: " + isFling);
                    if (!isFling) {
                        if (null != pendingList) {
                            setData(pendingList, true);
                            pendingList = null;
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        /**
         * Titles and file cells use different layouts, chosen by view type.
         */
        @Override
        @NonNull
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View itemView;
            if (type == AlbumAdapterBean.TYPE_TITLE) {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_box_user_file_with_thumb_adapter_title, viewGroup, false);
            } else {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_box_user_file_with_thumb_adapter_data, viewGroup, false);
            }
            return new ItemViewHolder(type, itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int
                position) {
            final AlbumAdapterBean element = itemList.get(position);
            viewHolder.bind(position, element);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView titleSelectText;
            CheckedTextView titleCheckBox;
            ImageView thumbImage;
            CheckedTextView selectCheckBox;
            ImageView playIcon;

            @SuppressLint("CheckResult")
            public void bind(int position, AlbumAdapterBean albumAdapterBean) {
                setBinding(this, position, albumAdapterBean);
            }

            /**
             * Only the views for its own row type are looked up and the others stay null, so
             * setBinding branches on the same type before touching any of them.
             */
            ItemViewHolder(int type, @NonNull View itemView) {
                super(itemView);
                if (type == AlbumAdapterBean.TYPE_TITLE) {
                    titleText = itemView.findViewById(R.id.tv_title);
                    titleSelectText = itemView.findViewById(R.id.tv_title_select);
                    titleCheckBox = itemView.findViewById(R.id.ctv_title_select);
                } else if (1 == type) {
                    thumbImage = itemView.findViewById(R.id.iv_image);
                    selectCheckBox = itemView.findViewById(R.id.ctv_select);
                    playIcon = itemView.findViewById(R.id.iv_play);
                }
            }
        }


    }
}
