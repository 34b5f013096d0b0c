/*
 * Base for loaders that reconcile stored file records with a fresh listing and report progress to
 * two optional status listeners. A caller invokes start(), which runs the subclass's load(). load
 * is expected to call onLoadStartInner, then onLoadOKInner or onLoadFailedInner, then
 * onLoadFinishInner; each hook updates status and forwards to both listeners. A start() made while
 * a load is running only sets a flag, and the finish hook starts once more. The nested compare
 * callback writes each difference between cached (left) and fresh (right) rows straight to the
 * database through JCDbManager.
 */
package com.calvatix.framwork.db.file.loader;

import android.text.TextUtils;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.file.ListCompareUtils;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.permission.AppUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractFileLoader{
    private static final String TAG = "JCFileData.Loader.AbstractFileLoader";

    /**
     * Status values are distinct bits: 1, 16, 4096 and 256 for idle, loading, loaded and error.
     * Only equality with STATUS_LOADING is tested here.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_LOADING = STATUS_IDLE << 4;
    public static final int STATUS_LOADED = STATUS_IDLE << 12;
    public static final int STATUS_ERROR = STATUS_IDLE << 8;

    /**
     * After a run this stays at LOADED or ERROR and is never reset to IDLE, so a later start() is
     * not blocked.
     */
    protected int status = STATUS_IDLE;
    protected int debugTransactionId = 0;
    protected long debugStartTime = 0;

    /**
     * Shared by all loaders so each run gets a distinct log number, counting up from 100000.
     */
    private static final AtomicInteger BASE_LOG_TRANSACTION_ID = new AtomicInteger(100000);

    private LoaderStatusCallback callback = null;
    private LoaderStatusCallback dirCallBack = null;
    /**
     * Null unless setScanDir is called; AbstractLocalFileLoader runs its extra directory pass only
     * when this is set.
     */
    protected List<FileCategory> dirTypes;//获取指定目录的列表
    public interface OnChangeCallback {
        public void onChange();
        public void onPatchInsert();
    }

    public void setLoaderStatusCallback(LoaderStatusCallback callback) {
        this.callback = callback;
    }

    public void setLoaderStatusDirCallback(LoaderStatusCallback callback){
        this.dirCallBack = callback;
    }
    public void setScanDir(List<FileCategory> dirTypes){
        this.dirTypes = dirTypes;
    }

    /**
     * Records the error status before notifying; code and message only reach the log.
     */
    protected void onLoadFailedInner(int code, String message, Throwable e) {
        JCLog.i(TAG, "Loader #" + debugTransactionId + " onLoadFailed. " +
                "code: " + code + "; message: " + message + "; exception: " + (e == null ? null : e.getMessage()));
       if(e != null)  e.printStackTrace();

        status = AbstractFileLoader.STATUS_ERROR;

        if (callback != null){
            callback.onLoadFailed();
        }
        if (dirCallBack != null){
            dirCallBack.onLoadFailed();
        }
    }

    /**
     * Runs last in a run, after OK or failure, so status is already LOADED or ERROR. A restart
     * requested meanwhile therefore passes start()'s loading check and reloads. The flag is
     * cleared before start() so the new run can set it again.
     */
    protected void onLoadFinishInner() {
        JCLog.i(TAG, "Loader #" + debugTransactionId + " onLoadFinish. cost: " + (System.currentTimeMillis() - debugStartTime));

        if (callback != null){
            callback.onLoadFinish();
        }
        if (dirCallBack != null){
            dirCallBack.onLoadFinish();
        }
        if (pendingRestartOnFinish){
            pendingRestartOnFinish = false;
            start();
        }
    }

    protected void onLoadOKInner() {
        JCLog.i(TAG, "Loader #" + debugTransactionId + " onLoadOK.");
        status = AbstractFileLoader.STATUS_LOADED;

        if (callback != null){
            callback.onLoadOK();
        }
        if (dirCallBack != null){
            dirCallBack.onLoadOK();
        }
    }

    protected void onLoadStartInner() {
        // A fresh id per run ties together the start, OK or failure, and finish log lines of one
        // load.
        debugTransactionId = BASE_LOG_TRANSACTION_ID.getAndIncrement();
        debugStartTime = System.currentTimeMillis();
        JCLog.i(TAG, "Loader #" + debugTransactionId + " onLoadStart. Class: " + this.toString());
        status = AbstractFileLoader.STATUS_LOADING;

        if (callback != null){
            callback.onLoadStart();
        }
        if (dirCallBack != null){
            dirCallBack.onLoadStart();
        }
    }

    private boolean pendingRestartOnFinish = false;
    /**
     * Sets a single flag, so several requests during one run produce only one extra run.
     */
    public void pendingRestartOnFinish() {
        pendingRestartOnFinish = true;
    }

    /**
     * Detaches both listeners; later hooks still update status but notify no one.
     */
    public void removeCallBack(){
        callback = null;
        dirCallBack = null;
    }

    /**
     * status becomes LOADING before load(), so a second call arriving before the subclass's start
     * hook runs is deferred instead of starting a parallel load.
     */
    public void start() {
        if (status == STATUS_LOADING) {
            pendingRestartOnFinish();
            JCLog.w(TAG, "Loader #" + debugTransactionId + " is Running.");
        } else {
            status = STATUS_LOADING;
            load();
            JCLog.w(TAG, "Loader #" + debugTransactionId + " is load.");
        }
    }

    protected abstract void load();


    /**
     * Receives the results of walking the cache list (left) against the fresh list (right),
     * matched by remote id. The counters are public so loaders can log them after the walk.
     */
    protected static class FileLoaderListCompareCallback implements ListCompareUtils.ListCompareCallback<JCFileTable> {



        // 每X条触发一次
        private OnChangeCallback callback;
        private boolean isScan;
        private boolean equalsWithMd5 = false;
        public int leftSingle = 0, rightSingle = 0, same = 0, updated = 0; // 统计
        /**
         * insertCount counts inserts since the last onPatchInsert and resets with each batch.
         */
        private int insertCount = 0, insertPatchSize = 100;



        protected FileLoaderListCompareCallback(OnChangeCallback callback, int insertPatchSize, boolean isScan) {
            this.callback = callback;
            this.insertPatchSize = insertPatchSize;
            this.isScan = isScan;
        }

        @Override
        public void finish() {
            // Flushes the last partial batch. With a batch size of 50 and 120 inserts, batches
            // fire at 50 and 100, and this call fires for the remaining 20.
            if (insertCount > 0) {
                if(callback != null) callback.onPatchInsert();
                insertCount = 0;
            }
        }

        @Override
        public int compare(JCFileTable left, JCFileTable right) {
            return ListCompareUtils.compareString(left.getRemoteId(), right.getRemoteId());

        }

        @Override
        public void leftSingle(JCFileTable left) {
            // A cached row with no fresh counterpart has its record deleted by id, and listeners
            // are told at once, without batching.
            leftSingle ++;
            JCDbManager.getInstance().deleteFileTable(left.getId());
            if(callback != null) callback.onChange();
        }

        @Override
        public void rightSingle(JCFileTable right) {
            rightSingle ++;
            // Errors are caught per row, so a failing record is logged and the walk continues.
            try {
                // 已有同一RemoteId的记录时复用其id，文件未变则沿用其md5
                JCFileTable jcFileTable=JCDbManager.getInstance().queryJcFileByRid(right.getRemoteId());
                // If the stored record for this remote id now points at a directory, that record
                // is deleted and nothing is written for the fresh row.
                if(jcFileTable!=null&&new File(jcFileTable.getPath()).isDirectory()){
                    JCDbManager.getInstance().deleteFileTable(jcFileTable);
                    return;
                }
                if(jcFileTable!=null){
                    right.setId(jcFileTable.getId());
                    String path=jcFileTable.getPath();
                    File file=new File(path);
                    // The stored md5 is reused only if the file still exists with the same
                    // modification time and size; otherwise it is rebuilt from the file.
                    if(file.exists()&&file.lastModified()==jcFileTable.getLastModify()&&file.length()==jcFileTable.getSize()){
                        right.setMd5(jcFileTable.getMd5());
                    }else{
                        JCFileTableUtils.buildMd5(right);
                    }
                    JCDbManager.getInstance().updateFileTable(right);
                }else{
                    JCFileTableUtils.getInfoFromExif(right);

                    JCFileTableUtils.buildMd5(right);

                    // Clearing the id lets the database assign one on insert.
                    right.setId(null);
                    JCDbManager.getInstance().insertFileTable(right);

                    JCLog.d(TAG, "rightSingle, need insert. " + right.toString());
                    // 批量判断，防止频繁刷新
                    insertCount++;
                    if(insertCount >= insertPatchSize) {
                        if(callback != null) callback.onPatchInsert();
                        insertCount = 0;
                    }
                    // updated counts only new inserts here; the reuse path above does not add to
                    // it.
                    updated ++;
                }
            } catch (Exception e){
                e.printStackTrace();
                JCLog.w(TAG, "Exception : " + right.toString());
            }
        }

        @Override
        public void same(JCFileTable left, JCFileTable right) {
            same ++;
            boolean baseInfoEq = JCFileTableUtils.equalsWithBaseInfo(left, right);
            // An empty stored md5 is rebuilt only when AppUtils reports permission granted. A
            // non-empty one is rebuilt when it has 32 characters or fewer, so a 32-character value
            // is rebuilt and a 40-character one is kept.
            boolean rebuildMd5 = left != null
                    && (TextUtils.isEmpty(left.getMd5())
                            ? AppUtils.isPermissionGranted()
                            : left.getMd5().length() <= 32);
            if(!baseInfoEq || rebuildMd5) {
                updated++;
                JCFileTableUtils.getInfoFromExif(right);
                JCFileTableUtils.buildMd5(right);
                // The fresh row takes over the cached id and parent, so the update overwrites the
                // existing record in place.
                right.setId(left.getId());
                right.setParent(left.getParent());
                JCDbManager.getInstance().updateFileTable(right);

                if(callback != null) callback.onChange();
            }
        }
    }
}
