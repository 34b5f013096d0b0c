/*
 * Shows a round directional pad as swapped background images and turns touches into clicks on five
 * areas: a centre disc, and up, left, down and right sectors around it. onMeasure stores the
 * circle centre from the measured width. getArea maps a touch point to an area using that centre
 * and the two diameters. onTouchEvent fires the matching listener once per press and keeps the
 * pressed image until release. Listeners and the vibrator are optional; when one is null, that
 * area gives no click and no buzz.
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

public class JcrcDocControllerPanelView extends AppCompatImageView {
    private static final String TAG = "ControllerPanelView";

    /**
     * These area codes select both the pressed image and the listener; AREA_NONE is the resting
     * state.
     */
    private static final int AREA_NONE = -1;
    private static final int AREA_CENTER = 0;
    private static final int AREA_UP = 1;
    private static final int AREA_LEFT = 2;
    private static final int AREA_DOWN = 3;
    private static final int AREA_RIGHT = 4;

    /**
     * This is static, so all instances of this class share it. While one panel is held,
     * ACTION_DOWN on another panel keeps the held area and fires nothing until ACTION_UP or
     * ACTION_CANCEL resets it.
     */
    private static int currentArea = AREA_NONE;


    /**
     * Centre-disc diameter in pixels, used until setCenterSize replaces it.
     */
    private final int defaultCenterSize = UnitUtil.dpToPx(125.0f);

    private int centerSize;
    /**
     * Outer diameter in pixels, taken from the measured width; a touch farther than half of it
     * from the centre selects nothing.
     */
    private int outerSize;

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

    public JcrcDocControllerPanelView(@NonNull Context context) {
        super(context);
        initView();
    }

    public JcrcDocControllerPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JcrcDocControllerPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * AREA_NONE and any area without a listener leave listener null, so nothing happens, not even
     * the 30 ms vibration.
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
        // A new press picks an area only when no panel holds one, yet it still returns true so the
        // rest of the gesture comes here. Moves and other actions go to the base handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (AREA_NONE == currentArea) {
                // A touch outside the circle stores AREA_NONE here, so the next press is judged
                // afresh.
                currentArea = getArea(event);
                setPanelImage(currentArea);
                notifyAreaClick(currentArea);
            }
            return true;
        } else if (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction()) {
            // Release clears the shared hold no matter which panel receives it, and restores the
            // normal image.
            currentArea = AREA_NONE;
            setPanelImage(currentArea);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Example with a 400 px wide view and centerSize 125: the centre is (200, 200). A touch at
     * (350, 220) gives offsets (150, 20) and a distance of about 151.3. That is inside radius 200
     * but outside radius 62.5, and since |150| > |20| and x is positive, the result is AREA_RIGHT.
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

        // Points on a diagonal, where |x| equals |y|, take the else branch and become up or down;
        // screen y grows downwards, so a negative relativeY means up.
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
        // Reached only when both offsets are zero, a point that has already matched the centre
        // unless centerSize is negative.
        return AREA_NONE;
    }

    private void initView() {
        this.centerSize = defaultCenterSize;
        setBackgroundResource(R.mipmap.jcrc_doc_controller_panel_normal);
    }

    private void setPanelImage(int area) {
        int drawableId = R.mipmap.jcrc_doc_controller_panel_normal;
        switch (area) {
            case AREA_CENTER:
                drawableId = R.mipmap.jcrc_doc_controller_panel_click_center;
                break;
            case AREA_UP:
                drawableId = R.mipmap.jcrc_doc_controller_panel_click_up;
                break;
            case AREA_LEFT:
                drawableId = R.mipmap.jcrc_doc_controller_panel_click_left;
                break;
            case AREA_DOWN:
                drawableId = R.mipmap.jcrc_doc_controller_panel_click_down;
                break;
            case AREA_RIGHT:
                drawableId = R.mipmap.jcrc_doc_controller_panel_click_right;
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
        // centerY also comes from the width, so the hit circle sits in the middle of the view only
        // when the view is square.
        outerSize = getMeasuredWidth();
        JCLog.i(TAG, "onMeasure mSize=" + outerSize);
        this.centerX = outerSize / 2.0f;
        this.centerY = outerSize / 2.0f;
    }

    /**
     * Diameter in pixels, read again on each press, so a change needs no redraw.
     */
    public void setCenterSize(int centerSize) {
        this.centerSize = centerSize;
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

    /**
     * Passing null turns off the buzz on clicks.
     */
    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }
}
