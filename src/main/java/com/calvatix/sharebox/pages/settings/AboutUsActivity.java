/*
 * Shows the about screen by filling the title, logo, app name and a "V"-prefixed version label,
 * then wiring click handlers for closing, checking for updates and opening pages. The two
 * agreement rows open web pages through PageRouter, each with a URL constant and a title string
 * resource. Every click handler is registered through DeviceUtil.setThrottledClickListener. The
 * version label depends only on getVersionName, which never throws and falls back to an empty
 * string.
 */
package com.calvatix.sharebox.pages.settings;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.AboutusBinding;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.update.manager.UpdateManager;
import com.calvatix.sharebox.util.DeviceUtil;

/**
 * 关于我们: 应用名称与版本, 检查更新, 用户协议, 隐私政策, 公众号
 */
public class AboutUsActivity extends BaseActivity {
    private static final String TAG = "AboutUsActivity";

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        AboutusBinding binding = AboutusBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.titleName.setText("关于我们");
        binding.ivLogo.setImageResource(R.mipmap.icon_logo);
        binding.ivLogotext.setText(MyApplication.getInstance().getAppName());
        binding.versionInfo.setText("V" + getVersionName());

        // Both the bottom back control and the title back arrow simply finish the activity.
        DeviceUtil.setThrottledClickListener(binding.back, o -> finish());
        DeviceUtil.setThrottledClickListener(binding.titleBack, o -> finish());
        // 手动检查更新: 没有新版本时也提示
        DeviceUtil.setThrottledClickListener(binding.aboutusUpdate, o -> new UpdateManager(this).checkUpdate(this, true));
        DeviceUtil.setThrottledClickListener(binding.rlUser, o -> PageRouter.openWebPage(this,
                JCHost.URL_AGREEMENT_USER, getString(R.string.login_text_agreement3)));
        DeviceUtil.setThrottledClickListener(binding.rlSecret, o -> PageRouter.openWebPage(this,
                JCHost.URL_AGREEMENT_PRIVACY, getString(R.string.login_text_agreement2)));
        DeviceUtil.setThrottledClickListener(binding.aboutusWx, o -> PageRouter.openDisposeNetworkConn(this));
    }

    /**
     * Reads versionName for this app's own package with flags 0. A null name or any exception
     * (logged as a warning) returns "", so the label shows just "V".
     */
    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            JCLog.w(TAG, "getVersionName() " + e);
            return "";
        }
    }
}
