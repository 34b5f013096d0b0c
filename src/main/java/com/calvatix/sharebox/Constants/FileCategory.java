/*
 * Enumerates file categories, each pairing a type key with a Chinese display name. The key, not
 * the display name, tells constants apart: CAMERA and DCIM both show 相机. The public state flag is
 * mutable and lives on the shared constant, so a value set anywhere is seen everywhere.
 */
package com.calvatix.sharebox.Constants;

public enum FileCategory {
    ALL("all", "全部"),
    CAMERA("camera", "相机"),
    DCIM("dcim", "相机"),
    AUDIO("audio", "音频"),
    DOC("doc", "文档"),
    WEIXIN("weixin", "微信"),
    QQ("qq", "QQ"),
    DINGTALK("dingtalk", "钉钉"),
    WEIXINWORK("weixinwork", "企业微信"),
    RECORDER("recorder", "录音"),
    TIM("tim", "TIM"),
    SHARE("share", "分享"),
    DOWNLOAD("download", "下载"),
    BOX_FILE_ROOT("boxFileRoot", "我的空间"),
    BOX_SHARED_SPACE("boxSharedSpace", "共享空间"),
    BOX_ALBUM("boxAlbum", "相册"),
    BOX_COLLECT("boxCollect", "收集"),

    PPT("PPT", "PPT"),
    WODR("WODR", "WODR"),
    PDF("PDF", "PDF"),
    EXCEL("Excel", "EXCEL"),
    TXT("TXT", "TXT");

    FileCategory(String type, String showName){
        this.type = type;
        this.showName = showName;
    }

    public String type;
    public boolean state;
    public String showName;
}
