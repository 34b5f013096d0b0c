package com.calvatix.framwork.bean.common;

import java.io.Serializable;

/**
 * Serializable record pairing a local file with its remote copy on the box. Most fields default to
 * 0, false or empty; id, mimeType and remoteExtTime start null.
 */
public class FileEntity implements Serializable {

    private Long id;//(long) 文件在数据库里的唯一ID
    Long size = 0L;//(long) 文件大小

    String mimeType;//(String) 文件类型

    String md5 = "";//（String）本地文件的md5值
    String name = "";//(String) 文件名，包括扩展名

    Integer type = 0;//(int) 0/1/2 等，文件的分类

    String thumbPath = "";//(String) 视频和图片在本地保存的缩略图路径

    String localPath = "";// （String）本地文件路径
    Long localLastModify = 0L;//(long) 本地 最后一次修改的时间戳
    Long localExtTime = 0L;//(long) 本地的时间戳

    String remotePath = "";// （String）上传到盒子后 远程LUN路径
    Long remoteLastModify = 0L;//（long）远程最后修改时间戳
    Long remoteExtTime;//(long) 远程时间戳

    Boolean isCollect = false;//（boolean）是否已收藏
    Boolean isFav = false;//(boolean) 是否已经在相册中存在
    Boolean isDir = false;//(boolean) 是否是目录
    public FileEntity() {
    }
}
