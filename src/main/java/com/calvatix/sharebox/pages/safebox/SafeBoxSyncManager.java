/*
 * Keeps the safe box table in step with two sources, the files in the local safe box folder and
 * the list the box returns, then queues transfers for whatever exists on only one side. start runs
 * on a new thread, fills remote ids for rows that need them, and combines a local folder scan with
 * a remote list fetch. Each side compares its cached rows with the current listing through
 * compareAndSync, which inserts, updates or deletes rows. After both sides emit, the table is
 * reloaded into fileList and syncFile splits it into uploads and downloads, and finished-task
 * events later patch matching fileList entries and write them back.
 */
package com.calvatix.sharebox.pages.safebox;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.converters.BoxSafeBoxConvert;
import com.calvatix.framwork.config.JCConfig;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.ListCompareUtils;
import com.calvatix.framwork.db.greendao.table.SafeBoxFileTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.certificatebean.CertificateBean;
import com.calvatix.sharebox.controller.MediaActionUtil;
import com.calvatix.sharebox.service.ReqObserver;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 安全空间同步管理，用于同步本地安全空间和盒子安全空间数据<br/>
 *
 * <strong>加载流程:</strong><br/>
 * <pre>
 * 1.start()在后台线程中读取同步开关配置，并为needModify的SafeBoxTable数据设置remoteId(boxTag + "_" + fileName)
 * 2.分别将本地安全空间文件夹、盒子安全空间列表与SafeBoxTable中的缓存比较，两者都完成后，上传/下载缺少的文件
 * 3.任务完成时，更新内存中的List和SafeBox表
 * </pre>
 */
public class SafeBoxSyncManager {
    /**
     * 本地安全空间的名称
     */
    public static String SAFEBOX_PATH = "safebox/";

    /**
     * Eagerly created single instance; fileList and syncEnabled live on it, so every caller of
     * getInstance shares them.
     */
    private static final SafeBoxSyncManager INSTANCE = new SafeBoxSyncManager();
    /**
     * Defaults to true and is replaced in startSync only when a current box code is known;
     * isSyncEnabled reports it.
     */
    private boolean syncEnabled = true;
    private String TAG = "SafeBoxSyncManager";

    /**
     * Last full table snapshot for the current box tag, replaced by combineSyncResult or
     * setFileList. It stays null until one of them runs, and updateFinishedTask does nothing while
     * it is null. It is read and written from background threads.
     */
    List<FileCommonBean> fileList;

