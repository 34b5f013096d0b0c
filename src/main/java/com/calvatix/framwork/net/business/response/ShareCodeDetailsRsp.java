/*
 * Holds a share code's details together with its files as one serializable response object, filled
 * through setters and read through getters. toString prints both parts for logging.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.bean.ShareFileEntity;
import java.util.ArrayList;

/**
 * 分享码详情及其文件
 */
public class ShareCodeDetailsRsp implements java.io.Serializable {

    private ShareCodeDetailsEntity shareCodeDetailsEntity;
    /**
     * Starts as an empty list, so getList returns a non-null list until setList is called with
     * null.
     */
    private ArrayList<ShareFileEntity> list = new ArrayList<>();

    public ShareCodeDetailsEntity getShareCodeDetailsEntity() {
        return shareCodeDetailsEntity;
    }

    public void setShareCodeDetailsEntity(ShareCodeDetailsEntity shareCodeDetailsEntity) {
        this.shareCodeDetailsEntity = shareCodeDetailsEntity;
    }

    public ArrayList<ShareFileEntity> getList() {
        return list;
    }

    public void setList(ArrayList<ShareFileEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ShareCodeDetailsRsp{shareCodeDetailsEntity=" + shareCodeDetailsEntity +
                ", list=" + list + "}";
    }
}
