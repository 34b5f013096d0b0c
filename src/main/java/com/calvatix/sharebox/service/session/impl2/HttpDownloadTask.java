/*
 * Downloads one remote file over HTTP into a temporary file, resuming from whatever length that
 * file already has. start() moves onto an RxJava io thread to call run(), which builds the query
 * URL and headers and enqueues the request with OkHttp. The server API version, read once at
 * construction, chooses both the URL form and whether a session or a token header is sent. OkHttp
 * then calls onResponse or onFailure on its own thread: onResponse may skip the transfer when an
 * existing local file already matches the server's md5 header, or else locks the temp file and
 * streams the body into it, reporting progress to the observer. stop() only clears a volatile flag
 * that the copy loop checks after each read.
 */
package com.calvatix.sharebox.service.session.impl2;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.service.session.JsonUtils;
import com.calvatix.sharebox.service.session.base.DownloadTaskObserver;
import com.calvatix.sharebox.service.session.base.FileLockFailException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

public class HttpDownloadTask extends HttpTransferTask implements Runnable, Callback {
    private static final String TAG = "HttpDownloadTask";

    /**
     * Static counter shared by every instance, so each task gets a distinct localId in creation
     * order, starting at 0.
     */
    private static final AtomicInteger BASE_LOCAL_ID = new AtomicInteger(0);
    public final int localId = BASE_LOCAL_ID.getAndIncrement();

    private String path;// 远端文件路径
    private String md5;
    private String alter;
    private File localFile;//本地文件路径
    private File tempFile;//临时文件
    private String url;
    private Call call;
    /**
     * Volatile because stop() runs on a caller's thread while the copy loop in onResponse runs on
     * an OkHttp callback thread.
     */
    private volatile boolean running = true;// 正在运行
    public String shareCode = null;

    private DataConnectionHttp connection;
    /**
     * Absolute byte position in the temp file after the latest write, not just the bytes received
     * in this session.
     */
    private long offset;//已经发送或接受的数据量
    private DownloadTaskObserver downloadTaskObserver;
    /**
     * Makes sure the md5 shortcut in onResponse is tried at most once per task.
     */
    private boolean hasCheckedMd5 = false;

    /**
     * Sent as the "owner" query parameter only when non-null and not negative.
     */
    private Long owner = null;
    private String uuid = null;
    private String authString = null;

    /**
     * Falls back to 0 when there is no current connection, which selects the older URL form and
     * the token header.
     */
    private int apiVersionJcnas;

    /**
     * Passes null owner, uuid and authString, so no owner parameter, authString parameter or reqNo
     * header is sent.
     */
    public HttpDownloadTask(DownloadTaskObserver downloadTaskObserver, DataConnectionHttp connectionHttp, String baseUrl, String path, String alter, String md5, File tempFile, String shareCode) {
        this(downloadTaskObserver, connectionHttp, baseUrl, null, null, path, alter, md5, tempFile, shareCode, null);
    }

    public HttpDownloadTask(DownloadTaskObserver downloadTaskObserver, DataConnectionHttp connectionHttp, String baseUrl,
                            Long owner, String uuid,
                            String path, String alter, String md5, File tempFile, String shareCode, String authString) {
        // Versions at or above 3400 get the second URL builder here and a session header in run();
        // lower versions, including the 0 fallback, get the older URL and a token header.
        UserBoxEntity conn = JCBoxManager.getInstance().findCurrConn();
        apiVersionJcnas = conn != null ? conn.getApiVersionJcnas() : 0;

        //根据版本号获取URL
        if (apiVersionJcnas >= 3400) {
            url = DeviceUtil.getSimpleDownloadUrl2(baseUrl);
        } else {
            url = DeviceUtil.getSimpleDownloadUrl(baseUrl);
        }

        this.tempFile = tempFile;
        // The temp file's current length becomes the resume point: a 5000-byte partial file makes
        // run() send "range: bytes=5000-", and a 206 reply is then appended at position 5000. A
        // missing file has length 0, so no range header is sent.
        this.size = tempFile.length();
        this.owner = owner;
        this.uuid = uuid;
        this.path = path;
        this.alter = alter;
        this.md5 = md5;
        this.downloadTaskObserver = downloadTaskObserver;
        this.shareCode = shareCode;

        //File的getParent():返回上级的路径，这里就是获取文件夹的路径，在后面拼上文件的名字，就是文件的路径了
        //FileUtil.getFileNameFromPath(path):获取文件名称
        //所以这里就是完成了文件路径的获取
        localFile = new File(this.tempFile.getParent(), FileUtil.getFileNameFromPath(path));
        connection = connectionHttp;
        this.authString = authString;
    }

