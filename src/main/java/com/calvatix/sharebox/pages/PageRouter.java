/*
 * Static helpers that move the user between pages by building Intents, attaching named extras and
 * starting activities. Methods that take an Activity and a request code use
 * startActivityForResult, so the caller's onActivityResult receives the answer under that code.
 * The setResult* methods serve the other side: the opened page puts its answer in a fresh Intent
 * under a fixed result code. A few helpers hand off to the system (Wi-Fi settings, camera,
 * browser) or to other apps and the feedback SDK, and openRecentMoreImageList passes its payload
 * through MyApplication instead of the Intent.
 */
package com.calvatix.sharebox.pages;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import app.camera.model.DeviceInfo;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDeviceManager;
import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.JCUtils;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.btnetwork.JcBtleDevice;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.media.image.ui.MyBoxImageBrowse2Activity;
import com.calvatix.sharebox.media.video.ui.IjkPlayerAudioActivity;
import com.calvatix.sharebox.media.video.ui.IjkPlayerVideoActivity;
import com.calvatix.sharebox.media.web.ui.ExplorerActivity;
import com.calvatix.sharebox.pages.assistant.BoxRecentMoreImageListActivity;
import com.calvatix.sharebox.pages.assistant.RecentActivity;
import com.calvatix.sharebox.pages.box.BoxDetailsActivity;
import com.calvatix.sharebox.pages.box.BoxEditRemarkActivity;
import com.calvatix.sharebox.pages.box.BoxTaskManagerActivity;
import com.calvatix.sharebox.pages.box.BoxUserDetailsActivity;
import com.calvatix.sharebox.pages.box.BoxUserFavoriteListActivity;
import com.calvatix.sharebox.pages.box.BoxUserListActivity;
import com.calvatix.sharebox.pages.box.BoxUserRecycleActivity;
import com.calvatix.sharebox.pages.box.add.BoxAddNewActivity;
import com.calvatix.sharebox.pages.box.add.BoxBindActivity;
import com.calvatix.sharebox.pages.box.add.BoxSearchActivity;
import com.calvatix.sharebox.pages.box.add.BoxSettingNetActivity;
import com.calvatix.sharebox.pages.box.album.AlbumDetailsListActivity;
import com.calvatix.sharebox.pages.box.album.BoxUserFileWithThumbActivity;
import com.calvatix.sharebox.pages.box.file.BoxDirSelectActivity;
import com.calvatix.sharebox.pages.box.file.BoxFileWithoutThumbByTypeActivity;
import com.calvatix.sharebox.pages.box.file.BoxUploadSelectActivity;
import com.calvatix.sharebox.pages.common.ScanActivity;
import com.calvatix.sharebox.pages.common.ScanLoginActivity;
import com.calvatix.sharebox.pages.invite.InviteAddActivity;
import com.calvatix.sharebox.pages.invite.InviteCodeActivity;
import com.calvatix.sharebox.pages.invite.InviteDetailsActivity;
import com.calvatix.sharebox.pages.iot.IotCameraHistoryActivity;
import com.calvatix.sharebox.pages.iot.IotChangeNameActivity;
import com.calvatix.sharebox.pages.safebox.LocalFileSelectActivity;
import com.calvatix.sharebox.pages.safebox.SafeboxListActivity;
import com.calvatix.sharebox.pages.settings.AboutUsActivity;
import com.calvatix.sharebox.pages.settings.OfficalAccountActivity;
import com.calvatix.sharebox.pages.test.DeviceInfoActivity;
import com.calvatix.sharebox.pages.user.LoginActivity;
import com.calvatix.sharebox.pages.user.UserBoxClassroomActivity;
import com.calvatix.sharebox.pages.user.UserChangePWActivity;
import com.calvatix.sharebox.pages.user.UserChooseBoxAcitivity;
import com.calvatix.sharebox.pages.user.UserDataActivity;
import com.calvatix.sharebox.pages.user.UserDownloadHistoryActivity;
import com.calvatix.sharebox.pages.user.UserEditNickNameActivity;
import com.calvatix.sharebox.pages.user.UserResetPWActivity;
import com.calvatix.sharebox.pages.user.UserSettingActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lib.base.annotation.DeviceListResult;

