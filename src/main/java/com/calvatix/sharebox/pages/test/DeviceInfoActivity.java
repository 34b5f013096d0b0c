/*
 * Builds a debug text block of identifiers, login, connected box, channel and version data, shows
 * it on open, and rebuilds it when the refresh button is tapped. Each value is fetched fresh from
 * the framework managers and Build, so a refresh reflects any login or box change since the last
 * one. Copy puts whatever text is currently displayed on the clipboard, so it copies the last
 * refresh rather than new data. Both actions depend on the binding being inflated in setContent
 * before any listener can fire.
 */
package com.calvatix.sharebox.pages.test;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDeviceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.binding.DeviceInfoBinding;
import com.calvatix.sharebox.util.AppUtil;

/**
 * 设备信息 (test page): device id, user, connected box, channel and versions, with refresh and copy.
 */
public class DeviceInfoActivity extends BaseActivity {

    /**
     * Assigned in setContent; showInfo writes the info view and copyInfo reads it back.
     */
    private DeviceInfoBinding binding;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        binding = DeviceInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.back.setOnClickListener(v -> finish());
        binding.button.setText("刷新");
        binding.copy.setText("复制");
        binding.button.setOnClickListener(v -> showInfo());
        binding.copy.setOnClickListener(v -> copyInfo());
        showInfo();
    }

    /**
     * Each line is "label: value" and the last line has no trailing newline; for example release
     * "13" with SDK 33 gives the line "android: 13 (33)".
     */
    private void showInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("udid: ").append(JCDeviceManager.getInstance().getID()).append('\n');
        sb.append("userId: ").append(JCDbManager.getInstance().getLoginUserId()).append('\n');
        sb.append("phone: ").append(JCDbManager.getInstance().getLoginUserMobile()).append('\n');
        sb.append("boxCode: ").append(JCBoxManager.getInstance().findCurrConnBoxCode()).append('\n');
        sb.append("channel: ").append(MyApplication.getInstance().getChannel()).append('\n');
        sb.append("app: ").append(AppUtil.getVersionName(this)).append('\n');
        sb.append("android: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("model: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
        binding.info.setText(sb.toString());
    }

    /**
     * If the clipboard service is unavailable, nothing is copied and no toast is shown; the clip
     * is labelled "deviceInfo".
     */
    private void copyInfo() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("deviceInfo", binding.info.getText()));
            JCToast.show("已复制");
        }
    }
}
