/*
 * Constants for the image file cache: a debug switch, the three size tiers a cached image can
 * have, and the limits on where a load may look for an image.
 */
package com.calvatix.framwork.imgloader;

/**文件缓存的常量类
 */
public class CacheConsts {

    /**
     * 开发模式开关
     */
    public final static boolean isCacheDebug = true;

    /**
     * 图片类型
     */
    public enum ImageType {

        IMAGE_THUMB("thumb"), IMAGE_PREVIEW("preview"), IMAGE_ORIGINAL("original");

        ImageType(String value) {
            this.value = value;
        }

        String value;

        /**
         * Maps a tier to an alternate label: preview becomes preview_800x800 and original stays
         * original. Any other value, thumb included, gives thumb.
         */
        String getAlter(){
            if("preview".equals(value)){
                return "preview_800x800";
            }
            if("original".equals(value)){
                return "original";
            }
            return "thumb";
        }

    }

    /**
     * 图片加载类型
     */
    public enum LoadType {

        /**
         * 默认
         */
        DEFAULT("default"),
        /**
         * 只从内存中加载, 不从本地文件或者远程获取
         */
        ONLY_MEM("onlyMem"),
        /**
         * 只从本地文件加载, 不从远程获取
         */
        ONLY_LOCAL("onlyLocal"),
        /**
         * 只从远程加载
         */
        ONLY_REMOTE("onlyRemote");

        LoadType(String value) {
            this.value = value;
        }

        String value;

    }
}
