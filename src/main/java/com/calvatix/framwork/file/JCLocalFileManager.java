/*
 * Scans external storage and MediaStore for local files of one type, reconciles them with the
 * local file table, and groups the table's rows into per-folder lists and folder summaries for the
 * UI. The startFileLoad and startDirLoad methods share one flow: they store the type in the
 * singleton's field, send a cached result at once on an RxJava io thread, then ask
 * JCFileDataManager to refresh and send a fresh result when the refresh finishes. getOneDirData
 * and getScanOneFile handle a single folder: they scan it or query MediaStore, then updateDb
 * merges the results with cached rows by remote id. The dirTypes list and the type field are
 * shared mutable state, so a later call overwrites what an earlier one set.
 */
package com.calvatix.framwork.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.file.ListCompareUtils;
import com.calvatix.framwork.db.file.loader.LoaderStatusCallback;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.DeviceUtils;
import com.calvatix.sharebox.util.FileTypes;
import com.calvatix.sharebox.entity.FileCommonBean;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description :本地扫描文件管理类
 */


public class JCLocalFileManager {

    /**
     * File type from the most recent startFileLoad or startDirLoad call. getDefaultSortDir reads
     * it instead of taking a parameter, and setLocalFileListenerNull uses it to unregister, so one
     * of the start methods must run before either of those.
     */
    private String type;

    private HandlerThread myHandlerThread;

    private Handler handler;
    /**
     * Dummy value emitted by Observable.just so that the cache callbacks run on Schedulers.io();
     * the value itself is never read.
     */
    private static final int MESSAGE_INIT = 1;

    /**
     * 需要从sdcard扫描的目录类别
     */
    private List<FileCategory> dirTypes = Arrays.asList(FileCategory.DINGTALK, FileCategory.TIM, FileCategory.QQ, FileCategory.SHARE,
            FileCategory.DOWNLOAD, FileCategory.WEIXIN, FileCategory.RECORDER, FileCategory.WEIXINWORK);

    /**
     * 各个文件夹的图标
     */
    private HashMap<String, Integer> iconHintResMap = null;

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile JCLocalFileManager mInstance;

    /**
     * Double-checked locking: the outer null check avoids the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating an instance.
     */
    public static JCLocalFileManager getInstance() {
        if (mInstance == null) {
            synchronized (JCLocalFileManager.class) {
                if (mInstance == null) {
                    mInstance = new JCLocalFileManager();
                }
            }
        }
        return mInstance;
    }

    private static final String TAG = "JCLocalFileManager";
    //文档类型分类
    public static final String TYPE_DOC_EXCEL = ".xls"
            + ".xlsx";
    /**
     * Each document-type constant joins its extensions into one string, such as ".ppt.pptx", and
     * getSdcardAppointedDirMap tests membership with String.contains. A suffix of ".ppt" or
     * ".pptx" therefore matches, as does any other substring of the joined text.
     */
    public static final String TYPE_DOC_PPT = ".ppt"
            + ".pptx";
    public static final String TYPE_DOC_PDF = ".pdf";
    public static final String TYPE_DOC_WORD = ".doc"
            + ".docx";
    public static final String TYPE_DOC_TXT = ".txt";
    /**
     * Map key under which getSdcardAppointedDirMap stores the ordered folder list, next to the
     * per-folder file lists keyed by folder name.
     */
    public static String KEY = "dir";

    /**
     * 开始从sdcard加载数据
     * @param localFileCacheListener 文件缓存监听
     * @param localFileListener 文件监听
     * @param dirTypes 需要扫描目录类别
     */
    public JCLocalFileManager startFileLoad(final String type, LocalFileCacheListener localFileCacheListener,
                                            LocalFileListener localFileListener, List<FileCategory> dirTypes) {

        // A null or empty list leaves the previous categories in place, so scan categories persist
        // across calls on the singleton.
        if (dirTypes != null && dirTypes.size() > 0)
            this.dirTypes = dirTypes;

        // Delegates with isNeedAllDir defaulted to true through the three-argument overload.
        return startFileLoad(type, localFileCacheListener, localFileListener);
    }

    /**
     * 开始从sdcard加载数据
     *
     * @param localFileCacheListener 文件缓存监听
     * @param localFileListener 文件监听
     */

    public JCLocalFileManager startFileLoad(final String type, LocalFileCacheListener localFileCacheListener,
                                            LocalFileListener localFileListener) {
        // Defaults isNeedAllDir to true, so the result map also holds the ALL entry.
        return startFileLoad(type, localFileCacheListener, localFileListener, true);
    }

    /**
     * 开始从sdcard加载数据
     *
     * @param localFileCacheListener 文件缓存监听
     * @param localFileListener 文件监听
     * @param isNeedAllDir 是否需要全部文件夹
     */
    @SuppressLint("CheckResult")
    public JCLocalFileManager startFileLoad(final String type, final LocalFileCacheListener localFileCacheListener,
                                            final LocalFileListener localFileListener, final boolean isNeedAllDir) {

        // Stored before any work starts because getDefaultSortDir, which getSdcardAppointedDirMap
        // calls, reads this field.
        this.type = type;

        if (localFileCacheListener != null) {
            // The cache callback runs on an io thread and receives whatever the file table already
            // holds, before any refresh. The listener must therefore switch threads itself before
            // touching views.
            Observable.just(MESSAGE_INIT)
                    .observeOn(Schedulers.io())
                    .subscribe(action -> localFileCacheListener.getLocalFileCache(getSdcardAppointedDirMap(type, isNeedAllDir)));
        }

        if (localFileListener != null) {

            // The refresh is delegated to JCFileDataManager together with the current dirTypes.
            // Only onLoadFinish reacts, rebuilding the map from the table after the refresh, so a
            // failed load gives this listener no callback from here.
            JCFileDataManager.getInstance().refreshLocalFileForLocalManager(type, new LoaderStatusCallback() {
                @Override
                public void onLoadOK() {

                }

                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onLoadStart() {

                }

                @SuppressLint("CheckResult")
                @Override
                public void onLoadFinish() {

                    // Recomputed from the table instead of being passed in, so the listener sees
                    // the rows the refresh just wrote.
                    localFileListener.getLocalFile(getSdcardAppointedDirMap(type, isNeedAllDir));
                }
            }, dirTypes, false);
        }

        // Returns the singleton for chaining. The work above is asynchronous and may not be done
        // yet.
        return mInstance;
    }


    /**
     * 开始从sdcard加载目录数据
     *
     * @param localDirCacheListener 目录缓存监听
     * @param localDirListener      目录监听
     * @param isNeedAllDir          是否需要全部文件夹
     */
    @SuppressLint("CheckResult")
    public JCLocalFileManager startDirLoad(final String type, LocalDirCacheListener localDirCacheListener,
                                           final LocalDirListener localDirListener, final boolean isNeedAllDir) {

        // Same shared-state rule as startFileLoad: the type is kept so that
        // setLocalFileListenerNull can later unregister this type's refresh callback.
        this.type = type;

        // Sends the folder summaries built from the current table on an io thread, ahead of the
        // refresh result.
        if (localDirCacheListener != null) {
            Observable.just(MESSAGE_INIT)
                    .observeOn(Schedulers.io())
                    .subscribe(action -> localDirCacheListener.getLocalDirCache(getSdcardDirList(type, isNeedAllDir)));
        }

        if (localDirListener != null) {
            // Same refresh path as startFileLoad except for the final flag, which is true here.
            // Only onLoadFinish produces output.
            JCFileDataManager.getInstance().refreshLocalFileForLocalManager(type, new LoaderStatusCallback() {
                @Override
                public void onLoadOK() {

                }

                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onLoadStart() {

                }

                @SuppressLint("CheckResult")
                @Override
                public void onLoadFinish() {

                    // Folder summaries are rebuilt from the table after the refresh completes.
                    localDirListener.getLocalDir(getSdcardDirList(type, isNeedAllDir));
                }
            }, dirTypes, true);
        }
        return mInstance;
    }

