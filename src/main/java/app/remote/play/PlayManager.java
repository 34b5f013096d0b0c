package app.remote.play;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.entity.FileCommonBean;

import org.json.JSONObject;

import java.util.ArrayList;

import app.box.JcrcManager;
import app.box.model.BoxBean;
import app.remote.play.model.PlayInfo;

/**
 * Casting to the TV box as the preview screens see it: connect, play a file or web page on the
 * box ("doc", "image", "audio", "video", "web"), forward touches, stop, and send a local file to
 * the box. Every call hands on to {@link JcrcManager}, which talks to the box.
 */
public class PlayManager {

    private static volatile PlayManager instance;

    private PlayManager() {
    }

    public static PlayManager getInstance() {
        if (instance == null) {
            synchronized (PlayManager.class) {
                if (instance == null) {
                    instance = new PlayManager();
                }
            }
        }
        return instance;
    }

    private JcrcManager jcrc() {
        return JcrcManager.getInstance();
    }

    /** Result of one play, stop or upload; both run on the main thread. */
    public static class PlayCallback implements JcrcManager.ActionCallback {
        @Override
        public void onResult(JSONObject result) {
        }

        @Override
        public void onStart() {
        }
    }

    /** Result of connecting to the box. */
    public abstract static class ConnectCallback implements JcrcManager.ConnectCallback {
        public abstract void onSuccess();

        public abstract void onFailed(int code, String msg);

        @Override
        public void onConnectSuccess() {
            onSuccess();
        }

        @Override
        public void onConnectFailed(int reason, String msg) {
            onFailed(reason, msg);
        }
    }

    public void connect(Activity activity) {
        jcrc().connectBox(activity);
    }

    public void addConnectCallback(ConnectCallback callback) {
        jcrc().addConnectCallback(callback);
    }

    public void removeConnectCallback(ConnectCallback callback) {
        jcrc().removeConnectCallback(callback);
    }

    public void removeCallback(PlayCallback callback) {
        jcrc().removeActionCallback(callback);
    }

    public void removePlayCallback(PlayCallback callback) {
        removeCallback(callback);
    }

    /** Tells the user the box could not be reached for casting (the other arguments are not used). */
    public void handleConnectFailure(Activity activity, Object reason, Object message, Object extra) {
        if (activity instanceof BaseActivity) {
            jcrc().showOnScreenFailedDialog((BaseActivity) activity);
        }
    }

    /** Forgets the current cast (data and playing state) without telling the box. */
    public void release() {
        jcrc().stopOnScreenPlay();
    }

    public boolean isPlaying(String type) {
        return jcrc().isSyncPlaying(type);
    }

    public boolean isOnScreen(String type) {
        return jcrc().isSyncPlaying(type);
    }

    public void stopPlay(String type, PlayCallback callback) {
        jcrc().finishOnScreenPlay(type, callback);
    }

    /** Sends the touch to the box while a cast of this type is playing. */
    public boolean onTouchEvent(String type, MotionEvent event) {
        jcrc().setMotionEvent(type, event);
        return false;
    }

    public void recordTouch(String type, MotionEvent event) {
        jcrc().setMotionEvent(type, event);
    }

    /** The box being cast to, or null when none is chosen. */
    public PlayInfo getCurrentPlayInfo() {
        BoxBean box = jcrc().getUserCurrBox();
        return box == null ? null : new PlayInfo(box.getDisplay(), box.getBoxName());
    }

    public PlayInfo getPlayInfo() {
        return getCurrentPlayInfo();
    }

    public void playFile(Activity activity, String type, FileCommonBean bean, ArrayList<FileCommonBean> beans,
                         String webTitle, String webUrl, PlayCallback callback) {
        jcrc().playOnScreen(activity, type, bean, beans, webTitle, webUrl, callback);
    }

    public void play(Activity activity, String type, FileCommonBean bean, ArrayList<FileCommonBean> beans,
                     String webTitle, String webUrl, PlayCallback callback) {
        playFile(activity, type, bean, beans, webTitle, webUrl, callback);
    }

    /** Sends a local file to the box; the result comes to callback. */
    public void upload(Activity activity, FileCommonBean bean, PlayCallback callback) {
        jcrc().uploadToBox(activity, bean, callback);
    }

    /** Key of the upload of the file with this name and md5. */
    public String buildFileKey(String name, String md5) {
        return jcrc().buildDownloadUrl(name, md5);
    }

    public String getUploadActionUrl(String name, String md5) {
        return buildFileKey(name, md5);
    }

    /** True while the upload with this key waits for its result. */
    public boolean isUploading(String key) {
        return jcrc().hasActionCallback(key);
    }

    public boolean isTaskRunning(String key) {
        return isUploading(key);
    }

    /** Opens the picture preview on bean, paging through beans; isOnScreen casts at once. */
    public void openImagePreview(Context context, FileCommonBean bean, ArrayList<FileCommonBean> beans, boolean isOnScreen) {
        jcrc().openImagePreview(context, bean, beans, isOnScreen);
    }
}
