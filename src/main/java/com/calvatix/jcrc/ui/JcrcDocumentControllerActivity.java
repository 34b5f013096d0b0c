/*
 * Drives a document being shown on a box through the JcrcManager singleton: the activity reads a
 * FileCommonBean from the intent, asks the manager to connect, and once the connection succeeds
 * sends the document to be played with type "doc". D-pad buttons, zoom buttons and a touch panel
 * are forwarded to the manager as key codes, zoom steps and vertically shifted motion events. When
 * connecting fails or the user taps the title, box discovery runs and a search dialog lets the
 * user pick a box, possibly after confirming a switch away from a running session. The connect,
 * discovery and action callbacks stay registered with the manager until unregisterCallbacks
 * removes them, which exitActivity, onDestroy and a missing document all trigger. Loading overlay
 * changes are posted to the main thread so callbacks can update views whatever thread they run on.
 */
package com.calvatix.jcrc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.annotation.Route;
import app.box.JcrcManager;
import app.box.model.BoxBean;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.discovery.ServiceInfo;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.SearchBoxDialog;
import com.calvatix.jcrc.ui.widgets.JcrcDocControllerPanelView;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.UnitUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.widgets.BasePopup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONObject;

@Route
public class JcrcDocumentControllerActivity extends BaseActivity implements CustomAdapt {
    private static final String TAG = "JcrcDocumentControllerActivity";
    /**
     * Alias for the activity, used inside anonymous callback classes where this would name the
     * callback object.
     */
    private final JcrcDocumentControllerActivity self = this;
    /**
     * Resources come from the application instance, not the activity, and supply most dialog
     * strings and colours here.
     */
    private final Resources resources = MyApplication.getInstance().getResources();

    /**
     * document passed in with the "Source" extra
     */
    private FileCommonBean fileBean;

    /**
     * Created on the first info click and reused afterwards.
     */
    private InfoPopup infoPopup;
    /**
     * Shown behind the info popup; a click on it closes the popup.
     */
    private View maskView;
    private TextView fileNameView;
    private RelativeLayout uploadLayout;
    private ImageView uploadIcon;
    private TextView boxNameView;
    private ConstraintLayout loadingLayout;
    private ImageView loadingIcon;
    private View zoomInView;
    private View zoomOutView;

    /**
     * Created on the first conflicting box choice and reused; its button listeners are replaced on
     * each show so they act on the latest ServiceInfo.
     */
    private CommonDialog changeBoxDialog;

    /**
     * Built once in handleIntent and handed to playOnScreen; it removes itself from the manager
     * after each result but is passed again on every replay.
     */
    private JcrcManager.ActionCallback actionCallback = null;
    /**
     * Replaced by a new callback on each upload.
     */
    private JcrcManager.ActionCallback uploadCallback = null;
    /**
     * Added before discovery starts and removed when a box is chosen, the search is cancelled or
     * the activity unregisters.
     */
    private final JcrcManager.BoxSearchListener findBoxCallback = new JcrcManager.BoxSearchListener() {
        @Override
        public void onFindBoxStart() {
        }

        @Override
        public void onFindBoxFinish() {
            // connectSingleBoxFromList reports whether the manager went on to connect by itself;
            // only when it did not is the found list shown for the user to pick from.
            boolean isGotoConnect = JcrcManager.getInstance().connectSingleBoxFromList();
            JCLog.d(TAG, "onFindBoxFinish isGotoConnect=" + isGotoConnect);
            if (!isGotoConnect) {
                JcrcManager.getInstance().showBoxSearchingDialog(self,
                        JcrcManager.getInstance().getServiceList(),
                        cancelListener, boxChooseCallback);
            }
        }

        @Override
        public void onFindBoxSuccess(List<ServiceInfo> boxList) {
            JCLog.d(TAG, "onFindBoxSuccess");
        }
    };

