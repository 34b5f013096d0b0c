/*
 * Load lifecycle callbacks: start, finish, success and failure.
 */
package com.calvatix.framwork.db.file.loader;

/**
 * 描述: 文件加载状态的回调
 */

public interface LoaderStatusCallback {
    void onLoadStart();

    void onLoadFinish();

    void onLoadOK();

    void onLoadFailed();
}
