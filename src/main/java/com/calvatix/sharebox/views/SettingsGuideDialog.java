/*
 * Builds a ConfirmDialog, shows it and returns it already showing. Only the confirm button gets a
 * listener here: it dismisses the dialog, then opens this app's details page in system settings.
 */
package com.calvatix.sharebox.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 用户不同意时的引导弹框: 说明需同意后才能使用, 权限可随时在系统设置中管理
 */
public final class SettingsGuideDialog {

    private SettingsGuideDialog() {
    }

    public static ConfirmDialog show(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitleText("温馨提示");
        dialog.setMessage("需要您同意隐私政策及权限说明后才能继续使用。应用权限可随时在系统设置中开启或关闭。");
        dialog.setCancelText("我知道了");
        dialog.setConfirmText("去设置");
        dialog.setConfirmListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package-scheme Uri carrying this app's package name makes the settings screen open
            // the page for this app.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        });
        dialog.show();
        return dialog;
    }
}
