package com.calvatix.sharebox.widgets.pinnedheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 带有悬浮Header的Adapter抽象类
 */
public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * 是否是Header位置
     * @param position Int类型的位置
     * @return 返回是否是Header位置，支持多Header模式
     */
    public abstract boolean isPinnedPosition(int position);

    /**
     * 悬浮Header ViewHolder的创建
     * 不支持多Header模式
     * @param parent 父类ViewGroup
     * @param viewType getItemViewType 返回的int值
     * @return {@link RecyclerView.ViewHolder}
     */
    public RecyclerView.ViewHolder createPinnedViewHolder(ViewGroup parent, int viewType) {
        // Uses the adapter's normal holder creation, so the pinned copy is built exactly like the
        // header row in the list.
        return onCreateViewHolder(parent, viewType);
    }

    /**
     * 悬浮Header ViewHolder的数据绑定
     * 不支持多Header模式
     * @param holder
     * @param position
     */
    public void bindPinnedViewHolder(VH holder, int position) {
        // Binds with the list's own logic, so the pinned copy shows the same data as the row at
        // that position.
        onBindViewHolder(holder, position);
    }
}
