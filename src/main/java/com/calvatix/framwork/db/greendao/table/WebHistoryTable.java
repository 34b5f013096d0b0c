/*
 * Stores one browser history entry: its title, url, creation time and the box it belongs to, as
 * fields with getters and setters.
 */
package com.calvatix.framwork.db.greendao.table;

/**
 * 浏览器历史记录表
 */
public class WebHistoryTable {
    private Long id;

    private String title;

    private String url;

    /**
     * Long rather than long, so it can be null; the three-argument constructor leaves it null.
     */
    private Long createTime;

    /**
     * 记录所属的盒子
     */
    private String boxTag;

    /**
     * Builds an unsaved entry. id and createTime stay null until their setters fill them.
     */
    public WebHistoryTable(String title, String url, String boxTag) {
        this.title = title;
        this.url = url;
        this.boxTag = boxTag;
    }

    /**
     * Restores a stored entry with all five columns, either of the Long ones possibly null.
     */
    public WebHistoryTable(Long id, String title, String url, Long createTime, String boxTag) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.createTime = createTime;
        this.boxTag = boxTag;
    }

    public WebHistoryTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getBoxTag() {
        return this.boxTag;
    }

    public void setBoxTag(String boxTag) {
        this.boxTag = boxTag;
    }
}
