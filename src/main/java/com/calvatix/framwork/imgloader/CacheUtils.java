/*
 * Maps a remote tag to a cache file path and decodes cached files into Bitmaps sized for their
 * ImageType. toMD5 hashes the tag, and makeFileName splits the hash into two subfolders under the
 * per-type directory from getFileDirByType, so every lookup, size and existence helper derives the
 * same path from the same tag and type. getDecodeImage first tries showHeic, which uses HeifUtils
 * for HEIF MIME types. Other files get a bounds pass with BitmapFactory, a subsampled pixel pass,
 * EXIF rotation, and a fit to 4096 px or to a square box.
 */
package com.calvatix.framwork.imgloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.imgloader.CacheConsts.ImageType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.HeifUtils;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.UnitUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 文件缓存管理专用类
 */
public class CacheUtils {
    private static final String TAG = "CacheUtils";
    /**
     * Square box, in pixels from dpToPx, that previews are fitted into by getDecodeImage and
     * scaleBitmap; it is computed once when the class loads.
     */
    private static final int PREVIEW_MAX_LENGTH = UnitUtil.dpToPx(640.0F);
    /**
     * Square box for thumbnails, used the same way and as the fallback bound in both switches.
     */
    private static final int THUMB_MAX_LENGTH = UnitUtil.dpToPx(102.0F);

