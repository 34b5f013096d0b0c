/*
 * Serializable holder that pairs an integer total with a list of favorite items, exposed through
 * plain getters and setters.
 */
package com.calvatix.sharebox.entity.favoritebean;

import java.io.Serializable;
import java.util.List;

public class FavoriteData implements Serializable {
    int total;
    List<FavoriteItem> list;

    public List<FavoriteItem> getList() {
        return list;
    }

    public void setList(List<FavoriteItem> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
