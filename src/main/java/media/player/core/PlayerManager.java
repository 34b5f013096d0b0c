package media.player.core;

import com.calvatix.sharebox.entity.FileCommonBean;

import java.util.ArrayList;

import app.box.JcrcManager;

/**
 * Casts a file (type "doc", "audio", "video", "image") or a web page ("web") to the TV box and
 * opens the box's casting screen (see {@link JcrcManager#openOnScreenPage}).
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public void play(String type, FileCommonBean bean, ArrayList<FileCommonBean> beans, String webTitle, String webUrl) {
        JcrcManager.getInstance().openOnScreenPage(type, bean, beans, webTitle, webUrl);
    }
}
