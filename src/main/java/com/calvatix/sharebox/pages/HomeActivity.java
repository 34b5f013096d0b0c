/*
 * Hosts the app's four bottom tabs and the centre action popup. showFragment is the single switch
 * for pages: it maps a tag to one of four fragments, reusing any instance the FragmentManager
 * already holds, and highlights the matching bottom item. The four folder-like tags all share one
 * file fragment, told apart by a numeric type. The popup routes its actions either into that file
 * fragment or to separate pages, depending on the tag in front when it opened. An event receiver
 * registered in setContent starts and stops automatic backup, and onActivityResult hands returned
 * paths and users to the tab fragments.
 */
package com.calvatix.sharebox.pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.backup.JCBackupManager;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.pages.home.TabBoxFileFragment;
import com.calvatix.sharebox.pages.home.TabNotifyFragment;
import com.calvatix.sharebox.pages.home.HomeBoxFragment;
import com.calvatix.sharebox.pages.home.TabMineFragment;
import com.calvatix.sharebox.update.manager.UpdateManager;
import com.calvatix.sharebox.widgets.CreateFolderView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that the single onClick handler serves all five bottom-bar
 * views registered in setContent.
 */
@Route
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These tags are passed to showFragment. FRAGMENT_MAIN, FRAGMENT_FIND and FRAGMENT_MINE each
     * map to their own fragment. The four PAGE_ tags all map to the one file fragment, which is
     * added under the tag PAGE_FOLDER.
     */
    public static final String FRAGMENT_MAIN = "main";
    public static final String FRAGMENT_FIND = "find";
    public static final String PAGE_FOLDER = "folder";
    public static final String PAGE_STORAGE = "storage";
    public static final String PAGE_STORAGE_CONTENT = "storage_content";
    public static final String PAGE_SHARE = "share";
    public static final String FRAGMENT_MINE = "mine";

    private static final String TAG = "HomeActivity";

    /**
     * Outer-instance reference for places that need a BaseActivity, such as the add-box redirect
     * in showFragment.
     */
    private final BaseActivity activity = this;
    private static final String LOG_TAG = "HomeActivity";

    /**
     * Each fragment is created lazily in showFragment, or adopted from the FragmentManager by tag
     * when one is already there. After recreation the restored instance is reused rather than a
     * duplicate being added.
     */
    private BaseFragment mainFragment;
    private BaseFragment folderFragment;
    private BaseFragment findFragment;
    private BaseFragment mineFragment;
    private FragmentManager fragmentManager;

    /**
     * Bottom-bar icons and labels. Each showFragment branch sets exactly one of the four to the
     * highlighted drawable and colour, and the other three to the default ones.
     */
    private ImageView mainIcon;
    private ImageView folderIcon;
    private ImageView findIcon;
    private ImageView mineIcon;

    private TextView mainText;
    private TextView folderText;
    private TextView findText;
    private TextView mineText;

    private ConstraintLayout bottomLayout;
    /**
     * Dimming overlay shown behind the popup. Tapping it, the close button and
     * dismissMoreFunctionPop all hide it again.
     */
    private ConstraintLayout maskLayout;
    private MyBoxMorePopup morePopup;
    /**
     * Holds the last tag passed to showFragment. It is saved in onSaveInstanceState and copied
     * into the popup before each show, so popup actions know which page is in front.
     */
    private String currentTag = "";
    /**
     * Holds the folder-like tag most recently shown. The folder button in onClick reopens it, so
     * the file tab comes back to, say, the share view instead of always PAGE_FOLDER.
     */
    private String lastFolderTag = "folder";
    private RelativeLayout mainLayout;
    /**
     * Created on the first showMoreFunctionPop. The mask click listener is installed in the same
     * step, so it is set only once.
     */
    private Animation maskAnimation;

    /**
     * Drives automatic backup for the currently connected box from bus events. Every handled case
     * first returns for a user without a box. A connection always starts backup. Enabling mobile
     * network starts it only when the payload is true. The auto-backup toggle starts or stops it.
     * Payloads are unboxed to boolean, so those two events must carry a Boolean.
     */
    private final JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {

            switch (event.getType()) {
                case CONNECT_SESSION_CONNECTED:
                    JCLog.d(LOG_TAG, "CONNECT_SESSION_CONNECTED 盒子连接:");
                    if (JCBoxManager.getInstance().isNoBoxUser()) {
                        JCLog.w(LOG_TAG, "CONNECT_SESSION_CONNECTED 无盒用户无法使用自动备份功能");
                        return;
                    }
                    JCBackupManager.getInstance().startBackUp(JCBoxManager.getInstance().findCurrConnBoxCode());
                    break;

                case ENABLE_MOBILE_NET:
                    JCLog.d(LOG_TAG, "ENABLE_MOBILE_NET:");
                    if (JCBoxManager.getInstance().isNoBoxUser()) {
                        JCLog.w(LOG_TAG, "ENABLE_MOBILE_NET 无盒用户无法使用自动备份功能");
                        return;
                    }

                    boolean enable = (boolean) event.getData();
                    // A false value leaves any running backup alone; in this receiver only
                    // AUTO_BACKUP_ENABLE_CHANGE calls stopBackUp.
                    if (enable) {
                        JCBackupManager.getInstance().startBackUp(JCBoxManager.getInstance().findCurrConnBoxCode());
                    }
                    break;

                case AUTO_BACKUP_ENABLE_CHANGE:
                    JCLog.d(LOG_TAG, "AUTO_BACKUP_ENABLE_CHANGE:");
                    if (JCBoxManager.getInstance().isNoBoxUser()) {
                        JCLog.w(LOG_TAG, "AUTO_BACKUP_ENABLE_CHANGE 无盒用户无法使用自动备份功能");
                        return;
                    }

                    boolean enabled = (boolean) event.getData();
                    if (enabled) {
                        JCBackupManager.getInstance().startBackUp(JCBoxManager.getInstance().findCurrConnBoxCode());
                    } else {
                        JCBackupManager.getInstance().stopBackUp(JCBoxManager.getInstance().findCurrConnBoxCode());
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Bottom popup with a grid of upload and tool actions. It is built once per activity by
     * showMoreFunctionPop. fragmentTag is refreshed before every show so that each action routes
     * by the page currently in front.
     */
    class MyBoxMorePopup {
        private PopupWindow popupWindow;

        private final String tag = "MyBoxMoreMenuPopupWindow";
        private RecyclerView recyclerView;
        private ImageView closeButton;
        private ConstraintLayout rootLayout;
        /**
         * Copy of the activity's currentTag at show time; it stays empty until setCurrentTag is
         * called.
         */
        private String fragmentTag = "";
        private View contentView;
        private Activity context;

        /**
         * Does nothing when the window is already hidden, so onResume, onDestroy and the close
         * paths can call it unconditionally.
         */
        public void dismissPopup() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * One grid cell: icon resource, label and the action run on click. The lambdas built in
         * setupMenu ignore the argument passed to them.
         */
        class MorePopItem implements Serializable {
            int iconRes;
            String text;

            public Consumer getConsumer() {
                return consumer;
            }

            int getIm() {
                return iconRes;
            }

            public String getText() {
                return text;
            }

            public void setConsumer(Consumer consumer) {
                this.consumer = consumer;
            }

            public void setText(String text) {
                this.text = text;
            }

            Consumer consumer;

            MorePopItem(int im, String text, Consumer consumer) {
                this.iconRes = im;
                this.text = text;
                this.consumer = consumer;
            }

            @Override
            @org.jetbrains.annotations.NotNull
            public String toString() {
                return "MyBoxMorePopItem{" +
                        "im=" + iconRes +
                        ", text='" + text + '\'' +
                        ", consumer=" + consumer +
                        '}';
            }
        }

        /**
         * Binds a fixed list of items to the grid. The list is not copied, and setupMenu builds it
         * once before creating the adapter.
         */
        class MorePopAdapter extends RecyclerView.Adapter<MorePopAdapter.MorePopViewHolder> {

            class MorePopViewHolder extends RecyclerView.ViewHolder {
                ImageView icon;
                TextView text;

                MorePopViewHolder(@NonNull View itemView) {
                    super(itemView);
                    icon = itemView.findViewById(R.id.main_item_iv);
                    text = itemView.findViewById(R.id.main_item_tv);
                }

                /**
                 * The icon is set with setBackgroundResource, so it becomes the view's background
                 * rather than its image source. Clicks go through the throttled helper with the
                 * item's consumer.
                 */
                public void bind(MorePopItem item) {

                    icon.setBackgroundResource(item.getIm());
                    text.setText(item.getText());

                    DeviceUtil.setThrottledClickListener(itemView,  item.getConsumer());
                }
            }

            private List<MorePopItem> items;

            MorePopAdapter(List<MorePopItem> itemlist) {
                this.items = itemlist;
            }

            @Override
            public void onBindViewHolder(@NonNull MorePopViewHolder holder, int position) {
                MorePopItem item = items.get(position);
                holder.bind(item);
            }

            @NonNull
            @Override
            public MorePopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches item views itself; the
                // parent is passed only so the item layout's params are applied.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_my_box_more_pop, parent, false);
                return new MorePopViewHolder(itemView);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        }

        /**
         * Inflates the content with a null root, so the width and height given to the PopupWindow
         * in setupMenu decide its size. setupMenu must run after the views are found, because it
         * wires closeButton and recyclerView.
         */
        MyBoxMorePopup(Activity context) {
            this.context = context;

            contentView = LayoutInflater.from(context).inflate(R.layout.view_my_box_more_popup_window, null);
            closeButton = contentView.findViewById(R.id.button_close);
            recyclerView = contentView.findViewById(R.id.rv_my_box_manu);

            setupMenu();
        }

        void setCurrentTag(String fragTag) {
            this.fragmentTag = fragTag;
        }

        /**
         * Offsets the window up from the bottom by the navigation bar height so it sits above that
         * bar. Because togglePopup flips state, calling this while the popup is showing hides it
         * instead.
         */
        public void showPopup(View rootView) {
            togglePopup(rootView, NavigationBarUtil.getNavigationBarHeight(context));
        }

        public void togglePopup(View rootView, int yoffset) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, yoffset);
            }
        }

        /**
         * The close button is wired only when the host is a HomeActivity, because it calls
         * dismissMoreFunctionPop, which also hides the mask.
         */
        private void setupMenu() {
            if (context instanceof HomeActivity) {
                DeviceUtil.setThrottledClickListener(closeButton,  o -> {
                    ((HomeActivity) context).dismissMoreFunctionPop();
                });
            }

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A non-focusable window that ignores outside touches lets taps reach the activity's
            // mask, and lets the back key reach onBackPressed, which closes the popup. With
            // clipping off, the window may extend past the screen bounds.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            List<MorePopItem> moreItems = new ArrayList<>();

            // The four media items share one pattern. A user without a box is sent to the add-box
            // page. Otherwise storage permission is checked, and the matching onXGranted callback
            // picks the show type: image 11, video 12, music 3, document 2.
            MorePopItem imageItem = new MorePopItem(R.mipmap.icon_image, context.getResources().getString(R.string.my_box_pop_image), a -> {
                JCLog.i(tag, context.getResources().getString(R.string.my_box_pop_image));
                if (JCBoxManager.getInstance().isNoBoxUser()) {
                    PageRouter.openAddBox(context);
                    return;
                }

                checkStoragePermission(this::onImageGranted);
            });
            moreItems.add(imageItem);

            MorePopItem videoItem = new MorePopItem(R.mipmap.icon_video, context.getResources().getString(R.string.my_box_pop_video), b -> {
                JCLog.i(tag, "视频");
                if (JCBoxManager.getInstance().isNoBoxUser()) {
                    PageRouter.openAddBox(context);
                    return;
                }
                checkStoragePermission(this::onVideoGranted);
            });
            moreItems.add(videoItem);

            MorePopItem musicItem = new MorePopItem(R.mipmap.icon_audio, context.getResources().getString(R.string.my_box_pop_music), c -> {
                JCLog.i(tag, "音频");
                if (JCBoxManager.getInstance().isNoBoxUser()) {
                    PageRouter.openAddBox(context);
                    return;
                }
                checkStoragePermission(this::onMusicGranted);
            });
            moreItems.add(musicItem);


            MorePopItem docItem = new MorePopItem(R.mipmap.icon_doc, context.getResources().getString(R.string.my_box_pop_doc), d -> {
                JCLog.i(tag, "文档");
                if (JCBoxManager.getInstance().isNoBoxUser()) {
                    PageRouter.openAddBox(context);
                    return;
                }
                checkStoragePermission(this::onDocGranted);
            });
            moreItems.add(docItem);

            // Creating a folder needs a box but no storage permission.
            MorePopItem fileItem = new MorePopItem(R.mipmap.icon_create_folder, context.getResources().getString(R.string.my_box_pop_create_folder), e -> {
                JCLog.i(tag, "新建文件夹");
                if (JCBoxManager.getInstance().isNoBoxUser()) {
                    PageRouter.openAddBox(context);
                    return;
                }
                goDirEditPage();
            });

            moreItems.add(fileItem);

            // Scanning needs neither a box nor storage, only the camera permission. On denial, the
            // doNotAskAgain flag picks which toast is shown.
            MorePopItem scanItem = new MorePopItem(R.mipmap.icon_scan, context.getResources().getString(R.string.my_box_pop_scan), f -> {
                XXPermissions.with(context).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        showNoCameraPermissionToast(doNotAskAgain);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        //跳转到扫描页面
                        PageRouter.openScanPage(context);
                    }
                });
            });
            moreItems.add(scanItem);

            MorePopAdapter adapter = new MorePopAdapter(moreItems);
            // Three columns, so the six items fill two rows.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setAdapter(adapter);
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        /**
         * A false result leaves the popup open; only a grant applies show type 2 and dismisses.
         */
        private void onDocGranted(Boolean granted) {
            if (true == granted) {
                applyShowTypeTwoAndDismiss();
            }
        }

        void applyShowTypeTwoAndDismiss() {
            applyFolderShowType(2);
            dismissPopup();
        }

        void applyShowTypeAndDismiss(int showType) {
            applyFolderShowType(showType);
            dismissPopup();
        }

        void applyShowTypeThreeAndDismiss() {
            applyFolderShowType(3);
            dismissPopup();
        }

        /**
         * If the popup opened over the plain folder page, the file fragment opens the selection in
         * place. From every other tag, including share and both storage views, it starts the
         * upload-select page with the show type and 1.
         */
        private void applyFolderShowType(int showType) {
                if (PAGE_FOLDER.equals(fragmentTag)) {
                    if (folderFragment != null) {
                        ((TabBoxFileFragment) folderFragment).openByShowType(showType);
                    }
                } else {
                    PageRouter.openBoxUploadSelect(context, showType, 1);
                }
        }

        /**
         * Unlike the upload path, all four folder-like tags create the folder inside the file
         * fragment. From main, find or mine, the activity's own create-folder overlay opens for
         * the path /file.
         */
        private void goDirEditPage() {
            JCLog.d(tag, "goDirEditPage() current_frag_tag =" + fragmentTag);


                if (PAGE_FOLDER.equals(fragmentTag) || PAGE_SHARE.equals(fragmentTag) || PAGE_STORAGE.equals(fragmentTag) || PAGE_STORAGE_CONTENT.equals(fragmentTag)) {
                    if (folderFragment != null) {
                        ((TabBoxFileFragment) folderFragment).createFolder();
                    }
                } else {
                    showCreateDirView("/file", LOG_TAG);
                }

        }

        private void onMusicGranted(Boolean granted) {
            if (true == granted) {
                applyShowTypeThreeAndDismiss();
            }
        }

        private void onImageGranted(Boolean granted) {
            if (true == granted) {
                applyShowTypeAndDismiss(11);
            }
        }

        private void onVideoGranted(Boolean granted) {
            if (true == granted) {
                applyShowTypeAndDismiss(12);
            }
        }
    }

    /**
     * Queues a hide for every fragment created so far, including the one about to be shown. Each
     * caller then queues a show for its target, and because a transaction applies operations in
     * order, the target ends up visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (folderFragment != null) {
            transaction.hide(folderFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }


    /**
     * Picks the tab from the fragmentTag extra and falls back to main when the extra is absent or
     * empty. An intent with a non-null action other than ACTION_MAIN is also passed to PageRouter,
     * which opens its page over the chosen tab.
     */
    private void handleIntent(Intent intent) {
        String fragmentTag = intent.getStringExtra("fragmentTag");
        showFragment(TextUtils.isEmpty(fragmentTag) ? FRAGMENT_MAIN : fragmentTag);

        String action = intent.getAction();
        if (null != action && ! Intent.ACTION_MAIN.equals(action)) {
            PageRouter.openPageRouter(this, intent);
        }
    }

    private void registerEventReceiver() {
        JCEventManager.register(eventReceiver);
    }

    private void applyStatusBar() {
        setStatusBar();
    }

    private void onMaskClicked(View view) {
        dismissMoreFunctionPop();
    }

    /**
     * Hides the mask even when no popup was ever created. That lets the close button, the mask tap
     * and the create-folder overlay's show-end callback all use it.
     */
    public void dismissMoreFunctionPop() {
        if (null != morePopup) {
            morePopup.dismissPopup();
        }
        maskLayout.setVisibility(View.GONE);
    }

    /**
     * Emits 1 into the inherited mBackClick emitter instead of calling finish directly.
     */
    public void goFinish() {
        JCLog.i(LOG_TAG, "Gofinish");
        mBackClick.onNext(1);
    }

    /**
     * With RESULT_OK, codes 32 and 33 switch to the folder or share page and only log newParent.
     * Codes 302 and 312 pass newParent to the file fragment's move. Code 311 passes newParent and
     * displayName to its share. The pairs 203/103 and 204/104 update the mine tab whatever the OK
     * status. Code 1 with RESULT_OK and non-null data opens the mine tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Placed ahead of the data null check below, so the sharing SDK also receives results that
        // carry no Intent.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 33:
                    if (data != null) {
                        String path = data.getStringExtra("newParent");
                        JCLog.i(LOG_TAG, "onActivityResult path=" + path + " | requestCode=" + requestCode);
                    }
                    showFragment(PAGE_SHARE);
                    break;

                case 302:
                case 312:
                    if (data != null) {
                        String path = data.getStringExtra("newParent");
                        if (folderFragment != null) {
                            ((TabBoxFileFragment) folderFragment).doMove(path);
                        }
                    }
                    break;
                case 32:
                    if (data != null) {
                        String path = data.getStringExtra("newParent");
                        JCLog.i(LOG_TAG, "onActivityResult path=" + path + " | requestCode=" + requestCode);
                    }
                    showFragment(PAGE_FOLDER);
                    break;


                case 311:

                    if (data != null) {
                        String path = data.getStringExtra("newParent");
                        String name = data.getStringExtra("displayName");
                        if (folderFragment != null) {
                            ((TabBoxFileFragment) folderFragment).doPutshare(path, name);
                        }
                    }
                    break;
            }

        }

        if (requestCode == 203 && resultCode == 103) {
            UserEntity userEntity = (UserEntity) data.getSerializableExtra("userentity");
            if (mineFragment != null) {
                ((TabMineFragment) mineFragment).updateUser(userEntity);
            }
        }
        if (requestCode == 204 && resultCode == 104) {
            if (mineFragment != null) {
                ((TabMineFragment) mineFragment).refreshBox();
            }
        }

        // Only the code-1 check below depends on this; the switch and the 203/204 blocks have
        // already run by this point.
        if (data == null) {
            return;
        }

        if (resultCode == RESULT_OK && requestCode == 1) {
            showFragment(FRAGMENT_MINE);
        }

    }

    /**
     * Back closes layers from the innermost out: first the create-folder view, then the popup, and
     * only then the visible tab's own onBack. At most one fragment receives it, checked in the
     * order main, folder, find, mine.
     */
    @Override
    public void onBackPressed() {
        if (createFolderView != null && createFolderView.isShown()) {
            hideCreateDirView();
            return;
        }
        if (null != morePopup && morePopup.isPopupShowing()) {
            dismissMoreFunctionPop();
        } else {
            if (mainFragment != null && mainFragment.isVisible()) {
                mainFragment.onBack();
            } else if (folderFragment != null && folderFragment.isVisible()) {
                folderFragment.onBack();
            } else if (findFragment != null && findFragment.isVisible()) {
                findFragment.onBack();
            } else if (mineFragment != null && mineFragment.isVisible()) {
                mineFragment.onBack();
            }
        }
    }

    /**
     * The folder button reopens lastFolderTag, so after PAGE_SHARE was shown the tab returns to
     * the share view. The centre button opens the action popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main:
                showFragment(FRAGMENT_MAIN);
                break;
            case R.id.main_find:
                showFragment(FRAGMENT_FIND);
                break;
            case R.id.main_folder:
                showFragment(lastFolderTag);
                break;
            case R.id.main_mine:
                showFragment(FRAGMENT_MINE);
                break;
            case R.id.main_center_im:
                showMoreFunctionPop();
                break;
        }
    }

    /**
     * Dismisses the popup window before the activity goes away, and unregisters the receiver that
     * setContent registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(LOG_TAG, "onDestory");
        if (null != morePopup) {
            morePopup.dismissPopup();
        }
        JCEventManager.unRegister(eventReceiver);
    }


    /**
     * Reuses handleIntent, so an intent delivered to the running activity switches tabs and routes
     * its action the same way as at launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JCLog.i(LOG_TAG, "newIntent");
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-shows the tab saved in onSaveInstanceState. The FragmentManager has restored the
     * fragments by this point, so showFragment adopts them by tag instead of creating new ones. An
     * empty or missing tag keeps the tab that handleIntent chose.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String savedTag = savedInstanceState.getString("currentTag");
        if (!TextUtils.isEmpty(savedTag)) {
            JCLog.i("currentTag", savedTag);
            showFragment(savedTag);
        }
    }

    /**
     * Closes the popup and mask on every resume, so the menu is not left open when returning from
     * a page one of its actions started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(LOG_TAG, "onResume");
        if (null != morePopup) {
            morePopup.dismissPopup();
        }

        if (maskLayout.getVisibility() == View.VISIBLE) {
            maskLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentTag", currentTag);
        JCLog.i("currentTag", currentTag);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(LOG_TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(LOG_TAG, "onStop");
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setBottomViewVisbility(int visbility) {
        bottomLayout.setVisibility(visbility);
    }

    /**
     * Order matters here. The update launcher is registered first, since activity-result launchers
     * must be registered before the activity is started. The layout must be set before the
     * findViewById calls. Views and fragmentManager must be bound before handleIntent, because
     * showFragment writes to the icons and labels.
     */
    @SuppressLint("CheckResult")
    @Override
    public void setContent(@Nullable Bundle savedInstanceState) {

        registerActivityResultLauncherForUpdate();

        setContentView(R.layout.activity_main);
        twoBackToExit();

        JCLog.i(LOG_TAG, "oncreate");

        MyApplication.getInstance().loadFileData();

        // drop box recents older than seven days
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(f -> {
                    // The window is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an
                    // int. just(1) emits once, so the clear runs a single time on an io thread;
                    // its subscription is discarded, hence CheckResult.
                    JCDbManager.getInstance().clearTimeoutBoxRecent(JCBoxManager.getInstance().findCurrConnBoxCode(), 7 * 24 * 60 * 60 * 1000);
                });

        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.main_folder).setOnClickListener(this);
        findViewById(R.id.main_find).setOnClickListener(this);
        findViewById(R.id.main_mine).setOnClickListener(this);
        findViewById(R.id.main_center_im).setOnClickListener(this);

        mainIcon = findViewById(R.id.main_iv);

        folderIcon = findViewById(R.id.main_iv_folder);
        findIcon = findViewById(R.id.main_iv_find);
        mineIcon = findViewById(R.id.main_iv_mine);

        mainText = findViewById(R.id.main_tv);
        findText = findViewById(R.id.main_tv_find);
        folderText = findViewById(R.id.main_tv_folder);
        mineText = findViewById(R.id.main_tv_mine);

        maskLayout = findViewById(R.id.cl_mask);
        bottomLayout = findViewById(R.id.cl_bottom);

        fragmentManager = getSupportFragmentManager();

        mainLayout = findViewById(R.id.main_layout);

        // ------------ 检查App更新
        mUpdateManager = new UpdateManager(this);
        mUpdateManager.checkUpdate(this, false);

        registerEventReceiver();

        handleIntent(getIntent());
    }

    /**
     * Lets other code choose which folder-like page the folder button reopens.
     */
    public void setLastFolderTag(String folderTag) {
        this.lastFolderTag = folderTag;
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
    }

    @Override
    public void setStatusBarForDefaultMode(boolean fontColorDark_in_defaultMode, int colorBackground) {
        super.setStatusBarForDefaultMode(fontColorDark_in_defaultMode, colorBackground);
    }

    /**
     * Inflated lazily from its ViewStub on first use. A ViewStub inflates only once, so the
     * instance is kept and reused, and onBackPressed checks isShown on it.
     */
    private CreateFolderView createFolderView = null;

    public void showCreateDirView(String currentPath, String eventcode) {
        if (createFolderView == null) {
            ViewStub viewStub = findViewById(R.id.view_stub_create_dir);
            createFolderView = (CreateFolderView) viewStub.inflate();

            // Closing restores the default status bar. When the show animation ends, the popup and
            // mask close and the status bar switches to dark text on white.
            createFolderView.setOnCloseListener(this::applyStatusBar);
            createFolderView.setOnShowListener(new CreateFolderView.ShowListener() {
                @Override
                public void onShowStart() {

                }

                @Override
                public void onShowEnd() {
                    dismissMoreFunctionPop();
                    setStatusBarForDefaultMode(true, getResources().getColor(R.color.colorWhite));
                }
            });
        }

        createFolderView.show(currentPath, eventcode);
    }

    private void hideCreateDirView() {
        if (createFolderView != null) {
            createFolderView.hide();
        }
    }

    /**
     * Every folder-like tag is looked up under PAGE_FOLDER; for example, PAGE_SHARE finds the file
     * fragment and gives it type 33. Each branch adopts an existing fragment or creates one, adds
     * it if it is not yet added, hides all, shows the target and highlights its bottom item.
     * currentTag is set before the branches, so it changes even when a user without a box is
     * redirected.
     */
    public void showFragment(String tag) {
        JCLog.d(LOG_TAG, "showFragment() " + tag);

        currentTag = tag;
        boolean isFolderFragmentTag = PAGE_FOLDER.equals(tag) || PAGE_SHARE.equals(tag) || PAGE_STORAGE.equals(tag) || PAGE_STORAGE_CONTENT.equals(tag);

        String fragmentTag = isFolderFragmentTag ? PAGE_FOLDER : tag;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Looked up before any add, so on recreation the fragments restored by the manager are
        // adopted rather than doubled.
        Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (FRAGMENT_MAIN.equals(tag)) {
            if (null != existingFragment) {
                mainFragment = (BaseFragment) existingFragment;
            } else if (mainFragment == null) {
                mainFragment = new HomeBoxFragment();
            }
            if (!mainFragment.isAdded()) {
                transaction.add(R.id.main_fl, mainFragment, FRAGMENT_MAIN);
            }
            hideFragments(transaction);
            mainIcon.setImageResource(R.mipmap.button_main);
            folderIcon.setImageResource(R.mipmap.button_file_def);
            findIcon.setImageResource(R.mipmap.button_notify_def);
            mineIcon.setImageResource(R.mipmap.button_mine_def);
            mainText.setTextColor(getResources().getColor(R.color.colorFF8740));
            findText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            folderText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            mineText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            transaction.show(mainFragment);
            transaction.commit();
        } else if (FRAGMENT_FIND.equals(tag)) {
            if (null != existingFragment) {
                findFragment = (BaseFragment) existingFragment;
            } else if (findFragment == null) {
                findFragment = new TabNotifyFragment();
            }
            if (!findFragment.isAdded()) {
                transaction.add(R.id.main_fl, findFragment, FRAGMENT_FIND);
            }
            mainIcon.setImageResource(R.mipmap.button_main_def);
            folderIcon.setImageResource(R.mipmap.button_file_def);
            findIcon.setImageResource(R.mipmap.button_notify);
            mineIcon.setImageResource(R.mipmap.button_mine_def);
            mainText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            findText.setTextColor(getResources().getColor(R.color.colorFF8740));
            folderText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            mineText.setTextColor(getResources().getColor(R.color.colorC8C8C8));

            hideFragments(transaction);
            transaction.show(findFragment);
            transaction.commit();
        } else if (isFolderFragmentTag) {

            // A user without a box is sent to add one; nothing is committed, and the visible tab
            // and lastFolderTag stay as they were.
            if (JCBoxManager.getInstance().isNoBoxUser()) {
                PageRouter.openAddBox(activity);
                return;
            }

            // The type defaults to 32 for PAGE_FOLDER; share, storage and storage_content give 33,
            // 35 and 36.
            int fragmentType = 32;
            if (PAGE_SHARE.equals(tag)) {
                fragmentType = 33;
            } else if (PAGE_STORAGE.equals(tag)) {
                fragmentType = 35;
            } else if (PAGE_STORAGE_CONTENT.equals(tag)) {
                fragmentType = 36;
            }


            JCLog.d(LOG_TAG, "showFragment() " + tag+" | fragmentType="+fragmentType);

            // An adopted fragment receives the type through setFragmentType, while a newly created
            // one receives it as the fragmentType argument.
            if (null != existingFragment) {
                folderFragment = (BaseFragment) existingFragment;
                ((TabBoxFileFragment) folderFragment).setFragmentType(fragmentType);
            } else if (folderFragment == null) {
                folderFragment = new TabBoxFileFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("fragmentType", fragmentType);
                folderFragment.setArguments(bundle);
            }


            if (!folderFragment.isAdded()) {
                transaction.add(R.id.main_fl, folderFragment, PAGE_FOLDER);
            }
            mainIcon.setImageResource(R.mipmap.button_main_def);
            folderIcon.setImageResource(R.mipmap.button_file);
            findIcon.setImageResource(R.mipmap.button_notify_def);
            mineIcon.setImageResource(R.mipmap.button_mine_def);
            mainText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            findText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            folderText.setTextColor(getResources().getColor(R.color.colorFF8740));
            mineText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            hideFragments(transaction);
            transaction.show(folderFragment);
            transaction.commit();
            // Recorded only after a successful commit, so the folder button returns to this exact
            // page.
            lastFolderTag = tag;
        } else if (FRAGMENT_MINE.equals(tag)) {
            if (null != existingFragment) {
                mineFragment = (BaseFragment) existingFragment;
            } else if (mineFragment == null) {
                mineFragment = new TabMineFragment();
            }
            if (!mineFragment.isAdded()) {
                transaction.add(R.id.main_fl, mineFragment, FRAGMENT_MINE);
            }
            mainIcon.setImageResource(R.mipmap.button_main_def);
            folderIcon.setImageResource(R.mipmap.button_file_def);
            findIcon.setImageResource(R.mipmap.button_notify_def);
            mineIcon.setImageResource(R.mipmap.button_mine);
            mainText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            findText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            folderText.setTextColor(getResources().getColor(R.color.colorC8C8C8));
            mineText.setTextColor(getResources().getColor(R.color.colorFF8740));
            hideFragments(transaction);
            transaction.show(mineFragment);
            transaction.commit();
        }
    }

    /**
     * Creates the popup once and passes it the current tag, so its actions route by the page in
     * front. The mask fades in from transparent to opaque over 500 ms, while the popup appears
     * above the navigation bar using its own animation style.
     */
    public void showMoreFunctionPop() {
        if (morePopup == null) {
            morePopup = new MyBoxMorePopup(this);
        }

        morePopup.setCurrentTag(currentTag);

        maskLayout.setVisibility(View.VISIBLE);
        if (maskAnimation == null) {
            maskAnimation = new AlphaAnimation(0f, 1f);
            maskLayout.setOnClickListener(v -> onMaskClicked(v));
        }
        maskAnimation.setDuration(500);
        maskLayout.setAnimation(maskAnimation);
        maskAnimation.startNow();
        morePopup.showPopup(mainLayout);
    }
}
