package lib.core.app.action.image.browse;

import android.app.Activity;
import android.os.Bundle;

import com.calvatix.sharebox.controller.image.ImageController;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.util.FileUtil;

import app.box.JcrcManager;

/**
 * Opens the picture viewer (phone, box or mixed pictures; the bundle carries "file_path" and
 * "op_tag") through {@link ImageController}, and casts pictures to the TV box ("image" cast).
 */
public class ImageBrowser {

    private static final String CAST_TYPE = "image";

    private static volatile ImageBrowser instance;
    private int currentIndex;

    private ImageBrowser() {
    }

    public static ImageBrowser getInstance() {
        if (instance == null) {
            synchronized (ImageBrowser.class) {
                if (instance == null) {
                    instance = new ImageBrowser();
                }
            }
        }
        return instance;
    }

    public void open(Activity activity, Bundle bundle) {
        ImageController.getInstance().openLocalAndMixFile(activity, bundle);
    }

    public void openLocal(Activity activity, Bundle bundle) {
        open(activity, bundle);
    }

    public void openRemote(Activity activity, Bundle bundle) {
        open(activity, bundle);
    }

    /** Opens the viewer already casting to the TV box. */
    public void directPlay(Activity activity, Bundle bundle) {
        bundle.putBoolean("op_screen", true);
        open(activity, bundle);
    }

    /** Casts the picture at the bundle's "file_path" to the TV box. */
    public void play(Bundle bundle) {
        String path = bundle.getString("file_path");
        currentIndex = bundle.getInt("selected_index", currentIndex);
        FileCommonBean bean = new FileCommonBean();
        bean.setPath(path);
        bean.setName(FileUtil.getFileNameFromPath(path));
        JcrcManager.getInstance().openOnScreenPage(CAST_TYPE, bean, null, null, null);
    }

    /** The page the viewer shows; kept for the next cast. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isSyncPlaying() {
        return JcrcManager.getInstance().isSyncPlaying(CAST_TYPE);
    }

    public boolean isPlaying() {
        return isSyncPlaying();
    }

    public void stop() {
        JcrcManager.getInstance().finishOnScreenPlay(CAST_TYPE, null);
    }
}
