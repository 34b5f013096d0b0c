/*
 * Uploads part or all of a file as one HTTP POST through OkHttp and reports the outcome to an
 * UploadTaskObserver. start() spawns a thread for run(), which, under lock, does several steps: it
 * opens the source via the subclass's getChannel(), seeks to offset, and wraps the channel in
 * RandomAccessFileRangeInputStream and InputStreamRequestBody. It then adds headers that depend on
 * versionType and enqueues the call with this object as its Callback. OkHttp then calls onResponse
 * or onFailure, each of which closes resources, sets state and ends with observer.onFinally(). The
 * inherited state field takes 0 new, 1 running, 2 finished, 4 stopped, 5 timed out and -1 error;
 * setters must run before start() because run() reads them.
 */
package com.calvatix.sharebox.service.session.impl2;

import android.text.TextUtils;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.service.session.JsonUtils;
import com.calvatix.sharebox.service.session.base.UploadTaskObserver;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

public abstract class HttpUploadTask extends HttpTransferTask implements Callback {

    protected static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    private final static String TAG = "HttpUploadTask";

    /**
     * Extra headers added after the fixed ones in run(); a name set twice through setHeader keeps
     * only its last value.
     */
    private final Map<String, String> customHeaders = new HashMap<>();

    protected UploadTaskObserver observer;
    protected DataConnectionHttp connection;
    protected String url;

    protected FileChannel channel = null;
    /**
     * Sent as the magic header when versionType is not 2; stays -1 unless setPeerMagic is called.
     */
    protected int peerMagic = -1;

    protected String uuid;
    /**
     * Byte position in the source where the upload begins, also sent as the offset header;
     * currentSent starts equal to it, so progress is an absolute position, e.g. offset 4000 plus a
     * 1000-byte chunk reports 5000.
     */
    protected long offset;
    protected long currentSent;
    protected int versionType;

    protected Call taskCall;
    /**
     * Held by run() for its whole setup and by stop(), so stop() either runs first and makes run()
     * return, or waits until taskCall is assigned and can cancel it.
     */
    protected final Object lock = new Object();
    protected String tagName = "";

    protected HttpUploadTask(UploadTaskObserver observer,
                             DataConnectionHttp dataConnectionHttp, String baseUri, int versionType

    ) {
        state = 0;

        this.observer = observer;
        this.versionType = versionType;
        // versionType 2 posts to baseUri + "/upload2"; any other value posts to baseUri +
        // "/upload".
        this.url = baseUri + "/" + ((2 == versionType) ? "upload2" : "upload");
        this.connection = dataConnectionHttp;

        this.setOffset(0);
    }

    /**
     * Setup the Channel.
     * @throws Exception
     */
    public abstract void getChannel() throws Exception;

    /**
     * 关闭资源。
     */
    public abstract void closeResources();

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        JCLog.d(TAG, "onFailure():" + tagName + ",IOException:" + e);
        // prevState is kept because state is overwritten on the next line and the cancel branch
        // needs to know whether stop() had already set it to 4.
        int prevState = state;
        state = -1;

        JCLog.d(TAG, "onFailure. " + e.getMessage());
        e.printStackTrace();

        // 失败则释放资源，包括 raf 和数据流；
        this.closeResources();

        // Cancellation is checked first, then timeout, and any other IOException is a local error;
        // onFinally follows in every branch.
        if (call.isCanceled()) {
            JCLog.d(TAG, "onFailure():" + tagName + ",observer.onStop()");
            if (prevState != 4) observer.onStop();
        } else if (e instanceof SocketTimeoutException) {
            JCLog.d(TAG, "onFailure():" + tagName + ",observer.onTimeout()");
            observer.onTimeout();
        } else {
            JCLog.d(TAG, "onFailure():" + tagName + ",observer.onLocalError()");
            observer.onLocalError(e);
        }
        observer.onFinally();
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        //upload finished. close channel and stream.
        this.closeResources();

        int code = response.code();
        JCLog.d(TAG, "onResponse():" + tagName + ",code:" + code);
        if (code == 200) {
            // The body is read once here; a 200 whose body is not JSON is still an error reported
            // as 799, a JSON body without a data object finishes with a null path, and data
            // without path gives an empty string.
            JSONObject object = JsonUtils.parseFromString(response.body().string());
            if (object != null) {
                JSONObject jsonData = object.optJSONObject("data");
                String target = (jsonData != null) ? jsonData.optString("path") : null;
                state = 2;
                JCLog.d(TAG, "onResponse():" + tagName + ",code=" + code + ",STATE_FINISHED");
                observer.onFinished(target);
            } else {
                state = -1;
                JCLog.d(TAG, "onResponse():" + tagName + ",code=" + code + ",STATE_ERROR");
                observer.onRemoteError(799, "文件上传业务收到错误的返回值");
            }
        } else {
            JCLog.d(TAG, "onResponse():" + tagName + ",code=" + code + ",STATE_ERROR");
            state = -1;
            // For non-200 replies the server's own code and message are forwarded; optInt yields 0
            // when code is missing.
            JSONObject object = JsonUtils.parseFromString(response.body().string());
            if (object != null) {
                int code1 = object.optInt("code");
                String message = object.optString("message");
                observer.onRemoteError(code1, message);
            } else {
                observer.onRemoteError(799, "文件上传业务收到未预期的Nas服务错误.");
            }
        }