    /**
     * Called for transport failures where no HTTP response arrived; the observer is told onStop,
     * then onLocalError, then onFinally, in that order.
     */
    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        //handle the error of connection
        state = STATE_ERROR;
        downloadTaskObserver.onStop();//关闭正在下载的状态
        JCLog.i(TAG, "Download via Http: " + transferId + "; Error: " + e.getMessage());
        e.printStackTrace();
        downloadTaskObserver.onLocalError(e);
        downloadTaskObserver.onFinally();
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        //handle the response

        if (!hasCheckedMd5 && localFile != null && localFile.exists()) {
            // Set before the hash comparison so the shortcut is never retried, even after a
            // mismatch.
            hasCheckedMd5 = true;
            // A missing header yields an empty string, which is still handed to the hash
            // comparison.
            String remoteMd5 = response.header("md5", "");
            //先检查md5是否存在,md5匹配之后说明服务器和本地有相同的文件，不再下载，直接跳过
            if (FileUtil.isFileMatchingHash(localFile, remoteMd5)) {
                JCLog.i(TAG, "onResponse:has same hash file");
                state = STATE_FINISHED;
                // Cancelling the call drops the body unread, and the temp file is left untouched.
                call.cancel();
                downloadTaskObserver.onFinished();
                downloadTaskObserver.onFinally();
                return;
            }
        }
        // Only 200 and 206 are written to disk; every other status goes to the remote-error branch
        // below.
        int responseCode = response.code();

