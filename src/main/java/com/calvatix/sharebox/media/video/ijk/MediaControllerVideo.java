/*
 * A FrameLayout overlay of playback controls drives a MediaPlayerControl: a pause/play button, a
 * seek bar with current and total time labels, a screen-change button and a background that hides
 * the overlay when tapped. show(timeout) makes the overlay visible, refreshes the progress and the
 * pause icon, starts a progress runnable that re-posts itself, and schedules a hide runnable.
 * hide() cancels both runnables, sets the view GONE, notifies the visibility listener and hides
 * the anchored views. Touches, key presses, seek drags and button clicks all end in show or hide.
 * setMediaPlayer must be called before show, clicks or key handling, because those paths call the
 * player without a null check.
 */
package com.calvatix.sharebox.media.video.ijk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;

public class MediaControllerVideo extends FrameLayout implements MediaControllerView {
    private static final String TAG = "MediaControllerVideo";
    /**
     * Auto-hide delay in milliseconds that most callers pass to show.
     */
    private static final int DEFAULT_TIMEOUT = 5000;

    private MediaPlayerControl mPlayer;
    private MediaControllerVideo.OnVisibilityChangeListener mOnHideListener;
    private boolean mShowing;
    private boolean mDragging;
    private ProgressBar mProgressBar;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private boolean mInitialized;
    private ImageButton mPauseButton;
    private CharSequence mPlayDescription;
    private CharSequence mPauseDescription;
    private ImageView mScreenChangeButton;
    /**
     * Views made visible through showAnchored; hide makes each one GONE and then empties the list,
     * so the list only lasts for one shown period.
     */
    private ArrayList<View> mAnchoredViews = new ArrayList<>();
    private boolean mFastForwardEnabled;

    private AccessibilityManager mAccessibilityManager;

    private View.OnClickListener mAltClickListener = null;

    private View mBackgroundView;

    private View mRoot;

    StringBuilder mFormatBuilder;
    Formatter mFormatter;

    private Context mContext;
    private boolean mNextPrevVisible;

