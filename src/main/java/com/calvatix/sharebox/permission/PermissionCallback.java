package com.calvatix.sharebox.permission;

/**
 * 权限请求结果回调
 */
public interface PermissionCallback {

    /** 全部权限已授予 */
    void onPermissionGranted();

    /** 有权限被拒绝(且不再提示) */
    void onPermissonReject(String[] permisson);

    /** 有权限被拒绝, 系统建议向用户说明理由 */
    void shouldShowRational(String[] permisson);
}
