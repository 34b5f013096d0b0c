/*
 * Holds the release fields of VersionUpdateEntity, except id and status, for the single client
 * named in clientType. Every accessor stores and returns values unchanged with no checks. Only
 * toString is overridden and it prints all eight fields, so equality stays by identity.
 */
package com.calvatix.framwork.bean;

/**
 * 某一客户端（jctv/jcm/jcnas）的版本信息
 */
public class VersionUpdateNewEntity implements java.io.Serializable {

    /**
     * Free text. Nothing here limits it to the client names listed in the class comment.
     */
    private String clientType;
    private String content;
    private String createdAt;
    private String updateTime;
    /**
     * Defaults to 0 when never set. This class does not check the value or define what the codes
     * mean.
     */
    private int updateType;
    private String url;
    /**
     * buildCode is the numeric build, and versionName beside it is text that nothing here parses.
     */
    private int buildCode;
    private String versionName;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getBuildCode() {
        return buildCode;
    }

    public void setBuildCode(int buildCode) {
        this.buildCode = buildCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "VersionUpdateNewEntity{clientType=" + clientType +
                ", content=" + content +
                ", createdAt=" + createdAt +
                ", updateTime=" + updateTime +
                ", updateType=" + updateType +
                ", url=" + url +
                ", buildCode=" + buildCode +
                ", versionName=" + versionName + "}";
    }
}
