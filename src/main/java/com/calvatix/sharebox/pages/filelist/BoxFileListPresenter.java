/*
 * Pages a box folder listing in blocks of PAGE_SIZE entries and keeps the loaded entries for a
 * subclass to display. loadData has the subclass store the folder parameters through setParams. It
 * then requests the next block with AliceManager.ls and hands that block to the caller without
 * adding it to dataList. refreshData issues one request per block below the current offset, puts
 * the answers back in offset order, and replaces dataList before calling showData. Both paths
 * claim the shared loading flag first and return at once if it is already set.
 */
package com.calvatix.sharebox.pages.filelist;

import android.annotation.SuppressLint;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.MyBoxFileListEntity;
import com.calvatix.sharebox.pages.filelist.BasePresenter.LoadCallback;
import com.calvatix.sharebox.service.ReqObserver;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class BoxFileListPresenter extends ActivityPresenter {

    private static final String TAG = "BoxFileListPresenter";

    /**
     * Page type identifiers passed to loadData; a currentPageType of -1 means none has been set,
     * which is what isPageTypeUnset checks.
     */
    public static final int PAGE_TYPE_FIRST = 32;
    public static final int PAGE_TYPE_SECOND = 33;
    public static final int PAGE_TYPE_THIRD = 34;
    public static final int PAGE_TYPE_FOURTH = 35;
    public static final int PAGE_TYPE_FIFTH = 36;
    public static final int PAGE_TYPE_ALL = 999;

    protected int currentPageType = -1;
    /**
     * loadData's callbacks compare these current values with the ones captured at request time, so
     * answers for parameters that changed in the meantime are dropped.
     */
    protected int requestPageType = -1;

    protected String currentPath = null;

    protected final int PAGE_SIZE = 200;
    /**
     * Start index sent with the next page request, advanced by PAGE_SIZE after each page;
     * refreshData reads it as the range of entries to reload.
     */
    protected int offset = -1;
    protected int total = 0;
    /**
     * Once false, loadData returns without sending a request.
     */
    protected boolean hasMore = true;

    /**
     * Claimed by whichever of loadData or refreshData starts first; the other is refused until the
     * flag is cleared.
     */
    protected final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Single calls lock on their own; compound updates also lock on the list itself, as addItems
     * and onAllPagesLoaded do.
     */
    protected final List<FileDetailsEntity> dataList = Collections.synchronizedList(new ArrayList<>());

    public BoxFileListPresenter(BaseActivity activity) {
        super(activity);
    }

    protected abstract void showData(List<FileDetailsEntity> data);

    /**
     * 设置参数
     *
     * @param pageType
     * @param path
     * @param requestPageType
     */
    public abstract void setParams(int pageType, String path, int requestPageType);

    /**
     * 添加数据
     *
     * @param data
     */
    public void addItems(List<FileDetailsEntity> data) {
        if (data == null) {
            return;
        }
        // Holds the same lock as the clear-and-refill in onAllPagesLoaded, so a refresh cannot
        // interleave with this bulk add.
        synchronized (dataList) {
            dataList.addAll(data);
        }
    }

    public List<FileDetailsEntity> getDataCopy() {
        // The copy is taken under the list's lock, so callers can iterate it without holding that
        // lock.
        return new ArrayList<>(dataList);
    }

    /**
     * Live list: a caller iterating it must synchronize on it, because refreshData clears and
     * refills it from a background thread.
     */
    public List<FileDetailsEntity> getDataList() {
        return dataList;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    /**
     * True while no page of the current folder has arrived, so a refresh has to load it afresh;
     * after that refreshData re-reads the pages loaded so far.
     */
    public boolean isReady() {
        return offset <= 0;
    }

    /**
     * True when another page exists and no request is in flight.
     */
    public boolean canLoadMore() {
        return hasMore && !loading.get();
    }

    public boolean isPageTypeUnset() {
        return -1 == currentPageType;
    }

    /**
     * 加载数据
     *
     * @param pageType        当前页面类型
     * @param path            当前加载的路径
     * @param requestPageType 请求类型
     * @param loadCallback    回调(该次请求的所有数据)
     */
    public void loadData(final int pageType, final String path, final int requestPageType, BasePresenter.LoadCallback<List<FileDetailsEntity>> loadCallback) {
        JCLog.i(TAG, "loadData pageType:" + pageType + " | path:" + path);

        // setParams runs before the hasMore and loading checks, so the stored parameters change
        // even when no request is sent.
        setParams(pageType, path, requestPageType);

        if (!hasMore) {
            return;
        }

        // compareAndSet lets only one caller claim the flag; a second call while a page or a
        // refresh is loading returns without any callback.
        if (!loading.compareAndSet(false, true)) {
            return;
        }


        final LoadCallback<List<FileDetailsEntity>> callback = loadCallback;

        AliceManager.ls(path, offset, PAGE_SIZE, requestPageType, "", new ReqObserver() {
            @Override
            public void onFinish() {
                JCLog.i(TAG, "loadData onFinish ");
                if (null != callback) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject resp) {
                JCLog.i(TAG, "loadData onFailure:[" + code + "]" + message);
                // A failure for parameters that were replaced since the request leaves both the
                // flag and the callback untouched.
                if (pageType != currentPageType || !path.equals(currentPath) || requestPageType != BoxFileListPresenter.this.requestPageType)
                    return;
                loading.set(false);
                //回调(错误)
                if (null != callback) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onStart() {
                JCLog.i(TAG, "loadData onStart ");
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(JSONObject resp) {
                JCLog.i(TAG, "loadData onSuccess:" + resp);

                // The captured pageType, path and requestPageType must still match the presenter's
                // fields, or this page is dropped.
                if (pageType != currentPageType || !path.equals(currentPath) || requestPageType != BoxFileListPresenter.this.requestPageType)
                    return;
                loading.set(false);

                //json解析
                MyBoxFileListEntity entity = new Gson().fromJson(resp.toString(), MyBoxFileListEntity.class);
                if (entity == null) {
                    if (null != callback) {
                        callback.onError(-1, "返回值解析错误");
                    }
                    return;
                }

                //文件总数
                total = entity.getData() == null ? 0 : entity.getData().getTotal();
                // Example: an offset of 200 and a total of 350 give offset 400 and hasMore false;
                // with a total of 650, hasMore stays true. The offset moves even if the entry list
                // then turns out to be null.
                offset += PAGE_SIZE;
                //判断是否加载完毕
                hasMore = (offset < total);
                //信息列表
                List<FileDetailsEntity> data = entity.getDataList();
                //判空处理
                if (data == null) {
                    if (null != callback) {
                        callback.onError(-1, "返回值解析错误");
                    }

                    return;
                }

                //给文件添加路径
                for (FileDetailsEntity item : data) {
                    // Each entry gets a full path: folder /docs and name a.txt give /docs/a.txt.
                    item.setPath(path + "/" + item.getName());
                }

                //回调(加载完成)
                if (null != callback) {
                    // Only this page's entries go to the callback; dataList is not changed here.
                    callback.onData(data);
                }
            }
        });
    }


    /**
     * 加载并刷新数据(通知)
     *
     * @param dataCallback
     */
    @SuppressLint("CheckResult")
    public void refreshData(LoadCallback dataCallback) {
        JCLog.i(TAG, "refreshDataWithCurrentParam");

        // A refresh is refused while a page load or another refresh holds the flag.
        if (!loading.compareAndSet(false, true)) {
            JCLog.i(TAG, "refreshDataWithCurrentParam in loading refuse!");
            return;
        }

        if (dataCallback != null) {
            dataCallback.onStart();
        }

        // 先记录当前已加载的偏移量
        int offset = this.offset;

        AtomicInteger numberCount = new AtomicInteger();
        List<FileDetailsEntity> tempList = new ArrayList<>();
        Map<Integer, List<FileDetailsEntity>> tempMap = new HashMap<>();

        // The stream stays open: each successful page emits true for the subscriber to count, and
        // a failed page ends the stream with an error.
        Observable.<Boolean>create(emitter -> {
            // 按每页200条分多页请求
            loadPages(offset, tempMap, emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((result) -> {
                    onAllPagesLoaded(numberCount, offset, tempMap, dataCallback, tempList, result);
                }, (throwable) -> {
                    onRefreshError(dataCallback, throwable);
                });
    }

    private void loadPages(int offset, Map<Integer, List<FileDetailsEntity>> tempMap, ObservableEmitter<Boolean> emitter) throws Exception {
        // One request per PAGE_SIZE block below offset: an offset of 450 gives requests at 0, 200
        // and 400.
        for (int i = 0; i < offset; i += PAGE_SIZE) {
            // i changes on each pass, so a per-iteration copy is captured for the callback's map
            // key.
            int key = i;
            AliceManager.ls(currentPath, i, PAGE_SIZE, requestPageType, "", new ReqObserver() {
                @Override
                public void onFailure(int code, String message, JSONObject resp) {
                    JCLog.i(TAG, "refreshDataWithCurrentParam onFailure:[" + code + "]" + message);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable(message));
                    }
                }

                @Override
                public void onFinish() {
                    JCLog.i(TAG, "refreshDataWithCurrentParam onFinish");
                }

                @Override
                public void onStart() {
                    JCLog.i(TAG, "refreshDataWithCurrentParam onStart");
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.i(TAG, "refreshDataWithCurrentParam onSuccess:" + resp);
                    //json解析
                    MyBoxFileListEntity entity = new Gson().fromJson(resp.toString(), MyBoxFileListEntity.class);
                    if (entity == null) {
                        emitter.onError(new Throwable("返回值解析错误"));
                        return;
                    }
                    List<FileDetailsEntity> fileList = entity.getDataList();
                    if (fileList == null) {
                        emitter.onError(new Throwable("返回值解析错误"));
                        return;
                    }

                    //给文件添加路径
                    for (FileDetailsEntity item : fileList) {
                        // Reads currentPath when the answer arrives, not a value saved when the
                        // refresh started.
                        item.setPath(currentPath + "/" + item.getName());
                    }

                    // 以起始偏移量为键保存该页数据
                    tempMap.put(key, fileList);
                    emitter.onNext(true);
                }
            });
        }
    }

    private void onAllPagesLoaded(AtomicInteger numberCount, int offset, Map<Integer, List<FileDetailsEntity>> tempMap, LoadCallback dataCallback, List<FileDetailsEntity> tempList, Boolean result) throws Exception {
        // Adds PAGE_SIZE for each page that arrives. With an offset of 450, the first two pages
        // return early and the third brings the count to 600, which starts the merge.
        numberCount.addAndGet(PAGE_SIZE);
        if (numberCount.get() < offset) {
            return;
        }

        JCLog.i(TAG, "refreshDataWithCurrentParam load data success!");
        loading.set(false);
        List<Integer> keys = new ArrayList<>(tempMap.keySet());
        // Pages may answer in any order; sorting their start offsets restores the order of the
        // listing.
        Collections.sort(keys);
        for (Integer key : keys) {
            JCLog.i(TAG, "refreshDataWithCurrentParam key:" + key);
            List<FileDetailsEntity> list = tempMap.get(key);
            if (list == null) {
                if (null != dataCallback) {
                    dataCallback.onError(-1, "");
                }
                return;
            }
            tempList.addAll(list);
        }

        // 同步更新当前List数据
        synchronized (dataList) {
            dataList.clear();
            dataList.addAll(tempList);
            // showData is called with the list lock held and on an io scheduler thread, not the
            // main thread.
            showData(dataList);
        }

        if (null != dataCallback) {
            dataCallback.onFinish();
        }
    }

    private void onRefreshError(LoadCallback dataCallback, Throwable throwable) throws Exception {
        JCLog.w(TAG, "refreshDataWithCurrentParam err!");
        throwable.printStackTrace();
        // Clearing the flag lets later loads and refreshes through again.
        loading.set(false);
        if (null != dataCallback) {
            dataCallback.onError(-1, throwable.toString());
        }
    }

    public interface ItemCallback {
        void accept(FileDetailsEntity item);
    }

}
