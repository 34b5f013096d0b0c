/*
 * Saves a Retrofit response body to fileDir/fileName and reports download progress to subclasses.
 * The constructor subscribes to ProgressBean events on RxBus, delivered on the Android main
 * thread, so onProgress fires while that subscription lives. onResponse hands the body to
 * saveFile, which streams it to disk, calls onFileSaved and then disposes the subscription; any
 * exception goes to onFailure.
 */
package com.calvatix.sharebox.update.download;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class DownloadCallback implements Callback<ResponseBody> {
    private CompositeDisposable disposables = new CompositeDisposable();
    private String fileDir;
    private String fileName;

    public abstract void onProgress(long total, long sofar);

    public abstract void onFileSaved(File file);

    public DownloadCallback(String fileDir, String fileName) {
        this.fileDir = fileDir;
        this.fileName = fileName;
        // Subscribing before any request is made means reads from the first byte are seen; events
        // carry no download identity, so any ProgressBean posted on RxBus reaches this callback.
        subscribeProgress();
    }

    private void subscribeProgress() {
        disposables.add(RxBus.getInstance().toObservable(ProgressBean.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProgressBean>() {
                    @Override
                    public void accept(ProgressBean fileLoadingBean) throws Exception {
                        onProgress(fileLoadingBean.getProgress(), fileLoadingBean.getTotal());
                    }
                }));
    }

    private void cancelSubscription() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public File saveFile(Response<ResponseBody> resp) throws Exception {
        // Each read copies at most 20 * 1024 = 20480 bytes, so a 50000-byte body needs at least
        // three reads.
        byte[] buf = new byte[20 * 1024];
        File file = null;

        InputStream is = null;
        FileOutputStream out = null;
        try {
            File filePath = new File(fileDir);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            is = resp.body().byteStream();
            file = new File(filePath, fileName);
            // FileOutputStream truncates an existing file of the same name, so a repeated download
            // overwrites it.
            out = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            onFileSaved(file);
            cancelSubscription(); //下载完成，取消订阅
        } finally {
            if (is != null) {
                is.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return file;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            saveFile(response);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures from saveFile, such as a null body or an unwritable path, are routed to
            // onFailure, which subclasses supply.
            onFailure(call, e);
        }
    }
}
