/*
 * Opens the remote-control screens by building an explicit intent for each target activity,
 * putting the caller's arguments in as extras, and launching it from the given context. Each
 * method adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The extra keys differ
 * from method to method, so each receiving activity must read the same key strings its launcher
 * writes here.
 */
package app.box;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.jcrc.ui.JcrcActivity;
import com.calvatix.jcrc.ui.JcrcDocumentControllerActivity;
import com.calvatix.jcrc.ui.JcrcImagePreviewActivity;
import com.calvatix.jcrc.ui.JcrcVideoAudioSyncControllerActivity;
import com.calvatix.sharebox.entity.FileCommonBean;

public class PageRouter {
    private static final String TAG = "JcrcPageRouter";

    public static void openJcrc(Context context, String op_tag) {
        JCLog.i(TAG, "openJcrc() ");
        Intent intent = new Intent(context, JcrcActivity.class);
        // Android rejects startActivity from a non-activity context, such as an application or
        // service context, unless the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("type", op_tag);
        context.startActivity(intent);
    }

    public static void openJcrcDocumentPreview(Context context, FileCommonBean fileCommonBean, boolean opOnScreen) {
        JCLog.i(TAG, "openJcrcDocumentPreview() ");
        Intent intent = new Intent(context, JcrcDocumentControllerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The document screen receives the bean under "Source", while the other two launchers that
        // pass a bean use "file_bean".
        intent.putExtra("Source", fileCommonBean);
        intent.putExtra("opOnScreen", opOnScreen);
        context.startActivity(intent);
    }

    public static void openJcrcVideoAudioPreview(Context context, FileCommonBean fileCommonBean, boolean opOnScreen) {
        JCLog.i(TAG, "openJcrcVideoAudioPreview() ");
        Intent intent = new Intent(context, JcrcImagePreviewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("file_bean", fileCommonBean);
        intent.putExtra("opOnScreen", opOnScreen);
        context.startActivity(intent);
    }

    public static void openJcrcVideoAudioSyncController(Context context, String op_tag, FileCommonBean fileCommonBean) {
        JCLog.i(TAG, "openJcrcVideoAudioSyncController() ");
        Intent intent = new Intent(context, JcrcVideoAudioSyncControllerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The tag key here is "op_tag", while openJcrc uses "type" for the same kind of value.
        intent.putExtra("op_tag", op_tag);
        intent.putExtra("file_bean", fileCommonBean);
        context.startActivity(intent);
    }
}
