/*
 * Runs a permission request through a chain of explanation dialogs and reports the system's answer
 * to one static callback. A caller uses request() to store the callback and start the activity
 * with the permission names. onCreate shows an intro dialog until the user has once confirmed it,
 * then showPermissionDialog. That method shows either a statement dialog, when phone-state or
 * storage access is missing, or a dialog listing the location, contacts and camera reasons.
 * Confirming either dialog calls requestPermissions, and onRequestPermissionsResult passes the
 * outcome to the callback before finishing.
 */
package com.calvatix.sharebox.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.annotation.ActivityBinding;

import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.views.PermissionDialog;
import com.calvatix.sharebox.views.PermissionRequestDialog;
import com.calvatix.sharebox.views.StatementDialog;
import com.calvatix.sharebox.views.SettingsGuideDialog;

import java.util.HashMap;

@ActivityBinding
public class PermissionActivity extends Activity {

    private static final String tag = "PermissionActivity";
    public static final String KEY_FIRSTDIALOG = "firstdialog";
    public static final String KEY_PERMISSIONS = "permissions";
    /**
     * Results that arrive with any other code are ignored at the top of
     * onRequestPermissionsResult; the parameter there shadows this field, so the comparison must
     * qualify it with the class name.
     */
    private static final int requestCode = 100;// PermissionActivity 需要的权限的 请求码
    /**
     * Static and shared by all instances, so each call to request replaces the callback of any
     * earlier one; it may be null, and every reader checks for that.
     */
    private static PermissionCallback callback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        JCLog.i(tag, "onCreate() intent=" + (intent == null ? "null" : intent.toString()));
        // Without the extra, no dialog is shown and nothing calls finish, so the activity stays
        // open.
        if (!intent.hasExtra(KEY_PERMISSIONS)) {
            return;
        }

        // Must run before showPermissionDialog, which reads the location, contacts and camera
        // texts from the map.
        initDescriptions();

