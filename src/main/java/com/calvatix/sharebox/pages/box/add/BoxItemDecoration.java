/*
 * Adds a fixed top gap above each row of the box search list and no spacing on any other side.
 */
package com.calvatix.sharebox.pages.box.add;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.sharebox.util.UnitUtil;

public class BoxItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public BoxItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The 23 dp is converted to pixels through UnitUtil.dpToPx and is the same for every row,
        // whatever its view type or position.
        outRect.set(0, UnitUtil.dpToPx(23.0F), 0, 0);
    }
}