import org.json.JSONObject;

/**
 * <p>页面路由管理器</p>
 * <p>统一处理Activity的跳转</p>
 */
public class PageRouter {
    /**
     * Shared tag for every JCLog call in this class; the message text, not the tag, says which
     * helper ran.
     */
    private static final String logTag = "PageRouter";

    /**
     * Opens the rename page for one device and expects a result under request code 300.
     */
    public static void openIotChangeName(Activity mContext, DeviceInfo item) {
        JCLog.i(logTag, "openSearchDevice() ");
        Intent intent = new Intent(mContext, IotChangeNameActivity.class);
        // The device goes in under "item". The putExtra overload is picked at compile time, so
        // DeviceInfo must be Parcelable or Serializable for this line to build.
        intent.putExtra("item", item);
        mContext.startActivityForResult(intent, 300);
    }

    /**
     * Request code 302 is how the caller's onActivityResult tells this page's answer apart from
     * the reset-password page, which uses 301.
     */
    public static void openChangePwForResult(Activity context) {
        JCLog.i(logTag, "openChangePwforResult() ");
        context.startActivityForResult(new Intent(context, UserChangePWActivity.class), 302);
    }

    /**
     * Plain launches like this one pass no extras, so the target page must load its data itself.
     */
    public static void openChooseBox(Context context) {
        JCLog.i(logTag, "openChooseBox() ");
        context.startActivity(new Intent(context, UserChooseBoxAcitivity.class));
    }

    public static void openDeviceInfo(Context context) {
        JCLog.i(logTag, "openDeviceInfo() ");
        context.startActivity(new Intent(context, DeviceInfoActivity.class));
    }

    public static void openFavoriteList(Context context) {
        JCLog.i(logTag, "openFavoriteList() ");
        context.startActivity(new Intent(context, BoxUserFavoriteListActivity.class));
    }

    /**
     * @param requestCode 请求码
     */
    public static void openLocalFileSelect(Activity context, int filetype, int type, int operatetype, String maxFile, boolean isFile, int requestCode) {
        // The extra keys do not follow the parameter names: filetype goes under "type", type under
        // "size", isFile under "isLocal", operatetype under "actionType" and maxFile under
        // "extra".
        JCLog.i(logTag, "openLocalFileSelect() ");
        Intent intent = new Intent(context, LocalFileSelectActivity.class);
        intent.putExtra("type", filetype);
        intent.putExtra("size", type);
        intent.putExtra("isLocal", isFile);
        intent.putExtra("actionType", operatetype);
        intent.putExtra("extra", maxFile);
        // The request code comes from the caller, so one caller can open this picker for several
        // purposes and tell the answers apart in onActivityResult.
        context.startActivityForResult(intent, requestCode);
    }