        if (responseCode == HttpURLConnection.HTTP_OK
                || responseCode == HttpURLConnection.HTTP_PARTIAL) {
            RandomAccessFile raf = null;
            FileChannel channel = null;
            InputStream is = null;
            FileLock lock = null;
            try {
                // Mode "rw" creates the temp file if it no longer exists.
                raf = new RandomAccessFile(tempFile, "rw");
                channel = raf.getChannel();
                //尝试获取文件锁
                lock = channel.tryLock();

                // tryLock returns null when another program holds an overlapping lock. The body is
                // then never read, and the finally block still reports onFinally. A lock already
                // held inside this JVM throws instead and lands in the catch below.
                if (lock == null) {
                    state = STATE_ERROR;
                    downloadTaskObserver.onLocalError(new FileLockFailException());
                    JCLog.i(TAG, "Download via Http: " + transferId + "; Error: lock failed.");
                } else {
                    //rand access file 的写文件状态
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // A 200 carries the whole file, so writing restarts at 0. A 206 means the
                        // range header was honoured, so writing continues at the saved size.
                        channel.position(0);
                    } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        channel.position(size);
                    }

                    // Progress therefore counts total bytes in the file: resuming at 5000 and
                    // reading 102400 bytes reports 107400.
                    offset = channel.position();
                    is = response.body().byteStream();

                    // 100 KiB read buffer, reused for every chunk.
                    byte[] temp = new byte[100 * 1024];
                    while (true) {
                        int bytesRead = is.read(temp);
                        if (bytesRead == -1) {
                            break;
                        }

                        // The flag is checked after a read, so the chunk just read when stop()
                        // took effect is not written. Bytes already written stay in the temp file
                        // for a later resume.
                        if (!running) {
                            state = STATE_STOPPED;
                            downloadTaskObserver.onStop();
                            JCLog.i(TAG, "Download via Http: " + transferId + "; Stop.");
                            break;
                        }

                        //write to file from the start position of the channel
                        channel.write(ByteBuffer.wrap(temp, 0, bytesRead));
                        //计算当前传输长度
                        offset += bytesRead;
                        // The observer gets the cumulative file position and the size of this
                        // chunk.
                        downloadTaskObserver.onReceived(offset, bytesRead);
                        JCLog.i(TAG, "Download via Http: " + transferId + "; Received. " + offset + "/" + bytesRead);//download size
                    }

                    // Skipped after a stop, so onFinished fires only when the stream ended without
                    // stop() being called. Resources are closed before onFinished so the file is
                    // complete and unlocked when the observer hears of it. The finally block
                    // repeats the closes, and its release is wrapped so a second release on a
                    // closed channel cannot escape.
                    if (running) {
                        CloseUtils.closeQuietly(channel);
                        CloseUtils.closeQuietly(raf);
                        CloseUtils.closeQuietly(is);

                        try {
                            lock.release();
                        } catch (Exception e) {
                        }

                        state = STATE_FINISHED;
                        downloadTaskObserver.onFinished();
                        JCLog.i(TAG, "Download via Http: " + transferId + "; Finished.");
                    }
                }
            } catch (Exception e) {
                // Catches read, write and locking failures alike, including the overlapping-lock
                // case from tryLock.
                state = STATE_ERROR;
                e.printStackTrace();
                downloadTaskObserver.onLocalError(e);
            } finally {
                // Runs for lock failure, stop, finish and error, so the observer gets onFinally
                // exactly once on this branch.
                downloadTaskObserver.onFinally();
                JCLog.i(TAG, "Download via Http: " + transferId + "; Final.");
                CloseUtils.closeQuietly(channel);
                CloseUtils.closeQuietly(raf);
                CloseUtils.closeQuietly(is);
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            //case: the status code of the response is not 200 or 206
            state = STATE_ERROR;
            // The error body is read as text and parsed as JSON so the server's own code and
            // message can be forwarded. When the body cannot be read or parsed, code 2 (equal to
            // ERROR_IO in the base class) is reported with a null message.
            String responseMessage = null;
            try {
                responseMessage = response.body().string();//返回的错误信息是string
            } catch (IOException e) {
                e.printStackTrace();
            }
            JCLog.i(TAG, "Download via Http: responseMessage=" + responseMessage);
            JSONObject errorJsonObj = responseMessage != null ? JsonUtils.parseFromString(responseMessage) : null;
            JCLog.i(TAG, "Download via Http: " + transferId + "; RemoteError.");
            if (errorJsonObj != null) {
                // optInt yields 0 when the JSON has no "code" field.
                int code = errorJsonObj.optInt("code");// 返回错误代码
                String message = errorJsonObj.optString("message");
                downloadTaskObserver.onRemoteError(code, message);
            } else {
                downloadTaskObserver.onRemoteError(2, null);
            }

            downloadTaskObserver.onFinally();
        }
    }

    /**
     * Builds the request only, then hands the call to OkHttp; the transfer itself happens in
     * onResponse.
     */
    @Override
    public void run() {
        //开始下载
        state = STATE_RUNNING;
        try {
            // Read up front because the session header is chosen only after the URL is built.
            String sessionToken = AliceManager.getInstance().getSessionString();
            //create url
            Uri.Builder builder = Uri.parse(url)
                    .buildUpon();
            // The prefix test ignores case, and a null or empty path takes the "path" branch.
            if (!TextUtils.isEmpty(path) && path.toLowerCase().startsWith("trash://")) {
                //trash path
                builder.appendQueryParameter("uri", path);
            } else {
                builder.appendQueryParameter("path", path);
            }

            if (!TextUtils.isEmpty(authString)) {
                builder.appendQueryParameter("authString", authString);
            }

            if (owner != null && owner >= 0) {
                builder.appendQueryParameter("owner", String.valueOf(owner));
            }

            if (!TextUtils.isEmpty(alter)) {
                builder.appendQueryParameter("alter", alter);
            }

            if (!TextUtils.isEmpty(md5)) {
                builder.appendQueryParameter("md5", md5);
            }

            // Checked only for null, so an empty share code is still appended.
            if (shareCode != null) {
                builder.appendQueryParameter("shareCode", shareCode);
            }

            Uri uri = builder.build();

            OkHttpClient clientTemp = connection.getDefaultHttpClient();
            Request.Builder request = new Request.Builder();
            if (apiVersionJcnas >= 3400) {
                request.url(uri.toString()).addHeader("session", sessionToken);
            } else {
                request.url(uri.toString()).addHeader("token", JCDbManager.getInstance().getJCToken());
            }

            // The uuid comes only from the long constructor and lets the server tie this request
            // to the caller's task id.
            if (!TextUtils.isEmpty(uuid)) {
                request.addHeader("reqNo", uuid);
            }

            // Resumes from the temp file's length; a zero size requests the whole file, which the
            // server answers with 200.
            if (size != 0) {
                request.addHeader("range", "bytes=" + size + "-");
            }

            request.get();
            Request req = request.build();

            // Reported before enqueueing, so the observer sees a start even when the call then
            // fails in onFailure.
            downloadTaskObserver.onStart();
            JCLog.i(TAG, "Download via Http: " + transferId + "; Start: " + path);
            call = clientTemp.newCall(req);

            //将下载认为放入okhttp的任务队列中
            call.enqueue(this);//这里采用了异步获取数据的方法,callback on the onResonse(), onFailure()
        } catch (Exception e) {
            // Covers failures while building the request, such as an unparseable URL or a failing
            // token lookup. No OkHttp callback will follow, so onFinally must be called here.
            state = STATE_ERROR;
            JCLog.e(TAG, "Exception in download, url: " + url + "; msg; " + e.getMessage());
            e.printStackTrace();
            downloadTaskObserver.onLocalError(e);
            downloadTaskObserver.onFinally();
        }
    }

    /**
     * Ignored: the resume position comes from the temp file length read in the constructor.
     */
    @Override
    public void setOffset(long offset) {

    }

    @Override
    public void setPeerMagic(int magic) {

    }

    @Override
    @SuppressLint("CheckResult")
    public void start() {
        // Returns at once and runs run() on the RxJava io scheduler. The subscription is not kept,
        // so this launch cannot be disposed.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(integer -> {
                    run();
                });
    }

    /**
     * The OkHttp call is not cancelled here. A request still waiting for its response carries on
     * until the copy loop reads its first chunk and sees the cleared flag.
     */
    @Override
    public void stop() {
        state = STATE_STOPPED;
        running = false;
    }
}
