/*
 * Maps safe box rows in JCDbManager to and from FileCommonBean, scoped to the box tag of the
 * current connection. Reads turn each SafeBoxFileTable row into a bean, and writes build a
 * SafeBoxFileTable from a bean plus that tag. Inserts, updates and the full query do nothing, or
 * return 0, false or null, when no box is connected because the tag is then empty; deletes by id
 * do not check the tag.
 */
package com.calvatix.sharebox.pages.safebox;

import android.text.TextUtils;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileTableUtils;
import com.calvatix.framwork.db.greendao.table.SafeBoxFileTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.entity.FileCommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全空间表管理<br/>
 */
public class SafeBoxTableManager {

    private static final SafeBoxTableManager INSTANCE = new SafeBoxTableManager();

    private static final String TAG = "SafeBoxTableManager";

    public static SafeBoxTableManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one bean per row in list order, and an empty list gives an empty list. The row's
     * remotePath becomes the bean's path, its lastModify fills both time fields, and displayName
     * is always null.
     */
    public List<FileCommonBean> convertToFileBeans(List<SafeBoxFileTable> localSafeBoxTableList) {
        List<FileCommonBean> localCache = new ArrayList<>();
        for (int i = 0; i < localSafeBoxTableList.size(); i++) {
            SafeBoxFileTable safeBoxFileTable = localSafeBoxTableList.get(i);
            FileCommonBean fileCommonBean = new FileCommonBean();
            fileCommonBean.setIsSharedFile(2);
            fileCommonBean.setIsfav(safeBoxFileTable.getIsfav());
            fileCommonBean.setId(safeBoxFileTable.getId());
            //注意，本地安全空间的localPath和remotePath字段在语义上是区别的
            // localPath: 是保存在本地的存储位置
            // remotePath：是保存在盒子上的远程存储位置
            fileCommonBean.setLocalPath(safeBoxFileTable.getLocalPath());
            fileCommonBean.setDisplayName(null);
            fileCommonBean.setPath(safeBoxFileTable.getRemotePath());
            fileCommonBean.setMd5(safeBoxFileTable.getMd5());
            fileCommonBean.setSize(safeBoxFileTable.getSize());
            fileCommonBean.setName(safeBoxFileTable.getName());
            fileCommonBean.setLocalLastModify(safeBoxFileTable.getLastModify());
            fileCommonBean.setModifytime(safeBoxFileTable.getLastModify());
            fileCommonBean.setType(safeBoxFileTable.getType());
            fileCommonBean.setActionType();

            localCache.add(fileCommonBean);
        }
        return localCache;
    }

    public SafeBoxTableManager() {
    }

    public void deleteFileBean(FileCommonBean target) {
        if (target != null) {
            // Deletes by the bean's primary key, whatever the current box tag is.
            JCDbManager.getInstance().deleteSafeBoxTableByKey(target.getId());
        }
    }

    public void deleteAll() {
        JCDbManager.getInstance().deleteSafeBoxTableAll();
    }

    /**
     * Collects the ids in list order and deletes them in one call.
     */
    public void deleteFileBeans(ArrayList<FileCommonBean> mixedListInDelete) {
        ArrayList<Long> idList = new ArrayList<>();
        for (int i = 0; i < mixedListInDelete.size(); i++) {
            idList.add(mixedListInDelete.get(i).getId());
        }

        JCDbManager.getInstance().deleteSafeBoxTableByIds(idList);
    }

    public String getBoxTag() {
        UserBoxEntity box = JCBoxManager.getInstance().findCurrConn();
        // Empty string when nothing is connected; the insert, update and query methods below treat
        // that as no box.
        return box == null ? "" : JCFileTableUtils.getBoxTag(box.getSn(), 2, JCDbManager.getInstance().getLoginUserId());
    }

    /**
     * Returns how many rows insertOrUpdateSafeBoxTable accepted: with three beans and one
     * rejected, the result is 2.
     */
    public int insertFileBeans(List<FileCommonBean> mixedList) {
        String boxTag = this.getBoxTag();
        JCLog.i(TAG, "insertSafeBoxTable boxTag: " + boxTag);
        if (TextUtils.isEmpty(boxTag)) {
            return 0;
        }

        int addedNumber = 0;
        for (int i = 0; i < mixedList.size(); i++) {
            SafeBoxFileTable sft = new SafeBoxFileTable(mixedList.get(i), boxTag);

            boolean ret = JCDbManager.getInstance().insertOrUpdateSafeBoxTable(boxTag, sft);
            if (!ret) {
                continue;
            }
            ++addedNumber;

        }

        return addedNumber;
    }

    /**
     * Returns false without touching the table when no box is connected; otherwise returns what
     * insertOrUpdateSafeBoxTable reports.
     */
    public boolean insertFileBean(FileCommonBean fileBean) {
        String boxTag = this.getBoxTag();
        JCLog.i(TAG, "insertSafeBoxTable boxTag: " + boxTag);

        if (TextUtils.isEmpty(boxTag)) {
            return false;
        }

        SafeBoxFileTable sft = new SafeBoxFileTable(fileBean, boxTag);

        boolean ret = JCDbManager.getInstance().insertOrUpdateSafeBoxTable(boxTag, sft);

        return ret;
    }

    /**
     * Returns null, not an empty list, when no box is connected; combineSyncResult stores this
     * value directly in fileList.
     */
    public List<FileCommonBean> queryFileBeans() {
        String boxTag = this.getBoxTag();
        JCLog.i(TAG, "querySafeBoxTable boxTag: " + boxTag);

        if (TextUtils.isEmpty(boxTag)) {
            return null;
        }

        List<SafeBoxFileTable> result = JCDbManager.getInstance().querySafeBoxTableByBoxTag(boxTag);
        JCLog.d(TAG, "querySafeBoxTable result: " + result);
        return convertToFileBeans(result);
    }

    public void updateFileBean(FileCommonBean target) {
        JCLog.i(TAG, "updateSafeBoxTable: " + target);
        String boxTag = this.getBoxTag();
        JCLog.i(TAG, "updateSafeBoxTable boxTag: " + boxTag);

        if (TextUtils.isEmpty(boxTag)) {
            return;
        }

        SafeBoxFileTable safeBoxFileTable = new SafeBoxFileTable(target, boxTag);
        JCLog.i(TAG, "updateSafeBoxTable safeBoxFileTable: " + safeBoxFileTable);

        // The log line after the update runs an extra query of only-local rows for this tag.
        JCDbManager.getInstance().updateSafeBoxTable(safeBoxFileTable);

        JCLog.i(TAG, "updateSafeBoxTable after update list: " + JCDbManager.getInstance().queryOnlyLocalSafeBoxTable(boxTag));
    }

}