    /**
     * 文件拷贝
     *
     * @param srcFilePath  目标文件
     * @param destFilePath 拷贝文件
     */
    protected static boolean copyFile(String srcFilePath, String destFilePath) {
        // Creates the destination's parent folders and an empty file when the destination is
        // missing, then copies in 1 KB chunks. Returns true only when the whole copy finishes. Any
        // IOException, including a missing source, is printed and gives false. An existing
        // destination is overwritten, because FileOutputStream truncates it.
        try {
            InputStream inStream;
            OutputStream outStream;
            File fromFile = new File(srcFilePath);
            File toFile = new File(destFilePath);
            if (!toFile.exists()) {
                File toFilePath = new File(toFile.getParent());
                if (!toFilePath.exists())
                    toFilePath.mkdirs();

                toFile.createNewFile();
            }
            inStream = new FileInputStream(fromFile);
            try {
                outStream = new FileOutputStream(toFile);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream; a 0 result would also end the loop.
                    while ((len = inStream.read(buf)) > 0) {
                        outStream.write(buf, 0, len);
                    }
                } finally {
                    // The nested finally blocks close the output and then the input even when a
                    // write or the output open fails.
                    outStream.close();
                }
            } finally {
                inStream.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 创建文件夹
     *
     * @param folderPath
     */
    protected static boolean createFolder(String folderPath) {
        // Returns true when the path is already a directory or mkdirs created it. An empty path,
        // or a path taken by a regular file, gives false.
        boolean isCreated = false;
        if (!TextUtils.isEmpty(folderPath)) {
            File file = new File(folderPath);
            if (file.exists() && file.isDirectory()) {
                isCreated = true;
            } else {
                isCreated = file.mkdirs();
            }
        }
        return isCreated;
    }

    /***
     * 目标图片字符串创建Bitmap
     *
     * @param filePath
     */
    private static Bitmap createImageOriginalBitmapFromFile(String filePath,
                                                            String remoteTag) {
        JCLog.i(TAG, "createImageOriginalBitmapFromFile filePath=" + filePath);

        Bitmap cacheBmp;
        // A HEIF file is returned as decoded by showHeic, without the 4096 cap or EXIF rotation
        // below. The BitmapFactory path runs only when showHeic yields null.
        filePath = new File(filePath).getAbsolutePath();
        cacheBmp = showHeic(filePath, remoteTag);
        if (cacheBmp != null) {
            return cacheBmp;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        ExifInterface exifInterface = FileUtil.getExifInterface(filePath);
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        int rotationDegrees = 0;
        if (exifInterface != null) {
            orientation = exifInterface
                    .getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

            rotationDegrees = exifInterface.getRotationDegrees();
        }
        BitmapFactory.decodeFile(filePath, options);
        if (options.outMimeType == null) {
            options.outMimeType = FileUtil.getMimeTypeFromPath(filePath);
        }
        // The names are crossed: curVidwHeight holds the stored width and curVidwWidth the stored
        // height. w and h follow the same crossing, so w ends up as a width.
        int curVidwHeight = options.outWidth;
        int curVidwWidth = options.outHeight;
        int max = 4096;
        int w;
        int h;
        float scale = 1;
        // Multiplying both sides by max leaves the test as width greater than height, so the
        // longer side is capped at 4096 and the other is scaled to match, never below 1. Example:
        // 6000x4000 gives a scale of about 0.683, w 4096 and h 2731. A square 5000x5000 takes the
        // second branch and becomes 4096x4096. Sizes within 4096 on both sides are kept.
        if (curVidwHeight * max > curVidwWidth * max && curVidwHeight > max) {
            scale = ((float) max / curVidwHeight);
            w = max;
            h = Math.max(Math.round(curVidwWidth * scale), 1);
        } else if (curVidwWidth > max) {
            scale = ((float) max / curVidwWidth);
            h = max;
            w = Math.max(Math.round(curVidwHeight * scale), 1);
        } else {
            w = curVidwHeight;
            h = curVidwWidth;
        }
        int sampleSize = 1;
        // Picks the smallest power of two not below 0.5/scale, so the decoded image lies between
        // the target and about twice it, and createScaledBitmap then reaches the exact size.
        // Example: 12000x9000 has a scale of about 0.341 and an expectRatio of about 1.46, so
        // sampleSize is 2. The file decodes at 6000x4500 before scaling to 4096x3072. With scale 1
        // the loop never runs.
        float expectRatio = 0.5f / scale;
        while (sampleSize < expectRatio) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // Capture the bitmap
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        // A file BitmapFactory cannot decode yields null, and getDecodeImage returns that as is.
        if (bmp == null) {
            return null;
        }
        Bitmap rawBitmap = Bitmap.createScaledBitmap(bmp, w, h, true);
        Matrix matrix = new Matrix();
        // The matrix only rotates, by the EXIF rotation degrees. Orientations 2 through 8 go
        // through createBitmap, so a rotate-90 image scaled to 4096x3072 comes out 3072x4096.
        // Orientation 1, or an unreadable EXIF block, keeps the scaled bitmap.
        matrix.setRotate(rotationDegrees);
        if (orientation > ExifInterface.ORIENTATION_NORMAL
                && orientation <= ExifInterface.ORIENTATION_ROTATE_270) {
            Bitmap result = Bitmap.createBitmap(rawBitmap, 0, 0,
                    rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
            // createBitmap can return its source unchanged, so the scaled bitmap is recycled only
            // when a new one was made.
            if (result != rawBitmap) {
                rawBitmap.recycle();
            }
            cacheBmp = result;
        } else {
            cacheBmp = rawBitmap;
        }

        return cacheBmp;
    }

    /***
     * 目标图片字符串创建缩略图
     *
     * @param filePath
     * @param thumbnailWidth
     * @param thumbnailHeight
     */
    private static Bitmap createImageThumbnail(String filePath,
                                               int thumbnailWidth, int thumbnailHeight) {
        debugMsg(TAG, "createImageThumbnail() "
                + filePath
                + "|w" + thumbnailWidth + "h" + thumbnailHeight);

        Bitmap cacheBmp;
        // Returns null for an empty path or a non-positive box size before the file is read.
        if (TextUtils.isEmpty(filePath)
                || thumbnailWidth <= 0
                || thumbnailHeight <= 0) {
            errorMsg(TAG, "createImageThumbnail() cannot exec, options is invalid.");
            return null;
        }
        filePath = new File(filePath).getAbsolutePath();
        // A HEIF result is returned here without being fitted to the box. showHeic(path) takes the
        // MIME type from the path alone.
        cacheBmp = showHeic(filePath);
        if (cacheBmp != null) {
            return cacheBmp;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // RGB_565 uses 2 bytes per pixel and drops alpha, which halves the memory of the thumbnail
        // decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        ExifInterface exifInterface = FileUtil.getExifInterface(filePath);
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        int rotationDegrees = 0;
        if (exifInterface != null) {
            orientation = exifInterface
                    .getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

            rotationDegrees = exifInterface.getRotationDegrees();
        }
        JCLog.i(TAG, "createImageThumbnail orientation:" + orientation + " | rotationDegrees:" + rotationDegrees);
        BitmapFactory.decodeFile(filePath, options);
        debugMsg(TAG, "createImageThumbnail() "
                + filePath
                + "|w" + thumbnailWidth + "h" + thumbnailHeight
                + "|" + rotationDegrees + "|" + options.outMimeType);
        if (options.outMimeType == null) {
            options.outMimeType = FileUtil.getMimeTypeFromPath(filePath);
        }
        // 方向值大于4时图片宽高互换
        int curVidwWidth = orientation > ExifInterface.ORIENTATION_FLIP_VERTICAL
                ? options.outHeight : options.outWidth;
        int curVidwHeight = orientation > ExifInterface.ORIENTATION_FLIP_VERTICAL
                ? options.outWidth : options.outHeight;
        int w, h;
        float scale = 1;
        // Fits the displayed size inside the box. A relatively wider image that exceeds the box
        // width is scaled by width; otherwise an image taller than the box is scaled by height;
        // smaller images keep their size. Example: a 4000x3000 photo in a 200x200 box gives scale
        // 0.05, w 200 and h 150. expectRatio is then 10, so sampleSize 16 decodes about 250x187
        // before extractThumbnail makes it 200x150.
        if (curVidwWidth * thumbnailHeight > thumbnailWidth * curVidwHeight
                && curVidwWidth > thumbnailWidth) {
            scale = (float) thumbnailWidth / curVidwWidth;
            w = thumbnailWidth;
            h = Math.max(Math.round(curVidwHeight * scale), 1);
        } else if (curVidwHeight > thumbnailHeight) {
            scale = (float) thumbnailHeight / curVidwHeight;
            h = thumbnailHeight;
            w = Math.max(Math.round(curVidwWidth * scale), 1);
        } else {
            w = curVidwWidth;
            h = curVidwHeight;
        }
        int sampleSize = 1;
        float expectRatio = 0.5f / scale;
        while (sampleSize < expectRatio) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // Capture the bitmap
        Bitmap rawBitmap = BitmapFactory.decodeFile(filePath, options);
        if (rawBitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegrees);
        // Rotation is applied to the subsampled bitmap, so its orientation matches the displayed
        // size that w and h were computed for.
        if (orientation > ExifInterface.ORIENTATION_NORMAL
                && orientation <= ExifInterface.ORIENTATION_ROTATE_270) {
            Bitmap result = Bitmap.createBitmap(rawBitmap, 0, 0,
                    rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
            if (result != rawBitmap) {
                rawBitmap.recycle();
            }
            cacheBmp = result;
        } else {
            cacheBmp = rawBitmap;
        }
        // extractThumbnail scales and center-crops to exactly w by h. OPTIONS_RECYCLE_INPUT lets
        // it free cacheBmp, which is not used afterwards.
        Bitmap extractedBmp = ThumbnailUtils.extractThumbnail(cacheBmp, w, h,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return extractedBmp;
    }

    /**
     * 调试打印
     *
     * @param TAG
     * @param logStr
     */
    protected static void debugMsg(String TAG, String logStr) {
        JCLog.d(TAG, logStr);
    }

    /**
     * 递归删除图片缓存目录
     */
    protected static boolean deleteCacheDirectory() {
        // Always returns true, whatever deleteFile manages to remove; the cache root itself is
        // deleted along with its contents.
        File cacheDirect;
        cacheDirect = new File(JCDirectoryUtil.getImageCacheDir());
        CacheUtils.deleteFile(cacheDirect);
        return true;
    }

    /**
     * 删除指定的文件(如果是文件夹则递归删除)
     *
     * @param dfile
     */
    private static void deleteFile(File dfile) {
        // Deletes children before their directory, because File.delete fails on a non-empty
        // directory. Individual delete failures are ignored.
        if (dfile.isDirectory()) {
            // 递归删除整个目录的内容
            File[] files = dfile.listFiles();
            // listFiles returns null on an I/O error; the directory delete is still attempted in
            // that case.
            if (files != null) {
                for (File file : files) {
                    deleteFile(file);
                }
            }
            dfile.delete();
        } else if (dfile.exists()) {
            dfile.delete();
        }
    }

    /**
     * 打印错误
     *
     * @param TAG
     * @param e
     */
    protected static void errorMsg(String TAG, Throwable e) {
        JCLog.e(TAG, Log.getStackTraceString(e));
    }

    /**
     * 返回指定的缓存文件路径, 如果所在文件夹不存在则先创建
     */
    public static String findAndCreateIfNotExistsCacheFilePath(String remoteTag,
                                                               ImageType type) {
        // The type directory and the two hash subdirectories added by makeFileName are created.
        if (TextUtils.isEmpty(remoteTag))
            return null;
        String filePath = CacheUtils.getFileDirByType(type);
        String fullFilePath = filePath + makeFileName(remoteTag);
        CacheUtils.createFolder(new File(fullFilePath).getParent());
        // Only folders are created. The returned path names a file that may not exist yet, and it
        // is returned even if mkdirs failed.
        return fullFilePath;
    }

    /**
     * 寻找指定的缓存文件并返回
     *
     * @param remoteTag
     * @param type
     * @return 如果 remoteTag 为空则返回 null
     */
    public static String findCacheFilePath(String remoteTag, ImageType type) {
        if (TextUtils.isEmpty(remoteTag))
            return null;

        String filePath = CacheUtils.getFileDirByType(type);
        // Builds the same path as findAndCreateIfNotExistsCacheFilePath without touching the disk,
        // so the file and its folders may be absent.
        return filePath + makeFileName(remoteTag);
    }

    /**
     * 根据ResId获取Bitmap
     *
     * @param context
     * @param resId
     */
    protected static Bitmap getBitMapByResId(Context context, int resId) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 drops alpha and halves the memory of the decoded resource.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is;
        is = context.getResources().openRawResource(resId);
        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            // The stream is closed even if decoding throws. A failure to close is printed, and the
            // bitmap, possibly null, is still returned.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 获取指定remoteTag的Bitmap
     *
     * @param remoteTag
     * @param type
     */
    protected static Bitmap getBitmap(String remoteTag, ImageType type) {
        // Needs a non-null remoteTag: toMD5 returns null for it, and makeFileName then throws
        // NullPointerException. The same holds for getFileSize, ifCacheFileExistsGetIt and
        // isCacheFileExists.
        String filePath = CacheUtils.getFileDirByType(type);
        String fileName = makeFileName(remoteTag);
        String fullFilePath = filePath + fileName;
        return CacheUtils
                .getDecodeImage(remoteTag, fullFilePath, type);
    }

    /**
     * 计算图片大小
     *
     * @param bitmap
     */
    @SuppressLint("NewApi")
    protected static long getBitmapsize(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        // getByteCount exists from API level 12; older releases compute row bytes times height,
        // which gives the same count.
        long result = Build.VERSION.SDK_INT >= 12 ? bitmap.getByteCount()
                : bitmap.getRowBytes() * bitmap.getHeight();
        // Sizes of 4 bytes or less are logged and reported as 0.
        if (result <= 4) {
            debugMsg(TAG, "size-----------------------------------:" + result);
            result = 0;
        }
        return result;
    }

    /**
     * 获取缓存目录下面的缓存大小
     */
    protected static long getCacheDirectorySize() {
        // Covers every type subfolder under the cache root; returns 0 when the root is missing.
        return getFolderSize(new File(JCDirectoryUtil.getImageCacheDir()));
    }

    /**
     * 根据文件路径解析获取Bitmap
     *
     * @param remoteTag
     * @param localPath
     * @param type
     */
    public static Bitmap getDecodeImage(String remoteTag, String localPath,
                                        ImageType type) {
        debugMsg(TAG,
                "getDecodeImage() " + remoteTag + ",localPath = " + localPath + "," + type);
        // An empty path or a null type gives null here, and a missing file or a directory at the
        // path gives null further down.
        if (TextUtils.isEmpty(localPath) || null == type) {
            return null;
        }
        File imageFile = new File(localPath);
        if (imageFile.exists() && imageFile.isFile()) {

            int width;
            int height;
            switch (type) {
                // Originals stay full size up to 4096 px and check for HEIF themselves. All three
                // current ImageType values have a case, so default is reached by no current value.
                case IMAGE_ORIGINAL:
                    return createImageOriginalBitmapFromFile(localPath, remoteTag);
                case IMAGE_PREVIEW:
                    width = PREVIEW_MAX_LENGTH;
                    height = PREVIEW_MAX_LENGTH;
                    break;
                case IMAGE_THUMB:
                    width = THUMB_MAX_LENGTH;
                    height = THUMB_MAX_LENGTH;
                    break;
                default:
                    width = THUMB_MAX_LENGTH;
                    height = THUMB_MAX_LENGTH;
                    break;
            }
            // HEIF detection here uses the tag's MIME type, and a decoded HEIF bitmap is fitted
            // through the Bitmap overload. Anything else goes to the file-based decoder, which
            // checks for HEIF again using the path alone.
            Bitmap heicBmp = showHeic(localPath, remoteTag);
            if (heicBmp != null) {
                return createImageThumbnail(heicBmp, width, height);
            }
            return createImageThumbnail(localPath, width, height);
        }
        // Logs why no bitmap came out: the path is missing or is not a regular file.
        JCLog.i(TAG, "getDecodeImage() file.exists()=" + imageFile.exists()
                + " | file.isFile()=" + imageFile.isFile());
        return null;
    }

    /**
     * 根据缓存类型决定使用的文件夹
     *
     * @param type
     */
    protected static String getFileDirByType(ImageType type) {
        String filePath;
        // Each directory ends with File.separator so that makeFileName's relative path can be
        // appended directly. A null type throws NullPointerException at this switch.
        switch (type) {
            case IMAGE_PREVIEW:
                filePath = JCDirectoryUtil.getImagePreviewCacheDir()
                        + File.separator;
                break;
            case IMAGE_THUMB:
                filePath = JCDirectoryUtil.getImageThumbCacheDir()
                        + File.separator;
                break;
            case IMAGE_ORIGINAL:
                filePath = JCDirectoryUtil.getImageOriginalCacheDir()
                        + File.separator;
                break;
            default:
                filePath = JCDirectoryUtil.getImageCacheDir() + File.separator;
                break;
        }
        return filePath;
    }

    /**
     * 获取文件大小
     *
     * @param remoteTag
     * @param type
     */
    protected static long getFileSize(String remoteTag, ImageType type) {
        String filePath = CacheUtils.getFileDirByType(type);
        String fileName = makeFileName(remoteTag);
        String fullFilePath = filePath + fileName;
        File file = new File(fullFilePath);
        // Returns 0 both for a missing file and for a directory at that path, so 0 cannot tell an
        // empty file from an absent one.
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * 递归获取文件夹的大小
     *
     * @param file
     */
    private static long getFolderSize(File file) {

        long size = 0;
        // Returns 0 for null, missing or non-directory input, so a plain file passed in counts as
        // 0, not as its length.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return 0;
        }
        try {
            File[] fileList = file.listFiles();
            if (fileList == null) {
                return 0;
            }
            for (File f : fileList) {
                // Subdirectories are summed recursively and files by their length; directory
                // entries themselves add nothing.
                size = size + (f.isDirectory() ? getFolderSize(f) : f.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 缓存文件存在则返回该文件, 不存在则返回 null
     *
     * @param remoteTag
     * @param type
     */
    protected static File ifCacheFileExistsGetIt(String remoteTag, ImageType type) {
        String filePath = CacheUtils.getFileDirByType(type);
        String fileName = makeFileName(remoteTag);
        String fullFilePath = filePath + fileName;
        File imageFile = new File(fullFilePath);
        // Only a regular file counts; a directory at the hashed path gives null.
        if (CacheUtils.isFileExist(imageFile)) {
            return imageFile;
        }
        return null;
    }

    /**
     * 判断缓存的文件是否存在
     *
     * @param remoteTag
     * @param type
     */
    protected static boolean isCacheFileExists(String remoteTag, ImageType type) {
        String filePath = CacheUtils.getFileDirByType(type);
        String fileName = makeFileName(remoteTag);
        String fullFilePath = filePath + fileName;
        File imageFile = new File(fullFilePath);
        return isFileExist(imageFile);
    }

    /**
     * 判断文件是否存在
     *
     * @param url
     */
    protected static boolean isFileExist(String url) {
        // A null path is absent; anything else is checked as a regular file.
        if (url == null) {
            return false;
        }
        File file = new File(url);
        return isFileExist(file);
    }

    /**
     * 判断文件是否存在
     *
     * @param file
     */
    protected static boolean isFileExist(File file) {
        // A directory at the path counts as absent, and a null File throws NullPointerException.
        return file.exists() && file.isFile();
    }

    /**
     * 解析缓存文件的相对路径
     *
     * @param remoteTag
     */
    private static String makeFileName(String remoteTag) {
        StringBuilder sb = new StringBuilder();
        String boxCodeMd5 = toMD5(remoteTag);
        // The 32-character hex digest supplies two folder names from its first four characters,
        // then the full digest as the file name. For a digest starting ab12, the result is ab/12/
        // followed by the whole digest. Files are spread over up to 65536 folders.
        return sb.append(boxCodeMd5.substring(0, 2)).append(File.separator).append(boxCodeMd5.substring(2, 4))
                .append(File.separator).append(boxCodeMd5).toString();
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, ImageType type) {
        // A null bitmap returns null, and a null type falls back to thumbnail bounds.
        // IMAGE_ORIGINAL has no case, so it is also fitted to the thumbnail box.
        if (bitmap == null)
            return null;
        if (type == null)
            type = ImageType.IMAGE_THUMB;
        int width = 0;
        int height = 0;
        switch (type) {
            case IMAGE_PREVIEW:
                width = PREVIEW_MAX_LENGTH;
                height = PREVIEW_MAX_LENGTH;

                break;
            case IMAGE_THUMB:
                width = THUMB_MAX_LENGTH;
                height = THUMB_MAX_LENGTH;

                break;
            default:
                width = THUMB_MAX_LENGTH;
                height = THUMB_MAX_LENGTH;
                break;
        }
        return createImageThumbnail(bitmap, width, height);
    }

    /**
     * 文件加载显示Heic
     *
     * @param path
     */
    private static Bitmap showHeic(String path) {
        // With no tag, the MIME type comes from the path alone.
        return showHeic(path, null);
    }

    /**
     * md5
     *
     * @param plainText
     */
    protected static String toMD5(String plainText) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android. A null input
            // throws inside the try block and ends in the catch below.
            md.update(plainText.getBytes());
            byte buf[] = md.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int offset = 0; offset < buf.length; offset++) {
                int i;
                i = buf[offset];
                // Java bytes are signed, so negative values are shifted into 0..255, and values
                // below 16 get a leading zero. Byte -1 becomes ff and 10 becomes 0a, so the output
                // is always 32 characters.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(i));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static void errorMsg(String TAG, String logStr) {
        JCLog.e(TAG, logStr);
    }

    /**
     * 显示HEIC
     * @param path
     * @param remoteTag
     */
    private static Bitmap showHeic(String path, String remoteTag) {
        JCLog.i(TAG, "showHeic() path=" + path+" | remoteTag="+remoteTag);

        String type = null;
        // The tag's MIME type takes priority when a tag is given. Cache files named by
        // makeFileName have no extension, so their type can only come from the tag.
        if (!TextUtils.isEmpty(remoteTag)) {
            type = FileUtil.getMimeTypeFromPath(remoteTag);
        } else {
            type = FileUtil.getMimeTypeFromPath(path);
        }

        if (type != null
                && (type.equals("image/heic")
                || type.equals("image/heif")
                || type.equals("image/heic-sequence")
                || type.equals("image/heif-sequence"))) { // heic files
            // A failed HEIF decode falls through to null, so callers go on to BitmapFactory.
            Bitmap bitmap = HeifUtils.decodeHEIFToBitmap(path);
            if (bitmap != null) {
                JCLog.d(TAG, "showHeic() bitmap=====" + bitmap);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 按比例缩放Bitmap生成缩略图
     *
     * @param bitmap
     * @param thumbnailWidth
     * @param thumbnailHeight
     */
    private static Bitmap createImageThumbnail(Bitmap bitmap,
                                               int thumbnailWidth, int thumbnailHeight) {
        debugMsg(TAG, "createImageThumbnail() "
                + (bitmap != null ? "w" + bitmap.getWidth()
                + "h" + bitmap.getHeight() : " null")
                + "to w" + thumbnailWidth + "h" + thumbnailHeight);

        // A null bitmap or a non-positive height returns the input unchanged and logs an error.
        if (bitmap == null
                || thumbnailHeight <= 0
                || thumbnailHeight <= 0) {
            errorMsg(TAG, "createImageThumbnail()  can not exec, options is invalid.");
            return bitmap;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int w, h;
        float scale = 1;
        // Uses the same fit rule as the file-based overload, applied to the bitmap's own size.
        // Example: a 3000x4000 bitmap in a 200 box is not relatively wider but is taller than 200,
        // so scale 0.05 gives w 150 and h 200.
        if (bitmapWidth * thumbnailHeight > thumbnailWidth * bitmapHeight
                && bitmapWidth > thumbnailWidth) {
            scale = (float) thumbnailWidth / (float) bitmapWidth;
            w = thumbnailWidth;
            h = Math.max(Math.round(bitmapHeight * scale), 1);
        } else if (bitmapHeight > thumbnailHeight) {
            scale = (float) thumbnailHeight / (float) bitmapHeight;
            h = thumbnailHeight;
            w = Math.max(Math.round(bitmapWidth * scale), 1);
        } else {
            w = bitmapWidth;
            h = bitmapHeight;
        }
        // OPTIONS_RECYCLE_INPUT may recycle the passed bitmap, so callers should use only the
        // returned one.
        Bitmap extractedBmp = ThumbnailUtils.extractThumbnail(
                bitmap,
                w,
                h,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return extractedBmp;
    }
}
