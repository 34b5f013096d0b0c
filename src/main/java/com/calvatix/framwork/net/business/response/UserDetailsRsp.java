/*
 * Combines one user entry, a client IP and the user's box list into a single serializable
 * response; each field has a plain getter and setter, and toString prints all three.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.bean.common.UserBoxEntity;
import java.util.ArrayList;

/**
 * 用户详情及其盒子
 */
public class UserDetailsRsp implements java.io.Serializable {

    private UserEntity user;
    private String clientIp;
    /**
     * Starts as an empty list, so getBoxList is non-null until setBoxList is passed null.
     */
    private ArrayList<UserBoxEntity> boxList = new ArrayList<>();

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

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
        return "UserDetailsRsp{user=" + user +
                ", clientIp=" + clientIp +
                ", boxList=" + boxList + "}";
    }
}
