/*
 * Process-wide singleton for box file events, created lazily with double-checked locking; building
 * it runs init, which only logs its start and end. Its success hooks take the affected path where
 * there is one, and deleteLsCache removes the string cached under a path from JCCacheManager.
 */
package com.calvatix.framwork.box;

import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.log.JCLog;

public class JCFileManager {

    private static final String TAG = "JCFileManager";
    private static JCFileManager mInstancce;

    private JCFileManager() {
        init();
    }

    public static JCFileManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops a second
        // thread that waited on the lock from building another instance.
        if (mInstancce == null) {
            synchronized (JCFileManager.class) {
                if (mInstancce == null) {
                    mInstancce = new JCFileManager();
                }
            }
        }
        return mInstancce;
    }

    public void init() {
        JCLog.i(TAG, "init() >>>>> start");



        JCLog.i(TAG, "init() >>>>> end");
    }


    public void onUploadSucceed(String remotePath) {


    }

    public void onDeleteRemoteSucceed() {


    }

    public void onDeleteLocalSucceed() {


    }

    public void onDownloadSucceed(String localPath) {


    }

    public void onMoveSucceed() {


    }

    public void onRenameSucceed() {


    }


    /**
     * The path itself is the cache key, so it must match the key the listing was cached under
     * exactly.
     */
    public void deleteLsCache(String path) {
        JCCacheManager.getInstance().deleteString(path);
    }




}
