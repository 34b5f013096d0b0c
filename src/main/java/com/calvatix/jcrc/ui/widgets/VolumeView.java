/*
 * Shows a two-part volume button as swapped background images and splits it at half its measured
 * width into a left and a right half. A press fires that half's listener with an optional 30 ms
 * vibration and shows that half pressed until release. The held side is static and shared by all
 * instances. While it is set, a new press counts only if it lands on the same side, and any
 * release clears it.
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

public class VolumeView extends AppCompatImageView {
    private static final String TAG = "VolumeView";

    private static final int AREA_NONE = -1;
    private static final int AREA_LEFT = 0;
    private static final int AREA_RIGHT = 1;

    /**
     * Shared by every VolumeView, so a side held on one view limits presses on the others.
     */
    private static int currentArea = AREA_NONE;

    private Vibrator vibrator;

    /**
     * Measured width in pixels, stored by onMeasure; it is 0 until the first measure pass.
     */
    private int width;

    //区域点击事件
    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;

    public VolumeView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VolumeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VolumeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only the two sides map to listeners; an unset listener gives neither vibration nor callback.
     */
    private void notifyAreaClick(int area) {
        OnClickListener listener = null;
        switch (area) {
            case AREA_LEFT:
                listener = leftClickListener;
                break;
            case AREA_RIGHT:
                listener = rightClickListener;
                break;
        }
        if (listener != null) {
            if (null != vibrator) {
                vibrator.vibrate(30);
            }
            listener.onClick(this);
        }
    }

    /**
     * Example with width 300: x = 150 counts as left and x = 150.5 as right. This method never
     * returns AREA_NONE.
     */
    private int getArea(MotionEvent event) {
        float x = event.getX();
        if (x <= width / 2.0f) {
            return AREA_LEFT;
        }
        return AREA_RIGHT;
    }

    private void initView() {
        setBackgroundResource(R.mipmap.icon_jcrc_volume_normal);
    }

    private void setImage(int area) {
        int drawableId = R.mipmap.icon_jcrc_volume_normal;
        switch (area) {
            case AREA_LEFT:
                drawableId = R.mipmap.icon_jcrc_volume_left_click;
                break;
            case AREA_RIGHT:
                drawableId = R.mipmap.icon_jcrc_volume_right_click;
                break;
        }
        setBackgroundResource(drawableId);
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
        width = getMeasuredWidth();
        JCLog.i(TAG, "onMeasure mWidth=" + width);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int area = getArea(event);
            // A press on the held side repeats the click. A press on the other side while held, on
            // any VolumeView, returns false, and then this view receives no more events from that
            // gesture.
            if (AREA_NONE == currentArea || area == currentArea) {
                currentArea = area;
                setImage(area);
                notifyAreaClick(currentArea);
                return true;
            }
            return false;
        } else if (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction()) {
            // Any ACTION_UP or ACTION_CANCEL releases the held side and shows the normal image.
            currentArea = AREA_NONE;
            setImage(currentArea);
            return true;
        }
        // Moves and other actions go to the base handling and leave the held side unchanged.
        return super.onTouchEvent(event);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setOnRightClickListener(OnClickListener listener) {
        this.rightClickListener = listener;
    }

    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }
}
