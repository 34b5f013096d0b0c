/*
 * Base for managers that keep transfer tasks both in a list, looked up by index, and in a map
 * keyed by uuid; subclasses add upload and download tasks and stop them. close stops each listed
 * task starting from the highest index, then each task in the map. Lookups return null for an
 * out-of-range index or an empty uuid.
 */
package com.calvatix.sharebox.service.session.base;

import android.text.TextUtils;

import com.calvatix.sharebox.service.AliceSession;
import com.calvatix.sharebox.service.ReqObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class TransferManagerBase<T> {
    private AliceSession session = null;

    /**
     * A task's magic number is its index in this list, which is how getTask(int) reads it.
     */
    protected ArrayList<T> tasks = new ArrayList<>();
    protected HashMap<String, T> tasksMap = new HashMap<>();

    public synchronized void close() {
        for(int i = tasks.size() - 1; i >= 0; i --) {
            stopTask(i);
        }

        for(String uuid : tasksMap.keySet()) {
            stopTask(uuid);
        }
    }

    public AliceSession getSession() {
        return session;
    }

    public T getTask(int transferMagic) {
        // With 3 tasks in the list, magic 3 or -1 gives null rather than throwing.
        return (transferMagic < tasks.size() && transferMagic >= 0) ? tasks.get(transferMagic) : null;
    }

    public void setSession(AliceSession session) {
        this.session = session;
    }

    public abstract int addDownloadTask(DownloadTaskObserver observer, String path, File file, final String uuid,
                                        final String mac, ReqObserver requestObserver, int priority);

    public abstract String addDownloadTask(DownloadTaskObserver observer, Long offset, String path,
                                           File file, String uuid, String mac,
                                           ReqObserver requestObserver, int priority, String targetDirExample);

    public abstract void addUploadTask(UploadTaskObserver observer, String uuid, File file, int reqId);

    public abstract int addUploadTask(UploadTaskObserver observer, File file, int priority, int peerMagic);

    public abstract void stopTask(int magic);

    public abstract void stopTask(String uuid);

    public T getTask(String uuid) {
        // A null or empty uuid gives null without touching the map.
        return TextUtils.isEmpty(uuid) ? null : tasksMap.get(uuid);
    }
}
