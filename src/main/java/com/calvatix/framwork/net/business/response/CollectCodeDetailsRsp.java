/*
 * Carries one CollectCodeEntity for a detail view. It is null until set and is printed by
 * toString.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.CollectCodeEntity;

/**
 * 收集码详情
 */
public class CollectCodeDetailsRsp implements java.io.Serializable {

    /**
     * Null until the setter fills it, in which case toString prints null.
     */
    private CollectCodeEntity collectCodeDetailsEntity;

    public CollectCodeEntity getCollectCodeDetailsEntity() {
        return collectCodeDetailsEntity;
    }

    public void setCollectCodeDetailsEntity(CollectCodeEntity collectCodeDetailsEntity) {
        this.collectCodeDetailsEntity = collectCodeDetailsEntity;
    }

    @Override
    public String toString() {
        return "CollectCodeDetailsRsp{collectCodeDetailsEntity=" + collectCodeDetailsEntity + "}";
    }
}
