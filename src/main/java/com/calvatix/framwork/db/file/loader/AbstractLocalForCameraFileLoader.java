/*
 * Performs the same merge run as AbstractLocalFileLoader on an RxJava io thread, without the
 * directory scan pass. Existing-file rows from the subclass cursor are sorted by remote id,
 * descending, and merged against the list from loadCachedMediaDataSortById through
 * FileLoaderListCompareCallback. Subclasses supply the cursor, the parser and the cache query.
 */
package com.calvatix.framwork.db.file.loader;

import android.database.Cursor;

import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.file.ListCompareUtils;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractLocalForCameraFileLoader extends AbstractFileLoader {
    /**
     * Uses the same tag as AbstractLocalFileLoader, so both loaders log under one name.
     */
    private static final String TAG = "JCFileData.Loader.AbstractLocalFileLoader";
    private int notifyPatchSize = 50;
    private OnChangeCallback onChangeCallback = null;


    protected AbstractLocalForCameraFileLoader() {
    }

    public void setNotifyPatchSize(int notifyPatchSize) {
        this.notifyPatchSize = notifyPatchSize;
    }


    public void setOnChangeCallback(OnChangeCallback onChangeCallback) {
        this.onChangeCallback = onChangeCallback;
    }

    public abstract Cursor loadLocalMediaDataSortById();
    public abstract List<JCFileTable> loadCachedMediaDataSortById();


    public abstract JCFileTable parseFileList(Cursor cursor);

    private void loadInBackground() {
        // 1. 读取系统媒体库数据
        final List<JCFileTable> mediaList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = loadLocalMediaDataSortById();
            // The timing covers only iterating and parsing the cursor, not the query that opened
            // it.
            long startTime = System.currentTimeMillis();
            while (cursor.moveToNext()) {
                // 将游标封装到实体对象
                JCFileTable file = parseFileList(cursor);
                if(JCFileTableUtils.checkFileExist(file)){
                    mediaList.add(file);
                }

            }
            long endTime = System.currentTimeMillis();
            JCLog.d("loadInBackground", "extTime endTime - startTime" + (endTime - startTime));
            JCLog.i(TAG, "Loader #" + debugTransactionId + ". Media data count: " + cursor.getCount());
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        // 系统媒体库按照RemoteID降序
        Collections.sort(mediaList, (left, right) -> {
            // Descending, case-insensitive order, matching the sort in AbstractLocalFileLoader.
            return right.getRemoteId().compareToIgnoreCase(left.getRemoteId());
        });

        // 2. 读取缓存数据库数据
        List<JCFileTable> cacheList = loadCachedMediaDataSortById();
        JCLog.i(TAG, "Loader #" + debugTransactionId + ". Cached media data count: " + cacheList.size());

        // 3. 对比系统媒体库数据和缓存数据库数据
        FileLoaderListCompareCallback flc = new FileLoaderListCompareCallback(onChangeCallback,
                notifyPatchSize, false);
        // Cache is on the left and media on the right: cache-only rows are deleted, media-only
        // rows are inserted and shared rows are refreshed in the database.
        ListCompareUtils.compare(cacheList, mediaList, flc);

        JCLog.i(TAG, String.format("Loader #%s, Merge data. %s cache only, %s media only, %s both(%s update)", debugTransactionId, flc.leftSingle, flc.rightSingle, flc.same, flc.updated));

    }






    @Override
    public void load() {

        JCLog.i(TAG, "AbstractLocalFileLoader load start");
        // Failures inside the run are caught and reported with code -1. The finish hook runs in
        // every case and may start a deferred run.
        Observable.create(emitter -> {
            try {
                onLoadStartInner();
                loadInBackground();
                onLoadOKInner();
            } catch (Throwable e) {
                e.printStackTrace();
                onLoadFailedInner(-1, null, e);
            } finally {
                onLoadFinishInner();
                emitter.onNext(0);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(o -> {
                }, (error) -> {
                });
    }
}
