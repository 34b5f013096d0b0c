/*
 * Receives a file into a local destination over the packet protocol of TransferTask, resuming from
 * however many bytes the file already holds. run() locks the file, seeks to its end, waits for the
 * peer's handshake to learn or check the total size, then replies with the resume offset and loops
 * over packets while the state stays running. Data packets go through write(), which appends only
 * payloads whose offset matches the local offset and sends throttled acks. Observers hear about
 * start, progress, finish, errors and the final cleanup.
 */
package com.calvatix.sharebox.service.session;

import com.calvatix.framwork.log.JCLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadTask extends TransferTask {
    private static final String TAG = "WriteTask";
    private static final String[] stateStr = {"waiting", "running", "finished", "stopping", "stopped", "timeout"};
    private File dstFile;
    private long total;
    /**
     * offset is the next file position expected from the peer; received mirrors it and is volatile
     * so a read from another thread sees the latest write.
     */
    private long offset;
    private volatile long received;
    private long lastAckTime;
    /**
     * Only mid-transfer acks in write() are throttled; the ack for the last byte is sent
     * regardless, and sendStart also restarts the interval.
     */
    private static final int minAckInterval = 100;//100ms以自动回执一次

    public DownloadTask(File dstFile, long total) {
        this.dstFile = dstFile;
        this.total = total;
        this.offset = 0;
        this.received = 0;
        this.state = 0;
    }

    /**
     * Copies the send time kept by the base class into lastAckTime, so the throttle in write()
     * measures from this packet.
     */
    private void sendRecvAck(long offset) throws IOException {
        send(makePacket(4, offset), false);
        lastAckTime = lastSendTime;
    }

    private void sendRecvFin() throws IOException {
        send(makePacket(5), false);
    }

    private void sendStart(long at) throws IOException {
        send(makePacket(1, at), false);
        lastAckTime = lastSendTime;
    }

    private void sendStopAck(long at) throws IOException {
        send(makePacket(7, at), false);
    }

    @Override
    public void run() {
        Thread.currentThread().setName("WriteTask " + dstFile.getName());
        try (RandomAccessFile raf = new RandomAccessFile(dstFile, "rw")) {
            FileChannel fc = raf.getChannel();
            // tryLock returns null when another process holds a lock; an overlapping lock already
            // held in this JVM throws OverlappingFileLockException instead, handled in its own
            // catch.
            if (fc.tryLock() == null) {
                setSendError(2);
                if (observer != null) {
                    observer.onLocalError(new FileLockFailException());
                }
                return;
            }
            if (observer != null) {
                observer.onStart();
            }
            // Moving the channel to the end makes the resume point the current file length: a
            // 4096-byte partial file gives offset 4096, and later writes append from there.
            offset = fc.position(fc.size()).position();
            received = offset;
            //握手
            TransferTask.Packet packet = poll(30000);
            if (packet.type != 0) {
                if (packet.type == 8) {
                    remoteError = packet.error;
                    if (observer != null) {
                        observer.onRemoteError(remoteError);
                    }
                    onError();
                    return;
                }
                setSendError(1);
                if (observer != null) {
                    observer.onLocalError(new HandShakeFailException());
                }
                return;
            }
            // A negative total means the size was unknown at construction, so the handshake offset
            // is adopted; a known total that disagrees aborts with error -1.
            if (total < 0) {
                total = packet.offset;
            } else if (total != packet.offset) {
                sendError(-1);
                onError();
                return;
            }
            sendStart(offset);

            // With the file already complete, for example 4096 of 4096 bytes on disk, finish is
            // signalled at once and state is never set to 1.
            if (offset == total) {
                sendRecvFin();
                onFinish();
            } else {
                state = 1;
            }
            // The stop flag is checked before each wait, and a poll that returns null just repeats
            // the loop.
            while (state == 1) {
                if (stopped) {
                    onStop();
                    return;
                }
                packet = poll(30000);
                if (packet != null)
                    switch (packet.type) {
                        case 0:
                            if (total != packet.offset) {
                                sendError(-1);
                                onError();
                                if (observer != null) {
                                    observer.onLocalError(new BadReadyOffsetException());
                                }
                            }
                            break;
                        case 8:
                            remoteError = packet.error;
                            onError();
                            return;
                        // A stop request is acknowledged with the number of bytes received so far
                        // before stopping.
                        case 2:
                            sendStopAck(received);
                            onStop();
                            return;
                        case 3:
                            write(fc, packet);
                            break;
                    }
            }

        } catch (FileNotFoundException e) {
            if (observer != null) {
                observer.onLocalError(e);
            } else {
                e.printStackTrace();
            }
            setSendError(2);
        } catch (IOException e) {
            if (observer != null) {
                observer.onLocalError(e);
            } else {
                e.printStackTrace();
            }
            setSendError(2);
        } catch (InterruptedException e) {
            if (observer != null) {
                observer.onLocalError(e);
            } else {
                e.printStackTrace();
            }
            setSendError(2);
        } catch (OverlappingFileLockException e) {
            if (observer != null) {
                observer.onLocalError(e);
            } else {
                e.printStackTrace();
            }
            setSendError(2);
            JCLog.i(TAG,"======OverlappingFileLockException");

        } catch (TimeoutException e) {
            onTimeout();
        } finally {
            if (observer != null)
                observer.onFinally();
        }
    }

    private void setSendError(int error) {
        this.localError = error;
        sendError(error);
        onError();
    }

    public void setSize(long size) {
        total = size;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        if (observer instanceof DownloadTaskObserver) {
            ((DownloadTaskObserver) observer).onFinished();
        }
    }

    /**
     * Acts only while running and only on data packets. Example: at offset 1000, a 500-byte
     * payload at 1000 moves offset to 1500; with total 1500 it sends the final ack, fin and
     * finishes, otherwise it acks only if 100 ms passed. A packet at 1200 is not written.
     */
    public void write(FileChannel fc, TransferTask.Packet packet) throws IOException {
        if (state == 1 && packet.type == 3) {
            if (packet.offset == offset) {
                ByteBuffer bb = ByteBuffer.wrap(packet.bytes, packet.headerSize, packet.payloadLength);
                // FileChannel.write may write fewer bytes than remain, so it repeats until the
                // whole payload slice is on disk.
                while (bb.hasRemaining()) {
                    fc.write(bb);
                }
                received = (offset += packet.payloadLength);
                if (observer instanceof DownloadTaskObserver) {
                    ((DownloadTaskObserver) observer).onReceived(received, total);
                }
                if (offset == total) {
                    sendRecvAck(offset);
                    sendRecvFin();
                    onFinish();
                } else {
                    if (System.currentTimeMillis() >= lastAckTime + minAckInterval)
                        sendRecvAck(offset);
                }
            } else {
                // 偏移错位，请求从当前偏移重新发送
                sendStart(offset);
            }
        }
    }

    @Override
    public JSONObject queryState() {
        try {
            JSONObject object = new JSONObject()
                    .put("total", total)
                    .put("received", received);
            object.put("state", (state < 0 || state >= stateStr.length) ? "error" : stateStr[state]);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface DownloadTaskObserver extends TransferTaskObserver {
        void onFinished();

        void onReceived(long downloaded, long total);
    }

    public class HandShakeFailException extends Exception {
    }

    public class BadReadyOffsetException extends Exception {
    }

    public class FileLockFailException extends Exception {
    }

    public DownloadTask(DownloadTaskObserver observer, File dstFile, long total) {
        this(dstFile, total);
        this.setObserver(observer);
    }
}
