/*
 * Plays a URI through either Android's MediaPlayer or ijkplayer wrapped in a TextureMediaPlayer,
 * draws the picture on a child TextureView and exposes the player to a control panel through
 * MediaPlayerControl. Two fields drive the logic: currentState records what the player has
 * actually reached, and targetState records what callers last asked for, so a start() issued while
 * preparing is carried out later by handlePrepared. openUri releases any old player, builds a new
 * one, binds it to the texture if that already exists and prepares it asynchronously; otherwise
 * the texture listener binds it once the surface appears. Player events go to private handlers
 * that update state first and then call the listeners set from outside.
 */
package com.calvatix.sharebox.media.video.ijk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvatix.framwork.log.JCLog;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

/**
 * Video view of the players: a TextureView the picture is drawn on, the player behind it and the
 * control panel (MediaControllerView) it drives. Also plays audio-only files (the music screen).
 */
public class IjkVideoView extends FrameLayout implements MediaControllerView.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * Values for setPlayer: any value other than 1 builds an IjkMediaPlayer in openVideo, and only
     * 3 adds the TextureMediaPlayer wrapper.
     */
    public static final int PV_PLAYER_ANDROID_MEDIA_PLAYER = 1;
    public static final int PV_PLAYER_IJK_MEDIA_PLAYER = 3;

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED pass isInPlaybackState, which gates
     * start, pause, seek, duration and position calls into the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * The two states differ while preparing, e.g. start() during PREPARING leaves currentState at
     * 1 and sets targetState to 3 until handlePrepared starts the player.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private Uri uri;
    private boolean local;
    private String cacheKey;
    private int playerType = PV_PLAYER_IJK_MEDIA_PLAYER;
    /**
     * Fallback for getDuration when the player is not ready or reports zero or less.
     */
    private long knownDuration;
    /**
     * Position in ms asked for by seekTo before the player could seek; handlePrepared replays it,
     * and openUri drops it for a new file.
     */
    private int seekWhenPrepared;
    /**
     * Last percentage from the buffering listener, reset to 0 for each new player.
     */
    private int bufferPercent;

    private IMediaPlayer mediaPlayer;
    private MediaControllerView mediaController;
    private TextureView textureView;
    /**
     * Non-null only while the TextureView's surface exists; bindSurface does nothing while it is
     * null.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Wrapper made for players other than TextureMediaPlayer, kept so bindSurface can release it
     * after creating the next one.
     */
    private Surface videoSurface;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all constructors: adds the full-size TextureView and ties its surface lifecycle to
     * the player, so a player opened before the surface exists gets it as soon as it appears.
     */
    private void init(Context context) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                // Covers the case where openVideo ran first and its own bindSurface call returned
                // early for lack of a texture.
                bindSurface();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                surfaceTexture = null;
                if (mediaPlayer != null) {
                    // Detaches the player from the surface being destroyed; returning true lets
                    // the TextureView release the SurfaceTexture itself.
                    mediaPlayer.setSurface(null);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** 1 = Android's MediaPlayer, 3 = ijkplayer (behind a TextureMediaPlayer). */
    public void setPlayer(int playerType) {
        // Takes effect at the next openVideo; a player already open keeps its type.
        this.playerType = playerType;
    }

    /** Duration the box reports for a streamed file; used while the stream does not tell its own. */
    public void setDuration(long duration) {
        this.knownDuration = duration;
    }

    public void setVideoURI(Uri uri) {
        // Opens without starting; because targetState is kept, a start requested earlier still
        // applies once this file is prepared.
        openUri(uri, false);
    }

    /**
     * cacheKey is read only by the log line in openVideo. The start() call finds the player still
     * preparing, so it only sets targetState and handlePrepared does the real start.
     */
    public void startPlay(Uri uri, boolean isLocal, String cacheKey) {
        this.cacheKey = cacheKey;
        openUri(uri, isLocal);
        start();
    }

    public void openUri(Uri uri, boolean isLocal) {
        this.uri = uri;
        this.local = isLocal;
        // A pending seek belongs to the previous file, so it is cleared before opening the next
        // one.
        this.seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // With no URI there is nothing to open; the current player and state stay as they are.
        if (uri == null) {
            return;
        }
        // Releases the old player but keeps targetState, which carries a pending start request
        // over to the new player.
        release(false);
        JCLog.i(TAG, "openVideo uri=" + uri + " local=" + local + " key=" + cacheKey + " player=" + playerType);
        try {
            IMediaPlayer player = playerType == PV_PLAYER_ANDROID_MEDIA_PLAYER
                    ? new AndroidMediaPlayer() : new IjkMediaPlayer();
            if (playerType == PV_PLAYER_IJK_MEDIA_PLAYER) {
                // The wrapper takes the SurfaceTexture directly in bindSurface instead of a
                // Surface.
                player = new TextureMediaPlayer(player);
            }
            mediaPlayer = player;
            bufferPercent = 0;
            // Listeners are attached before prepareAsync so no prepared or error event can be
            // missed.
            player.setOnPreparedListener(this::handlePrepared);
            player.setOnCompletionListener(this::handleCompletionEvent);
            player.setOnErrorListener(this::handleError);
            player.setOnInfoListener(this::handleInfo);
            player.setOnBufferingUpdateListener((mp, percent) -> bufferPercent = percent);
            player.setDataSource(getContext(), uri);
            // Binds now if the texture already exists; otherwise the texture listener does it
            // later.
            bindSurface();
            player.prepareAsync();
            currentState = STATE_PREPARING;
            // The panel is re-bound but stays disabled, since PREPARING is not a playback state;
            // handlePrepared enables it.
            attachMediaController();
        } catch (Exception e) {
            JCLog.e(TAG, "openVideo failed: " + e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Reports the failure through the same path as player errors; mediaPlayer may hold the
            // new player or be null if construction itself threw.
            handleError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Needs both a player and a texture; it is called from openVideo and from the texture
     * listener, and whichever of them runs second does the work.
     */
    private void bindSurface() {
        if (mediaPlayer == null || surfaceTexture == null) {
            return;
        }
        if (mediaPlayer instanceof TextureMediaPlayer) {
            ((TextureMediaPlayer) mediaPlayer).setSurfaceTexture(surfaceTexture);
        } else {
            // The old Surface is released only after the player has switched to the new one.
            Surface previous = videoSurface;
            videoSurface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(videoSurface);
            if (previous != null) {
                previous.release();
            }
        }
    }

    /**
     * Order matters: outside listener, then enabling the panel, then the pending seek, which now
     * passes isInPlaybackState and clears seekWhenPrepared, then the deferred start.
     */
    private void handlePrepared(IMediaPlayer mp) {
        currentState = STATE_PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (mediaController != null) {
            mediaController.setEnabled(true);
        }
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }
        // targetState is PLAYING when start() ran during preparation, as startPlay does.
        if (targetState == STATE_PLAYING) {
            start();
            if (mediaController != null) {
                mediaController.show();
            }
        }
    }

    /**
     * Marks completion in both states so the next start() seeks to 0 before playing.
     */
    private void handleCompletionEvent(IMediaPlayer mp) {
        currentState = STATE_PLAYBACK_COMPLETED;
        targetState = STATE_PLAYBACK_COMPLETED;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    /**
     * Returns true so the player treats the error as handled.
     */
    private boolean handleError(IMediaPlayer mp, int what, int extra) {
        JCLog.e(TAG, "error " + what + "," + extra);
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        if (mediaController != null) {
            mediaController.hide();
        }
        if (onErrorListener != null) {
            onErrorListener.onError(mp, what, extra);
        }
        return true;
    }

    private boolean handleInfo(IMediaPlayer mp, int what, int extra) {
        // With no listener set, the info event is reported as not handled.
        return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
    }

    /** After the end of the file: the panel stays up showing "play", which restarts from the start. */
    public void handleCompletion() {
        // show(0) keeps the panel up without a timeout, and the completed state makes the next
        // start() restart from 0.
        currentState = STATE_PLAYBACK_COMPLETED;
        targetState = STATE_PLAYBACK_COMPLETED;
        if (mediaController != null) {
            mediaController.show(0);
        }
    }

    public void setMediaController(MediaControllerView controller) {
        // The old panel is hidden before the new one takes its place.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mediaController != null) {
            // This view serves as both the panel's player and its anchor; the panel is enabled
            // only while the player can take commands.
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public boolean isControllerShowing() {
        return mediaController != null && mediaController.isShowing();
    }

    public void toggleMediaControlsVisibility() {
        if (mediaController == null) {
            return;
        }
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet: nothing to stop
            }
            // Release runs even when stop threw because the player was not prepared.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clearing targetState too means a later open does not start playing by itself.
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /** Drops the player; with clearTargetState the view also forgets that it should be playing. */
    public void release(boolean clearTargetState) {
        // Without a player this changes nothing, not even the state fields.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // When not ready, only the request is recorded; handlePrepared acts on it.
        if (isInPlaybackState()) {
            if (currentState == STATE_PLAYBACK_COMPLETED) {
                // Playing again after the end starts from the beginning.
                mediaPlayer.seekTo(0);
            }
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // targetState becomes PAUSED either way, so a pause during preparation cancels an earlier
        // start request.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // -1 when not ready; a value of zero or less falls back to knownDuration, e.g. a stream
        // reporting 0 with knownDuration 90000 gives 90000. The long is narrowed to int for the
        // panel interface.
        long duration = isInPlaybackState() ? mediaPlayer.getDuration() : -1;
        if (duration <= 0 && knownDuration > 0) {
            duration = knownDuration;
        }
        return (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            // Negative positions are clamped to 0, and a seek that reaches the player clears any
            // pending one.
            mediaPlayer.seekTo(msec < 0 ? 0 : msec);
            seekWhenPrepared = 0;
        } else {
            // Stored as given; handlePrepared later sends it back through this method, which
            // clamps it then.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 when there is no player.
        return mediaPlayer != null ? bufferPercent : 0;
    }

    @Override
    public boolean canPause() {
        // The panel is told pause and both seek directions are allowed for every source.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Each outside listener runs from the matching private handler, after the internal state for
     * that event is set.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }
}
