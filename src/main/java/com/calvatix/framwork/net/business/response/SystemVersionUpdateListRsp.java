/*
 * Wraps a list of version-update entries as a serializable response object; the list starts empty,
 * so getList is non-null until setList stores a null.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.VersionUpdateNewEntity;
import java.util.ArrayList;

/**
 * 各客户端的版本列表
 */
public class SystemVersionUpdateListRsp implements java.io.Serializable {

    private ArrayList<VersionUpdateNewEntity> list = new ArrayList<>();

    public ArrayList<VersionUpdateNewEntity> getList() {
        return list;
    }

    public void setList(ArrayList<VersionUpdateNewEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "SystemVersionUpdateListRsp{list=" + list + "}";
    }
}
