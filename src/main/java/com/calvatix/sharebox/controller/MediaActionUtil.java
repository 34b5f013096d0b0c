/*
 * Runs the app's file actions (favorite, delete, rename, download, upload, backup, share-copy and
 * move) on beans that may carry a remote box path, a local path or both. Public entry points
 * usually confirm with a dialog or a storage-permission check. They then call AliceManager for
 * remote requests, JCTaskManager for transfer tasks, or java.io.File and the MediaStore for local
 * files, and report results by posting JCEvents through JCEventManager. Network and file work is
 * moved to Schedulers.io(), while progress dialogs and most toasts are driven from callbacks on
 * the calling activity. The static pendingRequests map and taskFinishReceiver share state:
 * toggleFavoriteList registers local-only beans for upload, and a later TASK_FINISH event fills in
 * their remote path and favorites them.
 */
package com.calvatix.sharebox.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.box.JCFileManager;
import com.calvatix.framwork.box.JCTaskManager;
import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.file.ListCompareUtils;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventReceiver;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.ActivityStack;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.callback.ValueCallback;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.permission.AppUtils;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.pages.safebox.SafeBoxTableManager;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.views.CommonDialog;
import com.calvatix.sharebox.views.EditTextDialog;
import com.calvatix.sharebox.widgets.dialog.ChoiceDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 媒体操作封装类
 *
 */
public class MediaActionUtil {
    private static final String TAG = "MediaActionUtil";

    /**
     * 收藏或取消收藏
     *
     * @param mContext
     * @param fileCommonBean
     */
    public static void toggleFavoriteDefault(BaseActivity mContext, FileCommonBean fileCommonBean) {
        // Default flavour of the toggle: shows the success toast and the blocking progress dialog
        // while the request runs.
        toggleFavorite(mContext, fileCommonBean, true, true);
    }

    /**
     * 已收藏则取消收藏，否则添加收藏
     */
    public static void toggleFavorite(BaseActivity mContext, FileCommonBean bean, boolean isToast,
                                      boolean isShowLoading) {
        // A null bean is only logged; neither remote call is attempted and no event is posted.
        if (bean == null) {
            JCLog.w(TAG, "addtoFavorite nothing to favorite!");
            return;
        }
        // Only the exact value 1 counts as favorited, so any other flag value (0 or something
        // unexpected) leads to a favorite request rather than an unfavorite.
        if (1 == bean.getIsfav()) {
            unfavoriteRemote(mContext, bean, isToast, isShowLoading);
        } else {
            favoriteRemote(mContext, bean, isToast, isShowLoading);
        }
    }

