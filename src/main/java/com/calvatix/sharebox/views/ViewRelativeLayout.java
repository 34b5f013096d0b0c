/*
 * A RelativeLayout that can cap its measured width and height and tie one side to the other by a
 * ratio. readAttributes loads the caps, the ratio and the ratio side from XML at construction, and
 * setters can change them later. onMeasure rewrites the incoming measure specs before passing them
 * to RelativeLayout. The ratio is used only when it is positive and the side constant is
 * RATIO_BY_WIDTH or RATIO_BY_HEIGHT, and the side it drives is forced to EXACTLY.
 */
package com.calvatix.sharebox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvatix.sharebox.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ViewRelativeLayout extends RelativeLayout {
    private static final String TAG = "ViewRelativeLayout";
    /**无限制*/
    public static final float NO_LIMIT = -1;
    /**按宽度的比例*/
    public static final int RATIO_BY_WIDTH = 1;
    /**按高度的比例*/
    public static final int RATIO_BY_HEIGHT = 2;
    /**无比例*/
    public static final int RATIO_NONE = 0;
    /**
     * Chooses which side the ratio is taken from; any value other than RATIO_BY_WIDTH or
     * RATIO_BY_HEIGHT disables the ratio.
     */
    private int ratioStandrad;

    private Context context;
    /**
     * A cap at or below NO_LIMIT means no cap; both sides start unlimited.
     */
    private float maxHeight = NO_LIMIT;
    private float maxWidth = NO_LIMIT;
    private float ratio;

    private int limitHeight(int heightSize){
        // A size at or under the cap passes through, and a larger one is cut to the cap truncated
        // to int; e.g. 500 with maxHeight 400.5 returns 400. limitWidth works the same way.
        if(maxHeight <= NO_LIMIT) return heightSize;

        if(heightSize <= maxHeight){
            return heightSize;
        }else{
            return (int)maxHeight;
        }
    }

    private int limitWidth(int widthSize){
        if(maxWidth <= NO_LIMIT) return widthSize;

        if(widthSize <= maxWidth){
            return widthSize;
        }else{
            return (int)maxWidth;
        }
    }

    private void readAttributes(AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewRelativeLayout);
        // Styleable indices 0 to 3 are read as maxWidth, maxHeight, ratio and ratio side;
        // attributes left out fall back to -1 (NO_LIMIT) for the caps and 0 for the others, which
        // leaves the ratio disabled.
        maxHeight = typedArray.getDimension(1, -1);
        maxWidth = typedArray.getDimension(0, -1);
        ratioStandrad = typedArray.getInt(3, 0);
        ratio = typedArray.getFloat(2, 0);
        typedArray.recycle();
    }

    private boolean hasValidRatio(){
        return (ratio > 0) && (ratioStandrad == RATIO_BY_WIDTH || ratioStandrad == RATIO_BY_HEIGHT);
    }


    /**
     * The resets and the setters below only store values and do not call requestLayout, so a
     * change applies from the next measure pass.
     */
    public void resetMaxHeight(){
        maxHeight = NO_LIMIT;
    }

    public void resetMaxWidth(){
        maxWidth = NO_LIMIT;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public float getRatio() {
        return ratio;
    }

    public int getRatioStandrad() {
        return ratioStandrad;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean hasValidRatio = hasValidRatio();
        // With no cap and no usable ratio, the specs go to RelativeLayout untouched.
        if(maxWidth <= NO_LIMIT && maxHeight <= NO_LIMIT && !hasValidRatio){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // This branch is chosen by ratioStandrad when the ratio is usable. Width is capped first and height
            // follows the capped width, e.g. width 400 with ratio 0.75 gives height 300, which is
            // then capped by maxHeight and fixed as EXACTLY.
            if(hasValidRatio && ratioStandrad == RATIO_BY_WIDTH){
                widthSize = limitWidth(widthSize);
                int finalHeightSize = heightSize;
                if(ratio >= 0) finalHeightSize = (int)(widthSize * ratio);
                heightSize = limitHeight(finalHeightSize);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            }else if (hasValidRatio && ratioStandrad == RATIO_BY_HEIGHT){
                // Height leads here: e.g. a height spec of 500 with maxHeight 400 and ratio 0.5
                // gives height 400 in its original mode and width 200, which maxWidth may cap
                // further and which is set EXACTLY.
                heightSize = limitHeight(heightSize);
                int finalWidthSize = widthSize;
                if(ratio >= 0) finalWidthSize = (int)(heightSize * ratio);
                widthSize = limitWidth(finalWidthSize);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }else{
                // With no usable ratio, each side is capped on its own and keeps its incoming mode.
                widthSize = limitWidth(widthSize);
                heightSize = limitHeight(heightSize);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }
    }


    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }


    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setRatioStandrad(int ratioStandrad) {
        this.ratioStandrad = ratioStandrad;
    }

    public ViewRelativeLayout(Context context) {
        this(context, null);
    }

    public ViewRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attributes are read once here; attrs is null when the one-argument constructor is used,
        // and then every default applies.
        readAttributes(attrs);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetainedMarker{}
}