    /**
     * 注册需要扫描目录
     *
     * @param dirTypes 需要扫描目录类别
     */
    public JCLocalFileManager registerScanDir(List<FileCategory> dirTypes) {

        // Same rule as the startFileLoad overload: only a non-empty list replaces the categories.
        // getScanFile and later refreshes use the new list.
        if (dirTypes != null && dirTypes.size() > 0)
            this.dirTypes = dirTypes;
        return mInstance;
    }

    /**
     * 文件缓存监听
     */
    public interface LocalFileCacheListener {

        /**
         * sdcard列表缓存数据
         *
         * @param hasMap
         */
        @SuppressLint("CheckResult")
        void getLocalFileCache(HashMap<String, List> hasMap);

    }

    /**
     * Receives the cached rows of a single folder, already sorted newest first, from
     * getOneDirData.
     */
    public interface LocalOneFileCacheListener {

        @SuppressLint("CheckResult")
        void getLocalOneFileCache(List<FileCommonBean> dirlist);

    }

    /**
     * 文件监听
     */
    public interface LocalFileListener {

        /**
         * sdcard文件列表数据
         *
         * @param localfiles
         */
        @SuppressLint("CheckResult")
        void getLocalFile(HashMap<String, List> localfiles);

    }

    /**
     * Receives the rescanned and merged contents of a single folder from getOneDirData.
     */
    public interface LocalOneFileListener {

        /**
         * sdcard文件列表数据
         *
         * @param dirlist
         */
        @SuppressLint("CheckResult")
        void getLocalOneFile(List<FileCommonBean> dirlist);

    }

    /**
     * 目录缓存监听
     */
    public interface LocalDirCacheListener {

        /**
         * 目录列表缓存数据
         *
         * @param dirlist
         */
        @SuppressLint("CheckResult")
        void getLocalDirCache(List<CustomScanDirEntity.CustomScanDirBean> dirlist);

    }

    /**
     * 目录监听
     */
    public interface LocalDirListener {

        /**
         * 目录列表数据
         *
         * @param dirlist
         */
        @SuppressLint("CheckResult")
        void getLocalDir(List<CustomScanDirEntity.CustomScanDirBean> dirlist);

    }

    /**
     * Runs synchronously on the calling thread, including the disk scan and database writes that
     * getScanOneFile performs. Callers should not invoke it on the main thread.
     */
    @SuppressLint("CheckResult")
    public void getOneDirData(String parent, String type,LocalOneFileCacheListener localOneFileCacheListener,
                              LocalOneFileListener localOneFileListener){
        // Cached rows for this folder are read first; the same list is passed to getScanOneFile as
        // the left side of the merge.
        List<JCFileTable> cache = JCDbManager.getInstance().queryJcFileLocalSortByTime(type, parent);
        List<FileCommonBean> cacheBeans= new ArrayList<>();
        for (JCFileTable jcft : cache){
            cacheBeans.add(JCFileDataManager.getInstance().createFileCommonBean(jcft,null));
        }
        // Newest first by local modification time. When times are equal, names are compared in
        // reverse case-insensitive order, so "b.jpg" comes before "a.jpg".
        Collections.sort(cacheBeans, (o1, o2) -> {
            int rt = Long.compare(o2.getLocalLastModify(), o1.getLocalLastModify());
            if (rt == 0) {
                return o2.getName().compareToIgnoreCase(o1.getName());
            }
            return rt;
        });
        // The cached list is delivered before the scan begins, so a UI can show old data while the
        // slower rescan runs.
        if (localOneFileCacheListener != null){
            localOneFileCacheListener.getLocalOneFileCache(cacheBeans);
        }

        if (localOneFileListener != null){
            // The scan also updates or deletes database rows through updateDb, so the cache list
            // passed here reflects the table before those writes.
            localOneFileListener.getLocalOneFile(getScanOneFile( type,  parent,  cache));
        }
    }

    /**
     * 从sdcard扫描文件并构造文件表
     */
    public ArrayList<JCFileTable> getSdcardAppointedFile(String type) {

        // Builds table rows straight from the files on disk, without reading the database.
        ArrayList<JCFileTable> mediafiles = new ArrayList<>();

        ArrayList<File> scanfiles = getScanFile(type);

        if (scanfiles != null)
            for (File file : scanfiles) {

                JCFileTable jcFileTable = createJCFileTable(file, type);
                mediafiles.add(jcFileTable);
            }

        // Sorted by remote id, descending and case-insensitive, which is the same order updateDb
        // uses before comparing lists.
        Collections.sort(mediafiles, (o1, o2) -> o2.getRemoteId().compareToIgnoreCase(o1.getRemoteId()));


        return mediafiles;
    }

    /**
     * 合并微信扫描文件与媒体文件
     *
     * @param mWeixinScanfiles 微信扫描文件
     * @param mMediafiles 媒体文件
     */
    public ArrayList<File> addSdcardAppointedFile(ArrayList<File> mWeixinScanfiles, ArrayList<File> mMediafiles) {
        // Null handling: if one list is null the other is returned unchanged, and if both are null
        // a new empty list is returned. The code after the branches therefore always has two
        // lists.
        if (mWeixinScanfiles == null && mMediafiles != null) {

            return mMediafiles;
        } else if (mMediafiles == null && mWeixinScanfiles != null) {

            return mWeixinScanfiles;
        } else if (mMediafiles == null) {

            return new ArrayList<>();
        }
        long startTime = System.currentTimeMillis();
        // Removes every media file from the scan list using File.equals, which compares path
        // names. This mutates the caller's list, leaving only files that MediaStore did not
        // report.
        mWeixinScanfiles.removeAll(mMediafiles);
        // The time spent on removeAll is reported to the analytics layer.
        JCAnalysis.getInstance().onWeiXinRemoveEvent(System.currentTimeMillis() - startTime);

        if (mWeixinScanfiles != null && mWeixinScanfiles.size() > 0) {

            // Only files the scan added beyond MediaStore need merging. Otherwise the media list
            // is returned as is, without going through sort.
            return sort(mWeixinScanfiles, mMediafiles);
        }

        return mMediafiles;
    }



    //构造base file结构
    private JCFileTable createJCFileTable(File file, String type) {
        // Size is read from disk through getSize, so a missing or non-regular file is stored with
        // size 0. The final argument is passed as 0.
        JCFileTable jcFileTable = JCFileTableUtils.createJCFileTableforLocal(type, file.getParent(), file.getAbsolutePath(),
                getSize(file.getAbsolutePath()), file.lastModified(), 0);
        // Only image and video files get a taken time from EXIF; other types keep whatever
        // createJCFileTableforLocal set.
        if (FileUtil.isImage(file.getAbsolutePath())||FileUtil.isVideo(file.getAbsolutePath())){
            jcFileTable.setTakenTime(FileUtil.getExifTimestamp(file.getAbsolutePath()));
        }
        return jcFileTable;
    }

