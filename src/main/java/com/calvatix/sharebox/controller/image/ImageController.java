/*
 * Opens the image browser for one selected path. It copies the file path, the operation tag and
 * the screen flag from the bundle into an Intent, then routes it through
 * PageRouter.openImageBrowse2.
 */
package com.calvatix.sharebox.controller.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.route.image.BrowseImageUris;
import com.calvatix.sharebox.pages.PageRouter;

public class ImageController {

    private static final String TAG = "ImageController";
    private static ImageController instance;

    private ImageController() {

    }

    public static ImageController getInstance() {
        if (instance == null) {
            synchronized (ImageController.class) {
                instance = new ImageController();
            }
        }
        return instance;
    }


    /**
     * 浏览本地+云盘的混合图片
     *
     * @param bundle 包含文件路径、操作标记和投屏标志
     */
    @SuppressLint("CheckResult")
    public void openLocalAndMixFile(Context context,Bundle bundle) {
        JCLog.d(TAG, "openLocalAndMixFile()");

        // Missing keys come back as null strings and false, and those values are passed on
        // unchanged.
        String filePath = bundle.getString("file_path");
        String opTag = bundle.getString("op_tag");
        boolean opScreen = bundle.getBoolean("op_screen");

        Intent intent = new Intent();
        // The path travels under BrowseImageUris.IMAGE_SELECTED_PATH_KEY, while the tag and the
        // flag keep the same key names they had in the bundle.
        intent.putExtra(BrowseImageUris.IMAGE_SELECTED_PATH_KEY, filePath);
        intent.putExtra("op_tag", opTag);
        intent.putExtra("op_screen", opScreen);

        PageRouter.openImageBrowse2(context, intent);
    }

}
