/*
 * Shows a round remote-control pad as swapped background images and turns touches into clicks on a
 * centre disc and four direction sectors. Unlike the measured-size panels, the active circle's
 * diameter comes from panelSize, which defaults to 250 dp and can be set. Only the circle's centre
 * comes from the measured width, stored in onMeasure. getArea classifies each press against those
 * values. onTouchEvent fires the matching listener once per press and shows the pressed image
 * until the finger lifts or the gesture is cancelled.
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

public class JcrcRemoteControllerPanelView extends AppCompatImageView {
    private static final String TAG = "ControllerPanelView";

    /**
     * These area codes select both the pressed image and the listener; AREA_NONE means nothing is
     * held.
     */
    private static final int AREA_NONE = -1;
    private static final int AREA_CENTER = 0;
    private static final int AREA_UP = 1;
    private static final int AREA_LEFT = 2;
    private static final int AREA_DOWN = 3;
    private static final int AREA_RIGHT = 4;

    /**
     * Shared by every instance of this class: while one panel holds an area, a press on another
     * panel fires nothing until an ACTION_UP or ACTION_CANCEL resets it.
     */
    private static int currentArea = AREA_NONE;


    /**
     * Default diameters in pixels of the whole active circle and of the centre disc; they do not
     * follow the measured size and change only through the setters.
     */
    private final int defaultPanelSize = UnitUtil.dpToPx(250.0f);
    private final int defaultCenterSize = UnitUtil.dpToPx(105.0f);

    private int centerSize;
    private int panelSize;
    /**
     * Used only to place the centre, at half of this width on both axes, so the layout should make
     * the view square.
     */
    private int measuredSize;

    private Vibrator vibrator;
    //区域点击事件
    private OnClickListener centerClickListener;
    private OnClickListener upClickListener;
    private OnClickListener leftClickListener;
    private OnClickListener downClickListener;
    private OnClickListener rightClickListener;

    //圆心
    private float centerX;
    private float centerY;

    public JcrcRemoteControllerPanelView(@NonNull Context context) {
        super(context);
        initView();
    }

    public JcrcRemoteControllerPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JcrcRemoteControllerPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * A null listener, including the AREA_NONE case, skips both the 30 ms vibration and the
     * callback.
     */
    private void notifyAreaClick(int area) {
        OnClickListener listener = null;
        switch (area) {
            case AREA_CENTER:
                listener = centerClickListener;
                break;
            case AREA_UP:
                listener = upClickListener;
                break;
            case AREA_LEFT:
                listener = leftClickListener;
                break;
            case AREA_DOWN:
                listener = downClickListener;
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

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when another panel holds an area keeps this gesture's later events
        // coming here; moves and other actions go to the base handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (AREA_NONE == currentArea) {
                currentArea = getArea(event);
                setPanelImage(currentArea);
                notifyAreaClick(currentArea);
            }
            return true;
        } else if (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction()) {
            // Any release clears the shared hold and restores the normal image.
            currentArea = AREA_NONE;
            setPanelImage(currentArea);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Example with panelSize 500, a 500 px view and centerSize 210: a touch at (250, 40) gives
     * offsets (0, -210) and a distance of 210. That is within radius 250 but beyond radius 105, so
     * it is a sector. Since |0| is not greater than |-210| and y is negative, the result is
     * AREA_UP.
     */
    private int getArea(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float relativeX = x - centerX;
        float relativeY = y - centerY;
        double distance = Math.sqrt(relativeX * relativeX + relativeY * relativeY);
        // The radius is half of panelSize, not of the measured width, so the circle lines up with
        // the image only when the two sizes agree.
        if (distance > panelSize / 2.0f) {
            return AREA_NONE;
        }
        if (distance >= AREA_CENTER && distance <= centerSize / 2.0f) {
            return AREA_CENTER;
        }

        // Exact diagonals fall to the up or down branch; only a zero offset on both axes reaches
        // the final AREA_NONE.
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
        this.centerSize = defaultCenterSize;
        this.panelSize = defaultPanelSize;
        setBackgroundResource(R.mipmap.jcrc_remote_controller_panel_normal);
    }

    /**
     * AREA_NONE, or any code not listed, falls back to the normal image.
     */
    private void setPanelImage(int area) {
        int drawableId = R.mipmap.jcrc_remote_controller_panel_normal;
        switch (area) {
            case AREA_CENTER:
                drawableId = R.mipmap.jcrc_remote_controller_panel_click_center;
                break;
            case AREA_UP:
                drawableId = R.mipmap.jcrc_remote_controller_panel_click_up;
                break;
            case AREA_LEFT:
                drawableId = R.mipmap.jcrc_remote_controller_panel_click_left;
                break;
            case AREA_DOWN:
                drawableId = R.mipmap.jcrc_remote_controller_panel_click_down;
                break;
            case AREA_RIGHT:
                drawableId = R.mipmap.jcrc_remote_controller_panel_click_right;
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
        measuredSize = getMeasuredWidth();
        JCLog.i(TAG, "onMeasure mSize=" + measuredSize);
        this.centerX = measuredSize / 2.0f;
        this.centerY = measuredSize / 2.0f;
    }

    public void setCenterSize(int centerSize) {
        this.centerSize = centerSize;
    }

    /**
     * Diameter in pixels of the area that answers touches; it is read on the next press.
     */
    public void setPanelSize(int panelSize) {
        this.panelSize = panelSize;
    }

    public void setOnCenterClickListener(OnClickListener listener) {
        this.centerClickListener = listener;
    }

    public void setOnDownClickListener(OnClickListener listener) {
        this.downClickListener = listener;
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setOnRightClickListener(OnClickListener listener) {
        this.rightClickListener = listener;
    }

    public void setOnUpClickListener(OnClickListener listener) {
        this.upClickListener = listener;
    }

    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }
}
