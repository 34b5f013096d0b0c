/*
 * Supplies the audio-specific parts of a local file loader: a MediaStore audio query, newest id
 * first, that leaves out hidden names and folders, the cache directory and safebox paths; database
 * and scan lookups filtered to "audio"; and the conversion of each cursor row into a JCFileTable.
 * Changes are posted as local-changed and patch-insert events carrying an audio eventObject.
 */
package com.calvatix.framwork.db.file.loader;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileEventObject;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.greendao.table.JCFileTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;

import java.util.List;

/**
 * 描述: 本地音乐加载器
 */

public class LocalAudioFileLoader extends AbstractLocalFileLoader {

    private static final Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED};
    /**
     * Four placeholders, filled in order from SELECTION_ARG.
     */
    private static final String SELECTION =
            "(_display_name"
                    + " not like ?"
                    + " AND _data"
                    + " not like ?"
                    + " AND _data"
                    + " not like ?"
                    + " AND _data"
                    + " not like ?)";

    /**
     * Matches, in order: names starting with '.', anything under the cache directory, any path
     * through a safebox folder, and any path with a segment starting with '.'. As an instance
     * field, it reads the cache directory each time a loader is created.
     */
    String[] SELECTION_ARG = {"." + "%", JCDirectoryUtil.getCacheDir() + "/%", "%/safebox" + "/%", "%" + "/." + "%"};

    /**
     * Column positions in PROJECTION; they must change with it.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_DATA = 1;
    private static final int INDEX_SIZE = 2;
    private static final int INDEX_DATE_MODIFIED = 3;

    private JCFileEventObject eventObject = new JCFileEventObject("audio");

    @Override
    public List<JCFileTable> ScanSpecifyCachedDataSortById() {
        return JCLocalFileManager.getInstance().getSdcardAppointedFile("audio");
    }

    @Override
    public List<JCFileTable> loadCachedMediaDataSortByType() {
        return JCDbManager.getInstance().queryJcFileLocalSortByType("audio");
    }

    @Override
    public Cursor loadLocalMediaDataSortById() {
        return MyApplication.getInstance().getContentResolver().query(URI, PROJECTION, SELECTION, SELECTION_ARG, MediaStore.Audio.Media._ID + " DESC");
    }

    @Override
    public List<JCFileTable> loadSpecifyCachedMediaDataSortById(List<FileCategory> fileCategoryList) {
        return JCDbManager.getInstance().queryJcAllFileLocalSortByRid("audio", fileCategoryList);
    }

    /**
     * Only defers to the base class; unlike the document loader, no data-loaded event is posted
     * here.
     */
    @Override
    protected void onLoadFinishInner() {
        super.onLoadFinishInner();
    }

    private final String type;

    public LocalAudioFileLoader(String type) {
        this.type = type;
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
    public JCFileTable parseFileList(Cursor cursor) {
        String path = cursor.getString(INDEX_DATA);
        long size = cursor.getLong(INDEX_SIZE);
        // MediaStore gives modification time in seconds; ×1000 makes milliseconds, e.g. 5 becomes
        // 5000.
        long modifyTime = cursor.getLong(INDEX_DATE_MODIFIED) * 1000;
        long vid = cursor.getLong(INDEX_ID);

        // No bucket name is read for audio, unlike the document loader.
        return JCFileTableUtils.createJCFileTableforLocal(type, "", path, size, modifyTime, vid);
    }

    @Override
    public String toString() {
        return "LocalDocFileLoader{" + hashCode() + "}";
    }
}
