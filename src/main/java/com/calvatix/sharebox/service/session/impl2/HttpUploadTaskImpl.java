/*
 * Uploads a plain File: getChannel opens it read-only with RandomAccessFile and exposes its
 * FileChannel, and closeResources closes both; tagName, used in logs and the worker thread name,
 * is the file's name.
 */
package com.calvatix.sharebox.service.session.impl2;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;

import java.io.File;
import java.io.RandomAccessFile;

public class HttpUploadTaskImpl extends HttpUploadTask {

    private final static String TAG = "HttpUploadTaskImpl";

    private File srcFile;
    private RandomAccessFile raf = null;

    public HttpUploadTaskImpl(UploadTaskObserver observer,
                              DataConnectionHttp connection,
                              String baseUri,
                              File file,
                              int versionType) {
        super(observer, connection, baseUri, versionType);
        JCLog.d(TAG, "构造函数：" + file.getName() + " | state=" + state);

        this.srcFile = file;
        this.tagName = srcFile.getName();
    }

    @Override
    public void getChannel() throws Exception {
        raf = new RandomAccessFile(srcFile, "r");
        channel = raf.getChannel();
    }

    @Override
    public void closeResources() {
        // Called on every end path of the base class, so it may run before getChannel has set raf
        // or channel.
        CloseUtils.closeQuietly(channel);
        CloseUtils.closeQuietly(raf);
    }

}
