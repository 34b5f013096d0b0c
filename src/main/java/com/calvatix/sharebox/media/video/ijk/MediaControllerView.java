package com.calvatix.sharebox.media.video.ijk;

import android.view.View;

/**
 * What IjkVideoView needs from a playback control panel (MediaControllerVideo, MediaControllerAudio):
 * show/hide it and hand it the player it drives.
 */
public interface MediaControllerView {
    int DEFAULT_TIMEOUT = 5000;

    boolean isShowing();

    /**
     * @param timeout ms until the panel hides itself; 0 keeps it shown
     */
    void show(int timeout);

    void hide();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaPlayerControl player);

    default void show() {
        show(DEFAULT_TIMEOUT);
    }

    default void showDefault() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows an extra view together with the panel; it is hidden again with the panel. */
    default void showAnchored(View view) {
        view.setVisibility(View.VISIBLE);
        show();
    }

    default void addExtraView(View view) {
        showAnchored(view);
    }

    /** The player as the panel sees it. */
    interface MediaPlayerControl extends android.widget.MediaController.MediaPlayerControl {
    }
}
