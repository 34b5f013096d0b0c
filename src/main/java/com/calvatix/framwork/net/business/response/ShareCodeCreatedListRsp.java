/*
 * Pairs a total count with a list of share code entries. The two are set separately, so total need
 * not equal the list's size.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import java.util.ArrayList;

/**
 * 分享码列表（创建的或收到的）
 */
public class ShareCodeCreatedListRsp implements java.io.Serializable {

    /**
     * An int count, 0 until set; nothing ties it to the list length.
     */
    private int total;
    /**
     * Starts empty, so the getter returns a non-null list until the setter replaces it, possibly
     * with null.
     */
    private ArrayList<ShareCodeDetailsEntity> shareCodeCreatedList = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<ShareCodeDetailsEntity> getShareCodeCreatedList() {
        return shareCodeCreatedList;
    }

    public void setShareCodeCreatedList(ArrayList<ShareCodeDetailsEntity> shareCodeCreatedList) {
        this.shareCodeCreatedList = shareCodeCreatedList;
    }

    @Override
    public String toString() {
        return "ShareCodeCreatedListRsp{total=" + total +
                ", shareCodeCreatedList=" + shareCodeCreatedList + "}";
    }
}
