/*
 * Sends a FileCommonBean to the video or audio player page. The bean goes into the Intent under
 * "Source", and the action string marks the file as local or remote. The two public methods differ
 * only in that action.
 */
package com.calvatix.sharebox.controller.video;

import android.content.Context;
import android.content.Intent;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.pages.PageRouter;

public class VideoController {

    private static final String TAG = "VideoController";
    private static VideoController instance;

    public static VideoController getInstance() {
        if (instance == null) {
            synchronized (VideoController.class) {
                instance = new VideoController();
            }
        }
        return instance;
    }

    public void openLocalFile(Context context, FileCommonBean bean){
        JCLog.d(TAG, "openLocalFile()");

        Intent intent = new Intent();
        intent.setAction("com.calvatix.sharebox.open.local");
        intent.putExtra("Source", bean);

        // isVideo is checked first, so a name matching both goes to the video player. A name
        // matching neither opens nothing and shows no message.
        if (FileUtil.isVideo(bean.getName())) {
            PageRouter.openIjkPlayerVideo(context, intent);
        } else if (FileUtil.isAudio(bean.getName())) {
            PageRouter.openIjkPlayerAudio(context, intent);
        }

    }

    public void openRemoteFile(Context context, FileCommonBean bean) {
        JCLog.d(TAG, "openRemoteFile()");

        Intent intent = new Intent();
        intent.setAction("com.calvatix.sharebox.open.remote");
        intent.putExtra("Source", bean);

        if (FileUtil.isVideo(bean.getName())) {
            PageRouter.openIjkPlayerVideo(context, intent);
        } else if (FileUtil.isAudio(bean.getName())) {
            PageRouter.openIjkPlayerAudio(context, intent);
        }

    }
}