        observer.onFinally();
    }

    @Override
    public void run() {
        synchronized (lock) {
            JCLog.d(TAG, "run()  lock=" + lock);
            // 如果是 stopped 状态不做操作。
            if (4 == state) {
                JCLog.d(TAG, "run():" + tagName + ",STATE_STOPPED do nothing!");
                return;
            }
            JCLog.d(TAG, "run():" + tagName + ",STATE_RUNNING");
            state = 1;
            Thread.currentThread().setName("ReadTask " + tagName);

            try {
                // A failure to open the source ends the task here with onLocalError and onFinally,
                // without onStart.
                getChannel();
            } catch (Exception e) {
                JCLog.d(TAG, "run():" + tagName + ",FileNotFoundException,STATE_ERROR");
                this.closeResources();

                state = -1;
                e.printStackTrace();
                observer.onLocalError(e);
                observer.onFinally();
                return;
            }

            try {
                // Positioning must come before the body is built, because contentLength() reads
                // what remains from this position; a 10000-byte file at offset 4000 sends
                // content-length 6000.
                channel.position(offset);
                RandomAccessFileRangeInputStream rafis = new RandomAccessFileRangeInputStream(channel);

                // The same id tags the request and keys the proxy binding that
                // InputStreamRequestBody looks up when waitInPostData is on.
                String reqId = UUID.randomUUID().toString();
                InputStreamRequestBody requestBody = InputStreamRequestBody.create(MediaType.parse(CONTENT_TYPE_OCTET_STREAM), rafis, reqId);
                // Any connection type other than "http" uses the throttled write path.
                if (!TextUtils.equals(connection.type(), "http")) {
                    requestBody.waitInPostData();
                }
                requestBody.setUploadCallback(new InputStreamRequestBody.UploadCallback() {

                    int attempts = 1;

                    @Override
                    public void onProgress(long len) {
                        currentSent += len;
                        JCLog.d(TAG, "run() UploadCallback():" + tagName + ",onProgress:" + currentSent);
                        observer.onRemoteRecvAck(currentSent);
                    }

                    @Override
                    public void onError(int errorcode) {
                        JCLog.d(TAG, "run() UploadCallback():" + tagName + ",onError:" + errorcode + ",state=" + state);

                        // Errors after stop() or completion are ignored; an IO error marks state
                        // -1, and every other code is treated as a timeout with state 5.
                        if (state == 4 || state == 2) {
                            return;
                        }
                        if (errorcode == InputStreamRequestBody.UploadCallback.ERROR_CODE_IO_ERROR) {
                            state = -1;
                            observer.onLocalError(new Throwable("IO error!"));
                        } else {
                            state = 5;
                            observer.onTimeout();
                        }
                    }
                });

                // 注意，InputStreamRequestBody 是在 writeTo 中来执行数据读取的。
                OkHttpClient client = connection.getDefaultHttpClient();

                Request.Builder builder = new Request.Builder().url(url)
                        .addHeader("content-length", String.valueOf(requestBody.contentLength()))
                        .addHeader("offset", String.valueOf(offset));

                // versionType 2 authenticates with session and uuid headers, any other version
                // with token and magic.
                if (2 == versionType) {
                    builder.addHeader("session", AliceManager.getInstance().getSessionString()).addHeader("uuid", uuid);
                } else {
                    builder.addHeader("token", JCDbManager.getInstance().getJCToken()).addHeader("magic", String.valueOf(peerMagic));
                }

                builder.post(requestBody);

                for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
                builder.tag(reqId);
                Request request = builder.build();

                JCLog.d(TAG, "run():" + tagName + ",observer.onStart()");
                // onStart is reported before enqueue, so the observer hears it even if the call
                // fails at once.
                observer.onStart();

                JCLog.d(TAG, "Upload via Http: " + this.transferId + "; Start: " + peerMagic);
                taskCall = client.newCall(request);
                // enqueue returns immediately; the body's writeTo and the callbacks run on
                // OkHttp's threads, not this one.
                taskCall.enqueue(this);
                return;
            } catch (Exception e) {
                JCLog.d(TAG, "TEST_HTTP: run():" + tagName + ",Exception:" + e);
                state = -1;
                JCLog.e(TAG, "Exception in upload, url: " + url + "; msg; " + e.getMessage());
                e.printStackTrace();
                this.closeResources();
                JCLog.d(TAG, "onFailure():" + tagName + ",observer.onLocalError()");
                observer.onLocalError(e);

                observer.onFinally();
                return;
            }
        }
    }

    public void setHeader(String name, String value) {
        customHeaders.put(name, value);
    }

    /**
     * Also resets currentSent, so progress restarts from the new offset.
     */
    @Override
    public void setOffset(long offset) {
        this.offset = offset;
        this.currentSent = offset;
    }

    @Override
    public void setPeerMagic(int magic) {
        this.peerMagic = magic;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Each call starts a new thread running run(); nothing here prevents a second start.
     */
    @Override
    public void start() {
        JCLog.d(TAG, "start():" + tagName + ",state=" + state);
        new Thread(this).start();
    }

    @Override
    public void stop() {
        JCLog.d(TAG, "stop()" + tagName);
        // onStop is sent here even if run() has not started; run() then sees state 4 and returns
        // without uploading.
        synchronized (lock) {
            JCLog.d(TAG, "stop():" + tagName + ",STATE_STOPPED | taskCall=" + taskCall + " | in lock:" + lock);
            // A call cancelled here can still reach onFailure, which then skips onStop.
            state = 4;
            if (taskCall != null) taskCall.cancel();

            //send stopped event.
            observer.onStop();
        }
    }
}
