package lib.core.app.action;

import android.app.Activity;
import android.content.Intent;

import com.calvatix.jcrc.ui.JcrcVideoAudioPreviewActivity;
import com.calvatix.jcrc.ui.weblink.JcrcExplorerActivity;
import com.calvatix.jcrc.ui.weblink.JcrcWebLinkActivity;
import com.calvatix.sharebox.controller.FileOpenController;
import com.calvatix.sharebox.entity.FileCommonBean;

import app.box.PageRouter;

/**
 * Opens files that have no viewer of their own, and the TV-box ("jcrc") screens for documents,
 * audio, video and web pages.
 */
public class FileOpener {

    private static volatile FileOpener instance;

    private FileOpener() {
    }

    public static FileOpener getInstance() {
        if (instance == null) {
            synchronized (FileOpener.class) {
                if (instance == null) {
                    instance = new FileOpener();
                }
            }
        }
        return instance;
    }

    /** A phone file, opened with another app. */
    public void openLocal(Activity activity, String localPath) {
        FileOpenController.getInstance().openLocalFile(activity, localPath);
    }

    /** A box file: downloaded first when not yet on the phone, then opened with another app. */
    public void openRemote(Activity activity, String remotePath) {
        FileOpenController.getInstance().openRemoteFile(activity, remotePath, null);
    }

    public void open(Activity activity, String remotePath) {
        openRemote(activity, remotePath);
    }

    /** A document on the TV box's controller screen; onScreen starts casting it at once. */
    public static void open(Activity activity, FileCommonBean bean, boolean onScreen) {
        PageRouter.openJcrcDocumentPreview(activity, bean, onScreen);
    }

    /** An audio or video file (type "audio" / "video") on the preview screen, from where it can be cast. */
    public static void open(Activity activity, FileCommonBean bean, String type) {
        Intent intent = new Intent(activity, JcrcVideoAudioPreviewActivity.class);
        intent.putExtra("Source", bean);
        intent.putExtra("op_tag", type);
        activity.startActivity(intent);
    }

    /** Casts an audio or video file to the TV box and opens its remote control. */
    public static void directPlay(Activity activity, String type, FileCommonBean bean) {
        PageRouter.openJcrcVideoAudioSyncController(activity, type, bean);
    }

    /** A web page in the TV-box browser; cache keeps it for the history, onScreen casts it at once. */
    public static void openUrl(Activity activity, String url, String title, boolean onScreen, boolean cache) {
        Intent intent = new Intent(activity, JcrcExplorerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("cache", cache);
        intent.putExtra("opOnScreen", onScreen);
        activity.startActivityForResult(intent, JcrcWebLinkActivity.request);
    }
}
