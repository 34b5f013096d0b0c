/*
 * Wraps the article list from the server. It starts as an empty list, so getList is non-null until
 * setList replaces it.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.ArticleEntity;
import java.util.ArrayList;

/**
 * 文章列表
 */
public class ArticleListRsp implements java.io.Serializable {

    private ArrayList<ArticleEntity> list = new ArrayList<>();

    public ArrayList<ArticleEntity> getList() {
        return list;
    }

    /**
     * Stores the given list as is, null included.
     */
    public void setList(ArrayList<ArticleEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ArticleListRsp{list=" + list + "}";
    }
}
