/*
 * Mutable holder for a cloud user, whether that is the logged-in user, a box member or an invited
 * user. It has a display-name helper, and its identity comes from userId alone. equals and
 * hashCode both depend only on userId, so copies with the same id match in sets and maps whatever
 * their names, images or status. toString prints a subset of the fields.
 */
package com.calvatix.framwork.bean.common;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 云端用户（登录用户、盒子成员、被邀请的用户）
 */
public class UserEntity implements Serializable {

    private long userId;
    private String nickName;
    private String headImg;
    /**
     * 盒子用户列表里的头像（盒子端给出），headImg 为空时使用
     */
    private String photo;
    private String mobile;
    private long createdAt;
    private boolean hasPd;
    private int status;
    private long activedAt;

    public long getUserId() {
        return userId;
    }

    /**
     * userId drives equals and hashCode. Changing it while the object is in a hash set or serves
     * as a map key makes later lookups miss it.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 显示用的名字：没有昵称时显示手机号
     */
    public String getNickNameDsplay() {
        // A null or empty nickName falls back to mobile, and a null mobile falls back to "", so
        // the result is never null. For example, nickName "" with mobile null gives "".
        return TextUtils.isEmpty(nickName) ? (mobile == null ? "" : mobile) : nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * There is no setter for photo here. Using it in place of an empty headImg is left to callers,
     * because no method in this class picks between the two.
     */
    public String getPhoto() {
        return photo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isHasPd() {
        return hasPd;
    }

    public void setHasPd(boolean hasPd) {
        this.hasPd = hasPd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getActivedAt() {
        return activedAt;
    }

    public void setActivedAt(long activedAt) {
        this.activedAt = activedAt;
    }

    @Override
    public String toString() {
        return "UserEntity{userId=" + userId + ", nickName=" + nickName + ", headImg=" + headImg
                + ", createdAt=" + createdAt + ", hasPd=" + hasPd + ", status=" + status
                + ", activedAt=" + activedAt + "}";
    }

    /** The same user whether the copy came from the cloud, the box or an intent. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so null never matches. Two copies whose userId was never
        // set both hold 0 and so count as equal.
        return o instanceof UserEntity && ((UserEntity) o).userId == userId;
    }

    @Override
    public int hashCode() {
        // Long.hashCode over the same userId keeps hashing consistent with equals.
        return Long.hashCode(userId);
    }
}
