package com.calvatix.sharebox.entity.favoritebean;

import java.io.Serializable;

/**
 * Response of the box favourite list; data holds the items.
 */
public class FavoriteBean implements Serializable {
    int code;
    String message;
    FavoriteData data;

    public FavoriteData getData() {
        return data;
    }
}
