/*
 * A radio button that draws its left, top and right drawables at fixed sizes from XML attributes,
 * 20 dp square by default. readAttributes loads each drawable and, only when that drawable is
 * present, its width and height. onMeasure sets those sizes as bounds, and onDraw installs the
 * drawables with setCompoundDrawables, which uses the bounds already set. The setters replace a
 * drawable and invalidate, keeping the sizes read earlier.
 */
package com.calvatix.sharebox.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.UnitUtil;

public class RadioButtonDrawable extends AppCompatRadioButton {

    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable topDrawable;
    private Context context;
    /**
     * Defaults used when a drawable is not given in XML, or is given without size attributes.
     */
    private int leftWidth = UnitUtil.dpToPx(20.0F);
    private int leftHeight = UnitUtil.dpToPx(20.0F);
    private int rightWidth = UnitUtil.dpToPx(20.0F);
    private int rightHeight = UnitUtil.dpToPx(20.0F);
    private int topWidth = UnitUtil.dpToPx(20.0F);
    private int topHeight = UnitUtil.dpToPx(20.0F);

    public RadioButtonDrawable(Context context) {
        super(context);
        this.context = context;
        readAttributes(context, null);
    }

    public RadioButtonDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
    }

    public RadioButtonDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Styleable indices: drawables at 0 (left), 3 (right) and 6 (top); height at 1, 4 and 7
        // and width at 2, 5 and 8 for those same drawables.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonDrawable);
        leftDrawable = array.getDrawable(0);
        rightDrawable = array.getDrawable(3);
        topDrawable = array.getDrawable(6);

        if (leftDrawable != null) {
            leftWidth = array.getDimensionPixelOffset(2,
                    UnitUtil.dpToPx(20.0F));
            leftHeight = array.getDimensionPixelOffset(1,
                    UnitUtil.dpToPx(20.0F));
        }
        if (rightDrawable != null) {
            rightWidth = array.getDimensionPixelOffset(5,
                    UnitUtil.dpToPx(20.0F));
            rightHeight = array.getDimensionPixelOffset(4,
                    UnitUtil.dpToPx(20.0F));
        }

        if (topDrawable != null) {
            topWidth = array.getDimensionPixelOffset(8,
                    UnitUtil.dpToPx(20.0F));
            topHeight = array.getDimensionPixelOffset(7,
                    UnitUtil.dpToPx(20.0F));
        }
        // The TypedArray is returned to the pool here and is not read afterwards.
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bottom slot is always null. setCompoundDrawables keeps each drawable's current
        // bounds, which onMeasure has set.
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null); //在draw里设置drawable
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (leftDrawable != null) {
            // Bounds start at 0,0; only width and height come from the stored sizes.
            leftDrawable.setBounds(0, 0, leftWidth, leftHeight);
        }
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightWidth, rightHeight);
        }
        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topWidth, topHeight);
        }
    }

    /**
     * 设置图片方向
     */
    public void setDrawable(Drawable d) {
        // Sets the top drawable. Its size stays whatever topWidth and topHeight already hold.
        topDrawable = d;
        invalidate();   //提醒改变，重绘
    }

    /**
     * 设置图片方向
     */
    public void setDrawableLeft(Drawable d) {
        leftDrawable = d;
        invalidate();   //提醒改变，重绘
    }

    /**
     * 设置图片方向
     */
    public void setDrawableRight(Drawable d) {
        rightDrawable = d;
        invalidate();   //提醒改变，重绘
    }

    /**
     * 设置图片方向
     */
    public void setDrawableTop(int resId) {
        // Resource ids resolve through the constructor's context; the sizes are left as they are.
        topDrawable = context.getResources().getDrawable(resId);
        invalidate();   //提醒改变，重绘
    }

    /**
     * 设置图片方向
     */
    public void setDrawableLeft(int resId) {
        leftDrawable = context.getResources().getDrawable(resId);
        invalidate();   //提醒改变，重绘
    }

    /**
     * 设置图片方向
     */
    public void setDrawableRight(int resId) {
        rightDrawable = context.getResources().getDrawable(resId);
        invalidate();   //提醒改变，重绘
    }
}
