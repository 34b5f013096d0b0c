/*
 * Serializable description of one storage on the box: its identifiers (uuid, logicName,
 * displayName), its total and free space, and the RootPath entries under it. Fields are public and
 * also reachable through getters and setters, so both routes read and write the same state.
 * StorageList groups several of these.
 */
package com.calvatix.framwork.box.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 盒子存储
 */
public class StorageInfo implements Serializable {

    public String uuid;
    public String logicName;
    /**
     * Starts as an empty list, so getRoots gives an empty list rather than null until setRoots
     * replaces it, which may also store null.
     */
    public List<RootPath> roots = new ArrayList<>();
    public String displayName;
    public long totalSpace;
    public long freeSpace;

    public StorageInfo() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public String getLogicName() {
        return logicName;
    }

    /**
     * Returns the held list itself, so adding to or clearing the result changes this object.
     */
    public List<RootPath> getRoots() {
        return roots;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void setLogicName(String logicName) {
        this.logicName = logicName;
    }

    public void setRoots(List<RootPath> roots) {
        this.roots = roots;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "StorageInfo{" +
                "uuid='" + uuid + '\'' +
                ", logicName='" + logicName + '\'' +
                ", roots=" + roots +
                ", displayName='" + displayName + '\'' +
                ", totalSpace=" + totalSpace +
                ", freeSpace=" + freeSpace +
                '}';
    }
}
