/*
 * Holds one article as a mutable Serializable bean with no logic beyond plain getters, setters and
 * a debug string. With no serialVersionUID declared, Java derives one from the class shape, so
 * adding or removing a field makes instances serialized before unreadable.
 */
package com.calvatix.framwork.bean;

/**
 * 文章
 */
public class ArticleEntity implements java.io.Serializable {

    private long id;
    private String title;
    private String desc;
    private String url;
    /**
     * No unit is fixed here; the value is stored as given and reads 0 when unset.
     */
    private long time;
    private String img;
    /**
     * An int flag stored exactly as supplied; unset it reads 0.
     */
    private int canshare;
    private String shareUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getCanshare() {
        return canshare;
    }

    public void setCanshare(int canshare) {
        this.canshare = canshare;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public String toString() {
        // All eight fields, strings unquoted, so a null title prints as the word null.
        return "ArticleEntity{id=" + id +
                ", title=" + title +
                ", desc=" + desc +
                ", url=" + url +
                ", time=" + time +
                ", img=" + img +
                ", canshare=" + canshare +
                ", shareUrl=" + shareUrl + "}";
    }
}
