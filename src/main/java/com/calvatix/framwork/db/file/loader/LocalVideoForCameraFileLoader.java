/*
 * Loads only camera-folder videos from the external MediaStore into JCFileTable records and reads
 * cached video rows from the local database by rid. The query keeps rows whose bucket name matches
 * DCIM or Camera and excludes hidden, cache and safebox paths. parseFileList decodes each row
 * through the INDEX_ constants in PROJECTION order. All posted events share one JCFileEventObject
 * made from the constructor's type, while each record's type is always "video".
 */
package com.calvatix.framwork.db.file.loader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileEventObject;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.util.DeviceUtils;

import java.util.List;

/**
 * Camera文件夹中视频loader
 */
public class LocalVideoForCameraFileLoader extends AbstractLocalForCameraFileLoader{
    /**
     * Video column positions: no orientation, duration last at 8. They must track PROJECTION
     * exactly.
     */
    private static final int INDEX_BUCKET_DISPLAY_NAME = 0;
    private static final int INDEX_DATA = 1;
    private static final int INDEX_SIZE = 2;
    private static final int INDEX_DATE_MODIFY = 3;
    private static final int INDEX_ID = 4;
    private static final int INDEX_TAKEN_TIME = 5;
    private static final int INDEX_WIDTH = 6;
    private static final int INDEX_HEIGHT = 7;
    private static final int INDEX_DURATION = 8;

    /**
     * Given to setNotifyPatchSize when the loader is built.
     */
    private static final int NOTIFY_PATCH_SIZE_VIDEO = 10;

    // 使用MediaStore统计视频
    private static final String[] PROJECTION = {
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION,
    };

    // 过滤介质
    private static final String SELECTION = "(" + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " LIKE ?" +
            " AND " + MediaStore.Video.Media.DISPLAY_NAME + " not like ?" +
            " AND " + MediaStore.Video.Media.DATA + " not like ?" +
            " AND " + MediaStore.Files.FileColumns.DATA + " not like ?" +
            " AND " + MediaStore.Files.FileColumns.DATA + " not like ?" +
            ")";

    // 过滤视频路径中包含safebox以及隐藏文件夹
    String[] SELECTION_ARG = new String[]{
            DeviceUtils.isDcimDirectory() ? "DCIM" : "Camera",          // 相机拍摄存储文件夹
            ".%",                                                       // 略过隐藏文件
            JCDirectoryUtil.getCacheDir() + "/%",                       // 缓存文件夹
            "%/" + "safebox" + "/%",
            "%"+ "/" + "."+ "%"
    };

    /**
     * Built once from the constructor's type and sent with every posted event.
     */
    private JCFileEventObject eventObject = null;
    private Uri uri;
    private Handler handler;

    /**
     * Points the query at external videos, sets the batch size of 10, and routes the inherited
     * change and batch-insert callbacks to JCEventManager.
     */
    public LocalVideoForCameraFileLoader(String type, Handler handler) {
        eventObject = new JCFileEventObject(type);
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        this.handler = handler;
        setNotifyPatchSize(NOTIFY_PATCH_SIZE_VIDEO);

        setOnChangeCallback(new OnChangeCallback() {
            @Override
            public void onChange() {
                JCEvent event = new JCEvent<>(String.class, JCEventType.JCFILE_LOCAL_CHANGED);
                event.setData(eventObject);
                JCEventManager.post(event);
            }

            @Override
            public void onPatchInsert() {
                JCEvent<JCFileEventObject> event = new JCEvent<>(JCFileEventObject.class, JCEventType.JCFILE_LOCAL_ON_PATCH_INSERT);
                event.setData(eventObject);
                JCEventManager.post(event);
            }
        });
    }

    @Override
    public List<JCFileTable> loadCachedMediaDataSortById() {
        // Cached video rows from JCDbManager ordered by rid, with no folder category filter.
        return JCDbManager.getInstance().queryJcFileLocalSortByRid("video");
    }

    @Override
    public Cursor loadLocalMediaDataSortById() {
        // Five placeholders bind in order to SELECTION_ARG. The first, picked from
        // DeviceUtils.isDcimDirectory() at construction, has no wildcard, so the bucket name must
        // equal DCIM or Camera in full. The rest drop dot names, cache-folder paths, /safebox/
        // paths and dot segments. Rows come newest _ID first, and the caller closes the Cursor.
        return MyApplication.getInstance().getContentResolver().query(uri, PROJECTION, SELECTION, SELECTION_ARG, MediaStore.Video.Media._ID + " DESC");
    }

    @Override
    protected void onLoadFinishInner() {
        // Subscribers hear JCFILE_LOCAL_DATA_LOADED only after the base finishing step returns.
        super.onLoadFinishInner();
        JCEvent<JCFileEventObject> event = new JCEvent<>(JCFileEventObject.class, JCEventType.JCFILE_LOCAL_DATA_LOADED);
        event.setData(eventObject);
        JCEventManager.post(event);
    }

    @Override
    public JCFileTable parseFileList(Cursor data) {
        // DATE_MODIFIED seconds are scaled to milliseconds, so 9 becomes 9000.
        JCFileTable jcFileTable = JCFileTableUtils.createJCFileTableforLocal("video",
                data.getString(INDEX_BUCKET_DISPLAY_NAME),
                data.getString(INDEX_DATA),
                data.getLong(INDEX_SIZE),
                data.getLong(INDEX_DATE_MODIFY) * 1000,
                data.getLong(INDEX_ID));
        // Orientation is 0 because PROJECTION has no such column. The duration comes from index 8.
        JCFileTableUtils.setImageVideo(jcFileTable,
                data.getLong(INDEX_TAKEN_TIME),
                0,
                data.getInt(INDEX_WIDTH),
                data.getInt(INDEX_HEIGHT),
                data.getInt(INDEX_DURATION));
        return jcFileTable;
    }

    @Override
    public String toString() {
        return "LocalVideoFileLoader{" + hashCode() + ",uri=" + uri + '}';
    }
}
