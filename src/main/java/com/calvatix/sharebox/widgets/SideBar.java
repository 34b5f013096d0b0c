/*
 * Draws a column of 27 index labels, each in an equal share of the view's height, and turns touch
 * positions into a label index. onTouchEvent maps each event's y through letterIndexAt. Only when
 * that index changes does it store it in selected, notify the listener, update the hint view and
 * redraw. onDraw reads selected to draw that one label bold and in the highlight colour. Up or
 * cancel resets selected to -1 and hides the hint.
 */
package com.calvatix.sharebox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index down the right edge of the contact list: "A" to "Z" and "#". Touching or sliding
 * over a letter reports it to the listener and shows it in the hint text view until the finger
 * is lifted.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView hintView;
    /**
     * -1 means no label is held. onDraw then highlights nothing, and because no index equals -1
     * the first touch always reports.
     */
    private int selected = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 11 scaled pixels to pixels, so the labels follow the user's font-size setting.
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // For example, a bar 540 px tall gives 540 / 27 = 20 px per cell.
        float cellHeight = (float) height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setTypeface(i == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Centres the text in cell i. Ascent is negative, so subtracting half of (descent +
            // ascent) moves the baseline down by about half the glyph height below the cell's
            // middle (10 px for row 0 of 20 px cells).
            float y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    /** Index of the letter under y, clamped to the list. */
    static int letterIndexAt(float y, int height) {
        // Before layout the height is 0. Returning -1 avoids dividing by zero, and onTouchEvent
        // ignores that result.
        if (height <= 0) {
            return -1;
        }
        // Proportional mapping: y = 100 in a 540 px view gives 100 / 540 * 27 = 5, the sixth
        // label. A finger slid above or below the bar is clamped to 0..26 on the next line.
        int index = (int) (y / height * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Ending the gesture clears the highlight and hides the hint. The listener is not told, so
        // its last letter stands.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selected = -1;
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }
            invalidate();
            return true;
        }
        int index = letterIndexAt(event.getY(), getHeight());
        // Moves within the same cell are skipped, so the listener fires once per label change
        // rather than once per move event.
        if (index >= 0 && index != selected) {
            selected = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (hintView != null) {
                hintView.setText(LETTERS[index]);
                hintView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Consuming every event, including the down, keeps the gesture's later move and up events
        // coming to this view.
        return true;
    }
}
