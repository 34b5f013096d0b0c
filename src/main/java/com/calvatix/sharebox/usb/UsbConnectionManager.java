/*
 * Owns one USB accessory connection and pairs its responses with requests. connect closes any
 * earlier connection, opens the accessory through UsbManager and starts a UsbRequestWorker on its
 * file descriptor; sendRequest needs that worker, which is null before a successful connect. Each
 * request is stored under its reqNo before being queued, and onResponse, called on the worker
 * thread, removes it, parses the body with Gson into the request's responseType and hands the
 * result to its callback.
 */
package com.calvatix.sharebox.usb;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.protocol.codec.PacketHeader;
import com.calvatix.sharebox.protocol.message.Request;
import com.calvatix.sharebox.protocol.message.RequestCallback;
import com.calvatix.sharebox.protocol.message.ResponseDesc;
import com.calvatix.sharebox.util.GsonHolder;

import java.io.FileDescriptor;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UsbConnectionManager implements UsbWorkerCallback {
    private final static String logTag = "UsbConnectionManager";

    private UsbConnectionListener listener;
    private ParcelFileDescriptor accessoryDescriptor;
    private UsbRequestWorker worker = null;
    /**
     * Filled on the caller's thread and drained on the worker thread, hence the concurrent map.
     */
    private Map<String, Request> pendingRequests = new ConcurrentHashMap<>();

    public UsbConnectionManager(UsbConnectionListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public void onConnected() {
        JCLog.i(logTag, "USB connection created.");
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onError(int code, String msg) {
        // TODO: Be different in various error code and message.
        switch (code) {
            // Every code, ERROR_PROTOCOL included, is reported to the listener as 0.
            case UsbWorkerCallback.ERROR_IO:
            default:
                listener.onUsbConnectionError(0);
                break;
        }
    }

    @Override
    public void onCancelled() {
        JCLog.i(logTag, "USB connection canceled.");
    }

    @Override
    public void onResponse(PacketHeader hd, ResponseDesc resp, byte[] body) {
        String reqNo = resp.reqNo;
        if (reqNo == null) {
            JCLog.i(logTag, "Ignore wrong response without reqNo.");
            return;
        }
        JCLog.i(logTag, String.format("Response of %s", resp.uri));
        // Removing the entry means a second response with the same reqNo is ignored.
        Request request = this.pendingRequests.remove(reqNo);
        if (request == null) {
            JCLog.i(logTag, "Ignore. Not find request for response " + reqNo);
            return;
        }

        // The body is decoded with the platform default charset before Gson parses it.
        Object respData = GsonHolder.getDefaultGson().fromJson(new String(body), request.responseType);

        request.callback.onResult(resp, respData);
    }

    public void close() {
        // Stops the worker and releases the descriptor; connect calls this first, so each connect
        // stops any previous worker.
        if (null != this.worker)
            this.worker.stopWorker();
        if (null != this.accessoryDescriptor) {
            CloseUtils.closeQuietly(this.accessoryDescriptor);
            this.accessoryDescriptor = null;
        }
    }

    public <T> void sendRequest(String uri, String session, Object payload, RequestCallback<T> callback, Type respType) {
        JCLog.i(logTag, String.format("Request %s", uri));
        Request request = new Request<T>(uri, session, payload, callback, respType);
        // The request is stored before it is enqueued, so its response cannot arrive ahead of its
        // entry.
        this.pendingRequests.put(request.getReqNo(), request);
        this.worker.enqueue(request);
    }

    /**
     * Unlike close, this leaves the accessory descriptor open.
     */
    public void stopWorker() {
        if (null != this.worker) {
            this.worker.stopWorker();
        }
    }

    public boolean connect(UsbAccessory accessory, byte contractVersion) {
        this.close();

        UsbManager usbManager = (UsbManager) MyApplication.getInstance().getSystemService(Context.USB_SERVICE);
        // A null descriptor means the accessory could not be opened; the method returns false with
        // no worker started.
        accessoryDescriptor = usbManager.openAccessory(accessory);
        if (null == this.accessoryDescriptor) {
            JCLog.e(logTag, "Unable to connect to a ParcelFileDescriptor not exist.");
            return false;
        }

        FileDescriptor fd = accessoryDescriptor.getFileDescriptor();
        if (null == fd) {
            return false;
        }
        this.worker = new UsbRequestWorker(fd, contractVersion, this);
        this.worker.start();
        return true;
    }
}
