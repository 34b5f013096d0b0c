/*
 * Carries the share code details returned after an edit: a single nullable field with a getter and
 * setter, printed by toString.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;

/**
 * 分享码编辑结果
 */
public class ShareCodeEditRsp implements java.io.Serializable {

    private ShareCodeDetailsEntity shareCodeEntity;

    public ShareCodeDetailsEntity getShareCodeEntity() {
        return shareCodeEntity;
    }

    public void setShareCodeEntity(ShareCodeDetailsEntity shareCodeEntity) {
        this.shareCodeEntity = shareCodeEntity;
    }

    @Override
    public String toString() {
        return "ShareCodeEditRsp{shareCodeEntity=" + shareCodeEntity + "}";
    }
}
