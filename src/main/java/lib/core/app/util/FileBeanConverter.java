package lib.core.app.util;

import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.util.FileUtil;

import java.io.File;

/**
 * File kinds by name and conversion of list entries (box files, recent files, local files) into
 * the app's common file bean (see {@link FileUtil#toFileCommonBean}).
 */
public class FileBeanConverter {

    /** {@link #getDocType} / {@link #getFileType} for a document the document viewer opens. */
    public static final int TYPE_DOC = 1;

    private FileBeanConverter() {
    }

    public static boolean isImage(String path) {
        return FileUtil.isImage(path);
    }

    public static boolean isVideo(String path) {
        return FileUtil.isVideo(path);
    }

    public static boolean isAudio(String path) {
        return FileUtil.isAudio(path);
    }

    public static boolean isArchive(String path) {
        return path != null && FileUtil.isArchive(path.toLowerCase());
    }

    public static boolean isApplication(String path) {
        return path != null && FileUtil.isApk(path.toLowerCase());
    }

    /** {@link #TYPE_DOC} for Word, Excel, PowerPoint, PDF and text files; 0 otherwise. */
    public static int getDocType(String path) {
        return path != null && FileUtil.isDocument(path.toLowerCase()) ? TYPE_DOC : 0;
    }

    public static int getFileType(String path) {
        return getDocType(path);
    }

    public static int getIconRes(String path) {
        return FileUtil.getFileIconResId(path);
    }

    public static int getFileIcon(String path) {
        return FileUtil.getFileIconResId(path);
    }

    public static FileCommonBean toFileCommonBean(Object entity) {
        return FileUtil.toFileCommonBean(entity);
    }

    public static FileCommonBean toCommonBean(Object entity) {
        return FileUtil.toFileCommonBean(entity);
    }

    public static FileCommonBean convert(Object entity) {
        return FileUtil.toFileCommonBean(entity);
    }

    public static FileCommonBean fromFile(File file) {
        return FileUtil.toFileCommonBean(file);
    }
}
