/*
 * A ScrollView subclass adding no behaviour; its three constructors pass straight to the matching
 * ScrollView ones, the two-argument one serving layout inflation.
 */
package com.calvatix.sharebox.pages.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll container of the home box tab.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
