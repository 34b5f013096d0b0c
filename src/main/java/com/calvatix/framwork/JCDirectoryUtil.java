/*
 * Resolves the app's working directories, caches each absolute path in a static field and creates
 * the folder on disk if it is missing. The private root from getAppPrivateDir is the external app
 * files directory, or the internal files directory otherwise, and holds the cache, logs, temp and
 * safebox trees. Public roots sit under the shared Downloads, Documents or Pictures directories
 * and fall back to internal storage when external storage is not mounted. Each getter computes its
 * path on the first call, and on later calls only re-creates the cached folder, so a deleted
 * folder comes back. Child getters call their parent getter, so parent folders are created first.
 */
package com.calvatix.framwork;

import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.util.FileUtil;

import java.io.File;

public class JCDirectoryUtil {

    private final static String TAG="JCDirectoryUtil";

    /**
     * Cached paths stay null until their getter first runs; only SAFEBOX_LOCAL_DIR is ever reset
     * afterwards, through setSafeboxLocalDirNull.
     */
    private static String APP_PRIVATE_DIR;//APP私有目录
    private static String TEMP_DIR;
    private static String LOGS_DIR;//存放日志文件
    private static String SAFEBOX_LOCAL_ROOT_DIR;
    private static String CACHE_DIR;

    private static String IMAGE_CACHE_DIR;
    private static String IMAGE_ADV_CACHE_DIR;
    private static String IMAGE_ORIGINAL_CACHE_DIR;
    private static String IMAGE_PREVIEW_CACHE_DIR;
    private static String IMAGE_THUMB_CACHE_DIR;

    private static String VIDEO_CACHE_DIR;

    private static String DOCUMENT_CACHE_DIR;

    private static String APP_ROOT_DIR;

    private static String SHARE_DIR;
    private static String SAFEBOX_LOCAL_DIR;
    private static String FILES_DOWNLOAD_ROOT_DIR;//存放下载文件的根路径
    private static String IMAGE_VIDEO_DOWNLOAD_ROOT_DIR;//存放下载图片和视频的根路径

