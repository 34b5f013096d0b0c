/*
 * Holds the route URI, command keys and extra names for syncing video playback. The command keys
 * cover transport, seeking and volume changes, plus finish and replay. The private constructor
 * keeps it a holder of constants only.
 */
package com.calvatix.sharebox.route.video;

public class VideoSyncUris {

    /**
     * Unlike the image and document routes, this URI carries the v2 segment.
     */
    public final static String VIDEO_SYNC_START_URI = "jcrc://android/v2/rcme/start_video_sync";

    public final static String MEDIA_KEY = "media";
    public final static String START_VIDEO_SYNC_KEY = "start_video_sync";
    public final static String FFWD_KEY = "video_sync_ffwd";
    public final static String REW_KEY = "video_sync_rew";
    public final static String PLAY_KEY = "video_sync_play";
    public final static String PAUSE_KEY = "video_sync_pause";
    public final static String PREV_KEY = "video_sync_prev";
    public final static String NEXT_KEY = "video_sync_next";
    public final static String SEEK_KEY = "video_seek";
    public final static String PLAY_PAUSE_KEY = "video_play_pause";
    public final static String TOGGLE_VOLUME_KEY = "video_toggle_volume";
    public final static String VOLUME_CHANGE_KEY = "video_volume_change";
    public final static String FINISH_SYNC_KEY = "video_sync_finish";
    public final static String REPLAY_KEY = "video_sync_replay";


    /**
     * These extra names are capitalised, unlike the lowercase command keys above, and must be
     * matched exactly wherever they are read.
     */
    public final static String SEEK_TO_EXTRA = "SeekTo";
    public final static String VOLUME_EXTRA = "Volume";

    private VideoSyncUris() {
    }

}
