/*
 * Trims the font's extra space above the first line and below the last, so the view hugs the drawn
 * glyphs. After the normal measure, trimLinePadding compares font metrics with the actual text
 * bounds, sets the top padding and shrinks the measured height. After a text change it measures
 * once more so the new padding is taken into account.
 */
package com.calvatix.sharebox.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class NoSpaceTextView extends TextView {
    private boolean needsRemeasure = false;

    public NoSpaceTextView(Context context) {
        super(context);
    }

    public NoSpaceTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSpaceTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void trimLinePadding(int widthSpec, int heightSpec) {
        String[] lines = getLinesText();

        TextPaint paint = getPaint();
        Rect bounds = new Rect();
        String first = lines[0];
        paint.getTextBounds(first, 0, first.length(), bounds);

        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
        paint.getFontMetricsInt(fm);
        // Example: fm.top -30 and bounds.top -22 give -8, which becomes the top padding before the
        // offset is added. The padding is replaced here, not added to.
        int paddingTop = fm.top - bounds.top;
        this.setPadding(getPaddingLeft(), paddingTop + getTopPaddingOffset(),
                getPaddingRight(), getPaddingBottom());

        String last = lines[lines.length - 1];
        paint.getTextBounds(last, 0, last.length(), bounds);
        // Example: fm.bottom 8 and bounds.bottom 5 take 3 px off the measured height.
        int height = getMeasuredHeight() - (fm.bottom - bounds.bottom);
        setMeasuredDimension(getMeasuredWidth(), height);

        if (needsRemeasure) {
            // The flag is cleared before measuring again, so the nested onMeasure trims only once
            // more.
            needsRemeasure = false;
            measure(widthSpec, heightSpec);
        }
    }

    private String[] getLinesText() {
        String[] lines = new String[getLineCount()];
        String text = getText().toString();

        Layout layout = getLayout();
        // Each line runs from the previous line's end to this line's end; for example, line ends 5
        // and 9 give text[0,5) and text[5,9).
        for (int i = 0, start = 0; i < getLineCount(); i++) {
            int end = layout.getLineEnd(i);
            lines[i] = text.substring(start, end);
            start = end;
        }

        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        trimLinePadding(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        needsRemeasure = true;
    }
}
