/*
 * Holds one invite code with its box fields, a creator group and a consumer group, as a mutable
 * Serializable bean with plain getters and setters and a debug string. Every setter stores its
 * argument unchanged; a field never set reads 0 for numbers and null for text. With no declared
 * serialVersionUID, Java derives one from the class shape, so changing fields makes earlier
 * serialized copies unreadable.
 */
package com.calvatix.framwork.bean;

/**
 * 邀请码
 */
public class InviteCodeEntity implements java.io.Serializable {

    private long id;
    private String inviteCode;
    private String boxCode;
    /**
     * Spelled boxSN here but boxSn in CollectCodeEntity, so code that maps fields by name treats
     * them as different keys.
     */
    private String boxSN;
    /**
     * boxId is numeric while boxCode and boxSN are text; the class keeps all three without
     * relating them.
     */
    private long boxId;
    /**
     * boxCreatedAt sits with the box fields and createdAt with this record; both are longs stored
     * as supplied.
     */
    private long boxCreatedAt;
    /**
     * Text kept alongside the other box fields; nothing here falls back to another name when it is
     * empty.
     */
    private String boxRemark;
    private long createdAt;
    /**
     * Stays 0 until set, which this class cannot tell apart from a real value of 0.
     */
    private long consumeAt;
    /**
     * A raw int; nothing here ties it to consumeAt or the consumer fields.
     */
    private int status;
    private long creatorId;
    private String creatorName;
    private String creatorPhone;
    private String creatorImg;
    private String url;
    private String title;
    private String desc;
    private String img;
    /**
     * The four consumer fields mirror the four creator fields in type and order; they are filled
     * independently, so some may be set while others stay null or 0.
     */
    private long consumerId;
    private String consumerName;
    private String consumerPhone;
    private String consumerImg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public String getBoxSN() {
        return boxSN;
    }

    public void setBoxSN(String boxSN) {
        this.boxSN = boxSN;
    }

    public long getBoxId() {
        return boxId;
    }

    public void setBoxId(long boxId) {
        this.boxId = boxId;
    }

    public long getBoxCreatedAt() {
        return boxCreatedAt;
    }

    public void setBoxCreatedAt(long boxCreatedAt) {
        this.boxCreatedAt = boxCreatedAt;
    }

    public String getBoxRemark() {
        return boxRemark;
    }

    public void setBoxRemark(String boxRemark) {
        this.boxRemark = boxRemark;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getConsumeAt() {
        return consumeAt;
    }

    public void setConsumeAt(long consumeAt) {
        this.consumeAt = consumeAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(long consumerId) {
        this.consumerId = consumerId;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerPhone() {
        return consumerPhone;
    }

    public void setConsumerPhone(String consumerPhone) {
        this.consumerPhone = consumerPhone;
    }

    public String getConsumerImg() {
        return consumerImg;
    }

    public void setConsumerImg(String consumerImg) {
        this.consumerImg = consumerImg;
    }

    @Override
    public String toString() {
        // Prints all 22 fields in declaration order, strings unquoted, so a null name shows as
        // null.
        return "InviteCodeEntity{id=" + id +
                ", inviteCode=" + inviteCode +
                ", boxCode=" + boxCode +
                ", boxSN=" + boxSN +
                ", boxId=" + boxId +
                ", boxCreatedAt=" + boxCreatedAt +
                ", boxRemark=" + boxRemark +
                ", createdAt=" + createdAt +
                ", consumeAt=" + consumeAt +
                ", status=" + status +
                ", creatorId=" + creatorId +
                ", creatorName=" + creatorName +
                ", creatorPhone=" + creatorPhone +
                ", creatorImg=" + creatorImg +
                ", url=" + url +
                ", title=" + title +
                ", desc=" + desc +
                ", img=" + img +
                ", consumerId=" + consumerId +
                ", consumerName=" + consumerName +
                ", consumerPhone=" + consumerPhone +
                ", consumerImg=" + consumerImg + "}";
    }
}
