/*
 * RecyclerView adapter for a grid of local media thumbnails. While the list is empty it shows at
 * most one row, the caller's header view, whose hint setData switches to the empty text. Once
 * items exist, each position binds a thumbnail loaded through JCLoadManager for the currently
 * connected box, and clicks pass the bean to the listener. The view type depends only on whether
 * the list is empty.
 */
package com.calvatix.jcrc.ui.localimage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.imgloader.CacheConsts;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.binding.JcrcItemBoxUserFileWithThumbAdapterDataBinding;
import com.calvatix.sharebox.entity.FileCommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机相册网格: 每格一张图片或视频的缩略图; 没有数据时整行显示 header(空/加载提示)
 */
public class FileGridAdapter extends RecyclerView.Adapter<FileGridAdapter.ViewHolder> {
    private static final String TAG = "FileGridAdapter";

    public static final int VIEW_TYPE_ITEM = 1;
    /** 空布局, 占满一行 */
    public static final int VIEW_TYPE_EMPTY = 3;

    private final String mediaType;
    /**
     * Adapter-owned copy of the data; setData replaces its contents, never the reference.
     */
    private final List<FileCommonBean> beans = new ArrayList<>();
    private View headerView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(FileCommonBean bean);
    }

    public FileGridAdapter(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The header is the empty row; it shows the loading hint until the first setData.
     */
    public void addHeaderView(View header) {
        this.headerView = header;
        notifyDataSetChanged();
    }

    /**
     * Copies the list, so the caller may clear and refill its own one afterwards.
     */
    public void setData(List<FileCommonBean> list) {
        beans.clear();
        beans.addAll(list);
        JCLog.i(TAG, "setData " + mediaType + " size=" + beans.size());
        if (headerView != null) {
            TextView hint = headerView.findViewById(R.id.tv_hint);
            if (hint != null) {
                hint.setText(R.string.hint_load_empty);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (beans.isEmpty()) {
            // An empty list gives one header row when a header is set, else zero rows, so nothing
            // shows.
            return headerView == null ? 0 : 1;
        }
        return beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: an empty list means the only possible row is the header.
        return beans.isEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            // The header view may still be attached to an earlier parent; detaching it first
            // avoids adding one view to two parents, which Android rejects with an exception.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            // A null binding marks the header holder, which onBindViewHolder then skips.
            return new ViewHolder(headerView, null);
        }
        JcrcItemBoxUserFileWithThumbAdapterDataBinding binding =
                JcrcItemBoxUserFileWithThumbAdapterDataBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding.getRoot(), binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder.binding == null) {
            return;
        }
        FileCommonBean bean = beans.get(position);
        // Recycled holders reuse views, so the state view is reset on every bind.
        holder.binding.state.setVisibility(View.GONE);
        // The listener field is read at click time, so a listener set after binding still applies.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(bean);
            }
        });
        // Looked up on each bind, so thumbnails follow whichever box is connected when the row is
        // shown.
        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        JCLoadManager.getInstance().displayImage(holder.binding.image, boxCode, CacheConsts.ImageType.IMAGE_THUMB,
                CacheConsts.LoadType.DEFAULT, bean.getMd5(), bean.getSize(), bean.getPath(), bean.getModifytime(),
                bean.getLocalPath(), bean.getLocalLastModify(), 0, 0, 0, null);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final JcrcItemBoxUserFileWithThumbAdapterDataBinding binding;

        ViewHolder(@NonNull View itemView, JcrcItemBoxUserFileWithThumbAdapterDataBinding binding) {
            super(itemView);
            this.binding = binding;
        }
    }
}
