/*
 * Caches a byte stream that arrives as packets into a local file, while a reader pulls bytes out
 * of that same file on demand. The worker loop in run() polls packets and writes each payload at
 * its offset. It records which byte ranges are filled in a sorted, doubly linked list of Segment
 * nodes. When the reader reaches a position that is not cached yet, it stores that position in
 * reqPos, sets dsReqState and waits on readLock. The worker then sends a start request from that
 * position and notifies the reader once a segment covers it. ioLock guards the file and the
 * segment list, and workerDone ends every wait once run() exits.
 */
package com.calvatix.sharebox.service.session;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.google.android.exoplayer2.p0.o;
import com.google.android.exoplayer2.p0.s;
import com.google.android.exoplayer2.s0.j_2;
import com.google.android.exoplayer2.s0.m;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public abstract class MediaStreamTask extends TransferTask {
    ///////////////////////////////////////////////////////////////////////////
    // RemoteDataSource Class
    ///////////////////////////////////////////////////////////////////////////

    class RemoteDataSource implements j_2 {
        /**
         * Opened read-only on the cache file; run() writes through its own handle, and both
         * handles seek under ioLock.
         */
        private RandomAccessFile readRaf;
        private long pos;

        @Override
        public Uri getUri() {
            return Uri.EMPTY;
        }

        @Override
        public long open(m dataSpec) throws IOException {
            // Only calls start() while state is still 0, so the worker is started from the first
            // open.
            if (state == 0) {
                start();
            }
            readRaf = new RandomAccessFile(cacheFile, "r");
            pos = dataSpec.c;

            synchronized (readLock) {
                // A one-byte check of the first byte: if it is not cached, the worker is asked to
                // start sending from pos.
                if (!checkCache(pos, pos + 1)) {
                    setReq(pos);
                }
            }

            // Reports the bytes left from pos, e.g. size 1000 and pos 400 give 600.
            return size - pos;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            synchronized (readLock) {
                // Waits once for run() to leave state 0; run() notifies after sending its first
                // start request, and again in finally.
                if (state == 0 && !workerDone) {
                    try {
                        readLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }

                Segment seg;
                synchronized (ioLock) {
                    seg = findSegment(pos);
                }
                if (seg == null) {
                    // Once the worker has exited, nothing else can arrive, so a missing byte
                    // becomes an error instead of another wait.
                    if (workerDone) {
                        throw new IOException("Stream task ended");
                    }
                    setReq(pos);

                    simulateRecvPacket();

                    try {
                        // wait() releases readLock, so the worker can notify it once
                        // findSegment(reqPos) succeeds in its loop.
                        readLock.wait();
                        synchronized (ioLock) {
                            seg = findSegment(pos);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return 0;
                    } finally {
                        // Clears the request whether or not the wait succeeded, so the worker
                        // stops checking reqPos on later loops.
                        dsReqState = DSREQ_NONE;
                    }
                }

                if (seg == null) {
                    return 0;
                }

                // Clamps the read to the cached end of the segment, e.g. pos 150 in [100,200) with
                // readLength 4096 reads 50 bytes.
                readLength = (int)Math.min(seg.end - pos, readLength);
                synchronized (ioLock) {
                    readRaf.seek(pos);
                    readLength = readRaf.read(buffer, offset, readLength);
                    pos += readLength;
                }
                return readLength;
            }
        }


        @Override
        public void close() throws IOException {
            readRaf.close();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Segment Class
    ///////////////////////////////////////////////////////////////////////////

    class Segment {
        /**
         * A half-open range [begin, end) of bytes already written to the cache file.
         */
        long begin;
        long end;
        Segment prev;
        Segment next;

        Segment(long begin, long end) {
            this.begin = begin;
            this.end = end;
            this.prev = null;
            this.next = null;
        }
    }

    private static final int DSREQ_NONE = 0;
    private static final int DSREQ_NEW = 1;
    private static final int DSREQ_DO = 2;

    private RemoteDataSource dataSource;
    private File cacheFile;
    private long size;
    private long offset;

    private Segment segsHead;
    private Segment currentSegment;


    /**
     * Volatile because the reader sets it and the worker loop reads and changes it without a
     * shared lock.
     */
    private volatile int dsReqState = DSREQ_NONE;
    private long reqPos;
    private volatile boolean workerDone = false;

    /**
     * The reader waits on this lock and the worker notifies it; every wait and notify in this code
     * holds it.
     */
    private final Object readLock = new Object();

    private RandomAccessFile raf;
    private final Object ioLock = new Object();


    public MediaStreamTask(File cacheFile, long size) {
        this.cacheFile = cacheFile;
        this.size = size;
        this.offset = 0;

        this.state = 0;
        // The empty [0,0) head keeps the list non-empty, and insertSegment never places a node
        // before it.
        this.segsHead = currentSegment = new Segment(0, 0);
        this.dataSource = new RemoteDataSource();
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public JSONObject queryState() {
        return null;
    }

    public s getDataSource() {
        // The lambda hands back the one shared RemoteDataSource each time it is called.
        return new o.d_2(() -> dataSource).c(Uri.EMPTY);
    }

    /**
     * True only if a single segment covers all of [low, up); an empty range counts as cached. With
     * segments [0,100) and [200,300), (210,250) gives true, while (150,160) gives false because
     * the next segment starts at 200.
     */
    private boolean checkCache(long low, long up) {
        if (low == up) {
            return true;
        }

        for (Segment seg = segsHead; seg != null; seg = seg.next) {
            // The list is sorted by begin, so once a segment starts past up, no later one can
            // overlap.
            if (seg.begin > up) {
                // there is a gap
                return false;
            }

            if (seg.end > low) {
                // match
                return seg.begin <= low && seg.end >= up;
            }
        }
        return false;
    }

    /**
     * Matches by half-open bounds, so the empty head segment [0,0) never matches.
     */
    private Segment findSegment(long pos) {
        for (Segment seg = segsHead; seg != null; seg = seg.next) {
            if (seg.begin <= pos && seg.end > pos) {
                return seg;
            }
        }
        return null;
    }

    private void insertSegment() {
        Segment p = segsHead;
        while (p.next != null) {
            Segment next = p.next;
            // Inserts currentSegment before the first node that begins at or after it, which keeps
            // the list sorted by begin.
            if (currentSegment.begin <= next.begin) {
                p.next = currentSegment;
                currentSegment.prev = p;
                currentSegment.next = next;
                next.prev = currentSegment;
                return;
            }
            p = next;
        }

        p.next = currentSegment;
        currentSegment.prev = p;
    }


    private void mergeCurrentSegment() throws IOException {
        Segment p = currentSegment.prev;
        // Uses <= so that touching ranges merge too: [0,100), then a current [100,150), then
        // [150,200) become one [0,200).
        while (p != null && currentSegment.begin <= p.end) {
            currentSegment.begin = p.begin;
            currentSegment.end = Math.max(p.end, currentSegment.end);
            currentSegment.prev = p.prev;
            p = currentSegment.prev;
        }
        if (currentSegment.prev == null) {
            segsHead = currentSegment;
        } else {
            currentSegment.prev.next = currentSegment;
        }

        p = currentSegment.next;
        while (p != null && currentSegment.end >= p.begin) {
            currentSegment.end = Math.max(p.end, currentSegment.end);
            currentSegment.next = p.next;
            p = currentSegment.next;
        }
        if (currentSegment.next != null) {
            currentSegment.next.prev = currentSegment;
        }

        // When the merged run reaches size, it is either the whole file, which finishes the
        // transfer, or there is a gap earlier on. With size 500 and segments [0,100) and
        // [300,500), writing resumes from the head's end at 100.
        if (currentSegment.end == size) {
            if (currentSegment.begin == 0) {
                sendRecvFin();
                onFinish();
            } else {
                currentSegment = segsHead;
                sendStart(currentSegment.end);
            }
        }
    }

    private void sendRecvFin() throws IOException {
        Packet packet = makePacket(5);
        send(packet, false);
    }

    private void sendStart(long begin) throws IOException {
        Packet packet = makePacket(1, Long.valueOf(begin));
        send(packet, false);
    }

    private void sendStopAck(long begin) throws IOException {
        Packet packet = makePacket(7, Long.valueOf(begin));
        send(packet, false);
    }

    private void setReq(long pos) {
        reqPos = pos;
        dsReqState = DSREQ_NEW;
    }

    private void setSendError(int localError) {
        this.localError = localError;
        sendError(localError);
        onError();
    }

    private void write(Packet packet) {
        // Only accepts payload packets of type 3 while run() is in state 1.
        if (state != 1 || packet.type != 3) {
            return;
        }

        long low = packet.offset;
        long up = low + packet.payloadLength;
        synchronized (ioLock) {
            // Skips a payload whose whole range is already cached, so duplicate packets cost no
            // disk write.
            if (checkCache(low, up)) {
                return;
            }


            try {
                raf.seek(low);
                // The payload starts headerSize bytes into packet.bytes and is written at its
                // stream offset.
                raf.write(packet.bytes, packet.headerSize, packet.payloadLength);

                // Extends the current segment when the payload overlaps or touches it: current
                // [0,100) and a payload at 100..164 give [0,164).
                if (low <= currentSegment.end && up >= currentSegment.begin) {
                    currentSegment.begin = Math.min(low, currentSegment.begin);
                    currentSegment.end = Math.max(up, currentSegment.end);
                } else {
                    currentSegment = new Segment(low, up);
                    insertSegment();
                }

                mergeCurrentSegment();
            } catch (IOException e) {
                e.printStackTrace();
                onError();
            }
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setName("MediaStreamTask");
        try (RandomAccessFile raf = new RandomAccessFile(cacheFile, "rw")) {
            this.raf = raf;
            // Truncates any earlier content; segments, not the file length, say which bytes are
            // valid.
            raf.setLength(0);

            Packet packet = poll(30000);
            // The first packet must be type 0; type 8 carries a remote error, and any other type
            // is answered with local error 1.
            if (packet.type != 0) {
                if (packet.type == 8) {
                    remoteError = packet.error;
                    onError();
                } else {
                    setSendError(1);
                }
                return;
            }

            sendStart(offset);

            // An empty stream has nothing to receive, so it finishes at once without entering
            // state 1.
            if (size == 0) {
                sendRecvFin();
                onFinish();
            } else {
                state = 1;
            }

            synchronized (readLock) {
                // wake up readThread;
                readLock.notifyAll();
            }

            while (state == 1) {
                if (stopped) {
                    onStop();
                    break;
                }

                packet = poll(30000);
                if (packet != null) {
                    if (packet.type == 2) {
                        sendStopAck(0);
                        onStop();
                        break;
                    } else if (packet.type == 3) {
                        write(packet);
                    } else if (packet.type == 8) {
                        remoteError = packet.error;
                        onError();
                        break;
                    }
                }

                switch (dsReqState) {
                    case DSREQ_NEW:
                        // Moves to DSREQ_DO first, so the start request is sent once per reader
                        // request rather than once per loop.
                        dsReqState = DSREQ_DO;

                        if (findSegment(reqPos) == null) {
                            sendStart(reqPos);
                        }
                        // fall through
                    case DSREQ_DO:
                        // Notifies the reader only after a segment covers reqPos; until then the
                        // state stays DSREQ_DO and this is checked again after each poll.
                        if (findSegment(reqPos) != null) {
                            synchronized (readLock) {
                                readLock.notify();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            setSendError(2);
        } catch (IOException e) {
            e.printStackTrace();
            setSendError(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setSendError(2);
        } catch (TimeoutException e) {
            e.printStackTrace();
            setSendError(2);
        } finally {
            synchronized (readLock) {
                // Set under readLock with notifyAll, so a reader blocked in open or read wakes up
                // and sees that the worker has ended.
                workerDone = true;
                readLock.notifyAll();
            }
        }
    }
}
