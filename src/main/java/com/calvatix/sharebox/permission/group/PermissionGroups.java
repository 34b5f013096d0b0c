/*
 * Alias of the storage permission array, the same object as
 * PermissionConstants.PermissionGroup.STORAGE, for code in the group package.
 */
package com.calvatix.sharebox.permission.group;

import com.calvatix.sharebox.permission.PermissionConstants;

/**
 * 权限组
 */
public final class PermissionGroups {

    public static final String[] STORAGE = PermissionConstants.PermissionGroup.STORAGE;

    private PermissionGroups() {
    }
}
