/*
 * Writes a bitmap as a JPEG at quality 60 into the app's image and video download directory. The
 * file name is a fixed prefix plus the current millisecond time. It then asks the media store to
 * index the new file so galleries list it.
 */
package com.calvatix.sharebox.util;

import android.graphics.Bitmap;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.utils.CloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
    public static boolean saveToGallery(Bitmap bmp) {
        // 首先保存图片
        final String imagePath = JCDirectoryUtil.getImageVideoDownloadRootDir();
        File appDir = new File(imagePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = "示例存储" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        boolean ret = false;
        try {
            // The result is compress's own return value; an IOException from opening or writing
            // turns it into false, and the stream is closed either way.
            fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            ret = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            // 最后通知图库更新
            FileUtil.notifyMediaStoreRefresh(new String[]{file.getAbsolutePath()}, new String[]{FileUtil.getMimeTypeFromPath(fileName)});
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            CloseUtils.closeQuietly(fos);
        }
        return ret;
    }
}
