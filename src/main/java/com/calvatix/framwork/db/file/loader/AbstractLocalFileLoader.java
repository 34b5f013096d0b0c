/*
 * Runs a reconciliation on an RxJava io thread. Media rows from a subclass cursor are filtered to
 * existing files, sorted, and merged against the cached table through
 * FileLoaderListCompareCallback, which writes the inserts, updates and deletes. When setScanDir
 * has supplied directory types, a second pass fills taken times from EXIF for cached entries of
 * those types, then inserts or updates scanned entries not already cached. Subclasses supply the
 * cursor, the row parser and the three list queries; callers set the batch size and change
 * listener before start().
 */
package com.calvatix.framwork.db.file.loader;

import android.database.Cursor;
import android.text.TextUtils;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.file.ListCompareUtils;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractLocalFileLoader extends AbstractFileLoader {
    private static final String TAG = "JCFileData.Loader.AbstractLocalFileLoader";

     /**
      * Batch size handed to the compare callback; with 50, onPatchInsert fires after every 50
      * inserts.
      */
     private int notifyPatchSize = 50;
     private OnChangeCallback onChangeCallback = null;


    protected AbstractLocalFileLoader() {
    }

    public void setNotifyPatchSize(int notifyPatchSize) {
        this.notifyPatchSize = notifyPatchSize;
    }


    public void setOnChangeCallback(OnChangeCallback onChangeCallback) {
        this.onChangeCallback = onChangeCallback;
    }

    public abstract Cursor loadLocalMediaDataSortById();
    public abstract List<JCFileTable> loadCachedMediaDataSortByType();

    public abstract  List<JCFileTable>loadSpecifyCachedMediaDataSortById(List<FileCategory> dirTypes);
    public abstract  List<JCFileTable> ScanSpecifyCachedDataSortById();
    public abstract JCFileTable parseFileList(Cursor cursor);

    private void loadInBackground() {
        long startTime1 = System.currentTimeMillis();
        // 1. 读取系统媒体库数据
        final List<JCFileTable> mediaList = new ArrayList<>();
        JCFileTable file;
        Cursor cursor = null;
        try {
            cursor = loadLocalMediaDataSortById();

            // A null cursor throws here, and load() reports that as a failure with code -1.
            while (cursor.moveToNext()) {
                // 将游标封装到实体对象
                file = parseFileList(cursor);
                // Rows whose files fail checkFileExist are dropped before the merge, so they count
                // as missing from the media side.
                if(JCFileTableUtils.checkFileExist(file)){
                    mediaList.add(file);
                }
            }

            // getCount reports every cursor row, including rows filtered out above.
            JCLog.i(TAG, "Loader #" + debugTransactionId + ". Media data count: " + cursor.getCount());
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        long startTime2 = System.currentTimeMillis();
        JCLog.i(TAG, "Loader #" + debugTransactionId + ". Media use time: " + (startTime2-startTime1));

        // 系统媒体库按照RemoteID降序
        Collections.sort(mediaList, (left, right) -> {
            // Sorts descending by remote id, ignoring case, so 'b', 'A', 'c' become 'c', 'b', 'A'.
            // A null remote id would throw and fail the load.
            return right.getRemoteId().compareToIgnoreCase(left.getRemoteId());
        });

        long startTime3 = System.currentTimeMillis();
        JCLog.i(TAG, "Loader #" + debugTransactionId + ". Media Sort use time: " + (startTime3-startTime2));
        // 2. 读取缓存数据库数据
        List<JCFileTable> cacheList = loadCachedMediaDataSortByType();
        long cacheEndTime = System.currentTimeMillis();
             JCLog.i(TAG, "Loader #" + debugTransactionId + ". Cached media data count: " + cacheList.size() + ". Media cache use time: " + (cacheEndTime-startTime3));

        // 3. 对比系统媒体库数据和缓存数据库数据
        FileLoaderListCompareCallback flc = new FileLoaderListCompareCallback(onChangeCallback,
                notifyPatchSize, false);
        // Cache is the left list and media the right, so cache-only rows are deleted, media-only
        // rows are inserted and matched rows are refreshed.
        ListCompareUtils.compare(cacheList, mediaList, flc);

        long startTime4 = System.currentTimeMillis();
        JCLog.i(TAG, String.format("Loader #%s, Merge data. %s cache only, %s media only, %s both(%s update)", debugTransactionId, flc.leftSingle, flc.rightSingle, flc.same, flc.updated));
        JCLog.i(TAG, "Loader #"+debugTransactionId+ "compareMediaAndCacheTime: "+(startTime4-cacheEndTime));


        // The extra pass runs only when setScanDir supplied directory types.
        if(dirTypes!=null){
            List<JCFileTable> specifyCacheList = loadSpecifyCachedMediaDataSortById(dirTypes);

            JCLog.d(TAG,"specifyCacheList 数据库缓存"+specifyCacheList);
            long startTime5 = System.currentTimeMillis();
            JCLog.i(TAG, "Loader #" + debugTransactionId + ". specifyCacheList data count: " + specifyCacheList.size() + ". specifyCacheList time: " + (startTime5-startTime4));

            // 遇到第一个非图片、非视频文件即停止
            for(int i=0;i<specifyCacheList.size();i++){
                // An EXIF time is accepted only when it is positive and not later than now, and
                // only then is the record written back.
                if(FileUtil.isImage(specifyCacheList.get(i).getPath())||FileUtil.isVideo(specifyCacheList.get(i).getPath())){
                    if(!TextUtils.isEmpty(specifyCacheList.get(i).getPath())){
                        long time = FileUtil.getExifTimestamp(specifyCacheList.get(i).getPath()) ;
                        if (time > 0 && time <= System.currentTimeMillis()) {
                            specifyCacheList.get(i).setTakenTime(time);
                            JCDbManager.getInstance().insertOrUpdateFileTable(specifyCacheList.get(i));
                        }
                    }
                }else{
                    break;
                }
            }

            List<JCFileTable> scanList = ScanSpecifyCachedDataSortById();
            JCLog.d(TAG,"scanList 本地扫描结果"+scanList);

            long startTime6 = System.currentTimeMillis();
            JCLog.i(TAG, "Loader #" + debugTransactionId + ". scanList data count: " + scanList.size() + ". specifyCcanList  time: " + (startTime6-startTime5));

            // removeAll relies on JCFileTable.equals, so only scanned entries equal to a cached
            // one are dropped, leaving the new ones.
            scanList.removeAll(specifyCacheList);
            JCLog.d(TAG,"scanList 本地扫描结果补集"+scanList);

            long startTime7 = System.currentTimeMillis();
            JCLog.i(TAG, "Loader #" + debugTransactionId + ". scanList data count: " + scanList.size() + ". specifyCcanList remove time: " + (startTime7-startTime6));

            if(scanList.size()>0){
                for(int i=0;i<scanList.size();i++){
                    if(!TextUtils.isEmpty(scanList.get(i).getPath())){
                        long time = FileUtil.getExifTimestamp(scanList.get(i).getPath()) ;
                        if (time > 0 && time <= System.currentTimeMillis()) {
                            scanList.get(i).setTakenTime(time);
                        }
                    }
                    // Each remaining entry is written even when no usable EXIF time was found.
                    JCDbManager.getInstance().insertOrUpdateFileTable(scanList.get(i));
                }
            }
        }
    }

    @Override
    public void load() {

        JCLog.i(TAG, "AbstractLocalFileLoader load start");
        // The whole run happens inside the emitter. Any Throwable from the hooks or the load is
        // caught and reported as a failure, and finish runs in every case, which may start a
        // pending restart on this same thread. The emitted value is ignored.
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
