/*
 * Shows a round media pad whose images and centre action depend on a play state. Presses on the
 * centre alternate between a play and a pause callback, and the four sectors fire their own
 * listeners. onMeasure fixes the circle centre, and getArea classifies a touch by distance and
 * dominant axis. onTouchEvent draws the pressed image, then notifies, and restores the normal
 * image on release. playState is flipped by centre presses and can also be set from outside with
 * showPlaying and showWaitToPlay, which pick the "playing" or "wait to play" set of images. The
 * held area is static and shared by all instances.
 */
package com.calvatix.jcrc.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;

public class VideoAudioControllerPanelView extends AppCompatImageView {
    private static final String TAG = "VideoAudioControllerPanelView";

    /**
     * These area codes pick the pressed image and listener; AREA_NONE selects the state's normal
     * image.
     */
    private static final int AREA_NONE = -1;
    private static final int AREA_CENTER = 0;
    private static final int AREA_UP = 1;
    private static final int AREA_LEFT = 2;
    private static final int AREA_DOWN = 3;
    private static final int AREA_RIGHT = 4;

    /**
     * This is static and shared by all instances of this class. A held press on one panel blocks
     * new areas on every other panel until ACTION_UP or ACTION_CANCEL.
     */
    private static int currentArea = AREA_NONE;


    /**
     * Centre-disc diameter in pixels, used until setCenterSize replaces it.
     */
    private final int defaultCenterSize = UnitUtil.dpToPx(112.0f);

    final private int playingState = 0;
    final private int waitToPlayState = 1;

    /**
     * The starting -1 matches neither state, but initView sets waitToPlayState before any touch
     * can arrive.
     */
    private int playState = -1;

    private int centerSize;
    /**
     * Outer diameter taken from the measured width; a touch beyond half of it selects nothing.
     */
    private int outerSize;

    private Vibrator vibrator;
    //区域点击事件
    private OnClickListener centerPauseListener;
    private OnClickListener centerPlayListener;
    private OnClickListener upListener;
    private OnClickListener leftListener;
    private OnClickListener downListener;
    private OnClickListener rightListener;

    //圆心
    private float centerX;
    private float centerY;

