/*
 * Draws a copy of the nearest pinned item at or above the first visible row across the top of a
 * RecyclerView whose adapter is a PinnedHeaderAdapter. On each onDrawOver pass it creates and
 * binds a holder for that position, lays it out against the list, and slides it up as the next
 * pinned item scrolls into it. The drawn area and position are kept in fields and exposed through
 * PinnedHeaderDecoration for touch handling.
 */
package com.calvatix.sharebox.widgets.pinnedheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration implements PinnedHeaderDecoration {

    /**
     * No offsets are added, so the drawn header overlays the rows rather than reserving space for
     * itself.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (parent.getAdapter() instanceof PinnedHeaderAdapter) {
            // With no children nothing is recomputed, so the rect and position from the previous
            // pass remain.
            if (parent.getChildCount() > 0) {
                PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) parent.getAdapter();
                // 第一个可见子项的适配器位置
                int adapterPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
                // 向前查找悬浮Header位置
                int headerPosition = findPinnedPosition(adapterPosition, adapter);

                pinnedPosition = headerPosition;

                // A new holder is created and bound for the header on every draw pass, through the
                // adapter's own create and bind methods.
                if (headerPosition != -1) {
                    // 创建其ViewHolder
                    RecyclerView.ViewHolder headerHolder = adapter.onCreateViewHolder(parent,
                            adapter.getItemViewType(headerPosition));
                    adapter.onBindViewHolder(headerHolder, headerPosition);
                    View headerView = headerHolder.itemView;
                    // 通过parent确定宽高
                    measurePinnedView(headerView, parent);
                    // 获取headView竖向的位移
                    int moveY = 0;
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (adapter.isPinnedPosition(
                                parent.getChildAdapterPosition(parent.getChildAt(i)))) {
                            int top = parent.getChildAt(i).getTop();
                            int headerHeight = headerView.getHeight();
                            // Only a pinned child whose top lies strictly between 0 and the header
                            // height pushes the header. For example, a 40px header and a next
                            // header top of 25 give moveY -15, so the drawn bottom meets that
                            // child's top.
                            if (top < headerHeight && top > 0) {
                                moveY = (top - headerHeight);
                            }
                        }
                    }
                    // 创建保存点，用于后期还原
                    int saveCount = c.save();
                    // 获取Header的边距
                    ViewGroup.MarginLayoutParams margin = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                    // The header's params must be RecyclerView.LayoutParams and not null;
                    // otherwise the cast or this throw fails the draw.
                    if (margin == null) {
                        throw new NullPointerException("PinnedHeaderItemDecoration");
                    }
                    // 控制View实体进行滑动
                    c.translate(margin.leftMargin, moveY);

                    // 裁剪绘制区域
                    c.clipRect(0, 0, parent.getWidth(), headerView.getMeasuredHeight());
                    // 绘制
                    headerView.draw(c);
                    // 还原画布
                    c.restoreToCount(saveCount);
                    // 保存绘制区域Rect
                    if (pinnedRect == null) {
                        pinnedRect = new Rect();
                    }

                    // The stored height shrinks with the push, e.g. 40 + (-15) = 25, so touches
                    // only hit the visible part.
                    pinnedRect.set(0, 0, parent.getWidth(), headerView.getMeasuredHeight() + moveY);
                } else {
                    // When no position above the first row is pinned, there is no rect, and the
                    // touch code treats that as having no header.
                    pinnedRect = null;
                }

            }
        }

    }

    /**
     * 测量View的高宽设置
     *
     * @param pinView  自定义的View
     * @param recyclerView 父容器RecyclerView
     */
    private void measurePinnedView(View pinView, RecyclerView recyclerView) {
        // Views that are not awaiting layout keep their existing size and are not measured again.
        if (pinView.isLayoutRequested()) {
            ViewGroup.MarginLayoutParams marginLayoutParams =  (RecyclerView.LayoutParams) pinView.getLayoutParams();

            if ( marginLayoutParams == null) {
                throw new NullPointerException("PinnedHeaderItemDecoration");
            }

            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    recyclerView.getMeasuredWidth() - marginLayoutParams.leftMargin - marginLayoutParams.rightMargin,
                    View.MeasureSpec.EXACTLY);
            int heightSpec;
            // A fixed positive height is used exactly; MATCH_PARENT and WRAP_CONTENT, both
            // negative, fall to UNSPECIFIED, so the header takes its natural height.
            if (marginLayoutParams.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(marginLayoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            pinView.measure(widthSpec, heightSpec);
            pinView.layout(0, 0, pinView.getMeasuredWidth(), pinView.getMeasuredHeight());
        }
    }

    /**
     * 找到悬浮Header位置
     *
     * @param adapterPosition 适配器位置
     * @param adapter         RecyclerView Adapter 对象
     * @return Int类型的位置
     */
    private int findPinnedPosition(int adapterPosition, PinnedHeaderAdapter adapter) {
        // Scans from the first visible position back to 0 and returns -1 when none is pinned,
        // including when that position is -1 and the loop never runs.
        for (int i = adapterPosition; i >= 0; i--) {
            // 判断是否为悬浮Header位置
            if (adapter.isPinnedPosition(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rect保存PinnedHeader所占的区域
     */
    private Rect pinnedRect = null;

    @Override
    public Rect getPinnedRect() {
        return pinnedRect;
    }

    /**
     * Stays -1 until a pass runs with children; after that it holds the last found header position
     * or -1.
     */
    private int pinnedPosition = -1;
    @Override
    public int getPinnedPosition() {
        return pinnedPosition;
    }
}
