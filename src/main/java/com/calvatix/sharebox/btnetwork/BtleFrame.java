/*
 * Cuts a string into BLE-sized frames and glues them back together. Each frame carries a 4-byte
 * header (type, message id, index, total count) in front of its payload. split numbers each
 * message from a shared counter and returns the frames in index order. join concatenates payloads
 * in array order, so callers must pass a complete, index-ordered array, such as the one
 * BtleFrameAssembler builds. Both directions use the platform default charset.
 */
package com.calvatix.sharebox.btnetwork;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class BtleFrame {
    // 帧头: 类型, 消息 id, 帧序号, 总帧数
    private static final int HEADER_SIZE = 4;
    private static final byte FRAME_TYPE_DATA = 1;
    private static final int MAX_FRAME_COUNT = 255;

    /**
     * Source of message ids for split; split wraps values above 255 back to 0 so the id fits the
     * single header byte.
     */
    private static final AtomicInteger messageIdCounter = new AtomicInteger(0);

    byte[] bytes;
    int frameType;
    int messageId;
    int index;
    int frameCount;

    public BtleFrame(byte[] value) {
        this.bytes = value;
        // Input that is too short leaves every header field at 0, and a frameCount of 0 makes the
        // assembler drop the frame.
        if (value == null || value.length < HEADER_SIZE) {
            return;
        }
        frameType = toUnsigned(value[0]);
        messageId = toUnsigned(value[1]);
        index = toUnsigned(value[2]);
        frameCount = toUnsigned(value[3]);
    }

    public static String describe(byte[] bytes) {
        if (bytes == null || bytes.length <= HEADER_SIZE) {
            return "NA";
        }
        return String.format("%s-%s-%s-%s: %s", bytes[0], bytes[1], bytes[2], bytes[3], new String(bytes, HEADER_SIZE, bytes.length - HEADER_SIZE));
    }

    public static BtleFrame[] split(String content, int maxValueLength) {
        BtleFrame[] frames;
        final byte[] buf = content.getBytes();
        final int valueLength = maxValueLength - HEADER_SIZE;
        // Ceiling division: 50 bytes with maxValueLength 20 gives valueLength 16 and count 3 + 1 =
        // 4.
        final int count = buf.length / valueLength + (buf.length % valueLength > 0 ? 1 : 0);
        if (count > MAX_FRAME_COUNT) {
            return null;
        }
        frames = new BtleFrame[count];
        int mid = messageIdCounter.getAndIncrement();
        if (mid > MAX_FRAME_COUNT) {
            messageIdCounter.set(1);
            mid = 0;
        }
        for (int index = 0; index < count - 1; index++) {
            final byte[] rawFrameBytes = new byte[maxValueLength];
            rawFrameBytes[0] = FRAME_TYPE_DATA;
            rawFrameBytes[1] = toByte(mid);
            rawFrameBytes[2] = toByte(index);
            rawFrameBytes[3] = toByte(count);
            System.arraycopy(buf, index * valueLength, rawFrameBytes, HEADER_SIZE, valueLength);
            frames[index] = new BtleFrame(rawFrameBytes);
        }

        // In that example the last frame holds 50 - 16*3 = 2 payload bytes, so it is 6 bytes long
        // while the other three are full length.
        final int restLength = buf.length - valueLength * (count - 1);
        final byte[] rawFrameBytes = new byte[restLength + HEADER_SIZE];
        rawFrameBytes[0] = FRAME_TYPE_DATA;
        rawFrameBytes[1] = toByte(mid);
        rawFrameBytes[2] = toByte(count - 1);
        rawFrameBytes[3] = toByte(count);
        System.arraycopy(buf, valueLength * (count - 1), rawFrameBytes, HEADER_SIZE, restLength);

        frames[count - 1] = new BtleFrame(rawFrameBytes);
        return frames;
    }

    public static String join(BtleFrame[] frames) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 0; i < frames.length; i++) {
            // Bytes are joined before decoding, so a character whose bytes straddle two frames is
            // rebuilt intact.
            bos.write(frames[i].bytes, 4, frames[i].bytes.length - HEADER_SIZE);
        }
        return new String(bos.toByteArray());
    }

    @Override
    public String toString() {
        return describe(bytes);
    }

    private static int toUnsigned(byte b) {
        return b & 0xff;
    }

    private static byte toByte(int value) {
        return (byte) (value & 0xff);
    }
}
