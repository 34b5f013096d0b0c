/*
 * A RecyclerView that turns taps on the pinned header drawn by a PinnedHeaderDecoration into a
 * callback carrying the header's adapter position. Header handling applies only when a click
 * listener is set, a decoration is attached, and that decoration reports both a rect and a
 * position; otherwise touches go to the normal RecyclerView handling. A DOWN inside the rect is
 * intercepted from the children and a later UP inside reports the click. Dragging out of the rect
 * hands the gesture back to normal scrolling.
 */
package com.calvatix.sharebox.widgets.pinnedheader;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class PinnedHeaderRecyclerView extends RecyclerView {

    private OnPinnedHeaderClickListener headerClickListener;
    /**
     * Set by a DOWN inside the header rect; cleared at the next DOWN, UP or CANCEL.
     */
    private boolean pressedInHeader;

    public PinnedHeaderRecyclerView(Context context) {
        super(context);
    }

    public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the first attached decoration that implements PinnedHeaderDecoration, or null if
     * none does.
     */
    public PinnedHeaderDecoration getPinnedHeaderDecoration() {
        for (int i = 0; i < getItemDecorationCount(); i++) {
            ItemDecoration itemDecoration = getItemDecorationAt(i);
            if (itemDecoration instanceof PinnedHeaderDecoration) {
                return (PinnedHeaderDecoration) itemDecoration;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (headerClickListener == null) {
            return super.onInterceptTouchEvent(e);
        }

        PinnedHeaderDecoration pinnedHeaderDecoration = getPinnedHeaderDecoration();
        if (pinnedHeaderDecoration == null) {
            return super.onInterceptTouchEvent(e);
        }
        Rect headerRect = pinnedHeaderDecoration.getPinnedRect();
        int headerPosition = pinnedHeaderDecoration.getPinnedPosition();

        if (headerRect == null || headerPosition == -1) {
            return super.onInterceptTouchEvent(e);
        }
        // Intercepting a DOWN inside the rect keeps rows under the header from receiving the
        // press, so onTouchEvent handles it instead.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (headerRect.contains((int) e.getX(), (int) e.getY())) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 当未设置Header点击监听时
        if (headerClickListener == null) {
            return super.onTouchEvent(e);
        }

        // 当未找到自定义RecyclerView子项Decoration
        PinnedHeaderDecoration pinnedHeaderDecoration = getPinnedHeaderDecoration();
        if (pinnedHeaderDecoration == null) {
            return super.onTouchEvent(e);
        }
        // 抽取自定义容器占有的View区域Rect
        Rect headerRect = pinnedHeaderDecoration.getPinnedRect();
        // 抽取悬浮Header的位置
        int headerPosition = pinnedHeaderDecoration.getPinnedPosition();
        // 如果未获取到对应的数据
        if (headerRect == null || headerPosition == -1) {
            return super.onTouchEvent(e);
        }

        // 监听触摸事件
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedInHeader = false;
                // 如果在对应的区域内
                if (headerRect.contains((int) e.getX(), (int) e.getY())) {
                    pressedInHeader = true;
                    // Consuming the DOWN keeps the rest of the gesture coming to this view.
                    return true;
                }
                break;
            // 移动事件
            case MotionEvent.ACTION_MOVE:
                if (pressedInHeader) {
                    // 判断移动区域是否处在非定制区域空间内
                    if (!headerRect.contains((int) e.getX(), (int) e.getY())) {
                        // 取消事件
                        MotionEvent cancelEvent = MotionEvent.obtain(e);
                        // When the press leaves the header, the gesture is replayed through normal
                        // dispatch as a CANCEL and then a fresh DOWN at the current point, so
                        // scrolling starts from there.
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        // down事件
                        MotionEvent downEvent = MotionEvent.obtain(e);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        boolean handled = super.dispatchTouchEvent(downEvent);
                        downEvent.recycle();
                        return handled;
                    }
                    // Moves that stay inside the header are consumed, so the list does not scroll
                    // under a pressed header.
                    return true;
                }else{
                    return super.onTouchEvent(e);
                }
            // 弹起事件后生效（松开触摸）
            case MotionEvent.ACTION_UP:
            // UP and CANCEL both end the press; only an UP inside the header after a press there
            // reports the click.
            case MotionEvent.ACTION_CANCEL:
                float x = e.getX();
                float y = e.getY();
                // 当触摸点处在headRect区域并且触摸时候设置标识true
                if (e.getAction() == MotionEvent.ACTION_UP && pressedInHeader
                        && headerRect.contains((int) x, (int) y)) {
                    // The position reported is the one read from the decoration at this event,
                    // which reflects its latest draw.
                    headerClickListener.onHeaderClick(headerPosition);
                    pressedInHeader = false;
                    return true;
                }

                pressedInHeader = false;

                break;
            default:
                break;
        }

        // 继承默认滑动事件
        return super.onTouchEvent(e);

    }

    /**
     * Passing null turns off all header touch handling and restores plain RecyclerView behaviour.
     */
    public void setOnPinnedHeaderClickListener(OnPinnedHeaderClickListener listener) {
        headerClickListener = listener;
    }

    public interface OnPinnedHeaderClickListener {
        /**
         * Receives the adapter position of the pinned header that was tapped.
         */
        void onHeaderClick(int headerPosition);
    }
}