    private final DialogInterface.OnCancelListener cancelListener = dialog -> onFindCancelled(dialog);
    /**
     * onStart shows the loading overlay; both outcomes refresh the title and hide it, and success
     * replays the current document on the new connection.
     */
    private final JcrcManager.ConnectCallback connectCallback = new JcrcManager.ConnectCallback() {
        @Override
        public void onConnectFailed(int code, String msg) {
            JCLog.d(TAG, "ConnectCallback onFailed()");
            refreshTitle();
            // The search dialog opens with no list yet; the discovery listener is added before
            // discovery starts so its finish event is not missed, the same order connectBox uses.
            JcrcManager.getInstance().showBoxSearchingDialog(self, null, cancelListener, boxChooseCallback);
            JcrcManager.getInstance().addOnScreenCallback(findBoxCallback);
            JcrcManager.getInstance().startServiceDiscovery();
            hideLoadingAsync();
        }

        @Override
        public void onConnectSuccess() {
            JCLog.d(TAG, "ConnectCallback onSuccess()");
            refreshTitle();
            hideLoadingAsync();
            // 连接成功后重新同屏
            directPlay(fileBean);
        }

        @Override
        public void onStart() {
            JCLog.d(TAG, "ConnectCallback onStart()");
            showLoadingAsync();
        }
    };

    private final SearchBoxDialog.BoxChooseCallback boxChooseCallback = serviceInfo -> onBoxChosen(serviceInfo);

    /**
     * Cancelling the search stops listening for discovery and hides the overlay; the activity
     * closes unless a "doc" session is still running.
     */
    private void onFindCancelled(DialogInterface dialog) {
        JcrcManager.getInstance().removeOnScreenCallback(findBoxCallback);
        hideLoadingAsync();
        if (JcrcManager.getInstance().isSyncPlaying("doc")) {// 如果连上盒子就不用再退出界面了。
            return;
        }
        finish();
    }
    private void onBoxChosen(ServiceInfo serviceInfo) {
        JCLog.d(TAG, "BoxChooseCallback serviceInfo=" + serviceInfo);
        JcrcManager.getInstance().removeOnScreenCallback(findBoxCallback);
        JCLog.d(TAG, "BoxChooseCallback removeFindBoxCallback");
        // 未在同屏、当前没有盒子或选中的是同一个盒子时,直接连接搜索到的盒子。
        BoxBean validBox = JcrcManager.getInstance().getValidBox();
        boolean isSyncPlaying = JcrcManager.getInstance().isSyncPlaying("doc");
        // For example, with box A in an active "doc" session and box B chosen, this is false and
        // the confirmation dialog below is shown instead of connecting.
        if (!isSyncPlaying || validBox == null || validBox.getBoxCode().equals(serviceInfo.getBoxCode())) {
            JcrcManager.getInstance().changeBoxToConnect(self, serviceInfo.getBoxCode(), serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(), serviceInfo.getBoxName(), serviceInfo.getRemark());
        } else {
            if (changeBoxDialog == null) {
                changeBoxDialog = new CommonDialog(self);
            }
            // The left button connects to the chosen box without ending the current session; the
            // right button ends the session first.
            changeBoxDialog.setOnLeftClickListener(v -> onKeepBoxChange(serviceInfo,v));
            changeBoxDialog.setOnRightClickListener(v -> onSwitchBox(serviceInfo,v));
            JCLog.d(TAG, "itemView click changeBoxDialog show");
            changeBoxDialog.setTitle(resources.getString(R.string.jcrc_on_screen_change_box_hint));
            changeBoxDialog.setContentText(resources.getString(R.string.jcrc_on_screen_close_dialog_hint1));
            changeBoxDialog.setLeftButtonText(resources.getString(R.string.jcrc_on_screen_change_box_keep));
            changeBoxDialog.setRightButtonText(resources.getString(R.string.jcrc_on_screen_change_box_close));
            changeBoxDialog.show();
        }
    }

    private void onKeepBoxChange(final ServiceInfo serviceInfo,View v) {
        changeBoxDialog.dismiss();
        JcrcManager.getInstance().changeBoxToConnect(self, serviceInfo.getBoxCode(), serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(), serviceInfo.getBoxName(), serviceInfo.getRemark());
    }

