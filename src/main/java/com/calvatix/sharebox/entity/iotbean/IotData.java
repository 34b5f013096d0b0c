/*
 * Holds the list of IotItem entries carried in IotBean's data field.
 */
package com.calvatix.sharebox.entity.iotbean;

import java.util.List;

public class IotData {

    List<IotItem> list;


// Setter Methods

    public void setList(List<IotItem> list) {
        this.list = list;
    }

    public List<IotItem> getList() {
        return list;
    }

}
