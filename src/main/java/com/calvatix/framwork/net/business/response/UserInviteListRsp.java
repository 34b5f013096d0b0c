/*
 * Wraps a list of invite-code entries as a serializable response; the list starts empty, and
 * setInviteList keeps the caller's list by reference, so later changes to it show here.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.InviteCodeEntity;
import java.util.ArrayList;

/**
 * 邀请码列表
 */
public class UserInviteListRsp implements java.io.Serializable {

    private ArrayList<InviteCodeEntity> inviteList = new ArrayList<>();

    public ArrayList<InviteCodeEntity> getInviteList() {
        return inviteList;
    }

    public void setInviteList(ArrayList<InviteCodeEntity> inviteList) {
        this.inviteList = inviteList;
    }

    @Override
    public String toString() {
        return "UserInviteListRsp{inviteList=" + inviteList + "}";
    }
}
