/*
 * Mutable holder for one advertisement: a text code and a numeric id, a title, description, image
 * and link, and an indexNo. Accessors store and return values unchanged. toString lists all seven
 * fields.
 */
package com.calvatix.framwork.bean.common;

/**
 * 广告
 */
public class AdsEntity implements java.io.Serializable {

    private String adCode;
    /**
     * adId and adCode are kept independently and never checked against each other. With no equals
     * override, two copies of the same ad are different objects.
     */
    private int adId;
    private String desc;
    private String img;
    private String title;
    private String url;
    /**
     * indexNo defaults to 0. Nothing in this class sorts by it.
     */
    private int indexNo;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndexNo() {
        return indexNo;
    }

    public void setIndexNo(int indexNo) {
        this.indexNo = indexNo;
    }

    @Override
    public String toString() {
        return "AdsEntity{adCode=" + adCode +
                ", adId=" + adId +
                ", desc=" + desc +
                ", img=" + img +
                ", title=" + title +
                ", url=" + url +
                ", indexNo=" + indexNo + "}";
    }
}
