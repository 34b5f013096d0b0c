package com.calvatix.framwork.net.callback;

public interface ProgressCallBack {

    /**
     * @param read      当前读取大小
     * @param total     总大小
     * @param completed 是否结束
     */
    public void onProgress(long read, long total, boolean completed);

}
