package app.core.common.helper.tv.play;

import android.app.Activity;

import lib.core.app.action.media.browse.MediaLauncher;

/**
 * Plays a box media file on the TV box (see {@link MediaLauncher#directPlay}).
 */
public class DirectPlayManager {

    private static final DirectPlayManager INSTANCE = new DirectPlayManager();

    private DirectPlayManager() {
    }

    public static DirectPlayManager getInstance() {
        return INSTANCE;
    }

    public void play(Activity activity, String remotePath) {
        MediaLauncher.getInstance().directPlay(activity, remotePath);
    }
}
