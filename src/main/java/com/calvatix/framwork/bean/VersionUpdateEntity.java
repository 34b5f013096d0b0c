/*
 * Mutable holder for one release record of the app: the client type it targets, release notes, two
 * time strings, the update kind, download url, build code, version name, id and status. Getters
 * and setters pass values through unchecked, so an updateType outside the documented codes is kept
 * as it is. Only toString is overridden, and it lists all ten fields.
 */
package com.calvatix.framwork.bean;

/**
 * 本应用的版本信息，updateType: 0 可选升级, 1 强制升级, 2 无需升级
 */
public class VersionUpdateEntity implements java.io.Serializable {

    private int id;
    private String clientType;
    private String content;
    /**
     * createdAt and updateTime are kept as text exactly as set. Nothing here parses them into
     * times.
     */
    private String createdAt;
    private String updateTime;
    /**
     * Defaults to 0 when never set, which the class comment reads as an optional upgrade.
     */
    private int updateType;
    private String url;
    /**
     * buildCode is an int and versionName is text, so a numeric comparison between builds has to
     * use buildCode.
     */
    private int buildCode;
    private String versionName;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "VersionUpdateEntity{id=" + id +
                ", clientType=" + clientType +
                ", content=" + content +
                ", createdAt=" + createdAt +
                ", updateTime=" + updateTime +
                ", updateType=" + updateType +
                ", url=" + url +
                ", buildCode=" + buildCode +
                ", versionName=" + versionName +
                ", status=" + status + "}";
    }
}
