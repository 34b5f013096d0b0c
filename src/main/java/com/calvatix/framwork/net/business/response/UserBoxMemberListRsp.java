/*
 * Wraps a list of user entries as a serializable response; the list starts empty, and setUserList
 * stores the caller's list reference rather than copying it.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.common.UserEntity;
import java.util.ArrayList;

/**
 * 盒子成员列表
 */
public class UserBoxMemberListRsp implements java.io.Serializable {

    private ArrayList<UserEntity> userList = new ArrayList<>();

    public ArrayList<UserEntity> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<UserEntity> userList) {
        this.userList = userList;
    }

    @Override
    public String toString() {
        return "UserBoxMemberListRsp{userList=" + userList + "}";
    }
}
