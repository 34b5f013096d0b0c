/*
 * RecyclerView with item animations turned off that tracks its vertical scroll offset and content
 * height and forwards both to a FastScrollCallback. setInterface installs the scroll listener and
 * the callback; each scroll adds dy to scrollOffset and reports the total. onLayout estimates
 * content height from the first two children and the item count, and shows the fast scroller only
 * when the content is taller than the view. resetScroll zeroes the offset.
 */
package com.calvatix.sharebox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.sharebox.widgets.fastscroll.FastScrollRecyclerView;
import app.core.base.callbacks.FastScrollCallback;

public class BoxFastScrollRecyclerView extends com.calvatix.sharebox.widgets.fastscroll.FastScrollRecyclerView {
	

	private int scrollOffset = 0;
	private float contentHeight;
	private float viewportHeight;
	
	private OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
        								int x) {
        	
        	super.onScrollStateChanged(recyclerView, x);
        	
            if(callback != null){
            	// Each scroll state change reports the callback's own item count.
            	callback.onScrollStateChanged(callback.getItemCount());
            }
        }
		
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView,
        		int dx, int dy) {
            
        	super.onScrolled(recyclerView, dx, dy);
			
			// Running sum of dy since the last reset, not read back from the layout; scrolls of 40
			// and -15 leave 25.
			scrollOffset += dy;
			if(callback != null){
				callback.onScrollOffsetChanged(scrollOffset);
			}
        }
    };

	// Disable all item animations
	private void initAnimator() {
		// Zero durations plus no change animations make updates apply instantly; the cast needs
		// the item animator to be a SimpleItemAnimator.
		getItemAnimator().setAddDuration(0L);
		getItemAnimator().setChangeDuration(0L);
		getItemAnimator().setMoveDuration(0L);
		getItemAnimator().setRemoveDuration(0L);
		((androidx.recyclerview.widget.SimpleItemAnimator)getItemAnimator()).setSupportsChangeAnimations(false);
	}

	public BoxFastScrollRecyclerView(@NonNull Context context) {
		super(context);

		initAnimator();
	}


    private FastScrollCallback callback;
	
	public BoxFastScrollRecyclerView(@NonNull Context context,
									 @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BoxFastScrollRecyclerView(@NonNull Context context,
			@Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAnimator();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(callback != null){
			viewportHeight = this.getMeasuredHeight();
			int num = callback.getItemCount();
            // With no items only child 0 counts; otherwise child 0 plus num times child 1's
            // height, e.g. 120 + 10 * 80 = 920 px.
            if(num == 0){
                contentHeight = getChildAt(0).getHeight();
            } else if (num > 0) {
                contentHeight = getChildAt(0).getHeight() + num * getChildAt(1).getHeight();
            }
			
			// Show the fast scroller only when the content is taller than the view
			if(viewportHeight < contentHeight){
				fastScroller.setVisibility(View.VISIBLE);
			}else{
				fastScroller.setVisibility(View.GONE);
			}
		}
	}
	
	public void resetScroll(){
		// Clears the local sum and tells the callback, keeping both at zero.
		scrollOffset = 0;
		if(callback != null){
			callback.onScrollOffsetChanged(0);
		}
	}

    public void setInterface(FastScrollCallback callback){
        // Scroll tracking starts only once a callback is set; setOnScrollListener replaces any
        // earlier listener.
        setOnScrollListener(scrollListener);
        this.callback = callback;
    }

}
