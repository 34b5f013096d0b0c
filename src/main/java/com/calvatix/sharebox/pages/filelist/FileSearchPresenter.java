/*
 * Runs a paged file-name search on the box and tracks the query, sort, page offset, total and
 * whether more pages remain. loadData first lets the subclass's applySearch reset state for a new
 * query or sort, then requests one page of pageSize results starting at loadOffset. A generation
 * counter tags each request, so responses and loading-flag updates from superseded requests are
 * ignored. Parsed pages go to the callback's onData, and storing them is left to the caller
 * through addItems.
 */
package com.calvatix.sharebox.pages.filelist;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.MyBoxFileListEntity;
import com.calvatix.sharebox.service.ReqObserver;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class FileSearchPresenter extends ActivityPresenter {
    private static final String TAG = "BoxFileListSearchPresenter";

    /**
     * Together with a null searchStr, the value -1 means nothing has been searched yet, so the
     * first loadData always counts as a change.
     */
    protected int sortType = -1;
    /**
     * Offset of the next page to request. It moves forward by pageSize after each parsed response,
     * and the subclass resets it to 0 for a new query.
     */
    protected int loadOffset = -1;
    protected String searchStr = null;

    /**
     * Total taken from the last parsed response; it is 0 when the response has no data block.
     */
    protected int totalCount = 0;
    protected final int pageSize = 200;

    /**
     * Whether another page exists past loadOffset. It starts true, before anything has loaded.
     */
    protected boolean hasMore = true;

    /**
     * Allows only one search request at a time for the current query and sort. It is set in
     * loadData and cleared in onFinish of the latest request.
     */
    protected final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Bumped for each request that is sent. A callback acts only while its own number is still the
     * latest.
     */
    private final AtomicInteger requestGen = new AtomicInteger(0);
    /**
     * Accumulated results, filled through addItems; getItems hands out copies.
     */
    protected final List<FileDetailsEntity> items = Collections.synchronizedList(new ArrayList<>());


    public FileSearchPresenter(BaseActivity activity) {
        super(activity);
    }

    public void addItems(List<FileDetailsEntity> newItems) {
        if (newItems == null) return;
        synchronized (items) {
            items.addAll(newItems);
        }
    }

    public String getSearchStr() {
        return searchStr;
    }

    public int getSortType() {
        return sortType;
    }

    public List<FileDetailsEntity> getItems() {
        return new ArrayList<>(items);
    }

    public boolean hasMore() {
        return hasMore;
    }


    /**
     * callback may be null. A call for the same query and sort is ignored while a request is
     * running; a changed query or sort starts a new request. applySearch always runs first.
     */
    public void loadData(String searchStr, int sort, final BasePresenter.LoadCallback<List<FileDetailsEntity>> callback) {
        JCLog.i(TAG, "loadData searchStr:" + searchStr + " | sortType:" + sort);

        // searchStr must not be null, because equals is called on it. changed is worked out before
        // applySearch runs, since applySearch may overwrite the stored query and sort.
        final boolean changed = !searchStr.equals(this.searchStr) || sort != sortType;
        applySearch(searchStr, sort);
        // Goes on when no request was running, or when the query or sort changed. In the second
        // case the new request takes over, and the gen check drops the old request's replies.
        if (!loading.compareAndSet(false, true) && !changed) return;
        loading.set(true);
        // Each request takes a fresh number, so the onFinish of an older request leaves loading
        // alone.
        final int gen = requestGen.incrementAndGet();

        this.searchStr = searchStr;

        // loadOffset is read at this point. A second call for the same query before the reply
        // arrives is stopped by loading, so the same page is not requested twice.
        AliceManager.searchFileName(searchStr, loadOffset, pageSize, sort, new ReqObserver() {
            @Override
            public void onStart() {
                JCLog.d(TAG, "searchFileName onStart()");
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onFinish() {
                JCLog.d(TAG, "searchFileName onFinish()");
                // This is cleared before callback.onFinish, so a loadData started from inside that
                // callback can run.
                if (gen == requestGen.get())
                    loading.set(false);
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onSuccess(JSONObject data) {
                JCLog.d(TAG, "searchFileName onSuccess():" + data);
                // ignore responses for a query or sort that is no longer current
                if (gen != requestGen.get() || !searchStr.equals(FileSearchPresenter.this.searchStr) || sort != sortType) {
                    return;
                }

                Gson gson = new Gson();
                // A null parse result sends code -1 with a parse-error message to onError and
                // leaves the offset unchanged.
                MyBoxFileListEntity result = gson.fromJson(data.toString(), MyBoxFileListEntity.class);
                if (null == result) {
                    if (null != callback)
                        callback.onError(-1, "返回值解析错误");
                    return;
                }

                totalCount = result.getData() == null ? 0 : result.getData().getTotal();
                // Moves the offset forward and recomputes hasMore. With a total of 450, the offset
                // goes 0→200 (more pages), 200→400 (more), then 400→600 (none left). This runs
                // before the list check, so a response with a total but no list still moves the
                // offset.
                hasMore = (loadOffset += pageSize) < totalCount;
                List<FileDetailsEntity> dataList = result.getDataList();
                if (null == dataList) {
                    if (null != callback)
                        callback.onError(-1, "返回值解析错误");
                    return;
                }

                // The page is only passed on to the callback; it is not added to items here.
                if (null != callback)
                    callback.onData(dataList);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                JCLog.d(TAG, "searchFileName onFailure():[" + code + "]" + msg);
                // Stale failures are dropped in the same way as stale successes.
                if (gen != requestGen.get() || !searchStr.equals(FileSearchPresenter.this.searchStr) || sort != sortType) {
                    return;
                }

                if (null != callback)
                    callback.onError(code, msg);
            }
        });
    }


    /**
     * Called at the start of every loadData with the new query and sort, before this.searchStr is
     * updated, so it can compare them against the previous values.
     */
    public abstract void applySearch(String searchStr, int sort);

    public interface FileClickListener {
        void onItemClick(FileDetailsEntity entity);
    }

}