    /**
     * 添加收藏。仅适用于远程路径。
     *
     * @param activity
     */
    private static void favoriteRemote(final BaseActivity activity, final FileCommonBean bean, final boolean isToast,
                                       final boolean showLoading) {
        if (bean == null) {
            return;
        }
        // Favoriting works on the remote path only; a bean known only by its local path returns
        // here silently, which is why toggleFavoriteList uploads such beans first and favorites
        // them later through dispatchPendingFavorite.
        String path = bean.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The observer's start and finish hooks bracket the request, so the progress dialog shown
        // in onSyncStart is closed in onSyncFinish whether the request succeeds or fails.
        AliceManager.fav(path, new AliceManager.SyncRetryObserver(activity, false) {
            @Override
            protected void onSyncStart() {
                if (showLoading) {
                    activity.showProgressDialog(true);
                }
            }

            @Override
            protected void onSyncSuccess(JSONObject resp) {
                if (isToast) {
                    JCToast.show("收藏成功");
                }

                // The flag is flipped on the caller's own bean before the event is posted, so
                // listeners that receive this same instance already see it as favorited.
                bean.setIsfav(1);
                JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_FAVORITE);
                jcEvent.setData(bean);
                JCEventManager.post(jcEvent);
            }

            @Override
            protected void onSyncFailure(int code, String message, JSONObject data) {
                // Failures leave the bean's favorite flag untouched; only an error toast built
                // from the server code and message is shown.
                JCToast.toastError(activity, code, message);
            }

            @Override
            protected void onSyncFinish() {
                if (showLoading) {
                    activity.cancelProgressDialog();
                }
            }
        });
    }

    /**
     * Result of a rename: onSuccess gets the old/new path pairs, and onError gets a code and
     * message, with -1 for local failures.
     */
    interface Callback2 {
        /**
         * renameLocal fills the map with oldLocalPath and newLocalPath, renameRemote with
         * oldRemotePath and newRemotePath; when both renames run, the merged map can hold all four
         * keys.
         */
        void onSuccess(HashMap<String, String> pathPair);

        void onError(int code, String error);
    }

    public static void openDefaultFolderPicker(BaseActivity mContext) {
        // A null folder list is passed through, so the picker opens without a preselected set of
        // folders.
        openFolderPickerForList(mContext, null);
    }

    /**
     * 打开目录选择器
     *
     * @param mContext
     * @param folderList
     */
    public static void openFolderPickerForList(BaseActivity mContext, ArrayList<String> folderList) {
        // Uses the fixed request code 311; whoever handles the picker's result must match on that
        // code.
        PageRouter.openBoxDirSelectWithFolders(mContext, null, 311, folderList);
    }

    /**
     * 打开目录选择器
     *
     * @param mContext
     * @param requestCode
     */
    public static void openFolderPicker(BaseActivity mContext, int requestCode) {
        // The caller supplies the request code, so one activity can tell several picker launches
        // apart in its result handling.
        PageRouter.openBoxDirSelectForResult(mContext, null, requestCode);
    }

    /**
     * Splits the beans by their current flag: those with isfav 0 are to be favorited, all others
     * unfavorited. Only one request is sent: if any bean needs favoriting, the whole collection is
     * favorited; the unfavorite request runs only when every bean was already favorited. For
     * example, with beans flagged 0, 1 and 1, one fav request goes out for the first path and, on
     * success, all three beans end up flagged 1.
     */
    public static void favoriteBeans(BaseActivity activity, Collection<FileCommonBean> collection) {
        List<String> favPathList = new ArrayList<>();
        List<String> unfavPathList = new ArrayList<>();
        for (FileCommonBean bean : collection) {
            String path = bean.getPath();
            if (bean.getIsfav() == 0) {
                favPathList.add(path);
            } else {
                unfavPathList.add(path);
            }
        }

        // Favoriting takes precedence over unfavoriting for a mixed selection, because of the
        // else-if below.
        if (!favPathList.isEmpty()) {
            AliceManager.fav(favPathList, new ReqObserver() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.i(TAG, "TEST_FAV:addtoFavorite() fav onSuccess");

                    // The toast is hopped onto the main thread, as the rest of this callback is
                    // not assumed to run there.
                    Observable.just(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> JCToast.show("收藏成功"));

                    // Every bean in the collection is set to 1 on success, including ones that
                    // were already favorited and were not in the request.
                    for (FileCommonBean bean : collection) {
                        bean.setIsfav(1);
                    }
                    JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_FAVORITE_LIST);
                    jcEvent.setDataList(new ArrayList<>(collection));
                    JCEventManager.post(jcEvent);
                }

                @Override
                public void onFailure(int code, String error, JSONObject data) {
                    JCToast.toastError(activity, code, error);
                }

                @Override
                public void onFinish() {
                }
            });
        } else if (!unfavPathList.isEmpty()) {
            // Reached only when no bean had isfav 0, so every bean in the collection was part of
            // this request.
            AliceManager.unfav(unfavPathList, new ReqObserver() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.i(TAG, "TEST_FAV:addtoFavorite() unfav onSuccess");
                    Observable.just(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> JCToast.show("取消成功"));

                    // Success clears the flag on all beans, then one FILE_FAVORITE_LIST event
                    // carries a copy of the whole collection.
                    for (FileCommonBean bean : collection) {
                        bean.setIsfav(0);
                    }

                    JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_FAVORITE_LIST);
                    jcEvent.setDataList(new ArrayList<>(collection));
                    JCEventManager.post(jcEvent);
                }

                @Override
                public void onFailure(int code, String error, JSONObject data) {
                    JCToast.toastError(activity, code, error);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * 收藏或取消收藏；仅有本地路径的文件先按类型备份上传，上传完成后再收藏
     */
    @SuppressLint("CheckResult")
    public static void toggleFavoriteList(BaseActivity activity, Collection<FileCommonBean> collection) {
        // All sorting and request building is done on an io thread; the toasts further down are
        // posted back to the main thread explicitly.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(integer -> {
                    List<String> favPathList = new ArrayList<>();
                    List<String> unfavPathList = new ArrayList<>();
                    List<FileCommonBean> remoteBeans = new ArrayList<>();
                    List<FileCommonBean> localOnlyBeans = new ArrayList<>();
                    List<FileCommonBean> documentList = new ArrayList<>();
                    List<FileCommonBean> audioList = new ArrayList<>();
                    List<FileCommonBean> imageList = new ArrayList<>();
                    List<FileCommonBean> videoList = new ArrayList<>();
                    List<FileCommonBean> otherList = new ArrayList<>();
                    // Each bean without a remote path is counted as local-only and sorted by file
                    // type into one of five upload lists; beans with a remote path are split into
                    // favorite and unfavorite path lists by their current flag.
                    for (FileCommonBean bean : collection) {
                        if (TextUtils.isEmpty(bean.getPath())) {
                            localOnlyBeans.add(bean);
                            String localPath = bean.getLocalPath();
                            // A bean with neither path stays in localOnlyBeans, so it still blocks
                            // the unfavorite branch below, but it is neither uploaded nor
                            // registered.
                            if (TextUtils.isEmpty(localPath)) {
                                continue;
                            }
                            // The type checks run in a fixed order (audio, document, image, video,
                            // then other), so a name that more than one FileUtil check accepts
                            // lands in the first matching list.
                            if (FileUtil.isAudio(localPath)) {
                                audioList.add(bean);
                            } else if (FileUtil.isDocument(localPath)) {
                                documentList.add(bean);
                            } else if (FileUtil.isImage(localPath)) {
                                imageList.add(bean);
                            } else if (FileUtil.isVideo(localPath)) {
                                videoList.add(bean);
                            } else {
                                otherList.add(bean);
                            }
                            // Registering with code 1001 makes taskFinishReceiver favorite this
                            // bean once its upload task finishes and it gains a remote path.
                            registerPendingRequest(bean, 1001);
                            continue;
                        }
                        if (bean.getIsfav() == 0) {
                            favPathList.add(bean.getPath());
                        } else {
                            unfavPathList.add(bean.getPath());
                        }
                        remoteBeans.add(bean);
                    }
                    // Each non-empty type group is sent to backupVipList with its own type code,
                    // which selects the remote backup directory for that group.
                    if (!audioList.isEmpty()) {
                        backupVipList(activity, audioList, 2);
                    }
                    if (!documentList.isEmpty()) {
                        backupVipList(activity, documentList, 3);
                    }
                    if (!imageList.isEmpty()) {
                        backupVipList(activity, imageList, 1);
                    }
                    if (!videoList.isEmpty()) {
                        backupVipList(activity, videoList, 4);
                    }
                    if (!otherList.isEmpty()) {
                        backupVipList(activity, otherList, 0);
                    }

                    // Unfavoriting happens only for a pure unfavorite selection: no local-only
                    // beans and nothing to favorite. Any local-only bean or any unfavorited remote
                    // bean makes the selection count as a favorite action instead.
                    if (localOnlyBeans.isEmpty() && favPathList.isEmpty() && !unfavPathList.isEmpty()) {
                        AliceManager.unfav(unfavPathList, new ReqObserver() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(JSONObject resp) {
                                Observable.just(1)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(integer1 -> JCToast.show("取消成功"));

                                // Only beans with a remote path get their flag changed, but the
                                // event still carries the whole original collection.
                                for (FileCommonBean bean : remoteBeans) {
                                    bean.setIsfav(0);
                                }
                                JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_FAVORITE_LIST);
                                jcEvent.setDataList(new ArrayList<>(collection));
                                JCEventManager.post(jcEvent);
                            }

                            @Override
                            public void onFailure(int code, String error, JSONObject data) {
                                JCToast.toastError(activity, code, error);
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    } else if (!favPathList.isEmpty()) {
                        // In a mixed selection only the not-yet-favorited paths are sent, and on
                        // success every remote bean, already-favorited ones included, is flagged
                        // 1.
                        AliceManager.fav(favPathList, new ReqObserver() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(JSONObject resp) {
                                Observable.just(1)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(integer1 -> JCToast.show("收藏成功"));

                                // Local-only beans keep their flag here; they are favorited later
                                // by dispatchPendingFavorite after their upload finishes.
                                for (FileCommonBean bean : remoteBeans) {
                                    bean.setIsfav(1);
                                }
                                JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_FAVORITE_LIST);
                                jcEvent.setDataList(new ArrayList<>(collection));
                                JCEventManager.post(jcEvent);
                            }

                            @Override
                            public void onFailure(int code, String error, JSONObject data) {
                                JCToast.toastError(activity, code, error);
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    } else if (!localOnlyBeans.isEmpty()) {
                        // With only local-only beans nothing is requested now; the toast just
                        // tells the user that upload and favorite are under way.
                        Observable.just(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(integer1 -> JCToast.show("正在上传并收藏文件"));
                    }
                });
    }

    /**
     * 移动云盘内容
     */
    public static void moveToFolder(final BaseActivity mContext, int requestCode, ArrayList<String> folderList) {
        JCLog.d(TAG, "move() folderPathList=" + folderList);
        // The folder list is handed to the picker so the chosen target can be checked against the
        // items being moved; the move itself happens later through moveFiles.
        PageRouter.openBoxDirSelectWithFolders(mContext, null, requestCode, folderList);
    }

    public static void deleteRemoteList(BaseActivity mContext, Collection<FileCommonBean> collection) {
        JCLog.i(TAG, "deleteRemoteList");
        // A null or empty selection shows no dialog at all.
        if (collection == null || collection.isEmpty()) {
            return;
        }
        JCLog.i(TAG, "deleteRemoteList:collection=" + collection.size());
        String desc;
        boolean hasShare = false;
        boolean hasRemoteFile = false;
        // The scan only decides the dialog wording: any path under /share marks shared content and
        // any path under /file marks ordinary box files; null beans and empty paths are skipped.
        for (FileCommonBean bean : collection) {
            if (bean == null) {
                continue;
            }
            String path = bean.getPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (!hasShare && path.startsWith("/share")) {
                hasShare = true;
            }
            if (!hasRemoteFile && path.startsWith("/file")) {
                hasRemoteFile = true;
            }
        }

        // For example, one /file path and one /share path select the combined hint, only /share
        // paths the shared hint, and anything else, including beans with no remote path, the plain
        // delete hint.
        if (hasRemoteFile && hasShare) {
            desc = mContext.getResources().getString(R.string.delete_remote_and_shared_dialog_hint);
        } else if (hasShare) {
            desc = mContext.getResources().getString(R.string.my_box_folder_dialog_delete_share_hint);
        } else {
            desc = mContext.getResources().getString(R.string.my_box_folder_dialog_delete_hint);
        }

        CommonDialog dialog = new CommonDialog(mContext);
        dialog.setOnLeftClickListener(v -> dialog.dismiss());
        // Deletion starts only from the confirm button; the title reports the full collection
        // size, including any null or path-less beans.
        dialog.setOnRightClickListener(v -> {
            dialog.dismiss();
            deleteRemote(mContext, collection);
        });
        String title = String.format(mContext.getResources().getString(R.string.delete_dialog_title), collection.size());
        dialog.setTitle(title);
        dialog.setContentText(desc);
        dialog.show();
    }

    private static void deleteRemote(BaseActivity activity, Collection<FileCommonBean> collection) {
        // The emitter body runs on an io thread and bridges AliceManager's callback into Rx. It
        // emits the collection once the server has removed the paths, or an error carrying the
        // server code.
        Observable<Collection<FileCommonBean>> observable = Observable.create(emitter -> {
            // Without a connected box the stream just completes, so the observer only closes the
            // progress dialog and nothing is deleted.
            UserBoxEntity currConnBox = JCBoxManager.getInstance().findCurrConn();
            if (currConnBox == null) {
                emitter.onComplete();
                return;
            }
            // The row id of each cached file row is this box- and user-specific tag followed by
            // the remote path, so the rows built below match the cached ones and can be removed
            // from the local database.
            String tag = JCFileTableUtils.getBoxTag(currConnBox.getSn(), 2,
                    JCDbManager.getInstance().getLoginUserId());
            ArrayList<String> pathList = new ArrayList<>();
            final List<JCFileTable> tableList = new ArrayList<>();
            for (FileCommonBean bean : collection) {
                String path = bean.getPath();
                pathList.add(path);

                // Each row is rebuilt from the bean's size, time, name, md5 and type rather than
                // looked up in the database.
                JCFileTable table = JCFileTableUtils.createJCFileTable(tag + path, path,
                        bean.getSize(), bean.getModifytime(), bean.getDisplayName());
                table.setMd5(bean.getMd5());
                table.setType(bean.getType());
                tableList.add(table);
            }

            JCLog.i(TAG, "TEST_DELETE：collection=" + collection);
            AliceManager.rmls(pathList, false, new ReqObserver() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    JCLog.i(TAG, "TEST_DELETE：tableList=" + tableList);
                    // Cached rows are deleted only after the server confirms the removal; a failed
                    // request leaves the local database untouched.
                    JCDbManager.getInstance().deleteFileTableList(tableList);
                    // The collection is emitted before the per-directory cache cleanup below, so
                    // the FILE_DELETE_REMOTE_LIST event is posted independently of that cleanup.
                    emitter.onNext(collection);
                    emitter.onComplete();

                    String preFilePath = "";
                    for (int i = 0; i < collection.size(); i++) {
                        String fileType = ((ArrayList<FileCommonBean>) collection).get(i).getType();
                        // Items whose type is inode/directory also have their cached directory
                        // listing dropped, keyed by AliceManager's tag for that path.
                        if (!TextUtils.isEmpty(fileType) && fileType.equals("inode/directory")) {
                            JCFileManager.getInstance().deleteLsCache(AliceManager.getInstance().getTag(((ArrayList<FileCommonBean>) collection)
                                    .get(i).getPath()));
                        } else {
                            String path = ((ArrayList<FileCommonBean>) collection).get(i).getPath();
                            if (TextUtils.isEmpty(preFilePath) && !TextUtils.isEmpty(path)) {
                                preFilePath = path.substring(0, path.lastIndexOf("/"));
                                JCLog.d(TAG, "path" + preFilePath);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, String error, JSONObject data) {
                    // The error text takes the form "[code]message", which the observer shows as a
                    // toast.
                    emitter.onError(new Throwable("[" + code + "]" + error));
                }

                @Override
                public void onFinish() {
                }
            });
        });

        // 事件消费者
        Observer<Collection<FileCommonBean>> observer = new Observer<Collection<FileCommonBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Collection<FileCommonBean> collection) {
                // Runs on the main thread because of observeOn below; listeners receive a copy of
                // the deleted collection.
                JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_DELETE_REMOTE_LIST);
                jcEvent.setDataList(new ArrayList<>(collection));
                JCEventManager.post(jcEvent);
            }

            @Override
            public void onError(Throwable e) {
                // Both terminal paths close the progress dialog opened just before subscribing.
                JCToast.show(e.getMessage());
                activity.cancelProgressDialog();
            }

            @Override
            public void onComplete() {
                activity.cancelProgressDialog();
            }
        };
        // The dialog is shown before subscription so it is visible while the io-thread request
        // runs.
        activity.showProgressDialog(true);
        // 建立连接
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static List<TaskInfoTable> intersectTasks(List<TaskInfoTable> taskList,
            List<TaskInfoTable> waitDeleteList) {

        final List<TaskInfoTable> sameList = new ArrayList<>();

        // Both lists are sorted in place by name, ignoring case, in descending order, so the
        // callers' lists come back reordered.
        Collections.sort(taskList, (o1, o2) -> {
            String n1 = o2.getName();
            String n2 = o1.getName();
            return n1.compareToIgnoreCase(n2);
        });
        Collections.sort(waitDeleteList, (o1, o2) -> {
            String n1 = o2.getName();
            String n2 = o1.getName();
            return n1.compareToIgnoreCase(n2);
        });

        // The three counters tally left-only, right-only and matching items while the lists are
        // compared.
        final int counts[] = {0, 0, 0};
        ListCompareUtils.compare(taskList, waitDeleteList, new ListCompareUtils.ListCompareCallback<TaskInfoTable>() {
            @Override
            public int compare(TaskInfoTable left, TaskInfoTable right) {
                // Two tasks match when their names are equal and, on a name tie, their file MD5
                // values are equal too.
                int ret = ListCompareUtils.compareString(left.getName(), right.getName());
                if (ret == 0) {
                    ret = ListCompareUtils.compareString(left.getFileMd5(), right.getFileMd5());
                }
                return ret;
            }

            @Override
            public void leftSingle(TaskInfoTable left) {
                counts[0]++;
            }

            @Override
            public void rightSingle(TaskInfoTable right) {
                counts[1]++;
            }

            // Only the element from taskList is collected, so the caller gets the real task
            // objects rather than the probe tasks it built.
            @Override
            public void same(TaskInfoTable left, TaskInfoTable right) {
                counts[2]++;
                sameList.add(left);
            }

            @Override
            public void finish() {

            }
        });

        // An empty list means no task matched on both name and MD5.
        return sameList;
    }

    public static void deleteBean(BaseActivity mContext, FileCommonBean fileCommonBean) {
        JCLog.d(TAG, "delete bean=" + fileCommonBean);

        // A bean with neither a remote nor a local path is dropped here, before any dialog is
        // shown.
        if (fileCommonBean == null
                || (TextUtils.isEmpty(fileCommonBean.getPath()) && TextUtils.isEmpty(fileCommonBean.getLocalPath()))) {
            return;
        }

        // Wraps the single bean so it goes through the same dialog selection as a multi-selection.
        List<FileCommonBean> list = new ArrayList<>();
        list.add(fileCommonBean);
        deleteBeans(mContext, list);
    }

    public static void deleteBeans(BaseActivity mContext, List<FileCommonBean> lists) {
        JCLog.d(TAG, "delete()");
        if (lists == null || lists.isEmpty()) {
            return;
        }
        JCLog.d(TAG, "delete() beans=" + lists.size());
        // A bean can land in both lists when it has a local copy and a remote path; the lists then
        // decide which of three dialogs is shown.
        final ArrayList<FileCommonBean> localList = new ArrayList<>();
        final ArrayList<FileCommonBean> remoteList = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            FileCommonBean fileCommonBean = lists.get(i);
            // Empty and null paths are treated the same, as missing.
            if (!TextUtils.isEmpty(fileCommonBean.getLocalPath())) {
                localList.add(fileCommonBean);
            }
            if (!TextUtils.isEmpty(fileCommonBean.getPath())) {
                remoteList.add(fileCommonBean);
            }
        }

        // Beans without either path are ignored, and a selection made only of them does nothing.
        if (localList.isEmpty() && remoteList.isEmpty()) {
            return;
        }

        // Local-only selection: confirm, then check storage permission before deleting the files.
        if (remoteList.isEmpty()) {
            CommonDialog dialog = new CommonDialog(mContext);
            dialog.setOnLeftClickListener(v -> {
                dialog.dismiss();
                JCLog.d(TAG, "delete() onBtnLeftClicked()");
            });
            dialog.setOnRightClickListener(v -> {
                dialog.dismiss();
                JCLog.d(TAG, "delete() onBtnRightClicked()");
                checkWhetherNeedPermissionToDelete(mContext, localList);
            });

            dialog.setTitle(String.format(mContext.getResources().getString(R.string.delete_dialog_title), localList.size()));
            dialog.setContentText(mContext.getResources().getString(R.string.photo_album_delete_hint));
            dialog.show();
            return;
        }

        // Remote-only selection: confirm, then delete on the server through deleteRemote.
        if (localList.isEmpty()) {
            CommonDialog dialog = new CommonDialog(mContext);
            dialog.setOnLeftClickListener(v -> {
                dialog.dismiss();
                JCLog.d(TAG, "delete() onBtnLeftClicked()");
            });
            dialog.setOnRightClickListener(v -> {
                dialog.dismiss();
                JCLog.d(TAG, "delete() onBtnRightClicked()");
                deleteRemote(mContext, remoteList);
            });

            dialog.setTitle(String.format(mContext.getResources().getString(R.string.delete_dialog_title), remoteList.size()));
            dialog.setContentText(mContext.getResources().getString(R.string.my_box_folder_dialog_delete_hint));
            dialog.show();
            return;
        }

        // Mixed selection: the choice dialog decides whether local copies, remote copies or both
        // are deleted.
        ChoiceDialog choiceDialog = new ChoiceDialog(mContext);
        choiceDialog.setLeftClickListener(v -> {
            JCLog.i(TAG, "delete() onBtnLeftClicked()");
            choiceDialog.dismiss();
        });
        choiceDialog.setRightClickListener(v -> {
            JCLog.i(TAG, "delete() onBtnRightClicked()");
            choiceDialog.dismiss();
            // Index 1 deletes both sides, 2 only local copies, 3 only remote copies; any other
            // index closes the dialog without deleting.
            int rightChoice = choiceDialog.getSelectedIndex();
            switch (rightChoice) {
                case 1:
                    checkWhetherNeedPermissionToDelete(mContext, localList);
                    deleteRemote(mContext, remoteList);
                    break;
                case 2:
                    checkWhetherNeedPermissionToDelete(mContext, localList);
                    break;
                case 3:
                    deleteRemote(mContext, remoteList);
                    break;
                default:
                    break;
            }
        });
        choiceDialog.show();
    }

    /**
     * Opens an edit dialog prefilled with the bean's name, with the base name selected, and starts
     * renameFile when a different name is confirmed.
     */
    public static void showRenameDialog(final BaseActivity activity, final FileCommonBean bean) {
        JCLog.i(TAG, "rename() " + bean);
        EditTextDialog dialog = new EditTextDialog(activity) {
            @Override
            public void onConfirm() {
                String newName = getFullName();
                // An unchanged name keeps the dialog open with a toast, since the return comes
                // before dismissDialog.
                if (newName.equals(bean.getName())) {
                    JCLog.w(TAG, "Cannot rename to the same name!");
                    JCToast.show("新名称与原文件名相同");
                    return;
                }
                dismissDialog();

                MediaActionUtil.renameFile(activity, bean, newName);
            }

            @Override
            public void onCancel() {

            }
        };

        dialog.setTitle(activity.getResources().getString(R.string.rename));
        // The second argument is true for beans whose isDir flag is 0.
        dialog.setContent(bean.getName(), bean.getIsDir() == 0);
        dialog.selectBaseName();
        dialog.show();
    }

    public static void renameFile(final BaseActivity activity, FileCommonBean bean, String newName) {
        // renameFile picks the routine from two things: whether the bean is a safe-box item
        // (getIsSharedFile() equal to 2) and which of its local and remote paths are set.
        String localPath = bean.getLocalPath();
        String remotePath = bean.getPath();
        // A bean with neither path cannot be renamed and returns with no callback or toast.
        if (TextUtils.isEmpty(localPath) && TextUtils.isEmpty(remotePath)) {
            return;
        }
        String oldName = bean.getName();
        // The outer callback turns a result into one FILE_CHANGE event carrying the path pairs, or
        // into an error toast.
        Callback2 callback = new Callback2() {
            @Override
            public void onSuccess(HashMap<String, String> pathPair) {
                JCEvent<HashMap> event = new JCEvent<>(HashMap.class, JCEventType.FILE_CHANGE);
                event.setData(pathPair);
                JCEventManager.post(event);
            }

            @Override
            public void onError(int code, String error) {
                JCToast.toastError(activity, code, error);
            }
        };

        if (bean.getIsSharedFile() != 2) {
            // Only a local path: rename the file on disk. Only a remote path: rename on the box.
            if (TextUtils.isEmpty(remotePath)) {
                renameLocal(bean, newName, callback);
            } else if (TextUtils.isEmpty(localPath)) {
                renameRemote(activity, bean, oldName, newName, callback);
            } else {
                // Both paths: the two renames run and report through shared flags (0 pending, 1
                // success, -1 failure), so that the outer callback fires once, from whichever side
                // finishes second.
                AtomicInteger localCallbackCalled = new AtomicInteger(0);
                AtomicInteger remoteCallbackCalled = new AtomicInteger(0);
                HashMap<String, String> dualCallbackValueMap = new HashMap<>();
                // renameLocal reports before it returns, so this callback normally sees the remote
                // flag still at 0 and only records its own result and path pair.
                renameLocal(bean, newName, new Callback2() {

                    @Override
                    public void onSuccess(HashMap<String, String> pathPair) {
                        localCallbackCalled.set(1);
                        dualCallbackValueMap.putAll(pathPair);

                        // The outer callback is deferred until the remote side has reported.
                        if (remoteCallbackCalled.get() == 0) {
                            return;
                        }

                        callback.onSuccess(dualCallbackValueMap);
                    }

                    @Override
                    public void onError(int code, String error) {
                        localCallbackCalled.set(-1);
                        if (remoteCallbackCalled.get() == 0) {
                            return;
                        }
                        // In this branch the local flag was just set to -1, so an error here is
                        // forwarded only when the other side has already reported.
                        if (-1 == localCallbackCalled.get()) {
                            callback.onError(code, error);
                        } else {
                            callback.onSuccess(dualCallbackValueMap);
                        }
                    }
                });
                // When the remote result arrives, the local result is already recorded, so this
                // callback makes the final report.
                renameRemote(activity, bean, oldName, newName, new Callback2() {
                    @Override
                    public void onSuccess(HashMap<String, String> pathPair) {
                        remoteCallbackCalled.set(1);
                        dualCallbackValueMap.putAll(pathPair);

                        // A remote success is reported as success whether the local rename
                        // succeeded or failed; the merged map then holds the local pair only if
                        // the local rename worked.
                        if (localCallbackCalled.get() == 0) {
                            return;
                        }

                        callback.onSuccess(dualCallbackValueMap);
                    }

                    // A remote failure becomes an error only if the local rename also failed;
                    // otherwise the local pair is still reported as a success.
                    @Override
                    public void onError(int code, String error) {
                        remoteCallbackCalled.set(-1);
                        if (localCallbackCalled.get() == 0) {
                            return;
                        }
                        // For example, local rename ok (1) and remote fails (-1) gives onSuccess
                        // with just oldLocalPath and newLocalPath; both failing gives onError with
                        // the remote code and message.
                        if (-1 == localCallbackCalled.get()) {
                            callback.onError(code, error);
                        } else {
                            callback.onSuccess(dualCallbackValueMap);
                        }
                    }
                });
            }
        } else {
            // Safe-box items: local-only beans are renamed on disk; remote-only beans are renamed
            // on the box with no local follow-up; beans with both paths pass themselves as
            // beanWithBothPath so the local file is renamed after the remote rename succeeds.
            if (TextUtils.isEmpty(remotePath)) {
                renameSafeBoxLocal(bean, newName);
            } else if (TextUtils.isEmpty(localPath)) {
                renameRemoteSafeBox(activity, bean, oldName, newName, null);
            } else {
                renameRemoteSafeBox(activity, bean, oldName, newName, bean);
            }
        }
    }

    /**
     * Renames the file inside its current directory, updates the bean and the MediaStore row, and
     * reports old and new absolute paths. All local failures report code -1.
     */
    private static void renameLocal(final FileCommonBean bean, String newName, Callback2 callback) {
        JCLog.i(TAG, "renameLocal() " + bean + "  newName=" + newName);
        String localPath = bean.getLocalPath();
        // A missing path and a missing file both give the same "local file not exists" error.
        if (TextUtils.isEmpty(localPath)) {
            if (callback != null) {
                callback.onError(-1, MyApplication.getInstance().getString(R.string.error_local_file_not_exists));
            }
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            if (callback != null) {
                callback.onError(-1, MyApplication.getInstance().getString(R.string.error_local_file_not_exists));
            }
            return;
        }
        // Only the last path segment changes; the new name is taken as given, so it must be a bare
        // file name.
        File newFile = new File(file.getParent(), newName);
        // File.renameTo reports failure as false, not as an exception, so it is handled by the
        // else branch below.
        if (file.renameTo(newFile)) {
            String newLocalPath = newFile.getAbsolutePath();
            bean.setName(newName);
            bean.setLocalPath(newLocalPath);

            // The MediaStore row is found by its old _data path and rewritten with the new name
            // and path, so galleries and pickers keep pointing at the renamed file.
            String[] args = new String[]{localPath};
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", newName);
            contentValues.put("_data", newFile.getAbsolutePath());
            // The collection is chosen from the new name's type: images, then video, then audio,
            // otherwise the generic external files table.
            Uri uri = FileUtil.isImage(newName) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : FileUtil.isVideo(newName) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : FileUtil.isAudio(newName) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Files.getContentUri("external");
            JCLog.i(TAG, "notify media update new name");
            // The number of updated rows is ignored; the callback reports success once the file
            // itself was renamed.
            MyApplication.getInstance().getContentResolver().update(uri, contentValues, "_data = ?", args);

            if (callback != null) {
                HashMap<String, String> pair = new HashMap<>();
                pair.put("oldLocalPath", localPath);
                pair.put("newLocalPath", newLocalPath);
                callback.onSuccess(pair);
            }
        } else {
            if (callback != null) {
                // The bean keeps its old name and local path when renameTo fails.
                callback.onError(-1, "重命名失败");
            }
        }
    }

    /**
     * Builds the old and new remote paths from the parent of the bean's path and the two names,
     * then asks the box to rename.
     */
    private static void renameRemote(final BaseActivity activity, final FileCommonBean bean, String oldName, String newName
            , Callback2 callback) {
        JCLog.d(TAG, "renameRemote() " + bean + "   oldName=" + oldName + "  newName=" + newName);
        String parentPath = BoxFolderUtil.getParentPath(bean.getPath());
        // For example, a parent path of /file/docs with oldName a.txt and newName b.txt gives
        // /file/docs/a.txt and /file/docs/b.txt.
        String originPath = parentPath + File.separator + oldName;
        String targetPath = parentPath + File.separator + newName;
        JCLog.d(TAG, "renameRemote() oldPath=" + originPath + "  newPath=" + targetPath);

        AliceManager.SyncRetryObserver syncRetryObserver = new AliceManager.SyncRetryObserver(activity, false) {
            @Override
            protected void onSyncStart() {
                JCLog.i(TAG, "renameRemote() onSyncStart");
                activity.showProgressDialog(true);
            }

            @Override
            protected void onSyncSuccess(JSONObject resp) {
                JCLog.i(TAG, "renameRemote() onSyncSuccess:oldPath=" + originPath + "  newPath=" + targetPath);
                bean.setName(newName);
                // A successful remote rename also clears the bean's favorite flag.
                bean.setIsfav(0);

                if (callback != null) {
                    HashMap<String, String> pair = new HashMap<>();
                    // These keys are the remote half of the map that renameFile merges with the
                    // local half.
                    pair.put("oldRemotePath", originPath);
                    pair.put("newRemotePath", targetPath);
                    callback.onSuccess(pair);
                }
            }

            @Override
            protected void onSyncFailure(int errorCode, String errorMsg, JSONObject data) {
                JCLog.i(TAG, "renameRemote() onSyncFailure:code=" + errorCode + "  message=" + errorMsg);
                // The server's code and message go to the callback unchanged; with a null callback
                // the failure is only logged.
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }

            @Override
            protected void onSyncFinish() {
                JCLog.i(TAG, "renameRemote() onSyncFinish");
                // The progress dialog is closed on every outcome, because onSyncFinish follows
                // both success and failure.
                activity.cancelProgressDialog();
            }
        };
        AliceManager.rename(originPath, targetPath, syncRetryObserver);
    }

    /**
     * Safe-box variant of renameRemote that posts its own events instead of taking a callback, and
     * toasts failures directly.
     */
    private static void renameRemoteSafeBox(final BaseActivity activity, final FileCommonBean bean, String oldName,
                                             String newName, FileCommonBean beanWithBothPath) {
        JCLog.i(TAG, "renameRemoteSafeBox() " + bean + "   oldName=" + oldName + "  newName=" + newName);
        String parentPath = BoxFolderUtil.getParentPath(bean.getPath());
        String originPath = parentPath + File.separator + oldName;
        String targetPath = parentPath + File.separator + newName;

        JCLog.d(TAG, "renameRemoteSafeBox() oldPath=" + originPath + "  newPath=" + targetPath);
        AliceManager.SyncRetryObserver syncRetryObserver = new AliceManager.SyncRetryObserver(activity, false) {

            @Override
            protected void onSyncStart() {
                JCLog.i(TAG, "renameRemoteSafeBox() onSyncStart");
                activity.showProgressDialog(true);
            }

            @Override
            protected void onSyncSuccess(JSONObject resp) {
                JCLog.i(TAG, "renameRemoteSafeBox() onSyncSuccess:oldPath=" + originPath + "  " +
                        "newPath=" + targetPath);
                bean.setName(newName);
                // With a local copy, renameSafeBoxLocal renames it and posts one FILE_CHANGE event
                // keyed by the local paths; otherwise the event maps the old remote path to the
                // new one.
                if (beanWithBothPath != null) {
                    renameSafeBoxLocal(beanWithBothPath, newName);
                } else {
                    JCEvent<HashMap> jcEvent = new JCEvent<>(HashMap.class, JCEventType.FILE_CHANGE);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put(originPath, targetPath);
                    jcEvent.setData(hashMap);
                    JCEventManager.post(jcEvent);
                }
            }

            @Override
            protected void onSyncFailure(int errorCode, String errorMsg, JSONObject data) {
                JCLog.i(TAG, "renameRemote() onSyncFailure:code=" + errorCode + "  message=" + errorMsg);
                JCToast.toastError(activity, errorCode, errorMsg);
            }

            @Override
            protected void onSyncFinish() {
                JCLog.i(TAG, "renameRemoteSafeBox() onSyncFinish");
                activity.cancelProgressDialog();
            }
        };
        AliceManager.rename(originPath, targetPath, syncRetryObserver);
    }

    /**
     * Renames a safe-box file on disk and stores the result through SafeBoxTableManager; a missing
     * path, missing file or failed rename returns silently with no event.
     */
    private static void renameSafeBoxLocal(FileCommonBean bean, String newName) {
        JCLog.i(TAG, "renameSafeBoxLocal() " + bean + "  newName=" + newName);
        String localPath = bean.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return;
        }
        // As in renameLocal, only the file name inside the current directory changes.
        File newFile = new File(file.getParent(), newName);
        if (file.renameTo(newFile)) {
            String newLocalPath = newFile.getAbsolutePath();
            bean.setName(newName);
            bean.setLocalPath(newLocalPath);
            // After the local rename the remote path and display name are cleared before the bean
            // is saved to the safe-box table.
            bean.setPath(null);
            bean.setDisplayName(null);
            SafeBoxTableManager.getInstance().updateFileBean(bean);

            JCEvent<HashMap> jcEvent = new JCEvent<>(HashMap.class, JCEventType.FILE_CHANGE);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(localPath, newLocalPath);
            jcEvent.setData(hashMap);
            JCEventManager.post(jcEvent);
        }
    }

    /**
     * 删除云存储的文件/文件夹
     *
     * @param mContext
     * @param fileCommonBean
     */
    public static void deleteShared(BaseActivity mContext, @NonNull FileCommonBean fileCommonBean) {

        // Wraps one bean so the single-item delete uses the same confirmation and split logic as
        // confirmDeleteShared.
        ArrayList<FileCommonBean> list = new ArrayList<>();
        list.add(fileCommonBean);

        confirmDeleteShared(mContext, list);

    }

    /**
     * Shows one confirmation for safe-box items; on confirm it clears beans with no paths, cancels
     * matching running tasks, then deletes local and remote copies.
     */
    public static void confirmDeleteShared(BaseActivity mContext, List<FileCommonBean> list) {
        String desc = mContext.getResources().getString(R.string.my_box_folder_dialog_delete_share_hint);
        CommonDialog dialog = new CommonDialog(mContext);
        dialog.setOnLeftClickListener(v -> dialog.dismiss());
        dialog.setOnRightClickListener(v -> {
            dialog.dismiss();

            // Beans are split three ways: with neither path, with a local path, and with a remote
            // path; a bean with both paths goes into the last two lists.
            ArrayList<FileCommonBean> localNullAndRemoteList = new ArrayList<>();
            ArrayList<FileCommonBean> localPathList = new ArrayList<>();
            ArrayList<FileCommonBean> remotePathList = new ArrayList<>();
            ArrayList<TaskInfoTable> localNullAndRemoteTaskList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                FileCommonBean fileCommonBean = list.get(i);
                if (fileCommonBean == null) {
                    continue;
                }
                boolean isLocalPathNull = TextUtils.isEmpty(fileCommonBean.getLocalPath());
                boolean isRemotePathNull = TextUtils.isEmpty(fileCommonBean.getPath());
                if (isLocalPathNull && isRemotePathNull) {
                    // 既没有本地文件，也没有远程文件
                    localNullAndRemoteList.add(fileCommonBean);
                } else {
                    // 有本地文件和/或者远程文件
                    if (!isLocalPathNull) {
                        localPathList.add(fileCommonBean);
                    }
                    if (!isRemotePathNull) {
                        remotePathList.add(fileCommonBean);
                    }
                }
                // Every non-null bean, whatever its paths, gets a probe task with its name and
                // MD5, used to find running transfers of the same file.
                TaskInfoTable probeTask = new TaskInfoTable();
                probeTask.setName(fileCommonBean.getName());
                probeTask.setFileMd5(fileCommonBean.getMd5());
                localNullAndRemoteTaskList.add(probeTask);
            }

            // getDoingList supplies the running tasks; intersectTasks sorts it in place before
            // comparing.
            List<TaskInfoTable> needDeleteTaskList = JCTaskManager.getInstance().getDoingList();
            // Beans with no path at all are removed from listeners by posting a local-delete event
            // for them.
            if (!localNullAndRemoteList.isEmpty()) {
                postDeleteLocalDirty(mContext, localNullAndRemoteList);
            }

            // Tasks matching a selected bean by name and MD5 are deleted from the running list.
            List<TaskInfoTable> matchedTasks = intersectTasks(needDeleteTaskList, localNullAndRemoteTaskList);
            if (!matchedTasks.isEmpty()) {
                JCTaskManager.getInstance().deleteTaskDoingList(matchedTasks);
            }

            // Without remote copies the local files are deleted directly; with remote copies the
            // local ones are deleted only after the remote deletion succeeds.
            if (remotePathList.isEmpty() && !localPathList.isEmpty()) {
                deleteLocal(mContext, localPathList);
            } else if (!remotePathList.isEmpty()) {
                deleteSafeBoxRemote(mContext, remotePathList, localPathList);
            }
        });

        dialog.setTitle(String.format(mContext.getResources().getString(R.string.delete_dialog_title), list.size()));
        dialog.setContentText(desc);
        dialog.show();
    }

    /**
     * Deletes safe-box items on the box, then either deletes their local copies or posts a
     * remote-delete event.
     */
    private static void deleteSafeBoxRemote(BaseActivity mContext, ArrayList<FileCommonBean> remoteList,
                                            ArrayList<FileCommonBean> localList) {
        Observable<Collection<FileCommonBean>> observable = Observable.create(emitter -> {
            // The paths are sent as a JSON array string, for example
            // ["/file/a.jpg","/file/b.jpg"].
            JSONArray pathArray = new JSONArray();
            for (FileCommonBean bean : remoteList) {
                pathArray.put(bean.getPath());
            }
            AliceManager.rmlsAsyncReq(pathArray.toString(), new ReqObserver() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject resp) {
                    // The remote list is emitted once the server confirms; a failure turns into an
                    // error with "[code]message" text.
                    emitter.onNext(remoteList);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(int code, String error, JSONObject data) {
                    emitter.onError(new Throwable("[" + code + "]" + error));
                }

                @Override
                public void onFinish() {
                }
            });
        });

        Observer<Collection<FileCommonBean>> observer = new Observer<Collection<FileCommonBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Collection<FileCommonBean> collection) {
                JCLog.d(TAG, "doDeleteSafeBoxRemote onNext");
                // When local copies exist, their deletion posts the local-delete event, so
                // FILE_DELETE_SAFEBOX_REMOTE_LIST is posted only when there are no local copies.
                if (localList != null && localList.size() > 0) {
                    deleteLocal(mContext, localList);
                } else {
                    JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class,
                            JCEventType.FILE_DELETE_SAFEBOX_REMOTE_LIST);
                    jcEvent.setDataList(new ArrayList<>(collection));
                    JCEventManager.post(jcEvent);
                }
            }

            @Override
            public void onError(Throwable e) {
                JCToast.show(e.getMessage());
                JCLog.d(TAG, "doDeleteSafeBoxRemote error" + e.getMessage());
                mContext.cancelProgressDialog();
            }

            @Override
            public void onComplete() {
                mContext.cancelProgressDialog();
            }
        };
        // The dialog opened here is closed by onError or onComplete.
        mContext.showProgressDialog(true);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 删除本地
     *
     * @param mContext
     * @param list
     */
    public static void deleteLocalList(BaseActivity mContext, List<FileCommonBean> list) {
        // Confirms deletion of local files; the confirmed list then goes through the
        // storage-permission check before any file is touched.
        JCLog.i(TAG, "deleteLocalList");
        if (list == null || list.isEmpty()) {
            return;
        }

        JCLog.i(TAG, "deleteLocalList:collection=" + list.size());
        String desc;
        desc = mContext.getResources().getString(R.string.photo_album_delete_hint);

        CommonDialog dialog = new CommonDialog(mContext);
        dialog.setOnLeftClickListener(v -> dialog.dismiss());
        dialog.setOnRightClickListener(v -> {
            dialog.dismiss();

            checkWhetherNeedPermissionToDelete(mContext, list);
        });
        String title = String.format(mContext.getResources().getString(R.string.delete_dialog_title), list.size());
        dialog.setTitle(title);
        dialog.setContentText(desc);
        dialog.show();
    }

    /**
     * 删除本地
     *
     * @param mContext
     */
    @SuppressLint("CheckResult")
    private static void deleteLocal(BaseActivity mContext, Collection<FileCommonBean> collection) {
        // Calls deleteLocalFiles directly, without the storage-permission check that
        // checkWhetherNeedPermissionToDelete performs.
        deleteLocalFiles(mContext, collection);
    }

    /**
     * Deletes the local files right away when no bean needs storage permission, otherwise only
     * after the activity's permission check grants it.
     */
    @SuppressLint("CheckResult")
    private static void checkWhetherNeedPermissionToDelete(BaseActivity context, Collection<FileCommonBean> collection) {
        JCLog.i(TAG, "checkWhetherNeedPermissionToDelete:collection="
                + (collection == null ? null : collection.size()));
        if (collection == null || collection.isEmpty()) {
            return;
        }

        // A denied permission (false) just drops the deletion without a toast.
        ValueCallback<Boolean> valueCallback = aBoolean -> {
            if (aBoolean) {
                deleteLocal(context, collection);
            }
        };


        // The scan stops at the first bean that needs permission; null beans are skipped, while a
        // null local path counts as needing permission.
        boolean needPermission = false;
        for (FileCommonBean bean : collection) {
            if (bean == null) {
                continue;
            }
            String localPath = bean.getLocalPath();
            if (localPath == null || AppUtils.needsPermission(localPath, 3)) {
                needPermission = true;
                break;
            }
        }
        JCLog.i(TAG, "checkWhetherNeedPermissionToDelete needPermission: "
                + needPermission);

        if (needPermission) {
            context.checkStoragePermission(valueCallback);
        } else {
            valueCallback.accept(true);
        }
    }

    /**
     * Deletes each local file on an io thread, removes its MediaStore row, then cleans database
     * rows and posts one event for the files actually deleted.
     */
    @SuppressLint("CheckResult")
    private static void deleteLocalFiles(BaseActivity context, Collection<FileCommonBean> collection) {
        JCLog.d(TAG, "realDoDeleteLocal()");
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(integer -> {
                    List<FileCommonBean> deleteSuccessList = null;
                    List<FileCommonBean> deleteFailedList = null;
                    for (FileCommonBean fileCommonBean : collection) {
                        String path = fileCommonBean.getLocalPath();
                        // Beans with no path or whose file is already gone are skipped and land in
                        // neither list, so they get no event.
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            continue;
                        }
                        // The success list is created on the first success, so it stays null when
                        // nothing was deleted.
                        if (file.delete()) {
                            JCLog.d(TAG, "realDoDeleteLocal() file.delete() success");
                            if (deleteSuccessList == null) {
                                deleteSuccessList = new ArrayList<>();
                            }
                            deleteSuccessList.add(fileCommonBean);
                            // The MediaStore row is removed from the collection that matches the
                            // path's type, matched by the _data column; the returned row count is
                            // only logged.
                            Uri uri = FileUtil.isImage(path) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                    : FileUtil.isVideo(path) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                    : FileUtil.isAudio(path) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                    : MediaStore.Files.getContentUri("external");
                            String[] args = new String[]{path};
                            JCLog.i(TAG, "deleteLocal:result="
                                    + MyApplication.getInstance().getContentResolver().delete(uri, "_data = ?", args));
                        } else {
                            JCLog.d(TAG, "realDoDeleteLocal() file.delete() failed");
                            if (deleteFailedList == null) {
                                deleteFailedList = new ArrayList<>();
                            }
                            deleteFailedList.add(fileCommonBean);
                        }
                    }
                    // afterDeleteLocal ignores a null or empty list, so no event is posted when
                    // nothing was deleted.
                    afterDeleteLocal(deleteSuccessList);
                    // A single deleted file is enough for the success toast; the failure toast is
                    // shown only when nothing was deleted.
                    if (deleteSuccessList != null && !deleteSuccessList.isEmpty()) {
                        JCToast.show(MyApplication.getInstance().getResources().getString(R.string.hint_delete_success));
                    } else {
                        JCToast.show(MyApplication.getInstance().getResources().getString(R.string.hint_delete_fail));
                    }
                });
    }

    /**
     * 在本地文件等删除完成后删除数据库记录
     *
     * @param beans
     */
    public static void afterDeleteLocal(Collection<FileCommonBean> beans) {
        // Removes the database rows of deleted local files and then posts FILE_DELETE_LOCAL_LIST
        // for all given beans.
        if (beans == null || beans.isEmpty()) {
            return;
        }

        List<JCFileTable> list = new ArrayList<>();

        for (FileCommonBean fileCommonBean : beans) {
            // Local file rows are looked up with the local path as their row id; beans without a
            // row still appear in the event.
            JCFileTable tb = JCDbManager.getInstance().queryJcFileByRid(fileCommonBean.getLocalPath());
            if (tb != null) {
                list.add(tb);
            }
        }

        JCLog.i(TAG, "doAfterDeleteLocal:list=" + list.size());
        if (!list.isEmpty()) {
            JCDbManager.getInstance().deleteFileTableList(list);
        }

        postDeleteLocalEvent(new ArrayList<>(beans));
    }

    /**
     * Posts a copy of the list, so later changes to the caller's list do not reach listeners.
     */
    private static void postDeleteLocalEvent(List<FileCommonBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }

        JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_DELETE_LOCAL_LIST);
        jcEvent.setDataList(new ArrayList<>(beans));

        JCLog.i(TAG, "deleteLocalList:post event: " + beans);
        JCEventManager.post(jcEvent);
    }

    /**
     * Unlike postDeleteLocalEvent, this hands the caller's own list to the event and posts it even
     * when the list is empty.
     */
    private static void postDeleteLocalDirty(BaseActivity mContext, ArrayList<FileCommonBean> localNullAndRemoteList) {
        JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_DELETE_LOCAL_LIST);
        jcEvent.setDataList(localNullAndRemoteList);
        JCLog.i(TAG, "deleteLocal:post event");
        JCEventManager.post(jcEvent);
    }

    /**
     * Maps a bean waiting for an upload to finish to the request codes to run afterwards. Compound
     * steps (check then put, iterate, get then remove) hold the map's own lock, because a
     * synchronized map only guards its single calls.
     */
    private static final Map<FileCommonBean, HashSet<Integer>> pendingRequests = Collections.synchronizedMap(new HashMap<>());

    /**
     * Listens for finished transfer tasks and matches each one against pendingRequests to start
     * the deferred favorite request.
     */
    private static final JCEventReceiver taskFinishReceiver = new JCEventReceiver() {
        @SuppressLint("CheckResult")
        @Override
        public void onReceived(JCEvent event) {
            switch (event.getType()) {
                case TASK_FINISH:
                    JCLog.i(TAG, "VIP TASK_FINISH");
                    TaskInfoTable task = (TaskInfoTable) event.getData();
                    // Tasks whose type equals TaskStates.STATE_ONE are ignored here.
                    if (TaskStates.STATE_ONE.equals(task.getTaskType())) {
                        return;
                    }

                    Observable.<FileCommonBean>create(emitter -> {
                        // The task's local and remote paths are joined directly with its name, so
                        // they must already end with a separator; for example /sdcard/DCIM/ plus
                        // a.jpg gives /sdcard/DCIM/a.jpg.
                        String localPath = task.getLocalPath() + task.getName();
                        String remotePath = task.getRemotePath() + task.getName();
                        FileCommonBean targetBean = null;
                        // The key set is iterated under the map's lock so that
                        // registerPendingRequest and dispatchPendingFavorite cannot change it
                        // meanwhile.
                        synchronized (pendingRequests) {
                            Set<FileCommonBean> fileCommonBeans = pendingRequests.keySet();
                            for (FileCommonBean one : fileCommonBeans) {
                                if (localPath.equals(one.getLocalPath())) {
                                    // A bean matches only when its local path equals the task's
                                    // file and the remote path lies under /file; the match gets
                                    // its new remote path and display name.
                                    if (remotePath.startsWith("/file")) {
                                        one.setPath(remotePath);
                                        one.setDisplayName(task.getRemoteDeviceDisplayName());
                                        targetBean = one;
                                        break;
                                    }
                                }
                            }
                        }

                        // With no matching bean the stream just completes and nothing is
                        // dispatched.
                        if (targetBean == null) {
                            emitter.onComplete();
                        } else {
                            emitter.onNext(targetBean);
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(fileCommonBean -> {
                                // The favorite request needs a live HomeActivity; if it is missing
                                // or finishing, the bean stays in pendingRequests.
                                if (fileCommonBean != null) {
                                    Activity activity = ActivityStack.getInstance().findActivity(HomeActivity.class);
                                    if (activity != null && !activity.isFinishing()) {
                                        dispatchPendingFavorite((BaseActivity) activity, fileCommonBean);
                                    }
                                }
                            }, throwable -> {
                            });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds a request code to the bean's set, creating the set on first use, and makes sure the
     * task-finish receiver is registered.
     */
    public static void registerPendingRequest(FileCommonBean bean, int requestCode) {
        synchronized (pendingRequests) {
            // A duplicate code for the same bean is kept only once, since the codes are held in a
            // set.
            boolean containsKey = pendingRequests.containsKey(bean);
            if (containsKey) {
                HashSet<Integer> set = pendingRequests.get(bean);
                if (set == null) {
                    set = new HashSet<>();
                    set.add(requestCode);
                } else {
                    set.add(requestCode);
                }
                pendingRequests.put(bean, set);
            } else {
                HashSet<Integer> set = new HashSet<>();
                set.add(requestCode);
                pendingRequests.put(bean, set);
            }
            // The receiver is registered on every call while holding the lock.
            JCEventManager.register(taskFinishReceiver);
        }
    }

    /**
     * Runs every request code recorded for the bean and then drops the bean from the map; 1001
     * starts a silent favoriteRemote, other codes do nothing.
     */
    public static void dispatchPendingFavorite(BaseActivity context, FileCommonBean bean) {
        synchronized (pendingRequests) {
            // The path is cleared only during the lookup, restoring the empty-path state the bean
            // had when toggleFavoriteList registered it, and is put back right after.
            String tempPath = bean.getPath();
            bean.setPath(null);
            HashSet<Integer> requestCodes = pendingRequests.get(bean);
            bean.setPath(tempPath);
            if (requestCodes == null || requestCodes.isEmpty()) {
                return;
            }
            // favoriteRemote is called with toast and loading both off, so the deferred favorite
            // runs without feedback apart from an error toast on failure.
            for (final Integer requestCode : requestCodes) {
                switch (requestCode) {
                    case 1001:
                        favoriteRemote(context, bean, false, false);
                        break;
                    default:
                        break;
                }
            }
            pendingRequests.remove(bean);
        }
    }

    /**
     * 取消收藏。仅适用于远程路径。
     *
     * @param activity
     */
    private static void unfavoriteRemote(final BaseActivity activity, final FileCommonBean bean, final boolean isToast,
                                         final boolean showLoading) {
        // Mirror of favoriteRemote: needs a remote path, clears the flag on success and posts a
        // single-bean FILE_FAVORITE event.
        if (bean == null) {
            return;
        }
        String path = bean.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AliceManager.unfav(path, new AliceManager.SyncRetryObserver(activity, false) {

            @Override
            protected void onSyncStart() {
                if (showLoading) {
                    activity.showProgressDialog(true);
                }
            }

            @Override
            protected void onSyncSuccess(JSONObject resp) {
                if (isToast) {
                    JCToast.show("取消成功");
                }

                bean.setIsfav(0);

                JCEvent<FileCommonBean> jcEvent = new JCEvent<>(FileCommonBean.class, JCEventType.FILE_FAVORITE);
                jcEvent.setData(bean);
                JCEventManager.post(jcEvent);
            }

            @Override
            protected void onSyncFailure(int code, String message, JSONObject data) {
                JCToast.toastError(activity, code, message);
            }

            @Override
            protected void onSyncFinish() {
                if (showLoading) {
                    activity.cancelProgressDialog();
                }
            }
        });
    }

    /**
     * Wraps one bean so it follows downloadList's default target, source and priority.
     */
    public static void downloadBean(BaseActivity context, FileCommonBean bean) {
        JCLog.i(TAG, "download:bean=" + bean);
        List<FileCommonBean> list = new ArrayList<>();
        list.add(bean);
        downloadList(context, list);
    }

    public static void downloadList(BaseActivity context, Collection collection) {
        JCLog.i(TAG, "download:collection=" + collection);
        // A null destination lets doDownload pick the folder from each file's type; priority 7 and
        // the toast are the defaults for user-started downloads.
        download(context, collection, null, TaskStates.SOURCE_DOWNLOAD, 7, true);
    }

    /**
     * Asks for storage permission only when needsPermission says the destination requires it; a
     * denied request drops the download silently.
     */
    @SuppressLint("CheckResult")
    public static void download(BaseActivity context, Collection collection, String destPath, int sourceType,
                                int priority, boolean isShowToast) {
        JCLog.i(TAG, "download:destPath=" + destPath + " | downloadList: "
                + (collection == null ? null : collection.size()));
        ValueCallback<Boolean> valueCallback = aBoolean -> {
            if (aBoolean) {
                doDownload(context, collection, destPath, sourceType, priority, isShowToast);
            }
        };
        boolean needPermission = AppUtils.needsPermission(destPath, 2);
        JCLog.i(TAG, "download needPermission: " + needPermission);
        if (needPermission) {
            context.checkStoragePermission(valueCallback);
        } else {
            valueCallback.accept(true);
        }
    }

    /**
     * 未指定目标目录时，图片和视频下载到图片视频目录，其它文件下载到文件目录
     */
    private static void doDownload(BaseActivity mContext, Collection collection, String destPath, int sourceType,
                                   int priority, boolean isShowToast) {
        JCLog.i(TAG, "doDownload destPath:" + destPath);
        // Without a destination, images and videos go to the image/video download root and every
        // other file to the file download root, giving up to two task batches.
        if (TextUtils.isEmpty(destPath)) {
            List<FileCommonBean> imageVideoList = new ArrayList<>();
            List<FileCommonBean> fileList = new ArrayList<>();
            for (Object element : collection) {
                FileCommonBean bean = FileUtil.toFileCommonBean(element);
                if (bean == null) {
                    continue;
                }
                // The type is judged by the bean's display name, not by its remote path.
                if (!FileUtil.isImage(bean.getName()) && !FileUtil.isVideo(bean.getName())) {
                    fileList.add(bean);
                    continue;
                }
                imageVideoList.add(bean);
            }
            if (!imageVideoList.isEmpty()) {
                String imageVideoDownloadRootDir = JCDirectoryUtil.getImageVideoDownloadRootDir();
                JCLog.i(TAG, "doDownload isImageVideo download dir:" + imageVideoDownloadRootDir);
                JCTaskManager.getInstance().makeDownloadTask(imageVideoList, imageVideoDownloadRootDir, sourceType, priority);
            }
            if (!fileList.isEmpty()) {
                String fileDownloadRootDir = JCDirectoryUtil.getFileDownloadRootDir();
                JCLog.i(TAG, "doDownload isFile download dir:" + fileDownloadRootDir);
                JCTaskManager.getInstance().makeDownloadTask(fileList, fileDownloadRootDir, sourceType, priority);
            }
        } else {
            // With an explicit destination all converted beans go into one task batch; elements
            // that cannot be converted to a bean are skipped.
            List<FileCommonBean> list = new ArrayList<>();
            for (Object element : collection) {
                FileCommonBean bean = FileUtil.toFileCommonBean(element);
                if (bean == null) {
                    continue;
                }
                list.add(bean);
            }
            JCTaskManager.getInstance().makeDownloadTask(list, destPath, sourceType, priority);
        }
        // The toast only confirms that tasks were queued, not that any download finished.
        if (isShowToast) {
            JCToast.show(mContext.getResources().getString(R.string.add_to_download_task_list));
        }
    }

    /**
     * Queues uploads with TaskStates.STATE_TWO_ALIAS after the activity's permission check; unlike
     * makeUploadTasks it asks for permission every time, without checking paths first.
     */
    @SuppressLint("CheckResult")
    public static <T> void uploadVipBeans(BaseActivity activity, Collection<T> waitUpload, String remoteDirPath,
                                          String remoteDeviceDisplayName) {
        JCLog.i(TAG, "uploadVIP");
        if (waitUpload == null || waitUpload.isEmpty()) {
            return;
        }
        JCLog.i(TAG, "uploadVIP:beanList=" + waitUpload.size());

        ValueCallback<Boolean> valueCallback = aBoolean -> {
            if (aBoolean) {
                JCTaskManager.getInstance().makeVIPUploadTaskList(waitUpload, remoteDirPath
                        , remoteDeviceDisplayName, TaskStates.STATE_TWO_ALIAS);
            }
        };
        activity.checkStoragePermission(valueCallback);
    }

    /**
     * Wraps one element of any type so it goes through uploadVipBeans; a null element is ignored.
     */
    @SuppressLint("CheckResult")
    public static <T> void uploadVipBean(BaseActivity activity, T bean, String remoteDirPath,
                                         String remoteDeviceDisplayName) {
        JCLog.i(TAG, "uploadVIP:bean=" + bean);
        if (bean == null) {
            return;
        }
        List<T> waitUpload = new ArrayList<>();
        waitUpload.add(bean);
        uploadVipBeans(activity, waitUpload, remoteDirPath, remoteDeviceDisplayName);
    }

    /**
     * Uploads without a toast, using the same source alias, priority 7 and makeDir value 1 as
     * uploadBean.
     */
    public static <T> void uploadToBackupDir(BaseActivity activity, Collection<T> elements, String remoteTargetDirPath,
                                             String remoteDeviceDisplayName) {
        uploadList(activity, elements, remoteTargetDirPath, remoteDeviceDisplayName, TaskStates.STATE_TWO_ALIAS,
                7, 1, false);
    }

    /**
     * 把列表中的内容加入到上传队列
     */
    public static <T> void uploadList(BaseActivity activity, Collection<T> elements, String remoteTargetDirPath,
                                      String remoteDeviceDisplayName, int taskSource, int taskPriority, int makeDir,
                                      boolean showToast) {
        // Delegates with no post-callback, so the caller is not told whether permission was
        // granted.
        JCLog.i(TAG, "upload upload:waitUploadList=" + elements);
        makeUploadTasks(activity, elements, remoteTargetDirPath, remoteDeviceDisplayName, taskSource, taskPriority,
                makeDir, showToast, null);
    }

    /**
     * 把列表中的内容加入到上传队列
     */
    @SuppressLint("CheckResult")
    public static <T> void makeUploadTasks(BaseActivity activity, Collection<T> elements, String remoteTargetDirPath,
                                           String remoteDeviceDisplayName, int taskSource, int taskPriority,
                                           int makeDir, boolean showToast, ValueCallback<Boolean> postCallback) {
        // Elements may be plain local path strings or anything FileUtil.toFileCommonBean can
        // convert; the storage-permission prompt appears only if some local path needs it.
        JCLog.i(TAG, "uploadList:waitUploadList=" + elements);
        // postCallback receives the permission result in every case, including false, after the
        // tasks are queued when it was true.
        ValueCallback<Boolean> valueCallback = aBoolean -> {
            if (aBoolean) {
                JCTaskManager.getInstance().makeUploadTask(elements, remoteTargetDirPath, remoteDeviceDisplayName,
                        TaskStates.STATE_TWO, taskSource, taskPriority, makeDir);
                if (showToast) {
                    JCToast.show(activity.getString(R.string.add_to_upload_task_list));
                }
            }
            if (postCallback != null) {
                postCallback.accept(aBoolean);
            }
        };
        boolean needPermission = false;
        // Stops at the first path that needs permission; null elements and unconvertible ones
        // (null path) are passed over.
        for (T t : elements) {
            if (t == null) {
                continue;
            }
            String localPath = null;
            if (t instanceof String) {
                localPath = (String) t;
            } else {
                FileCommonBean fileCommonBean = FileUtil.toFileCommonBean(t);
                if (fileCommonBean != null) {
                    localPath = fileCommonBean.getLocalPath();
                }
            }
            if (localPath != null && AppUtils.needsPermission(localPath, 1)) {
                needPermission = true;
                JCLog.i(TAG, "uploadList path:" + localPath + " | needPermission: " + true);
                break;
            } else {
                JCLog.i(TAG, "uploadList path:" + localPath + " | needPermission: " + false);
            }
        }

        // When no path needs permission the tasks are queued at once on the calling thread.
        if (needPermission) {
            activity.checkStoragePermission(valueCallback);
        } else {
            valueCallback.accept(true);
        }
    }

    /**
     * Single-element upload that shows the "added to upload list" toast.
     */
    @SuppressLint("CheckResult")
    public static <T> void uploadBean(BaseActivity activity, T bean, String remoteDirPath,
                                      String remoteDeviceDisplayName) {
        JCLog.i(TAG, "upload" + ":targetPath=" + remoteDirPath
                + " | remoteDeviceDisplayName=" + remoteDeviceDisplayName + " | bean=" + bean);
        List<T> elements = new ArrayList<>();
        elements.add(bean);

        uploadList(activity, elements, remoteDirPath, remoteDeviceDisplayName, TaskStates.STATE_TWO_ALIAS, 7
                , 1, true);
    }

    /**
     * Wraps one bean for backupFiles; the int selects which remote backup directory of the sync
     * config is used.
     */
    public static void backupBean(final BaseActivity activity, FileCommonBean bean, int remoteTypeMyFolder) {
        ArrayList<FileCommonBean> fileCommonBeans = new ArrayList<>();
        fileCommonBeans.add(bean);
        backupFiles(activity, fileCommonBeans, remoteTypeMyFolder);
    }

    /**
     * Uploads files into the backup directory configured for the given type on the connected box,
     * fetching the backup config from the box first when no directory is known.
     */
    public static void backupFiles(BaseActivity activity, Collection<FileCommonBean> collection, int type) {
        // Without a connected box code nothing is uploaded and nothing is reported.
        String curConnBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        if (TextUtils.isEmpty(curConnBoxCode)) {
            return;
        }
        // A missing sync config is replaced by an empty one, which leads to the remote config
        // request below.
        UserBoxSyncConfigEntity syncConfigEntity = JCBoxManager.getInstance().findSyncConfig(curConnBoxCode);
        if (syncConfigEntity == null) {
            syncConfigEntity = new UserBoxSyncConfigEntity();
        }
        String remoteBackupPath = syncConfigEntity.getRemoteBackupDirByType(type);
        if (TextUtils.isEmpty(remoteBackupPath)) {
            AliceManager.getBackupConfig(new ReqObserver() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(JSONObject resp) {
                    // After the request the stored sync config is read again; if it still has no
                    // directory for this type the files are dropped silently.
                    UserBoxSyncConfigEntity syncConfigEntity = JCBoxManager.getInstance().findSyncConfig(curConnBoxCode);

                    String remoteBackupPath = null;
                    if (syncConfigEntity != null) {
                        remoteBackupPath = syncConfigEntity.getRemoteBackupDirByType(type);
                    }
                    if (TextUtils.isEmpty(remoteBackupPath)) {
                        return;
                    }
                    JCLog.i(TAG, "backupFile():remoteBackupPath=" + remoteBackupPath);
                    MediaActionUtil.uploadToBackupDir(activity, collection, remoteBackupPath, null);
                }

                // A failed config request is ignored, so the backup simply does not happen.
                @Override
                public void onFailure(int code, String error, JSONObject data) {

                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            JCLog.i(TAG, "backupFile():remoteBackupPath=" + remoteBackupPath);
            MediaActionUtil.uploadToBackupDir(activity, collection, remoteBackupPath, null);
        }
    }

    /**
     * Wraps one bean for backupVipList.
     */
    public static void backupVipBean(BaseActivity activity, FileCommonBean bean, int remoteTypeName) {
        ArrayList<FileCommonBean> list = new ArrayList<>();
        list.add(bean);
        backupVipList(activity, list, remoteTypeName);
    }

    /**
     * Same directory lookup as backupFiles, but the upload goes through uploadVipBeans and its
     * unconditional permission check.
     */
    public static void backupVipList(BaseActivity activity, Collection<FileCommonBean> collection, int type) {
        String curConnBoxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
        if (TextUtils.isEmpty(curConnBoxCode)) {
            return;
        }
        UserBoxSyncConfigEntity syncConfigEntity = JCBoxManager.getInstance().findSyncConfig(curConnBoxCode);
        if (syncConfigEntity == null) {
            syncConfigEntity = new UserBoxSyncConfigEntity();
        }
        String remoteBackupPath = syncConfigEntity.getRemoteBackupDirByType(type);
        if (TextUtils.isEmpty(remoteBackupPath)) {
            AliceManager.getBackupConfig(new ReqObserver() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(JSONObject resp) {
                    // As in backupFiles, a config that still lacks this type's directory ends the
                    // backup silently.
                    UserBoxSyncConfigEntity syncConfigEntity = JCBoxManager.getInstance().findSyncConfig(curConnBoxCode);

                    String remoteBackupPath = null;
                    if (syncConfigEntity != null) {
                        remoteBackupPath = syncConfigEntity.getRemoteBackupDirByType(type);
                    }
                    if (TextUtils.isEmpty(remoteBackupPath)) {
                        return;
                    }
                    JCLog.i(TAG, "backupFile():remoteBackupPath=" + remoteBackupPath);
                    MediaActionUtil.uploadVipBeans(activity, collection, remoteBackupPath, null);
                }

                @Override
                public void onFailure(int code, String error, JSONObject data) {

                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            JCLog.i(TAG, "backupFile():remoteBackupPath=" + remoteBackupPath);
            MediaActionUtil.uploadVipBeans(activity, collection, remoteBackupPath, null);
        }
    }

    /**
     * Single-bean entry for putSharedList; a null bean is logged and ignored.
     */
    public static void putShared(final BaseActivity mContext, FileCommonBean fileCommonBean, String remoteDirPath,
                                 String remoteDeviceDisplayName) {
        JCLog.i(TAG, "doPutShared() target=" + remoteDirPath);
        if (fileCommonBean == null) {
            JCLog.e(TAG, "doPutShared() fileCommonBean is null!");
            return;
        }
        List<FileCommonBean> list = new ArrayList<>();
        list.add(fileCommonBean);
        putSharedList(mContext, list, remoteDirPath, remoteDeviceDisplayName);
    }

    /**
     * Beans already on the box are copied to the target on the server; local-only beans are
     * uploaded there.
     */
    @SuppressLint("CheckResult")
    public static void putSharedList(BaseActivity activity, Collection<FileCommonBean> collections,
                                     String remoteDirPath, String remoteDeviceDisplayName) {
        JCLog.i(TAG, "doPutShared() target=" + remoteDirPath);
        if (collections == null || collections.isEmpty()) {
            JCLog.e(TAG, "doPutShared() collections is null or empty!");
            return;
        }

        // Without a target directory nothing is copied or uploaded.
        if (TextUtils.isEmpty(remoteDirPath)) {
            JCLog.e(TAG, "doPutShared() no target!");
            return;
        }

        List<FileCommonBean> fileBeans = new ArrayList<>();
        List<String> remoteFileBeans = new ArrayList<>();
        for (FileCommonBean fileCommonBean : collections) {
            if (fileCommonBean == null) {
                continue;
            }
            // A bean with both paths is treated as remote and copied, not re-uploaded.
            if (!TextUtils.isEmpty(fileCommonBean.getPath())) {
                remoteFileBeans.add(fileCommonBean.getPath());
            } else if (!TextUtils.isEmpty(fileCommonBean.getLocalPath())) {
                fileBeans.add(fileCommonBean);
            }
        }

        if (!remoteFileBeans.isEmpty()) {
            // The copy request is issued from an io thread; its failure is only logged.
            Observable.just(1)
                    // 在io线程进行网络请求
                    .observeOn(Schedulers.io())
                    .subscribe(integer -> AliceManager.cp(remoteFileBeans, remoteDirPath, new ReqObserver() {
                        @Override
                        public void onStart() {
                            JCLog.i(TAG, "doPutShared symLn onStart()");
                        }

                        @Override
                        public void onSuccess(JSONObject resp) {
                            JCLog.i(TAG, "doPutShared symLn onSuccess():" + resp);
                            // Any message in the success response is shown to the user as is.
                            String msg = resp == null ? null : resp.optString("message");
                            if (!TextUtils.isEmpty(msg)) {
                                JCToast.show(msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String error, JSONObject data) {
                            JCLog.i(TAG, "doPutShared symLn onFailure() [" + code + "]" + error);
                        }

                        @Override
                        public void onFinish() {
                            JCLog.i(TAG, "doPutShared symLn onFinish()");
                        }
                    }));
        }

        if (!fileBeans.isEmpty()) {
            uploadToBackupDir(activity, fileBeans, remoteDirPath, remoteDeviceDisplayName);
        }
    }

    /**
     * Single-bean entry for moveFiles; a null bean or empty target is logged and ignored.
     */
    public static void moveBean(FileCommonBean bean, String target, ReqObserver observer) {
        JCLog.i(TAG, "doMove() target=" + target);
        if (bean == null) {
            JCLog.e(TAG, "doMove() FileCommonBean is null！");
            return;
        }
        if (TextUtils.isEmpty(target)) {
            JCLog.e(TAG, "doMove() target is null！");
            return;
        }
        List<FileCommonBean> list = new ArrayList<>();
        list.add(bean);
        moveFiles(list, target, observer);
    }

    /**
     * Moves the beans' remote paths into the target directory with one request issued from an io
     * thread.
     */
    @SuppressLint("CheckResult")
    public static void moveFiles(Collection<FileCommonBean> collection, String target, ReqObserver observer) {
        JCLog.i(TAG, "doMove() target=" + target);
        if (collection == null || collection.isEmpty()) {
            JCLog.e(TAG, "doMove() collection is null or empty！");
            return;
        }
        if (TextUtils.isEmpty(target)) {
            JCLog.e(TAG, "doMove() target is null！");
            return;
        }

        // Each bean contributes its remote path as is, so every bean is expected to have one.
        List<String> pathList = new ArrayList<>();
        for (FileCommonBean fileCommonBean : collection) {
            pathList.add(fileCommonBean.getPath());
        }

        if (pathList.isEmpty()) {
            JCLog.e(TAG, "doMove() pathList is empty！");
            return;
        }

        // A null observer is replaced by one that ignores every callback, so AliceManager.mv
        // always gets an observer.
        if (observer == null) {
            observer = new ReqObserver() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(JSONObject resp) {

                }

                @Override
                public void onFailure(int code, String error, JSONObject data) {

                }

                @Override
                public void onFinish() {

                }
            };
        }
        // The lambda below needs an effectively final variable, which the reassigned parameter is
        // not.
        ReqObserver theObserver = observer;

        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(integer -> AliceManager.mv(pathList, target, theObserver));
    }


}
