/*
 * Loads only camera-folder images from the external MediaStore and maps each row into a
 * JCFileTable. It also reads cached image records from the local database by rid. The query keeps
 * rows whose bucket name matches the camera folder argument and drops hidden, cache and safebox
 * paths. parseFileList reads columns through the INDEX_ constants in PROJECTION order. Every event
 * this loader posts carries the same JCFileEventObject, made from the constructor's type.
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
 * Camera文件夹中图片loader
 */
public class LocalImageForCameraFileLoader extends AbstractLocalForCameraFileLoader {
    /**
     * Positions into PROJECTION. They must move together with it, or parseFileList reads
     * mismatched columns.
     */
    private static final int INDEX_BUCKET_DISPLAY_NAME = 0;
    private static final int INDEX_DATA = 1;
    private static final int INDEX_SIZE = 2;
    private static final int INDEX_DATE_MODIFY = 3;
    private static final int INDEX_ID = 4;
    private static final int INDEX_TAKEN_TIME = 5;
    private static final int INDEX_ORIENTATION = 6;
    private static final int INDEX_WIDTH = 7;
    private static final int INDEX_HEIGHT = 8;

    // 使用MediaStore统计图片
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
    };

    // 过滤介质
    private static final String SELECTION = "(" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " LIKE ?" +
            " AND " + MediaStore.Images.Media.DISPLAY_NAME + " not like ?" +
            " AND " + MediaStore.Images.Media.DATA + " not like ?" +
            " AND " + MediaStore.Files.FileColumns.DATA + " not like ?" +
            " AND " + MediaStore.Files.FileColumns.DATA + " not like ?" +
            ")";

    // 过滤图片路径中包含safebox以及隐藏文件夹
    String[] SELECTION_ARG = new String[]{
            DeviceUtils.isDcimDirectory() ? "DCIM" : "Camera",          // 相机拍摄图片存储文件夹
            ".%",                                                       // 略过隐藏文件
            JCDirectoryUtil.getCacheDir() + "/%",                       // 缓存文件夹
            "%/" + "safebox" + "/%",
            "%"+ "/" + "."+ "%"
    };

    /**
     * Created once in the constructor and shared by the change, batch-insert and load-finished
     * events.
     */
    private JCFileEventObject eventObject = null;
    private Uri uri;
    private Handler handler;

    /**
     * The type argument only labels the posted events. parseFileList tags every record "image"
     * regardless of it.
     */
    public LocalImageForCameraFileLoader(String type, Handler handler) {
        eventObject = new JCFileEventObject(type);
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.handler = handler;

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
        // Cached image rows from JCDbManager ordered by rid, with no folder category filter.
        return JCDbManager.getInstance().queryJcFileLocalSortByRid("image");
    }

    @Override
    public Cursor loadLocalMediaDataSortById() {
        // The five placeholders bind in order to SELECTION_ARG. The first is chosen from
        // DeviceUtils.isDcimDirectory() when the loader is built. It has no wildcard, so the whole
        // bucket name must match DCIM or Camera, not merely contain it. The other four drop dot
        // names, cache-folder paths, /safebox/ paths and any path with a dot segment. Newest _ID
        // comes first, and the caller must close the Cursor.
        return MyApplication.getInstance().getContentResolver().query(uri, PROJECTION, SELECTION, SELECTION_ARG, MediaStore.Images.Media._ID + " DESC");
    }

    @Override
    protected void onLoadFinishInner() {
        // The base finishing step runs first, then subscribers are told through
        // JCFILE_LOCAL_DATA_LOADED.
        super.onLoadFinishInner();
        JCEvent<JCFileEventObject> event = new JCEvent<>(JCFileEventObject.class, JCEventType.JCFILE_LOCAL_DATA_LOADED);
        event.setData(eventObject);
        JCEventManager.post(event);
    }

    @Override
    public JCFileTable parseFileList(Cursor data) {
        // DATE_MODIFIED is in seconds and becomes milliseconds here: 7 turns into 7000.
        JCFileTable jcFileTable = JCFileTableUtils.createJCFileTableforLocal("image",
                data.getString(INDEX_BUCKET_DISPLAY_NAME),
                data.getString(INDEX_DATA),
                data.getLong(INDEX_SIZE),
                data.getLong(INDEX_DATE_MODIFY) * 1000,
                data.getLong(INDEX_ID));
        // Images have no duration, so -1 takes that slot after the orientation read from index 6.
        JCFileTableUtils.setImageVideo(jcFileTable,
                data.getLong(INDEX_TAKEN_TIME),
                data.getInt(INDEX_ORIENTATION),
                data.getInt(INDEX_WIDTH),
                data.getInt(INDEX_HEIGHT),
                -1);
        return jcFileTable;
    }

    @Override
    public String toString() {
        return "LocalImageFileLoader{" + hashCode() + ",uri=" + uri + '}';
    }
}
