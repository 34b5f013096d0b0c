/*
 * Pairs a total count with a list of collect codes. The two are set separately, so total may
 * differ from the list's size.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.CollectCodeEntity;
import java.util.ArrayList;

/**
 * 收集码列表（创建的或参与的）
 */
public class CollectListRsp implements java.io.Serializable {

    private int total;
    /**
     * Starts empty, so getCollectList is non-null until setCollectList replaces it, possibly with
     * null.
     */
    private ArrayList<CollectCodeEntity> collectList = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<CollectCodeEntity> getCollectList() {
        return collectList;
    }

    public void setCollectList(ArrayList<CollectCodeEntity> collectList) {
        this.collectList = collectList;
    }

    @Override
    public String toString() {
        return "CollectListRsp{total=" + total +
                ", collectList=" + collectList + "}";
    }
}
