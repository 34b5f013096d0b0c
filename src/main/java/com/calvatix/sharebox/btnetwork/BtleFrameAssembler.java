/*
 * Collects incoming BtleFrames per device and message id until every index of a message has
 * arrived, then joins them and reports the text to the listener. Each PendingMessage counts the
 * distinct indexes it holds. A message is restarted, dropping what it had, when its first frame is
 * over 30 seconds old or a new frame states a different total count.
 */
package com.calvatix.sharebox.btnetwork;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BtleFrameAssembler {
    private Map<BluetoothDevice, SparseArray<PendingMessage>> pendingByDevice = new ConcurrentHashMap<>();
    private static final long MESSAGE_TIMEOUT_MS = 30000L;
    private MessageListener listener;

    public BtleFrameAssembler(MessageListener listener) {
        this.listener = listener;
    }

    public void addFrame(BluetoothDevice dev, BtleFrame frame) {
        // Rejects frames with no header, and frames whose index falls outside 0..frameCount-1,
        // which would otherwise land outside the frames array.
        if (frame == null || frame.bytes == null || frame.bytes.length < 4
                || frame.frameCount <= 0 || frame.index < 0 || frame.index >= frame.frameCount) {
            return;
        }
        SparseArray<PendingMessage> messageArray = pendingByDevice.get(dev);
        if (messageArray == null) {
            messageArray = new SparseArray<>();
            pendingByDevice.put(dev, messageArray);
        }
        PendingMessage message = messageArray.get(frame.messageId);
        if (message == null || !message.isFresh() || message.frameCount != frame.frameCount) {
            message = new PendingMessage();
            message.messageId = frame.messageId;
            message.frameCount = frame.frameCount;
            message.startTimeMs = System.currentTimeMillis();
            message.frames = new BtleFrame[frame.frameCount];
            messageArray.put(message.messageId, message);
        }
        // A repeated index replaces the stored frame without being counted twice, so completion
        // needs each index at least once.
        if (message.frames[frame.index] == null) {
            message.receivedCount++;
        }
        message.frames[frame.index] = frame;
        if (message.receivedCount == message.frameCount) {
            String content = BtleFrame.join(message.frames);
            // The entry is removed before the callback, so a later message reusing this id starts
            // fresh.
            messageArray.remove(message.messageId);
            if (listener != null) {
                listener.onMessageAssembled(dev, content);
            }
        }
    }

    interface MessageListener {
        void onMessageAssembled(BluetoothDevice dev, String content);
    }

    class PendingMessage {
        int messageId;
        int frameCount;
        BtleFrame[] frames;
        int receivedCount = 0;
        long startTimeMs = 0L;

        public boolean isFresh() {
            return (System.currentTimeMillis() - startTimeMs) < MESSAGE_TIMEOUT_MS;
        }
    }
}
