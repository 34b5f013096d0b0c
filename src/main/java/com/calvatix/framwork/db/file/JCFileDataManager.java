/*
 * Keeps a cached index of local media files and of files on the currently connected box, and turns
 * it into FileCommonBean lists for display. A singleton owns a background HandlerThread. Its first
 * message creates per-type local and camera loaders and registers a MediaStore observer, and later
 * loader starts are posted to the same handler so they run after that setup. The query methods
 * read md5-sorted tables from JCDbManager, pair local and box rows by md5, and sort by display
 * time, optionally starting loaders afterwards to refresh the cache. The observer reacts to
 * single-item MediaStore changes by indexing that item at once and posting an event before
 * rescanning.
 */
package com.calvatix.framwork.db.file;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.loader.AbstractFileLoader;
import com.calvatix.framwork.db.file.loader.AbstractLocalFileLoader;
import com.calvatix.framwork.db.file.loader.AbstractLocalForCameraFileLoader;
import com.calvatix.framwork.db.file.loader.LoaderFactory;
import com.calvatix.framwork.db.file.loader.LoaderStatusCallback;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.NumberParseUtils;
import com.calvatix.sharebox.util.CacheQueries;
import com.calvatix.sharebox.util.FileTypes;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.permission.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JCFileDataManager {
    private static final String TAG = "JCFileData." + JCFileDataManager.class.getSimpleName();
    private static final int MESSAGE_INIT = 1;
    /**
     * Created eagerly when the class loads, so the background thread and the init message exist
     * before the first getInstance() returns.
     */
    private static final JCFileDataManager instance = new JCFileDataManager();
    private HandlerThread thread = null;
    private Handler handler = null;
    /**
     * Full-scan loaders keyed by type; filled only by MESSAGE_INIT, with the keys image, video,
     * audio and doc.
     */
    private Map<String, AbstractLocalFileLoader> localFileLoader = new HashMap<>();
    /**
     * Camera-folder loaders keyed only by image and video; a lookup of any other type returns
     * null, and the start is then skipped.
     */
    private Map<String, AbstractLocalForCameraFileLoader> cameraFileLoader = new HashMap<>();

    private JCFileDataManager() {
        thread = new HandlerThread("Thread.FileManager");
        thread.start();

        // Bound to the worker thread's looper, so every message and posted runnable, and the
        // content observer built on this handler, run on that one thread in order.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                JCFileDataManager.this.handlerMessage(msg);
                super.handleMessage(msg);
            }
        };

        // Loader setup and observer registration run on the background thread, not the caller's.
        // Until MESSAGE_INIT is handled, both loader maps are empty, and any start or refresh call
        // not queued on this handler before then silently does nothing.
        handler.sendEmptyMessage(MESSAGE_INIT);
    }

    /**
     * Indexes one MediaStore row immediately. It builds a table from the cursor's current row,
     * fills in EXIF data and md5, and posts the result as a JCFILE_LOCAL_DATA_FAST_GOT event so
     * listeners can show it before any scan finishes. It then stores the row and starts the full
     * and camera loaders for the type. It takes ownership of the cursor and closes it as the last
     * step, so the cursor must still be positioned on the row when this is called.
     */
    @Deprecated
    private void dealFastGotItemFromCursor(String type, Cursor cursor) {
        JCFileTable jcFileTable = JCFileTableUtils.parseJCFileTableFromCursor(type, cursor);
        JCFileTableUtils.getInfoFromExif(jcFileTable);
        JCFileTableUtils.buildMd5(jcFileTable);

        FileCommonBean file = JCFileDataManager.getInstance().createFileCommonBean(jcFileTable, null);

        JCEvent<FileCommonBean> event = new JCEvent<>(FileCommonBean.class, JCEventType.JCFILE_LOCAL_DATA_FAST_GOT);
        event.setData(file);
        JCEventManager.post(event);

        JCDbManager.getInstance().insertOrUpdateFileTable(jcFileTable);
        JCFileDataManager.getInstance().startLocalLoader(type);
        JCFileDataManager.getInstance().startLocalCameraLoader(type);
        CloseUtils.closeQuietly(cursor);
    }

    public static JCFileDataManager getInstance() {
        return instance;
    }

    private void handlerMessage(Message msg) {
        switch (msg.what) {
            // Runs once, triggered by the constructor's message; the loaders receive this handler,
            // so their work is queued on the same thread.
            case MESSAGE_INIT: {
                JCLog.i(TAG, "INIT JCFileDataManager. Start");
                localFileLoader.put("image", LoaderFactory.createLocalLoader("image", handler));
                localFileLoader.put("video", LoaderFactory.createLocalLoader("video", handler));
                localFileLoader.put("audio", LoaderFactory.createLocalLoader("audio", handler));
                localFileLoader.put("doc", LoaderFactory.createLocalLoader("doc", handler));
                cameraFileLoader.put("image", LoaderFactory.createLocalCameraLoader("image", handler));
                cameraFileLoader.put("video", LoaderFactory.createLocalCameraLoader("video", handler));
                // Registered after both loader maps are filled, so a change notification handled
                // on this thread can already find its loaders.
                registerContentObserver();
                JCLog.i(TAG, "INIT JCFileDataManager. OK");
            }
            break;
        }
    }

    /**
     * Merge-joins local rows and box rows, both sorted by md5, into one list in which each
     * local-only, box-only or matched entry becomes one bean. With a null boxTag the box side is
     * empty, so every result is local-only. With preLoad set, loaders start after the query, so
     * the returned list reflects the cache as it was before that refresh.
     */
    private List<FileCommonBean> queryMergedFile(String boxTag, String type, boolean preLoad) {
        JCLog.i(TAG, String.format("Start query cached file info. boxTag: %s; type: %s", boxTag, type));
        List<JCFileTable> localTables = JCDbManager.getInstance().queryLocalFileParentSortByNameMd5(type);
        List<JCFileTable> remoteTables = (null != boxTag) ? JCDbManager.getInstance().queryBoxFileCameraSortByNameMd5(boxTag, type) : new ArrayList<>();
        final List<FileCommonBean> containsList = new ArrayList<>();
        // Counters for the log line: index 0 counts local-only rows, 1 box-only rows and 2 matched
        // rows.
        final int[] compareCount = new int[]{0, 0, 0};
        ListCompareUtils.compare(localTables, remoteTables, new ListCompareUtils.ListCompareCallback<JCFileTable>() {
            // Remembers the box row of the latest match so that further local rows with the same
            // md5 also pair with it. For example, two local copies with md5 A and one box row A
            // give two matched beans rather than one matched bean and one local-only bean.
            JCFileTable lastMergedRight = null;

            @Override
            public int compare(JCFileTable object1, JCFileTable object2) {
                return ListCompareUtils.compareString(object1.getMd5(), object2.getMd5());
            }

            @Override
            public void leftSingle(JCFileTable object) {
                if (null == lastMergedRight) {
                    compareCount[0]++;
                    // Local-only rows whose file is no longer on disk are counted but left out of
                    // the result; box-only rows get no such check.
                    if (!new File(object.getPath()).exists()) {
                        return;
                    }
                    FileCommonBean fileCommonBean = JCFileDataManager.this.createFileCommonBean(object, null);
                    containsList.add(fileCommonBean);
                } else if (compare(object, lastMergedRight) == 0) {
                    same(object, lastMergedRight);
                } else {
                    compareCount[0]++;
                    if (!new File(object.getPath()).exists()) {
                        return;
                    }
                    FileCommonBean fileCommonBean = JCFileDataManager.this.createFileCommonBean(object, null);
                    containsList.add(fileCommonBean);
                }
            }

            @Override
            public void rightSingle(JCFileTable object) {
                compareCount[1]++;
                FileCommonBean fileCommonBean = JCFileDataManager.this.createFileCommonBean(null, object);
                containsList.add(fileCommonBean);
            }

            @Override
            public void same(JCFileTable object1, JCFileTable object2) {
                // Set before the bean is built, so a following left-only row with the same md5 is
                // routed back into this method.
                lastMergedRight = object2;
                compareCount[2]++;
                FileCommonBean fileCommonBean = JCFileDataManager.this.createFileCommonBean(object1, object2);
                fileCommonBean.setRemoteName(object2.getName());
                containsList.add(fileCommonBean);
            }

            @Override
            public void finish() {
            }
        });
        JCLog.i(TAG, String.format("Query cached file info. %s local only, %s in box only, %s both.", compareCount[0], compareCount[1], compareCount[2]));
        if (preLoad) {
            refreshFile(type);
        }
        return containsList;
    }

    /**
     * Returns the local rows that have no md5 match among the box rows for boxTag, unsorted. It
     * returns an empty list when there are no local rows or no boxTag. Unlike the merged query, it
     * does not check that the files still exist on disk.
     */
    private List<FileCommonBean> queryUnbackupFile(String boxTag, String type) {
        JCLog.i(TAG, String.format("Start query unbackup file info. boxTag: %s; type: %s", boxTag, type));
        final List<FileCommonBean> unbackupList = new ArrayList<>();
        List<JCFileTable> localTables = JCDbManager.getInstance().queryLocalFileParentSortByNameMd5(type);
        if (null != localTables && !localTables.isEmpty()) {
            if (null == boxTag) {
                return unbackupList;
            }
            List<JCFileTable> remoteTables = JCDbManager.getInstance().queryBoxFileCameraSortByNameMd5(boxTag, type);
            ListCompareUtils.compare(localTables, remoteTables, new ListCompareUtils.ListCompareCallback<JCFileTable>() {
                JCFileTable lastMergedRight = null;

                @Override
                public int compare(JCFileTable object1, JCFileTable object2) {
                    return ListCompareUtils.compareString(object1.getMd5(), object2.getMd5());
                }

                @Override
                public void leftSingle(JCFileTable object) {
                    if (null == lastMergedRight) {
                        FileCommonBean fileCommonBean = JCFileDataManager.this.createFileCommonBean(object, null);
                        unbackupList.add(fileCommonBean);
                    } else if (compare(object, lastMergedRight) == 0) {
                        same(object, lastMergedRight);
                    } else {
                        FileCommonBean fileCommonBean = JCFileDataManager.this.createFileCommonBean(object, null);
                        unbackupList.add(fileCommonBean);
                    }
                }

                // Box-only rows play no part in what still needs backing up.
                @Override
                public void rightSingle(JCFileTable object) {

                }

                @Override
                public void same(JCFileTable object1, JCFileTable object2) {
                    // A match adds nothing to the list; recording the matched box row makes later
                    // local rows with the same md5 count as backed up too.
                    lastMergedRight = object2;
                }

                @Override
                public void finish() {
                }
            });
        }
        return unbackupList;
    }


    /**
     * Creates a new box loader on every call and starts it on the calling thread, not the handler
     * thread; a null from the factory means no loader is started.
     */
    private void refreshBoxFile(String type) {
        AbstractFileLoader fileLoader = LoaderFactory.createBoxLoader(type, handler);
        if (null != fileLoader) {
            fileLoader.start();
        } else {
            JCLog.w(TAG, "Enable create BoxFileLoader.");
        }
    }

    private void refreshFile(String type) {
        // The local refresh is posted so it runs after initialisation, while the box refresh
        // starts right away on this thread.
        handler.post(() -> refreshLocalFile(type));
        refreshBoxFile(type);
    }

    /**
     * Starts only the camera-folder loader; the full-scan loader for the type is not touched.
     */
    private void refreshLocalFile(String type) {
        AbstractLocalForCameraFileLoader loader = cameraFileLoader.get(type);
        if (null != loader) {
            loader.start();
        }
    }

    private void registerContentObserver() {

        // The observer is built on the worker handler, so onChange runs on the worker thread. One
        // instance watches all three URIs and shares its record of handled URIs.
        // notifyForDescendants is true, so changes to individual items under each collection URI
        // also arrive.
        ContentObserver observer = new CommonObserver(MyApplication.getInstance().getContentResolver(), handler);
        ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
        contentResolver.registerContentObserver(JCFileConstants.getUri("image"), true, observer);
        contentResolver.registerContentObserver(JCFileConstants.getUri("video"), true, observer);
        contentResolver.registerContentObserver(JCFileConstants.getUri("file"), true, observer);

    }

    /**
     * Called only from the worker thread, where the maps are already filled; an unknown type does
     * nothing.
     */
    private void startLocalCameraLoader(String type) {
        AbstractLocalForCameraFileLoader loader = cameraFileLoader.get(type);
        if (null != loader) {
            loader.start();
        }
    }

    private void startLocalLoader(String type) {
        AbstractLocalFileLoader loader = localFileLoader.get(type);
        if (null != loader) {
            loader.start();
        }
    }

    /**
     * Wipes the cached file table through a debug delete and shows a toast. The toast is created
     * on the calling thread, so this must be called from a thread with a looper, such as the main
     * thread.
     */
    public void clearCache() {
        JCDbManager.getInstance().debugDeleteJcFile();
        Toast.makeText(MyApplication.getInstance(), "CLEAR", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a display bean from a local row, a box row or both. At least one must be non-null,
     * because md5, name, size, type and suffix are read from whichever row is set, preferring the
     * box row. Timestamps are copied only when they fall in (0, now]: a taken time of 0 or one in
     * the future is left unset.
     */
    public FileCommonBean createFileCommonBean(JCFileTable local, JCFileTable remote) {
        FileCommonBean bean = new FileCommonBean();

        // Every bean built here is a file entry, never a directory.
        bean.setIsDir(0);

        JCFileTable either = null;
        long now = System.currentTimeMillis();
        if (null != local) {
            either = local;
            if (local.getTakenTime() > 0 && local.getTakenTime() <= now) {
                bean.setLocalExtTime(local.getTakenTime());
            }
            if (local.getLastModify() > 0 && local.getLastModify() <= now) {
                bean.setLocalLastModify(local.getLastModify());
            }
            bean.setLocalPath(local.getPath());
        }
        if (null != remote) {
            either = remote;
            if (remote.getTakenTime() > 0 && remote.getTakenTime() <= now) {
                bean.setExtTime(remote.getTakenTime());
            }
            if (remote.getLastModify() > 0 && remote.getLastModify() <= now) {
                bean.setModifytime(remote.getLastModify());
            }
            if (remote.getRemoteUploadModify() > 0 && remote.getRemoteUploadModify() <= now) {
                bean.setRemoteUploadModify(remote.getRemoteUploadModify());
            }

            bean.setIsfav(remote.getFavorite());
            bean.setPath(remote.getPath());
            bean.setDisplayName(remote.getDisplayName());
        }

        // Box coordinates override local ones when both exist; longitude is copied together with
        // latitude, and only latitude is checked for null.
        if (null != local && null != local.getLatitude()) {
            bean.setLatitude(local.getLatitude());
            bean.setLongitude(local.getLongitude());
        }
        if (null != remote && null != remote.getLatitude()) {
            bean.setLatitude(remote.getLatitude());
            bean.setLongitude(remote.getLongitude());
        }

        bean.setMd5(either.getMd5());
        bean.setName(either.getName());
        bean.setSize(either.getSize());
        bean.setType(either.getType());
        bean.setSuffix(either.getSuffix());

        return bean;
    }

    /**
     * Builds a box-side cache row from a transfer task. It returns null for skipped tasks or when
     * no box is connected. The remote path is the task's remote directory plus its name, and the
     * display path prefixes that with the box tag; for example, /Photos/ and a.jpg give
     * /Photos/a.jpg. EXIF data, the EXIF timestamp and md5 are read from the local copy only if it
     * exists. Otherwise md5 stays null and the taken time stays 0, which createFileCommonBean then
     * leaves unset.
     */
    public JCFileTable createRemoteJCFileTableFromTaskInfo(TaskInfoTable task) {
        if (TaskStates.SKIPPED_TASK_TYPE.equals(task.getTaskType())) {
            return null;
        }

        UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        if (null == box) {
            return null;
        }

        String boxTag = JCFileTableUtils.getBoxTag(box.getSn(), 2, JCDbManager.getInstance().getLoginUserId());

        String remotePath = task.getRemotePath() + task.getName();
        String displayPath = boxTag + remotePath;

        String absolutePath = task.getLocalPath() + task.getName();
        JCFileTable jcFileTable = JCFileTableUtils.createJCFileTable(displayPath, remotePath, task.getSize(), task.getFinishDate(), task.getRemoteDeviceDisplayName());

        long exif = 0;
        String md5 = null;
        File file = TextUtils.isEmpty(absolutePath) ? null : new File(absolutePath);
        if (null != file && file.exists()) {
            JCFileTableUtils.getInfoFromExif(jcFileTable, file.getAbsolutePath());
            exif = FileUtil.getExifTimestamp(file.getAbsolutePath());
            md5 = FileUtil.getFileMd5(file);
        }
        jcFileTable.setMd5(md5);
        jcFileTable.setFavorite(0);

        jcFileTable.setBoxTag(boxTag);
        jcFileTable.setTakenTime(exif);

        JCLog.i(TAG, "TEST_JCFILE:createRemoteJCFileTableFromTaskInfo jcFileTable=" + jcFileTable);
        return jcFileTable;
    }

    /**
     * Same as refreshLocalFile: only the camera loader for this type is started, queued after
     * MESSAGE_INIT so the loader exists.
     */
    public void initFileLoader(String type) {
        handler.post(() -> refreshLocalFile(type));
    }

    /**
     * Lists the connected box's rows as box-only beans, newest display time first, or returns an
     * empty list when no box is connected. With preLoad set, a box loader starts after the query,
     * so the result is the cached state.
     */
    public List<FileCommonBean> queryBoxFileSortByTime(String type, boolean preLoad) {
        UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        if (null == box) {
            return new ArrayList<>();
        }

        String boxTag = JCFileTableUtils.getBoxTag(box.getSn(), 2, JCDbManager.getInstance().getLoginUserId());
        List<JCFileTable> beans = JCDbManager.getInstance().queryJcFileBoxSortByTime(boxTag, type);
        List<FileCommonBean> ret = new ArrayList<>();
        for (JCFileTable bean : beans) {
            ret.add(createFileCommonBean(null, bean));
        }
        Collections.sort(ret, (o1, o2) -> {
            return Long.compare(o2.getDisplayTime(), o1.getDisplayTime());
        });
        if (preLoad) {
            refreshBoxFile(type);
        }
        return ret;
    }

    /**
     * Returns the merged local and box list, newest display time first. Having no connected box is
     * not an error: boxTag stays null and only local rows come back. Any exception during the
     * query or the sort is printed and turns into an empty list.
     */
    public List<FileCommonBean> queryMergedFileSortByTime(String type, boolean preLoad) {

        String boxTag = null;
        UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        if (null != box) {
            boxTag = JCFileTableUtils.getBoxTag(box.getSn(), 2, JCDbManager.getInstance().getLoginUserId());
        }
        JCLog.i(TAG, String.format("queryMergedFileSortByTime. boxTag: %s; type: %s", boxTag, type));
        try {
            List<FileCommonBean> beans = queryMergedFile(boxTag, type, preLoad);

            Collections.sort(beans, (o1, o2) -> {
                // Identity shortcut; otherwise the order is descending by display time.
                if (o1 == o2) {
                    return 0;
                }

                return Long.compare(o2.getDisplayTime(), o1.getDisplayTime());
            });

            JCLog.i(TAG, "queryMergedFileSortByTime OK. count: " + beans.size());
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    /**
     * Returns local files that have no backup on the connected box, oldest display time first. The
     * result is an empty list when no box is connected or when any exception occurs.
     */
    public List<FileCommonBean> queryUnBackupFileSortByTime(String type) {

        UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        if (null == box) {
            return new ArrayList<>();
        }

        String boxTag = JCFileTableUtils.getBoxTag(box.getSn(), 2, JCDbManager.getInstance().getLoginUserId());
        JCLog.i(TAG, String.format("queryUnbackFileSortByTime. boxTag: %s; type: %s", boxTag, type));
        try {
            List<FileCommonBean> beans = queryUnbackupFile(boxTag, type);

            if (beans.size() > 1) {
                Collections.sort(beans, (o1, o2) -> {
                    if (o1 == o2) {
                        return 0;
                    }

                    return Long.compare(o1.getDisplayTime(), o2.getDisplayTime());
                });
            }
            JCLog.i(TAG, "queryUnbackFileSortByTime OK. count: " + beans.size());
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    /**
     * Posted to the worker thread so the full-scan loader already exists; the scan directories and
     * callback are set before the loader starts. flag chooses the callback slot that receives
     * callBack: the directory slot when true, the plain slot when false. An unknown type does
     * nothing.
     */
    public void refreshLocalFileForLocalManager(String type, LoaderStatusCallback callBack, List<FileCategory> fileList, boolean flag) {
        handler.post(() -> {
            AbstractFileLoader loader = localFileLoader.get(type);
            if (null != loader) {
                loader.setScanDir(fileList);
                if (flag) {
                    loader.setLoaderStatusDirCallback(callBack);
                } else {
                    loader.setLoaderStatusCallback(callBack);
                }
                loader.start();
            }
        });
    }

    public void removeFileForLocalCallBackList(String type) {
        AbstractLocalFileLoader loader = localFileLoader.get(type);
    }

    /**
     * Returns the raw cached box rows for the connected box, in the order the database query
     * yields them, or an empty list when no box is connected.
     */
    public List<JCFileTable> queryBoxFileSortByTime(String type) {
        UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        if (null == box) {
            return new ArrayList<>();
        }

        String boxTag = JCFileTableUtils.getBoxTag(box.getSn(), 2, JCDbManager.getInstance().getLoginUserId());
        return JCDbManager.getInstance().queryJcFileBoxSortByTime(boxTag, type);
    }

    /**
     * Watches MediaStore collections and, for a single-item change, indexes that item at once
     * through dealFastGotItemFromCursor.
     */
    private class CommonObserver extends ContentObserver {
        /**
         * URIs this observer has already handled; entries are only ever added, so each item URI is
         * processed at most once while the observer lives.
         */
        private Set<Uri> notifiedUri = new HashSet<>();
        // 内容解析者
        private ContentResolver resolver;

        public CommonObserver(ContentResolver resolver, Handler handler) {
            super(handler);
            this.resolver = resolver;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Returns at once unless AppUtils.isAtLeastQ() is true, so on other devices every
            // change is ignored.
            if (!AppUtils.isAtLeastQ()) {
                return;
            }

            // 在接受到改变事件时先将这个事件过滤，避免可能是同一个图片所带来的多个不必要的uri改变而做的多次相同事件的处理
            if (notifiedUri.contains(uri)) {
                JCLog.i(TAG, "MediaStore changed. Ignore notified uri: " + uri);
                return;
            }

            String path = uri.getLastPathSegment();
            super.onChange(selfChange, uri);
            JCLog.d(TAG, "MediaStore onChange uri.getLastPathSegment():" + path);
            // A numeric last segment marks a single-item URI, such as one ending in /123. A
            // non-numeric segment, as on a collection URI, fails parsing and yields the -1
            // default.
            if (NumberParseUtils.parseLong(path, -1L) != -1) {
                JCLog.i(TAG, "MediaStore changed. Uri: " + uri);
                // The selection and its arguments come from CacheQueries; an item they exclude
                // yields an empty cursor, which is closed and otherwise ignored.
                Cursor cursor = resolver.query(uri, null, CacheQueries.getExcludeSelectionPadded(), CacheQueries.getImageCacheArgs(), null);
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    // Hidden names that start with a dot are skipped.
                    if (name.startsWith(".")) {
                        JCLog.d(TAG, "pass temp file");
                        CloseUtils.closeQuietly(cursor);
                        return;
                    }

                    // Skips names whose part before the last dot ends in tmp: photo_tmp.jpg has
                    // the base photo_tmp and is skipped, while a.tmp has the base a and is kept.
                    // The check index > 0 leaves out names that start with a dot, which are
                    // handled above.
                    int index = name.lastIndexOf(".");
                    if (index > 0) {
                        String baseName = name.substring(0, index);
                        JCLog.d(TAG, "name=" + name + " | temp=" + baseName);
                        if (baseName.endsWith("tmp")) {
                            JCLog.d(TAG, "pass temp file");
                            CloseUtils.closeQuietly(cursor);
                            return;
                        }
                    }

                    if (notifiedUri.contains(uri)) {
                        JCLog.i(TAG, "MediaStore changed. Ignore notified uri: " + uri);
                        CloseUtils.closeQuietly(cursor);
                        return;
                    }
                    // The URI is recorded before indexing, so a repeat notification for it stops
                    // at the first check.
                    notifiedUri.add(uri);
                    String type = FileTypes.getFileType(name);
                    // Ownership of the cursor passes here; it is closed inside
                    // dealFastGotItemFromCursor.
                    dealFastGotItemFromCursor(type, cursor);


                } else if (cursor != null) {
                    CloseUtils.closeQuietly(cursor);
                }
            } else {
                JCFileDataManager.getInstance().startLocalLoader("");
                JCFileDataManager.getInstance().startLocalCameraLoader("");
                JCLog.i(TAG, "MediaStore changed. Ignore redundancy uri: " + uri);
            }
        }
    }
}