    /**
     * 对传入文件做时间排序
     *
     * @param listA
     * @param listB
     */
    public ArrayList<File> sort(ArrayList<File> listA, ArrayList<File> listB) {

        // Merge step: builds one list, newest first, from two lists that should each already be
        // sorted newest first by lastModified. Neither input list is modified.
        ArrayList<File> returnList = new ArrayList<File>();

        // Two read cursors, i for listA and j for listB. Each iteration takes the newer head and
        // advances only that cursor.
        int i = 0, j = 0;
        while (i < listA.size() && j < listB.size()) {

            // A strictly greater time takes from listA, so a tie takes from listB. For example,
            // A=[9,5] and B=[7,5] give 9(A), 7(B), 5(B), 5(A).
            if (listA.get(i).lastModified() > listB.get(j).lastModified()) {

                returnList.add(listA.get(i++));
            } else {

                returnList.add(listB.get(j++));
            }
        }

        // Once one list is used up, the rest of the other is appended in its own order; at most
        // one of these two loops adds anything.
        while (i < listA.size()) {

            returnList.add(listA.get(i++));
        }

        while (j < listB.size()) {

            returnList.add(listB.get(j++));
        }

        return returnList;
    }


    /**
     * 从sdcard的指定目录中扫描文件
     *
     * @param type
     */
    public ArrayList<File> getScanFile(String type) {

        ArrayList<File> scanFiles = new ArrayList<File>();

        // Without mounted external storage there is nothing to scan, and an empty list is returned
        // rather than null.
        if (!FileUtil.isExternalStorageMounted())
            return scanFiles;

        Set<CustomScanDirEntity.CustomScanDirBean> noRepeatbeans = new HashSet<>();
        // Folder definitions come from an asset JSON file; a null data list yields an empty
        // result.
        CustomScanDirEntity scanList = FileUtil.readCustomScanDirFromAssets("customdir.json");

        if (scanList.data == null) {
            return scanFiles;
        }
        //按照需要的类别进行初始化
        if (dirTypes != null){

            // Keeps every asset entry whose name equals the showName of a requested category. The
            // share folder is added with an absolute path from JCDirectoryUtil whenever SHARE is
            // requested.
            for (int i = 0 ; i < scanList.data.size(); i++){
                for (int j = 0 ; j < dirTypes.size();j++){

                    //本地文件夹筛选
                    if (scanList.data.get(i).name.equals(dirTypes.get(j).showName)){
                        noRepeatbeans.add(scanList.data.get(i));
                    }

                    //处理自定义分享文件夹
                    if (dirTypes.get(j).showName.equals(FileCategory.SHARE.showName)){
                        // This runs once per asset entry, so the share bean is added many times.
                        // Whether the set collapses these copies depends on how CustomScanDirBean
                        // defines equals and hashCode.
                        noRepeatbeans.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.SHARE.showName,FileCategory.SHARE.showName,JCDirectoryUtil.getShareDir(false)));
                    }
                }
            }
        }

        // Each selected folder is scanned recursively into the same list, so files from all
        // folders end up in one list in set iteration order, which is not sorted.
        for (CustomScanDirEntity.CustomScanDirBean customScanDirBean : noRepeatbeans){
            //分享和下载文件夹为绝对路径
            String path;

            // SHARE and DOWNLOAD entries carry absolute paths. All other paths are appended as
            // text to the external storage root, so they must begin with a separator to form a
            // valid path.
            if (FileCategory.SHARE.showName.equals(customScanDirBean.name)||FileCategory.DOWNLOAD.showName.equals(customScanDirBean.name))
                path = customScanDirBean.path ;
            else
                path = Environment.getExternalStorageDirectory() + customScanDirBean.path;
            // Only files whose FileTypes type equals the requested type are collected; an empty
            // type collects every visible file.
            getAllDirFile(path,scanFiles,type);

        }

        return scanFiles;
    }

    /**
     * Rebuilds the contents of one named folder. If the name matches an asset folder, SHARE or
     * DOWNLOAD, the matching directories are scanned from disk; otherwise MediaStore is queried by
     * bucket name. Either way the rows are merged into the database through updateDb and returned
     * as beans, newest first.
     */
    public ArrayList<FileCommonBean> getScanOneFile(String type, String name, List<JCFileTable> cacheList) {

        ArrayList<JCFileTable> mediafiles = new ArrayList<>();

        ArrayList<File> scanFiles = new ArrayList<>();

        // An unmounted storage or missing asset data returns an empty list before any database
        // access, so cached rows are left untouched.
        if (!FileUtil.isExternalStorageMounted())
            return new ArrayList<>();

        Set<CustomScanDirEntity.CustomScanDirBean> noRepeatbeans = new HashSet<>();
        CustomScanDirEntity scanList = FileUtil.readCustomScanDirFromAssets("customdir.json");

        if (scanList.data == null) {
            return new ArrayList<>();
        }
        //按照需要的类别进行初始化
        if (dirTypes != null){

            // For each asset entry, an entry with the same name is added. Otherwise a SHARE or
            // DOWNLOAD name adds that category's fixed directories. If the asset list is empty the
            // loop never runs, and the MediaStore path below is taken even for SHARE and DOWNLOAD.
            for (int i = 0 ; i < scanList.data.size(); i++){
                //list-》set去重

                if (scanList.data.get(i).name.equals(name)){
                    // Asset paths for a matched folder are resolved later, relative to the storage
                    // root unless the name is SHARE or DOWNLOAD.
                    noRepeatbeans.add(scanList.data.get(i));
                    continue;
                }
                // SHARE resolves to a single absolute directory from JCDirectoryUtil.
                if (name.equals(FileCategory.SHARE.showName)){
                    noRepeatbeans.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.SHARE.showName,FileCategory.SHARE.showName,JCDirectoryUtil.getShareDir(false)));
                    continue;
                }
                if (name.equals(FileCategory.DOWNLOAD.showName)){
                    // DOWNLOAD covers two roots, the file download root and the image/video
                    // download root, and both are scanned into the same list.
                    noRepeatbeans.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.DOWNLOAD.showName,FileCategory.DOWNLOAD.showName,JCDirectoryUtil.getFileDownloadRootDir()));
                    noRepeatbeans.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.DOWNLOAD.showName,FileCategory.DOWNLOAD.showName,JCDirectoryUtil.getImageVideoDownloadRootDir()));
                    continue;
                }
            }
        }
        // An empty set means the name is not a known folder, so it is treated as a MediaStore
        // bucket name.
        if (!noRepeatbeans.isEmpty()){
            for (CustomScanDirEntity.CustomScanDirBean customScanDirBean : noRepeatbeans){
                //分享和下载文件夹为绝对路径
                String path;

                if (FileCategory.SHARE.showName.equals(customScanDirBean.name)||FileCategory.DOWNLOAD.showName.equals(customScanDirBean.name))
                    path = customScanDirBean.path ;
                else
                    path = Environment.getExternalStorageDirectory() + customScanDirBean.path;
                getAllDirFile(path,scanFiles,type);

            }
            // Disk-scanned files are turned into rows and enriched from EXIF, matching what
            // getParentMediaData does for MediaStore rows.
            for (File file : scanFiles) {
                JCFileTable jcFileTable = createJCFileTable(file, type);
                // Called after createJCFileTable, which has already set the taken time for images
                // and videos.
                JCFileTableUtils.getInfoFromExif(jcFileTable);
                mediafiles.add(jcFileTable);
            }
        }else {
            //获取目录内的文件
            mediafiles = getParentMediaData(type,name);
        }

        //更新数据库
        List<JCFileTable> databaseList = updateDb(cacheList,mediafiles);

        // Each merged row becomes a bean without remote data; the second argument to
        // createFileCommonBean is null.
        ArrayList<FileCommonBean> fileList = new ArrayList<>();
        for (int i = 0 ; i < databaseList.size(); i++){
            JCFileTable jCFileTable1 = databaseList.get(i);
            fileList.add(JCFileDataManager.getInstance().createFileCommonBean(jCFileTable1, null));
        }

        // Same ordering as getOneDirData's cache list, so the fresh list and the cached list
        // appear in a consistent order.
        Collections.sort(fileList, (o1, o2) -> {
            int rt = Long.compare(o2.getLocalLastModify(), o1.getLocalLastModify());
            if (rt == 0) {
                return o2.getName().compareToIgnoreCase(o1.getName());
            }
            return rt;
        });

        return fileList;
    }

    /*
    * 更新数据库并返回最终刷新的数据
      更新的内容是

      1.缓存的文件目录表里有，而本地媒体数据没有的，文件不存在则删除，存在则保留
      2.如果都有的，信息不一致则以媒体数据更新入库，否则补全拍摄时间和MD5
      3.本地媒体新增的，与数据库中同rid的记录整合后更新
    * */
    @SuppressLint("CheckResult")
    public List<JCFileTable> updateDb(List<JCFileTable> fileCommonBeanList, List<JCFileTable> fileCommonBeanList2) {
        // Reconciles cached table rows (left) with freshly scanned rows (right), writing updates
        // and deletions to the database. It returns the rows that should be shown.
        final List<JCFileTable> mergeList = new ArrayList<>();
        // Both input lists are sorted in place by remote id, descending and case-insensitive, so
        // the pairwise walk meets equal ids together. Callers' lists are reordered as a side
        // effect.
        Collections.sort(fileCommonBeanList2, (o1, o2) -> o2.getRemoteId().compareToIgnoreCase(o1.getRemoteId()));

        Collections.sort(fileCommonBeanList, (o1, o2) -> o2.getRemoteId().compareToIgnoreCase(o1.getRemoteId()));

        // Counters for the log line: [0] cache-only, [1] scan-only, [2] present in both, [3] rows
        // rewritten because of differences.
        final int[] count = new int[]{0, 0, 0, 0};
        // ListCompareUtils walks both sorted lists and calls leftSingle, rightSingle or same for
        // each id, depending on which side holds it.
        ListCompareUtils.compare(fileCommonBeanList, fileCommonBeanList2, new ListCompareUtils.ListCompareCallback<JCFileTable>() {
            @Override
            public int compare(JCFileTable cacheFileTable, JCFileTable mediaFileTable) {
                return ListCompareUtils.compareString(cacheFileTable.getRemoteId(), mediaFileTable.getRemoteId());
            }


            @Override
            public void leftSingle(JCFileTable cacheFileTable) {
                // A cached row with no scan match is deleted from the table if its file is gone;
                // otherwise it is kept as is. For example, a file in a folder the scan did not
                // cover stays listed.
                count[0]++;
                if (!(new File(cacheFileTable.getPath()).exists())) {
                    JCDbManager.getInstance().deleteFileTable(cacheFileTable.getId());
                } else {
                    mergeList.add(cacheFileTable);
                }
            }

            @Override
            public void rightSingle(JCFileTable j) {
                JCFileTable queryResults = null;
                count[1]++;
                // A scan-only row may still match a table row outside this cache list, so the
                // table is queried again by remote id.
                queryResults = JCDbManager.getInstance().queryJcFileByRid(j.getRemoteId());
                // If the matching row's path is now a directory, that row is deleted and nothing
                // is added to the result.
                if(queryResults != null && (new File(queryResults.getPath())).isDirectory()){
                    JCDbManager.getInstance().deleteFileTable(queryResults);
                    return;
                }
                // With no table row, the scanned row is returned without a database write here.
                if(queryResults == null){
                    mergeList.add(j);
                    return;
                }
                // Reads EXIF for the stored path, which costs file I/O for each scan-only row that
                // has a table match.
                long timeStamp = FileUtil.getExifTimestamp(queryResults.getPath());
                count[3]++;
                // The taken time is replaced when the stored value is 0, or when EXIF gives a
                // nonzero value that differs from it. A zero EXIF value never overwrites a stored
                // nonzero one.
                if(queryResults.getTakenTime() == 0 ||(timeStamp != 0 && queryResults.getTakenTime() != timeStamp)){
                    j.setTakenTime(timeStamp);
                }
                // Copying the row id makes updateFileTable overwrite the existing row, and the
                // stored MD5 is kept so it does not have to be recomputed.
                j.setId(queryResults.getId());
                j.setMd5(queryResults.getMd5());
                JCDbManager.getInstance().updateFileTable(j);
                mergeList.add(j);
            }

            @Override
            public void same(JCFileTable cacheFileTable, JCFileTable mediaFileTable) {
                // The constant condition always uses equalsWithoutMd5ForSacn, so rows are compared
                // without MD5. Any difference rewrites the row from scan data, with a recomputed
                // taken time and MD5.
                count[2]++;
                //差异性比较，信息不一致的，以本地媒体数据更新后重新入库
                if ((false ? !JCFileTableUtils.equalsWithMd5(cacheFileTable, mediaFileTable) : !JCFileTableUtils.equalsWithoutMd5ForSacn(cacheFileTable, mediaFileTable))) {
                    count[3]++;
                    //时间戳隔耗比较大
                    long timeStamp = FileUtil.getExifTimestamp(mediaFileTable.getPath());
                    // Taken time and MD5 are recomputed from the file before the write, so the
                    // stored row stays complete after the update.
                    mediaFileTable.setTakenTime(timeStamp);
                    JCFileTableUtils.buildMd5(mediaFileTable);
                    mediaFileTable.setId(cacheFileTable.getId());
                    JCDbManager.getInstance().updateFileTable(mediaFileTable);
                    //重新入库
                    mergeList.add(mediaFileTable);
                } else {
                    // Equal rows are only backfilled. updateContent counts missing fields so the
                    // database is written only when at least one was filled.
                    int updateContent = 0;
                    // A stored taken time of 0 is recomputed from EXIF on every comparison until a
                    // nonzero value is stored.
                    if(cacheFileTable.getTakenTime() == 0){
                        //部分平板解析不出拍摄时间，所以省略不包含文件某些字段的校对
                        cacheFileTable.setTakenTime(FileUtil.getExifTimestamp(cacheFileTable.getPath()));
                        updateContent++;
                    }
                    // A missing MD5 is computed once and then saved by the update below.
                    if(TextUtils.isEmpty(cacheFileTable.getMd5())){
                        JCFileTableUtils.buildMd5(cacheFileTable);
                        updateContent++;
                    }
                    // Skips the write when nothing changed, so unchanged rows cost no database
                    // I/O.
                    if(updateContent > 0){
                        JCDbManager.getInstance().updateFileTable(cacheFileTable);
                    }
                    mergeList.add(cacheFileTable);
                }
            }

            @Override
            public void finish() {

            }

        });
        // One summary line per merge with the four counters, such as "3 cache only, 10 media only,
        // 40 both(2 update)".
        JCLog.i(TAG, String.format("localManager updateDb , Merge data. %s cache only, %s media only, %s both(%s update)", count[0], count[1], count[2], count[3]));
        return mergeList;
    }

    /**
     * 从本地文件表查询，根据文件类型按文件夹分组
     *
     * @return 需要的文件集合-，封装了文件的大小，路径，名字等
     */
    public HashMap<String, List> getSdcardAppointedDirMap(String type, boolean isNeedAllDir) {

        // Builds a map from folder name to its file beans, plus KEY to the ordered folder list,
        // ALL to every file when requested, and for "doc" five per-extension lists. Values are raw
        // Lists of different element types, so callers must cast per key.
        HashMap<String, List> map = new HashMap<>();

        ArrayList<FileCommonBean> AllData = new ArrayList<>();
        //如果是文档则需要按照后缀分类
        ArrayList<FileCommonBean> wordData = new ArrayList<>();
        ArrayList<FileCommonBean> pdfData = new ArrayList<>();
        ArrayList<FileCommonBean> excelData = new ArrayList<>();
        ArrayList<FileCommonBean> pptData = new ArrayList<>();
        ArrayList<FileCommonBean> txtData = new ArrayList<>();

        List<CustomScanDirEntity.CustomScanDirBean> rRealcustomScanDirBeans = new ArrayList<>();
        List<CustomScanDirEntity.CustomScanDirBean> finaldir = new ArrayList<>();
        ArrayList<FileCommonBean> list = new ArrayList();
        // Reads every cached row of this type from the table; no disk scan happens here.
        List<JCFileTable> cache = JCDbManager.getInstance().queryJcAllFileLocalSortByTime(type);

        for (int i = 0; i < cache.size() ; i++){

            String parent = cache.get(i).getParent();

            File file = new File(cache.get(i).getPath());

            // Skips rows with an empty name, dot-prefixed (hidden) names, and rows whose file no
            // longer exists.
            if (TextUtils.isEmpty(cache.get(i).getName())||cache.get(i).getName().startsWith(".")||!file.exists())
                continue;

            //排除文件夹
            if (file.isDirectory())
                continue;

            // A null parent or empty parent leaves beans null, so the file goes into ALL and the
            // doc lists but into no folder list.
            ArrayList<FileCommonBean> beans = null;

            // The first file seen for a parent creates its list and its folder bean; later files
            // append to the same list.
            if (!TextUtils.isEmpty(parent)&&map.get(parent) == null){
                beans = new ArrayList<>();
                rRealcustomScanDirBeans.add(new CustomScanDirEntity.CustomScanDirBean(parent,parent));
            }else if (!TextUtils.isEmpty(parent))
                beans = (ArrayList<FileCommonBean>) map.get(parent);

            // Beans are created without remote data.
            FileCommonBean fileCommonBean = JCFileDataManager.getInstance().createFileCommonBean(cache.get(i), null);
            if (beans != null){
                beans.add(fileCommonBean);
                map.put(parent,beans);
            }

            //全部文件
            if (isNeedAllDir)
                list.add(fileCommonBean);

            // Suffix grouping is checked in order word, pdf, ppt, excel, txt, and the first
            // substring match wins. A suffix matching none is left out of all five lists.
            if (type.equals("doc")){
                //如果是文档则需要
                // 按照后缀分类
                if (TYPE_DOC_WORD.contains(fileCommonBean.getSuffix()))
                    wordData.add(fileCommonBean);
                else if (TYPE_DOC_PDF.contains(fileCommonBean.getSuffix()))
                    pdfData.add(fileCommonBean);
                else if (TYPE_DOC_PPT.contains(fileCommonBean.getSuffix()))
                    pptData.add(fileCommonBean);
                else if (TYPE_DOC_EXCEL.contains(fileCommonBean.getSuffix()))
                    excelData.add(fileCommonBean);
                else if (TYPE_DOC_TXT.contains(fileCommonBean.getSuffix()))
                    txtData.add(fileCommonBean);
            }

        }

        // Folders found in the table are sorted by name, descending and case-insensitive, before
        // being merged with the default order.
        Collections.sort(rRealcustomScanDirBeans, (o1, o2) -> o2.showName.compareToIgnoreCase(o1.showName));
        // Two fresh copies of the default folder order are built; both come from
        // getDefaultSortDir, which reads this.type, not the type parameter.
        List<CustomScanDirEntity.CustomScanDirBean> customScanDirBeans = getDefaultSortDir();
        List<CustomScanDirEntity.CustomScanDirBean> customScanDirBeans2 = getDefaultSortDir();
        // Removes from the first copy every default that was found, leaving only defaults absent
        // from the table.
        customScanDirBeans.removeAll(rRealcustomScanDirBeans);
        // Removing those absent defaults from the second copy leaves the found defaults in their
        // fixed order.
        customScanDirBeans2.removeAll(customScanDirBeans);
        // Removing found defaults from the table folders leaves only folders outside the defaults.
        rRealcustomScanDirBeans.removeAll(customScanDirBeans2);
        // Result: found defaults in their fixed order, then other folders by descending name. For
        // example, found {QQ, Foo, Camera} gives [Camera, QQ, Foo], provided the beans compare
        // equal by name.
        customScanDirBeans2.addAll(rRealcustomScanDirBeans);

        finaldir = customScanDirBeans2;
        if (isNeedAllDir){

            // The ALL entry goes first in the folder list and is built from FileCategory.ALL.type,
            // while its files are stored under ALL.showName.
            finaldir.add(0, new CustomScanDirEntity.CustomScanDirBean(FileCategory.ALL.type,FileCategory.ALL.showName));
            map.put(FileCategory.ALL.showName,list);
        }

        // The folder list is stored under KEY before sizes are filled in; the loop below mutates
        // the same bean objects.
        map.put(KEY,finaldir);


        for (int i = 0; i < finaldir.size(); i++) {
            CustomScanDirEntity.CustomScanDirBean customScanDirBean = finaldir.get(i);
            // Folders without a file list in the map, such as a default whose key differs from the
            // stored parent, keep their initial size and time.
            if (map.get(customScanDirBean.showName) != null
                    && map.get(customScanDirBean.showName).size() != 0) {
                customScanDirBean.size = map.get(customScanDirBean.showName).size();
                // Time and icon come from the first bean in the folder's list, which is in the
                // table query's order, and are only set if no time is present yet.
                if (customScanDirBean.modifytime == 0) {
                    FileCommonBean fileCommonBean = (FileCommonBean) map.get(customScanDirBean.showName).get(0);
                    // Falls back to the bean's ext time when the local modification time is 0.
                    customScanDirBean.modifytime = fileCommonBean.getLocalLastModify()!=0?fileCommonBean.getLocalLastModify():fileCommonBean.getExtTime();
                    if (type.equals("image") || type.equals("video"))
                        customScanDirBean.iconPath =fileCommonBean.getLocalPath();
                }
            }
        }

        //如果是文档 则需要放入对应的map值
        if (type.equals("doc")){
            // The five per-extension lists are added for documents even when empty, so callers can
            // read each key without a null check.
            map.put(FileCategory.WODR.showName,wordData);
            map.put(FileCategory.PDF.showName,pdfData);
            map.put(FileCategory.PPT.showName,pptData);
            map.put(FileCategory.EXCEL.showName,excelData);
            map.put(FileCategory.TXT.showName,txtData);
        }

        return map;
    }



    /**
     * 根据文件类型获取文件夹列表
     *
     * @param isNeedAllDir 是否需要全部文件夹
     * @return 需要的文件夹-，封装了文件的大小，路径，名字等
     */
    public List<CustomScanDirEntity.CustomScanDirBean> getDirList(String type, boolean isNeedAllDir) {

        // Same result as getSdcardDirList; kept as a separate public entry point.
        return getSdcardDirList(type, isNeedAllDir);
    }


    /**
     * 从本地文件表查询，根据文件类型统计各文件夹
     *
     * @param isNeedAllDir 是否需要全部文件夹
     * @return 需要的文件夹-，封装了文件的大小，路径，名字等
     */
    public List<CustomScanDirEntity.CustomScanDirBean> getSdcardDirList(String type, boolean isNeedAllDir) {


        // Starts from the default folders with size 0, so the counts below tally table files into
        // them by parent name.
        HashMap<String, CustomScanDirEntity.CustomScanDirBean> ald = getDefaultDirMap(type);

        List<CustomScanDirEntity.CustomScanDirBean> returnlist = new ArrayList<>();
        CustomScanDirEntity.CustomScanDirBean allCustomScanDirBean = null;
        // The ALL bean is created only when requested and counts every file that passes the
        // filters below.
        if (isNeedAllDir)
            allCustomScanDirBean = new CustomScanDirEntity.CustomScanDirBean(FileCategory.ALL.showName, FileCategory.ALL.showName);

        // Counts come from the table only; this does not scan the disk.
        List<JCFileTable> cache = JCDbManager.getInstance().queryJcAllFileLocalSortByTime(type);

        for (int i = 0; i < cache.size() ; i++){

            final JCFileTable finalBean = cache.get(i);
            String parent = finalBean.getParent();

            File file = new File(cache.get(i).getPath());

            // Same filters as getSdcardAppointedDirMap: empty or dot-prefixed names, missing files
            // and directories are skipped.
            if (TextUtils.isEmpty(finalBean.getName())||cache.get(i).getName().startsWith(".")||!file.exists())
                continue;

            //排除文件夹
            if (file.isDirectory())
                continue;

            CustomScanDirEntity.CustomScanDirBean customScanDirBean = null;
            // A parent not among the defaults gets a new bean that is added to the map; either way
            // the file adds one to that folder's size.
            if (!TextUtils.isEmpty(parent)&&ald.get(parent)==null){

                //本地新增的文件夹加入文件夹集合
                customScanDirBean = new CustomScanDirEntity.CustomScanDirBean(parent, parent);
                ald.put(parent,customScanDirBean);
                customScanDirBean.size++;
            }else if (!TextUtils.isEmpty(parent)&&ald.get(parent)!=null){
                customScanDirBean = ald.get(parent);
                customScanDirBean.size++;
            }

            if (customScanDirBean!=null) {

                //更新最后更新时间
                if (customScanDirBean.modifytime == 0) {
                    //同一分类目录下最后更新的时间，秒转为毫秒
                    customScanDirBean.modifytime = finalBean.getLastModify();
                    // Values below 1e10 are taken as seconds and converted to milliseconds; for
                    // example 1600000000 becomes 1600000000000. Values already in milliseconds are
                    // larger and are left as is.
                    if (customScanDirBean.modifytime < (long) 1E10) {

                        customScanDirBean.modifytime = customScanDirBean.modifytime * 1000;
                    }

                    //获取默认小图图标
                    if (type.equals("image")||type.equals("video"))
                        customScanDirBean.iconPath = finalBean.getPath();
                }
            }


            // Every file that passes the filters counts toward ALL, including files with an empty
            // parent that count toward no folder.
            if (allCustomScanDirBean != null) {

                allCustomScanDirBean.size++;
            }

        }

        // 开始放进list
        for (CustomScanDirEntity.CustomScanDirBean bean : ald.values()) {
            // Empty folders are dropped, as is any folder named like AUDIO's showName.
            if (bean.size > 0 && !bean.showName.equals(FileCategory.AUDIO.showName)) {
                returnlist.add(bean);
            }
        }

        //按照名称倒序排序
        Collections.sort(returnlist, (o1, o2) -> o2.showName.compareToIgnoreCase(o1.showName));

        //重新排序文件夹集合
        List<CustomScanDirEntity.CustomScanDirBean> customScanDirBeans = getDefaultSortDirAndsetSize(ald, type);
        // Builds the default order twice, this time seeded from the counted beans in the map; the
        // set steps below match getSdcardAppointedDirMap's.
        List<CustomScanDirEntity.CustomScanDirBean> customScanDirBeans2 = getDefaultSortDirAndsetSize(ald, type);

        //获取还没有被添加到list中的数据
        customScanDirBeans.removeAll(returnlist); // customScanDirBeans 没有添加到 returnlist中 的item

        // After the previous removeAll left only the defaults missing from returnlist, this leaves
        // the defaults that are present, in default order.
        customScanDirBeans2.removeAll(customScanDirBeans); // cc2集合中删除了都已经被添加进去的item

        // Drops the defaults from returnlist, leaving only the non-default folders, still sorted
        // by descending name.
        returnlist.removeAll(customScanDirBeans2); //最终形成了returnlist中已经添加的item

        // Non-default folders are appended after the defaults, so defaults always come first in
        // their fixed order.
        customScanDirBeans2.addAll(returnlist);

        returnlist = customScanDirBeans2;
        // ALL is placed first; otherwise the list only holds folders with at least one counted
        // file, as filtered above.
        if (isNeedAllDir)
            returnlist.add(0, allCustomScanDirBean);

        return returnlist;
    }

    /**
     * Returns the byte length of a regular file. A missing path or a directory gives 0.
     */
    public long getSize(String filePath) {

        File file = new File(filePath);
        if (file == null || !file.exists() || !file.isFile()) {

            return 0;
        }

        return file.length();
    }


    /**
     * Depth-first walk that appends matching files under filepath to list. Hidden entries and
     * ".fxyh" entries are skipped before the directory test, so hidden folders are never entered.
     */
    public void getAllDirFile(String filepath, List<File> list, String type) {

        // An empty path, a missing path or a non-directory path adds nothing and does not throw.
        if (TextUtils.isEmpty(filepath))
            return;
        File f = new File(filepath);
        if (!f.exists() || !f.isDirectory()) {

            return;
        } else {
            // listFiles returns null when the directory cannot be read, and that directory is then
            // skipped.
            File[] files = f.listFiles();
            if (files == null) {
                return;
            }

            // Files are visited in listFiles order, which is not sorted, so the result order
            // depends on the file system.
            for (int i = 0; i < files.length; i++) {

                //过滤.开头的文件,过滤隐藏文件夹
                if (files[i].getName().startsWith(".")
                        || files[i].getName().startsWith("/.")||files[i].getName().endsWith(".fxyh")) {

                    continue;
                }

                // A file is added when FileTypes maps its name to the requested type; for example,
                // with type "image", a file that FileTypes classifies as an image is added.
                if (!files[i].isDirectory()) {
                    String fileName = files[i].getName();
                    if (!TextUtils.isEmpty(type) && !fileName.startsWith(".")
                            && FileTypes.getFileType(fileName).equals(type)) {
                        list.add(files[i]);
                    } else if (TextUtils.isEmpty(type)) {
                        // An empty type disables type filtering and adds every visible file.
                        list.add(files[i]);
                    }
                } else {
                    // Recursion has no depth limit and follows every visible subdirectory.
                    getAllDirFile(files[i].getAbsolutePath(), list, type);
                }
            }
        }
    }


    //获得默认的文件夹集合
    private HashMap<String, CustomScanDirEntity.CustomScanDirBean> getDefaultDirMap(String type) {
        // Returns the default folders keyed by showName, each with size 0; getSdcardDirList adds
        // counts to them.
        HashMap<String, CustomScanDirEntity.CustomScanDirBean> returnMap = new HashMap<>();

        // The RECORDER folder is a default only for audio.
        if (!TextUtils.isEmpty(type) && type.equals("audio")) {
            returnMap.put(FileCategory.RECORDER.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.RECORDER.showName, FileCategory.RECORDER.showName));
        }
        returnMap.put(FileCategory.CAMERA.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.CAMERA.showName, FileCategory.CAMERA.showName));
        returnMap.put(FileCategory.WEIXIN.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.WEIXIN.showName, FileCategory.WEIXIN.showName));
        returnMap.put(FileCategory.QQ.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.QQ.showName, FileCategory.QQ.showName));
        returnMap.put(FileCategory.DINGTALK.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.DINGTALK.showName, FileCategory.DINGTALK.showName));
        returnMap.put(FileCategory.WEIXINWORK.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.WEIXINWORK.showName, FileCategory.WEIXINWORK.showName));
        returnMap.put(FileCategory.SHARE.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.SHARE.showName, FileCategory.SHARE.showName));
        returnMap.put(FileCategory.DOWNLOAD.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.DOWNLOAD.showName, FileCategory.DOWNLOAD.showName));
        returnMap.put(FileCategory.TIM.showName, new CustomScanDirEntity.CustomScanDirBean(FileCategory.TIM.showName, FileCategory.TIM.showName));
        return returnMap;
    }




    /**
     * Fixed display order for default folders, with RECORDER first for audio. It reads the type
     * field, so one of the start methods must have set it.
     */
    private List<CustomScanDirEntity.CustomScanDirBean> getDefaultSortDir() {
        List<CustomScanDirEntity.CustomScanDirBean> returnList = new ArrayList<>();
        // Calling equals on the field means a null type fails here, unlike getDefaultDirMap, which
        // checks for empty first.
        if (type.equals("audio")) {
            returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.RECORDER.showName, FileCategory.RECORDER.showName));
        }
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.CAMERA.showName, FileCategory.CAMERA.showName));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.WEIXIN.showName, FileCategory.WEIXIN.showName));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.QQ.showName, FileCategory.QQ.showName));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.DINGTALK.showName, FileCategory.DINGTALK.showName));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.WEIXINWORK.showName, FileCategory.WEIXINWORK.showName));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.SHARE.showName, FileCategory.SHARE.showName));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.DOWNLOAD.showName, FileCategory.DOWNLOAD.showName));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.TIM.showName, FileCategory.TIM.showName));

        return returnList;
    }


    /**
     * Same order as getDefaultSortDir, but each bean is built from the counted bean in the map and
     * uses the type parameter. A missing map entry passes null to the constructor.
     */
    private List<CustomScanDirEntity.CustomScanDirBean> getDefaultSortDirAndsetSize(HashMap<String, CustomScanDirEntity.CustomScanDirBean> beanHashMap, String type) {
        List<CustomScanDirEntity.CustomScanDirBean> returnList = new ArrayList<>();
        // RECORDER appears only for audio, matching getDefaultDirMap, so the lookup here finds a
        // bean.
        if (type.equals("audio")) {
            returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.RECORDER.showName, FileCategory.RECORDER.showName,beanHashMap.get(FileCategory.RECORDER.showName)));
        }
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.CAMERA.showName, FileCategory.CAMERA.showName,beanHashMap.get(FileCategory.CAMERA.showName)));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.WEIXIN.showName, FileCategory.WEIXIN.showName,beanHashMap.get(FileCategory.WEIXIN.showName)));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.QQ.showName, FileCategory.QQ.showName,beanHashMap.get(FileCategory.QQ.showName)));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.DINGTALK.showName, FileCategory.DINGTALK.showName,beanHashMap.get(FileCategory.DINGTALK.showName)));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.WEIXINWORK.showName, FileCategory.WEIXINWORK.showName,beanHashMap.get(FileCategory.WEIXINWORK.showName)));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.SHARE.showName, FileCategory.SHARE.showName,beanHashMap.get(FileCategory.SHARE.showName)));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.DOWNLOAD.showName, FileCategory.DOWNLOAD.showName,beanHashMap.get(FileCategory.DOWNLOAD.showName)));
        returnList.add(new CustomScanDirEntity.CustomScanDirBean(FileCategory.TIM.showName, FileCategory.TIM.showName,beanHashMap.get(FileCategory.TIM.showName)));

        return returnList;
    }


    //初始化各文件夹的提示图标
    private void ifNUllCreateIconHintMap() {
        // Lazy one-time build: later calls return at once. There is no lock, so two threads
        // calling at the same time may each build a map.
        if (iconHintResMap == null) {
            iconHintResMap = new HashMap<>();
        } else {
            return;
        }

        // Keys are folder showNames, so a lookup must use the exact name shown for the folder.
        iconHintResMap.put(FileCategory.CAMERA.showName, R.mipmap.icon_folder_camera_hint);
        // DCIM shares the camera icon, so both bucket styles show the same hint.
        iconHintResMap.put(FileCategory.DCIM.showName, R.mipmap.icon_folder_camera_hint);
        iconHintResMap.put(FileCategory.WEIXIN.showName, R.mipmap.icon_folder_wechat_hint);
        iconHintResMap.put(FileCategory.QQ.showName, R.mipmap.icon_folder_qq_hint);
        iconHintResMap.put(FileCategory.DINGTALK.showName, R.mipmap.icon_folder_dingding_hint);
        iconHintResMap.put(FileCategory.WEIXINWORK.showName, R.mipmap.icon_folder_enterprise_wechat_hint);
        iconHintResMap.put(FileCategory.TIM.showName, R.mipmap.icon_folder_tim_hint);
        iconHintResMap.put(FileCategory.SHARE.showName, R.mipmap.icon_folder_share_hint);
        iconHintResMap.put(FileCategory.DOWNLOAD.showName, R.mipmap.icon_folder_download_hint);
        iconHintResMap.put(FileCategory.BOX_SHARED_SPACE.showName, R.mipmap.icon_folder_shared_space_hint);
        iconHintResMap.put(FileCategory.BOX_ALBUM.showName, R.mipmap.icon_folder_photo_hint);
        iconHintResMap.put(FileCategory.BOX_COLLECT.showName, R.mipmap.icon_folder_collect_hint);
    }

    //获取相应的文件夹分类图标
    public int getDirHintIcon(String dirName) {

        // Returns -1 both for an empty name and for a name with no icon; callers should treat -1
        // as "no icon".
        if (TextUtils.isEmpty(dirName))
            return -1;

        // Builds the icon map on first use.
        ifNUllCreateIconHintMap();
        Integer resid = iconHintResMap.get(dirName);
        if (resid != null) {
            return resid;
        }

        return -1;
    }

    /**
     * Unregisters the refresh callback registered for the last stored type; a start call for a
     * different type in between changes which type is removed.
     */
    public void setLocalFileListenerNull(){
        JCFileDataManager.getInstance().removeFileForLocalCallBackList(type);
    }


    /**
     * 将游标当前行解析为文件表
     *
     * @param cursor 游标所在的行
     * @param type 文件类型
     */
    public JCFileTable parseFileList(Cursor cursor, String type) {
        // Reads columns by position, so the index order must match the projection
        // getParentMediaData builds for each type.
        JCFileTable entity;
        // Image and video rows start with bucket, path, size, modified date and id; DATE_MODIFIED
        // is in seconds, hence the multiplication by 1000.
        if(type.equals("image") || type.equals("video")){
            // The id is passed from column 4, after bucket, path, size and date.
            entity = JCFileTableUtils.createJCFileTableforLocal(type,cursor.getString(0),cursor.getString(1),cursor.getLong(2),cursor.getLong(3)*1000,cursor.getLong(4));
            // For video, orientation is passed as 0, and width and height are read from columns
            // 6 and 7 of the video projection.
            JCFileTableUtils.setImageVideo(entity,cursor.getLong(5),type.equals("video")?0:cursor.getInt(6),
                    type.equals("video")?cursor.getInt(6):cursor.getInt(7),type.equals("video")?cursor.getInt(7):cursor.getInt(8),-1);
            return entity;
        }else {
            // Audio's projection starts with _ID instead of a bucket name, so the parent is passed
            // as empty. For audio and doc the date is passed without conversion to milliseconds.
            entity = JCFileTableUtils.createJCFileTableforLocal(type,type.equals("audio") ? "" : cursor.getString(0),cursor.getString(1),cursor.getLong(2),cursor.getLong(3),cursor.getLong(4));
        }
        return entity;
    }

    /**
     * Maps the camera folder's display name to the MediaStore bucket name used on this device; any
     * other name is used unchanged as the bucket name.
     */
    private String getBucketNameByParentName(String parentName) {
        if (parentName.equals(FileCategory.CAMERA.showName)) {
            // DeviceUtils decides whether camera media is stored in the "DCIM" bucket or the
            // bucket named by CAMERA.type.
            if(DeviceUtils.useDcimCameraBucket()){
                parentName = "DCIM";
            }else{
                parentName = FileCategory.CAMERA.type;
            }
        }
        return parentName;
    }

    /**
     * <p>获得该文件夹下的所有文件</p>
     *
     * @param type 文件类型
     * @param parentName 文件夹名称
     */
    private ArrayList<JCFileTable> getParentMediaData(String type, String parentName) {
        // Queries MediaStore for one bucket of the given type and returns rows for files that
        // still exist, enriched from EXIF. The cursor is always closed in the finally block.
        Cursor cursor = null;
        Uri uri = null;
        String bucketName;
        ArrayList<JCFileTable> data = new ArrayList<>();
        String[] args = null;
        String[] project = null;
        // The camera display name is turned into the device's bucket name before the query.
        bucketName = getBucketNameByParentName(parentName);
        // Arguments for the selection: the bucket name, then patterns that exclude paths starting
        // with a dot or containing a "/." segment, which means hidden files and hidden folders.
        args = new String[]{bucketName, ".%", "%/.%"};
        // Each type has its own content URI and projection, and parseFileList reads these columns
        // by position.
        switch (type) {
            //根据文件类型选择不同的查询库
            case "image":
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                project = new String[]  {
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATE_TAKEN,
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT
                };
                break;
            case "video":
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                project = new String[]  {
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.VideoColumns.DATE_TAKEN,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.DURATION,
                };
                break;
            case "audio":
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                project = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATE_MODIFIED
                };
                break;
            case "doc":
                // Documents use the generic files table, so its rows include every file type; the
                // FileTypes check below keeps only "doc" files.
                uri = MediaStore.Files.getContentUri("external");
                project = new String[] {
                        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns._ID
                };
                break;
        }

        // Uses the application context, so the query does not depend on an Activity.
        Context context = MyApplication.getInstance();
        try {
            // public void query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
            String selection = "(bucket_display_name like ?) AND _data NOT LIKE ? AND _data NOT LIKE ?";
            // The bucket name is passed to LIKE without wildcards, so it must match the whole
            // bucket name; SQLite LIKE is case-insensitive for ASCII letters. Rows are ordered by
            // bucket name, descending.
            cursor = context.getContentResolver().query(
                    uri, // 查询的数据库的uri (数据库地址)
                    project, // 查询的列名(返回的字段)
                    selection, // 查询的条件, 若为空则查询所有
                    args, // 查询的参数
                    MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " DESC");
            // Rows are added only if all three checks pass: checkFileExist, a type match by name,
            // and the file existing on disk.
            while (cursor.moveToNext()) {
                JCFileTable jcFileTable = parseFileList(cursor, type);
                // MediaStore can list files that are already gone, so existence is checked before
                // a row is kept.
                if(JCFileTableUtils.checkFileExist(jcFileTable)){
                    // Guards against MediaStore entries whose extension maps to a different type.
                    if(FileTypes.getFileType(jcFileTable.getName()).equals(type)){
                        if(new File(jcFileTable.getPath()).exists()){
                            JCFileTableUtils.getInfoFromExif(jcFileTable);
                            data.add(jcFileTable);
                        }
                    }
                }
            }
            // Logs the cursor's row count, which can be larger than the number of rows kept after
            // filtering.
            JCLog.i(TAG, " getParentMediaData. Media data count: " + cursor.getCount());
        } finally {
            // closeQuietly runs even when parsing throws, so the cursor is always released.
            CloseUtils.closeQuietly(cursor);
        }
        return data;
    }

    /**
     * 合并目录列表数据盒子文件数据
     * @param table 目录列表数据
     * @param type 文件类型
     */
    public ArrayList<FileCommonBean> mergeDirDataAndBoxData(List<JCFileTable> table, String type) {

        // Merges local folder rows (left) with box rows of the same type (right) into beans that
        // carry both sides when a file exists in both.
        final ArrayList<FileCommonBean> commonBeans = new ArrayList<>();

        // Box rows are loaded here and sorted in place along with the caller's list.
        final List<JCFileTable> bean =  JCFileDataManager.getInstance().queryBoxFileSortByTime(type);

        // Both lists are sorted by name, descending and case-insensitive, so the pairwise walk
        // meets equal names together. The MD5 tie-break in compare is not part of this sort.
        Collections.sort(table, (o1, o2) -> o2.getName().compareToIgnoreCase(o1.getName()));

        Collections.sort(bean, (o1, o2) -> o2.getName().compareToIgnoreCase(o1.getName()));


        final int[] count = new int[]{0, 0, 0};
        // Files match only when both name and MD5 are equal. The same name with a different MD5
        // counts as two separate files.
        ListCompareUtils.compare(table, bean, new ListCompareUtils.ListCompareCallback<JCFileTable>() {
            @Override
            public int compare(JCFileTable lFileTable, JCFileTable rFileTable) {
                // The name is compared first; MD5 decides only between rows with the same name.
                int ret = ListCompareUtils.compareString(lFileTable.getName(), rFileTable.getName());
                if(ret == 0){
                    //同名,再次比较MD5
                    return ListCompareUtils.compareString(lFileTable.getMd5(), rFileTable.getMd5());
                }
                return ret;
            }


            // A local-only row is shown only if its file still exists on disk.
            @Override
            public void leftSingle(JCFileTable lFileTable) {
                count[0]++;
                //本地文件存在才加入列表
                if((new File(lFileTable.getPath())).exists()){
                    commonBeans.add(JCFileDataManager.getInstance().createFileCommonBean(lFileTable,null));
                }
            }

            @Override
            public void rightSingle(JCFileTable rFileTable) {
                // Box-only rows are counted but not added, so the result never lists a file that
                // exists only in the box.
                count[1]++;
            }

            // A matched row keeps both sides when the local file exists, and falls back to
            // box-only data when it has been removed.
            @Override
            public void same(JCFileTable lFileTable, JCFileTable rFileTable) {
                count[2]++;

                //本地文件存在则合并本地与盒子数据，否则只用盒子数据
                if((new File(lFileTable.getPath())).exists()){
                    // Passing both tables lets createFileCommonBean combine local and box data for
                    // one bean.
                    commonBeans.add(JCFileDataManager.getInstance().createFileCommonBean(lFileTable,rFileTable));
                }else
                    commonBeans.add(JCFileDataManager.getInstance().createFileCommonBean(null,rFileTable));
            }

            @Override
            public void finish() {

            }

        });
        // Logs the full merged list through the beans' toString, which can be large for big
        // folders.
        JCLog.d(TAG,"目录列表合并数据"+commonBeans);
        return commonBeans;
    }
}
