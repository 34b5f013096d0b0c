package com.calvatix.sharebox.Constants;

/**
 * 盒子上各来源的根目录
 */
public class BoxPaths {
    /** 文件(32) */
    public static final String SOURCE_32_ROOT = "/file";
    /** 共享(33) */
    public static final String SOURCE_33_ROOT = "/share";
    /** 云盘(34) */
    public static final String SOURCE_34_ROOT = "/jccloud";
    /** 保险箱(4) */
    public static final String SOURCE_4_ROOT = "/safebox";
    /** 当前收集码的目录, 打开文件管理前写入 */
    public static final StringBuilder codeDirBuilder = new StringBuilder();
}
