package com.calvatix.sharebox.protocol.codec;

import com.calvatix.sharebox.protocol.error.PacketFormatException;
import com.calvatix.sharebox.usb.UsbProtocolConstants;

import java.nio.ByteBuffer;

/**
 * Header of a packet: the 4 bytes 'Z' 'C' version reserved, then the sizes of the desc and of
 * the data that follow, each a big-endian int.
 */
public class PacketHeader {
    public int descSize;
    public int dataSize;

    public PacketHeader(byte[] preHeader, byte[] rest) throws PacketFormatException {
        if (preHeader.length < UsbProtocolConstants.headerLength
                || preHeader[0] != UsbProtocolConstants.magicFirst
                || preHeader[1] != UsbProtocolConstants.magicSecond) {
            throw new PacketFormatException("Bad packet magic");
        }
        if (rest.length < 8) {
            throw new PacketFormatException("Short packet header " + rest.length);
        }
        ByteBuffer buffer = ByteBuffer.wrap(rest);
        descSize = buffer.getInt();
        dataSize = buffer.getInt();
        if (descSize < 0 || dataSize < 0) {
            throw new PacketFormatException("Bad packet sizes " + descSize + "/" + dataSize);
        }
    }
}
