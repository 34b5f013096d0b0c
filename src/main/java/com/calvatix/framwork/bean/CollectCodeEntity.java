/*
 * Holds one collect code as a mutable Serializable bean: 22 fields, each with a plain getter and
 * setter, plus a debug string. No setter checks or converts its value, so whatever a parser or
 * caller supplies is kept as is, and a field never set reads 0 or null. Without a declared
 * serialVersionUID, changing the field list changes the derived one, so previously serialized
 * instances stop being readable.
 */
package com.calvatix.framwork.bean;

/**
 * 收集码（列表项、详情、创建/编辑结果）
 */
public class CollectCodeEntity implements java.io.Serializable {

    private long collectId;
    private String boxCode;
    private String boxSn;
    /**
     * Kept as text, separate from the numeric collectId; nothing links the two here.
     */
    private String collectCode;
    /**
     * createdAt and expireAt are stored as supplied and never compared here, so this class does
     * not notice an expired code.
     */
    private long createdAt;
    private long expireAt;
    /**
     * A long that defaults to 0 when the source omits it, which this class cannot tell apart from
     * an id of 0.
     */
    private long creatorId;
    private String creatorName;
    private String creatorPhone;
    private String creatorImg;
    private String url;
    private String title;
    private String desc;
    private String img;
    private String comment;
    /**
     * status, hasAuth and authStatus are raw ints; unlike CollectFileEntity.isDir no boolean view
     * exists, so callers compare the numbers themselves.
     */
    private int status;
    /**
     * error and err are two separate fields; setting one leaves the other as it was.
     */
    private String error;
    private int hasAuth;
    /**
     * auth is text kept apart from hasAuth; no code here keeps the flag and the text consistent.
     */
    private String auth;
    private int authStatus;
    private String err;
    /**
     * Stored with the rest of the data, so it is also serialized and printed by toString.
     */
    private int position;

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public String getBoxSn() {
        return boxSn;
    }

    public void setBoxSn(String boxSn) {
        this.boxSn = boxSn;
    }

    public String getCollectCode() {
        return collectCode;
    }

    public void setCollectCode(String collectCode) {
        this.collectCode = collectCode;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorPhone() {
        return creatorPhone;
    }

    public void setCreatorPhone(String creatorPhone) {
        this.creatorPhone = creatorPhone;
    }

    public String getCreatorImg() {
        return creatorImg;
    }

    public void setCreatorImg(String creatorImg) {
        this.creatorImg = creatorImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getHasAuth() {
        return hasAuth;
    }

    public void setHasAuth(int hasAuth) {
        this.hasAuth = hasAuth;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Prints all 22 fields in declaration order without quotes, so a null string and the text
        // null look the same.
        return "CollectCodeEntity{collectId=" + collectId +
                ", boxCode=" + boxCode +
                ", boxSn=" + boxSn +
                ", collectCode=" + collectCode +
                ", createdAt=" + createdAt +
                ", expireAt=" + expireAt +
                ", creatorId=" + creatorId +
                ", creatorName=" + creatorName +
                ", creatorPhone=" + creatorPhone +
                ", creatorImg=" + creatorImg +
                ", url=" + url +
                ", title=" + title +
                ", desc=" + desc +
                ", img=" + img +
                ", comment=" + comment +
                ", status=" + status +
                ", error=" + error +
                ", hasAuth=" + hasAuth +
                ", auth=" + auth +
                ", authStatus=" + authStatus +
                ", err=" + err +
                ", position=" + position + "}";
    }
}
