/*
 * Converts between bitmaps and URL-safe, unwrapped Base64 text. Encoding shrinks the image so its
 * longer side is at most 128 pixels, compresses it as JPEG at quality 100 and Base64-encodes the
 * bytes. Decoding reverses the Base64 with the same flags and lets BitmapFactory rebuild the
 * image.
 */
package com.calvatix.sharebox.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageBase64Util {
    public static byte[] decodeBase64(String base64Data) {
        return Base64.decode(base64Data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static Bitmap decodeBase64ToBitmap(String base64Data) {
        return decodeBitmap(decodeBase64(base64Data));
    }

    /**
     * Returns null when the bytes are not a decodable image; a null array throws.
     */
    public static Bitmap decodeBitmap(byte[] imageByte) {
        return BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
    }

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Any exception ends in a null result rather than propagating.
        try {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            int outputX = originalWidth, outputY = originalHeight;
            // Example: 1000x300 becomes 128x38, since 300*128/1000 is truncated. 1000x5 would give
            // a height of 0, which is raised to 1 because createScaledBitmap rejects zero sizes.
            // Images already within 128 keep their size.
            if(Math.max(originalWidth, originalHeight) > 128) {
                if (originalWidth > originalHeight) {
                    outputX = 128;
                    outputY = originalHeight * outputX / originalWidth;
                } else {
                    outputY = 128;
                    outputX = originalWidth * outputY / originalHeight;
                }
                outputX = Math.max(outputX, 1);
                outputY = Math.max(outputY, 1);
            }
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, outputX, outputY, false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] imageByte = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(imageByte, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return null;

    }

    public static String encodeFileToBase64(File file) {
        try {
            // decodeFile returns null for unreadable or non-image files, and encodeBitmapToBase64
            // turns that into null.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            return encodeBitmapToBase64(bitmap);
        } catch (Exception e) {
        }

        return null;
    }
}