    /**
     * Posted by show when the timeout is non-zero. Both show and hide remove it before anything
     * else, so at most one hide from this view's own posting is pending.
     */
    private final Runnable mHideRunnable = () -> {
        onHideTimeout();
    };
    private final Runnable mShowProgressRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = MediaControllerVideo.this.updateProgress();
            if (!MediaControllerVideo.this.mDragging && MediaControllerVideo.this.mShowing && MediaControllerVideo.this.mPlayer.isPlaying()) {
                // Re-posts so the next tick falls on the next whole second of playback, for
                // example pos 12345 gives a delay of 1000 - 345 = 655 ms, landing at 13000. The
                // loop stops while dragging, while hidden or while paused, and restarts on the
                // next show or drag release.
                MediaControllerVideo.this.postDelayed(MediaControllerVideo.this.mShowProgressRunnable, (long)(1000 - pos % 1000));
            }

        }
    };
    private final android.view.View.OnClickListener mPauseListener = (view) -> {
        onPauseClick(view);
    };
    private View.OnClickListener mScreenChangeListener = null;
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the overlay up for the whole drag. Removing the progress
            // runnable stops ticks from moving the thumb under the finger, and mDragging also
            // makes updateProgress return early.
            MediaControllerVideo.this.show(3600000);
            MediaControllerVideo.this.mDragging = true;
            MediaControllerVideo.this.removeCallbacks(MediaControllerVideo.this.mShowProgressRunnable);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                // Maps the 0..1000 bar scale to milliseconds, for example duration 200000 and
                // progress 250 give 50000. The long cast keeps the product from overflowing int,
                // since 10800000 ms (three hours) times 1000 already exceeds the int range.
                long newPosition = (long)MediaControllerVideo.this.mPlayer.getDuration() * progress / 1000L;
                // Seeks on every user move during the drag, not only on release, and updates the
                // current-time label directly because updateProgress is suppressed while dragging.
                MediaControllerVideo.this.mPlayer.seekTo((int)newPosition);
                if (MediaControllerVideo.this.mCurrentTime != null) {
                    MediaControllerVideo.this.mCurrentTime.setText(MediaControllerVideo.this.formatTime((int)newPosition));
                }

            }
        }

        // Ends the drag in order: clear the flag so updateProgress works again, refresh the labels
        // and icon, replace the one-hour timeout with the default, then restart the tick loop.
        public void onStopTrackingTouch(SeekBar bar) {
            MediaControllerVideo.this.mDragging = false;
            MediaControllerVideo.this.updateProgress();
            MediaControllerVideo.this.updatePausePlay();
            MediaControllerVideo.this.show(DEFAULT_TIMEOUT);
            MediaControllerVideo.this.post(MediaControllerVideo.this.mShowProgressRunnable);
        }
    };
    private final OnClickListener mRewindListener = new OnClickListener() {
        public void onClick(View v) {
            int pos = MediaControllerVideo.this.mPlayer.getCurrentPosition();
            // Rewind jumps back 5000 ms, while the forward listener below jumps 15000 ms. Neither
            // clamps the value before passing it to seekTo.
            pos -= 5000;
            MediaControllerVideo.this.mPlayer.seekTo(pos);
            MediaControllerVideo.this.updateProgress();
            MediaControllerVideo.this.show(DEFAULT_TIMEOUT);
        }
    };
    private final OnClickListener mForwardListenerField = new OnClickListener() {
        public void onClick(View v) {
            int pos = MediaControllerVideo.this.mPlayer.getCurrentPosition();
            pos += 15000;
            MediaControllerVideo.this.mPlayer.seekTo(pos);
            MediaControllerVideo.this.updateProgress();
            MediaControllerVideo.this.show(DEFAULT_TIMEOUT);
        }
    };
    private OnClickListener mNextListener;
    private OnClickListener mPrevListener;

    public MediaControllerVideo(Context context, boolean useFastForward) {
        super(context);
        this.initView(context);
    }

    public MediaControllerVideo(Context context) {
        this(context, true);
    }

    /**
     * Shared by every constructor and by reload. It inflates the layout as the only child, wires
     * the controls, and makes this view focusable so that key events reach dispatchKeyEvent.
     */
    private void initView(Context context) {
        this.mContext = context;
        this.mInitialized = true;
        this.mShowing = false;
        if(mAccessibilityManager == null) {
            this.mAccessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied, and addView gives the root default FrameLayout params.
        View v = LayoutInflater.from(this.mContext).inflate(R.layout.view_ijk_player_controller_video, null);
        this.addView(v);
        this.mRoot = v;
        this.findControls(v);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // This view takes focus only when no descendant, such as the pause button, takes it.
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        this.requestFocus();
    }

    private void findControls(View view) {
        Resources res = this.mContext.getResources();

        this.mBackgroundView = view.findViewById(R.id.v_background);
        this.mBackgroundView.setOnClickListener((background -> onBackgroundClick(background)));

        this.mScreenChangeButton = view.findViewById(R.id.iv_screen_change);
        // On first construction the field initializer has already set this to null, so this only
        // takes effect during reload, where it reapplies a listener set earlier with
        // setScreenChangeListener.
        if(mScreenChangeListener != null){
            this.mScreenChangeButton.setOnClickListener(mScreenChangeListener);
        }

        this.mPlayDescription = res.getText(R.string.lockscreen_transport_play_description);
        this.mPauseDescription = res.getText(R.string.lockscreen_transport_pause_description);
        this.mPauseButton = view.findViewById(R.id.pause);
        if (this.mPauseButton != null) {
            this.mPauseButton.requestFocus();
            this.mPauseButton.setOnClickListener(this.mPauseListener);
        }

        this.mProgressBar = view.findViewById(R.id.mediacontroller_progress);
        if (this.mProgressBar != null) {
            if (this.mProgressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar)this.mProgressBar;
                seeker.setOnSeekBarChangeListener(this.mSeekListener);
            }

            // The bar works in thousandths of the duration, matching the 1000 factors in
            // updateProgress and the seek listener.
            this.mProgressBar.setMax(1000);
        }

        this.mEndTime = view.findViewById(R.id.time);
        this.mCurrentTime = view.findViewById(R.id.time_current);
        this.mFormatBuilder = new StringBuilder();
        // The Formatter appends into mFormatBuilder, which formatTime clears before each use.
        this.mFormatter = new Formatter(this.mFormatBuilder, Locale.getDefault());
        this.installPrevNextListeners();
    }

    private void onBackgroundClick(View view) {
        hide();
    }

    private void onHideTimeout() {
        hide();
    }

    /**
     * Toggles playback and restarts the default auto-hide countdown.
     */
    private void onPauseClick(View view){
        this.doPauseResume();
        this.show(DEFAULT_TIMEOUT);
    }

    /**
     * Disable pause or seek buttons if the stream cannot be paused or seeked.
     */
    private void updateButtonStates() {
        // Only ever disables. setEnabled turns both controls on and then calls this again, so
        // whatever the player cannot do ends up disabled once more.
        try {

            if (mPauseButton != null && mPlayer != null && !mPlayer.canPause()){
                mPauseButton.setEnabled(false);
            }

            // The bar is disabled only when seeking is impossible in both directions.
            if (mProgressBar != null && mPlayer != null && !mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
                mProgressBar.setEnabled(false);
            }

        } catch (IncompatibleClassChangeError ex) {
            // A player without these methods is treated as pausable and seekable.
        }
    }

    private void doPauseResume() {
        if (this.mPlayer.isPlaying()) {
            this.mPlayer.pause();
        } else {
            this.mPlayer.start();
        }

        this.updatePausePlay();
    }

    public void updatePausePlay() {
        JCLog.d(TAG, "updatePausePlay");

        if (this.mPauseButton != null) {
            if (this.mPlayer.isPlaying()) {
                this.mPauseButton.setImageResource(R.mipmap.ic_media_pause);
                this.mPauseButton.setContentDescription(this.mPauseDescription);
            } else {
                this.mPauseButton.setImageResource(R.mipmap.ic_media_play);
                this.mPauseButton.setContentDescription(this.mPlayDescription);
            }

        }
    }

    /**
     * 更新播放进度
     */
    private int updateProgress() {
        // Returns 0 without touching the views while dragging or when no player is set. This stops
        // ticks from overwriting the time that the seek listener shows.
        if (this.mPlayer != null && !this.mDragging) {
            int position = this.mPlayer.getCurrentPosition();
            int duration = this.mPlayer.getDuration();
            JCLog.i(TAG, "duration=" + duration + " | position=" + position);
            // The duration > 0 guard avoids division by zero when the duration is not yet known.
            // For example, position 30000 and duration 120000 give a progress of 250.
            if (this.mProgressBar != null && duration > 0) {
                // Uses long arithmetic because position times 1000 would overflow int for
                // positions past about 35 minutes.
                long pos = 1000L * position / duration;
                this.mProgressBar.setProgress((int)pos);
            }

            if (this.mEndTime != null) {
                this.mEndTime.setText(this.formatTime(duration));
            }

            if (this.mCurrentTime != null) {
                this.mCurrentTime.setText(this.formatTime(position));
            }

            return position;
        } else {
            return 0;
        }
    }

    /**
     * 将毫秒时长转成:格式
     * @param timeMs ms
     */
    private String formatTime(int timeMs) {
        // For example, 3725000 ms is 3725 s, which prints as 1:02:05, and 65000 ms prints as
        // 01:05. Hours are not wrapped, so 100 hours prints as 100:00:00.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to the builder, so it is emptied first, otherwise earlier results
        // would be prefixed.
        this.mFormatBuilder.setLength(0);
        return hours > 0 ? this.mFormatter.format("%d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)}).toString() : this.mFormatter.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)}).toString();
    }

    @Override
    public boolean isShowing() {
        return this.mShowing;
    }

    /**
     * 显示view
     * @param timeout 多长时间后自动隐藏（0 则一直显示，且不自动隐藏）
     */
    @Override
    public void show(int timeout) {
        JCLog.d(TAG, "show");

        Context ctx = this.mContext;
        if ((ctx instanceof Activity) && ((Activity)ctx).isFinishing()) {
            // don't show the controller after the activity is finished.
        } else {
            // The first-show steps run only on the hidden-to-shown transition. Repeated calls only
            // refresh the icon, kick the tick loop and reset the timeout.
            if (!this.mShowing && this.mRoot != null) {
                this.updateProgress();
                if (this.mPauseButton != null) {
                    this.mPauseButton.requestFocus();
                }

                this.updateButtonStates();
                setVisibility(VISIBLE);
                this.mShowing = true;
                if (this.mOnHideListener != null) {
                    // The listener receives false when the overlay appears and true when hide
                    // runs.
                    this.mOnHideListener.onVisibilityChanged(false);
                }
            }

            this.updatePausePlay();
            this.post(this.mShowProgressRunnable);
            // With 0, no hide is scheduled, but a hide already pending from an earlier call is not
            // removed either.
            if (timeout != 0) {
                this.removeCallbacks(this.mHideRunnable);
                this.postDelayed(this.mHideRunnable, timeout);
            }

        }
    }

    @Override
    public void show() {
        this.show(DEFAULT_TIMEOUT);
    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void showAnchored(@NonNull View view) {
        // Adding the same view twice stores it twice. All copies are hidden and cleared together
        // on hide.
        this.mAnchoredViews.add(view);
        view.setVisibility(android.view.View.VISIBLE);
        this.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a press acts. Repeats and the matching ACTION_UP are still
        // consumed for the handled keys below.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        switch(keyCode) {
            // Back and Menu are consumed whether or not the overlay is showing, so they are not
            // passed on while this view is in the dispatch path.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                if (uniqueDown) {
                    this.hide();
                }

                return true;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (uniqueDown) {
                    this.doPauseResume();
                    this.show(DEFAULT_TIMEOUT);
                    if (this.mPauseButton != null) {
                        this.mPauseButton.requestFocus();
                    }
                }

                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (uniqueDown) {
                    this.doPauseResume();
                    this.show(DEFAULT_TIMEOUT);
                    if (this.mPauseButton != null) {
                        this.mPauseButton.requestFocus();
                    }
                }

                return true;
            // Stop only pauses playback, and only when playing.
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (uniqueDown && this.mPlayer.isPlaying()) {
                    this.mPlayer.pause();
                    this.updatePausePlay();
                    this.show(DEFAULT_TIMEOUT);
                }

                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (uniqueDown && !this.mPlayer.isPlaying()) {
                    this.mPlayer.start();
                    this.updatePausePlay();
                    this.show(DEFAULT_TIMEOUT);
                }

                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (uniqueDown && this.mPlayer.isPlaying()) {
                    this.mPlayer.pause();
                    this.updatePausePlay();
                    this.show(DEFAULT_TIMEOUT);
                }

                return true;
            // These keys pass through without showing the overlay.
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return super.dispatchKeyEvent(event);
            default:
                // Any other key shows the overlay before normal dispatch, so key navigation keeps
                // it visible.
                this.show(DEFAULT_TIMEOUT);
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void hide() {
        JCLog.d(TAG, "hide");

        // The hide runnable is removed even when already hidden, and anchored views are hidden
        // unconditionally below.
        this.removeCallbacks(this.mHideRunnable);
        if (this.mShowing) {
            this.removeCallbacks(this.mShowProgressRunnable);
            setVisibility(GONE);
            this.mShowing = false;
            if (this.mOnHideListener != null) {
                this.mOnHideListener.onVisibilityChanged(true);
            }
        }

        Iterator<View> iterator = this.mAnchoredViews.iterator();

        while(iterator.hasNext()) {
            View view = iterator.next();
            view.setVisibility(android.view.View.GONE);
        }

        this.mAnchoredViews.clear();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return MediaControllerVideo.class.getName();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pressing shows the overlay with no new timeout, releasing starts the default countdown,
        // and a cancelled gesture hides it. Every touch that reaches this view is consumed.
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.show(0);
                break;
            case MotionEvent.ACTION_UP:
                this.show(DEFAULT_TIMEOUT);
                break;
            case MotionEvent.ACTION_CANCEL:
                this.hide();
        }

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        this.show(DEFAULT_TIMEOUT);
        // Returning false lets the trackball event continue to other handlers after showing the
        // overlay.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.mPauseButton != null) {
            this.mPauseButton.setEnabled(enabled);
        }

        if (this.mProgressBar != null) {
            this.mProgressBar.setEnabled(enabled);
        }

        this.updateButtonStates();
        super.setEnabled(enabled);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.mPlayer = player;
        // Syncs the pause icon to the new player's state immediately. The player must not be null
        // here, since updatePausePlay calls it.
        this.updatePausePlay();
    }

    private void installPrevNextListeners() {

    }

    public void setOnHideChangeListener(MediaControllerVideo.OnVisibilityChangeListener listener) {
        this.mOnHideListener = listener;
    }

    public void setScreenChangeListener(View.OnClickListener screenChangeListener){
        // Stored as well as applied, so that reload, which creates a new button, can attach it
        // again.
        this.mScreenChangeListener = screenChangeListener;
        if(this.mScreenChangeButton != null){
            this.mScreenChangeButton.setOnClickListener(screenChangeListener);
        }
    }

    /**
     * Discards the inflated children and rebuilds them with the given context. initView resets
     * mShowing, so the following show takes the full first-show path on the new views.
     */
    public void reload(Context context){
        JCLog.i(TAG, "reload");
        removeAllViews();
        initView(context);
        show();
    }

    public MediaControllerVideo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public void setNextPrevListeners(OnClickListener next, OnClickListener prev) {
        this.mNextListener = next;
        this.mPrevListener = prev;
        this.mNextPrevVisible = true;
        this.installPrevNextListeners();
    }

    public MediaControllerVideo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public MediaControllerVideo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }

    /**
     * The argument is true when hide ran and false when show made the overlay appear.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean visible);
    }
}
