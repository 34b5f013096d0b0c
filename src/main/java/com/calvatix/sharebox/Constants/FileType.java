/*
 * Categories of local and box files, each with the label the UI shows for it; INVALID has an empty
 * label.
 */
package com.calvatix.sharebox.Constants;

/**
 * 本地/盒子文件的分类, showName 为界面上的分类名
 */
public enum FileType {
    INVALID(""),
    ALL("全部"),
    WODR("Word"),
    EXCEL("Excel"),
    PDF("PDF"),
    TXT("TXT"),
    PPT("PPT"),
    DOCUMENT("文档"),
    AUDIO("音频"),
    ARCHIVE("压缩包"),
    APPLICATION("安装包");

    public final String showName;

    FileType(String showName) {
        this.showName = showName;
    }
}
