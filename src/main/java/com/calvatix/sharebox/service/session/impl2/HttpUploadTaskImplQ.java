/*
 * Uploads content named by a content Uri on Android 10 and later: getChannel opens a read-only
 * file descriptor through the application's ContentResolver, wraps it in an AutoCloseInputStream
 * and takes that stream's FileChannel, so the base class can seek to offset and read a range as
 * with a plain file. closeResources closes the channel, then the stream, which also releases the
 * descriptor. tagName is the Uri's last path segment.
 */
package com.calvatix.sharebox.service.session.impl2;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.RequiresApi;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;

/**
 * 只支持 Android 10+ 的上传功能。
 */
public class HttpUploadTaskImplQ extends HttpUploadTask {

    private final static String TAG = "HttpUploadTaskImplQ";

    private Uri fileUri = null;
    private ParcelFileDescriptor.AutoCloseInputStream inputStream = null;

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public HttpUploadTaskImplQ(UploadTaskObserver observer,
                               DataConnectionHttp connection,
                               String baseUri,
                               Uri file,
                               int versionType) {
        super(observer, connection, baseUri, versionType);
        JCLog.d(TAG, "构造函数：" + file + " | state=" + state);

        this.fileUri = file;
        this.tagName = fileUri.getLastPathSegment();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void getChannel() throws Exception {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();
        // Any exception thrown while opening the Uri goes to the base run(), which reports
        // onLocalError and onFinally.
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(fileUri, "r");
        inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        channel = inputStream.getChannel();
    }

    @Override
    public void closeResources() {
        CloseUtils.closeQuietly(channel);
        CloseUtils.closeQuietly(inputStream);
    }
}
