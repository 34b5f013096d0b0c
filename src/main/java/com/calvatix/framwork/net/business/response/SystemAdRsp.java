/*
 * Wraps a list of ad entries as a serializable response; the list starts empty, so it is non-null
 * unless setList is given null.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.common.AdsEntity;
import java.util.ArrayList;

/**
 * 广告列表
 */
public class SystemAdRsp implements java.io.Serializable {

    private ArrayList<AdsEntity> list = new ArrayList<>();

    public ArrayList<AdsEntity> getList() {
        return list;
    }

    public void setList(ArrayList<AdsEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "SystemAdRsp{list=" + list + "}";
    }
}
