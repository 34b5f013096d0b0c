/*
 * Bound Android service that downloads the update APK as soon as it is created and reports back
 * through a Handler that the binding client supplies. onCreate calls startDownload, which makes
 * sure the cache directory exists and reads the APK URL stored on the application object. It then
 * splits that URL into a base URL and a file name and enqueues a Retrofit GET on a fresh OkHttp
 * client whose interceptor wraps response bodies. Progress, saved-file and failure callbacks
 * become MSG_PROGRESS, MSG_SUCCESS and MSG_FAILURE messages. cancelDownload cancels every call on
 * the current client.
 */
package com.calvatix.sharebox.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.update.download.DownloadCallback;
import com.calvatix.sharebox.update.download.ProgressResponseBody;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class DownLoadService extends Service {
    private static final String TAG = "DownLoadService";
    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Set by the client after binding through setHandler. onCreate starts the download before
     * that, so failures found before it is set are dropped by the null checks.
     */
    private Handler handler;
    private OkHttpClient httpClient;
    private Retrofit.Builder retrofitBuilder;
    /**
     * Message codes shared with UpdateManager's handler. MSG_PROGRESS carries a 0–100 percentage
     * in arg1, and MSG_SUCCESS carries the saved File in obj.
     */
    public static final int MSG_SUCCESS = 0;
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_FAILURE = 2;

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 90 000 ms, a 90-second connect timeout; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(90 * 1000, TimeUnit.MILLISECONDS);
        // A network interceptor sees the raw network response, so swapping in ProgressResponseBody
        // here means every body Retrofit reads goes through that wrapper.
        builder.networkInterceptors().add(
                new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder().body(new ProgressResponseBody(response)).build();
                    }
                });

        return builder.build();
    }

    private void startDownload() {
        String cacheDir = JCDirectoryUtil.getCacheDir();
        if (TextUtils.isEmpty(cacheDir)) {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_FAILURE);
            }
            return;
        } else {
            File file = new File(cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        if (retrofitBuilder == null) {
            retrofitBuilder = new Retrofit.Builder();
        }

        // A new client is built on each call, so cancelDownload only reaches calls made through
        // the most recent one.
        httpClient = createHttpClient();
        String downloadApkUrl = MyApplication.getInstance().getDownloadApkUrl();
        if (TextUtils.isEmpty(downloadApkUrl)) {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_FAILURE);
            }
            return;
        }
        // For a URL ending in /files/app.apk, the target is app.apk and the temporary name is
        // .app.apk.tmp. The base URL keeps everything up to and including the last slash, as
        // Retrofit requires of a base URL.
        String targetFileName = downloadApkUrl.substring(downloadApkUrl.lastIndexOf("/") + 1);
        String tempFileName = "." + targetFileName + ".tmp";

        String downloadApkBaseUrl = downloadApkUrl.substring(0, downloadApkUrl.lastIndexOf("/") + 1);
        // The shared builder is reused; baseUrl and client are overwritten on each build.
        Retrofit retrofit = retrofitBuilder.baseUrl(downloadApkBaseUrl).client(httpClient).build();

        DownloadApi downloadApi = retrofit.create(DownloadApi.class);
        Call<ResponseBody> call = downloadApi.downloadFile(targetFileName);
        // The callback is built with the cache directory and the hidden temporary name, and
        // reports only through the three overrides below.
        call.enqueue(new DownloadCallback(cacheDir, tempFileName) {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                JCLog.i(TAG, currentBytes + "----" + totalBytes);

                Message message = Message.obtain();
                message.what = MSG_PROGRESS;
                // Computed in long arithmetic before the cast, so 512 of 2048 bytes gives 25. An
                // unknown or zero total reports 0 instead of dividing by zero.
                message.arg1 = totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
                handler.sendMessage(message);
            }

            @Override
            public void onFileSaved(File file) {
                JCLog.i(TAG, "下载成功");

                Message msg = handler.obtainMessage();
                msg.what = MSG_SUCCESS;
                // UpdateManager renames the received file to its final APK path.
                msg.obj = file;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                JCLog.i(TAG, "下载失败");
                handler.sendEmptyMessage(MSG_FAILURE);

            }
        });
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        if (null != httpClient) {
            // Cancels both queued and running calls on the current client. Before the first
            // startDownload there is no client and nothing happens.
            httpClient.dispatcher().cancelAll();
        }
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public class DownloadBinder extends Binder {

        /**
         * Lets a client in the same process reach the service instance directly to call setHandler
         * and cancelDownload.
         */
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The download starts on creation, which for a bound service happens on the first
        // bindService with BIND_AUTO_CREATE, not on every bind.
        startDownload();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    public interface DownloadApi {

        /**
         * The path value is the file name taken from the URL, resolved against the base URL set in
         * startDownload.
         */
        @GET("{target}")
        Call<ResponseBody> downloadFile(@Path("target") String target);

    }
}
