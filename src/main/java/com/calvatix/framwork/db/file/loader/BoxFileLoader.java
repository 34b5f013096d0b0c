/*
 * Loads the file list of one type from the box and reconciles it with the database cache, in two
 * rounds of AliceManager.getBoxList requests on the RxJava io scheduler. load() first asks for
 * zero items only to read the total, turns it into a page count, and getDataList then issues one
 * request per page at the same time. Each page's items become JCFileTable rows tagged with boxTag
 * and are merged into one shared list under a lock, while two counters track finished pages. Once
 * every page has reported, checkResult either diffs the merged rows against the cached rows in
 * onSuccessInner or reports failure.
 */
package com.calvatix.framwork.db.file.loader;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.bean.response.BoxFileListInBucketRsp;
import com.calvatix.framwork.box.converters.BoxFileListInBucketConvert;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileEventObject;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.file.ListCompareUtils;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.service.ReqObserver;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 *  描述: 盒子文件加载器
 */

public class BoxFileLoader extends AbstractFileLoader {
    private static final String TAG = "JCFileData.Loader.RemoteFileLoader";
    private Gson gson;
    private String boxTag;//box的tag
    private String type;//文件类型
    private Handler handler;
    /**
     * Carries the file type in the change and patch-insert events this loader posts.
     */
    private JCFileEventObject eventObject = null;
    /**
     * Items requested per page, and the divisor load() uses to turn the total into a page count.
     */
    private final int pageSize = 500;//每页请求的文件数

    /**
     * Set when load() starts; onSuccessInner logs the elapsed milliseconds as the load's cost.
     */
    private long startTime;//开始时间

    /**
     * @param boxTag box的tag
     * @param type 文件类型
     */
    public BoxFileLoader(String boxTag, String type, Handler handler) {
        this.gson = new Gson();
        this.boxTag = boxTag;
        this.type = type;
        this.handler = handler;
        this.eventObject = new JCFileEventObject(type);
    }

    /**
     * Called after each page reports, with the running counts and the page count as all; it does
     * nothing until every page has reported. After that, all successes lead to the diff and the OK
     * callback, while any failure reports a failed load and leaves the pages that did arrive
     * unused. For example, with 3 pages, 2 successes and 1 failure, 3 equals 2 + 1 but not 2, so
     * the load fails.
     */
    private void checkResult(List<JCFileTable> finalList, int success, int failed, int all) {
        JCLog.d(TAG,"checkResult success:"+success+" | failed:"+failed+" | total:"+all);
        if (all != success + failed) {
            return;
        }
        try {
            if (all == success) {
                onSuccessInner(finalList);
                onLoadOKInner();
            } else {
                onLoadFailedInner(-1, null, null);
            }
        }finally {
            // In a finally block, so the finish callback runs even if the diff or the OK callback
            // throws.
            onLoadFinishInner();
        }
    }

