package com.calvatix.sharebox.utils;

import android.content.Context;
import android.net.Uri;

import com.calvatix.framwork.db.greendao.table.ShareTaskInfoTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.util.FileUtil;

import java.io.File;

/**
 * File checks by name, icons, hashes and media-store hand-offs used by the share, collect and
 * remote-preview screens. The rules live in {@link FileUtil}; these are the names those screens call.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** {@link #getDocumentType} for an Office, PDF or text document. */
    public static final int DOCUMENT_TYPE_DOC = 1;

    private FileUtils() {
    }

    public static boolean isImage(String path) {
        return FileUtil.isImage(path);
    }

    public static boolean isImageFile(String path) {
        return FileUtil.isImage(path);
    }

    public static boolean isVideo(String path) {
        return FileUtil.isVideo(path);
    }

    public static boolean isVideoFile(String path) {
        return FileUtil.isVideo(path);
    }

    public static boolean isAudio(String path) {
        return FileUtil.isAudio(path);
    }

    /** MIME type by the path's extension; the any-type wildcard when unknown. */
    public static String getMimeType(String path) {
        return FileUtil.getMimeTypeFromPath(path);
    }

    /** The lower-case extension without the dot ("pdf", "docx"), "" when there is none. */
    public static String getFileType(String path) {
        return path == null ? "" : FileUtil.getFileExtension(path.toLowerCase());
    }

    /** {@link #DOCUMENT_TYPE_DOC} for a document the reader can show, 0 otherwise. */
    public static int getDocumentType(String path) {
        return path != null && FileUtil.isDocument(path.toLowerCase()) ? DOCUMENT_TYPE_DOC : 0;
    }

    public static int getFileIconRes(String path) {
        return FileUtil.getFileIconResId(path);
    }

    public static int getIconResId(String path) {
        return FileUtil.getFileIconResId(path);
    }

    public static int getIconRes(String path) {
        return FileUtil.getFileIconResId(path);
    }

    public static int iconRes(String path) {
        return FileUtil.getFileIconResId(path);
    }

    /** "" while md5 hashing is turned off. */
    public static String getFileMd5(File file) {
        return FileUtil.getFileMd5(file);
    }

    public static String getMd5(File file) {
        return FileUtil.getFileMd5(file);
    }

    public static String getPathFromUri(Uri uri) {
        return FileUtil.getFilePathFromUri(uri);
    }

    /** Tells the media store about new or changed files. */
    public static void scanFiles(String[] paths, String[] mimeTypes) {
        FileUtil.notifyMediaStoreRefresh(paths, mimeTypes);
    }

    /** A downloaded local copy with this md5 and name, or null. */
    public static FileCommonBean findLocalFile(String md5, String name) {
        return FileUtil.getCachedFileBean(md5, name);
    }

    public static FileCommonBean toPreviewEntity(ShareTaskInfoTable task) {
        return FileUtil.toFileCommonBean(task);
    }

    /** Deletes the file and tells the media store; false when it could not be deleted. */
    public static boolean deleteFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean deleted = file.delete();
        JCLog.i(TAG, "deleteFile " + file.getAbsolutePath() + " -> " + deleted);
        if (deleted) {
            FileUtil.notifyMediaStoreRefresh(new String[]{file.getAbsolutePath()}, null);
        }
        return deleted;
    }
}
