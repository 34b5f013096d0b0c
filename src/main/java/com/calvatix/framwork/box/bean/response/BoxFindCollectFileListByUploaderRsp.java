/*
 * Wraps the files one uploader sent to a collect code. getList never returns null.
 */
package com.calvatix.framwork.box.bean.response;

import androidx.annotation.NonNull;

import com.calvatix.framwork.bean.CollectFileEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * collectCode/uploaderFileList reply (gson-mapped from data): the files this uploader sent.
 */
public class BoxFindCollectFileListByUploaderRsp {
    private List<CollectFileEntity> list = new ArrayList<>();

    public List<CollectFileEntity> getList() {
        // When list is null, a fresh empty list is returned but not stored, so items added to it
        // are dropped. Otherwise the same list object comes back and changes to it stick.
        return list == null ? new ArrayList<>() : list;
    }

    @NonNull
    @Override
    public String toString() {
        return "BoxFindCollectFileListByUploaderRsp{list=" + list + "}";
    }
}