    private void onSwitchBox(final ServiceInfo serviceInfo,View v) {
        changeBoxDialog.dismiss();
        // Ends the session of whatever type the manager reports as current, not only "doc", before
        // connecting to the new box.
        JcrcManager.getInstance().finishOnScreenPlayJcrc(JcrcManager.getInstance().getOnScreenType(), null, false);
        JcrcManager.getInstance().changeBoxToConnect(self, serviceInfo.getBoxCode(), serviceInfo.getAddress().getHostAddress(), serviceInfo.getBoxSn(), serviceInfo.getBoxName(), serviceInfo.getRemark());
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // Example: a 1080x2400 display gives 0.45 and the normal layout; a 2200x2480 display gives
        // about 0.89 and the fold layout.
        float radio = getWidthHeightRadio();
        if (radio > 0.7) {
            JCLog.d(TAG, "setContent width");
            setContentView(R.layout.jcrc_activity_document_controller_fold);
        } else {
            JCLog.d(TAG, "setContent normal");
            setContentView(R.layout.jcrc_activity_document_controller);
        }

        maskView = findViewById(R.id.mask_black);

        // The shared title bar is trimmed for this screen: back, play, refresh row and title text
        // are hidden, close and the on-screen box title are shown.
        findViewById(R.id.rl_title_back).setVisibility(View.GONE);
        View infoView = findViewById(R.id.rl_info);
        findViewById(R.id.rl_play).setVisibility(View.GONE);
        findViewById(R.id.rl_refresh).setVisibility(View.GONE);
        View refreshView = findViewById(R.id.iv_refresh);
        View closeView = findViewById(R.id.rl_close);
        closeView.setVisibility(View.VISIBLE);
        uploadLayout = findViewById(R.id.rl_upload);
        uploadIcon = findViewById(R.id.iv_upload);
        findViewById(R.id.tv_title_name).setVisibility(View.GONE);
        fileNameView = findViewById(R.id.file_name);
        View titleOnScreenLayout = findViewById(R.id.ll_title_on_screen);
        titleOnScreenLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_title).setBackground(null);
        boxNameView = findViewById(R.id.tv_box_name);
        loadingLayout = findViewById(R.id.cl_loading);
        loadingLayout.setBackgroundColor(resources.getColor(R.color.jcrcColorBlack));
        loadingIcon = findViewById(R.id.iv_loading);

        JcrcDocControllerPanelView documentControllerPanelView = findViewById(R.id.document_controller_panel_view);
        // The same ratio test as the layout choice sets the D-pad centre size, 155 dp on wide
        // screens and 125 dp otherwise.
        if (radio > 0.7) {
            JCLog.d(TAG, "onViewCreated width");
            documentControllerPanelView.setCenterSize(UnitUtil.dpToPx(155));
        } else {
            JCLog.d(TAG, "onViewCreated normal");
            documentControllerPanelView.setCenterSize(UnitUtil.dpToPx(125));
        }

        // Throttled listeners, so rapid repeated taps do not run a handler several times.
        DeviceUtil.setThrottledClickListener(infoView, o -> onInfoClicked(o));
        DeviceUtil.setThrottledClickListener(refreshView, o -> onDownloadClicked(o));
        DeviceUtil.setThrottledClickListener(uploadLayout, o -> onUploadClicked(o));
        DeviceUtil.setThrottledClickListener(closeView, o -> onCloseClicked(o));
        DeviceUtil.setThrottledClickListener(titleOnScreenLayout, o -> onTitleOnScreenClick(o));


        // Every touch on the scroll panel is shifted by offsetEvent and forwarded to the manager
        // for "doc".
        findViewById(R.id.document_controller_scroll_panel).setOnTouchListener((v, event) -> onPanelTouch(v, event));

        documentControllerPanelView.setOnCenterClickListener(v -> onCenterKeyClick(v));
        documentControllerPanelView.setOnUpClickListener(v -> onUpKeyClick(v));
        documentControllerPanelView.setOnDownClickListener(v -> onDownKeyClick(v));
        documentControllerPanelView.setOnLeftClickListener(v -> onLeftKeyClick(v));
        documentControllerPanelView.setOnRightClickListener(v -> onRightKeyClick(v));

