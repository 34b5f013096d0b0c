/*
 * Thread that runs one request-and-response exchange at a time over the accessory's file
 * descriptor. Each loop takes a Request from requestQueue, encodes it with the codec for
 * contractVersion, writes and flushes it, and pauses 500 ms. It then reads the reply in order: a
 * 4-byte pre-header, further header bytes, a JSON descriptor of descSize bytes and a body of
 * dataSize bytes, all of which go to callback.onResponse. Requests enqueued from other threads
 * wait until the current exchange finishes, and the first exception ends the thread, mapped to
 * onError or onCancelled.
 */
package com.calvatix.sharebox.usb;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;
import com.calvatix.sharebox.protocol.codec.PacketHeader;
import com.calvatix.sharebox.protocol.error.PacketFormatException;
import com.calvatix.sharebox.protocol.message.Request;
import com.calvatix.sharebox.protocol.message.ResponseDesc;
import com.calvatix.sharebox.util.GsonHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This worker aims to deal with the packet-level interactions with the remote
 * device.
 */
public class UsbRequestWorker extends Thread {
    private final static String logTag = "USB.RequestAndResponseWorker";
    private LinkedBlockingQueue<Request> requestQueue;
    private UsbWorkerCallback callback;
    private FileDescriptor fileDescriptor;
    private boolean running = true;
    private byte contractVersion;

    public UsbRequestWorker(FileDescriptor fd, byte contractVersion, UsbWorkerCallback callback) {
        requestQueue = new LinkedBlockingQueue<>();
        this.fileDescriptor = fd;
        this.contractVersion = contractVersion;
        this.callback = callback;
    }

    /**
     * Caps the request at the bytes still owed, so a read never takes bytes belonging to the next
     * field: needing 4 with a 1024-byte buffer asks for 4, and needing 3000 asks for at most 1024
     * per call.
     */
    private int readChunk(InputStream bis, byte[] buffer, int bytesRequired, int bytesRead) throws IOException {
        int presumedLimit = Math.min(buffer.length, bytesRequired - bytesRead);
        // blocks until some bytes, at most the limit, have been received
        return bis.read(buffer, 0, presumedLimit);
    }

    private byte[] readFully(InputStream bis, byte[] buffer, int bytesRequired) throws IOException {
        JCLog.v("USB.RequestAndResponseWorker", "readStream. " + bytesRequired);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int bytesReadTotal = 0;
        while (bytesReadTotal < bytesRequired) {
            int bytesReadCurrent = readChunk(bis, buffer, bytesRequired, bytesReadTotal);
            // Results of zero or -1 are not counted; the loop simply reads again.
            if (bytesReadCurrent <= 0) continue;
            bytesReadTotal += bytesReadCurrent;
            bos.write(buffer, 0, bytesReadCurrent);
        }
        return bos.toByteArray();
    }

    /**
     * Interrupting wakes a blocked take or sleep, which ends run through the InterruptedException
     * branch; the running flag is checked only between exchanges.
     */
    public void stopWorker() {
        running = false;
        this.interrupt();
    }

    public void enqueue(Request request) {
        this.requestQueue.offer(request);
    }

    @Override
    public void run() {
        callback.onConnected();

        InputStream bis = new UsbBufferedInputStream(new FileInputStream(fileDescriptor));
        OutputStream output = new FileOutputStream(fileDescriptor);
        int bytesWrote;
        byte[] buffer = new byte[1024];

        try {
            Request request;
            // take blocks until a request arrives and never returns null.
            while (running && (request = requestQueue.take()) != null) {
                JCLog.i(logTag, "Try request " + request.getReqNo());
                byte[] bytes;

                // Handle request queue
                PacketCodec codec = PacketCodecFactory.forVersion(contractVersion);
                bytes = codec.encode(request.header, request.payload);
                bytesWrote = bytes.length;
                output.write(bytes, 0, bytesWrote);
                output.flush();
                // Signals the end of the write, not of the connection; UsbConnectionManager
                // ignores it.
                this.callback.onClosed();

                Thread.sleep(500); // 停顿一下

                // Handle received packet
                byte[] hdrbytes = readFully(bis, buffer, 4);
                JCLog.d(logTag, "Got pre header");

                // The number of extra header bytes read is the codec's getVersion value.
                int minimal_len = PacketCodecFactory.forVersion(contractVersion).getVersion();
                byte[] restbytes = readFully(bis, buffer, minimal_len);
                PacketHeader hdr = new PacketHeader(hdrbytes, restbytes);
                JCLog.d(logTag, String.format("Got header. Magic: %c%c; Version: %s; DescSize: %s; DataSize: %s", (char) hdrbytes[0], (char) hdrbytes[1], hdrbytes[2], hdr.descSize, hdr.dataSize));

                bytes = readFully(bis, buffer, hdr.descSize);
                String descstr = new String(bytes);
                JCLog.d(logTag, "Got desc. " + descstr);

                ResponseDesc desc = GsonHolder.getDefaultGson().fromJson(descstr, ResponseDesc.class);

                bytes = readFully(bis, buffer, hdr.dataSize);
                JCLog.d(logTag, "Got data size. " + (bytes != null ? bytes.length : 0));
                // Runs on this thread, so the manager's callback work happens here before the next
                // request is taken.
                this.callback.onResponse(hdr, desc, bytes);
            }

            // Reached when running is false at the top of the loop after an exchange.
            this.callback.onCancelled();
        } catch (IOException e) {
            e.printStackTrace();
            JCLog.w(logTag, e.getClass().getSimpleName() + " occur in read thread.");
            this.callback.onError(UsbWorkerCallback.ERROR_IO, "");
        } catch (PacketFormatException e) {
            e.printStackTrace();
            this.callback.onError(UsbWorkerCallback.ERROR_PROTOCOL, "");
        } catch (InterruptedException e) {
            e.printStackTrace();
            this.callback.onCancelled();
        } finally {
            // Closing bis also closes the FileInputStream it wraps.
            CloseUtils.closeQuietly(bis);
        }
    }
}
