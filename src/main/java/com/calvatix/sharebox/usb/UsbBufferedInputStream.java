/*
 * Buffers a source stream in 1024-byte blocks and reads from the source only when the buffer is
 * empty or fully consumed. Each read call serves bytes from the current block only, and an
 * end-of-stream result from the source makes reads return -1.
 */
package com.calvatix.sharebox.usb;

import com.calvatix.framwork.log.JCLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * This stream aims to deal with the byte-level interactions with the remote
 * device.
 */
public class UsbBufferedInputStream extends InputStream {
    private static final String logTag = "UsbBufferedInputStream";
    private final byte[] buffer = new byte[1024];
    private final InputStream source;
    private int bufferLimit = 0;
    private int cursor = 0;
    private boolean eofReached;

    public UsbBufferedInputStream(InputStream source) {
        this.source = source;
    }

    /**
     * A bufferLimit of 0 means nothing is buffered yet or the last read gave zero bytes; while
     * cursor is below bufferLimit, bytes remain and no source read happens.
     */
    private void fillBuffer() throws IOException {
        int bytesRead;
        if (this.bufferLimit == 0) {
            bytesRead = this.source.read(this.buffer, 0, this.buffer.length);
            if (bytesRead == -1) {
                this.eofReached = true;
            } else {
                this.bufferLimit = bytesRead;
                this.eofReached = false;
                this.cursor = 0;
                JCLog.d(logTag, String.format("Fill buffer with data size %s. ", bytesRead));
            }
        } else if (this.bufferLimit > 0 && this.cursor == this.bufferLimit) {
            bytesRead = this.source.read(this.buffer, 0, this.buffer.length);
            // After end of stream, cursor still equals bufferLimit, so the next call asks the
            // source again.
            if (bytesRead == -1) {
                this.eofReached = true;
            } else {
                this.eofReached = false;
                this.bufferLimit = bytesRead;
                this.cursor = 0;
                JCLog.d(logTag, String.format("Refill buffer with data size %s. ", bytesRead));
            }
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public int read(byte[] out, int offset, int count) throws IOException {
        JCLog.d(logTag, String.format("Try read. len: %s; bufferSize: %s; cursor: %s", count, this.bufferLimit, this.cursor));
        this.fillBuffer();
        if (this.eofReached)
            return -1;
        // Never crosses the block end: after a 600-byte fill, a request for 1024 returns 600 and
        // the next call refills.
        int len = Math.min(count, this.bufferLimit - this.cursor);
        System.arraycopy(this.buffer, this.cursor, out, offset, len);
        this.cursor += len;
        return len;
    }

    @Override
    public int read(byte[] out) throws IOException {
        return this.read(out, 0, out.length);
    }

    @Override
    public int read() throws IOException {
        this.fillBuffer();
        if (this.eofReached)
            return -1;
        // Masked to 0-255 so that a 0xFF byte is not mistaken for end of stream.
        return this.buffer[this.cursor++] & 0xFF;
    }
}
