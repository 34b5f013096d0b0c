/*
 * Maps business actions to screens: each static method either builds an explicit Intent for a
 * target activity, adds its extras and starts it, or hands off to a PageRouter method. Several
 * actions share a destination, such as openAddBox, openHomePage and openBoxTaskManager. Methods
 * that expect a result use startActivityForResult; the private startForResult helper does so only
 * when given an Activity and otherwise starts the page in a new task, where no result comes back.
 */
package com.calvatix.sharebox.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.camera.model.DeviceInfo;

import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.btnetwork.JcBtleDevice;
import com.calvatix.sharebox.pages.box.add.BoxAddHomeActivity;
import com.calvatix.sharebox.pages.box.add.BoxSearchResultListActivity;
import com.calvatix.sharebox.pages.collect.CollectCodeDetailsActivity;
import com.calvatix.sharebox.pages.collect.CollectCreateActivity;
import com.calvatix.sharebox.pages.collect.CollectCreateResultActivity;
import com.calvatix.sharebox.pages.guide.DisposeNetworkActivity;
import com.calvatix.sharebox.pages.guide.DisposeNetworkConnActivity;
import com.calvatix.sharebox.pages.iot.IotAddSuccessActivity;
import com.calvatix.sharebox.pages.iot.IotSearchDeviceResultListActivity;
import com.calvatix.sharebox.pages.share.ShareCodeDetailsActivity;
import com.calvatix.sharebox.pages.share.ShareCodeEditActivity;
import com.calvatix.sharebox.pages.share.ShareToMeActivity;
import com.calvatix.sharebox.pages.share.ShareToMeDetailsActivity;

/**
 * 页面跳转: 按业务动作打开对应页面, 已有的打开方式交给 PageRouter
 */
public class PageNavigator {

    private static final String TAG = "PageNavigator";

    // ---------------- 启动 / 首页 ----------------

    /**
     * 启动页之后: 进入登录页, flag 为 1 表示从桌面图标启动
     */
    public static void start(Context context, Intent intent, int flag) {
        JCLog.i(TAG, "start() flag=" + flag);
        // The context, intent and flag go to PageRouter unchanged.
        PageRouter.openLoginPageWithFlag(context, intent, flag);
    }

    public static void toHome(Context context) {
        PageRouter.openHomePage(context);
    }

    // ---------------- 添加盒子 ----------------

    public static void toAddBox(Context context) {
        PageRouter.openAddBox(context);
    }

    public static void toSearchResult(Context context) {
        context.startActivity(new Intent(context, BoxSearchResultListActivity.class));
    }

    public static void toScanCode(Context context) {
        PageRouter.openScanPage(context);
    }

    /**
     * The value is put as a String under "startSearching", so the add-box page must read it as a
     * String.
     */
    public static void openSearch(Context context, String startSearching) {
        Intent intent = new Intent(context, BoxAddHomeActivity.class);
        intent.putExtra("startSearching", startSearching);
        context.startActivity(intent);
    }

    public static void openBoxSelect(Context context, int enterWay) {
        PageRouter.openChooseBox(context);
    }

    public static void openBoxBinding(Context context) {
        // Same destination as toAddBox.
        PageRouter.openAddBox(context);
    }

    public static void openWifiSettings(Activity activity) {
        PageRouter.openWifiSettings(activity);
    }

    // ---------------- 配网 ----------------

    public static void openLineGuide(Context context, int enterWay) {
        Intent intent = new Intent(context, DisposeNetworkActivity.class);
        // enterWay travels as an int extra under "enterWay".
        intent.putExtra("enterWay", enterWay);
        context.startActivity(intent);
    }

    public static void openDevice(Context context, JcBtleDevice device) {
        Intent intent = new Intent(context, DisposeNetworkConnActivity.class);
        // This putExtra overload means JcBtleDevice is Parcelable or Serializable; the page reads
        // it under "JcBtleDevice".
        intent.putExtra("JcBtleDevice", device);
        context.startActivity(intent);
    }

    /**
     * Same page and device extra as openDevice, plus the enterWay int.
     */
    public static void openDeviceWithWay(Context context, JcBtleDevice device, int enterWay) {
        Intent intent = new Intent(context, DisposeNetworkConnActivity.class);
        intent.putExtra("JcBtleDevice", device);
        intent.putExtra("enterWay", enterWay);
        context.startActivity(intent);
    }

