/*
 * Shows a box user's media of one kind, chosen by the intent extra "type", in two tabs: a
 * thumbnail fragment and a folder-list fragment that showFragment swaps inside one container. The
 * "image" kind also gets the auto-backup row and the settings button, while other kinds get video
 * labels and no backup row. Turning the auto-backup switch on checks storage permission and writes
 * the sync config through JCBoxManager; turning it off goes through BackupPopup, and both post
 * AUTO_BACKUP_ENABLE_CHANGE. The thumbnail fragment drives the selection header via
 * changeSelectedMode and changeSelectedCount, and onActivityResult applies upload, share or move
 * results to its selected files.
 */
package com.calvatix.sharebox.pages.box.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.annotation.Route;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.NavigationBarUtil;
import com.calvatix.sharebox.widgets.SwitchButton;

import kotlin.Unit;

import java.util.List;

import org.json.JSONObject;

@Route
public class BoxUserFileWithThumbActivity extends BaseActivity {
    private final String tag = "BoxUserFileWithThumbActivity";
    private Group selectGroup;
    private Group defaultGroup;
    private BaseFragment photoFragment;
    private BaseFragment listFragment;
    /**
     * These tags name the fragments in the FragmentManager, and they are also the values saved as
     * the current tab under "mTab".
     */
    public static final String FRAGMENT_LIST = "list_fragment";
    private static final String PHOTO_TAG = "photo_fragment";
    private AppCompatTextView cancelText;
    private AppCompatTextView selectTitleText;
    private AppCompatTextView selectText;
    private AppCompatTextView autoBackText;
    private AppCompatImageView settingButton;
    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;
    private RelativeLayout layoutAutoBackup;
    private SwitchButton switchAutoBackup;
    private View maskView;
    private BaseActivity activity = this;
    /**
     * Sync config of the connected box, refreshed by initAutoBackupConfig. It stays null when the
     * box has none; enabling then creates one here, and the popup's confirm creates its own.
     */
    private UserBoxSyncConfigEntity syncConfig = null;
    private BackupPopup backupPopup;
    private String dataType; //image video
    /**
     * Registered in initWidget and unregistered in onDestroy. It handles
     * AUTO_BACKUP_ENABLE_CHANGE, including the events this activity posts itself, by rebuilding
     * the backup row from JCBoxManager.
     */
    private JCEventReceiver eventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case AUTO_BACKUP_ENABLE_CHANGE: {
                    JCLog.i(tag, "JCEventReceiver:AUTO_BACKUP_ENABLE_CHANGE");
                    initAutoBackupConfig();
                } break;
            }
        }
    };

    /**
     * 1 means selection mode; any other value is treated as the normal header.
     */
    private int selectMode = 0;
    /**
     * Defaults to the thumbnail tab, and is saved and restored under "mTab" when the activity is
     * recreated.
     */
    private String currentTab = PHOTO_TAG;

    @SuppressLint("CheckResult")
    private void initAutoBackupConfig() {
        JCLog.i(tag, "initAutoBackupConfig()");
        if(dataType.equals("image")){
            leftTab.setText(getString(R.string.file_with_thumb_title_photo));
            rightTab.setText(getString(R.string.file_with_thumb_title_dir));
            layoutAutoBackup.setVisibility(View.VISIBLE);
        }else{
            // 视频页不需要自动备份
            layoutAutoBackup.setVisibility(View.GONE);
            leftTab.setText(getString(R.string.file_with_thumb_title_video));
            rightTab.setText(getString(R.string.file_with_thumb_title_video_dir));
        }

        final String currBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        this.syncConfig = JCBoxManager.getInstance().findSyncConfig(currBoxCode);

        boolean isEnable = false;
        if (syncConfig != null) {
            isEnable = syncConfig.isAutoSync();
        }

        switchAutoBackup.setChecked(isEnable);
        if(isEnable) {
            autoBackText.setText(getResources().getString(R.string.photo_album_auto_back));
        }else{
            autoBackText.setText(getResources().getString(R.string.photo_album_auto_unback));
        }

        RxView.clicks(switchAutoBackup)
                .subscribe(unit -> onAutoBackupSwitchClick(currBoxCode, unit));
    }

    /**
     * The view lookups must come before initAutoBackupConfig and showFragment, because both use
     * these fields.
     */
    private void initWidget() {
        JCLog.i(tag,"initWidget start");
        RelativeLayout layoutBack = findViewById(R.id.button_back);
        settingButton = findViewById(R.id.aiv_setting);
        maskView = findViewById(R.id.mask);
        layoutAutoBackup = findViewById(R.id.rl_auto_backup);
        autoBackText = findViewById(R.id.atv_back_up);
        switchAutoBackup = findViewById(R.id.switch_button_auto_backup);
        selectGroup = findViewById(R.id.group_select);
        defaultGroup = findViewById(R.id.group_default);
        cancelText = findViewById(R.id.atv_cancel);
        selectTitleText = findViewById(R.id.atv_select_title);
        selectText = findViewById(R.id.atv_select);
        tabGroup = findViewById(R.id.rg_title_tab);
        leftTab = findViewById(R.id.rb_tab_left);
        rightTab = findViewById(R.id.rb_tab_right);
        initAutoBackupConfig();
        DeviceUtil.setThrottledClickListener(maskView, this::onMaskClick);
        DeviceUtil.setThrottledClickListener(cancelText, this::onCancelClick);
        DeviceUtil.setThrottledClickListener(selectText, this::onSelectAllClick);
        DeviceUtil.setThrottledClickListener(layoutBack, this::onBackClick);
        tabGroup.setOnCheckedChangeListener(this::onTabChanged);
        DeviceUtil.setThrottledClickListener(settingButton, this::openSettings);
        // Settings are offered only for the "image" kind, and changeSelectedMode applies the same
        // rule when selection mode ends.
        if(dataType.equals("image")){
            settingButton.setVisibility(View.VISIBLE);
        }else {
            settingButton.setVisibility(View.GONE);
        }
        JCEventManager.register(eventReceiver);
        // This comes last because showFragment needs layoutAutoBackup and calls
        // initAutoBackupConfig again.
        showFragment(currentTab);
        JCLog.i(tag,"initWidget end");
    }

    private void openSettings(Object o) throws Exception {
        PageRouter.openSetting(activity);
    }

    private void onAutoBackupSwitchClick(final String currBoxCode, Unit unit) throws Exception {
        // A user without a box cannot enable backup: the switch is forced off and the add-box page
        // opens instead.
        if(JCBoxManager.getInstance().isNoBoxUser()){
            switchAutoBackup.setChecked(false);
            PageRouter.openAddBox(activity);
            return;
        }

        // Read after the click, so it is taken as the state the user just chose.
        boolean isEnable = switchAutoBackup.isChecked();
        JCLog.i(tag, "自动备份按钮被点击，切换为：" + isEnable);

        // Turning on waits for the storage permission result. Turning off only shows the
        // confirmation popup, whose cancel button puts the switch back on.
        if(isEnable) { //检查权限
            checkStoragePermission(isGranted -> {
                enableAutoBackup(currBoxCode, isGranted);
            });
        }else{
            // The popup is built once; each tap gives it the current box code and config.
            if(backupPopup==null){
                backupPopup=new BackupPopup(activity, currBoxCode, syncConfig);
            }
            backupPopup.boxCode = currBoxCode;
            backupPopup.syncConfig = syncConfig;
            backupPopup.show(this.getWindow().getDecorView());
        }
    }

    /**
     * Runs with the permission result. When granted, a missing config is created, autoSync is
     * stored for this box code and the change event is posted. When denied, the switch goes back
     * off so it does not show a state that was never saved.
     */
    private void enableAutoBackup(String currBoxCode, Boolean isGranted) {
        if(isGranted){
            if(syncConfig==null) syncConfig = new UserBoxSyncConfigEntity();

            syncConfig.setAutoSync(true);
            JCBoxManager.getInstance().updateSyncConfig(currBoxCode, syncConfig);
            JCLog.i(tag, "AUTOBACKUP: checkedChanges configEntity=" + syncConfig);
            // 发消息通知
            JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.AUTO_BACKUP_ENABLE_CHANGE);
            event.setData(true);
            JCEventManager.post(event);
            autoBackText.setText(getResources().getString(R.string.photo_album_auto_back));
        }else{
            switchAutoBackup.setChecked(false);
        }
    }

    /**
     * Hides whichever fragments exist, so only the one shown after this call is visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (photoFragment != null) {
            transaction.hide(photoFragment);
        }
        if (listFragment != null) {
            transaction.hide(listFragment);
        }
    }


    /**
     * The mask covers the page while a popup is open; tapping it closes the thumbnail fragment's
     * action popup and more popup.
     */
    private void onMaskClick(Object o) throws Exception {
        if (photoFragment != null) {
            ((BoxUserFileWithThumbFragment) photoFragment).hideActionPopup();
            ((BoxUserFileWithThumbFragment) photoFragment).dismissMorePopupAndMask();
        }
    }

    /**
     * Reuses a fragment the FragmentManager already holds under the tag, such as one restored
     * after recreation, or else creates it once and keeps it in its field. Each call refreshes the
     * "dataType" argument, adds the fragment if it is not yet added, hides both fragments, shows
     * the chosen one and commits. An unknown tag does nothing and leaves the transaction
     * uncommitted.
     */
    private void showFragment(String fragmentTag) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        Fragment fragment = supportFragmentManager.findFragmentByTag(fragmentTag);
        if (PHOTO_TAG.equals(fragmentTag)) {
            currentTab = PHOTO_TAG;
            // For non-image data, initAutoBackupConfig hides this row again on the next line.
            layoutAutoBackup.setVisibility(View.VISIBLE);
            initAutoBackupConfig();
            if (fragment != null) {
                photoFragment = (BaseFragment) fragment;
            } else if (photoFragment == null) {
                photoFragment = new BoxUserFileWithThumbFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("dataType", dataType);
            photoFragment.setArguments(bundle);
            if (!photoFragment.isAdded()) {
                // Adding under PHOTO_TAG lets a later findFragmentByTag return this fragment.
                fragmentTransaction.add(R.id.fl_fragment_container, photoFragment, PHOTO_TAG);
            }
            hideFragments(fragmentTransaction);
            fragmentTransaction.show(photoFragment);
            fragmentTransaction.commit();
        } else if (FRAGMENT_LIST.equals(fragmentTag)) {
            currentTab = FRAGMENT_LIST;
            layoutAutoBackup.setVisibility(View.GONE);
            if (fragment != null) {
                listFragment = (BaseFragment) fragment;
            } else if (listFragment == null) {
                listFragment = new AlbumLocalAndRemoteFoldersListFragment();
            }
            if (!listFragment.isAdded()) {
                fragmentTransaction.add(R.id.fl_fragment_container, listFragment, FRAGMENT_LIST);
            }
            Bundle bundle = new Bundle();
            bundle.putString("dataType", dataType);
            listFragment.setArguments(bundle);
            hideFragments(fragmentTransaction);
            fragmentTransaction.show(listFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Ends selection in the thumbnail fragment by clearing its mode and every selection, then
     * restores the normal header. The header is reset even when selection mode was already off.
     */
    private void onCancelClick(Object o) throws Exception {
        if(selectMode==1) {
            if (photoFragment != null && photoFragment instanceof BoxUserFileWithThumbFragment) {
                ((BoxUserFileWithThumbFragment) photoFragment).setSelectMode(0);
                ((BoxUserFileWithThumbFragment) photoFragment).selectAll(false);
            }
        }
        changeSelectedMode(0);
    }

    private void onSelectAllClick(Object o) throws Exception {
        if(selectMode==1) {
            // The current label decides the action. While it reads select all, every file is
            // selected and the label becomes cancel all; otherwise everything is cleared and the
            // label goes back to select all.
            if (photoFragment != null && photoFragment instanceof BoxUserFileWithThumbFragment) {
                //全选
                boolean isToSelectAll = selectText.getText().equals(getResources().getString(R.string.select_all));
                ((BoxUserFileWithThumbFragment) photoFragment).selectAll(isToSelectAll);
                selectText.setText(isToSelectAll?getResources().getString(R.string.cancel_all) : getResources().getString(R.string.select_all));
            }
        }
    }

    private void onBackClick(Object o) throws Exception {
        finish();
    }

    /**
     * The left tab maps to the thumbnail fragment and the right tab to the folder list; any other
     * id is ignored.
     */
    private void onTabChanged(RadioGroup group, int checkedId) {
        if (checkedId == leftTab.getId()) {
            showFragment(PHOTO_TAG);
        } else if (checkedId == rightTab.getId()) {
            showFragment(FRAGMENT_LIST);
        }
    }

    /**
     * Called with the fragment's counts. The label shows cancel all only when the counts are
     * equal, so 3 of 10 gives select all, 10 of 10 gives cancel all, and 0 of 0 also gives cancel
     * all.
     */
    public void changeSelectedCount(int selectCount, int totalCount) {
        selectTitleText.setText(String.format(getResources().getString(R.string.file_with_thumb_title_select_title), selectCount));
        selectText.setText(selectCount==totalCount ? getResources().getString(R.string.cancel_all) : getResources().getString(R.string.select_all));

    }

    /**
     * Mode 1 swaps the default header group for the select group and hides settings. Any other
     * mode restores the default group and shows settings only for the "image" kind.
     */
    public void changeSelectedMode(int mode) {
        selectMode = mode;
        if(selectMode == 1) {
            selectGroup.setVisibility(View.VISIBLE);
            defaultGroup.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
        }else{
            if(dataType.equals("image")){
                settingButton.setVisibility(View.VISIBLE);
            }else {
                settingButton.setVisibility(View.GONE);
            }
            selectGroup.setVisibility(View.GONE);
            defaultGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // Read before initWidget, which branches on this value in several places.
        dataType = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_box_user_file_with_thumb);
        initWidget();
    }


    @SuppressLint("CheckResult")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JCLog.i(tag, "onActivityResult=" + requestCode);
        // A result other than RESULT_OK returns here, so the selection stays as it was.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            // Uploads the thumbnail fragment's selected files to the folder returned in
            // "newParent". When no folder comes back, it uploads to defaultPath with no display
            // name, then opens the task manager. An empty selection only shows a toast, and
            // selection ends in both cases.
            case 1000:
            case 1004: {
                if (photoFragment != null) {
                    BoxUserFileWithThumbFragment myFragment = (BoxUserFileWithThumbFragment) photoFragment;
                    List<FileCommonBean> fileCommonBeans = myFragment.getSelectedFiles();
                    if(fileCommonBeans!=null && !fileCommonBeans.isEmpty()) {
                        String newParent = null, displayName = null;
                        if (data != null) {
                            newParent = data.getStringExtra("newParent");
                            displayName = data.getStringExtra("displayName");
                        }
                        if (TextUtils.isEmpty(newParent)) {
                            newParent = defaultPath;
                            displayName = null;
                        }
                        MediaActionUtil.uploadToBackupDir(activity, fileCommonBeans, newParent, displayName);
                        PageRouter.openBoxTaskManager(activity);
                    }else{
                        JCToast.show("请选择文件");
                    }
                    myFragment.exitSelection();
                }
                break;
            }

            // Uses the same folder fallback as above, but does not check whether the selection is
            // empty, and hands the files to putSharedList. The list is fetched before
            // exitSelection is called.
            case 1003: { //上传并分享
                JCLog.i(tag, "onActivityResult TAG_UPLOAD_AND_PUTSHARE");
                if (photoFragment != null) {
                    BoxUserFileWithThumbFragment myFragment = (BoxUserFileWithThumbFragment) photoFragment;
                    String newParent = null, displayName = null;
                    if (data != null) {
                        newParent = data.getStringExtra("newParent");
                        displayName = data.getStringExtra("displayName");
                    }
                    if (TextUtils.isEmpty(newParent)) {
                        newParent = defaultPath;
                        displayName = null;
                    }
                    List<FileCommonBean> fileCommonBeans = myFragment.getSelectedFiles();
                    myFragment.exitSelection();
                    MediaActionUtil.putSharedList(activity, fileCommonBeans, newParent, displayName);
                }
                break;
            }

            // Moves the selected files to "newParent". A missing intent or an empty folder returns
            // at once without leaving selection; otherwise selection ends as soon as the request
            // is sent, before any callback.
            case 302:
            case 312: {  //移动到
                if(data==null) return;
                if (photoFragment != null) {
                    BoxUserFileWithThumbFragment myFragment = (BoxUserFileWithThumbFragment) photoFragment;
                    List<FileCommonBean> fileCommonBeans = myFragment.getSelectedFiles();
                    if(fileCommonBeans!=null && !fileCommonBeans.isEmpty()) {
                        String newParent, displayNameIfSrcIsOne;
                        newParent = data.getStringExtra("newParent");
                        displayNameIfSrcIsOne = data.getStringExtra("displayName");
                        if (TextUtils.isEmpty(newParent)) {
                            return;
                        }
                        MediaActionUtil.moveFiles(fileCommonBeans, newParent,
                                new ReqObserver() {
                                    @Override
                                    public void onFailure(int failure, String msg, JSONObject response) {
                                        JCLog.i(tag, "doMove() mv onFailure():[" + failure + "]" + msg);
                                        JCToast.toastError(activity, failure, msg);
                                    }

                                    @Override
                                    public void onFinish() {
                                        JCLog.i(tag, "doMove() mv onFinish()");
                                    }

                                    @Override
                                    public void onStart() {
                                        JCLog.i(tag, "doMove() mv onStart()");
                                    }

                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        JCLog.i(tag, "doMove() mv onSuccess()：" + response);
                                        UserBoxEntity currConn = JCBoxManager.getInstance().findCurrConn();
                                        // With no current connection, or a lower API version, no
                                        // server message is shown.
                                        if (currConn != null && currConn.getApiVersionJcnas() >= 1301) {
                                            String msg = response == null ? null : response.optString("message");
                                            if (!TextUtils.isEmpty(msg)) {
                                                JCToast.show(msg);
                                            }
                                        }
                                        //newParent 修改parent,赋值展示名
                                        for (FileCommonBean mediaRemoteBean : fileCommonBeans) {
                                            // Updates the local beans to match the new location.
                                            // Each path becomes newParent joined with the file's
                                            // own name, and every bean gets the same returned
                                            // displayName, which may be null.
                                            mediaRemoteBean.setPath(BoxFolderUtil.joinPath(newParent, mediaRemoteBean.getName()));
                                            mediaRemoteBean.setDisplayName(displayNameIfSrcIsOne);
                                        }
                                    }
                                });

                        myFragment.exitSelection();
                    }
                }
                break;
            }

        }
    }

    /**
     * Fallback target for uploads and sharing when the result names no folder; it is built from
     * the /file root with BoxFolderUtil.joinPath.
     */
    private final String defaultPath = BoxFolderUtil.joinPath("/file", "相册");

    @Override
    public void onBackPressed() {
        // Passes back to the visible fragment. Super is not called, so when neither fragment
        // reports being visible, the press has no effect.
        if(photoFragment!=null && photoFragment.isRealVisible()){
            photoFragment.onBack();
        }else if (listFragment!=null && listFragment.isRealVisible()){
            listFragment.onBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(tag,"onDestroy()");
        // Pairs with the register call in initWidget. The popup window is dismissed directly
        // rather than through dismiss, and every selection in the thumbnail fragment is cleared.
        JCEventManager.unRegister(eventReceiver);
        if (backupPopup != null && backupPopup.isShowing()) {
            backupPopup.popupWindow.dismiss();
        }
        if (photoFragment!=null){
            ((BoxUserFileWithThumbFragment) photoFragment).selectAll(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCLog.i(tag,"onPause()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the tab saved in onSaveInstanceState. By then initWidget has shown the default
        // tab, so this switches to the saved one, reusing fragments the FragmentManager restored
        // by tag.
        currentTab = savedInstanceState.getString("mTab");
        showFragment(currentTab);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JCLog.i(tag,"onResume()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mTab", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JCLog.i(tag,"onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JCLog.i(tag,"onStop()");
    }

    /**
     * The mask and the status bar change together: BackupPopup shows them when it opens and hides
     * them in dismiss.
     */
    public void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }
    public void showMask() {
        maskView.setVisibility(View.VISIBLE);
        setStatusBarMask();
    }

    /**
     * Confirmation popup for turning auto backup off. The activity builds it once and overwrites
     * boxCode and syncConfig before each show, so confirm acts on the box that was current at that
     * tap.
     */
    class BackupPopup {
        private Activity context;
        private PopupWindow popupWindow;
        private UserBoxSyncConfigEntity syncConfig;
        private String boxCode;

        BackupPopup(Activity context, String boxCode, UserBoxSyncConfigEntity syncConfig) {
            this.context = context;
            this.boxCode = boxCode;
            this.syncConfig = syncConfig;
            initView();
        }

        private void initView() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_user_backup_pop, null);

            TextView tvConfirm = contentView.findViewById(R.id.tv_button_confirm);
            TextView tvCancel = contentView.findViewById(R.id.tv_button_cancel);

            // Width is 95% of the screen width and height is 57% of that width; on a 1080 px
            // screen this gives 1026 by 584 (1026 * 57 / 100, truncated).
            int width = (int) (DeviceUtil2.getScreenWidth() * 0.95);
            int height = width * 57 / 100;

            popupWindow = new PopupWindow(contentView, width, height);
            // Taps outside do not close the popup. Only its buttons, a repeated showAt or
            // onDestroy close it.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            DeviceUtil.setThrottledClickListener(tvConfirm, this::onConfirmClick);
            DeviceUtil.setThrottledClickListener(tvCancel, this::onCancelClick);
        }

        private void onConfirmClick(Object o) throws Exception{
            // Stores autoSync false for boxCode, creating a config when none exists. It then posts
            // the event type that the activity's receiver handles by re-running
            // initAutoBackupConfig, which also re-reads the activity's own syncConfig.
            if(syncConfig==null) syncConfig = new UserBoxSyncConfigEntity();

            syncConfig.setAutoSync(false);
            JCBoxManager.getInstance().updateSyncConfig(boxCode, syncConfig);
            // 发消息通知
            JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.AUTO_BACKUP_ENABLE_CHANGE);
            event.setData(false);
            JCEventManager.post(event);
            autoBackText.setText(getResources().getString(R.string.photo_album_auto_unback));
            dismiss();
        }

        private void onCancelClick(Object o) throws Exception{
            // The tap that opened the popup had turned the switch off; cancelling turns it back on
            // because nothing was saved.
            switchAutoBackup.setChecked(true);
            dismiss();
        }

        private void showAt(View view, int offset) {
            // Acts as a toggle: a call while the popup is showing closes it instead. Otherwise the
            // popup sits at the bottom, raised by offset plus 50 plus the navigation bar height,
            // for example 0 + 50 + 120 = 170 px for a 120 px bar.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                int navigationBarHeight = NavigationBarUtil.getNavigationBarHeight(context);
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, offset + 50 + navigationBarHeight);
                showMask();
            }
        }


        public void dismiss() {
            if(popupWindow!=null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            // Runs even when the window was not showing, so the mask and status bar always return
            // to normal.
            hideMask();
        }



        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void show(View view) {
            showAt(view, 0);
        }

    }


}
