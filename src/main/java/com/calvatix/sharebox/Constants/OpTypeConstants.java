/*
 * Shared constants for file operations: the upload type code, mutable box-side path buffers, and
 * local directories resolved once when the class first loads.
 */
package com.calvatix.sharebox.Constants;

import com.calvatix.framwork.JCDirectoryUtil;

/**
 * 文件操作的类型及其路径
 */
public class OpTypeConstants {
    /** 操作类型: 上传 */
    public static final Integer UPLOAD = TaskStates.TASK_TYPE_UPLOAD;
    /** 当前上传目标目录(盒子路径) */
    public static final StringBuffer pathBuilder = new StringBuffer("/file");
    /** 盒子上的共享 / 文件目录 */
    public static final StringBuffer SHARE_DIR = new StringBuffer("/share");
    /**
     * Starts with the same text as pathBuilder, but it is a separate buffer, so changing one
     * leaves the other unchanged.
     */
    public static final StringBuffer FILE_DIR = new StringBuffer("/file");
    /** 本地视频缓存目录 */
    public static final String CACHE_DIR = JCDirectoryUtil.getVideoCacheDir();
    /** 本地下载目录 */
    public static final String DOWNLOAD_DIR = JCDirectoryUtil.getFileDownloadRootDir();
    /**
     * Like the two constants above, this is computed when the class loads and does not follow
     * later changes.
     */
    public static final String DOWNLOAD_TARGET = JCDirectoryUtil.getImageVideoDownloadRootDir();
}
