package com.calvatix.sharebox.pages;

import android.app.Activity;
import android.content.Intent;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.pages.box.file.BoxDirSelectActivity;

/**
 * 打开目录选择页并等待结果: 调用方只准备 extras, 目标页和 "intent_action" 在这里补上
 */
public class ActivityNavigator {

    private static final String TAG = "ActivityNavigator";

    public static void navigate(Activity activity, Intent intent, int requestCode) {
        startForResult(activity, intent, requestCode);
    }

    /**
     * The picker answers with the same code the caller's onActivityResult receives, unless the
     * caller already set "intent_action".
     */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        JCLog.i(TAG, "startForResult() requestCode=" + requestCode);
        intent.setClass(activity, BoxDirSelectActivity.class);
        if (!intent.hasExtra("intent_action")) {
            intent.putExtra("intent_action", requestCode);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
