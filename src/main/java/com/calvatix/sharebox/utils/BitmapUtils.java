package com.calvatix.sharebox.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvatix.sharebox.util.BitmapSaver;

/**
 * Saving pictures the user asked to keep (e.g. the official account's QR code).
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /** Saves into the app's picture folder and the gallery; false when it could not be written. */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        return BitmapSaver.saveToGallery(bitmap);
    }
}
