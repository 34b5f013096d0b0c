/*
 * Adapts a FileChannel to InputStream, reading from the channel's current position, so a caller
 * that positions the channel first streams only the tail of the file. Reads wrap the caller's
 * array in a ByteBuffer and return the channel's byte count, -1 at end; the single-byte read()
 * always throws, so callers must use array reads. available() caps at Integer.MAX_VALUE, while
 * remaining() returns the full long.
 */
package com.calvatix.sharebox.service.session.impl2;

import com.calvatix.framwork.log.JCLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class RandomAccessFileRangeInputStream extends InputStream {

    private final static String TAG = "RandomAccessFileRangeInputStream";
    private FileChannel fileChannel;

    public RandomAccessFileRangeInputStream(FileChannel channel) {
        this.fileChannel = channel;
    }

    @Override
    public int available() throws IOException {
        long ava = fileChannel.size() - fileChannel.position();
        JCLog.d(TAG, "available: " + ava);
        if (ava > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return (int) ava;
        }
    }

    /** The bytes left from the channel's position, as a long, so not capped like available(). */
    public long remaining() throws IOException {
        return fileChannel.size() - fileChannel.position();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Wrapping with off and len makes the channel write straight into b starting at off, at
        // most len bytes.
        ByteBuffer buffer = ByteBuffer.wrap(b, off, len);

        int bytes = fileChannel.read(buffer);
        JCLog.d(TAG, "Read " + bytes + "bytes");
        return bytes;
    }

    @Override
    public int read(byte[] b) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(b);

        int bytes = fileChannel.read(buffer);
        JCLog.d(TAG, "Read " + bytes + "bytes");
        return bytes;
    }

    @Override
    public int read() throws IOException {
        throw new IOException("Please use \"public int read(byte[] b) throws IOException\"");
    }
}