    // ---------------- 智能设备 ----------------

    public static void toDeviceSearch(Context context, DeviceInfo device) {
        Intent intent = new Intent(context, IotSearchDeviceResultListActivity.class);
        // Both device pages take the DeviceInfo under the key "item".
        intent.putExtra("item", device);
        context.startActivity(intent);
    }

    public static void toDeviceBound(Context context, DeviceInfo device) {
        Intent intent = new Intent(context, IotAddSuccessActivity.class);
        intent.putExtra("item", device);
        context.startActivity(intent);
    }

    public static void afterDeviceSaved(Context context) {
        // After saving, the user goes back to the home page.
        PageRouter.openHomePage(context);
    }

    // ---------------- 收集码 ----------------

    public static void openCollectCreate(Activity activity, CollectCodeEntity entity, int requestCode) {
        // A null entity is left out, so the page then gets no "CollectCodeEntity" extra; this
        // method needs an Activity, unlike openEditPage.
        Intent intent = new Intent(activity, CollectCreateActivity.class);
        if (entity != null) {
            intent.putExtra("CollectCodeEntity", entity);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openEditPage(Context context, CollectCodeEntity entity, int requestCode) {
        // Same page as openCollectCreate, but the entity is always put and a result returns only
        // if context is an Activity.
        Intent intent = new Intent(context, CollectCreateActivity.class);
        intent.putExtra("CollectCodeEntity", entity);
        startForResult(context, intent, requestCode);
    }

    public static void openCollectDetails(Context context, CollectCodeEntity entity) {
        Intent intent = new Intent(context, CollectCodeDetailsActivity.class);
        intent.putExtra("CollectCodeEntity", entity);
        context.startActivity(intent);
    }

    public static void toCollectCreateResult(Context context, CollectCodeEntity entity) {
        Intent intent = new Intent(context, CollectCreateResultActivity.class);
        intent.putExtra("CollectCodeEntity", entity);
        context.startActivity(intent);
    }

    /**
     * 按类型打开盒子文件列表, 如 "folder"
     */
    public static void openFileManager(Context context, String type) {
        PageRouter.openFileWithoutThumbByType(context, type);
    }

    // ---------------- 分享码 ----------------

    public static void openShareDetails(Context context, ShareCodeDetailsEntity entity) {
        Intent intent = new Intent(context, ShareCodeDetailsActivity.class);
        // Details and edit pages both read the entity under "ShareCodeDetailsEntity".
        intent.putExtra("ShareCodeDetailsEntity", entity);
        context.startActivity(intent);
    }

    /**
     * A result returns only when context is an Activity; otherwise the page opens in a new task.
     */
    public static void openEdit(Context context, ShareCodeDetailsEntity entity, int requestCode) {
        Intent intent = new Intent(context, ShareCodeEditActivity.class);
        intent.putExtra("ShareCodeDetailsEntity", entity);
        startForResult(context, intent, requestCode);
    }

    /**
     * 打开本地的分享接收目录
     */
    public static void openDirectory(Context context, String path) {
        context.startActivity(new Intent(context, ShareToMeActivity.class));
    }

    /**
     * 打开分享接收目录下的某个文件夹
     */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(context, ShareToMeDetailsActivity.class);
        // The folder path travels under the key "dir".
        intent.putExtra("dir", path);
        context.startActivity(intent);
    }

    /**
     * 选择盒子上的上传目录, 结果带 newParent / displayName
     */
    public static void openPathSelect(Activity activity, String path, int requestCode) {
        PageRouter.openBoxDirSelectForResult(activity, path, requestCode);
    }

    /**
     * This and openSpeedCheck both open the task manager page.
     */
    public static void onUploadStarted(Context context) {
        PageRouter.openBoxTaskManager(context);
    }

    public static void openSpeedCheck(Context context) {
        PageRouter.openBoxTaskManager(context);
    }

    // ---------------- 用户 ----------------

    public static void updateUserHead(Activity activity, String head) {
        PageRouter.setResultHeadIm(activity, head);
    }

    /**
     * Without an Activity there is no result channel: the page starts in a new task, which a
     * non-Activity context needs for startActivity, and requestCode is not used.
     */
    private static void startForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