    public static void openHomePage(Context context) {
        JCLog.i(logTag, "openHomePage() ");
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * Reuses the caller's Intent: setClass changes only the target, so any extras and flags the
     * caller put on it reach HomeActivity unchanged.
     */
    public static void openHomePageWithIntent(Context context, Intent intent) {
        JCLog.i(logTag, "openHomePage() ");
        intent.setClass(context, HomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Player and browser pages get their data only from extras the caller has already put on the
     * Intent; this helper adds none.
     */
    public static void openIjkPlayerAudio(Context context, Intent intent) {
        JCLog.i(logTag, "openIjkPlayerAudio() ");
        intent.setClass(context, IjkPlayerAudioActivity.class);
        context.startActivity(intent);
    }

    public static void openIjkPlayerVideo(Context context, Intent intent) {
        JCLog.i(logTag, "openIjkPlayerVideo() ");
        intent.setClass(context, IjkPlayerVideoActivity.class);
        context.startActivity(intent);
    }

    public static void openImageBrowse2(Context context, Intent intent) {
        JCLog.i(logTag, "openImageBrowse2() ");
        intent.setClass(context, MyBoxImageBrowse2Activity.class);
        context.startActivity(intent);
    }

    public static void openInviteAdd(Context context) {
        JCLog.i(logTag, "openInviteAdd() ");
        context.startActivity(new Intent(context, InviteAddActivity.class));
    }

    public static void openInviteCode(Context context) {
        JCLog.i(logTag, "openInviteCode() ");
        context.startActivity(new Intent(context, InviteCodeActivity.class));
    }

    /**
     * The invite entity goes in under "invite" for the details page to read back.
     */
    public static void openInviteDetails(Context context, InviteCodeEntity entity) {
        JCLog.i(logTag, "openInviteDetails() ");
        Intent intent = new Intent(context, InviteDetailsActivity.class);
        intent.putExtra("invite", entity);
        context.startActivity(intent);
    }

    public static void openLoginPage(Context context) {
        JCLog.i(logTag, "openLoginPage() ");
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * flag is stored as an int extra under "flag". It is not passed to setFlags, so it does not
     * change how the activity is launched.
     */
    public static void openLoginPageWithFlag(Context context, Intent intent, int flag) {
        JCLog.i(logTag, "openLoginPage() ");
        intent.setClass(context, LoginActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    /**
     * The current nickname goes in under "nickname" so the edit page can show it. The answer comes
     * back under request code 200. On the edit page, setResultNickName returns it under result
     * code 100.
     */
    public static void openEditNickName(Activity context, String nickName) {
        JCLog.i(logTag, "openNickName() ");
        Intent intent = new Intent(context, UserEditNickNameActivity.class);
        intent.putExtra("nickname", nickName);
        context.startActivityForResult(intent, 200);
    }

    /**
     * Needs only a Context for startActivity, but the signature asks for an Activity.
     */
    public static void openDisposeNetworkConn(Activity context) {
        JCLog.i(logTag, "openDisposeNetworkConn() ");
        context.startActivity(new Intent(context, OfficalAccountActivity.class));
    }

    /**
     * Hands the caller's Intent, with all its extras, to PageRouterActivity. The Intent is changed
     * in place, so the caller's object ends up targeting that class.
     */
    public static void openPageRouter(Context context, Intent intent) {
        JCLog.i(logTag, "openPageRouter() ");
        intent.setClass(context, PageRouterActivity.class);
        context.startActivity(intent);
    }

    public static void openRecycle(Context context) {
        JCLog.i(logTag, "openRecycle() ");
        context.startActivity(new Intent(context, BoxUserRecycleActivity.class));
    }

    /**
     * Request code 201 is used when opening the remark editor; setResultRemark answers with result
     * code 101 under the "result" key.
     */
    public static void openEditRemark(Activity context, String remark) {
        JCLog.i(logTag, "openEditRemark() ");
        Intent intent = new Intent(context, BoxEditRemarkActivity.class);
        intent.putExtra("remark", remark);
        context.startActivityForResult(intent, 201);
    }

    /**
     * Reset password uses request code 301, change password uses 302, so one caller can open both
     * and still tell the answers apart.
     */
    public static void openResetPwForResult(Activity context) {
        JCLog.i(logTag, "openResetPWforResult() ");
        context.startActivityForResult(new Intent(context, UserResetPWActivity.class), 301);
    }

    public static void openSafebox(Context context) {
        JCLog.i(logTag, "openSafebox() ");
        // A user with no box is sent to the add-box page instead. In that case SafeboxListActivity
        // is never started.
        if (JCBoxManager.getInstance().isNoBoxUser()) {
            openAddBox(context);
        } else
            context.startActivity(new Intent(context, SafeboxListActivity.class));
    }

    public static void openScanLogin(Context context, String result) {
        JCLog.i(logTag, "openScanLogin() ");
        // The Intent starts with no target; setClass below gives it one. The scanned text goes in
        // under "result" first, and the order of these two steps does not matter.
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.setClass(context, ScanLoginActivity.class);
        context.startActivity(intent);
    }

    public static void openScanPage(Context context) {
        JCLog.i(logTag, "openScanPage() ");
        context.startActivity(new Intent(context, ScanActivity.class));
    }

    public static void openSetting(Context context) {
        JCLog.i(logTag, "openSetting() ");
        context.startActivity(new Intent(context, UserSettingActivity.class));
    }

    /**
     * Sends the user to the system Wi-Fi settings screen through the platform action, not an app
     * class.
     */
    public static void openWifiSettings(Activity context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // setFlags replaces all flags with FLAG_ACTIVITY_NEW_TASK, so the settings screen opens in
        // its own task and not on this app's back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWifiNetworkPicker(Context context) {
        Intent intent = new Intent();
        // Implicit action string with no component. Which app handles it is left to the system.
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        context.startActivity(intent);
    }

    public static void openAboutUs(Context context) {
        JCLog.i(logTag, "openAboutUs() ");
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    /**
     * The user entity goes in under "userentity" and the answer comes back under request code 203.
     * setResultUserData answers with result code 103 under the same key.
     */
    public static void openUserData(Activity context, UserEntity entity) {
        JCLog.i(logTag, "openUserData() ");
        Intent intent = new Intent(context, UserDataActivity.class);
        intent.putExtra("userentity", entity);
        context.startActivityForResult(intent, 203);
    }

    /**
     * The add-box page is also where openSafebox sends users who have no box.
     */
    public static void openAddBox(Context context) {
        JCLog.i(logTag, "openAddBox() ");
        context.startActivity(new Intent(context, BoxAddNewActivity.class));
    }

    public static void openUserDownloadHistory(Context context) {
        JCLog.i(logTag, "openUserDownloadHistory() ");
        context.startActivity(new Intent(context, UserDownloadHistoryActivity.class));
    }

    public static void openAddBoxNew(Context context) {
        JCLog.i(logTag, "openAddBoxNew() ");
        // This opens the same BoxAddNewActivity as openAddBox.
        context.startActivity(new Intent(context, BoxAddNewActivity.class));
    }

    /**
     * Collects identifying values into a map, turns it into JSON and passes it to the feedback SDK
     * before opening its page.
     */
    public static void openUserFeedback(Activity mContext) {
        JCLog.i(logTag, "openUserFeedbackPage()");

        try {
            // Five keys: device id, logged-in user id, the code of the box connected now, app
            // channel and the logged-in user's phone number.
            Map extInfo = new HashMap();
            extInfo.put("udid", JCDeviceManager.getInstance().getID());
            extInfo.put("userId", JCDbManager.getInstance().getLoginUserId());
            extInfo.put("boxCode", JCBoxManager.getInstance().findCurrConnBoxCode());
            extInfo.put("channel", MyApplication.getInstance().getChannel());
            extInfo.put("phone", JCDbManager.getInstance().getLoginUserMobile());

            // map to json
            Gson gson = new Gson();
            // Gson turns the map into a JSON string. It is then parsed again into an org.json
            // JSONObject because setAppExtInfo takes that type.
            String jsonInfo = gson.toJson(extInfo);

            // The extra info and the three look settings are all applied before
            // openFeedbackActivity, so they are in place when the SDK opens its page.
            FeedbackAPI.setAppExtInfo(new JSONObject(jsonInfo));
            FeedbackAPI.setHistoryTextSize(14);// 历史页面字体大小
            FeedbackAPI.setBackIcon(R.mipmap.icon_back_black);// 设置反馈导航返回按钮的icon
            FeedbackAPI.setTranslucent(true);// 是否设置半透明

            FeedbackAPI.openFeedbackActivity();
        } catch (Exception e) {
            // Any exception in the block, from JSON parsing or the SDK, ends up here. It is only
            // logged and the method returns with no page opened.
            JCLog.e(logTag, "feedback is broken");
        }
    }

    /**
     * type and isLocal are logged and passed through under the same keys. The directory bean goes
     * in under "CustomScanDirBean".
     */
    public static void openAlbumDetailsList(Context context, String type, CustomScanDirEntity.CustomScanDirBean bean, boolean isLocal) {
        JCLog.i(logTag, "openAlbumDetailsList() type=" + type + " | isLocal=" + isLocal);
        Intent intent = new Intent(context, AlbumDetailsListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CustomScanDirBean", bean);
        intent.putExtra("isLocal", isLocal);
        context.startActivity(intent);
    }

    /**
     * Opens the user list with no "id" extra.
     */
    public static void openUserList(Context context) {
        JCLog.i(logTag, "openUserList() ");
        context.startActivity(new Intent(context, BoxUserListActivity.class));

    }

    public static void openRecent(Context context) {
        JCLog.i(logTag, "openAssistant() ");
        context.startActivity(new Intent(context, RecentActivity.class));
    }

    /**
     * 打开微信并复制
     */
    public static void openWeChat(Context context) {
        // Copies an account name to the clipboard and shows a toast before checking whether the
        // messaging app is installed. This way the user has the text either way.
        JCLog.w(logTag, "openWeChat()");
        DeviceUtil.copyLabeledTextToClipboard("text", "example_account");
        JCToast.show("示例品牌公众号(example_account)已复制,请微信内搜索添加");

        // If the package is not installed, a second toast asks the user to open the app by hand.
        // The method returns before anything is scheduled.
        if (!JCUtils.isAppInstalled(context, "com.tencent.mm")) {
            JCToast.show("唤起微信失败，请手动打开微信进行搜索添加示例品牌(example_account)");
            return;
        }

        try {
            // new Handler() binds to the calling thread's Looper, so run() is posted to that
            // thread and runs about 500 ms later. The Handler keeps context until then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // An explicit component (package plus launcher activity) targets the app's
                    // start screen and not an implicit action.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
                    // another app's launcher screen belongs in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    context.startActivity(intent);
                }
            }, 500);// 0.5s后执行代码
        } catch (Exception e) {
            // This catch covers only creating and posting the Runnable. run() executes after
            // openWeChat has returned, so an exception thrown by startActivity inside it is not
            // caught here.
            JCLog.w(logTag, "openWeChat : " + e.toString());
        }
    }

    /**
     * The box entity goes in under "UserBoxEntity" for the bind page.
     */
    public static void openBoxBind(Context mContext, UserBoxEntity userBoxEntity) {
        JCLog.i(logTag, "openBoxBind() ");
        Intent intent = new Intent(mContext, BoxBindActivity.class);
        intent.putExtra("UserBoxEntity", userBoxEntity);
        mContext.startActivity(intent);
    }

    public static void openWeChatNew(Context context) {
        JCLog.w(logTag, "openWeChatNew()");
    }

    /**
     * The channel string is logged and passed under "channel".
     */
    public static void openBoxClassroom(Context context, String channel) {
        JCLog.i(logTag, "openBoxClassroom() channel=" + channel);
        Intent intent = new Intent(context, UserBoxClassroomActivity.class);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    /**
     * Opens the in-app browser page with the URL and page title as extras.
     */
    public static void openWebPage(Context context, String url, String title) {
        JCLog.i(logTag, "openWebPage() [title:" + title + "],[url:" + url + "]");
        Intent intent = new Intent(context, ExplorerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * The box entity goes in under "userboxentity". The details page answers under request code
     * 204. setResultDetail uses the same key with result code 104.
     */
    public static void openBoxDetail(Activity context, UserBoxEntity entity) {
        JCLog.i(logTag, "openBoxDetail() ");
        Intent intent = new Intent(context, BoxDetailsActivity.class);
        intent.putExtra("userboxentity", entity);
        context.startActivityForResult(intent, 204);
    }

    public static void openWebPageWithNoJcrc(Context context, String url, String title, boolean noJcrc) {
        JCLog.i(logTag, "openWebPage() [title:" + title + "],[url:" + url + "]");
        Intent intent = new Intent(context, ExplorerActivity.class);
        intent.putExtra("url", url);
        // The "noJcrc" extra is the only difference from openWebPage.
        intent.putExtra("noJcrc", noJcrc);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Reuses the caller's Intent and its extras. The request code comes from the caller and is the
     * one delivered to onActivityResult.
     */
    public static void openBoxDirSelectWithIntent(Activity context, Intent intent, int ACTION_TO_DIR_SELECT) {
        JCLog.i(logTag, "openBoxDirSelectForResult() ");
        // setFlags overwrites any flags already on the caller's Intent. FLAG_ACTIVITY_NO_HISTORY
        // keeps the picker off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setClass(context, BoxDirSelectActivity.class);
        context.startActivityForResult(intent, ACTION_TO_DIR_SELECT);
    }

    /**
     * Hands the URL to whichever app the system picks for ACTION_VIEW, not to ExplorerActivity.
     */
    public static void openWebPageInMobileBrowser(Context context, String url) {
        JCLog.i(logTag, "openWebPageUseMobileBrowser() url = " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            // An unparsable or unhandled URL is only logged, so the caller gets no error back. For
            // example, if no app can view the URI, startActivity throws and this line runs.
            JCLog.e(logTag, "openWebPageUseMobileBrowser() failed, url = " + url);
        }
    }

    /**
     * The request code is sent twice: as the startActivityForResult code and under
     * "intent_action". This lets the picker know what it was opened for. "path" is the starting
     * folder.
     */
    public static void openBoxDirSelectForResult(Activity context, String path, int ACTION_TO_DIR_SELECT) {
        JCLog.i(logTag, "openBoxDirSelectForResult() requestCode=" + ACTION_TO_DIR_SELECT);
        Intent intent = new Intent(context, BoxDirSelectActivity.class);
        intent.putExtra("intent_action", ACTION_TO_DIR_SELECT);
        intent.putExtra("path", path);
        context.startActivityForResult(intent, ACTION_TO_DIR_SELECT);

    }

    /**
     * 有返回结果
     */
    public static void setResultDetail(Activity context, UserBoxEntity entity) {
        // setResult only stores the answer. It reaches the opener's onActivityResult when this
        // activity finishes, so call it before finish().
        JCLog.i(logTag, "openResultDetail() ");
        Intent intent = new Intent();
        intent.putExtra("userboxentity", entity);
        context.setResult(104, intent);
    }

    /**
     * Same launch as openBoxDirSelectForResult, with the same request code under "intent_action".
     */
    public static void openBoxDirSelectWithFolders(Activity context, String path, int ACTION_TO_DIR_SELECT, ArrayList<String> folderPathList) {
        JCLog.i(logTag, "openBoxDirSelectForResult() requestCode=" + ACTION_TO_DIR_SELECT);
        Intent intent = new Intent(context, BoxDirSelectActivity.class);
        intent.putExtra("intent_action", ACTION_TO_DIR_SELECT);
        intent.putExtra("path", path);
        intent.putStringArrayListExtra("folderList", folderPathList);
        // Compared with openBoxDirSelectForResult, this also passes the folder list under
        // "folderList".
        context.startActivityForResult(intent, ACTION_TO_DIR_SELECT);
    }

    /**
     * Result code 201 and the request code 201 that openEditRemark sends are separate arguments of
     * onActivityResult. They can match without clashing.
     */
    public static void setResultDeviceName(Activity context, String deviceName) {
        JCLog.i(logTag, "setResultDeviceName() ");
        Intent intent = new Intent();
        intent.putExtra("result", deviceName);
        // The same "result" key is used by setResultNickName and setResultRemark. Only the
        // result code tells the three apart.
        context.setResult(201, intent);
    }

    /**
     * Adds "displayName" and "showType" to the usual "intent_action" and "path" extras. Here
     * showType is a String, not the int that the upload-select helpers put under a key of that
     * name.
     */
    public static void openBoxDirSelectWithDisplay(Activity context, String path, String displayName, int ACTION_TO_DIR_SELECT, String uploadType) {
        JCLog.i(logTag, "openBoxDirSelectForResult() requestCode=" + ACTION_TO_DIR_SELECT + " | path=" + path + " | displayName=" + displayName);
        Intent intent = new Intent(context, BoxDirSelectActivity.class);
        intent.putExtra("intent_action", ACTION_TO_DIR_SELECT);
        intent.putExtra("path", path);
        intent.putExtra("displayName", displayName);
        intent.putExtra("showType", uploadType);
        context.startActivityForResult(intent, ACTION_TO_DIR_SELECT);

    }

    /**
     * 有返回结果
     */
    public static void setResultHeadIm(Activity context, String head) {
        // The head image value goes in under "headIm", the only result helper that uses that key,
        // and travels with result code 102.
        JCLog.i(logTag, "setResultHeadIm() ");
        Intent intent = new Intent();
        intent.putExtra("headIm", head);
        context.setResult(102, intent);
    }

    /**
     * The type string goes in under "type" for the file list page.
     */
    public static void openFileWithoutThumbByType(Context context, String type) {
        JCLog.i(logTag, "BoxFileWithoutThumbByTypeActivity() ");
        Intent intent = new Intent(context, BoxFileWithoutThumbByTypeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Answers the nickname editor opened by openEditNickName. The new nickname goes back under
     * "result" with result code 100.
     */
    public static void setResultNickName(Activity context, String nickname) {
        JCLog.i(logTag, "setResultNickName() ");
        Intent intent = new Intent();
        intent.putExtra("result", nickname);
        context.setResult(100, intent);
    }

    /**
     * date, operateType and fileType travel as extras under upper-case keys. The extra keys do not
     * follow the parameter names.
     */
    public static void openRecentMoreImageList(Context context, long date, int operateType, int fileType, Object bundle) {
        JCLog.i(logTag, "openAssistant() ");
        Intent intent = new Intent(context, BoxRecentMoreImageListActivity.class);
        intent.putExtra("DATE", date);
        intent.putExtra("OPERATETYPE", operateType);
        intent.putExtra("FILETYPE", fileType);
        // bundle is an arbitrary Object and cannot go in an Intent, so it is stored on the
        // MyApplication instance. This happens before startActivity and stays there until
        // replaced.
        MyApplication.getInstance().setBundleBean(bundle);
        context.startActivity(intent);
    }

    /**
     * Answers the remark editor opened by openEditRemark (request code 201) with result code 101
     * under "result".
     */
    public static void setResultRemark(Activity context, String remark) {
        JCLog.i(logTag, "setResultRemark() ");
        Intent intent = new Intent();
        intent.putExtra("result", remark);
        context.setResult(101, intent);
    }

    /**
     * The request code is chosen by the caller, so it must match the code the caller checks in
     * onActivityResult.
     */
    public static void openBoxSearch(Activity context, int requestCode) {
        JCLog.i(logTag, "openBoxSearch() ");
        context.startActivityForResult(new Intent(context, BoxSearchActivity.class), requestCode);
    }

    /**
     * Returns the edited user entity under "userentity" with result code 103, matching the key
     * openUserData sends.
     */
    public static void setResultUserData(Activity context, UserEntity entity) {
        JCLog.i(logTag, "setResultUserData() ");
        Intent intent = new Intent();
        intent.putExtra("userentity", entity);
        context.setResult(103, intent);
    }

    /**
     * Network setup for a device found over Bluetooth: the device object goes in under
     * "JcBtleDevice".
     */
    public static void openBoxSettingNetWithDevice(Context context, JcBtleDevice mDevice) {
        JCLog.i(logTag, "openBoxSettingNet() ");
        Intent intent = new Intent(context, BoxSettingNetActivity.class);
        intent.putExtra("JcBtleDevice", mDevice);
        context.startActivity(intent);
    }

    /**
     * Opens the same network setup page but passes box code, serial and name as strings, not a
     * device object.
     */
    public static void openBoxSettingNet(Context context, String boxCode, String boxSn, String boxName) {
        JCLog.i(logTag, "openBoxSettingNet() ");
        Intent intent = new Intent(context, BoxSettingNetActivity.class);
        intent.putExtra("boxCode", boxCode);
        intent.putExtra("boxSn", boxSn);
        intent.putExtra("boxName", boxName);
        context.startActivity(intent);
    }

    /**
     * Plain launch of the task manager page with no extras.
     */
    public static void openBoxTaskManager(Context context) {
        JCLog.i(logTag, "openBoxTaskManager() ");
        context.startActivity(new Intent(context, BoxTaskManagerActivity.class));
    }

    public static void openBoxUploadSelect(Context context, int position, int action) {
        JCLog.i(logTag, "openBoxUploadSelect() ");
        Intent intent = new Intent(context, BoxUploadSelectActivity.class);
        // position is passed under "showType", the same key openBoxUploadSelectForResult uses for
        // its showType.
        intent.putExtra("showType", position);
        intent.putExtra("intent_source", action);
        context.startActivity(intent);
    }

    /**
     * Both extras are ints, as in openBoxUploadSelect, so the page reads the same types either
     * way.
     */
    public static void openBoxUploadSelectForResult(Activity context, int showType, int requestCode) {
        JCLog.i(logTag, "openBoxUploadSelectForResult() ");

        Intent intent = new Intent(context, BoxUploadSelectActivity.class);
        intent.putExtra("showType", showType);
        // requestCode doubles as "intent_source". openBoxUploadSelect fills that key with action
        // for a launch that returns no result.
        intent.putExtra("intent_source", requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The user entity goes in under "user", not "userentity" as the user-data helpers use.
     */
    public static void openBoxUserDetails(Context context, UserEntity entity) {
        JCLog.i(logTag, "openBoxUserDetails() ");
        Intent intent = new Intent(context, BoxUserDetailsActivity.class);
        intent.putExtra("user", entity);
        context.startActivity(intent);
    }

    /**
     * The type string goes in under "type", the same key openFileWithoutThumbByType uses for its
     * page.
     */
    public static void openBoxUserFileWithThumb(Context context, String type) {
        JCLog.i(logTag, "openBoxUserFileWithThumb() ");
        Intent intent = new Intent(context, BoxUserFileWithThumbActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Logs "openBoxUserList()" and passes the box id as a String extra.
     */
    public static void openBoxUserListById(Context context, String boxID) {
        JCLog.i(logTag, "openBoxUserList() ");
        Intent intent = new Intent(context, BoxUserListActivity.class);
        // This opens the same page as openUserList, but with a box id under "id"; openUserList
        // passes no id.
        intent.putExtra("id", boxID);
        context.startActivity(intent);
    }

    /**
     * Asks the system camera app for a photo. No log line is written here.
     */
    public static void openImageCapture(BaseActivity mContext, int imgCode, Uri output) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full-size image to output and not into
        // the returned Intent. The caller then reads the file at that Uri when imgCode comes back.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        mContext.startActivityForResult(captureIntent, imgCode);
    }

    /**
     * The device goes in under "item", the same key openIotChangeName uses, and the history page
     * is started with no result expected.
     */
    public static void openIotCameraHistory(Context context, @DeviceListResult DeviceInfo item) {
        JCLog.i(logTag, "openBoxSearchResultList() ");
        Intent intent = new Intent(context, IotCameraHistoryActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }
}
