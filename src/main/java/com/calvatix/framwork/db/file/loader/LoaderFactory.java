/*
 * Picks the loader for a file type: a box loader bound to the current box connection, a camera
 * loader, or a local loader; unknown types fall back to image loaders rather than failing.
 */
package com.calvatix.framwork.db.file.loader;

import android.os.Handler;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.file.JCFileTableUtils;

/**
 *  描述: 文件加载器创建的工厂类
 */

public class LoaderFactory {
    public static AbstractFileLoader createBoxLoader(String type, Handler handler) {
        UserBoxEntity user = JCBoxManager.getInstance().findCurrConn();
        // With no box connection found, callers get null instead of a loader.
        if(user == null) {
            return null;
        }
        String boxTag = JCFileTableUtils.getBoxTag(user.getSn(),2, JCDbManager.getInstance().getLoginUserId());
        return new BoxFileLoader(boxTag, type, handler);
    }

    public static AbstractLocalForCameraFileLoader createLocalCameraLoader(String type, Handler handler) {
        if("image".equals(type)) {//照片
            return new LocalImageForCameraFileLoader(type, handler);
        } else if("video".equals(type)){//视频
            return new LocalVideoForCameraFileLoader(type, handler);
        }
        // Any type other than image or video gets the image camera loader, still with the given
        // type.
        return new LocalImageForCameraFileLoader(type, handler);
    }

    public static AbstractLocalFileLoader createLocalLoader(String type, Handler handler) {
        if("doc".equals(type)) {//文档
            return new LocalDocFileLoader(type);
        } else if("image".equals(type)){//照片
            return new LocalImageFileLoader(type, handler);
        } else if("video".equals(type)){//视频
            return new LocalVideoFileLoader(type, handler);
        } else if("audio".equals(type)){//音乐
            return new LocalAudioFileLoader(type);
        }
        // Unknown types get an image loader with the type replaced by "image"; the doc and audio
        // loaders above take no handler.
        return  new LocalImageFileLoader("image", handler);
    }
}
