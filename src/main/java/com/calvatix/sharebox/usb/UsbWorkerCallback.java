/*
 * Events a UsbRequestWorker reports from its own thread: start, end of each write, each response,
 * errors tagged ERROR_IO or ERROR_PROTOCOL, and cancellation.
 */
package com.calvatix.sharebox.usb;

import com.calvatix.sharebox.protocol.codec.PacketHeader;
import com.calvatix.sharebox.protocol.message.ResponseDesc;

public interface UsbWorkerCallback {
    final static int ERROR_IO = 100;
    final static int ERROR_PROTOCOL = 101;

    void onConnected();

    void onClosed();//write over
    void onResponse(PacketHeader hdr, ResponseDesc desc, byte[] body);

    void onError(int code, String msg);

    void onCancelled();
}
