/*
 * Plain mutable holder for one share code: the box it belongs to, its code, creation and expiry
 * values, who created it, the link, title, description and image shown for it, and status, error,
 * count, total and position values. Every getter and setter stores or returns the value unchanged
 * with no checks, so nulls and any numbers pass straight through, and primitive fields read 0 when
 * never set. Only toString is overridden, so equality and hashing stay by identity. Implementing
 * Serializable lets instances go through Java serialization as they are.
 */
package com.calvatix.framwork.bean;

/**
 * 分享码（列表项、详情、编辑结果）
 */
public class ShareCodeDetailsEntity implements java.io.Serializable {

    /**
     * With no equals or hashCode, two copies carrying the same id are still different objects in
     * lists, sets and maps.
     */
    private long id;
    private String boxCode;
    private String boxSn;
    private String shareCode;
    /**
     * createdAt and expireAt are plain longs. Nothing here converts or compares them, so their
     * unit is whatever the setter was given.
     */
    private long createdAt;
    private long expireAt;
    private long creatorId;
    private String creatorName;
    private String creatorPhone;
    private String creatorImg;
    private String url;
    private String title;
    private String desc;
    private String img;
    /**
     * status is stored as given and no codes are checked here. Setting error does not change
     * status, and setting status does not change error.
     */
    private int status;
    private String error;
    private int count;
    private long total;
    private int position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Joins all nineteen fields in declaration order. String fields that were never set print
        // as "null", and numeric fields that were never set print as 0.
        return "ShareCodeDetailsEntity{id=" + id +
                ", boxCode=" + boxCode +
                ", boxSn=" + boxSn +
                ", shareCode=" + shareCode +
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
                ", status=" + status +
                ", error=" + error +
                ", count=" + count +
                ", total=" + total +
                ", position=" + position + "}";
    }
}