        zoomInView = findViewById(R.id.zoom_in);
        // Zoom buttons may be absent from a layout, hence the null checks; each tap zooms by one
        // step.
        if (zoomInView != null) {
            zoomInView.setOnClickListener(v -> JcrcManager.getInstance().zoomIn(1));
        }
        zoomOutView = findViewById(R.id.zoom_out);
        if (zoomOutView != null) {
            zoomOutView.setOnClickListener(v -> JcrcManager.getInstance().zoomOut(1));
        }
        // Runs last because refreshTitle and updateFileUi use the views looked up above.
        handleIntent(getIntent());

    }

    private void onTitleOnScreenClick(Object o) throws Exception {
        connectBox();
    }

    /**
     * Always returns true, so the panel consumes every touch, including those offsetEvent filters
     * out.
     */
    private boolean onPanelTouch(View v, MotionEvent event) {
        MotionEvent e = offsetEvent(event);
        if (e != null) {
            JcrcManager.getInstance().setMotionEvent("doc", e);
        }
        return true;
    }

    private void onCenterKeyClick(View v) {
        JCLog.i(TAG, "点击中央ok按钮");
        // Only a key-down with the "main_control" tag is sent per tap; the other D-pad handlers
        // follow the same pattern.
        JcrcManager.getInstance().remoteControlForJcrc(self, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN, "main_control");
    }

    private void onUpKeyClick(View v) {
        JCLog.i(TAG, "点击向上按钮");
        JcrcManager.getInstance().remoteControlForJcrc(self, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN, "main_control");
    }

    private void onDownKeyClick(View v) {
        JCLog.i(TAG, "点击向下按钮");
        JcrcManager.getInstance().remoteControlForJcrc(self, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN, "main_control");
    }

    private void onLeftKeyClick(View v) {
        JCLog.i(TAG, "点击向左按钮");
        JcrcManager.getInstance().remoteControlForJcrc(self, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN, "main_control");
    }

    private void onRightKeyClick(View v) {
        JCLog.i(TAG, "点击向右按钮");
        JcrcManager.getInstance().remoteControlForJcrc(self, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN, "main_control");
    }

    private void onInfoClicked(Object o) throws Exception {
        showInfoPop();
    }

    private void onDownloadClicked(Object o) throws Exception {
        updateFileUi(fileBean);
        directPlay(fileBean);
    }

    private void onUploadClicked(Object o) throws Exception {
        // Uploading to a box that does not belong to the user needs confirmation; the dialog
        // cannot be cancelled, so the user must press one of its buttons.
        if (!JcrcManager.getInstance().isConnectBoxBelongToUser()) {
            final CommonDialog dialog = new CommonDialog(self);
            dialog.setOnLeftClickListener(v -> dialog.dismiss());
            dialog.setOnRightClickListener(v -> onUploadConfirm(dialog,v));
            dialog.setContentTextStyled(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_hint), 16, 17);
            dialog.setLeftButtonText(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_defy));
            dialog.setRightButtonTextColor(getBaseContext().getResources().getColor(R.color.colorRed));
            dialog.setRightButtonText(getBaseContext().getString(R.string.jcrc_on_screen_upload_dialog_sure));
            dialog.setCancelable(false);
            dialog.show();
        } else {
            uploadFile(fileBean);
        }
    }

    private void onCloseClicked(Object o) throws Exception {
        safeFinish();
    }

    @Override
    protected void setStatusBar() {
        // Also called by hideMask to restore this colour after the mask darkened the status bar.
        setStatusBarForDefaultMode(false, resources.getColor(R.color.colorBlack29));
    }

    class InfoPopup extends BasePopup {
        /**
         * Dismissing the popup in any way routes back to closeInfoPop, so the mask never outlives
         * the popup.
         */
        InfoPopup(Activity context) {
            super(context);
        }

        @Override
        public void onDismiss() {
            self.closeInfoPop();
        }
    }

    @SuppressLint("CheckResult")
    private void showLoadingAsync() {
        // The emitted value is ignored; the pipeline only moves showLoading onto the main thread,
        // and the subscription is not kept.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> showLoading(integer));
    }

    @SuppressLint("CheckResult")
    private void hideLoadingAsync() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> hideLoading(integer));
    }

    private void showLoading(Integer integer) throws Exception {
        loadingLayout.setVisibility(View.VISIBLE);
        // The rotation animation is loaded and restarted on every show.
        Animation animation = AnimationUtils.loadAnimation(self, R.anim.rotation);
        loadingIcon.startAnimation(animation);
    }

    private void hideLoading(Integer integer) throws Exception {
        loadingLayout.setVisibility(View.GONE);
        // Clearing the animation stops the rotation while the overlay is hidden.
        loadingIcon.setAnimation(null);
    }

    /**
     * Bound to the left button of the safeFinish dialog: stops on-screen play through the manager
     * and leaves with the fade-out transition.
     */
    private void onStopAndExit(final CommonDialog dialog,View v) {
        dialog.dismiss();
        JcrcManager.getInstance().stopOnScreenPlay();
        exitActivity();
    }

    public void closeInfoPop() {
        // Also runs from InfoPopup.onDismiss; the isShowing check means the popup is not dismissed
        // a second time there.
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }
        hideMask();
    }

    /**
     * Bound to the right button of the safeFinish dialog: finishes the "doc" session and leaves.
     */
    private void onKeepRunning(final CommonDialog dialog,View v) {
        dialog.dismiss();
        closeDocument();
    }

    private void onUploadConfirm(final CommonDialog dialog,View v) {
        uploadFile(fileBean);
        dialog.dismiss();
    }

    private void onInfoPopClosed(Object o) throws Exception {
        closeInfoPop();
    }

    private void showInfoPop() {
        if (infoPopup == null) {
            infoPopup = new InfoPopup(self);
        }
        // The popup is anchored to the window's decor view and shows fileBean as it is at this
        // moment.
        infoPopup.show(fileBean,getWindow().getDecorView());
        showMask();
        // The mask listener is set on every show.
        DeviceUtil.setThrottledClickListener(maskView, o -> onInfoPopClosed(o));
    }

    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        // Darker status bar colour to match the mask.
        setStatusBarForDefaultMode(false, MyApplication.getInstance().getResources().getColor(R.color.colorBlack14));
    }

    private void hideMask() {
        maskView.setVisibility(View.GONE);
        setStatusBar();
    }

    private void updateFileUi(FileCommonBean fileCommonBean) {
        // A missing document, for example an intent without the "Source" extra, shows a toast,
        // drops all manager callbacks and closes the screen.
        if (fileCommonBean == null) {
            JCToast.show("文件预览失败，未收到正确的文档信息");
            unregisterCallbacks();
            finish();
            return;
        }
        if (!fileCommonBean.equals(fileBean)) {// 如果不是当前文件，就不更新UI
            return;
        }
        String fileName = this.fileBean.getName();
        if (fileNameView != null) {
            fileNameView.setText(fileName);
        }
        // The suffix check is case-sensitive: "notes.pdf" shows the zoom buttons, "NOTES.PDF"
        // hides them.
        if (fileName.endsWith(".pdf")) {
            if (zoomInView != null) {
                zoomInView.setVisibility(View.VISIBLE);
            }
            if (zoomOutView != null) {
                zoomOutView.setVisibility(View.VISIBLE);
            }
        } else {
            if (zoomInView != null) {
                zoomInView.setVisibility(View.INVISIBLE);
            }
            if (zoomOutView != null) {
                zoomOutView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void closeDocument() {
        // Finishes the "doc" session before exitActivity drops the callbacks.
        JcrcManager.getInstance().finishOnScreenPlay("doc", null);
        exitActivity();
    }

    private void exitActivity() {
        unregisterCallbacks();
        finish();
        // Called after finish so the closing transition fades out towards the bottom.
        overridePendingTransition(0, R.anim.jcrc_fade_out_from_bottom);
    }

    private void updateUploadState() {
        if (fileBean == null) {
            return;
        }
        // A non-empty path marks a file already on the box, so the upload button is hidden;
        // uploadFile sets the path once an upload succeeds.
        boolean isFileFromBox = !TextUtils.isEmpty(fileBean.getPath());
        int visibility = isFileFromBox ? View.GONE : View.VISIBLE;
        uploadLayout.setVisibility(visibility);

        if (!isFileFromBox) {
            String downloadUrl = JcrcManager.getInstance().buildDownloadUrl(fileBean.getName(), fileBean.getMd5());
            // While an action callback is registered for the download URL built from name and MD5,
            // an animated loading GIF replaces the upload icon.
            if (JcrcManager.getInstance().hasActionCallback(downloadUrl)) {
                Glide.with(self).asGif().load(R.mipmap.loading).into(uploadIcon);
            } else {
                uploadIcon.setImageResource(R.drawable.jcrc_button_icon_upload_white_click_selector);
            }
        }
    }

    private void connectBox() {
        // Used by the on-screen title tap; the listener is added before discovery starts so
        // onFindBoxFinish is received.
        JcrcManager.getInstance().showBoxSearchingDialog(self, null, cancelListener, boxChooseCallback);
        JcrcManager.getInstance().addOnScreenCallback(findBoxCallback);
        JcrcManager.getInstance().startServiceDiscovery();
    }

    private void refreshTitle() {
        JCLog.i(TAG, "setTitleUiState() ");
        BoxBean validBox = JcrcManager.getInstance().getValidBox();
        // The box name is left unchanged when the manager has no valid box.
        if (validBox != null) {
            boxNameView.setText(validBox.getDisplay());
        }
        updateUploadState();
    }

    /**
     * read the document from the intent and connect to the box
     */
    private void handleIntent(Intent intent) {
        JCLog.d(TAG, "initDocument");
        showLoadingAsync();
        if (actionCallback == null) {
            actionCallback = new JcrcManager.ActionCallback() {
                @Override
                public void onStart() {
                    JCLog.i(TAG, "mJcrcActionCallback onStart()");
                    refreshTitle();
                }

                @Override
                public void onResult(JSONObject result) {
                    JCLog.i(TAG, "mJcrcActionCallback onResult() " + result);
                    refreshTitle();
                    // A code of 0 is success and does nothing more; 101 closes the activity; any
                    // other code shows the manager's failure dialog.
                    int code = result.optInt("code");
                    if (101 == code) {
                        finish();
                    } else if (code != 0) {
                        JcrcManager.getInstance().showOnScreenFailedDialog(self);
                    }
                    // The callback removes itself after one result; directPlay passes it again for
                    // the next play request.
                    JcrcManager.getInstance().removeActionCallback(actionCallback);
                }
            };
        }
        // The document is replaced on every intent, including ones delivered through onNewIntent.
        fileBean = ((FileCommonBean) intent.getSerializableExtra("Source"));

        // Order matters: updateUploadState needs fileBean already read, and returns early while it
        // is null; updateFileUi then handles the null case.
        refreshTitle();
        updateFileUi(fileBean);

        // The callbacks are registered before connectBox so that its start, success or failure is
        // observed.
        JcrcManager.getInstance().addConnectCallback(connectCallback);
        JcrcManager.getInstance().addOnScreenCallback(findBoxCallback);
        JcrcManager.getInstance().connectBox(self);
    }

    /**
     * 直接文档控制器点播
     */
    private void directPlay(FileCommonBean mFileCommonBean) {
        JCLog.i(TAG, "directPlay() " + mFileCommonBean);
        // Nothing is played without a document.
        if (mFileCommonBean == null) {
            return;
        }
        // Plays the document with type "doc", passing null for the three optional arguments and
        // reporting through actionCallback.
        JcrcManager.getInstance().playOnScreen(self, "doc", mFileCommonBean, null, null, null, actionCallback);
    }

    private void uploadFile(FileCommonBean fileCommonBean) {
        if (fileCommonBean == null) {
            JCLog.e(TAG, "upload() fileCommonBean is null!");
            return;
        }
        // onStart refreshes the upload icon so the loading GIF appears; onResult refreshes it
        // again after removing itself.
        uploadCallback = new JcrcManager.ActionCallback() {
                @Override
                public void onStart() {
                    updateUploadState();
                }

                @Override
                public void onResult(JSONObject result) {
                    // On success the box path in "dest" is rewritten to a client path. Example:
                    // "/mnt/sata/JCBOXROOT/localshare/docs/" becomes "/share/docs/".
                    if (result.optInt("code") == 0) {
                        String dest = result.optString("dest");
                        if (dest.startsWith("/mnt/sata/JCBOXROOT/localshare")) {
                            dest = dest.replaceFirst("/mnt/sata/JCBOXROOT/localshare", "/share");
                        } else if (dest.startsWith("/sdcard/JCBOXROOT/localshare")) {
                            dest = dest.replaceFirst("/sdcard/JCBOXROOT/localshare", "/share");
                        } else if (dest.startsWith("/mnt/sata/JCBOXROOT/users/") | dest.startsWith("/sdcard/JCBOXROOT/users/")) {
                            int i = dest.indexOf("/file/");
                            if (i > 0) {
                                dest = dest.substring(i);
                            }
                        }
                        // Giving the bean a path makes updateUploadState treat it as a box file
                        // and hide the upload button; the display name is cleared at the same
                        // time.
                        fileCommonBean.setPath(dest + fileCommonBean.getName());
                        fileCommonBean.setDisplayName(null);
                    }
                    JcrcManager.getInstance().removeActionCallback(this);
                    updateUploadState();
                }
        };
        JcrcManager.getInstance().uploadToBox(self, fileCommonBean, uploadCallback);
    }

    /**
     * 触点纵向向下偏移500px
     */
    private MotionEvent offsetEvent(MotionEvent event) {
        // getAction includes the pointer index for multi-touch, so pointer down and up events
        // match none of these and are dropped.
        int type = event.getAction();
        if (type != MotionEvent.ACTION_DOWN
                && type != MotionEvent.ACTION_UP
                && type != MotionEvent.ACTION_MOVE
                && type != MotionEvent.ACTION_CANCEL
                && type != MotionEvent.ACTION_OUTSIDE) {
            return null;
        }
        // Example: a touch at y = 120 is forwarded at y = 620; x is unchanged.
        float yOffset = 500;
        float offsetY = event.getY() + yOffset;
        // Builds a single-pointer event from the original times, action, coordinates and meta
        // state.
        return MotionEvent.obtain(event.getDownTime(),
                event.getEventTime(),
                event.getAction(),
                event.getX(),
                offsetY,
                event.getMetaState());
    }

    /**
     * Removes every callback this activity registers and stops on-screen play if its type is
     * "doc"; exitActivity and onDestroy can both run it for one close.
     */
    private void unregisterCallbacks() {
        JCLog.d(TAG, "unregisterAll()");
        JcrcManager.getInstance().removeActionCallback(actionCallback);
        JcrcManager.getInstance().removeConnectCallback(connectCallback);
        JcrcManager.getInstance().removeOnScreenCallback(findBoxCallback);
        JcrcManager.getInstance().stopOnScreenIfType("doc");
    }

    /**
     * @return width / height of the default display, 0.5 when the width is 0; > 0.7 uses the wide layout
     */
    public float getWidthHeightRadio() {
        // Uses the default display size, which can differ from the window size in multi-window
        // mode.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();
        // A zero width yields 0.5, which selects the normal layout and the 360 dp design width.
        if (w == 0) {
            return 0.5f;
        }
        float widthHeightRatio = (w + 0.0f) / h;
        JCLog.d(TAG, "setContent width / height" + widthHeightRatio);
        return widthHeightRatio;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent repeats the whole setup, including registering callbacks and connecting
        // again.
        handleIntent(intent);
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        // Same 0.7 threshold as the layout choice: 800 dp for the wide layout, 360 dp otherwise.
        return getWidthHeightRadio() > 0.7 ? 800 : 360;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open info popup and only then tries to leave.
        if (infoPopup != null && infoPopup.isShowing()) {
            closeInfoPop();
        } else {
            safeFinish();
        }
    }

    public void safeFinish() {
        // During a running "doc" session the user chooses between leaving with on-screen play
        // stopped through the manager and leaving with the "doc" session finished; a touch outside
        // cancels and stays.
        if (JcrcManager.getInstance().isSyncPlaying("doc")) {// 有同屏
            final CommonDialog dialog = new CommonDialog(self);
            dialog.setOnLeftClickListener(v -> onStopAndExit(dialog,v));
            dialog.setOnRightClickListener(v -> onKeepRunning(dialog,v));
            dialog.setCancelableOnTouchOutside(true);
            dialog.setTitle(self.getResources().getString(R.string.jcrc_on_screen_close_dialog_hint));
            dialog.setContentText(resources.getString(R.string.jcrc_on_screen_close_dialog_hint1));
            dialog.setLeftButtonText(self.getResources().getString(R.string.jcrc_on_screen_dialog_keep));
            dialog.setRightButtonText(self.getResources().getString(R.string.jcrc_on_screen_dialog_stop));
            dialog.show();
        } else {// 无同屏，直接退出
            // Callbacks are not removed here; onDestroy removes them.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCLog.i(TAG, "onDestroy()");
        // Runs after super.onDestroy so the manager stops calling into this activity once it is
        // destroyed.
        unregisterCallbacks();
    }
}
