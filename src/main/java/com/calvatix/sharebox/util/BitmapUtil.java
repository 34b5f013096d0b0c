/*
 * Builds thumbnail-sized bitmaps from image files and rescales bitmaps in memory. loadScaledBitmap
 * first reads only the image dimensions. It then picks a target size whose shorter side matches
 * the thumbnail constants. Finally it blocks on a Glide request for that size, so it belongs on a
 * background thread.
 */
package com.calvatix.sharebox.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.ShareConstants;

import java.io.File;
import java.util.concurrent.Future;

public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    public static Bitmap loadScaledBitmap(@NonNull Context context, @NonNull File file) {
        if(false == file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        int outputX = originalWidth, outputY = originalHeight;
        JCLog.i(TAG, "===originalWidth=" + originalWidth + "  originalHeight=" + originalHeight);
        if(ShareConstants.THUMBNAIL_WIDTH < originalWidth) {
            // the shorter side is scaled to the thumbnail size
            if (originalWidth > originalHeight) {
                // A landscape image fixes the height and derives the width; a portrait or square
                // one fixes the width and derives the height. Either way the aspect ratio is kept,
                // with truncating integer division.
                outputY = ShareConstants.THUMBNAIL_HEIGHT;
                outputX = originalWidth * outputY / originalHeight;
            } else {
                outputX = ShareConstants.THUMBNAIL_WIDTH;
                outputY = originalHeight * outputX / originalWidth;
            }
        }

        Future<Bitmap> bitmapFuture = Glide.with(context).asBitmap().load(file).submit(outputX, outputY);
        Bitmap thumbnail = null;
        try {
            // get blocks until Glide finishes; any failure or interruption is caught, and the
            // method then returns null.
            thumbnail = bitmapFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return thumbnail;
    }

    /**
     * The scale factors are the new size over the current size, so the result is newWidth by
     * newHeight, with filtering on for smoother output.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
