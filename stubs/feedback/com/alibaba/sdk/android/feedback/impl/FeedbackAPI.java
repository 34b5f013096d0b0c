// Stand-in for the Alibaba feedback SDK's FeedbackAPI (com.alibaba.sdk.android.feedback.impl), not
// the real SDK: the feedback page is the phone's mail composer, addressed to the system property
// "feedback.mailto" (empty by default), with the app's ext info in the body.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public class FeedbackAPI {

    private static JSONObject appExtInfo;
    private static float historyTextSize;
    private static int backIcon;
    private static boolean translucent;

    private FeedbackAPI() {
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void setHistoryTextSize(float size) {
        historyTextSize = size;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setTranslucent(boolean value) {
        translucent = value;
    }

    public static JSONObject getAppExtInfo() {
        return appExtInfo;
    }

    /** Opens the mail composer; throws when the app context is not there or no app takes mail. */
    public static void openFeedbackActivity() throws Exception {
        Application app = (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + System.getProperty("feedback.mailto", "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, "feedback");
        intent.putExtra(Intent.EXTRA_TEXT, appExtInfo == null ? "" : appExtInfo.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
