package com.calvatix.sharebox.usb.codec;

import com.calvatix.sharebox.protocol.error.PacketFormatException;
import com.calvatix.sharebox.usb.PacketCodec;
import com.calvatix.sharebox.usb.UsbProtocolConstants;
import com.calvatix.sharebox.util.GsonHolder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Contract version 0: 'Z' 'C' 0 0, desc size and data size (big-endian ints), the desc JSON, then
 * the data JSON (nothing for a null body).
 */
public class PacketCodecV0 extends PacketCodec {
    private static final byte VERSION = 0;

    // Bytes of header after the first 4: the two sizes.
    private static final int SIZES_LENGTH = 8;

    @Override
    public byte[] encode(Object desc, Object body) throws PacketFormatException {
        if (desc == null) {
            throw new PacketFormatException("Packet without desc");
        }
        byte[] descBytes = GsonHolder.getDefaultGson().toJson(desc).getBytes(StandardCharsets.UTF_8);
        byte[] dataBytes = body == null ? new byte[0] : GsonHolder.getDefaultGson().toJson(body).getBytes(StandardCharsets.UTF_8);

        ByteBuffer buffer = ByteBuffer.allocate(UsbProtocolConstants.headerLength + SIZES_LENGTH + descBytes.length + dataBytes.length);
        buffer.put(UsbProtocolConstants.magicFirst);
        buffer.put(UsbProtocolConstants.magicSecond);
        buffer.put(VERSION);
        buffer.put(UsbProtocolConstants.reservedFirst);
        buffer.putInt(descBytes.length);
        buffer.putInt(dataBytes.length);
        buffer.put(descBytes);
        buffer.put(dataBytes);
        return buffer.array();
    }

    /**
     * The worker reads this many header bytes after the first 4.
     */
    @Override
    public int getVersion() {
        return SIZES_LENGTH;
    }
}