    public VideoAudioControllerPanelView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VideoAudioControllerPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoAudioControllerPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * In the centre case the state flips before the null check, so a press toggles play and pause
     * even when the chosen listener is unset; only the vibration and callback are skipped.
     */
    private void notifyAreaClick(int area) {
        OnClickListener listener = null;
        switch (area) {
            case AREA_CENTER:
                // Example: from waitToPlay, a centre press calls the play listener and moves to
                // playing; the next centre press calls the pause listener and moves back.
                if (waitToPlayState == playState) {
                    listener = centerPlayListener;
                    playState = playingState;
                } else {
                    listener = centerPauseListener;
                    playState = waitToPlayState;
                }
                break;
            case AREA_UP:
                listener = upListener;
                break;
            case AREA_LEFT:
                listener = leftListener;
                break;
            case AREA_DOWN:
                listener = downListener;
                break;
            case AREA_RIGHT:
                listener = rightListener;
                break;
        }

        if (listener != null) {
            if (null != vibrator) {
                vibrator.vibrate(30);
            }
            listener.onClick(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first press while nothing is held counts; a press while any panel of this class
        // is held is swallowed without a click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (AREA_NONE == currentArea) {
                currentArea = getArea(event);
                // The image is chosen before notifyAreaClick toggles the state. So from waitToPlay
                // the pressed image is wait_to_play_click_center, and the release then shows
                // playing_normal.
                setPanelImage(currentArea);
                notifyAreaClick(currentArea);
            }
            return true;
        } else if (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction()) {
            // Release clears the shared hold and shows the normal image for whatever state the
            // press left.
            currentArea = AREA_NONE;
            setPanelImage(currentArea);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Example with a 400 px view and centerSize 112: a touch at (60, 210) gives offsets (-140, 10)
     * and a distance of about 140.4. That is within 200 but beyond 56, and |-140| > |10| with x
     * negative, so the result is AREA_LEFT. Diagonal ties go to up or down.
     */
    private int getArea(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float relativeX = x - centerX;
        float relativeY = y - centerY;
        double distance = Math.sqrt(relativeX * relativeX + relativeY * relativeY);
        if (distance > outerSize / 2.0f) {
            return AREA_NONE;
        }
        if (distance >= AREA_CENTER && distance <= centerSize / 2.0f) {
            return AREA_CENTER;
        }

        if (Math.abs(relativeX) > Math.abs(relativeY)) {
            if (relativeX < 0) {
                return AREA_LEFT;
            }
            if (relativeX > 0) {
                return AREA_RIGHT;
            }
        } else {
            if (relativeY < 0) {
                return AREA_UP;
            }
            if (relativeY > 0) {
                return AREA_DOWN;
            }
        }
        return AREA_NONE;
    }

    private void initView() {
        this.playState = waitToPlayState;
        this.centerSize = defaultCenterSize;
        setBackgroundResource(R.mipmap.jcrc_video_audio_controller_panel_wait_to_play_normal);
    }

    /**
     * Every area has a pressed image for each state; the default branch covers AREA_NONE and shows
     * the resting image for the current state.
     */
    private void setPanelImage(int area) {
        int drawableId;
        switch (area) {
            case AREA_CENTER:
                if (waitToPlayState == playState) {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_wait_to_play_click_center;
                } else {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_playing_click_center;
                }
                break;
            case AREA_UP:
                if (waitToPlayState == playState) {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_wait_to_play_click_up;
                } else {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_playing_click_up;
                }
                break;
            case AREA_LEFT:
                if (waitToPlayState == playState) {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_wait_to_play_click_left;
                } else {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_playing_click_left;
                }
                break;
            case AREA_DOWN:
                if (waitToPlayState == playState) {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_wait_to_play_click_down;
                } else {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_playing_click_down;
                }
                break;
            case AREA_RIGHT:
                if (waitToPlayState == playState) {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_wait_to_play_click_right;
                } else {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_playing_click_right;
                }
                break;
            default:
                if (waitToPlayState == playState) {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_wait_to_play_normal;
                } else {
                    drawableId = R.mipmap.jcrc_video_audio_controller_panel_playing_normal;
                }
        }
        setBackgroundResource(drawableId);
    }

    /**
     * Sets the playing state from outside and shows its normal image, so the next centre press
     * calls the pause listener; the held area is not touched.
     */
    public void showPlaying() {
        this.playState = playingState;
        setPanelImage(AREA_NONE);
    }

    /**
     * Sets the waiting state from outside and shows its normal image, so the next centre press
     * calls the play listener.
     */
    public void showWaitToPlay() {
        this.playState = waitToPlayState;
        setPanelImage(AREA_NONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both centre coordinates come from the width, so the view should be laid out square.
        outerSize = getMeasuredWidth();
        JCLog.i(TAG, "onMeasure mSize=" + outerSize);
        this.centerX = outerSize / 2.0f;
        this.centerY = outerSize / 2.0f;
    }

    public void setCenterSize(int centerSize) {
        this.centerSize = centerSize;
    }

    public void setOnCenterPauseClickListener(OnClickListener listener) {
        this.centerPauseListener = listener;
    }

    public void setOnCenterPlayClickListener(OnClickListener listener) {
        this.centerPlayListener = listener;
    }

    public void setOnDownClickListener(OnClickListener listener) {
        this.downListener = listener;
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        this.leftListener = listener;
    }

    public void setOnRightClickListener(OnClickListener listener) {
        this.rightListener = listener;
    }

    public void setOnUpClickListener(OnClickListener listener) {
        this.upListener = listener;
    }

    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }
}
