/*
 * Aliases the thumbnail width and height limits from TaskStates.
 */
package com.calvatix.sharebox.Constants;

/**
 * 分享用缩略图的最大尺寸(像素)
 */
public class ShareConstants {
    public static final int THUMBNAIL_WIDTH = TaskStates.THUMB_WIDTH;
    public static final int THUMBNAIL_HEIGHT = TaskStates.THUMB_HEIGHT;
}
