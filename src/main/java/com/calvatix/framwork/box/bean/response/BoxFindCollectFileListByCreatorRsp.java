package com.calvatix.framwork.box.bean.response;

import androidx.annotation.NonNull;

import com.calvatix.framwork.bean.CollectFileEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * collectCode/fileList reply (gson-mapped from data): the box folder of the collect code and the
 * files collected into it.
 */
public class BoxFindCollectFileListByCreatorRsp {
    private String codeDir;
    private List<CollectFileEntity> list = new ArrayList<>();

    public String getCodeDir() {
        return codeDir;
    }

    public List<CollectFileEntity> getList() {
        return list == null ? new ArrayList<>() : list;
    }

    @NonNull
    @Override
    public String toString() {
        return "BoxFindCollectFileListByCreatorRsp{codeDir=" + codeDir + ", list=" + list + "}";
    }
}
