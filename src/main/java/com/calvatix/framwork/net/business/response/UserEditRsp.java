/*
 * Carries the user entry returned after an edit as a serializable response; the field stays null
 * until setUser is called.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.common.UserEntity;

/**
 * 用户编辑结果
 */
public class UserEditRsp implements java.io.Serializable {

    private UserEntity user;

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "UserEditRsp{user=" + user + "}";
    }
}
