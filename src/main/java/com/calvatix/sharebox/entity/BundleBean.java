package com.calvatix.sharebox.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a list (paths or file beans) from one page to the next.
 */
public class BundleBean implements Serializable {
    private List<?> list;

    public void setList(List<?> list) {
        this.list = list;
    }
}
