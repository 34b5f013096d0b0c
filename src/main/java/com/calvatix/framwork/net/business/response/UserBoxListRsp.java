/*
 * Pairs a client IP string with the list of the user's boxes in one serializable response object,
 * each with a plain getter and setter.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import java.util.ArrayList;

/**
 * 用户绑定的盒子列表
 */
public class UserBoxListRsp implements java.io.Serializable {

    private String clientIp;
    /**
     * Starts empty, so callers can iterate getBoxList without a null check unless setBoxList was
     * given null.
     */
    private ArrayList<UserBoxEntity> boxList = new ArrayList<>();

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public ArrayList<UserBoxEntity> getBoxList() {
        return boxList;
    }

    public void setBoxList(ArrayList<UserBoxEntity> boxList) {
        this.boxList = boxList;
    }

    @Override
    public String toString() {
        return "UserBoxListRsp{clientIp=" + clientIp +
                ", boxList=" + boxList + "}";
    }
}
