/*
 * Supplies the document-specific parts of a local file loader: a MediaStore Files query for .doc,
 * .docx, .xls, .xlsx, .pdf, .ppt and .pptx paths, newest id first; database and scan lookups
 * filtered to "doc"; and the conversion of each cursor row into a JCFileTable that includes the
 * folder's bucket name. Changes are posted as local-changed and patch-insert events, and each
 * finished load also posts a local data-loaded event, all carrying a doc eventObject.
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
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;

import java.util.List;

/**
 * 描述: 本地文档加载器
 */

public class LocalDocFileLoader extends AbstractLocalFileLoader {
    private static final String TAG = "LocalDocFileLoader";

    private static final Uri URI = MediaStore.Files.getContentUri("external");
    private static final String[] PROJECTION = {MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns._ID};
    /**
     * Built once when the class loads, with every value written into the SQL itself, which is why
     * the query passes null selection arguments. The extension tests sit in their own parentheses
     * so their ORs stay inside the ANDs: a row must lie outside the cache directory, not be in a
     * bucket starting with '.', not be under a safebox folder, have no display name or one not
     * starting with '.', match one of the extensions, and have no path segment starting with '.'.
     */
    private static final String SELECTION =
            "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE "
                    .concat("'" + JCDirectoryUtil.getCacheDir() + "/%')")//排除缓存路径
                    .concat(" AND (" + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " NOT LIKE '.%')")//排除以'.'开头的文件夹
                    .concat(" AND (" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/safebox/%')")//排除标识为safebox的文件夹
                    .concat(" AND (" + MediaStore.MediaColumns.DISPLAY_NAME + " IS NULL OR " + MediaStore.MediaColumns.DISPLAY_NAME + " NOT LIKE '.%')")//排除以'.'开头的文件
                    .concat(" AND ( " + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc'")
                    .concat(" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx'")
                    .concat(" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls'")
                    .concat(" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx'")
                    .concat(" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf'")
                    .concat(" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt'")
                    .concat(" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')")
                    .concat("  AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/.%'");
    /**
     * Column positions in PROJECTION, bucket name at 0 and id last at 4; they must change with it.
     */
    private static final int INDEX_INDEX_BUCKET_DISPLAY_NAME = 0;
    private static final int INDEX_DATA = 1;
    private static final int INDEX_SIZE = 2;
    private static final int INDEX_DATE_MODIFIED = 3;
    private static final int INDEX_ID = 4;

    private JCFileEventObject eventObject = new JCFileEventObject("doc");

    @Override
    public List<JCFileTable> ScanSpecifyCachedDataSortById() {
        return JCLocalFileManager.getInstance().getSdcardAppointedFile("doc");
    }

    @Override
    public List<JCFileTable> loadCachedMediaDataSortByType() {
        return JCDbManager.getInstance().queryJcFileLocalSortByType("doc");
    }

    @Override
    public Cursor loadLocalMediaDataSortById() {
        // 排除一些文件
        JCLog.d(TAG, "loadLocalMediaDataSortById SELECTION=" + SELECTION);
        return MyApplication.getInstance().getContentResolver()
                .query(URI, PROJECTION, SELECTION, null, MediaStore.Files.FileColumns._ID + " DESC");
    }

    @Override
    public List<JCFileTable> loadSpecifyCachedMediaDataSortById(List<FileCategory> fileCategoryList) {
        return JCDbManager.getInstance().queryJcAllFileLocalSortByRid("doc",fileCategoryList);
    }

    /**
     * Runs the base finish handling first, then announces that the doc data has loaded.
     */
    @Override
    protected void onLoadFinishInner() {
        super.onLoadFinishInner();
        JCEvent<JCFileEventObject> event = new JCEvent<>(JCFileEventObject.class, JCEventType.JCFILE_LOCAL_DATA_LOADED);
        event.setData(eventObject);
        JCEventManager.post(event);
    }

    private String type;

    public LocalDocFileLoader(String type) {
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
        // Holds the bucket (folder) display name, passed on as the second value of the table row.
        String indexVersion = cursor.getString(INDEX_INDEX_BUCKET_DISPLAY_NAME);
        String path = cursor.getString(INDEX_DATA);
        long size = cursor.getLong(INDEX_SIZE);
        // Seconds from MediaStore become milliseconds, e.g. 12 becomes 12000.
        long modifyTime = cursor.getLong(INDEX_DATE_MODIFIED) * 1000;
        JCLog.d(TAG,"parseFileList path="+path);
        return JCFileTableUtils.createJCFileTableforLocal(type, indexVersion, path, size, modifyTime, cursor.getLong(INDEX_ID));
    }

    @Override
    public String toString() {
        return "LocalDocFileLoader{" + hashCode() + "}";
    }
}
