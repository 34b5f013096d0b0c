/*
 * Builds JCFileTable records for local files and compares them field by field. Each factory sets
 * the path, then buildNameValues derives name, suffix and type from it, initParent may assign a
 * display category, and size and modify time fall back to the file on disk when the inputs are
 * zero or out of range. parseJCFileTableFromCursor reads MediaStore columns and passes them to the
 * full createJCFileTable. getInfoFromExif and setImageVideo fill capture time, GPS, orientation,
 * dimensions and duration on an existing record. The equals methods compare different subsets of
 * fields, from base info up to md5, and every method is static with no shared state.
 */
package com.calvatix.framwork.db.file;

import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.util.DateUtil;
import com.calvatix.sharebox.util.DeviceUtils;
import com.calvatix.sharebox.util.FileTypes;
import com.calvatix.sharebox.util.FileUtil;

import java.io.File;
import java.util.Objects;

public class JCFileTableUtils {

    private static final String TAG = "JCFileTableUtils";

    // 从Media库的cursor构造JCFileTable
    public static JCFileTable parseJCFileTableFromCursor(String fileType, Cursor cursor) {
        // Every column read is guarded by index >= 0 because getColumnIndex returns -1 when the
        // cursor lacks that column, so a missing column leaves its null or zero default.
        String bucketDisplayName = null;
        String path = null;
        // DATE_MODIFIED is read in seconds and is converted to milliseconds only at the return
        // below.
        long fileSize = 0L, lastModify = 0L;
        int orientation = 0, width = 0, height = 0, duration = 0;
        int index;
        // path
        index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (index >= 0) {
            path = cursor.getString(index);
        }
        // size
        index = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
        if (index >= 0) {
            fileSize = cursor.getLong(index);
        }
        // modify time
        index = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
        if (index >= 0) {
            lastModify = cursor.getLong(index);
        }
        // width
        index = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
        if (index >= 0) {
            width = cursor.getInt(index);
        }
        // height
        index = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
        if (index >= 0) {
            height = cursor.getInt(index);
        }

        // On Q and later the bucket, orientation and duration come from MediaStore columns; on
        // older releases the bucket is the parent directory name, for example
        // /sdcard/DCIM/Camera/a.jpg gives "Camera", and the duration is read from the file itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Image & Video
            // parent
            index = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            if (index >= 0) {
                bucketDisplayName = cursor.getString(index);
            }
            // orientation
            index = cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION);
            if (index >= 0) {
                orientation = cursor.getInt(index);
            }
            // duration
            if (FileUtil.isVideo(path)) {
                index = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
                if (index >= 0) {
                    duration = cursor.getInt(index);
                }
            }
        } else {
            File file = new File(path);
            if (file.getParentFile() != null) {
                bucketDisplayName = file.getParentFile().getName();
            }
            if (FileUtil.isVideo(path)) {
                duration = FileUtil.getVideoDuration(path);
            }
        }

        // Seconds are scaled to milliseconds, for example 1700000000 becomes 1700000000000, and
        // the taken time is passed as 0 here.
        return JCFileTableUtils.createJCFileTable(fileType, bucketDisplayName, path, fileSize, lastModify * 1000L,
                0L, orientation, width, height, duration);

    }

    /**
     * The remote id is set to the path; a zero size is replaced by the file length, and a modify
     * time outside (0, now] is replaced by the file's lastModified.
     */
    public static JCFileTable createJCFileTable(String fileType, String bucketDisplayName,
                                                String path, long fileSize, long lastModify,
                                                long takenTime,
                                                int orientation, int width, int height, int duration) {
        JCFileTable ret = new JCFileTable();

        // 对于本地文件，RemoteId = path

        ret.setRemoteId(path);
        ret.setPath(path);
        // buildNameValues reads getPath, so it must run after setPath.
        buildNameValues(ret);

        initParent(ret, fileType, path, bucketDisplayName);

        // The File is created lazily and shared by the size and time fallbacks, so at most one is
        // built.
        File file = null;
        if (fileSize == 0L) {
            file = new File(path);
            fileSize = file.length();
        }
        ret.setSize(fileSize);

        // A zero, negative or future timestamp, for example one from clock skew, is discarded in
        // favour of the file's own time.
        if (lastModify <= 0L || lastModify > System.currentTimeMillis()) {
            if (file == null) {
                file = new File(path);
            }
            lastModify = file.lastModified();
        }
        ret.setLastModify(lastModify);

        ret.setTakenTime(takenTime);
        ret.setOrientation(orientation);
        ret.setWidth(width);
        ret.setHeight(height);
        ret.setDuration(duration);

        return ret;
    }

    /**
     * This lighter factory takes an explicit remote id and display name, assigns no parent
     * category and trusts the given size; a zero modify time is read from disk only if the file
     * exists, and a negative or future one is left unset.
     */
    public static JCFileTable createJCFileTable(String remoteId, String path, long fileSize, long lastModify, String displayName) {
        JCFileTable ret = new JCFileTable();

        ret.setRemoteId(remoteId);
        ret.setPath(path);
        buildNameValues(ret);
        ret.setSize(fileSize);

        ret.setDisplayName(displayName);

        if (lastModify == 0L) {
            File file = new File(path);
            if (file.exists()) {
                ret.setLastModify(file.lastModified());
            }
        } else if (lastModify > 0L && lastModify <= System.currentTimeMillis()) {
            ret.setLastModify(lastModify);
        }

        return ret;
    }

    public static JCFileTable createJCFileTableforLocal(String fileType, String bucketDisplayName,
                                                        String path, long fileSize, long lastModify,
                                                        long localId) {
        JCFileTable ret = new JCFileTable();

        ret.setPath(path);
        buildNameValues(ret);

        // bucket display name
        initParent(ret, fileType, path, bucketDisplayName);

        // If either size or time is zero, both are re-read from disk together; otherwise the size
        // is kept and the time is set only when it lies in (0, now].
        if (fileSize == 0L || lastModify == 0L) {
            File file = new File(path);
            ret.setSize(file.length());
            ret.setLastModify(file.lastModified());
        } else {
            ret.setSize(fileSize);

            if (lastModify > 0L && lastModify <= System.currentTimeMillis()) {
                ret.setLastModify(lastModify);
            }
        }

        // 本地的没有remoteId，用path代替
        ret.setRemoteId(path);

        return ret;
    }

    /**
     * Because && binds tighter than ||, the early return happens when an existing md5 is longer
     * than 32 characters or a box tag is present; a 32-character md5 is therefore recomputed,
     * which reads the whole file, and an empty result leaves the old value in place.
     */
    public static void buildMd5(JCFileTable fileTable) {
        String md5 = fileTable.getMd5();
        if (!TextUtils.isEmpty(md5) && md5.length() > 32 || fileTable.getBoxTag() != null) {
            return;
        }
        String newMd5 = FileUtil.getFileMd5(new File(fileTable.getPath()));
        if (TextUtils.isEmpty(newMd5)) {
            return;
        }
        fileTable.setMd5(newMd5);
    }

    public static boolean checkFileExist(JCFileTable fileTable) {
        // A null record counts as a missing file.
        if (fileTable == null) {
            return false;
        }
        return FileUtil.isFileExists(fileTable.getPath());
    }

    /**
     * For "/a/b.tar.gz" the name is "b.tar.gz" and the suffix keeps the dot, ".gz"; dotIndex > 0
     * gives a name like ".nomedia" no suffix, so its type stays null, and a path whose only slash
     * is at index 0 or that has none leaves all three fields untouched.
     */
    public static void buildNameValues(JCFileTable fileTable) {
        String path = fileTable.getPath();
        int slashIndex = path.lastIndexOf('/');
        if (slashIndex > 0) {
            String name = path.substring(slashIndex + 1);
            String suffix = null;
            String type = null;
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex > 0) {
                suffix = name.substring(dotIndex);
            }
            if (suffix != null) {
                type = FileTypes.getFileType(name);
            }
            fileTable.setName(name);
            fileTable.setSuffix(suffix);
            fileTable.setType(type);
        }
    }

    public static String getBoxTag(String boxSn, int env, long userId) {
        // For example ("SN1", 2, 5) gives "SN1/2/5".
        return String.format("%s/%s/%s", boxSn, env, userId);
    }

    /**
     * The first matching rule wins: share dir, WeChat, WeChat Work, QQ, TIM, DingTalk, download
     * roots, recorder, then the per-type fallback. Reordering the rules changes which category an
     * overlapping path receives.
     */
    private static void initParent(JCFileTable result, String fileType, String path, String bucketDisplayName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileType)) {
            return;
        }
        path = path.toLowerCase();
        // A null or empty bucket becomes "" so the later contains and equals calls cannot fail on
        // null.
        bucketDisplayName = (!TextUtils.isEmpty(bucketDisplayName) ? bucketDisplayName : "").toLowerCase();

        // 盒子的分享目录
        String shareDir = JCDirectoryUtil.getShareDir(false);
        if (path.contains(shareDir)) {
            result.setParent(FileCategory.SHARE.showName);
            return;
        }
        // 微信目录
        if (path.contains("/micromsg/download/") ||
                (path.toLowerCase().contains("/micromsg/weixin")
                        && !path.toLowerCase().contains("weixinwork")) ||
                path.toLowerCase().contains("/weixin/")) {
            result.setParent(FileCategory.WEIXIN.showName);
            return;
        }
        // 企业微信的目录，包含 tencent/WeixinWork
        if (path.contains("/weixinwork/filecache/") || path.contains("/weixinwork/")) {
            result.setParent(FileCategory.WEIXINWORK.showName);
            return;
        }

        // qq的目录
        if (path.contains("/tencent/qqfile_recv/") || path.contains("/tencent/qq")) {
            result.setParent(FileCategory.QQ.showName);
            return;
        }
        // tim的目录
        if (path.contains("/tencent/timfile_recv/")) {
            result.setParent(FileCategory.TIM.showName);
            return;
        }
        // dingtalk的目录
        if (path.contains("/dingtalk/")) {
            result.setParent(FileCategory.DINGTALK.showName);
            return;
        }

        // 下载目录
        String downloadDir = JCDirectoryUtil.getFileDownloadRootDir();
        final String dcimDir = JCDirectoryUtil.getImageVideoDownloadRootDir();

        // Both the file download root and the image/video download root map to the same DOWNLOAD
        // category.
        if (path.contains(downloadDir)) {
            result.setParent(FileCategory.DOWNLOAD.showName);
            return;
        } else if (path.contains(dcimDir)) {
            result.setParent(FileCategory.DOWNLOAD.showName);
            return;
        }

        // 录音
        if (bucketDisplayName.contains("recorder") && fileType.equals("audio")) {
            result.setParent(FileCategory.RECORDER.showName);
            return;
        }

        // A fileType other than doc, audio, video or image leaves the parent unset.
        switch (fileType) {
            case "doc": {
                if (!TextUtils.isEmpty(bucketDisplayName)) {
                    // document，用文件所在的文件最里一层的目录名
                    result.setParent(bucketDisplayName);
                    return;
                }
                result.setParent(FileCategory.DOC.showName);
                break;
            }
            case "audio": {
                if (!TextUtils.isEmpty(bucketDisplayName)) {
                    // audio，用文件所在的文件最里一层的目录名
                    result.setParent(bucketDisplayName);
                    return;
                }
                result.setParent(FileCategory.AUDIO.showName);
                break;
            }
            case "video":
            case "image": {
                // The device decides whether the DCIM bucket or the Camera bucket counts as
                // camera; any other bucket name, including "", becomes the parent as is.
                if (DeviceUtils.useDcimAsCameraBucket()) {
                    // 在DCIM目录下，归为相机
                    if (!TextUtils.isEmpty(bucketDisplayName)
                            && bucketDisplayName.equals(FileCategory.DCIM.type)) {
                        result.setParent(FileCategory.CAMERA.showName);
                        return;
                    }
                } else {
                    // 在相机目录下，归为相机
                    if (!TextUtils.isEmpty(bucketDisplayName) && bucketDisplayName.equals(FileCategory.CAMERA.type)) {
                        result.setParent(FileCategory.CAMERA.showName);
                        return;
                    }
                }

                result.setParent(bucketDisplayName);
                break;
            }
        }
    }

    public static void getInfoFromExif(@NonNull JCFileTable jcFileTable) {
        // A null path makes the overload read the record's own path.
        getInfoFromExif(jcFileTable, null);
    }

    public static void getInfoFromExif(@NonNull JCFileTable jcFileTable, String path) {
        String filePath;
        if (TextUtils.isEmpty(path)) {
            // 本地数据文件
            filePath = jcFileTable.getPath();
        } else {
            filePath = path;
        }

        // A non-empty path argument overrides the record's path for opening the EXIF data,
        // although the GPS lookup below is still handed the record's path together with this exif.
        ExifInterface exif = FileUtil.getExifInterface(filePath);
        if (exif == null) {
            return;
        }

        // 拍摄时间
        String takenTimeString = exif.getAttribute(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? ExifInterface.TAG_DATETIME_ORIGINAL : ExifInterface.TAG_DATETIME);
        long takenTime = 0;
        if (!TextUtils.isEmpty(takenTimeString)) {
            takenTime = DateUtil.parseDateTime(takenTimeString);
        }

        // The taken time is stored only when it lies in (0, now]; otherwise the previous value
        // stays.
        if (takenTime > 0 && takenTime <= System.currentTimeMillis()) {
            jcFileTable.setTakenTime(takenTime);
        }

        // 经纬度
        double[] latLong = FileUtil.getGpsLocation(jcFileTable.getPath(), exif);
        // Without GPS data both coordinates are overwritten with 0; with GPS data each double is
        // converted to float through its string form.
        float latitude = 0, longitude = 0;
        if (latLong != null) {
            latitude = Float.parseFloat(latLong[0] + "");
            longitude = Float.parseFloat(latLong[1] + "");
        }
        jcFileTable.setLatitude(latitude);
        jcFileTable.setLongitude(longitude);

        // 方向
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // An undefined orientation keeps whatever orientation the record already has.
        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
            jcFileTable.setOrientation(orientation);
        }

        // 宽高
        if (jcFileTable.getWidth() <= 0 || jcFileTable.getHeight() <= 0) {
            int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                int t = height;
                height = width;
                width = t;
            }
            jcFileTable.setWidth(width);
            jcFileTable.setHeight(height);
        }
    }

    /**
     * The EXIF capture time wins over the media-library time; each is accepted only in (0, now],
     * and if neither passes or the path is empty the taken time is unchanged. Orientation, width,
     * height and duration are always overwritten.
     */
    public static void setImageVideo(JCFileTable jcFileTable, long takenTimeFromMedia, int orientation, int width, int height, int duration) {
        //　从exif中取拍摄时间
        if (!TextUtils.isEmpty(jcFileTable.getPath())) {
            long takenTimeFromExif = FileUtil.getExifTimestamp(jcFileTable.getPath());
            if (takenTimeFromExif > 0 && takenTimeFromExif <= System.currentTimeMillis()) {
                // 如果能从文件中找到，则以文件中的为准
                jcFileTable.setTakenTime(takenTimeFromExif);
            } else if (takenTimeFromMedia > 0 && takenTimeFromMedia <= System.currentTimeMillis()) {
                // 如果从文件中找不到，则以媒体库的为准
                jcFileTable.setTakenTime(takenTimeFromMedia);
            }
        }
        // 转向
        jcFileTable.setOrientation(orientation);
        // 宽高
        jcFileTable.setWidth(width);
        jcFileTable.setHeight(height);
        // 时长
        jcFileTable.setDuration(duration);
    }

    /**
     * 比较除md5以外的各项字段
     */
    public static boolean equalsWithoutMd5(JCFileTable o1, JCFileTable o2) {
        // Identity and null are handled first, so two nulls are equal and one null is not.
        if (o1 == o2) return true;
        if (o1 == null || o2 == null) return false;
        // This covers size, times, coordinates, dimensions, duration, favorite, box tag and the
        // path-derived fields, but not md5 or display name.
        return o1.getSize() == o2.getSize()
                && o1.getLastModify() == o2.getLastModify()
                && o1.getRemoteUploadModify() == o2.getRemoteUploadModify()
                && o1.getTakenTime() == o2.getTakenTime()
                && Objects.equals(o1.getLatitude(), o2.getLatitude())
                && Objects.equals(o1.getLongitude(), o2.getLongitude())
                && o1.getOrientation() == o2.getOrientation()
                && o1.getWidth() == o2.getWidth()
                && o1.getHeight() == o2.getHeight()
                && o1.getDuration() == o2.getDuration()
                && o1.getFavorite() == o2.getFavorite()
                && Objects.equals(o1.getName(), o2.getName())
                && Objects.equals(o1.getBoxTag(), o2.getBoxTag())
                && Objects.equals(o1.getPath(), o2.getPath())
                && Objects.equals(o1.getSuffix(), o2.getSuffix())
                && Objects.equals(o1.getType(), o2.getType());
    }

    /**
     * 比较各项字段，包括md5
     */
    public static boolean equalsWithMd5(JCFileTable o1, JCFileTable o2) {
        if (o1 == o2) return true;
        if (o1 == null || o2 == null) return false;
        // These are the same fields as equalsWithoutMd5 plus md5, with a null md5 equal only to
        // another null.
        return o1.getSize() == o2.getSize()
                && o1.getLastModify() == o2.getLastModify()
                && o1.getRemoteUploadModify() == o2.getRemoteUploadModify()
                && o1.getTakenTime() == o2.getTakenTime()
                && Objects.equals(o1.getLatitude(), o2.getLatitude())
                && Objects.equals(o1.getLongitude(), o2.getLongitude())
                && o1.getOrientation() == o2.getOrientation()
                && o1.getWidth() == o2.getWidth()
                && o1.getHeight() == o2.getHeight()
                && o1.getDuration() == o2.getDuration()
                && o1.getFavorite() == o2.getFavorite()
                && Objects.equals(o1.getName(), o2.getName())
                && Objects.equals(o1.getBoxTag(), o2.getBoxTag())
                && Objects.equals(o1.getPath(), o2.getPath())
                && Objects.equals(o1.getSuffix(), o2.getSuffix())
                && Objects.equals(o1.getType(), o2.getType())
                && Objects.equals(o1.getMd5(), o2.getMd5());
    }

    /**
     * 只比较一些基本信息，给扫描用
     */
    public static boolean equalsWithoutMd5ForSacn(JCFileTable o1, JCFileTable o2) {
        if (o1 == o2) return true;
        if (o1 == null || o2 == null) return false;
        // Only size, modify time, box tag, path and the path-derived name, suffix and type are
        // compared; this is the same field set as equalsWithBaseInfo.
        return o1.getSize() == o2.getSize()
                && o1.getLastModify() == o2.getLastModify()
                && Objects.equals(o1.getName(), o2.getName())
                && Objects.equals(o1.getBoxTag(), o2.getBoxTag())
                && Objects.equals(o1.getPath(), o2.getPath())
                && Objects.equals(o1.getSuffix(), o2.getSuffix())
                && Objects.equals(o1.getType(), o2.getType());
    }

    /**
     * 只比较基本信息
     */
    public static boolean equalsWithBaseInfo(JCFileTable o1, JCFileTable o2) {
        if (o1 == o2) return true;
        if (o1 == null || o2 == null) return false;
        return o1.getSize() == o2.getSize()
                && o1.getLastModify() == o2.getLastModify()
                && Objects.equals(o1.getName(), o2.getName())
                && Objects.equals(o1.getBoxTag(), o2.getBoxTag())
                && Objects.equals(o1.getPath(), o2.getPath())
                && Objects.equals(o1.getSuffix(), o2.getSuffix())
                && Objects.equals(o1.getType(), o2.getType());
    }
}
