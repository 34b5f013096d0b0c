/*
 * Provides static file helpers for an Android app: it classifies files by extension, turns content
 * and document Uris into local paths, copies files and folders, saves temporary files into shared
 * storage, and reads EXIF, hash and media metadata. Most type checks go through
 * getMimeTypeFromPath, which looks up a lowercase, dotless extension in the MIME property table
 * held by the application singleton; isImage, isVideo and isAudio build on it, and getFileCategory
 * and getFileIconResId combine those checks with plain suffix tests. Uri resolution runs
 * getFilePathFromUri, then getPathFromUri, then getDataPath, and falls back to trimming known path
 * prefixes. Saving runs saveTempFileToLocal, then the Android 10+ or pre-10 helper, then
 * copyFileToUri. The class keeps no mutable state of its own; it reaches shared state through the
 * application object (content resolver, assets, MIME table, MD5 cache).
 */
package com.calvatix.sharebox.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.bean.BoxRecentEntity;
import com.calvatix.framwork.db.greendao.table.ShareTaskInfoTable;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.entity.favoritebean.FavoriteItem;
import com.calvatix.sharebox.entity.filebeans.FileBaseBean;
import com.calvatix.sharebox.callback.ValueCallback;
import com.calvatix.sharebox.permission.AppUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtil {

    private static final String TAG = "FileUtil";
    public static final int SCAN_MODE_FIRST = 5;
    public static final int SCAN_MODE_SECOND = 6;

    /**
     * 根据文件获取媒体库 Uri，获取不到时使用文件 Uri
     *
     * @param context
     * @param file
     */
    public static Uri getMediaUriFromPath(Context context, File file) {
        // A null file yields null rather than a file Uri; for any non-null file the method always
        // returns a Uri, because the file-scheme fallback below cannot fail.
        if (file == null) {
            return null;
        }
        JCLog.d(TAG, "getMediaUriFromPath file: " + file.getAbsolutePath());
        Uri uri = null;
        // On Android 10 and later the file is looked up in MediaStore by an exact match of its
        // absolute path against the _data column. The _id of the first matching row becomes a
        // content Uri, which apps can use where direct path access is restricted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The "external_primary" volume covers only primary shared storage, so a file on
            // another volume finds no row and falls back to a file Uri.
            Uri mediaUri = MediaStore.Files.getContentUri("external_primary");
            JCLog.d(TAG, "getMediaUriFromPath mediaUri: " + mediaUri);
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(mediaUri, new String[]{"_id"}, "_data = ?",
                        new String[]{file.getAbsolutePath()}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_id");
                    if (columnIndex >= 0) {
                        uri = MediaStore.Files.getContentUri("external_primary", cursor.getInt(columnIndex));
                        // setRequireOriginal asks the provider for the unredacted original bytes,
                        // so location metadata such as EXIF GPS tags stays readable;
                        // getExifInterface relies on this.
                        uri = MediaStore.setRequireOriginal(uri);
                        JCLog.d(TAG, "getMediaUriFromPath uri from MediaStore: " + uri);
                    }
                }
            } catch (Exception e) {
                // Query failures are logged and swallowed, and uri stays null so the file-scheme
                // fallback below still yields a usable value.
                JCLog.e(TAG, "query uri exception: " + e);
                e.printStackTrace();
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        if (uri == null) {
            uri = Uri.fromFile(file);
            JCLog.d(TAG, "getMediaUriFromPath uri from file: " + uri);
        }
        return uri;
    }

    /**
     * String overload; an empty or null path returns null before any File is created.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return getMediaUriFromPath(context, new File(path));
    }

    /**
     * get Mineype by file extension
     * @param extension  extension of file
     * @return default value is octet-stream if extension has not be added to configuration
     */
    public static String getMimeType(String extension) {
        if (TextUtils.isEmpty(extension)){
            return "octet-stream";
        }
        // Table keys are lowercase and dotless (getMimeTypeFromPath looks up the same table with
        // output from getFileExtension), so "PDF" becomes "pdf" before the lookup, and a caller
        // passing ".pdf" gets the fallback.
        extension = extension.toLowerCase();
        java.util.Properties properties = MyApplication.getInstance().getMimeTypeProperties();
        String type = properties.getProperty(extension);

        if (!TextUtils.isEmpty(type)){
            return type;
        }
        return "octet-stream";
    }

    /**
     * 获取文件最后修改时间，格式 yyyy-MM-dd HH:mm:ss
     *
     * @param file
     */
    public static String getFileLastModifiedTime(File file) {
        // A null file returns an empty string instead of a formatted time.
        if (file == null) {
            return "";
        }
        // Calendar.getInstance uses the device's default time zone. File.lastModified returns 0
        // for a missing file, so a missing file formats as the epoch in local time, for example
        // "1970-01-01 08:00:00" in UTC+8.
        Calendar calendar = Calendar.getInstance();
        long lastModified = file.lastModified();
        // A new formatter is built on each call, so no instance is shared across threads; "HH"
        // gives a 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar.setTimeInMillis(lastModified);
        return format.format(calendar.getTime());
    }

    /**
     * Maps a Uri to an absolute path by branching on the provider that issued it; it returns null
     * when no branch applies or a lookup finds nothing, and getFilePathFromUri then tries its
     * fallbacks.
     */
    private static String getPathFromUri(Uri url) {
        JCLog.i(TAG, "getPathByUri uri=" + url);
        String filePath = null;
        Context context = MyApplication.getInstance();

        if (DocumentsContract.isDocumentUri(context, url)) {

            // External-storage document ids have the form "volume:relative/path". Only the primary
            // volume is mapped, e.g. "primary:DCIM/a.jpg" becomes <external storage>/DCIM/a.jpg;
            // ids for other volumes leave filePath null.
            if (isExternalStorageDocument(url)) {
                String docId = DocumentsContract.getDocumentId(url);
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(url)) {
                String id = DocumentsContract.getDocumentId(url);
                // A "raw:" id already carries an absolute path, e.g.
                // "raw:/storage/emulated/0/Download/a.pdf" becomes
                // "/storage/emulated/0/Download/a.pdf"; this early return skips the final log
                // line.
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:", "");
                }

                Uri contentUri = null;
                // Before Android 8 the id must be numeric, and it is appended to the public
                // downloads Uri; from Android 8 on, the document Uri itself is queried for _data.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                } else {
                    contentUri = url;
                }
                filePath = getDataPath(context, contentUri, null, null);
            } else if (isMediaDocument(url)) {
                // Media document ids have the form "type:rowId", e.g. "video:57". The type picks
                // the MediaStore collection and the part after the colon is bound as _id in the
                // query below.
                String docId = DocumentsContract.getDocumentId(url);

                String[] split = docId.split(":");
                String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                } else {
                    // Any type other than image, video or audio is looked up in the generic files
                    // collection of the "external" volume.
                    contentUri = MediaStore.Files.getContentUri("external");
                }


                String selection = "_id=?";
                String selectionArgs[] = new String[]{
                        split[1]
                };
                filePath = getDataPath(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(url.getScheme())) {
            filePath = getDataPath(context, url, null, null);
        } else if ("file".equalsIgnoreCase(url.getScheme())) {
            filePath = url.getPath();
        }

        JCLog.i(TAG, "fileUrl=" + url + " | filePath=" + filePath);
        return filePath;
    }

    /**
     * 使用从 Environment.getExternalStorageDirectory() 开始的路径。
     * @param fileUrl
     */
    public static String getFilePathFromUri(Uri fileUrl) {
        JCLog.i(TAG, "getFilePathFromContentUri():fileUrl =" + fileUrl);
        if (fileUrl == null) {
            return null;
        }

        String filePath = getPathFromUri(fileUrl);
        if (!TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        // The fallback treats the content Uri's path as a disguised storage path: known provider
        // prefixes are stripped, the rest is resolved under external storage, and it is accepted
        // only if a file exists there.
        if (ContentResolver.SCHEME_CONTENT.equals(fileUrl.getScheme())) {
            filePath = fileUrl.getPath();

            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            // The cut is made by character count, not by matching text, so any path of this
            // provider loses exactly its first ten characters before being joined to external
            // storage.
            if (isQqBrowserFileProvider(fileUrl)) {
                // 去掉QQ浏览器 fileProvider 路径的前缀
                filePath = filePath.substring(10);
            } else if (filePath.startsWith("/external_files/storage/emulated/0/")) {
                filePath = filePath.replaceFirst("/external_files/storage/emulated/0", "");
            } else if (filePath.contains("/storage/emulated/0/")) {
                if (filePath.startsWith("/storage/emulated/0/")) {
                    filePath = filePath.replaceFirst("/storage/emulated/0", "");
                } else if (filePath.startsWith("/")) {
                    String tmp = filePath.replaceFirst("/", "");
                    tmp = tmp.substring(tmp.indexOf("/"));          // /storage/emulated/0/xxx/text134.txt
                    // If the root does not follow right after the first segment, filePath is left
                    // unchanged and is resolved as it stands.
                    if (tmp.startsWith("/storage/emulated/0/")) {
                        tmp = tmp.replaceFirst("/storage/emulated/0", "");
                        filePath = tmp;
                    }
                }
            } else if (filePath.startsWith("/external_files/")) {
                // Strips generic provider prefixes so that, e.g., "/external/Music/a.mp3" is
                // resolved as <external storage>/Music/a.mp3.
                filePath = filePath.replaceFirst("/external_files", "");
            } else if (filePath.startsWith("/external/")) {
                filePath = filePath.replaceFirst("/external", "");
            }

            // A child path with a leading slash still joins under the parent directory. The result
            // is kept only if the file exists, so a wrong guess yields null instead of a path to
            // nothing.
            File makeLocalFilePath = new File(Environment.getExternalStorageDirectory(), filePath);
            if (makeLocalFilePath.exists()) {
                filePath = makeLocalFilePath.toString();
            } else {
                filePath = null;
            }

            if (filePath == null) {
                // Unresolved Uris are reported to analytics with the guessed path; File.length is
                // 0 for a missing file, so the reported size is 0.
                JCAnalysis.getInstance().onUriUploadEvent(makeLocalFilePath.toString(), makeLocalFilePath.length(), fileUrl);
            }

        } else if (ContentResolver.SCHEME_FILE.equals(fileUrl.getScheme())) {
            // Reached only when provider resolution returned empty for a file Uri; a null path is
            // reported to analytics with a placeholder name and size 0.
            filePath = fileUrl.getPath();
            if (filePath == null) {
                JCAnalysis.getInstance().onUriUploadEvent("未知", 0, fileUrl);
            }
        }

        JCLog.i(TAG, "fileUrl=" + fileUrl + " | fileName=" + filePath);
        return filePath;
    }

    /**
     * Reads only the _data column of the first matching row. It returns null when the query gives
     * no cursor, no rows or no such column, or when an exception is logged; the cursor is closed
     * in every case.
     */
    public static String getDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex < 0) {
                    return null;
                }
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            JCLog.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 计算字符串的MD5值
     * @param str
     */
    public static String getStringMd5(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte is masked to 0..255 and values below 0x10 get a leading zero, so every
            // byte gives two characters: byte 0x0A becomes "0a", not "a", and the hex stays 32
            // characters long.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 判断是否是安装包
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isApk(String path) {
        // Lowercases before the suffix test, so "Setup.APK" counts as an installer package.
        if (TextUtils.isEmpty(path)) return false;
        if (path.toLowerCase().endsWith(".apk"))
            return true;
        else
            return false;
    }

    /**
     * 判断是否是office文档及pdf
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isDocument(String path) {
        // Plain text counts as a document here, so getFileCategory reports ".txt" as "doc".
        return (isWord(path) || isExcel(path) || isPpt(path) || isPdf(path) || isTxt(path));
    }

    public static boolean isDownloadsDocument(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Matches the authority of the system Downloads document provider exactly; getPathFromUri
        // uses this to choose the downloads branch.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath
     * @return
     */
    public static boolean isFileExists(String filePath) {
        // Empty or null paths return false without touching the file system.
        if (TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Matches the external-storage document provider, whose ids getPathFromUri splits at the
        // colon.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isFileMatchingHash(@NonNull File file, String md5) {
        // A missing file never matches.
        if (!file.exists()) {
            return false;
        }
        // Images and videos match only when MD5 checking is enabled and an expected hash is given;
        // other files are compared directly. Because getFileMd5 returns "" while MD5 is disabled,
        // a non-media file then matches only an expected hash of "".
        if ((isImage(file.getName())) || (isVideo(file.getName()))) {
            return !AppUtils.isMd5Enabled() || TextUtils.isEmpty(md5) ? false : md5.equals(getFileMd5(file));
        }
        return md5.equals(getFileMd5(file));
    }
    /**
     * 判断是否是gif
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isGif(String path) {
        // Case-insensitive suffix test on the full path, e.g. "anim.GIF" is true.
        if (TextUtils.isEmpty(path)) return false;
        if (path.toLowerCase().endsWith(".gif"))
            return true;
        else
            return false;
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Checks the exact authority string of one photo content provider; prefixes and look-alike
        // authorities do not match.
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }


    public static boolean isMediaDocument(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Identifies media document Uris, whose "type:id" document ids getPathFromUri splits to
        // pick a MediaStore collection.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 判断是否是音频
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isAudio(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        final String fileMimeType = getMimeTypeFromPath(path.toLowerCase());
        if (!TextUtils.isEmpty(fileMimeType) && MimeTypes.isAudio(fileMimeType)) {
            return true;
        }

        return false;
    }

    public static boolean isPdf(String path) {
        if (TextUtils.isEmpty(path)) return false;
        if (path.toLowerCase().endsWith(".pdf"))
            return true;
        else
            return false;
    }

    /**
     * 判断是否是图片
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        final String fileMimeType = getMimeTypeFromPath(path.toLowerCase());
        if (!TextUtils.isEmpty(fileMimeType) && fileMimeType.startsWith("image/")) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否是ppt或者pptx
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isPpt(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Both the legacy and the XML-based presentation suffixes are accepted, compared
        // case-insensitively.
        if (path.toLowerCase().endsWith(".ppt") || path.toLowerCase().endsWith(".pptx"))
            return true;

        return false;
    }

    public static boolean isWeChatFileProvider(Uri uri) {
        if (uri == null) {
            return false;
        }
        // 微信的fileProvider
        return "com.tencent.mm.external.fileprovider".equals(uri.getHost());
    }

    public static boolean isTencentQqUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Both conditions must hold: the authority starts with the fixed vendor prefix and also
        // contains "qq" anywhere in it.
        return uri.getAuthority().startsWith("com.tencent.") && uri.getAuthority().contains("qq");
    }

    public static boolean isQqBrowserFileProvider(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Exact authority match; getFilePathFromUri uses it to pick the fixed ten-character prefix
        // cut.
        return "com.tencent.mtt.fileprovider".equals(uri.getAuthority());
    }
    /**
     * 检查 SDCARD 是否存在
     *
     * @return boolean
     */
    public static boolean isExternalStorageMounted() {
        // Only a read-write mount counts; storage mounted read-only reports a different state and
        // yields false.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()))
            return true;
        else
            return false;
    }

    public static boolean isTencentUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Prefix-only check, broader than isTencentQqUri and isWeWorkUri: any Uri passing either
        // of those also passes this one.
        if (uri.getAuthority().startsWith("com.tencent.")) {
            return true;
        }

        return false;
    }
    /**
     * 判断是否是普通文本
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isTxt(String path) {
        // Only ".txt" qualifies; other plain-text suffixes such as ".log" are not recognised here.
        if (TextUtils.isEmpty(path)) return false;
        if (path.toLowerCase().endsWith(".txt"))
            return true;
        else
            return false;
    }
    /**
     * 判断是否是视频
     * 只是根据扩展名判断
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Same MIME route as isAudio, using MimeTypes.isVideo on the type looked up from the
        // lowercased extension.
        final String fileMimeType = getMimeTypeFromPath(path.toLowerCase());

        if (!TextUtils.isEmpty(fileMimeType) && MimeTypes.isVideo(fileMimeType)) {
            return true;
        }

        return false;
    }

    /**
     * Looks up the application-wide MD5 cache with the key "path-md5". Example: path "/a/b.jpg"
     * and md5 "abc" give key "/a/b.jpg-abc". The entry is returned only if its own stored md5
     * still equals md5; otherwise, and for empty inputs, the result is null.
     */
    public static FileCommonBean getCachedFileBean(String md5,String path){
        if (TextUtils.isEmpty(md5)||TextUtils.isEmpty(path)){
            return null;
        }
        String key=path+"-"+md5;
        Map<String,FileCommonBean> md5Map=MyApplication.getInstance().getMd5Map();
        if (md5Map!=null&&md5Map.get(key)!=null&&md5.equals(md5Map.get(key).getMd5())){
            return md5Map.get(key);
        }
        return null;
    }

    public static boolean isWeWorkUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Requires the vendor prefix plus ".wework" somewhere in the authority, so such Uris also
        // pass isTencentUri.
        return uri.getAuthority().startsWith("com.tencent.") && uri.getAuthority().contains(".wework");
    }

    /**
     * 转成数据库统一对象 (只支持以下类型)
     * <p>
     * FileDetailsEntity、FavoriteItem、BoxRecentEntity、File、FileCommonBean、TaskInfoTable、ShareTaskInfoTable
     *
     * @param param 需要转化的对象
     */
    public static FileCommonBean toFileCommonBean(Object param) {
        if (param == null) {
            return null;
        }
        FileCommonBean fileCommonBean = null;
        if (param instanceof FileDetailsEntity) {
            fileCommonBean = new FileCommonBean();

            FileDetailsEntity fileDetailsEntity = (FileDetailsEntity) param;

            // Boolean flags are stored as ints, 1 for true and 0 for false, which is the form
            // FileCommonBean takes.
            fileCommonBean.setIsDir(fileDetailsEntity.isDir() ? 1 : 0);
            fileCommonBean.setIsfav(fileDetailsEntity.isIsfav() ? 1 : 0);
            fileCommonBean.setDisplayName(fileDetailsEntity.getDisplayName());
            fileCommonBean.setPath(fileDetailsEntity.getPath());
            fileCommonBean.setLocalPath(fileDetailsEntity.getlocalPath());
            fileCommonBean.setModifytime(fileDetailsEntity.getModifytime());
            fileCommonBean.setThumbPath(null);
            fileCommonBean.setSize(fileDetailsEntity.getSize());
            fileCommonBean.setName(fileDetailsEntity.getName());
            fileCommonBean.setMd5(fileDetailsEntity.getMd5());
            fileCommonBean.setType(fileDetailsEntity.getType());
        } else if (param instanceof FavoriteItem) {
            fileCommonBean = new FileCommonBean();

            FavoriteItem favoriteItem = (FavoriteItem) param;

            fileCommonBean.setIsDir(favoriteItem.isDir());
            // Items from the favorites list are always marked as favorites, and their md5 is set
            // to "" because the item has none.
            fileCommonBean.setIsfav(1);
            fileCommonBean.setPath(favoriteItem.getPath());
            fileCommonBean.setDisplayName(favoriteItem.getDisplayName());
            fileCommonBean.setModifytime(favoriteItem.getModifytime());
            fileCommonBean.setLocalPath(favoriteItem.getLocalPath());
            fileCommonBean.setThumbPath(favoriteItem.getThumbnail());
            fileCommonBean.setSize(favoriteItem.getSize());
            fileCommonBean.setName(favoriteItem.getName());
            fileCommonBean.setMd5("");
            fileCommonBean.setType(favoriteItem.getType());
        } else if (param instanceof BoxRecentEntity) {
            fileCommonBean = new FileCommonBean();

            fileCommonBean.setIsDir(0);
            fileCommonBean.setIsfav(0);

            BoxRecentEntity boxRecentEntity = (BoxRecentEntity) param;

            // Paths are joined by plain concatenation, so the stored directory must end with a
            // separator: "/docs/" + "a.pdf" gives "/docs/a.pdf", but "/docs" would give
            // "/docsa.pdf". The local path is set only when a local directory exists.
            fileCommonBean.setPath(boxRecentEntity.getFile_path() + boxRecentEntity.getFile_name());
            fileCommonBean.setDisplayName(boxRecentEntity.getDisplayName());
            if (!TextUtils.isEmpty(boxRecentEntity.getLocal_path()))
                fileCommonBean.setLocalPath(boxRecentEntity.getLocal_path() + boxRecentEntity.getFile_name());
            // Recent entries carry no modification time, so it is set to 0, and the type is
            // derived from the file name's extension.
            fileCommonBean.setModifytime(0L);
            fileCommonBean.setThumbPath(boxRecentEntity.getThumbnail());
            fileCommonBean.setLocalExtTime(boxRecentEntity.getLocalExtTime());
            fileCommonBean.setLocalLastModify(boxRecentEntity.getLocalLastModify());

            fileCommonBean.setSize(boxRecentEntity.getSize());
            fileCommonBean.setName(boxRecentEntity.getFile_name());
            fileCommonBean.setMd5("");
            fileCommonBean.setType(FileUtil.getMimeTypeFromPath(boxRecentEntity.getFile_name()));
        } else if (param instanceof File) {
            fileCommonBean = new FileCommonBean();

            File file = (File) param;

            fileCommonBean.setIsDir(file.isDirectory() ? 1 : 0);
            fileCommonBean.setIsfav(0);
            fileCommonBean.setLocalLastModify(file.lastModified());
            fileCommonBean.setLocalPath(file.getAbsolutePath());
            fileCommonBean.setThumbPath("");
            fileCommonBean.setSize(file.length());
            fileCommonBean.setName(file.getName());
            // The MD5 is computed here from the file itself and is "" when MD5 checking is
            // disabled; the remote path and display name are left null because a plain File has no
            // remote counterpart.
            fileCommonBean.setMd5(getFileMd5(file));
            fileCommonBean.setType(FileUtil.getMimeTypeFromPath(file.getName()));

            // 获取不到
            fileCommonBean.setPath(null);
            fileCommonBean.setDisplayName(null);
        } else if (param instanceof FileCommonBean) {
            fileCommonBean = (FileCommonBean) param;
        } else if (param instanceof TaskInfoTable) {
            fileCommonBean = new FileCommonBean();

            TaskInfoTable taskInfoTable = (TaskInfoTable) param;

            // Task records store directories and the name separately, so both the local and the
            // remote full paths are built by appending the name.
            fileCommonBean.setLocalPath(taskInfoTable.getLocalPath() + taskInfoTable.getName());
            fileCommonBean.setPath(taskInfoTable.getRemotePath() + taskInfoTable.getName());
            fileCommonBean.setDisplayName(taskInfoTable.getRemoteDeviceDisplayName());
            fileCommonBean.setSize(taskInfoTable.getSize());
            fileCommonBean.setName(taskInfoTable.getName());
            fileCommonBean.setMd5(taskInfoTable.getFileMd5());
            fileCommonBean.setType(taskInfoTable.getFileType());
            fileCommonBean.setExtTime(taskInfoTable.getExtTime());
            fileCommonBean.setRemoteUploadModify(taskInfoTable.getRemoteUploadModify());
            fileCommonBean.setModifytime(taskInfoTable.getModifyTime());
            fileCommonBean.setLocalExtTime(taskInfoTable.getLocalExtTime());
            fileCommonBean.setLocalLastModify(taskInfoTable.getLocalLastModify());
        } else if (param instanceof ShareTaskInfoTable) {
            fileCommonBean = new FileCommonBean();

            ShareTaskInfoTable shareTaskInfoTable = (ShareTaskInfoTable) param;

            // For share tasks the local path is built only when a local directory is set, while
            // the remote path is used as stored, without the name appended.
            if (!TextUtils.isEmpty(shareTaskInfoTable.getLocalPath())) {
                fileCommonBean.setLocalPath(shareTaskInfoTable.getLocalPath() + shareTaskInfoTable.getName());
            }
            fileCommonBean.setSize(shareTaskInfoTable.getSize());
            fileCommonBean.setName(shareTaskInfoTable.getName());
            fileCommonBean.setMd5(shareTaskInfoTable.getMd5());
            fileCommonBean.setType(shareTaskInfoTable.getFileType());
            fileCommonBean.setPath(shareTaskInfoTable.getRemotePath());
            fileCommonBean.setDisplayName(null);
            fileCommonBean.setModifytime(shareTaskInfoTable.getLastModify());
        }

        return fileCommonBean;
    }

    public static boolean isWord(String path) {
        if (TextUtils.isEmpty(path)) return false;
        if (path.toLowerCase().endsWith(".doc") || path.toLowerCase().endsWith(".docx"))
            return true;
        else
            return false;
    }

    /**
     * Converts an EXIF "deg/den,min/den,sec/den" rational triple to signed decimal degrees.
     * Example: "31/1,14/1,3000/100" with ref "N" gives 31 + 14/60 + 30/3600 = 31.241667; with "S"
     * the result is -31.241667.
     */
    private static float parseExifGpsCoordinate(String value, String ref) {
        try {
            String[] split = value.split(",");

            String[] secondSplit = split[0].split("/");
            double degrees = Double.parseDouble(secondSplit[0].trim())
                    / Double.parseDouble(secondSplit[1].trim());

            secondSplit = split[1].split("/");
            double minutes = Double.parseDouble(secondSplit[0].trim())
                    / Double.parseDouble(secondSplit[1].trim());

            secondSplit = split[2].split("/");
            double seconds = Double.parseDouble(secondSplit[0].trim())
                    / Double.parseDouble(secondSplit[1].trim());

            // Minutes and seconds are scaled to fractions of a degree; casting to float keeps
            // about seven significant digits, roughly a metre of precision at these magnitudes.
            double result = degrees + (minutes / 60) + (seconds / 3600);
            if (ref.equals("S") || ref.equals("W")) {
                return (float) -result;
            }
            return (float) result;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 判断是否是office excel文档
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isExcel(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Both the legacy and the XML-based spreadsheet suffixes are accepted, compared
        // case-insensitively.
        if (path.toLowerCase().endsWith(".xls") || path.toLowerCase().endsWith(".xlsx"))
            return true;

        return false;
    }

    /**
     * Copies the readable content behind any Uri into a local file through a file descriptor from
     * the content resolver; newFile is created or truncated. It returns false for null arguments,
     * a null descriptor or any exception.
     */
    public static boolean copyUriToFile(Uri oldUri, File newFile) {
        JCLog.i(TAG, "copyFile old =" + oldUri + " | new=" + newFile);
        if (oldUri == null || newFile == null) {
            return false;
        }
        ParcelFileDescriptor pfd = null;
        FileInputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            pfd = MyApplication.getInstance().getContentResolver().openFileDescriptor(oldUri, "r");
            if (pfd == null) {
                return false;
            }

            inputStream = new FileInputStream(pfd.getFileDescriptor());
            fos = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];
            int byteread = 0;
            while (-1 != (byteread = inputStream.read(buffer))) {
                fos.write(buffer, 0, byteread);
            }

            fos.flush();

            // Streams are closed explicitly on success, and the finally block closes them quietly
            // again so they are also released when the copy throws.
            inputStream.close();
            fos.close();
            pfd.close();

            JCLog.w(TAG, "copyFile:  oldUri" + oldUri + "  copy success");
            JCLog.w(TAG, "copyFile:  newFile=" + newFile.getAbsolutePath() + "  copy success | " + newFile.length());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            JCLog.w(TAG, "copyFile:  oldUri" + oldUri + "  Exception." + e);
            return false;
        } finally {
            CloseUtils.closeQuietly(inputStream);
            CloseUtils.closeQuietly(fos);
            CloseUtils.closeQuietly(pfd);
        }
    }

    //判断是否为压缩文件
    public static boolean isArchive(String path) {
        if (TextUtils.isEmpty(path)) return false;
        path = path.toLowerCase();
        // Case-insensitive suffix test, so "a.tar.gz" matches through ".gz"; ".z" matches any path
        // whose final suffix is exactly ".z".
        if (path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(".tar")
                || path.endsWith(".gz") || path.endsWith(".arj") || path.endsWith(".bz2")
                || path.endsWith(".zipx") || path.endsWith(".z") || path.endsWith(".xz")
                || path.endsWith(".uue") || path.endsWith(".lzh") || path.endsWith(".lz")
                || path.endsWith(".7z"))
            return true;
        else
            return false;
    }



    /**
     * Streams a local file into the provider entry behind uri through buffered wrappers and
     * returns true only if no exception occurred. Closing each buffered wrapper in finally also
     * closes the stream it wraps.
     */
    private static boolean copyFileToUri(File srcFile, Uri uri) {
        int length = 10;
        byte[] buffer = new byte[length];
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            FileInputStream fis = new FileInputStream(srcFile);
            bis = new BufferedInputStream(fis);
            OutputStream os = MyApplication.getInstance().getContentResolver().openOutputStream(uri);
            bos = new BufferedOutputStream(os);
            while (true) {
                int len = bis.read(buffer);
                if (len == -1) {
                    break;
                }
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } catch (Exception e) {
            JCLog.i(TAG, "saveTempFileToLocalMediaQ Exception: " + e);
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.closeQuietly(bos);
            CloseUtils.closeQuietly(bis);
        }

        return true;
    }

    /**
     * src copy to dest.
     *
     * @param src
     * @param dest
     */
    public static boolean copyFile(String src, String dest) {
        // Plain copy that keeps the source file.
        return copyFileWithOptions(src, dest, false);
    }

    /**
     * @param src
     * @param dest
     * @param isDeleteOld 是否删除原文件
     */
    public static boolean copyFileWithOptions(String src, String dest, boolean isDeleteOld) {
        JCLog.i(TAG, "copyFile old =" + src + " | new=" + dest + " | isDeleteOld " + isDeleteOld);
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File oldFile = new File(src);

            // The three checks reject a missing source, a directory and an unreadable file with
            // separate log lines before any stream is opened.
            if (!oldFile.exists()) {
                JCLog.w(TAG, "copyFile:  oldFile " + src + " not exist.");
                return false;
            }

            if (!oldFile.isFile()) {
                JCLog.w(TAG, "copyFile:  oldFile " + src + " not file.");
                return false;
            }

            if (!oldFile.canRead()) {
                JCLog.w(TAG, "copyFile:  oldFile " + src + " cannot read.");
                return false;
            }

            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];
            int byteread = 0;
            while (-1 != (byteread = fis.read(buffer))) {
                fos.write(buffer, 0, byteread);
            }

            fis.close();
            fos.flush();
            fos.close();

            JCLog.w(TAG, "copyFile:  oldFile " + src + " copy success");

            // The source is deleted only after a complete copy. A failed delete is logged but the
            // method still returns true, so the caller may end up with both files.
            if (isDeleteOld) {
                boolean delete = oldFile.delete();
                JCLog.i(TAG, "copyFile:  oldFile " + src + " delete success? " + delete);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            JCLog.e(TAG, "copyFile:  oldFile " + src + " Exception." + e);
            return false;
        } finally {
            CloseUtils.closeQuietly(fis);
            CloseUtils.closeQuietly(fos);
        }
    }

    /**
     * 通知媒体库刷新
     *
     * @param paths 需要刷新的文件路径
     * @param mimeTypes 媒体类型，可为空
     */
    public static void notifyMediaStoreRefresh(String[] paths, String[] mimeTypes) {
        // Hands the paths to the media scanner, which scans them asynchronously; the callback only
        // logs each result, and mimeTypes may be null.
        JCLog.i(TAG, "notifyMediaStoreRefresh:paths=" + Arrays.toString(paths) + " | mimeTypes=" + Arrays.toString(mimeTypes));
        MediaScannerConnection.scanFile(MyApplication.getInstance(), paths, mimeTypes,
                (path, uri) -> JCLog.i(TAG, "notifyMediaStoreRefresh onScanComplete path=" + path + " | uri=" + uri));
    }


    public static boolean copyFolder(String oldPath, String newPath) {
        // Recursive copy that keeps the source tree.
        return copyFolderWithOptions(oldPath, newPath, false);
    }

    /**
     * 打开本地文件
     * 使用 FileProvider 后，不会再受到 google VmPolicy 的影响（Android 7.0+ 以上无法直接直接访问，需要使用FileProvider）
     * @param mContext
     * @param file
     */
    public static void openLocalFile(Context mContext, @NonNull File file) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri outUri;
        // From Android 7 on, file Uris cannot be shared with other apps, so a FileProvider Uri
        // with a read grant is used; the authority must match the provider declared for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outUri = FileProvider.getUriForFile(mContext, "com.calvatix.sharebox.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            outUri = Uri.fromFile(file);
        }
        // NEW_TASK is needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = FileUtil.getMimeTypeFromPath(file.getAbsolutePath());
        JCLog.i(TAG, "openLocalFile: mimeType: " + type + " | file: " + file + " | uri: " + outUri);
        intent.setDataAndType(outUri, type);

        try {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
            // If no app at all can handle the type, nothing happens and no toast is shown; the
            // toast below appears only when this app's own packages were the only handlers.
            if (!resInfo.isEmpty()) {
                List<Intent> targetedShareIntents = new ArrayList<>();
                for (ResolveInfo info : resInfo) {
                    ActivityInfo activityInfo = info.activityInfo;
                    JCLog.i(TAG, "This=" + AppUtil.getAppPackageName(mContext) + " | " + activityInfo.packageName);
                    // Skips the app's own release and pre-release package names, so the file is
                    // never routed back into this app.
                    if ("com.calvatix.sharebox".equals(activityInfo.packageName) ||
                            "com.calvatix.sharebox.pre".equals(activityInfo.packageName)) {
                        continue;
                    }
                    Intent targetedIntent = new Intent(Intent.ACTION_VIEW);
                    targetedIntent.setDataAndType(outUri, type);
                    targetedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        targetedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    targetedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targetedIntent.setPackage(activityInfo.packageName);

                    targetedShareIntents.add(targetedIntent);
                }
                if (targetedShareIntents.isEmpty()) {
                    JCToast.show(MyApplication.getInstance().getResources().getString(R.string.no_app_to_use));
                } else {
                    JCLog.i(TAG, "targetedShareIntentshis=" + targetedShareIntents);
                    // The first target becomes the chooser's main intent and is removed so it is
                    // not listed a second time among the initial intents below.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择要使用的应用");
                    JCLog.i(TAG, "chooserIntent=" + chooserIntent);
                    if (chooserIntent == null) {
                        JCToast.show(MyApplication.getInstance().getResources().getString(R.string.no_app_to_use));
                    } else {
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                        JCLog.i(TAG, "chooserIntent=" + chooserIntent);
                        mContext.startActivity(chooserIntent);
                    }
                }
            }
        } catch (ActivityNotFoundException anfe) {
            JCToast.show(MyApplication.getInstance().getResources().getString(R.string.no_app_to_use));
        }
    }

    /**
     * Recursively copies a directory tree, optionally deleting what was copied. Results of the
     * recursive and per-file calls are not checked, so true means only that the top level was
     * listed and the loop finished.
     */
    public static boolean copyFolderWithOptions(String oldPath, String newPath, boolean isDeleteOld) {
        JCLog.i(TAG, "copyFolder() oldPath=" + oldPath + " | newPath=" + newPath);
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return false;
        }

        try {
            File oldFile = new File(oldPath);

            String[] list = oldFile.list();
            // list() returns null when the path is not a directory or cannot be read, so this also
            // rejects a plain file passed as oldPath.
            if (list == null) {
                return false;
            }

            // An empty source copies nothing and returns false, even though it may delete the
            // empty folder first.
            if (list.length == 0) {
                JCLog.i(TAG, "copyFolder() oldFolder has nothing");
                if (isDeleteOld) {
                    boolean delete = oldFile.delete();
                    JCLog.i(TAG, "copyFolder() oldFile: " + oldFile + "  delete success? " + delete);
                }
                return false;
            }

            File newFile = new File(newPath);

            if (!newFile.exists()) {
                boolean mkdirs = newFile.mkdirs();
                if (!mkdirs) {
                    JCLog.e(TAG, "copyFolder: cannot create directory:" + newPath);
                    return false;
                }
            }

            // 确保源路径和目标路径都有分隔符
            if (!oldPath.endsWith(File.separator)) {
                oldPath = oldPath + File.separator;
            }
            if (!newPath.endsWith(File.separator)) {
                newPath = newPath + File.separator;
            }

            String tempOldPath, tempNewPath;
            File tempFile;
            for (String s : list) {
                tempOldPath = oldPath + s;
                tempNewPath = newPath + s;
                tempFile = new File(tempOldPath);

                if (tempFile.isDirectory()) {
                    copyFolderWithOptions(tempOldPath, tempNewPath, isDeleteOld);
                } else {
                    // An entry that is not a directory may also have vanished since listing, or be
                    // unreadable or not a regular file; such entries are skipped silently.
                    if (!tempFile.exists()) {
                        continue;
                    }
                    if (!tempFile.isFile()) {
                        continue;
                    }
                    if (!tempFile.canRead()) {
                        continue;
                    }
                    copyFileWithOptions(tempOldPath, tempNewPath, isDeleteOld);
                }
            }

            JCLog.i(TAG, "copyFolder() copy complete");

            // File.delete removes a directory only when it is empty, so when any child was skipped
            // or failed to delete, the source folder stays in place.
            if (isDeleteOld) {
                boolean delete = oldFile.delete();
                JCLog.i(TAG, "copyFolder() oldFile: " + oldFile + "  delete success? " + delete);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            JCLog.i(TAG, "copyFolder() copy failed!");
            return false;
        }
    }

    /**
     * 保存临时文件到本地
     * <ul>
     *     <li>（1）如果目标文件在应用私有目录，则直接重命名临时文件；</li>
     *     <li>（2）如果目标文件在应用创建的公共目录，Android 10 及以上通过 MediaStore 保存，
     *     以下版本申请存储权限后拷贝文件；</li>
     *     <li>（3）其他情况返回失败。</li>
     * </ul>
     * @param baseActivity
     * @param tempFile
     * @param destFile
     * @param callback
     */
    public static void saveTempFileToLocal(BaseActivity baseActivity, File tempFile, File destFile,
                                           ValueCallback<Boolean> callback) {
        JCLog.i(TAG, "saveTempFileToLocal activity: " + baseActivity + " | tempFile: " + tempFile + " | destFile: " + destFile);
        if (AppUtils.isAppPrivatePath(destFile.getAbsolutePath())) {
            // renameTo moves the temporary file, so on success the temporary path no longer
            // exists.
            boolean renameTo = tempFile.renameTo(destFile);
            JCLog.i(TAG, "saveTempFileToLocal rename result: " + renameTo);
            if (callback != null) {
                callback.accept(renameTo);
            }
            return;
        }
        if (AppUtils.isAppPublicPath(destFile.getAbsolutePath())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean saved = saveTempFileToLocalMediaQ(tempFile, destFile);
                if (callback != null) {
                    callback.accept(saved);
                }
            } else {
                // The copy below Android 10 is started only after storage permission is granted; a
                // refusal reports false through the callback.
                baseActivity.checkStoragePermission(isGranted -> {
                    if (isGranted) {
                        saveTempFileToLocalMediaUnderQ(tempFile, destFile, callback);
                    } else {
                        if (callback != null) {
                            callback.accept(false);
                        }
                    }
                });
            }
            return;
        }

        // Destinations outside both known path groups are rejected with false.
        JCLog.w(TAG, "既不是应用创建的公共目录，也不是私有目录，需要修改代码！！");
        if (callback != null) {
            callback.accept(false);
        }
    }


    /**
     * Loads a JSON asset as UTF-8 and maps it with Gson. Lines are joined without newlines, which
     * JSON tolerates because newlines are only whitespace; any read or parse error yields null.
     */
    public static CustomScanDirEntity readCustomScanDirFromAssets(String path) {
        CustomScanDirEntity scanDirEntity = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(MyApplication.getInstance().getAssets().open(path), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            bufReader.close();
            inputStreamReader.close();
            String result = builder.toString();
            scanDirEntity = new Gson().fromJson(result, CustomScanDirEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scanDirEntity;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static Boolean saveTempFileToLocalMediaQ(File tempFile, File destFile) {
        JCLog.i(TAG, "saveTempFileToLocalMediaQ tempFile: " + tempFile + " | destFile: " + destFile);
        Context context = MyApplication.getInstance();
        String mimeType = FileUtil.getMimeTypeFromPath(destFile.getName());
        Uri contentUri;
        String relativePath;
        // Images and videos both go under the Pictures directory, but each in its own MediaStore
        // collection; other files go under Downloads in the generic files collection.
        if (FileUtil.isImage(destFile.getName())) {
            relativePath = Environment.DIRECTORY_PICTURES;
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (FileUtil.isVideo(destFile.getName())) {
            relativePath = Environment.DIRECTORY_PICTURES;
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            relativePath = Environment.DIRECTORY_DOWNLOADS;
            contentUri = MediaStore.Files.getContentUri("external");
        }
        // Example: "a.jpg" gets the relative path "Pictures/<subfolder>" and a row in the Images
        // collection; the toast shows this relative path, not an absolute one.
        relativePath += File.separator + "示例空间";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, destFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // insert creates the MediaStore row and returns the Uri that copyFileToUri then writes the
        // bytes into.
        Uri uri = context.getContentResolver().insert(contentUri, values);

        JCLog.i(TAG, "saveTempFileToLocalMediaQ uri: " + uri);
        boolean copyFile = copyFileToUri(tempFile, uri);
        JCLog.i(TAG, "saveTempFileToLocalMediaQ copyFile done result: " + copyFile
                + " | dest: " + destFile.getAbsolutePath());

        if (copyFile) {
            JCToast.show("文件已保存为：" + relativePath, Gravity.START | Gravity.CENTER_VERTICAL);
            return true;
        } else {
            JCToast.show("保存文件失败");
            return false;
        }
    }

    /**
     * 在 Android Q 以下操作公共目录，直接通过拷贝实现临时文件存储到本地
     * @param tempFile
     * @param destFile
     * @param callback
     */
    public static void saveTempFileToLocalMediaUnderQ(File tempFile, File destFile, ValueCallback<Boolean> callback) {
        JCLog.i(TAG, "saveTempFileToLocalMediaUnderQ: " + destFile);
        Context context = MyApplication.getInstance();
        Uri uri = FileProvider.getUriForFile(context, "com.calvatix.sharebox.fileprovider",
                destFile);
        JCLog.i(TAG, "saveTempFileToLocalMediaUnderQ uri: " + uri);

        boolean copyFile = copyFileToUri(tempFile, uri);
        JCLog.i(TAG, "saveTempFileToLocalMediaUnderQ copyFile done result: " + copyFile + " | dest: " + destFile.getAbsolutePath());

        if (copyFile) {
            JCToast.show("文件已保存为：" + destFile.getAbsolutePath(), Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            JCToast.show("保存文件失败");
        }

        // The callback fires after the toast and receives the copy result.
        if (callback != null) {
            callback.accept(copyFile);
        }
    }

    /**
     * Maps each file's MD5 to its path, recursing into subdirectories when asked. When two files
     * hash alike, the later one overwrites the earlier path; while MD5 checking is disabled every
     * hash is "", so the map ends up with a single entry. A null or non-directory argument returns
     * null.
     */
    public static Map<String, String> getFileMd5Map(File scanDir, boolean isRecursion) {
        if (scanDir != null && scanDir.isDirectory()) {
            Map<String, String> map = new HashMap<>();
            File[] files = scanDir.listFiles();
            String md5;
            File childFile;
            for (int i = 0; i < files.length; ++i) {
                childFile = files[i];
                if (childFile.isDirectory() && isRecursion) {
                    map.putAll(getFileMd5Map(childFile, isRecursion));
                } else {
                    md5 = FileUtil.getFileMd5(childFile);
                    if (md5 != null) {
                        map.put(md5, childFile.getPath());
                    }
                }
            }
            return map;
        }
        return null;
    }

    /**
     * Tries the path directly first; on Android 10 and later a failure falls back to reading
     * through the MediaStore Uri with original bytes requested. The result is null when both
     * attempts fail.
     */
    public static ExifInterface getExifInterface(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (Exception e) {
            JCLog.w(TAG, "getExifInterface from path failed! " + e);
        }

        if (exifInterface == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            InputStream inputStream = null;
            try {
                Uri requireOriginal = MediaStore.setRequireOriginal(FileUtil.getMediaUriFromPath(MyApplication.getInstance(), filePath));
                inputStream = MyApplication.getInstance().getContentResolver().openInputStream(requireOriginal);
                exifInterface = new ExifInterface(inputStream);
            } catch (Exception e) {
                JCLog.w(TAG, "getExifInterface from media store failed! " + e);
            } finally {
                CloseUtils.closeQuietly(inputStream);
            }
        }

        return exifInterface;
    }

    /**
     * Returns the suffix from the last dot, dot included: "a.tar.gz" gives ".gz". A name ending in
     * a dot, or with no dot at all, gives "".
     */
    public static String getFileExtensionWithDot(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int pos = path.lastIndexOf('.');
        if (pos >= 0 && pos < path.length() - 1) {
            return path.substring(pos);
        }
        return "";
    }

    /**
     * Same rule without the dot, and case is kept: "Photo.JPG" gives "JPG", so callers lowercase
     * before looking up the MIME table.
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int pos = path.lastIndexOf('.');
        if (pos >= 0 && pos < path.length() - 1) {
            return path.substring(pos + 1);
        }
        return "";
    }

    /**
     * 获取 exif 信息中的时间
     * @param filePath 文件路径
     * @return
     */
    public static long getExifTimestamp(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        ExifInterface exifInterface = FileUtil.getExifInterface(filePath);
        long millisecond = 0;
        if (exifInterface != null) {
            String value;
            // From Android 7 on, the original capture time is preferred; earlier versions read the
            // general DateTime tag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                value = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            } else {
                value = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (!TextUtils.isEmpty(value)) {
                millisecond = DateUtil.parseDateTime(value);
            }
        }

        return millisecond;
    }

    /**
     * Picks an icon by trying checks in a fixed order, and the first match wins. The path is
     * lowercased first, so suffix tests are case-insensitive, and anything unmatched keeps the
     * unknown-file icon.
     */
    public static int getFileIconResId(String path) {
        if (TextUtils.isEmpty(path)) {
            return R.mipmap.unknow_file_icon;
        }
        path = path.toLowerCase();
        int defValue = R.mipmap.unknow_file_icon;
        if (FileUtil.isImage(path)) {
            defValue = R.mipmap.type_img;
        } else if (isAudio(path)) {
            defValue = R.mipmap.type_music;
        } else if (FileUtil.isVideo(path)) {
            defValue = R.mipmap.type_video;
        } else if (isPdf(path)) {
            defValue = R.mipmap.type_pdf;
        } else if (isPpt(path)) {
            defValue = R.mipmap.type_ppt;
        } else if (isWord(path)) {
            defValue = R.mipmap.type_doc;
        } else if (isExcel(path)) {
            defValue = R.mipmap.type_xls;
        } else if (isTxt(path)) {
            defValue = R.mipmap.type_txt;
        } else if (isApk(path)) {
            defValue = R.mipmap.type_apk;
        } else if (path.endsWith(".psd")) {
            defValue = R.mipmap.type_ps;
        } else if (path.endsWith(".fla") || path.endsWith(".swf")) {
            defValue = R.mipmap.type_flash;
        } else if (path.endsWith(".htm") || path.endsWith(".html") || path.endsWith(".xml")) {
            defValue = R.mipmap.type_code;
        } else if (FileUtil.isArchive(path)) {
            defValue = R.mipmap.type_zip;
        } else if (path.endsWith(".sketch")) {
            defValue = R.mipmap.type_sketch;
        } else if (path.endsWith(".ai")) {
            defValue = R.mipmap.type_ai;
        }

        return defValue;
    }

    /**
     * 计算MD5值
     *
     * @param file
     * @return
     */
    public static String getFileMd5(File file) {
        String fileMD5 = "";
        if (!AppUtils.isMd5Enabled()) {
            return fileMD5;
        }
        return FileHasher.computeHash(file);
    }

    /**
     * 获取文件名，根据原始文件路劲
     *
     * @param filePathAndName
     * @return
     */
    public static String getFileNameFromPath(String filePathAndName) {
        if (TextUtils.isEmpty(filePathAndName))
            return filePathAndName;

        int position = filePathAndName.lastIndexOf("/");
        if (position != -1) {
            filePathAndName = filePathAndName.substring(position + 1);
        }
        return filePathAndName;
    }

    /**
     * 获取文件名，根据原始文件Uri
     *
     * @param uri Uri
     */
    public static String getFileNameFromUri(Uri uri) {
        JCLog.i(TAG, "getFileNameFromUri: " + uri);
        if (uri == null) {
            return null;
        }

        String result = null;
        ContentResolver cr = null;
        String scheme = uri.getScheme();
        switch (scheme) {
            case ContentResolver.SCHEME_FILE:
                result = getFileNameFromPath(uri.getPath());
                JCLog.i(TAG, "getFileNameFromUri result1: " + result);
                return result;
            case ContentResolver.SCHEME_CONTENT:
                cr = MyApplication.getInstance().getContentResolver();
                Cursor cursor = null;
                try {
                    // The query asks for all columns and reads DISPLAY_NAME only if that column is
                    // present; any failure leaves result null so the generated name below is used.
                    cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        if (index >= 0) {
                            result = cursor.getString(index);
                        }
                    }
                } catch (Exception e) {
                    JCLog.e(TAG, "getFileNameFromUri Exception: " + e);
                    e.printStackTrace();
                } finally {
                    CloseUtils.closeQuietly(cursor);
                }

                if (result != null) {
                    JCLog.i(TAG, "getFileNameFromUri result2: " + result);
                    return result;
                }
                // A content Uri without a display name falls through to the generated-name
                // fallback below.
                break;
            default:
                break;
        }

        // 取不到文件名时，以当前时间和 mimeType 对应的扩展名生成
        if (cr == null) {
            cr = MyApplication.getInstance().getContentResolver();
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = cr.getType(uri);
        // The generated name joins the current epoch milliseconds with the extension that
        // MimeTypeMap gives for the resolver's MIME type, e.g. "<millis>.png" for "image/png".
        result = "" + System.currentTimeMillis() + "." + mimeTypeMap.getExtensionFromMimeType(mimeType);
        JCLog.i(TAG, "getFileNameFromUri result3: " + result);
        return result;
    }

    /**
     * 获取文件类型
     *
     * @param filePath
     * @return
     */
    public static String getFileCategory(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "unknown";
        }
        filePath = filePath.toLowerCase();
        if (isImage(filePath)) {
            return "image";
        } else if (isVideo(filePath)) {
            return "video";
        } else if (isAudio(filePath)) {
            return "audio";
        } else if (isDocument(filePath)) {
            return "doc";
        } else if (isApk(filePath)) {
            return "app";
        } else if (isArchive(filePath)) {
            return "zip";
        }
        return "unknown";
    }

    /**
     * Lists document-like files known to MediaStore. The extension is an upper-case code such as
     * "PDF"; an empty or unrecognised code keeps the default filter, which also includes ".zip".
     */
    public static List<FileBaseBean> getFilesByExtension(Context context, String extension) {
        JCLog.i(TAG, "getFilesByExtension():extension=" + extension);
        List<FileBaseBean> fileBaseBeanList = new ArrayList<>();
        if (context == null) {
            return fileBaseBeanList;
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = new String[]{"_id", "_data", "_size", "date_modified"};
        // LIKE in SQLite ignores ASCII case, so these patterns also match names such as
        // "REPORT.PDF".
        String accurateQuery = "_data like '%.doc' OR _data like '%.docx' OR _data like '%.xls' OR _data like '%.xlsx' OR _data like '%.pdf' OR _data like '%.ppt' OR _data like '%.pptx' OR _data like '%.txt' OR _data like '%.zip'";
        if (!TextUtils.isEmpty(extension)) {
            switch (extension) {
                case "DOC":
                    accurateQuery = "_data like '%.doc' OR _data like '%.docx'";
                    break;
                case "XLS":
                    accurateQuery = "_data like '%.xls' OR _data like '%.xlsx'";
                    break;
                case "PDF":
                    accurateQuery = "_data like '%.pdf'";
                    break;
                case "PPT":
                    accurateQuery = "_data like '%.ppt' OR _data like '%.pptx'";
                    break;
                case "TXT":
                    accurateQuery = "_data like '%.txt'";
                    break;
                default:
                    break;
            }
        }
        // The cache directory is bound as a parameter with a trailing "/%", so every file under
        // the app's cache directory is excluded by the "not like" clause.
        String[] selectionArgs = new String[]{JCDirectoryUtil.getCacheDir() + "/%"};

        Cursor cursor = null;
        try {
            // 排除缓存目录下的文件
            cursor = cr.query(uri, projection, "_data not like ? AND (" + accurateQuery + ")", selectionArgs, null);

            int column_data = cursor.getColumnIndexOrThrow("_data");
            int column_size = cursor.getColumnIndexOrThrow("_size");
            int column_date_modified = cursor.getColumnIndexOrThrow("date_modified");

            String filePath;
            while (cursor.moveToNext()) {
                // 路径：/storage/emulated/0/pp/downloader/wallpaper/aaa.jpg
                filePath = cursor.getString(column_data);
                // Rows are skipped when the path is empty, when the file no longer exists on disk,
                // or when the name starts with a dot.
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }

                File file = new File(filePath);
                if (!file.exists()) {
                    continue;
                }
                // 判断是否为隐藏文件
                if (file.getName().startsWith(".")) {
                    continue;
                }

                // 转小写
                if (extension != null) {
                    extension = extension.toLowerCase();
                }
                // The stored path is lowercased, so it may not match the real path on a
                // case-sensitive file system.
                filePath = filePath.toLowerCase();

                long length = cursor.getLong(column_size);
                long date = cursor.getLong(column_date_modified);

                FileBaseBean fileBaseBean = new FileBaseBean();
                fileBaseBean.setFilePath(filePath);
                // MediaStore stores date_modified in seconds, and the bean expects milliseconds:
                // 1,600,000,000 becomes 1,600,000,000,000.
                fileBaseBean.setFileModifiedTime(date * 1000);
                fileBaseBean.setFileSizeByte(length);

                fileBaseBeanList.add(fileBaseBean);
            }

        } catch (Exception e) {
            // Any failure, including a null cursor, ends the scan, and the list gathered so far is
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileBaseBeanList;
    }

    /**
     * Returns the duration in milliseconds from the container metadata, or 0 when the source
     * cannot be opened or the value is missing or not an integer.
     */
    public static int getVideoDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath); //在获取前，设置文件路径（应该只能是本地路径）
            //时长
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // release has its own catch, so a failure while releasing the retriever cannot replace
            // the value already being returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns {latitude, longitude} in decimal degrees. An EXIF instance the caller already has is
     * reused, and one is loaded only when none was passed. All four GPS tags must be present;
     * otherwise, or on any parse error, both values stay 0, which looks the same as a real
     * position of 0,0.
     */
    public static double[] getGpsLocation(@NonNull String filePath, ExifInterface exifInterface) {
        float latitude = 0f, longitude = 0f;
        try {
            if (new File(filePath).exists()) {
                if (exifInterface == null) {
                    exifInterface = FileUtil.getExifInterface(filePath);
                }
                if (exifInterface != null) {
                    String LATITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String LATITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String LONGITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String LONGITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                    if ((LATITUDE != null) && (LATITUDE_REF != null) && (LONGITUDE != null) && (LONGITUDE_REF != null)) {
                        try {
                            latitude = parseExifGpsCoordinate(LATITUDE, LATITUDE_REF);
                            longitude = parseExifGpsCoordinate(LONGITUDE, LONGITUDE_REF);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passing through Location converts the float values to doubles before they are returned.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        return new double[]{location.getLatitude(), location.getLongitude()};
    }

    public static String getMimeTypeFromPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "*/*";
        }
        String extension = FileUtil.getFileExtension(filePath.toLowerCase());
        if ("".equals(extension)) {
            return "*/*";
        }

        java.util.Properties properties = MyApplication.getInstance().getMimeTypeProperties();
        String type = properties.getProperty(extension);

        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return "*/*";
    }

}
