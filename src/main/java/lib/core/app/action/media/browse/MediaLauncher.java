package lib.core.app.action.media.browse;

import android.app.Activity;
import android.text.TextUtils;

import com.calvatix.sharebox.controller.video.VideoController;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.util.FileUtil;

import java.io.File;

import app.box.PageRouter;

/**
 * Plays audio and video in the app's players ({@link VideoController}), or casts them to the TV box.
 */
public class MediaLauncher {

    private static volatile MediaLauncher instance;

    private MediaLauncher() {
    }

    public static MediaLauncher getInstance() {
        if (instance == null) {
            synchronized (MediaLauncher.class) {
                if (instance == null) {
                    instance = new MediaLauncher();
                }
            }
        }
        return instance;
    }

    /** onScreen casts to the TV box; otherwise the phone copy plays when there is one, else the box file streams. */
    public void play(Activity activity, FileCommonBean bean, boolean onScreen) {
        if (onScreen) {
            PageRouter.openJcrcVideoAudioSyncController(activity, mediaType(bean.getName()), bean);
            return;
        }
        String localPath = bean.getLocalPath();
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            openLocal(activity, bean);
        } else {
            openRemote(activity, bean, false);
        }
    }

    public void openLocal(Activity activity, FileCommonBean bean) {
        VideoController.getInstance().openLocalFile(activity, bean);
    }

    public void openRemote(Activity activity, FileCommonBean bean, boolean onScreen) {
        if (onScreen) {
            play(activity, bean, true);
        } else {
            VideoController.getInstance().openRemoteFile(activity, bean);
        }
    }

    /** Casts the box file at remotePath to the TV box. */
    public void directPlay(Activity activity, String remotePath) {
        FileCommonBean bean = new FileCommonBean();
        bean.setPath(remotePath);
        bean.setName(FileUtil.getFileNameFromPath(remotePath));
        play(activity, bean, true);
    }

    /** "video" or "audio", the cast type of a file name. */
    static String mediaType(String name) {
        return FileUtil.isVideo(name) ? "video" : "audio";
    }
}