    /**
     * 获取APP私有的Files目录，优先使用外置存储，不可用时使用APP内部files目录
     * @return
     */
    public static String getAppPrivateDir() {
        // The isEmpty test also catches the "" that ifNotExistsCreate returns for an empty path,
        // so such a result is recomputed on the next call.
        if (TextUtils.isEmpty(APP_PRIVATE_DIR)) {
            String downloadRootDir = null;

            //检查手机外置存储是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // getExternalFilesDir can return null even while the state reads mounted, hence
                // the null check before falling back to internal storage.
                File dir = MyApplication.getInstance().getExternalFilesDir(null);
                if (dir != null) {
                    downloadRootDir = dir.getAbsolutePath();
                }
            }

            //外置存储不存在的话使用app内部files的目录
            if (TextUtils.isEmpty(downloadRootDir)) {
                downloadRootDir = MyApplication.getInstance().getFilesDir().getAbsolutePath();
            }

            APP_PRIVATE_DIR = ifNotExistsCreate(downloadRootDir);
        }else {
            // The path is already cached, so the folder is only re-created in case it was removed
            // since the first call.
            ifNotExistsCreate(APP_PRIVATE_DIR);
        }
        JCLog.i(TAG, "APP_PRIVATE_DIR: " + APP_PRIVATE_DIR);
        return APP_PRIVATE_DIR;
    }

    /**
     * APP的根目录，位于公共下载目录下，外置存储不可用时使用APP内部files目录，不存在则创建
     * @return
     */
    public static String getAppRootDir() {
        if (TextUtils.isEmpty(APP_ROOT_DIR)) {
            String downloadRootDir = null;

            //检查手机外置存储是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (dir != null) {
                    // The root is the public Downloads path plus a fixed subfolder, e.g.
                    // <Downloads>/FileDepot.
                    downloadRootDir = dir.getAbsolutePath() + File.separator + "FileDepot";
                    JCLog.i(TAG,"getDownloadRootDir"+downloadRootDir);
                }
            }

            //外置存储不存在的话使用app内部files的目录
            if (TextUtils.isEmpty(downloadRootDir)) {
                // This fallback uses the internal files directory with no subfolder, so in this
                // case APP_ROOT_DIR equals the internal fallback of getAppPrivateDir.
                downloadRootDir = MyApplication.getInstance().getFilesDir().getAbsolutePath();
                JCLog.i(TAG,"getDownloadRootDir DIRECTORY_DOWNLOADS false"+downloadRootDir);
            }

            APP_ROOT_DIR = ifNotExistsCreate(downloadRootDir);
        }else {
            ifNotExistsCreate(APP_ROOT_DIR);
        }
        JCLog.i(TAG, "APP_ROOT_DIR: " + APP_ROOT_DIR);
        return APP_ROOT_DIR;
    }

    public static String getCacheDir() {
        if (TextUtils.isEmpty(CACHE_DIR)) {
            // Built on getAppPrivateDir, so the private root is created before its cache
            // subfolder.
            CACHE_DIR = ifNotExistsCreate(getAppPrivateDir() + File.separator + "cache");
        }else {
            ifNotExistsCreate(CACHE_DIR);
        }

        return CACHE_DIR;
    }

    public static String getDocumentCacheDir() {
        if (TextUtils.isEmpty(DOCUMENT_CACHE_DIR)) {
            String downloadRootDir = null;

            //检查手机外置存储是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                if (dir != null) {
                    // Unlike the other cache getters, which sit under the private root, this one
                    // uses the public Documents directory plus a fixed subfolder and "cache".
                    downloadRootDir = dir.getAbsolutePath() + File.separator + "FileDepot" + File.separator + "cache";
                }
            }

            //外置存储不存在的话使用缓存目录
            if (TextUtils.isEmpty(downloadRootDir)) {
                // The fallback nests under getCacheDir, giving <private root>/cache/document.
                downloadRootDir = getCacheDir() + File.separator + "document";
            }

            DOCUMENT_CACHE_DIR = ifNotExistsCreate(downloadRootDir);
        }else {
            ifNotExistsCreate(DOCUMENT_CACHE_DIR);
        }
        JCLog.i(TAG, "getDocumentCacheDir: " + DOCUMENT_CACHE_DIR);
        return DOCUMENT_CACHE_DIR;
    }

    /**
     * A null pathType would throw NullPointerException in the string switch.
     */
    public static String getDownloadDir(@NonNull String pathType){
        JCLog.i(TAG, "getDownloadDir: " +pathType);
        // Only "image" and "video" map to the Pictures-based root; every other value, including
        // "", goes to the Downloads-based root.
        switch (pathType){
            case "image":
            case "video":
                return getImageVideoDownloadRootDir();

            default:
                return getFileDownloadRootDir();
        }
    }

    /**
     * Returns a path without creating it, so callers pass the result through ifNotExistsCreate;
     * unlike getAppRootDir, the internal fallback adds a "Download" subfolder.
     */
    private static String getDownloadDirPath(String type) {
        String downloadRootDir = null;
        //检查手机外置存储是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // type is the Environment directory constant chosen by the caller: DIRECTORY_DOWNLOADS
            // for files, DIRECTORY_PICTURES for images and video.
            File dir = Environment.getExternalStoragePublicDirectory(type);
            if (dir != null) {
                downloadRootDir = dir.getAbsolutePath() + File.separator + "FileDepot";
                JCLog.i(TAG, "getDownloadDirPath getExternalStoragePublicDirectory path: " + downloadRootDir);
            }
        }

        //外置存储不存在的话使用app内部files的目录
        if (TextUtils.isEmpty(downloadRootDir)) {
            downloadRootDir = MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "Download";
            JCLog.i(TAG, "getDownloadDirPath getFilesDir path: " + downloadRootDir);

        }

        return downloadRootDir;
    }

    /**
     * 获取普通文件下载的根目录
     * @return
     */
    public static String getFileDownloadRootDir(){
        if (TextUtils.isEmpty(FILES_DOWNLOAD_ROOT_DIR)) {
            FILES_DOWNLOAD_ROOT_DIR = ifNotExistsCreate(getDownloadDirPath(Environment.DIRECTORY_DOWNLOADS));
        }else {
            ifNotExistsCreate(FILES_DOWNLOAD_ROOT_DIR);
        }
        return FILES_DOWNLOAD_ROOT_DIR;
    }

    public static String getImageAdvCacheDir() {
        if (TextUtils.isEmpty(IMAGE_ADV_CACHE_DIR)) {
            // The adv, original, preview and thumb folders all nest under getImageCacheDir, e.g.
            // <private root>/cache/image/adv.
            IMAGE_ADV_CACHE_DIR = ifNotExistsCreate(getImageCacheDir() + File.separator +"adv");
        }else{
            ifNotExistsCreate(IMAGE_ADV_CACHE_DIR);
        }

        return IMAGE_ADV_CACHE_DIR;
    }

    public static String getImageCacheDir() {
        if (TextUtils.isEmpty(IMAGE_CACHE_DIR)) {
            IMAGE_CACHE_DIR = ifNotExistsCreate(getCacheDir() + File.separator +"image");
        }else {
            ifNotExistsCreate(IMAGE_CACHE_DIR);
        }

        return IMAGE_CACHE_DIR;
    }

    public static String getImageOriginalCacheDir() {
        if (TextUtils.isEmpty(IMAGE_ORIGINAL_CACHE_DIR)) {
            IMAGE_ORIGINAL_CACHE_DIR = ifNotExistsCreate(getImageCacheDir() + File.separator +"original");
        }else{
            ifNotExistsCreate(IMAGE_ORIGINAL_CACHE_DIR);
        }

        return IMAGE_ORIGINAL_CACHE_DIR;
    }

    public static String getImagePreviewCacheDir() {
        if (TextUtils.isEmpty(IMAGE_PREVIEW_CACHE_DIR)) {
            IMAGE_PREVIEW_CACHE_DIR = ifNotExistsCreate(getImageCacheDir() + File.separator +"preview");
        }else{
            ifNotExistsCreate(IMAGE_PREVIEW_CACHE_DIR);
        }

        return IMAGE_PREVIEW_CACHE_DIR;
    }

    public static String getImageThumbCacheDir() {
        if (TextUtils.isEmpty(IMAGE_THUMB_CACHE_DIR)) {
            IMAGE_THUMB_CACHE_DIR = ifNotExistsCreate(getImageCacheDir() + File.separator +"thumb");
        }else{
            ifNotExistsCreate(IMAGE_THUMB_CACHE_DIR);
        }

        return IMAGE_THUMB_CACHE_DIR;
    }

    public static String getImageVideoDownloadRootDir(){
        if (TextUtils.isEmpty(IMAGE_VIDEO_DOWNLOAD_ROOT_DIR)) {
            IMAGE_VIDEO_DOWNLOAD_ROOT_DIR = ifNotExistsCreate(getDownloadDirPath(Environment.DIRECTORY_PICTURES));
        }else {
            ifNotExistsCreate(IMAGE_VIDEO_DOWNLOAD_ROOT_DIR);
        }
        return IMAGE_VIDEO_DOWNLOAD_ROOT_DIR;
    }

    public static String getLogsDir() {
        if (TextUtils.isEmpty(LOGS_DIR)) {
            LOGS_DIR = ifNotExistsCreate(getAppPrivateDir() + File.separator + "logs");
        }else {
            ifNotExistsCreate(LOGS_DIR);
        }

        return LOGS_DIR;
    }

    public static String getSafeboxLocalDir() {
        // Users without a box get "" back, and nothing is cached or created, so callers must
        // handle an empty path.
        if(JCBoxManager.getInstance().isNoBoxUser()){
            return "";
        }
        if (TextUtils.isEmpty(SAFEBOX_LOCAL_DIR)) {
            // The folder name is the login user ID concatenated with the current box code and then
            // hashed by FileUtil.getStringMd5, so each user and box pair gets its own folder; for
            // example, "u1" and "b2" hash the string "u1b2".
            String dirName = JCDbManager.getInstance().getLoginUserId() + JCBoxManager.getInstance().findCurrConnBoxCode();
            String dirNameMd5 = FileUtil.getStringMd5(dirName);
            JCLog.d(TAG, "证件夹目录名称====dirName" + dirName);

            JCLog.d(TAG, "证件夹目录名称====dirNameMd5" + dirNameMd5);

            JCLog.d(TAG, "证件夹目录名称====JCBoxManager.getInstance().findCurrConnBoxCode()" + JCBoxManager.getInstance().findCurrConnBoxCode());


            // Placed under getSafeboxLocalRootDir, which is <private root>/safebox.
            SAFEBOX_LOCAL_DIR = ifNotExistsCreate(getSafeboxLocalRootDir() + File.separator + dirNameMd5);
        }else {
            ifNotExistsCreate(SAFEBOX_LOCAL_DIR);
        }

        return SAFEBOX_LOCAL_DIR;
    }

    /**
     * Makes the next getSafeboxLocalDir call recompute the path from the current user and box;
     * without it, the first pair's folder stays cached after either one changes.
     */
    public static void setSafeboxLocalDirNull(){
        SAFEBOX_LOCAL_DIR = null;
    }

    public static String getSafeboxLocalRootDir() {
        if (TextUtils.isEmpty(SAFEBOX_LOCAL_ROOT_DIR)) {
            SAFEBOX_LOCAL_ROOT_DIR = ifNotExistsCreate(getAppPrivateDir() + File.separator + "safebox");
        }else {
            ifNotExistsCreate(SAFEBOX_LOCAL_ROOT_DIR);
        }

        return SAFEBOX_LOCAL_ROOT_DIR;
    }

    public static String getShareDir() {
        return getShareDir(true);
    }

    public static String getShareDir(boolean createIfNotExist) {
        // With createIfNotExist false, the share path is rebuilt on each call and is neither
        // created nor cached, although getAppRootDir still creates the root itself.
        if (!createIfNotExist) {
            return getAppRootDir() + File.separator + "share";
        }

        if (TextUtils.isEmpty(SHARE_DIR)) {
            SHARE_DIR = ifNotExistsCreate(getAppRootDir() + File.separator + "share");
        } else {
            ifNotExistsCreate(SHARE_DIR);
        }

        return SHARE_DIR;
    }

    public static String getTempDir() {
        if (TextUtils.isEmpty(TEMP_DIR)) {
            TEMP_DIR = ifNotExistsCreate(getAppPrivateDir() + File.separator + "temp");
        }else {
            ifNotExistsCreate(TEMP_DIR);
        }

        return TEMP_DIR;
    }

    public static String getVideoCacheDir() {
        if (TextUtils.isEmpty(VIDEO_CACHE_DIR)) {
            VIDEO_CACHE_DIR = ifNotExistsCreate(getCacheDir() + File.separator + "video");
        }else {
            ifNotExistsCreate(VIDEO_CACHE_DIR);
        }

        return VIDEO_CACHE_DIR;
    }

    /**
     * Returns the path unchanged whatever mkdirs reports, since the result is only logged; an
     * empty path returns "" without touching the file system.
     */
    private static String ifNotExistsCreate(String path) {
        JCLog.i(TAG, "ifNotExistsCreate path=" + path);
        if (TextUtils.isEmpty(path)) {
            JCLog.i(TAG, "ifNotExistsCreate() path is null!");
            return "";
        }

        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders, so a deep path such as
            // <root>/cache/image/thumb needs only one call.
            boolean mkdirs = file.mkdirs();
            JCLog.i(TAG, "ifNotExistsCreate mkdirs=" + mkdirs);
        }

        return path;
    }
}
