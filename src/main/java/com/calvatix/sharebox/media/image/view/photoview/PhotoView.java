/*
 * Shows an image through two matrices: baseMatrix fits and centres the drawable in the padded
 * view, and suppMatrix holds the user's zoom, drag and turn. Every change passes through
 * applyMatrix, which combines the two, keeps a zoomed picture covering the view, and sets the
 * image matrix. Each touch goes to the callback first; the detectors run only after enable(), and
 * rotation only after enableRotate(). scale mirrors suppMatrix's zoom and stays between 1 and
 * maxScale.
 */
package com.calvatix.sharebox.media.image.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the photo viewers: fits the picture, and once enabled lets the user pinch to zoom
 * (up to setMaxScale), drag, double-tap to zoom in/out and, with enableRotate, turn it with two
 * fingers. Every touch is also handed to the OnMotionEventCallback (used to mirror gestures on the TV).
 */
public class PhotoView extends AppCompatImageView implements OnRotateListener {
    /**
     * Capped by maxScale, so with a maxScale of 2 a double tap goes to 2.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's transform; reset drops zoom, drag and turn together.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Holds base followed by supp, reused on every applyMatrix call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();

    private boolean zoomEnabled;
    private boolean rotateEnabled;
    private float maxScale = 3f;
    private float scale = 1f;
    /**
     * The accumulated turn, kept inside ±360 by the modulo in onRotate.
     */
    private float degrees;

    private OnMotionEventCallback motionEventCallback;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final RotateGestureDetector rotateDetector;

    public PhotoView(@NonNull Context context) {
        this(context, null);
    }

    public PhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging only moves a zoomed picture; at scale 1 the scroll is left unhandled.
                if (scale <= 1f) {
                    return false;
                }
                // Scroll distances are the previous position minus the current one, so the
                // negation makes the picture follow the finger.
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, goes back to 1; otherwise goes to 2.5, or to maxScale if that is
                // lower.
                float target = scale > 1f ? 1f : Math.min(DOUBLE_TAP_SCALE, maxScale);
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(this);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
    }

    /** Turns on pinch/drag/double-tap zoom. */
    public void enable() {
        zoomEnabled = true;
    }

    public void enableZoom() {
        enable();
    }

    public void enableGesture() {
        enable();
    }

    public void disable() {
        zoomEnabled = false;
        // Disabling also drops any zoom or turn.
        reset();
    }

    public void enableRotate() {
        rotateEnabled = true;
    }

    public void setMaxScale(float maxScale) {
        // Not checked: values below 1 make zoomBy clamp every zoom to 1.
        this.maxScale = maxScale;
    }

    public void setOnMotionEventCallback(OnMotionEventCallback callback) {
        this.motionEventCallback = callback;
    }

    /** Back to the fitted picture (no zoom, no turn). */
    public void reset() {
        suppMatrix.reset();
        scale = 1f;
        degrees = 0f;
        applyMatrix();
    }

    public float getScale() {
        return scale;
    }

    public float getRotateDegrees() {
        return degrees;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Field initializers run after the superclass constructor, so suppMatrix is still null
        // during that call.
        if (suppMatrix == null) {
            return; // called from the super constructor
        }
        suppMatrix.reset();
        scale = 1f;
        degrees = 0f;
        // Unlike reset, this also refits baseMatrix to the new drawable.
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && baseMatrix != null) {
            updateBaseMatrix();
        }
        return changed;
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Padding is excluded, so the fit uses only the content area.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, a zero-sized area or no intrinsic size, baseMatrix stays as the
        // identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            // CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 area becomes
            // 1000x500, placed 250 px from the top.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // At scale 2.8 with maxScale 3, a factor of 1.2 targets 3, so the applied factor is about
        // 1.07.
        float target = Math.max(1f, Math.min(maxScale, scale * factor));
        float applied = target / scale;
        // Already at a bound, so nothing changes and nothing is redrawn.
        if (applied == 1f) {
            return;
        }
        scale = target;
        suppMatrix.postScale(applied, applied, focusX, focusY);
        // Back at 1 with no turn, suppMatrix is cleared so that leftover drag offsets vanish.
        if (scale == 1f && degrees == 0f) {
            suppMatrix.reset();
        }
        applyMatrix();
    }

    @Override
    public void onRotate(float rotateDegrees, float focusX, float focusY) {
        // For example, 350 plus 20 gives 10.
        degrees = (degrees + rotateDegrees) % 360f;
        suppMatrix.postRotate(rotateDegrees, focusX, focusY);
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        // The edge correction runs only while zoomed.
        if (d != null && scale > 1f) {
            // keep the zoomed picture over the view: no empty border while dragging
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            int w = getWidth(), h = getHeight();
            // If narrower than the view, the picture is centred; if wider, the nearer edge is
            // pulled back so no gap shows. For example, with a view 1000 wide, left 50 and width
            // 1500, dx is -50.
            if (rect.width() <= w) dx = (w - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < w) dx = w - rect.right;
            if (rect.height() <= h) dy = (h - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < h) dy = h - rect.bottom;
            // Also applied to suppMatrix, so the correction lasts into the next gesture.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (motionEventCallback != null) {
            // The callback sees every event, even when gestures are disabled.
            motionEventCallback.onMotionEvent(event);
        }
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (rotateEnabled) {
            rotateDetector.onTouch(event);
        }
        gestureDetector.onTouchEvent(event);
        // while zoomed the pager must not take the drag
        if (getParent() != null) {
            // The parent may intercept only at scale 1 with one finger.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Consumes each event while zoom is enabled, so the rest of the gesture keeps arriving
        // here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Receives every touch on the picture. */
    public interface OnMotionEventCallback {
        void onMotionEvent(MotionEvent motionEvent);
    }
}
