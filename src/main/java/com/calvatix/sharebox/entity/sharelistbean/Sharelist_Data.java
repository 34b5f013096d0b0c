/*
 * Holds a Sharelist_Item list and a separate total count; the list is stored and returned as
 * given, and nothing ties total to its size.
 */
package com.calvatix.sharebox.entity.sharelistbean;

import java.io.Serializable;
import java.util.List;

public class Sharelist_Data implements Serializable {
    public List<Sharelist_Item> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<Sharelist_Item> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    List<Sharelist_Item> list;
    int total;
}
