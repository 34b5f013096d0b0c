/*
 * Carries the user entry returned after an invite or add as a serializable response; it is null
 * until setUser runs.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.common.UserEntity;

/**
 * 邀请（添加）用户结果
 */
public class UserInviteAddRsp implements java.io.Serializable {

    private UserEntity user;

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "UserInviteAddRsp{user=" + user + "}";
    }
}
