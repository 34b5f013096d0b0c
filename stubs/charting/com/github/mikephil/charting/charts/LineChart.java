// Stand-in for MPAndroidChart 3.0's LineChart, not the real library: a plain view that holds the chart data and
// settings the app gives it and draws them (left axis values, x labels through the axis formatter, one line per set).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws the set data straight onto the canvas: data bounds, replaced by any axis minimum or
 * maximum, map entries to pixels, then grid, labels and one coloured path per set.
 */
public class LineChart extends View {
    private static final int[] COLORS = {Color.rgb(64, 137, 255), Color.rgb(255, 140, 64), Color.rgb(76, 175, 80)};

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private boolean drawBorders;
    private LineData data;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setDescription(Description desc) {
        description = desc;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The description is never drawn in this stub, unlike MPAndroidChart, which draws its text
        // when enabled.
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (data == null || data.getEntryCount() == 0) {
            float tw = textPaint.measureText(noDataText);
            canvas.drawText(noDataText, getPaddingLeft() + (w - tw) / 2f, getPaddingTop() + h / 2f, textPaint);
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        minX = xAxis.minimumOr(minX);
        maxX = xAxis.maximumOr(maxX);
        minY = axisLeft.minimumOr(minY);
        maxY = axisLeft.maximumOr(maxY);
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) { maxY += 1; minY -= 1; }

        float textH = textPaint.getTextSize();
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? textPaint.measureText("000.0") : 0);
        float top = getPaddingTop() + textH;
        // The right axis only reserves margin in this stub and draws no labels, unlike
        // MPAndroidChart, which draws them when it is enabled.
        float right = getPaddingLeft() + w - (axisRight.isEnabled() ? textPaint.measureText("000.0") : textH);
        float bottom = getPaddingTop() + h - 2 * textH;
        float chartW = right - left;
        float chartH = bottom - top;

        if (drawBorders) {
            canvas.drawRect(left, top, right, bottom, gridPaint);
        }
        if (axisLeft.isEnabled()) {
            // Labels are always spread evenly from minimum to maximum here, whatever the force
            // flag, unlike MPAndroidChart, which picks rounded steps unless forced.
            int n = axisLeft.getLabelCount();
            for (int i = 0; i < n; i++) {
                float v = minY + (maxY - minY) * i / (n - 1);
                float y = bottom - chartH * i / (n - 1);
                if (axisLeft.isDrawGridLinesEnabled()) canvas.drawLine(left, y, right, y, gridPaint);
                canvas.drawText(axisLeft.getFormattedLabel(v), getPaddingLeft(), y + textH / 3, textPaint);
            }
            if (axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(left, top, left, bottom, gridPaint);
        }
        if (xAxis.isEnabled()) {
            int n = xAxis.getLabelCount();
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + textH * 1.5f : top - textH / 3;
            for (int i = 0; i < n; i++) {
                float v = minX + (maxX - minX) * i / (n - 1);
                float x = left + chartW * i / (n - 1);
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, top, x, bottom, gridPaint);
                String label = xAxis.getFormattedLabel(v);
                canvas.drawText(label, x - textPaint.measureText(label) / 2, labelY, textPaint);
            }
            if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(left, bottom, right, bottom, gridPaint);
        }
        int c = 0;
        for (LineDataSet set : data.getDataSets()) {
            linePaint.setColor(COLORS[c++ % COLORS.length]);
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getValues()) {
                float x = left + chartW * (e.getX() - minX) / (maxX - minX);
                float y = bottom - chartH * (e.getY() - minY) / (maxY - minY);
                if (first) path.moveTo(x, y); else path.lineTo(x, y);
                first = false;
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 2, linePaint);
                if (data.isDrawValuesEnabled()) canvas.drawText(axisLeft.getFormattedLabel(e.getY()), x, y - textH / 2, textPaint);
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
