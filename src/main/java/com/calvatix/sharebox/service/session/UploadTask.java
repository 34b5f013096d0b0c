/*
 * Streams a local file to a remote peer as 32 KiB data packets, steered by control packets polled
 * from the transfer layer. run() opens the file and calls waitStart, which trades ready and start
 * packets and picks the resume offset. It then loops while state is 1: each pass handles one
 * polled control packet or none (reseek, ack, back-off, error, finish), then reads and sends the
 * next slice. A stop request goes through waitStopAck, which waits for a stop or finish
 * acknowledgement. offset (bytes sent) and sentack (bytes acknowledged) reach the observer and
 * queryState.
 */
package com.calvatix.sharebox.service.session;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.calvatix.framwork.log.JCLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
abstract public class UploadTask extends TransferTask {

    private static final String TAG = "UploadTask";

    /**
     * Read buffer size, 32 * 1024 = 32768 bytes, so each data packet carries at most this many
     * bytes.
     */
    private static final int SLICE_SIZE = 32*1024;
    /**
     * Indexed by state: 0 waiting, 1 running, 2 finished, 3 stopping, 4 stopped, 5 timeout;
     * queryState reports "error" for any other value.
     */
    private static final String[] stateStr = new String[]{"waiting", "running", "finished", "stopping", "stopped", "timeout"};


    public static interface UploadTaskObserver extends TransferTaskObserver {
        void onRemoteRecvAck(long acknowledged);
        void onSend(long sent);
        void onFinished(String srcPath);
    }

    public static class OffsetOverflowException extends Exception {}

    /**
     * Set to 100 by a buffer-full packet; sendData sleeps that many ms once before the next data
     * packet, then clears it.
     */
    private int sendDelay = 0;

    private File srcFile;
    private RandomAccessFile raf;
    private long total;
    /**
     * Position of the next byte to read and send; start packets move it and each read advances it.
     */
    private long offset;
    /**
     * Bytes the remote has acknowledged; volatile so a thread other than the one running run()
     * sees updates.
     */
    private volatile long sentack;

    /**
     * readTime, sendTime and lastSendNanos are nanosecond totals and timestamps used only by the
     * profiling log.
     */
    private long readTime;
    private long sendTime;
    private long lastSendNanos;

    // Only a finish-ack packet (type 5) carries the remote path as payload
    private String extractPath(Packet start) {
        // Any other packet, or an empty payload, yields an empty path; the payload is decoded with
        // the platform default charset.
        if (start.type == 5 && start.payloadLength > 0) {
            return new String(start.bytes, start.headerSize, start.payloadLength, Charset.defaultCharset());
        }
        return "";
    }

    public UploadTask(UploadTaskObserver observer, File srcFile) {
        this(srcFile);
        setObserver(observer);
    }

