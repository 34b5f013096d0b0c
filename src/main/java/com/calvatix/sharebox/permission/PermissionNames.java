/*
 * Exposes the location and storage arrays under other names; both point at the same arrays as
 * PermissionConstants.PermissionGroup.
 */
package com.calvatix.sharebox.permission;

/**
 * 权限组名(供 XXPermissions 调用)
 */
public final class PermissionNames {

    public static final class PermissionGroups {
        public static final String[] LOCATION_PERMISSIONS = PermissionConstants.PermissionGroup.LOCATION;
    }

    public static final class Groups {
        public static final String[] PERMISSION_GROUP_STORAGE = PermissionConstants.PermissionGroup.STORAGE;
    }

    private PermissionNames() {
    }
}
