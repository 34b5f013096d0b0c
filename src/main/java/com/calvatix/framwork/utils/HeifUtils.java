/*
 * Decodes an image file to a Bitmap, returning null for a null path or for any exception, which is
 * logged.
 */
package com.calvatix.framwork.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Build;

import com.calvatix.framwork.log.JCLog;

import java.io.File;

/**
 * HEIF/HEIC 图片解码（系统解码器，Android 9 起支持）
 */
public class HeifUtils {

    private static final String TAG = "HeifUtils";

    private HeifUtils() {
    }

    /**
     * 解码失败或系统不支持时返回 null
     */
    public static Bitmap decodeHEIFToBitmap(String path) {
        if (path == null) {
            return null;
        }
        try {
            // ImageDecoder exists from API 28 (P); older releases fall back to BitmapFactory,
            // which itself returns null when it cannot decode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return ImageDecoder.decodeBitmap(ImageDecoder.createSource(new File(path)));
            }
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            JCLog.e(TAG, "decodeHEIFToBitmap() failed, " + e);
            return null;
        }
    }
}
