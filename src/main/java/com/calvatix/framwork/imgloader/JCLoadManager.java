/*
 * Shows images and GIFs in ImageView widgets, trying the memory caches first, then disk or local
 * files, then a download through AliceManager. A display call builds a cache tag and checks
 * memory. On a miss, saveRequestInfo records the view under that tag in mLoadingUrlMap, and only
 * the first request for a tag goes on to a disk load on a background executor. Thumbnail and
 * preview downloads are queued for one worker thread that runs them one at a time, while originals
 * start their own transfer directly. Every result removes the tag's waiters and posts a message to
 * mHandler, which updates only views whose tag still matches; init must run first because it
 * creates the executor and both memory caches.
 */
package com.calvatix.framwork.imgloader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.imgloader.CacheConsts.ImageType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.service.ReqObserver;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * 管理图片及gif展示、下载、缓存
 * <p>
 * 说明：
 * 1、传入下载、缓存、展示所需的所有数据，供方法内部按优先级判断使用最合适数据
 * <p>
 * 2、支持Gif显示
 */
public class JCLoadManager {
    private static final String TAG = "LoadManager";
    // image task queue size
    private static final int WAITING_TASK_SIZE = 30;

    /**
     * View tag slot that holds the boxFileTag of the load a view is waiting for. saveRequestInfo
     * sets it, and it is cleared on a memory hit or once a result is applied. Every result path
     * compares it with the request's tag, so a view that has since been given another image or a
     * plain resource ignores the stale result.
     */
    private static final int IMAGEVIEW_KEY = R.id.imageview_tag_first;

    /**
     * 图片加载完成
     */
    private static final int LOAD_IMAGE_FINISH = 0;
    /**
     * Codes 0 to 3 are accepted by the handler but do nothing; only codes 4 to 7 carry a
     * ViewListenerEntity in msg.obj.
     */
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_FAILED = 2;
    private static final int DOWNLOAD_PROCESS = 3;

    // 下载外盒图片
    private static final int DOWNLOAD_IMAGE_SUCCESS = 4;
    /**
     * Most load failures are posted as DOWNLOAD_IMAGE_EMPTY; DOWNLOAD_IMAGE_FAILED comes only from
     * tryLoadOriginalFromDisk. The two differ in which placeholder the handler prefers.
     */
    private static final int DOWNLOAD_IMAGE_FAILED = 5;
    private static final int DOWNLOAD_IMAGE_PROCESS = 6;
    private static final int DOWNLOAD_IMAGE_EMPTY = 7;

    /**
     * Pool size is the processor count plus four, so a device with 8 cores gets 12 threads for
     * disk loads of thumbnails and previews.
     */
    private static final int mThreadCount = Runtime.getRuntime().availableProcessors() + 1 + 3;

    // singleton instance
    private static volatile JCLoadManager mInstance;

    /**
     * Receives result and progress messages from the worker, executor and download callbacks, so
     * view updates and listener results run on this handler's thread.
     */
    private Handler mHandler;

    /**
     * FIFO of pending preview downloads; nextTask drains it before looking at thumbStack, so
     * previews go ahead of thumbnails.
     */
    private Queue<RemoteImageTask> previewQueue; // 预览图队列
    /**
     * LIFO of pending thumbnail downloads, so the most recently requested one runs first. It is
     * capped at WAITING_TASK_SIZE by newThumbOrPreviewTask.
     */
    private Stack<RemoteImageTask> thumbStack; // 缩略图任务列表
    /**
     * While non-null, the worker loop will not start another task. Only taskFinish clears it, from
     * the task's onFinally or from a failure to create the transfer.
     */
    private RemoteImageTask currentTask; // 当前执行的任务（预览图，缩略图）
    /**
     * Originals are tracked apart from currentTask, so one original can download alongside the
     * queued thumbnail or preview task.
     */
    private RemoteImageOriginalTask currentOriginalTask; // 当前执行的原图任务
    /**
     * Transfer id taken from the download-creation response; runOriginalTask uses it to stop the
     * previous original's transfer when a different original starts.
     */
    private String currentOriginalTaskUuid;

    /**
     * Passed to MediaMetadataRetriever.getFrameAtTime, which takes microseconds, so the fallback
     * frame is taken about 5 seconds into the video.
     */
    private static final long FRAME_AT = 5000000; // 封面抽帧时间
    /**
     * Holds thumbnail bitmaps. Its capacity is in bytes because sizeOf returns the bitmap size,
     * with a budget of one eighth of the max heap set in init.
     */
    private static LruCache<String, Bitmap> mLruImageCache; // 动态内存缩略图缓存
    /**
     * Preview bitmaps behind SoftReferences, which the garbage collector may clear. Lookups for
     * originals also read it, but addBitmapToCache never stores originals here.
     */
    private static HashMap<String, SoftReference<Bitmap>> mSoftImageCache; // 静态内存预览图缓存
    /**
     * Maps a boxFileTag to the views waiting for it. A key's presence means a load for that tag is
     * in flight, and each result path removes the key before dispatching.
     */
    private static final Map<String, ArrayList<ViewListenerEntity>> mLoadingUrlMap = Collections.synchronizedMap(new HashMap<>()); // 展示图片等待

    /**
     * Guards previewQueue, thumbStack and currentTask, and is the monitor the worker waits on and
     * that taskFinish and tryRestartTask notify.
     */
    private Object lock = new Object();
    /**
     * Keeps the worker loop going; it is set to true in the constructor before the thread starts.
     */
    private boolean running; // 唯一下载任务开关
    private Thread taskThread; // 唯一下载任务线程
    /**
     * Static and created in init, so every disk load for thumbnails and previews depends on init
     * having run.
     */
    private static ExecutorService executorService;

    /**
     * Context handed to Glide when a result is a file (GIF or other) instead of a decoded bitmap.
     */
    private static Context mContext;

