/*
 * Mutable holder for one image request, passed between the loader and its listener. It carries the
 * request's identity (boxCode, remoteTag, remotePath, type), the target ImageView and the
 * JCLoadManager.LoadImageListener. It also holds placeholder resource ids for the empty, loading
 * and failed states, download progress as total and current, failure details as exception, exMsg
 * and errCode, and the result as a bitmap or as a file with fileType. Each field goes through a
 * plain getter and setter with no checks, so any mix of values may be present; unset numbers read
 * as 0 and objects as null.
 */
package com.calvatix.framwork.imgloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;

/**
 * 其它监听事件的数据实体类
 */
class ViewListenerEntity implements Serializable {

    /**
     * 设备的标识码
     */
    private String boxCode;

    /**
     * tag
     */
    private String remoteTag;

    /**
     * remotePath
     */
    private String remotePath;

    /**
     * 图片类型
     */
    private CacheConsts.ImageType type;

    /**
     * 图片展示的View控件
     */
    private ImageView imageView;

    /**
     * 加载图片回调
     */
    private JCLoadManager.LoadImageListener loadImageListener;

    /**
     * 空数据时要显示的默认图片
     */
    private int emptyResId;

    /**
     * 加载中显示的图片
     */
    private int loadingResId;

    /**
     * 加载失败显示的图片
     */
    private int failedResId;

    /**
     * 下载的总大小
     */
    private long total;

    /**
     * 当前已经下载的大小
     */
    private long current;

    /**
     * 下载发生的异常对象
     */
    private Exception exception;

    /**
     * 异常消息
     */
    private String exMsg;

    /**
     * 图片对应的bitmap
     */
    private Bitmap bitmap;

    /**
     * 文件对应的file(比如说 视频文件,音频文件)
     */
    private File file;

    /**
     * 文件的类型
     */
    private String fileType;

    /**
     * 下载错误码
     */
    private int errCode;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public long getCurrent() {
        return current;
    }

    public int getEmptyResId() {
        return emptyResId;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getExMsg() {
        return exMsg;
    }

    public Exception getException() {
        return exception;
    }

    public int getFailedResId() {
        return failedResId;
    }

    /**
     * Non-image results, such as a video or audio file, are carried here instead of in bitmap;
     * fileType describes them.
     */
    public File getFile() {
        return file;
    }

    public String getFileType() {
        return fileType;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public JCLoadManager.LoadImageListener getLoadImageListener() {
        return loadImageListener;
    }

    public int getLoadingResId() {
        return loadingResId;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getRemoteTag() {
        return remoteTag;
    }

    /**
     * Nothing ties total to current. A reader that computes a percentage must allow for a total of
     * 0, the value when it was never set.
     */
    public long getTotal() {
        return total;
    }

    public CacheConsts.ImageType getType() {
        return type;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    /**
     * Nothing checks that the value stays within total or only grows; whatever the loader reports
     * is stored.
     */
    public void setCurrent(long current) {
        this.current = current;
    }

    /**
     * 0 is the default when no id was set, so readers need to treat 0 as "no image" rather than as
     * a resource.
     */
    public void setEmptyResId(int emptyResId) {
        this.emptyResId = emptyResId;
    }

    /**
     * Defaults to 0 when no error code was set.
     */
    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setExMsg(String exMsg) {
        this.exMsg = exMsg;
    }

    /**
     * Independent of exMsg: setting one does not fill the other, so a failure may arrive with only
     * one of them, or with only errCode.
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setFailedResId(int failedResId) {
        this.failedResId = failedResId;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Stored as given; null means no callback was registered.
     */
    public void setLoadImageListener(JCLoadManager.LoadImageListener loadImageListener) {
        this.loadImageListener = loadImageListener;
    }

    public void setLoadingResId(int loadingResId) {
        this.loadingResId = loadingResId;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setRemoteTag(String remoteTag) {
        this.remoteTag = remoteTag;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setType(CacheConsts.ImageType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists all 17 fields. The ImageView, listener, exception, bitmap and file are shown
        // through their own toString, so the output holds no pixel data.
        return "ViewListenerEntity{" +
                "boxCode='" + boxCode + '\'' +
                ", remoteTag='" + remoteTag + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", type=" + type +
                ", imageView=" + imageView +
                ", loadImageListener=" + loadImageListener +
                ", emptyResId=" + emptyResId +
                ", loadingResId=" + loadingResId +
                ", failedResId=" + failedResId +
                ", total=" + total +
                ", current=" + current +
                ", exception=" + exception +
                ", exMsg='" + exMsg + '\'' +
                ", bitmap=" + bitmap +
                ", file=" + file +
                ", fileType='" + fileType + '\'' +
                ", errCode=" + errCode +
                '}';
    }
}
