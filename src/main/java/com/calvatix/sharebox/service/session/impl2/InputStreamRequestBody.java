/*
 * Streams an InputStream as an OkHttp request body, choosing one of two write loops in writeTo.
 * The common loop copies 1 MB chunks and flushes each. The wait loop, enabled by waitInPostData(),
 * copies at most 128 KB at a time; after each chunk it asks ProxyLineManager how many bytes are
 * still unsent on the proxy line bound to requestId, pausing and shrinking reads while too much is
 * pending. Both loops report each chunk's size through UploadCallback.onProgress, and on failure
 * call onError with a code before rethrowing as IOException, which makes OkHttp fail the call.
 */
package com.calvatix.sharebox.service.session.impl2;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.socks5.ProxyLineManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import okio.BufferedSink;

public class InputStreamRequestBody extends RequestBody {

    private static final String TAG = "CONN.HTTP.InputStreamRequestBody";

    /**
     * Key for ProxyLineManager's binding lookup and removal in the wait loop.
     */
    private String requestId;
    private boolean waitInPostData = false;

    private InputStream inputStream;
    private MediaType mediaType;

    private InputStreamRequestBody(InputStream inputStream, MediaType mediaType, String requestId) {
        this.inputStream = inputStream;
        this.mediaType = mediaType;
        this.requestId = requestId;
    }

    public static InputStreamRequestBody create(final MediaType mediaType, final InputStream inputStream, String requestId) {
        return new InputStreamRequestBody(inputStream, mediaType, requestId);
    }

    @Override
    public long contentLength() {
        try {
            // For RandomAccessFileRangeInputStream this is the bytes left to read, as a long (files
            // over 2 GB), so it must be read after positioning; 0 if it throws.
            return inputStream instanceof RandomAccessFileRangeInputStream
                    ? ((RandomAccessFileRangeInputStream) inputStream).remaining() : inputStream.available();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    public void setUploadCallback(UploadCallback callback) {
        this.uploadCallback = callback;
    }

    /**
     * May stay null; both loops then skip progress and error reports.
     */
    private UploadCallback uploadCallback;

    public long total() {
        return contentLength();
    }

    public void waitInPostData() {
        this.waitInPostData = true;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (waitInPostData) {
            writeToInternalWait(sink);
        } else {
            writeToInternalCommon(sink);
        }
    }

    public void writeToInternalCommon(BufferedSink sink) throws IOException {
        try {
            OutputStream outputStream = sink.outputStream();
            byte[] buffer = new byte[1024 * 1024];
            int len;
            long uploaded = 0;
            long start = System.currentTimeMillis();

            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
                if (uploadCallback != null && len != -1) {
                    uploaded += len;
                    uploadCallback.onProgress(len);
                }
                JCLog.d(TAG, String.format("RequestBody, Send %s;", len));
                long end = System.currentTimeMillis();
                // Bytes per millisecond, roughly kB/s: 2,000,000 bytes in 1000 ms logs 2000; 0
                // within the first millisecond.
                long kbs = ((end - start) > 0) ? (uploaded / (end - start)) : 0;
                JCLog.d(TAG, String.format(len + "bytes send. " + kbs + "kB/s"));
            }
        } catch (SocketException e) {
            e.printStackTrace();
            if (uploadCallback != null) {
                uploadCallback.onError(UploadCallback.ERROR_CODE_IO_ERROR);
            }
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadCallback != null) {
                uploadCallback.onError(UploadCallback.ERROR_CODE_TIMEOUT);
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    private void writeToInternalWait(BufferedSink sink) throws IOException {

        ProxyLineManager.ProxyBinding pb = ProxyLineManager.getInstance().getRequestBinding(requestId);
        // Without a binding the upload aborts before any byte is written and no onError is sent.
        if (pb == null) {
            throw new IOException();
        }
        String proxy = pb.proxyUser;
        JCLog.d(TAG, String.format("%s-%s: Start upload. ", requestId, proxy));

        try {
            OutputStream outputStream = sink.outputStream();
            byte[] buffer = new byte[1024 * 128];
            int len;

            // 默认传输字节数
            int chunkSize = buffer.length;
            long start = System.currentTimeMillis();
            JCLog.d(TAG, String.format("%s-%s: Start writeToInternalWait. %s", requestId, proxy, start));
            ProxyLineManager.getInstance().resetLine(proxy);

            while ((len = inputStream.read(buffer, 0, chunkSize)) != -1) {
                // <1> write; <2> addRequestBytes; <3> check wait
                outputStream.write(buffer, 0, len);
                outputStream.flush();
                ProxyLineManager.getInstance().addRequestBytes(proxy, len);

                if (uploadCallback != null) {
                    uploadCallback.onProgress(len);
                }
                JCLog.d(TAG, String.format("%s-%s: Send %s;", requestId, proxy, len));

                // check unsent bytes and wait if needed.
                int times = 0;
                // Up to three 100 ms waits while 128 KB or more is unsent; if it is still that
                // high after the third, the next read shrinks to 1 KB, and any check below 128 KB
                // restores full 128 KB reads. E.g. unsent staying at 200 KB costs 300 ms and one
                // 1024-byte read.
                while (true) {
                    int unsent = ProxyLineManager.getInstance().getAvailableBytes(proxy);

                    JCLog.d(TAG, String.format("%s-%s: Unsent: %s; Wait %s; Times: %s", requestId, proxy, unsent, 100, times));
                    if (unsent >= (1024 * 128)) {
                        // wait() needs this object's monitor, which the synchronized block
                        // supplies; an InterruptedException lands in the generic catch and is
                        // reported as a timeout.
                        synchronized (InputStreamRequestBody.this) {
                            times++;
                            wait(100);
                            if (times >= 3) {
                                // 等待 3 次仍然未完成的话，那么，就只写入少量数据。
                                chunkSize = 1024;
                                break;
                            }
                        }
                    } else {
                        // 恢复写入正常的数据.
                        chunkSize = buffer.length;
                        break;
                    }
                }
            }
            JCLog.d(TAG, String.format("%s-%s: InputStream finished.", requestId, proxy));
        } catch (SocketException e) {
            JCLog.e(TAG, String.format("%s-%s: SocketException. %s", requestId, proxy, e.getMessage()));
            e.printStackTrace();
            if (uploadCallback != null) {
                uploadCallback.onError(UploadCallback.ERROR_CODE_IO_ERROR);
            }
            throw e;
        } catch (Exception e) {
            JCLog.e(TAG, String.format("%s-%s: Exception. %s", requestId, proxy, e.getMessage()));
            e.printStackTrace();
            if (uploadCallback != null) {
                uploadCallback.onError(UploadCallback.ERROR_CODE_TIMEOUT);
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            // Runs after the normal end and after every exception in the loop, so the binding is
            // removed once writing has started.
            ProxyLineManager.getInstance().removeRequest(requestId);
        }
    }

    /**
     * onProgress receives each chunk's byte count, not a running total; onError receives
     * ERROR_CODE_TIMEOUT or ERROR_CODE_IO_ERROR just before the exception propagates.
     */
    public interface UploadCallback {

        int ERROR_CODE_TIMEOUT = 100;
        int ERROR_CODE_IO_ERROR = 101;

        void onProgress(long len);

        void onError(int errorcode);
    }
}
