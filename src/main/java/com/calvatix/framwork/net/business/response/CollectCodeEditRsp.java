/*
 * Carries the CollectCodeEntity that results from an edit, with a getter, a setter and toString.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.CollectCodeEntity;

/**
 * 收集码编辑结果
 */
public class CollectCodeEditRsp implements java.io.Serializable {

    /**
     * Null until the setter fills it.
     */
    private CollectCodeEntity collectCodeEntity;

    public CollectCodeEntity getCollectCodeEntity() {
        return collectCodeEntity;
    }

    public void setCollectCodeEntity(CollectCodeEntity collectCodeEntity) {
        this.collectCodeEntity = collectCodeEntity;
    }

    @Override
    public String toString() {
        return "CollectCodeEditRsp{collectCodeEntity=" + collectCodeEntity + "}";
    }
}