        String[] mPermissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // The default of true means a fresh install always sees the intro dialog; only
        // onFirstDialogConfirmed stores false.
        boolean firstDialogPending = JCConfig.getInstance().getBoolean(KEY_FIRSTDIALOG, true);
        JCLog.d(tag, "booleanExtra" + firstDialogPending);
        if (firstDialogPending) {
            showFirstDialog(mPermissions);
        } else {
            showPermissionDialog(mPermissions);
        }
    }

    private static final String deviceInfoTitle = "【设备信息】";
    private static final String locationTitle = "【定位权限】";
    private static final String storageTitle = "【打开存储权限】";
    private static final String cameraTitle = "【打开相机权限】";
    private static final String contactsTitle = "【访问通讯录】";
    /**
     * Static, so it is shared across instances; each onCreate puts the same keys again, which
     * overwrites the old values instead of adding entries.
     */
    private static HashMap<String, String> descriptions = new HashMap<>();

    private void initDescriptions() {
        descriptions.put(deviceInfoTitle, "为了更好保障您的账号安全,我们需要获取您的设备信息IMEI、运营商网络信息");
        descriptions.put(locationTitle, "为了更好保障您的账号安全,我们需要获取您的设备的定位信息");
        descriptions.put(storageTitle, "为了管理您手机上的照片、视频、文件等资料，同时实现缓存降低流量消耗");
        descriptions.put(cameraTitle, "为了实现手机二维码扫描以及相机拍照/视频录制上传功能");
        descriptions.put(contactsTitle, "为了在应用内展示您的通讯录好友并点击一键添加为您示例云盘盒子的使用成员");
    }

    /**
     * Only the latest callback survives, because it lives in a static field and is not tied to the
     * launched activity instance.
     */
    public static void request(Context context, String[] permissions, PermissionCallback callback) {
        JCLog.i(tag, "request() permissions=" + permissions);
        PermissionActivity.callback = callback;
        JCLog.i(tag, "request callback=" + PermissionActivity.callback);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // Needed so that a Context that is not an Activity, such as an application context, can
        // start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        JCLog.i(tag, "onRequestPermissionsResult() Override permissions="  + (permissions==null?"null":permissions.toString()));
        if (requestCode != PermissionActivity.requestCode) {
            return;
        }

        // The rationale flags are gathered here and handed over, so handlePermissionResults
        // decides only from its arguments and does not query the system itself.
        boolean[] shouldShowRequestPermissionRationale = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            shouldShowRequestPermissionRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }

        handlePermissionResults(permissions, grantResults, shouldShowRequestPermissionRationale);
    }


    @TargetApi(Build.VERSION_CODES.M)
    // handle input data and parse return data
    void handlePermissionResults(String[] permissions, int[] grantResults, boolean[] shouldShowRequestPermissionRationale) {
        JCLog.i(tag, "onRequestPermissionsResult() permissions=" + (permissions==null?"null":permissions.toString()));
        int granted = 0;
        boolean shouldShowRationale = false;
        // Indexes grantResults and the rationale flags by the same i, so both arrays must be at
        // least as long as permissions.
        for (int i = 0, len = permissions.length; i < len; i++) {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                // One denied permission that may still be explained is enough to choose the
                // rationale path; a denied permission whose flag is false, as after the user chose
                // not to be asked again, leaves it unchanged.
                if(shouldShowRequestPermissionRationale[i]) shouldShowRationale = true;
            }else{
                ++granted;
            }
        }

        // With no callback there is no one to report to, but the activity still closes.
        if(callback == null) {
            // 如果真的发生了这种情况,还是要关闭这个界面的
            finish();
            return;
        }

        // all permissions granted
        if (permissions.length > 0 && granted == permissions.length) {
            JCLog.i(tag, "onRequestPermissionsResult() CALLBACK.onPermissionGranted()：CALLBACK=" + callback);
            callback.onPermissionGranted();
        }
        else if (shouldShowRationale) {
            JCLog.i(tag, "onRequestPermissionsResult() CALLBACK.shouldShowRational()");
            callback.shouldShowRational(permissions);
        } else {
            JCLog.i(tag, "onRequestPermissionsResult() CALLBACK.onPermissonReject()");
            callback.onPermissonReject(permissions);
        }
        finish();
    }


    private void showFirstDialog(String[] mPermissions) {
        final PermissionDialog firstLaunchDialog = new PermissionDialog(this);
        // The right button only opens the settings guide; the activity stays open, and the
        // callback is not invoked on that path.
        firstLaunchDialog.setLeftClickListener(view -> onFirstDialogConfirmed(firstLaunchDialog, mPermissions, view));
        firstLaunchDialog.setRightClickListener(view -> onFirstDialogCancelled(view));
        // Not cancelable, so back or an outside touch cannot close the dialog and one of the two
        // buttons must be pressed.
        firstLaunchDialog.setCancelable(false);
        firstLaunchDialog.show();
    }

    private void onFirstDialogConfirmed(PermissionDialog firstLaunchDialog, String[] mPermissions, View view) {
        // Saved before the next dialog opens, so later launches go straight to
        // showPermissionDialog.
        JCConfig.getInstance().saveBoolean(KEY_FIRSTDIALOG,false);
        firstLaunchDialog.dismissDialog();
        // 展示真正权限相关界面
        showPermissionDialog(mPermissions);
    }

    private void onFirstDialogCancelled(View view) {
        SettingsGuideDialog.show(this);
    }

    public void showPermissionDialog(String[] mPermissions) {
        PermissionRequestDialog mPermissionRequestDialog = new PermissionRequestDialog(this);
        int deviceInfo = 0;
        int storage = 0;
        int location = 0;
        int phonelinkman = 0;
        // Each counter rises at most to 1, so every group is noted once even when several of its
        // permissions are requested.
        for (String requestPermission : mPermissions) {
            // When READ_PHONE_STATE is already held, it falls through the later checks, matches
            // none of them, and adds nothing to the dialog.
            if(requestPermission.equals(Manifest.permission.READ_PHONE_STATE) 
                    && !PermissionHelper.getInstance(this).hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                if(deviceInfo <= 0) ++deviceInfo;
                continue;
            }

            if(    requestPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION) 
                || requestPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                || requestPermission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                if(location > 0) continue;
                mPermissionRequestDialog.locationTitleView.setVisibility(View.VISIBLE);
                mPermissionRequestDialog.locationTitleView.setText(locationTitle);

                mPermissionRequestDialog.locationDescView.setVisibility(View.VISIBLE);
                mPermissionRequestDialog.locationDescView.setText(descriptions.get(locationTitle));
                ++location;
                continue;
            }
            
            // The check covers the whole storage group, so a request for READ_EXTERNAL_STORAGE
            // alone still counts as missing when WRITE_EXTERNAL_STORAGE is not held.
            if((    requestPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) 
                || requestPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                && !PermissionHelper.getInstance(this).hasPermissions(Permission.Group.STORAGE)) {
                // 存储存分开，特殊handle.
                if(storage <= 0) ++storage;
                continue;
            }
            
            if(    requestPermission.equals(Manifest.permission.READ_CONTACTS) 
                || requestPermission.equals(Manifest.permission.WRITE_CONTACTS)
                || requestPermission.equals(Manifest.permission.GET_ACCOUNTS)) {
                if(phonelinkman > 0) continue;
                
                mPermissionRequestDialog.contactsTitleView.setVisibility(View.VISIBLE);
                mPermissionRequestDialog.contactsTitleView.setText(contactsTitle);

                mPermissionRequestDialog.contactsDescView.setVisibility(View.VISIBLE);
                mPermissionRequestDialog.contactsDescView.setText(descriptions.get(contactsTitle));
                ++phonelinkman;
                continue;
            }
            
            // Camera has no counter; a repeated CAMERA entry just writes the same text and
            // visibility again.
            if(requestPermission.equals(Manifest.permission.CAMERA)){
                mPermissionRequestDialog.cameraTitleView.setVisibility(View.VISIBLE);
                mPermissionRequestDialog.cameraTitleView.setText(cameraTitle);

                mPermissionRequestDialog.cameraDescView.setVisibility(View.VISIBLE);
                mPermissionRequestDialog.cameraDescView.setText(descriptions.get(cameraTitle));
            }
        }

        // 设备信息或存储权限未授予时，使用单独的提示框
        if(deviceInfo > 0 || storage > 0) {
            StatementDialog mPhoneStorageDialog = new StatementDialog(this);
            // Only the left button gets a listener, and the dialog cannot be cancelled, so
            // confirming is the only way forward.
            mPhoneStorageDialog.setLeftClickListener(view -> onPhoneStorageConfirmed(mPhoneStorageDialog, mPermissions, view));
            mPhoneStorageDialog.setCancelable(false);

            mPhoneStorageDialog.show();
            return;
        }

        mPermissionRequestDialog.setCancelClickListener(v -> onPermissionDialogCancelled(mPermissionRequestDialog, mPermissions, v));
        mPermissionRequestDialog.setConfirmClickListener(v -> onPermissionDialogConfirmed(mPermissionRequestDialog, mPermissions, v));
        mPermissionRequestDialog.setMessage("为了给您提供更好的服务,示例云盘向您申请如下权限并获取您的授权同意:");
        mPermissionRequestDialog.setMessageColor(getResources().getColor(R.color.colorRed));
        mPermissionRequestDialog.setCancelable(false);
        mPermissionRequestDialog.show();
    }

    private void onPermissionDialogConfirmed(PermissionRequestDialog permissionRequestDialog, String[] mPermissions, View view) {
        permissionRequestDialog.dismiss();
        // Below M the dialog is only dismissed; nothing then reaches the callback or finishes the
        // activity from this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //此方法异步,结果通过onRequestPermissionsResult方法接收
            requestPermissions(mPermissions, requestCode);
        }
    }

    private void onPermissionDialogCancelled(PermissionRequestDialog permissionRequestDialog, String[] mPermissions, View view) {
        permissionRequestDialog.dismiss();
        JCLog.i(tag, "onRequestPermissionsResult() CALLBACK.onPermissonReject()");
        // A missing callback is skipped, but finish still runs so the activity closes.
        if (callback != null) callback.onPermissonReject(mPermissions);
        finish();
    }

    private void onPhoneStorageConfirmed(StatementDialog mPhoneStorageDialog, String[] mPermissions, View view) {
        // Requests the same array as the list dialog, so the result also ends in
        // onRequestPermissionsResult under the same request code.
        mPhoneStorageDialog.dismissDialog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 此方法异步,结果通过onRequestPermissionsResult方法接收
            requestPermissions(mPermissions, requestCode);
        }
    }
}
