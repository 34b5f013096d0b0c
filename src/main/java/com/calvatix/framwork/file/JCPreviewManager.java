/*
 * Routes file opening by file name. Images with a bundle go to ImageController, video or audio to
 * VideoController, documents to DocController, and anything else to FileOpenController, for local
 * and remote files alike. Both open methods do this routing on an RxJava IO thread. openCache
 * stores image lists either through JCCacheManager, keyed by the current box code plus a suffix,
 * or in MyApplication's soft reference. A lazily created singleton serves all callers.
 */
package com.calvatix.framwork.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCCacheManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.controller.doc.DocController;
import com.calvatix.sharebox.controller.image.ImageController;
import com.calvatix.sharebox.controller.video.VideoController;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.controller.FileOpenController;
import com.calvatix.sharebox.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * 整合 对 文件预览的 操作
 * 支持 文件预览，缓存，文件打开的方式
 */
public class JCPreviewManager  {

    private static final String TAG = "JCPreviewManager";

    private boolean isLocal;
    //缓存局部 的key
    public static final int cacheDb = 1;
    public static final int cacheLocal = 2;

    /**
     * volatile lets threads that skip the lock see a fully built instance in the double-checked
     * getInstance.
     */
    private static volatile JCPreviewManager mInstance = null;
    public  static  JCPreviewManager getInstance(){
        if (mInstance == null){
            synchronized (JCPreviewManager.class){
                if (mInstance == null){
                    mInstance = new JCPreviewManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 局部 类型
     * @param cacheMode 缓存模式 1,对应 image 数据库缓存,2 对应大集合的 list 缓存
     * @param name 文件名
     * @param imageType 拼接在当前连接 box 编码之后 作为缓存的key
     * @param tClass 缓存对应的类型
     * @param list 缓存的集合
     * @return
     */
    @Deprecated
    public <T> JCPreviewManager openCache(int cacheMode, String name, String imageType,Class<T> tClass, List<T> list){

        // Only image names are cached; any other name or mode stores nothing. The key is the box
        // code followed by imageType, so box code B1 with "_img" gives "B1_img".
        if (FileUtil.isImage(name) && cacheMode == cacheDb ){
             JCCacheManager.getInstance().saveOrUpdate(tClass,JCBoxManager.getInstance().findCurrConnBoxCode()+imageType,list);
        }else if (FileUtil.isImage(name) && cacheMode == cacheLocal){
            MyApplication.getInstance().setArrayListSoftReference(list);
        }
        // Returns the singleton so that calls can be chained.
        return getInstance();
    }

    /**
     * 缓存文件列表（采用全局）
     * @param name 文件名
     * @param list
     * @param <T>
     * @return
     */
    public <T> JCPreviewManager openLocalCache(String name, List<T> list){

        // The cacheLocal path uses neither imageType nor tClass, so nulls are passed for both.
        return openCache(cacheLocal,name,null,null,list);
    }


    @SuppressLint("CheckResult")
    public void openLocalFile(BaseActivity context,String name,String path, Object file, Bundle bundle ){
        // just(1) with observeOn(Schedulers.io()) runs the subscriber body on an IO thread; the
        // emitted value is ignored.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(o -> {

                    boolean dialogShowed = false;

                    // Only a java.io.File larger than 100,000,000 bytes shows the progress dialog;
                    // other file types never do.
                    if ((file instanceof File) && ((File)file).length()>100000000L){
                        dialogShowed = true;
                    }

                    if (dialogShowed)
                        context.showProgressDialog(false);

                    // The image check comes first. An image with a null bundle falls through to
                    // the later checks and, failing those, is opened by path.
                    if (FileUtil.isImage(name) && bundle != null){ // 预览图片文件
                        ImageController.getInstance().openLocalAndMixFile(context,bundle);
                    }else if((FileUtil.isVideo(name) || FileUtil.isAudio(name)) && file != null){ // 预览视频 或者 音频文件
                        FileCommonBean fileBean = FileUtil.toFileCommonBean(file);
                        VideoController.getInstance().openLocalFile(context,fileBean);
                    }else if(FileUtil.isDocument(name) && file != null){
                        FileCommonBean fileBean = FileUtil.toFileCommonBean(file);
                        DocController.getInstance().openLocalFile(context,fileBean); // 预览 文档文件

                    }else{
                        FileOpenController.getInstance().openLocalFile(context,path); // 打开文件
                    }

                    // Cancels the dialog only if this call showed it, once the chosen controller
                    // returns.
                    if (dialogShowed)
                        context.cancelProgressDialog();
                });

    }


    @SuppressLint("CheckResult")
    public void openRemoteFile(Activity context,String name,Object file, Bundle bundle){

        // Logs the name before the work moves to the IO thread.
        JCLog.i(TAG,"openRemoteFile() file name:"+name);

        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(o -> {
                    // An image name with a null bundle falls through to the video, document and
                    // default branches.
                    if (FileUtil.isImage(name) && bundle != null){ // 预览图片文件
                        ImageController.getInstance().openLocalAndMixFile(context,bundle);

                    }else if(FileUtil.isVideo(name) || (FileUtil.isAudio(name) && file != null)){ // 音频， 视频文件预览

                        // The null check applies to audio only, so a video name reaches here even
                        // when file is null.
                        FileCommonBean fileBean = FileUtil.toFileCommonBean(file);
                        VideoController.getInstance().openRemoteFile(context,fileBean);

                    }else if(FileUtil.isDocument(name) && file != null){ // 预览文档
                        FileCommonBean fileBean = FileUtil.toFileCommonBean(file);
                        DocController.getInstance().openRemoteFile(context,fileBean);

                    }else { // 打开文件操作

                        // In the default branch, a null bean stops the call and nothing is opened.
                        FileCommonBean fileBean = FileUtil.toFileCommonBean(file);

                        if (fileBean == null) return;

                        // Remote files are opened by path and md5 taken from the bean.
                        FileOpenController.getInstance().openRemoteFile(context,fileBean.getPath(),fileBean.getMd5());
                    }
                });
    }

}
