/*
 * Holds one invite-code entry as a serializable response object; the field is null until
 * setInviteCodeEntity runs, and toString delegates to the entity.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.InviteCodeEntity;

/**
 * 邀请码详情
 */
public class UserInviteDetailsRsp implements java.io.Serializable {

    private InviteCodeEntity inviteCodeEntity;

    public InviteCodeEntity getInviteCodeEntity() {
        return inviteCodeEntity;
    }

    public void setInviteCodeEntity(InviteCodeEntity inviteCodeEntity) {
        this.inviteCodeEntity = inviteCodeEntity;
    }

    @Override
    public String toString() {
        return "UserInviteDetailsRsp{inviteCodeEntity=" + inviteCodeEntity + "}";
    }
}
