package com.calvatix.framwork.box.bean.response;

import androidx.annotation.NonNull;

import com.calvatix.sharebox.entity.FileCommonBean;

import java.util.ArrayList;

/**
 * fileviewtype/getList reply: the total count in the bucket and the page of files read.
 */
public class BoxFileListInBucketRsp {
    private int total;
    private final ArrayList<FileCommonBean> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<FileCommonBean> getList() {
        return list;
    }

    @NonNull
    @Override
    public String toString() {
        return "BoxFileListInBucketRsp{total=" + total + ", list=" + list.size() + "}";
    }
}