    public UploadTask(File srcFile) {
        this.srcFile = srcFile;
        this.total = srcFile.length();

        total = srcFile.length();
        // Stays waiting until waitStart receives a start packet.
        state = 0; // waiting
        offset = 0;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("ReadTask " + srcFile.getName());

        long start = SystemClock.elapsedRealtimeNanos();
        long handshakeDuration;

        try {
            raf = new RandomAccessFile(srcFile, "r");

            // Re-read at run time, so the size used is the file's length when the upload begins,
            // not when the task was built.
            total = raf.length();

            byte[] readBuf = new byte[SLICE_SIZE];

            // Must come before the loop: it sets state to 1 and seeks to the resume offset, and
            // without it the loop exits at once.
            waitStart();

            if (observer != null) {
                observer.onStart();
            }

            // Covers opening the file, the handshake and onStart; the speed figure in the log
            // subtracts it.
            handshakeDuration = SystemClock.elapsedRealtimeNanos() - start;

            loop:
            while (true) {
                if (state == 1) { // running
                    // Checked once per pass; waitStopAck moves to state 3 and waits for the remote
                    // to confirm.
                    if (stopped) {
                        this.waitStopAck();
                        break;
                    }

                    Packet packet = null;

                    // While data remains, poll() is used; once everything is sent (offset ==
                    // total) it waits up to 30 000 ms for the final acknowledgement.
                    if (offset < total) {
                        packet = poll();
                    } else if (offset == total) {
                        //wait ack
                        packet = poll(30_000);
                    }

                    if (packet != null) {
                        switch (packet.type) {
                            case 0:
                                JCLog.i(TAG, "in while Packet state: PACKET_READY");
                                break;
                            case 1:
                                JCLog.i(TAG, "in while Packet state: PACKET_START");
                                //restore offset
                                JCLog.i("UPTASK", String.format("received start packet[%,d], current offset[%,d]", packet.offset, offset));
                                // A start packet mid-transfer rewinds to the remote's offset, e.g.
                                // offset 98304 and a start at 65536 resends from 65536; seek keeps
                                // the next read in step.
                                offset = packet.offset;
                                raf.seek(offset);
                                break;
                            case 3:
                                JCLog.i(TAG, "in while Packet state: PACKET_DATA");
                                break;
                            case 2:
                                JCLog.i(TAG, "in while Packet state: PACKET_STOP");
                                this.onStop();
                                break loop;
                            case 4: // ack
                                sentack = packet.offset;
                                if (observer instanceof UploadTaskObserver) {
                                    ((UploadTaskObserver)observer).onRemoteRecvAck(sentack);
                                }
                                break;
                            case 6: // remote buffer full
                                JCLog.i("UPTASK", "ful_buf: 100ms wasted");
                                sendDelay = 100;
                                break;
                            case 8:
                                JCLog.i(TAG, "in while Packet state: PACKET_ERROR");
                                this.remoteError = packet.error;

                                if (observer != null) {
                                    observer.onRemoteError(packet.error);
                                }
                                break loop;
                            case 5:
                                JCLog.i(TAG, "in while Packet state: PACKET_FINACK");
                                // A finish ack means every byte was received, so acknowledged is
                                // set to the full size.
                                sentack = total;
                                onFinish(extractPath(packet));
                                break loop;
                            default: break;
                        }
                    }


                    int read = 0;
                    // Sends the next slice and reports the new position, e.g. total 100000 and
                    // offset 98304 read 1696 bytes and report 100000.
                    if (offset < total) {
                        long s = SystemClock.elapsedRealtimeNanos();
                        read = raf.read(readBuf);
                        readTime += SystemClock.elapsedRealtimeNanos() - s;
                        sendData(offset, read, readBuf);

                        if (observer instanceof UploadTaskObserver) {
                            ((UploadTaskObserver)observer).onSend(offset + read);
                        }
                    } else if (offset > total) {
                        // An offset past the end, which a start packet can cause, is reported as
                        // OffsetOverflowException.
                        if (observer != null) {
                            observer.onLocalError(new OffsetOverflowException());
                        }
                        this.onError();
                    }
                    // Advances only after the packet is sent; read stays 0 when no slice was sent.
                    offset += read;
                } else {
                    // Any state other than running ends the loop.
                    break;
                }
            }

            //profiling result
            long profilingTotal = SystemClock.elapsedRealtimeNanos() - start;

            // Speed is total * 1000 / nanoseconds from handshake end to last send, which is MB/s;
            // 10,000,000 bytes over 5,000,000,000 ns gives 2.00.
            JCLog.i("UPTASK",
                    String.format(
                            "profiling result: ht %,dms | st: %,dms | rt: %,dms | lst: %,dms | tt: %,dms | ssp: %.2fMB/s",
                            nanos2Millis(handshakeDuration),
                            nanos2Millis(sendTime),
                            nanos2Millis(readTime),
                            nanos2Millis(lastSendNanos - start),
                            nanos2Millis(profilingTotal),
                            total * 1000d / (lastSendNanos- start - handshakeDuration))
            );

            raf.close();

        } catch (IOException e) {
            JCLog.e(TAG, "IOException:" + e);
            this.onError();

            if (observer != null) {
                observer.onLocalError(e);
            } else {
                e.printStackTrace();
            }

        } catch (InterruptedException e) {
            JCLog.e(TAG, "InterruptedException:" + e);
            this.onError();

            if (observer != null) {
                observer.onLocalError(e);
            } else {
                e.printStackTrace();
            }
        } catch (TimeoutException e) {
            JCLog.e(TAG, "TimeoutException:" + e);
            // A timeout only calls onTimeout; the observer gets no local error.
            this.onTimeout();
        } finally {
            // Runs on every exit path, so the file is closed and onFinally is called whether the
            // upload finished, stopped or failed.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    JCLog.e(TAG, "IOException:" + e);
                }
            }
            if (observer != null) {
                observer.onFinally();
            }
        }
    }

    private static long nanos2Millis(long nanos) {
        // Rounds to the nearest ms: 1,499,999 ns gives 1 and 1,500,000 gives 2.
        return (nanos + 500_000) / 1_000_000;
    }

    private void sendData(long offset, int len, byte[] data) throws IOException {
        // The back-off is applied once per buffer-full packet, not to every later packet.
        if (sendDelay > 0) {
            SystemClock.sleep(sendDelay);
            sendDelay = 0;
        }

        long s = SystemClock.elapsedRealtimeNanos();
        send(makePacket(3, offset, len, data)); // data packet
        lastSendNanos = SystemClock.elapsedRealtimeNanos();
        sendTime += lastSendNanos - s;

        // Wall-clock time of the last outgoing packet; sendReady updates it too.
        lastSendTime = System.currentTimeMillis();
    }

    private void sendReady() throws IOException {
        // The ready packet carries the file size.
        send(makePacket(0, total)); // ready packet
        lastSendTime = System.currentTimeMillis();
    }

    private void waitStart() throws IOException, TimeoutException {
        JCLog.i(TAG, "waitStart");

        Packet packet = null;
        // Up to 11 ready packets, each followed by a wait that doubles from 10 ms to 10240 ms,
        // about 20.5 s in all; packets other than start are dropped.
        int waitMs = 10;
        for (int i = 0; i < 11; i ++) {
            sendReady();

            try {
                packet = poll(waitMs);
            } catch (TimeoutException | InterruptedException e) {
                packet = null;
            }

            if (packet != null && packet.type == 1) { // start packet
                offset = packet.offset;
                // The remote already holds bytes before the resume offset, so they count as
                // acknowledged.
                sentack = offset;

                raf.seek(offset);
                state = 1; // running
                return;
            }

            waitMs *= 2;
        }

        //timeout
        JCLog.i(TAG, "throw TimeoutException");
        throw new TimeoutException();
    }

    private void waitStopAck() throws InterruptedException, TimeoutException {
        // Loops while stopping: plain acks update the count and keep waiting, and a stop ack,
        // finish ack or remote error ends the wait.
        state = 3; // stopping
        while (state == 3) {
            Packet packet = poll(30_000);
            // No packet after the wait is treated as a completed stop.
            if (packet == null){
                this.onStop();
                return;
            }

            switch (packet.type) {
                case 7: // stop acknowledged
                    sentack = packet.offset;
                    onStop();
                    return;
                case 5: // finish ack
                    sentack = total;
                    onFinish(extractPath(packet));
                    return;
                case 4: // ack
                    sentack = packet.offset;
                    break;
                case 8: // remote error
                    this.remoteError = packet.error;

                    if (observer != null) {
                        observer.onRemoteError(packet.error);
                    }

                    this.onError();
                    return;
                default: break;
            }
        }
    }

    /**
     * Marks the task finished through the superclass, then passes the remote path to an
     * UploadTaskObserver.
     */
    protected void onFinish(String srcPath) {
        super.onFinish();

        if (observer instanceof UploadTaskObserver) {
            UploadTaskObserver uo = ((UploadTaskObserver)observer);
            uo.onFinished(srcPath);
        }
    }

    @Override
    public JSONObject queryState() {

        try {
            JSONObject jobj = new JSONObject();
            jobj.put("total", total)
                    .put("sent", offset)
                    .put("acknowledged", sentack);

            // Guards the lookup so an unknown state maps to "error" instead of throwing.
            if (state >= 0 && state < stateStr.length) {
                jobj.put("state", stateStr[state]);
            } else {
                jobj.put("state", "error");
            }

            return jobj;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when building the JSON fails.
        return null;
    }
}
