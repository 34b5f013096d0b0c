/*
 * Holds one InviteCodeEntity in a field named data, which is null until set.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.InviteCodeEntity;

/**
 * 邀请码使用结果
 */
public class InviteCodeRsp implements java.io.Serializable {

    /**
     * Null until the setter fills it.
     */
    private InviteCodeEntity data;

    public InviteCodeEntity getData() {
        return data;
    }

    public void setData(InviteCodeEntity data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "InviteCodeRsp{data=" + data + "}";
    }
}
