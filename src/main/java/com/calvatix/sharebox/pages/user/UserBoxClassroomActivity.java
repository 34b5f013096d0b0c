/*
 * Lists articles for a channel given as an intent extra, requesting pages of 20 newest-first from
 * the network and opening a tapped article's URL as a web page. A single method, loadPage, serves
 * both pull-to-refresh (page 1, replacing the list) and reaching the bottom of the list (next
 * page, appended). The fields page, hasMore and loading are shared between the request callbacks
 * and the scroll listener: they keep one request in flight and stop appending once a short page
 * arrives. ArticleAdapter owns the displayed items, and ArticleHolder binds each row and its
 * click. The empty view is toggled from the adapter's count after each success or failure.
 */
package com.calvatix.sharebox.pages.user;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.ArticleEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.ArticleListRsp;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.binding.ActivityUserBoxClassroomBinding;
import com.calvatix.sharebox.binding.ItemArticleListAdapterBinding;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.util.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 盒子课堂 / 通知 / 资讯: 按频道(extra "channel")分页列出云端文章, 点击打开网页
 */
public class UserBoxClassroomActivity extends BaseActivity {
    private static final String TAG = "UserBoxClassroomActivity";
    /**
     * Page size requested; a response with fewer items than this is taken as the last page.
     */
    private static final int PAGE_COUNT = 20;
    /** 1: 最新的在前 */
    private static final int SORT_NEWEST = 1;

    private ActivityUserBoxClassroomBinding binding;
    private final ArticleAdapter adapter = new ArticleAdapter();
    /**
     * Taken from the intent and may be null; an unknown or null value falls back to the default
     * title and is passed to the request as-is.
     */
    private String channel;
    /**
     * Last page loaded successfully, 0 before the first load; it only changes in onSucceed.
     */
    private int page = 0;
    private boolean hasMore = true;
    /**
     * True from the start of a request until onFinished or onFailed clears it.
     */
    private boolean loading = false;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        binding = ActivityUserBoxClassroomBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        channel = getIntent().getStringExtra("channel");
        binding.titleName.setText(getChannelTitle(channel));
        binding.tvNoDocument.setText("暂无内容");
        // The empty view stays hidden until a request completes.
        binding.clNoDocument.setVisibility(View.GONE);

        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvList.setAdapter(adapter);
        binding.rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom, and this fires on every scroll
                // event there, so loadPage's guard is what stops duplicate requests.
                if (!recyclerView.canScrollVertically(1)) {
                    loadPage(false);
                }
            }
        });
        binding.swipeRefreshLayout.setOnRefreshListener(() -> loadPage(true));
        DeviceUtil.setThrottledClickListener(binding.rlTitleBack, o -> finish());

        loadPage(true);
    }

    private static String getChannelTitle(String channel) {
        if ("help".equals(channel)) return "使用帮助";
        if ("systemjcandroid".equals(channel)) return "系统通知";
        if ("jcnews".equals(channel)) return "新闻资讯";
        if ("jcwx".equals(channel)) return "公众号文章";
        return "盒子课堂";
    }

    /**
     * @param refresh true: 从第一页重新加载; false: 加载下一页
     */
    private void loadPage(boolean refresh) {
        // A request already running, or an append after the last page, just stops the spinner. A
        // refresh skips the hasMore check, so it reloads page 1 even after the end was reached.
        if (loading || (!refresh && !hasMore)) {
            binding.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        // For example, with page 3 loaded an append asks for page 4, while a refresh always asks
        // for page 1.
        final int nextPage = refresh ? 1 : page + 1;
        new JCNetManager().requestArticleList(channel, SORT_NEWEST, nextPage, PAGE_COUNT, new RequestCallBack<ArticleListRsp>() {
            @Override
            public void onStart() {
                binding.swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFinished() {
                loading = false;
                binding.swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSucceed(JCParams params, BaseRsp<ArticleListRsp> data, Object extra) {
                // A null response or null data becomes an empty list, which also sets hasMore to
                // false.
                List<ArticleEntity> list = (data == null || data.getData() == null) ? null : data.getData().getList();
                if (list == null) list = new ArrayList<>();
                JCLog.i(TAG, "loadPage() page=" + nextPage + " size=" + list.size());
                // Because page only advances here, a failed append asks for the same page again
                // next time.
                page = nextPage;
                // For example, 20 items keeps hasMore true, while 7 items makes it false.
                hasMore = list.size() >= PAGE_COUNT;
                // Page 1 replaces the current items; later pages append to them.
                adapter.setItems(list, nextPage == 1);
                binding.clNoDocument.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int type, int code, String e, Object extra) {
                JCLog.w(TAG, "loadPage() failed:[" + code + "]" + e);
                // The failure path clears loading and the spinner itself and leaves page and
                // hasMore unchanged.
                loading = false;
                binding.swipeRefreshLayout.setRefreshing(false);
                JCToast.toastError(code, e);
                binding.clNoDocument.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onProcess(int total, String progress, Object extra) {
            }
        });
    }

    private void openArticle(ArticleEntity entity) {
        // Entries without a URL are ignored on tap.
        if (entity == null || TextUtils.isEmpty(entity.getUrl())) {
            return;
        }
        PageRouter.openWebPage(this, entity.getUrl(), entity.getTitle());
    }

    private class ArticleAdapter extends RecyclerView.Adapter<ArticleHolder> {
        private final List<ArticleEntity> items = new ArrayList<>();

        /**
         * After any change the whole list is redrawn with notifyDataSetChanged.
         */
        void setItems(List<ArticleEntity> list, boolean replace) {
            if (replace) items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ArticleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ArticleHolder(ItemArticleListAdapterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ArticleHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {
        private final ItemArticleListAdapterBinding itemBinding;

        ArticleHolder(ItemArticleListAdapterBinding itemBinding) {
            super(itemBinding.getRoot());
            this.itemBinding = itemBinding;
        }

        void bind(ArticleEntity entity) {
            itemBinding.tvTitle.setText(entity.getTitle());
            itemBinding.tvDescription.setText(entity.getDesc());
            // A positive time is read as epoch milliseconds and formatted in the device's default
            // time zone; zero or a negative value leaves the field blank.
            itemBinding.tvTime.setText(entity.getTime() > 0
                    ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(entity.getTime())) : "");
            itemBinding.tvAuthor.setText("");
            if (!TextUtils.isEmpty(entity.getImg())) {
                Glide.with(itemView).load(entity.getImg()).into(itemBinding.ivImg);
            } else {
                // Cancels any earlier Glide load on this recycled view, so the image of the
                // previous item bound here is not shown.
                Glide.with(itemView).clear(itemBinding.ivImg);
                itemBinding.ivImg.setImageDrawable(null);
            }
            // The listener is replaced on every bind, so a recycled row opens its current entry.
            DeviceUtil.setThrottledClickListener(itemView, o -> openArticle(entity));
        }
    }

    /**
     * 列表项间距: 左右各 horizontal, 底部 vertical (px)
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int horizontal;
        private final int vertical;

        public SpaceItemDecoration(int horizontal, int vertical) {
            this.horizontal = horizontal;
            this.vertical = vertical;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every item gets the same left, right and bottom offsets, and the top offset is not
            // set here.
            outRect.left = horizontal;
            outRect.right = horizontal;
            outRect.bottom = vertical;
        }
    }
}
