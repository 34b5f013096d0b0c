/*
 * Holds two backup switches and a map from backup directory type to box folder, with photo as the
 * type that the single-directory accessors use. Reads tolerate a null map by returning null, and
 * writes create the map again when it is null. Every accessor reads or writes this one map, so the
 * typed and photo-only methods see each other's changes.
 */
package com.calvatix.framwork.box.bean;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Per user and box backup settings, stored as JSON in JCConfig by JCBoxManager.
 * Backup directory type keys: 1 photo, 2 audio, 3 document, 4 video.
 */
public class UserBoxSyncConfigEntity {
    /**
     * getRemoteBackupDir and setRemoteBackupDir use this key, so they share the entry for type 1
     * with the typed methods.
     */
    private static final int TYPE_PHOTO = 1;

    private boolean autoSync;
    private boolean enableMobileNet;
    private Map<Integer, String> remoteBackupDirs = new HashMap<>();

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public boolean isEnableMobileNet() {
        return enableMobileNet;
    }

    public void setEnableMobileNet(boolean enableMobileNet) {
        this.enableMobileNet = enableMobileNet;
    }

    public String getRemoteBackupDirByType(int type) {
        // Returns null both for a type with no entry and when the map itself is null. The int type
        // is boxed to an Integer key.
        return remoteBackupDirs == null ? null : remoteBackupDirs.get(type);
    }

    public void setRemoteBackupDirByType(int type, String dir) {
        if (remoteBackupDirs == null) {
            remoteBackupDirs = new HashMap<>();
        }
        // put replaces any earlier folder for the type. A null dir is stored as a value, and a
        // later read then returns null, just as for a missing key.
        remoteBackupDirs.put(type, dir);
    }

    /**
     * The photo backup directory.
     */
    public String getRemoteBackupDir() {
        return getRemoteBackupDirByType(TYPE_PHOTO);
    }

    public void setRemoteBackupDir(String dir) {
        setRemoteBackupDirByType(TYPE_PHOTO, dir);
    }

    @NonNull
    @Override
    public String toString() {
        return "UserBoxSyncConfigEntity{autoSync=" + autoSync + ", enableMobileNet=" + enableMobileNet
                + ", remoteBackupDirs=" + remoteBackupDirs + "}";
    }
}