    /**
     * Private, so construction happens only through getInstance. The download worker thread starts
     * here, before init has created the executor and caches.
     */
    private JCLoadManager() {
        // 初始化控件中需要的资源
        running = true;
        // The no-argument Handler binds to the Looper of the thread that constructs it. That is
        // whichever thread first calls getInstance, and every view update then runs on that
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_IMAGE_FINISH:
                        // do nothing
                        break;
                    case DOWNLOAD_SUCCESS:
                        // do nothing
                        break;
                    case DOWNLOAD_FAILED:
                        // do nothing
                        break;
                    case DOWNLOAD_PROCESS:
                        // do nothing
                        break;
                    case DOWNLOAD_IMAGE_SUCCESS:
                        // Each payload is the ViewListenerEntity for one waiting view, with the
                        // result already filled in by the loadImage* method that posted it.
                        ViewListenerEntity dataSuccess = (ViewListenerEntity) msg.obj;
                        handleDownloadImgSuccess(dataSuccess);
                        break;
                    case DOWNLOAD_IMAGE_FAILED:
                        ViewListenerEntity dataFaid = (ViewListenerEntity) msg.obj;
                        handleDownloadImgFailed(dataFaid);
                        break;
                    case DOWNLOAD_IMAGE_EMPTY:
                        ViewListenerEntity dataEmpty = (ViewListenerEntity) msg.obj;
                        handleDownloadImgEmpty(dataEmpty);
                        break;
                    case DOWNLOAD_IMAGE_PROCESS:
                        ViewListenerEntity dataProcess = (ViewListenerEntity) msg.obj;
                        handleDownloadImgProcess(dataProcess);
                        break;
                    default:
                        break;
                }
            }
        };
        // All access goes through the lock monitor as well, so the blocking queue's own thread
        // safety is not relied on for ordering.
        previewQueue = new LinkedBlockingQueue<>();
        thumbStack = new Stack<>();
        currentTask = null;
        currentOriginalTask = null;

        // Runs the downloadThread loop for the lifetime of the singleton.
        taskThread = new Thread(downloadThread);
        taskThread.start();
    }

    /**
     * Callbacks for one display request. onStart fires synchronously at the start of a load.
     * onResult comes synchronously for a memory hit or empty paths, and through the handler
     * otherwise. onProcessChange reports download progress as byte counts.
     */
    public interface LoadImageListener {
        void onStart(ImageView view, String boxCode, String remotePath);

        void onResult(ImageView view, String boxCode, String remotePath, boolean isSuccess, int errCode, Bitmap bitmap);

        void onProcessChange(ImageView view, String boxCode, String remotePath, long total, long current);
    }

    /**
     * 单例 双检锁机制
     *
     * @return
     */
    public static JCLoadManager getInstance() {
        // Double-checked locking; the volatile field makes sure a second thread sees a fully
        // constructed instance once the null check fails.
        if (mInstance == null) {
            synchronized (JCLoadManager.class) {
                if (mInstance == null) {
                    mInstance = new JCLoadManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Calling init again replaces the pool and both caches, so any cached bitmaps are dropped.
        mContext = context;
        executorService = Executors.newFixedThreadPool(mThreadCount);

        mSoftImageCache = new HashMap<>();
        // The cache budget is in bytes; for example, a 256 MB max heap gives a 32 MB LRU for
        // thumbnails.
        final int memClass = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = memClass / 8;
        mLruImageCache = new LruCache<String, Bitmap>(cacheSize) {
            // Returning bytes instead of the default count of 1 makes LruCache evict by total
            // bitmap size, not by entry count.
            protected int sizeOf(String key, Bitmap value) {
                return (int) CacheUtils.getBitmapsize(value);
            }
        };

        CacheUtils.debugMsg(TAG, "init()");
    }

    public void displayImage(ImageView view, int resId) {
        // Clearing the tag first makes any pending load result for this view fail the tag check in
        // the handlers, so it cannot overwrite the resource set here.
        if (view != null && resId >= 0) {
            view.setTag(IMAGEVIEW_KEY, null);
            view.setImageResource(resId);
        }
    }

    // 展示原始图片
    public void tryDisplayImageOriginal(ImageView view, String boxCode, String md5, long size,
                                        String remotePath, long remoteLastModify, String localPath, long localLastModify, LoadImageListener listener) {
        // The tag uses IMAGE_ORIGINAL, so cache lookups and the disk cache path are separate from
        // thumbnails and previews of the same file.
        String boxFileTag = getBoxFileTag(JCDbManager.getInstance().getLoginUserId(), boxCode, CacheConsts.ImageType.IMAGE_ORIGINAL, md5, size, remotePath, localPath);
        CacheUtils.debugMsg(TAG, "tryDisplayImageOriginal() 【" + boxFileTag + "|" + localPath + "|" + remotePath + "】");
        if (view == null) {
            // With no view, the listener still gets onStart followed by a failed onResult with
            // error code -1, and nothing else runs.
            if (listener != null) {
                listener.onStart(view, boxCode, remotePath);
                listener.onResult(view, boxCode, remotePath, false, -1, null);
            }
            return;
        }
        // The remote path is preferred over the local one for deciding the file's type and icon.
        String absPath = localPath;
        if (!TextUtils.isEmpty(remotePath)) {
            absPath = remotePath;
        }
        int iconResId = FileUtil.getFileIconResId(absPath);
        // Files in the trash are let through whatever their extension, and are then checked
        // against the local path below.
        if (!TextUtils.isEmpty(absPath) && (JCBoxManager.isTrashedFile(remotePath) || FileUtil.isImage(absPath) || FileUtil.isVideo(absPath))) {
            // 是影像视频
            if (JCBoxManager.isTrashedFile(remotePath) && !FileUtil.isImage(localPath) && !FileUtil.isVideo(localPath)) {
                // 如果是回收站视频，并且本地不是影像
                view.setTag(IMAGEVIEW_KEY, null);
                // A trashed item whose local path is neither an image nor a video shows the local
                // file's type icon instead of a preview.
                view.setImageResource(FileUtil.getFileIconResId(localPath));
                CacheUtils.errorMsg(TAG, "displayImage() not video or image file !");
                return;
            }

            // This path only reads from memory and disk: tryLoadImageOriginal never starts a
            // download, and uses the preview placeholder for loading, empty and failed states.
            tryLoadImageOriginal(view, boxCode, boxFileTag, remotePath, localPath, "", CacheConsts.ImageType.IMAGE_ORIGINAL, CacheConsts.LoadType.DEFAULT,
                    R.mipmap.icon_preview_place_holder, R.mipmap.icon_preview_place_holder, R.mipmap.icon_preview_place_holder,
                    listener);
        } else {
            // Non-media files get their type icon, and the tag is cleared so no earlier load can
            // replace it.
            view.setTag(IMAGEVIEW_KEY, null);
            view.setImageResource(iconResId);
            CacheUtils.errorMsg(TAG, "displayImage() not video or image file !");
        }
    }

    /**
     * @param view
     * @param boxCode         外盒序列号
     * @param imgType         图片类型
     * @param loadType        加载类型
     * @param md5             外盒文件md5
     * @param size            外盒文件大小
     * @param remotePath      外盒下载路径
     * @param remoteLastModify 外盒文件最后修改时间
     * @param localPath       本地文件路径
     * @param localLastModify  本地文件最后修改时间
     * @param loadingResId    加载时显示图片
     * @param emptyResId      404时显示图片
     * @param failedResId     异常时显示图片
     * @param listener        针对操作结果回调
     */
    public void displayImage(ImageView view, String boxCode, CacheConsts.ImageType imgType, CacheConsts.LoadType loadType,
                             String md5, long size, String remotePath, long remoteLastModify, String localPath, long localLastModify,
                             int loadingResId, int emptyResId, int failedResId, LoadImageListener listener) {
        // Same as the full overload with no local thumbnail path.
        displayImage(view, boxCode, imgType, loadType,
                md5, size, remotePath, remoteLastModify, localPath, localLastModify, null,
                loadingResId, emptyResId, failedResId, listener);
    }

    /**
     * @param view
     * @param boxCode         外盒序列号
     * @param imgType         图片类型
     * @param loadType        加载类型
     * @param md5             外盒文件md5
     * @param size            外盒文件大小
     * @param remotePath      外盒下载路径
     * @param remoteLastModify 外盒文件最后修改时间
     * @param localPath       本地文件路径
     * @param localLastModify  本地文件最后修改时间
     * @param thumbPath       缩略图本地地址
     * @param loadingResId    加载时显示图片
     * @param emptyResId      404时显示图片
     * @param failedResId     异常时显示图片
     * @param listener        针对操作结果回调
     */
    public void displayImage(ImageView view, String boxCode, CacheConsts.ImageType imgType, CacheConsts.LoadType loadType,
                             String md5, long size, String remotePath, long remoteLastModify, String localPath, long localLastModify, String thumbPath,
                             int loadingResId, int emptyResId, int failedResId, LoadImageListener listener) {
        // A negative user id becomes 0 inside getBoxFileTag.
        long user = JCDbManager.getInstance().getLoginUserId();
        String boxFileTag = getBoxFileTag(user, boxCode, imgType, md5, size, remotePath, localPath);
        if (view == null) {
            if (listener != null) {
                listener.onStart(view, boxCode, remotePath);
                listener.onResult(view, boxCode, remotePath, false, -1, null);
            }
            return;
        }

        // Here the remote path is also preferred for type detection, with the local path used only
        // when the remote one is empty.
        String absPath = remotePath;
        if (TextUtils.isEmpty(remotePath)) {
            absPath = localPath;
        }
        int iconResId = FileUtil.getFileIconResId(absPath);
        if (!TextUtils.isEmpty(absPath) && (JCBoxManager.isTrashedFile(remotePath) || FileUtil.isImage(absPath) || FileUtil.isVideo(absPath))) {
            // 是影像视频
            if (JCBoxManager.isTrashedFile(remotePath) && !FileUtil.isImage(localPath) && !FileUtil.isVideo(localPath)) {
                // 如果是回收站视频，并且本地不是影像
                view.setTag(IMAGEVIEW_KEY, null);
                view.setImageResource(FileUtil.getFileIconResId(localPath));
                CacheUtils.errorMsg(TAG, "displayImage() not video or image file !");
                return;
            }

            // A null load type becomes DEFAULT. The empty id comes before the loading id to match
            // loadImage's parameter order.
            loadImage(view, boxCode, boxFileTag, remotePath, localPath, thumbPath, imgType, loadType == null ? CacheConsts.LoadType.DEFAULT : loadType,
                    emptyResId, loadingResId, failedResId, listener, md5);
        } else {
            // Non-media files show their type icon directly and clear the tag, so a late result
            // for this view is ignored.
            view.setTag(IMAGEVIEW_KEY, null);
            view.setImageResource(iconResId);
            CacheUtils.errorMsg(TAG, "displayImage() not video or image file !");
        }
    }

    /**
     * 生成图片缓存标识：有md5和大小时按文件内容标识，否则按远程或本地路径标识
     */
    private String getBoxFileTag(long user, String boxCode, CacheConsts.ImageType imgType, String md5, long size,
                                 String remotePath, String localPath) {
        // The tag keys both memory caches and CacheUtils' disk paths, so changing its format
        // orphans existing cache files. Example: user 12, box "B1", size 2048, md5 "abc" gives
        // "12@B1@<type value>@2048@abc".
        if (imgType == null) {
            imgType = CacheConsts.ImageType.IMAGE_THUMB;
        }
        if (user < 0) {
            user = 0;
        }
        if (TextUtils.isEmpty(boxCode)) {
            boxCode = "";
        }
        if (md5 == null) {
            md5 = "";
        }
        if (size < 0) {
            size = 0;
        }
        // Content identity needs both a non-empty md5 and a positive size; otherwise the file is
        // keyed by its path.
        if (!TextUtils.isEmpty(md5) && size > 0) {
            return user + "@" + boxCode + "@" + imgType.value + "@" + size + "@" + md5;
        }
        // Without content identity the remote path wins. Example: no md5, remote "/a/b.jpg", size
        // 0 gives "12@B1@<type value>@0@:r|/a/b.jpg".
        String pathTag = "";
        if (!TextUtils.isEmpty(remotePath)) {
            pathTag = "r|" + remotePath;
        }
        if (TextUtils.isEmpty(pathTag)) {
            pathTag = "l|" + localPath;
        }
        return user + "@" + boxCode + "@" + imgType.value + "@" + size + "@" + md5 + ":" + pathTag;
    }

    /**
     * Returns false only when both paths are empty; the display methods ignore the result. Memory
     * hits and empty paths finish synchronously, and everything else ends in a handler message.
     */
    private boolean loadImage(final ImageView imageView, final String boxCode, final String boxFileTag, final String remotePath,
                              final String localPath, final String localThumbPagh, CacheConsts.ImageType imgType, CacheConsts.LoadType loadType,
                              int emptyResId, int loadingResId, int failedResId, LoadImageListener listener, final String md5) {
        // onStart fires before any check, so even an empty-path request reports a start before its
        // failed result.
        if (listener != null) {
            listener.onStart(imageView, boxCode, remotePath);
        }

        // Step.1设置占位图
        if (emptyResId <= 0) {
            // Placeholders left unset default by image type: previews and thumbnails get their own
            // holder image, while originals get -1, meaning no placeholder is set.
            switch (imgType) {
                case IMAGE_PREVIEW:
                    emptyResId = R.mipmap.icon_preview_place_holder;
                    break;
                case IMAGE_THUMB:
                    emptyResId = R.mipmap.icon_place_holder;
                    break;
                case IMAGE_ORIGINAL:
                    emptyResId = -1;
                    break;
            }
        }
        if (loadingResId <= 0) {
            switch (imgType) {
                case IMAGE_PREVIEW:
                    loadingResId = R.mipmap.icon_preview_place_holder;
                    break;
                case IMAGE_THUMB:
                    loadingResId = R.mipmap.icon_place_holder;
                    break;
                case IMAGE_ORIGINAL:
                    loadingResId = -1;
                    break;
            }
        }

        // Step.2数据合法性检查
        if (TextUtils.isEmpty(remotePath) && TextUtils.isEmpty(localPath)) {
            loadEmptyImage(imageView, boxCode, boxFileTag, remotePath, emptyResId, loadingResId, failedResId, listener);
            CacheUtils.errorMsg(TAG, "loadImage() failed,  path is empty.");
            return false;
        }

        // Step.3设置加载中的动图
        if (imageView != null && loadingResId > 0) {
            // The loading placeholder stays until a handler sets the final image, or until a
            // memory hit replaces it just below.
            imageView.setImageResource(loadingResId);
        }

        // Step.4先尝试从内存获取
        boolean isLoadOnMemFinish = false;
        // ONLY_LOCAL falls through to DEFAULT, so all three known load types check memory first;
        // any other value skips memory.
        switch (loadType) {
            case ONLY_LOCAL:
                // 只加载本地图片
            case DEFAULT:
                // 网络加载本地获取，都尝试使用内存缓存
                isLoadOnMemFinish = loadFromMem(imageView, boxCode, boxFileTag, remotePath, localPath, localThumbPagh, imgType, listener);
                break;
            case ONLY_MEM:
                isLoadOnMemFinish = loadFromMem(imageView, boxCode, boxFileTag, remotePath, localPath, localThumbPagh, imgType, listener);
                break;
            default:
                break;
        }

        // On a hit, loadFromMem has already set the bitmap and called onResult.
        if (imageView != null && isLoadOnMemFinish) {
            /**
             * 内存加载成功
             */
            imageView.setTag(IMAGEVIEW_KEY, null);
            return true;
        } else if (!isLoadOnMemFinish && loadType == CacheConsts.LoadType.ONLY_MEM) {
            /**
             * 只从内存加载失败
             */
            loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Empty on load onlyMem", DOWNLOAD_IMAGE_EMPTY);
            return true;
        }

        // Tags the view with boxFileTag and returns false when a load for that tag is already
        // running. This makes only the first request start disk or remote work, while later views
        // just wait for the shared result.
        boolean isRequest = saveRequestInfo(imageView, boxCode, boxFileTag, remotePath, imgType, emptyResId, loadingResId, failedResId, listener);
        CacheUtils.errorMsg(TAG, "saveRequestInfo() isRequest=" + isRequest);
        if (!isRequest) {
            // 重复请求
            return true;
        }

        // Step.5加载本地或下载,注意顺序有优先级关系
        loadFromDiskOrBox(boxCode, boxFileTag, remotePath, localPath, localThumbPagh, imgType, loadType, md5);
        return true;
    }

    /**
     * Mirrors loadImage without default placeholders, and ends in a disk-only load instead of
     * loadFromDiskOrBox.
     */
    private void tryLoadImageOriginal(ImageView imageView, String boxCode, String boxFileTag, String remotePath,
                                      String localPath, String localThumbPath, CacheConsts.ImageType imgType, CacheConsts.LoadType loadType,
                                      int emptyResId, int loadingResId, int failedResId, LoadImageListener listener) {
        CacheUtils.debugMsg(TAG, "tryLoadImageOriginal() 【" + boxFileTag + "|" + localPath + "|" + localThumbPath + "】");
        if (listener != null) {
            listener.onStart(imageView, boxCode, remotePath);
        }

        // 数据合法性检查
        if (TextUtils.isEmpty(remotePath) && TextUtils.isEmpty(localPath)) {
            loadEmptyImage(imageView, boxCode, boxFileTag, remotePath, emptyResId, loadingResId, failedResId, listener);
            CacheUtils.errorMsg(TAG, "loadImage() failed,  path is empty.");
            return;
        }

        // 设置加载中的图片
        if (imageView != null && loadingResId > 0) {
            imageView.setImageResource(loadingResId);
        }

        // 先尝试从内存获取
        boolean isLoadOnMemFinish = false;
        // All three load types consult memory; loadFromMem skips GIF originals, which are only
        // ever loaded from files.
        switch (loadType) {
            case ONLY_MEM:
            case DEFAULT:
            case ONLY_LOCAL:
                isLoadOnMemFinish = loadFromMem(imageView, boxCode, boxFileTag, remotePath, localPath, localThumbPath, imgType, listener);
                break;
            default:
                break;
        }

        if (imageView != null && isLoadOnMemFinish) {
            imageView.setTag(IMAGEVIEW_KEY, null);
            return;
        }
        // Same as in loadImage: an ONLY_MEM miss only affects views already waiting on this tag.
        if (!isLoadOnMemFinish && loadType == CacheConsts.LoadType.ONLY_MEM) {
            loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Empty on load onlyMem", DOWNLOAD_IMAGE_EMPTY);
            return;
        }

        // A duplicate request for a tag already loading just adds its view to the waiters and
        // returns.
        boolean isRequest = saveRequestInfo(imageView, boxCode, boxFileTag, remotePath, imgType, emptyResId, loadingResId, failedResId, listener);
        CacheUtils.errorMsg(TAG, "saveRequestInfo() isRequest=" + isRequest);
        if (!isRequest) {
            // 重复请求
            return;
        }

        // Only DEFAULT and ONLY_LOCAL reach a disk read; any failure there is reported as
        // DOWNLOAD_IMAGE_FAILED.
        tryLoadOriginalFromDisk(boxCode, boxFileTag, remotePath, localPath, localThumbPath, imgType, loadType);
    }

    /**
     * 在后台线程从本地加载原图，失败则通知加载失败
     */
    @SuppressLint("CheckResult")
    private void tryLoadOriginalFromDisk(String boxCode, String boxFileTag, String remotePath, String localPath,
                                         String localThumbPath, CacheConsts.ImageType imgType, CacheConsts.LoadType loadType) {
        // An empty cache path means no cache location can be found for the tag, so the load ends
        // as empty before any background work.
        String distFilePath = CacheUtils.findCacheFilePath(boxFileTag, imgType);
        CacheUtils.debugMsg(TAG, "tryLoadOriginalFromDisk() 【" + boxFileTag + "|" + localPath + "|" + remotePath + "|" + distFilePath + "】");
        if (TextUtils.isEmpty(distFilePath)) {
            loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Empty distFilePath!", DOWNLOAD_IMAGE_EMPTY);
            return;
        }
        // observeOn moves the emission of the single item onto an io thread, so the disk read and
        // decode run off the caller's thread. The subscription itself is not kept.
        Observable.just(1).observeOn(Schedulers.io()).subscribe(integer -> {
            boolean isFromLocal = false;
            switch (loadType) {
                case DEFAULT:
                case ONLY_LOCAL:
                    // loadFromDisk dispatches the success result itself, so only the failure case
                    // needs handling after it.
                    isFromLocal = loadFromDisk(boxCode, boxFileTag, remotePath, localPath, localThumbPath, imgType);
                    break;
                default:
                    break;
            }
            CacheUtils.debugMsg(TAG, "TEST_IMAGE:tryLoadOriginalFromDisk() loadFromDisk isLoadSuccess " + isFromLocal);
            if (!isFromLocal) {
                // DOWNLOAD_IMAGE_FAILED makes the handler prefer the failed placeholder over the
                // empty one.
                loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Load original failed!", DOWNLOAD_IMAGE_FAILED);
            }
        });
    }

    /**
     * Step.2:Step.3加载本地,若不存在则外盒加载
     *
     * @param boxCode
     * @param boxFileTag
     * @param remotePath
     * @param loadType
     * @param md5
     */
    private void loadFromDiskOrBox(final String boxCode, final String boxFileTag, final String remotePath, final String localPath, final String localThumbPath,
                                   CacheConsts.ImageType imgType, CacheConsts.LoadType loadType, final String md5) {
        // Final cache file for this tag; a download is written elsewhere first and renamed into it
        // only after it completes.
        final String distFilePath = CacheUtils.findCacheFilePath(boxFileTag, imgType);
        if (TextUtils.isEmpty(distFilePath)) {
            loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Empty distFilePath!", DOWNLOAD_IMAGE_EMPTY);
            return;
        }
        File distFile = new File(distFilePath);
        CacheUtils.debugMsg(TAG, "loadFromDiskOrBox()【" + boxFileTag + "-" + loadType + "】>>> " + distFilePath + "|isExistAndFile :" + (distFile.exists() && distFile.isFile()));

        // 后台文件下载地址
        final String distTmpFilePath = distFilePath + "." + System.currentTimeMillis() + ".fxyh";
        final File tmpDwFile = new File(distTmpFilePath);
        CacheUtils.debugMsg(TAG, "downLoadImage() 【" + boxFileTag + "】>>> " + distTmpFilePath);

        boolean fromExecutor = true;
        // Originals get a one-off executor and their own transfer path. Thumbnails and previews
        // share the fixed pool and the single download worker.
        if (CacheConsts.ImageType.IMAGE_ORIGINAL == imgType) {
            fromExecutor = false;
        } else {
            fromExecutor = true;
        }

        if (fromExecutor) {
            // Runs on the pool because disk reads and decoding can be slow.
            executorService.execute(() -> {
                boolean isFromLocal = false;
                switch (loadType) {
                    case ONLY_LOCAL:
                        // 只加载本地图片
                    case DEFAULT:
                        // 尝试从本地加载
                        isFromLocal = loadFromDisk(boxCode, boxFileTag, remotePath, localPath, localThumbPath, imgType);
                        break;
                    case ONLY_MEM:
                        // 上面已有处理，这里不可能触发
                        break;
                    default:
                        break;
                }

                // A disk hit has already been dispatched inside loadFromDisk.
                if (isFromLocal) {
                    CacheUtils.debugMsg(TAG, "downLoadImage() finished,load succeed from cache.");
                    return;
                } else if (loadType == CacheConsts.LoadType.ONLY_LOCAL || loadType == CacheConsts.LoadType.ONLY_MEM) {
                    // 只用本地或只用内存，则停止加载
                    loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Empty on load " + loadType, DOWNLOAD_IMAGE_EMPTY);
                    return;
                } else if (TextUtils.isEmpty(remotePath)) {
                    // With no remote path there is nothing to download, so a disk miss under
                    // DEFAULT also ends as empty.
                    loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Empty on load " + loadType, DOWNLOAD_IMAGE_EMPTY);
                    return;
                }

                // Step.4:Step.5从外盒下载
                checkInInitDownloadTmpFile(tmpDwFile);
                CacheUtils.debugMsg(TAG, "开始加载：" + boxFileTag);
                // Queues the download for the worker thread; the views stay registered under the
                // tag until its result arrives.
                newThumbOrPreviewTask(new RemoteImageTask(boxFileTag, distFilePath, boxCode, remotePath, distTmpFilePath, imgType, tmpDwFile, md5));
            });
        } else {
            // A new single-thread executor per original load; calling shutdown after submitting
            // still lets the queued task run, and the thread then ends.
            ExecutorService originalExecutor = Executors.newSingleThreadExecutor();
            originalExecutor.execute(() -> {
                boolean isFromLocal = false;
                switch (loadType) {
                    case ONLY_LOCAL:
                        // 只加载本地图片
                    case DEFAULT:
                        // 尝试从本地加载
                        isFromLocal = loadFromDisk(boxCode, boxFileTag, remotePath, localPath, localThumbPath, imgType);
                        break;
                    case ONLY_MEM:
                        // 上面已有处理，这里不可能触发
                        break;
                    default:
                        break;
                }

                if (isFromLocal) {
                    CacheUtils.debugMsg(TAG, "downLoadImage() finished,load succeed from cache.");
                    return;
                } else if (loadType == CacheConsts.LoadType.ONLY_LOCAL || loadType == CacheConsts.LoadType.ONLY_MEM) {
                    // 只用本地或只用内存，则停止加载
                    loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Empty on load " + loadType, DOWNLOAD_IMAGE_EMPTY);
                    return;
                } else if (TextUtils.isEmpty(remotePath)) {
                    loadImageFailed(boxCode, boxFileTag, remotePath, null, -1, "Empty on load " + loadType, DOWNLOAD_IMAGE_EMPTY);
                    return;
                }

                // Step.4:Step.5从外盒下载
                checkInInitDownloadTmpFile(tmpDwFile);
                CacheUtils.debugMsg(TAG, "开始加载原图：" + boxFileTag);
                // Originals skip the queue and the worker; runOriginalTask replaces any original
                // transfer already running.
                runOriginalTask(new RemoteImageOriginalTask(boxFileTag, distFilePath, boxCode, remotePath, distTmpFilePath, imgType, tmpDwFile, md5));
            });
            originalExecutor.shutdown();
        }
    }

    /**
     * Step.2:Step.3加载本地,成功返回true,失败false
     *
     * @param boxCode
     * @param boxFileTag
     * @param remotePath
     * @param localPath
     * @param localThumbPath
     * @param imgType
     * @return
     */
    private boolean loadFromDisk(final String boxCode, final String boxFileTag, final String remotePath,
                                 final String localPath, final String localThumbPath, CacheConsts.ImageType imgType) {
        // Returns true only after it has dispatched a success result. A false return leaves the
        // waiters registered, so the caller must report failure or start a download.
        CacheUtils.debugMsg(TAG, "loadFromDisk() " + boxFileTag + ",localPath:" + localPath + ",remotePath:" + remotePath);
        // The remote path is preferred for the GIF check, with the local path as fallback.
        String absUrl = remotePath;
        if (TextUtils.isEmpty(remotePath)) {
            absUrl = localPath;
        }

        // GIF originals are handled as files, not decoded bitmaps, so the handler can animate them
        // through Glide; the cache file is tried first, then the local file.
        if (CacheConsts.ImageType.IMAGE_ORIGINAL.equals(imgType) && FileUtil.isGif(absUrl)) {
            File cacheFile = getCacheFileFromDisk(boxFileTag, remotePath, localPath, localThumbPath, imgType);
            CacheUtils.debugMsg(TAG, "loadFromDisk() is gif !cacheFile=" + cacheFile);
            if (cacheFile != null) {
                loadFileSuccess(boxCode, boxFileTag, remotePath, imgType, cacheFile, "gif");
                return true;
            }
            if (!TextUtils.isEmpty(localPath)) {
                File localFile = new File(localPath);
                if (localFile.exists() && localFile.isFile()) {
                    loadFileSuccess(boxCode, boxFileTag, remotePath, imgType, localFile, "gif");
                    return true;
                }
            }
        } else {
            // Non-GIF loads go through the cache file, local thumbnail, media store and local file
            // in turn.
            Bitmap bitmap = getCacheBitmapFromDisk(boxFileTag, remotePath, localPath, localThumbPath, imgType);
            if (bitmap != null) {
                loadImageSuccess(boxCode, boxFileTag, remotePath, imgType, bitmap);
                return true;
            }
        }
        return false;
    }

    /**
     * Step.3:本地加载图片
     *
     * @param boxFileTag
     * @param remotePath
     * @param localPath
     * @param localThumbPath
     * @param imgType
     * @return
     */
    private Bitmap getCacheBitmapFromDisk(String boxFileTag, String remotePath, String localPath, String localThumbPath, CacheConsts.ImageType imgType) {
        // Returns a decoded bitmap or null. Each source is tried only while the previous one gave
        // an invalid bitmap, which means null or zero size.
        Bitmap bitmap = null;
        // A file counts as a video if either path looks like one; videos skip the local thumbnail
        // and direct decode and get a frame extracted instead.
        boolean isVideo = FileUtil.isVideo(remotePath) || FileUtil.isVideo(localPath);
        CacheUtils.debugMsg(TAG, "getCacheBitmapFromDisk() 【" + boxFileTag + "|" + localPath + "|" + localThumbPath + "|isVideo:" + isVideo + "】");
        //从缓存，找位图？
        if (CacheUtils.isCacheFileExists(boxFileTag, imgType) && CacheUtils.getFileSize(boxFileTag, imgType) > 0) {
            bitmap = CacheUtils.getBitmap(boxFileTag, imgType);
        }
        // A non-video original missing from the cache is decoded straight from the local path. It
        // returns without the later fallbacks and without caching, and addBitmapToCache ignores
        // originals anyway.
        if (isInvaildBitmap(bitmap) && CacheConsts.ImageType.IMAGE_ORIGINAL == imgType && !isVideo) {
            // 本地原图直接解码显示
            return CacheUtils.getDecodeImage(boxFileTag, localPath, imgType);
        } else {
            // 其他：依次尝试本地缩略图、系统媒体库、本地文件
            if (isInvaildBitmap(bitmap) && !TextUtils.isEmpty(localThumbPath) && !isVideo) {
                File thunthFile = new File(localThumbPath);
                if (thunthFile.exists() && thunthFile.isFile() && thunthFile.canRead()) {
                    bitmap = CacheUtils.getDecodeImage(boxFileTag, localThumbPath, imgType);
                    if (bitmap != null) {
                        CacheUtils.debugMsg(TAG, "getCacheBitmapFromDisk()  getBitMapFrom data Thumbath :  w" + bitmap.getWidth() + "h" + bitmap.getHeight());
                    } else {
                        CacheUtils.debugMsg(TAG, "getCacheBitmapFromDisk()  getBitMapFrom data Thumbath :  " + " is null");
                    }
                }
            }
            if (isInvaildBitmap(bitmap)) {
                // 尝试从系统媒体库或视频帧获取
                bitmap = getCacheBitmapFromMediaDb(boxFileTag, localPath, imgType, isVideo);
                bitmap = CacheUtils.scaleBitmap(bitmap, imgType);
                if (bitmap != null) {
                    CacheUtils.debugMsg(TAG, "getCacheBitmapFromDisk() getBitMapFrom MediaDb ThumbFile :  w" + bitmap.getWidth() + "h" + bitmap.getHeight() + " | " + localPath);
                } else {
                    CacheUtils.debugMsg(TAG, "getCacheBitmapFromDisk() getBitMapFrom MediaDb ThumbFile :  " + " is null" + " | " + localPath);
                }
            }
            if (isInvaildBitmap(bitmap)) {
                // The last fallback decodes the local file itself.
                bitmap = getCacheBitmapFromLocalFile(boxFileTag, localPath, imgType);
                if (bitmap != null) {
                    CacheUtils.debugMsg(TAG, "getCacheBitmapFromDisk() getBitMapFrom LocalFile  :  w" + bitmap.getWidth() + "h" + bitmap.getHeight() + " | " + localPath);
                } else {
                    CacheUtils.debugMsg(TAG, "getCacheBitmapFromDisk() getBitMapFrom LocalFile  :  " + " is null" + " | " + localPath);
                }
            }

            if (!isInvaildBitmap(bitmap)) {
                // Only successful loads are cached in memory, so the next request with the same
                // tag can finish in loadFromMem.
                addBitmapToCache(boxFileTag, imgType, bitmap);

                CacheUtils.debugMsg(TAG, "从本地读取图片命中 getCacheBitmap() " + boxFileTag + ">>> succeed | " + localPath);
                return bitmap;
            } else {
                CacheUtils.debugMsg(TAG, "getCacheBitmap() " + boxFileTag + ">>> failed!!! | " + localPath);
                return null;
            }
        }
    }

    /**
     * Step.3:本地加载gif
     *
     * @param boxFileTag
     * @param remotePath
     * @param localPath
     * @param localThumbPath
     * @param imgType
     * @return
     */
    private File getCacheFileFromDisk(String boxFileTag, String remotePath, String localPath, String localThumbPath, CacheConsts.ImageType imgType) {
        // A zero-length cache file counts as missing, so the GIF path falls back to the local
        // file.
        File cacheFile = CacheUtils.ifCacheFileExistsGetIt(boxFileTag, imgType);
        if (cacheFile != null && cacheFile.length() > 0) {
            return cacheFile;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the local path is empty, unreadable or not found. For videos it extracts a
     * frame; for images it looks up the file's row in MediaStore by its DATA path and decodes the
     * path stored there.
     */
    private Bitmap getCacheBitmapFromMediaDb(String boxFileTag, final String localPath, CacheConsts.ImageType imgType, final boolean isVideo) {
        CacheUtils.debugMsg(TAG, "getCacheBitmapFromMediaDb() isVideo:" + isVideo + "|" + localPath);
        if (TextUtils.isEmpty(localPath)) {
            CacheUtils.errorMsg(TAG, "getCacheBitmapFromMediaDb() failed, path is empty.");
            return null;
        }
        File file = new File(localPath);
        CacheUtils.debugMsg(TAG, "getCacheBitmapFromMediaDb() 【" + localPath + "】");

        if (file.exists() && file.isFile() && file.canRead()) {
            if (isVideo) {
                return getVideoThumbnail(localPath);
            }
            ContentResolver cr = MyApplication.getInstance().getContentResolver();
            final String[] THUMB_PROJECTION = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            Bitmap thumbMap = null;
            String thumbPath = null;
            try {
                cursor = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, THUMB_PROJECTION,
                        MediaStore.Images.Media.DATA + " = ?",
                        new String[]{localPath}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    CacheUtils.debugMsg(TAG, "getCacheBitmapFromMediaDb() thumbPath query result:  " + cursor.getCount() + "|" + localPath);
                    // A fresh cursor sits at position -1, before the first row, so it has to move
                    // once before getString can read the row.
                    if (-1 == cursor.getPosition()) {
                        cursor.moveToNext();
                    }
                    thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }

                CacheUtils.debugMsg(TAG, "getCacheBitmapFromMediaDb() thumbPath query result:  " + thumbPath + " | " + localPath);
                if (!TextUtils.isEmpty(thumbPath)) {
                    File thumFile = new File(thumbPath);
                    if (thumFile.exists() && thumFile.isFile()) {
                        // The path read from MediaStore is decoded only if that file still exists.
                        thumbMap = CacheUtils.getDecodeImage(boxFileTag, thumbPath, imgType);
                    }
                }
            } catch (Exception e) {
                // Query or decode errors are logged and give a null result, so the caller moves on
                // to its next fallback.
                CacheUtils.errorMsg(TAG, "getCacheBitmapFromMediaDb() query from system media error ," + e.toString());
            } finally {
                // The cursor is closed in finally, whether the query succeeded or threw.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            CacheUtils.debugMsg(TAG, "getCacheBitmapFromMediaDb() result bitmap = " + thumbMap);
            return thumbMap;
        }
        CacheUtils.errorMsg(TAG, "getCacheBitmapFromMediaDb() failed, file is invalid." + "|" + localPath);
        return null;
    }

    /**
     * Returns null for an empty path or a file that is missing, not a regular file, or unreadable;
     * otherwise it decodes through CacheUtils for the given type.
     */
    private Bitmap getCacheBitmapFromLocalFile(String boxFileTag, String localPath, CacheConsts.ImageType imgType) {
        CacheUtils.debugMsg(TAG, "getCacheBitmapFromLocalFile() " + localPath + ",type = " + imgType);

        if (TextUtils.isEmpty(localPath)) {
            CacheUtils.errorMsg(TAG, "getCacheBitmapFromLocalFile() failed, path is empty.");
            return null;
        }
        File file = new File(localPath);
        if (file.exists() && file.isFile() && file.canRead()) {
            return CacheUtils.getDecodeImage(boxFileTag, localPath, imgType);
        }
        CacheUtils.errorMsg(TAG, "getCacheBitmapFromLocalFile() failed, file is invalid.");
        return null;
    }

    /**
     * Any exception during extraction is caught and gives null, so a bad video just falls through
     * to the next source.
     */
    private Bitmap getVideoThumbnail(String path) {
        Bitmap bitmap = null;
        CacheUtils.debugMsg(TAG, "getVideoThumbnail() 【" + path + "】");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            try {
                return getFrameViaFfmmr(file);
            } catch (Exception e) {
                CacheUtils.errorMsg(TAG, "getVideoThumbnail() 【" + path + "】 failed," + e.toString());
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Uses the embedded picture when the container has one. Otherwise it takes the frame closest
     * to FRAME_AT, and returns null on any failure.
     */
    private Bitmap getFrameViaFfmmr(File videoFile) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile.getAbsolutePath());

            byte[] pic = retriever.getEmbeddedPicture();
            if (pic != null) {
                JCLog.i(TAG, String.format("getVideoThumbnail (%s) from embedded picture", videoFile.getName()));
                return BitmapFactory.decodeByteArray(pic, 0, pic.length);
            }
            JCLog.i(TAG, String.format("getVideoThumbnail (%s) from frame at %s", videoFile.getName(), FRAME_AT));
            // OPTION_CLOSEST picks the frame nearest the given time, not just the nearest sync
            // frame.
            return retriever.getFrameAtTime(FRAME_AT, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception ex) {
            JCLog.w(TAG, String.format("getVideoThumbnail (%s) failed. %s.", videoFile.getName(), ex.getMessage()));
            ex.printStackTrace();
            return null;
        } finally {
            // The retriever is released in finally on every path; release is wrapped because it
            // can declare IOException.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Sums the disk cache bytes and the LRU's byte total; bitmaps held in the soft preview cache
     * are not counted.
     */
    public long getCacheSize() {
        long diskSize = CacheUtils.getCacheDirectorySize();
        long memSize = mLruImageCache != null ? mLruImageCache.size() : 0;
        long size = diskSize + memSize;
        CacheUtils.debugMsg(TAG, "getCacheSize() " + size);
        return size;
    }

    /**
     * Memory is cleared first, then disk; the return value reflects only the disk deletion.
     */
    public boolean clearCache() {
        CacheUtils.debugMsg(TAG, "clearCache() ");
        // 清理动态内存、
        clearMemCache();
        // 清理磁盘缓存
        return clearDiskCache();
    }

    /**
     * Both caches are created in init, so this needs init to have run first.
     */
    public void clearMemCache() {
        CacheUtils.debugMsg(TAG, "clearMemCache() ");
        mLruImageCache.evictAll();
        synchronized (mSoftImageCache) {
            mSoftImageCache.clear();
        }
    }

    public boolean clearDiskCache() {
        return CacheUtils.deleteCacheDirectory();
    }

    /**
     * Originals are never kept in memory, so removing one does nothing.
     */
    public void removeMemoryBitmap(String boxFileTag, CacheConsts.ImageType imgType) {
        CacheUtils.debugMsg(TAG, "removeMemoryBitmap() " + boxFileTag);
        switch (imgType) {
            case IMAGE_PREVIEW:
                synchronized (mSoftImageCache) {
                    mSoftImageCache.remove(boxFileTag);
                }
                break;
            case IMAGE_THUMB:
                mLruImageCache.remove(boxFileTag);
                break;
            case IMAGE_ORIGINAL:
                break;
        }
    }

    /**
     * Deletes any leftover temp file. If the parent path exists but is not a directory, it is
     * deleted so mkdirs can create the directory.
     */
    private boolean checkInInitDownloadTmpFile(File tmpDwFile) {
        CacheUtils.debugMsg(TAG, "checkInInitDownloadTmpFile() >>>> " + ((tmpDwFile != null) ? (tmpDwFile).getPath() : " is null."));
        if (tmpDwFile == null) {
            CacheUtils.errorMsg(TAG, "checkInInitDownloadTmpFile() failed, file is null.");
            return false;
        }

        if (tmpDwFile.exists()) {
            tmpDwFile.delete();
        }
        if (tmpDwFile.getParentFile().exists() && !tmpDwFile.getParentFile().isDirectory()) {
            tmpDwFile.getParentFile().delete();
        }
        if (!tmpDwFile.getParentFile().exists()) {
            tmpDwFile.getParentFile().mkdirs();
        }
        return true;
    }

    /**
     * Forgets the waiters for a tag without any callback, so their listeners get no onResult for
     * this load.
     */
    private void loadImageCancel(String boxFileTag) {
        CacheUtils.debugMsg(TAG, "loadImageCancel() [" + boxFileTag + "]");
        synchronized (mLoadingUrlMap) {
            mLoadingUrlMap.remove(boxFileTag);
        }
    }

    /**
     * Removes every waiter for the tag, but notifies only views still tagged with it and visible;
     * the others are dropped without a callback.
     */
    private void loadImageFailed(String boxCode, String boxFileTag, String remotePath, Exception e, int errCode, String ms, int msgWhat) {
        CacheUtils.debugMsg(TAG, "loadImageFailed() [" + remotePath + "] err:" + ((e != null) ? e.getMessage() : "is null.") + ", msg :" + ms + ",code:" + msgWhat);
        ArrayList<ViewListenerEntity> listeners = null;
        ImageType imgType = null;
        synchronized (mLoadingUrlMap) {
            listeners = mLoadingUrlMap.remove(boxFileTag);
        }
        // Obtain callbacks sync.
        if (listeners != null && !listeners.isEmpty()) {
            for (ViewListenerEntity data : listeners) {
                imgType = data.getType();
                ImageView view = data.getImageView();
                // The tag may have changed since the request if the view was reused for another
                // image, which is why it is checked again here.
                Object tag = view.getTag(IMAGEVIEW_KEY);
                if (tag instanceof String && (tag + "").equals(boxFileTag) && view.getVisibility() == View.VISIBLE) {
                    data.setException(e);
                    data.setExMsg(ms);
                    data.setErrCode(errCode);

                    Message message = new Message();
                    message.what = msgWhat;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            }

            // Restart task.
            if (ImageType.IMAGE_ORIGINAL != imgType) {
                tryRestartTask();
            }
        }
    }

    /**
     * Dispatches a decoded bitmap to every waiting view that is still tagged with this boxFileTag
     * and visible.
     */
    private void loadImageSuccess(String boxCode, String boxFileTag, String remotePath, ImageType imgType, Bitmap bitmap) {
        CacheUtils.errorMsg(TAG, "loadImageSuccess() [" + boxFileTag + "]" + imgType + "|" + bitmap
                + " | bitmap Size=" + (bitmap == null ? "null" : bitmap.getByteCount())
                + " | bitmap rowBytes=" + (bitmap == null ? "null" : bitmap.getRowBytes()));
        // 同步使用任务队列，返回展示"从缓存获取"到的图片
        ArrayList<ViewListenerEntity> listeners = null;
        synchronized (mLoadingUrlMap) {
            listeners = mLoadingUrlMap.remove(boxFileTag);
        }
        // Obtain callbacks sync.
        if (listeners != null && !listeners.isEmpty()) {
            for (ViewListenerEntity data : listeners) {
                ImageView view = data.getImageView();
                String boxTag = data.getRemoteTag();
                Object tag = view.getTag(IMAGEVIEW_KEY);
                String boxKey = "";
                if (tag instanceof String) {
                    boxKey = (String) tag;
                }
                if (!TextUtils.isEmpty(boxKey) && boxKey.equals(boxTag) && view.getVisibility() == View.VISIBLE) {
                    // Clearing the file and file type makes the handler use setImageBitmap, not
                    // Glide.
                    data.setBitmap(bitmap);
                    data.setFile(null);
                    data.setFileType(null);
                    Message message = new Message();
                    message.what = DOWNLOAD_IMAGE_SUCCESS;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            }

            // Restart task.
            if (ImageType.IMAGE_ORIGINAL != imgType) {
                // Wakes the worker after thumbnail and preview results, not after originals, since
                // originals do not use the worker.
                tryRestartTask();
            }
        } else {
            CacheUtils.errorMsg(TAG, "loadImageSuccess() [" + boxFileTag + "]未发现回调列表");
        }
    }

    /**
     * Like loadImageSuccess, but hands over a file and its type so the handler loads it through
     * Glide, which animates GIFs.
     */
    private void loadFileSuccess(String boxCode, String boxFileTag, String remotePath, ImageType imgType, File gifFile, String fileType) {
        JCLog.d(TAG, "loadFileSuccess gifFile=" + gifFile);
        // 同步使用任务队列，返回展示"从缓存获取"到的图片
        ArrayList<ViewListenerEntity> listeners = null;
        synchronized (mLoadingUrlMap) {
            listeners = mLoadingUrlMap.remove(boxFileTag);
        }
        // Obtain callbacks sync.
        if (listeners != null && !listeners.isEmpty()) {
            for (ViewListenerEntity data : listeners) {
                ImageView view = data.getImageView();
                String boxTag = data.getRemoteTag();
                Object tag = view.getTag(IMAGEVIEW_KEY);
                String boxKey = "";
                if (tag instanceof String) {
                    boxKey = (String) tag;
                }
                if (!TextUtils.isEmpty(boxKey) && boxKey.equals(boxTag) && view.getVisibility() == View.VISIBLE) {
                    data.setBitmap(null);
                    data.setFile(gifFile);
                    data.setFileType(fileType);
                    Message message = new Message();
                    message.what = DOWNLOAD_IMAGE_SUCCESS;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            }
            // Restart task.
            if (ImageType.IMAGE_ORIGINAL != imgType) {
                tryRestartTask();
            }
        }
    }

    /**
     * Copies the waiter list under the lock so it can iterate while other threads add waiters.
     * Progress goes to every waiter with no tag or visibility check, and the entry stays in the
     * map.
     */
    private void loadImageProcess(String boxCode, String boxFileTag, String remotePath, ImageType imgType, long total, long current) {
        ArrayList<ViewListenerEntity> listeners = null;
        synchronized (mLoadingUrlMap) {
            listeners = mLoadingUrlMap.get(boxFileTag);
            if (listeners != null) {
                listeners = new ArrayList<>(listeners);
            }
        }
        // Obtain callbacks sync.
        if (listeners != null && !listeners.isEmpty()) {
            for (ViewListenerEntity data : listeners) {
                data.setTotal(total);
                data.setCurrent(current);
                Message message = new Message();
                message.what = DOWNLOAD_IMAGE_PROCESS;
                message.obj = data;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread: shows the empty placeholder, clears the tag and
     * reports a failed result with code -1.
     */
    private void loadEmptyImage(ImageView view, String boxCode, String boxFileTag, final String remotePath,
                                int emptyResId, int loadingResId, int failedResId, LoadImageListener listener) {
        CacheUtils.debugMsg(TAG, "loadEmptyImage() " + boxFileTag);
        if (view != null) {
            if (emptyResId > 0) {
                view.setImageResource(emptyResId);
            }
            view.setTag(IMAGEVIEW_KEY, null);
        }
        if (listener != null) {
            listener.onResult(view, boxCode, remotePath, false, -1, null);
        }
        CacheUtils.debugMsg(TAG, "remote:" + remotePath + " |remote==null");
    }

    /**
     * Builds the entity the handlers use later. It returns true only when it creates the first
     * waiter list for the tag. Example: view A then B ask for tag T, so A returns true and starts
     * the load, B is added and returns false, and a repeat request from A is not added and returns
     * false.
     */
    private boolean saveRequestInfo(final ImageView view, String boxCode, String boxFileTag, String remotePath, CacheConsts.ImageType imgType,
                                    int emptyResId, int loadingResId, int failedResId, final LoadImageListener listener) {
        CacheUtils.debugMsg(TAG, "saveRequestInfo() " + boxFileTag);
        if (view != null) {
            // The tag is set before registering so results can check it; a later request on the
            // same view overwrites it, and this request's result is then ignored for that view.
            view.setTag(IMAGEVIEW_KEY, boxFileTag);
        }
        ViewListenerEntity data = new ViewListenerEntity();
        data.setImageView(view);
        data.setBoxCode(boxCode);

        data.setRemoteTag(boxFileTag);
        data.setRemotePath(remotePath);
        data.setLoadImageListener(listener);

        data.setEmptyResId(emptyResId);
        data.setLoadingResId(loadingResId);
        data.setFailedResId(failedResId);

        data.setType(imgType);
        boolean isShouldDownload = false;
        synchronized (mLoadingUrlMap) {
            ArrayList<ViewListenerEntity> imgList = mLoadingUrlMap.get(boxFileTag);
            if (imgList != null) {
                boolean isTheSame = false;
                for (ViewListenerEntity entity : imgList) {
                    // One view is never listed twice for the same tag, so it cannot get duplicate
                    // results.
                    if (entity.getImageView().equals(view)) {
                        isTheSame = true;
                        break;
                    }
                }
                if (!isTheSame) {
                    imgList.add(data);
                    mLoadingUrlMap.put(boxFileTag, imgList);
                }
                isShouldDownload = false;
            } else {
                imgList = new ArrayList<ViewListenerEntity>();
                imgList.add(data);
                mLoadingUrlMap.put(boxFileTag, imgList);
                isShouldDownload = true;
            }
        }
        return isShouldDownload;
    }

    /**
     * Returns true after showing a cached bitmap and calling onResult synchronously with error
     * code -1. GIF originals always miss here so they can be loaded as animated files.
     */
    private boolean loadFromMem(final ImageView view, final String boxCode, final String boxFileTag, final String remotePath,
                                final String localPath, final String localThumbPagh, CacheConsts.ImageType imgType, LoadImageListener listener) {
        if (CacheConsts.ImageType.IMAGE_ORIGINAL.equals(imgType) && FileUtil.isGif(remotePath)) {
            return false;
        }
        Bitmap bitmap = getBitmapFromCache(imgType, boxFileTag);
        if (!isInvaildBitmap(bitmap)) {
            if (view != null) {
                view.setImageBitmap(bitmap);
                view.setTag(IMAGEVIEW_KEY, null);
            }
            if (listener != null) {
                listener.onResult(view, boxCode, remotePath, true, -1, bitmap);
            }
            return true;
        }
        return false;
    }

    /**
     * Thumbnails are read from the LRU; previews and originals from the soft cache. Invalid
     * entries are removed as they are found.
     */
    private Bitmap getBitmapFromCache(ImageType imgType, String boxFileTag) {
        if (imgType == null) {
            return null;
        }
        Bitmap cacheBitmap = null;
        if (imgType == ImageType.IMAGE_THUMB) {
            cacheBitmap = mLruImageCache.get(boxFileTag);
            if (isInvaildBitmap(cacheBitmap)) {
                mLruImageCache.remove(boxFileTag);
                cacheBitmap = null;
            }
        } else if (imgType == ImageType.IMAGE_PREVIEW || imgType == ImageType.IMAGE_ORIGINAL) {
            synchronized (mSoftImageCache) {
                SoftReference<Bitmap> softReference = mSoftImageCache.get(boxFileTag);
                if (softReference != null) {
                    // A cleared soft reference gives null, which counts as invalid, so the entry
                    // is removed and null is returned.
                    cacheBitmap = softReference.get();
                    if (isInvaildBitmap(cacheBitmap)) {
                        mSoftImageCache.remove(boxFileTag);
                    }
                }
            }
        }
        return cacheBitmap;
    }

    /**
     * Stores a bitmap only when no valid one is cached for the tag. Thumbnails go to the LRU,
     * previews to the soft cache, and originals are not kept.
     */
    private void addBitmapToCache(String boxFileTag, ImageType imgType, Bitmap bitmap) {
        CacheUtils.debugMsg(TAG, "addBitmapToCache() " + boxFileTag);
        switch (imgType) {
            case IMAGE_THUMB:
                Bitmap mLruBitmap = getBitmapFromCache(ImageType.IMAGE_THUMB, boxFileTag);
                if (mLruBitmap == null) {
                    if (bitmap != null) {
                        mLruImageCache.put(boxFileTag, bitmap);
                        CacheUtils.debugMsg(TAG, "CacheSize:" + mLruImageCache.size() + "/" + mLruImageCache.maxSize());
                    }
                }
                break;
            case IMAGE_PREVIEW:
                Bitmap mSoftBitmap = getBitmapFromCache(ImageType.IMAGE_PREVIEW, boxFileTag);
                if (mSoftBitmap == null) {
                    if (bitmap != null) {
                        SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                        synchronized (mSoftImageCache) {
                            mSoftImageCache.put(boxFileTag, softReference);
                        }
                    }
                }
                break;
            case IMAGE_ORIGINAL:
                break;
        }
    }

    /**
     * Runs on the handler thread and re-checks the view's tag and visibility, since they may have
     * changed after the message was posted. Placeholder order is empty, then failed, then loading.
     */
    private void handleDownloadImgEmpty(ViewListenerEntity viewData) {
        CacheUtils.debugMsg(TAG, "handleDownloadImgEmpty() " + viewData);
        if (viewData == null) {
            CacheUtils.errorMsg(TAG, "handleDownloadImgEmpty() is failed, data is empty.");
            return;
        }
        LoadImageListener listener = viewData.getLoadImageListener();
        ImageView view = viewData.getImageView();
        String boxFileTag = viewData.getRemoteTag();
        Object tag = view.getTag(IMAGEVIEW_KEY);
        String boxKey = "";
        if (tag instanceof String) {
            boxKey = (String) tag;
        }
        if (TextUtils.isEmpty(boxKey) || !boxKey.equals(boxFileTag) || view.getVisibility() != View.VISIBLE) {
            return;
        }
        int emptyId = viewData.getEmptyResId();
        int failedId = viewData.getFailedResId();
        int loadingId = viewData.getLoadingResId();
        if (emptyId > 0) {
            view.setImageResource(emptyId);
        } else if (failedId > 0) {
            view.setImageResource(failedId);
        } else if (loadingId > 0) {
            view.setImageResource(loadingId);
        }
        if (listener != null) {
            listener.onResult(view, viewData.getBoxCode(), viewData.getRemotePath(), false, viewData.getErrCode(), null);
        }
        // Clearing the tag ends the request for this view, so later results for the same tag leave
        // it alone.
        view.setTag(IMAGEVIEW_KEY, null);
    }

    /**
     * Same checks as the empty case, but placeholder order is failed, then loading, then empty.
     */
    private void handleDownloadImgFailed(ViewListenerEntity viewData) {
        CacheUtils.debugMsg(TAG, "handleDownloadImgFailed() " + viewData);
        if (viewData == null) {
            CacheUtils.errorMsg(TAG, "handleDownloadImgFailed() is failed, data is empty.");
            return;
        }
        ImageView view = viewData.getImageView();
        String boxFileTag = viewData.getRemoteTag();
        Object tag = view.getTag(IMAGEVIEW_KEY);
        String boxKey = "";
        if (tag instanceof String) {
            boxKey = (String) tag;
        }
        if (TextUtils.isEmpty(boxKey) || !boxKey.equals(boxFileTag) || view.getVisibility() != View.VISIBLE) {
            return;
        }

        int failedId = viewData.getFailedResId();
        int loadingId = viewData.getLoadingResId();
        int emptyId = viewData.getEmptyResId();
        if (failedId > 0) {
            view.setImageResource(failedId);
        } else if (loadingId > 0) {
            view.setImageResource(loadingId);
        } else if (emptyId > 0) {
            view.setImageResource(emptyId);
        }
        LoadImageListener listener = viewData.getLoadImageListener();

        // 切记，清理tag
        view.setTag(IMAGEVIEW_KEY, null);
        if (listener != null) {
            listener.onResult(view, viewData.getBoxCode(), viewData.getRemotePath(), false, viewData.getErrCode(), null);
        }
    }

    /**
     * Applies the result only if the view is still tagged with this request and visible. An
     * untagged view gives an empty key, which does not match a non-empty tag.
     */
    private void handleDownloadImgSuccess(ViewListenerEntity viewData) {
        CacheUtils.debugMsg(TAG, "handleDownloadImgSuccess() " + viewData);
        if (viewData == null) {
            CacheUtils.errorMsg(TAG, "handleDownloadImgSuccess() is failed, data is empty.");
            return;
        }
        ImageView view = viewData.getImageView();
        String boxFileTag = viewData.getRemoteTag();
        Object tag = view.getTag(IMAGEVIEW_KEY);
        String imgKey = "";
        if (tag instanceof String) {
            imgKey = (String) tag;
        }
        if (imgKey == null || !imgKey.equals(boxFileTag) || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String fileType = viewData.getFileType();
        // An empty file type means a decoded bitmap. Otherwise the file goes to Glide: as an
        // animated GIF when the type is "gif", or as a normal image for any other type.
        if (TextUtils.isEmpty(fileType)) {
            view.setImageBitmap(viewData.getBitmap());
        } else {
            File gfTFile = viewData.getFile();
            if ("gif".equalsIgnoreCase(fileType)) {
                Glide.with(mContext).asGif().load(gfTFile).into(view);
            } else {
                Glide.with(mContext).load(gfTFile).into(view);
            }
        }

        // 切记，清理tag
        view.setTag(IMAGEVIEW_KEY, null);

        LoadImageListener listener = viewData.getLoadImageListener();
        if (listener != null) {
            // For file results the bitmap passed to onResult is null, because loadFileSuccess
            // cleared it.
            listener.onResult(view, viewData.getBoxCode(), viewData.getRemotePath(), true, viewData.getErrCode(), viewData.getBitmap());
        }
    }

    /**
     * Progress is forwarded to the listener without a tag check and leaves the view unchanged.
     */
    private void handleDownloadImgProcess(ViewListenerEntity viewData) {
        CacheUtils.debugMsg(TAG, "handleDownloadImgProcess() " + viewData);
        if (viewData == null) {
            CacheUtils.errorMsg(TAG, "handleDownloadImgProcess() is failed, data is empty.");
            return;
        }
        LoadImageListener listener = viewData.getLoadImageListener();
        if (listener != null) {
            listener.onProcessChange(viewData.getImageView(), viewData.getBoxCode(), viewData.getRemotePath(), viewData.getTotal(), viewData.getCurrent());
        }
    }

    /**
     * Treats null or a non-positive byte size as unusable, and every cache and fallback decision
     * goes through this check.
     */
    private boolean isInvaildBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return true;
        }
        long bitmapsize = CacheUtils.getBitmapsize(bitmap);
        return bitmapsize <= 0;
    }

    // 任务队列
    private Runnable downloadThread = () -> {
        while (running) {
            synchronized (lock) {
                // Only one thumbnail or preview download runs at a time; taskFinish clears
                // currentTask and notifies to end this wait.
                if (someTaskRunning()) {
                    CacheUtils.errorMsg(TAG, "Waiting. A task is running." + (currentTask == null ? "null" : currentTask.remotePath));
                } else if (AliceManager.getInstance().transferManagerReady()) {
                    RemoteImageTask nextTask = nextTask();
                    if (nextTask != null) {
                        // runTask sets currentTask, so the pass after this continue waits instead
                        // of starting a second task.
                        runTask(nextTask);
                        continue;
                    }
                } else {
                    try {
                        // The 1 s wait gives up the lock, so tasks can still be queued while the
                        // transfer manager is not ready.
                        lock.wait(1000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // With nothing queued, the worker sleeps until notified by a new task or
                    // result, or until 5 s have passed.
                    lock.wait(1000 * 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Previews come out in request order; thumbnails newest first, and only when no preview is
     * waiting. Returns null when both are empty.
     */
    private RemoteImageTask nextTask() {
        synchronized (lock) {
            if (!previewQueue.isEmpty()) {
                return previewQueue.poll();
            } else if (!thumbStack.isEmpty()) {
                return thumbStack.pop();
            }
            return null;
        }
    }

    /**
     * A request for the original already downloading is ignored. Otherwise the previous original's
     * transfer is stopped by its id and this task becomes current.
     */
    private void runOriginalTask(RemoteImageOriginalTask originalTask) {
        CacheUtils.debugMsg(TAG, "runOriginalTask Start download " + originalTask);
        if (currentOriginalTask != null && currentOriginalTask.remoteTag.equals(originalTask.remoteTag)) {
            return;
        }

        if (currentOriginalTaskUuid != null) {
            AliceManager.stopTransferTask(currentOriginalTaskUuid);
        }

        currentOriginalTask = originalTask;
        // The id stays null until creation succeeds, so a switch before then cannot stop this
        // transfer by id; onSuccess handles that case instead.
        currentOriginalTaskUuid = null;
        // The task object is passed as the DownloadTaskObserver for transfer events, while this
        // ReqObserver reports only whether the transfer was created.
        AliceManager.download(originalTask, originalTask.remotePath, originalTask.tmpDwFile, originalTask.type.getAlter(), originalTask.md5, new ReqObserver() {
            @Override
            public void onStart() {
                CacheUtils.debugMsg(TAG, "图片原图下载任务创建开始 ReqObserver【" + originalTask.remoteTag + "|" + originalTask.distFilePath + "】onStart()");

            }

            @Override
            public void onFinish() {
                CacheUtils.debugMsg(TAG, "ReqObserver【" + originalTask.remoteTag + "|" + originalTask.distFilePath + "】onFinish()");
            }

            @Override
            public void onSuccess(JSONObject resp) {
                CacheUtils.debugMsg(TAG, "图片原图下载任务创建成功 ReqObserver【" + originalTask.remoteTag + "|" + originalTask.distFilePath + "】onSuccess() >>>" + resp);
                try {
                    // Expects a response shaped like {"data":{"uuid":...}}; a missing field is
                    // caught and logged, and the id then stays null.
                    JSONObject data = resp.getJSONObject("data");
                    String uuid = data.getString("uuid");
                    if (currentOriginalTask != null && currentOriginalTask.remoteTag.equals(originalTask.remoteTag)) {
                        currentOriginalTaskUuid = uuid;
                    } else {
                        // If another original became current while this transfer was being
                        // created, the new transfer is stopped right away.
                        AliceManager.stopTransferTask(uuid);
                    }
                } catch (Exception e) {
                    JCLog.e(TAG, "图片原图下载任务创建成功，异常：" + e);
                }
            }

            @Override
            public void onFailure(int code, String msg, JSONObject resp) {
                CacheUtils.errorMsg(TAG, "图片原图下载任务创建失败 ReqObserver【" + originalTask.remoteTag + "|" + originalTask.distFilePath + "】onFailure() >>" + code + "," + msg + "," + resp);
                // Creation failure is reported as empty with the returned code, and the current
                // task is cleared only if it is still this one.
                loadImageFailed(originalTask.boxCode, originalTask.remoteTag, originalTask.remotePath, null, code, "连接异常[" + code + "," + msg + "]", DOWNLOAD_IMAGE_EMPTY);

                if (currentOriginalTask != null && currentOriginalTask.remoteTag.equals(originalTask.remoteTag)) {
                    currentOriginalTaskUuid = null;
                    currentOriginalTask = null;
                }
            }
        });
    }

    /**
     * Called from the worker with the lock held. It marks the task current so the worker waits,
     * and taskFinish later frees it, either from the task's onFinally or from the creation failure
     * below.
     */
    private void runTask(RemoteImageTask newTask) {
        this.currentTask = newTask;
        CacheUtils.debugMsg(TAG, "Start download " + (currentTask == null ? "null" : currentTask.remotePath));
        AliceManager.download(newTask, newTask.remotePath, newTask.tmpDwFile, newTask.type.getAlter(), newTask.md5, new ReqObserver() {
            @Override
            public void onStart() {
                CacheUtils.debugMsg(TAG, "图片下载任务创建开始 ReqObserver【" + newTask.remoteTag + "|" + newTask.distFilePath + "】onStart()");

            }

            @Override
            public void onFinish() {
                CacheUtils.debugMsg(TAG, "ReqObserver【" + newTask.remoteTag + "|" + newTask.distFilePath + "】onFinish()");
            }

            @Override
            public void onSuccess(JSONObject resp) {
                CacheUtils.debugMsg(TAG, "图片下载任务创建成功 ReqObserver【" + newTask.remoteTag + "|" + newTask.distFilePath + "】onSuccess() >>>" + resp);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject resp) {
                CacheUtils.errorMsg(TAG, "图片下载任务创建失败 ReqObserver【" + newTask.remoteTag + "|" + newTask.distFilePath + "】onFailure() >>" + code + "," + msg + "," + resp);
                loadImageFailed(newTask.boxCode, newTask.remoteTag, newTask.remotePath, null, code, "连接异常[" + code + "," + msg + "]", DOWNLOAD_IMAGE_EMPTY);
                // When the transfer could not be created, onFinally will not run for it, so the
                // worker is freed here.
                taskFinish();
            }
        });

    }

    // 任务设置（缩略图任务按先进后出）
    private void newThumbOrPreviewTask(RemoteImageTask task) {
        // Previews go to the FIFO and thumbnails to the LIFO; originals are not queued here
        // because they use runOriginalTask.
        CacheUtils.errorMsg(TAG, "newThumbOrPreviewTask:" + task.remotePath);
        synchronized (lock) {
            switch (task.type) {
                case IMAGE_PREVIEW:
                    previewQueue.offer(task);
                    break;
                case IMAGE_THUMB:
                    // 缩略图多余WAITING_TASK_SIZE理应无用，删除并清理Map列表
                    thumbStack.push(task);
                    // Above the cap, the oldest thumbnails are removed from the stack's bottom and
                    // their waiters are forgotten without a callback. Example: a 31st push drops
                    // the first one queued.
                    while (thumbStack.size() > WAITING_TASK_SIZE) {
                        RemoteImageTask oldTask = thumbStack.remove(0);
                        mLoadingUrlMap.remove(oldTask.remoteTag);
                    }
                    break;

                case IMAGE_ORIGINAL:
                    break;
            }
            // Notifies the worker so a new task can start without waiting out its timeout.
            tryRestartTask();
        }
    }

    /**
     * Reads currentTask without taking the lock itself, so callers hold the lock, as the worker
     * loop does.
     */
    private boolean someTaskRunning() {
        return currentTask != null;
    }

    /**
     * Clears the running task and wakes the worker so the next queued download can start.
     */
    private void taskFinish() {
        synchronized (lock) {
            CacheUtils.errorMsg(TAG, "Task finish: " + (currentTask == null ? "null" : currentTask.remotePath));
            currentTask = null;
            lock.notify();
        }
    }

    /**
     * Only wakes the worker; whether a task starts is still decided by the loop's checks.
     */
    private void tryRestartTask() {
        CacheUtils.errorMsg(TAG, "tryRestartTask");
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Stops the disk-load pool immediately. The pool stays null until init runs again, and until
     * then submitting a thumbnail or preview load throws.
     */
    private synchronized void cancelTask() {
        CacheUtils.debugMsg(TAG, "cancelTask() ");
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * Receives transfer events for one original download; its fields are set once in the
     * constructor.
     */
    private class RemoteImageOriginalTask implements DownloadTaskObserver {
        private String remotePath;
        private String remoteTag;
        private String boxCode;
        private String distFilePath;
        private CacheConsts.ImageType type;
        private String distTmpFilePath;
        private File tmpDwFile;
        private String md5;

        RemoteImageOriginalTask(String remoteTag, String distFilePath, String boxCode, String remotePath, String distTmpFilePath, ImageType type, File tmpDwFile, String md5) {
            this.remotePath = remotePath;
            this.remoteTag = remoteTag;
            this.boxCode = boxCode;
            this.distFilePath = distFilePath;
            this.type = type;
            this.distTmpFilePath = distTmpFilePath;
            this.tmpDwFile = tmpDwFile;
            this.md5 = md5;
        }

        @Override
        public void onStart() {
            CacheUtils.debugMsg(TAG, "图片下载开始 download【" + remoteTag + "|" + distFilePath + "】 onStart() ");

        }

        @Override
        public void onTimeout() {
            CacheUtils.errorMsg(TAG, "图片下载超时 download【" + remoteTag + "|" + distFilePath + "】onTimeout()");
            // A timeout is reported as empty with a TimeoutException and error code -1.
            loadImageFailed(boxCode, remoteTag, remotePath, new TimeoutException("下载等待超时"), -1, "远程异常[下载等待超时]", DOWNLOAD_IMAGE_EMPTY);
        }

        @Override
        public void onStop() {
            CacheUtils.debugMsg(TAG, "图片下载暂停 download【" + remoteTag + "|" + distFilePath + "】onStop()");
            // A stopped transfer, such as one replaced by a newer original in runOriginalTask,
            // drops its waiters without a callback.
            loadImageCancel(remoteTag);
        }

        @Override
        public void onReceived(final long offset, final long total) {
            CacheUtils.debugMsg(TAG, "download【" + remoteTag + "|" + distFilePath + "】onReceived() >>> " + offset + "/" + total);
            // Reports received bytes as current against the total to every waiter for the tag.
            loadImageProcess(boxCode, remoteTag, remotePath, type, total, offset);
        }

        @Override
        public void onFinished() {
            CacheUtils.debugMsg(TAG, "图片下载完成 download【" + remoteTag + "|" + distFilePath + "】onFinished() ");
            // 校验新缓存的合法性
            File dis = new File(distFilePath);
            if (dis.exists()) {
                if (!dis.delete()) {
                    loadImageFailed(boxCode, remoteTag, remotePath, null, -1, "历史缓存无法删除:" + distFilePath, DOWNLOAD_IMAGE_EMPTY);
                    return;
                }
            }

            File tmp = new File(distTmpFilePath);
            boolean isSuccess = false;
            if (tmp.exists() && tmp.isFile()) {
                // Renaming the completed temp file into place means the cache path only ever holds
                // a fully downloaded file.
                isSuccess = tmp.renameTo(dis);
            }

            if (!isSuccess) {
                loadImageFailed(boxCode, remoteTag, remotePath, null, -1, "缓存文件不存在或者覆盖失败[" + distTmpFilePath + "]to[" + distFilePath + "]", DOWNLOAD_IMAGE_EMPTY);
                return;
            }

            JCLog.d(TAG, "RemoteImageOriginalTask  onFinished fileName=" + dis.getName());
            // GIF originals are delivered as a file with the remote path's extension, so the
            // handler animates them through Glide.
            if (CacheConsts.ImageType.IMAGE_ORIGINAL.equals(type) && FileUtil.isGif(remotePath)) {
                loadFileSuccess(boxCode, remoteTag, remotePath, type, dis, FileUtil.getFileExtension(remotePath));
                return;
            }

            Bitmap loadMap = CacheUtils.getDecodeImage(remoteTag, dis.getPath(), type);
            if (isInvaildBitmap(loadMap)) {
                // A file that cannot be decoded clears the current original so a later request for
                // it can start a new transfer.
                currentOriginalTask = null;
                currentOriginalTaskUuid = null;
                loadImageFailed(boxCode, remoteTag, remotePath, null, -1, "读取图片失败", DOWNLOAD_IMAGE_EMPTY);
                return;
            }
            loadImageSuccess(boxCode, remoteTag, remotePath, type, loadMap);
        }

        @Override
        public void onLocalError(Throwable err) {
            CacheUtils.errorMsg(TAG, "图片下载错误 download【" + remoteTag + "|" + distFilePath + "】onLocalError() >>> " + ((err != null) ? err.getMessage() : " error is empty."));
            loadImageFailed(boxCode, remoteTag, remotePath, (err != null) ? (new Exception(err)) : null, -1, "本地异常[" + ((err != null) ? (err.getMessage() + "]") : "message is empty]"), DOWNLOAD_IMAGE_EMPTY);
        }

        @Override
        public void onRemoteError(int err, String message) {
            CacheUtils.errorMsg(TAG, "图片下载错误 download【" + remoteTag + "|" + distFilePath + "】onRemoteError() >>> err :" + err);
            loadImageFailed(boxCode, remoteTag, remotePath, null, err, "远程异常[" + err + "]", DOWNLOAD_IMAGE_EMPTY);
        }

        @Override
        public void onFinally() {
            // Clears the tracking only if this task is still current, so an original that started
            // since then keeps its state.
            if (currentOriginalTask == this) {
                currentOriginalTask = null;
                currentOriginalTaskUuid = null;
            }
            CacheUtils.debugMsg(TAG, "图片下载终止 download【" + remoteTag + "|" + distFilePath + "】onFinally()");
        }
    }

    /**
     * Receives transfer events for one queued thumbnail or preview download and releases the
     * worker when the transfer ends.
     */
    private class RemoteImageTask implements DownloadTaskObserver {
        private String remotePath;
        private String remoteTag;
        private String boxCode;
        private String distFilePath;
        private CacheConsts.ImageType type;
        private String distTmpFilePath;
        private File tmpDwFile;
        private String md5;

        RemoteImageTask(String remoteTag, String distFilePath, String boxCode, String remotePath, String distTmpFilePath, CacheConsts.ImageType type, File tmpDwFile, String md5) {
            this.remotePath = remotePath;
            this.remoteTag = remoteTag;
            this.boxCode = boxCode;
            this.distFilePath = distFilePath;
            this.type = type;
            this.distTmpFilePath = distTmpFilePath;
            this.tmpDwFile = tmpDwFile;
            this.md5 = md5;
        }

        @Override
        public void onStart() {
            CacheUtils.debugMsg(TAG, "图片下载开始 download【" + remoteTag + "|" + distFilePath + "】 onStart() ");

        }

        @Override
        public void onTimeout() {
            CacheUtils.errorMsg(TAG, "图片下载超时 download【" + remoteTag + "|" + distFilePath + "】onTimeout()");
            // As for originals, a timeout ends the load as empty and wakes the worker through
            // loadImageFailed.
            loadImageFailed(boxCode, remoteTag, remotePath, new TimeoutException("下载等待超时"), -1, "远程异常[下载等待超时]", DOWNLOAD_IMAGE_EMPTY);
        }

        @Override
        public void onStop() {
            CacheUtils.debugMsg(TAG, "图片下载暂停 download【" + remoteTag + "|" + distFilePath + "】onStop()");
            loadImageCancel(remoteTag);
        }

        @Override
        public void onReceived(final long offset, final long total) {
            // Progress is passed straight through to all waiting listeners, with the offset as
            // current bytes.
            loadImageProcess(boxCode, remoteTag, remotePath, type, total, offset);
        }

        @Override
        public void onFinished() {
            CacheUtils.debugMsg(TAG, "图片下载完成 download【" + remoteTag + "|" + distFilePath + "】onFinished() ");
            // 校验新缓存的合法性
            File dis = new File(distFilePath);
            if (dis.exists()) {
                if (!dis.delete()) {
                    CacheUtils.debugMsg(TAG, "图片下载完成 历史缓存无法删除");
                    loadImageFailed(boxCode, remoteTag, remotePath, null, -1, "历史缓存无法删除:" + distFilePath, DOWNLOAD_IMAGE_EMPTY);
                    return;
                }
            }

            File tmp = new File(distTmpFilePath);
            boolean isSuccess = false;
            if (tmp.exists() && tmp.isFile()) {
                isSuccess = tmp.renameTo(dis);
            }

            if (!isSuccess) {
                CacheUtils.debugMsg(TAG, "图片下载完成 缓存文件不存在或者覆盖失败");
                loadImageFailed(boxCode, remoteTag, remotePath, null, -1, "缓存文件不存在或者覆盖失败[" + distTmpFilePath + "]to[" + distFilePath + "]", DOWNLOAD_IMAGE_EMPTY);
                return;
            }

            if (CacheConsts.ImageType.IMAGE_ORIGINAL.equals(type) && FileUtil.isGif(remotePath)) {
                CacheUtils.debugMsg(TAG, "图片下载完成 原图为Gif格式");
                loadFileSuccess(boxCode, remoteTag, remotePath, type, dis, FileUtil.getFileExtension(remotePath));
                return;
            }

            // Decodes the new cache file for the task's type; a zero-size or undecodable result
            // ends the load as empty.
            Bitmap loadMap = CacheUtils.getDecodeImage(remoteTag, dis.getPath(), type);
            if (isInvaildBitmap(loadMap)) {
                CacheUtils.debugMsg(TAG, "图片下载完成 生成缓存位图失败");
                loadImageFailed(boxCode, remoteTag, remotePath, null, -1, "读取图片失败", DOWNLOAD_IMAGE_EMPTY);
                return;
            }
            CacheUtils.debugMsg(TAG, "图片下载完成 加载成功");
            loadImageSuccess(boxCode, remoteTag, remotePath, type, loadMap);
        }

        @Override
        public void onLocalError(Throwable err) {
            CacheUtils.errorMsg(TAG, "图片下载错误 download【" + remoteTag + "|" + distFilePath + "】onLocalError() >>> " + ((err != null) ? err.getMessage() : " error is empty."));
            loadImageFailed(boxCode, remoteTag, remotePath, (err != null) ? (new Exception(err)) : null, -1, "本地异常[" + ((err != null) ? (err.getMessage() + "]") : "message is empty]"), DOWNLOAD_IMAGE_EMPTY);
        }

        @Override
        public void onRemoteError(int err, String message) {
            CacheUtils.errorMsg(TAG, "图片下载错误 download【" + remoteTag + "|" + distFilePath + "】onRemoteError() >>> err :" + err);
            loadImageFailed(boxCode, remoteTag, remotePath, null, err, "远程异常[" + err + "]", DOWNLOAD_IMAGE_EMPTY);
        }

        @Override
        public void onFinally() {
            // taskFinish runs here on every ending of a created transfer, which frees the worker
            // to start the next queued task.
            taskFinish();
            CacheUtils.debugMsg(TAG, "图片下载终止 download【" + remoteTag + "|" + distFilePath + "】onFinally()");
        }
    }


}
