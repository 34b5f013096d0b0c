/*
 * Audio playback control bar. It inflates its layout into itself, wires a play/pause button, a
 * seek bar scaled 0 to 1000 and two time labels, and drives the MediaPlayerControl given to
 * setMediaPlayer. A self-reposting Runnable keeps the progress current. show starts it, and it
 * stops on hide, while dragging, or when playback is paused. Touches, keys and the seek bar all
 * lead into show, doPauseResume and the player's seek, start and pause calls. setMediaPlayer must
 * come before any of these paths, since several of them call the player without a null check.
 */
package com.calvatix.sharebox.media.video.ijk;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class MediaControllerAudio extends FrameLayout implements MediaControllerView {
    private static final String TAG = MediaControllerAudio.class.getSimpleName();
    /**
     * Milliseconds passed to show after taps, key presses and seeks.
     */
    private static final int DEFAULT_TIMEOUT = 5000;

    private CharSequence playDescription;
    private CharSequence pauseDescription;
    private View.OnClickListener playListener;
    private View.OnClickListener pauseListener;

    private boolean showing = true;
    /**
     * True while the seek bar is touched. updateProgress then returns 0 without touching the
     * views, and the progress tick stops rescheduling itself.
     */
    private boolean dragging;
    private boolean initialized;
    private View rootView;
    private View.OnClickListener nextListener;
    private View.OnClickListener prevListener;
    private Context context;
    private OnVisibilityChangeListener hideListener;
    private ArrayList<View> extraViews = new ArrayList<>();
    private TextView durationView;
    private TextView currentTimeView;
    /**
     * formatTime reuses this buffer through formatter and clears it on each call, so earlier
     * output is not prepended.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    private MediaPlayerControl player;
    private AccessibilityManager accessibilityManager;

    private ProgressBar progressBar;
    private ImageButton pauseButton;

    private boolean keepShown;
    private boolean hasNavigation;

    /**
     * Wraps onHideTimeout, which only calls hide, as a Runnable that can be posted to this view.
     */
    private final Runnable hideAction = () -> onHideTimeout();

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress();
            if (!dragging && showing && player.isPlaying()) {
                // The delay aims at the next whole second of playback. At position 3250 the delay
                // is 750, so the next tick lands near 4000. When updateProgress returns 0, the
                // delay is 1000.
                MediaControllerAudio.this.postDelayed(progressUpdater, 1000 - (pos % 1000));
            }
        }
    };

    private final View.OnClickListener pauseClickListener = view -> onPauseClick(view);

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show posts a progress tick, and the removeCallbacks below cancels it. Setting
            // dragging stops updateProgress from overwriting the thumb while the user moves it.
            show(3600000);

            dragging = true;
            removeCallbacks(progressUpdater);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // Progress is per mille of the duration: 250 of a 240000 ms track seeks to 60000 ms.
            // The long keeps duration times 1000 from overflowing an int for tracks longer than
            // about 35 minutes.
            long newposition = ((long) player.getDuration() * progress) / 1000L;
            player.seekTo((int) newposition);
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // dragging is cleared first because updateProgress does nothing while it is set.
            dragging = false;
            updateProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT);

            post(progressUpdater);
        }
    };
    private final View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = player.getCurrentPosition();
            // Rewinds 5 seconds, for example from 12000 to 7000, and the value is passed on
            // without clamping.
            pos -= 5000;
            player.seekTo(pos);
            updateProgress();
            show(DEFAULT_TIMEOUT);
        }
    };
    private final View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int pos = player.getCurrentPosition();
            // Skips forward 15 seconds from the current position.
            pos += 15000;
            player.seekTo(pos);
            updateProgress();
            show(DEFAULT_TIMEOUT);
        }
    };

    public MediaControllerAudio(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private String formatTime(int timeMs) {
        // Example: 3725000 ms is 3725 s, so hours 1, minutes 2, seconds 5 give "1:02:05". 65000 ms
        // has no hours and gives "01:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void updateEnabledState() {
        try {
            // This step can only disable controls. setEnabled first sets them to the requested
            // state, and this then turns off whatever the player cannot do.
            if (pauseButton != null && player != null && !player.canPause()) {
                pauseButton.setEnabled(false);
            }
            if (progressBar != null && player != null &&
                    !player.canSeekBackward() &&
                    !player.canSeekForward()) {
                progressBar.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // The player lacks the canPause/canSeek methods; leave the controls enabled.
        }
    }

    private void doPauseResume() {
        // Toggles on the player's current state. The matching external listener runs after the
        // player call and gets the pause button as the clicked view.
        if (player.isPlaying()) {
            player.pause();
            if (pauseListener != null) {
                pauseListener.onClick(pauseButton);
            }
        } else {
            player.start();
            if (playListener != null) {
                playListener.onClick(pauseButton);
            }
        }

        // Refreshes the icon so it matches the state just switched to.
        updatePausePlay();
    }

    private void initView(Context context) {
        this.context = context;
        initialized = true;

        // Fetched only once, so reload keeps the same manager.
        if (accessibilityManager == null) {
            accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        // Inflated without a parent and then attached with addView. reload removes it and repeats
        // this, so every view reference is rebound to the new layout.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_ijk_player_controller_audio, null);
        addView(rootView);

        bindViews(rootView);

        // Focus lets key events reach dispatchKeyEvent. FOCUS_AFTER_DESCENDANTS lets the pause
        // button, which requests focus in bindViews, take it first.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    private void bindViews(View view) {
        final Resources res = this.context.getResources();

        playDescription = res.getText(R.string.lockscreen_transport_play_description);
        pauseDescription = res.getText(R.string.lockscreen_transport_pause_description);

        pauseButton = view.findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        progressBar = view.findViewById(R.id.mediacontroller_progress);

        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // A maximum of 1000 matches the per-mille scale used by updateProgress and the seek
            // listener.
            progressBar.setMax(1000);
        }

        durationView = view.findViewById(R.id.time);
        currentTimeView = view.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        // Numbers are formatted with the device's default locale.
        formatter = new Formatter(formatBuilder, Locale.getDefault());


        updateNavigation();
    }

    private void onHideTimeout() {
        hide();
    }

    private void onPauseClick(View view) {
        doPauseResume();
        show(DEFAULT_TIMEOUT);
    }

    private int updateProgress() {
        // Returns 0 without reading the player when there is none or a drag is active.
        if (player == null || dragging) {
            return 0;
        }

        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        JCLog.i(TAG, "duration=" + duration + " | position=" + position);
        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
        }

        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }

        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }

        return position;
    }

    public void updatePausePlay() {
        JCLog.d(TAG, "updatePausePlay");

        if (pauseButton == null) {
            return;
        }

        // While playing, the button shows the pause icon and description, which is the action a
        // tap would take.
        if (player.isPlaying()) {
            pauseButton.setImageResource(R.drawable.button_icon_audio_pause_click_selector);
            pauseButton.setContentDescription(pauseDescription);
        } else {
            pauseButton.setImageResource(R.drawable.button_icon_audio_play_click_selector);
            pauseButton.setContentDescription(playDescription);
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(int timeout) {
        // Refreshes the bar, labels and icon at once, then starts the per-second tick chain.
        updateProgress();
        updatePausePlay();

        // cause the progress bar to be updated even if mediacontroller
        // is not visible
        post(progressUpdater);
    }

    @Override
    public void showDefault() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void addExtraView(@NonNull View view) {
        extraViews.add(view);

        // The added view is forced visible, and the controls are shown again.
        view.setVisibility(View.VISIBLE);
        showDefault();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first down event counts. Repeats and key-up events still fall into the matching
        // case, so they are consumed without acting.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_SPACE:
                if (uniqueDown) {
                    doPauseResume();
                    show(DEFAULT_TIMEOUT);
                    ImageButton pauseBtn = pauseButton;
                    if (pauseBtn != null) {
                        pauseBtn.requestFocus();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Acts only if the player is paused, so a repeated play key does not restart
                // playback.
                if (uniqueDown && !player.isPlaying()) {
                    player.start();
                    updatePausePlay();
                    show(DEFAULT_TIMEOUT);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Pause and stop both just pause, and only if the player is playing.
                if (uniqueDown && player.isPlaying()) {
                    player.pause();
                    updatePausePlay();
                    show(DEFAULT_TIMEOUT);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_CAMERA:
                // don't show the controls for volume adjustment
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                if (uniqueDown) {
                    // Back and menu are always consumed here, even on key-up, so they do not reach
                    // the parent.
                    hide();
                }
                return true;
        }

        // Any other key shows the controls before normal dispatch.
        show(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void hide() {
        // Only the tick chain is stopped; the view's visibility is not changed.
        removeCallbacks(progressUpdater);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return MediaControllerAudio.class.getName();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch is consumed. Down and up show the controls, and cancel stops the progress
        // ticks.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show(0);
                break;
            case MotionEvent.ACTION_UP:
                show(DEFAULT_TIMEOUT);
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(DEFAULT_TIMEOUT);
        // Trackball events refresh the controls but return false, so they are not consumed.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The requested state is applied first, and updateEnabledState may then disable what the
        // player cannot support.
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        updateEnabledState();

        super.setEnabled(enabled);
    }

    @Override
    public void setAnchorView(View view) {
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
        // The icon is refreshed at once. A null player makes this throw when a pause button
        // exists.
        this.player = mediaPlayerControl;
        updatePausePlay();
    }

    private void updateNavigation() {
    }

    public void setOnHideChangeListener(OnVisibilityChangeListener hideListener) {
        this.hideListener = hideListener;
    }

    public void reload(Context context) {
        JCLog.i(TAG, "reload");

        // All children are removed before initView inflates a fresh layout. updatePausePlay then
        // needs a player that is already set.
        removeAllViews();

        initView(context);
        updatePausePlay();
    }

    public void setPlayPauseListeners(View.OnClickListener playListener, View.OnClickListener pauseListener) {
        this.playListener = playListener;
        this.pauseListener = pauseListener;
    }

    public void setNextPrevListeners(View.OnClickListener nextListener, View.OnClickListener prevListener) {
        this.nextListener = nextListener;
        this.prevListener = prevListener;

        // Navigation is flagged as present as soon as the listeners are given, even if they are
        // null.
        hasNavigation = true;
        updateNavigation();
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean isShow);
    }

    public MediaControllerAudio(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MediaControllerAudio(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public MediaControllerAudio(Context context, boolean useFastForward) {
        super(context);
        initView(context);
    }

    public MediaControllerAudio(Context context) {
        this(context, true);
    }
}
