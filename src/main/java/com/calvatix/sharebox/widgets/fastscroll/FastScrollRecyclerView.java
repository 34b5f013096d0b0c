/*
 * Extends RecyclerView so that, while fastScroller is VISIBLE, a rounded thumb is drawn over the
 * list at a height proportional to scrollFraction. A down event on the thumb is intercepted and
 * sets dragging. onTouchEvent then turns each touch y into a target scroll offset and scrolls by
 * the difference until another action clears the flag. thumbRect is shared between drawing and
 * interception, so the hit test uses the rectangle from the last draw.
 */
package com.calvatix.sharebox.widgets.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a draggable thumb on its right edge. The thumb's place follows the scroll
 * position; dragging it scrolls the list to the same fraction of its content. Subclasses show or
 * hide the thumb through {@link #fastScroller}.
 */
public class FastScrollRecyclerView extends RecyclerView {

    protected final FastScroller fastScroller = new FastScroller();

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    /**
     * Thumb size is given in dp and converted to pixels: 6 dp wide and 48 dp tall.
     */
    private final float thumbWidth;
    private final float thumbHeight;
    private boolean dragging;

    public FastScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        thumbWidth = 6 * density;
        thumbHeight = 48 * density;
        thumbPaint.setColor(Color.parseColor("#99888888"));
    }

    /** The thumb's visibility; a plain holder, since the thumb is drawn by the list itself. */
    public class FastScroller {
        private int visibility = View.GONE;

        public void setVisibility(int visibility) {
            this.visibility = visibility;
            // This is the enclosing list's invalidate, so a change draws or removes the thumb on
            // the next frame.
            invalidate();
        }

        public int getVisibility() {
            return visibility;
        }
    }

    /** Scrolled fraction 0..1 of the content (0 when it does not scroll). */
    float scrollFraction() {
        // range is how far the content can scroll. Content of 3000 px in a 1000 px view gives
        // 2000, and an offset of 500 then yields 0.25.
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range <= 0) {
            return 0f;
        }
        return Math.min(1f, Math.max(0f, (float) computeVerticalScrollOffset() / range));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (fastScroller.getVisibility() != View.VISIBLE) {
            return;
        }
        // The thumb travels over the height minus its own length, so at fraction 1 its bottom
        // meets the view's bottom. At 0.25 in a 1000 px view with a 48 px thumb, top = 0.25 * 952
        // = 238.
        float top = scrollFraction() * (getHeight() - thumbHeight);
        thumbRect.set(getWidth() - thumbWidth, top, getWidth(), top + thumbHeight);
        canvas.drawRoundRect(thumbRect, thumbWidth / 2, thumbWidth / 2, thumbPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // x must fall in a strip three thumb-widths wide at the right edge, a wider target than
        // the thumb itself. y is tested against the last drawn thumbRect, probed at width - 1 so
        // the point lies inside it horizontally.
        if (e.getAction() == MotionEvent.ACTION_DOWN && fastScroller.getVisibility() == View.VISIBLE
                && e.getX() >= getWidth() - 3 * thumbWidth && thumbRect.contains(getWidth() - 1, e.getY())) {
            dragging = true;
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // Touch y as a fraction of the view height, clamped to 0..1. Math.max(1, height)
                // avoids dividing by zero before layout.
                float fraction = Math.min(1f, Math.max(0f, e.getY() / Math.max(1, getHeight())));
                int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
                // scrollBy takes a relative distance, so the current offset is subtracted from the
                // target. Fraction 0.5 of a 2000 px range at offset 300 scrolls by 700.
                scrollBy(0, (int) (fraction * range) - computeVerticalScrollOffset());
                return true;
            default:
                // Any other action, such as up or cancel, ends the drag. The event is still
                // consumed without reaching RecyclerView's own touch handling.
                dragging = false;
                return true;
        }
    }
}
