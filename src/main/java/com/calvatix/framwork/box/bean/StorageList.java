/*
 * Serializable grouping of the box's storages: one inner StorageInfo, one extend StorageInfo and a
 * list of portable ones. No field has an initial value, so all three, the portables list included,
 * are null until set; toString nests each StorageInfo's own toString.
 */
package com.calvatix.framwork.box.bean;

import java.io.Serializable;
import java.util.List;

public class StorageList implements Serializable {

    public StorageInfo inner;
    public StorageInfo extend;
    public List<StorageInfo> portables;

    public StorageList() {
    }

    public StorageInfo getExtend() {
        return extend;
    }

    public StorageInfo getInner() {
        return inner;
    }

    public List<StorageInfo> getPortables() {
        return portables;
    }

    public void setExtend(StorageInfo extend) {
        this.extend = extend;
    }

    public void setInner(StorageInfo inner) {
        this.inner = inner;
    }

    public void setPortables(List<StorageInfo> portables) {
        this.portables = portables;
    }

    @Override
    public String toString() {
        return "StorageList{" +
                "inner=" + inner +
                ", extend=" + extend +
                ", portables=" + portables +
                '}';
    }
}
