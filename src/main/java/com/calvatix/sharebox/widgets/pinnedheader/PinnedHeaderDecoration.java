/*
 * Lets a view read the area and adapter position of the header that a decoration last drew.
 */
package com.calvatix.sharebox.widgets.pinnedheader;

import android.graphics.Rect;

public interface PinnedHeaderDecoration {
    // 抽取自定义容器占有的View区域Rect
    Rect getPinnedRect();

    // 抽取悬浮Header的位置
    int getPinnedPosition();
}