    @SuppressLint("CheckResult")
    private void getDataList(int pages) {
        JCLog.d(TAG,"getDataList() pages:"+pages);
        final List<JCFileTable> mList = new ArrayList<>();
        AtomicInteger success = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        for (int i = 0; i < pages; i++) {
            // Page i starts at item i × pageSize, e.g. the third page (i = 2) starts at 1000.
            final int startIndex = i * pageSize;
            Observable.create((ObservableOnSubscribe<List<JCFileTable>>) emitter -> AliceManager.getBoxList
                    (type, "USER_PHOTO,USER_VIDEO", startIndex, pageSize, -1, null, new ReqObserver() {
                @Override
                public void onFailure(int errorCode, String errorMsg, JSONObject response) {
                    JCLog.d(TAG,"getDataList() startIndex:"+startIndex+" onFailure:["+errorCode+"]"+errorMsg);
                    // A failed page becomes an error on its stream, which the error consumer below
                    // counts as failed.
                    emitter.onError(new Throwable("[" + errorCode + "]" + errorMsg));
                }

                @Override
                public void onSuccess(JSONObject response) {

                    JCLog.d(TAG,"getDataList() startIndex:"+startIndex+" onSuccess:"+response);
                    BoxFileListInBucketRsp rsp = new BoxFileListInBucketConvert().convert(response, true);
                    // A reply that cannot be converted counts as a failed page too.
                    if (rsp == null) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    ArrayList<FileCommonBean> list = rsp.getList();
                    List<JCFileTable> tmpList = new ArrayList<>();
                    for (FileCommonBean item : list) {
                        JCFileTable table = JCFileTableUtils.createJCFileTable(boxTag + item.getPath(), item.getPath(), item.getSize(), item.getModifytime(), item.getDisplayName());
                        JCFileTableUtils.setImageVideo(table, item.getExtTime(), -1, -1, -1, -1);
                        table.setFavorite(item.getIsfav());
                        table.setMd5(item.getMd5());
                        table.setBoxTag(boxTag);
                        table.setRemoteUploadModify(item.getRemoteUploadModify());
                        tmpList.add(table);
                    }
                    emitter.onNext(tmpList);
                    emitter.onComplete();

                }

                @Override
                public void onStart() {
                    JCLog.d(TAG,"getDataList() startIndex:"+startIndex+" onStart");
                }

                @Override
                public void onFinish() {
                    JCLog.d(TAG,"getDataList() startIndex:"+startIndex+" onFinish");
                }
            })).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe((Consumer<List<JCFileTable>>) response -> {
                        // Adding the rows and incrementing the counter inside one lock means
                        // exactly one callback sees success + failed reach pages; a copy is passed
                        // so the sort in onSuccessInner leaves the shared list alone.
                        synchronized (mList) {
                            mList.addAll(response);
                            checkResult(new ArrayList<>(mList), success.incrementAndGet(), failed.get(), pages);
                        }
                    }, (Consumer<Throwable>) throwable -> {
                        synchronized (mList) {
                            // A failed page adds no rows but still counts, so the load can still
                            // finish.
                            checkResult(new ArrayList<>(mList), success.get(), failed.incrementAndGet(), pages);
                        }
                    });
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void load() {
        JCLog.d(TAG,"load()");
        onLoadStartInner();
        startTime = System.currentTimeMillis();
        // First round: start 0 and count 0, reading only the total from the reply.
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> AliceManager.getBoxList
                (type, "USER_PHOTO,USER_VIDEO", 0, 0, -1, null, new ReqObserver() {
            @Override
            public void onFailure(int errorCode, String errorMsg, JSONObject response) {
                emitter.onError(new Throwable("[" + errorCode + "]" + errorMsg));
            }

            @Override
            public void onSuccess(JSONObject response) {
                BoxFileListInBucketRsp rsp = new BoxFileListInBucketConvert().convert(response, true);
                if (rsp == null) {
                    emitter.onError(new Throwable());
                    return;
                }
                Integer totalCount = rsp.getTotal();
                emitter.onNext(totalCount);
                emitter.onComplete();

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        })).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(integer -> {
            // An empty box still runs the diff, comparing the cached rows against an empty list.
            if (integer == 0) {
                onSuccessInner(new ArrayList<>());
                onLoadOKInner();
                onLoadFinishInner();
                return;
            }
            // Rounds up: a total of 1234 is 2 pages with 234 left over, so 3 pages starting at 0,
            // 500 and 1000; a total of 1000 gives exactly 2.
            int pages = integer % pageSize == 0 ? integer / pageSize : integer / pageSize + 1;
            JCLog.d(TAG,"load() pageCount:" + pages);
            // Reached only with a negative total, since zero returned above and any positive total
            // gives at least one page.
            if (pages <= 0) {
                onLoadFailedInner(-1, null, null);
                onLoadFinishInner();
                return;
            }
            getDataList(pages);
        }, (Consumer<Throwable>) throwable -> {
            // A failed or unconvertible count request ends the load without paging.
            onLoadFailedInner(-1, throwable.toString(), throwable);
            onLoadFinishInner();
        });
    }

    /**
     * Compares the loaded rows with the cached rows for this boxTag and type, lets the compare
     * callback post change events, then posts the data-loaded event.
     */
    private void onSuccessInner(final List<JCFileTable> mediaFilesList) {
        JCLog.d(TAG, "onSuccessInner");

        // Pages arrive in any order, so the list passed in is sorted in place, descending by
        // remote id and ignoring case, before the comparison.
        Collections.sort(mediaFilesList, (o1, o2) -> o2.getRemoteId().compareToIgnoreCase(o1.getRemoteId()));

        JCLog.i(TAG, "Loader #" + debugTransactionId + ". Media data count: " + mediaFilesList.size());

        List<JCFileTable> mediaFilesListInDB = JCDbManager.getInstance().queryBoxFileSortByRid(boxTag,type);

        JCLog.i(TAG, "Loader #" + debugTransactionId + ". Cached box data count: " + mediaFilesListInDB.size());

        //比较数据库缓存与盒子文件
        FileLoaderListCompareCallback cb = new AbstractFileLoader.FileLoaderListCompareCallback(new OnChangeCallback() {
            @Override
            public void onChange() {
                JCEvent event = new JCEvent<>(String.class, JCEventType.JCFILE_REMOTE_CHANGED);
                event.setData(eventObject);
                JCEventManager.post(event);
            }

            @Override
            public void onPatchInsert() {
                JCEvent event = new JCEvent<>(String.class, JCEventType.JCFILE_REMOTE_ON_PATCH_INSERT);
                event.setData(eventObject);
                JCEventManager.post(event);
            }
        },50,false);//批量更新

        ListCompareUtils.compare(mediaFilesListInDB, mediaFilesList, cb);

        JCLog.i(TAG, String.format("Loader #%s. Load box files ok. %s cache only(useless), %s box only (new), %s both(cache ok)(%s update). cost %s",
                debugTransactionId, cb.leftSingle, cb.rightSingle, cb.same, cb.updated,(System.currentTimeMillis()-startTime)));

        // Carries the type string itself rather than eventObject.
        JCEvent<String> event = new JCEvent<>(String.class, JCEventType.JCFILE_REMOTE_DATA_LOADED);
        event.setData(type);//更新具体类型
        JCEventManager.post(event);
    }

    @Override
    public String toString() {
        return "BoxFileLoader{" +
                "boxCode='" + boxTag + '\'' +
                ", type='" + type +
                '}';
    }
}