    public static SafeBoxSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registered in start; only TASK_FINISH events are acted on, their data being the finished
     * TaskInfoTable, and other event types fall through the switch untouched.
     */
    private JCEventReceiver taskEventReceiver = new JCEventReceiver() {
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case TASK_FINISH:
                    JCLog.i(TAG, "TASK_FINISH");
                    TaskInfoTable taskInfo = (TaskInfoTable) event.getData();
                    onTaskFinished(taskInfo);
                    break;
            }
        }
    };

    @SuppressLint("CheckResult")
    private void onTaskFinished(TaskInfoTable taskInfo) {
        // Moves the list update onto an io thread so the event callback returns at once; the
        // emitted 1 carries no meaning and is passed along unused.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(integer -> updateFinishedTask(taskInfo, integer));
    }

    /**
     * 开始同步安全空间
     */
    public void start(BaseActivity baseActivity) {
        // Registration happens on every call and before the box check, so task events are received
        // even when the thread below returns early.
        JCEventManager.register(taskEventReceiver);
        new Thread() {
            @Override
            public void run() {
                //生成安全空间的路径
                JCDirectoryUtil.setSafeboxLocalDirNull();
                // The cached safe box directory is cleared before the box check and obtained again
                // only after it, so each sync run sets up the path anew; a user with no box only
                // gets a log line and nothing is synced.
                if (JCBoxManager.getInstance().isNoBoxUser()) {
                    JCLog.d(TAG, MyApplication.getInstance().getResources().getString(R.string.error_no_box));
                    return;
                }
                JCDirectoryUtil.getSafeboxLocalDir();
                startSync(baseActivity);
            }
        }.start();
    }

    @SuppressLint("CheckResult")
    private void startSync(BaseActivity baseActivity) {
        // With no connected box code, syncEnabled keeps its previous value. The key is per user
        // and per box (see getSyncConfigKey), and an absent key reads as true.
        String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        if (!TextUtils.isEmpty(boxCode)) {
            syncEnabled = JCConfig.getInstance().getBoolean(getSyncConfigKey(boxCode), true);
        }

        String safeBoxTag = SafeBoxTableManager.getInstance().getBoxTag();
        // Rows returned as needing modification get remoteId = boxTag + "_" + name, so tag T and
        // name a.jpg give T_a.jpg. They are written back in one batch before any comparison reads
        // the table.
        List<SafeBoxFileTable> needModifyList = JCDbManager.getInstance().queryNeedModifySafeBoxTable(safeBoxTag);
        if (needModifyList != null && !needModifyList.isEmpty()) {
            JCLog.i(TAG, "needModifyList: " + needModifyList);
            for (SafeBoxFileTable sft : needModifyList) {
                sft.setRemoteId(sft.getBoxTag() + "_" + sft.getName());
            }
            JCDbManager.getInstance().updateSafeBoxTable(needModifyList);
        }

        //扫描本地安全空间文件夹，与本地缓存比较
        Observable<Boolean> localScan = createLocalScanObservable();
        //获取盒子安全空间列表，与远程缓存比较
        Observable<Boolean> remoteFetch = createRemoteFetchObservable();
        // combineLatest emits only after both sources have emitted once; each source emits a
        // single true, so the combiner runs once per sync. If the combiner returns null
        // (queryFileBeans gives null when there is no box tag), RxJava 2 rejects it and the error
        // reaches onSyncError instead of onSyncReady.
        Observable.combineLatest(localScan, remoteFetch, (aBoolean, aBoolean2) -> combineSyncResult(aBoolean, aBoolean2))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(fileBeans -> onSyncReady(baseActivity, fileBeans), this::onSyncError);
    }

    /**
     * 创建本地安全空间的扫描
     */
    public Observable<Boolean> createLocalScanObservable() {
        // The scan runs when subscribed, on the subscribing scheduler; scanLocalFiles emits true
        // after its comparison has finished writing the table.
        return Observable.create(d -> scanLocalFiles(d));
    }

    /**
     * 获取内存中的fileList
     *
     * @return 内存中的文件列表
     */
    public List<FileCommonBean> getFileList() {
        return fileList;
    }

    /**
     * 创建远程安全空间的网络请求
     */
    public Observable<Boolean> createRemoteFetchObservable() {
        // Each subscription issues a new list request to the box.
        return Observable.create(d -> fetchRemoteFiles(d));
    }

    public void setFileList(List<FileCommonBean> fileList) {
        this.fileList = fileList;
    }

    /**
     * 作进一步的同步，同步远程和本地文件夹
     * 实现是用FileCommonBean的
     *
     * @param baseActivity
     * @param mergeList
     */
    @SuppressLint("CheckResult")
    public void syncFile(BaseActivity baseActivity, List<FileCommonBean> mergeList) {
        JCLog.i(TAG, "syncFile: " + mergeList);

        if (mergeList == null) {
            return;
        }
        // Nothing is queued when the app reports that transfers are not allowed, and the list is
        // not kept for a later attempt here.
        if (MyApplication.getInstance().checkCannotTransport()) {
            JCLog.i(TAG, "用户设置或网络状态不允许开启任务");
            return;
        }
        List<FileCommonBean> downloadList = new ArrayList<>();//需要下载的文件列表
        List<FileCommonBean> uploadList = new ArrayList<>();//需要上传的文件列表
        //将需要下载的文件和需要上传的文件分离
        for (int i = 0; i < mergeList.size(); i++) {
            FileCommonBean fcb = mergeList.get(i);
            // A row with only a local path is uploaded and one with only a remote path is
            // downloaded; rows with both paths, or neither, are left alone. For example localPath
            // /x/a.jpg with an empty path goes to uploadList.
            if (!TextUtils.isEmpty(fcb.getLocalPath()) && TextUtils.isEmpty(fcb.getPath())) {
                uploadList.add(fcb);
            } else if (TextUtils.isEmpty(fcb.getLocalPath()) && !TextUtils.isEmpty(fcb.getPath())) {
                downloadList.add(fcb);
            }
        }
        //若没有文件需要上传和下载
        if (uploadList.isEmpty() && downloadList.isEmpty()) {
            return;
        }
        // Uploads go to the box folder /safebox as STATE_FIVE tasks, and downloads below go into
        // the local safe box directory as STATE_FOUR tasks.
        if (!uploadList.isEmpty()) {
            MediaActionUtil.uploadList(
                    baseActivity,
                    uploadList,
                    "/safebox",
                    null,
                    TaskStates.STATE_FIVE,
                    4,
                    1,
                    false);
        }
        if (!downloadList.isEmpty()) {
            MediaActionUtil.download(
                    baseActivity,
                    downloadList,
                    JCDirectoryUtil.getSafeboxLocalDir(),
                    TaskStates.STATE_FOUR,
                    4,
                    false);
        }
    }

    @SuppressLint("CheckResult")
    public List<FileCommonBean> refreshFileList() {
        // The remote fetch runs in the background and its table changes land later; the list
        // returned here is the table as it is right now, so it may not include them.
        createRemoteFetchObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> { }, this::onSyncError);
        return SafeBoxTableManager.getInstance().queryFileBeans();
    }

    /**
     * 扫描本地安全空间
     *
     * @param emitter
     */
    private void scanLocalFiles(ObservableEmitter<Boolean> emitter) throws Exception {
        // Lists every file under the local safe box folder, then compares the rows from
        // queryOnlyLocalSafeBoxTable for this box tag against that listing with isLocal true.
        String dir = JCDirectoryUtil.getSafeboxLocalDir();
        JCLog.d(TAG, "safeboxLocalDir=====" + dir);
        List<File> localFiles = new ArrayList<>();
        List<FileCommonBean> localFile = new ArrayList<>();
        JCLocalFileManager.getInstance().getAllDirFile(dir, localFiles, null);
        for (int i = 0; i < localFiles.size(); i++) {
            localFile.add(FileUtil.toFileCommonBean(localFiles.get(i)));
        }
        List<SafeBoxFileTable> localSafeBoxTableList = JCDbManager.getInstance().queryOnlyLocalSafeBoxTable(SafeBoxTableManager.getInstance().getBoxTag());
        List<FileCommonBean> localCache = SafeBoxTableManager.getInstance().convertToFileBeans(localSafeBoxTableList);

        JCLog.d(TAG, "getLocalFile=====" + localFile);
        JCLog.d(TAG, "localCache=====" + localCache);

        // With isLocal true, cached rows missing from disk lose their local path or are deleted,
        // and files found only on disk are inserted.
        compareAndSync(localCache, localFile, true);
        // Emitted only after the table has been updated, so the combiner reads the result of this
        // scan.
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Same scan and comparison as scanLocalFiles but run on the caller's thread, returning the
     * whole table for the box tag, or null when there is no box tag.
     */
    public List<FileCommonBean> loadLocalFileList() {
        //先从本地文件夹里把所有的文件获取到
        String dir = JCDirectoryUtil.getSafeboxLocalDir();
        List<File> localFiles = new ArrayList<>();
        List<FileCommonBean> localFile = new ArrayList<>();
        JCLocalFileManager.getInstance().getAllDirFile(dir, localFiles, null);
        for (int i = 0; i < localFiles.size(); i++) {
            localFile.add(FileUtil.toFileCommonBean(localFiles.get(i)));
        }

        //从表里面查询
        List<SafeBoxFileTable> localSafeBoxTableList = JCDbManager.getInstance().queryOnlyLocalSafeBoxTable(SafeBoxTableManager.getInstance().getBoxTag());
        List<FileCommonBean> localCache = SafeBoxTableManager.getInstance().convertToFileBeans(localSafeBoxTableList);

        JCLog.d(TAG, "getLocalFile=====" + localFile);
        JCLog.d(TAG, "localCache=====" + localCache);

        compareAndSync(localCache, localFile, true);
        return SafeBoxTableManager.getInstance().queryFileBeans();
    }

    /**
     * 从盒子取回远程安全空间，并分析将远程安空和本地安全空间数据同步
     *
     * @param emitter
     */
    private void fetchRemoteFiles(ObservableEmitter<Boolean> emitter) throws Exception {
        AliceManager.getSafeBoxList(new ReqObserver() {
            @Override
            public void onStart() {
                JCLog.i(TAG, "getSafeBoxList onStart()");
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JCLog.i(TAG, "getSafeBoxList onSuccess():" + jsonObject.toString());
                // A null conversion or a null list ends the fetch with true and leaves the table
                // as it was, so the combine step still runs.
                BoxSafeBoxConvert convert = new BoxSafeBoxConvert(new Gson());
                CertificateBean result = convert.convert(jsonObject);
                if (result == null) {
                    JCLog.i(TAG, "convert error!");
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                List<FileCommonBean> allFileCurrent = result.list;
                if (allFileCurrent == null) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                // Cached rows from queryOnlyRemoteSafeBoxTable are compared against the box
                // listing with isLocal false.
                List<SafeBoxFileTable> remoteSafeBoxTableList = JCDbManager.getInstance().queryOnlyRemoteSafeBoxTable(SafeBoxTableManager.getInstance().getBoxTag());
                List<FileCommonBean> remoteCache = SafeBoxTableManager.getInstance().convertToFileBeans(remoteSafeBoxTableList);

                JCLog.d(TAG, "getRemoteFile=====" + allFileCurrent);
                JCLog.d(TAG, "remoteCache=====" + remoteCache);

                compareAndSync(remoteCache, allFileCurrent, false);
                emitter.onNext(true);
                emitter.onComplete();
            }

            @Override
            public void onFailure(int i, String s, JSONObject jsonObject) {
                JCLog.i(TAG, "getSafeBoxList onFailure()");
                // Failure also emits true, so the combine step and the upload/download pass still
                // run on the cached table.
                emitter.onNext(true);
                emitter.onComplete();
            }

            @Override
            public void onFinish() {
                JCLog.i(TAG, "getSafeBoxList onFinish()");
            }
        });
    }

    /**
     * The first list holds cached table rows and the second the current listing; ListCompareUtils
     * pairs them and the callbacks write each outcome to the table. Both lists are sorted in place
     * and the beans in them are modified.
     */
    public void compareAndSync(List<FileCommonBean> localFileBean, List<FileCommonBean> remoteFileBean, boolean isLocal) {
        JCLog.i(TAG, "compareLocalDataAndBoxData localFileBean:" + localFileBean.size() + " | remoteFileBean:" + remoteFileBean.size() + " | isLocal: " + isLocal);
        // Both lists are sorted by name, case-insensitive and descending, so they share one order:
        // b.txt, C.txt, a.txt become C.txt, b.txt, a.txt.
        Collections.sort(localFileBean, (o1, o2) -> o2.getName().compareToIgnoreCase(o1.getName()));
        Collections.sort(remoteFileBean, (o1, o2) -> o2.getName().compareToIgnoreCase(o1.getName()));
        // Counts cache-only, listing-only and matched entries, in that order.
        int[] counts = {0, 0, 0};
        JCLog.i(TAG, "compareLocalDataAndBoxData");
        ListCompareUtils.compare(localFileBean, remoteFileBean, new ListCompareUtils.ListCompareCallback<FileCommonBean>() {
            @Override
            public int compare(FileCommonBean left, FileCommonBean right) {
                JCLog.i(TAG, "compareLocalDataAndBoxData compare");
                // Same-named entries are ordered by MD5 next, so they compare equal only when
                // their MD5 values also match.
                int compareFileName = ListCompareUtils.compareString(left.getName(), right.getName());
                if (compareFileName == 0) {
                    // In a local scan, a stored MD5 of exactly 32 characters is recomputed from
                    // the file and saved before comparing; any other value, null included, is
                    // compared as it is.
                    if (isLocal && left.getMd5() != null && left.getMd5().length() == 32) {
                        left.setMd5(FileUtil.getFileMd5(new File(left.getLocalPath())));
                        SafeBoxTableManager.getInstance().updateFileBean(left);
                    }

                    // The listing side hashes the file at its path rather than its local path.
                    if (isLocal && right.getMd5() != null && right.getMd5().length() == 32) {
                        right.setMd5(FileUtil.getFileMd5(new File(right.getPath())));
                        SafeBoxTableManager.getInstance().updateFileBean(right);
                    }

                    return ListCompareUtils.compareString(left.getMd5(), right.getMd5());
                }

                return compareFileName;
            }

            @Override
            public void leftSingle(FileCommonBean fileCommonBean) {
                JCLog.i(TAG, "compareLocalDataAndBoxData leftSingle: " + fileCommonBean);
                ++counts[0];
                fileCommonBean.setIsSharedFile(2);
                // In a local scan, a row whose file is gone is kept with localPath cleared when it
                // has a remote path, which makes syncFile download it again; with no remote path
                // the row is deleted.
                if (isLocal) {
                    if (!TextUtils.isEmpty(fileCommonBean.getPath())) {
                        fileCommonBean.setLocalPath("");
                        SafeBoxTableManager.getInstance().updateFileBean(fileCommonBean);
                    } else {
                        SafeBoxTableManager.getInstance().deleteFileBean(fileCommonBean);
                    }
                } else {
                    // On the remote side, a row no longer on the box is kept with path and display
                    // name cleared if a local copy exists, which makes syncFile upload it;
                    // otherwise it is deleted.
                    if (!TextUtils.isEmpty(fileCommonBean.getLocalPath())) {
                        fileCommonBean.setPath(null);
                        fileCommonBean.setDisplayName(null);
                        JCLog.i(TAG, "compareLocalDataAndBoxData setPath: " + fileCommonBean);
                        SafeBoxTableManager.getInstance().updateFileBean(fileCommonBean);
                    } else {
                        SafeBoxTableManager.getInstance().deleteFileBean(fileCommonBean);
                    }
                }
            }

            @Override
            public void rightSingle(FileCommonBean fileCommonBean) {
                JCLog.i(TAG, "compareLocalDataAndBoxData rightSingle: " + fileCommonBean);
                ++counts[1];
                fileCommonBean.setIsSharedFile(2);
                // Entries found only in the current listing are inserted as new rows through
                // insertOrUpdate.
                SafeBoxTableManager.getInstance().insertFileBean(fileCommonBean);
            }

            @Override
            public void same(FileCommonBean left, FileCommonBean right) {
                ++counts[2];
                right.setIsSharedFile(2);
                left.setIsSharedFile(2);
                // On the remote side the listing bean takes over the cached row id and, when
                // present, its local path, so the update rewrites the existing row with fresh box
                // data without losing the local link. Matched local entries need no write.
                if (!isLocal) {
                    if (!TextUtils.isEmpty(left.getLocalPath())) {
                        right.setLocalPath(left.getLocalPath());
                    }
                    right.setId(left.getId());
                    SafeBoxTableManager.getInstance().updateFileBean(right);
                }
            }

            @Override
            public void finish() {
            }

        });
    }

    private void onSyncError(Throwable throwable) throws Exception {
        JCLog.d(TAG, "safeBox sync Fail: " + throwable);
    }

    /**
     * Reloads the table only when both sides report true; otherwise the previous fileList is
     * returned as is.
     */
    private List combineSyncResult(Boolean localScanResult, Boolean remoteFetchResult) throws Exception {
        if (localScanResult && remoteFetchResult) {
            fileList = SafeBoxTableManager.getInstance().queryFileBeans();
        }
        return fileList;
    }

    private void onSyncReady(BaseActivity baseActivity, List fileCommonBeans) throws Exception {
        // Transfers use the fileList field set by the combiner rather than the passed list; after
        // a normal combine both are the same reference.
        syncFile(baseActivity, fileList);
    }

    private void updateFinishedTask(TaskInfoTable taskInfo, Integer integer) throws Exception {
        if (fileList == null) {
            return;
        }
        // Locks on the current list object so two finished-task events do not patch it at the same
        // time.
        synchronized (fileList) {
            FileCommonBean target = null;
            // STATE_TWO tasks are matched by name and MD5 and get their box path set; every other
            // task type is handled as a download and matched by its remote path.
            if (TaskStates.STATE_TWO.equals(taskInfo.getTaskType())) {
                String name = taskInfo.getName();
                String md5 = taskInfo.getFileMd5();
                for (FileCommonBean fib : fileList) {
                    JCLog.i(TAG, "TASK_FINISHED:fib=" + fib + " | taskInfo=" + taskInfo);
                    if (!TextUtils.equals(name, fib.getName()) || !TextUtils.equals(md5, fib.getMd5())) {
                        continue;
                    }
                    fib.setOperation(0);
                    fib.setAction(0);
                    // Paths are plain concatenation: remotePath /safebox/ and name a.jpg give
                    // /safebox/a.jpg, so remotePath must end with a separator to match a stored
                    // path.
                    fib.setPath(taskInfo.getRemotePath() + taskInfo.getName());
                    fib.setDisplayName(taskInfo.getRemoteDeviceDisplayName());
                    target = fib;
                    break;
                }
            } else {//下载
                // Built the same way as the path above, remotePath followed directly by the name.
                String remoteId = taskInfo.getRemotePath() + taskInfo.getName();
                for (FileCommonBean fib : fileList) {
                    if (remoteId.equals(fib.getPath())) {
                        fib.setOperation(0);
                        fib.setAction(0);
                        String localPath = taskInfo.getLocalPath() + taskInfo.getName();
                        JCLog.i(TAG, "TASK_FINISHED:new localPath=" + localPath);
                        fib.setLocalPath(localPath);
                        target = fib;
                        break;
                    }
                }
            }

            // Only the first matching entry is written, through insertOrUpdate; without a match
            // nothing changes.
            if (target != null) {
                JCLog.i(TAG, "target!=null" + target);
                SafeBoxTableManager.getInstance().insertFileBean(target);
            } else {
                return;
            }
        }
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * For user 42 and box code B1 the key is safebox_sync__42_B1, so the switch is kept separately
     * for each login user and each box.
     */
    public String getSyncConfigKey(String boxCode) {
        String userId = String.valueOf(JCDbManager.getInstance().getLoginUserId());
        return "safebox_sync__" + userId + "_" + boxCode;
    }
}
